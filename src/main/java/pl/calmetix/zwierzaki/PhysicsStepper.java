package pl.calmetix.zwierzaki;

/**
 * Advances the physics simulation by one fixed timestep.
 *
 * <p>Each call to stepBody handles one physics frame for a body:
 * contact generation, force application, constraint solving
 * and position integration.
 * The stepper also manages disc recycling and the removal of hidden bodies.
 */
public final class PhysicsStepper {

    public static Vector2 gravity;

    /** An enemy whose x passes this line is broken by the game's frame step. */
    public int breakLineX;

    /** Reference to the main physics world. */
    public PhysicsWorld world;

    /** Contact manager responsible for generating contacts. */
    public ContactManager contactManager;

    /** Contact solver used for resolving collisions. */
    public ContactSolver contactSolver;

    public PhysicsStepper() {
        // Shared gravity vector, replaced by every new stepper; setGravity sets it
        gravity = new Vector2();
    }

    /**
     * Sets gravity to (0, strength), stores its magnitude as PhysicsWorld.gravityStrength
     * and updates the step delta.
     */
    public static void setGravity(float strength) {
        // The length of (0, t) is |t|, so -0.5 and 0.5 both give 0.5, and stepDelta becomes
        // timeStep * 0.5.
        gravity.set(0, strength);
        PhysicsWorld.gravityStrength = gravity.length();
        PhysicsWorld.stepDelta = PhysicsWorld.timeStep * PhysicsWorld.gravityStrength;
    }

    /**
     * Applies a wind gust from a disc to a body.
     * Calculates impulse direction and magnitude based on
     * the disc's relationship to the body's hit polygon.
     */
    static void applyGust(Disc disc, MovingObject body, float factor, float offset) {
        // Disabled or hidden bodies get no gust.
        if (!body.enabled || body.hidden) {
            return;
        }
        float[] hitEdge = new float[2];
        Vector2 direction = new Vector2();
        int hitEdgeIndex = -1;
        direction.setDifference(body.position, disc.position);
        // Only bodies within 100 units of the disc (squared 10000) are affected.
        if (direction.lengthSquared() < 10000.0f) {
            if (body.kind == 0) {
                // Places a far point on the ray from the body centre towards the disc, 100 times
                // their distance away. For example, a body at (0,0) and a disc at (5,0) give
                // (500,0). findHitEdge then finds the edge facing the disc.
                direction.set(body.position.x - direction.x * 100.0f, body.position.y - direction.y * 100.0f);
                hitEdgeIndex = body.findHitEdge(body.position, direction, hitEdge);
                hitEdge[0] -= body.position.x;
                hitEdge[1] -= body.position.y;
                // Kind 0 turns the hit point into coordinates along its two axes. Kind 3 keeps it
                // relative to the centre in world axes. Kind 2 uses the unit direction from the
                // disc. Other kinds pass (0,0) with index -1.
                float localX = body.axes[0].x * hitEdge[0] + body.axes[0].y * hitEdge[1];
                float localY = body.axes[1].x * hitEdge[0] + body.axes[1].y * hitEdge[1];
                hitEdge[0] = localX;
                hitEdge[1] = localY;
            } else if (body.kind == 3) {
                direction.set(body.position.x - direction.x * 100.0f, body.position.y - direction.y * 100.0f);
                hitEdgeIndex = body.findHitEdge(body.position, direction, hitEdge);
                hitEdge[0] -= body.position.x;
                hitEdge[1] -= body.position.y;
            } else if (body.kind == 2) {
                direction.normalize();
                hitEdge[0] = direction.x;
                hitEdge[1] = direction.y;
            }
            // Strength is toughness * factor + offset + 1.
            body.applyHit(hitEdge, body.toughness * factor + offset + 1.0f, hitEdgeIndex);
        }
    }

    /**
     * Updates a list of physics objects.
     * Calls tick for enabled bodies that are not fixed, onAfterUpdate for fixed ones.
     */
    public static void updateBodies(MovingObject[] bodies) {
        // Index 0 is included here, unlike removeHiddenBodies and initialize, which start at 1.
        for (int i = 0; i < bodies.length; i++) {
            if (bodies[i].enabled) {
                if (!bodies[i].isFixed) {
                    bodies[i].tick();
                } else {
                    bodies[i].onAfterUpdate();
                }
            }
        }
    }

