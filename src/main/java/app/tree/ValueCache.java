/*
 * Looks up cell state by column, treating a null column as TreeNode4.NONE.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class ValueCache
{
  private Map<TreeNode4, CellState2> entries = new HashMap<>();

  public CellState2 findEntry(TreeNode4 col)
  {
    if (col == null) col = TreeNode4.NONE;
    return this.entries.get(col);
  }
}
