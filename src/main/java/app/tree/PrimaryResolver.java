/*
 * Provides ScoreReportBase with values from the workspace's RankedIndex.scoreOf for each attribute
 * and category, and substitutes Quantity.blank() when scoreOf returns null.
 */
package app.tree;

public final class PrimaryResolver extends ScoreReportBase
{

	private final RankedIndex evaluator;

	public PrimaryResolver(Workspace workspace)
	{
		super(workspace);
		this.evaluator = workspace.getOptions();
	}

	@Override
	Object evaluate(TreeNode4 attribute, Category2 category)
	{
		Quantity value = evaluator.scoreOf(attribute, null, null, category);

		if (value == null)
		{
			return Quantity.blank();
		}
		return value;
	}
}
