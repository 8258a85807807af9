package app.tree;

/** Which parts of an item are copied along when the item is duplicated: every part. */
public class MetricFlags {

    public boolean copyEdges() {
        return true;
    }

    public boolean copyFeatures() {
        return true;
    }

    public boolean copyLinks() {
        return true;
    }

    public boolean copyOverrides() {
        return true;
    }

    public boolean copyRules() {
        return true;
    }

    public boolean copyStates() {
        return true;
    }

    public boolean copyTags() {
        return true;
    }
}
