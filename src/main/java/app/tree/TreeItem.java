package app.tree;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

/**
 * Reference processing
 */
public abstract class TreeItem
{
	/** Message keys */
	private static final String[] messages =
	{
		"".intern(), "".intern(), "".intern(), "".intern(), "".intern(), "".intern()
	};

	/**
	 * @return Underlying node of this reference
	 */
	public abstract DocKind getNode();

	/**
	 * Set underlying node of this reference
	 * @param node  Node to set
	 */
	public abstract void setNode(DocKind node);

	/**
	 * Get list of child items
	 * @param item  Item to retrieve children for
	 * @return List of children
	 */
	public static List<? extends TreeItem> getChildren(TreeItem item)
	{
		if (item instanceof TreeNode3) {
			return ((TreeNode3) item).getChildren();
		}
		if (item instanceof Node2) {
			return ((Node2) item).getChildNodes();
		}
		AppLog.printPair(messages[3], item.getClass());
		return Collections.emptyList();
	}

	/**
	 * Check whether this item has any children
	 * @param item  Item to check
	 * @return true if this has children
	 */
	public static boolean hasChildren(TreeItem item)
	{
		return !getChildren(item).isEmpty();
	}

	/**
	 * Get descriptive text for this item
	 * @param item  Item to describe
	 * @return Description text
	 */
	public static String describe(TreeItem item)
	{
		String text;
		if (item instanceof TreeNode3) {
			text = ((TreeNode3) item).getText();
		} else if (item instanceof Node2) {
			text = ((Node2) item).getText();
		} else {
			text = messages[1];
			AppLog.printPair(text, item.getClass());
			text = messages[0];
		}
		return text;
	}

	/**
	 * Retrieve item set result for this item
	 * @param item     Item to resolve
	 * @param context  Processing context
	 * @return Item set result
	 */
	public static ItemSet resolve(TreeItem item, TreeNode5 context)
	{
		ItemSet set;
		TreeNode3 nodeView = item.getNodeView();
		if (nodeView != null) {
			set = nodeView.resolveFor(context);
		} else {
			GroupNode2 delegate = item.getDelegate();
			if (delegate != null) {
				set = delegate.resolveFor(context);
			} else {
				set = null;
				AppLog.printPair(messages[4], item.getClass());
			}
		}
		return set;
	}

	/**
	 * Append tree data
	 * @param out   Output text builder
	 * @param item  Item to write
	 */
	public static void appendTree(StringBuilder out, TreeItem item)
	{
		if (item == null) {
			return;
		}
		TreeNode3 nodeView = item.getNodeView();
		if (nodeView != null) {
			appendNode(out, nodeView);
			return;
		}
		Node2 group = (Node2) item;
		switch (group.getNode()) {
			case INCLUDE:
			case STYLE:
			case IMPORT:
				appendGroup(out, group);
				break;
			case TABLE:
				appendNode(out, group.getNodeView());
				break;
			case DEFINE:
			case LINK:
				appendTree(out, group.getDelegate());
				break;
			default:
				break;
		}
	}

	/**
	 * Append identifier information for a node
	 * @param out   Output text builder
	 * @param node  Node to add
	 */
	private static void appendNode(StringBuilder out, TreeNode3 node)
	{
		TreeNode3 parent = node.getParent();
		if (parent != null) {
			appendNode(out, parent);
		}
		out.append(node).append('\n');
	}

	/**
	 * Append header data of group
	 * @param out    Output text builder
	 * @param group  Group reference
	 */
	private static void appendGroup(StringBuilder out, Node2 group)
	{
		Node2 parent = group.getParent();
		if (parent != null) {
			appendGroup(out, parent);
		}
		out.append(group).append('\n');
	}

	/**
	 * Append tree data with indent
	 * @param out    Output text builder
	 * @param item   Tree item to write
	 * @return Depth level
	 */
	public static int appendTreeIndented(StringBuilder out, TreeItem item)
	{
		if (item == null) {
			return 0;
		}
		if (item instanceof TreeNode3) {
			return appendNodeIndented(out, (TreeNode3) item);
		}
		Node2 group = (Node2) item;
		switch (group.getNode()) {
			case INCLUDE:
			case STYLE:
			case IMPORT:
				return appendGroupIndented(out, group);
			case TABLE:
				return appendNodeIndented(out, group.getNodeView());
			case DEFINE:
			case LINK:
				return appendTreeIndented(out, group.getDelegate());
			default:
				break;
		}
		return 0;
	}

	/**
	 * Append identifier information of a node with indent
	 * @param out   Output text builder
	 * @param node  Node to add
	 * @return Depth level
	 */
	private static int appendNodeIndented(StringBuilder out, TreeNode3 node)
	{
		int level = 0;
		TreeNode3 parent = node.getParent();
		if (parent != null) {
			level = 1 + appendNodeIndented(out, parent);
		}
		out.append(String.format(messages[2], level * 30, node));
		return level;
	}

