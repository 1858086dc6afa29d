/*
 * Keeps up to 50 floating text labels in parallel arrays indexed by slot. add fills the first
 * inactive slot, and draw paints the active labels in slot order, each raised by its age, which
 * grows by 3 each time that slot is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FloatingTextPool {

	public final byte maxCount = 50;

	public final byte lifetime = 100;

	public final byte fadeStart = 20;

	public boolean[] active = new boolean[maxCount];

	public int[] colors = new int[maxCount];

	public short[] xs = new short[maxCount];

	public short[] ys = new short[maxCount];

	public short[] ages = new short[maxCount];

	public String[] texts = new String[maxCount];

	/**
	 * When all 50 slots are active, the text is dropped.
	 */
	public void add(String text, short x, short y, int color) {

		for (byte i = 0; i < maxCount; i++) {
			if (active[i]) {
				continue;
			} else {
				active[i] = true;
				texts[i] = text;
				xs[i] = x;
				ys[i] = y;
				colors[i] = color;
				break;
			}
		}

	}

	public void draw(Graphics g) {
		for (byte i = 0; i < maxCount; i++) {
			if (active[i]) {
				ImageUtil.drawOutlineText(texts[i], g, xs[i], ys[i] - ages[i],
						0, colors[i], 0);
				if (!updateAge(i)) {
					return;
				}
			}
		}
	}
	/**
	 * Returns false while the age is below fadeStart (20), and draw then stops at this slot. The
	 * age reaches lifetime 100 on the 34th step, since 33 × 3 is only 99. At that point the slot
	 * is freed and its age is reset to 0, which also returns false.
	 */
	private boolean updateAge(int i) {
		ages[i] += 3;

		if (ages[i] >= lifetime) {
			active[i] = false;
			ages[i] = 0;
		}
		if (ages[i] >= fadeStart) {
			return true;
		}
		return false;
	}
}
