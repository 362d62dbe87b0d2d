/*
 * Runs the tutor's speech as a stage machine kept in the static stage field. Stage 18 slides the
 * tutor in, 19 types out a new ScrollText, 20 waits once typing ends, 23 shows the whole text with
 * back and next buttons, and 21 slides the tutor out. update drives the timed moves, and onTouch
 * and onKey jump to 23 or call advance and prev. Texts come from the game's tutorial list indexed
 * by Scene.suggestionStage, or from pages indexed by pageIndex while pendingText is set. After the
 * slide-out, the screen releases itself and restores the level according to the index.
 */
package pl.calmetix.zwierzaki;

public final class TutorialScreen extends GameScreen {
    Image buttonSprite;
    
    private final int buttonWidth; private final int buttonHeight;
    private final int mouthX;
    private final int eyeX;
    
    /** stage of the tutorial. 18 - entering, 19 - typing text, 20 - text shown, 21 - leaving 
     * 23 - navigation buttons shown */
    private static int stage;
    /**
     * Horizontal slide offset of the tutor. update shrinks it from screenWidth toward 0 while
     * entering, and grows it to 416 or more while leaving.
     */
    private int slideX;

    /** non-null when pages are shown instead of the tutorial texts */
    protected static String pendingText = null;

    /** index of the next page to show */
    protected static int pageIndex;

    /** pages shown when pendingText is set */
    protected static String[] pages = null;
    
    public Image background;
    Image tutorSprite;
    private Image mouthClosed; private Image mouthOpen;
    private Image eyeSprite;
    
    /**
     * Time at which eyeOpen flips next.
     */
    private long nextToggleTime;
    private boolean eyeOpen;
    
    private ScrollText speech;
    private Scene scene;
    private long stageStart;
    private long elapsed;
    
    public TutorialScreen(Scene scene, Image buttonSprite) {
        this.scene = scene;
        this.buttonSprite = buttonSprite;
        this.buttonWidth = buttonSprite.bitmap.getWidth();
        this.buttonHeight = buttonSprite.bitmap.getHeight();
        // These equal screenWidth - 214 and screenWidth - 212, so the mouth and eye follow the
        // tutor image, which stages 19, 20 and 23 draw at screenWidth - 416 plus slideX.
        this.mouthX = GameLoop.screenWidth + 202 - 416;
        this.eyeX = GameLoop.screenWidth + 204 - 416;
        this.slideX = GameLoop.screenWidth;
    }

    // Methods //
    
    private void clearSprites() {
        // prev calls this before redrawing the level background, then follows it with loadSprites
        // before setStage(19).
        this.tutorSprite = null;
        this.mouthClosed = null; this.mouthOpen = null;
        this.eyeSprite = null;
    }

    private void advance() {
        // Goes to another text (19) while the index is at most 4 or pages remain, otherwise to the
        // slide-out (21). setStage(19) has already moved the index past the shown text, so index 4
        // here means text 3 was just shown and text 4 comes next.
        if(TutorialScreen.pendingText == null) {
            if(Scene.suggestionStage <= 4) {
                this.setStage(19);
                return;
            }
        } else {
            if(pageIndex < TutorialScreen.pages.length) {
                this.setStage(19);
                return;
            }
        }
        this.setStage(21);
    }

