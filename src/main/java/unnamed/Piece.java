package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One sprite on a level: hero, enemy, NPC, pet, bullet, item icon or world-map node. (x, y) is the
 * bottom centre of its rect, in map pixels.
 */
public class Piece {
	public Level level;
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
	public boolean removed;
	public Piece target;
	public byte[] slots;
	public int[] attributes = new int[14];
	/** Flag bits: 1 platform, 2 floating (no gravity), 64 and 128 as Collider reads them. */
	public int flags;
	public int width;
	public int height;
	/** Move bounds of a moving platform, or null for the map. */
	short[] bounds;
	/** standOn: the platform the piece stands on; launched: 1 or 2 once the hero's first or second jump has started; inside: 1 on the map, 0 off it, -1 not yet checked. */
	Piece standOn;
	int launched;
	int inside = -1;
	int wait;
	private int states;
	private boolean flipped;
	private Hashtable properties = new Hashtable();
	private int[] sequence;
	private int sequenceIndex;
	private int then;
	private int action;
	private int frame;

	public Piece(Level level, int typeId, int type, int x, int y) {
		this(level, typeId, type, x, y, 0);
	}

	public Piece(Level level, int typeId, int type, int x, int y, int faction) {
		this.level = level;
		this.typeId = typeId;
		this.type = type;
		this.x = x;
		this.y = y;
		this.lastY = y;
		this.faction = faction;
		int[][] anim = (int[][]) Level.animations.get(new Integer(typeId));
		if (anim != null) {
			width = anim[0][0];
			height = anim[0][1];
		} else {
			width = height = 16;
		}
	}

	/** A fresh rect {left, top, right, bottom}. */
	public short[] getRect() {
		// Example: x 100, y 200, width 32, height 48 gives {84, 152, 116, 200}. Values past the
		// short range wrap.
		return new short[] { (short) (x - width / 2), (short) (y - height), (short) (x + width / 2), (short) y };
	}

	public short[] getCollisionRect() {
		return getRect();
	}

