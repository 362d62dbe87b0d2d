package pl.calmetix.zwierzaki;

import java.util.Vector;

public final class ObjectList
{
    public MovingObject[] items;
    public int limit;
    public Class elementType;
    public int count;
    public Vector overflow;

    public ObjectList(Class elementType)
    {
        this.elementType = elementType;
        this.count = 0;
        this.overflow = null;
    }

    /**
     * Every element goes into overflow, which is created on the first add; count always equals its
     * size.
     */
    public final void add(MovingObject obj)
    {
        if (overflow == null) {
            overflow = new Vector();
        }
        overflow.addElement(obj);
        count++;
    }
}
