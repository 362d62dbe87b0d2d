/*
 * Shows a scrolling level-selection map with five swaying islands that carry fifty level marks,
 * and moves a rotating highlight between those marks. The constructor loads images and derives
 * every layout constant from the screen size and the background tiles. draw then runs a phase
 * machine held in the static phase field: setup (0), islands dropping in (1), the settled map (2),
 * a highlight gliding along a precomputed path (10), and 3 to 5 leading back to a new MainMenu.
 * onKey and onTouch change currentLevel, selectedLevel, targetX and targetY, and updateCamera
 * turns the target into camera and background offsets. update only rotates the highlight image.
 */
package pl.calmetix.zwierzaki;

/**
 * The width and height fields from GameScreen are set in the constructor to the full map size, two
 * tiles wide and one tile of each row tall.
 */
public final class IslandMapScreen extends GameScreen {
   /**
    * Frame count that drives the island sway; animateIslands advances it, and onKey reads it to
    * predict where an island will be when a path ends.
    */
   private int frameCounter = 0;
   /**
    * Static, so all instances share it, and the constructor resets it to 0; draw uses the values 0
    * to 5 and 10.
    */
   private static int phase;
   /**
    * Islands whose drop offset has reached 0, counted again from zero in every phase 1 frame.
    */
   private int settledCount = 0;
   private int cloudTick = 0;
   /**
    * Index into pathPoints and pathTargets while phase 10 runs.
    */
   private int animStep;
   /**
    * Highlight path built by onKey with 9 or 17 entries: island-relative mark positions when it
    * stays on one island, map positions at both ends when it crosses islands.
    */
   private int[][] pathPoints;
   /**
    * Camera target for each path step, filled only for a path that crosses islands and otherwise
    * left at zero.
    */
   private int[][] pathTargets;
   /**
    * True while the camera target tracks currentIsland each frame; touch action -1 clears it.
    */
   private boolean idle;
   /**
    * True while phase 2 glides targetX and targetY toward targetIsland.
    */
   private boolean followingIsland;
   private int targetIsland;
   /**
    * Island indices that sortIslands orders by base y, largest first.
    */
   private int[] islandOrder;
   /**
    * Rotation passed to MathUtil.rotateImage; update raises it by π/20 each call.
    */
   private float highlightAngle;
   /**
    * Level made current by an earlier tap, so a second tap on it enters the level; -1 when there
    * is none.
    */
   private int lastTapped;
   /**
    * Level whose mark was under the pointer at touch action -3, or -1.
    */
   private int pressedMark;
   private Image markImage;
   private Image markUnlockedImage;
   /**
    * Side of the square highlight; only the image width is read, so the image is treated as
    * square.
    */
   private int highlightSize;
   /**
    * Unrotated source pixels of the highlight, kept so each rotation starts from the original.
    */
   private int[] highlightPixels;
   /**
    * Rotated pixels that draw passes to drawRGB.
    */
   private int[] highlightBuffer;
   private Image[] islandImages;
   private Image[] cloudImages;
   private Image[] mapBackgrounds;
   /**
    * Width of one frame of the mark strip, which holds three frames side by side.
    */
   private final int markWidth;
   private final int markHeight;
   /**
    * The background is a 2x2 grid: tiles 0 and 1 form a top row bgTileHeight tall, and tiles 2 and
    * 3 form a bottom row bgTileHeightFull tall.
    */
   private final int bgTileWidth;
   private final int bgTileHeight;
   private final int bgTileHeightFull;
   /**
    * Screen width minus tile width; it widens the visible part of the right-hand tiles.
    */
   private final int bgWidthMargin;
   /**
    * Fifty mark positions relative to the top-left of their island; level n sits on island n / 10.
    */
   private int[][] levelPositions;
   /**
    * Base island positions in map pixels, without sway or drop offset.
    */
   private int[][] islandPositions;
   /**
    * Target point at which the camera and the background both sit in the middle of their ranges.
    */
   private final int centerX;
   private final int centerY;
   /**
    * Half of rangeY and rangeX: the largest distance cameraY or cameraX may move from its middle.
    */
   private final int dragLimitY;
   private final int dragLimitX;
   /**
    * Half of spanX and spanY: the largest distance bgOffsetX or bgOffsetY may move from its
    * middle.
    */
   private final int clampX;
   private final int clampY;
   /**
    * Background scroll ranges, the map size minus the screen size.
    */
   private int spanX;
   private int spanY;
   /**
    * Camera scroll ranges over the map enlarged by 6/5, so the islands layer moves further than
    * the background.
    */
   private int rangeX;
   private int rangeY;
   /**
    * Divisor that maps targetX - centerX onto both ranges; it equals rangeX whenever the screen
    * width is even.
    */
   private int extentX;
   private int extentY;
   /**
    * Current top-left of each island: base position plus sway plus drop offset, rewritten by
    * animateIslands.
    */
   private int[][] islandScreen;
   /**
    * Island image sizes, with the height of island 4 cut to 3/5 by the constructor.
    */
   private int[][] islandSizes;
   /**
    * Random sway phase for each island.
    */
   private int[] islandPhases;
   /**
    * Drop offset for each island: negative while falling, 0 once landed.
    */
   private int[] islandOffsetY;
   /**
    * Map size enlarged by 6/5; clouds wrap once they pass mapWidth.
    */
   private final int mapWidth;
   private final int mapHeight;
   private final int cloudWidth;
   private final int cloudHeight;
   /**
    * Allocated only when both cloud images load.
    */
   private int[][] cloudPositions;
   /**
    * Zero-based index of the level under the highlight.
    */
   private int currentLevel;
   /**
    * Level the highlight is heading to; it equals currentLevel once a move ends.
    */
   private int selectedLevel;
   /**
    * Island whose centre the camera target takes while idle.
    */
   private int currentIsland;
   /**
    * Map position of the highlight, at the top-left of a mark.
    */
   private int focusX;
   private int focusY;
   /**
    * Map point that updateCamera turns into cameraX and bgOffsetX.
    */
   private int targetX;
   private int targetY;
   /**
    * Background scroll, kept between 0 and spanX.
    */
   private int bgOffsetX;
   private int bgOffsetY;
   /**
    * Translation applied to islands, marks, highlight and clouds, kept between 0 and rangeX.
    */
   private int cameraX;
   private int cameraY;
   /**
    * Camera target saved at touch action -3; a drag subtracts GameLoop.dragDeltaX from it.
    */
   private int touchStartX;
   private int touchStartY;

