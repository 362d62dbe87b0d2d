/*
 * Turns drag and key input into the launcher's aim, an elevation angle plus a pull length, and
 * derives from them the pouch position, the rope's dot pixels and the launch velocity. init must
 * run first to set the anchor, and each change then follows the order: set angle or stretch,
 * updateAngle, resetTail, updateShape, since each step reads what the previous one wrote. After
 * releaseRope, update applies steering each physics step while tick and draw keep the sparkle
 * trail.
 */
package pl.calmetix.zwierzaki;

/**
 * The launcher's rope. The animal sits in its pouch; the player pulls the pouch back (a drag, or
 * the keys) and lets go, which launches the animal against the pull. While the animal flies the
 * rope leaves a trail of sparkles behind it and, with steering bought, the arrows push it until it
 * first touches something.
 */
public final class Rope {
	/** The trail's sparkle, loaded by the level. */
	public static Image sparkleImage;
	/** The launcher's rest elevation: up and to the right. */
	public static float tiltAngle = 0.7853982F;
	/** 0 while an arrow is held on the screen, 1 once a key is let go. */
	public static int dragState;
	/** The pictures of the rope's dots and pouch, kept from one level to the next. */
	public static Image[] sharedImages;
	/** Whether a lost animal fades out; otherwise it is taken away at once. */
	public static boolean fadeSupported;

	/** The longest pull in world units. */
	private static final float MAX_STRETCH = 40.0F;
	/**
	 * Number of rope dots; each sits at a fraction (i+1)/6 of the way from a cap to the pouch.
	 */
	private static final int DOTS = 5;

	/**
	 * The launch direction as the cosine and sine of its elevation (y up); on the screen it is
	 * (x, -y). rotate gives the screen offset of a point given along and across it.
	 */
	public static final class Direction {
		public float x = 1.0F;
		public float y;

		public void set(float elevation) {
			x = MathUtil.cos(elevation);
			y = MathUtil.sin(elevation);
		}

		/**
		 * Example: at elevation 0, x is 1 and y is 0, so rotate(3, 2) gives (3, 2); along runs
		 * with the aim and across is perpendicular to it in screen terms.
		 */
		public Vector2 rotate(float along, float across) {
			return new Vector2(along * x + across * y, across * x - along * y);
		}
	}

	public boolean leftPressed, rightPressed, upPressed, downPressed;
	/** Set while the steering is held on the screen rather than on the keys. */
	public boolean touchControl;
	/** Set once the launched animal has touched something; the steering ends there. */
	public boolean landed;
	/** Acceleration of the steering push. */
	public float steerAcceleration;
	/** The player: the animal held in the pouch. */
	public MovingObject player;
	/** The launcher's centre (world units). */
	public Vector2 anchor;
	public final Direction orientation = new Direction();
	/** Where the pouch is (world units). */
	public Vector2 tailPoint = new Vector2();
	/** The pull along the launcher: -20 at rest, less while pulled. */
	public float stretchOffset = -20.0F;
	/** The rope's dots between the launcher and the pouch (pixels). */
	public int[][] pixelPoints = new int[DOTS][2];
	public Image pointImage;
	public Image tailImage;
	/** The rope's two ends at the launcher (world units). */
	public Vector2 startCap, endCap;
	/** The sparkles behind the flying animal (world units) and their ages in ticks. */
	public Vector2[] sparkles = new Vector2[8];
	public int[] sparkleAges = new int[8];

	private final LevelBuilder level;
	/**
	 * Elevation in radians with y up; stretch is the pull length from 0 to MAX_STRETCH, and power
	 * scales it into launch speed.
	 */
	private float angle = tiltAngle;
	private float stretch;
	private float power = 12.0F;
	private final Vector2 push = new Vector2();
	private int ticks;

	public Rope(LevelBuilder level) {
		this.level = level;
		if (sharedImages == null) {
			sharedImages = new Image[] { ImageUtils.createTintedMask(6, 0xff5a3a1a), ImageUtils.createTintedMask(14, 0xff7a4a2a) };
		}
		pointImage = sharedImages[0];
		tailImage = sharedImages[1];
	}

	/** Long levels launch harder. */
	public void boostLaunch() {
		// Raises the speed per unit of pull from 12 to 14, so a full pull of 40 launches at 560
		// instead of 480.
		power = 14.0F;
	}

