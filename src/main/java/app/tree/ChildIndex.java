package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 
 * Maps each element to the elements registered as its children.
 **/
public class ChildIndex {
	private final Workspace session;
	private boolean fallbackEnabled;
	private Map<TreeNode4, Collection<TreeNode4>> childrenByParent = new HashMap<>();
	
	public ChildIndex(Workspace session) {
		this.session = session;
	}
	
	public void addChild(TreeNode4 child, TreeNode4 parent) {
		Collection<TreeNode4> c = childrenByParent.get(parent);
		if (c == null) {
			c = new ArrayList<>();
			childrenByParent.put(parent, c);
		}
		c.add(child);
	}
	
	/** Reports the children of the given element; the root and flagged elements yield only themselves.**/
	public Collection<TreeNode4> getChildren(TreeNode4 node) {
		if (node.isRoot() || node.hasFlags())
			return Collections.singletonList(node);
		Collection<TreeNode4> children = childrenByParent.get(node);
		if (children == null 
			&& fallbackEnabled) {
			TreeNode4 elt = session.getModuleLoader().getName(node.getName());
			if (elt != null
				&& ! elt.hasFlags()) {
				addChild(elt, node);
				return childrenByParent.get(node);
			}
			return Collections.emptyList();
		}
		return (children != null 
			  ? children
			  : Collections.emptyList());
	}

	/**Gives the number of elements that have registered children.**/
	public int count() {
		return childrenByParent.size();
	}
}
