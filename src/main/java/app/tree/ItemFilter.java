/*
 * Decides which items pass a view filter and stores related display settings. The constructor
 * fills three sets from the workspace, and accepts() checks an item's kind, category and code
 * against whichever sets setOption has switched on.
 */
package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ItemFilter {
	private final Workspace source;
	private boolean optionZero = false;
	private boolean filterIds = false;
	private boolean filterTypes = false;
	private boolean filterTags = false;
	private boolean optionFour = false;
	private boolean optionFive = false;
	private int indent = 0;
	private Set<TreeNode6> idSet = new HashSet<TreeNode6>();
	private Set<TreeNode6> matchingIds = new HashSet<TreeNode6>();
	private Set<AbstractItem> matchingTypes = new HashSet<AbstractItem>();
	private Set<SymbolEntry> matchingTags = new HashSet<SymbolEntry>();
	private double originX;
	private double originY;
	private double zoom;

	/**
	 * The loaders copy into the sets once here, so the sets are ready before any accepts() call.
	 */
	public ItemFilter(Workspace source) {
		this.source = source;
		this.collectMatchingIds();
		this.loadTypes();
		this.loadTags();
	}

	/**
	 * Cases fall through. When WindowUtils.isEnabled() is true, option n also sets every later
	 * flag up to option 5, and then the indent. For example, setOption(2, true) sets filterTypes,
	 * filterTags, optionFour, optionFive and indent 20. When the check is false, only filterTypes
	 * changes. Option 6 sets just the indent, and other values do nothing.
	 */
	public void setOption(int option, boolean on) {
		boolean cond = WindowUtils.isEnabled();
		switch (option) {
		case 0: {
			this.optionZero = on;
			if (!cond)
				return;
		}
		case 1: {
			this.filterIds = on;
			if (!cond)
				return;
		}
		case 2: {
			this.filterTypes = on;
			if (!cond)
				return;
		}
		case 3: {
			this.filterTags = on;
			if (!cond)
				return;
		}
		case 4: {
			this.optionFour = on;
			if (!cond)
				return;
		}
		case 5: {
			this.optionFive = on;
			if (cond) {
				break;
			}
			return;
		}
		case 6: {
			this.indent = on ? 20 : 0;
			return;
		}
		default:
			return;
		}
		this.indent = on ? 20 : 0;
		return;
	}

	public int getIndent() {
		return this.indent;
	}

	/**
	 * Keeps items that are both writable and excluded. When WindowUtils.isEnabled() is false,
	 * items with children are skipped; when it is true, the loop stops after the first item.
	 */
	private void collectMatchingIds() {
		boolean cond = WindowUtils.isEnabled();
		Iterator iterator = this.source.getDocumentList().getAll().iterator();
		while (iterator.hasNext()) {
			TreeNode6 item = (TreeNode6) iterator.next();
			if (item.hasChildren() && !cond) {
				continue;
			}
			if (item.isWritable() && item.isExcluded()) {
				this.matchingIds.add(item);
			}
			if (cond) {
				break;
			}
		}
	}

	private void loadTypes() {
		this.matchingTypes.addAll(this.source.getItemTypes());
	}

	public void loadTags() {
		this.matchingTags.addAll(this.source.getFlaggedItems());
	}

	/**
	 * Returns the live set, so changes a caller makes here alter what accepts() lets through.
	 */
	public Set<TreeNode6> getMatchingIds() {
		return this.matchingIds;
	}

	public Set<AbstractItem> getMatchingTypes() {
		return this.matchingTypes;
	}

	public Set<SymbolEntry> getMatchingTags() {
		return this.matchingTags;
	}

	/**
	 * A filter that is off lets everything through, so the default flags accept every item.
	 */
	public boolean accepts(Item item) {
		TreeNode6 id = item.getKind();
		AbstractItem type = item.getCategory();
		SymbolEntry flag = item.getCode();
		if (this.filterIds && !this.matchingIds.contains(id)) {
			return false;
		}
		if (this.filterTypes && !this.matchingTypes.contains(type)) {
			return false;
		}
		if (this.filterTags && !this.matchingTags.contains(flag)) {
			return false;
		}
		return true;
	}

	public void setOrigin(double x, double y) {
		this.originX = x;
		this.originY = y;
	}

	public double getOriginX() {
		return this.originX;
	}

	public double getOriginY() {
		return this.originY;
	}

	public double getZoom() {
		return this.zoom;
	}

	public boolean isOptionFour() {
		return this.optionFour;
	}

	public boolean isOptionFive() {
		return this.optionFive;
	}

	public boolean hasIndent() {
		return this.indent > 0;
	}
}
