/*
 * Models a physics disc and draws it either from a shared pre-rendered texture or as one of
 * several flat patterns that rotate with the body. The physical constructor derives pixel sizes
 * and mass and inertia terms, and takes its texture from the static images that buildTextures
 * produces. The particle constructor sets only size, kind and animation frame. onUpdate turns the
 * body's screen position and axes into the screenPoints that draw reads, and updateRemoval shrinks
 * the disc step by step while it is being removed.
 */
package pl.calmetix.zwierzaki;

/**
 * Disk.
 */
public class Disc extends MovingObject {

	/**
	 * Sine and cosine of pi/3 (60°), used by pattern 5 to place points 3 and 4.
	 */
	private final float sin60 = MathUtil.sin(1.0471976F);
	private final float cos60 = MathUtil.cos(1.0471976F);

	public static Image texture;
	public static Image dimmedTexture;
	/**
	 * Border width in world units. buildTextures turns it into an even pixel count.
	 */
	public static float borderWidth = 1f;
	protected int textureIndex = 0;
	public boolean textured = false;
	public float radius;
	/**
	 * diameter and radiusPixels are pixel sizes. diameter is kept even so that radiusPixels =
	 * diameter / 2 is exact, and updateRemoval shrinks both.
	 */
	protected int diameter;
	protected int radiusPixels;
	protected Image[] textures;

	/**
	 * Constructor for a physical disk.
	 */
	public Disc(float radius, float mass, boolean movable, boolean rotatable) {
		super(movable, rotatable);
		this.kind = 2;
		this.drawStyle = 0;
		this.radius = radius;
		// Example: radius 1.25 with worldScale 10 gives 25, which is rounded down to 24, so
		// radiusPixels is 12.
		this.diameter = (int) (2 * this.radius * MovingObject.worldScale);
		if (this.diameter % 2 != 0) {
			this.diameter--;
		}
		this.radiusPixels = this.diameter / 2;
		if (this.isFixed) {
			setHighlight();
		} else {
			this.setColors(0xff0000, 0x00ff00);
		}
		this.moveThreshold = 0.001f;
		this.boundingRadius = 1.2f * this.radius;
		// For a movable disc a non-positive mass becomes 1, so
		// inverseMass, its inverse, stays finite. Discs that are not movable get factor 0.
		this.mass = mass;
		if (movable) {
			if (this.mass <= 0) this.mass = 1;
			this.inverseMass = 1 / this.mass;
		} else {
			this.inverseMass = 0;
		}
		if (rotatable) {
			// inertia is mass * r² / 2 and inverseInertia is its inverse. Discs that are not rotatable
			// get 0.
			this.inertia = mass * MathUtil.square(this.radius) / 2;
			this.inverseInertia = 1 / this.inertia;
		} else {
			this.inverseInertia = 0;
		}
		// screenPoints: 0 and 1 are the ends of the diameter along axes[1], 2 is the centre, and 3
		// and 4 are set in onUpdate for the chosen pattern.
		this.screenPoints = new Point[5];
		for (int i = 0; i < this.screenPoints.length; i++) {
			this.screenPoints[i] = new Point();
		}

		this.textureIndex = 0;
		this.textures = new Image[1];
		// The image is read from the static field at construction, so buildTextures must run
		// before discs are made. A later rebuild does not reach discs that already exist.
		if (movable) {
			this.textures[0] = Disc.texture;
		} else {
			this.textures[0] = Disc.dimmedTexture;
		}
	}

	/**
	 * Constructor for a physical disk with a given drawing style.
	 */
	public Disc(float radius, float mass, boolean movable, boolean rotatable, int drawStyle) {
		// Colours and the texture are chosen in the delegated constructor, whatever drawStyle is.
		this(radius, mass, movable, rotatable);
		this.drawStyle = drawStyle;
	}

