/*
 * Holds one contact point between two bodies and the values the solver reuses for it. setup or
 * setupWithOffsets fills it: an attached body is replaced by its owner and its anchor is
 * recomputed from the world point, the normal and its quarter-turned tangent are stored, and each
 * anchor's cross product with them is cached. setupWithOffsets also measures how fast the anchors
 * move along the normal and reports that speed to both bodies as passed in, through applyHit.
 * ContactSolver reads these values and accumulates normalImpulse, tangentImpulse and impulseSum
 * here, calling updateAnchorVelocities after bodies change speed.
 */
package pl.calmetix.zwierzaki;

public final class Contact {
    public MovingObject bodyA;
    public MovingObject bodyB;
    private float normalSpeed;
    /**
     * Anchor offsets from bodyA and bodyB; for an owner, each is the world anchor minus the
     * owner's position.
     */
    public Vector2[] localAnchors;
    /**
     * Velocity of each anchor point: the body's velocity plus the part from angularVelocity at
     * that offset.
     */
    public Vector2[] anchorVelocities;
    private float[] localOffsetsA;
    private float[] localOffsetsB;
    /**
     * Each anchor crossed with the normal, used as the angular lever in effective mass and
     * impulses.
     */
    public float[] normalCross;
    public float[] tangentCross;
    private Vector2 scratch;
    /**
     * Effective masses along tangent and normal, set by ContactSolver.prepareContacts unless the
     * contact is disabled.
     */
    public float tangentMass;
    public float normalMass;
    public Vector2 normal;
    /**
     * tangentImpulse is kept within ±friction·normalImpulse, so 0.9 with normalImpulse 2 allows at
     * most 1.8.
     */
    public float friction;
    /**
     * Accumulated normal impulse, kept at 0 or above by solveContacts; it carries over between
     * steps and prepareContacts applies it again.
     */
    public float normalImpulse;
    /**
     * Position-correction target; prepareContacts leaves it 0 unless separation is below −0.2.
     */
    public float bias;
    public float separation;
    public float restitutionImpulse;
    /**
     * Accumulated position impulse, applied to drift and reset to 0 by prepareContacts each step.
     */
    public float impulseSum;
    /**
     * A disabled contact keeps its old effective masses.
     */
    public boolean disabled;
    public Vector2 anchor;
    private boolean frictionEnabled;
    public boolean hasFriction;
    public float tangentImpulse;
    public Vector2 tangent;
    public boolean initialized;

    public Contact() {
        this.hasFriction = false;
        this.localAnchors = new Vector2[2];
        this.localAnchors[0] = new Vector2();
        this.localAnchors[1] = new Vector2();
        this.anchorVelocities = new Vector2[2];
        this.anchorVelocities[0] = new Vector2();
        this.anchorVelocities[1] = new Vector2();
        this.localOffsetsA = new float[2];
        this.localOffsetsB = new float[2];
        this.normalCross = new float[2];
        this.tangentCross = new float[2];
        this.scratch = new Vector2();
        this.anchor = new Vector2();
        this.normal = new Vector2();
        this.frictionEnabled = true;
        this.friction = 0.9f;
        this.tangent = new Vector2();
    }

    /**
     * Uses the bodies chosen in setup, so an attached body's anchor moves with its owner.
     */
    public final void updateAnchorVelocities() {
        this.scratch.setPerpendicular(this.bodyA.angularVelocity, this.localAnchors[0]);
        this.anchorVelocities[0].setSum(this.bodyA.velocity, this.scratch);
        this.scratch.setPerpendicular(this.bodyB.angularVelocity, this.localAnchors[1]);
        this.anchorVelocities[1].setSum(this.bodyB.velocity, this.scratch);
    }

