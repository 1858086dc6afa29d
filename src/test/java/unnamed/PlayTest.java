/*
 * Drives the running game through its own screens and keys. Each test reaches a stage with enter,
 * which clears menus and stage state, goes through the loading screen and tops up the hero. The
 * test then presses or holds keys and waits for static game state to match. until polls every 50
 * ms up to 400 times, and topUntil polls every 2 ms while recording the hero's least y; both fail
 * the test if the condition never holds. Stage, item and counter values are statics of GameScreen3
 * and MenuScreen, and private ones are read through field.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import main.huluwa;

/** The play through the running game: stages, world map, keys of play, HUD, talk, death. */
public class PlayTest {
	/** Waits up to 20 s for the condition. */
	static void until(java.util.function.BooleanSupplier c) throws Exception {
		for (int i = 0; i < 400 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		// c is evaluated again at the end, so a condition that turns true on the last poll still
		// passes, and a timeout fails as an assertion.
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Reads a field declared on c itself, private or not; o is null for a static field. Inherited
	 * fields are not found by getDeclaredField.
	 */
	static Object field(Class<?> c, Object o, String name) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The screen the manager shows, read from its private currentScreen field.
	 */
	static Object screen() throws Exception {
		return field(ScreenManager.class, huluwa.manager, "currentScreen");
	}

	/** Shows stage id through its loading screen and waits until it plays. */
	static Piece enter(int id) throws Exception {
		Game.start();
		// Any open dialog or menu is closed and the stage state is reset before the jump, so the
		// stage does not start under an earlier overlay.
		MenuScreen.closeDialog();
		MenuScreen.closeMenu();
		GameScreen3.resetStageState();
		GameScreen3.goStage(id);
		// The loading screen's frame counter must pass 100 before the switch to the game screen is
		// awaited.
		until(() -> LoadingScreen.frame > 100);
		until(() -> screenIsGame());
		Game.frames(3);
		Piece hero = GameScreen3.activeStage.hero;
		// Attributes 2 and 4 are the ones the tests see drop, 2 from blows and 4 from skills; 1
		// and 3 are set to the same values alongside them.
		hero.attributes[2] = hero.attributes[1] = 1000;
		hero.attributes[4] = hero.attributes[3] = 100;
		return hero;
	}

	static boolean screenIsGame() {
		return field0() == huluwa.game;
	}

	/**
	 * Turns reflection errors into null so it can run inside until lambdas, since BooleanSupplier
	 * cannot throw checked exceptions.
	 */
	static Object field0() {
		try {
			return screen();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Presses key on the canvas, holds it for frames frames and releases it, then runs two more
	 * frames so the release is processed.
	 */
	static void hold(int key, int frames) throws Exception {
		huluwa.screen.keyPressed(key);
		Game.frames(frames);
		huluwa.screen.keyReleased(key);
		Game.frames(2);
	}

	/**
	 * The n-th type-45 piece of the active stage, or null; the tests use these as foes.
	 */
	static Piece foe(int n) {
		return GameScreen3.activeStage.find(45, n);
	}

	@Test
	public void newGameShowsTheStoryThenTheWorldMapWithItsMusic() throws Exception {
		Game.toTitleMenu();
		GameScreen3.musicOn = true;
		Game.press(Game.FIRE);
		until(() -> GameScreen3.currentStageId == 0 && screenIsGame() && MenuScreen.isDialogVisible());
		assertEquals(0, GameScreen3.taskFlag);
		assertEquals(100, GameScreen3.activeStage.hero.attributes[1]);
		while (MenuScreen.isDialogVisible()) {
			Game.press(Game.FIRE);
		}
		until(() -> GameScreen3.currentStageId == 1 && screenIsGame());
		Game.frames(3);
		assertEquals(1, GameScreen3.stageBranch);
		assertEquals(GameScreen3.activeStage.find(103, 0).x, GameScreen3.activeStage.hero.x);
		until(() -> SoundPlayer.currentTrack == 9);
		assertEquals(9, GameScreen3.musicTrack);
	}

	@Test
	public void worldMapKeysVisitAllSixNodesAndFireEntersTheArea() throws Exception {
		Piece hero = enter(1);
		GameScreen3.goToNode(hero, 103, 1);
		// Each key leads to the node at the same index of nodes: DOWN twice from node 3 reaches
		// node 1, and '6' then goes to node 3. After each move the hero's y matches that node's
		// type-103 marker at index node - 1.
		int[] keys = { Game.LEFT, Game.UP, Game.UP, Game.RIGHT, Game.DOWN, Game.DOWN, '6' };
		int[] nodes = { 2, 5, 4, 6, 3, 1, 3 };
		for (int i = 0; i < keys.length; i++) {
			Game.press(keys[i]);
			assertEquals(nodes[i], GameScreen3.stageBranch);
			assertEquals(GameScreen3.activeStage.find(103, nodes[i] - 1).y, hero.y);
		}
		Game.press(Game.FIRE);
		// FIRE on node 3 enters stage 4 with the hero at x=40.
		until(() -> GameScreen3.currentStageId == 4 && screenIsGame());
		assertEquals(40, GameScreen3.activeStage.hero.x);
		assertNotNull(GameScreen3.activeStage.rules);
	}

	/** Polls every 2 ms until c holds; the highest point (least y) that the hero reached meanwhile. */
	static int topUntil(Piece hero, java.util.function.BooleanSupplier c) throws Exception {
		int top = hero.y;
		for (int i = 0; i < 5000 && !c.getAsBoolean(); i++, Thread.sleep(2)) {
			top = Math.min(top, hero.y);
		}
		assertTrue(c.getAsBoolean());
		return top;
	}

	@Test
	public void walkJumpDoubleJumpSideJumpsAndADownAttackThatLands() throws Exception {
		Piece hero = enter(2);
		// Holding 6 for six frames walks right past x=60; holding 4 walks back and flips the hero.
		hold('6', 6);
		assertTrue(hero.x > 60);
		int x = hero.x;
		hold('4', 4);
		assertTrue(hero.x < x && hero.isFlipped());
		Game.press('2');
		// topUntil returns the first jump's peak, which must be more than 40 above the ground at
		// 240. The press in state 64 starts state 128, whose peak must be a further 20 higher.
		int first = topUntil(hero, () -> hero.hasState(64));
		assertTrue(first < 240 - 40);
		Game.press('2');
		assertTrue(hero.hasState(128));
		assertTrue(topUntil(hero, () -> hero.grounded && hero.y == 240) < first - 20);
		x = hero.x;
		// 3 jumps right unflipped and 1 jumps left flipped; each runs in state 131072 and carries
		// the hero more than 40 pixels.
		Game.press('3');
		assertFalse(hero.isFlipped());
		assertTrue(hero.hasState(131072));
		until(() -> hero.grounded && hero.y == 240 && !hero.hasState(131072));
		assertTrue(hero.x > x + 40);
		x = hero.x;
		Game.press('1');
		assertTrue(hero.isFlipped());
		until(() -> hero.grounded && hero.y == 240 && !hero.hasState(131072));
		assertTrue(hero.x < x - 40);
		// 8 three frames above the ground: the hero lands while the down attack (8192) plays
		Game.press('2');
		topUntil(hero, () -> hero.hasState(64) && hero.y >= 240 - 44);
		Game.press('8');
		until(() -> hero.grounded && hero.getCurrentAction() == 0);
		Game.press('5');
		assertTrue(hero.isAttacking());
	}

	@Test
	public void comboAirAndDownAttacksSkillsSummonsAndRage() throws Exception {
		Piece hero = enter(2);
		// a held 5 repeats: the four steps of the combo
		huluwa.screen.keyPressed('5');
		// While 5 stays down, actions 20, 23 and 49 follow in that order.
		until(() -> hero.getCurrentAction() == 20);
		until(() -> hero.getCurrentAction() == 23);
		until(() -> hero.getCurrentAction() == 49);
		huluwa.screen.keyReleased('5');
		until(() -> hero.getCurrentAction() == 0);
		Game.press('2');
		until(() -> hero.hasState(64));
		Game.press('5');
		assertTrue(hero.hasState(16384));
		until(() -> hero.grounded && hero.getCurrentAction() == 0);
		Game.press('2');
		until(() -> hero.hasState(64));
		Game.press('8');
		assertTrue(hero.getCurrentAction() == 29 || hero.getCurrentAction() == 30);
		until(() -> hero.grounded && hero.getCurrentAction() == 0);
		// Skill costs traced on attribute 4, starting from 100: 7 costs 2 (98), 9 costs 5 (93),
		// and star adds a type-25 summon for 6 (87).
		Game.press('7');
		assertEquals(98, hero.attributes[4]);
		until(() -> hero.getCurrentAction() == 0);
		Game.press('9');
		assertEquals(93, hero.attributes[4]);
		until(() -> hero.getCurrentAction() == 0);
		Game.press(Game.STAR);
		assertNotNull(GameScreen3.activeStage.find(25, 0));
		assertEquals(87, hero.attributes[4]);
		// Pound adds nothing while the type-25 summon is present; summonTimer is set to 199, and
		// once the summon has gone, pound adds type 91 for 10 (77).
		Game.press(Game.POUND);
		assertNull(GameScreen3.activeStage.find(91, 0));
		GameScreen3.summonTimer = 199;
		until(() -> GameScreen3.activeStage.find(25, 0) == null);
		Game.press(Game.POUND);
		assertNotNull(GameScreen3.activeStage.find(91, 0));
		assertEquals(77, hero.attributes[4]);
		// In the blows test, attribute 13 at 1000 stops a blow, so the foe's 13 is zeroed here.
		// With attribute 6 at 1, key 0 drops foe 0's attribute 2 below 30 and uses up attribute 6.
		hero.attributes[6] = 1;
		Piece foe = foe(0);
		foe.attributes[13] = 0;
		Game.press('0');
		until(() -> foe.attributes[2] < 30);
		assertEquals(0, hero.attributes[6]);
		until(() -> hero.getCurrentAction() == 0 && !hero.hasState(0x10000000));
	}

	@Test
	public void killingAFoeRaisesExpGoldAndTheLevelOnTheHud() throws Exception {
		Piece hero = enter(2);
		Piece foe = foe(0);
		foe.attributes[2] = 1;
		foe.attributes[13] = 0;
		foe.setPosition(hero.x + 20, hero.y);
		// Exp 25 plus the foe's 10 reaches the 30 held in attribute 7, so the level rises by one,
		// 5 is left over, the need becomes 50 and gold rises by 5.
		hero.attributes[7] = 30;
		hero.attributes[8] = 25;
		int gold = hero.attributes[9], level = hero.attributes[0];
		Game.press('5');
		until(() -> foe.removed);
		Game.frames(2);
		assertEquals(level + 1, hero.attributes[0]);
		assertEquals(5, hero.attributes[8]);
		assertEquals(50, hero.attributes[7]);
		assertEquals(gold + 5, hero.attributes[9]);
		// The HUD's private level, gold and exp must show the new values.
		assertEquals(level + 1, field(MenuScreen.class, null, "level"));
		assertEquals(gold + 5, field(MenuScreen.class, null, "gold"));
		assertEquals(5, field(MenuScreen.class, null, "exp"));
	}

	@Test
	public void thePlatformCarriesTheHero() throws Exception {
		Piece hero = enter(3);
		Piece platform = GameScreen3.activeStage.find(70, 0);
		// The hero is placed 40 above the platform with lastY equal to y, so it falls from rest;
		// carriesPlayer turns true once it lands, and the horizontal offset must then hold for 10
		// frames.
		hero.setPosition(platform.x, platform.y - 40);
		hero.lastY = hero.y;
		until(() -> platform.carriesPlayer);
		int dx = hero.x - platform.x;
		Game.frames(10);
		assertTrue(platform.carriesPlayer);
		assertEquals(dx, hero.x - platform.x);
		assertTrue(hero.y < 240);
	}

	@Test
	public void talkPagesTheDialogAndGivesTheTaskThenGoldPerTalk() throws Exception {
		Piece hero = enter(2);
		hero.setPosition(110, 240);
		Game.frames(2);
		int pills = count("hp1"), gold = hero.attributes[9];
		// The first talk has two pages and leaves taskFlag at 0. The second sets it to 1, adds one
		// hp1 and sets text 106. The third gives 5 gold. After that, one fire opens nothing, and
		// the next opens a paged dialog again.
		Game.press(Game.FIRE);
		assertTrue(MenuScreen.isDialogVisible());
		assertTrue(MenuScreen.hasNextPage());
		Game.press(Game.FIRE);
		assertEquals(2, MenuScreen.getDialogPage());
		closeDialog();
		assertEquals(0, GameScreen3.taskFlag);
		Game.press(Game.FIRE);
		assertEquals(1, GameScreen3.taskFlag);
		assertEquals(pills + 1, count("hp1"));
		assertTrue(GameScreen3.instance.getText(106).length() > 0);
		closeDialog();
		Game.press(Game.FIRE);
		assertTrue(MenuScreen.isDialogVisible());
		assertEquals(gold + 5, hero.attributes[9]);
		closeDialog();
		Game.press(Game.FIRE);
		assertFalse(MenuScreen.isDialogVisible());
		Game.press(Game.FIRE);
		assertTrue(MenuScreen.hasNextPage());
	}

	static void closeDialog() throws Exception {
		while (MenuScreen.isDialogVisible()) {
			Game.press(Game.FIRE);
		}
	}

	/**
	 * The count on the first inventory card with this code, or 0 when there is none.
	 */
	static int count(String code) {
		for (int i = 0; i < GameScreen3.inventory.size(); i++) {
			ItemCard card = (ItemCard) GameScreen3.inventory.elementAt(i);
			if (card.getCode().equals(code)) {
				return card.getCount();
			}
		}
		return 0;
	}

	@Test
	public void walkingOffTheAreaGoesBackToItsNode() throws Exception {
		enter(5);
		// Node 4 is set by hand; walking left for 12 frames leaves stage 5, and the hero is placed
		// on node 4's marker at index 3.
		GameScreen3.stageBranch = 4;
		hold('4', 12);
		until(() -> GameScreen3.currentStageId == 1 && screenIsGame());
		assertEquals(4, GameScreen3.stageBranch);
		assertEquals(GameScreen3.activeStage.find(103, 3).x, GameScreen3.activeStage.hero.x);
	}

	@Test
	public void aFoeBeatsTheHeroToDeath() throws Exception {
		Piece hero = enter(2);
		// With life 1 and no dodge, a foe 20 pixels away beats the hero, and the game falls back
		// to the HelloScreen.
		hero.attributes[2] = 1;
		hero.attributes[13] = 0;
		foe(0).setPosition(hero.x + 20, hero.y);
		until(() -> field0() instanceof HelloScreen);
	}

	@Test
	public void blowsUseAttackDefenseCritAndDodge() throws Exception {
		enter(2);
		Piece a = foe(0), b = foe(1);
		a.attributes[10] = 10;
		b.attributes[11] = 4;
		a.attributes[12] = 0;
		b.attributes[13] = 0;
		b.attributes[2] = 500;
		// Attack 10 against defense 4 with no crit gives 6. Crit 1000 gives 12, twice that.
		// Defense 50 still gives 2. Dodge 1000 gives 0. Life 500 loses 6 + 12 + 2 + 0 = 20 in all.
		assertEquals(6, GameScreen3.hit(a, b));
		a.attributes[12] = 1000;
		assertEquals(12, GameScreen3.hit(a, b));
		b.attributes[11] = 50;
		assertEquals(2, GameScreen3.hit(a, b));
		b.attributes[13] = 1000;
		assertEquals(0, GameScreen3.hit(a, b));
		assertEquals(500 - 20, b.attributes[2]);
	}

	@Test
	public void skillsAndRageRefuseWhenMpOrAngerIsShortButRageIsFreeOnAShopBlock() throws Exception {
		Piece hero = enter(2);
		hero.attributes[4] = 4;
		// With 4 left in attribute 4, key 9, which costs 5, does nothing, and trySummon(1)
		// refuses.
		Game.press('9');
		assertEquals(4, hero.attributes[4]);
		assertFalse(hero.hasState(65536));
		assertFalse(GameScreen3.trySummon(1));
		hero.attributes[6] = 0;
		foe(0).attributes[13] = 0;
		// With attribute 6 at 0, key 0 leaves foe 0 at 30 on stage 2, while on stage 7, a shop
		// block, the same key hits.
		Game.press('0');
		Game.frames(4);
		assertEquals(30, foe(0).attributes[2]);
		assertFalse(GameScreen3.isShopBlock(2));
		hero = enter(7);
		assertTrue(GameScreen3.isShopBlock(7));
		hero.attributes[6] = 0;
		Piece foe = foe(0);
		foe.attributes[13] = 0;
		Game.press('0');
		until(() -> foe.attributes[2] < 30);
		assertEquals(0, hero.attributes[6]);
	}

	@Test
	public void killsGiveAngerEveryThirdAndLevelsStepByTheData() throws Exception {
		Piece hero = enter(2);
		int[] v = hero.attributes;
		v[0] = 1;
		v[6] = 0;
		v[7] = 30;
		v[8] = 0;
		GameScreen3.killCount = 0;
		// A foe of type 45 built outside any stage; kill reads the 60 exp from its attribute 8.
		Piece foe = new Piece(null, 45, 6, 0, 0, 1);
		foe.attributes[8] = 60;
		for (int i = 0; i < 3; i++) {
			GameScreen3.kill(hero, foe);
		}
		assertEquals(1, v[6]);
		// 180 exp: levels 2 (30), 3 (50), 4 (70) leave 30 of 90.
		assertEquals(4, v[0]);
		assertEquals(90, v[7]);
		assertEquals(30, v[8]);
		// The level-up leaves attribute 2 equal to attribute 1.
		assertEquals(v[1], v[2]);
	}

	@Test
	public void scriptConditionsAndEffects() throws Exception {
		Game.start();
		Script script = GameScreen3.instance.script;
		Piece hero = new Piece(null, 0, 1, 0, 0);
		hero.attributes[9] = 40;
		GameScreen3.taskFlag = 0;
		// Conditions are comparisons joined by &, and spaces are allowed. With task 0 and gold 40
		// the first holds; gold>40 fails because the comparison is strict.
		script.run(hero, hero, hero, "task<1 & gold>30");
		assertTrue(script.condition.on);
		script.run(hero, hero, hero, "task=0&gold>40");
		assertFalse(script.condition.on);
		// apply does nothing while the last condition is off. After run with an empty condition it
		// is on, and gold+5;gold-15 takes 40 to 30.
		script.apply(hero, "task=2;gold+5;gold-15;item+mp1", script.condition);
		assertEquals(0, GameScreen3.taskFlag);
		script.run(hero, hero, hero, "");
		int pills = count("mp1");
		script.apply(hero, "task=2;gold+5;gold-15;item+mp1", script.condition);
		assertEquals(2, GameScreen3.taskFlag);
		assertEquals(30, hero.attributes[9]);
		assertEquals(pills + 1, count("mp1"));
	}
}
