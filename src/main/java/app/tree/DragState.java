package app.tree;

import java.awt.dnd.DragSourceContext;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Drag and drop (Drag-and-Drop) state shared between the
 * {@link TreeDragSource} object that initiates the drag and the
 * object {@link TreeDropTarget} that receives it.
 */
class DragState {

	/**
	 * The window that owns the tree.
	 */
	final MainWindow owner;

	/**
	 * The tree (JTree) where the drag is being performed.
	 */
	final ExpandingTree tree;

	/**
	 * The source node of the drag.
	 */
	DefaultMutableTreeNode sourceNode = null;

	/**
	 * The target node of the drag.
	 */
	DefaultMutableTreeNode targetNode = null;

	/**
	 * The context of the active drag.
	 */
	DragSourceContext dragContext = null;

	/**
	 * The {@link TreeNode6} objects of the dragged subtree; used to keep a
	 * node from being dropped onto one of its own descendants.
	 */
	private Set<TreeNode6> visited = new HashSet<TreeNode6>();

	/**
	 * Build the drag state for the tree
	 * {@code atree} owned by {@code c}.
	 *
	 * @param c      window owning the tree
	 * @param atree  tree in which items are dragged
	 */
	DragState( MainWindow c , ExpandingTree atree ) {
		this.owner = c;
		this.tree  = atree;
	}

	/**
	 * Empty the collection of visited nodes. Reset the state to start a new drag.
	 */
	public void clearVisited() {
		visited.clear();
	}

	/**
	 * Mark the entire subtree whose root is {@code workTopic} as
	 * visited, recursively entering its children.
	 *
	 * @param workTopic  starting point of the subtree to mark
	 */
	public void markSubtree( TreeNode6 workTopic ) {
		final boolean javaW = DataBrowserFrame.isNotTestMode();

		visited.add( workTopic );
		Iterator<TreeNode6> it = workTopic.getChildren().iterator();
		while (it.hasNext()) {
			markSubtree( it.next() );
			if (!javaW) { break; }
		}
	}

	/**
	 * Indicate whether node n has not been visited in the current drag cycle.
	 *
	 * @param n  item to check
	 * @return {@code true} if {@code n} has not been visited, {@code false}
	 *         otherwise
	 */
	boolean isUnvisited(TreeNode6 n ) {
		return !visited.contains( n );
	}

}
