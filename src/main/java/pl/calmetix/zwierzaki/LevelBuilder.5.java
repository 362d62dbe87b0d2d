package pl.calmetix.zwierzaki;
import java.util.Vector;

final public class LevelBuilder extends Screen2 {

	protected static int paintGroup = -1;

	protected int frameCounter;

	protected static int state;

	private PixelImage[] cellsBuffer;

	private int tileStart;

	private int[][] cornerPoints;

	private Marker2 player2;
	
	private PixelImage cursorCell;

	private float parallaxX;

	private float parallaxZ;

	private int edgeX;

	private int baseY;

	private int clampX;

	private int clampY;

	private int clampZ;

	protected int characterType;

	protected PixelImage[] sprites;


	private final int tileWidth;
	private final int tileOverlap;
	private final int tileHeight2;


	private void paintLayer(Painter painter) {
		if (sprites != null) {
			// Needs sprites to hold at least four images.
			painter.drawRegion(
					sprites[0],
					Math.max(tileWidth - clampX + tileOverlap, 0) + 0,
					0,
					Math.min(clampX + tileOverlap, tileWidth),
					Math.max(0, (tileHeight2 << 1) - clampY),
					0,
					0,
					clampY,
					0
			);
			
			PixelImage sprite1 = sprites[1];
			int width = Math.max(0, tileWidth - clampX - tileOverlap);
			int height = Math.max(0, (tileHeight2 << 1) - clampY);
			int clampX2 = clampX;
			painter.drawRegion(sprite1, 0, 0, width, height, 0, 0 + clampX2 + tileOverlap, clampY, 0);
			painter.drawRegion(
					sprites[2],
					Math.max(tileWidth - clampX + tileOverlap, 0) + 0,
					Math.max(0, tileHeight2 - clampY),
					Math.min(clampX + tileOverlap, tileWidth),
					Math.min(clampY, tileHeight2),
					0,
					0,
					0,
					0
			);
			PixelImage sprite3 = sprites[3];
			int height2 = Math.max(0, tileHeight2 - clampY);
			int width2 = Math.max(0, tileWidth - clampX - tileOverlap);
			int min = Math.min(tileHeight2, clampY);
			int clampX3 = clampX;
			painter.drawRegion(sprite3, 0, height2, width2, min, 0, 0 + clampX3 + tileOverlap, 0, 0);
		}
		if (state == 14) {
			// Orb displacement from its start point, scaled by worldScale and truncated to whole
			// pixels.
			int orbX = (int) ((player2.points[0].x - player2.startX) * MovingObject.worldScale);
			int orbY = (int) ((player2.points[0].y - player2.startY) * MovingObject.worldScale);
			if (this.cellsBuffer != null) {
				// Cells move by parallaxZ times the orb's horizontal displacement, opposite to it.
				int offsetX = clampZ - (int) (parallaxZ * orbX);
				painter.translate(offsetX, baseY + orbY);
				for (int i = 0; i < this.cornerPoints.length; i++) {
					// Culls cells outside the view: drawn only if its span [x, x + tileStart)
					// overlaps the visible range [-offsetX, -offsetX + ScreenMetrics.width).
					if (this.cornerPoints[i][0] + tileStart > -offsetX && this.cornerPoints[i][0] < -offsetX + ScreenMetrics.width) {
						// Two consecutive corner points share one image, so cellsBuffer needs at
						// least (cornerPoints.length + 1) / 2 entries.
						painter.drawImage(this.cellsBuffer[i>>1], this.cornerPoints[i][0], this.cornerPoints[i][1], 0);
					}
				}
				// Undoes the translation exactly, so later drawing is not shifted.
				painter.translate(-offsetX, -baseY - orbY);
			}
			if (cursorCell != null) {
				// repeated horizontally, wrapping every tileWidth pixels
				painter.drawImage(cursorCell, edgeX - (edgeX / tileWidth) * tileWidth + orbX, ScreenMetrics.height + baseY + orbY, 36);
				painter.drawImage(cursorCell, edgeX - (edgeX / tileWidth + 1) * tileWidth + orbX, ScreenMetrics.height + baseY + orbY, 36);
				// A third copy one tile to the right covers the gap the orbX shift can open. With
				// edgeX 250 and tileWidth 100, copies land at 50, -50 and 150. Division truncates
				// toward zero, so edgeX -30 gives -30, -130 and 70.
				painter.drawImage(cursorCell, edgeX - (edgeX / tileWidth -1) * tileWidth + orbX, ScreenMetrics.height + baseY + orbY, 36);
			}
		} else {
			if (this.cellsBuffer != null) {
				painter.translate(clampZ, baseY);
				for (int i = 0; i < this.cornerPoints.length; i++) {
					if (this.cornerPoints[i][0] + tileStart > -clampZ && this.cornerPoints[i][0] < -clampZ + ScreenMetrics.width) {
						painter.drawImage(this.cellsBuffer[i>>1], this.cornerPoints[i][0], this.cornerPoints[i][1], 0);
					}
				}
				painter.translate(-clampZ, -baseY);
			}
			if (cursorCell != null) {
				painter.drawImage(cursorCell, edgeX - (edgeX / tileWidth) * tileWidth, ScreenMetrics.height + baseY, 36);
				painter.drawImage(cursorCell, edgeX - (edgeX / tileWidth + 1) * tileWidth, ScreenMetrics.height + baseY, 36);
			}
		}
	}
	
