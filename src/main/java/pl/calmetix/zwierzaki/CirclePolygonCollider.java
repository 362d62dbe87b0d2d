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
    private Vector2[] contactPoints;
    private Vector2[] contactPoints2;

    /**
     * Create collider and prepare reusable vector buffers.
     */
    public CirclePolygonCollider()
    {
        index = 7;
        contactPoints = new Vector2[2];
        contactPoints2 = new Vector2[2];
        for (int i = 0; i < contactPoints.length; i = i + 1)
        {
            contactPoints[i] = new Vector2();
            contactPoints2[i] = new Vector2();
        }
    }

    /**
     * Broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] sortedCircles, Contact[][] contactTab, Contact[] contacts)
    {
        collideWithGroup(2, sortedCircles, contactTab, contacts);
    }

    /**
     * Compute contact between disc center and convex polygon edges.
     * Accounts for disc radius by creating two support points
     * (radius-limited point on the disc and closest point on the edge).
     */
    @Override
    public final boolean collideBodies(MovingObject circle1, MovingObject circle2, Contact[] contactTab, Contact[] contacts)
    {
        a = (Disc) circle1;
        b = (FixedBody) circle2;
        Disc circle1Obj = a;
        FixedBody circle2Obj = b;
        Vector2[] circleContact = contactPoints;
        Vector2[] circleContact2 = contactPoints2;
        int s = 0;
        int start = ContactManager.contactCount;
        // Only a disc with movable and isMoving gets fresh contacts. Any other disc is counted as a
        // reject and takes the release branch below.
        if (circle1Obj.movable && circle1Obj.isMoving)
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
            for (int i = 0; i < circle2Obj.axes.length; i = i + 1)
            {
                // Slot i belongs to polygon edge i, so contactTab needs axes.length entries.
                if (contactTab[i] != null)
                {
                    contactTab[i].initialized = false;
                    contactTab[i].disabled = false;
                }
                if (isVertexInside(circle1Obj, circle2Obj, i))
                {
                    Disc box;
                    Vector2 refToPoly;
                    Vector2 polyCenter;
                    box = circle1Obj;
                    refToPoly = circle2Obj.axes[i];
                    polyCenter = circle2Obj.vertices[i];
                    Vector2 res1 = circleContact[0];
                    Vector2 res2 = circleContact2[0];
                    // The disc's support point is its surface point against the edge normal.
                    res1.setScaled(-box.radius, refToPoly);
                    res2.setSum(box.position, res1);
                    float len;
                    float t = 0;
                    // Signed gap from the disc to the edge line: a center 0.8 from the edge with
                    // radius 1 gives -0.2.
                    len = computeDistance(box.position, refToPoly, polyCenter, circleContact[1], circleContact2[1]) - a.radius;
                    box = circle1Obj;
                    FixedBody ccc = circle2Obj;
                    t = len;
                    if (t <= 0)
                    {
                        // A kind-6 disc is only hidden, and no contact is made.
                        if (box.kind == 6)
                        {
                            box.hidden = true;
                        }
                        else
                        {
                            contact[0] = ccc.axes[i].x;
                            contact[1] = ccc.axes[i].y;
                            if (contactTab[i] == null)
                            {
                                contactTab[i] = new Contact();
                            }
                            contactTab[i].setupWithOffsets(box, ccc, circleContact2[0], circleContact2[1], circleContact[0], circleContact[1], contact, contact, -1, ccc.axes[i], t);
                            contacts[ContactManager.contactCount] = contactTab[i];
                            ContactManager.contactCount += 1;
                        }
                    }
                    // Set for every edge that passes isVertexInside, whatever the gap, so s stays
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
            for (int i = 0; i < circle2Obj.axes.length; i = i + 1)
            {
                if (contactTab[i] != null && contactTab[i].initialized)
                {
                    contactTab[i].disabled = true;
                    contacts[ContactManager.contactCount] = contactTab[i];
                    ContactManager.contactCount += 1;
                    ShapeCollider.contactCount = (ShapeCollider.contactCount + 1);
                }
                else if (contactTab[i] != null)
                {
                    contactTab[i].disabled = false;
                    contactTab[i].release();
                    contactTab[i] = null;
                }
            }
            s = 0;
        }
        // a finished disc touching the polygon forces the finish once
        if (!PhysicsWorld.playerHitGround && s == 1 && circle1Obj.isPlayer())
        {
            PhysicsWorld.playerHitGround = true;
            PhysicsWorld.subStepping = false;
        }
        // True when a contact was added, as in the other plane colliders; collideGroupWithPlane
        // stores it in isLocked.
        return s == 1 && ContactManager.contactCount > start;
    }

}
