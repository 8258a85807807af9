/*
 * Builds an Envelope of values with one column per visible item from the workspace's module loader
 * by walking a Topic's nodes recursively. buildMatrix registers and opens the topic, checks a
 * permission and merges each child's cell into a ValueAccumulator. buildCell recurses through the
 * tree. A node whose collect call returns nothing becomes a LeafValueNode row from buildRow. Any
 * other node goes to buildBlock, which picks a container by the node's item count and fills it
 * through fillFrom or fillColumns, and those call buildCell again on the children. A null cell
 * means skip, while a NullEnvelope stands for a node the candidate may not see.
 */
package app.tree;

import java.util.Iterator;
import java.util.List;

public class MatrixBuilder2 {
  private static final String[] STRINGS;

  static {
    int[] cycle = {115, 40, 105, 23, 87, 17, 17};
    String[] table = new String[4];
    int count = unpack(table, 0, "", 2, 64, cycle);
    unpack(table, count, "", '1', 36, cycle);
    STRINGS = table;
  }

  // Decodes one packed block of length-prefixed entries, each char XOR-ed with the block key and a seven-step cycle.
  private static int unpack(String[] table, int count, String packed, int firstLength, int key, int[] cycle) {
    int pos = 0;
    int length = firstLength;
    while (true) {
      if (packed.isEmpty()) return count;
      // Each entry's chars are XOR-ed from cycle index 0 again, because j restarts for every
      // entry.
      char[] chars = packed.substring(pos, pos + length).toCharArray();
      for (int j = 0; j < chars.length; j++) {
        chars[j] = (char) (chars[j] ^ (key ^ cycle[j % 7]));
      }
      table[count++] = new String(chars).intern();
      pos += length;
      if (pos >= packed.length()) return count;
      // The char after an entry gives the next entry's length. Example: with firstLength 2, chars
      // 0 and 1 form the first entry, char 2 holds the next length, and that entry starts at char
      // 3.
      length = packed.charAt(pos);
      pos++;
    }
  }

  public static Envelope buildMatrix(Topic algorithm, Candidate candidate) {
    Workspace project = candidate.getWorkspace();
    String[] names = Node2.getSharedStrings();
    List<TreeNode4> visibleItems = project.getModuleLoader().getVisibleItems();
    Topic component = project.registerFile(algorithm);
    if (!project.getPermissions().isPermitted(component, STRINGS[0])) return null;
    // 10.0 sits in the position where buildBlock passes the block's importance value.
    Envelope matrix = new ValueAccumulator(visibleItems.size(), 10.0);
    candidate.track(project.openFile(candidate.getScope(), component));
    for (Node2 offering : component.getChildren()) {
      // With names null, children the candidate rejects are skipped and every other one is merged;
      // a non-null array ends the loop after the first child.
      if (!candidate.accepts(offering) && names == null) continue;
      Envelope offerings = buildCell(offering, candidate, 0.5);
      if (offerings != null) matrix.copyFrom(offerings);
      if (names == null) continue;
      break;
    }
    return matrix;
  }

  private static Envelope buildCell(Node2 sourceNode, Candidate candidate, double distance) {
    String[] names = Node2.getSharedStrings();
    if (!candidate.accepts(sourceNode)) return null;
    // A node passes if the workspace permits it or it can expand within the candidate's scope.
    // Otherwise its text is logged with entry 1, and a NullEnvelope is returned rather than null,
    // so callers still merge something.
    boolean allowed = candidate.getWorkspace().getPermissions().isPermitted(sourceNode)
        || sourceNode.canExpand(candidate.getScope());
    if (!allowed) {
      AppLog.printPair(STRINGS[1], sourceNode.getText());
      return new NullEnvelope();
    }
    // A negative score rejects the node with null, which buildMatrix and fillFrom skip.
    double maxRisk = sourceNode.scoreWith(distance, candidate);
    if (maxRisk < 0.0) return null;
    Envelope result;
    if (sourceNode.collect(true, true, false, false).isEmpty()) {
      result = buildRow(sourceNode, candidate);
      if (names == null) return result;
    }
    // countItems selects the block kind, and distance passes to the children unchanged.
    result = buildBlock(sourceNode, candidate, distance, sourceNode.countItems());
    return result;
  }

