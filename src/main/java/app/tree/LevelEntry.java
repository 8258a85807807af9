package app.tree;

/** One row in level tables */
public class LevelEntry extends Measure
{
	/** Name of this entry */
	private final String name;

	/** Description */
	private final String description;

	/** Weight of this level */
	private final double weight;

	/** Cached result of index retrieval */
	private int cachedIndex = -1;

	/**
	 * Create new entry
	 * @param location  Table index used for the message lookup
	 * @param level   Level index
	 * @param weight  Level weight
	 */
	public LevelEntry(int location, int level, double weight)
	{
		this.weight = weight;
		String id = null;
		String subject = labelFor(location);
		if (Messages.isPresent(subject)) {
			String key = subject + "." + level;
			if (Messages.isPresent(key)) {
				id = Messages.lookup(key);
			}
		}
		if (id == null) {
			this.description = String.format("%d - level %d", level, level);
		} else {
			this.description = id;
		}
		int pos = this.description.indexOf('-');
		if (pos < 0) {
			this.name = String.format("", level);
		} else {
			this.name = this.description.substring(0, pos).trim();
		}
	}

	@Override
	public double getValue()
	{
		return this.weight;
	}

	@Override
	public String getText()
	{
		return this.name;
	}

	@Override
	public String toString()
	{
		return this.description;
	}

	@Override
	public void write(ChainedWriter out, int depth)
	{
		out.writeString(this.name);
	}

	@Override
	public int getIndex()
	{
		if (this.cachedIndex < 0) {
			this.cachedIndex = indexOf(this.weight);
		}
		return this.cachedIndex;
	}
}
