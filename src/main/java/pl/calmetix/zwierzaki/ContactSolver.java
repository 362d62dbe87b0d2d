/*
 * Resolves contacts by sequential impulses over an array of Contact objects. prepareContacts runs
 * first each step: it computes effective masses, sets the position bias, clears impulseSum and
 * applies the impulses kept from the previous step. Each solveContacts call makes one pass over
 * the contacts. For each one it updates a position impulse that acts on drift, then a velocity
 * impulse that acts on velocity, both accumulated and kept non-negative, and then friction. The
 * bodyA to tangent fields point at the current contact's objects through loadContact, and scratch
 * carries the relative anchor velocity into applyFriction.
 */
package pl.calmetix.zwierzaki;

public final class ContactSolver {
    private MovingObject bodyA;
    private MovingObject bodyB;
    /**
     * These fields point at the current contact's own vectors, set by loadContact, so nothing is
     * copied.
     */
    private Vector2 anchorA;
    private Vector2 anchorB;
    private Vector2 anchorVelocityA;
    private Vector2 anchorVelocityB;
    private Vector2 normal;
    private Vector2 tangent;
    /**
     * Shared buffer; solveContacts leaves the relative anchor velocity here for applyFriction to
     * reuse.
     */
    private Vector2 scratch = new Vector2();
    /**
     * Correction velocities at the two anchors, built from drift and angularDrift.
     */
    private Vector2[] velocities = new Vector2[2];

    public ContactSolver() {
        for (int i = 0; i < this.velocities.length; i++) {
            this.velocities[i] = new Vector2();
        }
    }

    /**
     * The linear change is scaled by inverseMass and applied only when movable is set. The angular
     * change is scaled by inverseInertia and applied only when rotatable is set. tangentDamping moves
     * only the linear velocity.
     */
    private static void applyContactImpulse(MovingObject movingObject, float normalImpulse, float tangentImpulse, float tangentDamping, Vector2 normal, Vector2 tangent, float normalCross, float tangentCross) {
        if (movingObject.movable) {
            movingObject.velocity.x += ((-normalImpulse) * normal.x - (tangentImpulse + tangentDamping) * tangent.x) * movingObject.inverseMass;
            movingObject.velocity.y += ((-normalImpulse) * normal.y - (tangentImpulse + tangentDamping) * tangent.y) * movingObject.inverseMass;
        }
        if (movingObject.rotatable) {
            movingObject.angularVelocity += ((-normalCross) * normalImpulse - tangentCross * tangentImpulse) * movingObject.inverseInertia;
        }
    }

    /**
     * Callers pass −delta to bodyA and +delta to bodyB. A positive delta therefore speeds A along
     * the axis and B against it, each scaled by its own inverse mass and inertia.
     */
    public static void applyImpulse(MovingObject movingObject, float impulse, Vector2 axis, float angularTerm) {
        if (movingObject.movable) {
            movingObject.velocity.x -= (axis.x * impulse) * movingObject.inverseMass;
            movingObject.velocity.y -= (axis.y * impulse) * movingObject.inverseMass;
        }
        if (movingObject.rotatable) {
            movingObject.angularVelocity -= impulse * angularTerm * movingObject.inverseInertia;
        }
    }

    /**
     * Same as applyImpulse, but it acts on drift and angularDrift. This keeps position correction
     * apart from the real velocity.
     */
    private static void applyPositionImpulse(MovingObject movingObject, float impulse, Vector2 axis, float angularTerm) {
        if (movingObject.movable) {
            movingObject.drift.x -= (axis.x * impulse) * movingObject.inverseMass;
            movingObject.drift.y -= (axis.y * impulse) * movingObject.inverseMass;
        }
        if (movingObject.rotatable) {
            movingObject.angularDrift -= impulse * angularTerm * movingObject.inverseInertia;
        }
    }

    /**
     * Must run before the per-contact fields are used, since they still point at the previous
     * contact until then.
     */
    private void loadContact(Contact contact) {
        this.bodyA = contact.bodyA;
        this.bodyB = contact.bodyB;
        this.anchorA = contact.localAnchors[0];
        this.anchorB = contact.localAnchors[1];
        this.anchorVelocityA = contact.anchorVelocities[0];
        this.anchorVelocityB = contact.anchorVelocities[1];
        this.normal = contact.normal;
        this.tangent = contact.tangent;
    }

