/*
 * Holds two TreeNode4 arrays sized to a fixed capacity, a map from integer keys to RecordNode, and
 * size, head and slot counters for package code.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

class SlotTable {
	private final int capacity;
	int size = 0;
	int head = -1;
	Map<Integer, RecordNode> entries = new HashMap<>();
	int firstFreeSlot = -1, numberOfSlots = -1;
	TreeNode4[] tree;
	TreeNode4[] nodeSeq;

	SlotTable(int cap) {
		capacity = cap;
		tree = new TreeNode4[cap];
		nodeSeq = new TreeNode4[cap];
	}

	int getCapacity() {
		return capacity;
	}

}
