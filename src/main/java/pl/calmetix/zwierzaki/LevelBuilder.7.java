package pl.calmetix.zwierzaki;
import java.util.Vector;

/**
 * Builds the physics layout of the levels.
 */
public final class LevelBuilder extends Screen2 {

	protected int frameCounter;

	private int anchorOffset;

	private int anchorCount;

	private int anchorRadius;

	private final int topOffset;

	private final int bottomOffset;

	protected static int lastState;

	private MovingObject activeBody;

	private PhysicsWorld world;

	private boolean ended = false;

	private boolean dragging;

	private boolean bridgeDone;

	protected int characterType;

	protected int characterCount;

	SlimeBlob[] enemies;

	protected Image[] charImages;

	/**
	 * Builds levels 35 to 50 from a level number. Any other number matches no case and adds
	 * nothing. Each case sets its flags, then its characters or particles, then the layout and
	 * offset, and only then adds bodies and enemies.
	 */
	private void buildLevel2(int levelNum) {
		switch(levelNum) {
			case 35:
				ended = true;
				dragging = true;
				// This case and case 38 reset the buffers and add one character per call instead
				// of calling spawnParticles. Seven are added here and six in case 38.
				this.resetBuffers();
				this.addCharacter(0);
				this.addCharacter(0);
				this.addCharacter(0);
				this.addCharacter(3);
				this.addCharacter(2);
				this.addCharacter(4);
				this.addCharacter(1);
				this.initLayout(40, 40, 160, 120, 1280, 480);
				this.setOffset(-210, anchorOffset);
				RigidBodyComposite platform;
				platform = createPlatform(40, 0);
				this.world.addBody(platform);
				platform = createPlatform(60, -350);
				this.world.addBody(platform);
				// Steps by 2 from -1, so the body runs only for -1 and 1: one mirrored pair around
				// x = 0 and one around the -350 passed to the second createPlatform.
				for(int j1 = -1; j1 < 2; j1 += 2) {
					spawnEnemy(false, 1f, bottomOffset * j1, -bottomOffset);
					this.spawnEnemy(true, 1f, -350 + topOffset * j1, -topOffset);
				}

				break;
			case 36:
				ended = true;
				this.spawnParticles(1, 1, 1, 1, 1);
				this.initLayout(40, 40, 160, 120, 1173, 480);
				this.setOffset(-160, anchorOffset);
				Vector vector2 = new Vector();
				this.addShape(vector2, 1f, 60F, 90F, 0F, -85F, 0F, 0);
				this.addShape(vector2, 1f, 30F, 90F, 95F, -85F, 0F, 1);
				this.addShape(vector2, 1f, 80F, 20F, 70F, -30F, 0F, 1);
				this.addShape(vector2, 1f, 60F, 20F, -60F, -30F, 0F, 1);
				this.addShape(vector2, 1f, 60F, 45F, -60F, -62F, 0F, 0);
				this.addPiece(vector2, 1f, 0, 0, 20, 0, 0, 20, -20F, -30F, 1);
				this.addPiece(vector2, 1f, 0, 0, 20, 0, 20, 20, 20F, -30F, 1);
				this.addPiece(vector2, 1f, 0, 0, 0, 130, -40, 90, -110F, -85F, 1);
				this.addShape(vector2, 1f, 200F, 20F, 10F, -140F, 0F, 1);
				this.addShape(vector2, 1f, 160F, 20F, 10F, -160F, 0F, 1);
				this.addPiece(vector2, 1f, 0, 0, 20, -20, 20, 0, -80F, -160F, 1);
				this.addPiece(vector2, 1f, 0, 0, 20, 20, 0, 20, 100F, -160F, 1);

				this.addMovingFlash(vector2, true, true, 0, -10, 0f);
				this.addPart(2F, 20F, 30F, true, true, -80F, -10 - 5f, 0);
				this.addPart(2F, 20F, 30F, true, true, 100F, -10 - 5f, 0);

				// The 40 and 85 in these y values match the heights of the shapes added at y -30
				// and -85 in vector2. The extra -10 is the same shift passed to addMovingFlash.
				this.spawnEnemy(true, 1f, 50F, -40 - topOffset + -10);
				this.spawnEnemy(false, 1f, 68F, -40 - topOffset + -28 + -10);
				this.spawnEnemy(false, 1f, -73F, -85 - bottomOffset + -10);
				this.spawnEnemy(false, 1f, -47F, -85 - bottomOffset + -10);
				this.addSpark(3f, 25F, true, true, 0F, -25F, 2, false, 0);
				Vector vector4 = new Vector();
				this.addPiece(vector4, 1f, 0, 0, 40, -100, 40, -60, -20F, -50F, 0);
				this.addPiece(vector4, 1f, 0, 0, -40, -60, -40, -100, 20F, -50F, 0);
				this.addPiece(vector4, 1f, 0, 0, 0, -40, 40, 0, -60F, -20F, 0);
				this.addPiece(vector4, 1f, 0, 0, 40, -40, 40, 0, 60F, -20F, 0);
				this.addPiece(vector4, 1f, 0, 0, -40, -40, 40, -100, -40F, -50F, 0);
				this.addPiece(vector4, 1f, 0, 0, -40, -100, 40, -40, 40F, -50F, 0);
				this.addMovingFlash(vector4, true, true, -300, 0, 0f);
				// The x repeats the -300 passed to addMovingFlash for vector4.
				this.spawnEnemy(true, 1f, -300F, -topOffset);
				break;
			case 37:
				ended = true;
				this.spawnParticles(0, 1, 4, 2, 2);
				this.initLayout(40, 40, 160, 120, 1386, 480);
				this.setOffset(-190, anchorOffset);
				Vector vector5 = new Vector();
				this.addShape(vector5, 1f, 40F, 120F, 330F, -60F, 0F, 0);
				// Steps by 1, not 2, so k1 takes -1, 0 and 1 and builds three copies at j2 = -220,
				// 0 and 220.
				for(int k1 = -1; k1 < 2; k1++) {
					int j2 = k1 * 220;
					for(int j4 = -1; j4 < 2; j4 += 2) {
						this.addShape(vector5, 1f, 20F, 30F, 80 * j4 + j2, -55F, 0F, 0);
						this.addShape(vector5, 1f, 30F, 10F, 55 * j4 + j2, -65F, 0F, 0);
						this.addShape(vector5, 1f, 60F, 30F, 60 * j4 + j2, -85F + 0.01f, 0F, 0);
						// The -220 repeats the x passed to addMovingFlash for vector5. For
						// example, k1 = 0 and j4 = 1 gives -220 + 33 = -187.
						this.spawnEnemy(false, 1f, -220 + 33 * j4 + j2, -bottomOffset);
					}

					this.addShape(vector5, 1f, 60F, 30F, j2, -85F + 0.01f, 0F, 0);
					this.addShape(vector5, 1f, 40F, 120F, -90 - 20 + j2, -60F, 0F, 0);
					this.addPiece(vector5, 1f, 0, 0, 0, -40, 20, -40, -80 + j2 - 0.01f, -20F, 0);
					this.addPiece(vector5, 1f, 0, 0, 20, 0, 20, 40, 80 + j2, -20F, 0);
					this.addPiece(vector5, 1f, 0, 0, 0, -20, 30, -20, -55 + j2, -50F, 0);
					this.addPiece(vector5, 1f, 0, 0, 30, 0, 30, 20, 55 + j2, -50F, 0);
					this.addPiece(vector5, 1f, 0, 0, 0, -10, 40, -10, -20 + j2, -65F, 0);
					this.addPiece(vector5, 1f, 0, 0, 40, 0, 40, 10, 20 + j2, -65F, 0);
					this.spawnEnemy(true, 1f, -220 + j2, -topOffset);
				}

				addMovingFlash(vector5, true, true, -220, 0, 0f);
				break;
			case 38:
				bridgeDone = true;
				ended = true;
				this.resetBuffers();
				this.addCharacter(1);
				this.addCharacter(1);
				this.addCharacter(1);
				this.addCharacter(2);
				this.addCharacter(2);
				this.addCharacter(4);
				this.initLayout(40, 40, -120 + 18, 120, 1386, 480);
				Vector vector6 = new Vector();
				this.addShape(vector6, 1f, 40F, 60F, 0F, -70.01f, 0F, 1);
				this.addShape(vector6, 3F, 40F, 100F, 0F, 50F, 0F, 1);
				this.addFrame(vector6, 80, 80, 0, -140, 1);
				this.spawnEnemy(true, 1f, -250F, -240F);
				for(int l1 = -1; l1 < 2; l1 += 2) {
					this.addShape(vector6, 1f, 60F, 40F, 50.01f * l1, -20F, 0F, 1);
					this.addFrame(vector6, 80, 80, 0 + 120 * l1, -20, 1);
					this.spawnEnemy(true, 1f, -250 + 120 * l1, -120F);
				}

				this.addPiece(vector6, 3f, 0, 0, 0, 100, -30, 80, -35F, 50.02f, 1);
				this.addPiece(vector6, 3f, 0, 0, 30, 80, 0, 100, 35F, 50.02f, 1);
				this.addPiece(vector6, 1f, 0, 0, 20, 0, 0, 20, -10.01f, -30.02f, 1);
				this.addPiece(vector6, 1f, 0, 0, 20, 0, 20, 20, 10.01f, -30.02f, 1);
				this.addPiece(vector6, 1f, 0, 0, 20, 20, 0, 20, -10.01f, -10 + 0.02f, 1);
				this.addPiece(vector6, 1f, 0, 0, 20, -20, 20, 0, 10.01f, -10 + 0.02f, 1);
				RigidBodyComposite rigidBodyComposite2 = new RigidBodyComposite(vector6, true, true);
				// The composite is shifted by (-250, -100) after it is built. The enemies above
				// already include the -250: the frame at relative x 120 ends at -130, where its
				// enemy spawns.
				rigidBodyComposite2.setPosition((rigidBodyComposite2.position.x + -250F), (rigidBodyComposite2.position.y + -100F));
				this.world.addBody(rigidBodyComposite2);
				break;
			case 39:
				ended = true;
				spawnParticles(1, 1, 2, 1, 1);
				initLayout(40, 40, 160, -60, 1066, 480);
				Vector vector7 = new Vector();
				// x = 50 * i - 125, so i = 0, 1 give -125, -75 and i = 4, 5 give 75, 125. i = 2
				// and 3 are skipped and placed separately at ±24.99 instead of ±25.
				for(int i2 = 0; i2 < 2; i2++)
					addShape(vector7, 1f, 20F, 120F, 50 * i2 + -60 + -15 - 40 - 10, -60F, 0F, 0);

				for(int i3 = 4; i3 < 6; i3++)
					addShape(vector7, 1f, 20F, 120F, 50 * i3 + -60 + -15 - 40 - 10, -60F, 0F, 0);

				addShape(vector7, 1f, 20F, 120F, -24.99f, -60F, 0F, 0);
				addShape(vector7, 1f, 20F, 120F, 24.99f, -60F, 0F, 0);
				addPiece(vector7, 1f, 0, 0, 30, 0, 0, 50, -100F, -60F, 0);
				addPiece(vector7, 1f, 0, 0, 30, 0, 30, 50, 100F, -60F, 0);
				addPiece(vector7, 1f, 0, 0, 30, 0, 0, 20, -50F, -60 - 50F, 0);
				addPiece(vector7, 1f, 0, 0, 30, 0, 30, 20, 50F, -60 - 50F, 0);
				for(int j3 = -1; j3 < 2; j3 += 2) {
					addShape(vector7, 1f, 30F, 35F, 100 * j3, -60 - 40 - 2F, 0F, 0);
					addShape(vector7, 1f, 50F, 110F, 60 * j3, -60 - 40 - 75F, 0F, 0);
					addShape(vector7, 1f, 50F, 110F, 110 * j3, -60 - 40 - 75F, 0F, 0);
					addShape(vector7, 1f, 85F, 40F, 42.5f * j3, -60 - 40 - 150 - 0F, 0F, 0);
					spawnEnemy(false, 1f, 0 + 50 * j3, -bottomOffset);
					spawnEnemy(false, 1f, (7 + bottomOffset) * j3, -160 - bottomOffset);
				}

				addShape(vector7, 1f, 70F, 40F, 0F, -140F, 0F, 0);
				addShape(vector7, 1f, 70F, 14F, 0F, -195F, 0F, 0);
				addShape(vector7, 1f, 14F, 28F, 0F, -174F, 0F, 0);
				addShape(vector7, 1f, 14F, 28F, 0F, -216F, 0F, 0);
				addShape(vector7, 1f, 70F, 20F, 0F, -280F, 0F, 0);
				addPiece(vector7, 1f, 0, 0, 50, -40, 50, 0, -110F, -250F, 0);
				addPiece(vector7, 1f, 0, 0, 0, -40, 50, 0, 110F, -250F, 0);
				addPiece(vector7, 1f, 0, 0, 50, -20, 50, 0, -60F, -280F, 0);
				addPiece(vector7, 1f, 0, 0, 0, -20, 50, 0, 60F, -280F, 0);
				addPiece(vector7, 1f, -35, 0, 0, -10, 35, 0, 0F, -294.99f, 0);
				addMovingFlash(vector7, true, true, 0, 0, 0f);
				this.spawnEnemy(false, 1f, 0f, -bottomOffset);
				break;
			case 40:
				ended = true;
				this.spawnParticles(1, 2, 4, 1, 0);
				this.initLayout(40, 40, 160, 120, 1120, 480);
				Vector vector8 = new Vector();
				// The part, anchorRadius, anchorCount and addPointsToCollect(3) belong together.
				// anchorRadius is half the part's 40 width, the same ratio case 50 uses with 60
				// and 30. The part is added to vector8 before the composite is built from that
				// vector.
				activeBody = this.createPart(1F, 40F, 20F, true, true, 0F, -60F, 1.5707964F, 3);
				this.anchorRadius = 20;
				this.anchorCount++;
				vector8.addElement(activeBody);
				this.addPointsToCollect(3);
				this.addShape(vector8, 1f, 180F, 20F, 0F, -30F, 0F, 3);
				this.addShape(vector8, 1f, 60F, 20F, 0F, -10F, 0F, 3);
				this.addShape(vector8, 1f, 60F, 20F, 0F, 10F, 0F, 3);
				this.addPiece(vector8, 1f, 0, 0, 60, 0, 60, 20, -60F, -10F, 2);
				this.addPiece(vector8, 1f, 0, 0, 60, 0, 0, 20, 60F, -10F, 2);
				this.addPiece(vector8, 1f, 0, 0, 20, 0, 20, 20, -100F, -30F, 2);
				this.addPiece(vector8, 1f, 0, 0, 20, 0, 0, 20, 100F, -30F, 2);
				this.addPiece(vector8, 1f, 0, 0, 20, -40, 20, 0, -20F, -60F, 2);
				this.addPiece(vector8, 1f, 0, 0, 0, -40, 20, 0, 20F, -60F, 2);
				RigidBodyComposite rigidBodyComposite3 = new RigidBodyComposite(vector8, false, false);
				// -0.7853982 is -π/4 as a float, and the 1.5707964 above is π/2.
				rigidBodyComposite3.setAngle(-0.7853982F, true);
				rigidBodyComposite3.setPosition((rigidBodyComposite3.position.x + -55F), (rigidBodyComposite3.position.y - 207F + 0.1f));
				// The int cast truncates: with sqrt2 near 1.41421, 60 * 1.41421 / 2 = 42.43 gives
				// l2 = 42, so every width built from it below is whole, for example 2 * l2 = 84.
				int l2 = (int)(60F * MathUtil.sqrt2 / 2.0F);
				Vector vector10 = new Vector();
				for(int i5 = 0; i5 < 3; i5++) {
					this.addShape(vector10, 1f, 20F, 40F, -l2 + 10, -20 - i5 * 60, 0F, 1);
					this.addShape(vector10, 1f, 20F, 40F, l2 - 10, -20 - i5 * 60, 0F, 1);
					this.spawnEnemy(true, 1f, 0f, -topOffset - i5 * 60);
				}

				this.addShape(vector10, 1f, l2 * 2, 20F, 0F, -170F, 0F, 1);
				for(int j5 = 0; j5 < 2; j5++) {
					this.addShape(vector10, 1f, l2 * 2 - 20, 20F, 0F, -50 - j5 * 60, 0F, 1);
					for(int i6 = -1; i6 < 2; i6 += 2) {
						// With l2 = 42 these mirrored parts land at x = ±(3 * 42 - 40) = ±86 and x
						// = ±(2 * 42 - 20) = ±64.
						this.addPart(1f, 20F, 40F, true, true, (l2 - 10 + l2 * 2 - 20 - 10) * i6, -20 - j5 * 60, 0);
						this.addPart(1f, l2 * 2 - 20, 20F, true, true, (l2 * 2 - 20) * i6, -50 - j5 * 60, 0);
					}

				}

				// With l2 = 42, l2 * 2 - 25 puts these two enemies at x = 59 and x = -59.
				this.spawnEnemy(false, 1f, (l2 * 2 - 25) * 1, -bottomOffset);
				this.spawnEnemy(false, 1f, (l2 * 2 - 25) * -1, -bottomOffset);
				this.addPiece(vector10, 1f, -l2, 0, 0, -l2, l2, 0, 0F, -180 - l2 / 2 + 0.1f, 2);
				RigidBodyComposite rigidBodyComposite4 = new RigidBodyComposite(vector10, false, false);
				// Only this merged composite goes into the world. rigidBodyComposite3 and
				// rigidBodyComposite4 are never added on their own in this case.
				RigidBodyComposite rigidBodyComposite5 = new RigidBodyComposite(rigidBodyComposite3, rigidBodyComposite4);
				this.world.addBody(rigidBodyComposite5);
				break;
			case 41:
				ended = true;
				bridgeDone = true;
				spawnParticles(2, 2, 1, 1, 1);
				// Every case that calls setRowCount does so before initLayout.
				this.setRowCount(6);
				this.initLayout(120, 40, 160, 120, 1280, 480);
				this.setOffset(-90, anchorOffset);
				Vector vector1 = new Vector();
				addDecoration(vector1, 200, 100, 0, 0, false, true, 40);
				addTreeToVector(vector1, 100, 100, 0, -100 + 12, 0, 0);
				this.addFlash(vector1, false, false);
				RigidBodyComposite rigidBodyComposite7 = rectangle(200, 200, -240, false, true, 40);
				world.addBody(rigidBodyComposite7);
				RigidBodyComposite rigidBodyComposite8 = rectangle(200, 50, -480, true, false, 0);
				world.addBody(rigidBodyComposite8);
				// Enemy x values follow the -240 passed to rectangle: -240 ± 120 at the bottom,
				// and -240 itself at -177.
				spawnEnemy(false, 1f, -120F, -bottomOffset);
				spawnEnemy(false, 1f, -360F, -bottomOffset);
				spawnEnemy(false, 1f, -240F, -177 - bottomOffset);
				spawnEnemy(true, 1f, 0F, -topOffset);
				spawnEnemy(true, 1f, -240F, -topOffset);
				break;
			case 42:
				ended = true;

				spawnParticles(0, 1, 2, 1, 2);
				this.initLayout(40, 40, 160, 120, 1173, 480);
				this.setOffset(-80 + 40, anchorOffset);
				world.addBody(createBlock(140, 190, 0, 1));
				world.addBody(createBlock(100, 100, -115, 0));
				world.addBody(createBlock(60, 160, -200, 0));
				world.addBody(createBlock(100, 140, -300, 1));
				this.spawnEnemy(true, 1f, 30F, -topOffset);
				this.spawnEnemy(false, 1f, -23F, -bottomOffset);
				this.spawnEnemy(false, 1f, -92F, -bottomOffset);
				this.spawnEnemy(false, 1f, -138F, -bottomOffset);

				this.spawnEnemy(true, 1f, -250F, -topOffset);
				break;
			case 43:
				ended = true;
				bridgeDone = true;
				spawnParticles(0, 2, 2, 1, 2);
				initLayout(40, 40, 80, 120, 1386, 480);
				setOffset(-160 - 160, anchorOffset);

				spawnEnemy(false, 1f, -750 - bottomOffset, -bottomOffset);
				Vector vector18 = new Vector();
				this.addWing(vector18, 200, 108, 0, false, true);
				RigidBodyComposite rigidBodyComposite10 = new RigidBodyComposite(vector18, false, false);
				rigidBodyComposite10.setPosition((rigidBodyComposite10.position.x + -100F), (rigidBodyComposite10.position.y + 0F + 0.01f));
				world.addBody(rigidBodyComposite10);

				Vector vector19 = new Vector();
				this.addWing(vector19, 300, 168, 0, true, true);
				this.addTreeToVector(vector19, 80, 100, -60, -168, 0, 1);
				this.addTreeToVector(vector19, 100, 130, 60, -168, 1, 1);
				addMovingFlash(vector19, false, false, -400, 0, 0F);
				this.spawnEnemy(true, 1f, -105F, -topOffset);
				this.spawnEnemy(true, 1f, -400F, -topOffset);
				this.spawnEnemy(true, 1f, -180F - 180F, -topOffset);
				// The pairs sit at ±(bottomOffset + 10) around -460 and -340. The -168 matches the
				// 168 passed to addWing for vector19.
				for(int k4 = -1; k4 < 2; k4 += 2) {
					this.spawnEnemy(false, 1f, (bottomOffset + 10) * k4 - 460, -168 - bottomOffset);
					this.spawnEnemy(false, 1f, (bottomOffset + 10) * k4 - 340, -168 - bottomOffset);
				}

				break;
			case 44:
				ended = true;
				bridgeDone = true;
				spawnParticles(0, 2, 3, 2, 2);
				this.setRowCount(5);
				this.initLayout(80, 40, 0, 120, 1280, 480);
				setOffset(-150, anchorOffset);
				Vector vector22 = new Vector();
				this.addFringe(vector22, 260, 128, 0, false, 0);
				this.addFlash(vector22, false, false);
				Vector vector23 = new Vector();
				this.addFringe(vector23, 300, 192, 0, false, 1);
				addMovingFlash(vector23, false, false, -300, 0, 0F);
				Vector vector24 = new Vector();
				this.addFringe(vector24, 200, 96, 0, true, 0);
				addMovingFlash(vector24, false, false, -600, 0, 0F);
				this.spawnEnemy(true, 1f, -50F, -topOffset);
				this.spawnEnemy(true, 1f, -550F, -topOffset);
				this.spawnEnemy(true, 1f, -300F, -192f - topOffset);
				// Mirrored about -300, the x given to addMovingFlash for vector23. The -192
				// matches the 192 passed to addFringe for that vector.
				for(int k5 = -1; k5 < 2; k5 += 2) {
					this.spawnEnemy(false, 1f, (topOffset + bottomOffset) * k5 + -300F, -192 - bottomOffset);
					this.spawnEnemy(true, 1f, k5 * 50 + -300, 0 - topOffset);
				}

				break;

			case 45:
				ended = true;
				bridgeDone = true;
				spawnParticles(0, 2, 3, 2, 2);
				setRowCount(6);
				this.initLayout(80, 40, 0, 120, 1280, 480);
				this.setOffset(-250, anchorOffset);
				Vector fringe1 = new Vector();
				this.addFringe(fringe1, 320, 192, -10 * 2, false, 2);
				addWing(fringe1, 256, 192, 128, true, false);
				this.addDecoration(fringe1, 288, 100, 84, -192, true, true, 40);
				this.addMovingFlash(fringe1, false, false, -100 - 100, 0, 0F);
				RigidBodyComposite all_sides = rectangle(300, 100, -500, true, true, 40);
				world.addBody(all_sides);
				this.spawnEnemy(true, 1f, -130F, -192 - topOffset);
				this.spawnEnemy(false, 1f, -130 + topOffset + bottomOffset, -192 - bottomOffset);
				this.spawnEnemy(true, 1f, -495 - topOffset, -topOffset);
				this.spawnEnemy(false, 1f, -495 + bottomOffset, -bottomOffset);
				this.spawnEnemy(false, 1f, -300F, -bottomOffset);
				this.spawnEnemy(false, 1f, -40F, -bottomOffset);
				break;
			case 46:
				ended = true;
				spawnParticles(1, 1, 1, 2, 1);
				this.initLayout(40, 40, 160, 120, 1280, 480);
				setOffset(-300, anchorOffset);

				// Four shapes at x = 0, -150, -300, -450 with first arguments 112, 98, 84 and 70.
				// Each enemy is placed 75 further left than its shape.
				for(int l5 = 0; l5 < 4; l5++) {
					RigidBodyComposite rigidBodyComposite11 = createShape(8 * 14 - (l5 * 14), l5 * -150);
					this.world.addBody(rigidBodyComposite11);
					this.spawnEnemy(true, 1f, -75 - l5 * 150, -topOffset);
				}

				break;
			case 47:
				ended = true;
				dragging = true;
				spawnParticles(1, 1, 1, 1, 1);
				this.initLayout(40, 40, 160, 120, 1280, 480);
				setOffset(-200, anchorOffset);
				Vector vector30 = new Vector();
				this.addBorder(vector30, 52, 30, 20, 50, 50, 16);
				this.addRing(vector30, 15F, 0F, -111F, 2);
				addMovingFlash(vector30, true, true, -400 - 80, 0, 0f);
				Vector vector31 = new Vector();
				this.addBorder(vector31, 60, 36, 20, 70, 50, 16);
				this.addShape(vector31, 1f, 30F, 50F, 0F, -147F, 0F, 0);
				this.addPiece(vector31, 1f, 0, 0, 20, 0, 20, 30, -25F, -157F, 0);
				this.addPiece(vector31, 1f, 0, 0, 20, 0, 0, 30, 25F, -157F, 0);
				this.addShape(vector31, 0.1f, 26F, 10F, 0F, -177F, 0F, 0);
				this.addPiece(vector31, 0.1f, -6, 0, 0, -12, 6, 0, 0F, -177F - 10.9f, 0);
				this.addPiece(vector31, 0.1f, -6, 0, 6, 0, 0, 12, 0F, -199.8f, 0);
				this.addPiece(vector31, 0.1f, 0, 6, 0, -6, 12, 0, -5.9f, -177F - 6 - 10.9f, 0);
				this.addPiece(vector31, 0.1f, 0, -6, 0, 6, -12, 0, 5.9f, -177F - 6 - 10.9f, 0);
				addMovingFlash(vector31, true, true, -240 - 120, 0, 0f);
				Vector vector41 = new Vector();
				this.addBorder(vector41, 62, 36, 20, 70, 50, 16);
				this.addShape(vector41, 1f, 20F, 30F, 0F, -137F, 0F, 0);
				this.addPiece(vector41, 1f, 0, 0, 16, 10, 16, 40, -18F, -142F, 0);
				this.addPiece(vector41, 1f, 0, 0, 16, -10, 0, 30, 18F, -142F, 0);
				this.addPiece(vector41, 0.1f, -10, 0, 0, -14, 10, 0, 0F, -158.9f, 0);
				this.addRing(vector41, 10F, 0F, -172F, 2);
				addMovingFlash(vector41, true, true, -120 - 120, 0, 0f);
				Vector vector51 = new Vector();
				this.addBorder(vector51, 56, 30, 20, 50, 40, 16);
				this.addShape(vector51, 1f, 24F, 14F, 0F, -103F, 0F, 0);
				this.addPiece(vector51, 1f, -12, 0, 0, -50, 12, 0, 0F, -103F - 32, 0);
				this.addPiece(vector51, 1f, 0, 0, -10, -15, 12, -50, -11F, -103F - 32, 0);
				this.addPiece(vector51, 1f, 0, 0, -10, 15, -10 - 12, -35, 11F, -103F - 32, 0);
				this.addRing(vector51, 8f, 0F, -167F, 2);
				addMovingFlash(vector51, true, true, -120, 0, 0f);
				Vector vector61 = new Vector();
				this.addBorder(vector61, 62, 36, 40, 50, 60, 12);
				this.addShape(vector61, 1f, 40F, 20F, 0F, -108F, 0F, 0);
				this.addShape(vector61, 1f, 16F, 14F, 0F, -108F - 17, 0F, 0);
				this.addPiece(vector61, 1f, 0, 0, 20, 0, 20, 34, -30F, -108F - 7, 0);
				this.addPiece(vector61, 1f, 0, 0, 20, 0, 0, 34, 30F, -108F - 7, 0);
				// Even i8 spawns the true variant at -topOffset and odd i8 the false variant at
				// -bottomOffset, at x = -60, -180, -300 and -420.
				for(int i8 = 0; i8 < 4; i8++)
					spawnEnemy((i8 % 2) == 0, 1f, -60 - i8 * 120, (i8 % 2) == 0 ? -topOffset : -bottomOffset);

				addMovingFlash(vector61, true, true, 0, 0, 0f);
				break;
			case 48:
				ended = true;
				dragging = true;
				Cuboid.updateAxes();
				spawnParticles(1, 1, 1, 2, 2);
				this.initLayout(40, 40, 160, 120, 1280, 480);
				setOffset(-50 - 100, anchorOffset);
				this.world.addBody(this.buildCharacter(150, 0, false));
				this.world.addBody(this.buildCharacter(90, -300, true));
				spawnEnemy(true, 1f, 35f, -topOffset);
				spawnEnemy(false, 1f, -35F, -34 - bottomOffset);
				spawnEnemy(true, 1f, -200f - 135F, -topOffset);
				spawnEnemy(false, 1f, -200f - 65F, -34 - bottomOffset);
				break;
			case 49:
				this.initLayout(40, 40, 160, 120, 1173, 480);
				this.spawnParticles(1, 1, 2, 1, 0);
				setOffset(-100, anchorOffset);
				Disc.buildTextures(40, -7829368, -10066330);
				// Triangular stack where row r holds 5 - r slots. x = -80 + 40c + 20r, and y drops
				// by sqrt3 * 20 (about 34.64) per row. That gives 15 slots; three take an enemy
				// instead of a spark, so 12 sparks are added.
				for(int rowNumer = 0; rowNumer < 5; rowNumer++) {
					for(int columnNumber = 0; columnNumber < 5 - rowNumer; columnNumber++) {
						if((rowNumer == 0 && columnNumber == 2) || (rowNumer == 2 && columnNumber == 1) || (rowNumer == 4 && columnNumber == 0))
							spawnEnemy(true, 1f, -80 + columnNumber * 40 + rowNumer * 20, -rowNumer * MathUtil.sqrt3 * 20f - topOffset);
						else
							addSpark(1f, 20f, true, true, -80 + columnNumber * 40 + rowNumer * 20, -rowNumer * MathUtil.sqrt3 * 20f - 20f, 0, true, 1);
					}

				}

				// Smaller stack shifted 200 to the left: 3 + 2 + 1 = 6 slots, one enemy and five
				// sparks.
				for(int rowNumer = 0; rowNumer < 3; rowNumer++) {
					for(int columnNumber = 0; columnNumber < 3 - rowNumer; columnNumber++) {
						if((rowNumer == 0 && columnNumber == 1))
							spawnEnemy(true, 1f, -80 - 200 + columnNumber * 40 + rowNumer * 20, -rowNumer * MathUtil.sqrt3 * 20f - topOffset);
						else
							addSpark(1f, 20f, true, true, -80 - 200 + columnNumber * 40 + rowNumer * 20, -rowNumer * MathUtil.sqrt3 * 20f - 20f, 0, true, 1);
					}
				}

				this.addSprite(20F, 40F, -110F, -20F);
				this.addSprite(20F, 40F, 110F, -20F);
				break;

			case 50:
				ended = true;
				this.setRowCount(5);
				spawnParticles(2, 2, 2, 2, 2);
				this.initLayout(40, 40, 160 - 65, 120, 1120, 480);
				Vector vector63 = new Vector();
				addShape(vector63, 1f, 40F, 60F, 0F, -100F, 0F, 1);
				addShape(vector63, 1f, 40F, 60F, 0F, -160F, 0F, 1);
				addPiece(vector63, 1f, 0, 0, 30, 0, 0, 30, 35F, -160F - 15F, 1);
				addPiece(vector63, 1f, 0, 0, 30, 0, 30, 30, -35F, -160F - 15F, 1);
				addPiece(vector63, 1f, 0, 0, 20, -30, 20, 0, -30F, -130F - 15F, 1);
				addPiece(vector63, 1f, 0, 0, 0, -30, 20, 0, 30F, -130F - 15F, 1);
				addPiece(vector63, 1f, 0, 0, 40, 0, 0, 60, -110F, -100F - 60F, 1);
				addPiece(vector63, 1f, 0, 0, 40, 0, 40, 60, 110F, -100F - 60F, 1);
				addPiece(vector63, 1f, 0, 0, 0, -60, 50, 0, 45F, -100F, 1);
				addPiece(vector63, 1f, 0, 0, 50, -60, 50, 0, -45F, -100F, 1);
				addPiece(vector63, 1f, 0, 0, 30, 36, 0, 36, 85F, -88F + 36F, 1);
				addPiece(vector63, 1f, 0, 0, 30, -36, 30, 0, -85F, -88F + 36F, 1);
				addPiece(vector63, 1f, 0, 0, 50, 0, 0, 36, -45F, -52F, 1);
				addPiece(vector63, 1f, 0, 0, 50, 0, 50, 36, 45F, -52F, 1);
				addPiece(vector63, 1f, 0, 0, 30, 0, 0, 34, -85F, -88F + 71F, 1);
				addPiece(vector63, 1f, 0, 0, 30, 0, 30, 34, 85F, -88F + 71F, 1);
				addPiece(vector63, 1f, 0, 0, 30, -34, 30, 0, -115F, -17F, 1);
				addPiece(vector63, 1f, 0, 0, 0, -34, 30, 0, 115F, -17F, 1);
				addPiece(vector63, 1f, 0, 0, 110, 0, 0, 130, -75F, -65F, 1);
				addPiece(vector63, 1f, 0, 0, 110, 0, 110, 130, 75F, -65F, 1);
				addPiece(vector63, 1f, 0, 0, 40, -100, 40, 0, -150F, -240F + 60F, 1);
				addPiece(vector63, 1f, 0, 0, 0, -100, 40, 0, 150F, -240F + 60F, 1);
				addPiece(vector63, 0.1f, 0, 0, 20, -20, 20, 0, -120F, -240F, 1);
				addPiece(vector63, 0.1f, 0, 0, 0, -20, 20, 0, 120F, -240F, 1);
				addPiece(vector63, 1f, 0, 0, 0, -20, 50, 0, 85F, -240F - 20F, 1);
				addPiece(vector63, 1f, 0, 0, 50, -20, 50, 0, -85F, -240F - 20F, 1);
				for(int rowNumber = -1; rowNumber < 2; rowNumber += 2) {
					addShape(vector63, 1f, 130F, 40F, 65 * rowNumber, -240F + 30F, 0F, 1);
					addShape(vector63, 1f, 40F, 130F, 150 * rowNumber, -160F + 95F, 0F, 1);
				}

				addShape(vector63, 1f, 220F, 20F, 0F, -240F, 0F, 1);
				addShape(vector63, 1f, 120F, 20F, 0F, -240F - 20F, 0F, 1);
				// 30 * 1.41421 / 2 is about 21.21, so the part sits near (-141.21, -261.21),
				// turned by π/4. The shape added after it mirrors it at x near +141.21.
				activeBody = this.createPart(1F, 60F, 40F, true, true, -120f - 30f * MathUtil.sqrt2 / 2F, -240f - 30f * MathUtil.sqrt2 / 2F, 0.7853982F, 3);
				this.anchorRadius = 30;
				this.anchorCount++;
				vector63.addElement(activeBody);
				this.addPointsToCollect(3);
				this.addShape(vector63, 1f, 40F, 60F, 120f + 30f * MathUtil.sqrt2 / 2F, -240f - 30f * MathUtil.sqrt2 / 2F, 0.7853982F, 1);
				// Same truncation as l2 in case 40, so l9 = 42.
				int l9 = (int)(60F * MathUtil.sqrt2 / 2.0F);
				addPiece(vector63, 1f, 0, 0, l9, l9, 10, l9 - 10, -120f - 49.9f * MathUtil.sqrt2 / 2F, -240f - 10.1f * MathUtil.sqrt2 / 2F, 1);
				addPiece(vector63, 1f, 0, 0, l9 - 10, 10, l9, l9, -120f - 10.1f * MathUtil.sqrt2 / 2F, -240f - 49.9f * MathUtil.sqrt2 / 2F, 1);
				addPiece(vector63, 1f, 0, 0, 10, -l9 + 10, l9, -l9, 120f + 10.1f * MathUtil.sqrt2 / 2F, -240f - 49.9f * MathUtil.sqrt2 / 2F, 1);
				addPiece(vector63, 1f, 0, 0, l9, -l9, l9 - 10, -10, 49.9f * MathUtil.sqrt2 / 2F + 120f, -240f - 10.1f * MathUtil.sqrt2 / 2F, 1);
				addMovingFlash(vector63, false, false, -40 - 20, 0, 0f);
				this.spawnEnemy(true, 1f, -60f, -20f);
				this.spawnEnemy(false, 1f, -60f + 33f, -20f + 7f);
				this.spawnEnemy(false, 1f, -60f - 33f, -20f + 7f);
				this.spawnEnemy(true, 1f, -120f, -150f);
				this.spawnEnemy(true, 1f, 00f, -150f);
				this.spawnEnemy(false, 1f, -60f, -200f - 83f);
				break;
		}
	}
}
