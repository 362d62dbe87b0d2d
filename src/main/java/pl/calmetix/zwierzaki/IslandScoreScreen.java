/*
 * Shows score totals for five islands of ten levels each, then waits for the player to leave. The
 * constructor sums Scene's per-level scores, medals and hits into per-island arrays and grand
 * totals. draw moves a frame-driven state machine, kept in the static state, forward one step per
 * call. Bars cut from the scoresBG sheet slide in (0), counters reveal over a few frames (1), and
 * a bouncing marker shows the current island while input is open (2). The bars then slide out (3,
 * 4), and state 5 releases resources and hands over to a new MainMenu. onRightSoftKey, reached
 * from touch and keys, either starts that exit or first moves the game past the current level.
 */
package pl.calmetix.zwierzaki;

public final class IslandScoreScreen extends GameScreen
{
    /**
     * Static, so it is shared with other instances and nulled by release; draw skips it while
     * null.
     */
    protected static Image background;
    /**
     * Frame-machine state: 0 slide-in, 1 reveal, 2 idle with input, 3 slide-out, 4 and 5 exit;
     * each constructor resets it to 0.
     */
    private static int state;
    private int totalScore = 0;
    /**
     * How many bars, counted from index 0, have started sliding out in state 3; each count grows
     * every second frame up to 5 and 8, so the bars leave one after another.
     */
    private int vBarCount = 1;
    private int hBarCount = 1;
    private int frameCounter = 0;
    /**
     * Reveal counters for state 1: how many digits, medal counts, hit counts, totals and
     * total-score digits are drawn; setState resets them to 0.
     */
    private int revealDigits = 0;
    private int revealMedals = 0;
    private int revealHits = 0;
    private int revealTotals = 0;
    private int revealTotalDigits = 0;
    /**
     * The top 344 rows of this sheet are cut into the five upper bars and the rows below into the
     * eight lower bars.
     */
    private Image scoresSheet = ImageUtils.loadImage("scoresBG");
    /**
     * Horizontal shift set by game actions -4 and -3 and added to the translation of everything
     * drawn.
     */
    private int scrollOffset = 0;
    /**
     * Scene.advancePending as it was at construction; if set, the exit goes to the map. onRightSoftKey
     * reads Scene.advancePending again at the moment it runs.
     */
    private boolean advancing = Scene.advancePending;
    private BitmapFont font = BitmapFont.fontNumbers;
    /**
     * Both width lists add up to 800 pixels, so the upper and lower rows each span the same
     * 800-pixel strip of the sheet.
     */
    private final int[] barWidths = { 162, 158, 158, 158, 164 };
    private final int[] hBarWidths = { 122, 93, 93, 93, 93, 93, 93, 120 };
    /**
     * Height of the lower sheet region: the screen height left below the 344-pixel upper bars.
     */
    private final int baseY = GameLoop.screenHeight - 344;
    /**
     * Per-bar displacement: negative pushes a bar off screen, upward for barOffsetsV and downward
     * for barOffsetsH, and 0 means in place.
     */
    private int[] barOffsetsV;
    private int[] barOffsetsH;
    /**
     * Number of leading vertical bar indices still sliding in; bars 0 to 2 are animated and
     * mirrored onto 4 to 2.
     */
    private int activeV = 3;
    private int activeH;
    private int[] islandScores;
    private int[] medalCounts;
    private int[] islandHits;
    private int[] totals;

