package pl.calmetix.zwierzaki;

/**
 * Collision detection between a Disc and a FixedBody (polygon).
 *
 * This collider projects the disc center onto polygon axes and creates
 * a support contact per touched edge that accounts for the disc radius.
 */
public final class CirclePolygonCollider extends ShapeCollider
{
    private Disc a;
    private FixedBody b;
    private Vector2[] offsets;
    private Vector2[] points;

    /**
     * Create collider and prepare reusable vector buffers.
     */
    public CirclePolygonCollider()
    {
        index = 7;
        offsets = new Vector2[2];
        points = new Vector2[2];
        for (int i = 0; i < offsets.length; i = i + 1)
        {
            offsets[i] = new Vector2();
            points[i] = new Vector2();
        }
    }

    /**
     * Broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList)
    {
        collideWithGroup(2, groups, pairContacts, contactList);
    }

    /**
     * Compute contact between disc center and convex polygon edges.
     * Accounts for disc radius by creating two support points
     * (radius-limited point on the disc and closest point on the edge).
     */
    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] cachedContacts, Contact[] contactList)
    {
        a = (Disc) bodyA;
        b = (FixedBody) bodyB;
        int s = 0;
        int start = ContactManager.contactCount;
        // Only a disc with movable and isMoving gets fresh contacts. Any other disc is counted as a
        // reject and takes the release branch below.
        if (a.movable && a.isMoving)
        {
            s = 1;
        }
        else
        {
            ShapeCollider.rejectCount = (ShapeCollider.rejectCount + 1);
        }
        if (s == 1)
        {
            s = 0;
            boolean contactCreated = false;
            for (int i = 0; i < b.axes.length; i = i + 1)
            {
                // Slot i belongs to polygon edge i, so cachedContacts needs axes.length entries.
                if (cachedContacts[i] != null)
                {
                    cachedContacts[i].initialized = false;
                    cachedContacts[i].disabled = false;
                }
                if (reachesEdge(a, b, i))
                {
                    Vector2 edgeNormal;
                    Vector2 edgePoint;
                    edgeNormal = b.axes[i];
                    edgePoint = b.vertices[i];
                    // The disc's support point is its surface point against the edge normal.
                    offsets[0].setScaled(-a.radius, edgeNormal);
                    points[0].setSum(a.position, offsets[0]);
                    float gap;
                    // Signed gap from the disc to the edge line: a center 0.8 from the edge with
                    // radius 1 gives -0.2.
                    gap = computeDistance(a.position, edgeNormal, edgePoint, offsets[1], points[1]) - a.radius;
                    if (gap <= 0)
                    {
                        // A kind-6 disc is only hidden, and no contact is made.
                        if (a.kind == 6)
                        {
                            a.hidden = true;
                        }
                        else
                        {
                            contact[0] = b.axes[i].x;
                            contact[1] = b.axes[i].y;
                            if (cachedContacts[i] == null)
                            {
                                cachedContacts[i] = new Contact();
                            }
                            cachedContacts[i].setupWithOffsets(a, b, points[0], points[1], offsets[0], offsets[1], contact, contact, -1, b.axes[i], gap);
                            contactList[ContactManager.contactCount] = cachedContacts[i];
                            ContactManager.contactCount += 1;
                        }
                    }
                    // Set for every edge that passes reachesEdge, whatever the gap, so s stays
                    // 1 from that edge on.
                    contactCreated = true;
                }
                if (contactCreated)
                {
                    s = 1;
                }
            }
        }
        else
        {
            // The disc is not tracked: initialized slots go to the solver disabled, and other
            // slots are released, as for an inactive box.
            for (int i = 0; i < b.axes.length; i = i + 1)
            {
                if (cachedContacts[i] != null && cachedContacts[i].initialized)
                {
                    cachedContacts[i].disabled = true;
                    contactList[ContactManager.contactCount] = cachedContacts[i];
                    ContactManager.contactCount += 1;
                    ShapeCollider.contactCount = (ShapeCollider.contactCount + 1);
                }
                else if (cachedContacts[i] != null)
                {
                    cachedContacts[i].disabled = false;
                    cachedContacts[i].release();
                    cachedContacts[i] = null;
                }
            }
            s = 0;
        }
        // the player's disc touching the polygon sets playerHitGround once
        if (!PhysicsWorld.playerHitGround && s == 1 && a.isPlayer())
        {
            PhysicsWorld.playerHitGround = true;
            PhysicsWorld.subStepping = false;
        }
        // True when a contact was added, as in the other plane colliders; collideGroupWithPlane
        // stores it in isLocked.
        return s == 1 && ContactManager.contactCount > start;
    }

}
