package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen: loads the stages, runs the play, and holds the hero's items, the shop and the
 * save slots.
 */
public class GameScreen3 extends Widget implements InputListener {
	public static GameScreen3 gameData = null;
	public ScreenManager manager;
	public Script script;
	public PlayState data = new PlayState();

	// --- stages and play
	public static Level activeStage = null;
	public static int currentStageId = 0;
	public static int stageBranch = 1;
	public static boolean stageReady = false;
	public static boolean teachingMode = false;
	public static boolean canMove = false; // 音乐开
	public static int musicTrack = -1;
	public static boolean evadeFlag = false;
	public static int bossCount = 0;
	public static int summonTimer = 0;
	public static int taskFlag = 0;
	public static int menuRequest = 0;

	// --- items and shop
	public static Vector bagItems = new Vector();
	public static Vector shopItems = new Vector();
	public static ItemCard[] equippedItems = new ItemCard[4];
	public static ItemCard leftItem = null;
	public static ItemCard rightItem = null;
	public static String leftItemCode = "";
	public static String rightItemCode = "";
	public static String pendingRestoreHp = "";
	public static String pendingRestoreMp = "";
	public static int hpPercentCost = 50;
	public static int defaultHpPercent = 50;
	public static int defaultMpPercent = 50;
	public static int bagPage = 0;
	public static int shopPage = 0;
	public static int listTop = 0;
	public static int listCursor = 0;
	public static int buyCount = 1;
	public static int shopChoice = 0;
	public static int confirmChoice = 0;
	public static int typeTwoCount = 0;
	public static int typeThreeCount = 0;
	public static int typeFourCount = 0;
	public static boolean buyMenuOpen = false;
	public static boolean shopBusy = false;
	public static boolean promptOpen = false;
	public static String[] shopOptions = new String[0];
	public static String[] useOptions = new String[0];
	public static String[] equipOptions = new String[0];
	public static String[] confirmOptions = new String[0];

	// --- saves
	public static String[][] saveSlots = new String[3][2];
	public static int[] savedGameData = null;
	public static Vector stageEventLog = new Vector();
	public static Vector recordedStones = new Vector();
	public static boolean recordLoaded = false;

	public GameScreen3(String name, ScreenManager manager) {
		super(name, manager);
		this.manager = manager;
		manager.game = this;
		gameData = this;
		script = new Script(this);
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		MenuScreen menu = manager.gameData;
		menu.drawDialog(g);
		menu.drawMenu(g);
	}

	/**
	 * Keys go to the open menu, else to the dialog (fire turns its pages and closes it), else left
	 * soft opens the pause menu, right soft the shop, and the rest go to the hero.
	 */
	public void setSelected(int key, boolean held) {
		MenuScreen menu = manager.gameData;
		if (MenuScreen.isMenuVisible()) {
			menu.handleKey(key);
		} else if (MenuScreen.isDialogVisible()) {
			if (key == 1048576 || key == 512) {
				if (MenuScreen.hasNextPage()) {
					MenuScreen.nextPage();
				} else {
					MenuScreen.closeDialog();
				}
			}
		} else if (key == 65536 || key == 131072) {
			PlayState.menuOpen = true;
			data.pageState = 1;
			menu.openMenu(key == 65536 ? 0 : 2);
		} else if (activeStage != null && activeStage.player != null) {
			KeyHandler.handleKey(activeStage.player, key, 0);
		}
	}

	// --- stages and play

	/** Loads stage stageId one step per loading frame 0..100; at 100 the game shows. */
	public void runStageScript(int stageId, int frame) {
		if (frame == 100) {
			unregister();
		}
	}

	public static void resetStageState() {
	}

	public static boolean isShopBlock(int stageId) {
		return false;
	}

	public static void findActorForEvent(Piece player, int typeId, int n) {
	}

	public static boolean consumeSkillMp(int cost) {
		return false;
	}

	public static boolean upgradePet(int pet) {
		return false;
	}

	public static void drawSkillIcon(Graphics g, int skill, int x, int y, int anchor) {
	}

	public static void drawSkillText(Graphics g, int skill, int x, int y, int anchor) {
	}

	public static void paintOverlay(Graphics g) {
	}

	public String getText(int id) {
		return "";
	}

	// --- items and shop

	public static void filterItems(int filter) {
	}

	public static void useItem(int index, int slot) {
	}

	public static void unequipSlot(int slot) {
	}

	public static boolean buyItem(ItemCard card, int count) {
		return false;
	}

	public static boolean sellItem(ItemCard card, int count) {
		return false;
	}

	public static void saveAutoSettings() {
	}

	// --- saves

	public static String formatPlayTime(int slot) {
		return "";
	}

	/** Saves the game into slot from the save page. */
	public static void openStageById(int slot) {
	}

	/** Loads slot and enters its stage. */
	public static void loadRecord(int slot) {
	}

	public static void deleteRecord(int slot) {
	}

	public static void returnToTitle() {
	}
}
