/*
 * Plays whole levels through the running app on an 800x480 landscape screen. start brings the game
 * to the menu, buys the level open if it is still locked, and requests screen 3. The tests then
 * step the loop with direct touch and key calls and check LevelBuilder's static state, its private
 * fields read through reflection, and Scene.levelDone. until is the main wait: it frames until the
 * level reaches a listed state and turns down an offer dialog that appears in state 16. launch
 * drags the rope from the animal's drawn position. Paid offers go through GameRun's SMS helpers.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A level played as the game runs it: the app is started, the level is requested as the island
 * map requests it, and the test then drives the frame loop with the player's touches and keys.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelPlayTest {
	/**
	 * One server process is shared by every test in the class.
	 */
	@ClassRule
	public static final ExternalResource SERVER = GameRun.server();
	private GameRun game;
	private GameLoop loop;
	private LevelBuilder level;

	/**
	 * The game started and its licence accepted; then the level, bought open at the map's offer if
	 * it is locked (the test's own answer pays the SMS), with the guide as given.
	 */
	private LevelBuilder start(int number, boolean guide) throws Exception {
		game = new GameRun().start().toMenu();
		loop = game.loop;
		// The guide setting and every pending animal hint are reset first, since these statics
		// would otherwise carry over from the previous test.
		Scene.suggestionsEnabled = guide;
		Scene.rabbitHintPending = Scene.turtleHintPending = Scene.squirrelHintPending = Scene.hedgehogHintPending = false;
		AnimalAttackGame.level = number;
		// A zero entry takes the purchase path. Screen 2064 is set and its yes/no offer opened as
		// the map opens it, then the offer is confirmed and the SMS is answered as paid, which
		// must leave the entry at 4.
		if (Scene.levelDone[number - 1] == 0) {
			AnimalAttackGame.instance.setScreen(2064);
			loop.openMessageWithOptions("Plansza zablokowana. Czy chcesz j\u0105 odblokowa\u0107?", GameLoop.yesNoLabels);
			game.key(KeyEvent.KEYCODE_DPAD_CENTER);
			game.answerSms(Activity.RESULT_OK);
			assertEquals(4, Scene.levelDone[number - 1]);
		}
		AnimalAttackGame.instance.requestScreen(3, 0);
		level = AnimalAttackGame.instance.scene.levelBuilder;
		return level;
	}

	private static Object field(Object owner, String name) throws Exception {
		// Looks fields up on LevelBuilder only. A null owner reads static fields such as hearts.
		Field f = LevelBuilder.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Runs frames at about the game's pace until the level is in one of the states. An offer that
	 * pops up over the level is turned down with the back key ("Nie").
	 */
	private boolean until(int frames, int... states) throws Exception {
		for (int i = 0; i < frames; i++) {
			// Only in state 16 is a dialog turned down, with soft key -6, so the wait is never
			// stuck behind it.
			if (loop.isDialogShowing() && LevelBuilder.state == 16) {
				loop.keyPressed(-6);
			}
			// States are checked before each frame, so a state that has already been reached
			// returns true at once. The method returns false after the given number of frames.
			for (int s : states) {
				if (LevelBuilder.state == s) {
					return true;
				}
			}
			loop.frame();
			// The 15 ms pause keeps the game's time-based steps close to their normal pace.
			Thread.sleep(15);
		}
		return false;
	}

	private void tap(int x, int y) {
		// Calls the loop directly, unlike GameRun.tap, which dispatches MotionEvents through the
		// view.
		loop.onTouchPressed(x, y);
		loop.onTouchReleased(x, y);
		loop.frame();
	}

	/** Loads the next animal (right arrow) and drags the rope from the animal by (dx, dy) pixels. */
	private void launch(int dx, int dy) throws Exception {
		// The right arrow (-4) loads the next animal; state 4 means it is on the launcher.
		loop.keyPressed(-4);
		assertTrue(until(300, 4));
		MovingObject animal = (MovingObject) field(level, "player");
		// The animal is drawn at edgeX plus screenX and baseY plus screenY, so the touch starts on
		// it.
		int x = (Integer) field(level, "edgeX") + (int) animal.screenX;
		int y = (Integer) field(level, "baseY") + (int) animal.screenY;
		loop.onTouchPressed(x, y);
		// Moves in quarter steps using integer division. For (55, 50) the points are x-13, x-27,
		// x-41, x-55 and y+12, y+25, y+37, y+50. The release then happens at the full offset, down
		// and to the left.
		for (int k = 1; k <= 4; k++) {
			loop.onTouchMove(x - dx * k / 4, y + dy * k / 4);
		}
		loop.onTouchReleased(x - dx, y + dy);
		loop.frame();
		// One frame after the release the level must already have left state 4 for state 5.
		assertEquals(5, LevelBuilder.state);
	}

	@Test
	public void levelOneOpensWithItsStructureBearsAndTheAnimalOnTheLauncher() throws Exception {
		start(1, false);
		assertTrue(until(600, 2));
		assertEquals(2, level.enemies.length);
		assertEquals(2, PhysicsWorld.enemiesLeft);
		assertEquals(3, level.characterCount);
		assertTrue(((PhysicsWorld) field(level, "world")).bodies.length > 8);
		loop.keyPressed(-4);
		assertTrue(until(300, 4));
		MovingObject animal = (MovingObject) field(level, "player");
		// The loaded animal sits on anchorX and seven pixels above anchorY, within one pixel.
		assertEquals((Integer) field(level, "anchorX"), animal.position.x, 1.0F);
		assertEquals((Integer) field(level, "anchorY") - 7, animal.position.y, 1.0F);
	}

	@Test
	public void aLaunchThatHitsABearKillsItAndScores() throws Exception {
		start(1, false);
		assertTrue(until(600, 2));
		launch(55, 50);
		// Either state is accepted, because the shot may leave the level ready for the next animal
		// or end it.
		assertTrue(until(1500, 2, 10));
		assertEquals(1, PhysicsWorld.enemiesLeft);
		assertTrue(level.score >= 40);
	}

	@Test
	public void aWonLevelShowsItsMedalOpensTheNextLevelAndIsSaved() throws Exception {
		start(1, false);
		assertTrue(until(600, 2));
		launch(55, 50);
		assertTrue(until(300, 6));
		// The bears break as the engine breaks a body thrown out of the level.
		for (SlimeBlob bear : level.enemies) {
			bear.setPhase();
			bear.applyHit(new float[] { 1.0F, 0.0F }, 51.0F, -1);
		}
		assertTrue(until(1500, 10));
		assertEquals(0, PhysicsWorld.enemiesLeft);
		// levelDone[0] records the medal rank 1..3. The next level's entry becomes 4, the same
		// value a purchase leaves.
		assertTrue(level.medalRank >= 1 && level.medalRank <= 3);
		assertTrue(level.score > 0);
		assertEquals(level.medalRank, Scene.levelDone[0]);
		assertEquals(4, Scene.levelDone[1]);
		// Below gold the player is offered to go on smashing: "Nie".
		if (loop.isDialogShowing()) {
			loop.keyPressed(-6);
			loop.frame();
			assertTrue(until(300, 10));
		}
		// (400, 240) is the centre of the 800x480 screen.
		tap(400, 240);
		assertEquals(4124, AnimalAttackGame.subState);
		// The medal message's OK goes on to the next level.
		loop.keyPressed(-5);
		loop.frame();
		assertEquals(2, AnimalAttackGame.level);
		assertEquals(2, field(level, "levelNumber"));
		assertTrue(until(600, 2));
		assertEquals(3, level.enemies.length);
		// still won after a restart
		int medal = Scene.levelDone[0];
		// The entry is zeroed in memory before the restart. Getting the medal back after toMenu
		// shows it was read from saved data.
		Scene.levelDone[0] = 0;
		game.restart();
		game.toMenu();
		assertEquals(medal, Scene.levelDone[0]);
	}

	@Test
	public void aLostLevelCanBePlayedAgain() throws Exception {
		start(1, false);
		assertTrue(until(600, 2));
		// Three short drags of (20, 20) use up all three animals without a kill, so the level ends
		// in state 10 with both bears left.
		for (int shot = 0; shot < 3; shot++) {
			launch(20, 20);
			assertTrue(until(1500, 2, 10));
		}
		assertEquals(10, LevelBuilder.state);
		assertEquals(2, PhysicsWorld.enemiesLeft);
		if (loop.isDialogShowing()) {
			loop.keyPressed(-6);
			loop.frame();
			assertTrue(until(300, 10));
		}
		tap(400, 240);
		// After the tap, the same level is ready again with three animals and both bears.
		assertTrue(until(600, 2));
		assertEquals(3, level.characterCount);
		assertEquals(2, PhysicsWorld.enemiesLeft);
		assertEquals(1, AnimalAttackGame.level);
	}

	@Test
	public void aBossLevelHasHeartsAndThrowsItsBomb() throws Exception {
		start(10, false);
		// The boss level passes through state 13 first. hearts is a static field, read with a null
		// owner.
		assertTrue(until(600, 13));
		assertEquals(3, field(null, "hearts"));
		assertTrue(until(900, 2, 10));
		// The bomb took a heart at the launcher, or flew on past it.
		Vector2 bomb = (Vector2) field(level, "bombPosition");
		// Both outcomes are accepted: the bomb either took one of the three hearts or is already
		// left of the launcher.
		assertTrue((Integer) field(null, "hearts") == 2 || bomb.x < (Integer) field(level, "anchorX"));
	}

	@Test
	public void eachBuilderBuildsAndPlaysItsLevelsAndATapFiresTheAction() throws Exception {
		// Each start builds a fresh GameRun. Level 5, the last one started, is the one still
		// flying when the tap comes.
		for (int number : new int[] { 20, 40, 5 }) {
			start(number, false);
			assertTrue(until(600, 2));
			assertTrue(level.enemies.length > 0 && level.characterCount > 0);
			launch(55, 50);
		}
		// Level 5 launches a turtle: a tap speeds it up to 600.
		loop.frame();
		tap(400, 240);
		MovingObject animal = (MovingObject) field(level, "player");
		// Within 15 of 600, so small losses over the frames in between are allowed for.
		assertEquals(600.0F, animal.velocity.length(), 15.0F);
	}

	@Test
	public void theSoftKeysTourTheBearsAndLeaveForTheMap() throws Exception {
		start(1, false);
		assertTrue(until(600, 2));
		// the arrow drawn at the bottom right
		tap(GameLoop.screenWidth - 5, GameLoop.screenHeight - 5);
		assertTrue(until(300, 12));
		assertEquals((int) level.enemies[0].position.x, field(level, "cameraX"));
		loop.keyPressed(-6);
		assertTrue(until(300, 2));
		// a purchase: the offer of a tap beside the buttons, paid by the test's own answer
		tap(400, 100);
		assertEquals(4113, AnimalAttackGame.subState);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.answerSms(Activity.RESULT_OK);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(300, 2));
		assertTrue(Scene.hintShown);
		// The first -6 leads to sub-state 4117, and the second returns the level to play.
		loop.keyPressed(-6);
		loop.frame();
		assertEquals(4117, AnimalAttackGame.subState);
		loop.keyPressed(-6);
		loop.frame();
		assertEquals(2, LevelBuilder.state);
		// the MENU drawn at the bottom left
		tap(5, GameLoop.screenHeight - 5);
		loop.keyPressed(-5);
		for (int i = 0; i < 10; i++) {
			loop.frame();
		}
		assertEquals(null, AnimalAttackGame.instance.scene);
		assertEquals(2061, AnimalAttackGame.subState);
	}

	@Test
	public void anUnpaidOfferInALevelEndsInTheRetryAndTheLevelGoesOn() throws Exception {
		start(1, false);
		assertTrue(until(600, 2));
		tap(400, 100);
		assertEquals(4113, AnimalAttackGame.subState);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Confirming the offer sends this SMS text. A failed result then puts up a yes/no dialog,
		// and back turns it down, with no hint granted.
		assertEquals("ZW PODPAL", game.sms().getText());
		game.answerSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(GameLoop.yesNoLabels, loop.dialog.labels);
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(until(300, 2));
		assertFalse(loop.isDialogShowing());
		assertFalse(Scene.hintShown);
	}

	@Test
	public void theAnimalChooserOpensFromItsButtonAndTheGuideStartsOnLevelOne() throws Exception {
		start(1, true);
		// With the guide on, level 1 must reach TutorialScreen within 600 frames. The level is
		// then started again without the guide.
		for (int i = 0; i < 600 && !(loop.getCurrentScreen() instanceof TutorialScreen); i++) {
			loop.frame();
			Thread.sleep(15);
		}
		assertTrue(loop.getCurrentScreen() instanceof TutorialScreen);
		start(1, false);
		assertTrue(until(600, 2));
		MovingObject animal = (MovingObject) field(level, "player");
		// A tap sixty pixels left of the loaded animal opens the chooser dialog as 4120.
		tap((Integer) field(level, "edgeX") + (int) animal.screenX - 60, (Integer) field(level, "baseY") + (int) animal.screenY);
		assertEquals(4120, AnimalAttackGame.subState);
		assertTrue(loop.isDialogShowing());
		// the animal chosen is bought (the test's own answer pays), then the add-on chooser opens
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(4097, AnimalAttackGame.subState);
		game.answerSms(Activity.RESULT_OK);
		assertEquals(4, level.characterCount);
		assertEquals(4121, AnimalAttackGame.subState);
		assertTrue(loop.isDialogShowing());
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(until(300, 2));
		// Bought animals go in after the one in slot 0, which stays.
		int first = level.characterTypes[0];
		// Adding three animals takes the count from 4 to 7, and slots 1 to 3 come out as type 0.
		AnimalAttackGame.instance.scene.addAnimals(0, 3, true, false);
		assertEquals(7, level.characterCount);
		assertEquals(first, level.characterTypes[0]);
		assertEquals("[0, 0, 0]", Arrays.toString(Arrays.copyOfRange(level.characterTypes, 1, 4)));
	}
}
