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
    private int[] otherAxis;
    private int axis;
    private float[] distances;
    private Vector2[] points;
    private Vector2[] offsets;
    private Vector2[] edgeOffsets;
    private Vector2[] projectedPoints;

    /**
     * Construct and preallocate clipping buffers.
     */
    public BoxPolygonCollider()
    {
        otherAxis = new int[2];
        axis = 0;
        distances = new float[2];
        index = 6;
        points = new Vector2[2];
        offsets = new Vector2[2];
        edgeOffsets = new Vector2[2];
        projectedPoints = new Vector2[2];
        for (int i = 0; i < edgeOffsets.length; i = i + 1)
        {
            points[i] = new Vector2();
            offsets[i] = new Vector2();
            edgeOffsets[i] = new Vector2();
            projectedPoints[i] = new Vector2();
        }
    }

    /**
     * Broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList)
    {
        collideWithGroup(0, groups, pairContacts, contactList);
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
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] cachedContacts, Contact[] contactList)
    {
        a = (Cuboid) bodyA;
        b = (FixedBody) bodyB;
        // While the box is inactive, slots still marked initialized go to the solver as disabled.
        // All other slots are released and cleared. Slot i*2+t holds end t of polygon edge i, so
        // cachedContacts needs 2 * axes.length entries.
        if (!isActive(a))
        {
            for (int i = 0; i < b.axes.length; i = i + 1)
            {
                for (int t = 0; t < 2; t = t + 1)
                {
                    if (cachedContacts[i * 2 + t] != null && cachedContacts[i * 2 + t].initialized)
                    {
                        cachedContacts[i * 2 + t].disabled = true;
                        contactList[ContactManager.contactCount] = cachedContacts[i * 2 + t];
                        ContactManager.contactCount += 1;
                        ShapeCollider.contactCount = (ShapeCollider.contactCount + 1);
                    }
                    else if (cachedContacts[i * 2 + t] != null)
                    {
                        cachedContacts[i * 2 + t].disabled = false;
                        cachedContacts[i * 2 + t].release();
                        cachedContacts[i * 2 + t] = null;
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
                if (cachedContacts[i * 2 + t] != null)
                {
                    cachedContacts[i * 2 + t].initialized = false;
                    cachedContacts[i * 2 + t].disabled = false;
                }
            }
            if (reachesEdge(a, b, i))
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
                axis = 0;
                otherAxis[0] = 1;
                if (Math.abs(transformedPoint[1]) > Math.abs(transformedPoint[0]))
                {
                    otherAxis[0] = 0;
                    axis = 1;
                }
                // The face lies on the side opposite the normal, and its two ends differ only on
                // the other axis.
                contact[axis] = -MathUtil.signum(transformedPoint[axis]) * a.dimensions[axis] / 2;
                contact[otherAxis[0]] = a.dimensions[otherAxis[0]] / 2;
                computeWeightedPoint(a, contact, offsets[0], points[0]);
                // Signed distance of each face end from the edge line. A value of 0 or less counts
                // as touching.
                distances[0] = computeDistance(points[0], edgeNormal, edgePoint, edgeOffsets[0], projectedPoints[0]);
                contact[otherAxis[0]] = -a.dimensions[otherAxis[0]] / 2;
                computeWeightedPoint(a, contact, offsets[1], points[1]);
                distances[1] = computeDistance(points[1], edgeNormal, edgePoint, edgeOffsets[1], projectedPoints[1]);
                // adjacent points
                if (Math.abs(transformedPoint[axis]) > 0.99f)
                {
                    contact[otherAxis[0]] = 0;
                }
                else
                {
                    if (distances[0] < distances[1])
                    {
                        contact[otherAxis[0]] = -contact[otherAxis[0]];
                    }
                }
                int slot = 0;
                // Create contacts
                for (int i1 = 0; i1 < 2; i1 = i1 + 1)
                {
                    slot = i * 2 + i1;
                    float d2 = distances[i1];
                    // Each end gets its own slot, so a face lying flat on the edge yields two
                    // contacts.
                    if (d2 <= 0)
                    {
                        if (cachedContacts[slot] == null)
                        {
                            cachedContacts[slot] = new Contact();
                        }
                        cachedContacts[slot].setupWithOffsets(a, b, points[i1], projectedPoints[i1], offsets[i1], edgeOffsets[i1], contact, contact, -1, b.axes[i], d2);
                        contactList[ContactManager.contactCount] = cachedContacts[slot];
                        ContactManager.contactCount += 1;
                        contactCreated = true;
                    }
                }
            }
        }
        return contactCreated;
    }

}