    private void prev() {
            // Steps back one text. The index already points past the shown text, so it subtracts
            // 2. With text 3 on screen the index is 4 and becomes 2, and setStage(19) then shows
            // text 2 and moves the index to 3.
            if(TutorialScreen.pendingText == null) {
                switch(Scene.suggestionStage) {
                // After text 13 there is no going back: returning here skips setStage, so nothing
                // changes.
                case 14:
                    return;
                // At these indexes the builder's state is rewound and the level frame redrawn into
                // this.background before stepping back.
                case 12:
                    this.clearSprites();
                    this.scene.levelBuilder.panToCentre(12);
                    this.scene.levelBuilder.setState(12, -1);
                    this.scene.levelBuilder.loadBackground(false);
                    if (this.background != null) {
                       this.scene.levelBuilder.drawFrame(this.background.getGraphics(), true, false);
                    }
                    this.scene.levelBuilder.releaseBackground();
                    this.loadSprites();
                    Scene.suggestionStage = Math.max(0, Scene.suggestionStage - 2);
                    break;
                case 11:
                    this.clearSprites();
                    this.scene.levelBuilder.setState(2, -1);
                    this.scene.levelBuilder.loadBackground(false);
                    if (this.background != null) {
                       this.scene.levelBuilder.drawFrame(this.background.getGraphics(), true, false);
                    }
                    this.scene.levelBuilder.releaseBackground();
                    this.loadSprites();
                    Scene.suggestionStage = Math.max(0, Scene.suggestionStage - 2);
                    break;
                // With text 9 on screen, back jumps to text 7.
                case 10:
                    Scene.suggestionStage = Math.max(0, Scene.suggestionStage - 3);
                    break;
                // Clears the restart flag so setStage(19) does not force index 6, then calls
                // landAnimal(true), rewinds the builder to state 4 and sets the index to 5, so
                // text 5 shows next.
                case 7:
                case 8:
                    Scene.pendingRestart = false;
                    this.clearSprites();
                    this.scene.levelBuilder.landAnimal(true);
                    this.scene.levelBuilder.setState(4, -1);
                    this.scene.levelBuilder.loadBackground(false);
                    if (this.background != null) {
                       this.scene.levelBuilder.drawFrame(this.background.getGraphics(), true, false);
                    }
                    this.scene.levelBuilder.releaseBackground();
                    this.loadSprites();
                    Scene.suggestionStage = Math.max(0, 5);
                    break;
                case 6:
                    this.clearSprites();
                    this.scene.resumeSession();
                    this.scene.levelBuilder.loadBackground(false);
                    if (this.background != null) {
                       this.scene.levelBuilder.drawFrame(this.background.getGraphics(), true, false);
                    }
                    this.scene.levelBuilder.releaseBackground();
                    this.loadSprites();
                    Scene.suggestionStage = Math.max(0, Scene.suggestionStage - 2);
                    break;
                default:
                    Scene.suggestionStage = Math.max(0, Scene.suggestionStage - 2);
                }
                System.out.println("Tutorial.prev(): Game.tutorInfoIndex=" + Scene.suggestionStage);
            } else {
                    // Page mode uses the same minus-2 rule on pageIndex, clamped at 0.
                    pageIndex = Math.max(0, pageIndex - 2);
            }
        this.setStage(19);
    }

    /**
     * An out-of-memory failure on the tutor image is tolerated and leaves it null; every stage
     * skips drawing it then.
     */
    final void loadSprites() {
        try {
            this.tutorSprite = ImageUtils.loadImage("tutor");
        } catch(OutOfMemoryError e) {
            this.tutorSprite = null;
        }
        this.mouthClosed = ImageUtils.loadImage("tutorMouth0");
        this.mouthOpen = ImageUtils.loadImage("tutorMouth1");
        this.eyeSprite = ImageUtils.loadImage("tutorEye");
    }

