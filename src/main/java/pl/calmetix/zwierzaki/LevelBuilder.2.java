package pl.calmetix.zwierzaki;
import java.util.Vector;

/**
 * Builds level geometry out of blobs, triangles and boxes into the physics world, and draws the
 * framed panel. The static fields are shared by all instances.
 */
public final class LevelBuilder extends Screen2 {
   private static int levelPhase;
   private static int explosionCount;
   protected static int state;
   private static int cameraX2;
   private static int cameraY4;
   protected static int lastState;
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
   private Vector2 cursor;
   private Vector2[] bodyParts;
   private Vector2[] bodyLinks;
   private Vector2[] bodyVelocities;
   private int counter;
   private int comboCount;
   private boolean flagA;
   protected int characterCount;
   private PhysicsWorld world;
   private Vector2 bulletStart;
   private int anchorCount;
   private int ringCount;
   private int scoreC;
   private Image burstImage;
   private Image boxImage;
   private Image backgroundImage;
   private int boundsWidth;
   private int cameraY3;
   private float scaleX;
   private float scaleY;
   private float parallaxX;
   private float parallaxY;
   private float parallaxZ;
   private Image background;
   private boolean bombsActive = false;
   private boolean bulletsEnabled = false;
   private Image[] frameImages;
   private Image[] boxImages;
   protected Image[] charImages;
   private final int borderHeight;
   private final int borderWidth;
   protected final int lineHeight;
   private final int panelHeight;
   private final int screenWidth;
   private final int maxViewX;
   private final int maxViewY;
   private final int targetXEnd;
   private final int offset;
   private void createExplosion(float dirX, float dirY, boolean fromBullet) {
      int index = 0;
      // The burst image is loaded on the first explosion and reused after that.
      if(this.burstImage == null) {
         this.burstImage = ImageUtils.loadImage("explosion");
      }

      this.comboCount = 1;
      this.frameCounter = 0;
      this.bulletsEnabled = true;
      this.bombsActive = true;
      float length = MathUtil.sqrt(dirX * dirX + dirY * dirY);
      // Dividing by -length gives a unit vector opposite to the given direction. A zero direction
      // gives length 0 and NaN components, which only the anchor branch reads.
      float normX = dirX / -length;
      float normY = dirY / -length;
      AnimalAttackGame.startTimer();
      this.cursor = new Vector2(this.bulletStart);
      this.bodyParts = new Vector2[10];
      this.bodyLinks = new Vector2[10];
      this.bodyVelocities = new Vector2[10];
      float angle = 0.7853982F;
      if(fromBullet) {
         while(index < 10) {
            this.bodyParts[index] = new Vector2(this.bulletStart);
            this.bodyLinks[index] = new Vector2(this.bodyParts[index]);
            // The fan runs from pi/4 to pi/4 + 9 * pi/20, which is 45 to 126 degrees in 9-degree
            // steps, at speed 200 with y negated.
            this.bodyVelocities[index] = new Vector2(MathUtil.cos(angle) * 200.0F, MathUtil.sin(angle) * -200.0F);
            angle += 0.15707964F;
            ++index;
         }
      } else {
         // Only explosions not started by a bullet use up one of the shared explosionCount.
         --explosionCount;

         while(index < 10) {
            this.bodyParts[index] = new Vector2(this.anchorX, this.anchorY);
            this.bodyLinks[index] = new Vector2(this.bodyParts[index]);
            // Both arguments to set below are computed from this velocity before set runs, so the
            // rotation needs no temporary.
            this.bodyVelocities[index] = new Vector2(MathUtil.cos(angle) * -200.0F, MathUtil.sin(angle) * -200.0F);
            // rotate the fan of velocities into the given direction
            this.bodyVelocities[index].set(-normY * this.bodyVelocities[index].x + this.bodyVelocities[index].y * normX, this.bodyVelocities[index].x * normX + this.bodyVelocities[index].y * normY);
            angle += 0.15707964F;
            ++index;
         }
      }

   }

