/*
 * Shows a loading screen that also drives the loading itself. Each paint draws a framed
 * background, a random tip and a progress bar set at the current frame count, and then update
 * hands the parent screen one load step for that frame before the count advances. The constructor
 * resets the static counter, stops the music, picks a tip and loads the images, and at frame 100
 * update releases those images. loadingTips must be filled before construction, and setParent must
 * be called before the first paint.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LoadingScreen extends Widget implements InputListener {

	private Image	antImage;

	private int		frameIndex;

	private Image[]	rimImages;

	private Image	digitsImage;

	private Image	stripImage;

	private Image	adornImage;

	private Image	progressImage;

	private TextPager loadingText;

	/**
	 * A static paint counter shared by every instance and reset by the constructor; it serves both
	 * as the bar's progress percent and as the step passed to the parent's loader.
	 */
	public static int		frame = 0;

	public static Font		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Random	random = new Random();

	public static SoundPlayer soundPlayer = new SoundPlayer();

	/**
	 * initText picks one entry at random; an empty array makes randomInt take a modulus of zero,
	 * which throws ArithmeticException.
	 */
	public static String[] loadingTips;

	public LoadingScreen(String title, ScreenManager manager) {
		super(title, manager);
		frame = 0;
		initText();
		SoundPlayer.stopMusic();
	}

	private void initText() {
		int tipIndex = randomInt(0,loadingTips.length-1);
		loadingText = new TextPager(loadingTips[tipIndex],200,   200, 5, font);
		
		loadImages();
	}

	/**
	 * Each line is drawn twice, black one pixel down and right and then white on top, to give a
	 * drop shadow; successive lines step down by the font height plus gap.
	 */
	private void drawLines(Graphics g, int x, int y, String[] lines, int gap, int anchor) {
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				g.setColor(0);
				g.drawString(lines[i], x + 1, (y + 1) + (i) * (font.getHeight() + gap), anchor);
				g.setColor(0xFFFFFF);
				g.drawString(lines[i], x, y + i * (font.getHeight() + gap), anchor);
			}

		}
	}

	/**
	 * Only the images that are still null get loaded, so a repeat call reuses what is already
	 * held; the method returns true only when all six references are set.
	 */
	private boolean loadImages() {
		if (antImage == null)
			antImage = ImageUtil.loadImage("/GameUI/loadingANT.png");
		if (rimImages == null) {
			rimImages = new Image[3];
			for (int i = 0; i < rimImages.length; i++)
				rimImages[i] = ImageUtil.loadImage("/GameUI/rim_1_" + i + ".png");
		}
		if (digitsImage == null)
			digitsImage = ImageUtil.loadImage("/GameUI/G_I_4.png");

		if (stripImage == null)
			stripImage = ImageUtil.loadImage("/GameUI/loadingStr.png");

		if (adornImage == null)
			adornImage = ImageUtil.loadImage("/GameUI/loadingAdorn.png");

		if (progressImage == null)
			progressImage = ImageUtil.loadImage("/GameUI/loadingPro.png");
		
		return antImage != null && rimImages != null && digitsImage != null && stripImage != null && adornImage != null
				&& progressImage != null;
	}

	/**
	 * update calls this once frame reaches 100; it drops every image reference, including each rim
	 * slot.
	 */
	public void releaseImages() {
		if (antImage != null)
			antImage = null;
		if (rimImages != null) {
			for (int i = 0; i < rimImages.length; i++)
				rimImages[i] = null;
			rimImages = null;
		}
		if (digitsImage != null)
			digitsImage = null;
		if (stripImage != null)
			stripImage = null;
		if (adornImage != null)
			adornImage = null;
		if (progressImage != null)
			progressImage = null;
	}

	/**
	 * The bar's width is 240 minus both margins and both ornament widths. With x 20 and a 10-pixel
	 * ornament it is 180, and progress 50 clips the fill image to 90 pixels.
	 */
	private void drawProgressBar(Graphics g, int x, int y, int progress) {

		g.setColor(0x0E4194);
		g.fillRect(x + 15, y + 1, 240 - x * 2 - adornImage.getWidth() * 2, 9);
		g.setColor(0x0886CF);
		
		g.drawLine(x + 14, y+ 1, 240 - x - adornImage.getWidth(), y + 1);
		g.drawLine(x + 14, y+ 10, 240 - x - adornImage.getWidth(), y + 10);
		
		g.setColor(0xfffc);
		g.drawLine(x + 14, y+ 3, 240 - x - adornImage.getWidth(), y + 3);
		g.drawLine(x + 14, y+ 8, 240 - x - adornImage.getWidth(), y + 8);
		
	
		int width = 240 - x * 2 - adornImage.getWidth() * 2;
		g.setClip(x + 15, y + 3 + 1, width * progress / 100, 4);
		
		g.drawImage(progressImage, x + 14, y + 4, Graphics.TOP | Graphics.LEFT);
	
		g.setClip(0, 0, 240, 320);
		g.drawImage(adornImage, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawRegion(adornImage, 0, 0, adornImage.getWidth(), adornImage.getHeight(), Sprite.TRANS_MIRROR,
				240 - x, y, Graphics.TOP | Graphics.RIGHT);

		// The ant sheet holds 7 equal frames side by side. The frame at frameIndex is drawn with
		// its bottom on the bar's top edge, at the leading end of the fill, and frameIndex then
		// cycles 0 to 6 over successive paints.
		g.drawRegion(antImage, frameIndex * (antImage.getWidth() / 7), 0, antImage.getWidth() / 7, antImage
				.getHeight(), 0, x + width * progress / 100, y, Graphics.BOTTOM | Graphics.LEFT);

		frameIndex = ++frameIndex >= 7 ? 0 : frameIndex;

		ImageUtil.drawDigits(digitsImage, frame, 120, 320 - digitsImage.getHeight() * 2, 18, 0, 2, 240,
				320, g);

		// Cell 10 of the 11 equal cells in the digits strip is drawn at x 160, on the same
		// baseline as the frame number.
		g.drawRegion(digitsImage, 10 * (digitsImage.getWidth() / 11), 0, digitsImage.getWidth() / 11, digitsImage.getHeight(),
				Sprite.TRANS_NONE, 160, 320 - digitsImage.getHeight() * 2, Graphics.TOP | Graphics.HCENTER);

	}

	/**
	 * Tiles edge piece 0 along the top, along the bottom rotated 180°, and down the left and right
	 * sides rotated 270° and 90°. The side tiles step by the width because rotation swaps width
	 * and height. Integer division leaves any remainder of 240 or 320 uncovered. Pieces 1 and 2 go
	 * top-left and top-right, and rotated 180° they land bottom-right and bottom-left.
	 */
	private void drawBackground(Graphics g) {
		for (int i = 0; i < 240 / rimImages[0].getWidth(); i++) {
			g.drawImage(rimImages[0], 0 + i * rimImages[0].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(rimImages[0], 0, 0, rimImages[0].getWidth(), rimImages[0].getHeight(), Sprite.TRANS_ROT180,
					0 + i * rimImages[0].getWidth(), 320 - rimImages[0].getHeight(), Graphics.TOP
							| Graphics.LEFT);
		}
		for (int i = 0; i < 320 / rimImages[0].getWidth(); i++) {
			g.drawRegion(rimImages[0], 0, 0, rimImages[0].getWidth(), rimImages[0].getHeight(), Sprite.TRANS_ROT270, 0,
					0 + i * rimImages[0].getWidth(), Graphics.TOP | Graphics.LEFT);
			g.drawRegion(rimImages[0], 0, 0, rimImages[0].getWidth(), rimImages[0].getHeight(), Sprite.TRANS_ROT90,
					240 - rimImages[0].getHeight(), 0 + i * rimImages[0].getWidth(), Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(rimImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(rimImages[2], 240 - rimImages[2].getWidth(), 0, Graphics.TOP | Graphics.LEFT);

		g.drawRegion(rimImages[1], 0, 0, rimImages[1].getWidth(), rimImages[1].getHeight(), Sprite.TRANS_ROT180,
				240 - rimImages[1].getWidth(), 320 - rimImages[1].getHeight(), Graphics.TOP
						| Graphics.LEFT);
		g.drawRegion(rimImages[2], 0, 0, rimImages[2].getWidth(), rimImages[2].getHeight(), Sprite.TRANS_ROT180, 0,
				320 - rimImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The range is inclusive at both ends: randomInt(0, 4) takes |n| % 5 and gives 0 to 4.
	 */
	public static int randomInt(int min, int max) {
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}
    /**
     * Selects what update loads each frame; if setParent is never called, no loading step runs.
     */
    public Widget parent;
    public void setParent(Widget widget) {
        this.parent = widget;
    }
	public void paint(Graphics g) {
		g.setColor(0x53CDE4);
		g.fillRect(0, 0, 240, 320);
		drawBackground(g);
		
		g.drawImage(stripImage, 120, 30, Graphics.TOP | Graphics.HCENTER);
		drawLines(g, 120, 65, loadingText.getPage(1), 0, Graphics.TOP | Graphics.HCENTER);
		 
		
		drawProgressBar(g, 20, 260, frame);
		
		// update runs before the increment, so the loader gets the same frame value the bar has
		// just shown.
		update();

		frame++;
	}
	
	public void onKey(int key, boolean held) {
		super.onKey(key, held);
	}
	
	/**
	 * Keeps GameScreen.skipResume set while loading and passes one step per frame to the parent:
	 * GameScreen2 loads state images, and GameScreen3 runs the script of the current stage. At
	 * frame 100 the flag is cleared and the images are released.
	 */
	public void update() {
		GameScreen.skipResume = true;
        
		if(parent instanceof GameScreen2){
			GameScreen2 gameScreen2 =(GameScreen2) parent;
			gameScreen2.loadStateImages(frame);
		}else if(parent instanceof GameScreen3){
			GameScreen3 gameScreen3 =(GameScreen3) parent;
			gameScreen3.runStageScript(GameScreen3.currentStageId,frame);
		}
		if (frame==100) {
			GameScreen.skipResume = false;
			releaseImages();
		}
	}
}
