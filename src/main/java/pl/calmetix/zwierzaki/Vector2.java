/*
 * Mutable 2D float vector; most operations overwrite this vector in place, and only minus
 * allocates a new one.
 */
package pl.calmetix.zwierzaki;

public final class Vector2
{
  public float x;
  public float y;
  /**
   * Holds the length from the last normalize call.
   */
  private float norm;

  public Vector2()
  {
  }

  public Vector2(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public Vector2(Vector2 v) {
    x = v.x;
    y = v.y;
  }

  private static float square(float a) {
    float r = 1.0F;
    for (int i = 0; i < 2; i++) {
      r *= a;
    }
    return r;
  }

  public final float lengthSquared() {
    return square(x) + square(y);
  }

  public final float length() {
    return MathUtil.sqrt(square(x) + square(y));
  }

  /**
   * The new components are computed before set writes them, so v may be this same vector.
   */
  public final void setTransformed(Matrix2 A, Vector2 v) {
    set(A.m00 * v.x + A.m01 * v.y, A.m10 * v.x + A.m11 * v.y);
  }

  public final void set(Vector2 v) {
    x = v.x;
    y = v.y;
  }

  public final float dot(Vector2 v) {
    return x * v.x + y * v.y;
  }

  public final void setDifference(Vector2 a, Vector2 b) {
    set(a.x - b.x, a.y - b.y);
  }

  public final float distanceSquared(Vector2 v) {
    return square(x - v.x) + square(y - v.y);
  }

  /**
   * Compares each axis separately, so this is a square test rather than a circle test.
   */
  public final boolean isNear(Vector2 v, float epsilon) {
    return (Math.abs(x - v.x) < epsilon) && (Math.abs(y - v.y) < epsilon);
  }

  public final void set(Point p) {
    x = p.x;
    y = p.y;
  }

  /**
   * The z component of the 3D cross product, which is positive when v lies counterclockwise of
   * this vector.
   */
  public final float cross(Vector2 v) {
    return x * v.y - y * v.x;
  }

  public final void subtract(float sx, float sy) {
    x -= sx;
    y -= sy;
  }

  public final void scale(float s) {
    set(x * s, y * s);
  }

  public final Vector2 minus(Vector2 v) {
    return new Vector2(x - v.x, y - v.y);
  }

  public final void setScaled(float s, Vector2 v) {
    set(v.x * s, v.y * s);
  }

  public final void add(float dx, float dy) {
    x += dx;
    y += dy;
  }

  public final void set(float x, float y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Produces the unit vector at right angles to the direction from p to q, turning (dx, dy) into
   * (dy, -dx). If p equals q the length is zero, so the components become NaN.
   */
  public final void setNormal(Vector2 p, Vector2 q) {
    setDifference(q, p);
    set(y, -x);
    normalize();
  }

  /**
   * Turns v the opposite way from setNormal, (vx, vy) becoming (-vy, vx), then scales it by s
   * without normalizing.
   */
  public final void setPerpendicular(float s, Vector2 v) {
    set(-v.y * s, v.x * s);
  }

  public final void subtract(Vector2 v) {
    x -= v.x;
    y -= v.y;
  }

  public final void normalize() {
    norm = length();
    set(x / norm, y / norm);
  }

  public final void setSum(Vector2 a, Vector2 b) {
    set(a.x + b.x, a.y + b.y);
  }

  public final void add(Vector2 v) {
    x += v.x;
    y += v.y;
  }
}
