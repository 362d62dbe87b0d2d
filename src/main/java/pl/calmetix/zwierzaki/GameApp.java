/*
 * Starts the game and connects Android to it. onCreate loads the settings, builds the view, the
 * frame loop and the game in an order the later steps rely on, then starts the loop thread.
 * Lifecycle callbacks pause or resume the frame loop and the game's stopwatch. Hardware keys are
 * mapped to the game's negative key codes and queued on the loop.
 */
package pl.calmetix.zwierzaki;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The game's Activity: it makes the view, the frame loop and the game, and passes keys and the
 * pause and resume of the app on to them.
 */
public class GameApp extends Activity {
	public static GameApp instance;
	public static AssetManager assets;
	public static GameLoop loop;
	/** The settings in assets/settings.properties: the server's addresses, the SMS numbers. */
	private static final Properties settings = new Properties();
	public boolean paused;
	public String appName = "Zwierzaki";
	public String okLabel = "OK";
	public String cancelLabel = "Anuluj";
	public String positiveLabel = "Tak";
	public String negativeLabel = "Nie";
	/** Yes, and don't ask again before a paid SMS. */
	public String neutralLabel = "Tak, nie pytaj wi\u0119cej";
	/** Before an SMS (Android 16 and older): a paid number is named with its price. */
	public boolean useSmsPaid = true;
	/** Asks in the game's message box instead of an Android dialog. */
	public boolean useOptionsMenu;
	public String paidPrefix = "Gra wy\u015ble SMS na numer ";
	public String paidMiddle = " w cenie ";
	public String paidSuffix = ". Wys\u0142a\u0107?";
	public String freePrefix = "Gra wy\u015ble bezp\u0142atny SMS na numer ";
	public String freeSuffix = ". Wys\u0142a\u0107?";

	public static String setting(String name) {
		return settings.getProperty(name);
	}

	/** Only the premium number of the settings costs money. */
	public boolean isFreeNumber(String number) {
		// Any number other than the "smsNumber" setting counts as free, for example the
		// "freeSmsNumber" used for the game link.
		return !number.equals(setting("smsNumber"));
	}

	public String getNumberCode(String number) {
		return number;
	}

	public String getPriceText() {
		return setting("smsPrice");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		assets = getAssets();
		try {
			InputStream in = assets.open("settings.properties");
			settings.load(in);
			in.close();
		} catch (IOException e) {
			System.out.println("No settings: " + e.getMessage());
		}
		ScreenManager.instance = new ScreenManager();
		GameView view = new GameView(this, null);
		setContentView(view);
		loop = new GameLoop(view);
		// Set before the game is made, so every dialog the game opens goes through this loop.
		AnimalAttackGame.gameLoop = loop;
		// The Runnable reads AnimalAttackGame.instance only when it runs, and by then that field
		// holds this DelayedGame; it puts the game on screen code 0.
		AnimalAttackGame.instance = new DelayedGame(new Runnable() {
			public void run() {
				AnimalAttackGame.instance.setScreen(0);
			}
		});
		AnimalAttackGame.instance.init(new AppPreferences(this));
		ScreenManager.instance.setScreen(loop);
		loop.setScreen(new WipeTransition(ImageUtils.loadImage("menu_bg")));
		// The frame thread starts last, after the first screen is set.
		loop.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// gameActive makes the loop idle without ending its thread, and the stopwatch pause keeps
		// the fuse and the text scroll from running on while the app is away.
		GameLoop.gameActive = true;
		WakeLockManager.updateWakeLock(100);
		AnimalAttackGame.resumeTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		GameLoop.gameActive = false;
		WakeLockManager.updateWakeLock(100);
		AnimalAttackGame.stopTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Waits until the loop thread has finished its last frame.
		loop.stop();
	}

	/** The game's key codes: -1 up, -2 down, -3 left, -4 right, -5 select, -6 and -7 the soft keys. */
	private static int gameKey(int keyCode) {
		// For example, DPAD_LEFT becomes -3 and BACK becomes -6; any other key gives 0.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_BACK:
			return -6;
		case KeyEvent.KEYCODE_MENU:
			return -7;
		default:
			return 0;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = gameKey(keyCode);
		// Unmapped keys keep the system's handling, while mapped keys are consumed, so BACK
		// reaches the game as -6 instead of closing the Activity.
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		loop.keyPressed(key);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = gameKey(keyCode);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		loop.keyReleased(key);
		return true;
	}
}
