package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ChainBuilder
{
	private final Workspace context;
	private final MainWindow2 source;
	private final CandidateFilter baseChain;
	private Map<Category2, Category2> overrides;
	private CandidateFilter cached;

	public ChainBuilder(Workspace context, MainWindow2 source, CandidateFilter baseChain)
	{
		this.context = context;
		this.source = source;
		this.baseChain = baseChain;
	}

	public Workspace getContext()
	{
		return context;
	}

	MainWindow2 getSource()
	{
		return source;
	}

	public CandidateFilter buildChain()
	{
		if (overrides == null)
		{
			return baseChain;
		}
		if (cached != null)
			return cached;

		List<Attribute> attributes = new ArrayList<>();
		attributes.add(Attribute.NONE);
		attributes.addAll(this.context.getModuleLoader().getAllAttributes());

		TripleKeyMap<ConfigSource2, Bits, Category2, Event2> merged = new TripleKeyMap<>();

		for (Event2 original : baseChain.getItems())
		{
			Category2 base = original.getCode();
			Category2 override = this.overrides.get(base);

			if (override == null)
				continue;

			if (override == base)
			{
				merged.put(original.getKind(), original.getState(), base, original);
				continue;
			}

			Event2 existing = merged.get(original.getKind(), original.getState(), override);

			CachedResolver overrideResolver;
			if (existing == null)
			{
				overrideResolver = new CachedResolver(original.getKind(), original.getState(), override);
				attachBindings(overrideResolver, original, attributes);
				merged.put(original.getKind(), original.getState(), override, overrideResolver);
			}
			else
			{
				overrideResolver = (CachedResolver) existing;
				attachValues(overrideResolver, original, attributes);
			}
		}

		Collection<Event2> all = merged.values();
		Event2[] combined = all.toArray(new Event2[all.size()]);
		cached = new CandidateFilter(this.context, combined, baseChain.getOptions());
		return this.cached;
	}

	private void attachBindings(CachedResolver resolver, Event2 source, List<Attribute> attributes)
	{
		for (Attribute attr : attributes)
		{
			if (this.context.isFastMode())
			{
				resolver.recordState(attr, source.createFallbackRenderer(attr), source.createStyle(attr),
						source.createWeight(attr), null);
			}
			else
				resolver.recordState(attr, source.createFallbackRenderer(attr), source.createStyle(attr), null,
						source.createTextStyle(attr));
		}
	}

	private void attachValues(CachedResolver resolver, Event2 source, List<Attribute> attributes)
	{
		for (Attribute attr : attributes)
		{
			if (this.context.isFastMode())
			{
				resolver.recordState(attr,
						Measure.larger(resolver.createFallbackRenderer(attr), source.createFallbackRenderer(attr)),
						Aggregator.max(this.context, resolver.createStyle(attr), source.createStyle(attr)),
						IndexedValue.combine(resolver.createWeight(attr), source.createWeight(attr)), null);
			}
			else
				resolver.recordState(attr,
						Measure.larger(resolver.createFallbackRenderer(attr), source.createFallbackRenderer(attr)),
						Aggregator.max(this.context, resolver.createStyle(attr), source.createStyle(attr)), null,
						Aggregator.max(this.context, resolver.createTextStyle(attr), source.createTextStyle(attr)));
		}
	}
}
