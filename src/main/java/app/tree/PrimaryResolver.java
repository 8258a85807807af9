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
	Object evaluate(Attribute attribute, Category2 category)
	{
		Aggregator value = evaluator.scoreOf(attribute, null, null, category);

		if (value == null)
		{
			return Aggregator.blank();
		}
		return value;
	}
}
