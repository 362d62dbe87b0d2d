/*
 * Tests a triangle body (SoftTriangle) against a disc body (Disc). It first finds the triangle
 * face whose line the disc centre lies farthest in front of, then the nearest feature on it: one
 * of that face's end vertices or a point on the face itself. From that feature it derives a unit
 * direction, a distance and two witness points, one on the triangle and one on the disc rim. When
 * distance minus radius is not positive, it sets up one cached Contact; kind-6 discs are hidden
 * instead of having that contact appended. Overlaps can also change the triangle's phase and hit
 * flag and PhysicsWorld's shot-hit state.
 */
package pl.calmetix.zwierzaki;

public final class PolygonCircleCollider extends ShapeCollider {

    private SoftTriangle shapeA;
    private Disc shapeB;

    /**
     * One signed centre distance per triangle face, filled in collideBodies.
     */
    private float [] depths;
    private float [] offsetA;
    private float [] offsetB;

    /**
     * The feature passed to the contact: a face number 0 to 2, or 100 plus a vertex number.
     */
    private int featureIndex;

    private Vector2 [] vertices;
    private Vector2 [] offsets;

    /**
     * Static, so each constructor call replaces the pair of points every instance uses.
     */
    private static Vector2 [] worldPoints;

    public PolygonCircleCollider() {
        depths = new float [3];
        offsetA = new float [2];
        offsetB = new float [2];
        featureIndex = -1;
        index = 4;
        vertices = new Vector2[3];
        offsets = new Vector2 [2];
        worldPoints = new Vector2 [2];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Vector2();
        }
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = new Vector2();
            worldPoints[i] = new Vector2();
        }
    }

    @Override
    public final void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList) {
        // Hands groups 3 and 2 to the inherited collideTwoGroups along with the contact arrays
        // that collideBodies fills.
        collideTwoGroups(3, 2, groups, pairContacts, contactList);
    }

    @Override
    public final boolean collideBodies(MovingObject poly, MovingObject circle, Contact[] cachedContacts, 
        Contact[] contactList) {

        // These casts throw ClassCastException unless poly is a SoftTriangle and circle a Disc.
        shapeA = (SoftTriangle) poly;
        shapeB = (Disc) circle;

        // Copy the vertices and find the face the circle centre lies furthest in front of
        int faceIndex = 0;

        for (int j = 0; j < shapeA.hitPolygon.length; j++) {
            vertices[j].set(shapeA.hitPolygon[j]);

            // depths[j] is the centre's signed distance from face j along its world normal,
            // measured from vertex j; e.g. depths -0.4, 0.2, -0.1 select face 1.
            scratch.setDifference(shapeB.position, vertices[j]);
            depths[j] = scratch.dot(shapeA.worldEdgeNormals[j]);

            if (depths[j] > depths[faceIndex]) {
                faceIndex = j;

            }
        }

        //axis is perpendicular to the reference face's normal.
        direction.set(-shapeA.worldEdgeNormals[faceIndex].y, shapeA.worldEdgeNormals[faceIndex].x);

        // projection is how far the centre lies along face faceIndex from vertex faceIndex;
        // comparing it with the face length and with zero separates the region past the far end,
        // the region before the start and the region beside the face.
        scratch.setDifference(shapeB.position, vertices[faceIndex]);
        float projection = scratch.dot(direction);
        
        // Past the end, the nearest feature is vertex faceIndex+1 mod 3, and direction becomes the
        // unit vector from it to the centre, with (1, 0) as the fallback when they nearly coincide
        // so no division by a near-zero length happens.
        if (projection > shapeA.edgeLengths[faceIndex]) {
            worldPoints[0].set(vertices[(faceIndex + 1)%3]);
            offsets[0].setDifference(shapeA.hitPolygon[(faceIndex + 1)%3], shapeA.position);
            direction.setDifference(shapeB.position, vertices[(faceIndex + 1)%3]);
            distance = direction.length();
            if (distance > 1e-05f) {
                direction.scale(1f/distance);
            } else {
                direction.set(1, 0);
            }
            // Adding 100 keeps vertex features apart from face numbers 0 to 2.
            featureIndex = 100 + (faceIndex + 1)%3;
            
        } else if (projection < 0) {
            // Before the start, the same is done for vertex faceIndex, reusing scratch, which
            // already holds the centre minus that vertex.
            worldPoints[0].set(vertices[faceIndex]);
            offsets[0].setDifference(shapeA.hitPolygon[faceIndex], shapeA.position);
            direction.set(scratch);
            distance = direction.length();
            if (distance > 1e-05f) {
                direction.scale(1f/distance);
            } else {
                direction.set(1, 0);
            }
            featureIndex = 100 + faceIndex;
            
        } else {
            // Beside the face, distance is the centre's signed height above the face, and
            // worldPoints[0] is the centre dropped onto the face along its normal.
            distance = scratch.dot(shapeA.worldEdgeNormals[faceIndex]);
            direction.set(shapeA.worldEdgeNormals[faceIndex]);
            worldPoints[0].set(shapeB.position.x - distance*direction.x, 
                shapeB.position.y - distance*direction.y);
            offsets[0].setDifference(worldPoints[0], shapeA.position);
            featureIndex = faceIndex;
            
            // A negative height means the centre is behind even the face it is farthest in front
            // of; a kind-6 disc then adds its animationFrame to the phase, any other disc sets
            // phase to 4.
            if (distance < 0) {
                if (shapeB.kind == 6) {
                    shapeA.hitByParticle = true;
                    shapeA.phase += shapeB.animationFrame;
                } else {
                    shapeA.phase = 4;
                }
            }
        }
        
        // The sign flips offsetB and the disc-side point when the centre is behind the chosen
        // face.
        int sign = MathUtil.signOf(depths[faceIndex]);

        offsetB[0] = -sign*direction.x;
        offsetB[1] = -sign*direction.y;

        // offsets[1] runs from the centre to the rim, radius long, along -sign*direction; e.g.
        // sign +1 and radius 0.3 put worldPoints[1] 0.3 from the centre against direction.
        offsets[1].setScaled(sign*-shapeB.radius, direction);
        worldPoints[1].setSum(shapeB.position, offsets[1]);

        boolean isColliding = false;
        // Negative when overlapping, e.g. distance 0.25 and radius 0.3 give -0.05; in both vertex
        // regions distance is a length and so never negative.
        float separation = distance - shapeB.radius;
        
        if (separation <= 0) {
            // Reverses direction before it becomes the contact normal, so it runs from the centre
            // side back toward the triangle feature.
            direction.scale(-1);
            offsetA[0] = offsets[0].x;
            offsetA[1] = offsets[0].y;
            
            //select the triangle as the one hit when the disc is the player's
            if (shapeB.isPlayer()) {
                if (PhysicsWorld.playerBreaksAll) {
                    shapeA.phase = 4;
                }
                // Only the first triangle hit is recorded until shotHit is cleared again;
                // subStepping is switched off at the same moment.
                if (!PhysicsWorld.shotHit) {
                    PhysicsWorld.shotHit = true;
                    PhysicsWorld.shotHitBody = shapeA;
                    PhysicsWorld.subStepping = false;
                }
            }

            if (cachedContacts[0] == null) {
                cachedContacts[0] = new Contact();
            }

            // A kind-6 disc is hidden on overlap; its contact is set up but not placed in
            // contactList.
            if (shapeB.kind == 6) {
                if (PhysicsWorld.playerBreaksAll) {
                    shapeA.phase = 4;
                } else {
                    shapeA.hitByParticle = true;
                    shapeA.phase += shapeB.animationFrame;
                }
                shapeB.hidden = true;
                cachedContacts[0].setupWithOffsets(shapeA, shapeB, worldPoints[0], worldPoints[1],
                        offsets[0], offsets[1], offsetA, offsetB, 
                        featureIndex, direction, separation);
                isColliding = true;
            } else {
                cachedContacts[0].setupWithOffsets(shapeA, shapeB, worldPoints[0], worldPoints[1],
                        offsets[0], offsets[1], offsetA, offsetB, 
                        featureIndex, direction, separation);
                // Only this branch appends, advancing ContactManager.contactCount by one.
                contactList[ContactManager.contactCount] = cachedContacts[0];
                ContactManager.contactCount++;
                isColliding = true;
            }
        }
        
        return isColliding;
    }
}
