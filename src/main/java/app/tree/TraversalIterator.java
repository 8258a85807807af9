/*
 * Walks pairs of a TreeNode4 cursor and a TreeNode5 item. Each step moves the cursor via
 * getNextSibling or moves the item up its parents, resetting the other to its start. The order is
 * picked from the clipboard's traversal order. Iteration stops once either side is null or the
 * start node has flags.
 */
package app.tree;

import java.util.Iterator;

class TraversalIterator implements Iterator<TraversalStep> {
	private final boolean startsAtRoot;
	private final TreeNode4 start;
	private TreeNode4 cursor;
	private final TreeNode5 startItem;
	private TreeNode5 item;
	private int phase;
	/**
	 * The one instance is overwritten by every next call, so callers must copy its fields before
	 * advancing.
	 */
	private final TraversalStep step;
	final Traversal owner;

	TraversalIterator(Traversal owner, Workspace session, TreeNode4 start, TreeNode5 startItem) {
		this.owner = owner;
		this.startsAtRoot = session.getClipboard().getTraversalOrder() == 0;

		this.start = start;
		this.startItem = startItem;
		this.cursor = start;
		this.item = startItem;
		this.phase = 0;
		this.step = new TraversalStep(owner);
	}

	@Override
	public boolean hasNext() {
		if (start.hasFlags())
			return false;
		if (cursor == null || item == null)
			return false;
		return true;
	}

	@Override
	public TraversalStep next() {
		String v = TreeItem.getKey();
		step.node = cursor;
		step.element = item;
		step.depth = phase;
		if (startsAtRoot) {
			// Root-first order climbs the item's parents at phase 1, then resets the item and
			// moves the cursor at phase 2.
			item = item.getParent();
			phase = 1;
			if (item != null)
				return step;
			item = startItem;
			cursor = cursor.getNextSibling();
			phase = 2;
			if (v == null)
				return step;
		}
		cursor = cursor.getNextSibling();
		phase = 2;
		if (cursor == null) {
			cursor = start;
			item = item.getParent();
			phase = 1;
		}
		return step;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
