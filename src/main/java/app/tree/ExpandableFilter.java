/*
 * Predicate that tells whether a tree value can be expanded. Topics always can, and a GroupNode2
 * or ReferenceNode (through its delegate) can when one of its children is itself a group or
 * reference node. MainFrame2 passes it to panel refreshes.
 */
package app.tree;

class ExpandableFilter implements ObjectPredicate {

	final MainFrame2 w;

	ExpandableFilter(MainFrame2 wf){
		this.w = wf;
	}

	@Override
	public boolean matches(final Object value) {
		final String[] k = Node2.getSharedStrings();
		if(value instanceof Topic) return true;
		GroupNode2 bn;
		bn = null;
		// Matching is on the exact class, so subclasses of GroupNode2 fall through to rejection.
		if(value.getClass() == GroupNode2.class)
			bn = (GroupNode2)value;
		if(value.getClass() == ReferenceNode.class)
			bn = ((ReferenceNode)value).getDelegate();

		if(bn == null) return false;
		for(final Node2 n:bn.getChildNodes()){
			if(n.getClass() == GroupNode2.class)
				return true;
			if(n.getClass() == ReferenceNode.class)
				return true;
			if(k != null) break;
		}
		return false;
	}
}
