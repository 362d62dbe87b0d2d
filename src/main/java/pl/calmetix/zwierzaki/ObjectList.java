package pl.calmetix.zwierzaki;

import java.util.Vector;

public final class ObjectList
{
    public MovingObject[] items;
    public int moverCount;
    public Class elementType;
    public int count;
    public Vector collected;

    public ObjectList(Class elementType)
    {
        this.elementType = elementType;
        this.count = 0;
        this.collected = null;
    }

    /**
     * Every element goes into collected, which is created on the first add; count always equals its
     * size.
     */
    public final void add(MovingObject obj)
    {
        if (collected == null) {
            collected = new Vector();
        }
        collected.addElement(obj);
        count++;
    }
}
