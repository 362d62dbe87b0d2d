package pl.calmetix.zwierzaki;

/**
 * Singly linked set of ints. New values go to the primary list; removed values
 * are moved to the secondary list.
 */
final class IntChain {
	IntNode secondary;
	private IntNode primary;

	private IntChain() {
	}

	IntChain(byte b) {
		this();
	}


	public final void add(int i) {
		primary = new IntNode(i, primary);
	}


	/**
	 * Primary values come first, newest first, then secondary values, newest first; an empty chain
	 * gives a zero-length array.
	 */
	public final int[] toArray() {
		int i = 0;
		IntNode inode = primary;

		while (inode != null) {
			++i;
			inode = inode.next;
		}

		inode = secondary;

		while (inode != null) {
			++i;
			inode = inode.next;
		}

		int[] ai = new int[i];
		inode = primary;

		for (i = 0; inode != null; ++i) {
			ai[i] = inode.value;
			inode = inode.next;
		}

		inode = secondary;

		while (inode != null) {
			ai[i] = inode.value;
			inode = inode.next;
			++i;
		}

		return ai;
	}


	/**
	 * Only the first match is removed; a value not found leaves both lists unchanged.
	 */
	public final void remove(int i) {
		if (primary != null) {
			if (primary.value == i) { primary = primary.next; secondary = new IntNode(i, secondary); }
			else {
				IntNode inode1 = primary.next;

				for (IntNode inode = primary; inode1 != null; inode1 = inode1.next) {
					if (inode1.value == i) {
						inode.next = inode1.next;
						secondary = new IntNode(i, secondary);
						return;
					}

					inode = inode1;
				}
			}
		}
	}


	/**
	 * Checks both lists, so a value moved to secondary still counts as present.
	 */
	public final boolean contains(int i) {
		IntNode inode = primary;

		while (inode != null) {
			if (inode.value == i) return true;
			inode = inode.next;
		}

		inode = secondary;

		do {
			if (inode == null) return false;
			if (inode.value == i) break;
			inode = inode.next;
		} while (true);

		return true;
	}
}
