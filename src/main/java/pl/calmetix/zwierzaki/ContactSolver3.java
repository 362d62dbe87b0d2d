package pl.calmetix.zwierzaki;

/**
 * Contact solver for soft triangle vs fixed polygon collision.
 * Handles collision by computing the closest contact points on polygon edges
 * when a soft triangle vertex is inside the polygon.
 */
public final class ContactSolver3 extends ShapeCollider {

    // Static Vector2 arrays for contact point computations
    private static Vector2[] point1;
    /**
     * point1 and delta are static, so every instance shares them, and each new instance replaces
     * the arrays the others use.
     */
    private static Vector2[] delta;

    private SoftTriangle shapeA;
    private FixedBody shapeB;

    /**
     * Signed results of computeDistance for the two corners of the chosen triangle edge: index 0
     * is the lowest-projection corner, index 1 the next corner.
     */
    private float[] edgeFraction;
    private int minIndex;
    /**
     * Holds the corner index 0..2 when the midpoint is used, or corner index + 100 when a single
     * corner is used, and -1 before any contact.
     */
    private int lastIndex;

    private float[] vertexDist;
    private Vector2[] edge;
    private Vector2[] point2;

    public ContactSolver3() {
        edgeFraction = new float[2];
        minIndex = 0;
        lastIndex = -1;
        index = 8;
        vertexDist = new float[3];
        point1 = new Vector2[2];
        edge = new Vector2[2];
        point2 = new Vector2[2];
        delta = new Vector2[2];

        for (int i = 0; i < point2.length; i++) {
            point1[i] = new Vector2();
            edge[i] = new Vector2();
            point2[i] = new Vector2();
            delta[i] = new Vector2();
        }
    }

    @Override
    public final void step(ObjectList[] groups, Contact[][] pairBuffers, Contact[] bufferFront) {
        collideWithGroup(3, groups, pairBuffers, bufferFront);
    }

    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] pairBuffers, Contact[] bufferFront) {
        shapeA = (SoftTriangle) bodyA;
        shapeB = (FixedBody) bodyB;

        // When inactive, initialized contacts stay in the front buffer but are marked disabled,
        // and leftover uninitialized contacts are released and their slots cleared.
        if (!isActive(shapeA)) {
            // Deactivate all contacts when not active
            for (int i = 0; i < shapeB.axes.length; i++) {
                for (int j = 0; j < 2; j++) {
                    if (pairBuffers[(i << 1) + j] != null && pairBuffers[(i << 1) + j].initialized) {
                        pairBuffers[(i << 1) + j].disabled = true;
                        // ContactManager.contactCount is the next free slot of bufferFront and
                        // must be advanced after every append.
                        bufferFront[ContactManager.contactCount] = pairBuffers[(i << 1) + j];
                        ContactManager.contactCount++;
                        contactCount++;
                    } else if (pairBuffers[(i << 1) + j] != null) {
                        pairBuffers[(i << 1) + j].disabled = false;
                        pairBuffers[(i << 1) + j].release();
                        pairBuffers[(i << 1) + j] = null;
                    }
                }
            }
            return false;
        } else {
            boolean inside = false;

            // Check each edge of the fixed body
            for (int i = 0; i < shapeB.axes.length; i++) {
                // Reset contact flags
                for (int j = 0; j < 2; j++) {
                    // Clears the previous step's flags for both slots of this edge before the edge
                    // is tested.
                    if (pairBuffers[(i << 1) + j] != null) {
                        pairBuffers[(i << 1) + j].initialized = false;
                        pairBuffers[(i << 1) + j].disabled = false;
                    }
                }

                if (isVertexInside(shapeA, shapeB, i)) {
                    SoftTriangle triangle = shapeA;
                    Vector2 edgeNormal = shapeB.axes[i];
                    Vector2 edgePoint = shapeB.vertices[i];

                    // Compute vertex projections onto normal
                    float[] vertexDist = this.vertexDist;
                    // The corner whose normal points most against the edge normal gets the
                    // smallest dot product.
                    for (int k = 0; k < triangle.worldEdgeNormals.length; k++) {
                        vertexDist[k] = edgeNormal.dot(triangle.worldEdgeNormals[k]);
                    }

                    // Find vertex with minimum projection
                    float[] dists = this.vertexDist;
                    int minDistIdx = 0;
                    for (int k = 1; k < dists.length; k++) {
                        if (dists[k] < dists[minDistIdx]) {
                            minDistIdx = k;
                        }
                    }

                    minIndex = minDistIdx;
                    // Wraps so that corner 2 pairs with corner 0.
                    int nextIdx = (minIndex + 1) % 3;

                    // Get edge vertices relative to triangle position
                    edge[0].setDifference(triangle.hitPolygon[minIndex], triangle.position);
                    edge[1].setDifference(triangle.hitPolygon[nextIdx], triangle.position);

                    // Compute absolute vertex positions
                    point1[0].set(triangle.hitPolygon[minIndex]);
                    point1[1].set(triangle.hitPolygon[nextIdx]);

                    // Calculate edge fractions using computeDistance
                    edgeFraction[0] = computeDistance(point1[0], edgeNormal, edgePoint, point2[0], delta[0]);
                    edgeFraction[1] = computeDistance(point1[1], edgeNormal, edgePoint, point2[1], delta[1]);

                    Vector2[] normals = triangle.worldEdgeNormals;
                    // Below -0.99 the corner normal is nearly opposite the edge normal (within
                    // about 8 degrees of it if both are unit length), so the midpoint of the two
                    // corners is used. For example, offsets (2,0) and (0,2) give (1,1).
                    if (this.vertexDist[minIndex] < -0.99f) {
                        lastIndex = minIndex;
                        // Midpoint of both edge vertices
                        transform.setSum(edge[0], edge[1]);
                        transform.scale(0.5f);
                        highProjection[0] = transform.x;
                        highProjection[1] = transform.y;
                    } else {
                        // Otherwise the corner with the smaller fraction is used; on a tie the
                        // second corner wins.
                        if (edgeFraction[0] < edgeFraction[1]) {
                            lastIndex = minIndex + 100;
                            highProjection[0] = edge[0].x;
                            highProjection[1] = edge[0].y;
                        } else {
                            lastIndex = ((minIndex + 1) % 3) + 100;
                            highProjection[0] = edge[1].x;
                            highProjection[1] = edge[1].y;
                        }
                    }

                    SoftTriangle triangleCopy = shapeA;
                    FixedBody polygon = shapeB;
                    boolean contact = false;

                    // Process both contact points from the edge
                    for (int j = 0; j < 2; j++) {
                        int contactIdx = (i << 1) + j;
                        float frac = edgeFraction[j];

                        // Only penetrating points produce a contact
                        if (frac <= 0) {
                            if (pairBuffers[contactIdx] == null) {
                                // Contacts are created lazily per slot and reused in later steps.
                                pairBuffers[contactIdx] = new Contact();
                            }

                            pairBuffers[contactIdx].setupWithOffsets(triangleCopy, polygon,
                                point1[j], delta[j], edge[j], point2[j],
                                highProjection, highProjection, lastIndex,
                                polygon.axes[i], frac);

                            bufferFront[ContactManager.contactCount] = pairBuffers[contactIdx];
                            ContactManager.contactCount++;
                            contact = true;
                        }
                    }

                    if (contact) {
                        inside = true;
                    }
                }
            }
            return inside;
        }
    }
}
