package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game screen: loads the stages, runs the play, and holds the hero's items, the shop and the
 * save slots.
 */
public class GameScreen3 extends Widget implements InputListener {
	/**
	 * The constructor sets this. The static methods (goStage, label, loadRecord) use it, so the
	 * game screen must exist before them.
	 */
	public static GameScreen3 instance = null;
	public ScreenManager manager;
	public Script script;
	public PlayState data = new PlayState();

	// --- stages and play
	public static Level activeStage = null;
	public static int currentStageId = 0;
	public static int stageBranch = 1;
	public static boolean stageReady = false;
	public static boolean teachingMode = false;
	public static boolean musicOn = false; // 音乐开
	public static int musicTrack = -1;
	public static boolean evadeFlag = false;
	public static int killCount = 0;
	public static int summonTimer = 0;
	public static int taskFlag = 0;
	public static int menuRequest = 0;
	/** The stage table /data/stages.txt, one row per stage (see the file's header). */
	private static String[][] stages = null;
	/** The level being built by runStageScript and its stage row. */
	private static Level building = null;
	private static String[] buildRow = null;
	/** The hero's values carried from the stage left (null: a new hero). */
	private static int[] carried = null;
	/** The number rows of /data/hero.txt: start values, level-up step, play numbers. */
	private static int[][] heroData = null;
	/**
	 * SKILL_KEYS, SKILL_NAMES and SKILL_COLOURS are indexed by the same skill number, 0..4, and
	 * must keep one order.
	 */
	private static final String[] SKILL_KEYS = { "7", "9", "0", "*", "#" };
	private static final String[] SKILL_NAMES = { "\u5929\u7f61\u706b", "\u6c34\u9f99\u541f", "\u5fc5\u6740\u6280",
			"\u5b88\u62a4", "\u53ec\u5524" };
	private static final int[] SKILL_COLOURS = { 0xFF6000, 0x0080FF, 0xFF0000, 0xC0C000, 0x00C000 };

	// --- items and shop
	public static Vector bagItems = new Vector();
	public static Vector shopItems = new Vector();
	/**
	 * There are always four slots; saveRecord writes exactly four codes for them.
	 */
	public static ItemCard[] equippedItems = new ItemCard[4];
	public static ItemCard leftItem = null;
	public static ItemCard rightItem = null;
	public static String leftItemCode = "";
	public static String rightItemCode = "";
	public static String pendingRestoreHp = "";
	public static String pendingRestoreMp = "";
	public static int autoUsePercent = 50;
	public static int defaultHpPercent = 50;
	public static int defaultMpPercent = 50;
	public static int bagPage = 0;
	public static int shopPage = 0;
	public static int listTop = 0;
	public static int listCursor = 0;
	public static int buyCount = 1;
	public static int optionChoice = 0;
	public static int confirmChoice = 0;
	public static int weaponCount = 0;
	public static int armourCount = 0;
	public static int accessoryCount = 0;
	public static boolean buyMenuOpen = false;
	public static boolean optionsOpen = false;
	public static boolean promptOpen = false;
	public static String[] itemOptions = new String[0];
	/** Options of a consumable restoring both HP and MP: use, cancel. */
	public static String[] useOptions = { "使用", "取消" };
	/** Options of a consumable restoring HP or MP: set as auto-use, use, cancel. */
	public static String[] autoUseOptions = { "设为自动", "使用", "取消" };
	/** Options of the shop's buy/sell box: confirm, cancel. */
	public static String[] confirmOptions = { "确定", "取消" };
	/** Every item the hero holds, equipped ones excepted; bagItems is a filtered view of it. */
	public static Vector inventory = new Vector();
	/** The item table (code to its row of /data/items.txt), read on first use. */
	private static Hashtable itemRows = null;
	/** The item codes in the table's order. */
	private static Vector itemCodes = new Vector();
	/** The text table (id to text) of /data/text.txt, read on first use. */
	private static Hashtable texts = null;

	// --- saves
	/** The label of an empty save slot. */
	public static final String EMPTY_SLOT = "\u7a7a";
	/** Per slot: the label shown on the slot pages, and the play time in seconds ("" when empty). */
	public static String[][] saveSlots = { { EMPTY_SLOT, "" }, { EMPTY_SLOT, "" }, { EMPTY_SLOT, "" } };
	/**
	 * The loaded slot's values: the hero's 14 attributes, then the stage id, taskFlag and
	 * stageBranch.
	 */
	public static int[] savedGameData = null;
	/** When the play time started counting: a new game's start, or a load less the slot's time. */
	public static long playStart = System.currentTimeMillis();
	public static Vector stageEventLog = new Vector();
	public static Vector recordedStones = new Vector();
	public static boolean recordLoaded = false;