   private void addSpark(float mass, float radius, boolean dynamic, boolean collidable, float x, float y, int type, boolean textured, int points) {
      SlimeBlob blob = new SlimeBlob(mass, radius, dynamic, collidable, type, points);
      blob.textured = textured;
      blob.moveBy(x, y);
      // The offset is added after moveBy and on y only.
      blob.position.y += (float)this.offset;
      this.world.addBody(blob);
      this.addPointsToCollect(points);
      // ringCount counts blobs, scoreC counts triangles and bars, and anchorCount counts boxes.
      ++this.ringCount;
   }

   private void addTrail(float mass, int x1, int y1, int x2, int y2, int x3, int y3, boolean dynamic, boolean collidable, float x, float y, int points) {
      SoftTriangle triangle = this.addCollider(mass, x1, y1, x2, y2, x3, y3, dynamic, collidable, x, y, points);
      this.world.addBody(triangle);
      this.addPointsToCollect(points);
      ++this.scoreC;
   }

   private void enterMode(int mode, float targetX, float targetY) {
      this.flagA = false;
      this.frameCounter2 = 0;
      switch(mode) {
         case 0:
            this.cellSize = 2;
            break;
         case 1:
            this.cellSize = 5;
            break;
         case 2:
            this.cellSize = 9;
            break;
         case 3:
            this.cellSize = 15;
            break;
         case 4:
            // Any other mode leaves cellSize unchanged. flagA ends true only after mode 4.
            this.flagA = true;
      }

      this.clampCamera(targetX, targetY);
      // The distances are measured after clampCamera has run.
      this.deltaX = Math.abs(this.cameraX - this.endX);
      this.deltaY = Math.abs(this.cameraY2 - this.endY);
   }

   private void enterIndexedMode(int mode, float targetX, float targetY, int phase) {
      GameLoop.inputBlocked = true;
      this.enterMode(mode, targetX, targetY);
      // The state is remembered only when coming from another state. Entering 11 twice therefore
      // still returns to the state before the first entry.
      if(state != 11) {
         lastState = state;
      }

      state = 11;
      levelPhase = phase;
   }

