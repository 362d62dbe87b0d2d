/*
 * Moves a set of element objects as one rigid body. The composite integrates its own center and
 * angle, then places its elements at the center plus their local offsets rotated by the
 * composite's transform. Mass is the sum of element masses, and the center is their mass-weighted
 * average. localOffsets and worldOffsets keep one entry per element in the same order as bodies.
 * contactFlags holds one flag per element pair, and splitVanished and BodyPack use it to remove
 * hidden elements and regroup the rest. Most calls are forwarded to the elements, but frame and
 * image calls go only to the first.
 */
package pl.calmetix.zwierzaki;

import java.util.Vector;

public final class RigidBodyComposite extends MovingObject
{

    /**
     * Index i here matches index i in localOffsets and worldOffsets and the pair order of
     * contactFlags.
     */
    protected MovingObject[] bodies;

    /**
     * One flag per pair i<j in row order, length n*(n-1)/2 (6 for 4 elements). Constructors leave
     * it all false; BodyPack fills it for split-off composites, and splitVanished remaps it.
     */
    public boolean[] contactFlags;
    /**
     * Only the first vanishedCount entries are live; those elements are still drawn in the
     * background and receive updateRemoval.
     */
    public MovingObject[] elementsToVanish;

    /**
     * Element offsets from the center in the unrotated body frame.
     */
    private Vector2[] localOffsets;
    /**
     * The same offsets rotated by transform into world axes; integrate, moveWithVelocity and
     * setAngle refresh them only when there is more than one element.
     */
    private Vector2[] worldOffsets;

    /**
     * Per-axis velocity multipliers used by applyAcceleration; both are set from damping at
     * construction.
     */
    private float dampingX;
    private float dampingY;

    public BodyPack pack;

    /**
     * Number of live entries at the start of elementsToVanish.
     */
    public int vanishedCount;

    /**
     * Recomputes the center, mass, inertia and bounding radius from the current element list while
     * keeping element world positions. Offsets are taken back into the body frame through the
     * inverse of the current transform, so the next rotation by the same angle puts each element
     * where it is now.
     */
    protected final void updateMassProperties()
    {
        boolean anyLocked = false;

        if ( isFixed )
        {
            for ( int i = 0; i < bodies.length; i++ )
            {
                boolean isLocked = bodies[i].isLocked;

                if ( !isLocked ) continue;

                anyLocked = true;
                break;
            }
        }

        // The fixed, movable and rotatable flags come from the first element unless the composite
        // is fixed and holds a locked element.
        if ( !anyLocked )
        {
            isFixed = bodies[0].isFixed;
            movable = bodies[0].movable;
            rotatable = bodies[0].rotatable;
        }

        Matrix2 invTrans = new Matrix2();
        invTrans.invert(transform);
        // Holds the old center, which is turned into the center's shift below.
        Vector2 deltaPosition = new Vector2(position);

        position.set(0.0f, 0.0f);
        mass = 0.0f;
        inertia = 0.0f;

        float totalMass = 0.0f;

        for ( int i = 0; i < bodies.length; i++ )
        {
            position.x += bodies[i].mass * bodies[i].position.x;
            position.y += bodies[i].mass * bodies[i].position.y;

            totalMass += bodies[i].mass;
        }

        mass = totalMass;
        inverseMass = movable ? 1.0f / mass : 0.0f;

        // mass-weighted average: weights 1 at x=0 and 3 at x=4 give x = 12/4 = 3. A total
        // weight of zero gives a non-finite position.
        position.scale(1.0f / totalMass);
        deltaPosition.set(
            position.x - deltaPosition.x,
            position.y - deltaPosition.y);

        // previousPosition moves by the same shift as position, so position minus previousPosition
        // is unchanged by the recompute.
        previousPosition.set(
            previousPosition.x + deltaPosition.x,
            previousPosition.y + deltaPosition.y);

        float maxRadius = 0.0f;

        for ( int i = 0; i < bodies.length; i++ )
        {
            worldOffsets[i].setDifference(bodies[i].position, position);
            localOffsets[i].setTransformed(invTrans, worldOffsets[i]);

            // Example: an element at distance 2 with boundingRadius 1.2 gives radius 3; if it is the
            // largest, the composite boundingRadius is 3.6.
            float radius = localOffsets[i].length() +
                bodies[i].boundingRadius / 1.2f;

            // Each element adds its own inertia plus its mass times this radius; the radius is not
            // squared.
            inertia += bodies[i].inertia + bodies[i].mass * radius;
            maxRadius = radius > maxRadius ? radius : maxRadius;
        }

        boundingRadius = 1.2f * maxRadius;
        // A non-rotatable composite gets zero inverse inertia, just as a non-movable one gets zero
        // inverse mass above.
        inverseInertia = rotatable ? 1.0f / inertia : 0.0f;
        screenX = worldScale * position.x;
        screenY = worldScale * position.y;
    }

