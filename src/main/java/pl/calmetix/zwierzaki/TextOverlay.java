/*
 * Draws a left and a right soft-key label in the bottom corners of the screen, each over the
 * soft-button sprite and centred within one soft-button width. It also tests whether a point lies
 * in either corner zone. The setters work out each label's x from its text width. Both labels
 * share a y fixed in the constructor, and onTouch returns true for every touch.
 */
package pl.calmetix.zwierzaki;

public final class TextOverlay extends Component {
    public String rightText = null;
    // x coordinate of left text
    private int leftX;
    String leftText = null;
    private int leftTextWidth;

    private int rightX;
    private int rightTextWidth;
    private final int leftY; private final int rightY;
    public int zoneWidth = AnimalAttackGame.softButtonWidth; public int zoneHeight = AnimalAttackGame.softButtonHeight;
    private int bgColor = 0x9999;
    
    private final BitmapFont font = BitmapFont.fontDefault;

    public TextOverlay() {
        super();
        this.height = font.height;
        this.offsetX = 0;
        this.offsetY = GameLoop.screenHeight - this.height;
        this.width = GameLoop.screenWidth;
        // Centres the text vertically in the button strip. For example, a button height of 40 and
        // a font height of 16 give screenHeight - 40 + 12.
        this.leftY = GameLoop.screenHeight - AnimalAttackGame.softButtonHeight + (AnimalAttackGame.softButtonHeight - font.height) / 2;
        this.rightY = this.leftY;        
    }
    
    // Methods //
    public final void setZone(int zoneWidth, int zoneHeight) {
        this.zoneWidth = zoneWidth; this.zoneHeight = zoneHeight;
    }
    public final void setLeftText(String text) {
        this.leftText = text;
        // A null text hides the label, since draw skips it, so width and x are left as they were.
        if(this.leftText == null) return;
        this.leftTextWidth = font.getTextWidth(this.leftText);
        // For example, a 60-pixel button and a 20-pixel label give leftX 20.
        this.leftX = (AnimalAttackGame.softButtonWidth - this.leftTextWidth) / 2;
    }
    @Override
    public final void draw(Graphics g) {
        g.setColor(this.bgColor);
        if(this.leftText != null) {
            ImageUtils.drawIcon(g, AnimalAttackGame.softButtonSprite, 36);
            font.drawText(g, this.leftText, this.leftX, this.leftY);
        }
        if(this.rightText != null) {
            ImageUtils.drawIcon(g, AnimalAttackGame.softButtonSprite, 40);
            font.drawText(g, this.rightText, this.rightX, this.rightY);
        }
    }

    @Override
    public final boolean onTouch(int type, int x, int y) {
        return true;
    }
    /**
     * rightText is public, but only this setter updates rightX. Assigning the field directly
     * draws the label at a stale x.
     */
    public final void setRightText(String text) {
        this.rightText = text;
        if(this.rightText == null) return;
        this.rightTextWidth = font.getTextWidth(this.rightText);
        // Centres the label in the right button. On a 240-wide screen, a 60-wide button and a
        // 20-wide label give 240 - 40 = 200, which is 20 in from the button's left edge at 180.
        this.rightX = GameLoop.screenWidth - (AnimalAttackGame.softButtonWidth + this.rightTextWidth) / 2;
    }
    /**
     * zoneWidth is the width of both zones.
     */
    public final boolean isInLeftZone(int x, int y) {
        return x < this.zoneWidth && y > GameLoop.screenHeight - this.zoneHeight;
    }
    public final boolean isInRightZone(int x, int y) {
        return x > GameLoop.screenWidth - this.zoneWidth && y > GameLoop.screenHeight - this.zoneHeight;
    }
}
