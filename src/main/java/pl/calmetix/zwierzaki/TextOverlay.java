package pl.calmetix.zwierzaki;

/**
 * Bottom bar with left and right soft-button labels; it consumes every touch.
 */
public final class TextOverlay extends Component {
    public String bottomText = null;
    // x coordinate of left text
    private int topX;
    String topText = null;
    private int topTextX;

    private int bottomX;
    private int topTextWidth;
    private final int topY; private final int bottomY;
    public int leftZone = AnimalAttackGame.softButtonWidth; public int bottomZone = AnimalAttackGame.softButtonHeight;
    private int bgColor = 0x9999;
    
    private final BitmapFont font = BitmapFont.fontDefault;

    public TextOverlay() {
        super();
        this.height = font.height;
        this.offsetX = 0;
        this.offsetY = GameLoop.screenHeight - this.height;
        this.width = GameLoop.screenWidth;
        // Centres the font vertically in the soft-button strip. Height 800, button 60 and font 20
        // give 760. Both labels share this y.
        this.topY = GameLoop.screenHeight - AnimalAttackGame.softButtonHeight + (AnimalAttackGame.softButtonHeight - font.height) / 2;
        this.bottomY = this.topY;        
    }
    
    // Methods //
    public final void setZone(int horizontalMargin, int verticalMargin) {
        this.leftZone = horizontalMargin; this.bottomZone = verticalMargin;
    }
    public final void setTopText(String text) {
        this.topText = text;
        if(this.topText == null) return;
        this.topTextX = font.getTextWidth(this.topText);
        // Centres the label in the left button: width 100 and text 60 give x 20.
        this.topX = (AnimalAttackGame.softButtonWidth - this.topTextX) / 2;
    }
    @Override
    public final void draw(Graphics g) {
        g.setColor(this.bgColor);
        if(this.topText != null) {
            ImageUtils.drawIcon(g, AnimalAttackGame.softButtonSprite, 36);
            font.drawText(g, this.topText, this.topX, this.topY);
        }
        if(this.bottomText != null) {
            ImageUtils.drawIcon(g, AnimalAttackGame.softButtonSprite, 40);
            font.drawText(g, this.bottomText, this.bottomX, this.bottomY);
        }
    }

    @Override
    public final boolean onTouch(int type, int x, int y) {
        return true;
    }
    /**
     * bottomText is public, but only this setter updates bottomX. Assigning the field directly
     * draws the label at a stale x.
     */
    public final void setBottomText(String text) {
        this.bottomText = text;
        if(this.bottomText == null) return;
        this.topTextWidth = font.getTextWidth(this.bottomText);
        // Centres the label in the right button: screen 480, button 100 and text 60 give 480 - 80
        // = 400.
        this.bottomX = GameLoop.screenWidth - (AnimalAttackGame.softButtonWidth + this.topTextWidth) / 2;
    }
    /**
     * leftZone is the horizontal margin of both zones.
     */
    public final boolean isInLeftZone(int x, int y) {
        return x < this.leftZone && y > GameLoop.screenHeight - this.bottomZone;
    }
    public final boolean isInRightZone(int x, int y) {
        return x > GameLoop.screenWidth - this.leftZone && y > GameLoop.screenHeight - this.bottomZone;
    }
}
