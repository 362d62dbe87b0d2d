package pl.calmetix.zwierzaki;
import java.util.Vector;

/**
 * A Screen2 that fills the physics world with the bodies, compound mechanisms, sparks and enemies
 * for a level number.
 */
public final class LevelBuilder extends Screen2 {
    protected static int selectedIndex;
    protected static int debugFlag = -1;
    private final int topOffset;
    private final int bottomOffset;

    protected PixelImage[] charImages;
    private boolean bridgeDone;
    private PhysicsWorld world;
    private MovingObject activeBody;
    private int anchorRadius;
    private boolean ended = false;
    protected int lastState;
    protected int frameCounter;

    private int anchorCount;

    // Builds the bodies, shapes and enemies of the given level.
    private void buildLevel(int level) {
        int i; int j;
        Vector parts;

        switch (level) {

            case 1:
                spawnParticles(3, 0, 0, 0, 0);
                addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, 0.0F, -50.0F, 0);
                // i takes only -1 and 1, so each body in these loops is placed twice, mirrored
                // about x = 0. Later cases repeat this pattern.
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, i * 90, -50.0F, 0);
                    addPartWithLayer(1.0F, 100.0F, 20.0F, true, true, i * 50, -110.0F, 0);
                    addTrail(1.0F, -50, 20, 0, -20, 50, 20, true, true, i * 50, -140.0F, 0);
                    spawnEnemy(true, 1.0F, i * 45, -topOffset);
                }
                // With suggestions enabled, this level gets two extra enemies.
                if (Scene.suggestionsEnabled) {
                    spawnEnemy(true, 1.0F, -150.0F, -topOffset);
                    spawnEnemy(false, 1.0F, -170 - topOffset - bottomOffset, -bottomOffset);
                }
                return;


            case 2:
                spawnParticles(2, 0, 2, 0, 0);
                addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, 0.0F, -25.0F, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 100, -25.0F, 0);
                    addPartWithLayer(1.0F, 110.0F, 20.0F, true, true, i * 55, -60.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 55, -95.0F, 0);
                    spawnEnemy(true, 1.0F, i * 55, -topOffset);
                }
                addTrail(1.0F, 65, 20, -65, 20, 0, -10, true, true, 0.0F, -135.0F, 0);
                addTrail(1.0F, -25, 25, 25, -25, 25, 25, true, true, -90.0F, -95.0F, 0);
                addTrail(1.0F, -25, 25, -25, -25, 25, 25, true, true, 90.0F, -95.0F, 0);
                spawnEnemy(true, 1.0F, 0.0F, -70 - topOffset);
                return;


            case 3:
                spawnParticles(2, 1, 1, 0, 0);
                addPartWithLayer(1.0F, 80.0F, 50.0F, true, true, 0.0F, -75.0F, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 40, -25.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 100, -25.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 30, -125.0F, 0);
                    spawnEnemy(false, 1.0F, i * 70, -bottomOffset);
                    addTrail(1.0F, i * 35, -25, 35, 25, -35, 25, true, true, -i * 75, -75.0F, 0);
                }
                addTrail(1.0F, -50, 20, 0, -20, 50, 20, true, true, 0.0F, -170.0F, 0);
                spawnEnemy(true, 1.0F, 0.0F, -topOffset);
                spawnEnemy(false, 1.0F, 0.0F, -100 - bottomOffset);
                return;


            case 4:
                spawnParticles(2, 0, 0, 0, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 40.0F, true, true, i * 90, -150.0F, 0);
                    for (j = 0; j < 2; ++j) {
                        // j gives x offsets of 20 and 60, so these trails and enemies sit at ±20
                        // and ±60.
                        addTrail(1.0F, -10, 30, 0, -30, 10, 30, false, false, (j * 40 + 20) * i, -30.0F, 0);
                        spawnEnemy(false, 1.0F, (j * 40 + 20) * i, -130 - bottomOffset);
                    }
                }
                // This plank uses layer 2, while the other bodies in this level use layer 0.
                addPartWithLayer(1.0F, 200.0F, 20.0F, false, false, 0.0F, -120.0F, 2);
                addTrail(1.0F, -100, 20, 0, -20, 100, 20, true, true, 0.0F, -190.0F, 0);
                return;


            case 5:
                spawnParticles(1, 1, 1, 0, 0);
                for (i = -1; i < 2; i += 2) {
                    for (j = 1; j < 4; ++j) {
                        // The 40x40 boxes are turned by pi/4, and the step unit is 20 * sqrt2,
                        // about 28.3. Going from j = 3 down to j = 1, x shrinks by that amount per
                        // step and y moves by that amount away from zero. This gives a diagonal
                        // stair on each side, and line 101 caps it at x = 0.
                        addPart(1.0F, 40.0F, 40.0F, MathUtil.sqrt2 * (i * 20 * j), -40.0F + -(4 - j) * 20 * MathUtil.sqrt2, 0.7853982F);
                    }
                    // This evaluates to about ±(113.14 - 8.28 - 1) = ±103.86.
                    addPartWithLayer(1.0F, 40.0F, 40.0F, true, true, (80.0F * MathUtil.sqrt2 - (MathUtil.sqrt2 * 40.0F - 40.0F) / 2.0F - 1.0F) * i, -20.0F, 0);
                    // (int)(20 * sqrt2) truncates 28.28 to 28, so the trail spans x = -29..29 with
                    // its apex at y = -28.
                    addTrail(1.0F, -(int) (20.0F * MathUtil.sqrt2) - 1, 1, 0, -(int) (20.0F * MathUtil.sqrt2), (int) (20.0F * MathUtil.sqrt2) + 1, 1, true, true, MathUtil.sqrt2 * (i * 80), -40.0F + -10.0F * MathUtil.sqrt2, 0);
                    spawnEnemy(false, 1.0F, i * 40, -bottomOffset);
                }
                addPart(1.0F, 40.0F, 40.0F, 0.0F, -40.0F + -80.0F * MathUtil.sqrt2, 0.7853982F);
                spawnEnemy(true, 1.0F, 0.0F, -topOffset);
                return;


            case 6:
                initLayout(40, 40, 160, 120, 1066, 480);
                spawnParticles(1, 1, 1, 0, 0);
                for (i = -1; i < 2; i += 2) {
                    for (j = 0; j < 2; ++j) {
                        addPartWithLayer(1.0F, 20.0F, 80.0F, true, true, (j * 60 + 30) * i, -60.0F, 0);
                        addPartWithLayer(1.0F, 40.0F, 20.0F, true, true, (j * 60 + 30) * i, -110.0F, 0);
                    }
                    spawnEnemy(false, 1.0F, i * 60, -bottomOffset - 20);
                }
                addTrail(1.0F, -120, 0, 0, -40, 120, 0, true, true, 0.0F, -160.0F, 0);
                addPartWithLayer(1.0F, 220.0F, 20.0F, true, true, 0.0F, -130.0F, 0);
                addSprite(220.0F, 10.0F, 0.0F, -15.0F);
                addSprite(260.0F, 10.0F, 0.0F, -5.0F);
                spawnEnemy(false, 1.0F, 0.0F, -bottomOffset - 20);
                return;


            case 7:
                // Every case that builds a parts vector sets ended. The levels made only of
                // separate parts leave it false.
                ended = true;
                spawnParticles(2, 0, 0, 1, 0);

                parts = new Vector();

                addShape(parts, 1.0F, 20.0F, 100.0F, -80.0F, -50.0F, 0.0F, 0);
                addShape(parts, 1.0F, 20.0F, 100.0F, 0.0F, -50.0F, 0.0F, 0);
                addShape(parts, 1.0F, 20.0F, 100.0F, 80.0F, -50.0F, 0.0F, 0);
                addShape(parts, 1.0F, 60.0F, 40.0F, -40.0F, -20.0F, 0.0F, 0);
                addShape(parts, 1.0F, 60.0F, 20.0F, 40.0F, -30.0F, 0.0F, 0);
                addShape(parts, 1.0F, 180.0F, 20.0F, 0.0F, -110.0F, 0.0F, 0);

                addPiece(parts, 1.0F, 0, 0, 20, 0, 0, 20, 20.0F, -10.0F, 0);
                addPiece(parts, 1.0F, -20, 0, 0, 0, 0, 20, 60.0F, -10.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 20, 0, 0, 20, -140.0F, -10.0F, 0);
                addPiece(parts, 1.0F, -20, 0, 0, 0, 0, 20, -100.0F, -10.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 0, 60, -60, 60, -120.0F, -90.0F, 0);

                addShape(parts, 1.0F, 60.0F, 40.0F, -120.0F, -40.0F, 0.0F, 0);
                addShape(parts, 1.0F, 30.0F, 60.0F, -165.0F, -30.0F, 0.0F, 0);

                addSpark(3.0F, 20.0F, true, true, -80.0F, -20.0F, 0, false, 0);
                addSpark(3.0F, 20.0F, true, true, 80.0F, -20.0F, 0, false, 0);

                spawnEnemy(true, 1.0F, 0.0F, -60 - topOffset);
                spawnEnemy(true, 1.0F, 80.0F, -60 - topOffset);

                addMovingFlash(parts, true, true, 40, -20, 0.0F);
                return;

            case 8:
                spawnParticles(0, 1, 0, 1, 1);

                // The texture size of 40 is twice the second addSpark argument of 20 used below.
                Disc.buildTextures(40, -1783445, -597873);
                for (i = -1; i < 2; i += 2) {
                    for (j = 0; j < 4; ++j) {
                        addSpark(1.0F, 20.0F, true, true, i * 80, -20 - j * 40, 0, true, 0);
                    }
                    addPartWithLayer(1.0F, 20.0F, 100.0F, true, true, i * 50, -50.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 160.0F, true, true, i * 110, -80.0F, 0);
                    addSpark(1.0F, 20.0F, true, true, i * 40, -140.0F, 0, true, 0);
                    spawnEnemy(true, 1.0F, topOffset * i, -topOffset);
                }
                addSpark(1.0F, 20.0F, true, true, 0.0F, -140.0F, 0, true, 0);
                addPartWithLayer(1.0F, 120.0F, 20.0F, true, true, 0.0F, -110.0F, 0);
                addPartWithLayer(1.0F, 240.0F, 20.0F, true, true, 0.0F, -170.0F, 0);
                spawnEnemy(false, 1.0F, 0.0F, -bottomOffset - 35);
                return;


            case 9: {
                ended = true;
                spawnParticles(0, 1, 0, 1, 1);

                parts = new Vector();

                // With a step of 0.62831855 radians (36 degrees), sqrt(2(1 - cos)) is the chord
                // length of a unit circle, about 0.618. So n = (int)(40 * 0.618) + 4 = 24 + 4 =
                // 28, and m = (int)(40 * cos 18 degrees) = (int)38.04 = 38.
                int n = (int) (40.0F * MathUtil.sqrt(2.0F * (1.0F - MathUtil.cos(0.62831855F)))) + 4;
                int m = (int) (40.0F * MathUtil.cos(0.31415927F));

                // r = 20 + 40 / 0.618, about 84.72. The loop below places six 40x40 boxes on that
                // radius at 0, 36, ..., 180 degrees. The sine is negated so the arc runs into
                // negative y.
                float r = 20.0F + 40.0F / MathUtil.sqrt(2.0F * (1.0F - MathUtil.cos(0.62831855F)));
                float angle = 0.0F;
                for (i = 0; i < 6; ++i) {
                    addShape(parts, 1.0F, 40.0F, 40.0F, r * MathUtil.cos(angle), MathUtil.sin(angle) * -r, -angle, 0);
                    angle += 0.62831855F;
                }
                // The spikes sit on a radius about 9% larger (about 92.4), at 18, 54, ..., 162
                // degrees, between the boxes.
                r *= 1.091F;
                angle = 0.31415927F;
                for (i = 0; i < 5; ++i) {
                    addSpike(parts, -n / 2, n / 2, m, r * MathUtil.cos(angle), -r * MathUtil.sin(angle), 1.5707964F - angle);
                    // The inner spike is turned by an extra pi and pushed out by m * 2 / 3, which
                    // integer division makes 25. It is also two units narrower, with half-widths
                    // of 13 instead of 14.
                    addSpike(parts, -(n - 2) / 2, (n - 2) / 2, m, (m * 2 / 3 + r) * MathUtil.cos(angle), -(m * 2 / 3 + r) * MathUtil.sin(angle), 1.5707964F - angle + 3.1415927F);
                    angle += 0.62831855F;
                }
                addMovingFlash(parts, true, true, 0, -20, 0.0F);

                for (i = -1; i < 2; i += 2) {
                    spawnEnemy(false, 1.0F, bottomOffset * i, -bottomOffset);
                    spawnEnemy(false, 1.0F, i * 3 * bottomOffset, -bottomOffset);
                }
                return;
            }

            case 10: {
                ended = true;
                spawnParticles(0, 1, 3, 0, 0);
                // Cases 6, 10, 11, 16 and 17 call initLayout, each with its own argument set. The
                // other levels leave the layout as it was.
                initLayout(40, 40, 160, 120, 1120, 480);

                parts = new Vector();

                for (i = -1; i < 2; i += 2) {
                    addShape(parts, 1.0F, 30.0F, 30.0F, i * 45, -15.0F, 0.0F, 2);
                    addShape(parts, 1.0F, 30.0F, 30.0F, i * 75, -15.0F, 0.0F, 2);
                    addShape(parts, 1.0F, 20.0F, 40.0F, i * 40, -50.0F, 0.0F, 2);
                }
                addShape(parts, 1.0F, 30.0F, 30.0F, 105.0F, -15.0F, 0.0F, 2);
                addShape(parts, 1.0F, 40.0F, 40.0F, 140.0F, -10.0F, 0.0F, 2);
                addShape(parts, 1.0F, 60.0F, 20.0F, 0.0F, -10.0F, 0.0F, 2);
                addShape(parts, 1.0F, 30.0F, 20.0F, 65.0F, -60.0F, 0.0F, 2);
                addShape(parts, 1.0F, 60.0F, 20.0F, 0.0F, -60.0F, 0.0F, 2);
                spawnEnemy(false, 1.0F, -bottomOffset - 10, -20 - bottomOffset - 30);
                spawnEnemy(false, 1.0F, bottomOffset - 10, -20 - bottomOffset - 30);

                Vector2 origin = new Vector2(-60.0F, -50.0F);
                Vector2 center = new Vector2(origin);
                // Half of the 100-long bar at 30 degrees is subtracted, so the bar's centre lands
                // at about (-103.3, -75) and one end reaches origin.
                center.subtract(100.0F * MathUtil.cos(0.5235988F) / 2.0F, 100.0F * MathUtil.sin(0.5235988F) / 2.0F);
                // The same object is kept in activeBody and added to parts, so the field refers to
                // a body that becomes part of the mechanism.
                activeBody = createPart(1.0F, 100.0F, 20.0F, true, true, center.x, center.y, 0.5235988F, 2);
                parts.addElement(activeBody);
                addPointsToCollect(2);
                // anchorCount is incremented only here, once for the bar in activeBody.
                ++anchorCount;

                center.set(origin);
                // The 40x30 block's centre is 119 units back from origin along the same 30-degree
                // line, at about (-163.1, -109.5).
                center.subtract(119.0F * MathUtil.cos(0.5235988F), 119.0F * MathUtil.sin(0.5235988F));
                // anchorRadius is assigned only in this case.
                anchorRadius = 50;
                addShape(parts, 1.0F, 40.0F, 30.0F, center.x, center.y, 0.5235988F, 2);
                addPiece(parts, 1.0F, -20, 10, 20, 0, 20, 50, -110.0F, -5.0F, 2);
                addPiece(parts, 1.0F, -20, 30, 0, 0, 0, 40, -60.0F, -50.0F, 2);
                addPiece(parts, 1.0F, 0, 0, 30, 0, 0, 20, 65.0F, -40.0F, 2);
                Mechanism mechanism = new Mechanism(parts, true, true);
                // The mechanism is shifted by (-10, -30) after construction, which moves every
                // part offset given above.
                mechanism.setPosition(mechanism.position.x + -10.0F, mechanism.position.y + -30.0F);
                mechanism.layer = 2;
                world.addBody(mechanism);

                // The texture size of 30 is twice the second addSpark argument of 15 used below,
                // as in case 8 with 40 and 20. Keep the two in step.
                Disc.buildTextures(30, -1783445, -597873);
                for (i = 0; i < 7; ++i) {
                    addSpark(1.0F, 15.0F, true, true, i * 30 - 75 - 10, -15.0F, 0, true, 0);
                }
                addSprite(16.0F, 16.0F, 138.0F, -8.0F);
                return;
            }


            case 11:
                ended = true;
                spawnParticles(1, 2, 1, 1, 0);
                // bridgeDone is set only in this case.
                bridgeDone = true;
                initLayout(80, 80, 160, 120, 1066, 480);

                parts = new Vector();

                addPiece(parts, 1.0F, -30, 48, 30, -47, 30, 48, -95.0F, -48.0F, 0);
                addPiece(parts, 1.0F, -15, -48, 15, -48, -15, 48, -50.0F, -48.0F, 0);
                addPiece(parts, 1.0F, -8, 12, 0, -12, 20, -12, -29.0F, -84.0F, 0);

                addPiece(parts, 1.0F, 30, 48, -30, 48, -30, -47, 95.0F, -48.0F, 0);
                addPiece(parts, 1.0F, -15, -48, 15, -48, 15, 48, 50.0F, -48.0F, 0);
                addPiece(parts, 1.0F, 8, 12, -20, -12, 0, -12, 29.0F, -84.0F, 0);

                addShape(parts, 1.0F, 138.0F, 24.0F, 0.0F, -108.0F, 0.0F, 0);

                addPiece(parts, 1.0F, -23, 29, 0, -29, 11, 29, -36.0F, -149.0F, 0);
                addPiece(parts, 1.0F, -11, -29, 11, -29, 0, 29, -19.0F, -149.0F, 0);

                addPiece(parts, 1.0F, 0, -29, 23, 29, -11, 29, 36.0F, -149.0F, 0);
                addPiece(parts, 1.0F, -11, -29, 11, -29, 0, 29, 19.0F, -149.0F, 0);

                addShape(parts, 0.0F, 70.0F, 28.0F, 0.0F, -192.0F, 0.0F, 0);

                addPiece(parts, 1.0F, -10, 43, -4, -43, 10, 43, -16.0F, -249.0F, 0);
                addPiece(parts, 1.0F, -10, -43, 10, -43, 4, 43, -10.0F, -249.0F, 0);

                addPiece(parts, 1.0F, -10, 43, 4, -43, 10, 43, 16.0F, -249.0F, 0);
                addPiece(parts, 1.0F, -10, -43, 10, -43, -4, 43, 10.0F, -249.0F, 0);

                addPiece(parts, 1.0F, -20, 55, -10, -55, 20, 55, 0.0F, -347.0F, 0);
                addPiece(parts, 1.0F, -10, -55, 10, -55, 20, 55, 5.0F, -347.0F, 0);

                addFlash(parts, true, true);
                spawnEnemy(true, 1.0F, 0.0F, -topOffset);
                spawnEnemy(false, 1.0F, -topOffset - bottomOffset, -bottomOffset);
                spawnEnemy(false, 1.0F, topOffset + bottomOffset, -bottomOffset);
                spawnEnemy(false, 1.0F, 0.0F, -100 - topOffset - bottomOffset);
                spawnEnemy(true, 1.0F, -300 - topOffset, -topOffset);
                return;


            case 12: {
                ended = true;
                spawnParticles(1, 3, 1, 0, 0);

                // These are successive y levels, all negative. The heights and centres below are
                // derived from their differences. For example, line 312 is 160 - 100 = 60 tall and
                // centred at (-160 + -100) / 2 = -130. Changing one entry moves every shape built
                // from it.
                int[] piecesX = new int[]{-30, -60, -100, -160, -180};

                parts = new Vector();

                addShape(parts, 1.0F, 40.0F, -piecesX[0], -140.0F, piecesX[0] / 2, 0.0F, 0);
                addShape(parts, 1.0F, 40.0F, -piecesX[1], -100.0F, piecesX[1] / 2, 0.0F, 0);
                addShape(parts, 1.0F, 160.0F, 21.0F, 0.0F, piecesX[2] + 10, 0.0F, 2);
                addShape(parts, 1.0F, 20.0F, -(piecesX[2] + 20), -70.0F, (piecesX[2] + 20) / 2, 0.0F, 0);
                addShape(parts, 1.0F, 20.0F, -(piecesX[2] + 20), 70.0F, (piecesX[2] + 20) / 2, 0.0F, 0);
                addShape(parts, 1.0F, 14.0F, -(piecesX[3] - piecesX[2]), -33.0F, (piecesX[3] + piecesX[2]) / 2, 0.0F, 0);
                addShape(parts, 1.0F, 14.0F, -(piecesX[3] - piecesX[2]), 33.0F, (piecesX[3] + piecesX[2]) / 2, 0.0F, 0);

                addPiece(parts, 1.0F, 0, 0, 40, piecesX[1] - piecesX[0], 40, 0, -140.0F, (piecesX[1] + piecesX[0]) / 2, 0);
                addPiece(parts, 1.0F, 0, 0, 40, piecesX[2] - piecesX[1], 40, 0, -100.0F, (piecesX[2] + piecesX[1]) / 2, 0);
                addPiece(parts, 1.0F, 0, 0, 40, piecesX[3] - piecesX[2], 40, 0, -60.0F, (piecesX[3] + piecesX[2]) / 2, 0);
                addPiece(parts, 1.0F, 0, 0, 0, piecesX[3] - piecesX[2], 40, 0, 60.0F, (piecesX[3] + piecesX[2]) / 2, 0);
                // With the 0.1 offset the centre becomes -169.9 rather than -170. Case 16 uses
                // -189.9 at the matching spot.
                addPiece(parts, 1.0F, -40, 0, 0, piecesX[4] - piecesX[3], 40, 0, 0.0F, 0.1F + (piecesX[4] + piecesX[3]) / 2, 0);
                addPiece(parts, 1.0F, -120, 0, 0, piecesX[0], 0, 0, -220.0F, piecesX[0] / 2, 0);

                addFlash(parts, true, true);

                spawnEnemy(true, 1.0F, -topOffset, -topOffset);
                spawnEnemy(false, 1.0F, bottomOffset, -bottomOffset);
                // The + 10 - 10 cancels out, so this enemy sits at y = -100 - topOffset.
                spawnEnemy(true, 1.0F, 0.0F, piecesX[2] + 10 - 10 - topOffset);
                spawnEnemy(false, 1.0F, bottomOffset + 90, -bottomOffset);
                return;
            }


            case 13:
                spawnParticles(2, 1, 1, 1, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 30.0F, 60.0F, true, true, i * 35, -30.0F, 2);
                    addPartWithLayer(1.0F, 26.0F, 60.0F, true, true, i * 95, -30.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 60.0F, true, true, i * 130, -30.0F, 2);
                    addPartWithLayer(1.0F, 60.0F, 20.0F, true, true, i * 65, -70.0F, 0);
                    addPartWithLayer(1.0F, 44.0F, 20.0F, true, true, i * 116, -70.0F, 2);
                    spawnEnemy(false, 1.0F, i * 65, -bottomOffset);
                }
                addPartWithLayer(1.0F, 70.0F, 20.0F, true, true, 0.0F, -70.0F, 2);
                spawnEnemy(false, 1.0F, 0.0F, -bottomOffset);
                return;


            case 14:
                // Unlike the other cases, this level resets the particle set and adds entries one
                // at a time instead of calling spawnParticles.
                resetParticles();
                addParticle(1);
                addParticle(1);
                addParticle(4);
                addParticle(4);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(1.0F, 20.0F, 60.0F, true, true, i * 40, -30.0F, 2);
                    addPartWithLayer(1.0F, 20.0F, 60.0F, true, true, i * 100, -30.0F, 0);
                    addPartWithLayer(1.0F, 20.0F, 50.0F, true, true, i * 40, -105.0F, 0);
                    addPartWithLayer(1.0F, 70.0F, 20.0F, true, true, i * 75, -70.0F, 0);
                    spawnEnemy(false, 1.0F, bottomOffset * i, -80 - bottomOffset);
                }
                addPartWithLayer(1.0F, 100.0F, 20.0F, true, true, 0.0F, -140.0F, 0);
                addPartWithLayer(1.0F, 80.0F, 20.0F, true, true, 0.0F, -70.0F, 2);
                addTrail(1.0F, 0, 0, 60, -70, 60, 0, true, true, -80.0F, -115.0F, 0);
                addTrail(1.0F, 0, 0, 0, -70, 60, 0, true, true, 80.0F, -115.0F, 0);
                addTrail(1.0F, -50, 0, 0, -40, 50, 0, true, true, 0.0F, -170.0F, 0);
                spawnEnemy(true, 1.0F, 0.0F, -topOffset);
                return;



            case 15:
                ended = true;
                spawnParticles(1, 2, 1, 1, 0);
                for (i = -1; i < 2; i += 2) {
                    addPartWithLayer(2.0F, 20.0F, 80.0F, true, true, i * 120, -40.0F, 0);

                    parts = new Vector();
                    addShape(parts, 1.0F, 13.0F, 13.0F, 6.5F * i, -47.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 16.0F, 40.0F, i * 21, -40.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 13.0F, 13.0F, 35.5F * i, -47.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 16.0F, 40.0F, i * 50, -40.0F, 0.0F, 0);
                    addShape(parts, 2.0F, 80.0F, 20.0F, i * 20, -10.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 20.0F, 80.0F, -i * 10, -60.0F, 0.0F, 0);
                    // Each mirrored compound is attached at x = -i * 110, on the side opposite its
                    // +i shape offsets.
                    addMovingFlash(parts, true, true, -i * 110, -80, 0.0F);

                    spawnEnemy(false, 1.0F, (bottomOffset + 10) * i, -bottomOffset - 20 - 80);
                    spawnEnemy(true, 1.0F, topOffset * i, -topOffset);
                }

                parts = new Vector();
                addShape(parts, 2.0F, 20.0F, 80.0F, 50.0F, -40.0F, 0.0F, 2);
                addShape(parts, 2.0F, 20.0F, 80.0F, -50.0F, -40.0F, 0.0F, 2);
                addShape(parts, 2.0F, 100.0F, 20.0F, 0.0F, -90.0F, 0.0F, 2);
                addShape(parts, 1.0F, 20.0F, 80.0F, 0.0F, -140.0F, 0.0F, 0);

                addPiece(parts, 1.0F, 0, 0, 140, -60, 140, 0, -70.0F, -210.0F, 0);
                addPiece(parts, 1.0F, 0, -60, 140, 0, 0, 0, 70.0F, -210.0F, 0);
                break;


            case 16:
                ended = true;
                spawnParticles(1, 2, 1, 1, 0);
                initLayout(40, 40, 52, 120, 1166, 480);

                parts = new Vector();
                addShape(parts, 2.0F, 20.0F, 60.0F, 0.0F, -30.0F, 0.0F, 0);
                addShape(parts, 1.0F, 160.0F, 20.0F, 0.0F, -70.0F, 0.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 20, 0, 0, 20, -70.0F, -50.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 20, 0, 20, 20, 70.0F, -50.0F, 0);

                for (i = -2; i < 3; ++i) {
                    addShape(parts, 1.0F, 20.0F, 20.0F, i * 35, -90.0F, 0.0F, 0);
                }
                // This first compound is attached at x = -100. The loop below attaches two more at
                // i * 110 - 100, which is -210 and 10.
                addMovingFlash(parts, true, true, -100, 0, 0.0F);

                for (i = -1; i < 2; i += 2) {
                    parts = new Vector();
                    addShape(parts, 1.0F, 60.0F, 100.0F, 0.0F, -50.0F, 0.0F, 0);

                    addShape(parts, 1.0F, 14.0F, 40.0F, i * -23, -120.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 14.0F, 40.0F, i * 23, -120.0F, 0.0F, 0);
                    addShape(parts, 1.0F, 60.0F, 20.0F, 0.0F, -150.0F, 0.0F, 0);

                    addPiece(parts, 1.0F, 0, 0, 16, 0, 0, 16, -8.0F, -132.0F, 0);
                    addPiece(parts, 1.0F, 0, 0, 16, 0, 16, 16, 8.0F, -132.0F, 0);
                    addPiece(parts, 1.0F, -40, 0, 0, -60, 40, 0, 0.0F, -189.9F, 0);

                    addMovingFlash(parts, true, true, i * 110 - 100, 0, 0.0F);

                    // The enemies use the same x as the compound of this pass, so they stay under
                    // it if that offset changes.
                    spawnEnemy(false, 1.0F, i * 110 - 100, -100 - bottomOffset);
                    spawnEnemy(true, 1.0F, i * 40 - 100, -topOffset);
                }
                return;

            case 17: {
                ended = true;
                spawnParticles(6, 0, 0, 0, 0);
                setupExtras(8);
                initLayout(120, 80, 160, 120, 1066, 480);

                parts = new Vector();
                float cos = MathUtil.cos(0.44879895F);
                float sin = MathUtil.sin(0.44879895F);
                addShape(parts, 1.0F, 40.0F, 40.0F, 0.0F, -20.0F, 0.0F, 0);
                addShape(parts, 1.0F, 20.0F, 360.0F, 0.0F, -220.0F, 0.0F, 2);

                addPiece(parts, 1.0F, 0, 0, 20, -40, 20, 0, -30.0F, -20.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 0, -40, 20, 0, 30.0F, -20.0F, 0);

                addPiece(parts, 1.0F, 0, 0, 10, -60, 10, 0, -15.0F, -70.0F, 0);
                addPiece(parts, 1.0F, 0, 0, 0, -60, 10, 0, 15.0F, -70.0F, 0);

                addPiece(parts, 1.0F, -10, 0, 0, -80, 10, 0, 0.0F, -440.0F, 0);

                float angle = 0.44879895F;
                for (i = 0; i < 5; ++i) {
                    // The five branch pairs shrink from 80 to 40 long and step 60 further from
                    // zero in y each time. Each pair is mirrored by negating x and the angle. For
                    // i = 0, x = 5 + 80 * cos(25.7 degrees), about 77.1, and y = -110 - 80 *
                    // 0.434, about -144.7.
                    float length = 80 - i * 10;
                    float x = 5.0F + cos * length;
                    float y = -110 - i * 60 - sin * length;
                    addShape(parts, 1.0F, length * 2.0F, 14.0F, x, y, -angle, 0);
                    addShape(parts, 1.0F, length * 2.0F, 14.0F, -x, y, angle, 0);
                    // Each step tilts the branches 7.5 degrees (pi/24) further. cos and sin are
                    // refreshed after the increment, because the first pass uses the values
                    // computed before the loop.
                    angle = (float) (angle + 0.1308996938995747);
                    cos = MathUtil.cos(angle);
                    sin = MathUtil.sin(angle);
                }

                for (i = -1; i < 2; i += 2) {
                    spawnEnemy(false, 1.0F, i * 25, -270.0F);
                    spawnEnemy(false, 1.0F, i * 25, -210.0F);
                    spawnEnemy(true, 1.0F, i * 28, -153.0F);
                }
                break;
            }

            // Level numbers outside 1..17 build nothing and leave every field unchanged.
            default:
                return;
        }
        // Only cases 15 and 17 reach this line, because every other case returns. It finishes the
        // compound body left in parts, which in case 15 is the one built after the loop. Java's
        // definite-assignment rule requires parts to be assigned on every path that breaks here,
        // so a new case ending in break must build a parts vector first.
        addFlash(parts, true, true);
    }


}
