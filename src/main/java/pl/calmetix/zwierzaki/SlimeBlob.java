/*
 * Disc body that, when given bitmap frames, keeps the current frame unrotated in pixels and draws
 * a rotated copy from restPixels. It can also show a face rectangle that blinks on a timer.
 * applyHit raises phase from the hit force and toughness and loads the frame for that phase. Once
 * phase reaches 4, it hides the body and creates ten fragment points with velocities. While
 * removing is set, updateRemoval moves those fragments under gravity, and drawBackground paints
 * them as blood images, small squares or pie slices. Bodies built without frames instead get leg
 * points from applyHit, which onAfterUpdate maps to the screen and drawOverlay draws as lines.
 */
package pl.calmetix.zwierzaki;

public final class SlimeBlob
  extends Disc
{
  private static int dropHalfWidth;
  private static int trailHalfWidth;
  public static Image bloodDropImage;
  public static Image bloodTrailImage;
  private Image[] faceFrames;
  /**
   * Buffer that draw paints: the rotated image from rotateImage, or a plain copy of pixels right
   * after a frame is loaded.
   */
  private int[] restPixels;
  /**
   * Face-sized copy of the body pixels under the face rectangle, taken by renderFace and passed to
   * copyRect when eyesClosed is false.
   */
  private int[] alternatePixels;
  /**
   * Pixels of the current face frame, passed to copyRect when eyesClosed is true; non-null only
   * when face images were given, which is what lets draw blink.
   */
  private int[] faceBuffer;
  /**
   * Fragment positions after a burst; prevBodyPoints and bodyVelocities are allocated and cleared
   * together with it, ten entries each.
   */
  private Vector2[] bodyPoints;
  private Vector2[] prevBodyPoints;
  private Vector2[] bodyVelocities;
  private int frameCounter;
  private boolean eyesClosed;
  private long nextBlinkTime;
  /**
   * Angle at the last rotation, compared with angle in draw to skip rotateImage while the body has
   * not turned.
   */
  private float lastAngle;
  /**
   * Unrotated current frame, bodyWidth by bodyHeight, row-major; null for the frameless
   * constructor and after releaseImages, which sends draw, applyHit and drawBackground to their
   * frameless branches.
   */
  public int[] pixels;
  /**
   * Zero until the frameless branch of applyHit sets five; drawOverlay and onAfterUpdate do
   * nothing while it is zero.
   */
  private int legCount = 0;
  private final int faceWidth;
  private final int faceHeight;
  private final int bodyWidth;
  private final int bodyHeight;
  private final int faceOffsetX;
  private final int faceOffsetY;
  private Point[] legTransforms;
  private Vector2[] legPoints;
  
  /**
   * Both images must be non-null, since their bitmap widths are read here, and they must be set
   * before a burst is drawn with blood images.
   */
  public static void setBloodImages(Image dropImage, Image trailImage)
  {
    bloodDropImage = dropImage;
    bloodTrailImage = trailImage;
    // Half widths centre the blood images on fragment points in drawBackground, for both x and y. A
    // 9 px wide image gives 4.
    dropHalfWidth = (bloodDropImage.bitmap.getWidth() >> 1);
    trailHalfWidth = (bloodTrailImage.bitmap.getWidth() >> 1);
  }
  
  /**
   * Loads the given face frame into faceBuffer and saves the body pixels under the face rectangle
   * into alternatePixels, so draw has both face states ready; setFrame and applyHit pass the body
   * texture index, so faceFrames needs an entry for each body frame reached.
   */
  private void renderFace(int frame)
  {
    this.faceFrames[frame].getPixels(this.faceBuffer, this.faceWidth, this.faceWidth, this.faceHeight);
    // Row-major start of the face rectangle. For example, faceOffsetY 3, bodyWidth 20 and
    // faceOffsetX 5 give 65.
    int faceStart = this.faceOffsetY * this.bodyWidth + this.faceOffsetX;
    for (int y = 0; y < this.faceHeight; y++)
    {
      int faceRow = y * this.faceWidth;
      int bodyRow = faceStart + this.bodyWidth * y;
      for (int x = 0; x < this.faceWidth; x++) {
        this.alternatePixels[(faceRow + x)] = this.pixels[(bodyRow + x)];
      }
    }
  }
  
  @Override
  public final void setFrame(int frame)
  {
    // Indices past the last texture clamp to it; with 4 textures, frame 7 loads texture 3.
    this.textureIndex = Math.min(frame, this.textures.length - 1);
    this.textures[this.textureIndex].getPixels(this.pixels, this.bodyWidth, this.bodyWidth, this.bodyHeight);
    // Keeps the drawn buffer in step, because draw only rotates after the angle has moved.
    for (int i = 0; i < this.pixels.length; i++) {
      this.restPixels[i] = this.pixels[i];
    }
    if (this.faceFrames != null) {
      renderFace(this.textureIndex);
    }
  }
  
  /**
   * Frameless constructor: all sizes are zero and no images are set, so pixels stays null and draw
   * falls back to the superclass; only this constructor allocates the leg arrays used by the
   * frameless hit branch.
   */
  public SlimeBlob(float mass, float radius, boolean movable, boolean rotatable, int variant, int layer)
  {
    super(radius, mass, movable, rotatable, variant);
    this.faceWidth = 0;
    this.faceHeight = 0;
    this.bodyWidth = 0;
    this.bodyHeight = 0;
    this.faceOffsetX = 0;
    this.faceOffsetY = 0;
    // Ten slots; applyHit uses five legs.
    this.legTransforms = new Point[10];
    this.legPoints = new Vector2[10];
    for (int i = 0; i < this.legTransforms.length; i++)
    {
      this.legTransforms[i] = new Point();
      this.legPoints[i] = new Vector2();
    }
    this.layer = layer;
    setToughness(layer);
  }
  
  /**
   * bodyFrames must hold at least one frame, and its size fixes the buffer size for every frame;
   * faceImages may be null, and the face rectangle at the given offset must fit inside the body
   * bitmap for renderFace to stay in bounds.
   */
  public SlimeBlob(float mass, float radius, Image[] bodyFrames, Image[] faceImages, int faceOffsetX, int faceOffsetY)
  {
    super(radius, mass, true, true);
    if (faceImages != null)
    {
      this.faceWidth = faceImages[0].bitmap.getWidth();
      this.faceHeight = faceImages[0].bitmap.getHeight();
    }
    else
    {
      this.faceWidth = 0;
      this.faceHeight = 0;
    }
    this.bodyWidth = bodyFrames[0].bitmap.getWidth();
    this.bodyHeight = bodyFrames[0].bitmap.getHeight();
    this.faceOffsetX = faceOffsetX;
    this.faceOffsetY = faceOffsetY;
    // Runs after the sizes are assigned, since setImages sizes the buffers from them.
    setImages(bodyFrames, faceImages);
    this.layer = 4;
    setToughness(4);
  }
  
  public SlimeBlob(Image[] bodyFrames)
  {
    // Passes 10 as radius and 1 as mass, in the argument order the other constructors use.
    super(10.0F, 1.0F, true, true);
    this.faceWidth = 0;
    this.faceHeight = 0;
    this.bodyWidth = bodyFrames[0].bitmap.getWidth();
    this.bodyHeight = bodyFrames[0].bitmap.getHeight();
    this.faceOffsetX = 0;
    this.faceOffsetY = 0;
    setImages(bodyFrames, null);
    this.layer = 5;
    setToughness(5);
  }
  
  @Override
  public final void draw(Graphics graphics)
  {
    if (this.pixels != null)
    {
      if (this.faceBuffer != null)
      {
        this.frameCounter += 1;
        long now = System.currentTimeMillis();
        if (now > this.nextBlinkTime)
        {
          this.nextBlinkTime = (1000L + now + MathUtil.random.nextInt(1000));
          int faceStart = this.faceOffsetY * this.bodyWidth + this.faceOffsetX;
          // Alternate between the two face images: short closed phase, longer open phase
          this.eyesClosed = (!this.eyesClosed);
          if (this.eyesClosed)
          {
            MathUtil.copyRect(this.pixels, this.faceBuffer, faceStart, this.faceWidth, this.faceHeight, this.bodyWidth);
            // The closed state lasts 200 ms; the open state below lasts 2000 to 3999 ms.
            this.nextBlinkTime = (200L + now);
          }
          else
          {
            MathUtil.copyRect(this.pixels, this.alternatePixels, faceStart, this.faceWidth, this.faceHeight, this.bodyWidth);
            this.nextBlinkTime = (2000L + now + MathUtil.random.nextInt(2000));
          }
          // The pixels just changed, so rotate now even if the angle did not move. Updating
          // lastAngle skips the second rotation below.
          MathUtil.rotateImage(this.pixels, this.restPixels, this.bodyWidth, this.bodyHeight, this.transform.m00, this.transform.m10);
          this.lastAngle = this.angle;
        }
      }
      // Draw is centred on screenPoints[2]. A 31 px wide body is shifted left by 15.
      int drawX = this.screenPoints[2].x - (this.bodyWidth >> 1);
      int drawY = this.screenPoints[2].y - (this.bodyHeight >> 1);
      // Rotates only when the angle moved more than 0.001 rad; otherwise the previous restPixels
      // is reused.
      if (Math.abs(this.lastAngle - this.angle) > 0.001F) {
        MathUtil.rotateImage(this.pixels, this.restPixels, this.bodyWidth, this.bodyHeight, this.transform.m00, this.transform.m10);
      }
      graphics.drawRGB(this.restPixels, this.bodyWidth, drawX, drawY, this.bodyWidth, this.bodyHeight);
      this.lastAngle = this.angle;
    }
    else
    {
      super.draw(graphics);
    }
  }
  
  /**
   * Loads any image of body size into pixels and restPixels without changing textureIndex or
   * refreshing the face buffers.
   */
  @Override
  public final void setImage(Image image)
  {
    image.getPixels(this.pixels, this.bodyWidth, this.bodyWidth, this.bodyHeight);
    for (int i = 0; i < this.pixels.length; i++) {
      this.restPixels[i] = this.pixels[i];
    }
  }
  
  @Override
  public final void applyHit(float[] normal, float force, int contactIndex)
  {
    // Hits with a zero normal are ignored; a nonzero value in either component lets the hit
    // through.
    if (((normal[0] != 0.0F ? 1 : 0) | (normal[1] != 0.0F ? 1 : 0)) != 0)
    {
      // A hit counts when a particle marked the body, when the force magnitude exceeds toughness,
      // or when phase is already 4 or more, so after that point every hit advances it.
      if ((this.hitByParticle) || (Math.abs(force) > this.toughness) || (this.phase >= 4))
      {
        // Phase grows by at least 1, or by force/toughness, truncated. Phase 1 with force 2.5
        // times toughness becomes 3.
        this.phase = ((int)(this.phase + Math.max(1.0F, Math.abs(force) / this.toughness)));
        this.hitByParticle = false;
        if (this.pixels != null)
        {
          // The frame follows phase, clamped to the last texture; phase 3 with 6 textures loads
          // texture 3.
          this.textureIndex = Math.min(this.phase, this.textures.length - 1);
          this.textures[this.textureIndex].getPixels(this.pixels, this.bodyWidth, this.bodyWidth, this.bodyHeight);
          // The new frame is drawn at once, as draw rotates only after the angle has moved.
          MathUtil.rotateImage(this.pixels, this.restPixels, this.bodyWidth, this.bodyHeight, this.transform.m00, this.transform.m10);
          if (this.faceBuffer != null) {
            renderFace(this.textureIndex);
          }
          // The burst happens once, because hidden blocks it on later hits.
          if ((this.phase >= 4) && (!this.hidden))
          {
            float dirX = normal[0];
            float dirY = normal[1];
            this.bodyPoints = new Vector2[10];
            this.prevBodyPoints = new Vector2[10];
            this.bodyVelocities = new Vector2[10];
            float spread = 0.7853982F;
            // Negating both components makes a normal and its opposite give the same fan.
            if (dirY < 0.0F)
            {
              dirX = -dirX;
              dirY = -dirY;
            }
            // Fan the fragments out and rotate them into the direction of the hit
            for (int j = 0; j < 10; j++)
            {
              this.bodyPoints[j] = new Vector2(this.position);
              this.prevBodyPoints[j] = new Vector2(this.bodyPoints[j]);
              // Each fragment starts at position with speed 200; spread starts at π/4 and grows by
              // π/20, so the ten angles run from π/4 to 7π/10 before the remap below.
              this.bodyVelocities[j] = new Vector2(-200.0F * MathUtil.cos(spread), -200.0F * MathUtil.sin(spread));
              // With normal (0, 1), x is negated and y kept, so a velocity of (-141, -141) becomes
              // (141, -141).
              this.bodyVelocities[j].set(-dirY * this.bodyVelocities[j].x + dirX * this.bodyVelocities[j].y, dirX * this.bodyVelocities[j].x + dirY * this.bodyVelocities[j].y);
              spread += 0.15707964F;
            }
            this.hidden = true;
            if (this.attached) {
              this.owner.hidden = true;
            }
          }
        }
        else
        {
          // Frameless branch: leg point 0 lies on the disc edge opposite the hit, and points 1 to
          // 4 are rays from it, each clipped to the disc, all in the body's local frame.
          this.legCount = 5;
          Matrix2 inverse = new Matrix2();
          inverse.invert(this.transform);
          Vector2 localNormal = new Vector2();
          // The inverse transform brings the normal into body space, so the legs stay fixed to the
          // body as it turns.
          localNormal.set(inverse.m00 * normal[0] + inverse.m01 * normal[1], inverse.m10 * normal[0] + inverse.m11 * normal[1]);
          float step = 3.1415927F / (this.legCount * 2);
          // With five legs, step is π/10 and the first angle is 0.35π, so legs 1 to 4 sit at
          // 0.35π, 0.45π, 0.55π and 0.65π, symmetric about π/2.
          float legAngle = (3.1415927F - (this.legCount - 2) * step) / 2.0F;
          float legLength = this.radiusPixels * 4;
          this.legPoints[0].set(-localNormal.x * this.radius, -localNormal.y * this.radius);
          for (int j = 1; j < this.legCount; j++)
          {
            this.legPoints[j].set(MathUtil.cos(legAngle) * legLength, MathUtil.sin(legAngle) * legLength);
            legAngle += step;
            // Same remap as the burst fan, but with the local normal.
            this.legPoints[j].set(-localNormal.y * this.legPoints[j].x + localNormal.x * this.legPoints[j].y, localNormal.x * this.legPoints[j].x + localNormal.y * this.legPoints[j].y);
            float legX = this.legPoints[j].x;
            float legY = this.legPoints[j].y;
            this.legPoints[j].add(this.legPoints[0]);
            // Clip each leg ray where it leaves the disc outline
            float length = MathUtil.sqrt(MathUtil.square(legX) + MathUtil.square(legY));
            // Line and circle intersection about the body origin: cross is the 2D cross product of
            // two points on the leg line, and root is sqrt(r²L² − cross²) with L the ray length;
            // for any nonzero legY the two sign factors multiply to 1, so the same root is taken.
            float cross = this.legPoints[0].x * this.legPoints[j].y - this.legPoints[j].x * this.legPoints[0].y;
            int sign = legY > 0.0F ? 1 : -1;
            float root = MathUtil.sqrt(this.radius * this.radius * length * length - cross * cross);
            float newX = (cross * legY + MathUtil.signOf(legY) * sign * legX * root) / (length * length);
            float newY = (sign * Math.abs(legY) * root + legX * -cross) / (length * length);
            this.legPoints[j].set(newX, newY);
          }
          // Fills legTransforms from the new leg points at once, before the scaling at the end of
          // this branch.
          onAfterUpdate();
          if ((this.phase >= 4) && (!this.hidden))
          {
            this.bodyPoints = new Vector2[10];
            this.prevBodyPoints = new Vector2[10];
            this.bodyVelocities = new Vector2[10];
            float burstAngle = 0.31415927F;
            float r = this.radius;
            for (int j = 0; j < 10; j++)
            {
              // Offsetting by radius on both axes makes each point the top-left corner of the
              // disc's bounding square, which drawBackground's fillArc uses as its origin.
              this.bodyPoints[j] = new Vector2(this.position.x - r, this.position.y - r);
              this.prevBodyPoints[j] = new Vector2(this.bodyPoints[j]);
              // Speed is 70 and the angles start at π/10 with steps of π/5, spreading the ten
              // pieces around the full circle; y is negated, so the first pieces move toward
              // smaller y.
              this.bodyVelocities[j] = new Vector2(70.0F * MathUtil.cos(burstAngle), -70.0F * MathUtil.sin(burstAngle));
              burstAngle += 0.62831855F;
            }
            this.hidden = true;
            if (this.attached) {
              this.owner.hidden = true;
            }
          }
          // Scales all ten slots, not only the five in use.
          for (int j = 0; j < this.legPoints.length; j++) {
            this.legPoints[j].scale(this.worldScale);
          }
        }
      }
    }
  }
  
  @Override
  public final void setImages(Image[] bodyFrames, Image[] faceImages)
  {
    this.textures = new Image[bodyFrames.length];
    for (int i = 0; i < this.textures.length; i++) {
      this.textures[i] = bodyFrames[i];
    }
    this.pixels = new int[this.bodyWidth * this.bodyHeight];
    this.restPixels = new int[this.bodyWidth * this.bodyHeight];
    this.textures[0].getPixels(this.pixels, this.bodyWidth, this.bodyWidth, this.bodyHeight);
    for (int j = 0; j < this.pixels.length; j++) {
      this.restPixels[j] = this.pixels[j];
    }
    if (faceImages != null)
    {
      this.faceFrames = new Image[faceImages.length];
      for (int j = 0; j < this.faceFrames.length; j++) {
        this.faceFrames[j] = faceImages[j];
      }
      this.faceBuffer = new int[this.faceHeight * this.faceWidth];
      this.alternatePixels = new int[this.faceHeight * this.faceWidth];
      renderFace(0);
    }
  }
  
  @Override
  public final void drawOverlay(Graphics graphics)
  {
    // Lines run from leg point 0 to each other leg, in white.
    if (this.legCount > 0)
    {
      graphics.setColor(-1);
      for (int i = 1; i < this.legCount; i++) {
        graphics.drawLine(this.legTransforms[0].x, this.legTransforms[0].y, this.legTransforms[i].x, this.legTransforms[i].y);
      }
    }
  }
  
  @Override
  public final void drawBackground(Graphics graphics)
  {
    // Expects bodyPoints from a burst in applyHit.
    if (this.pixels != null)
    {
      graphics.setColor(0);
      if (bloodDropImage != null) {
        for (int i = 0; i < this.bodyPoints.length; i++)
        {
          // The trail drop is drawn at the previous position and the drop at the current one,
          // which leaves a one-step trail.
          graphics.drawImage(bloodTrailImage, (int)(this.prevBodyPoints[i].x * this.worldScale) - trailHalfWidth, (int)(this.prevBodyPoints[i].y * this.worldScale) - trailHalfWidth, 0);
          graphics.drawImage(bloodDropImage, (int)(this.bodyPoints[i].x * this.worldScale) - dropHalfWidth, (int)(this.bodyPoints[i].y * this.worldScale) - dropHalfWidth, 0);
        }
      } else {
        for (int i = 0; i < this.bodyPoints.length; i++) {
          // Without blood images, each fragment is a 4 px square centred on its point.
          graphics.fillRect((int)(this.bodyPoints[i].x * this.worldScale) - 2, (int)(this.bodyPoints[i].y * this.worldScale) - 2, 4, 4);
        }
      }
    }
    else
    {
      graphics.setColor(this.colorFrom);
      // With ten fragments, each one draws its own 36° slice, from i*36 to i*36+36, so together at
      // one spot they form the whole disc.
      int sector = 360 / this.bodyPoints.length;
      for (int i = 0; i < this.bodyPoints.length; i++) {
        graphics.fillArc((int)(this.bodyPoints[i].x * this.worldScale), (int)(this.bodyPoints[i].y * this.worldScale), this.diameter, this.diameter, i * sector, sector);
      }
      // Outlines the same slices in white.
      graphics.setColor(-1);
      for (int i = 0; i < this.bodyPoints.length; i++) {
        graphics.drawArc((int)(this.bodyPoints[i].x * this.worldScale), (int)(this.bodyPoints[i].y * this.worldScale), this.diameter, this.diameter, i * sector, sector);
      }
    }
  }
  
  @Override
  public final void onAfterUpdate()
  {
    if (this.legCount > 0) {
      for (int i = 0; i < this.legCount; i++)
      {
        // Rotates each leg point by the body transform, then shifts it by screenX and screenY into
        // screen coordinates.
        this.legTransforms[i].setTransformed(this.transform, this.legPoints[i]);
        this.legTransforms[i].translate(this.screenX, this.screenY);
      }
    }
  }
  
  @Override
  public final void updateRemoval()
  {
    // Fragments are integrated only while removing. Time is scaled by 650, and gravityStrength
    // acts as vertical acceleration.
    Vector2[] points = this.bodyPoints;
    Vector2[] prevPoints = this.prevBodyPoints;
    Vector2[] velocities = this.bodyVelocities;
    if (this.removing)
    {
      long elapsed = super.elapsedSinceLastTick();
      int fallenCount = 0;
      for (int j = 0; j < points.length; j++)
      {
        prevPoints[j].set(points[j]);
        // Velocity changes before position, so gravity added this tick already moves the point;
        // with elapsed 65 the step factor is 0.1, and a fragment with vx 200 moves 20 units.
        velocities[j].y += PhysicsWorld.gravityStrength * elapsed / 650.0F;
        points[j].x += velocities[j].x * elapsed / 650.0F;
        points[j].y += velocities[j].y * elapsed / 650.0F;
        // Fallen fragments are counted per tick, so all ten must be past twice camera.y in the
        // same tick.
        if (points[j].y > this.camera.y * 2.0F) {
          fallenCount++;
        }
      }
      // Once every fragment has fallen off screen, release them
      if (fallenCount == points.length)
      {
        for (int j = 0; j < points.length; j++)
        {
          points[j] = null;
          prevPoints[j] = null;
          velocities[j] = null;
        }
        // Clearing removing stops further integration; the arrays stay allocated but hold null
        // entries.
        this.removing = false;
      }
    }
  }
  
  @Override
  public final void nextFrame()
  {
    // Advances one frame and stops at the last; unlike setFrame it does not call renderFace, so
    // the face buffers keep their previous contents.
    this.textureIndex += 1;
    this.textureIndex = Math.min(this.textureIndex, this.textures.length - 1);
    this.textures[this.textureIndex].getPixels(this.pixels, this.bodyWidth, this.bodyWidth, this.bodyHeight);
    for (int i = 0; i < this.pixels.length; i++) {
      this.restPixels[i] = this.pixels[i];
    }
  }
  
  @Override
  public final void releaseImages()
  {
    // After this, pixels is null, so draw falls back to the superclass and applyHit takes the
    // frameless branch.
    if (this.textures != null) {
      for (int j = 0; j < this.textures.length; j++) {
        this.textures[j] = null;
      }
    }
    this.textures = null;
    if (this.faceFrames != null) {
      for (int i = 0; i < this.faceFrames.length; i++) {
        this.faceFrames[i] = null;
      }
    }
    this.faceFrames = null;
    this.pixels = null;
    this.restPixels = null;
    this.faceBuffer = null;
    this.alternatePixels = null;
  }
  
  @Override
  public final void dispose()
  {
    super.dispose();
    releaseImages();
    // applyHit creates the three fragment arrays together, so checking bodyPoints covers all of
    // them.
    if (this.bodyPoints != null)
    {
      for (int i = 0; i < this.bodyPoints.length; i++)
      {
        this.bodyPoints[i] = null;
        this.prevBodyPoints[i] = null;
        this.bodyVelocities[i] = null;
      }
      this.bodyPoints = null;
      this.prevBodyPoints = null;
      this.bodyVelocities = null;
    }
  }
}
