/*
 * Holds a cell's text and colors, with setters that return the same object for chaining, and
 * builds one in styleFor from a tree node's field access and a credit rating. styleFor picks the
 * text from the access result and compact mode, then sets colors by the rating's rank. The labels
 * it formats with are filled by the static block when the class loads.
 */
package app.tree;

import java.awt.Color;

public class CellStyle {

  /**
   * The setters change this shared instance in place, so calling them on EMPTY changes it for
   * every user.
   */
  public static final CellStyle EMPTY = new CellStyle("");

  // Light gray foreground used on the dark backgrounds
  private static final Color DEFAULT_FILL = new Color(240, 240, 240);

  private Color foreground;
  private Color background;
  private String text;

  public CellStyle() {
  }

  public CellStyle(String text) {
    this.text = text;
  }

  public Color getForeground() {
    return foreground;
  }

  public Color getBackground() {
    return background;
  }

  public String getText() {
    return text;
  }

  // ----------------------------------------------------------
  // Setters with builder pattern
  // ----------------------------------------------------------
  public CellStyle setForeground(Color foreground) {
    this.foreground = foreground;
    return this;
  }

  public CellStyle setBackground(Color background) {
    this.background = background;
    return this;
  }

  public CellStyle setText(String text) {
    this.text = text;
    return this;
  }

  public static CellStyle styleFor(TreeNode5 treeNode, TreeNode4 uut, TreeNode3 selected, CreditRating score) {

    final boolean compact = WindowUtils.isCompact();

    CellStyle result = new CellStyle();

    // With no selection the access result is 0, so checkFieldAccess is not called and the plain
    // symbol name is used.
    int fieldAccess = selected == null ? 0 : treeNode.checkFieldAccess(selected, uut);
    // Returns early with a gray background and a null foreground, so no rank colors apply.
    if (fieldAccess == 1 && !uut.hasFlags()) {
      return result.setText(Score.NS.getLabel()).setBackground(Color.GRAY);
    }
    // The formatted label survives only in compact mode; otherwise it is replaced by the plain
    // symbol name.
    if (fieldAccess == 2) {
      result.setText(String.format(labels[0], score.symbolName()));
      if (!compact) {
        result.setText(score.symbolName());
      }
    } else {
      result.setText(score.symbolName());
    }

    if (result.text.equals(labels[1])) {
      AppLog.printPair(labels[2], (Object) result.text);
    }

    int highlight = 0;
    switch (score.getRank()) {
      case 0 -> {
        result.setBackground(Color.BLACK);
        // In compact mode a watched rank-0 cell keeps its orange foreground; otherwise orange is
        // overwritten by DEFAULT_FILL.
        if (score.isWatch()) {
          result.setForeground(Color.ORANGE);
          if (compact) return result;
        }
        return result.setForeground(DEFAULT_FILL);
      }
      case 1 -> {
        result.setBackground(Color.BLACK);

        return result.setForeground(Color.YELLOW);
      }
      case 2 -> {

        // highlight is still 0 here, so rank 2 clears the text and sets no background.
        if (highlight == 0) {
          result.setText("");
        }

        if (highlight != 0) {
          result.setBackground(Color.BLUE);
        }
      }
      case 3 -> {
        result.setBackground(Color.RED);

        // A watched rank-3 cell keeps a null foreground on red.
        if (!score.isWatch()) {
          result.setForeground(DEFAULT_FILL);
        }
      }
      default -> {
      }
    }

    return result;
  }

  @Override
  public String toString() {
    return text;
  }

  private static final String[] labels;

  static {

    String[] temp = new String[3];
    int tempIndex = 0;
    final String encoded = "";
    final int encodedLength = "".length();
    // Each chunk is preceded by its length; the first length is fixed
    char chunkLength = 4;
    int i = -1;
    while (true) {
      if (encoded.isEmpty()) break;
      i++;
      char[] unscrambleBytes = encoded.substring(i, i + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
          case 0 -> mask = 0x68;
          case 1 -> mask = 0x20;
          case 2 -> mask = 0xA;
          case 3 -> mask = 0x13;
          case 4 -> mask = 0x3D;
          case 5 -> mask = 0x58;
          default -> mask = 0x4B;
        }
        // Each char is XORed with 19 and a mask chosen by its position modulo 7.
        unscrambleBytes[k] ^= 19 ^ mask;
        k++;
      } while (k < unscrambleBytes.length);
      temp[tempIndex++] = new String(unscrambleBytes).intern();
      if ((i += chunkLength) >= encodedLength) break;
      // The char after a chunk gives the next chunk's length; i is advanced past it at the top of
      // the loop.
      chunkLength = encoded.charAt(i);
    }
    labels = temp;
  }
}
