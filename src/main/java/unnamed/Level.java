package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map of one stage: tile layers, collision data, pieces, rules and the camera.
 */
public class Level {
	/** The camera: screen position + offset = map position. */
	public static int offsetX;
	public static int offsetY;

	public ScreenManager manager;
	public Piece hero;
	public Piece player;
	public int index; // 场景编号
	public PlayState state = new PlayState();
	public PlayState controller = new PlayState();
	private Vector layers = new Vector();
	private Interaction interaction;

	public Level(ScreenManager manager) {
		this.manager = manager;
	}

	/** The rage blow of key 0. */
	public static void startAnger() {
	}

	/** The n-th piece of the given type id on this level, or null. */
	public Piece find(int typeId, int n) {
		return null;
	}

	public void onLanded(Piece piece) {
	}

	public void preloadType(int typeId, boolean keep) {
	}

	public void addPiece(Piece piece) {
	}

	public int getKeyState() {
		return GameScreen.keyState;
	}

	public void processKey(int key) {
	}

	public void draw(Graphics g) {
	}

	public boolean drawLayers(Graphics g) {
		return false;
	}

	public Vector getLayers() {
		return layers;
	}

	public void setInteraction(Interaction interaction) {
		this.interaction = interaction;
	}

	public void loadAnimation(String file) {
	}

	public void loadPieceImage(int typeId, String file) {
	}

	public void loadTileImage(String file, int width, int height) {
	}

	public void loadMapData(String tiles, String collision, int index) {
	}

	public void loadObjects(String file) {
	}

	public void selectMap(int index) {
	}

	public void selectHero(int index) {
	}

	public void selectScene(int index) {
	}

	public void setSpeed(int speed) {
	}

	public void loadScript(String file) {
	}

	public void loadBackground(String file) {
	}
}
