package pl.calmetix.zwierzaki;

import java.lang.reflect.Array;
import java.util.Vector;

public final class LevelBuilder extends Screen2 {

    private static int levelPhase;
    private static int explosionCount;
    protected static int state;
    private static int cameraX2;
    private static int cameraY4;
    protected static int lastState;
    private static int delayMs = 4500;
    private static final String[] characterNames = new String[] {
        "char_squirrel", "char_skunk", "char_turtle", "char_hedgehog", "char_rabbit"};
    protected static int debugFlag = -1;
    private static int collectCounter = 0;
    private static int edgeMargin = AnimalAttackGame.softButtonWidth << 3;
    private boolean bridgeDone;
    private boolean dragging;
    private boolean bottomBlocked;
    private int hitsLeft;
    private int hitsRight;
    private int hitsCenter;
    private int cameraY;
    private int anchorX;
    private int anchorY;
    protected int frameCounter;
    private int cellSize;
    private int cameraX;
    private int cameraY2;
    private int endX;
    private int endY;
    private int halfWidth;
    private int cameraPadX;
    private int cameraPadY;
    private int homeY;
    private int centerX;
    private int anchorOffset;
    private int altX;
    private int altY;
    private int deltaX;
    private int deltaY;
    private int frameCounter2;
    private int clipLimit;
    private Vector enemyList;
    private Image[] cellsBuffer;
    private Image coneSprite;
    private int rowCount;
    private Vector2 cursor;
    private Vector2[] bodyParts;
    private Vector2[] bodyLinks;
    private Vector2[] bodyVelocities;
    private int counter;
    private Disc[] bodies;
    private Point aimPoint;
    private boolean cursorVisible;
    private boolean coneShown;
    private int comboCount;
    private Disc[] balls;
    private int destroyedCount;
    private Disc[] feathers;
    private boolean flagA;
    private boolean flagB;
    private boolean hasBonus;
    private boolean cameraBelow;
    private MovingObject aimTarget;
    protected int characterCount;
    private int animFrame;
    private int tileStart;
    private int treeHeight;
    private int treeHeightAlt;
    private int[][] cornerPoints;
    private PhysicsWorld world;
    private MovingObject activeBody;
    private Vector2 bulletStart;
    private Vector2 bulletEnd;
    private int offsetX2;
    private int offsetY2;
    private int anchorRadius;
    private MovingObject player;
    private int anchorCount;
    private int ringCount;
    private int scoreC;
    private Marker2 player2;
    private Rope board;
    private long phaseStartTime;
    private Image burstImage;
    private int[] minimapBackground;
    private Image backdropImage;
    private Image boxImage;
    private Image backgroundImage;
    private Image cursorCell;
    private Image aimImage;
    private Image ballImage;
    private Image ballShadowImage;
    private Image spareCell;
    private Image focusCell;
    private Image meteorSprite;
    private int heartOffset;
    protected boolean animating;
    private int backgroundIndex;
    private int boundsWidth;
    private int cameraY3;
    private int tickCount;
    private int tickLimit;
    private float scaleRatio;
    private float scaleStep;
    private float startVY;
    private float startVX;
    private float endVY;
    private float endVX;
    private int[][] cellWeights;
    private int[][] cellCosts;
    private int labelCount;
    private int[] labelValues;
    private Vector2[] labelPoints;
    private long[] labelTimes;
    private Point[] tempPoints;
    private float scaleX;
    private float scaleY;
    private float parallaxX;
    private float parallaxY;
    private float parallaxZ;
    private int edgeX;
    private int baseY;
    private int clampX;
    private int clampY;
    private int clampZ;
    private int medalX;
    private float medalY;
    private int scoreY;
    private float scrollY;
    private int charCount;
    private int[] columnOffsets;
    private int textX;
    private int textY;
    private int scoreX;
    private int scoreXAlt;
    private int scoreRowY;
    private boolean levelReady;
    private Image background;
    
    private int bonusY;
    private int scoreTarget;
    private int scoreIndex;
    private boolean canAdvance;
    private boolean actionDone;
    private boolean busy;
    private int nextState;
    private boolean isRotating;
    private int dragBaseX;
    private int dragBaseY;
    private boolean wasActive;
    private boolean pendingRelease;
    
    protected int characterType;
    SlimeBlob[] enemies;
    protected Image[] sprites;
    protected Image backgroundAnim;
    protected Image hoverCell;
    int[] characterTypes;
    protected int[] historyCounts;
    protected boolean[] flags;
    protected int count;
    protected char[] glyphs;
    
    protected int score;
    protected int maxScore;
    protected boolean flagW;
    

