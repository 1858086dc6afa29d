/*
 * Drives the real game in its emulator host through key presses and checks the pause menu, bag,
 * equipment, quick-item auto-use, shop, task, volume and help pages against hero values set by
 * known(). The MIDlet starts once per JVM, so every test shares one running game; play() and
 * known() put it back into the same state before each test. Tests either press keys and wait for
 * the play loop to handle them, or call the GameScreen3 item methods directly.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import main.huluwa;

/** Pause menu, items, equipment, auto-use, shop, task, volume and help. */
public class ItemsTest {
	/**
	 * Hero attributes copied in by known(): index 2 is HP (100 of a 200 maximum at index 1), 4 is
	 * MP, 9 is gold (500), 10 is attack (20).
	 */
	static final int[] START = { 1, 200, 100, 100, 50, 0, 0, 100, 0, 500, 20, 10, 50, 50 };
	Piece hero;
	MenuScreen menu;

	/** In play on the world map (stage 1), known hero values, the starting items, no menu up. */
	@Before
	public void play() throws Exception {
		Game.start();
		// Menus and dialogs are closed before the stage check, so a test that left one open does
		// not leave the next one in a menu.
		MenuScreen.closeMenu();
		MenuScreen.closeDialog();
		// A new stage is entered only when play is not already on stage 1, which keeps most tests
		// from waiting through the loading screen.
		if (GameScreen3.currentStageId != 1 || !inGame()) {
			enter(1);
		}
		known();
	}

	/** Known hero values and the starting items. */
	void known() {
		hero = GameScreen3.activeStage.hero;
		// All 14 slots are overwritten, so values changed by an earlier test (gold, HP, attack)
		// never carry over.
		System.arraycopy(START, 0, hero.attributes, 0, 14);
		GameScreen3.resetItems();
		GameScreen3.optionsOpen = GameScreen3.promptOpen = GameScreen3.buyMenuOpen = false;
		GameScreen3.defaultHpPercent = 50;
		MenuScreen.shopRow = MenuScreen.shopCol = 0;
		menu = huluwa.manager.menu;
	}

	/** A new game's stage id, shown through its loading screen as the game does. */
	static void enter(int id) throws Exception {
		GameScreen3.resetStageState();
		GameScreen3.goStage(id);
		// Waits up to 400 × 50 ms = 20 s for the loading screen to pass frame 100 and the game
		// screen to be current with a stage set.
		for (int i = 0; i < 400 && !(LoadingScreen.frame > 100 && inGame()); i++) {
			Thread.sleep(50);
		}
		assertTrue(inGame());
		Game.frames(2);
	}

	static boolean inGame() throws Exception {
		// currentScreen is private to ScreenManager, so it is read by reflection.
		java.lang.reflect.Field f = ScreenManager.class.getDeclaredField("currentScreen");
		f.setAccessible(true);
		return f.get(huluwa.manager) == huluwa.game && GameScreen3.activeStage != null;
	}

