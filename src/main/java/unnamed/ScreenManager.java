/*
 * Holds the screen on show and a keyed registry of screens, and relays paint and input from
 * GameScreen to that screen. Each relay acts only when the current screen implements
 * InputListener. paintScreen notices a change of current screen and clears GameScreen's key state
 * once, so input meant for the previous screen does not reach the new one. mode is shared with
 * GameScreen, which sets and restores it around interruptions, and handleGameKey reads it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/*
 * Canvas 管理者
 */
public class ScreenManager {

	private Widget currentScreen = null; // 当前显示的Canvas
	private Hashtable screens = null; // Canvas 的保存集合
	private Widget lastScreen = null; // 上一次显示的Canvas，用于检测切换
	public GameScreen gameCanvas = null; // 游戏的主Canvas 配置Canvas 输入key处理
	public FloatingTextPool overlay = null;
	public Level keyListener = null; // 按键监听
	public byte mode = 0; // 标记 游戏 ， 战斗 ，切换情况
	// 资源加载文件
	public ResourceLoader loader = null;
	public MenuScreen menu = new MenuScreen();
	public GameScreen3 game = null; // 游戏画面, 其 script 执行规则文本

	public ScreenManager() {
		this.screens = new Hashtable();
		loader = new ResourceLoader();
	}

	public void setScreen(Widget canvas) {
		this.currentScreen = canvas;
	}

	public void setCanvas(GameScreen screen) {
		this.gameCanvas = screen;
	}

	public void setKeyListener(Level keyListener) {
		this.keyListener = keyListener;
	}
	// 显示当前的Canvas的内容
	public void paintScreen(Graphics g) {
		if (this.currentScreen != null
				&& this.currentScreen instanceof InputListener) {
			// lastScreen changes only here, so setScreen alone resets no keys; the reset waits for
			// the next paint.
			if (this.lastScreen != this.currentScreen) {
				if (this.gameCanvas != null) {
					this.gameCanvas.resetKeys();
				}
				this.lastScreen = this.currentScreen;
			}
			this.currentScreen.paint(g);
		}
	}
	// 将按键转发给当前的Screen
	public void dispatchKey(int keyState, boolean held) {
		if (this.currentScreen != null
				&& this.currentScreen instanceof InputListener) {
			this.currentScreen.onKey(keyState, held);
		}
	}

	public void handleGameKey(int keyState) {
		if (this.keyListener != null
				&& this.currentScreen instanceof GameScreen3) {
			// Game keys reach the level listener only on a GameScreen3 in mode 0 with neither
			// dialog nor menu open.
			if (this.mode == 0 && !menu.isDialogVisible()
					&& !menu.isMenuVisible()) {
				this.keyListener.processKey(keyState);
			}
		}
	}

	public void dispatchKeyPressed(int clickedKeys) {
		if (this.currentScreen != null
				&& this.currentScreen instanceof InputListener) {
			this.currentScreen.onKeyPressed(clickedKeys);
		}
	}

	public void dispatchPointerPressed(int x, int y) {
		if (this.currentScreen != null
				&& this.currentScreen instanceof InputListener) {
			this.currentScreen.onPointerPressed(x, y);
		}
	}

	public void dispatchPointerReleased(int x, int y) {
		if (this.currentScreen != null
				&& this.currentScreen instanceof InputListener) {
			this.currentScreen.onPointerReleased(x, y);
		}
	}

	public void dispatchKeyRepeat(int key, int repeatCount) {
		if (this.currentScreen != null
				&& this.currentScreen instanceof InputListener) {
			this.currentScreen.onKeyRepeat(key, repeatCount);
		}
	}

	public void dispatchKeyReleased(int releasedKeys) {
		if (this.currentScreen != null
				&& this.currentScreen instanceof InputListener) {
			this.currentScreen.onKeyReleased(releasedKeys);
		}
	}

	public void registerScreen(String key, Widget screen) throws Exception {
		// Hashtable.contains checks values, so the same screen object under any key is refused,
		// while a repeated key with a new screen replaces the old entry.
		if (this.screens.contains(screen))
			throw new Exception("find the same screen.");
		this.screens.put(key, screen);
	}

	public Widget getScreen(String key) {
		return (Widget) this.screens.get(key);
	}
}
