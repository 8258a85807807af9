/*
 * Builds the candidate chain that results from applying category overrides to a base chain. With
 * no override map, the base chain is returned unchanged. Otherwise each base item is kept if its
 * category maps to itself and dropped if its category has no mapping. Items whose category maps to
 * another one are merged into one CachedResolver per kind, state and target category. The merged
 * chain is built once and then returned from the cache.
 */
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
		// A null map skips both merging and the cache, so the base chain itself is returned.
		if (overrides == null)
		{
			return baseChain;
		}
		if (cached != null)
			return cached;

		List<TreeNode4> attributes = new ArrayList<>();
		// NONE goes first so that the default entry is recorded together with every module
		// attribute.
		attributes.add(TreeNode4.NONE);
		attributes.addAll(this.context.getModuleLoader().getAllAttributes());

		TripleKeyMap<TreeNode6, Asset, Category2, Item> merged = new TripleKeyMap<>();

		for (Item original : baseChain.getItems())
		{
			Category2 base = original.getCode();
			Category2 override = this.overrides.get(base);

			// An item whose category has no entry in the override map is left out of the merged
			// chain.
			if (override == null)
				continue;

			if (override == base)
			{
				// An identity mapping keeps the original item itself, with no resolver.
				merged.put(original.getKind(), original.getState(), base, original);
				continue;
			}

			// The key uses the target category. For example, if categories A and B both map to C
			// for the same kind and state, the item from A creates the resolver and the item from
			// B folds its values into it.
			Item existing = merged.get(original.getKind(), original.getState(), override);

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

		Collection<Item> all = merged.values();
		Item[] combined = all.toArray(new Item[all.size()]);
		cached = new CandidateFilter(this.context, combined, baseChain.getOptions());
		return this.cached;
	}

	/**
	 * Copies the source item's values for every attribute. Fast mode records the weight and no
	 * text style; otherwise it records the text style and no weight.
	 */
	private void attachBindings(CachedResolver resolver, Item source, List<TreeNode4> attributes)
	{
		for (TreeNode4 attr : attributes)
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

	/**
	 * Reads the resolver's current values before recordState overwrites them, and combines each
	 * with the source item's value: the larger Measure, the Quantity.max of the styles, and
	 * Grade.combine of the weights. Fast mode splits weight and text style in the same way as
	 * attachBindings.
	 */
	private void attachValues(CachedResolver resolver, Item source, List<TreeNode4> attributes)
	{
		for (TreeNode4 attr : attributes)
		{
			if (this.context.isFastMode())
			{
				resolver.recordState(attr,
						Measure.larger(resolver.createFallbackRenderer(attr), source.createFallbackRenderer(attr)),
						Quantity.max(this.context, resolver.createStyle(attr), source.createStyle(attr)),
						Grade.combine(resolver.createWeight(attr), source.createWeight(attr)), null);
			}
			else
				resolver.recordState(attr,
						Measure.larger(resolver.createFallbackRenderer(attr), source.createFallbackRenderer(attr)),
						Quantity.max(this.context, resolver.createStyle(attr), source.createStyle(attr)), null,
						Quantity.max(this.context, resolver.createTextStyle(attr), source.createTextStyle(attr)));
		}
	}
}
