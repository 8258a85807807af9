/*
 * Passes the first rating of each Cell2 to firstSide and the second to secondSide, and rebuilds a
 * Cell2 from their current ratings. Because the order is kept, the halves of the snapshot match
 * the halves of the recorded cells. toString prints firstSide before secondSide.
 */
package app.tree;

import java.util.List;

// Collects the two ratings of each recorded `Cell2` into two
// `RatingSide` accumulators and combines their results into a
// new `Cell2`.
public class RatingHistory {

  private static final String formatPattern = decode();

  private List<Cell2> history = null;
  private RatingSide firstSide;
  private RatingSide secondSide;

  public RatingHistory(Workspace workspace) {
    this.secondSide = new RatingSide(workspace);
    this.firstSide = new RatingSide(workspace);
  }

  /**
   * The history step runs before the null check, so a null cell can be added to the list before it
   * is skipped.
   */
  public void record(TreeItem treeItem, Cell2 cell) {
    if (history != null)
      history.add(cell);
    if (cell == null)
      return;

    secondSide.add(treeItem, cell.getSecond());
    firstSide.add(treeItem, cell.getFirst());
  }

  /**
   * The local names are crossed, but the result still puts firstSide's rating first and
   * secondSide's second.
   */
  public Cell2 snapshot() {
    CreditRating firstRating = secondSide.getRating();
    CreditRating secondRating = firstSide.getRating();
    return new Cell2(secondRating, firstRating);
  }

  @Override
  public String toString() {
    return String.format(formatPattern, firstSide, secondSide);
  }

  /**
   * XORs every character of one string with a key and a seven-value mask. Unlike the other
   * decoders, it reads no length prefixes.
   */
  private static String decode() {
    char[] chars = "".toCharArray();
    int j = 0;
    do {
      if (chars.length == 0) break;
      int k = j % 7;
      chars[j] = (char) (chars[j] ^ (89 ^ (
              k == 0 ? 12 : k == 1 ? 122 : k == 2 ? 58 : k == 3 ? 69 : k == 4 ? 102 : k == 5 ? 48 : 57)));
      j++;
    } while (j < chars.length);
    return new String(chars).intern();
  }
}
