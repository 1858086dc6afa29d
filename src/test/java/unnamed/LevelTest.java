/*
 * Builds a Level from resource files and checks its loaders, the hero's fall and jump, tile
 * drawing, moving platforms and the talk rules against that data. The @Before method starts the
 * game, shows the "hello" screen and loads animation, images, map, objects, hero, scene and script
 * in that order. Each test then advances the level by calling draw on an off-screen 240x320
 * Graphics, one call per frame. Some tests also set static game state directly, such as
 * GameScreen3.currentStageId and KeyHandler.fieldSkillUsed.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import main.huluwa;

/** The rules the map engine rests on, on a level built from the world screen's data. */
public class LevelTest {
	private Level level;
	/**
	 * Off-screen target for step; no test reads its pixels.
	 */
	private Graphics g;

	@Before
	public void build() throws Exception {
		Game.start();
		huluwa.manager.getScreen("hello").show(); // nothing else draws a level meanwhile
		Game.frames(2);
		g = Image.createImage(240, 320).getGraphics();
		level = new Level(huluwa.manager);
		level.loadAnimation("/a.bin");
		level.loadPieceImage(0, "/hero_hlw.img");
		level.loadTileImage("/xuanfengditukuai3.img", 96, 48);
		for (int i = 0; i < 4; i++) {
			level.loadTileImage("/wuli_16x16.img", 256, 32);
		}
		level.loadMapData("/p0.bin", "/c.bin", 0);
		level.loadObjects("/aa.bin");
		level.selectHero(1);
		level.selectScene(0);
		level.loadScript("/s.bin");
	}

	/**
	 * Each draw call both updates and paints the level, so this is what moves pieces in the tests
	 * below.
	 */
	private void step(int frames) {
		for (int i = 0; i < frames; i++) {
			level.draw(g);
		}
	}

	@Test
	public void loadersReadTheDataIncludingTheSecondMapAndScene() {
		assertEquals(640, level.mapWidth);
		assertEquals(4, level.pieces.size());
		assertEquals(0, level.hero.typeId);
		assertEquals(100, level.hero.attributes[1]);
		assertEquals(24, level.hero.width);
		// find(kind, n) returns the n-th piece, counted from 0, whose type number matches, or null
		// once n passes the last one, as the final assertion of this test shows.
		Piece npc = level.find(60, 0);
		assertEquals(1, npc.kind);
		assertEquals("你好, 年轻人!", level.rules.getRule(npc, level.hero)[0]);
		// selectMap(1) switches only the map: the width drops from 640 to 320, and solid ground
		// starts at row 17 of 16-pixel cells, so y = 272 is solid and y = 271 is open.
		level.selectMap(1);
		assertEquals(320, level.mapWidth);
		assertTrue(level.isSolid(5, 17 * 16));
		assertFalse(level.isSolid(5, 17 * 16 - 1));
		// selectScene(1) replaces the piece list with three pieces: the hero at x=80 and two of
		// type 45, at indexes 0 and 1.
		level.selectScene(1);
		assertEquals(1, level.index);
		assertEquals(3, level.pieces.size());
		assertEquals(80, level.hero.x);
		assertEquals(280, level.find(45, 1).x);
		assertNull(level.find(45, 2));
	}

	@Test
	public void fallIsVerletAndEndsOnTheGround() {
		Piece hero = level.hero;
		hero.setPosition(40, 150);
		hero.initState();
		// Verlet motion keeps speed as y - lastY; gaining 2 each frame gives differences of 2, 4,
		// 6, 8 and 10 over the first five frames.
		for (int k = 1; k <= 5; k++) {
			step(1);
			assertEquals(2 * k, hero.y - hero.lastY);
		}
		assertFalse(hero.grounded);
		// Twenty more frames bring the hero to rest at y=288 with lastY equal to y, so no speed is
		// left.
		step(20);
		assertTrue(hero.grounded);
		assertEquals(288, hero.y);
		assertEquals(288, hero.lastY);
	}

	@Test
	public void jumpTurns32Into64AtTheTopAndLandingClearsTheJumpStates() {
		GameScreen3.currentStageId = 2;
		Piece hero = level.hero;
		hero.setPosition(40, 288);
		hero.initState();
		// One frame first so the hero is on the ground at 288 before the key arrives.
		step(1);
		// Key 64 on the ground sets state 32 and adds a piece of type 101, which has to be gone by
		// the end of the test.
		KeyHandler.handleKey(hero, 64, 0);
		assertTrue(hero.hasState(32));
		assertNotNull(level.find(101, 0));
		int top = hero.y;
		// The least y seen while state 32 lasts is the peak, and it must be more than 40 pixels
		// above 288.
		while (hero.hasState(32)) {
			step(1);
			top = Math.min(top, hero.y);
		}
		assertTrue(hero.hasState(64));
		assertTrue(top < 288 - 40);
		// The same key while in state 64 gives state 128.
		KeyHandler.handleKey(hero, 64, 0);
		assertTrue(hero.hasState(128));
		KeyHandler.fieldSkillUsed = true;
		step(60);
		assertTrue(hero.grounded);
		assertFalse(hero.hasState(32) || hero.hasState(64) || hero.hasState(128));
		assertFalse(KeyHandler.fieldSkillUsed);
		assertEquals(0, hero.getCurrentAction());
		assertNull(level.find(101, 0)); // the jump effect played once and left (then -1)
		// State 32768 is set by hand and must clear within five frames once action 27 plays.
		hero.addState(32768);
		hero.playActions(new int[] { 27 }, 0);
		step(5);
		assertFalse(hero.hasState(32768));
	}

