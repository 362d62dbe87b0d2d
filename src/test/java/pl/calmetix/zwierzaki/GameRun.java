/*
 * Drives the real GameApp under Robolectric with the game's own loop stopped, so a test advances
 * it frame by frame and feeds keys, touches and SMS results. Each step is followed by frames, so
 * the game has seen the input before the test checks. start has to run before anything else, and
 * toMenu is the usual next call. controller and loop are replaced by every start, including the
 * one inside restart. smsBefore holds the last SMS already seen, so sms() and answerSms wait only
 * for newer ones.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;

/** Runs the game in the tests as its host would, but one frame at a time. */
final class GameRun {
	ActivityController<GameApp> controller;
	GameLoop loop;
	/**
	 * Captured when the object is built, so an SMS left from an earlier run in the same process
	 * never counts as new.
	 */
	private Object smsBefore = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();

	/** The stand-in game server, for a test class. */
	static ExternalResource server() {
		// Starts one server process before the test class and destroys it afterwards, waiting
		// until it has exited.
		return new ExternalResource() {
			private Process server;

			@Override
			protected void before() throws Exception {
				server = Play.startServer("stubs/regulamin.txt", "stubs/wersja.txt");
			}

			@Override
			protected void after() {
				server.destroy();
				try {
					server.waitFor();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		};
	}

	GameRun start() {
		controller = Robolectric.buildActivity(GameApp.class).setup();
		loop = GameApp.loop;
		// The game's own loop is stopped so that only frame() calls made by the test advance it.
		loop.stop();
		// Hands the view its own holder, as the system would when the surface appears, so drawing
		// can go ahead without a real surface.
		loop.view.surfaceCreated(loop.view.holder);
		return this;
	}

	/**
	 * The splash, then the licence agreement accepted once and the service offered at the start
	 * turned down: the main menu waits for the player.
	 */
	GameRun toMenu() {
		// Both dialog codes stop the wait too, because either one holds the menu until the player
		// answers it. The first is confirmed with the centre key, and the second is turned down
		// with back.
		until(() -> loop.getCurrentScreen() instanceof MainMenu && (MainMenu.state == 2 || asks(2051) || asks(2059)));
		if (asks(2051)) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			until(() -> MainMenu.state == 2 || asks(2059));
		}
		if (asks(2059)) {
			key(KeyEvent.KEYCODE_BACK);
			until(() -> MainMenu.state == 2);
		}
		return this;
	}

	/** Whether the menu holds still behind the dialog of this code, waiting for the player. */
	boolean asks(int code) {
		// Also requires the dialog to be up and input unblocked, so a key sent next reaches the
		// dialog.
		return AnimalAttackGame.subState == code && loop.isDialogShowing() && !GameLoop.inputBlocked;
	}

	void restart() {
		// The full teardown runs before start builds a new activity and re-reads GameApp.loop.
		controller.pause().stop().destroy();
		start();
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			// Runs the tasks posted to the main looper before each frame, so callbacks land in
			// order with the frames.
			shadowOf(Looper.getMainLooper()).idle();
			loop.frame();
		}
	}

	/** Frames until the condition holds, giving the game's worker thread time too. */
	void until(BooleanSupplier condition) {
		// At most 500 rounds with a 2 ms sleep in each. The check after the loop then fails if the
		// condition still does not hold.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			frames(1);
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("the game never got there", condition.getAsBoolean());
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		loop.view.dispatchTouchEvent(event);
		event.recycle();
	}

	void key(int keyCode) {
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frames(1);
	}

	/** The option with this label in the message box open. */
	void choose(String option) {
		MessageDialog menu = loop.dialog;
		// Presses right until the selected label matches. The loop is bounded by the label count,
		// so an absent label cannot loop forever; centre then confirms whatever is selected. For
		// labels {A, B, C} with A selected, choosing C takes two presses.
		for (int i = 0; i < menu.labels.length && !option.equals(menu.labels[menu.selectedButton]); i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** The last SMS the game sent, once it has sent one in this run. */
	ShadowSmsManager.TextSmsParams sms() {
		// A reference comparison: any params object other than the remembered one counts as a
		// newly sent message.
		until(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != smsBefore);
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The network's answer to the last SMS: failed (unpaid), or sent when a test says so. */
	void answerSms(int resultCode) throws Exception {
		ShadowSmsManager.TextSmsParams sms = sms();
		// Remembered so that the next sms() waits for a message sent after this one.
		smsBefore = sms;
		// Fires the message's sent intent with this result code, the way the radio reports an
		// outcome, and then waits until the game takes input again.
		sms.getSentIntent().send(controller.get(), resultCode, null);
		until(() -> !GameLoop.inputBlocked);
	}
}