  private static LeafValueNode buildRow(Node2 leaf, Candidate consumer) {
    String[] names = Node2.getSharedStrings();
    Workspace project = consumer.getWorkspace();
    List<TreeNode4> models = project.getModuleLoader().getVisibleItems();
    double leafRisk = leaf.getImportance().getValue();
    LeafValueNode row = new LeafValueNode(models.size(), leafRisk);
    // Clipboard mode 0 writes each value under the leaf's bounds; any other mode writes it under
    // Report.RISK.
    int slot = project.getClipboard().getMode();
    for (int col = 0; col < models.size(); col++) {
      double value = consumer.valueFor(leaf, models.get(col));
      // A value of -2.0 skips the column. Values above 1.0 are logged with entry 3 and kept, and
      // negative values clamp to 0.0. Example: -0.4 is stored as 0.0, while 1.3 is logged and
      // stored as 1.3.
      if (value != -2.0 || names != null) {
        if (value > 1.0) AppLog.printf(STRINGS[3], new Object[]{value});
        if (value < 0.0) value = 0.0;
        consumer.mark(leaf);
        if (slot == 0) {
          row.apply(leaf.getBounds(), col, value);
          if (names != null) row.apply(Report.RISK, col, value);
        } else {
          row.apply(Report.RISK, col, value);
        }
      }
      if (names != null) break;
    }
    return row;
  }

  private static Envelope buildBlock(Node2 block, Candidate report, double weight, int symbol) {
    String[] names = Node2.getSharedStrings();
    Workspace project = report.getWorkspace();
    ColumnTree tree = project.getModuleLoader();
    List<TreeNode4> models = tree.getVisibleItems();
    double blockRisk = block.getImportance().getValue();
    Envelope subtable;
    // Kinds are tried in order. Count 0 uses a ValueAccumulator, a count the report allows uses a
    // SparseValueNode, and count 2 uses a MaxAggregate filled column by column. Anything else logs
    // the identifier with entry 2 and returns an unfilled accumulator.
    if (symbol == 0) {
      subtable = new ValueAccumulator(models.size(), blockRisk);
      fillFrom(block, subtable, report, weight);
      if (names == null) return subtable;
    }
    if (report.allowsKind(symbol)) {
      subtable = new SparseValueNode(project, blockRisk);
      fillFrom(block, subtable, report, weight);
      if (names == null) return subtable;
    }
    if (symbol == 2) {
      subtable = new MaxAggregate(project, blockRisk);
      fillColumns(block, (MaxAggregate) subtable, report, weight);
      if (names == null) return subtable;
    }
    AppLog.printPair(STRINGS[2], block.getIdentifier());
    subtable = new ValueAccumulator(models.size(), blockRisk);
    return subtable;
  }

  private static void fillColumns(Node2 cellSource, MaxAggregate cells, Candidate tally, double proximity) {
    String[] names = Node2.getSharedStrings();
    List<TreeNode4> models = tally.getWorkspace().getModuleLoader().getVisibleItems();
    // columns[i] holds the node the tally resolves for visible item i, and children are matched
    // against these.
    Node2[] columns = new Node2[models.size()];
    List<?> candidates = null;
    for (int i = 0; i < columns.length; i++) {
      if (names != null) {
        candidates = models;
        break;
      }
      columns[i] = tally.resolve(cellSource, models.get(i));
    }
    if (candidates == null) candidates = cellSource.getChildNodes();
    Iterator<?> iterator = candidates.iterator();
    boolean more = iterator.hasNext();
    scan:
    while (more) {
      Node2 candidate = (Node2) iterator.next();
      if (tally.accepts(candidate) || names != null) {
        // A matching child's cell is built once and accumulated into every column whose resolved
        // node equals it. Example: a child resolved for columns 0 and 3 is added at both.
        if (containsItem(columns, candidate)) {
          Envelope replacement = buildCell(candidate, tally, proximity);
          for (int col = 0; col < columns.length; col++) {
            boolean match = candidate.equals(columns[col]);
            if (names != null) {
              more = match;
              continue scan;
            }
            if (match) {
              cells.accumulate(replacement, col);
            }
          }
        }
        if (names != null) return;
      }
      more = iterator.hasNext();
    }
  }

  private static void fillFrom(Node2 container, Envelope target, Candidate scorer, double closeness) {
    String[] names = Node2.getSharedStrings();
    for (Node2 child : container.getChildNodes()) {
      // Fixed children are skipped. Accepted children are built with the same closeness and
      // merged, and null cells are dropped.
      if (child.isFixed() && names == null) continue;
      if (scorer.accepts(child) || names != null) {
        Envelope contribution = buildCell(child, scorer, closeness);
        if (contribution != null) target.copyFrom(contribution);
        if (names != null) break;
      }
    }
  }

  /**
   * With names null, this is a linear equals scan that returns true at the first match; an empty
   * array gives false.
   */
  private static boolean containsItem(TreeItem[] set, TreeItem item) {
    String[] names = Node2.getSharedStrings();
    for (int i = 0; i < set.length; i++) {
      boolean match = item.equals(set[i]);
      if (names != null) return match;
      if (match) return true;
    }
    return false;
  }
}
