package app.tree;

import java.util.Iterator;

/**
 * Provides functionality for traversing the tree using {@link TreeNode4} instances.
 * <p>Typical usage involves repeatedly calling {@link TraversalIterator#next()} to advance the
 * traversal and {@link TraversalIterator#hasNext()} to determine whether additional nodes remain.</p>
 */
public class Traversal implements Iterable<TraversalStep> {
	private final TraversalIterator walker;

	public Traversal(Workspace session, TreeNode4 start, TreeNode5 mirror) {
		walker = new TraversalIterator(this, session, start, mirror);
	}

	@Override
	public Iterator<TraversalStep> iterator() {
		return walker;
	}
}
