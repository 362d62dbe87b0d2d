package pl.calmetix.zwierzaki;

/**
 * Level screen driven by a numeric state in update(). lastState and returnState remember where
 * transitions came from.
 */
public final class LevelBuilder extends Screen2 {
    private static int returnState;
    private static int startMode;
    protected static int state;
    private static int explosionX;
    private static int explosionY;
    protected static int lastState;
    private static int fuseTime = 4500;
    protected static int overlayMode = -1;
    /**
     * Static and never reset in this class, so it counts failures across instances.
     */
    private static int failedAttempts = 0;
    private boolean locked;
    private boolean dragging;
    private int savedStat;
    private int savedStatExtra;
    private int range;
    private int slingX;
    private int slingY;
    protected int ticks;
    private int cameraHomeY;
    private int homeX;
    private int homeY;
    private int altX;
    private int altY;
    private int launchX;
    private Piece[] chainPieces;
    private Anchor anchor;
    private boolean chainActive;
    private boolean anchorVisible;
    private int explosionFrame;
    private Piece[] fragments;
    private int fragmentsDone;
    private Piece[] trailPieces;
    private boolean followEnabled;
    private boolean scoreTallied;
    private boolean useChainY;
    private GameObject followTarget;
    protected int animalsLeft;
    private int blinkFrame;
    private World world;
    private GameObject bonusTarget;
    private Vec2 flyPosition;
    private Vec2 flyVelocity;
    private GameObject projectile;
    private OrbitingObject orbiter;
    private Effects effects;
    private long stateTime;
    private Picture explosionImage;
    private Picture fragmentImage;
    protected boolean carrying;
    private int levelWidth;
    private int fallTick;
    private int fallDuration;
    private float spinStep;
    private float launchVy;
    private float launchVx;
    private float anchorVy;
    private float anchorVx;
    private int[][] checkpoints;
    private int[][] savedCheckpoints;
    private float bounceY;
    private int bounceFloor;
    private float bounceSpeed;
    private int bounceCount;
    private int[] slideOffsets;
    private int tallyOffset;
    private int tallyTarget;
    private int tallyIndex;
    private boolean leftScreen;
    private boolean waitForCarry;
    private boolean exploding;
    protected int animalType;
    Marker[] markers;
    protected Picture[] icons;
    protected Picture titleImage;
    protected Picture medalImage;
    int[] animalQueue;
    protected int[] animalCounts;
    protected boolean[] abilityFlags;
    protected int medal;
    protected char[] scoreDigits;
    protected int score;
    protected int maxScore;
    protected boolean bonusRound;
    private boolean started = false;
    private boolean flying = false;
    private boolean flightStopped = false;
    private boolean trailActive = false;
    private int slidingCount = 0;
    private int challengeType = 0;
    private boolean introCamera = false;
    private int checkpointIndex = 0;
    private int previousCheckpoint = 0;
    private boolean abilityUsed = false;
    protected int x = 0;
    protected int y = 0;
    private int levelNumber;
    private GameController controller;
    protected Picture panelImage;
    protected Picture[] backgrounds;
    protected Picture frameImage;
    private final int frameWidth;
    protected final int tileSize;
    private final int rightEdge;
    private final int groundLevel;
    private int animalSize;
    private final int dragRadius;
    private int launchY;

    /**
     * Puts the current animal back at the launch point without using up an animal or changing the
     * queue or checkpoints.
     */
    protected final void resetAnimal() {
        lockInput(true);
        projectile.moveTo(launchX, launchY);
        if (animalType == 0) {
            // The anchor sits at the animal's centre, so an animalSize of 32 puts it 16 right of
            // and below the top-left.
            anchor = new Anchor(projectile.position.x + (animalSize >> 1), projectile.position.y + (animalSize >> 1));
        }
        projectile.resetMotion();
        projectile.setAngle(0.0F, false);
        world.particles.reset();
        // Positions were changed directly, so dependent object state is refreshed before the next
        // frame.
        Physics.updateObjects(world.objects);
        GameApp.resetTimer();
        ticks = 0;
        projectile.setFrame(0);
        if (animalType == 0) {
            anchorVisible = true;
        }
        setHighlighted(false);
    }

