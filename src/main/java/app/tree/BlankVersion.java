/*
 * Adjustment kept at the given level whose text form is always empty.
 */
package app.tree;

final class BlankVersion extends Adjustment
  {
    BlankVersion(int level)
    {
      super(level);
    }
    
    @Override
    public String toString()
    {
      return "";
    }
  }
