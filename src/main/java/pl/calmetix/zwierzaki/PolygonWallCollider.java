/*
 * For each axis of the fixed body that the triangle reaches, picks the triangle edge whose world
 * normal points most against that axis. It measures that edge's two corners with computeDistance
 * and writes a contact for each corner at or below zero. Axis i owns slots 2i and 2i+1 of
 * cachedContacts, so a two-slot pair row fits a body with one axis, such as GroundBody. When the
 * triangle is inactive, the last step's initialized contacts are carried over as disabled and the
 * rest are released.
 */
package pl.calmetix.zwierzaki;

/**
 * Collider for soft triangle vs fixed polygon (wall) collision.
 * Handles collision by computing the closest contact points on polygon edges
 * when a soft triangle vertex is inside the polygon.
 */
public final class PolygonWallCollider extends ShapeCollider {

    // Static Vector2 arrays for contact point computations
    private static Vector2[] corners;
    /**
     * corners and edgePoints are static, so every instance shares them, and each new instance replaces
     * the arrays the others use.
     */
    private static Vector2[] edgePoints;

    /**
     * Set at the start of each collideBodies call and read only during it.
     */
    private SoftTriangle shapeA;
    private FixedBody shapeB;

    /**
     * Signed results of computeDistance for the two corners of the chosen triangle edge: index 0
     * is the lowest-projection corner, index 1 the next corner.
     */
    private float[] distances;
    /**
     * Triangle edge index 0..2 whose world normal has the smallest dot product with the current
     * axis; its corner and the next one form the tested edge.
     */
    private int minIndex;
    /**
     * Holds the corner index 0..2 when the midpoint is used, or corner index + 100 when a single
     * corner is used, and -1 before any contact.
     */
    private int featureIndex;

    /**
     * One dot product per triangle edge normal, so at most three normals fit.
     */
    private float[] normalDots;
    private Vector2[] cornerOffsets;
    /**
     * edgeOffsets and edgePoints are passed to computeDistance together with each corner, and then
     * to the contact, one entry per corner.
     */
    private Vector2[] edgeOffsets;

    public PolygonWallCollider() {
        distances = new float[2];
        minIndex = 0;
        featureIndex = -1;
        index = 8;
        normalDots = new float[3];
        corners = new Vector2[2];
        cornerOffsets = new Vector2[2];
        edgeOffsets = new Vector2[2];
        edgePoints = new Vector2[2];

        // All four arrays have length 2, one entry per tested corner.
        for (int i = 0; i < edgeOffsets.length; i++) {
            corners[i] = new Vector2();
            cornerOffsets[i] = new Vector2();
            edgeOffsets[i] = new Vector2();
            edgePoints[i] = new Vector2();
        }
    }

