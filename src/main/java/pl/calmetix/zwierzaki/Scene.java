/*
 * Runs the play screen for one level and owns the yes/no prompts shown during it. Each prompt sets
 * AnimalAttackGame.state to 4, switches to a numbered screen code and opens a GameLoop dialog.
 * Offer cursors kept in AnimalAttackGame rotate through the upgrade, help and disaster offers, and
 * each rotation is saved with saveGame. buildSuggestions collects hint pages into
 * TutorialScreen.pages and calls startTutorialFlow. That call sets tutorialStarting and leaves the
 * screen, so the next onExit builds the tutorial instead of exiting the level. Static fields keep
 * purchases, hint flags and per-level results across Scene instances, while dispose nulls
 * levelBuilder and must come last.
 */
package pl.calmetix.zwierzaki;

/**
 * Play screen for one level. Drawing, input and stepping are passed on to the LevelBuilder in
 * levelBuilder. The static fields carry progress and hint flags from one Scene instance to the next.
 */
public final class Scene extends GameScreen
{
    /**
     * Upgrades bought for the current shot, cleared by resetBoughtFlags().
     */
    public static boolean controlBought;
    /**
     * Set together with LevelBuilder.setPhysicsStep(true) in enableBulletTime; resetBoughtFlags
     * clears both for each new scene.
     */
    public static boolean bulletTimeBought;
    public static boolean trajectoryBought;

    public static boolean unlockedFlag;
    /**
     * Read only by the help-offer rotation in showSuggestion type 1, where it stops cursor 2 from
     * being used.
     */
    public static boolean hpCutAvailable;

    /** Set when a won level sends the player on through the results to the map, which glides to the next level's island. */
    public static boolean advancePending;
    public static boolean hintShown;

    /**
     * Pool of extra tries; awardMedal adds to it, and the constructor refills it only when it has
     * reached zero.
     */
    public static int extraShots = 41;
    /**
     * Per-level scores and completion markers, indexed by level - 1.
     */
    public static int[] levelScores = new int[50];
    /**
     * recordResult writes 1 here, and showSuggestion type 3 treats any value from 1 to 3 as a
     * finished level; the index is level - 1, so the level must lie in 1..50.
     */
    public static int[] levelDone = new int[50];

    public static int[] levelHits = new int[100];

    /**
     * When set, offer 0 (launcher memory) is passed over in both the upgrade rotation and the help
     * rotation.
     */
    public static boolean medalsPending;

    public static boolean tutorialDone;

    /** Hints still to be shown; each flag is cleared once its hint has been offered. */
    public static boolean rabbitHintPending = true;
    public static boolean turtleHintPending = true;
    public static boolean squirrelHintPending = true;
    public static boolean hedgehogHintPending = true;
	public static boolean trajectoryHintPending = true;
	public static boolean bulletHintPending = true;
	public static boolean controlHintPending = true;
	

    /**
     * Gates the prompts: upgrade offers run only when this is false or suggestionStage is 12, and
     * the animal chooser only when it is false or the stage is 8; buildSuggestions turns it back
     * on.
     */
    public static boolean suggestionsEnabled = true;
    public static boolean rewardGiven;
    /**
     * Compared only with 8 and 12 in the shown code; resetSuggestionsAndShow puts it back to 0
     * while suggestions are enabled.
     */
    public static int suggestionStage;
    public static boolean pendingRestart;
    /** Holds a shot: no trajectory point is passed and the level is not stepped or judged. */
    public static boolean frozen, holdResult, waitingInput;

    /** Set true by startTutorialFlow(); consumed by onExit(). */
    private static boolean tutorialStarting;

    /**
     * Created lazily by onExit on the first tutorial start and reused after that; dispose releases
     * it.
     */
    private TutorialScreen tutorial;

    /**
     * Animals not on fire yet, computed in updateUpgradeState().
     */
    private int notOnFire;

    /** Icons of the animal and add-on pickers. */
    protected Image[] menuIcons;

    /** The level being played. */
    protected LevelBuilder levelBuilder;

    public Scene()
    {
        // An empty pool is refilled with 4 tries on the first level of each ten (1, 11, 21 …) and
        // with 1 elsewhere. For example, level 12 gets 1 and level 21 gets 4; a non-zero pool is
        // left unchanged.
        if(extraShots == 0)
        {
            if(AnimalAttackGame.level % 10 == 1)
            {
                extraShots = 4;
            }
            else
            {
                extraShots = 1;
            }
        }

        // Written through the instance although the field is static, so each new scene clears the
        // pending advance for the whole game.
        this.advancePending = false;
        // The builder is created for AnimalAttackGame.level, so that level must be set before a
        // Scene is constructed.
        this.levelBuilder = new LevelBuilder(this, AnimalAttackGame.level);
        // Purchases belong to a single shot, so a new scene starts with none bought and with the
        // physics step passed as false.
        resetBoughtFlags();
        // The soft-key zone is half the button width here; resetSuggestionsAndShow widens it back
        // to the full width.
        AnimalAttackGame.softKeys.setZone(AnimalAttackGame.softButtonWidth >> 1, AnimalAttackGame.softButtonHeight);
        AnimalAttackGame.softKeys.setLeftText(null);
        AnimalAttackGame.softKeys.setRightText(null);
    }


