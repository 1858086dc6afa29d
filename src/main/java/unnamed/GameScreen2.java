/*
 * Runs the game's front-end menus on a 240x320 screen as a state machine keyed by the static state
 * field: paint draws the current state and onKey handles keys for that same state. Control starts
 * at the splash (0), moves to the music prompt (1), then to the main menu (3), and from there to
 * save slots (4), sound settings (5), two paged text screens (6 and 7), an exit prompt (8), or a
 * new LoadingScreen. Before a state change, images are loaded in groups by loadStateImages, and
 * releaseStateImages drops them again, because paint draws them without null checks. Music state
 * is shared with GameScreen3 and SoundPlayer through their static fields musicOn, musicTrack and
 * volumeLevel.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import main.huluwa;

/**
 * Menu front end drawn as a state machine. paint() renders the current state and onKey()
 * reacts to keys in that same state. state is static, so every instance shares one current screen.
 */
public class GameScreen2 extends Widget implements InputListener {

    /**
     * Handed to every LoadingScreen this class creates when it leaves the menus.
     */
    public ScreenManager parentManager;

    /**
     * paint and onKey handle values 0 to 8. For any other value paint draws nothing and onKey
     * ignores keys, and onKey has no case 0, so keys are ignored during the splash.
     */
    public static int state;

    /**
     * Row of the main menu, kept in 0..6 by the wrap-around in onKey. It also picks one of
     * the 7 equal-height strips of menuStrips.
     */
    private static int currentIndex = 0;

    /**
     * Steps 0, 1, 2, 0, ... once per main-menu frame, moving the two arrows beside the selected
     * menu strip by up to 2 pixels.
     */
    private static int currentFrame;

    /**
     * Set to 4 when the player accepts music in state 1. The parameter of loadStateImages has the
     * same name and hides this field inside that method.
     */
    public static int mode;

    /**
     * Only used to call stopTrack in state 2. The other sound calls in this class go through
     * static methods of SoundPlayer.
     */
    public static SoundPlayer soundPlayer = new SoundPlayer();

    private Image logoImage;
    private Image logo1Image;

    /**
     * Taken once, when the class is loaded, so every instance shares the same value.
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * Fade-in level of menuBackground in state 3. It grows by 20 each frame from 0. After 12
     * frames it is 240, and the 13th frame makes it 260, which is drawn as 255. From then on the
     * unfaded image is drawn.
     */
    private int alphaValue;

    /**
     * offset and step act as a countdown after the fade, before the menu strip appears. Each frame
     * subtracts step and then raises step by 1, up to 20. The frames subtract 10, 11, ..., 20,
     * leaving 35 after 11 frames, then 15, then -5, which is clamped to 0. So the strip shows on
     * the 13th frame after the fade.
     */
    private int offset = 200;
    private int step = 10;
    private int limit = 100;

    private int selectPro = 20;

    /**
     * Counts paint calls in state 0. Frames 1 to 89 show logoImage, frames 90 to 149 show
     * logo1Image, and frame 150 resets the count and leaves the splash.
     */
    public int splashFrame = 0;

    /**
     * When true, state 8 draws and handles the second exit question instead of the first.
     */
    private boolean gameCentrePrompt = false;

    /**
     * Steps through 0 to 2 each frame in states 6 and 7, moving the page marker down by 0 to 2
     * pixels.
     */
    private int pageMarkerOffset;

    /**
     * Highlight positions in state 5: entry 0 is the wide row used when focusRow is 0, entries 1
     * and 2 are half-width cells chosen by cellIndex + 1.
     */
    private final int[][] soundCells = new int[][]{

            {40, 110},

            {40, 185},

            {120, 185}};

    private final int[][] gcmd = new int[][]{

            {60, 80},

            {149, 80},

            {60, 115},

            {149, 115}};

    /**
     * Index 0 is the arrow sheet (only its left half is drawn), 1 is the border image, and 2 is
     * the heading drawn above the slots. They are loaded by loadStateImages(1) and freed by
     * releaseStateImages(1).
     */
    private Image[] slotImages;

    /**
     * Selected save slot. It wraps within 0 to 2 and is reset to 0 when the slot screen is left
     * with key 131072.
     */
    private int saveIndex;

    /**
     * In state 5, 0 means the volume row has focus. Any other value makes paint highlight the cell
     * chosen by cellIndex.
     */
    private int focusRow;

    /**
     * Steps through 0 to 2 each frame in state 4, moving the two slot arrows inward by up to 2
     * pixels.
     */
    private int slotArrowOffset;

    /**
     * Working copy of SoundPlayer.volumeLevel, taken when state 5 is entered and kept within 0 to
     * 4 by onKey.
     */
    private int volume;

    /**
     * paint indexes soundCells with cellIndex + 1, so only 0 and 1 stay inside that array.
     */
    private int cellIndex;

    /**
     * Steps through 0 to 2 each frame while the volume row has focus, moving the volume arrows
     * outward.
     */
    private int volumeArrowOffset;

    /**
     * One label per save slot, in the same order as the rows of GameScreen3.saveSlots used beside
     * it in state 4.
     */
    private String[] slotNames = new String[]{

            "\u8bb0\u5f55\u4e00",

            "\u8bb0\u5f55\u4e8c",

            "\u8bb0\u5f55\u4e09"

    };

    /**
     * Placed before the formatted play time on each save-slot row.
     */
    private String timeLabel = "\u65f6\u95f4";

    private String empty = "\u7a7a";

    public String story = "\u5728\u5f88\u4e45\u5f88\u4e45\u4ee5\u524d\uff0c" +

            "\u846b\u82a6\u5c71\u91cc\u51fa\u4e86\u4e00\u6761\u86c7\u7cbe\u548c" +

            "\u4e00\u6761\u874e\u5b50\u7cbe\uff0c\u4ed6\u4eec\u9b54\u6cd5\u9ad8\u5f3a\uff0c" +

            "\u7978\u5bb3\u4e61\u6c11\uff0c" +

