package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import main.huluwa;

/** Exit, second step, left soft: the game-centre page is requested, then the game closes. */
public class ExitToCentreClosesTest {
	@Test
	public void exitSecondStepLeftGoesToTheGameCentre() throws Exception {
		Game.toTitleMenu();
		Vector messages = MoreGamesClosesTest.listen();
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_LEFT);
		huluwa before = huluwa.midlet;
		Game.press(Game.SOFT_LEFT);
		Game.until(() -> messages.size() > 0 && MoreGamesClosesTest.isClosed(before));
		assertTrue(messages.toString().indexOf("http://localhost:8080/games") >= 0);
		assertTrue(MoreGamesClosesTest.isClosed(before));
	}
}
