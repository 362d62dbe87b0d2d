/*
 * Mutable 2x2 float matrix held in row-major fields, with rotation, inversion and a vector
 * transform that allocates its result.
 */
package pl.calmetix.zwierzaki;

public final class Matrix2
{
  public float m00;
  public float m01;
  public float m10;
  public float m11;
  private Vector2 col0 = new Vector2();
  private Vector2 col1 = new Vector2();

  public Matrix2() {
    setIdentity();
  }

  public Matrix2(Matrix2 m) {
    set(m.m00, m.m01, m.m10, m.m11);
  }

  public final Vector2 transform(float x, float y) {
    return new Vector2(m00 * x + m01 * y, m10 * x + m11 * y);
  }

  public final void setIdentity() {
    set(1.0F, 0.0F, 0.0F, 1.0F);
  }

  public final void setRotation(float angle) {
    float c = MathUtil.cos(angle);
    float s = MathUtil.sin(angle);
    set(c, -s, s, c);
  }

  /**
   * Also copies the columns into col0 and col1; writing m00..m11 directly leaves those copies
   * stale.
   */
  public final void set(float a11, float a12, float a21, float a22) {
    m00 = a11;
    m01 = a12;
    m10 = a21;
    m11 = a22;

    col0.x = a11;
    col1.x = a12;
    col0.y = a21;
    col1.y = a22;
  }

  /**
   * All of A's entries are read into the arguments before set writes anything, so m.invert(m)
   * works. A singular A is divided by 1 instead, which gives its adjugate.
   */
  public final void invert(Matrix2 A) {
    float det = A.m00 * A.m11 - A.m01 * A.m10;
    if (det == 0.0F) {
      det = 1.0F;
    }
    set(A.m11 / det, -A.m01 / det, -A.m10 / det, A.m00 / det);
  }
}
