/*
 * Keeps the items from a ranked index whose kind equals the given key, then answers two queries
 * over them that share one filter: the item's state must be in the given collection and its code
 * must equal the given scope. combine keeps the highest grade, and total sums double values into a
 * quantity.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class TermAggregator {

    private final Workspace scope;
    private final TreeNode6 key;
    private final ArrayList<Item> matchingTerms;

    public TermAggregator(TreeNode6 key, RankedIndex platform) {
        this.key = key;
        this.scope = key.project;
        this.matchingTerms = new ArrayList<>();
        for (Item item : platform.getResults()) {
            if (Objects.equals(item.getKind(), key)) {
                matchingTerms.add(item);
            }
        }
    }

    public Rank combine(TreeNode4 attribute, Collection<Asset> codes, SymbolEntry scope) {
        // Starting from UNRATED means that, when no item passes the filter, the result is UNRATED.
        Rank e = Grade.UNRATED;
        for (Item t : matchingTerms) {
            if (!codes.contains(t.getState())) {
                continue;
            }
            if (!Objects.equals(t.getCode(), scope)) {
                continue;
            }
            e = Grade.max(e, t.createWeight(attribute));
        }
        return e;
    }

    public Quantity total(TreeNode4 attribute, Collection<Asset> codes, SymbolEntry scope) {
        double sum = 0;

        for (Item t : matchingTerms) {
            if (!codes.contains(t.getState())) {
                continue;
            }

            if (!Objects.equals(t.getCode(), scope)) {
                continue;
            }

            sum += t.createTextStyle(attribute).getDoubleValue();
        }

        // The quantity is tied to the key's project; the scope parameter only filters codes.
        return Quantity.fromDouble(this.scope, sum);
    }
}