	/**
	 * Constructor for a particle disc (kind 6). frame starts animationFrame, which the colliders
	 * add to the phase of a body the particle hits.
	 */
	public Disc(int radius, int frame) {
		// This constructor allocates no screenPoints or textures. kind 6 makes onUpdate skip them.
		this.kind = 6;
		this.animationFrame= frame;
		this.radius = radius;
		this.diameter = (int) (2 * this.radius * MovingObject.worldScale);
		if (this.diameter % 2 != 0) {
			this.diameter--;
		}
		this.radiusPixels = this.diameter / 2;
		this.moveThreshold = 0.001f;
		this.boundingRadius = 1.2f * this.radius;
	}


	/**
	 * Early construction for procedurally constructed textures for disks.
	 * @param colorFrom color of the outer ring
	 * @param colorTo color of the inner disk
	 */
	public static void buildTextures(int radius, int colorFrom, int colorTo) {
		// d, the drawn disc's diameter in pixels, is radius * worldScale rounded down to even. The
		// image is d + 1 pixels square so that the outline of width d fits.
		int d = (int) (radius * MovingObject.worldScale);
		if (d % 2 != 0) {
			d--;
		}
		int[] texture = new int[(d + 1) * (d + 1)];
		int[] dimmedTexture = new int[(d + 1) * (d + 1)];
		Image img = Image.create(d + 1, d + 1);
		Graphics g = img.getGraphics();
		// Paints marker colours: colour -1 for the background, 0xff111111 for the outer disc,
		// 0xff222222 for the inner disc and 0xff333333 for the outline. The loop below swaps each
		// marker for its real colour.
		g.setColor(-1);
		g.fillRect(0, 0, d + 1, d + 1);
		g.setColor(0xff111111);
		g.fillArc(0, 0, d, d, 0, 360);
		// The border is rounded up to even so that it splits into equal halves. For example, 3
		// pixels become 4, and the inner disc then starts 2 pixels in and is 4 pixels narrower.
		int borderPixels = (int) (Disc.borderWidth * MovingObject.worldScale);
		if (borderPixels % 2 != 0) {
			borderPixels++;
		}
		int halfBorder = borderPixels / 2;
		g.setColor(0xff222222);
		g.fillArc(halfBorder, halfBorder, d - borderPixels, d - borderPixels, 0, 360);
		g.setColor(0xff333333);
		g.drawArc(0, 0, d, d, 0, 360);
		img.getPixels(texture, d + 1, d + 1, d + 1);


		// Pixels are compared as signed ARGB ints, where opaque colours are negative. The range
		// from 0xfff0f0f0 to -1 catches the light background, which becomes alpha 0. Each
		// 0xffN00000 band, keyed on the red byte, catches one marker: 0xff111111 falls in band 1
		// and becomes colorFrom, or 0xff999999 in the dimmed copy. Pixels outside every band keep
		// their painted colour in both images.
		for (int i = 0; i < texture.length; i++) {
			dimmedTexture[i] = texture[i];
			if (texture[i] >= 0xfff0f0f0 && texture[i] < 0) {
				texture[i] = 0x000000;
				dimmedTexture[i] = 0x000000;
			} else if (texture[i] >= 0xff100000 && texture[i] < 0xff200000) {
				texture[i] = colorFrom;
				dimmedTexture[i] = 0xff999999;
			} else if (texture[i] >= 0xff200000 && texture[i] < 0xff300000) {
				texture[i] = colorTo;
				dimmedTexture[i] = 0xffaaaaaa;
			} else if (texture[i] >= 0xff300000 && texture[i] < 0xff400000) {
				texture[i] = -1;
				dimmedTexture[i] = -1;
			}
		}
		Disc.texture = Image.fromPixels(texture, d + 1, d + 1);
		Disc.dimmedTexture = Image.fromPixels(dimmedTexture, d + 1, d + 1);
	}

	/**
	 * @see MovingObject
	 */
	@Override
	public final void tick() {
		// Final, so subclasses keep the superclass tick step unchanged.
		super.tick();
	}

