package pl.calmetix.zwierzaki;

import java.util.Vector;

public final class LevelBuilder extends GameScreen {

    private static int pendingState;
    private static int hearts;
    protected static int state;
    private static int savedStartX;
    private static int savedStartY;
    protected static int lastState;
    private static int delayMs = 4500;
    private static final String[] characterNames = new String[] {
        "char_squirrel", "char_skunk", "char_turtle", "char_hedgehog", "char_rabbit"};
    protected static int returnState = -1;
    private static int failedAttempts = 0;
    private static int controlZoneSize = AnimalAttackGame.arrowWidth << 3;
    private boolean alwaysTourAlongX;
    private boolean skipTopView;
    private boolean startAtRightmostView;
    private int bigTargetsHit;
    private int smallTargetsHit;
    private int bigTargetCount;
    private int smallTargetCount;
    private int anchorX;
    private int anchorY;
    protected int frameCounter;
    private int transitionSpeed;
    private int cameraX;
    private int cameraY;
    private int endX;
    private int endY;
    private int halfWidth;
    private int cameraPadX;
    private int cameraPadY;
    private int homeY;
    private int centerX;
    private int lowViewY;
    private int altX;
    private int altY;
    private int deltaX;
    private int deltaY;
    private int transitionStep;
    private int clipLimit;
    private Vector enemyList;
    private Image[] treeImages;
    private Image coneSprite;
    private int launcherBaseRows;
    private Vector2 cursor;
    private Vector2[] fragments;
    private Vector2[] previousFragments;
    private Vector2[] fragmentVelocities;
    private int spawnX;
    private Disc[] bombs;
    private Point conePosition;
    private boolean bombDropped;
    private boolean coneShown;
    private int explosionFrame;
    private Disc[] meteors;
    private int meteorsDestroyed;
    private Disc[] spikes;
    private boolean easing;
    private boolean followingEnemy;
    private boolean fastEnemyFound;
    private boolean cameraFollowing;
    private MovingObject followedEnemy;
    protected int characterCount;
    private int fireFrame;
    private int treeWidth;
    private int firstTreeHeight;
    private int secondTreeHeight;
    private int[][] treePositions;
    private PhysicsWorld world;
    private MovingObject bossBar;
    private Vector2 bombPosition;
    private Vector2 bombVelocity;
    private int bigBulletRadius;
    private int smallBulletRadius;
    private int bossBarHalfLength;
    private MovingObject player;
    private int boxCount;
    private int blobCount;
    private int triangleCount;
    private GroundBody ground;
    private Rope rope;
    private long settleTime;
    private Image burstImage;
    private int[] animalPixels;
    private Image backdropImage;
    private Image miniBoxImage;
    private Image resultBackground;
    private Image grassImage;
    private Image bulletImage;
    private Image bigBulletImage;
    private Image smallBulletImage;
    private Image progressBarFull;
    private Image progressBarEmpty;
    private Image meteorSprite;
    private int heartOffset;
    protected boolean carrying;
    private int backgroundIndex;
    private int boundsWidth;
    private int boundsHeight;
    private int fallTick;
    private int fallDuration;
    private float fallTime;
    private float spinStep;
    private float fallVY;
    private float fallVX;
    private float bombFallVY;
    private float bombFallVX;
    private int[][] checkpoints;
    private int[][] savedCheckpoints;
    private int labelCount;
    private int[] labelValues;
    private Vector2[] labelPoints;
    private long[] labelTimes;
    private Point[] tempPoints;
    private float scaleX;
    private float scaleY;
    private float parallaxX;
    private float parallaxY;
    private float treeParallaxX;
    private int edgeX;
    private int baseY;
    private int backgroundX;
    private int backgroundY;
    private int treeLayerX;
    private int medalX;
    private float medalY;
    private int scoreY;
    private float medalSpeed;
    private int digitSlotsShown;
    private int[] columnOffsets;
    private int textX;
    private int textY;
    private int bigHitsX;
    private int smallHitsX;
    private int hitsY;
    private boolean suggestionPending;
    private Image frameCornerImage;
    
    private int bonusY;
    private int bonusTargetY;
    private int bonusIndex;
    private boolean canAdvance;
    private boolean actionDone;
    private boolean fuseExpired;
    private int transitionSteps;
    private boolean snapping;
    private int dragBaseX;
    private int dragBaseY;
    private boolean wasDragMoved;
    private boolean pendingRelease;
    
    protected int characterType;
    SlimeBlob[] enemies;
    protected Image[] backgroundImages;
    protected Image fireImage;
    protected Image medalImage;
    int[] characterTypes;
    protected int[] typeCounts;
    protected boolean[] burning;
    protected int medalRank;
    protected char[] scoreDigits;
    
    protected int score;
    protected int maxScore;
    protected boolean bonusRound;
    

    private boolean chainMode = false;
    private boolean exploding = false;
    private boolean bombExploded = false;
    private boolean spikesFired = false;
    private int enemyCounter = 0;
    private int slidingRows = 0;
    private boolean showQueue = true;
    private int previousResult = 0; 
    private boolean cameraLocked = false;
    private int checkpointIndex = 0;
    private int previousCheckpoint = 0;
    private boolean fireHidden = false;
    private boolean tourAlongX = false;
    
    

    private int currentEnemyIndex = 0;
    private int nextMove = -1;
    private int lastIndex = -1;
    
    protected int cursorX = 0;
    protected int cursorY = 0;
    private int levelNumber;
    private Scene scene;
    protected Image plusImage;

    private Image[] bigTargetImages;
    private Image[] bigTargetEyes;
    private Image[] smallTargetImages;
    private Image[] smallTargetEyes;
    private Image[] characterFrames;
    protected Image[] charImages;
    private Image heartImage;
    private Image bloodImage1;
    private Image bloodImage2;
    protected Image softArrowImage;
    private Image softMenuImage;
    private final int bigTargetHalfWidth;
    private final int smallTargetHalfWidth;
    
    private Image bigTargetIcon;

    private Image smallTargetIcon;
    private final int counterTextWidth;
    protected final int fireFrameWidth;
    private final int panelHeight;
    private final int topY;
    private final int winY;
    private final int rowStep;
    private final int softArrowWidth;
    private final int softArrowHeight;
    private final int screenWidth;
    private int[][] launcherLayers;
    private int[] launcherPixels;
    private int[] rotatedLauncherPixels;
    private Image launcherImage;
    private Image launcherBaseImage;
    private Image launcherTopImage;
    private final int launcherTopHeight;
    private final int launcherHeight;
    private final int launcherBaseHeight;
    private final int launcherBaseWidth;
    private int bombSize;
    private final int bigTargetRadius;
    private final int smallTargetRadius;
    private final float initialSpeed;
    private int restartCount;
    private final int tileWidth;
    private final int tileOverlap;
    private final int tileHeight;
    private final int maxViewX;
    private final int maxViewY;
    private final int treeLayerWidth;
    private final int groundOffset;
    private final int launcherOffsetX;
    private final int hitRadiusSquared;
    private int spawnY;
    private boolean roundStarted;
    private boolean shotReady = false;
    private int focusIndex = 0;
    private int pressedButton = -1;

    public LevelBuilder(Scene scene, int levelNumber)
    {
        this.levelNumber = levelNumber;
        this.scene = scene;
        loadBackground(true);
        
        
        this.plusImage = ImageUtils.loadImage("plusInTheCircle");
        this.bigTargetImages = new Image[3];
        this.bigTargetEyes = new Image[3];
        this.smallTargetImages = new Image[3];
        this.smallTargetEyes = new Image[3];
        
        // Index i is the damage stage; the _eyes overlays share the same index as their base
        // image.
        for(int i = 0; i<bigTargetImages.length; i++) {
            bigTargetImages[i] = ImageUtils.loadImage("targetBIG_dmg" + i);
            bigTargetEyes[i] = ImageUtils.loadImage("targetBIG_dmg" + i + "_eyes");
            smallTargetImages[i] = ImageUtils.loadImage("targetSMALL_dmg" + i);
            smallTargetEyes[i] = ImageUtils.loadImage("targetSMALL_dmg" + i + "_eyes");
        }
                
        this.characterFrames = new Image[3];
        

        this.charImages = new Image[5];
        // At levels that are multiples of 10 heartImage stays null.
        if (this.levelNumber % 10 != 0)
            this.heartImage = ImageUtils.loadImage("heart");
        this.bloodImage1 = ImageUtils.loadImage("blood1");
        this.bloodImage2 = ImageUtils.loadImage("blood2");
        this.softArrowImage = ImageUtils.loadImage("softArrow");
        this.softMenuImage = ImageUtils.loadImage("softMenu");

        Rope.sparkleImage = ImageUtils.loadImage("sparkles");

        // Half the width of the large target image, floored for odd widths.
        this.bigTargetHalfWidth = this.bigTargetImages[0].bitmap.getWidth() >> 1;
        this.smallTargetHalfWidth = this.smallTargetImages[0].bitmap.getWidth() >> 1;
        
        // Scaled to twice the half width, so one pixel narrower than the source when its width is
        // odd.
        this.bigTargetIcon = ImageUtils.scaleImage(this.bigTargetImages[2], this.bigTargetHalfWidth << 1, this.bigTargetHalfWidth << 1, this.bigTargetHalfWidth, this.bigTargetHalfWidth);
        this.smallTargetIcon = ImageUtils.scaleImage(this.smallTargetImages[2], this.smallTargetHalfWidth << 1, this.smallTargetHalfWidth << 1, this.smallTargetHalfWidth, this.smallTargetHalfWidth);
        this.counterTextWidth = BitmapFont.fontDefault.getTextWidth(" 5/5 ");
        BitmapFont.fontDefault.getTextWidth("PUNKTY: 9999");
        
        this.fireFrameWidth = 52;
        int panelBase = (this.bigTargetHalfWidth << 1) + 305;
        
        // rounded up to the next multiple of 9
        this.panelHeight = panelBase + (9 - panelBase % 9);
        // Subtraction binds tighter than >>, so this centres the panel vertically, e.g. 480 - 387
        // gives 46; it is negative when the panel is taller than the screen.
        this.topY = GameLoop.screenHeight - this.panelHeight >> 1;
        this.winY = this.topY + 8;
        // Divides exactly because panelHeight is a multiple of 9, e.g. bigTargetHalfWidth 40 gives
        // panelBase 385, panelHeight 387 and rowStep 43.
        this.rowStep = this.panelHeight / 9;
        this.softArrowWidth = this.softArrowImage.bitmap.getWidth();
        this.softArrowHeight = this.softArrowImage.bitmap.getHeight();

        Disc.borderWidth = 10.0F;
        // World units are screen pixels over 240, e.g. a 480-pixel-high screen gives 2.0.
        MovingObject.worldScale = GameLoop.screenHeight / 240.0F;

        // Screen width expressed in the 240-unit-high world, truncated, e.g. 640x360 gives 426.
        this.screenWidth = GameLoop.screenWidth * 240 / GameLoop.screenHeight;

        Image launcher5 = ImageUtils.loadImage("launcher_5");
        // three pixel buffers of 117x117 each; each row holds 117 * 117 pixels.
        this.launcherLayers = new int[3][13689];
        // Layers 0, 1 and 2 are read from launcher_5, launcher_1 and launcher_4 in that order.
        launcher5.getPixels(this.launcherLayers[0], 117, 117, 117);

        Image launcher1 = ImageUtils.loadImage("launcher_1");


        launcher1.getPixels(this.launcherLayers[1], 117, 117, 117);

        Image launcher4 = ImageUtils.loadImage("launcher_4");


        launcher4.getPixels(this.launcherLayers[2], 117, 117, 117);

        // 34969 is 187 * 187, the size of the blank backdrop created in drawTrajectoryPreview;
        // 187 is 117 plus 70.
        this.launcherPixels = new int[34969];
        this.rotatedLauncherPixels = new int[34969];
        this.launcherImage = ImageUtils.loadImage("launcher_2");

        this.launcherBaseImage = ImageUtils.loadImage("launcherBaseElement");

        this.launcherTopImage = ImageUtils.loadImage("launcherBaseTop");


        this.launcherTopHeight = this.launcherTopImage.bitmap.getHeight();
        this.launcherHeight = this.launcherImage.bitmap.getHeight();
        this.launcherBaseHeight = this.launcherBaseImage.bitmap.getHeight();
        this.launcherBaseWidth = this.launcherBaseImage.bitmap.getWidth();
        // Pixel sizes converted to world units, e.g. 36 pixels at scale 2 gives 18.
        this.bombSize = (int)(36.0F / MovingObject.worldScale);
        this.bigTargetRadius = (int)(this.bigTargetHalfWidth / MovingObject.worldScale);
        this.smallTargetRadius = (int)(this.smallTargetHalfWidth / MovingObject.worldScale);

        // About 0.9487.
        this.initialSpeed = MathUtil.sqrt(0.9F);
        setState(0, -1);
        this.restartCount = 0;
        // Both branches assign every final field here, since Java requires each to be set exactly
        // once.
        if (this.backgroundImages == null)
        {

            this.tileWidth = GameLoop.screenWidth;
            this.tileOverlap = 0;
            this.tileHeight = GameLoop.screenHeight >> 1;
            this.maxViewX = this.tileWidth * 2;
            this.maxViewY = this.tileHeight * 3;
            this.treeLayerWidth = this.screenWidth * 5 / 2;
        }
        else
        {
            int width = this.backgroundImages[0].bitmap.getWidth();

            this.tileWidth = Math.min(GameLoop.screenWidth, width);
            // Half the sprite's excess over the screen width, e.g. 400 on a 320 screen gives 40;
            // negative when the sprite is narrower.
            this.tileOverlap = width - GameLoop.screenWidth >> 1;
            this.tileHeight = this.backgroundImages[2].bitmap.getHeight();
            this.maxViewX = this.tileWidth * 2;
            this.maxViewY = this.tileHeight * 3;
            this.treeLayerWidth = this.screenWidth * 5 / 2;
        }
        // At scale 2 this is 118 - 14, giving 104.
        this.groundOffset = 118 - (int)(28.0F / MovingObject.worldScale);
        this.launcherOffsetX = -(this.launcherImage.bitmap.getWidth() >> 1);
        placeTrees();
        // Square of a world length, e.g. at scale 2 it is 50 squared, 2500.
        this.hitRadiusSquared = MathUtil.square((int)(20.0F / MovingObject.worldScale) + 40);
        // Always groundOffset plus 110, e.g. 214 at scale 2.
        this.spawnY = this.groundOffset - 10 + 120;
        startLevel(scene, levelNumber);
    }

    private void resetQueue() {
        this.characterTypes = new int[20];
        // Same length as characterNames, five entries.
        this.typeCounts = new int[5];
        this.characterCount = 0;
    }

    private void resetShot() {
        this.fastEnemyFound = false;
        PhysicsWorld.resetState();
        this.world.contactManager.releaseScratchBuffers();
        if (this.spikes != null) {
            this.spikesFired = false;
            this.cameraFollowing = false;
            
            // Each spike releases its vectors before its slot is cleared.
            for (int i = 0; i < this.spikes.length; i++) {
                this.spikes[i].releaseVectors();
                this.spikes[i] = null;
            }
            this.spikes = null;
            this.world.contactManager.releasePairBuffers();
        }

        if (this.bombs != null) {
            this.bombDropped = false;
            this.carrying = false;
            this.cameraFollowing = false;
            // Only the first body is released.
            this.bombs[0].releaseVectors();
            this.bombs[0] = null;
            this.bombs = null;
            this.world.contactManager.releasePairBuffers();
        }
        
        this.carrying = false;
        this.rope.landed = false;
        this.bombDropped = false;
        Scene.resetBoughtFlags();       
        this.rope.clearKeys();
    }

    private void applyHits()
    {
        // Runs before scoring so that enemies again holds exactly enemiesLeft live entries.
        if (PhysicsWorld.enemiesLeft != PhysicsWorld.enemiesBefore) {
            removeDeadBodies();
        }
        if (PhysicsWorld.removedCount > 0)
        {
            for (int i = 0; i < PhysicsWorld.removedCount; i++)
            {
                MovingObject body = PhysicsWorld.getRemoved(i);
                if (body == this.bossBar) {
                    this.bulletImage = null;
                }

                int points = 0;

                switch (body.layer) {
                    case 0:
                        points = 10;
                        break;
                    case 1:
                        points = 15;
                        break;
                    case 2:
                        points = 20;
                        break;
                    case 3:
                        points = 25;
                        break;
                    case 4:
                        // Layer 4 scores only when boundingRadius / 1.2 is within 0.001 of bigTargetRadius (40
                        // points) or smallTargetRadius (30 points); any other radius, and any layer
                        // above 4, scores 0.
                        float targetRadius = body.boundingRadius / 1.2F;

                        if ((targetRadius < this.bigTargetRadius + 0.001F) && (targetRadius > this.bigTargetRadius - 0.001F))
                        {
                            points = 40;
                            this.bigTargetsHit++;
                        }
                        else if ((targetRadius < this.smallTargetRadius + 0.001F) && (targetRadius > this.smallTargetRadius - 0.001F))
                        {
                            points = 30;
                            this.smallTargetsHit++;
                        }
                }
                this.score += points;
                // Only 20 label slots exist; bodies beyond them still add to score but get no
                // floating label.
                if (this.labelCount + i < 20)
                {
                    this.labelValues[(this.labelCount + i)] = points;

                    this.labelPoints[(this.labelCount + i)] = new Vector2(body.screenX, body.screenY);

                    this.labelTimes[(this.labelCount + i)] = System.currentTimeMillis();
                }
            }
            // Clamped so a later call never writes past slot 19, e.g. 18 labels plus 5 bodies
            // gives 20.
            this.labelCount = Math.min(this.labelCount + PhysicsWorld.removedCount, 20);
            if (AnimalAttackGame.vibrationOn)
                ScreenManager.vibrate(100);
        }
    }

    private void updateFrame()
    {
        PhysicsStepper stepper;
        MovingObject[] worldBodies;
        boolean anySleepy = true;
        this.frameCounter += 1;

        // Per-step counters are cleared before stepping, and enemiesBefore is snapshotted so
        // applyHits can tell whether enemiesLeft changed during this step.
        PhysicsWorld.removedCount = 0;
        PhysicsWorld.particleCount = 0;

        PhysicsWorld.enemiesBefore = PhysicsWorld.enemiesLeft;

        stepper = this.world.stepper;
        float stepTimeStep;
        stepTimeStep = PhysicsWorld.timeStep;
        float stepTimeStepInv;
        stepTimeStepInv = PhysicsWorld.inverseTimeStep;

        worldBodies = stepper.world.bodies;
        // Contacts are solved before any body is accelerated or integrated this step.
        stepper.contactManager.solve();

        for (int i = 0; i < worldBodies.length; i++) {
            if (!worldBodies[i].enabled) continue;
            if (worldBodies[i].inverseMass != 0.0F) {
                worldBodies[i].applyAcceleration(stepTimeStep, PhysicsStepper.gravity);
            }
            if (worldBodies[i].inverseInertia != 0.0F) {
                worldBodies[i].applyDamping(stepTimeStep);
            }

        }

        int contactCount = ContactManager.contactCount;
        stepper.contactSolver.prepareContacts(stepper.contactManager.getContacts(), contactCount, stepTimeStepInv);

        // at most 10 further passes until the contacts settle
        for (int i = 0; i < 10 && (stepper.contactSolver.solveContacts(stepper.contactManager.getContacts(), contactCount) != contactCount); i++);

        for (int i = 0; i < worldBodies.length; i++) { 
            if (!worldBodies[i].enabled) continue; 
            if (worldBodies[i].inverseInertia != 0.0F) {
                worldBodies[i].updateAngle(stepTimeStep); 
                worldBodies[i].updateAngleFlags(); 
            }

            if (worldBodies[i].inverseMass != 0.0F) {
                worldBodies[i].integrate(stepTimeStep); worldBodies[i].updateMovementFlags();
                MovingObject body = worldBodies[i]; if (body.isEnemy()) {
                    // A killed body past stepper.breakLineX on x gets setPhase and then applyHit
                    // with direction (1, 0) and 51.
                    if (body.position.x > stepper.breakLineX) {
                        System.out.println("checkIfBodyDroppedOut " + i + " " + body);

                        float[] direction = { 1.0F, 0.0F }; 
						body.setPhase(); body.applyHit(direction, 51.0F, -1); 
                    } 
                }
            } 
            worldBodies[i].resetDrift(); 
        }

        // anySleepy stays true only if no enabled, non-fixed, unfinished body made a large move
        // this step.
        for (int i = 0; i < worldBodies.length; i++) {
            if (worldBodies[i].enabled && !worldBodies[i].isFixed && !worldBodies[i].isPlayer() && (worldBodies[i].hasLargeMove())) {
            	anySleepy = false;
                break;
            } 
        }

        // On the first quiet step only quietSince is recorded; on later quiet steps quietTime grows
        // as the time since then; any movement resets quietTime to 0.
        if (anySleepy) {
            if (!PhysicsWorld.wasQuiet) {
                PhysicsWorld.quietSince = System.currentTimeMillis();
            } else
                PhysicsWorld.quietTime = System.currentTimeMillis() - PhysicsWorld.quietSince;
        } else {
            PhysicsWorld.quietTime = 0L;
        }

        // wasQuiet carries this step's quiet flag into the next step's check above.
        PhysicsWorld.wasQuiet = anySleepy;

        stepper.removeHiddenBodies();
        PhysicsStepper.updateBodies(stepper.world.bodies);
        applyHits();
    }

    private void stepPlayer() {
        // Steps only the player, then scores whatever it hit, like a full frame.
        this.world.stepSingleBody(this.player);
        applyHits();
    }

    /**
     * Removes disabled enemies by swap-with-last: the hole takes the last live entry, last
     * shrinks, and j steps back so the moved entry is checked too. Array order is not kept, which
     * is why sortEnemiesByY sorts again afterwards.
     */
    private void removeDeadBodies() {
        int last = this.enemies.length - 1;
        boolean changed = false;
        for (int j = 0; j < last + 1; j++) {
            if (!this.enemies[j].enabled) {
                // In state 6, an enemy removed further than half a screen minus bigTargetRadius from
                // cameraX becomes followedEnemy, and camera move 4 starts on its position.
                if ((state == 6) && (Math.abs(this.enemies[j].position.x - this.cameraX) > (this.screenWidth >> 1) - this.bigTargetRadius)) {
                    this.followedEnemy = this.enemies[j];
                    this.followingEnemy = true;
                    startCameraMove(4, this.followedEnemy.position.x, this.followedEnemy.position.y, 6);
                }
                this.enemies[j] = this.enemies[last];
                last--;
                j--;
                changed = true;
            }
        }
        if (changed) {
            // Copies only the first enemiesLeft entries, so enemiesLeft must already equal the
            // number of enabled enemies left after the loop.
            SlimeBlob[] newArray = new SlimeBlob[PhysicsWorld.enemiesLeft];
            for (int j = 0; j < PhysicsWorld.enemiesLeft; j++) {
                newArray[j] = this.enemies[j];
            }
            this.enemies = newArray;
        }
    }

    private void sortEnemiesByY()
    {
        removeDeadBodies();
        // Insertion sort, largest position.y first; equal y values keep their relative order.
        for (int i = 1; i < PhysicsWorld.enemiesLeft; i++) {
            SlimeBlob key = this.enemies[i];
            float keyY = key.position.y;
            int k = i;
            while ((k > 0) && (this.enemies[(k - 1)].position.y < keyY)) {
                this.enemies[k] = this.enemies[(k - 1)];
                k--;
            }
            this.enemies[k] = key;
        }
    }

    private void endEnemyTour() {
        // Runs only with suggestions off or at suggestion stage 11.
        if (!Scene.suggestionsEnabled || (Scene.suggestionsEnabled && Scene.suggestionStage == 11)) {
            if (returnState == 2) {
                setPlayerEnabled(true);
                AnimalAttackGame.pausedAt = 0L;
            } else if (returnState == 1) {
                setPlayerEnabled(true);
                returnState = 2;
            } else {
                setPlayerEnabled(false);
            }
            this.backdropImage = null;
            // currentEnemyIndex restarts at 0 so the next tourNextEnemy walks the enemies from the
            // first.
            this.currentEnemyIndex = 0;
            startCameraMove(3, this.player.position.x, this.player.position.y, returnState);
        }
    }

    private void tourNextEnemy() {
        this.lastIndex = -1;
        // Aiming runs only with suggestions off or at suggestion stage 10.
        boolean wave = (!Scene.suggestionsEnabled) || ((Scene.suggestionsEnabled) && (Scene.suggestionStage == 10));
        if (wave) {
            if (PhysicsWorld.enemiesLeft > 0) {
                // With enemies present, nothing moves unless returnState is 2 or 4.
                if ((returnState != 2) && (returnState != 4)) {
                    return;
                } else {
                    // Once the last enemy is reached, the camera is only nudged toward home or
                    // lowViewY and nextMove is set to -1.
                    if (this.currentEnemyIndex >= PhysicsWorld.enemiesLeft - 1) {
                        if (this.tourAlongX) {
                            if ((this.levelNumber % 10 == 0) && (this.bossBar.enabled) && (this.cameraY >= this.homeY) && (this.bossBar.position.y < this.homeY))
                                startCameraMove(4, this.bossBar.position.x, this.bossBar.position.y, 12);
                            else if ((this.cameraX < this.halfWidth) && (this.enemies[this.currentEnemyIndex].position.x < this.halfWidth))
                                startCameraMove(4, this.halfWidth, this.homeY, 12);
                        } else if ((this.cameraY > this.lowViewY) && (this.enemies[this.currentEnemyIndex].position.y > this.lowViewY)) {
                            startCameraMove(4, Math.max(this.centerX, this.enemies[this.currentEnemyIndex].position.x), this.lowViewY, 12);
                        }
                        this.nextMove = -1;
                        return;
                    }
                    setPlayerEnabled(false);
                    GameLoop.forceRedraw = true;

                    if (!this.tourAlongX) {
                        // Skips enemies whose y is within smallTargetRadius of the next one, or below
                        // homeY, so one move covers a whole cluster.
                        while ((this.currentEnemyIndex < PhysicsWorld.enemiesLeft - 1) && ((Math.abs(this.enemies[this.currentEnemyIndex].position.y - this.enemies[(this.currentEnemyIndex + 1)].position.y) < this.smallTargetRadius) || (this.enemies[this.currentEnemyIndex].position.y > this.homeY))) {
                            this.currentEnemyIndex += 1;
                        }

                        // Always advances at least one enemy, capped at the last index.
                        this.currentEnemyIndex = Math.min(PhysicsWorld.enemiesLeft - 1, this.currentEnemyIndex + 1);

                        // If the chosen enemy is within smallTargetRadius of the last one on y, it
                        // jumps straight to the last.
                        if ((this.currentEnemyIndex < PhysicsWorld.enemiesLeft - 1) && (Math.abs(this.enemies[this.currentEnemyIndex].position.y - this.enemies[(PhysicsWorld.enemiesLeft - 1)].position.y) < this.smallTargetRadius)) {
                            this.currentEnemyIndex = (PhysicsWorld.enemiesLeft - 1);
                        }
                        if (this.currentEnemyIndex == PhysicsWorld.enemiesLeft - 1) {
                            if (this.enemies[this.currentEnemyIndex].position.y + this.smallTargetRadius > this.homeY) {
                                startCameraMove(4, Math.max(this.centerX, this.enemies[this.currentEnemyIndex].position.x), this.lowViewY, 12);
                                this.nextMove = -1;
                                return;
                            }
                            startCameraMove(4, Math.max(this.centerX, this.enemies[this.currentEnemyIndex].position.x), this.enemies[this.currentEnemyIndex].position.y, 12);
                            if (this.enemies[this.currentEnemyIndex].position.y < this.lowViewY) {
                                this.nextMove = -1;
                                return;
                            }

                            scheduleNextEnemy(this.tourAlongX);
                            return;
                        }

                        startCameraMove(4, Math.max(this.centerX, this.enemies[this.currentEnemyIndex].position.x), this.enemies[this.currentEnemyIndex].position.y, 12);
                        scheduleNextEnemy(this.tourAlongX);
                        return;
                    }

                    // Along-x variant of the walk above, grouping by x and skipping enemies right
                    // of halfWidth.
                    while ((this.currentEnemyIndex < PhysicsWorld.enemiesLeft - 1) && ((Math.abs(this.enemies[this.currentEnemyIndex].position.x - this.enemies[(this.currentEnemyIndex + 1)].position.x) < this.smallTargetRadius) || (this.enemies[this.currentEnemyIndex].position.x > this.halfWidth))) {
                        this.currentEnemyIndex += 1;
                    }

                    this.currentEnemyIndex = Math.min(PhysicsWorld.enemiesLeft - 1, this.currentEnemyIndex + 1);

                    if ((this.currentEnemyIndex < PhysicsWorld.enemiesLeft - 1) && (this.enemies[this.currentEnemyIndex].position.x > this.halfWidth - this.smallTargetRadius)) {
                        this.currentEnemyIndex = (PhysicsWorld.enemiesLeft - 1);
                    }
                    if (this.currentEnemyIndex != PhysicsWorld.enemiesLeft - 1) {
                        startCameraMove(4, this.enemies[this.currentEnemyIndex].position.x, Math.min(this.lowViewY, this.enemies[this.currentEnemyIndex].position.y), 12);
                        scheduleNextEnemy(this.tourAlongX);
                        return;
                    }  

                if (!(this.enemies[this.currentEnemyIndex].position.x > this.halfWidth - this.smallTargetRadius))
                {
                    startCameraMove(4, this.enemies[this.currentEnemyIndex].position.x, Math.min(this.lowViewY, this.enemies[this.currentEnemyIndex].position.y), 12);
                    scheduleNextEnemy(this.tourAlongX);
                    return;
                }
                }
            } else {
                // With no enemies left, the camera goes to centerX first (nextMove 2) when it is
                // left of it, otherwise straight home.
                GameLoop.forceRedraw = true;
                if (this.cameraX < this.centerX) {
                    this.nextMove = 2;
                    startCameraMove(4, this.centerX, this.homeY, 12);
                    return;
                }
            }
            startCameraMove(4, this.halfWidth, this.homeY, 12);

            this.nextMove = -1;
        }
    }

    private boolean offerExtraTries() {
        boolean shown = true;
        // The dialog appears only when extraShots is 0, levelNumber % 10 is not 1 and previousResult
        // is 0 or 4; returns whether it was shown.
        if ((Scene.extraShots == 0) && (this.levelNumber % 10 != 1) && ((this.previousResult == 0) || (this.previousResult == 4))) {
            AnimalAttackGame.state = 4;
            // The current state is kept in lastState before the screen switch.
            lastState = state;
            AnimalAttackGame.instance.setScreen(4114);
            AnimalAttackGame.gameLoop.openMessageWithOptions("Wszystkie próby zostały przez Ciebie wykorzystane. Czy chcesz dokupić 100 prób i uniknąć powrotu do pierwszej planszy na wyspie?", GameLoop.yesNoLabels);
        } else {
            shown = false;
        }
        return shown;
    }

    private void drawTrajectoryPreview() {
        if (this.backdropImage == null) {
            this.backdropImage = Image.create(187, 187);
        }
        Graphics graphics = this.backdropImage.getGraphics();
        // Moves the screen-centred 187-pixel square to the image origin, e.g. on 320x240 the shift
        // is -66, -26; the second translate undoes it.
        graphics.translate(-(GameLoop.screenWidth - 117 - 70 >> 1), -(GameLoop.screenHeight - 117 - 70 >> 1));
        paintLayer(graphics);
        drawWorld(graphics, false, true);
        graphics.translate(GameLoop.screenWidth - 117 - 70 >> 1, GameLoop.screenHeight - 117 - 70 >> 1);
        ImageUtils.drawBackground(this.backdropImage, ImageUtils.loadImage("framecorner"));
    }

    private void releaseResultImages() {
        this.backdropImage = null;
        this.medalImage = null;
        this.resultBackground = null;
        this.miniBoxImage = null;
        this.frameCornerImage = null;
    }

    private RigidBodyComposite buildTree(int width, int height, int offsetX, int type)
    {
        Vector parts = new Vector();

        addTreeToVector(parts, width, height, 0, 0, type, 0);

        RigidBodyComposite composite = new RigidBodyComposite(parts, false, false);

        composite.setPosition(composite.position.x + offsetX, composite.position.y + 0.01F);
        return composite;
    }

    private RigidBodyComposite buildDecoration(int width, int height, int offsetX, boolean withBase, boolean trimmed, int trim)
    {
        Vector parts = new Vector();

        addDecoration(parts, width, height, 0, 0, withBase, trimmed, trim);

        RigidBodyComposite composite = new RigidBodyComposite(parts, false, false);

        composite.setPosition(composite.position.x + offsetX, composite.position.y + 0.01F);
        return composite;
    }

    private RigidBodyComposite buildTowers(int size, int offsetX, boolean mirrored)
    {
        Vector parts = new Vector();
        // Size is truncated to whole units of 30, e.g. 95 gives 3; below 30 it gives 0 and every
        // size-dependent shape has zero length.
        size -= size % 30;
        size /= 30;
        addShape(parts, 1.0F, 48.0F, 28 * size, 0.0F, -28 * size / 2, 0.0F, 0);
        addShape(parts, 1.0F, 32.0F, 96.0F, 0.0F, 48.0F, 0.0F, 0);
        // Shift binds looser than multiplication, so this is -36 when mirrored and 36 otherwise.
        int blockX = mirrored ? -1 * 9 << 2 : 9 << 2;
        addShape(parts, 1.0F, 40.0F, 36.0F, blockX, 18.0F, 0.0F, 0);
        addShape(parts, 1.0F, 40.0F, 20.0F, -blockX, 86.0F, 0.0F, 0);
        addShape(parts, 1.0F, 40.0F, 14.0F, -blockX, 69.0F, 0.0F, 0);
        addShape(parts, 1.0F, 40.0F, 14.0F, -blockX, 15.0F, 0.0F, 0);
        addShape(parts, 1.0F, 40.0F, 8.0F, -blockX, 4.0F, 0.0F, 0);
        // side takes only -1 and 1, so each shape below is added as a mirrored left and right
        // pair, e.g. side * 11 << 2 is -44 and 44.
        for (int side = -1; side < 2; side += 2) {
            addShape(parts, 1.0F, 40.0F, 18 * size, side * 11 << 2, -18 * size / 2, 0.0F, 0);
            addShape(parts, 1.0F, 32.0F, 6 * size, side * 20 << 2, -9 * size, 0.0F, 0);
            addShape(parts, 1.0F, 24.0F, 96.0F, side * 17 << 2, 48.0F, 0.0F, 0);
            addShape(parts, 1.0F, 16.0F, 48.0F, side * 22 << 2, 48.0F, 0.0F, 0);
            addShape(parts, 1.0F, 16.0F, 6 * size, side * 18 << 2, -3 * size, 0.0F, 0);
        }
        addPiece(parts, 1.0F, 0, 0, 40, -10 * size, 40, 0, -44.0F, -23 * size, 0);
        addPiece(parts, 1.0F, 0, 0, 40, 10 * size, 0, 10 * size, 44.0F, -23 * size, 0);

        addPiece(parts, 1.0F, 0, 0, 32, -6 * size, 32, 0, -80.0F, -15 * size, 0);
        addPiece(parts, 1.0F, 0, 0, 32, 6 * size, 0, 6 * size, 80.0F, -15 * size, 0);
        addPiece(parts, 1.0F, 0, 0, 16, 0, 16, 6 * size, -88.0F, -3 * size, 0);
        addPiece(parts, 1.0F, 0, 0, 16, 0, 0, 6 * size, 88.0F, -3 * size, 0);
        addPiece(parts, 1.0F, 0, 0, 16, -24, 16, 0, -88.0F, 12.0F, 0);
        addPiece(parts, 1.0F, 0, 0, 0, -24, 16, 0, 88.0F, 12.0F, 0);
        addPiece(parts, 1.0F, 0, 0, 16, 0, 16, 24, -88.0F, 84.0F, 0);
        addPiece(parts, 1.0F, 0, 0, 16, 0, 0, 24, 88.0F, 84.0F, 0);
        RigidBodyComposite composite = new RigidBodyComposite(parts, false, false);

        // The whole composite is raised by 96 after assembly.
        composite.setPosition(composite.position.x + offsetX, composite.position.y - 96.0F);
        return composite;
    }

    private CuboidDamage createPart(float density, float width, float height, boolean collidable, boolean damageable, float x, float y, float angle, int layer)
    {
        CuboidDamage part = new CuboidDamage(density, width, height, collidable, damageable, layer);

        // Every part is shifted down by groundOffset, as addPlainBox shifts its box.
        part.moveBy(x, this.groundOffset + y);
        // setAngle is skipped for 0, so unrotated parts keep their initial orientation.
        if (angle != 0.0F) {
            part.setAngle(angle, true);
        }
        return part;
    }

    private void setCameraTarget(float x, float y) {
        // endX stays between screenWidth + cameraPadX - boundsWidth and halfWidth; endY uses the
        // 240-unit view height the same way.
        this.endX = MathUtil.clamp((int)x, -this.boundsWidth + this.screenWidth + this.cameraPadX, this.halfWidth);
        this.endY = MathUtil.clamp((int)y, -this.boundsHeight + 240 + this.cameraPadY, this.homeY);
    }

    private void addPlainBox(float width, float height, float x, float y) {
        // Plain Cuboid, built with both flags false; it counts toward boxCount but adds no
        // points to collect.
        Cuboid sprite = new Cuboid(1.0F, width, height, false, false);
        sprite.moveBy(x, y);
        sprite.position.y += this.groundOffset;
        this.world.addBody(sprite);
        this.boxCount += 1;
    }

    private void addPart(float density, float width, float height, float x, float y, float angle) {
        // Always collidable, damageable and on layer 0, with its points registered for layer 0.
        CuboidDamage part = createPart(density, width, height, true, true, x, y, angle, 0);
        this.world.addBody(part);
        addPointsToCollect(0);
        this.boxCount += 1;
    }

    private void addPartWithLayer(float density, float width, float height, boolean collidable, boolean damageable, float x, float y, int layer) {
        // Passes angle 0, so these parts are never rotated.
        CuboidDamage part = createPart(density, width, height, collidable, damageable, x, y, 0.0F, layer);
        this.world.addBody(part);
        addPointsToCollect(layer);
        this.boxCount += 1;
    }
   private void createExplosion(float dirX, float dirY, boolean missedLauncher) {
      int index = 0;
      // The burst image is loaded on the first explosion and reused after that.
      if(this.burstImage == null) {
         this.burstImage = ImageUtils.loadImage("explosion");
      }

      this.explosionFrame = 1;
      this.frameCounter = 0;
      this.bombExploded = true;
      this.exploding = true;
      float length = MathUtil.sqrt(dirX * dirX + dirY * dirY);
      // Dividing by -length gives a unit vector opposite to the given direction. A zero direction
      // gives length 0 and NaN components, which only the anchor branch reads.
      float normX = dirX / -length;
      float normY = dirY / -length;
      AnimalAttackGame.startTimer();
      this.cursor = new Vector2(this.bombPosition);
      this.fragments = new Vector2[10];
      this.previousFragments = new Vector2[10];
      this.fragmentVelocities = new Vector2[10];
      float angle = 0.7853982F;
      if(missedLauncher) {
         while(index < 10) {
            this.fragments[index] = new Vector2(this.bombPosition);
            this.previousFragments[index] = new Vector2(this.fragments[index]);
            // The fan runs from pi/4 to pi/4 + 9 * pi/20, which is 45 to 126 degrees in 9-degree
            // steps, at speed 200 with y negated.
            this.fragmentVelocities[index] = new Vector2(MathUtil.cos(angle) * 200.0F, MathUtil.sin(angle) * -200.0F);
            angle += 0.15707964F;
            ++index;
         }
      } else {
         // Only a bomb that reaches the launcher costs one of the hearts.
         --hearts;

         while(index < 10) {
            this.fragments[index] = new Vector2(this.anchorX, this.anchorY);
            this.previousFragments[index] = new Vector2(this.fragments[index]);
            // Both arguments to set below are computed from this velocity before set runs, so the
            // rotation needs no temporary.
            this.fragmentVelocities[index] = new Vector2(MathUtil.cos(angle) * -200.0F, MathUtil.sin(angle) * -200.0F);
            // rotate the fan of velocities into the given direction
            this.fragmentVelocities[index].set(-normY * this.fragmentVelocities[index].x + this.fragmentVelocities[index].y * normX, this.fragmentVelocities[index].x * normX + this.fragmentVelocities[index].y * normY);
            angle += 0.15707964F;
            ++index;
         }
      }

   }

   private void addBlob(float mass, float radius, boolean dynamic, boolean collidable, float x, float y, int type, boolean textured, int points) {
      SlimeBlob blob = new SlimeBlob(mass, radius, dynamic, collidable, type, points);
      blob.textured = textured;
      blob.moveBy(x, y);
      // groundOffset is added after moveBy and on y only.
      blob.position.y += this.groundOffset;
      this.world.addBody(blob);
      this.addPointsToCollect(points);
      // blobCount counts blobs, triangleCount counts triangles and bars, and boxCount counts boxes.
      ++this.blobCount;
   }

   private void addTriangle(float mass, int x1, int y1, int x2, int y2, int x3, int y3, boolean dynamic, boolean collidable, float x, float y, int points) {
      SoftTriangle triangle = this.createTriangle(mass, x1, y1, x2, y2, x3, y3, dynamic, collidable, x, y, points);
      this.world.addBody(triangle);
      this.addPointsToCollect(points);
      ++this.triangleCount;
   }

   private void prepareCameraMove(int mode, float targetX, float targetY) {
      this.easing = false;
      this.transitionStep = 0;
      switch(mode) {
         case 0:
            this.transitionSpeed = 2;
            break;
         case 1:
            this.transitionSpeed = 5;
            break;
         case 2:
            this.transitionSpeed = 9;
            break;
         case 3:
            this.transitionSpeed = 15;
            break;
         case 4:
            // Any other mode leaves transitionSpeed unchanged. easing ends true only after mode 4.
            this.easing = true;
      }

      this.setCameraTarget(targetX, targetY);
      // The distances are measured after setCameraTarget has run.
      this.deltaX = Math.abs(this.cameraX - this.endX);
      this.deltaY = Math.abs(this.cameraY - this.endY);
   }

   private void startCameraMove(int mode, float targetX, float targetY, int nextState) {
      GameLoop.inputBlocked = true;
      this.prepareCameraMove(mode, targetX, targetY);
      // The state is remembered only when coming from another state. Entering 11 twice therefore
      // still returns to the state before the first entry.
      if(state != 11) {
         lastState = state;
      }

      state = 11;
      pendingState = nextState;
   }

   /**
    * Characters are added in type order 3, 0, 2, 4, 1, not in parameter order. A count of zero or
    * less adds none of that type.
    */
   private void addCharacters(int typeOneCount, int typeFourCount, int typeTwoCount, int typeZeroCount, int typeThreeCount) {
      int spawned = 0;
      this.resetQueue();

      int count;
      for(count = 0; count < typeThreeCount; ++count) {
         this.addCharacter(3);
      }

      for(count = 0; count < typeZeroCount; ++count) {
         this.addCharacter(0);
      }

      for(count = 0; count < typeTwoCount; ++count) {
         this.addCharacter(2);
      }

      for(count = 0; count < typeFourCount; ++count) {
         this.addCharacter(4);
      }

      while(spawned < typeOneCount) {
         this.addCharacter(1);
         ++spawned;
      }

   }

   private void initLayout(int homeY, int cameraPadY, int centerShift, int lowViewY, int extraWidth, int boundsHeight) {
      this.halfWidth = this.screenWidth / 2;
      this.cameraPadX = this.screenWidth / 3;
      this.homeY = homeY;
      this.cameraPadY = cameraPadY;
      // For example, screenWidth 480 and extraWidth 0 give 80 + 53 = 133.
      this.boundsWidth = (this.screenWidth - 320) / 2 + extraWidth + (this.screenWidth - 320) / 3;
      this.boundsHeight = boundsHeight;
      this.altX = this.centerX = this.halfWidth - (160 - centerShift);
      this.lowViewY = lowViewY;
      this.altY = lowViewY;
      // spanX and spanY divide the scales below, so each must be non-zero.
      int spanX = this.boundsWidth - this.screenWidth - this.cameraPadX + this.halfWidth;
      int spanY = this.boundsHeight - 240 - this.cameraPadY + this.homeY;
      this.scaleX = MovingObject.worldScale * (float)(this.screenWidth - this.boundsWidth) / (float)spanX;
      this.parallaxX = (float)(GameLoop.screenWidth - maxViewX) / (float)spanX;
      this.treeParallaxX = MovingObject.worldScale * (float)(this.screenWidth - treeLayerWidth) / (float)spanX;
      this.scaleY = MovingObject.worldScale * (float)(240 - this.boundsHeight) / (float)spanY;
      this.parallaxY = (float)(GameLoop.screenHeight - maxViewY) / (float)spanY;
      this.anchorX = -this.boundsWidth + this.screenWidth + this.cameraPadX;
      this.spawnX = this.anchorX;
      // The shared camera is seeded only while both values are zero, so later layouts keep it.
      // savedStartY uses anchorY as it stands, since this method does not set it.
      if(savedStartX == 0 && savedStartY == 0) {
         savedStartX = this.spawnX;
         savedStartY = this.anchorY - 7;
      }

      // screenWidth * 3 / 2 is integer maths, so 480 gives 720.
      this.clipLimit = (int)(MovingObject.worldScale * (float)(this.boundsWidth - this.screenWidth * 3 / 2));
   }

   private void addShape(Vector parts, float mass, float width, float height, float x, float y, float angle, int points) {
      parts.addElement(this.createPart(mass, width, height, true, true, x, y, angle, points));
      this.addPointsToCollect(points);
      ++this.boxCount;
   }

   private void addRing(Vector parts, float radius, float x, float y, int type) {
      // Rings always have mass 1, are untextured and give 0 points.
      SlimeBlob blob = new SlimeBlob(1.0F, radius, true, true, type, 0);
      blob.textured = false;
      blob.moveBy(x, y);
      blob.position.y += this.groundOffset;
      parts.addElement(blob);
      this.addPointsToCollect(0);
      ++this.blobCount;
   }

   private void addPiece(Vector parts, float mass, int x1, int y1, int x2, int y2, int x3, int y3, float x, float y, int points) {
      parts.addElement(this.createTriangle(mass, x1, y1, x2, y2, x3, y3, true, true, x, y, points));
      this.addPointsToCollect(points);
      ++this.triangleCount;
   }

   private void addSpike(Vector parts, int baseLeftX, int baseRightX, int tipY, float x, float y, float angle) {
      BlobBody spike = new BlobBody(1.0F, baseLeftX, 0, baseRightX, 0, 0, tipY, true, true, 0);
      if(angle != 0.0F) {
         spike.setAngle(angle, true);
      }

      // Unlike addShape, this method applies groundOffset to y itself.
      spike.moveBy(x, this.groundOffset + y);
      parts.addElement(spike);
      this.addPointsToCollect(0);
      ++this.triangleCount;
   }

   private void addFrame(Vector parts, int width, int height, int centerX, int centerY, int points) {
      // The side bars are 40 shorter, leaving 20 at each end for the corner triangles.
      int innerWidth = width - 40;
      int innerHeight = height - 40;
      // In Java "height - 20 >> 1" means "(height - 20) >> 1", because shift binds more loosely
      // than minus. This puts the centre of a 20-thick bar so that its outer side lies flush with
      // the frame edge. For example, height 100 gives a centre 40 from the middle, so the bar
      // spans 30 to 50.
      this.addShape(parts, 1.0F, innerWidth, 20.0F, centerX, (centerY - (height - 20 >> 1)) - 0.01F, 0.0F, points);
      this.addShape(parts, 1.0F, innerWidth, 20.0F, centerX, ((height - 20 >> 1) + centerY) + 0.01F, 0.0F, points);
      this.addShape(parts, 1.0F, 20.0F, innerHeight, (centerX - (width - 20 >> 1)) - 0.01F, centerY, 0.0F, points);
      this.addShape(parts, 1.0F, 20.0F, innerHeight, (width - 20 >> 1) + centerX + 0.01F, centerY, 0.0F, points);
      this.addPiece(parts, 1.0F, 0, 0, 20, -20, 20, 0, (centerX - (width - 20 >> 1)) + 0.01F, (centerY - (height - 20 >> 1)) + 0.01F, points);
      this.addPiece(parts, 1.0F, 0, 0, 0, -20, 20, 0, ((width - 20 >> 1) + centerX) - 0.01F, (centerY - (height - 20 >> 1)) + 0.01F, points);
      this.addPiece(parts, 1.0F, 0, 0, 20, 0, 20, 20, (centerX - (width - 20 >> 1)) + 0.01F, ((height - 20 >> 1) + centerY) - 0.01F, points);
      this.addPiece(parts, 1.0F, 0, 0, 20, 0, 0, 20, ((width - 20 >> 1) + centerX) - 0.01F, ((height - 20 >> 1) + centerY) - 0.01F, points);
   }

   private void addBorder(Vector parts, int baseWidth, int baseHeight, int midWidth, int midHeight, int topWidth, int topHeight) {
      // The base is centred at -baseHeight/2, so its bottom sits at y 0 and the layers stack
      // upward.
      this.addShape(parts, 1.0F, baseWidth, baseHeight, 0.0F, -(baseHeight >> 1), 0.0F, 0);
      // The two triangles fill the width difference between base and middle. For example, base 100
      // and middle 60 give 20-wide triangles centred at -40 and 40.
      this.addPiece(parts, 1.0F, 0, 0, baseWidth - midWidth >> 1, -midHeight, baseWidth - midWidth >> 1, 0, -(midWidth >> 1) - (baseWidth - midWidth >> 2), -baseHeight - (midHeight >> 1), 0);
      this.addPiece(parts, 1.0F, 0, 0, 0, -midHeight, baseWidth - midWidth >> 1, 0, (midWidth >> 1) + (baseWidth - midWidth >> 2), -baseHeight - (midHeight >> 1), 0);
      this.addShape(parts, 1.0F, midWidth, midHeight, 0.0F, -baseHeight - (midHeight >> 1), 0.0F, 0);
      this.addShape(parts, 1.0F, topWidth, topHeight, 0.0F, -baseHeight - midHeight - (topHeight >> 1), 0.0F, 0);
   }

   private void addDecoration(Vector parts, int width, int height, int x, int y, boolean withBase, boolean trimmed, int trim) {
      int[] heightSteps = new int[]{8, 6, 3};
      int remainder = width % 9;
      int unit = (width - remainder) / 9;
      // step width rounded up to a multiple of four
      int stepWidth = unit + (4 - unit % 4);
      int topHeight = heightSteps[0] * height / 9;
      // Odd heights are raised by one so that halving them stays exact. Height 90 gives 80, 60 and
      // 30 for the three levels.
      topHeight += topHeight % 2;
      int halfStep = stepWidth >> 1;

      for(int level = 0; level < 3; ++level) {
         int levelHeight = heightSteps[level] * height / 9;
         levelHeight += levelHeight % 2;
         // When trimmed, the full-height inner columns are skipped here and replaced by shorter
         // ones after the loop.
         if(level != 0 || !trimmed) {
            this.addShape(parts, 1.0F, stepWidth, levelHeight, halfStep + level * stepWidth + x, -(levelHeight / 2) + y, 0.0F, 1);
            this.addShape(parts, 1.0F, stepWidth, levelHeight, -halfStep - level * stepWidth + x, -(levelHeight / 2) + y, 0.0F, 1);
         }

         if(level < 2) {
            int nextHeight = heightSteps[level + 1] * height / 9;
            nextHeight += nextHeight % 2;
            int drop = levelHeight - nextHeight;
            // Each slope fills the drop from one level to the next. For example, 80 to 60 gives a
            // 20-high triangle.
            this.addPiece(parts, 1.0F, 0, 0, 0, -drop, stepWidth, 0, halfStep + (level + 1) * stepWidth + x, (float)(-nextHeight - drop / 2) + (float)y, 1);
            this.addPiece(parts, 1.0F, 0, 0, stepWidth, -drop, stepWidth, 0, -halfStep - (level + 1) * stepWidth + x, (float)(-nextHeight - drop / 2) + (float)y, 1);
         }
      }

      if(trimmed) {
         // The trimmed columns keep their top at -topHeight and lift their bottom to -trim.
         int trimmedHeight = topHeight - trim;
         this.addShape(parts, 1.0F, stepWidth, trimmedHeight, halfStep + stepWidth * 0 + x, -topHeight + trimmedHeight / 2 + y, 0.0F, 1);
         this.addShape(parts, 1.0F, stepWidth, trimmedHeight, -halfStep - stepWidth * 0 + x, -topHeight + trimmedHeight / 2 + y, 0.0F, 1);
      }

      int edgeHeight = heightSteps[2] * height / 9;
      edgeHeight += edgeHeight % 2;
      this.addPiece(parts, 1.0F, 0, 0, 0, -edgeHeight, stepWidth * 3 / 2, 0, stepWidth * 3 + stepWidth * 3 / 4 + x, -edgeHeight / 2 + y, 1);
      this.addPiece(parts, 1.0F, 0, 0, stepWidth * 3 / 2, -edgeHeight, stepWidth * 3 / 2, 0, stepWidth * -3 - stepWidth * 3 / 4 + x, -edgeHeight / 2 + y, 1);
      if(withBase) {
         // The base triangle sits above the inner columns and spans stepWidth each way from x.
         // Height 90 gives a 10-high base.
         int baseHeight = height - topHeight;
         baseHeight += baseHeight % 2;
         this.addPiece(parts, 1.0F, -stepWidth, 0, 0, -baseHeight, stepWidth, 0, x, (-topHeight - baseHeight / 2 + y) + 0.01F, 1);
      }

   }

   private void addFringe(Vector parts, int width, int height, int centerX, boolean mirrored, int variant) {
      // snap the size to a 32x32 grid
      int remainderX = width % 32;
      width -= remainderX;
      int remainderY = height % 32;
      height -= remainderY;
      int unitX = width / 32;
      int unitY = height / 32;
      int side = variant == 1?-1:1;
      int shift;
      // Variants other than 0 push the side pieces out by two units to leave room for the centre
      // column added below.
      if(variant == 0) {
         shift = 0;
      } else {
         shift = unitX * 2;
      }

      int direction;
      if(mirrored) {
         direction = -1;
      } else {
         direction = 1;
      }

      if(variant == 0) {
         this.addShape(parts, 1.0F, unitX * 4, unitY << 5, direction * 2 * unitX + centerX, unitY * -16, 0.0F, 1);
         this.addShape(parts, 1.0F, unitX * 4, unitY * 24, direction * 6 * unitX + centerX, unitY * -12, 0.0F, 1);
         this.addShape(parts, 1.0F, unitX * 4, unitY << 3, direction * 10 * unitX + centerX, unitY * -4, 0.0F, 1);
      }

      if(!mirrored) {
         if(variant == 0) {
            this.addPiece(parts, 1.0F, 0, 0, 0, unitY * -8, unitX * 4, 0, unitX * 6 + centerX, unitY * -28, 1);
            this.addPiece(parts, 1.0F, 0, 0, 0, unitY * -16, unitX * 4, 0, unitX * 10 + centerX, unitY * -16, 1);
            this.addPiece(parts, 1.0F, 0, 0, 0, unitY * -8, unitX * 4, 0, unitX * 14 + centerX, unitY * -4, 1);
         }

         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, unitX * 4, unitY * 14, centerX - unitX * 2 - shift, unitY * -6 - unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, unitX * 4, unitY * 2, centerX - unitX * 6 - shift, unitY * -16 + unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, 0, unitY * 2, centerX - unitX * 10 - shift, unitY * -16 + unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, unitY * -8, unitX * 4, 0, centerX - unitX * 10 - shift, unitY * -24, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, unitY * -4, unitX * 4, 0, centerX - unitX * 6 - shift, unitY * -30, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, unitY * -12, unitX * 4, unitY * -6, centerX - unitX * 14 - shift, unitY * -14, 1);
      }

      // A non-mirrored variant 1 builds both the left-hand set above and this right-hand set.
      if(variant == 1 || mirrored) {
         if(variant == 0) {
            this.addPiece(parts, 1.0F, 0, 0, unitX * 4, unitY * -8, unitX * 4, 0, centerX - unitX * 6, unitY * -28, 1);
            this.addPiece(parts, 1.0F, 0, 0, unitX * 4, unitY * -16, unitX * 4, 0, centerX - unitX * 10, unitY * -16, 1);
            this.addPiece(parts, 1.0F, 0, 0, unitX * 4, unitY * -8, unitX * 4, 0, centerX - unitX * 14, unitY * -4, 1);
         }

         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, 0, unitY * 14, unitX * 2 + centerX + shift, unitY * -6 - unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, 0, unitY * 2, unitX * 6 + centerX + shift, unitY * -16 + unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, unitX * 4, unitY * 2, unitX * 10 + centerX + shift, unitY * -16 + unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, 0, unitY * -8, unitX * 4, 0, unitX * 10 + centerX + shift, unitY * -24, 1);
         this.addPiece(parts, 1.0F, 0, 0, 0, unitY * -4, unitX * 4, 0, unitX * 6 + centerX + shift, unitY * -30, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * -4, unitY * -6, unitX * -4, unitY * -12, unitX * 14 + centerX + shift, unitY * -14, 1);
      }

      if(variant == 1 || variant == 2) {
         this.addShape(parts, 1.0F, unitX * 4, unitY << 5, centerX, unitY * -16, 0.0F, 1);
      }

      // one pass per side; variant 1 only builds the side at +1
      for(; side < 2; side += 2) {
         // Variant 1 starts side at -1, so this body runs twice, once for each side. Every other
         // variant starts side at 1 and runs it once.
         this.addShape(parts, 1.0F, unitX * 4, unitY * 18, centerX - direction * side * (unitX * 2 + shift), unitY * -22 - unitY, 0.0F, 1);
         this.addShape(parts, 1.0F, unitX << 3, unitY * 4, centerX - direction * side * ((unitX << 3) + shift), unitY * -18, 0.0F, 1);
         this.addShape(parts, 1.0F, unitX * 4, unitY << 3, centerX - direction * side * (unitX * 6 + shift), unitY * -24, 0.0F, 1);
      }

   }

   private void addWing(Vector parts, int width, int height, int centerX, boolean mirrored, boolean withTip) {
      // Width snaps to a multiple of 32 and height to a multiple of 12. Smaller sizes give
      // zero-sized parts.
      int remainderX = width % 32;
      width -= remainderX;
      int remainderY = height % 12;
      height -= remainderY;
      int unitX = width / 32;
      int unitY = height / 12;
      int direction;
      if(mirrored) {
         direction = -1;
      } else {
         direction = 1;
      }

      this.addShape(parts, 1.0F, unitX * 10, unitY << 3, ((unitX << 4) - unitX * 5) * direction + centerX, unitY * -4, 0.0F, 1);
      this.addShape(parts, 1.0F, unitX * 26, unitY * 4, ((unitX << 4) - unitX * 13) * direction + centerX, unitY * -12 + unitY * 2, 0.0F, 1);
      this.addShape(parts, 1.0F, unitX * 4, unitY * 4, (unitX * 6 - unitX * 2) * direction + centerX, unitY * -4 - unitY * 2, 0.0F, 1);
      this.addShape(parts, 1.0F, unitX * 4, unitY * 2, (unitX * 2 - unitX * 2) * direction + centerX, unitY * -8 + unitY, 0.0F, 1);
      this.addShape(parts, 1.0F, unitX * 4, unitY * 2, (unitX * -16 + unitX * 2 + unitX * 2) * direction + centerX, unitY * -12 + unitY, 0.0F, 1);
      if(mirrored) {
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, 0, unitY * 4, (unitX * 6 - unitX * 2) * direction + centerX, unitY * -2, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, 0, unitY * 2, (unitX * 2 - unitX * 2) * direction + centerX, unitY * -6 + unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX << 3, 0, 0, unitY * 2, (unitX * -2 - unitX * 4) * direction + centerX, unitY * -8 + unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, 0, unitY * 2, (unitX * -16 + unitX * 2 + unitX * 2) * direction + centerX, unitY * -8 - unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 2, 0, 0, unitY * 2, (unitX * -16 + unitX) * direction + centerX, unitY * -12 + unitY, 1);
      } else {
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, unitX * 4, unitY * 4, unitX * 6 - unitX * 2 + centerX, unitY * -2, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, unitX * 4, unitY * 2, unitX * 2 - unitX * 2 + centerX, unitY * -6 + unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX << 3, 0, unitX << 3, unitY * 2, unitX * -2 - unitX * 4 + centerX, unitY * -8 + unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 4, 0, unitX * 4, unitY * 2, unitX * -16 + unitX * 2 + unitX * 2 + centerX, unitY * -8 - unitY, 1);
         this.addPiece(parts, 1.0F, 0, 0, unitX * 2, 0, unitX * 2, unitY * 2, unitX * -16 + unitX + centerX, unitY * -12 + unitY, 1);
      }

      if(withTip) {
         int span = unitX << 4;
         // tipUnit is 16 width units split into 24 parts, rounded down. For example, unitX 3 gives
         // span 48 and tipUnit 2.
         int tipUnit = (span - span % 24) / 24;
         this.addShape(parts, 1.0F, tipUnit * 4, unitY * 6, ((unitX << 4) + tipUnit * 2) * direction + centerX, unitY * -3, 0.0F, 1);
         this.addShape(parts, 1.0F, tipUnit * 6, unitY * 2, ((unitX << 4) + tipUnit * 7) * direction + centerX, -unitY, 0.0F, 1);
         if(mirrored) {
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * 6, unitY * -2, tipUnit * 6, 0, ((unitX << 4) + tipUnit * 13) * direction + centerX, -unitY, 1);
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * 6, unitY * -4, tipUnit * 6, 0, ((unitX << 4) + tipUnit * 7) * direction + centerX, unitY * -4, 1);
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * 4, unitY * -6, tipUnit * 4, 0, ((unitX << 4) + tipUnit * 2) * direction + centerX, unitY * -6 - unitY * 3, 1);
         } else {
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * -6, 0, tipUnit * -6, unitY * -2, (unitX << 4) + tipUnit * 13 + centerX, -unitY, 1);
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * -6, 0, tipUnit * -6, unitY * -4, (unitX << 4) + tipUnit * 7 + centerX, unitY * -4, 1);
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * -4, 0, tipUnit * -4, unitY * -6, (unitX << 4) + tipUnit * 2 + centerX, unitY * -6 - unitY * 3, 1);
         }
      }

   }

   private void addComposite(Vector parts, boolean dynamic, boolean collidable) {
      // All parts become one body, so every part must be added to the vector before this call.
      RigidBodyComposite composite = new RigidBodyComposite(parts, dynamic, collidable);
      this.world.addBody(composite);
   }

   private void addCompositeAt(Vector parts, boolean dynamic, boolean collidable, int offsetX, int offsetY, float angle) {
      RigidBodyComposite composite = new RigidBodyComposite(parts, dynamic, collidable);
      composite.setPosition(composite.position.x + (float)offsetX, composite.position.y + (float)offsetY);
      // Angles within 1.0E-4 of zero are treated as none and setAngle is not called.
      if(Math.abs(angle) > 1.0E-4F) {
         composite.setAngle(angle, true);
      }

      this.world.addBody(composite);
   }

   private void drawResultPanel(Graphics g, int x, int y, int barWidth, boolean withPanel) {
      g.translate(x, y);
      if(withPanel) {
         // 10066329 is 0x999999 grey, filled 8 pixels inside the 460-wide frame.
         g.setColor(10066329);
         g.fillRect(8, 8, 444, this.panelHeight - 16);
         ImageUtils.drawFrame(g, 0, 0, 460, this.panelHeight, this.frameCornerImage);
         g.drawImage(this.resultBackground, 46, 10, 0);
      }

      g.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
      // 230 is the middle of the 460-wide panel. The bars are drawn barWidth either side of it.
      g.translate(230, this.panelHeight - this.bigTargetHalfWidth * 2 - 8);
      g.drawImage(this.bigTargetImages[2], -barWidth, 0, 0);
      g.drawImage(this.smallTargetImages[2], barWidth - this.smallTargetHalfWidth * 2 - 80, this.bigTargetHalfWidth - this.smallTargetHalfWidth, 0);
      // 19 is half the 38-pixel box height, which centres the box on bigTargetHalfWidth.
      g.drawImage(this.miniBoxImage, -barWidth + this.bigTargetHalfWidth * 2, this.bigTargetHalfWidth - 19, 0);
      g.drawRegion(this.miniBoxImage, 0, 0, 80, 38, 0, barWidth - 80, this.bigTargetHalfWidth - 19, 0);
      // These calls undo both translations in reverse order, leaving g as it was apart from the
      // clip.
      g.translate(-230, -(this.panelHeight - this.bigTargetHalfWidth * 2 - 8));
      g.translate(-x, -y);
   }

    private void drawLauncher(Graphics g, int x, int y, boolean withBase) {
        // Hearts are drawn only when levelNumber is a multiple of 10, the same test under which
        // startLevel loads heartImage.
        if (levelNumber % 10 == 0) {
            int heartX = (int) (MovingObject.worldScale * anchorX);
            g.translate(-55, 80);
            // hearts bob along the sine table
            for (int i = 0; i < hearts; i++) {
                // The modulo keeps the index within the first 20 table entries while heartOffset
                // stays non-negative.
                int heartY = AnimalAttackGame.sinTable[(heartOffset + i * 2) % 20];
                g.drawImage(heartImage, i * 36 + heartX, heartY, 0);
            }
            g.translate(55, -80);
            if (GameLoop.gameActive) {
                heartOffset++;
            }
        }
        // Every translate here is undone, so the caller's origin is unchanged on return.
        g.translate(x, y);

        if (withBase) {
            g.translate(-(launcherBaseWidth >> 1), launcherHeight);
            for (int i = 0; i < launcherBaseRows; i++) {
                g.drawImage(launcherBaseImage, 0, launcherBaseHeight * i, 0);
            }
            g.translate(launcherBaseWidth >> 1, -launcherHeight);
            g.drawImage(launcherTopImage, 0, launcherHeight, 3);
        }

        g.translate(-58, -58);
        g.translate(-35, -35);
        g.drawRGB(rotatedLauncherPixels, 187, 0, 0, 187, 187);
        g.translate(35, 35);
        g.translate(58, 58);

        g.drawImage(launcherImage, launcherOffsetX, -2, 0);

        g.translate(-x, -y);
    }

    private void startLevel(Scene scene, int levelNumber) {
        GameLoop.inputBlocked = true;
        this.scene = scene;
        this.levelNumber = levelNumber;
        previousResult = Scene.levelDone[AnimalAttackGame.level - 1];
        Scene.extraShots = Math.max(0, Scene.extraShots - 1);

        AnimalAttackGame.saveSession();
        Scene.unlockedFlag = false;
        Scene.hintShown = false;
        Scene.hpCutAvailable = false;
        bonusRound = false;

        suggestionPending = true;
        checkpointIndex = 0;
        previousCheckpoint = 0;
        checkpoints = new int[40][2];

        savedCheckpoints = new int[40][2];

        fastEnemyFound = false;
        startAtRightmostView = false;
        currentEnemyIndex = 0;
        bigTargetsHit = 0;
        smallTargetsHit = 0;

        maxScore = 0;
        score = 0;

        labelCount = 0;
        labelValues = new int[20];
        labelPoints = new Vector2[20];
        labelTimes = new long[20];

        medalRank = 0;
        spikesFired = false;
        coneShown = false;

        explosionFrame = 0;

        heartOffset = 0;

        if (levelNumber % 10 != 0) {
            heartImage = null;
        } else if (heartImage == null) {
            heartImage = ImageUtils.loadImage("heart");
        }

        resetResultSlide();

        // Ten levels per group: levels 1 to 10 are group 0 with the longer 8000 ms delay. Groups
        // past 4, from level 51 on, fall to the default colours of 0.
        int groupIndex = (AnimalAttackGame.level - 1) / 10;
        if (groupIndex == 0) {
            delayMs = 8000;
        } else {
            delayMs = 4500;
        }
        int skyColor;
        int groundColor;
        switch (groupIndex) {
            case 0:
                skyColor = -1783445;
                groundColor = -597873;
                break;
            case 1:
                skyColor = -7470997;
                groundColor = -3407719;
                break;
            case 2:
                skyColor = -10175538;
                groundColor = -8399641;
                break;
            case 3:
                skyColor = -14372352;
                groundColor = -13369600;
                break;
            case 4:
                skyColor = -5592406;
                groundColor = -3355444;
                break;
            default:
                skyColor = 0;
                groundColor = 0;
                break;
        }
        frameCounter = 0;

        PhysicsWorld.enemiesLeft = 0;
        PhysicsWorld.enemiesBefore = 0;
        PhysicsWorld.hitsEnabled = true;

        world = new PhysicsWorld();
        MovingObject.camera.set((screenWidth >> 1), 120.0F);

        ground = new GroundBody((screenWidth >> 1), (groundOffset + 120));

        // Levels 41 and 50 reset the ground with 100 instead of 50.
        if (levelNumber != 41 && levelNumber != 50) {
            ground.reset(50);
        } else {
            ground.reset(100);
        }

        characterCount = 0;
        boxCount = 0;
        blobCount = 0;
        triangleCount = 0;
        bigTargetCount = 0;
        smallTargetCount = 0;
        enemyCounter = 0;

        PhysicsStepper.setGravity(200.0F);
        MovingObject.damping = 1.0F;

        world.addBody(ground);
        ground.setSpeed(initialSpeed);
        characterTypes = new int[20];
        burning = new boolean[20];
        typeCounts = new int[5];
        enemyList = new Vector();

        Cuboid.highQuality = false;

        chainMode = false;
        alwaysTourAlongX = false;
        skipTopView = false;
        bossBar = null;
        tempPoints = new Point[]{new Point(), new Point(), new Point()};
        SlimeBlob.setBloodImages(bloodImage1, bloodImage2);
        setLauncherBaseRows(4);
        initLayout(40, 40, 160, 120, 1066, 480);
        rope = new Rope(this);
        // Levels below 18, from 18 to 34, and 35 upwards are built by three different builders.
        if (levelNumber < 18) {
            buildLevels1To17(levelNumber);
        } else if (levelNumber < 35) {
            buildLevels18To34(levelNumber);
        } else {
            buildLevels35To50(levelNumber);
        }
        PhysicsWorld.chainMode = chainMode;
        characterFrames[0] = charImages[characterTypes[0]];
        for (int i = 1; i < 3; i++) {
            // Extra frames are loaded by name with a suffix, e.g. type 1 loads "char_skunk2" and
            // "char_skunk3".
            characterFrames[i] = ImageUtils.loadImage(characterNames[characterTypes[0]]
                + (i + 1));
        }

        characterType = characterTypes[0];
        if (player == null) {
            player = new SlimeBlob(characterFrames);
        }
        player.setPosition(spawnX, spawnY);
        // hpCutAvailable was cleared earlier in this method, so this keeps only the first
        // characterCount entries of characterTypes and burning, which the build step must have
        // filled.
        updateQueue(characterCount, characterCount);

        releaseUnusedCharacterImages();
        world.stepper.breakLineX = screenWidth;

        if (characterType == 0) {
            coneSprite = ImageUtils.loadImage(characterNames[0] + "_cone");
            conePosition = new Point(player.position.x
                    + (bombSize >> 1), player.position.y + (bombSize >> 1));
            coneShown = true;
        }

        for (int i = 0; i < tempPoints.length; i++) {
            tempPoints[i] = new Point();
        }
        // tempPoints is dropped here, so createTriangle only works while the level is being built
        // inside this method; calling it afterwards dereferences null.
        tempPoints = null;

        enemies = new SlimeBlob[enemyList.size()];
        for (int i = 0; i < enemyList.size(); i++) {
            enemies[i] = (SlimeBlob) enemyList.elementAt(i);
        }
        enemyList.removeAllElements();
        // enemyList is nulled once its enemies are copied into the enemies array, so spawnEnemy
        // may only run during the build step above.
        enemyList = null;
        sortEnemiesByX(false);
        player.markPlayer();
        world.addBody(player);
        world.initialize();
        // After the world is initialised the player may belong to a composite body, and from then
        // on the composite is treated as the player.
        if (player.getOwner() != null) {
            player = player.getOwner();
        }
        rope.steerAcceleration = 400.0F;
        rope.player = player;
        rope.init(anchorX, anchorY);
        rope.orientation.set(Rope.tiltAngle);
        rope.resetPivot();
        composeLauncher(rope.orientation.x, -rope.orientation.y,
                (int) rope.stretchOffset, false);

        prepareFall(true);

        cameraLocked = false;
        // The camera locks onto the last body only when it sits above smallTargetRadius and neither
        // startAtRightmostView nor skipTopView is set; it is framed 28 units above that body.
        if (startAtRightmostView) {
            cameraLocked = false;
            moveCameraTo(halfWidth, homeY);
        } else if (world.getLastBody().depth < smallTargetRadius && !skipTopView) {
            cameraLocked = true;
            moveCameraTo(centerX, world.getLastBody().depth - 28);
        } else {
            cameraLocked = false;
            moveCameraTo(centerX, homeY);
        }

        world.updateHeights();
        world.assignColors(groundColor, skyColor, groupIndex);
        setPlayerEnabled(false);
    }

    /**
     * The top variant adds 40 to maxScore and the bottom one 30, so maxScore ends as the sum over
     * spawned enemies.
     */
    private void spawnEnemy(boolean big, float weight, float x, float y) {
        SlimeBlob enemy;
        if (big) {
            bigTargetCount++;
            enemy = new SlimeBlob(weight, bigTargetRadius, bigTargetImages,
                    bigTargetEyes, 21, 30);
            maxScore += 40;
        } else {
            smallTargetCount++;
            enemy = new SlimeBlob(weight, smallTargetRadius, smallTargetImages,
                    smallTargetEyes, 15, 20);
            maxScore += 30;
        }

        enemy.moveBy(x, groundOffset + y);
        enemy.markEnemy();
        world.addBody(enemy);
        enemyList.addElement(enemy);
        enemyCounter++;
    }

    /**
     * Returns -1 for a miss. A narrow hit returns 0 within 100 pixels on both axes. A wide hit
     * uses a vertical window of only 50 and returns 1 left or 2 right of the player, widened by
     * hitMargin. playerX holds the player's horizontal screen position. Example: playerX 300, hitMargin
     * 10, wide: 191 to 299 gives 1, 301 to 409 gives 2, exactly 300 gives -1.
     */
    private int checkHit(int x, int y, boolean wide) {
        int divisor = 1;
        if (wide) {
            divisor = 2;
        }
        if (y > baseY + (int) player.screenY - (100 / divisor) && y < baseY + (int) player.screenY
                + (100 / divisor)) {
            int playerX = edgeX + (int) player.screenX;
            if (wide) {
                if (x > playerX - 100 - AnimalAttackGame.hitMargin && x < playerX) {
                    return 1;
                } else if (x < playerX + 100 + AnimalAttackGame.hitMargin && x > playerX) {
                    return 2;
                }
            } else if (x >= playerX - (100 / divisor) && x <= playerX
                    + (100 / divisor)) {
                return 0;
            }
        }
        return -1;
    }

    private SoftTriangle createTriangle(float mass, int x1, int y1,
            int x2, int y2, int x3, int y3, boolean dynamic,
            boolean collidable, float offsetX, float offsetY, int points) {
        SoftTriangle body = new BlobBody(mass, x1, y1, x2, y2, x3, y3, dynamic, collidable, points);
        tempPoints[0].set(x1, y1);
        tempPoints[1].set(x2, y2);
        tempPoints[2].set(x3, y3);

        int minX = tempPoints[0].x;
        int minY = tempPoints[0].y;
        int maxX = tempPoints[0].x;
        int maxY = tempPoints[0].y;

        for (int k = 1; k < tempPoints.length; k++) {
            if (tempPoints[k].x < minX) {
                minX = tempPoints[k].x;
            } else if (tempPoints[k].x > maxX) {
                maxX = tempPoints[k].x;
            }
            if (tempPoints[k].y < minY) {
                minY = tempPoints[k].y;
            } else if (tempPoints[k].y > maxY) {
                maxY = tempPoints[k].y;
            }
        }

        // centre the triangle on its bounding box, then apply groundOffset
        body.moveBy((body.position.x - ((maxX - minX) / 2 + minX))
                + offsetX, (body.position.y - ((maxY - minY) / 2 + minY)) + offsetY
                + groundOffset);
        return body;
    }

    /**
     * Both axes are held between a lower bound from the level extent plus padding and the home
     * position halfWidth, homeY.
     */
    private void moveCameraTo(float fx, float fy) {
        cameraX = MathUtil.clamp((int) fx, ((-boundsWidth + screenWidth) + cameraPadX),
                halfWidth);
        cameraY = MathUtil.clamp((int) fy, -boundsHeight + 240 + cameraPadY,
                homeY);
        updateCameraOffset(cameraX, cameraY);
    }

    /**
     * Outside hpCutAvailable, the kept window is characterCount entries starting at queueEnd -
     * queueLength, so that start plus characterCount must fit in the arrays. Every entry must be a type
     * from 0 to 4, or the typeCounts tally below overruns.
     */
    private void updateQueue(int queueLength, int queueEnd) {
        int keptTypes[];
        boolean keptBurning[];

        int i;

        // Shifts the queue left by one, then rewrites the duplicated last slot by type: 0, 3 and 4
        // become 1, 1 becomes 2, 2 becomes 4.
        if (Scene.hpCutAvailable) {
            for (int slot = 1; slot < characterTypes.length; slot++) {
                characterTypes[slot - 1] = characterTypes[slot];
                burning[slot - 1] = burning[slot];
            }
            switch (characterTypes[characterTypes.length - 1]) {
                case 0:
                case 3:
                case 4:
                    characterTypes[characterTypes.length - 1] = 1;
                    break;
                case 1:
                    characterTypes[characterTypes.length - 1] = 2;
                    break;
                case 2:
                    characterTypes[characterTypes.length - 1] = 4;
                    break;
                default:
                    break;
            }
        } else {
            keptTypes = new int[characterCount];
            keptBurning = new boolean[characterCount];
            for (i = 0; i < characterCount; i++) {
                keptTypes[i] = characterTypes[queueEnd - queueLength + i];
                keptBurning[i] = burning[queueEnd - queueLength + i];
            }
            characterTypes = keptTypes;
            burning = keptBurning;
        }
        typeCounts = new int[5];
        for (i = 0; i < characterTypes.length; i++) {
            typeCounts[characterTypes[i]]++;
        }
    }

    private void addTreeToVector(Vector parts, int width, int height,
            int x, int y, int type, int points) {
        // Trunk height in whole steps of 6, rounded up to even: height 40 gives 6 steps and vSize
        // 6; height 45 gives 7 steps and vSize 8. Rounding assumes non-negative sizes.
        int trunkSteps = (height - height % 6) / 6;
        int vSize = trunkSteps + trunkSteps % 2;
        addShape(parts, 1.0F, 20.0F, vSize * 2, x, -vSize + y, 0.0F, points);
        switch (type) {
            case 0:
            {
                // Branch widths taper from twice q down to 20. Example: width 80 gives q 20
                // and widths 40, 30, 20.
                int p = (width - width % 4) / 4;
                int q = p + p % 2;
                int[] r = { q * 2, (q * 2 + 20) / 2 + (q * 2 + 20) % 2, 20 };
                for (int i = 0; i < 3; i++) {
                    int levelY = y - (vSize << 1) - (vSize >> 1) - i * vSize;
                    addShape(parts, 1.0F, r[i], vSize, x, levelY, 0.0F, points);
                    addPiece(parts, 1.0F, 0, 0, 0, -vSize, q, 0,
                        (r[i] >> 1) + x + (q >> 1), levelY, points);
                    addPiece(parts, 1.0F, 0, 0, q, -vSize, q, 0, x
                        - (r[i] >> 1)
                        - (q >> 1), levelY, points);
                }
                addPiece(parts, 1.0F, -q, 0, 0, -vSize, q, 0, x,
                    y - vSize * 5 - (vSize >> 1), points);
                break;
            }
            case 1:
            {
                // Widths run from q down towards 14. Example: width 80 gives q 30 and widths
                // 30, 24, 19.
                int q = (width - 20) / 2 + (width - 20) % 2;
                int[] r = new int[3];
                r[0] = q;
                r[1] = (q - 14) * 2 / 3 + (q - 14) * 2 / 3 % 2 + 14;
                int third = (q - 14) / 3;
                r[2] = (q - 14) % 2 + third + 14;
                addShape(parts, 1.0F, 20.0F, vSize * 3, x, vSize * -2 - vSize * 3 / 2 + y, 0.0F, points);
                for (int i = 0; i < 3; i++) {
                    int levelY = y - (vSize << 1) - (vSize >> 1) - i * vSize + 5;
                    addPiece(parts, 1.0F, 0, 0, 0, -vSize, r[i], 10, (r[i] >> 1) + x + 10, levelY, points);
                    addPiece(parts, 1.0F, 0, 10, r[i], -vSize, r[i],
                        0, x - (r[i] >> 1)
                        - 10, levelY, points);
                }
                addPiece(parts, 1.0F, -20, 0, 0, -vSize, 20, 0, x,
                    y - vSize * 5 - (vSize >> 1), points);
                break;
            }
            // Only tree types 0 and 1 exist; any other type throws.
            default:
                throw new IllegalArgumentException("Scene.addCRTreeToVector: type " + type
                        + " not supported");
        }
    }

    private void drawWorld(Graphics g, boolean withFire, boolean withQueue) {
        g.translate(edgeX, baseY);

        if (withFire && burning[0] && !fireHidden) {
            g.drawRegion(fireImage, fireFrame * 52, 0, 52, 86, 0, (int) player.screenX
                - 26, (int) player.screenY - 86, 0);
        }

        // In states 2 to 4 only the player and enemies are drawn; labels, highlights and the rope
        // are skipped, and body frames are not advanced.
        if (state > 1 && state < 5) {
            if (player.enabled) {
                player.draw(g);
            }
            for (int i = 0; i < enemies.length; i++) {
                enemies[i].draw(g);
            }
        } else {
            PhysicsWorld.removingCount = 0;
            for (int i = 0; i < world.bodies.length; i++) {
                if (world.bodies[i].enabled) {
                    world.bodies[i].draw(g);
                    world.bodies[i].drawOverlay(g);
                }
                world.bodies[i].updateRemoval();
            }
            for (int i = 0; i < world.bodies.length; i++) {
                if (world.bodies[i].removing) {
                    PhysicsWorld.removingCount++;
                    world.bodies[i].drawBackground(g);
                }
            }
            // score labels float upwards and are dropped after a second
            long currentTimeMillis = System.currentTimeMillis();
            for (int i = 0; i < labelCount; i++) {
                // Labels older than one second are removed; live ones rise one pixel per drawn
                // frame.
                if (currentTimeMillis - labelTimes[i] > 1000L) {
                    // An expired label is swapped with the last one and i is stepped back so the
                    // moved entry is checked too; label order is not kept.
                    labelValues[i] = labelValues[labelCount - 1];
                    labelPoints[i] = labelPoints[labelCount - 1];
                    labelTimes[i] = labelTimes[labelCount - 1];
                    labelPoints[labelCount - 1] = null;
                    labelTimes[labelCount - 1] = -1L;
                    labelValues[labelCount - 1] = -1;
                    labelCount--;
                    i--;
                } else {
                    labelPoints[i].y -= 1.0F;
                    BitmapFont.fontNumbers.drawText(g, "" + labelValues[i], (int) labelPoints[i].x, (int) labelPoints[i].y);
                }
            }
            rope.draw(g);
        }

        // With the trajectory bought, all 40 stored points are drawn.
        if (Scene.trajectoryBought) {
            checkpointIndex = checkpoints.length;
        }

        g.setColor(-65536);
        // Starting at 2 means point 0 never joins a segment.
        for (int i = 2; i < checkpointIndex; i++) {
            g.drawLine(checkpoints[i][0], checkpoints[i][1], checkpoints[i - 1][0],
                checkpoints[i - 1][1]);
        }

        g.setColor(-6710887);
        for (int i = 2; i < previousCheckpoint; i++) {
            g.drawLine(savedCheckpoints[i][0], savedCheckpoints[i][1], savedCheckpoints[i - 1][0],
                savedCheckpoints[i - 1][1]);
        }

        if (withQueue) {
            drawQueue(g);
        }

        if (characterType == 0) {
            int absX = (int) (conePosition.x * MovingObject.worldScale);
            int absY = (int) (conePosition.y * MovingObject.worldScale);

            if (coneShown) {
                if (bombDropped && burning[0]) {
                    g.drawRegion(fireImage, fireFrame * 52, 0, 52, 86, 0, absX - 26, absY
                        - 86, 0);
                }
                g.drawImage(coneSprite, absX - 18, absY - 18, 0);
            }

            // The burst runs frames 1 to 6, advancing every third tick unless fuseExpired; past 6 it
            // stops and its image is released.
            if (state != 13 && explosionFrame > 0) {
                if (explosionFrame > 6) {
                    explosionFrame = 0;
                    burstImage = null;
                } else {
                    g.drawRegion(burstImage, (explosionFrame - 1) * 57, 0, 57, 57, 0, absX - 28,
                        absY - 28, 0);
                    if ((frameCounter + 1) % 3 == 0 && !fuseExpired) {
                        explosionFrame++;
                    }
                }
            }
        }

        g.translate(-edgeX, -baseY);
    }

    /**
     * The camera follows only while the player is above homeY when x is negative, or above 120
     * otherwise; cameraFollowing records which.
     */
    private void updateViewport(float cameraX, float cameraY) {
        if (player.position.x < 0.0F) {
            if (player.position.y < homeY) {
                cameraFollowing = true;
                moveCameraTo(cameraX, cameraY);
            } else {
                cameraFollowing = false;
            }
        } else if (player.position.y < 120.0F) {
            cameraFollowing = true;
            moveCameraTo(cameraX, cameraY);
        } else {
            cameraFollowing = false;
        }
    }

    /**
     * true selects the finer 0.015 step, false the coarser 0.05.
     */
    protected static void setPhysicsStep(boolean fine) {
        if (fine) {
            PhysicsWorld.setTimeStep(0.015F);
        } else {
            PhysicsWorld.setTimeStep(0.05F);
        }
    }

    private void updateCameraOffset(float x, float y) {
        float dx = x - halfWidth;
        float dy = y - homeY;
        edgeX = (int) (scaleX * dx);
        baseY = (int) (scaleY * dy);
        // Parallax layers are kept within the backdrop size minus the screen; treeLayerX has no bound.
        backgroundX = MathUtil.clamp((int) (parallaxX * dx), 0, maxViewX - GameLoop.screenWidth);
        backgroundY = MathUtil.clamp((int) (dy * parallaxY), 0, maxViewY - GameLoop.screenHeight);
        treeLayerX = (int) (dx * treeParallaxX);
    }

    private void setLauncherBaseRows(int rows) {
        launcherBaseRows = rows;
        // Computed in screen pixels, then converted to world units, so launcherHeight, launcherTopHeight and
        // launcherBaseHeight must already be set.
        anchorY = GameLoop.screenHeight - 28 - launcherHeight - (launcherTopHeight >> 2)
            - launcherBaseHeight * rows;
        anchorY = (int) (anchorY / MovingObject.worldScale);
    }

    private void setAltSpot(int centerShift, int y) {
        // Example: centerShift 160 puts altX exactly at halfWidth.
        altX = halfWidth - (160 - centerShift);
        altY = y;
    }

    private void drawQueue(Graphics g) {
        if (!showQueue) {
            return;
        }
        // Queued characters are drawn behind the spawn point from index 1, since index 0 is the
        // active one. Spacing is 50 pixels for up to 10, or 25 for up to 16 with hpCutAvailable.
        // Example: i 1 sits 100 pixels left.
        int absX = (int) (spawnX * MovingObject.worldScale);
        int absY = (int) (spawnY * MovingObject.worldScale);
        int pointDist = 50;
        int cnt = 10;
        if (Scene.hpCutAvailable) {
            cnt = 16;
            pointDist = 25;
        }

        int drawCnt = Math.min(cnt, characterCount);
        for (int i = 1; i < drawCnt; i++) {

            int slotX = absX - (i + 1) * pointDist;
            int slotY = absY - 50;
            if (burning[i]) {
                int frame = (fireFrame + i) % 6;
                g.drawRegion(fireImage, frame * 52, 0, 52, 86, 0, slotX + 24, slotY - 36, 0);
            }
            if (charImages[characterTypes[i]] != null) {
                g.drawImage(charImages[characterTypes[i]], slotX, slotY, 0);
            }
        }
    }

    private RigidBodyComposite buildFrame(int offsetX, int offsetY) {
        Vector parts = new Vector();
        addFrame(parts, 100, 100, 0, 0, 0);
        RigidBodyComposite composite = new RigidBodyComposite(parts, true, true);

        composite.setPosition(composite.position.x + offsetX, composite.position.y
            + offsetY);
        return composite;
    }

    // Builds the bodies, shapes and enemies of the given level, 1 to 17.
    private void buildLevels1To17(int level) {
        int i; int j;
        Vector parts;

        switch (level) {

            case 1:
                addCharacters(3, 0, 0, 0, 0);
                addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, 0.0F, -50.0F, 0);
                // i takes only -1 and 1, so each body in these loops is placed twice, mirrored
                // about x = 0. Later cases repeat this pattern.
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, i * 90, -50.0F, 0);
                    addPartWithLayer(1.0F, 100.0F, 20.0F, true, true, i * 50, -110.0F, 0);
                    addTriangle(1.0F, -50, 20, 0, -20, 50, 20, true, true, i * 50, -140.0F, 0);
                    spawnEnemy(true, 1.0F, i * 45, -bigTargetRadius);
                }
                // With suggestions enabled, this level gets two extra enemies.
                if (Scene.suggestionsEnabled) {
                    spawnEnemy(true, 1.0F, -150.0F, -bigTargetRadius);
                    spawnEnemy(false, 1.0F, -170 - bigTargetRadius - smallTargetRadius, -smallTargetRadius);
                }
                return;


            case 2:
                addCharacters(2, 0, 2, 0, 0);
                addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, 0.0F, -25.0F, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 100, -25.0F, 0);
                    addPartWithLayer(1.0F, 110.0F, 20.0F, true, true, i * 55, -60.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 55, -95.0F, 0);
                    spawnEnemy(true, 1.0F, i * 55, -bigTargetRadius);
                }
                addTriangle(1.0F, 65, 20, -65, 20, 0, -10, true, true, 0.0F, -135.0F, 0);
                addTriangle(1.0F, -25, 25, 25, -25, 25, 25, true, true, -90.0F, -95.0F, 0);
                addTriangle(1.0F, -25, 25, -25, -25, 25, 25, true, true, 90.0F, -95.0F, 0);
                spawnEnemy(true, 1.0F, 0.0F, -70 - bigTargetRadius);
                return;


            case 3:
                addCharacters(2, 1, 1, 0, 0);
                addPartWithLayer(1.0F, 80.0F, 50.0F, true, true, 0.0F, -75.0F, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 40, -25.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 100, -25.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 30, -125.0F, 0);
                    spawnEnemy(false, 1.0F, i * 70, -smallTargetRadius);
                    addTriangle(1.0F, i * 35, -25, 35, 25, -35, 25, true, true, -i * 75, -75.0F, 0);
                }
                addTriangle(1.0F, -50, 20, 0, -20, 50, 20, true, true, 0.0F, -170.0F, 0);
                spawnEnemy(true, 1.0F, 0.0F, -bigTargetRadius);
                spawnEnemy(false, 1.0F, 0.0F, -100 - smallTargetRadius);
                return;


            case 4:
                addCharacters(2, 0, 0, 0, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 40.0F, true, true, i * 90, -150.0F, 0);
                    for (j = 0; j < 2; ++j) {
                        // j gives x offsets of 20 and 60, so these triangles and enemies sit at ±20
                        // and ±60.
                        addTriangle(1.0F, -10, 30, 0, -30, 10, 30, false, false, (j * 40 + 20) * i, -30.0F, 0);
                        spawnEnemy(false, 1.0F, (j * 40 + 20) * i, -130 - smallTargetRadius);
                    }
                }
                // This plank uses layer 2, while the other bodies in this level use layer 0.
                addPartWithLayer(1.0F, 200.0F, 20.0F, false, false, 0.0F, -120.0F, 2);
                addTriangle(1.0F, -100, 20, 0, -20, 100, 20, true, true, 0.0F, -190.0F, 0);
                return;


            case 5:
                addCharacters(1, 1, 1, 0, 0);
                for (i = -1; i < 2; i += 2) {
                    for (j = 1; j < 4; ++j) {
                        // The 40x40 boxes are turned by pi/4, and the step unit is 20 * sqrt2,
                        // about 28.3. Going from j = 3 down to j = 1, x shrinks by that amount per
                        // step and y moves by that amount away from zero. This gives a diagonal
                        // stair on each side, and line 101 caps it at x = 0.
                        addPart(1.0F, 40.0F, 40.0F, MathUtil.SQRT_2 * (i * 20 * j), -40.0F + -(4 - j) * 20 * MathUtil.SQRT_2, 0.7853982F);
                    }
                    // This evaluates to about ±(113.14 - 8.28 - 1) = ±103.86.
                    addPartWithLayer(1.0F, 40.0F, 40.0F, true, true, (80.0F * MathUtil.SQRT_2 - (MathUtil.SQRT_2 * 40.0F - 40.0F) / 2.0F - 1.0F) * i, -20.0F, 0);
                    // (int)(20 * sqrt2) truncates 28.28 to 28, so the triangle spans x = -29..29 with
                    // its apex at y = -28.
                    addTriangle(1.0F, -(int) (20.0F * MathUtil.SQRT_2) - 1, 1, 0, -(int) (20.0F * MathUtil.SQRT_2), (int) (20.0F * MathUtil.SQRT_2) + 1, 1, true, true, MathUtil.SQRT_2 * (i * 80), -40.0F + -10.0F * MathUtil.SQRT_2, 0);
                    spawnEnemy(false, 1.0F, i * 40, -smallTargetRadius);
                }
                addPart(1.0F, 40.0F, 40.0F, 0.0F, -40.0F + -80.0F * MathUtil.SQRT_2, 0.7853982F);
                spawnEnemy(true, 1.0F, 0.0F, -bigTargetRadius);
                return;


            case 6:
                initLayout(40, 40, 160, 120, 1066, 480);
                addCharacters(1, 1, 1, 0, 0);
                for (i = -1; i < 2; i += 2) {
                    for (j = 0; j < 2; ++j) {
                        addPartWithLayer(1.0F, 20.0F, 80.0F, true, true, (j * 60 + 30) * i, -60.0F, 0);
                        addPartWithLayer(1.0F, 40.0F, 20.0F, true, true, (j * 60 + 30) * i, -110.0F, 0);
                    }
                    spawnEnemy(false, 1.0F, i * 60, -smallTargetRadius - 20);
                }
                addTriangle(1.0F, -120, 0, 0, -40, 120, 0, true, true, 0.0F, -160.0F, 0);
                addPartWithLayer(1.0F, 220.0F, 20.0F, true, true, 0.0F, -130.0F, 0);
                addPlainBox(220.0F, 10.0F, 0.0F, -15.0F);
                addPlainBox(260.0F, 10.0F, 0.0F, -5.0F);
                spawnEnemy(false, 1.0F, 0.0F, -smallTargetRadius - 20);
                return;


            case 7:
                // Every case that builds a parts vector sets chainMode. The levels made only of
                // separate parts leave it false.
                chainMode = true;
                addCharacters(2, 0, 0, 1, 0);

                parts = new Vector();

                addShape(parts, 1.0F, 20.0F, 100.0F, -80.0F, -50.0F, 0.0F, 0);
                addShape(parts, 1.0F, 20.0F, 100.0F, 0.0F, -50.0F, 0.0F, 0);
                addShape(parts, 1.0F, 20.0F, 100.0F, 80.0F, -50.0F, 0.0F, 0);
                addShape(parts, 1.0F, 60.0F, 40.0F, -40.0F, -20.0F, 0.0F, 0);
                addShape(parts, 1.0F, 60.0F, 20.0F, 40.0F, -30.0F, 0.0F, 0);
                addShape(parts, 1.0F, 180.0F, 20.0F, 0.0F, -110.0F, 0.0F, 0);

                addPiece(parts, 1.0F, 0, 0, 20, 0, 0, 20, 20.0F, -10.0F, 0);
                addPiece(parts, 1.0F, -20, 0, 0, 0, 0, 20, 60.0F, -10.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 20, 0, 0, 20, -140.0F, -10.0F, 0);
                addPiece(parts, 1.0F, -20, 0, 0, 0, 0, 20, -100.0F, -10.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 0, 60, -60, 60, -120.0F, -90.0F, 0);

                addShape(parts, 1.0F, 60.0F, 40.0F, -120.0F, -40.0F, 0.0F, 0);
                addShape(parts, 1.0F, 30.0F, 60.0F, -165.0F, -30.0F, 0.0F, 0);

                addBlob(3.0F, 20.0F, true, true, -80.0F, -20.0F, 0, false, 0);
                addBlob(3.0F, 20.0F, true, true, 80.0F, -20.0F, 0, false, 0);

                spawnEnemy(true, 1.0F, 0.0F, -60 - bigTargetRadius);
                spawnEnemy(true, 1.0F, 80.0F, -60 - bigTargetRadius);

                addCompositeAt(parts, true, true, 40, -20, 0.0F);
                return;

            case 8:
                addCharacters(0, 1, 0, 1, 1);

                // The texture size of 40 is twice the second addBlob argument of 20 used below.
                Disc.buildTextures(40, -1783445, -597873);
                for (i = -1; i < 2; i += 2) {
                    for (j = 0; j < 4; ++j) {
                        addBlob(1.0F, 20.0F, true, true, i * 80, -20 - j * 40, 0, true, 0);
                    }
                    addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, i * 50, -50.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 160.0F, true, true, i * 110, -80.0F, 0);
                    addBlob(1.0F, 20.0F, true, true, i * 40, -140.0F, 0, true, 0);
                    spawnEnemy(true, 1.0F, bigTargetRadius * i, -bigTargetRadius);
                }
                addBlob(1.0F, 20.0F, true, true, 0.0F, -140.0F, 0, true, 0);
                addPartWithLayer(1.0F, 120.0F, 20.0F, true, true, 0.0F, -110.0F, 0);
                addPartWithLayer(1.0F, 240.0F, 20.0F, true, true, 0.0F, -170.0F, 0);
                spawnEnemy(false, 1.0F, 0.0F, -smallTargetRadius - 35);
                return;


            case 9: {
                chainMode = true;
                addCharacters(0, 1, 0, 1, 1);

                parts = new Vector();

                // With a step of 0.62831855 radians (36 degrees), sqrt(2(1 - cos)) is the chord
                // length of a unit circle, about 0.618. So spikeBase = (int)(40 * 0.618) + 4 =
                // 24 + 4 = 28, and spikeHeight = (int)(40 * cos 18 degrees) = (int)38.04 = 38.
                int spikeBase = (int) (40.0F * MathUtil.sqrt(2.0F * (1.0F - MathUtil.cos(0.62831855F)))) + 4;
                int spikeHeight = (int) (40.0F * MathUtil.cos(0.31415927F));

                // radius = 20 + 40 / 0.618, about 84.72. The loop below places six 40x40 boxes on
                // that radius at 0, 36, ..., 180 degrees. The sine is negated so the arc runs into
                // negative y.
                float radius = 20.0F + 40.0F / MathUtil.sqrt(2.0F * (1.0F - MathUtil.cos(0.62831855F)));
                float angle = 0.0F;
                for (i = 0; i < 6; ++i) {
                    addShape(parts, 1.0F, 40.0F, 40.0F, radius * MathUtil.cos(angle), MathUtil.sin(angle) * -radius, -angle, 0);
                    angle += 0.62831855F;
                }
                // The spikes sit on a radius about 9% larger (about 92.4), at 18, 54, ..., 162
                // degrees, between the boxes.
                radius *= 1.091F;
                angle = 0.31415927F;
                for (i = 0; i < 5; ++i) {
                    addSpike(parts, -spikeBase / 2, spikeBase / 2, spikeHeight, radius * MathUtil.cos(angle), -radius * MathUtil.sin(angle), 1.5707964F - angle);
                    // The inner spike is turned by an extra pi and pushed out by spikeHeight * 2 / 3,
                    // which integer division makes 25. It is also two units narrower, with half-widths
                    // of 13 instead of 14.
                    addSpike(parts, -(spikeBase - 2) / 2, (spikeBase - 2) / 2, spikeHeight, (spikeHeight * 2 / 3 + radius) * MathUtil.cos(angle), -(spikeHeight * 2 / 3 + radius) * MathUtil.sin(angle), 1.5707964F - angle + 3.1415927F);
                    angle += 0.62831855F;
                }
                addCompositeAt(parts, true, true, 0, -20, 0.0F);

                for (i = -1; i < 2; i += 2) {
                    spawnEnemy(false, 1.0F, smallTargetRadius * i, -smallTargetRadius);
                    spawnEnemy(false, 1.0F, i * 3 * smallTargetRadius, -smallTargetRadius);
                }
                return;
            }

            case 10: {
                chainMode = true;
                addCharacters(0, 1, 3, 0, 0);
                // Cases 6, 10, 11, 16 and 17 call initLayout, each with its own argument set. The
                // other levels leave the layout as it was.
                initLayout(40, 40, 160, 120, 1120, 480);

                parts = new Vector();

                for (i = -1; i < 2; i += 2) {
                    addShape(parts, 1.0F, 30.0F, 30.0F, i * 45, -15.0F, 0.0F, 2);
                    addShape(parts, 1.0F, 30.0F, 30.0F, i * 75, -15.0F, 0.0F, 2);
                    addShape(parts, 1.0F, 20.0F, 40.0F, i * 40, -50.0F, 0.0F, 2);
                }
                addShape(parts, 1.0F, 30.0F, 30.0F, 105.0F, -15.0F, 0.0F, 2);
                addShape(parts, 1.0F, 40.0F, 40.0F, 140.0F, -10.0F, 0.0F, 2);
                addShape(parts, 1.0F, 60.0F, 20.0F, 0.0F, -10.0F, 0.0F, 2);
                addShape(parts, 1.0F, 30.0F, 20.0F, 65.0F, -60.0F, 0.0F, 2);
                addShape(parts, 1.0F, 60.0F, 20.0F, 0.0F, -60.0F, 0.0F, 2);
                spawnEnemy(false, 1.0F, -smallTargetRadius - 10, -20 - smallTargetRadius - 30);
                spawnEnemy(false, 1.0F, smallTargetRadius - 10, -20 - smallTargetRadius - 30);

                Vector2 origin = new Vector2(-60.0F, -50.0F);
                Vector2 center = new Vector2(origin);
                // Half of the 100-long bar at 30 degrees is subtracted, so the bar's centre lands
                // at about (-103.3, -75) and one end reaches origin.
                center.subtract(100.0F * MathUtil.cos(0.5235988F) / 2.0F, 100.0F * MathUtil.sin(0.5235988F) / 2.0F);
                // The same object is kept in bossBar and added to parts, so the field refers to
                // a body that becomes part of the mechanism.
                bossBar = createPart(1.0F, 100.0F, 20.0F, true, true, center.x, center.y, 0.5235988F, 2);
                parts.addElement(bossBar);
                addPointsToCollect(2);
                // boxCount is incremented only here, once for the bar in bossBar.
                ++boxCount;

                center.set(origin);
                // The 40x30 block's centre is 119 units back from origin along the same 30-degree
                // line, at about (-163.1, -109.5).
                center.subtract(119.0F * MathUtil.cos(0.5235988F), 119.0F * MathUtil.sin(0.5235988F));
                // bossBarHalfLength is assigned only in this case.
                bossBarHalfLength = 50;
                addShape(parts, 1.0F, 40.0F, 30.0F, center.x, center.y, 0.5235988F, 2);
                addPiece(parts, 1.0F, -20, 10, 20, 0, 20, 50, -110.0F, -5.0F, 2);
                addPiece(parts, 1.0F, -20, 30, 0, 0, 0, 40, -60.0F, -50.0F, 2);
                addPiece(parts, 1.0F, 0, 0, 30, 0, 0, 20, 65.0F, -40.0F, 2);
                RigidBodyComposite mechanism = new RigidBodyComposite(parts, true, true);
                // The mechanism is shifted by (-10, -30) after construction, which moves every
                // part offset given above.
                mechanism.setPosition(mechanism.position.x + -10.0F, mechanism.position.y + -30.0F);
                mechanism.layer = 2;
                world.addBody(mechanism);

                // The texture size of 30 is twice the second addBlob argument of 15 used below,
                // as in case 8 with 40 and 20. Keep the two in step.
                Disc.buildTextures(30, -1783445, -597873);
                for (i = 0; i < 7; ++i) {
                    addBlob(1.0F, 15.0F, true, true, i * 30 - 75 - 10, -15.0F, 0, true, 0);
                }
                addPlainBox(16.0F, 16.0F, 138.0F, -8.0F);
                return;
            }


            case 11:
                chainMode = true;
                addCharacters(1, 2, 1, 1, 0);
                // The enemy tour of this level always runs along x, from the lowest x up.
                alwaysTourAlongX = true;
                initLayout(80, 80, 160, 120, 1066, 480);

                parts = new Vector();

                addPiece(parts, 1.0F, -30, 48, 30, -47, 30, 48, -95.0F, -48.0F, 0);
                addPiece(parts, 1.0F, -15, -48, 15, -48, -15, 48, -50.0F, -48.0F, 0);
                addPiece(parts, 1.0F, -8, 12, 0, -12, 20, -12, -29.0F, -84.0F, 0);

                addPiece(parts, 1.0F, 30, 48, -30, 48, -30, -47, 95.0F, -48.0F, 0);
                addPiece(parts, 1.0F, -15, -48, 15, -48, 15, 48, 50.0F, -48.0F, 0);
                addPiece(parts, 1.0F, 8, 12, -20, -12, 0, -12, 29.0F, -84.0F, 0);

                addShape(parts, 1.0F, 138.0F, 24.0F, 0.0F, -108.0F, 0.0F, 0);

                addPiece(parts, 1.0F, -23, 29, 0, -29, 11, 29, -36.0F, -149.0F, 0);
                addPiece(parts, 1.0F, -11, -29, 11, -29, 0, 29, -19.0F, -149.0F, 0);

                addPiece(parts, 1.0F, 0, -29, 23, 29, -11, 29, 36.0F, -149.0F, 0);
                addPiece(parts, 1.0F, -11, -29, 11, -29, 0, 29, 19.0F, -149.0F, 0);

                addShape(parts, 0.0F, 70.0F, 28.0F, 0.0F, -192.0F, 0.0F, 0);

                addPiece(parts, 1.0F, -10, 43, -4, -43, 10, 43, -16.0F, -249.0F, 0);
                addPiece(parts, 1.0F, -10, -43, 10, -43, 4, 43, -10.0F, -249.0F, 0);

                addPiece(parts, 1.0F, -10, 43, 4, -43, 10, 43, 16.0F, -249.0F, 0);
                addPiece(parts, 1.0F, -10, -43, 10, -43, -4, 43, 10.0F, -249.0F, 0);

                addPiece(parts, 1.0F, -20, 55, -10, -55, 20, 55, 0.0F, -347.0F, 0);
                addPiece(parts, 1.0F, -10, -55, 10, -55, 20, 55, 5.0F, -347.0F, 0);

                addComposite(parts, true, true);
                spawnEnemy(true, 1.0F, 0.0F, -bigTargetRadius);
                spawnEnemy(false, 1.0F, -bigTargetRadius - smallTargetRadius, -smallTargetRadius);
                spawnEnemy(false, 1.0F, bigTargetRadius + smallTargetRadius, -smallTargetRadius);
                spawnEnemy(false, 1.0F, 0.0F, -100 - bigTargetRadius - smallTargetRadius);
                spawnEnemy(true, 1.0F, -300 - bigTargetRadius, -bigTargetRadius);
                return;


            case 12: {
                chainMode = true;
                addCharacters(1, 3, 1, 0, 0);

                // These are successive y levels, all negative. The heights and centres below are
                // derived from their differences. For example, the 14-wide shapes are 160 - 100 =
                // 60 tall and centred at (-160 + -100) / 2 = -130. Changing one entry moves every
                // shape built from it.
                int[] yLevels = new int[]{-30, -60, -100, -160, -180};

                parts = new Vector();

                addShape(parts, 1.0F, 40.0F, -yLevels[0], -140.0F, yLevels[0] / 2, 0.0F, 0);
                addShape(parts, 1.0F, 40.0F, -yLevels[1], -100.0F, yLevels[1] / 2, 0.0F, 0);
                addShape(parts, 1.0F, 160.0F, 21.0F, 0.0F, yLevels[2] + 10, 0.0F, 2);
                addShape(parts, 1.0F, 20.0F, -(yLevels[2] + 20), -70.0F, (yLevels[2] + 20) / 2, 0.0F, 0);
                addShape(parts, 1.0F, 20.0F, -(yLevels[2] + 20), 70.0F, (yLevels[2] + 20) / 2, 0.0F, 0);
                addShape(parts, 1.0F, 14.0F, -(yLevels[3] - yLevels[2]), -33.0F, (yLevels[3] + yLevels[2]) / 2, 0.0F, 0);
                addShape(parts, 1.0F, 14.0F, -(yLevels[3] - yLevels[2]), 33.0F, (yLevels[3] + yLevels[2]) / 2, 0.0F, 0);

                addPiece(parts, 1.0F, 0, 0, 40, yLevels[1] - yLevels[0], 40, 0, -140.0F, (yLevels[1] + yLevels[0]) / 2, 0);
                addPiece(parts, 1.0F, 0, 0, 40, yLevels[2] - yLevels[1], 40, 0, -100.0F, (yLevels[2] + yLevels[1]) / 2, 0);
                addPiece(parts, 1.0F, 0, 0, 40, yLevels[3] - yLevels[2], 40, 0, -60.0F, (yLevels[3] + yLevels[2]) / 2, 0);
                addPiece(parts, 1.0F, 0, 0, 0, yLevels[3] - yLevels[2], 40, 0, 60.0F, (yLevels[3] + yLevels[2]) / 2, 0);
                // With the 0.1 offset the centre becomes -169.9 rather than -170. Case 16 uses
                // -189.9 at the matching spot.
                addPiece(parts, 1.0F, -40, 0, 0, yLevels[4] - yLevels[3], 40, 0, 0.0F, 0.1F + (yLevels[4] + yLevels[3]) / 2, 0);
                addPiece(parts, 1.0F, -120, 0, 0, yLevels[0], 0, 0, -220.0F, yLevels[0] / 2, 0);

                addComposite(parts, true, true);

                spawnEnemy(true, 1.0F, -bigTargetRadius, -bigTargetRadius);
                spawnEnemy(false, 1.0F, smallTargetRadius, -smallTargetRadius);
                // This enemy sits at y = -100 - bigTargetRadius.
                spawnEnemy(true, 1.0F, 0.0F, yLevels[2] - bigTargetRadius);
                spawnEnemy(false, 1.0F, smallTargetRadius + 90, -smallTargetRadius);
                return;
            }


            case 13:
                addCharacters(2, 1, 1, 1, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 30.0F, 60.0F, true, true, i * 35, -30.0F, 2);
                    addPartWithLayer(1.0F, 26.0F, 60.0F, true, true, i * 95, -30.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 60.0F, true, true, i * 130, -30.0F, 2);
                    addPartWithLayer(1.0F, 60.0F, 20.0F, true, true, i * 65, -70.0F, 0);
                    addPartWithLayer(1.0F, 44.0F, 20.0F, true, true, i * 116, -70.0F, 2);
                    spawnEnemy(false, 1.0F, i * 65, -smallTargetRadius);
                }
                addPartWithLayer(1.0F, 70.0F, 20.0F, true, true, 0.0F, -70.0F, 2);
                spawnEnemy(false, 1.0F, 0.0F, -smallTargetRadius);
                return;


            case 14:
                // Unlike the other cases, this level resets the character queue and adds animals one
                // at a time instead of calling addCharacters.
                resetQueue();
                addCharacter(1);
                addCharacter(1);
                addCharacter(4);
                addCharacter(4);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 60.0F, true, true, i * 40, -30.0F, 2);
                    addPartWithLayer(1.0F, 20.0F, 60.0F, true, true, i * 100, -30.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 40, -105.0F, 0);
                    addPartWithLayer(1.0F, 70.0F, 20.0F, true, true, i * 75, -70.0F, 0);
                    spawnEnemy(false, 1.0F, smallTargetRadius * i, -80 - smallTargetRadius);
                }
                addPartWithLayer(1.0F, 100.0F, 20.0F, true, true, 0.0F, -140.0F, 0);
                addPartWithLayer(1.0F, 80.0F, 20.0F, true, true, 0.0F, -70.0F, 2);
                addTriangle(1.0F, 0, 0, 60, -70, 60, 0, true, true, -80.0F, -115.0F, 0);
                addTriangle(1.0F, 0, 0, 0, -70, 60, 0, true, true, 80.0F, -115.0F, 0);
                addTriangle(1.0F, -50, 0, 0, -40, 50, 0, true, true, 0.0F, -170.0F, 0);
                spawnEnemy(true, 1.0F, 0.0F, -bigTargetRadius);
                return;



            case 15:
                chainMode = true;
                addCharacters(1, 2, 1, 1, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(2.0F, 20.0F, 80.0F, true, true, i * 120, -40.0F, 0);

                    parts = new Vector();
                    addShape(parts, 1.0F, 13.0F, 13.0F, 6.5F * i, -47.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 16.0F, 40.0F, i * 21, -40.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 13.0F, 13.0F, 35.5F * i, -47.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 16.0F, 40.0F, i * 50, -40.0F, 0.0F, 0);
                    addShape(parts, 2.0F, 80.0F, 20.0F, i * 20, -10.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 20.0F, 80.0F, -i * 10, -60.0F, 0.0F, 0);
                    // Each mirrored compound is attached at x = -i * 110, on the side opposite its
                    // +i shape offsets.
                    addCompositeAt(parts, true, true, -i * 110, -80, 0.0F);

                    spawnEnemy(false, 1.0F, (smallTargetRadius + 10) * i, -smallTargetRadius - 20 - 80);
                    spawnEnemy(true, 1.0F, bigTargetRadius * i, -bigTargetRadius);
                }

                parts = new Vector();
                addShape(parts, 2.0F, 20.0F, 80.0F, 50.0F, -40.0F, 0.0F, 2);
                addShape(parts, 2.0F, 20.0F, 80.0F, -50.0F, -40.0F, 0.0F, 2);
                addShape(parts, 2.0F, 100.0F, 20.0F, 0.0F, -90.0F, 0.0F, 2);
                addShape(parts, 1.0F, 20.0F, 80.0F, 0.0F, -140.0F, 0.0F, 0);

                addPiece(parts, 1.0F, 0, 0, 140, -60, 140, 0, -70.0F, -210.0F, 0);
                addPiece(parts, 1.0F, 0, -60, 140, 0, 0, 0, 70.0F, -210.0F, 0);
                break;


            case 16:
                chainMode = true;
                addCharacters(1, 2, 1, 1, 0);
                initLayout(40, 40, 52, 120, 1166, 480);

                parts = new Vector();
                addShape(parts, 2.0F, 20.0F, 60.0F, 0.0F, -30.0F, 0.0F, 0);
                addShape(parts, 1.0F, 160.0F, 20.0F, 0.0F, -70.0F, 0.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 20, 0, 0, 20, -70.0F, -50.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 20, 0, 20, 20, 70.0F, -50.0F, 0);

                for (i = -2; i < 3; ++i) {
                    addShape(parts, 1.0F, 20.0F, 20.0F, i * 35, -90.0F, 0.0F, 0);
                }
                // This first compound is attached at x = -100. The loop below attaches two more at
                // i * 110 - 100, which is -210 and 10.
                addCompositeAt(parts, true, true, -100, 0, 0.0F);

                for (i = -1; i < 2; i += 2) {
                    parts = new Vector();
                    addShape(parts, 1.0F, 60.0F, 100.0F, 0.0F, -50.0F, 0.0F, 0);

                    addShape(parts, 1.0F, 14.0F, 40.0F, i * -23, -120.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 14.0F, 40.0F, i * 23, -120.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 60.0F, 20.0F, 0.0F, -150.0F, 0.0F, 0);

                    addPiece(parts, 1.0F, 0, 0, 16, 0, 0, 16, -8.0F, -132.0F, 0);
                    addPiece(parts, 1.0F, 0, 0, 16, 0, 16, 16, 8.0F, -132.0F, 0);
                    addPiece(parts, 1.0F, -40, 0, 0, -60, 40, 0, 0.0F, -189.9F, 0);

                    addCompositeAt(parts, true, true, i * 110 - 100, 0, 0.0F);

                    // The enemies use the same x as the compound of this pass, so they stay under
                    // it if that offset changes.
                    spawnEnemy(false, 1.0F, i * 110 - 100, -100 - smallTargetRadius);
                    spawnEnemy(true, 1.0F, i * 40 - 100, -bigTargetRadius);
                }
                return;

            case 17: {
                chainMode = true;
                addCharacters(6, 0, 0, 0, 0);
                setLauncherBaseRows(8);
                initLayout(120, 80, 160, 120, 1066, 480);

                parts = new Vector();
                float cos = MathUtil.cos(0.44879895F);
                float sin = MathUtil.sin(0.44879895F);
                addShape(parts, 1.0F, 40.0F, 40.0F, 0.0F, -20.0F, 0.0F, 0);
                addShape(parts, 1.0F, 20.0F, 360.0F, 0.0F, -220.0F, 0.0F, 2);

                addPiece(parts, 1.0F, 0, 0, 20, -40, 20, 0, -30.0F, -20.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 0, -40, 20, 0, 30.0F, -20.0F, 0);

                addPiece(parts, 1.0F, 0, 0, 10, -60, 10, 0, -15.0F, -70.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 0, -60, 10, 0, 15.0F, -70.0F, 0);

                addPiece(parts, 1.0F, -10, 0, 0, -80, 10, 0, 0.0F, -440.0F, 0);

                float angle = 0.44879895F;
                for (i = 0; i < 5; ++i) {
                    // The five branch pairs shrink from 80 to 40 long and step 60 further from
                    // zero in y each time. Each pair is mirrored by negating x and the angle. For
                    // i = 0, x = 5 + 80 * cos(25.7 degrees), about 77.1, and y = -110 - 80 *
                    // 0.434, about -144.7.
                    float length = 80 - i * 10;
                    float x = 5.0F + cos * length;
                    float y = -110 - i * 60 - sin * length;
                    addShape(parts, 1.0F, length * 2.0F, 14.0F, x, y, -angle, 0);
                    addShape(parts, 1.0F, length * 2.0F, 14.0F, -x, y, angle, 0);
                    // Each step tilts the branches 7.5 degrees (pi/24) further. cos and sin are
                    // refreshed after the increment, because the first pass uses the values
                    // computed before the loop.
                    angle = (float) (angle + 0.1308996938995747);
                    cos = MathUtil.cos(angle);
                    sin = MathUtil.sin(angle);
                }

                for (i = -1; i < 2; i += 2) {
                    spawnEnemy(false, 1.0F, i * 25, -270.0F);
                    spawnEnemy(false, 1.0F, i * 25, -210.0F);
                    spawnEnemy(true, 1.0F, i * 28, -153.0F);
                }
                break;
            }

            // Level numbers outside 1..17 build nothing and leave every field unchanged.
            default:
                return;
        }
        // Only cases 15 and 17 reach this line, because every other case returns. It finishes the
        // compound body left in parts, which in case 15 is the one built after the loop. Java's
        // definite-assignment rule requires parts to be assigned on every path that breaks here,
        // so a new case ending in break must build a parts vector first.
        addComposite(parts, true, true);
    }


	private void paintLayer(Graphics graphics) {
		if (backgroundImages != null) {
			// Needs backgroundImages to hold at least four images.
			graphics.drawRegion(
					backgroundImages[0],
					Math.max(tileWidth - backgroundX + tileOverlap, 0),
					0,
					Math.min(backgroundX + tileOverlap, tileWidth),
					Math.max(0, (tileHeight << 1) - backgroundY),
					0,
					0,
					backgroundY,
					0
			);
			
			graphics.drawRegion(backgroundImages[1], 0, 0, Math.max(0, tileWidth - backgroundX - tileOverlap), Math.max(0, (tileHeight << 1) - backgroundY), 0, backgroundX + tileOverlap, backgroundY, 0);
			graphics.drawRegion(
					backgroundImages[2],
					Math.max(tileWidth - backgroundX + tileOverlap, 0),
					Math.max(0, tileHeight - backgroundY),
					Math.min(backgroundX + tileOverlap, tileWidth),
					Math.min(backgroundY, tileHeight),
					0,
					0,
					0,
					0
			);
			graphics.drawRegion(backgroundImages[3], 0, Math.max(0, tileHeight - backgroundY), Math.max(0, tileWidth - backgroundX - tileOverlap), Math.min(tileHeight, backgroundY), 0, backgroundX + tileOverlap, 0, 0);
		}
		if (state == 14) {
			// The ground's displacement from its start point, scaled by worldScale and truncated to whole
			// pixels.
			int groundX = (int) ((ground.vertices[0].x - ground.centerX) * MovingObject.worldScale);
			int groundY = (int) ((ground.vertices[0].y - ground.centerY) * MovingObject.worldScale);
			if (this.treeImages != null) {
				// Trees move by treeParallaxX times the ground's horizontal displacement, opposite to it.
				int offsetX = treeLayerX - (int) (treeParallaxX * groundX);
				graphics.translate(offsetX, baseY + groundY);
				for (int i = 0; i < this.treePositions.length; i++) {
					// Culls trees outside the view: drawn only if its span [x, x + treeWidth)
					// overlaps the visible range [-offsetX, -offsetX + GameLoop.screenWidth).
					if (this.treePositions[i][0] + treeWidth > -offsetX && this.treePositions[i][0] < -offsetX + GameLoop.screenWidth) {
						// Two consecutive tree positions share one image, so treeImages needs at
						// least (treePositions.length + 1) / 2 entries.
						graphics.drawImage(this.treeImages[i>>1], this.treePositions[i][0], this.treePositions[i][1], 0);
					}
				}
				// Undoes the translation exactly, so later drawing is not shifted.
				graphics.translate(-offsetX, -baseY - groundY);
			}
			if (grassImage != null) {
				// repeated horizontally, wrapping every tileWidth pixels
				graphics.drawImage(grassImage, edgeX - (edgeX / tileWidth) * tileWidth + groundX, GameLoop.screenHeight + baseY + groundY, 36);
				graphics.drawImage(grassImage, edgeX - (edgeX / tileWidth + 1) * tileWidth + groundX, GameLoop.screenHeight + baseY + groundY, 36);
				// A third copy one tile to the right covers the gap the groundX shift can open. With
				// edgeX 250 and tileWidth 100, copies land at 50, -50 and 150. Division truncates
				// toward zero, so edgeX -30 gives -30, -130 and 70.
				graphics.drawImage(grassImage, edgeX - (edgeX / tileWidth -1) * tileWidth + groundX, GameLoop.screenHeight + baseY + groundY, 36);
			}
		} else {
			if (this.treeImages != null) {
				graphics.translate(treeLayerX, baseY);
				for (int i = 0; i < this.treePositions.length; i++) {
					if (this.treePositions[i][0] + treeWidth > -treeLayerX && this.treePositions[i][0] < -treeLayerX + GameLoop.screenWidth) {
						graphics.drawImage(this.treeImages[i>>1], this.treePositions[i][0], this.treePositions[i][1], 0);
					}
				}
				graphics.translate(-treeLayerX, -baseY);
			}
			if (grassImage != null) {
				graphics.drawImage(grassImage, edgeX - (edgeX / tileWidth) * tileWidth, GameLoop.screenHeight + baseY, 36);
				graphics.drawImage(grassImage, edgeX - (edgeX / tileWidth + 1) * tileWidth, GameLoop.screenHeight + baseY, 36);
			}
		}
	}
	
	private RigidBodyComposite createShape(int height, int x) {
		// Rounds down to a multiple of 14 so the /14 fractions below divide exactly: height 100 gives
		// 98, and 3*98/14 is 21.
		int cellHeight = height - height % 14;
		
		Vector parts = new Vector();
		float density = 1.0f;
		
		addShape(parts, density, 40, cellHeight, 20, -cellHeight / 2f, 0, 1);

		addPiece(parts, density, 0, 0, 40, -10, 40, 0, 20, -cellHeight - 5, 1);
		
		addPiece(parts, density, 0, 0, 20, -3*(cellHeight)/14, 20, 2*(cellHeight)/14, -10, 25f*cellHeight/140f + -cellHeight, 1);
		
		addPiece(parts, density, 0, 0, 48, -6 * cellHeight / 14, 48, 0, -24, 8f*cellHeight/14f + -cellHeight, 1);

		
		addShape(parts, density, 24, 3*cellHeight/14, -12, -15f*cellHeight/140f, 0, 1);
		
		addPiece(parts, density, 0, 0, 24, 0, 24, 15*cellHeight/140, -36, -22.5f*cellHeight/140f, 1);

		addPiece(parts, density, 0, 0, 12, -15 * cellHeight / 140, 12, 0, -30, - 7.5f*cellHeight/140f, 1);
		

		addShape(parts, density, 76, 4*cellHeight/14, 2, 2*cellHeight/14, 0, 1);
		
		addPiece(parts, density, 0, 0, 76, 0, 0, 3*cellHeight/14, 1.99f, cellHeight*55/140f, 1);
		
		addPiece(parts, density, 0, 0, -88, cellHeight*14/14, -60, cellHeight*3/14*4/5-1, -4, cellHeight*7/14+cellHeight*40/140f, 1);

		// This piece uses twice the density of the others.
		addPiece(parts, 2*density, 0, 0, 0, cellHeight*14/14, -88, cellHeight*14/14, -4, cellHeight*7/14+cellHeight*40/140f, 1);
		
		// For cellHeight 98, y is -(28 + 98) = -126.
		int y = -(int) (cellHeight*40/140f + cellHeight*14/14);
		RigidBodyComposite shape = new RigidBodyComposite(parts, false, false);
		shape.setPosition(shape.position.x + 0 + x, y + shape.position.y + 0);
		return shape;
	}

	/** Builds the bodies, characters and enemies of the given level, 18 to 34. */
	private void buildLevels18To34(int level) {
		Vector bodies;
		switch (level) {
		case 18:
			chainMode = true;
			addCharacters(1, 1, 1, 0, 2);
			initLayout(40, 40, 85, 120, 1173, 480);
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 120.0F, 20.0F, 60.0F, -10.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 120.0F, 20.0F, 60.0F, -70.0F, 0.0F, 2);

			addShape(bodies, 1.0F, 20.0F, 40.0F, 10.0F, -40.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 40.0F, 110.0F, -40.0F, 0.0F, 2);

			addShape(bodies, 3.0F, 80.0F, 60.0F, -40.0F, -30.0F, 0.0F, 2);

			addShape(bodies, 1.0F, 20.0F, 200.0F, 10.0F, -180.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 160.0F, 110.0F, -160.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 140.0F, -70.0F, -130.0F, 0.0F, 2);
			addShape(bodies, 3.0F, 30.0F, 140.0F, 135.0F, -70.0F, 0.0F, 2);

			addPiece(bodies, 1.0F, 0, 0, 60, 0, 0, 60, 180.0F, -110.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 100, -20, 90, 0, 170.0F, -149.99F, 2);
			addPiece(bodies, 1.0F, 0, 0, 30, -50, 30, 0, 85.0F, -105.0F, 2);

			addPiece(bodies, 1.0F, 0, 0, 40, -30, 40, 50, -100.0F, -40.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, -20, -50, 40, -30, -110.0F, -75.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, -120, -40, -30, -30, -140.0F, -100.0F, 2);

			// side takes only -1 and 1, so each pair is mirrored about x = 10, 110 or -70. For
			// example, side * 20 + 10 gives -10 and 30.
			for (int side = -1; side < 2; side += 2) {
				addShape(bodies, 1.0F, 20.0F, 14.0F, side * 20 + 10, -240.0F, 0.0F, 2);
				addShape(bodies, 1.0F, 40.0F, 14.0F, side * 30 + 10, -200.0F, 0.0F, 2);
				addShape(bodies, 1.0F, 20.0F, 14.0F, side * 20 + 110, -200.0F, 0.0F, 2);
				addShape(bodies, 1.0F, 20.0F, 14.0F, side * 20 - 70, -170.0F, 0.0F, 2);
			}

			addCompositeAt(bodies, true, true, -80, 1, 0.0F);

			spawnEnemy(true, 1.0F, -40.0F, -20 - bigTargetRadius + 1);
			spawnEnemy(true, 1.0F, -120.0F, -60 - bigTargetRadius + 1);

			spawnEnemy(false, 1.0F, 0.0F, -20 - smallTargetRadius);
			spawnEnemy(false, 1.0F, -20.0F, -80 - smallTargetRadius);

			break;
		case 19:
			resetQueue();
			addCharacter(1);
			addCharacter(1);
			addCharacter(4);
			addPartWithLayer(1.0F, 100.0F, 20.0F, true, true, 0.0F, -40.0F, 0);
			bodies = null;
			for (int side = -1; side < 2; side += 2) {
				addPartWithLayer(1.0F, 14.0F, 30.0F, true, true, side * 40, -15.0F, 0);
				addPartWithLayer(1.0F, 60.0F, 40.0F, true, true, side * 100, -20.0F, 0);
				addPartWithLayer(1.0F, 14.0F, 40.0F, true, true, side * 123, -60.0F, 0);
				bodies = new Vector<>();
				addShape(bodies, 0.1F, 8.0F, 20.0F, side * 20, -60.0F, 0.0F, 0);
				addPiece(bodies, 0.1F, -10, -10, 10, -10, 0, 10, side * 20, -65.0F, 0);
				addComposite(bodies, true, true);
				spawnEnemy(true, 1.0F, side * 95, -40 - bigTargetRadius);

			}
			spawnEnemy(false, 1.0F, 0.0F, -smallTargetRadius);
			break;
		case 20: {
			chainMode = true;
			resetQueue();
			addCharacter(1);
			addCharacter(1);
			addCharacter(2);
			addCharacter(4);
			initLayout(40, 40, 160, 120, 1120, 480);

			Vector2 v = new Vector2(-60.0F, -50.0F);
			new Vector2(v).subtract(120.0F * MathUtil.cos(0.5235988F) / 2.0F,
					120.0F * MathUtil.sin(0.5235988F) / 2.0F);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 60.1F, 40.0F, -30.0F, -60.0F, 0.0F, 0);
			addShape(bodies, 2.0F, 60.1F, 40.0F, 30.0F, -60.0F, 0.0F, 0);

			addShape(bodies, 1.0F, 20.0F, 80.0F, -70.0F, -100.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 40.0F, -70.0F, -20.0F, 0.0F, 2);

			addShape(bodies, 1.0F, 14.0F, 40.0F, 52.99F, -99.99F, 0.0F, 2);
			addShape(bodies, 1.0F, 14.0F, 40.0F, -7.1F, -99.99F, 0.0F, 2);

			addShape(bodies, 1.0F, 60.0F, 14.0F, -110.0F, -33.01F, 0.0F, 0);
			addShape(bodies, 1.0F, 80.0F, 14.0F, -120.0F, -66.99F, 0.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 40, 0, 0, 40, -40.0F, -20.0F, 0);
			addPiece(bodies, 1.0F, -30, 0, 30, 0, 0, 10, 30.0F, -35.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 30, 30, 0, 40, 75.0F, -60.0F, 0);

			bossBar = createPart(1.0F, 120.0F, 20.0F, true, true, -120.0F, -50.0F, 0.0F, 2);
			bossBarHalfLength = 60;
			// boxCount is incremented rather than set, so each active body created adds one to
			// it.
			boxCount++;
			bodies.addElement(bossBar);
			addPointsToCollect(2);
			addBlob(3.0F, 30.0F, true, true, -58.0F, -30.0F, 2, false, 0);

			// d is the length of (10, 30), since 10² + 30² = 1000, so (nx, ny) ≈ (0.316, 0.949) is
			// a unit vector. The arm is shifted 10 along it and 70 - d ≈ 38.38 across it, and
			// tilted by -atan(nx) ≈ -0.307 rad.
			float d = MathUtil.sqrt(1000.0F);

			// arm
			float nx = 10.0F / d;
			float ny = 30.0F / d;
			addShape(bodies, 2.0F, 140.0F, 20.0F, 60.0F + 10.0F * nx + (70.0F - d) * ny,
					ny * 10.0F + -40.0F - (70.0F - d) * nx, -(float) Math.atan(nx), 3);

			addCompositeAt(bodies, true, true, -30, -17, 0.3926991F);
			spawnEnemy(false, 1.0F, -45.0F, -113.0F);
			spawnEnemy(false, 1.0F, 10.0F, -92.0F);
			spawnEnemy(true, 1.0F, -130.0F, -bigTargetRadius);
			break;
		}
		case 21:
			chainMode = true;
			addCharacters(1, 1, 1, 2, 0);

			addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, -200.0F, -50.0F, 0);
			addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, -110.0F, -50.0F, 0);
			addPartWithLayer(1.0F, 140.0F, 50.0F, true, true, -150.0F, -125.0F, 2);
			addPartWithLayer(1.0F, 50.0F, 30.0F, true, true, -165.0F, -15.0F, 0);
			spawnEnemy(false, 1.0F, -165.0F, -30 - smallTargetRadius);

			bodies = new Vector<>();

			for (int side = -1; side < 2; side += 2) {
				addRing(bodies, 15.0F, side * 30 + 0, -65.0F, 3);
				addShape(bodies, 1.0F, 14.0F, 130.0F, side * 52 + 0, -95.0F, 0.0F, 2);
				addShape(bodies, 1.0F, 24.0F, 30.0F, side * 47 + 0, -15.0F, 0.0F, 2);
			}

			addShape(bodies, 1.0F, 90.0F, 40.0F, 0.0F, -100.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 10.0F, 40.0F, 0.0F, -140.0F, 0.0F, 0);

			addShape(bodies, 1.0F, 118.0F, 20.0F, 0.0F, -170.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 30.0F, 30.0F, 0.0F, -65.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 90.0F, 20.0F, 0.0F, -40.0F, 0.0F, 0);

			addPiece(bodies, 0.1F, 0, 0, 20, -10, 20, 0, -49.0F, -185.0F, 0);
			addPiece(bodies, 0.1F, 0, 0, 20, 10, 0, 10, 49.0F, -185.0F, 0);
			addComposite(bodies, true, true);

			spawnEnemy(false, 1.0F, 0.0F, -smallTargetRadius);
			spawnEnemy(false, 1.0F, -25.0F, -120 - smallTargetRadius);
			spawnEnemy(true, 1.0F, 25.0F, -120 - bigTargetRadius);

			break;
		case 22: {
			alwaysTourAlongX = true;
			addCharacters(1, 1, 1, 1, 0);

			addPartWithLayer(2.0F, 220.0F, 20.0F, true, true, 0.0F, -70.0F, 2);
			addPartWithLayer(2.0F, 20.0F, 60.0F, true, true, 100.0F, -30.0F, 0);
			addPartWithLayer(2.0F, 20.0F, 60.0F, true, true, -100.0F, -30.0F, 0);

			// 0.7853982 is π/4 (45°). diagonal = 110·√2 ≈ 155.56 is the diagonal of a 110 by 110
			// square, so each beam at ±π/4 below has length diagonal + 20 ≈ 175.56.
			float diagonal = MathUtil.SQRT_2 * 110.0F;

			Vector bridge = new Vector<>();
			addShape(bridge, 1.0F, diagonal + 20.0F, 20.0F, -MathUtil.SQRT_2 * 21.0F / 2.0F - 55.0F,
					-80.0F - MathUtil.SQRT_2 / 2.0F - 55.0F, -0.7853982F, 0);
			addShape(bridge, 1.0F, diagonal + 20.0F, 20.0F, 55.0F + MathUtil.SQRT_2 * 21.0F / 2.0F,
					-80.0F - MathUtil.SQRT_2 / 2.0F - 55.0F, 0.7853982F, 0);
			addShape(bridge, 1.0F, 20.0F, 20.0F, 0.0F, -190.0F - MathUtil.SQRT_2 * 10.0F, 0.7853982F, 0);
			addComposite(bridge, true, true);

			// braceLength ≈ 77.78 - 10 = 67.78 and postHeight = 110 - 25·√2 ≈ 74.64.
			float braceLength = MathUtil.SQRT_2 * 110.0F / 2.0F - 10.0F;

			float postHeight = 110.0F - MathUtil.SQRT_2 * 25.0F;
			bodies = new Vector<>();
			addShape(bodies, 1.0F, braceLength, 20.0F, -MathUtil.SQRT_2 * 5.0F - (27.5F - MathUtil.SQRT_2 * 5.0F / 2.0F),
					-80.0F - MathUtil.SQRT_2 * 5.0F - (27.5F - MathUtil.SQRT_2 * 5.0F / 2.0F), 0.7853982F, 0);
			float slantShift = MathUtil.SQRT_2 * 5.0F;
			addShape(bodies, 1.0F, braceLength, 20.0F, 27.5F - MathUtil.SQRT_2 * 5.0F / 2.0F + slantShift,
					-80.0F - MathUtil.SQRT_2 * 5.0F - (27.5F - MathUtil.SQRT_2 * 5.0F / 2.0F), -0.7853982F, 0);
			addShape(bodies, 1.0F, 22.0F, postHeight - 2.0F, 0.0F, -80.0F - (MathUtil.SQRT_2 + 1.0F) * 10.0F - postHeight / 2.0F,
					0.0F, 0);
			// The int casts truncate: (int) (√2·10 + 2) is 16 and (int) (√2·10 + 1) is 15.
			addPiece(bodies, 1.0F, -(int) (MathUtil.SQRT_2 * 10.0F + 2.0F), 0, 0,
					-(int) (MathUtil.SQRT_2 * 10.0F + 1.0F), (int) (MathUtil.SQRT_2 * 10.0F + 2.0F), 0, 0.0F,
					-80.0F - MathUtil.SQRT_2 * 5.0F, 0);
			addPiece(bodies, 1.0F, -11, 0, 11, 0, 0, 12, 0.0F, 0.1F + (-80.0F - MathUtil.SQRT_2 * 10.0F - 6.0F), 0);
			addPiece(bodies, 1.0F, 12, 0, -12, 0, 0, -12, 0.0F,
					0.01F + (-80.0F - MathUtil.SQRT_2 * 10.0F - 10.0F - postHeight - 4.0F), 0);
			addComposite(bodies, true, true);

			spawnEnemy(true, 1.0F, 30.0F, -bigTargetRadius);
			spawnEnemy(true, 1.0F, -30.0F, -bigTargetRadius);

			spawnEnemy(false, 1.0F, 50.0F, -80 - smallTargetRadius);
			spawnEnemy(false, 1.0F, -50.0F, -80 - smallTargetRadius);

			break;
		}
		case 23: {
			chainMode = true;
			addCharacters(2, 1, 2, 0, 0);

			Vector base = new Vector<>();
			addShape(base, 3.0F, 120.0F, 20.0F, 0.0F, -10.0F, 0.0F, 0);
			addShape(base, 3.0F, 20.0F, 60.0F, 50.0F, -50.0F, 0.0F, 2);
			addShape(base, 3.0F, 20.0F, 60.0F, -50.0F, -50.0F, 0.0F, 2);
			addComposite(base, true, true);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 30.0F, 70.0F, 0.0F, -195.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 40.0F, 30.0F, 0.0F, -245.0F, 0.0F, 2);
			addPiece(bodies, 1.0F, -10, 0, -5, -40, 10, 0, -50.0F, -120.0F, 0);
			addPiece(bodies, 1.0F, -10, 0, 10, 0, 5, 40, -45.0F, -120.0F, 2);
			addPiece(bodies, 1.0F, -20, 0, 0, -20, 0, 0, -45.0F, -149.99F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 0, 20, -25.01F, -150.0F, 2);
			addPiece(bodies, 1.0F, -20, 0, 0, -30, 0, 0, -25.0F, -175.0F, 0);

			addPiece(bodies, 1.0F, -10, 0, 5, -40, 10, 0, 50.0F, -120.0F, 2);
			addPiece(bodies, 1.0F, -10, 0, 10, 0, -5, 40, 45.0F, -120.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -20, 20, 0, 45.0F, -150.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 20, 20, 25.0F, -150.0F, 0);
			addPiece(bodies, 1.0F, -20, 0, -20, -30, 0, 0, 25.0F, -175.0F, 2);
			addComposite(bodies, true, true);

			addPartWithLayer(3.0F, 120.0F, 20.0F, true, true, 0.0F, -90.0F, 2);

			spawnEnemy(true, 1.0F, -20.0F, -20 - bigTargetRadius);
			spawnEnemy(true, 1.0F, 20.0F, -20 - bigTargetRadius);

			spawnEnemy(false, 1.0F, 0.0F, -20 - bigTargetRadius * 2 - 5);
			spawnEnemy(false, 1.0F, -smallTargetRadius, -100 - smallTargetRadius);
			spawnEnemy(false, 1.0F, smallTargetRadius, -100 - smallTargetRadius);
			break;
		}
		case 24:
			chainMode = true;
			resetQueue();
			addCharacter(2);
			addCharacter(2);
			addCharacter(2);
			addCharacter(3);
			addCharacter(2);
			addCharacter(3);
			addCharacter(4);

			initLayout(40, 40, 3, 120, 1386, 480);

			addBlob(1.0F, 15.0F, true, true, -150.0F, -15.0F, 2, false, 0);
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 180.0F, 20.0F, 0.0F, -40.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 26.0F, -83.0F, -63.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 26.0F, 83.0F, -63.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, -20, 20, 0, -36.0F, -60.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -20, 20, 0, 36.0F, -60.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 16, 0, 16, 16, 16.0F, -22.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 16, 0, 0, 16, -16.0F, -22.0F, 0);

			addCompositeAt(bodies, true, true, -150, 0, 0.0F);

			// The bound is side <= 2, but side still takes only -1 and 1 because the next step is 3.
			// So shift is -150 and 150, the flash offsets -shift - 150 are 0 and -300, and the first
			// enemy of each pass sits at x -210 and -90.
			for (int side = -1; side <= 2; side += 2) {
				spawnEnemy(false, 1.0F, side * 60 - 150, -50 - smallTargetRadius);
				int shift = side * 150;
				bodies = new Vector<>();
				addShape(bodies, 3.0F, 20.0F, 180.0F, -30.0F, -90.0F, 0.0F, 2);
				addShape(bodies, 3.0F, 20.0F, 180.0F, 30.0F, -90.0F, 0.0F, 2);
				for (int i = 0; i < 4; i++) {
					// Rungs sit at y -28, -68, -108 and -148, 40 apart. The three enemies per
					// ladder use -36, -76 and -116 less smallTargetRadius.
					addShape(bodies, 1.0F, 40.0F, 14.0F, 0.0F, -20 - i * 40 - 8, 0.0F, 0);
				}
				addCompositeAt(bodies, true, true, -shift - 150, 0, 0.0F);
				spawnEnemy(false, 1.0F, -150 - shift, -36 - smallTargetRadius);
				spawnEnemy(false, 1.0F, -150 - shift, -76 - smallTargetRadius);
				spawnEnemy(false, 1.0F, -150 - shift, -116 - smallTargetRadius);
			}

			break;
		case 25:
			chainMode = true;

			addCharacters(0, 2, 2, 1, 1);
			initLayout(40, 40, 12, 120, 1280, 480);

			for (int i = 0; i < 3; i++) {
				// Upright frames go at x 0, -140 and -280, and the tilted ones at -70 and -210,
				// each with an enemy at the same x.
				RigidBodyComposite frame = buildFrame(i * -140, -50);
				world.addBody(frame);
				spawnEnemy(true, 1.0F, i * -140, -20 - bigTargetRadius);
			}
			for (int i = 0; i < 2; i++) {
				RigidBodyComposite frame = buildFrame(-70 - i * 140, -130);
				// 0.7853982 is π/4, so this second row is turned 45°.
				frame.setAngle(0.7853982F, true);
				world.addBody(frame);
				spawnEnemy(true, 1.0F, -70 - i * 140, -115.0F);
			}
			bodies = null;
			break;
		case 26: {
			skipTopView = true;

			addCharacters(0, 2, 3, 1, 0);
			initLayout(40, 40, 79, 120, 1280, 480);

			bodies = new Vector<>();
			addFrame(bodies, 90, 90, 0, -125, 1);
			// half is cos(π/4) ≈ 0.7071 and add = 35·√2 ≈ 49.50. The mirrored beams below differ
			// only in the sign multiplying half on x and in the sign of the angle.
			float half = MathUtil.SQRT_2 / 2.0F;
			float add = MathUtil.SQRT_2 * 45.0F - MathUtil.SQRT_2 * 20.0F / 2.0F;

			addShape(bodies, 1.0F, 50.0F, 20.0F,
					(10.0F + add + 25.0F - MathUtil.SQRT_2 * 20.0F / 2.0F) * -half,
					(-add - 10.0F + 25.0F - MathUtil.SQRT_2 * 20.0F / 2.0F) * half - 80.0F - 45.0F,
					-0.7853982F, 0);
			addShape(bodies, 1.0F, 50.0F, 20.0F,
					half * (10.0F + add + 25.0F - MathUtil.SQRT_2 * 20.0F / 2.0F),
					(-add - 10.0F + 25.0F - MathUtil.SQRT_2 * 20.0F / 2.0F) * half - 80.0F - 45.0F,
					0.7853982F, 0);
			addShape(bodies, 1.0F, 60.0F, 20.0F,
					(30.0F + add + 25.0F + 10.0F + 25.0F - MathUtil.SQRT_2 * 20.0F / 2.0F) * -half,
					(-add - 30.0F + 25.0F + 10.0F + 25.0F - MathUtil.SQRT_2 * 20.0F / 2.0F) * half - 80.0F - 45.0F,
					0.7853982F, 0);
			addShape(bodies, 1.0F, 60.0F, 20.0F,
					half * (30.0F + add + 25.0F + 10.0F + 25.0F - MathUtil.SQRT_2 * 20.0F / 2.0F),
					(-add - 30.0F + 25.0F + 10.0F + 25.0F - MathUtil.SQRT_2 * 20.0F / 2.0F) * half - 80.0F - 45.0F,
					-0.7853982F, 0);

			addCompositeAt(bodies, true, true, -70, 0, 0.0F);

			for (int side = -1; side < 2; side += 2) {
				addPartWithLayer(3.0F, 30.0F, 80.0F, true, true, side * 30 - 70, -40.0F, 0);
				int shift = side * 40 - 10;
				addPartWithLayer(2.0F, 20.0F, 40.0F, true, true, side * 130 + shift - 70, -20.0F, 0);
				addPartWithLayer(2.0F, 20.0F, 40.0F, true, true, side * 70 + shift - 70, -20.0F, 0);
				addTriangle(1.0F, -40, 0, 0, -20, 40, 0, true, true, side * 100 + shift - 70, -50.0F, 2);

				spawnEnemy(true, 1.0F, side * 100 + shift - 70, -bigTargetRadius);
				spawnEnemy(true, 1.0F, side * 20 - 70, -170 - bigTargetRadius);
			}

			spawnEnemy(false, 1.0F, -70.0F, -smallTargetRadius);

			spawnEnemy(true, 1.0F, -70.0F, -100 - bigTargetRadius);

			break;
		}
		case 27:
			chainMode = true;
			addCharacters(0, 0, 0, 1, 1);
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 180.0F, 20.0F, 0.0F, -50.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 180.0F, 20.0F, 0.0F, -110.0F, 0.0F, 0);
			for (int i = 0; i < 3; i++) {
				for (int side = -1; side < 2; side += 2) {
					addShape(bodies, 1.0F, 20.0F, 40.0F, side * 30, -20 - i * 60, 0.0F, 0);
				}
			}
			addComposite(bodies, true, true);

			for (int i = 0; i < 3; i++) {
				bodies = new Vector<>();
				for (int side = -1; side < 2; side += 2) {
					// side · π / 4 gives -45° and 45°, making a crossed pair at x -60, 0 and 60 and y
					// -20, -80 and -140.
					addShape(bodies, 1.0F, 14.0F, 40.0F, (i - 1) * 60, -20 - i * 60, side * 3.1415927F / 4.0F, 0);
				}
				addComposite(bodies, true, true);
			}
			spawnEnemy(true, 1.0F, 0.0F, -bigTargetRadius);
			spawnEnemy(true, 1.0F, 60.0F, -bigTargetRadius);
			spawnEnemy(true, 1.0F, 0.0F, -bigTargetRadius - 120);
			spawnEnemy(true, 1.0F, -60.0F, -bigTargetRadius - 120);
			break;
		case 28:
			chainMode = true;

			addCharacters(1, 1, 2, 2, 0);
			rope.boostLaunch();
			initLayout(40, 40, 55, 120, 1386, 480);

			bodies = new Vector<>();
			addPiece(bodies, 1.0F, -40, 0, 0, -60, 40, 0, 0.0F, -230.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 60, 50, 0, 50, 70.0F, -175.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 60, 30, 0, 30, 130.0F, -135.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 60, 20, 0, 20, 190.0F, -110.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 0, 50, -60, 50, -70.0F, -175.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, 30, -60, 30, -130.0F, -135.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, 20, -60, 20, -190.0F, -110.0F, 0);

			for (int side = -1; side < 2; side += 2) {
				addShape(bodies, 1.0F, 20.0F, 200.0F, side * 30, -100.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 20.0F, 150.0F, side * 90, -75.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 20.0F, 120.0F, side * 150, -60.0F, 0.0F, 0);
				spawnEnemy(true, 1.0F, side * 120 - 100, -bigTargetRadius);
				spawnEnemy(true, 1.0F, side * 60 - 100, -bigTargetRadius);
			}
			addCompositeAt(bodies, true, true, -100, 0, 0.0F);
			spawnEnemy(true, 1.0F, -100.0F, -bigTargetRadius);
			break;
		case 29: {
			chainMode = true;

			addCharacters(2, 2, 1, 0, 1);
			rope.boostLaunch();
			startAtRightmostView = true;
			initLayout(40, 40, 55, 120, 1386, 480);

			// braceSize is (int) 21.21 + 1 = 22. armLength is 75·√2 - 30 ≈ 76.07.
			int braceSize = (int) (30.0F * MathUtil.SQRT_2 / 2.0F) + 1;
			float armLength = MathUtil.SQRT_2 * 150.0F / 2.0F - 30.0F;

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 30.0F, 150.0F, 0.0F, -75.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 30.0F, armLength, 52.0F, -37.0F, -0.7853982F, 0);
			addShape(bodies, 1.0F, 30.0F, armLength, 52.0F, -112.0F, 0.7853982F, 0);

			addPiece(bodies, 1.0F, 0, -braceSize, braceSize, 0, 0, braceSize, braceSize / 2 + 15 - 0.01F, -75.0F, 0);
			addCompositeAt(bodies, true, true, -300, 0, 0.0F);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 30.0F, 150.0F, 105.0F, -75.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 53.0F, 30.0F, 146.0F, -15.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 53.0F, 30.0F, 146.0F, -75.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 53.0F, 30.0F, 146.0F, -135.0F, 0.0F, 0);
			addCompositeAt(bodies, true, true, -300, 0, 0.0F);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 30.0F, 150.0F, 188.0F, -75.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 53.0F, 30.0F, 229.0F, -15.0F, 0.0F, 0);
			addCompositeAt(bodies, true, true, -300, 0, 0.0F);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 30.0F, 150.0F, 271.0F, -75.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 53.0F, 30.0F, 312.0F, -15.0F, 0.0F, 0);
			addCompositeAt(bodies, true, true, -300, 0, 0.0F);

			// slantWidth = 15·√2 ≈ 21.21 and slantLength = 62·√2 - slantWidth ≈ 66.47. These are
			// the two sizes of the slanted shapes at ±π/4.
			float slantWidth = MathUtil.SQRT_2 * 30.0F / 2.0F;
			float slantLength = MathUtil.SQRT_2 * 62.0F - slantWidth;
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 30.0F, 88.0F, 354.0F, -44.0F, 0.0F, 0);
			addShape(bodies, 1.0F, slantWidth, slantLength, 385.0F, -119.0F, 0.7853982F, 0);
			addShape(bodies, 1.0F, slantWidth, slantLength, 323.0F, -119.0F, -0.7853982F, 0);
			addPiece(bodies, 1.0F, -15, 0, 0, -16, 15, 0, 354.0F, -95.5F, 0);
			addCompositeAt(bodies, true, true, -300, 0, 0.0F);

			spawnEnemy(true, 1.0F, 54.0F, -133.0F);
			spawnEnemy(true, 1.0F, 12.0F, -30 - bigTargetRadius);

			spawnEnemy(false, 1.0F, -154.0F, -90 - smallTargetRadius);
			spawnEnemy(false, 1.0F, -154.0F, -30 - smallTargetRadius);

			spawnEnemy(false, 1.0F, -272.0F, 0 - smallTargetRadius);
			break;
		}
		case 30: {
			chainMode = true;

			addCharacters(1, 2, 4, 0, 0);
			initLayout(40, 40, 160, 120, 1280, 480);

			setAltSpot(-60, lowViewY);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 20.0F, 140.0F, -10.0F, -70.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 70.0F, 80.0F, -55.0F, -40.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 30, -60, 30, 0, -75.0F, -110.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 30, 0, 30, 30, -105.0F, -15.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 0, 20, -160.0F, -20.0F, 0);

			addShape(bodies, 1.0F, 40.0F, 20.0F, -40.0F, -130.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 80.0F, 50.0F, -130.0F, -55.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 80.0F, 40.0F, 40.0F, -20.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 140.0F, 20.0F, 150.0F, -30.0F, 0.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 0, 20, 90.0F, -10.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 0, 20, 150.0F, -10.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 20, 20, 130.0F, -10.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 20, 20, 190.0F, -10.0F, 0);

			addShape(bodies, 1.0F, 40.0F, 20.0F, 20.0F, -80.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -80, 40, 0, 60.0F, -80.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -20, 40, 0, 20.0F, -130.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 80, -80, 80, 0, 140.01F, -80.0F, 2);

			// With angle π/6, cos30 = cos ≈ 0.866 and sin30 = sin = 0.5. The moving object and the
			// two shapes after it are offset 10, 30 and 50 along (sin30, -cos30). For example, the
			// moving object's centre lands at (185, -128.66).
			float cos30 = MathUtil.cos(0.5235988F);
			float sin30 = MathUtil.sin(0.5235988F);
			bossBar = createPart(1.0F, 200.0F, 20.0F, true, true, 180.0F + 10.0F * sin30,
					-120.0F - 10.0F * cos30, 0.5235988F, 3);

			bossBarHalfLength = 100;
			boxCount++;

			bodies.addElement(bossBar);
			addPointsToCollect(3);

			addShape(bodies, 1.0F, 200.0F, 20.0F, 30.0F * sin30 + 180.0F, -120.0F - 30.0F * cos30, 0.5235988F, 2);
			addShape(bodies, 1.0F, 200.0F, 20.0F, 50.0F * sin30 + 180.0F, -120.0F - 50.0F * cos30, 0.5235988F, 2);
			// 40 · cos30 / sin30 is 40 / tan(π/6) ≈ 69.28. The int cast makes the vertex 69, while
			// the position uses 20 · cos30 / sin30 ≈ 34.64 unrounded.
			addPiece(bodies, 1.0F, 0, 0, (int) (40.0F * cos30 / sin30), 40, 0, 40, 20.0F * cos30 / sin30 + 180.0F,
					-100.0F, 2);

			addShape(bodies, 1.0F, 20.0F, 60.0F, 230.0F, -50.0F, 0.0F, 0);

			addCompositeAt(bodies, true, true, -200, -28, 0.0F);
			addBlob(5.0F, 24.0F, true, true, -90.0F, -22.0F, 2, false, 0);
			addBlob(5.0F, 24.0F, true, true, -30.0F, -22.0F, 2, false, 0);

			addBlob(5.0F, 29.0F, true, true, -335.0F, -29.0F, 2, false, 0);

			spawnEnemy(true, 1.0F, 0.0F, -40 - bigTargetRadius - 28);
			spawnEnemy(false, 1.0F, -180.0F, -40 - smallTargetRadius - 28);
			spawnEnemy(false, 1.0F, -180.0F, -90 - smallTargetRadius - 28);
			spawnEnemy(true, 1.0F, -240.0F, -80 - bigTargetRadius - 28);
			break;
		}
		case 31: {
			resetQueue();
			addCharacter(1);
			addCharacter(1);
			addCharacter(4);
			addCharacter(4);

			float cos = MathUtil.cos(1.0471976F);
			float sin = MathUtil.sin(1.0471976F);
			// Because cos(π/3) equals sin(π/6), these are 14·cos(π/6) + 80·sin(π/6) ≈ 52.12 and
			// 80·cos(π/6) + 14·sin(π/6) ≈ 76.28. That is the horizontal and vertical span of a 14
			// by 80 rectangle turned by π/6, the angle passed to addPart below.
			float barSpanX = 14.0F * sin + 80.0F * cos;
			float barSpanY = 80.0F * sin + 14.0F * cos;
			float plankWidth = barSpanX * 2.0F;
			// Builds a pyramid of tilted 14 by 80 bars. Row i holds 3 - i columns, each mirrored
			// by side, so 2 * (3 + 2 + 1) = 12 bars. lift runs 1, 3, 5 to raise each row. lean starts
			// at -1, 1, -1 for rows 0 to 2 and flips after every column, so neighbouring bars lean
			// opposite ways.
			for (int i = 0; i < 3; i++) {
				int lift = (i << 1) + 1;
				int lean = Math.abs(i - 1) * -2 + 1;
				int column = 0;
				while (column < 3 - i) {
					int x = (column << 1) + 1;
					for (int side = -1; side < 2; side += 2) {
						addPart(3.0F, 14.0F, 80.0F, side * x * barSpanX / 2.0F, -lift * barSpanY / 2.0F - i * 14,
								0.5235988F * (side * lean));
					}
					column++;
					lean = -lean;
				}
			}

			// The y works out to -2·barSpanY - 21 ≈ -173.56.
			addPartWithLayer(3.0F, plankWidth, 14.0F, true, true, 0.0F, -barSpanY - 7.0F - (14.0F + barSpanY), 0);
			for (int side = -1; side < 2; side += 2) {
				addTriangle(1.5F, -(int) (14.0F * sin), 0, (int) (14.0F * sin), 0, 0, (int) (14.0F * cos), true, true,
						side * barSpanX, 14.0F * cos / 2.0F + (-2.0F * barSpanY - 14.0F), 0);
				addPart(3.0F, plankWidth, 14.0F, side * plankWidth / 2.0F, -barSpanY - 7.0F, 0.0F);
				for (int tier = 0; tier < 2; tier++) {
					// For tier = 0 and 1 the enemies sit at x ±104.24 and ±52.12. For tier = 1, y
					// is smaller by barSpanY + 14 ≈ 90.28.
					spawnEnemy(true, 0.3F, (2 - tier) * side * barSpanX, 0 - bigTargetRadius - tier * (14.0F + barSpanY));
				}
			}
			spawnEnemy(true, 0.3F, 0.0F, 0 - bigTargetRadius);

			spawnEnemy(false, 0.3F, 0.0F, 0.0F - 2.0F * (14.0F + barSpanY) - smallTargetRadius);
			bodies = null;
			break;
		}
		case 32:
			chainMode = true;

			addCharacters(1, 1, 3, 1, 1);
			initLayout(120, 80, 43, 120, 1173, 600);
			bodies = new Vector<>();
			addShape(bodies, 3.0F, 100.0F, 80.0F, 0.0F, -40.0F, 0.0F, 1);

			for (int side = -1; side < 2; side += 2) {
				addShape(bodies, 1.0F, 30.0F, 96.0F, 34.99F * side, -128.0F, 0.0F, 1);
				addShape(bodies, 3.0F, 100.0F, 80.0F, side * 100, -40.0F, 0.0F, 1);
				addShape(bodies, 1.0F, 16.0F, 40.0F, side * 142, -100.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 16.0F, 40.0F, side * 96, -100.0F, 0.0F, 0);
				addPiece(bodies, 1.0F, -40, 0, 0, -80, 40, 0, side * 119, -160.0F, 0);
			}

			addPiece(bodies, 0.5F, 0, 0, 20, 0, 0, 40, -10.0F, -156.0F, 0);
			addPiece(bodies, 0.5F, 0, 0, 20, 0, 20, 40, 10.0F, -156.0F, 0);

			addShape(bodies, 1.0F, 100.0F, 54.0F, 0.0F, -203.0F, 0.0F, 1);

			addPiece(bodies, 0.2F, 0, 0, 16, 0, 0, 16, -126.0F, -112.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 16, 0, 0, 16, 112.0F, -112.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 16, 0, 16, 16, -112.0F, -112.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 16, 0, 16, 16, 126.0F, -112.0F, 0);

			addPiece(bodies, 1.0F, -54, 0, 0, 0, 0, 54, -77.0F, -203.0F, 0);
			addShape(bodies, 1.0F, 54.0F, 40.0F, -77.01F, -250.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 40.0F, -97.0F, -290.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 40.0F, -57.0F, -290.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, -34, 0, 0, -60, 34, 0, -77.0F, -340.0F, 0);

			addPiece(bodies, 0.2F, 0, 0, 14, 0, 0, 14, -83.0F, -303.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 14, 0, 14, 14, -71.0F, -303.0F, 0);

			addShape(bodies, 1.0F, 60.0F, 140.0F, 0.0F, -300.0F, 0.0F, 1);
			addPiece(bodies, 1.0F, 0, 0, 54, 0, 0, 54, 57.0F, -280.0F, 0);
			addShape(bodies, 1.0F, 54.0F, 40.0F, 57.0F, -327.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 40.0F, 77.0F, -367.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 40.0F, 37.0F, -367.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, -34, 0, 0, -60, 34, 0, 57.0F, -417.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 14, 0, 0, 14, 51.0F, -380.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 14, 0, 14, 14, 63.0F, -380.0F, 0);

			addShape(bodies, 2.0F, 40.0F, 80.0F, 0.0F, -410.0F, 0.0F, 1);
			addPiece(bodies, 1.0F, -30, 0, 0, -70, 30, 0, 0.0F, -484.99F, 1);

			addCompositeAt(bodies, true, true, -110, 0, 0.0F);

			spawnEnemy(false, 1.0F, -229.0F, -80 - smallTargetRadius);
			spawnEnemy(false, 1.0F, 9.0F, -80 - smallTargetRadius);
			spawnEnemy(false, 1.0F, -187.0F, -270 - smallTargetRadius);
			spawnEnemy(false, 1.0F, -53.0F, -347 - smallTargetRadius);
			spawnEnemy(true, 1.0F, -110.0F, -80 - bigTargetRadius);
			break;
		case 33:
			chainMode = true;

			addCharacters(1, 1, 3, 2, 1);
			initLayout(40, 40, 0, 120, 1280, 480);
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 47.0F, 50.0F, -224.0F, -25.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 47.0F, 50.0F, -76.0F, -25.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 20.0F, 50.0F, -150.0F, -25.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 194.0F, 20.0F, -150.0F, -60.0F, 0.0F, 0);

			for (int side = -1; side < 2; side += 2) {
				addShape(bodies, 1.0F, 20.0F, 70.0F, side * 46 - 150, -105.0F, 0.0F, 0);
				spawnEnemy(true, 1.0F, side * 30 - 150, -bigTargetRadius);
				spawnEnemy(false, 1.0F, side * 23 - 150, -120 - smallTargetRadius);
			}
			addShape(bodies, 1.0F, 72.0F, 50.0F, -150.0F, -95.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 20.0F, 40.0F, -150.0F, -140.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 112.0F, 20.0F, -150.0F, -170.0F, 0.0F, 0);
			addComposite(bodies, true, true);
			for (int i = 0; i < 2; i++) {
				bodies = new Vector<>();
				// shift is 0, then -301. This shifts the second tower's flash offset and its
				// enemies' x by -301.
				int shift = -i * 301;
				for (int side = -1; side < 2; side += 2) {
					addShape(bodies, 1.0F, 20.0F, 106.0F, side * 43, -103.0F, 0.0F, 1);
					addShape(bodies, 1.0F, 26.0F, 14.0F, side * 20, -83.0F, 0.0F, 0);
					addShape(bodies, 1.0F, 26.0F, 14.0F, side * 20, -123.0F, 0.0F, 0);
					spawnEnemy(false, 1.0F, side * 20 + shift, -50 - smallTargetRadius);
				}

				addShape(bodies, 1.0F, 106.0F, 50.0F, 0.0F, -25.0F, 0.0F, 1);
				addShape(bodies, 1.0F, 14.0F, 106.0F, 0.0F, -103.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 106.0F, 20.0F, 0.0F, -166.0F, 0.0F, 1);

				addPiece(bodies, 1.0F, -60, 0, 0, -30, 60, 0, 0.0F, -190.99F, 1);
				addCompositeAt(bodies, true, true, shift, 0, 0.0F);
			}

			break;
		case 34:
			chainMode = true;
			resetQueue();
			addCharacter(2);

			addCharacter(1);
			addCharacter(1);
			addCharacter(1);
			addCharacter(1);
			addCharacter(4);

			initLayout(40, 40, 160, -60, 1173, 480);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 160.0F, 20.0F, 0.0F, -70.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 160.0F, 20.0F, 0.0F, -10.0F, 0.0F, 2);
			for (int side = -1; side < 2; side += 2) {
				addShape(bodies, 1.0F, 20.0F, 40.0F, side * 70 + 0, -40.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 20.0F, 40.0F, side * 24 + 0, -40.0F, 0.0F, 0);
				addBlob(3.0F, 20.0F, false, false, side * 60, -20.0F, 1, false, 0);

				spawnEnemy(false, 1.0F, side * 46 + 0, -160 - smallTargetRadius);
			}

			addPiece(bodies, 1.0F, 0, 0, 0, 80, -50, -70, -105.0F, -75.0F, 0);

			// This is integer arithmetic: Math.max(60, 37) / 2 - 150 is 30 - 150 = -120, which is
			// then passed as a float.
			addPiece(bodies, 1.0F, 0, 0, 12, 37, -30, 60, -138.98999F, Math.max(60, 37) / 2 - 150, 0);
			addPiece(bodies, 1.0F, 0, 0, 5, -20, 12, 17, -124.0F, -152.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 20, 30, -70.0F, 15.0F, 2);

			addPiece(bodies, 1.0F, 0, 0, 30, 40, 0, 40, 95.0F, -60.0F, 0);
			addShape(bodies, 1.0F, 30.0F, 40.0F, 95.0F, -20.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 80.0F, -50.0F, 40.0F, 0.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 20, -40, 20, 0, -70.0F, 60.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 40.0F, 99.99F, 20.0F, 0.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 16, 0, 16, 40, 82.0F, 20.0F, 2);

			addPiece(bodies, 1.0F, 0, 0, 20, 0, 10, 40, 100.0F, 60.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 10, -40, 20, 0, 90.0F, 60.0F, 2);

			addCompositeAt(bodies, true, true, 0, -140, 0.0F);

			addPartWithLayer(3.0F, 240.0F, 20.0F, true, true, 0.0F, -50.0F, 2);

			spawnEnemy(false, 1.0F, 0.0F, -160 - smallTargetRadius);
			break;
		// Any level outside 18 to 34 ends here, with one bar and no Vector to clear.
		default:
			addPartWithLayer(1.0F, 20.0F, 100.0F, false, false, 0.0F, -100.0F, 0);
			bodies = null;
			break;
		}
		// Only the Vector last assigned to bodies is emptied here. Vectors held in other locals
		// (base, bridge) and those assigned to bodies before the last one (the first per-side
		// Vector of case 19, the first four of case 29) are left as they are. Cases that set
		// bodies to null skip this step entirely.
		if (bodies != null) {
			bodies.removeAllElements();
		}
	}

	/**
	 * Case 1: when the player confirms and Scene.hintShown is set, state is kept in both
	 * lastState and returnState, the game switches to state 4, and a dialog warns that leaving loses
	 * purchased animals or aids. The return keeps leaveScreen from running on that path. Case
	 * 2: any other input resets the game state at once.
	 */
	protected static void confirmExit(boolean yes) {
		if (yes && Scene.hintShown) {
			lastState = returnState = state;
			AnimalAttackGame.state = 4;

			AnimalAttackGame.instance.setScreen(4117);
			AnimalAttackGame.gameLoop.openMessageWithOptions("Jeśli teraz wyjdziesz z gry, stracisz"
					+ " wykupione zwierzaki lub ułatwienia. Czy na pewno chcesz wyjść?", GameLoop.yesNoLabels);
			return;
		}

		leaveScreen();
	}

	/**
	 * Builds a stepped pile of 60 by height blocks. Two base blocks go at x ±90. Rows z = 1 to 3
	 * then hold 4 - z blocks each, shifted 30 per row: x -60, 0, 60; then -30, 30; then 0. Five
	 * triangles are added per side. The finished composite is moved by offsetX along x only.
	 */
	private RigidBodyComposite createPlatform(int height, int offsetX) {
		Vector bodies = new Vector<>();
		// height >> 1 is half the height rounded down (7 for 15), and height * 0 adds nothing. So
		// both base blocks centre at y -(height >> 1).
		addShape(bodies, 1.0F, 60.0F, height, -90.0F, height * 0 - (height >> 1), 0.0F, 0);
		addShape(bodies, 1.0F, 60.0F, height, 90.0F, height * 0 - (height >> 1), 0.0F, 0);
		for (int z = 1; z < 4; z++) {
			for (int i = 1; i < 5 - z; i++) {
				addShape(bodies, 1.0F, 60.0F, height, i * 60 - 150 + z * 30,
						-z * height - (height >> 1), 0.0F, 0);
			}
		}
		for (int i = 0; i < 5; i++) {
			// Triangles run from x -135 to -15 on the left and 135 to 15 on the right, 30 apart,
			// with y decreasing by height for each step.
			addPiece(bodies, 1.0F, 0, 0, 30, -height, 30, 0, i * 30 - 150 + 15,
					-(height >> 1) - i * height, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -height, 30, 0, 150 - i * 30 - 15,
					-(height >> 1) - i * height, 0);
		}
		RigidBodyComposite body = new RigidBodyComposite(bodies, true, true);
		body.setPosition(body.position.x + offsetX, body.position.y + 0.0F);
		return body;
	}

	/**
	 * Builds levels 35 to 50 from a level number. Any other number matches no case and adds
	 * nothing. Each case sets its flags, its characters and its layout (most also an
	 * alternative camera spot) before it adds bodies and enemies.
	 */
	private void buildLevels35To50(int level) {
		Vector parts;
		switch(level) {
			case 35:
				chainMode = true;
				skipTopView = true;
				// This case and case 38 reset the buffers and add one character per call instead
				// of calling addCharacters. Seven are added here and six in case 38.
				this.resetQueue();
				this.addCharacter(0);
				this.addCharacter(0);
				this.addCharacter(0);
				this.addCharacter(3);
				this.addCharacter(2);
				this.addCharacter(4);
				this.addCharacter(1);
				this.initLayout(40, 40, 160, 120, 1280, 480);
				this.setAltSpot(-210, lowViewY);
				RigidBodyComposite platform;
				platform = createPlatform(40, 0);
				this.world.addBody(platform);
				platform = createPlatform(60, -350);
				this.world.addBody(platform);
				// Steps by 2 from -1, so the body runs only for -1 and 1: one mirrored pair around
				// x = 0 and one around the -350 passed to the second createPlatform.
				for(int side = -1; side < 2; side += 2) {
					spawnEnemy(false, 1f, smallTargetRadius * side, -smallTargetRadius);
					this.spawnEnemy(true, 1f, -350 + bigTargetRadius * side, -bigTargetRadius);
				}

				break;
			case 36:
				chainMode = true;
				this.addCharacters(1, 1, 1, 1, 1);
				this.initLayout(40, 40, 160, 120, 1173, 480);
				this.setAltSpot(-160, lowViewY);
				parts = new Vector();
				this.addShape(parts, 1f, 60F, 90F, 0F, -85F, 0F, 0);
				this.addShape(parts, 1f, 30F, 90F, 95F, -85F, 0F, 1);
				this.addShape(parts, 1f, 80F, 20F, 70F, -30F, 0F, 1);
				this.addShape(parts, 1f, 60F, 20F, -60F, -30F, 0F, 1);
				this.addShape(parts, 1f, 60F, 45F, -60F, -62F, 0F, 0);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 0, 20, -20F, -30F, 1);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 20, 20, 20F, -30F, 1);
				this.addPiece(parts, 1f, 0, 0, 0, 130, -40, 90, -110F, -85F, 1);
				this.addShape(parts, 1f, 200F, 20F, 10F, -140F, 0F, 1);
				this.addShape(parts, 1f, 160F, 20F, 10F, -160F, 0F, 1);
				this.addPiece(parts, 1f, 0, 0, 20, -20, 20, 0, -80F, -160F, 1);
				this.addPiece(parts, 1f, 0, 0, 20, 20, 0, 20, 100F, -160F, 1);

				this.addCompositeAt(parts, true, true, 0, -10, 0f);
				this.addPartWithLayer(2F, 20F, 30F, true, true, -80F, -10 - 5f, 0);
				this.addPartWithLayer(2F, 20F, 30F, true, true, 100F, -10 - 5f, 0);

				// The 40 and 85 in these y values match the heights of the shapes added at y -30
				// and -85 above. The extra -10 is the same shift passed to addCompositeAt.
				this.spawnEnemy(true, 1f, 50F, -40 - bigTargetRadius + -10);
				this.spawnEnemy(false, 1f, 68F, -40 - bigTargetRadius + -28 + -10);
				this.spawnEnemy(false, 1f, -73F, -85 - smallTargetRadius + -10);
				this.spawnEnemy(false, 1f, -47F, -85 - smallTargetRadius + -10);
				this.addBlob(3f, 25F, true, true, 0F, -25F, 2, false, 0);
				parts = new Vector();
				this.addPiece(parts, 1f, 0, 0, 40, -100, 40, -60, -20F, -50F, 0);
				this.addPiece(parts, 1f, 0, 0, -40, -60, -40, -100, 20F, -50F, 0);
				this.addPiece(parts, 1f, 0, 0, 0, -40, 40, 0, -60F, -20F, 0);
				this.addPiece(parts, 1f, 0, 0, 40, -40, 40, 0, 60F, -20F, 0);
				this.addPiece(parts, 1f, 0, 0, -40, -40, 40, -100, -40F, -50F, 0);
				this.addPiece(parts, 1f, 0, 0, -40, -100, 40, -40, 40F, -50F, 0);
				this.addCompositeAt(parts, true, true, -300, 0, 0f);
				// The x repeats the -300 passed to addCompositeAt above.
				this.spawnEnemy(true, 1f, -300F, -bigTargetRadius);
				break;
			case 37:
				chainMode = true;
				this.addCharacters(0, 1, 4, 2, 2);
				this.initLayout(40, 40, 160, 120, 1386, 480);
				this.setAltSpot(-190, lowViewY);
				parts = new Vector();
				this.addShape(parts, 1f, 40F, 120F, 330F, -60F, 0F, 0);
				// Steps by 1, not 2, so copy takes -1, 0 and 1 and builds three copies at copyX =
				// -220, 0 and 220.
				for(int copy = -1; copy < 2; copy++) {
					int copyX = copy * 220;
					for(int side = -1; side < 2; side += 2) {
						this.addShape(parts, 1f, 20F, 30F, 80 * side + copyX, -55F, 0F, 0);
						this.addShape(parts, 1f, 30F, 10F, 55 * side + copyX, -65F, 0F, 0);
						this.addShape(parts, 1f, 60F, 30F, 60 * side + copyX, -85F + 0.01f, 0F, 0);
						// The -220 repeats the x passed to addCompositeAt below. For
						// example, copy = 0 and side = 1 gives -220 + 33 = -187.
						this.spawnEnemy(false, 1f, -220 + 33 * side + copyX, -smallTargetRadius);
					}

					this.addShape(parts, 1f, 60F, 30F, copyX, -85F + 0.01f, 0F, 0);
					this.addShape(parts, 1f, 40F, 120F, -90 - 20 + copyX, -60F, 0F, 0);
					this.addPiece(parts, 1f, 0, 0, 0, -40, 20, -40, -80 + copyX - 0.01f, -20F, 0);
					this.addPiece(parts, 1f, 0, 0, 20, 0, 20, 40, 80 + copyX, -20F, 0);
					this.addPiece(parts, 1f, 0, 0, 0, -20, 30, -20, -55 + copyX, -50F, 0);
					this.addPiece(parts, 1f, 0, 0, 30, 0, 30, 20, 55 + copyX, -50F, 0);
					this.addPiece(parts, 1f, 0, 0, 0, -10, 40, -10, -20 + copyX, -65F, 0);
					this.addPiece(parts, 1f, 0, 0, 40, 0, 40, 10, 20 + copyX, -65F, 0);
					this.spawnEnemy(true, 1f, -220 + copyX, -bigTargetRadius);
				}

				addCompositeAt(parts, true, true, -220, 0, 0f);
				break;
			case 38:
				alwaysTourAlongX = true;
				chainMode = true;
				this.resetQueue();
				this.addCharacter(1);
				this.addCharacter(1);
				this.addCharacter(1);
				this.addCharacter(2);
				this.addCharacter(2);
				this.addCharacter(4);
				this.initLayout(40, 40, -120 + 18, 120, 1386, 480);
				parts = new Vector();
				this.addShape(parts, 1f, 40F, 60F, 0F, -70.01f, 0F, 1);
				this.addShape(parts, 3F, 40F, 100F, 0F, 50F, 0F, 1);
				this.addFrame(parts, 80, 80, 0, -140, 1);
				this.spawnEnemy(true, 1f, -250F, -240F);
				for(int side = -1; side < 2; side += 2) {
					this.addShape(parts, 1f, 60F, 40F, 50.01f * side, -20F, 0F, 1);
					this.addFrame(parts, 80, 80, 0 + 120 * side, -20, 1);
					this.spawnEnemy(true, 1f, -250 + 120 * side, -120F);
				}

				this.addPiece(parts, 3f, 0, 0, 0, 100, -30, 80, -35F, 50.02f, 1);
				this.addPiece(parts, 3f, 0, 0, 30, 80, 0, 100, 35F, 50.02f, 1);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 0, 20, -10.01f, -30.02f, 1);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 20, 20, 10.01f, -30.02f, 1);
				this.addPiece(parts, 1f, 0, 0, 20, 20, 0, 20, -10.01f, -10 + 0.02f, 1);
				this.addPiece(parts, 1f, 0, 0, 20, -20, 20, 0, 10.01f, -10 + 0.02f, 1);
				RigidBodyComposite structure = new RigidBodyComposite(parts, true, true);
				// The composite is shifted by (-250, -100) after it is built. The enemies above
				// already include the -250: the frame at relative x 120 ends at -130, where its
				// enemy spawns.
				structure.setPosition((structure.position.x + -250F), (structure.position.y + -100F));
				this.world.addBody(structure);
				break;
			case 39:
				chainMode = true;
				addCharacters(1, 1, 2, 1, 1);
				initLayout(40, 40, 160, -60, 1066, 480);
				parts = new Vector();
				// x = 50 * i - 125, so i = 0, 1 give -125, -75 and i = 4, 5 give 75, 125. i = 2
				// and 3 are skipped and placed separately at ±24.99 instead of ±25.
				for(int i = 0; i < 2; i++)
					addShape(parts, 1f, 20F, 120F, 50 * i + -60 + -15 - 40 - 10, -60F, 0F, 0);

				for(int i = 4; i < 6; i++)
					addShape(parts, 1f, 20F, 120F, 50 * i + -60 + -15 - 40 - 10, -60F, 0F, 0);

				addShape(parts, 1f, 20F, 120F, -24.99f, -60F, 0F, 0);
				addShape(parts, 1f, 20F, 120F, 24.99f, -60F, 0F, 0);
				addPiece(parts, 1f, 0, 0, 30, 0, 0, 50, -100F, -60F, 0);
				addPiece(parts, 1f, 0, 0, 30, 0, 30, 50, 100F, -60F, 0);
				addPiece(parts, 1f, 0, 0, 30, 0, 0, 20, -50F, -60 - 50F, 0);
				addPiece(parts, 1f, 0, 0, 30, 0, 30, 20, 50F, -60 - 50F, 0);
				for(int side = -1; side < 2; side += 2) {
					addShape(parts, 1f, 30F, 35F, 100 * side, -60 - 40 - 2F, 0F, 0);
					addShape(parts, 1f, 50F, 110F, 60 * side, -60 - 40 - 75F, 0F, 0);
					addShape(parts, 1f, 50F, 110F, 110 * side, -60 - 40 - 75F, 0F, 0);
					addShape(parts, 1f, 85F, 40F, 42.5f * side, -60 - 40 - 150, 0F, 0);
					spawnEnemy(false, 1f, 0 + 50 * side, -smallTargetRadius);
					spawnEnemy(false, 1f, (7 + smallTargetRadius) * side, -160 - smallTargetRadius);
				}

				addShape(parts, 1f, 70F, 40F, 0F, -140F, 0F, 0);
				addShape(parts, 1f, 70F, 14F, 0F, -195F, 0F, 0);
				addShape(parts, 1f, 14F, 28F, 0F, -174F, 0F, 0);
				addShape(parts, 1f, 14F, 28F, 0F, -216F, 0F, 0);
				addShape(parts, 1f, 70F, 20F, 0F, -280F, 0F, 0);
				addPiece(parts, 1f, 0, 0, 50, -40, 50, 0, -110F, -250F, 0);
				addPiece(parts, 1f, 0, 0, 0, -40, 50, 0, 110F, -250F, 0);
				addPiece(parts, 1f, 0, 0, 50, -20, 50, 0, -60F, -280F, 0);
				addPiece(parts, 1f, 0, 0, 0, -20, 50, 0, 60F, -280F, 0);
				addPiece(parts, 1f, -35, 0, 0, -10, 35, 0, 0F, -294.99f, 0);
				addCompositeAt(parts, true, true, 0, 0, 0f);
				this.spawnEnemy(false, 1f, 0f, -smallTargetRadius);
				break;
			case 40:
				chainMode = true;
				this.addCharacters(1, 2, 4, 1, 0);
				this.initLayout(40, 40, 160, 120, 1120, 480);
				parts = new Vector();
				// The part, bossBarHalfLength, boxCount and addPointsToCollect(3) belong together.
				// bossBarHalfLength is half the part's 40 width, the same ratio case 50 uses with 60
				// and 30. The part is added to parts before the composite is built from that
				// vector.
				bossBar = this.createPart(1F, 40F, 20F, true, true, 0F, -60F, 1.5707964F, 3);
				this.bossBarHalfLength = 20;
				this.boxCount++;
				parts.addElement(bossBar);
				this.addPointsToCollect(3);
				this.addShape(parts, 1f, 180F, 20F, 0F, -30F, 0F, 3);
				this.addShape(parts, 1f, 60F, 20F, 0F, -10F, 0F, 3);
				this.addShape(parts, 1f, 60F, 20F, 0F, 10F, 0F, 3);
				this.addPiece(parts, 1f, 0, 0, 60, 0, 60, 20, -60F, -10F, 2);
				this.addPiece(parts, 1f, 0, 0, 60, 0, 0, 20, 60F, -10F, 2);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 20, 20, -100F, -30F, 2);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 0, 20, 100F, -30F, 2);
				this.addPiece(parts, 1f, 0, 0, 20, -40, 20, 0, -20F, -60F, 2);
				this.addPiece(parts, 1f, 0, 0, 0, -40, 20, 0, 20F, -60F, 2);
				RigidBodyComposite tiltedTop = new RigidBodyComposite(parts, false, false);
				// -0.7853982 is -π/4 as a float, and the 1.5707964 above is π/2.
				tiltedTop.setAngle(-0.7853982F, true);
				tiltedTop.setPosition((tiltedTop.position.x + -55F), (tiltedTop.position.y - 207F + 0.1f));
				// The int cast truncates: with sqrt2 near 1.41421, 60 * 1.41421 / 2 = 42.43 gives
				// halfDiagonal = 42, so every width built from it below is whole, for example
				// 2 * halfDiagonal = 84.
				int halfDiagonal = (int)(60F * MathUtil.SQRT_2 / 2.0F);
				parts = new Vector();
				for(int floor = 0; floor < 3; floor++) {
					this.addShape(parts, 1f, 20F, 40F, -halfDiagonal + 10, -20 - floor * 60, 0F, 1);
					this.addShape(parts, 1f, 20F, 40F, halfDiagonal - 10, -20 - floor * 60, 0F, 1);
					this.spawnEnemy(true, 1f, 0f, -bigTargetRadius - floor * 60);
				}

				this.addShape(parts, 1f, halfDiagonal * 2, 20F, 0F, -170F, 0F, 1);
				for(int floor = 0; floor < 2; floor++) {
					this.addShape(parts, 1f, halfDiagonal * 2 - 20, 20F, 0F, -50 - floor * 60, 0F, 1);
					for(int side = -1; side < 2; side += 2) {
						// With halfDiagonal = 42 these mirrored parts land at x = ±(3 * 42 - 40) = ±86
						// and x = ±(2 * 42 - 20) = ±64.
						this.addPartWithLayer(1f, 20F, 40F, true, true, (halfDiagonal - 10 + halfDiagonal * 2 - 20 - 10) * side, -20 - floor * 60, 0);
						this.addPartWithLayer(1f, halfDiagonal * 2 - 20, 20F, true, true, (halfDiagonal * 2 - 20) * side, -50 - floor * 60, 0);
					}

				}

				// With halfDiagonal = 42, halfDiagonal * 2 - 25 puts these two enemies at x = 59 and
				// x = -59.
				this.spawnEnemy(false, 1f, (halfDiagonal * 2 - 25) * 1, -smallTargetRadius);
				this.spawnEnemy(false, 1f, (halfDiagonal * 2 - 25) * -1, -smallTargetRadius);
				this.addPiece(parts, 1f, -halfDiagonal, 0, 0, -halfDiagonal, halfDiagonal, 0, 0F, -180 - halfDiagonal / 2 + 0.1f, 2);
				RigidBodyComposite tower = new RigidBodyComposite(parts, false, false);
				// Only this merged composite goes into the world. tiltedTop and
				// tower are never added on their own in this case.
				RigidBodyComposite merged = new RigidBodyComposite(tiltedTop, tower);
				this.world.addBody(merged);
				break;
			case 41:
				chainMode = true;
				alwaysTourAlongX = true;
				addCharacters(2, 2, 1, 1, 1);
				// Every case that calls setLauncherBaseRows does so before initLayout.
				this.setLauncherBaseRows(6);
				this.initLayout(120, 40, 160, 120, 1280, 480);
				this.setAltSpot(-90, lowViewY);
				parts = new Vector();
				addDecoration(parts, 200, 100, 0, 0, false, true, 40);
				addTreeToVector(parts, 100, 100, 0, -100 + 12, 0, 0);
				this.addComposite(parts, false, false);
				world.addBody(buildDecoration(200, 200, -240, false, true, 40));
				world.addBody(buildDecoration(200, 50, -480, true, false, 0));
				// Enemy x values follow the -240 passed to buildDecoration: -240 ± 120 at the bottom,
				// and -240 itself at -177.
				spawnEnemy(false, 1f, -120F, -smallTargetRadius);
				spawnEnemy(false, 1f, -360F, -smallTargetRadius);
				spawnEnemy(false, 1f, -240F, -177 - smallTargetRadius);
				spawnEnemy(true, 1f, 0F, -bigTargetRadius);
				spawnEnemy(true, 1f, -240F, -bigTargetRadius);
				break;
			case 42:
				chainMode = true;

				addCharacters(0, 1, 2, 1, 2);
				this.initLayout(40, 40, 160, 120, 1173, 480);
				this.setAltSpot(-80 + 40, lowViewY);
				world.addBody(buildTree(140, 190, 0, 1));
				world.addBody(buildTree(100, 100, -115, 0));
				world.addBody(buildTree(60, 160, -200, 0));
				world.addBody(buildTree(100, 140, -300, 1));
				this.spawnEnemy(true, 1f, 30F, -bigTargetRadius);
				this.spawnEnemy(false, 1f, -23F, -smallTargetRadius);
				this.spawnEnemy(false, 1f, -92F, -smallTargetRadius);
				this.spawnEnemy(false, 1f, -138F, -smallTargetRadius);

				this.spawnEnemy(true, 1f, -250F, -bigTargetRadius);
				break;
			case 43:
				chainMode = true;
				alwaysTourAlongX = true;
				addCharacters(0, 2, 2, 1, 2);
				initLayout(40, 40, 80, 120, 1386, 480);
				setAltSpot(-160 - 160, lowViewY);

				spawnEnemy(false, 1f, -750 - smallTargetRadius, -smallTargetRadius);
				parts = new Vector();
				this.addWing(parts, 200, 108, 0, false, true);
				RigidBodyComposite wing = new RigidBodyComposite(parts, false, false);
				wing.setPosition((wing.position.x + -100F), (wing.position.y + 0.01f));
				world.addBody(wing);

				parts = new Vector();
				this.addWing(parts, 300, 168, 0, true, true);
				this.addTreeToVector(parts, 80, 100, -60, -168, 0, 1);
				this.addTreeToVector(parts, 100, 130, 60, -168, 1, 1);
				addCompositeAt(parts, false, false, -400, 0, 0F);
				this.spawnEnemy(true, 1f, -105F, -bigTargetRadius);
				this.spawnEnemy(true, 1f, -400F, -bigTargetRadius);
				this.spawnEnemy(true, 1f, -180F - 180F, -bigTargetRadius);
				// The pairs sit at ±(smallTargetRadius + 10) around -460 and -340. The -168 matches the
				// 168 passed to the second addWing.
				for(int side = -1; side < 2; side += 2) {
					this.spawnEnemy(false, 1f, (smallTargetRadius + 10) * side - 460, -168 - smallTargetRadius);
					this.spawnEnemy(false, 1f, (smallTargetRadius + 10) * side - 340, -168 - smallTargetRadius);
				}

				break;
			case 44:
				chainMode = true;
				alwaysTourAlongX = true;
				addCharacters(0, 2, 3, 2, 2);
				this.setLauncherBaseRows(5);
				this.initLayout(80, 40, 0, 120, 1280, 480);
				setAltSpot(-150, lowViewY);
				parts = new Vector();
				this.addFringe(parts, 260, 128, 0, false, 0);
				this.addComposite(parts, false, false);
				parts = new Vector();
				this.addFringe(parts, 300, 192, 0, false, 1);
				addCompositeAt(parts, false, false, -300, 0, 0F);
				parts = new Vector();
				this.addFringe(parts, 200, 96, 0, true, 0);
				addCompositeAt(parts, false, false, -600, 0, 0F);
				this.spawnEnemy(true, 1f, -50F, -bigTargetRadius);
				this.spawnEnemy(true, 1f, -550F, -bigTargetRadius);
				this.spawnEnemy(true, 1f, -300F, -192f - bigTargetRadius);
				// Mirrored about -300, the x given to the second addCompositeAt. The -192
				// matches the 192 passed to addFringe for that composite.
				for(int side = -1; side < 2; side += 2) {
					this.spawnEnemy(false, 1f, (bigTargetRadius + smallTargetRadius) * side + -300F, -192 - smallTargetRadius);
					this.spawnEnemy(true, 1f, side * 50 + -300, 0 - bigTargetRadius);
				}

				break;

			case 45:
				chainMode = true;
				alwaysTourAlongX = true;
				addCharacters(0, 2, 3, 2, 2);
				setLauncherBaseRows(6);
				this.initLayout(80, 40, 0, 120, 1280, 480);
				this.setAltSpot(-250, lowViewY);
				parts = new Vector();
				this.addFringe(parts, 320, 192, -10 * 2, false, 2);
				addWing(parts, 256, 192, 128, true, false);
				this.addDecoration(parts, 288, 100, 84, -192, true, true, 40);
				this.addCompositeAt(parts, false, false, -100 - 100, 0, 0F);
				world.addBody(buildDecoration(300, 100, -500, true, true, 40));
				this.spawnEnemy(true, 1f, -130F, -192 - bigTargetRadius);
				this.spawnEnemy(false, 1f, -130 + bigTargetRadius + smallTargetRadius, -192 - smallTargetRadius);
				this.spawnEnemy(true, 1f, -495 - bigTargetRadius, -bigTargetRadius);
				this.spawnEnemy(false, 1f, -495 + smallTargetRadius, -smallTargetRadius);
				this.spawnEnemy(false, 1f, -300F, -smallTargetRadius);
				this.spawnEnemy(false, 1f, -40F, -smallTargetRadius);
				break;
			case 46:
				chainMode = true;
				addCharacters(1, 1, 1, 2, 1);
				this.initLayout(40, 40, 160, 120, 1280, 480);
				setAltSpot(-300, lowViewY);

				// Four shapes at x = 0, -150, -300, -450 with first arguments 112, 98, 84 and 70.
				// Each enemy is placed 75 further left than its shape.
				for(int i = 0; i < 4; i++) {
					this.world.addBody(createShape(8 * 14 - (i * 14), i * -150));
					this.spawnEnemy(true, 1f, -75 - i * 150, -bigTargetRadius);
				}

				break;
			case 47:
				chainMode = true;
				skipTopView = true;
				addCharacters(1, 1, 1, 1, 1);
				this.initLayout(40, 40, 160, 120, 1280, 480);
				setAltSpot(-200, lowViewY);
				parts = new Vector();
				this.addBorder(parts, 52, 30, 20, 50, 50, 16);
				this.addRing(parts, 15F, 0F, -111F, 2);
				addCompositeAt(parts, true, true, -400 - 80, 0, 0f);
				parts = new Vector();
				this.addBorder(parts, 60, 36, 20, 70, 50, 16);
				this.addShape(parts, 1f, 30F, 50F, 0F, -147F, 0F, 0);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 20, 30, -25F, -157F, 0);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 0, 30, 25F, -157F, 0);
				this.addShape(parts, 0.1f, 26F, 10F, 0F, -177F, 0F, 0);
				this.addPiece(parts, 0.1f, -6, 0, 0, -12, 6, 0, 0F, -177F - 10.9f, 0);
				this.addPiece(parts, 0.1f, -6, 0, 6, 0, 0, 12, 0F, -199.8f, 0);
				this.addPiece(parts, 0.1f, 0, 6, 0, -6, 12, 0, -5.9f, -177F - 6 - 10.9f, 0);
				this.addPiece(parts, 0.1f, 0, -6, 0, 6, -12, 0, 5.9f, -177F - 6 - 10.9f, 0);
				addCompositeAt(parts, true, true, -240 - 120, 0, 0f);
				parts = new Vector();
				this.addBorder(parts, 62, 36, 20, 70, 50, 16);
				this.addShape(parts, 1f, 20F, 30F, 0F, -137F, 0F, 0);
				this.addPiece(parts, 1f, 0, 0, 16, 10, 16, 40, -18F, -142F, 0);
				this.addPiece(parts, 1f, 0, 0, 16, -10, 0, 30, 18F, -142F, 0);
				this.addPiece(parts, 0.1f, -10, 0, 0, -14, 10, 0, 0F, -158.9f, 0);
				this.addRing(parts, 10F, 0F, -172F, 2);
				addCompositeAt(parts, true, true, -120 - 120, 0, 0f);
				parts = new Vector();
				this.addBorder(parts, 56, 30, 20, 50, 40, 16);
				this.addShape(parts, 1f, 24F, 14F, 0F, -103F, 0F, 0);
				this.addPiece(parts, 1f, -12, 0, 0, -50, 12, 0, 0F, -103F - 32, 0);
				this.addPiece(parts, 1f, 0, 0, -10, -15, 12, -50, -11F, -103F - 32, 0);
				this.addPiece(parts, 1f, 0, 0, -10, 15, -10 - 12, -35, 11F, -103F - 32, 0);
				this.addRing(parts, 8f, 0F, -167F, 2);
				addCompositeAt(parts, true, true, -120, 0, 0f);
				parts = new Vector();
				this.addBorder(parts, 62, 36, 40, 50, 60, 12);
				this.addShape(parts, 1f, 40F, 20F, 0F, -108F, 0F, 0);
				this.addShape(parts, 1f, 16F, 14F, 0F, -108F - 17, 0F, 0);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 20, 34, -30F, -108F - 7, 0);
				this.addPiece(parts, 1f, 0, 0, 20, 0, 0, 34, 30F, -108F - 7, 0);
				// Even i spawns the true variant at -bigTargetRadius and odd i the false variant at
				// -smallTargetRadius, at x = -60, -180, -300 and -420.
				for(int i = 0; i < 4; i++)
					spawnEnemy((i % 2) == 0, 1f, -60 - i * 120, (i % 2) == 0 ? -bigTargetRadius : -smallTargetRadius);

				addCompositeAt(parts, true, true, 0, 0, 0f);
				break;
			case 48:
				chainMode = true;
				skipTopView = true;
				Cuboid.enableHighQuality();
				addCharacters(1, 1, 1, 2, 2);
				this.initLayout(40, 40, 160, 120, 1280, 480);
				setAltSpot(-50 - 100, lowViewY);
				this.world.addBody(this.buildTowers(150, 0, false));
				this.world.addBody(this.buildTowers(90, -300, true));
				spawnEnemy(true, 1f, 35f, -bigTargetRadius);
				spawnEnemy(false, 1f, -35F, -34 - smallTargetRadius);
				spawnEnemy(true, 1f, -200f - 135F, -bigTargetRadius);
				spawnEnemy(false, 1f, -200f - 65F, -34 - smallTargetRadius);
				break;
			case 49:
				this.initLayout(40, 40, 160, 120, 1173, 480);
				this.addCharacters(1, 1, 2, 1, 0);
				setAltSpot(-100, lowViewY);
				Disc.buildTextures(40, -7829368, -10066330);
				// Triangular stack where row r holds 5 - r slots. x = -80 + 40c + 20r, and y drops
				// by sqrt3 * 20 (about 34.64) per row. That gives 15 slots; three take an enemy
				// instead of a spark, so 12 sparks are added.
				for(int row = 0; row < 5; row++) {
					for(int column = 0; column < 5 - row; column++) {
						if((row == 0 && column == 2) || (row == 2 && column == 1) || (row == 4 && column == 0))
							spawnEnemy(true, 1f, -80 + column * 40 + row * 20, -row * MathUtil.SQRT_3 * 20f - bigTargetRadius);
						else
							addBlob(1f, 20f, true, true, -80 + column * 40 + row * 20, -row * MathUtil.SQRT_3 * 20f - 20f, 0, true, 1);
					}

				}

				// Smaller stack shifted 200 to the left: 3 + 2 + 1 = 6 slots, one enemy and five
				// sparks.
				for(int row = 0; row < 3; row++) {
					for(int column = 0; column < 3 - row; column++) {
						if((row == 0 && column == 1))
							spawnEnemy(true, 1f, -80 - 200 + column * 40 + row * 20, -row * MathUtil.SQRT_3 * 20f - bigTargetRadius);
						else
							addBlob(1f, 20f, true, true, -80 - 200 + column * 40 + row * 20, -row * MathUtil.SQRT_3 * 20f - 20f, 0, true, 1);
					}
				}

				this.addPlainBox(20F, 40F, -110F, -20F);
				this.addPlainBox(20F, 40F, 110F, -20F);
				break;

			case 50:
				chainMode = true;
				this.setLauncherBaseRows(5);
				addCharacters(2, 2, 2, 2, 2);
				this.initLayout(40, 40, 160 - 65, 120, 1120, 480);
				parts = new Vector();
				addShape(parts, 1f, 40F, 60F, 0F, -100F, 0F, 1);
				addShape(parts, 1f, 40F, 60F, 0F, -160F, 0F, 1);
				addPiece(parts, 1f, 0, 0, 30, 0, 0, 30, 35F, -160F - 15F, 1);
				addPiece(parts, 1f, 0, 0, 30, 0, 30, 30, -35F, -160F - 15F, 1);
				addPiece(parts, 1f, 0, 0, 20, -30, 20, 0, -30F, -130F - 15F, 1);
				addPiece(parts, 1f, 0, 0, 0, -30, 20, 0, 30F, -130F - 15F, 1);
				addPiece(parts, 1f, 0, 0, 40, 0, 0, 60, -110F, -100F - 60F, 1);
				addPiece(parts, 1f, 0, 0, 40, 0, 40, 60, 110F, -100F - 60F, 1);
				addPiece(parts, 1f, 0, 0, 0, -60, 50, 0, 45F, -100F, 1);
				addPiece(parts, 1f, 0, 0, 50, -60, 50, 0, -45F, -100F, 1);
				addPiece(parts, 1f, 0, 0, 30, 36, 0, 36, 85F, -88F + 36F, 1);
				addPiece(parts, 1f, 0, 0, 30, -36, 30, 0, -85F, -88F + 36F, 1);
				addPiece(parts, 1f, 0, 0, 50, 0, 0, 36, -45F, -52F, 1);
				addPiece(parts, 1f, 0, 0, 50, 0, 50, 36, 45F, -52F, 1);
				addPiece(parts, 1f, 0, 0, 30, 0, 0, 34, -85F, -88F + 71F, 1);
				addPiece(parts, 1f, 0, 0, 30, 0, 30, 34, 85F, -88F + 71F, 1);
				addPiece(parts, 1f, 0, 0, 30, -34, 30, 0, -115F, -17F, 1);
				addPiece(parts, 1f, 0, 0, 0, -34, 30, 0, 115F, -17F, 1);
				addPiece(parts, 1f, 0, 0, 110, 0, 0, 130, -75F, -65F, 1);
				addPiece(parts, 1f, 0, 0, 110, 0, 110, 130, 75F, -65F, 1);
				addPiece(parts, 1f, 0, 0, 40, -100, 40, 0, -150F, -240F + 60F, 1);
				addPiece(parts, 1f, 0, 0, 0, -100, 40, 0, 150F, -240F + 60F, 1);
				addPiece(parts, 0.1f, 0, 0, 20, -20, 20, 0, -120F, -240F, 1);
				addPiece(parts, 0.1f, 0, 0, 0, -20, 20, 0, 120F, -240F, 1);
				addPiece(parts, 1f, 0, 0, 0, -20, 50, 0, 85F, -240F - 20F, 1);
				addPiece(parts, 1f, 0, 0, 50, -20, 50, 0, -85F, -240F - 20F, 1);
				for(int side = -1; side < 2; side += 2) {
					addShape(parts, 1f, 130F, 40F, 65 * side, -240F + 30F, 0F, 1);
					addShape(parts, 1f, 40F, 130F, 150 * side, -160F + 95F, 0F, 1);
				}

				addShape(parts, 1f, 220F, 20F, 0F, -240F, 0F, 1);
				addShape(parts, 1f, 120F, 20F, 0F, -240F - 20F, 0F, 1);
				// 30 * 1.41421 / 2 is about 21.21, so the part sits near (-141.21, -261.21),
				// turned by π/4. The shape added after it mirrors it at x near +141.21.
				bossBar = this.createPart(1F, 60F, 40F, true, true, -120f - 30f * MathUtil.SQRT_2 / 2F, -240f - 30f * MathUtil.SQRT_2 / 2F, 0.7853982F, 3);
				this.bossBarHalfLength = 30;
				this.boxCount++;
				parts.addElement(bossBar);
				this.addPointsToCollect(3);
				this.addShape(parts, 1f, 40F, 60F, 120f + 30f * MathUtil.SQRT_2 / 2F, -240f - 30f * MathUtil.SQRT_2 / 2F, 0.7853982F, 1);
				// Same truncation as halfDiagonal in case 40, so edgeSpan = 42.
				int edgeSpan = (int)(60F * MathUtil.SQRT_2 / 2.0F);
				addPiece(parts, 1f, 0, 0, edgeSpan, edgeSpan, 10, edgeSpan - 10, -120f - 49.9f * MathUtil.SQRT_2 / 2F, -240f - 10.1f * MathUtil.SQRT_2 / 2F, 1);
				addPiece(parts, 1f, 0, 0, edgeSpan - 10, 10, edgeSpan, edgeSpan, -120f - 10.1f * MathUtil.SQRT_2 / 2F, -240f - 49.9f * MathUtil.SQRT_2 / 2F, 1);
				addPiece(parts, 1f, 0, 0, 10, -edgeSpan + 10, edgeSpan, -edgeSpan, 120f + 10.1f * MathUtil.SQRT_2 / 2F, -240f - 49.9f * MathUtil.SQRT_2 / 2F, 1);
				addPiece(parts, 1f, 0, 0, edgeSpan, -edgeSpan, edgeSpan - 10, -10, 49.9f * MathUtil.SQRT_2 / 2F + 120f, -240f - 10.1f * MathUtil.SQRT_2 / 2F, 1);
				addCompositeAt(parts, false, false, -40 - 20, 0, 0f);
				this.spawnEnemy(true, 1f, -60f, -20f);
				this.spawnEnemy(false, 1f, -60f + 33f, -20f + 7f);
				this.spawnEnemy(false, 1f, -60f - 33f, -20f + 7f);
				this.spawnEnemy(true, 1f, -120f, -150f);
				this.spawnEnemy(true, 1f, 00f, -150f);
				this.spawnEnemy(false, 1f, -60f, -200f - 83f);
				break;
		}
	}

    private void prepareFall(boolean force) {
        fallTick = 0;
        int step = (int) (100.0F / MovingObject.worldScale);
        if (!force && !Scene.medalsPending) {
            rope.resetRope(false);
        } else {
            rope.updateAngle();
            rope.resetTail();
            savedStartX = (int) rope.tailPoint.x;
            savedStartY = (int) rope.tailPoint.y;
            int dy = spawnY - savedStartY + step;
            int dx = savedStartX - spawnX;
            Vector2 tip = rope.orientation.rotate((bombSize >> 1) + 20, bombSize >> 1);
            tip.add(anchorX, anchorY);
            int tipY = spawnY - (int) tip.y + (bombSize >> 1);
            int tipX = (int) tip.x - spawnX - (bombSize >> 1);
            // One full turn (2 pi) plus the rope tilt, spread evenly over fallDuration ticks.
            float angle = 6.2831855F + Rope.tiltAngle;
            // 200 acts as the vertical acceleration. sqrt(2 * h / 200) is the time to cover height
            // h, and sqrt(2 * 200 * dy) is the speed needed to rise dy.
            float root = MathUtil.sqrt(dy * 2.0F / 200.0F);
            // Total flight time is the rise over step plus the fall over dy. With worldScale 1,
            // step = 100 and dy = 100, each term is 1, so fallTime is 2, giving fallDuration 26 at
            // 0.075 per tick.
            fallTime = MathUtil.sqrt(step * 2.0F / 200.0F) + root;
            fallDuration = (int) (fallTime / 0.075F);
            spinStep = angle / fallDuration;
            fallVY = MathUtil.sqrt(dy * 2.0F * 200.0F);
            fallVX = dx / fallTime;
            bombFallVY = tipY / fallTime + fallTime * 200.0F / 2.0F;
            bombFallVX = ((bombSize >> 1) + tipX) / fallTime;
        }
    }

    private void addCharacter(int type) {
        // There is no bounds check, so characterTypes must have room for one more entry.
        // typeCounts is raised only when the type's image is first loaded.
        characterTypes[characterCount] = type;
        characterCount++;
        if (charImages[type] == null) {
            charImages[type] = ImageUtils.loadImage(characterNames[type] + "1");
            typeCounts[type]++;
        }
    }

    /**
     * This picks the enemy furthest along movedX. It reads enemies[0]
     * unconditionally, so enemies must be non-empty whenever enemiesLeft > 0.
     */
    private boolean followFurthestEnemy(boolean moveCamera) {
        boolean found = false;
        if (PhysicsWorld.enemiesLeft > 0) {
            float bestX = enemies[0].movedX;
            int best = 0;
            for (int k = 1; k < enemies.length; k++) {
                if (enemies[k].movedX > bestX) {
                    bestX = enemies[k].movedX;
                    best = k;
                }
            }
            if (enemies[best].isMovingFast()) {
                if (followingEnemy && enemies[best] == followedEnemy) {
                    if (moveCamera) {
                        moveCameraTo(followedEnemy.position.x, followedEnemy.position.y);
                    }
                } else {
                    // The enemy being followed is on its way out, so the target is not switched
                    // while it is removed.
                    if (followingEnemy && followedEnemy.removing) {
                        return found;
                    }
                    // When the enemy is already within half a screen, less bigTargetRadius, of the
                    // camera, no pan is needed, so following stops and false is returned.
                    if (Math.abs(enemies[best].position.x - cameraX) < (screenWidth >> 1) - bigTargetRadius) {
                        followingEnemy = false;
                        return found;
                    }
                    followedEnemy = enemies[best];
                    followingEnemy = true;
                    startCameraMove(4, followedEnemy.position.x, followedEnemy.position.y, 6);
                }
                found = true;
            } else {
                followingEnemy = false;
            }
        }
        return found;
    }

    private void addPointsToCollect(int material) {
        switch (material) {
            case 0:
                maxScore += 10;
                break;
            case 1:
                maxScore += 15;
                break;
            case 2:
                maxScore += 20;
                break;
            case 3:
                maxScore += 25;
                break;
            default:
                // Only materials 0 to 3 are valid, worth 10, 15, 20 and 25 points. Any other value
                // aborts with an Error.
                throw new Error("Scene.addPointsToCollect(): " + material + " there is no such material");
        }
    }

    private void sortEnemiesByX(boolean removeDead) {
        if (removeDead) {
            removeDeadBodies();
        }
        // This is an insertion sort of the first enemiesLeft entries by ascending position.x.
        // Enemies with equal x keep their order. Dead bodies are removed first, so the count
        // matches the live enemies.
        for (int pos = 1; pos < PhysicsWorld.enemiesLeft; pos++) {
            SlimeBlob enemy = enemies[pos];
            float keyX = enemy.position.x;
            int k;
            for (k = pos; k > 0 && enemies[k - 1].position.x > keyX; k--) {
                enemies[k] = enemies[k - 1];
            }
            enemies[k] = enemy;
        }
    }

    private void scheduleNextEnemy(boolean quick) {
        // A next move is scheduled only when an enemy exists after currentEnemyIndex. The quick path
        // uses 2, otherwise 5.
        if (Math.min(currentEnemyIndex + 1, PhysicsWorld.enemiesLeft - 1) != currentEnemyIndex) {
            if (quick) {
                nextMove = 2;
            } else {
                nextMove = 5;
            }
        }
    }

    private void releaseResources(boolean releaseRope) {
        labelValues = null;
        for (int i = 0; i < labelPoints.length; i++) {
            labelPoints[i] = null;
        }
        labelTimes = null;
        labelPoints = null;
        if (releaseRope) {
            rope.sparkleAges = null;
            Rope.sharedImages = null;
            rope.anchor = null;
            if (rope.sparkles != null) {
                for (int i = 0; i < rope.sparkles.length; i++) {
                    rope.sparkles[i] = null;
                }
            }
            rope.sparkles = null;
            rope.startCap = null;
            rope.endCap = null;
            rope.sparkleImage = null;
            this.rope = null;
        }
        columnOffsets = null;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = null;
        }
        enemies = null;
        if (player != null) {
            player.releaseVectors();
        }
        player = null;
        if (charImages != null) {
            for (int i = 0; i < charImages.length; i++) {
                charImages[i] = null;
            }
        }
        if (characterFrames != null) {
            for (int i = 0; i < characterFrames.length; i++) {
                characterFrames[i] = null;
            }
        }
        if (bombs != null) {
            // Only slot 0 of bombs is released before the array is dropped.
            bombs[0].releaseVectors();
            bombs[0] = null;
        }
        burstImage = null;
        meteorSprite = null;
        coneSprite = null;
        bombs = null;
        animalPixels = null;
        characterTypes = null;
        burning = null;
        typeCounts = null;
        fireImage = null;
        // overlay and enemies are used without a null check and are nulled afterwards, so this can
        // run only once per level.
        ground.releaseVectors();
        ground = null;
        bossBar = null;
        bulletImage = null;
        bigBulletImage = null;
        smallBulletImage = null;
        characterTypes = null;
        cursor = null;
    }

    private void placeTrees() {
        if (treeImages != null) {
            int treeBaseY;
            // Levels below 11 lift the trees' baseline by 7 pixels.
            if (levelNumber < 11) {
                treeBaseY = GameLoop.screenHeight - 28 - 7;
            } else {
                treeBaseY = GameLoop.screenHeight - 28;
            }
            int secondTreeShift;
            int firstTreeShift;
            switch (backgroundIndex) {
                case 1:
                    // With background 1 the trees sink by an eighth of their height.
                    firstTreeShift = firstTreeHeight >> 3;
                    secondTreeShift = secondTreeHeight >> 3;
                    break;
                default:
                    secondTreeShift = 0;
                    firstTreeShift = 0;
                    break;
            }
            // All x positions start at or left of 0 and move further left by random amounts.
            int firstX = -ImageUtils.randomInt(treeWidth);
            int secondX = (int) (firstX - treeWidth - MovingObject.worldScale * ImageUtils.randomInt(screenWidth >> 1));
            // The third point is clamped so it never goes left of worldScale * (screenWidth -
            // treeLayerWidth).
            int thirdX = (int) Math.max(MovingObject.worldScale * (-treeLayerWidth + screenWidth),
                    secondX - treeWidth - MovingObject.worldScale * ImageUtils.randomInt(screenWidth >> 2));
            treePositions = new int[][]{{firstX, treeBaseY - firstTreeHeight + firstTreeShift}, {secondX, firstTreeShift + (treeBaseY - firstTreeHeight)},
                    {firstX + (treeWidth >> 1), treeBaseY - secondTreeHeight + secondTreeShift}, {thirdX, treeBaseY - secondTreeHeight + secondTreeShift}};
        }
    }

    private void loadPlayerFrames() {
        for (int idx = 0; idx < characterFrames.length; idx++) {
            characterFrames[idx] = null;
        }
        player.releaseImages();
        int type = characterTypes[0];
        characterFrames[0] = charImages[type];
        // Frames 2 and 3 are always reloaded. Frame 1 comes from the shared charImages cache when
        // it is present.
        for (int n = 1; n < 3; n++) {
            characterFrames[n] = ImageUtils.loadImage(characterNames[type] + (n + 1));
        }
        if (characterFrames[0] == null) {
            characterFrames[0] = ImageUtils.loadImage(characterNames[type] + "1");
        }
        player.setImages(characterFrames, null);
        player.setFrame(0);
        coneShown = false;
        // The cone image and conePosition are created only the first time type 0 is shown. Later
        // calls just re-enable the cone.
        if (type == 0) {
            if (coneSprite == null) {
                coneSprite = ImageUtils.loadImage(characterNames[0] + "_cone");
                conePosition = new Point(player.position.x + (bombSize >> 1),
                        player.position.y + (bombSize >> 1));
            }
            coneShown = true;
        }
        characterType = type;
    }

    private void checkExplosionsDone() {
        frameCounter++;
        long elapsed = AnimalAttackGame.getElapsed();
        AnimalAttackGame.startTimer();
        // stepParticles reports how many particles have finished. The explosion is over only when
        // every particle has.
        if (MovingObject.stepParticles(fragments, previousFragments, fragmentVelocities, elapsed) == fragments.length) {
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = null;
                previousFragments[i] = null;
                fragmentVelocities[i] = null;
            }
            cursor = null;
            fragments = null;
            previousFragments = null;
            fragmentVelocities = null;
            // When no explosions remain, the game moves to the result screen (state 7). Otherwise
            // the round ends normally.
            if (hearts <= 0) {
                exploding = false;
                buildResultScreen(false);
                setState(7, -1);
            } else {
                finishRound();
            }
        }
    }

    private void initMeteors() {
        // With worldScale 1, spacing is 33. Meteor n starts at x = 66n - 640, so the 30 meteors
        // span x = -640 to 1274, all above y = -306.
        int spacing = (int) (33.0F / MovingObject.worldScale);
        meteorsDestroyed = 0;
        if (meteorSprite == null) {
            meteorSprite = ImageUtils.loadImage("meteor");
        }
        if (burstImage == null) {
            burstImage = ImageUtils.loadImage("explosion");
        }
        if (meteors == null) {
            // The 30 meteor objects are created once and reused. Later calls only reset their
            // positions.
            meteors = new Disc[30];
            for (int k = 0; k < 30; k++) {
                meteors[k] = new Disc(spacing, 4);
            }
        }
        if (!bonusRound) {
            // Contacts are allocated only outside bonus rounds.
            world.allocateContacts(30);
        }
        int xShift = levelNumber == 43 ? -50 : 0;
        for (int n = 0; n < meteors.length; n++) {
            meteors[n].setPosition((n << 1) * spacing - 640 + xShift,
                    -240 - spacing * 2 - ImageUtils.randomInt(240));
            // All meteors fall at speed 70, angled at pi / 3 (60 degrees).
            meteors[n].setVelocity(MathUtil.cos(1.0471976F) * 70.0F,
                    MathUtil.sin(1.0471976F) * 70.0F);
            meteors[n].enabled = true;
            meteors[n].removing = false;
            meteors[n].index = 0;
        }
    }

    private void finishRound() {
        exploding = false;
        bombExploded = false;
        PhysicsWorld.hitsEnabled = true;
        bulletImage = null;
        // A bomb that ended below homeY and not past the right scroll limit (plus cameraPadX)
        // returns straight to state 2. Otherwise the camera pans back from the bomb first.
        if (bombPosition.y > homeY && !(bombPosition.x > -boundsWidth + screenWidth + cameraPadX)) {
            setState(2, -1);
        } else {
            moveCameraTo(bombPosition.x, bombPosition.y);
            startCameraMove(2, -boundsWidth + screenWidth, 120.0F, 2);
        }
    }

    protected final void initCharacters() {
        int idx = 0;
        // There are six slots. Slot 0 holds the current type and slots 1 to 5 hold types 0 to 4,
        // so the current type appears twice.
        characterCount = 6;
        characterTypes = new int[6];
        burning = new boolean[6];
        characterTypes[0] = characterType;
        for (; idx < 5; idx++) {
            characterTypes[idx + 1] = idx;
        }
    }

    protected final void composeLauncher(float cos, float sin, int shift, boolean showAnimal) {
        // clear the top and bottom bands of the 187x187 buffer
        for (int row = 0; row < 35; row++) {
            int base = row * 187;
            int bottomBase = base + 28424;
            for (int col = 0; col < 187; col++) {
                launcherPixels[base + col] = 0;
                launcherPixels[bottomBase + col] = 0;
            }
        }
        // clear the left and right bands
        for (int row = 0; row < 117; row++) {
            int base = row * 187;
            int left = base + 6545;
            int right = base + 6697;
            for (int col = 0; col < 35; col++) {
                launcherPixels[left + col] = 0;
                launcherPixels[right + col] = 0;
            }
        }
        // The animal sits at row 43 - 7 * worldScale and column 43 + (shift + 20) * worldScale.
        // With worldScale 1 and shift 0 that is row 36, column 63.
        int animalIndex = ((int) (-7.0F * MovingObject.worldScale) + 43) * 187 + 43
                + (int) ((shift + 20) * MovingObject.worldScale);
        // Math.min(-20, shift) + 20 is never positive, so the second layer only slides left of the
        // centre, and only once shift drops below -20.
        int layerOffset = (int) ((Math.min(-20, shift) + 20) * MovingObject.worldScale) + 6580;
        ImageUtils.copyBlock(launcherPixels, launcherLayers[0]);
        ImageUtils.blendPixels(launcherPixels, launcherLayers[1], layerOffset, 117, 117);
        if (showAnimal) {
            ImageUtils.blendPixels(launcherPixels, animalPixels, animalIndex, 100, 100);
            if (characterType == 0) {
                conePosition.set(anchorX, anchorY);
                conePosition.translate(
                        ((bombSize >> 1) + 20) * cos - (bombSize >> 1) * sin,
                        ((bombSize >> 1) + 20) * sin + (bombSize >> 1) * cos);
            }
        }
        ImageUtils.blendPixels(launcherPixels, launcherLayers[2], 6580, 117, 117);
        MathUtil.rotateImage(launcherPixels, rotatedLauncherPixels, 187, 187, cos, sin);
    }

    protected final void selectCharacter(int type) {
        if (characterType != type) {
            int firstType = characterTypes[0];
            boolean firstFlag = burning[0];
            int slot = 0;
            while (true) {
                // If the type is not in the list, slot falls back to 0 and the swap below changes
                // nothing, though sprites are still reloaded.
                if (slot >= characterCount) {
                    slot = 0;
                    break;
                }
                if (characterTypes[slot] == type) {
                    break;
                }
                slot++;
            }
            characterTypes[0] = characterTypes[slot];
            burning[0] = burning[slot];
            characterTypes[slot] = firstType;
            burning[slot] = firstFlag;
            // A flag that was on slot 0 moves to the first earlier unflagged copy of the same
            // type, instead of following the swap to slot.
            if (firstFlag) {
                for (int k = 1; k < slot; k++) {
                    if (characterTypes[k] == firstType && !burning[k]) {
                        burning[k] = true;
                        burning[slot] = false;
                        break;
                    }
                }
            }
            loadPlayerFrames();
            return;
        }
    }

    protected final void setState(int destState, int newState) {
        while (true) {
            switch (newState) {
                // 13 is not stored as a state. It prepares the boss bomb and then hands over to
                // startCameraMove. It must be entered with destState 11 or -1.
                case 13: {
                    if (destState != 11 && destState != -1) {
                        throw new Error("Scene.setState(): destState=STATE_BOSS_BOMBING; newState!=STATE_CAMERA_SHIFT && newState!=STATE_CAMERA_SHIFT");
                    }
                    bombExploded = false;
                    this.exploding = false;
                    bigBulletRadius = 10;
                    smallBulletRadius = 5;
                    if (bulletImage == null) {
                        bulletImage = ImageUtils.loadImage("bullet");
                    }
                    if (bigBulletImage == null) {
                        bigBulletImage = ImageUtils.scaleImage(bulletImage, 40, 40, bigBulletRadius * 2, bigBulletRadius * 2);
                        smallBulletImage = ImageUtils.scaleImage(bulletImage, 40, 40, smallBulletRadius * 2, smallBulletRadius * 2);
                    }
                    int distance;
                    int spread;
                    switch (levelNumber) {
                        // Each boss level (10, 20, 30, 40, 50) has its own base distance and
                        // random spread.
                        case 10:
                            distance = 370;
                            spread = 80;
                            break;
                        case 20:
                            distance = 400;
                            spread = 120;
                            break;
                        case 30:
                            distance = 420;
                            spread = 80;
                            break;
                        case 40:
                            distance = 340;
                            spread = 120;
                            break;
                        case 50:
                            distance = 315;
                            spread = 120;
                            break;
                        // Other levels use spread 1, which keeps the bomb distance fixed at about
                        // 390.
                        default:
                            distance = 390;
                            spread = 1;
                            break;
                    }
                    // bombDistance falls in [distance - spread / 2, distance - spread / 2 +
                    // spread). For level 20 that is 340 to 459.
                    int minDistance = distance - (spread >> 1);
                    int bombDistance = ImageUtils.randomInt(spread) + minDistance;
                    bombPosition = new Vector2(bossBar.position);
                    bombPosition.add(-bossBarHalfLength * bossBar.getTransform().m00, -bossBarHalfLength * bossBar.getTransform().m10);
                    bombVelocity = new Vector2(-bombDistance * bossBar.getTransform().m00, -bombDistance * bossBar.getTransform().m10);
                    PhysicsWorld.hitsEnabled = false;
                    // This is integer division before the float conversion, so level 50 gives 31,
                    // not 31.5.
                    float impulse = distance / 10;
                    Vector2 toStart = new Vector2(bombPosition);
                    toStart.subtract(bossBar.getOwner().position);
                    float dot = toStart.dot(bossBar.axes[0]);
                    // The recoil points against the bombing direction and is scaled by the bomb
                    // start's offset along the first anchor.
                    ContactSolver.applyImpulse(bossBar.getOwner(), -impulse * 2.0F, bossBar.axes[0], dot);
                    AnimalAttackGame.startTimer();
                    startCameraMove(1, bombPosition.x, bombPosition.y, 13);
                    break;
                }
                default: {
                    // lastState is recorded before the change, so case 4 can see that it came from
                    // state 3.
                    lastState = LevelBuilder.state;
                    LevelBuilder.state = destState;
                    // pendingState keeps its previous value unless a positive newState is passed.
                    if (newState > 0) {
                        LevelBuilder.pendingState = newState;
                    }
                    switch (LevelBuilder.state) {
                        case -1: {
                            throw new Error("Scene.setState(): state=-1");
                        }
                        case 1: {
                            AnimalAttackGame.startTimer();
                            setPlayerEnabled(false);
                            break;
                        }
                        case 2: {
                            explosionFrame = 0;
                            if (!Scene.tutorialDone && progressBarEmpty == null) {
                                progressBarEmpty = ImageUtils.loadImage("pbarEmpty");
                                progressBarFull = ImageUtils.loadImage("pbarFull");
                            }
                            rope.clearInput();
                            PhysicsWorld.resetState();
                            setPlayerEnabled(true);
                            actionDone = false;
                            canAdvance = false;
                            bonusRound = false;
                            edgeX = (int) ((boundsWidth - screenWidth) * MovingObject.worldScale);
                            baseY = 0;
                            backgroundX = maxViewX - GameLoop.screenWidth;
                            backgroundY = 0;
                            treeLayerX = (int) ((treeLayerWidth - screenWidth) * MovingObject.worldScale);
                            AnimalAttackGame.resumeTimer();
                            if ((Scene.suggestionsEnabled || Scene.rewardGiven) && AnimalAttackGame.level == 1) {
                                Scene.suggestionsEnabled = true;
                                if (Scene.suggestionStage == 0) {
                                    Scene.startTutorialFlow();
                                } else if (Scene.suggestionStage == 7 && !Scene.pendingRestart) {
                                    Scene.startTutorialFlow();
                                }
                            } else {
                                Scene.suggestionsEnabled = false;
                                // The suggestion shows only on positive multiples of 4. Bumping
                                // the counter stops it repeating on the next entry to state 2.
                                if (suggestionPending && failedAttempts > 0 && failedAttempts % 4 == 0) {
                                    suggestionPending = false;
                                    scene.showSuggestion(1, -1);
                                    failedAttempts++;
                                }
                                GameLoop.inputBlocked = false;
                                // lastIndex is only written (here, in tourNextEnemy and in
                                // startEnemyTour); nothing reads it.
                                lastIndex = Integer.MAX_VALUE;
                            }
                            break;
                        }
                        case 3: {
                            AnimalAttackGame.bouncePhase = 9;
                            AnimalAttackGame.bounceStep = 1;
                            GameLoop.inputBlocked = true;
                            break;
                        }
                        case 4: {
                            PhysicsWorld.resetState();
                            AnimalAttackGame.resumeTimer();
                            if (Scene.suggestionsEnabled) {
                                if (Scene.suggestionStage == 5) {
                                    Scene.startTutorialFlow();
                                } else {
                                    GameLoop.inputBlocked = false;
                                }
                                break;
                            }
                            if (!Scene.buildSuggestions(characterType)) {
                                if (Scene.trajectoryBought && lastState == 3) {
                                    startEnemyTour();
                                } else {
                                    GameLoop.inputBlocked = false;
                                }
                            }
                            break;
                        }
                        case 5: {
                            progressBarFull = null;
                            progressBarEmpty = null;
                            Scene.pendingRestart = false;
                            if (Scene.suggestionsEnabled && (Scene.suggestionStage == 6 || Scene.suggestionStage == 7)) {
                                Scene.suggestionStage = 7;
                            }
                            computeTrajectory();
                            roundStarted = false;
                            PhysicsWorld.playerBreaksAll = burning[0];
                            if (Scene.medalsPending) {
                                savedStartX = (int) player.position.x;
                                savedStartY = (int) player.position.y;
                            }
                            frameCounter = 0;
                            fastEnemyFound = false;
                            followingEnemy = false;
                            followedEnemy = null;
                            setPlayerEnabled(true);
                            PhysicsStepper.updateBodies(world.bodies);
                            world.contactManager.allocateScratchBuffers();
                            fireHidden = false;
                            AnimalAttackGame.startTimer();
                            break;
                        }
                        case 6: {
                            GameLoop.inputBlocked = true;
                            frameCounter = 0;
                            settleTime = 0L;
                            AnimalAttackGame.startTimer();
                            PhysicsWorld.wasQuiet = false;
                            PhysicsWorld.quietSince = 0L;
                            PhysicsWorld.quietTime = AnimalAttackGame.startTime;
                            break;
                        }
                        case 9: {
                            bonusIndex = bonusRound ? 0 : 1;
                            bonusY = -100;
                            bonusTargetY = scoreY + 86;
                            // When the HP cut is available, state 9 is immediately replaced by
                            // state 10 in the same call. lastState then ends up as 9.
                            if (Scene.hpCutAvailable) {
                                destState = 10;
                                newState = -1;
                                continue;
                            }
                            break;
                        }
                        case 10: {
                            GameLoop.inputBlocked = false;
                            break;
                        }
                        case 12: {
                            setPlayerEnabled(false);
                            moveCameraTo(endX, endY);
                            if (Scene.trajectoryBought) {
                                drawTrajectoryPreview();
                            }
                            break;
                        }
                        case 13: {
                            GameLoop.inputBlocked = true;
                            progressBarFull = null;
                            progressBarEmpty = null;
                            AnimalAttackGame.startTimer();
                            break;
                        }
                        case 14: {
                            GameLoop.inputBlocked = true;
                            world.saveFixedPositions();
                            sortEnemiesByX(false);
                            prepareCameraMove(1, enemies[0].position.x, homeY);
                            break;
                        }
                        case 15: {
                            GameLoop.inputBlocked = true;
                            initMeteors();
                            sortEnemiesByX(false);
                            prepareCameraMove(1, enemies[0].position.x, homeY);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
            return;
        }
    }

    protected final void addCharactersAfterPurchase(int type, int count, boolean atFront, boolean reload) {
        int offset;
        if (atFront) {
            offset = 1;
        } else {
            offset = 0;
        }
        int[] newTypes = new int[characterCount + count];
        boolean[] newFlags = new boolean[characterCount + count];
        // The bought entries go at the front (slot 0) when atFront is false, and from slot 1 when
        // it is true.
        for (int k = offset; k < count + offset; k++) {
            newTypes[k] = type;
        }
        // In front, slot 0 keeps the animal that is in it.
        newTypes[0] = atFront ? characterTypes[0] : newTypes[0];
        boolean duplicateFound = false;
        for (int k = offset + count; k < characterCount + count; k++) {
            newTypes[k] = characterTypes[k - count];
            newFlags[k] = burning[k - count];
            // Flagged copies of the bought type lose their flag. Slot 0 then takes it below.
            if (newTypes[k] == type && newFlags[k]) {
                newFlags[k] = false;
                duplicateFound = true;
            }
        }
        characterTypes = newTypes;
        burning = newFlags;
        burning[0] = duplicateFound;
        characterCount = characterTypes.length;
        // The image is loaded only for a type never owned before.
        if (typeCounts[type] == 0) {
            charImages[type] = ImageUtils.loadImage(characterNames[type] + "1");
        }
        typeCounts[type] += count;
        System.out.println("Scene.refreshCharacterAfterBought() " + reload + " type=" + type
                + " characterType=" + characterType);
        // Sprites are rebuilt only when reload is requested and the bought type differs from the
        // one in use.
        if (reload && characterType != type) {
            loadPlayerFrames();
        }
    }

    @Override
    public final void draw(Graphics graphics) {}

    protected final void drawOverlay(Graphics graphics, boolean blink) {
        // During tutorial stage 11 the first arrow blinks. It is drawn on frames 11 to 19 of every
        // 20.
        if (!Scene.suggestionsEnabled || Scene.suggestionStage != 11 || frameCounter % 20 > 10) {
            graphics.drawImage(softArrowImage, 0, GameLoop.screenHeight, 36);
        }
        // nextMove -1 hides the second arrow. Its value is passed to drawRegion as the transform.
        // In tutorial stage 10 the arrow blinks only while blink is true.
        if (nextMove != -1
                && (!Scene.suggestionsEnabled || Scene.suggestionStage != 10
                || frameCounter % 20 > 10 && blink)) {
            graphics.drawRegion(softArrowImage, 0, 0, softArrowWidth, softArrowHeight,
                    nextMove, GameLoop.screenWidth, GameLoop.screenHeight, 40);
        }
    }

    public final void drawFrame(Graphics graphics, boolean drawFire, boolean drawOverlays) {
        int steps;
        switch (state) {
            case 2:
            case 3:
            case 4:
                moveCameraTo(player.position.x, player.position.y);
                steps = -1;
                break;
            case 5:
                if (cameraFollowing) {
                    if (characterType == 3) {
                        // Type 3 follows the player horizontally and the first spike vertically.
                        // Type 0 follows conePosition raised by bombSize. Other types leave the
                        // camera where it is while aiming.
                        moveCameraTo(player.position.x, spikes[0].position.y);
                    } else if (characterType == 0) {
                        moveCameraTo(conePosition.x, conePosition.y - bombSize);
                    }
                } else {
                    moveCameraTo(player.position.x, player.position.y);
                }
                steps = -1;
                break;
            case 6:
                updateCameraOffset(cameraX, cameraY);
                steps = -1;
                break;
            case 14:
            case 15:
                if (this.endX == cameraX && this.endY == cameraY) {
                    steps = -1;
                    break;
                }
                // camera not at its target yet: continue with the animation below
            case 11:
                if (followingEnemy) {
                    setCameraTarget(followedEnemy.position.x, followedEnemy.position.y);
                    // Each frame keeps 85% of the remaining distance. From 0 toward 100 the camera
                    // moves to 15, then 28. Integer truncation turns a remainder of 1 into 0, so
                    // the camera always lands exactly on the target. steps is Integer.MAX_VALUE,
                    // so only the distance test below ends state 11.
                    cameraX = this.endX - (this.endX - cameraX) * 85 / 100;
                    cameraY = this.endY - (this.endY - cameraY) * 85 / 100;
                    steps = Integer.MAX_VALUE;
                } else if (easing) {
                    cameraX = this.endX - (this.endX - cameraX) * 85 / 100;
                    cameraY = this.endY - (this.endY - cameraY) * 85 / 100;
                    steps = Integer.MAX_VALUE;
                } else {
                    // The step count is the larger of the two distances counted in whole steps of
                    // transitionSpeed, so transitionSpeed must be nonzero. Padding by steps % 3
                    // turns 4 into 5, 7 into 8, and leaves multiples of 3 alone.
                    steps = Math.max((deltaX - deltaX % transitionSpeed) / transitionSpeed, (deltaY - deltaY % transitionSpeed) / transitionSpeed);
                    if (steps > 1) {
                        steps += steps % 3;
                        int third = steps / 3;
                        int signX = MathUtil.signum(cameraX - this.endX);
                        int signY = MathUtil.signum(cameraY - this.endY);
                        if (transitionStep > third) {
                            // Past the first third the camera decelerates along a parabola that
                            // reaches endY/endX exactly when transitionStep equals steps. With
                            // deltaX 90 and transitionSpeed 10, steps is 9 and third is 3: frame 3 has
                            // covered 30 px, frame 4 covers 90 - 90*25/54 = 49 px, and frame 9
                            // lands on endX.
                            cameraX = signX * (deltaX * MathUtil.square(transitionStep - steps) / ((steps - third) * steps)) + this.endX;
                            cameraY = deltaY * MathUtil.square(transitionStep - steps) / ((steps - third) * steps) * signY + this.endY;
                        } else {
                            // In the first third the camera accelerates from the start position,
                            // which is endX + signX*deltaX when transitionStep is 0. With the same
                            // numbers, frame 3 gives 90*9/27 = 30 px covered, matching the second
                            // curve at that frame.
                            cameraX = this.endX - signX * (deltaX * MathUtil.square(transitionStep) / (steps * third) - deltaX);
                            cameraY = this.endY - (deltaY * MathUtil.square(transitionStep) / (third * steps) - deltaY) * signY;
                        }
                        transitionStep++;
                    } else {
                        // With zero or one step the counter is set to steps, so the transitionStep
                        // >= steps test below ends the transition on this same frame.
                        transitionStep = steps;
                    }
                }
                updateCameraOffset(cameraX, cameraY);
                break;
            case 13:
                moveCameraTo(bombPosition.x, bombPosition.y);
                steps = -1;
                break;
            case 17:
                if (snapping) {
                    // Each frame keeps 6/7 of the remaining distance, truncated toward zero, so a
                    // remainder of 6 becomes 5 and a remainder of 1 becomes 0. The exact-equality
                    // test below is therefore always reached.
                    cameraX = this.endX - (this.endX - cameraX) * 6 / 7;
                    cameraY = this.endY - (this.endY - cameraY) * 6 / 7;
                    int remainingX = this.endX - cameraX;
                    int remainingY = this.endY - cameraY;
                    if (Math.abs(remainingX) <= 0 && Math.abs(remainingY) <= 0) {
                        currentEnemyIndex = 0;
                        snapping = false;
                        cameraX = this.endX;
                        cameraY = this.endY;
                        boolean changeState = true;
                        // This one combination goes through setState. Every other target is
                        // assigned directly below, together with lastState, without calling
                        // setState.
                        if (pendingState == 2 && returnState == 1) {
                            setState(pendingState, -1);
                        } else {
                            if (pendingState == 2) {
                                AnimalAttackGame.pausedAt = 0L;
                                if (Scene.suggestionsEnabled && Scene.suggestionStage == 11
                                        && cameraX == -boundsWidth + screenWidth + cameraPadX) {
                                    changeState = false;
                                    updateCameraOffset(cameraX, cameraY);
                                    Scene.startTutorialFlow();
                                }
                            } else if (pendingState == 4) {
                                backdropImage = null;
                                AnimalAttackGame.resumeTimer();
                            } else if (pendingState == 12) {
                                if (Scene.trajectoryBought) {
                                    drawTrajectoryPreview();
                                }
                                if (PhysicsWorld.enemiesLeft > 0 && currentEnemyIndex >= 0 && PhysicsWorld.enemiesLeft > 0) {
                                    tourAlongX = false;
                                    sortEnemiesByY();
                                    // The index remaining - 1 is valid only because the guard
                                    // above requires remaining > 0. The shift binds before the
                                    // comparison, so x is compared with half the view width.
                                    if (!alwaysTourAlongX && enemies[PhysicsWorld.enemiesLeft - 1].position.y < Math.max(homeY - smallTargetRadius, 40)
                                            && Math.abs(enemies[0].position.x - centerX) < screenWidth >> 1) {
                                        tourAlongX = false;
                                        if (enemies[PhysicsWorld.enemiesLeft - 1].position.y > homeY) {
                                            nextMove = -1;
                                        } else {
                                            scheduleNextEnemy(tourAlongX);
                                        }
                                    } else {
                                        tourAlongX = true;
                                        sortEnemiesByX(true);
                                        if (enemies[0].position.x > halfWidth) {
                                            nextMove = -1;
                                        } else {
                                            scheduleNextEnemy(tourAlongX);
                                        }
                                    }
                                }
                                if (Scene.suggestionsEnabled && (Scene.suggestionStage == 10 && cameraX == halfWidth
                                        || Scene.suggestionStage == 11 && cameraX == -boundsWidth + screenWidth + cameraPadX)) {
                                    changeState = false;
                                    updateCameraOffset(cameraX, cameraY);
                                    Scene.startTutorialFlow();
                                    if (Scene.suggestionStage == 10) {
                                        nextMove = -1;
                                    }
                                }
                            }
                            // When a tutorial step has started, the state stays at 17 and the
                            // tutorial flow takes over.
                            if (changeState) {
                                lastState = state;
                                state = pendingState;
                            }
                        }
                    }
                    updateCameraOffset(cameraX, cameraY);
                }
                steps = -1;
                break;
            default:
                steps = -1;
                break;
        }
        this.transitionSteps = steps;
        // Only state 11 ends its transition here. States 14 and 15 share the animation code but
        // never call setState from this point. The -1 written by the other states is never
        // compared.
        if (state == 11 && (transitionStep >= steps || Math.abs(cameraX - this.endX) <= 0 && Math.abs(cameraY - this.endY) <= 0)) {
            moveCameraTo(this.endX, this.endY);
            setState(pendingState, -1);
            // Input is released when the new state is not 13, 6 or 1 outside the tutorial, or in
            // any case at tutorial stage 10.
            if (!Scene.suggestionsEnabled && state != 13 && state != 6 && state != 1
                    || Scene.suggestionsEnabled && Scene.suggestionStage == 10) {
                GameLoop.inputBlocked = false;
            }
            transitionStep = 0;
            if (Scene.suggestionsEnabled && (Scene.suggestionStage == 10 && cameraX == halfWidth
                    || Scene.suggestionStage == 11 && cameraX == -boundsWidth + screenWidth + cameraPadX)) {
                Scene.startTutorialFlow();
            }
        }
        paintLayer(graphics);
        if (state == 0) {
            graphics.translate(edgeX, baseY);
            for (int index = 0; index < world.bodies.length; index++) {
                if (world.bodies[index].enabled) {
                    world.bodies[index].draw(graphics);
                }
            }
            graphics.translate(-edgeX, -baseY);
        } else {
            boolean sceneVisible;
            // The scene layer is drawn only once edgeX has reached clipLimit. The foreground
            // is drawn in either case.
            if (edgeX >= clipLimit) {
                sceneVisible = true;
            } else {
                sceneVisible = false;
            }
            if (sceneVisible) {
                graphics.translate(edgeX, baseY);
                if ((state == 4 || Scene.suggestionsEnabled) && drawFire && burning[0]) {
                    // The fire sheet has 52x86 frames, drawn with their bottom centre at the
                    // player.
                    graphics.drawRegion(fireImage, fireFrame * 52, 0, 52, 86, 0, (int) player.screenX - 26, (int) player.screenY - 86, 0);
                }
                drawLauncher(graphics, (int) (MovingObject.worldScale * anchorX), (int) (MovingObject.worldScale * anchorY), true);
                graphics.translate(-edgeX, -baseY);
            }
            drawWorld(graphics, drawFire, sceneVisible);
            switch (state) {
                case 2:
                    if (drawOverlays) {
                        AnimalAttackGame.tickBounce();
                        if (GameLoop.blinkVisible) {
                            drawHud(graphics);
                            drawSoftKeys(graphics);
                        }
                    }
                    break;
                case 4:
                    {
                        if (!Scene.tutorialDone) {
                            graphics.translate(GameLoop.screenWidth - 360 >> 1, 0);
                            graphics.drawImage(progressBarEmpty, 0, 0, 0);
                            // The bar is 360 px wide, centred, and fills in proportion to elapsed
                            // time. With delayMs 4500, 2250 ms fills 180 px. The long
                            // multiplication keeps the product from overflowing int.
                            graphics.setClip(0, 0, (int) (AnimalAttackGame.getElapsed() * 360L / delayMs), 24);
                            graphics.drawImage(progressBarFull, 0, 0, 0);
                            graphics.translate(-(GameLoop.screenWidth - 360 >> 1), 0);
                            graphics.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
                            if (explosionFrame > 0) {
                                // Burst frames are 57 px squares. explosionFrame 1 to 6 picks frame
                                // explosionFrame - 1, centred on the player.
                                graphics.drawRegion(burstImage, (explosionFrame - 1) * 57, 0, 57, 57, 0,
                                        edgeX + (int) player.screenX - 28, baseY + (int) player.screenY - 28, 0);
                            }
                        }
                        graphics.translate(edgeX, baseY);
                        for (int index = 0; index < rope.pixelPoints.length; index++) {
                            graphics.drawImage(rope.pointImage, rope.pixelPoints[index][0], rope.pixelPoints[index][1], 3);
                        }
                        graphics.drawImage(rope.tailImage, (int) (rope.tailPoint.x * MovingObject.worldScale),
                                (int) (rope.tailPoint.y * MovingObject.worldScale), 3);
                        graphics.translate(-edgeX, -baseY);
                    }
                    // falls through: the menu bar is drawn as well
                case 3:
                    {
                        int shift = 0;
                        if (Scene.trajectoryBought) {
                            // The arrow slides by twice the distance between the current animation
                            // offset and the one at index 9.
                            shift = (-AnimalAttackGame.bounceOffsets[9]
                                    + AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase]) * 2;
                            AnimalAttackGame.tickBounce();
                        }
                        graphics.drawImage(softMenuImage, 0, GameLoop.screenHeight, 36);
                        graphics.drawRegion(softArrowImage, 0, 0, softArrowWidth, softArrowHeight, 2, GameLoop.screenWidth + shift, GameLoop.screenHeight, 40);
                        break;
                    }
                case 5:
                    graphics.setColor(0);
                    graphics.translate(edgeX, baseY);
                    if (spikesFired) {
                        graphics.setColor(-10802681);
                        for (int index = 0; index < spikes.length; index++) {
                            Disc spike = spikes[index];
                            // The arrowhead is 10*scale long with a 4-px base. Its tip points along
                            // the spike's velocity less the player's velocity at firing (in cursor).
                            float length = 10.0F * MovingObject.worldScale;
                            Vector2 direction = new Vector2(spike.velocity.x - cursor.x, spike.velocity.y - cursor.y);
                            direction.normalize();
                            graphics.fillTriangle((int) (spike.screenX + direction.x * length / 2.0F), (int) (spike.screenY + direction.y * length / 2.0F),
                                    (int) (spike.screenX - direction.x * length / 2.0F + direction.y * 4.0F / 2.0F),
                                    (int) (spike.screenY - direction.y * length / 2.0F - direction.x * 4.0F / 2.0F),
                                    (int) (spike.screenX - direction.x * length / 2.0F - direction.y * 4.0F / 2.0F),
                                    (int) (spike.screenY - length * direction.y / 2.0F + direction.x * 4.0F / 2.0F));
                        }
                    }
                    graphics.translate(-edgeX, -baseY);
                    if (Scene.controlBought) {
                        graphics.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth, AnimalAttackGame.arrowHeight, 2,
                                GameLoop.screenWidth - (AnimalAttackGame.arrowWidth << 1), GameLoop.screenHeight - AnimalAttackGame.arrowHeight >> 1, 0);
                        graphics.drawImage(AnimalAttackGame.arrowSprite, GameLoop.screenWidth - AnimalAttackGame.arrowWidth * 6,
                                GameLoop.screenHeight - AnimalAttackGame.arrowHeight >> 1, 0);
                        graphics.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth, AnimalAttackGame.arrowHeight, 5,
                                GameLoop.screenWidth - (AnimalAttackGame.arrowWidth << 2),
                                (GameLoop.screenHeight - AnimalAttackGame.arrowHeight >> 1) - AnimalAttackGame.arrowHeight * 2, 0);
                        graphics.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth, AnimalAttackGame.arrowHeight, 6,
                                GameLoop.screenWidth - (AnimalAttackGame.arrowWidth << 2),
                                AnimalAttackGame.arrowHeight * 2 + (GameLoop.screenHeight - AnimalAttackGame.arrowHeight >> 1), 0);
                    }
                    break;
                case 7:
                    if (backdropImage == null) {
                        graphics.translate(GameLoop.screenWidth >> 1, topY);
                        // Nine rows are drawn, each split into two 230-px halves clipped
                        // separately and pushed apart by columnOffsets. With offset 0 the halves
                        // meet at the centre and form the 460-px panel.
                        for (int row = 0; row < 9; row++) {
                            int leftX = columnOffsets[row] - 230;
                            int rightX = -columnOffsets[row];
                            for (int side = 0; side < 2; side++) {
                                graphics.setClip((1 - side) * leftX + rightX * side, rowStep * row, 230, rowStep);
                                graphics.setColor(10066329);
                                graphics.fillRect(leftX, rowStep * row, 460 - (columnOffsets[row] << 1), rowStep);
                                // Only the top and bottom rows bring the frame edge inside their
                                // clip. In the middle rows the corners fall outside the clip.
                                int edge = row == 0 ? 19 : row == 8 ? -19 : 0;
                                ImageUtils.drawFrame(graphics, leftX, rowStep * row - 19 + edge, 460 - (columnOffsets[row] << 1), rowStep + 38, frameCornerImage);
                            }
                        }
                        graphics.translate(0, 10);
                        for (int row = 0; row < 9; row++) {
                            int leftX = columnOffsets[row] - 184;
                            int rightX = -columnOffsets[row];
                            graphics.setClip(-(GameLoop.screenWidth >> 1), row * 33, GameLoop.screenWidth, 33);
                            graphics.drawRegion(resultBackground, 0, row * 33, 184, 33, 0, leftX, row * 33, 0);
                            graphics.drawRegion(resultBackground, 184, row * 33, 184, 33, 0, rightX, row * 33, 0);
                        }
                        graphics.translate(0, -10);
                        graphics.translate(-(GameLoop.screenWidth >> 1), -topY);
                        drawResultPanel(graphics, GameLoop.screenWidth - 460 >> 1, topY, columnOffsets[0], false);
                    } else {
                        graphics.translate(GameLoop.screenWidth >> 1, topY);
                        for (int row = 0; row < 9; row++) {
                            int leftX = columnOffsets[row] - 230;
                            int rightX = -columnOffsets[row];
                            graphics.setClip(-(GameLoop.screenWidth >> 1), rowStep * row, GameLoop.screenWidth, rowStep);
                            graphics.drawRegion(backdropImage, 0, row * rowStep, 230, rowStep, 0, leftX, row * rowStep, 0);
                            graphics.drawRegion(backdropImage, 230, row * rowStep, 230, rowStep, 0, rightX, row * rowStep, 0);
                        }
                        graphics.translate(-(GameLoop.screenWidth >> 1), -topY);
                    }
                    graphics.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
                    graphics.drawImage(medalImage, medalX, (int) medalY, 0);
                    break;
                case 8:
                case 9:
                case 10:
                    {
                        if (backdropImage == null) {
                            drawResultPanel(graphics, GameLoop.screenWidth - 460 >> 1, topY, 0, true);
                        } else {
                            graphics.drawImage(backdropImage, GameLoop.screenWidth - 460 >> 1, topY, 0);
                        }
                        graphics.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
                        graphics.drawImage(medalImage, medalX, scoreY, 0);
                        // score digits are right-aligned in six slots
                        int firstSlot = 6 - scoreDigits.length;
                        for (int slot = firstSlot; slot < digitSlotsShown; slot++) {
                            int width = BitmapFont.fontDefault.getCapsWidth(scoreDigits[slot - firstSlot]);
                            BitmapFont.fontDefault.drawText(graphics, String.valueOf(scoreDigits[slot - firstSlot]), (30 - width >> 1) + (textX + slot * 34), textY);
                        }
                        BitmapFont.fontNumbers.drawText(graphics, "" + bigTargetsHit, bigHitsX, hitsY);
                        BitmapFont.fontNumbers.drawText(graphics, "" + smallTargetsHit, smallHitsX, hitsY);
                        // State 9 shows the bonus character instead of the end message.
                        if (state == 9) {
                            graphics.drawImage(charImages[characterTypes[bonusIndex]], GameLoop.screenWidth >> 1, bonusY, 3);
                            break;
                        }
                        if (state == 10 && GameLoop.blinkVisible) {
                            // With no enemies left the round counts as won.
                            if (PhysicsWorld.enemiesLeft == 0) {
                                BitmapFont.fontDefault.drawTextAligned(graphics, "GRATULACJE! DOTKNIJ EKRANU", GameLoop.screenWidth >> 1, winY, 2);
                                break;
                            }
                            BitmapFont.fontDefault.drawTextAligned(graphics, "PRZEGRANA! DOTKNIJ EKRANU", GameLoop.screenWidth >> 1, winY, 2);
                        }
                        break;
                    }
                case 12:
                    if (Scene.trajectoryBought) {
                        graphics.drawImage(backdropImage, GameLoop.screenWidth - 117 - 70 >> 1, GameLoop.screenHeight - 117 - 70 >> 1, 0);
                        drawLauncher(graphics, GameLoop.screenWidth >> 1, GameLoop.screenHeight >> 1, false);
                    }
                    if (drawOverlays) {
                        drawOverlay(graphics, true);
                    }
                    break;
                case 13:
                    graphics.setColor(0);
                    graphics.translate(edgeX, baseY);
                    if (this.exploding) {
                        graphics.setColor(0);
                        for (int index = 0; index < fragments.length; index++) {
                            graphics.drawImage(smallBulletImage, (int) (MovingObject.worldScale * previousFragments[index].x) - smallBulletRadius,
                                    (int) (MovingObject.worldScale * previousFragments[index].y) - smallBulletRadius, 0);
                            graphics.drawImage(bigBulletImage, (int) (MovingObject.worldScale * fragments[index].x) - bigBulletRadius,
                                    (int) (MovingObject.worldScale * fragments[index].y) - bigBulletRadius, 0);
                        }
                        if (explosionFrame > 0) {
                            // The burst frame advances on every third counter tick. After frame 6
                            // the combo resets and the burst image is released.
                            if (explosionFrame > 6) {
                                explosionFrame = 0;
                                burstImage = null;
                            } else {
                                graphics.drawRegion(burstImage, (explosionFrame - 1) * 57, 0, 57, 57, 0, (int) (this.cursor.x * MovingObject.worldScale) - 28,
                                        (int) (this.cursor.y * MovingObject.worldScale) - 28, 0);
                                if ((frameCounter + 1) % 3 == 0) {
                                    explosionFrame++;
                                }
                            }
                        }
                    } else {
                        graphics.drawImage(bulletImage, (int) (MovingObject.worldScale * bombPosition.x) - 20, (int) (MovingObject.worldScale * bombPosition.y) - 20, 0);
                    }
                    graphics.translate(-edgeX, -baseY);
                    break;
                case 15:
                    graphics.translate(edgeX, baseY);
                    for (int index = 0; index < meteors.length; index++) {
                        if (meteors[index].enabled) {
                            int transform = 0;
                            // Meteor indices cycle through no rotation, 90, 180 and 270 degrees and
                            // a mirror, so neighbouring meteors do not look identical.
                            switch (index % 5) {
                                case 0:
                                    transform = 0;
                                    break;
                                case 1:
                                    transform = 5;
                                    break;
                                case 2:
                                    transform = 3;
                                    break;
                                case 3:
                                    transform = 6;
                                    break;
                                case 4:
                                    transform = 2;
                                    break;
                                default:
                                    break;
                            }
                            graphics.drawRegion(meteorSprite, 0, 0, 66, 66, transform, (int) meteors[index].screenX - 33, (int) meteors[index].screenY - 33, 0);
                            meteors[index].animationFrame++;
                        } else if (meteors[index].removing) {
                            // Each of the 6 burst frames is shown for 3 draws, 18 in total.
                            // Clearing removing and setting animationFrame to -1 makes meteorsDestroyed
                            // grow only once per ball.
                            if (meteors[index].animationFrame / 3 < 6) {
                                graphics.drawRegion(burstImage, meteors[index].animationFrame / 3 * 57, 0, 57, 57, 0,
                                        (int) meteors[index].screenX - 28, (int) meteors[index].screenY - 28, 0);
                                meteors[index].animationFrame++;
                            } else {
                                meteors[index].removing = false;
                                meteorsDestroyed++;
                                meteors[index].animationFrame = -1;
                            }
                        }
                    }
                    graphics.translate(-edgeX, -baseY);
                    break;
                default:
                    break;
            }
            if (Scene.tutorialDone || state != 4) {
                int textTop = bigTargetHalfWidth - BitmapFont.fontDefault.height >> 1;
                BitmapFont font = BitmapFont.fontDefault;
                font.drawText(graphics, "PUNKTY: " + score, 5, textTop);
                int middle = GameLoop.screenWidth >> 1;
                font.drawTextAligned(graphics, "PR\u00d3B: " + Scene.extraShots, GameLoop.screenWidth - 5, textTop, 1);
                graphics.translate(middle, 0);
                graphics.drawImage(bigTargetIcon, 0, 0, 0);
                graphics.drawImage(smallTargetIcon, -smallTargetHalfWidth - counterTextWidth, bigTargetHalfWidth - smallTargetHalfWidth >> 1, 0);
                font.drawText(graphics, " " + bigTargetsHit + "/" + bigTargetCount, bigTargetHalfWidth, textTop);
                font.drawText(graphics, " " + smallTargetsHit + "/" + smallTargetCount, -counterTextWidth, textTop);
                graphics.translate(-middle, 0);
            }
        }
    }

    protected final void setOnFire(Image fireImage, int type) {
        this.fireImage = fireImage;
        // Only the first character of the given type is flagged. Flags already set are never
        // cleared here.
        for (int index = 0; index < characterCount; index++) {
            if (characterTypes[index] == type) {
                burning[index] = true;
                break;
            }
        }
    }

    public final void onTouch(Vector2 point) {
        player.moveTo(point);
    }

    protected final void buildResultScreen(boolean hasWon) {
        try {
            backdropImage = Image.create(460, panelHeight);
            Graphics graphics = backdropImage.getGraphics();
            int left = GameLoop.screenWidth - 460 >> 1;
            int top = this.topY;
            graphics.translate(-left, -top);
            // The current frame is rendered into the 460-px offscreen panel, shifted so that the
            // panel's screen origin maps to the image origin. The marker and overlays are left
            // out.
            drawFrame(graphics, false, false);
            graphics.translate(left, top);
            frameCornerImage = ImageUtils.loadImage("framecorner");
            try {
                ImageUtils.drawBackground(backdropImage, frameCornerImage);
            } catch (OutOfMemoryError error) {
                System.gc();
                graphics.setColor(-6710887);
                graphics.fillRoundRect(0, 0, 460, panelHeight, 20, 20);
                ImageUtils.drawFrame(graphics, 0, 0, 460, panelHeight, frameCornerImage);
            }
            // Each piece is dropped once it is painted into backdropImage, so the baked panel is
            // the only copy kept.
            frameCornerImage = null;
            resultBackground = ImageUtils.loadImage("resultBG");
            graphics.drawImage(resultBackground, 46, 10, 0);
            resultBackground = null;
            graphics.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
            graphics.translate(230, panelHeight - bigTargetHalfWidth * 2 - 8);
            graphics.drawImage(bigTargetImages[2], 0, 0, 0);
            graphics.drawImage(smallTargetImages[2], 0 - smallTargetHalfWidth * 2 - 80, bigTargetHalfWidth - smallTargetHalfWidth, 0);
            miniBoxImage = ImageUtils.loadImage("miniboxik");
            graphics.drawImage(miniBoxImage, bigTargetHalfWidth * 2 + 0, bigTargetHalfWidth - 19, 0);
            graphics.drawRegion(miniBoxImage, 0, 0, 80, 38, 0, -80, bigTargetHalfWidth - 19, 0);
            miniBoxImage = null;
            graphics.translate(-230, -(panelHeight - bigTargetHalfWidth * 2 - 8));
        } catch (OutOfMemoryError error) {
            resultBackground = ImageUtils.loadImage("resultBG");
            miniBoxImage = ImageUtils.loadImage("miniboxik");
            frameCornerImage = ImageUtils.loadImage("framecorner");
            backdropImage = null;
        }
        // The score row is vertically centred in the 38-px box. The shift applies to the whole
        // right-hand side, so with a digit height of 20 it adds 9.
        hitsY = this.topY + panelHeight - bigTargetHalfWidth * 2 + (bigTargetHalfWidth - 19);
        hitsY += 38 - BitmapFont.fontNumbers.height >> 1;
        hitsY -= 8;
        // Each counter is centred in an 80-px box, using the width of its own text.
        bigHitsX = (GameLoop.screenWidth >> 1) + bigTargetHalfWidth * 2 + (80 - BitmapFont.fontNumbers.getTextWidth(Integer.toString(bigTargetsHit)) >> 1);
        smallHitsX = (GameLoop.screenWidth >> 1) - 80 + (80 - BitmapFont.fontNumbers.getTextWidth(Integer.toString(smallTargetsHit)) >> 1);
        if (hasWon) {
            // Thresholds are strict. With maxScore 1000, 851 earns rank 1, 850 and 701 earn rank
            // 2, and 700 earns rank 3. medalRank is left unchanged on a loss.
            if (score > maxScore * 85 / 100) {
                medalImage = ImageUtils.adjustHsv(ImageUtils.loadImage("resultMedal"), 48, 100, 120);
                medalRank = 1;
            } else if (score > maxScore * 70 / 100) {
                medalImage = ImageUtils.adjustHsv(ImageUtils.loadImage("resultMedal"), 180, 10, 120);
                medalRank = 2;
            } else {
                medalImage = ImageUtils.adjustHsv(ImageUtils.loadImage("resultMedal"), 20, 50, 100);
                medalRank = 3;
            }
        } else {
            medalImage = ImageUtils.loadImage("resultFail");
        }
        medalX = GameLoop.screenWidth - 172 >> 1;
        textX = (GameLoop.screenWidth - 460 >> 1) + 83 + 46;
        textY = this.topY + 214 + 10 + 1;
        // The digits are fixed when the screen is built, so later score changes do not show here.
        scoreDigits = Integer.toString(score).toCharArray();
        // The 172-px medal starts just above the screen. scoreY is its resting place.
        medalY = -172.0F;
        scoreY = this.topY + 25;
        medalSpeed = 0.0F;
        digitSlotsShown = 0;
    }

    @Override
    public final synchronized boolean onTouch(int code, int x, int y) {
        switch (code) {
        case -3: // pointer pressed
            if (state == 5) {
                if (Scene.controlBought) {
                    boolean handled;
                    // The touch-control zone is a band controlZoneSize (8 arrow widths) wide at the
                    // right edge, controlZoneSize tall and centred vertically. Any press inside it
                    // counts as handled, even one that hits no arrow, so it never triggers the
                    // character action.
                    if (x > GameLoop.screenWidth - controlZoneSize
                            && y > GameLoop.screenHeight - controlZoneSize >> 1
                            && y < GameLoop.screenHeight + controlZoneSize >> 1) {
                        // The zone is split into columns: left of 4.5 arrow widths from the edge
                        // is the left arrow, up to 2.5 widths is the up/down column, and the rest
                        // is the right arrow. Each press clears the opposite flag, so at most one
                        // flag of each pair is set.
                        if (x < GameLoop.screenWidth - AnimalAttackGame.arrowWidth * 9 / 2) {
                            if (Math.abs(y - (GameLoop.screenHeight >> 1)) < AnimalAttackGame.arrowHeight) {
                                // The push is only set on the first press, so a held arrow does not
                                // reapply it.
                                if (!this.rope.leftPressed) {
                                    this.rope.setPush(100.0f, 0.0f);
                                }
                                this.rope.leftPressed = true;
                                this.rope.rightPressed = false;
                                this.rope.touchControl = true;
                                Rope.dragState = 0;
                            }
                        } else if (x < GameLoop.screenWidth - AnimalAttackGame.arrowWidth * 5 / 2) {
                            if (y > (GameLoop.screenHeight >> 1) + AnimalAttackGame.arrowHeight) {
                                if (!this.rope.downPressed) {
                                    this.rope.setPush(0.0f, -100.0f);
                                }
                                this.rope.downPressed = true;
                                this.rope.upPressed = false;
                                this.rope.touchControl = true;
                                Rope.dragState = 0;
                            } else if (y < (GameLoop.screenHeight >> 1) - AnimalAttackGame.arrowHeight) {
                                if (!this.rope.upPressed) {
                                    this.rope.setPush(0.0f, 100.0f);
                                }
                                this.rope.upPressed = true;
                                this.rope.downPressed = false;
                                this.rope.touchControl = true;
                                Rope.dragState = 0;
                            }
                        } else if (Math.abs(y - (GameLoop.screenHeight >> 1)) < AnimalAttackGame.arrowHeight) {
                            if (!this.rope.rightPressed) {
                                this.rope.setPush(-100.0f, 0.0f);
                            }
                            this.rope.rightPressed = true;
                            this.rope.leftPressed = false;
                            this.rope.touchControl = true;
                            Rope.dragState = 0;
                        }
                        handled = true;
                    } else {
                        handled = false;
                    }
                    if (handled) {
                        break;
                    }
                }
                triggerCharacterAction();
                break;
            }
            if (!snapping) {
                // Entering free-scroll state 17 records in returnState where to go back to. States
                // 6 and 12 are mapped back to 2 and to the earlier returnState first.
                if (state == 11) {
                    if (lastState == 2) {
                        setPlayerEnabled(true);
                    } else if (lastState == 6) {
                        lastState = 2;
                    } else if (lastState == 12) {
                        lastState = returnState;
                    } else if (returnState == 2) {
                        lastState = returnState;
                    }
                    returnState = lastState;
                    lastState = state;
                    state = 17;
                    pressedButton = -1;
                } else if (state == 1) {
                    setPlayerEnabled(true);
                    returnState = lastState = state;
                } else if (state == 2) {
                    returnState = lastState = state;
                    pressedButton = checkHit(x, y, true);
                } else if (state == 4) {
                    returnState = lastState = state;
                    pressedButton = checkHit(x, y, false);
                } else if (state == 12) {
                    lastState = state;
                    if (returnState == 2) {
                        setPlayerEnabled(true);
                    } else if (returnState == 4 && Scene.trajectoryBought) {
                        pressedButton = checkHit((int) this.player.screenX + x - (GameLoop.screenWidth >> 1) + this.edgeX,
                                (int) this.player.screenY + y - (GameLoop.screenHeight >> 1) + this.baseY + 7, false);
                    }
                } else {
                    lastState = state;
                }
            } else {
                pendingRelease = true;
            }
            // The drag base is taken from the current camera, so later drag deltas are applied
            // relative to where the camera is now.
            snapping = false;
            dragBaseX = cameraX;
            dragBaseY = cameraY;
            break;
        case -2: // pointer released
            pendingRelease = false;
            if (state == 17) {
                // A scroll past 3/5 of tileWidth returns to the state that was left. State 1
                // resumes as 2.
                if (backgroundX > tileWidth * 3 / 5) {
                    focusIndex = 0;
                    if (returnState == 1) {
                        pendingState = 2;
                    } else {
                        pendingState = returnState;
                    }
                    setCameraTarget(this.player.position.x, this.player.position.y);
                } else if (cameraX >= this.centerX && cameraY >= 0) {
                    this.endX = this.halfWidth;
                    this.endY = this.homeY;
                    pendingState = 12;
                } else {
                    if (PhysicsWorld.enemiesLeft == 0) {
                        break;
                    }
                    // The snap target is whichever is nearer the camera by squared distance: the
                    // closest enemy, or one of three fixed spots. focusIndex -1 marks a fixed
                    // spot.
                    int[] metrics = new int[this.enemies.length];
                    for (int i = 0; i < metrics.length; i++) {
                        metrics[i] =
                                (int) (MathUtil.square(this.enemies[i].position.x - cameraX)
                                        + MathUtil.square(this.enemies[i].position.y - cameraY));
                    }
                    int off = MathUtil.indexOfMin(metrics);
                    int[] spotMetrics =
                            new int[] {MathUtil.square(this.centerX - cameraX)
                                    + MathUtil.square(this.homeY - cameraY),
                                       MathUtil.square(this.centerX - cameraX)
                                               + MathUtil.square(this.lowViewY - cameraY),
                                       MathUtil.square(this.altX - cameraX)
                                               + MathUtil.square(this.altY - cameraY)};
                    int goal = MathUtil.indexOfMin(spotMetrics);
                    if (metrics[off] < spotMetrics[goal]) {
                        focusIndex = off;
                        setCameraTarget(
                                Math.min((int) this.enemies[off].position.x, this.halfWidth),
                                (int) this.enemies[off].position.y);
                    } else {
                        focusIndex = -1;
                        if (goal == 0) {
                            setCameraTarget(this.centerX, this.homeY);
                        } else if (goal == 1) {
                            setCameraTarget(this.centerX, this.lowViewY);
                        } else if (goal == 2) {
                            setCameraTarget(this.altX, this.altY);
                        }
                    }
                    pendingState = 12;
                }
                // While the snap runs, the next press only sets pendingRelease and leaves the
                // state alone.
                snapping = true;
                break;
            }
            if (state == 4 && pressedButton == 0) {
                this.rope.releaseRope();
                break;
            }
            if (state == 12 && pressedButton == 0) {
                if (returnState == 4) {
                    this.rope.releaseRope();
                }
                break;
            }
            if (state == 5 && Scene.controlBought) {
                this.rope.releaseControls();
            }
            break;
        case -1: // pointer dragged
            if (pressedButton == 0) {
                if (state == 4) {
                    // Screen coordinates are made relative to the view offset, then divided by
                    // worldScale to give world coordinates.
                    this.cursorX = (int) ((-this.edgeX + x) / MovingObject.worldScale);
                    this.cursorY = (int) ((-this.baseY + y) / MovingObject.worldScale);
                    this.rope.pull(this.cursorX, this.cursorY);
                } else if (state == 12 && returnState == 4) {
                    this.cursorX = (int) (this.player.position.x - (screenWidth >> 1) + x
                            / MovingObject.worldScale);
                    // The 7-unit offset matches the one used for the hit test on press, so the
                    // pull point lines up with the drag start in this player-centred view.
                    this.cursorY = (int) (this.player.position.y - 120.0f + (y + 7)
                            / MovingObject.worldScale);
                    this.rope.pull(this.cursorX, this.cursorY);
                }
            } else if (pressedButton == -1 && (GameLoop.dragMoved || pendingRelease)) {
                // While suggestions are enabled, camera dragging is only allowed at stages 10 and
                // 11.
                if (Scene.suggestionsEnabled && (!Scene.suggestionsEnabled
                        || Scene.suggestionStage != 10 && Scene.suggestionStage != 11)) {
                    break;
                }
                // When a drag starts moving, the drag deltas and touch start are reset to the
                // current point, so scrolling begins here and not at the press position.
                if (!wasDragMoved && GameLoop.dragMoved && !pendingRelease) {
                    GameLoop.dragDeltaY = -1;
                    GameLoop.lastDragDelta = -1;
                    GameLoop.dragDeltaY = 0;
                    GameLoop.dragDeltaX = 0;
                    GameLoop.touchStartX = x;
                    GameLoop.touchStartY = y;
                }
                if (state == 4) {
                    AnimalAttackGame.stopTimer();
                }
                state = 17;
                // Screen-pixel drag deltas are divided by the view scale to give world units.
                int dx = (int) (GameLoop.dragDeltaX / this.scaleX);
                int dy = (int) (GameLoop.dragDeltaY / this.scaleY);
                int cameraTargetX = this.dragBaseX + dx;
                int cameraTargetY = this.dragBaseY + dy;
                int viewX = (int) ((cameraTargetX - this.halfWidth) * this.scaleX);
                int viewY = (int) ((cameraTargetY - this.homeY) * this.scaleY);
                // Near an edge the drag base is moved so that dx + dragBaseX lands exactly on the
                // limit. The camera then stays pinned while the drag goes further out, and moves
                // again as soon as the drag reverses, without first undoing the overshoot.
                if (viewX < 0) {
                    this.dragBaseX = -dx + this.halfWidth;
                } else if (viewX > this.maxViewX - GameLoop.screenWidth) {
                    // The right limit is halfWidth plus the scrollable width converted back to world
                    // units: with maxViewX 960, a screen 480 wide and scaleX 0.5, it is halfWidth +
                    // 960.
                    this.dragBaseX =
                            -dx
                                    + this.halfWidth
                                    + (int) ((this.maxViewX - GameLoop.screenWidth)
                                            / this.scaleX);
                }
                if (viewY < 0) {
                    this.dragBaseY = -dy + this.homeY;
                } else if (viewY > this.maxViewY - GameLoop.screenHeight) {
                    this.dragBaseY =
                            -dy
                                    + this.homeY
                                    + (int) ((this.maxViewY - GameLoop.screenHeight)
                                            / this.scaleY);
                }
                moveCameraTo(dx + this.dragBaseX, dy + this.dragBaseY);
            }
            wasDragMoved = GameLoop.dragMoved;
            break;
        case 0: // tap
            if (state == 2) {
                int button = checkHit(x, y, true);
                // A button only fires when the tap ends on the same button that was pressed.
                if (button != -1 && button == pressedButton) {
                    switch (button) {
                    case 1:
                        scene.showAnimalChooser();
                        return false;
                    case 2:
                        // During suggestions this button only works at stages 5 and 7.
                        if (Scene.suggestionsEnabled
                                && (!Scene.suggestionsEnabled
                                    || Scene.suggestionStage != 5
                                       && Scene.suggestionStage != 7)) {
                            return false;
                        }
                        setState(3, 4);
                        return false;
                    default:
                        return false;
                    }
                }
                if (button == -1) {
                    scene.showSuggestion(0, -1);
                }
                break;
            }
            if (state != 5 && state == 10) {
                nextLevel(true);
            }
            break;
        default:
            break;
        }
        return false;
    }

    protected final void fillSlots() {
        final int totalCapacity = 20;
        // Nothing changes once 20 or more slots exist. Afterwards characterCount is always 20.
        if (this.characterCount < totalCapacity) {
            int[] charsCopy = new int[totalCapacity];
            boolean[] flagsCopy = new boolean[totalCapacity];
            for (int k = 0; k < this.characterCount; k++) {
                charsCopy[k] = characterTypes[k];
                flagsCopy[k] = burning[k];
            }
            int idx = this.characterCount;
            // Free slots are padded with the repeating types 1, 2, 4. With 6 filled slots, the
            // loop fills 6 to 17, and the tail then puts 1 at 18 and 2 at 19. Padded slots get a
            // false flag.
            while (idx < totalCapacity - 2) {
                charsCopy[idx] = 1;
                charsCopy[idx + 1] = 2;
                charsCopy[idx + 2] = 4;
                idx += 3;
            }
            if (idx < totalCapacity) {
                charsCopy[idx] = 1;
                if (idx + 1 < totalCapacity) {
                    charsCopy[idx + 1] = 2;
                    if (idx + 2 < totalCapacity) {
                        charsCopy[idx + 2] = 4;
                    }
                }
            }
            characterTypes = charsCopy;
            burning = flagsCopy;
            this.characterCount = characterTypes.length;
            typeCounts = new int[5];
            for (int k = 0; k < characterTypes.length; k++) {
                // Types must be 0 to 4, the size of typeCounts and characterNames.
                typeCounts[characterTypes[k]]++;
            }
            for (int k = 0; k < charImages.length; k++) {
                // Only missing images for types that are now present are loaded.
                if (charImages[k] == null && typeCounts[k] > 0) {
                    charImages[k] = ImageUtils.loadImage(characterNames[k] + "1");
                }
            }
        }
    }

    protected final void drawSoftKeys(Graphics graphics) {
        if (Scene.suggestionsEnabled && Scene.suggestionStage == 10) {
            if (Scene.suggestionStage == 10) {
                graphics.drawImage(this.softMenuImage, 0, GameLoop.screenHeight, 36);
                // At suggestion stage 10 the corner sprite is drawn only on frames 11 to 19 of
                // every 20.
                if (this.frameCounter % 20 > 10) {
                    graphics.drawRegion(
                            this.softArrowImage,
                            0,
                            0,
                            this.softArrowWidth,
                            this.softArrowHeight,
                            2,
                            GameLoop.screenWidth, GameLoop.screenHeight,
                            40);
                }
            }
        } else {
            graphics.drawImage(this.softMenuImage, 0, GameLoop.screenHeight, 36);
            graphics.drawRegion(
                    this.softArrowImage,
                    0,
                    0,
                    this.softArrowWidth,
                    this.softArrowHeight,
                    2, GameLoop.screenWidth, GameLoop.screenHeight,
                    40);
        }
    }

    protected final void loadBackground(boolean measureTrees) {
        // Ten levels share one background set: levels 1 to 10 use set 1, 11 to 20 use set 2, and
        // set 5 is used from level 41 on.
        this.backgroundIndex = Math.min(5, (this.levelNumber - 1) / 10 + 1);
        try {
            this.backgroundImages = new Image[4];
            this.backgroundImages[0] = ImageUtils.loadImage("bg_" + this.backgroundIndex + "a");
            this.backgroundImages[1] = ImageUtils.loadImage("bg_" + this.backgroundIndex + "b");
            this.backgroundImages[2] = ImageUtils.loadImage("bg_" + this.backgroundIndex + "c");
            this.backgroundImages[3] = ImageUtils.loadImage("bg_" + this.backgroundIndex + "d");
        } catch (OutOfMemoryError e) {
            this.backgroundImages = null;
            System.gc();
        }
        try {
            this.treeImages = new Image[2];
            this.treeImages[0] = ImageUtils.loadImage("tree_" + this.backgroundIndex + "a");
            this.treeImages[1] = ImageUtils.loadImage("tree_" + this.backgroundIndex + "b");
            if (measureTrees) {
                this.treeWidth = this.treeImages[0].bitmap.getWidth();
                this.firstTreeHeight = this.treeImages[0].bitmap.getHeight();
                this.treeImages[1].bitmap.getWidth();
                this.secondTreeHeight = this.treeImages[1].bitmap.getHeight();
            }
        } catch (OutOfMemoryError e) {
            this.treeImages = null;
            System.gc();
        }
        try {
            switch (this.backgroundIndex) {
            case 1:
                this.grassImage = ImageUtils.adjustHsv(ImageUtils.loadImage("grass"),
                        80, 80, 100);
                break;
            case 2:
                this.grassImage = ImageUtils.adjustHsv(ImageUtils.loadImage("grass"),
                        283, 50, 80);
                break;
            case 3:
                this.grassImage = ImageUtils.adjustHsv(ImageUtils.loadImage("grass"),
                        203, 60, 100);
                break;
            case 4:
                this.grassImage = ImageUtils.adjustHsv(ImageUtils.loadImage("grass"),
                        15, 90, 100);
                break;
            case 5:
                this.grassImage = ImageUtils.adjustHsv(ImageUtils.loadImage("grass"),
                        0, 0, 60);
                break;
            default:
                break;
            }
        } catch (OutOfMemoryError e) {
            this.grassImage = null;
            System.gc();
        }
    }

    protected final boolean isBurning(int type) {
        boolean found = false;
        for (int k = 0; k < characterCount; k++) {
            // Only the first characterCount slots are checked, and only flagged slots count.
            if (characterTypes[k] == type && burning[k]) {
                found = true;
                break;
            }
        }
        return found;
    }

    protected final void panToCentre(int nextState) {
        this.startCameraMove(2, screenWidth >> 1, 120.0f, nextState);
    }

    @Override
    public final void onKey(int keyCode, int gameAction) {
        switch (state) {
        case 2:
            switch (gameAction) {
            case -7:
                startEnemyTour();
                break;
            case -6:
                if (!offerExtraTries()) {
                    confirmExit(true);
                }
                break;
            case -5:
                this.scene.showSuggestion(0, -1);
                break;
            case -4:
                if (Scene.suggestionsEnabled
                        && (!Scene.suggestionsEnabled
                            || Scene.suggestionStage != 5 && Scene.suggestionStage != 7)) {
                    break;
                }
                returnState = state;
                setState(3, 4);
                break;
            case -3:
                this.scene.showAnimalChooser();
                break;
            default:
                break;
            }
            break;
        case 4:
            switch (gameAction) {
            case -7:
                startEnemyTour();
                break;
            case -6:
                confirmExit(true);
                break;
            default:
                break;
            }
            // In state 4 every key is also passed to the rope, including the soft keys handled
            // above.
            this.rope.handleCommand(gameAction);
            break;
        case 5:
            this.rope.onKey(gameAction, true);
            break;
        case 6:
            this.rope.onKey(gameAction, false);
            break;
        case 10:
            switch (gameAction) {
            case -5:
                nextLevel(true);
                break;
            default:
                break;
            }
            break;
        case 12:
            // In state 12 the rope only gets keys when returning to aiming with the trajectory
            // bought.
            if (returnState == 4 && Scene.trajectoryBought) {
                this.rope.handleCommand(gameAction);
            }
            switch (gameAction) {
            case -7:
                tourNextEnemy();
                break;
            case -6:
                endEnemyTour();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    protected final void drawHud(Graphics graphics) {
        graphics.translate(this.edgeX, this.baseY);
        // The two arrows sit 50 to each side of the player. Subtracting bounceOffsets[9] makes
        // phase 9 the rest position, and the right arrow bounces opposite to the left.
        int arrowY = (int) this.player.screenY - (AnimalAttackGame.arrowHeight >> 1);
        int leftArrowX = (int) this.player.screenX - (AnimalAttackGame.arrowWidth >> 1) - 50;
        leftArrowX -= AnimalAttackGame.bounceOffsets[9];
        leftArrowX += AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase];
        int rightArrowX = (int) this.player.screenX - (AnimalAttackGame.arrowWidth >> 1) + 50;
        rightArrowX += AnimalAttackGame.bounceOffsets[9];
        rightArrowX -= AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase];
        if (Scene.suggestionsEnabled
                && (Scene.suggestionStage == 5 || Scene.suggestionStage == 7 || Scene.suggestionStage == 8)) {
            if (Scene.suggestionStage == 5 || Scene.suggestionStage == 7) {
                graphics.drawRegion(this.plusImage, 0, 0, AnimalAttackGame.arrowWidth,
                        AnimalAttackGame.arrowHeight, 0, leftArrowX, arrowY, 20);
                // In the tutorial the highlighted arrow alternates sprites: frameCounter % 10 > 5
                // holds for 4 of every 10 frames.
                if (this.frameCounter % 10 > 5) {
                    graphics.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth,
                            AnimalAttackGame.arrowHeight, 2, rightArrowX, arrowY, 20);
                } else {
                    graphics.drawRegion(
                            AnimalAttackGame.cursorSprite,
                            0,
                            0,
                            AnimalAttackGame.arrowWidth,
                            AnimalAttackGame.arrowHeight,
                            2,
                            rightArrowX, arrowY, 20);
                }
            } else if (Scene.suggestionStage == 8) {
                if (this.frameCounter % 10 > 5) {
                    graphics.drawRegion(this.plusImage, 0, 0, AnimalAttackGame.arrowWidth,
                            AnimalAttackGame.arrowHeight, 0, leftArrowX, arrowY, 20);
                } else {
                    graphics.drawRegion(AnimalAttackGame.cursorSprite, 0, 0, AnimalAttackGame.arrowWidth,
                            AnimalAttackGame.arrowHeight, 0, leftArrowX, arrowY, 20);
                }
                graphics.drawRegion(
                        AnimalAttackGame.arrowSprite,
                        0,
                        0,
                        AnimalAttackGame.arrowWidth,
                        AnimalAttackGame.arrowHeight,
                        2,
                        rightArrowX, arrowY, 20);
            }
        } else {
            graphics.drawRegion(this.plusImage, 0, 0, AnimalAttackGame.arrowWidth,
                    AnimalAttackGame.arrowHeight, 0, leftArrowX, arrowY, 20);
            graphics.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth,
                    AnimalAttackGame.arrowHeight, 2, rightArrowX, arrowY, 20);
        }
        // This undoes the translate at the start of the method. The two must stay paired.
        graphics.translate(-this.edgeX, -this.baseY);
    }

    protected final void resetResultSlide() {
        placeTrees();
        this.columnOffsets = new int[9];
        this.slidingRows = 5;
        for (int i = 0; i < 5; i++) {
            // This gives nine symmetric offsets: index i and 8 - i get -(2^(5-i) · screenWidth /
            // 2). For a screen 480 wide, that is -7680, -3840, -1920, -960, with -480 at the
            // centre.
            this.columnOffsets[i] = -((1 << 5 - i) * GameLoop.screenWidth / 2);
            this.columnOffsets[8 - i] = this.columnOffsets[i];
        }
    }

    protected final void startLevel(int level) {
        GameLoop.inputBlocked = true;
        Scene.resetBoughtFlags();
        placeTrees();
        setState(0, -1);
        this.restartCount = 0;
        releaseResources(false);
        this.world.dispose();
        this.levelNumber = level;
        AnimalAttackGame.level = level;
        // Backgrounds are reloaded only at the first level of a new ten-level block: 11, 21, 31
        // and 41.
        if (this.levelNumber > 10 && this.levelNumber % 10 == 1) {
            releaseBackground();
            loadBackground(true);
            placeTrees();
        }
        startLevel(this.scene, this.levelNumber);
    }

    @Override
    public final void onKeyReleased(int keyCode, int gameAction) {
        if (Scene.controlBought) {
            switch (gameAction) {
            // A released direction key clears only its own flag and sets the drag state to 1. A
            // press through touch sets it to 0.
            case -4:
                this.rope.rightPressed = false;
                Rope.dragState = 1;
                break;
            case -3:
                this.rope.leftPressed = false;
                Rope.dragState = 1;
                break;
            case -2:
                this.rope.downPressed = false;
                Rope.dragState = 1;
                break;
            case -1:
                this.rope.upPressed = false;
                Rope.dragState = 1;
                break;
            default:
                break;
            }
        }
    }

    protected final void setPlayerEnabled(boolean enabled) {
        this.player.setEnabled(enabled);
    }

    protected final void landAnimal(boolean paused) {
        setPlayerEnabled(false);
        MovingObject headObject = this.chainMode ? ((RigidBodyComposite) this.player).getBody(0)
                : this.player;
        if (paused) {
            this.player.setFrame(2);
        }
        this.animalPixels = ((SlimeBlob) headObject).pixels;
        this.player.resetMotion();
        if (Scene.medalsPending) {
            this.player.setPosition(savedStartX, savedStartY);
            if (this.characterType == 0) {
                Vector2 spot = this.rope.orientation.rotate((this.bombSize >> 1) + 20, this.bombSize >> 1);
                spot.add(this.anchorX, this.anchorY);
                this.conePosition.set(spot.x, spot.y);
            }
            this.rope.reset(true, true);
        } else {
            this.player.setPosition(this.anchorX, this.anchorY - 7);
            if (this.characterType == 0) {
                // Without a saved start, the bomb sits 20 plus half its size to the right of the
                // start point.
                this.conePosition.set(this.anchorX + 20 + (this.bombSize >> 1), this.anchorY + (this.bombSize >> 1));
            }
            this.rope.reset(true);
        }
        this.player.setAngle(0.0f, false);
        this.fuseExpired = false;
        // The tail is set to the pouch before the shape update. Bodies are then re-registered so
        // physics starts from the new positions.
        this.rope.tailPoint.set(this.rope.player.position.x, this.rope.player.position.y);
        this.rope.updateShape();
        this.world.contactManager.allocateScratchBuffers();
        PhysicsStepper.updateBodies(this.world.bodies);
        this.frameCounter = 0;
        PhysicsWorld.subStepping = true;
        // The trajectory preview reads the launch vector, so it runs after the rope reset.
        if (Scene.trajectoryBought) {
            computeTrajectory();
        }
        if (this.characterType == 0) {
            this.burstImage = ImageUtils.loadImage("explosion");
            this.explosionFrame = 0;
            this.bombs = new Disc[1];
            this.bombs[0] = new Disc(this.bombSize >> 1, 0);
            this.bombs[0].setPosition(this.conePosition.x, this.conePosition.y);
            this.world.allocateContacts(1);
        }
        this.shotReady = true;
        AnimalAttackGame.startTimer();
    }

    protected final Image[] loadCharacterImages() {
        for (int k = 0; k < this.charImages.length; k++) {
            // Types with a zero count are reloaded even when an image is already present.
            if (this.charImages[k] == null || this.typeCounts[k] == 0) {
                this.charImages[k] = ImageUtils.loadImage(characterNames[k] + "1");
            }
        }
        return this.charImages;
    }

    protected final void releaseUnusedCharacterImages() {
        // The loop runs over typeCounts and indexes charImages, so both need at least the same
        // length.
        for (int k = 0; k < this.typeCounts.length; k++) {
            if (this.typeCounts[k] == 0) {
                this.charImages[k] = null;
            }
        }
    }

    protected final void nextLevel(boolean offerMedal) {
        GameLoop.gameActive = true;
        if (PhysicsWorld.enemiesLeft == 0) {
            // Level 50 has no successor, so it opens the final guide or the exit dialog.
            if (this.levelNumber == 50) {
                Scene.advancePending = false;
                AnimalAttackGame.level = this.levelNumber;
                if (!AnimalAttackGame.finalGuideShown && AnimalAttackGame.hasFinalGuideText()) {
                    Scene.suggestionsEnabled = true;
                    Scene.suggestionStage = 13;
                    Scene.startTutorialFlow();
                } else {
                    confirmExit(false);
                }
            } else if (offerMedal && Scene.awardMedal(this.previousResult, this.medalRank)) {
                // When awardMedal returns true it takes over, and no next level or map is started
                // here.
                return;
            } else {
                Scene.advancePending = false;
                // block is the zero-based ten-level block. On unlock, level is set to the last
                // level of the current block: for level 14, nextBlockStart is 21 and the level
                // becomes 20.
                int block = (this.levelNumber - 1) / 10;
                int nextBlockStart = (block + 1) * 10 + 1;
                if (this.levelNumber % 10 == 9 && Scene.levelDone[this.levelNumber] == 4) {
                    Scene.advancePending = false;
                } else if (AnimalAttackGame.canUnlock(block)) {
                    AnimalAttackGame.level = Math.min(50, nextBlockStart - 1);
                    Scene.advancePending = true;
                }
                // Block-ending levels (level % 10 == 0), and any unlock, show the world map
                // instead of starting the next level.
                if (this.levelNumber % 10 != 0 && !Scene.advancePending) {
                    startLevel(this.levelNumber + 1);
                } else {
                    Scene.advancePending = true;
                    Scene.showResultsScreen();
                }
            }
        } else {
            // While enemies remain, the level restarts.
            restartLevel();
        }
    }

    @Override
    public final void onBack() {
        switch (state) {
        case 2:
        case 4:
            if (!offerExtraTries()) {
                confirmExit(true);
            }
            break;
        case 12:
            endEnemyTour();
            break;
        default:
            break;
        }
    }

    @Override
    public final void onRightSoftKey() {
        switch (state) {
        case 2:
        case 4:
            startEnemyTour();
            break;
        case 12:
            tourNextEnemy();
            break;
        default:
            break;
        }
    }

    protected final void triggerCharacterAction() {
        // Each action runs at most once per shot. Only types that set actionDone block input and
        // vibrate. Type 1 does nothing here.
        if (!this.actionDone) {
            switch (this.characterType) {
            case 0:
                this.bombs[0].setPosition(this.player.position.x, this.player.position.y
                        + this.bombSize);
                // The bomb is placed bombSize below the player and inherits its velocity plus 100
                // in y. The player's y speed is forced negative.
                this.bombs[0].setVelocity(this.player.velocity.x, this.player.velocity.y + 100.0f);
                this.player.setVelocity(this.player.velocity.x, -Math
                        .abs(this.player.velocity.y));
                this.carrying = false;
                this.bombDropped = true;
                updateViewport(this.conePosition.x, this.conePosition.y - this.bombSize);
                this.actionDone = true;
                break;
            case 2:
                this.player.velocity.normalize();
                // The current direction is kept and the speed is set to 600.
                this.player.velocity.scale(600.0f);
                this.actionDone = true;
                break;
            case 3: {
                this.spikesFired = true;
                this.spikes = new Disc[10];
                // Ten spikes fan out from 3.2986724 rad in steps of 0.31415927 rad (18 degrees),
                // covering 162 degrees. The player's velocity is then added to each.
                float ang = 3.2986724f;
                for (int i = 0; i < this.spikes.length; i++) {
                    this.spikes[i] = new Disc(2, 0);
                    this.spikes[i].moveTo(this.player.position);
                    this.spikes[i]
                            .setVelocity(140.0f * MathUtil.cos(ang), -140.0f * MathUtil.sin(ang));
                    ang += 0.31415927f;
                }
                for (int i = 0; i < this.spikes.length; i++) {
                    this.spikes[i].velocity.add(this.player.velocity);
                }
                this.cursor = new Vector2(this.player.velocity);
                this.player.setVelocity(this.player.velocity.x, -Math
                        .abs(this.player.velocity.y));
                this.player.setImage(ImageUtils.loadImage(characterNames[3] + "4"));
                // One contact slot is reserved per spike, and for a single bomb.
                this.world.allocateContacts(10);
                updateViewport(this.player.position.x, this.spikes[0].position.y);
                this.actionDone = true;
                break;
            }
            case 4: {
                // aim at the nearest enemy, keeping the current speed
                Vector2 dirVec = new Vector2(1.0f, 0.0f);
                // With no enemies the direction stays (1, 0) and the speed is unchanged. Otherwise
                // the velocity is turned toward the nearest enemy at the same speed.
                if (this.enemies != null && this.enemies.length > 0) {
                    Vector2 candidateVec = new Vector2();
                    dirVec.set(this.enemies[0].position.x - this.player.position.x,
                            this.enemies[0].position.y - this.player.position.y);
                    float minDistSq = dirVec.lengthSquared();
                    for (int i = 1; i < this.enemies.length; i++) {
                        candidateVec.set(this.enemies[i].position.x - this.player.position.x,
                                this.enemies[i].position.y - this.player.position.y);
                        float candDistSq = candidateVec.lengthSquared();
                        if (candDistSq < minDistSq) {
                            dirVec.set(candidateVec);
                            minDistSq = candDistSq;
                        }
                    }
                    dirVec.normalize();
                    float mag = this.player.velocity.length();
                    this.player.velocity.setScaled(mag, dirVec);
                }
                // The spin is five turns per second, its sign taken from the x direction.
                this.player.angularVelocity = MathUtil.signOf(dirVec.x) * 5 * 6.2831855f;
                this.actionDone = true;
                break;
            }
            default:
                break;
            }
            if (this.actionDone) {
                GameLoop.inputBlocked = true;
                if (AnimalAttackGame.vibrationOn) {
                    ScreenManager.vibrate(100);
                }
            }
        }
    }

    protected final void computeTrajectory() {
        Vector2 vel = this.rope.getLaunchVector();
        Vector2 pos = this.rope.player.position;
        // The span difference is divided by the point count in integer arithmetic before it
        // becomes a float, so the remainder is dropped: 970 / 32 gives 30, not 30.3. Points then
        // step in the negative x direction from the pouch.
        float step = -(this.spawnX - this.screenWidth) / this.checkpoints.length;
        float speedY = vel.y;
        float py = pos.y;
        float px = pos.x;
        for (int k = 0; k < this.checkpoints.length; k++) {
            float x = k * step;
            // This is a parabola in the time t = x / vel.x: 100·t² is half of a constant
            // acceleration of 200, added to the launch speed vel.y times t and the pouch height.
            float y = 100.0f * MathUtil.square(x / vel.x) + speedY * x / vel.x + py;
            this.checkpoints[k][0] = (int) ((x + px) * MovingObject.worldScale);
            this.checkpoints[k][1] = (int) (y * MovingObject.worldScale);
        }
    }

    protected final void setAllOnFire() {
        for (int k = 0; k < characterCount; k++) {
            burning[k] = true;
        }
    }

    protected final void panToLauncher() {
        startCameraMove(2, -this.boundsWidth + this.screenWidth, 120.0f, 2);
    }

    /**
     * Puts the current animal back at the launch point without using up an animal or changing the
     * queue or checkpoints.
     */
    protected final void resetAnimal() {
        GameLoop.inputBlocked = true;
        player.setPosition(spawnX, spawnY);
        if (characterType == 0) {
            // The anchor sits at the animal's centre, so a bombSize of 32 puts it 16 right of
            // and below the top-left.
            conePosition = new Point(player.position.x + (bombSize >> 1), player.position.y + (bombSize >> 1));
        }
        player.resetMotion();
        player.setAngle(0.0F, false);
        world.contactManager.allocateScratchBuffers();
        // Positions were changed directly, so dependent object state is refreshed before the next
        // frame.
        PhysicsStepper.updateBodies(world.bodies);
        AnimalAttackGame.startTimer();
        frameCounter = 0;
        player.setFrame(0);
        if (characterType == 0) {
            coneShown = true;
        }
        setPlayerEnabled(false);
    }

    /**
     * Moves on to the next animal. It resets the shot, decrements the count unless animals are
     * unlimited, switches kind if needed and snapshots the checkpoints.
     */
    protected final void nextAnimal() {
        setPlayerEnabled(false);
        GameLoop.inputBlocked = true;
        player.setPosition(spawnX, spawnY);
        if (characterType == 0) {
            conePosition = new Point(player.position.x + (bombSize >> 1), player.position.y + (bombSize >> 1));
        }
        player.resetMotion();
        player.setAngle(0.0F, false);
        if (player instanceof RigidBodyComposite) {
            ((RigidBodyComposite) player).getBody(0).setAngle(0.0F, false);
            ((RigidBodyComposite) player).getBody(0).resetMotion();
        }
        world.contactManager.allocateScratchBuffers();
        PhysicsStepper.updateBodies(world.bodies);
        AnimalAttackGame.startTimer();
        frameCounter = 0;
        if (!Scene.hpCutAvailable) {
            // In unlimited mode the count never drops, so the level only ends when enemies run
            // out.
            characterCount--;
        }
        updateQueue(characterCount, characterCount + 1);
        // The animal is switched only when the queue head is a different kind; otherwise only its
        // frame is reset.
        if (characterType != characterTypes[0]) {
            loadPlayerFrames();
        } else {
            player.setFrame(0);
        }
        if (characterType == 0) {
            coneShown = true;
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
        if (Scene.medalsPending) {
            rope.stop(false, true);
        }
    }

    // Advances the level by one frame according to the current state.
    public final void update() {
        // The fire frame cycles 0 to 5, advancing every other tick and only when animations are
        // on.
        if (frameCounter % 2 == 0 && GameLoop.gameActive) {
            fireFrame = (fireFrame + 1) % 6;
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
                        world.bodies[index + 1].setPosition(world.bodies[index + 1].position.x,
                                world.targetHeights[index] - world.dropOffsets[index]);
                    }
                    boolean settled;
                    // Object 0 takes no part in the drop, so all are down when settledCount
                    // reaches objects.length - 1. The arrays are dropped here, so state 0 must not
                    // run again until they are rebuilt.
                    if (world.settledCount == world.bodies.length - 1) {
                        world.dropOffsets = null;
                        world.targetHeights = null;
                        MovingObject[] objects = world.bodies;
                        for (int i = 1; i < objects.length; i++) {
                            objects[i].tick();
                        }
                        settled = true;
                    } else {
                        settled = false;
                    }
                    if (settled) {
                        if (cameraLocked) {
                            startCameraMove(1, centerX, homeY, 1);
                            GameLoop.inputBlocked = false;
                        } else {
                            setState(1, 11);
                            AnimalAttackGame.startTimer();
                            GameLoop.inputBlocked = false;
                        }
                        // Levels numbered a multiple of ten turn the world's hits off once
                        // their objects settle.
                        if (levelNumber % 10 == 0) {
                            PhysicsWorld.hitsEnabled = false;
                        }
                    }
                    break;
                }
            case 1:
                updateFrame();
                // After the pause, levels numbered a multiple of ten go to state 11 on the way to
                // 13; others scroll toward the launch area.
                if (AnimalAttackGame.getElapsed() > 500L) {
                    if (levelNumber % 10 == 0) {
                        hearts = 3;
                        setState(11, 13);
                    } else {
                        hearts = 0;
                        startCameraMove(2, -boundsWidth + screenWidth, 120.0F, 2);
                    }
                    GameLoop.inputBlocked = true;
                    AnimalAttackGame.startTimer();
                }
                break;
            case 2:
                frameCounter++;
                // This tutorial step advances only on the first tick of state 2.
                if (Scene.suggestionsEnabled && Scene.suggestionStage == 9 && frameCounter == 1) {
                    Scene.startTutorialFlow();
                }
                break;
            case 3:
                frameCounter++;
                if (fallTick < fallDuration) {
                    fallTick++;
                    // The frame advances at each third of the fall. With a duration of 30 that
                    // happens at ticks 10, 20 and 30.
                    if (fallTick % (fallDuration / 3) == 0) {
                        player.nextFrame();
                    }
                    player.setAngle(fallTick * spinStep, false);
                    float time = fallTick * 0.075F;
                    // Parabolic fall with 0.075 time units per tick and gravity 200. At fallTick
                    // 10, time is 0.75 and the gravity term adds 200 * 0.5625 / 2 = 56.25 to y.
                    player.setPosition(spawnX + fallVX * time, spawnY - fallVY * time + 200.0F * time * time / 2.0F);
                    if (characterType == 0) {
                        conePosition.set(spawnX + bombFallVX * time, time * (200.0F * time) / 2.0F + (spawnY - bombFallVY * time));
                    }
                    PhysicsStepper.updateBodies(world.bodies);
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
                frameCounter++;
                if (!Scene.tutorialDone) {
                    if (fuseExpired) {
                        // The explosion shows frames 1 to 6, advancing every third tick. The next
                        // multiple of three ends it.
                        if (explosionFrame < 6) {
                            if (frameCounter % 3 == 0) {
                                explosionFrame++;
                            }
                            break;
                        }
                        if (frameCounter % 3 == 0) {
                            explosionFrame = 0;
                            burstImage = null;
                            fuseExpired = false;
                            if (Scene.suggestionsEnabled) {
                                Scene.pendingRestart = true;
                                Scene.startTutorialFlow();
                                break;
                            }
                            AnimalAttackGame.state = 4;
                            AnimalAttackGame.instance.setScreen(4102);
                            AnimalAttackGame.gameLoop.openMessageWithOptions("Wy\u0142\u0105czy\u0107 t\u0119 g\u0142upi\u0105 czas\u00f3wk\u0119 i odzyska\u0107 straconego zwierzaka?",
                                    GameLoop.yesNoLabels);
                            setState(16, -1);
                            // fuseExpired was set when the fuse ran out and is cleared once the question
                            // is shown.
                            GameLoop.inputBlocked = false;
                        }
                        break;
                    }
                    // Time runs from the last startTimer, which resetAnimal and nextAnimal both
                    // call, so each animal gets its own full fuse.
                    if (AnimalAttackGame.getElapsed() > delayMs) {
                        GameLoop.inputBlocked = true;
                        coneShown = false;
                        rope.stopFuse();
                        if (Rope.fadeSupported) {
                            rope.fadeOut();
                        } else {
                            rope.stop(false, false);
                        }
                        fireHidden = false;
                        fuseExpired = true;
                        burstImage = ImageUtils.loadImage("explosion");
                        explosionFrame = 1;
                        if (Scene.medalsPending) {
                            // The blast position is kept only while recording.
                            savedStartX = (int) player.position.x;
                            savedStartY = (int) player.position.y;
                        }
                        frameCounter = 0;
                    }
                }
                break;
            case 5:
                {
                    frameCounter++;
                    rope.update();
                    rope.tick();
                    boolean dropped = false;
                    if (characterType == 0) {
                        boolean wasChained = bombDropped;
                        boolean wasCarrying = carrying;
                        if (bombDropped) {
                            // When the chain has no pieces left to simulate, it is released at its
                            // first piece's position.
                            if (world.step(player, bombs, true, burning[0], false) <= 0) {
                                conePosition.set(bombs[0].position);
                                bombDropped = false;
                                coneShown = false;
                                explosionFrame = 1;
                            }
                            conePosition.set(bombs[0].position);
                        } else if (carrying) {
                            // While carrying, piece 0 hangs one bombSize below the projectile
                            // and moves with it, until an impact or until the chain reports
                            // nothing left.
                            if (!PhysicsWorld.playerHitGround && world.step(player, bombs, false, burning[0], true) > 0) {
                                conePosition.set(player.position.x, player.position.y + bombSize);
                                bombs[0].setPosition(conePosition.x, conePosition.y);
                                bombs[0].velocity.set(player.velocity);
                            } else {
                                bombDropped = false;
                                carrying = false;
                                coneShown = false;
                                explosionFrame = 1;
                            }
                        } else {
                            stepPlayer();
                        }
                        followCamera();
                        // True only on the frame the chain or carry ends without an impact. The
                        // level then keeps running for what the released piece does.
                        dropped = !PhysicsWorld.playerHitGround && (!bombDropped && wasChained || !bombDropped && !carrying && wasCarrying);
                    } else if (characterType == 3) {
                        boolean wasTrailing = spikesFired;
                        if (spikesFired) {
                            PhysicsWorld.removedCount = 0;
                            PhysicsWorld.particleCount = 0;
                            PhysicsWorld.enemiesBefore = PhysicsWorld.enemiesLeft;
                            PhysicsStepper physics = world.stepper;
                            int remaining = physics.stepBody(player, spikes, PhysicsWorld.timeStep, PhysicsWorld.inverseTimeStep, true);
                            PhysicsStepper.recycleParticles(spikes);
                            physics.removeHiddenBodies();
                            PhysicsStepper.updateBodies(physics.world.bodies);
                            if (remaining <= 0) {
                                spikesFired = false;
                            }
                        } else {
                            world.stepSingleBody(player);
                        }
                        followCamera();
                        dropped = !spikesFired && wasTrailing;
                    } else {
                        stepPlayer();
                    }
                    boolean stillMoving = PhysicsWorld.shotHit && PhysicsWorld.shotHitBody != null;
                    if (previousCheckpoint > 0) {
                        previousCheckpoint--;
                    }
                    // At most one checkpoint is passed per frame, and none while frozen.
                    if (!Scene.frozen && checkpointIndex < checkpoints.length
                            && player.screenX > checkpoints[checkpointIndex][0]) {
                        checkpointIndex++;
                    }
                    if (!stillMoving && !dropped) {
                        // A shot is judged only after more than 100 ticks, and only once spikes,
                        // bomb, held results and pending input have all cleared.
                        if (frameCounter > 100 && !spikesFired && !bombDropped && !Scene.holdResult
                                && !Scene.waitingInput) {
                            rope.clearSparkles();
                            // characterCount still counts the animal just used, so 1 means it was the
                            // last one and the level must be scored now.
                            if (characterCount > 1) {
                                int nextState;
                                if (levelNumber % 10 == 0 && bossBar.enabled) {
                                    moveCameraTo(player.position.x, player.position.y);
                                    nextAnimal();
                                    setState(11, 13);
                                    nextState = 13;
                                } else {
                                    moveCameraTo(player.position.x, player.position.y);
                                    startCameraMove(2, -boundsWidth + screenWidth, 120.0F, 2);
                                    nextAnimal();
                                    nextState = 2;
                                }
                                if (!Scene.suggestionsEnabled) {
                                    if (characterCount == 1 && PhysicsWorld.enemiesLeft > 1 && levelNumber % 10 != 0) {
                                        setState(16, nextState);
                                        returnState = 2;
                                        scene.showSuggestion(2, -1);
                                    } else if (levelNumber % 10 != 0) {
                                        setState(16, nextState);
                                        returnState = 2;
                                        scene.showSuggestion(-1, 4101);
                                    }
                                }
                            } else {
                                if (PhysicsWorld.enemiesLeft == 0) {
                                    buildResultScreen(true);
                                } else {
                                    buildResultScreen(false);
                                }
                                setState(7, -1);
                            }
                            resetShot();
                            break;
                        }
                        // The projectile still lies within the level's horizontal span of
                        // screenWidth - boundsWidth to screenWidth, so the shot goes on.
                        if (!(player.position.x > screenWidth) && !(player.position.x < screenWidth - boundsWidth)) {
                            break;
                        }
                        canAdvance = true;
                        // Once the action is done, a dropped bomb or fired spikes keep the shot alive
                        // after the animal leaves the span.
                        if (actionDone) {
                            if (characterType == 0) {
                                canAdvance = false;
                                if (bombDropped) {
                                    break;
                                }
                            } else if (characterType == 3) {
                                canAdvance = false;
                                if (spikesFired) {
                                    break;
                                }
                            }
                        }
                        frameCounter = 0;
                        float targetY = player.position.y;
                        if (cameraFollowing) {
                            if (characterType == 0) {
                                targetY = conePosition.y - bombSize;
                            } else if (characterType == 3) {
                                targetY = spikes[0].position.y;
                            }
                        }
                        if (targetY < homeY) {
                            moveCameraTo(player.position.x, targetY);
                            startCameraMove(2, screenWidth >> 1, 120.0F, 6);
                        } else {
                            moveCameraTo(player.position.x, 120.0F);
                            setState(6, -1);
                        }
                        resetShot();
                        break;
                    }
                    // A chained projectile is held still while other objects are still moving.
                    if (characterType == 0 && stillMoving && !dropped && bombDropped) {
                        player.setVelocity(0.0F, 0.0F);
                        break;
                    }
                    frameCounter = 0;
                    float lastX = player.position.x;
                    float lastY = player.position.y;
                    if (cameraFollowing) {
                        if (characterType == 0) {
                            lastY = conePosition.y - bombSize;
                        } else if (characterType == 3) {
                            lastY = spikes[0].position.y;
                        }
                    }
                    // A shot ending beyond centerX and at or past y = 120, or one the camera already
                    // follows, is followed. Otherwise the camera returns to a rest point.
                    if (lastX >= centerX && lastY >= 120.0F || cameraFollowing) {
                        moveCameraTo(lastX, lastY);
                        setState(6, -1);
                    } else {
                        followedEnemy = null;
                        followingEnemy = false;
                        moveCameraTo(lastX, lastY);
                        if (altX == centerX && altY == lowViewY) {
                            startCameraMove(0, centerX, homeY, 6);
                        } else {
                            // Return the camera to whichever of the two rest points is closer.
                            int homeDistance = MathUtil.square((int) lastX - centerX) + MathUtil.square((int) lastY - lowViewY);
                            // Distances are compared squared: from (30, 40), a rest point at (0, 0)
                            // is 2500 away.
                            int altDistanceX = MathUtil.square((int) lastX - altX);
                            if (MathUtil.square((int) lastY - altY) + altDistanceX < homeDistance) {
                                startCameraMove(0, altX, altY, 6);
                            } else {
                                startCameraMove(0, centerX, homeY, 6);
                            }
                        }
                    }
                    resetShot();
                    break;
                }
            case 6:
                settleTime = AnimalAttackGame.getElapsed();
                rope.update();
                updateFrame();
                if (!PhysicsWorld.bodiesRemoved) {
                    followFurthestEnemy(true);
                }
                // The shot ends after 4000 once points are settled and the world is calm, or after
                // 4000 once no enemies or animals remain. It also ends after 10000 regardless, or
                // after 1000 of idle time.
                if (settleTime > 4000L && PhysicsWorld.removingCount == 0 && PhysicsWorld.wasQuiet
                        || settleTime > 4000L && (PhysicsWorld.enemiesLeft == 0 || characterCount == 0) || settleTime > 10000L
                        || PhysicsWorld.quietTime >= 1000L) {
                    if (PhysicsWorld.enemiesLeft <= 0) {
                        // In retry-for-gold mode, a score at or below 85% of maxScore (850 of
                        // 1000) with spare animals keeps the level going instead of finishing it.
                        if (Scene.unlockedFlag && score <= maxScore * 85 / 100 && characterCount > 1) {
                            nextAnimal();
                            followingEnemy = false;
                            startCameraMove(3, -boundsWidth + screenWidth, 120.0F, 2);
                            break;
                        }
                        buildResultScreen(true);
                        setState(7, -1);
                        followingEnemy = false;
                        break;
                    }
                    if (characterCount > 1 && !bonusRound) {
                        int nextState;
                        if (levelNumber % 10 == 0 && bossBar.enabled) {
                            nextAnimal();
                            setState(11, 13);
                            nextState = 13;
                        } else {
                            nextAnimal();
                            followingEnemy = false;
                            startCameraMove(3, -boundsWidth + screenWidth, 120.0F, 2);
                            nextState = 2;
                        }
                        if (!Scene.suggestionsEnabled) {
                            if (characterCount == 1 && PhysicsWorld.enemiesLeft > 1 && levelNumber % 10 != 0) {
                                setState(16, nextState);
                                returnState = 2;
                                scene.showSuggestion(2, -1);
                                break;
                            }
                            if (canAdvance && levelNumber % 10 != 0) {
                                setState(16, nextState);
                                returnState = 2;
                                scene.showSuggestion(-1, 4101);
                                canAdvance = false;
                            }
                        }
                        break;
                    }
                    if (bonusRound) {
                        setState(15, -1);
                        GameLoop.inputBlocked = true;
                        break;
                    }
                    buildResultScreen(false);
                    setState(7, -1);
                    followingEnemy = false;
                }
                break;
            case 7:
                if (slidingRows == 0 && digitSlotsShown == 6) {
                    // State 8 raises digitSlotsShown by one per tick until it reaches 6. Starting at 6
                    // minus the digit count makes the wait one tick per score digit: a score of
                    // 1234 starts at 2 and is handled on the fifth tick.
                    digitSlotsShown = 6 - scoreDigits.length;
                    setState(8, -1);
                    break;
                }
                // Bounce under gravity 15 per tick. Each time the next step would pass the floor,
                // the speed reverses and halves, and a bounce is counted.
                medalSpeed += 15.000001F;
                if (medalY + medalSpeed * 0.075F > scoreY) {
                    medalSpeed = -medalSpeed / 2.0F;
                    medalY = scoreY;
                    digitSlotsShown++;
                } else {
                    medalY += medalSpeed * 0.075F;
                }
                for (int i = 0; i < slidingRows; i++) {
                    // Offsets are negative and shrink by a quarter each tick, e.g. -100, -75, -56.
                    // Index 8 - i mirrors index i, so the array needs nine entries. Truncation
                    // brings -1 to 0, which ends the slide.
                    columnOffsets[i] = columnOffsets[i] * 3 / 4;
                    columnOffsets[8 - i] = columnOffsets[i];
                    if (columnOffsets[i] >= 0) {
                        columnOffsets[i] = 0;
                        columnOffsets[8 - i] = 0;
                        slidingRows--;
                    }
                }
                break;
            case 8:
                if (digitSlotsShown == 6) {
                    setState(10, -1);
                    if (PhysicsWorld.enemiesLeft <= 0) {
                        bonusRound = false;
                        Scene.levelScores[AnimalAttackGame.level - 1] = Math.max(score,
                                Scene.levelScores[AnimalAttackGame.level - 1]);
                        Scene.levelDone[AnimalAttackGame.level - 1] = Scene.levelDone[AnimalAttackGame.level - 1] == 0
                                ? medalRank
                                : Math.min(medalRank, Scene.levelDone[AnimalAttackGame.level - 1]);
                        // Additive operators bind tighter than shift, so this is (currentLevel -
                        // 1) << 1. Each level owns two slots, so level 3 writes indexes 4 and 5.
                        Scene.levelHits[AnimalAttackGame.level - 1 << 1] = bigTargetsHit;
                        Scene.levelHits[(AnimalAttackGame.level - 1 << 1) + 1] = smallTargetsHit;
                        boolean advanced = false;
                        if (levelNumber % 10 == 0) {
                            // Levels 11 to 20 map to world index 1.
                            int worldIndex = (levelNumber - 1) / 10;
                            // At the end of every tenth level, the following level's slot is
                            // filled with 4 only when ten levels of this world are completed, the
                            // world score meets its requirement, and the slot is still 0. Math.min
                            // keeps the index inside the array.
                            if (levelNumber < Scene.levelDone.length && AnimalAttackGame.countOpenLevels(worldIndex) == 10
                                    && AnimalAttackGame.countGoldMedals(worldIndex) >= AnimalAttackGame.goldMedalsNeeded[worldIndex]
                                    && Scene.levelDone[Math.min(Scene.levelDone.length - 1, levelNumber)] == 0) {
                                Scene.levelDone[Math.min(Scene.levelDone.length - 1, levelNumber)] = 4;
                            }
                        } else {
                            // The arrays are indexed by level minus one, so index currentLevel is
                            // the next level. Its slot gets 4 only if still empty.
                            Scene.levelDone[AnimalAttackGame.level] = Scene.levelDone[AnimalAttackGame.level] == 0
                                    ? 4
                                    : Scene.levelDone[AnimalAttackGame.level];
                            AnimalAttackGame.level++;
                            advanced = true;
                        }
                        AnimalAttackGame.saveProgress();
                        // Progress was saved with currentLevel already advanced. Stepping it back
                        // afterwards keeps the player on this level without undoing what was
                        // saved.
                        if (!Scene.unlockedFlag && medalRank > 1) {
                            bonusRound = false;
                            if (advanced) {
                                AnimalAttackGame.level--;
                            }
                            if (characterCount - 1 > 0) {
                                scene.showSuggestion(4, 4111);
                            } else if (previousResult > 1 && previousResult < 4) {
                                scene.showSuggestion(-1, 4112);
                            } else {
                                scene.showSuggestion(4, 4109);
                            }
                        } else if (characterCount <= 1 && (characterCount <= 0 || !bonusRound)) {
                            if (medalRank > 1 && previousResult > 1 && previousResult < 4) {
                                scene.showSuggestion(-1, 4112);
                            }
                        } else {
                            setState(9, -1);
                        }
                    } else {
                        // The counter is static, so it persists across levels. Messages repeat in
                        // cycles of four: remainders 1 and 2 show one message, 3 another, 0 none.
                        failedAttempts++;
                        if (!offerExtraTries()) {
                            if (AnimalAttackGame.helpOfferCursor == 0) {
                                AnimalAttackGame.helpOfferCursor = 1;
                            }
                            if (previousResult == 1) {
                                setState(10, -1);
                            } else if (previousResult > 1 && previousResult < 4) {
                                scene.showSuggestion(-1, 4112);
                            } else if (failedAttempts % 4 > 0 && failedAttempts % 4 < 3) {
                                scene.showSuggestion(3, 4106);
                            } else if (failedAttempts % 4 == 3) {
                                scene.showSuggestion(3, 4105);
                            }
                        }
                    }
                }
                digitSlotsShown = Math.min(6, digitSlotsShown + 1);
                break;
            case 9:
                {
                    if (bonusY < bonusTargetY) {
                        // The offset eases up to bonusTargetY from below, e.g. with a target of 0:
                        // -100, -80, -64. Once it arrives, the next animal's bonus is counted and
                        // the offset restarts at -100.
                        bonusY = bonusTargetY + (bonusY - bonusTargetY) * 4 / 5;
                        break;
                    }
                    bonusY = -100;
                    // Each animal left unused adds a bonus depending on its kind.
                    switch (characterTypes[bonusIndex]) {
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
                    bonusIndex++;
                    scoreDigits = String.valueOf(score).toCharArray();
                    int previousMedal = medalRank;
                    if (bonusIndex >= characterCount) {
                        // Integer percentages of maxScore. With maxScore 1000, a score of 851
                        // gives medal 1, 701 to 850 gives medal 2, and anything lower gives medal
                        // 3.
                        if (score > maxScore * 85 / 100) {
                            medalRank = 1;
                            if (medalRank != previousMedal) {
                                medalImage = null;
                                // The tinted image is rebuilt only when the medal actually changes
                                // during the tally.
                                medalImage = ImageUtils.adjustHsv(ImageUtils.loadImage("resultMedal"), 48, 100, 120);
                            }
                        } else if (score > maxScore * 70 / 100) {
                            medalRank = 2;
                            if (medalRank != previousMedal) {
                                medalImage = null;
                                medalImage = ImageUtils.adjustHsv(ImageUtils.loadImage("resultMedal"), 180, 10, 120);
                            }
                        } else {
                            medalRank = 3;
                            if (medalRank != previousMedal) {
                                medalImage = null;
                                medalImage = ImageUtils.adjustHsv(ImageUtils.loadImage("resultMedal"), 20, 50, 100);
                            }
                        }
                        Scene.levelScores[levelNumber - 1] = Math.max(Scene.levelScores[levelNumber - 1], score);
                        // A lower medal number is the better result, and 0 means none is stored
                        // yet. A replay can therefore only improve the stored medal.
                        Scene.levelDone[levelNumber - 1] = Scene.levelDone[levelNumber - 1] == 0
                                ? medalRank
                                : Math.min(Scene.levelDone[levelNumber - 1], medalRank);
                        // The next world's slot is opened only on the tally that first raises this
                        // level to medal 1, and only when the world is complete.
                        if (levelNumber % 10 == 0 && medalRank == 1 && medalRank < previousMedal
                                && AnimalAttackGame.canUnlock((levelNumber - 1) / 10) && levelNumber < Scene.levelDone.length) {
                            Scene.levelDone[levelNumber] = 4;
                        }
                        AnimalAttackGame.saveProgress();
                        setState(10, -1);
                    }
                    break;
                }
            case 11:
                if (exploding) {
                    checkExplosionsDone();
                }
                if (pendingState == 6) {
                    rope.update();
                    updateFrame();
                    if (levelNumber % 10 != 0 && lastState == 5 && !fastEnemyFound && !PhysicsWorld.bodiesRemoved) {
                        fastEnemyFound = followFurthestEnemy(false);
                    }
                }
                break;
            case 12:
                if (!Scene.frozen) {
                    updateFrame();
                }
                break;
            case 13:
                if (!exploding && AnimalAttackGame.getElapsed() < 500L) {
                    updateFrame();
                }
                // Simple Euler flight with 0.05 time units per tick under PhysicsWorld.stepDelta.
                bombVelocity.y += PhysicsWorld.stepDelta;
                bombPosition.x += bombVelocity.x * 0.05F;
                bombPosition.y += bombVelocity.y * 0.05F;
                if (!bombExploded) {
                    float dx = bombPosition.x - anchorX;
                    float dy = bombPosition.y - anchorY;
                    // Within hitRadiusSquared (a squared distance) of the launcher the bomb explodes and
                    // the camera follows.
                    if (MathUtil.square(dx) + MathUtil.square(dy) < hitRadiusSquared) {
                        createExplosion(dx, dy, false);
                        moveCameraTo(bombPosition.x, bombPosition.y);
                    } else if (!(bombPosition.x < -(boundsWidth - screenWidth)) && !(bombPosition.x > screenWidth)) {
                        // Below y = 240 - 28 / MovingObject.worldScale, inside the level span, the
                        // bomb explodes where it lands, away from the launcher.
                        if (bombPosition.y > 240.0F - 28.0F / MovingObject.worldScale) {
                            createExplosion(dx, dy, true);
                        }
                    } else {
                        finishRound();
                    }
                }
                if (exploding) {
                    checkExplosionsDone();
                }
                break;
            case 14:
                {
                    // In an earthquake the ground moves along an ellipse and carries the objects resting on it.
                    float cos = MathUtil.cos(ground.frame * ground.angleStep);
                    float sin = MathUtil.sin(ground.frame * ground.angleStep);
                    // At frame 0, sin is 0 and cos is 1, so the anchor starts exactly at (centerX,
                    // centerY). The ellipse then swings between centerY and centerY + 2 * radiusY.
                    ground.vertices[0].set(ground.centerX + ground.radiusX * sin,
                            ground.centerY - ground.radiusY * cos + ground.radiusY);
                    // This is the time derivative of the position above, so attached objects get a
                    // velocity that matches their motion along the path.
                    ground.velocity.set(cos * (ground.radiusX * ground.angleStep), sin * (ground.radiusY * ground.angleStep));
                    ground.frame++;
                    float offsetX = ground.vertices[0].x - ground.centerX;
                    float offsetY = ground.vertices[0].y - ground.centerY;
                    float velocityX = ground.velocity.x;
                    float velocityY = ground.velocity.y;
                    for (int i = 1; i < world.bodies.length; i++) {
                        if (world.bodies[i].enabled && world.bodies[i].isFixed) {
                            world.bodies[i].setPosition(world.bodies[i].previousPosition.x + offsetX,
                                    world.bodies[i].previousPosition.y + offsetY);
                            world.bodies[i].setVelocity(velocityX, velocityY);
                        }
                    }
                    updateFrame();
                    // Integer division makes the first possible stop frame 3 * period, after three
                    // full turns. Even then it ends only on a period boundary and only once no
                    // enemies remain.
                    if (ground.frame / ground.framesPerTurn > 2 && ground.frame % ground.framesPerTurn == 0 && PhysicsWorld.enemiesLeft == 0) {
                        ground.frame = 0;
                        ground.vertices[0].set(ground.centerX, ground.centerY);
                        ground.velocity.set(0.0F, 0.0F);
                        for (int i = 1; i < world.bodies.length; i++) {
                            if (world.bodies[i].enabled && world.bodies[i].isFixed) {
                                world.bodies[i].moveTo(world.bodies[i].previousPosition);
                                world.bodies[i].setVelocity(0.0F, 0.0F);
                            }
                        }
                        setState(6, -1);
                        bonusRound = true;
                    }
                    break;
                }
            case 15:
                {
                    PhysicsWorld.removedCount = 0;
                    PhysicsWorld.particleCount = 0;
                    PhysicsWorld.enemiesBefore = PhysicsWorld.enemiesLeft;
                    PhysicsStepper physics = world.stepper;
                    float timeStep = PhysicsWorld.timeStep;
                    float tolerance = PhysicsWorld.inverseTimeStep;
                    physics.contactManager.setContactsForSpheres(meteors, player, physics.world.bodies, true);
                    for (int i = 0; i < meteors.length; i++) {
                        if (meteors[i].enabled) {
                            meteors[i].applyAcceleration(timeStep, PhysicsStepper.gravity);
                        }
                    }
                    int iterations = ContactManager.contactCount;
                    physics.contactSolver.prepareContacts(physics.contactManager.getContacts(), iterations, tolerance);
                    // Run the solver until it settles, at most ten passes.
                    for (int i = 0; i < 10 && physics.contactSolver.solveContacts(physics.contactManager.getContacts(), iterations) != iterations; i++) {}
                    for (int i = 0; i < meteors.length; i++) {
                        if (meteors[i].enabled) {
                            meteors[i].integrate(timeStep);
                            meteors[i].updateMovementFlags();
                            meteors[i].resetDrift();
                        }
                    }
                    PhysicsStepper.recycleParticles(meteors);
                    physics.removeHiddenBodies();
                    PhysicsStepper.updateBodies(meteors);
                    PhysicsStepper.updateBodies(physics.world.bodies);
                    followCamera();
                    // Hit pieces are marked and their timers restarted.
                    if (PhysicsWorld.particleCount > 0) {
                        for (int i = 0; i < PhysicsWorld.particleCount; i++) {
                            Disc piece = PhysicsWorld.getParticle(i);
                            piece.removing = true;
                            piece.animationFrame = 0;
                        }
                    }
                    // The fragment phase ends when every fragment is done. With no enemies left,
                    // fragments and images are released, and state 15 must not run again.
                    if (meteorsDestroyed == meteors.length) {
                        bonusRound = true;
                        meteorsDestroyed = 0;
                        setState(6, -1);
                        if (PhysicsWorld.enemiesLeft <= 0) {
                            burstImage = null;
                            meteorSprite = null;
                            for (int i = 0; i < meteors.length; i++) {
                                meteors[i].dispose();
                                meteors[i] = null;
                            }
                            meteors = null;
                            world.contactManager.releasePairBuffers();
                        }
                    }
                    break;
                }
            case 17:
                frameCounter++;
                break;
            default:
                break;
        }
    }

    protected final void startEnemyTour()
    {
        lastIndex = -1;
        // The scene test reduces to "not shown, or shown at step 10"; in any other case this
        // method only resets lastIndex.
        if (!Scene.suggestionsEnabled || Scene.suggestionsEnabled && Scene.suggestionStage == 10)
        {
            rope.clearInput();
            moveCameraTo(player.position.x, player.position.y);
            returnState = state;
            if (PhysicsWorld.enemiesLeft > 0)
            {
                tourAlongX = false;
                sortEnemiesByY();
                currentEnemyIndex = 0;
                // The height threshold never drops below 40: homeY 100 with smallTargetRadius 80 gives
                // 40, not 20. enemies must hold at least enemiesLeft entries here, since both index
                // 0 and enemiesLeft - 1 are read. The second test keeps the first enemy within half
                // a screen width of centerX.
                if (!alwaysTourAlongX && enemies[PhysicsWorld.enemiesLeft - 1].position.y < Math.max(homeY - smallTargetRadius, 40) && Math.abs(enemies[0].position.x - centerX) < screenWidth >> 1)
                {
                    tourAlongX = false;
                    startCameraMove(3, centerX, enemies[currentEnemyIndex].position.y, 12);
                    // Once the last enemy is past homeY, focus goes straight to it and nextMove is
                    // cleared to -1 instead of picking an enemy.
                    if (enemies[PhysicsWorld.enemiesLeft - 1].position.y > homeY)
                    {
                        currentEnemyIndex = PhysicsWorld.enemiesLeft - 1;
                        nextMove = -1;
                    }
                    else
                    {
                        scheduleNextEnemy(tourAlongX);
                    }
                }
                else
                {
                    tourAlongX = true;
                    sortEnemiesByX(true);
                    startCameraMove(3, enemies[currentEnemyIndex].position.x, enemies[currentEnemyIndex].position.y, 12);
                    // Past halfWidth the first enemy hands focus to the last enemy, as in the
                    // branch above.
                    if (enemies[0].position.x > halfWidth)
                    {
                        currentEnemyIndex = PhysicsWorld.enemiesLeft - 1;
                        nextMove = -1;
                    }
                    else
                    {
                        scheduleNextEnemy(tourAlongX);
                    }
                }
            }
            else if (altX < centerX)
            {
                startCameraMove(3, altX, homeY, 12);
            }
            else
            {
                startCameraMove(3, centerX, homeY, 12);
            }
        }
    }

    protected final void releaseBackground()
    {
        int i = 0;
        if (backgroundImages != null)
        {
            for (int index = 0; index < backgroundImages.length; index++)
            {
                backgroundImages[index] = null;
            }
        }
        backgroundImages = null;
        if (treeImages != null)
        {
            for (; i < treeImages.length; i++)
            {
                treeImages[i] = null;
            }
        }
        treeImages = null;
        grassImage = null;
    }

    public final void dispose()
    {
        int i = 0;
        // This also drops backgroundImages, treeImages and grassImage before the remaining images.
        releaseBackground();
        // bigTargetImages sets the loop bound, so bigTargetEyes, smallTargetImages and
        // smallTargetEyes must be at least as long.
        for (int index = 0; index < bigTargetImages.length; index++)
        {
            bigTargetImages[index] = null;
            bigTargetEyes[index] = null;
            smallTargetImages[index] = null;
            smallTargetEyes[index] = null;
        }
        bigTargetImages = null;
        smallTargetImages = null;
        launcherPixels = null;
        for (int index = 0; index < launcherLayers.length; index++)
        {
            launcherLayers[index] = null;
        }
        launcherLayers = null;
        rotatedLauncherPixels = null;
        launcherPixels = null;
        launcherImage = null;
        launcherBaseImage = null;
        launcherTopImage = null;
        plusImage = null;
        releaseResultImages();
        Rope.sharedImages = null;
        Disc.texture = null;
        Disc.dimmedTexture = null;
        SlimeBlob.bloodDropImage = null;
        SlimeBlob.bloodTrailImage = null;
        bigTargetIcon = null;
        smallTargetIcon = null;
        bloodImage2 = null;
        bloodImage1 = null;
        heartImage = null;
        softArrowImage = null;
        softMenuImage = null;
        progressBarEmpty = null;
        progressBarFull = null;
        if (checkpoints != null)
        {
            for (int index = 0; index < checkpoints.length; index++)
            {
                checkpoints[index] = null;
            }
        }
        checkpoints = null;
        if (savedCheckpoints != null)
        {
            for (; i < savedCheckpoints.length; i++)
            {
                savedCheckpoints[i] = null;
            }
        }
        savedCheckpoints = null;
        releaseResources(true);
        charImages = null;
        characterFrames = null;
        // world must still be set here; the physics world is cleared after all images are dropped.
        world.dispose();
        scene = null;
    }

    public final void restartLevel()
    {
        GameLoop.inputBlocked = true;
        Scene.resetBoughtFlags();
        releaseResultImages();
        setState(0, -1);
        // restartCount grows by one on every restart.
        restartCount++;
        player = null;
        // Only the entries are dropped; the charImages array itself is kept.
        for (int i = 0; i < charImages.length; i++)
        {
            charImages[i] = null;
        }
        world.dispose();
        // reload images only when none are still held
        if (backgroundImages == null && grassImage == null && treeImages == null)
        {
            loadBackground(false);
        }
        // The level restarts with the scene and levelNumber values this screen already holds.
        startLevel(scene, levelNumber);
    }
    /** Leaving the level goes back to the island map. */
    @Override
    public final void onExit() {
        Scene.resetSuggestionsAndShow();
    }

    /**
     * In flight, keeps the camera on the dropped cone (squirrel) or the spikes (hedgehog) while the
     * animal is above the line that updateViewport draws.
     */
    private void followCamera() {
        if (state == 5 && this.characterType == 0) {
            updateViewport(this.conePosition.x, this.conePosition.y - this.bombSize);
        } else if (state == 5 && this.characterType == 3 && this.spikes != null) {
            updateViewport(this.player.position.x, this.spikes[0].position.y);
        }
    }
}
