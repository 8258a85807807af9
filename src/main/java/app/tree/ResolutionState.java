/*
 * Holds the four values CachedResolver records for one attribute. update replaces all four at
 * once, so a null argument clears that value. The static accessors dereference the state they are
 * given, so a null state throws, which the CachedResolver getters catch.
 */
package app.tree;

class ResolutionState
{
	final CachedResolver owner;

	private Measure binding;
	private Quantity value;
	private Rank handle;
	private Quantity fallback;

	ResolutionState(CachedResolver resolver, Measure binding, Quantity value, Rank handle,
			Quantity fallback)
	{
		this.owner = resolver;
		update(binding, value, handle, fallback);
	}

	public void update(Measure binding, Quantity value, Rank handle, Quantity fallback)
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

	static Quantity getValue(ResolutionState state)
	{
		return state.value;
	}

	static Rank getHandle(ResolutionState state)
	{
		return state.handle;
	}

	static Quantity getFallback(ResolutionState state)
	{
		return state.fallback;
	}
}
