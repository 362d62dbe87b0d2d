/*
 * Holds the back buffer shared between GameView's UI thread and the frame loop: the current buffer
 * and its Graphics, plus a staged replacement that is guarded by lock.
 */
package pl.calmetix.zwierzaki;

import android.graphics.Bitmap;

/**
 * A screen with a back buffer, as a J2ME GameCanvas. GameView sizes the buffer to the view; once
 * graphics exists a new buffer is only staged in pendingBuffer, which the frame loop takes over.
 */
public class BaseView extends DefaultScreen {
	/** While set, a new surface size doesn't change the buffer. */
	public boolean frozen;
	public Bitmap buffer;
	public Graphics graphics;
	public Image image;
	public final Object lock = new Object();
	public Bitmap pendingBuffer;
}
