/*
 * Writes a plain-text report of a topic to a file in the registry folder of the workspace's source
 * provider. The file holds the topic first, then a formatted heading for each container among its
 * flat children, followed by that child's model children on their own lines. If the output file
 * cannot be opened, the error goes to ErrorDialogs instead of being thrown.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class ReportWriter7 {
  private static final String[] STRINGS;

  static {
    int[] cycle = {37, 117, 21, 65, 49, 53, 66};
    String[] table = new String[5];
    int count = unpack(table, 0, "", 9, 36, cycle);
    unpack(table, count, "", 4, 61, cycle);
    STRINGS = table;
  }

  // Decodes one packed block of length-prefixed entries, each char XOR-ed with the block key and a seven-step cycle.
  private static int unpack(String[] table, int count, String packed, int firstLength, int key, int[] cycle) {
    int pos = 0;
    int length = firstLength;
    while (true) {
      if (packed.isEmpty()) return count;
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        chars[j] = (char) (chars[j] ^ (key ^ cycle[j % 7]));
      }
      table[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) return count;
      length = packed.charAt(pos);
      pos++;
    }
  }

  public static void writeReport(Workspace workspace, Topic activeSnapshot) {
    String[] names = Node2.getSharedStrings();
    File output = new File(workspace.getSourceProvider().getRegistry(), STRINGS[4]);
    // try-with-resources closes the writer even on an early return, so buffered text reaches the
    // file.
    try (PrintWriter writer = new PrintWriter(output)) {
      writer.println(activeSnapshot);
      writer.println();
      for (Node2 mapping : activeSnapshot.getFlatChildren()) {
        // A non-null shared string array returns before any child is written.
        if (names != null) return;
        if (!mapping.isContainer()) continue;
        writer.printf(STRINGS[0], mapping.getText(), truncate(30, mapping.getTitle()));
        // Any exception while building a mapping's model is swallowed. The mapping keeps its
        // heading, whatever children were printed before the failure, and the blank separator
        // line.
        try {
          for (Asset child : mapping.createModel().getModel().getChildren()) {
            writer.println(STRINGS[1] + child);
            if (names != null) break;
          }
        }
        catch (Exception exception) {}
        writer.println();
        if (names != null) break;
      }
    }
    catch (FileNotFoundException exception) {
      ErrorDialogs.reportException(STRINGS[2], exception);
    }
  }

  private static String truncate(int max, String text) {
    if (text == null || text.isEmpty()) return "";
    // Text shorter than max is kept whole. Longer text is cut to max chars plus entry 3, and so is
    // text of exactly max chars. Example: with max 30, both 30-char and 45-char text keep their
    // first 30 chars and get the suffix.
    if (text.length() < max) return text;
    return text.substring(0, max) + STRINGS[3];
  }
}
