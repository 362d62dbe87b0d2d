package pl.calmetix.zwierzaki;

/**
 * Sweep entry for edge edgeId; clipPolygons walks it through prev and next.
 */
final class ScanNode {
	public int edgeId;
	public boolean isLeft;
	public float sortKey;
	public ScanNode next;
	public ScanNode prev;

	public ScanNode(int i, boolean flag, float f) {
		edgeId = i;
		isLeft = flag;
		sortKey = f;
	}
}