            "\u4eba\u4eec\u88ab\u8feb\u6d41\u79bb\u5931\u6240\uff0c\u80cc\u4e95\u79bb\u4e61\u3002" +

            "\u7ec8\u4e8e\u6709\u4e00\u5929\uff0c\u89e6\u6012\u4e86\u5929\u795e\uff01" +

            "\u5c06\u91d1\u96f7\u95ea\u7535\u5316\u795e\u846b\u82a6" +

            "\u4e0b\u754c\u6d88\u706d" +

            "\u5996\u7cbe\uff0c\u4ece\u795e\u846b\u82a6\u4e2d\u8d70\u51fa" +

            "\u4e00\u4e2a\u5b69\u7ae5\uff0c\u8fd9\u5b69\u7ae5\u6c34\u706b\u4e0d\u60e7\uff0c" +

            "\u5200\u67aa\u4e0d\u5165\uff0c\u6765\u53bb\u5982\u98ce\uff0c\u529b\u5927" +

            "\u65e0\u7a77\uff0c\u5343\u91cc\u773c\u987a\u98ce\u8033\uff0c\u6cd5\u529b\u65e0\u8fb9" +

            "\u53c8\u5ac9\u6076\u5982\u4ec7\uff01\u4ed6\u5c31\u662f\u4e00\u5207\u5996\u9b54\u9b3c\u602a\u7684\u514b\u661f\u2014" +

            "\u846b\u82a6\u5a03\uff01";

    /**
     * Newline-separated help text. A new TextPager splits it into pages each time state 6 is
     * entered.
     */
    private String gameHelpStr = "\u3010\u6e38\u620f\u64cd\u4f5c\u3011\n" +

            "1\u952e\uff1a\u5de6\u4e0a\u8df3\n" +

            "2\u952e\uff1a\u8df3\u8dc3 \n" +

            "3\u952e\uff1a\u53f3\u4e0a\u8df3\n" +

            "4\u952e\uff1a\u5de6\u79fb\u52a8 \n" +

            "6\u952e\uff1a\u53f3\u79fb\u52a8\n" +

            "5\u952e\uff1a\u653b\u51fb\n" +

            "\u786e\u5b9a\u952e\uff1a\u786e\u5b9a/\u5bf9\u8bdd\n" +

            "2-2\u952e\uff1a\u4e8c\u6bb5\u8df3\u8dc3\n" +

            "2-8\u952e\uff1a\u5730\u70c8\u706b\n" +

            "7\u952e\uff1a\u5929\u7f61\u706b\n" +

            "9\u952e\uff1a\u6c34\u9f99\u541f\n" +

            "0\u952e\uff1a\u5fc5\u6740\u6280\n" +

            "5-5-5-5\u952e\uff1a\u56db\u8fde\u653b\u51fb\n" +

            "\u3010\u81ea\u52a8\u8865\u7ed9\u7cfb\u7edf\u3011\n" +

            "\u6e38\u620f\u4e2d\u5728\u3010\u7269\u54c1\u3011\u83dc\u5355\u4e0b\u9009\u62e9\u836f\u54c1\uff0c" +

            "\u53ef\u8bbe\u7f6e\u81ea\u52a8\u5403\u836f\uff01\n" +

            "\u3010\u5fc5\u6740\u6280\u80fd\u3011\n" +

            "\u4f7f\u7528\u6280\u80fd\u9700\u8981\u4e00\u4e2a\u6012\u6c14\u70b9\uff0c" +

            "\u6012\u6c14\u70b9\u53ef\u901a\u8fc7\u6253\u602a\u83b7\u5f97\uff01\n" +

            "*\u952e\uff1a\u7a7f\u5c71\u7532\u63f4\u52a9\n" +

            "#\u952e\uff1a\u8774\u8776\u7cbe\u63f4\u52a9\n" +

            "\u5de6\u8f6f\u952e\uff1a\u83dc\u5355\n" +

            "\u53f3\u8f6f\u952e\uff1a\u968f\u8eab\u5546\u5e97.";

    /**
     * Text paged by a new TextPager each time state 7 is entered.
     */
    private String aboutHelp = "\u3010\u5173\u4e8e\u4fe1\u606f\u3011\n" +

            " \u5f00\u53d1\u5546:\n" +

            "\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4\n" +

            "\u5ba2\u670d\u7535\u8bdd\uff1a\n" +

            "000-00000000\n" +

            "\u5ba2\u670d\u90ae\u7bb1\uff1a\n" +

            "support@studio.example\n";

    /**
     * Sheet sliced into four rows of getHeight() / 4 pixels each for drawSoftKeys. It is loaded in
     * the constructor, and neither releaseLogos nor releaseStateImages frees it, so every state
     * can draw it.
     */
    private Image gameOpImage;

    /**
     * Drawn with increasing alpha while state 3 fades in, then drawn unchanged.
     */
    private Image menuBackground;

    /**
     * Seven menu labels stacked vertically at equal heights. paint draws only the strip chosen by
     * currentIndex.
     */
    private Image menuStrips;

    /**
     * Only the left half of this sheet is drawn, once as-is and once mirrored, on either side of
     * the menu strip.
     */
    private Image mainMenuStrAnt;

    private Image titleImage;

    /**
     * Tile that drawBackground scrolls horizontally behind states 4 to 7.
     */
    private Image mainBg;

    /**
     * Only the lower half is drawn, as the page marker in states 6 and 7.
     */
    private Image opNextImage;

    /**
     * Supplies the line height for drawLines and the exit labels, and is passed to each TextPager
     * so pages are split with the same metrics.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM,

            Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Rebuilt for each visit to state 6 or 7. paint in states 2, 6 and 7 calls getPage on it, so
     * it must be set before any of those states is entered.
     */
    public TextPager textPager;

    /**
     * Help and about pages are numbered from 1, and onKey clamps to 1..pageCount().
     */
    private int selectPage = 1;

