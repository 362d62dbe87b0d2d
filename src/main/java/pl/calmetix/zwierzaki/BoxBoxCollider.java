package pl.calmetix.zwierzaki;

/**
 * Detects collisions between two cuboid (box) shapes.
 *
 * This implementation clips edges and builds contact manifolds using local
 * helpers.
 */
public final class BoxBoxCollider extends ShapeCollider
{
    private Cuboid a;
    private Cuboid b;
    /**
     * The helpers below write their chosen axis here, and collideBodies reads it right after each
     * call. No call may sit between a write and the read that depends on it.
     */
    private int axis;
    private int swapCount;
    private boolean[] hasEdgeContact;
    private Vector2[] contactPoints;
    private Vector2[] contactPoints2;
    private Vector2[] edgePoints2;
    private Vector2 normal2;
    private int[] contactCount;
    private Vector2[] edgePoints;
    private Vector2[] edgePoints3;
    private Vector2[] edgePoints4;
    private Vector2 normal;
    private int[] manifoldAxis;

    /**
     * Create and initialize internal buffers.
     */
    public BoxBoxCollider()
    {
        hasEdgeContact = new boolean[2];
        contactPoints = new Vector2[2];
        contactPoints2 = new Vector2[2];
        edgePoints2 = new Vector2[2];
        normal2 = new Vector2();
        contactCount = new int[2];
        edgePoints = new Vector2[2];
        edgePoints3 = new Vector2[2];
        edgePoints4 = new Vector2[2];
        normal = new Vector2();
        manifoldAxis = new int[2];
        index = 0;
        normal2 = new Vector2();
        normal = new Vector2();
        for (int i = 0; i < contactPoints.length; i = i + 1)
        {
            contactPoints[i] = new Vector2();
            contactPoints2[i] = new Vector2();
            edgePoints2[i] = new Vector2();
            edgePoints[i] = new Vector2();
            edgePoints3[i] = new Vector2();
            edgePoints4[i] = new Vector2();
        }
    }

    /**
     * Compute minimal-penetration axis index for a point inside the box.
     * @param ref Reference cuboid
     * @param localPoint Point in box-local coordinates
     * @return axis index of minimal penetration
     */
    private int findMinimalPenetrationAxis(Cuboid ref, float[] localPoint)
    {
        axis = 0;
        if ((ref.dimensions[0] / 2 - Math.abs(localPoint[0])) > (ref.dimensions[1] / 2 - Math.abs(localPoint[1])))
        {
            axis = 1;
        }
        return axis;
    }

    /**
     * Clamp a box-local point to the box bounds and count the axes on which it lies inside.
     * @param ref Reference cuboid
     * @param localPoint Point in box-local coordinates
     * @param clamped Receives the clamped point
     * @return Number of axes on which the point lies inside the box
     */
    private int clipSegment(Cuboid ref, float[] localPoint, float[] clamped)
    {
        int count;
        count = 0;
        // Each axis where the point lies outside leaves its index in axis, and the last such axis
        // wins. A return of 2 means inside or on the box. A return of 0 means outside on both
        // axes, and axis is then left unchanged.
        for (int i = 0; i < localPoint.length; i = i + 1)
        {
            if (localPoint[i] > ref.dimensions[i] / 2)
            {
                clamped[i] = ref.dimensions[i] / 2;
                axis = i;
            }
            else if (localPoint[i] < -ref.dimensions[i] / 2 + 0)
            {
                clamped[i] = -ref.dimensions[i] / 2;
                axis = i;
            }
            else if (Math.abs(localPoint[i]) <= ref.dimensions[i] / 2)
            {
                clamped[i] = localPoint[i];
                count = count + 1;
            }
        }
        return count;
    }

    /**
     * Takes, per axis, the half size signed against that coordinate's signum, which gives a corner
     * on the side opposite the point.
     */
    private static void computeContactPointAlongAxis(Cuboid box, float[] localPoint, Vector2 offset, Vector2 point, float[] corner)
    {
        for (int i = 0; i < 2; i = i + 1)
        {
            corner[i] = -MathUtil.signum(localPoint[i]) * box.dimensions[i] / 2;
        }
        computeWeightedPoint(box, corner, offset, point);
    }

