/*
 * Finds contacts between two triangle bodies (SoftTriangle) from the same group. collideBodies
 * copies both hit polygons, gets candidate edge pairs from clipPolygons and crossings from
 * findEdgeIntersections, and reduces odd crossing counts to even ones. For two, four or six
 * crossings it then picks two contact points, a normal and a single penetration depth, and appends
 * two cached contacts at ContactManager.contactCount. crossings, crossingCount, contactPoints,
 * deepestPoint and resolveCount are static and shared by every instance. crossingCount holds the
 * raw count unless contacts were added, in which case it holds the reduced count, and isDegenerate
 * reads it.
 */
package pl.calmetix.zwierzaki;

public final class PolygonPolygonCollider extends ShapeCollider {
    
    private SoftTriangle shapeA;
    private SoftTriangle shapeB;
            
    private Vector2 [] verticesA;
    private Vector2 [] verticesB;
    private Vector2 contactNormal;
    private static Vector2 deepestPoint;

    /**
     * Room for 3 × 3 = 9 pairings of the two triangles' edges, filled by clipPolygons.
     */
    private int [][] edgePairs;

    /**
     * Pool of six crossing records shared by all instances; findEdgeIntersections writes into it
     * and the reductions below reorder its references in place.
     */
    private static ContactPoint [] crossings = new ContactPoint[6];
    private static Vector2 [] contactPoints = new Vector2 [2];

    private static int crossingCount = 0;
    /**
     * Counts calls resolved through the four- or six-crossing branches; each constructor call
     * resets it to zero.
     */
    private static int resolveCount = 0;

    /**
     * Because the crossing pool, the contact points and deepestPoint are static, building another
     * instance replaces the objects any earlier instance was using.
     */
    public PolygonPolygonCollider() {
        edgePairs = new int [9][2];
        index = 1;
        verticesA = new Vector2[3];
        verticesB = new Vector2[3];
        deepestPoint = new Vector2();
        contactNormal = new Vector2();
        for (int i = 0; i < verticesA.length; i++) {
            verticesA[i] = new Vector2();
            verticesB[i] = new Vector2();
        }
        for (int i = 0; i < 2; i++) {
            contactPoints[i] = new Vector2();
        }
        for (int i = 0; i < crossings.length; i++) {
            crossings[i] = new ContactPoint();
        }
        resolveCount = 0;
    }