	public void init(int x, int y) {
		// The two caps sit 8 above and 8 below the anchor; orientation and tail are not recomputed
		// here, so reset or pull must follow before the rope is drawn.
		anchor = new Vector2(x, y);
		startCap = new Vector2(x, y - 8);
		endCap = new Vector2(x, y + 8);
		angle = tiltAngle;
		stretch = 0.0F;
	}

	/** Back to the rest pull, at the rest direction. */
	public void resetPivot() {
		reset(true, false);
	}

	public void resetRope(boolean keepAim) {
		reset(true, keepAim);
	}

	public void reset(boolean clear) {
		reset(clear, false);
	}

	/**
	 * Puts the pouch back at the launcher. With keepAim the pull is taken from where the pouch is
	 * (the remembered launcher position), otherwise the rope is at rest.
	 */
	public void reset(boolean clear, boolean keepAim) {
		if (clear) {
			clearKeys();
		}
		landed = false;
		// Adding 7 undoes the lift that resetTail applies, so aiming at the animal recovers the
		// pull that put it there.
		if (keepAim && player != null) {
			aimAt(player.position.x, player.position.y + 7.0F);
		} else {
			angle = tiltAngle;
			stretch = 0.0F;
		}
		updateAngle();
		resetTail();
	}

	public void updateAngle() {
		orientation.set(angle);
	}

	/** The pouch's place for the current pull: behind the launcher's centre, 7 above its axis. */
	public void resetTail() {
		// Example: stretch 0 gives stretchOffset -20 and a full 40 gives -60; at x = y = 0.707
		// with stretch 20 the pouch sits about 14 left of and 14 below the anchor, then 7 higher.
		stretchOffset = -20.0F - stretch;
		tailPoint.set(anchor.x - orientation.x * stretch, anchor.y + orientation.y * stretch - 7.0F);
	}

	/** Moves the pouch and the animal to the tail, and redraws the launcher and the rope. */
	public void updateShape() {
		if (player != null) {
			player.setPosition(tailPoint.x, tailPoint.y);
		}
		float s = MovingObject.worldScale;
		for (int i = 0; i < DOTS; i++) {
			Vector2 end = (i & 1) == 0 ? startCap : endCap;
			float t = (i + 1) / (float) (DOTS + 1);
			pixelPoints[i][0] = (int) ((end.x + (tailPoint.x - end.x) * t) * s);
			pixelPoints[i][1] = (int) ((end.y + (tailPoint.y - end.y) * t) * s);
		}
		level.composeLauncher(orientation.x, -orientation.y, (int) stretchOffset, true);
	}

	private void aimAt(float x, float y) {
		float dx = anchor.x - x;
		float dy = anchor.y - y;
		float length = MathUtil.sqrt(dx * dx + dy * dy);
		// A finger within 1 unit of the centre keeps the previous angle rather than taking atan2
		// of a near-zero vector.
		if (length > 1.0F) {
			// A finger 30 left of and 40 below the centre gives atan2(40, 30), about 0.93 rad up
			// and right, and length 50, which is capped to a stretch of 40.
			angle = (float) Math.atan2(-dy, dx);
		}
		stretch = Math.min(length, MAX_STRETCH);
	}

	/** The drag: the pouch follows the finger (world units) up to the longest pull. */
	public void pull(int x, int y) {
		aimAt(x, y);
		updateAngle();
		resetTail();
		updateShape();
	}

	/** The velocity the animal would leave with now. */
	public Vector2 getLaunchVector() {
		// Speed is stretch times power along the aim, with y flipped to screen sense; a pull of 10
		// at power 12 gives magnitude 120.
		return new Vector2(orientation.x * stretch * power, -orientation.y * stretch * power);
	}

	/** Lets go: a pull launches the animal, a mere tap leaves it in the launcher. */
	public void releaseRope() {
		// Pulls under 4 units count as a tap: the rope snaps back to rest and nothing launches.
		if (stretch < 4.0F) {
			reset(false);
			updateShape();
			return;
		}
		Vector2 velocity = getLaunchVector();
		for (int i = 0; i < sparkles.length; i++) {
			sparkles[i] = null;
		}
		level.setState(5, -1);
		// The squirrel carries its cone until the tap drops it.
		level.carrying = level.characterType == 0;
		player.setVelocity(velocity.x, velocity.y);
		// Zeroing stretch puts the tail back at the launcher; updateShape is not called here, so
		// the flying animal is not moved back to it.
		stretch = 0.0F;
		resetTail();
	}

