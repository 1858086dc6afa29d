package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map of one stage: tile layers, collision data, pieces, rules and the camera. draw(g) advances
 * one frame (unless state.phase is 6) and draws it.
 */
public class Level {
	/** The camera: screen position + offset = map position. */
	public static int offsetX;
	public static int offsetY;
	/** Set by startAnger (the rage blow); the game screen applies its effect and clears it. */
	public static boolean angerStarted = false;
	/** Animation table by typeId: [0] = {cellW, cellH}, [a + 1] = the cells of action a. */
	static Hashtable animations = new Hashtable();
	/** Piece images by typeId, and the files they come from. */
	static Hashtable images = new Hashtable();
	static Hashtable imageFiles = new Hashtable();

	private static final int GRAVITY = 2;
	private static final int MAX_FALL = 12;
	private static final int JUMP = 16;

	public ScreenManager manager;
	public Piece hero;
	public Piece player;
	public int index; // 场景编号
	public PlayState state = new PlayState();
	public PlayState controller = new PlayState();
	public Vector pieces = new Vector();
	public RuleSet rules = null;
	public int mapWidth;
	public int mapHeight;
	private Vector layers = new Vector();
	private Interaction interaction;
	private MapRenderer renderer;
	private PieceMovers movers = new PieceMovers();
	private String tileFile;
	private String collisionFile;
	private byte[] collision;
	private int collisionCols;
	private String[] objects;
	private int heroIndex;
	private int speed = 10;
	private Image background;

	public Level(ScreenManager manager) {
		this.manager = manager;
	}

	/** The rage blow of key 0: raises angerStarted for the game screen. */
	public static void startAnger() {
		angerStarted = true;
	}

	/** The n-th (0-based) piece of the given type id on this level, or null. */
	public Piece find(int typeId, int n) {
		for (int i = 0; i < pieces.size(); i++) {
			Piece p = (Piece) pieces.elementAt(i);
			// n only counts down on pieces of the matching type: n = 1 returns the second match.
			if (p.typeId == typeId && n-- == 0) {
				return p;
			}
		}
		return null;
	}

	/** A piece landed: its jump states end and the air skills may be used again. */
	public void onLanded(Piece piece) {
		// Read before clearState, which removes the very states tested here.
		boolean jumping = piece.hasState(32) || piece.hasState(64) || piece.hasState(128);
		piece.clearState(32 | 64 | 128 | 4096 | 16384 | 131072);
		piece.grounded = true;
		piece.launched = 0;
		if (piece == player) {
			KeyHandler.fieldSkillUsed = false;
			KeyHandler.rowSkillUsed = false;
		}
		if (jumping) {
			piece.playActions(null, 0);
		}
	}

	public void preloadType(int typeId, boolean keep) {
		imageOf(typeId);
	}

	public void addPiece(Piece piece) {
		piece.level = this;
		pieces.addElement(piece);
	}

	public int getKeyState() {
		return GameScreen.keyState;
	}

	public void processKey(int key) {
		if (player != null) {
			KeyHandler.handleKey(player, key, 0);
		}
	}

	/** Advances one frame unless state.phase is 6, then draws the map and the pieces. */
	public void draw(Graphics g) {
		GameScreen3.activeStage = this;
		// Phase 6 freezes movement but still draws the frame.
		if (state.phase != 6) {
			update();
		}
		if (hero != null) {
			// Keeps the hero 120 px from the left and 200 px from the top, clamped to the map. For
			// example, map 480 wide with hero.x 400 gives min(280, 240) = 240. A map narrower than
			// 240 gives a negative bound, and max makes it 0.
			offsetX = Math.max(0, Math.min(hero.x - 120, mapWidth - 240));
			offsetY = Math.max(0, Math.min(hero.y - 200, mapHeight - 320));
		}
		if (renderer != null) {
			renderer.renderAt(offsetX, offsetY);
			renderer.paint(g, offsetX, offsetY);
		}
		g.setClip(0, 0, 240, 320);
		for (int i = 0; i < pieces.size(); i++) {
			((Piece) pieces.elementAt(i)).paint(g);
		}
		g.setClip(0, 0, 240, 320);
	}