    /**
     * Index 0 is the border image. Indexes 1 to 8 are loaded from numbered files: 1 is the
     * heading, 2 and 3 are the icons beside the volume bars, and the right half of 8 is the arrow
     * sprite.
     */
    private Image[] soundImages;


    /**
     * Because state is static, creating another instance sends every instance back to the splash.
     */
    public GameScreen2(String name, ScreenManager parentManager) {

        super(name, parentManager);

        this.parentManager = parentManager;

        initialize();

    }

    private void initialize() {

        // Only the splash logos and gameOpImage are needed here. Menu images wait for
        // loadStateImages(0), which runs after the music prompt.
        loadTitleImages();

        state = 0;

    }

    /**
     * Each image is loaded only when its field is still null, so a repeated call reloads nothing.
     */
    private void loadTitleImages() {

        if (logoImage == null) {

            logoImage = ImageUtil.loadImage("/GameUI/logo.png");

        }

        if (logo1Image == null) {

            logo1Image = ImageUtil.loadImage("/GameUI/logo1.png");

        }

        if (gameOpImage == null) {

            gameOpImage = ImageUtil.loadImage("/GameUI/gameOp.png");

        }

    }

    /**
     * Drops only the two splash logos. gameOpImage stays, because later states keep drawing soft
     * keys with it.
     */
    private void releaseLogos() {

        if (logoImage != null) {

            logoImage = null;

        }

        if (logo1Image != null) {

            logo1Image = null;

        }

    }