	@Test
	public void mapRendererDrawsAFlippedCellAndSkipsAnEmptyOne() {
		// The 32x16 image holds two 16x16 tiles: tile 0 is all red, and tile 1 is red in its x
		// 0..7 and blue in 8..15.
		int[] tiles = new int[32 * 16];
		for (int i = 0; i < tiles.length; i++) {
			tiles[i] = i % 32 < 24 ? 0xFF0000 : 0x0000FF; // tile 1: red left, blue right
		}
		Level map = new Level(huluwa.manager);
		map.getLayers().addElement(new TileLayer(Image.createRGBImage(tiles, 32, 16, false)));
		MapRenderer renderer = new MapRenderer();
		renderer.setLevel(map);
		renderer.foregroundTiles = new byte[5][];
		// Each layer adds element 0 again, so every layer draws from the one image, and each layer
		// has two cells of 127.
		for (int layer = 0; layer < 5; layer++) {
			map.getLayers().addElement(map.getLayers().elementAt(0));
			renderer.foregroundTiles[layer] = new byte[] { 127, 127 };
		}
		// The assertions show 0x81 draws tile 1 mirrored: unmirrored, its x 0..7 are red, so
		// mirrored, pixel 1 is blue and pixel 8 red.
		renderer.foregroundTiles[0] = new byte[] { (byte) 0x81, 127 };
		renderer.columnCounts = new int[] { 2, 2, 2, 2, 2 };
		renderer.rowCounts = new int[] { 1, 1, 1, 1, 1 };
		renderer.renderAt(0, 0);
		Image screen = Image.createImage(240, 320);
		renderer.paint(screen.getGraphics(), 0, 0);
		int[] row = new int[240];
		// Reads one row at y=8, inside the 16-pixel cells.
		screen.getRGB(row, 0, 240, 0, 8, 240, 1);
		assertEquals(0x0000FF, row[1] & 0xFFFFFF);
		assertEquals(0xFF0000, row[8] & 0xFFFFFF);
		assertEquals(0xFFFFFF, row[17] & 0xFFFFFF); // the empty cell keeps the cleared buffer
	}

	@Test
	public void platformReversesAtItsBounds() {
		Piece platform = level.find(70, 0);
		int max = 0;
		// Over 45 frames the type-70 platform must peak at exactly 312 and then turn back, while
		// its move bounds report 336 as the third value.
		for (int i = 0; i < 45; i++) {
			step(1);
			max = Math.max(max, platform.x);
		}
		assertEquals(264 + 48, max);
		assertEquals(336, platform.getMoveBounds()[2]);
		assertTrue(platform.x < max);
	}

	@Test
	public void aParkedPlatformFinishesItsTripAndALiftCarriesThePlayerBothWays() {
		step(1); // the movers follow the active stage's player
		Piece hero = level.hero, lift = level.find(70, 0);
		int x0 = lift.x;
		PieceMovers movers = new PieceMovers();
		movers.addMover(lift, lift, 48, 0, x0, lift.y, -1, -1, 1, -1); // parked until touched
		hero.setPosition(x0, lift.y);
		// With the hero on it, the parked lift moves 2 per update: five updates give 10.
		for (int i = 0; i < 5; i++) {
			movers.updateMovers();
		}
		assertEquals(x0 + 10, lift.x);
		// The hero is 200 pixels away and no longer touches the lift.
		hero.setPosition(x0 - 200, hero.y);
		movers.updateMovers();
		assertEquals(x0 + 12, lift.x); // the trip goes on
		// Three hundred updates cover the 48-pixel trip out and back.
		for (int i = 0; i < 300; i++) {
			movers.updateMovers();
		}
		assertEquals(x0, lift.x); // back at the start, and parked there
		hero.setPosition(x0, lift.y);
		movers.updateMovers();
		assertEquals(x0 + 2, lift.x);

		short[] r = lift.getRect();
		r[1] -= 48;
		lift.bounds = r;
		movers = new PieceMovers();
		movers.addMover(lift, lift, 48, 1, lift.x, lift.y, -1, -1, 0, 0); // a lift, going up first
		lift.carriesPlayer = true;
		int y0 = lift.y, gap = lift.y - hero.y;
		// Three updates raise the lift by 6, and because carriesPlayer is set, the gap to the hero
		// stays the same.
		for (int i = 0; i < 3; i++) {
			movers.updateMovers();
		}
		assertEquals(y0 - 6, lift.y);
		assertEquals(gap, lift.y - hero.y);
		for (int i = 0; i < 30; i++) {
			movers.updateMovers();
		}
		assertTrue(lift.y > y0 - 48); // at the top it turned and came down, the player with it
		assertEquals(gap, lift.y - hero.y);
	}

	@Test
	public void holdStepsAskTheirOwnCondition() {
		// hold.bin: the NPC and the hero on both sides; a step "hello", then the hold steps "held"
		// (condition task>5) and "open" (no condition)
		level.rules.loadRules("/hold.bin");
		Piece npc = level.find(60, 0);
		// With taskFlag 0 the condition task>5 of "held" fails, so the second call skips that step
		// and returns "open".
		GameScreen3.taskFlag = 0;
		assertEquals("hello", level.rules.getRule(npc, level.hero)[0]);
		assertEquals("open", level.rules.getRule(npc, level.hero)[0]);
	}
}