    /**
     * Moves on to the next animal. It resets the shot, decrements the count unless animals are
     * unlimited, switches kind if needed and snapshots the checkpoints.
     */
    protected final void nextAnimal() {
        setHighlighted(false);
        lockInput(true);
        projectile.moveTo(launchX, launchY);
        if (animalType == 0) {
            anchor = new Anchor(projectile.position.x + (animalSize >> 1), projectile.position.y + (animalSize >> 1));
        }
        projectile.resetMotion();
        projectile.setAngle(0.0F, false);
        if (projectile instanceof CompoundObject) {
            ((CompoundObject) projectile).getPart(0).setAngle(0.0F, false);
            ((CompoundObject) projectile).getPart(0).resetMotion();
        }
        world.particles.reset();
        Physics.updateObjects(world.objects);
        GameApp.resetTimer();
        ticks = 0;
        if (!GameController.unlimitedAnimals) {
            // In unlimited mode the count never drops, so the level only ends when enemies run
            // out.
            animalsLeft--;
        }
        updateQueue(animalsLeft, animalsLeft + 1);
        // The animal is switched only when the queue head is a different kind; otherwise only its
        // frame is reset.
        if (animalType != animalQueue[0]) {
            switchAnimal();
        } else {
            projectile.setFrame(0);
        }
        if (animalType == 0) {
            anchorVisible = true;
        }
        // previousCheckpoint keeps how far the last shot got and counts down each frame in state
        // 5. The saved rows are copied element by element, so savedCheckpoints needs no more rows
        // than checkpoints.
        previousCheckpoint = checkpointIndex;
        checkpointIndex = 0;
        for (int i = 0; i < savedCheckpoints.length; i++) {
            savedCheckpoints[i][0] = checkpoints[i][0];
            savedCheckpoints[i][1] = checkpoints[i][1];
        }
        if (GameController.recording) {
            effects.stop(false, true);
        }
    }

