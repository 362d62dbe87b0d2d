package pl.calmetix.zwierzaki;

/**
 * Collision detection between two Disc shapes.
 *
 * This implementation builds a compact Contact for the overlapping case.
 */
public final class CircleCircleCollider extends ShapeCollider
{
    private Disc a;
    private Disc b;
    private float[] res;
    private Vector2[] contactPoints;
    private Vector2[] contactPoints2;

    /**
     * Create collider and preallocate temporary vectors.
     */
    public CircleCircleCollider()
    {
        res = new float[2];
        index = 2;
        contactPoints = new Vector2[2];
        contactPoints2 = new Vector2[2];
        for (int i = 0; i < contactPoints.length; i = i + 1)
        {
            contactPoints[i] = new Vector2();
            contactPoints2[i] = new Vector2();
        }
    }

    /**
     * Broad/narrow phase collision detection for sorted body lists.
     */
    @Override
    public final void step(ObjectList[] sortedCircles, Contact[][] contactTab, Contact[] contacts)
    {
        collideWithinGroup(2, sortedCircles, contactTab, contacts);
    }

    /**
     * Compute contact for two disc shapes.
     */
    @Override
    public final boolean collideBodies(MovingObject circle1, MovingObject circle2, Contact[] contactTab, Contact[] contacts)
    {
        a = (Disc) circle1;
        b = (Disc) circle2;
        Disc circle1Obj = a;
        Disc circle2Obj = b;
        Vector2[] circleContact = contactPoints;
        Vector2[] circleContact2 = contactPoints2;
        // The normal points from the second center to the first. Centers within 1e-5 use (1, 0)
        // instead of dividing by about zero.
        position.setDifference(circle1Obj.position, circle2Obj.position);
        distance = position.length();
        if (distance > 1e-5f)
        {
            position.scale(1 / distance);
        }
        else
        {
            position.set(1, 0);
        }
        // Support points: the first disc's surface toward the second, and the second disc's
        // surface toward the first.
        circleContact[0].setScaled(-circle1Obj.radius, position);
        circleContact2[0].setSum(circle1Obj.position, circleContact[0]);
        circleContact[1].setScaled(circle2Obj.radius, position);
        circleContact2[1].setSum(circle2Obj.position, circleContact[1]);
        float totalRadius = circle1Obj.radius + circle2Obj.radius;
        //centers closer than half of the combined radius
        if (distance < totalRadius / 2)
        {
            // If both discs are finished, only the second disc's phase is set.
            if (circle1Obj.isPlayer())
            {
                circle2Obj.phase = 4;
            }
            else if (circle2Obj.isPlayer())
            {
                circle1Obj.phase = 4;
            }
        }
        // Center distance becomes the gap: centers 1.5 apart with radii 1 and 1 give -0.5.
        distance -= totalRadius;
        Disc circle = circle1Obj;
        Disc other = circle2Obj;
        float d = distance;
        if (d <= 0)
        {
            // The offsets are the normal for the first disc and its negation for the second.
            contact[0] = position.x;
            contact[1] = position.y;
            res[0] = -position.x;
            res[1] = -position.y;
            if (circle.isPlayer())
            {
                if (PhysicsWorld.playerBreaksAll)
                {
                    other.phase = 4;
                }
                if (!PhysicsWorld.shotHit)
                {
                    PhysicsWorld.shotHit = true;
                    PhysicsWorld.shotHitBody = other;
                    PhysicsWorld.subStepping = false;
                }
            }
            else if (other.isPlayer())
            {
                if (PhysicsWorld.playerBreaksAll)
                {
                    circle.phase = 4;
                }
                if (!PhysicsWorld.shotHit)
                {
                    PhysicsWorld.shotHit = true;
                    PhysicsWorld.shotHitBody = circle;
                    PhysicsWorld.subStepping = false;
                }
            }
            if (contactTab[0] == null)
            {
                contactTab[0] = new Contact();
            }
            // A kind-6 disc is hidden, and its contact is set up but not added to contacts. If
            // both discs are kind 6, only the first is handled.
            if (circle.kind == 6)
            {
                if (PhysicsWorld.playerBreaksAll)
                {
                    other.phase = 4;
                }
                else
                {
                    other.hitByParticle = true;
                    other.phase = other.phase + circle.animationFrame;
                }
                circle.hidden = true;
                contactTab[0].setupWithOffsets(circle, other, circleContact2[0], circleContact2[1], circleContact[0], circleContact[1], contact, res, -1, position, d);
                return true;
            }
            else
            {
                if (other.kind == 6)
                {
                    if (PhysicsWorld.playerBreaksAll)
                    {
                        circle.phase = 4;
                    }
                    else
                    {
                        circle.hitByParticle = true;
                        circle.phase = circle.phase + other.animationFrame;
                    }
                    other.hidden = true;
                    contactTab[0].setupWithOffsets(circle, other, circleContact2[0], circleContact2[1], circleContact[0], circleContact[1], contact, res, -1, position, d);
                    return true;
                }
                else
                {
                    contactTab[0].setupWithOffsets(circle, other, circleContact2[0], circleContact2[1], circleContact[0], circleContact[1], contact, res, -1, position, d);
                    contacts[ContactManager.contactCount] = contactTab[0];
                    ContactManager.contactCount += 1;
                    return true;
                }
            }
        }
        else
        {
            return false;
        }
    }

}
