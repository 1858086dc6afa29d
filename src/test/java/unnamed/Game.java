package unnamed;

import main.huluwa;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's Headless host and presses
 * keys on its canvas.
 */
public class Game {
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
			RIGHT = -4, POUND = 35, STAR = 42;

	public static synchronized void start() throws Exception {
		if (huluwa.screen == null) {
			Thread host = new Thread(new Runnable() {
				public void run() {
					org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
							"--resizableDevice", "240", "320", "main.huluwa" });
				}
			});
			host.setDaemon(true);
			host.start();
			while (huluwa.screen == null) {
				Thread.sleep(20);
			}
		}
		frames(2);
	}

	/** Waits n frames of the game's 50 ms loop. */
	public static void frames(int n) throws InterruptedException {
		Thread.sleep(60L * n);
	}

	/** Waits, up to 5 s, until the condition holds (music players take a while to start). */
	public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/** Presses and releases a key (a device key code or '0'..'9'), then lets the game see both. */
	public static void press(int keyCode) throws InterruptedException {
		huluwa.screen.keyPressed(keyCode);
		frames(2);
		huluwa.screen.keyReleased(keyCode);
		frames(2);
	}

	/** Brings the title screen to its menu (state 3), row 0. */
	public static void toTitleMenu() throws Exception {
		start();
		GameScreen2 title = (GameScreen2) huluwa.manager.getScreen("title");
		title.unregister();
		if (GameScreen2.state < 3) {
			GameScreen2.state = 1;
			frames(2);
			press(SOFT_RIGHT);
		}
		title.loadStateImages(0);
		GameScreen2.state = 3;
		while (currentRow() != 0) {
			press(RIGHT);
		}
	}

	public static int currentRow() throws Exception {
		java.lang.reflect.Field f = GameScreen2.class.getDeclaredField("currentIndex");
		f.setAccessible(true);
		return f.getInt(null);
	}
}
