/*
 * Breaks a three-cornered soft body into pieces when it is hit hard enough. applyHit adds damage
 * to phase and traces crack points in body-local space from the hit point: a fan of eight rays for
 * an edge hit, or three rays for a corner hit, each tested against the sides away from the hit
 * with ShapeCollider.intersectSegments. Once phase reaches 4, the body and any owner are hidden,
 * the crack points are placed around position, and the body is cut into pieces. The pieces are
 * stored three vertices each in triangles, each with an outward vector in centers. onAfterUpdate
 * keeps the crack points in screen space for drawOverlay, drawBackground fills the pieces, and
 * updateRemoval hands pieces and vectors to updateParticles.
 */
package pl.calmetix.zwierzaki;

public final class BlobBody extends SoftTriangle {
    /**
     * Piece vertices, three per piece, so piece i uses slots 3i to 3i + 2; null until applyHit
     * breaks the body.
     */
    private Vector2[] triangles;
    /**
     * One outward vector of length 70 per piece, index i matching piece i in triangles.
     */
    private Vector2[] centers;
    /**
     * Number of live crack points in localPoints, slot 0 being the start point: 9 after an edge
     * hit, 4 after a corner hit, 0 before any qualifying hit.
     */
    private int vertexCount = 0;
    /**
     * Side index each crack point ended on; slot 0 holds the hit edge, but only after an edge hit.
     */
    private int[] anchorIndices;
    /**
     * Crack points after rotation and translation: applyHit fills them around position when
     * breaking, and onAfterUpdate refills them around screenX and screenY.
     */
    private Point[] transformedAuxPoints;
    /**
     * Crack points in body-local space; the ten slots cover the nine-point edge fan.
     */
    private Vector2[] localPoints;

    public BlobBody(float mass, int x1, int y1, int x2, int y2, int x3, int y3, boolean movable, boolean rotatable, int layer) {
        super(mass, x1, y1, x2, y2, x3, y3, movable, rotatable);
        this.layer = layer;
        this.anchorIndices = new int[10];
        this.transformedAuxPoints = new Point[10];
        this.localPoints = new Vector2[10];
        for (int i = 0; i < this.transformedAuxPoints.length; i++) {
            this.transformedAuxPoints[i] = new Point();
            this.localPoints[i] = new Vector2();
        }
        setToughness(layer);
    }

    /**
     * Replaces any earlier pieces: triangles gets three fresh vertices per piece and centers one
     * fresh vector per piece.
     */
    private void allocateShape(int triangleCount) {
        this.triangles = new Vector2[triangleCount * 3];
        this.centers = new Vector2[triangleCount];
        for (int i = 0; i < triangles.length / 3; i++) {
            centers[i] = new Vector2();
        }
        for (int i = 0; i < this.triangles.length; i++) {
            this.triangles[i] = new Vector2();
        }
    }

