/*
 * Builds the text for one report row. Column 0 is the item's text indented by depth, column 1 is a
 * rule label for group nodes, column 2 is a rating or score, and the remaining columns hold one
 * formatted cell per attribute. Every cell is computed in the constructor and read through cellOf,
 * using the same column numbering as ColumnSet's headers.
 */
package app.tree;

import java.util.List;

class RowCells {

	private final String prefix;
	private String label;
	private final String value;
	private final String[] cells;

	final ReportTreeBuilder owner;

	RowCells(ReportTreeBuilder owner, int depth, TreeItem item, BaseEvaluator row) {
		this.owner = owner;

		StringBuilder prefixBuf = new StringBuilder();
		// Depth 2 puts two copies of formats.pick(3) before the item text.
		for (int i = 0; i < depth; i++) {
			prefixBuf.append(owner.formats.pick(3));
		}
		prefixBuf.append(item.toString());

		prefix = prefixBuf.toString();

		label = "";
		if (item instanceof GroupNode2) {
			GroupNode2 gn = (GroupNode2) item;
			label = gn.getRuleLabel();
		}

		// This uses the same scope test as the ColumnSet header for column 2; a null rating view
		// gives an empty string.
		if (ReportTreeBuilder.getScope(owner) == ColumnMode.ALL) {
			Rating view = row.viewOf(item);
			value = view == null ? "" : String.valueOf(view);
		} else {
			value = String.valueOf(ReportTreeBuilder.getScores(owner).scoreOf(item));
		}

		List<TreeNode4> attributeList = owner.attributes.getAttributes();
		cells = new String[attributeList.size()];
		for (int i = 0; i < attributeList.size(); i++) {
			TreeNode4 attribute = attributeList.get(i);
			cells[i] = formatCell(item, row, attribute);
		}
	}

	/**
	 * The cell format depends on the owner's maturity level. MATURITY_A uses the node's rating, or
	 * else the group's result. MATURITY does the same but gives noneTag for a group where isGroup
	 * is true. Any other level formats the item's numeric score. noneTag is returned when the item
	 * has neither a node view nor a delegate.
	 */
	private String formatCell(TreeItem item, BaseEvaluator row, TreeNode4 attribute) {
		TreeNode3 node = item.getNodeView();
		GroupNode2 group = item.getDelegate();
		String noneTag = owner.formats.pick(1);

		owner.cache.refresh();

		if (ReportTreeBuilder.getMaturity(owner) == ComplianceLevel.MATURITY_A) {
			if (node != null) {
				CreditRating rating = row.getLayout().lookup(node, attribute);
				return CreditRating.formatByMeasure(ReportTreeBuilder.getMaturity(owner), rating);
			}
			if (group != null) {
				ValueFormatter result = group.lookupResult(row, attribute);
				return ValueFormatter.format(ReportTreeBuilder.getMaturity(owner), result);
			}
			return noneTag;
		}

		if (ReportTreeBuilder.getMaturity(owner) == ComplianceLevel.MATURITY) {
			if (node != null) {
				return row.getLayout().lookup(node, attribute).symbolName();
			}
			if (group != null) {
				if (group.isGroup()) {
					return noneTag;
				}
				ValueFormatter result = group.lookupResult(row, attribute);
				return ValueFormatter.format(ReportTreeBuilder.getMaturity(owner), result);
			}
			return noneTag;
		}

		return Formatter2.format(item.score(row, attribute));
	}

	static String cellOf(RowCells row, int column) {
		return row.cell(column);
	}

	private String cell(int column) {
		switch (column) {
			case 0:
				return prefix;
			case 1:
				return label;
			case 2:
				return value;
			default:
				// Column 3 maps to cells[0]; a column past the last attribute throws an
				// ArrayIndexOutOfBoundsException.
				return cells[column - 3];
		}
	}
}
