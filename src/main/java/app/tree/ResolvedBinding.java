package app.tree;

public class ResolvedBinding
{
	public Measure lookup;
	Aggregator resolved;
	IndexedValue source;
	Aggregator fallback;
}