    private void applyFriction(Contact contact, float normalImpulseDelta) {
        if (contact.hasFriction) {
            // When the normal delta is 0, no velocity changed since solveContacts filled scratch,
            // so the relative velocity there is still current and is reused.
            if (normalImpulseDelta != 0.0f) {
                contact.updateAnchorVelocities();
                this.scratch.setDifference(this.anchorVelocityA, this.anchorVelocityB);
            }
            // The accumulated tangent impulse is clamped to ±maxFriction, and only the change is
            // applied. Example: friction 0.9 and normalImpulse 2 cap it at ±1.8.
            float maxFriction = contact.friction * contact.normalImpulse;
            float tangentImpulse = contact.tangentMass * (-this.scratch.dot(this.tangent));
            float oldTangentImpulse = contact.tangentImpulse;
            contact.tangentImpulse = MathUtil.clamp(tangentImpulse + oldTangentImpulse, -maxFriction, maxFriction);
            float impulseDelta = contact.tangentImpulse - oldTangentImpulse;
            applyImpulse(this.bodyA, -impulseDelta, this.tangent, contact.tangentCross[0]);
            applyImpulse(this.bodyB, impulseDelta, this.tangent, contact.tangentCross[1]);
        }
    }

    public final int solveContacts(Contact[] contacts, int contactCount) {
        int settledContacts = 0;

        for (int i = 0; i < contactCount; i++) {
            contacts[i].updateAnchorVelocities();
            loadContact(contacts[i]);

            // Correction velocity at each anchor, taken from drift and angularDrift.
            this.velocities[0].setPerpendicular(this.bodyA.angularDrift, this.anchorA);
            this.velocities[0].add(this.bodyA.drift);
            this.velocities[1].setPerpendicular(this.bodyB.angularDrift, this.anchorB);
            this.velocities[1].add(this.bodyB.drift);
            this.scratch.setDifference(this.velocities[0], this.velocities[1]);

            // The position impulse drives the drift-based closing speed toward bias.
            float positionImpulse = contacts[i].normalMass * (contacts[i].bias - this.scratch.dot(this.normal));
            float oldPositionImpulseSum = contacts[i].impulseSum;
            // The running total never drops below 0. Example: a total of 0.5 and a new value of
            // −0.8 give max(−0.3, 0) = 0, so the delta is −0.5 and the earlier push is only
            // withdrawn.
            contacts[i].impulseSum = Math.max(positionImpulse + oldPositionImpulseSum, 0.0f);
            float deltaPositionImpulseSum = contacts[i].impulseSum - oldPositionImpulseSum;

            this.scratch.setDifference(this.anchorVelocityA, this.anchorVelocityB);
            // The impulse that would cancel the relative normal velocity, vA − vB, at the anchors.
            float normalImpulse = contacts[i].normalMass * (-this.scratch.dot(this.normal));
            float oldNormalImpulse = contacts[i].normalImpulse;
            contacts[i].normalImpulse = Math.max(normalImpulse + oldNormalImpulse, 0.0f);
            float normalImpulseDelta = contacts[i].normalImpulse - oldNormalImpulse;

            // When both deltas are below 0.003, they are kept in the accumulated totals but not
            // applied to the bodies; only friction runs and the contact counts as settled.
            if (Math.abs(normalImpulseDelta) < 0.003f && Math.abs(deltaPositionImpulseSum) < 0.003f) {
                applyFriction(contacts[i], normalImpulseDelta);
                settledContacts++;
            } else {
                if (normalImpulseDelta != 0.0f) {
                    applyImpulse(this.bodyA, -normalImpulseDelta, this.normal, contacts[i].normalCross[0]);
                    applyImpulse(this.bodyB, normalImpulseDelta, this.normal, contacts[i].normalCross[1]);
                }
                if (deltaPositionImpulseSum != 0.0f) {
                    applyPositionImpulse(this.bodyA, -deltaPositionImpulseSum, this.normal, contacts[i].normalCross[0]);
                    applyPositionImpulse(this.bodyB, deltaPositionImpulseSum, this.normal, contacts[i].normalCross[1]);
                }
                applyFriction(contacts[i], normalImpulseDelta);
            }
        }

        return settledContacts;
    }

