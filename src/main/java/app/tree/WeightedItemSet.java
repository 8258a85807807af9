package app.tree;

import java.util.Set;

/**
 * Contains a weight and set of items.
 */

class WeightedItemSet {

    double weight;
    Set<Node2> items;

    WeightedItemSet(double weight, Set<Node2> items) {
        this.weight = weight;
    }
}
