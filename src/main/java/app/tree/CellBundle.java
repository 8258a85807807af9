/*
 * Groups cells that share a key, other key and state. Key and state lookups are answered from the
 * first cell, and per-node ranges and values are folded over all cells. The constructor seeds the
 * list with one cell, so items.get(0) always has an element, and addCell appends later cells.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class CellBundle {
    private final Workspace context;
    private final List<Cell3> items = new ArrayList<Cell3>();

    CellBundle(Workspace context, Cell3 cell) {
        this.context = context;
        items.add(cell);
    }

    public void addCell(Cell3 cell) {
        items.add(cell);
    }

    public TreeNode6 getKey() {
        return items.get(0).getKey();
    }

    public TreeNode6 getOtherKey() {
        return items.get(0).getOtherKey();
    }

    public Asset getValueType() {
        return items.get(0).getState();
    }

    public Measure getStateFor(TreeNode4 key) {
        return items.get(0).getStateFor(key);
    }

    /**
     * Sums each cell's range for the node by folding Quantity.add from a blank start. When
     * TextWriter.getGuard returns null, the loop returns after the first cell.
     */
    public Quantity combineRange(TreeNode4 key) {
        Messages[] guard = TextWriter.getGuard();
        Quantity result = Quantity.blank();
        for (Cell3 cell : items) {
            Quantity inv = cell.getRangeFor(key);
            result = Quantity.add(context, result, inv);
            if (guard == null) {
                return result;
            }
            if (guard == null) {
                break;
            }
        }
        return result;
    }

    /**
     * Keeps the highest rank any cell reports for the node, starting from Grade.UNRATED.
     */
    public Rank combineValue(TreeNode4 key) {
        Rank result = Grade.UNRATED;
        Messages[] guard = TextWriter.getGuard();
        for (Cell3 cell : items) {
            result = Grade.max(result, cell.getValueFor(key));
            if (guard == null) {
                return result;
            }
            if (guard == null) {
                break;
            }
        }
        return result;
    }

    /**
     * Same fold as combineRange, but over each cell's other range.
     */
    public Quantity combineRangeOther(TreeNode4 key) {
        Messages[] guard = TextWriter.getGuard();
        Quantity result = Quantity.blank();
        for (Cell3 cell : items) {
            Quantity inv = cell.getOtherRangeFor(key);
            result = Quantity.add(context, result, inv);
            if (guard == null) {
                return result;
            }
            if (guard == null) {
                break;
            }
        }
        return result;
    }
}
