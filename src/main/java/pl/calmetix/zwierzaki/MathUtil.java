/*
 * Static helpers for the game: a shared Random, square root and trigonometry through FloatMath, a
 * rational arcsine, clamps and signs, pair counting with a triangular pair index, and fixed-point
 * rotation and block copying of packed int pixel arrays that are w wide and h high. Only the
 * shared Random keeps state between calls.
 */
package pl.calmetix.zwierzaki;

import android.util.FloatMath;

import java.util.Random;

public final class MathUtil
{
  /**
   * This field is public and mutable, so reassigning it changes the random source for every
   * caller.
   */
  public static Random random = new Random();
  public static final float SQRT_3 = FloatMath.sqrt(3.0F);
  public static final float SQRT_2 = FloatMath.sqrt(2.0F);

  /**
   * Evaluates a[0] + a[1]u + ... + a[degree]u^degree by keeping a running power of u, so a needs
   * at least degree + 1 entries.
   */
  private static double polynomial(double u, double[] a, int degree)
  {
    double sum = a[0];
    double factor = 1.0D;
    for (int j = 1; j <= degree; j++) {
      sum += a[j] * (factor *= u);
    }
    return sum;
  }

  // arcsine by rational approximation; inputs with magnitude above 1 yield 0
  public static float asin(float u) {
    double x = u;
    double xbar;
    int i;
    boolean neg = x < 0.0D;
    double p[] = { -27.368494524164255D, 57.20822787789173D, -39.68886299754088D, 10.152522233806463D, -0.6967457344735065D };
    double q[] = { -164.2109671449856D, 417.14430248260413D, -381.8630336175015D, 150.95270841030606D, -23.823859153670238D, 1D };
    if (neg)
      x = -x;
    // For |u| above 0.5, the argument is replaced by minus twice the square root of (1 - |u|)/2,
    // which keeps the rational series in its accurate range. i records this so that adding the
    // constant twice below undoes the reduction.
    if (x > 0.5D) {
      if (x > 1.0D) {
        return 0.0F;
      }
      xbar = 0.5D - x * 0.5D;
      double root = -Math.sqrt(xbar);
      x = root + root;
      i = 1;
    }
    else {
      xbar = x * x;
      i = 0;
    }
    double y = x + x * xbar * polynomial(xbar, p, 4) / polynomial(xbar, q, 5);
    if (i == 1) {
      y += 0.7853981633974483D;
      y += 0.7853981633974483D;
    }
    if (neg)
      y = -y;
    return (float)y;
  }

  public static int square(int a) {
    int r = 1;
    for (int i = 0; i < 2; i++) {
      r *= a;
    }
    return r;
  }

  /**
   * Returns n(n-1)/2 by multiplying and then dividing step by step, and each division is exact.
   * For n = 5 this gives 5, then 5*4/2 = 10; n of 0 or 1 gives 0.
   */
  public static int pairCount(int n) {
    int result = 1;
    for (int k = 1; k <= 2; k++) {
      result = result * (n - k + 1) / k;
    }
    return result;
  }

  public static int clamp(int n, int lower, int upper) {
    return Math.max(lower, Math.min(n, upper));
  }

  /**
   * Returns the first index that holds the smallest value, so ties keep the earliest index, and an
   * empty array returns 0.
   */
  public static int indexOfMin(int[] vector) {
    int min = 0;
    for (int i = 1; i < vector.length; i++) {
      if (vector[i] < vector[min]) {
        min = i;
      }
    }
    return min;
  }

  public static float clamp(float n, float lower, float upper) {
    return Math.max(lower, Math.min(n, upper));
  }

