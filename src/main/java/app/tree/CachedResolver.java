package app.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedResolver implements Event2
{
	private final Category2 context;
	private final Map<Attribute, ResolutionState> states = new HashMap<>();
	private final Cell4 store;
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
		logMessage = new String(values).intern();
	}

	CachedResolver(ConfigSource2 source, Bits column, Category2 context)
	{
		this.store = new Cell4(source, column);
		this.context = context;
	}

	public void recordState(Attribute attr, Measure binding, Aggregator value, ResultValue handle, Aggregator fallback)
	{
		Attribute key = (attr == null) ? Attribute.NONE : attr;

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
	public ConfigSource2 getKind()
	{
		return store.getAddress();
	}

	@Override
	public RangedValue getCategory()
	{
		return store.getColumn();
	}

	@Override
	public Bits getState()
	{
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
	public MethodInfo createRenderer(Attribute attr)
	{
		return null;
	}

	@Override
	public Measure getRenderer()
	{
		try
		{
			return ResolutionState.getBinding(states.get(Attribute.NONE));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Measure createFallbackRenderer(Attribute attr)
	{
		try
		{
			Attribute key = (attr == null) ? Attribute.NONE : attr;
			return ResolutionState.getBinding(states.get(key));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Aggregator getStyle()
	{
		try
		{
			return ResolutionState.getValue(states.get(Attribute.NONE));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Aggregator createStyle(Attribute attr)
	{
		try
		{
			Attribute key = (attr == null) ? Attribute.NONE : attr;
			return ResolutionState.getValue(states.get(key));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public ResultValue getWeight()
	{
		try
		{
			return ResolutionState.getHandle(states.get(Attribute.NONE));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public ResultValue createWeight(Attribute attr)
	{
		try
		{
			Attribute key = (attr == null) ? Attribute.NONE : attr;
			return ResolutionState.getHandle(states.get(key));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Aggregator getTextStyle()
	{
		try
		{
			return ResolutionState.getFallback(states.get(Attribute.NONE));
		}
		catch(Exception e)
		{
			return null;
		}
	}

	@Override
	public Aggregator createTextStyle(Attribute attr)
	{
		try
		{
			Attribute key = (attr == null) ? Attribute.NONE : attr;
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
		return store.numberAt(this.context);
	}

	@Override
	public Detail getSource()
	{
		return store.valueAt(this.context);
	}

	@Override
	public double computeScore(Attribute attr)
	{
		return 0.0;
	}

	@Override
	public int getPriority()
	{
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
		AppLog.logWithCaller(logMessage);
	}

	@Override
	public List<TreeItem> getTags()
	{
		return Collections.emptyList();
	}
}