	/** Opens the pause menu and enters main entry n (1 status .. 6 system). */
	void page(int n) throws Exception {
		Game.press(Game.SOFT_LEFT);
		// The pause menu opens on its first row, so n - 1 presses of DOWN reach entry n.
		for (int i = 1; i < n; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertEquals(n, MenuScreen.menuPage);
		draw();
	}

	void draw() {
		// Paints the current page onto an off-screen 240 × 320 image, so the drawing code runs and
		// any exception in it fails the test.
		menu.drawMenu(Image.createImage(240, 320).getGraphics());
	}

	/** A value MenuScreen keeps to itself (what a page shows). */
	int shown(String name) throws Exception {
		// The field is read from this menu instance; getInt fails unless it is an int field.
		java.lang.reflect.Field f = MenuScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(menu);
	}

	ItemCard held(String code) {
		// Returns null when no stack of the code is left, which the tests use to check that a
		// spent or sold stack is removed.
		for (int i = 0; i < GameScreen3.inventory.size(); i++) {
			ItemCard item = (ItemCard) GameScreen3.inventory.elementAt(i);
			if (item.getCode().equals(code)) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void leftSoftOpensPauseMenuRightSoftResumes() throws Exception {
		Game.press(Game.SOFT_LEFT);
		assertTrue(MenuScreen.isMenuVisible());
		assertTrue(PlayState.menuOpen);
		assertEquals(1, huluwa.game.data.pageState);
		Game.press(Game.SOFT_RIGHT);
		assertFalse(MenuScreen.isMenuVisible());
		assertEquals(0, huluwa.game.data.pageState);
		Game.until(() -> GameScreen3.menuRequest == 0); // the play loop resumed
		assertFalse(PlayState.menuOpen);
	}

	@Test
	public void everyPageOpensDrawsAndGoesBack() throws Exception {
		GameScreen3.taskFlag = 0;
		for (int n = 1; n <= 6; n++) {
			page(n);
			if (n == 1) {
				Game.press(Game.RIGHT); // the second tab
				assertEquals(1, shown("statusTab"));
				draw();
			}
			// The first right soft key returns to the main list (page 0), the second leaves it, so
			// the next page(n) opens the menu afresh.
			Game.press(Game.SOFT_RIGHT);
			assertEquals(0, MenuScreen.menuPage);
			Game.press(Game.SOFT_RIGHT);
		}
	}

	@Test
	public void equipWeaponRaisesAttackThenUnequip() throws Exception {
		page(3);
		Game.press(Game.FIRE); // slot 0: the weapons, cursor on the first
		draw();
		Game.press(Game.FIRE);
		assertEquals("wp1", GameScreen3.equippedItems[0].getCode());
		// Equipping wp1 raises attack from 20 to 30 and takes it out of the bag.
		assertEquals(30, hero.attributes[10]);
		assertNull(held("wp1"));
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.FIRE); // the status page shows it
		Game.frames(2);
		assertEquals(30, shown("attack"));
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		// With no weapon left in the bag, LEFT moves to the unequip cell, which puts wp1 back and
		// returns attack to 20.
		Game.press(Game.LEFT); // the unequip cell
		Game.press(Game.FIRE);
		assertNull(GameScreen3.equippedItems[0]);
		assertEquals(20, hero.attributes[10]);
		assertNotNull(held("wp1"));
	}

	@Test
	public void usePotionRaisesHp() throws Exception {
		page(4);
		Game.press(Game.FIRE); // options of the first consumable, hp1
		assertSame(GameScreen3.autoUseOptions, GameScreen3.itemOptions);
		draw();
		Game.press(Game.DOWN);
		Game.press(Game.FIRE); // use
		// One hp1 adds 50 HP: 100 + 50 = 150, and the stack of 3 drops to 2.
		assertEquals(150, hero.attributes[2]);
		assertEquals(2, held("hp1").getCount());
	}

	@Test
	public void itemListScrollsNoFurtherThanItsLastItem() throws Exception {
		GameScreen3.addItem("wp2", 1);
		GameScreen3.addItem("ar2", 1);
		GameScreen3.addItem("ac2", 1);
		page(4);
		Game.press(Game.LEFT); // the equipment tab: six items
		assertEquals(6, GameScreen3.bagItems.size());
		for (int i = 0; i < 8; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(2, GameScreen3.listTop); // rows 2..5 show, the cursor on the last item
		// The cursor counts from the top row: 2 + 3 = 5, the last of six items, and the extra
		// presses of DOWN move nothing.
		assertEquals(3, GameScreen3.listCursor);
	}

	@Test
	public void autoUseFiresWhenHurt() throws Exception {
		enter(2); // an area: the play loop uses quick items there
		known();
		page(4);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE); // set as auto-use: the percent prompt
		assertTrue(GameScreen3.promptOpen);
		draw();
		// One RIGHT raises the percent from the 50 set by known() to 55.
		Game.press(Game.RIGHT);
		Game.press(Game.FIRE);
		assertEquals("hp1", GameScreen3.leftItemCode);
		assertSame(held("hp1"), GameScreen3.leftItem);
		assertEquals(55, GameScreen3.defaultHpPercent);
		// HP is set full first so the quick item is not used before the test leaves the menu.
		hero.attributes[2] = 200;
		Game.press(Game.SOFT_RIGHT); // back to play: the play loop uses it
		Game.press(Game.SOFT_RIGHT);
		hero.attributes[11] = 999; // blows take 1 HP
		hero.attributes[2] = 100; // 50 %, under 55
		Game.until(() -> GameScreen3.leftItem.getCount() == 2);
		assertEquals(2, GameScreen3.leftItem.getCount());
		assertTrue(hero.attributes[2] > 140);
	}

	@Test
	public void autoUseThresholdAndLastOne() throws Exception {
		// The pending text names the quick item's code and its percent, which saveAutoSettings
		// applies.
		GameScreen3.pendingRestoreHp = "hp1,55";
		GameScreen3.saveAutoSettings();
		hero.attributes[2] = 120; // 60 %
		// 120 of 200 is 60 %, not under 55 %, so nothing is used.
		GameScreen3.autoUseItems();
		assertEquals(120, hero.attributes[2]);
		assertEquals(3, GameScreen3.leftItem.getCount());
		hero.attributes[2] = 10;
		for (int i = 0; i < 3; i++) {
			// From 10 HP: 10 + 50 = 60 (30 %), then 110 (55 %), and the third call uses nothing.
			GameScreen3.autoUseItems();
		}
		assertEquals(110, hero.attributes[2]); // two used, then 55 % is not under 55 %
		hero.attributes[2] = 10;
		GameScreen3.autoUseItems();
		assertNull(GameScreen3.leftItem); // the last one spent
		GameScreen3.addItem("hp1", 1); // bought again: the quick item is back
		assertSame(held("hp1"), GameScreen3.leftItem);
	}

	@Test
	public void buyWithGoldAndRefusedWithout() throws Exception {
		Game.press(Game.SOFT_RIGHT);
		assertEquals(11, MenuScreen.menuPage);
		draw();
		Game.press(Game.FIRE);
		// RIGHT sets the count to 2, costing 2 × 20 = 40, so gold goes from 500 to 460 and hp1
		// from 3 to 5.
		Game.press(Game.RIGHT); // 2 of hp1 at 20
		Game.press(Game.FIRE);
		assertEquals(460, hero.attributes[9]);
		assertEquals(5, held("hp1").getCount());
		hero.attributes[9] = 10;
		// With 10 gold the purchase is refused: the buy menu stays open and gold and count stay as
		// they were.
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertTrue(GameScreen3.buyMenuOpen);
		assertEquals(10, hero.attributes[9]);
		assertEquals(5, held("hp1").getCount());
		Game.press(Game.SOFT_RIGHT);
		Game.press(Game.SOFT_RIGHT);
		assertFalse(MenuScreen.isMenuVisible());
	}

	@Test
	public void sellFromTheBagAndNotPastTheCountHeld() throws Exception {
		Game.press(Game.SOFT_RIGHT);
		// '0' switches the shop to selling from the bag (shopMode 1).
		Game.press('0');
		assertEquals(1, MenuScreen.shopMode);
		draw();
		Game.press(Game.FIRE);
		Game.press(Game.FIRE); // one hp1 at 10
		assertEquals(510, hero.attributes[9]);
		assertEquals(2, held("hp1").getCount());
		// Only two hp1 are left, so selling three is refused; selling both adds 2 × 10 = 20 gold
		// (510 to 530) and removes the stack.
		assertFalse(GameScreen3.sellItem(held("hp1"), 3));
		assertTrue(GameScreen3.sellItem(held("hp1"), 2));
		assertNull(held("hp1"));
		assertEquals(530, hero.attributes[9]);
	}

	@Test
	public void taskPageShowsTheTaskText() throws Exception {
		GameScreen3.taskFlag = 1;
		page(5);
		// taskFlag 1 selects the task whose text the first line of page 1 must contain; the flag
		// is reset afterwards for the other tests.
		assertTrue(menu.taskPager.getPage(1)[0].indexOf("除妖") >= 0);
		GameScreen3.taskFlag = 0;
	}

	@Test
	public void volumeRowSetsTheVolume() throws Exception {
		SoundPlayer.volumeLevel = 3;
		page(6);
		for (int i = 0; i < 3; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertEquals(8, MenuScreen.menuPage);
		draw();
		// LEFT lowers the volume by one step, 3 to 2.
		Game.press(Game.LEFT);
		assertEquals(2, SoundPlayer.volumeLevel);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(6, MenuScreen.menuPage);
		SoundPlayer.volumeLevel = 4;
	}

	@Test
	public void helpPagesTurnWithUpAndDown() throws Exception {
		page(6);
		for (int i = 0; i < 4; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
		assertEquals(9, MenuScreen.menuPage);
		Game.press(Game.DOWN);
		assertEquals(2, shown("helpPage"));
		draw();
		Game.press(Game.UP);
		// Two presses of UP from page 2 stop at page 1.
		Game.press(Game.UP);
		assertEquals(1, shown("helpPage"));
	}

	@Test
	public void filtersAndCounts() {
		// Sizes per filter 0..5 for the starting bag of five stacks; filters 2, 3 and 4 each give
		// one item, matching the weapon, armour and accessory counts.
		int[] sizes = { 3, 2, 1, 1, 1, 5 };
		for (int f = 0; f <= 5; f++) {
			GameScreen3.filterItems(f);
			assertEquals(sizes[f], GameScreen3.bagItems.size());
		}
		assertEquals(1, GameScreen3.weaponCount);
		assertEquals(1, GameScreen3.armourCount);
		assertEquals(1, GameScreen3.accessoryCount);
		GameScreen3.filterItems(1);
		assertEquals(0, ((ItemCard) GameScreen3.bagItems.elementAt(0)).getKind());
	}

	@Test
	public void stacksByCodeAndLeavesAtZero() {
		GameScreen3.addItem("mp1", 1);
		// mp1 stacks onto the existing two, so the bag still holds five stacks.
		assertEquals(3, held("mp1").getCount());
		assertEquals(5, GameScreen3.inventory.size());
		GameScreen3.filterItems(1);
		for (int i = 0; i < 3; i++) {
			GameScreen3.useItem(1, 0);
		}
		assertNull(held("mp1"));
		// Three uses from 50 MP stop at the maximum of 100 in attributes[3].
		assertEquals(100, hero.attributes[4]); // capped at maxMp
	}

	@Test
	public void equipSwapPutsTheOldOneBack() {
		GameScreen3.addItem("wp2", 1);
		GameScreen3.filterItems(2);
		GameScreen3.useItem(0, 0);
		GameScreen3.filterItems(2);
		GameScreen3.useItem(0, 0);
		assertEquals("wp2", GameScreen3.equippedItems[0].getCode());
		assertEquals(1, held("wp1").getCount());
		assertNull(held("wp2"));
		// Attack 45 rather than 55 shows that wp1's +10 is dropped when wp2 replaces it;
		// attributes[12] goes from 50 to 90.
		assertEquals(45, hero.attributes[10]);
		assertEquals(90, hero.attributes[12]);
	}

	@Test
	public void buyRefusedWhenShort() {
		hero.attributes[9] = 19;
		ItemCard hp1 = (ItemCard) GameScreen3.shopItems.elementAt(0);
		// 19 gold is one short of hp1's price of 20; with exactly 20 the purchase goes through and
		// leaves 0.
		assertFalse(GameScreen3.buyItem(hp1, 1));
		hero.attributes[9] = 20;
		assertTrue(GameScreen3.buyItem(hp1, 1));
		assertEquals(0, hero.attributes[9]);
	}
}
