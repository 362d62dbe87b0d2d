package pl.calmetix.zwierzaki;

public final class LevelBuilder extends Screen2 {
    private static int levelPhase;
    private static int explosionCount;
    protected static int state;
    private static int cameraX2;
    private static int cameraY4;
    protected static int lastState;
    /**
     * Indexed by character type 0 to 4. Image names are built by appending a frame number or a
     * suffix.
     */
    private static final String[] characterNames = {"char_squirrel", "char_skunk", "char_turtle", "char_hedgehog", "char_rabbit"};
    /**
     * -1 means no pending state.
     */
    protected static int pendingState = -1;
    private static int collectCounter = 0;
    private boolean scrolling;
    private boolean shaking;
    private int anchorX;
    private int anchorY;
    protected int frameCounter;
    private int cameraX;
    private int endX;
    private int endY;
    private int edgeMargin;
    private int homeY;
    private Sprite[] hudImages;
    private Sprite coneSprite;
    private Vector2 explosionCenter;
    private Vector2[] particlePositions;
    private Vector2[] startVectors;
    private Vector2[] endVectors;
    private int counter;
    private Particle[] trailParticles;
    private Position aimPoint;
    private boolean coneShown;
    private int comboCount;
    private Particle[] meteors;
    private int destroyedCount;
    private boolean followingHero;
    private boolean bonusActive;
    private MovingObject aimTarget;
    protected int characterCount;
    private int panelWidth;
    private int panelHeight;
    private int buttonHeight;
    private int[][] cornerPoints;
    private PhysicsWorld world;
    private MovingObject boss;
    private Vector2 bulletStart;
    private Vector2 bulletEnd;
    private int bulletRadius;
    private int smallBulletRadius;
    private int bombOffset;
    private MovingObject player;
    private Overlay overlay;
    private Rope board;
    private long phaseStartTime;
    private Sprite burstImage;
    private int[] minimapBackground;
    private Sprite bulletImage;
    private Sprite bigBullet;
    private Sprite smallBullet;
    private Sprite spareCell;
    private Sprite progressBarEmpty;
    private Sprite meteorSprite;
    protected boolean finished;
    private int layoutMode;
    private int bossXEnd;
    private int tickCount;
    private int tickLimit;
    private float viewScale;
    private float scaleStep;
    private float startVY;
    private float startVX;
    private float endVY;
    private float endVX;
    private int[] trajectoryX;
    private Vector2[] trajectoryPoints;
    private long[] trajectoryTimes;
    private float zoom;
    private int scrollMaxX;
    private int scrollMinX;
    private int viewMaxX;
    private int viewMinX;
    private int targetMaxX;
    private int scoreY;
    private int[] tileMap;
    private boolean levelReady;
    private int bonusY;
    private int scoreTarget;
    private int scoreIndex;
    private boolean canAdvance;
    private boolean roundStarted;
    private boolean actionDone;
    protected int characterType;
    Creature[] enemies;
    protected Sprite[] icons;
    protected Sprite background;
    protected Sprite foreground;
    int[] characterTypes;
    protected int[] historyCounts;
    protected boolean[] flags;
    protected char[] textBuffer;
    protected int score;
    protected int pointsToCollect;
    protected boolean bonusRound;
    private boolean busy = false;
    private boolean bombsActive = false;
    private boolean bulletsEnabled = false;
    private boolean bubbleDone = false;
    private int currentHeroIndex = 0;
    private int nextMove = -1;
    private int hintDelay = -1;
    protected int bonusCount = 0;
    private int levelNumber;
    private GameFlow menu;
    private Sprite[] cornerSprites;
    protected Sprite[] charImages;
    protected Sprite arrowSprite;
    private final int mapWidth;
    private final int mapHeight;
    protected final int lineHeight;
    private final int arrowWidth;
    private final int arrowHeight;
    private final int screenWidth;
    private int[][] minimapLayers;
    private int[] bannerPixels;
    private int[] minimapPixels;
    private int cursorSize;
    private final int topOffset;
    private final int maxViewX;
    private final int targetXEnd;
    private final int groundY;
    private int spawnY;

