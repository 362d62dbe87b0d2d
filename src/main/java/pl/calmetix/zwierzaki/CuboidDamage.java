/*
 * Breaks a rectangular body into triangle shards around the point where it was hit. applyHit puts
 * the hit point on one edge, casts eight rays from it across the box and records where each ray
 * leaves the box and on which edge. Once phase reaches 4, it snapshots these points in world units
 * and builds triangleVertices and contourPoints. onAfterUpdate keeps screen positions of the same
 * points for drawOverlay, drawBackground paints the triangles, and updateRemoval passes both mesh
 * arrays on. localPoints, pointTypes and transformedAuxPoints are matched by index across all of
 * these methods.
 */
package pl.calmetix.zwierzaki;

/**
 * Cuboid that breaks into triangles around a hit point.
 */
public final class CuboidDamage extends Cuboid {

	private Vector2 triangleVertices[]; // in world coordinates
	private Vector2 contourPoints[]; // directions from the hit point to the middle vertex of each triangle
	private int pointCount = 0; // number of auxiliary points
	/**
	 * Edge codes as the code assigns them: 0 is x = +width/2, 1 is y = -height/2, 2 is x =
	 * -width/2 and 3 is y = +height/2.
	 */
	private int[] pointTypes; // index of the edge on which each auxiliary point lies
	private Vector2 localPoints[]; // in local coordinates
	private Point transformedAuxPoints[]; // transformed auxiliary points

	public CuboidDamage(float mass, float width, float height, boolean movable, boolean rotatable, int layer) {
		super(mass, width, height, movable, rotatable);
		this.layer = layer;

		// Ten slots per buffer. applyHit uses pointCount = 9 (the hit point plus eight ray
		// points), so pointCount must stay at most 10. localPoints and transformedAuxPoints must
		// keep the same length, because dispose walks both with one index.
		this.pointTypes = new int[10];
		this.transformedAuxPoints = new Point[10];
		this.localPoints = new Vector2[10];
		for (int i = 0; i < this.transformedAuxPoints.length; i++) {
			this.transformedAuxPoints[i] = new Point();
			this.localPoints[i] = new Vector2();
		}
		setToughness(this.layer);
	}

	/**
	 * Allocates one contour direction and three vertices per triangle, each a separate Vector2
	 * that is filled later with set. applyHit passes 11.
	 */
	private void allocateBuffers(final int points) {
		this.triangleVertices = new Vector2[points * 3];
		this.contourPoints = new Vector2[points];
		for (int i = 0; i < this.contourPoints.length; i++) {
			this.contourPoints[i] = new Vector2();
		}
		for (int i = 0; i < this.triangleVertices.length; i++) {
			this.triangleVertices[i] = new Vector2();
		}
	}