	public GameScreen3(String name, ScreenManager manager) {
		super(name, manager);
		this.manager = manager;
		manager.game = this;
		instance = this;
		script = new Script();
	}

	public void paint(Graphics g) {
		g.setColor(0);
		// The fill assumes a fixed 240x320 screen.
		g.fillRect(0, 0, 240, 320);
		MenuScreen menu = manager.menu;
		Level level = activeStage;
		if (level != null && level.hero != null) {
			playFrame(g, menu, level);
		}
		// The dialog and menu draw after the play frame so they cover it. They draw even when no
		// level is loaded.
		menu.drawDialog(g);
		menu.drawMenu(g);
	}

	/**
	 * Keys go to the open menu, else to the dialog (fire turns its pages and closes it), else left
	 * soft opens the pause menu, right soft the shop, and the rest go to the hero.
	 */
	public void onKey(int key, boolean held) {
		MenuScreen menu = manager.menu;
		if (MenuScreen.isMenuVisible()) {
			menu.handleKey(key);
		} else if (MenuScreen.isDialogVisible()) {
			// Either of these two codes turns the page; every other key is ignored while the
			// dialog is open.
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
			// On the world map fire enters the area of the node; in an area fire next to an NPC talks.
			if (key == 1048576 && currentStageId == 1) {
				goStage(stageBranch + 1);
			} else if (key != 1048576 || currentStageId < 2 || !talk(activeStage.player)) {
				KeyHandler.handleKey(activeStage.player, key, 0);
			}
		}
	}

	// --- stages and play

	/**
	 * Loads stage stageId one step per loading frame 0..100, as WorldScreen builds its Level, from
	 * the stage's row of the stage table; at 100 the game shows with the stage's music.
	 */
	public void runStageScript(int stageId, int frame) {
		// Only frames 0, 20, 40, 60, 80 and 100 do work, and they must come in this order: frame
		// 60 uses the map and hero set up before it.
		if (frame == 0) {
			buildRow = stages()[stageId];
			// This is read before activeStage is replaced at frame 100. The values are copied only
			// in startHero.
			carried = activeStage != null && activeStage.hero != null ? activeStage.hero.attributes : null;
			building = new Level(manager);
			building.loadAnimation("/a.bin");
		} else if (frame == 20) {
			// Columns 11..15 name the five tile images.
			for (int i = 11; i < 16; i++) {
				building.loadTileImage(buildRow[i], 0, 0);
			}
		} else if (frame == 40) {
			building.loadMapData(buildRow[3], buildRow[4], Integer.parseInt(buildRow[5]));
			building.loadObjects(buildRow[6]);
		} else if (frame == 60) {
			building.selectScene(Integer.parseInt(buildRow[7]));
			building.selectHero(Integer.parseInt(buildRow[8]));
			building.setSpeed(10);
			building.hero.setDirection(0);
			building.hero.initState();
			startHero(building.hero);
		} else if (frame == 80) {
			// An empty column 9 means the stage has no script.
			if (buildRow[9].length() > 0) {
				building.loadScript(buildRow[9]);
			}
			building.loadBackground(buildRow[10]);
			building.setInteraction(new Interaction() {
				public void onPieceCollide(Piece a, Piece b) {
				}

				public void onComponentCollide(Piece a, Piece b, int phase) {
				}

				public void onEnterMap(Piece p) {
					// Walking off an area's map goes back to the world map.
					if (p == p.level.hero && currentStageId > 1 && p.isOutsideMap()) {
						goStage(1);
					}
				}
			});
		} else if (frame == 100) {
			// The swap happens only here, so play frames keep drawing the old level while loading.
			activeStage = building;
			building = null;
			// On the opening and the world map the hero does not walk.
			activeStage.hero.locked = stageId < 2;
			if (stageId == 1) {
				goToNode(activeStage.hero, 103, stageBranch);
			}
			// The label pool is made once and kept across stages.
			if (manager.overlay == null) {
				manager.overlay = new FloatingTextPool();
			}
			MenuScreen.loadHud();
			musicTrack = Integer.parseInt(buildRow[1]);
			playMusic();
			show();
			// playFrame moves the opening on to the world map once this dialog closes.
			if (stageId == 0) {
				manager.menu.showDialog(((GameScreen2) manager.getScreen("title")).story, "1", "0");
			}
		}
	}

