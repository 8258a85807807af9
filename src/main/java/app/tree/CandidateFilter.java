/*
 * Narrows an array of items down to a selected list for one period. The constructor seeds the
 * selection with the items whose kind is writable. applyFilter then rebuilds it: it skips
 * read-only items and items that fail the workspace and option checks, can keep only items above
 * range-based ceilings on three per-item values, and can replace the result with a TopKSelector's
 * top items. removeItems shrinks the array used by later applyFilter calls, and getSelected
 * exposes the live list that each applyFilter call clears and refills.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CandidateFilter {

    private final Workspace context;
    private Item[] items;
    private final ItemFilter options;
    /**
     * Live list returned by getSelected, so callers see it change whenever applyFilter runs.
     */
    private final List<Item> selected = new ArrayList<>();

    public CandidateFilter(Workspace ctx, Item[] items, ItemFilter opts) {
        this.context = ctx;
        this.items = items;
        this.options = opts;
        for (Item item : items) {
            if (item.getKind().isWritable()) {
                selected.add(item);
            }
        }
    }

    Item[] getItems() {
        return items;
    }

    /**
     * Rebuilds the array without any element equal to one in toRemove; the current selection is
     * untouched, so removed items stay selected until applyFilter runs again.
     */
    public void removeItems(Collection<Item> toRemove) {
        List<Item> list = new ArrayList<>(items.length);
        Collections.addAll(list, items);
        list.removeAll(toRemove);
        items = list.toArray(new Item[0]);
    }

    public void applyFilter(TreeNode4 period) {
        selected.clear();
        // Minimums start at the type's maximum so the first item sets them, but maximums start at
        // 0, so values below zero never lower a maximum under 0.
        double maxWeight = 0, minWeight = Double.MAX_VALUE, maxPriority = 0, minPriority = Double.MAX_VALUE;
        int maxGain = 0, minGain = Integer.MAX_VALUE;
        TopKSelector selector = options.hasIndent() ? new TopKSelector(options.getIndent(), period) : null;

        for (Item item : items) {
            double weight = item.createStyle(period).getValue();
            double priority = item.createFallbackRenderer(period).getValue();
            int gain = item.createWeight(period).getIndex();

            // Ranges are taken over every item, including those skipped below, so the ceilings
            // depend on the whole array and not only on the selected items.
            maxWeight = Math.max(maxWeight, weight);
            minWeight = Math.min(minWeight, weight);
            maxPriority = Math.max(maxPriority, priority);
            minPriority = Math.min(minPriority, priority);
            maxGain = Math.max(maxGain, gain);
            minGain = Math.min(minGain, gain);

            if (item.getKind().isReadOnly()) continue;
            // An item is kept only when both workspace checks return true, for its state and for
            // its code.
            if (!context.isItExcluded(item.getState())) continue;
            SymbolEntry trigger = item.getCode();
            if (!context.isExcluded(trigger)) continue;
            if (!options.accepts(item)) continue;

            selected.add(item);
            if (selector != null) selector.offer(item);
        }

        if (options.isFlagF() || options.isFlagG()) {
            // Each ceiling sits at the fraction (1 - origin) of the observed range: with weights
            // from 10 to 30 and an origin X of 0.25, weightCeil = 10 + 20 * 0.75 = 25, so only
            // weights above 25 pass this test.
            double weightCeil = minWeight + (maxWeight - minWeight) * (1 - options.getOriginX());
            double priorityCeil = minPriority + (maxPriority - minPriority) * (1 - options.getOriginY());
            double gainCeil = minGain + (maxGain - minGain) * (1 - options.getZoom());
            List<Item> filtered = new ArrayList<>();
            for (Item item : selected) {
                double weight = item.createStyle(period).getValue();
                double priority = item.createFallbackRenderer(period).getValue();
                double gain = item.createWeight(period).getIndex();
                boolean passesFlagF = options.isFlagF();
                // When flag F is set it takes precedence and gain is ignored, so an item stays if
                // its weight or priority is above the ceiling; flag G alone also lets a gain above
                // its ceiling keep an item.
                if (passesFlagF) {
                    if (!(weight > weightCeil) && !(priority > priorityCeil)) continue;
                    filtered.add(item);
                } else if (options.isFlagG()) {
                    if (!(weight > weightCeil) && !(priority > priorityCeil) && !(gain > gainCeil)) continue;
                    filtered.add(item);
                }
            }
            selected.clear();
            selected.addAll(filtered);
        }
        // The top-k result replaces the selection entirely, discarding any ceiling filtering done
        // above; selector was created under the same hasIndent test.
        if (options.hasIndent()) {
            selected.clear();
            selected.addAll(selector.top);
        }
    }

    public List<Item> getSelected() {
        return selected;
    }

    public ItemFilter getOptions() {
        return options;
    }
}
