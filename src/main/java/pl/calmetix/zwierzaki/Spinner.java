/*
 * Draws a busy indicator of eight 7-pixel round dots placed around a point half way across and a
 * third of the way down the screen. Each dot takes a colour from the bright-to-dark list, one
 * index further along than the dot before it. The colours shift as phase advances on every draw,
 * so the shading appears to travel round the ring.
 */
package pl.calmetix.zwierzaki;

public final class Spinner extends Component {
    private int phase=0;
    private int[] colors;

    public Spinner() {
        super();
        this.offsetX = GameLoop.screenWidth / 2; this.offsetY = GameLoop.screenHeight / 3;
        // bright to dark
        colors = new int[] {
                0xf800, 0xd800, 0xba00, 0x9b00, 0x7c00, 0x5e00, 0x3f00, 0
        };
    }
    
    // Methods //
    
    @Override
    public final void draw(Graphics g) {
        // phase grows by 5 per draw and wraps at 80 (8 colours times 10). The base index phase /
        // 10 therefore changes every second frame. The equality test is reached because 80 is a
        // multiple of 5. For example, phase 45 gives base 4, so the first dot takes colors[5].
        phase+=5;
        if(phase == colors.length * 10) phase=0;
        g.setColor(this.colors[(phase / 10 + 1) % this.colors.length]);
        g.fillRoundRect(0, -10, 7, 7, 7, 7);
        g.setColor(this.colors[(phase / 10 + 2) % this.colors.length]);
        g.fillRoundRect(7, -7, 7, 7, 7, 7);
        g.setColor(this.colors[(phase / 10 + 3) % this.colors.length]);
        g.fillRoundRect(10, 0, 7, 7, 7, 7);
        g.setColor(this.colors[(phase / 10 + 4) % this.colors.length]);
        g.fillRoundRect(7, 7, 7, 7, 7, 7);
        g.setColor(this.colors[(phase / 10 + 5) % this.colors.length]);
        g.fillRoundRect(0, 10, 7, 7, 7, 7);
        g.setColor(this.colors[(phase / 10 + 6) % this.colors.length]);
        g.fillRoundRect(-7, 7, 7, 7, 7, 7);
        g.setColor(this.colors[(phase / 10 + 7) % this.colors.length]);
        g.fillRoundRect(-10, 0, 7, 7, 7, 7);
        g.setColor(this.colors[(phase / 10 + 8) % this.colors.length]);
        g.fillRoundRect(-7, -7, 7, 7, 7, 7);
    }
}
