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
		version = File.createTempFile("wersja", ".txt");
		server = Play.startServer("stubs/regulamin.txt", version.getPath());
		game = new GameRun().start().toMenu();
		for (int i = 0; i < 2; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			game.until(() -> !GameLoop.inputBlocked);
		}
	}

	@After
	public void stop() throws InterruptedException {
		server.destroy();
		server.waitFor();
		version.delete();
	}

	/** On INFO: an option, by its place among OK, Regulamin, Aktualizacja, ...; then its answer. */
	private void info(int option) {
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		for (int i = 0; i < option; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		game.until(() -> !GameLoop.inputBlocked && game.loop.isMenuShowing());
	}

	/** The text of the message the player reads, its wrapped lines joined again. */
	private String message() throws Exception {
		Field text = MessageDialog.class.getDeclaredField("text");
		text.setAccessible(true);
		return String.join(" ", ((ScrollText) text.get(game.loop.menu)).lines);
	}

	@Test
	public void regulaminShowsTheServersLicence() throws Exception {
		UpdateChecker.licenseText = null;
		info(1);
		String licence = new String(Files.readAllBytes(new File("stubs/regulamin.txt").toPath()), "UTF-8").trim();
		assertEquals(licence, UpdateChecker.licenseText);
		assertEquals(2052, AnimalAttackGame.subState);
	}

	@Test
	public void aktualizacjaSaysUpToDateForAnEmptyAnswerAndOffersTheSmsOfANewOne() throws Exception {
		info(2);
		assertEquals("Masz najnowsz\u0105 wersj\u0119 gry", message());
		assertEquals(2052, AnimalAttackGame.subState);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Files.write(version.toPath(), "2.0#ZW NOWA#8000".getBytes("UTF-8"));
		info(2);
		assertEquals(2054, AnimalAttackGame.subState);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("8000", game.sms().getDestinationAddress());
		assertEquals("ZW NOWA", game.sms().getText());
	}

	@Test
	public void withTheServerDownTheFailureShowsAndTheMenuAnswersAgain() throws Exception {
		server.destroy();
		server.waitFor();
		info(2);
		assertEquals("Nie uda\u0142o si\u0119 sprawdzi\u0107, musisz pozwoli\u0107 na po\u0142aczenie z Internetem", message());
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(game.loop.isMenuShowing());
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(GameLoop.inputBlocked);
	}
}
