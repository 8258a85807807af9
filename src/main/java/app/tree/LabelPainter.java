/*
 * Draws one text line per record, 20 pixels apart, filled from a format string with the row label,
 * a description, a kind name and a category name. The last three come from whichever of four
 * record types the object is; any exception for a record goes to AppLog.wrap and the next record
 * is still drawn.
 */
package app.tree;

import java.util.List;

/**
 * Renders one line of descriptive text for each record.
 */

class LabelPainter extends ChartBase {

  private static final String labelFormat;

  static {
    // decode the format string
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      if (chars.length == 0) break;
      int mask;
      switch (i % 7) {
        case 0:
          mask = 121;
          break;
        case 1:
          mask = 55;
          break;
        case 2:
          mask = 61;
          break;
        case 3:
          mask = 38;
          break;
        case 4:
          mask = 34;
          break;
        case 5:
          mask = 66;
          break;
        default:
          mask = 43;
          break;
      }
      chars[i] = (char) (chars[i] ^ (34 ^ mask));
      i++;
    } while (i < chars.length);
    labelFormat = new String(chars).intern();
  }

  LabelPainter(List records) {
    int i = 0;
    do {
      if (i >= records.size())
        return;
      try {
        String label = TableBuilder3.rowLabel(i);

        Object record = records.get(i);
        String description = null;
        TreeNode6 kind = null;
        AbstractItem category = null;
        // A record of any other type leaves kind and category null, so the format call throws and
        // that record is only logged.
        if (record instanceof MergedSummary) {
          MergedSummary mergedSummary = (MergedSummary) record;
          description = mergedSummary.describeNames();
          kind = mergedSummary.getKey();
          category = mergedSummary.getOwner();
        } else if (record instanceof ItemResult) {
          ItemResult analyzedBatch = (ItemResult) record;
          description = analyzedBatch.getCode().getText();
          kind = analyzedBatch.getKind();
          category = analyzedBatch.getCategory();
        } else if (record instanceof Item) {
          Item event = (Item) record;
          description = event.getCode().getText();
          kind = event.getKind();
          category = event.getCategory();
        } else if (record instanceof Cell3) {
          Cell3 citation = (Cell3) record;
          description = citation.getCode().getText();
          kind = citation.getKind();
          category = citation.getCategory();
        }
        drawText(String.format(labelFormat,
            label, description, kind.getName(), category.getName()), 6, 0, 20 * i);
      } catch (Exception e) {
        AppLog.wrap(e);
      }
      ++i;
    } while (true);
  }

}