	/**
	 * @see Cuboid
	 */
	@Override
	public final void applyHit(float p[], final float hitEnergy, final int feature) {
		// p is the hit point in local units (localPoints[0] is p times worldScale). A point of
		// exactly (0, 0) is ignored.
		if (p[0] == 0 && p[1] == 0) return;
		// Weaker hits change nothing. Particle hits, hits above toughness and any hit once phase
		// is 4 or more go on.
		if (this.hitByParticle || Math.abs(hitEnergy) > this.toughness || this.phase >= 4) {
			// Advances by at least 1, and more for strong hits: energy three times toughness adds
			// 3. The mesh is built once phase reaches 4.
			this.phase += Math.max(1, Math.abs(hitEnergy) / this.toughness);
			this.hitByParticle = false;
			int side = 0; // 0 = hit on a vertical edge, 1 = hit on a horizontal edge
			// Index 0 is the hit point, and indices 1 to 8 are where rays at k * 20° (steps of pi
			// / 9) leave the box.
			this.pointCount = 9;
			this.localPoints[0].set(p[0] * MovingObject.worldScale, p[1] * MovingObject.worldScale);
			final float angleStep = 3.1415927F / this.pointCount;
			int k = 0, c = 0;

			// The hit is on a vertical edge when |p.x| is within 0.0001 of half the width. c =
			// -sign(p.x) points inward, so the hit gets code 0 on the right edge and 2 on the
			// left.
			if (Math.abs(Math.abs(p[0]) - this.dimensions[0] / 2) < 0.0001f) {
				side = 0;
				c = -MathUtil.signOf(p[0]);
				this.pointTypes[0] = c + 1;
				// Rays 1 to 4 follow y = tgAlpha * x + b through the hit point to the top edge. A
				// crossing more than 0.001 past the sides is moved onto the opposite vertical edge
				// x = c * width/2. Example with a scaled box of 100 by 60, hit (50, 0) and c = -1:
				// k = 1 gives tgAlpha ≈ -2.747, b ≈ 137.4 and the point (39.1, 30) on edge 3; k =
				// 4 gives x ≈ -120.1, so the point becomes (-50, 17.6) on edge 2.
				for (k = 1; k < (this.pointCount + 1) / 2; k++) {
					final float tgAlpha = 1.0f / (c * MathUtil.tan(k * angleStep));
					final float b = this.localPoints[0].y - this.localPoints[0].x * tgAlpha;
					this.localPoints[k].y = this.scaledDimensions[1] / 2.0f;
					this.localPoints[k].x = (this.localPoints[k].y - b) / tgAlpha;
					this.pointTypes[k] = 3;
					if (Math.abs(this.localPoints[k].x) - this.scaledDimensions[0] / 2.0f > 0.001f) {
						this.localPoints[k].x = c * this.scaledDimensions[0] / 2.0f;
						this.localPoints[k].y = tgAlpha * this.localPoints[k].x + b;
						this.pointTypes[k] = -c + 1;
					}
				}
				// Rays 5 to 8 do the same against the bottom edge, with code 1. In the example,
				// ray 5 lands at (-50, -17.6) on edge 2.
				for (k = (this.pointCount + 1) / 2; k < this.pointCount; k++) {
					final float tgAlpha = 1.0f / (c * MathUtil.tan(k * angleStep));
					final float b = this.localPoints[0].y - this.localPoints[0].x * tgAlpha;
					this.localPoints[k].y = -this.scaledDimensions[1] / 2.0f;
					this.localPoints[k].x = (this.localPoints[k].y - b) / tgAlpha;
					this.pointTypes[k] = 1;
					if (Math.abs(this.localPoints[k].x) - this.scaledDimensions[0] / 2.0f > 0.001f) {
						this.localPoints[k].x = c * this.scaledDimensions[0] / 2.0f;
						this.localPoints[k].y = tgAlpha * this.localPoints[k].x + b;
						this.pointTypes[k] = -c + 1;
					}
				}
			} else if (Math.abs(Math.abs(p[1]) - this.dimensions[1] / 2) < 0.0001f) {
				side = 1;
				c = -MathUtil.signOf(p[1]);
				this.pointTypes[0] = -c + 2;
				for (k = 1; k < (this.pointCount + 1) / 2; k++) {
					final float tgAlpha = c * MathUtil.tan(k * angleStep);
					final float b = this.localPoints[0].y - this.localPoints[0].x * tgAlpha;
					this.localPoints[k].x = this.scaledDimensions[0] / 2.0f;
					this.localPoints[k].y = this.localPoints[k].x * tgAlpha + b;
					this.pointTypes[k] = 0;
					if (Math.abs(this.localPoints[k].y) - this.scaledDimensions[1] / 2.0f > 0.001f) {
						this.localPoints[k].y = c * this.scaledDimensions[1] / 2.0f;
						this.localPoints[k].x = (this.localPoints[k].y - b) / tgAlpha;
						this.pointTypes[k] = c + 2;
					}
				}
				for (k = (this.pointCount + 1) / 2; k < this.pointCount; k++) {
					final float tgAlpha = c * MathUtil.tan(k * angleStep);
					final float b = this.localPoints[0].y - this.localPoints[0].x * tgAlpha;
					this.localPoints[k].x = -this.scaledDimensions[0] / 2.0f;
					this.localPoints[k].y = this.localPoints[k].x * tgAlpha + b;
					this.pointTypes[k] = 2;
					if (Math.abs(this.localPoints[k].y) - this.scaledDimensions[1] / 2.0f > 0.001f) {
						this.localPoints[k].y = c * this.scaledDimensions[1] / 2.0f;
						this.localPoints[k].x = (this.localPoints[k].y - b) / tgAlpha;
						this.pointTypes[k] = c + 2;
					}
				}
			} else {
				// Reached when p lies on neither edge within 0.0001, so the values are logged and
				// no ray points or mesh are produced.
				System.out.println("CuboidDmg.initNewDamage: Sialalala la ah ha ha ha ha");
				System.out.println("  edge[0]/2=" + this.dimensions[0] / 2.0f);
				System.out.println("  edge[1]/2=" + this.dimensions[1] / 2.0f);
				System.out.println("  " + p[1] + " " + p[0]);
				return;
			}

			// Runs only once, because hidden stays true and later hits skip this block.
			if (this.phase >= 4 && this.hidden != true) {
				this.hidden = true;
				final Vector2 localP = new Vector2();
				// Snapshot in world units, so the pixel-scale localPoints are divided by
				// worldScale. onAfterUpdate later overwrites transformedAuxPoints with screen
				// coordinates, which is why the triangles copy their vertices here.
				for (k = 0; k < this.pointCount; k++) {
					localP.set(this.localPoints[k].x / MovingObject.worldScale, this.localPoints[k].y / MovingObject.worldScale);
					this.transformedAuxPoints[k].setTransformed(this.transform, localP);
					this.transformedAuxPoints[k].translate(this.position.x, this.position.y);
				}
				// Gives 7 fan triangles between neighbouring rays, 2 that reach the corners of the
				// hit edge and 2 spare slots for the far-side corners.
				final int triangleCount = this.pointCount - 2 + 4;
				allocateBuffers(triangleCount);
				int p1, p2, p3, p4;
				boolean topTriangleExists = false;
				boolean bottomTriangleExists = false;
				// p1 and p3 are the ends of the hit edge on the sides of ray 1 and ray 8, and p2
				// and p4 are the far corners on those same sides. The two Exists flags record
				// whether ray 1 or ray 8 already reached the opposite edge.
				if (side == 1) {
					if (c > 0) {
						p1 = 1;
						p2 = 0;
						p3 = 2;
						p4 = 3;
					} else {
						p1 = 0;
						p2 = 1;
						p3 = 3;
						p4 = 2;
					}
					if (this.pointTypes[1] == c + 2) topTriangleExists = true;
					if (this.pointTypes[this.pointCount - 1] == c + 2) bottomTriangleExists = true;
				} else {
					if (c > 0) {
						p1 = 3;
						p2 = 0;
						p3 = 2;
						p4 = 1;
					} else {
						p1 = 0;
						p2 = 3;
						p3 = 1;
						p4 = 2;
					}
					if (this.pointTypes[1] == -c + 1) topTriangleExists = true;
					if (this.pointTypes[this.pointCount - 1] == -c + 1) bottomTriangleExists = true;
				}

				// Slot 0 holds the hit point, p1 and ray 1. Slot 8 holds the hit point, p3 and ray
				// 8.
				this.triangleVertices[0 * 3].set(this.transformedAuxPoints[0]);
				this.triangleVertices[0 * 3 + 1].set(this.hitPolygon[p1]);
				this.triangleVertices[0 * 3 + 2].set(this.transformedAuxPoints[1]);
				this.triangleVertices[(triangleCount - 3) * 3].set(this.transformedAuxPoints[0]);
				this.triangleVertices[(triangleCount - 3) * 3 + 1].set(this.hitPolygon[p3]);
				this.triangleVertices[(triangleCount - 3) * 3 + 2].set(this.transformedAuxPoints[this.pointCount - 1]);
				// Next free spare slot, starting at 9.
				int z = (triangleCount - 2);
				boolean addedToTriangleList = false;
				// Fan triangle k spans rays k and k + 1. If those rays end on different edges, the
				// boundary between them turns a corner the fan misses, and spare triangles fill
				// that gap.
				for (k = 1; k < triangleCount - 3; k++) {
					this.triangleVertices[k * 3].set(this.transformedAuxPoints[0]);
					this.triangleVertices[k * 3 + 1].set(this.transformedAuxPoints[k - 1 + 1]);
					this.triangleVertices[k * 3 + 2].set(this.transformedAuxPoints[k - 1 + 2]);
					final int pointTypeDiff = Math.abs(this.pointTypes[k - 1 + 1] - this.pointTypes[k - 1 + 2]);
					final int pointTypeSum = this.pointTypes[k - 1 + 1] + this.pointTypes[k - 1 + 2];
					// Codes 2 apart are opposite edges, so both far corners p2 and p4 lie between
					// the rays and two triangles are needed.
					if (pointTypeDiff == 2) {
						this.triangleVertices[z * 3].set(this.transformedAuxPoints[k - 1 + 2]);
						this.triangleVertices[z * 3 + 1].set(this.hitPolygon[p4]);
						this.triangleVertices[z * 3 + 2].set(this.transformedAuxPoints[k - 1 + 1]);
						z++;
						this.triangleVertices[z * 3].set(this.transformedAuxPoints[k - 1 + 1]);
						this.triangleVertices[z * 3 + 1].set(this.hitPolygon[p2]);
						this.triangleVertices[z * 3 + 2].set(this.hitPolygon[p4]);
						z++;
						addedToTriangleList = true;
					} else if (pointTypeDiff == 1 || pointTypeDiff == 3) {
						// Adjacent edges share one corner. For a difference of 1 it is
						// hitPolygon[(sum + 1) / 2], so codes 1 and 2 give corner 2; codes 0 and 3
						// give hitPolygon[0].
						int cornerIndex = 0;
						if (pointTypeDiff == 1) cornerIndex = (pointTypeSum + 1) / 2;
						this.triangleVertices[z * 3].set(this.transformedAuxPoints[k - 1 + 2]);
						this.triangleVertices[z * 3 + 1].set(this.hitPolygon[cornerIndex]);
						this.triangleVertices[z * 3 + 2].set(this.transformedAuxPoints[k - 1 + 1]);
						z++;
					}
					// collapse the fan triangle when one of its points coincides with the hit point
					final boolean p1eqp0 = this.localPoints[k - 1 + 1].isNear(this.localPoints[0], 0.001f);
					final boolean p2eqp0 = this.localPoints[k - 1 + 2].isNear(this.localPoints[0], 0.001f);
					if (p1eqp0 || p2eqp0) {
						this.triangleVertices[k * 3 + 1].set(this.transformedAuxPoints[0]);
						this.triangleVertices[k * 3 + 2].set(this.transformedAuxPoints[0]);
					}
				}
				// With no opposite-edge gap, the far corner next to ray 1 or ray 8 is covered here
				// when that ray reached the opposite edge.
				if (addedToTriangleList == false) {
					if (topTriangleExists) {
						this.triangleVertices[z * 3].set(this.transformedAuxPoints[1]);
						this.triangleVertices[z * 3 + 1].set(this.hitPolygon[p2]);
						this.triangleVertices[z * 3 + 2].set(this.hitPolygon[p1]);
						z++;
					}
					if (bottomTriangleExists) {
						this.triangleVertices[z * 3].set(this.transformedAuxPoints[this.pointCount - 1]);
						this.triangleVertices[z * 3 + 1].set(this.hitPolygon[p4]);
						this.triangleVertices[z * 3 + 2].set(this.hitPolygon[p3]);
					}
				}
				// Contour k points from the hit point toward the second vertex of triangle k and
				// is scaled to 70. A vertex within 0.001 of the hit point skips normalize.
				final Vector2 v = new Vector2();
				for (k = 0; k < triangleCount; k++) {
					v.set(this.triangleVertices[k * 3 + 1]);
					v.set(v.x - this.transformedAuxPoints[0].x, v.y - this.transformedAuxPoints[0].y);
					if (Math.abs(v.x) > 0.001f || Math.abs(v.y) > 0.001f) v.normalize();
					v.scale(70);
					this.contourPoints[k].set(v);
				}
				if (attached == true) owner.hidden = true;
			}
		}
	}