	/** The hero's values: from a loaded save, else carried from the stage left, else the start values. */
	private static void startHero(Piece hero) {
		// Saved values are used once: clearing the flags makes the next stage change carry the
		// hero instead. Only the first 14 values are the hero's.
		if (savedGameData != null && (stageReady || recordLoaded)) {
			System.arraycopy(savedGameData, 0, hero.attributes, 0, 14);
			stageReady = false;
			recordLoaded = false;
		} else if (carried != null) {
			System.arraycopy(carried, 0, hero.attributes, 0, 14);
		} else {
			// numbers gives a copy, so play never changes the start row. That row needs at least
			// 14 values, because the HUD reads v[0..13].
			hero.attributes = numbers(0);
		}
	}

	/** Shows stage id through a loading screen whose parent is the game screen. */
	public static void goStage(int id) {
		currentStageId = id;
		LoadingScreen loading = new LoadingScreen("loading", instance.manager);
		loading.setParent(main.huluwa.canvas);
		loading.show();
	}

	private static void playMusic() {
		SoundPlayer.stopMusic();
		if (musicOn) {
			SoundPlayer.play(musicTrack, -1);
		}
	}

	/**
	 * One frame of play: the level advances (not under a menu or the dialog) and draws, blows land,
	 * rage strikes, summons age, quick items are used; then the HUD. HP 0 shows "hello"; the
	 * opening goes on to the world map once its dialog is closed.
	 */
	private void playFrame(Graphics g, MenuScreen menu, Level level) {
		Piece hero = level.hero;
		// menuRequest 2 closes the menu and restarts the stage's music.
		if (menuRequest == 2) {
			menuRequest = 0;
			PlayState.menuOpen = false;
			playMusic();
		}
		boolean still = MenuScreen.isMenuVisible() || MenuScreen.isDialogVisible();
		int phase = level.state.phase;
		if (still) {
			// The phase is changed only for this draw and put back afterwards, so an open menu or
			// dialog freezes the level without losing its phase.
			level.state.phase = 6;
		}
		level.draw(g);
		level.state.phase = phase;
		if (!still && currentStageId > 1) {
			for (int i = 0; i < level.pieces.size(); i++) {
				blow(level, (Piece) level.pieces.elementAt(i));
			}
			if (Level.angerStarted) {
				Level.angerStarted = false;
				for (int i = 0; i < level.pieces.size(); i++) {
					Piece p = (Piece) level.pieces.elementAt(i);
					// Each foe takes numbers(2)[4] strikes through hit.
					for (int k = 0; k < numbers(2)[4] && hero.isFoe(p); k++) {
						hit(hero, p);
					}
				}
			}
			// The rage stance and the fall loop end on the ground once their sequence has played.
			if (hero.isReady() && (hero.getCurrentAction() == 54 || hero.getCurrentAction() == 6 && hero.grounded)) {
				hero.clearState(0x10000000);
				hero.playActions(null, 0);
			}
			// The test is equality: the summons leave on that one frame, and trySummon sets the
			// count back to 0.
			if (++summonTimer == numbers(2)[3]) {
				for (int i = 0; i < level.pieces.size(); i++) {
					Piece p = (Piece) level.pieces.elementAt(i);
					p.removed |= p.typeId == 25 || p.typeId == 91;
				}
			}
			autoUseItems();
		}
		if (currentStageId > 0) {
			int[] v = hero.attributes;
			menu.drawHud(g, "" + v[0], "" + v[1], "" + v[2], "" + v[3], "" + v[4], "" + v[5], "" + v[6], "" + v[7],
					"" + v[8], "" + v[9], "" + v[10], "" + v[11], "" + v[12], "" + v[13]);
		}
		// This applies only in areas; at HP 0 on the opening or world map nothing happens.
		if (hero.attributes[2] <= 0 && currentStageId > 1) {
			SoundPlayer.stopMusic();
			dispatch("hello");
		} else if (currentStageId == 0 && !MenuScreen.isDialogVisible()) {
			goStage(1);
		}
	}

	/** Each new attack action of a lands one blow on every foe within 24 px of its rect. */
	private static void blow(Level level, Piece a) {
		// The "blow" property holds the last action seen, or "0" when not attacking. So each
		// attack action hits once, and a new attack after any non-attack frame hits again.
		String action = a.isAttacking() ? "" + a.getCurrentAction() : "0";
		if (a.removed || action.equals(a.getProperty("blow"))) {
			return;
		}
		a.setProperty("blow", action);
		short[] reach = a.getRect();
		reach[0] -= 24;
		reach[2] += 24;
		for (int i = 0; a.isAttacking() && i < level.pieces.size(); i++) {
			Piece b = (Piece) level.pieces.elementAt(i);
			if (a.isFoe(b) && GameUtils.rectsOverlap(reach, b.getCollisionRect())) {
				hit(a, b);
			}
		}
	}