    private boolean ended = false;
    private boolean bombsActive = false;
    private boolean bulletsEnabled = false;
    private boolean feathersBurst = false;
    private int enemyCounter = 0;
    private int scrollCount = 0;
    private boolean showPath = true;
    private int consecutiveMisses = 0; 
    private boolean cameraLocked = false;
    private int checkpointIndex = 0;
    private int pathLengthB = 0;
    private boolean bubbleDone = false;
    private boolean leftward = false;
    
    

    private int currentHeroIndex = 0;
    private int nextMove = -1;
    private int lastIndex = -1;
    
    protected int cursorX = 0;
    protected int cursorY = 0;
    private int frame;
    private Scene menu;
    protected Image crashAnim;

    private Image[] frameImages;
    private Image[] colCells;
    private Image[] boxImages;
    private Image[] itemCells;
    private Image[] cornerSprites;
    protected Image[] charImages;
    private Image heartImage;
    private Image arrowImage;
    private Image arrowImageB;
    protected Image arrowSprite;
    private Image menuSprite;
    private final int borderHeight;
    private final int borderWidth;
    
    private Image arrowLeftImage;

    private Image arrowRightImage;
    private final int sideOffset;
    protected final int lineHeight;
    private final int panelHeight;
    private final int topY;
    private final int winY;
    private final int rowStep;
    private final int backdropWidth;
    private final int backdropHeight;
    private final int screenWidth;
    private int[][] minimapLayers;
    private int[] minimapPixels;
    private int[] bannerPixels;
    private Image bufferA;
    private Image bufferB;
    private Image bufferC;
    private final int levelWidth;
    private final int tileHeight;
    private final int groundY;
    private final int tileOffset;
    private int cursorSize;
    private final int topOffset;
    private final int bottomOffset;
    private final float initialSpeed;
    private int stepCount;
    private final int tileWidth;
    private final int tileOverlap;
    private final int tileHeight2;
    private final int maxViewX;
    private final int maxViewY;
    private final int targetXEnd;
    private final int offset;
    private final int baseOffset;
    private final int hitRadius;
    private int spawnY;

