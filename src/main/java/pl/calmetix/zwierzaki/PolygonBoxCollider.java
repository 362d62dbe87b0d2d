/*
 * Finds how a triangle body (SoftTriangle) and a box body (Cuboid) overlap and turns the result
 * into two contacts that share one normal. collideBodies copies both hit polygons into
 * per-instance buffers. clipPolygons then picks candidate edge pairs, and findEdgeIntersections
 * fills the static crossings array. The code branches on the number of crossings to choose two
 * contact points, a normal and penetration depths, and appends two cached Contact objects at
 * ContactManager.contactCount. crossings, crossingCount, contactPoints and deepestPoint are
 * static, so every instance shares them, and isDegenerate reports on whatever the latest
 * collideBodies left there.
 */
package pl.calmetix.zwierzaki;

// Triangle vs. box collider.
public final class PolygonBoxCollider extends ShapeCollider {

    private SoftTriangle shapeA;
    private Cuboid shapeB;

    /**
     * Reused copies of the triangle's three and the box's four hit-polygon vertices; collideBodies
     * overwrites them with set on each call.
     */
    private Vector2 [] verticesA;
    private Vector2 [] verticesB;
    private Vector2 contactNormal;
    /**
     * Static and shared by every instance; each constructor call replaces it with a new vector,
     * and the branches of collideBodies set it to the vertex judged deepest.
     */
    private static Vector2 deepestPoint;

    /**
     * Room for 3 × 4 = 12 pairings of triangle edges with box edges; clipPolygons fills it and its
     * return value says how many rows findEdgeIntersections should read.
     */
    private int [][] edgePairs;

    /**
     * Number of crossings found by the latest collideBodies call on any instance; isDegenerate
     * reads it.
     */
    private static int crossingCount = 0;
    /**
     * Pool of six crossing records shared by all instances; findEdgeIntersections writes into it
     * and the duplicate removal below reorders its references in place.
     */
    private static ContactPoint [] crossings = new ContactPoint[6];
    /**
     * Two shared scratch points written by several branches of collideBodies.
     */
    private static Vector2 [] contactPoints = new Vector2 [2];

    /**
     * Because crossings and contactPoints are static, building another instance replaces the
     * objects any earlier instance was using.
     */
    public PolygonBoxCollider() {
        edgePairs = new int [12][2];
        index = 3;
        verticesA = new Vector2[3];
        verticesB = new Vector2[4];
        deepestPoint = new Vector2();
        contactNormal = new Vector2();
        for (int i = 0; i < verticesA.length; i++) {
            verticesA[i] = new Vector2();
        }
        for (int i = 0; i < verticesB.length; i++) {
            verticesB[i] = new Vector2();
        }
        for (int i = 0; i < 2; i++) {
            contactPoints[i] = new Vector2();
        }
        for (int i = 0; i < crossings.length; i++) {
            crossings[i] = new ContactPoint();
        }
    }

    //true when all current contact points nearly coincide
    public static boolean isDegenerate() {
        // The nested loops visit each unordered pair once (three crossings give pairs 0-1, 0-2 and
        // 1-2) and count those within 0.0001; the result is true when that count equals
        // MathUtil.pairCount(crossingCount), which includes any reduction made by duplicate
        // removal.
        boolean isDegenerate = false;
        int count = 0;
        for (int point1 = 0; point1 < crossingCount; point1++) {
            for (int point2 = point1+1; point2 < crossingCount; point2++) {
                if (crossings[point1].point.isNear(crossings[point2].point, 0.0001f)) {
                    count++;
                }
            }
        }
        if (count == MathUtil.pairCount(crossingCount)) {
            isDegenerate = true;
        }
        return isDegenerate;
    }

