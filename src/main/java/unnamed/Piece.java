package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * One sprite on a level: hero, enemy, NPC, pet, bullet, item icon or world-map node.
 */
public class Piece {
	public Level level;
	public Level team;
	public int typeId;
	public int type;
	public int faction;
	public int kind;
	public int mode;
	public int x;
	public int y;
	public int lastY;
	public boolean grounded;
	public boolean collided;
	public boolean locked;
	public boolean carriesPlayer;
	public Piece target;
	public byte[] slots;
	public int[] attributes = new int[14];
	private int states;
	private int flags;
	private boolean flipped;
	private Hashtable properties = new Hashtable();

	public Piece(Level level, int typeId, int type, int x, int y) {
		this(level, typeId, type, x, y, 0);
	}

	public Piece(Level level, int typeId, int type, int x, int y, int faction) {
		this.level = level;
		this.team = level;
		this.typeId = typeId;
		this.type = type;
		this.x = x;
		this.y = y;
		this.lastY = y;
		this.faction = faction;
	}

	public short[] getRect() {
		return new short[] { (short) (x - 8), (short) (y - 16), (short) (x + 8), (short) y };
	}

	public short[] getCollisionRect() {
		return getRect();
	}

	public short[] getMoveBounds() {
		return getRect();
	}

	public int getType() {
		return type;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getId() {
		return typeId;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public boolean hasState(int state) {
		return (states & state) != 0;
	}

	public void addState(int state) {
		states |= state;
	}

	public void clearState(int state) {
		states &= ~state;
	}

	public void setState(int state) {
		states = state;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void faceTo(Piece other) {
		setFlipped(other.x < x);
	}

	public void stopMoving() {
	}

	public void findTarget() {
	}

	public void playActions(int[] actions, int then) {
	}

	public int getCurrentAction() {
		return 0;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void paint(Graphics g) {
	}

	public String getProperty(String name) {
		String value = (String) properties.get(name);
		return value == null ? "0" : value;
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public void setDirection(int direction) {
	}

	public void initState() {
	}

	public boolean isOutsideMap() {
		return false;
	}

	public boolean isReady() {
		return true;
	}
}
