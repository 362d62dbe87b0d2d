/*
 * Runs small physics scenes through the level's private updateFrame, found by reflection. The
 * test's world is placed into LevelBuilder's world field before each run. world resets the static
 * counters and modes, adds the ground first so it is always bodies[0], sets gravity 200 and
 * damping 1, adds the bodies and initializes. The ground's top is y 200 and y grows downward.
 * Resting bodies end 0.2 into whatever they stand on. Other checks cover breaking, enemies dying,
 * contact pairing and composites splitting.
 */
package pl.calmetix.zwierzaki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine driven as LevelBuilder drives it: the ground (a GroundBody at y 200) first, gravity 200,
 * the bodies, initialize; then frames by LevelBuilder.updateFrame, the step of a level that the
 * game made.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicsWorldTest {
	/**
	 * The level whose step the tests borrow; its own world is replaced by each scene.
	 */
	private LevelBuilder level;

	/** Level 1, as the game starts it; its step runs the test's worlds. */
	@Before
	public void start() {
		// Builds the app with its loop stopped and requests level 1's screen, so
		// scene.levelBuilder exists.
		new GameRun().start();
		AnimalAttackGame.level = 1;
		AnimalAttackGame.instance.requestScreen(3, 0);
		level = AnimalAttackGame.instance.scene.levelBuilder;
	}

	private static PhysicsWorld world(MovingObject... bodies) {
		return world(false, bodies);
	}

	/** With chain, the world runs in PhysicsWorld.chainMode, as some levels set it. */
	private static PhysicsWorld world(boolean chain, MovingObject... bodies) {
		// These statics are shared across worlds and tests, so each scene starts with no enemies,
		// hits on, and the chain mode given.
		PhysicsWorld.enemiesLeft = 0;
		PhysicsWorld.enemiesBefore = 0;
		PhysicsWorld.hitsEnabled = true;
		PhysicsWorld.chainMode = chain;
		PhysicsWorld.resetState();
		GameLoop.lastError = null;
		PhysicsWorld world = new PhysicsWorld();
		world.addBody(new GroundBody(0, 200));
		PhysicsStepper.setGravity(200.0F);
		MovingObject.damping = 1.0F;
		for (MovingObject body : bodies) {
			world.addBody(body);
		}
		world.initialize();
		world.stepper.breakLineX = 400; // a level's width on 800 x 480: a killed body past it breaks
		return world;
	}

	/** Frames as the game runs them: the level's own step, on the test's world. */
	private void frames(PhysicsWorld world, int count) throws Exception {
		// Swaps the test's world into the level on every call, then invokes the step count times.
		Field field = LevelBuilder.class.getDeclaredField("world");
		field.setAccessible(true);
		field.set(level, world);
		Method step = LevelBuilder.class.getDeclaredMethod("updateFrame");
		step.setAccessible(true);
		for (int f = 0; f < count; f++) {
			step.invoke(level);
		}
	}

	/** A 20 x 20 box, a disc of radius 10, or a triangle; the static triangle has its flat side up. */
	private static MovingObject shape(char kind, boolean dynamic) {
		if (kind == 'b') return new Cuboid(1.0F, 20, 20, dynamic, dynamic);
		if (kind == 'd') return new Disc(10, 1.0F, dynamic, dynamic);
		// The dynamic triangle has corners (-10, 5), (0, -10), (10, 5), flat side down. The static
		// one has (-20, -5), (20, -5), (0, 10), flat side up.
		return dynamic ? new BlobBody(1.0F, -10, 5, 0, -10, 10, 5, true, true, 0) : new BlobBody(1.0F, -20, -5, 20, -5, 0, 10, false, false, 0);
	}

	/** The first corner of either triangle lies on its flat side. */
	private static float edge(MovingObject body, int side) {
		// With side -1 this gives the top edge, with 1 the bottom edge. Boxes and discs are 10
		// from their centre either way; a kind 3 body uses its first hit-polygon corner.
		return body.kind == 3 ? body.hitPolygon[0].y : body.position.y + side * 10;
	}

	@Test
	public void aFallingBodyRestsOnTheGround() throws Exception {
		Vector parts = new Vector();
		Cuboid left = new Cuboid(1.0F, 20, 20, true, true);
		left.setPosition(0, 100);
		Cuboid right = new Cuboid(1.0F, 20, 20, true, true);
		right.setPosition(20, 100);
		parts.addElement(left);
		parts.addElement(right);
		PhysicsWorld world = world(new RigidBodyComposite(parts, true, true));
		frames(world, 5);
		// The composite's parts must show a large move within five frames.
		assertTrue(left.hasLargeMove()); // the parts move with their composite, straight down
		frames(world, 100);
		// A 20-high box rests with its centre at 200 - 10 + 0.2.
		assertEquals(190.2F, left.position.y, 0.05F); // 0.2 into the ground: the solver's slop
		assertEquals(190.2F, right.position.y, 0.05F);
		assertNull(GameLoop.lastError);
	}

	@Test
	public void aTriangleWithItsCornersTheOtherWayRoundRestsOnTheGround() throws Exception {
		// Corners (10, 0), (0, -10), (-10, 0) give a flat base with the apex above it, 10 high.
		SoftTriangle roof = new BlobBody(1.0F, 10, 0, 0, -10, -10, 0, true, true, 0);
		roof.setPosition(0, 150);
		frames(world(roof), 100);
		assertEquals(0.0F, roof.angle, 0.001F); // on its flat side
		// Base at 200.2 and centroid 10/3 above it, about 196.87.
		assertEquals(200.2F - 10 / 3.0F, roof.position.y, 0.05F); // its centroid a third of its height up
	}

	@Test
	public void aBearHitShowsItsNextFrameAtOnce() throws Exception {
		int[] hit = new int[24 * 24];
		Arrays.fill(hit, 0xff00ff00);
		Image[] frames = { Image.create(24, 24), Image.fromPixels(hit, 24, 24) };
		SlimeBlob bear = new SlimeBlob(1.0F, 12.0F, frames, null, 0, 0);
		// Radius 12 on ground at 200 puts the bear's centre at 188, resting.
		bear.setPosition(0, 188);
		Disc rock = new Disc(10, 5.0F, true, true);
		rock.setPosition(0, 150); // it lands at about 70, a hit of one phase
		frames(world(bear, rock), 20);
		assertEquals(1, bear.textureIndex);
		Field shown = SlimeBlob.class.getDeclaredField("restPixels"); // what draw shows while the bear stands still
		shown.setAccessible(true);
		// Index 12 * 24 + 12 is the centre pixel of a 24x24 frame, which must show the green
		// second frame.
		assertEquals(0xff00ff00, ((int[]) shown.get(bear))[12 * 24 + 12]);
	}

	@Test
	public void eachShapeRestsOnEachShape() throws Exception {
		for (char lower : "bdt".toCharArray()) {
			for (char upper : "bdt".toCharArray()) {
				MovingObject below = shape(lower, false), above = shape(upper, true);
				below.setPosition(0, 150);
				above.setPosition(0, 110);
				frames(world(below, above), 100);
				// The upper body's bottom must sit 0.2 below the lower one's top, for every pair
				// of shapes.
				assertEquals(lower + " under " + upper, edge(below, -1), edge(above, 1) - 0.2F, 0.05F);
				assertNull(GameLoop.lastError);
			}
			// The shot animal is stepped alone, its pairs taken in the other order.
			MovingObject below = shape(lower, false);
			below.setPosition(0, 150);
			SlimeBlob player = new SlimeBlob(1.0F, 10.0F, true, true, 0, 5);
			player.setPosition(0, 110);
			player.markPlayer();
			PhysicsWorld world = world(below, player);
			// The scratch buffers are set up by hand, because stepSingleBody is called here
			// without frames ever running.
			world.contactManager.allocateScratchBuffers();
			for (int i = 0; i < 100; i++) world.stepSingleBody(player);
			assertEquals("player on " + lower, edge(below, -1), edge(player, 1) - 0.2F, 0.05F);
		}
	}

	/** Frames until a body is removed, at most 60. */
	private void untilRemoved(PhysicsWorld world) throws Exception {
		// removedCount is static, so the loop ends on the first removal in this world or after 60
		// frames.
		for (int i = 0; i < 60 && PhysicsWorld.removedCount == 0; i++) frames(world, 1);
	}

	@Test
	public void aHardHitBreaksABoxAndRegistersIt() throws Exception {
		CuboidDamage box = new CuboidDamage(1.0F, 20, 20, true, true, 1);
		// A 20-high box at 185 starts five above its resting height of 190.2.
		box.setPosition(0, 185);
		Disc rock = new Disc(10, 5.0F, true, true);
		rock.setPosition(0, -400); // it falls on the box at about 480
		PhysicsWorld world = world(box, rock);
		frames(world, 20); // a soft landing leaves the box whole
		assertTrue(box.enabled);
		untilRemoved(world);
		assertEquals(1, PhysicsWorld.removedCount);
		assertSame(box, PhysicsWorld.getRemoved(0));
		assertFalse(box.enabled);
	}

	@Test
	public void aBearHitHardEnoughDies() throws Exception {
		Image[] frames = { Image.create(24, 24) };
		SlimeBlob bear = new SlimeBlob(1.0F, 12.0F, frames, null, 0, 0); // as spawnEnemy builds it
		bear.setPosition(0, 185);
		// Marking it before world() makes the world count one enemy.
		bear.markEnemy();
		Disc rock = new Disc(10, 5.0F, true, true);
		rock.setPosition(0, -390); // a frame before the hit it is 8 deep, not yet through
		PhysicsWorld world = world(bear, rock);
		assertEquals(1, PhysicsWorld.enemiesLeft);
		frames(world, 20);
		// The bear settles on its radius before the rock arrives.
		assertEquals(188.0F, bear.position.y, 0.25F); // on its radius of 12
		assertTrue(bear.enabled);
		untilRemoved(world);
		assertEquals(0, PhysicsWorld.enemiesLeft);
		assertSame(bear, PhysicsWorld.getRemoved(0));
		// boundingRadius holds 1.2 times the radius: 14.4 for a radius of 12.
		assertEquals(12.0F, bear.boundingRadius / 1.2F, 0.001F); // what LevelBuilder.applyHits scores by
	}

	@Test
	public void onlyOverlappingBodiesArePaired() throws Exception {
		// Two 20-wide boxes at -x and +x have a gap of 2x - 20: 2 apart for x 11, overlapping by 2
		// for x 9.
		for (float x : new float[] { 11, 9 }) {
			Cuboid left = new Cuboid(1.0F, 20, 20, true, true);
			left.setPosition(-x, 189);
			Cuboid right = new Cuboid(1.0F, 20, 20, true, true);
			right.setPosition(x, 189);
			PhysicsWorld world = world(left, right);
			frames(world, 2);
			int between = 0;
			for (int i = 0; i < ContactManager.contactCount; i++) {
				Contact contact = world.contactManager.getContacts()[i];
				// Contacts with bodies[0], the ground, are skipped, so only pairs between the two
				// boxes are counted. An overlap must give two contacts.
				if (contact.bodyA != world.bodies[0] && contact.bodyB != world.bodies[0]) between++;
			}
			assertEquals("gap " + (2 * x - 20), x > 10 ? 0 : 2, between);
		}
	}

	@Test
	public void partsLaidExactlyTogetherStayJoined() throws Exception {
		ContactManager.circleCircleCollider = null; // as in a fresh run
		Vector parts = new Vector();
		CuboidDamage base = new CuboidDamage(1.0F, 20, 20, true, true, 0);
		base.setPosition(0, 190);
		// Corners (-10, 0), (0, -10), (10, 0). Shifting it by 180 puts its base on the box top at
		// y 180.
		SoftTriangle roof = new BlobBody(1.0F, -10, 0, 0, -10, 10, 0, true, true, 0);
		roof.setPosition(roof.position.x, roof.position.y + 180); // its base on the box
		// Two discs of radius 10, twenty apart, so they touch exactly.
		SlimeBlob ring1 = new SlimeBlob(1.0F, 10.0F, true, true, 3, 0);
		ring1.setPosition(50, 190);
		SlimeBlob ring2 = new SlimeBlob(1.0F, 10.0F, true, true, 3, 0);
		ring2.setPosition(70, 190);
		// This box is 20 to the right of the second ring, so it touches nothing.
		CuboidDamage apart = new CuboidDamage(1.0F, 20, 20, true, true, 0);
		apart.setPosition(110, 190);
		for (MovingObject part : new MovingObject[] { base, roof, ring1, ring2, apart }) parts.addElement(part);
		PhysicsWorld world = world(new RigidBodyComposite(parts, true, true));
		frames(world, 1);
		apart.setPhase(); // broken as LevelBuilder breaks a body that left the level
		apart.applyHit(new float[] { 10, 0 }, 51, -1);
		frames(world, 1);
		assertFalse(apart.enabled);
		// After the break, touching parts share an owner and separate groups do not: the box with
		// the roof, and the two rings.
		assertSame(base.getOwner(), roof.getOwner());
		assertSame(ring1.getOwner(), ring2.getOwner());
		assertNotSame(base.getOwner(), ring1.getOwner());
	}

	@Test
	public void aFixedStructureStandingOnAWheelStaysFixed() throws Exception {
		Vector parts = new Vector();
		SlimeBlob wheel = new SlimeBlob(1.0F, 10.0F, true, true, 0, 0);
		wheel.setPosition(0, 190);
		CuboidDamage plank = new CuboidDamage(1.0F, 40, 10, true, true, 0);
		// The 40x10 plank's bottom at 180 meets the wheel's top at 190 - 10.
		plank.setPosition(5, 175);
		CuboidDamage apart = new CuboidDamage(1.0F, 20, 20, true, true, 0);
		apart.setPosition(60, 190);
		parts.addElement(wheel);
		parts.addElement(plank);
		parts.addElement(apart);
		// The composite is built with false, false. After the unconnected box breaks, the
		// remaining group must keep isFixed and stay exactly in place for fifty frames.
		PhysicsWorld world = world(new RigidBodyComposite(parts, false, false));
		frames(world, 1);
		apart.setPhase();
		apart.applyHit(new float[] { 10, 0 }, 51, -1);
		frames(world, 50);
		assertTrue(wheel.getOwner().isFixed);
		assertEquals(5.0F, plank.position.x, 0.001F);
		assertEquals(175.0F, plank.position.y, 0.001F);
	}

	@Test
	public void aBoxThrownAtABlocksTopEdgeGoesOverIt() throws Exception {
		// The block's top is y 90 and its sides are x -50 and 50.
		Cuboid block = new Cuboid(1.0F, 100, 100, false, false);
		block.setPosition(0, 140);
		Cuboid box = new Cuboid(1.0F, 20, 20, true, true);
		box.setPosition(-60, 92);
		box.velocity.set(300, 0); // a frame on, its center is 5 into the block's side, 2.5 below the top
		frames(world(block, box), 100);
		// A centre past 60 puts the whole box beyond the block's right side at 50.
		assertTrue(box.position.x > 60); // lifted onto the top, not thrown back
		assertNull(GameLoop.lastError);
	}

	@Test
	public void aBoxThatCannotTurnRestsOnTheGroundInAChainWorld() throws Exception {
		Cuboid box = new Cuboid(1.0F, 20, 20, true, false); // free to move, not to turn
		box.setPosition(0, 150);
		// In chain mode the box must rest at 190.2, the same height as elsewhere.
		frames(world(true, box), 100);
		assertEquals(190.2F, box.position.y, 0.05F);
		assertNull(GameLoop.lastError);
	}
}