    public LevelBuilder(Scene scene, int frame)
    {
        this.frame = frame;
        this.menu = scene;
        loadBackground(true);
        
        
        this.crashAnim = ImageUtils.loadImage("plusInTheCircle");
        this.frameImages = new Image[3];
        this.colCells = new Image[3];
        this.boxImages = new Image[3];
        this.itemCells = new Image[3];
        
        // Index i is the damage stage; the _eyes overlays share the same index as their base
        // image.
        for(int i = 0; i<frameImages.length; i++) {
            frameImages[i] = ImageUtils.loadImage("targetBIG_dmg" + i);
            colCells[i] = ImageUtils.loadImage("targetBIG_dmg" + i + "_eyes");
            boxImages[i] = ImageUtils.loadImage("targetSMALL_dmg" + i);
            itemCells[i] = ImageUtils.loadImage("targetSMALL_dmg" + i + "_eyes");
        }
                
        this.cornerSprites = new Image[3];
        

        this.charImages = new Image[5];
        // At frames that are multiples of 10 heartImage stays null.
        if (this.frame % 10 != 0)
            this.heartImage = ImageUtils.loadImage("heart");
        this.arrowImage = ImageUtils.loadImage("blood1");
        this.arrowImageB = ImageUtils.loadImage("blood2");
        this.arrowSprite = ImageUtils.loadImage("softArrow");
        this.menuSprite = ImageUtils.loadImage("softMenu");

        Rope.segmentImage = ImageUtils.loadImage("sparkles");

        // Half the width of the large target image, floored for odd widths.
        this.borderHeight = this.frameImages[0].image.getWidth() >> 1;
        this.borderWidth = this.boxImages[0].image.getWidth() >> 1;
        
        // Scaled to twice the half width, so one pixel narrower than the source when its width is
        // odd.
        this.arrowLeftImage = ImageUtils.scaleImage(this.frameImages[2], this.borderHeight << 1, this.borderHeight << 1, this.borderHeight, this.borderHeight);
        this.arrowRightImage = ImageUtils.scaleImage(this.boxImages[2], this.borderWidth << 1, this.borderWidth << 1, this.borderWidth, this.borderWidth);
        this.sideOffset = BitmapFont.fontDefault.getTextWidth(" 5/5 ");
        BitmapFont.fontDefault.getTextWidth("PUNKTY: 9999");
        
        this.lineHeight = 52;
        int panelBase = (this.borderHeight << 1) + 305;
        
        // rounded up to the next multiple of 9
        this.panelHeight = panelBase + (9 - panelBase % 9);
        // Subtraction binds tighter than >>, so this centres the panel vertically, e.g. 480 - 387
        // gives 46; it is negative when the panel is taller than the screen.
        this.topY = GameLoop.screenHeight - this.panelHeight >> 1;
        this.winY = this.topY + 8;
        // Divides exactly because panelHeight is a multiple of 9, e.g. borderHeight 40 gives
        // panelBase 385, panelHeight 387 and rowStep 43.
        this.rowStep = this.panelHeight / 9;
        this.backdropWidth = this.arrowSprite.image.getWidth();
        this.backdropHeight = this.arrowSprite.image.getHeight();

        Disc.borderWidth = 10.0F;
        // World units are screen pixels over 240, e.g. a 480-pixel-high screen gives 2.0.
        MovingObject.worldScale = GameLoop.screenHeight / 240.0F;

        // Screen width expressed in the 240-unit-high world, truncated, e.g. 640x360 gives 426.
        this.screenWidth = GameLoop.screenWidth * 240 / GameLoop.screenHeight;

        Image launcher5 = ImageUtils.loadImage("launcher_5");
        // three pixel buffers of 117x117 each
        int[] dims = {3, 13689};
        // Same as new int[3][13689]; each row holds 117 * 117 pixels.
        this.minimapLayers = (int[][])Array.newInstance(Integer.TYPE, dims);
        // Layers 0, 1 and 2 are read from launcher_5, launcher_1 and launcher_4 in that order.
        launcher5.readPixels(this.minimapLayers[0], 117, 117, 117);

        Image launcher1 = ImageUtils.loadImage("launcher_1");


        launcher1.readPixels(this.minimapLayers[1], 117, 117, 117);

        Image launcher4 = ImageUtils.loadImage("launcher_4");


        launcher4.readPixels(this.minimapLayers[2], 117, 117, 117);

        // 34969 is 187 * 187, the size of the blank backdrop created in drawFrame; 187 is 117 plus
        // 70.
        this.minimapPixels = new int[34969];
        this.bannerPixels = new int[34969];
        this.bufferA = ImageUtils.loadImage("launcher_2");

        this.bufferB = ImageUtils.loadImage("launcherBaseElement");

        this.bufferC = ImageUtils.loadImage("launcherBaseTop");


        this.levelWidth = this.bufferC.image.getHeight();
        this.tileHeight = this.bufferA.image.getHeight();
        this.groundY = this.bufferB.image.getHeight();
        this.tileOffset = this.bufferB.image.getWidth();
        // Pixel sizes converted to world units, e.g. 36 pixels at scale 2 gives 18.
        this.cursorSize = (int)(36.0F / MovingObject.worldScale);
        this.topOffset = (int)(this.borderHeight / MovingObject.worldScale);
        this.bottomOffset = (int)(this.borderWidth / MovingObject.worldScale);

        // About 0.9487.
        this.initialSpeed = MathUtil.sqrt(0.9F);
        setState(0, -1);
        this.stepCount = 0;
        // Both branches assign every final field here, since Java requires each to be set exactly
        // once.
        if (this.sprites == null)
        {

            this.tileWidth = GameLoop.screenWidth;
            this.tileOverlap = 0;
            this.tileHeight2 = GameLoop.screenHeight >> 1;
            this.maxViewX = this.tileWidth * 2;
            this.maxViewY = this.tileHeight2 * 3;
            this.targetXEnd = this.screenWidth * 5 / 2;
        }
        else
        {
            int width = this.sprites[0].image.getWidth();

            this.tileWidth = Math.min(GameLoop.screenWidth, width);
            // Half the sprite's excess over the screen width, e.g. 400 on a 320 screen gives 40;
            // negative when the sprite is narrower.
            this.tileOverlap = width - GameLoop.screenWidth >> 1;
            this.tileHeight2 = this.sprites[2].image.getHeight();
            this.maxViewX = this.tileWidth * 2;
            this.maxViewY = this.tileHeight2 * 3;
            this.targetXEnd = this.screenWidth * 5 / 2;
        }
        // At scale 2 this is 118 - 14, giving 104.
        this.offset = 118 - (int)(28.0F / MovingObject.worldScale);
        this.baseOffset = -(this.bufferA.image.getWidth() >> 1);
        computeCorners();
        // Cube of a world length, e.g. at scale 2 it is 50 cubed, 125000.
        this.hitRadius = MathUtil.cube((int)(20.0F / MovingObject.worldScale) + 40);
        // Always offset plus 110, e.g. 214 at scale 2.
        this.spawnY = this.offset - 10 + 120;
        startLevel(scene, frame);
    }

