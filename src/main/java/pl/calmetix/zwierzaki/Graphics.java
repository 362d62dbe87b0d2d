/*
 * Mimics the J2ME drawing calls on top of an Android Canvas whose save stack it manages from
 * construction onward. One Paint serves every call and only its style changes per shape, so a
 * colour holds until the next setColor. Translation is kept both in fields and in the canvas, so
 * setClip can rewind the canvas to the save level taken in the constructor and then rebuild clip
 * and translation together. drawRegion nests its own save and restore inside that level.
 */
package pl.calmetix.zwierzaki;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A J2ME-style drawing context over an Android Canvas: an opaque colour, a clip that setClip may
 * widen again, a translation kept in the canvas matrix, anchors (1 HCENTER, 2 VCENTER, 4 LEFT,
 * 8 RIGHT, 16 TOP, 32 BOTTOM; 0 is TOP|LEFT) and the Sprite transforms of drawRegion.
 */
public class Graphics {
	/** Scratch space for reading back the canvas matrix. */
	public static Matrix matrix = new Matrix();
	public static float[] matrixValues = new float[9];

	public Canvas canvas;
	/** Scratch rectangle for canvas.getClipBounds. */
	public Rect clipRect = new Rect();

	private final Paint paint = new Paint();
	private final Matrix regionMatrix = new Matrix();
	private final RectF rectF = new RectF();
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private final Path path = new Path();
	/**
	 * Save count taken at construction. setClip restores to it and so drops the previous clip,
	 * which is how a new clip can be wider than the old one.
	 */
	private final int baseLevel;
	/**
	 * Running sum of all translate calls. It is kept here because restoreToCount in setClip also
	 * discards the canvas translation, which is then reapplied from these fields.
	 */
	private int translateX;
	private int translateY;
	/** The clip in canvas (untranslated) coordinates. */
	private int clipX, clipY, clipWidth, clipHeight;

	public Graphics(Canvas canvas, Image image) {
		this.canvas = canvas;
		paint.setColor(0xff000000);
		baseLevel = canvas.save();
		clipWidth = canvas.getWidth();
		clipHeight = canvas.getHeight();
	}

	public void setColor(int rgb) {
		// Any alpha in rgb is overwritten, so colours are always opaque: 0x8000ff00 and 0x00ff00
		// both become 0xff00ff00.
		paint.setColor(0xff000000 | rgb);
	}

	public void translate(int dx, int dy) {
		translateX += dx;
		translateY += dy;
		canvas.translate(dx, dy);
	}

	public int getClipY() {
		// clipY is stored in canvas coordinates, so the current translation is taken off. For
		// example, setClip y 10 under translateY 5 stores 15, and this returns 10.
		return clipY - translateY;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	/** Replaces the clip; it may be wider than the one before. */
	public void setClip(int x, int y, int width, int height) {
		clipX = x + translateX;
		clipY = y + translateY;
		clipWidth = width;
		clipHeight = height;
		// Rewinding to baseLevel drops both the old clip and the translation. The clip is applied
		// before the translation so that its rectangle stays in canvas coordinates.
		canvas.restoreToCount(baseLevel);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + width, clipY + height);
		canvas.translate(translateX, translateY);
	}

	/** Narrows the clip to its intersection with the given rectangle. */
	public void clipTo(int x, int y, int width, int height) {
		// Works in canvas coordinates, and a disjoint rectangle gives a zero-sized clip rather
		// than a negative one. Example: an untranslated clip of 0,0,100,100 with clipTo
		// 50,50,100,100 gives left 50, top 50, right 100 and bottom 100, so a 50 by 50 clip.
		int left = Math.max(clipX, x + translateX);
		int top = Math.max(clipY, y + translateY);
		int right = Math.min(clipX + clipWidth, x + translateX + width);
		int bottom = Math.min(clipY + clipHeight, y + translateY + height);
		setClip(left - translateX, top - translateY, Math.max(0, right - left), Math.max(0, bottom - top));
	}