	/**
	 * One blow of a on b: a's attack less b's defense (at least 1), doubled on a crit roll, none on
	 * a dodge roll (crit and dodge in thousandths); shown as a label. A foe of the hero at HP 0 dies.
	 */
	public static int hit(Piece a, Piece b) {
		int damage = 0;
		// Indices: 2 HP, 10 attack, 11 defense, 12 crit, 13 dodge. For example, attack 30 against
		// defense 12 deals 18, or 36 on a crit.
		if (GameUtils.randomRange(0, 999) >= b.attributes[13]) {
			damage = Math.max(1, a.attributes[10] - b.attributes[11]);
			if (GameUtils.randomRange(0, 999) < a.attributes[12]) {
				damage *= 2;
			}
		}
		// HP never drops below 0.
		b.attributes[2] = Math.max(0, b.attributes[2] - damage);
		label(damage == 0 ? "miss" : "-" + damage, b, 0xFF4040);
		Piece hero = b.level.hero;
		// Only pieces of another faction than the hero die here; the hero's own HP 0 is handled by
		// playFrame.
		if (b.attributes[2] == 0 && b.faction != hero.faction) {
			b.removed = true;
			kill(hero, b);
		}
		return damage;
	}

	/**
	 * A kill gives the hero the foe's exp and gold; every few kills (killCount) an anger point, at
	 * most 5. Exp past maxExp raises the level by the step of /data/hero.txt.
	 */
	public static void kill(Piece hero, Piece foe) {
		int[] v = hero.attributes;
		v[8] += foe.attributes[8];
		v[9] += foe.attributes[9];
		label("+" + foe.attributes[8] + " exp +" + foe.attributes[9] + "$", hero, 0xFFFF00);
		// numbers(2)[0] is the kills per anger point; anger (v[6]) never passes 5.
		if (++killCount >= numbers(2)[0]) {
			killCount = 0;
			v[6] = Math.min(5, v[6] + 1);
		}
		int[] step = numbers(1);
		// Indices: 0 level, 1/2 max HP/HP, 3/4 max MP/MP, 7 maxExp, 8 exp, 9 gold. Several levels
		// can come at once. For example, exp 250, maxExp 100 and step 50 give 150 (max 150), then
		// 0 (max 200). Each level refills HP and MP.
		while (v[8] >= v[7]) {
			v[8] -= v[7];
			v[0]++;
			v[7] += step[0];
			v[1] += step[1];
			v[3] += step[2];
			v[10] += step[3];
			v[11] += step[4];
			v[2] = v[1];
			v[4] = v[3];
			label("Level up!", hero, 0x00FF00);
		}
	}

	/** A rising label over piece p. */
	private static void label(String text, Piece p, int colour) {
		if (instance.manager.overlay != null) {
			// The label is placed 12 px left of and 48 px above the piece, in screen coordinates.
			instance.manager.overlay.add(text, (short) (p.x - 12 - Level.offsetX), (short) (p.y - 48 - Level.offsetY), colour);
		}
	}

	/** A copy of line n of the number rows of /data/hero.txt. */
	private static int[] numbers(int n) {
		// The file is parsed once. Every line must be comma-separated integers.
		if (heroData == null) {
			String[] lines = Level.readLines("/data/hero.txt");
			heroData = new int[lines.length][];
			for (int k = 0; k < lines.length; k++) {
				String[] row = GameUtils.splitString(lines[k], ",");
				heroData[k] = new int[row.length];
				for (int i = 0; i < row.length; i++) {
					heroData[k][i] = Integer.parseInt(row[i]);
				}
			}
		}
		int[] values = new int[heroData[n].length];
		System.arraycopy(heroData[n], 0, values, 0, values.length);
		return values;
	}

	private static String[][] stages() {
		if (stages == null) {
			String[] lines = Level.readLines("/data/stages.txt");
			stages = new String[lines.length][];
			for (int i = 0; i < lines.length; i++) {
				stages[i] = GameUtils.splitString(lines[i], ",");
			}
		}
		return stages;
	}

