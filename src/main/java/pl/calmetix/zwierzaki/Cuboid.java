/*
 * Models a rectangular body on top of MovingObject and paints it with one of ten triangle-fill
 * patterns. The constructor checks the sides and derives mass, inverse mass and inertia, using an
 * area-based default when mass is not positive. It then lays out the four local corners and a
 * bounding radius, and calls selectShape, which picks drawStyle from the static quality setting or
 * the aspect ratio and allocates innerPoints to match. onUpdate turns the current sides and axes
 * into world corners in hitPolygon, screen corners in cornerPoints and pattern vertices in
 * innerPoints. draw only reads those points, so it shows the state of the last onUpdate. Because
 * drawStyle is chosen once in the constructor, enableHighQuality affects only cuboids built after
 * it runs.
 */
package pl.calmetix.zwierzaki;

/**
 * hitPolygon holds corners in world units, while cornerPoints and innerPoints hold the same shape
 * in screen units, scaled by worldScale.
 */
public class Cuboid extends MovingObject {
    /**
     * Read only in selectShape, so changing it has no effect on cuboids that already exist. If it
     * is set to true directly instead of through enableHighQuality, qualityLevel is still 0, and
     * new cuboids get drawStyle 0.
     */
    public static boolean highQuality = false;
    /**
     * Set only by enableHighQuality, to 8, which selectShape copies into drawStyle.
     */
    static private int qualityLevel;

    public boolean square = false;
    /**
     * Index 0 is the width and index 1 the height. updateRemoval shrinks dimensions, but
     * scaledDimensions keeps the product with worldScale taken in the constructor.
     */
    public float[] dimensions, scaledDimensions;
    /**
     * cornerPoints follow the order of hitPolygon, so consecutive entries are adjacent corners.
     * The length of innerPoints depends on drawStyle: 1, 4 or 5 entries, or it stays null for
     * style 0 and for unknown styles.
     */
    protected Point[] cornerPoints, innerPoints;

    public Cuboid(float mass, float width, float height, boolean movable, boolean rotatable) {
        super(movable, rotatable);
        // Only negative sides are rejected, and with an Error rather than an exception. A zero
        // width or height passes this check.
        if (width < 0 || height < 0) throw new Error("Cuboid(): width or height NEGATIVE!! " + width + " " + height);
        kind = 0;
        moveThreshold = 0.0005f;

        // A cuboid that can move or turn gets the two fixed colors. A fully fixed one takes
        // setHighlight instead.
        if (movable || rotatable) {
            setColors(0xFF0000, 0x00FF00);
        } else {
            setHighlight();
        }

        dimensions = new float[2];
        scaledDimensions = new float[2];
        if (width == height) square = true;

        dimensions[0] = width;
        scaledDimensions[0] = worldScale * width;
        dimensions[1] = height;
        scaledDimensions[1] = worldScale * height;

        this.mass = mass;
        if (movable) {
            if (this.mass <= 0) {
                // The default mass grows with the area: 30 x 30 gives 1 and inverseMass 1, and
                // 60 x 30 gives 2 and 0.5.
                this.mass = (1 / 900.0f) * width * height;
            }
            // For a movable cuboid this.mass has already been replaced by the default if it was
            // not positive. A non-movable cuboid keeps the passed mass but gets inverseMass 0.
            inverseMass = 1.0f / this.mass;
        } else {
            inverseMass = 0.0f;
        }

        if (rotatable) {
            // A positive mass is used directly here. Otherwise the same area-based default as
            // for mass is recomputed, so a cuboid that is rotatable but not movable still gets
            // it, even though mass was left as passed.
            if (mass > 0)
                inertia = (1.0f / 3) * mass
                        * (MathUtil.square(dimensions[0]) + MathUtil.square(dimensions[1]));
            else
                inertia = (1.0f / 3) * ((1 / 900.0f) * width * height)
                        * (MathUtil.square(dimensions[0]) + MathUtil.square(dimensions[1]));
            // Worked case: a 30 x 30 cuboid with default mass 1 gives inertia (1/3)·1·(900+900) =
            // 600, so inverseInertia is about 0.00167.
            inverseInertia = 1.0f / inertia;
        } else {
            inverseInertia = 0.0f;
        }

        // The local corners run (+w/2,+h/2), (+w/2,−h/2), (−w/2,−h/2), (−w/2,+h/2). Each pair of
        // neighbours shares a side, and onUpdate writes the corners back in this same order.
        hitPolygon = new Vector2[4];
        cornerPoints = new Point[4];
        hitPolygon[0] = new Vector2(width / 2.0f, height / 2.0f);
        hitPolygon[1] = new Vector2(width / 2.0f, -height / 2.0f);
        hitPolygon[2] = new Vector2(-width / 2.0f, -height / 2.0f);
        hitPolygon[3] = new Vector2(-width / 2.0f, height / 2.0f);
        for (int a = 0; a < cornerPoints.length; a++) {
            // Until the first onUpdate, cornerPoints hold these unscaled local coordinates, not
            // screen positions.
            cornerPoints[a] = new Point(hitPolygon[a]);
        }

        // The half diagonal is padded by 20%; a 30 x 40 cuboid gets 25 · 1.2 = 30. It is computed
        // only here, so later shrinking in updateRemoval does not reduce it.
        boundingRadius = MathUtil.sqrt(
                MathUtil.square(dimensions[0] / 2.0f) + MathUtil.square(dimensions[1] / 2.0f));
        boundingRadius = 1.2f * boundingRadius;

        selectShape();
    } // Cuboid End

