/*
 * Holds one Android Bitmap. create and fromPixels make ARGB_8888 bitmaps, getGraphics wraps a
 * fresh Canvas around it for drawing, and getPixels reads its top left block back.
 */
package pl.calmetix.zwierzaki;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A picture, as a J2ME Image: loaded from the assets (immutable) or created blank or from pixels
 * (mutable, drawn on through getGraphics).
 */
public class Image {
	public Bitmap bitmap;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** A transparent, mutable image. */
	public static Image create(int width, int height) {
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	/** A mutable image of the given ARGB pixels, rows of width entries. */
	public static Image fromPixels(int[] argb, int width, int height) {
		Image image = create(width, height);
		// Uses offset 0 and stride width, so argb needs at least width times height entries.
		image.bitmap.setPixels(argb, 0, width, 0, 0, width, height);
		return image;
	}

	public Graphics getGraphics() {
		// Each call gets its own Graphics with a fresh clip and translation. A Canvas cannot be
		// built on an immutable bitmap.
		return new Graphics(new Canvas(bitmap), this);
	}

	/** Copies the ARGB pixels of the top left width x height block into dst, rows scanlength apart. */
	public void getPixels(int[] dst, int scanlength, int width, int height) {
		bitmap.getPixels(dst, 0, scanlength, 0, 0, width, height);
	}
}