    /**
     * Called once per frame. States 0, 3 and 4 to 7 also move counters forward here, so the speed
     * of the splash, fade and arrows follows the repaint rate.
     */
    public void paint(Graphics g) {

        switch (state) {

            case 0:

                // logo splash, then switch to the music prompt
                splashFrame++;

                g.setColor(0xffffff);

                g.fillRect(0, 0, 240, 320);

                if (splashFrame < 90) {

                    g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

                } else if (splashFrame < 150) {

                    g.drawImage(logo1Image, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

                } else {

                    // splashFrame is reset so the counter starts from zero if this state is ever entered
                    // again.
                    splashFrame = 0;

                    // The state changes before the logos are cleared, so the next frame draws the
                    // music prompt instead of a null logo.
                    setState(1);

                    logoImage = null;

                    logo1Image = null;

                }

                break;

            case 1:

                g.setColor(0x000000);

                g.fillRect(0, 0, 240, 320);

                ImageUtil.drawOutlineText("\u662f\u5426\u5f00\u542f\u97f3\u4e50?", g,

                        120, 150,

                        Graphics.TOP | Graphics.HCENTER,

                        0x0f4196, 0xffffff);

                ImageUtil.drawSoftKeys(g, gameOpImage, 4,

                        gameOpImage.getHeight() / 4,

                        3, 4, 240, 320);

                break;

            case 2:

                g.setColor(0x000000);

                g.fillRect(0, 0, 240, 320);

                // Page numbers start at 1, matching selectPage.
                drawLines(g, 120, 90, textPager.getPage(selectPage), 0,

                        Graphics.TOP | Graphics.HCENTER);

                ImageUtil.drawSoftKeys(g, gameOpImage, 4,

                        gameOpImage.getHeight() / 4,

                        0, 2, 240, 320);

                break;

            case 3: {

                g.setColor(0x000000);

                g.fillRect(0, 0, 240, 320);

                // The pre-increment runs before the comparison, so alphaValue can go past 255 and
                // only the value passed for drawing is clamped.
                if (alphaValue < 255) {

                    g.drawImage(ImageUtil.withAlpha(menuBackground, (alphaValue += 20) > 255 ? 255 : alphaValue), 0, 0, Graphics.LEFT | Graphics.TOP);

                } else {

                    g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);

                    // offset is only a delay counter here and does not move anything on screen.
                    // The strip, arrows and soft keys appear only once it reaches 0.
                    offset -= step;

                    offset = offset < 0 ? 0 : offset;

                    step = ++step > 20 ? 20 : step;

                    if (offset == 0) {

                        limit = 0;

                        if (limit == 0) {

                            // Draws strip currentIndex of the 7 stacked strips in menuStrips, for
                            // example index 3 starting at 3/7 of the image height.
                            g.drawRegion(menuStrips, 0, currentIndex * menuStrips.getHeight() / 7, menuStrips.getWidth(),

                                    menuStrips.getHeight() / 7, 0, 120, 290,

                                    Graphics.TOP | Graphics.HCENTER);

                            // The plain arrow starts at x 180 and the mirrored one at 60 minus
                            // half the sheet width. As currentFrame goes from 0 to 2, the first
                            // moves left and the second moves right, so both move toward the
                            // strip.
                            g.drawRegion(mainMenuStrAnt, 0, 0, mainMenuStrAnt.getWidth() / 2, mainMenuStrAnt.getHeight(),

                                    0, 180 - currentFrame, 295,

                                    0);

                            g.drawRegion(mainMenuStrAnt, 0, 0, mainMenuStrAnt.getWidth() / 2, mainMenuStrAnt.getHeight(),

                                    Sprite.TRANS_MIRROR, 120 - (mainMenuStrAnt.getWidth() / 2) - 60 + currentFrame, 295,

                                    0);

                            currentFrame = ++currentFrame > 2 ? 0 : currentFrame;

                            ImageUtil.drawSoftKeys(g, gameOpImage, 4,

                                    gameOpImage.getHeight() / 4,

                                    3, 0, 240, 320);

                        }

                    }

                }

                break;

            }

            case 4: {

                drawBackground(g);

                ImageUtil.fillAlpha(g, 0, 0, 240, 320, 0x50000000);

                // Drawn after the dimming fill, so the panel itself is not darkened.
                drawRimBox(g, 27, 67, 185, 210, 0x53cde4);

                // Rows are 48 pixels apart starting at y 106. The selected row gets a grey copy 1
                // pixel lower and to the right as a shadow, a darker fill, a 160x45 border, two
                // arrows and brighter text.
                for (int i = 0; i < 3; i++) {

                    if (i != saveIndex) {

                        g.setColor(0x0886d0);

                        g.fillRect(41, 106 + i * 48, 158, 43);

                        g.setColor(0x0e4194);

                        // The text is whatever GameScreen3 holds in column 0 for this slot, joined
                        // to the slot label.
                        g.drawString(slotNames[i] + "\uff1a" + GameScreen3.saveSlots[i][0], 49, 109 + i * 48,
                                0);

                        g.drawString(timeLabel + "\uff1a" + GameScreen3.formatPlayTime(i), 49, 128 + i * 48,
                                0);

                    } else {

                        g.setColor(0x767676);

                        g.fillRect(42, 107 + i * 48, 159, 44);

                        g.setColor(0x0e4194);

                        g.fillRect(41, 106 + i * 48, 158, 43);

                        ImageUtil.drawBorder(g, slotImages[1], 40, 105 + saveIndex * 48, 160, 45);

                        // The mirrored arrow starts at x 192 and the plain one at x 40.
                        // slotArrowOffset moves them 0 to 2 pixels toward each other.
                        g.drawRegion(slotImages[0], 0, 0, slotImages[0].getWidth() / 2, slotImages[0].getHeight(),

                                Sprite.TRANS_MIRROR, 192 - slotArrowOffset, 122 + saveIndex * 48,

                                Graphics.TOP | Graphics.LEFT);


                        g.drawRegion(slotImages[0], 0, 0, slotImages[0].getWidth() / 2, slotImages[0].getHeight(),

                                Sprite.TRANS_NONE, 40 + slotArrowOffset, 122 + saveIndex * 48,

                                Graphics.TOP | Graphics.LEFT);

                        g.setColor(0x00fdfd);


                        g.drawString(slotNames[i] + "\uff1a" + GameScreen3.saveSlots[i][0], 49, 109 + i * 48,
                                0);

                        g.drawString(timeLabel + "\uff1a" + GameScreen3.formatPlayTime(i), 49, 128 + i * 48,
                                0);

                    }

                }

                slotArrowOffset = ++slotArrowOffset > 2 ? 0 : slotArrowOffset;

                // Key code 16 deletes the selected record in onKey.
                ImageUtil.drawOutlineText("\u63090\u952e\u5220\u9664\u8bb0\u5f55", g, 120, 250,

                        Graphics.TOP | Graphics.HCENTER,

                        0x0f4196, 0xffffff);

                g.drawImage(slotImages[2], 120, 80, Graphics.HCENTER | Graphics.TOP);

                ImageUtil.drawSoftKeys(g, gameOpImage, 4, gameOpImage.getHeight() / 4,

                        0, 2, 240, 320);

                break;

            }

            case 5: {

                // Moves the whole sound panel 30 pixels down. The heading drawn at y 80 is not
                // moved.
                int shiftY = 30;

                drawBackground(g);

                drawRimBox(g, 27, 67, 185, 210, 0x53cde4);

                g.setColor(0x0886d0);

                g.fillRect(41, 111 + shiftY, 158, 63);

                g.setColor(0x0e4194);

                // The highlight frame covers the full 160-wide row when focusRow is 0, otherwise an
                // 80-wide cell picked by cellIndex.
                if (focusRow == 0) {

                    // The wide row uses soundCells[0], so the frame is drawn at (40, 140) and is
                    // 160x65.
                    g.fillRect(soundCells[focusRow][0] + 1, soundCells[focusRow][1] + 1 + shiftY, 158, 63);

                    ImageUtil.drawBorder(g, soundImages[0], soundCells[focusRow][0], soundCells[focusRow][1] + shiftY, 160, 65);

                } else {

                    // For example, cellIndex 1 reads soundCells[2] = {120, 185}, giving an 80x65
                    // frame at (120, 215).
                    g.fillRect(soundCells[cellIndex + 1][0] + 1, soundCells[cellIndex + 1][1] + 1 + shiftY, 78, 63);

                    ImageUtil.drawBorder(g, soundImages[0], soundCells[cellIndex + 1][0], soundCells[cellIndex + 1][1] + shiftY, 80, 65);

                }

                // volume bars
                drawVolumeBars(g, 70, 150 + shiftY, 14, 5, 5, volume);

                if (focusRow == 0) {

                    // An arrow only points in a direction the level can still move: at 0 only the
                    // right arrow is shown, at 4 only the left arrow, and at 1 to 3 both.
                    switch (volume) {

                        case 0:

                            // Uses the right half of soundImages[8] as the arrow sprite.
                            g.drawRegion(soundImages[8], soundImages[8].getWidth() >> 1, 0, soundImages[8].getWidth() >> 1, soundImages[8].getHeight(), Sprite.TRANS_NONE, 175 + volumeArrowOffset, 137 + shiftY, Graphics.TOP | Graphics.LEFT);

                            break;

                        case 1:

                        case 2:

                        case 3:

                            g.drawRegion(soundImages[8], soundImages[8].getWidth() >> 1, 0, soundImages[8].getWidth() >> 1, soundImages[8].getHeight(), Sprite.TRANS_MIRROR, 60 - volumeArrowOffset, 137 + shiftY, Graphics.TOP | Graphics.LEFT);

                            g.drawRegion(soundImages[8], soundImages[8].getWidth() >> 1, 0, soundImages[8].getWidth() >> 1, soundImages[8].getHeight(), Sprite.TRANS_NONE, 175 + volumeArrowOffset, 137 + shiftY, Graphics.TOP | Graphics.LEFT);

                            break;

                        case 4:

                            g.drawRegion(soundImages[8], soundImages[8].getWidth() >> 1, 0, soundImages[8].getWidth() >> 1, soundImages[8].getHeight(), Sprite.TRANS_MIRROR, 60 - volumeArrowOffset, 137 + shiftY, Graphics.TOP | Graphics.LEFT);

                            break;

                    }

                    volumeArrowOffset = ++volumeArrowOffset > 2 ? 0 : volumeArrowOffset;

                }

                g.drawImage(soundImages[2], 50, 105 + shiftY, Graphics.TOP | Graphics.LEFT);

                g.drawImage(soundImages[3], 170, 102 + shiftY, Graphics.TOP | Graphics.LEFT);

                g.drawImage(soundImages[1], 120, 80, Graphics.TOP | Graphics.HCENTER);

                ImageUtil.drawSoftKeys(g, gameOpImage, 4, gameOpImage.getHeight() / 4, 0, 2, 240, 320);

                break;

            }

            case 6: {

                drawBackground(g);

                // The dimming fill here uses a smaller value than the one in state 4.
                ImageUtil.fillAlpha(g, 0, 0, 240, 320, 0x20000000);

                drawRimBox(g, 27, 67, 185, 210, 0x53cde4);

                drawLines(g, 120, 90,

                        textPager.getPage(selectPage), 0,

                        Graphics.TOP | Graphics.HCENTER);

                // On pages before the last, the marker is drawn upright. On the last page it is
                // drawn rotated 180 degrees.
                if(selectPage < textPager.pageCount()){

                    g.drawRegion(opNextImage, 0, opNextImage.getHeight() >> 1,

                            opNextImage.getWidth(), opNextImage.getHeight() >> 1,

                            0,

                            185,

                            255 + pageMarkerOffset,

                            0);

                }else{

                    g.drawRegion(opNextImage, 0, opNextImage.getHeight() >> 1,

                            opNextImage.getWidth(), opNextImage.getHeight() >> 1,

                            Sprite.TRANS_ROT180,

                            185,

                            255 + pageMarkerOffset,

                            0);

                }

                pageMarkerOffset = ++pageMarkerOffset > 2 ? 0 : pageMarkerOffset;

                ImageUtil.drawSoftKeys(g, gameOpImage, 4, gameOpImage.getHeight() / 4, 0, 2, 240, 320);

                break;

            }

            case 7: {

                // Drawn exactly like state 6. Only the text held by textPager differs.
                drawBackground(g);

                ImageUtil.fillAlpha(g, 0, 0, 240, 320, 0x20000000);

                drawRimBox(g, 27, 67, 185, 210, 0x53cde4);

                drawLines(g, 120, 90,

                        textPager.getPage(selectPage), 0,

                        Graphics.TOP | Graphics.HCENTER);

                if(selectPage < textPager.pageCount()){

                    g.drawRegion(opNextImage, 0, opNextImage.getHeight() >> 1,

                            opNextImage.getWidth(), opNextImage.getHeight() >> 1,

                            0,

                            185,

                            255 + pageMarkerOffset,

                            0);

                }else{

                    g.drawRegion(opNextImage, 0, opNextImage.getHeight() >> 1,

                            opNextImage.getWidth(), opNextImage.getHeight() >> 1,

                            Sprite.TRANS_ROT180,

                            185,

                            255 + pageMarkerOffset,

                            0);

                }

                pageMarkerOffset = ++pageMarkerOffset > 2 ? 0 : pageMarkerOffset;

                ImageUtil.drawSoftKeys(g, gameOpImage, 4, gameOpImage.getHeight() / 4, 0, 2, 240, 320);

                break;

            }

            case 8: {

                g.setColor(0x000000);

                // Resets the clip to the whole screen so the black fill covers everything.
                g.setClip(0, 0, 240, 320);

                g.fillRect(0, 0, 240, 320);

                // gameCentrePrompt is the second step of the exit flow, entered after the first
                // confirmation.
                if (gameCentrePrompt) {

                    ImageUtil.drawOutlineText("\u662f\u5426\u8df3\u8f6c\u81f3", g,

                            120, 140,

                            Graphics.TOP | Graphics.HCENTER,

                            0x0f4196, 0xffffff);

                    ImageUtil.drawOutlineText("UCWEB\u6e38\u620f\u4e2d\u5fc3", g,

                            120, 160,

                            Graphics.TOP | Graphics.HCENTER,

                            0x0f4196, 0xffffff);

                    ImageUtil.drawOutlineText("\u5e76\u5173\u95ed\u6e38\u620f?", g,

                            120, 180,

                            Graphics.TOP | Graphics.HCENTER,

                            0x0f4196, 0xffffff);

                    g.setColor(0xffffff);

                    // The two labels sit in the bottom corners, font height plus 3 pixels above
                    // the bottom edge, and are drawn with drawString instead of the gameOpImage
                    // soft keys.
                    g.drawString("\u662f",5,

                            320 - font.getHeight() - 3,

                            0);

                    g.drawString("\u5426", 235,

                            320 - font.getHeight() - 3,

                            Graphics.TOP | Graphics.RIGHT);

                } else {

                    // The first exit question is drawn over the black fill with a translucent
                    // overlay and soft keys from gameOpImage.
                    ImageUtil.fillAlpha(g, 0, 0, 240, 320, 0x50000000);

                    ImageUtil.drawOutlineText("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f", g,

                            120, 160,

                            Graphics.TOP | Graphics.HCENTER,

                            0x0f4196, 0xffffff);

                    g.setColor(0xffffff);

                    ImageUtil.drawSoftKeys(g, gameOpImage, 4,

                            gameOpImage.getHeight() / 4,

                            3, 4, 240, 320);

                }

                break;

            }

        }

    }




