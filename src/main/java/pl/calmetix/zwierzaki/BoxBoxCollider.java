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
    private boolean[] hasFace;
    private Vector2[] pointsA;
    private Vector2[] offsetsA;
    private Vector2[] offsetsInA;
    private Vector2 normalA;
    private int[] pointCount;
    private Vector2[] pointsB;
    private Vector2[] offsetsB;
    private Vector2[] offsetsInB;
    private Vector2 normalB;
    private int[] faceAxis;

    /**
     * Create and initialize internal buffers.
     */
    public BoxBoxCollider()
    {
        hasFace = new boolean[2];
        pointsA = new Vector2[2];
        offsetsA = new Vector2[2];
        offsetsInA = new Vector2[2];
        normalA = new Vector2();
        pointCount = new int[2];
        pointsB = new Vector2[2];
        offsetsB = new Vector2[2];
        offsetsInB = new Vector2[2];
        normalB = new Vector2();
        faceAxis = new int[2];
        index = 0;
        normalA = new Vector2();
        normalB = new Vector2();
        for (int i = 0; i < pointsA.length; i = i + 1)
        {
            pointsA[i] = new Vector2();
            offsetsA[i] = new Vector2();
            offsetsInA[i] = new Vector2();
            pointsB[i] = new Vector2();
            offsetsB[i] = new Vector2();
            offsetsInB[i] = new Vector2();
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
    private int clampPoint(Cuboid ref, float[] localPoint, float[] clamped)
    {
        int count;
        count = 0;
        // Each axis where the point lies outside leaves its index in axis, and the last such axis
        // wins. A return of 2 means inside or on the box, and axis is then left unchanged. A
        // return of 0 means outside on both axes.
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
    public final void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList)
    {
        collideWithinGroup(0, groups, pairContacts, contactList);
    }

    /**
     * Compute contact manifolds between two boxes.
     */
    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] cachedContacts, Contact[] contactList)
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
        pointCount[0] = 0;
        pointCount[1] = 0;
        hasFace[0] = false;
        hasFace[1] = false;
        projectOnAxes(transformedPoint, b, a.position);
        // Tests the center of a in b's frame. A count above 0 means it lies within b's extent on
        // at least one axis.
        if ((count = clampPoint(b, transformedPoint, contact)) > 0)
        {
            hasFace[1] = true;
            // When the center is inside on both axes, clampPoint left axis as it was, so the
            // nearest face is picked here.
            if (count == 2)
            {
                axis = findMinimalPenetrationAxis(b, contact);
            }
            faceAxis[1] = axis;
            // b's face axis, signed by the side the clamped coordinate lies on.
            normalB.set(b.axes[axis].x * MathUtil.signOf(contact[axis]), b.axes[axis].y * MathUtil.signOf(contact[axis]));
            pointCount[1] = 2;
            computeManifold(b, transformedPoint, offsetsB, pointsB, contact, 1);
            if (manifoldCheck(transformedPoint, normalB, a.axes))
            {
                hasFace[0] = true;
                faceAxis[0] = axis;
                normalA.set(-a.axes[axis].x * MathUtil.signOf(transformedPoint[axis]), -a.axes[axis].y * MathUtil.signOf(transformedPoint[axis]));
                pointCount[0] = 2;
                computeManifold(a, transformedPoint, offsetsA, pointsA, contact, -1);
                // If the two faces do not overlap sideways, a's other axis is used and a's points
                // are dropped. swapCount counts these fallbacks.
                if (!checkEdgeIntersectionAlong(pointsA, pointsB, normalB))
                {
                    axis = 1 - axis;
                    faceAxis[0] = axis;
                    normalA.set(-a.axes[axis].x * MathUtil.signOf(transformedPoint[axis]), -a.axes[axis].y * MathUtil.signOf(transformedPoint[axis]));
                    pointCount[0] = 0;
                    swapCount = (swapCount + 1);
                }
            }
            else
            {
                hasFace[0] = false;
                pointCount[0] = 1;
                computeContactPointAlongAxis(a, transformedPoint, offsetsA[0], pointsA[0], contact);
            }
        }
        else
        {
            hasFace[1] = false;
            // The center of a is outside b on both axes, so b's nearest corner becomes its single
            // candidate point.
            computeWeightedPoint(b, contact, offsetsB[0], pointsB[0]);
            pointCount[1] = 1;
            projectOnAxes(transformedPoint, a, pointsB[0]);
            if ((count = clampPoint(a, transformedPoint, contact)) > 0)
            {
                hasFace[0] = true;
                pointCount[0] = 2;
                // When the point is inside on both axes, clampPoint left axis as it was, so the
                // nearest face is picked here.
                if (count == 2)
                {
                    axis = findMinimalPenetrationAxis(a, contact);
                }
                faceAxis[0] = axis;
                normalA.set(a.axes[axis].x * MathUtil.signOf(contact[axis]), a.axes[axis].y * MathUtil.signOf(contact[axis]));
                computeManifold(a, contact, offsetsA, pointsA, contact, 1);
                if (manifoldCheck(transformedPoint, normalA, b.axes))
                {
                    hasFace[1] = true;
                    faceAxis[1] = axis;
                    normalB.set(-b.axes[axis].x * MathUtil.signOf(transformedPoint[axis]), -b.axes[axis].y * MathUtil.signOf(transformedPoint[axis]));
                    pointCount[1] = 2;
                    computeManifold(b, transformedPoint, offsetsB, pointsB, contact, -1);
                    if (!checkEdgeIntersectionAlong(pointsB, pointsA, normalA))
                    {
                        axis = 1 - axis;
                        faceAxis[1] = axis;
                        normalB.set(-b.axes[axis].x * MathUtil.signOf(transformedPoint[axis]), -b.axes[axis].y * MathUtil.signOf(transformedPoint[axis]));
                        pointCount[1] = 0;
                        swapCount = (swapCount + 1);
                    }
                }
                else
                {
                    pointCount[1] = 1;
                    computeContactPointAlongAxis(b, transformedPoint, offsetsB[0], pointsB[0], contact);
                }
            }
            else
            {
                hasFace[0] = false;
                pointCount[0] = 1;
                computeWeightedPoint(a, contact, offsetsA[0], pointsA[0]);
            }
        }
        int created = 0;
        Vector2 lastContact = null;
        // A point of a becomes a contact only when it lies inside or on b. Depth is negative
        // inside: half size 2 and coordinate 1.5 give -0.5.
        for (int i = 0; i < pointCount[0]; i = i + 1)
        {
            projectOnAxes(transformedPoint, secondBox, pointsA[i]);
            if ((count = clampPoint(secondBox, transformedPoint, contact)) == 2)
            {
                if (!hasFace[1])
                {
                    axis = findMinimalPenetrationAxis(secondBox, contact);
                    int s = MathUtil.signum(contact[axis]);
                    normalB.set(secondBox.axes[axis].x * s, s * secondBox.axes[axis].y);
                }
                else
                {
                    axis = faceAxis[1];
                }
                float d1 = -secondBox.dimensions[axis] / 2 + Math.abs(contact[axis]);
                transformPoint(secondBox, pointsA[i], offsetsInB[i]);
                lastContact = pointsA[i];
                // A Contact is allocated only the first time its slot is used and is reused after
                // that.
                if (cachedContacts[created] == null)
                {
                    cachedContacts[created] = new Contact();
                }
                cachedContacts[created].setup(firstBox, secondBox, pointsA[i], pointsA[i], offsetsA[i], offsetsInB[i], normalB, d1);
                contactList[ContactManager.contactCount] = cachedContacts[created];
                ContactManager.contactCount += 1;
                created += 1;
            }
        }
        for (int i2 = 0; i2 < pointCount[1]; i2 = i2 + 1)
        {
            // Fills only the slots left free, and skips a point within 0.0001 of the last contact
            // from the first pass so that a shared corner is not counted twice.
            if (created < 2)
            {
                projectOnAxes(transformedPoint, firstBox, pointsB[i2]);
                if ((count = clampPoint(firstBox, transformedPoint, contact)) == 2 && (lastContact == null || !pointsB[i2].isNear(lastContact, 0.0001f)))
                {
                    if (!hasFace[0])
                    {
                        axis = findMinimalPenetrationAxis(firstBox, contact);
                        int s = MathUtil.signum(contact[axis]);
                        normalA.set(firstBox.axes[axis].x * s, s * firstBox.axes[axis].y);
                    }
                    else
                    {
                        axis = faceAxis[0];
                    }
                    float d1 = -firstBox.dimensions[axis] / 2 + Math.abs(contact[axis]);
                    transformPoint(firstBox, pointsB[i2], offsetsInA[i2]);
                    if (cachedContacts[created] == null)
                    {
                        cachedContacts[created] = new Contact();
                    }
                    cachedContacts[created].setup(secondBox, firstBox, pointsB[i2], pointsB[i2], offsetsB[i2], offsetsInA[i2], normalA, d1);
                    contactList[ContactManager.contactCount] = cachedContacts[created];
                    ContactManager.contactCount += 1;
                    created += 1;
                }
            }
        }
        return created > 0;
    }

}
