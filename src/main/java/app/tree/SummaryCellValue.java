/*
 * Supplies a cell value for the current tree node taken from the shared context. In the secondary
 * edition it reads the node's value for the context's current adjustment. Otherwise it reads the
 * value for the current category, or sums values over the workspace's flagged categories when no
 * category is set.
 */
package app.tree;

class SummaryCellValue extends CellValue {
	SummaryCellValue(ProjectContext2 context) {
		super(context);
	}

	@Override
	DataSeries getType() {
		return null;
	}

	@Override
	Object getValue() {
		// The edition is checked on every read, so the result follows the edition setting at the
		// time of the call.
		if (EditionConfig.isSecondary()) {
			return computeAlternateValue();
		}
		return computeValue();
	}

	private Object computeValue() {
		String[] labels = ProjectContext2.currentState();
		TreeNode6 treeNode6 = context.getCurrentNode();
		SymbolEntry category = context.getCurrentCategory();
		String[] terms = labels;
		if (category == null) {
			// no category selected: sum the values over all flagged categories
			Workspace project = context.getWorkspace();
			// The sum starts from this workspace quantity, and each flagged category's value is
			// folded in through Quantity.add with the workspace.
			Quantity total = project.getListenerHub();
			for (SymbolEntry fiCat : project.getFlaggedItems()) {
				Quantity ent = treeNode6.getValue2(fiCat);
				Quantity sum = Quantity.add(project, total, ent);
				if (terms == null)
					return sum;
				total = sum;
				if (terms == null)
					break;
			}
			return total;
		}
		return treeNode6.getValue2(category);
	}

	private Object computeAlternateValue() {
		TreeNode6 node = context.getCurrentNode();
		Adjustment adjustment = context.getCurrentMethod();
		return node.getValueFor(adjustment);
	}
}
