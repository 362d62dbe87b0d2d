/*
 * Holds one int value and the next node of a singly linked chain.
 */
package pl.calmetix.zwierzaki;

final class IntNode {
	public int value;
	public IntNode next;

	public IntNode(int value, IntNode next) {
		this.value = value;
		this.next = next;
	}
}
