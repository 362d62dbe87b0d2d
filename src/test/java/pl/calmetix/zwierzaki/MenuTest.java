/*
 * Starts the game at the main menu before every test and moves through it with D-pad keys. turn
 * waits after each key until input is unblocked, so no move is lost while the menu is busy. The
 * tests cover INFO's options, the results screen, exit, and the island unlock rules in
 * AnimalAttackGame, which are worked out from Scene.levelDone.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class MenuTest {
	@ClassRule
	public static final ExternalResource SERVER = GameRun.server();
	private GameRun game;

	@Before
	public void start() {
		game = new GameRun().start().toMenu();
	}

	private void turn(int key, int times) {
		for (int i = 0; i < times; i++) {
			game.key(key);
			game.until(() -> !GameLoop.inputBlocked);
		}
	}

	/** INFO's option, by its label. */
	private void info(String option) {
		// From the item the menu starts on, two steps right reach the item whose centre press
		// opens sub-state 2052.
		turn(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(2052, AnimalAttackGame.subState);
		game.choose(option);
	}

	@Test
	public void wibracjeSwitchesVibrationAndItStaysSwitchedAfterARestart() {
		info("Wibracje");
		assertFalse(AnimalAttackGame.vibrationOn);
		// Set back to true in memory only. Reading false after the restart shows the switch was
		// saved and then loaded.
		AnimalAttackGame.vibrationOn = true;
		game.restart();
		game.toMenu();
		assertFalse(AnimalAttackGame.vibrationOn);
	}

	@Test
	public void samouczekTurnsTheGuideOnAndInneListsTheGames() {
		// Preset values that differ from the expected ones, so the option has to change both.
		Scene.suggestionsEnabled = false;
		Scene.suggestionStage = 12;
		info("Samouczek");
		assertTrue(Scene.suggestionsEnabled);
		assertEquals(0, Scene.suggestionStage);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.choose("Inne");
		assertEquals(2056, AnimalAttackGame.subState);
		// The list offers one label per entry of productNames.
		assertEquals(AnimalAttackGame.productNames.length, game.loop.dialog.labels.length);
	}

	@Test
	public void wynikiShowsTheResultsAndGoesBackToTheMenu() {
		turn(KeyEvent.KEYCODE_DPAD_RIGHT, 1);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The results screen, as sub-state 2062, is reached one step right. A tap after forty
		// frames goes back to the menu, with MainMenu.state at 2.
		game.until(() -> game.loop.getCurrentScreen() instanceof IslandScoreScreen);
		assertEquals(2062, AnimalAttackGame.subState);
		game.frames(40);
		game.tap(400, 240);
		game.until(() -> game.loop.getCurrentScreen() instanceof MainMenu && MainMenu.state == 2);
	}

	@Test
	public void wyjscieEndsTheGame() {
		turn(KeyEvent.KEYCODE_DPAD_LEFT, 1);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// One step left from the starting item, then centre, has to finish the activity.
		game.until(() -> game.controller.get().isFinishing());
	}

	@Test
	public void anIslandOpensWithAllItsLevelsOpenAndEnoughGoldMedals() {
		// Levels 0..2 hold 1 and levels 3..9 hold 2. A zero at level 9 blocks unlocking. With 4
		// there, all ten levels count as open, and the three entries of 1 are the gold medals.
		for (int i = 0; i < 10; i++) {
			Scene.levelDone[i] = i < 3 ? 1 : 2;
		}
		Scene.levelDone[9] = 0;
		assertFalse(AnimalAttackGame.canUnlock(0));
		Scene.levelDone[9] = 4;
		assertEquals(10, AnimalAttackGame.countOpenLevels(0));
		assertEquals(3, AnimalAttackGame.countGoldMedals(0));
		// Unlocking sets the next island's first entry, levelDone[10], to 4. A second call then
		// returns false.
		assertTrue(AnimalAttackGame.unlockIsland(0));
		assertEquals(4, Scene.levelDone[10]);
		assertFalse(AnimalAttackGame.unlockIsland(0));
		// Dropping to two entries of 1 is no longer enough to unlock.
		Scene.levelDone[2] = 2;
		assertFalse(AnimalAttackGame.canUnlock(0));
		// Island 4 cannot be unlocked even with all ten of its levels at 1.
		for (int i = 40; i < 50; i++) {
			Scene.levelDone[i] = 1;
		}
		assertFalse(AnimalAttackGame.canUnlock(4));
	}
}