    private void resetBuffers() {
        this.characterTypes = new int[20];
        // Same length as characterNames, five entries.
        this.historyCounts = new int[5];
        this.characterCount = 0;
    }

    private void reset() {
        this.hasBonus = false;
        PhysicsWorld.resetState();
        this.world.bodyList.beginUpdate();
        if (this.feathers != null) {
            this.feathersBurst = false;
            this.cameraBelow = false;
            
            // Each feather releases its vectors before its slot is cleared.
            for (int i = 0; i < this.feathers.length; i++) {
                this.feathers[i].releaseVectors();
                this.feathers[i] = null;
            }
            this.feathers = null;
            this.world.bodyList.endUpdate();
        }

        if (this.bodies != null) {
            this.cursorVisible = false;
            this.animating = false;
            this.cameraBelow = false;
            // Only the first body is released.
            this.bodies[0].releaseVectors();
            this.bodies[0] = null;
            this.bodies = null;
            this.world.bodyList.endUpdate();
        }
        
        this.animating = false;
        this.board.landed = false;
        this.cursorVisible = false;
        Scene.resetBoughtFlags();       
        this.board.clearKeys();
    }

    private void applyHits()
    {
        // Runs before scoring so that enemies again holds exactly totalStatic live entries.
        if (PhysicsWorld.totalStatic != PhysicsWorld.currentStatic) {
            removeDeadBodies();
        }
        if (PhysicsWorld.bodyCount > 0)
        {
            for (int i = 0; i < PhysicsWorld.bodyCount; i++)
            {
                MovingObject body = PhysicsWorld.getBody(i);
                if (body == this.activeBody) {
                    this.aimImage = null;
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
                        // Layer 4 scores only when rotation / 1.2 is within 0.001 of topOffset (40
                        // points) or bottomOffset (30 points); any other angle, and any layer
                        // above 4, scores 0.
                        float imgAngle = body.rotation / 1.2F;

                        if ((imgAngle < this.topOffset + 0.001F) && (imgAngle > this.topOffset - 0.001F))
                        {
                            points = 40;
                            this.hitsLeft++;
                        }
                        else if ((imgAngle < this.bottomOffset + 0.001F) && (imgAngle > this.bottomOffset - 0.001F))
                        {
                            points = 30;
                            this.hitsRight++;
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
            this.labelCount = Math.min(this.labelCount + PhysicsWorld.bodyCount, 20);
            if (AnimalAttackGame.vibrationOn)
                ScreenManager.vibrate2(100);
        }
    }

    private void updateFrame()
    {
        PhysicsStepper stepper;
        MovingObject[] worldBodies;
        boolean anySleepy = true;
        this.frameCounter += 1;

        // Per-step counters are cleared before stepping, and currentStatic is snapshotted so
        // applyHits can tell whether totalStatic changed during this step.
        PhysicsWorld.bodyCount = 0;
        PhysicsWorld.particleCount = 0;

        PhysicsWorld.currentStatic = PhysicsWorld.totalStatic;

        stepper = this.world.stepper;
        float stepTimeStep;
        stepTimeStep = PhysicsWorld.timeStep;
        float stepTimeStepInv;
        stepTimeStepInv = PhysicsWorld.inverseTimeStep;

        worldBodies = stepper.world.bodies;
        // Contacts are solved before any body is accelerated or integrated this step.
        stepper.contactSolver.solve();

        for (int i = 0; i < worldBodies.length; i++) {
            if (!worldBodies[i].enabled) continue;
            if (worldBodies[i].accelFactorX != 0.0F) {
                worldBodies[i].applyAcceleration(stepTimeStep, PhysicsStepper.scratch);
            }
            if (worldBodies[i].accelFactorY != 0.0F) {
                worldBodies[i].applyDamping(stepTimeStep);
            }

        }

        int contactCount = ContactManager.contactCount;
        stepper.broadPhase.prepare(stepper.contactSolver.getContacts(), contactCount, stepTimeStepInv);

        // at most 10 further passes until the contacts settle
        for (int i = 0; i < 10 && (stepper.broadPhase.relax(stepper.contactSolver.getContacts(), contactCount) != contactCount); i++);

        for (int i = 0; i < worldBodies.length; i++) { 
            if (!worldBodies[i].enabled) continue; 
            if (worldBodies[i].accelFactorY != 0.0F) {
                worldBodies[i].updateAngle(stepTimeStep); 
                worldBodies[i].updateAngleFlags(); 
            }

            if (worldBodies[i].accelFactorX != 0.0F) {
                worldBodies[i].integrate(stepTimeStep); worldBodies[i].updateMovementFlags();
                MovingObject body = worldBodies[i]; if (body.isKilled()) {
                    // A killed body past stepper.stepCount on x gets setPhase and then setPoints
                    // with direction (1, 0) and 51.
                    if (body.position.x > stepper.stepCount) {
                        System.out.println("checkIfBodyDroppedOut " + i + " " + body);

                        float[] direction = { 1.0F, 0.0F }; 
						body.setPhase(); body.setPoints(direction, 51.0F, -1); 
                    } 
                }
            } 
            worldBodies[i].resetDrift(); 
        }

        // anySleepy stays true only if no enabled, non-fixed, unfinished body made a large move
        // this step.
        for (int i = 0; i < worldBodies.length; i++) {
            if (worldBodies[i].enabled && !worldBodies[i].isFixed && !worldBodies[i].isFinished() && (worldBodies[i].hasLargeMove())) {
            	anySleepy = false;
                break;
            } 
        }

        // On the first quiet step only timeStamp is recorded; on later quiet steps frameTime grows
        // as the time since then; any movement resets frameTime to 0.
        if (anySleepy) {
            if (!PhysicsWorld.dirty) {
                PhysicsWorld.timeStamp = System.currentTimeMillis();
            } else
                PhysicsWorld.frameTime = System.currentTimeMillis() - PhysicsWorld.timeStamp;
        } else {
            PhysicsWorld.frameTime = 0L;
        }

        // dirty carries this step's quiet flag into the next step's check above.
        PhysicsWorld.dirty = anySleepy;

        stepper.processEvents();
        PhysicsStepper.updateBodies(stepper.world.bodies);
        applyHits();
    }

    private void dropBody() {
        // Steps only the player, then scores whatever it hit, like a full frame.
        this.world.stepSingleBody(this.player);
        applyHits();
    }

    /**
     * Removes disabled enemies by swap-with-last: the hole takes the last live entry, last
     * shrinks, and j steps back so the moved entry is checked too. Array order is not kept, which
     * is why sortBodies sorts again afterwards.
     */
    private void removeDeadBodies() {
        int last = this.enemies.length - 1;
        boolean changed = false;
        for (int j = 0; j < last + 1; j++) {
            if (!this.enemies[j].enabled) {
                // In state 6, an enemy removed further than half a screen minus topOffset from
                // cameraX becomes aimTarget, and indexed mode 4 starts on its position.
                if ((state == 6) && (Math.abs(this.enemies[j].position.x - this.cameraX) > (this.screenWidth >> 1) - this.topOffset)) {
                    this.aimTarget = this.enemies[j];
                    this.flagB = true;
                    enterIndexedMode(4, this.aimTarget.position.x, this.aimTarget.position.y, 6);
                }
                this.enemies[j] = this.enemies[last];
                last--;
                j--;
                changed = true;
            }
        }
        if (changed) {
            // Copies only the first totalStatic entries, so totalStatic must already equal the
            // number of enabled enemies left after the loop.
            SlimeBlob[] newArray = new SlimeBlob[PhysicsWorld.totalStatic];
            for (int j = 0; j < PhysicsWorld.totalStatic; j++) {
                newArray[j] = this.enemies[j];
            }
            this.enemies = newArray;
        }
    }

    private void sortBodies()
    {
        removeDeadBodies();
        // Insertion sort, largest position.y first; equal y values keep their relative order.
        for (int i = 1; i < PhysicsWorld.totalStatic; i++) {
            SlimeBlob key = this.enemies[i];
            float j = key.position.y;
            int k = i;
            while ((k > 0) && (this.enemies[(k - 1)].position.y < j)) {
                this.enemies[k] = this.enemies[(k - 1)];
                k--;
            }
            this.enemies[k] = key;
        }
    }

    private void finishShot() {
        // Runs only with suggestions off or at suggestion stage 11.
        if (!Scene.suggestionsEnabled || (Scene.suggestionsEnabled && Scene.suggestionStage == 11)) {
            if (debugFlag == 2) {
                setCameraLocked(true);
                AnimalAttackGame.pausedAt = 0L;
            } else if (debugFlag == 1) {
                setCameraLocked(true);
                debugFlag = 2;
            } else {
                setCameraLocked(false);
            }
            this.backdropImage = null;
            // currentHeroIndex restarts at 0 so the next updateAim walks the enemies from the
            // first.
            this.currentHeroIndex = 0;
            enterIndexedMode(3, this.player.position.x, this.player.position.y, debugFlag);
        }
    }

    private void updateAim() {
        this.lastIndex = -1;
        // Aiming runs only with suggestions off or at suggestion stage 10.
        boolean wave = (!Scene.suggestionsEnabled) || ((Scene.suggestionsEnabled) && (Scene.suggestionStage == 10));
        if (wave) {
            if (PhysicsWorld.totalStatic > 0) {
                // With enemies present, nothing moves unless debugFlag is 2 or 4.
                if ((debugFlag != 2) && (debugFlag != 4)) {
                    return;
                } else {
                    // Once the last enemy is reached, the camera is only nudged toward home or
                    // anchor and nextMove is set to -1.
                    if (this.currentHeroIndex >= PhysicsWorld.totalStatic - 1) {
                        if (this.leftward) {
                            if ((this.frame % 10 == 0) && (this.activeBody.enabled) && (this.cameraY2 >= this.homeY) && (this.activeBody.position.y < this.homeY))
                                enterIndexedMode(4, this.activeBody.position.x, this.activeBody.position.y, 12);
                            else if ((this.cameraX < this.halfWidth) && (this.enemies[this.currentHeroIndex].position.x < this.halfWidth))
                                enterIndexedMode(4, (float) this.halfWidth, (float) this.homeY, 12);
                        } else if ((this.cameraY2 > this.anchorOffset) && (this.enemies[this.currentHeroIndex].position.y > this.anchorOffset)) {
                            enterIndexedMode(4, Math.max(this.centerX, this.enemies[this.currentHeroIndex].position.x), this.anchorOffset, 12);
                        }
                        this.nextMove = -1;
                        return;
                    }
                    setCameraLocked(false);
                    GameLoop.forceRedraw = true;

                    if (!this.leftward) {
                        // Skips enemies whose y is within bottomOffset of the next one, or below
                        // homeY, so one move covers a whole cluster.
                        while ((this.currentHeroIndex < PhysicsWorld.totalStatic - 1) && ((Math.abs(this.enemies[this.currentHeroIndex].position.y - this.enemies[(this.currentHeroIndex + 1)].position.y) < this.bottomOffset) || (this.enemies[this.currentHeroIndex].position.y > this.homeY))) {
                            this.currentHeroIndex += 1;
                        }

                        // Always advances at least one enemy, capped at the last index.
                        this.currentHeroIndex = Math.min(PhysicsWorld.totalStatic - 1, this.currentHeroIndex + 1);

                        // If the chosen enemy is within bottomOffset of the last one on y, it
                        // jumps straight to the last.
                        if ((this.currentHeroIndex < PhysicsWorld.totalStatic - 1) && (Math.abs(this.enemies[this.currentHeroIndex].position.y - this.enemies[(PhysicsWorld.totalStatic - 1)].position.y) < this.bottomOffset)) {
                            this.currentHeroIndex = (PhysicsWorld.totalStatic - 1);
                        }
                        if (this.currentHeroIndex == PhysicsWorld.totalStatic - 1) {
                            if (this.enemies[this.currentHeroIndex].position.y + this.bottomOffset > this.homeY) {
                                enterIndexedMode(4, Math.max(this.centerX, this.enemies[this.currentHeroIndex].position.x), this.anchorOffset, 12);
                                this.nextMove = -1;
                                return;
                            }
                            enterIndexedMode(4, Math.max(this.centerX, this.enemies[this.currentHeroIndex].position.x), this.enemies[this.currentHeroIndex].position.y, 12);
                            if (this.enemies[this.currentHeroIndex].position.y < this.anchorOffset) {
                                this.nextMove = -1;
                                return;
                            }

                            setTransition(this.leftward);
                            return;
                        }

                        enterIndexedMode(4, Math.max(this.centerX, this.enemies[this.currentHeroIndex].position.x), this.enemies[this.currentHeroIndex].position.y, 12);
                        setTransition(this.leftward);
                        return;
                    }

                    // Leftward variant of the walk above, grouping by x and skipping enemies right
                    // of halfWidth.
                    while ((this.currentHeroIndex < PhysicsWorld.totalStatic - 1) && ((Math.abs(this.enemies[this.currentHeroIndex].position.x - this.enemies[(this.currentHeroIndex + 1)].position.x) < this.bottomOffset) || (this.enemies[this.currentHeroIndex].position.x > this.halfWidth))) {
                        this.currentHeroIndex += 1;
                    }

                    this.currentHeroIndex = Math.min(PhysicsWorld.totalStatic - 1, this.currentHeroIndex + 1);

                    if ((this.currentHeroIndex < PhysicsWorld.totalStatic - 1) && (this.enemies[this.currentHeroIndex].position.x > this.halfWidth - this.bottomOffset)) {
                        this.currentHeroIndex = (PhysicsWorld.totalStatic - 1);
                    }
                    if (this.currentHeroIndex != PhysicsWorld.totalStatic - 1) {
                        enterIndexedMode(4, this.enemies[this.currentHeroIndex].position.x, Math.min(this.anchorOffset, this.enemies[this.currentHeroIndex].position.y), 12);
                        setTransition(this.leftward);
                        return;
                    }  

                if (!(this.enemies[this.currentHeroIndex].position.x > this.halfWidth - this.bottomOffset))
                {
                    enterIndexedMode(4, this.enemies[this.currentHeroIndex].position.x, Math.min(this.anchorOffset, this.enemies[this.currentHeroIndex].position.y), 12);
                    setTransition(this.leftward);
                    return;
                }
                }
            } else {
                // With no enemies left, the camera goes to centerX first (nextMove 2) when it is
                // left of it, otherwise straight home.
                GameLoop.forceRedraw = true;
                if (this.cameraX < this.centerX) {
                    this.nextMove = 2;
                    enterIndexedMode(4, (float) this.centerX, (float) this.homeY, 12);
                    return;
                }
            }
            enterIndexedMode(4, (float) this.halfWidth, (float) this.homeY, 12);

            this.nextMove = -1;
        }
    }

    private boolean offerExtraTries() {
        boolean shown = true;
        // The dialog appears only when extraShots is 0, frame % 10 is not 1 and consecutiveMisses
        // is 0 or 4; returns whether it was shown.
        if ((Scene.extraShots == 0) && (this.frame % 10 != 1) && ((this.consecutiveMisses == 0) || (this.consecutiveMisses == 4))) {
            AnimalAttackGame.state = 4;
            // The current state is kept in lastState before the screen switch.
            lastState = state;
            AnimalAttackGame.instance.setScreen(4114);
            AnimalAttackGame.screenManager.showDialog("Wszystkie próby zostały przez Ciebie wykorzystane. Czy chcesz dokupić 100 prób i uniknąć powrotu do pierwszej planszy na wyspie?", GameLoop.yesNoLabels);
        } else {
            shown = false;
        }
        return shown;
    }

    private void drawFrame() {
        if (this.backdropImage == null) {
            this.backdropImage = Image.createBlank(187, 187);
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

    private void clearSprites() {
        this.backdropImage = null;
        this.hoverCell = null;
        this.backgroundImage = null;
        this.boxImage = null;
        this.background = null;
    }

    private RigidBodyComposite buildBody(int width, int height, int offsetX, int style)
    {
        Vector vector = new Vector();

        addTreeToVector(vector, width, height, 0, 0, style, 0);

        RigidBodyComposite obj = new RigidBodyComposite(vector, false, false);

        obj.setPosition(obj.position.x + offsetX, obj.position.y + 0.0F + 0.01F);
        return obj;
    }

    private RigidBodyComposite buildBodyWithFlags(int width, int height, int offsetX, boolean mirrorX, boolean mirrorY, int style)
    {
        Vector vector = new Vector();

        addDecoration(vector, width, height, 0, 0, mirrorX, mirrorY, style);

        RigidBodyComposite obj = new RigidBodyComposite(vector, false, false);

        obj.setPosition(obj.position.x + offsetX, obj.position.y + 0.0F + 0.01F);
        return obj;
    }

    private RigidBodyComposite buildCharacter(int size, int offsetX, boolean mirrored)
    {
        Vector vector = new Vector();
        // Size is truncated to whole units of 30, e.g. 95 gives 3; below 30 it gives 0 and every
        // size-dependent shape has zero length.
        size -= size % 30;
        size /= 30;
        addShape(vector, 1.0F, 48.0F, 28 * size, 0.0F, -28 * size / 2, 0.0F, 0);
        addShape(vector, 1.0F, 32.0F, 96.0F, 0.0F, 48.0F, 0.0F, 0);
        // Shift binds looser than multiplication, so this is -36 when mirrored and 36 otherwise.
        int i = mirrored ? -1 * 9 << 2 : 9 << 2;
        addShape(vector, 1.0F, 40.0F, 36.0F, i, 18.0F, 0.0F, 0);
        addShape(vector, 1.0F, 40.0F, 20.0F, -i, 86.0F, 0.0F, 0);
        addShape(vector, 1.0F, 40.0F, 14.0F, -i, 69.0F, 0.0F, 0);
        addShape(vector, 1.0F, 40.0F, 14.0F, -i, 15.0F, 0.0F, 0);
        addShape(vector, 1.0F, 40.0F, 8.0F, -i, 4.0F, 0.0F, 0);
        // j takes only -1 and 1, so each shape below is added as a mirrored left and right pair,
        // e.g. j * 11 << 2 is -44 and 44.
        for (int j = -1; j < 2; j += 2) {
            addShape(vector, 1.0F, 40.0F, 18 * size, j * 11 << 2, -18 * size / 2, 0.0F, 0);
            addShape(vector, 1.0F, 32.0F, 6 * size, j * 20 << 2, -9 * size, 0.0F, 0);
            addShape(vector, 1.0F, 24.0F, 96.0F, j * 17 << 2, 48.0F, 0.0F, 0);
            addShape(vector, 1.0F, 16.0F, 48.0F, j * 22 << 2, 48.0F, 0.0F, 0);
            addShape(vector, 1.0F, 16.0F, 6 * size, j * 18 << 2, -3 * size, 0.0F, 0);
        }
        addPiece(vector, 1.0F, 0, 0, 40, -10 * size, 40, 0, -44.0F, -23 * size, 0);
        addPiece(vector, 1.0F, 0, 0, 40, 10 * size, 0, 10 * size, 44.0F, -23 * size, 0);

        addPiece(vector, 1.0F, 0, 0, 32, -6 * size, 32, 0, -80.0F, -15 * size, 0);
        addPiece(vector, 1.0F, 0, 0, 32, 6 * size, 0, 6 * size, 80.0F, -15 * size, 0);
        addPiece(vector, 1.0F, 0, 0, 16, 0, 16, 6 * size, -88.0F, -3 * size, 0);
        addPiece(vector, 1.0F, 0, 0, 16, 0, 0, 6 * size, 88.0F, -3 * size, 0);
        addPiece(vector, 1.0F, 0, 0, 16, -24, 16, 0, -88.0F, 12.0F, 0);
        addPiece(vector, 1.0F, 0, 0, 0, -24, 16, 0, 88.0F, 12.0F, 0);
        addPiece(vector, 1.0F, 0, 0, 16, 0, 16, 24, -88.0F, 84.0F, 0);
        addPiece(vector, 1.0F, 0, 0, 16, 0, 0, 24, 88.0F, 84.0F, 0);
        RigidBodyComposite obj = new RigidBodyComposite(vector, false, false);

        // The whole composite is raised by 96 after assembly.
        obj.setPosition(obj.position.x + offsetX, obj.position.y + 0.0F + -96.0F);
        return obj;
    }

    private CuboidDamage createPart(float density, float width, float height, boolean collidable, boolean damageable, float x, float y, float angle, int layer)
    {
        CuboidDamage part = new CuboidDamage(density, width, height, collidable, damageable, layer);

        // Every part is shifted down by offset, the same ground offset addSprite applies.
        part.moveBy(x, this.offset + y);
        // setAngle is skipped for 0, so unrotated parts keep their initial orientation.
        if (angle != 0.0F) {
            part.setAngle(angle, true);
        }
        return part;
    }

    private void clampCamera(float x, float y) {
        // endX stays between screenWidth + cameraPadX - boundsWidth and halfWidth; endY uses the
        // 240-unit view height the same way.
        this.endX = MathUtil.clamp((int)x, -this.boundsWidth + this.screenWidth + this.cameraPadX, this.halfWidth);
        this.endY = MathUtil.clamp((int)y, -this.cameraY3 + 240 + this.cameraPadY, this.homeY);
    }

    private void addSprite(float width, float height, float x, float y) {
        // Plain Cuboid, built with both flags false; it counts toward anchorCount but adds no
        // points to collect.
        Cuboid sprite = new Cuboid(1.0F, width, height, false, false);
        sprite.moveBy(x, y);
        sprite.position.y += this.offset;
        this.world.addBody(sprite);
        this.anchorCount += 1;
    }

    private void addPart(float density, float width, float height, float x, float y, float angle) {
        // Always collidable, damageable and on layer 0, with its points registered for layer 0.
        CuboidDamage part = createPart(density, width, height, true, true, x, y, angle, 0);
        this.world.addBody(part);
        addPointsToCollect(0);
        this.anchorCount += 1;
    }

    private void addPartWithLayer(float density, float width, float height, boolean collidable, boolean damageable, float x, float y, int layer) {
        // Passes angle 0, so these parts are never rotated.
        CuboidDamage part = createPart(density, width, height, collidable, damageable, x, y, 0.0F, layer);
        this.world.addBody(part);
        addPointsToCollect(layer);
        this.anchorCount += 1;
    }
}
