/*
 * Holds the per-attribute values for one kind, state and category combination, which ChainBuilder
 * builds when it folds overridden categories into a shared entry. recordState stores one
 * ResolutionState per attribute and treats a null attribute as TreeNode4.NONE. The plain getters
 * read the NONE entry, and the create* methods read the entry for the attribute they are given.
 * Reading an attribute that was never recorded returns null, because the ResolutionState accessor
 * throws on the missing state and the exception is caught. Kind, state and category come from the
 * Cell4 made in the constructor.
 */
package app.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedResolver implements Item
{
	private final Category2 context;
	/**
	 * Keyed by attribute, with a null attribute stored under TreeNode4.NONE, so each attribute has
	 * at most one entry.
	 */
	private final Map<TreeNode4, ResolutionState> states = new HashMap<>();
	private final Cell4 store;
	/**
	 * The only text that accept() writes to the log.
	 */
	private static final String logMessage;

	// Decode the obfuscated message constant
	static
	{
		char[] values = "".toCharArray();
		int index = 0;
		do
		{
			if (values.length == 0) break;
			int key;
			switch (index % 7)
			{
			case 0:
				key = 107;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 14;
				break;
			case 3:
				key = 64;
				break;
			case 4:
				key = 15;
				break;
			case 5:
				key = 110;
				break;
			default:
				key = 94;
				break;
			}
			values[index] = (char) (values[index] ^ (81 ^ key));
			index++;
		}
		while (index < values.length);
		// Interned, so accept() logs one shared instance of the text.
		logMessage = new String(values).intern();
	}

	/**
	 * ChainBuilder passes the original item's kind and state together with the override category
	 * that replaces the item's own category.
	 */
	CachedResolver(TreeNode6 source, Asset column, Category2 context)
	{
		this.store = new Cell4(source, column);
		this.context = context;
	}

	/**
	 * The first call for a key creates its state; later calls overwrite all four values rather
	 * than merging them, so a caller that wants combined values must read the current ones first,
	 * as ChainBuilder.attachValues does.
	 */
	public void recordState(TreeNode4 attr, Measure binding, Quantity value, Rank handle, Quantity fallback)
	{
		// A null attribute and NONE share one entry, so getRenderer() and
		// createFallbackRenderer(null) return the same value.
		TreeNode4 key = (attr == null) ? TreeNode4.NONE : attr;

		ResolutionState state = states.get(key);
		if (state == null)
		{
			state = new ResolutionState(this, binding, value, handle, fallback);
			states.put(key, state);
		}
		else
			state.update(binding, value, handle, fallback);
	}

	@Override
	public TreeNode6 getKind()
	{
		return store.getAddress();
	}

	@Override
	public AbstractItem getCategory()
	{
		return store.getColumn();
	}

	@Override
	public Asset getState()
	{
		// Returns the same column as getCategory(), since both read store.getColumn().
		return store.getColumn();
	}

	@Override
	public EditableItem getOrigin()
	{
		return null;
	}

	@Override
	public Category2 getCode()
	{
		return context;
	}

	@Override
	public MethodInfo createRenderer(TreeNode4 attr)
	{
		return null;
	}

	@Override
	public Measure getRenderer()
	{
		try
		{
			// The NONE entry is present whenever ChainBuilder recorded this resolver, because its
			// attribute list always starts with NONE.
			return ResolutionState.getBinding(states.get(TreeNode4.NONE));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Measure createFallbackRenderer(TreeNode4 attr)
	{
		try
		{
			TreeNode4 key = (attr == null) ? TreeNode4.NONE : attr;
			return ResolutionState.getBinding(states.get(key));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Quantity getStyle()
	{
		try
		{
			return ResolutionState.getValue(states.get(TreeNode4.NONE));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Quantity createStyle(TreeNode4 attr)
	{
		try
		{
			TreeNode4 key = (attr == null) ? TreeNode4.NONE : attr;
			return ResolutionState.getValue(states.get(key));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Rank getWeight()
	{
		try
		{
			return ResolutionState.getHandle(states.get(TreeNode4.NONE));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Rank createWeight(TreeNode4 attr)
	{
		try
		{
			TreeNode4 key = (attr == null) ? TreeNode4.NONE : attr;
			return ResolutionState.getHandle(states.get(key));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Quantity getTextStyle()
	{
		try
		{
			return ResolutionState.getFallback(states.get(TreeNode4.NONE));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Quantity createTextStyle(TreeNode4 attr)
	{
		try
		{
			TreeNode4 key = (attr == null) ? TreeNode4.NONE : attr;
			return ResolutionState.getFallback(states.get(key));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Cashflows getGroup()
	{
		// Derived from the anchor cell at this resolver's own category, not at the category of any
		// merged original.
		return store.numberAt(this.context);
	}

	@Override
	public Detail getSource()
	{
		return store.valueAt(this.context);
	}

	@Override
	public double computeScore(TreeNode4 attr)
	{
		return 0.0;
	}

	@Override
	public int getPriority()
	{
		// The count of items in the own keys of the anchor address's project.
		return this.store.getAddress().project.getOwnKeys().getItems().size();
	}

	@Override
	public Cell4 getAnchor()
	{
		return this.store;
	}

	@Override
	public void reset()
	{

	}

	@Override
	public void accept(TreeItem tagItem)
	{
		// Does nothing with the tag except write the fixed message to the log; getTags() stays
		// empty.
		AppLog.logWithCaller(logMessage);
	}

	@Override
	public List<TreeItem> getTags()
	{
		return Collections.emptyList();
	}
}
