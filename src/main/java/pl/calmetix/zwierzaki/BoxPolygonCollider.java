package pl.calmetix.zwierzaki;

/**
 * Detects collision between a Cuboid (box) and a FixedBody (polygon).
 *
 * The collider computes clipped contact points against each polygon axis,
 * converts local coordinates to world-space, and populates the Contact
 * structure for the solver. Uses reusable Vector2 buffers.
 */
public final class BoxPolygonCollider extends ShapeCollider
{
    private Cuboid a;
    private FixedBody b;
    private int[] kk;
    private int k;
    private float[] res3;
    private Vector2[] contactPoints;
    private Vector2[] contactPoints2;
    private Vector2[] contactPoints3;
    private Vector2[] contactPoints4;

    /**
     * Construct and preallocate clipping buffers.
     */
    public BoxPolygonCollider()
    {
        kk = new int[2];
        k = 0;
        res3 = new float[2];
        index = 6;
        contactPoints = new Vector2[2];
        contactPoints2 = new Vector2[2];
        contactPoints3 = new Vector2[2];
        contactPoints4 = new Vector2[2];
        for (int i = 0; i < contactPoints3.length; i = i + 1)
        {
            contactPoints[i] = new Vector2();
            contactPoints2[i] = new Vector2();
            contactPoints3[i] = new Vector2();
            contactPoints4[i] = new Vector2();
        }
    }

    /**
     * Broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] groups, Contact[][] contactTab, Contact[] contacts)
    {
        collideWithGroup(0, groups, contactTab, contacts);
    }

    /**
     * Compute contacts between a box and a convex polygon.
     *
     * The routine projects relevant vertices onto polygon axes, clips box
     * edges to the polygon edge, and emits up to two contact points per edge.
     * While the box is inactive, previously initialized contacts are kept
     * as disabled contacts and the others are released.
     */
    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] contactTab, Contact[] contacts)
    {
        a = (Cuboid) bodyA;
        b = (FixedBody) bodyB;
        // While the box is inactive, slots still marked initialized go to the solver as disabled.
        // All other slots are released and cleared. Slot i*2+t holds end t of polygon edge i, so
        // contactTab needs 2 * axes.length entries.
        if (!isActive(a))
        {
            for (int i = 0; i < b.axes.length; i = i + 1)
            {
                for (int t = 0; t < 2; t = t + 1)
                {
                    if (contactTab[i * 2 + t] != null && contactTab[i * 2 + t].initialized)
                    {
                        contactTab[i * 2 + t].disabled = true;
                        contacts[ContactManager.contactCount] = contactTab[i * 2 + t];
                        ContactManager.contactCount += 1;
                        ShapeCollider.contactCount = (ShapeCollider.contactCount + 1);
                    }
                    else if (contactTab[i * 2 + t] != null)
                    {
                        contactTab[i * 2 + t].disabled = false;
                        contactTab[i * 2 + t].release();
                        contactTab[i * 2 + t] = null;
                    }
                }
            }
            return false;
        }
        boolean contactCreated = false;
        for (int i = 0; i < b.axes.length; i = i + 1)
        {
            for (int t = 0; t < 2; t = t + 1)
            {
                // Flags are reset for every edge before the test. A slot that is not refilled
                // below therefore enters the next inactive pass with initialized false and gets
                // released.
                if (contactTab[i * 2 + t] != null)
                {
                    contactTab[i * 2 + t].initialized = false;
                    contactTab[i * 2 + t].disabled = false;
                }
            }
            if (isVertexInside(a, b, i))
            {
                Vector2 edgeNormal;
                Vector2 edgePoint;
                edgeNormal = b.axes[i];
                edgePoint = b.vertices[i];
                for (int j = 0; j < 2; j = j + 1)
                {
                    // Projects the edge normal onto the box axes. The larger share chooses which
                    // box face meets the edge.
                    transformedPoint[j] = edgeNormal.dot(a.axes[j]);
                }
                // select axis
                k = 0;
                kk[0] = 1;
                if (Math.abs(transformedPoint[1]) > Math.abs(transformedPoint[0]))
                {
                    kk[0] = 0;
                    k = 1;
                }
                // The face lies on the side opposite the normal, and its two ends differ only on
                // the other axis.
                contact[k] = -MathUtil.signum(transformedPoint[k]) * a.dimensions[k] / 2;
                contact[kk[0]] = a.dimensions[kk[0]] / 2;
                computeWeightedPoint(a, contact, contactPoints2[0], contactPoints[0]);
                // Signed distance of each face end from the edge line. A value of 0 or less counts
                // as touching.
                res3[0] = computeDistance(contactPoints[0], edgeNormal, edgePoint, contactPoints3[0], contactPoints4[0]);
                contact[kk[0]] = -a.dimensions[kk[0]] / 2;
                computeWeightedPoint(a, contact, contactPoints2[1], contactPoints[1]);
                res3[1] = computeDistance(contactPoints[1], edgeNormal, edgePoint, contactPoints3[1], contactPoints4[1]);
                // adjacent points
                if (Math.abs(transformedPoint[k]) > 0.99f)
                {
                    contact[kk[0]] = 0;
                }
                else
                {
                    if (res3[0] < res3[1])
                    {
                        contact[kk[0]] = -contact[kk[0]];
                    }
                }
                int k2 = 0;
                // Create contacts
                for (int i1 = 0; i1 < 2; i1 = i1 + 1)
                {
                    k2 = i * 2 + i1;
                    float d2 = res3[i1];
                    // Each end gets its own slot, so a face lying flat on the edge yields two
                    // contacts.
                    if (d2 <= 0)
                    {
                        if (contactTab[k2] == null)
                        {
                            contactTab[k2] = new Contact();
                        }
                        contactTab[k2].setupWithOffsets(a, b, contactPoints[i1], contactPoints4[i1], contactPoints2[i1], contactPoints3[i1], contact, contact, -1, b.axes[i], d2);
                        contacts[ContactManager.contactCount] = contactTab[k2];
                        ContactManager.contactCount += 1;
                        contactCreated = true;
                    }
                }
            }
        }
        return contactCreated;
    }

}
