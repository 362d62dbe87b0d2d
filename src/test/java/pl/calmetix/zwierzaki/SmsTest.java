/*
 * Starts the game and brings it to the main menu before each test, with one server process shared
 * by the whole class through the ClassRule, and checks the SMS offers. Each flow is driven by keys
 * until the game sends an SMS, whose address and text are asserted; answerSms then feeds back a
 * result code. A failure is expected to bring up the yes/no retry dialog, and Activity.RESULT_OK
 * the paid outcome. Results are read from statics such as subState, levelDone, extraShots and
 * purchased, so values can carry over between tests.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmsTest {
	/**
	 * A class rule starts the server once for all tests here, not once per test.
	 */
	@ClassRule
	public static final ExternalResource SERVER = GameRun.server();
	private GameRun game;

	@Before
	public void start() {
		game = new GameRun().start().toMenu();
	}

	/** From the island map, the locked level 2 and its offer taken. */
	private void unlockLevelTwo() {
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.until(() -> game.loop.getCurrentScreen() instanceof IslandMapScreen && !GameLoop.inputBlocked);
		game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		game.frames(30);
		game.until(() -> !GameLoop.inputBlocked);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2064, AnimalAttackGame.subState);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("71234", game.sms().getDestinationAddress());
		assertEquals("ZW PLANSZA", game.sms().getText());
	}

	@Test
	public void anUnpaidUnlockEndsInTheRetryAndNoGoesBackToTheMap() throws Exception {
		unlockLevelTwo();
		game.answerSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// The retry dialog must use the shared yes/no labels array itself, as assertEquals on
		// arrays compares references.
		assertEquals(GameLoop.yesNoLabels, game.loop.dialog.labels);
		// Index 1 is level two; it stays 0 after the failed payment.
		assertEquals(0, Scene.levelDone[1]);
		// Right then centre picks the second button; the test expects that to return to the map at
		// subState 2061.
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2061, AnimalAttackGame.subState);
		game.until(() -> game.loop.getCurrentScreen() instanceof IslandMapScreen && !game.loop.isDialogShowing());
	}

	@Test
	public void aPaidUnlockOpensTheLevelWithSixMoreTries() throws Exception {
		// extraShots is read before the unlock, so the check holds whatever earlier tests left in
		// the static.
		int tries = Scene.extraShots;
		unlockLevelTwo();
		game.answerSms(Activity.RESULT_OK);
		assertEquals(4, Scene.levelDone[1]);
		assertEquals(tries + 6, Scene.extraShots);
	}

	@Test
	public void theStartOffersAServiceThatOnlyAPaidSmsBuysForAWeek() throws Exception {
		game.restart();
		game.until(() -> game.asks(2059));
		assertEquals(0, MainMenu.state);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("71234", game.sms().getDestinationAddress());
		assertEquals("ZW DOWCIPY", game.sms().getText());
		game.answerSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(GameLoop.yesNoLabels, game.loop.dialog.labels);
		assertFalse(AnimalAttackGame.purchased[0]);
		// Centre on the retry dialog sends the SMS again, and this time it is answered as paid.
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.answerSms(Activity.RESULT_OK);
		// One day is 86400000 ms, so the next prompt must be more than six days away.
		assertTrue(AnimalAttackGame.nextPromptTime > System.currentTimeMillis() + 6 * 86400000L);
		game.until(() -> MainMenu.state == 2);
		// After a fresh start the purchase must still be set, so it is expected to outlive the
		// activity.
		game.restart();
		game.until(() -> MainMenu.state == 2);
		assertTrue(AnimalAttackGame.purchased[0]);
		assertEquals(1, AnimalAttackGame.selectedIndex);
	}

	@Test
	public void infoOffersTheServiceAndNoGoesBackToTheMenu() {
		for (int i = 0; i < 2; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			game.until(() -> !GameLoop.inputBlocked);
		}
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("Serwisy", game.loop.dialog.labels[0]);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2060, AnimalAttackGame.subState);
		assertEquals(GameLoop.yesNoLabels, game.loop.dialog.labels);
		// BACK on the offer must clear subState to 0 and close the dialog.
		game.key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, AnimalAttackGame.subState);
		assertFalse(game.loop.isDialogShowing());
	}

	@Test
	public void inneGrySendsTheLinkOfTheGameChosen() throws Exception {
		for (int i = 0; i < 2; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_LEFT);
			game.until(() -> !GameLoop.inputBlocked);
		}
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("8080", game.sms().getDestinationAddress());
		assertEquals("ZW LINK 2", game.sms().getText());
		game.answerSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(GameLoop.yesNoLabels, game.loop.dialog.labels);
	}
}
