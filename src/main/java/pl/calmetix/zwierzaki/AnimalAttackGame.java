/*
 * Runs the game's flow between the menus and a level, and keeps its saved progress. Screens and
 * dialogs are named by integer codes in subState. A message box's answer comes back through
 * handleSoftKey, which dispatches on that code and on the button's label. It then moves to another
 * screen, acts on the level's Scene, or starts an SMS or HTTP request through UpdateChecker, whose
 * worker thread runs this class's run method. Nearly all state is static and shared with Scene,
 * MainMenu and GameLoop. init must run once before anything else, and saveProgress, saveSession
 * and saveGame each write their own keys into the same preferences.
 */
package pl.calmetix.zwierzaki;

import android.content.SharedPreferences;

/**
 * The game's state and controller: which screen or dialog is up (subState, as codes), what the
 * answers in the message box do (handleSoftKey), the saved progress, the texts and tables that
 * the screens read, and the worker thread of the network and SMS requests.
 */
public class AnimalAttackGame implements Runnable {
	public static AnimalAttackGame instance;
	public static GameLoop gameLoop;
	public static TextOverlay softKeys;

	/** 3 while a level is played, 4 while a dialog is open over it. */
	public static int state;
	/** The code of the screen or dialog on top, set by setScreen. */
	public static int subState;
	/** The level, 1 to 50. */
	public static int level = 1;

