/*
 * Reveals a snapshot image by sliding eight nested rings of strips in from outside, over a black
 * fill with a centred logo. Each ring is four strips cut from the snapshot and drawn displaced by
 * that ring's offset. Each draw shrinks every unfinished offset to two thirds and counts a ring as
 * arrived at 0. Once all eight have arrived, it draws the whole snapshot and calls
 * requestScreen(2, 0).
 */
package pl.calmetix.zwierzaki;

public final class WipeTransition extends Component {
    /** how many rings have arrived */
    private int completed=0;
    /** size of one stripe */
    private int stripeWidth; private int stripeHeight;
    /** offset of each ring from its place */
    private int[] offsets;
    /** the final image to be revealed */
    private Image snapshot;
    private int index;
    private Image logoSprite;

    public WipeTransition(Image snapshot) {
        super(snapshot.bitmap.getWidth(), snapshot.bitmap.getHeight());
        this.logoSprite = ImageUtils.loadImage("lg");
        this.snapshot=snapshot;
        // The snapshot is split into a 20 by 16 grid of cells.
        this.stripeHeight = this.height / 16;
        this.stripeWidth = this.width / 20;
        this.offsets = new int[8];
        for(this.index = 0; this.index < 8; ++this.index) {
            // Shift binds looser than +, so ring i starts at -(screenWidth + 2^(i+1) * width):
            // ring 0 at -(sw + 2w), ring 7 at -(sw + 256w).
            this.offsets[this.index] = -GameLoop.screenWidth - (1 << this.index + 1) * this.width;
        }
    }

    public final synchronized void release() {
        this.logoSprite = null;
        this.offsets = null;
    }
    
    @Override
    public final synchronized void draw(Graphics g) {
        g.setClip(0, 0, this.width, this.height);
        g.setColor(0);
        g.fillRect(0, 0, this.width, this.height);
        // The logo and strips are shifted by the game origin; the clip and fill are not.
        g.translate(GameLoop.originX, GameLoop.originY);
        if(this.logoSprite != null)
            g.drawImage(this.logoSprite, this.width >> 1, this.height >> 1, 3);
        if(this.completed == 8) {
            AnimalAttackGame.instance.requestScreen(2, 0);
            g.drawImage(this.snapshot, 0, 0, 20);
        } else {
            // Starting at completed skips arrived rings. Lower rings start nearer and the
            // two-thirds step keeps that order, so the first completed rings are the arrived ones.
            for(int i = this.completed; i < 8; i++) {
                // Division truncates toward zero, so the offset always reaches 0: -5 becomes -3,
                // -2, -1, then 0.
                this.offsets[i] = (this.offsets[i] << 1) / 3;
                if(this.offsets[i] >= 0) {
                    this.offsets[i] = 0;
                    this.completed++;
                }
            }
            for(this.index = 0; this.index < 8; ++this.index) {
                // top left
                int h = ((this.index << 1) + 1) * this.stripeHeight;
                // The negative offset makes the top-left strip arrive from above, the bottom-right
                // from below, the top-right from the right and the bottom-left from the left.
                g.drawRegion(this.snapshot, (7 - this.index) * this.stripeWidth, (7 - this.index) * this.stripeHeight, this.stripeWidth, h, 0, (7 - this.index) * this.stripeWidth, (7 - this.index) * this.stripeHeight + this.offsets[this.index], 0);
                // bottom right            
                g.drawRegion(this.snapshot, this.width - (8 - this.index) * this.stripeWidth, this.height - (7 - this.index) * this.stripeHeight - h, this.stripeWidth, h, 0, this.width - (8 - this.index) * this.stripeWidth, this.height - (7 - this.index) * this.stripeHeight - h - this.offsets[this.index], 0);
                // top right
                int w = ((this.index << 1) + 5) * this.stripeWidth;
                g.drawRegion(this.snapshot, (8 - this.index) * this.stripeWidth, (7 - this.index) * this.stripeHeight, w, this.stripeHeight, 0, (8 - this.index) * this.stripeWidth - this.offsets[this.index], (7 - this.index) * this.stripeHeight, 0);
                // bottom left
                g.drawRegion(this.snapshot, this.width - (8 - this.index) * this.stripeWidth - w, this.height - (8 - this.index) * this.stripeHeight, w, this.stripeHeight, 0, this.width - (8 - this.index) * this.stripeWidth - w + this.offsets[this.index], this.height - (8 - this.index) * this.stripeHeight, 0);
            }
        }
        g.translate(-GameLoop.originX, -GameLoop.originY);
    }
}
