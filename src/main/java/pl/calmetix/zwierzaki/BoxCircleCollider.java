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
    private int axis;
    private float[] discOffset = new float[2];
    private Vector2[] offsets;
    private Vector2[] points;

    /**
     * Construct and initialize collider buffers.
     */
    public BoxCircleCollider()
    {
        index = 5;
        offsets = new Vector2[2];
        points = new Vector2[2];
        for (int i = 0; i < offsets.length; i = i + 1)
        {
            offsets[i] = new Vector2();
            points[i] = new Vector2();
        }
    }

    /**
     * Perform broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList)
    {
        collideTwoGroups(0, 2, groups, pairContacts, contactList);
    }

    /**
     * Compute OBB vs disc collision and emit a Contact when overlapping.
     *
     * This method projects the disc onto the box axes, determines penetration
     * side, computes intersection points and creates a single contact when
     * magnitude condition met.
     */
    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] cachedContacts, Contact[] contactList)
    {
        a = (Cuboid) bodyA;
        b = (Disc) bodyB;
        // Express the disc center in the box's local frame
        projectOnAxes(transformedPoint, a, b.position);
        count = 0;
        axis = -1;
        // Same clamp as in clampPoint, but it also records the gap on the outside axis. When both
        // axes are outside, the corner distance below replaces that gap.
        for (int i = 0; i < 2; i = i + 1)
        {
            if (transformedPoint[i] > a.dimensions[i] / 2)
            {
                contact[i] = a.dimensions[i] / 2;
                distance = transformedPoint[i] - contact[i];
                axis = i;
            }
            else if (transformedPoint[i] < -a.dimensions[i] / 2)
            {
                contact[i] = -a.dimensions[i] / 2;
                distance = -(transformedPoint[i] - contact[i]);
                axis = i;
            }
            else if (Math.abs(transformedPoint[i]) <= a.dimensions[i] / 2)
            {
                contact[i] = transformedPoint[i];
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
            if (a.dimensions[0] / 2 - Math.abs(contact[0]) > a.dimensions[1] / 2 - Math.abs(contact[1]))
            {
                axis = 1;
                contact[1] = MathUtil.signOf(transformedPoint[1]) * a.dimensions[1] / 2;
            }
            else
            {
                axis = 0;
                contact[0] = MathUtil.signOf(transformedPoint[0]) * a.dimensions[0] / 2;
            }
            distance = -Math.abs(transformedPoint[axis] - contact[axis]);
        }
        computeWeightedPoint(a, contact, offsets[0], points[0]);
        // Outside on both axes means the closest point is a corner, so direction and gap come from
        // the corner-to-center vector. A length up to 1e-5 uses (1, 0) to avoid dividing by about
        // zero.
        if (count == 0)
        {
            direction.setDifference(points[0], b.position);
            distance = direction.length();
            if (distance > 1e-5f)
            {
                direction.scale(1 / distance);
            }
            else
            {
                direction.set(1, 0);
            }
        }
        else
        {
            // Otherwise the normal is the face axis, pointing against the side the center is on.
            int s;
            s = -MathUtil.signOf(transformedPoint[axis]);
            direction.set(a.axes[axis].x * s, s * a.axes[axis].y);
        }
        offsets[1].setScaled(b.radius, direction);
        points[1].setSum(b.position, offsets[1]);
        axis = axis == -1 ? 0 : axis;
        //check penetration depth against radius and create contact
        float d = distance - b.radius;
        if (d <= 0)
        {
            discOffset[0] = -direction.x;
            discOffset[1] = -direction.y;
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
            if (cachedContacts[0] == null)
            {
                cachedContacts[0] = new Contact();
            }
            // For kind 6 the contact is set up but not added to contactList, and the disc is hidden.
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
                cachedContacts[0].setupWithOffsets(a, b, points[0], points[1], offsets[0], offsets[1], contact, discOffset, -1, direction, d);
                return true;
            }
            else
            {
                cachedContacts[0].setupWithOffsets(a, b, points[0], points[1], offsets[0], offsets[1], contact, discOffset, -1, direction, d);
                contactList[ContactManager.contactCount] = cachedContacts[0];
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