   /**
    * Order matters here: images load before their sizes are read, sizes before the layout
    * constants, and islandPositions reach their final values before sortIslands runs.
    */
   public IslandMapScreen() {
      this.pathPoints = new int[9][2];
      this.pathTargets = new int[9][2];
      this.idle = true;
      this.followingIsland = false;
      this.targetIsland = -1;
      this.islandOrder = new int[]{0, 1, 2, 3, 4};
      this.highlightAngle = 0.0F;
      this.lastTapped = -1;
      this.pressedMark = -1;

      // Input stays blocked during the drop, until phase 1 or the island glide releases it.
      GameLoop.inputBlocked = true;
      phase = 0;
      this.markImage = ImageUtils.loadImage("mark");
      this.markUnlockedImage = ImageUtils.loadImage("markUnlocked");
      Image markSelected = ImageUtils.loadImage("markSelected");
      this.highlightSize = markSelected.bitmap.getWidth();
      this.highlightPixels = new int[this.highlightSize * this.highlightSize];
      this.highlightBuffer = new int[this.highlightSize * this.highlightSize];
      markSelected.getPixels(this.highlightPixels, this.highlightSize, this.highlightSize, this.highlightSize);

      // The copy lets the first frame show the unrotated highlight before update has written a
      // rotated one.
      for(int pixel = 0; pixel < this.highlightPixels.length; ++pixel) {
         this.highlightBuffer[pixel] = this.highlightPixels[pixel];
      }

      this.islandImages = new Image[5];

      int index;
      for(index = 0; index < this.islandImages.length; ++index) {
         this.islandImages[index] = ImageUtils.loadImage("island" + (index + 1));
      }

      // Running out of memory here drops only the clouds: cloudImages becomes null, and
      // updateClouds and draw then skip them.
      try {
         this.cloudImages = new Image[2];
         this.cloudImages[0] = ImageUtils.loadImage("cloud1");
         this.cloudImages[1] = ImageUtils.loadImage("cloud2");
      } catch (OutOfMemoryError error) {
         this.cloudImages = null;
         GameLoop.lastError = error;
         System.gc();
      }

      // Without background tiles the layout falls back to screen-sized rows, and draw fills the
      // screen with a single colour.
      try {
         this.mapBackgrounds = new Image[4];
         this.mapBackgrounds[0] = ImageUtils.loadImage("map_bg_c");
         this.mapBackgrounds[1] = ImageUtils.loadImage("map_bg_d");
         this.mapBackgrounds[2] = ImageUtils.loadImage("map_bg_a");
         this.mapBackgrounds[3] = ImageUtils.loadImage("map_bg_b");
      } catch (OutOfMemoryError error) {
         this.mapBackgrounds = null;
         GameLoop.lastError = error;
         System.gc();
      }

      // The mark strip holds three frames, so one mark is a third of its width.
      this.markWidth = this.markImage.bitmap.getWidth() / 3;
      this.markHeight = this.markImage.bitmap.getHeight();
      if (this.mapBackgrounds != null) {
         this.bgTileWidth = this.mapBackgrounds[0].bitmap.getWidth();
         this.bgTileHeight = this.mapBackgrounds[0].bitmap.getHeight();
         this.bgTileHeightFull = this.mapBackgrounds[2].bitmap.getHeight();
      } else {
         this.bgTileWidth = GameLoop.screenWidth;
         this.bgTileHeight = GameLoop.screenHeight >> 1;
         this.bgTileHeightFull = GameLoop.screenHeight;
      }

      // Example: a 480 px screen with 400 px tiles gives 80, so the right-hand tiles show
      // bgOffsetX + 80 columns.
      this.bgWidthMargin = GameLoop.screenWidth - this.bgTileWidth;
      this.levelPositions = new int[][]{{327, 48}, {254, 48}, {168, 43}, {66, 43}, {14, 57}, {53, 87}, {127, 118}, {190, 127}, {268, 119}, {342, 127}, {82, 52}, {145, 59}, {214, 59}, {280, 71}, {348, 91}, {298, 116}, {214, 120}, {122, 120}, {35, 125}, {34, 190}, {326, 17}, {232, 24}, {159, 31}, {97, 53}, {47, 117}, {78, 173}, {164, 173}, {262, 169}, {356, 169}, {458, 187}, {29, 253}, {115, 268}, {241, 253}, {136, 208}, {43, 171}, {101, 140}, {179, 133}, {260, 131}, {335, 122}, {386, 81}, {217, 295}, {287, 279}, {357, 255}, {375, 207}, {282, 189}, {192, 170}, {131, 160}, {197, 108}, {252, 87}, {290, 20}};
      this.islandPositions = new int[][]{{30, 5}, {195, 33}, {37, 168}, {288, 133}, {425, 33}};

      // Positions are given for a 320x240 screen
      for(index = 0; index < this.islandPositions.length; ++index) {
         // Example on a 480x320 screen: island 1 at (195, 33) becomes (292, 44).
         this.islandPositions[index][0] = GameLoop.screenWidth * this.islandPositions[index][0] / 320;
         this.islandPositions[index][1] = GameLoop.screenHeight * this.islandPositions[index][1] / 240;
      }

      // Example with a 480x320 screen and 480x320 tiles: width 960, height 640, centerX 576,
      // centerY 384, rangeX 672, dragLimitX 336, spanX 480, clampX 240, extentX 672.
      this.width = this.bgTileWidth * 2;
      this.height = this.bgTileHeightFull + this.bgTileHeight;
      // Both centres sit at 3/5 of the map size, since tileWidth * 6 / 5 equals width * 3 / 5.
      this.centerX = this.bgTileWidth * 6 / 5;
      this.centerY = (this.bgTileHeightFull + this.bgTileHeight) * 6 / 10;
      this.dragLimitX = (this.width * 6 / 5 - GameLoop.screenWidth) / 2;
      this.dragLimitY = (this.height * 6 / 5 - GameLoop.screenHeight) / 2;
      this.clampX = (this.width - GameLoop.screenWidth) / 2;
      this.clampY = (this.height - GameLoop.screenHeight) / 2;
      int halfWidth = GameLoop.screenWidth >> 1;
      int halfHeight = GameLoop.screenHeight >> 1;
      this.spanX = this.width - GameLoop.screenWidth;
      this.spanY = this.height - GameLoop.screenHeight;
      this.rangeX = this.width * 6 / 5 - GameLoop.screenWidth;
      this.rangeY = this.height * 6 / 5 - GameLoop.screenHeight;
      this.extentX = this.width * 6 / 5 - halfWidth * 2;
      this.extentY = this.height * 6 / 5 - halfHeight * 2;
      this.islandScreen = new int[5][2];
      this.islandSizes = new int[5][2];
      this.islandPhases = new int[5];

      for(index = 0; index < this.islandPositions.length; ++index) {
         // Both axes are scaled by 7/6 and shifted by a sixteenth of the screen width; bgOffsetX
         // is still 0 here. Example on a 480 px screen: (292, 44) becomes (370, 81).
         this.islandPositions[index][0] = this.islandPositions[index][0] * 7 / 6 + this.bgOffsetX + (GameLoop.screenWidth >> 4);
         this.islandPositions[index][1] = this.islandPositions[index][1] * 7 / 6 + (GameLoop.screenWidth >> 4);
         this.islandScreen[index][0] = this.islandPositions[index][0];
         this.islandScreen[index][1] = this.islandPositions[index][1];
         this.islandSizes[index][0] = this.islandImages[index].bitmap.getWidth();
         this.islandSizes[index][1] = this.islandImages[index].bitmap.getHeight();
         // The random value is added to the sine argument in animateIslands, so islands do not
         // sway in step.
         this.islandPhases[index] = ImageUtils.randomInt(100);
      }

      // The reduced height moves the centre that camera targeting and island picking use for
      // island 4.
      this.islandSizes[4][1] = this.islandSizes[4][1] * 3 / 5;
      this.islandOffsetY = new int[5];
      this.mapWidth = this.width * 6 / 5;
      this.mapHeight = this.height * 6 / 5;
      if (this.cloudImages != null) {
         this.cloudWidth = this.cloudImages[0].bitmap.getWidth();
         this.cloudHeight = this.cloudImages[0].bitmap.getHeight();
         this.cloudPositions = new int[5][2];

         for(index = 0; index < this.cloudPositions.length; ++index) {
            // Clouds start inside the unscaled map and later wrap within mapWidth and mapHeight.
            this.cloudPositions[index][0] = ImageUtils.randomInt(this.width - this.cloudWidth);
            this.cloudPositions[index][1] = ImageUtils.randomInt(this.height - this.cloudHeight);
         }
      } else {
         this.cloudHeight = 0;
         this.cloudWidth = 0;
      }

      // After the clamp, currentLevel is always between 0 and 49.
      AnimalAttackGame.level = MathUtil.clamp(AnimalAttackGame.level, 1, 50);
      // With an advance pending, phase 2 starts by gliding the camera toward targetIsland, and
      // input stays blocked until it arrives.
      if (Scene.advancePending) {
         this.currentLevel = AnimalAttackGame.level - 1;
         this.selectedLevel = this.currentLevel;
         this.followingIsland = true;
         // The one-based level divided by 10 gives the island of the next level: level 10 (index
         // 9, the last on island 0) targets island 1, and level 50 is capped at island 4.
         this.targetIsland = Math.min(AnimalAttackGame.level / 10, 4);
         this.currentIsland = Math.max(this.targetIsland - 1, 0);
         System.out.println("MenuMap() levelIndex=" + this.currentLevel + " currIsland=" + this.currentIsland);
      } else {
         // Without an advance pending, the camera starts on the island that holds the current
         // level.
         this.currentLevel = AnimalAttackGame.level - 1;
         this.selectedLevel = this.currentLevel;
         this.currentIsland = this.currentLevel / 10;
      }

      // A provisional focus; the phase 0 frame replaces it through updateFocus.
      this.focusX = this.centerX;
      this.focusY = this.centerY;
      this.targetX = this.focusX;
      this.targetY = this.focusY;
      TextOverlay softKeys = AnimalAttackGame.softKeys;
      softKeys.zoneWidth = AnimalAttackGame.softButtonWidth;
      softKeys.zoneHeight = AnimalAttackGame.softButtonHeight;
      AnimalAttackGame.softKeys.setLeftText("MENU");
      AnimalAttackGame.softKeys.setRightText("START");
      // Phase 0 of draw reads islandOrder, so it is sorted before the first frame.
      this.sortIslands();
      this.settledCount = 0;
      this.frameCounter = 0;
   }

