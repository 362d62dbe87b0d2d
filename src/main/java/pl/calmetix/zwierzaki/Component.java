/*
 * Base for anything drawn on screen. Subclasses must supply draw, and may override the touch, key,
 * back, soft-key and update hooks, which do nothing by default. drawAt shifts the graphics origin
 * by offsetX and offsetY around draw, so each subclass draws in its own local coordinates.
 */
package pl.calmetix.zwierzaki;

/**
 * Adds basic interface to a drawable 
 */
public abstract class Component implements Listener {
    public int offsetX; public int offsetY;
    public int width; public int height;
    
    public Component() {
    }
    public Component(int width, int height) {
        this.width = width; this.height = height;
    }
    public Component(int width, int height, byte stretch) {
        this.offsetX = 0; this.offsetY = 0;
        this.width = width; this.height = height;
    }
    
    public abstract void draw(Graphics g);
    public boolean onTouch(int type, int x, int y) {
        return false;
    }
    public void update() {};
    public void onKey(int keyCode, int gameAction) {
    }
    public void onBack() {
    }
    public void onRightSoftKey() {
    }
    public void onKeyReleased(int keyCode, int gameAction) {}
    public final void drawAt(Graphics g) {
        g.translate(this.offsetX, this.offsetY);
        this.draw(g);
        // Translating back restores the origin for whatever is drawn next; without this step,
        // offsets would add up across components.
        g.translate(-this.offsetX, -this.offsetY);
    }
}
