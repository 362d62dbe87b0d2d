package pl.calmetix.zwierzaki;

public final class LevelBuilder extends Screen2 {
    private static int pendingState;
    protected static int state;
    private static int savedStartX;
    private static int savedStartY;
    protected static int lastState;
    private static int delayMs = 4500;
    private static final String[] characterNames = {"char_squirrel", "char_skunk",
            "char_turtle", "char_hedgehog", "char_rabbit"};
    protected static int returnState = -1;
    private static int edgeMargin = AnimalAttackGame.arrowWidth << 3;
    private boolean dragging;
    private boolean bottomBlocked;
    private boolean cursorVisible;
    private int markerX;
    private int markerY;
    private int startX;
    private int startY;
    protected int frameCounter;
    private int cameraX;
    private int cameraY;
    private int targetX;
    private int targetY;
    private int homeX;
    private int homeY;
    private int endX;
    private int endY;
    private int altX;
    private int altY;
    private Image[] treeImages;
    private Vector2 savedVelocity;
    private int trajectorySpan;
    private Disc[] bombs;
    private Point bombSpot;
    private boolean bombDropped;
    private int explosionFrame;
    private Disc[] spikes;
    protected int characterCount;
    private int treeWidth;
    private int treeHeight;
    private int secondTreeHeight;
    private PhysicsWorld world;
    private MovingObject player;
    private Rope board;
    private Image explosionImage;
    private int[] playerFrames;
    private Image grassImage;
    protected boolean animating;
    private int backgroundIndex;
    private int worldWidth;
    private int[][] trajectoryPoints;
    private float scaleX;
    private float scaleY;
    private int offsetX;
    private int offsetY;
    private int scrollAmount;
    private int[] columnOffsets;
    private boolean actionDone;
    private boolean bubbleDone;
    private boolean cameraSnapping;
    private int dragBaseX;
    private int dragBaseY;
    private boolean wasActive;
    private boolean pendingRelease;
    protected int characterType;
    Creature[] enemies;
    protected Image[] backgroundImages;
    protected Image iconImage;
    protected Image overlayImage;
    int[] characterTypes;
    protected int[] typeCounts;
    protected boolean[] flags;
    protected int count;
    protected char[] glyphs;
    protected int glyphCount;
    protected boolean finished;
    private boolean playerComposite = false;
    private boolean busy = false;
    private boolean spikesReleased = false;
    private int columnCount = 0;
    private int consecutiveMisses = 0;
    private boolean shotReady = false;
    private int focusIndex = 0;
    private int pressedButton = -1;
    protected int cursorX = 0;
    protected int cursorY = 0;
    private int levelNumber;
    private Scene menu;
    protected Image leftArrowSprite;
    protected Image[] charImages;
    protected Image cornerSprite;
    private Image menuSprite;
    private final int cornerWidth;
    private final int cornerHeight;
    private final int viewWidth;
    private final int viewHeight;
    private int bombSize;
    private final int tileWidth;
    private int stepCount;
    private final int scrollLimit;
    private final int maxViewX;
    private final int maxViewY;
    private final int tileHeight;

