package unnamed;

import main.huluwa;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's Headless host and presses
 * keys on its canvas.
 */
public class Game {
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
			RIGHT = -4, POUND = 35, STAR = 42;

	/**
	 * Synchronized with the null check so only one host is ever started per JVM.
	 */
	public static synchronized void start() throws Exception {
		if (huluwa.screen == null) {
			Thread host = new Thread(new Runnable() {
				public void run() {
					org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory",
							"--propertiesjad", "src/main/jad/huluwa.jad",
							"--resizableDevice", "240", "320", "main.huluwa" });
				}
			});
			// Daemon, so the emulator thread does not keep the JVM alive after the tests.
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
		// 60 ms a frame, a little over the 50 ms loop, so n waits cover at least n passes.
		Thread.sleep(60L * n);
	}

	/** Waits, up to 5 s, until the condition holds (music players take a while to start). */
	public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// At most 100 polls of 50 ms (5 s); it never fails, so callers assert afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/**
	 * Presses and releases a key (a device key code or '0'..'9'), waiting until the game's loop has
	 * taken each snapshot, so the press has been handled when this returns.
	 */
	public static void press(int keyCode) throws InterruptedException {
		final int mask = GameScreen.mapKeyCode(keyCode);
		// While paused or hidden the loop takes no snapshot, so waiting on keyState would only run
		// out the 5 s.
		boolean polled = !huluwa.paused && !huluwa.screen.hidden;
		huluwa.screen.keyPressed(keyCode);
		if (polled) {
			until(() -> (GameScreen.keyState & mask) != 0);
		}
		frames(1);
		huluwa.screen.keyReleased(keyCode);
		if (polled) {
			until(() -> GameScreen.keyState == 0);
		}
		frames(1);
	}

	/** Brings the title screen to its menu (state 3), row 0. */
	public static void toTitleMenu() throws Exception {
		start();
		GameScreen2 title = (GameScreen2) huluwa.manager.getScreen("title");
		title.loadStateImages(0);
		for (int i = 0; i < 10 && current() != title; i++) {
			title.show(); // a stage still loading may take the screen back
			frames(3);
		}
		if (GameScreen2.state < 3) {
			GameScreen2.state = 1;
			frames(2);
			press(SOFT_RIGHT);
		}
		title.loadStateImages(0);
		GameScreen2.state = 3;
		// Bounded at 7 presses so a menu that never reaches row 0 cannot hang the test.
		for (int i = 0; i < 7 && currentRow() != 0; i++) {
			press(RIGHT);
		}
	}

	/** The screen the ScreenManager shows. */
	public static Widget current() {
		try {
			// currentScreen is private to ScreenManager, so it is read by reflection.
			java.lang.reflect.Field f = ScreenManager.class.getDeclaredField("currentScreen");
			f.setAccessible(true);
			return (Widget) f.get(huluwa.manager);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static int currentRow() throws Exception {
		// currentIndex is static, so it is read with a null target.
		java.lang.reflect.Field f = GameScreen2.class.getDeclaredField("currentIndex");
		f.setAccessible(true);
		return f.getInt(null);
	}
}