    /** Recomputes notOnFire and picks the next upgrade to suggest. */
    private void updateUpgradeState()
    {
        // With suggestions on, the scan always starts from offer 1 (fire) and not from where the
        // cursor last stood.
        if(suggestionsEnabled)
        {
            AnimalAttackGame.shotOfferCursor = 1;
        }

        // Counts the burning flags set across every slot of levelBuilder.burning.
        int used = 0;
        int index = 0;

        while(index < this.levelBuilder.burning.length)
        {
            if(this.levelBuilder.burning[index])
            {
                ++used;
            }

            ++index;
        }
        // Animals not on fire is characterCount minus the set fire flags. For example, 5 animals
        // with 2 flags set leaves 3.
        notOnFire = this.levelBuilder.characterCount - used;

        // With more than one animal not on fire, the fire offer is always next and the later
        // steps are not reached.
        if(notOnFire > 1)
        {
            AnimalAttackGame.shotOfferCursor = 1;
            return;
        }

        // Each check below advances only from its exact cursor value, so one call can pass several
        // offers in a row. For example, cursor 2 with bullet-time and trajectory both bought ends
        // at 4.
        if(AnimalAttackGame.shotOfferCursor == 0 && medalsPending)
        {
            ++AnimalAttackGame.shotOfferCursor;
        }

        // Below this point notOnFire is at most 1, so the fire offer is skipped once flags[0] is
        // set.
        if(AnimalAttackGame.shotOfferCursor == 1 && (notOnFire < 2 && this.levelBuilder.burning[0]))
        {
            ++AnimalAttackGame.shotOfferCursor;
        }

        // The bullet-time offer is also passed over whenever the animal in the launcher is type 1.
        if(AnimalAttackGame.shotOfferCursor == 2 && (bulletTimeBought || this.levelBuilder.characterType == 1))
        {
            ++AnimalAttackGame.shotOfferCursor;
        }

        if(AnimalAttackGame.shotOfferCursor == 3 && trajectoryBought)
        {
            ++AnimalAttackGame.shotOfferCursor;
        }

        // Bought control wraps the cursor to 0, and offer 0 is not checked again in this call;
        // showSuggestion calls this method a second time for that case.
        if(AnimalAttackGame.shotOfferCursor == 4 && controlBought)
        {
            AnimalAttackGame.shotOfferCursor = 0;
        }
    }

    /**
     * Returns false and changes nothing when previousMedal is 1, 2 or 3; 0, negatives and 4 or
     * more count as no earlier medal. Medal 1 adds 5 tries, 2 adds 3, 3 adds 1 and any other adds
     * 0. For example, previousMedal 0 and medal 2 add 3 to extraShots and return true.
     */
    protected static boolean awardMedal(int previousMedal, int medal)
    {
        boolean awarded = true;
        if(previousMedal <= 0 || previousMedal >= 4)
        {
            int bonus;
            String medalName;
            String suffix;
            switch(medal)
            {
                case 1:
                    bonus = 5;
                    medalName = "z\u0142otego";
                    suffix = " dodatkowych pr\u00f3b!";
                    break;
                case 2:
                    bonus = 3;
                    medalName = "srebrnego";
                    suffix = " dodatkowe pr\u00f3by!";
                    break;
                case 3:
                    medalName = "br\u0105zowego";
                    suffix = " dodatkow\u0105 pr\u00f3b\u0119!";
                    bonus = 1;
                    break;
                default:
                    medalName = "hujowego";
                    suffix = " karnego kutasa.";
                    bonus = 0;
            }

            // The bonus is added before saveSession, so the saved session already holds it.
            extraShots += bonus;
            AnimalAttackGame.state = 4;
            AnimalAttackGame.instance.setScreen(4124);
            AnimalAttackGame.saveSession();
            AnimalAttackGame.gameLoop.openMessage("Gratulacje! Za zdobycie " + medalName + " medalu otrzymujesz " + bonus + suffix);
        }
        else
        {
            awarded = false;
        }

        return awarded;
    }

    public static void showResultsScreen()
    {
        // Input stays blocked until the requested screen takes over; resetSuggestionsAndShow does
        // the same with code 2061.
        GameLoop.inputBlocked = true;
        AnimalAttackGame.instance.requestScreen(2, 2062);
    }

    /**
     * Resets suggestionStage (only when suggestions are enabled) and requests the next screen.
     */
    public static void resetSuggestionsAndShow()
    {
        if(suggestionsEnabled)
        {
            suggestionStage = 0;
        }

        AnimalAttackGame.softKeys.setZone(AnimalAttackGame.softButtonWidth, AnimalAttackGame.softButtonHeight);
        GameLoop.inputBlocked = true;
        AnimalAttackGame.instance.requestScreen(2, 2061);
    }

