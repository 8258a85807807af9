package app.tree;

/** One end of a link: an asset (content type) with the weight accumulated for it. */
public class LinkEnd {
    private final Asset asset;
    private Measure weight;

    public LinkEnd(Asset asset, Measure weight) {
        this.asset = asset;
        this.weight = weight;
    }

    public Asset getAsset() {
        return asset;
    }

    /** The side of the link this end is on: its asset. */
    public Asset getSide() {
        return asset;
    }

    public Measure getWeight() {
        return weight;
    }

    public void addValue(float value) {
        weight = Measure.of(weight.getValue() + value);
    }

    @Override
    public String toString() {
        return asset + "=" + weight;
    }
}