  // 22.10 fixed-point rotation about the image centre; unmapped pixels are left as they are
  public static void rotateImage(int[] src, int[] dst, int w, int h, float angle) {
    float s = FloatMath.sin(angle);
    float c = FloatMath.cos(angle);
    // The scaled values are truncated toward zero. At angle 0, ac is 1024 and as is 0, so offx
    // starts each row at 0, srcX equals dstX, and the result is an identity copy.
    int as = (int)(s * 1024.0F);
    int ac = (int)(c * 1024.0F);

    int dstIndex = 0;
    int y1 = -(h >> 1);
    for (int dstY = 0; dstY < h; dstY++) {
      int x1 = -(w >> 1);
      int offx = x1 * ac + y1 * as + (w >> 1 << 10);
      int offy = y1 * ac - x1 * as + (h >> 1 << 10);

      for (int dstX = 0; dstX < w; dstX++) {
        int srcX = offx >> 10;
        int srcY = offy >> 10;
        if ((srcX >= 0) && (srcY >= 0) && (srcX <= w - 1) && (srcY <= h - 1))
          dst[(dstIndex++)] = src[(srcX + srcY * w)];
        else {
          dstIndex++;
        }
        offx += ac;
        offy -= as;
      }
      y1++;
    }
  }
  public static float sqrt(float a) {
    return FloatMath.sqrt(a);
  }

  public static int signOf(float a) {
    return a < 0.0F ? -1 : 1;
  }

  public static float square(float a)
  {
    float r = 1.0F;
    for (int i = 0; i < 2; i++) {
      r *= a;
    }
    return r;
  }

  public static float cos(float a) {
    return FloatMath.cos(a);
  }

  public static float sin(float a) {
    return FloatMath.sin(a);
  }

  public static float tan(float a) {
    return (float)Math.tan(a);
  }

  /**
   * Zero and NaN both give 0 here, whereas signOf gives 1 for both.
   */
  public static int signum(float f) {
    return f > 0.0F ? 1 : f < 0.0F ? -1 : 0;
  }

  /**
   * Copies a w-by-h block from a tightly packed src, where row y starts at y*w, into dst at
   * dstOffset, with dstPitch ints between rows.
   */
  public static void copyRect(int[] dst, int[] src, int dstOffset, int w, int h, int dstPitch) {
    for (int y = 0; y < h; y++) {
      int sp = y * w;
      int dp = dstOffset + y * dstPitch;
      for (int x = 0; x < w; x++)
        dst[(dp + x)] = src[(sp + x)];
    }
  }

  /**
   * For 0 <= i < j < n, pairs are numbered row by row from 0. With n = 4, (0,1) gives 0+1-1 = 0,
   * (0,3) gives 2, and (1,2) gives 4+2-3 = 3.
   */
  public static int triangularIndex(int i, int j, int n) {
    return i * n + j - pairCount(i + 2);
  }

  // 24.8 fixed-point rotation about the image centre, given the cosine and sine of the angle;
  // unmapped pixels are left as they are
  public static void rotateImage(int[] src, int[] dst, int w, int h, float cos, float sin) {
    int afy = (int)(256.0F * sin);
    int afx = (int)(256.0F * cos);
    // Sets the row start at x = -(w>>1), with 8 fractional bits. With cos 1 and sin 0, afx is 256
    // and afy is 0, so offx starts at 0 and offy at (row + h/2)*256, which makes the copy an
    // identity.
    int x1 = -(w >> 1) * afx + (w >> 1 << 8);
    int y1 = (w >> 1) * afy + (h >> 1 << 8);
    int dstIndex = 0;
    int offx;
    int offy;
    int srcX;
    int srcY;
    int row = -(h >> 1);
    for (int y = 0; y < h; y++) {
      offx = row * afy + x1;
      offy = row * afx + y1;
      for (int x = 0; x < w; x++) {
        srcX = offx >> 8;
        srcY = offy >> 8;
        if ((srcX >= 0) && (srcY >= 0) && (srcX <= w - 1) && (srcY <= h - 1)) {
          int index = srcX + srcY * w;
          dst[(dstIndex++)] = src[index];
        }
        else {
          dstIndex++;
        }
        offx += afx;
        offy -= afy;
      }
      row++;
    }
  }
}