    private void updateLayout(boolean force) {
        tickCount = 0;
        int step = (int) (100.0F / MovingObject.worldScale);
        if (!force && !GameFlow.testMode) {
            board.resetRope(false);
        } else {
            board.updateAngle();
            board.resetTail();
            cameraX2 = (int) board.tailPoint.x;
            cameraY4 = (int) board.tailPoint.y;
            int dy = spawnY - cameraY4 + step;
            int dx = cameraX2 - counter;
            Vector2 tip = board.orientation.rotate((cursorSize >> 1) + 20, cursorSize >> 1);
            tip.add(anchorX, anchorY);
            int tipY = spawnY - (int) tip.y + (cursorSize >> 1);
            int tipX = (int) tip.x - counter - (cursorSize >> 1);
            // One full turn (2 pi) plus the rope tilt, spread evenly over tickLimit ticks.
            float angle = 6.2831855F + Rope.tiltAngle;
            // 200 acts as the vertical acceleration. sqrt(2 * h / 200) is the time to cover height
            // h, and sqrt(2 * 200 * dy) is the speed needed to rise dy.
            float root = MathUtil.sqrt(dy * 2.0F / 200.0F);
            // Total flight time is the rise over step plus the fall over dy. With worldScale 1,
            // step = 100 and dy = 100, each term is 1, so viewScale is 2, giving tickLimit 26 at
            // 0.075 per tick.
            viewScale = MathUtil.sqrt(step * 2.0F / 200.0F) + root;
            tickLimit = (int) (viewScale / 0.075F);
            scaleStep = angle / tickLimit;
            startVY = MathUtil.sqrt(dy * 2.0F * 200.0F);
            startVX = dx / viewScale;
            endVY = tipY / viewScale + viewScale * 200.0F / 2.0F;
            endVX = ((cursorSize >> 1) + tipX) / viewScale;
        }
    }

    private void addCharacter(int type) {
        // There is no bounds check, so characterTypes must have room for one more entry.
        // historyCounts is raised only when the type's image is first loaded.
        characterTypes[characterCount] = type;
        characterCount++;
        if (charImages[type] == null) {
            charImages[type] = ImageUtils.loadImage(characterNames[type] + "1");
            historyCounts[type]++;
        }
    }

    /**
     * This picks the hero furthest along movedX, not the nearest one. It reads enemies[0]
     * unconditionally, so enemies must be non-empty whenever totalStatic > 0.
     */
    private boolean selectNearestHero(boolean moveCamera) {
        boolean found = false;
        if (PhysicsWorld.totalStatic > 0) {
            float bestX = enemies[0].movedX;
            int best = 0;
            for (int k = 1; k < enemies.length; k++) {
                if (enemies[k].movedX > bestX) {
                    bestX = enemies[k].movedX;
                    best = k;
                }
            }
            if (enemies[best].isMovingFast()) {
                if (followingHero && enemies[best] == aimTarget) {
                    if (moveCamera) {
                        moveCameraTo(aimTarget.position.x, aimTarget.position.y);
                    }
                } else {
                    // The hero being followed is on its way out, so the target is not switched
                    // while it is removed.
                    if (followingHero && aimTarget.removing) {
                        return found;
                    }
                    // When the hero is already within half a screen, less topOffset, of the
                    // camera, no pan is needed, so following stops and false is returned.
                    if (Math.abs(enemies[best].position.x - cameraX) < (screenWidth >> 1) - topOffset) {
                        followingHero = false;
                        return found;
                    }
                    aimTarget = enemies[best];
                    followingHero = true;
                    enterIndexedMode(4, aimTarget.position.x, aimTarget.position.y, 6);
                }
                found = true;
            } else {
                followingHero = false;
            }
        }
        return found;
    }

    private void addPointsToCollect(int material) {
        switch (material) {
            case 0:
                pointsToCollect += 10;
                break;
            case 1:
                pointsToCollect += 15;
                break;
            case 2:
                pointsToCollect += 20;
                break;
            case 3:
                pointsToCollect += 25;
                break;
            default:
                // Only materials 0 to 3 are valid, worth 10, 15, 20 and 25 points. Any other value
                // aborts with an Error.
                throw new Error("Scene.addPointsToCollect(): " + material + " there is no such material");
        }
    }

