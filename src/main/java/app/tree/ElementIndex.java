package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each TreeNode5 to the TreeNode5 instances registered as its children.
 */
public class ElementIndex {
	private final Workspace session;
	private boolean fallbackEnabled;
	private Map<TreeNode5, Collection<TreeNode5>> childrenByParent = new HashMap<>();
	
	public ElementIndex(Workspace session) {
		this.session = session;
	}
	
	public void addChild(TreeNode5 child, TreeNode5 parent) {
		Collection<TreeNode5> c = childrenByParent.get(parent);
		if (c == null) {
			c = new ArrayList<>();
			childrenByParent.put(parent, c);
		}
		c.add(child);
	}
	
	/** Reports the children of the given element.**/
	public Collection<TreeNode5> getChildren(TreeNode5 elt) {
		Collection<TreeNode5> children = childrenByParent.get(elt);
		if (children == null 
			&& fallbackEnabled) {
			TreeNode5 e = session.getItemStore().findByName(elt.getName());
			if (e == null)
				return Collections.emptyList();
			addChild(e, elt);
			return childrenByParent.get(elt);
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
