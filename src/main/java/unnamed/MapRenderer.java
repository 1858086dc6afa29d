/*
 * Renders a tile map through a static 256×336 off-screen buffer that wraps around like a ring.
 * renderAt picks the tile range around the scroll position, and renderRange clears the buffer,
 * lays the background from the level or a single tile image, and draws each cell's layers at
 * wrapped buffer positions. paint then copies the 240×320 view out of the buffer in up to four
 * pieces. setLevel, the map size arrays and foregroundTiles must all be set before renderAt runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer {
	/**
	 * renderRange skips this layer in the buffer, whatever its cells hold.
	 */
	private static final int BACK_LAYER = 4;
    public int[] tileIndexes;
    /**
     * Map size in tiles per layer. renderRange clamps the range with layer 0's counts but indexes
     * each layer with its own column count.
     */
    public int[] columnCounts;
    public int[] rowCounts;

    private static boolean visible = true;
    /**
     * Row-major cell bytes for each layer, read by renderRange, with each layer's columnCounts
     * entry as its row stride.
     */
    public byte[][] foregroundTiles;
    public byte[][]backgroundTiles;
    public int[] tileOffsets;
    public int[] lightLevels;
    public int[] attributes;
    /**
     * These are static, so every MapRenderer shares one buffer. 256×336 is the 240×320 view plus
     * one 16-pixel tile on each axis, and both sizes are multiples of 16, so tiles never straddle
     * the wrap edge.
     */
    private static int bufferWidth;
    private static int bufferHeight;
    private static Image buffer;
    private static Graphics bufferGraphics;
    private Level level = null;
    private Vector layers = null;
    private Image tileImage = null;
    private int tileImageWidth;
    private int tileImageHeight;
    
	public MapRenderer() {
		initBuffer();
	}
	public void setLevel(Level level) {
		this.level = level;
		initLayers();
	}
	private void initLayers() {
		layers = level.getLayers();
	}
	/**
	 * If loading fails, the trace is printed and the previous image (null at first) stays in
	 * place; drawTileBuffer skips a null image.
	 */
	public void loadTileImage(String filename) {
		try {
			tileImage = Image.createImage(filename);
			tileImageWidth = tileImage.getWidth();
			tileImageHeight = tileImage.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The buffer is created only if none exists, but fresh Graphics are always taken from it.
	 */
	private void initBuffer() {
        bufferWidth = 256;
        bufferHeight = 336;
        if (buffer == null) {
            buffer = Image.createImage(bufferWidth, bufferHeight);
        }
        bufferGraphics = buffer.getGraphics();
    }
	
	public void release() {
		foregroundTiles = null;
		backgroundTiles = null;
		tileOffsets = null;
		tileIndexes = null;
		buffer = null;
	}
    /**
     * Clips to the destination rect and draws the whole buffer offset by dst minus src, so buffer
     * point (x_src, y_src) lands on (x_dst, y_dst).
     */
    private static void drawRegion(Graphics g, int x_src, int y_src, int width, int height, int x_dst, int y_dst) {
        g.setClip(x_dst, y_dst, width, height);
        g.drawImage(buffer, x_dst - x_src, y_dst - y_src, Graphics.LEFT | Graphics.TOP);
    }

    public void drawTileBuffer(int scrollX, int scrollY) {
        int leftX = scrollX % bufferWidth;
        int upY = scrollY % bufferHeight;
        int rightX = (scrollX + 240) % bufferWidth;
        int downY = (scrollY + 320) % bufferHeight;
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
        // The single tile image, when it loaded, is drawn only when the level draws no layers
        // itself, at the same wrapped positions as the view.
        if (!level.drawLayers(bufferGraphics) && tileImage != null) {
            // When rightX is greater than leftX the view does not cross the buffer's right edge.
            // Otherwise rightX - 240 equals leftX - bufferWidth, so the second copy is the first
            // moved one buffer width left; for example, scrollX 300 gives leftX 44, rightX 28 and
            // a copy at -212. downY - 320 works the same way vertically.
            if (rightX > leftX) {
                if (downY > upY) {
                    bufferGraphics.drawImage(tileImage, leftX, upY, Graphics.LEFT | Graphics.TOP);
                } else {
                    bufferGraphics.drawImage(tileImage, leftX, upY, Graphics.LEFT | Graphics.TOP);
                    bufferGraphics.drawImage(tileImage, leftX, downY - 320, Graphics.LEFT | Graphics.TOP);
                }
            } else if (downY > upY) {
              bufferGraphics.drawImage(tileImage, leftX, upY, Graphics.LEFT | Graphics.TOP);
              bufferGraphics.drawImage(tileImage, rightX - 240, upY, Graphics.LEFT | Graphics.TOP);
            } else {
            	bufferGraphics.drawImage(tileImage, leftX, upY, Graphics.LEFT | Graphics.TOP);
                bufferGraphics.drawImage(tileImage, leftX, downY - 320, Graphics.LEFT | Graphics.TOP);
                bufferGraphics.drawImage(tileImage, rightX - 240, upY, Graphics.LEFT | Graphics.TOP);
                bufferGraphics.drawImage(tileImage, rightX - 240, downY - 320, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
    
	/**
	 * With scrollX 300 and scrollY 0, leftX is 44 and rightX is 28, so buffer columns 44 to 255 go
	 * to screen x 0 with width 212, and columns 0 to 27 go to screen x 212.
	 */
	public void paint(Graphics g, int scrollX, int scrollY) {
        // The static visible flag starts true and no code in this class clears it; when it is
        // false, the view is filled black instead.
        if (!visible) {
            g.setColor(0x000000);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);
            return;
        }
        int leftX = scrollX % bufferWidth;
        int upY = scrollY % bufferHeight;
        int rightX = (scrollX + 240) % bufferWidth;
        int downY = (scrollY + 320) % bufferHeight;
        if (rightX > leftX) {
            if (downY > upY) {
                drawRegion(g, leftX, upY, 240, 320, 0, 0);
            } else {
                drawRegion(g, leftX, upY, 240, 320 - downY, 0, 0);
                drawRegion(g, leftX, 0, 240, downY, 0, 320 - downY);
            }
        } else if (downY > upY) {
            drawRegion(g, leftX, upY, 240 - rightX, 320, 0, 0);
            drawRegion(g, 0, upY, rightX, 320, 240 - rightX, 0);
        } else {
            drawRegion(g, leftX, upY, 240 - rightX, 320 - downY, 0, 0);
            drawRegion(g, leftX, 0, 240 - rightX, downY, 0, 320 - downY);
            drawRegion(g, 0, upY, rightX, 320 - downY, 240 - rightX, 0);
            drawRegion(g, 0, 0, rightX, downY, 240 - rightX, 320 - downY);
        }
    }
    private static int layerCount = 5;
    /**
     * Performs a full redraw. The range is clamped to the map, the whole buffer is cleared white
     * and drawTileBuffer lays the background. Each cell then gets a 16×16 clip at its wrapped
     * position, and layers 0 to 3 are drawn there in order.
     */
    private void renderRange(int minCol, int minRow, int maxCol, int maxRow, int scrollX, int scrollY) {
        int row;
        int transform = 0;
        if (minCol < 0) {
            minCol = 0;
        }
        if (minRow < 0) {
            minRow = 0;
        }
        if (maxCol >= columnCounts[0]) {
            maxCol = columnCounts[0] - 1;
        }
        if (maxRow >= rowCounts[0]) {
            maxRow = rowCounts[0] - 1;
        }
        // These give the wrapped buffer position of the first tile; for example, minRow 25 gives
        // 400 % 336 = 64.
        int bufferX = minCol * 16 % bufferWidth;
        int bufferY = minRow * 16 % bufferHeight;
              bufferGraphics.setColor(0xFFFFFF);
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
        bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);
        drawTileBuffer(scrollX, scrollY);
       
        for (row = minRow; row <= maxRow; ++row) {
            int col;
            bufferX = minCol * 16 % bufferWidth;
            for (col = minCol; col <= maxCol; ++col) {
                bufferGraphics.setClip(bufferX, bufferY, 16, 16);
                for (int layer = 0; layer < layerCount; ++layer) {
                    int id;
                    int tileX = col;
                    int tileY = row;
                    int tileIndex = columnCounts[layer] * tileY + tileX;
                    TileLayer tl = (TileLayer)layers.elementAt(layer);
                    // high bit marks a flipped tile, 127 marks an empty cell
                    int cell = foregroundTiles[layer][tileIndex] & 0xFF;

                    transform = 0;
                    if ( (cell & 0x80) != 0) transform |= 2; // flipped tile

                    id = (cell &= 0x7F);
                    if (cell == 127 || layer == BACK_LAYER) continue;
                    tl.drawTile(bufferGraphics, id, bufferX, bufferY, transform, Graphics.TOP | Graphics.LEFT);
                }
       
                // bufferX advances one tile per column and wraps at the buffer width: a tile at
                // 240 is followed by 256, which becomes 0.
                if ((bufferX += 16) < bufferWidth) continue;
                bufferX -= bufferWidth;
            }
            if ((bufferY += 16) < bufferHeight) continue;
            bufferY -= bufferHeight;
        }
    }

    /**
     * 16 columns and 21 rows span exactly 256×336, the buffer size. For example, scrollX 40 gives
     * columns 2 to 17, which is pixels 32 to 287 and covers the view's 40 to 279.
     */
    public void renderAt(int scrollX, int scrollY) {
        int minCol = scrollX / 16;
        int maxCol = minCol + 15;
        int minRow = scrollY / 16;
        int maxRow = minRow + 20;
        this.renderRange(minCol, minRow, maxCol, maxRow, scrollX, scrollY);
    }
}