	/**
	 * @see Cuboid
	 */
	@Override
	public final void drawOverlay(Graphics g) {
		g.setColor(-1);
		// Draws spokes from the hit point to each ray end, using the screen positions from
		// onAfterUpdate. pointCount is 0 before any qualifying hit, so nothing is drawn then.
		for (int k = 1; k < this.pointCount; k++) {
			g.drawLine(transformedAuxPoints[0].x, transformedAuxPoints[0].y, transformedAuxPoints[k].x, transformedAuxPoints[k].y);
		}
	}

	/**
	 * @see Cuboid
	 */
	@Override
	public final void drawBackground(Graphics g) {
		// triangleVertices exists only after applyHit has built the mesh. The world-unit vertices
		// are scaled by worldScale, filled with colorFrom and outlined in colour -1.
		final int triangleCount = this.triangleVertices.length / 3;
		for (int k = 0; k < triangleCount; k++) {
			g.setColor(this.colorFrom);
			g
					.fillTriangle((int) (MovingObject.worldScale * this.triangleVertices[k * 3].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3].y), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 1].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 1].y), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 2].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 2].y));
			g.setColor(-1);
			g.drawLine((int) (MovingObject.worldScale * this.triangleVertices[k * 3].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3].y), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 1].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 1].y));
			g.drawLine((int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 1].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 1].y), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 2].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 2].y));
			g.drawLine((int) (MovingObject.worldScale * this.triangleVertices[k * 3].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3].y), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 2].x), (int) (MovingObject.worldScale * this.triangleVertices[k * 3 + 2].y));
		}
	}

	/**
	 * @see MovingObject
	 */
	@Override
	public final void onAfterUpdate() {
		// localPoints are already multiplied by worldScale, so unlike the snapshot in applyHit
		// they are transformed as they are and offset by the screen position.
		for (int k = 0; k < this.pointCount; k++) {
			this.transformedAuxPoints[k].setTransformed(this.transform, this.localPoints[k]);
			this.transformedAuxPoints[k].translate(this.screenX, this.screenY);
		}
	}

	/**
	 * @see MovingObject
	 */
	@Override
	public final void updateRemoval() {
		// Both arrays come from the same build and pair up by triangle index.
		updateParticles(this.triangleVertices, this.contourPoints);
	}

	/**
	 * @see MovingObject
	 */
	@Override
	public final void dispose() {
		super.dispose();
		if (this.transformedAuxPoints != null) {
			for (int k = 0; k < this.transformedAuxPoints.length; k++) {
				this.localPoints[k] = null;
				this.transformedAuxPoints[k] = null;
			}
		}
		this.transformedAuxPoints = null;
		this.localPoints = null;
	}
}
