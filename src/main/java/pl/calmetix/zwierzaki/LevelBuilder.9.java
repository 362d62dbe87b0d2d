package pl.calmetix.zwierzaki;

public final class LevelBuilder extends GameScreen {
    private static int targetState;
    protected static int state;
    protected static int lastState;
    private static int delayMs = 4500;
    protected static int followUpMode = -1;
    private boolean bridgeDone;
    private boolean bottomBlocked;
    private int hitsLeft;
    private int hitsRight;
    private int hitsLeftMax;
    private int hitsRightMax;
    private int anchorX;
    private int anchorY;
    protected int counter;
    private int cellSize;
    private int cameraX;
    private int cameraY2;
    private int endX; // końcowa pozycja X kamery podczas animacji
    private int endY; // końcowa pozycja Y kamery podczas animacji
    private int halfWidth;
    private int cameraPadX;
    private int homeY;
    private int centerX;
    private int deltaX; // |endX - startX| dystans animacji
    private int deltaY; // |endY - startY|
    private int frameCounter2;
    private int clipLimit;
    private Vector2 cursor;
    private Vector2[] bodyParts;
    private Vector2[] bodyLinks;
    private int frameCounter;
    private Point aimPoint;
    private int comboCount;
    private Disc[] balls;
    private int destroyedCount;
    private Disc[] feathers;
    private boolean easingToTarget;
    private boolean trackingTarget;
    private boolean aiming;
    private MovingObject aimTarget;
    protected int characterCount;
    private int markerFrame;
    private PhysicsWorld world;
    private Vector2 bulletStart;
    private int ballOffset;
    private int shadowOffset;
    private MovingObject player;
    private Rope board;
    private Image burstImage;
    private Image backdropImage;
    private Image boxImage;
    private Image backgroundImage;
    private Image aimImage;
    private Image ballImage;
    private Image ballShadowImage;
    private Image timerBarFill;
    private Image timerBarBackground;
    private Image meteorSprite;
    protected boolean active;
    private int boundsWidth;
    private float panSpeed;
    private int parallaxX;
    private int baseY;
    private int medalX;
    private float medalY;
    private int medalTargetY;
    private float scrollY;
    private int charCount;
    private int[] columnOffsets;
    private int textX;
    private int textY;
    private int scoreX;
    private int scoreXAlt;
    private int scoreRowY;
    private Image frameCornerImage;
    private int bonusY;
    private int scoreIndex;
    private int transitionSteps;
    private boolean cameraReturning;
    protected int characterType;
    SlimeBlob[] enemies;
    protected Image[] sprites;
    protected Image markerImage;
    protected Image medalImage;
    int[] characterTypes;
    protected int[] historyCounts;
    protected boolean[] selectedFlags;
    protected int medalRank;
    protected char[] glyphs;
    protected int score;
    protected int maxScore;
    protected boolean levelFinished;
    private boolean bombsActive = false;
    private boolean bulletsEnabled = false;
    private boolean showArrows = false;
    private boolean horizontalSweep = false;
    private int moveCounter = 0;
    private int nextMove = -1;
    protected int cursorY = 0;
    private Image[] frameImages;
    private Image[] boxImages;
    protected Image[] charImages;
    protected Image arrowSprite;
    private Image menuBackground;
    private final int headerHeight;
    private final int iconSize;
    private Image headerImage;
    private Image counterIcon;
    private final int iconSpacing;
    protected final int tileSize;
    private final int panelHeight;
    private final int topY;
    private final int messageY;
    private final int rowHeight;
    private final int arrowWidth;
    private final int arrowHeight;
    private final int viewWidth;
    private final int marginX;
    private final int marginY;
    private int aimOffset;
    private final int bottomOffset;
    private final int spacing;

