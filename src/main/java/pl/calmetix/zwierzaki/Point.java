/*
 * Integer point whose float setters truncate toward zero; it is used for pixel positions.
 */
package pl.calmetix.zwierzaki;

public final class Point
{
  public int x;
  public int y;

  public Point()
  {
  }

  public Point(float x, float y)
  {
    this.x = ((int)x);
    this.y = ((int)y);
  }

  public Point(Vector2 v) {
    x = ((int)v.x);
    y = ((int)v.y);
  }

  /**
   * Halving 5 gives 2 and halving -5 gives -2, because truncation goes toward zero.
   */
  public final void halve() {
    set(x * 0.5F, y * 0.5F);
  }

  public final void setTransformed(Matrix2 A, Vector2 v) {
    set(A.m00 * v.x + A.m01 * v.y, A.m10 * v.x + A.m11 * v.y);
  }

  public final void set(float x, float y) {
    this.x = ((int)x);
    this.y = ((int)y);
  }

  public final void set(Vector2 v) {
    set(v.x, v.y);
  }

  public final void setSum(Point a, Point b) {
    set(a.x + b.x, a.y + b.y);
  }

  public final void set(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Truncating after each move drops fractions, so repeated moves of 0.7 starting from 3 stay at
   * 3.
   */
  public final void translate(float tx, float ty) {
    x = ((int)(x + tx));
    y = ((int)(y + ty));
  }
}
