/*
 * Collects items offered one at a time and keeps those with the highest gain, where gain is the
 * index from createWeight for the given period. The first limit items are kept unconditionally.
 * After that, an item below the threshold is rejected and one equal to it is appended without
 * reordering. A higher one triggers a descending sort and the removal of entries below the new
 * threshold.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class TopKSelector {

    private int limit;
    private final TreeNode4 period;
    List<Item> top = new ArrayList<>();
    /**
     * Starts at 1000 and is lowered by each of the first limit items, so it stays 1000 if all
     * their gains are higher.
     */
    int threshold = 1000;

    TopKSelector(int k, TreeNode4 p) {
        this.limit = k;
        this.period = p;
    }

    void offer(Item item) {
        int gain = item.createWeight(period).getIndex();
        if (top.size() < limit) {
            top.add(item);
            threshold = Math.min(threshold, gain);
            return;
        }
        if (gain < threshold) return;
        top.add(item);
        if (gain == threshold) return;
        boolean swapped = true;
        while (swapped) {
            swapped = false;
            for (int i = 1; i < top.size(); i++) {
                Item prev = top.get(i - 1), curr = top.get(i);
                int prevGain = prev.createWeight(period).getIndex();
                int currGain = curr.createWeight(period).getIndex();
                if (prevGain < currGain) {
                    top.set(i - 1, curr);
                    top.set(i, prev);
                    swapped = true;
                }
            }
        }
        List<Item> tail = new ArrayList<>();
        // With limit 2 and gains [9, 7, 5], the new threshold is 7 and the 5 is dropped; entries
        // past the limit that tie the threshold are kept, so top can hold more than limit items.
        threshold = top.get(limit - 1).createWeight(period).getIndex();
        for (int i = limit; i < top.size(); i++) {
            Item item2 = top.get(i);
            int gain2 = item2.createWeight(period).getIndex();
            if (gain2 < threshold) tail.add(item2);
        }
        top.removeAll(tail);
    }
}