	/** Fire next to an NPC asks the level's rules and shows the answer; false when no NPC is near. */
	private boolean talk(Piece hero) {
		Level level = activeStage;
		for (int i = 0; i < level.pieces.size(); i++) {
			Piece npc = (Piece) level.pieces.elementAt(i);
			// Only pieces of kind 1 talk, and only when the level has rules. The fire key counts
			// as used even when getRule gives null.
			if (npc.kind == 1 && level.rules != null
					&& GameUtils.rectsOverlap(npc.getCollisionRect(), hero.getCollisionRect())) {
				npc.stopMoving();
				npc.faceTo(hero);
				String[] answer = level.rules.getRule(npc, hero);
				if (answer != null) {
					manager.menu.showDialog(answer[0], answer[1], answer[2]);
				}
				return true;
			}
		}
		return false;
	}

	/** New game: stage 0, a new hero, no task, the starting items. */
	public static void resetStageState() {
		currentStageId = 0;
		stageBranch = 1;
		taskFlag = 0;
		killCount = 0;
		summonTimer = 0;
		activeStage = null;
		resetItems();
		playStart = System.currentTimeMillis();
	}

	/** Whether the stage table marks the stage a shop block (rage costs no anger there). */
	public static boolean isShopBlock(int stageId) {
		// An id past the table is never a shop block.
		return stageId < stages().length && stages()[stageId][2].equals("1");
	}

	/** World map: the hero goes to node n (the n-th piece of typeId), which becomes stageBranch. */
	public static void goToNode(Piece player, int typeId, int n) {
		// n counts from 1. A missing node changes neither the position nor stageBranch.
		Piece node = player.level.find(typeId, n - 1);
		if (node != null) {
			player.setPosition(node.x, node.y);
			stageBranch = n;
		}
	}

	/** Pays cost MP for a skill; false (and nothing paid) when the hero has less. */
	public static boolean consumeSkillMp(int cost) {
		Piece hero = activeStage.hero;
		if (hero.attributes[4] < cost) {
			label("MP!", hero, 0x8080FF);
			return false;
		}
		hero.attributes[4] -= cost;
		return true;
	}

	/**
	 * May summon pet (0 the guardian of '*', 1 the monster of '#') come: only when no summon is out
	 * and the hero pays its MP (/data/hero.txt); summonTimer then counts its stay from 0.
	 */
	public static boolean trySummon(int pet) {
		// The existing-summon check comes first, so no MP is paid while a summon is out. Pet 0
		// costs numbers(2)[1] and pet 1 costs numbers(2)[2].
		if (activeStage.find(25, 0) != null || activeStage.find(91, 0) != null || !consumeSkillMp(numbers(2)[1 + pet])) {
			return false;
		}
		summonTimer = 0;
		return true;
	}

