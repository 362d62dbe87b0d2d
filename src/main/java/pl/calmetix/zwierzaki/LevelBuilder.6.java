package pl.calmetix.zwierzaki;

import java.util.Vector;

/**
 * A Screen2 that builds stage geometry. buildStage fills stages 18 to 34 with bodies, characters
 * and enemies. Any other index gets a single bar.
 */
public final class LevelBuilder extends Screen2 {

	private final int topOffset;
	private final int bottomOffset;
	private PhysicsWorld world;
	private Rope board;
	/**
	 * buildStage sets ended, bridgeDone, dragging and bottomBlocked to true and never back to
	 * false.
	 */
	private boolean ended = false;
	private int anchorCount;
	private int anchorOffset;
	private int anchorRadius;
	private MovingObject activeBody;
	protected int charX;

	protected int charY;
	SlimeBlob[] enemies;
	/**
	 * These fields are static, so every LevelBuilder shares them. confirmExit copies state into
	 * both lastState and debugFlag.
	 */
	protected static int state;
	protected static int lastState;
	protected static int debugFlag = -1;
	private boolean bridgeDone;
	private boolean dragging;
	private boolean bottomBlocked;
	protected GameImage[] charImages;

	/** Builds the bodies, characters and enemies of the given stage. */
	private void buildStage(int index) {
		Vector bodies;
		switch (index) {
		case 18:
			ended = true;
			setCharacters(1, 1, 1, 0, 2);
			initLayout(40, 40, 85, 120, 1173, 480);
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 120.0F, 20.0F, 60.0F, -10.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 120.0F, 20.0F, 60.0F, -70.0F, 0.0F, 2);

			addShape(bodies, 1.0F, 20.0F, 40.0F, 10.0F, -40.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 40.0F, 110.0F, -40.0F, 0.0F, 2);

			addShape(bodies, 3.0F, 80.0F, 60.0F, -40.0F, -30.0F, 0.0F, 2);

			addShape(bodies, 1.0F, 20.0F, 200.0F, 10.0F, -180.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 160.0F, 110.0F, -160.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 140.0F, -70.0F, -130.0F, 0.0F, 2);
			addShape(bodies, 3.0F, 30.0F, 140.0F, 135.0F, -70.0F, 0.0F, 2);

			addPiece(bodies, 1.0F, 0, 0, 60, 0, 0, 60, 180.0F, -110.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 100, -20, 90, 0, 170.0F, -149.99F, 2);
			addPiece(bodies, 1.0F, 0, 0, 30, -50, 30, 0, 85.0F, -105.0F, 2);

			addPiece(bodies, 1.0F, 0, 0, 40, -30, 40, 50, -100.0F, -40.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, -20, -50, 40, -30, -110.0F, -75.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, -120, -40, -30, -30, -140.0F, -100.0F, 2);

			// b takes only -1 and 1, so each pair is mirrored about x = 10, 110 or -70. For
			// example, b * 20 + 10 gives -10 and 30.
			for (int b = -1; b < 2; b += 2) {
				addShape(bodies, 1.0F, 20.0F, 14.0F, b * 20 + 10, -240.0F, 0.0F, 2);
				addShape(bodies, 1.0F, 40.0F, 14.0F, b * 30 + 10, -200.0F, 0.0F, 2);
				addShape(bodies, 1.0F, 20.0F, 14.0F, b * 20 + 110, -200.0F, 0.0F, 2);
				addShape(bodies, 1.0F, 20.0F, 14.0F, b * 20 - 70, -170.0F, 0.0F, 2);
			}

			addMovingFlash(bodies, true, true, -80, 1, 0.0F);

			spawnEnemy(true, 1.0F, -40.0F, -20 - topOffset + 1);
			spawnEnemy(true, 1.0F, -120.0F, -60 - topOffset + 1);

			// The -1 + 1 cancels, so the y is -20 - bottomOffset.
			spawnEnemy(false, 1.0F, 0.0F, -20 - bottomOffset - 1 + 1);
			spawnEnemy(false, 1.0F, -20.0F, -80 - bottomOffset - 1 + 1);

			break;
		case 19:
			resetBuffers();
			addCharacter(1);
			addCharacter(1);
			addCharacter(4);
			addPartWithLayer(1.0F, 100.0F, 20.0F, true, true, 0.0F, -40.0F, 0);
			bodies = null;
			for (int b = -1; b < 2; b += 2) {
				addPartWithLayer(1.0F, 14.0F, 30.0F, true, true, b * 40, -15.0F, 0);
				addPartWithLayer(1.0F, 60.0F, 40.0F, true, true, b * 100, -20.0F, 0);
				addPartWithLayer(1.0F, 14.0F, 40.0F, true, true, b * 123, -60.0F, 0);
				bodies = new Vector<>();
				addShape(bodies, 0.1F, 8.0F, 20.0F, b * 20, -60.0F, 0.0F, 0);
				addPiece(bodies, 0.1F, -10, -10, 10, -10, 0, 10, b * 20, -65.0F, 0);
				addFlash(bodies, true, true);
				spawnEnemy(true, 1.0F, b * 95, -40 - topOffset);

			}
			spawnEnemy(false, 1.0F, 0.0F, -bottomOffset);
			break;
		case 20: {
			ended = true;
			resetBuffers();
			addCharacter(1);
			addCharacter(1);
			addCharacter(2);
			addCharacter(4);
			initLayout(40, 40, 160, 120, 1120, 480);

			Vector2 v = new Vector2(-60.0F, -50.0F);
			new Vector2(v).subtract(120.0F * MathUtil.cos(0.5235988F) / 2.0F,
					120.0F * MathUtil.sin(0.5235988F) / 2.0F);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 60.1F, 40.0F, -30.0F, -60.0F, 0.0F, 0);
			addShape(bodies, 2.0F, 60.1F, 40.0F, 30.0F, -60.0F, 0.0F, 0);

			addShape(bodies, 1.0F, 20.0F, 80.0F, -70.0F, -100.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 40.0F, -70.0F, -20.0F, 0.0F, 2);

			addShape(bodies, 1.0F, 14.0F, 40.0F, 52.99F, -99.99F, 0.0F, 2);
			addShape(bodies, 1.0F, 14.0F, 40.0F, -7.1F, -99.99F, 0.0F, 2);

			addShape(bodies, 1.0F, 60.0F, 14.0F, -110.0F, -33.01F, 0.0F, 0);
			addShape(bodies, 1.0F, 80.0F, 14.0F, -120.0F, -66.99F, 0.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 40, 0, 0, 40, -40.0F, -20.0F, 0);
			addPiece(bodies, 1.0F, -30, 0, 30, 0, 0, 10, 30.0F, -35.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 30, 30, 0, 40, 75.0F, -60.0F, 0);

			activeBody = createMovingObject(1.0F, 120.0F, 20.0F, true, true, -120.0F, -50.0F, 0.0F, 2);
			anchorRadius = 60;
			// anchorCount is incremented rather than set, so each active body created adds one to
			// it.
			anchorCount++;
			bodies.addElement(activeBody);
			addPointsToCollect(2);
			addSpark(3.0F, 30.0F, true, true, -58.0F, -30.0F, 2, false, 0);

			// d is the length of (10, 30), since 10² + 30² = 1000, so (nx, ny) ≈ (0.316, 0.949) is
			// a unit vector. The arm is shifted 10 along it and 70 - d ≈ 38.38 across it, and
			// tilted by -atan(nx) ≈ -0.307 rad.
			float d = MathUtil.sqrt(1000.0F);

			// arm
			float nx = 10.0F / d;
			float ny = 30.0F / d;
			addShape(bodies, 2.0F, 140.0F, 20.0F, 60.0F + 10.0F * nx + (70.0F - d) * ny,
					ny * 10.0F + -40.0F - (70.0F - d) * nx, -MathUtil.atan(nx), 3);

			addMovingFlash(bodies, true, true, -30, -17, 0.3926991F);
			spawnEnemy(false, 1.0F, -45.0F, -113.0F);
			spawnEnemy(false, 1.0F, 10.0F, -92.0F);
			spawnEnemy(true, 1.0F, -130.0F, -topOffset);
			break;
		}
		case 21:
			ended = true;
			setCharacters(1, 1, 1, 2, 0);

			addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, -200.0F, -50.0F, 0);
			addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, -110.0F, -50.0F, 0);
			addPartWithLayer(1.0F, 140.0F, 50.0F, true, true, -150.0F, -125.0F, 2);
			addPartWithLayer(1.0F, 50.0F, 30.0F, true, true, -165.0F, -15.0F, 0);
			spawnEnemy(false, 1.0F, -165.0F, -30 - bottomOffset);

			bodies = new Vector<>();

			for (int b = -1; b < 2; b += 2) {
				addRing(bodies, 15.0F, b * 30 + 0, -65.0F, 3);
				addShape(bodies, 1.0F, 14.0F, 130.0F, b * 52 + 0, -95.0F, 0.0F, 2);
				addShape(bodies, 1.0F, 24.0F, 30.0F, b * 47 + 0, -15.0F, 0.0F, 2);
			}

			addShape(bodies, 1.0F, 90.0F, 40.0F, 0.0F, -100.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 10.0F, 40.0F, 0.0F, -140.0F, 0.0F, 0);

			addShape(bodies, 1.0F, 118.0F, 20.0F, 0.0F, -170.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 30.0F, 30.0F, 0.0F, -65.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 90.0F, 20.0F, 0.0F, -40.0F, 0.0F, 0);

			addPiece(bodies, 0.1F, 0, 0, 20, -10, 20, 0, -49.0F, -185.0F, 0);
			addPiece(bodies, 0.1F, 0, 0, 20, 10, 0, 10, 49.0F, -185.0F, 0);
			addFlash(bodies, true, true);

			spawnEnemy(false, 1.0F, 0.0F, -bottomOffset);
			spawnEnemy(false, 1.0F, -25.0F, -120 - bottomOffset);
			spawnEnemy(true, 1.0F, 25.0F, -120 - topOffset);

			break;
		case 22: {
			bridgeDone = true;
			setCharacters(1, 1, 1, 1, 0);

			addPartWithLayer(2.0F, 220.0F, 20.0F, true, true, 0.0F, -70.0F, 2);
			addPartWithLayer(2.0F, 20.0F, 60.0F, true, true, 100.0F, -30.0F, 0);
			addPartWithLayer(2.0F, 20.0F, 60.0F, true, true, -100.0F, -30.0F, 0);

			// 0.7853982 is π/4 (45°). d2 = 110·√2 ≈ 155.56 is the diagonal of a 110 by 110 square,
			// so each beam at ±π/4 below has length d2 + 20 ≈ 175.56.
			float d2 = MathUtil.sqrt2 * 110.0F;

			Vector bridge = new Vector<>();
			addShape(bridge, 1.0F, d2 + 20.0F, 20.0F, -MathUtil.sqrt2 * 21.0F / 2.0F - 55.0F,
					-80.0F - MathUtil.sqrt2 / 2.0F - 55.0F, -0.7853982F, 0);
			addShape(bridge, 1.0F, d2 + 20.0F, 20.0F, 55.0F + MathUtil.sqrt2 * 21.0F / 2.0F,
					-80.0F - MathUtil.sqrt2 / 2.0F - 55.0F, 0.7853982F, 0);
			addShape(bridge, 1.0F, 20.0F, 20.0F, 0.0F, -190.0F - MathUtil.sqrt2 * 10.0F, 0.7853982F, 0);
			addFlash(bridge, true, true);

			// graw ≈ 77.78 - 10 = 67.78 and ght = 110 - 25·√2 ≈ 74.64.
			float graw = MathUtil.sqrt2 * 110.0F / 2.0F - 10.0F;

			float ght = 110.0F - MathUtil.sqrt2 * 25.0F;
			bodies = new Vector<>();
			addShape(bodies, 1.0F, graw, 20.0F, -MathUtil.sqrt2 * 5.0F - (27.5F - MathUtil.sqrt2 * 5.0F / 2.0F),
					-80.0F - MathUtil.sqrt2 * 5.0F - (27.5F - MathUtil.sqrt2 * 5.0F / 2.0F), 0.7853982F, 0);
			float offset = MathUtil.sqrt2 * 5.0F;
			addShape(bodies, 1.0F, graw, 20.0F, 27.5F - MathUtil.sqrt2 * 5.0F / 2.0F + offset,
					-80.0F - MathUtil.sqrt2 * 5.0F - (27.5F - MathUtil.sqrt2 * 5.0F / 2.0F), -0.7853982F, 0);
			addShape(bodies, 1.0F, 22.0F, ght - 2.0F, 0.0F, -80.0F - (MathUtil.sqrt2 + 1.0F) * 10.0F - ght / 2.0F,
					0.0F, 0);
			// The int casts truncate: (int) (√2·10 + 2) is 16 and (int) (√2·10 + 1) is 15.
			addPiece(bodies, 1.0F, -(int) (MathUtil.sqrt2 * 10.0F + 2.0F), 0, 0,
					-(int) (MathUtil.sqrt2 * 10.0F + 1.0F), (int) (MathUtil.sqrt2 * 10.0F + 2.0F), 0, 0.0F,
					-80.0F - MathUtil.sqrt2 * 5.0F, 0);
			addPiece(bodies, 1.0F, -11, 0, 11, 0, 0, 12, 0.0F, 0.1F + (-80.0F - MathUtil.sqrt2 * 10.0F - 6.0F), 0);
			addPiece(bodies, 1.0F, 12, 0, -12, 0, 0, -12, 0.0F,
					0.01F + (-80.0F - MathUtil.sqrt2 * 10.0F - 10.0F - ght - 4.0F), 0);
			addFlash(bodies, true, true);

			spawnEnemy(true, 1.0F, 30.0F, -topOffset);
			spawnEnemy(true, 1.0F, -30.0F, -topOffset);

			spawnEnemy(false, 1.0F, 50.0F, -80 - bottomOffset);
			spawnEnemy(false, 1.0F, -50.0F, -80 - bottomOffset);

			break;
		}
		case 23: {
			ended = true;
			setCharacters(2, 1, 2, 0, 0);

			Vector base = new Vector<>();
			addShape(base, 3.0F, 120.0F, 20.0F, 0.0F, -10.0F, 0.0F, 0);
			addShape(base, 3.0F, 20.0F, 60.0F, 50.0F, -50.0F, 0.0F, 2);
			addShape(base, 3.0F, 20.0F, 60.0F, -50.0F, -50.0F, 0.0F, 2);
			addFlash(base, true, true);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 30.0F, 70.0F, 0.0F, -195.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 40.0F, 30.0F, 0.0F, -245.0F, 0.0F, 2);
			addPiece(bodies, 1.0F, -10, 0, -5, -40, 10, 0, -50.0F, -120.0F, 0);
			addPiece(bodies, 1.0F, -10, 0, 10, 0, 5, 40, -45.0F, -120.0F, 2);
			addPiece(bodies, 1.0F, -20, 0, 0, -20, 0, 0, -45.0F, -149.99F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 0, 20, -25.01F, -150.0F, 2);
			addPiece(bodies, 1.0F, -20, 0, 0, -30, 0, 0, -25.0F, -175.0F, 0);

			addPiece(bodies, 1.0F, -10, 0, 5, -40, 10, 0, 50.0F, -120.0F, 2);
			addPiece(bodies, 1.0F, -10, 0, 10, 0, -5, 40, 45.0F, -120.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -20, 20, 0, 45.0F, -150.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 20, 20, 25.0F, -150.0F, 0);
			addPiece(bodies, 1.0F, -20, 0, -20, -30, 0, 0, 25.0F, -175.0F, 2);
			addFlash(bodies, true, true);

			addPartWithLayer(3.0F, 120.0F, 20.0F, true, true, 0.0F, -90.0F, 2);

			spawnEnemy(true, 1.0F, -20.0F, -20 - topOffset);
			spawnEnemy(true, 1.0F, 20.0F, -20 - topOffset);

			spawnEnemy(false, 1.0F, 0.0F, -20 - topOffset * 2 - 5);
			spawnEnemy(false, 1.0F, -bottomOffset, -100 - bottomOffset);
			spawnEnemy(false, 1.0F, bottomOffset, -100 - bottomOffset);
			break;
		}
		case 24:
			ended = true;
			resetBuffers();
			addCharacter(2);
			addCharacter(2);
			addCharacter(2);
			addCharacter(3);
			addCharacter(2);
			addCharacter(3);
			addCharacter(4);

			initLayout(40, 40, 3, 120, 1386, 480);

			addSpark(1.0F, 15.0F, true, true, -150.0F, -15.0F, 2, false, 0);
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 180.0F, 20.0F, 0.0F, -40.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 26.0F, -83.0F, -63.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 26.0F, 83.0F, -63.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, -20, 20, 0, -36.0F, -60.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -20, 20, 0, 36.0F, -60.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 16, 0, 16, 16, 16.0F, -22.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 16, 0, 0, 16, -16.0F, -22.0F, 0);

			addMovingFlash(bodies, true, true, -150, 0, 0.0F);

			// The bound is b <= 2, but b still takes only -1 and 1 because the next step is 3. So
			// o is -150 and 150, the flash offsets -o - 150 are 0 and -300, and the first enemy of
			// each pass sits at x -210 and -90.
			for (int b = -1; b <= 2; b += 2) {
				spawnEnemy(false, 1.0F, b * 60 - 150, -50 - bottomOffset);
				int o = b * 150;
				bodies = new Vector<>();
				addShape(bodies, 3.0F, 20.0F, 180.0F, -30.0F, -90.0F, 0.0F, 2);
				addShape(bodies, 3.0F, 20.0F, 180.0F, 30.0F, -90.0F, 0.0F, 2);
				for (int i = 0; i < 4; i++) {
					// Rungs sit at y -28, -68, -108 and -148, 40 apart. The three enemies per
					// ladder use -36, -76 and -116 less bottomOffset.
					addShape(bodies, 1.0F, 40.0F, 14.0F, 0.0F, -20 - i * 40 - 8, 0.0F, 0);
				}
				addMovingFlash(bodies, true, true, -o - 150, 0, 0.0F);
				spawnEnemy(false, 1.0F, -150 - o, -36 - bottomOffset);
				spawnEnemy(false, 1.0F, -150 - o, -76 - bottomOffset);
				spawnEnemy(false, 1.0F, -150 - o, -116 - bottomOffset);
			}

			break;
		case 25:
			ended = true;

			setCharacters(0, 2, 2, 1, 1);
			initLayout(40, 40, 12, 120, 1280, 480);

			for (int b = 0; b < 3; b++) {
				// Upright trees go at x 0, -140 and -280, and the tilted ones at -70 and -210,
				// each with an enemy at the same x.
				RigidBodyComposite tree = createTreeFrame(b * -140, -50);
				world.addBody(tree);
				spawnEnemy(true, 1.0F, b * -140, -20 - topOffset);
			}
			for (int b = 0; b < 2; b++) {
				RigidBodyComposite tree = createTreeFrame(-70 - b * 140, -130);
				// 0.7853982 is π/4, so this second row is turned 45°.
				tree.setAngle(0.7853982F, true);
				world.addBody(tree);
				spawnEnemy(true, 1.0F, -70 - b * 140, -115.0F);
			}
			bodies = null;
			break;
		case 26: {
			dragging = true;

			setCharacters(0, 2, 3, 1, 0);
			initLayout(40, 40, 79, 120, 1280, 480);

			bodies = new Vector<>();
			addFrame(bodies, 90, 90, 0, -125, 1);
			// half is cos(π/4) ≈ 0.7071 and add = 35·√2 ≈ 49.50. The mirrored beams below differ
			// only in the sign multiplying half on x and in the sign of the angle.
			float half = MathUtil.sqrt2 / 2.0F;
			float add = MathUtil.sqrt2 * 45.0F - MathUtil.sqrt2 * 20.0F / 2.0F;

			addShape(bodies, 1.0F, 50.0F, 20.0F,
					(10.0F + add + 25.0F - MathUtil.sqrt2 * 20.0F / 2.0F) * -half,
					(-add - 10.0F + 25.0F - MathUtil.sqrt2 * 20.0F / 2.0F) * half - 80.0F - 45.0F,
					-0.7853982F, 0);
			addShape(bodies, 1.0F, 50.0F, 20.0F,
					half * (10.0F + add + 25.0F - MathUtil.sqrt2 * 20.0F / 2.0F),
					(-add - 10.0F + 25.0F - MathUtil.sqrt2 * 20.0F / 2.0F) * half - 80.0F - 45.0F,
					0.7853982F, 0);
			addShape(bodies, 1.0F, 60.0F, 20.0F,
					(30.0F + add + 25.0F + 10.0F + 25.0F - MathUtil.sqrt2 * 20.0F / 2.0F) * -half,
					(-add - 30.0F + 25.0F + 10.0F + 25.0F - MathUtil.sqrt2 * 20.0F / 2.0F) * half - 80.0F - 45.0F,
					0.7853982F, 0);
			addShape(bodies, 1.0F, 60.0F, 20.0F,
					half * (30.0F + add + 25.0F + 10.0F + 25.0F - MathUtil.sqrt2 * 20.0F / 2.0F),
					(-add - 30.0F + 25.0F + 10.0F + 25.0F - MathUtil.sqrt2 * 20.0F / 2.0F) * half - 80.0F - 45.0F,
					-0.7853982F, 0);

			addMovingFlash(bodies, true, true, -70, 0, 0.0F);

			for (int b = -1; b < 2; b += 2) {
				addPartWithLayer(3.0F, 30.0F, 80.0F, true, true, b * 30 - 70, -40.0F, 0);
				int o = b * 40 - 10;
				addPartWithLayer(2.0F, 20.0F, 40.0F, true, true, b * 130 + o - 70, -20.0F, 0);
				addPartWithLayer(2.0F, 20.0F, 40.0F, true, true, b * 70 + o - 70, -20.0F, 0);
				addTrail(1.0F, -40, 0, 0, -20, 40, 0, true, true, b * 100 + o - 70, -50.0F, 2);

				spawnEnemy(true, 1.0F, b * 100 + o - 70, -topOffset);
				spawnEnemy(true, 1.0F, b * 20 - 70, -170 - topOffset);
			}

			spawnEnemy(false, 1.0F, -70.0F, -bottomOffset);

			spawnEnemy(true, 1.0F, -70.0F, -100 - topOffset);

			break;
		}
		case 27:
			ended = true;
			setCharacters(0, 0, 0, 1, 1);
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 180.0F, 20.0F, 0.0F, -50.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 180.0F, 20.0F, 0.0F, -110.0F, 0.0F, 0);
			for (int i = 0; i < 3; i++) {
				for (int b = -1; b < 2; b += 2) {
					addShape(bodies, 1.0F, 20.0F, 40.0F, b * 30, -20 - i * 60, 0.0F, 0);
				}
			}
			addFlash(bodies, true, true);

			for (int i = 0; i < 3; i++) {
				bodies = new Vector<>();
				for (int b = -1; b < 2; b += 2) {
					// b · π / 4 gives -45° and 45°, making a crossed pair at x -60, 0 and 60 and y
					// -20, -80 and -140.
					addShape(bodies, 1.0F, 14.0F, 40.0F, (i - 1) * 60, -20 - i * 60, b * 3.1415927F / 4.0F, 0);
				}
				addFlash(bodies, true, true);
			}
			spawnEnemy(true, 1.0F, 0.0F, -topOffset);
			spawnEnemy(true, 1.0F, 60.0F, -topOffset);
			spawnEnemy(true, 1.0F, 0.0F, -topOffset - 120);
			spawnEnemy(true, 1.0F, -60.0F, -topOffset - 120);
			break;
		case 28:
			ended = true;

			setCharacters(1, 1, 2, 2, 0);
			board.boostLaunch();
			initLayout(40, 40, 55, 120, 1386, 480);

			bodies = new Vector<>();
			addPiece(bodies, 1.0F, -40, 0, 0, -60, 40, 0, 0.0F, -230.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 60, 50, 0, 50, 70.0F, -175.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 60, 30, 0, 30, 130.0F, -135.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 60, 20, 0, 20, 190.0F, -110.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 0, 50, -60, 50, -70.0F, -175.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, 30, -60, 30, -130.0F, -135.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, 20, -60, 20, -190.0F, -110.0F, 0);

			for (int b = -1; b < 2; b += 2) {
				addShape(bodies, 1.0F, 20.0F, 200.0F, b * 30, -100.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 20.0F, 150.0F, b * 90, -75.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 20.0F, 120.0F, b * 150, -60.0F, 0.0F, 0);
				spawnEnemy(true, 1.0F, b * 120 - 100, -topOffset);
				spawnEnemy(true, 1.0F, b * 60 - 100, -topOffset);
			}
			addMovingFlash(bodies, true, true, -100, 0, 0.0F);
			spawnEnemy(true, 1.0F, -100.0F, -topOffset);
			break;
		case 29: {
			ended = true;

			setCharacters(2, 2, 1, 0, 1);
			board.boostLaunch();
			bottomBlocked = true;
			initLayout(40, 40, 55, 120, 1386, 480);

			// xx is (int) 21.21 + 1 = 22. armLength is 75·√2 - 30 ≈ 76.07.
			int xx = (int) (30.0F * MathUtil.sqrt2 / 2.0F) + 1;
			float armLength = MathUtil.sqrt2 * 150.0F / 2.0F - 30.0F;

			Vector part1 = new Vector<>();
			addShape(part1, 1.0F, 30.0F, 150.0F, 0.0F, -75.0F, 0.0F, 0);
			addShape(part1, 1.0F, 30.0F, armLength, 52.0F, -37.0F, -0.7853982F, 0);
			addShape(part1, 1.0F, 30.0F, armLength, 52.0F, -112.0F, 0.7853982F, 0);

			addPiece(part1, 1.0F, 0, -xx, xx, 0, 0, xx, xx / 2 + 15 - 0.01F, -75.0F, 0);
			addMovingFlash(part1, true, true, -300, 0, 0.0F);

			Vector part2 = new Vector<>();
			addShape(part2, 1.0F, 30.0F, 150.0F, 105.0F, -75.0F, 0.0F, 0);
			addShape(part2, 1.0F, 53.0F, 30.0F, 146.0F, -15.0F, 0.0F, 0);
			addShape(part2, 1.0F, 53.0F, 30.0F, 146.0F, -75.0F, 0.0F, 0);
			addShape(part2, 1.0F, 53.0F, 30.0F, 146.0F, -135.0F, 0.0F, 0);
			addMovingFlash(part2, true, true, -300, 0, 0.0F);

			Vector part3 = new Vector<>();
			addShape(part3, 1.0F, 30.0F, 150.0F, 188.0F, -75.0F, 0.0F, 0);
			addShape(part3, 1.0F, 53.0F, 30.0F, 229.0F, -15.0F, 0.0F, 0);
			addMovingFlash(part3, true, true, -300, 0, 0.0F);

			Vector part4 = new Vector<>();
			addShape(part4, 1.0F, 30.0F, 150.0F, 271.0F, -75.0F, 0.0F, 0);
			addShape(part4, 1.0F, 53.0F, 30.0F, 312.0F, -15.0F, 0.0F, 0);
			addMovingFlash(part4, true, true, -300, 0, 0.0F);

			// xxx2 = 15·√2 ≈ 21.21 and aa = 62·√2 - xxx2 ≈ 66.47. These are the two sizes of the
			// slanted shapes at ±π/4.
			float xxx2 = MathUtil.sqrt2 * 30.0F / 2.0F;
			float aa = MathUtil.sqrt2 * 62.0F - xxx2;
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 30.0F, 88.0F, 354.0F, -44.0F, 0.0F, 0);
			addShape(bodies, 1.0F, xxx2, aa, 385.0F, -119.0F, 0.7853982F, 0);
			addShape(bodies, 1.0F, xxx2, aa, 323.0F, -119.0F, -0.7853982F, 0);
			addPiece(bodies, 1.0F, -15, 0, 0, -16, 15, 0, 354.0F, -95.5F, 0);
			addMovingFlash(bodies, true, true, -300, 0, 0.0F);

			spawnEnemy(true, 1.0F, 54.0F, -133.0F);
			spawnEnemy(true, 1.0F, 12.0F, -30 - topOffset);

			spawnEnemy(false, 1.0F, -154.0F, -90 - bottomOffset);
			spawnEnemy(false, 1.0F, -154.0F, -30 - bottomOffset);

			spawnEnemy(false, 1.0F, -272.0F, 0 - bottomOffset);
			break;
		}
		case 30: {
			ended = true;

			setCharacters(1, 2, 4, 0, 0);
			initLayout(40, 40, 160, 120, 1280, 480);

			setOffset(-60, anchorOffset);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 20.0F, 140.0F, -10.0F, -70.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 70.0F, 80.0F, -55.0F, -40.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 30, -60, 30, 0, -75.0F, -110.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 30, 0, 30, 30, -105.0F, -15.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 0, 20, -160.0F, -20.0F, 0);

			addShape(bodies, 1.0F, 40.0F, 20.0F, -40.0F, -130.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 80.0F, 50.0F, -130.0F, -55.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 80.0F, 40.0F, 40.0F, -20.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 140.0F, 20.0F, 150.0F, -30.0F, 0.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 0, 20, 90.0F, -10.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 0, 20, 150.0F, -10.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 20, 20, 130.0F, -10.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 20, 20, 190.0F, -10.0F, 0);

			addShape(bodies, 1.0F, 40.0F, 20.0F, 20.0F, -80.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -80, 40, 0, 60.0F, -80.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -20, 40, 0, 20.0F, -130.0F, 0);

			addPiece(bodies, 1.0F, 0, 0, 80, -80, 80, 0, 140.01F, -80.0F, 2);

			// With angle π/6, ixx = cos ≈ 0.866 and ixxx = sin = 0.5. The moving object and the
			// two shapes after it are offset 10, 30 and 50 along (ixxx, -ixx). For example, the
			// moving object's centre lands at (185, -128.66).
			float ixx = MathUtil.cos(0.5235988F);
			float ixxx = MathUtil.sin(0.5235988F);
			activeBody = createMovingObject(1.0F, 200.0F, 20.0F, true, true, 180.0F + 10.0F * ixxx,
					-120.0F - 10.0F * ixx, 0.5235988F, 3);

			anchorRadius = 100;
			anchorCount++;

			bodies.addElement(activeBody);
			addPointsToCollect(3);

			addShape(bodies, 1.0F, 200.0F, 20.0F, 30.0F * ixxx + 180.0F, -120.0F - 30.0F * ixx, 0.5235988F, 2);
			addShape(bodies, 1.0F, 200.0F, 20.0F, 50.0F * ixxx + 180.0F, -120.0F - 50.0F * ixx, 0.5235988F, 2);
			// 40 · ixx / ixxx is 40 / tan(π/6) ≈ 69.28. The int cast makes the vertex 69, while
			// the position uses 20 · ixx / ixxx ≈ 34.64 unrounded.
			addPiece(bodies, 1.0F, 0, 0, (int) (40.0F * ixx / ixxx), 40, 0, 40, 20.0F * ixx / ixxx + 180.0F,
					-100.0F, 2);

			addShape(bodies, 1.0F, 20.0F, 60.0F, 230.0F, -50.0F, 0.0F, 0);

			addMovingFlash(bodies, true, true, -200, -28, 0.0F);
			addSpark(5.0F, 24.0F, true, true, -90.0F, -22.0F, 2, false, 0);
			addSpark(5.0F, 24.0F, true, true, -30.0F, -22.0F, 2, false, 0);

			addSpark(5.0F, 29.0F, true, true, -335.0F, -29.0F, 2, false, 0);

			spawnEnemy(true, 1.0F, 0.0F, -40 - topOffset - 28);
			spawnEnemy(false, 1.0F, -180.0F, -40 - bottomOffset - 28);
			spawnEnemy(false, 1.0F, -180.0F, -90 - bottomOffset - 28);
			spawnEnemy(true, 1.0F, -240.0F, -80 - topOffset - 28);
			break;
		}
		case 31: {
			resetBuffers();
			addCharacter(1);
			addCharacter(1);
			addCharacter(4);
			addCharacter(4);

			float cos = MathUtil.cos(1.0471976F);
			float sin = MathUtil.sin(1.0471976F);
			// Because cos(π/3) equals sin(π/6), these are 14·cos(π/6) + 80·sin(π/6) ≈ 52.12 and
			// 80·cos(π/6) + 14·sin(π/6) ≈ 76.28. That is the horizontal and vertical span of a 14
			// by 80 rectangle turned by π/6, the angle passed to addPart below.
			float dxx = 14.0F * sin + 80.0F * cos;
			float dxxx = 80.0F * sin + 14.0F * cos;
			float dxx2 = dxx * 2.0F;
			// Builds a pyramid of tilted 14 by 80 bars. Row i holds 3 - i columns, each mirrored
			// by b, so 2 * (3 + 2 + 1) = 12 bars. dx runs 1, 3, 5 to lift each row. sspan starts
			// at -1, 1, -1 for rows 0 to 2 and flips after every column, so neighbouring bars lean
			// opposite ways.
			for (int i = 0; i < 3; i++) {
				int dx = (i << 1) + 1;
				int sspan = Math.abs(i - 1) * -2 + 1;
				int b2 = 0;
				while (b2 < 3 - i) {
					int x = (b2 << 1) + 1;
					for (int b = -1; b < 2; b += 2) {
						addPart(3.0F, 14.0F, 80.0F, b * x * dxx / 2.0F, -dx * dxxx / 2.0F - i * 14,
								0.5235988F * (b * sspan));
					}
					b2++;
					sspan = -sspan;
				}
			}

			// The y works out to -2·dxxx - 21 ≈ -173.56.
			addPartWithLayer(3.0F, dxx2, 14.0F, true, true, 0.0F, -dxxx - 7.0F - (14.0F + dxxx), 0);
			for (int b = -1; b < 2; b += 2) {
				addTrail(1.5F, -(int) (14.0F * sin), 0, (int) (14.0F * sin), 0, 0, (int) (14.0F * cos), true, true,
						b * dxx, 14.0F * cos / 2.0F + (-2.0F * dxxx - 14.0F), 0);
				addPart(3.0F, dxx2, 14.0F, b * dxx2 / 2.0F, -dxxx - 7.0F, 0.0F);
				for (int u = 0; u < 2; u++) {
					// For u = 0 and 1 the enemies sit at x ±104.24 and ±52.12. For u = 1, y is
					// smaller by dxxx + 14 ≈ 90.28.
					spawnEnemy(true, 0.3F, (2 - u) * b * dxx, 0 - topOffset - u * (14.0F + dxxx));
				}
			}
			spawnEnemy(true, 0.3F, 0.0F, 0 - topOffset);

			spawnEnemy(false, 0.3F, 0.0F, 0.0F - 2.0F * (14.0F + dxxx) - bottomOffset);
			bodies = null;
			break;
		}
		case 32:
			ended = true;

			setCharacters(1, 1, 3, 1, 1);
			initLayout(120, 80, 43, 120, 1173, 600);
			bodies = new Vector<>();
			addShape(bodies, 3.0F, 100.0F, 80.0F, 0.0F, -40.0F, 0.0F, 1);

			for (int b = -1; b < 2; b += 2) {
				addShape(bodies, 1.0F, 30.0F, 96.0F, 34.99F * b, -128.0F, 0.0F, 1);
				addShape(bodies, 3.0F, 100.0F, 80.0F, b * 100, -40.0F, 0.0F, 1);
				addShape(bodies, 1.0F, 16.0F, 40.0F, b * 142, -100.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 16.0F, 40.0F, b * 96, -100.0F, 0.0F, 0);
				addPiece(bodies, 1.0F, -40, 0, 0, -80, 40, 0, b * 119, -160.0F, 0);
			}

			addPiece(bodies, 0.5F, 0, 0, 20, 0, 0, 40, -10.0F, -156.0F, 0);
			addPiece(bodies, 0.5F, 0, 0, 20, 0, 20, 40, 10.0F, -156.0F, 0);

			addShape(bodies, 1.0F, 100.0F, 54.0F, 0.0F, -203.0F, 0.0F, 1);

			addPiece(bodies, 0.2F, 0, 0, 16, 0, 0, 16, -126.0F, -112.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 16, 0, 0, 16, 112.0F, -112.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 16, 0, 16, 16, -112.0F, -112.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 16, 0, 16, 16, 126.0F, -112.0F, 0);

			addPiece(bodies, 1.0F, -54, 0, 0, 0, 0, 54, -77.0F, -203.0F, 0);
			addShape(bodies, 1.0F, 54.0F, 40.0F, -77.01F, -250.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 40.0F, -97.0F, -290.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 40.0F, -57.0F, -290.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, -34, 0, 0, -60, 34, 0, -77.0F, -340.0F, 0);

			addPiece(bodies, 0.2F, 0, 0, 14, 0, 0, 14, -83.0F, -303.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 14, 0, 14, 14, -71.0F, -303.0F, 0);

			addShape(bodies, 1.0F, 60.0F, 140.0F, 0.0F, -300.0F, 0.0F, 1);
			addPiece(bodies, 1.0F, 0, 0, 54, 0, 0, 54, 57.0F, -280.0F, 0);
			addShape(bodies, 1.0F, 54.0F, 40.0F, 57.0F, -327.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 40.0F, 77.0F, -367.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 14.0F, 40.0F, 37.0F, -367.0F, 0.0F, 0);
			addPiece(bodies, 1.0F, -34, 0, 0, -60, 34, 0, 57.0F, -417.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 14, 0, 0, 14, 51.0F, -380.0F, 0);
			addPiece(bodies, 0.2F, 0, 0, 14, 0, 14, 14, 63.0F, -380.0F, 0);

			addShape(bodies, 2.0F, 40.0F, 80.0F, 0.0F, -410.0F, 0.0F, 1);
			addPiece(bodies, 1.0F, -30, 0, 0, -70, 30, 0, 0.0F, -484.99F, 1);

			addMovingFlash(bodies, true, true, -110, 0, 0.0F);

			spawnEnemy(false, 1.0F, -229.0F, -80 - bottomOffset);
			spawnEnemy(false, 1.0F, 9.0F, -80 - bottomOffset);
			spawnEnemy(false, 1.0F, -187.0F, -270 - bottomOffset);
			spawnEnemy(false, 1.0F, -53.0F, -347 - bottomOffset);
			spawnEnemy(true, 1.0F, -110.0F, -80 - topOffset);
			break;
		case 33:
			ended = true;

			setCharacters(1, 1, 3, 2, 1);
			initLayout(40, 40, 0, 120, 1280, 480);
			bodies = new Vector<>();
			addShape(bodies, 1.0F, 47.0F, 50.0F, -224.0F, -25.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 47.0F, 50.0F, -76.0F, -25.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 20.0F, 50.0F, -150.0F, -25.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 194.0F, 20.0F, -150.0F, -60.0F, 0.0F, 0);

			for (int b = -1; b < 2; b += 2) {
				addShape(bodies, 1.0F, 20.0F, 70.0F, b * 46 - 150, -105.0F, 0.0F, 0);
				spawnEnemy(true, 1.0F, b * 30 - 150, -topOffset);
				spawnEnemy(false, 1.0F, b * 23 - 150, -120 - bottomOffset);
			}
			addShape(bodies, 1.0F, 72.0F, 50.0F, -150.0F, -95.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 20.0F, 40.0F, -150.0F, -140.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 112.0F, 20.0F, -150.0F, -170.0F, 0.0F, 0);
			addFlash(bodies, true, true);
			for (int i = 0; i < 2; i++) {
				bodies = new Vector<>();
				// o is 0, then -301. This shifts the second tower's flash offset and its enemies'
				// x by -301.
				int o = -i * 301;
				for (int b = -1; b < 2; b += 2) {
					addShape(bodies, 1.0F, 20.0F, 106.0F, b * 43, -103.0F, 0.0F, 1);
					addShape(bodies, 1.0F, 26.0F, 14.0F, b * 20, -83.0F, 0.0F, 0);
					addShape(bodies, 1.0F, 26.0F, 14.0F, b * 20, -123.0F, 0.0F, 0);
					spawnEnemy(false, 1.0F, b * 20 + o, -50 - bottomOffset);
				}

				addShape(bodies, 1.0F, 106.0F, 50.0F, 0.0F, -25.0F, 0.0F, 1);
				addShape(bodies, 1.0F, 14.0F, 106.0F, 0.0F, -103.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 106.0F, 20.0F, 0.0F, -166.0F, 0.0F, 1);

				addPiece(bodies, 1.0F, -60, 0, 0, -30, 60, 0, 0.0F, -190.99F, 1);
				addMovingFlash(bodies, true, true, o, 0, 0.0F);
			}

			break;
		case 34:
			ended = true;
			resetBuffers();
			addCharacter(2);

			addCharacter(1);
			addCharacter(1);
			addCharacter(1);
			addCharacter(1);
			addCharacter(4);

			initLayout(40, 40, 160, -60, 1173, 480);

			bodies = new Vector<>();
			addShape(bodies, 1.0F, 160.0F, 20.0F, 0.0F, -70.0F, 0.0F, 0);
			addShape(bodies, 1.0F, 160.0F, 20.0F, 0.0F, -10.0F, 0.0F, 2);
			for (int b = -1; b < 2; b += 2) {
				addShape(bodies, 1.0F, 20.0F, 40.0F, b * 70 + 0, -40.0F, 0.0F, 0);
				addShape(bodies, 1.0F, 20.0F, 40.0F, b * 24 + 0, -40.0F, 0.0F, 0);
				addSpark(3.0F, 20.0F, false, false, b * 60, -20.0F, 1, false, 0);

				spawnEnemy(false, 1.0F, b * 46 + 0, -160 - bottomOffset);
			}

			addPiece(bodies, 1.0F, 0, 0, 0, 80, -50, -70, -105.0F, -75.0F, 0);

			// This is integer arithmetic: Math.max(60, 37) / 2 - 150 is 30 - 150 = -120, which is
			// then passed as a float.
			addPiece(bodies, 1.0F, 0, 0, 12, 37, -30, 60, -138.98999F, Math.max(60, 37) / 2 - 150, 0);
			addPiece(bodies, 1.0F, 0, 0, 5, -20, 12, 17, -124.0F, -152.0F, 0);
			addPiece(bodies, 1.0F, 0, 0, 20, 0, 20, 30, -70.0F, 15.0F, 2);

			addPiece(bodies, 1.0F, 0, 0, 30, 40, 0, 40, 95.0F, -60.0F, 0);
			addShape(bodies, 1.0F, 30.0F, 40.0F, 95.0F, -20.0F, 0.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 80.0F, -50.0F, 40.0F, 0.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 20, -40, 20, 0, -70.0F, 60.0F, 2);
			addShape(bodies, 1.0F, 20.0F, 40.0F, 99.99F, 20.0F, 0.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 16, 0, 16, 40, 82.0F, 20.0F, 2);

			addPiece(bodies, 1.0F, 0, 0, 20, 0, 10, 40, 100.0F, 60.0F, 2);
			addPiece(bodies, 1.0F, 0, 0, 10, -40, 20, 0, 90.0F, 60.0F, 2);

			addMovingFlash(bodies, true, true, 0, -140, 0.0F);

			addPartWithLayer(3.0F, 240.0F, 20.0F, true, true, 0.0F, -50.0F, 2);

			spawnEnemy(false, 1.0F, 0.0F, -160 - bottomOffset);
			break;
		// Any index outside 18 to 34 ends here, with one bar and no Vector to clear.
		default:
			addPartWithLayer(1.0F, 20.0F, 100.0F, false, false, 0.0F, -100.0F, 0);
			bodies = null;
			break;
		}
		// Only the Vector last assigned to bodies is emptied here. Vectors held in other locals
		// (base, bridge, part1 to part4) and the first per-side Vector of case 19 are left as they
		// are. Cases that set bodies to null skip this step entirely.
		if (bodies != null) {
			bodies.removeAllElements();
		}
	}

	/**
	 * Case 1: when the player confirms and GameSettings.hintShown is set, state is kept in both
	 * lastState and debugFlag, the game switches to state 4, and a dialog warns that leaving loses
	 * purchased animals or aids. The return keeps resetGameState from running on that path. Case
	 * 2: any other input resets the game state at once.
	 */
	protected static void confirmExit(boolean yes) {
		if (yes && GameSettings.hintShown) {
			lastState = debugFlag = state;
			AnimalAttackGame.state = 4;

			AnimalAttackGame.canvas.setFlags(4117);
			AnimalAttackGame.dialog.show("Jeśli teraz wyjdziesz z gry, stracisz"
					+ " wykupione zwierzaki lub ułatwienia. Czy na pewno chcesz wyjść?", Resources.dialogFrame);
			return;
		}

		resetGameState();
	}

	/**
	 * Builds a stepped pile of 60 by height blocks. Two base blocks go at x ±90. Rows z = 1 to 3
	 * then hold 4 - z blocks each, shifted 30 per row: x -60, 0, 60; then -30, 30; then 0. Five
	 * triangles are added per side. The finished composite is moved by offsetX along x only.
	 */
	private RigidBodyComposite createPlatform(int height, int offsetX) {
		Vector bodies = new Vector<>();
		// height >> 1 is half the height rounded down (7 for 15), and height * 0 adds nothing. So
		// both base blocks centre at y -(height >> 1).
		addShape(bodies, 1.0F, 60.0F, height, -90.0F, height * 0 - (height >> 1), 0.0F, 0);
		addShape(bodies, 1.0F, 60.0F, height, 90.0F, height * 0 - (height >> 1), 0.0F, 0);
		for (int z = 1; z < 4; z++) {
			for (int i = 1; i < 5 - z; i++) {
				addShape(bodies, 1.0F, 60.0F, height, i * 60 - 150 + z * 30,
						-z * height - (height >> 1), 0.0F, 0);
			}
		}
		for (int i = 0; i < 5; i++) {
			// Triangles run from x -135 to -15 on the left and 135 to 15 on the right, 30 apart,
			// with y decreasing by height for each step.
			addPiece(bodies, 1.0F, 0, 0, 30, -height, 30, 0, i * 30 - 150 + 15,
					-(height >> 1) - i * height, 0);
			addPiece(bodies, 1.0F, 0, 0, 0, -height, 30, 0, 150 - i * 30 - 15,
					-(height >> 1) - i * height, 0);
		}
		RigidBodyComposite body = new RigidBodyComposite(bodies, true, true);
		body.setPosition(body.position.x + offsetX, body.position.y + 0.0F);
		return body;
	}

}