    public final void drawFrame(Graphics graphics, boolean drawMarker, boolean drawOverlays) {
        int steps;
        switch (state) {
            case 2:
            case 3:
            case 4:
                centerCameraOn(player.position.x, player.position.y);
                steps = -1;
                break;
            case 5:
                if (aiming) {
                    if (characterType == 3) {
                        // Type 3 follows the player horizontally and the first feather vertically.
                        // Type 0 follows the aim point raised by aimOffset. Other types leave the
                        // camera where it is while aiming.
                        centerCameraOn(player.position.x, feathers[0].position.y);
                    } else if (characterType == 0) {
                        centerCameraOn((float) aimPoint.x, (float) (aimPoint.y - aimOffset));
                    }
                } else {
                    centerCameraOn(player.position.x, player.position.y);
                }
                steps = -1;
                break;
            case 6:
                updateCameraOffset((float) cameraX, (float) cameraY2);
                steps = -1;
                break;
            case 14:
            case 15:
                if (this.endX == cameraX && this.endY == cameraY2) {
                    steps = -1;
                    break;
                }
                // camera not at its target yet: continue with the animation below
            case 11:
                if (trackingTarget) {
                    trackPoint(aimTarget.position.x, aimTarget.position.y);
                    // Each frame keeps 85% of the remaining distance. From 0 toward 100 the camera
                    // moves to 15, then 28. Integer truncation turns a remainder of 1 into 0, so
                    // the camera always lands exactly on the target. steps is Integer.MAX_VALUE,
                    // so only the distance test below ends state 11.
                    cameraX = this.endX - (this.endX - cameraX) * 85 / 100;
                    cameraY2 = this.endY - (this.endY - cameraY2) * 85 / 100;
                    steps = Integer.MAX_VALUE;
                } else if (easingToTarget) {
                    cameraX = this.endX - (this.endX - cameraX) * 85 / 100;
                    cameraY2 = this.endY - (this.endY - cameraY2) * 85 / 100;
                    steps = Integer.MAX_VALUE;
                } else {
                    // The step count is the larger of the two distances counted in whole cells, so
                    // cellSize must be nonzero. Padding by steps % 3 turns 4 into 5, 7 into 8, and
                    // leaves multiples of 3 alone.
                    steps = Math.max((deltaX - deltaX % cellSize) / cellSize, (deltaY - deltaY % cellSize) / cellSize);
                    if (steps > 1) {
                        steps += steps % 3;
                        int third = steps / 3;
                        int signX = MathUtil.sign(cameraX - this.endX);
                        int signY = MathUtil.sign(cameraY2 - this.endY);
                        if (frameCounter2 > third) {
                            // Past the first third the camera decelerates along a parabola that
                            // reaches endY/endX exactly when frameCounter2 equals steps. With
                            // deltaX 90 and cellSize 10, steps is 9 and third is 3: frame 3 has
                            // covered 30 px, frame 4 covers 90 - 90*25/54 = 49 px, and frame 9
                            // lands on endX.
                            cameraX = signX * (deltaX * MathUtil.square(frameCounter2 - steps) / ((steps - third) * steps)) + this.endX;
                            cameraY2 = deltaY * MathUtil.square(frameCounter2 - steps) / ((steps - third) * steps) * signY + this.endY;
                        } else {
                            // In the first third the camera accelerates from the start position,
                            // which is endX + signX*deltaX when frameCounter2 is 0. With the same
                            // numbers, frame 3 gives 90*9/27 = 30 px covered, matching the second
                            // curve at that frame.
                            cameraX = this.endX - signX * (deltaX * MathUtil.square(frameCounter2) / (steps * third) - deltaX);
                            cameraY2 = this.endY - (deltaY * MathUtil.square(frameCounter2) / (third * steps) - deltaY) * signY;
                        }
                        frameCounter2++;
                    } else {
                        // With zero or one step the counter is set to steps, so the frameCounter2
                        // >= limit test below ends the transition on this same frame.
                        frameCounter2 = steps;
                    }
                }
                updateCameraOffset((float) cameraX, (float) cameraY2);
                break;
            case 13:
                centerCameraOn(bulletStart.x, bulletStart.y);
                steps = -1;
                break;
            case 17:
                if (cameraReturning) {
                    // Each frame keeps 6/7 of the remaining distance, truncated toward zero, so a
                    // remainder of 6 becomes 5 and a remainder of 1 becomes 0. The exact-equality
                    // test below is therefore always reached.
                    cameraX = this.endX - (this.endX - cameraX) * 6 / 7;
                    cameraY2 = this.endY - (this.endY - cameraY2) * 6 / 7;
                    int remainingX = this.endX - cameraX;
                    int remainingY = this.endY - cameraY2;
                    if (Math.abs(remainingX) <= 0 && Math.abs(remainingY) <= 0) {
                        moveCounter = 0;
                        cameraReturning = false;
                        cameraX = this.endX;
                        cameraY2 = this.endY;
                        boolean changeState = true;
                        // This one combination goes through setState. Every other target is
                        // assigned directly below, together with lastState, without calling
                        // setState.
                        if (targetState == 2 && followUpMode == 1) {
                            setState(targetState, -1);
                        } else {
                            if (targetState == 2) {
                                AnimalAttackGame.pausedAt = 0L;
                                if (Scene.suggestionsEnabled && Scene.suggestionStage == 11
                                        && cameraX == -boundsWidth + viewWidth + cameraPadX) {
                                    changeState = false;
                                    updateCameraOffset((float) cameraX, (float) cameraY2);
                                    Scene.startTutorialFlow();
                                }
                            } else if (targetState == 4) {
                                backdropImage = null;
                                AnimalAttackGame.resumeTimer();
                            } else if (targetState == 12) {
                                if (Scene.trajectoryBought) {
                                    resetTrajectory();
                                }
                                if (PhysicsWorld.remaining > 0 && moveCounter >= 0 && PhysicsWorld.remaining > 0) {
                                    horizontalSweep = false;
                                    collectEnemies();
                                    // The index remaining - 1 is valid only because the guard
                                    // above requires remaining > 0. The shift binds before the
                                    // comparison, so x is compared with half the view width.
                                    if (!bridgeDone && enemies[PhysicsWorld.remaining - 1].position.y < Math.max(homeY - bottomOffset, 40)
                                            && Math.abs(enemies[0].position.x - centerX) < viewWidth >> 1) {
                                        horizontalSweep = false;
                                        if (enemies[PhysicsWorld.remaining - 1].position.y > homeY) {
                                            nextMove = -1;
                                        } else {
                                            continueSweep(horizontalSweep);
                                        }
                                    } else {
                                        horizontalSweep = true;
                                        prepareSweep(true);
                                        if (enemies[0].position.x > halfWidth) {
                                            nextMove = -1;
                                        } else {
                                            continueSweep(horizontalSweep);
                                        }
                                    }
                                }
                                if (Scene.suggestionsEnabled && (Scene.suggestionStage == 10 && cameraX == halfWidth
                                        || Scene.suggestionStage == 11 && cameraX == -boundsWidth + viewWidth + cameraPadX)) {
                                    changeState = false;
                                    updateCameraOffset((float) cameraX, (float) cameraY2);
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
                                state = targetState;
                            }
                        }
                    }
                    updateCameraOffset((float) cameraX, (float) cameraY2);
                }
                steps = -1;
                break;
            default:
                steps = -1;
                break;
        }
        this.transitionSteps = steps;
        int limit = this.transitionSteps;
        // Only state 11 ends its transition here. States 14 and 15 share the animation code but
        // never call setState from this point. The -1 written by the other states is never
        // compared.
        if (state == 11 && (frameCounter2 >= limit || Math.abs(cameraX - this.endX) <= 0 && Math.abs(cameraY2 - this.endY) <= 0)) {
            centerCameraOn((float) this.endX, (float) this.endY);
            setState(targetState, -1);
            // Input is released when the new state is not 13, 6 or 1 outside the tutorial, or in
            // any case at tutorial stage 10.
            if (!Scene.suggestionsEnabled && state != 13 && state != 6 && state != 1
                    || Scene.suggestionsEnabled && Scene.suggestionStage == 10) {
                GameLoop.inputBlocked = false;
            }
            frameCounter2 = 0;
            if (Scene.suggestionsEnabled && (Scene.suggestionStage == 10 && cameraX == halfWidth
                    || Scene.suggestionStage == 11 && cameraX == -boundsWidth + viewWidth + cameraPadX)) {
                Scene.startTutorialFlow();
            }
        }
        drawBackground(graphics);
        if (state == 0) {
            graphics.translate(parallaxX, baseY);
            PhysicsWorld world = this.world;
            for (int index = 0; index < world.bodies.length; index++) {
                if (world.bodies[index].enabled) {
                    world.bodies[index].draw(graphics);
                }
            }
            graphics.translate(-parallaxX, -baseY);
        } else {
            boolean sceneVisible;
            // The scene layer is drawn only once parallaxX has reached clipLimit. The foreground
            // is drawn in either case.
            if (parallaxX >= clipLimit) {
                sceneVisible = true;
            } else {
                sceneVisible = false;
            }
            if (sceneVisible) {
                graphics.translate(parallaxX, baseY);
                if ((state == 4 || Scene.suggestionsEnabled) && drawMarker && selectedFlags[0]) {
                    // The marker sheet has 52x86 frames, drawn with their bottom centre at the
                    // player.
                    graphics.drawRegion(markerImage, markerFrame * 52, 0, 52, 86, 0, (int) player.screenX - 26, (int) player.screenY - 86, 0);
                }
                drawScene(graphics, (int) (MovingObject.scale * anchorX), (int) (MovingObject.scale * anchorY), true);
                graphics.translate(-parallaxX, -baseY);
            }
            drawForeground(graphics, drawMarker, sceneVisible);
            switch (state) {
                case 2:
                    if (drawOverlays) {
                        AnimalAttackGame.updateAnimation();
                        if (GameLoop.blinkVisible) {
                            drawHud(graphics);
                            drawBackdrop(graphics);
                        }
                    }
                    break;
                case 4:
                    {
                        if (!Scene.tutorialDone) {
                            graphics.translate(GameLoop.screenWidth - 360 >> 1, 0);
                            graphics.drawImage(timerBarBackground, 0, 0, 0);
                            // The bar is 360 px wide, centred, and fills in proportion to elapsed
                            // time. With delayMs 4500, 2250 ms fills 180 px. The long
                            // multiplication keeps the product from overflowing int.
                            graphics.setClip(0, 0, (int) (AnimalAttackGame.getElapsed() * 360L / delayMs), 24);
                            graphics.drawImage(timerBarFill, 0, 0, 0);
                            graphics.translate(-(GameLoop.screenWidth - 360 >> 1), 0);
                            graphics.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
                            if (comboCount > 0) {
                                // Burst frames are 57 px squares. comboCount 1 to 6 picks frame
                                // comboCount - 1, centred on the player.
                                graphics.drawRegion(burstImage, (comboCount - 1) * 57, 0, 57, 57, 0,
                                        parallaxX + (int) player.screenX - 28, baseY + (int) player.screenY - 28, 0);
                            }
                        }
                        graphics.translate(parallaxX, baseY);
                        Rope board = this.board;
                        for (int index = 0; index < board.pixelPoints.length; index++) {
                            graphics.drawImage(board.pointImage, board.pixelPoints[index][0], board.pixelPoints[index][1], 3);
                        }
                        graphics.drawImage(board.tailImage, (int) (board.tailPoint.x * MovingObject.scale),
                                (int) (board.tailPoint.y * MovingObject.scale), 3);
                        graphics.translate(-parallaxX, -baseY);
                    }
                    // falls through: the menu bar is drawn as well
                case 3:
                    {
                        int shift = 0;
                        if (Scene.trajectoryBought) {
                            // The arrow slides by twice the distance between the current animation
                            // offset and the one at index 9.
                            shift = (-AnimalAttackGame.slideOffsets[9]
                                    + AnimalAttackGame.slideOffsets[AnimalAttackGame.animationFrame]) * 2;
                            AnimalAttackGame.updateAnimation();
                        }
                        graphics.drawImage(menuBackground, 0, GameLoop.screenHeight, 36);
                        graphics.drawRegion(arrowSprite, 0, 0, arrowWidth, arrowHeight, 2, GameLoop.screenWidth + shift, GameLoop.screenHeight, 40);
                        break;
                    }
                case 5:
                    graphics.setColor(0);
                    graphics.translate(parallaxX, baseY);
                    if (showArrows) {
                        graphics.setColor(-10802681);
                        for (int index = 0; index < feathers.length; index++) {
                            Disc feather = feathers[index];
                            Vector2 cursor = this.cursor;
                            // The arrowhead is 10*scale long with a 4-px base. Its tip points from
                            // the cursor toward the feather's anchor.
                            float length = 10.0F * MovingObject.scale;
                            Vector2 direction = new Vector2(feather.anchor.x - cursor.x, feather.anchor.y - cursor.y);
                            direction.normalize();
                            graphics.fillTriangle((int) (feather.screenX + direction.x * length / 2.0F), (int) (feather.screenY + direction.y * length / 2.0F),
                                    (int) (feather.screenX - direction.x * length / 2.0F + direction.y * 4.0F / 2.0F),
                                    (int) (feather.screenY - direction.y * length / 2.0F - direction.x * 4.0F / 2.0F),
                                    (int) (feather.screenX - direction.x * length / 2.0F - direction.y * 4.0F / 2.0F),
                                    (int) (feather.screenY - length * direction.y / 2.0F + direction.x * 4.0F / 2.0F));
                        }
                    }
                    graphics.translate(-parallaxX, -baseY);
                    if (Scene.showControls) {
                        graphics.drawRegion(AnimalAttackGame.controlsImage, 0, 0, AnimalAttackGame.controlWidth, AnimalAttackGame.controlHeight, 2,
                                GameLoop.screenWidth - (AnimalAttackGame.controlWidth << 1), GameLoop.screenHeight - AnimalAttackGame.controlHeight >> 1, 0);
                        graphics.drawImage(AnimalAttackGame.controlsImage, GameLoop.screenWidth - AnimalAttackGame.controlWidth * 6,
                                GameLoop.screenHeight - AnimalAttackGame.controlHeight >> 1, 0);
                        graphics.drawRegion(AnimalAttackGame.controlsImage, 0, 0, AnimalAttackGame.controlWidth, AnimalAttackGame.controlHeight, 5,
                                GameLoop.screenWidth - (AnimalAttackGame.controlWidth << 2),
                                (GameLoop.screenHeight - AnimalAttackGame.controlHeight >> 1) - AnimalAttackGame.controlHeight * 2, 0);
                        Image controls = AnimalAttackGame.controlsImage;
                        int controlWidth = AnimalAttackGame.controlWidth;
                        int controlHeight = AnimalAttackGame.controlHeight;
                        int controlX = GameLoop.screenWidth - (AnimalAttackGame.controlWidth << 2);
                        int controlY = GameLoop.screenHeight - AnimalAttackGame.controlHeight >> 1;
                        graphics.drawRegion(controls, 0, 0, controlWidth, controlHeight, 6, controlX, AnimalAttackGame.controlHeight * 2 + controlY, 0);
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
                                graphics.setClip((1 - side) * leftX + rightX * side, rowHeight * row, 230, rowHeight);
                                graphics.setColor(10066329);
                                graphics.fillRect(leftX, rowHeight * row, 460 - (columnOffsets[row] << 1), rowHeight);
                                // Only the top and bottom rows bring the frame edge inside their
                                // clip. In the middle rows the corners fall outside the clip.
                                int edge = row == 0 ? 19 : row == 8 ? -19 : 0;
                                ImageUtils.drawFrameBorder(graphics, leftX, rowHeight * row - 19 + edge, 460 - (columnOffsets[row] << 1), rowHeight + 38, frameCornerImage);
                            }
                        }
                        graphics.translate(0, 10);
                        for (int row = 0; row < 9; row++) {
                            int leftX = columnOffsets[row] - 184;
                            int rightX = -columnOffsets[row];
                            graphics.setClip(-(GameLoop.screenWidth >> 1), row * 33, GameLoop.screenWidth, 33);
                            graphics.drawRegion(backgroundImage, 0, row * 33, 184, 33, 0, leftX, row * 33, 0);
                            graphics.drawRegion(backgroundImage, 184, row * 33, 184, 33, 0, rightX, row * 33, 0);
                        }
                        graphics.translate(0, -10);
                        graphics.translate(-(GameLoop.screenWidth >> 1), -topY);
                        drawResultPanel(graphics, GameLoop.screenWidth - 460 >> 1, topY, columnOffsets[0], false);
                    } else {
                        graphics.translate(GameLoop.screenWidth >> 1, topY);
                        for (int row = 0; row < 9; row++) {
                            int leftX = columnOffsets[row] - 230;
                            int rightX = -columnOffsets[row];
                            graphics.setClip(-(GameLoop.screenWidth >> 1), rowHeight * row, GameLoop.screenWidth, rowHeight);
                            graphics.drawRegion(backdropImage, 0, row * rowHeight, 230, rowHeight, 0, leftX, row * rowHeight, 0);
                            graphics.drawRegion(backdropImage, 230, row * rowHeight, 230, rowHeight, 0, rightX, row * rowHeight, 0);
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
                        graphics.drawImage(medalImage, medalX, medalTargetY, 0);
                        // score digits are right-aligned in six slots
                        int firstSlot = 6 - glyphs.length;
                        for (int slot = firstSlot; slot < charCount; slot++) {
                            int width = BitmapFont.medium.charWidth(glyphs[slot - firstSlot]);
                            BitmapFont.medium.drawString(graphics, String.valueOf(glyphs[slot - firstSlot]), (30 - width >> 1) + (textX + slot * 34), textY);
                        }
                        BitmapFont.digits.drawString(graphics, "" + hitsLeft, scoreX, scoreRowY);
                        BitmapFont.digits.drawString(graphics, "" + hitsRight, scoreXAlt, scoreRowY);
                        // State 9 shows the bonus character instead of the end message.
                        if (state == 9) {
                            graphics.drawImage(charImages[characterTypes[scoreIndex]], GameLoop.screenWidth >> 1, bonusY, 3);
                            break;
                        }
                        if (state == 10 && GameLoop.blinkVisible) {
                            // With no enemies left the round counts as won.
                            if (PhysicsWorld.remaining == 0) {
                                BitmapFont.medium.drawAligned(graphics, "GRATULACJE! DOTKNIJ EKRANU", GameLoop.screenWidth >> 1, messageY, 2);
                                break;
                            }
                            BitmapFont.medium.drawAligned(graphics, "PRZEGRANA! DOTKNIJ EKRANU", GameLoop.screenWidth >> 1, messageY, 2);
                        }
                        break;
                    }
                case 12:
                    if (Scene.trajectoryBought) {
                        graphics.drawImage(backdropImage, GameLoop.screenWidth - 117 - 70 >> 1, GameLoop.screenHeight - 117 - 70 >> 1, 0);
                        drawScene(graphics, GameLoop.screenWidth >> 1, GameLoop.screenHeight >> 1, false);
                    }
                    if (drawOverlays) {
                        drawOverlay(graphics, true);
                    }
                    break;
                case 13:
                    graphics.setColor(0);
                    graphics.translate(parallaxX, baseY);
                    if (this.bombsActive) {
                        graphics.setColor(0);
                        for (int index = 0; index < bodyParts.length; index++) {
                            graphics.drawImage(ballShadowImage, (int) (MovingObject.scale * bodyLinks[index].x) - shadowOffset,
                                    (int) (MovingObject.scale * bodyLinks[index].y) - shadowOffset, 0);
                            graphics.drawImage(ballImage, (int) (MovingObject.scale * bodyParts[index].x) - ballOffset,
                                    (int) (MovingObject.scale * bodyParts[index].y) - ballOffset, 0);
                        }
                        if (comboCount > 0) {
                            // The burst frame advances on every third counter tick. After frame 6
                            // the combo resets and the burst image is released.
                            if (comboCount > 6) {
                                comboCount = 0;
                                burstImage = null;
                            } else {
                                graphics.drawRegion(burstImage, (comboCount - 1) * 57, 0, 57, 57, 0, (int) (this.cursor.x * MovingObject.scale) - 28,
                                        (int) (this.cursor.y * MovingObject.scale) - 28, 0);
                                if ((counter + 1) % 3 == 0) {
                                    comboCount++;
                                }
                            }
                        }
                    } else {
                        graphics.drawImage(aimImage, (int) (MovingObject.scale * bulletStart.x) - 20, (int) (MovingObject.scale * bulletStart.y) - 20, 0);
                    }
                    graphics.translate(-parallaxX, -baseY);
                    break;
                case 15:
                    graphics.translate(parallaxX, baseY);
                    for (int index = 0; index < balls.length; index++) {
                        if (balls[index].enabled) {
                            int transform = 0;
                            // Ball indices cycle through no rotation, 90, 180 and 270 degrees and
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
                            graphics.drawRegion(meteorSprite, 0, 0, 66, 66, transform, (int) balls[index].screenX - 33, (int) balls[index].screenY - 33, 0);
                            balls[index].animFrame++;
                        } else if (balls[index].removing) {
                            // Each of the 6 burst frames is shown for 3 draws, 18 in total.
                            // Clearing removing and setting animFrame to -1 makes destroyedCount
                            // grow only once per ball.
                            if (balls[index].animFrame / 3 < 6) {
                                graphics.drawRegion(burstImage, balls[index].animFrame / 3 * 57, 0, 57, 57, 0,
                                        (int) balls[index].screenX - 28, (int) balls[index].screenY - 28, 0);
                                balls[index].animFrame++;
                            } else {
                                balls[index].removing = false;
                                destroyedCount++;
                                balls[index].animFrame = -1;
                            }
                        }
                    }
                    graphics.translate(-parallaxX, -baseY);
                    break;
                default:
                    break;
            }
            if (Scene.tutorialDone || state != 4) {
                int textTop = headerHeight - BitmapFont.medium.height >> 1;
                BitmapFont font = BitmapFont.medium;
                font.drawString(graphics, "PUNKTY: " + score, 5, textTop);
                int middle = GameLoop.screenWidth >> 1;
                font.drawAligned(graphics, "PR\u00d3B: " + Scene.extraShots, GameLoop.screenWidth - 5, textTop, 1);
                graphics.translate(middle, 0);
                graphics.drawImage(headerImage, 0, 0, 0);
                graphics.drawImage(counterIcon, -iconSize - iconSpacing, headerHeight - iconSize >> 1, 0);
                font.drawString(graphics, " " + hitsLeft + "/" + hitsLeftMax, headerHeight, textTop);
                font.drawString(graphics, " " + hitsRight + "/" + hitsRightMax, -iconSpacing, textTop);
                graphics.translate(-middle, 0);
            }
        }
    }