	/**
	 * Append header information of group with indent
	 * @param out   Output text builder
	 * @param group  Group to append
	 * @return Depth level
	 */
	private static int appendGroupIndented(StringBuilder out, Node2 group)
	{
		int level = 0;
		Node2 parent = group.getParent();
		if (parent != null) {
			level = 1 + appendGroupIndented(out, parent);
		}
		out.append(String.format(messages[5], level * 30, group));
		return level;
	}

	/**
	 * Handle message
	 * @param visitor  Message to handle
	 */
	public abstract void visit(RuleFilter2 visitor);

	/**
	 * Prepare node for putting in model
	 * @param messageHandler  Message handler
	 */
	public abstract void accept(AccessFlag messageHandler);

	/**
	 * @return Visit state for this item
	 */
	public abstract RuleFilter2 getVisitState();

	/**
	 * @return Count of contained items
	 */
	public abstract int countItems();

	/**
	 * Bind result to row and column
	 * @param dim    TreeNode5 dimension
	 * @param result Resolved result
	 */
	public abstract void bind(TreeNode5 dim, ItemSet result);

	/**
	 * @return Item as group, if it is a group
	 */
	public Node2 asGroup()
	{
		return (this instanceof Node2) ? (Node2) this : null;
	}

	/**
	 * @return Node as reference (if the node is a reference)
	 */
	public LinkNode asRef()
	{
		return (this instanceof LinkNode) ? (LinkNode) this : null;
	}

	/**
	 * @return Node as leaf node (if the node is a leaf)
	 */
	public TagItem asLeaf()
	{
		return (this instanceof TagItem) ? (TagItem) this : null;
	}

	/**
	 * @return Delegate item, if this is a reference
	 */
	public abstract GroupNode2 getDelegate();

	/**
	 * @return Node view, if this is a group
	 */
	public abstract TreeNode3 getNodeView();

	/**
	 * @return Identifier of this element
	 */
	public abstract String getIdentifier();

	/**
	 * @return true if element in ready state
	 */
	public abstract boolean isReady();

	/**
	 * Get base set for this item node given column
	 * @param context  Processing context
	 * @return Base item set
	 */
	public abstract ItemSet resolveFor(TreeNode5 context);

	/**
	 * @return true if this node is usable
	 */
	public abstract boolean isEnabled();

	/**
	 * Stored text key
	 */
	private static String key;

	/**
	 * Set key
	 * @param text  Key to set
	 */
	public static void setKey(String text)
	{
		key = text;
	}

	/**
	 * @return Stored key
	 */
	public static String getKey()
	{
		return key;
	}

	/**
	 * Apply item to sub dimensions in case this is a group
	 * @param root   Top-level item
	 * @param dim    Dimension to use
	 * @param apply  Whether to apply item
	 */
	public abstract void apply(ItemStateTracker root, TreeNode5 dim, boolean apply);

	/**
	 * Propagate node selection to sub dimensions
	 * @param row    Row entry
	 * @param dim    Dimension
	 * @param value  Value to apply
	 */
	public final void propagate(RecordNode row, TreeNode5 dim, Decision value)
	{
		String ident = TreeItem.getKey();
		ItemStateTracker conjunction = row.entryFor(dim);
		Decision val = value;
		if (val != null) {
			if (val == Decision.YES) {
				conjunction.setApplied(this, true);
			}
			if (val == Decision.NO) {
				conjunction.setApplied(this, false);
				if (ident != null) {
					val = conjunction.getStatus(this);
				}
			}
		} else {
			val = conjunction.getStatus(this);
		}
		if (val == Decision.YES) {
			propagateChildren(row, dim, val);
			if (ident == null) {
				return;
			}
		}
		if (val == Decision.NO) {
			propagateChildren(row, dim, val);
			if (ident == null) {
				return;
			}
		}
		for (TreeItem child : getChildren(this)) {
			child.propagate(row, dim, conjunction.getStatus(child));
			if (ident != null) {
				return;
			}
		}
	}

	/**
	 * Propagate selection to child dimensions
	 * @param row    Row dimension
	 * @param dim    TreeNode5 dimension
	 * @param value  Value to use
	 */
	private void propagateChildren(RecordNode row, TreeNode5 dim, Decision value)
	{
		String ident = TreeItem.getKey();
		Iterator<TreeNode5> iter = dim.getChildren().iterator();
		for (;;) {
			if (!iter.hasNext()) {
				return;
			}
			TreeNode5 child = iter.next();
			row.entryFor(child).setApplied(this, value != Decision.NO);
			propagateChildren(row, child, value);
			if (ident != null) {
				break;
			}
		}
	}

	/**
	 * Propagate UP dimension selection
	 * @param row  Row dimension
	 * @param dim  TreeNode5 dimension
	 */
	public final void propagateUp(RecordNode row, TreeNode5 dim)
	{
		String ident = TreeItem.getKey();
		GroupNode2 ref = getDelegate();
		if (ref == null || !ref.isFixed()) {
			TreeNode5 parent = dim.getParent();
			if (parent != null) {
				ItemStateTracker base = row.entryFor(parent);
				ItemStateTracker conj = row.entryFor(dim);
				Decision done = base.getStatus(this);
				if (done == Decision.YES) {
					conj.setApplied(this, true);
				}
				if (done == Decision.NO) {
					conj.setApplied(this, false);
				}
				for (TreeItem child : getChildren(this)) {
					child.propagateUp(row, dim);
					if (ident != null) {
						break;
					}
				}
			}
		}
	}

