/*
 * Tests two discs for overlap and, when they touch, builds one contact whose two points lie on
 * each rim along the line between the centers. The shared direction, distance and contact fields
 * carry the working values through one call. Along the way it updates phase, hit and hidden flags
 * for player and kind-6 discs. step hands group 2 to collideWithinGroup.
 */
package pl.calmetix.zwierzaki;

/**
 * Collision detection between two Disc shapes.
 *
 * This implementation builds a compact Contact for the overlapping case.
 */
public final class CircleCircleCollider extends ShapeCollider
{
    /**
     * Current pair, overwritten on every collideBodies call.
     */
    private Disc a;
    private Disc b;
    /**
     * Holds the negated center direction, passed next to contact into setupWithOffsets.
     */
    private float[] offsetB;
    private Vector2[] offsets;
    private Vector2[] points;

    /**
     * Create collider and preallocate temporary vectors.
     */
    public CircleCircleCollider()
    {
        offsetB = new float[2];
        index = 2;
        offsets = new Vector2[2];
        points = new Vector2[2];
        for (int i = 0; i < offsets.length; i = i + 1)
        {
            offsets[i] = new Vector2();
            points[i] = new Vector2();
        }
    }

    /**
     * Broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] groups, Contact[][] pairContacts, Contact[] contactList)
    {
        collideWithinGroup(2, groups, pairContacts, contactList);
    }

    /**
     * Compute contact for two disc shapes.
     */
    @Override
    public final boolean collideBodies(MovingObject bodyA, MovingObject bodyB, Contact[] cachedContacts, Contact[] contactList)
    {
        a = (Disc) bodyA;
        b = (Disc) bodyB;
        // Direction runs from b's center toward a's center.
        direction.setDifference(a.position, b.position);
        distance = direction.length();
        // Avoids dividing by a near-zero length, so coincident centers fall back to the direction
        // (1, 0).
        if (distance > 1e-5f)
        {
            direction.scale(1 / distance);
        }
        else
        {
            direction.set(1, 0);
        }
        // Example: a at (0,0) and b at (3,0), both of radius 1, give direction (-1,0), points[0] =
        // (1,0) on a's rim and points[1] = (2,0) on b's rim, both facing the other disc.
        offsets[0].setScaled(-a.radius, direction);
        points[0].setSum(a.position, offsets[0]);
        offsets[1].setScaled(b.radius, direction);
        points[1].setSum(b.position, offsets[1]);
        float totalRadius = a.radius + b.radius;
        //centers closer than half of the combined radius
        if (distance < totalRadius / 2)
        {
            // If both discs are the player's, only the second disc's phase is set.
            if (a.isPlayer())
            {
                b.phase = 4;
            }
            else if (b.isPlayer())
            {
                a.phase = 4;
            }
        }
        // Distance becomes the signed gap between rims, negative when they overlap. Centers 1.5
        // apart with radii 1 and 1 give -0.5.
        distance -= totalRadius;
        if (distance <= 0)
        {
            contact[0] = direction.x;
            contact[1] = direction.y;
            offsetB[0] = -direction.x;
            offsetB[1] = -direction.y;
            if (a.isPlayer())
            {
                if (PhysicsWorld.playerBreaksAll)
                {
                    b.phase = 4;
                }
                // Only the first player hit is recorded while shotHit stays true, and it also
                // switches subStepping off.
                if (!PhysicsWorld.shotHit)
                {
                    PhysicsWorld.shotHit = true;
                    PhysicsWorld.shotHitBody = b;
                    PhysicsWorld.subStepping = false;
                }
            }
            else if (b.isPlayer())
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
            // Slot 0 is reused across calls, so a Contact is allocated only the first time this
            // pair touches.
            if (cachedContacts[0] == null)
            {
                cachedContacts[0] = new Contact();
            }
            // A kind-6 disc is hidden, and its contact is set up but not added to contactList. If
            // both discs are kind 6, only the first is handled.
            if (a.kind == 6)
            {
                if (PhysicsWorld.playerBreaksAll)
                {
                    b.phase = 4;
                }
                else
                {
                    b.hitByParticle = true;
                    b.phase = b.phase + a.animationFrame;
                }
                a.hidden = true;
                cachedContacts[0].setupWithOffsets(a, b, points[0], points[1], offsets[0], offsets[1], contact, offsetB, -1, direction, distance);
                return true;
            }
            else
            {
                if (b.kind == 6)
                {
                    if (PhysicsWorld.playerBreaksAll)
                    {
                        a.phase = 4;
                    }
                    else
                    {
                        a.hitByParticle = true;
                        a.phase = a.phase + b.animationFrame;
                    }
                    b.hidden = true;
                    cachedContacts[0].setupWithOffsets(a, b, points[0], points[1], offsets[0], offsets[1], contact, offsetB, -1, direction, distance);
                    return true;
                }
                else
                {
                    // Only pairs with neither disc of kind 6 reach contactList, and each one
                    // advances the shared ContactManager counter.
                    cachedContacts[0].setupWithOffsets(a, b, points[0], points[1], offsets[0], offsets[1], contact, offsetB, -1, direction, distance);
                    contactList[ContactManager.contactCount] = cachedContacts[0];
                    ContactManager.contactCount += 1;
                    return true;
                }
            }
        }
        else
        {
            // Separated discs leave cachedContacts and every flag untouched.
            return false;
        }
    }

}
