package pl.calmetix.zwierzaki;

/**
 * Implements collision detection between Cuboid and Disc (OBB vs disc).
 *
 * Key behaviors performed:
 * - Projects disc center onto box axes and determines penetration and side.
 * - Computes closest points on box edge and generates a single contact.
 */
public final class BoxCircleCollider extends ShapeCollider
{
    private Cuboid a;
    private Disc b;
    private int k;
    private float[] contactPoint = new float[2];
    private Vector2[] contactPoints;
    private Vector2[] contactPoints2;

    /**
     * Construct and initialize collider buffers.
     */
    public BoxCircleCollider()
    {
        index = 5;
        contactPoints = new Vector2[2];
        contactPoints2 = new Vector2[2];
        for (int i = 0; i < contactPoints.length; i = i + 1)
        {
            contactPoints[i] = new Vector2();
            contactPoints2[i] = new Vector2();
        }
    }

    /**
     * Perform broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] sortedCircles, Contact[][] contactTab, Contact[] contacts)
    {
        collideTwoGroups(0, 2, sortedCircles, contactTab, contacts);
    }

    /**
     * Compute OBB vs disc collision and emit a Contact when overlapping.
     *
     * This method projects the disc onto the box axes, determines penetration
     * side, computes intersection points and creates a single contact when
     * magnitude condition met.
     */
    @Override
    public final boolean collideBodies(MovingObject circle1, MovingObject circle2, Contact[] contactTab, Contact[] contacts)
    {
        a = (Cuboid) circle1;
        b = (Disc) circle2;
        Cuboid box = a;
        Disc circle = b;
        Vector2 point1 = contactPoints[0];
        Vector2 point2 = contactPoints2[0];
        a = box;
        b = circle;
        Vector2 cc;
        cc = b.position;
        //step 1 - express the disc center in the box's local frame
        projectVertices(transformedPoint, a, cc);
        float[] deltas = transformedPoint;
        float[] res = contact;
        count = 0;
        k = -1;
        // Same clamp as in clipSegment, but it also records the gap on the outside axis. When both
        // axes are outside, the corner distance below replaces that gap.
        for (int i = 0; i < 2; i = i + 1)
        {
            if (deltas[i] > a.dimensions[i] / 2)
            {
                res[i] = a.dimensions[i] / 2;
                distance = deltas[i] - res[i];
                k = i;
            }
            else if (deltas[i] < -a.dimensions[i] / 2)
            {
                res[i] = -a.dimensions[i] / 2;
                distance = -(deltas[i] - res[i]);
                k = i;
            }
            else if (Math.abs(deltas[i]) <= a.dimensions[i] / 2)
            {
                res[i] = deltas[i];
                count = count + 1;
            }
        }
        // When the center is inside, the clamped point moves to the nearest face and distance
        // turns negative. Box 4x2, center (1, 0.5): the y slack 0.5 is below the x slack 1, so the
        // point becomes (1, 1) and distance is -0.5.
        if (count == 2)
        {
            if (b.kind == 6)
            {
                a.hitByParticle = true;
                a.phase = a.phase + b.animationFrame;
            }
            else
            {
                a.phase = 4;
            }
            if (a.dimensions[0] / 2 - Math.abs(res[0]) > a.dimensions[1] / 2 - Math.abs(res[1]))
            {
                k = 1;
                res[1] = MathUtil.signOf(deltas[1]) * a.dimensions[1] / 2;
            }
            else
            {
                k = 0;
                res[0] = MathUtil.signOf(deltas[0]) * a.dimensions[0] / 2;
            }
            distance = -Math.abs(deltas[k] - res[k]);
        }
        computeWeightedPoint(a, contact, point1, point2);
        // Outside on both axes means the closest point is a corner, so direction and gap come from
        // the corner-to-center vector. A length up to 1e-5 uses (1, 0) to avoid dividing by about
        // zero.
        if (count == 0)
        {
            position.setDifference(point2, cc);
            distance = position.length();
            if (distance > 1e-5f)
            {
                position.scale(1 / distance);
            }
            else
            {
                position.set(1, 0);
            }
        }
        else
        {
            // Otherwise the normal is the face axis, pointing against the side the center is on.
            int s;
            s = -MathUtil.signOf(deltas[k]);
            position.set(a.axes[k].x * s, s * a.axes[k].y);
        }
        contactPoints[1].setScaled(b.radius, position);
        contactPoints2[1].setSum(b.position, contactPoints[1]);
        k = k == -1 ? 0 : k;
        //check penetration depth against radius and create contact
        float d = distance - b.radius;
        if (d <= 0)
        {
            contactPoint[0] = -position.x;
            contactPoint[1] = -position.y;
            if (b.isPlayer())
            {
                if (PhysicsWorld.playerBreaksAll)
                {
                    a.phase = 4;
                }
                if (!PhysicsWorld.shotHit)
                {
                    PhysicsWorld.shotHit = true;
                    PhysicsWorld.shotHitBody = a;
                    PhysicsWorld.subStepping = false;
                }
            }
            if (contactTab[0] == null)
            {
                contactTab[0] = new Contact();
            }
            // For kind 6 the contact is set up but not added to contacts, and the disc is hidden.
            if (b.kind == 6)
            {
                if (PhysicsWorld.playerBreaksAll)
                {
                    a.phase = 4;
                }
                // A center inside the box has advanced the phase above already.
                else if (count != 2)
                {
                    a.hitByParticle = true;
                    a.phase = a.phase + b.animationFrame;
                }
                b.hidden = true;
                contactTab[0].setupWithOffsets(a, b, contactPoints2[0], contactPoints2[1], contactPoints[0], contactPoints[1], contact, contactPoint, -1, position, d);
                return true;
            }
            else
            {
                contactTab[0].setupWithOffsets(a, b, contactPoints2[0], contactPoints2[1], contactPoints[0], contactPoints[1], contact, contactPoint, -1, position, d);
                contacts[ContactManager.contactCount] = contactTab[0];
                ContactManager.contactCount += 1;
                return true;
            }
        }
        else
        {
            return false;
        }
    }

}
