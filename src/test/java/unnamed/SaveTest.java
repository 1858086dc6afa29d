/*
 * Plays save, load, continue, delete and the return to the title through the key presses a player
 * would use, and checks the record store and formats underneath. play puts the game on a stage
 * with a fixed hero, inventory and play time. systemEntry and titleSlotPage reach the in-game and
 * title slot pages, and cursorTo reads a private cursor field and presses DOWN until it matches.
 * Game state lives in GameScreen3 statics, so a restart is simulated by clearing them and reading
 * the store back through SaveData.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import main.huluwa;

/** Save, load, continue, delete and back to the title, played with keys; and the rules they rest on. */
public class SaveTest {

	/** A private field of the object o (null: a static one) of class c. */
	private static Object field(Class c, Object o, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Object current() throws Exception {
		java.lang.reflect.Field f = ScreenManager.class.getDeclaredField("currentScreen");
		f.setAccessible(true);
		return f.get(huluwa.manager);
	}

	/** In play on stage (through the game's own stage loading) with level 7, 345 gold, task 2, 3 hp1 and wp1 worn. */
	private static void play(int stage) throws Exception {
		Game.start();
		if (MenuScreen.isMenuVisible()) {
			MenuScreen.closeMenu();
		}
		GameScreen3.resetStageState();
		GameScreen3.goStage(stage);
		if (MenuScreen.isDialogVisible()) {
			MenuScreen.closeDialog();
		}
		waitForGame();
		int[] v = GameScreen3.activeStage.hero.attributes;
		// Fourteen values overwrite the hero's first fourteen attributes; later checks read back
		// level 7 at index 0 and gold 345 at index 9.
		System.arraycopy(new int[] { 7, 300, 250, 100, 90, 0, 1, 500, 123, 345, 40, 20, 50, 30 }, 0, v, 0, 14);
		GameScreen3.taskFlag = 2;
		GameScreen3.stageBranch = 3;
		GameScreen3.inventory.removeAllElements();
		GameScreen3.addItem("hp1", 3);
		GameScreen3.equippedItems[0] = GameScreen3.newItem("wp1", 1);
		GameScreen3.stageEventLog.removeAllElements();
		GameScreen3.stageEventLog.addElement("npc1");
		GameScreen3.recordedStones.removeAllElements();
		// Play began 3725 s ago, which is 1:02:05, so the saved time starts with 1:02:.
		GameScreen3.playStart = System.currentTimeMillis() - 3725000L;
	}

	/** Left soft, up to the system entry, fire, then down n rows and fire. */
	private static void systemEntry(int n) throws Exception {
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		for (int i = 0; i < n; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
	}

	private static void cursorTo(Class c, Object o, String name, int row) throws Exception {
		// At most three presses, so a cursor that never reaches row ends the loop instead of
		// spinning.
		for (int i = 0; i < 3 && ((Integer) field(c, o, name)).intValue() != row; i++) {
			Game.press(Game.DOWN);
		}
	}

	/** The title's menu (its images loaded before it shows), then row 1 (Continue) and fire: the slot page. */
	private static void titleSlotPage() throws Exception {
		((GameScreen2) huluwa.manager.getScreen("title")).loadStateImages(0);
		Game.toTitleMenu();
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals(4, GameScreen2.state);
	}

	private static void waitForGame() throws Exception {
		// a stage loads over 100 frames
		for (int i = 0; i < 300 && !(current() == huluwa.game && GameScreen3.activeStage != null); i++) {
			Thread.sleep(50);
		}
		assertSame(huluwa.game, current());
		Game.frames(2);
	}

	@Test
	public void saveInSlot2RestartAndContinueFromTheTitle() throws Exception {
		play(2);
		systemEntry(1);
		assertEquals(10000, MenuScreen.menuPage);
		cursorTo(MenuScreen.class, null, "saveCursor", 2);
		Game.press(Game.FIRE);
		// Slot 2 now holds Lv7 and a time of about 1:02:05.
		String time = GameScreen3.formatPlayTime(2);
		assertTrue(time, time.startsWith("1:02:"));
		assertEquals("Lv7", GameScreen3.saveSlots[2][0]);
		MenuScreen.closeMenu();

		// the game closes and starts again: statics cleared, the store read as startApp does
		GameScreen3.saveSlots = new String[][] { { "", "" }, { "", "" }, { "", "" } };
		GameScreen3.activeStage = null;
		GameScreen3.currentStageId = GameScreen3.taskFlag = 0;
		GameScreen3.inventory.removeAllElements();
		GameScreen3.equippedItems[0] = null;
		GameScreen3.stageEventLog.removeAllElements();
		// ensureRecords and then loadMap fill saveSlots from the store, which must give back the
		// same time.
		SaveData.ensureRecords();
		SaveData.loadMap();
		assertEquals(time, GameScreen3.formatPlayTime(2));

		titleSlotPage();
		cursorTo(GameScreen2.class, huluwa.manager.getScreen("title"), "saveIndex", 2);
		Game.press(Game.FIRE);
		waitForGame();
		assertEquals(2, GameScreen3.currentStageId);
		assertEquals(2, GameScreen3.taskFlag);
		assertEquals(3, GameScreen3.stageBranch);
		assertEquals(7, GameScreen3.activeStage.hero.attributes[0]);
		assertEquals(345, GameScreen3.activeStage.hero.attributes[9]);
		assertEquals(1, GameScreen3.inventory.size());
		ItemCard hp = (ItemCard) GameScreen3.inventory.elementAt(0);
		assertEquals("hp1", hp.getCode());
		assertEquals(3, hp.getCount());
		assertEquals("wp1", GameScreen3.equippedItems[0].getCode());
		assertEquals("npc1", GameScreen3.stageEventLog.elementAt(0));
		long seconds = (System.currentTimeMillis() - GameScreen3.playStart) / 1000;
		// The restored playStart counts from the saved seconds, so the elapsed time is at least
		// that and stays below 3760.
		assertTrue(seconds >= Integer.parseInt(GameScreen3.saveSlots[2][1]) && seconds < 3760);
	}

	@Test
	public void loadFromTheInGameLoadPage() throws Exception {
		play(2);
		// Slot 0 is written directly; the later move to stage 3 and the zeroed gold and inventory
		// show that loading brings them back.
		GameScreen3.saveRecord(0);
		GameScreen3.goStage(3);
		waitForGame();
		GameScreen3.activeStage.hero.attributes[9] = 0;
		GameScreen3.inventory.removeAllElements();
		systemEntry(2);
		assertEquals(7, MenuScreen.menuPage);
		Game.press(Game.FIRE);
		assertFalse(MenuScreen.isMenuVisible());
		waitForGame();
		assertEquals(2, GameScreen3.currentStageId);
		assertEquals(345, GameScreen3.activeStage.hero.attributes[9]);
		assertEquals(3, ((ItemCard) GameScreen3.inventory.elementAt(0)).getCount());
	}

	@Test
	public void deleteOnTheTitleAndOnTheLoadPageThenLoadingEmptyDoesNothing() throws Exception {
		play(2);
		GameScreen3.saveRecord(1);
		titleSlotPage();
		cursorTo(GameScreen2.class, huluwa.manager.getScreen("title"), "saveIndex", 1);
		// On the title's slot page, '0' deletes slot 1: its name becomes EMPTY_SLOT and its time
		// empty.
		Game.press('0');
		assertEquals(GameScreen3.EMPTY_SLOT, GameScreen3.saveSlots[1][0]);
		assertEquals("", GameScreen3.formatPlayTime(1));
		Game.press(Game.SOFT_RIGHT);

		play(2);
		GameScreen3.saveRecord(1);
		systemEntry(2);
		cursorTo(MenuScreen.class, null, "loadCursor", 1);
		Game.press('0');
		assertEquals("", GameScreen3.formatPlayTime(1));
		// A time of 5 is put in memory; loadMap replaces it with the stored empty values.
		GameScreen3.saveSlots[1][1] = "5";
		SaveData.loadMap();
		assertEquals(GameScreen3.EMPTY_SLOT, GameScreen3.saveSlots[1][0]);
		assertEquals("", GameScreen3.saveSlots[1][1]);

		// loading the empty slot leaves the game as it is
		Game.press(Game.FIRE);
		Game.frames(3);
		// Nothing is loaded: the stage, the screen and savedGameData stay as they were.
		assertFalse(GameScreen3.recordLoaded);
		assertNull(GameScreen3.savedGameData);
		assertEquals(2, GameScreen3.currentStageId);
		assertSame(huluwa.game, current());
	}

	@Test
	public void backToTheTitleFromTheSystemMenuThenANewGame() throws Exception {
		play(2);
		// Soft left, up, fire, up, fire, soft left: the menu path out of play.
		Game.press(Game.SOFT_LEFT);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_LEFT);
		assertNull(GameScreen3.activeStage);
		assertFalse(MenuScreen.isMenuVisible());
		Object title = huluwa.manager.getScreen("title");
		Game.until(() -> {
			try {
				return current() == title;
			} catch (Exception e) {
				return false;
			}
		});
		assertSame(title, current());
		Game.frames(3);
		assertEquals(3, GameScreen2.state);
		// menuStrips must exist, and one paint of the title must not throw.
		assertNotNull(field(GameScreen2.class, title, "menuStrips"));
		((GameScreen2) title).paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());

		while (Game.currentRow() != 0) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.FIRE);
		waitForGame();
		assertEquals(0, GameScreen3.currentStageId);
		assertEquals(1, GameScreen3.activeStage.hero.attributes[0]);
	}

	@Test
	public void stringsGoToOneRecordPerSlotAndTypeAndBreakSplitsTheScenes() throws Exception {
		Game.start();
		for (int slot = 1; slot <= 3; slot++) {
			for (int type = 2; type <= 4; type++) {
				// Nine records, one for each slot 1..3 and type 2..4, each holding a string and an
				// empty one.
				SaveData.writeStrings(slot, type, new String[] { "s" + slot + "t" + type, "" });
			}
		}
		RecordStore store = RecordStore.openRecordStore("HULUWAARPG16", false);
		// slot 2, type 3: index 2 + 3 + 1 = 6 of the id table, record id 7 in a store whose ids run 1..11
		assertEquals("s2t3", new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(7)))
				.readUTF());
		store.closeRecordStore();
		for (int slot = 1; slot <= 3; slot++) {
			for (int type = 2; type <= 4; type++) {
				assertArrayEquals(new String[] { "s" + slot + "t" + type, "" }, SaveData.readStrings(slot, type));
			}
		}
		// Slot 1 has no type-0 strings, so the result is null.
		assertNull(SaveData.readStrings(1, 0));

		GameScreen3.stageEventLog.removeAllElements();
		GameScreen3.recordedStones.removeAllElements();
		GameScreen3.recordedStones.addElement("stone");
		// saveScenes writes the event log, then "Break", then the stones; with an empty log the
		// record reads Break, stone. loadScenes replaces both lists, so "left" is dropped.
		SaveData.saveScenes(3);
		assertArrayEquals(new String[] { "Break", "stone" }, SaveData.readStrings(3, 4));
		GameScreen3.stageEventLog.addElement("left");
		GameScreen3.recordedStones.removeAllElements();
		SaveData.loadScenes(3);
		assertEquals(0, GameScreen3.stageEventLog.size());
		assertEquals("stone", GameScreen3.recordedStones.elementAt(0));
		for (int i = 0; i < 130; i++) {
			GameScreen3.stageEventLog.addElement("e" + i);
		}
		SaveData.saveScenes(3); // more than a byte counter's 127 strings
		GameScreen3.stageEventLog.removeAllElements();
		SaveData.loadScenes(3);
		// All 130 strings survive the round trip, and the stone list still follows the Break.
		assertEquals(130, GameScreen3.stageEventLog.size());
		assertEquals("stone", GameScreen3.recordedStones.elementAt(0));
	}

	@Test
	public void playTimeFormat() {
		String[][] slots = GameScreen3.saveSlots;
		// Seconds are kept as text; an empty value formats as empty, 59 as 0:00:59 and 36000 as
		// 10:00:00, with the hours unpadded.
		GameScreen3.saveSlots = new String[][] { { "", "" }, { "", "59" }, { "", "36000" } };
		assertEquals("", GameScreen3.formatPlayTime(0));
		assertEquals("0:00:59", GameScreen3.formatPlayTime(1));
		assertEquals("10:00:00", GameScreen3.formatPlayTime(2));
		// The real slots are put back after the checks.
		GameScreen3.saveSlots = slots;
	}

	@Test
	public void saveStoreKeepsOneRecordOfBytes() throws Exception {
		Game.start();
		SaveStore.data = new byte[] { 1, 2, 3 };
		SaveStore.save();
		SaveStore.data = new byte[] { 4, 5 };
		SaveStore.save();
		SaveStore.data = new byte[3];
		// Only the last save is kept: loading into a 3-byte buffer gives 4 and 5, with -1 in the
		// place the record does not fill.
		assertArrayEquals(new byte[] { 4, 5, -1 }, SaveStore.load());
	}
}
