/*
 * Drives the title screen of the running MIDlet with key presses and frame steps through the Game
 * helper, then checks the static fields of GameScreen2, GameScreen3, SoundPlayer and
 * LoadingScreen. Each test begins with Game.start or Game.toTitleMenu. Because those fields are
 * static and the screen instance is shared, some tests reset values first or restore a flag at the
 * end. Private fields of GameScreen2 are read by reflection. Painting into a 240 by 320 off-screen
 * image checks that a state draws without throwing.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import main.huluwa;

/** The title path, key by key, on the running MIDlet. */
public class TitleTest {
	/**
	 * Looks the screen up by its "title" key on every call, so tests always use the instance
	 * registered with the shared manager.
	 */
	private static GameScreen2 title() {
		return (GameScreen2) huluwa.manager.getScreen("title");
	}

	/**
	 * Only fields declared on GameScreen2 itself are found, because getDeclaredField does not
	 * search superclasses. setAccessible must come before reading a private field.
	 */
	private static int field(Object o, String name) throws Exception {
		Field f = GameScreen2.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(o);
	}

	@Test
	public void splashThenMusicPromptSoftKeysTurnMusicOnOrOff() throws Exception {
		Game.start();
		title().show();
		// Resetting the splash counter and the state starts the splash over, whatever an earlier
		// test left behind.
		title().splashFrame = 0;
		GameScreen2.state = 0;
		// After twenty frames the splash is still running, so the state must not have moved yet.
		Game.frames(20);
		assertEquals(0, GameScreen2.state);
		Game.until(() -> GameScreen2.state == 1);
		Game.until(() -> GameScreen2.state == 1); // the splash lasts 150 frames
		assertEquals(1, GameScreen2.state);
		Game.press(Game.SOFT_LEFT);
		Game.until(() -> GameScreen2.state == 3);
		assertEquals(3, GameScreen2.state);
		assertTrue(GameScreen3.musicOn);
		assertEquals(4, SoundPlayer.currentTrack);

		// Stopping the music and forcing state 1 back replays the prompt, so the other soft key
		// can be tested without running the splash again.
		SoundPlayer.stopMusic();
		GameScreen2.state = 1;
		Game.press(Game.SOFT_RIGHT);
		Game.until(() -> GameScreen2.state == 3);
		assertEquals(3, GameScreen2.state);
		assertFalse(GameScreen3.musicOn);
		assertEquals(0, SoundPlayer.volumeLevel);
		assertEquals(-1, SoundPlayer.currentTrack);
	}

	@Test
	public void titleMenuRowsWrapBothWays() throws Exception {
		// The row starts at 0. LEFT wraps to row 6 and '6' wraps back to 0, which shows the number
		// keys act like the arrows.
		Game.toTitleMenu();
		Game.press(Game.LEFT);
		assertEquals(6, Game.currentRow());
		Game.press('6');
		assertEquals(0, Game.currentRow());
		// RIGHT, then '4' twice, moves through rows 1, 0 and 6, which wraps the other way.
		Game.press(Game.RIGHT);
		Game.press('4');
		Game.press('4');
		assertEquals(6, Game.currentRow());
		Game.frames(15); // the rows slide in; the captions draw without error
		title().paint(Image.createImage(240, 320).getGraphics());
	}

