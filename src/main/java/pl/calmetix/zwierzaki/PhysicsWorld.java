package pl.calmetix.zwierzaki;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * Central container for all physics bodies in the simulation.
 *
 * <p>Manages the lifecycle of every {@link MovingObject} and {@link Disc}:
 * registration, sorting, and teardown. Delegates per-frame simulation to
 * two helpers:
 * <ul>
 * <li>{@link PhysicsStepper} – advances the physics by one fixed timestep</li>
 * <li>{@link ContactSolver} – resolves the contacts the contact manager finds</li>
 * </ul>
 *
 * <p>{@link #initialize()} transfers pending bodies into the live structures,
 * {@link #assignColors(int, int, int)} assigns body colors, and
 * {@link #dispose()} tears everything down.
 */
public final class PhysicsWorld {

    /** When set, every body the player's animal hits breaks at once (phase 4). */
    public static boolean playerBreaksAll = false;

    /** Selects the alternative integration path. */
    public static boolean subStepping;

    /** Wraps every body in a {@link RigidBodyComposite} during initialization. */
    public static boolean chainMode;

    /** When false, contacts pass no hits to the bodies, so nothing is damaged. */
    public static boolean hitsEnabled;

    /** Set when the last removeHiddenBodies pass removed or split a hidden body. */
    public static boolean bodiesRemoved;

    /** Set when that pass or the one before it removed or split a hidden body. */
    public static boolean bodiesRemovedRecently;

    /** Set when the player's animal first hits a body; shotHitBody is that body. */
    public static boolean shotHit = false;

    /** Set when the player's disc first touches the ground. */
    public static boolean playerHitGround = false;

    public static MovingObject shotHitBody = null;

    public static boolean wasQuiet;

    public static float gravityStrength;

    /** Fixed step length multiplied by the gravity strength. */
    public static float stepDelta;

    public static long quietSince;

    public static long quietTime;

    /** Fixed length for physics steps. */
    public static float timeStep;

    public static int removingCount;

    /** Number of entries in the particle registry. */
    public static int particleCount;

    public static int enemiesBefore;

    /** Represents 1 / timeStep. */
    public static float inverseTimeStep;

    /** Number of bodies removed since the registry was last reset. */
    public static int removedCount;

    /** Registry of the bodies removed (deactivated) since the last reset, for scoring. */
    private static MovingObject[] removedBodies;

    /** Registry of particles by index. */
    private static Disc[] particleRegistry;

    private static int animatedCount;

    public static int enemiesLeft;

    private int playerCount;

    /** Primary list of bodies used during simulation. */
    public MovingObject[] bodies;

    /** Contact manager for the current bodies. */
    public ContactManager contactManager;

    /** Per-body height offsets counted down by LevelBuilder.update as the bodies drop in. */
    public int[] dropOffsets;

    /** Base heights the offsets are subtracted from. */
    public int[] targetHeights;

    /** How many bodies have settled; updateHeights starts at that entry of dropOffsets. */
    public int settledCount;

    /** List used to aggregate composite bodies during initialization. */
    private Vector chainList;

    /** Solver handed to the stepper. */
    private ContactSolver contactSolver;

    /** Internal list of bodies added via {@link #addBody(MovingObject)} awaiting initialization. */
    private Vector pendingBodies;

    /** Advances the simulation. */
    public PhysicsStepper stepper;

    /** Index of the first body with physics enabled. */
    private int firstMovable = 1;

    /**
     * Constructs a new physics world and prepares internal state.
     */
    public PhysicsWorld() {
        settledCount = 0;

        pendingBodies = new Vector();
        // 0.05 gives an inverseTimeStep of 20.
        timeStep = 0.05f;
        inverseTimeStep = 1.0f / timeStep;
        contactSolver = new ContactSolver();
        // The stepper must exist before setGravity, which sets PhysicsStepper.gravity. Passing 0
        // sets gravityStrength and stepDelta to 0.
        stepper = new PhysicsStepper();

        MovingObject.defaultScale = 100.0f;
        PhysicsStepper.setGravity(0.0f);
    }

    /**
     * Returns the particle at the specified index.
     */
    public static Disc getParticle(int index) {
        return particleRegistry[index];
    }

    /**
     * Sets the timestep.
     */
    public static void setTimeStep(float timestep) {
        // Float division, so 0 gives an infinite inverse rather than an exception; 0.02 gives 50.
        // stepDelta is recomputed from the current gravityStrength.
        timeStep = timestep;
        inverseTimeStep = 1.0f / timeStep;
        stepDelta = timeStep * gravityStrength;
    }

    /**
     * Determines and applies a color palette to a physics body based on its layer.
     */
    private static void applyColors(int fillColor, int strokeColor, MovingObject body,
                                    int index, int shadeIndex, boolean useAlpha) {
        // Layer 0 keeps the passed colors, layers 1 to 3 use fixed palettes, and any other layer
        // gets 0 for both.
        switch (body.layer) {
            case 0:
                break;
            case 1:
                fillColor = 0xFF666666;
                strokeColor = 0xFF888888;
                break;
            case 2:
                fillColor = 0xFF009999;
                strokeColor = 0xFF006B6B;
                break;
            case 3:
                fillColor = 0xFF00B366;
                strokeColor = 0xFF007D47;
                break;
            default:
                fillColor = 0;
                strokeColor = 0;
                break;
        }
        if (useAlpha) {
            // With shadeIndex 1 the offset ranges from -30 to 30, with 2 from -60 to 0. Each
            // channel is scaled by about (1 + offset/255) using integer division and clamped to
            // 0..255. For example, 153 with -30 gives 153 - 18 = 135.
            int shadeOffset = (index % 3 - shadeIndex) * 30;
            int fillR = (fillColor & 0x00ff0000) >> 16;
            int fillG = (fillColor & 0x0000ff00) >> 8;
            int fillB = fillColor & 0x000000ff;
            int strokeR = (strokeColor & 0x00ff0000) >> 16;
            int strokeG = (strokeColor & 0x0000ff00) >> 8;
            int strokeB = strokeColor & 0x000000ff;
            fillR = MathUtil.clamp(fillR + fillR * shadeOffset / 255, 0, 255);
            fillG = MathUtil.clamp(fillG + fillG * shadeOffset / 255, 0, 255);
            fillB = MathUtil.clamp(fillB + fillB * shadeOffset / 255, 0, 255);
            strokeR = MathUtil.clamp(strokeR + strokeR * shadeOffset / 255, 0, 255);
            strokeG = MathUtil.clamp(strokeG + strokeG * shadeOffset / 255, 0, 255);
            strokeB = MathUtil.clamp(strokeB + strokeB * shadeOffset / 255, 0, 255);
            // Alpha is always forced to 0xFF, whatever the input alpha.
            fillColor = fillR << 16 | 0xff000000 | fillG << 8 | fillB;
            strokeColor = strokeR << 16 | 0xff000000 | strokeG << 8 | strokeB;
            body.setColors(fillColor, strokeColor);
        } else {
            body.setColors(fillColor, strokeColor);
        }
    }

    /**
     * Adds a removed body to the static registry table; deactivate calls it.
     */
    public static void registerRemoved(MovingObject body) {
        // No bounds check: the array created in initialize holds 20 entries, and the count is
        // reset at each step, so at most 20 registrations may happen between resets.
        removedBodies[removedCount] = body;
        removedCount++;
    }

    /**
     * Adds a particle to the static registry table.
     */
    public static void registerParticle(Disc particle) {
        // Same 20-entry limit between resets as the body registry.
        particleRegistry[particleCount] = particle;
        particleCount++;
    }

    /**
     * Sorts the bodies from index 1 in descending order of their depth value.
     */
    private static void sortByDepth(MovingObject[] array, int length) {
        // Index 0 gets no depth and is never moved. Only the first length entries are sorted, so
        // trailing entries stay put.
        for (int i = 1; i < length; i++) {
            array[i].depth = array[i].getIntY();
        }

        for (int i = 2; i < length; i++) {
            MovingObject key = array[i];
            float keyY = key.depth;
            int j;
            // Strict < keeps equal depths in their original order. For example, depths [x,3,7,5]
            // become [x,7,5,3].
            for (j = i; j > 1 && array[j - 1].depth < keyY; j--) {
                array[j] = array[j - 1];
            }
            array[j] = key;
        }
    }

    /**
     * Retrieves a removed body from the registry by index.
     */
    public static MovingObject getRemoved(int index) {
        return removedBodies[index];
    }

    /**
     * Resets all global physics state flags.
     */
    public static void resetState() {
        shotHit = false;
        playerHitGround = false;
        shotHitBody = null;
        wasQuiet = false;
        quietSince = 0L;
    }

    /**
     * Advances the physics simulation by one fixed time step.
     * When no particle remains enabled, or once the shot has hit a body with
     * playPhysics set, pushes nearby bodies away from the first particle and
     * applies gusts to them.
     * @param body the physics body to simulate
     * @param particles array of particles available for interaction
     * @param moveParticles whether the particles are moved as well
     * @param gustLarge whether the larger gust strength is used
     * @param playPhysics whether gusts are applied once the shot has hit a body
     * @return number of enabled particles, or 0 when gusts were applied
     */
    public final int step(MovingObject body, Disc[] particles, boolean moveParticles, boolean gustLarge, boolean playPhysics) {
        // Registries are emptied by resetting their counts; old entries are overwritten, not
        // cleared.
        removedCount = 0;
        particleCount = 0;
        enemiesBefore = enemiesLeft;
        int result = stepper.stepBody(body, particles, timeStep, inverseTimeStep, moveParticles);
        boolean gustApplied = false;
        // && binds tighter than ||, so gusts run when no particle is enabled, or when playPhysics,
        // shotHit and a shotHitBody all hold. particles must have at least one entry in that
        // case.
        if (result == 0 || playPhysics && shotHit && PhysicsWorld.shotHitBody != null) {
            MovingObject[] bodies = stepper.world.bodies;
            Disc selectedParticle = particles[0];
            Vector2 offset = new Vector2();
            float gustRadius;
            if (gustLarge) {
                gustRadius = 2.5f;
            } else {
                gustRadius = 2.0f;
            }
            // gustMid is half the radius (1.25 or 1.0), and gustDecay is (radius - mid) * 50 (62.5
            // or 50).
            float gustMid = 50.0f * gustRadius / 100.0f;
            float gustDecay = (gustRadius - gustMid) * 50.0f;
            for (int i = 1; i < bodies.length; i++) {
                if (bodies[i].enabled && !bodies[i].isPlayer()) {
                    offset.setDifference(bodies[i].position, selectedParticle.position);
                    float distSq = offset.lengthSquared();
                    // The square is compared against squared distance. A body is skipped beyond the
                    // larger of that value and 200 squared, so reach is never under 200 units.
                    float effectiveRadius = MathUtil.square(bodies[i].boundingRadius / MovingObject.worldScale);
                    if (effectiveRadius > 200.0f * 200.0f && distSq > effectiveRadius || effectiveRadius <= 200.0f * 200.0f && distSq > 200.0f * 200.0f) {
                        continue;
                    }
                    if (!bodies[i].isFixed && bodies[i].inverseMass != 0.0f) {
                        // Push is 5500 * offset / max(100, distSq), about 5500 / distance, capped
                        // within 10 units. For example, offset (100,0) adds 55 to x.
                        float moveX = bodies[i].velocity.x + 5500.0f * offset.x / Math.max(100.0f, distSq);
                        float moveY = bodies[i].velocity.y + 5500.0f * offset.y / Math.max(100.0f, distSq);
                        bodies[i].setVelocity(moveX, moveY);
                    }
                    if (bodies[i] instanceof RigidBodyComposite) {
                        RigidBodyComposite composite = (RigidBodyComposite) bodies[i];
                        for (int j = 0; j < composite.getBodies().length; j++) {
                            PhysicsStepper.applyGust(selectedParticle, composite.getBody(j), gustMid, gustDecay);
                        }
                    } else {
                        PhysicsStepper.applyGust(selectedParticle, bodies[i], gustMid, gustDecay);
                    }
                }
            }
            // After gusts the result is forced to 0 and every body is updated below, not only the
            // stepped one.
            result = 0;
            gustApplied = true;
        }
        PhysicsStepper.recycleParticles(particles);
        stepper.removeHiddenBodies();
        if (body.enabled) {
            if (!body.isFixed) {
                body.tick();
            } else {
                body.onAfterUpdate();
            }
        }
        if (gustApplied) {
            PhysicsStepper.updateBodies(stepper.world.bodies);
        }
        return result;
    }

    /**
     * Completes construction of the physics world by processing queued
     * bodies into the internal arrays and contact list.
     */
    public final void initialize() {
        // Must run once, after all addBody calls: pendingBodies is set to null afterwards, so
        // addBody can no longer be used. At least one body must have been added.
        animatedCount = 0;
        enemiesLeft = 0;
        enemiesBefore = 0;
        playerCount = 0;
        firstMovable = 1;
        bodies = new MovingObject[pendingBodies.size()];
        removedBodies = new MovingObject[20];
        particleRegistry = new Disc[20];
        for (int i = 0; i < bodies.length; i++) {
            bodies[i] = (MovingObject) pendingBodies.elementAt(i);
            // enemiesLeft counts enemy bodies, animatedCount animated ones, and playerCount
            // player bodies, which markPlayer leaves not animated.
            if (bodies[i].isEnemy()) {
                enemiesLeft++;
            }
            if (bodies[i].isAnimated) {
                animatedCount++;
            } else if (bodies[i].isPlayer()) {
                playerCount++;
            }
        }
        enemiesBefore = enemiesLeft;
        pendingBodies.removeAllElements();
        pendingBodies = null;
        // Every entry becomes a RigidBodyComposite, so the group path in splitBody can cast its
        // entries.
        if (chainMode) {
            MovingObject[] source = bodies;
            chainList = new Vector();
            for (int i = 0; i < source.length; i++) {
                RigidBodyComposite composite;
                if (source[i] instanceof RigidBodyComposite) {
                    composite = (RigidBodyComposite) source[i];
                } else {
                    composite = new RigidBodyComposite(source[i]);
                }
                chainList.addElement(composite);
            }
            bodies = new RigidBodyComposite[chainList.size()];
            for (int i = 0; i < bodies.length; i++) {
                bodies[i] = (RigidBodyComposite) chainList.elementAt(i);
            }
            chainList.removeAllElements();
            contactManager = new GroupContactManager(bodies);
        } else {
            contactManager = new ShapeContactManager(bodies);
        }
        stepper.initialize(bodies, this, contactManager, contactSolver);
        if (bodies.length > 1) {
            // Stops at the last index, so firstMovable is the last index when no body has physics.
            while (!(bodies[firstMovable]).hasPhysics && firstMovable < bodies.length - 1) {
                firstMovable++;
            }
        }
        if (contactManager instanceof GroupContactManager) {
            // Trailing sleeping bodies of the group contact manager are left out of the sort.
            sortByDepth(bodies, bodies.length - (((GroupContactManager) contactManager)).sleepingCount);
        } else {
            sortByDepth(bodies, bodies.length);
        }
        // One entry per body except index 0: dropOffsets[i] belongs to bodies[i + 1].
        dropOffsets = new int[bodies.length - 1];
        targetHeights = new int[bodies.length - 1];
        if (getLastBody().position.y > 0.0f) {
            for (int i = 1; i < dropOffsets.length + 1; i++) {
                // Offsets grow with the square of the index when the last body is below 0, and
                // with the cube otherwise. For example, camera.y 100 and i = 3 give 290 or 770.
                dropOffsets[i - 1] = (int) (2.0f * MovingObject.camera.y) + i * i * 10;
                // Taken after sorting, so heights match the sorted order.
                targetHeights[i - 1] = (int) bodies[i].position.y;
            }
        } else {
            for (int i = 1; i < dropOffsets.length + 1; i++) {
                dropOffsets[i - 1] = (int) (5.0f * MovingObject.camera.y) + i * i * i * 10;
                targetHeights[i - 1] = (int) bodies[i].position.y;
            }
        }
    }

    /**
     * Assigns fill and stroke colors to all bodies that do not keep their own colors.
     * @param color1 primary base color
     * @param color2 secondary color
     * @param effect effect selector; 0 and 4 use a different shading
     */
    public final void assignColors(int color1, int color2, int effect) {
        int i = 1;
        int shadeIndex;
        // The chosen value is passed as shadeIndex.
        if (effect != 0 && effect != 4) {
            shadeIndex = 1;
        } else {
            shadeIndex = 2;
        }
        // i counts only bodies that do not keep their colours, starting at 1. Composite parts use
        // their own part index, and kind 2 bodies get no shading.
        for (int j = 0; j < bodies.length; j++) {
            if (!bodies[j].keepsColors) {
                if (bodies[j] instanceof RigidBodyComposite) {
                    RigidBodyComposite composite = (RigidBodyComposite) bodies[j];
                    for (int k = 0; k < composite.getBodies().length; k++) {
                        applyColors(color1, color2, composite.getBody(k), k, shadeIndex, true);
                    }
                } else if (bodies[j].kind == 2) {
                    applyColors(color1, color2, bodies[j], i, shadeIndex, false);
                } else {
                    applyColors(color1, color2, bodies[j], i, shadeIndex, true);
                }
                i++;
            }
            // The blended color is computed even for bodies that keep their own colors.
            if (bodies[j].kind == 0 && (bodies[j].drawStyle == 5 || bodies[j].drawStyle == 6)
                || bodies[j].kind == 2 && bodies[j].drawStyle == 1) {
                bodies[j].computeBlendedColor();
            }
        }
    }

    /**
     * Splits a rigid body into multiple pieces during simulation.
     */
    public final void splitBody(RigidBodyComposite[] parts, int index) {
        // parts[0] replaces the body in place and the remaining parts are added. ShapeContactManager
        // appends them at the end. The group path inserts them before the trailing sleeping
        // entries, which move to the end. For example, 5 bodies with 1 sleeping and 3 parts give 7
        // entries: old 0..3, parts 1 and 2 at 4 and 5, old entry 4 at 6.
        boolean wasFixed = bodies[index].isFixed;
        bodies[index] = parts[0];
        if (contactManager instanceof ShapeContactManager) {
            MovingObject[] newArray = new MovingObject[bodies.length + parts.length - 1];
            for (int i = 0; i < bodies.length; i++) {
                newArray[i] = bodies[i];
            }
            for (int i = bodies.length; i < newArray.length; i++) {
                newArray[i] = parts[i - bodies.length + 1];
            }
            bodies = newArray;
        } else if (contactManager instanceof GroupContactManager) {
            int sleepingCount = ((GroupContactManager) contactManager).sleepingCount;
            RigidBodyComposite[] newArray = new RigidBodyComposite[bodies.length + parts.length - 1];
            for (int i = 0; i < bodies.length - sleepingCount; i++) {
                newArray[i] = (RigidBodyComposite) bodies[i];
            }
            for (int i = 1; i < parts.length; i++) {
                newArray[bodies.length - sleepingCount + i - 1] = parts[i];
            }
            for (int i = bodies.length - sleepingCount; i < bodies.length; i++) {
                newArray[parts.length + i - 1] = (RigidBodyComposite) bodies[i];
            }
            bodies = newArray;
            (((GroupContactManager) contactManager)).setBodies(bodies, wasFixed);
        }
    }

    /**
     * Moves the bodies to their base heights minus the remaining offsets.
     */
    public final void updateHeights() {
        // Entries at or below zero are clamped to 0 and counted as settled. Each body sits at its
        // base height minus its remaining offset, so it reaches the base height when the offset
        // reaches 0.
        for (int i = settledCount; i < dropOffsets.length; i++) {
            if (dropOffsets[i] <= 0) {
                dropOffsets[i] = 0;
                settledCount++;
            }
            bodies[i + 1].setPosition(bodies[i + 1].position.x, targetHeights[i] - dropOffsets[i]);
        }
    }

    /**
     * Adds a new physics object to the stepping queue.
     */
    public final void addBody(MovingObject body) {
        // removeHiddenBodies uses pack to choose between removing vanished elements and splitting.
        if (body instanceof RigidBodyComposite) {
            RigidBodyComposite composite = (RigidBodyComposite) body;
            composite.pack = new BodyPack(composite);
        }
        pendingBodies.addElement(body);
    }

    /**
     * Returns the last body, not counting the trailing sleeping bodies of a group contact manager.
     */
    public final MovingObject getLastBody() {
        if (contactManager instanceof GroupContactManager) {
            // The group contact manager keeps its sleeping bodies at the end of the array.
            return bodies[bodies.length - ((GroupContactManager) contactManager).sleepingCount - 1];
        }
        return bodies[bodies.length - 1];
    }

    /**
     * Pre-allocates contact objects for the simulation.
     */
    public final void allocateContacts(int contactCapacity) {
        // A contactCapacity x 1 array with one Contact per row.
        contactManager.pairBuffers = (Contact[][]) Array.newInstance(Contact.class, new int[] { contactCapacity, 1 });
        for (int i = 0; i < contactCapacity; i++) {
            (contactManager.pairBuffers)[i][0] = new Contact();
        }
    }

    /**
     * Steps the simulation for a single body without particles.
     */
    public final void stepSingleBody(MovingObject obj) {
        removedCount = 0;
        particleCount = 0;
        enemiesBefore = enemiesLeft;
        stepper.contactManager.setContactsForBody(obj, stepper.world.bodies);
        if (subStepping) {
            obj.computeHalfVelocity(timeStep, PhysicsStepper.gravity);
            obj.computeHalfAngularVelocity(timeStep);
            obj.computeVelocity(timeStep, PhysicsStepper.gravity);
            obj.computeAngularVelocity(timeStep);
        } else {
            obj.applyAcceleration(timeStep, PhysicsStepper.gravity);
            obj.applyDamping(timeStep);
        }
        // Taken after the body's contacts; no particle contacts are added here.
        int contactStartIndex = ContactManager.contactCount;
        stepper.contactSolver.prepareContacts(stepper.contactManager.getContacts(), contactStartIndex, inverseTimeStep);
        for (int loopCounter = 0; loopCounter < 10; loopCounter++) {
            if (stepper.contactSolver.solveContacts(stepper.contactManager.getContacts(), contactStartIndex) == contactStartIndex) {
                break;
            }
        }
        if (subStepping) {
            obj.advanceAngle(timeStep);
            obj.updateAngleFlags();
            obj.moveWithVelocity(timeStep);
            obj.updateMovementFlags();
        } else {
            obj.updateAngle(timeStep);
            obj.updateAngleFlags();
            obj.integrate(timeStep);
            obj.updateMovementFlags();
        }
        obj.resetDrift();
        // Unlike step, every body is always updated afterwards.
        stepper.removeHiddenBodies();
        PhysicsStepper.updateBodies(stepper.world.bodies);
    }

    /**
     * Frees all physics resources and clears internal buffers.
     */
    public final void dispose() {
        // Index 0 is disposed too. Registries are cleared only up to their counts. contactManager must
        // exist, so initialize must have run.
        if (bodies != null) {
            for (int bodyIndex = 0; bodyIndex < bodies.length; bodyIndex++) {
                bodies[bodyIndex].dispose();
                bodies[bodyIndex] = null;
            }
        }
        bodies = null;
        for (int particleIndex = 0; particleIndex < particleCount; particleIndex++) {
            particleRegistry[particleIndex] = null;
        }
        particleRegistry = null;
        for (int entryIndex = 0; entryIndex < removedCount; entryIndex++) {
            removedBodies[entryIndex] = null;
        }
        removedBodies = null;
        contactManager.releaseContacts();
    }

    /**
     * Copies the current position into the previous position of every enabled fixed body.
     */
    public final void saveFixedPositions() {
        // Index 0 is skipped.
        for (int i = 1; i < bodies.length; i++) {
            if (bodies[i].enabled && bodies[i].isFixed) {
                bodies[i].previousPosition.set(bodies[i].position);
            }
        }
    }
}