   /**
    * Characters are added in type order 3, 0, 2, 4, 1, not in parameter order. A count of zero or
    * less adds none of that type.
    */
   private void spawnParticles(int typeOneCount, int typeFourCount, int typeTwoCount, int typeZeroCount, int typeThreeCount) {
      int spawned = 0;
      this.resetBuffers();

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

   private void initLayout(int homeY, int cameraPadY, int centerShift, int anchorOffset, int extraWidth, int cameraY3) {
      this.halfWidth = this.screenWidth / 2;
      this.cameraPadX = this.screenWidth / 3;
      this.homeY = homeY;
      this.cameraPadY = cameraPadY;
      // For example, screenWidth 480 and extraWidth 0 give 80 + 53 = 133.
      this.boundsWidth = (this.screenWidth - 320) / 2 + extraWidth + (this.screenWidth - 320) / 3;
      this.cameraY3 = cameraY3;
      this.altX = this.centerX = this.halfWidth - (160 - centerShift);
      this.anchorOffset = anchorOffset;
      this.altY = anchorOffset;
      // spanX and spanY divide the scales below, so each must be non-zero.
      int spanX = this.boundsWidth - this.screenWidth - this.cameraPadX + this.halfWidth;
      int spanY = this.cameraY3 - 240 - this.cameraPadY + this.homeY;
      this.scaleX = MovingObject.worldScale * (float)(this.screenWidth - this.boundsWidth) / (float)spanX;
      this.parallaxX = (float)(GameLoop.screenWidth - maxViewX) * 1.0F / (float)spanX;
      this.parallaxZ = MovingObject.worldScale * (float)(this.screenWidth - targetXEnd) / (float)spanX;
      this.scaleY = MovingObject.worldScale * (float)(240 - this.cameraY3) / (float)spanY;
      this.parallaxY = (float)(GameLoop.screenHeight - maxViewY) * 1.0F / (float)spanY;
      this.anchorX = -this.boundsWidth + this.screenWidth + this.cameraPadX;
      this.counter = this.anchorX;
      // The shared camera is seeded only while both values are zero, so later layouts keep it.
      // cameraY4 uses anchorY as it stands, since this method does not set it.
      if(cameraX2 == 0 && cameraY4 == 0) {
         cameraX2 = this.counter;
         cameraY4 = this.anchorY - 7;
      }

      // screenWidth * 3 / 2 is integer maths, so 480 gives 720.
      this.clipLimit = (int)(MovingObject.worldScale * (float)(this.boundsWidth - this.screenWidth * 3 / 2));
   }

   private void addShape(Vector parts, float mass, float width, float height, float x, float y, float angle, int points) {
      parts.addElement(this.createPart(mass, width, height, true, true, x, y, angle, points));
      this.addPointsToCollect(points);
      ++this.anchorCount;
   }

   private void addRing(Vector parts, float radius, float x, float y, int type) {
      // Rings always have mass 1, are untextured and give 0 points.
      SlimeBlob blob = new SlimeBlob(1.0F, radius, true, true, type, 0);
      blob.textured = false;
      blob.moveBy(x, y);
      blob.position.y += (float)this.offset;
      parts.addElement(blob);
      this.addPointsToCollect(0);
      ++this.ringCount;
   }

   private void addPiece(Vector parts, float mass, int x1, int y1, int x2, int y2, int x3, int y3, float x, float y, int points) {
      parts.addElement(this.addCollider(mass, x1, y1, x2, y2, x3, y3, true, true, x, y, points));
      this.addPointsToCollect(points);
      ++this.scoreC;
   }

   private void addBar(Vector parts, int firstX, int secondX, int thirdY, float x, float y, float angle) {
      BlobBody bar = new BlobBody(1.0F, firstX, 0, secondX, 0, 0, thirdY, true, true, 0);
      if(angle != 0.0F) {
         bar.setAngle(angle, true);
      }

      // Unlike addShape, this method applies the level offset to y itself.
      bar.moveBy(x, (float)(this.offset + y));
      parts.addElement(bar);
      this.addPointsToCollect(0);
      ++this.scoreC;
   }

   private void addFrame(Vector parts, int width, int height, int centerX, int centerY, int points) {
      // The side bars are 40 shorter, leaving 20 at each end for the corner triangles.
      int innerWidth = width - 40;
      int innerHeight = height - 40;
      // In Java "height - 20 >> 1" means "(height - 20) >> 1", because shift binds more loosely
      // than minus. This puts the centre of a 20-thick bar so that its outer side lies flush with
      // the frame edge. For example, height 100 gives a centre 40 from the middle, so the bar
      // spans 30 to 50.
      this.addShape(parts, 1.0F, (float)innerWidth, 20.0F, (float)centerX, (float)(centerY - (height - 20 >> 1)) - 0.01F, 0.0F, points);
      this.addShape(parts, 1.0F, (float)innerWidth, 20.0F, (float)centerX, (float)((height - 20 >> 1) + centerY) + 0.01F, 0.0F, points);
      this.addShape(parts, 1.0F, 20.0F, (float)innerHeight, (float)(centerX - (width - 20 >> 1)) - 0.01F, (float)centerY, 0.0F, points);
      this.addShape(parts, 1.0F, 20.0F, (float)innerHeight, (width - 20 >> 1) + centerX + 0.01F, (float)centerY, 0.0F, points);
      this.addPiece(parts, 1.0F, 0, 0, 20, -20, 20, 0, (float)(centerX - (width - 20 >> 1)) + 0.01F, (float)(centerY - (height - 20 >> 1)) + 0.01F, points);
      this.addPiece(parts, 1.0F, 0, 0, 0, -20, 20, 0, (float)((width - 20 >> 1) + centerX) - 0.01F, (float)(centerY - (height - 20 >> 1)) + 0.01F, points);
      this.addPiece(parts, 1.0F, 0, 0, 20, 0, 20, 20, (float)(centerX - (width - 20 >> 1)) + 0.01F, (float)((height - 20 >> 1) + centerY) - 0.01F, points);
      this.addPiece(parts, 1.0F, 0, 0, 20, 0, 0, 20, (float)((width - 20 >> 1) + centerX) - 0.01F, (float)((height - 20 >> 1) + centerY) - 0.01F, points);
   }

   private void addBorder(Vector parts, int baseWidth, int baseHeight, int midWidth, int midHeight, int topWidth, int topHeight) {
      // The base is centred at -baseHeight/2, so its bottom sits at y 0 and the layers stack
      // upward.
      this.addShape(parts, 1.0F, (float)baseWidth, (float)baseHeight, 0.0F, (float)(-(baseHeight >> 1)), 0.0F, 0);
      // The two triangles fill the width difference between base and middle. For example, base 100
      // and middle 60 give 20-wide triangles centred at -40 and 40.
      this.addPiece(parts, 1.0F, 0, 0, baseWidth - midWidth >> 1, -midHeight, baseWidth - midWidth >> 1, 0, (float)(-(midWidth >> 1) - (baseWidth - midWidth >> 2)), (float)(-baseHeight - (midHeight >> 1)), 0);
      this.addPiece(parts, 1.0F, 0, 0, 0, -midHeight, baseWidth - midWidth >> 1, 0, (float)((midWidth >> 1) + (baseWidth - midWidth >> 2)), (float)(-baseHeight - (midHeight >> 1)), 0);
      this.addShape(parts, 1.0F, (float)midWidth, (float)midHeight, 0.0F, (float)(-baseHeight - (midHeight >> 1)), 0.0F, 0);
      this.addShape(parts, 1.0F, (float)topWidth, (float)topHeight, 0.0F, (float)(-baseHeight - midHeight - (topHeight >> 1)), 0.0F, 0);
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
            this.addShape(parts, 1.0F, (float)stepWidth, (float)levelHeight, (float)(halfStep + level * stepWidth + x), (float)(-(levelHeight / 2) + y), 0.0F, 1);
            this.addShape(parts, 1.0F, (float)stepWidth, (float)levelHeight, (float)(-halfStep - level * stepWidth + x), (float)(-(levelHeight / 2) + y), 0.0F, 1);
         }

         if(level < 2) {
            int nextHeight = heightSteps[level + 1] * height / 9;
            nextHeight += nextHeight % 2;
            int drop = levelHeight - nextHeight;
            // Each slope fills the drop from one level to the next. For example, 80 to 60 gives a
            // 20-high triangle.
            this.addPiece(parts, 1.0F, 0, 0, 0, -drop, stepWidth, 0, (float)(halfStep + (level + 1) * stepWidth + x), (float)(-nextHeight - drop / 2) + 0.0F + (float)y, 1);
            this.addPiece(parts, 1.0F, 0, 0, stepWidth, -drop, stepWidth, 0, (float)(-halfStep - (level + 1) * stepWidth + x) + 0.0F, (float)(-nextHeight - drop / 2) + 0.0F + (float)y, 1);
         }
      }

