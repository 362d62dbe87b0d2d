/*
 * Hosts the game's drawing surface: it records whether the surface exists and its size, forwards
 * presses, moves and releases to the current screen, and keeps the current BaseView's off-screen
 * bitmap matched to the view size. The surface callbacks drive updateBuffers, which reads
 * ScreenManager.instance and GameApp.loop and hands a new bitmap to the BaseView directly the
 * first time, later through pendingBuffer under its lock.
 */
package pl.calmetix.zwierzaki;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Taken during field initialisation, so the constructor can register this view as its
	 * callback.
	 */
	public SurfaceHolder holder = getHolder();

	/**
	 * True from surfaceCreated until surfaceDestroyed.
	 */
	public boolean ready;

	/**
	 * Starts as the default display size and is replaced by each surfaceChanged outside a frozen
	 * loop.
	 */
	public int width;

	public int height;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		holder.addCallback(this);

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		width = display.getWidth();

		height = display.getHeight();
	}

	/**
	 * Tells the current DefaultScreen the new size, then for an unfrozen BaseView allocates a
	 * bitmap only when none exists or its size differs from GameApp.loop.view's width and height.
	 * The first bitmap is installed with its Graphics at once; later ones are only stored in
	 * pendingBuffer, leaving buffer and graphics untouched.
	 */
	private static void updateBuffers(int width, int height) {
		if (ScreenManager.instance != null) {
			Screen screen = ScreenManager.instance.current;
			if (screen instanceof DefaultScreen) {
				DefaultScreen defaultScreen = (DefaultScreen) screen;
				defaultScreen.onSizeChanged(width, height);

				if (defaultScreen instanceof BaseView) {
					BaseView baseView = (BaseView) defaultScreen;
					if (!baseView.frozen) {
						GameView view = GameApp.loop.view;
						int w = view.width;
						int h = view.height;
						if (baseView.buffer == null || baseView.buffer.getWidth() != w || baseView.buffer.getHeight() != h) {
							Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
							if (baseView.graphics == null) {
								baseView.buffer = b;
								baseView.graphics = new Graphics(new Canvas(b), baseView.image);
							} else {
								synchronized (baseView.lock) {
									baseView.pendingBuffer = b;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false when the current screen is not a DefaultScreen; coordinates are truncated to
	 * whole pixels.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		Screen screen = ScreenManager.instance.current;
		if (screen instanceof DefaultScreen) {
			DefaultScreen defaultScreen = (DefaultScreen) screen;
			// Down, move and up go to onTouchPressed, onTouchMove and onTouchReleased. Other actions
			// fall through to super.
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				defaultScreen.onTouchPressed((int) motionEvent.getX(), (int) motionEvent.getY());
				return true;

			case MotionEvent.ACTION_MOVE:
				defaultScreen.onTouchMove((int) motionEvent.getX(), (int) motionEvent.getY());
				return true;

			case MotionEvent.ACTION_UP:
				defaultScreen.onTouchReleased((int) motionEvent.getX(), (int) motionEvent.getY());
				return true;

			default:
				break;
			}
			return super.onTouchEvent(motionEvent);
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Size changes are ignored while the loop is frozen.
		if (!GameApp.loop.frozen) {
			// The fields are set before updateBuffers because the bitmap size is read from
			// GameApp.loop.view's fields, not from the arguments.
			this.width = width;
			this.height = height;
			updateBuffers(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ready = true;
		// Uses the stored size, the display size until a surfaceChanged arrives, so a buffer can
		// exist before the first size change.
		updateBuffers(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		ready = false;
	}
}