	/** Offsets of the bouncing arrows; bouncePhase 9 is the rest position. */
	public static final int[] bounceOffsets = { 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	/**
	 * tickBounce adds bounceStep and wraps around the 20 entries, so with step 1 from phase 9 the
	 * offsets read 0, 1, 2 up to 10 at phase 19, then 9 again at phase 0.
	 */
	public static int bouncePhase = 9;
	public static int bounceStep = 1;
	/** A sine wave of 20 steps, for bobbing. */
	public static final int[] sinTable = { 0, 1, 2, 2, 3, 3, 3, 2, 2, 1, 0, -1, -2, -2, -3, -3, -3, -2, -2, -1 };

	public static Image arrowSprite;
	public static int arrowWidth;
	public static int arrowHeight;
	public static Image softButtonSprite;
	public static int softButtonWidth;
	public static int softButtonHeight;
	/** The tutorial's highlight, or null. */
	public static Image cursorSprite;
	/** Extra pixels around the HUD buttons that still count as a hit. */
	public static int hitMargin = 8;

	/** The shared stopwatch: the aiming fuse, the dialog text's scroll. */
	public static long startTime;
	/** When the stopwatch was stopped, 0 while it runs. */
	public static long pausedAt;

	public static boolean vibrationOn = true;
	public static boolean finalGuideShown;
	/** Draws the scroll bars wider. */
	public static boolean wideScrollBars;
	/** The cursors over the offers: per shot, level help, disasters. */
	public static int shotOfferCursor;
	public static int helpOfferCursor;
	public static int disasterOfferCursor;
	public static int levelsDone;
	public static int selectedAnimal;
	public static int selectedAddon;
	/** The service offered under "Serwisy", -1 when none is left. */
	public static int selectedIndex = -1;
	/** The game shown in INNE GRY. */
	public static int productIndex;
	/** The friend's number the game link goes to, null for the player's own. */
	public static String pendingPhone;
	/**
	 * load sizes both arrays to the number of services found in the settings, indexed by service
	 * number; while they are empty, advanceSelection yields -1.
	 */
	public static boolean[] purchased = new boolean[0];
	public static long[] purchaseTimes = new long[0];
	public static long nextPromptTime;
	// Hidden values: not known here and not decoded.
	public static int codeBase;
	public static int codeDivisor = 1;
	public static byte[] keyBytes = new byte[1];

	/** The offers of the add-ons 1 to 5: bullet-time, steering, trajectory, fire, no limit. */
	private static final int[] ADDON_OFFERS = { 0, 4099, 4100, 4101, 4098, 4110 };
	/** Gold medals that open the next island, per island. */
	public static final int[] goldMedalsNeeded = { 3, 4, 5, 6, 7 };

	public static String helpText = "ZWIERZAKI\nNied\u017awiedzie zaj\u0119\u0142y pi\u0119\u0107 wysp. Wystrzeliwuj zwierzaki z wyrzutni: "
			+ "przeci\u0105gnij lin\u0119 wyrzutni i pu\u015b\u0107 j\u0105. W locie dotknij ekranu, a zwierzak u\u017cyje swojej mocy. "
			+ "Rozbij konstrukcje i pokonaj wszystkie nied\u017awiedzie, by przej\u015b\u0107 plansz\u0119. Za punkty dostajesz medale, "
			+ "a z\u0142ote medale otwieraj\u0105 kolejne wyspy.\n\n";
	/**
	 * The index the player picks becomes productIndex, and productIndex + 1 is the number sent in
	 * the 2056 SMS, so the first game is sent as 1.
	 */
	public static String[] productNames = { "Puzzle", "Wy\u015bcigi", "Szachy" };
	public static String[] productDescriptions = {
			"PUZZLE\nUk\u0142adaj obrazki z kawa\u0142k\u00f3w na czas. Wybierz gr\u0119 strza\u0142kami i potwierd\u017a, a wy\u015blemy Ci link do niej.",
			"WY\u015aCIGI\nŚcigaj si\u0119 po kr\u0119tych trasach. Wybierz gr\u0119 strza\u0142kami i potwierd\u017a, a wy\u015blemy Ci link do niej.",
			"SZACHY\nZagraj w szachy z komputerem. Wybierz gr\u0119 strza\u0142kami i potwierd\u017a, a wy\u015blemy Ci link do niej." };
	public static String[] animalDescriptions = {
			"WIEWI\u00d3RA\nW locie dotknij ekranu, a wiewi\u00f3ra zrzuci szyszk\u0119.",
			"SKUNKS\nSkunks nie ma mocy, ale jest ci\u0119\u017cki i mocno uderza.",
			"\u017b\u00d3\u0141W\nW locie dotknij ekranu, a \u017c\u00f3\u0142w przyspieszy jak taran.",
			"JE\u017b\nW locie dotknij ekranu, a je\u017c wystrzeli salw\u0119 kolc\u00f3w.",
			"KR\u00d3LIK\nW locie dotknij ekranu, a kr\u00f3lik pomknie na najbli\u017cszego nied\u017awiedzia." };
	/** Help of the add-ons 1 to 5, at index add-on + 1. */
	public static String[] addonHelpTexts = { null, null,
			"BULLET-TIME\nCzas zwalnia, a Ty masz wi\u0119cej czasu na u\u017cycie mocy zwierzaka.",
			"STEROWANIE\nW locie sterujesz zwierzakiem strza\u0142kami z prawej strony ekranu, a\u017c uderzy w klocek lub nied\u017awiedzia.",
			"TRAJEKTORIA\nPrzed strza\u0142em widzisz, kt\u0119dy poleci zwierzak.",
			"PODPALENIE\nPodpalony zwierzak niszczy wi\u0119cej.",
			"BEZ LIMITU\nNiesko\u0144czenie wiele \u017c\u00f3\u0142wi, kr\u00f3lik\u00f3w i skunks\u00f3w na tej planszy." };
	/** The guide's texts, in the order of Scene.suggestionStage. */
	public static String[] tutorialTexts = {
			"Cze\u015b\u0107! Jestem Twoim przewodnikiem. Nied\u017awiedzie zaj\u0119\u0142y nasze wyspy i tylko Ty mo\u017cesz je przegoni\u0107.",
			"Po lewej stoi wyrzutnia. Obok niej czekaj\u0105 zwierzaki, kt\u00f3rymi strzelasz w konstrukcje z klock\u00f3w.",
			"Nied\u017awied\u017a trafiony zwierzakiem albo klockiem traci si\u0142y. Gdy nie zostanie \u017caden, plansza jest zaliczona.",
			"Za punkty dostajesz medale. Z\u0142ote medale otwieraj\u0105 drog\u0119 na kolejne wyspy.",
			"Dotknij strza\u0142ki obok zwierzaka, a wskoczy on na wyrzutni\u0119.",
			"Przeci\u0105gnij lin\u0119 wyrzutni do ty\u0142u i pu\u015b\u0107 j\u0105, zanim sko\u0144czy si\u0119 czas na pasku.",
			"Nie szkodzi, spr\u00f3buj jeszcze raz: przeci\u0105gnij lin\u0119 i pu\u015b\u0107 j\u0105.",
			"Teraz wybierz zwierzaka sam: dotknij plusa obok wyrzutni.",
			"W locie dotknij ekranu, a zwierzak u\u017cyje swojej mocy.",
			"Zobacz, co dzieje si\u0119 na planszy.",
			"Przeci\u0105gnij palcem po ekranie, aby rozejrze\u0107 si\u0119 po planszy.",
			"Prawy klawisz pokazuje po kolei wszystkie nied\u017awiedzie.",
			"Dotknij ekranu obok wyrzutni, a zobaczysz dodatki, kt\u00f3re u\u0142atwiaj\u0105 strza\u0142. Powodzenia!",
			"Gratulacje! Przegoni\u0142e\u015b nied\u017awiedzie ze wszystkich wysp!" };

	/**
	 * Null while the menus are up; requestScreen replaces it with a fresh Scene or disposes it.
	 */
	public Scene scene;
	/** The menu screen on top, which also holds the map and the results. */
	public MainMenu mainMenu;
	/** When the update was last checked. */
	public long lastLaunch;
	public UpdateChecker updateChecker;
	/** Set once the player has accepted the licence agreement. */
	private boolean licenceAccepted;
	/**
	 * Set by init; saveGame and the static saves reach it through instance, so none of them may
	 * run before init.
	 */
	private AppPreferences prefs;

	/** Loads the sprites, the soft-key bar and the saved game. */
	final void init(AppPreferences prefs) {
		this.prefs = prefs;
		arrowSprite = ImageUtils.loadImage("softArrow");
		arrowWidth = arrowSprite.bitmap.getWidth();
		arrowHeight = arrowSprite.bitmap.getHeight();
		softButtonSprite = ImageUtils.loadImage("menuButton");
		softButtonWidth = softButtonSprite.bitmap.getWidth();
		softButtonHeight = softButtonSprite.bitmap.getHeight();
		softKeys = new TextOverlay();
		updateChecker = new UpdateChecker();
		// load reads the service list through GameApp.setting, so the settings properties must
		// already be loaded when init runs.
		load();
	}

	public boolean isLicensed() {
		return licenceAccepted;
	}

	public final void setScreen(int code) {
		subState = code;
	}

	/**
	 * Mode 2 is the menu family: the main menu (0), the island map (2061) or the results (2062);
	 * mode 3 starts the level AnimalAttackGame.level.
	 */
	public final void requestScreen(int mode, int sub) {
		// Mode 3 leaves mainMenu as it is and only hands the loop a fresh Scene of the current
		// level.
		if (mode == 3) {
			state = 3;
			scene = new Scene();
			gameLoop.setScreen(scene);
			return;
		}
		// Every other mode disposes the level first, so a menu is never left over a live Scene.
		if (scene != null) {
			scene.dispose();
			scene = null;
		}
		state = 0;
		mainMenu = new MainMenu(null, sub);
		// Only the main menu (sub 0) goes through the licence check and the service offer; the map
		// and the results open at once.
		if (sub == 0) {
			checkLicence();
		}
	}

	/**
	 * At the first run the menu waits behind the licence agreement; once it is accepted, the game
	 * (a DelayedGame) lets the menu go on.
	 */
	private void checkLicence() {
		// While the licence is not accepted, the menu shows 2049 and downloads the text; the
		// answer to the 2051 dialog calls this method again, so the check repeats until the player
		// accepts.
		if (!isLicensed()) {
			setScreen(2049);
			// only this download's text may be accepted, not an earlier one
			UpdateChecker.licenseText = null;
			updateChecker.startRequest("Pobieranie umowy licencyjnej...", GameApp.setting("licenseUrl"), 3);
		} else if (selectedIndex != -1 && ImageUtils.now() >= nextPromptTime) {
			offerService(2059);
		}
	}

	/** The service not bought yet, offered at the start (2059) or under INFO (2060). */
	private void offerService(int code) {
		setScreen(code);
		// Setting keys are built from the index: service 2 reads "service.2.name" and
		// "service.2.offer", and handleSoftKey later sends "service.2.sms".
		String service = "service." + selectedIndex;
		gameLoop.openMessageWithOptions(GameApp.setting(service + ".name") + "\n" + GameApp.setting(service + ".offer"),
				GameLoop.yesNoLabels);
	}

	public final void exitApp() {
		GameApp.instance.finish();
	}

	/**
	 * Answers of the message box: Integer.MIN_VALUE + the button chosen, or a key. What a button
	 * does depends on the dialog (subState) and on its label: "Tak" takes an offer, "Nie" or the
	 * back key turns it down, "OK" closes a message.
	 */
	public final void handleSoftKey(int key) {
		MessageDialog dialog = gameLoop.dialog;
		// Left and right only move the selection inside a picker or the game list and close
		// nothing; in any other dialog they do nothing.
		if (key == -3 || key == -4) {
			if (subState == 2056) {
				productIndex = dialog.selectedButton;
				dialog.setMessage(productDescriptions[productIndex], null);
			} else if (subState == 4120) {
				selectedAnimal = dialog.selectedButton;
				dialog.setImage(scene.getAnimalImage(selectedAnimal));
			} else if (subState == 4121) {
				selectedAddon = dialog.selectedButton;
				dialog.setImage(scene.menuIcons[selectedAddon]);
			}
			return;
		}
		// Only the back key (-6) or a button answer, Integer.MIN_VALUE plus an index of at most
		// 100, gets past here; other keys such as -5 leave the box open.
		if (key != -6 && key > Integer.MIN_VALUE + 100) {
			return;
		}
		// The back key counts as "Nie", and a box without labels answers "OK"; with labels {"Tak",
		// "Nie"}, key Integer.MIN_VALUE + 1 gives "Nie".
		String label = key == -6 ? "Nie" : dialog.labels != null ? dialog.labels[key - Integer.MIN_VALUE] : "OK";
		// The box is closed before the dispatch, so a dialog that a branch below opens stays open.
		gameLoop.closeDialog();
		switch (subState) {
		case 2051:
			// Acceptance needs both "OK" and a licence text actually downloaded; checkLicence then
			// goes on to the offer, or shows 2049 and downloads again.
			if (label.equals("OK") && UpdateChecker.licenseText != null) {
				licenceAccepted = true;
				saveGame();
			}
			checkLicence();
			break;
		case 2052:
			chooseInfoOption(label);
			break;
		case 2054:
		case 2056:
		case 2059:
		case 2060:
		case 2063:
		case 2064:
			// In the menu offers, "OK" or "Nie" goes back. "Tak" sends the offer's SMS: a service
			// sends its own text, 2054 sends the number and text from the update check, 2056 sends
			// to the free number with the game's position, and the rest send "sms." plus the code.
			if (label.equals("OK") || label.equals("Nie")) {
				leaveOffer();
			} else if (subState == 2059 || subState == 2060) {
				sendSms(GameApp.setting("smsNumber"), GameApp.setting("service." + selectedIndex + ".sms"));
			} else if (subState == 2054) {
				sendSms(updateChecker.smsNumber, updateChecker.smsText);
			} else if (subState == 2056) {
				sendSms(GameApp.setting("freeSmsNumber"), GameApp.setting("sms.2056") + " " + (productIndex + 1));
			} else {
				sendSms(GameApp.setting("smsNumber"), GameApp.setting("sms." + subState));
			}
			break;
		default:
			// Codes not listed are the level's dialogs while state is 4; outside a level they fall
			// back to the main menu.
			if (state == 4) {
				answerLevelDialog(label);
			} else {
				setScreen(0);
			}
			break;
		}
	}

	/**
	 * The dialogs over a level: the pickers (4120 animal, 4121 add-on) and their help (4122,
	 * 4123), the offers 4097 to 4114, leaving after a purchase (4117) and the medal's tries (4124).
	 */
	private void answerLevelDialog(String label) {
		boolean yes = label.equals("Tak");
		if (subState == 4120 || subState == 4121) {
			softKeys.setRightText(null);
			// Add-on 0 is "Bez dodatku", so choosing it just returns to the level without an
			// offer.
			if (label.equals("Nie") || subState == 4121 && selectedAddon == 0) {
				backToLevel();
			} else {
				// The code changes before the SMS, so its text is read under the offer's key:
				// "sms.4097" for an animal, or "sms.4099" for bullet-time (ADDON_OFFERS[1]).
				setScreen(subState == 4120 ? 4097 : ADDON_OFFERS[selectedAddon]);
				sendSms(GameApp.setting("smsNumber"), GameApp.setting("sms." + subState));
			}
			return;
		}
		switch (subState) {
		case 4122:
			// The animal is saved before the picker reopens and then written into both
			// selectedAnimal and the new dialog, so closing the help returns to the same entry
			// whatever the reopened picker starts on.
			int animal = selectedAnimal;
			scene.showAnimalChooser();
			selectedAnimal = gameLoop.dialog.selectedButton = animal;
			gameLoop.dialog.setImage(scene.getAnimalImage(animal));
			return;
		case 4123:
			int addon = selectedAddon;
			scene.showAddonChooser();
			selectedAddon = gameLoop.dialog.selectedButton = addon;
			gameLoop.dialog.setImage(scene.menuIcons[addon]);
			return;
		case 4111:
			// "Tak" sets Scene.unlockedFlag and plays the level again; any other answer moves on
			// to the next level through enterLevelLimited.
			if (yes) {
				Scene.unlockedFlag = true;
				scene.restartLevel();
			} else {
				scene.enterLevelLimited(level + 1);
			}
			return;
		case 4117:
			backToLevel();
			if (yes) {
				LevelBuilder.confirmExit(false);
			}
			return;
		case 4124:
			backToLevel();
			scene.levelBuilder.nextLevel(false);
			return;
		}
		// "Tak" in the offers 4097 to 4114 only starts the SMS, whose outcome handleCommand gets
		// later; "OK" and "Nie" take their own way for each code below.
		if (yes) {
			sendSms(GameApp.setting("smsNumber"), GameApp.setting("sms." + subState));
		} else if (label.equals("OK")) {
			switch (subState) {
			case 4102:
				scene.resumeSession();
				break;
			case 4105:
				scene.resetLevel();
				break;
			case 4106:
				scene.enterLevel(level + 1);
				break;
			case 4109:
				scene.restartLevel();
				break;
			case 4114:
				backToLevel();
				scene.levelBuilder.restartLevel();
				break;
			default:
				backToLevel();
				break;
			}
		} else {
			switch (subState) {
			case 4102:
				scene.retryOrContinue();
				break;
			case 4105:
			case 4106:
			case 4109:
			case 4112:
				// after the result: a won level goes on to the next one, a lost one to its retry
				scene.enterLevelLimited(level + (PhysicsWorld.enemiesLeft == 0 ? 1 : 0));
				break;
			case 4114:
				// without tries the island starts again from its first level
				level = (level - 1) / 10 * 10 + 1;
				saveSession();
				backToLevel();
				LevelBuilder.confirmExit(false);
				break;
			default:
				backToLevel();
				break;
			}
		}
	}

	/** The level goes on in the state it had before the dialog. */
	private static void backToLevel() {
		// With state back at 3, later answers outside a level dialog go to setScreen(0) instead of
		// answerLevelDialog until state is 4 again.
		state = 3;
		Scene.finishRound();
	}

	/** Back from an offer of the menus to the screen it was made on. */
	private void leaveOffer() {
		// An offer made from the results (2063) returns to 2062 and reopens its options; 2064
		// returns to the map (2061), and every other offer returns to the main menu.
		if (subState == 2063) {
			setScreen(2062);
			mainMenu.openOptions();
		} else {
			setScreen(subState == 2064 ? 2061 : 0);
		}
	}

	/** Sends an SMS on the worker thread, behind a notice to wait; handleCommand gets the outcome. */
	private void sendSms(String number, String text) {
		// Input stays blocked until run has reported the outcome and cleared the flag.
		GameLoop.inputBlocked = true;
		updateChecker.startServerRequest("Wysy\u0142anie SMS...", number, text);
	}

	/** INFO's options, by their label. */
	private void chooseInfoOption(String option) {
		// Options are matched by their shown label, so renaming one in the menu means renaming it
		// here; an unknown label just returns to the main menu.
		if ("Regulamin".equals(option)) {
			updateChecker.startRequest("Pobieranie umowy licencyjnej...", GameApp.setting("licenseUrl"), 2);
		} else if ("Aktualizacja".equals(option)) {
			updateChecker.startRequest("Sprawdzanie wersji...", GameApp.setting("updateUrl"), 1);
		} else if ("Wibracje".equals(option)) {
			// The switch is saved at once, so it survives a restart of the app.
			vibrationOn = !vibrationOn;
			saveSession();
			setScreen(0);
			gameLoop.openMessage(vibrationOn ? "Wibracje w\u0142\u0105czone" : "Wibracje wy\u0142\u0105czone");
		} else if ("Samouczek".equals(option)) {
			// Restarting the guide resets it to its first text and saves that, so it begins again
			// on the first level even after a restart.
			Scene.suggestionsEnabled = true;
			Scene.suggestionStage = 0;
			saveSession();
			setScreen(0);
			gameLoop.openMessage("Samouczek poprowadzi Ci\u0119 na pierwszej planszy.");
		} else if ("Serwisy".equals(option)) {
			offerService(2060);
		} else if ("Inne".equals(option)) {
			// The game list always opens on the first product; left and right then change
			// productIndex in handleSoftKey.
			productIndex = 0;
			setScreen(2056);
			gameLoop.openMessageWithOptions(productDescriptions[productIndex], productNames);
		} else {
			setScreen(0);
		}
	}

	/**
	 * The worker thread of UpdateChecker's requests: an HTTP request, or an SMS to requestPath
	 * with the text requestParam, whose outcome goes to UpdateChecker.handleCommand.
	 */
	@Override
	public void run() {
		UpdateChecker checker = updateChecker;
		// A null requestPath means an HTTP request; fetch handles its own outcome, and this path
		// neither closes the dialog nor unblocks input.
		if (checker.requestPath == null) {
			checker.fetch();
			return;
		}
		boolean sent;
		try {
			SmsChannel channel = new SmsSender(checker.requestPath);
			TextSmsPayload payload = (TextSmsPayload) channel.createPayload("text");
			payload.text = checker.requestParam;
			// requestPath is cleared before sending, so the next run is an HTTP fetch unless a new
			// SMS has been set up.
			checker.requestPath = null;
			channel.send(payload);
			channel.close();
			sent = true;
		} catch (Exception e) {
			// Any exception while creating, filling, sending or closing the channel counts as not
			// sent.
			sent = false;
		}
		// Runs after either outcome: it closes the wait notice, reports the result, and only then
		// lets input through.
		gameLoop.closeDialog();
		UpdateChecker.handleCommand(sent);
		GameLoop.inputBlocked = false;
	}

	public static void tickBounce() {
		// Adding the length keeps the remainder non-negative for a negative step: phase 0 with
		// step -1 gives (0 - 1 + 20) % 20 = 19.
		bouncePhase = (bouncePhase + bounceStep + bounceOffsets.length) % bounceOffsets.length;
	}

	public static void startTimer() {
		startTime = System.currentTimeMillis();
		pausedAt = 0;
	}

	public static long getElapsed() {
		// While the stopwatch is stopped, the elapsed time stays at the moment of the stop.
		return (pausedAt != 0 ? pausedAt : System.currentTimeMillis()) - startTime;
	}

	public static void stopTimer() {
		// A second stop keeps the first stop's time.
		if (pausedAt == 0) {
			pausedAt = System.currentTimeMillis();
		}
	}

	public static void resumeTimer() {
		if (pausedAt != 0) {
			// The start moves by the length of the pause: started at 1000, stopped at 3000 and
			// resumed at 5000 gives a start of 3000, so elapsed is still 2000.
			startTime += System.currentTimeMillis() - pausedAt;
			pausedAt = 0;
		}
	}

	/** Gold medals on an island (0 to 4). */
	public static int countGoldMedals(int island) {
		// Island n covers levelDone indexes n * 10 to n * 10 + 9, so island 2 reads 20 to 29; a
		// value of 1 counts as gold.
		int count = 0;
		for (int i = island * 10; i < island * 10 + 10; i++) {
			if (Scene.levelDone[i] == 1) {
				count++;
			}
		}
		return count;
	}

	/** Levels open on an island, 10 when all are. */
	public static int countOpenLevels(int island) {
		// Any nonzero value counts as open, whatever medal the level has.
		int count = 0;
		for (int i = island * 10; i < island * 10 + 10; i++) {
			if (Scene.levelDone[i] != 0) {
				count++;
			}
		}
		return count;
	}

	/** Whether the player may go on from this island: all its levels open and enough gold medals. */
	public static boolean canUnlock(int island) {
		// Island 4 never passes; island 1, for example, needs all 10 levels open and at least 4
		// gold medals.
		return island < 4 && countOpenLevels(island) == 10 && countGoldMedals(island) >= goldMedalsNeeded[island];
	}

	/** Opens the next island's first level when the island allows it; true if it was opened now. */
	public static boolean unlockIsland(int island) {
		// The next island's first level is index island * 10 + 10, so island 0 opens index 10. It
		// gets 4, the same value a fresh save gives the very first level; once it is nonzero the
		// method returns false, so true comes only once.
		if (canUnlock(island) && Scene.levelDone[island * 10 + 10] == 0) {
			Scene.levelDone[island * 10 + 10] = 4;
			return true;
		}
		return false;
	}

	/** Whether the guide's last text is to be shown. */
	public static boolean hasFinalGuideText() {
		// tutorialTexts holds 14 texts, so this is true while index 13, the last text, exists.
		return tutorialTexts.length > 13;
	}

	/** The next service not bought yet, or -1. */
	public static void advanceSelection() {
		// The search runs cyclically after the current index and checks the current one last. From
		// -1 with 3 services, it tries 0 first. From 1, with 2 bought and 0 not, it picks 0. With
		// no services the loop never runs, so nothing is divided by zero and the result is -1.
		for (int i = 1; i <= purchased.length; i++) {
			int next = (selectedIndex + i) % purchased.length;
			if (!purchased[next]) {
				selectedIndex = next;
				return;
			}
		}
		selectedIndex = -1;
	}

	private static String join(int[] values) {
		StringBuilder text = new StringBuilder();
		// Values are joined with commas and no spaces, so {4, 1, 0} gives "4,1,0", which split
		// reads back.
		for (int i = 0; i < values.length; i++) {
			text.append(i == 0 ? "" : ",").append(values[i]);
		}
		return text.toString();
	}

	private static void split(String text, int[] values) {
		// Zeros come first, so null text leaves all zeros and a shorter list leaves the rest 0;
		// parts beyond the array are dropped, and a part that is not a number throws
		// NumberFormatException.
		java.util.Arrays.fill(values, 0);
		if (text != null) {
			String[] parts = text.split(",");
			for (int i = 0; i < parts.length && i < values.length; i++) {
				values[i] = Integer.parseInt(parts[i]);
			}
		}
	}

	/** The level, the levels' medals, scores and hits, the tries and the extras that stay. */
	public static void saveProgress() {
		// apply writes in the background; "level", "extraShots" and "levelDone" are also written
		// by saveSession, and the last apply wins.
		SharedPreferences.Editor editor = instance.prefs.preferences.edit();
		editor.putInt("level", level);
		editor.putString("levelDone", join(Scene.levelDone));
		editor.putString("levelScores", join(Scene.levelScores));
		editor.putString("levelStats", join(Scene.levelHits));
		editor.putInt("extraShots", Scene.extraShots);
		editor.putBoolean("noTimeLimit", Scene.tutorialDone);
		editor.putBoolean("rememberLauncher", Scene.medalsPending);
		editor.apply();
	}

	/** Where the player is: the level, the tries, the guide and its hints, the vibration. */
	public static void saveSession() {
		SharedPreferences.Editor editor = instance.prefs.preferences.edit();
		editor.putInt("level", level);
		editor.putInt("extraShots", Scene.extraShots);
		editor.putBoolean("vibrationOn", vibrationOn);
		editor.putBoolean("helpShown", finalGuideShown);
		editor.putBoolean("suggestionsEnabled", Scene.suggestionsEnabled);
		editor.putInt("suggestionStage", Scene.suggestionStage);
		editor.putBoolean("rewardGiven", Scene.rewardGiven);
		editor.putString("hints", join(new int[] { Scene.rabbitHintPending ? 1 : 0, Scene.turtleHintPending ? 1 : 0,
				Scene.squirrelHintPending ? 1 : 0, Scene.hedgehogHintPending ? 1 : 0, Scene.trajectoryHintPending ? 1 : 0,
				Scene.bulletHintPending ? 1 : 0, Scene.controlHintPending ? 1 : 0 }));
		editor.putString("levelDone", join(Scene.levelDone));
		editor.apply();
	}

	/** The offers' cursors and times, the services bought, the licence and the update check. */
	public final void saveGame() {
		SharedPreferences.Editor editor = prefs.preferences.edit();
		// load reads these three values back under the same key strings, so a key and its read in
		// load must change together.
		editor.putInt("gamesPlayed", shotOfferCursor);
		editor.putInt("coinsEarned", helpOfferCursor);
		editor.putInt("shotsFired", disasterOfferCursor);
		for (int i = 0; i < purchased.length; i++) {
			editor.putBoolean("purchased" + i, purchased[i]);
			editor.putLong("purchaseTime" + i, purchaseTimes[i]);
		}
		editor.putLong("nextPromptTime", nextPromptTime);
		editor.putLong("lastLaunch", lastLaunch);
		editor.putBoolean("licenceAccepted", licenceAccepted);
		editor.apply();
	}

	private void load() {
		SharedPreferences p = prefs.preferences;
		// A missing save opens only the first level (value 4); scores and hits start all zero.
		split(p.getString("levelDone", "4"), Scene.levelDone);
		split(p.getString("levelScores", null), Scene.levelScores);
		split(p.getString("levelStats", null), Scene.levelHits);
		// With no save, extraShots keeps the value Scene starts with.
		Scene.extraShots = p.getInt("extraShots", Scene.extraShots);
		Scene.tutorialDone = p.getBoolean("noTimeLimit", false);
		Scene.medalsPending = p.getBoolean("rememberLauncher", false);
		level = p.getInt("level", 1);
		vibrationOn = p.getBoolean("vibrationOn", true);
		finalGuideShown = p.getBoolean("helpShown", false);
		Scene.suggestionsEnabled = p.getBoolean("suggestionsEnabled", true);
		Scene.suggestionStage = p.getInt("suggestionStage", 0);
		Scene.rewardGiven = p.getBoolean("rewardGiven", false);
		int[] hints = { 1, 1, 1, 1, 1, 1, 1 };
		split(p.getString("hints", null), hints);
		Scene.rabbitHintPending = hints[0] == 1;
		Scene.turtleHintPending = hints[1] == 1;
		Scene.squirrelHintPending = hints[2] == 1;
		Scene.hedgehogHintPending = hints[3] == 1;
		Scene.trajectoryHintPending = hints[4] == 1;
		Scene.bulletHintPending = hints[5] == 1;
		Scene.controlHintPending = hints[6] == 1;
		shotOfferCursor = p.getInt("gamesPlayed", 0);
		helpOfferCursor = p.getInt("coinsEarned", 0);
		disasterOfferCursor = p.getInt("shotsFired", 0);
		int services = 0;
		// Services are counted by probing "service.0.name", "service.1.name" and so on until the
		// first missing one, so a gap in the numbering ends the list.
		while (GameApp.setting("service." + services + ".name") != null) {
			services++;
		}
		purchased = new boolean[services];
		purchaseTimes = new long[services];
		for (int i = 0; i < services; i++) {
			purchased[i] = p.getBoolean("purchased" + i, false);
			purchaseTimes[i] = p.getLong("purchaseTime" + i, 0);
		}
		// The reset to -1 makes advanceSelection start its search at service 0.
		selectedIndex = -1;
		advanceSelection();
		nextPromptTime = p.getLong("nextPromptTime", 0);
		lastLaunch = p.getLong("lastLaunch", 0);
		licenceAccepted = p.getBoolean("licenceAccepted", false);
	}
}
