/*
 * Holds the state for background network requests and turns their results into game-state changes
 * and messages. startRequest and startServerRequest store the request fields and start a thread
 * running AnimalAttackGame.instance. fetch acts on the stored requestType and url: it downloads
 * the data, closes any open dialog, passes the result to handleResponse and clears the request.
 * handleCommand applies the outcome of a command according to AnimalAttackGame.subState and shows
 * a retry question on failure. All of these work only through static fields of AnimalAttackGame,
 * Scene and GameLoop.
 */
package pl.calmetix.zwierzaki;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

// Runs the game's network requests and applies their results

public final class UpdateChecker {
	
	/**
	 * Caches the last license text downloaded by a type 2 or 3 request; it stays null until one
	 * succeeds.
	 */
	public static String licenseText = null;
	/**
	 * Together with smsText and smsNumber, this is filled from a type 1 response of the form
	 * version#text#number.
	 */
	public String newVersion;
	public String smsNumber;
	public String smsText;
	/**
	 * requestPath and requestParam are set only by startServerRequest and are read nowhere in this
	 * class.
	 */
	public String requestPath;
	public String requestParam;
	private String url;
	/**
	 * A value of 0 means no request is pending: fetch does nothing while it is 0 and sets it back
	 * to 0 after handling.
	 */
	private int requestType;
	final int[] offsets = new int[] { 27565222, 28022422, 29165422 };
	{
		// The instance initializer rewrites each entry in place as (value - codeBase) /
		// codeDivisor, using integer division, before the constructor body runs.
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = (offsets[i] - AnimalAttackGame.codeBase)
					/ AnimalAttackGame.codeDivisor;
		}
	}
	/**
	 * lock1 guards startRequest's writes and lock2 guards startServerRequest's, so the two kinds
	 * of request do not exclude each other.
	 */
	public Object lock1;
	public Object lock2;

	public UpdateChecker() {
		lock1 = new Object();
		lock2 = new Object();
	}

	/**
	 * On success, the case matching the current subState applies its effect, and unmatched states
	 * do nothing. On failure, a retry question is shown with noYesLabels for subState 2067 and
	 * yesNoLabels otherwise.
	 */
	static void handleCommand(boolean success) {
		// This value is written into a levelDone slot only while that slot is still 0; a nonzero
		// slot keeps its value.
		int defaultState = 4;
		if (success) {
			switch (AnimalAttackGame.subState) {
			case 2056:
			case 2057:
				AnimalAttackGame.gameLoop.openMessage(AnimalAttackGame.pendingPhone == null ? "Nied\u0142ugo otrzymasz link do gry!"
						: "Nied\u0142ugo znajomy otrzyma link do gry!");
				AnimalAttackGame.pendingPhone = null;
				break;
			case 2059:
			case 2060:
				if (success) {
					AnimalAttackGame game = AnimalAttackGame.instance;
					AnimalAttackGame.purchased[AnimalAttackGame.selectedIndex] = true;
					long now = ImageUtils.now();
					// The time is recorded for the selected index before advanceSelection, so it
					// belongs to the item just bought, and saveGame then persists both.
					AnimalAttackGame.purchaseTimes[AnimalAttackGame.selectedIndex] = now;
					AnimalAttackGame.advanceSelection();
					// one week later
					AnimalAttackGame.nextPromptTime = now + 604800000L;
					game.saveGame();
					AnimalAttackGame.instance.setScreen(0);
					break;
				}
				AnimalAttackGame.gameLoop.openMessageWithOptions(
						"Nie uda\u0142o si\u0119 zapisa\u0107, spr\u00f3bowa\u0107 jeszcze raz?",
						GameLoop.yesNoLabels);
				break;
			case 2063:
				// Example: at level 7, slot 7 becomes 4 if it was 0, and level becomes 8. At level
				// 50, the level stays 50.
				Scene.levelDone[AnimalAttackGame.level] = Scene.levelDone[AnimalAttackGame.level] != 0
						? Scene.levelDone[AnimalAttackGame.level] : defaultState;
				AnimalAttackGame.level = Math.min(50, AnimalAttackGame.level + 1);
				AnimalAttackGame.instance.mainMenu.openOptions();
				AnimalAttackGame.saveProgress();
				break;
			case 2064:
				// Uses level - 1, so level must be at least 1. With level 23, slot 22 is set, 6
				// shots are added, and unlockIsland receives (23 - 1) / 10 = 2.
				Scene.levelDone[AnimalAttackGame.level - 1] = 4;
				Scene.extraShots += 6;
				if (AnimalAttackGame.unlockIsland((AnimalAttackGame.level - 1) / 10)) {
					AnimalAttackGame.gameLoop.openMessage(
							"Gratulacje! Pierwsza plansza na kolejnej wyspie zosta\u0142a odblokowana!");
				}
				AnimalAttackGame.saveProgress();
				break;
			case 2067:
				AnimalAttackGame.instance.setScreen(0);
				AnimalAttackGame.gameLoop.openMessage("Zmiany zapisane");
				break;
			case 4097:
				Scene.hintShown = true;
				AnimalAttackGame.instance.scene.addAnimals(
						AnimalAttackGame.selectedAnimal, 1, false, true);
				AnimalAttackGame.instance.setScreen(0);
				AnimalAttackGame.instance.scene.showAddonChooser();
				break;
			case 4098:
				AnimalAttackGame.instance.scene
						.startFire(AnimalAttackGame.selectedAnimal);
				Scene.hintShown = true;
				AnimalAttackGame.gameLoop
						.openMessage("Zwierzak zosta\u0142 podpalony!");
				break;
			case 4099:
				Scene.enableBulletTime();
				Scene.hintShown = true;
				AnimalAttackGame.gameLoop.openMessage(
						"Bullet-time zosta\u0142 zakupiony!");
				break;
			case 4100:
				Scene.controlBought = true;
				Scene.hintShown = true;
				AnimalAttackGame.gameLoop.openMessage("Sterowanie zosta\u0142o zakupione!");
				break;
			case 4101:
				Scene.trajectoryBought = true;
				Scene.hintShown = true;
				AnimalAttackGame.gameLoop
						.openMessage("Zobaczysz trajektori\u0119 po umieszczeniu zwierzaka na wyrzutni!");
				break;
			case 4102:
				Scene.tutorialDone = true;
				AnimalAttackGame.saveProgress();
				AnimalAttackGame.gameLoop.openMessage(
						"Limit czasowy zosta\u0142 wy\u0142\u0105czony! Zwierzak zosta\u0142 odzyskany!");
				break;
			case 4103:
				Scene.medalsPending = true;
				AnimalAttackGame.saveProgress();
				AnimalAttackGame.gameLoop.openMessage(
						"Zapami\u0119tywanie pozycji wyrzutni z ostatniego strza\u0142u zosta\u0142o w\u0142\u0105czone!");
				break;
			case 4104: {
				Scene.hintShown = true;
				LevelBuilder levelData = AnimalAttackGame.instance.scene.levelBuilder;
				Scene.hintShown = true;
				// Every enemy of the current level builder gets phase 2 and frame 2; with an empty
				// enemies array only the message appears.
				for (int e = 0; e < levelData.enemies.length; e++) {
					levelData.enemies[e].phase = 2;
					levelData.enemies[e].setFrame(2);
				}
				AnimalAttackGame.gameLoop.openMessage("Nied\u017awiedzie os\u0142abione. Niech gin\u0105.");
				break;
			}
			case 4105:
				Scene.hintShown = true;
				AnimalAttackGame.gameLoop.openMessage(
						"Komplet zwierzak\u00f3w zosta\u0142 zakupiony. Finish them.");
				break;
			case 4106:
				// Marks the previous level's slot as 1 with the level builder's maxScore, then
				// gives the current level's slot 4 if it is still 0; level must be at least 1.
				Scene.levelDone[AnimalAttackGame.level - 1] = 1;
				Scene.levelScores[AnimalAttackGame.level - 1] = AnimalAttackGame.instance.scene.levelBuilder.maxScore;
				Scene.levelDone[AnimalAttackGame.level] = Scene.levelDone[AnimalAttackGame.level] != 0
						? Scene.levelDone[AnimalAttackGame.level] : defaultState;
				AnimalAttackGame.saveProgress();
				AnimalAttackGame.gameLoop.openMessage(
						"Naci\u015bnij OK aby rozpocz\u0105\u0107 kolejn\u0105 plansz\u0119.");
				break;
			case 4107:
				AnimalAttackGame.instance.scene.startEarthquake();
				break;
			case 4108:
				AnimalAttackGame.instance.scene.startMeteorShower();
				break;
			case 4109:
				AnimalAttackGame.instance.scene
						.addAnimals(0, 3, true, false);
				AnimalAttackGame.instance.scene.addAnimals(3, 4, true,
						false);
				Scene.hintShown = true;
				Scene.unlockedFlag = true;
				AnimalAttackGame.gameLoop
						.openMessage("Zwierzaki zosta\u0142y zakupione! Rozwal pozosta\u0142e klocki!");
				break;
			case 4110:
				Scene.hintShown = true;
				Scene.hpCutAvailable = true;
				AnimalAttackGame.instance.scene.fillAnimals();
				AnimalAttackGame.gameLoop.openMessage("A spr\u00f3buj teraz nie przej\u015b\u0107 planszy!");
				break;
			case 4112:
				AnimalAttackGame.instance.scene.recordResult();
				AnimalAttackGame.saveProgress();
				break;
			case 4113:
				AnimalAttackGame.instance.scene.setAllOnFire();
				Scene.hintShown = true;
				AnimalAttackGame.gameLoop.openMessage(
						"Zwierzaki zosta\u0142y podpalone! A Ty masz wyrok w zawiasach za zn\u0119canie si\u0119! ");
				break;
			case 4114:
				Scene.extraShots += 101;
				AnimalAttackGame.saveProgress();
				AnimalAttackGame.gameLoop.openMessage(
						"Pr\u00f3by zosta\u0142y zakopione! Nacisi\u015bnij OK aby zrestartowa\u0107 plansz\u0119.");
				break;
			default:
				break;
			}
		} else if (AnimalAttackGame.subState == 2067) {
			AnimalAttackGame.gameLoop
					.openMessageWithOptions(
							"Nie uda\u0142o si\u0119, spr\u00f3bowa\u0107 jeszcze raz?",
							GameLoop.noYesLabels);
		} else {
			AnimalAttackGame.gameLoop
					.openMessageWithOptions(
							"Nie uda\u0142o si\u0119, spr\u00f3bowa\u0107 jeszcze raz?",
							GameLoop.yesNoLabels);
		}
	}

	/**
	 * Always returns true. Types with bit 0x8000 set pass ready data through ImageUtils.xorBytes
	 * with keyBytes and read a single byte, discarding both the byte and any exception. Type 1
	 * handles the version check, types 2 and 3 handle the license text, and other types are
	 * ignored.
	 */
	private boolean handleResponse(int type, boolean ready, byte[] data) {
		if ((0x8000 & type) != 0) {
			if (ready) {
				try {
					new ByteArrayInputStream(ImageUtils.xorBytes(
							AnimalAttackGame.keyBytes, data)).read();
				} catch (Exception e) {
				}
			}
		} else {
			switch (type) {
			case 1:
				if (ready) {
					// The launch time is recorded and saved before parsing, so it is stored even
					// when the reply is empty.
					AnimalAttackGame.instance.lastLaunch = System
							.currentTimeMillis();
					AnimalAttackGame.instance.saveGame();
					String updateData = ready ? new String(data) : null;
					if (updateData != null && updateData.length() > 0) {
						// Example: "v2#ABC#123" gives newVersion "v2", smsText "ABC" and smsNumber
						// "123". A body without '#' shows the up-to-date message instead.
						int separatorIndex = updateData.indexOf('#');
						if (separatorIndex < 0) {
							AnimalAttackGame.instance.setScreen(0);
							AnimalAttackGame.gameLoop.openMessage("Masz najnowsz\u0105 wersj\u0119 gry");
							break;
						}
						newVersion = updateData.substring(0, separatorIndex);
						updateData = updateData.substring(separatorIndex + 1);
						separatorIndex = updateData.indexOf('#');
						smsText = updateData.substring(0, separatorIndex);
						smsNumber = updateData.substring(separatorIndex + 1,
								updateData.length());
						AnimalAttackGame.instance.setScreen(2054);
						AnimalAttackGame.gameLoop.openMessageWithOptions(
								"Nowa wersja jest ju\u017c dost\u0119pna! Naci\u015bnij OK by wys\u0142a\u0107 darmowego SMSa i otrzyma\u0107 now\u0105 wersj\u0119 (SMS na numer "
										+ smsNumber + " o tre\u015bci " + smsText
										+ " koszt 0,00z\u0142). UWAGA: pami\u0119taj by przy instalacji wybra\u0107 by zachowano dane! Inaczej przepadnie Twoja zapisana gra...",
								GameLoop.yesNoLabels);
						break;
					}
					AnimalAttackGame.gameLoop.openMessage("Masz najnowsz\u0105 wersj\u0119 gry");
					break;
				}
				// Reached only when ready is false.
				AnimalAttackGame.gameLoop
						.openMessage("Nie uda\u0142o si\u0119 sprawdzi\u0107, musisz pozwoli\u0107 na po\u0142aczenie z Internetem");
				break;
			case 2:
			case 3: {
				// Example: subState 2049 switches to screen 2051 and any other state to 2052;
				// setScreen is skipped when that screen is already current.
				int screen = AnimalAttackGame.subState == 2049 ? 2051 : 2052;
				if (screen != AnimalAttackGame.subState) {
					AnimalAttackGame.instance.setScreen(screen);
				}
				GameLoop gameLoop = AnimalAttackGame.gameLoop;
				String message;
				if (ready) {
					message = ImageUtils.decodeUtf8(data);
					licenseText = message;
				} else {
					message = "Nie uda\u0142o si\u0119 pobra\u0107 umowy licencyjnej. Prosz\u0119 spr\u00f3bowa\u0107 ponownie.";
				}
				gameLoop.openMessage(message);
				break;
			}
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Does nothing unless a request is pending. Any non-200 status or any exception counts as no
	 * response; the stream and response are always closed, and the outcome then goes to
	 * handleResponse.
	 */
	public final void fetch() {
		InputStream stream = null;
		if (this.requestType != 0) {
			StatusResponse response;
			byte[] responsePayload;
			synchronized (AnimalAttackGame.gameLoop) {
				AnimalAttackGame.gameLoop.lastInputTime = 0L;
				response = null;
				responsePayload = null;
			}
			boolean responseAvailable;
			try {
				String targetUrl = this.url;
				// Only a url starting with the prefix built from the byte array gets an
				// HttpGetResponse. For any other url, response stays null, so the status call
				// throws and the generic catch reports failure.
				response = targetUrl.startsWith(new String(new byte[] { 104, 116, 116, 112, 58, 47, 47 }))
						? new HttpGetResponse(targetUrl) : null;
				boolean mark = AnimalAttackGame.wideScrollBars;
				if (response.getStatusCode() != 200) {
					stream = null;
					responsePayload = null;
					responseAvailable = false;
				} else {
					stream = response.openStream();
					// With a known length, the body is read into an array of exactly that size in
					// chunks of at most 8192 bytes. For example, 20000 bytes take reads of 8192,
					// 8192 and 3616 if each read fills its request. Reading stops early on -1.
					int i = (int) response.getContentLength();
					if (i > 0) {
						responsePayload = new byte[i];
						int responseStatus = 0;
						int read = 0;
						while (read < i && responseStatus != -1) {
							int chunk = (i - read) > 8192 ? 8192
									: i - read;
							responseStatus = stream.read(responsePayload, read, chunk);
							if (responseStatus > 0) {
								read += responseStatus;
							}
						}
					} else {
						// When the length is zero or unknown, the body is copied one byte at a
						// time until the end of the stream.
						ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
						byte[] temp = new byte[1];
						while (stream.read(temp) != -1) {
							outputStream.write(temp);
						}
						responsePayload = outputStream.toByteArray();
						outputStream.close();
					}
					responseAvailable = true;
				}
			} catch (SecurityException e) {
				responseAvailable = false;
			} catch (Exception e) {
				responseAvailable = false;
			} finally {
				// Errors while closing are ignored so they cannot change the outcome already
				// recorded.
				try {
					if (stream != null) {
						stream.close();
					}
					if (response != null) {
						response.close();
					}
				} catch (Exception e) {
				}
			}
			boolean mark = AnimalAttackGame.wideScrollBars;
			GameLoop gameLoop = AnimalAttackGame.gameLoop;
			// Closes the progress dialog opened when the request started, before the result
			// message is shown.
			if (gameLoop.isDialogShowing()) {
				gameLoop.closeDialog();
			}
			handleResponse(this.requestType, responseAvailable,
					responsePayload);
			// The request is cleared only after handleResponse, so requestType stays nonzero while
			// its result is processed.
			this.requestType = 0;
			this.url = null;
			// Re-enables the input that startRequest blocked, on success and on failure alike.
			GameLoop.inputBlocked = false;
		}
	}

	/**
	 * Blocks input and shows the message with no option labels. It then writes the type and url
	 * under lock1 and starts the thread only after both fields are set.
	 */
	public final void startRequest(String message, String url, int type) {
		GameLoop.inputBlocked = true;
		AnimalAttackGame.gameLoop.openMessageWithOptions(message, null);
		synchronized (lock1) {
			requestType = type;
			this.url = url;
			new Thread(AnimalAttackGame.instance).start();
		}
	}

	/**
	 * Unlike startRequest, this leaves input enabled and shows a message only when one is given;
	 * path and param are stored before the thread starts.
	 */
	public final void startServerRequest(String message, String path,
			String param) {
		synchronized (lock2) {
			if (message != null) {
				AnimalAttackGame.gameLoop.openMessageWithOptions(message,
						null);
			}
			requestPath = path;
			requestParam = param;
			new Thread(AnimalAttackGame.instance).start();
		}
	}
}