    /**
     * Draws bars i = 1..4 at x + (w + 3) * i, each rise taller than the one before and growing
     * upward from y + h. With x=70, w=14 and rise=5, bar 1 starts at x 87 with height 10, and bar 4
     * starts at x 138 with height 25. Bars 1..level are filled; level 0 leaves all four empty.
     */
    private void drawVolumeBars(Graphics g, int x, int y, int w, int h, int rise, int level) {

        // Each pass draws both outlines of bar i: an inner one 1 pixel smaller on every side in
        // the light colour, then an outer one in the darker colour.
        for (int i = 1; i < 5; i++) {

            g.setColor(0x00fcff);

            g.drawRect(x + (w + 3) * i + 1, y - rise * i + 1, w - 2, h + rise * i - 2);

            g.setColor(0x01a1ff);

            g.drawRect(x + (w + 3) * i, y - rise * i, w, h + rise * i);

            // The filled area is inset 2 pixels from the outer outline, so both outline colours
            // stay visible around a filled bar.
            for (int j = 1; j <= level; j++) {

                g.setColor(0x00fcff);

                g.fillRect(x + (w + 3) * j + 1 + 1, y - rise * j + 1 + 1, w - 2 - 1, h + rise * j - 2 - 1);

            }

        }

    }

    /**
     * Shared by all instances. Index 0 is the edge tile, and indexes 1 and 2 are corner pieces.
     */
    private static Image[] rim;

