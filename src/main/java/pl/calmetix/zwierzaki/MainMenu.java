/*
 * A carousel main menu of five labelled buttons, or a direct handoff to an island map or score
 * screen, chosen by the constructor's subState and then registered with the game loop. Each draw
 * call advances a static state machine before painting. State 0 waits, 1 slides the buttons in, 2
 * idles with bobbing buttons and arrows, 3 slides them out, 4 and 5 add one frame each and then
 * open the chosen screen or exit, and 6 stops drawing. Touch and key handlers only set movingLeft
 * or movingRight and block input. draw then plays the slide from the curve tables, rotates
 * selected and clears GameLoop.inputBlocked.
 */
package pl.calmetix.zwierzaki;

/**
 * Main menu screen: carousel of buttons (START, WYNIKI, INFO, INNE GRY, WYJŚCIE).
 * Each button opens a sub-screen or exits the application.
 */
public final class MainMenu extends GameScreen {
	public static int state;
	private Image background;
	private boolean moving;
	private Image buttonImage;
	private Image selectedButtonImage;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonGap;
	private int halfButtonHeight;
	private final int marginX;
	private final int baseY;
	private int swing;
	private int arrowY;
	private int selected = 0;
	private BitmapFont font;
	private int pressedButton;
	private String[] labels;
	private int[] labelX;
	private int labelY;
	private int[] offsets = null;
	private int frames;
	private int phase;
	private int frameIndex;
	private int[] slideXTable;
	private int[] slideYTable;
	private boolean movingRight;
	private boolean movingLeft;
	private int slideX = 0;
	private int slideY = 0;
	private int direction = 1;
	private IslandMapScreen islandMap;
	private IslandScoreScreen scoreScreen;

	/**
	 * Adding the length before the modulo makes negative indexes wrap, e.g. with five labels -2
	 * gives 3; it holds for indexes down to -length, and draw passes at least selected - 3.
	 */
	private int wrapIndex(int index) {
		return (labels.length + index) % labels.length;
	}

	/**
	 * Only the centre slot is a hit target. The point must be strictly inside a box one button
	 * wide, centred on the screen (shift binds looser than minus, so this is (screenWidth -
	 * buttonWidth) >> 1), and two button heights tall around baseY. Example: screen 240 and button
	 * 60 accept x from 91 to 149.
	 */
	private int buttonAt(int x, int y) {
		if (y <= baseY - buttonHeight) return -1;
		if (y >= baseY + buttonHeight) return -1;
		if (x <= GameLoop.screenWidth - buttonWidth >> 1) return -1;
		if (x >= GameLoop.screenWidth + buttonWidth >> 1) return -1;
		return this.selected;
	}

	/**
	 * START, WYNIKI and WYJŚCIE only start the slide-out (state 3); draw state 5 reads selected
	 * again to act, so selected must not change meanwhile. INFO and INNE GRY open a message dialog
	 * at once.
	 */
	private void activateSelected() {
		switch (this.selected) {
		case 0: // START
		case 1: // WYNIKI
			state = 3;
			frames = 0;
			GameLoop.inputBlocked = true;
			return;
		case 2: {
			// INFO
			AnimalAttackGame.instance.setScreen(2052);
			// The leading "Serwisy" option is offered only when AnimalAttackGame.selectedIndex is
			// not -1.
			String[] options = AnimalAttackGame.selectedIndex != -1 ? new String[] { "Serwisy", "OK", "Regulamin", "Aktualizacja", "Wibracje", "Samouczek", "Inne" } : new String[] { "OK", "Regulamin", "Aktualizacja", "Wibracje", "Samouczek", "Inne" };
			AnimalAttackGame.gameLoop.openMessageWithOptions(
					AnimalAttackGame.helpText + "Aby przeczytać umowę licencyjną wybierz opcję 'Regulamin' (opcje zmienia się strzałkami w lewo i w prawo). Umowa licencyjna jest też dostępna na stronie internetowej portal.example\n\nPodmiot zapewniający techniczną realizację usługi: Przykładowa Firma S.A. ul. Przykładowa 1, 00-000 Miasto; kontakt@firma.example lub 00 000 00 00.", options);
			return;
		}
		case 3: // INNE GRY
			// The dialog starts at the first product's description and lists all product names as
			// options.
			AnimalAttackGame.productIndex = 0;
			AnimalAttackGame.instance.setScreen(2056);
			AnimalAttackGame.gameLoop.openMessageWithOptions(AnimalAttackGame.productDescriptions[AnimalAttackGame.productIndex], AnimalAttackGame.productNames);
			return;
		case 4: // WYJŚCIE
			state = 3;
			frames = 0;
			GameLoop.inputBlocked = true;
			return;
		default:
			return;
		}
	}

