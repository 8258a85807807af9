/*
 * Prints a scenario's report as a series of groups whose order comes from a settings attribute, or
 * from a default when that attribute is missing or empty. printReport does nothing when the
 * context has no scenario. printSection splits the lowercased order string and writes the matching
 * group for each item: sources, notes, code, label, tags or targets, or a table through
 * printTable. printTable writes a grid with a label column plus one column per collected input, in
 * rows for keys, values, weights and styles.
 */
package app.tree;

import java.util.Collection;
import java.util.List;

/**
 * Writes the report sections of a scenario.
 */

public class ReportPrinter {

  /**
   * Prints the report for the context's scenario, if it has one.
   * @param  context  whose scenario is printed
   */

  public static void printReport(ProjectContext2 context) {
    Scenario set = context.getScenario();
    if (set != null)
      printSection(context, set);
  }

  private static void printSection(ProjectContext2 context, Scenario set) {
    RenderContext section = new RenderContext(context);

    String[] guard = ProjectContext2.getGuard();
    // The order is lowercased before splitting, so item names match whatever their case in the
    // settings.
    String order = context.getSettings()
      .getAttribute(strings[10]);
    if (order == null || order.length() == 0)
      order = strings[14];

    section.start();
    items:
    for (Object entry : Splitter.split(order.toLowerCase())) {
      // Handles one order item; each branch leaves the loop with break once its group is written,
      // and the final break moves on to the next item.
      scan:
      while (true) {
        String item = (String) entry;
        if (item.equals(strings[5])) {
          Collection<?> hits = set.getActiveSources();
          // An empty source list skips the group, so no heading is printed without content.
          if (hits.isEmpty() && guard != null)
            break;
          section.startGroup(Messages.get(strings[8]));
          for (Object obj : hits) {
            section.writeRepeated(1, obj.toString());
            if (guard == null)
              continue items;
          }
          if (guard != null)
            break;
        }
        // Notes and tags match by prefix rather than equality, so longer item spellings also
        // select them.
        if (item.startsWith(strings[13])) {
          String notes = set.getNotes();
          if (notes == null && guard != null)
            break;
          section.startGroup(Messages.get(strings[1]));
          section.repeatWrite(0.5, notes);
          if (guard != null)
            break;
        }
        if (item.equals(strings[18])) {
          Category2 code = set.getCode();
          // A scenario without a code ends this item without writing a group.
          if (code == null)
            break;
          section.startGroup(String.format(strings[4],
              Messages.get(strings[9]), code));
          if (guard != null)
            break;
        }
        if (item.equals(strings[12])) {
          section.startGroup(String.format(strings[3],
            Messages.get(strings[11]), set.getLabel()));
          if (guard != null)
            break;
        }
        if (item.startsWith(strings[7])) {
          List<TreeItem> tags = set.getTags();
          if (tags.size() == 0 && guard != null)
            break;
          section.startGroup(Messages.get(strings[6]));
          for (TreeItem ref : tags) {
            String label = ref.toString();
            GroupNode2 leaf = ref.getDelegate();
            entry = leaf;
            if (guard == null)
              continue scan;
            // A tag with a delegate is shown as the delegate's registry title and text, using the
            // same pattern as the label group; other tags use their own text.
            if (leaf != null)
              label = String.format(strings[3],
                leaf.getRegistry().getTitle(), leaf.toString());
            section.writeRepeated(1, label);
          }
          if (guard != null)
            break;
        }
        if (item.equals(strings[0])) {
          Collection<?> goals = set.getTargets();
          if (goals.isEmpty() && guard != null)
            break;
          section.startGroup(Messages.get(strings[16]));
          for (Object obj : goals) {
            section.writeRepeated(1, obj.toString());
            if (guard == null)
              continue items;
          }
          if (guard != null)
            break;
        }
        // The table gets no group heading here; printTable starts its own RenderContext.
        if (item.equals(strings[2]))
          printTable(context, set);
        if (guard == null)
          return;
        break;
      }
    }
  }

  private static void printTable(ProjectContext2 context, Scenario set) {
    Workspace runtime = context.getWorkspace();
    List<TreeNode4> inputs = context.collectColumns(context.getRootKey());
    RenderContext block = new RenderContext(context);
    block.start();

    String[] guard = ProjectContext2.getGuard();
    block.start();
    block.flush();
    // Before each row, depth is set to one label cell plus one cell per input; with three inputs
    // it is 4.
    block.setDepth(1 + inputs.size());
    // The header row starts with an empty corner cell, followed by each column's short key.
    block.write("");
    header: {
      for (TreeNode4 column : inputs) {
        block.write(column.getShortKey());
        if (guard == null)
          break header;
      }
      block.finish();
      block.setDepth(1 + inputs.size());
      block.write(Messages.get(strings[15]));
    }
    values: {
      for (TreeNode4 column : inputs) {
        block.write(set.formatValue(column));
        if (guard == null)
          break values;
      }
      block.finish();
      block.setDepth(1 + inputs.size());
    }
    // The label of the weights row is derived from the clipboard size.
    block.write(Measure.defaultLabel(runtime.getClipboard().size()));
    weights: {
      for (TreeNode4 column : inputs) {
        block.write(set.formatWeight(column));
        if (guard == null)
          break weights;
      }
      block.finish();
      block.setDepth(1 + inputs.size());
      block.write(Messages.get(strings[17]));
    }
    for (TreeNode4 column : inputs) {
      if (guard == null)
        return;
      Object data;
      // In fast mode the last row shows created weights; otherwise it shows each column's text
      // style.
      if (runtime.isFastMode()) {
        data = set.createWeight(column);
        if (guard == null)
          data = set.createTextStyle(column);
      }
      else
        data = set.createTextStyle(column);
      block.write(MessageFormatter.formatValue(context, data));
    }

    // After the last row, the block is finished, reset and started again.
    block.finish();
    block.reset();
    block.start();
  }

  /**
   * Literal strings used by this class, built once when the class loads.
   */
  private static final String[] strings;
  static {
    String[] all = new String[19];
    int index = 0;
    String data = "";
    int dataLength = "".length();
    int size = 6;
    int shift = 39;
    boolean last = false;
    int from = -1;

    while (true) {
      if (data.isEmpty()) break;
      from++;
      char[] chunk = data.substring(from, from + size).toCharArray();

      // Each character is XORed with the shift and a mask repeating every 7 characters.
      int i = 0;
      do {
        int mask;
        switch(i % 7) {
          case 0: mask = 123; break;
          case 1: mask = 111; break;
          case 2: mask = 37; break;
          case 3: mask = 74; break;
          case 4: mask = 40; break;
          case 5: mask = 116; break;
          default: mask = 123;
        }
        chunk[i] = (char) (chunk[i] ^ (shift ^ mask));
        i++;
      } while (i < chunk.length);

      all[index++] = new String(chunk).intern();
      from += size;
      if (from < dataLength) {
        size = data.charAt(from);
        continue;
      }
      if (last)
        break;
      // The remaining strings come from a second table with another shift.
      data = "";
      dataLength = "".length();
      size = 8;
      shift = 115;
      from = -1;
      last = true;
    }

    strings = all;
  }
}
