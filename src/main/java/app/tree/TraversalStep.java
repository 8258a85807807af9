/*
 * A mutable position record that TraversalIterator reuses for every step.
 */
package app.tree;

public class TraversalStep {

	public TreeNode4 node;
	public TreeNode5 element;
	public int depth;
	final Traversal owner;
	
	public TraversalStep(Traversal owner) {
		this.owner = owner;
	}
}