	/** Skill icon (0, 1 the MP skills of 7 and 9, 2 rage, 3 and 4 the summons): a plain box with its key. */
	public static void drawSkillIcon(Graphics g, int skill, int x, int y, int anchor) {
		// Only HCENTER is honoured: the box is 20 px wide, so moving 10 px left centres it.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= 10;
		}
		g.setColor(SKILL_COLOURS[skill]);
		g.fillRect(x, y, 20, 20);
		g.setColor(0xFFFFFF);
		g.drawString(SKILL_KEYS[skill], x + 10, y + 3, Graphics.TOP | Graphics.HCENTER);
	}

	/** The skill's name and key. */
	public static void drawSkillText(Graphics g, int skill, int x, int y, int anchor) {
		g.setColor(0xFFFFFF);
		g.drawString(SKILL_NAMES[skill] + " (" + SKILL_KEYS[skill] + ")", x, y, anchor);
	}

	/** Draws the rising labels of ScreenManager.overlay. */
	public static void paintOverlay(Graphics g) {
		if (instance != null && instance.manager.overlay != null) {
			instance.manager.overlay.draw(g);
		}
	}

	/** Text id of the text table /data/text.txt (lines "id|text", a backslash and n make a line break); "" if absent. */
	public String getText(int id) {
		if (texts == null) {
			texts = new Hashtable();
			String[] lines = Level.readLines("/data/text.txt");
			for (int i = 0; i < lines.length; i++) {
				int bar = lines[i].indexOf('|');
				// Lines with no bar or an empty id are skipped; a later line with the same id
				// replaces the earlier one.
				if (bar > 0) {
					String text = lines[i].substring(bar + 1);
					for (int at = text.indexOf("\\n"); at >= 0; at = text.indexOf("\\n")) {
						text = text.substring(0, at) + "\n" + text.substring(at + 2);
					}
					texts.put(lines[i].substring(0, bar), text);
				}
			}
		}
		String text = (String) texts.get(String.valueOf(id));
		return text == null ? "" : text;
	}

	// --- items and shop

	/**
	 * Fills bagItems from the inventory: 0 equipment (every kind but 0), 1 consumables (kind 0),
	 * 2, 3, 4 the equipment of that kind (setting weaponCount, armourCount or accessoryCount),
	 * 5 everything held.
	 */
	public static void filterItems(int filter) {
		bagItems.removeAllElements();
		for (int i = 0; i < inventory.size(); i++) {
			ItemCard item = (ItemCard) inventory.elementAt(i);
			int kind = item.getKind();
			// && binds tighter than ||, so each filter case is a separate test.
			if (filter == 5 || filter == 0 && kind != 0 || filter == 1 && kind == 0 || filter > 1 && filter == kind) {
				bagItems.addElement(item);
			}
		}
		// Only filters 2..4 update a count.
		if (filter == 2) {
			weaponCount = bagItems.size();
		} else if (filter == 3) {
			armourCount = bagItems.size();
		} else if (filter == 4) {
			accessoryCount = bagItems.size();
		}
	}

	/**
	 * Uses bagItems[index]: a consumable restores HP and MP (capped at the maxima) and one is spent;
	 * equipment goes into equippedItems[slot], the one there back into the bag, with their bonuses.
	 */
	public static void useItem(int index, int slot) {
		ItemCard item = (ItemCard) bagItems.elementAt(index);
		if (item.getKind() == 0) {
			consume(item);
		} else {
			// The slot gets a new card of count 1, so it never shares the bag's card. Equipping
			// the same code as the worn item stacks the old one before one is spent.
			unequipSlot(slot);
			spend(item, 1);
			equippedItems[slot] = newItem(item.getCode(), 1);
			addBonus(equippedItems[slot], 1);
		}
	}

	/** Takes the item off slot, and its bonuses off the hero, back into the bag. */
	public static void unequipSlot(int slot) {
		ItemCard worn = equippedItems[slot];
		if (worn != null) {
			addBonus(worn, -1);
			equippedItems[slot] = null;
			addItem(worn.getCode(), 1);
		}
	}

	/** Buys count of the shop's card with the hero's gold; false when the gold is short. */
	public static boolean buyItem(ItemCard card, int count) {
		int[] values = activeStage.hero.attributes;
		int cost = card.getBuyPrice() * count;
		if (cost > values[9]) {
			return false;
		}
		values[9] -= cost;
		addItem(card.getCode(), count);
		return true;
	}

	/** Sells count of a held card for gold; false past the count held or for an unsellable item. */
	public static boolean sellItem(ItemCard card, int count) {
		// A selling price of -1 marks the item as unsellable.
		if (count > card.getCount() || card.getSellPrice() < 0) {
			return false;
		}
		activeStage.hero.attributes[9] += card.getSellPrice() * count;
		spend(card, count);
		return true;
	}

	/**
	 * Takes the auto-use settings "code,percent" of pendingRestoreHp (left quick item, HP) and
	 * pendingRestoreMp (right quick item, MP).
	 */
	public static void saveAutoSettings() {
		// Anything other than two fields leaves that setting as it was.
		String[] hp = GameUtils.splitString(pendingRestoreHp, ",");
		if (hp.length == 2) {
			leftItemCode = hp[0];
			defaultHpPercent = Integer.parseInt(hp[1]);
		}
		String[] mp = GameUtils.splitString(pendingRestoreMp, ",");
		if (mp.length == 2) {
			rightItemCode = mp[0];
			defaultMpPercent = Integer.parseInt(mp[1]);
		}
		findQuickItems();
	}

	/** Called each play frame: uses a quick item when HP or MP is under its percent. */
	public static void autoUseItems() {
		if (activeStage == null || activeStage.hero == null) {
			return;
		}
		int[] values = activeStage.hero.attributes;
		// The cross-multiplication avoids integer division. For example, HP 40 of 100 at 50% gives
		// 4000 < 5000, so an item is used. At most one item of each kind is used per frame.
		if (leftItem != null && values[2] * 100 < values[1] * defaultHpPercent) {
			consume(leftItem);
		}
		if (rightItem != null && values[4] * 100 < values[3] * defaultMpPercent) {
			consume(rightItem);
		}
	}

	/** Adds count of item code to the inventory, stacking on the card held. */
	public static void addItem(String code, int count) {
		ItemCard held = findHeld(code);
		if (held != null) {
			held.setCount(held.getCount() + count);
		} else {
			held = newItem(code, count);
			if (held != null) {
				// Quick items point at held cards, so they are looked up again when a new card
				// appears.
				inventory.addElement(held);
				findQuickItems();
			}
		}
	}

	/** A new card of item code with the count, from the item table; null for an unknown code. */
	public static ItemCard newItem(String code, int count) {
		String[] row = (String[]) itemTable().get(code);
		if (row == null) {
			return null;
		}
		short[] values = new short[13];
		for (int i = 0; i < values.length; i++) {
			// Columns 2..14 become the 13 card values and must fit in a short. Column 0 is the
			// code; column 15 is the starting count.
			values[i] = (short) Integer.parseInt(row[i + 2]);
		}
		return new ItemCard(new Card(values), count, code, row[1]);
	}

	/** New game: an empty bag but for the starting items, nothing worn, no quick items. */
	public static void resetItems() {
		inventory.removeAllElements();
		bagItems.removeAllElements();
		for (int i = 0; i < equippedItems.length; i++) {
			equippedItems[i] = null;
		}
		leftItem = null;
		rightItem = null;
		leftItemCode = "";
		rightItemCode = "";
		pendingRestoreHp = "";
		pendingRestoreMp = "";
		// This fills itemRows and itemCodes before the loop reads them directly.
		itemTable();
		for (int i = 0; i < itemCodes.size(); i++) {
			String[] row = (String[]) itemRows.get(itemCodes.elementAt(i));
			if (Integer.parseInt(row[15]) > 0) {
				addItem(row[0], Integer.parseInt(row[15]));
			}
		}
	}

	/** Reads the item table on first use; every row with a buying price is sold in the shop. */
	private static Hashtable itemTable() {
		if (itemRows == null) {
			itemRows = new Hashtable();
			String[] lines = Level.readLines("/data/items.txt");
			for (int i = 0; i < lines.length; i++) {
				String[] row = GameUtils.splitString(lines[i], ",");
				// The row is put before newItem runs, because newItem looks the code up again
				// through itemTable.
				itemRows.put(row[0], row);
				itemCodes.addElement(row[0]);
				// Column 5 is the buying price; -1 keeps the item out of the shop.
				if (!row[5].equals("-1")) {
					shopItems.addElement(newItem(row[0], 1));
				}
			}
		}
		return itemRows;
	}

	private static ItemCard findHeld(String code) {
		for (int i = 0; i < inventory.size(); i++) {
			ItemCard item = (ItemCard) inventory.elementAt(i);
			if (item.getCode().equals(code)) {
				return item;
			}
		}
		return null;
	}

	/** Points the quick items at the held cards of their codes (null when none is held). */
	private static void findQuickItems() {
		leftItem = findHeld(leftItemCode);
		rightItem = findHeld(rightItemCode);
	}

	/** Takes count off a held card; at 0 it leaves the inventory. */
	private static void spend(ItemCard item, int count) {
		item.setCount(item.getCount() - count);
		// A count at or below 0 removes the card from both lists, so the bag view stays in step.
		if (item.getCount() <= 0) {
			inventory.removeElement(item);
			bagItems.removeElement(item);
			findQuickItems();
		}
	}

	/** Restores the hero's HP and MP by the item's restores, capped at the maxima, and spends one. */
	private static void consume(ItemCard item) {
		int[] values = activeStage.hero.attributes;
		if (item.getHpRestore() != -1) {
			values[2] = Math.min(values[1], values[2] + item.getHpRestore());
		}
		if (item.getMpRestore() != -1) {
			values[4] = Math.min(values[3], values[4] + item.getMpRestore());
		}
		spend(item, 1);
	}

	/** Adds (sign 1) or takes off (sign -1) the item's bonuses to the hero's values. */
	private static void addBonus(Card item, int sign) {
		int[] values = activeStage.hero.attributes;
		short[] bonus = { item.getHp(), item.getMp(), item.getAttack(), item.getDefense(), item.getCritRate(),
				item.getDodgeRate() };
		// These are the attribute indices that the six bonuses go to.
		int[] at = { 1, 3, 10, 11, 12, 13 };
		for (int i = 0; i < bonus.length; i++) {
			if (bonus[i] != -1) {
				values[at[i]] += sign * bonus[i];
			}
		}
		// HP and MP are capped after a bonus comes off, so they never exceed a lowered maximum.
		values[2] = Math.min(values[1], values[2]);
		values[4] = Math.min(values[3], values[4]);
	}

	// --- saves

	/** The slot's play time as h:mm:ss, or "" for an empty slot. */
	public static String formatPlayTime(int slot) {
		if (saveSlots[slot][1] == null || saveSlots[slot][1].length() == 0) {
			return "";
		}
		int total = Integer.parseInt(saveSlots[slot][1]);
		// For example, 3725 s gives "1:02:05".
		int minutes = total / 60 % 60;
		int seconds = total % 60;
		return total / 3600 + (minutes < 10 ? ":0" : ":") + minutes + (seconds < 10 ? ":0" : ":") + seconds;
	}

	/**
	 * Saves the game into slot (0..2) from the save page: the slot table (label, play time), the
	 * hero's values, the scene lists, and in record type 3 the four equipped codes, the two auto-use
	 * settings, then "code,count" per item held.
	 */
	public static void saveRecord(int slot) {
		if (activeStage == null || activeStage.hero == null) {
			return;
		}
		saveSlots[slot][0] = "Lv" + activeStage.hero.attributes[0];
		saveSlots[slot][1] = "" + (System.currentTimeMillis() - playStart) / 1000;
		SaveData.saveMap();
		// Slots 0..2 use records 1..3.
		SaveData.saveRoles(slot + 1);
		SaveData.saveScenes(slot + 1);
		// Six fixed entries (four worn codes, two settings) come before the held items.
		String[] items = new String[6 + inventory.size()];
		for (int i = 0; i < 4; i++) {
			items[i] = equippedItems[i] == null ? "" : equippedItems[i].getCode();
		}
		items[4] = pendingRestoreHp;
		items[5] = pendingRestoreMp;
		for (int i = 0; i < inventory.size(); i++) {
			ItemCard card = (ItemCard) inventory.elementAt(i);
			items[6 + i] = card.getCode() + "," + card.getCount();
		}
		SaveData.writeStrings(slot + 1, 3, items);
	}

	/**
	 * Loads slot (0..2) and enters its stage through the loading screen; runStageScript gives the
	 * hero savedGameData while stageReady (title) or recordLoaded (load page) is set. An empty slot
	 * only clears those flags.
	 */
	public static void loadRecord(int slot) {
		savedGameData = null;
		if (saveSlots[slot][1] != null && saveSlots[slot][1].length() > 0) {
			// savedGameData stays null unless loadRoles fills it, so an empty slot fails the check
			// below.
			SaveData.loadRoles(slot + 1);
		}
		String[] items = SaveData.readStrings(slot + 1, 3);
		// 17 values are needed: 14 hero values, then the stage, taskFlag and stageBranch.
		if (savedGameData == null || savedGameData.length < 17 || items == null || items.length < 6) {
			savedGameData = null;
			stageReady = false;
			recordLoaded = false;
			return;
		}
		SaveData.loadScenes(slot + 1);
		inventory.removeAllElements();
		for (int i = 6; i < items.length; i++) {
			String[] row = GameUtils.splitString(items[i], ",");
			addItem(row[0], Integer.parseInt(row[1]));
		}
		for (int i = 0; i < 4; i++) {
			// Worn items get no addBonus here, because the saved hero values already include their
			// bonuses.
			equippedItems[i] = items[i].length() == 0 ? null : newItem(items[i], 1);
		}
		// The codes are cleared so that only the saved settings pick the quick items.
		leftItemCode = "";
		rightItemCode = "";
		pendingRestoreHp = items[4];
		pendingRestoreMp = items[5];
		saveAutoSettings();
		taskFlag = savedGameData[15];
		stageBranch = savedGameData[16];
		// playStart is set back by the saved time, so the clock goes on from it. For example, 600
		// s sets it 600000 ms earlier.
		playStart = System.currentTimeMillis() - Long.parseLong(saveSlots[slot][1]) * 1000;
		PlayState.menuOpen = false;
		instance.data.pageState = 0;
		// This runs last, after every value the loading stage reads has been set.
		goStage(savedGameData[14]);
	}

	/** Empties slot (0..2) in the slot table. */
	public static void deleteRecord(int slot) {
		saveSlots[slot][0] = EMPTY_SLOT;
		saveSlots[slot][1] = "";
		// Only the slot table is written. The slot's records stay, but loadRecord skips them once
		// the time is empty.
		SaveData.saveMap();
	}

	/**
	 * Stops the game and shows the title menu through a loading screen whose parent is the title
	 * (its loadStateImages loads the menu images and, at 100, shows it and restarts its music).
	 */
	public static void returnToTitle() {
		SoundPlayer.stopMusic();
		PlayState.menuOpen = false;
		instance.data.pageState = 0;
		// With no active stage, the next stage load carries no hero.
		activeStage = null;
		GameScreen2 title = (GameScreen2) instance.manager.getScreen("title");
		title.setState(3);
		LoadingScreen loading = new LoadingScreen("loading", instance.manager);
		loading.setParent(title);
		loading.show();
	}
}