    /**
     * Loads the three rim images only when the array is null. The array is created before loading
     * starts, so the method returns true whenever it returns normally.
     */
    private static boolean loadRimImages() {

        if (rim == null) {

            rim = new Image[3];

            for (int i = 0; i < rim.length; i++) {

                rim[i] = ImageUtil.loadImage("/GameUI/rim_1_" + i + ".png");

            }

        }

        return rim != null;

    }

    /**
     * releaseStateImages calls this every time, so the next drawRimBox loads the rim images again.
     */
    private static void releaseRimImages() {

        if (rim != null) {

            for (int i = 0; i < rim.length; i++) {

                rim[i] = null;

            }

            rim = null;

        }

    }

    /**
     * Fills the box with colour c, then clips to it while drawing the border, so tiles that
     * overhang are cut off. The clip is then reset to the full 240x320 screen instead of being
     * restored to its earlier value.
     */
    public static void drawRimBox(Graphics g, int x, int y, int w, int h, int c) {

        g.setColor(c);

        g.fillRect(x, y, w, h);

        g.setClip(x, y, w, h);

        if (loadRimImages()) {

            // The loop count uses integer division. For example, if the tile were 20 pixels wide,
            // a 185-wide box would get 9 tiles covering 180 pixels, and the fill colour would show
            // in the last 5.
            for (int i = 0; i < w / rim[0].getWidth(); i++) {

                g.drawImage(rim[0], x + i * rim[0].getWidth(), y, Graphics.TOP | Graphics.LEFT);

                // Transform 3 is Sprite.TRANS_ROT180, which turns the top tile upside down for the
                // bottom edge.
                g.drawRegion(rim[0], 0, 0, rim[0].getWidth(), rim[0].getHeight(), 3, x + i * rim[0].getWidth(), y + h - rim[0].getHeight(), Graphics.TOP | Graphics.LEFT);

            }

            for (int i = 0; i < h / rim[0].getHeight(); i++) {

                // Transforms 6 (TRANS_ROT270) and 5 (TRANS_ROT90) turn the edge tile for the left
                // and right sides.
                g.drawRegion(rim[0], 0, 0, rim[0].getWidth(), rim[0].getHeight(), 6, x, y + i * rim[0].getWidth(), Graphics.TOP | Graphics.LEFT);

                g.drawRegion(rim[0], 0, 0, rim[0].getWidth(), rim[0].getHeight(), 5, x + w - rim[0].getHeight(), y + i * rim[0].getWidth(), Graphics.TOP | Graphics.LEFT);

            }

            // rim[1] sits at the top-left and, rotated 180 degrees, at the bottom-right. rim[2]
            // sits at the top-right and, rotated, at the bottom-left.
            g.drawImage(rim[1], x, y, Graphics.TOP | Graphics.LEFT);

            g.drawRegion(rim[1], 0, 0, rim[1].getWidth(), rim[1].getHeight(), 3, x + w - rim[1].getWidth(), y + h - rim[1].getHeight(), Graphics.TOP | Graphics.LEFT);

            g.drawImage(rim[2], x + w - rim[2].getWidth(), y, Graphics.TOP | Graphics.LEFT);

            g.drawRegion(rim[2], 0, 0, rim[2].getWidth(), rim[2].getHeight(), 3, x, y + h - rim[2].getHeight(), Graphics.TOP | Graphics.LEFT);

        }

        g.setClip(0, 0, 240, 320);

    }

    private int bg_offx;

    /**
     * Clears to white, then draws 10 copies of mainBg side by side, starting one tile width to the
     * left and shifted right by bg_offx, so the strip still reaches the left edge while it
     * scrolls.
     */
    private void drawBackground(Graphics g) {

        g.setColor(0xffffff);

        g.fillRect(0, 0, 240, 320);

        for (int i = 0; i < 10; i++) {

            g.drawImage(mainBg, -mainBg.getWidth() + i * mainBg.getWidth() + bg_offx, 0, 0);

        }

        // The post-increment moves bg_offx forward 1 pixel before the ternary picks a value, and
        // the test uses the old value. With a 100-pixel tile, an old value of 100 becomes 101,
        // while an old value of 101 jumps back to -100.
        bg_offx = bg_offx++ > mainBg.getWidth() ? -mainBg.getWidth() : bg_offx;

    }

