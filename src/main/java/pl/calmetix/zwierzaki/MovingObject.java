/*
 * Holds the state of a physics body: position, velocity, angle with its rotation matrix and axes,
 * mass terms, collision polygon, colours and status flags. Motion runs either as a split velocity
 * Verlet step (computeHalfVelocity, moveWithVelocity, computeVelocity, with a matching angular
 * trio) or as plain Euler (applyAcceleration, integrate, updateAngle). integrate and
 * moveWithVelocity save previousPosition first, and updateAngle and advanceAngle save prevAngle
 * first. This lets updateMovementFlags, updateAngleFlags and tick compare old and new values, and
 * tick runs onUpdate only on a change. Screen coordinates are position times the static
 * worldScale. deactivate starts a removal that updateParticles carries out, and setOwner makes a
 * body share its motion vectors with a RigidBodyComposite.
 */
package pl.calmetix.zwierzaki;

/**
 * Base class for physics objects: position, rotation, velocity,
 * collision polygon and drawing colors.
 */
public abstract class MovingObject {
    public static float defaultScale;
    /**
     * Multiplier from world position to screenX and screenY.
     */
    public static float worldScale;
    /**
     * Shared reference point: moveBy places objects relative to it, and particle pieces count as
     * fallen once below twice its y.
     */
    public static Vector2 camera;
    public static float maxSpeed;
    /**
     * Applied to the old velocity in applyAcceleration and to angularVelocity in applyDamping.
     */
    public static float damping;
    /**
     * removing lasts from deactivate until updateParticles has seen every piece fall; isMoving and
     * isTurning come from updateMovementFlags and updateAngleFlags.
     */
    public boolean removing, isMoving, isTurning;
    public float[] edgeLengths;
    protected float[] transformedPoints;
    /**
     * screenX and screenY are recomputed as position times worldScale by every method here that
     * sets or steps the position.
     */
    public float screenX, screenY, angle, angularVelocity, angularDrift, halfAngularVelocity;
    protected Point[] insetPoints;
    protected Point[] screenPoints;
    public Vector2[] hitPolygon;
    /**
     * The change of the last step; the flag methods zero these once the change is no larger than
     * moveThreshold.
     */
    public float prevAngle, movedDistSq, movedX, movedY, angleDelta;
    /**
     * Millisecond timestamp read and reset by elapsedSinceLastTick.
     */
    private long lastTime;
    /**
     * The alpha passed to setFade; below 0.5 it also switches the colours.
     */
    private float fadeLevel;
    public int toughness, depth;
    protected int colorFrom, colorTo, blendColor;
    public float boundingRadius;
    public boolean reachedGround;
    /**
     * Dead zone: position or angle changes up to this size count as no movement.
     */
    protected float moveThreshold;
    protected RigidBodyComposite owner;
    public int kind;
    public boolean hitByParticle;
    public int animationFrame;
    public int phase;
    public int index;
    public int drawStyle;
    public int layer;
    public boolean keepsColors;
    protected boolean attached, isPlayer, isEnemy;
    public boolean enabled, hidden, isLocked;
    public float initialAngle;
    public boolean isFixed, movable, rotatable, hasPhysics, isAnimated;
    /**
     * inverseMass and inverseInertia scale the force terms, so 0 makes the body ignore them.
     */
    public float mass, inverseMass, inertia, inverseInertia;
    /**
     * After setOwner, force, velocity, halfVelocity and drift are the composite's own objects, so
     * a write here moves the whole composite.
     */
    public Vector2 force, position, previousPosition, velocity, halfVelocity, drift;
    protected Matrix2 transform;
    /**
     * Columns of the rotation matrix: axes[0] = (m00, m10) and axes[1] = (m01, m11).
     */
    public Vector2[] axes;

