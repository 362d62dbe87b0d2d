package pl.calmetix.zwierzaki;

public final class PolygonCircleCollider extends ShapeCollider {

    private SoftTriangle shapeA;
    private Disc shapeB;

    private float [] depths;
    private float [] normal;
    private float [] tangentVector;

    private int featureIndex;

    private Vector2 [] vertices;
    private Vector2 [] edges;

    private static Vector2 [] worldPoints;

    public PolygonCircleCollider() {
        depths = new float [3];
        normal = new float [2];
        tangentVector = new float [2];
        featureIndex = -1;
        index = 4;
        vertices = new Vector2[3];
        edges = new Vector2 [2];
        worldPoints = new Vector2 [2];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Vector2();
        }
        for (int i = 0; i < edges.length; i++) {
            edges[i] = new Vector2();
            worldPoints[i] = new Vector2();
        }
    }

    @Override
    public final void step(ObjectList[] swtColliders, Contact[][] pairContacts, Contact[] contactList) {
        // Pairs group 3 with group 2; those groups must hold SoftTriangle and Disc bodies.
        collideTwoGroups(3, 2, swtColliders, pairContacts, contactList);
    }

    @Override
    public final boolean collideBodies(MovingObject poly, MovingObject circle, Contact[] contacts, 
        Contact[] contactList) {

        shapeA = (SoftTriangle) poly;
        shapeB = (Disc) circle;

        //STEP 1. Copy the vertices and find the face the circle centre lies furthest in front of
        int lowestIndex = 0;

        // Locals shadow the fields for this call and are written back below.
        SoftTriangle shapeA = PolygonCircleCollider.this.shapeA;
        Disc shapeB = PolygonCircleCollider.this.shapeB;

        for (int j = 0; j < shapeA.hitPolygon.length; j++) {
            vertices[j].set(shapeA.hitPolygon[j]);

            transform.setDifference(shapeB.position, vertices[j]);
            // Signed distance of the disc centre from face j; the largest value marks the face the
            // centre lies furthest in front of.
            depths[j] = transform.dot(shapeA.worldEdgeNormals[j]);

            if (depths[j] > depths[lowestIndex]) {
                lowestIndex = j;

            }
        }

        //axis is perpendicular to the reference face's normal.
        position.set(-shapeA.worldEdgeNormals[lowestIndex].y, shapeA.worldEdgeNormals[lowestIndex].x);

        transform.setDifference(shapeB.position, vertices[lowestIndex]);
        float projection = transform.dot(position);
        
        // Past the far end of the face, the nearest feature is the next vertex. Feature ids of 100
        // plus an index mark vertices, and plain indices mark faces.
        if (projection > shapeA.edgeLengths[lowestIndex]) {
            worldPoints[0].set(vertices[(lowestIndex + 1)%3]);
            edges[0].setDifference(shapeA.hitPolygon[(lowestIndex + 1)%3], shapeA.position);
            position.setDifference(shapeB.position, vertices[(lowestIndex + 1)%3]);
            distance = position.length();
            // Avoids dividing by a near-zero length; (1,0) is the fallback direction.
            if (distance > 1e-05f) {
                position.scale(1f/distance);
            } else {
                position.set(1, 0);
            }
            featureIndex = 100 + (lowestIndex + 1)%3;
            
        } else if (projection < 0) {
            worldPoints[0].set(vertices[lowestIndex]);
            edges[0].setDifference(shapeA.hitPolygon[lowestIndex], shapeA.position);
            position.set(transform);
            distance = position.length();
            if (distance > 1e-05f) {
                position.scale(1f/distance);
            } else {
                position.set(1, 0);
            }
            featureIndex = 100 + lowestIndex;
            
        } else {
            distance = transform.dot(shapeA.worldEdgeNormals[lowestIndex]);
            position.set(shapeA.worldEdgeNormals[lowestIndex]);
            worldPoints[0].set(shapeB.position.x - distance*position.x, 
                shapeB.position.y - distance*position.y);
            edges[0].setDifference(worldPoints[0], shapeA.position);
            featureIndex = lowestIndex;
            
            // A negative distance means the centre lies behind the face.
            if (distance < 0) {
                if (shapeB.kind == 6) {
                    shapeA.hitByParticle = true;
                    shapeA.phase += shapeB.animationFrame;
                } else {
                    shapeA.phase = 4;
                }
            }
        }
        
        // The sign flips the tangent and the disc-side point when the centre is behind the chosen
        // face.
        int sign = MathUtil.signOf(depths[lowestIndex]);

        tangentVector[0] = -sign*position.x;
        tangentVector[1] = -sign*position.y;

        // The disc surface point opposite the normal: centre minus sign × radius × direction.
        edges[1].setScaled(sign*-shapeB.radius, position);
        worldPoints[1].setSum(shapeB.position, edges[1]);

        this.shapeA = shapeA;
        this.shapeB = shapeB;

        boolean isColliding = false;
        // Zero or negative means overlap; e.g. distance 0.8 with radius 1 gives -0.2.
        float separation = distance - shapeB.radius;
        
        if (separation <= 0) {
            position.scale(-1);
            normal[0] = edges[0].x;
            normal[1] = edges[0].y;
            
            //select the triangle for dragging when the disc is finished
            if (shapeB.isPlayer()) {
                if (PhysicsWorld.playerBreaksAll) {
                    shapeA.phase = 4;
                }
                if (!PhysicsWorld.shotHit) {
                    PhysicsWorld.shotHit = true;
                    PhysicsWorld.shotHitBody = shapeA;
                    PhysicsWorld.subStepping = false;
                }
            }

            if (contacts[0] == null) {
                contacts[0] = new Contact();
            }

            // Kind 6 discs get a set-up contact that is not added to contactList, and the disc is
            // hidden.
            if (shapeB.kind == 6) {
                if (PhysicsWorld.playerBreaksAll) {
                    shapeA.phase = 4;
                } else {
                    shapeA.hitByParticle = true;
                    shapeA.phase += shapeB.animationFrame;
                }
                shapeB.hidden = true;
                contacts[0].setupWithOffsets(shapeA, shapeB, worldPoints[0], worldPoints[1],
                        edges[0], edges[1], normal, tangentVector, 
                        featureIndex, position, separation);
                isColliding = true;
            } else {
                contacts[0].setupWithOffsets(shapeA, shapeB, worldPoints[0], worldPoints[1],
                        edges[0], edges[1], normal, tangentVector, 
                        featureIndex, position, separation);
                contactList[ContactManager.contactCount] = contacts[0];
                ContactManager.contactCount++;
                isColliding = true;
            }
        }
        
        return isColliding;
    }
}
