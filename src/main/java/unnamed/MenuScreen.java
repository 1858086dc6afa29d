/*
 * Draws and drives the game's dialog box, its in-game HUD and a pause menu of pages for status,
 * skills, equipment, items, tasks, system settings, save, load, sound, help and a shop. showDialog
 * loads the box art and pages the text with TextPager; drawDialog then shows one page per frame,
 * and nextPage moves through the pages. drawHud needs loadHud to have run first; it draws the bars
 * and skill bar and caches the player's stats in static fields that the status page and the shop
 * later show. openMenu chooses a starting page. From then on, drawMenu draws and animates whatever
 * page menuPage names on every frame, while handleKey moves cursors and changes menuPage, calling
 * loadPage on the way into most pages and releasePage on the way out. The bag, the shop stock,
 * equipped items, save slots and most list cursors live in GameScreen3's statics, which these
 * methods read and change directly.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.huluwa;

/**
 * Most state is static, so separate instances share cursors, loaded images and dialog text. A few
 * values, such as headId, dialogStyle, helpPage, confirmExit and the arrow counters, belong to
 * each instance.
 */
public class MenuScreen
{
    /**
     * Left margin of the dialog for every non-zero style; layoutDialog uses marginNarrow for style
     * 0 instead.
     */
    private final int marginWide = 10;
    private final int marginNarrow = 5;
    /**
     * Fixed top edge of the style 0 dialog box. Every other style is centred vertically on the
     * 320-pixel screen, using the background image height.
     */
    private final int dialogBottomY = 260;
    /**
     * Page height given to TextPager for dialog text. Together with the 200-pixel width, it
     * decides how much text fits on one dialog page.
     */
    private final int boxHeight = 50;
    /**
     * Width over which the dialog background is tiled for non-zero styles; the tile height is
     * fixed at 45 in drawDialog.
     */
    private final int boxWidth = 220;
    /**
     * Top-left corner of the dialog box, set by layoutDialog. The next-page arrow is placed 210
     * pixels to the right of dialogX.
     */
    public static int dialogX;
    public static int dialogY;
    /**
     * Becomes true only after showDialog has loaded at least one dialog image. closeDialog clears
     * it, and drawDialog draws nothing while it is false.
     */
    public static boolean dialogVisible;
    private static Image dialogBg;
    private static Image dialogHead;
    /**
     * Portrait number. A positive value draws the head above the left of the box, a negative value
     * draws it mirrored on the right, and 0 draws none. showDialog turns any value above 10 into
     * 0.
     */
    private int headId;
    /**
     * Non-negative dialog style set by showDialog. 0 is the bottom box with an optional head; any
     * other value is a centred box drawn over a full-screen fillAlpha layer. The number also picks
     * the D_bg_ background file.
     */
    private int dialogStyle;
    /**
     * Absolute value of headId, used only to build the head image file name, so a plain head and a
     * mirrored head share one file.
     */
    private int headIndex;
    private static String dialogText;
    /**
     * Pager for the current dialog text. It is rebuilt on each showDialog and kept after
     * closeDialog.
     */
    private static TextPager dialogPager;
    /**
     * Built only when the help entry is chosen on the system page, so the help page relies on that
     * step having run.
     */
    private static TextPager helpPager;
    /**
     * Lines of the dialog page currently shown, refreshed by layoutDialog and nextPage.
     */
    private static String[] dialogLines;
    /**
     * 1-based dialog page number; nextPage clamps it to the pager's page count.
     */
    public static int dialogPage;
    /**
     * Small system font used for dialog, help and task text. Its height also sets the line pitch
     * in drawLines and on the task page.
     */
    public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL);
    private int textOffset;
    /**
     * Animation counter shared by the dialog's next-page arrow and the help page arrow. The
     * multi-page dialog steps it by 2 up to half the arrow height; the other cases cycle it
     * through 0, 1 and 2.
     */
    private int arrowOffset;
    /**
     * Page number of the shop. Like pageSave, it is reached only through openMenu, never from the
     * main menu entries, whose cursor runs from 1 to 6.
     */
    public final int pageShop = 11;
    /**
     * Pager for the current task text. loadPage rebuilds it for the task page and releasePage
     * drops it; while it is null no task text is drawn.
     */
    public TextPager taskPager;
    /**
     * Eight HUD images loaded by loadHud. Index 0 is the panel, 1 holds the HP bar in its top half
     * and the MP bar in its bottom half, and 2 is the energy bar. 3 and 4 are the level icon and
     * an 11-glyph digit strip, 5 is a 9-frame anger strip, and 7 is the experience bar with its
     * fill in the top half, drawn under 6.
     */
    private static Image[] hudImages;
    /**
     * Soft-key strip that ImageUtil.drawSoftKeys cuts into four rows of height / 4. Whichever of
     * loadHud or loadMainMenu runs first loads it.
     */
    private static Image gameOpImage;
    /**
     * Two-cell box image: the left half is the highlighted cell and the right half the plain cell,
     * so each cell is half the image width. Slots and grids across the menu are laid out from that
     * width.
     */
    private static Image commonBox;
    private static Image skillBox;
    private static Image skillKey;
    private static Image skillAdorn;
    private static Image opNext;
    /**
     * Animation frame of each anger point, indexed from 1 by point number. loadHud resets every
     * entry to 0, so the points replay their opening frames each time it runs.
     */
    private static int[] angerFrames;
    /**
     * Stats cached by drawStatusBars from the last drawHud call. The status page and the shop's
     * gold display read them, so they show the values from the most recent HUD frame.
     */
    private static int level;
    private static int maxHp;
    private static int hp;
    private static int maxMp;
    private static int mp;
    private static int energyPercent;
    private static int angerPoints;
    private static int maxExp;
    private static int exp;
    private static int gold;
    private static int attack;
    private static int defense;
    /**
     * Crit and dodge rates are held in tenths of a percent; the status page shows 125 as 12.5%.
     */
    private static int critRate;
    private static int dodgeRate;
    /**
     * Set from the image-load result in openMenu and cleared by closeMenu. drawMenu draws nothing
     * while it is false, and most back and confirm branches in handleKey also require it.
     */
    private static boolean menuVisible;
    /**
     * Main menu images: 0 and 1 are six-row strips of the plain and the highlighted entries, and 2
     * is a six-column strip with one cursor icon per entry.
     */
    private static Image[] mainMenuImages;
    // start positions of the main menu entries while they slide in
    private static final int[] SLIDE_START = { 0, -5, -10, -15, -20, -25 };
    /**
     * Current x offset of each main entry. resetMenu places them off screen to the left, and
     * updateSlide moves them right until each reaches 0.
     */
    private static int[] slideOffsets = new int[SLIDE_START.length];
    /**
     * Per-frame slide distance for the main entries. It starts at 20 and loses 2 each frame, down
     * to a floor of 2.
     */
    private static int slideSpeed;
    /**
     * 1-based main menu entry. Confirming uses it directly as menuPage, so entry n opens the page
     * whose constant is n.
     */
    public static int mainCursor;
    /**
     * 0 lists the shop's stock and buys from it; 1 lists the bag and sells from it. Key 16 toggles
     * between the two.
     */
    public static int shopMode;
    /**
     * Shop grid cursor: row 0 to 2 and column 0 to 4. The item index is 5 * shopRow + shopCol + 5
     * * GameScreen3.shopPage.
     */
    public static int shopRow;
    public static int shopCol;
    /**
     * Offset of 0, 1 or 2 pixels that makes the main menu cursor icon bounce.
     */
    private int cursorBounce;
    /**
     * Save page opened from the system page. Unlike pageSave, going back from it returns to the
     * system page instead of closing the menu.
     */
    public final int pageSystemSave = 10000;
    /**
     * 1-based help page, reset to 1 whenever the help entry is chosen.
     */
    private int helpPage = 1;
    /**
     * Labels of the three save slots, drawn before each slot's saved text on the load and save
     * pages.
     */
    private String[] recordLabels = { "\u8bb0\u5f55\u4e00", "\u8bb0\u5f55\u4e8c", "\u8bb0\u5f55\u4e09" };
    private String timeLabel = "\u65f6\u95f4";
    private String emptyLabel = "\u7a7a";
    /**
     * Bounce of 0 to 2 pixels for the arrows on the volume row.
     */
    private int volumeArrow;
    /**
     * Bounce of 0 to 2 pixels for the selected slot's arrows, shared by the load and save pages.
     */
    private int recordArrow;
    /**
     * Top-left corners of the sound page boxes before the page's 30-pixel shift. Entry 0 is the
     * full-width volume row; entries 1 and 2 are the two half-width boxes of the second row,
     * picked as soundCol + 1.
     */
    private final int[][] volumeBoxPos = { { 40, 110 }, { 40, 185 }, { 120, 185 } };
    /**
     * Top-left corner of each of the four equipment slots in a 2 by 2 grid. Slots 0 and 1 form the
     * upper row, so moving up or down changes the slot number by 2.
     */
    private final int[][] equipSlotPos = { { 60, 80 }, { 149, 80 }, { 60, 115 }, { 149, 115 } };
    /**
     * Page numbers 1 to 6 must stay in the order of the main menu entries, because handleKey sets
     * menuPage straight from mainCursor.
     */
    public final int pageMain = 0;
    public final int pageStatus = 1;
    public final int pageSkill = 2;
    public final int pageEquip = 3;
    public final int pageItem = 4;
    public final int pageTask = 5;
    public final int pageSystem = 6;
    public final int pageLoad = 7;
    public final int pageSound = 8;
    public final int pageHelp = 9;
    public final int pageSave = 10;
    /**
     * Page that drawMenu draws and that handleKey routes keys to; it is always set to one of the
     * page constants.
     */
    public static int menuPage;
    /**
     * System page entry, 0 to 5, matching the six rows of the system image strips.
     */
    private static int systemCursor;
    /**
     * Status page tab, 0 or 1; any left or right key toggles it.
     */
    private static int statusTab;
    /**
     * Selected equipment slot, 0 to 3. It is also passed to unequipSlot and useItem to say which
     * slot changes.
     */
    private static int equipSlot;
    /**
     * Bag grid cursor, column 0 to 4 and row 0 to 1. It is combined with GameScreen3.bagPage into
     * an index where 0 is the delete cell.
     */
    private static int bagCol;
    private static int bagRow;
    /**
     * Item page tab, 0 or 1. Tab 1 filters the bag with type 1 and tab 0 with type 0. resetMenu
     * starts it at 1, which matches the filter loadPage applies.
     */
    private static int itemTab;
    private static int soundRow;
    /**
     * Volume level, 0 to 4. It is copied from and to SoundPlayer.volumeLevel and drawn as the
     * number of filled bars.
     */
    private static int volumeIndex;
    private static int soundCol;
    /**
     * Selected save slot, 0 to 2, on the load page.
     */
    private static int loadCursor;
    /**
     * Selected save slot, 0 to 2, shared by both save pages.
     */
    private static int saveCursor;
    private GameScreen2 screen = null;
    /**
     * Horizontal offset of a sliding page. It starts at 240, just off the right edge of the
     * screen, and shrinks to 0 as the page slides in.
     */
    private static int slideX;
    /**
     * Slide speed. Each frame it drops by 5 and slideX moves left by that amount, but never by
     * less than 2 pixels.
     */
    private static int slideStep;
    /**
     * Bounce of 0 to 2 pixels for the row arrow on the item page.
     */
    private int itemArrow;
    /**
     * Two-line red notice on the equipment page, shown while noticeTitle is non-null. It is set
     * when the chosen slot has no matching items and cleared on the next slot choice or on back.
     */
    public String noticeTitle = null;
    public String noticeHint = null;
    /**
     * While true, the system page draws a confirmation panel and handleKey sends every key to it.
     */
    private boolean confirmExit = false;
    /**
     * Help text that TextPager splits into pages of 130 by 200 pixels each time the help page is
     * opened from the system page.
     */
    private String helpText = "\u3010\u6e38\u620f\u64cd\u4f5c\u3011\n1\u952e\uff1a\u5de6\u4e0a\u8df3\n2\u952e\uff1a\u8df3\u8dc3 \n3\u952e\uff1a\u53f3\u4e0a\u8df3\n4\u952e\uff1a\u5de6\u79fb\u52a8 \n6\u952e\uff1a\u53f3\u79fb\u52a8\n5\u952e\uff1a\u653b\u51fb\n\u786e\u5b9a\u952e\uff1a\u786e\u5b9a/\u5bf9\u8bdd\n2-2\u952e\uff1a\u4e8c\u6bb5\u8df3\u8dc3\n2-8\u952e\uff1a\u5730\u70c8\u706b\n7\u952e\uff1a\u5929\u7f61\u706b\n9\u952e\uff1a\u6c34\u9f99\u541f\n0\u952e\uff1a\u5fc5\u6740\u6280\n5-5-5-5\u952e\uff1a\u56db\u8fde\u653b\u51fb\n\u3010\u81ea\u52a8\u8865\u7ed9\u7cfb\u7edf\u3011\n\u6e38\u620f\u4e2d\u5728\u3010\u7269\u54c1\u3011\u83dc\u5355\u4e0b\u9009\u62e9\u836f\u54c1\uff0c\u53ef\u8bbe\u7f6e\u81ea\u52a8\u5403\u836f\uff01\n\u3010\u5fc5\u6740\u6280\u80fd\u3011\n\u4f7f\u7528\u6280\u80fd\u9700\u8981\u4e00\u4e2a\u6012\u6c14\u70b9\uff0c\u6012\u6c14\u70b9\u53ef\u901a\u8fc7\u6253\u602a\u83b7\u5f97\uff01\n*\u952e\uff1a\u7a7f\u5c71\u7532\u63f4\u52a9\n#\u952e\uff1a\u8774\u8776\u7cbe\u63f4\u52a9\n\u5de6\u8f6f\u952e\uff1a\u83dc\u5355\n\u53f3\u8f6f\u952e\uff1a\u968f\u8eab\u5546\u5e97.";
    /**
     * Six slot images: 0 to 2 are the plain slots and 3 to 5 their highlighted forms. Slot i uses
     * images i and i + 3, and slot 3 borrows images 2 and 5.
     */
    private static Image[] equipSlotImages;
    /**
     * Drawn in the first bag cell on bag page 0 while the bag has focus; confirming on that cell
     * unequips the selected slot.
     */
    private static Image deleteIcon;
    /**
     * Two six-row strips of the system page entries, one plain and one highlighted.
     */
    private static Image[] systemImages;
    /**
     * Fifteen status page images addressed by index in drawMenu and drawStatBar. Images 6, 7 and
     * 12 are three-row strips with one row each for HP, MP and experience.
     */
    private static Image[] statusImages;
    /**
     * Ornament drawn at both ends of the status and equipment dividers: plain on the right and
     * mirrored on the left.
     */
    private static Image adornImage;
    /**
     * Tile used for framed backgrounds, loaded by the first page that needs it. Releasing any page
     * that uses it nulls it, and the next loadPage loads it again.
     */
    private static Image frameBg;
    private static Image[] skillImages;
    private static Image[] taskImages;
    private static Image[] equipImages;
    private static Image[] itemImages;
    private static Image[] helpImages;
    private static Image[] recordImages;
    private static Image[] soundImages;
    private static Image[] rimImages;
    private static Image[] saveImages;
    /**
     * Digit strips of ten glyphs each; strip 0 draws gold and strip 1 draws item stats.
     */
    public static Image[] numberImages;
    /**
     * Decimal point drawn between the whole digits and the tenths of crit and dodge.
     */
    public static Image dotImage;
    /**
     * Label sheet with six rows for item stats; the equipment page shows which row holds which
     * stat.
     */
    public static Image propertyImage;
    private static Image[] shopImages;
    /**
     * When true, the equipment page uses drawEquipSwap and handleEquipSwapKey, where an item is
     * chosen from the bag first and the slot second. resetMenu copies this flag into bagFocus.
     */
    private static boolean equipSwapMode = false;
    /**
     * True while keys move the bag cursor instead of the slot cursor. On the plain equipment page
     * it also shifts the bag one cell to make room for the delete icon.
     */
    private static boolean bagFocus = false;
    /**
     * Bag index picked in swap mode and used when the slot is confirmed.
     */
    private int selectedItem = 0;

    /**
     * Number images, the dot and the property sheet are loaded here because the equipment page's
     * item details use them without loading them first.
     */
    public MenuScreen()
    {
        // Only the first construction loads anything; later ones find the images already set.
        loadNumbers();
    }

    public static void resetClip(Graphics graphics)
    {
        // Full-screen clip. Every partial setClip in this class is followed by this call so that
        // later drawing is not cut off.
        graphics.setClip(0, 0, 240, 320);
    }

    public void showDialog(String text, String style, String head)
    {
        // Stored before initDialog because layoutDialog pages this text.
        dialogText = text;
        // Integer.parseInt throws NumberFormatException for a non-numeric style or head string.
        // The sign of the style is dropped.
        this.dialogStyle = Math.abs(Integer.parseInt(style));
        // Heads above 10 become 0, meaning no head, while negative heads keep their sign for
        // mirroring: "-3" gives head image 3 drawn mirrored, and "12" gives no head.
        int id = Integer.parseInt(head);
        this.headId = id <= 10 ? id : 0;
        initDialog();
    }

    private void initDialog()
    {
        // Images load before the layout because a centred dialog takes its y from the background
        // height.
        dialogVisible = loadDialogImages();
        layoutDialog();
    }

    private void layoutDialog()
    {
        // Example: style 2 with a 100-pixel-tall background gives dialogX 10 and dialogY (320 -
        // 100) >> 1 = 110; style 0 always gives 5 and 260.
        dialogX = this.dialogStyle == 0 ? marginNarrow : marginWide;
        dialogY = this.dialogStyle == 0 ? dialogBottomY : (320 - dialogBg.getHeight()) >> 1;
        dialogPage = 1;
        // Each call builds a new pager over the whole text, so showing a dialog always restarts at
        // page 1.
        this.textOffset = 0;
        if (dialogPager != null)
        {
            dialogPager = null;
        }
        dialogPager = new TextPager(dialogText, 200, boxHeight, 10, font);
        dialogLines = dialogPager.getPage(dialogPage);
    }

    private boolean loadDialogImages()
    {
        // The background is always reloaded for the current style, so a style change between
        // dialogs picks up the right file.
        if (dialogBg != null)
        {
            dialogBg = null;
        }
        if (dialogBg == null)
        {
            dialogBg = ImageUtil.loadImage(new StringBuffer("/GameUI/D_bg_").append(this.dialogStyle).append(".png").toString());
        }
        if (dialogHead != null)
        {
            dialogHead = null;
        }
        // The head loads only for a non-zero headId, so dialogHead stays null when there is no
        // head.
        if ((dialogHead == null) && (this.headId != 0))
        {
            this.headIndex = Math.abs(this.headId);
            dialogHead = ImageUtil.loadImage(new StringBuffer("/GameUI/D_h_").append(this.headIndex).append(".png").toString());
        }
        // Either image counts as success, and that result is what makes the dialog visible.
        return (dialogBg != null) || (dialogHead != null);
    }

    public static boolean isDialogVisible()
    {
        return dialogVisible;
    }

    public static boolean hasNextPage()
    {
        if (dialogPager != null)
        {
            // Pages are numbered from 1, so with 3 pages this is true on pages 1 and 2.
            return dialogPage < dialogPager.pageCount();
        }
        return false;
    }

    public static int getDialogPage()
    {
        return dialogPage;
    }

    public static void nextPage()
    {
        if (dialogPager != null)
        {
            // The page rises by one but never past the last page: with 3 pages, a call on page 3
            // leaves it at 3 and fetches the same lines again.
            dialogPage = ++dialogPage >= dialogPager.pageCount() ? dialogPager.pageCount() : dialogPage;
            dialogLines = dialogPager.getPage(dialogPage);
        }
    }

    public static void closeDialog()
    {
        // Only the images are dropped; the pager and the current lines stay until the next
        // showDialog replaces them.
        dialogVisible = false;
        if (dialogBg != null)
        {
            dialogBg = null;
        }
        if (dialogHead != null)
        {
            dialogHead = null;
        }
    }

    private void updateDialog()
    {
    }

    /**
     * Draws each line twice, first in black one pixel down and right, then in white on top, which
     * gives a shadow. Each line's y advances by the font height plus spacing, and a null array
     * draws nothing.
     */
    private void drawLines(Graphics graphics, int x, int y, String[] lines, int spacing, int anchor)
    {
        if (lines != null)
        {
            for (int i = 0; i < lines.length; i++)
            {
                graphics.setColor(0);
                graphics.drawString(lines[i], x + 1, y + 1 + i * (font.getHeight() + spacing), anchor);
                graphics.setColor(16777215);
                graphics.drawString(lines[i], x, y + i * (font.getHeight() + spacing), anchor);
            }
        }
    }

    /**
     * Draws the visible dialog for one frame. It reads dialogPager and opNext directly, so
     * showDialog and loadHud must have run before it.
     */
    public void drawDialog(Graphics graphics)
    {
        if (!dialogVisible)
        {
            return;
        }
        updateDialog();
        // Style 0 draws the background at its position, the portrait standing on top of the box,
        // and the text inset 12 by 6 from the box corner.
        if (this.dialogStyle == 0)
        {
            graphics.drawImage(dialogBg, dialogX, dialogY, 20);
            if (this.headId > 0)
            {
                graphics.drawImage(dialogHead, dialogX, dialogY - dialogHead.getHeight(), 20);
            }
            else if (this.headId < 0)
            {
                // Transform 2 is Sprite.TRANS_MIRROR. The x coordinate places the mirrored head so
                // that its right edge is dialogX from the right edge of the 240-pixel screen.
                graphics.drawRegion(dialogHead, 0, 0, dialogHead.getWidth(), dialogHead.getHeight(), 2, 240 - dialogX - dialogHead.getWidth(), dialogY - dialogHead.getHeight(), 20);
            }
            drawLines(graphics, dialogX + 12, dialogY + 6, dialogLines, 0, 20);
        }
        else
        {
            // Centred styles first cover the screen with a fillAlpha layer, then tile the
            // background 220 by 45, and centre each line on x 120 with anchor 17, which is top and
            // horizontal centre.
            ImageUtil.fillAlpha(graphics, 0, 0, 240, 320, Integer.MIN_VALUE);
            ImageUtil.drawTiled(graphics, dialogBg, dialogX, dialogY, boxWidth, 45);
            drawLines(graphics, 120, dialogY + 6, dialogLines, 0, 17);
        }
        // While later pages remain, the arrow scrolls. The clip shows a window half the arrow's
        // height, two stacked copies move down through it, and the offset returns to 0 after
        // passing half the height; with a 20-pixel arrow it runs 0, 2, 4, 6, 8, 10, 0.
        if ((dialogPager.pageCount() > 1) && (getDialogPage() != dialogPager.pageCount()))
        {
            graphics.setClip(dialogX + 210, dialogY + 27 - opNext.getHeight() / 2, opNext.getWidth(), opNext.getHeight());
            for (int i = 0; i < 2; i++)
            {
                graphics.drawImage(opNext, dialogX + 210, dialogY + 27 - opNext.getHeight() + i * opNext.getHeight() + arrowOffset, 20);
            }
            arrowOffset = (arrowOffset += 2) > opNext.getHeight() / 2 ? 0 : arrowOffset;
            resetClip(graphics);
        }
        else
        {
            // On the last page the arrow is split into its two halves, drawn 5 pixels apart as a
            // still marker that bobs by 0 to 2 pixels.
            graphics.drawRegion(opNext, 0, 0, opNext.getWidth(), opNext.getHeight() / 2, 0, dialogX + 210, dialogY + 35 - 5 + arrowOffset, 20);
            graphics.drawRegion(opNext, 0, opNext.getHeight() / 2, opNext.getWidth(), opNext.getHeight() / 2, 0, dialogX + 210, dialogY + 35 + arrowOffset, 20);
            arrowOffset = ++arrowOffset > 2 ? 0 : arrowOffset;
        }
    }

    /**
     * Loads each HUD image once, but resets every anger frame to 0 on each call. drawHud and
     * drawDialog use these images without loading them.
     */
    public static void loadHud()
    {
        if (hudImages == null)
        {
            hudImages = new Image[8];
            for (int i = 0; i < 8; i++)
            {
                hudImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_I_").append(i).append(".png").toString());
            }
        }
        if (gameOpImage == null)
        {
            gameOpImage = ImageUtil.loadImage("/GameUI/gameOp.png");
        }
        if (commonBox == null)
        {
            commonBox = ImageUtil.loadImage("/GameUI/commomBox.png");
        }
        if (skillBox == null)
        {
            skillBox = ImageUtil.loadImage("/GameUI/skillBox.png");
        }
        if (skillKey == null)
        {
            skillKey = ImageUtil.loadImage("/GameUI/skillKey.png");
        }
        if (skillAdorn == null)
        {
            skillAdorn = ImageUtil.loadImage("/GameUI/skillAdorn.png");
        }
        angerFrames = new int[6];
        for (int i = 0; i < angerFrames.length; i++)
        {
            angerFrames[i] = 0;
        }
        if (opNext == null)
        {
            opNext = ImageUtil.loadImage("/GameUI/opNext.png");
        }
    }

    /**
     * Each argument is a decimal string that Integer.parseInt parses and Math.abs makes
     * non-negative, so an empty or non-numeric string throws NumberFormatException.
     */
    public void drawHud(Graphics graphics, String levelText, String maxHpText, String hpText, String maxMpText, String mpText, String energyText, String angerText, String maxExpText, String expText, String goldText, String attackText, String defenseText, String critText, String dodgeText)
    {
        if (!isDialogVisible() && isMenuVisible())
        {
        }
        // drawStatusBars also stores the parsed values in the static stat fields that the menu
        // pages read.
        drawStatusBars(graphics, false, Math.abs(Integer.parseInt(levelText)), Math.abs(Integer.parseInt(maxHpText)), Math.abs(Integer.parseInt(hpText)), Math.abs(Integer.parseInt(maxMpText)), Math.abs(Integer.parseInt(mpText)), Math.abs(Integer.parseInt(energyText)), Math.abs(Integer.parseInt(angerText)), Math.abs(Integer.parseInt(maxExpText)), Math.abs(Integer.parseInt(expText)), Math.abs(Integer.parseInt(goldText)), Math.abs(Integer.parseInt(attackText)), Math.abs(Integer.parseInt(defenseText)), Math.abs(Integer.parseInt(critText)), Math.abs(Integer.parseInt(dodgeText)));
        ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 1, 0, 240, 320);
        drawSkillBar(graphics, false);
        // A quick-use item is drawn only when its code is non-empty and its card exists. The piece
        // follows Level's offset, while the icon stays at a fixed spot.
        if ((GameScreen3.leftItemCode != null) && (!GameScreen3.leftItemCode.equals("")) && (GameScreen3.leftItem != null))
        {
            GameScreen3.leftItem.drawPiece(graphics, 56 + Level.offsetX, 311 + Level.offsetY);
            GameScreen3.leftItem.drawIcon(graphics, 66, 305);
        }
        if ((GameScreen3.rightItemCode != null) && (!GameScreen3.rightItemCode.equals("")) && (GameScreen3.rightItem != null))
        {
            GameScreen3.rightItem.drawPiece(graphics, 184 + Level.offsetX, 311 + Level.offsetY);
            GameScreen3.rightItem.drawIcon(graphics, 194, 305);
        }
        // Called last, so anything paintOverlay draws lies above the rest of the HUD.
        GameScreen3.paintOverlay(graphics);
    }

    /**
     * translucent selects alpha-150 copies made by ImageUtil.withAlpha on each frame; drawHud
     * passes false.
     */
    private void drawStatusBars(Graphics graphics, boolean translucent, int newLevel, int newMaxHp, int newHp, int newMaxMp, int newMp, int newEnergy, int newAnger, int newMaxExp, int newExp, int newGold, int newAttack, int newDefense, int newCrit, int newDodge)
    {
        level = newLevel;
        maxHp = newMaxHp;
        hp = newHp;
        maxMp = newMaxMp;
        mp = newMp;
        energyPercent = newEnergy;
        angerPoints = newAnger;
        maxExp = newMaxExp;
        exp = newExp;
        gold = newGold;
        attack = newAttack;
        defense = newDefense;
        critRate = newCrit;
        dodgeRate = newDodge;
        if (translucent)
        {
            graphics.drawImage(ImageUtil.withAlpha(hudImages[0], 150), 0, 0, 20);
            // The clip keeps the right-hand newEnergy percent of the bar: x = 2 + W - newEnergy *
            // W / 100 and width = newEnergy * W / 100. With W 50 and 40 percent, it shows x 32 to
            // 52, so the bar empties from the left.
            graphics.setClip(((2 + hudImages[2].getWidth()) * 100 - newEnergy * 100 / 100 * hudImages[2].getWidth()) / 100, 45, newEnergy * 100 / 100 * hudImages[2].getWidth() / 100, hudImages[2].getHeight());
            graphics.drawImage(ImageUtil.withAlpha(hudImages[2], 150), 2, 45, 20);
            resetClip(graphics);
            graphics.drawImage(ImageUtil.withAlpha(hudImages[3], 150), 66, 20, 20);
            ImageUtil.drawDigits(ImageUtil.withAlpha(hudImages[4], 150), newLevel, 66 + hudImages[3].getWidth() + 2, 13, hudImages[4].getWidth() / 11, 0, 0, 240, 320, graphics);
            // HP and MP fills are clipped to width * value / max, so 30 of 120 HP on an 80-pixel
            // bar shows 20 pixels. Both maximums are divisors and must be non-zero.
            graphics.setClip(66, 38, hudImages[1].getWidth() * newHp / newMaxHp, hudImages[1].getHeight() >> 1);
            graphics.drawRegion(ImageUtil.withAlpha(hudImages[1], 150), 0, 0, hudImages[1].getWidth(), hudImages[1].getHeight() >> 1, 0, 66, 38, 20);
            resetClip(graphics);
            graphics.setClip(63, 45, hudImages[1].getWidth() * newMp / newMaxMp, hudImages[1].getHeight() >> 1);
            graphics.drawRegion(ImageUtil.withAlpha(hudImages[1], 150), 0, hudImages[1].getHeight() >> 1, hudImages[1].getWidth(), hudImages[1].getHeight() >> 1, 0, 63, 45, 20);
            resetClip(graphics);
        }
        else
        {
            graphics.drawImage(hudImages[0], 0, 0, 20);
            graphics.setClip(((2 + hudImages[2].getWidth()) * 100 - newEnergy * 100 / 100 * hudImages[2].getWidth()) / 100, 45, newEnergy * 100 / 100 * hudImages[2].getWidth() / 100, hudImages[2].getHeight());
            graphics.drawImage(hudImages[2], 2, 45, 20);
            resetClip(graphics);
            // drawLevel places the level digits 25 pixels right of the icon and 5 pixels up.
            drawLevel(graphics, newLevel, 66, 20);
            graphics.setClip(66, 38, hudImages[1].getWidth() * newHp / newMaxHp, hudImages[1].getHeight() >> 1);
            graphics.drawRegion(hudImages[1], 0, 0, hudImages[1].getWidth(), hudImages[1].getHeight() >> 1, 0, 66, 38, 20);
            resetClip(graphics);
            graphics.setClip(63, 45, hudImages[1].getWidth() * newMp / newMaxMp, hudImages[1].getHeight() >> 1);
            graphics.drawRegion(hudImages[1], 0, hudImages[1].getHeight() >> 1, hudImages[1].getWidth(), hudImages[1].getHeight() >> 1, 0, 63, 45, 20);
            resetClip(graphics);
        }
        drawAngerPoints(graphics, translucent, newAnger);
    }

    /**
     * Draws count anger points 15 pixels apart starting at x 60. Each point's frame is one ninth
     * of the strip's width, and the frame advances after every draw.
     */
    private static void drawAngerPoints(Graphics graphics, boolean translucent, int count)
    {
        for (int i = 1; i <= count; i++)
        {
            if (translucent)
            {
                graphics.drawRegion(ImageUtil.withAlpha(hudImages[5], 150), 0 + angerFrames[i] * hudImages[5].getWidth() / 9, 0, hudImages[5].getWidth() / 9, hudImages[5].getHeight(), 0, 45 + i * 15, 57, 20);
            }
            else
            {
                // In the opaque branch, any exception thrown while drawing a point is ignored, so
                // the frame still advances and the rest of the HUD is still drawn.
                try
                {
                    graphics.drawRegion(hudImages[5], 0 + angerFrames[i] * hudImages[5].getWidth() / 9, 0, hudImages[5].getWidth() / 9, hudImages[5].getHeight(), 0, 45 + i * 15, 57, 20);
                }
                catch (Exception e)
                {
                }
            }
            // Frames 0 to 6 step up by one; after that the point alternates between frames 7 and
            // 8. Traced: 6 becomes 7, 7 becomes 8 because 8 is not over 8, and 8 becomes 7 because
            // 9 is.
            if (angerFrames[i] > 6)
            {
                angerFrames[i] = ++angerFrames[i] > 8 ? 7 : 8;
            }
            else
            {
                angerFrames[i] = ++angerFrames[i] > 8 ? 0 : angerFrames[i];
            }
        }
    }

    /**
     * Draws three skill boxes centred on x 120 along the bottom edge, with the skill icons and key
     * labels over them, then the experience bar. The translucent branch uses alpha-150 copies and
     * leaves out the side ornaments.
     */
    private static void drawSkillBar(Graphics graphics, boolean translucent)
    {
        for (int i = 0; i < 3; i++)
        {
            if (translucent)
            {
                graphics.drawRegion(ImageUtil.withAlpha(commonBox, 150), 0, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 120 - skillBox.getWidth() * 2 + i * skillBox.getWidth() * 2, 320 - skillBox.getHeight() - 5, 17);
                // For a skill box width W, box i is centred at 120 - W + i * W, so the middle box
                // sits on the screen centre; anchor 17 is top and horizontal centre.
                graphics.drawImage(ImageUtil.withAlpha(skillBox, 150), 120 - skillBox.getWidth() + i * skillBox.getWidth(), 320 - skillBox.getHeight() - 5, 17);
            }
            else
            {
                graphics.drawRegion(commonBox, 0, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 120 - skillBox.getWidth() * 2 + i * skillBox.getWidth() * 2, 320 - skillBox.getHeight() - 5, 17);
                graphics.drawImage(skillBox, 120 - skillBox.getWidth() + i * skillBox.getWidth(), 320 - skillBox.getHeight() - 5, 17);
                // Side ornaments are drawn plain on the right and mirrored with transform 2 on the
                // left.
                graphics.drawImage(skillAdorn, 120 + 2 * skillBox.getWidth() + (skillBox.getWidth() >> 1) + 4, 320 - skillBox.getHeight() + 10 - 5, 17);
                graphics.drawRegion(skillAdorn, 0, 0, skillAdorn.getWidth(), skillAdorn.getHeight(), 2, 120 - 3 * skillBox.getWidth() + (skillBox.getWidth() >> 1) - 5, 320 - skillBox.getHeight() + 10 - 5, 17);
            }
        }
        // The skill icons go in the order 0, 2, 1 from left to right.
        GameScreen3.drawSkillIcon(graphics, 0, 120 - skillBox.getWidth() + 0 * skillBox.getWidth(), 320 - skillBox.getHeight() + 3 - 5, 17);
        GameScreen3.drawSkillIcon(graphics, 2, 120 - skillBox.getWidth() + 1 * skillBox.getWidth(), 320 - skillBox.getHeight() + 3 - 5, 17);
        GameScreen3.drawSkillIcon(graphics, 1, 120 - skillBox.getWidth() + 2 * skillBox.getWidth(), 320 - skillBox.getHeight() + 3 - 5, 17);
        for (int i = 0; i < 3; i++)
        {
            if (translucent)
            {
                // Each key label is one third of the skillKey strip, chosen by the box position
                // and drawn 7 pixels right of the box centre line.
                graphics.drawRegion(ImageUtil.withAlpha(skillKey, 150), i * (skillKey.getWidth() / 3), 0, skillKey.getWidth() / 3, skillKey.getHeight(), 0, 120 - skillBox.getWidth() + i * skillBox.getWidth() + 7, 320 - skillBox.getHeight() + 20 - 5, 17);
            }
            else
            {
                graphics.drawRegion(skillKey, i * (skillKey.getWidth() / 3), 0, skillKey.getWidth() / 3, skillKey.getHeight(), 0, 120 - skillBox.getWidth() + i * skillBox.getWidth() + 7, 320 - skillBox.getHeight() + 20 - 5, 17);
            }
        }
        // The bottom half of hudImages[7] is drawn as the empty bar. The top half is then drawn
        // clipped to width * exp / maxExp, with an exp of 0 treated as 1.
        graphics.drawRegion(hudImages[7], 0, hudImages[7].getHeight() >> 1, hudImages[7].getWidth(), hudImages[7].getHeight() >> 1, 0, 122, 320 - hudImages[7].getHeight() / 2, 17);
        graphics.setClip(25 + hudImages[6].getWidth(), 320 - hudImages[7].getHeight() / 2, hudImages[7].getWidth() * (exp == 0 ? 1 : exp) / maxExp, hudImages[7].getHeight() >> 1);
        graphics.drawRegion(hudImages[7], 0, 0, hudImages[7].getWidth(), hudImages[7].getHeight() >> 1, 0, 122, 320 - hudImages[7].getHeight() / 2, 17);
        resetClip(graphics);
        // The frame image is drawn last, so it lies over the left end of the experience bar.
        graphics.drawImage(hudImages[6], 25, 320 - hudImages[6].getHeight(), 0);
    }

    /**
     * id 0 shows the main menu from a reset state, id 1 shows the save page sliding in from the
     * right, and id 2 shows the shop in buy mode on its first page; any other id changes nothing.
     * menuVisible takes the image-load result, so drawMenu stays hidden if loading reports
     * failure.
     */
    public void openMenu(int id)
    {
        switch (id)
        {
            // Sub-pages also return to the main menu through openMenu(0), which reloads the main
            // images and resets every cursor.
            case 0:
                menuVisible = loadMainMenu();
                resetMenu();
                break;
            case 1:
                menuVisible = loadSaveImages();
                menuPage = pageSave;
                slideX = 240;
                slideStep = 50;
                break;
            case 2:
                menuVisible = loadSaveImages();
                menuPage = pageShop;
                shopMode = 0;
                // The shop opens on page 0 of its stock; filterItems(5) is also the filter that
                // sell mode refreshes the bag with.
                GameScreen3.shopPage = 0;
                GameScreen3.filterItems(5);
                break;
            default:
                break;
        }
    }

    /**
     * Lazily loads the three main menu images and the soft-key strip. The result checks only that
     * the array and the strip are set, not each image.
     */
    private static boolean loadMainMenu()
    {
        if (mainMenuImages == null)
        {
            mainMenuImages = new Image[3];
            for (int i = 0; i < mainMenuImages.length; i++)
            {
                mainMenuImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_").append(i).append(".png").toString());
            }
        }
        if (gameOpImage == null)
        {
            gameOpImage = ImageUtil.loadImage("/GameUI/gameOp.png");
        }
        return (mainMenuImages != null) && (gameOpImage != null);
    }

    /**
     * Nulls each entry and then the array, so the next loadMainMenu loads them again.
     */
    private static void releaseMainMenu()
    {
        if (mainMenuImages != null)
        {
            for (int i = 0; i < mainMenuImages.length; i++)
            {
                mainMenuImages[i] = null;
            }
            mainMenuImages = null;
        }
    }

    public static boolean isMenuVisible()
    {
        return menuVisible;
    }

    /**
     * The order matters: resetMenu reloads the main images to measure them, so releaseMainMenu
     * must come after it for them to end up released.
     */
    public static void closeMenu()
    {
        menuVisible = false;
        resetMenu();
        releaseMainMenu();
    }

    /**
     * Puts everything back to a fresh main menu: staggered slide offsets, the cursor on entry 1,
     * every page cursor at its start, the sub-page slide at 240 with step 50, and the rim images
     * released.
     */
    private static void resetMenu()
    {
        if (loadMainMenu())
        {
            for (int i = 0; i < slideOffsets.length; i++)
            {
                // Each entry starts its own width plus 5 further left, plus the SLIDE_START
                // stagger, so 100-pixel entries start at -105, -110 and so on to -130. With speeds
                // 20, 18, 16 down to 2, entry 0 arrives on frame 9 and entry 5 on frame 20.
                slideOffsets[i] = SLIDE_START[i] - mainMenuImages[0].getWidth() - 5;
            }
        }
        slideSpeed = 20;
        mainCursor = 1;
        menuPage = 0;
        systemCursor = 0;
        statusTab = 0;
        itemTab = 1;
        bagCol = 0;
        bagRow = 0;
        slideX = 240;
        slideStep = 50;
        equipSlot = 0;
        soundRow = 0;
        loadCursor = 0;
        // bagFocus starts equal to equipSwapMode, so swap mode opens with the bag focused and the
        // plain equipment page opens with the slots focused.
        if (equipSwapMode)
        {
            bagFocus = true;
        }
        else
        {
            bagFocus = false;
        }
        releaseRim();
    }

    /**
     * Advances the main menu slide by one frame: each offset rises by slideSpeed and stops at 0,
     * then the speed drops by 2 to a floor of 2. drawMenu calls it every frame on every page.
     */
    private static void updateSlide()
    {
        for (int i = 0; i < slideOffsets.length; i++)
        {
            slideOffsets[i] = (slideOffsets[i] += slideSpeed) > 0 ? 0 : slideOffsets[i];
        }
        slideSpeed = (slideSpeed -= 2) < 2 ? 2 : slideSpeed;
    }

    /**
     * Draws the page in menuPage for one frame and advances its animations; it does nothing while
     * the menu is hidden.
     */
    public void drawMenu(Graphics graphics)
    {
        if (!menuVisible)
        {
            return;
        }
        updateSlide();
        // Every page starts with a fillAlpha layer over the whole screen.
        ImageUtil.fillAlpha(graphics, 0, 0, 240, 320, 536870912);
        switch (menuPage)
        {
            case pageMain:
                if (loadMainMenu())
                {
                    for (int i = 0; i < 6; i++)
                    {
                        // mainCursor is 1-based, so entry i is selected when i equals mainCursor -
                        // 1. The selected row comes from the highlighted strip and gets the cursor
                        // icon from column i of image 2, drawn 50 pixels further right and
                        // bouncing by cursorBounce. Rows are strip height / 6 tall and sit that
                        // height plus 10 pixels apart from y 110.
                        if (i == mainCursor - 1)
                        {
                            graphics.drawRegion(mainMenuImages[1], 0, 0 + i * mainMenuImages[1].getHeight() / 6, mainMenuImages[1].getWidth(), mainMenuImages[1].getHeight() / 6, 0, 5 + slideOffsets[i], 110 + i * (mainMenuImages[1].getHeight() / 6 + 10), 20);
                            graphics.drawRegion(mainMenuImages[2], 0 + i * mainMenuImages[2].getWidth() / 6, 0, mainMenuImages[2].getWidth() / 6, mainMenuImages[2].getHeight(), 0, 5 + slideOffsets[i] + 50, 105 + i * (mainMenuImages[0].getHeight() / 6 + 10) + cursorBounce, 20);
                        }
                        else
                        {
                            graphics.drawRegion(mainMenuImages[0], 0, 0 + i * mainMenuImages[0].getHeight() / 6, mainMenuImages[0].getWidth(), mainMenuImages[0].getHeight() / 6, 0, 5 + slideOffsets[i], 110 + i * (mainMenuImages[0].getHeight() / 6 + 10), 20);
                        }
                    }
                }
                cursorBounce = ++cursorBounce > 2 ? 0 : cursorBounce;
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            case pageStatus:
                // Tab 0's header is drawn behind the panel; after the panel, the selected tab is
                // drawn again so that it sits on top.
                for (int i = 0; i < 2; i++)
                {
                    if (i < 1)
                    {
                        graphics.drawImage(statusImages[i], 45 + i * statusImages[i].getWidth() + slideX, 45, 20);
                    }
                }
                drawPanel(graphics, 27 + slideX, 67, 185, 210, 5492196);
                for (int i = 0; i < 2; i++)
                {
                    if (i == statusTab)
                    {
                        graphics.drawImage(statusImages[i], 45 + i * statusImages[i].getWidth() + slideX, 45, 20);
                    }
                }
                switch (statusTab)
                {
                    case 0:
                    {
                        graphics.setColor(934292);
                        graphics.fillRect(51 + slideX, 88, 137, 8);
                        graphics.drawImage(adornImage, 185 + slideX, 86, 20);
                        graphics.drawRegion(adornImage, 0, 0, adornImage.getWidth(), adornImage.getHeight(), 2, 53 - adornImage.getWidth() + 2 + slideX, 86, 20);
                        graphics.drawImage(statusImages[3], 60 + slideX, 81, 20);
                        graphics.setColor(0);
                        graphics.fillRect(41 + slideX, 112, statusImages[2].getWidth(), statusImages[2].getHeight());
                        graphics.drawImage(statusImages[2], 40 + slideX, 111, 20);
                        // The level, then the HP, MP and experience bars, all read from the static
                        // fields that drawHud cached.
                        drawLevel(graphics, level, 125 + slideX, 85);
                        drawStatBar(graphics, 0, maxHp, hp, 101 + slideX, 103);
                        drawStatBar(graphics, 1, maxMp, mp, 101 + slideX, 126);
                        drawStatBar(graphics, 2, maxExp, exp, 101 + slideX, 150);
                        graphics.drawImage(statusImages[4], 120 - statusImages[4].getWidth() + slideX, 184, 20);
                        graphics.drawRegion(statusImages[4], 0, 0, statusImages[4].getWidth(), statusImages[4].getHeight(), 2, 120 + slideX, 184, 20);
                        graphics.drawImage(adornImage, 185 + slideX, 182, 20);
                        graphics.drawRegion(adornImage, 0, 0, adornImage.getWidth(), adornImage.getHeight(), 2, 53 - adornImage.getWidth() + 2 + slideX, 182, 20);
                        graphics.drawImage(statusImages[8], 120 + slideX, 180, 17);
                        // The upper row of value boxes, which holds attack and crit below, takes
                        // its labels from quarters 0 and 2 of statusImages[5]; the lower row,
                        // defense and dodge, uses quarters 1 and 3. Each value sits on two tiled
                        // frames 35 and 40 pixels wide, with the columns 82 pixels apart.
                        for (int i = 0; i < 2; i++)
                        {
                            ImageUtil.drawTiled(graphics, frameBg, 40 + i * 82 + slideX, 205, 35, 15);
                            ImageUtil.drawTiled(graphics, frameBg, 77 + i * 82 + slideX, 205, 40, 15);
                            graphics.drawRegion(statusImages[5], 0, 0 + i * statusImages[5].getHeight() / 2, statusImages[5].getWidth(), statusImages[5].getHeight() / 4, 0, 43 + i * 82 + slideX, 204, 20);
                        }
                        for (int i = 0; i < 2; i++)
                        {
                            ImageUtil.drawTiled(graphics, frameBg, 40 + i * 82 + slideX, 225, 35, 15);
                            ImageUtil.drawTiled(graphics, frameBg, 77 + i * 82 + slideX, 225, 40, 15);
                            graphics.drawRegion(statusImages[5], 0, statusImages[5].getHeight() / 4 + i * statusImages[5].getHeight() / 2, statusImages[5].getWidth(), statusImages[5].getHeight() / 4, 0, 43 + i * 82 + slideX, 224, 20);
                        }
                        ImageUtil.drawTiled(graphics, frameBg, 40 + slideX, 245, 159, 15);
                        graphics.drawImage(statusImages[13], 60 + slideX, 252, 3);
                        graphics.drawImage(statusImages[13], 180 + slideX, 252, 3);
                        graphics.setColor(16187136);
                        graphics.drawString(new StringBuffer().append(attack).toString(), 97 + slideX, 206, 17);
                        // Rates are stored in tenths: 125 splits into 12 and 5 and prints as
                        // 12.5%.
                        int critWhole = critRate / 10;
                        int critTenth = critRate % 10;
                        graphics.drawString(new StringBuffer().append(critWhole).append(".").append(critTenth).append("%").toString(), 179 + slideX, 206, 17);
                        graphics.drawString(new StringBuffer().append(defense).toString(), 97 + slideX, 226, 17);
                        int dodgeWhole = dodgeRate / 10;
                        int dodgeTenth = dodgeRate % 10;
                        graphics.drawString(new StringBuffer().append(dodgeWhole).append(".").append(dodgeTenth).append("%").toString(), 179 + slideX, 226, 17);
                        if (loadNumbers())
                        {
                            // Gold is drawn taking each digit cell as one tenth of the number
                            // strip's width.
                            ImageUtil.drawDigits(numberImages[0], gold, 120 + slideX, 250, numberImages[0].getWidth() / 10, 0, 2, 240, 320, graphics);
                        }
                        break;
                    }
                    case 1:
                        for (int i = 0; i < 2; i++)
                        {
                            // The second tab shows two skill panels 93 pixels apart, each with a
                            // header, two tiled frames and a level fixed at 1; skill icons 3 and 4
                            // fill them.
                            graphics.drawImage(statusImages[9 + i], 42 + slideX, 75 + i * 96, 20);
                            ImageUtil.drawTiled(graphics, frameBg, 46 + slideX, 96 + i * 93, 147, 36);
                            ImageUtil.drawTiled(graphics, frameBg, 46 + slideX, 133 + i * 93, 147, 36);
                            graphics.drawImage(statusImages[14], 45 + slideX, 96 + i * 93, 20);
                            drawLevel(graphics, 1, 130 + slideX, 81 + i * 93);
                        }
                        GameScreen3.drawSkillIcon(graphics, 3, 46 + slideX, 86, 0);
                        GameScreen3.drawSkillIcon(graphics, 4, 46 + slideX, 179, 0);
                        break;
                    default:
                        break;
                }
                // Each frame, slideStep drops by 5 and slideX loses that amount, but at least 2
                // pixels, stopping at 0. From 240 and 50 it runs 195, 155, 120, 90, 65, 45, 30,
                // 20, 15, then 13, 11 and down by 2 to 0, about 17 frames. Only resetMenu and
                // openMenu(1) reset the slide, so a page reached from a page that has already slid
                // in appears at once.
                slideX = (slideX -= (slideStep -= 5) < 2 ? 2 : slideStep) < 0 ? 0 : slideX;
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 0, 2, 240, 320);
                break;
            case pageSkill:
                // Two skill panels 93 pixels apart: the upper one shows skill 1 and the lower one
                // skill 0, each with its icon and text from GameScreen3.
                drawPanel(graphics, 27 + slideX, 67, 185, 210, 5492196);
                graphics.drawImage(skillImages[0], 45 + slideX, 45, 20);
                for (int i = 0; i < 2; i++)
                {
                    graphics.drawRegion(commonBox, commonBox.getWidth() / 2, 0, commonBox.getWidth() / 2, commonBox.getHeight(), 0, 43 + slideX, 83 + i * 93, 20);
                    ImageUtil.drawTiled(graphics, frameBg, 77 + slideX, 83 + i * 93, 119, 32);
                    ImageUtil.drawTiled(graphics, frameBg, 43 + slideX, 83 + commonBox.getHeight() + 2 + i * 93, 153, 58);
                    graphics.drawImage(skillImages[1 + i], 85 + slideX, 87 + i * 93, 20);
                }
                GameScreen3.drawSkillIcon(graphics, 1, 46 + slideX, 86, 0);
                GameScreen3.drawSkillText(graphics, 1, 46 + slideX, 118, 0);
                GameScreen3.drawSkillIcon(graphics, 0, 46 + slideX, 179, 0);
                GameScreen3.drawSkillText(graphics, 0, 46 + slideX, 211, 0);
                slideX = (slideX -= (slideStep -= 5) < 2 ? 2 : slideStep) < 0 ? 0 : slideX;
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            case pageEquip:
                // In swap mode, drawEquipSwap draws the whole page instead.
                if (equipSwapMode)
                {
                    drawEquipSwap(graphics);
                    break;
                }
                drawPanel(graphics, 25 + slideX, 67, 190, 225, 5492196);
                graphics.drawImage(equipImages[1], 45 + slideX, 45, 20);
                graphics.drawImage(equipImages[2], 120 + slideX, 85, 17);
                for (int i = 0; i < 4; i++)
                {
                    // Each slot gets the plain right half of commonBox as its box, its slot art,
                    // the highlight when selected, and the equipped item's piece drawn 16 pixels
                    // right and 28 pixels down.
                    graphics.drawRegion(commonBox, commonBox.getWidth() >> 1, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
                    if (i > 2)
                    {
                        graphics.drawImage(equipSlotImages[2], equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
                    }
                    else
                    {
                        graphics.drawImage(equipSlotImages[i], equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
                    }
                    if (i == equipSlot)
                    {
                        if (i > 2)
                        {
                            graphics.drawImage(equipSlotImages[5], equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
                        }
                        else
                        {
                            graphics.drawImage(equipSlotImages[i + 3], equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
                        }
                    }
                    if (GameScreen3.equippedItems[i] != null)
                    {
                        GameScreen3.equippedItems[i].drawPiece(graphics, equipSlotPos[i][0] + 16 + slideX + Level.offsetX, equipSlotPos[i][1] + 28 + Level.offsetY);
                    }
                }
                graphics.drawImage(equipImages[0], 120 - equipImages[0].getWidth() + slideX, 154, 20);
                graphics.drawRegion(equipImages[0], 0, 0, equipImages[0].getWidth(), equipImages[0].getHeight(), 2, 120 + slideX, 154, 20);
                graphics.drawImage(adornImage, 185 + slideX, 152, 20);
                graphics.drawRegion(adornImage, 0, 0, adornImage.getWidth(), adornImage.getHeight(), 2, 53 - adornImage.getWidth() + 2 + slideX, 152, 20);
                graphics.drawImage(equipImages[3], 120 + slideX, 148, 17);
                // The bag grid has 2 rows of 5 cells; each cell is half the commonBox width, and
                // the rows overlap by one pixel. With focus, the selected cell uses the
                // highlighted left half, shifted up and left by one pixel.
                if (bagFocus)
                {
                    for (int row = 0; row < 2; row++)
                    {
                        for (int col = 0; col < 5; col++)
                        {
                            if (row == bagRow && col == bagCol)
                            {
                                graphics.drawRegion(commonBox, 0, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + bagCol * commonBox.getWidth() / 2 + slideX - 1, 170 + bagRow * (commonBox.getHeight() - 1) - 1, 20);
                            }
                            else
                            {
                                graphics.drawRegion(commonBox, commonBox.getWidth() >> 1, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + col * commonBox.getWidth() / 2 + slideX, 170 + row * (commonBox.getHeight() - 1), 20);
                            }
                        }
                    }
                }
                else
                {
                    for (int row = 0; row < 2; row++)
                    {
                        for (int col = 0; col < 5; col++)
                        {
                            graphics.drawRegion(commonBox, commonBox.getWidth() >> 1, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + col * commonBox.getWidth() / 2 + slideX, 170 + row * (commonBox.getHeight() - 1), 20);
                        }
                    }
                }
                // With focus, cell 0 of bag page 0 holds the delete icon and every item moves one
                // cell right. The cell at row r, column c on page p then shows item r * 5 + c - 1
                // + 5 * p, so on page 1, row 0, column 2 shows item 6. Without focus there is no
                // shift.
                for (int row = 0; row < 2; row++)
                {
                    for (int col = 0; col < 5; col++)
                    {
                        if (bagFocus && GameScreen3.bagPage == 0 && row * 5 + col == 0)
                        {
                            graphics.drawImage(deleteIcon, 40 + col * commonBox.getWidth() / 2 + slideX, 170 + row * (commonBox.getHeight() - 1), 20);
                        }
                        else
                        {
                            int index = row * 5 + col - (bagFocus ? 1 : 0);
                            // bagPage counts rows of five, so each page step scrolls the two-row
                            // grid by a single row.
                            if (GameScreen3.bagPage > 0)
                            {
                                index += GameScreen3.bagPage * 5;
                            }
                            if (index >= 0 && index < GameScreen3.bagItems.size())
                            {
                                ItemCard item = (ItemCard) GameScreen3.bagItems.elementAt(index);
                                item.drawPiece(graphics, 56 + col * commonBox.getWidth() / 2 + slideX + Level.offsetX, 198 + row * (commonBox.getHeight() - 1) + Level.offsetY);
                                item.drawIcon(graphics, 66 + col * commonBox.getWidth() / 2 + slideX, 192 + row * (commonBox.getHeight() - 1));
                            }
                        }
                    }
                }
                ImageUtil.drawTiled(graphics, frameBg, 40 + slideX, 238, 160, 42);
                slideX = (slideX -= (slideStep -= 5) < 2 ? 2 : slideStep) < 0 ? 0 : slideX;
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                // Details for the selected bag cell. The index uses the same formula as handleKey,
                // and index 0 is the delete icon, so item index - 1 is shown. Row 1, column 3 on
                // page 0 gives index 8 and item 7, which is the item drawn in that cell.
                if (bagFocus)
                {
                    int index = bagRow * 5 + bagCol + GameScreen3.bagPage * 5;
                    int size = GameScreen3.bagItems.size();
                    if (index != 0 && index >= 0 && index - 1 < size)
                    {
                        Card card = (ItemCard) GameScreen3.bagItems.elementAt(index - 1);
                        int firstX = 48;
                        int topY = 241;
                        // HeroProperty.png holds six label rows. Row 5 is used for defense, 2 for
                        // attack, 3 for crit, 0 and 1 for the HP and MP restores, and 4 for dodge.
                        int rowHeight = propertyImage.getHeight() / 6;
                        int width = propertyImage.getWidth();
                        // Card getters return -1 for a stat the item lacks, and that is shown as
                        // 0.
                        short defenseValue = card.getDefense();
                        if (defenseValue == -1)
                        {
                            defenseValue = 0;
                        }
                        // Each stat is drawn as a label row from propertyImage, followed by its
                        // digits starting at the label's right edge, 5 pixels lower.
                        graphics.drawRegion(propertyImage, 0, 5 * rowHeight, width, rowHeight, 0, firstX, topY, 0);
                        ImageUtil.drawDigits(numberImages[1], defenseValue, firstX + width, topY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                        int secondX = 98;
                        short attackValue = card.getAttack();
                        if (attackValue == -1)
                        {
                            attackValue = 0;
                        }
                        graphics.drawRegion(propertyImage, 0, 2 * rowHeight, width, rowHeight, 0, secondX, topY, 0);
                        ImageUtil.drawDigits(numberImages[1], attackValue, secondX + width, topY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                        int thirdX = 149;
                        short critValue = card.getCritRate();
                        if (critValue == -1)
                        {
                            critValue = 0;
                        }
                        // A crit of 37 draws 3, then the dot, then 7.
                        int critWhole = critValue / 10;
                        int critTenth = critValue % 10;
                        graphics.drawRegion(propertyImage, 0, 3 * rowHeight, width, rowHeight, 0, thirdX, topY, 0);
                        ImageUtil.drawDigits(numberImages[1], critWhole, thirdX + width, topY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                        // The dot goes right after the last digit drawn. This relies on
                        // ImageUtil.digitEndX being left at the end x by the preceding drawDigits
                        // call, so the order of these calls matters.
                        int dotX = ImageUtil.digitEndX + 1;
                        graphics.drawImage(dotImage, dotX, topY + 5, 0);
                        int tenthX = dotX + (dotImage.getWidth() + 1);
                        ImageUtil.drawDigits(numberImages[1], critTenth, tenthX, topY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                        int lowerFirstX = 48;
                        int lowerY = 258;
                        short hpRestore = card.getHpRestore();
                        if (hpRestore == -1)
                        {
                            hpRestore = 0;
                        }
                        graphics.drawRegion(propertyImage, 0, 0 * rowHeight, width, rowHeight, 0, lowerFirstX, lowerY, 0);
                        ImageUtil.drawDigits(numberImages[1], hpRestore, lowerFirstX + width, lowerY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                        int lowerSecondX = 98;
                        short mpRestore = card.getMpRestore();
                        if (mpRestore == -1)
                        {
                            mpRestore = 0;
                        }
                        graphics.drawRegion(propertyImage, 0, 1 * rowHeight, width, rowHeight, 0, lowerSecondX, lowerY, 0);
                        ImageUtil.drawDigits(numberImages[1], mpRestore, lowerSecondX + width, lowerY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                        int lowerThirdX = 149;
                        short dodgeValue = card.getDodgeRate();
                        if (dodgeValue == -1)
                        {
                            dodgeValue = 0;
                        }
                        // Dodge uses the same whole, dot and tenth layout as crit, on the lower
                        // row: 125 draws 12, the dot, then 5.
                        int dodgeWhole = dodgeValue / 10;
                        int dodgeTenth = dodgeValue % 10;
                        graphics.drawRegion(propertyImage, 0, 4 * rowHeight, width, rowHeight, 0, lowerThirdX, lowerY, 0);
                        ImageUtil.drawDigits(numberImages[1], dodgeWhole, lowerThirdX + width, lowerY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                        int lowerDotX = ImageUtil.digitEndX + 1;
                        graphics.drawImage(dotImage, lowerDotX, lowerY + 5, 0);
                        int lowerTenthX = lowerDotX + (dotImage.getWidth() + 1);
                        ImageUtil.drawDigits(numberImages[1], dodgeTenth, lowerTenthX, lowerY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                    }
                }
                // The notice, set by handleKey when the chosen slot has no matching items, is
                // drawn in red and centred at y 240, with its second line one font height below,
                // over the detail area.
                if (noticeTitle != null)
                {
                    int noticeY = 240;
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16711680);
                    graphics.drawString(noticeTitle, 120, noticeY, 17);
                    graphics.drawString(noticeHint, 120, noticeY + font.getHeight(), 17);
                }
                break;
            // Both tab headers are drawn before the panel, and the selected one is drawn again
            // after it, as on the status page.
            case pageItem:
            {
                for (int i = 0; i < 2; i++)
                {
                    graphics.drawImage(itemImages[i], 45 + i * itemImages[i].getWidth() + slideX, 45, 20);
                }
                drawPanel(graphics, 27 + slideX, 67, 185, 240, 5492196);
                for (int i = 0; i < 2; i++)
                {
                    if (i == itemTab)
                    {
                        graphics.drawImage(itemImages[i], 45 + i * itemImages[i].getWidth() + slideX, 45, 20);
                    }
                }
                // Four list rows, each commonBox height plus 5 pixels apart from y 82. Each row
                // has a plain box for the item piece and a tiled frame for the name and count.
                for (int i = 0; i < 4; i++)
                {
                    graphics.drawRegion(commonBox, commonBox.getWidth() >> 1, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 43 + slideX, 82 + i * (commonBox.getHeight() + 5), 20);
                    ImageUtil.drawTiled(graphics, frameBg, 43 + (commonBox.getWidth() >> 1) + 5 + slideX, 82 + i * (commonBox.getHeight() + 5), 116, commonBox.getHeight());
                }
                ImageUtil.drawTiled(graphics, frameBg, 40 + slideX, 230, 159, commonBox.getHeight() + 30);
                // Rows show bag items from listTop on, stopping after four rows or at the end of
                // the bag.
                for (int index = GameScreen3.listTop; index < GameScreen3.bagItems.size(); index++)
                {
                    int row = index - GameScreen3.listTop;
                    if (row > 3)
                    {
                        break;
                    }
                    ItemCard item = (ItemCard) GameScreen3.bagItems.elementAt(index);
                    item.drawPiece(graphics, 59 + slideX + Level.offsetX, 110 + row * (commonBox.getHeight() + 5) + Level.offsetY);
                    item.drawName(graphics, 84 + slideX, 95 + row * (commonBox.getHeight() + 5));
                    item.drawCount(graphics, 181 + slideX, 96 + row * (commonBox.getHeight() + 5), 24);
                }
                // The arrow at row listCursor is the bottom half of the opNext image, bouncing by
                // itemArrow.
                for (int i = 0; i < 4; i++)
                {
                    if (GameScreen3.listCursor == i)
                    {
                        graphics.drawRegion(itemImages[2], 0, itemImages[2].getHeight() >> 1, itemImages[2].getWidth(), itemImages[2].getHeight() >> 1, 0, 183 + slideX, 70 + itemArrow + 14 + i * (commonBox.getHeight() + 5), 0);
                    }
                }
                // The selected item is listTop + listCursor, the same index handleKey acts on;
                // nothing is shown for an empty row.
                int selected = GameScreen3.listTop + GameScreen3.listCursor;
                if (selected >= 0 && selected < GameScreen3.bagItems.size())
                {
                    ((ItemCard) GameScreen3.bagItems.elementAt(selected)).drawStats(graphics, 45 + slideX, 231);
                }
                // The option popup opens beside the cursor row. The chosen option is red and the
                // others use the list colour, spaced 20 pixels apart.
                if (GameScreen3.optionsOpen)
                {
                    drawPanel(graphics, 134 + slideX, 98 + GameScreen3.listCursor * (commonBox.getHeight() + 5), 70, 80, 5492196);
                    for (byte option = 0; option < GameScreen3.itemOptions.length; option++)
                    {
                        if (GameScreen3.optionChoice == option)
                        {
                            graphics.setColor(16711680);
                        }
                        else
                        {
                            graphics.setColor(1065106);
                        }
                        graphics.drawString(GameScreen3.itemOptions[option], 134 + slideX + 35, 109 + GameScreen3.listCursor * (commonBox.getHeight() + 5) + option * 20, 17);
                    }
                }
                itemArrow = ++itemArrow > 2 ? 0 : itemArrow;
                // The auto-use prompt shows the percentage between << and >>, with two labels in
                // the panel's lower corners placed by anchors 36 (bottom left) and 40 (bottom
                // right). The left and right keys change the percentage in handleKey.
                if (GameScreen3.promptOpen)
                {
                    drawPanel(graphics, 27 + slideX, 120, 185, 91, 5492196);
                    graphics.setColor(1065106);
                    graphics.drawString("\u8bbe\u7f6e\u81ea\u52a8\u5403\u836f\u7684\u767e\u5206\u6bd4", 27 + slideX + 92, 130, 17);
                    graphics.setColor(16724992);
                    graphics.drawString(new StringBuffer("<<").append(GameScreen3.autoUsePercent).append(">>").toString(), 27 + slideX + 92, 160, 17);
                    graphics.setColor(1065106);
                    graphics.drawString("\u786e\u5b9a", 27 + slideX + 8, 206, 36);
                    graphics.drawString("\u53d6\u6d88", 27 + slideX + 185 - 8, 206, 40);
                }
                slideX = (slideX -= (slideStep -= 5) < 2 ? 2 : slideStep) < 0 ? 0 : slideX;
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            }
            case pageTask:
                drawPanel(graphics, 27 + slideX, 67, 185, 210, 5492196);
                graphics.drawImage(taskImages[0], 45 + slideX, 45, 20);
                ImageUtil.drawBorder(graphics, taskImages[2], 40 + slideX, 89, 160, 170);
                graphics.drawImage(taskImages[1], 120 + slideX, 80, 17);
                graphics.setColor(3053782);
                graphics.fillRect(51 + slideX, 100, 138, 148);
                // Only the first page of the task text is shown. Each line is drawn black one
                // pixel down and right, then white, at a pitch of the font height plus 1.
                if (taskPager != null)
                {
                    String[] lines = taskPager.getPage(1);
                    for (byte i = 0; i < lines.length; i++)
                    {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0);
                        graphics.drawString(lines[i], 53 + slideX, 111 + i * (font.getHeight() + 1), 0);
                        graphics.setColor(16777215);
                        graphics.drawString(lines[i], 52 + slideX, 110 + i * (font.getHeight() + 1), 0);
                    }
                }
                slideX = (slideX -= (slideStep -= 5) < 2 ? 2 : slideStep) < 0 ? 0 : slideX;
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 0, 2, 240, 320);
                break;
            case pageSystem:
            {
                drawPanel(graphics, 52 + slideX, 85, 135, 170, 5492196);
                // Six entries, so each row is one sixth of the strip height, with rows spaced that
                // height plus 5 pixels apart.
                int entries = 6;
                // loadPage runs every frame here; after the first call it only confirms that the
                // images are set.
                if (loadPage(menuPage))
                {
                    for (int i = 0; i < entries; i++)
                    {
                        if (i == systemCursor)
                        {
                            graphics.drawRegion(systemImages[1], 0, 0 + i * (systemImages[1].getHeight() / entries), systemImages[1].getWidth(), systemImages[1].getHeight() / entries, 0, 120 + slideX, 105 + i * (systemImages[1].getHeight() / entries + 5), 17);
                        }
                        else
                        {
                            graphics.drawRegion(systemImages[0], 0, 0 + i * (systemImages[0].getHeight() / entries), systemImages[0].getWidth(), systemImages[0].getHeight() / entries, 0, 120 + slideX, 105 + i * (systemImages[0].getHeight() / entries + 5), 17);
                        }
                    }
                }
                slideX = (slideX -= (slideStep -= 5) < 2 ? 2 : slideStep) < 0 ? 0 : slideX;
                // The confirmation panel is drawn over the page; handleKey routes every key to it
                // while confirmExit is set.
                if (confirmExit)
                {
                    drawPanel(graphics, 15, 145, 210, 35, 5492196);
                    graphics.setColor(0);
                    graphics.drawString("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355?", 120, 155, 17);
                }
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            }
            case pageLoad:
                ImageUtil.fillAlpha(graphics, 0, 0, 240, 320, 1342177280);
                drawPanel(graphics, 27 + slideX, 67, 185, 210, 5492196);
                // Three slots 48 pixels apart. Plain slots are a dark box. The selected slot gets
                // a one-pixel shadow rectangle under its box, a border, and two arrows from the
                // left half of recordImages[0]; the right one is mirrored, and both move inward by
                // recordArrow.
                for (int i = 0; i < 3; i++)
                {
                    if (i != loadCursor)
                    {
                        graphics.setColor(558800);
                        graphics.fillRect(41, 106 + i * 48, 158, 43);
                        graphics.setColor(934292);
                        // Each slot shows its label, a separator and saveSlots[i][0], and on the
                        // next line the time label and formatPlayTime(i).
                        graphics.drawString(new StringBuffer(String.valueOf(recordLabels[i])).append("\uff1a").append(GameScreen3.saveSlots[i][0]).toString(), 49, 109 + i * 48, 0);
                        graphics.drawString(new StringBuffer(String.valueOf(timeLabel)).append("\uff1a").append(GameScreen3.formatPlayTime(i)).toString(), 49, 128 + i * 48, 0);
                    }
                    else
                    {
                        graphics.setColor(7763574);
                        graphics.fillRect(42, 107 + i * 48, 159, 44);
                        graphics.setColor(934292);
                        graphics.fillRect(41, 106 + i * 48, 158, 43);
                        ImageUtil.drawBorder(graphics, recordImages[1], 40, 105 + loadCursor * 48, 160, 45);
                        graphics.drawRegion(recordImages[0], 0, 0, recordImages[0].getWidth() >> 1, recordImages[0].getHeight(), 2, 192 - recordArrow, 122 + loadCursor * 48, 20);
                        graphics.drawRegion(recordImages[0], 0, 0, recordImages[0].getWidth() >> 1, recordImages[0].getHeight(), 0, 40 + recordArrow, 122 + loadCursor * 48, 20);
                        graphics.setColor(65021);
                        graphics.drawString(new StringBuffer(String.valueOf(recordLabels[i])).append("\uff1a").append(GameScreen3.saveSlots[i][0]).toString(), 49, 109 + i * 48, 0);
                        graphics.drawString(new StringBuffer(String.valueOf(timeLabel)).append("\uff1a").append(GameScreen3.formatPlayTime(i)).toString(), 49, 128 + i * 48, 0);
                    }
                }
                recordArrow = ++recordArrow > 2 ? 0 : recordArrow;
                ImageUtil.drawOutlineText("\u63090\u952e\u5220\u9664\u8bb0\u5f55", graphics, 120, 250, 17, 999830, 16777215);
                graphics.drawImage(recordImages[2], 120, 80, 17);
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            case pageSound:
            {
                // Everything on the sound page except the title sits 30 pixels lower than
                // volumeBoxPos says.
                int offsetY = 30;
                ImageUtil.fillAlpha(graphics, 0, 0, 240, 320, 1342177280);
                drawPanel(graphics, 27 + slideX, 67, 185, 210, 5492196);
                graphics.setColor(558800);
                graphics.fillRect(41, 111 + offsetY, 158, 63);
                graphics.setColor(934292);
                // Row 0 highlights the full-width volume box; any other row highlights the half
                // box at soundCol + 1.
                if (soundRow == 0)
                {
                    graphics.fillRect(volumeBoxPos[soundRow][0] + 1, volumeBoxPos[soundRow][1] + 1 + offsetY, 158, 63);
                    ImageUtil.drawBorder(graphics, soundImages[0], volumeBoxPos[soundRow][0], volumeBoxPos[soundRow][1] + offsetY, 160, 65);
                }
                else
                {
                    graphics.fillRect(volumeBoxPos[soundCol + 1][0] + 1, volumeBoxPos[soundCol + 1][1] + 1 + offsetY, 78, 63);
                    ImageUtil.drawBorder(graphics, soundImages[0], volumeBoxPos[soundCol + 1][0], volumeBoxPos[soundCol + 1][1] + offsetY, 80, 65);
                }
                // The number of filled bars equals volumeIndex.
                drawVolumeBars(graphics, 70, 150 + offsetY, 14, 5, 5, volumeIndex);
                if (soundRow == 0)
                {
                    // The arrows show which way the volume can still move: at 0 only the right
                    // arrow, at 4 only the mirrored left arrow, and both in between.
                    switch (volumeIndex)
                    {
                        case 0:
                            graphics.drawRegion(soundImages[8], soundImages[8].getWidth() >> 1, 0, soundImages[8].getWidth() >> 1, soundImages[8].getHeight(), 0, 175 + volumeArrow, 137 + offsetY, 20);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            graphics.drawRegion(soundImages[8], soundImages[8].getWidth() >> 1, 0, soundImages[8].getWidth() >> 1, soundImages[8].getHeight(), 2, 60 - volumeArrow, 137 + offsetY, 20);
                            graphics.drawRegion(soundImages[8], soundImages[8].getWidth() >> 1, 0, soundImages[8].getWidth() >> 1, soundImages[8].getHeight(), 0, 175 + volumeArrow, 137 + offsetY, 20);
                            break;
                        case 4:
                            graphics.drawRegion(soundImages[8], soundImages[8].getWidth() >> 1, 0, soundImages[8].getWidth() >> 1, soundImages[8].getHeight(), 2, 60 - volumeArrow, 137 + offsetY, 20);
                            break;
                        default:
                            break;
                    }
                    volumeArrow = ++volumeArrow > 2 ? 0 : volumeArrow;
                }
                graphics.drawImage(soundImages[2], 50, 105 + offsetY, 20);
                graphics.drawImage(soundImages[3], 170, 102 + offsetY, 20);
                graphics.drawImage(soundImages[1], 120, 80, 17);
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            }
            case pageHelp:
                ImageUtil.fillAlpha(graphics, 0, 0, 240, 320, 1342177280);
                drawPanel(graphics, 27 + slideX, 67, 185, 210, 5492196);
                ImageUtil.drawBorder(graphics, helpImages[0], 40, 89, 160, 170);
                graphics.drawImage(helpImages[1], 120, 80, 17);
                graphics.setColor(3053782);
                graphics.fillRect(51 + slideX, 100, 138, 148);
                // The text is centred on x 120 and taken from the page that handleKey chose.
                drawLines(graphics, 120, 110, helpPager.getPage(helpPage), 0, 17);
                // On the last page the arrow half is turned with transform 6
                // (Sprite.TRANS_ROT270), and before it with 5 (TRANS_ROT90), so its direction
                // shows whether more pages follow.
                if (helpPage >= helpPager.pageCount())
                {
                    graphics.drawRegion(helpImages[2], helpImages[2].getWidth() >> 1, 0, helpImages[2].getWidth() >> 1, helpImages[2].getHeight(), 6, 176, 235 + arrowOffset, 0);
                }
                else
                {
                    graphics.drawRegion(helpImages[2], helpImages[2].getWidth() >> 1, 0, helpImages[2].getWidth() >> 1, helpImages[2].getHeight(), 5, 176, 235 + arrowOffset, 0);
                }
                arrowOffset = ++arrowOffset > 2 ? 0 : arrowOffset;
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 0, 2, 240, 320);
                break;
            // The save page from openMenu(1) and the one from the system page draw the same
            // screen; they differ only in where back leads.
            case pageSave:
                drawSavePage(graphics);
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            case pageShop:
                drawShop(graphics);
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            case pageSystemSave:
                drawSavePage(graphics);
                ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
                break;
            default:
                break;
        }
    }

    /**
     * Draws four bars. Bar k sits k * (barWidth + 3) pixels right of x and is k * step taller, so
     * all bottoms line up at y + barHeight. Bars 1 to filled also get an inner fill, so volume 2
     * fills the two shortest bars.
     */
    private void drawVolumeBars(Graphics graphics, int x, int y, int barWidth, int barHeight, int step, int filled)
    {
        for (int bar = 1; bar < 5; bar++)
        {
            graphics.setColor(64767);
            graphics.drawRect(x + bar * (barWidth + 3) + 1, y - bar * step + 1, barWidth - 2, barHeight + bar * step - 2);
            graphics.setColor(107007);
            graphics.drawRect(x + bar * (barWidth + 3), y - bar * step, barWidth, barHeight + bar * step);
            for (int fill = 1; fill <= filled; fill++)
            {
                graphics.setColor(64767);
                graphics.fillRect(x + fill * (barWidth + 3) + 1 + 1, y - fill * step + 1 + 1, barWidth - 2 - 1, barHeight + fill * step - 2 - 1);
            }
        }
    }

    /**
     * Draws the level icon, then digits from an 11-glyph strip placed 25 pixels right of it and 5
     * pixels up.
     */
    private static void drawLevel(Graphics graphics, int value, int x, int y)
    {
        graphics.drawImage(hudImages[3], x, y, 20);
        ImageUtil.drawDigits(hudImages[4], value, x + 25, y - 5, hudImages[4].getWidth() / 11, 0, 0, 240, 320, graphics);
    }

    /**
     * Draws one status bar: row barIndex of a three-row label strip with the text " value/max" 30
     * pixels right, a bordered track 89 pixels wide between two end caps, and a fill clipped to
     * fill width * value / max. A value of 45 out of 90 on a 90-pixel fill shows 45 pixels; max
     * must be non-zero.
     */
    private void drawStatBar(Graphics graphics, int barIndex, int maxValue, int value, int x, int y)
    {
        graphics.drawRegion(statusImages[6], 0, 0 + barIndex * statusImages[6].getHeight() / 3, statusImages[6].getWidth(), statusImages[6].getHeight() / 3, 0, x, y, 20);
        graphics.setColor(1193046);
        graphics.drawString(new StringBuffer(" ").append(value).append("/").append(maxValue).toString(), x + 30, y, 20);
        graphics.drawImage(statusImages[11], x, y + statusImages[6].getHeight() / 3, 20);
        graphics.setColor(559052);
        graphics.fillRect(x + statusImages[11].getWidth(), y + statusImages[6].getHeight() / 3, 89, statusImages[11].getHeight());
        graphics.setColor(61951);
        graphics.fillRect(x + statusImages[11].getWidth(), y + statusImages[6].getHeight() / 3 + 1, 89, statusImages[11].getHeight() - 2);
        graphics.setColor(0);
        graphics.fillRect(x + statusImages[11].getWidth() + 1, y + statusImages[6].getHeight() / 3 + 2, 87, statusImages[11].getHeight() - 2 - 2);
        graphics.drawRegion(statusImages[11], 0, 0, statusImages[11].getWidth(), statusImages[11].getHeight(), 2, x + statusImages[11].getWidth() + 89, y + statusImages[6].getHeight() / 3, 20);
        graphics.setClip(x + statusImages[11].getWidth() - 3, y + statusImages[6].getHeight() / 3 + 2, statusImages[7].getWidth() * value / maxValue, statusImages[7].getHeight() >> 1);
        graphics.drawRegion(statusImages[7], 0, 0 + barIndex * statusImages[7].getHeight() / 3, statusImages[7].getWidth(), statusImages[7].getHeight() / 3, 0, x + statusImages[11].getWidth() - 3, y + statusImages[6].getHeight() / 3 + 2, 20);
        resetClip(graphics);
        graphics.drawRegion(statusImages[12], 0, 0 + barIndex * statusImages[12].getHeight() / 3, statusImages[12].getWidth(), statusImages[12].getHeight() / 3, 0, x - 15, y + 12, 20);
    }

    /**
     * Routes one key code to the current page. Keys 1 or 64 and 2 or 4096 step a cursor back and
     * forward, 4 or 256 and 8 or 1024 move it sideways, 1048576 or 512 confirm, and 131072 goes
     * back. Some pages also take 65536 as confirm and 16 as a page action. Most branches also
     * require no dialog and a visible menu.
     */
    public void handleKey(int key)
    {
        switch (menuPage)
        {
            case pageMain:
                // The entries wrap: forward from 6 goes to 1, and back from 1 goes to 6.
                if ((key == 2) || (key == 4096))
                {
                    mainCursor = ++mainCursor > 6 ? 1 : mainCursor;
                }
                else if ((key == 1) || (key == 64))
                {
                    mainCursor = --mainCursor < 1 ? 6 : mainCursor;
                }
                else if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    // Back on the main menu resumes play: it clears the menu flag and page state,
                    // closes the menu, stops the music and starts track 2, and sets
                    // GameScreen3.menuRequest to 2.
                    PlayState.menuOpen = false;
                    GameScreen3.instance.data.pageState = 0;
                    closeMenu();
                    SoundPlayer.stopMusic();
                    SoundPlayer.play(2, -1);
                    GameScreen3.menuRequest = 2;
                    System.out.println("\u6e38\u620f\u83dc\u5355\u8fd4\u56de\u6e38\u620f\u5185\u90e8");
                    System.gc();
                }
                else if ((key == 1048576) || (key == 512))
                {
                    // Confirm opens page mainCursor, loads its images and drops the main ones.
                    // Coming back later calls openMenu(0), which loads the main images again.
                    menuPage = mainCursor;
                    loadPage(menuPage);
                    releaseMainMenu();
                }
                break;
            case pageStatus:
                // Left and right switch between the two tabs.
                if ((key == 4 || key == 256 || key == 8 || key == 1024) && !isDialogVisible() && isMenuVisible())
                {
                    // With two tabs, stepping forward with wrap-around toggles the tab whichever
                    // way is pressed.
                    statusTab = ++statusTab > 1 ? 0 : statusTab;
                }
                else if (key == 131072 && !isDialogVisible() && isMenuVisible())
                {
                    // Leaving a page releases its images before openMenu(0) restores the main
                    // menu.
                    releasePage(pageStatus);
                    openMenu(0);
                }
                break;
            case pageSkill:
                if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    releasePage(pageSkill);
                    openMenu(0);
                }
                break;
            case pageEquip:
                if (equipSwapMode)
                {
                    handleEquipSwapKey(key);
                    break;
                }
                // The slot cursor moves on the 2 by 2 grid: sideways keys wrap through 0 to 3, and
                // vertical steps of 2 are clamped. Slot 1 down gives 3, slot 3 down stays 3, and
                // slot 2 up gives 0.
                if (!bagFocus)
                {
                    if ((key == 4) || (key == 256))
                    {
                        equipSlot = --equipSlot < 0 ? 3 : equipSlot;
                    }
                    else if ((key == 8) || (key == 1024))
                    {
                        equipSlot = ++equipSlot > 3 ? 0 : equipSlot;
                    }
                    else if ((key == 1) || (key == 64))
                    {
                        equipSlot = (equipSlot -= 2) < 0 ? 0 : equipSlot;
                    }
                    else if ((key == 2) || (key == 4096))
                    {
                        equipSlot = (equipSlot += 2) > 3 ? 3 : equipSlot;
                    }
                    else if ((key == 1048576) || (key == 512))
                    {
                        // Entering the bag puts the cursor on column 1, the first item cell next
                        // to the delete icon, on bag page 0.
                        bagCol = 1;
                        bagRow = 0;
                        GameScreen3.bagPage = 0;
                        GameScreen3.armourCount = 0;
                        GameScreen3.weaponCount = 0;
                        GameScreen3.accessoryCount = 0;
                        noticeTitle = null;
                        noticeHint = null;
                        int itemType;
                        // Slot 0 filters type 2, slot 1 type 3, and slots 2 and 3 type 4.
                        if (equipSlot == 0)
                        {
                            itemType = 2;
                        }
                        else if (equipSlot == 1)
                        {
                            itemType = 3;
                        }
                        else
                        {
                            itemType = 4;
                        }
                        GameScreen3.filterItems(itemType);
                        // filterItems fills the three counters. If the counter for the chosen type
                        // is 0, the notice is set, but focus still moves to the bag.
                        if (GameScreen3.armourCount == 0 && itemType == 3 || itemType == 2 && GameScreen3.weaponCount == 0 || GameScreen3.accessoryCount == 0 && itemType == 4)
                        {
                            System.out.println("\u6ca1\u6709\u5bf9\u5e94\u7684\u7269\u54c1 \u8bf7\u8fd4\u56de");
                            noticeTitle = "\u6ca1\u6709\u9002\u5408\u5f53\u524d\u7684\u88c5\u5907";
                            noticeHint = "\u8bf7\u8fd4\u56de!";
                        }
                        bagFocus = true;
                    }
                }
                else if ((key == 4) || (key == 256))
                {
                    // Bag columns wrap within 0 to 4.
                    bagCol = --bagCol < 0 ? 4 : bagCol;
                }
                else if ((key == 8) || (key == 1024))
                {
                    bagCol = ++bagCol > 4 ? 0 : bagCol;
                }
                else if ((key == 1) || (key == 64))
                {
                    // Moving up from row 0 scrolls back one bag page, but not below 0.
                    bagRow--;
                    if (bagRow < 0)
                    {
                        bagRow = 0;
                        GameScreen3.bagPage--;
                        if (GameScreen3.bagPage < 0)
                        {
                            GameScreen3.bagPage = 0;
                        }
                    }
                }
                else if ((key == 2) || (key == 4096))
                {
                    // Moving down from row 1 scrolls one page forward, up to the last page,
                    // ceil(size / 5) - 1. With 12 items there are 3 pages, so bagPage stops at 2.
                    bagRow++;
                    if (bagRow > 1)
                    {
                        bagRow = 1;
                        int size = GameScreen3.bagItems.size();
                        int pages = size / 5;
                        if (size % 5 != 0)
                        {
                            pages++;
                        }
                        GameScreen3.bagPage++;
                        if (GameScreen3.bagPage > pages - 1)
                        {
                            // An empty bag keeps page 0.
                            GameScreen3.bagPage = Math.max(pages - 1, 0);
                        }
                    }
                }
                else if ((key == 1048576) || (key == 512))
                {
                    // This is the same index as the drawn grid: cell 0 on page 0 is the delete
                    // icon, and an index n above 0 means bag item n - 1.
                    int index = bagRow * 5 + bagCol + GameScreen3.bagPage * 5;
                    int size = GameScreen3.bagItems.size();
                    // index 0 is the delete icon, items follow it
                    if (index == 0)
                    {
                        GameScreen3.unequipSlot(equipSlot);
                    }
                    else if (index > 0 && index - 1 < size)
                    {
                        // After equipping, the bag is refiltered with type 0 and focus returns to
                        // the slots.
                        GameScreen3.useItem(index - 1, equipSlot);
                        GameScreen3.filterItems(0);
                        bagFocus = false;
                    }
                    else
                    {
                        // An empty cell clears the notice and returns focus to the slots.
                        noticeTitle = null;
                        noticeHint = null;
                        GameScreen3.filterItems(0);
                        bagFocus = false;
                    }
                }
                // Back first leaves the bag if it has focus; otherwise it leaves the page for the
                // main menu. The notice is cleared either way.
                if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    noticeTitle = null;
                    noticeHint = null;
                    if (!bagFocus)
                    {
                        releasePage(pageEquip);
                        openMenu(0);
                        break;
                    }
                    bagFocus = false;
                    GameScreen3.filterItems(0);
                }
                break;
            case pageItem:
                // Left and right are ignored while the option popup is open. With the prompt open,
                // they lower or raise the percentage in steps of 5 within 30 to 95; otherwise they
                // switch the tab and reset the list to its top.
                if (((key == 4) || (key == 256)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    if (!GameScreen3.optionsOpen)
                    {
                        if (GameScreen3.promptOpen)
                        {
                            GameScreen3.autoUsePercent -= 5;
                            if (GameScreen3.autoUsePercent < 30)
                            {
                                GameScreen3.autoUsePercent = 30;
                            }
                        }
                        else
                        {
                            itemTab = ++itemTab > 1 ? 0 : itemTab;
                            if (itemTab == 1)
                            {
                                GameScreen3.filterItems(1);
                                GameScreen3.listCursor = 0;
                                GameScreen3.listTop = 0;
                            }
                            else
                            {
                                GameScreen3.filterItems(0);
                                GameScreen3.listCursor = 0;
                                GameScreen3.listTop = 0;
                            }
                        }
                    }
                }
                else if (((key == 8) || (key == 1024)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    if (!GameScreen3.optionsOpen)
                    {
                        if (GameScreen3.promptOpen)
                        {
                            GameScreen3.autoUsePercent += 5;
                            if (GameScreen3.autoUsePercent > 95)
                            {
                                GameScreen3.autoUsePercent = 95;
                            }
                        }
                        else
                        {
                            itemTab = --itemTab < 0 ? 1 : itemTab;
                            if (itemTab == 1)
                            {
                                GameScreen3.filterItems(1);
                                GameScreen3.listCursor = 0;
                                GameScreen3.listTop = 0;
                            }
                            else
                            {
                                GameScreen3.filterItems(0);
                                GameScreen3.listCursor = 0;
                                GameScreen3.listTop = 0;
                            }
                        }
                    }
                }
                else if (((key == 1) || (key == 64)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    // Up moves the option choice or the list cursor, clamped at 0. At the top row
                    // it scrolls listTop back instead, not below 0. Up and down do nothing while
                    // the prompt is open.
                    if (GameScreen3.optionsOpen)
                    {
                        GameScreen3.optionChoice--;
                        if (GameScreen3.optionChoice < 0)
                        {
                            GameScreen3.optionChoice = 0;
                        }
                    }
                    else if (!GameScreen3.promptOpen)
                    {
                        GameScreen3.listCursor--;
                        if (GameScreen3.listCursor < 0)
                        {
                            GameScreen3.listCursor = 0;
                            GameScreen3.listTop--;
                            if (GameScreen3.listTop < 0)
                            {
                                GameScreen3.listTop = 0;
                            }
                        }
                    }
                }
                else if (((key == 2) || (key == 4096)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    if (GameScreen3.optionsOpen)
                    {
                        GameScreen3.optionChoice++;
                        // The option choice is clamped to the last option.
                        if (GameScreen3.optionChoice > GameScreen3.itemOptions.length - 1)
                        {
                            GameScreen3.optionChoice = GameScreen3.itemOptions.length - 1;
                        }
                    }
                    else if (!GameScreen3.promptOpen)
                    {
                        GameScreen3.listCursor++;
                        // Moving past the fourth visible row scrolls down. For example, with 10
                        // items listTop may grow while below 6, so the last row shows the last
                        // item. Lists of 4 items or fewer never scroll.
                        if (GameScreen3.listCursor > 3)
                        {
                            int size = GameScreen3.bagItems.size();
                            if (size > 4 && GameScreen3.listTop < size - 4)
                            {
                                GameScreen3.listTop++;
                                if (GameScreen3.listTop > size)
                                {
                                    GameScreen3.listTop = size;
                                }
                            }
                            GameScreen3.listCursor = 3;
                        }
                    }
                }
                else if (((key == 1048576) || (key == 512) || (key == 65536)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    // Confirm acts on item listTop + listCursor, and only items of kind 0 respond.
                    // It works in steps: the first confirm opens the options, the next acts on the
                    // chosen option, and if that opened the prompt, a further confirm stores its
                    // percentage.
                    int index = GameScreen3.listTop + GameScreen3.listCursor;
                    huluwa.log(new StringBuffer("\u9009\u4e2d\u7684ID=").append(index).toString());
                    if (index >= 0 && index < GameScreen3.bagItems.size())
                    {
                        ItemCard item = (ItemCard) GameScreen3.bagItems.elementAt(index);
                        // restoresBoth is set when the item has both an HP restore and an MP
                        // restore; such items get useOptions, and all others get autoUseOptions.
                        int restoresBoth = 0;
                        if (item.getHpRestore() != -1 && item.getMpRestore() != -1)
                        {
                            restoresBoth = 1;
                        }
                        if (item.getKind() == 0)
                        {
                            if (!GameScreen3.optionsOpen && !GameScreen3.promptOpen)
                            {
                                GameScreen3.optionChoice = 0;
                                GameScreen3.itemOptions = restoresBoth != 0 ? GameScreen3.useOptions : GameScreen3.autoUseOptions;
                                GameScreen3.optionsOpen = true;
                            }
                            else if (GameScreen3.promptOpen)
                            {
                                // The prompt stores "code,percent" (for example, percent 60 gives
                                // the item code followed by ",60") in the HP setting if the item
                                // restores HP, otherwise in the MP setting, then saves the
                                // settings.
                                if (item.getHpRestore() != -1)
                                {
                                    GameScreen3.pendingRestoreHp = new StringBuffer(String.valueOf(item.getCode())).append(",").append(GameScreen3.autoUsePercent).toString();
                                }
                                else if (item.getMpRestore() != -1)
                                {
                                    GameScreen3.pendingRestoreMp = new StringBuffer(String.valueOf(item.getCode())).append(",").append(GameScreen3.autoUsePercent).toString();
                                }
                                GameScreen3.saveAutoSettings();
                                GameScreen3.promptOpen = false;
                            }
                            else
                            {
                                // For single-restore items, option 0 opens the prompt preset to
                                // the default HP or MP percent, option 1 uses the item, and option
                                // 2 just closes. For items that restore both, option 0 uses the
                                // item and option 1 closes.
                                if (restoresBoth == 0)
                                {
                                    if (GameScreen3.optionChoice == 0)
                                    {
                                        if (item.getHpRestore() != -1)
                                        {
                                            GameScreen3.autoUsePercent = GameScreen3.defaultHpPercent;
                                        }
                                        else if (item.getMpRestore() != -1)
                                        {
                                            GameScreen3.autoUsePercent = GameScreen3.defaultMpPercent;
                                        }
                                        GameScreen3.promptOpen = true;
                                        GameScreen3.optionsOpen = false;
                                    }
                                    else if (GameScreen3.optionChoice == 1)
                                    {
                                        GameScreen3.useItem(index, 0);
                                        GameScreen3.optionsOpen = false;
                                    }
                                    else if (GameScreen3.optionChoice == 2)
                                    {
                                        GameScreen3.optionsOpen = false;
                                    }
                                }
                                else if (GameScreen3.optionChoice == 0)
                                {
                                    GameScreen3.useItem(index, 0);
                                    GameScreen3.optionsOpen = false;
                                }
                                else if (GameScreen3.optionChoice == 1)
                                {
                                    GameScreen3.optionsOpen = false;
                                }
                                huluwa.log(new StringBuffer("\u540d\u79f0=").append(item.getName()).toString());
                                huluwa.log(new StringBuffer("Ename=").append(item.getCode()).toString());
                            }
                        }
                    }
                }
                // Back unwinds one layer at a time: first the popup, then the prompt, then the
                // page itself.
                if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    if (GameScreen3.optionsOpen)
                    {
                        GameScreen3.optionsOpen = false;
                        break;
                    }
                    if (GameScreen3.promptOpen)
                    {
                        GameScreen3.promptOpen = false;
                        break;
                    }
                    releasePage(pageItem);
                    openMenu(0);
                }
                break;
            case pageTask:
                if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    releasePage(pageTask);
                    openMenu(0);
                }
                break;
            case pageSystem:
                // While confirming, only 65536 (return to the title and close the menu) and 131072
                // (cancel) do anything, and every key returns here.
                if (confirmExit)
                {
                    if (key == 65536)
                    {
                        GameScreen3.returnToTitle();
                        closeMenu();
                        confirmExit = false;
                    }
                    else if (key == 131072)
                    {
                        confirmExit = false;
                    }
                    return;
                }
                if (((key == 2) || (key == 4096)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    // Six entries, wrapping between 0 and 5.
                    systemCursor = ++systemCursor > 5 ? 0 : systemCursor;
                }
                else if (((key == 1) || (key == 64)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    systemCursor = --systemCursor < 0 ? 5 : systemCursor;
                }
                else if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    releasePage(pageSystem);
                    openMenu(0);
                }
                else if (((key == 65536) || (key == 1048576) || (key == 512)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    switch (systemCursor)
                    {
                        // Entry 0 resumes play the same way back does on the main menu, also
                        // releasing the system images.
                        case 0:
                            SoundPlayer.stopMusic();
                            SoundPlayer.play(2, -1);
                            GameScreen3.menuRequest = 2;
                            GameScreen3.instance.data.pageState = 0;
                            releasePage(pageSystem);
                            closeMenu();
                            System.gc();
                            break;
                        case 1:
                            // Entry 1 opens the save page that returns here; entries 2, 3 and 4
                            // open the load, sound and help pages.
                            menuPage = pageSystemSave;
                            loadPage(menuPage);
                            break;
                        case 2:
                            menuPage = pageLoad;
                            loadPage(menuPage);
                            break;
                        case 3:
                            menuPage = pageSound;
                            // The volume page starts from the current music volume held in
                            // SoundPlayer.volumeLevel.
                            volumeIndex = SoundPlayer.volumeLevel;
                            loadPage(menuPage);
                            break;
                        case 4:
                            menuPage = pageHelp;
                            helpPage = 1;
                            // A new pager is built every time help opens, starting at page 1.
                            helpPager = new TextPager(helpText, 130, 200, 10, font);
                            loadPage(menuPage);
                            break;
                        case 5:
                            // Entry 5 only raises the confirmation; the exit itself happens on a
                            // later key.
                            confirmExit = true;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case pageLoad:
                // The load page steps through the slots with keys 1 and 2 only, wrapping over 0 to
                // 2.
                if ((key == 1) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    loadCursor = --loadCursor < 0 ? 2 : loadCursor;
                }
                else if ((key == 2) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    loadCursor = ++loadCursor > 2 ? 0 : loadCursor;
                }
                else if (((key == 1048576) || (key == 512)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    // recordLoaded is set before loadRecord runs, and then the menu closes.
                    GameScreen3.recordLoaded = true;
                    GameScreen3.loadRecord(loadCursor);
                    closeMenu();
                }
                // Key 16 deletes the selected slot's record and keeps the page open.
                if ((key == 16) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    GameScreen3.deleteRecord(loadCursor);
                }
                // Back returns to the system page. Its images are still loaded, and drawMenu's
                // system case calls loadPage anyway.
                if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    loadCursor = 0;
                    releasePage(pageLoad);
                    menuPage = pageSystem;
                }
                break;
            case pageSound:
                // In row 0 every key, not only left and right, rewrites SoundPlayer.volumeLevel
                // and stops the music. musicOn follows whether the volume is above 0.
                if (soundRow == 0)
                {
                    if (((key == 4) || (key == 256)) && (!isDialogVisible()) && (isMenuVisible()))
                    {
                        volumeIndex = --volumeIndex < 0 ? 0 : volumeIndex;
                    }
                    else if (((key == 8) || (key == 1024)) && (!isDialogVisible()) && (isMenuVisible()))
                    {
                        volumeIndex = ++volumeIndex > 4 ? 4 : volumeIndex;
                        huluwa.log(new StringBuffer("game_stateus_system_set_volume_index===").append(volumeIndex).toString());
                    }
                    SoundPlayer.volumeLevel = volumeIndex;
                    SoundPlayer.stopMusic();
                    if (SoundPlayer.volumeLevel > 0)
                    {
                        GameScreen3.musicOn = true;
                    }
                    else
                    {
                        GameScreen3.musicOn = false;
                    }
                }
                // Confirm and back both keep the current volume and return to the system page.
                if (((key == 65536) || (key == 1048576)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    soundRow = 0;
                    releasePage(pageSound);
                    menuPage = pageSystem;
                }
                else if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    soundRow = 0;
                    releasePage(pageSound);
                    menuPage = pageSystem;
                }
                break;
            case pageHelp:
                if ((key == 1) || (key == 64))
                {
                    // Help pages are clamped between 1 and the pager's page count.
                    helpPage = --helpPage < 1 ? 1 : helpPage;
                }
                else if ((key == 2) || (key == 4096))
                {
                    helpPage = ++helpPage > helpPager.pageCount() ? helpPager.pageCount() : helpPage;
                }
                if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    releasePage(pageHelp);
                    menuPage = pageSystem;
                }
                break;
            case pageSave:
                if ((key == 1) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    saveCursor = --saveCursor < 0 ? 2 : saveCursor;
                }
                else if ((key == 2) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    saveCursor = ++saveCursor > 2 ? 0 : saveCursor;
                }
                else if (((key == 1048576) || (key == 512)) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    huluwa.log(new StringBuffer(" \u4fdd\u5b58\u8bb0\u5f55 - <GGameDialogue.java>").append(saveCursor).toString());
                    // Confirming on the save page passes the selected slot, 0 to 2, to
                    // GameScreen3.saveRecord.
                    GameScreen3.saveRecord(saveCursor);
                }
                // Back from this save page, opened by openMenu(1), closes the whole menu and
                // releases the save images.
                if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    GameScreen3.instance.data.pageState = 0;
                    releaseSaveImages();
                    closeMenu();
                    System.gc();
                }
                break;
            case pageShop:
                // While the buy popup is open, left and right change the quantity instead of the
                // grid column.
                if ((key == 4) || (key == 256))
                {
                    if (!GameScreen3.buyMenuOpen)
                    {
                        shopCol = --shopCol < 0 ? 4 : shopCol;
                    }
                    else
                    {
                        // The quantity never drops below 1.
                        GameScreen3.buyCount--;
                        if (GameScreen3.buyCount < 1)
                        {
                            GameScreen3.buyCount = 1;
                        }
                    }
                }
                else if ((key == 8) || (key == 1024))
                {
                    if (!GameScreen3.buyMenuOpen)
                    {
                        shopCol = ++shopCol > 4 ? 0 : shopCol;
                    }
                    else
                    {
                        GameScreen3.buyCount++;
                        // Buying caps the quantity at 99; selling caps it at the count of the
                        // selected bag stack.
                        if (shopMode == 0)
                        {
                            if (GameScreen3.buyCount > 99)
                            {
                                GameScreen3.buyCount = 99;
                            }
                        }
                        else
                        {
                            int index = 5 * shopRow + shopCol + GameScreen3.shopPage * 5;
                            if (index >= 0 && index < GameScreen3.bagItems.size())
                            {
                                ItemCard item = (ItemCard) GameScreen3.bagItems.elementAt(index);
                                if (GameScreen3.buyCount > item.getCount())
                                {
                                    GameScreen3.buyCount = item.getCount();
                                }
                            }
                        }
                    }
                }
                else if ((key == 1) || (key == 64))
                {
                    if (!GameScreen3.buyMenuOpen)
                    {
                        // Up at row 0 scrolls back one shop page, but not below 0. With the popup
                        // open, up moves the confirm choice instead.
                        shopRow--;
                        if (shopRow < 0)
                        {
                            shopRow = 0;
                            GameScreen3.shopPage--;
                            if (GameScreen3.shopPage < 0)
                            {
                                GameScreen3.shopPage = 0;
                            }
                        }
                    }
                    else
                    {
                        GameScreen3.confirmChoice--;
                        if (GameScreen3.confirmChoice < 0)
                        {
                            GameScreen3.confirmChoice = 0;
                        }
                    }
                }
                else if ((key == 2) || (key == 4096))
                {
                    if (!GameScreen3.buyMenuOpen)
                    {
                        // Down at row 2 scrolls forward one page, up to ceil(size / 5) - 1. With
                        // 23 items there are 5 pages, so shopPage stops at 4.
                        shopRow++;
                        if (shopRow > 2)
                        {
                            shopRow = 2;
                            // Selling pages through the bag, buying through the shop's stock.
                            int size = shopMode == 1 ? GameScreen3.bagItems.size() : GameScreen3.shopItems.size();
                            int pages = size / 5;
                            if (size % 5 != 0)
                            {
                                pages++;
                            }
                            GameScreen3.shopPage++;
                            if (GameScreen3.shopPage > pages - 1)
                            {
                                GameScreen3.shopPage = pages - 1;
                            }
                        }
                    }
                    else
                    {
                        GameScreen3.confirmChoice++;
                        if (GameScreen3.confirmChoice > GameScreen3.confirmOptions.length - 1)
                        {
                            GameScreen3.confirmChoice = GameScreen3.confirmOptions.length - 1;
                        }
                    }
                }
                else if (key == 16)
                {
                    // Key 16 swaps buy and sell, resets the cursor and page, and refreshes the bag
                    // list when switching to sell.
                    if (!GameScreen3.buyMenuOpen)
                    {
                        shopMode = ++shopMode > 1 ? 0 : shopMode;
                        shopRow = 0;
                        shopCol = 0;
                        GameScreen3.shopPage = 0;
                        if (shopMode == 1)
                        {
                            GameScreen3.filterItems(5);
                        }
                    }
                }
                else if ((key == 1048576) || (key == 512) || (key == 65536))
                {
                    // This is the same index drawShop uses for the highlighted cell.
                    int index = 5 * shopRow + shopCol + GameScreen3.shopPage * 5;
                    if (GameScreen3.buyMenuOpen)
                    {
                        // With the popup open and choice 0, confirm buys from the stock or sells
                        // from the bag using buyCount. Success resets the count and closes the
                        // popup; failure leaves it open. Any other choice cancels.
                        if (GameScreen3.confirmChoice == 0)
                        {
                            if (shopMode == 0)
                            {
                                if (index >= 0 && index < GameScreen3.shopItems.size())
                                {
                                    if (GameScreen3.buyItem((ItemCard) GameScreen3.shopItems.elementAt(index), GameScreen3.buyCount))
                                    {
                                        huluwa.log("\u8d2d\u4e70\u6210\u529f");
                                        GameScreen3.buyCount = 1;
                                        GameScreen3.buyMenuOpen = false;
                                    }
                                    else
                                    {
                                        huluwa.log("\u91d1\u989d\u4e0d\u8db3");
                                    }
                                }
                                huluwa.log(new StringBuffer("\u4e70|index = ").append(5 * shopRow + shopCol + GameScreen3.shopPage * 5).toString());
                            }
                            else
                            {
                                if (index >= 0 && index < GameScreen3.bagItems.size())
                                {
                                    if (GameScreen3.sellItem((ItemCard) GameScreen3.bagItems.elementAt(index), GameScreen3.buyCount))
                                    {
                                        huluwa.log("\u5356\u51fa\u6210\u529f");
                                        GameScreen3.buyCount = 1;
                                        GameScreen3.buyMenuOpen = false;
                                        // Selling changes the bag, so it is refiltered.
                                        GameScreen3.filterItems(5);
                                    }
                                    else
                                    {
                                        huluwa.log("\u6ca1\u6709\u90a3\u4e48\u591a\uff1f");
                                    }
                                }
                                huluwa.log(new StringBuffer("\u5356|index = ").append(5 * shopRow + shopCol + GameScreen3.shopPage * 5).toString());
                            }
                        }
                        else
                        {
                            GameScreen3.buyCount = 1;
                            GameScreen3.buyMenuOpen = false;
                        }
                    }
                    else if (shopMode == 0)
                    {
                        // With the popup closed, confirm on an existing item opens the popup with
                        // choice 0 and quantity 1; empty cells do nothing.
                        if (index >= 0 && index < GameScreen3.shopItems.size())
                        {
                            GameScreen3.confirmChoice = 0;
                            GameScreen3.buyCount = 1;
                            GameScreen3.buyMenuOpen = true;
                        }
                    }
                    else if (index >= 0 && index < GameScreen3.bagItems.size())
                    {
                        GameScreen3.confirmChoice = 0;
                        GameScreen3.buyCount = 1;
                        GameScreen3.buyMenuOpen = true;
                    }
                }
                // Back closes the popup first. Otherwise it resets the shop cursor, releases the
                // shop images and closes the menu.
                if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
                {
                    if (GameScreen3.buyMenuOpen)
                    {
                        GameScreen3.buyMenuOpen = false;
                        break;
                    }
                    shopRow = 0;
                    shopCol = 0;
                    GameScreen3.shopPage = 0;
                    releaseShop();
                    closeMenu();
                }
                break;
            case pageSystemSave:
                // On the system save page, keys 1 and 2 step the slot, confirm saves to it, and
                // back returns to the system page without closing the menu.
                if (key == 1)
                {
                    saveCursor = --saveCursor < 0 ? 2 : saveCursor;
                }
                else if (key == 2)
                {
                    saveCursor = ++saveCursor > 2 ? 0 : saveCursor;
                }
                else if ((key == 1048576) || (key == 512))
                {
                    huluwa.log(new StringBuffer(" \u4fdd\u5b58\u8bb0\u5f55 - <GGameDialogue.java>").append(saveCursor).toString());
                    GameScreen3.saveRecord(saveCursor);
                }
                if (key == 131072)
                {
                    soundRow = 0;
                    menuPage = pageSystem;
                    System.gc();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lazily loads the images a page needs and prepares its data; each branch returns whether the
     * page is ready. Images shared with other pages are loaded only if missing.
     */
    private boolean loadPage(int page)
    {
        switch (page)
        {
            case pageStatus:
                if (statusImages == null)
                {
                    statusImages = new Image[15];
                    for (int i = 0; i < statusImages.length; i++)
                    {
                        statusImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_N_").append(i).append(".png").toString());
                    }
                }
                if (adornImage == null)
                {
                    adornImage = ImageUtil.loadImage("/GameUI/skillAdorn.png");
                }
                if (frameBg == null)
                {
                    frameBg = ImageUtil.loadImage("/GameUI/D_bg_1.png");
                }
                statusTab = 0;
                return (systemImages != null) && (adornImage != null) && (frameBg != null);
            case pageSkill:
                if (skillImages == null)
                {
                    skillImages = new Image[3];
                    for (int i = 0; i < skillImages.length; i++)
                    {
                        skillImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_SK_").append(i).append(".png").toString());
                    }
                }
                if (frameBg == null)
                {
                    frameBg = ImageUtil.loadImage("/GameUI/D_bg_1.png");
                }
                return (skillImages != null) && (frameBg != null);
            case pageEquip:
                if (equipImages == null)
                {
                    equipImages = new Image[4];
                    equipImages[0] = ImageUtil.loadImage("/GameUI/G_M_N_4.png");
                    for (int i = 1; i < equipImages.length; i++)
                    {
                        equipImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_E_").append(i).append(".png").toString());
                    }
                }
                if (frameBg == null)
                {
                    frameBg = ImageUtil.loadImage("/GameUI/D_bg_1.png");
                }
                if (adornImage == null)
                {
                    adornImage = ImageUtil.loadImage("/GameUI/skillAdorn.png");
                }
                if (equipSlotImages == null)
                {
                    equipSlotImages = new Image[6];
                    for (int i = 0; i < equipSlotImages.length; i++)
                    {
                        equipSlotImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/gp0").append(i + 1).append(".png").toString());
                    }
                }
                if (deleteIcon == null)
                {
                    deleteIcon = ImageUtil.loadImage("/GameUI/deleteProps.png");
                }
                // Entering the equipment page refilters the bag with type 0.
                GameScreen3.filterItems(0);
                return (equipImages != null) && (adornImage != null) && (adornImage != null);
            case pageItem:
                if (itemImages == null)
                {
                    itemImages = new Image[3];
                    itemImages[0] = ImageUtil.loadImage("/GameUI/G_M_E_1.png");
                    for (int i = 1; i < 2; i++)
                    {
                        itemImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_IT_").append(i).append(".png").toString());
                    }
                    itemImages[2] = ImageUtil.loadImage("/GameUI/opNext.png");
                }
                if (frameBg == null)
                {
                    frameBg = ImageUtil.loadImage("/GameUI/D_bg_1.png");
                }
                // Entering the item page applies tab 1's filter and starts at the top of the list.
                GameScreen3.filterItems(1);
                GameScreen3.listCursor = 0;
                GameScreen3.listTop = 0;
                return (itemImages != null) && (adornImage != null);
            case pageTask:
                if (taskImages == null)
                {
                    taskImages = new Image[3];
                    for (int i = 0; i < taskImages.length; i++)
                    {
                        taskImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_T_").append(i).append(".png").toString());
                    }
                }
                // GameScreen3.taskFlag chooses the task text: flag n uses text 106 + n - 1, so
                // flag 3 uses text 108. With flag 0 the pager stays null and the page shows an
                // empty box.
                taskPager = null;
                if (GameScreen3.taskFlag > 0)
                {
                    taskPager = new TextPager(GameScreen3.instance.getText(106 + (GameScreen3.taskFlag - 1)), 136, 145, 10, font);
                }
                return taskImages != null;
            case pageSystem:
                if (systemImages == null)
                {
                    systemImages = new Image[2];
                    for (int i = 0; i < systemImages.length; i++)
                    {
                        systemImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_S_").append(i).append(".png").toString());
                    }
                }
                return systemImages != null;
            case pageLoad:
                if (recordImages == null)
                {
                    recordImages = new Image[3];
                    recordImages[0] = ImageUtil.loadImage("/GameUI/G_M_S_S_8.png");
                    recordImages[1] = ImageUtil.loadImage("/GameUI/G_M_T_2.png");
                    for (int i = 2; i < recordImages.length; i++)
                    {
                        recordImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_S_L_").append(i).append(".png").toString());
                    }
                }
                return recordImages != null;
            case pageSound:
                if (soundImages == null)
                {
                    soundImages = new Image[9];
                    soundImages[0] = ImageUtil.loadImage("/GameUI/G_M_T_2.png");
                    for (int i = 1; i < soundImages.length; i++)
                    {
                        soundImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/G_M_S_S_").append(i).append(".png").toString());
                    }
                }
                return soundImages != null;
            case pageHelp:
                if (helpImages == null)
                {
                    helpImages = new Image[3];
                    helpImages[0] = ImageUtil.loadImage("/GameUI/G_M_T_2.png");
                    helpImages[1] = ImageUtil.loadImage("/GameUI/G_M_S_H.png");
                    helpImages[2] = ImageUtil.loadImage("/GameUI/G_M_S_S_8.png");
                }
                return helpImages != null;
            default:
                return false;
        }
    }

    /**
     * Drops a page's images when the page is left. frameBg and adornImage are shared, so releasing
     * one page also clears them for the others, and the next loadPage reloads them. The main, save
     * and shop images are released elsewhere.
     */
    private void releasePage(int page)
    {
        switch (page)
        {
            case pageStatus:
                if (statusImages != null)
                {
                    for (int i = 0; i < statusImages.length; i++)
                    {
                        statusImages[i] = null;
                    }
                    statusImages = null;
                }
                if (adornImage != null)
                {
                    adornImage = null;
                }
                if (frameBg != null)
                {
                    frameBg = null;
                }
                break;
            case pageSkill:
                if (skillImages != null)
                {
                    for (int i = 0; i < skillImages.length; i++)
                    {
                        skillImages[i] = null;
                    }
                    skillImages = null;
                }
                if (frameBg != null)
                {
                    frameBg = null;
                }
                break;
            case pageEquip:
                if (equipImages != null)
                {
                    for (int i = 0; i < equipImages.length; i++)
                    {
                        equipImages[i] = null;
                    }
                    equipImages = null;
                }
                if (equipSlotImages != null)
                {
                    for (byte i = 0; i < equipSlotImages.length; i++)
                    {
                        equipSlotImages[i] = null;
                    }
                    equipSlotImages = null;
                }
                deleteIcon = null;
                if (frameBg != null)
                {
                    frameBg = null;
                }
                if (adornImage != null)
                {
                    adornImage = null;
                }
                break;
            case pageItem:
                if (itemImages != null)
                {
                    for (int i = 0; i < itemImages.length; i++)
                    {
                        itemImages[i] = null;
                    }
                    itemImages = null;
                }
                if (frameBg != null)
                {
                    frameBg = null;
                }
                break;
            case pageTask:
                if (taskImages != null)
                {
                    for (int i = 0; i < taskImages.length; i++)
                    {
                        taskImages[i] = null;
                    }
                    taskImages = null;
                }
                taskPager = null;
                break;
            case pageSystem:
                if (systemImages != null)
                {
                    for (int i = 0; i < systemImages.length; i++)
                    {
                        systemImages[i] = null;
                    }
                    systemImages = null;
                }
                break;
            case pageLoad:
                if (recordImages != null)
                {
                    for (int i = 0; i < recordImages.length; i++)
                    {
                        recordImages[i] = null;
                    }
                    recordImages = null;
                }
                break;
            case pageSound:
                if (soundImages != null)
                {
                    for (int i = 0; i < soundImages.length; i++)
                    {
                        soundImages[i] = null;
                    }
                    soundImages = null;
                }
                break;
            case pageHelp:
                if (helpImages != null)
                {
                    for (int i = 0; i < helpImages.length; i++)
                    {
                        helpImages[i] = null;
                    }
                    helpImages = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rim images for drawPanel, loaded on first use and released by resetMenu, releaseSaveImages
     * and releaseShop.
     */
    private static boolean loadRim()
    {
        if (rimImages == null)
        {
            rimImages = new Image[3];
            for (int i = 0; i < rimImages.length; i++)
            {
                rimImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/rim_1_").append(i).append(".png").toString());
            }
        }
        return rimImages != null;
    }

    private static void releaseRim()
    {
        if (rimImages != null)
        {
            for (int i = 0; i < rimImages.length; i++)
            {
                rimImages[i] = null;
            }
            rimImages = null;
        }
    }

    /**
     * Draws a filled panel with a tiled rim, clipped to the panel. The edges use rim[0]: the
     * bottom turned 180 degrees with transform 3 and the sides turned with 6 and 5. The corners
     * use rim[1] and rim[2] and their 180-degree turns. Only whole tiles go along the edges, so a
     * 185-pixel panel with 16-pixel tiles gets 11 tiles.
     */
    public static void drawPanel(Graphics graphics, int x, int y, int width, int height, int color)
    {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setClip(x, y, width, height);
        if (loadRim())
        {
            for (int i = 0; i < width / rimImages[0].getWidth(); i++)
            {
                graphics.drawImage(rimImages[0], x + i * rimImages[0].getWidth(), y, 20);
                graphics.drawRegion(rimImages[0], 0, 0, rimImages[0].getWidth(), rimImages[0].getHeight(), 3, x + i * rimImages[0].getWidth(), y + height - rimImages[0].getHeight(), 20);
            }
            for (int i = 0; i < height / rimImages[0].getHeight(); i++)
            {
                graphics.drawRegion(rimImages[0], 0, 0, rimImages[0].getWidth(), rimImages[0].getHeight(), 6, x, y + i * rimImages[0].getWidth(), 20);
                graphics.drawRegion(rimImages[0], 0, 0, rimImages[0].getWidth(), rimImages[0].getHeight(), 5, x + width - rimImages[0].getHeight(), y + i * rimImages[0].getWidth(), 20);
            }
            graphics.drawImage(rimImages[1], x, y, 20);
            graphics.drawRegion(rimImages[1], 0, 0, rimImages[1].getWidth(), rimImages[1].getHeight(), 3, x + width - rimImages[1].getWidth(), y + height - rimImages[1].getHeight(), 20);
            graphics.drawImage(rimImages[2], x + width - rimImages[2].getWidth(), y, 20);
            graphics.drawRegion(rimImages[2], 0, 0, rimImages[2].getWidth(), rimImages[2].getHeight(), 3, x, y + height - rimImages[2].getHeight(), 20);
        }
        resetClip(graphics);
    }

    /**
     * Save page images: border, title and arrow. The array is created once, so the result is true
     * from then on.
     */
    private static boolean loadSaveImages()
    {
        if (saveImages == null)
        {
            saveImages = new Image[3];
            saveImages[0] = ImageUtil.loadImage("/GameUI/G_M_T_2.png");
            saveImages[1] = ImageUtil.loadImage("/GameUI/G_S_1.png");
            saveImages[2] = ImageUtil.loadImage("/GameUI/G_M_S_S_8.png");
        }
        return saveImages != null;
    }

    /**
     * Releases the save images and the rim; the save page opened by openMenu(1) calls it when
     * closing.
     */
    public static void releaseSaveImages()
    {
        if (saveImages != null)
        {
            for (int i = 0; i < saveImages.length; i++)
            {
                saveImages[i] = null;
            }
            saveImages = null;
        }
        releaseRim();
    }

    /**
     * Same layout as the load page, but every element follows slideX and the cursor is saveCursor;
     * this method also advances the slide itself.
     */
    public void drawSavePage(Graphics graphics)
    {
        if (!loadSaveImages())
        {
            return;
        }
        ImageUtil.fillAlpha(graphics, 0, 0, 240, 320, 1342177280);
        drawPanel(graphics, 27 + slideX, 67, 185, 210, 5492196);
        graphics.drawImage(saveImages[1], 120 + slideX, 80, 17);
        for (int i = 0; i < 3; i++)
        {
            if (i != saveCursor)
            {
                graphics.setColor(558800);
                graphics.fillRect(41 + slideX, 106 + i * 48, 158, 43);
                graphics.setColor(934292);
                graphics.drawString(new StringBuffer(String.valueOf(recordLabels[i])).append("\uff1a").append(GameScreen3.saveSlots[i][0]).toString(), 49 + slideX, 109 + i * 48, 0);
                graphics.drawString(new StringBuffer(String.valueOf(timeLabel)).append("\uff1a").append(GameScreen3.formatPlayTime(i)).toString(), 49 + slideX, 128 + i * 48, 0);
            }
            else
            {
                graphics.setColor(7763574);
                graphics.fillRect(42 + slideX, 107 + i * 48, 159, 44);
                graphics.setColor(934292);
                graphics.fillRect(41 + slideX, 106 + i * 48, 158, 43);
                ImageUtil.drawBorder(graphics, saveImages[0], 40 + slideX, 105 + saveCursor * 48, 160, 45);
                graphics.drawRegion(saveImages[2], 0, 0, saveImages[2].getWidth() >> 1, saveImages[2].getHeight(), 2, 192 + slideX - recordArrow, 122 + saveCursor * 48, 20);
                graphics.drawRegion(saveImages[2], 0, 0, saveImages[2].getWidth() >> 1, saveImages[2].getHeight(), 0, 40 + slideX + recordArrow, 122 + saveCursor * 48, 20);
                graphics.setColor(65021);
                graphics.drawString(new StringBuffer(String.valueOf(recordLabels[i])).append("\uff1a").append(GameScreen3.saveSlots[i][0]).toString(), 40 + slideX + 9, 109 + i * 48, 0);
                graphics.drawString(new StringBuffer(String.valueOf(timeLabel)).append("\uff1a").append(GameScreen3.formatPlayTime(i)).toString(), 40 + slideX + 9, 128 + i * 48, 0);
            }
        }
        recordArrow = ++recordArrow > 2 ? 0 : recordArrow;
        slideX = (slideX -= (slideStep -= 5) < 2 ? 2 : slideStep) < 0 ? 0 : slideX;
    }

    /**
     * Loads the four digit strips, the dot and the property sheet once each; the result checks
     * only the digit array.
     */
    private static boolean loadNumbers()
    {
        if (numberImages == null)
        {
            numberImages = new Image[4];
            for (int i = 0; i < numberImages.length; i++)
            {
                numberImages[i] = ImageUtil.loadImage(new StringBuffer("/GameUI/num_").append(i).append(".png").toString());
            }
        }
        if (dotImage == null)
        {
            dotImage = ImageUtil.loadImage("/GameUI/dian.png");
        }
        if (propertyImage == null)
        {
            propertyImage = ImageUtil.loadImage("/GameUI/HeroProperty.png");
        }
        return numberImages != null;
    }

    /**
     * Loads the shop images, the shared commonBox and the number images; the shop then draws gold
     * with numberImages[0].
     */
    private static boolean loadShop()
    {
        if (shopImages == null)
        {
            shopImages = new Image[4];
            shopImages[0] = ImageUtil.loadImage("/GameUI/G_M_SHOP_0.png");
            shopImages[1] = ImageUtil.loadImage("/GameUI/G_M_SHOP_1.png");
            shopImages[2] = ImageUtil.loadImage("/GameUI/D_bg_1.png");
            shopImages[3] = ImageUtil.loadImage("/GameUI/G_M_N_13.png");
        }
        if (commonBox == null)
        {
            commonBox = ImageUtil.loadImage("/GameUI/commomBox.png");
        }
        loadNumbers();
        return shopImages != null && shopImages != null && loadNumbers();
    }

    /**
     * Releases the shop images and the rim, but leaves commonBox and the number images loaded.
     */
    public static void releaseShop()
    {
        if (shopImages != null)
        {
            for (int i = 0; i < shopImages.length; i++)
            {
                shopImages[i] = null;
            }
            shopImages = null;
        }
        releaseRim();
    }

    /**
     * Draws the shop for one frame: mode tabs, a 3 by 5 grid, details of the selected cell, the
     * quantity popup and the gold. Nothing is drawn if loadShop reports failure.
     */
    private void drawShop(Graphics graphics)
    {
        // Extra height added to the panel and the detail area, which also moves the gold row down.
        int extraHeight = 30;
        if (!loadShop())
        {
            return;
        }
        ImageUtil.fillAlpha(graphics, 0, 0, 240, 320, 1342177280);
        for (int i = 0; i < 2; i++)
        {
            graphics.drawImage(shopImages[i], 45 + i * shopImages[i].getWidth(), 45, 20);
        }
        drawPanel(graphics, 27, 67, 185, 210 + extraHeight, 5492196);
        for (int i = 0; i < 2; i++)
        {
            if (i == shopMode)
            {
                graphics.drawImage(shopImages[i], 45 + i * shopImages[i].getWidth(), 45, 20);
            }
        }
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 5; col++)
            {
                if (row == shopRow && col == shopCol)
                {
                    graphics.drawRegion(commonBox, 0, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + shopCol * commonBox.getWidth() / 2 - 1, 83 + shopRow * (commonBox.getHeight() - 1) - 1, 20);
                }
                else
                {
                    graphics.drawRegion(commonBox, commonBox.getWidth() >> 1, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + col * commonBox.getWidth() / 2, 83 + row * (commonBox.getHeight() - 1), 20);
                }
            }
        }
        ImageUtil.drawTiled(graphics, shopImages[2], 40, 180, 160, 40 + extraHeight);
        ImageUtil.drawTiled(graphics, shopImages[2], 40, 223 + extraHeight, 160, 20);
        ItemCard item = null;
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 5; col++)
            {
                // The cell index is row * 5 + col + 5 * shopPage, so each page step scrolls by one
                // row of five. Buy mode draws stock pieces; sell mode draws bag pieces with their
                // icons.
                int index = row * 5 + col;
                if (GameScreen3.shopPage > 0)
                {
                    index += GameScreen3.shopPage * 5;
                }
                if (shopMode == 0)
                {
                    if (index >= 0 && index < GameScreen3.shopItems.size())
                    {
                        item = (ItemCard) GameScreen3.shopItems.elementAt(index);
                        item.drawPiece(graphics, 56 + col * commonBox.getWidth() / 2 + Level.offsetX, 111 + row * (commonBox.getHeight() - 1) + Level.offsetY);
                    }
                }
                else if (index >= 0 && index < GameScreen3.bagItems.size())
                {
                    item = (ItemCard) GameScreen3.bagItems.elementAt(index);
                    item.drawPiece(graphics, 56 + col * commonBox.getWidth() / 2 + Level.offsetX, 111 + row * (commonBox.getHeight() - 1) + Level.offsetY);
                    item.drawIcon(graphics, 66 + col * commonBox.getWidth() / 2, 105 + row * (commonBox.getHeight() - 1));
                }
            }
        }
        // item holds the last cell drawn, so details appear only when the current page shows at
        // least one item.
        if (item != null)
        {
            int index = 5 * shopRow + shopCol + GameScreen3.shopPage * 5;
            ItemCard selected = null;
            // Buy mode shows the selected item's stats and sell mode shows its price, both at 42,
            // 180.
            if (shopMode == 0)
            {
                if (index >= 0 && index < GameScreen3.shopItems.size())
                {
                    selected = (ItemCard) GameScreen3.shopItems.elementAt(index);
                    selected.drawStats(graphics, 42, 180);
                }
            }
            else if (index >= 0 && index < GameScreen3.bagItems.size())
            {
                selected = (ItemCard) GameScreen3.bagItems.elementAt(index);
                selected.drawPrice(graphics, 42, 180);
            }
            if (GameScreen3.buyMenuOpen)
            {
                drawPanel(graphics, 37, 75, 165, 105, 5492196);
                graphics.setColor(16777215);
                int textX = 47;
                int textY = 80;
                int lineHeight = 18;
                if (shopMode == 0)
                {
                    graphics.drawString(new StringBuffer("\u5355\u4ef7:").append(selected.getBuyPrice()).toString(), textX, textY + 0 * lineHeight, 0);
                    // The total is quantity times unit price, so 4 at 30 shows 120.
                    graphics.drawString(new StringBuffer("\u8d2d\u4e70\u603b\u91d1\u989d:").append(GameScreen3.buyCount * selected.getBuyPrice()).toString(), textX, textY + 1 * lineHeight, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer("\u8d2d\u4e70\u6570\u91cf:<< ").append(GameScreen3.buyCount).append(" >>").toString(), textX, textY + 2 * lineHeight, 0);
                }
                else
                {
                    graphics.drawString(new StringBuffer("\u5355\u4ef7:").append(selected.getSellPrice()).toString(), textX, textY + 0 * lineHeight, 0);
                    graphics.drawString(new StringBuffer("\u51fa\u552e\u603b\u91d1\u989d:").append(GameScreen3.buyCount * selected.getSellPrice()).toString(), textX, textY + 1 * lineHeight, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer("\u51fa\u552e\u6570\u91cf:<< ").append(GameScreen3.buyCount).append(" >>").toString(), textX, textY + 2 * lineHeight, 0);
                }
                // The confirm options sit below the three text lines, 18 pixels apart, with the
                // chosen one highlighted.
                for (byte option = 0; option < GameScreen3.confirmOptions.length; option++)
                {
                    if (GameScreen3.confirmChoice == option)
                    {
                        graphics.setColor(65419);
                    }
                    else
                    {
                        graphics.setColor(1065106);
                    }
                    graphics.drawString(GameScreen3.confirmOptions[option], 119, textY + 3 * lineHeight + option * lineHeight, 17);
                }
            }
        }
        // Ornaments at x 60 and 180, centred with anchor 3, with the gold cached from the HUD
        // between them.
        graphics.drawImage(shopImages[3], 60, 233 + extraHeight, 3);
        graphics.drawImage(shopImages[3], 180, 233 + extraHeight, 3);
        ImageUtil.drawDigits(numberImages[0], gold, 120, 233 + extraHeight, numberImages[0].getWidth() / 10, 0, 2, 240, 320, graphics);
        ImageUtil.drawOutlineText("\u63090\u952e\u5207\u6362\u4e70/\u5356\u529f\u80fd", graphics, 120, 248 + extraHeight, 17, 999830, 16777215);
    }

    /**
     * Draws the swap-mode equipment page with the same layout as drawMenu's equipment case. The
     * differences are that slots have no box background and are highlighted only while the bag
     * lacks focus. The details block here must be kept in step with that case.
     */
    private void drawEquipSwap(Graphics graphics)
    {
        drawPanel(graphics, 25 + slideX, 67, 190, 225, 5492196);
        graphics.drawImage(equipImages[1], 45 + slideX, 45, 20);
        graphics.drawImage(equipImages[2], 120 + slideX, 85, 17);
        for (int i = 0; i < 4; i++)
        {
            if (i > 2)
            {
                graphics.drawImage(equipSlotImages[2], equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
            }
            else
            {
                graphics.drawImage(equipSlotImages[i], equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
            }
            if (!bagFocus && i == equipSlot)
            {
                if (i > 2)
                {
                    graphics.drawImage(equipSlotImages[5], equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
                }
                else
                {
                    graphics.drawImage(equipSlotImages[i + 3], equipSlotPos[i][0] + slideX, equipSlotPos[i][1], 20);
                }
            }
            if (GameScreen3.equippedItems[i] != null)
            {
                GameScreen3.equippedItems[i].drawPiece(graphics, equipSlotPos[i][0] + 16 + slideX + Level.offsetX, equipSlotPos[i][1] + 28 + Level.offsetY);
            }
        }
        graphics.drawImage(equipImages[0], 120 - equipImages[0].getWidth() + slideX, 154, 20);
        graphics.drawRegion(equipImages[0], 0, 0, equipImages[0].getWidth(), equipImages[0].getHeight(), 2, 120 + slideX, 154, 20);
        graphics.drawImage(adornImage, 185 + slideX, 152, 20);
        graphics.drawRegion(adornImage, 0, 0, adornImage.getWidth(), adornImage.getHeight(), 2, 53 - adornImage.getWidth() + 2 + slideX, 152, 20);
        graphics.drawImage(equipImages[3], 120 + slideX, 148, 17);
        if (bagFocus)
        {
            for (int row = 0; row < 2; row++)
            {
                for (int col = 0; col < 5; col++)
                {
                    if (row == bagRow && col == bagCol)
                    {
                        graphics.drawRegion(commonBox, 0, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + bagCol * commonBox.getWidth() / 2 + slideX - 1, 170 + bagRow * (commonBox.getHeight() - 1) - 1, 20);
                    }
                    else
                    {
                        graphics.drawRegion(commonBox, commonBox.getWidth() >> 1, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + col * commonBox.getWidth() / 2 + slideX, 170 + row * (commonBox.getHeight() - 1), 20);
                    }
                }
            }
        }
        else
        {
            for (int row = 0; row < 2; row++)
            {
                for (int col = 0; col < 5; col++)
                {
                    graphics.drawRegion(commonBox, commonBox.getWidth() >> 1, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + col * commonBox.getWidth() / 2 + slideX, 170 + row * (commonBox.getHeight() - 1), 20);
                }
            }
        }
        for (int row = 0; row < 2; row++)
        {
            for (int col = 0; col < 5; col++)
            {
                if (bagFocus && GameScreen3.bagPage == 0 && row * 5 + col == 0)
                {
                    graphics.drawImage(deleteIcon, 40 + col * commonBox.getWidth() / 2 + slideX, 170 + row * (commonBox.getHeight() - 1), 20);
                }
                else
                {
                    int index = row * 5 + col - (bagFocus ? 1 : 0);
                    if (GameScreen3.bagPage > 0)
                    {
                        index += GameScreen3.bagPage * 5;
                    }
                    if (index >= 0 && index < GameScreen3.bagItems.size())
                    {
                        ItemCard item = (ItemCard) GameScreen3.bagItems.elementAt(index);
                        item.drawPiece(graphics, 56 + col * commonBox.getWidth() / 2 + slideX + Level.offsetX, 198 + row * (commonBox.getHeight() - 1) + Level.offsetY);
                        item.drawIcon(graphics, 66 + col * commonBox.getWidth() / 2 + slideX, 192 + row * (commonBox.getHeight() - 1));
                    }
                }
            }
        }
        ImageUtil.drawTiled(graphics, frameBg, 40 + slideX, 238, 160, 42);
        slideX = (slideX -= (slideStep -= 5) < 2 ? 2 : slideStep) < 0 ? 0 : slideX;
        ImageUtil.drawSoftKeys(graphics, gameOpImage, 4, gameOpImage.getHeight() / 4, 3, 2, 240, 320);
        if (bagFocus)
        {
            int index = bagRow * 5 + bagCol + GameScreen3.bagPage * 5;
            int size = GameScreen3.bagItems.size();
            if (index != 0 && index > 0 && index - 1 < size)
            {
                Card card = (ItemCard) GameScreen3.bagItems.elementAt(index - 1);
                int firstX = 48;
                int topY = 241;
                int rowHeight = propertyImage.getHeight() / 6;
                int width = propertyImage.getWidth();
                short defenseValue = card.getDefense();
                if (defenseValue == -1)
                {
                    defenseValue = 0;
                }
                graphics.drawRegion(propertyImage, 0, 5 * rowHeight, width, rowHeight, 0, firstX, topY, 0);
                ImageUtil.drawDigits(numberImages[1], defenseValue, firstX + width, topY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                int secondX = 98;
                short attackValue = card.getAttack();
                if (attackValue == -1)
                {
                    attackValue = 0;
                }
                graphics.drawRegion(propertyImage, 0, 2 * rowHeight, width, rowHeight, 0, secondX, topY, 0);
                ImageUtil.drawDigits(numberImages[1], attackValue, secondX + width, topY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                int thirdX = 149;
                short critValue = card.getCritRate();
                if (critValue == -1)
                {
                    critValue = 0;
                }
                int critWhole = critValue / 10;
                int critTenth = critValue % 10;
                graphics.drawRegion(propertyImage, 0, 3 * rowHeight, width, rowHeight, 0, thirdX, topY, 0);
                ImageUtil.drawDigits(numberImages[1], critWhole, thirdX + width, topY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                int dotX = ImageUtil.digitEndX + 1;
                graphics.drawImage(dotImage, dotX, topY + 5, 0);
                int tenthX = dotX + (dotImage.getWidth() + 1);
                ImageUtil.drawDigits(numberImages[1], critTenth, tenthX, topY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                int lowerFirstX = 48;
                int lowerY = 258;
                short hpRestore = card.getHpRestore();
                if (hpRestore == -1)
                {
                    hpRestore = 0;
                }
                graphics.drawRegion(propertyImage, 0, 0 * rowHeight, width, rowHeight, 0, lowerFirstX, lowerY, 0);
                ImageUtil.drawDigits(numberImages[1], hpRestore, lowerFirstX + width, lowerY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                int lowerSecondX = 98;
                short mpRestore = card.getMpRestore();
                if (mpRestore == -1)
                {
                    mpRestore = 0;
                }
                graphics.drawRegion(propertyImage, 0, 1 * rowHeight, width, rowHeight, 0, lowerSecondX, lowerY, 0);
                ImageUtil.drawDigits(numberImages[1], mpRestore, lowerSecondX + width, lowerY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                int lowerThirdX = 149;
                short dodgeValue = card.getDodgeRate();
                if (dodgeValue == -1)
                {
                    dodgeValue = 0;
                }
                int dodgeWhole = dodgeValue / 10;
                int dodgeTenth = dodgeValue % 10;
                graphics.drawRegion(propertyImage, 0, 4 * rowHeight, width, rowHeight, 0, lowerThirdX, lowerY, 0);
                ImageUtil.drawDigits(numberImages[1], dodgeWhole, lowerThirdX + width, lowerY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
                int lowerDotX = ImageUtil.digitEndX + 1;
                graphics.drawImage(dotImage, lowerDotX, lowerY + 5, 0);
                int lowerTenthX = lowerDotX + (dotImage.getWidth() + 1);
                ImageUtil.drawDigits(numberImages[1], dodgeTenth, lowerTenthX, lowerY + 5, numberImages[1].getWidth() / 10, 0, 0, 240, 320, graphics);
            }
        }
    }

    /**
     * Swap-mode keys work in two phases. With the bag focused, confirm picks an item, stores it in
     * selectedItem, chooses a slot from the item kind and moves focus to the slots. With the slots
     * focused, confirm equips selectedItem into equipSlot and returns focus to the bag.
     */
    private void handleEquipSwapKey(int key)
    {
        if (!bagFocus)
        {
            // Kind 2 items can go in slot 2 or slot 3, and sideways keys toggle between them: left
            // from 2 gives 3, and right from 3 gives 2.
            if (((ItemCard) GameScreen3.bagItems.elementAt(selectedItem)).getKind() == 2)
            {
                if ((key == 4) || (key == 256))
                {
                    equipSlot = --equipSlot < 2 ? 3 : equipSlot;
                }
                else if ((key == 8) || (key == 1024))
                {
                    equipSlot = ++equipSlot > 3 ? 2 : equipSlot;
                }
                else if ((key == 1048576) || (key == 512))
                {
                    bagCol = 0;
                    bagRow = 0;
                    GameScreen3.bagPage = 0;
                    GameScreen3.filterItems(0);
                    // Exceptions from useItem are printed and logged with selectedItem, and the
                    // page carries on.
                    try
                    {
                        GameScreen3.useItem(selectedItem, equipSlot);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        System.out.println(new StringBuffer("\u5378\u8f7d\u88c5\u5907\u51fa\u9519 ID =").append(selectedItem).toString());
                    }
                    GameScreen3.filterItems(0);
                    bagFocus = true;
                }
            }
            else if ((key == 1048576) || (key == 512))
            {
                bagCol = 0;
                bagRow = 0;
                GameScreen3.bagPage = 0;
                GameScreen3.filterItems(0);
                try
                {
                    GameScreen3.useItem(selectedItem, equipSlot);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    System.out.println(new StringBuffer("\u5378\u8f7d\u88c5\u5907\u51fa\u9519 ID =").append(selectedItem).toString());
                }
                GameScreen3.filterItems(0);
                bagFocus = true;
            }
        }
        else if ((key == 4) || (key == 256))
        {
            bagCol = --bagCol < 0 ? 4 : bagCol;
        }
        else if ((key == 8) || (key == 1024))
        {
            bagCol = ++bagCol > 4 ? 0 : bagCol;
        }
        else if ((key == 1) || (key == 64))
        {
            bagRow--;
            if (bagRow < 0)
            {
                bagRow = 0;
                GameScreen3.bagPage--;
                if (GameScreen3.bagPage < 0)
                {
                    GameScreen3.bagPage = 0;
                }
            }
        }
        else if ((key == 2) || (key == 4096))
        {
            bagRow++;
            if (bagRow > 1)
            {
                bagRow = 1;
                int size = GameScreen3.bagItems.size();
                int pages = size / 5;
                if (size % 5 != 0)
                {
                    pages++;
                }
                GameScreen3.bagPage++;
                if (GameScreen3.bagPage > pages - 1)
                {
                    GameScreen3.bagPage = pages - 1;
                }
            }
        }
        else if ((key == 1048576) || (key == 512))
        {
            int index = bagRow * 5 + bagCol + GameScreen3.bagPage * 5;
            int size = GameScreen3.bagItems.size();
            // Index 0 is the delete cell: it unequips the current slot and refilters the bag.
            if (index == 0)
            {
                GameScreen3.unequipSlot(equipSlot);
                GameScreen3.filterItems(0);
            }
            else if (index > 0 && index - 1 < size)
            {
                selectedItem = index - 1;
                Card card = (ItemCard) GameScreen3.bagItems.elementAt(selectedItem);
                // Kind 1 goes to slot 1, kind 2 to slot 2 and kind 3 to slot 0; any other kind
                // keeps the current slot.
                switch (card.getKind())
                {
                    case 1:
                        equipSlot = 1;
                        break;
                    case 2:
                        equipSlot = 2;
                        break;
                    case 3:
                        equipSlot = 0;
                        break;
                    default:
                        break;
                }
                System.out.println(new StringBuffer(" \u83b7\u5f97\u9053\u5177\u7c7b\u578b=").append(card.getKind()).toString());
                bagFocus = false;
            }
            else
            {
                GameScreen3.filterItems(0);
                bagFocus = true;
            }
        }
        // Back leaves the page for the main menu from either phase.
        if ((key == 131072) && (!isDialogVisible()) && (isMenuVisible()))
        {
            releasePage(pageEquip);
            openMenu(0);
        }
    }

    /**
     * Public copy of drawShop's drawing, so any layout change must be made in both.
     */
    public void paintShop(Graphics graphics)
    {
        int extraHeight = 30;
        if (!loadShop())
        {
            return;
        }
        ImageUtil.fillAlpha(graphics, 0, 0, 240, 320, 1342177280);
        for (int i = 0; i < 2; i++)
        {
            graphics.drawImage(shopImages[i], 45 + i * shopImages[i].getWidth(), 45, 20);
        }
        drawPanel(graphics, 27, 67, 185, 210 + extraHeight, 5492196);
        for (int i = 0; i < 2; i++)
        {
            if (i == shopMode)
            {
                graphics.drawImage(shopImages[i], 45 + i * shopImages[i].getWidth(), 45, 20);
            }
        }
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 5; col++)
            {
                if (row == shopRow && col == shopCol)
                {
                    graphics.drawRegion(commonBox, 0, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + shopCol * commonBox.getWidth() / 2 - 1, 83 + shopRow * (commonBox.getHeight() - 1) - 1, 20);
                }
                else
                {
                    graphics.drawRegion(commonBox, commonBox.getWidth() >> 1, 0, commonBox.getWidth() >> 1, commonBox.getHeight(), 0, 40 + col * commonBox.getWidth() / 2, 83 + row * (commonBox.getHeight() - 1), 20);
                }
            }
        }
        ImageUtil.drawTiled(graphics, shopImages[2], 40, 180, 160, 40 + extraHeight);
        ImageUtil.drawTiled(graphics, shopImages[2], 40, 223 + extraHeight, 160, 20);
        ItemCard item = null;
        for (int row = 0; row < 3; row++)
        {
            for (int col = 0; col < 5; col++)
            {
                int index = row * 5 + col;
                if (GameScreen3.shopPage > 0)
                {
                    index += GameScreen3.shopPage * 5;
                }
                if (shopMode == 0)
                {
                    if (index >= 0 && index < GameScreen3.shopItems.size())
                    {
                        item = (ItemCard) GameScreen3.shopItems.elementAt(index);
                        item.drawPiece(graphics, 56 + col * commonBox.getWidth() / 2 + Level.offsetX, 111 + row * (commonBox.getHeight() - 1) + Level.offsetY);
                    }
                }
                else if (index >= 0 && index < GameScreen3.bagItems.size())
                {
                    item = (ItemCard) GameScreen3.bagItems.elementAt(index);
                    item.drawPiece(graphics, 56 + col * commonBox.getWidth() / 2 + Level.offsetX, 111 + row * (commonBox.getHeight() - 1) + Level.offsetY);
                    item.drawIcon(graphics, 66 + col * commonBox.getWidth() / 2, 105 + row * (commonBox.getHeight() - 1));
                }
            }
        }
        if (item != null)
        {
            int index = 5 * shopRow + shopCol + GameScreen3.shopPage * 5;
            ItemCard selected = null;
            if (shopMode == 0)
            {
                if (index >= 0 && index < GameScreen3.shopItems.size())
                {
                    selected = (ItemCard) GameScreen3.shopItems.elementAt(index);
                    selected.drawStats(graphics, 42, 180);
                }
            }
            else if (index >= 0 && index < GameScreen3.bagItems.size())
            {
                selected = (ItemCard) GameScreen3.bagItems.elementAt(index);
                selected.drawPrice(graphics, 42, 180);
            }
            if (GameScreen3.buyMenuOpen)
            {
                drawPanel(graphics, 37, 75, 165, 105, 5492196);
                graphics.setColor(16777215);
                int textX = 47;
                int textY = 80;
                int lineHeight = 18;
                if (shopMode == 0)
                {
                    graphics.drawString(new StringBuffer("\u5355\u4ef7:").append(selected.getBuyPrice()).toString(), textX, textY + 0 * lineHeight, 0);
                    graphics.drawString(new StringBuffer("\u8d2d\u4e70\u603b\u91d1\u989d:").append(GameScreen3.buyCount * selected.getBuyPrice()).toString(), textX, textY + 1 * lineHeight, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer("\u8d2d\u4e70\u6570\u91cf:<< ").append(GameScreen3.buyCount).append(" >>").toString(), textX, textY + 2 * lineHeight, 0);
                }
                else
                {
                    graphics.drawString(new StringBuffer("\u5355\u4ef7:").append(selected.getSellPrice()).toString(), textX, textY + 0 * lineHeight, 0);
                    graphics.drawString(new StringBuffer("\u51fa\u552e\u603b\u91d1\u989d:").append(GameScreen3.buyCount * selected.getSellPrice()).toString(), textX, textY + 1 * lineHeight, 0);
                    graphics.setColor(16711680);
                    graphics.drawString(new StringBuffer("\u51fa\u552e\u6570\u91cf:<< ").append(GameScreen3.buyCount).append(" >>").toString(), textX, textY + 2 * lineHeight, 0);
                }
                for (byte option = 0; option < GameScreen3.confirmOptions.length; option++)
                {
                    if (GameScreen3.confirmChoice == option)
                    {
                        graphics.setColor(65419);
                    }
                    else
                    {
                        graphics.setColor(1065106);
                    }
                    graphics.drawString(GameScreen3.confirmOptions[option], 119, textY + 3 * lineHeight + option * lineHeight, 17);
                }
            }
        }
        graphics.drawImage(shopImages[3], 60, 233 + extraHeight, 3);
        graphics.drawImage(shopImages[3], 180, 233 + extraHeight, 3);
        ImageUtil.drawDigits(numberImages[0], gold, 120, 233 + extraHeight, numberImages[0].getWidth() / 10, 0, 2, 240, 320, graphics);
        ImageUtil.drawOutlineText("\u63090\u952e\u5207\u6362\u4e70/\u5356\u529f\u80fd", graphics, 120, 248 + extraHeight, 17, 999830, 16777215);
    }
}