	/** One frame of play. */
	void update() {
		movers.updateMovers();
		if (hero != null && state.phase == 0 && !hero.locked) {
			int keys = getKeyState();
			int dx = 0;
			// Left (4 or 256) wins when both left and right keys are held.
			if ((keys & (4 | 256)) != 0) {
				dx = -speed / 2;
			} else if ((keys & (8 | 1024)) != 0) {
				dx = speed / 2;
			}
			if (dx == 0 && hero.hasState(131072)) {
				dx = hero.isFlipped() ? -speed / 2 : speed / 2; // the side jumps of keys 1 and 3
			}
			if (dx != 0) {
				hero.setFlipped(dx < 0);
				walk(hero, dx);
			}
			hero.loop(dx != 0 ? 1 : 0);
		}
		for (int i = 0; i < pieces.size(); i++) {
			Piece p = (Piece) pieces.elementAt(i);
			if (p != hero && !p.hasFlag(1)) {
				think(p);
			}
			fall(p);
			p.tick();
		}
		if (interaction != null) {
			for (int i = 0; i < pieces.size(); i++) {
				Piece p = (Piece) pieces.elementAt(i);
				// inside starts at -1, so every piece reports once on its first frame, then only
				// on changes.
				int inside = p.isOutsideMap() ? 0 : 1;
				if (inside != p.inside) {
					p.inside = inside;
					interaction.onEnterMap(p);
				}
			}
			for (int i = 0; i < pieces.size(); i++) {
				Piece a = (Piece) pieces.elementAt(i);
				// j > i visits each pair once. When the hero is in a pair it is always passed
				// first.
				for (int j = i + 1; j < pieces.size(); j++) {
					Piece b = (Piece) pieces.elementAt(j);
					if (a.hasFlag(1) || b.hasFlag(1) || a.removed || b.removed
							|| !GameUtils.rectsOverlap(a.getCollisionRect(), b.getCollisionRect())) {
						continue;
					}
					if (b == hero) {
						interaction.onPieceCollide(b, a);
					} else {
						interaction.onPieceCollide(a, b);
					}
				}
			}
		}
		// Removal runs last and backwards: pieces removed this frame still take part in the frame,
		// and indexes stay valid while deleting.
		for (int i = pieces.size() - 1; i >= 0; i--) {
			if (((Piece) pieces.elementAt(i)).removed) {
				pieces.removeElementAt(i);
			}
		}
	}

	/** Moves a piece sideways unless a wall (a solid cell at its middle height) is in the way. */
	private void walk(Piece p, int dx) {
		short[] r = p.getRect();
		// Tests the leading edge after the move, at middle height; a blocked step leaves x
		// unchanged.
		int edge = dx < 0 ? r[0] + dx : r[2] + dx;
		if (!isSolid(edge, (r[1] + r[3]) / 2)) {
			p.x += dx;
		}
	}

	/** Non-hero pieces: enemies find a target; pieces with a target walk to it and attack it. */
	private void think(Piece p) {
		if (p.target != null && p.target.removed) {
			p.target = null;
		}
		if (p.target == null && p.kind != 1) {
			p.findTarget();
		}
		Piece t = p.target;
		if (t == null || !p.isReady()) {
			return;
		}
		int dx = t.x - p.x;
		// Beyond 240 px (one screen width) the piece idles; within 20 px it stops and attacks.
		if (Math.abs(dx) > 240) {
			p.loop(0);
		} else if (Math.abs(dx) > 20) {
			p.setFlipped(dx < 0);
			walk(p, dx < 0 ? -2 : 2);
			p.loop(1);
		} else {
			p.faceTo(t);
			p.loop(0);
			// wait counts frames in range, so an enemy attacks every 30 frames. It keeps its count
			// while out of range.
			if (p.kind != 1 && p.faction != t.faction && ++p.wait >= 30) {
				p.wait = 0;
				p.playActions(new int[] { 17, 18, 19 }, 0);
			}
		}
	}