    public final void setup(MovingObject bodyA, MovingObject bodyB, Vector2 worldAnchorA, Vector2 worldAnchorB, Vector2 localAnchorInA, Vector2 localAnchorInB, Vector2 normal, float separation) {
        this.initialized = true;
        this.separation = separation;
        this.anchor.set(worldAnchorA);

        // An attached body acts through its owner, and localAnchorInA is then ignored.
        if (bodyA.isAttached()) {
            this.bodyA = bodyA.getOwner();
            this.localAnchors[0].setDifference(worldAnchorA, this.bodyA.position);
        } else {
            this.bodyA = bodyA;
            this.localAnchors[0].set(localAnchorInA);
        }

        if (bodyB.isAttached()) {
            this.bodyB = bodyB.getOwner();
            this.localAnchors[1].setDifference(worldAnchorB, this.bodyB.position);
        } else {
            this.bodyB = bodyB;
            this.localAnchors[1].set(localAnchorInB);
        }

        // The cross terms are computed once here and stay fixed while the solver iterates on this
        // contact.
        this.normal.set(normal);
        this.normalCross[0] = this.localAnchors[0].cross(this.normal);
        this.normalCross[1] = this.localAnchors[1].cross(this.normal);

        if (this.frictionEnabled) {
            this.hasFriction = true;
            // The normal turned a quarter turn: normal (0, 1) gives tangent (1, 0).
            this.tangent.set(this.normal.y, -this.normal.x);
            this.tangentCross[0] = this.localAnchors[0].cross(this.tangent);
            this.tangentCross[1] = this.localAnchors[1].cross(this.tangent);
        }
    }

    /**
     * localOffsetsA and localOffsetsB need at least two entries each, because the first two are
     * copied and later read as a point by applyHit.
     */
    public final void setupWithOffsets(MovingObject bodyA, MovingObject bodyB, Vector2 worldAnchorA, Vector2 worldAnchorB, Vector2 localAnchorInA, Vector2 localAnchorInB, float[] localOffsetsA, float[] localOffsetsB, int featureIndex, Vector2 normal, float separation) {
        this.anchor.set(worldAnchorA);
        this.initialized = true;
        this.separation = separation;
        this.localOffsetsA[0] = localOffsetsA[0];
        this.localOffsetsA[1] = localOffsetsA[1];
        this.localOffsetsB[0] = localOffsetsB[0];
        this.localOffsetsB[1] = localOffsetsB[1];

        if (bodyA.isAttached()) {
            this.bodyA = bodyA.getOwner();
            this.localAnchors[0].setDifference(worldAnchorA, this.bodyA.position);
        } else {
            this.bodyA = bodyA;
            this.localAnchors[0].set(localAnchorInA);
        }

        if (bodyB.isAttached()) {
            this.bodyB = bodyB.getOwner();
            this.localAnchors[1].setDifference(worldAnchorB, this.bodyB.position);
        } else {
            this.bodyB = bodyB;
            this.localAnchors[1].set(localAnchorInB);
        }

        // Anchor velocities are read after the owner swap, so the impact speed uses the owners'
        // motion. It is B's anchor velocity minus A's, taken along the normal.
        updateAnchorVelocities();
        this.normal.set(normal);
        this.scratch.setDifference(this.anchorVelocities[1], this.anchorVelocities[0]);
        this.normalSpeed = this.scratch.dot(this.normal);

        // The bodies as passed in (not their owners) are told about the impact
        if (PhysicsWorld.hitsEnabled) {
            // bodyA receives featureIndex as its state and bodyB −1. BlobBody reads states of 100
            // and above as a corner.
            bodyA.applyHit(this.localOffsetsA, this.normalSpeed, featureIndex);
            bodyB.applyHit(this.localOffsetsB, this.normalSpeed, -1);
        }

        this.normalCross[0] = this.localAnchors[0].cross(this.normal);
        this.normalCross[1] = this.localAnchors[1].cross(this.normal);

        if (this.frictionEnabled) {
            this.hasFriction = true;
            this.tangent.set(this.normal.y, -this.normal.x);
            this.tangentCross[0] = this.localAnchors[0].cross(this.tangent);
            this.tangentCross[1] = this.localAnchors[1].cross(this.tangent);
        }
    }

    /**
     * After this the contact cannot be set up or solved: setup and updateAnchorVelocities dereference
     * the nulled fields.
     */
    public final void release() {
        this.localAnchors[0] = null;
        this.localAnchors[1] = null;
        this.anchorVelocities[0] = null;
        this.anchorVelocities[1] = null;
        this.normal = null;
        this.tangent = null;
        this.localAnchors = null;
        this.anchorVelocities = null;
        this.normal = null;
        this.tangent = null;
        this.bodyA = null;
        this.bodyB = null;
        this.localOffsetsA = null;
        this.localOffsetsB = null;
        this.anchor = null;
    }
}