    // Advances the level by one frame according to the current state.
    public final void update() {
        // The blink frame cycles 0 to 5, advancing every other tick and only when animations are
        // on.
        if (ticks % 2 == 0 && Display.animations) {
            blinkFrame = (blinkFrame + 1) % 6;
        }
        switch (state) {
            case 0:
                {
                    // Objects drop into their resting places one after another.
                    for (int index = world.settledCount; index < world.dropOffsets.length; index++) {
                        // Shift then divide gives d * 4 / 5, so an offset of 100 runs 80, 64, 51
                        // and so on. Integer division truncates, so 1 becomes 0 and every object
                        // ends up settled.
                        world.dropOffsets[index] = (world.dropOffsets[index] << 2) / 5;
                        if (world.dropOffsets[index] <= 0) {
                            world.dropOffsets[index] = 0;
                            world.settledCount++;
                        }
                        world.objects[index + 1].moveTo(world.objects[index + 1].position.x,
                                world.restingYs[index] - world.dropOffsets[index]);
                    }
                    boolean settled;
                    // Object 0 takes no part in the drop, so all are down when settledCount
                    // reaches objects.length - 1. The arrays are dropped here, so state 0 must not
                    // run again until they are rebuilt.
                    if (world.settledCount == world.objects.length - 1) {
                        world.dropOffsets = null;
                        world.restingYs = null;
                        GameObject[] objects = world.objects;
                        for (int i = 1; i < objects.length; i++) {
                            objects[i].wake();
                        }
                        settled = true;
                    } else {
                        settled = false;
                    }
                    if (settled) {
                        if (introCamera) {
                            scrollTo(1, (float) homeX, (float) cameraHomeY, 1);
                            lockInput(false);
                        } else {
                            setState(1, 11);
                            GameApp.resetTimer();
                            lockInput(false);
                        }
                        // Levels numbered a multiple of ten clear the world's intro flag once
                        // their objects settle.
                        if (levelNumber % 10 == 0) {
                            World.introPending = false;
                        }
                    }
                    break;
                }
            case 1:
                stepWorld();
                // After the pause, levels numbered a multiple of ten go to state 11 on the way to
                // 13; others scroll toward the launch area.
                if (GameApp.elapsed() > 500L) {
                    if (levelNumber % 10 == 0) {
                        startMode = 3;
                        setState(11, 13);
                    } else {
                        startMode = 0;
                        scrollTo(2, -levelWidth + rightEdge, 120.0F, 2);
                    }
                    lockInput(true);
                    GameApp.resetTimer();
                }
                break;
            case 2:
                ticks++;
                // This tutorial step advances only on the first tick of state 2.
                if (GameController.tutorial && GameController.tutorialStep == 9 && ticks == 1) {
                    GameController.advanceTutorial();
                }
                break;
            case 3:
                ticks++;
                if (fallTick < fallDuration) {
                    fallTick++;
                    // The frame advances at each third of the fall. With a duration of 30 that
                    // happens at ticks 10, 20 and 30.
                    if (fallTick % (fallDuration / 3) == 0) {
                        projectile.nextFrame();
                    }
                    projectile.setAngle(fallTick * spinStep, false);
                    float time = fallTick * 0.075F;
                    // Parabolic fall with 0.075 time units per tick and gravity 200. At fallTick
                    // 10, time is 0.75 and the gravity term adds 200 * 0.5625 / 2 = 56.25 to y.
                    projectile.moveTo(launchX + launchVx * time, launchY - launchVy * time + 200.0F * time * time / 2.0F);
                    if (animalType == 0) {
                        anchor.set(launchX + anchorVx * time, time * (200.0F * time) / 2.0F + (launchY - anchorVy * time));
                    }
                    Physics.updateObjects(world.objects);
                    break;
                }
                // The landing tick is marked by pushing fallTick past fallDuration. landAnimal
                // then runs exactly once, and the next tick resets the counter and enters state 4.
                if (fallTick == fallDuration) {
                    fallTick++;
                    landAnimal(false);
                    break;
                }
                fallTick = 0;
                setState(4, -1);
                break;
            case 4:
                ticks++;
                if (!GameController.timePaused) {
                    if (exploding) {
                        // The explosion shows frames 1 to 6, advancing every third tick. The next
                        // multiple of three ends it.
                        if (explosionFrame < 6) {
                            if (ticks % 3 == 0) {
                                explosionFrame++;
                            }
                            break;
                        }
                        if (ticks % 3 == 0) {
                            explosionFrame = 0;
                            explosionImage = null;
                            exploding = false;
                            if (GameController.tutorial) {
                                GameController.tutorialFailed = true;
                                GameController.advanceTutorial();
                                break;
                            }
                            GameApp.pendingAction = 4;
                            GameApp.instance.showScreen(4102);
                            GameApp.dialog.ask("Wy\u0142\u0105czy\u0107 t\u0119 g\u0142upi\u0105 czas\u00f3wk\u0119 i odzyska\u0107 straconego zwierzaka?",
                                    Display.defaultFont);
                            setState(16, -1);
                            // Busy was set when the fuse ran out and is cleared once the question
                            // is shown.
                            Display.busy = false;
                        }
                        break;
                    }
                    // Time runs from the last resetTimer, which resetAnimal and nextAnimal both
                    // call, so each animal gets its own full fuse.
                    if (GameApp.elapsed() > fuseTime) {
                        Display.busy = true;
                        anchorVisible = false;
                        effects.stopFuse();
                        if (Effects.fadeSupported) {
                            effects.fadeOut();
                        } else {
                            effects.stop(false, false);
                        }
                        abilityUsed = false;
                        exploding = true;
                        explosionImage = Pictures.load("explosion");
                        explosionFrame = 1;
                        if (GameController.recording) {
                            // The blast position is kept only while recording.
                            explosionX = (int) projectile.position.x;
                            explosionY = (int) projectile.position.y;
                        }
                        ticks = 0;
                    }
                }
                break;
            case 5:
                {
                    ticks++;
                    effects.update();
                    effects.tick();
                    boolean dropped = false;
                    if (animalType == 0) {
                        boolean wasChained = chainActive;
                        boolean wasCarrying = carrying;
                        if (chainActive) {
                            // When the chain has no pieces left to simulate, it is released at its
                            // first piece's position.
                            if (world.simulateChain(projectile, chainPieces, true, abilityFlags[0], false) <= 0) {
                                anchor.set(chainPieces[0].position);
                                chainActive = false;
                                anchorVisible = false;
                                explosionFrame = 1;
                            }
                            anchor.set(chainPieces[0].position);
                        } else if (carrying) {
                            // While carrying, piece 0 hangs one animalSize below the projectile
                            // and moves with it, until an impact or until the chain reports
                            // nothing left.
                            if (!World.impacted && world.simulateChain(projectile, chainPieces, false, abilityFlags[0], true) > 0) {
                                anchor.set(projectile.position.x, projectile.position.y + animalSize);
                                chainPieces[0].moveTo(anchor.x, anchor.y);
                                chainPieces[0].velocity.set(projectile.velocity);
                            } else {
                                chainActive = false;
                                carrying = false;
                                anchorVisible = false;
                                explosionFrame = 1;
                            }
                        } else {
                            moveProjectile();
                        }
                        followCamera();
                        // True only on the frame the chain or carry ends without an impact. The
                        // level then keeps running for what the released piece does.
                        dropped = !World.impacted && (!chainActive && wasChained || !chainActive && !carrying && wasCarrying);
                    } else if (animalType == 3) {
                        boolean wasTrailing = trailActive;
                        if (trailActive) {
                            World.contactCount = 0;
                            World.hitCount = 0;
                            World.enemiesBefore = World.enemiesLeft;
                            Physics physics = world.physics;
                            int remaining = physics.simulate(projectile, trailPieces, World.timeStep, World.tolerance, true);
                            Physics.updatePieces(trailPieces);
                            physics.resolve();
                            Physics.updateObjects(physics.world.objects);
                            if (remaining <= 0) {
                                trailActive = false;
                            }
                        } else {
                            world.step(projectile);
                        }
                        followCamera();
                        dropped = !trailActive && wasTrailing;
                    } else {
                        moveProjectile();
                    }
                    boolean stillMoving = World.moving && World.movingObject != null;
                    if (previousCheckpoint > 0) {
                        previousCheckpoint--;
                    }
                    // At most one checkpoint is passed per frame, and none while frozen.
                    if (!GameController.frozen && checkpointIndex < checkpoints.length
                            && projectile.distance > checkpoints[checkpointIndex][0]) {
                        checkpointIndex++;
                    }
                    if (!stillMoving && !dropped) {
                        // A shot is judged only after more than 100 ticks, and only once chain,
                        // trail, held results and pending input have all cleared.
                        if (ticks > 100 && !trailActive && !chainActive && !GameController.holdResult
                                && !GameController.waitingInput) {
                            effects.reset();
                            // animalsLeft still counts the animal just used, so 1 means it was the
                            // last one and the level must be scored now.
                            if (animalsLeft > 1) {
                                int nextState;
                                if (levelNumber % 10 == 0 && bonusTarget.active) {
                                    centerOn(projectile.position.x, projectile.position.y);
                                    nextAnimal();
                                    setState(11, 13);
                                    nextState = 13;
                                } else {
                                    centerOn(projectile.position.x, projectile.position.y);
                                    scrollTo(2, -levelWidth + rightEdge, 120.0F, 2);
                                    nextAnimal();
                                    nextState = 2;
                                }
                                if (!GameController.tutorial) {
                                    if (animalsLeft == 1 && World.enemiesLeft > 1 && levelNumber % 10 != 0) {
                                        setState(16, nextState);
                                        overlayMode = 2;
                                        controller.showMessage(2, -1);
                                    } else if (levelNumber % 10 != 0) {
                                        setState(16, nextState);
                                        overlayMode = 2;
                                        controller.showMessage(-1, 4101);
                                    }
                                }
                            } else {
                                if (World.enemiesLeft == 0) {
                                    finishLevel(true);
                                } else {
                                    finishLevel(false);
                                }
                                setState(7, -1);
                            }
                            clearShot();
                            break;
                        }
                        // The projectile still lies within the level's horizontal span of
                        // rightEdge - levelWidth to rightEdge, so the shot goes on.
                        if (!(projectile.position.x > rightEdge) && !(projectile.position.x < rightEdge - levelWidth)) {
                            break;
                        }
                        leftScreen = true;
                        // With waitForCarry, an active chain or trail keeps the shot alive after
                        // the animal leaves the span.
                        if (waitForCarry) {
                            if (animalType == 0) {
                                leftScreen = false;
                                if (chainActive) {
                                    break;
                                }
                            } else if (animalType == 3) {
                                leftScreen = false;
                                if (trailActive) {
                                    break;
                                }
                            }
                        }
                        ticks = 0;
                        float targetY = projectile.position.y;
                        if (useChainY) {
                            if (animalType == 0) {
                                targetY = anchor.y - animalSize;
                            } else if (animalType == 3) {
                                targetY = trailPieces[0].position.y;
                            }
                        }
                        if (targetY < cameraHomeY) {
                            centerOn(projectile.position.x, targetY);
                            scrollTo(2, rightEdge >> 1, 120.0F, 6);
                        } else {
                            centerOn(projectile.position.x, 120.0F);
                            setState(6, -1);
                        }
                        clearShot();
                        break;
                    }
                    // A chained projectile is held still while other objects are still moving.
                    if (animalType == 0 && stillMoving && !dropped && chainActive) {
                        projectile.setVelocity(0.0F, 0.0F);
                        break;
                    }
                    ticks = 0;
                    float lastX = projectile.position.x;
                    float lastY = projectile.position.y;
                    if (useChainY) {
                        if (animalType == 0) {
                            lastY = anchor.y - animalSize;
                        } else if (animalType == 3) {
                            lastY = trailPieces[0].position.y;
                        }
                    }
                    // A shot ending beyond homeX and at or past y = 120, or tracked by its chain
                    // or trail, is followed. Otherwise the camera returns to a rest point.
                    if (lastX >= homeX && lastY >= 120.0F || useChainY) {
                        centerOn(lastX, lastY);
                        setState(6, -1);
                    } else {
                        followTarget = null;
                        followEnabled = false;
                        centerOn(lastX, lastY);
                        if (altX == homeX && altY == homeY) {
                            scrollTo(0, (float) homeX, (float) cameraHomeY, 6);
                        } else {
                            // Return the camera to whichever of the two rest points is closer.
                            int homeDistance = MathUtil.abs((int) lastX - homeX) + MathUtil.abs((int) lastY - homeY);
                            // Distances are summed per axis: from (100, 50), a rest point at (0,
                            // 0) is 150 away.
                            int altDistanceX = MathUtil.abs((int) lastX - altX);
                            if (MathUtil.abs((int) lastY - altY) + altDistanceX < homeDistance) {
                                scrollTo(0, (float) altX, (float) altY, 6);
                            } else {
                                scrollTo(0, (float) homeX, (float) cameraHomeY, 6);
                            }
                        }
                    }
                    clearShot();
                    break;
                }
            case 6:
                stateTime = GameApp.elapsed();
                effects.update();
                stepWorld();
                if (!World.tallyDone) {
                    tallyScore(true);
                }
                // The shot ends after 4000 once points are settled and the world is calm, or after
                // 4000 once no enemies or animals remain. It also ends after 10000 regardless, or
                // after 1000 of idle time.
                if (stateTime > 4000L && World.pendingPoints == 0 && World.calm
                        || stateTime > 4000L && (World.enemiesLeft == 0 || animalsLeft == 0) || stateTime > 10000L
                        || World.idleTime >= 1000L) {
                    if (World.enemiesLeft <= 0) {
                        // In retry-for-gold mode, a score at or below 85% of maxScore (850 of
                        // 1000) with spare animals keeps the level going instead of finishing it.
                        if (GameController.retryForGold && score <= maxScore * 85 / 100 && animalsLeft > 1) {
                            nextAnimal();
                            followEnabled = false;
                            scrollTo(3, -levelWidth + rightEdge, 120.0F, 2);
                            break;
                        }
                        finishLevel(true);
                        setState(7, -1);
                        followEnabled = false;
                        break;
                    }
                    if (animalsLeft > 1 && !bonusRound) {
                        int nextState;
                        if (levelNumber % 10 == 0 && bonusTarget.active) {
                            nextAnimal();
                            setState(11, 13);
                            nextState = 13;
                        } else {
                            nextAnimal();
                            followEnabled = false;
                            scrollTo(3, -levelWidth + rightEdge, 120.0F, 2);
                            nextState = 2;
                        }
                        if (!GameController.tutorial) {
                            if (animalsLeft == 1 && World.enemiesLeft > 1 && levelNumber % 10 != 0) {
                                setState(16, nextState);
                                overlayMode = 2;
                                controller.showMessage(2, -1);
                                break;
                            }
                            if (leftScreen && levelNumber % 10 != 0) {
                                setState(16, nextState);
                                overlayMode = 2;
                                controller.showMessage(-1, 4101);
                                leftScreen = false;
                            }
                        }
                        break;
                    }
                    if (bonusRound) {
                        setState(15, -1);
                        lockInput(true);
                        break;
                    }
                    finishLevel(false);
                    setState(7, -1);
                    followEnabled = false;
                }
                break;
            case 7:
                if (slidingCount == 0 && bounceCount == 6) {
                    // State 8 raises bounceCount by one per tick until it reaches 6. Starting at 6
                    // minus the digit count makes the wait one tick per score digit: a score of
                    // 1234 starts at 2 and is handled on the fifth tick.
                    bounceCount = 6 - scoreDigits.length;
                    setState(8, -1);
                    break;
                }
                // Bounce under gravity 15 per tick. Each time the next step would pass the floor,
                // the speed reverses and halves, and a bounce is counted.
                bounceSpeed += 15.000001F;
                if (bounceY + bounceSpeed * 0.075F > bounceFloor) {
                    bounceSpeed = -bounceSpeed / 2.0F;
                    bounceY = bounceFloor;
                    bounceCount++;
                } else {
                    bounceY += bounceSpeed * 0.075F;
                }
                for (int i = 0; i < slidingCount; i++) {
                    // Offsets are negative and shrink by a quarter each tick, e.g. -100, -75, -56.
                    // Index 8 - i mirrors index i, so the array needs nine entries. Truncation
                    // brings -1 to 0, which ends the slide.
                    slideOffsets[i] = slideOffsets[i] * 3 / 4;
                    slideOffsets[8 - i] = slideOffsets[i];
                    if (slideOffsets[i] >= 0) {
                        slideOffsets[i] = 0;
                        slideOffsets[8 - i] = 0;
                        slidingCount--;
                    }
                }
                break;
            case 8:
                if (bounceCount == 6) {
                    setState(10, -1);
                    if (World.enemiesLeft <= 0) {
                        bonusRound = false;
                        GameController.bestScores[GameApp.currentLevel - 1] = Math.max(score,
                                GameController.bestScores[GameApp.currentLevel - 1]);
                        GameController.medals[GameApp.currentLevel - 1] = GameController.medals[GameApp.currentLevel - 1] == 0
                                ? medal
                                : Math.min(medal, GameController.medals[GameApp.currentLevel - 1]);
                        // Additive operators bind tighter than shift, so this is (currentLevel -
                        // 1) << 1. Each level owns two slots, so level 3 writes indexes 4 and 5.
                        GameController.levelStats[GameApp.currentLevel - 1 << 1] = savedStat;
                        GameController.levelStats[(GameApp.currentLevel - 1 << 1) + 1] = savedStatExtra;
                        boolean advanced = false;
                        if (levelNumber % 10 == 0) {
                            // Levels 11 to 20 map to world index 1.
                            int worldIndex = (levelNumber - 1) / 10;
                            // At the end of every tenth level, the following level's slot is
                            // filled with 4 only when ten levels of this world are completed, the
                            // world score meets its requirement, and the slot is still 0. Math.min
                            // keeps the index inside the array.
                            if (levelNumber < GameController.medals.length && GameApp.completedLevels(worldIndex) == 10
                                    && GameApp.worldScore(worldIndex) >= GameApp.requiredScores[worldIndex]
                                    && GameController.medals[Math.min(GameController.medals.length - 1, levelNumber)] == 0) {
                                GameController.medals[Math.min(GameController.medals.length - 1, levelNumber)] = 4;
                            }
                        } else {
                            // The arrays are indexed by level minus one, so index currentLevel is
                            // the next level. Its slot gets 4 only if still empty.
                            GameController.medals[GameApp.currentLevel] = GameController.medals[GameApp.currentLevel] == 0
                                    ? 4
                                    : GameController.medals[GameApp.currentLevel];
                            GameApp.currentLevel++;
                            advanced = true;
                        }
                        GameApp.saveProgress();
                        // Progress was saved with currentLevel already advanced. Stepping it back
                        // afterwards keeps the player on this level without undoing what was
                        // saved.
                        if (!GameController.retryForGold && medal > 1) {
                            Display.canContinue = false;
                            if (advanced) {
                                GameApp.currentLevel--;
                            }
                            if (animalsLeft - 1 > 0) {
                                controller.showMessage(4, 4111);
                            } else if (challengeType > 1 && challengeType < 4) {
                                controller.showMessage(-1, 4112);
                            } else {
                                controller.showMessage(4, 4109);
                            }
                        } else if (animalsLeft <= 1 && (animalsLeft <= 0 || !bonusRound)) {
                            if (medal > 1 && challengeType > 1 && challengeType < 4) {
                                controller.showMessage(-1, 4112);
                            }
                        } else {
                            setState(9, -1);
                        }
                    } else {
                        // The counter is static, so it persists across levels. Messages repeat in
                        // cycles of four: remainders 1 and 2 show one message, 3 another, 0 none.
                        failedAttempts++;
                        if (!offerHint()) {
                            if (GameController.hintLevel == 0) {
                                GameController.hintLevel = 1;
                            }
                            if (challengeType == 1) {
                                setState(10, -1);
                            } else if (challengeType > 1 && challengeType < 4) {
                                controller.showMessage(-1, 4112);
                            } else if (failedAttempts % 4 > 0 && failedAttempts % 4 < 3) {
                                controller.showMessage(3, 4106);
                            } else if (failedAttempts % 4 == 3) {
                                controller.showMessage(3, 4105);
                            }
                        }
                    }
                }
                bounceCount = Math.min(6, bounceCount + 1);
                break;
            case 9:
                {
                    if (tallyOffset < tallyTarget) {
                        // The offset eases up to tallyTarget from below, e.g. with a target of 0:
                        // -100, -80, -64. Once it arrives, the next animal's bonus is counted and
                        // the offset restarts at -100.
                        tallyOffset = tallyTarget + (tallyOffset - tallyTarget) * 4 / 5;
                        break;
                    }
                    tallyOffset = -100;
                    // Each animal left unused adds a bonus depending on its kind.
                    switch (animalQueue[tallyIndex]) {
                        case 0:
                            score += 40;
                            break;
                        case 1:
                            score += 10;
                            break;
                        case 2:
                            score += 20;
                            break;
                        case 3:
                            score += 40;
                            break;
                        case 4:
                            score += 20;
                            break;
                        default:
                            break;
                    }
                    tallyIndex++;
                    scoreDigits = String.valueOf(score).toCharArray();
                    int previousMedal = medal;
                    if (tallyIndex >= animalsLeft) {
                        // Integer percentages of maxScore. With maxScore 1000, a score of 851
                        // gives medal 1, 701 to 850 gives medal 2, and anything lower gives medal
                        // 3.
                        if (score > maxScore * 85 / 100) {
                            medal = 1;
                            if (medal != previousMedal) {
                                medalImage = null;
                                // The tinted image is rebuilt only when the medal actually changes
                                // during the tally.
                                medalImage = Pictures.tint(Pictures.load("resultMedal"), 48, 100, 120);
                            }
                        } else if (score > maxScore * 70 / 100) {
                            medal = 2;
                            if (medal != previousMedal) {
                                medalImage = null;
                                medalImage = Pictures.tint(Pictures.load("resultMedal"), 180, 10, 120);
                            }
                        } else {
                            medal = 3;
                            if (medal != previousMedal) {
                                medalImage = null;
                                medalImage = Pictures.tint(Pictures.load("resultMedal"), 20, 50, 100);
                            }
                        }
                        GameController.bestScores[levelNumber - 1] = Math.max(GameController.bestScores[levelNumber - 1], score);
                        // A lower medal number is the better result, and 0 means none is stored
                        // yet. A replay can therefore only improve the stored medal.
                        GameController.medals[levelNumber - 1] = GameController.medals[levelNumber - 1] == 0
                                ? medal
                                : Math.min(GameController.medals[levelNumber - 1], medal);
                        // The next world's slot is opened only on the tally that first raises this
                        // level to medal 1, and only when the world is complete.
                        if (levelNumber % 10 == 0 && medal == 1 && medal < previousMedal
                                && GameApp.isWorldComplete((levelNumber - 1) / 10) && levelNumber < GameController.medals.length) {
                            GameController.medals[levelNumber] = 4;
                        }
                        GameApp.saveProgress();
                        setState(10, -1);
                    }
                    break;
                }
            case 11:
                if (flying) {
                    animateFlight();
                }
                if (returnState == 6) {
                    effects.update();
                    stepWorld();
                    if (levelNumber % 10 != 0 && lastState == 5 && !scoreTallied && !World.tallyDone) {
                        scoreTallied = tallyScore(false);
                    }
                }
                break;
            case 12:
                if (!GameController.frozen) {
                    stepWorld();
                }
                break;
            case 13:
                if (!flying && GameApp.elapsed() < 500L) {
                    stepWorld();
                }
                // Simple Euler flight with 0.05 time units per tick under World.gravity.
                flyVelocity.y += World.gravity;
                flyPosition.x += flyVelocity.x * 0.05F;
                flyPosition.y += flyVelocity.y * 0.05F;
                if (!flightStopped) {
                    float dx = flyPosition.x - slingX;
                    float dy = flyPosition.y - slingY;
                    // Within dragRadius of the sling, measured as the sum of both axes, the flight
                    // acts as an aim and the camera follows.
                    if (MathUtil.absf(dx) + MathUtil.absf(dy) < dragRadius) {
                        aim(dx, dy, false);
                        centerOn(flyPosition.x, flyPosition.y);
                    } else if (!(flyPosition.x < -(levelWidth - rightEdge)) && !(flyPosition.x > rightEdge)) {
                        // Below y = 240 - 28 / GameObject.scale, inside the level span, the aim is
                        // applied with the final flag set.
                        if (flyPosition.y > 240.0F - 28.0F / GameObject.scale) {
                            aim(dx, dy, true);
                        }
                    } else {
                        leaveScreen();
                    }
                }
                if (flying) {
                    animateFlight();
                }
                break;
            case 14:
                {
                    // The orbiting platform moves along an ellipse and carries the objects resting on it.
                    float cos = MathUtil.cos(orbiter.frame * orbiter.angularSpeed);
                    float sin = MathUtil.sin(orbiter.frame * orbiter.angularSpeed);
                    // At frame 0, sin is 0 and cos is 1, so the anchor starts exactly at (centerX,
                    // centerY). The ellipse then swings between centerY and centerY + 2 * radiusY.
                    orbiter.anchors[0].set(orbiter.centerX + orbiter.radiusX * sin,
                            orbiter.centerY - orbiter.radiusY * cos + orbiter.radiusY);
                    // This is the time derivative of the position above, so attached objects get a
                    // velocity that matches their motion along the path.
                    orbiter.velocity.set(cos * (orbiter.radiusX * orbiter.angularSpeed), sin * (orbiter.radiusY * orbiter.angularSpeed));
                    orbiter.frame++;
                    float offsetX = orbiter.anchors[0].x - orbiter.centerX;
                    float offsetY = orbiter.anchors[0].y - orbiter.centerY;
                    float velocityX = orbiter.velocity.x;
                    float velocityY = orbiter.velocity.y;
                    for (int i = 1; i < world.objects.length; i++) {
                        if (world.objects[i].active && world.objects[i].attached) {
                            world.objects[i].moveTo(world.objects[i].restPosition.x + offsetX,
                                    world.objects[i].restPosition.y + offsetY);
                            world.objects[i].setVelocity(velocityX, velocityY);
                        }
                    }
                    stepWorld();
                    // Integer division makes the first possible stop frame 3 * period, after three
                    // full turns. Even then it ends only on a period boundary and only once no
                    // enemies remain.
                    if (orbiter.frame / orbiter.period > 2 && orbiter.frame % orbiter.period == 0 && World.enemiesLeft == 0) {
                        orbiter.frame = 0;
                        orbiter.anchors[0].set(orbiter.centerX, orbiter.centerY);
                        orbiter.velocity.set(0.0F, 0.0F);
                        for (int i = 1; i < world.objects.length; i++) {
                            if (world.objects[i].active && world.objects[i].attached) {
                                world.objects[i].placeAt(world.objects[i].restPosition);
                                world.objects[i].setVelocity(0.0F, 0.0F);
                            }
                        }
                        setState(6, -1);
                        bonusRound = true;
                    }
                    break;
                }
            case 15:
                {
                    World.contactCount = 0;
                    World.hitCount = 0;
                    World.enemiesBefore = World.enemiesLeft;
                    Physics physics = world.physics;
                    float timeStep = World.timeStep;
                    float tolerance = World.tolerance;
                    physics.broadphase.collect(fragments, projectile, physics.world.objects, true);
                    for (int i = 0; i < fragments.length; i++) {
                        if (fragments[i].active) {
                            fragments[i].integrate(timeStep, Physics.friction);
                        }
                    }
                    int iterations = PhysicsSettings.iterations;
                    physics.solver.prepare(physics.broadphase.contacts(), iterations, tolerance);
                    // Run the solver until it settles, at most ten passes.
                    for (int i = 0; i < 10 && physics.solver.iterate(physics.broadphase.contacts(), iterations) != iterations; i++) {}
                    for (int i = 0; i < fragments.length; i++) {
                        if (fragments[i].active) {
                            fragments[i].advance(timeStep);
                            fragments[i].updateBounds();
                            fragments[i].applyConstraints();
                        }
                    }
                    Physics.updatePieces(fragments);
                    physics.resolve();
                    Physics.updateObjects(fragments);
                    Physics.updateObjects(physics.world.objects);
                    followCamera();
                    // Hit pieces are marked and their timers restarted.
                    if (World.hitCount > 0) {
                        for (int i = 0; i < World.hitCount; i++) {
                            Piece piece = World.hitPiece(i);
                            piece.hit = true;
                            piece.timer = 0;
                        }
                    }
                    // The fragment phase ends when every fragment is done. With no enemies left,
                    // fragments and images are released, and state 15 must not run again.
                    if (fragmentsDone == fragments.length) {
                        bonusRound = true;
                        fragmentsDone = 0;
                        setState(6, -1);
                        if (World.enemiesLeft <= 0) {
                            explosionImage = null;
                            fragmentImage = null;
                            for (int i = 0; i < fragments.length; i++) {
                                fragments[i].dispose();
                                fragments[i] = null;
                            }
                            fragments = null;
                            world.particles.release();
                        }
                    }
                    break;
                }
            case 17:
                ticks++;
                break;
            default:
                break;
        }
    }
}