	/** Verlet fall (velocity = y - lastY), landing on the ground cells and on platform pieces. */
	private void fall(Piece p) {
		int type = p.getType();
		// Platforms, floating pieces and these types get no gravity.
		if (p.hasFlag(1) || p.hasFlag(2) || type == 3 || type == 4 || type == 5 || type == 8 || type == 9) {
			return;
		}
		// State 128 means a second jump. Each jump start sets lastY 16 below y, so the next step
		// moves -16 + 2 = -14, then -12, and so on.
		int jumps = p.hasState(128) ? 2 : p.hasState(32) ? 1 : 0;
		if (p == hero && p.launched < jumps) {
			p.launched = jumps;
			p.lastY = p.y + JUMP;
		}
		// Only falling speed is capped: at most 12 + 2 = 14 px per frame downward.
		int velocity = Math.min(p.y - p.lastY, MAX_FALL);
		p.lastY = p.y;
		p.y += velocity + GRAVITY;
		p.grounded = false;
		// Rising (32) turns into falling (64) once y stops going up.
		if (p.hasState(32) && p.y >= p.lastY) {
			p.clearState(32);
			p.addState(64);
		}
		Piece on = null;
		if (p.y >= p.lastY) {
			// The top of the 16-px cell holding y: y 37 gives 32. The piece lands only when it
			// came from above that top or the cell above is open. Setting lastY = top zeroes the
			// speed.
			int top = p.y / 16 * 16;
			if (isSolid(p.x, p.y) && (p.lastY <= top || !isSolid(p.x, top - 1))) {
				p.y = top;
				p.lastY = top;
				p.grounded = true;
			}
			// Platforms catch a piece only while it is not moving up, so it can jump up through
			// them.
			for (int i = 0; i < pieces.size(); i++) {
				Piece b = (Piece) pieces.elementAt(i);
				if (b.hasFlag(1) && b != p) {
					b.collided = false;
					Collider.resolveCollision(p, b);
					if (b.collided) {
						on = b;
					}
				}
			}
		}
		if (p == hero) {
			for (int i = 0; i < pieces.size(); i++) {
				Piece b = (Piece) pieces.elementAt(i);
				// Exactly one piece, the one the hero stands on, gets carriesPlayer.
				b.carriesPlayer = b == on;
			}
		}
		// Leaving fires DONE for the old platform before ACTIVE for the new one, and only on a
		// change.
		if (on != p.standOn && interaction != null) {
			if (p.standOn != null) {
				interaction.onComponentCollide(p, p.standOn, Interaction.STATE_DONE);
			}
			if (on != null) {
				interaction.onComponentCollide(p, on, Interaction.STATE_ACTIVE);
			}
		}
		p.standOn = on;
		if (p.grounded && (p.hasState(32) || p.hasState(64) || p.hasState(128) || p.launched != 0)) {
			onLanded(p);
		}
	}

	/** Whether the collision cell at map point (x, y) is solid. */
	public boolean isSolid(int x, int y) {
		if (collision == null || x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
			return false;
		}
		// Row-major 16-px cells: x 40, y 70 gives collision[4 * collisionCols + 2]. Points off the
		// map are open.
		return collision[y / 16 * collisionCols + x / 16] != 0;
	}

