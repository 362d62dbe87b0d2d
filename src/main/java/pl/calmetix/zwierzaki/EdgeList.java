/*
 * Keeps (from, to) int pairs in a prepend-only linked list with a count.
 */
package pl.calmetix.zwierzaki;

final class EdgeList {
	EdgeNode head;
	int count;

	EdgeList() {
		count = 0;
	}


	public final void addEdge(int from, int to) {
		head = new EdgeNode(from, to, head);
		++count;
	}
}
