package pl.calmetix.zwierzaki;

import java.util.Vector;

public final class LevelBuilder extends Screen2 {

    private static int explosionCount;
    protected static int state;
    protected static int lastState;
    /**
     * Overwritten per level in startLevel; 8000 for the first ten levels.
     */
    private static int delayMs = 4500;
    /**
     * Indexed by character type 0 to 4 and used as the base of sprite names.
     */
    private static final String[] characterNames = new String[]{"char_squirrel", "char_skunk", "char_turtle", "char_hedgehog", "char_rabbit"};
    protected static int debugFlag = -1;

    private boolean bridgeDone;
    private boolean dragging;
    private boolean bottomBlocked;
    private int hitsLeft;
    private int hitsRight;
    private int spawnCountHigh;
    private int spawnCountLow;
    private int anchorX;
    private int anchorY;
    protected int frameCounter2;
    private int cameraX;
    private int cameraY2;
    private int halfWidth;
    private int cameraPadX;
    private int cameraPadY;
    private int homeY;
    private int centerX;
    private int altX;
    private int altY;
    private Vector enemyList;
    private Image coneSprite;
    private int rowCount;
    private int counter;
    private Point aimPoint;
    private boolean cursorVisible;
    private boolean coneShown;
    private int comboCount;
    private boolean hasBonus;
    private boolean cameraBelow;
    protected int characterCount;
    private int frame3;
    private PhysicsWorld world;
    private MovingObject activeBody;
    private MovingObject player;
    private int anchorCount;
    private int ringCount;
    private int scoreC;
    private Marker2 player2;
    private Rope board;
    private Image burstImage;
    private int heartOffset;
    protected boolean animating;
    private int cameraX2;
    private int cameraY;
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
    private boolean levelReady;
    private boolean busy;
    protected int characterType;
    SlimeBlob[] enemies;
    protected Image[] sprites;
    protected Image backgroundAnim;
    int[] characterTypes;
    protected int[] historyCounts;
    protected boolean[] flags;
    protected int count;
    protected int score;
    protected int maxScore;
    protected boolean flagW;
    private boolean ended = false;
    private boolean feathersBurst = false;
    private int enemyCounter = 0;
    private boolean showPath = true;
    private int consecutiveMisses = 0;
    private boolean cameraLocked = false;
    private int checkpointIndex = 0;
    private int pathLengthB = 0;
    private boolean bubbleDone = false;
    private int currentHeroIndex = 0;
    private int frameCount;
    private Scene menu;
    private Image[] frameImages;
    private Image[] colCells;
    private Image[] boxImages;
    private Image[] itemCells;
    private Image[] cornerSprites;
    protected Image[] charImages;
    private Image heartImage;
    private Image arrowImage;
    private Image arrowImageB;
    private final int screenWidth;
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
    private final int maxViewX;
    private final int maxViewY;
    private final int layerOffset;
    private final int baseOffset;
    private int spawnY;