	/** Draws the background into the map buffer; true, so MapRenderer draws no image of its own. */
	public boolean drawLayers(Graphics g) {
		if (background != null) {
			// Covers 256 x 336, 16 px more than the screen each way.
			for (int y = 0; y < 336; y += background.getHeight()) {
				for (int x = 0; x < 256; x += background.getWidth()) {
					g.drawImage(background, x, y, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		return true;
	}

	public Vector getLayers() {
		return layers;
	}

	public void setInteraction(Interaction interaction) {
		this.interaction = interaction;
	}

	/** Reads a text resource into its lines, without blank and '#' lines. */
	static String[] readLines(String file) {
		try {
			InputStream in = Level.class.getResourceAsStream(file);
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// A missing resource makes in null; the exception is caught and the result is no
			// lines.
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				all.write(buf, 0, n);
			}
			in.close();
			String[] lines = GameUtils.splitString(new String(all.toByteArray(), "UTF-8"), "\n");
			Vector kept = new Vector();
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].length() > 0 && !lines[i].startsWith("#")) {
					kept.addElement(lines[i]);
				}
			}
			String[] result = new String[kept.size()];
			kept.copyInto(result);
			return result;
		} catch (Exception e) {
			System.out.println("read " + file + ": " + e);
			return new String[0];
		}
	}

