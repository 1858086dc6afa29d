/*
 * Drives the world screen with real canvas key events and frame steps, and checks the hero,
 * platform and NPC pieces and the level's scroll offset. show resets to stage 0 and scene 0,
 * places the hero at a chosen x on y 288, shows the screen and runs three frames. hold presses a
 * key for a number of frames, releases it and steps two more frames. Other pieces come from
 * map.find, and tests read their public position fields.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import main.huluwa;

/** The world screen as a player reaches it: keys on the canvas, the real map data. */
public class WorldScreenTest {
	private WorldScreen world;

	private Piece show(int heroX) throws Exception {
		Game.start();
		GameScreen3.currentStageId = 0;
		world = (WorldScreen) huluwa.manager.getScreen("world");
		world.map.selectScene(0);
		world.map.hero.setPosition(heroX, 288);
		world.map.hero.initState();
		world.show();
		Game.frames(3);
		return world.map.hero;
	}

	private void hold(int key, int frames) throws Exception {
		huluwa.screen.keyPressed(key);
		Game.frames(frames);
		huluwa.screen.keyReleased(key);
		Game.frames(2);
	}

	@Test
	public void rightWalksTheHeroAndScrollsTheMap() throws Exception {
		Piece hero = show(100);
		hold(Game.RIGHT, 20);
		assertTrue(hero.x > 200);
		// The offset stays hero.x minus 120, so a hero at 230 gives an offset of 110. Walking
		// right leaves the hero unflipped, while '4' walks left and flips it.
		assertEquals(hero.x - 120, Level.offsetX);
		assertFalse(hero.isFlipped());
		int x = hero.x;
		hold('4', 5);
		assertTrue(hero.x < x);
		assertTrue(hero.isFlipped());
	}

	@Test
	public void heroFallsOntoTheGroundThenRidesThePlatform() throws Exception {
		Piece hero = show(40);
		hero.setPosition(40, 100);
		hero.initState();
		Game.frames(2);
		// Two frames after being placed at y 100 the hero is still above the ground at 288. It
		// then lands there with grounded set.
		assertTrue(hero.y < 288);
		Game.until(() -> hero.grounded && hero.y == 288);
		assertEquals(288, hero.y);
		// Dropped onto the platform from find(70, 0), the hero stops at y 280. Over five frames
		// the platform moves but the hero's x gap to it stays the same, so the hero rides along.
		Piece platform = world.map.find(70, 0);
		hero.setPosition(platform.x, 200);
		hero.initState();
		Game.until(() -> hero.y == 280);
		int gap = hero.x - platform.x;
		int platformX = platform.x;
		Game.frames(5);
		assertEquals(280, hero.y);
		assertTrue(platform.x != platformX);
		assertEquals(gap, hero.x - platform.x);
	}

	@Test
	public void fireNextToTheNpcStopsItAndTurnsItToTheHero() throws Exception {
		Piece hero = show(60);
		Piece npc = world.map.find(60, 0);
		// The NPC from find(60, 0) targets the hero once its x is below 80. FIRE clears the target
		// and flips the NPC, and with the hero moved to 200 the NPC keeps its x.
		Game.until(() -> npc.x < 80);
		assertSame(hero, npc.target);
		hold(Game.FIRE, 3);
		assertNull(npc.target);
		assertTrue(npc.isFlipped());
		int x = npc.x;
		hero.setPosition(200, 288);
		Game.frames(5);
		assertEquals(x, npc.x);
	}

	@Test
	public void walkingOffTheEdgeLoadsTheGameScreen() throws Exception {
		show(20);
		// Holding LEFT from x 20 walks off the edge and starts the loading screen. Once the
		// counter passes 100 and two more frames run, the manager's private currentScreen must be
		// the game screen.
		huluwa.screen.keyPressed(Game.LEFT);
		Game.until(() -> LoadingScreen.frame > 0 && LoadingScreen.frame < 50);
		huluwa.screen.keyReleased(Game.LEFT);
		assertTrue(huluwa.manager.getScreen("loading") instanceof LoadingScreen);
		Game.until(() -> LoadingScreen.frame > 100);
		Game.until(() -> LoadingScreen.frame > 100);
		Game.frames(2);
		java.lang.reflect.Field current = ScreenManager.class.getDeclaredField("currentScreen");
		current.setAccessible(true);
		assertSame(huluwa.game, current.get(huluwa.manager));
	}
}
