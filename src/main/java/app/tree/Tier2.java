/*
 * Immutable tier record holding a workspace, a level and an amount; the label is formatted once,
 * and toString looks up the level's name.
 */
package app.tree;

public class Tier2 {
	final Workspace scale;
	final int level;
	final double amount;
	private final String label;
	
	public Tier2(Workspace scale, int level, double amount) {
		this.scale = scale;
		this.level = level;
		this.amount = amount;
		this.label = Formatter.formatShort(amount);
	}
	public String getLabel() {
		return this.label;
	}
	public String toString() {
		return TierTable.nameOf(this.level);
	}
}
