package pl.calmetix.zwierzaki;

import java.util.Vector;

/**
 * Word-wrapped text that can type itself out one character at a time, scroll on its own while
 * typing, and be scrolled by drag or keys. viewHeight 0 means no view limit and no scrolling.
 */
public final class ScrollText extends Component {
    public String[] lines;
    
    public int viewHeight;
    /** how far it's scrolled in (negative) pixels. initially 0 */
    public int scrollY;
    /** 0-idle, 1-scrolling down automatically, 2-scrolling up, 3-scrolling down */
    public int scrollState;
    /** -1: draw all lines, 1: progressively draw */
    public static int drawMode = 0;

    private int stepIndex;
    private int[] stepOffsets;
    
    private boolean touchHeld;
    private boolean started;
    private int tick;
    
    /** after how many frames add a new character to a line */
    public int charDelay;
    /** how many characters of current line are visible while typing text out */
    private int visibleChars;
    /** line being typed out; lines above it are drawn in full */
    public int currentLine;
    /** line at which automatic scrolling started */
    private int autoScrollLine;
    private int dragStartY;
    private int highlightColor;
    
    private BitmapFont font;
    public int align;
    
    /**
     * @param text text to draw
     * @param width maximum width
     */
    public ScrollText(String text, int width) {
        this.highlightColor = -1;
        this.align = 0;
        this.started = false;
        this.charDelay = 2;
        this.tick = 0;
        this.visibleChars = 0;
        this.currentLine = 0;
        this.autoScrollLine = 0;
        this.dragStartY = 0;
        
        this.font = BitmapFont.fontSmall;
        this.width = width;
        this.wrapText(text);
        // Eased scroll steps, each scaled by 3 * font height / 16. The loop stops before the
        // middle element, so that one is scaled separately. With font height 16 they become 3, 6,
        // 9, 12, 9, 6, 3: 48 pixels, or three lines, per key press.
        this.stepOffsets = new int[] { 1, 2, 3, 4, 3, 2, 1 };
        for(int i = 0; i < this.stepOffsets.length >> 1; ++i) {
            this.stepOffsets[i] = this.stepOffsets[i] * 3 * this.font.height / 16;
            this.stepOffsets[this.stepOffsets.length - 1 - i] = this.stepOffsets[i];
        }
        int i = this.stepOffsets.length >> 1;
        this.stepOffsets[i] = this.stepOffsets[i] * 3 * this.font.height / 16;
    }
    
    // Methods //
    
    private synchronized void wrapText(String text) {
        StringBuffer buf = new StringBuffer(text);
        StringBuffer line = new StringBuffer("");
        Vector lines = new Vector(); // lines //
        char cha;
        int w = 0; // current line width //
        int lastSpace = -1; // index of the last space //
        for(int i = 0; i < text.length(); ++i) {
           boolean inLine = true; // char in line //
           cha = buf.charAt(i); // check every character //
           if(cha == ' ') lastSpace = i; // it's a word separator //
           int cw = this.font.getCharWidth(cha); // width
           if((w + cw < this.width) && cha != '\n') { // the line still fits \n control
           } else {
               if(lastSpace == -1 || cha == '\n') { // no space and line must fit 
               } else { // space and line too long //
                   // Removes the partial word together with its leading space (i - lastSpace chars);
                   // the loop then carries on just after that space.
                   line.delete(line.length() - (i - lastSpace), line.length()); // delete trailing word
                   cha = buf.charAt(lastSpace); // jump back
                   i = lastSpace;
               }
               lines.addElement(line.toString()); // push current line
               line.delete(0, line.length()); // next line     
               if(cha == '\n' || cha == ' ') {
                   inLine = false;
               }
               w = 0; lastSpace = -1;
           }
           if(inLine) {// char in line
              w = w + cw;
              line.append(cha);
           }
        }
        // A trailing '\n' leaves an empty line, which is not pushed.
        if(line.length() > 0) lines.addElement(line.toString()); // push final line
        this.lines = new String[lines.size()];
        for(int i = 0; i < lines.size(); i++) {
            this.lines[i] = (String)lines.elementAt(i);
        }
        this.height = this.font.height * this.lines.length;
        this.scrollY = 0;
        // Starts fully shown; callers set currentLine to 0 to type it out.
        this.currentLine = this.lines.length; // draw all text
    }
    