    /**
     * Builds at most one animal page (types 0, 2, 3 and 4; type 1 and any other add none), then
     * one page for each bought add-on whose hint is pending. The result is at most four pages in
     * the ten-slot array. Returns whether any page was queued. For example, type 4 with the rabbit
     * hint pending and trajectory bought gives two pages, rabbit first.
     */
    public static boolean buildSuggestions(int animalType)
    {
        boolean shown = true;
        String[] texts = new String[10];
        int count = 0;
        switch(animalType)
        {
            case 0:
                if(squirrelHintPending)
                {
                    texts[0] = "WIEWI\u00d3RA\nWiewi\u00f3ra nale\u017cy do lekkich bombowc\u00f3w. Zrzucona przez ni\u0105 w odpowiednim momencie (za dotkni\u0119ciem ekranu) szyszka mo\u017ce wyrz\u0105dzi\u0107 powa\u017cne szkody. Porada: Zawsze mo\u017cesz u\u017cy\u0107 wiewi\u00f3ry jako kamikaze i wlecie\u0107 ni\u0105 bez zrzucania szyszki w najs\u0142abszy punkt konstrukcji, efekt ten sam co przy jej zrzuceniu, a czasem nawet lepszy.";
                    ++count;
                }

                // Each hint flag is cleared even when no page was added, so each
                // description is offered at most once.
                squirrelHintPending = false;
                break;
            case 2:
                if(turtleHintPending)
                {
                    texts[0] = "\u017b\u00d3\u0141WIK\n\u017b\u00f3\u0142w, dzi\u0119ki mocy, kt\u00f3r\u0105 posiada, jest jak taran. Dotkni\u0119cie ekranu dzia\u0142a na niego jak dopalacz i przyspiesza go do pr\u0119dko\u015bci r\u00f3wnej 600 jednostkom umownym. W przeciwie\u0144stwie do kr\u00f3lika, \u017c\u00f3\u0142w nie zmienia kierunku lotu. Porada: Wystrzeliwanie \u017c\u00f3\u0142wia pod du\u017cym k\u0105tem i przyspieszanie go, gdy ju\u017c zaczyna spada\u0107, to ca\u0142kiem niez\u0142y pomys\u0142, ale nie zawsze :) P.S. Opisana technika zwie si\u0119 \"lotem nurkowym\", a samo oko strusia jest wi\u0119ksze od ca\u0142ego kolibra. ";
                    ++count;
                }

                turtleHintPending = false;
                break;
            case 3:
                if(hedgehogHintPending)
                {
                    texts[0] = "JE\u017bYK\nJe\u017c jest najbardziej niszczycielskim zwierz\u0105tkiem w grze. Salwa wystrzelonych przez niego za dotkni\u0119ciem ekranu kolc\u00f3w, w zale\u017cno\u015bci od wysoko\u015bci na jakiej si\u0119 znajduje, mo\u017ce mie\u0107 rozrzut bardzo du\u017cy lub bardzo ma\u0142y, to ju\u017c zale\u017cy od Ciebie. Jego bombardowanie jest jak zapach ameryka\u0144skiego napalmu o poranku. Porada: je\u017c, tak jak Amerykanie, nie potrzebuje \u017cadnych porad.";
                    ++count;
                }

                hedgehogHintPending = false;
                break;
            case 4:
                if(rabbitHintPending)
                {
                    texts[0] = "KR\u00d3LICZEK\nKr\u00f3liczek posiada bardzo unikaln\u0105 umiej\u0119tno\u015b\u0107. Gdy dotkniesz ekranu w trakcie jego lotu, wybierze sobie najbli\u017cszego nied\u017awiedzia do ubicia i pomknie w jego kierunku jak zdalnie naprowadzana na cel rakieta. Porada: Kr\u00f3liczek nie zwi\u0119ksza pr\u0119dko\u015bci, a jedynie zmienia kierunek, musisz wi\u0119c dotkn\u0105\u0107 ekranu kiedy b\u0119dzie ju\u017c blisko kt\u00f3rego\u015b z cel\u00f3w, w przeciwnym wypadku po prostu spadnie.";
                    ++count;
                }

                rabbitHintPending = false;
        }

        // The animal page, if any, sits at slot 0, so count always names the next free slot for
        // the add-on pages.
        if(trajectoryBought && trajectoryHintPending)
        {
            texts[count] = "TRAJEKTORIA\nPo wykupieniu trajektorii zobaczysz trajektori\u0119 zwierzaka ju\u017c przed jego wystrzeleniem. Zaraz po moim znikni\u0119ciu zostaniesz przeniesiony do pierwszego nied\u017awiedzia, a na ekranie pojawi si\u0119 wyrzutnia. Dzi\u0119ki temu zobaczysz, w co celujesz. ";
            trajectoryHintPending = false;
            ++count;
        }

        if(bulletTimeBought && bulletHintPending)
        {
            texts[count] = "BULLET-TIME\nBullet-time jest dodatkiem przewidzianym dla wszystkich zwierzak\u00f3w posiadaj\u0105cych moc. W tym trybie czas zwalnia ponad trzykrotnie, co na pewno doceni\u0142aby Twoja dziewczyna :) U\u017cywaj go, aby wyzwoli\u0107 moc zwierzaka w najodpowiedniejszym momencie, b\u0119dziesz mie\u0107 naprawd\u0119 sporo czasu na jego w\u0142a\u015bciwe wybranie.";
            bulletHintPending = false;
            ++count;
        }

        if(controlBought && controlHintPending)
        {
            // Incrementing before the write puts the text in the same next free slot the other
            // pages use.
            ++count;
            texts[count - 1] = "STEROWANIE\nPo wykupieniu sterowania mo\u017cesz przej\u0105\u0107 kontrol\u0119 na lotem zwierzaka. Steruj nim u\u017cywaj\u0105c key-pada kt\u00f3ry pojawi si\u0119 z prawej strony ekranu. W momencie dotkni\u0119cia pierwszego klocka lub pierwszego nied\u017awiedzia stracisz kontrol\u0119 nad zwierzakiem! Pami\u0119taj o tym, to bardzo wa\u017cne! Zanim utracisz kontrol\u0119, staraj si\u0119 tak przycelowa\u0107, aby wyrz\u0105dzi\u0107 jak najwi\u0119cej szk\u00f3d!";
            controlHintPending = false;
        }

        if(count > 0)
        {
            // A fresh array sized exactly to count replaces any earlier pages, and page 0 becomes
            // the pending text with pageIndex 0.
            TutorialScreen.pages = new String[count];

            for(int index = 0; index < count; ++index)
            {
                TutorialScreen.pages[index] = texts[index];
                texts[index] = null;
            }

            AnimalAttackGame.saveSession();
            suggestionsEnabled = true;
            startTutorialFlow();
            TutorialScreen.pendingText = TutorialScreen.pages[0];
            TutorialScreen.pageIndex = 0;
        }
        else
        {
            // With nothing new, pendingText is cleared and no tutorial is started.
            TutorialScreen.pendingText = null;
            shown = false;
        }

        return shown;
    }

    public static void enableBulletTime()
    {
        bulletTimeBought = true;
        // resetBoughtFlags passes false here, so the flag and the physics step setting change
        // together.
        LevelBuilder.setPhysicsStep(true);
    }

    /** Resets the state and sets tutorialStarting so onExit() starts the tutorial. */
    public static void startTutorialFlow()
    {
        GameLoop.screenUncovered = false;
        // The flag must be set before leaveScreen, because onExit reads it to choose the tutorial
        // branch over the normal level exit.
        tutorialStarting = true;
        leaveScreen();
    }

    public static void resetBoughtFlags()
    {
        bulletTimeBought = false;
        controlBought = false;
        trajectoryBought = false;
        LevelBuilder.setPhysicsStep(false);
    }

