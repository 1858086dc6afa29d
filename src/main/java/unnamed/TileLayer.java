package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile image cut into 16x16 tiles, numbered row by row.
 */
public class TileLayer {
	/**
	 * Cut into 16x16 tiles; a partial tile at the right or bottom edge never gets an id.
	 */
	public Image image;

	public TileLayer(Image image) {
		this.image = image;
	}

	/** Draws tile id at (x, y); transform is a Sprite transform (2 = mirrored). */
	public void drawTile(Graphics g, int id, int x, int y, int transform, int anchor) {
		if (image == null) {
			return;
		}
		int columns = image.getWidth() / 16;
		if (id >= columns * (image.getHeight() / 16)) {
			return;
		}
		// Example: id 5 in a 48-pixel-wide image (3 columns) is column 2, row 1, so the source is
		// (32, 16).
		g.drawRegion(image, id % columns * 16, id / columns * 16, 16, 16, transform, x, y, anchor);
	}
}