    /**
     * Neither movable nor rotatable, the object is fixed: no physics, no animation, and it keeps
     * its colours. Not movable also zeroes inverseMass, which removes all acceleration in
     * computeHalfVelocity and computeVelocity.
     */
    public MovingObject(boolean movable, boolean rotatable) {
        this.kind = -1;
        this.hitByParticle = false;
        this.animationFrame = 0;
        this.phase = 0;
        this.index = -1;
        this.drawStyle = 0;
        this.layer = 0;
        this.keepsColors = false;
        this.attached = false;
        this.isPlayer = false;
        this.isEnemy = false;
        this.enabled = true;
        this.hidden = false;
        this.isLocked = false;
        this.initialAngle = 0.0f;
        this.movable = movable;
        this.rotatable = rotatable;
        this.hasPhysics = true;
        this.isAnimated = true;
        this.transform = new Matrix2();
        this.position = new Vector2();
        this.previousPosition = new Vector2();
        this.velocity = new Vector2();
        this.halfVelocity = new Vector2();
        this.drift = new Vector2();
        this.force = new Vector2();
        // The axes start as the unrotated x and y directions, matching angle 0.
        this.axes = new Vector2[2];
        this.axes[0] = new Vector2(1.0f, 0.0f);
        this.axes[1] = new Vector2(0.0f, 1.0f);
        if (!movable && !rotatable) {
            this.isFixed = true;
            this.hasPhysics = false;
            this.isAnimated = false;
            this.keepsColors = true;
        }
        if (!movable) {
            // When movable is set, inverseMass keeps its default 0 from this constructor and must
            // get a value elsewhere before force can change velocity.
            this.inverseMass = 0.0f;
        }
        if (!rotatable) {
            this.inverseInertia = 0.0f;
        }
    }
    
    /**
     * This form leaves transform, axes and the hit data null. Nothing that calls updateAxes or
     * updateTransform may run on such an object. Because rotatable is false, that holds as long as
     * isTurning stays false.
     */
    public MovingObject() {
        this.kind = 6;
        this.hitByParticle = false;
        this.animationFrame = 0;
        this.phase = 0;
        this.index = -1;
        this.drawStyle = 0;
        this.layer = 0;
        this.keepsColors = false;
        this.attached = false;
        this.isPlayer = false;
        this.isEnemy = false;
        this.enabled = true;
        this.hidden = false;
        this.isLocked = false;
        this.initialAngle = 0.0f;
        this.isFixed = false;
        this.movable = true;
        this.rotatable = false;
        this.hasPhysics = false;
        this.isAnimated = true;
        this.keepsColors = true;
        this.mass = 0.0f;
        this.inverseMass = 0.0f;
        this.inertia = 0.0f;
        this.inverseInertia = 0.0f;
        this.force = new Vector2();
        this.position = new Vector2();
        this.previousPosition = new Vector2();
        this.velocity = new Vector2();
        this.halfVelocity = new Vector2();
        this.drift = new Vector2();
    }
    
    /**
     * Rebuilds the matrix from angle, then copies its columns into axes; both transform and axes
     * must exist.
     */
    private void updateAxes() {
        this.transform.setRotation(this.angle);
        this.axes[0].set(this.transform.m00, this.transform.m10);
        this.axes[1].set(this.transform.m01, this.transform.m11);
    }
    
    /**
     * Steps every particle by dt: the old position is copied to systemStates, gravity raises the y
     * velocity by gravityStrength * dt / 650, and the position then moves with the new velocity.
     * All three arrays need at least states.length entries. Returns how many particles lie below
     * twice camera.y.
     */
    public static int stepParticles(Vector2[] states, Vector2[] systemStates, Vector2[] velocityStates, float dt) {
        int numParticles = 0;
        for (int i = 0; i < states.length; i++) {
            systemStates[i].set(states[i]);
            // Velocity is updated before position, so this step's gravity already moves the
            // particle; dt 65 with gravityStrength 10 adds 1 to the y velocity.
            velocityStates[i].y += (PhysicsWorld.gravityStrength * dt) / 650.0f;
            states[i].x += (velocityStates[i].x * dt) / 650.0f;
            states[i].y += (velocityStates[i].y * dt) / 650.0f;
            if (states[i].y > camera.y * 2.0f) {
                numParticles++;
            }
        }
        return numParticles;
    }
    
    /**
     * Callbacks run only on change. A new angle, when rotatable is set, also refreshes the axes.
     * Otherwise a position change with movable, or an object being removed, triggers them. isNear
     * with tolerance 0 treats any difference as movement.
     */
    public void tick() {
        // A rotation change takes precedence over a move, so the callbacks run at most once per
        // tick.
        if (rotatable && this.angle != this.prevAngle) {
            updateAxes();
            onUpdate();
            onAfterUpdate();
        } else if ((movable && !this.position.isNear(this.previousPosition, 0.0f)) || removing) {
            onUpdate();
            onAfterUpdate();
        }
    }
    