    @Override
    public final synchronized void draw(Graphics g) {
        switch(scrollState) {
        case 1: 
            if(!this.started) {
                // The first frame only starts the shared timer; scrolling begins on the next.
                AnimalAttackGame.startTimer();
                this.started=true;
            } else {
                if(this.scrollY + this.height > this.viewHeight) // not yet at the bottom
                    this.scrollY = (int)-AnimalAttackGame.getElapsed() / 100;
                else // reached the bottom
                    this.scrollState = 0;
            }
            break;
        case 2: // scrolling up
            if(stepIndex < this.stepOffsets.length) {
               // Clamped to 0 so it never scrolls past the top; scrolling down clamps at -(height
               // - viewHeight).
               this.scrollY = Math.min(0, scrollY + stepOffsets[stepIndex++]);
            } else { // all steps done
               this.scrollState = 0;
               this.stepIndex = 0;
               GameLoop.inputBlocked = false;
            }
            break;
        case 3: // scrolling down
            if(stepIndex < this.stepOffsets.length) {
                this.scrollY = Math.max(-this.height + this.viewHeight, scrollY - stepOffsets[stepIndex++]);
            } else { // all steps done
                this.scrollState = 0;
                this.stepIndex = 0;
                GameLoop.inputBlocked = false;
            }
            break;
        default:
            break;
        }
        if(this.highlightColor > 0) {
            g.setColor(this.highlightColor);
            g.fillRect(0, 0, this.width, this.height);
        }
        
        int clipY = g.getClipY();
        int clipH = g.getClipHeight();
        
        // First visible line. At most one line past a full view is drawn, and never a line at or
        // beyond currentLine.
        int start = MathUtil.clamp(-scrollY / this.font.height, 0, this.lines.length - 1); // first line to draw
        int end = viewHeight == 0 ? this.currentLine : Math.min(currentLine, viewHeight / this.font.height + start + 1); // last to draw
        for(int i = start; i < end; i++) { // draw scrolled lines
            int drawY = i * this.font.height + scrollY;
            // Lines outside the clip are skipped; the first one below it ends the loop.
            if(drawY <= clipY + clipH && drawY + this.font.height >= clipY) {
                int dw = this.align == 1 ? this.width : 0;
                this.font.drawTextAligned(g, this.lines[i], dw, drawY, this.align);
            } else if(drawY > clipY + clipH)
                break;
        }
        
        // custom drawing for current line 
        if(this.currentLine < this.lines.length) {
            // y coordinate for drawing the boxes 
            int boxY = this.font.height * this.currentLine;
            switch(ScrollText.drawMode) {
            case 1: // progressive 
                // Taken before the increment, so a new character appears one frame later.
                String toDraw = this.lines[this.currentLine].substring(0, this.visibleChars);
                // One character every charDelay frames; charDelay must not be 0.
                if(this.tick % this.charDelay == 0 && this.visibleChars < this.lines[this.currentLine].length())
                    this.visibleChars++;
                tick++;
                boolean autoScrolling = scrollState == 1;
                // move on to the next line
                if(this.visibleChars >= this.lines[this.currentLine].length() 
                        && (!autoScrolling || autoScrolling && -scrollY > (this.currentLine + 1 - this.autoScrollLine) * this.font.height)) { //  line finished and either not or done scrolling
                    this.currentLine++;
                    visibleChars = 0;
                    if(this.currentLine >= this.lines.length)
                        ScrollText.drawMode = -1;
                    // Auto-scroll starts when the line just finished is within three lines of the
                    // view bottom. With viewHeight 240 and font 20 that means boxY over 180, i.e.
                    // from line 10.
                    if(!autoScrolling && this.height > this.viewHeight && boxY > this.viewHeight - (this.font.height << 1) - this.font.height) { // start scrolling automatically
                        this.autoScrollLine = this.currentLine;
                        this.scrollState = 1;
                    }
                }

                int dw = this.align == 1 ? this.width : 0;
                this.font.drawTextAligned(g, toDraw, dw, scrollY + boxY, this.align);
                break;
            default:
                break;
            }
        }
    }

    /** 
     * @return true while lines are still being typed out
     */
    public final boolean hasMoreLines() {
        return this.currentLine < this.lines.length;
    }

    @Override
    public final boolean onTouch(int type, int x, int y) {
        switch(type) {
        case -3: 
            if(viewHeight == 0) return false;
            // Records the scroll position the drag starts from.
            if(this.height > this.viewHeight) // very small texts do not scroll
                this.dragStartY = this.scrollY;
            break;
        case -1: 
            if(this.touchHeld) {
                if(viewHeight != 0 && this.height > this.viewHeight) { // very small texts do not scroll
                    int scrollTarget = this.dragStartY + GameLoop.dragDeltaY;
                    // Overscroll rebases the start point, so reversing the drag moves the text at
                    // once instead of first undoing the overshoot.
                    if(scrollTarget > 0) // scroll above top border 
                        this.dragStartY = -GameLoop.dragDeltaY;
                    else if(scrollTarget < -height + viewHeight) // scroll below bottom border 
                        this.dragStartY = -this.height + this.viewHeight - GameLoop.dragDeltaY;
                    this.scrollY = MathUtil.clamp(this.dragStartY + GameLoop.dragDeltaY, -this.height + this.viewHeight, 0);
                }
            } else if(GameLoop.dragMoved) {
                // drag just started: compensate for the distance already dragged
                this.dragStartY -= GameLoop.dragDeltaY;
                this.touchHeld = true;
            }
            // touchHeld always follows the global drag flag and drops as soon as dragging ends.
            this.touchHeld = GameLoop.dragMoved;
            break;
        case -2: 
            this.touchHeld = false;
            break;
        default:
            break;
        }
        return false;
    }
    
    /**
     * Lines, font and steps are dropped; draw must not be called afterwards.
     */
    public final void release() {
        this.lines = null;
        this.font = null;
        this.stepOffsets = null;
    }

    @Override
    public final void onKey(int keyCode, int gameAction) {
        // Key -2 starts an eased scroll down (state 3) and -1 one up (state 2). Both keep the
        // screen animating until the steps run out.
        switch(gameAction) {
        case -2: 
            if(viewHeight == 0) return;
            if(this.height > this.viewHeight) { // very small texts do not scroll
                this.stepIndex = 0;
                this.scrollState = 3;
                GameLoop.inputBlocked = true;
            }
            break;
        case -1:
            if(viewHeight == 0) return;
            if(this.height > this.viewHeight) { // very small texts do not scroll
                this.stepIndex = 0;
                this.scrollState = 2;
                GameLoop.inputBlocked = true;
            }
            break;
        }
    }
}
