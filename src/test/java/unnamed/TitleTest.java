package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import main.huluwa;

public class TitleTest {
	@Test
	public void splashThenMusicPromptLeftSoftTurnsMusicOn() throws Exception {
		Game.start();
		GameScreen2 title = (GameScreen2) huluwa.manager.getScreen("title");
		title.unregister();
		GameScreen2.state = 0;
		title.i = 0;
		Game.frames(20);
		assertEquals(0, GameScreen2.state);
		while (GameScreen2.state == 0) {
			Game.frames(10);
		}
		assertEquals(1, GameScreen2.state);
		Game.press(Game.SOFT_LEFT);
		Game.until(() -> GameScreen2.state == 3);
		assertEquals(3, GameScreen2.state);
		assertTrue(GameScreen3.canMove);
		assertEquals(4, SoundPlayer.currentTrack);
	}
}