    /**
     * Recycles particles that are ready to be reused.
     * Clears hidden particles and registers them back in the particle registry.
     */
    public static void recycleParticles(Disc[] particles) {
        for (int i = 0; i < particles.length; i++) {
            // Hidden particles become disabled and are registered again. The registry count is
            // reset at the start of PhysicsWorld.step, so it lists only particles recycled in the
            // current step.
            if (particles[i].hidden) {
                particles[i].enabled = false;
                particles[i].hidden = false;
                PhysicsWorld.registerParticle(particles[i]);
            }
        }
    }

    /**
     * Advances the simulation by one step for a body and, optionally, its particles:
     * generates contacts, applies forces, iteratively solves the contacts
     * and integrates the positions.
     * Returns the number of enabled particles.
     */
    public final int stepBody(MovingObject body, Disc[] particles, float dt, float invDt, boolean moveParticles) {
        int enabledParticles = 0;

        contactManager.setContactsForBody(body, world.bodies);
        // Count after the body's own contacts and before particle contacts are appended. The
        // solver receives this value.
        int contactStart = ContactManager.contactCount;
        contactManager.setContactsForSpheres(particles, body, world.bodies, false);
        // The global subStepping flag chooses the body's integration path. The moveParticles
        // argument only controls whether particles are accelerated and integrated. In both paths
        // velocities change before solving and positions after.
        if (PhysicsWorld.subStepping) {
            body.computeHalfVelocity(dt, gravity);
            body.computeHalfAngularVelocity(dt);
            body.computeVelocity(dt, gravity);
            body.computeAngularVelocity(dt);
        } else {
            body.applyAcceleration(dt, gravity);
            body.applyDamping(dt);
        }
        if (moveParticles) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i].enabled) {
                    particles[i].applyAcceleration(dt, gravity);
                }
            }
        }
        contactSolver.prepareContacts(contactManager.getContacts(), contactStart, invDt);
        // At most 10 passes; stops early when solveContacts returns contactStart.
        for (int iteration = 0; iteration < 10; iteration++) {
            if (contactSolver.solveContacts(contactManager.getContacts(), contactStart) == contactStart) {
                break;
            }
        }
        if (PhysicsWorld.subStepping) {
            body.advanceAngle(dt);
            body.updateAngleFlags();
            body.moveWithVelocity(dt);
            body.updateMovementFlags();
        } else {
            body.updateAngle(dt);
            body.updateAngleFlags();
            body.integrate(dt);
            body.updateMovementFlags();
        }
        body.resetDrift();
        if (moveParticles) {
            for (int i = 0; i < particles.length; i++) {
                if (particles[i].enabled) {
                    particles[i].integrate(dt);
                    particles[i].updateMovementFlags();
                    particles[i].resetDrift();
                }
            }
        }
        // Counts enabled particles after integration. A result of 0 makes PhysicsWorld.step apply
        // gusts.
        for (int i = 0; i < particles.length; i++) {
            if (particles[i].enabled) {
                enabledParticles++;
            }
        }
        return enabledParticles;
    }

    /**
     * Processes hidden bodies after constraint solving.
     * Removes or splits hidden composites and deactivates other hidden bodies.
     */
    public final void removeHiddenBodies() {
        // bodiesRemovedRecently takes the last pass's value, then both flags become true if any
        // hidden body is handled.
        PhysicsWorld.bodiesRemovedRecently = PhysicsWorld.bodiesRemoved;
        PhysicsWorld.bodiesRemoved = false;
        boolean needsSync = false;
        // Index 0 is skipped.
        for (int i = 1; i < world.bodies.length; i++) {
            MovingObject body = world.bodies[i];
            if (!body.hidden) {
                continue;
            }
            if (body instanceof RigidBodyComposite) {
                RigidBodyComposite composite = (RigidBodyComposite) body;
                // Composites with a pack remove their vanished elements in place; composites
                // without one are split.
                if (composite.pack != null) {
                    composite.pack.removeVanishingElements(world, i);
                } else {
                    composite.splitVanished(true);
                }
            } else {
                body.deactivate();
            }
            PhysicsWorld.bodiesRemovedRecently = true;
            PhysicsWorld.bodiesRemoved = true;
            needsSync = true;
        }
        // Contact flags are reset once, after all hidden bodies are handled.
        if (needsSync) {
            contactManager.resetContactFlags();
        }
    }

    /**
     * Performs initial setup of the stepper before the first frame.
     * Syncs the screen state of every body except the first.
     */
    public final void initialize(MovingObject[] bodies, PhysicsWorld world, ContactManager contactMgr, ContactSolver solver) {
        this.world = world;
        this.contactManager = contactMgr;
        this.contactSolver = solver;
        // Index 0 is not synced.
        for (int i = 1; i < bodies.length; i++) {
            bodies[i].syncScreenNoUpdate();
        }
    }
}
