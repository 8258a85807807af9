package app.tree;

/**
 * The result of an attribute row for one entry symbol at the level the row
 * gives it, computed over all attributes of the workspace.
 */
public class ItemResult extends RiskProfile {
    private final int level;

    public ItemResult(Attributes attributes, SymbolEntry symbol, int level) {
        super(attributes, symbol, attributes.getDefinition().project.getModuleLoader().getAttributes());
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /** The impact for an attribute. */
    public Quantity getImpact(TreeNode4 attribute) {
        return createStyle(attribute);
    }

    /** The rank (grade) for an attribute. */
    public Grade getRank(TreeNode4 attribute) {
        return createWeight(attribute);
    }

    /** The scored value for an attribute. */
    public Quantity getScore(TreeNode4 attribute) {
        return createTextStyle(attribute);
    }
}
