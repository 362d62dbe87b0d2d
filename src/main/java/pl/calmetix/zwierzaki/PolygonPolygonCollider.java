package pl.calmetix.zwierzaki;

public final class PolygonPolygonCollider extends ShapeCollider {
    
    private SoftTriangle shapeA;
    private SoftTriangle shapeB;
            
    private Vector2 [] verticesA;
    private Vector2 [] verticesB;
    private Vector2 contactNormal;
    /**
     * Static and shared; each new instance replaces it.
     */
    private static Vector2 separation;

    private int [][] edgePairs;

    /**
     * Shared scratch buffers; constructing another collider replaces their elements.
     */
    private static ContactPoint [] contacts = new ContactPoint[6];
    private static Vector2 [] contactPoints = new Vector2 [2];

    private static int contactCount3 = 0;
    private static int resolveCount = 0;

    public PolygonPolygonCollider() {
        // 3 × 3 = 9 edge pairs between two triangles.
        edgePairs = new int [9][2];
        index = 1;
        verticesA = new Vector2[3];
        verticesB = new Vector2[3];
        separation = new Vector2();
        contactNormal = new Vector2();
        for (int i = 0; i < verticesA.length; i++) {
            verticesA[i] = new Vector2();
            verticesB[i] = new Vector2();
        }
        for (int i = 0; i < 2; i++) {
            contactPoints[i] = new Vector2();
        }
        for (int i = 0; i < contacts.length; i++) {
            contacts[i] = new ContactPoint();
        }
        resolveCount = 0;
    }

    //True when all current contact points nearly coincide
    public static boolean isDegenerate() {
        boolean isDegenerate = false;
        int count = 0;
        for (int point1 = 0; point1 < contactCount3; point1++) {
            for (int point2 = point1+1; point2 < contactCount3; point2++) {
                if (contacts[point1].point.isNear(contacts[point2].point, 1e-3f)) {
                    count++;
                }
            }
        }
        if (count == MathUtil.pairCount(contactCount3)) {
            isDegenerate = true;
        }
        return isDegenerate;
    }