    @Override
    public final void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList) {
        // Hands groups 3 and 0 to the inherited collideTwoGroups together with the contact arrays
        // that collideBodies fills.
        collideTwoGroups(3, 0, groups, pairContacts, contactList);
    }

    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, 
        Contact[] cachedContacts, Contact[] contactList) {
        // Some true returns (five crossings, three distinct crossings, two crossings with equal
        // swapped flags, two nearly equal chosen points) add no contacts; the paths that reach the
        // end add exactly two.
        int edgeCount;
        boolean isColliding = false;
        
        // These casts throw ClassCastException unless bodyA is a SoftTriangle and bodyB a Cuboid.
        shapeA = (SoftTriangle) bodyA;
        shapeB = (Cuboid) bodyB;

        // Copy the vertices of both shapes
        for (int j = 0; j < shapeA.hitPolygon.length; j++) {
            verticesA[j].set(shapeA.hitPolygon[j]);
        }

        for (int k = 0; k < shapeB.hitPolygon.length; k++) {
            verticesB[k].set(shapeB.hitPolygon[k]);
        }

        // Collect the candidate edge pairs
        edgeCount = clipPolygons(verticesA, verticesB, shapeA.position,
            shapeB.position, edgePairs);

        // Generate contacts from edge intersections; return if none exist
        crossingCount = findEdgeIntersections(verticesA, verticesB, edgePairs,
            edgeCount, crossings);

        // With no edge crossings the pair is reported as not touching and nothing is appended.
        if (crossingCount == 0) {
            return false;
        } else {
            isColliding = true;
        }

        ContactPoint p1, p2;
        float penetration1, penetration2;

        // Clears the shared scratch points so values left by an earlier pair cannot leak into this
        // one.
        deepestPoint.set(0, 0);
        contactPoints[0].set(0, 0);
        contactPoints[1].set(0, 0);

        //drop duplicate contact points
        switch (crossingCount) {
            // A single crossing gives no segment to build a contact from.
            case 1:
                return false;

            case 3:
                for (int point1 = 0; point1 < crossingCount; point1++) {
                    for (int point2 = point1+1; point2 < crossingCount; point2++) {
                        if (crossings[point1].point.isNear(crossings[point2].point, 0.001f)) {
                            // When point1 and point2 nearly coincide, point1's slot takes point2's
                            // record and point2's slot takes the third one, 3-(point1+point2); for
                            // the pair 0 and 2 that is slot 1. crossingCount drops to 2 and point2
                            // is decremented so the record just moved into point2's slot is
                            // compared as well.
                            crossings[point1] = crossings[point2];
                            crossings[point2] = crossings[3-(point1+point2)];
                            crossingCount--;
                            point2--;
                        }
                    }
                }
                break;

            // Five crossings end the call as colliding without adding contacts.
            case 5:
                return true;

            default:
                break;
        }

        // This switch sees the count after duplicate removal, so three crossings that collapsed to
        // two are handled here as a two-crossing case.
        switch (crossingCount) {
            case 2:

                // Two crossings this close give no usable segment or direction.
                if (crossings[1].point.isNear(crossings[0].point, 0.0001f)) {
                    return false;
                }

                // Both crossings carry the same swapped flag: reported as touching with no
                // contacts.
                if (crossings[0].swapped == crossings[1].swapped) {
                        return true;
                    }

                // The flags differ here, so p1 always ends up as the crossing whose swapped flag
                // is true and p2 as the one whose flag is false.
                if (!crossings[0].swapped) {
                    p1 = crossings[1];
                    p2 = crossings[0];
                } else {
                    p1 = crossings[0];
                    p2 = crossings[1];
                }

                // One entry per vertex of whichever polygon is scanned: four fit the box, three
                // the triangle.
                float [] projections = new float [4];
                int downCount = 0;
                int lowestIndex = 0;

                //point contact, A-B
                if (p1.indexA == p2.indexA) {
                    // Both crossings lie on the same triangle edge, so the normal is that edge's
                    // negated world normal.
                    contactNormal.setScaled(-1, shapeA.worldEdgeNormals[p1.indexA]);

                    // lowestIndex tracks the largest projection along the flipped normal, the box
                    // vertex reaching farthest along it; e.g. projections -0.2, 0.5, 0.1, -0.4
                    // pick vertex 1 and give penetration -0.5.
                    for (int i = 0; i < verticesB.length; i++) {
                        scratch.setDifference(verticesB[i], p1.point);
                        projections[i] = scratch.dot(contactNormal);
                        if (projections[i] > projections[lowestIndex]) {
                            lowestIndex = i;
                        }
                    }
                    deepestPoint.set(verticesB[lowestIndex]);

                    penetration1 = -projections[lowestIndex];
                    penetration2 = penetration1;

                } else if (p1.indexB == p2.indexB) { //edge contact, B-A
                    // Both crossings lie on one box edge; edges i and i+2 share axis i%2, and the
                    // sign of its cross product with p1→p2 orients the normal.
                    direction.setDifference(p2.point, p1.point);
                    contactNormal.setScaled(MathUtil.signOf(shapeB.axes[
                        p1.indexB%2].cross(direction)), shapeB.axes[p1.indexB%2]);

                    // Collects triangle vertices whose projection is negative while lowestIndex
                    // tracks the most negative one, which sets the default depth.
                    int [] supportedIndices = new int[2];

                    for (int i = 0; i < verticesA.length; i++) {
                        scratch.setDifference(verticesA[i], p1.point);
                        projections[i] = scratch.dot(contactNormal);
                        if (projections[i] < 0) {
                            supportedIndices[downCount++] = i;
                        }
                        if (projections[i] < projections[lowestIndex]) {
                            lowestIndex = i;
                        }
                    }

                    deepestPoint.set(verticesA[lowestIndex]);
                    penetration1 = projections[lowestIndex];
                    //two vertices of A below the edge become the contact points
                    if (downCount > 1) {
                        p1.point.set(verticesA[supportedIndices[0]]);
                        penetration1 = projections[supportedIndices[0]];
                        p2.point.set(verticesA[supportedIndices[1]]);
                        penetration2 = projections[supportedIndices[1]];
                    } else {
                        // With fewer than two vertices below, both contacts stay at the crossing
                        // points and share the deepest vertex's depth.
                        penetration1 = penetration2 = penetration1;
                    }

                } else { //different edges, B-B
                    
                    int pointA;
                    
                    // The crossings lie on different edges of both shapes. With edge i joining
                    // vertex i to vertex i+1, edges differing by 1 share the higher vertex and
                    // edges 0 and 2 share vertex 0; e.g. edges 1 and 2 give vertex 2.
                    if (Math.abs(crossings[0].indexA-crossings[1].indexA) == 1) {
                        pointA = Math.max(crossings[0].indexA, crossings[1].indexA);
                    } else {
                        pointA = Math.min(crossings[0].indexA, crossings[1].indexA);
                    }
                    
                    // The box vertex used carries the same number as p1's box edge.
                    int pointB = p1.indexB;
                    
                    contactPoints[0].set(verticesA[pointA]);
                    contactPoints[1].set(verticesB[pointB]);

                    scratch.setDifference(contactPoints[0], contactPoints[1]);

                    // The components, along the two box axes, of the vector from that box vertex
                    // to the triangle vertex.
                    float dot1 = scratch.dot(shapeB.axes[0]);
                    float dot2 = scratch.dot(shapeB.axes[1]);

                    int axisIndex;
                    int sign;

                    // The axis with the smaller component becomes the normal, signed so the
                    // penetration comes out as minus that component's size; e.g. dot1 0.1 and dot2
                    // 0.6 choose axes[0] with sign +1, normal -axes[0] and penetration -0.1.
                    if (Math.abs(dot2) > Math.abs(dot1)) {
                        axisIndex = 0;
                        sign = MathUtil.signOf(dot1);
                    } else {
                        axisIndex = 1;
                        sign = MathUtil.signOf(dot2);
                    }

                    contactNormal.setScaled(-sign, shapeB.axes[axisIndex]);

                    penetration2 = penetration1 = 
                        scratch.dot(contactNormal);

                    // Leaves the switch; the outer break below is reached only by the other two
                    // branches.
                    break;
                }

                break;

            //for 3 contact points, nothing needs to be resolved
            case 3:
                return true;

            // Four crossings: after sorting by box edge, edgeSwitches counts neighbours on
            // different box edges, and each pair of neighbours on the same edge records its first
            // slot in endIndexBegin and its edge in endIndexEnd; both stay -1 when no two
            // neighbours share an edge.
            case 4:

                int edgeSwitches = 0;
                int endIndexBegin = -1;
                int endIndexEnd = -1;

                //sort by edge index
                sortByEdgeIndex(crossings, crossingCount);

                for (int j = 1; j < crossingCount; j++) {
                    if (crossings[j].indexB != crossings[j-1].indexB) {
                        edgeSwitches++;
                    } else {
                        endIndexBegin = j-1;
                        endIndexEnd = crossings[j-1].indexB;
                    }
                }

                boolean edgeCollision = false;
                
                // At most two box edges that differ by 2 are parallel, opposite edges. The
                // triangle then spans the box, and deepestPoint is the triangle vertex shared by its
                // two crossing edges.
                if ((edgeSwitches+1 < 3 && Math.abs(crossings[2].indexB-crossings[0].indexB) == 2)) {
                    edgeCollision = true;
                    sortByPointIndex(crossings, crossingCount);
                    // E.g. triangle edges 1 and 2 at slots 0 and 2 give vertex 2; edges 0 and 2
                    // give vertex 0.
                    int vertex = crossings[2].indexA-crossings[0].indexA == 1 ? crossings[2].indexA : crossings[0].indexA;
                    deepestPoint.set(verticesA[vertex]);
                } else {
                    // Otherwise a box vertex becomes deepestPoint. midEdgeIndex is the box edge
                    // holding the repeated crossing, and its neighbours wrap mod 4; e.g. edge 1
                    // has neighbours 2 and 0.
                    int midEdgeIndex = endIndexEnd;
                    int indexPlus1 = (endIndexEnd+1)%4;
                    int indexMinus1 = (endIndexEnd+3)%4;
                    int farEdgeIndex = -1;

                    // These are slot numbers in crossings, not edge numbers: the two slots after
                    // the repeated pair, wrapping at four, so a repeat starting at slot 1 gives
                    // slots 3 and 0.
                    int farEdgeIndexEnd = (endIndexBegin+3)%4;
                    int farEdgeIndexBegin = (endIndexBegin+2)%4;

                    // farEdgeIndex takes the box edge of the first of those slots when it
                    // neighbours midEdgeIndex; failing that, indexMinus1 is used when the second
                    // slot's edge is a neighbour; otherwise it stays -1.
                    if (indexPlus1 == crossings[farEdgeIndexBegin].indexB || indexMinus1 == crossings[farEdgeIndexBegin].indexB) {
                        farEdgeIndex = crossings[farEdgeIndexBegin].indexB;
                    } else if (indexMinus1 == crossings[farEdgeIndexEnd].indexB || indexPlus1 == crossings[farEdgeIndexEnd].indexB) {
                        farEdgeIndex = indexMinus1;
                    }

                    // Adjacent edges e and e+1 share vertex e+1, and any other gap, including
                    // edges 3 and 0, maps to vertex 0; e.g. edges 1 and 2 give vertex 2.
                    int matchingIndex = Math.abs(midEdgeIndex-farEdgeIndex) == 1 ? Math.max(midEdgeIndex, farEdgeIndex) : 0;

                    deepestPoint.set(verticesB[matchingIndex]);
                }

                ContactPoint lowestA;
                ContactPoint lowestB;

                // Keeps whichever of the first two points is farther from deepestPoint, paired with
                // a later point from the other side.
                if (crossings[0].point.distanceSquared(deepestPoint) >
                    crossings[1].point.distanceSquared(deepestPoint)) {
                    lowestA = crossings[0];
                    if (crossings[0].swapped == crossings[2].swapped) {
                        lowestB = crossings[3];
                    } else {
                        lowestB = crossings[2];
                    }
                } else {
                    lowestA = crossings[1];
                    if (crossings[1].swapped == crossings[2].swapped) {
                        lowestB = crossings[3];
                    } else {
                        lowestB = crossings[2];
                    }
                }

                // Moves a swapped lowestA into lowestB, so when the two flags differ lowestA ends
                // up as the unswapped crossing.
                if (lowestA.swapped) {
                    ContactPoint tempPoint = lowestB;
                    lowestB = lowestA;
                    lowestA = tempPoint;
                }

                contactPoints[0].set(lowestB.point);
                contactPoints[1].set(lowestA.point);

                //get normal
                if (edgeCollision) {
                    // Triangle spanning the box: the normal is the axis of lowestB's box edge,
                    // signed by its cross product with lowestB→lowestA as in the two-crossing
                    // box-edge case.
                    direction.setDifference(lowestA.point, lowestB.point);

                    contactNormal.setScaled(MathUtil.signOf(shapeB.axes[
                        lowestB.indexB%2].cross(direction)), shapeB.axes[lowestB.indexB%2]);

                } else {
                    // Otherwise the normal is the negated triangle edge normal when both points
                    // share a triangle edge, or setNormal through the two points; points this
                    // close give no direction, so the pair is reported touching with no contacts.
                    if (lowestB.indexA == lowestA.indexA) {
                        contactNormal.setScaled(-1, shapeA.worldEdgeNormals[lowestB.indexA]);
                    } else {
                        if (!lowestB.point.isNear(lowestA.point, 0.0001f)) {
                            contactNormal.setNormal(lowestB.point, lowestA.point);
                        } else {
                            return true;
                        }
                    }

                }

                // The depth is deepestPoint's distance from lowestB along the normal, forced
                // non-positive by -abs; a dot of 0.3 or -0.3 both give -0.3, and both contacts use
                // it.
                scratch.setDifference(deepestPoint, lowestB.point);

                penetration1 = -Math.abs(scratch.dot(contactNormal));
                penetration2 = penetration1;

                // lowestB becomes the first contact, matching contactPoints[0].
                p1 = lowestB;
                p2 = lowestA;

                break;

            case 6:

                // Crossings are then read in pairs (0,1), (2,3), (4,5), and the normal lookup
                // below treats pair i as lying on triangle edge i; pointDistances holds each
                // pair's squared length.
                sortByPointIndex(crossings, crossingCount);

                float [] pointDistances = new float [3];
                int [] maxIndices = new int [2];

                for (int i = 0; i < 3; i++) {
                    pointDistances[i] = crossings[i*2].point.distanceSquared(crossings[i*2+1].point);
                }

                // The index returned by maxIndex picks the pair that supplies both contacts and
                // the triangle edge normal; maxIndices[0] names another pair used to find a box
                // edge.
                int distantPointIndex = maxIndex(pointDistances, maxIndices);

                // The swapped crossing of the chosen pair becomes p1, as in the two-crossing case.
                if (crossings[distantPointIndex*2].swapped) {
                    p1 = crossings[distantPointIndex*2];
                    p2 = crossings[distantPointIndex*2 + 1];
                } else {
                    p1 = crossings[distantPointIndex*2 + 1];
                    p2 = crossings[distantPointIndex*2];
                }
                
                contactPoints[0].set(p1.point);
                contactPoints[1].set(p2.point);
                
                contactNormal.set(shapeA.worldEdgeNormals[distantPointIndex]);
                
                int lowEdgeIndex;

                // lowEdgeIndex is a box edge from pair maxIndices[0]: the edge of its first
                // crossing when neither p1 nor p2 lies on it, otherwise the edge of its second
                // crossing.
                if (!(p1.indexB == crossings[maxIndices[0]*2].indexB)
                    && !(p2.indexB == crossings[maxIndices[0]*2].indexB)) {
                        lowEdgeIndex = crossings[maxIndices[0]*2].indexB;
                    } else {
                        lowEdgeIndex = crossings[maxIndices[0]*2 + 1].indexB;
                    }
                
                float [] distances = new float [2];
                
                // Measures both ends of that box edge, vertex lowEdgeIndex and the next one mod 4,
                // from p1 along the edge normal; the smaller value marks the deeper vertex, e.g.
                // -0.3 and -0.1 choose vertex lowEdgeIndex with penetration -0.3.
                scratch.setDifference(verticesB[lowEdgeIndex], p1.point);
                distances[0] = scratch.dot(contactNormal);
                
                scratch.setDifference(verticesB[(lowEdgeIndex+1)%verticesB.length], p1.point);
                distances[1] = scratch.dot(contactNormal);
                
                if (distances[0] < distances[1]) {
                    deepestPoint.set(verticesB[lowEdgeIndex]);
                    penetration1 = distances[0];
                } else {
                    deepestPoint.set(verticesB[(lowEdgeIndex+1)%verticesB.length]);
                    penetration1 = distances[1];
                }
                
                penetration2 = penetration1;
                
                // The normal is flipped only after the depths are measured, so it matches the
                // negated triangle normals used by the other cases.
                contactNormal.scale(-1);
                break;

            // Any other count adds no contacts.
            default: return false;
        }

        //setup and add separation-resolved contacts to the main contact list
        if (cachedContacts[0] == null) {
            // Both cached contacts are created together on first use and reused on later calls for
            // this pair, so the null test on slot 0 covers slot 1.
            cachedContacts[0] = new Contact();
            cachedContacts[1] = new Contact();
        }

        // Each contact uses its point as the world point on both bodies, offsets from each body's
        // position, the shared normal and its own penetration.
        cachedContacts[0].setup(shapeA, shapeB, p1.point, p1.point,
            p1.point.minus(shapeA.position), p1.point.minus(shapeB.position), 
            contactNormal, penetration1);

        cachedContacts[1].setup(shapeA, shapeB, p2.point, p2.point,
            p2.point.minus(shapeA.position), p2.point.minus(shapeB.position), 
            contactNormal, penetration2);

        // Appends at ContactManager.contactCount and advances it by two; contactList needs room
        // for two more entries.
        contactList[ContactManager.contactCount] = cachedContacts[0];
        contactList[ContactManager.contactCount+1] = cachedContacts[1];
        ContactManager.contactCount += 2;

        // Always true here, because isColliding was set right after the zero-crossing check.
        return isColliding;
    }
}
