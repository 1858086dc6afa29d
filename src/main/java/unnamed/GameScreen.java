/*
 * Runs the game's input and redraw loop on an MIDP Canvas. A thread asks for a repaint every 50
 * ms. Each paint takes one key bitmask from a six-slot circular queue, works out which bits went
 * down, came up or were pressed twice, and forwards them to the ScreenManager around painting the
 * current screen. keyPressed and keyReleased only update keyMask and enqueue it, so all dispatch
 * happens inside paint. Key state lives in static fields that pollKeys and isKeyDown share.
 * hideNotify saves the manager's mode and pauses; a later # press seen in paint or pointerPressed
 * restarts music and restores the mode.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import main.huluwa;

public class GameScreen extends Canvas implements Runnable {
	private ScreenManager manager = null;
	public static int keyState; // 接收整个按键状态
	public static int newKeys; // 接收按下状态变化的键
	public static int releasedKeys; // 接收抬起状态变化的键
	/**
	 * Set for one poll when the same newKeys bits arrive a second time within three polls of the
	 * first; see pollKeys.
	 */
	public static int clickedKeys;
	/**
	 * The newKeys bits of the last press that did not count as a click; zeroed once a click is
	 * recorded.
	 */
	public static int lastKeys;
	/**
	 * Polls since lastKeys was recorded.
	 */
	public static int holdCount;
	/**
	 * Bits of the keys held, as kept by keyPressed and keyReleased; each new value is queued, and
	 * dequeueKey returns it when the queue is empty.
	 */
	public static int keyMask;
	private static int[] keyQueue = new int[6];// 接受键盘事件的循环队列
	private static int queueTail;
	private static int queueHead;
	public boolean stopped = false;
	public boolean hidden = false;// 是否中断程序
	public static long startTime; // 程序开始的启动时间
	/**
	 * Repeat tracking for paint: lastKey is the keyState of recent paints, repeatCount how many
	 * consecutive paints showed it, frameCounter paints since the last flush.
	 */
	private int repeatCount = 0;
	private int frameCounter = 0;
	private int lastKey = -1;
	private int pending = 0;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, 0,
			Font.SIZE_SMALL);
	/**
	 * Raw code of the last keyPressed; paint and pointerPressed compare it to KEY_POUND to leave
	 * the pause screen and set it to -99 after use, so one press resumes only once.
	 */
	private int keyCode;
	/**
	 * manager.mode captured by hideNotify; -1 until the first hide.
	 */
	private byte savedMode = -1;

	public static boolean skipResume = false; // 是否忽略恢复游戏

	public GameScreen(ScreenManager manager) {

		this.manager = manager;
		// The canvas is registered before the thread starts, so the first repaint already finds
		// manager.gameCanvas set for paintScreen's key reset.
		manager.setCanvas(this);

		setFullScreenMode(true);
		new Thread(this).start();
	}

	public int getNewKeys() {
		return GameScreen.newKeys;
	}

	public void paint(Graphics graphics) {
		graphics.setFont(font);

		// While paused only the prompt is drawn over a black 240x320 fill, and no keys are polled
		// or dispatched.
		if (huluwa.paused) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(0xFFFF);
			graphics.drawString("\u6309#\u952e\u7ee7\u7eed", 120, 160,
					Graphics.HCENTER | Graphics.TOP);

			// Leaving pause clears paused first, then restarts music, then restores manager.mode
			// through resumeGame.
			if (this.keyCode == Canvas.KEY_POUND) {
				huluwa.paused = false;
				keyCode = -99;
				restoreAfterInterrupt();
				resumeGame();
			}
			return;
		}

		// 如果不在挂起状态
		if (!hidden) {
			GameScreen.pollKeys();// 更新按下的键值

			// 处理重复的按键
			this.frameCounter++;
			// Every 6 frames the repeat count is flushed; two or more paints with the same
			// keyState are sent as one dispatchKeyRepeat call.
			if (this.frameCounter >= 6) {
				if (this.repeatCount >= 2) {
					manager.dispatchKeyRepeat(this.lastKey, this.repeatCount);
					this.frameCounter = 0;
					this.repeatCount = 0;
					this.lastKey = -1;
				} else {
					this.frameCounter = 0;
					this.repeatCount = 0;
					this.lastKey = -1;
				}
			}

			manager.paintScreen(graphics);// 绘图

			// 处理取消重复按键
			if (keyState != 0) {
				// A keyState unlike the last counted one starts a new run at 1 and restarts the
				// six-paint window; the same value adds to the run, so a key held steadily yields
				// dispatchKeyRepeat(key, 6) about every six paints.
				if (keyState != this.lastKey) {
					repeatCount = 1;
					frameCounter = 0;
					lastKey = keyState;
				} else {
					repeatCount++;
				}
				if (keyState == 1048576 || keyState == 512
						|| (keyState != 1048576 && keyState != 512)) {
					// Fresh presses go out as dispatchKey(bits, false); with no fresh bits only a
					// held 512 (KEY_NUM5) is re-sent as held=true, and only while an active
					// stage's controller state is 0.
					if (newKeys != 0) {
						manager.dispatchKey(newKeys, false);
					} else if (GameScreen.isKeyDown(keyState)) {
						if (keyState == 512) {
							if (GameScreen3.activeStage != null
									&& GameScreen3.activeStage.controller.state == 0) {
								manager.dispatchKey(keyState, true);
							}
						}
					}
				}
			}

			// Releases and double presses are dispatched after the screen has painted.
			if (releasedKeys != 0) {
				manager.dispatchKeyReleased(releasedKeys);
			}

			if (clickedKeys != 0) {
				manager.dispatchKeyPressed(clickedKeys);
			}

			// Outside teaching mode paint returns here, so handleGameKey, setClip and setColor
			// below run only in teaching mode or while hidden.
			if (!GameScreen3.teachingMode) {
				return;
			}

			if (keyState != 0) {
				manager.handleGameKey(keyState);
			}
		}
		graphics.setClip(0, 0, 240, 320);

		graphics.setColor(0xFF0000);
	}

	public void run() {
		// A canvas marked stopped before its thread runs never starts the repaint loop.
		if (stopped)
			return;

		startTime = System.currentTimeMillis();
		while (true) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			// repaint only requests a paint, so input runs at most once per paint the platform
			// delivers.
			this.repaint();
		}
	}

	/**
	 * Turns a platform key code into one mask bit: codes 48 to 57 (KEY_NUM0 to KEY_NUM9) give 16
	 * doubling up to 8192, 42 (KEY_STAR) 16384, 35 (KEY_POUND) 32768, paired codes share a bit,
	 * and any other code gives 0.
	 */
	public static int mapKeyCode(int keyCode) {
		switch (keyCode) {
		case -22:
		case -7: {
			return 131072;
		}
		case -21:
		case -6: {
			return 65536;
		}
		case -5:
		case 20: {
			return 1048576;
		}
		case -4:
		case 5: {
			return 8;
		}
		case -3:
		case 2: {
			return 4;
		}
		case -2:
		case 6: {
			return 2;
		}
		case -1:
		case 1: {
			return 1;
		}
		case 35: {
			return 32768;
		}
		case 42: {
			return 16384;
		}
		case 48: {
			return 16;
		}
		case 49: {
			return 32;
		}
		case 50: {
			return 64;
		}
		case 51: {
			return 128;
		}
		case 52: {
			return 256;
		}
		case 53: {
			return 512;
		}
		case 54: {
			return 1024;
		}
		case 55: {
			return 2048;
		}
		case 56: {
			return 4096;
		}
		case 57: {
			return 8192;
		}
		}
		return 0;
	}

	/*
	 * 处理按下的键盘 (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public void keyPressed(int keyCode) {
		// Every press clears all key state and the queue first, so the mask afterwards holds only
		// this key's bit; pressing 5 (code 53) leaves keyMask 512 and queues 512.
		this.resetKeys();
		this.keyCode = keyCode;
		int key = GameScreen.mapKeyCode(keyCode);
		keyMask |= key;
		GameScreen.enqueueKey(keyMask); // 将键加入到键盘事件的循环队列中
	}

	/*
	 * 处理释放的键盘 (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#keyReleased(int)
	 */
	public void keyReleased(int keyCode) {
		int key = GameScreen.mapKeyCode(keyCode);
		// Only this key's bit is cleared; a release of an unmapped code queues the mask unchanged.
		keyMask &= ~key;
		GameScreen.enqueueKey(keyMask); // 将键加入到键盘事件的循环队列中
	}

	public void pointerPressed(int x, int y) {
		manager.dispatchPointerPressed(x, y);

		if (huluwa.paused) {
			if (this.keyCode == Canvas.KEY_POUND) {
				huluwa.paused = false;
				keyCode = -99;
				restoreAfterInterrupt();
				resumeGame();
			}
			return;
		}
	}

	public void pointerReleased(int x, int y) {
		manager.dispatchPointerReleased(x, y);
	}
	// 清空全部的按键事件
	public void resetKeys() {
		GameScreen.keyState = 0;
		GameScreen.newKeys = 0;
		GameScreen.releasedKeys = 0;
		GameScreen.clickedKeys = 0;
		GameScreen.lastKeys = 0;
		GameScreen.holdCount = 0;
		GameScreen.keyMask = 0;
		// With head equal to tail the queue is empty, so the next dequeueKey falls back to
		// keyMask, which is also 0 here.
		for (int i = 0; i < 6; ++i) {
			keyQueue[i] = 0;
		}
		GameScreen.queueHead = 0;
		GameScreen.queueTail = 0;
	}
	// 入队
	public static boolean enqueueKey(int key) {
		// One slot always stays free to tell full from empty, so at most five masks wait; a sixth
		// is dropped and false returned.
		if ((queueTail + 1) % 6 == queueHead)
			return false;
		keyQueue[queueTail] = key;
		queueTail = (queueTail + 1) % 6;
		return true;
	}
	// 出队
	public static int dequeueKey() {
		// An empty queue repeats the live keyMask, so keyState keeps showing held keys between
		// events.
		if (queueTail == queueHead)
			return keyMask;
		int key = keyQueue[queueHead];
		queueHead = (queueHead + 1) % 6;
		return key;
	}
	// 更新按键事件
	public static void pollKeys() {
		int key = GameScreen.dequeueKey();
		// Example: keyState 4 and dequeued 6 give newKeys 2 and releasedKeys 0; a dequeued 0 next
		// gives newKeys 0 and releasedKeys 6.
		newKeys = (~keyState & key);
		releasedKeys = (keyState & ~key);
		keyState = key;
		++holdCount;
		if (newKeys != 0) {
			// A press equal to the recorded one within three polls becomes clickedKeys and
			// lastKeys resets, so a third press starts over; any other press records itself and
			// restarts holdCount.
			if (lastKeys != 0 && holdCount < 4 && lastKeys == newKeys) {
				GameScreen.clickedKeys = GameScreen.newKeys;
				GameScreen.lastKeys = 0;
			} else {
				GameScreen.holdCount = 0;
				GameScreen.clickedKeys = 0;
				GameScreen.lastKeys = GameScreen.newKeys;
			}
		} else if (GameScreen.clickedKeys != 0) {
			GameScreen.clickedKeys = 0;
		}
	}
	// 按键是否按下
	public static boolean isKeyDown(int key) {
		return (GameScreen.keyState & key) != 0;
	}

	/*
	 * 隐藏的时候执行这个方法
	 */
	public void hideNotify() {
		// Keys are cleared first so nothing held when the app was hidden stays down; mode is saved
		// before it is overwritten with 5.
		resetKeys();
		System.out.println("\u5916\u90e8\u4e8b\u4ef6\u8fdb\u5165\u7a0b\u5e8f\u6302\u8d77");
		hidden = true;
		savedMode = manager.mode;
		SoundPlayer.stopMusic();
		manager.mode = 5;
		huluwa.paused = true;
	}

	/*
	 * 显示的时候执行这个方法 应用程序即将切换到前台模式 (non-Javadoc)
	 * 
	 * @see javax.microedition.lcdui.Canvas#showNotify()
	 */
	public void showNotify() {
		System.out.println("Canvas \u5207\u6362");
		// resumeGame restores the mode, but huluwa.paused stays set, so paint keeps showing the
		// pause prompt until # is pressed.
		resumeGame();
	}

	public void resumeGame() {
		resetKeys();

		hidden = false;// 恢复主循环

		// savedMode starts at -1, so a resume with nothing saved falls back to mode 0.
		if (savedMode > -1) {
			manager.mode = savedMode;
		} else {
			manager.mode = 0;
		}

		if (skipResume) // 不恢复游戏
			return;

		// A saved mode of 6 restarts at mode 0 unless skipResume is set.
		if (manager.mode == 6) {
			manager.mode = 0;
		}
	}

	public void restoreAfterInterrupt() {
		if (skipResume) {
			return;
		}
		System.out.println("\u4e2d\u65ad\u5904\u7406\u540e \u6062\u590d\u6e38\u620f.....");
		// Music restarts only when the game reports musicOn; stopMusic first clears currentTrack
		// so play does not skip the same track.
		if (huluwa.game.musicOn) {
			SoundPlayer.stopMusic();
			SoundPlayer.play(huluwa.game.musicTrack, -1);
		}
	}
}