    public static void finishRound()
    {
        AnimalAttackGame.instance.setScreen(0);
        // Restores the level state saved in lastState by showSuggestion types 1 and 3 and by
        // showAnimalChooser before a dialog opened.
        LevelBuilder.state = LevelBuilder.lastState;

        // At suggestion stage 12 the round ends in the tutorial, which picks up whatever pages
        // buildSuggestions left.
        if(suggestionsEnabled && suggestionStage == 12)
        {
            startTutorialFlow();
        }
    }

    public final Image getPlusImage()
    {
        return this.levelBuilder.plusImage;
    }

    /** Image of the animal in the given slot. */
    public final Image getAnimalImage(int slot)
    {
        // slot must be a valid index into the builder's charImages.
        return this.levelBuilder.charImages[slot];
    }

    public final void addAnimals(int type, int count, boolean atFront, boolean reload)
    {
        this.levelBuilder.addCharactersAfterPurchase(type, count, atFront, reload);
    }

    @Override
    public final void draw(Graphics graphics)
    {
        // Screens 4120 and 4121 are the animal and add-on choosers. There the frame is drawn with
        // its last flag false and the soft keys are drawn over it.
        if(AnimalAttackGame.subState != 4121 && AnimalAttackGame.subState != 4120)
        {
            this.levelBuilder.drawFrame(graphics, true, true);
            return;
        }

        this.levelBuilder.drawFrame(graphics, true, false);
        AnimalAttackGame.softKeys.draw(graphics);
    }

    @Override
    public final synchronized boolean onTouch(int action, int x, int y)
    {
        // The method returns false whatever the builder did with the touch.
        this.levelBuilder.onTouch(action, x, y);
        return false;
    }

    public final void releaseResources()
    {
        if(this.menuIcons != null)
        {
            int index = 0;

            // Each icon slot is cleared before the array itself is dropped; the builder then frees
            // the animal images not in use.
            while(index < this.menuIcons.length)
            {
                this.menuIcons[index] = null;
                ++index;
            }
        }

        this.menuIcons = null;
        this.levelBuilder.releaseUnusedCharacterImages();
    }