    /**
     * Takes one snapshot of Scene's data; later changes in Scene do not show on this screen.
     */
    public IslandScoreScreen()
    {
        barOffsetsV = new int[5];
        barOffsetsH = new int[8];

        int bar;
        for (bar = 0; bar < 3; bar++) {
            // The shift binds after the subtraction, so bar 0 starts 344 plus 8 screen heights up,
            // bar 1 plus 4, bar 2 plus 2. A 480-pixel screen gives bar 0 at -4184. Copying to 4 -
            // bar makes the row symmetric, with bar 2 as its own mirror.
            barOffsetsV[bar] = -344 - (1 << 3 - bar) * GameLoop.screenHeight;
            barOffsetsV[4 - bar] = barOffsetsV[bar];
        }

        // Four mirrored pairs of lower bars slide in.
        activeH = 4;
        for (bar = 0; bar < 4; bar++) {
            // Bar 0 starts baseY plus 8 screen heights away and bar 3 baseY plus 1; a height of
            // 480 gives baseY 136, bar 3 at -616 and bar 0 at -3976.
            barOffsetsH[bar] = -baseY - (1 << 4 - bar) * GameLoop.screenHeight / 2;
            barOffsetsH[7 - bar] = barOffsetsH[bar];
        }

        islandScores = new int[5];
        // Three medal slots and two hit slots per island.
        medalCounts = new int[15];
        islandHits = new int[10];
        // Levels are stored ten per island at index island * 10 + lvl. levelHits holds two values
        // per level.
        for (int island = 0; island < 5; island++) {
            for (int lvl = 0; lvl < 10; lvl++) {
                int idx = island * 10 + lvl;
                islandScores[island] += Scene.levelScores[idx];
                int medal = Scene.levelDone[idx];
                if (medal > 0 && medal < 4) {
                    // Medal values 1 to 3 map to slots island*3 + 0 to 2, so island 2 with medal 3
                    // lands at 8; any other value, such as 0 or 4, is not counted.
                    medalCounts[medal + island * 3 - 1]++;
                }
                islandHits[island << 1] += Scene.levelHits[idx << 1];
                islandHits[(island << 1) + 1] += Scene.levelHits[(idx << 1) + 1];
            }
        }

        for (int island = 0; island < islandScores.length; island++) {
            // Capping before the totals are summed keeps each island within the four digit slots
            // draw uses, and totalScore at most 49995.
            islandScores[island] = Math.min(9999, islandScores[island]);
        }

        int goldTotal = 0;
        int silverTotal = 0;
        int bronzeTotal = 0;
        int bigHitsTotal = 0;
        int smallHitsTotal = 0;
        for (int island = 0; island < 5; island++) {
            // goldTotal, silverTotal and bronzeTotal sum medal values 1, 2 and 3 across the
            // islands.
            goldTotal += medalCounts[island * 3];
            silverTotal += medalCounts[island * 3 + 1];
            bronzeTotal += medalCounts[island * 3 + 2];
            bigHitsTotal += islandHits[island << 1];
            smallHitsTotal += islandHits[(island << 1) + 1];
            totalScore += islandScores[island];
        }

        // The order matches the five total cells that draw paints from left to right.
        totals = new int[] { goldTotal, silverTotal, bronzeTotal, bigHitsTotal, smallHitsTotal };
        state = 0;
    }

    /**
     * draw calls this in state 5 and returns without painting, since the bar and text code would
     * read these nulled fields.
     */
    public final void release()
    {
        islandHits = null;
        medalCounts = null;
        islandScores = null;
        background = null;
        scoresSheet = null;
        barOffsetsV = null;
        barOffsetsH = null;
        totals = null;
    }

    /**
     * Input stays blocked until the state-1 reveal in draw completes and opens it again.
     */
    protected final void setState(int newState)
    {
        IslandScoreScreen.state = newState;
        revealDigits = 0;
        revealMedals = 0;
        revealHits = 0;
        revealTotals = 0;
        revealTotalDigits = 0;
        GameLoop.inputBlocked = true;
    }

