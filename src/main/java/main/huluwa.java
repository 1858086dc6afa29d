package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.GameScreen2;
import unnamed.GameScreen3;
import unnamed.HelloScreen;
import unnamed.LoadingScreen;
import unnamed.SaveData;
import unnamed.SoundPlayer;
import unnamed.ScreenManager;
import unnamed.Widget;
import unnamed.WorldScreen;

/**
 * The MIDlet: builds the screen manager, the title and game screens and the canvas once, then
 * shows the title.
 */
public class huluwa extends MIDlet {
	public static huluwa midlet = null;
	public static Widget canvas = null; // 游戏画面, 新游戏的加载界面的父界面
	public static GameScreen3 game = null;
	public static boolean paused = false;
	public static ScreenManager manager = null;
	public static GameScreen screen = null;

	public static void log(String text) {
		System.out.println(text);
	}

	protected void startApp() {
		// startApp runs again after every resume; this guard keeps the screens and the play state
		// from being built twice.
		if (midlet != null) {
			return;
		}
		midlet = this;
		manager = new ScreenManager();
		LoadingScreen.loadingTips = new String[] {
				"\u6309\u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355",
				"\u6253\u602a\u53ef\u4ee5\u83b7\u5f97\u6012\u6c14\u70b9",
				"\u5728\u7269\u54c1\u83dc\u5355\u53ef\u8bbe\u7f6e\u81ea\u52a8\u5403\u836f" };
		GameScreen2 title = new GameScreen2("title", manager);
		game = new GameScreen3("game", manager);
		// goStage uses canvas as the parent of each loading screen, so it must be the game screen
		// before any stage loads.
		canvas = game;
		new WorldScreen("world", manager);
		new HelloScreen("hello", manager);
		// "load" (the world screen's exit) shows a fresh LoadingScreen whose parent is the game screen.
		new Widget("load", manager) {
			public void paint(Graphics g) {
				GameScreen3.goStage(GameScreen3.currentStageId);
			}
		};
		// The slot table is read here, before the first screen shows.
		SaveData.ensureRecords();
		SaveData.loadMap();
		// The MIDlet property Start-Screen names the first screen ("world", "hello"); the title by default.
		String first = getAppProperty("Start-Screen");
		// If the property is absent or getScreen gives null for its name, the title shows.
		Widget start = first == null ? null : manager.getScreen(first);
		(start != null ? start : title).show();
		// The GameScreen is created only after a screen has been chosen and shown, and is then set
		// as the current Displayable.
		screen = new GameScreen(manager);
		Display.getDisplay(this).setCurrent(screen);
	}

	/**
	 * Opens the game centre page named by the MIDlet property Game-Centre-URL, then closes the game.
	 */
	public void openGameCentre() {
		// Any failure of the request is only logged; the game closes either way.
		try {
			platformRequest(getAppProperty("Game-Centre-URL"));
		} catch (Exception e) {
			log("platformRequest: " + e);
		}
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Only the music stops here; nothing is saved on exit.
		SoundPlayer.stopMusic();
	}
}