    /**
     * Shows a suggestion dialog.
     *
     * @param type     0 = next upgrade for the shot, 1 = level help, 2 = disaster offer,
     *                 3 and above = dialog chosen by subState.
     * @param subState dialog to show for types 3 and above.
     */
    protected final void showSuggestion(int type, int subState)
    {
        int next;
        switch(type)
        {
            case 0:
                // The condition reduces to suggestions off or stage 12. In any other case the
                // method returns at the end of this case, before GameLoop.inputBlocked is cleared.
                if(!suggestionsEnabled || suggestionsEnabled && suggestionStage == 12)
                {
                    this.updateUpgradeState();

                    // A cursor that wrapped to 0 while medalsPending is set gets a second scan. If
                    // it is still 0, every add-on counts as bought and only a message is shown.
                    if(AnimalAttackGame.shotOfferCursor == 0 && medalsPending)
                    {
                        this.updateUpgradeState();

                        if(AnimalAttackGame.shotOfferCursor == 0)
                        {
                            AnimalAttackGame.gameLoop.openMessage("Masz wszystkie dodatki do zwierzaka. Strzelaj!");
                            AnimalAttackGame.instance.saveGame();
                            return;
                        }
                    }

                    AnimalAttackGame.state = 4;
                    // Level state 16 is set before any dialog opens, and the cursor value picks
                    // the screen code: 4 control (4100), 0 launcher memory (4103), 1 fire (4113 or
                    // 4098), 2 bullet-time (4099), 3 trajectory (4101).
                    this.levelBuilder.setState(16, -1);
                    switch(AnimalAttackGame.shotOfferCursor)
                    {
                        case 4:
                            AnimalAttackGame.instance.setScreen(4100);
                            AnimalAttackGame.selectedAnimal = this.levelBuilder.characterType;
                            AnimalAttackGame.gameLoop.openMessageWithOptions("Czy mamy kupi\u0107 sterowanie na ten strza\u0142?", GameLoop.yesNoLabels);
                            break;
                        case 0:
                            AnimalAttackGame.instance.setScreen(4103);
                            AnimalAttackGame.gameLoop.openMessageWithOptions("Czy chcesz by gra zapami\u0119tywa\u0142a pozycj\u0119 wyrzutni z ostatniego strza\u0142u?", GameLoop.yesNoLabels);
                            break;
                        case 1:
                            // With several animals not on fire, the prompt shows the fire image with its
                            // own text, so the message itself is empty. The image is loaded once
                            // and kept in fireImage, which startFire also reads.
                            if(notOnFire > 1)
                            {
                                AnimalAttackGame.instance.setScreen(4113);
                                AnimalAttackGame.selectedAnimal = this.levelBuilder.characterType;
                                AnimalAttackGame.gameLoop.openMessageWithOptions("", GameLoop.yesNoLabels);

                                if(this.levelBuilder.fireImage == null)
                                {
                                    this.levelBuilder.fireImage = ImageUtils.loadImage("fire");
                                }

                                AnimalAttackGame.gameLoop.dialog.setAnimatedMessage("Czy mamy podpali\u0107 zwierzaki pod wyrzutni\u0105 i zwi\u0119kszy\u0107 ich si\u0142\u0119 niszczenia?", this.levelBuilder.fireImage, this.levelBuilder.fireFrameWidth);
                            }
                            else
                            {
                                AnimalAttackGame.instance.setScreen(4098);
                                AnimalAttackGame.selectedAnimal = this.levelBuilder.characterType;
                                AnimalAttackGame.gameLoop.openMessageWithOptions("Czy mamy podpali\u0107 zwierzaka by zwi\u0119kszy\u0107 jego si\u0142\u0119 niszczenia?", GameLoop.yesNoLabels);
                            }
                            break;
                        case 2:
                            AnimalAttackGame.instance.setScreen(4099);
                            AnimalAttackGame.selectedAnimal = this.levelBuilder.characterType;
                            AnimalAttackGame.gameLoop.openMessageWithOptions("Czy mamy kupi\u0107 bullet-time na ten strza\u0142?", GameLoop.yesNoLabels);
                            break;
                        case 3:
                            AnimalAttackGame.instance.setScreen(4101);
                            AnimalAttackGame.selectedAnimal = this.levelBuilder.characterType;
                            AnimalAttackGame.gameLoop.openMessageWithOptions("Czy chcesz widzie\u0107 trajektori\u0119 lotu przed kolejnym strza\u0142em?", GameLoop.yesNoLabels);
                            break;
                        default:
                            AnimalAttackGame.gameLoop.openMessage("Masz wszystkie dodatki do zwierzaka. Strzelaj!");
                    }

                    // The cursor moves past the offer just shown and wraps after 4, so 3 becomes 4
                    // and 4 becomes 0. saveGame then stores the new position.
                    if(AnimalAttackGame.shotOfferCursor > 3)
                    {
                        AnimalAttackGame.shotOfferCursor = 0;
                        next = 0;
                    }
                    else
                    {
                        next = AnimalAttackGame.shotOfferCursor + 1;
                    }

                    AnimalAttackGame.shotOfferCursor = next;
                    AnimalAttackGame.instance.saveGame();
                    break;
                }

                return;
            // helpOfferCursor is the cursor over level-help offers: 0 launcher memory, 1 halve the
            // bears' life, 2 infinite animals. Cursor 0 is skipped while medalsPending. Cursor 2
            // falls back to 0 when hpCutAvailable and is then checked again. For example, 2 with
            // both flags set shows offer 1.
            case 1:
                AnimalAttackGame.state = 4;
                LevelBuilder.lastState = LevelBuilder.state;

                if(AnimalAttackGame.helpOfferCursor == 0 && medalsPending)
                {
                    ++AnimalAttackGame.helpOfferCursor;
                }

                if(AnimalAttackGame.helpOfferCursor == 2 && hpCutAvailable)
                {
                    AnimalAttackGame.helpOfferCursor = 0;
                }

                if(AnimalAttackGame.helpOfferCursor == 0 && medalsPending)
                {
                    ++AnimalAttackGame.helpOfferCursor;
                }

                switch(AnimalAttackGame.helpOfferCursor)
                {
                    case 0:
                        AnimalAttackGame.instance.setScreen(4103);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Czy chcesz by gra zapami\u0119tywa\u0142a pozycj\u0119 wyrzutni z ostatniego strza\u0142u?", GameLoop.yesNoLabels);
                        break;
                    case 1:
                        AnimalAttackGame.instance.setScreen(4104);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Chcesz odj\u0105\u0107 nied\u017awiedziom po\u0142ow\u0119 ich \u017cywotno\u015bci i sko\u0144czy\u0107 z nimi?", GameLoop.yesNoLabels);
                        break;
                    case 2:
                        AnimalAttackGame.instance.setScreen(4110);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Dokup niesko\u0144czon\u0105 ilo\u015b\u0107 zwierzak\u00f3w: \u017c\u00f3\u0142wi, kr\u00f3lik\u00f3w i skunks\u00f3w!", GameLoop.yesNoLabels);
                }

                // The help rotation runs 0, 1, 2 and back to 0. For example, showing offer 1
                // stores 2, and showing offer 2 stores 0.
                if(AnimalAttackGame.helpOfferCursor > 1)
                {
                    AnimalAttackGame.helpOfferCursor = 0;
                    next = 0;
                }
                else
                {
                    next = AnimalAttackGame.helpOfferCursor + 1;
                }

                AnimalAttackGame.helpOfferCursor = next;
                AnimalAttackGame.instance.saveGame();
                break;
            case 2:
                AnimalAttackGame.state = 4;
                // disasterOfferCursor alternates between earthquake (0) and meteor shower (1). Any other
                // value throws an Error.
                switch(AnimalAttackGame.disasterOfferCursor)
                {
                    case 0:
                        AnimalAttackGame.instance.setScreen(4107);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Pozosta\u0142 Ci jeden zwierzak i ponad jeden nied\u017awied\u017a do ubicia. Czy chcesz wywo\u0142a\u0107 trz\u0119sienie ziemi?", GameLoop.yesNoLabels);
                        break;
                    case 1:
                        AnimalAttackGame.instance.setScreen(4108);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Pozosta\u0142 Ci jeden zwierzak i ponad jeden nied\u017awied\u017a do ubicia. Czy chcesz sprowadzi\u0107 deszcz meteoryt\u00f3w?", GameLoop.yesNoLabels);
                        break;
                    default:
                        throw new Error("Scene.showSuggestion() " + type + " " + AnimalAttackGame.disasterOfferCursor);
                }

                // The stored cursor flips between 0 and 1 after each disaster prompt.
                if(AnimalAttackGame.disasterOfferCursor > 0)
                {
                    AnimalAttackGame.disasterOfferCursor = 0;
                    next = 0;
                }
                else
                {
                    next = AnimalAttackGame.disasterOfferCursor + 1;
                }

                AnimalAttackGame.disasterOfferCursor = next;
                AnimalAttackGame.instance.saveGame();
                break;
            case 3:
                AnimalAttackGame.state = 4;
                LevelBuilder.lastState = LevelBuilder.state;

                // The skip offer (4106) becomes the buy-animals offer (4105) when this level is
                // already marked done or is level 50, so level 50 never offers a skip.
                if(subState == 4106 && (levelDone[AnimalAttackGame.level - 1] > 0 && levelDone[AnimalAttackGame.level - 1] < 4 || AnimalAttackGame.level == 50))
                {
                    subState = 4105;
                }

                switch(subState)
                {
                    case 4105:
                        AnimalAttackGame.instance.setScreen(4105);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Nie daj im si\u0119 tak szczerzy\u0107, dokup komplet zwierzak\u00f3w i doko\u0144cz dzie\u0142a, chcesz?", GameLoop.yesNoLabels);
                        break;
                    case 4106:
                        AnimalAttackGame.instance.setScreen(4106);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Chcesz omin\u0105\u0107 t\u0119 plansz\u0119?", GameLoop.yesNoLabels);
                        break;
                    default:
                        throw new Error("Scene.showSuggestion() " + type + " " + AnimalAttackGame.levelsDone);
                }

                // This case and case 4 return early, so they clear the input block themselves.
                GameLoop.inputBlocked = false;
                return;
            case 4:
                AnimalAttackGame.state = 4;
                // Only 4109 and 4111 open a dialog; any other subState still sets state 4 and
                // unblocks input without throwing.
                switch(subState)
                {
                    case 4109:
                        AnimalAttackGame.instance.setScreen(4109);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Wygrywasz! Czy chcesz dokupi\u0107 4 je\u017ce + 3 wiewi\u00f3ry i dalej rozwala\u0107 klocki, by zdoby\u0107 maksymaln\u0105 ilo\u015b\u0107 punkt\u00f3w?", GameLoop.yesNoLabels);
                        break;
                    case 4111:
                        AnimalAttackGame.instance.setScreen(4111);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Wygrywasz! Zosta\u0142y Ci jeszcze zwierzaki! Czy chcesz dalej rozwala\u0107 klocki, by zdoby\u0107 maksymaln\u0105 ilo\u015b\u0107 punkt\u00f3w?", GameLoop.yesNoLabels);
                }

                GameLoop.inputBlocked = false;
                return;
            default:
                // Reached for any type above 4 or below 0; only the four subStates listed are
                // accepted.
                AnimalAttackGame.state = 4;
                switch(subState)
                {
                    case 4101:
                        AnimalAttackGame.instance.setScreen(4101);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Czy chcesz widzie\u0107 trajektori\u0119 lotu przed kolejnym strza\u0142em?", GameLoop.yesNoLabels);
                        GameLoop.inputBlocked = false;
                        break;
                    case 4107:
                        AnimalAttackGame.instance.setScreen(4107);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Czy chcesz wywo\u0142a\u0107 trz\u0119sienie ziemi?", GameLoop.yesNoLabels);
                        GameLoop.inputBlocked = false;
                        break;
                    case 4108:
                        AnimalAttackGame.instance.setScreen(4108);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Czy chcesz sprowadzi\u0107 deszcz meteoryt\u00f3w?", GameLoop.yesNoLabels);
                        GameLoop.inputBlocked = false;
                        break;
                    case 4112:
                        AnimalAttackGame.instance.setScreen(4112);
                        AnimalAttackGame.gameLoop.openMessageWithOptions("Czy chcesz zdoby\u0107 z\u0142oty medal i uzyska\u0107 maksymaln\u0105 ilo\u015b\u0107 punkt\u00f3w?", GameLoop.yesNoLabels);
                        GameLoop.inputBlocked = false;
                        break;
                    default:
                        throw new Error("Scene.showSuggestion(): Illegal subState=" + subState);
                }
        }

        // Reached after type 0 shows an offer and after types 1, 2 and the default case.
        GameLoop.inputBlocked = false;
    }

