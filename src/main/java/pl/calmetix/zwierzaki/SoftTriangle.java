/*
 * Rigid triangle body: the constructor turns three integer corners into centroid-relative offsets
 * and derives area, centroid, outward unit edge normals, a bounding radius, mass and inertia. When
 * rotatable, tick, syncScreenAndTransform and tickAndUpdate rotate the local normals into
 * worldEdgeNormals. setAngle always does this and then calls onUpdate, which moves the corners
 * into hitPolygon and screenPoints and rebuilds an inner triangle from the edge midpoints. draw
 * fills the outer triangle, fills the inner one in a second colour and outlines the edges.
 */
package pl.calmetix.zwierzaki;

/**
 * Triangle body. After construction, corners hold offsets from the centroid, and hitPolygon and
 * screenPoints hold world and screen positions.
 */
public class SoftTriangle
  extends MovingObject
{
  protected Vector2[] corners;
  /**
   * Unit outward normal of edge i, from corner i to corner i+1, in the body's local frame;
   * worldEdgeNormals holds the same normals rotated by transform.
   */
  protected Vector2[] edgeNormals;
  public Vector2[] worldEdgeNormals;
  /**
   * Unsigned area, used for the default mass and the inertia.
   */
  private float area;
  
  public SoftTriangle(float mass, int x1, int y1, int x2, int y2, int x3, int y3, boolean movable, boolean rotatable)
  {
    super(movable, rotatable);
    this.kind = 3;
    if (this.isFixed) {
      setHighlight();
    } else {
      setColors(-16776961, -16776961);
    }
    this.corners = new Vector2[3];
    this.hitPolygon = new Vector2[3];
    this.screenPoints = new Point[3];
    this.edgeNormals = new Vector2[3];
    this.worldEdgeNormals = new Vector2[3];
    this.corners[0] = new Vector2(x1, y1);
    this.corners[1] = new Vector2(x2, y2);
    this.corners[2] = new Vector2(x3, y3);
    for (int i = 0; i < this.hitPolygon.length; i++)
    {
      this.hitPolygon[i] = new Vector2(this.corners[i]);
      this.screenPoints[i] = new Point();
      this.edgeNormals[i] = new Vector2();
      this.worldEdgeNormals[i] = new Vector2();
    }
    this.insetPoints = new Point[3];
    for (int i = 0; i < this.insetPoints.length; i++) {
      this.insetPoints[i] = new Point();
    }
    this.edgeLengths = new float[3];
    this.moveThreshold = 0.0005F;
    // Shoelace formula for the triangle area
    float sum = 0.0F;
    for (int i = 0; i < this.corners.length; i++)
    {
      Vector2 current = this.corners[i];
      Vector2 next = this.corners[((i + 1) % this.corners.length)];
      sum += current.x * next.y;
      sum -= current.y * next.x;
    }
    // The absolute value makes the area independent of corner order; the centroid below divides by
    // the signed one. For (0,0), (4,0), (0,3), the sum is 12 and the area is 6.
    sum = sum / 2.0F;
    this.area = Math.abs(sum);
    // Centroid of the polygon
    float centroidX = 0.0F;
    float centroidY = 0.0F;
    for (int i = 0; i < this.corners.length; i++)
    {
      Vector2 current = this.corners[i];
      Vector2 next = this.corners[((i + 1) % this.corners.length)];
      centroidX += (current.x + next.x) * (current.x * next.y - next.x * current.y);
      centroidY += (current.y + next.y) * (current.x * next.y - next.x * current.y);
    }
    // Dividing by the signed area gives the same centroid for either corner order; for (0,0),
    // (4,0), (0,3) the sums are 48 and 36 and sum is 6, which gives (4/3, 1).
    this.position = new Vector2(centroidX / (6.0F * sum), centroidY / (6.0F * sum));
    for (int i = 0; i < this.corners.length; i++)
    {
      // (dy, -dx) is perpendicular to edge i and has the edge's length, which is stored before the
      // normal is rescaled.
      this.edgeNormals[i].set(this.corners[((i + 1) % this.corners.length)].y - this.corners[i].y, -(this.corners[((i + 1) % this.corners.length)].x - this.corners[i].x));
      this.edgeLengths[i] = this.edgeNormals[i].length();
      Vector2 toCorner = new Vector2();
      toCorner.setDifference(this.position, this.corners[i]);
      // toCorner points from the corner to the centroid, so scaling by minus the dot product flips
      // a normal that points inward; for edge (0,0) to (4,0), (0,-4) has dot -4 with (4/3, 1),
      // which gives (0,-16) and after normalize (0,-1), away from the centroid.
      this.edgeNormals[i].scale(-toCorner.dot(this.edgeNormals[i]));
      this.edgeNormals[i].normalize();
      this.worldEdgeNormals[i].set(this.edgeNormals[i]);
    }
    for (int i = 0; i < this.corners.length; i++)
    {
      this.corners[i].setDifference(this.corners[i], this.position);
      this.hitPolygon[i].setSum(this.corners[i], this.position);
      this.screenPoints[i].set(this.hitPolygon[i].x * this.worldScale, this.hitPolygon[i].y * this.worldScale);
    }
    for (int i = 0; i < 3; i++)
    {
      // Each inset point is the midpoint of screen edge i, moved 2 px inward against the outward
      // normal; draw fills the triangle these points form over the outer one.
      this.insetPoints[i].setSum(this.screenPoints[i], this.screenPoints[((i + 1) % 3)]);
      this.insetPoints[i].halve();
      this.insetPoints[i].translate(-2.0F * this.worldEdgeNormals[i].x, -2.0F * this.worldEdgeNormals[i].y);
    }
    float maxDistSq = 0.0F;
    for (int j = 0; j < this.corners.length; j++)
    {
      float distSq = this.corners[j].x * this.corners[j].x + this.corners[j].y * this.corners[j].y;
      if (distSq > maxDistSq) {
        maxDistSq = distSq;
      }
    }
    // Distance of the farthest corner from the centroid plus 20 percent; in the example, corner
    // (4,0) at about 2.85 gives about 3.42.
    this.boundingRadius = (MathUtil.sqrt(maxDistSq) * 1.2F);
    this.mass = mass;
    if (movable)
    {
      if (this.mass <= 0.0F) {
        // A movable body with non-positive mass gets area/900 instead; area 6 gives about 0.0067.
        this.mass = (0.0011111111F * this.area);
      }
      this.inverseMass = (1.0F / this.mass);
    }
    else
    {
      this.inverseMass = 0.0F;
    }
    if (rotatable)
    {
      // Uses the parameter, not this.mass; the else branch is the same 8·m·A/12 with m = A/900.
      if (mass > 0.0F) {
        this.inertia = (8.0F * mass * this.area / 12.0F);
      } else {
        this.inertia = (0.008888889F * this.area * this.area / 12.0F);
      }
      this.inverseInertia = (1.0F / this.inertia);
    }
    else
    {
      this.inverseInertia = 0.0F;
    }
  }
  
  private void updateAxes()
  {
    for (int i = 0; i < this.edgeNormals.length; i++) {
      this.worldEdgeNormals[i].setTransformed(this.transform, this.edgeNormals[i]);
    }
  }
  
  @Override
  public final void tick()
  {
    super.tick();
    if (this.rotatable) {
      updateAxes();
    }
  }
  
  @Override
  public final void setAngle(float angle, boolean flag)
  {
    super.setAngle(angle, flag);
    // Runs before onUpdate, so the inset points use the new normals.
    updateAxes();
    onUpdate();
  }
  
  @Override
  public final void draw(Graphics graphics)
  {
    graphics.setColor(this.colorFrom);
    graphics.fillTriangle(this.screenPoints[0].x, this.screenPoints[0].y, this.screenPoints[1].x, this.screenPoints[1].y, this.screenPoints[2].x, this.screenPoints[2].y);
    graphics.setColor(this.colorTo);
    
    graphics.fillTriangle(this.insetPoints[0].x, this.insetPoints[0].y, this.insetPoints[1].x, this.insetPoints[1].y, this.insetPoints[2].x, this.insetPoints[2].y);
    graphics.setColor(268435455);
    // The loop draws edges 0-1 and 1-2; the line after it closes edge 0-2.
    for (int i = 0; i < this.screenPoints.length - 1; i++) {
      graphics.drawLine(this.screenPoints[i].x, this.screenPoints[i].y, this.screenPoints[(i + 1)].x, this.screenPoints[(i + 1)].y);
    }
    graphics.drawLine(this.screenPoints[0].x, this.screenPoints[0].y, this.screenPoints[(this.screenPoints.length - 1)].x, this.screenPoints[(this.screenPoints.length - 1)].y);
  }
  
  @Override
  public final void onUpdate()
  {
    // Rotates each offset by transform and adds position to get hitPolygon, then scales by
    // worldScale to get screenPoints; the insets read worldEdgeNormals as last set, so the axes
    // must be updated first.
    for (int i = 0; i < this.corners.length; i++)
    {
      this.hitPolygon[i].setTransformed(this.transform, this.corners[i]);
      this.hitPolygon[i].add(this.position);
      this.screenPoints[i].set(this.hitPolygon[i].x * this.worldScale, this.hitPolygon[i].y * this.worldScale);
    }
    for (int i = 0; i < 3; i++)
    {
      this.insetPoints[i].setSum(this.screenPoints[i], this.screenPoints[((i + 1) % 3)]);
      this.insetPoints[i].halve();
      this.insetPoints[i].translate(this.worldEdgeNormals[i].x * -2.0F, this.worldEdgeNormals[i].y * -2.0F);
    }
  }
  
  @Override
  public final void dispose()
  {
    super.dispose();
  }
  
  @Override
  public final void syncScreenAndTransform()
  {
    super.syncScreenAndTransform();
    if (this.rotatable) {
      updateAxes();
    }
  }
  
  @Override
  public final void tickAndUpdate()
  {
    super.tickAndUpdate();
    if (this.rotatable) {
      updateAxes();
    }
  }
}