    /**
     * held is not read. Each branch compares the raw key code against fixed integer values.
     */
    public void onKey(int key, boolean held) {

        switch (state) {

            case 1:

                // musicOn is set just before it is tested, so this branch always starts the music
                // and sets musicTrack.
                if (key == 65536) {

                    GameScreen3.musicOn = true;

                    mode = 4;

                    if (GameScreen3.musicOn) {

                        SoundPlayer.play(4, -1);

                        GameScreen3.musicTrack = 4;

                    }

                    releaseLogos();

                    loadStateImages(0);

                    setState(3);

                } else if (key == 131072) {

                    // Setting volumeLevel to 0 here means the sound screen later opens with all
                    // bars empty.
                    GameScreen3.musicOn = false;

                    SoundPlayer.volumeLevel = 0;

                    releaseLogos();

                    loadStateImages(0);

                    setState(3);

                }

                break;

            case 2:

                // This branch leaves state unchanged. It stops the track, frees the menu images
                // and hands control to a new LoadingScreen.
                if (key == 131072) {

                    soundPlayer.stopTrack();

                    releaseStateImages(0);

                    LoadingScreen loadingScreen = new LoadingScreen("loading", parentManager);

                    loadingScreen.setParent(huluwa.canvas);

                    loadingScreen.show();

                }

                break;

            case 3:{

                // Three different key codes confirm the selected row. Up and down are each matched
                // by two codes below.
                if (key == 65536 || key == 1048576 || key == 512) {

                    // Each menu row matches strip currentIndex of menuStrips. Rows that open a
                    // sub-screen load its images before switching state, because paint uses them
                    // without null checks.
                    switch (currentIndex) {

                        case 0: {

                            // The stage is reset, the music is stopped and stageReady is cleared
                            // before the loading screen is shown.
                            GameScreen3.resetStageState();
                            SoundPlayer.stopMusic();

                            releaseStateImages(0);
                            GameScreen3.stageReady = false;

                            LoadingScreen loadingScreen = new LoadingScreen("loading", parentManager);
                            loadingScreen.setParent(huluwa.canvas);
                            loadingScreen.show();

                            break;
                        }

                        case 1:

                            loadStateImages(1);

                            setState(4);

                            break;

                        case 2:

                            // The state is not changed, so the menu is still showing if control
                            // comes back here.
                            huluwa.midlet.openGameCentre();

                            break;

                        case 3:

                            loadStateImages(4);

                            // volume is copied from the player so the bars start at the current
                            // level.
                            volume = SoundPlayer.volumeLevel;

                            setState(5);

                            break;

                        case 4:

                            loadStateImages(2);

                            // The page is reset before a new TextPager is created, so both start
                            // together at page 1.
                            selectPage = 1;

                            textPager = new TextPager(gameHelpStr, 150, 250, 10, font);

                            setState(6);

                            break;

                        case 5:

                            loadStateImages(3);

                            selectPage = 1;

                            textPager = new TextPager(aboutHelp, 150, 250, 10, font);

                            setState(7);

                            break;

                        case 6:

                            setState(8);

                            break;

                    }

                }else if(key == 4 || key == 256){

                    // Wraps around: moving up from row 0 goes to row 6, and moving down from row 6
                    // goes to row 0.
                    currentIndex = --currentIndex < 0 ? 6 : currentIndex ;

                }else if(key == 8 || key == 1024){

                    currentIndex = ++currentIndex > 6 ? 0 : currentIndex ;

                }

                break;

            }

            case 4:

                if (key == 1) {

                    // Moves up or down with wrap-around: 0 goes to 2 going up, and 2 goes to 0
                    // going down.
                    saveIndex = --saveIndex < 0 ? 2 : saveIndex;

                } else if (key == 2) {

                    saveIndex = ++saveIndex > 2 ? 0 : saveIndex;

                } else if (key == 1048576 || key == 512) {

                    // stageReady is set before loadRecord reads the slot.
                    GameScreen3.stageReady = true;

                    GameScreen3.loadRecord(saveIndex);

                }

                if (key == 16) {

                    GameScreen3.deleteRecord(saveIndex);

                }

                if (key == 131072) {

                    // Group 1 frees mainBg and slotImages, which this screen loaded.
                    releaseStateImages(1);

                    saveIndex = 0;

                    setState(3);

                }

                break;

            case 5: {

                // Volume changes apply right away: the music is stopped, then restarted only if
                // the level is above 0, and musicOn follows that level. A key that leaves the
                // level as it was leaves the music playing.
                if (focusRow == 0) {

                    if (key == 4 || key == 256) {

                        // Clamped, not wrapped: pressing down at 0 stays at 0, and pressing up at
                        // 4 stays at 4.
                        volume = --volume < 0 ? 0 : volume;

                    } else if (key == 8 || key == 1024) {

                        volume = ++volume > 4 ? 4 : volume;

                    }

                    // changed is worked out before volumeLevel is overwritten. Without that order
                    // every key would count as unchanged.
                    boolean changed = SoundPlayer.volumeLevel != volume;

                    SoundPlayer.volumeLevel = volume;

                    if (changed) {
                        SoundPlayer.stopMusic();
                    }

                    if (changed && SoundPlayer.volumeLevel > 0) {

                        GameScreen3.musicOn = true;

                        SoundPlayer.play(4, -1);

                    } else if (changed) {

                        GameScreen3.musicOn = false;

                        SoundPlayer.stopMusic();

                    }

                }

                // Both exit paths return to the menu, but only this one also resets focusRow to 0.
                if (key == 65536 || key == 1048576) {

                    focusRow = 0;

                    releaseStateImages(1);

                    setState(3);

                }

                if (key == 131072) {

                    releaseStateImages(1);

                    setState(3);

                }

                break;

            }

            case 6: {

                if (key == 1 || key == 64) {

                    // Clamped to 1 to pageCount(). The marker in paint shows whether a next page
                    // exists.
                    selectPage = --selectPage < 1 ? 1 : selectPage;

                } else if (key == 2 || key == 4096) {

                    selectPage = ++selectPage > textPager.pageCount() ?  textPager.pageCount() : selectPage;

                }

                if (key == 131072) {

                    releaseStateImages(1);

                    setState(3);

                }

                break;

            }

            case 7: {

                if (key == 1 || key == 64) {

                    selectPage = --selectPage < 1 ? 1 : selectPage;

                } else if (key == 2 || key == 4096) {

                    selectPage = ++selectPage > textPager.pageCount() ?  textPager.pageCount() : selectPage;

                }

                if (key == 131072) {

                    releaseStateImages(1);

                    setState(3);

                }

                break;

            }

            case 8: {

                // In the second step, 65536 opens the external game centre and 131072 ends the
                // MIDlet. In the first step, 65536 moves to the second question and stops the
                // music, and 131072 returns to the menu.
                if (gameCentrePrompt) {

                    if (key == 65536) {

                        huluwa.midlet.openGameCentre();

                    }

                    if (key == 131072) {

                        huluwa.midlet.notifyDestroyed();

                    }

                } else {

                    if (key == 65536) {

                        gameCentrePrompt = true;

                        SoundPlayer.stopMusic();

                    }

                    if (key == 131072) {

                        releaseStateImages(1);

                        setState(3);

                    }

                }

                break;

            }

            default:

                break;

        }

    }

