/*
 * Runs the real GameApp activity under Robolectric and checks that screens made current through
 * ScreenManager show up as Android AlertDialogs, with their widgets filled from and copied back
 * into the DialogItem, InputDialog and PopupScreen fields, and that the device helpers reach the
 * shadowed system services. Each test gets a freshly set-up activity, which is torn down
 * afterwards. The helpers chain: show makes a screen current and returns the newest dialog, views
 * and texts walk its view tree, and click presses a button. Both show and click then drain the
 * main looper, so listeners have run and results holds every reported command before the next
 * assertion.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/** The platform layer's dialogs and device services, reached through the running GameApp. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private ActivityController<GameApp> controller;
	/**
	 * Every MenuItem a shown screen reports through its listener, in order; tests compare the
	 * whole list, so an extra or missing report fails them.
	 */
	private final List<MenuItem> results = new ArrayList<>();
	/**
	 * Added as the first and second commands of every dialog here; the tests expect the first on
	 * the positive button and the second on the negative one.
	 */
	private final MenuItem ok = new MenuItem("OK", 4, 0);
	private final MenuItem cancel = new MenuItem("Anuluj", 3, 0);

	@Before
	public void startGame() {
		// setup() takes the activity through create, start and resume, so each test body runs
		// against a resumed game.
		controller = Robolectric.buildActivity(GameApp.class).setup();
	}

	@After
	public void stopGame() {
		// Runs after every test, also a failed one, so no activity outlives its test.
		controller.pause().stop().destroy();
	}

	private static void idle() {
		// Runs every task queued on Robolectric's main looper, so work posted by screen changes
		// and button clicks is done before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Makes the screen current through ScreenManager and returns the dialog it shows. */
	private AlertDialog show(Screen screen) {
		// The listener is set before the screen goes current, so no report can be lost.
		screen.listener = results::add;
		// A blank Screen goes current first, so showing the same screen object a second time, as
		// the cancel steps do, still passes through a screen change.
		ScreenManager.instance.setScreen(new Screen());
		ScreenManager.instance.setScreen(screen);
		idle();
		// Only the newest dialog is returned; earlier ones from the same test are left unexamined.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/**
	 * Depth-first, parent before its children, so the list follows layout order; checkTextForm
	 * relies on this to pair edits.get(i) with items[i].
	 */
	private static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/**
	 * EditText and RadioButton both extend TextView, so field contents and option labels are
	 * collected along with plain labels.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		for (TextView text : views(view, TextView.class)) {
			texts.add(text.getText().toString());
		}
		return texts;
	}

	private DialogItem form(String title, FormItem... fields) {
		DialogItem form = new DialogItem();
		form.title = title;
		// Fields go in argument order, and ok then cancel become commands 0 and 1.
		form.fields.addAll(Arrays.asList(fields));
		form.addItem(ok);
		form.addItem(cancel);
		return form;
	}

	private static SelectionItem choice(String label, String... options) {
		SelectionItem choice = new SelectionItem();
		choice.label = label;
		choice.options = options;
		return choice;
	}

	@Test
	public void dateDialogFillsTheItemsOnOkAndReportsCancel() {
		DateItem date = new DateItem();
		date.label = "Data";
		// The deprecated Date constructor counts years from 1900 and months from zero, so the
		// picker must show day 17, and updateDate(2025, 0, 2) must come back equal to new
		// Date(125, 0, 2).
		date.date = new Date(124, 4, 17);
		SelectionItem when = choice("Pora", "Rano", "Wieczorem");
		DialogItem form = form("Termin", date, when);
		AlertDialog dialog = show(form);
		View view = shadowOf(dialog).getView();
		assertEquals("Termin", shadowOf(dialog).getTitle());
		assertTrue(texts(view).containsAll(Arrays.asList("Data", "Pora", "Rano", "Wieczorem")));
		DatePicker picker = views(view, DatePicker.class).get(0);
		assertEquals(17, picker.getDayOfMonth());
		picker.updateDate(2025, 0, 2);
		// check takes a view id; the test expects the option buttons to use their index as id, so
		// id 1 is the second option and selectedId becomes 1.
		views(view, RadioGroup.class).get(0).check(1);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(new Date(125, 0, 2), date.date);
		assertEquals(1, when.selectedId);
		// The second showing is cancelled, so results must end as ok then cancel, one report per
		// click.
		click(show(form), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(ok, cancel), results);
	}

	/** A form of n text fields and a choice: OK copies the edits back, Cancel drops them. */
	private void checkTextForm(int n) {
		DialogItem form = form("Dane");
		TextItem[] items = new TextItem[n];
		for (int i = 0; i < n; i++) {
			items[i] = new TextItem();
			items[i].label = "Pole " + i;
			items[i].text = "a" + i;
			form.fields.add(items[i]);
		}
		SelectionItem choice = choice("Wyb\u00f3r", "x", "y");
		form.fields.add(choice);
		AlertDialog dialog = show(form);
		View view = shadowOf(dialog).getView();
		assertEquals("Dane", shadowOf(dialog).getTitle());
		// Only the first and last field labels are checked, which covers both ends of the field
		// list for any n.
		assertTrue(texts(view).containsAll(Arrays.asList("Pole 0", "Pole " + (n - 1), "x", "y")));
		List<EditText> edits = views(view, EditText.class);
		// The choice adds no EditText, so the count equals n, and the index pairing below holds.
		assertEquals(n, edits.size());
		for (int i = 0; i < n; i++) {
			assertEquals("a" + i, edits.get(i).getText().toString());
			edits.get(i).setText("b" + i);
		}
		views(view, RadioGroup.class).get(0).check(1);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		for (int i = 0; i < n; i++) {
			assertEquals("b" + i, items[i].text);
		}
		assertEquals(1, choice.selectedId);
		dialog = show(form);
		// This edit is made and then cancelled, so items[0] must keep the b0 from the confirmed
		// round.
		views(shadowOf(dialog).getView(), EditText.class).get(0).setText("c");
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("b0", items[0].text);
		assertEquals(Arrays.asList(ok, cancel), results);
	}

	@Test
	public void twoFieldDialogFillsTheItemsOnOkAndReportsCancel() {
		checkTextForm(2);
	}

	@Test
	public void fourFieldDialogFillsTheItemsOnOkAndReportsCancel() {
		checkTextForm(4);
	}

	@Test
	public void inputDialogReportsTheEnteredText() {
		InputDialog input = new InputDialog();
		input.mode = 2;
		input.text = "12";
		input.addItem(ok);
		input.addItem(cancel);
		AlertDialog dialog = show(input);
		EditText edit = (EditText) shadowOf(dialog).getView();
		assertEquals("12", edit.getText().toString());
		// Only the class bits of the input type are compared, so variation or flag bits set along
		// with the numeric class don't matter.
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType() & InputType.TYPE_MASK_CLASS);
		edit.setText("34");
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("34", input.text);
		click(show(input), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList(ok, cancel), results);
	}

	@Test
	public void phoneModeWithThreeCommandsShowsThemAsButtons() {
		InputDialog input = new InputDialog();
		input.mode = 3;
		input.text = "Wys\u0142a\u0107 SMS?";
		MenuItem always = new MenuItem("Zawsze", 4, 1);
		input.addItem(ok);
		input.addItem(cancel);
		// A third command; the test expects it on the neutral button with its own label, and a
		// click there reports only it.
		input.addItem(always);
		AlertDialog dialog = show(input);
		// In mode 3 the text is expected as the dialog's message, not in an edit field.
		assertEquals(input.text, shadowOf(dialog).getMessage());
		assertEquals("Zawsze", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList(always), results);
	}

	@Test
	public void popupShowsItsText() {
		PopupScreen popup = new PopupScreen();
		popup.text = "Koniec gry";
		assertEquals("Koniec gry", shadowOf(show(popup)).getMessage());
	}

	@Test
	public void vibrateRunsTheVibrator() {
		ScreenManager.vibrate(100);
		Vibrator vibrator = (Vibrator) GameApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The shadow records the duration asked for, so 100 ms must arrive unchanged.
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void wakeLockIsHeldWhileTheGameRunsAndReleasedWhenItPauses() throws Exception {
		// The lock is kept in a static from the first game; start from none to see it made.
		Field lock = WakeLockManager.class.getDeclaredField("wakeLock");
		lock.setAccessible(true);
		lock.set(null, null);
		// Pausing and resuming runs the game's resume path again with the static cleared, so a new
		// lock is made and becomes the shadow's latest one.
		controller.pause().resume();
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		controller.pause();
		assertFalse(wakeLock.isHeld());
		// Resumed again so stopGame tears down from the resumed state, as in the other tests.
		controller.resume();
	}

	@Test
	public void accelerometerRegistersAndUnregisters() {
		SensorManager sensors = (SensorManager) GameApp.instance.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's SensorManager lists no sensors until one is added, so register would
		// otherwise find no accelerometer.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		AccelerometerMonitor monitor = AccelerometerMonitor.getInstance();
		// hasListener compares by identity, so getInstance must return the very listener that
		// register uses.
		assertFalse(shadowOf(sensors).hasListener(monitor));
		AccelerometerMonitor.register();
		assertTrue(shadowOf(sensors).hasListener(monitor));
		AccelerometerMonitor.unregister();
		assertFalse(shadowOf(sensors).hasListener(monitor));
	}

	@Test
	public void smsConfirmationAnswersTheWaitingSender() throws Exception {
		SmsSender sender = new SmsSender("7136");
		// Plays a sender blocked in wait() on its own monitor; confirming the dialog must notify
		// it.
		Thread waiting = new Thread(() -> {
			synchronized (sender) {
				try {
					sender.wait();
				} catch (InterruptedException e) {
				}
			}
		});
		waiting.start();
		// Spins until the thread is parked in wait, since a notify sent before that would be
		// missed and the join below would time out.
		while (waiting.getState() != Thread.State.WAITING) {
			Thread.sleep(1);
		}
		// Run directly on the test thread, so the dialog exists once run returns.
		new ConfirmDialogTask(sender, GameApp.instance, "SMS za 2 z\u0142?", false).run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(GameApp.instance.neutralLabel, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// The join is bounded at one second, so a missing notify fails the isAlive check instead
		// of hanging the run.
		waiting.join(1000);
		assertFalse(waiting.isAlive());
		assertTrue(sender.confirmed);
		assertTrue(SmsSender.dontAskAgain);
		// dontAskAgain is static and outlives this test, so it is reset to keep later tests
		// asking.
		SmsSender.dontAskAgain = false;
	}
}