	public short[] getMoveBounds() {
		if (bounds != null) {
			return new short[] { bounds[0], bounds[1], bounds[2], bounds[3] };
		}
		// Without bounds the whole map; without a level an empty rect.
		return new short[] { 0, 0, (short) (level == null ? 0 : level.mapWidth), (short) (level == null ? 0 : level.mapHeight) };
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

	/** Drops the target and stands still. */
	public void stopMoving() {
		target = null;
		loop(0);
	}

	/** NPCs (kind 1) target the hero; others the nearest piece of another side. */
	public void findTarget() {
		if (level == null) {
			return;
		}
		if (kind == 1) {
			target = level.hero;
			return;
		}
		target = null;
		for (int i = 0; i < level.pieces.size(); i++) {
			Piece p = (Piece) level.pieces.elementAt(i);
			// Nearest by horizontal distance only; on a tie the earlier piece in the list stays.
			if (isFoe(p) && (target == null || Math.abs(p.x - x) < Math.abs(target.x - x))) {
				target = p;
			}
		}
	}

	/** Whether other can be hit by this piece: another side, not an NPC, a platform or an effect. */
	public boolean isFoe(Piece other) {
		return other != this && !other.removed && other.faction != faction && other.kind != 1 && !other.hasFlag(1)
				&& other.type != 3;
	}

	/**
	 * Plays each action once, then loops then; then == -1 removes the piece at the end. No actions
	 * drops the played sequence, which ends its states as its last frame would (see tick).
	 */
	public void playActions(int[] actions, int then) {
		this.then = then;
		frame = 0;
		if (actions == null || actions.length == 0) {
			sequence = null;
			clearState(8192 | 32768 | 65536);
			action = then;
		} else {
			sequence = actions;
			sequenceIndex = 0;
			action = actions[0];
		}
	}

	/** Loops action a (0 idle, 1 walk) when nothing else plays. */
	void loop(int a) {
		// Changes only between idle and walk with no sequence playing, and only on a change, so
		// calling every frame doesn't restart the animation.
		if (sequence == null && (action == 0 || action == 1) && action != a) {
			action = a;
			frame = 0;
		}
	}

	/** The cells of an action of this type: a missing one shows cell 0 once. */
	private int[] cells(int a) {
		int[][] anim = (int[][]) Level.animations.get(new Integer(typeId));
		if (anim == null || a < 0 || a + 1 >= anim.length || anim[a + 1] == null) {
			return new int[] { 0 };
		}
		return anim[a + 1];
	}

	/** One animation frame: steps the played sequence; its end clears 8192, 32768 and 65536. */
	void tick() {
		// With 3 cells, two ticks stay on the action and the third wraps frame to 0 and steps the
		// sequence.
		if (++frame < cells(action).length) {
			return;
		}
		frame = 0;
		if (sequence == null) {
			return;
		}
		if (++sequenceIndex < sequence.length) {
			action = sequence[sequenceIndex];
			return;
		}
		sequence = null;
		clearState(8192 | 32768 | 65536);
		// then -1 removes the piece; the next update drops it from the list.
		if (then == -1) {
			removed = true;
		} else {
			action = then;
		}
	}

	public int getCurrentAction() {
		return action;
	}

	/** Whether an attack action plays (17..36, 49, 54). */
	public boolean isAttacking() {
		return action >= 17 && action <= 36 || action == 49 || action == 54;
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

	/** Draws the current cell at the screen position (map position - camera). */
	public void paint(Graphics g) {
		if (removed) {
			return;
		}
		int sx = x - Level.offsetX;
		int sy = y - Level.offsetY;
		Image image = Level.imageOf(typeId);
		if (image == null) {
			g.setColor(0x808080);
			g.fillRect(sx - width / 2, sy - height, width, height);
			return;
		}
		int[][] anim = (int[][]) Level.animations.get(new Integer(typeId));
		// Without an animation entry, cells are squares as tall as the image.
		int w = anim != null ? anim[0][0] : image.getHeight();
		int h = anim != null ? anim[0][1] : image.getHeight();
		int cell = anim != null ? cells(action)[frame % cells(action).length] : typeId >= 105 && typeId <= 109 ? type : 0;
		int columns = Math.max(1, image.getWidth() / w);
		// A cell past the image's grid shows cell 0. For example, cell 5 in a 4-column image is
		// column 1, row 1.
		if (cell >= columns * Math.max(1, image.getHeight() / h)) {
			cell = 0;
		}
		g.drawRegion(image, cell % columns * w, cell / columns * h, Math.min(w, image.getWidth()), Math.min(h, image.getHeight()),
				flipped ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, sx, sy, Graphics.BOTTOM | Graphics.HCENTER);
	}

	/** "AngerCount" is attributes[6]; other names live in a table. */
	public String getProperty(String name) {
		if (name.equals("AngerCount")) {
			// AngerCount shares attributes[6]; names never set read as "0".
			return "" + attributes[6];
		}
		String value = (String) properties.get(name);
		return value == null ? "0" : value;
	}

	public void setProperty(String name, String value) {
		if (name.equals("AngerCount")) {
			attributes[6] = Integer.parseInt(value);
		} else {
			properties.put(name, value);
		}
	}

	/** 0 faces right, 1 faces left. */
	public void setDirection(int direction) {
		flipped = direction == 1;
	}

	/** No states, idle, at rest (grounded again once it lands). */
	public void initState() {
		states = 0;
		grounded = false;
		sequence = null;
		action = 0;
		frame = 0;
		// lastY = y zeroes the speed, so the piece starts falling from rest.
		lastY = y;
	}

	public boolean isOutsideMap() {
		// Only going more than 32 px below the map counts as outside; above the top does not.
		return level != null && (x < 0 || x >= level.mapWidth || y > level.mapHeight + 32);
	}

	/** No played sequence runs and the piece is still on its level. */
	public boolean isReady() {
		return sequence == null && !removed;
	}
}