    /**
     * Only cuboids constructed after this call pick up the new style, because selectShape runs
     * from the constructor.
     */
    static public void enableHighQuality() {
        highQuality = true;
        qualityLevel = 8;
    }

    // Chooses the shading pattern and allocates the inner points it needs.
    private void selectShape() {
        // Without high quality, a side more than twice the other gives style 3, and anything else
        // gives 9. For example, 70 x 30 gives 3 because 70 > 60, while an exact 60 x 30 gives 9.
        // From this method drawStyle comes out as qualityLevel (0 or 8 as this class sets it), 3
        // or 9.
        if (highQuality) {
            drawStyle = qualityLevel;
        } else if (dimensions[0] > dimensions[1] * 2.0f || dimensions[1] > dimensions[0] * 2.0f) {
            drawStyle = 3;
        } else {
            drawStyle = 9;
        }
        // The array sizes must cover the highest index that draw and onUpdate use for each style.
        // Styles 5, 7 and 8 need index 4, which onUpdate sets to the centre. Style 0 leaves
        // innerPoints null, and that holds up because neither method reads innerPoints for style
        // 0.
        switch (drawStyle) {
            case 0:
                break;
            case 1:
            case 9:
                innerPoints = new Point[4];
                for (int a = 0; a < innerPoints.length; a++) {
                    innerPoints[a] = new Point();
                }
                break;
            case 2:
                innerPoints = new Point[1];
                for (int a = 0; a < innerPoints.length; a++) {
                    innerPoints[a] = new Point();
                }
                break;
            case 3:
            case 4:
                innerPoints = new Point[4];
                for (int a = 0; a < innerPoints.length; a++) {
                    innerPoints[a] = new Point();
                }
                break;
            case 5:
            case 7:
            case 8:
                innerPoints = new Point[5];
                for (int a = 0; a < innerPoints.length; a++) {
                    innerPoints[a] = new Point();
                }
                break;
            case 6:
                innerPoints = new Point[4];
                for (int a = 0; a < innerPoints.length; a++) {
                    innerPoints[a] = new Point();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only delegates to MovingObject. final stops subclasses from changing the tick.
     */
    @Override
    public final void tick() {
        super.tick();
    }

    @Override
    public final void draw(Graphics g) {
        // Every pattern reads points placed by onUpdate and does no geometry of its own. The full
        // rectangle is always filled as two triangles split along the diagonal from corner 0 to
        // corner 2.
        switch (drawStyle) {
            // Paints the two halves either side of the 0–2 diagonal in the two colors.
            case 0:

                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorTo);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                break;

            // Fills the whole rectangle in colorFrom, then paints in colorTo the diamond whose
            // points are the four side midpoints from onUpdate.
            case 1:
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorTo);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[2].x, innerPoints[2].y);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[3].x, innerPoints[3].y,
                        innerPoints[2].x, innerPoints[2].y);
                break;

            // innerPoints[0] is the midpoint of the side from corner 1 to corner 2. The rectangle
            // is fanned from that point into three triangles, and the one toward side 3–0 takes
            // colorTo.
            case 2:
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[0].x, innerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorTo);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[0].x, cornerPoints[0].y);
                break;

            // Same fill order as style 1, but here the inner points form a rectangle with half the
            // width and height, so colorTo covers the central quarter of the area.
            case 3:
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorTo);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[2].x, innerPoints[2].y);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[3].x, innerPoints[3].y,
                        innerPoints[2].x, innerPoints[2].y);
                break;

            // Fills the rectangle in colorTo. colorFrom triangles then join the sides 1–2, 3–0,
            // 0–1 and 2–3 to the inner corners of the half-size rectangle.
            case 4:
                g.setColor(colorTo);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[1].x, cornerPoints[1].y,
                        innerPoints[1].x, innerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[2].x, innerPoints[2].y,
                        cornerPoints[1].x, cornerPoints[1].y);

                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[0].x, innerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y);
                g.fillTriangle(
                        cornerPoints[3].x, cornerPoints[3].y,
                        innerPoints[3].x, innerPoints[3].y,
                        cornerPoints[0].x, cornerPoints[0].y);

                g.fillTriangle(
                        cornerPoints[1].x, cornerPoints[1].y,
                        innerPoints[1].x, innerPoints[1].y,
                        cornerPoints[0].x, cornerPoints[0].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[0].x, innerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y);
                g.fillTriangle(
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[2].x, innerPoints[2].y,
                        cornerPoints[3].x, cornerPoints[3].y);
                g.fillTriangle(
                        cornerPoints[3].x, cornerPoints[3].y,
                        innerPoints[3].x, innerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                break;

            // Tiles the rectangle with no base fill. The two triangles in each pair form the
            // trapezoid between one outer side and the matching side of the half-size inner
            // rectangle. Sides 1–2 and 3–0 are in colorFrom and sides 0–1 and 2–3 in colorTo, and
            // the inner rectangle is then drawn in blendColor.
            case 5:
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[1].x, cornerPoints[1].y,
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[2].x, innerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[2].x, innerPoints[2].y,
                        cornerPoints[1].x, cornerPoints[1].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[3].x, innerPoints[3].y);
                g.fillTriangle(
                        cornerPoints[3].x, cornerPoints[3].y,
                        innerPoints[3].x, innerPoints[3].y,
                        cornerPoints[0].x, cornerPoints[0].y);

                g.setColor(colorTo);
                g.fillTriangle(
                        cornerPoints[1].x, cornerPoints[1].y,
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[0].x, innerPoints[0].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[0].x, innerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y);
                g.fillTriangle(
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[2].x, innerPoints[2].y,
                        innerPoints[3].x, innerPoints[3].y);
                g.fillTriangle(
                        cornerPoints[3].x, cornerPoints[3].y,
                        innerPoints[3].x, innerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);

                g.setColor(blendColor);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[2].x, innerPoints[2].y);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[3].x, innerPoints[3].y,
                        innerPoints[2].x, innerPoints[2].y);

                break;

            // Each colorFrom triangle has one outer side as its base and its apex halfway from
            // that side's midpoint to the centre. The blendColor diamond joins those four apexes.
            case 6:
                g.setColor(colorTo);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[0].x, innerPoints[0].y);
                g.fillTriangle(
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[1].x, innerPoints[1].y);
                g.fillTriangle(
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[2].x, innerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[3].x, innerPoints[3].y);

                g.setColor(blendColor);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[2].x, innerPoints[2].y);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[3].x, innerPoints[3].y,
                        innerPoints[2].x, innerPoints[2].y);

                break;

            // Each colorFrom triangle joins a corner, the midpoint of one of its sides and the
            // centre (innerPoints[4]), going around in the same sense, so half of every quarter is
            // colorFrom.
            case 7:
                g.setColor(colorTo);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[4].x, innerPoints[4].y);
                g.fillTriangle(
                        cornerPoints[1].x, cornerPoints[1].y,
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[4].x, innerPoints[4].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[2].x, innerPoints[2].y,
                        innerPoints[4].x, innerPoints[4].y);
                g.fillTriangle(
                        cornerPoints[3].x, cornerPoints[3].y,
                        innerPoints[3].x, innerPoints[3].y,
                        innerPoints[4].x, innerPoints[4].y);
                break;

            // Each pair of colorFrom triangles fills the whole quarter at corner 2 or corner 0,
            // bounded by the two side midpoints and the centre. The quarters at corners 1 and 3
            // keep the colorTo base.
            case 8:
                g.setColor(colorTo);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[4].x, innerPoints[4].y);
                g.fillTriangle(
                        cornerPoints[2].x, cornerPoints[2].y,
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[4].x, innerPoints[4].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[2].x, innerPoints[2].y,
                        innerPoints[4].x, innerPoints[4].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        innerPoints[3].x, innerPoints[3].y,
                        innerPoints[4].x, innerPoints[4].y);
                break;

            // Over the colorFrom base, colorTo cuts off the triangles at corners 3 and 1 between
            // the midpoints of their two sides, each one eighth of the area.
            case 9:
                g.setColor(colorFrom);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[1].x, cornerPoints[1].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.fillTriangle(
                        cornerPoints[0].x, cornerPoints[0].y,
                        cornerPoints[3].x, cornerPoints[3].y,
                        cornerPoints[2].x, cornerPoints[2].y);
                g.setColor(colorTo);
                g.fillTriangle(
                        innerPoints[0].x, innerPoints[0].y,
                        innerPoints[3].x, innerPoints[3].y,
                        cornerPoints[3].x, cornerPoints[3].y);
                g.fillTriangle(
                        innerPoints[1].x, innerPoints[1].y,
                        innerPoints[2].x, innerPoints[2].y,
                        cornerPoints[1].x, cornerPoints[1].y);
                break;
        }

        // outline
        g.setColor(-1);
        int a;
        // Joins each corner to the next, and the line after the loop closes 3 back to 0. It is
        // drawn after the fills so it stays on top, and it is drawn even when drawStyle matches no
        // case.
        for (a = 1; a < cornerPoints.length; a++) {
            g.drawLine(cornerPoints[a - 1].x, cornerPoints[a - 1].y, cornerPoints[a].x, cornerPoints[a].y);
        }
        // This separate call supplies the closing edge that the loop leaves out.
        g.drawLine(cornerPoints[cornerPoints.length - 1].x, cornerPoints[cornerPoints.length - 1].y, cornerPoints[0].x,
                cornerPoints[0].y);

    } // Cuboid draw End

    @Override
    public void drawOverlay(Graphics g) {
    }

    @Override
    public void drawBackground(Graphics g) {
        // The cuboid is painted in the background pass with the same pattern and outline as draw.
        draw(g);
    }

    @Override
    public final void onUpdate() {
        // a1 is the half-width vector along axes[0] and a2 the half-height vector along axes[1].
        // Both use the current dimensions, so shrinking in updateRemoval shows from the next call
        // on.
        float a1x = (dimensions[0] * axes[0].x) / 2.0f;
        float a1y = (dimensions[0] * axes[0].y) / 2.0f;
        float a2x = (dimensions[1] * axes[1].x) / 2.0f;
        float a2y = (dimensions[1] * axes[1].y) / 2.0f;

        // The corners are set relative to the centre and then shifted by position. Worked case: a
        // 60 x 30 cuboid at (100,50) with axes (1,0) and (0,1) gives (130,65), (130,35), (70,35),
        // (70,65).
        hitPolygon[0].set(a1x + a2x, a1y + a2y);
        hitPolygon[1].set(a1x - a2x, a1y - a2y);
        hitPolygon[2].set(-a1x - a2x, -a1y - a2y);
        hitPolygon[3].set(-a1x + a2x, -a1y + a2y);
        for (int a = 0; a < cornerPoints.length; a++) {
            hitPolygon[a].add(position);
            cornerPoints[a].set(hitPolygon[a].x * worldScale, hitPolygon[a].y * worldScale);
        }

        // hitPolygon stays in world units. From here on a1 and a2 are screen offsets for the inner
        // points, which are measured from screenX and screenY.
        a1x = a1x * worldScale;
        a1y = a1y * worldScale;
        a2x = a2x * worldScale;
        a2y = a2y * worldScale;

        switch (drawStyle) {
            case 0:
                break;
            // Centre plus or minus a1 and a2 gives the midpoints of the four sides.
            case 1:
            case 9:
                innerPoints[0].set(-a1x + screenX, -a1y + screenY);
                innerPoints[1].set(-a2x + screenX, -a2y + screenY);
                innerPoints[2].set(a1x + screenX, a1y + screenY);
                innerPoints[3].set(a2x + screenX, a2y + screenY);
                break;
            case 2:
                // Only the midpoint of the side between corners 1 and 2 is needed.
                innerPoints[0].set(-a2x + screenX, -a2y + screenY);
                break;
            case 3:
            case 4:
                // Halving the offsets places the inner corners in the same order as the outer
                // ones, on a rectangle of half the width and height.
                a1x = (a1x / 2.0f);
                a1y = (a1y / 2.0f);
                a2x = (a2x / 2.0f);
                a2y = (a2y / 2.0f);
                innerPoints[0].set(a1x + a2x + screenX, a1y + a2y + screenY);
                innerPoints[1].set(a1x - a2x + screenX, a1y - a2y + screenY);
                innerPoints[2].set(-a1x - a2x + screenX, -a1y - a2y + screenY);
                innerPoints[3].set(-a1x + a2x + screenX, -a1y + a2y + screenY);
                break;
            case 5:
                a1x = (a1x / 2.0f);
                a1y = (a1y / 2.0f);
                a2x = (a2x / 2.0f);
                a2y = (a2y / 2.0f);
                innerPoints[0].set(a1x + a2x + screenX, a1y + a2y + screenY);
                innerPoints[1].set(a1x - a2x + screenX, a1y - a2y + screenY);
                innerPoints[2].set(-a1x - a2x + screenX, -a1y - a2y + screenY);
                innerPoints[3].set(-a1x + a2x + screenX, -a1y + a2y + screenY);
                // The centre is set for style 5 as well.
                innerPoints[4].set(screenX, screenY);
                break;
            case 6:
                // After halving, these are the side midpoints of the half-size rectangle, which
                // are the diamond points that draw uses for style 6.
                a1x = (a1x / 2.0f);
                a1y = (a1y / 2.0f);
                a2x = (a2x / 2.0f);
                a2y = (a2y / 2.0f);
                innerPoints[0].set(-a1x + screenX, -a1y + screenY);
                innerPoints[1].set(-a2x + screenX, -a2y + screenY);
                innerPoints[2].set(a1x + screenX, a1y + screenY);
                innerPoints[3].set(a2x + screenX, a2y + screenY);
                break;
            case 7:
            case 8:
                // These are the full side midpoints plus the centre in index 4. Styles without a
                // case here leave innerPoints untouched.
                innerPoints[0].set(-a1x + screenX, -a1y + screenY);
                innerPoints[1].set(-a2x + screenX, -a2y + screenY);
                innerPoints[2].set(a1x + screenX, a1y + screenY);
                innerPoints[3].set(a2x + screenX, a2y + screenY);
                innerPoints[4].set(screenX, screenY);
                break;
        }
    }

    @Override
    public void updateRemoval() {
        // Runs only while the object is disabled and being removed. Each call shrinks maxSpeed and
        // the sides by 20%. A side of 20 goes 16, 12.8, 10.24, 8.19, so the fourth call ends
        // removal and resets maxSpeed to 20. The shape choice, mass terms and boundingRadius from the
        // constructor are left as they were.
        if (!enabled && removing) {
            maxSpeed *= 0.8f;
            for (int a = 0; a < dimensions.length; a++) {
                dimensions[a] *= 0.8f;
                // The break also skips the shrink of any later side in this call. Worked case: a
                // 20 x 40 cuboid stops when the width reaches 8.19, while the height stays at
                // 20.48 instead of dropping to 16.38.
                if (dimensions[a] < 10.0f) {
                    removing = false;
                    maxSpeed = 20.0f;
                    break;
                }
            }
        }
    }

    @Override
    public final void tickAndUpdate() {
        // Only delegates to MovingObject; final keeps that behaviour fixed for subclasses.
        super.tickAndUpdate();
    }

} // Cuboid End
