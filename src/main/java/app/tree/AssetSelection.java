package app.tree;

import java.util.Collection;

/** A selection of assets an asset can be matched against. */
public interface AssetSelection {
    boolean contains(Asset asset);

    Collection<Asset> getOrderedSelection();
}
