/*
 * Checks the game's licence and update requests against a local server process. The version answer
 * is a fresh temporary file for each test, so a test can change what the server returns by
 * rewriting it, while the licence always comes from stubs/regulamin.txt. toInfo turns the menu to
 * INFO, info picks an option and waits for its dialog, and message reads that dialog's text
 * through reflection. Tests assert subState, the text shown and the SMS offered, both with the
 * server up and after it has been stopped.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {
	private Process server;
	private File version;
	private GameRun game;

	@Before
	public void start() throws Exception {
		// Created empty, so until a test writes to it the server's version answer has an empty
		// body.
		version = File.createTempFile("wersja", ".txt");
		server = Play.startServer("stubs/regulamin.txt", version.getPath());
		game = new GameRun().start();
	}

	@After
	public void stop() throws InterruptedException {
		server.destroy();
		// waitFor makes sure the process has exited before the next test starts its own server on
		// the same port.
		server.waitFor();
		version.delete();
	}

	/** The menu turned to INFO. */
	private void toInfo() {
		game.toMenu();
		for (int i = 0; i < 2; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			// Each turn waits for inputBlocked to clear before the next key.
			game.until(() -> !GameLoop.inputBlocked);
		}
	}

	/** On INFO: an option, by its label; then its answer. */
	private void info(String option) {
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.choose(option);
		// Returns only once input is free and a dialog is showing, so the caller can read it at
		// once.
		game.until(() -> !GameLoop.inputBlocked && game.loop.isDialogShowing());
	}

	/** The text of the message the player reads, its wrapped lines joined again. */
	private String message() throws Exception {
		Field text = MessageDialog.class.getDeclaredField("text");
		text.setAccessible(true);
		// The wrapped lines are joined with single spaces, so the expected strings must use single
		// spaces where the text was wrapped.
		return String.join(" ", ((ScrollText) text.get(game.loop.dialog)).lines);
	}

	@Test
	public void regulaminShowsTheServersLicence() throws Exception {
		toInfo();
		// Cleared first, so the assertion proves the text came from this request and not an
		// earlier one.
		UpdateChecker.licenseText = null;
		info("Regulamin");
		String licence = new String(Files.readAllBytes(new File("stubs/regulamin.txt").toPath()), "UTF-8").trim();
		assertEquals(licence, UpdateChecker.licenseText);
		assertEquals(2052, AnimalAttackGame.subState);
	}

	@Test
	public void aktualizacjaSaysUpToDateForAnEmptyAnswerAndOffersTheSmsOfANewOne() throws Exception {
		toInfo();
		info("Aktualizacja");
		assertEquals("Masz najnowsz\u0105 wersj\u0119 gry", message());
		assertEquals(2052, AnimalAttackGame.subState);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The server reads the file again on every request, so the next check sees the new answer
		// without a restart.
		Files.write(version.toPath(), "2.0#ZW NOWA#8000".getBytes("UTF-8"));
		info("Aktualizacja");
		assertEquals(2054, AnimalAttackGame.subState);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("8000", game.sms().getDestinationAddress());
		assertEquals("ZW NOWA", game.sms().getText());
	}

	@Test
	public void withTheServerDownTheFailureShowsAndTheMenuAnswersAgain() throws Exception {
		toInfo();
		// Stopped only once the menu is reached, so only the check itself meets a dead server.
		server.destroy();
		server.waitFor();
		info("Aktualizacja");
		assertEquals("Nie uda\u0142o si\u0119 sprawdzi\u0107, musisz pozwoli\u0107 na po\u0142aczenie z Internetem", message());
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(game.loop.isDialogShowing());
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The right key sets inputBlocked again, which shows the menu took the key after the
		// failure dialog closed.
		assertTrue(GameLoop.inputBlocked);
	}

	@Test
	public void okUnderTheFailureMessageLeavesTheLicenceNotAccepted() throws Exception {
		// The server is stopped while the game waits at subState 2051, so the retry after BACK is
		// the request that fails.
		game.until(() -> game.asks(2051));
		server.destroy();
		server.waitFor();
		game.key(KeyEvent.KEYCODE_BACK);
		game.until(() -> game.asks(2051));
		assertEquals("Nie uda\u0142o si\u0119 pobra\u0107 umowy licencyjnej. Prosz\u0119 spr\u00f3bowa\u0107 ponownie.", message());
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.until(() -> game.asks(2051));
		assertFalse(AnimalAttackGame.instance.isLicensed());
	}
}
