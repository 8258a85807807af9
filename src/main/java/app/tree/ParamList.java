package app.tree;

/**
 * The value scale of a workspace: one quantity per level of the tier table, and the
 * conversions between amounts, levels and level names.
 */
public class ParamList {

    private final Workspace owner;

    public ParamList(Workspace owner) {
        this.owner = owner;
    }

    public int size() {
        return TierTable.count();
    }

    public Quantity get(int level) {
        return Quantity.create(this.owner, level, TierTable.thresholdAt(level));
    }

    public Quantity thresholdAt(int level) {
        return get(level);
    }

    public double getThreshold(int level) {
        return TierTable.thresholdAt(level);
    }

    public double getValueAt(int level) {
        return TierTable.thresholdAt(level);
    }

    /** Level whose threshold is nearest to {@code amount} (geometric middle between levels). */
    public int indexOf(double amount) {
        int last = TierTable.count() - 1;
        for (int i = 0; i < last; i++) {
            if (amount < Math.sqrt(TierTable.thresholdAt(i) * TierTable.thresholdAt(i + 1))) {
                return i;
            }
        }
        return last;
    }

    public Tier2 nameOf(int level) {
        return new Tier2(this.owner, level, TierTable.thresholdAt(level));
    }

    /** The quantity named by a level name or written as an amount; null if there is none. */
    public Quantity parse(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (int i = 0; i < TierTable.count(); i++) {
            if (value.equalsIgnoreCase(TierTable.nameOf(i))) {
                return get(i);
            }
        }
        try {
            return Quantity.fromDouble(this.owner, Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Quantity parse(Node node) {
        return node == null ? null : parse(node.outerHtml());
    }

    public Quantity parseValue(Node node) {
        return parse(node);
    }

    /** Like {@link #parse(String)}, but gives the blank quantity when there is none. */
    public Quantity resolve(String text) {
        Quantity quantity = parse(text);
        return quantity == null ? this.owner.getBlankQuantity() : quantity;
    }

    public Quantity resolve(Node node) {
        return resolve(node == null ? null : node.outerHtml());
    }

    public Quantity readFrom(Node node) {
        return resolve(node);
    }

    public Quantity read(Node node) {
        return resolve(node);
    }
}