    private void sortHeroesByX(boolean removeDead) {
        if (removeDead) {
            removeDeadBodies();
        }
        // This is an insertion sort of the first totalStatic entries by ascending position.x.
        // Heroes with equal x keep their order. Dead bodies are removed first, so the count
        // matches the live heroes.
        for (int pos = 1; pos < PhysicsWorld.totalStatic; pos++) {
            Creature hero = enemies[pos];
            float keyX = hero.position.x;
            int k;
            for (k = pos; k > 0 && enemies[k - 1].position.x > keyX; k--) {
                enemies[k] = enemies[k - 1];
            }
            enemies[k] = hero;
        }
    }

    private void scheduleNextHero(boolean quick) {
        // A next move is scheduled only when a hero exists after currentHeroIndex. The quick path
        // uses 2, otherwise 5.
        if (Math.min(currentHeroIndex + 1, PhysicsWorld.totalStatic - 1) != currentHeroIndex) {
            if (quick) {
                nextMove = 2;
            } else {
                nextMove = 5;
            }
        }
    }

    private void releaseResources(boolean releaseBoard) {
        trajectoryX = null;
        for (int i = 0; i < trajectoryPoints.length; i++) {
            trajectoryPoints[i] = null;
        }
        trajectoryTimes = null;
        trajectoryPoints = null;
        if (releaseBoard) {
            Rope board = this.board;
            board.trail = null;
            Rope.sharedImages = null;
            board.anchor = null;
            if (board.segments != null) {
                for (int i = 0; i < board.segments.length; i++) {
                    board.segments[i] = null;
                }
            }
            board.segments = null;
            board.startCap = null;
            board.endCap = null;
            board.segmentImage = null;
            this.board = null;
        }
        tileMap = null;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = null;
        }
        enemies = null;
        if (player != null) {
            player.release();
        }
        player = null;
        if (charImages != null) {
            for (int i = 0; i < charImages.length; i++) {
                charImages[i] = null;
            }
        }
        if (cornerSprites != null) {
            for (int i = 0; i < cornerSprites.length; i++) {
                cornerSprites[i] = null;
            }
        }
        if (trailParticles != null) {
            // Only slot 0 of trailParticles is released before the array is dropped.
            trailParticles[0].release();
            trailParticles[0] = null;
        }
        burstImage = null;
        meteorSprite = null;
        coneSprite = null;
        trailParticles = null;
        minimapBackground = null;
        characterTypes = null;
        flags = null;
        historyCounts = null;
        background = null;
        // overlay and enemies are used without a null check and are nulled afterwards, so this can
        // run only once per level.
        overlay.release();
        overlay = null;
        boss = null;
        bulletImage = null;
        bigBullet = null;
        smallBullet = null;
        characterTypes = null;
        explosionCenter = null;
    }

    private void computeCornerPoints() {
        if (hudImages != null) {
            int baseY;
            // Levels below 11 lift the HUD baseline by 7 pixels.
            if (levelNumber < 11) {
                baseY = GameLoop.screenHeight - 28 - 7;
            } else {
                baseY = GameLoop.screenHeight - 28;
            }
            int buttonShift;
            int panelShift;
            switch (layoutMode) {
                case 1:
                    // In layout mode 1 the panels and buttons sink by an eighth of their height.
                    panelShift = panelHeight >> 3;
                    buttonShift = buttonHeight >> 3;
                    break;
                default:
                    buttonShift = 0;
                    panelShift = 0;
                    break;
            }
            // All x positions start at or left of 0 and move further left by random amounts.
            int firstX = -ImageUtils.randomInt(panelWidth);
            int secondX = (int) (firstX - panelWidth - MovingObject.worldScale * ImageUtils.randomInt(screenWidth >> 1));
            // The third point is clamped so it never goes left of worldScale * (screenWidth -
            // targetXEnd).
            int thirdX = (int) Math.max(MovingObject.worldScale * (-targetXEnd + screenWidth),
                    secondX - panelWidth - MovingObject.worldScale * ImageUtils.randomInt(screenWidth >> 2));
            cornerPoints = new int[][]{{firstX, baseY - panelHeight + panelShift}, {secondX, panelShift + (baseY - panelHeight)},
                    {firstX + (panelWidth >> 1), baseY - buttonHeight + buttonShift}, {thirdX, baseY - buttonHeight + buttonShift}};
        }
    }

    private void loadCharacterSprites() {
        for (int idx = 0; idx < cornerSprites.length; idx++) {
            cornerSprites[idx] = null;
        }
        player.resetImages();
        int type = characterTypes[0];
        cornerSprites[0] = charImages[type];
        // Frames 2 and 3 are always reloaded. Frame 1 comes from the shared charImages cache when
        // it is present.
        for (int n = 1; n < 3; n++) {
            cornerSprites[n] = ImageUtils.loadImage(characterNames[type] + (n + 1));
        }
        if (cornerSprites[0] == null) {
            cornerSprites[0] = ImageUtils.loadImage(characterNames[type] + "1");
        }
        player.setImages(cornerSprites, null);
        player.onEvent(0);
        coneShown = false;
        // The cone image and aim point are created only the first time type 0 is shown. Later
        // calls just re-enable the cone.
        if (type == 0) {
            if (coneSprite == null) {
                coneSprite = ImageUtils.loadImage(characterNames[0] + "_cone");
                aimPoint = new Position(player.position.x + (cursorSize >> 1),
                        player.position.y + (cursorSize >> 1));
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
        if (MovingObject.stepParticles(particlePositions, startVectors, endVectors, elapsed) == particlePositions.length) {
            for (int i = 0; i < particlePositions.length; i++) {
                particlePositions[i] = null;
                startVectors[i] = null;
                endVectors[i] = null;
            }
            explosionCenter = null;
            particlePositions = null;
            startVectors = null;
            endVectors = null;
            // When no explosions remain, the game moves to the result screen (state 7). Otherwise
            // the round ends normally.
            if (explosionCount <= 0) {
                bombsActive = false;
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
        destroyedCount = 0;
        if (meteorSprite == null) {
            meteorSprite = ImageUtils.loadImage("meteor");
        }
        if (burstImage == null) {
            burstImage = ImageUtils.loadImage("explosion");
        }
        if (meteors == null) {
            // The 30 meteor objects are created once and reused. Later calls only reset their
            // positions.
            meteors = new Particle[30];
            for (int k = 0; k < 30; k++) {
                meteors[k] = new Particle(spacing, 4);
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
        bombsActive = false;
        bulletsEnabled = false;
        PhysicsWorld.warmStartEnabled = true;
        bulletImage = null;
        // A bomb that ended below homeY and not past the right scroll limit (plus edgeMargin)
        // returns straight to state 2. Otherwise the camera pans back from the bomb first.
        if (bulletStart.y > homeY && !(bulletStart.x > -bossXEnd + screenWidth + edgeMargin)) {
            setState(2, -1);
        } else {
            moveCameraTo(bulletStart.x, bulletStart.y);
            enterIndexedMode(2, -bossXEnd + screenWidth, 120.0F, 2);
        }
    }

    protected final void initCharacters() {
        int idx = 0;
        // There are six slots. Slot 0 holds the current type and slots 1 to 5 hold types 0 to 4,
        // so the current type appears twice.
        characterCount = 6;
        characterTypes = new int[6];
        flags = new boolean[6];
        characterTypes[0] = characterType;
        for (; idx < 5; idx++) {
            characterTypes[idx + 1] = idx;
        }
    }

    protected final void drawMinimap(float cos, float sin, int shift, boolean showMarker) {
        // clear the top and bottom bands of the 187x187 buffer
        for (int row = 0; row < 35; row++) {
            int base = row * 187;
            int base2 = base + 28424;
            for (int col = 0; col < 187; col++) {
                minimapPixels[base + col] = 0;
                minimapPixels[base2 + col] = 0;
            }
        }
        // clear the left and right bands
        for (int row = 0; row < 117; row++) {
            int base = row * 187;
            int left = base + 6545;
            int right = base + 6697;
            for (int col = 0; col < 35; col++) {
                minimapPixels[left + col] = 0;
                minimapPixels[right + col] = 0;
            }
        }
        // The marker sits at row 43 - 7 * worldScale and column 43 + (shift + 20) * worldScale.
        // With worldScale 1 and shift 0 that is row 36, column 63.
        int markerIdx = ((int) (-7.0F * MovingObject.worldScale) + 43) * 187 + 43
                + (int) ((shift + 20) * MovingObject.worldScale);
        // Math.min(-20, shift) + 20 is never positive, so the second layer only slides left of the
        // centre, and only once shift drops below -20.
        int layerOffset = (int) ((Math.min(-20, shift) + 20) * MovingObject.worldScale) + 6580;
        ImageUtils.copyBlock(minimapPixels, minimapLayers[0]);
        ImageUtils.blendPixels(minimapPixels, minimapLayers[1], layerOffset, 117, 117);
        if (showMarker) {
            ImageUtils.blendPixels(minimapPixels, minimapBackground, markerIdx, 100, 100);
            if (characterType == 0) {
                aimPoint.set(anchorX, anchorY);
                aimPoint.translate(
                        ((cursorSize >> 1) + 20) * cos - (cursorSize >> 1) * sin,
                        ((cursorSize >> 1) + 20) * sin + (cursorSize >> 1) * cos);
            }
        }
        ImageUtils.blendPixels(minimapPixels, minimapLayers[2], 6580, 117, 117);
        MathUtil.scaleImage(minimapPixels, bannerPixels, 187, 187, cos, sin);
    }

    protected final void selectCharacter(int type) {
        if (characterType != type) {
            int firstType = characterTypes[0];
            boolean firstFlag = flags[0];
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
            flags[0] = flags[slot];
            characterTypes[slot] = firstType;
            flags[slot] = firstFlag;
            // A flag that was on slot 0 moves to the first earlier unflagged copy of the same
            // type, instead of following the swap to slot.
            if (firstFlag) {
                for (int k = 1; k < slot; k++) {
                    if (characterTypes[k] == firstType && !flags[k]) {
                        flags[k] = true;
                        flags[slot] = false;
                        break;
                    }
                }
            }
            loadCharacterSprites();
            return;
        }
    }

    protected final void setState(int destState, int newState) {
        while (true) {
            switch (newState) {
                // 13 is not stored as a state. It prepares the boss bomb and then hands over to
                // enterIndexedMode. It must be entered with destState 11 or -1.
                case 13: {
                    if (destState != 11 && destState != -1) {
                        throw new Error("Scene.setState(): destState=STATE_BOSS_BOMBING; newState!=STATE_CAMERA_SHIFT && newState!=STATE_CAMERA_SHIFT");
                    }
                    bulletsEnabled = false;
                    this.bombsActive = false;
                    bulletRadius = 10;
                    smallBulletRadius = 5;
                    if (bulletImage == null) {
                        bulletImage = ImageUtils.loadImage("bullet");
                    }
                    if (bigBullet == null) {
                        bigBullet = ImageUtils.resizeImage(bulletImage, 40, 40, bulletRadius * 2, bulletRadius * 2);
                        smallBullet = ImageUtils.resizeImage(bulletImage, 40, 40, smallBulletRadius * 2, smallBulletRadius * 2);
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
                    bulletStart = new Vector2(boss.position);
                    bulletStart.add(-bombOffset * boss.getRotation().a, -bombOffset * boss.getRotation().c);
                    bulletEnd = new Vector2(-bombDistance * boss.getRotation().a, -bombDistance * boss.getRotation().c);
                    PhysicsWorld.warmStartEnabled = false;
                    // This is integer division before the float conversion, so level 50 gives 31,
                    // not 31.5.
                    float impulse = distance / 10;
                    Vector2 toStart = new Vector2(bulletStart);
                    toStart.subtract(boss.getMainBody().position);
                    float dot = toStart.dot(boss.anchors[0]);
                    // The recoil points against the bombing direction and is scaled by the bomb
                    // start's offset along the first anchor.
                    ForceUtils.apply(boss.getMainBody(), -impulse * 2.0F, boss.anchors[0], dot);
                    AnimalAttackGame.startTimer();
                    enterIndexedMode(1, bulletStart.x, bulletStart.y, 13);
                    break;
                }
                default: {
                    // lastState is recorded before the change, so case 4 can see that it came from
                    // state 3.
                    lastState = LevelBuilder.state;
                    LevelBuilder.state = destState;
                    // levelPhase keeps its previous value unless a positive phase is passed.
                    if (newState > 0) {
                        LevelBuilder.levelPhase = newState;
                    }
                    switch (LevelBuilder.state) {
                        case -1: {
                            throw new Error("Scene.setState(): state=-1");
                        }
                        case 1: {
                            AnimalAttackGame.startTimer();
                            setCameraLocked(false);
                            break;
                        }
                        case 2: {
                            comboCount = 0;
                            if (!GameFlow.skipIntro && progressBarEmpty == null) {
                                progressBarEmpty = ImageUtils.loadImage("pbarEmpty");
                                spareCell = ImageUtils.loadImage("pbarFull");
                            }
                            board.clearInput();
                            PhysicsWorld.resetState();
                            setCameraLocked(true);
                            actionDone = false;
                            canAdvance = false;
                            bonusRound = false;
                            scrollMaxX = (int) ((bossXEnd - screenWidth) * MovingObject.worldScale);
                            scrollMinX = 0;
                            viewMaxX = maxViewX - GameLoop.screenWidth;
                            viewMinX = 0;
                            targetMaxX = (int) ((targetXEnd - screenWidth) * MovingObject.worldScale);
                            AnimalAttackGame.resumeTimer();
                            if ((GameFlow.suggestionsEnabled || GameFlow.rewardGiven) && AnimalAttackGame.level == 1) {
                                GameFlow.suggestionsEnabled = true;
                                if (GameFlow.suggestionStage == 0) {
                                    GameFlow.startTutorialFlow();
                                } else if (GameFlow.suggestionStage == 7 && !GameFlow.pendingRestart) {
                                    GameFlow.startTutorialFlow();
                                }
                            } else {
                                GameFlow.suggestionsEnabled = false;
                                // The suggestion shows only on positive multiples of 4. Bumping
                                // the counter stops it repeating on the next entry to state 2.
                                if (levelReady && collectCounter > 0 && collectCounter % 4 == 0) {
                                    levelReady = false;
                                    menu.showSuggestion(1, -1);
                                    collectCounter++;
                                }
                                GameLoop.inputBlocked = false;
                                // Integer.MAX_VALUE keeps the hint timer from firing outside the
                                // tutorial.
                                hintDelay = Integer.MAX_VALUE;
                            }
                            break;
                        }
                        case 3: {
                            int[] thresholds = AnimalAttackGame.levelThresholds;
                            AnimalAttackGame.blinkPhase = 9;
                            AnimalAttackGame.blinkStep = 1;
                            GameLoop.inputBlocked = true;
                            break;
                        }
                        case 4: {
                            PhysicsWorld.resetState();
                            AnimalAttackGame.resumeTimer();
                            if (GameFlow.suggestionsEnabled) {
                                if (GameFlow.suggestionStage == 5) {
                                    GameFlow.startTutorialFlow();
                                } else {
                                    GameLoop.inputBlocked = false;
                                }
                                break;
                            }
                            if (!GameFlow.buildSuggestions(characterType)) {
                                if (GameFlow.trajectoryBought && lastState == 3) {
                                    adjustView();
                                } else {
                                    GameLoop.inputBlocked = false;
                                }
                            }
                            break;
                        }
                        case 5: {
                            spareCell = null;
                            progressBarEmpty = null;
                            GameFlow.pendingRestart = false;
                            if (GameFlow.suggestionsEnabled && (GameFlow.suggestionStage == 6 || GameFlow.suggestionStage == 7)) {
                                GameFlow.suggestionStage = 7;
                            }
                            resetHeroes();
                            roundStarted = false;
                            PhysicsWorld.locked = flags[0];
                            if (GameFlow.testMode) {
                                cameraX2 = (int) player.position.x;
                                cameraY4 = (int) player.position.y;
                            }
                            frameCounter = 0;
                            bonusActive = false;
                            followingHero = false;
                            aimTarget = null;
                            setCameraLocked(true);
                            PhysicsStepper.updateBodies(world.bodies);
                            world.bodyList.reset();
                            bubbleDone = false;
                            AnimalAttackGame.startTimer();
                            break;
                        }
                        case 6: {
                            GameLoop.inputBlocked = true;
                            frameCounter = 0;
                            phaseStartTime = 0L;
                            AnimalAttackGame.startTimer();
                            PhysicsWorld.dirty = false;
                            PhysicsWorld.timeStamp = 0L;
                            PhysicsWorld.frameTime = AnimalAttackGame.startTime;
                            break;
                        }
                        case 9: {
                            scoreIndex = bonusRound ? 0 : 1;
                            bonusY = -100;
                            scoreTarget = scoreY + 86;
                            // When the HP cut is available, state 9 is immediately replaced by
                            // state 10 in the same call. lastState then ends up as 9.
                            if (GameFlow.hpCutAvailable) {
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
                            setCameraLocked(false);
                            moveCameraTo((float) endX, (float) endY);
                            if (GameFlow.trajectoryBought) {
                                drawFrame();
                            }
                            break;
                        }
                        case 13: {
                            GameLoop.inputBlocked = true;
                            spareCell = null;
                            progressBarEmpty = null;
                            AnimalAttackGame.startTimer();
                            break;
                        }
                        case 14: {
                            GameLoop.inputBlocked = true;
                            world.updateSensors();
                            sortHeroesByX(false);
                            enterMode(1, enemies[0].position.x, homeY);
                            break;
                        }
                        case 15: {
                            GameLoop.inputBlocked = true;
                            initMeteors();
                            sortHeroesByX(false);
                            enterMode(1, enemies[0].position.x, homeY);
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
        boolean duplicateFound = false;
        for (int k = offset + count; k < characterCount + count; k++) {
            newTypes[k] = characterTypes[k - count];
            newFlags[k] = flags[k - count];
            // Flagged copies of the bought type lose their flag. Slot 0 then takes it on line 773.
            if (newTypes[k] == type && newFlags[k]) {
                newFlags[k] = false;
                duplicateFound = true;
            }
        }
        characterTypes = newTypes;
        flags = newFlags;
        flags[0] = duplicateFound;
        characterCount = characterTypes.length;
        // The image is loaded only for a type never owned before.
        if (historyCounts[type] == 0) {
            charImages[type] = ImageUtils.loadImage(characterNames[type] + "1");
        }
        historyCounts[type] += count;
        System.out.println("Scene.refreshCharacterAfterBought() " + reload + " type=" + type
                + " characterType=" + characterType);
        // Sprites are rebuilt only when reload is requested and the bought type differs from the
        // one in use.
        if (reload && characterType != type) {
            loadCharacterSprites();
        }
    }

    @Override
    public final void paint(GraphicsContext graphics) {}

    protected final void drawOverlay(GraphicsContext graphics, boolean blink) {
        // During tutorial stage 11 the first arrow blinks. It is drawn on frames 11 to 19 of every
        // 20.
        if (!GameFlow.suggestionsEnabled || GameFlow.suggestionStage != 11 || frameCounter % 20 > 10) {
            graphics.drawImage(arrowSprite, 0, GameLoop.screenHeight, 36);
        }
        // nextMove -1 hides the second arrow. Its value is passed to drawRegion as the transform.
        // In tutorial stage 10 the arrow blinks only while blink is true.
        if (nextMove != -1
                && (!GameFlow.suggestionsEnabled || GameFlow.suggestionStage != 10
                || frameCounter % 20 > 10 && blink)) {
            graphics.drawRegion(arrowSprite, 0, 0, arrowWidth, arrowHeight,
                    nextMove, GameLoop.screenWidth, GameLoop.screenHeight, 40);
        }
    }
}