    public final boolean isBurning(int slot)
    {
        return this.levelBuilder.isBurning(slot);
    }

    public final int getTypeCount(int type)
    {
        return this.levelBuilder.typeCounts[type];
    }

    @Override
    public final void update()
    {
        this.levelBuilder.update();
    }

    @Override
    public final void onKey(int keyCode, int gameAction)
    {
        this.levelBuilder.onKey(keyCode, gameAction);
    }

    public final void dispose()
    {
        this.levelBuilder.dispose();
        // levelBuilder is null after this, so no other method may be called on this scene. The tutorial
        // is released only while suggestions are enabled.
        this.levelBuilder = null;

        if(suggestionsEnabled && this.tutorial != null)
        {
            this.tutorial.release();
        }

        System.gc();
    }

    @Override
    public final void onKeyReleased(int keyCode, int gameAction)
    {
        this.levelBuilder.onKeyReleased(keyCode, gameAction);
    }

    public final int[] selectCharacter(int type)
    {
        this.levelBuilder.selectCharacter(type);
        // Returns the same array object the builder holds, not a copy.
        return this.levelBuilder.characterTypes;
    }

    /** Puts the fire image on the given slot. */
    public final void startFire(int slot)
    {
        if(this.levelBuilder.fireImage != null)
        {
            this.levelBuilder.setOnFire(this.levelBuilder.fireImage, slot);
        }
        else
        {
            // Without a cached fire image, a fresh copy is loaded and is not stored in
            // fireImage.
            this.levelBuilder.setOnFire(ImageUtils.loadImage("fire"), slot);
        }
    }

    /** Loads the background if needed and switches the level to the given state. */
    public final void setLevelState(int stateId)
    {
        if(this.levelBuilder.backgroundImages == null)
        {
            this.levelBuilder.loadBackground(false);
        }

        this.levelBuilder.setState(stateId, -1);
    }

    @Override
    public final void onBack()
    {
        // Back is ignored while either chooser is open.
        if(AnimalAttackGame.subState != 4121 && AnimalAttackGame.subState != 4120)
        {
            this.levelBuilder.onBack();
        }
    }

    @Override
    public final void onRightSoftKey()
    {
        if(AnimalAttackGame.subState != 4121 && AnimalAttackGame.subState != 4120)
        {
            this.levelBuilder.onRightSoftKey();
        }
        else if(AnimalAttackGame.subState == 4120)
        {
            // In the animal chooser, the INFO soft key set by showAnimalChooser opens screen 4122
            // with the description of the preselected animal. It does so only when that index lies
            // within charImages.
            if(AnimalAttackGame.selectedAnimal >= 0 && AnimalAttackGame.selectedAnimal < this.levelBuilder.charImages.length)
            {
                AnimalAttackGame.gameLoop.closeDialog();
                AnimalAttackGame.instance.setScreen(4122);
                AnimalAttackGame.gameLoop.openDialog(this.getAnimalImage(AnimalAttackGame.selectedAnimal), AnimalAttackGame.animalDescriptions[AnimalAttackGame.selectedAnimal]);
            }
        }
        else if(AnimalAttackGame.subState == 4121)
        {
            // Add-on 0 has no help. For the others, the help text index is one higher than the
            // add-on, e.g. add-on 2 reads addonHelpTexts[3].
            if(AnimalAttackGame.selectedAddon <= 0)
            {
                return;
            }

            AnimalAttackGame.gameLoop.closeDialog();
            AnimalAttackGame.instance.setScreen(4123);
            AnimalAttackGame.gameLoop.openDialog(this.menuIcons[AnimalAttackGame.selectedAddon], AnimalAttackGame.addonHelpTexts[AnimalAttackGame.selectedAddon + 1]);
        }
    }