	/**
	 * @return keyed icon
	 */
	public abstract Icon getIcon();

	/**
	 * @return Label text
	 */
	public abstract String getText();

	/**
	 * @return Tooltip text
	 */
	public abstract String getTitle();

	/**
	 * Write to given writer
	 * @param out   Writer
	 * @param type  Based display type
	 */
	public abstract void write(CompactMarkupWriter out, String type);

	/**
	 * Add to given column
	 * @param column  TreeNode5 to add to
	 */
	public abstract void addTo(TreeNode5 column);

	/**
	 * Remove from an existing column
	 * @param column  TreeNode5 to remove from
	 */
	public abstract void removeFrom(TreeNode5 column);

	/**
	 * @return Index of this item, if it can be an entry
	 */
	public abstract int getIndex();

	/**
	 * @return Parent of this item
	 */
	public abstract TreeItem getParent();

	/**
	 * @param value  Index to find
	 * @return Index of given value
	 */
	public abstract int findIndex(int value);

	/**
	 * Render item to given model
	 * @param model    Underlying model
	 * @param target   Target node to create result at
	 * @param recurse  Whether to recurse
	 * @param higher   Whether to use higher score
	 */
	public void render(BaseProcessor model, TreeNode4 target, boolean recurse, boolean higher)
	{
		TreeNode3 nodeView = getNodeView();
		if (nodeView != null) {
			model.getLayout().renderNode(nodeView, target, higher);
		}
		GroupNode2 delegate = getDelegate();
		if (delegate != null) {
			delegate.update(model.getSelection(), target, recurse, higher);
		}
	}

	/**
	 * Render node with given score
	 * @param model   Underlying model
	 * @param target  Target node to render at
	 * @param score   Score to use
	 */
	public void renderWith(BaseProcessor model, TreeNode4 target, Score score)
	{
		TreeNode3 nodeView = getNodeView();
		if (nodeView != null) {
			model.getLayout().renderNode(nodeView, target, score, false);
		}
		GroupNode2 delegate = getDelegate();
		if (delegate != null) {
			delegate.applyStatus(model.getSelection(), target, score);
		}
	}

	/**
	 * Measure given node
	 * @param model   Underyling model
	 * @param target  Target node to measure
	 */
	public Score measure(BaseProcessor model, TreeNode4 target)
	{
		TreeNode3 nodeView = getNodeView();
		if (nodeView != null) {
			return model.getLayout().scoreNode(nodeView, target);
		}
		GroupNode2 delegate = getDelegate();
		if (delegate != null) {
			return delegate.resolveStatus(model.getSelection(), target);
		}
		return null;
	}

	/**
	 * Score node
	 * @param model   Evaluation model
	 * @param target  Node ro measure
	 * @return Estimated score
	 */
	public double score(BaseEvaluator model, TreeNode4 target)
	{
		double score = 0;
		try {
			TreeNode3 nodeView = getNodeView();
			if (nodeView != null) {
				score = model.getLayout().measureNode(nodeView, target);
			} else {
				GroupNode2 delegate = getDelegate();
				if (delegate != null) {
					score = delegate.estimateSize(model, target);
				}
			}
		} catch (Exception e) {
			// Ignore this
		}
		return score;
	}

	/**
	 * Whether item can collapse
	 * @return true if item can collapse
	 */
	public boolean isCollapsible()
	{
		return false;
	}

	/**
	 * Check whether item is active
	 * @param item  Item to check
	 * @return true if item is active
	 */
	public static boolean isActive(TreeItem item)
	{
		return (item == null) ? false :
			(item.getDelegate() == null) ? false :
			item.getDelegate().isGroup();
	}

	/**
	 * Whether this item is visible
	 * @return Visibility state of this item
	 */
	public abstract boolean isVisible();

	/**
	 * Check whether item has entries
	 * @param item        Item to check
	 * @param collection  Parameter collection
	 * @return true if item has entries
	 */
	public static boolean hasEntries(TreeItem item, Workspace collection)
	{
		if (item == null) {
			return false;
		}
		if (collection.getClipboard().count() == 0) {
			return false;
		}
		TreeNode3 nodeView = item.getNodeView();
		if (nodeView != null) {
			return (nodeView.getLabels().length > 0);
		}
		GroupNode2 delegate = item.getDelegate();
		if (delegate != null) {
			return (delegate.getAncestors().length > 0);
		}
		return false;
	}

	/**
	 * Check whether item has entries in given column
	 * @param item   Item to check
	 * @param model  TreeNode5 to check
	 * @return true if item has entries in column
	 */
	public static boolean hasEntriesIn(TreeItem item, TreeNode5 model)
	{
		if (item == null) {
			return false;
		}
		if (model.hasNoKeys()) {
			return false;
		}
		return hasEntries(item, model.getModel());
	}

	/**
	 * Apply style to this item
	 * @param style   Style to apply
	 */
	public abstract void applyStyle(Category3 style);
}