    @Override
    public final void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList) {
        // 3 is the kind that GroupContactManager counts as triangles.
        collideWithGroup(3, groups, pairContacts, contactList);
    }

    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] cachedContacts, Contact[] contactList) {
        // A body of any other class makes these casts throw ClassCastException.
        shapeA = (SoftTriangle) bodyA;
        shapeB = (FixedBody) bodyB;

        // When inactive, initialized contacts stay in contactList but are marked disabled,
        // and leftover uninitialized contacts are released and their slots cleared.
        if (!isActive(shapeA)) {
            // Deactivate all contacts when not active
            for (int i = 0; i < shapeB.axes.length; i++) {
                for (int j = 0; j < 2; j++) {
                    // A contact that was set up in the last active step stays in the list but is
                    // marked disabled.
                    if (cachedContacts[(i << 1) + j] != null && cachedContacts[(i << 1) + j].initialized) {
                        cachedContacts[(i << 1) + j].disabled = true;
                        // ContactManager.contactCount is the next free slot of contactList and
                        // must be advanced after every append.
                        contactList[ContactManager.contactCount] = cachedContacts[(i << 1) + j];
                        ContactManager.contactCount++;
                        contactCount++;
                    } else if (cachedContacts[(i << 1) + j] != null) {
                        // A contact whose initialized flag is clear is released and its slot
                        // emptied, so a later contact for that slot is created new.
                        cachedContacts[(i << 1) + j].disabled = false;
                        cachedContacts[(i << 1) + j].release();
                        cachedContacts[(i << 1) + j] = null;
                    }
                }
            }
            // Returns false even when disabled contacts were appended above.
            return false;
        } else {
            boolean inside = false;

            // Check each edge of the fixed body
            for (int i = 0; i < shapeB.axes.length; i++) {
                // Reset contact flags
                for (int j = 0; j < 2; j++) {
                    // Clears the previous step's flags for both slots of this edge before the edge
                    // is tested.
                    if (cachedContacts[(i << 1) + j] != null) {
                        // A slot whose axis is not reached keeps these cleared flags, so the next
                        // inactive call releases it.
                        cachedContacts[(i << 1) + j].initialized = false;
                        cachedContacts[(i << 1) + j].disabled = false;
                    }
                }

                if (reachesEdge(shapeA, shapeB, i)) {
                    SoftTriangle triangle = shapeA;
                    Vector2 edgeNormal = shapeB.axes[i];
                    Vector2 edgePoint = shapeB.vertices[i];

                    // Compute vertex projections onto normal
                    // The corner whose normal points most against the edge normal gets the
                    // smallest dot product.
                    for (int k = 0; k < triangle.worldEdgeNormals.length; k++) {
                        normalDots[k] = edgeNormal.dot(triangle.worldEdgeNormals[k]);
                    }

                    // Find vertex with minimum projection
                    int minDistIdx = 0;
                    // Example: dots 0.2, -0.995 and 0.5 give minIndex 1, so corners 1 and 2 are
                    // tested. Because -0.995 is below -0.99, the midpoint is used.
                    for (int k = 1; k < normalDots.length; k++) {
                        if (normalDots[k] < normalDots[minDistIdx]) {
                            minDistIdx = k;
                        }
                    }

                    minIndex = minDistIdx;
                    // Wraps so that corner 2 pairs with corner 0.
                    int nextIdx = (minIndex + 1) % 3;

                    // Get edge vertices relative to triangle position
                    cornerOffsets[0].setDifference(triangle.hitPolygon[minIndex], triangle.position);
                    cornerOffsets[1].setDifference(triangle.hitPolygon[nextIdx], triangle.position);

                    // Compute absolute vertex positions
                    corners[0].set(triangle.hitPolygon[minIndex]);
                    corners[1].set(triangle.hitPolygon[nextIdx]);

                    // Calculate edge distances using computeDistance
                    distances[0] = computeDistance(corners[0], edgeNormal, edgePoint, edgeOffsets[0], edgePoints[0]);
                    distances[1] = computeDistance(corners[1], edgeNormal, edgePoint, edgeOffsets[1], edgePoints[1]);

                    // Below -0.99 the corner normal is nearly opposite the edge normal (within
                    // about 8 degrees of it if both are unit length), so the midpoint of the two
                    // corners is used. For example, offsets (2,0) and (0,2) give (1,1).
                    if (normalDots[minIndex] < -0.99f) {
                        featureIndex = minIndex;
                        // Midpoint of both edge vertices
                        scratch.setSum(cornerOffsets[0], cornerOffsets[1]);
                        scratch.scale(0.5f);
                        featureOffset[0] = scratch.x;
                        featureOffset[1] = scratch.y;
                    } else {
                        // Otherwise the corner with the smaller fraction is used; on a tie the
                        // second corner wins.
                        if (distances[0] < distances[1]) {
                            // Adding 100 marks a single corner, so minIndex 2 gives 102.
                            featureIndex = minIndex + 100;
                            featureOffset[0] = cornerOffsets[0].x;
                            featureOffset[1] = cornerOffsets[0].y;
                        } else {
                            // The wrap matches nextIdx, so minIndex 2 gives 100 for corner 0.
                            featureIndex = ((minIndex + 1) % 3) + 100;
                            featureOffset[0] = cornerOffsets[1].x;
                            featureOffset[1] = cornerOffsets[1].y;
                        }
                    }

                    boolean touched = false;

                    // Process both contact points from the edge
                    for (int j = 0; j < 2; j++) {
                        // Corner j of axis i lands in slot 2i+j, so axis 0 uses slots 0 and 1.
                        int contactIdx = (i << 1) + j;
                        // Example: distances -0.5 and 0.3 give one contact, in slot 2i. Distances
                        // 0.3 and 0.4 give none, and both slots keep their cleared flags.
                        float gap = distances[j];

                        // Only penetrating points produce a contact
                        if (gap <= 0) {
                            if (cachedContacts[contactIdx] == null) {
                                // Contacts are created lazily per slot and reused in later steps.
                                cachedContacts[contactIdx] = new Contact();
                            }

                            // Both feature arguments receive the same featureOffset array and the
                            // featureIndex chosen above, while the corner, edge point and offsets
                            // are per corner.
                            cachedContacts[contactIdx].setupWithOffsets(shapeA, shapeB,
                                corners[j], edgePoints[j], cornerOffsets[j], edgeOffsets[j],
                                featureOffset, featureOffset, featureIndex,
                                shapeB.axes[i], gap);

                            // GroupContactManager reserves two contacts per active triangle part
                            // for this, one per corner.
                            contactList[ContactManager.contactCount] = cachedContacts[contactIdx];
                            ContactManager.contactCount++;
                            touched = true;
                        }
                    }

                    // inside becomes true once any axis gives a contact and stays true for the
                    // later axes.
                    if (touched) {
                        inside = true;
                    }
                }
            }
            return inside;
        }
    }
}