    /**
     * Draws each line twice: first in white, 1 pixel to the right and down, then in black at the
     * exact spot, giving a light shadow. The line pitch is the font height plus interval. A null
     * array draws nothing.
     */
    private void drawLines(Graphics g, int x, int y, String[] lines,

                           int interval, int anchor) {

        if (lines == null) {

            return;

        }

        for (int i = 0; i < lines.length; i++) {

            g.setColor(0xffffff);

            g.drawString(lines[i], x + 1, y + 1 + i * (font.getHeight() + interval), anchor);

            g.setColor(0x000000);

            g.drawString(lines[i], x, y + i * (font.getHeight() + interval), anchor);

        }

    }

    /**
     * Loads one image group by number: 0 for the menu, 1 for the save slots, 2 for help, 3 for
     * about and 4 for sound, plus the special value 100. Only null fields are loaded, so calling
     * it again for the same group costs nothing.
     */
    public void loadStateImages(int mode) {

        switch (mode) {

            case 0:

                if (gameOpImage == null) {

                    gameOpImage = ImageUtil.loadImage("/GameUI/gameOp.png");

                }

                if (menuStrips == null) {

                    menuStrips = ImageUtil.loadImage("/GameUI/main_menu_str.png");

                }

                if (mainMenuStrAnt == null) {

                    mainMenuStrAnt = ImageUtil.loadImage("/GameUI/main_menu_str_ant.png");

                }

                if (titleImage == null) {

                    titleImage = ImageUtil.loadImage("/GameUI/main_menu_title.png");

                }

                if (menuBackground == null) {

                    menuBackground = ImageUtil.loadImage("/GameUI/main_menu_bg.png");

                }

                break;

            case 1:

                if (mainBg == null) {

                    mainBg = ImageUtil.loadImage("/GameUI/mainBg.png");

                }

                if (slotImages == null) {

                    slotImages = new Image[3];

                    slotImages[0] = ImageUtil.loadImage("/GameUI/G_M_S_S_8.png");

                    slotImages[1] = ImageUtil.loadImage("/GameUI/G_M_T_2.png");

                    // With a 3-element array this loop runs once, for index 2.
                    for (int i = 2; i < slotImages.length; i++) {

                        slotImages[i] = ImageUtil.loadImage("/GameUI/" + "G_M_S_L_" + i + ".png");

                    }

                }

                break;

            case 2:

                if (mainBg == null) {

                    mainBg = ImageUtil.loadImage("/GameUI/mainBg.png");

                }

                if (opNextImage == null) {

                    opNextImage = ImageUtil.loadImage("/GameUI/opNext.png");

                }

                break;

            case 3:

                if (mainBg == null) {

                    mainBg = ImageUtil.loadImage("/GameUI/mainBg.png");

                }

                if (opNextImage == null) {

                    opNextImage = ImageUtil.loadImage("/GameUI/opNext.png");

                }

                break;

            case 4:

                if (mainBg == null) {

                    mainBg = ImageUtil.loadImage("/GameUI/mainBg.png");

                }

                if (soundImages == null) {

                    soundImages = new Image[9];

                    soundImages[0] = ImageUtil.loadImage("/GameUI/G_M_T_2.png");

                    // Loads indexes 1 to 8 from files numbered the same way.
                    for (int i = 1; i < soundImages.length; i++) {

                        soundImages[i] = ImageUtil.loadImage("/GameUI/G_M_S_S_" + i + ".png");

                    }

                }

                break;

            // Value 100 is not an image set. It restarts the menu music when the menu is showing
            // and sound is on, then shows this screen.
            case 100:

                // When state is not 3, only show() runs and the music is left alone.
                if (state == 3) {

                    if (GameScreen3.musicOn) {

                        SoundPlayer.stopMusic();

                        SoundPlayer.play(4, -1);

                        GameScreen3.musicTrack = 4;

                        SoundPlayer.setVolume(SoundPlayer.volumeLevel);

                    }

                }

                show();

                break;

            default:

                break;

        }

    }

    /**
     * Release groups do not match load groups one for one. Group 1 frees mainBg, slotImages and
     * opNextImage, and onKey uses it when leaving states 4 to 8. Group 0 frees the menu images but
     * keeps gameOpImage. Only group 4 frees soundImages. Every call ends by dropping the shared
     * rim images.
     */
    public void releaseStateImages(int mode) {

        switch (mode) {

            case 0:

                if (menuBackground != null) {

                    menuBackground = null;

                }

                if (titleImage != null) {

                    titleImage = null;

                }

                if (menuStrips != null) {

                    menuStrips = null;

                }

                if (mainMenuStrAnt != null) {

                    mainMenuStrAnt = null;

                }

                break;

            case 1:

                if (mainBg != null) {

                    mainBg = null;

                }

                if (slotImages != null) {

                    for (int i = 0; i < slotImages.length; i++) {

                        slotImages[i] = null;

                    }

                    slotImages = null;

                }

                if (opNextImage != null) {

                    opNextImage = null;

                }

                break;

            case 2:

                if (menuBackground != null) {

                    menuBackground = null;

                }

                if (opNextImage != null) {

                    opNextImage = null;

                }

                break;

            case 3:

                if (menuBackground != null) {

                    menuBackground = null;

                }

                if (opNextImage != null) {

                    opNextImage = null;

                }

                break;

            case 4:

                if (soundImages != null) {

                    for (int i = 0; i < soundImages.length; i++) {

                        soundImages[i] = null;

                    }

                    soundImages = null;

                }

                break;

        }

        releaseRimImages();

    }

    /**
     * Only writes the shared static state, and loads no images. Callers load what the next state
     * draws before calling it.
     */
    public void setState(int newState) {

        state = newState;

    }

}