    /**
     * Builds mass properties for a newly assembled element list, takes ownership of each element
     * and allocates an all-false pair table. Offsets come straight from positions with no
     * rotation, so local and world offsets start equal.
     */
    private void initialize()
    {
        position.set(0.0f, 0.0f);
        mass = 0.0f;
        inertia = 0.0f;

        float totalMass = 0.0f;

        for ( int i = 0; i < bodies.length; i++ )
        {
            position.x += bodies[i].mass * bodies[i].position.x;
            position.y += bodies[i].mass * bodies[i].position.y;

            totalMass += bodies[i].mass;
        }

        mass = totalMass;
        inverseMass = movable ? 1.0f / mass : 0.0f;

        position.scale(1.0f / totalMass);

        localOffsets = new Vector2[bodies.length];
        worldOffsets = new Vector2[bodies.length];

        float maxRadius = 0.0f;

        for ( int i = 0; i < bodies.length; i++ )
        {
            localOffsets[i] = new Vector2(
                bodies[i].position.x - position.x,
                bodies[i].position.y - position.y);

            worldOffsets[i] = new Vector2(localOffsets[i]);

            float dist = localOffsets[i].length() +
                bodies[i].boundingRadius / 1.2f;

            inertia += bodies[i].inertia + bodies[i].mass * dist;
            maxRadius = dist > maxRadius ? dist : maxRadius;
        }

        boundingRadius = 1.2f * maxRadius;
        inverseInertia = rotatable ? 1.0f / inertia : 0.0f;

        for ( int i = 0; i < bodies.length; i++ )
        {
            // An element that had an owner keeps its absolute angle by adding the old owner's
            // angle to its initial angle.
            if ( bodies[i].owner != null )
            {
                bodies[i].initialAngle += bodies[i].owner.angle;
            }

            // An element still using its old owner's transform object gets its own copy, so it no
            // longer shares a matrix with that owner.
            boolean hasCustomTransform =
                bodies[i].owner != null &&
                bodies[i].owner.transform == bodies[i].transform;

            if ( hasCustomTransform )
            {
                bodies[i].transform = new Matrix2(bodies[i].owner.transform);
            }

            bodies[i].setOwner(this);
        }

        screenX = worldScale * position.x;
        screenY = worldScale * position.y;
        contactFlags = new boolean[(bodies.length * (bodies.length - 1)) / 2];

        updateDepth();
    }

    /**
     * depth is the smallest element y, truncated to int; getIntY returns it.
     */
    private void updateDepth()
    {
        float depth = bodies[0].position.y;

        for ( int i = 1; i < bodies.length; i++ )
        {
            if ( bodies[i].position.y < depth )
            {
                depth = bodies[i].position.y;
            }
        }

        this.depth = (int) depth;
    }