    protected final void setSelectedTile(Image marker, int type) {
        this.markerImage = marker;
        // Only the first character of the given type is flagged. Flags already set are never
        // cleared here.
        for (int index = 0; index < characterCount; index++) {
            if (characterTypes[index] == type) {
                selectedFlags[index] = true;
                break;
            }
        }
    }

    public final void onTouch(Vector2 point) {
        player.moveTo(point);
    }

    protected final void buildResultScreen(boolean hasWon) {
        try {
            backdropImage = Image.createImage(460, panelHeight);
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
                ImageUtils.applyFrame(backdropImage, frameCornerImage);
            } catch (OutOfMemoryError error) {
                System.gc();
                graphics.setColor(-6710887);
                graphics.fillRoundRect(0, 0, 460, panelHeight, 20, 20);
                ImageUtils.drawFrameBorder(graphics, 0, 0, 460, panelHeight, frameCornerImage);
            }
            // Each piece is dropped once it is painted into backdropImage, so the baked panel is
            // the only copy kept.
            frameCornerImage = null;
            backgroundImage = ImageUtils.loadImage("resultBG");
            graphics.drawImage(backgroundImage, 46, 10, 0);
            backgroundImage = null;
            graphics.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
            graphics.translate(230, panelHeight - headerHeight * 2 - 8);
            graphics.drawImage(frameImages[2], 0, 0, 0);
            graphics.drawImage(boxImages[2], 0 - iconSize * 2 - 80, headerHeight - iconSize, 0);
            boxImage = ImageUtils.loadImage("miniboxik");
            graphics.drawImage(boxImage, headerHeight * 2 + 0, headerHeight - 19, 0);
            graphics.drawRegion(boxImage, 0, 0, 80, 38, 0, -80, headerHeight - 19, 0);
            boxImage = null;
            graphics.translate(-230, -(panelHeight - headerHeight * 2 - 8));
        } catch (OutOfMemoryError error) {
            backgroundImage = ImageUtils.loadImage("resultBG");
            boxImage = ImageUtils.loadImage("miniboxik");
            frameCornerImage = ImageUtils.loadImage("framecorner");
            backdropImage = null;
        }
        // The score row is vertically centred in the 38-px box. The shift applies to the whole
        // right-hand side, so with a digit height of 20 it adds 9.
        scoreRowY = this.topY + panelHeight - headerHeight * 2 + (headerHeight - 19);
        scoreRowY += 38 - BitmapFont.digits.height >> 1;
        scoreRowY -= 8;
        // Each counter is centred in an 80-px box, using the width of its own text.
        scoreX = (GameLoop.screenWidth >> 1) + headerHeight * 2 + (80 - BitmapFont.digits.getTextWidth(Integer.toString(hitsLeft)) >> 1);
        scoreXAlt = (GameLoop.screenWidth >> 1) - 80 + (80 - BitmapFont.digits.getTextWidth(Integer.toString(hitsRight)) >> 1);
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
        glyphs = Integer.toString(score).toCharArray();
        // The 172-px medal starts just above the screen. medalTargetY is its resting place.
        medalY = -172.0F;
        medalTargetY = this.topY + 25;
        scrollY = 0.0F;
        charCount = 0;
    }
}
