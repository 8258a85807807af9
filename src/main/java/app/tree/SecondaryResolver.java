package app.tree;

public final class SecondaryResolver extends ScoreReportBase
{

	private final RankedIndex evaluator;

	public SecondaryResolver(Workspace workspace)
	{
		super(workspace);
		this.evaluator = workspace.getOptions();
	}

	@Override
	Object evaluate(Attribute attribute, Category2 category)
	{
		Aggregator value = evaluator.sumScore(attribute, null, null, category);

		if (value == null)
		{
			return Aggregator.blank();
		}
		return value;
	}
}