    @Override
    public final void applyHit(float[] hitPoint, float impact, int state) {
        boolean isTouched;

        // Runs after a particle hit, when the impact speed beats toughness, or once phase has reached 4.
        // It never runs while hidden.
        if ((this.hitByParticle || Math.abs(impact) > super.toughness || super.phase >= 4) && !super.hidden) {
            float rotationRadius;
            int angleIndex;
            float angleStep;

            // Each call adds at least 1, and more for hard hits: |impact| = 3 * toughness adds 3.
            // The shape breaks once phase reaches 4.
            this.phase += Math.max(1.0f, Math.abs(impact) / super.toughness);
            this.hitByParticle = false;

            // hitPoint is read as an offset from the body's position, so only the rotation is
            // undone and no translation is subtracted.
            Matrix2 invertedRotation = new Matrix2();
            invertedRotation.invert(super.transform);
            Vector2 localVertex0 = new Vector2();
            localVertex0.set(
                invertedRotation.m01 * hitPoint[1] + invertedRotation.m00 * hitPoint[0],
                invertedRotation.m10 * hitPoint[0] + invertedRotation.m11 * hitPoint[1]
            );
            this.localPoints[0].set(localVertex0.x, localVertex0.y);

            // Twice boundingRadius, so when that radius bounds the shape a ray from the hit point
            // reaches past the far side before it is tested.
            rotationRadius = super.boundingRadius * 2.0f;

            boolean nearCorner = false;
            int targetEdge = -1;
            // States of 100 and above name a corner directly
            if (state < 100) {
                for (int idx = 0; idx < super.corners.length; idx++) {
                    // A hit within 5 units of a corner counts as a corner hit. state becomes −1,
                    // so the later state ≥ 0 branch is skipped for it.
                    if (this.localPoints[0].isNear(super.corners[idx], 5.0f)) {
                        nearCorner = true;
                        targetEdge = idx;
                        state = -1;
                        break;
                    }
                }
                isTouched = !nearCorner;
            } else {
                targetEdge = state - 100;
                state = -1;
                isTouched = false;
            }

            if (isTouched) {
                // Hit on an edge: fan of points over a half circle facing into the shape
                int edgeCount = 9;
                this.vertexCount = edgeCount;
                // Here state must be an edge index from 0 to 2: it indexes edgeNormals below and
                // is kept as the hit edge.
                this.anchorIndices[0] = state;

                float angleSum = 3.1415927f;
                angleStep = 3.1415927f / edgeCount;
                // startAngle works out to (π − 7π/9) / 2 = π/9, so the eight rays lie at π/9, 2π/9
                // … 8π/9, a π/9 margin from both ends of the half circle.
                float startAngle = (angleSum - (edgeCount - 2) * angleStep) / 2.0f;
                for (int i = 1; i < this.vertexCount; i++) {
                    this.localPoints[i].set(
                        MathUtil.cos(startAngle) * rotationRadius,
                        MathUtil.sin(startAngle) * rotationRadius
                    );
                    startAngle += angleStep;
                    // This aliases localPoints[i], but both new coordinates are computed from the
                    // old ones before set runs. An angle of π/2 would map to −rotationRadius times
                    // the edge normal, and the eight rays straddle that direction.
                    Vector2 directionToPoint = this.localPoints[i];
                    directionToPoint.set(
                        this.localPoints[i].x * super.edgeNormals[state].y - super.edgeNormals[state].x * this.localPoints[i].y,
                        (-super.edgeNormals[state].x * this.localPoints[i].x) - super.edgeNormals[state].y * this.localPoints[i].y
                    );
                    // Each ray then starts at the hit point rather than at the body's origin.
                    this.localPoints[i].add(this.localPoints[0]);
                }

                // Worked for state 0: edgeA is 1, edgeB and edgeC are both 2, and edgeD is 0. The
                // two segments tested are therefore corners 1 to 2, then corners 2 to 0, the sides
                // other than the hit edge.
                int edgeA = (state + 1) % 3;
                int edgeB = (edgeA + 1) % 3;
                int edgeC = (edgeA + 1) % 3;
                int edgeD = (edgeC + 1) % 3;
                for (int i = 1; i < this.vertexCount; i++) {
                    // localPoints[i] is passed as both the ray end and the last argument. A ray
                    // that meets the side from corners[edgeA] to corners[edgeB] is tagged edgeA.
                    // Any other ray is tested against the next side and tagged edgeC, whatever
                    // that test returns.
                    if (ShapeCollider.intersectSegments(
                        super.corners[edgeA],
                        super.corners[edgeB],
                        this.localPoints[0],
                        this.localPoints[i],
                        this.localPoints[i]
                    )) {
                        this.anchorIndices[i] = edgeA;
                    } else {
                        ShapeCollider.intersectSegments(
                            super.corners[edgeC],
                            super.corners[edgeD],
                            this.localPoints[0],
                            this.localPoints[i],
                            this.localPoints[i]
                        );
                        this.anchorIndices[i] = edgeC;
                    }
                }
            } else {
                // Hit on a corner: three rays splitting the corner's angle
                this.vertexCount = 4;
                // For a corner hit the crack starts exactly at the corner, not at the reported hit
                // point.
                this.localPoints[0].set(super.corners[targetEdge].x, super.corners[targetEdge].y);

                Vector2 normalA = new Vector2();
                Vector2 normalB = new Vector2();
                int normalIndex = 0;
                // normalIndex is the edge before targetEdge, wrapping from 0 to 2.
                if (targetEdge == 0) {
                    normalIndex = 2;
                } else {
                    normalIndex = targetEdge - 1;
                }

                normalA.set(-super.edgeNormals[targetEdge].y, super.edgeNormals[targetEdge].x);
                normalB.set(super.edgeNormals[normalIndex].y, -super.edgeNormals[normalIndex].x);

                // By the half-angle formulas, sinTheta and cosTheta are the sine and cosine of
                // half the angle whose cosine is dot. Example: dot 0 (a 90° angle) gives both ≈
                // 0.707, which is 45°.
                float dot = normalA.dot(normalB);
                float sinTheta = MathUtil.sqrt((1.0f - dot) / 2.0f);
                float cosTheta = MathUtil.sqrt((1.0f + dot) / 2.0f);
                float baseX = normalB.x - normalB.y * 0.0f;
                float baseY = normalB.y + normalB.x * 0.0f;
                // The zero-weighted terms leave baseX and baseY equal to normalB. Ray 1 is that
                // direction turned through the half angle, at rotationRadius.
                float rotatedX0 = baseX * cosTheta + baseY * sinTheta;
                float rotatedY0 = baseY * cosTheta - sinTheta * baseX;
                this.localPoints[1].set(rotatedX0 * rotationRadius, rotatedY0 * rotationRadius);

                // The same formulas applied to cosTheta give the quarter angle, and rays 2 and 3
                // turn ray 1 by it each way. For a 90° corner, cosHalf ≈ 0.924 and sinHalf ≈ 0.383
                // (22.5°), so the three rays sit 22.5° apart.
                float sinHalf = MathUtil.sqrt((1.0f - cosTheta) / 2.0f);
                float cosHalf = MathUtil.sqrt((1.0f + cosTheta) / 2.0f);

                this.localPoints[2].set(
                    ((rotatedX0 * cosHalf) + (rotatedY0 * sinHalf)) * rotationRadius,
                    ((rotatedY0 * cosHalf) - (rotatedX0 * sinHalf)) * rotationRadius
                );
                this.localPoints[3].set(
                    rotationRadius * ((rotatedX0 * cosHalf) + (rotatedY0 * (-sinHalf))),
                    (cosHalf * rotatedY0 - rotatedX0 * (-sinHalf)) * rotationRadius
                );

                // edgeA is the side running from corners[targetEdge + 1] to corners[targetEdge +
                // 2], mod 3, the one not touching the corner. All three rays are tagged with it
                // and tested only against it.
                int edgeA = (targetEdge + 1) % 3;
                int edgeBIndex = (edgeA + 1) % 3;
                for (int i = 1; i < this.vertexCount; i++) {
                    this.localPoints[i].add(this.localPoints[0]);
                    this.anchorIndices[i] = edgeA;
                }
                for (int i = 1; i < this.vertexCount; i++) {
                    ShapeCollider.intersectSegments(
                        super.corners[edgeA],
                        super.corners[edgeBIndex],
                        this.localPoints[0],
                        this.localPoints[i],
                        this.localPoints[i]
                    );
                }
                // Slots 4 to 9 may still hold points from an earlier nine-point fan, so they are
                // reset to the corner.
                for (int i = this.vertexCount; i < this.localPoints.length; i++) {
                    this.localPoints[i].set(this.localPoints[0]);
                }
            }

            // Breaking happens only once phase reaches 4. The crack points are then placed with
            // position, not with the screen offset that onAfterUpdate uses.
            if (super.phase >= 4) {
                super.hidden = true;
                if (super.attached) {
                    super.owner.hidden = true;
                }

                for (int i = 0; i < this.vertexCount; i++) {
                    this.transformedAuxPoints[i].setTransformed(super.transform, this.localPoints[i]);
                    this.transformedAuxPoints[i].translate(super.position.x, super.position.y);
                }

                // Only edge hits reach here with state ≥ 0, because both corner paths set it to
                // −1. They make vertexCount + 1 = 10 pieces: two beside the hit edge, seven fan
                // slices, and a last slot.
                if (state >= 0) {
                    angleIndex = this.vertexCount + 1;
                    allocateShape(angleIndex);

                    int edgeA = (state + 1) % 3;
                    // Piece 0 joins the hit point, hitPolygon[state] and the first ray end. Piece
                    // 8 does the same with hitPolygon[edgeA] and the last ray end.
                    this.triangles[0].set(this.transformedAuxPoints[0]);
                    this.triangles[1].set(super.hitPolygon[state]);
                    this.triangles[2].set(this.transformedAuxPoints[1]);

                    this.triangles[(angleIndex - 2) * 3].set(this.transformedAuxPoints[0]);
                    this.triangles[((angleIndex - 2) * 3) + 1].set(super.hitPolygon[edgeA]);
                    this.triangles[((angleIndex - 2) * 3) + 2].set(this.transformedAuxPoints[this.vertexCount - 1]);

                    // Slices 1 to 7 join each pair of neighbouring ray ends to the hit point.
                    for (int i = 1; i < (angleIndex - 2); i++) {
                        this.triangles[i * 3].set(this.transformedAuxPoints[0]);
                        this.triangles[(i * 3) + 1].set(this.transformedAuxPoints[i]);
                        this.triangles[(i * 3) + 2].set(this.transformedAuxPoints[i + 1]);
                        // When neighbouring rays end on different sides, the last piece fills the
                        // corner both sides share. Anchors 1 and 2 give diff 1 and sum 3, so (3 +
                        // 1) / 2 = 2. Anchors 0 and 1 give 1. Anchors 0 and 2 give diff 2 and keep
                        // 0.
                        if (this.anchorIndices[i] != this.anchorIndices[i + 1]) {
                            int diff = Math.abs(this.anchorIndices[i] - this.anchorIndices[i + 1]);
                            int sum = this.anchorIndices[i] + this.anchorIndices[i + 1];
                            int oppositeEdge = 0;
                            if (diff == 1) {
                                oppositeEdge = (sum + 1) / 2;
                            }
                            this.triangles[((angleIndex - 1) * 3) + 2].set(super.hitPolygon[oppositeEdge]);
                            this.triangles[(angleIndex - 1) * 3].set(this.transformedAuxPoints[i]);
                            this.triangles[((angleIndex - 1) * 3) + 1].set(this.transformedAuxPoints[i + 1]);
                        }
                    }

                    // When the outermost rays end on the same side, the last piece takes the far
                    // corner instead. Example: hit edge 0 with rays on side 1 gives oppositeEdge 3
                    // − 1 = 2, so the piece joins hitPolygon[2], hitPolygon[0] and the outer ray
                    // end that scores higher along edgeNormals[2] from corners[2]. A tie picks ray
                    // 1.
                    if (this.anchorIndices[1] == this.anchorIndices[this.vertexCount - 1]) {
                        int sum = this.anchorIndices[1] + this.anchorIndices[0];
                        int oppositeEdge = 3 - sum;
                        Vector2 vectorToCorner = new Vector2();
                        vectorToCorner.setDifference(this.localPoints[1], super.corners[oppositeEdge]);
                        float scoreA = vectorToCorner.dot(super.edgeNormals[oppositeEdge]);
                        vectorToCorner.setDifference(this.localPoints[this.vertexCount - 1], super.corners[oppositeEdge]);
                        float scoreB = vectorToCorner.dot(super.edgeNormals[oppositeEdge]);

                        int pointIndex = 1;
                        if (scoreA < scoreB) {
                            pointIndex = this.vertexCount - 1;
                        }

                        this.triangles[(angleIndex - 1) * 3].set(this.transformedAuxPoints[pointIndex]);
                        this.triangles[((angleIndex - 1) * 3) + 2].set(super.hitPolygon[oppositeEdge]);
                        int nextEdge = (oppositeEdge + 1) % 3;
                        this.triangles[((angleIndex - 1) * 3) + 1].set(super.hitPolygon[nextEdge]);
                    }
                } else {
                    // A corner hit gives four pieces. Two lie between the middle ray (point 1) and
                    // each side ray. The other two join each side ray to one end of the side
                    // opposite the corner.
                    angleIndex = this.vertexCount;
                    allocateShape(angleIndex);
                    this.triangles[0].set(this.transformedAuxPoints[0]);
                    this.triangles[1].set(this.transformedAuxPoints[1]);
                    this.triangles[2].set(this.transformedAuxPoints[2]);
                    this.triangles[3].set(this.transformedAuxPoints[0]);
                    this.triangles[4].set(this.transformedAuxPoints[1]);
                    this.triangles[5].set(this.transformedAuxPoints[3]);

                    int edgeA = this.anchorIndices[1];
                    int edgeB = (edgeA + 1) % 3;
                    this.triangles[6].set(this.transformedAuxPoints[0]);
                    this.triangles[7].set(this.transformedAuxPoints[2]);
                    this.triangles[8].set(super.hitPolygon[edgeA]);
                    this.triangles[9].set(this.transformedAuxPoints[0]);
                    this.triangles[10].set(this.transformedAuxPoints[3]);
                    this.triangles[11].set(super.hitPolygon[edgeB]);
                }

                // Outward direction of each piece, from the hit point to the middle of its far side
                Vector2 direction = new Vector2();
                // Every vector has length 70. The edge case's last piece does not start at the hit
                // point, yet its vector is still measured from the hit point.
                for (int i = 0; i < angleIndex; i++) {
                    direction.setSum(this.triangles[(i * 3) + 1], this.triangles[(i * 3) + 2]);
                    direction.scale(0.5f);
                    direction.set(direction.x - this.transformedAuxPoints[0].x, direction.y - this.transformedAuxPoints[0].y);
                    direction.normalize();
                    direction.scale(70.0f);
                    this.centers[i].set(direction);
                }
            } else if (MovingObject.worldScale != 1.0f) {
                for (int i = 0; i < this.vertexCount; i++) {
                    this.localPoints[i].scale(MovingObject.worldScale);
                }
            }
        }
    }

