/*
 * Drives the game on its own thread at a fixed frame time. Touch and key events arrive on the UI
 * thread and are only queued as {type, x or key code, y}; frame drains the queue on the loop
 * thread, so all screen code runs on that one thread. Input goes to the message box when one is
 * showing and to the current screen otherwise, and nothing passes while inputBlocked is set.
 * Screens update from the first frame, but drawing waits for the first buffer staged through
 * pendingBuffer. start must run before any frame, and stop ends the loop and joins its thread.
 */
package pl.calmetix.zwierzaki;

import android.graphics.Canvas;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The game's canvas and frame loop. Each frame it hands the queued input to the current screen
 * (or to the message box over it), updates the screen, draws both into the back buffer and shows
 * the buffer on the GameView's surface. Touch becomes Component.onTouch with -3 press, -1 drag,
 * -2 release and 0 tap; keys become onKey (pressed) and onKeyReleased (released) with the key code in
 * both arguments.
 */
public class GameLoop extends BaseView implements Runnable {
	/** Milliseconds a frame. */
	private static final int FRAME_TIME = 40;
	/** Width and height of the design area that the screens and pictures are made for. */
	private static final int DESIGN_WIDTH = 800;
	private static final int DESIGN_HEIGHT = 480;
	/**
	 * Event types go in event[0]; the key types are the largest, so handle tells keys from touch
	 * with type >= KEY_DOWN.
	 */
	private static final int PRESS = 0;
	private static final int MOVE = 1;
	private static final int RELEASE = 2;
	private static final int KEY_DOWN = 3;
	private static final int KEY_UP = 4;

	public static int screenWidth;
	public static int screenHeight;
	/** The origin of the design area on the screen: x and y. */
	public static int originX;
	public static int originY;
	/** Set while a screen animates or changes; input waits until it is cleared. */
	public static boolean inputBlocked;
	/** The pointer's way from where it was pressed, and the press point. */
	public static int dragDeltaX;
	public static int dragDeltaY;
	public static int lastDragDelta;
	public static int touchStartX;
	public static int touchStartY;
	/** Set once the pointer has moved far enough to be a drag; a drag ends in no tap. */
	public static boolean dragMoved;
	/** Cleared while the game is paused. */
	public static boolean gameActive = true;
	/** Cleared when a message box opens or the tutorial starts, set when a message box closes. */
	public static boolean screenUncovered = true;
	public static boolean forceRedraw;
	/** Blinks every eight frames. */
	public static boolean blinkVisible;
	/** The last error caught where the game goes on without it, or the SMS confirmation waiting for an answer. */
	public static Object lastError;
	public static String[] yesNoLabels = { "Tak", "Nie" };
	public static String[] noYesLabels = { "Nie", "Tak" };
	private static final String[] okLabels = { "OK" };
	/** Labels of the add-on picker (index 0: no add-on) and of the animal picker. */
	public static String[] bonusNames = { "Bez dodatku", "Bullet-time", "Sterowanie", "Trajektoria", "Podpalenie", "Bez limitu" };
	public static String[] characterNames = { "Wiewi\u00f3ra", "Skunks", "\u017b\u00f3\u0142w", "Je\u017c", "Kr\u00f3lik" };
	public static boolean showScene;
	public static boolean keyRepeat;
	public static int repeatKey;
	/**
	 * GameScreen.leaveScreen arms it: the screen is leaving, and after this many frames its onExit
	 * runs, which asks for the next screen.
	 */
	public static int exitDelay;

	public GameView view;
	public MessageDialog dialog;
	public long lastInputTime;
	/** Set when the next SMS is to be sent without asking the player. */
	public boolean skipSmsConfirm;
	public int frames;
	private Component current;
	private boolean dialogShowing;
	private boolean touchIgnored = true;
	private volatile boolean running;
	private Thread thread;
	private final ConcurrentLinkedQueue<int[]> events = new ConcurrentLinkedQueue<int[]>();

	public GameLoop(GameView view) {
		this.view = view;
		screenWidth = view.width;
		screenHeight = view.height;
		// Centres the design area; the subtraction binds before the shift, so a 1280 by 720 screen
		// gives an origin of 240, 120. A smaller screen gives a negative origin, such as -80 >> 1
		// = -40.
		originX = screenWidth - DESIGN_WIDTH >> 1;
		originY = screenHeight - DESIGN_HEIGHT >> 1;
	}

