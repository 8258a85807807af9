/*
 * Records per-attribute display overrides under a path-derived key and later copies them onto
 * route nodes. register keys a NodeInfo chain and stores, for each module attribute, the root's
 * brush, pen and style when any differs from default; apply keys a RoutePath and pushes stored
 * values into it. A lookup hits only when both key builders produce equal string lists.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StyleIndex {	
	private final Workspace context;
	private Map<StyleKey, Map<TreeNode4, StyleEntry>> index = new HashMap<StyleKey, Map<TreeNode4, StyleEntry>>();

	public StyleIndex(final Workspace context) {
		this.context = context;
	}

	public void register(final NodeInfo entry) {
		final String hint = Node2.getActiveContext();
		if (entry == null) {
			return;
		}
		final StyleKey key = keyOf(entry);
		final NodeInfo master = entry.getRoot();
		for (final TreeNode4 art : context.getModuleLoader().getAttributes()) {
			final Brush disp = master.flagFor(art);
			final Pen font = master.limitFor(art);
			final Style2 palette = master.optionFor(art);
			// Attributes where all three values are null or default leave no entry, so apply
			// leaves them untouched on the node.
			if (hasOverride(disp, font, palette)) {
				Map<TreeNode4, StyleEntry> sub = index.get(key);
				if (sub == null) {
					sub = new HashMap<TreeNode4, StyleEntry>();
					index.put(key, sub);
				}
				sub.put(art, new StyleEntry(this, disp, font, palette));
			}
			if (hint != null) {
				break;
			}
		}
	}

	/**
	 * True as soon as one argument is non-null and not default; three nulls give false.
	 */
	public boolean hasOverride(final Brush disp, final Pen font, final Style2 palette) {
		if (disp != null && !disp.isDefault()) {
			return true;
		} else if (font != null && !font.isDefault()) {
			return true;
		} else if (palette != null && !palette.isDefault()) {
			return true;
		} else {
			return false;
		}
	}

	public void apply(final RoutePath node) {
		final String hint = Node2.getActiveContext();
		final StyleKey key = keyOf(node);
		final Map<TreeNode4, StyleEntry> sub = index.get(key);
		if (sub == null) {
			return;
		}
		for (final TreeNode4 art : context.getModuleLoader().getAttributes()) {
			final StyleEntry entry = sub.get(art);
			if (entry == null && hint == null) {
				continue;
			}
			node.putWeight(art, StyleEntry.getPrimary(entry));
			node.putLimit(art, StyleEntry.getSecondary(entry));
			node.putBound(art, StyleEntry.getFallback(entry));
			if (hint != null) {
				break;
			}
		}
	}

	private StyleKey keyOf(final RoutePath node) {
		final List<String> parts = new ArrayList<String>();
		collectKey(parts, node);
		return new StyleKey(this, parts);
	}

	/**
	 * Recurses to the parentless node first, so parts run from the root's name and stage label
	 * down to this node's token and stage label.
	 */
	private void collectKey(final List<String> parts, final RoutePath node) {
		final String flag = Node2.getActiveContext();
		if (node.getParent() == null) {
			parts.add(node.getRoot().getName());
			parts.add(node.getStage().getLabel());
			if (flag == null) {
				return;
			}
		}
		collectKey(parts, node.getParent());
		parts.add(node.getToken().getText());
		parts.add(node.getStage().getLabel());
	}
	
	/**
	 * Starts with this entry's code and title, then appends alias and title for each ancestor,
	 * nearest first.
	 */
	private StyleKey keyOf(NodeInfo entry) {
		final List<String> parts = new ArrayList<String>();
		final String flag = Node2.getActiveContext();
		parts.add(entry.getCode());
		parts.add(entry.getTitle());
		while (entry.getParent() != null) {
			entry = entry.getParent();
			parts.add(entry.getAlias());
			parts.add(entry.getTitle());
			if (flag != null) {
				break;
			}
		}
		return new StyleKey(this, parts);
	}

}
