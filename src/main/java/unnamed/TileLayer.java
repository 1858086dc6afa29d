package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One tile image cut into 16x16 tiles, numbered row by row.
 */
public class TileLayer {
	public Image image;

	public TileLayer(Image image) {
		this.image = image;
	}

	public void drawTile(Graphics g, int id, int x, int y, int transform, int anchor) {
	}
}