	public final void setScreen(Component screen) {
		current = screen;
	}

	public final Component getCurrentScreen() {
		return current;
	}

	/** Resets the drag state; the touch in progress reaches no screen until it is released. */
	public static void resetTouch() {
		dragDeltaX = 0;
		dragDeltaY = 0;
		dragMoved = false;
		// touchIgnored stays set until the next press recomputes it, so the moves and the release
		// of the current gesture are dropped.
		GameApp.loop.touchIgnored = true;
	}

	/** A dialog takes over in the middle of a gesture, which goes no further. */
	public static void beginTransition() {
		resetTouch();
	}

	public final void openMessage(String text) {
		openDialogWithOptions(null, text, okLabels);
	}

	/** Labels null show the message without buttons, as a notice to wait. */
	public final void openMessageWithOptions(String text, String[] labels) {
		openDialogWithOptions(null, text, labels);
	}

	public final void openDialog(Image image, String text) {
		openDialogWithOptions(image, text, okLabels);
	}

	public final synchronized void openDialogWithOptions(Image image, String text, String[] labels) {
		// The box takes three quarters of the screen; a new MessageDialog replaces any open one,
		// together with its selection.
		dialog = new MessageDialog(screenWidth * 3 / 4, screenHeight * 3 / 4, text, labels, image, BitmapFont.fontSmall);
		dialogShowing = true;
		screenUncovered = false;
	}

	public final void closeDialog() {
		// The dialog object is kept; only the flag hides it and sends input back to the screen.
		dialogShowing = false;
		screenUncovered = true;
	}

	public final boolean isDialogShowing() {
		return dialogShowing;
	}

	/** Draws a frame from scratch: the clip is the whole screen, as each screen expects. */
	public final void render(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		Component screen = current;
		if (screen != null) {
			screen.drawAt(g);
		}
		MessageDialog shown = dialog;
		// The box is drawn after the screen, so it always lies on top.
		if (dialogShowing && shown != null) {
			shown.drawAt(g);
		}
	}

	// GameView calls these on the UI thread for down, move and up; its size change (onSizeChanged)
	// needs nothing here.
	@Override
	public final void onTouchPressed(int x, int y) {
		// The UI thread only queues, and ConcurrentLinkedQueue lets the loop thread poll without a
		// lock.
		events.add(new int[] { PRESS, x, y });
	}

	@Override
	public final void onTouchMove(int x, int y) {
		events.add(new int[] { MOVE, x, y });
	}

	@Override
	public final void onTouchReleased(int x, int y) {
		events.add(new int[] { RELEASE, x, y });
	}

	public final void keyPressed(int code) {
		events.add(new int[] { KEY_DOWN, code, 0 });
	}

	public final void keyReleased(int code) {
		events.add(new int[] { KEY_UP, code, 0 });
	}