    protected final void setStage(final int nextStage) {
        TutorialScreen.stage = nextStage;
        switch(nextStage) {
        default: 
            break;
        case 18: 
            this.slideX = GameLoop.screenWidth;
            GameLoop.inputBlocked = true; break;
        case 21: 
            GameLoop.inputBlocked = true;
            // Without a background the tutor starts at 416, so the next update ends the slide-out
            // at once; otherwise it starts at 1 and grows.
            if(this.background == null)
                this.slideX = 416;
            else 
                this.slideX = 1;
            break;
        case 20:
            // Starts the 5-second wait that update measures before calling advance.
            stageStart = System.currentTimeMillis();
            break;
        case 19: 
            GameLoop.showScene = true;
            
            if(TutorialScreen.pendingText == null) {
                // Before texts 7 and 4 the cursor sprite is replaced with a hue-shifted copy of
                // the plus or arrow image.
                if(Scene.suggestionStage == 7)
                    AnimalAttackGame.cursorSprite = ImageUtils.adjustHsv(this.scene.getPlusImage(), 85, 100, 100);
                else if(Scene.suggestionStage == 4)
                    AnimalAttackGame.cursorSprite = ImageUtils.adjustHsv(AnimalAttackGame.arrowSprite, 85, 100, 100);

                // A pending restart forces text 6 in place of the current index.
                if(Scene.pendingRestart)
                    Scene.suggestionStage = 6;
                // The read index is clamped to the last text and the stored index to the list
                // length. With 15 texts, index 15 shows text 14 and the index stays at 15.
                this.speech = new ScrollText(
                        AnimalAttackGame.tutorialTexts[Math.min(Scene.suggestionStage, AnimalAttackGame.tutorialTexts.length - 1)], 
                        277);
                Scene.suggestionStage = Math.min(AnimalAttackGame.tutorialTexts.length, Scene.suggestionStage + 1);
            } else {
                this.speech = new ScrollText(TutorialScreen.pages[pageIndex], 277);
                pageIndex = Math.min(TutorialScreen.pages.length, pageIndex + 1);
            }
            // The ScrollText constructor marks every line as visible. Resetting currentLine to 0
            // with drawMode 1 makes it type the text out, one character every two frames. drawMode
            // is static, so this setting applies to every ScrollText.
            this.speech.viewHeight = 240;
            ScrollText.drawMode = 1;
            this.speech.charDelay = 2;
            this.speech.currentLine = 0;
            this.stageStart = System.currentTimeMillis();
            GameLoop.inputBlocked = false;
            break;
        case 23: 
            // Shows the whole text at once: all lines count as typed, progressive drawing is off
            // and automatic scrolling stops, so the reader can scroll by hand.
            this.speech.currentLine = this.speech.lines.length;
            ScrollText.drawMode = -1;
            if(this.speech.scrollState == 1)
                this.speech.scrollState = 0;
            break;
        }
        
    }
    
    // Component /////
    