    /**
     * Must run once per step before solveContacts.
     */
    public final void prepareContacts(Contact[] contacts, int contactCount, float dt) {
        float dampingA;
        float dampingB;

        for (int i = 0; i < contactCount; i++) {
            loadContact(contacts[i]);

            // A disabled contact skips the effective-mass update but still gets its bias set and
            // its impulses applied again.
            if (!contacts[i].disabled) {
                // Effective mass is 1 over the summed inverseMass terms plus the square of
                // each cross term times inverseInertia.
                contacts[i].normalMass = 1.0f / ((this.bodyA.inverseMass + this.bodyB.inverseMass) + (MathUtil.square(contacts[i].normalCross[0]) * this.bodyA.inverseInertia) + (MathUtil.square(contacts[i].normalCross[1]) * this.bodyB.inverseInertia));
                if (contacts[i].hasFriction) {
                    contacts[i].tangentMass = 1.0f / ((this.bodyA.inverseMass + this.bodyB.inverseMass) + (MathUtil.square(contacts[i].tangentCross[0]) * this.bodyA.inverseInertia) + (MathUtil.square(contacts[i].tangentCross[1]) * this.bodyB.inverseInertia));
                }
            }

            Contact contact = contacts[i];
            contact.restitutionImpulse = 0.0f;
            // With restitutionImpulse 0, bias is 0 whenever separation·dt ≥ 0. For separation
            // −0.5 and dt 1, the bias is −min(0, −0.3) = 0.3.
            contact.restitutionImpulse = Math.max(contact.restitutionImpulse, 0.0f);
            float velocityThreshold = (-contact.separation) * dt;
            if (contact.restitutionImpulse >= velocityThreshold) {
                contact.bias = 0.0f;
            } else {
                // Overlap up to 0.2 gets no bias: separation −0.1 gives min(0, 0.1) = 0.
                contact.bias = -1.0f * dt * Math.min(0.0f, contact.separation + 0.2f);
            }
            // restitutionImpulse is 0 at this point, so the product stays 0.
            contact.restitutionImpulse *= contact.normalMass;
            // Position impulses start over each step, while normalImpulse and tangentImpulse carry
            // over and are applied again below.
            contact.impulseSum = 0.0f;

            float normalImpulse = contacts[i].normalImpulse;
            // Without friction, only the normal part is applied again.
            if (!contacts[i].hasFriction) {
                applyImpulse(this.bodyA, -normalImpulse, this.normal, contacts[i].normalCross[0]);
                applyImpulse(this.bodyB, normalImpulse, this.normal, contacts[i].normalCross[1]);
            } else {
                // Extra tangential damping only when exactly one of the bodies is of kind 2
                if (this.bodyA.kind != 2 || this.bodyB.kind != 2) {
                    if (this.bodyA.kind == 2) {
                        // This is 20% of the tangent impulse that would stop the kind-2 body's own
                        // tangential velocity. Example: tangentMass 1 and velocity·tangent 5 give
                        // −1.
                        dampingA = contacts[i].tangentMass * (-this.bodyA.velocity.dot(this.tangent)) * 0.2f;
                        dampingB = 0.0f;
                    } else if (this.bodyB.kind == 2) {
                        dampingB = contacts[i].tangentMass * (-this.bodyB.velocity.dot(this.tangent)) * 0.2f;
                        dampingA = 0.0f;
                    } else {
                        dampingB = 0.0f;
                        dampingA = 0.0f;
                    }
                } else {
                    dampingB = 0.0f;
                    dampingA = 0.0f;
                }
                // Damping is passed as tangentDamping, so it changes only linear velocity.
                applyContactImpulse(this.bodyA, -normalImpulse, -contacts[i].tangentImpulse, -dampingA, this.normal, this.tangent, contacts[i].normalCross[0], contacts[i].tangentCross[0]);
                // The damping term pushes against the damped body's own tangential velocity, for
                // bodyA and bodyB alike.
                applyContactImpulse(this.bodyB, normalImpulse, contacts[i].tangentImpulse, -dampingB, this.normal, this.tangent, contacts[i].normalCross[1], contacts[i].tangentCross[1]);
            }
        }
    }
}
