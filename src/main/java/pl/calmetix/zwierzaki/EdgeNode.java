/*
 * Holds one (from, to) int pair and the next node of a chain.
 */
package pl.calmetix.zwierzaki;

final class EdgeNode {
	public int from;
	public int to;
	public EdgeNode next;

	public EdgeNode(int from, int to, EdgeNode next) {
		this.from = from;
		this.to = to;
		this.next = next;
	}
}