   /**
    * Advances sway and clouds by one frame, puts the highlight on currentLevel's mark, and sets
    * the camera target to the centre of currentIsland. draw calls it once per frame in phases 0, 1
    * and 10, and in phase 2 while idle.
    */
   private void updateFocus() {
      this.animateIslands();
      this.updateClouds();
      this.focusX = this.levelPositions[this.currentLevel][0] + this.islandScreen[this.currentLevel / 10][0];
      this.focusY = this.levelPositions[this.currentLevel][1] + this.islandScreen[this.currentLevel / 10][1];
      this.targetX = this.islandScreen[this.currentIsland][0] + (this.islandSizes[this.currentIsland][0] >> 1);
      this.targetY = this.islandScreen[this.currentIsland][1] + (this.islandSizes[this.currentIsland][1] >> 1);
   }

   /**
    * Each call moves every cloud one pixel to the right.
    */
   private void updateClouds() {
      if (this.cloudImages != null) {
         ++this.cloudTick;

         for(int index = 0; index < this.cloudPositions.length; ++index) {
            ++this.cloudPositions[index][0];
            // A cloud leaving the map on the right comes back from the left at a random height
            if (this.cloudPositions[index][0] > this.mapWidth) {
               this.cloudPositions[index][0] = -this.cloudWidth;
               this.cloudPositions[index][1] = ImageUtils.randomInt(this.mapHeight - this.cloudHeight);
            }
         }

      }
   }