	public void fillRect(int x, int y, int width, int height) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		paint.setStyle(Paint.Style.FILL);
		rectF.set(x, y, x + width, y + height);
		// The arc sizes are full diameters of the corner ellipse, while Android takes radii, so
		// both are halved.
		canvas.drawRoundRect(rectF, arcWidth / 2f, arcHeight / 2f, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		paint.setStyle(Paint.Style.STROKE);
		// The half-pixel shift puts the line through the centres of the pixels at the given
		// integer coordinates.
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		paint.setStyle(Paint.Style.FILL);
		path.reset();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		canvas.drawPath(path, paint);
	}

	/** Angles in degrees, counter-clockwise from three o'clock. */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		rectF.set(x, y, x + width, y + height);
		// Android sweeps clockwise on a y-down canvas, so both angles are negated: start 0 with
		// arc 90 becomes sweep -90, the quarter above three o'clock. useCenter true closes the
		// shape as a pie slice.
		canvas.drawArc(rectF, -startAngle, -arcAngle, true, paint);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		rectF.set(x, y, x + width, y + height);
		canvas.drawArc(rectF, -startAngle, -arcAngle, false, paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		Bitmap b = img.bitmap;
		canvas.drawBitmap(b, anchorX(x, b.getWidth(), anchor), anchorY(y, b.getHeight(), anchor), null);
	}

	/**
	 * Draws the region (sx, sy, width, height) of src, turned by a Sprite transform: 0 none,
	 * 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90.
	 */
	public void drawRegion(Image src, int sx, int sy, int width, int height, int transform, int x, int y, int anchor) {
		regionMatrix.reset();
		// The mirror is applied first and the rotation after it, so transform 4 mirrors and then
		// turns three quarters.
		if (transform == 1 || transform == 2 || transform == 4 || transform == 7) {
			regionMatrix.postScale(-1, 1);
		}
		int turns = transform == 5 || transform == 7 ? 1 : transform == 3 || transform == 1 ? 2 : transform == 6 || transform == 4 ? 3 : 0;
		regionMatrix.postRotate(90 * turns);
		// The region's box is pushed through the matrix, and the matrix is then shifted so that
		// the box starts at 0,0 again. Example: a 30 by 20 region with one turn maps to x -20..0
		// and y 0..30, so the shift is 20,0 and the result is a 20 by 30 box.
		rectF.set(0, 0, width, height);
		regionMatrix.mapRect(rectF);
		regionMatrix.postTranslate(-rectF.left, -rectF.top);
		// An odd number of quarter turns swaps width and height, and the anchor works on the
		// turned size.
		boolean swap = (turns & 1) == 1;
		int outWidth = swap ? height : width;
		int outHeight = swap ? width : height;
		srcRect.set(sx, sy, sx + width, sy + height);
		// The source region is drawn at the origin, where regionMatrix then turns it into place.
		dstRect.set(0, 0, width, height);
		// save and restore confine the anchor translation and the matrix to this one draw, so the
		// clip and translation from setClip are left unchanged.
		canvas.save();
		canvas.translate(anchorX(x, outWidth, anchor), anchorY(y, outHeight, anchor));
		canvas.concat(regionMatrix);
		canvas.drawBitmap(src.bitmap, srcRect, dstRect, null);
		canvas.restore();
	}

	/** Draws ARGB pixels with their alpha, rows scanlength apart. */
	public void drawRGB(int[] argb, int scanlength, int x, int y, int width, int height) {
		// Bitmap.createBitmap rejects a zero or negative size, so empty blocks return before
		// reaching it.
		if (width <= 0 || height <= 0) {
			return;
		}
		canvas.drawBitmap(Bitmap.createBitmap(argb, 0, scanlength, width, height, Bitmap.Config.ARGB_8888), x, y, null);
	}

	private static int anchorX(int x, int width, int anchor) {
		// HCENTER wins over RIGHT when both are set, and an odd width rounds toward zero: width 7
		// at x 10 gives 7.
		return (anchor & 1) != 0 ? x - width / 2 : (anchor & 8) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		return (anchor & 2) != 0 ? y - height / 2 : (anchor & 32) != 0 ? y - height : y;
	}
}