	/**
	 * subState 0 builds the carousel, 2061 and 2062 create the sub-screen that becomes active, and
	 * any other value activates no screen.
	 */
	public MainMenu(Image background, int subState) {
		super(GameLoop.screenWidth, GameLoop.screenHeight);
		GameScreen activeScreen = null;
		switch (subState) {
		case 0:
			if (background == null) {
				this.background = ImageUtils.loadImage("menu_bg");
			} else {
				this.background = background;
			}
			buttonImage = ImageUtils.loadImage("menuButton");
			selectedButtonImage = ImageUtils.loadImage("menuButtonSelected");
			buttonWidth = buttonImage.bitmap.getWidth();
			buttonHeight = buttonImage.bitmap.getHeight();
			// The gap is one eighth of the button width, e.g. 64 gives 8.
			buttonGap = buttonWidth >> 3;
			halfButtonHeight = buttonHeight >> 1;
			swing = 5;
			arrowY = GameLoop.screenHeight - AnimalAttackGame.arrowHeight - (AnimalAttackGame.arrowHeight >> 1);
			font = BitmapFont.fontDefault;
			labels = new String[] { "START", "WYNIKI", "INFO",
					"INNE GRY", "WYJŚCIE" };
			labelX = new int[5];
			for (int i = 0; i < this.labels.length; i++) {
				// Centres each label in a button, e.g. button 64 wide and text 40 wide gives 12.
				labelX[i] = (buttonWidth - font.getTextWidth(labels[i])) >> 1;
			}
			// Parsed as (buttonHeight - font.height) >> 1, centring the text vertically.
			labelY = buttonHeight - font.height >> 1;
			AnimalAttackGame.softKeys.setLeftText(null);
			AnimalAttackGame.softKeys.setRightText(null);
			offsets = new int[5];
			GameLoop.inputBlocked = false;
			frames = 0;
			state = 0;
			// Start positions are off-screen: the side buttons are pushed left by half a screen
			// plus two buttons, and the centre button up by a screen height plus two button
			// heights. State 1 shrinks them to 0.
			int min = -(GameLoop.screenWidth >> 1) - 2 * buttonWidth;
			offsets[0] = min;
			offsets[1] = min;
			offsets[2] = -GameLoop.screenHeight - 2 * buttonHeight;
			offsets[3] = min;
			offsets[4] = min;
			phase = 0;
			// Both curve inputs are made even: halfButtonHeight plus the initial bob value, and
			// the slot pitch buttonWidth + buttonGap.
			if ((halfButtonHeight + AnimalAttackGame.sinTable[swing]) % 2 == 1) {
				halfButtonHeight++;
			}
			if ((buttonWidth + buttonGap) % 2 == 1) {
				buttonGap++;
			}
			// The horizontal curve is built from the slot pitch. draw reads both tables with one
			// frameIndex and stops one entry before the end of slideXTable.
			slideXTable = ImageUtils.buildCurve(buttonWidth + buttonGap);
			slideYTable = ImageUtils.buildCurve(halfButtonHeight);
			activeScreen = this;
			break;
		case 2061:
			islandMap = new IslandMapScreen();
			activeScreen = this.islandMap;
			break;
		case 2062:
			scoreScreen = new IslandScoreScreen();
			activeScreen = this.scoreScreen;
			break;
		default:
			activeScreen = null;
			break;
		}

		// These final fields are set for every subState. Parsed as (screenWidth - buttonsWidth) >>
		// 1, marginX centres five buttons and four gaps; baseY sits two button heights above the
		// bottom.
		int buttonsWidth = 5 * buttonWidth + 4 * buttonGap;
		marginX = GameLoop.screenWidth - buttonsWidth >> 1;
		baseY = GameLoop.screenHeight - (buttonHeight << 1);
		AnimalAttackGame.gameLoop.setScreen(activeScreen);
		AnimalAttackGame.instance.setScreen(subState);
	}

	/**
	 * Drops this menu's references and disposes whichever sub-screen matches the current
	 * AnimalAttackGame.subState.
	 */
	public final synchronized void release() {
		offsets = null;
		labels = null;
		labelX = null;
		background = null;
		buttonImage = null;
		selectedButtonImage = null;
		slideXTable = null;
		switch (AnimalAttackGame.subState) {
		case 2061:
			islandMap.dispose();
			islandMap = null;
			break;
		case 2062:
			scoreScreen.release();
			scoreScreen = null;
			break;
		default:
			break;
		}
		font = null;
	}

