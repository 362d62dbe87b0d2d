/*
 * Drives one scripted session: play reads the script, starts the server process from
 * stubs/GameServer.java and then the activity, and passes each non-blank line not starting with #
 * to run. The session stops early once the activity is finishing. Every input command ends in
 * waitFrames, which paces the script by the game loop's frame count rather than by wall time.
 * While waiting it drains the main looper and fails any newly sent SMS. The server process is
 * destroyed in finally, even when a command throws.
 */
package pl.calmetix.zwierzaki;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The start command's driver: the host's part and no more. It starts the stand-in game server of
 * stubs/, starts GameApp on an 800x480 landscape screen, lets the game's own loop run, feeds it
 * the player's input from a script, saves the frames it is asked for as target/play/NAME.png,
 * and stands in for the device's network, which answers every SMS as failed (unpaid).
 * Script (-Dplay.script=FILE, or -Dplay="cmd; cmd"): tap X Y | drag X1 Y1 X2 Y2 |
 * key back|menu|left|right|up|down|select | wait FRAMES | shot NAME | restart
 * Left out of the normal test run; run it with -Dtest=Play.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	private ActivityController<GameApp> controller;
	private Object answeredSms;

	@Test
	public void play() throws Exception {
		// A script file wins over -Dplay; inline commands are split on semicolons, and with
		// neither the run waits 100 frames and saves menu.png.
		String script = System.getProperty("play.script") != null
				? new String(Files.readAllBytes(Paths.get(System.getProperty("play.script"))), "UTF-8")
				: System.getProperty("play", "wait 100; shot menu").replace(';', '\n');
		Process server = startServer(System.getProperty("play.licence", "stubs/regulamin.txt"),
				System.getProperty("play.version", "stubs/wersja.txt"));
		try {
			start();
			for (String line : script.split("\n")) {
				// A blank line trims and splits to a single empty word, which the check below
				// skips.
				String[] word = line.trim().split("\\s+");
				if (word[0].isEmpty() || word[0].startsWith("#")) {
					continue;
				}
				System.out.println("> " + line.trim());
				run(word);
				if (controller.get().isFinishing()) {
					System.out.println("The game has ended.");
					break;
				}
			}
			controller.pause().stop().destroy();
		} finally {
			server.destroy();
		}
	}

	private void run(String[] word) throws Exception {
		switch (word[0]) {
		case "tap":
			// A tap is a down and an up at the same point, followed by two frames for the game to
			// handle it.
			touch(MotionEvent.ACTION_DOWN, word[1], word[2]);
			touch(MotionEvent.ACTION_UP, word[1], word[2]);
			waitFrames(2);
			break;
		case "drag":
			int x1 = Integer.parseInt(word[1]), y1 = Integer.parseInt(word[2]);
			int x2 = Integer.parseInt(word[3]), y2 = Integer.parseInt(word[4]);
			touch(MotionEvent.ACTION_DOWN, "" + x1, "" + y1);
			for (int i = 1; i <= 10; i++) {
				// Ten moves, one frame apart, each a tenth further by integer division; from x 100
				// to 200 they give 110, 120 and so on up to 200, so the last move lands exactly on
				// the end point.
				touch(MotionEvent.ACTION_MOVE, "" + (x1 + (x2 - x1) * i / 10), "" + (y1 + (y2 - y1) * i / 10));
				waitFrames(1);
			}
			touch(MotionEvent.ACTION_UP, word[3], word[4]);
			waitFrames(2);
			break;
		case "key":
			int code = keyCode(word[1]);
			GameApp app = controller.get();
			// Down and up go through the activity's own key dispatch, as device keys would.
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			waitFrames(2);
			break;
		case "wait":
			waitFrames(Integer.parseInt(word[1]));
			break;
		case "shot":
			shot(word[1]);
			break;
		case "restart":
			// The old activity is fully torn down before a new one is built, so the game restarts
			// from scratch.
			controller.pause().stop().destroy();
			start();
			break;
		default:
			throw new IllegalArgumentException("Unknown command: " + word[0]);
		}
	}

	/** The system makes the activity and its drawing surface. */
	private void start() {
		controller = Robolectric.buildActivity(GameApp.class).setup();
		GameView view = GameApp.loop.view;
		// The surface callback is called by hand with the view's own holder, as the system would
		// once a surface exists.
		view.surfaceCreated(view.holder);
	}

	private static int keyCode(String name) {
		switch (name) {
		case "back":
			return KeyEvent.KEYCODE_BACK;
		case "menu":
			return KeyEvent.KEYCODE_MENU;
		case "left":
			return KeyEvent.KEYCODE_DPAD_LEFT;
		case "right":
			return KeyEvent.KEYCODE_DPAD_RIGHT;
		case "up":
			return KeyEvent.KEYCODE_DPAD_UP;
		case "down":
			return KeyEvent.KEYCODE_DPAD_DOWN;
		case "select":
			return KeyEvent.KEYCODE_DPAD_CENTER;
		default:
			throw new IllegalArgumentException("Unknown key: " + name);
		}
	}

	private void touch(int action, String x, String y) {
		long now = SystemClock.uptimeMillis();
		// Both event times are now, and the last argument is meta state, none; the event is
		// recycled once dispatch returns.
		MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
		GameApp.loop.view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lets the game's loop run the given number of frames; meanwhile the host does its part. */
	private void waitFrames(int count) throws Exception {
		GameLoop loop = GameApp.loop;
		// The target is counted from the current frame. The deadline grows with count, 2 s plus
		// 0.2 s per frame, so wait 100 allows 22 s; on timeout the method just returns, and a
		// stalled game slows the script without hanging it.
		int target = loop.frames + count;
		long deadline = System.currentTimeMillis() + 2000L + count * 200L;
		while (loop.frames < target && System.currentTimeMillis() < deadline) {
			// Main-looper tasks run on every pass, so work posted to the main thread keeps up
			// while the loop counts frames.
			shadowOf(Looper.getMainLooper()).idle();
			answerSms();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's network: every SMS the game sends fails, as unpaid. */
	private void answerSms() throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams params = sms.getLastSentTextMessageParams();
		// The shadow keeps only the last sent message; answeredSms remembers which params object
		// was already answered, so each send is failed once.
		if (params != null && params != answeredSms) {
			answeredSms = params;
			System.out.println("SMS to " + params.getDestinationAddress() + ": " + params.getText() + " -> failed (unpaid)");
			// Firing the sent intent with a generic failure code gives the game the same result as
			// a failed send.
			params.getSentIntent().send(controller.get(), SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		}
	}

	private void shot(String name) throws IOException {
		File file = new File("target/play/" + name + ".png");
		file.getParentFile().mkdirs();
		GameLoop loop = GameApp.loop;
		try (OutputStream out = new FileOutputStream(file)) {
			// Any code synchronized on loop.lock waits until the PNG has been written.
			synchronized (loop.lock) {
				loop.buffer.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("shot " + file);
	}

	/** The stand-in server, on the port that the game's settings point at. */
	static Process startServer(String licence, String version) throws Exception {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/settings.properties")) {
			settings.load(in);
		}
		// The port comes from the game's own licenseUrl, so its requests reach this process;
		// URL.getPort gives -1 when the URL names no port.
		int port = new URL(settings.getProperty("licenseUrl")).getPort();
		// Launched as a single-file source program, with its output sharing this console through
		// inheritIO.
		Process server = new ProcessBuilder("java", "stubs/GameServer.java", "" + port, licence, version)
				.inheritIO().start();
		// Tries to connect up to 100 times, 100 ms apart, about 10 s; the first successful
		// connection is closed by the try and the running process is returned.
		for (int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return server;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		// The process is destroyed on timeout, so a failed start leaves nothing running.
		server.destroy();
		throw new IOException("The stand-in server did not start on port " + port);
	}
}
