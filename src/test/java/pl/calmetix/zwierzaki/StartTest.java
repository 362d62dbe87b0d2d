/*
 * Follows the game from launch through the splash, the main menu and the island map, each test
 * with its own GameRun against a server the ClassRule starts once for the class. Tests wait on the
 * current screen, MainMenu.state, subState and inputBlocked rather than fixed times. The map test
 * reads IslandMapScreen's private offsets by reflection.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@ClassRule
	public static final ExternalResource SERVER = GameRun.server();

	@Test
	public void theSplashLeadsToTheMenuWhichWaitsForTheLicence() {
		GameRun game = new GameRun().start();
		// Right after start the current screen is a WipeTransition, before the menu appears.
		assertTrue(game.loop.getCurrentScreen() instanceof WipeTransition);
		game.until(() -> game.loop.getCurrentScreen() instanceof MainMenu && AnimalAttackGame.subState == 2051
				&& !GameLoop.inputBlocked);
		// Thirty more frames later state is still 0: the menu does not go on while the licence
		// waits at subState 2051.
		game.frames(30);
		assertEquals(0, MainMenu.state);
		game.toMenu();
		assertTrue(AnimalAttackGame.instance.isLicensed());
	}

	@Test
	public void theCarouselTurnsAndStartOpensTheIslandMap() {
		GameRun game = new GameRun().start().toMenu();
		// The point is near the bottom-right corner of the 800x480 screen set by the qualifiers.
		game.tap(700, 420);
		game.until(() -> !GameLoop.inputBlocked);
		game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		game.until(() -> !GameLoop.inputBlocked);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.until(() -> game.loop.getCurrentScreen() instanceof IslandMapScreen);
		assertEquals(2061, AnimalAttackGame.subState);
	}

	@Test
	public void theMapsMenuKeyLeadsBackToTheMenu() {
		GameRun game = new GameRun().start().toMenu();
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.until(() -> game.loop.getCurrentScreen() instanceof IslandMapScreen && !GameLoop.inputBlocked);
		// A tap in the bottom-left corner of the map; the test expects it to bring back the menu
		// with state 2.
		game.tap(10, 470);
		game.until(() -> game.loop.getCurrentScreen() instanceof MainMenu && MainMenu.state == 2);
	}

	@Test
	public void theMapOpensWithEveryIslandLandedAndGlidesToAPendingAdvance() throws Exception {
		GameRun game = new GameRun().start().toMenu();
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.until(() -> game.loop.getCurrentScreen() instanceof IslandMapScreen && !GameLoop.inputBlocked);
		Field drop = IslandMapScreen.class.getDeclaredField("islandOffsetY");
		drop.setAccessible(true);
		// All five offsets are zero once input unblocks, so no island is still moving in.
		assertEquals("[0, 0, 0, 0, 0]", Arrays.toString((int[]) drop.get(game.loop.getCurrentScreen())));
		// the saved level on the first island and on the last
		for (int saved : new int[] { 5, 50 }) {
			game.tap(10, 470);
			game.until(() -> game.loop.getCurrentScreen() instanceof MainMenu && MainMenu.state == 2);
			AnimalAttackGame.level = saved;
			Scene.advancePending = true;
			game.key(KeyEvent.KEYCODE_DPAD_CENTER);
			game.until(() -> game.loop.getCurrentScreen() instanceof IslandMapScreen && !GameLoop.inputBlocked);
			assertFalse(Scene.advancePending);
		}
	}
}