	/** Keys while aiming: up and down turn the launcher, left and right pull and ease, select lets go. */
	public void handleCommand(int key) {
		switch (key) {
		case -1:
			angle += 0.05F;
			break;
		case -2:
			angle -= 0.05F;
			break;
		case -3:
			// Pull steps of 3 are clamped to 0..40, so 14 presses from rest reach the full pull.
			stretch = Math.min(MAX_STRETCH, stretch + 3.0F);
			break;
		case -4:
			stretch = Math.max(0.0F, stretch - 3.0F);
			break;
		case -5:
			// Returns so that the redraw below cannot set the launched animal back onto the tail
			// point.
			releaseRope();
			return;
		default:
			return;
		}
		updateAngle();
		resetTail();
		updateShape();
	}

	/** Keys in flight: select fires the animal's action, the arrows steer. */
	public void onKey(int key, boolean flying) {
		if (flying && key == -5) {
			level.triggerCharacterAction();
			return;
		}
		if (!flying || !Scene.controlBought) {
			return;
		}
		switch (key) {
		case -3:
			// Each arrow clears its opposite flag and replaces the single push, so only the last
			// arrow pressed steers.
			leftPressed = true;
			rightPressed = false;
			setPush(100.0F, 0.0F);
			break;
		case -4:
			rightPressed = true;
			leftPressed = false;
			setPush(-100.0F, 0.0F);
			break;
		case -1:
			upPressed = true;
			downPressed = false;
			setPush(0.0F, 100.0F);
			break;
		case -2:
			downPressed = true;
			upPressed = false;
			setPush(0.0F, -100.0F);
			break;
		default:
			return;
		}
		touchControl = false;
	}

	/** The push of the arrow held; it is taken off the animal's velocity. */
	public void setPush(float x, float y) {
		push.set(x, y);
	}

	public void releaseControls() {
		clearKeys();
	}

	public void clearKeys() {
		leftPressed = rightPressed = upPressed = downPressed = false;
		touchControl = false;
	}

	public void clearInput() {
		clearKeys();
		dragState = 1;
	}

	/** In flight: the steering push, until the animal first touches something. */
	public void update() {
		// landed is latched the first time PhysicsWorld.subStepping reads false and stays set
		// until reset clears it.
		if (!PhysicsWorld.subStepping) {
			landed = true;
		}
		if (landed || !Scene.controlBought || player == null) {
			return;
		}
		if (leftPressed || rightPressed || upPressed || downPressed) {
			// A push of 100 cancels the division, so each call changes the velocity by timeStep
			// times steerAcceleration against the push.
			float dt = PhysicsWorld.timeStep * steerAcceleration / 100.0F;
			player.setVelocity(player.velocity.x - push.x * dt, player.velocity.y - push.y * dt);
		}
	}

	/** In flight: a sparkle is left behind every other tick. */
	public void tick() {
		ticks++;
		if (player == null || (ticks & 1) != 0) {
			return;
		}
		// Shifts the trail one slot toward the end and drops the oldest; ages grow by 2 because
		// two ticks pass between shifts, so slot i is 2*i ticks old.
		for (int i = sparkles.length - 1; i > 0; i--) {
			sparkles[i] = sparkles[i - 1];
			sparkleAges[i] = sparkleAges[i - 1] + 2;
		}
		sparkles[0] = new Vector2(player.position);
		sparkleAges[0] = 0;
	}

	/** The shot is over: the sparkles go. */
	public void clearSparkles() {
		for (int i = 0; i < sparkles.length; i++) {
			sparkles[i] = null;
		}
	}

	public void stopFuse() {
		clearKeys();
	}

	public void fadeOut() {
		stop(false, false);
	}

	/**
	 * The animal leaves the launcher without a launch (the fuse ran out, or the next animal comes):
	 * the launcher is drawn empty, back at rest unless keepAim.
	 */
	public void stop(boolean showAnimal, boolean keepAim) {
		reset(true, keepAim);
		level.composeLauncher(orientation.x, -orientation.y, (int) stretchOffset, showAnimal);
	}

	/** The sparkle trail; newer sparkles are drawn last. */
	public void draw(Graphics g) {
		if (sparkleImage == null) {
			return;
		}
		float s = MovingObject.worldScale;
		for (int i = sparkles.length - 1; i >= 0; i--) {
			if (sparkles[i] != null && sparkleAges[i] < 16) {
				g.drawImage(sparkleImage, (int) (sparkles[i].x * s), (int) (sparkles[i].y * s), 3);
			}
		}
	}
}
