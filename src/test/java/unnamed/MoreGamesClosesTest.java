package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import main.huluwa;

/** More games: the game-centre page is requested, then the game closes. */
public class MoreGamesClosesTest {
	/** Collects what the host says, such as the URL a MIDlet asks it to open. */
	static Vector listen() {
		final Vector messages = new Vector();
		// The listener is never removed; each call adds one, and each test reads its own vector.
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				messages.addElement(text);
			}
		});
		return messages;
	}

	/** From the title menu to the exit row's second step ("go to the game centre?"). */
	static Vector toExitSecondStep() throws Exception {
		Game.toTitleMenu();
		Vector messages = listen();
		// LEFT from row 0 reaches the exit row; FIRE and the left soft pass its first step.
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.press(Game.SOFT_LEFT);
		return messages;
	}

	static boolean isClosed(huluwa midlet) {
		// A closed MIDlet has no context left in the emulator.
		return org.microemu.MIDletBridge.getMIDletContext(midlet) == null;
	}

	@Test
	public void moreGamesRequestsTheGameCentreAndCloses() throws Exception {
		Game.toTitleMenu();
		Vector messages = listen();
		// Two RIGHT presses from row 0 select the more-games row.
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		huluwa before = huluwa.midlet;
		Game.press(Game.FIRE);
		Game.until(() -> messages.size() > 0 && isClosed(before));
		assertTrue(messages.toString(), messages.toString().indexOf("http://localhost:8080/games") >= 0);
		assertTrue(isClosed(before));
	}
}