      if(trimmed) {
         // The trimmed columns keep their top at -topHeight and lift their bottom to -trim.
         int trimmedHeight = topHeight - trim;
         this.addShape(parts, 1.0F, (float)stepWidth, (float)trimmedHeight, (float)(halfStep + stepWidth * 0 + x), (float)(-topHeight + trimmedHeight / 2 + y), 0.0F, 1);
         this.addShape(parts, 1.0F, (float)stepWidth, (float)trimmedHeight, (float)(-halfStep - stepWidth * 0 + x), (float)(-topHeight + trimmedHeight / 2 + y), 0.0F, 1);
      }

      int edgeHeight = heightSteps[2] * height / 9;
      edgeHeight += edgeHeight % 2;
      this.addPiece(parts, 1.0F, 0, 0, 0, -edgeHeight, stepWidth * 3 / 2, 0, stepWidth * 3 + stepWidth * 3 / 4 + x, (float)(-edgeHeight / 2 + y), 1);
      this.addPiece(parts, 1.0F, 0, 0, stepWidth * 3 / 2, -edgeHeight, stepWidth * 3 / 2, 0, (float)(stepWidth * -3 - stepWidth * 3 / 4 + x) + 0.0F, (float)(-edgeHeight / 2 + y), 1);
      if(withBase) {
         // The base triangle sits above the inner columns and spans stepWidth each way from x.
         // Height 90 gives a 10-high base.
         int baseHeight = height - topHeight;
         baseHeight += baseHeight % 2;
         this.addPiece(parts, 1.0F, -stepWidth, 0, 0, -baseHeight, stepWidth, 0, (float)x, (float)(-topHeight - baseHeight / 2 + y) + 0.01F, 1);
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
         this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY << 5), (float)(direction * 2 * unitX + centerX), (float)(unitY * -16), 0.0F, 1);
         this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY * 24), (float)(direction * 6 * unitX + centerX), (float)(unitY * -12), 0.0F, 1);
         this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY << 3), (float)(direction * 10 * unitX + centerX), (float)(unitY * -4), 0.0F, 1);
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
         this.addPiece(parts, 1.0F, 0, 0, unitX * -4, unitY * -6, centerX - unitX * 4, unitY * -12, unitX * 14 + shift, unitY * -14, 1);
      }

      if(variant == 1 || variant == 2) {
         this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY << 5), (float)centerX, unitY * -16, 0.0F, 1);
      }

      // one pass per side; variant 1 only builds the side at +1
      for(; side < 2; side += 2) {
         // Variant 1 starts side at -1, so this body runs twice, once for each side. Every other
         // variant starts side at 1 and runs it once.
         this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY * 18), (float)(centerX - direction * side * (unitX * 2 + shift)), (float)(unitY * -22 - unitY), 0.0F, 1);
         this.addShape(parts, 1.0F, (float)(unitX << 3), (float)(unitY * 4), (float)(centerX - direction * side * ((unitX << 3) + shift)), (float)(unitY * -18), 0.0F, 1);
         this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY << 3), (float)(centerX - direction * side * (unitX * 6 + shift)), (float)(unitY * -24), 0.0F, 1);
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

      this.addShape(parts, 1.0F, (float)(unitX * 10), (float)(unitY << 3), (float)(((unitX << 4) - unitX * 5) * direction + centerX), (float)(unitY * -4), 0.0F, 1);
      this.addShape(parts, 1.0F, (float)(unitX * 26), (float)(unitY * 4), (float)(((unitX << 4) - unitX * 13) * direction + centerX), (float)(unitY * -12 + unitY * 2), 0.0F, 1);
      this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY * 4), (float)((unitX * 6 - unitX * 2) * direction + centerX), (float)(unitY * -4 - unitY * 2), 0.0F, 1);
      this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY * 2), (float)((unitX * 2 - unitX * 2) * direction + centerX), (float)(unitY * -8 + unitY), 0.0F, 1);
      this.addShape(parts, 1.0F, (float)(unitX * 4), (float)(unitY * 2), (float)((unitX * -16 + unitX * 2 + unitX * 2) * direction + centerX), (float)(unitY * -12 + unitY), 0.0F, 1);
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
         this.addShape(parts, 1.0F, (float)(tipUnit * 4), (float)(unitY * 6), (float)(((unitX << 4) + tipUnit * 2) * direction + centerX), (float)(unitY * -3), 0.0F, 1);
         this.addShape(parts, 1.0F, (float)(tipUnit * 6), (float)(unitY * 2), (float)(((unitX << 4) + tipUnit * 7) * direction + centerX), (float)(-unitY), 0.0F, 1);
         if(mirrored) {
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * 6, unitY * -2, tipUnit * 6, 0, ((unitX << 4) + tipUnit * 13) * direction + centerX, (float)(-unitY), 1);
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * 6, unitY * -4, tipUnit * 6, 0, ((unitX << 4) + tipUnit * 7) * direction + centerX, (float)(unitY * -4), 1);
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * 4, unitY * -6, tipUnit * 4, 0, ((unitX << 4) + tipUnit * 2) * direction + centerX, (float)(unitY * -6 - unitY * 3), 1);
         } else {
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * -6, 0, tipUnit * -6, unitY * -2, (unitX << 4) + tipUnit * 13 + centerX, (float)(-unitY), 1);
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * -6, 0, tipUnit * -6, unitY * -4, (unitX << 4) + tipUnit * 7 + centerX, (float)(unitY * -4), 1);
            this.addPiece(parts, 1.0F, 0, 0, tipUnit * -4, 0, tipUnit * -4, unitY * -6, (unitX << 4) + tipUnit * 2 + centerX, (float)(unitY * -6 - unitY * 3), 1);
         }
      }

   }

   private void addFlash(Vector parts, boolean dynamic, boolean collidable) {
      // All parts become one body, so every part must be added to the vector before this call.
      RigidBodyComposite composite = new RigidBodyComposite(parts, dynamic, collidable);
      this.world.addBody(composite);
   }

   private void addMovingFlash(Vector parts, boolean dynamic, boolean collidable, int offsetX, int offsetY, float angle) {
      RigidBodyComposite composite = new RigidBodyComposite(parts, dynamic, collidable);
      composite.setPosition(composite.position.x + (float)offsetX, composite.position.y + (float)offsetY);
      // Angles within 1.0E-4 of zero are treated as none and setAngle is not called.
      if(Math.abs(angle) > 1.0E-4F) {
         composite.setAngle(angle, true);
      }

      this.world.addBody(composite);
   }

   private void drawFrame(Graphics g, int x, int y, int barWidth, boolean withPanel) {
      g.translate(x, y);
      if(withPanel) {
         // 10066329 is 0x999999 grey, filled 8 pixels inside the 460-wide frame.
         g.setColor(10066329);
         g.fillRect(8, 8, 444, this.panelHeight - 16);
         ImageUtils.drawFrame(g, 0, 0, 460, this.panelHeight, this.background);
         g.drawImage(this.backgroundImage, 46, 10, 0);
      }

      g.setClip(0, 0, GameLoop.screenWidth, GameLoop.screenHeight);
      // 230 is the middle of the 460-wide panel. The bars are drawn barWidth either side of it.
      g.translate(230, this.panelHeight - this.borderHeight * 2 - 8);
      g.drawImage(this.frameImages[2], -barWidth, 0, 0);
      g.drawImage(this.boxImages[2], barWidth - this.borderWidth * 2 - 80, this.borderHeight - this.borderWidth, 0);
      // 19 is half the 38-pixel box height, which centres the box on borderHeight.
      g.drawImage(this.boxImage, -barWidth + this.borderHeight * 2, this.borderHeight - 19, 0);
      g.drawRegion(this.boxImage, 0, 0, 80, 38, 0, barWidth - 80, this.borderHeight - 19, 0);
      // These calls undo both translations in reverse order, leaving g as it was apart from the
      // clip.
      g.translate(-230, -(this.panelHeight - this.borderHeight * 2 - 8));
      g.translate(-x, -y);
   }
}
