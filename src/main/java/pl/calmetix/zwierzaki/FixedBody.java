/*
 * Kind-1 base body built with both MovingObject flags false; onUpdate is final and empty, draw
 * empty by default.
 */
package pl.calmetix.zwierzaki;

public abstract class FixedBody extends MovingObject {
    public Vector2[] vertices;
    public int vertexCount;

    public FixedBody() {
        super(false, false);
        super.kind = 1;
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public void draw(Graphics graphics) {
    }
}