    /**
     * Starts removal: updateParticles acts only while enabled is false and removing is true.
     * lastTime is reset so the first elapsed time is measured from this call rather than from
     * zero. Enemies are taken out of PhysicsWorld.enemiesLeft.
     */
    public final void deactivate() {
        this.hidden = false;
        this.removing = true;
        this.enabled = false;
        this.hasPhysics = false;
        this.isFixed = false;
        this.isMoving = false;
        this.isTurning = false;
        PhysicsWorld.registerRemoved(this);
        if (this.isEnemy) {
            PhysicsWorld.enemiesLeft--;
        }
        this.lastTime = System.currentTimeMillis();
    }
    
    public final boolean isAttached() {
        return this.attached;
    }
    
    public final RigidBodyComposite getOwner() {
        return this.owner;
    }
    
    public final Matrix2 getTransform() {
        return this.transform;
    }
    
    /**
     * Returns the milliseconds since the previous call or since deactivate and restarts the count,
     * so each call measures only its own interval.
     */
    final long elapsedSinceLastTick() {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - this.lastTime;
        this.lastTime = currentTimeMillis;
        return elapsed;
    }
    
    public int getIntY() {
        // The cast truncates toward zero: y -1.7 gives -1, and 2.9 gives 2.
        return (int) this.position.y;
    }
    
    /**
     * Edge k runs from point k to point k+1, and the last edge closes back to point 0. The closing
     * edge is tested first, then edges 0, 1 and so on; the first hit is returned, not the nearest,
     * with its point in out[0] and out[1]. -1 means no edge is crossed.
     */
    public final int findHitEdge(Vector2 start, Vector2 end, float[] out) {
        Vector2 intersection = new Vector2();
        if (ShapeCollider.intersectSegments(start, end, this.hitPolygon[this.hitPolygon.length - 1], this.hitPolygon[0], intersection)) {
            out[0] = intersection.x;
            out[1] = intersection.y;
            return this.hitPolygon.length - 1;
        }
        for (int i = 1; i < this.hitPolygon.length; i++) {
            if (ShapeCollider.intersectSegments(start, end, this.hitPolygon[i - 1], this.hitPolygon[i], intersection)) {
                out[0] = intersection.x;
                out[1] = intersection.y;
                return i - 1;
            }
        }
        return -1;
    }
    
    public void setFade(float alpha) {
        this.fadeLevel = alpha;
        // Only fades below 0.5 change the colours, with one pair for fixed objects and another for
        // the rest; higher values just store the alpha.
        if (this.fadeLevel < 0.5f) {
            this.keepsColors = true;
            if (this.isFixed) {
                setColors(12575742, 8440062);
            } else {
                setColors(12582910, 8454142);
            }
            this.keepsColors = true;
        }
    }
    
    public void moveBy(float dx, float dy) {
        // The offset is from camera, not from the current position: camera (100, 50) with dx 10
        // and dy -5 gives (110, 45).
        setPosition(camera.x + dx, camera.y + dy);
    }
    
    /**
     * force is scaled by inverseMass on both axes but extraAccel is not, so an object with movable
     * false still feels extraAccel here.
     */
    public void applyAcceleration(float dt, Vector2 extraAccel) {
        // velocity.x 3, force.x 4, inverseMass 0.5, extraAccel.x 1 and dt 0.1 with damping 1 give
        // 3 + (2 + 1) * 0.1 = 3.3.
        this.velocity.x = (damping * this.velocity.x) + (this.force.x * this.inverseMass + extraAccel.x) * dt;
        this.velocity.y = (damping * this.velocity.y) + (this.force.y * this.inverseMass + extraAccel.y) * dt;
    }
    
    /**
     * setInitial also records the angle that setOwner checks.
     */
    public void setAngle(float newAngle, boolean setInitial) {
        if (setInitial) {
            this.initialAngle = newAngle;
        }
        this.angle = newAngle;
        // updateAxes needs transform and axes, so objects built with the no-argument constructor
        // can't take this call.
        updateAxes();
    }
    
    public void setFrame(int frame) {
    }
    
    public void setColors(int from, int to) {
        this.colorFrom = from;
        this.colorTo = to;
    }
    
    public abstract void draw(Graphics graphics);
    
    public void setImage(Image image) {
    }
    
    public void moveTo(Vector2 newPos) {
        setPosition(newPos.x, newPos.y);
    }
    