    @Override
    public final void step(ObjectList[] swtColliders, Contact[][] pairContacts, Contact[] contactList) {
        // Tests every pair within group 3, all of which must be SoftTriangle.
        collideWithinGroup(3, swtColliders, pairContacts, contactList);
    }

    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, 
        Contact[] cachedContacts, Contact[] contactList) {

        shapeA = (SoftTriangle) bodyA;
        shapeB = (SoftTriangle) bodyB;
        
        //STEP 1. Copy the vertices of both shapes
        for (int j = 0; j < shapeA.hitPolygon.length; j++) {
            verticesA[j].set(shapeA.hitPolygon[j]);
            // Both triangles are assumed to have exactly 3 vertices.
            verticesB[j].set(shapeB.hitPolygon[j]);
        }
        
        //STEP 2. Collect the candidate edge pairs
        int edgeCount = clipPolygons(verticesA, verticesB, shapeA.position,
            shapeB.position, edgePairs);
                
        //STEP 3. Generate contacts from edge intersections; return if none exist
        contactCount3 = findEdgeIntersections(verticesA, verticesB, edgePairs,
            edgeCount, contacts);

        int minIndex;
        
        Vector2[] A = verticesA;
        Vector2[] B = verticesB;
        ContactPoint[] contacts = PolygonPolygonCollider.contacts;
        // Work on a local count. The static keeps the raw crossing count on every early return and
        // is only replaced on the success path.
        int contactCount = PolygonPolygonCollider.contactCount3;
        
        if (contactCount == 0) {
            return false;
        }
        
        ContactPoint resolveA, resolveB;
        
        boolean isColliding = false;
        
        separation.set(0, 0);
        contactPoints[0].set(0, 0);
        contactPoints[1].set(0, 0);
        
        //Fix any points with duplicate contact points
        if (contactCount % 2 == 1) {
            switch (contactCount) {
                case 5:
                    //drop the first valid contact
                    for (int contactIndex = 0; contactIndex < contactCount; contactIndex++) {
                        if (contacts[contactIndex].valid) {
                            for (int j = contactIndex+1; j < contactCount; j++) {
                                contacts[contactIndex] = contacts[j];
                            }
                            contactCount--;
                            break;
                        }
                    }
                    
                    // If no valid contact was found, the count stays 5 and the pair counts as
                    // colliding with no contacts.
                    if (contactCount == 4) {
                        break;
                    } else {
                        return true;
                    }
                    
                case 3:
                    for (int point1 = 0; point1 < contactCount; point1++) {
                        for (int point2 = point1+1; point2 < contactCount; point2++) {
                            if (contacts[point1].point.isNear(contacts[point2].point, 1e-3f)) {
                                contacts[point1] = contacts[point2];
                                // 3-(point1+point2) is the remaining index of 0, 1 and 2.
                                contacts[point2] = contacts[3-(point1+point2)];
                                contactCount--;
                                point2--;
                            }
                        }
                    }
                    
                    // With no duplicates, use the first invalid point and a valid point from the
                    // other side as a two-point contact; without both there is no collision.
                    if (contactCount == 3) {
                        ContactPoint replaceA = null;
                        for (int j = 0; j < contactCount; j++) {
                            if (contacts[j].valid == false) {
                                replaceA = contacts[j];
                                break;
                            }
                        }
                        
                        ContactPoint replaceB = null;
                        for (int k = 0; k < contactCount; k++) {
                            if (contacts[k].valid == true && replaceA != null && contacts[k].swapped != replaceA.swapped) {
                                replaceB = contacts[k];
                                break;
                            }
                        }
                        
                        if (replaceA != null && replaceB != null) {
                            contacts[0] = replaceA;
                            contacts[1] = replaceB;
                            contactCount = 2;
                        } else {
                            return false;
                        }
                    }
                    break;
                    
                case 1:
                    return false;
                default:
                    return false;
            }
        }
        
        float penetration, edgeDistance;
        switch (contactCount) {
            case 0: 
                return false;
                    
            case 1: return false;
                
            case 2:
                // Orders the pair so resolveA is always the swapped point.
                if (!contacts[0].swapped) {
                    resolveA = contacts[1];
                    resolveB = contacts[0];
                } else {
                    resolveA = contacts[0];
                    resolveB = contacts[1];
                }

                if (resolveA.point.isNear(resolveB.point, 0.0001f)) {
                    return false;
                }

                if (contacts[0].swapped == contacts[1].swapped) {
                    return true;
                }

                float [] projections = new float [3];
                minIndex = 0;

                // Same edge of A: the reversed edge normal, with the B vertex of largest
                // projection as the deepest.
                if (resolveA.indexA == resolveB.indexA) {
                    contactNormal.setScaled(-1, shapeA.worldEdgeNormals[resolveA.indexA]);
                    
                    for (int i = 0; i < B.length; i++) {
                        transform.setDifference(B[i], resolveA.point);
                        projections[i] = transform.dot(contactNormal);
                        if (projections[i] > projections[minIndex]) {
                            minIndex = i;
                        }
                    }
                    separation.set(B[minIndex]);
                    penetration = -projections[minIndex];
                    
                } else if (resolveA.indexB == resolveB.indexB) {
                    // Same edge of B: B's edge normal, with the A vertex of smallest projection as
                    // the deepest.
                    contactNormal.setScaled(1, shapeB.worldEdgeNormals[resolveA.indexB]);
                    
                    for (int i = 0; i < A.length; i++) {
                        transform.setDifference(A[i], resolveA.point);
                        projections[i] = transform.dot(contactNormal);
                        if (projections[i] < projections[minIndex]) {
                            minIndex = i;
                        }
                    }                    
                    separation.set(A[minIndex]);
                    penetration = projections[minIndex];
                } else {
                    contactNormal.setNormal(resolveB.point, resolveA.point);
                    int pointA;
                    
                    // Adjacent edge indices give the larger index, otherwise the smaller; e.g. 0,1
                    // gives 1 and 0,2 gives 0.
                    if (Math.abs(contacts[0].indexA-contacts[1].indexA) == 1) {
                        pointA = Math.max(contacts[0].indexA, contacts[1].indexA);
                    } else {
                        pointA = Math.min(contacts[0].indexA, contacts[1].indexA);
                    }
                    
                    int pointB;
                    if (Math.abs(contacts[0].indexB-contacts[1].indexB) == 1) {
                        pointB = Math.max(contacts[0].indexB, contacts[1].indexB);
                    } else {
                        pointB = Math.min(contacts[0].indexB, contacts[1].indexB);
                    }
                    
                    contactPoints[0].set(A[pointA]);
                    contactPoints[1].set(B[pointB]);
                    
                    transform.setDifference(A[pointA], contacts[0].point);
                    edgeDistance = transform.dot(contactNormal);
                    
                    transform.setDifference(B[pointB], contacts[0].point);
                    
                    // The gap between A's and B's selected vertices along the normal.
                    penetration = edgeDistance - transform.dot(contactNormal);
                }
                break;
                
            case 4:
                // Counts 4- and 6-point resolutions since the last construction.
                resolveCount++;
                
                sortByPointIndex(contacts, contactCount);
                
                int edgeSwitches = 0;
                
                for (int j = 1; j < contactCount; j++) {
                    if (contacts[j].indexA != contacts[j-1].indexA) {
                        edgeSwitches++;
                    }
                }
                
                // Number of distinct A edges after the sort. Two means two A edges cross B, and
                // separation is the A vertex they share.
                int uniqueCount = edgeSwitches + 1;
                
                if (uniqueCount == 2) {
                    int index = contacts[2].indexA-contacts[0].indexA == 1 ? contacts[2].indexA : contacts[0].indexA;
                    separation.set(A[index]);
                } else {
                    // Otherwise regroup by B edge and take the B vertex shared by the two crossing
                    // B edges.
                    sortByEdgeIndex(contacts, contactCount);
                    
                    int index = contacts[2].indexB-contacts[0].indexB == 1 ? contacts[2].indexB : contacts[0].indexB;
                    separation.set(B[index]);
                }
                
                // Keeps whichever of the first two points is farther from separation, paired with
                // a later point from the other side.
                if (contacts[0].point.distanceSquared(separation) > 
                    contacts[1].point.distanceSquared(separation)) {
                        resolveA = contacts[0];
                        if (contacts[0].swapped == contacts[2].swapped) {
                            resolveB = contacts[3];
                        } else {
                            resolveB = contacts[2];
                        }
                    } else {
                        resolveA = contacts[1];
                        if (contacts[1].swapped == contacts[2].swapped) {
                            resolveB = contacts[3];
                        } else {
                            resolveB = contacts[2];
                        }
                    }
                    
                // After this, resolveA is the swapped point whenever the two points differ in
                // swapped.
                if (!resolveA.swapped) {
                    ContactPoint tempPoint = resolveB;
                    resolveB = resolveA;
                    resolveA = tempPoint;
                }
                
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
                
                transform.setDifference(separation, resolveA.point);
                // The absolute value keeps penetration at or below zero.
                edgeDistance = -Math.abs(transform.dot(contactNormal));
                
                penetration = edgeDistance;
                
                break;
                
            case 6:
                
                // After sorting, pairs (0,1), (2,3) and (4,5) belong to one A edge each. The
                // longest pair is kept and its edge normal is used.
                sortByPointIndex(contacts, contactCount);
                
                float [] pointDistances = new float [3];
                int [] maxIndices = new int [2];
                
                for (int i = 0; i < 3; i++) {
                    pointDistances[i] = contacts[i*2].point.distanceSquared(contacts[i*2+1].point);
                }
                
                int maxIndex = maxIndex(pointDistances, maxIndices);
                
                int keepPointIndex = maxIndex;
                
                if (contacts[keepPointIndex*2].swapped) {
                    resolveA = contacts[keepPointIndex*2];
                    resolveB = contacts[keepPointIndex*2 + 1];
                } else {
                    resolveA = contacts[keepPointIndex*2 + 1];
                    resolveB = contacts[keepPointIndex*2];
                }
                
                contactPoints[0].set(resolveA.point);
                contactPoints[1].set(resolveB.point);
                
                contactNormal.set(shapeA.worldEdgeNormals[keepPointIndex]);
                
                int lowEdgeIndex;
                
                float [] distances = new float [2];
                
                if (!(resolveA.indexB == contacts[maxIndices[0]*2].indexB)
                    && !(resolveB.indexB == contacts[maxIndices[0]*2].indexB)) {
                        lowEdgeIndex = contacts[maxIndices[0]*2].indexB;
                    } else {
                        lowEdgeIndex = contacts[maxIndices[0]*2 + 1].indexB;
                    }
                
                transform.setDifference(B[lowEdgeIndex], resolveA.point);
                distances[0] = transform.dot(contactNormal);
                
                transform.setDifference(B[(lowEdgeIndex+1)%B.length], resolveA.point);
                distances[1] = transform.dot(contactNormal);
                
                if (distances[0] < distances[1]) {
                    separation.set(B[lowEdgeIndex]);
                    penetration = distances[0];
                } else {
                    separation.set(B[(lowEdgeIndex+1)%B.length]);
                    penetration = distances[1];
                }
                
                // Depths are measured along A's normal; the contact uses it reversed.
                contactNormal.scale(-1);
                resolveCount++;
                break;
                
            default: return false;
        }
        
        
        //setup and add separation-resolved contacts to the main contact list
        if (cachedContacts[0] == null) {
            cachedContacts[0] = new Contact();
            cachedContacts[1] = new Contact();
        }
        
        // Both contacts share one normal and one penetration.
        cachedContacts[0].setup(shapeA, shapeB, resolveA.point, resolveA.point,
            resolveA.point.minus(shapeA.position), resolveA.point.minus(shapeB.position), 
            contactNormal, penetration);
        
        cachedContacts[1].setup(shapeA, shapeB, resolveB.point, resolveB.point,
            resolveB.point.minus(shapeA.position), resolveB.point.minus(shapeB.position), 
            contactNormal, penetration);
        
        contactList[ContactManager.contactCount] = cachedContacts[0];
        contactList[ContactManager.contactCount+1] = cachedContacts[1];
        ContactManager.contactCount += 2;
        // Only the success path stores the reduced count for isDegenerate.
        PolygonPolygonCollider.contactCount3 = contactCount;
        isColliding = true;
        
        return isColliding;
    }
}
