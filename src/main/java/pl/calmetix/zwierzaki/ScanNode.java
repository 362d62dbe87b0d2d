/*
 * Holds an edge id, a polygon flag and a float sort key, linked both ways to neighbouring nodes.
 */
package pl.calmetix.zwierzaki;

final class ScanNode {
	public int edgeId;
	public boolean firstPolygon;
	public float sortKey;
	public ScanNode next;
	public ScanNode prev;

	public ScanNode(int edgeId, boolean firstPolygon, float sortKey) {
		this.edgeId = edgeId;
		this.firstPolygon = firstPolygon;
		this.sortKey = sortKey;
	}
}