    /**
     * Jumps directly to a specific level.
     *
     * @param levelNumber 1-indexed level number.
     */
    public final void enterLevel(int levelNumber)
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);
        // The level is set and the session saved before startLevel, so a saved session already
        // points at the new level.
        AnimalAttackGame.level = levelNumber;
        AnimalAttackGame.saveSession();
        this.levelBuilder.startLevel(levelNumber);
    }

    /** The type of the animal in the launcher. */
    public final int getCharacterType()
    {
        return this.levelBuilder.characterType;
    }

    /**
     * Level start with the level clamped to at most 50.
     */
    public final void enterLevelLimited(int levelNumber)
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);
        // For example, 51 becomes 50.
        levelNumber = Math.min(levelNumber, 50);

        // On a level that is a multiple of 10, such as 20, AnimalAttackGame.level is left
        // unchanged and the requested number is dropped.
        if(AnimalAttackGame.level % 10 != 0)
        {
            AnimalAttackGame.level = levelNumber;
        }

        // State 9 is chosen when no enemy is left and either more than one animal remains,
        // or one remains and the level's bonusRound is set. Otherwise state 10 is used.
        if(PhysicsWorld.enemiesLeft == 0 && (this.levelBuilder.characterCount > 1 || this.levelBuilder.characterCount > 0 && this.levelBuilder.bonusRound))
        {
            this.levelBuilder.setState(9, -1);
        }
        else
        {
            this.levelBuilder.setState(10, -1);
        }
    }

    public final void fillAnimals()
    {
        this.levelBuilder.fillSlots();
    }

    public final void setAllOnFire()
    {
        this.levelBuilder.setAllOnFire();
    }

    /**
     * Loads the add-on icons and opens the add-on picker.
     */
    protected final void showAddonChooser()
    {
        // Frees the unused animal images first, so memory is available for the five add-on icons.
        this.levelBuilder.releaseUnusedCharacterImages();
        AnimalAttackGame.state = 4;
        AnimalAttackGame.instance.setScreen(4121);

        try
        {
            // menuIcons is allocated in showAnimalChooser, so this must run after it. If memory
            // runs out, the icons loaded so far stay and the rest stay null.
            menuIcons[1] = ImageUtils.loadImage("menuIconSandglass");
            menuIcons[2] = ImageUtils.loadImage("menuIconArrows");
            menuIcons[3] = ImageUtils.loadImage("menuIconAim");
            menuIcons[4] = ImageUtils.loadImage("menuIconFire");
            menuIcons[5] = ImageUtils.loadImage("menuIconInfinity");
        }
        catch (OutOfMemoryError error)
        {
        }

        // Animal 1 gets randomInt(3) + 2 and the others get randomInt(4) + 1. The result indexes
        // menuIcons, so it must stay within 0..5.
        if(AnimalAttackGame.selectedAnimal == 1)
        {
            AnimalAttackGame.selectedAddon = ImageUtils.randomInt(3) + 2;
        }
        else
        {
            AnimalAttackGame.selectedAddon = ImageUtils.randomInt(4) + 1;
        }

        AnimalAttackGame.gameLoop.openDialogWithOptions(menuIcons[AnimalAttackGame.selectedAddon], "Wybierz dodatek kt\u00f3ry chcesz wykorzysta\u0107:", GameLoop.bonusNames);
        // The dialog starts on the preselected add-on, and choices are reported back to this scene
        // as its listener.
        AnimalAttackGame.gameLoop.dialog.selectedButton = AnimalAttackGame.selectedAddon;
        AnimalAttackGame.gameLoop.dialog.setListener(this);
    }

    /** Opens the animal chooser with a random unused animal preselected; returns whether it was opened. */
    protected final boolean showAnimalChooser()
    {
        // The condition reduces to suggestions off or suggestion stage 8; otherwise nothing opens
        // and false is returned.
        if(!suggestionsEnabled || suggestionsEnabled && suggestionStage == 8)
        {
            // A new six-slot array is made on each call. Slot 0 gets the OK icon here, and
            // showAddonChooser fills slots 1 to 5.
            this.menuIcons = new Image[6];
            this.levelBuilder.loadCharacterImages();

            try
            {
                this.menuIcons[0] = ImageUtils.loadImage("menuIconOk");
            }
            catch (OutOfMemoryError error)
            {
            }

            // The current level state is saved so finishRound can restore it after the dialog.
            LevelBuilder.lastState = LevelBuilder.state;
            AnimalAttackGame.state = 4;
            AnimalAttackGame.instance.setScreen(4120);
            int[] counts = this.levelBuilder.typeCounts;
            // Sized like typeCounts, so every zero-count slot fits.
            int[] unused = new int[counts.length];
            int index = 0;
            int unusedCount = 0;

            // Collects the types whose count is zero. For example, counts {2, 0, 1, 0} give unused
            // {1, 3}, and one of those two is picked at random.
            while(index < counts.length)
            {
                if(counts[index] == 0)
                {
                    unused[unusedCount] = index;
                    ++unusedCount;
                }

                ++index;
            }

            if(unusedCount == 0)
            {
                // If every type is already in use, the animal in the launcher is preselected.
                AnimalAttackGame.selectedAnimal = this.levelBuilder.characterType;
            }
            else
            {
                AnimalAttackGame.selectedAnimal = unused[ImageUtils.randomInt(unusedCount)];
            }

            AnimalAttackGame.gameLoop.openDialogWithOptions(this.levelBuilder.charImages[AnimalAttackGame.selectedAnimal], "Wybierz zwierzaka do strza\u0142u:", GameLoop.characterNames);
            AnimalAttackGame.gameLoop.dialog.selectedButton = AnimalAttackGame.selectedAnimal;
            AnimalAttackGame.gameLoop.dialog.setListener(this);
            AnimalAttackGame.softKeys.setLeftText(null);
            AnimalAttackGame.softKeys.setRightText("INFO");
            GameLoop.beginTransition();
            return true;
        }
        else
        {
            return false;
        }
    }

    public final void startMeteorShower()
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);
        // The two disasters differ only in the argument passed to panToCentre; both call
        // setPlayerEnabled(false).
        this.levelBuilder.panToCentre(15);
        this.levelBuilder.setPlayerEnabled(false);
    }

    public final void startEarthquake()
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);
        this.levelBuilder.panToCentre(14);
        this.levelBuilder.setPlayerEnabled(false);
    }

    /** Level completed: stores the level score and shows the result medal. */
    public final void recordResult()
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);
        // Marks the level done with 1 and stores the maximum score, not the score reached. For
        // example, maxScore 12000 becomes the digits 1, 2, 0, 0, 0.
        levelDone[AnimalAttackGame.level - 1] = 1;
        levelScores[AnimalAttackGame.level - 1] = this.levelBuilder.maxScore;
        this.levelBuilder.medalImage = ImageUtils.adjustHsv(ImageUtils.loadImage("resultMedal"), 48, 100, 120);
        this.levelBuilder.medalRank = 1;
        this.levelBuilder.score = this.levelBuilder.maxScore;
        this.levelBuilder.scoreDigits = Integer.toString(this.levelBuilder.score).toCharArray();
        // Clearing enemiesLeft before state 10 makes the result count as a level with no enemies
        // remaining.
        PhysicsWorld.enemiesLeft = 0;
        this.levelBuilder.setState(10, -1);
    }

    /** Continues with the next animal if more than one is left, otherwise shows the result screen. */
    public final void retryOrContinue()
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);

        if(this.levelBuilder.characterCount > 1)
        {
            this.levelBuilder.nextAnimal();
            this.levelBuilder.setState(2, -1);
        }
        else
        {
            // With one animal or fewer left, the result screen is built with false and shown in
            // level state 7.
            this.levelBuilder.buildResultScreen(false);
            this.levelBuilder.setState(7, -1);
        }
    }

    public final void resetLevel()
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);
        this.levelBuilder.resetResultSlide();
        // Unlike restartLevel, this rebuilds the animal lineup with initCharacters before taking
        // the next animal.
        this.levelBuilder.initCharacters();
        this.levelBuilder.nextAnimal();
        this.levelBuilder.loadCharacterImages();
        this.levelBuilder.panToLauncher();
    }

    public final void restartLevel()
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);
        this.levelBuilder.resetResultSlide();
        // Keeps the current animals and only moves on to the next one before panning back to the
        // launcher.
        this.levelBuilder.nextAnimal();
        this.levelBuilder.loadCharacterImages();
        this.levelBuilder.panToLauncher();
    }

    public final void resumeSession()
    {
        AnimalAttackGame.state = 3;
        AnimalAttackGame.instance.setScreen(0);
        // Ends in level state 2, the same state retryOrContinue uses when moving to the next
        // animal.
        this.levelBuilder.resetAnimal();
        this.levelBuilder.setState(2, -1);
    }

    /**
     * A pending tutorialStarting is consumed here exactly once, and the tutorial is built in place
     * of the usual level exit. Any other exit goes to levelBuilder.onExit().
     */
    @Override
    public final void onExit()
    {
        if(tutorialStarting)
        {
            tutorialStarting = false;
            System.out.println("Game.startTutorial()");
            if(this.tutorial == null)
            {
                // The tutorial is built once with the soft-arrow image and reused on every later
                // start.
                this.tutorial = new TutorialScreen(this, this.levelBuilder.softArrowImage);
            }

            GameLoop loop = AnimalAttackGame.gameLoop;
            loop.graphics.canvas.getMatrix(Graphics.matrix);
            Graphics.matrix.getValues(Graphics.matrixValues);
            // Entries 2 and 5 of the canvas matrix values are read as the x and y offsets,
            // truncated to int.
            int offsetX = (int)Graphics.matrixValues[2];
            loop.graphics.canvas.getMatrix(Graphics.matrix);
            Graphics.matrix.getValues(Graphics.matrixValues);
            int offsetY = (int)Graphics.matrixValues[5];
            // render with the current translation undone, then restore it
            loop.graphics.translate(-offsetX, -offsetY);
            loop.render(loop.graphics);
            loop.graphics.translate(offsetX, offsetY);
            // The level frame is copied into the tutorial background only if this scene is still
            // the current screen.
            Component current = AnimalAttackGame.gameLoop.getCurrentScreen();

            try
            {
                // The background is a full-screen image. If memory runs out, it is left null, the
                // error is kept in GameLoop.lastError and the tutorial still starts.
                this.tutorial.background = Image.create(GameLoop.screenWidth, GameLoop.screenHeight);

                if(current == this)
                {
                    this.levelBuilder.drawFrame(this.tutorial.background.getGraphics(), true, false);
                }
            }
            catch (OutOfMemoryError error)
            {
                System.gc();
                this.tutorial.background = null;
                GameLoop.lastError = error;
            }

            // The level background is released only after the frame was captured, and only if this
            // scene was current.
            if(current == this)
            {
                this.levelBuilder.releaseBackground();
            }

            // Sprites are loaded once, together with the button sprite, and the null tutorSprite
            // marks the first run.
            if(this.tutorial.tutorSprite == null)
            {
                this.tutorial.loadSprites();
                this.tutorial.buttonSprite = this.levelBuilder.softArrowImage;
            }

            // The tutorial is set to stage 18 before it becomes the current screen.
            this.tutorial.setStage(18);
            AnimalAttackGame.gameLoop.setScreen(this.tutorial);
        }
        else
        {
            this.levelBuilder.onExit();
        }
    }
}
