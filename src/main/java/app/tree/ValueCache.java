package app.tree;

import java.util.HashMap;
import java.util.Map;

public class ValueCache
{
  private Map<Attribute, CellState2> entries = new HashMap<>();

  public CellState2 findEntry(Attribute col)
  {
    if (col == null) col = Attribute.NONE;
    return this.entries.get(col);
  }
}
