/*
 * A plain record of one edge crossing between two polygons, with every field public and set either
 * by the full constructor or directly after the empty one.
 */
package pl.calmetix.zwierzaki;

/**
 * One crossing of an edge of the first polygon (indexA) with an edge of the second (indexB), as
 * ShapeCollider.findEdgeIntersections finds it. swapped: the first edge starts on the positive
 * side of the second; atEdgeEnd: the crossing lies at an edge end.
 */
public class ContactPoint {
	public int indexA, indexB;
	public Vector2 point;
	public boolean swapped, atEdgeEnd;

	public ContactPoint() {
	}

	public ContactPoint(int indexA, int indexB, Vector2 point, boolean swapped, boolean atEdgeEnd) {
		this.indexA = indexA;
		this.indexB = indexB;
		this.point = point;
		this.swapped = swapped;
		this.atEdgeEnd = atEdgeEnd;
	}
}
