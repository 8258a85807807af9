/*
 * Records a rectangle of grid positions as start and end row and column, together with the
 * TreeNode6 cells gathered into it in insertion order.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class CellRegion
{
    private int startRow;
    private int startCol;
    private int endRow;
    private int endCol;
    /**
     * Appended to by addCell, which keeps duplicates and nulls as given because ArrayList accepts
     * both.
     */
    private final List<TreeNode6> cells = new ArrayList<>();

    public CellRegion()
    {
    }

    private CellRegion(int top, int left, int bottom, int right)
    {
        startRow = top;
        startCol = left;
        endRow = bottom;
        endCol = right;
    }

    private void setBounds(int top, int left, int bottom, int right)
    {
        startRow = top;
        startCol = left;
        endRow = bottom;
        endCol = right;
    }

    public void addCell(TreeNode6 e)
    {
        cells.add(e);
    }
}
