package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing helpers shared by the title, loading and in-game screens.
 */
public class ImageUtil {
	/** x just past the last cell drawn by drawDigits. */
	public static int digitEndX;

	/** Loads an image from the jar; a missing one gives null and a printed error. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("loadImage " + path + ": " + e);
			return null;
		}
	}

	/**
	 * Soft-key captions: the image holds rows of height rowHeight; row left is drawn at the
	 * bottom-left corner, row right at the bottom-right. A row index past rows draws nothing.
	 */
	public static void drawSoftKeys(Graphics g, Image captions, int rows, int rowHeight, int left, int right,
			int width, int height) {
		if (left < rows) {
			// A row past rows is skipped so drawRegion never reads outside the image.
			g.drawRegion(captions, 0, left * rowHeight, captions.getWidth(), rowHeight, 0, 0, height,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		if (right < rows) {
			g.drawRegion(captions, 0, right * rowHeight, captions.getWidth(), rowHeight, 0, width, height,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/** Text in colour fill with a one-pixel outline in colour outline. */
	public static void drawOutlineText(String text, Graphics g, int x, int y, int anchor, int outline, int fill) {
		g.setColor(outline);
		// The four offset passes come before the fill so the fill colour lies on top of the
		// outline.
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(fill);
		g.drawString(text, x, y, anchor);
	}

	/** Translucent fill of colour argb (alpha in the top byte), drawn as an image row by row. */
	public static void fillAlpha(Graphics g, int x, int y, int w, int h, int argb) {
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		// One 1-pixel-high image drawn h times needs a buffer of w ints instead of w * h.
		Image line = Image.createRGBImage(row, w, 1, true);
		for (int j = 0; j < h; j++) {
			g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** A copy of image with every pixel's alpha scaled by alpha/255. */
	public static Image withAlpha(Image image, int alpha) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] argb = new int[w * h];
		image.getRGB(argb, 0, w, 0, 0, w, h);
		for (int i = 0; i < argb.length; i++) {
			// The unsigned shift keeps the top byte from sign-extending, and the division
			// truncates. For example, pixel alpha 200 with alpha 128 gives 200 * 128 / 255 = 100;
			// alpha 255 leaves every pixel as it was.
			int a = (argb[i] >>> 24) * alpha / 255;
			argb[i] = (a << 24) | (argb[i] & 0xFFFFFF);
		}
		return Image.createRGBImage(argb, w, h, true);
	}

	/**
	 * A frame of size w x h: the image's four corner quarters at the corners, its edge middles
	 * stretched along the sides by repetition.
	 */
	public static void drawBorder(Graphics g, Image image, int x, int y, int w, int h) {
		// Corners are capped at half the box, so the two corners never overlap. For example, a
		// 32-wide image in a 20-wide box gives cw 10.
		int cw = Math.min(image.getWidth() / 2, w / 2);
		int ch = Math.min(image.getHeight() / 2, h / 2);
		int iw = image.getWidth();
		int ih = image.getHeight();
		for (int i = cw; i < w - cw; i += cw) {
			// The last piece is cut to len so the edge ends where the right or bottom corner
			// starts. The source starts at cw / 2, inside the image's middle (iw 32, cw 16:
			// columns 8..23).
			int len = Math.min(cw, w - cw - i);
			g.drawRegion(image, cw / 2, 0, len, ch, 0, x + i, y, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(image, cw / 2, ih - ch, len, ch, 0, x + i, y + h - ch, Graphics.TOP | Graphics.LEFT);
		}
		for (int j = ch; j < h - ch; j += ch) {
			int len = Math.min(ch, h - ch - j);
			g.drawRegion(image, 0, ch / 2, cw, len, 0, x, y + j, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(image, iw - cw, ch / 2, cw, len, 0, x + w - cw, y + j, Graphics.TOP | Graphics.LEFT);
		}
		// Corners are drawn after the edges so they cover any edge piece that reaches them.
		g.drawRegion(image, 0, 0, cw, ch, 0, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(image, iw - cw, 0, cw, ch, 0, x + w - cw, y, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(image, 0, ih - ch, cw, ch, 0, x, y + h - ch, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(image, iw - cw, ih - ch, cw, ch, 0, x + w - cw, y + h - ch, Graphics.TOP | Graphics.LEFT);
	}

	/** A box of size w x h filled by tiling the image, clipped to the box. */
	public static void drawTiled(Graphics g, Image image, int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
		for (int j = 0; j < h; j += image.getHeight()) {
			for (int i = 0; i < w; i += image.getWidth()) {
				g.drawImage(image, x + i, y + j, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Resets the clip to the full 240 x 320 screen, not to the clip in force before the call.
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * Draws value with digit d taken from cell d of the strip. align 0 puts the first digit at x,
	 * 1 ends the number at x, 2 centres it on x. digitEndX is left at the end x.
	 */
	public static void drawDigits(Image strip, long value, int x, int y, int cellWidth, int gap, int align,
			int width, int height, Graphics g) {
		// The sign is dropped: -42 draws as 42.
		String digits = String.valueOf(Math.abs(value));
		// Example: 3 digits, cellWidth 8, gap 2 give 3 * 10 - 2 = 28. With x 100, align 1 starts
		// at 72 and align 2 at 86.
		int total = digits.length() * (cellWidth + gap) - gap;
		int left = align == 1 ? x - total : align == 2 ? x - total / 2 : x;
		for (int i = 0; i < digits.length(); i++) {
			int cell = digits.charAt(i) - '0';
			g.drawRegion(strip, cell * cellWidth, 0, cellWidth, strip.getHeight(), 0, left + i * (cellWidth + gap), y,
					Graphics.TOP | Graphics.LEFT);
		}
		digitEndX = left + total;
		// Sets the clip to width x height after drawing, whatever it was before.
		g.setClip(0, 0, width, height);
	}
}