    @Override
    public final void tick()
    {
        // Elements with a zero initial angle get tickAndUpdate; the rest get plain tick.
        for ( int i = 0; i < bodies.length; i++ )
        {
            boolean hasInitialAngle = bodies[i].initialAngle != 0.0f;

            if ( hasInitialAngle )
            {
                bodies[i].tick();
            }
            else
            {
                bodies[i].tickAndUpdate();
            }
        } 
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public final MovingObject[] getBodies() { return bodies; }

    @Override
    public final int getIntY() { return depth; }

    @Override
    public final void setFade(float alpha)
    {
        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].setFade(alpha);
        }
    }

    /**
     * The target is offset from camera, not from the composite's own position.
     */
    @Override
    public final void moveBy(float dx, float dy)
    {
        setPosition(camera.x + dx, camera.y + dy);
    }

    /**
     * Example per axis: damping 0.9, velocity 10, force 2, inverseMass 0.5, acceleration 1 and dt
     * 0.1 give 0.9*10 + (1+1)*0.1 = 9.2.
     */
    @Override
    public final void applyAcceleration(float dt, Vector2 acceleration)
    {
        velocity.x =
            dampingX * velocity.x +
            (force.x * inverseMass + acceleration.x) * dt;

        velocity.y = 
            dampingY * velocity.y +
            (force.y * inverseMass + acceleration.y) * dt;
    }

    /**
     * Rotates the composite and places each element around the center again. An element with a
     * zero initial angle only refreshes its transform from the shared angle; any other element is
     * turned to its initial angle plus the composite's angle. A single element sits exactly on the
     * center.
     */
    @Override
    public final void setAngle(float angleValue, boolean setInitial)
    {
        angle = angleValue;
        transform.setRotation(angleValue);

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].angle = angle;

            boolean sharesTransform = bodies[i].initialAngle == 0.0f;

            if ( sharesTransform )
            {
                bodies[i].updateTransform();
            }
            else
            {
                bodies[i].setAngle(bodies[i].initialAngle + angle, false);
            }

            bodies[i].position.set(position);

            if ( bodies.length > 1 )
            {
                worldOffsets[i].setTransformed(transform, localOffsets[i]);
                bodies[i].position.add(worldOffsets[i]);
            }
        }

        updateDepth();
    }

    @Override
    public final void setFrame(int frame)
    {
        // Only the first element receives the frame.
        bodies[0].setFrame(frame);
    }

    @Override
    public final void setColors(int color, int borderColor)
    {
        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].setColors(color, borderColor);
        }
    }

    @Override
    public final void draw(Graphics graphics)
    {
        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].draw(graphics);
        }
    }

    @Override
    public final void setImage(Image image)
    {
        // Only the first element receives the image; setImages, nextFrame and releaseImages below
        // do the same.
        bodies[0].setImage(image);
    }

    @Override
    public final void moveTo(Vector2 location)
    {
        setPosition(location.x, location.y);
    }

    @Override
    public final void setEnabled(boolean value)
    {
        super.setEnabled(value);

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].setEnabled(value);
        }
    }

    @Override
    public final void applyHit(
        float[] hitPoint, float impact, int feature)
    {
        // The hit is forwarded only when there is exactly one element.
        if ( bodies.length == 1 )
        {
            bodies[0].applyHit(hitPoint, impact, feature);
        }
    }

    @Override
    public final void setImages(Image[] images, Image[] textures)
    {
        bodies[0].setImages(images, textures);
    }

    /**
     * Wraps one element. Unless its kind is 1, the element's mass, inertia, position and bounding
     * radius are taken over directly. Its initial angle also moves to the composite, which then
     * turns to that angle. For kind 1 none of this setup runs, and the element is not given this
     * composite as owner.
     */
    public RigidBodyComposite(MovingObject body)
    {
        this(body.movable, body.rotatable);

        bodies = new MovingObject[1];
        elementsToVanish = new MovingObject[1];

        bodies[0] = body;

        if ( body.kind != 1 )
        {
            mass = body.mass;
            inverseMass = body.inverseMass;

            inertia = body.inertia;
            inverseInertia = body.inverseInertia;

            localOffsets = new Vector2[1];
            localOffsets[0] = new Vector2();
            worldOffsets = new Vector2[1];
            worldOffsets[0] = new Vector2();

            position.set(body.position);

            screenX = worldScale * position.x;
            screenY = worldScale * position.y;

            contactFlags = new boolean[0];
            initialAngle = bodies[0].initialAngle;
            // The element's initial angle is now zero, so setAngle treats it as following the
            // composite's angle directly.
            bodies[0].initialAngle = 0.0f;

            bodies[0].setOwner(this);

            boolean hasAngle = initialAngle != 0.0f;

            if ( hasAngle )
            {
                setAngle(initialAngle, false);
            }

            boundingRadius = bodies[0].boundingRadius;
        }

        // Replaces the kind 4 set by the base constructor with the element's kind.
        kind = body.kind;

        moveThreshold = body.moveThreshold; 
        isPlayer = body.isPlayer;
        isEnemy = body.isEnemy;

        onUpdate();

        // Set from the single element's y without calling updateDepth.
        depth = (int) bodies[0].position.y;
    }

    /**
     * Appends the first vanishingCount entries of vanishingArray to the live list and marks the
     * composite as removing, so that updateRemoval and drawBackground process them. Throws Error
     * if the composite is already removing. The new array has the old capacity plus vanishingCount
     * slots.
     */
    public final void setElementsToVanish(
        MovingObject[] vanishingArray, int vanishingCount)
    {
        if ( removing )
        {
            throw new Error(
                "CRIGIDBODY:setElementsToVanish(Body[] elements," +
                " int numOfElementsToVanish)");
        }

        hidden = false;
        removing = true;

        MovingObject[] newVanishingArray =
            new MovingObject[elementsToVanish.length + vanishingCount];

        for ( int i = 0; i < vanishedCount; i++ )
        {
            newVanishingArray[i] = elementsToVanish[i];
        }
        for ( int i = vanishedCount; i < vanishedCount + vanishingCount; i++ )
        {
            newVanishingArray[i] = vanishingArray[i - vanishedCount];
        }

        elementsToVanish = newVanishingArray;
        vanishedCount += vanishingCount;
    }

    /**
     * Builds a composite from a subset of a parent's elements, for example one cluster in
     * BodyPack. Offsets are measured from the subset's center of mass and rotated back through the
     * parent's inverse transform, so setAngle with the parent's angle puts each element back where
     * it was. previousPosition is the parent's previous position shifted by the center difference,
     * which keeps the parent's position-minus-previous displacement.
     */
    protected RigidBodyComposite(MovingObject[] bodyList,
        boolean movable, boolean rotatable, RigidBodyComposite parentComposite)
    {
        this(movable, rotatable);

        bodies = new MovingObject[bodyList.length];
        elementsToVanish = new MovingObject[bodies.length];

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i] = bodyList[i];
        }

        Matrix2 parentInvTrans = new Matrix2();
        parentInvTrans.invert(parentComposite.transform);

        position.set(0.0f, 0.0f);
        mass = 0.0f;
        inertia = 0.0f;

        float totalMass = 0.0f;

        for ( int i = 0; i < bodies.length; i++ )
        {
            Vector2 loc = bodies[i].position;

            position.x += bodies[i].mass * loc.x;
            position.y += bodies[i].mass * loc.y;

            totalMass += bodies[i].mass;
        }

        mass = totalMass;
        inverseMass = this.movable ? 1.0f / mass : 0.0f;

        position.scale(1.0f / totalMass);

        Vector2 deltaPosition = new Vector2(
            position.x - parentComposite.position.x,
            position.y - parentComposite.position.y);

        previousPosition.set(
            parentComposite.previousPosition.x + deltaPosition.x,
            parentComposite.previousPosition.y + deltaPosition.y);

        worldOffsets = new Vector2[bodies.length];
        localOffsets = new Vector2[bodies.length];

        float maxRadius = 0.0f;

        for ( int i = 0; i < bodies.length; i++ )
        {
            Vector2 loc = bodies[i].position;

            worldOffsets[i] = new Vector2();
            localOffsets[i] = new Vector2();

            worldOffsets[i].setDifference(loc, position);
            localOffsets[i].setTransformed(parentInvTrans, worldOffsets[i]);

            float dist = localOffsets[i].length() +
                bodies[i].boundingRadius / 1.2f;

            inertia += bodies[i].inertia + bodies[i].mass * dist;
            maxRadius = dist > maxRadius ? dist : maxRadius;

            bodies[i].setOwner(this);
        }

        boundingRadius = 1.2f * maxRadius;
        inverseInertia = this.rotatable ? 1.0f / inertia : 0.0f;
        screenX = worldScale * position.x;
        screenY = worldScale * position.y;

        setAngle(parentComposite.angle, false);
        screenX = worldScale * position.x;
        screenY = worldScale * position.y;

        // Left all false for the caller to fill.
        contactFlags = new boolean[(bodies.length * (bodies.length - 1)) / 2];

        onUpdate();
    }

    /**
     * Merges two composites into a movable, rotatable one that holds the first composite's
     * elements followed by the second's. initialize makes this composite the owner of every
     * element. If the result is fixed, every element is highlighted. ContactManager.collideGroup
     * then runs on the new composite.
     */
    public RigidBodyComposite(RigidBodyComposite firstBody,
        RigidBodyComposite secondBody)
    {
        this(true, true);

        bodies =
            new MovingObject[firstBody.bodies.length +
                secondBody.bodies.length];

        elementsToVanish = new MovingObject[bodies.length];

        for ( int i = 0; i < firstBody.bodies.length; i++ )
        {
            bodies[i] = firstBody.bodies[i];
        }

        for ( int i = firstBody.bodies.length; i < bodies.length; i++ )
        {
            bodies[i] = secondBody.bodies[i - firstBody.bodies.length];
        }

        initialize();
        onUpdate();

        if ( isFixed )
        {
            for ( int i = 0; i < bodies.length; i++ )
            {
                bodies[i].setHighlight();
            }
        }

        ContactManager.collideGroup(this);
    }

    /**
     * Shared setup for every constructor: kind 4, both damping multipliers taken from damping, and
     * no vanished elements.
     */
    private RigidBodyComposite(boolean movable, boolean rotatable)
    {
        super(movable, rotatable);

        moveThreshold = 0.0005f;

        attached = true;

        kind = 4;

        dampingX = damping;
        dampingY = damping;

        vanishedCount = 0;
    }

    /**
     * Takes the entries of bodyList in order as elements, casting each to MovingObject, and then
     * empties the caller's Vector.
     */
    public RigidBodyComposite(Vector bodyList,
        boolean movable, boolean rotatable)
    {
        this(movable, rotatable);

        bodies = new MovingObject[bodyList.size()];
        elementsToVanish = new MovingObject[bodies.length];

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i] = (MovingObject) bodyList.elementAt(i);
        }

        bodyList.removeAllElements();

        initialize();
        onUpdate();

        if ( isFixed )
        {
            for ( int i = 0; i < bodies.length; i++ )
            {
                bodies[i].setHighlight();
            }
        }

        ContactManager.collideGroup(this);
    }

    /**
     * Advances the center by velocity plus drift, with previousPosition keeping the position from
     * before the step. Elements are then placed using the freshly rotated offsets.
     */
    @Override
    public final void integrate(float dt)
    {
        previousPosition.set(position);

        position.x += (velocity.x + drift.x) * dt;
        position.y += (velocity.y + drift.y) * dt;

        screenX = position.x * worldScale;
        screenY = position.y * worldScale;

        transform.setRotation(angle);

        if ( bodies.length > 1 )
        {
            for ( int i = 0; i < bodies.length; i++ )
            {
                worldOffsets[i].setTransformed(transform, localOffsets[i]);

                bodies[i].position.set(position);
                bodies[i].position.add(worldOffsets[i]);
                bodies[i].screenX = bodies[i].position.x * worldScale;
                bodies[i].screenY = bodies[i].position.y * worldScale;
            }
        }
        else if ( bodies.length == 1 )
        {
            bodies[0].position.set(position);
            bodies[0].screenX = bodies[0].position.x * worldScale;
            bodies[0].screenY = bodies[0].position.y * worldScale;
        }
    }

    /**
     * Elements are placed using the world offsets computed last, so the current rotation is not
     * reapplied here.
     */
    @Override
    public final void setPosition(float x, float y)
    {
        position.set(x, y);
        screenX = worldScale * position.x;
        screenY = worldScale * position.y;

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].setPosition(
                position.x + worldOffsets[i].x, 
                position.y + worldOffsets[i].y);
        }

        updateDepth();
    }

    /**
     * Example per axis: velocity 1, force plus acceleration 4, dt 0.5 and inverseMass 2 give 1 +
     * 4*0.5*0.5*2 = 3.
     */
    @Override
    public final void computeHalfVelocity(float dt, Vector2 acceleration)
    {
        halfVelocity.x =
            velocity.x + (force.x + acceleration.x) *
            dt * 0.5f * inverseMass;

        halfVelocity.y =
            velocity.y + (force.y + acceleration.y) *
            dt * 0.5f * inverseMass;
    }

    @Override
    public final void drawOverlay(Graphics graphics)
    {
        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].drawOverlay(graphics);
        }
    }

    /**
     * Removes every hidden element. Each one is deactivated, appended to elementsToVanish and
     * replaced by the last remaining element, and its offsets move with it. If something was
     * removed and more than one element remains, contactFlags is rebuilt for the remaining pairs.
     * If no element remains, the pair table becomes null and the composite is disabled; otherwise,
     * if updateRequired is set, the mass properties are recomputed. Returns enabled.
     */
    public final boolean splitVanished(boolean updateRequired)
    {
        hidden = false;
        removing = true;

        boolean modified = false;
        int initialLength = bodies.length;
        int activeCount = initialLength;
        // indexMapping[i] is the original index of the element now at position i.
        int[] indexMapping = new int[initialLength];

        for ( int i = 0; i < initialLength; i++ )
        {
            indexMapping[i] = i;
        }

        for ( int i = 0; i < activeCount; i++ )
        {
            if ( !bodies[i].hidden )
            {
                continue;
            }

            bodies[i].deactivate();

            elementsToVanish[vanishedCount] = bodies[i];
            vanishedCount++;

            int lastIndex = activeCount - 1;
            bodies[i] = bodies[lastIndex];
            bodies[lastIndex] = null;

            localOffsets[i] = localOffsets[lastIndex];
            localOffsets[lastIndex] = null;

            worldOffsets[i] = worldOffsets[lastIndex];
            worldOffsets[lastIndex] = null;

            indexMapping[i] = lastIndex;

            // The element moved in from the end is checked at the same i.
            i--;
            activeCount--;
            modified = true;
        }

        if ( modified && activeCount > 1 )
        {
            boolean[] newContacts =
                new boolean[((activeCount - 1) * activeCount) / 2];

            int j = 0;

            // Example: for A, B, C, D with B hidden, D moves to index 1 and the mapping reads 0,
            // 3, 2. The new pairs (0,1), (0,2), (1,2) then read the original pairs (0,3), (0,2),
            // (2,3).
            for ( int i = 0; i < activeCount; i++ )
            {
                for ( int j1 = i + 1; j1 < activeCount; j1++ )
                {
                    // The smaller original index goes first, because the old table holds only
                    // pairs i<j.
                    int min = 
                        Math.min(indexMapping[i], indexMapping[j1]);

                    int max =
                        min == indexMapping[i] ?
                            indexMapping[j1] : indexMapping[i];

                    newContacts[j] = contactFlags[
                        MathUtil.triangularIndex(min, max, initialLength)];

                    j++;
                }
            }

            contactFlags = new boolean[newContacts.length];

            for ( int i = 0; i < newContacts.length; i++ )
            {
                contactFlags[i] = newContacts[i];
            }
        }

        MovingObject[] remainingBodies = new MovingObject[activeCount];

        for ( int i = 0; i < remainingBodies.length; i++ )
        {
            remainingBodies[i] = bodies[i];
        }

        bodies = remainingBodies;

        // If no element is left, the pair table is dropped and the composite is disabled, so the
        // return value is false.
        if ( activeCount == 0 )
        {
            contactFlags = null;
            enabled = false;
        }
        else if ( updateRequired )
        {
            updateMassProperties();
        }

        return enabled;
    }

    public final MovingObject getBody(int index)
    {
        return bodies[index];
    }

    /**
     * Angular velocity is multiplied by damping; the added term has a factor of 0.0f.
     */
    @Override
    public final void applyDamping(float dt)
    {
        angularVelocity =
            angularVelocity * damping +
            0.0f * dt * inverseInertia;
    }

    @Override
    public final void computeVelocity(float dt, Vector2 acceleration)
    {
        velocity.x =
            halfVelocity.x + (force.x + acceleration.x) *
            dt * 0.5f * inverseMass;

        velocity.y = 
            halfVelocity.y + (force.y + acceleration.y) *
            dt * 0.5f * inverseMass;
    }

    @Override
    public final void drawBackground(Graphics graphics)
    {
        for ( int i = 0; i < vanishedCount; i++ )
        {
            elementsToVanish[i].drawBackground(graphics);
        }
    }

    /**
     * Advances the angle by angular velocity plus drift and sets each element's angle to its
     * initial angle plus the new angle. transform is not updated here; integrate and
     * moveWithVelocity set it from angle.
     */
    @Override
    public final void updateAngle(float dt)
    {
        prevAngle = angle;
        angle += (angularVelocity + angularDrift) * dt;

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].angle = bodies[i].initialAngle + angle;
        }
    }

    /**
     * Places the elements the same way as integrate, but the step uses halfVelocity and no drift.
     */
    @Override
    public final void moveWithVelocity(float dt)
    {
        previousPosition.set(position);

        position.x += halfVelocity.x * dt;
        position.y += halfVelocity.y * dt;

        screenX = worldScale * position.x;
        screenY = worldScale * position.y;

        transform.setRotation(angle);

        if ( bodies.length > 1 )
        {
            for ( int i = 0; i < bodies.length; i++ )
            {
                worldOffsets[i].setTransformed(transform, localOffsets[i]);

                bodies[i].position.set(position);
                bodies[i].position.add(worldOffsets[i]);
                bodies[i].screenX = bodies[i].position.x * worldScale;
                bodies[i].screenY = bodies[i].position.y * worldScale;
            }
        }
        else if ( bodies.length == 1 )
        {
            bodies[0].position.set(position);
            bodies[0].screenX = bodies[0].position.x * worldScale;
            bodies[0].screenY = bodies[0].position.y * worldScale;
        }
    }

    /**
     * Elements copy the composite's movement flags after the base class computes them.
     */
    @Override
    public final void updateMovementFlags()
    {
        super.updateMovementFlags();

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].isMoving = isMoving;

            bodies[i].movedX = movedX;
            bodies[i].movedY = movedY;

            bodies[i].movedDistSq = movedDistSq;
        }
    }

    @Override
    public final void computeHalfAngularVelocity(float dt)
    {
        // Equals angularVelocity apart from a term with a factor of 0.0f.
        halfAngularVelocity =
            angularVelocity + 0.0f *
            dt * 0.5f * inverseInertia;
    }

    @Override
    public final void updateAngleFlags()
    {
        super.updateAngleFlags();

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].angleDelta = angleDelta;
            bodies[i].isTurning = isTurning;
        }
    }

    /**
     * Advances the angle by the half-step angular velocity; element angles follow as in
     * updateAngle.
     */
    @Override
    public final void advanceAngle(float dt)
    {
        prevAngle = angle;
        angle += halfAngularVelocity * dt;

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].angle = bodies[i].initialAngle + angle;
        }
    }

    @Override
    public final void computeAngularVelocity(float dt)
    {
        angularVelocity =
            halfAngularVelocity + 0.0f *
            dt * 0.5f * inverseInertia;
    }

    @Override
    public final void onUpdate()
    {
        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].onUpdate();
        }
    }

    @Override
    public final void setPhase()
    {
        // Only a single-element composite sets its element's phase, to 4.
        if ( bodies.length == 1 )
        {
            bodies[0].phase = 4;
        }
    }

    @Override
    public final void onAfterUpdate()
    {
        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].onAfterUpdate();
        }
    }

    @Override
    public final void updateRemoval()
    {
        // Elements that are no longer removing are dropped by swapping in the last entry; i is
        // rechecked, so each entry gets updateRemoval once. removing clears when the list empties.
        for ( int i = 0; i < vanishedCount; i++ )
        {
            elementsToVanish[i].updateRemoval();

            if ( elementsToVanish[i].removing )
            {
                continue;
            }

            elementsToVanish[i] = elementsToVanish[vanishedCount - 1];
            elementsToVanish[vanishedCount - 1] = null;

            i--;
            vanishedCount--;

            if ( vanishedCount == 0 )
            {
                removing = false;
            }
        }
    }

    @Override
    public final void nextFrame()
    {
        bodies[0].nextFrame();
    }

    @Override
    public final void releaseImages()
    {
        bodies[0].releaseImages();
    }

    /**
     * Disposes each non-null element and clears the array before the base disposal. bodies is null
     * afterwards, so the methods here that loop over it would throw NullPointerException.
     */
    @Override
    public final void dispose()
    {
        if ( bodies != null )
        {
            for ( int i = 0; i < bodies.length; i++ )
            {
                if ( bodies[i] != null )
                {
                    bodies[i].dispose();
                }

                bodies[i] = null;
            }
        }

        bodies = null;

        super.dispose();
    }

    @Override
    public final void markPlayer()
    {
        // The base class marks the composite first, then each element is marked.
        super.markPlayer();

        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].markPlayer();
        }
    }

    @Override
    public final void syncScreenPosition()
    {
        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].syncScreenPosition();
        }
    }

    @Override
    public final void syncScreenNoUpdate()
    {
        // Each element is synced with syncScreenAndTransform.
        for ( int i = 0; i < bodies.length; i++ )
        {
            bodies[i].syncScreenAndTransform();
        }
    }
}