	/**
	 * @see MovingObject
	 */
	@Override
	public void draw(Graphics g) {
		// While removing, the disc is drawn as two plain concentric fills, the inner one at 2/3 of
		// the radius, using the radius shrunk by updateRemoval.
		if (this.removing) {
			g.setColor(this.colorFrom);
			g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, 0, 360);
			g.setColor(this.colorTo);
			// The inner fill with radiusPixels 12 has an offset of 8 and a size of 16.
			g.fillArc(this.screenPoints[2].x - this.radiusPixels * 2 / 3, this.screenPoints[2].y - this.radiusPixels * 2 / 3, this.radiusPixels * 4 / 3, this.radiusPixels * 4 / 3, 0, 360);
		} else {
			if (this.textured) {
				// The texture is placed radiusPixels up and left of the centre. Triangles 0-1-4
				// and 0-1-3 then cover the quadrilateral through the ends of both axes in
				// colorFrom.
				g.drawImage(this.textures[this.textureIndex], this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, 0);
				g.setColor(this.colorFrom);
				g.fillTriangle(this.screenPoints[0].x, this.screenPoints[0].y, this.screenPoints[1].x, this.screenPoints[1].y, this.screenPoints[4].x, this.screenPoints[4].y);
				g.fillTriangle(this.screenPoints[0].x, this.screenPoints[0].y, this.screenPoints[1].x, this.screenPoints[1].y, this.screenPoints[3].x, this.screenPoints[3].y);
			} else {
				// The rotation angle is reduced modulo 2π and turned into degrees with the sign
				// flipped. For example, angle 1.0 gives -57 after truncation.
				int startAngle = (int) -(this.angle % 6.2831855F * 180 / 3.1415927F);
				// drawStyle selects the untextured pattern. Values outside 0..5 draw only the
				// outline.
				switch (this.drawStyle) {
					// Case 1 draws halves split at startAngle plus a centred disc of half the
					// diameter in blendColor.
					case 1:
						g.setColor(this.colorFrom);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle, 180);
						g.setColor(this.colorTo);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle, -180);
						g.setColor(this.blendColor);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels / 2, this.screenPoints[2].y - this.radiusPixels / 2, this.diameter / 2, this.diameter / 2, 0, 360);
						break;
					// Case 2 draws four quarters in alternating colours, starting at startAngle.
					case 2:
						g.setColor(this.colorFrom);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle, 90);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle + 180, 90);
						g.setColor(this.colorTo);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle + 90, 90);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle + 270, 90);
						break;
					// Case 4 draws halves, then the diamond through points 0, 1, 3 and 4 split
					// along 3-4: its half at point 1 is in colorTo and its half at point 0 is in
					// colorFrom.
					case 4:
						g.setColor(this.colorFrom);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle, 180);
						g.setColor(this.colorTo);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle, -180);
						g.fillTriangle(this.screenPoints[1].x, this.screenPoints[1].y, this.screenPoints[3].x, this.screenPoints[3].y, this.screenPoints[4].x, this.screenPoints[4].y);
						g.setColor(this.colorFrom);
						g.fillTriangle(this.screenPoints[0].x, this.screenPoints[0].y, this.screenPoints[3].x, this.screenPoints[3].y, this.screenPoints[4].x, this.screenPoints[4].y);
						break;
					// With perpendicular unit axes, points 0, 3 and 4 sit 120° apart, so case 5
					// fills an equilateral triangle inscribed in the full disc.
					case 5:
						g.setColor(this.colorFrom);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, 0, 360);
						g.setColor(this.colorTo);
						g.fillTriangle(this.screenPoints[0].x, this.screenPoints[0].y, this.screenPoints[3].x, this.screenPoints[3].y, this.screenPoints[4].x, this.screenPoints[4].y);
						break;

					// Case 3 draws the full disc in colorFrom with the diamond through points 0,
					// 1, 3 and 4 in colorTo.
					case 3:
						g.setColor(this.colorFrom);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, 0, 360);
						g.setColor(this.colorTo);
						g.fillTriangle(this.screenPoints[0].x, this.screenPoints[0].y, this.screenPoints[1].x, this.screenPoints[1].y, this.screenPoints[4].x, this.screenPoints[4].y);
						g.fillTriangle(this.screenPoints[0].x, this.screenPoints[0].y, this.screenPoints[1].x, this.screenPoints[1].y, this.screenPoints[3].x, this.screenPoints[3].y);
						break;
					case 0:
						g.setColor(this.colorFrom);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle, 180);
						g.setColor(this.colorTo);
						g.fillArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, startAngle, -180);
				}
			}
			// Every style except the removal one ends with an outline in colour -1.
			g.setColor(-1);
			g.drawArc(this.screenPoints[2].x - this.radiusPixels, this.screenPoints[2].y - this.radiusPixels, this.diameter, this.diameter, 0, 360);
		}
	}

	/**
	 * @see MovingObject
	 */
	@Override
	public final void onUpdate() {
		if (this.kind != 6) {
			// aux1 and aux2 are radius-length offsets in pixels along axes[1] and axes[0].
			final float aux1X = this.radiusPixels * this.axes[1].x;
			final float aux1Y = this.radiusPixels * this.axes[1].y;
			final float aux2X = this.radiusPixels * this.axes[0].x;
			final float aux2Y = this.radiusPixels * this.axes[0].y;
			this.screenPoints[0].set(this.screenX + aux1X, this.screenY + aux1Y);
			this.screenPoints[1].set(-aux1X + this.screenX, -aux1Y + this.screenY);
			this.screenPoints[2].set(this.screenX, this.screenY);
			// Pattern 5 sets points 3 and 4 from the cos60 and sin60 fields, on the side of point
			// 1 along axes[1]. The other patterns use the ends of axes[0].
			switch (this.drawStyle) {

				case 5:
					this.screenPoints[3].set(-this.axes[1].x * this.radiusPixels * this.cos60 + this.axes[0].x * this.radiusPixels * this.sin60 + this.screenX, -this.axes[1].y * this.radiusPixels * this.cos60 + this.axes[0].y * this.radiusPixels * this.sin60 + this.screenY);
					this.screenPoints[4].set(-this.axes[1].x * this.radiusPixels * this.cos60 - this.axes[0].x * this.radiusPixels * this.sin60 + this.screenX, -this.axes[1].y * this.radiusPixels * this.cos60 - this.axes[0].y * this.radiusPixels * this.sin60 + this.screenY);
					break;
				default:
					this.screenPoints[3].set(this.screenX + aux2X, this.screenY + aux2Y);
					this.screenPoints[4].set(-aux2X + this.screenX, -aux2Y + this.screenY);
			}
		}
	}

	/**
	 * @see MovingObject
	 */
	@Override
	public void updateRemoval() {
		// Each call while the disc is disabled and removing scales radiusPixels and maxSpeed by
		// 0.8. The int radius truncates, for example 12, 9, 7, 5, 4. Once it drops below 5 *
		// worldScale, removal ends and maxSpeed is reset to 20.
		if (this.enabled == false && this.removing) {
			this.maxSpeed *= 0.8f;
			this.radiusPixels *= 0.8f;
			this.diameter = this.radiusPixels * 2;
			if (this.radiusPixels < 5 * MovingObject.worldScale) {
				this.removing = false;
				this.maxSpeed = 20;
			}
		}
	}

	@Override
	public void dispose() {
		// Only this disc's references are dropped. The static texture and dimmedTexture images
		// stay available to other discs.
		super.dispose();
		if (this.textures != null) {
			for (int i = 0; i < this.textures.length; i++) {
				this.textures[i] = null;
			}
		}
		this.textures = null;
	}
	
	@Override
	public final void tickAndUpdate(){
		super.tickAndUpdate();
	}
}
