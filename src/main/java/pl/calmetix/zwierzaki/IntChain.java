/*
 * Keeps ints in two singly linked lists. add prepends to primary without checking for duplicates.
 * remove unlinks only the first match from primary and prepends it to secondary. contains and
 * toArray read both lists, and callers empty secondary by assigning null to the field directly.
 */
package pl.calmetix.zwierzaki;

/**
 * Singly linked set of ints. New values go to the primary list; removed values
 * are moved to the secondary list.
 */
final class IntChain {
	IntNode secondary;
	private IntNode primary;

	IntChain() {
	}


	public final void add(int value) {
		primary = new IntNode(value, primary);
	}


	/**
	 * Counts both lists to size the array, then copies primary followed by secondary, each newest
	 * first; e.g. add 1 then add 2 gives [2, 1].
	 */
	public final int[] toArray() {
		int i = 0;
		IntNode node = primary;

		while (node != null) {
			++i;
			node = node.next;
		}

		node = secondary;

		while (node != null) {
			++i;
			node = node.next;
		}

		int[] values = new int[i];
		node = primary;

		for (i = 0; node != null; ++i) {
			values[i] = node.value;
			node = node.next;
		}

		node = secondary;

		while (node != null) {
			values[i] = node.value;
			node = node.next;
			++i;
		}

		return values;
	}


	/**
	 * A value absent from primary leaves both lists unchanged, even when it is already in
	 * secondary.
	 */
	public final void remove(int value) {
		if (primary != null) {
			if (primary.value == value) { primary = primary.next; secondary = new IntNode(value, secondary); }
			else {
				IntNode node = primary.next;

				for (IntNode previous = primary; node != null; node = node.next) {
					if (node.value == value) {
						previous.next = node.next;
						secondary = new IntNode(value, secondary);
						return;
					}

					previous = node;
				}
			}
		}
	}


	public final boolean contains(int value) {
		IntNode node = primary;

		while (node != null) {
			if (node.value == value) return true;
			node = node.next;
		}

		node = secondary;

		do {
			if (node == null) return false;
			if (node.value == value) break;
			node = node.next;
		} while (true);

		return true;
	}
}
