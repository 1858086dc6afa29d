/*
 * Wraps a Card as an inventory item with a count, a code, a name, a Piece used to show it, and two
 * wrapped description texts built once in the constructor, one led by the buy price and one by the
 * sell price. Any figure whose getter returns -1 is left out of both texts. The draw methods then
 * paint the count, the piece, the name or the first page of either text at points the caller
 * gives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ItemCard extends Card {
    private Piece piece;
    private int count;
    private String code;
    private String name;
    private TextPager statsText;
    private TextPager priceText;
    public int typeId;

    public ItemCard(Card card, int count, String code, String name) {
        super(card);
        // Category 0 to 4 picks piece type 105, 108, 106, 107 or 109; any other category keeps the
        // default 105.
        int pieceType = 105;
        if(card.getCategory() ==  0) pieceType =  105;
        else if(card.getCategory() ==  1) pieceType =  108;
        else if(card.getCategory() ==  2) pieceType =  106;
        else if(card.getCategory() ==  3) pieceType =  107;
        else if(card.getCategory() ==  4) pieceType =  109;
        this.typeId = pieceType;
        // The card's action id becomes the piece's third argument and the position starts at 0, 0;
        // drawPiece moves it before each paint.
        this.piece = new Piece(GameScreen3.activeStage, pieceType, card.getActionId(), 0, 0);
        this.count = count;
        this.code = code;
        this.name = name;
        // Both texts read name, so they must be built after it is assigned, or they would begin
        // with "null:".
        this.buildStatsText();
        this.buildPriceText();
    }

    /**
     * Replaces the display piece, but typeId keeps the value chosen in the constructor.
     */
    public void resetPiece(Level level, int typeId, int facingDir, int x, int y) {
        this.piece = new Piece(level, typeId, facingDir, x, y);
    }

    /**
     * Starts with the name and appends, in order, the buy price and each stat not equal to -1,
     * with crit and dodge shown out of 1000; a name "X" with buy price 50 and only hp 20 gives
     * "X:价值(50) 血量+20 ".
     */
    public void buildStatsText() {
        String text = "";
        text = String.valueOf(text) + this.name + ":";
        if(this.getBuyPrice() != -1) {
            text = String.valueOf(text) + "价值(" + this.getBuyPrice() + ") ";
        }

        if(this.getHp() != -1) {
            text = String.valueOf(text) + "血量+" + this.getHp() + " ";
        }

        if(this.getMp() != -1) {
            text = String.valueOf(text) + "魔法值+" + this.getMp() + " ";
        }

        if(this.getAttack() != -1) {
            text = String.valueOf(text) + "攻击+" + this.getAttack() + " ";
        }

        if(this.getDefense() != -1) {
            text = String.valueOf(text) + "防御+" + this.getDefense() + " ";
        }

        if(this.getCritRate() != -1) {
            text = String.valueOf(text) + "暴击率+" + this.getCritRate() + "/1000 ";
        }

        if(this.getDodgeRate() != -1) {
            text = String.valueOf(text) + "闪避率+" + this.getDodgeRate() + "/1000 ";
        }

        // The text is wrapped into a TextPager with the shared menu font; this class only ever
        // draws its page 1.
        this.statsText = new TextPager(text, 146, 70, 1, MenuScreen.font);
    }

    /**
     * Same layout as the stats text, except that the first figure is the sell price.
     */
    public void buildPriceText() {
        String text = "";
        text = String.valueOf(text) + this.name + ":";
        if(this.getSellPrice() != -1) {
            text = String.valueOf(text) + "售价(" + this.getSellPrice() + ") ";
        }

        if(this.getHp() != -1) {
            text = String.valueOf(text) + "血量+" + this.getHp() + " ";
        }

        if(this.getMp() != -1) {
            text = String.valueOf(text) + "魔法值+" + this.getMp() + " ";
        }

        if(this.getAttack() != -1) {
            text = String.valueOf(text) + "攻击+" + this.getAttack() + " ";
        }

        if(this.getDefense() != -1) {
            text = String.valueOf(text) + "防御+" + this.getDefense() + " ";
        }

        if(this.getCritRate() != -1) {
            text = String.valueOf(text) + "暴击率+" + this.getCritRate() + "/1000 ";
        }

        if(this.getDodgeRate() != -1) {
            text = String.valueOf(text) + "闪避率+" + this.getDodgeRate() + "/1000 ";
        }

        this.priceText = new TextPager(text, 146, 70, 1, MenuScreen.font);
    }

    public void drawIcon(Graphics g, int x, int y) {
        // Draws the count, not an icon, using the fourth number image cut into ten frames of equal
        // width.
        ImageUtil.drawDigits(MenuScreen.numberImages[3], this.count, x, y, MenuScreen.numberImages[3].getWidth() / 10, 0, 1, 240, 320, g);
    }

    /**
     * Moves the one display piece first, so its position stays at the last drawn point.
     */
    public void drawPiece(Graphics g, int x, int y) {
        this.piece.setPosition(x, y);
        this.piece.paint(g);
    }

    public void drawName(Graphics g, int x, int y) {
        g.setColor(5491943);
        g.drawString(this.name, x, y, 0);
    }

    /**
     * Each line is drawn twice, black one pixel right and down, then white over it, giving a
     * shadow; lines sit one font height apart because lineGap is 0.
     */
    public void drawStats(Graphics g, int x, int y) {
        int lineGap = 0;
        int rowHeight = MenuScreen.font.getHeight();
        String[] lines = this.statsText.getPage(1);

        for(byte i = 0; i < lines.length; ++i) {
            g.setColor(0);
            g.drawString(lines[i], x + 1, y + 1 + i * (lineGap + rowHeight), 0);
            g.setColor(16777215);
            g.drawString(lines[i], x, y + i * (lineGap + rowHeight), 0);
        }

    }

    public void drawPrice(Graphics g, int x, int y) {
        int lineGap = 0;
        int rowHeight = MenuScreen.font.getHeight();
        String[] lines = this.priceText.getPage(1);

        for(byte i = 0; i < lines.length; ++i) {
            g.setColor(0);
            g.drawString(lines[i], x + 1, y + 1 + i * (lineGap + rowHeight), 0);
            g.setColor(16777215);
            g.drawString(lines[i], x, y + i * (lineGap + rowHeight), 0);
        }

    }

    /**
     * Draws the count as plain text in the same colour as the name, with the caller's anchor.
     */
    public void drawCount(Graphics g, int x, int y, int anchor) {
        g.setColor(5491943);
        g.drawString((new StringBuffer()).append(this.count).toString(), x, y, anchor);
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }
}
