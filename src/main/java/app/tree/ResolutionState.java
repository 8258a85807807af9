package app.tree;

class ResolutionState
{
	final CachedResolver owner;

	private Measure binding;
	private Aggregator value;
	private ResultValue handle;
	private Aggregator fallback;

	ResolutionState(CachedResolver resolver, Measure binding, Aggregator value, ResultValue handle,
			Aggregator fallback)
	{
		this.owner = resolver;
		update(binding, value, handle, fallback);
	}

	public void update(Measure binding, Aggregator value, ResultValue handle, Aggregator fallback)
	{
		this.binding = binding;
		this.value = value;
		this.handle = handle;
		this.fallback = fallback;
	}

	static Measure getBinding(ResolutionState state)
	{
		return state.binding;
	}

	static Aggregator getValue(ResolutionState state)
	{
		return state.value;
	}

	static ResultValue getHandle(ResolutionState state)
	{
		return state.handle;
	}

	static Aggregator getFallback(ResolutionState state)
	{
		return state.fallback;
	}
}
