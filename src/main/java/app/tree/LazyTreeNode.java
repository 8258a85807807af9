/*
 * Builds a Swing tree lazily: each node wraps a user object and creates its child nodes only when
 * a child accessor is first called. The loader chooses a builder by the user object's type. A
 * ProfileRegistry yields item nodes, a TreeNode6 yields one ItemColumnRef node per flagged
 * category, and an ItemColumnRef yields one PlaceholderNodeB node per item. A PlaceholderNodeB
 * yields ComponentRef, MatchRef and RowRef nodes built from its column's cells. Every child shares
 * its parent's Category2 context, which decides whether item nodes are leaves and get category
 * children.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

class LazyTreeNode extends DefaultMutableTreeNode
{
	/**
	 * Set once children have been built; each of the six child accessors checks it before
	 * delegating to the superclass.
	 */
	private boolean loaded;
	/**
	 * Passed unchanged to every node created below this one; when non-null, TreeNode6 nodes are
	 * leaves and receive no category children.
	 */
	private final Category2 context;

	LazyTreeNode(Object value, Category2 context)
	{
		super(value);
		this.context = context;
	}

	public boolean isLeaf()
	{
		Object value = getUserObject();
		// A TreeNode6 is a leaf only with a context, which matches addItemChildren adding nothing
		// in that case; any type not tested here reports non-leaf, so the tree may try to expand
		// it.
		if (value instanceof TreeNode6)
		{
			return context != null;
		}

		if (value instanceof ComponentRef)
		{
			return true;
		}

		if (value instanceof RowRef)
		{
			return true;
		}
		return false;
	}

	/**
	 * Loading first ensures the superclass sees a filled children list even when the tree asks
	 * only for a count.
	 */
	public int getChildCount()
	{
		if (!loaded)
		{
			loadChildren();
		}
		return super.getChildCount();
	}

	public TreeNode getChildAt(int index)
	{
		if (!loaded)
		{
			loadChildren();
		}
		return super.getChildAt(index);
	}

	public int getIndex(TreeNode aNode)
	{
		if (!loaded)
		{
			loadChildren();
		}
		return super.getIndex(aNode);
	}

	public Enumeration children()
	{
		if (!loaded)
		{
			loadChildren();
		}
		return super.children();
	}


	public TreeNode getFirstChild()
	{
		if (!loaded)
		{
			loadChildren();
		}
		return super.getFirstChild();
	}

	public TreeNode getLastChild()
	{
		if (!loaded)
		{
			loadChildren();
		}
		return super.getLastChild();
	}

	private void loadChildren()
	{
		int mode = EngineState.getMode();

		// The flag must be set before building, because DefaultMutableTreeNode.add calls
		// getChildCount, which would otherwise re-enter this loader without end.
		loaded = true;
		Object value = getUserObject();

		if (value instanceof ProfileRegistry)
		{
			ProfileRegistry project = (ProfileRegistry) value;
			addGroupChildren(project);
			if (mode != 0)
			{
				return;
			}
		}

		if (value instanceof TreeNode6)
		{
			TreeNode6 item = (TreeNode6) value;
			addItemChildren(item);
			if (mode != 0)
			{
				return;
			}
		}

		if (value instanceof ItemColumnRef)
		{
			ItemColumnRef itemSet = (ItemColumnRef) value;
			addSetChildren(itemSet);
			if (mode != 0)
			{
				return;
			}
		}

		if (value instanceof PlaceholderNodeB)
		{
			PlaceholderNodeB leaf = (PlaceholderNodeB) value;
			addLeafChildren(leaf);
			if (mode != 0)
			{
				return;
			}
		}

		// report user object types that have no children to load
		if ((!(value instanceof RowRef) || mode == 0) && (!(value instanceof ComponentRef) || mode == 0)
				&& (!(value instanceof Asset) || mode == 0))
		{
			// getClass is called on the value, so a node reaching this point must hold a non-null
			// user object.
			AppLog.printPair(logTag, value.getClass());
		}
	}

	private void addGroupChildren(ProfileRegistry project)
	{
		Workspace repo = project.owner;
		int mode = EngineState.getMode();

		List<TreeNode6> items = project.getItems();
		for (TreeNode6 item : items)
		{
			if (!item.isValid() && mode != 0)
			{
				continue;
			}
			if (item.isReadOnly() && mode != 0)
			{
				continue;
			}
			if (item.hasChildren() && mode != 0)
			{
				continue;
			}
			// An item gets a child node when it is active or the workspace session log has at
			// least one entry for it.
			if (item.isActive() || repo.getSessionLog().findEntries(item).size() > 0)
			{
				LazyTreeNode child = new LazyTreeNode(item, context);
				add(child);
			}
			if (mode == 0)
			{
				break;
			}
		}
	}

	private void addItemChildren(TreeNode6 item)
	{
		int phase = EngineState.getPhase();

		// With a context set, items get no category children, which is why isLeaf reports them as
		// leaves.
		if (context != null)
		{
			return;
		}

		Workspace project = item.project;
		Collection<Category2> flaggedCategories = project.getFlaggedItems();
		for (Category2 category : flaggedCategories)
		{
			// A missing rule value is replaced by Quantity.create() so isPositive never receives
			// null; a child is added when the value is positive or the log has entries for this
			// item and category.
			Quantity aggregator = item.getRuleValue(category);
			if (aggregator == null)
			{
				aggregator = Quantity.create();
			}
			if (Quantity.isPositive(aggregator) || project.getSessionLog().findEntries(item, category).size() > 0)
			{
				ItemColumnRef itemSet = new ItemColumnRef(item, category);
				LazyTreeNode child = new LazyTreeNode(itemSet , context);
				add(child);
			}
			if (phase != 0)
			{
				break;
			}
		}
	}

	private void addSetChildren(ItemColumnRef setRef)
	{
		int mode = EngineState.getMode();

		Collection<TreeNode6> items = setRef.getItems();
		for (TreeNode6 item : items)
		{
			// Each item of the column reference gets its own placeholder pairing it with that
			// reference.
			PlaceholderNodeB leaf = new PlaceholderNodeB(setRef, item);
			LazyTreeNode child = new LazyTreeNode(leaf, context);
			add(child);
			if (mode == 0)
			{
				break;
			}
		}
	}

	/**
	 * Children are added in a fixed order: ComponentRef groups per Asset in the project's Asset
	 * order, then one MatchRef per error key, then one RowRef per collected raw or marked value of
	 * matching kind.
	 */
	private void addLeafChildren(PlaceholderNodeB leaf)
	{
		List<Item> scores = new ArrayList<>();
		int mode = EngineState.getMode();

		Map<Asset, List<Cell3>> groups = new HashMap<>();
		ItemColumnRef set = leaf.getColumnRef();
		List<Cell3> slots = set.getCells();
		Iterator<Cell3> slotIterator = slots.iterator();
		TreeNode6 item;
		while (true)
		{
			if (!slotIterator.hasNext())
			{
				// Once the scan ends, item is reset to the placeholder's own item, whose project
				// supplies the Asset order used below.
				item = leaf.getItem();
				break;
			}
			Cell3 cell = slotIterator.next();
			item = cell.getItem();
			if (mode == 0)
			{
				break;
			}
			if (item != leaf.getItem() || cell.getColumn() != leaf.getColumn())
			{
				continue;
			}
			Item score = cell.getEvent();
			Class<?> type = score.getClass();
			// ErrorResult cells are skipped here and become MatchRef children in the later pass.
			if (type == ErrorResult.class)
			{
				continue;
			}
			if (type == RawValue.class || type == MarkedValue.class)
			{
				if (leaf.getKind() != score.getKind())
				{
					continue;
				}
				scores.add(score);
				continue;
			}
			// Remaining cells are grouped by their getBits key, looked up through the Asset's
			// equals and hashCode.
			List<Cell3> subgroup = groups.get(cell.getBits());
			if (subgroup == null)
			{
				subgroup = new ArrayList<>();
				groups.put(cell.getBits(), subgroup);
			}
			subgroup.add(cell);
		}

		List<Asset> ops = item.project.getAllBits();
		// An Asset with no matching cells gives a null group, which addValueChildren ignores.
		for (Asset op : ops)
		{
			List<Cell3> value = groups.get(op);
			addValueChildren(leaf, value);
			if (mode == 0)
			{
				break;
			}
		}

		Set<Pair> errorKeys = new HashSet<>();
		Iterator<Cell3> iterator = set.getCells().iterator();
		Object value = null;
		boolean next = false;
		while (true)
		{
			if (!iterator.hasNext())
			{
				break;
			}
			Cell3 cell = iterator.next();
			value = cell.getItem();
			if (mode == 0)
			{
				next = true;
				break;
			}
			if (value != leaf.getItem() || cell.getColumn() != leaf.getColumn())
			{
				continue;
			}
			Item event = cell.getEvent();
			// one match node per distinct error key
			if (event instanceof ErrorResult && errorKeys.add(((ErrorResult) event).getGroupKey()))
			{
				// errorKeys.add returns false for a key seen earlier, so later cells sharing that
				// key add nothing.
				MatchRef node = new MatchRef(leaf, cell);
				LazyTreeNode child = new LazyTreeNode(node, context);
				add(child);
			}
		}

		Iterator<Item> scoreIterator = scores.iterator();
		while (true)
		{
			// value holds the score read from scoreIterator on the previous turn, and next marks
			// it as not yet added.
			if (next)
			{
				Item score = (Item) value;
				RowRef row = new RowRef(leaf, score);
				LazyTreeNode child = new LazyTreeNode(row, context);
				add(child);
				if (mode == 0)
				{
					return;
				}
				next = false;
			}
			if (!scoreIterator.hasNext())
			{
				return;
			}
			value = scoreIterator.next();
			next = true;
		}
	}

	/**
	 * A single cell becomes one ComponentRef directly. Larger groups keep only the first cell per
	 * Base, adding BaseResult cells before the rest, each in list order. Example: cells A
	 * (BaseResult), B (other) and A (other) give children for A's BaseResult cell, then B's cell;
	 * the second A cell is dropped.
	 */
	private void addValueChildren(PlaceholderNodeB leaf, List<Cell3> group)
	{
		int mode = EngineState.getMode();

		// Null comes from an Asset with no cells in the grouping map.
		if (group == null || group.size() == 0)
		{

			return;
		}

		if (group.size() == 1)
		{
			ComponentRef node = new ComponentRef(leaf, group.get(0));
			LazyTreeNode child = new LazyTreeNode(node, context);
			add(child);
			return;
		}

		boolean added = false;
		Set<Base> boards = new HashSet<>();
		List<Cell3> groups = new ArrayList<>();
		List<Cell3> slots = new ArrayList<>();
		Iterator<Cell3> iterator = group.iterator();
		boolean stopped = false;
		while (iterator.hasNext())
		{
			Cell3 slot = iterator.next();
			// boards.add is false for a Base already seen, so later cells with that Base are
			// skipped.
			added = boards.add(slot.getEvent().getBase());
			if (mode == 0)
			{
				stopped = true;
				break;
			}
			if (!added)
			{
				continue;
			}

			// BaseResult cells are added before all others
			if (slot.getEvent() instanceof BaseResult)
			{
				groups.add(slot);
			}
			else
			{
				slots.add(slot);
			}
		}
		if (!stopped)
		{
			iterator = groups.iterator();
			added = iterator.hasNext();
		}
		while (added)
		{
			Cell3 slot = iterator.next();
			ComponentRef node = new ComponentRef(leaf, slot);
			LazyTreeNode child = new LazyTreeNode(node, context);
			add(child);
			if (mode == 0)
			{
				break;
			}
			added = iterator.hasNext();
		}
		// Once the BaseResult loop has drained its iterator, added is false and iteration switches
		// to the other cells.
		if (!added)
		{
			iterator = slots.iterator();
		}
		while (iterator.hasNext())
		{
			Cell3 slot = iterator.next();
			ComponentRef node = new ComponentRef(leaf, slot);
			LazyTreeNode child = new LazyTreeNode(node, context);
			add(child);
			if (mode == 0)
			{
				break;
			}
		}
	}


	/**
	 * Printed together with the class of any value that loadChildren has no builder for.
	 */
	private static final String logTag;

	static
	{
		// decode the packed log tag
		char[] chars = "".toCharArray();
		int index = 0;
		do
		{
			if (chars.length == 0) break;
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 103;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 94;
					break;
				case 4:
					mask = 75;
					break;
				case 5:
					mask = 95;
					break;
				default:
					mask = 110;
					break;
			}
			// Each char is XORed with 59 combined with the mask chosen by its position modulo 7,
			// so the masks repeat every seven chars.
			chars[index] = (char) (chars[index] ^ (59 ^ mask));
			index++;
		}
		while (index < chars.length);
		logTag = new String(chars).intern();
	}
}