    @Override
    public final void drawOverlay(Graphics graphics) {
        graphics.setColor(-1);
        // One line per ray, from the start point to its end, in the screen coordinates last set by
        // onAfterUpdate.
        for (int i = 1; i < this.vertexCount; i++) {
            graphics.drawLine(this.transformedAuxPoints[0].x, this.transformedAuxPoints[0].y, this.transformedAuxPoints[i].x, this.transformedAuxPoints[i].y);
        }
    }

    @Override
    public final void drawBackground(Graphics graphics) {
        // triangles is set only when the body breaks, so this may run only after that. Coordinates
        // are scaled by worldScale and cast to int, which truncates toward zero, and each piece is
        // filled with colorFrom before its three sides are outlined.
        int triangleCount = this.triangles.length / 3;

        for (int i = 0; i < triangleCount; i++) {
            graphics.setColor(super.colorFrom);
            graphics.fillTriangle(
                (int) (MovingObject.worldScale * this.triangles[i * 3].x),
                (int) (MovingObject.worldScale * this.triangles[i * 3].y),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 1].x),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 1].y),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 2].x),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 2].y)
            );
            graphics.setColor(-1);
            graphics.drawLine(
                (int) (MovingObject.worldScale * this.triangles[i * 3].x),
                (int) (MovingObject.worldScale * this.triangles[i * 3].y),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 1].x),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 1].y)
            );
            graphics.drawLine(
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 1].x),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 1].y),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 2].x),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 2].y)
            );
            graphics.drawLine(
                (int) (MovingObject.worldScale * this.triangles[i * 3].x),
                (int) (MovingObject.worldScale * this.triangles[i * 3].y),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 2].x),
                (int) (MovingObject.worldScale * this.triangles[(i * 3) + 2].y)
            );
        }
    }

    @Override
    public final void onAfterUpdate() {
        // Runs after each update so the crack lines follow the body's current rotation and screen
        // position; only the first vertexCount slots change.
        for (int i = 0; i < this.vertexCount; i++) {
            this.transformedAuxPoints[i].setTransformed(super.transform, this.localPoints[i]);
            this.transformedAuxPoints[i].translate(super.screenX, super.screenY);
        }
    }

    @Override
    public final void updateRemoval() {
        // Passes the pieces with their outward vectors, index i of centers matching piece i of
        // triangles.
        updateParticles(this.triangles, this.centers);
    }
}