    public final void setOwner(RigidBodyComposite composite) {
        this.attached = true;
        this.owner = composite;
        // A non-zero initialAngle keeps this object's own transform, so its rotation stays
        // separate from the composite's.
        if (this.initialAngle == 0.0f) {
            this.transform = composite.transform;
        }
        // These four become shared references; the three angular values are copied once and do not
        // follow later changes on the composite.
        this.velocity = composite.velocity;
        this.halfVelocity = composite.halfVelocity;
        this.drift = composite.drift;
        this.force = composite.force;
        this.halfAngularVelocity = composite.halfAngularVelocity;
        this.angularVelocity = composite.angularVelocity;
        this.angularDrift = composite.angularDrift;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public void applyHit(float[] hitPoint, float impact, int feature) {
    }
    
    public void setImages(Image[] images, Image[] extraImages) {
    }
    
    protected final void updateParticles(Vector2[] states, Vector2[] velocityStates) {
        if (this.enabled || !this.removing) {
            return;
        }
        // Pieces move by the real milliseconds since the last call rather than by a fixed step.
        long elapsed = elapsedSinceLastTick();
        int count = 0;
        // Pieces come in groups of three that share velocityStates[i], so 9 pieces use 3
        // velocities and velocityStates needs states.length / 3 entries.
        for (int i = 0; i < states.length / 3; i++) {
            velocityStates[i].y += (PhysicsWorld.gravityStrength * elapsed) / 650.0f;
            for (int i2 = 0; i2 < 3; i2++) {
                states[(i * 3) + i2].x += (velocityStates[i].x * elapsed) / 650.0f;
                states[(i * 3) + i2].y += (velocityStates[i].y * elapsed) / 650.0f;
                if (states[(i * 3) + i2].y > camera.y * 2.0f) {
                    count++;
                }
            }
        }
        // Once every piece is below twice camera.y, the entries are dropped and removing goes
        // false, so later calls return at once.
        if (count == states.length) {
            for (int i = 0; i < velocityStates.length; i++) {
                velocityStates[i] = null;
            }
            for (int i = 0; i < states.length; i++) {
                states[i] = null;
            }
            this.removing = false;
        }
    }

    // Opaque average of colorFrom and colorTo
    public final void computeBlendedColor() {
        int fromRed = (this.colorFrom & 0xff0000) >> 16;
        int fromGreen = (this.colorFrom & 0xff00) >> 8;
        int fromBlue = this.colorFrom & 0xff;
        int toRed = (this.colorTo & 0xff0000) >> 16;
        int toGreen = (this.colorTo & 0xff00) >> 8;
        int toBlue = this.colorTo & 0xff;
        // Each channel is the truncated mean: 0x000000 and 0xFFFFFF give 0xFF7F7F7F.
        this.blendColor = (fromRed + toRed) / 2 << 16 | 0xff000000 | (fromGreen + toGreen) / 2 << 8 | (fromBlue + toBlue) / 2;
    }

    public void integrate(float dt) {
        // Velocity and drift add here, and no callback runs.
        this.previousPosition.set(this.position);
        this.position.x += (this.velocity.x + this.drift.x) * dt;
        this.position.y += (this.velocity.y + this.drift.y) * dt;
        this.screenX = worldScale * this.position.x;
        this.screenY = worldScale * this.position.y;
    }

    public void setPosition(float x, float y) {
        // Unlike integrate, this leaves previousPosition as it was and runs onUpdate at once.
        this.position.set(x, y);
        this.screenX = worldScale * this.position.x;
        this.screenY = worldScale * this.position.y;
        onUpdate();
    }

    /**
     * First half of a velocity Verlet step: half-step velocity here, then moveWithVelocity, then
     * computeVelocity. Example: velocity 2, force 0, extraAccel 10, dt 0.1, factor 1 gives 2.5,
     * then 3. Unlike applyAcceleration, extraAccel is scaled by inverseMass here too.
     */
    public void computeHalfVelocity(float dt, Vector2 extraAccel) {
        this.halfVelocity.x = this.velocity.x + (this.force.x + extraAccel.x) * dt * 0.5f * this.inverseMass;
        this.halfVelocity.y = this.velocity.y + (this.force.y + extraAccel.y) * dt * 0.5f * this.inverseMass;
    }

    /**
     * Layers 0 and 4 both get 50. Any other layer leaves toughness unchanged.
     */
    protected final void setToughness(int layer) {
        switch (layer) {
            case 0:
                this.toughness = 50;
                break;
            case 1:
                this.toughness = 100;
                break;
            case 2:
                this.toughness = 150;
                break;
            case 3:
                this.toughness = 200;
                break;
            case 4:
                this.toughness = 50;
                break;
            case 5:
                this.toughness = 1000;
                break;
            default:
                break;
        }
    }

    public void drawOverlay(Graphics graphics) {
    }
    
    public final void setHighlight() {
        this.keepsColors = true;
        setColors(10066329, 11184810);
    }
    
    public void applyDamping(float dt) {
        // The added term is multiplied by 0, so the result is damping times angularVelocity, which
        // damping 1 leaves unchanged.
        this.angularVelocity = (damping * this.angularVelocity) + (dt * 0.0f * this.inverseInertia);
    }
    
    public void computeVelocity(float dt, Vector2 extraAccel) {
        // Second half of the Verlet step, built from halfVelocity with the force as it stands at
        // this call; with inverseMass 0, velocity just becomes halfVelocity.
        this.velocity.x = this.halfVelocity.x + (this.force.x + extraAccel.x) * dt * 0.5f * this.inverseMass;
        this.velocity.y = this.halfVelocity.y + (this.force.y + extraAccel.y) * dt * 0.5f * this.inverseMass;
    }
    
    public void setVelocity(float vx, float vy) {
        this.velocity.set(vx, vy);
    }
    
    public void drawBackground(Graphics graphics) {
    }
    
    public void updateAngle(float dt) {
        // prevAngle is saved first so that tick and updateAngleFlags see the turn.
        this.prevAngle = this.angle;
        this.angle += (this.angularVelocity + this.angularDrift) * dt;
    }
    
    public final boolean isMovingFast() {
        // Tests movedX only, against 50 times moveThreshold; hasLargeMove also accepts movedY.
        return this.movedX > 50.0f * this.moveThreshold;
    }
    
    public void moveWithVelocity(float dt) {
        this.previousPosition.set(this.position);
        this.position.x += this.halfVelocity.x * dt;
        this.position.y += this.halfVelocity.y * dt;
        this.screenX = this.position.x * worldScale;
        this.screenY = this.position.y * worldScale;
    }
    
    public final boolean hasLargeMove() {
        return this.movedX > this.moveThreshold * 50.0f || this.movedY > this.moveThreshold * 50.0f;
    }
    
    public void updateMovementFlags() {
        // With moveThreshold 0.1, a step of (0.3, 0.4) gives movedDistSq 0.25 and isMoving true;
        // if neither axis exceeds 0.1, all three measures are zeroed.
        this.movedX = Math.abs(this.position.x - this.previousPosition.x);
        this.movedY = Math.abs(this.position.y - this.previousPosition.y);
        if (this.movedX > this.moveThreshold || this.movedY > this.moveThreshold) {
            this.movedDistSq = (this.movedX * this.movedX) + (this.movedY * this.movedY);
            this.isMoving = true;
            return;
        }
        this.movedDistSq = 0.0f;
        this.movedY = 0.0f;
        this.movedX = 0.0f;
        this.isMoving = false;
    }
    
    public void computeHalfAngularVelocity(float dt) {
        // The zero factor makes halfAngularVelocity equal angularVelocity, and
        // computeAngularVelocity copies it back the same way.
        this.halfAngularVelocity = this.angularVelocity + (dt * 0.0f * 0.5f * this.inverseInertia);
    }
    
    public void updateAngleFlags() {
        this.angleDelta = Math.abs(this.angle - this.prevAngle);
        // The angle change uses the same moveThreshold as the position.
        if (this.angleDelta > this.moveThreshold) {
            this.isTurning = true;
            return;
        }
        this.angleDelta = 0.0f;
        this.isTurning = false;
    }
    
    public void advanceAngle(float dt) {
        this.prevAngle = this.angle;
        // Uses halfAngularVelocity without angularDrift, unlike updateAngle.
        this.angle += this.halfAngularVelocity * dt;
    }
    
    public final void resetMotion() {
        // velocity and drift may be the composite's shared vectors, in which case this also stops
        // the composite; halfVelocity and force are left as they are.
        setVelocity(0.0f, 0.0f);
        this.angularVelocity = 0.0f;
        resetDrift();
    }
    
    public void computeAngularVelocity(float dt) {
        this.angularVelocity = this.halfAngularVelocity + (dt * 0.0f * 0.5f * this.inverseInertia);
    }
    
    public final void resetDrift() {
        this.angularDrift = 0.0f;
        this.drift.set(0.0f, 0.0f);
    }
    
    /**
     * Reads the axes from transform as it stands, without re-applying angle, so a transform shared
     * through setOwner keeps the owner's rotation.
     */
    protected final void updateTransform() {
        this.axes[0].set(this.transform.m00, this.transform.m10);
        this.axes[1].set(this.transform.m01, this.transform.m11);
    }
    
    public abstract void onUpdate();
    
    public void setPhase() {
        this.phase = 4;
    }
    
    public void onAfterUpdate() {
    }
    
    public void updateRemoval() {
    }
    
    public void nextFrame() {
    }
    
    public void releaseImages() {
    }
    
    public final void releaseVectors() {
        // Leaves transform, axes and the polygons in place; motion and sync methods can't run
        // afterwards, since they read these vectors.
        this.force = null;
        this.position = null;
        this.previousPosition = null;
        this.velocity = null;
        this.halfVelocity = null;
        this.drift = null;
    }
    
    public void dispose() {
        // Nulls each element before dropping the array, so any other holder of the same array also
        // loses the elements; fields shared through setOwner are only detached, and the
        // composite's vectors stay intact.
        if (this.axes != null) {
            for (int i = 0; i < this.axes.length; i++) {
                this.axes[i] = null;
            }
        }
        this.axes = null;
        if (this.hitPolygon != null) {
            for (int i = 0; i < this.hitPolygon.length; i++) {
                this.hitPolygon[i] = null;
            }
        }
        this.hitPolygon = null;
        if (this.screenPoints != null) {
            for (int i = 0; i < this.screenPoints.length; i++) {
                this.screenPoints[i] = null;
            }
        }
        this.screenPoints = null;
        if (this.insetPoints != null) {
            for (int i = 0; i < this.insetPoints.length; i++) {
                this.insetPoints[i] = null;
            }
        }
        this.insetPoints = null;
        this.edgeLengths = null;
        this.transformedPoints = null;
        this.transform = null;
        this.position = null;
        this.previousPosition = null;
        this.velocity = null;
        this.halfVelocity = null;
        this.drift = null;
        this.force = null;
    }
    
    public final boolean isEnemy() {
        return this.isEnemy;
    }
    
    public final boolean isPlayer() {
        return this.isPlayer;
    }
    
    /**
     * The player's body switches physics on and stops animating.
     */
    public void markPlayer() {
        this.keepsColors = true;
        this.isPlayer = true;
        this.hasPhysics = true;
        this.isAnimated = false;
    }
    
    public final void markEnemy() {
        // Marked objects lower PhysicsWorld.enemiesLeft when deactivated.
        this.keepsColors = true;
        this.isEnemy = true;
    }
    
    /**
     * Like syncScreenNoUpdate, but also runs onUpdate. The axes refresh while rotatable or isTurning
     * is set.
     */
    public void syncScreenPosition() {
        this.screenX = this.position.x * worldScale;
        this.screenY = this.position.y * worldScale;
        if (this.rotatable || this.isTurning) {
            updateAxes();
        }
        onUpdate();
    }

    /**
     * Same screen and axis refresh as syncScreenPosition, without the onUpdate callback.
     */
    public void syncScreenNoUpdate() {
        this.screenX = this.position.x * worldScale;
        this.screenY = this.position.y * worldScale;
        if (this.rotatable || this.isTurning) {
            updateAxes();
        }
    }

    /**
     * updateTransform makes the axes follow transform as it stands, which keeps a rotation shared
     * through setOwner.
     */
    protected void syncScreenAndTransform() {
        this.screenX = this.position.x * worldScale;
        this.screenY = this.position.y * worldScale;
        if (this.rotatable || this.isTurning) {
            updateTransform();
        }
    }

    protected void tickAndUpdate() {
        // Same change test as tick; only the axis refresh differs, reading transform instead of
        // rebuilding it from angle.
        if (this.rotatable && this.angle != this.prevAngle) {
            updateTransform();
            onUpdate();
            onAfterUpdate();
        } else if ((this.movable && !this.position.isNear(this.previousPosition, 0.0f)) || this.removing) {
            onUpdate();
            onAfterUpdate();
        }
    }

    static {
        // Defaults: no damping, screen units equal to world units, and the camera at the origin.
        MovingObject.maxSpeed = 20.0f;
        MovingObject.damping = 1.0f;
        MovingObject.worldScale = 1.0f;
        MovingObject.camera = new Vector2();
    }
}