    private void drawScene(Graphics g, int x, int y, boolean c) {
        // Hearts are drawn only when frameCount is a multiple of 10, the same test under which
        // startLevel loads heartImage.
        if (frameCount % 10 == 0) {
            int heartX = (int) (MovingObject.worldScale * anchorX);
            g.translate(-55, 80);
            // hearts bob along the sine table
            for (int i = 0; i < explosionCount; i++) {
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

        if (c) {
            g.translate(-(tileOffset >> 1), tileHeight);
            for (int i = 0; i < rowCount; i++) {
                g.drawImage(bufferB, 0, groundY * i, 0);
            }
            g.translate(tileOffset >> 1, -tileHeight);
            g.drawImage(bufferC, 0, tileHeight, 3);
        }

        g.translate(-58, -58);
        g.translate(-35, -35);
        g.drawPixels(bannerPixels, 187, 0, 0, 187, 187);
        g.translate(35, 35);
        g.translate(58, 58);

        g.drawImage(bufferA, baseOffset, -2, 0);

        g.translate(-x, -y);
    }

    private void startLevel(Scene menu, int frame) {
        GameLoop.inputBlocked = true;
        this.menu = menu;
        frameCount = frame;
        consecutiveMisses = Scene.levelDone[AnimalAttackGame.level - 1];
        Scene.extraShots = Math.max(0, Scene.extraShots - 1);

        AnimalAttackGame.saveSession();
        Scene.unlockedFlag = false;
        Scene.hintShown = false;
        Scene.hpCutAvailable = false;
        flagW = false;

        levelReady = true;
        checkpointIndex = 0;
        pathLengthB = 0;
        int[] a = new int[40];
        int[] b = new int[2];
        cellWeights = new int[a.length][b.length];

        a = new int[40];
        b = new int[2];
        cellCosts = new int[a.length][b.length];

        hasBonus = false;
        bottomBlocked = false;
        currentHeroIndex = 0;
        hitsLeft = 0;
        hitsRight = 0;

        maxScore = 0;
        score = 0;

        labelCount = 0;
        labelValues = new int[20];
        labelPoints = new Vector2[20];
        labelTimes = new long[20];

        count = 0;
        feathersBurst = false;
        coneShown = false;

        comboCount = 0;

        heartOffset = 0;

        if (frameCount % 10 != 0) {
            heartImage = null;
        } else if (heartImage == null) {
            heartImage = ImageUtils.loadImage("heart");
        }

        resetScroll();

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
        frameCounter2 = 0;

        PhysicsWorld.totalStatic = 0;
        PhysicsWorld.currentStatic = 0;
        PhysicsWorld.warmStartEnabled = true;

        world = new PhysicsWorld();
        MovingObject.camera.moveBy((screenWidth >> 1), 120.0F);

        player2 = new Marker2((screenWidth >> 1), (layerOffset + 120));

        // Frames 41 and 50 reset the marker with 100 instead of 50.
        if (frame != 41 && frame != 50) {
            player2.reset(50);
        } else {
            player2.reset(100);
        }

        characterCount = 0;
        anchorCount = 0;
        ringCount = 0;
        scoreC = 0;
        spawnCountHigh = 0;
        spawnCountLow = 0;
        enemyCounter = 0;

        PhysicsStepper.setTimeStep(200.0F);
        MovingObject.damping = 1.0F;

        world.addBody(player2);
        player2.setSpeed(initialSpeed);
        characterTypes = new int[20];
        flags = new boolean[20];
        historyCounts = new int[5];
        enemyList = new Vector();

        Cuboid.highQuality = false;

        ended = false;
        bridgeDone = false;
        dragging = false;
        activeBody = null;
        tempPoints = new Point[]{new Point(), new Point(), new Point()};
        SlimeBlob.setEyeImages(arrowImage, arrowImageB);
        setRowCount(4);
        initLayout(40, 40, 160, 120, 1066, 480);
        board = new Rope(this);
        // Frames below 18, from 18 to 34, and 35 upwards are built by three different builders.
        if (frame < 18) {
            buildLevel(frame);
        } else if (frame < 35) {
            buildStage(frame);
        } else {
            buildLevel2(frame);
        }
        PhysicsWorld.chainMode = ended;
        cornerSprites[0] = charImages[characterTypes[0]];
        for (int i = 1; i < 3; i++) {
            // Extra frames are loaded by name with a suffix, e.g. type 1 loads "char_skunk2" and
            // "char_skunk3".
            cornerSprites[i] = ImageUtils.loadImage(characterNames[characterTypes[0]]
                + (i + 1));
        }

        characterType = characterTypes[0];
        if (player == null) {
            player = new SlimeBlob(cornerSprites);
        }
        player.setPosition(counter, spawnY);
        // hpCutAvailable was cleared earlier in this method, so this keeps only the first
        // characterCount entries of characterTypes and flags, which the build step must have
        // filled.
        updateHistory(characterCount, characterCount);

        clearUnusedTiles();
        world.stepper.stepCount = screenWidth;

        if (characterType == 0) {
            coneSprite = ImageUtils.loadImage(characterNames[0] + "_cone");
            aimPoint = new Point(player.position.x
                    + (cursorSize >> 1), player.position.y + (cursorSize >> 1));
            coneShown = true;
        }

        for (int i = 0; i < tempPoints.length; i++) {
            tempPoints[i] = new Point();
        }
        // tempPoints is dropped here, so addCollider only works while the level is being built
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
        sortHeroesByX(false);
        player.finish();
        world.addBody(player);
        world.initialize();
        // After the world is initialised the player may belong to a composite body, and from then
        // on the composite is treated as the player.
        if (player.getOwner() != null) {
            player = player.getOwner();
        }
        board.gravity = 400.0F;
        board.world = player;
        board.init(anchorX, anchorY);
        board.orientation.set(Rope.tiltAngle);
        board.resetPivot();
        drawMinimap(board.orientation.x, -board.orientation.y,
                (int) board.stretchOffset, false);

        updateLayout(true);

        cameraLocked = false;
        // The camera locks onto the last body only when it sits above bottomOffset and no drag is
        // active; it is framed 28 units above that body.
        if (bottomBlocked) {
            cameraLocked = false;
            moveCameraTo((float) halfWidth, (float) homeY);
        } else if (world.getLastBody().depth < bottomOffset && !dragging) {
            cameraLocked = true;
            moveCameraTo((float) centerX, (float) (world.getLastBody().depth - 28));
        } else {
            cameraLocked = false;
            moveCameraTo((float) centerX, (float) homeY);
        }

        world.updateHeights();
        world.draw(groundColor, skyColor, groupIndex);
        setCameraLocked(false);
    }

    /**
     * The top variant adds 40 to maxScore and the bottom one 30, so maxScore ends as the sum over
     * spawned enemies.
     */
    private void spawnEnemy(boolean c, float degAngle, float f, float f2) {
        SlimeBlob enemy;
        if (c) {
            spawnCountHigh++;
            enemy = new SlimeBlob(degAngle, topOffset, frameImages,
                    colCells, 21, 30);
            maxScore += 40;
        } else {
            spawnCountLow++;
            enemy = new SlimeBlob(degAngle, bottomOffset, boxImages,
                    itemCells, 15, 20);
            maxScore += 30;
        }

        enemy.moveBy(f, layerOffset + f2);
        enemy.markKilled();
        world.addBody(enemy);
        enemyList.addElement(enemy);
        enemyCounter++;
    }

    /**
     * Returns -1 for a miss. A narrow hit returns 0 within 100 pixels on both axes. A wide hit
     * uses a vertical window of only 50 and returns 1 left or 2 right of the player, widened by
     * hitMargin. absY holds the player's horizontal screen position. Example: absY 300, hitMargin
     * 10, wide: 191 to 299 gives 1, 301 to 409 gives 2, exactly 300 gives -1.
     */
    private int checkHit(int fr, int y, boolean wide) {
        int v = 1;
        if (wide) {
            v = 2;
        }
        if (y > baseY + (int) player.screenY - (100 / v) && y < baseY + (int) player.screenY
                + (100 / v)) {
            int absY = edgeX + (int) player.screenX;
            if (wide) {
                if (fr > absY - 100 - AnimalAttackGame.hitMargin && fr < absY) {
                    return 1;
                } else if (fr < absY + 100 + AnimalAttackGame.hitMargin && fr > absY) {
                    return 2;
                }
            } else if (fr >= absY - (100 / v) && fr <= absY
                    + (100 / v)) {
                return 0;
            }
        }
        return -1;
    }

    private SoftTriangle addCollider(float variant, int x1, int y1,
            int x2, int y2, int x3, int y3, boolean color,
            boolean y, float offsetX, float offsetY, int c) {
        SoftTriangle body = new BlobBody(variant, x1, y1, x2, y2, x3, y3, color, y, c);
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

        // centre the triangle on its bounding box, then apply the offset
        body.moveBy((body.position.x - ((maxX - minX) / 2 + minX))
                + offsetX, (body.position.y - ((maxY - minY) / 2 + minY)) + offsetY
                + layerOffset);
        return body;
    }

    /**
     * Both axes are held between a lower bound from the level extent plus padding and the home
     * position halfWidth, homeY.
     */
    private void moveCameraTo(float fx, float fy) {
        cameraX = MathUtil.clamp((int) fx, ((-cameraX2 + screenWidth) + cameraPadX),
                halfWidth);
        cameraY2 = MathUtil.clamp((int) fy, -cameraY + 240 + cameraPadY,
                homeY);
        updateCameraOffset((float) cameraX, (float) cameraY2);
    }

    /**
     * Outside hpCutAvailable, the kept window is characterCount entries starting at hstIndexP2 -
     * hstP1, so that start plus characterCount must fit in the arrays. Every entry must be a type
     * from 0 to 4, or the historyCounts tally below overruns.
     */
    private void updateHistory(int hstP1, int hstIndexP2) {
        int hstCntTemp1[];
        boolean hstFlagTemp1[];

        int i;

        // Shifts the queue left by one, then rewrites the duplicated last slot by type: 0, 3 and 4
        // become 1, 1 becomes 2, 2 becomes 4.
        if (Scene.hpCutAvailable) {
            for (int i2 = 1; i2 < characterTypes.length; i2++) {
                characterTypes[i2 - 1] = characterTypes[i2];
                flags[i2 - 1] = flags[i2];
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
            hstCntTemp1 = new int[characterCount];
            hstFlagTemp1 = new boolean[characterCount];
            for (i = 0; i < characterCount; i++) {
                hstCntTemp1[i] = characterTypes[hstIndexP2 - hstP1 + i];
                hstFlagTemp1[i] = flags[hstIndexP2 - hstP1 + i];
            }
            characterTypes = hstCntTemp1;
            flags = hstFlagTemp1;
        }
        historyCounts = new int[5];
        for (i = 0; i < characterTypes.length; i++) {
            historyCounts[characterTypes[i]]++;
        }
    }

    private void addTreeToVector(Vector pShapes, int rootExtentY, int trunkV,
            int x, int spriteAnchorY, int type, int forwardOffset) {
        // Trunk height in whole steps of 6, rounded up to even: trunkV 40 gives 6 steps and vSize
        // 6; trunkV 45 gives 7 steps and vSize 8. Rounding assumes non-negative sizes.
        int trunkSteps = (trunkV - trunkV % 6) / 6;
        int vSize = trunkSteps + trunkSteps % 2;
        addShape(pShapes, 1.0F, 20.0F, vSize * 2, x, -vSize + spriteAnchorY, 0.0F, forwardOffset);
        switch (type) {
            case 0:
            {
                // Branch widths taper from twice q down to 20. Example: rootExtentY 80 gives q 20
                // and widths 40, 30, 20.
                int p = (rootExtentY - rootExtentY % 4) / 4;
                int q = p + p % 2;
                int[] r = { q * 2, (q * 2 + 20) / 2 + (q * 2 + 20) % 2, 20 };
                for (int i = 0; i < 3; i++) {
                    int curAnchorY = spriteAnchorY - (vSize << 1) - (vSize >> 1) - i * vSize;
                    addShape(pShapes, 1.0F, r[i], vSize, x, curAnchorY, 0.0F, forwardOffset);
                    addPiece(pShapes, 1.0F, 0, 0, 0, -vSize, q, 0,
                        (r[i] >> 1) + x + (q >> 1), curAnchorY, forwardOffset);
                    addPiece(pShapes, 1.0F, 0, 0, q, -vSize, q, 0, x
                        - (r[i] >> 1)
                        - (q >> 1), curAnchorY, forwardOffset);
                }
                addPiece(pShapes, 1.0F, -q, 0, 0, -vSize, q, 0, x,
                    spriteAnchorY - vSize * 5 - (vSize >> 1), forwardOffset);
                break;
            }
            case 1:
            {
                // Widths run from q down towards 14. Example: rootExtentY 80 gives q 30 and widths
                // 30, 24, 19.
                int q = (rootExtentY - 20) / 2 + (rootExtentY - 20) % 2;
                int[] r = new int[3];
                r[0] = q;
                r[1] = (q - 14) * 2 / 3 + (q - 14) * 2 / 3 % 2 + 14;
                int third = (q - 14) / 3;
                r[2] = (q - 14) % 2 + third + 14;
                addShape(pShapes, 1.0F, 20.0F, vSize * 3, x, vSize * -2 - vSize * 3 / 2 + spriteAnchorY, 0.0F, forwardOffset);
                for (int i = 0; i < 3; i++) {
                    int layerPadY = spriteAnchorY - (vSize << 1) - (vSize >> 1) - i * vSize + 5;
                    addPiece(pShapes, 1.0F, 0, 0, 0, -vSize, r[i], 10, (r[i] >> 1) + x + 10, layerPadY, forwardOffset);
                    addPiece(pShapes, 1.0F, 0, 10, r[i], -vSize, r[i],
                        0, x - (r[i] >> 1)
                        - 10, layerPadY, forwardOffset);
                }
                addPiece(pShapes, 1.0F, -20, 0, 0, -vSize, 20, 0, x,
                    spriteAnchorY - vSize * 5 - (vSize >> 1), forwardOffset);
                break;
            }
            // Only tree types 0 and 1 exist; any other type throws.
            default:
                throw new IllegalArgumentException("Scene.addCRTreeToVector: type " + type
                        + " not supported");
        }
    }

    private void drawWorld(Graphics g, boolean highQuality, boolean lowQuality) {
        g.translate(edgeX, baseY);

        if (highQuality && flags[0] && !bubbleDone) {
            g.drawImageRegion(backgroundAnim, frame3 * 52, 0, 52, 86, 0, (int) player.screenX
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
            PhysicsWorld.drawnCount = 0;
            for (int i = 0; i < world.bodies.length; i++) {
                if (world.bodies[i].enabled) {
                    world.bodies[i].draw(g);
                    world.bodies[i].drawOverlay(g);
                }
                world.bodies[i].updateFrame();
            }
            for (int i = 0; i < world.bodies.length; i++) {
                if (world.bodies[i].highlighted) {
                    PhysicsWorld.drawnCount++;
                    world.bodies[i].drawHighlight(g);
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
                    FontRenderer.numbers.drawString(g, "" + labelValues[i], (int) labelPoints[i].x, (int) labelPoints[i].y);
                }
            }
            board.draw(g);
        }

        // With the trajectory bought, all 40 stored points are drawn.
        if (Scene.trajectoryBought) {
            checkpointIndex = cellWeights.length;
        }

        g.setColor(-65536);
        // Starting at 2 means point 0 never joins a segment.
        for (int i = 2; i < checkpointIndex; i++) {
            g.drawLine(cellWeights[i][0], cellWeights[i][1], cellWeights[i - 1][0],
                cellWeights[i - 1][1]);
        }

        g.setColor(-6710887);
        for (int i = 2; i < pathLengthB; i++) {
            g.drawLine(cellCosts[i][0], cellCosts[i][1], cellCosts[i - 1][0],
                cellCosts[i - 1][1]);
        }

        if (lowQuality) {
            drawPath(g);
        }

        if (characterType == 0) {
            int absX = (int) (aimPoint.x * MovingObject.worldScale);
            int absY = (int) (aimPoint.y * MovingObject.worldScale);

            if (coneShown) {
                if (cursorVisible && flags[0]) {
                    g.drawImageRegion(backgroundAnim, frame3 * 52, 0, 52, 86, 0, absX - 26, absY
                        - 86, 0);
                }
                g.drawImage(coneSprite, absX - 18, absY - 18, 0);
            }

            // The burst runs frames 1 to 6, advancing every third tick unless busy; past 6 it
            // stops and its image is released.
            if (state != 13 && comboCount > 0) {
                if (comboCount > 6) {
                    comboCount = 0;
                    burstImage = null;
                } else {
                    g.drawImageRegion(burstImage, (comboCount - 1) * 57, 0, 57, 57, 0, absX - 28,
                        absY - 28, 0);
                    if ((frameCounter2 + 1) % 3 == 0 && !busy) {
                        comboCount++;
                    }
                }
            }
        }

        g.translate(-edgeX, -baseY);
    }

    /**
     * The camera follows only while the player is above homeY when x is negative, or above 120
     * otherwise; cameraBelow records which.
     */
    private void updateViewport(float cameraX, float cameraY) {
        if (player.position.x < 0.0F) {
            if (player.position.y < homeY) {
                cameraBelow = true;
                moveCameraTo(cameraX, cameraY);
            } else {
                cameraBelow = false;
            }
        } else if (player.position.y < 120.0F) {
            cameraBelow = true;
            moveCameraTo(cameraX, cameraY);
        } else {
            cameraBelow = false;
        }
    }

    /**
     * true selects the finer 0.015 step, false the coarser 0.05.
     */
    protected static void setPhysicsStep(boolean flag) {
        if (flag) {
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
        // Parallax layers are kept within the backdrop size minus the screen; clampZ has no bound.
        clampX = MathUtil.clamp((int) (parallaxX * dx), 0, maxViewX - GameLoop.screenWidth);
        clampY = MathUtil.clamp((int) (dy * parallaxY), 0, maxViewY - GameLoop.screenHeight);
        clampZ = (int) (dx * parallaxZ);
    }

    private void setRowCount(int rows) {
        rowCount = rows;
        // Computed in screen pixels, then converted to world units, so tileHeight, levelWidth and
        // groundY must already be set.
        anchorY = GameLoop.screenHeight - 28 - tileHeight - (levelWidth >> 2)
            - groundY * rows;
        anchorY = (int) (anchorY / MovingObject.worldScale);
    }

    private void setOffset(int i, int i2) {
        // Example: i 160 puts altX exactly at halfWidth.
        altX = halfWidth - (160 - i);
        altY = i2;
    }

    private void drawPath(Graphics g) {
        if (!showPath) {
            return;
        }
        // Queued characters are drawn behind the spawn point from index 1, since index 0 is the
        // active one. Spacing is 50 pixels for up to 10, or 25 for up to 16 with hpCutAvailable.
        // Example: i 1 sits 100 pixels left.
        int absX = (int) (counter * MovingObject.worldScale);
        int absY = (int) (spawnY * MovingObject.worldScale);
        int pointDist = 50;
        int cnt = 10;
        if (Scene.hpCutAvailable) {
            cnt = 16;
            pointDist = 25;
        }

        int drawCnt = Math.min(cnt, characterCount);
        for (int i = 1; i < drawCnt; i++) {

            int i5 = absX - (i + 1) * pointDist;
            int i6 = absY - 50;
            if (flags[i]) {
                int frame = (frame3 + i) % 6;
                g.drawImageRegion(backgroundAnim, frame * 52, 0, 52, 86, 0, i5 + 24, i6 - 36, 0);
            }
            if (charImages[characterTypes[i]] != null) {
                g.drawImage(charImages[characterTypes[i]], i5, i6, 0);
            }
        }
    }

    private RigidBodyComposite createTreeFrame(int xOff, int yOff) {
        Vector vector = new Vector();
        addFrame(vector, 100, 100, 0, 0, 0);
        RigidBodyComposite composite = new RigidBodyComposite(vector, true, true);

        composite.setPosition(composite.position.x + xOff, composite.position.y
            + yOff);
        return composite;
    }

}