    @Override
    public final synchronized boolean onTouch(int code, int x, int y) {
        switch (code) {
        case -3: // pointer pressed
            if (state == 5) {
                if (Scene.controlBought) {
                    Rope ropeObject = this.board;
                    boolean handled;
                    // The touch-control zone is a band edgeMargin (8 arrow widths) wide at the
                    // right edge, edgeMargin tall and centred vertically. Any press inside it
                    // counts as handled, even one that hits no arrow, so it never triggers the
                    // character action.
                    if (x > GameLoop.screenWidth - edgeMargin
                            && y > GameLoop.screenHeight - edgeMargin >> 1
                            && y < GameLoop.screenHeight + edgeMargin >> 1) {
                        // The zone is split into columns: left of 4.5 arrow widths from the edge
                        // is the left arrow, up to 2.5 widths is the up/down column, and the rest
                        // is the right arrow. Each press clears the opposite flag, so at most one
                        // flag of each pair is set.
                        if (x < GameLoop.screenWidth - AnimalAttackGame.arrowWidth * 9 / 2) {
                            if (Math.abs(y - (GameLoop.screenHeight >> 1)) < AnimalAttackGame.arrowHeight) {
                                // The tip is only set on the first press, so a held arrow does not
                                // reapply it.
                                if (!ropeObject.leftPressed) {
                                    ropeObject.setTip(100.0f, 0.0f);
                                }
                                ropeObject.leftPressed = true;
                                ropeObject.rightPressed = false;
                                ropeObject.touchControl = true;
                                Rope.dragState = 0;
                            }
                        } else if (x < GameLoop.screenWidth - AnimalAttackGame.arrowWidth * 5 / 2) {
                            if (y > (GameLoop.screenHeight >> 1) + AnimalAttackGame.arrowHeight) {
                                if (!ropeObject.downPressed) {
                                    ropeObject.setTip(0.0f, -100.0f);
                                }
                                ropeObject.downPressed = true;
                                ropeObject.upPressed = false;
                                ropeObject.touchControl = true;
                                Rope.dragState = 0;
                            } else if (y < (GameLoop.screenHeight >> 1) - AnimalAttackGame.arrowHeight) {
                                if (!ropeObject.upPressed) {
                                    ropeObject.setTip(0.0f, 100.0f);
                                }
                                ropeObject.upPressed = true;
                                ropeObject.downPressed = false;
                                ropeObject.touchControl = true;
                                Rope.dragState = 0;
                            }
                        } else if (Math.abs(y - (GameLoop.screenHeight >> 1)) < AnimalAttackGame.arrowHeight) {
                            if (!ropeObject.rightPressed) {
                                ropeObject.setTip(-100.0f, 0.0f);
                            }
                            ropeObject.rightPressed = true;
                            ropeObject.leftPressed = false;
                            ropeObject.touchControl = true;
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
            if (!cameraSnapping) {
                // Entering free-scroll state 17 records in returnState where to go back to. States
                // 6 and 12 are mapped back to 2 and to the earlier returnState first.
                if (state == 11) {
                    if (lastState == 2) {
                        setCameraLocked(true);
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
                    setCameraLocked(true);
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
                        setCameraLocked(true);
                    } else if (returnState == 4 && Scene.trajectoryBought) {
                        pressedButton = checkHit((int) this.player.screenX + x - (GameLoop.screenWidth >> 1) + this.offsetX,
                                (int) this.player.screenY + y - (GameLoop.screenHeight >> 1) + this.offsetY + 7, false);
                    }
                } else {
                    lastState = state;
                }
            } else {
                pendingRelease = true;
            }
            // The drag base is taken from the current camera, so later drag deltas are applied
            // relative to where the camera is now.
            cameraSnapping = false;
            dragBaseX = cameraX;
            dragBaseY = cameraY;
            break;
        case -2: // pointer released
            pendingRelease = false;
            if (state == 17) {
                // A scroll past 3/5 of scrollLimit returns to the state that was left. State 1
                // resumes as 2.
                if (scrollAmount > scrollLimit * 3 / 5) {
                    focusIndex = 0;
                    if (returnState == 1) {
                        pendingState = 2;
                    } else {
                        pendingState = returnState;
                    }
                    clampCamera(this.player.position.x, this.player.position.y);
                } else if (cameraX >= this.endX && cameraY >= 0) {
                    this.targetX = this.homeX;
                    this.targetY = this.homeY;
                    pendingState = 12;
                } else {
                    if (PhysicsWorld.totalStatic == 0) {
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
                            new int[] {MathUtil.squareInt(this.endX - cameraX)
                                    + MathUtil.squareInt(this.homeY - cameraY),
                                       MathUtil.squareInt(this.endX - cameraX)
                                               + MathUtil.squareInt(this.endY - cameraY),
                                       MathUtil.squareInt(this.altX - cameraX)
                                               + MathUtil.squareInt(this.altY - cameraY)};
                    int goal = MathUtil.indexOfMin(spotMetrics);
                    if (metrics[off] < spotMetrics[goal]) {
                        focusIndex = off;
                        clampCamera(
                                (float) Math.min((int) this.enemies[off].position.x, this.homeX),
                                (float) (int) this.enemies[off].position.y);
                    } else {
                        focusIndex = -1;
                        if (goal == 0) {
                            clampCamera((float) this.endX, (float) this.homeY);
                        } else if (goal == 1) {
                            clampCamera((float) this.endX, (float) this.endY);
                        } else if (goal == 2) {
                            clampCamera((float) this.altX, (float) this.altY);
                        }
                    }
                    pendingState = 12;
                }
                // While the snap runs, the next press only sets pendingRelease and leaves the
                // state alone.
                cameraSnapping = true;
                break;
            }
            if (state == 4 && pressedButton == 0) {
                this.board.releaseRope();
                break;
            }
            if (state == 12 && pressedButton == 0) {
                if (returnState == 4) {
                    this.board.releaseRope();
                }
                break;
            }
            if (state == 5 && Scene.controlBought) {
                this.board.releaseControls();
            }
            break;
        case -1: // pointer dragged
            if (pressedButton == 0) {
                if (state == 4) {
                    // Screen coordinates are made relative to the view offset, then divided by
                    // worldScale to give world coordinates.
                    this.cursorX = (int) ((-this.offsetX + x) / MovingObject.worldScale);
                    this.cursorY = (int) ((-this.offsetY + y) / MovingObject.worldScale);
                    this.board.pull(this.cursorX, this.cursorY);
                } else if (state == 12 && returnState == 4) {
                    this.cursorX = (int) (this.player.position.x - (viewWidth >> 1) + x
                            / MovingObject.worldScale);
                    // The 7-unit offset matches the one used for the hit test on press, so the
                    // pull point lines up with the drag start in this player-centred view.
                    this.cursorY = (int) (this.player.position.y - 120.0f + (y + 7)
                            / MovingObject.worldScale);
                    this.board.pull(this.cursorX, this.cursorY);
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
                if (!wasActive && GameLoop.dragMoved && !pendingRelease) {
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
                int ndrx = this.dragBaseX + dx;
                int ndry = this.dragBaseY + dy;
                int vx = (int) ((ndrx - this.homeX) * this.scaleX);
                int vy = (int) ((ndry - this.homeY) * this.scaleY);
                // Near an edge the drag base is moved so that dx + dragBaseX lands exactly on the
                // limit. The camera then stays pinned while the drag goes further out, and moves
                // again as soon as the drag reverses, without first undoing the overshoot.
                if (vx < 0) {
                    this.dragBaseX = -dx + this.homeX;
                } else if (vx > this.maxViewX - GameLoop.screenWidth) {
                    // The right limit is homeX plus the scrollable width converted back to world
                    // units: with maxViewX 960, a screen 480 wide and scaleX 0.5, it is homeX +
                    // 960.
                    this.dragBaseX =
                            -dx
                                    + this.homeX
                                    + (int) ((this.maxViewX - GameLoop.screenWidth)
                                            / this.scaleX);
                }
                if (vy < 0) {
                    this.dragBaseY = -dy + this.homeY;
                } else if (vy > this.maxViewY - GameLoop.screenHeight) {
                    this.dragBaseY =
                            -dy
                                    + this.homeY
                                    + (int) ((this.maxViewY - GameLoop.screenHeight)
                                            / this.scaleY);
                }
                moveCameraTo((float) (dx + this.dragBaseX), (float) (dy + this.dragBaseY));
            }
            wasActive = GameLoop.dragMoved;
            break;
        case 0: // tap
            if (state == 2) {
                int w = checkHit(x, y, true);
                // A button only fires when the tap ends on the same button that was pressed.
                if (w != -1 && w == pressedButton) {
                    switch (w) {
                    case 1:
                        menu.showAnimalChooser();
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
                if (w == -1) {
                    menu.showSuggestion(0, -1);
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
                flagsCopy[k] = flags[k];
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
            flags = flagsCopy;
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

    protected final void drawBackdrop(Graphics graphics) {
        if (Scene.suggestionsEnabled && Scene.suggestionStage == 10) {
            if (Scene.suggestionStage == 10) {
                graphics.drawImage(this.menuSprite, 0, GameLoop.screenHeight, 36);
                // At suggestion stage 10 the corner sprite is drawn only on frames 11 to 19 of
                // every 20.
                if (this.frameCounter % 20 > 10) {
                    graphics.drawRegion(
                            this.cornerSprite,
                            0,
                            0,
                            this.cornerWidth,
                            this.cornerHeight,
                            2,
                            GameLoop.screenWidth, GameLoop.screenHeight,
                            40);
                }
            }
        } else {
            graphics.drawImage(this.menuSprite, 0, GameLoop.screenHeight, 36);
            graphics.drawRegion(
                    this.cornerSprite,
                    0,
                    0,
                    this.cornerWidth,
                    this.cornerHeight,
                    2, GameLoop.screenWidth, GameLoop.screenHeight,
                    40);
        }
    }

    protected final void loadBackground(boolean tiles) {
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
            if (tiles) {
                this.treeWidth = this.treeImages[0].bitmap.getWidth();
                this.treeHeight = this.treeImages[0].bitmap.getHeight();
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

    protected final boolean hasSlot(int type) {
        boolean found = false;
        for (int k = 0; k < characterCount; k++) {
            // Only the first characterCount slots are checked, and only flagged slots count.
            if (characterTypes[k] == type && flags[k]) {
                found = true;
                break;
            }
        }
        return found;
    }

    protected final void showBanner(int mode) {
        this.enterIndexedMode(2, viewWidth >> 1, 120.0f, mode);
    }

    @Override
    public final void onKey(int keyCode, int key) {
        switch (state) {
        case 2:
            switch (key) {
            case -7:
                adjustView();
                break;
            case -6:
                if (!offerExtraTries()) {
                    confirmExit(true);
                }
                break;
            case -5:
                this.menu.showSuggestion(0, -1);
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
                this.menu.showAnimalChooser();
                break;
            default:
                break;
            }
            break;
        case 4:
            switch (key) {
            case -7:
                adjustView();
                break;
            case -6:
                confirmExit(true);
                break;
            default:
                break;
            }
            // In state 4 every key is also passed to the board, including the soft keys handled
            // above.
            this.board.handleCommand(key);
            break;
        case 5:
            this.board.onKey(key, true);
            break;
        case 6:
            this.board.onKey(key, false);
            break;
        case 10:
            switch (key) {
            case -5:
                nextLevel(true);
                break;
            default:
                break;
            }
            break;
        case 12:
            // In state 12 the board only gets keys when returning to aiming with the trajectory
            // bought.
            if (returnState == 4 && Scene.trajectoryBought) {
                this.board.handleCommand(key);
            }
            switch (key) {
            case -7:
                updateAim();
                break;
            case -6:
                finishShot();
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
        graphics.translate(this.offsetX, this.offsetY);
        // The two arrows sit 50 to each side of the player. Subtracting bounceOffsets[9] makes
        // phase 9 the rest position, and the right arrow bounces opposite to the left.
        int dy = (int) this.player.screenY - (AnimalAttackGame.arrowHeight >> 1);
        int dx = (int) this.player.screenX - (AnimalAttackGame.arrowWidth >> 1) - 50;
        dx -= AnimalAttackGame.bounceOffsets[9];
        dx += AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase];
        int fx = (int) this.player.screenX - (AnimalAttackGame.arrowWidth >> 1) + 50;
        fx += AnimalAttackGame.bounceOffsets[9];
        fx -= AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase];
        if (Scene.suggestionsEnabled
                && (Scene.suggestionStage == 5 || Scene.suggestionStage == 7 || Scene.suggestionStage == 8)) {
            if (Scene.suggestionStage == 5 || Scene.suggestionStage == 7) {
                graphics.drawRegion(this.leftArrowSprite, 0, 0, AnimalAttackGame.arrowWidth,
                        AnimalAttackGame.arrowHeight, 0, dx, dy, 20);
                // In the tutorial the highlighted arrow alternates sprites: frameCounter % 10 > 5
                // holds for 4 of every 10 frames.
                if (this.frameCounter % 10 > 5) {
                    graphics.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth,
                            AnimalAttackGame.arrowHeight, 2, fx, dy, 20);
                } else {
                    graphics.drawRegion(
                            AnimalAttackGame.cursorSprite,
                            0,
                            0,
                            AnimalAttackGame.arrowWidth,
                            AnimalAttackGame.arrowHeight,
                            2,
                            fx, dy, 20);
                }
            } else if (Scene.suggestionStage == 8) {
                if (this.frameCounter % 10 > 5) {
                    graphics.drawRegion(this.leftArrowSprite, 0, 0, AnimalAttackGame.arrowWidth,
                            AnimalAttackGame.arrowHeight, 0, dx, dy, 20);
                } else {
                    graphics.drawRegion(AnimalAttackGame.cursorSprite, 0, 0, AnimalAttackGame.arrowWidth,
                            AnimalAttackGame.arrowHeight, 0, dx, dy, 20);
                }
                graphics.drawRegion(
                        AnimalAttackGame.arrowSprite,
                        0,
                        0,
                        AnimalAttackGame.arrowWidth,
                        AnimalAttackGame.arrowHeight,
                        2,
                        fx, dy, 20);
            }
        } else {
            graphics.drawRegion(this.leftArrowSprite, 0, 0, AnimalAttackGame.arrowWidth,
                    AnimalAttackGame.arrowHeight, 0, dx, dy, 20);
            graphics.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth,
                    AnimalAttackGame.arrowHeight, 2, fx, dy, 20);
        }
        // This undoes the translate at the start of the method. The two must stay paired.
        graphics.translate(-this.offsetX, -this.offsetY);
    }

    protected final void resetScroll() {
        computeCorners();
        this.columnOffsets = new int[9];
        this.columnCount = 5;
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
        computeCorners();
        setState(0, -1);
        this.stepCount = 0;
        releaseResources(false);
        this.world.dispose();
        this.levelNumber = level;
        AnimalAttackGame.level = level;
        // Backgrounds are reloaded only at the first level of a new ten-level block: 11, 21, 31
        // and 41.
        if (this.levelNumber > 10 && this.levelNumber % 10 == 1) {
            releaseCells();
            loadBackground(true);
            setupScenery();
        }
        loadLevel(this.menu, this.levelNumber);
    }

    @Override
    public final void onDrag(int keyCode, int key) {
        Rope ropeObject = this.board;
        if (Scene.controlBought) {
            switch (key) {
            // A released direction key clears only its own flag and sets the drag state to 1. A
            // press through touch sets it to 0.
            case -4:
                ropeObject.rightPressed = false;
                Rope.dragState = 1;
                break;
            case -3:
                ropeObject.leftPressed = false;
                Rope.dragState = 1;
                break;
            case -2:
                ropeObject.downPressed = false;
                Rope.dragState = 1;
                break;
            case -1:
                ropeObject.upPressed = false;
                Rope.dragState = 1;
                break;
            default:
                break;
            }
        }
    }

    protected final void setCameraLocked(boolean locked) {
        this.player.setEnabled(locked);
    }

    protected final void setPaused(boolean paused) {
        setCameraLocked(false);
        MovingObject headObject = this.playerComposite ? ((RigidBodyComposite) this.player).getBody(0)
                : this.player;
        if (paused) {
            this.player.onEvent(2);
        }
        this.playerFrames = ((Creature) headObject).frames;
        this.player.resetMotion();
        if (Scene.useSavedStart) {
            this.player.setPosition(savedStartX, savedStartY);
            if (this.characterType == 0) {
                Vector2 spot = this.board.track.pointAt((this.bombSize >> 1) + 20, this.bombSize >> 1);
                spot.translate(this.startX, this.startY);
                this.bombSpot.set(spot.x, spot.y);
            }
            this.board.reset(true, true);
        } else {
            this.player.setPosition(this.startX, this.startY - 7);
            if (this.characterType == 0) {
                // Without a saved start, the bomb sits 20 plus half its size to the right of the
                // start point.
                this.bombSpot.set(this.startX + 20 + (this.bombSize >> 1), this.startY + (this.bombSize >> 1));
            }
            this.board.reset(true);
        }
        this.player.setAngle(0.0f, false);
        this.bubbleDone = false;
        Rope ro = this.board;
        // The tail is set to the pouch before the shape update. Bodies are then re-registered so
        // physics starts from the new positions.
        ro.tailPoint.set(ro.pouch.position.x, ro.pouch.position.y);
        this.board.updateShape();
        this.world.bodyList.reset();
        PhysicsStepper.updateBodies(this.world.bodies);
        this.frameCounter = 0;
        PhysicsWorld.subStepping = true;
        // The trajectory preview reads the launch vector, so it runs after the rope reset.
        if (Scene.trajectoryBought) {
            resetHeroes();
        }
        if (this.characterType == 0) {
            this.explosionImage = ImageUtils.loadImage("explosion");
            this.explosionFrame = 0;
            this.bombs = new Disc[1];
            this.bombs[0] = new Disc(this.bombSize >> 1, 0);
            this.bombs[0].setPosition(this.bombSpot.x, this.bombSpot.y);
            this.world.allocateContacts(1);
        }
        this.shotReady = true;
        AnimalAttackGame.startTimer();
    }

    protected final Image[] getHeroSprites() {
        for (int k = 0; k < this.charImages.length; k++) {
            // Types with a zero count are reloaded even when an image is already present.
            if (this.charImages[k] == null || this.typeCounts[k] == 0) {
                this.charImages[k] = ImageUtils.loadImage(characterNames[k] + "1");
            }
        }
        return this.charImages;
    }

    protected final void clearUnusedTiles() {
        // The loop runs over typeCounts and indexes charImages, so both need at least the same
        // length.
        for (int k = 0; k < this.typeCounts.length; k++) {
            if (this.typeCounts[k] == 0) {
                this.charImages[k] = null;
            }
        }
    }

    protected final void nextLevel(boolean flag) {
        GameLoop.gameActive = true;
        if (PhysicsWorld.totalStatic == 0) {
            // Level 50 has no successor, so it opens help or the exit dialog.
            if (this.levelNumber == 50) {
                Scene.suggestionShown = false;
                AnimalAttackGame.level = this.levelNumber;
                if (!AnimalAttackGame.helpShown && AnimalAttackGame.openHelp()) {
                    Scene.suggestionsEnabled = true;
                    Scene.suggestionStage = 13;
                    Scene.startTutorialFlow();
                } else {
                    confirmExit(false);
                }
            } else if (flag && Scene.awardMedal(this.consecutiveMisses, this.count)) {
                // When awardMedal returns true it takes over, and no next level or map is started
                // here.
                return;
            } else {
                Scene.suggestionShown = false;
                // k is the zero-based ten-level block. On unlock, level is set to the last level
                // of the current block: for level 14, j is 21 and the level becomes 20.
                int k = (this.levelNumber - 1) / 10;
                int j = (k + 1) * 10 + 1;
                if (this.levelNumber % 10 == 9 && Scene.levelDone[this.levelNumber] == 4) {
                    Scene.suggestionShown = false;
                } else if (AnimalAttackGame.canUnlock(k)) {
                    AnimalAttackGame.level = Math.min(50, j - 1);
                    Scene.suggestionShown = true;
                }
                // Block-ending levels (level % 10 == 0), and any unlock, show the world map
                // instead of starting the next level.
                if (this.levelNumber % 10 != 0 && !Scene.suggestionShown) {
                    startLevel(this.levelNumber + 1);
                } else {
                    Scene.suggestionShown = true;
                    showWorldMap();
                }
            }
        } else {
            // While static bodies remain, the level restarts.
            restart();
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
            finishShot();
            break;
        default:
            break;
        }
    }

    @Override
    public final void onPause() {
        switch (state) {
        case 2:
        case 4:
            adjustView();
            break;
        case 12:
            updateAim();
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
                this.animating = false;
                this.bombDropped = true;
                updateViewport((float) this.bombSpot.x, (float) (this.bombSpot.y - this.bombSize));
                this.actionDone = true;
                break;
            case 2:
                this.player.velocity.normalize();
                // The current direction is kept and the speed is set to 600.
                this.player.velocity.scale(600.0f);
                this.actionDone = true;
                break;
            case 3: {
                this.spikesReleased = true;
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
                this.savedVelocity = new Vector2(this.player.velocity);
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
                    AnimalAttackGame.display.vibrate(100);
                }
            }
        }
    }

    protected final void resetHeroes() {
        Vector2 vel = this.board.getLaunchVector();
        Vector2 pos = this.board.pouch.position;
        // The span difference is divided by the point count in integer arithmetic before it
        // becomes a float, so the remainder is dropped: 970 / 32 gives 30, not 30.3. Points then
        // step in the negative x direction from the pouch.
        float step = -(this.trajectorySpan - this.viewWidth) / this.trajectoryPoints.length;
        float amp = vel.y;
        float py = pos.y;
        float px = pos.x;
        for (int k = 0; k < this.trajectoryPoints.length; k++) {
            float x = k * step;
            // This is a parabola in the time t = x / vel.x: 100·t² is half of a constant
            // acceleration of 200, added to the launch speed vel.y times t and the pouch height.
            float y = 100.0f * MathUtil.square(x / vel.x) + amp * x / vel.x + py;
            this.trajectoryPoints[k][0] = (int) ((x + px) * MovingObject.worldScale);
            this.trajectoryPoints[k][1] = (int) (y * MovingObject.worldScale);
        }
    }

    protected final void markAllSlots() {
        for (int k = 0; k < characterCount; k++) {
            flags[k] = true;
        }
    }

    protected final void showAltBanner() {
        enterIndexedMode(2, -this.worldWidth + this.viewWidth, 120.0f, 2);
    }
}
