/*
 * A JTree that searches, selects and selectively expands or collapses nodes of a
 * DefaultMutableTreeNode model. expandSelected and visitRows share one start rule: use the given
 * rows, else the selected rows, else the root. Each resolves its rows to nodes before changing any
 * expansion, then works down from each start node. expandNode decides per node, using the optional
 * node acceptor, whether to keep descending or to collapse. expandUntilStable repeats visitRows at
 * rising depths while the visible row count stays small, and every constructor installs a
 * RootCollapseGuard as a tree-will-expand listener.
 */
package app.tree;

import java.util.Enumeration;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ExpandingTree
extends JTree {
	/**
	 * Optional; while it is null, allChildrenAccepted is always false, so expandNode applies the
	 * stricter depth < level rule.
	 */
	private NodePredicate nodeAcceptor;
	private Set<Object> keptItems;
	
	public ExpandingTree() {
		super();
		addTreeWillExpandListener(new RootCollapseGuard());
	}
	
	public ExpandingTree(TreeNode root) {
		super(root);
		addTreeWillExpandListener(new RootCollapseGuard());
	}
	
	public ExpandingTree(Workspace src, DefaultMutableTreeNode root) {
		super(root);
		addTreeWillExpandListener(new RootCollapseGuard());
	}
	
	@Override
	public void setCellRenderer(TreeCellRenderer renderer) {
		TreeCellRenderer oldRenderer = getCellRenderer();
		// A warning is logged when the renderer being replaced is not exactly
		// DefaultTreeCellRenderer; a subclass of it also triggers the warning.
		if(oldRenderer != null && oldRenderer.getClass() !=
				DefaultTreeCellRenderer.class)
			AppLog.printPair(renderWarning, (Object)oldRenderer.getClass().getCanonicalName());
		super.setCellRenderer(renderer);
	}
	
	public void setNodeAcceptor(NodePredicate nodeAcceptor) {
		this.nodeAcceptor = nodeAcceptor;
	}
	
	public DefaultMutableTreeNode findNode(Object match) {
		if(match == null)
			return null;
		@SuppressWarnings("rawtypes")
		Enumeration e = ((DefaultMutableTreeNode)getModel().getRoot()).breadthFirstEnumeration();
		while(e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			if(match.equals(node.getUserObject()))
				return node;
		}
		return null;
	}
	
	public void selectNode(Object match) {
		DefaultMutableTreeNode node = findNode(match);
		if(node == null)
			return;
		TreePath path = new TreePath(node.getPath());
		// Adds to the current selection rather than replacing it; a value with no matching node
		// leaves the selection unchanged.
		addSelectionPath(path);
		scrollPathToVisible(path);
	}

	public void expandLevel(int level) {
		TreeViews.collapseToDepth(this, level);
	}

	public void expandSelected(int level, int[] rows, boolean acceptNull) {
		if(rows == null || rows.length == 0)
			rows = getSelectionRows();
		if(rows == null || rows.length == 0) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeModel.getRoot();
			expandNode(node, level, acceptNull);
			return;
		}
		// All rows are turned into nodes before any node is expanded or collapsed, because
		// collapsing changes the numbers of later rows. Each row must be visible, since
		// getPathForRow gives null otherwise.
		DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[rows.length];
		for(int i = 0; i < nodes.length; i++)
			nodes[i] = (DefaultMutableTreeNode)getPathForRow(rows[i]).getLastPathComponent();
		for(DefaultMutableTreeNode node : nodes)
			expandNode(node, level, acceptNull);
	}

	private void expandNode(DefaultMutableTreeNode node, int level, boolean acceptNull) {
		try {
			// The depth counts the whole path including the root, so the root has depth 1 and its
			// children have depth 2.
			int depth = node.getPath().length;
			// With level 2, a depth-2 node stays open when all its children are accepted and
			// acceptNull is set (2 <= 2), and is collapsed otherwise (2 < 2 fails). Leaves are
			// always collapsed.
			boolean expand;
			if(depth <= 0)
				expand = true;
			else if(allChildrenAccepted(node))
				expand = depth <= level && acceptNull;
			else
				expand = depth < level;
			if(node.isLeaf())
				expand = false;
			if(!expand) {
				// Collapsing ends the descent, so nodes below a collapsed node are not visited.
				TreeViews.collapseNode(this, node);
				return;
			}
			@SuppressWarnings("rawtypes")
			Enumeration children = node.children();
			while(children.hasMoreElements()) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
				expandNode(child, level, acceptNull);
			}
		} catch(Exception excp) {
			AppLog.wrap(excp);
		}
	}
	
	private boolean allChildrenAccepted(DefaultMutableTreeNode node) {
		if(nodeAcceptor == null)
			return false;
		@SuppressWarnings("rawtypes")
		Enumeration children = node.children();
		while(children.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.nextElement();
			if(!nodeAcceptor.accepts(child))
				return false;
		}
		// Also true for a node with no children, though expandNode collapses leaves regardless of
		// this result.
		return true;
	}
	
	/**
	 * Applies the visitor up to the given level, starting from the given rows,
	 * from the selected rows if none are given, or from the root if nothing
	 * is selected.
	 * @param level The maximum level
	 * @param rows Rows to start with, or null
	 * @param visitor The visitor
	 */
	public void visitRows(int level, int[] rows, ObjectPredicate visitor) {
		if(rows == null || rows.length == 0)
			rows = getSelectionRows();
		if(rows == null || rows.length == 0) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treeModel.getRoot();
			TreeViews.collapseAtDepth(this, node, level, visitor);
			return;
		}
		DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[rows.length];
		for(int i = 0; i < nodes.length; i++)
			nodes[i] = (DefaultMutableTreeNode)getPathForRow(rows[i]).getLastPathComponent();
		for(DefaultMutableTreeNode node : nodes)
			TreeViews.collapseAtDepth(this, node, level, visitor);
	}
	
	public void expandUntilStable() {
		int rows = getRowCount();
		// Does nothing when more than 20 rows are already visible.
		if(rows > 20)
			return;
		for(int i = 1; ; i++) {
			// The visitor rejects GroupNode2 objects whose isGroup is true and accepts every other
			// object.
			visitRows(i, null, obj ->
					(obj instanceof GroupNode2) ? !((GroupNode2)obj).isGroup() : true);
			// From depth 4 on, an unchanged row count ends the loop; for example, 6 rows after
			// depth 3 and again 6 after depth 4 stops it there. Reaching 20 rows also ends it.
			if(i > 3 && rows == getRowCount())
				break;
			rows = getRowCount();
			if(rows >= 20)
				return;
		}
	}
	
	private static final String renderWarning = decodeWarning("");

	// Removes the XOR mask from the stored warning text
	private static String decodeWarning(String text) {
		// Each character is XORed with 45 combined with a mask picked by its position modulo 7, so
		// the masks repeat every seven characters.
		char[] chars = text.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int mask;
			switch(i % 7) {
			case 0:
				mask = 29;
				break;
			case 1:
				mask = 99;
				break;
			case 2:
				mask = 27;
				break;
			case 3:
				mask = 114;
				break;
			case 4:
				mask = 100;
				break;
			case 5:
				mask = 12;
				break;
			default:
				mask = 24;
				break;
			}
			chars[i] = (char)(chars[i] ^ (45 ^ mask));
		}
		return new String(chars).intern();
	}

	boolean isKept(Object obj) {
		return keptItems != null && keptItems.contains(obj);
	}
	
	private static int[] guard;
	/**
	 * The guard array is static, so every ExpandingTree shares it.
	 */
	public static void setGuard(int[] guard) {
		ExpandingTree.guard = guard;
	}
	public static int[] getGuard() {
		return guard;
	}
	
	static {
		if(getGuard() != null)
			setGuard(new int[1]);
	}
}
