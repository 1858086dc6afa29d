package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import main.huluwa;

/** Exit, second step, left soft: the game-centre page is requested, then the game closes. */
public class ExitToCentreClosesTest {
	@Test
	public void exitSecondStepLeftGoesToTheGameCentre() throws Exception {
		Vector messages = MoreGamesClosesTest.toExitSecondStep();
		huluwa before = huluwa.midlet;
		Game.press(Game.SOFT_LEFT);
		// Game.until gives up silently after 5 s, so the asserts below are what fail.
		Game.until(() -> messages.size() > 0 && MoreGamesClosesTest.isClosed(before));
		assertTrue(messages.toString().indexOf("http://localhost:8080/games") >= 0);
		assertTrue(MoreGamesClosesTest.isClosed(before));
	}
}