    /**
     * Each call first advances the state by one frame, then paints; state 5 returns before any
     * painting.
     */
    @Override
    public final void draw(Graphics graphics)
    {
        int col;
        int offset;
        int width;
        int xPos;

        if (state == 0) {
            for (col = 0; col < activeV; col++) {
                // x*4/5 in integer arithmetic truncates toward zero, so a negative offset shrinks
                // by a fifth per frame and reaches 0 (-5, -4, -3, -2, -1, 0). Shrinking activeV as
                // a bar lands relies on the highest active index landing first, which the larger
                // starting distances of lower indices ensure.
                barOffsetsV[col] = (barOffsetsV[col] << 2) / 5;
                barOffsetsV[4 - col] = barOffsetsV[col];
                if (barOffsetsV[col] >= 0) {
                    barOffsetsV[col] = 0;
                    activeV--;
                }
            }
            for (col = 0; col < activeH; col++) {
                barOffsetsH[col] = (barOffsetsH[col] << 2) / 5;
                barOffsetsH[7 - col] = barOffsetsH[col];
                if (barOffsetsH[col] >= 0) {
                    barOffsetsH[col] = 0;
                    activeH--;
                }
            }
            if (activeV == 0 && activeH == 0) {
                state = 1;
            }
        }
        else if (state == 1) {
            // Each counter steps up by one per frame to its cap; the seven total-score digits take
            // longest, so the reveal lasts seven frames before state 2 opens input.
            revealHits = Math.min(2, revealHits + 1);
            revealMedals = Math.min(3, revealMedals + 1);
            revealDigits = Math.min(4, revealDigits + 1);
            revealTotals = Math.min(totals.length, revealTotals + 1);
            revealTotalDigits = Math.min(7, revealTotalDigits + 1);
            if (revealTotalDigits == 7 && revealTotals == totals.length &&
                    revealHits == 2 && revealMedals == 3 && revealDigits == 4) {
                state = 2;
                GameLoop.inputBlocked = false;
            }
        }
        else if (state != 2) {
            if (state == 3) {
                for (col = 0; col < vBarCount; col++) {
                    // Starting from 0 an offset runs 0, -2, -4, -7, -10, growing by about a
                    // quarter plus 2 per frame; only bars below vBarCount and hBarCount move.
                    barOffsetsV[col] = (barOffsetsV[col] * 5 / 4) - 2;
                }
                for (col = 0; col < hBarCount; col++) {
                    barOffsetsH[col] = (barOffsetsH[col] * 5 / 4) - 2;
                }
                frameCounter++;
                if (vBarCount < 5 && frameCounter % 2 == 0) {
                    vBarCount++;
                }
                if (hBarCount < 8 && frameCounter % 2 == 0) {
                    hBarCount++;
                }
                // Past their own heights (344 above, baseY below), the last bars of both rows are
                // off screen.
                if (barOffsetsV[4] < -344 && barOffsetsH[7] < -baseY) {
                    state = 4;
                }
            }
            else if (state == 4) {
                // One more frame is painted before state 5 tears down.
                state = 5;
            }
            else if (state == 5) {
                GameLoop.inputBlocked = true;
                release();
                if (advancing) {
                    AnimalAttackGame.instance.mainMenu = new MainMenu(null, 2061);
                }
                else {
                    AnimalAttackGame.instance.mainMenu = new MainMenu(null, 0);
                }
                return;
            }
        }

        if (background != null) {
            graphics.drawImage(background, GameLoop.originX, GameLoop.originY, 0);
        }

        // Everything until the closing translate is drawn relative to the origin plus
        // scrollOffset.
        graphics.translate(GameLoop.originX + scrollOffset, GameLoop.originY);

        xPos = 0;
        for (col = 0; col < 5; col++) {
            // Each upper bar copies its own column of the top 344 rows and draws it at the same x,
            // shifted down by its offset.
            graphics.drawRegion(scoresSheet, xPos, 0, barWidths[col], 344, 0, xPos, barOffsetsV[col], 0);
            xPos += barWidths[col];
        }

        int yPos = 0;
        for (col = 0; col < 8; col++) {
            // yPos accumulates the x of each lower piece; the piece drawn at 344 - offset sits
            // lower while its offset is negative.
            graphics.drawRegion(scoresSheet, yPos, 344, hBarWidths[col], baseY, 0, yPos, 344 - barOffsetsH[col], 0);
            yPos += hBarWidths[col];
        }

        graphics.translate(0, 0);
        graphics.setColor(0xFFFFFF);

        for (col = 0; col < revealTotals; col++) {
            String totalStr = Integer.toString(totals[col]);
            width = font.getTextWidth(totalStr);
            // Centres each total in a 69-pixel cell starting at col*94 + 40; col 1 with text 20
            // wide draws at 24 + 134 = 158.
            font.drawText(graphics, totalStr, (69 - width >> 1) + (col * 94 + 40), 435);
        }

        for (col = 0; col < 5; col++) {
            int baseX = col * 158 + 44;
            // revealMedals gates the three medal counts per island, and revealHits gates the two
            // islandHits values.
            for (int row = 0; row < revealMedals; row++) {
                int count = medalCounts[col * 3 + row];
                // Medal counts sit 40 pixels apart from col*158 + 44, on the same 158 stride as
                // the inner bars.
                font.drawTextAligned(graphics, String.valueOf(count), baseX + row * 40, 194, 2);
            }
            baseX = col * 158 + 30;
            for (int row = 0; row < revealHits; row++) {
                String hitsStr = Integer.toString(islandHits[(col << 1) + row]);
                width = font.getTextWidth(hitsStr);
                // Hit counts are centred in 51-pixel cells 59 pixels apart.
                font.drawText(graphics, hitsStr, baseX + (51 - width >> 1) + row * 59, 264);
            }
        }

        // Centres the font vertically in a 29-pixel row starting at 302.
        int digitRow = 302 + (29 - font.height >> 1);

        // Island 1 score (xPos=33, no medalBase offset)
        char[] score1Digits = Integer.toString(islandScores[0]).toCharArray();
        // Right-aligns the score in four 26-pixel slots: 57 gives offset 2, so with revealDigits 1
        // only the 5 appears in slot 2, and the next frame adds the 7 in slot 3.
        offset = 4 - score1Digits.length;
        for (col = offset; col < Math.min(revealDigits + offset, 4); col++) {
            width = font.getDigitWidth(score1Digits[col - offset]);
            font.drawText(graphics, String.valueOf(score1Digits[col - offset]),
                    (22 - width >> 1) + (col * 26 + 33), digitRow);
        }

        for (int island = 1; island < 5; island++) {
            int medalBase = island * 158;
            char[] scoreDigits = Integer.toString(islandScores[island]).toCharArray();
            offset = 4 - scoreDigits.length;
            for (col = offset; col < Math.min(revealDigits + offset, 4); col++) {
                width = font.getDigitWidth(scoreDigits[col - offset]);
                font.drawText(graphics, String.valueOf(scoreDigits[col - offset]),
                        (22 - width >> 1) + (col * 26 + (medalBase + 34)), digitRow);
            }
        }

        // Total score
        char[] totalScoreDigits = Integer.toString(totalScore).toCharArray();
        // Seven 32-pixel slots from x 544; with non-negative scores the capped totalScore has at
        // most five digits, so the two leftmost slots stay empty.
        offset = 7 - totalScoreDigits.length;
        for (col = offset; col < Math.min(revealTotalDigits + offset, 7); col++) {
            font.drawText(graphics, String.valueOf(totalScoreDigits[col - offset]),
                    (col << 5) + 544, 420);
        }

        graphics.translate(0, 0);

        // Marker over the current island once the animation has finished
        if (state == 2) {
            // Levels count from 1 here: levels 1 to 10 give island 0, and 11 to 20 give island 1.
            int islandIdx = (AnimalAttackGame.level - 1) / 10;
            int arrowX;
            if (islandIdx > 0) {
                // Centre of an inner 158-pixel bar: island 1 gives 162 + 79 = 241, the middle of
                // the 162 to 320 span. Island 0 gets 162 - 158 + 79 = 83, near the middle of the
                // 162-pixel first bar.
                arrowX = barWidths[0] + (islandIdx - 1) * 158 + 79;
            }
            else {
                arrowX = barWidths[0] - 158 + 79;
            }
            // The bounce advances once per painted frame while the marker shows.
            AnimalAttackGame.tickBounce();
            graphics.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth,
                    AnimalAttackGame.arrowHeight, 7, arrowX,
                    AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase], 17);
        }

        // Subtracts the origin and scroll offset that were added before the bars were drawn.
        graphics.translate(-GameLoop.originX - scrollOffset, -GameLoop.originY);
    }

    @Override
    public final boolean onTouch(int action, int x, int y)
    {
        switch (action) {
        case 0:
            onRightSoftKey();
            break;
        case -3:
            // Action -3 counts only inside the bottom-right box, one soft button wide and two soft
            // buttons tall; action 0 counts anywhere.
            if (x > GameLoop.screenWidth - AnimalAttackGame.softButtonWidth && y > GameLoop.screenHeight - (AnimalAttackGame.softButtonHeight << 1)) {
                onRightSoftKey();
            }
            break;
        }
        // The touch is always reported as not consumed.
        return false;
    }

    @Override
    public final void onKey(int keyCode, int gameAction)
    {
        switch (gameAction) {
        // Scrolling applies only while originX is negative. The two keys set the offset to
        // that value or to its opposite.
        case -4:
            if (GameLoop.originX < 0) {
                scrollOffset = GameLoop.originX;
            }
            break;
        case -3:
            if (GameLoop.originX < 0) {
                scrollOffset = -GameLoop.originX;
            }
            break;
        // Game actions -5 and -7 both lead to onRightSoftKey, whatever the current state.
        case -5:
            onRightSoftKey();
            break;
        case -7:
            onRightSoftKey();
            break;
        }
    }

    @Override
    public final void onKeyReleased(int keyCode, int gameAction) {}

    @Override
    public final void onBack() {}

    @Override
    public final void onRightSoftKey()
    {
        // With the flag set, leaving this screen moves past the current level. The next island
        // opens only when countOpenLevels reports all ten levels and the gold count reaches goldMedalsNeeded
        // for this island.
        if (Scene.advancePending) {
            // Same level-to-island mapping as the marker in draw.
            int islandIdx = (AnimalAttackGame.level - 1) / 10;
            int goldCount = AnimalAttackGame.countGoldMedals(islandIdx);
            int reqGold = AnimalAttackGame.goldMedalsNeeded[islandIdx];
            int openLevels = AnimalAttackGame.countOpenLevels(islandIdx);
            if (openLevels != 10 || goldCount < reqGold) {
                // levelDone is indexed by level itself here, while islandIdx uses level - 1.
                if (Scene.levelDone[AnimalAttackGame.level] > 0) {
                    Scene.levelDone[AnimalAttackGame.level] =
                            Scene.levelDone[AnimalAttackGame.level] == 0 ? 4 : Scene.levelDone[AnimalAttackGame.level];
                    // After the save, setState(5) makes the next draw release this screen and open
                    // MainMenu.
                    AnimalAttackGame.level++;
                    AnimalAttackGame.instance.saveSession();
                    setState(5);
                }
                else {
                    // Instead of leaving, this path switches screens and opens a yes/no prompt,
                    // with level unchanged.
                    MainMenu.state = 2;
                    AnimalAttackGame.instance.setScreen(2063);
                    String prompt;
                    // Each count picks one of three word endings, for 1, for 2 to 4, and for
                    // anything else; a goldCount of 0 has its own sentence.
                    if (openLevels < 10) {
                        prompt = "Aby dosta\u0107 si\u0119 na kolejn\u0105 wysp\u0119 musisz odblokowa\u0107 " +
                                 "wszystkie plansze na obecnej i zdoby\u0107 " + reqGold;
                        if (reqGold == 1) {
                            prompt += " z\u0142oty medal. ";
                        }
                        else if (reqGold > 1 && reqGold < 5) {
                            prompt += " z\u0142ote medale. ";
                        }
                        else {
                            prompt += " z\u0142otych medali. ";
                        }
                    }
                    else {
                        if (goldCount == 0) {
                            prompt = "Nie uda\u0142o Ci si\u0119 zdoby\u0107 \u017cadnych z\u0142otych medali na obecnej wyspie. ";
                        }
                        else if (goldCount == 1) {
                            prompt = "Uda\u0142o Ci si\u0119 zdoby\u0107 1 z\u0142oty medal na obecnej wyspie. ";
                        }
                        else if (goldCount > 1 && goldCount < 5) {
                            prompt = "Uda\u0142o Ci si\u0119 zdoby\u0107 " + goldCount +
                                     " z\u0142ote medale na obecnej wyspie. ";
                        }
                        else {
                            prompt = "Uda\u0142o Ci si\u0119 zdoby\u0107 " + goldCount +
                                     " z\u0142otych medali na obecnej wyspie. ";
                        }
                        prompt += "Aby dosta\u0107 si\u0119 na nast\u0119pn\u0105, musisz ich posiada\u0107 " +
                                  AnimalAttackGame.goldMedalsNeeded[islandIdx] + ". ";
                    }
                    prompt += "Czy przenie\u015b\u0107 Ci\u0119 tam ju\u017c teraz?";
                    AnimalAttackGame.gameLoop.openMessageWithOptions(prompt, GameLoop.yesNoLabels);
                }
            }
            else {
                // A levelDone of 0 becomes 4, outside the 1 to 3 range the constructor counts, so
                // the level is marked done without adding to any medal tally.
                Scene.levelDone[AnimalAttackGame.level] =
                        Scene.levelDone[AnimalAttackGame.level] == 0 ? 4 : Scene.levelDone[AnimalAttackGame.level];
                AnimalAttackGame.level++;
                AnimalAttackGame.instance.saveSession();
                setState(5);
            }
        }
        else {
            // Without the flag, the screen runs the exit animation from state 3. With advancing set it
            // leaves at once through state 5.
            setState(advancing ? 5 : 3);
        }
    }
}