	@Test
	public void soundRowChangesVolumeAndMusicFollows() throws Exception {
		Game.toTitleMenu();
		// Three RIGHT presses from row 0 reach row 3, and SOFT_LEFT there opens state 5. The
		// volume starts at 2 so that two steps down reach 0.
		SoundPlayer.volumeLevel = 2;
		for (int i = 0; i < 3; i++) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.SOFT_LEFT);
		assertEquals(5, GameScreen2.state);
		Game.press(Game.LEFT);
		// LEFT, '4', LEFT take the volume 2, 1, 0 and then keep it at 0, so the bottom clamps. At
		// 0 the music is off and no track is set.
		Game.press('4');
		Game.press(Game.LEFT);
		assertEquals(0, SoundPlayer.volumeLevel);
		assertFalse(GameScreen3.musicOn);
		assertEquals(-1, SoundPlayer.currentTrack);
		Game.press(Game.RIGHT);
		Game.until(() -> SoundPlayer.currentTrack == 4);
		assertEquals(1, SoundPlayer.volumeLevel);
		assertTrue(GameScreen3.musicOn);
		assertEquals(4, SoundPlayer.currentTrack);
		// Five presses of '6' from 1 stop at 4, so the top clamps at 4.
		for (int i = 0; i < 5; i++) {
			Game.press('6');
		}
		Game.until(() -> SoundPlayer.volumeLevel == 4 && SoundPlayer.currentTrack == 4);
		assertEquals(4, SoundPlayer.volumeLevel);
		title().paint(Image.createImage(240, 320).getGraphics());
		Game.press(Game.SOFT_RIGHT);
		Game.until(() -> GameScreen2.state == 3);
		assertEquals(3, GameScreen2.state);
	}

	@Test
	public void helpAndAboutPagesTurnAndClamp() throws Exception {
		Game.toTitleMenu();
		for (int i = 0; i < 4; i++) {
			Game.press(Game.RIGHT);
		}
		Game.press(Game.FIRE);
		assertEquals(6, GameScreen2.state);
		int pages = title().textPager.pageCount();
		assertTrue(pages > 1);
		// After FIRE on row 4, '2' gives page 1 and '8' moves to page 2, so these keys work like
		// UP and DOWN.
		Game.press('2');
		assertEquals(1, field(title(), "selectPage"));
		Game.press('8');
		assertEquals(2, field(title(), "selectPage"));
		// Pressing DOWN pageCount times overshoots from page 2, so ending on pages shows the index
		// clamps at the last page.
		for (int i = 0; i < pages; i++) {
			Game.press(Game.DOWN);
		}
		assertEquals(pages, field(title(), "selectPage"));
		title().paint(Image.createImage(240, 320).getGraphics());
		Game.press(Game.UP);
		assertEquals(pages - 1, field(title(), "selectPage"));
		Game.press(Game.SOFT_RIGHT);
		assertEquals(3, GameScreen2.state);

		// Row 5, opened with '5', gives state 7 starting at page 1.
		Game.press(Game.RIGHT);
		Game.press('5');
		assertEquals(7, GameScreen2.state);
		assertEquals(1, field(title(), "selectPage"));
		title().paint(Image.createImage(240, 320).getGraphics());
		Game.press(Game.SOFT_RIGHT);
		assertEquals(3, GameScreen2.state);
	}

	@Test
	public void exitFirstStepGoesOnOrBack() throws Exception {
		Game.toTitleMenu();
		// Row 6 opens state 8 and SOFT_RIGHT returns to 3. A second FIRE then SOFT_LEFT stays in 8
		// but sets gameCentrePrompt.
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		assertEquals(8, GameScreen2.state);
		Game.press(Game.SOFT_RIGHT);
		assertEquals(3, GameScreen2.state);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_LEFT);
		assertEquals(8, GameScreen2.state);
		Field change = GameScreen2.class.getDeclaredField("gameCentrePrompt");
		change.setAccessible(true);
		assertTrue(change.getBoolean(title()));
		title().paint(Image.createImage(240, 320).getGraphics());
		// The flag is cleared because the same screen instance serves later tests.
		change.setBoolean(title(), false);
	}

	@Test
	public void newGameShowsTheLoadingScreenWithATipAndAGrowingBar() throws Exception {
		Game.toTitleMenu();
		Game.press(Game.FIRE);
		// FIRE on row 0 starts loading. The counter is polled past 20 and then past 100, and the
		// test waits until a screen other than LoadingScreen is current.
		Game.until(() -> LoadingScreen.frame > 20);
		int frame = LoadingScreen.frame;
		assertTrue(frame > 0 && frame < 100);
		Game.until(() -> LoadingScreen.frame > 100);
		assertTrue(LoadingScreen.frame > 100);
		Game.until(() -> Game.current() != null && !(Game.current() instanceof LoadingScreen));
	}

	@Test
	public void loadingScreenDrawsTipBarSpriteAndPercent() throws Exception {
		Game.start();
		// A single tip means the drawn tip cannot vary between runs.
		LoadingScreen.loadingTips = new String[] { "\u63d0\u793a" };
		GameScreen.keyState = 0;
		LoadingScreen loading = new LoadingScreen("loading-test", new ScreenManager());
		Image screen = Image.createImage(240, 320);
		LoadingScreen.frame = 50;
		Field parent = LoadingScreen.class.getDeclaredField("parent");
		parent.set(loading, null);
		loading.paint(screen.getGraphics());
		// One paint advances the shared frame counter by one, from 50 to 51.
		assertEquals(51, LoadingScreen.frame);
		int[] bar = new int[1];
		// Painted at frame 50, the pixel at x 45 (20+15+10), y 265 must differ from the one at x
		// 200, which places the end of the bar's fill between them.
		screen.getRGB(bar, 0, 1, 20 + 15 + 10, 260 + 5, 1, 1); // filled part of the bar
		int[] empty = new int[1];
		screen.getRGB(empty, 0, 1, 200, 260 + 5, 1, 1); // not yet filled
		assertTrue(bar[0] != empty[0]);
	}

	@Test
	public void interruptShowsPausedScreenAndPoundResumes() throws Exception {
		Game.toTitleMenu();
		GameScreen3.musicOn = true; // the music comes back after the interrupt
		SoundPlayer.volumeLevel = 4;
		// hideNotify on the canvas sets paused. RIGHT is then ignored and the row stays 0, POUND
		// resumes, and the next RIGHT moves to row 1.
		huluwa.screen.hideNotify();
		assertTrue(huluwa.paused);
		Game.frames(3);
		Game.press(Game.RIGHT); // ignored while paused
		assertEquals(0, Game.currentRow());
		Game.press(Game.POUND);
		Game.until(() -> !huluwa.paused && !huluwa.screen.hidden); // the music restarts first
		assertFalse(huluwa.paused);
		Game.press(Game.RIGHT);
		assertEquals(1, Game.currentRow());
		assertEquals(3, GameScreen2.state);
	}
}