    /**
     * Clip edge of box to the manifold/edge axis and set two contact points.
     */
    private void computeManifold(Cuboid ref, float[] coords, Vector2[] offsets, Vector2[] points, float[] corner, int side)
    {
        int s;
        int otherAxis;
        s = MathUtil.signum(coords[axis]) * side;
        corner[axis] = s * ref.dimensions[axis] / 2;
        otherAxis = 1 - axis;
        corner[otherAxis] = ref.dimensions[otherAxis] / 2;
        computeWeightedPoint(ref, corner, offsets[0], points[0]);
        corner[otherAxis] = -ref.dimensions[otherAxis] / 2;
        computeWeightedPoint(ref, corner, offsets[1], points[1]);
    }

    /**
     * Overwrites values with the projections on both axes of the other box; callers then read the
     * winner's sign from that array. Returns false on an exact tie, where neither axis is closer
     * to the direction.
     */
    private boolean manifoldCheck(float[] values, Vector2 direction, Vector2[] axes)
    {
        boolean result;
        for (int i = 0; i < axes.length; i = i + 1)
        {
            values[i] = direction.dot(axes[i]);
        }
        axis = 0;
        if (Math.abs(values[0]) > Math.abs(values[1]))
        {
            axis = 0;
            result = true;
        }
        else if (Math.abs(values[0]) < Math.abs(values[1]))
        {
            axis = 1;
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }

    /**
     * Returns true unless the first edge lies wholly on one side of the band between lines through
     * the second edge's ends, drawn with slope y/x of direction. Two square boxes skip the test.
     * When x is 0, x ranges are compared instead, and the caller's edge2 entries may be
     * swapped in place.
     */
    private boolean checkEdgeIntersectionAlong(Vector2[] edge1, Vector2[] edge2, Vector2 direction)
    {
        float b1;
        float b2;
        boolean result;
        if (a.square && b.square)
        {
            result = true;
        }
        else
        {
            if (direction.x != 0)
            {
                float n = direction.y / direction.x;
                b1 = edge2[0].y - n * edge2[0].x;
                b2 = edge2[1].y - n * edge2[1].x;
                // Orders the intercepts so that b1 is the upper line and b2 the lower.
                if (!(b1 > b2))
                {
                    float swap = b1;
                    b1 = b2;
                    b2 = swap;
                }
                if (edge1[0].y < n * edge1[0].x + b2 && edge1[1].y < n * edge1[1].x + b2)
                {
                    result = false;
                }
                else if (edge1[0].y > n * edge1[0].x + b1 && edge1[1].y > n * edge1[1].x + b1)
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
            }
            else
            {
                if (edge2[0].x > edge2[1].x)
                {
                    Vector2 swap = edge2[0];
                    edge2[0] = edge2[1];
                    edge2[1] = swap;
                }
                if (edge1[0].x < edge2[0].x && edge1[1].x < edge2[0].x)
                {
                    result = false;
                }
                else if (edge1[0].x > edge2[1].x && edge1[1].x > edge2[1].x)
                {
                    result = false;
                }
                else
                {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Perform broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] groups, Contact[][] contactTab, Contact[] contacts)
    {
        collideWithinGroup(0, groups, contactTab, contacts);
    }

    /**
     * Compute contact manifolds between two boxes.
     */
    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] contactTab, Contact[] contacts)
    {
        Cuboid firstBox;
        Cuboid secondBox;
        firstBox = (Cuboid) bodyA;
        secondBox = (Cuboid) bodyB;
        // Keeps the order when the first box fits within the second's size[0] on both axes, or
        // within its size[1] on both; otherwise swaps. Example: 1x2 against 3x1 gives 1<=3 and
        // 2<=3, so the order is kept.
        if ((firstBox.dimensions[0] <= secondBox.dimensions[0] && firstBox.dimensions[1] <= secondBox.dimensions[0]) || (firstBox.dimensions[0] <= secondBox.dimensions[1] && firstBox.dimensions[1] <= secondBox.dimensions[1]))
        {
            // firstBox already smaller; keep as A
        }
        else
        {
            // swap so that a is smaller
            Cuboid tmp = secondBox;
            secondBox = firstBox;
            firstBox = tmp;
        }
        a = firstBox;
        b = secondBox;
        // Counts and flags are fields that outlive the call, so they must be cleared here.
        contactCount[0] = 0;
        contactCount[1] = 0;
        hasEdgeContact[0] = false;
        hasEdgeContact[1] = false;
        projectVertices(transformedPoint, b, a.position);
        // Tests the center of a in b's frame. A count above 0 means it lies within b's extent on
        // at least one axis.
        if ((count = clipSegment(b, transformedPoint, contact)) > 0)
        {
            hasEdgeContact[1] = true;
            // When the center is inside on both axes, clipSegment left axis as it was, so the
            // nearest face is picked here.
            if (count == 2)
            {
                axis = findMinimalPenetrationAxis(b, contact);
            }
            manifoldAxis[1] = axis;
            // b's face axis, signed by the side the clamped coordinate lies on.
            normal.set(b.axes[axis].x * MathUtil.signOf(contact[axis]), b.axes[axis].y * MathUtil.signOf(contact[axis]));
            contactCount[1] = 2;
            computeManifold(b, transformedPoint, edgePoints3, edgePoints, contact, 1);
            if (manifoldCheck(transformedPoint, normal, a.axes))
            {
                hasEdgeContact[0] = true;
                manifoldAxis[0] = axis;
                normal2.set(-a.axes[axis].x * MathUtil.signOf(transformedPoint[axis]), -a.axes[axis].y * MathUtil.signOf(transformedPoint[axis]));
                contactCount[0] = 2;
                computeManifold(a, transformedPoint, contactPoints2, contactPoints, contact, -1);
                // If the two faces do not overlap sideways, a's other axis is used and a's points
                // are dropped. swapCount counts these fallbacks.
                if (!checkEdgeIntersectionAlong(contactPoints, edgePoints, normal))
                {
                    axis = 1 - axis;
                    manifoldAxis[0] = axis;
                    normal2.set(-a.axes[axis].x * MathUtil.signOf(transformedPoint[axis]), -a.axes[axis].y * MathUtil.signOf(transformedPoint[axis]));
                    contactCount[0] = 0;
                    swapCount = (swapCount + 1);
                }
            }
            else
            {
                hasEdgeContact[0] = false;
                contactCount[0] = 1;
                computeContactPointAlongAxis(a, transformedPoint, contactPoints2[0], contactPoints[0], contact);
            }
        }
        else
        {
            hasEdgeContact[1] = false;
            // The center of a is outside b on both axes, so b's nearest corner becomes its single
            // candidate point.
            computeWeightedPoint(b, contact, edgePoints3[0], edgePoints[0]);
            contactCount[1] = 1;
            projectVertices(transformedPoint, a, edgePoints[0]);
            if ((count = clipSegment(a, transformedPoint, contact)) > 0)
            {
                hasEdgeContact[0] = true;
                contactCount[0] = 2;
                // When the point is inside on both axes, clipSegment left axis as it was, so the
                // nearest face is picked here.
                if (count == 2)
                {
                    axis = findMinimalPenetrationAxis(a, contact);
                }
                manifoldAxis[0] = axis;
                normal2.set(a.axes[axis].x * MathUtil.signOf(contact[axis]), a.axes[axis].y * MathUtil.signOf(contact[axis]));
                computeManifold(a, contact, contactPoints2, contactPoints, contact, 1);
                if (manifoldCheck(transformedPoint, normal2, b.axes))
                {
                    hasEdgeContact[1] = true;
                    manifoldAxis[1] = axis;
                    normal.set(-b.axes[axis].x * MathUtil.signOf(transformedPoint[axis]), -b.axes[axis].y * MathUtil.signOf(transformedPoint[axis]));
                    contactCount[1] = 2;
                    computeManifold(b, transformedPoint, edgePoints3, edgePoints, contact, -1);
                    if (!checkEdgeIntersectionAlong(edgePoints, contactPoints, normal2))
                    {
                        axis = 1 - axis;
                        manifoldAxis[1] = axis;
                        normal.set(-b.axes[axis].x * MathUtil.signOf(transformedPoint[axis]), -b.axes[axis].y * MathUtil.signOf(transformedPoint[axis]));
                        contactCount[1] = 0;
                        swapCount = (swapCount + 1);
                    }
                }
                else
                {
                    contactCount[1] = 1;
                    computeContactPointAlongAxis(b, transformedPoint, edgePoints3[0], edgePoints[0], contact);
                }
            }
            else
            {
                hasEdgeContact[0] = false;
                contactCount[0] = 1;
                computeWeightedPoint(a, contact, contactPoints2[0], contactPoints[0]);
            }
        }
        firstBox = a;
        secondBox = b;
        int created = 0;
        Vector2 lastContact = null;
        // A point of a becomes a contact only when it lies inside or on b. Depth is negative
        // inside: half size 2 and coordinate 1.5 give -0.5.
        for (int i = 0; i < contactCount[0]; i = i + 1)
        {
            projectVertices(transformedPoint, secondBox, contactPoints[i]);
            if ((count = clipSegment(secondBox, transformedPoint, contact)) == 2)
            {
                if (!hasEdgeContact[1])
                {
                    axis = findMinimalPenetrationAxis(secondBox, contact);
                    int s = MathUtil.signum(contact[axis]);
                    normal.set(secondBox.axes[axis].x * s, s * secondBox.axes[axis].y);
                }
                else
                {
                    axis = manifoldAxis[1];
                }
                float d1 = -secondBox.dimensions[axis] / 2 + Math.abs(contact[axis]);
                transformPoint(secondBox, contactPoints[i], edgePoints4[i]);
                lastContact = contactPoints[i];
                // A Contact is allocated only the first time its slot is used and is reused after
                // that.
                if (contactTab[created] == null)
                {
                    contactTab[created] = new Contact();
                }
                contactTab[created].setup(firstBox, secondBox, contactPoints[i], contactPoints[i], contactPoints2[i], edgePoints4[i], normal, d1);
                contacts[ContactManager.contactCount] = contactTab[created];
                ContactManager.contactCount += 1;
                created += 1;
            }
        }
        for (int i2 = 0; i2 < contactCount[1]; i2 = i2 + 1)
        {
            // Fills only the slots left free, and skips a point within 0.0001 of the last contact
            // from the first pass so that a shared corner is not counted twice.
            if (created < 2)
            {
                projectVertices(transformedPoint, firstBox, edgePoints[i2]);
                if ((count = clipSegment(firstBox, transformedPoint, contact)) == 2 && (lastContact == null || !edgePoints[i2].isNear(lastContact, 0.0001f)))
                {
                    if (!hasEdgeContact[0])
                    {
                        axis = findMinimalPenetrationAxis(firstBox, contact);
                        int s = MathUtil.signum(contact[axis]);
                        normal2.set(firstBox.axes[axis].x * s, s * firstBox.axes[axis].y);
                    }
                    else
                    {
                        axis = manifoldAxis[0];
                    }
                    float d1 = -firstBox.dimensions[axis] / 2 + Math.abs(contact[axis]);
                    transformPoint(firstBox, edgePoints[i2], edgePoints2[i2]);
                    if (contactTab[created] == null)
                    {
                        contactTab[created] = new Contact();
                    }
                    contactTab[created].setup(secondBox, firstBox, edgePoints[i2], edgePoints[i2], edgePoints3[i2], edgePoints2[i2], normal2, d1);
                    contacts[ContactManager.contactCount] = contactTab[created];
                    ContactManager.contactCount += 1;
                    created += 1;
                }
            }
        }
        return created > 0;
    }

}
