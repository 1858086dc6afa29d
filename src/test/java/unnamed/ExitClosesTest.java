package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import main.huluwa;

/** Exit, second step, right soft: the game closes without a request. */
public class ExitClosesTest {
	@Test
	public void exitSecondStepRightCloses() throws Exception {
		Vector messages = MoreGamesClosesTest.toExitSecondStep();
		// Kept before the press so the check looks at this instance's context.
		huluwa before = huluwa.midlet;
		Game.press(Game.SOFT_RIGHT);
		Game.until(() -> MoreGamesClosesTest.isClosed(before));
		assertTrue(MoreGamesClosesTest.isClosed(before));
		// The right soft asks the host to open no page.
		assertEquals(0, messages.size());
	}
}