    //True when all current contact points nearly coincide
    public static boolean isDegenerate() {
        // Visits each unordered pair once and compares how many lie within 1e-3 with
        // MathUtil.pairCount(crossingCount).
        boolean isDegenerate = false;
        int count = 0;
        for (int point1 = 0; point1 < crossingCount; point1++) {
            for (int point2 = point1+1; point2 < crossingCount; point2++) {
                if (crossings[point1].point.isNear(crossings[point2].point, 1e-3f)) {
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
        // Pairs the bodies inside group 3 through the inherited collideWithinGroup.
        collideWithinGroup(3, groups, pairContacts, contactList);
    }

    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, 
        Contact[] cachedContacts, Contact[] contactList) {

        // These casts throw ClassCastException unless both bodies are SoftTriangle.
        shapeA = (SoftTriangle) bodyA;
        shapeB = (SoftTriangle) bodyB;
        
        // Copy the vertices of both shapes
        for (int j = 0; j < shapeA.hitPolygon.length; j++) {
            verticesA[j].set(shapeA.hitPolygon[j]);
            verticesB[j].set(shapeB.hitPolygon[j]);
        }
        
        // Collect the candidate edge pairs
        int edgeCount = clipPolygons(verticesA, verticesB, shapeA.position,
            shapeB.position, edgePairs);
                
        // Generate contacts from edge intersections; return if none exist
        crossingCount = findEdgeIntersections(verticesA, verticesB, edgePairs,
            edgeCount, crossings);

        int minIndex;
        
        // pointCount is reduced locally; the static crossingCount keeps the raw count until
        // contacts are added at the end.
        int pointCount = PolygonPolygonCollider.crossingCount;
        
        // With no edge crossings the pair is reported as not touching.
        if (pointCount == 0) {
            return false;
        }
        
        ContactPoint resolveA, resolveB;
        
        boolean isColliding = false;
        
        // Clears the shared scratch points so values left by an earlier pair cannot leak into this
        // one.
        deepestPoint.set(0, 0);
        contactPoints[0].set(0, 0);
        contactPoints[1].set(0, 0);
        
        //Fix any points with duplicate contact points
        if (pointCount % 2 == 1) {
            switch (pointCount) {
                case 5:
                    //drop the first contact at an edge end
                    for (int contactIndex = 0; contactIndex < pointCount; contactIndex++) {
                        if (crossings[contactIndex].atEdgeEnd) {
                            // The inner loop ends by copying the last crossing into the dropped
                            // slot; e.g. a match in slot 1 of five takes slot 4's record and the
                            // count becomes 4, while a match in the last slot is dropped by
                            // lowering the count alone.
                            for (int j = contactIndex+1; j < pointCount; j++) {
                                crossings[contactIndex] = crossings[j];
                            }
                            pointCount--;
                            break;
                        }
                    }
                    
                    // If none lies at an edge end, the count stays 5 and the pair counts as
                    // colliding with no contacts.
                    if (pointCount == 4) {
                        break;
                    } else {
                        return true;
                    }
                    
                case 3:
                    for (int point1 = 0; point1 < pointCount; point1++) {
                        for (int point2 = point1+1; point2 < pointCount; point2++) {
                            if (crossings[point1].point.isNear(crossings[point2].point, 1e-3f)) {
                                // When point1 and point2 nearly coincide, point1's slot takes
                                // point2's record and point2's slot takes the third,
                                // 3-(point1+point2); for the pair 0 and 2 that is slot 1. point2
                                // is decremented so the moved record is compared too.
                                crossings[point1] = crossings[point2];
                                crossings[point2] = crossings[3-(point1+point2)];
                                pointCount--;
                                point2--;
                            }
                        }
                    }
                    
                    // With no duplicates, use the first mid-edge point and an end point from the
                    // other side as a two-point contact; without both there is no collision.
                    if (pointCount == 3) {
                        ContactPoint replaceA = null;
                        for (int j = 0; j < pointCount; j++) {
                            if (crossings[j].atEdgeEnd == false) {
                                replaceA = crossings[j];
                                break;
                            }
                        }
                        
                        ContactPoint replaceB = null;
                        for (int k = 0; k < pointCount; k++) {
                            // replaceB must sit at an edge end and carry the opposite swapped flag
                            // to replaceA, so the kept pair has one crossing with each flag.
                            if (crossings[k].atEdgeEnd == true && replaceA != null && crossings[k].swapped != replaceA.swapped) {
                                replaceB = crossings[k];
                                break;
                            }
                        }
                        
                        if (replaceA != null && replaceB != null) {
                            crossings[0] = replaceA;
                            crossings[1] = replaceB;
                            pointCount = 2;
                        } else {
                            return false;
                        }
                    }
                    break;
                    
                // One crossing, or any odd count other than 3 or 5, yields no contact.
                case 1:
                    return false;
                default:
                    return false;
            }
        }
        
        float penetration, edgeDistance;
        // This switch sees the reduced count: five reduced to four reach case 4, three reduced to
        // two reach case 2.
        switch (pointCount) {
            case 0: 
                return false;
                    
            case 1: return false;
                
            case 2:
                // When the flags differ, resolveA always ends up as the swapped crossing; the
                // near-point and equal-flag exits follow this choice.
                if (!crossings[0].swapped) {
                    resolveA = crossings[1];
                    resolveB = crossings[0];
                } else {
                    resolveA = crossings[0];
                    resolveB = crossings[1];
                }

                if (resolveA.point.isNear(resolveB.point, 0.0001f)) {
                    return false;
                }

                // Equal swapped flags: reported as touching with no contacts.
                if (crossings[0].swapped == crossings[1].swapped) {
                    return true;
                }

                float [] projections = new float [3];
                minIndex = 0;

                // Both crossings lie on one A edge: the normal is its negated world normal, and
                // the B vertex with the largest projection sets the depth; e.g. projections -0.1,
                // 0.4, 0.2 pick vertex 1 and give penetration -0.4.
                if (resolveA.indexA == resolveB.indexA) {
                    contactNormal.setScaled(-1, shapeA.worldEdgeNormals[resolveA.indexA]);
                    
                    for (int i = 0; i < verticesB.length; i++) {
                        scratch.setDifference(verticesB[i], resolveA.point);
                        projections[i] = scratch.dot(contactNormal);
                        if (projections[i] > projections[minIndex]) {
                            minIndex = i;
                        }
                    }
                    deepestPoint.set(verticesB[minIndex]);
                    penetration = -projections[minIndex];
                    
                } else if (resolveA.indexB == resolveB.indexB) {
                    // Both lie on one B edge: B's edge normal is used without negation, and the A
                    // vertex with the smallest projection sets the depth; e.g. 0.4, -0.2, 0.1 pick
                    // vertex 1 and give penetration -0.2.
                    contactNormal.setScaled(1, shapeB.worldEdgeNormals[resolveA.indexB]);
                    
                    for (int i = 0; i < verticesA.length; i++) {
                        scratch.setDifference(verticesA[i], resolveA.point);
                        projections[i] = scratch.dot(contactNormal);
                        if (projections[i] < projections[minIndex]) {
                            minIndex = i;
                        }
                    }                    
                    deepestPoint.set(verticesA[minIndex]);
                    penetration = projections[minIndex];
                } else {
                    // Different edges on both triangles: the normal comes from setNormal through
                    // the two points, and pointA and pointB are the vertices shared by each
                    // triangle's two crossed edges; e.g. edges 1 and 2 give vertex 2, edges 0 and
                    // 2 give vertex 0.
                    contactNormal.setNormal(resolveB.point, resolveA.point);
                    int pointA;
                    
                    if (Math.abs(crossings[0].indexA-crossings[1].indexA) == 1) {
                        pointA = Math.max(crossings[0].indexA, crossings[1].indexA);
                    } else {
                        pointA = Math.min(crossings[0].indexA, crossings[1].indexA);
                    }
                    
                    int pointB;
                    if (Math.abs(crossings[0].indexB-crossings[1].indexB) == 1) {
                        pointB = Math.max(crossings[0].indexB, crossings[1].indexB);
                    } else {
                        pointB = Math.min(crossings[0].indexB, crossings[1].indexB);
                    }
                    
                    contactPoints[0].set(verticesA[pointA]);
                    contactPoints[1].set(verticesB[pointB]);
                    
                    // Penetration is (vertexA − vertexB)·normal, taken as the difference of both
                    // vertices' heights above crossings[0]; e.g. heights 0.2 and 0.5 give -0.3.
                    scratch.setDifference(verticesA[pointA], crossings[0].point);
                    edgeDistance = scratch.dot(contactNormal);
                    
                    scratch.setDifference(verticesB[pointB], crossings[0].point);
                    
                    penetration = edgeDistance - scratch.dot(contactNormal);
                }
                break;
                
            case 4:
                resolveCount++;
                
                sortByPointIndex(crossings, pointCount);
                
                int edgeSwitches = 0;
                
                for (int j = 1; j < pointCount; j++) {
                    if (crossings[j].indexA != crossings[j-1].indexA) {
                        edgeSwitches++;
                    }
                }
                
                // Number of distinct A edges after the sort. Two means two A edges cross B, and
                // deepestPoint is the A vertex they share.
                int uniqueCount = edgeSwitches + 1;
                
                if (uniqueCount == 2) {
                    // E.g. A edges 1 and 2 at slots 0 and 2 give vertex 2; edges 0 and 2 give
                    // vertex 0.
                    int vertex = crossings[2].indexA-crossings[0].indexA == 1 ? crossings[2].indexA : crossings[0].indexA;
                    deepestPoint.set(verticesA[vertex]);
                } else {
                    // Otherwise the crossings are re-sorted by B edge, and the B vertex shared by
                    // the edges at slots 0 and 2 becomes deepestPoint by the same rule.
                    sortByEdgeIndex(crossings, pointCount);
                    
                    int vertex = crossings[2].indexB-crossings[0].indexB == 1 ? crossings[2].indexB : crossings[0].indexB;
                    deepestPoint.set(verticesB[vertex]);
                }
                
                // Keeps whichever of the first two points is farther from deepestPoint, paired with
                // a later point from the other side.
                if (crossings[0].point.distanceSquared(deepestPoint) > 
                    crossings[1].point.distanceSquared(deepestPoint)) {
                        resolveA = crossings[0];
                        if (crossings[0].swapped == crossings[2].swapped) {
                            resolveB = crossings[3];
                        } else {
                            resolveB = crossings[2];
                        }
                    } else {
                        resolveA = crossings[1];
                        if (crossings[1].swapped == crossings[2].swapped) {
                            resolveB = crossings[3];
                        } else {
                            resolveB = crossings[2];
                        }
                    }
                    
                // A non-swapped resolveA trades places with resolveB, so when the flags differ
                // resolveA ends up as the swapped crossing, as in case 2.
                if (!resolveA.swapped) {
                    ContactPoint tempPoint = resolveB;
                    resolveB = resolveA;
                    resolveA = tempPoint;
                }
                
                // With an A vertex deepest, B's edge normal is used when both points share a B
                // edge; with a B vertex deepest, A's negated edge normal is used when both share
                // an A edge; otherwise setNormal runs through the two points.
                if (uniqueCount == 2) {
                    if (resolveA.indexB == resolveB.indexB) {
                        contactNormal.set(shapeB.worldEdgeNormals[resolveA.indexB]);
                    } else {
                        contactNormal.setNormal(resolveB.point, resolveA.point);
                    }
                } else {
                    if (resolveA.indexA == resolveB.indexA) {
                        contactNormal.setScaled(-1, shapeA.worldEdgeNormals[resolveA.indexA]);
                    } else {
                        contactNormal.setNormal(resolveB.point, resolveA.point);
                    }
                }
                
                contactPoints[0].set(resolveA.point);
                contactPoints[1].set(resolveB.point);
                
                // The depth is deepestPoint's distance from resolveA along the normal, forced
                // non-positive by -abs and shared by both contacts.
                scratch.setDifference(deepestPoint, resolveA.point);
                edgeDistance = -Math.abs(scratch.dot(contactNormal));
                
                penetration = edgeDistance;
                
                break;
                
            case 6:
                
                // Crossings are then read in pairs (0,1), (2,3), (4,5), and the normal lookup
                // below treats pair i as lying on A's edge i; pointDistances holds each pair's
                // squared length.
                sortByPointIndex(crossings, pointCount);
                
                float [] pointDistances = new float [3];
                int [] maxIndices = new int [2];
                
                for (int i = 0; i < 3; i++) {
                    pointDistances[i] = crossings[i*2].point.distanceSquared(crossings[i*2+1].point);
                }
                
                // The index returned by maxIndex picks the pair that supplies both contacts and
                // A's edge normal; maxIndices[0] names another pair used to find a B edge.
                int keepPointIndex = maxIndex(pointDistances, maxIndices);
                
                if (crossings[keepPointIndex*2].swapped) {
                    resolveA = crossings[keepPointIndex*2];
                    resolveB = crossings[keepPointIndex*2 + 1];
                } else {
                    resolveA = crossings[keepPointIndex*2 + 1];
                    resolveB = crossings[keepPointIndex*2];
                }
                
                contactPoints[0].set(resolveA.point);
                contactPoints[1].set(resolveB.point);
                
                contactNormal.set(shapeA.worldEdgeNormals[keepPointIndex]);
                
                int lowEdgeIndex;
                
                float [] distances = new float [2];
                
                // lowEdgeIndex is a B edge from pair maxIndices[0]: the edge of its first crossing
                // when neither chosen point lies on it, otherwise the edge of its second crossing.
                if (!(resolveA.indexB == crossings[maxIndices[0]*2].indexB)
                    && !(resolveB.indexB == crossings[maxIndices[0]*2].indexB)) {
                        lowEdgeIndex = crossings[maxIndices[0]*2].indexB;
                    } else {
                        lowEdgeIndex = crossings[maxIndices[0]*2 + 1].indexB;
                    }
                
                // Measures both ends of that B edge, vertex lowEdgeIndex and the next one mod 3,
                // from resolveA along the normal; the smaller value marks the deeper vertex, e.g.
                // -0.3 and -0.1 choose vertex lowEdgeIndex with penetration -0.3.
                scratch.setDifference(verticesB[lowEdgeIndex], resolveA.point);
                distances[0] = scratch.dot(contactNormal);
                
                scratch.setDifference(verticesB[(lowEdgeIndex+1)%verticesB.length], resolveA.point);
                distances[1] = scratch.dot(contactNormal);
                
                if (distances[0] < distances[1]) {
                    deepestPoint.set(verticesB[lowEdgeIndex]);
                    penetration = distances[0];
                } else {
                    deepestPoint.set(verticesB[(lowEdgeIndex+1)%verticesB.length]);
                    penetration = distances[1];
                }
                
                // The normal is flipped only after the depths are measured, so it matches the
                // negated A normals used by the other cases.
                contactNormal.scale(-1);
                resolveCount++;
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
        // position, the shared normal and the single penetration.
        cachedContacts[0].setup(shapeA, shapeB, resolveA.point, resolveA.point,
            resolveA.point.minus(shapeA.position), resolveA.point.minus(shapeB.position), 
            contactNormal, penetration);
        
        cachedContacts[1].setup(shapeA, shapeB, resolveB.point, resolveB.point,
            resolveB.point.minus(shapeA.position), resolveB.point.minus(shapeB.position), 
            contactNormal, penetration);
        
        // Appends at ContactManager.contactCount and advances it by two; contactList needs room
        // for two more entries.
        contactList[ContactManager.contactCount] = cachedContacts[0];
        contactList[ContactManager.contactCount+1] = cachedContacts[1];
        ContactManager.contactCount += 2;
        // Stores the reduced count so a later isDegenerate call sees the crossings left after
        // duplicate removal.
        PolygonPolygonCollider.crossingCount = pointCount;
        isColliding = true;
        
        return isColliding;
    }
}