	private RigidBodyComposite createShape(int ys, int x) {
		// Rounds down to a multiple of 14 so the /14 fractions below divide exactly: ys 100 gives
		// 98, and 3*98/14 is 21.
		int cellHeight = ys - ys % 14;
		
		Vector parts = new Vector();
		float density = 1.0f;
		
		addShape(parts, density, 40, cellHeight, 20, -cellHeight / 2f, 0, 1);

		addPiece(parts, density, 0, 0, 40, -10, 40, 0, 20, -cellHeight - 5, 1);
		
		addPiece(parts, density, 0, 0, 20, -3*(cellHeight)/14, 20, 2*(cellHeight)/14, -10, 25f*cellHeight/140f + -cellHeight, 1);
		
		addPiece(parts, density, 0, 0, 48, -6 * cellHeight / 14, 48, 0, -24, 8f*cellHeight/14f + -cellHeight, 1);

		
		addShape(parts, density, 24, 3*cellHeight/14, -12, -15f*cellHeight/140f, 0, 1);
		
		addPiece(parts, density, 0, 0, 24, 0, 24, 15*cellHeight/140, -36, -22.5f*cellHeight/140f, 1);

		addPiece(parts, density, 0, 0, 12, -15 * cellHeight / 140, 12, 0, -30, - 7.5f*cellHeight/140f, 1);
		

		addShape(parts, density, 76, 4*cellHeight/14, 2, 2*cellHeight/14, 0, 1);
		
		addPiece(parts, density, 0, 0, 76, 0, 0, 3*cellHeight/14, 1.99f, cellHeight*55/140f, 1);
		
		addPiece(parts, density, 0, 0, -88, cellHeight*14/14, -60, cellHeight*3/14*4/5-1, -4, cellHeight*7/14+cellHeight*40/140f, 1);

		// This piece uses twice the density of the others.
		addPiece(parts, 2*density, 0, 0, 0, cellHeight*14/14, -88, cellHeight*14/14, -4, cellHeight*7/14+cellHeight*40/140f, 1);
		
		// For cellHeight 98, y is -(28 + 98) = -126.
		int y = -(int) (cellHeight*40/140f + cellHeight*14/14);
		RigidBodyComposite shape = new RigidBodyComposite(parts, false, false);
		shape.setPosition(shape.position.x + 0 + x, y + shape.position.y + 0);
		return shape;
	}

}