   /**
    * Each island sways on an ellipse 15 px wide and 7 px high, with horizontal and vertical
    * frequencies in the ratio (i + 2) : (i + 3), divided by their hypotenuse.
    */
   private void animateIslands() {
      ++this.frameCounter;

      for(int index = 0; index < this.islandImages.length; ++index) {
         float freqX = index + 2;
         float freqY = index + 3;
         float norm = MathUtil.sqrt(freqX * freqX + freqY * freqY);
         // For island 0 the argument grows by 2π / (40 × √13) per frame horizontally, a cycle of
         // about 144 frames, and vertically a cycle of about 96 frames.
         int offX = (int)(15.0F * MathUtil.sin(freqX * this.frameCounter * 3.1415927F / (40.0F * norm) + this.islandPhases[index]));
         int offY = (int)(7.0F * MathUtil.sin(freqY * this.frameCounter * 3.1415927F / (norm * 40.0F) + this.islandPhases[index]));
         this.islandScreen[index][0] = offX + this.islandPositions[index][0];
         // The drop offset is added on top of the sway, so islands sway while falling.
         this.islandScreen[index][1] = offY + this.islandOffsetY[index] + this.islandPositions[index][1];
      }

   }

   /**
    * Maps the target's distance from the centre linearly onto both ranges and clamps it. With the
    * example constants, targetX = centerX + 336 gives cameraX 672 (all of rangeX) and bgOffsetX
    * 480 (all of spanX), so the islands layer moves 672 px while the background moves 480 px.
    */
   private void updateCamera() {
      this.bgOffsetX = this.clampX + MathUtil.clamp(this.spanX * (this.targetX - this.centerX) / this.extentX, -this.clampX, this.clampX);
      this.bgOffsetY = this.clampY + MathUtil.clamp(this.spanY * (this.targetY - this.centerY) / this.extentY, -this.clampY, this.clampY);
      this.cameraX = this.dragLimitX + MathUtil.clamp(this.rangeX * (this.targetX - this.centerX) / this.extentX, -this.dragLimitX, this.dragLimitX);
      this.cameraY = this.dragLimitY + MathUtil.clamp(this.rangeY * (this.targetY - this.centerY) / this.extentY, -this.dragLimitY, this.dragLimitY);
   }

   /**
    * Insertion sort on base y, largest first; the strict comparison keeps equal y values in index
    * order. On a 320x240 screen the order becomes {2, 3, 1, 4, 0}.
    */
   private void sortIslands() {
      for(int index = 1; index < 5; ++index) {
         int island = this.islandOrder[index];
         int islandY = this.islandPositions[this.islandOrder[index]][1];

         int slot;
         for(slot = index; slot > 0 && this.islandPositions[this.islandOrder[slot - 1]][1] < islandY; --slot) {
            this.islandOrder[slot] = this.islandOrder[slot - 1];
         }

         this.islandOrder[slot] = island;
      }

   }

   /**
    * Stores the one-based level first. A level whose Scene.levelDone entry is 0 is not entered:
    * the menu switches to screen 2064 and a yes/no message is opened instead.
    */
   private void enterLevel() {
      AnimalAttackGame.level = this.currentLevel + 1;
      if (Scene.levelDone[this.currentLevel] == 0) {
         MainMenu.state = 2;
         AnimalAttackGame.instance.setScreen(2064);
         AnimalAttackGame.gameLoop.openMessageWithOptions("Plansza zablokowana. Czy chcesz ją odblokować?", GameLoop.yesNoLabels);
      } else {
         GameLoop.inputBlocked = true;
         this.leaveScreen();
      }
   }

   /**
    * Clears the references held by this screen and requests a collection. Phase 5 of draw calls it
    * and returns at once, because the cleared arrays would fail on the next draw.
    */
   public final void dispose() {
      int index;
      if (this.mapBackgrounds != null) {
         for(index = 0; index < this.mapBackgrounds.length; ++index) {
            this.mapBackgrounds[index] = null;
         }
      }

      this.mapBackgrounds = null;
      this.islandPhases = null;

      for(index = 0; index < this.islandImages.length; ++index) {
         this.islandImages[index] = null;
         this.islandScreen[index] = null;
         this.islandPositions[index] = null;
         this.islandSizes[index] = null;
      }

      for(index = 0; index < this.levelPositions.length; ++index) {
         this.levelPositions[index] = null;
      }

      this.islandImages = null;
      this.islandScreen = null;
      this.islandPositions = null;
      this.islandSizes = null;
      this.islandOrder = null;
      this.levelPositions = null;

      for(index = 0; index < this.pathPoints.length; ++index) {
         this.pathPoints[index] = null;
         this.pathTargets[index] = null;
      }

      this.pathPoints = null;
      this.pathTargets = null;
      this.markImage = null;
      this.markUnlockedImage = null;
      this.highlightPixels = null;
      this.highlightBuffer = null;
      System.gc();
   }