	private void handle(int[] event) {
		// The target is chosen as each event is handled, so a dialog that an earlier event of the
		// same frame opened already receives the next one.
		Component target = dialogShowing ? dialog : current;
		int type = event[0];
		int x = event[1];
		int y = event[2];
		if (type >= KEY_DOWN) {
			if (inputBlocked || target == null) {
				return;
			}
			lastInputTime = System.currentTimeMillis();
			if (type == KEY_DOWN) {
				target.onKey(x, x);
			} else {
				target.onKeyReleased(x, x);
			}
			return;
		}
		if (type == PRESS) {
			// The decision is made at the press: a blocked or targetless press drops the whole
			// gesture, even if input frees up before the release.
			touchIgnored = inputBlocked || target == null;
			if (touchIgnored) {
				return;
			}
			lastInputTime = System.currentTimeMillis();
			touchStartX = x;
			touchStartY = y;
			dragDeltaX = 0;
			dragDeltaY = 0;
			dragMoved = false;
			TextOverlay softKeys = AnimalAttackGame.softKeys;
			// a level draws its own soft keys (MENU and the arrow) and leaves the texts empty
			boolean drawnKeys = target instanceof Scene;
			// Soft-key zones count only without a dialog, and for a Scene even with empty texts; a
			// press there is consumed whole, so its drag and release reach no screen.
			if (!dialogShowing && (softKeys.leftText != null || drawnKeys) && softKeys.isInLeftZone(x, y)) {
				touchIgnored = true;
				target.onBack();
			} else if (!dialogShowing && (softKeys.rightText != null || drawnKeys) && softKeys.isInRightZone(x, y)) {
				touchIgnored = true;
				target.onRightSoftKey();
			} else {
				target.onTouch(-3, x, y);
			}
			return;
		}
		if (touchIgnored || inputBlocked) {
			return;
		}
		// lastDragDelta keeps the vertical delta of the previous event, taken before it is
		// updated.
		lastDragDelta = dragDeltaY;
		dragDeltaX = x - touchStartX;
		dragDeltaY = y - touchStartY;
		// The distance is horizontal plus vertical: a press at (100,100) and a release at
		// (104,105) give 9, still a tap, while (106,105) gives 11, a drag.
		if (Math.abs(dragDeltaX) + Math.abs(dragDeltaY) > 10) {
			dragMoved = true;
		}
		if (type == MOVE) {
			target.onTouch(-1, x, y);
			return;
		}
		// The release ends the gesture: -2 is always sent, then 0 only when it never became a
		// drag.
		touchIgnored = true;
		target.onTouch(-2, x, y);
		if (!dragMoved) {
			target.onTouch(0, x, y);
		}
	}

	/** One frame: input, update, drawing into the buffer, and the buffer onto the surface. */
	final void frame() {
		synchronized (lock) {
			// The staged buffer is taken under the lock, and a new Graphics is made on it, so
			// drawing always targets the newest size.
			if (pendingBuffer != null) {
				buffer = pendingBuffer;
				pendingBuffer = null;
				graphics = new Graphics(new Canvas(buffer), image);
			}
		}
		int[] event;
		// All queued events are handled before update, so update sees this frame's input.
		while ((event = events.poll()) != null) {
			handle(event);
		}
		// The countdown drops by one each frame, and onExit runs only on the frame it reaches
		// zero, and only if the current screen is a GameScreen; a value of 0 does nothing.
		if (exitDelay > 0 && --exitDelay == 0 && current instanceof GameScreen) {
			((GameScreen) current).onExit();
		}
		frames++;
		// frames & 8 flips every 8 frames: frames 1 to 7 are visible and 8 to 15 hidden, about 320
		// ms each at 40 ms a frame.
		blinkVisible = (frames & 8) == 0;
		Component screen = current;
		if (screen != null) {
			screen.update();
		}
		// Until GameView stages the first buffer, screens update but nothing is drawn.
		if (graphics == null) {
			return;
		}
		// Drawing holds the same lock as the buffer swap, so the buffer can't be replaced in the
		// middle of a frame.
		synchronized (lock) {
			render(graphics);
		}
		if (view.ready) {
			Canvas canvas = view.holder.lockCanvas();
			// When the surface isn't ready or gives no canvas, the frame stays in the buffer and
			// is not shown.
			if (canvas != null) {
				canvas.drawBitmap(buffer, 0, 0, null);
				view.holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public final void run() {
		while (running) {
			long start = System.currentTimeMillis();
			if (gameActive) {
				try {
					frame();
				} catch (RuntimeException e) {
					lastError = e;
					e.printStackTrace();
				}
			}
			long rest = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				// Aims at 40 ms a frame with at least 5 ms of sleep: a 30 ms frame sleeps 10 ms,
				// and a 50 ms frame sleeps 5 ms.
				Thread.sleep(Math.max(5, rest));
			} catch (InterruptedException e) {
				// An interrupt ends the thread even while running is still set.
				return;
			}
		}
	}

	public final synchronized void start() {
		running = true;
		thread = new Thread(this, "GameLoop");
		thread.start();
	}

	/** Stops the frame loop and waits for the frame in progress. */
	public final void stop() {
		running = false;
		Thread t = thread;
		// The loop thread never joins itself, which would wait forever; an interrupted wait
		// restores the caller's interrupt flag.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