	@Override
	public final synchronized void draw(Graphics g) {
		if (state == 0) {
			// In the three listed subStates the menu stays in state 0 and is drawn still;
			// otherwise the slide-in starts next frame.
			frames = 0;
			if (AnimalAttackGame.subState == 2049 || AnimalAttackGame.subState == 2059
					|| AnimalAttackGame.subState == 2051) {
				// don't animate the menu
			} else {
				state = 1;
			}
		} else if (state == 1) {
			if (GameLoop.gameActive) {
				if (AnimalAttackGame.subState != 2053) {
					int doneCount = 0;
					for (int i = 0; i < 5; i++) {
						// Offsets are negative, and integer division truncates toward zero, so
						// they converge exactly. Example: -100, -80, -64, ..., -1, then -4 / 5 =
						// 0. Once all five reach 0, state 2 starts and input unblocks.
						offsets[i] = (offsets[i] << 2) / 5;
						if (offsets[i] >= 0) {
							offsets[i] = 0;
							doneCount++;
						}
					}
					if (doneCount == 5) {
						state = 2;
						GameLoop.inputBlocked = false;
					}
				}
			}
		} else if (state == 2) {
			// Bounce and phase advance only while the game is active and the screen is uncovered.
			if (GameLoop.gameActive && GameLoop.screenUncovered) {
				AnimalAttackGame.tickBounce();
				phase++;
			}
		} else if (state == 3) {
			// Each offset grows by 5/4 and moves 2 more, so it accelerates even from 0: 0, -2, -4,
			// -7, -10. The slide-out ends once offsets[1] passes above the visible top by two
			// button heights.
			offsets[0] = offsets[0] * 5 / 4 - 2;
			offsets[1] = offsets[1] * 5 / 4 - 2;
			offsets[2] = offsets[2] * 5 / 4 - 2;
			offsets[3] = offsets[3] * 5 / 4 - 2;
			offsets[4] = offsets[4] * 5 / 4 - 2;
			frames++;
			if (offsets[1] < -(GameLoop.screenHeight - GameLoop.originY) - 2 * buttonHeight) {
				state = 4;
			}
		} else if (state == 4) {
			state = 5;
		} else if (state == 5) {
			// State 6 is set first, so later frames return before drawing. For WYNIKI the
			// background is handed to IslandScoreScreen before release nulls it.
			state = 6;
			GameLoop.inputBlocked = false;
			switch (this.selected) {
			case 0:
				release();
				islandMap = new IslandMapScreen();
				AnimalAttackGame.instance.setScreen(2061);
				AnimalAttackGame.gameLoop.setScreen(islandMap);
				GameLoop.inputBlocked = true;
				return;
			case 1:
				IslandScoreScreen.background = this.background;
				release();
				scoreScreen = new IslandScoreScreen();
				AnimalAttackGame.instance.setScreen(2062);
				AnimalAttackGame.gameLoop.setScreen(scoreScreen);
				GameLoop.inputBlocked = true;
				return;
			case 4:
				AnimalAttackGame.instance.exitApp();
				state = 0;
				break;
			case 5:
				return;
			default:
				break;
			}
		} else if (state == 6) {
			return;
		}
		g.drawImage(background, GameLoop.originX, GameLoop.originY, 0);
		int idx;
		int bobY;
		int labelIndex;
		if (movingRight) {
			direction = 1;
			// On the last curve entry the slide ends. selected advances with a wrap from the last
			// label to 0. Adding swing to phase and then negating it keeps each label's bob value
			// across the shift. Before the shift, even slots use phase + s and odd slots phase.
			// Afterwards the old centre label, now in slot 1, still gets (phase + s) = the new
			// phase.
			if (frameIndex < slideXTable.length - 1) {
				slideX = -slideXTable[frameIndex];
				slideY = slideYTable[frameIndex];
				frameIndex++;
			} else {
				slideX = 0;
				slideY = 0;
				frameIndex = 0;
				movingRight = false;
				moving = false;
				selected = (this.selected == labels.length - 1) ? 0 : selected + 1;
				phase = phase + swing;
				swing = -swing;
				GameLoop.inputBlocked = false;
				GameLoop.resetTouch();
			}
		} else if (movingLeft) {
			direction = -1;
			if (frameIndex < slideXTable.length - 1) {
				slideX = slideXTable[frameIndex];
				slideY = slideYTable[frameIndex];
				frameIndex++;
			} else {
				slideX = 0;
				slideY = 0;
				frameIndex = 0;
				movingLeft = false;
				moving = false;
				// Mirror of the right slide: selected wraps from 0 to the last label.
				selected = (this.selected == 0) ? labels.length - 1 : selected - 1;
				phase = phase + swing;
				swing = -swing;
				GameLoop.inputBlocked = false;
				GameLoop.resetTouch();
			}
		}
		// draw the buttons
		if (moving) {
			g.setColor(0);
			g.translate(0, baseY);
			g.translate(marginX, 0);
			// While sliding, slots -1..1 and their mirrors 5..3 are drawn, so an extra button
			// enters from beyond each edge. Slots are raised by halfButtonHeight per slot of
			// distance from the centre. slideY moves the two sides vertically in opposite ways,
			// flipped by direction.
			for (idx = -1; idx < 2; idx++) {
				bobY = AnimalAttackGame.sinTable[(phase + (1 - Math.abs(idx) % 2) * swing) % 20];
				labelIndex = this.wrapIndex(this.selected - 2 + idx);
				g.drawImage(buttonImage, idx * (buttonWidth + buttonGap) + slideX, bobY - Math.abs(idx - 2) * halfButtonHeight + direction * MathUtil.signOf(idx - 2) * slideY, 0);
				font.drawText(g, labels[labelIndex], labelX[labelIndex] + idx * (buttonWidth + buttonGap) + slideX, bobY + labelY - Math.abs(idx - 2) * halfButtonHeight + direction * MathUtil.signOf(idx - 2) * slideY);
				int mirrorSlot = 4 - idx;
				int mirrorLabel = this.wrapIndex(this.selected - 2 + mirrorSlot);
				g.drawImage(buttonImage, mirrorSlot * (buttonWidth + buttonGap) + slideX, bobY - Math.abs(mirrorSlot - 2) * halfButtonHeight + direction * MathUtil.signOf(mirrorSlot - 2) * slideY, 0);
				font.drawText(g, labels[mirrorLabel], labelX[mirrorLabel] + mirrorSlot * (buttonWidth + buttonGap) + slideX, bobY + labelY - Math.abs(mirrorSlot - 2) * halfButtonHeight + MathUtil.signOf(mirrorSlot - 2) * direction * slideY);
			}
			// During a slide the centre uses the plain button image and rises by slideY.
			bobY = AnimalAttackGame.sinTable[(phase + this.swing) % 20];
			g.drawImage(buttonImage, 2 * (buttonWidth + buttonGap) + slideX, bobY - slideY, 0);
			font.drawText(g, labels[selected], labelX[selected] + 2 * (buttonWidth + buttonGap) + slideX, bobY + labelY - slideY);
			g.translate(-marginX, 0);
			g.translate(0, -baseY);
		} else {
			g.setColor(0);
			g.translate(marginX, baseY);
			// Still case: only slots 0, 1, 3 and 4 plus the centre. The local direction shadows
			// the field. It is +1 for slot 0 and -1 for slot 1, so with negative offsets slot 0
			// comes from the left and slot 1 from the right, and mirror slots 4 and 3 do the
			// reverse.
			for (idx = 0; idx < 2; idx++) {
				bobY = AnimalAttackGame.sinTable[(phase + (1 - idx % 2) * swing) % 20];
				labelIndex = this.wrapIndex(this.selected - 2 + idx);
				int direction = MathUtil.signOf(idx * -2 + 1);
				g.drawImage(buttonImage, idx * (buttonWidth + buttonGap) + this.offsets[idx] * direction, bobY - Math.abs(idx - 2) * halfButtonHeight, 0);
				font.drawText(g, labels[labelIndex], labelX[labelIndex] + idx * (buttonWidth + buttonGap) + direction * direction * this.offsets[idx], bobY + labelY - Math.abs(idx - 2) * halfButtonHeight);
				int mirrorSlot = 4 - idx;
				int mirrorLabel = this.wrapIndex(this.selected - 2 + mirrorSlot);
				g.drawImage(buttonImage, mirrorSlot * (buttonWidth + buttonGap) - this.offsets[mirrorSlot] * direction, bobY - Math.abs(mirrorSlot - 2) * halfButtonHeight, 0);
				font.drawText(g, labels[mirrorLabel], labelX[mirrorLabel] + mirrorSlot * (buttonWidth + buttonGap) - direction * direction * this.offsets[mirrorSlot], bobY + labelY - Math.abs(mirrorSlot - 2) * halfButtonHeight);
			}
			g.translate(-marginX, -baseY);
			bobY = AnimalAttackGame.sinTable[(phase + this.swing) % 20];
			// Only when idle is the centre button highlighted and the arrows drawn; otherwise the
			// centre button is shifted vertically by offsets[2].
			if (state == 2) {
				g.translate(marginX, baseY);
				g.drawImage(selectedButtonImage, 2 * (buttonWidth + buttonGap), bobY, 0);
				font.drawText(g, labels[selected], labelX[selected] + 2 * (buttonWidth + buttonGap), bobY + labelY);
				g.translate(-marginX, -baseY);
				if (GameLoop.screenUncovered) {
					// The arrows move in and out with bouncePhase, and both arrows use the same
					// amount so they stay symmetrical.
					int leftArrowX = AnimalAttackGame.bounceOffsets[9] - AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase] + (AnimalAttackGame.arrowWidth >> 1);
					int rightArrowX = GameLoop.screenWidth - AnimalAttackGame.arrowWidth - (AnimalAttackGame.arrowWidth >> 1) - AnimalAttackGame.bounceOffsets[9] + AnimalAttackGame.bounceOffsets[AnimalAttackGame.bouncePhase];
					g.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth, AnimalAttackGame.arrowHeight, 0, leftArrowX, arrowY, 20);
					g.drawRegion(AnimalAttackGame.arrowSprite, 0, 0, AnimalAttackGame.arrowWidth, AnimalAttackGame.arrowHeight, 2, rightArrowX, arrowY, 20);
				}
			} else {
				g.translate(marginX, baseY);
				g.drawImage(buttonImage, 2 * (buttonWidth + buttonGap), bobY + offsets[2], 0);
				font.drawText(g, labels[selected], labelX[selected] + 2 * (buttonWidth + buttonGap), bobY + labelY - offsets[2]);
				g.translate(-marginX, -baseY);
			}
		}
	}

	@Override
	public final synchronized boolean onTouch(int action, int x, int y) {
		switch (action) {
		case -3: {
			// Check if touching a button area
			if (y > this.baseY - (this.buttonHeight >> 1) - this.halfButtonHeight) {
				if (x > (GameLoop.screenWidth + this.buttonWidth >> 1) + this.buttonGap) {
					// touch right side -> next item
					this.movingRight = true;
					this.moving = true;
					GameLoop.inputBlocked = true;
				} else {
					if (x < (GameLoop.screenWidth - this.buttonWidth >> 1) - this.buttonGap) {
						// touch left side -> previous item
						this.movingLeft = true;
						this.moving = true;
						GameLoop.inputBlocked = true;
					}
				}
			}
			this.pressedButton = this.buttonAt(x, y);
			break;
		}
		case 0: {
			// Touch released
			if (this.pressedButton != -1) {
				int releasedOn = buttonAt(x, y);
				if (releasedOn == pressedButton) {
					activateSelected();
				}
			}
			break;
		}
		case 4: {
			// next item
			if (!this.moving) {
				this.movingRight = true;
				this.moving = true;
				GameLoop.inputBlocked = true;
			}
			break;
		}
		case 5: {
			// previous item
			if (!this.moving) {
				this.movingLeft = true;
				this.moving = true;
				GameLoop.inputBlocked = true;
			}
			break;
		}
		default:
			break;
		}
		// Touches are never reported as consumed.
		return false;
	}

	public final void openOptions() {
		// scoreScreen is non-null only after WYNIKI was opened or the menu was built with
		// subState 2062.
		scoreScreen.setState(5);
	}

	@Override
	public final void onKey(int keyCode, int gameAction) {
		// Keys are ignored outside state 2. The two soft keys map to onRightSoftKey and onBack, which
		// slide right and left.
		if (state == 2) {
			switch (gameAction) {
			case -7:
				onRightSoftKey();
				break;
			case -6:
				onBack();
				break;
			case -5: // select
				// Activates the centre item, as a touch release does.
				activateSelected();
				break;
			case -4: // navigate right
				if (!this.moving) {
					this.movingRight = true;
					this.moving = true;
					GameLoop.inputBlocked = true;
				}
				break;
			case -3: // navigate left
				if (!this.moving) {
					this.movingLeft = true;
					this.moving = true;
					GameLoop.inputBlocked = true;
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void onKeyReleased(int keyCode, int gameAction) {
	}

	/**
	 * Unlike the arrow keys, this starts a left slide without checking moving; draw finishes it
	 * and clears inputBlocked.
	 */
	@Override
	public final void onBack() {
		// apply previous item to selection
		movingLeft = true;
		moving = true;
		GameLoop.inputBlocked = true;
	}

	@Override
	public final void onRightSoftKey() {
		// apply next item to selection
		movingRight = true;
		moving = true;
		GameLoop.inputBlocked = true;
	}
}