   @Override
   public final void draw(Graphics graphics) {
      // Phase 0 lasts one frame: it places the islands for the drop and takes a first camera
      // position.
      if (phase == 0) {
         phase = 1;

         // Start every island above the screen so that it drops into place
         for(int idx = 0; idx < 5; ++idx) {
            // Each island starts with its bottom edge k × (screenHeight - y) above the top of the
            // screen, where k = 1 << islandOrder[idx]. With the order {2, 3, 1, 4, 0}, island 3
            // gets k = 16 and island 4 gets k = 1, so they land at different times.
            this.islandOffsetY[idx] = -this.islandPositions[idx][1] - this.islandSizes[idx][1] - (1 << this.islandOrder[idx]) * (GameLoop.screenHeight - this.islandPositions[idx][1]);
         }

         this.updateFocus();
         this.updateCamera();
      } else if (phase == 1 && GameLoop.gameActive) {
         // Every island moves each frame, and the landed ones are counted anew.
         this.settledCount = 0;

         for(int idx = 0; idx < 5; ++idx) {
            // Integer division rounds toward zero, so the offset always reaches 0: -7 becomes -6,
            // then -5, and finally -1 becomes 0.
            this.islandOffsetY[idx] = this.islandOffsetY[idx] * 7 / 8;
            if (this.islandOffsetY[idx] >= 0) {
               this.islandOffsetY[idx] = 0;
               ++this.settledCount;
            }
         }

         if (this.settledCount == 5) {
            phase = 2;
            // Without an advance pending the map becomes idle right away. With one, input stays blocked
            // until the camera reaches targetIsland.
            this.idle = !Scene.advancePending;
            GameLoop.inputBlocked = Scene.advancePending;
         }

         this.updateFocus();
         this.updateCamera();
      } else if (phase == 2) {
         if (GameLoop.gameActive) {
            if (this.idle) {
               this.updateFocus();
               this.updateCamera();
            } else if (this.followingIsland) {
               this.animateIslands();
               this.updateClouds();
               this.focusX = this.levelPositions[this.currentLevel][0] + this.islandScreen[this.currentLevel / 10][0];
               this.focusY = this.levelPositions[this.currentLevel][1] + this.islandScreen[this.currentLevel / 10][1];
               int islandCenterX = this.islandScreen[this.targetIsland][0] + (this.islandSizes[this.targetIsland][0] >> 1);
               int islandCenterY = this.islandScreen[this.targetIsland][1] + (this.islandSizes[this.targetIsland][1] >> 1);
               if (Scene.advancePending) {
                  // Each frame the remaining distance shrinks to 9/10 with an advance pending, or 6/7
                  // otherwise. For example, 100 becomes 90, then 81, then 72.
                  this.targetX = islandCenterX - (islandCenterX - this.targetX) * 9 / 10;
                  this.targetY = islandCenterY - (islandCenterY - this.targetY) * 9 / 10;
               } else {
                  // For example, a remaining 100 becomes 85, then 72.
                  this.targetX = islandCenterX - (islandCenterX - this.targetX) * 6 / 7;
                  this.targetY = islandCenterY - (islandCenterY - this.targetY) * 6 / 7;
               }

               int dx = islandCenterX - this.targetX;
               int dy = islandCenterY - this.targetY;
               // Once both axes are within 2 px, the glide ends and the target island becomes
               // currentIsland, which idle mode then tracks.
               if (Math.abs(dx) < 2 && Math.abs(dy) < 2) {
                  Scene.advancePending = false;
                  this.currentIsland = this.targetIsland;
                  this.followingIsland = false;
                  this.idle = true;
                  GameLoop.inputBlocked = false;
               }

               this.updateCamera();
            } else {
               // After a drag the target and camera stay where the drag left them; only the sway,
               // the clouds and the highlight move.
               this.animateIslands();
               this.updateClouds();
               this.focusX = this.levelPositions[this.currentLevel][0] + this.islandScreen[this.currentLevel / 10][0];
               this.focusY = this.levelPositions[this.currentLevel][1] + this.islandScreen[this.currentLevel / 10][1];
            }
         }
      } else if (phase == 10 && GameLoop.gameActive) {
         // Move along the precomputed path, one point per frame
         this.updateFocus();
         // updateFocus has already placed the focus and target. On the same island the focus
         // follows the path. Across islands only the camera target follows pathTargets, and the
         // highlight stays on currentLevel until the last step.
         if (this.selectedLevel / 10 == this.currentIsland) {
            if (this.currentLevel / 10 == this.currentIsland) {
               this.focusX = this.pathPoints[this.animStep][0] + this.islandScreen[this.currentIsland][0];
               this.focusY = this.pathPoints[this.animStep][1] + this.islandScreen[this.currentIsland][1];
            }
         } else {
            this.targetX = this.pathTargets[this.animStep][0];
            this.targetY = this.pathTargets[this.animStep][1];
         }

         ++this.animStep;
         // The path holds span + 1 points, so phase 10 lasts 9 or 17 frames before returning to
         // phase 2 on the selected level.
         if (this.animStep == this.pathPoints.length) {
            this.animStep = 0;
            phase = 2;
            this.currentLevel = this.selectedLevel;
            this.currentIsland = this.currentLevel / 10;
            this.focusX = this.islandScreen[this.currentIsland][0] + this.levelPositions[this.currentLevel][0];
            this.focusY = this.islandScreen[this.currentIsland][1] + this.levelPositions[this.currentLevel][1];
         }

         this.updateCamera();
      } else if (phase == 3) {
         // Phases 3 and 4 each last one frame before phase 5 leaves the map.
         phase = 4;
      } else if (phase == 4) {
         phase = 5;
      } else if (phase == 5) {
         GameLoop.inputBlocked = true;
         // The new MainMenu starts from the level under the highlight.
         AnimalAttackGame.level = this.currentLevel + 1;
         this.dispose();
         AnimalAttackGame.instance.mainMenu = new MainMenu(null, 0);
         return;
      }

      if (this.mapBackgrounds != null) {
         // Tile 0 shows its columns from bgOffsetX onward at x 0, and tile 1 begins where tile 0
         // ends. With 480 px tiles on a 480 px screen and bgOffsetX 100, tile 0 covers x 0 to 379
         // and tile 1 covers x 380 to 479.
         graphics.drawRegion(this.mapBackgrounds[0], MathUtil.clamp(this.bgOffsetX, 0, this.bgTileWidth), MathUtil.clamp(this.bgOffsetY, 0, this.bgTileHeight), MathUtil.clamp(this.bgTileWidth - this.bgOffsetX, 0, this.bgTileWidth), MathUtil.clamp(this.bgTileHeight - this.bgOffsetY, 0, this.bgTileHeight), 0, 0, 0, 0);
         graphics.drawRegion(this.mapBackgrounds[1], 0, MathUtil.clamp(this.bgOffsetY, 0, this.bgTileHeight), MathUtil.clamp(this.bgOffsetX + this.bgWidthMargin, 0, this.bgTileWidth), MathUtil.clamp(this.bgTileHeight - this.bgOffsetY, 0, this.bgTileHeight), 0, this.bgTileWidth - this.bgOffsetX, 0, 0);
         // The bottom tiles start at y = bgTileHeight - bgOffsetY, directly under what remains of
         // the top row.
         graphics.drawRegion(this.mapBackgrounds[2], MathUtil.clamp(this.bgOffsetX, 0, this.bgTileWidth), 0, MathUtil.clamp(this.bgTileWidth - this.bgOffsetX, 0, this.bgTileWidth), MathUtil.clamp(this.bgTileHeightFull - this.bgTileHeight + this.bgOffsetY, 0, this.bgTileHeightFull), 0, 0, this.bgTileHeight - this.bgOffsetY, 0);
         graphics.drawRegion(this.mapBackgrounds[3], 0, 0, MathUtil.clamp(this.bgOffsetX + this.bgWidthMargin, 0, this.bgTileWidth), MathUtil.clamp(this.bgTileHeightFull - this.bgTileHeight + this.bgOffsetY, 0, this.bgTileHeightFull), 0, this.bgTileWidth - this.bgOffsetX, this.bgTileHeight - this.bgOffsetY, 0);
      } else {
         graphics.setColor(8429566);
         graphics.fillRect(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
      }

      // Everything up to the matching translate is drawn in map coordinates.
      graphics.translate(-this.cameraX, -this.cameraY);

      for(int index = 0; index < this.islandImages.length; ++index) {
         graphics.drawImage(this.islandImages[index], this.islandScreen[index][0], this.islandScreen[index][1], 0);
      }

      // Marks are drawn only for levels whose levelDone is not 0: values 1 to 3 pick strip frames
      // 0 to 2, and 4 draws the unlocked image.
      for(int level = 0; level < this.levelPositions.length; ++level) {
         if (Scene.levelDone[level] != 0) {
            int island = level / 10;
            int markX = this.islandScreen[island][0] + this.levelPositions[level][0];
            int markY = this.islandScreen[island][1] + this.levelPositions[level][1];
            // Only marks inside the visible area are drawn
            if (markX > this.cameraX - this.markWidth && markX < this.cameraX + GameLoop.screenWidth && markY > this.cameraY - this.markHeight && markY < this.cameraY + GameLoop.screenHeight) {
               if (Scene.levelDone[level] < 4) {
                  graphics.drawRegion(this.markImage, this.markWidth * (Scene.levelDone[level] - 1), 0, this.markWidth, this.markHeight, 0, markX, markY, 0);
               } else if (Scene.levelDone[level] == 4) {
                  graphics.drawImage(this.markUnlockedImage, markX, markY, 0);
               }
            }
         }
      }

      // Centres the highlight square on the mark. With highlightSize 40 and markWidth 20, it starts 10
      // px left of the mark.
      graphics.drawRGB(this.highlightBuffer, this.highlightSize, this.focusX - (this.highlightSize - this.markWidth >> 1), this.focusY - (this.highlightSize - this.markHeight >> 1), this.highlightSize, this.highlightSize);
      // Draws the one-based level number centred above the highlighted mark.
      BitmapFont.fontDefault.drawTextAligned(graphics, "" + (this.currentLevel + 1), this.focusX + (this.markWidth >> 1), this.focusY - BitmapFont.fontDefault.height - (this.markHeight >> 1), 2);
      // Clouds come after the marks and the highlight, so they cover both.
      if (this.cloudImages != null) {
         for(int index = 0; index < this.cloudPositions.length; ++index) {
            int cloud = index % 2;
            graphics.drawImage(this.cloudImages[cloud], this.cloudPositions[index][0], this.cloudPositions[index][1], 0);
         }
      }

      // Undoes the camera translation so the soft keys draw in screen space.
      graphics.translate(this.cameraX, this.cameraY);
      AnimalAttackGame.softKeys.draw(graphics);
   }

   @Override
   public final synchronized boolean onTouch(int action, int pointerX, int pointerY) {
      int hitLevel = -1;
      boolean handled = true;
      switch(action) {
      case -3: {
         this.followingIsland = false;
         int level = 0;

         while(true) {
            if (level >= this.levelPositions.length) {
               level = -1;
               break;
            }

            // The hit box is three marks wide and three high, centred on the mark. With markWidth
            // 20 and a mark at screen x 100, pointer x 81 to 139 hits it; the lowest matching
            // level wins.
            int markX = this.islandScreen[level / 10][0] + this.levelPositions[level][0];
            int markY = this.islandScreen[level / 10][1] + this.levelPositions[level][1];
            if (pointerX > -this.cameraX + markX - this.markWidth && pointerX < markX + -this.cameraX + (this.markWidth << 1) && pointerY > -this.cameraY + markY - this.markHeight && pointerY < -this.cameraY + markY + (this.markHeight << 1)) {
               break;
            }

            ++level;
         }

         this.pressedMark = level;
         // A drag measures from the target as it stands at this moment.
         this.touchStartX = this.targetX;
         this.touchStartY = this.targetY;
         if (this.pressedMark == -1) {
            handled = false;
         }
         break;
      }
      case -2:
         // Pick the island closest to the middle of the screen
         if (!this.idle) {
            int[] distances = new int[5];
            int halfWidth = GameLoop.screenWidth >> 1;
            int halfHeight = GameLoop.screenHeight >> 1;

            for(int island = 0; island < 5; ++island) {
               // The island with the smallest square(dx) + square(dy), measured from the screen
               // middle, becomes the follow target.
               int islandCenterX = -this.cameraX + this.islandScreen[island][0] + (this.islandSizes[island][0] >> 1);
               int islandCenterY = -this.cameraY + this.islandScreen[island][1] + (this.islandSizes[island][1] >> 1);
               distances[island] = MathUtil.square(islandCenterX - halfWidth) + MathUtil.square(islandCenterY - halfHeight);
            }

            // Example: squared distances {900, 400, 2500, 1600, 3600} pick island 1.
            int bestDistance = distances[0];
            int bestIsland = 0;

            for(int island = 1; island < 5; ++island) {
               if (distances[island] < bestDistance) {
                  bestDistance = distances[island];
                  bestIsland = island;
               }
            }

            this.targetIsland = bestIsland;
            this.followingIsland = true;
         }
      // Action -2 falls through to here, so it always returns false.
      default:
         handled = false;
         break;
      case -1: {
         this.idle = false;
         this.followingIsland = false;
         // The target moves opposite to the drag delta, so the map follows the pointer.
         int dragX = this.touchStartX - GameLoop.dragDeltaX;
         int dragY = this.touchStartY - GameLoop.dragDeltaY;
         int offsetX = this.spanX * (dragX - this.centerX) / this.extentX;
         int offsetY = this.spanY * (dragY - this.centerY) / this.extentY;
         // When the drag pushes the background past its limit, touchStartX is reset to the limit
         // plus the current delta. The target then stops at the edge, and dragging back moves the
         // map at once.
         if (offsetX < -this.clampX) {
            this.touchStartX = -(this.clampX * this.extentX / this.spanX) + this.centerX + GameLoop.dragDeltaX;
         } else if (offsetX > this.clampX) {
            this.touchStartX = this.clampX * this.extentX / this.spanX + this.centerX + GameLoop.dragDeltaX;
         }

         if (offsetY < -this.clampY) {
            this.touchStartY = -(this.clampY * this.extentY / this.spanY) + this.centerY + GameLoop.dragDeltaY;
         } else if (offsetY > this.clampY) {
            this.touchStartY = this.clampY * this.extentY / this.spanY + this.centerY + GameLoop.dragDeltaY;
         }

         this.targetX = this.touchStartX - GameLoop.dragDeltaX;
         this.targetY = this.touchStartY - GameLoop.dragDeltaY;
         // With the target already limited, the offsets are computed without a further clamp.
         this.bgOffsetX = this.clampX + this.spanX * (this.targetX - this.centerX) / this.extentX;
         this.bgOffsetY = this.clampY + this.spanY * (this.targetY - this.centerY) / this.extentY;
         this.cameraX = this.dragLimitX + this.rangeX * (this.targetX - this.centerX) / this.extentX;
         this.cameraY = this.dragLimitY + this.rangeY * (this.targetY - this.centerY) / this.extentY;
         break;
      }
      case 0:
         // A tap enters the level when the pressed mark is already current or was tapped before;
         // otherwise it tries to select that mark.
         if (this.pressedMark == -1 || this.pressedMark != this.lastTapped && this.currentLevel != this.pressedMark) {
            if (this.pressedMark != -1) {
               int pressedLevel = this.pressedMark;

               // The release point is tested again; currentLevel takes whichever mark is hit
               // there, even one other than the pressed mark.
               for(int level = 0; level < this.levelPositions.length; ++level) {
                  int markX = this.islandScreen[level / 10][0] + this.levelPositions[level][0];
                  int markY = this.islandScreen[level / 10][1] + this.levelPositions[level][1];
                  if (pointerX > -this.cameraX + markX - this.markWidth && pointerX < markX + -this.cameraX + (this.markWidth << 1) && pointerY > -this.cameraY + markY - this.markHeight && pointerY < -this.cameraY + markY + (this.markHeight << 1)) {
                     this.currentLevel = level;
                     hitLevel = level;
                     break;
                  }
               }

               if (pressedLevel == hitLevel) {
                  // A press and release on the same mark makes it current at once, without a path
                  // animation, and remembers it for a second tap.
                  this.lastTapped = this.currentLevel = this.selectedLevel = this.pressedMark;
               } else {
                  handled = false;
               }
            } else {
               handled = false;
            }
         } else {
            this.enterLevel();
            // Clearing lastTapped means the next tap on any mark selects it before entering.
            this.lastTapped = -1;
         }
      }

      return handled;
   }

   @Override
   public final void update() {
      // Rotating from the unrotated source each time keeps errors from adding up; 40 calls make a
      // full turn.
      MathUtil.rotateImage(this.highlightPixels, this.highlightBuffer, this.highlightSize, this.highlightSize, this.highlightAngle);
      this.highlightAngle += 0.15707964F;
   }

   @Override
   public final void onKey(int keyCode, int gameAction) {
      if (phase == 2 || phase == 1) {
         // Only the neighbouring levels are candidates, clamped to 0 and 49.
         int nextLevel = Math.min(this.levelPositions.length - 1, this.currentLevel + 1);
         int prevLevel = Math.max(0, this.currentLevel - 1);
         int nextX = this.levelPositions[nextLevel][0] + this.islandPositions[nextLevel / 10][0];
         int nextY = this.levelPositions[nextLevel][1] + this.islandPositions[nextLevel / 10][1];
         int prevX = this.levelPositions[prevLevel][0] + this.islandPositions[prevLevel / 10][0];
         int prevY = this.levelPositions[prevLevel][1] + this.islandPositions[prevLevel / 10][1];
         int currentX = this.levelPositions[this.currentLevel][0] + this.islandPositions[this.currentLevel / 10][0];
         int currentY = this.levelPositions[this.currentLevel][1] + this.islandPositions[this.currentLevel / 10][1];
         boolean selectionChanged = false;
         switch(gameAction) {
         // Actions -7 and -5 enter the level and -6 goes back. Each of -4 to -1 moves to the next
         // level if it lies in that direction on its axis, otherwise to the previous one if that
         // does.
         case -7:
            this.enterLevel();
            break;
         case -6:
            this.onBack();
            break;
         case -5:
            this.enterLevel();
            break;
         case -4:
            if (nextX > currentX) {
               this.selectedLevel = nextLevel;
            } else if (prevX > currentX) {
               this.selectedLevel = prevLevel;
            }

            // Set even when neither neighbour qualifies; the check below then sees selectedLevel
            // unchanged.
            selectionChanged = true;
            break;
         case -3:
            if (nextX < currentX) {
               this.selectedLevel = nextLevel;
            } else if (prevX < currentX) {
               this.selectedLevel = prevLevel;
            }

            selectionChanged = true;
            break;
         case -2:
            if (nextY > currentY) {
               this.selectedLevel = nextLevel;
            } else if (prevY > currentY) {
               this.selectedLevel = prevLevel;
            }

            selectionChanged = true;
            break;
         case -1:
            if (nextY < currentY) {
               this.selectedLevel = nextLevel;
            } else if (prevY < currentY) {
               this.selectedLevel = prevLevel;
            }

            selectionChanged = true;
         }

         // A new path starts only when the selection really moved and no island glide is running.
         if (selectionChanged && this.selectedLevel != this.currentLevel && !this.followingIsland) {
            this.idle = true;
            int fromLevel = this.currentLevel;
            int toLevel = this.selectedLevel;
            int toIsland = toLevel / 10;
            int depth;
            // A move across islands uses 16 segments instead of 8, so it takes longer.
            if (this.currentIsland != toIsland) {
               depth = 4;
            } else {
               depth = 3;
            }

            int span = 1 << depth;
            this.pathPoints = new int[span + 1][2];
            this.pathTargets = new int[span + 1][2];
            // Both ends start as island-relative mark positions; a move across islands turns them
            // into map positions below.
            this.pathPoints[0][0] = this.levelPositions[fromLevel][0];
            this.pathPoints[0][1] = this.levelPositions[fromLevel][1];
            this.pathPoints[span][0] = this.levelPositions[toLevel][0];
            this.pathPoints[span][1] = this.levelPositions[toLevel][1];
            if (this.currentIsland != toIsland) {
               // Moving to another island: use map coordinates and predict where the target island will be
               this.pathPoints[0][0] += this.islandScreen[this.currentIsland][0];
               this.pathPoints[0][1] += this.islandScreen[this.currentIsland][1];
               this.pathTargets[0][0] = this.islandScreen[this.currentIsland][0] + (this.islandSizes[this.currentIsland][0] >> 1);
               this.pathTargets[0][1] = this.islandScreen[this.currentIsland][1] + (this.islandSizes[this.currentIsland][1] >> 1);
               // The target island's sway is evaluated span frames ahead, because phase 10
               // advances frameCounter once per step, so the end point lands close to where that
               // island will be when the path ends.
               float freqX = toIsland + 2;
               float freqY = toIsland + 3;
               int islandX = (int)(15.0F * MathUtil.sin(freqX * (this.frameCounter + span) * 3.1415927F / (40.0F * MathUtil.sqrt(freqX * freqX + freqY * freqY)) + this.islandPhases[toIsland]));
               int islandY = (int)(7.0F * MathUtil.sin(freqY * (this.frameCounter + span) * 3.1415927F / (MathUtil.sqrt(freqX * freqX + freqY * freqY) * 40.0F) + this.islandPhases[toIsland]));
               islandX = islandX + this.islandPositions[toIsland][0];
               islandY = islandY + this.islandOffsetY[toIsland] + this.islandPositions[toIsland][1];
               this.pathPoints[span][0] += islandX;
               this.pathPoints[span][1] += islandY;
               this.pathTargets[span][0] = islandX + this.islandSizes[toIsland][0] / 2;
               this.pathTargets[span][1] = islandY + this.islandSizes[toIsland][1] / 2;
            }

            // Fill in the path by repeated midpoint subdivision
            for(int step = 0; step < depth; ++step) {
               span >>= 1;

               for(int segment = 0; segment < 1 << step; ++segment) {
                  // Each pass fills the midpoints between points already set, which makes the path
                  // a straight line. With span 8: point 4, then points 2 and 6, then 1, 3, 5 and
                  // 7. A move from x 0 to x 80 gives 0, 10, 20 and so on up to 80. The shift
                  // applies to the sum, since + binds tighter than >>.
                  int point = (span << 1) * segment + span;
                  this.pathPoints[point][0] = this.pathPoints[point - span][0] + this.pathPoints[point + span][0] >> 1;
                  this.pathPoints[point][1] = this.pathPoints[point - span][1] + this.pathPoints[point + span][1] >> 1;
                  this.pathTargets[point][0] = this.pathTargets[point - span][0] + this.pathTargets[point + span][0] >> 1;
                  this.pathTargets[point][1] = this.pathTargets[point - span][1] + this.pathTargets[point + span][1] >> 1;
               }
            }

            this.animStep = 0;
            phase = 10;
            // A path resets the tap state, so touch selection starts afresh afterwards.
            this.lastTapped = -1;
            this.pressedMark = -1;
         }
      }

   }

   @Override
   public final void onKeyReleased(int keyCode, int gameAction) {
   }

   @Override
   public final void onBack() {
      // Phase 4 moves to phase 5 on the next frame, which builds the MainMenu.
      phase = 4;
      GameLoop.inputBlocked = true;
   }

   @Override
   public final void onRightSoftKey() {
      // Enters the highlighted level, as the enter key actions do.
      this.enterLevel();
   }

   @Override
   public final void onExit() {
      AnimalAttackGame.instance.requestScreen(3, 0);
   }
}