    @Override
    public final void draw(Graphics g) {
        if(this.background != null)
            g.drawImage(this.background, 0, 0, 0);
        
        switch(stage) {
        case 18:
        case 21:
            if(this.tutorSprite != null)
                g.drawImage(this.tutorSprite, GameLoop.screenWidth + this.slideX, 0, 24);
            break;
        case 23: 
        case 19: 
        case 20: 
            if(this.tutorSprite != null)
                g.drawImage(this.tutorSprite, GameLoop.screenWidth - 416 + this.slideX, 0, 0);
            
            g.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
            
            // The mouth alternates every 200 ms while text is typing or auto-scrolling. Elapsed
            // 250 gives 250 % 400 = 250 > 200, the closed image; elapsed 450 gives 50, the open
            // one.
            if(speech.hasMoreLines() || speech.scrollState == 1) {
                this.elapsed = System.currentTimeMillis() - this.stageStart;
                if(this.elapsed % 400L > 200L)
                    g.drawImage(this.mouthClosed, this.mouthX, 136, 0);
                else 
                    g.drawImage(this.mouthOpen, this.mouthX, 136, 0);
            }
            if(this.eyeOpen)
                g.drawImage(this.eyeSprite, this.eyeX, 82, 0);

            // The speech is drawn in its own coordinates at (screenWidth - 288, 190), clipped to
            // 285 by 240. The scroll bar sits at x 277, the wrap width, and appears only when the
            // text is taller than the view.
            g.translate(GameLoop.screenWidth - 416 + 128, 190);
            g.setClip(0, 0, 285, 240);
            this.speech.draw(g);
            if(this.speech.height > 240)
                ImageUtils.drawScrollBar(g, AnimalAttackGame.wideScrollBars, 277, 0, 240, this.speech.height, this.speech.scrollY);

            // Undoing the translation and the clip keeps the buttons and HUD below from being
            // shifted or cut off.
            g.translate(-(GameLoop.screenWidth - 416 + 128), -190);
            g.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
            
            if(stage == 23) {
                int x = GameLoop.screenWidth - 416 + 128 + 138;
                // The two buttons sit on either side of x = screenWidth - 150; the second is a
                // drawRegion copy of the same sprite.
                g.drawImage(this.buttonSprite, x - this.buttonWidth, GameLoop.screenHeight - (this.buttonHeight >> 2), 36);
                g.drawRegion(this.buttonSprite, 0, 0, this.buttonWidth, this.buttonHeight, 2, x + this.buttonWidth, GameLoop.screenHeight - (this.buttonHeight >> 2), 40);
            }
            break;
        default:
            break;
        }
        
        // Over the tutor, parts of the level are drawn depending on LevelBuilder.state and, in
        // state 17, on the text index. Two of these branches also call tickBounce and step the
        // builder's frame counter.
        if(LevelBuilder.state == 2 || LevelBuilder.state == 17 && Scene.suggestionStage == 12) {
            if(GameLoop.showScene) {
                AnimalAttackGame.tickBounce();
                this.scene.levelBuilder.frameCounter+=1;
                this.scene.levelBuilder.drawHud(g);
                this.scene.levelBuilder.drawSoftKeys(g);
            }
        } else if(LevelBuilder.state == 4) {
            this.scene.levelBuilder.drawSoftKeys(g);
        } else if(LevelBuilder.state == 12 || LevelBuilder.state == 17 && Scene.suggestionStage == 11) {
            AnimalAttackGame.tickBounce();
            this.scene.levelBuilder.frameCounter+=1;
            this.scene.levelBuilder.drawOverlay(g, false);
        }
    }
    @Override
    public final boolean onTouch(int type, int x, int y) {
        // Touches are ignored during the slide-out.
        if(stage == 21) return false;
        
        if(stage == 23) {
            int left = GameLoop.screenWidth - 416;
            if(x > left) {
                // Above y 430, a touch of type 0 moves on to the next text; other types go to the
                // speech for drag scrolling.
                if(y < 430) { // message area 
                    if(type == 0) 
                        this.advance();
                    else 
                        speech.onTouch(type, x, y);
                } else { // navigation buttons 
                    // With screenWidth 480, left is 64: back covers x from 192 minus the button
                    // width up to 330, and next covers x above 330.
                    left+=128;
                    if(x > left - this.buttonWidth && x < left + 138 && type == 0) {
                        this.prev(); // go back one screen 
                        return false;
                    }
                    left+=138;
                    if(x > left && type == 0) {
                        this.advance();
                        return false;
                    }
                }
            }
        } else if((stage == 19 || stage == 20) && x > GameLoop.screenWidth - 416 + 128 && type == 0) {
            this.setStage(23);
        }
        return false;
    }
    /**
     * update calls this at the end of the slide-out, while stage is still 21, whose draw branch
     * uses neither speech nor buttonSprite.
     */
    public final void release() {
        this.clearSprites();
        if(speech != null) speech.release();
        speech = null;
        this.buttonSprite = null;
        this.background = null;
    }
    @Override
    public final void update() {
        long now;
        int page;
        switch(stage) {
        default: 
            break;
        case 18: 
            // Shrinks slideX to four fifths on each update. Integer division brings it to 0 (1 * 4
            // / 5 = 0), after which the next update starts the text.
            if(this.slideX > 0)
                this.slideX = (this.slideX << 2) / 5;
            else 
                this.setStage(19);
            break;
        case 23: 
        case 19: 
            now = System.currentTimeMillis();
            // The eye sprite shows for 100 ms, then stays hidden for 500 to 1499 ms.
            if(now > nextToggleTime) {
                eyeOpen = !eyeOpen;
                if(eyeOpen) 
                    nextToggleTime = now + 100L;
                else 
                    nextToggleTime = now + 500L + MathUtil.random.nextInt(1000);
            }
            // nextToggleTime is reset so the eye flips on the first stage-20 update.
            if(stage == 19 && !speech.hasMoreLines() && speech.scrollState == 0) {
                nextToggleTime = now;
                this.setStage(20);
            }
            break;
        case 21: 
            // Adds a quarter plus 2 to slideX. The +2 keeps small values moving, since 1 * 5 / 4
            // alone stays 1: 1 becomes 3, 5, 8, 12 and so on until it reaches 416.
            if(this.slideX < 416) {
                this.slideX = (this.slideX * 5) / 4 + 2;
            } else if(leaving) {
                leaving = false;
                LevelBuilder.confirmExit(false);
                this.setStage(24);
            } else {
                // Otherwise the level is restored according to the index after the last text
                // shown; indexes with no case leave the level state unchanged.
                this.release();
                if(TutorialScreen.pendingText == null) {
                    switch(Scene.suggestionStage) {
                    case 6:
                            this.scene.setLevelState(4);
                            break;
                    case 7:
                            this.scene.levelBuilder.loadBackground(false);
                            this.scene.resumeSession();
                            break;
                    case 8:
                            this.scene.setLevelState(2);
                            break;
                    case 5:
                            this.scene.setLevelState(2);
                            break;
                    case 10:
                            this.scene.setLevelState(2);
                            break;
                    case 12:
                            this.scene.setLevelState(2);
                            break;
                    case 11:
                            this.scene.setLevelState(12);
                            break;
                    // Indexes 13 and 14 finish the tutorial: they turn suggestions off, clear the
                    // reward flag and save the session.
                    case 13:
                            this.scene.setLevelState(2);
                            LevelBuilder.lastState = 2;
                            LevelBuilder.returnState = 2;
                            Scene.suggestionsEnabled = false;
                            Scene.rewardGiven = false;
                            AnimalAttackGame.cursorSprite = null;
                            AnimalAttackGame.instance.saveSession();
                        break;
                    case 14:
                            this.scene.setLevelState(10);
                            Scene.suggestionsEnabled = false;
                            Scene.rewardGiven = false;
                            AnimalAttackGame.finalGuideShown = true;
                            AnimalAttackGame.instance.saveSession();
                        break;
                    }
                } else {
                    // Page mode clears the pages, then either starts the enemy tour (loading
                    // backgrounds first if none are loaded) or sets level state 4.
                    Scene.suggestionsEnabled = false;
                    TutorialScreen.pendingText = null;
                    pageIndex = 0;
                    for(page = 0; page < TutorialScreen.pages.length; ++page)
                        TutorialScreen.pages[page] = null;
                    TutorialScreen.pages = null;
                    if(Scene.trajectoryBought) {
                        if(this.scene.levelBuilder.backgroundImages == null)
                           this.scene.levelBuilder.loadBackground(false);
                        this.scene.levelBuilder.startEnemyTour();
                    } else
                        this.scene.setLevelState(4);
                }
                // At index 9 the game loop is not switched back to the scene.
                if(Scene.suggestionStage != 9) {
                    AnimalAttackGame.gameLoop.setScreen(this.scene);
                }
                GameLoop.inputBlocked = false;
            }
            break;
        case 20: 
            now = System.currentTimeMillis();
            this.elapsed = now - stageStart;
            if(now > nextToggleTime) {
                int closedTime = 30; int openTime = 30;
                // In stage 20 the eye flips every 30 ms, except between 1 and 4 seconds after the
                // stage began, when it uses the normal blink timing.
                if(elapsed >= 1000L && elapsed <= 4000L) {
                    openTime = 100;
                    closedTime = 500 + MathUtil.random.nextInt(1000);
                }
                eyeOpen = !eyeOpen;
                if(eyeOpen) 
                    nextToggleTime = now + openTime;
                else 
                    nextToggleTime = now + closedTime;
            }
            // After 5 seconds the next text or the slide-out starts.
            if(this.elapsed > 5000L)  
                this.advance();
            break;
        }
    }
    
    @Override
    public final void onKey(int keyCode, int gameAction) {
        if(stage == 21) return;
        
        // In stage 23, every key goes to the speech first, so its scroll keys work alongside
        // navigation.
        if(stage == 23)
            speech.onKey(keyCode, gameAction);
        switch(gameAction) {
        default:
            break;
        case -5: 
            if(stage == 19 || stage == 20) {
                this.setStage(23);
            } else if(stage == 23) {
                this.advance();
            } break;
        case -4:
            if(stage == 23) {
                this.advance();
            }
            break;
        case -3:
            if(stage == 23) {
                this.prev();
            }
            break;
        // Routed through onBack, so this key shares the index-11 guard.
        case -6:
            this.onBack();
            break;
        }
    }

    /**
     * Set only by onBack; it makes the end of the slide-out call LevelBuilder.confirmExit instead
     * of restoring the level.
     */
    private boolean leaving = false;
    @Override
    public final void onBack() {
        if(Scene.suggestionStage == 11) return;
        this.leaving = true;
        this.setStage(21);
    }

    @Override
    public final void onRightSoftKey() {
    }
    
    @Override
    public final void onExit() {
        Scene.resetSuggestionsAndShow();
    }
}