	/** Reads the animation table: lines "typeId;cellW;cellH;action=cell,cell;...". */
	public void loadAnimation(String file) {
		String[] lines = readLines(file);
		for (int i = 0; i < lines.length; i++) {
			String[] f = GameUtils.splitString(lines[i], ";");
			// 56 slots: [0] holds the size, so actions 0..54 fit. For example, "3=4,5,6" fills
			// anim[4] with {4, 5, 6}.
			int[][] anim = new int[56][];
			anim[0] = new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]) };
			for (int k = 3; k < f.length; k++) {
				String[] a = GameUtils.splitString(f[k], "=");
				String[] cells = GameUtils.splitString(a[1], ",");
				int[] c = new int[cells.length];
				for (int j = 0; j < c.length; j++) {
					c[j] = Integer.parseInt(cells[j]);
				}
				anim[Integer.parseInt(a[0]) + 1] = c;
			}
			animations.put(new Integer(Integer.parseInt(f[0])), anim);
		}
	}

	public void loadPieceImage(int typeId, String file) {
		Integer key = new Integer(typeId);
		// The cached image is dropped only when the file changes, so repeat calls don't reload it.
		if (!file.equals(imageFiles.get(key))) {
			imageFiles.put(key, file);
			images.remove(key);
		}
		imageOf(typeId);
	}

	/** The image of a type: from loadPieceImage's file or "/t<typeId>.img"; null if there is none. */
	static Image imageOf(int typeId) {
		Integer key = new Integer(typeId);
		Object image = images.get(key);
		if (image == null) {
			String file = (String) imageFiles.get(key);
			try {
				image = Image.createImage(file != null ? file : "/t" + typeId + ".img");
			} catch (Exception e) {
				// "" marks a failed load, since a Hashtable can't hold null. The file is not tried
				// again, and imageOf returns null for it.
				image = "";
			}
			images.put(key, image);
		}
		return image instanceof Image ? (Image) image : null;
	}

	/** One TileLayer per call; the five calls make the five layers MapRenderer draws. */
	public void loadTileImage(String file, int width, int height) {
		try {
			layers.addElement(new TileLayer(Image.createImage(file)));
		} catch (Exception e) {
			System.out.println("tile image " + file + ": " + e);
			// A failed image still adds a layer, so later layers keep their positions.
			layers.addElement(new TileLayer(null));
		}
	}

	public void loadMapData(String tiles, String collision, int index) {
		tileFile = tiles;
		collisionFile = collision;
		selectMap(index);
	}

	public void loadObjects(String file) {
		objects = readLines(file);
	}

	/** Reads map n (0-based) of the tile and collision files. */
	public void selectMap(int n) {
		String[] lines = readLines(tileFile);
		int at = 0;
		// Maps are read in file order and earlier ones are skipped. Each map is a "cols rows"
		// line, then five layers. A layer is a single "-" line (every cell 127) or rows lines of
		// two hex digits per cell.
		for (int m = 0; m <= n; m++) {
			String[] size = GameUtils.splitString(lines[at++], " ");
			int cols = Integer.parseInt(size[0]);
			int rows = Integer.parseInt(size[1]);
			byte[][] cells = new byte[5][cols * rows];
			for (int layer = 0; layer < 5; layer++) {
				if (lines[at].equals("-")) {
					at++;
					for (int k = 0; k < cells[layer].length; k++) {
						cells[layer][k] = 127;
					}
					continue;
				}
				for (int r = 0; r < rows; r++, at++) {
					for (int c = 0; c < cols; c++) {
						// The byte cast makes hex values 80..FF negative.
						cells[layer][r * cols + c] = (byte) Integer.parseInt(lines[at].substring(c * 2, c * 2 + 2), 16);
					}
				}
			}
			if (m == n) {
				renderer = new MapRenderer();
				renderer.setLevel(this);
				renderer.foregroundTiles = cells;
				renderer.columnCounts = new int[] { cols, cols, cols, cols, cols };
				renderer.rowCounts = new int[] { rows, rows, rows, rows, rows };
				mapWidth = cols * 16;
				mapHeight = rows * 16;
			}
		}
		lines = readLines(collisionFile);
		at = 0;
		for (int m = 0; m <= n; m++) {
			String[] size = GameUtils.splitString(lines[at++], " ");
			int cols = Integer.parseInt(size[0]);
			int rows = Integer.parseInt(size[1]);
			if (m == n) {
				collision = new byte[cols * rows];
				collisionCols = cols;
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < cols; c++) {
						// 'X' is solid; any other character is open. Each collision map has its
						// own size line.
						collision[r * cols + c] = (byte) (lines[at + r].charAt(c) == 'X' ? 1 : 0);
					}
				}
			}
			// Moves past every map's rows, including skipped maps.
			at += rows;
		}
	}

	public void selectHero(int n) {
		heroIndex = n;
		if (n < pieces.size()) {
			hero = player = (Piece) pieces.elementAt(n);
		}
	}

	/**
	 * Builds scene n from the object rows
	 * "scene,typeId,type,x,y,faction,kind,mode,flags,width,height,range,vertical[,a0..a13]".
	 */
	public void selectScene(int n) {
		index = n;
		pieces.removeAllElements();
		movers = new PieceMovers();
		for (int i = 0; objects != null && i < objects.length; i++) {
			String[] f = GameUtils.splitString(objects[i], ",");
			int[] v = new int[f.length];
			for (int k = 0; k < f.length; k++) {
				v[k] = Integer.parseInt(f[k]);
			}
			if (v[0] != n) {
				continue;
			}
			Piece p = new Piece(this, v[1], v[2], v[3], v[4], v[5]);
			p.kind = v[6];
			p.mode = v[7];
			p.flags = v[8];
			p.width = v[9];
			p.height = v[10];
			short[] r = p.getRect();
			// A range makes the piece move within bounds widened by range on both sides (vertical
			// 0 = horizontal). For example, x 100, width 32, range 50 gives left 34 and right 166.
			if (v[11] > 0) {
				if (v[12] == 0) {
					r[0] -= v[11];
					r[2] += v[11];
				} else {
					r[1] -= v[11];
					r[3] += v[11];
				}
				p.bounds = r;
				movers.addMover(p, p, v[11], v[12], p.x, p.y, -1, -1, 1, 0);
			}
			// Columns 13..26 fill attributes 0..13; more are ignored, and missing ones stay 0.
			for (int k = 13; k < v.length && k < 27; k++) {
				p.attributes[k - 13] = v[k];
			}
			addPiece(p);
		}
		// The stored hero index is reapplied to this scene's pieces, in file order.
		selectHero(heroIndex);
	}

	/** Hero walk speed: speed / 2 pixels per frame. */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void loadScript(String file) {
		rules = new RuleSet(manager);
		rules.loadRules(file);
	}

	public void loadBackground(String file) {
		try {
			background = Image.createImage(file);
		} catch (Exception e) {
			System.out.println("background " + file + ": " + e);
		}
	}
}
