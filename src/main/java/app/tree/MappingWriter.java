/*
 * Builds a text report about the workspace's members in one of four layouts, picked by the
 * configured format name in generate. The constructor resolves members, matchers and alternate
 * matchers once, into final fields that every layout reads. The two tree layouts first build
 * RuleNode trees with appendNames or collectNames and appendSelected, then print them through
 * writeTree and writeNode. The detail layout writes one section per member, and the filtered
 * layout passes its lists on to ReportExporter4. Every layout writes through the one MultiLogger,
 * where suspend and resume calls bracket each nested block.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MappingWriter {

  private final ConfigElement settings;
  private final ProjectContext2 context;
  /**
   * Resolved once in the constructor; every membership test (collectNames, appendNames) and the
   * membersOf filter read this list.
   */
  private final List<TreeNode6> members;
  /**
   * Used by collectByRule and by the formatter; collectByMatcher uses altMatchers instead,
   * depending on EditionConfig.isSecondary().
   */
  private final List<SymbolEntry> matchers;
  private final List<Adjustment> altMatchers;
  private final MultiLogger writer;
  private final ReportExporter4 formatter;
  /**
   * Filled by the static initializer; layout names, setting keys, message keys and format patterns
   * are all looked up here by index.
   */
  private static final String[] strings;

  // Decodes the packed string table: two blocks of length-prefixed, XOR-masked chunks.
  static {
    int[] mask = {16, 11, 36, 106, 14, 69, 86};
    String[] decoded = new String[31];
    int count = 0;
    String data = "";
    int chunkLength = 6;
    int key = 76;
    boolean lastBlock = false;
    int pos = 0;
    while (true) {
      if (data.isEmpty()) break;
      // Each chunk is taken from pos with the current chunkLength; after it, the next char in data
      // holds the following chunk's length.
      char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
      int index = 0;
      do {
        // The mask cycles every seven chars, so index 8 uses mask[1]; each char is XORed with the
        // block key combined with that mask entry.
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < data.length()) {
        chunkLength = data.charAt(pos);
        pos++;
        continue;
      }
      // When the first block is used up, the loop restarts on a second block with a new chunk
      // length and key; after the second block it stops.
      if (lastBlock) {
        break;
      }
      lastBlock = true;
      data = "";
      chunkLength = 16;
      key = 1;
      pos = 0;
    }
    strings = decoded;
  }

  /**
   * Entry point: builds a writer for the report, then runs exactly one layout method chosen by the
   * lowercased format name.
   */
  public static void generate(ProjectContext2 report) {
    MappingWriter mappingWriter = new MappingWriter(report);

    String format = mappingWriter.settings.nodeName().toLowerCase();

    // Picks the output layout from the configured format name.
    if (format.equals(strings[22])) {
      mappingWriter.writeAllGroups();
    } else if (format.equals(strings[23])) {
      mappingWriter.writeTitle();
    } else if (format.equals(strings[12])) {
      mappingWriter.writeBody();
    } else if (format.equals(strings[29])) {
      mappingWriter.writeFiltered();
    } else {
      // An unrecognised format writes no report and only logs the settings at error level.
      LogWindow.logValue(LogLevel.ERROR, mappingWriter.settings);
    }
  }

  /**
   * The formatter is built last because it needs the resolved matcher lists and the writer; its
   * two flags default to false and true when unset.
   */
  private MappingWriter(ProjectContext2 report) {
    settings = report.getSettings();
    context = report;
    writer = new MultiLogger(report);
    members = report.resolveMembers(report.getMembers());
    matchers = report.resolveMatchers(report.getMatchers());
    altMatchers = report.resolveAltMatchers(report.getAltMatchers());
    formatter = new ReportExporter4(
        matchers,
        altMatchers,
        writer,
        settings.getBoolOr(strings[24], false),
        settings.getBoolOr(strings[2], true));
  }

  private void writeTitle() {
    // A missing title setting yields an empty title, not null.
    String title = settings.getStringOr(strings[25], "");
    context.writeNamed(title, members);
  }

  private void writeBody() {
    // getAttribute may return null; equalsIgnoreCase(null) is false, so that case falls through to
    // writeClasses.
    if (strings[20].equalsIgnoreCase(settings.getAttribute(strings[13]))) writeMembers();
    else writeClasses();
  }

  /**
   * Writes two trees over the same groups: first the leaves whose type flag is set, then the
   * leaves whose flag is clear, each under its own root.
   */
  private void writeClasses() {
    ProjectModel classModel = context.getWorkspace().getDocumentList();
    NameNode2 baseNode = AppRegistry.getGroup().getBaseNode();

    RuleNode satisfied = new RuleNode(true, baseNode.getFullName());
    String pairName = strings[0];

    for (Element grp : classModel.getGroups()) {
      RuleNode clsNode = satisfied.addChild(true, String.format(pairName, Messages.get(strings[6]), grp.toString()));
      appendNames(clsNode, true, grp.getChildren());
    }
    writeTree(satisfied);

    RuleNode unsatisfied = new RuleNode(true, Messages.get(strings[9]));

    for (Element grp : classModel.getGroups()) {
      RuleNode unset = unsatisfied.addChild(true, String.format(pairName, Messages.get(strings[6]), grp.toString()));
      appendNames(unset, false, grp.getChildren());
    }
    writeTree(unsatisfied);
  }

  /**
   * For each visible column, writes one tree with two branches: members of that column whose type
   * flag is set, under the base node's name, and those whose flag is clear, under a message
   * heading.
   */
  private void writeMembers() {
    ProjectModel docModel = context.getWorkspace().getDocumentList();
    NameNode2 baseNode = AppRegistry.getGroup().getBaseNode();

    for (final TreeNode5 column : context.visibleColumns(context.getColumns())) {
      String colHeader = String.format(strings[28], Messages.get(strings[21]), column.toString());
      RuleNode colNode = new RuleNode(true, colHeader);

      Set<Object> unassigned = new HashSet<>();
      collectNames(unassigned, true, column);

      RuleNode specificGroup = colNode.addChild(true, baseNode.getFullName());

      for (Element grp : docModel.getGroups()) {
        // A group is listed only if collectNames added it as the owner of a matching leaf.
        if (unassigned.contains(grp)) {
          RuleNode group = specificGroup.addChild(true, grp.toString());
          appendSelected(group, unassigned, grp.getChildren());
        }
      }

      // The set is reused, so it must be cleared before it is filled for the flag-clear branch.
      unassigned.clear();
      collectNames(unassigned, false, column);

      RuleNode others = colNode.addChild(true, Messages.get(strings[4]));

      for (Element grp : docModel.getGroups()) {
        if (unassigned.contains(grp)) {
          RuleNode group = others.addChild(true, grp.toString());
          appendSelected(group, unassigned, grp.getChildren());
        }
      }
      writeTree(colNode);
    }
  }

  /**
   * Adds each matching leaf together with its whole parent chain and its owner group, so that
   * later lookups can walk from the group down to the leaf. For example, a leaf C under B under A,
   * owned by G, adds C, B, A and G.
   */
  private void collectNames(Set<Object> selected, boolean targetState, TreeNode5 field) {
    for (TreeNode6 node : context.getWorkspace().getDocumentList().getItems()) {
      // Only leaves count; they must be resolved members, match the requested flag state and
      // belong to this exact column (compared by identity).
      if (!node.hasChildren() && members.contains(node)
          && targetState == node.hasTypeFlags()
          && node.getScope() == field) {
        TreeNode6 n = node;
        while (n != null) {
          selected.add(n);
          n = n.getParent();
        }
        selected.add(node.getOwner());
      }
    }
  }

  /**
   * A null column or group acts as a wildcard; with both null, the result is a new list holding
   * all members in their original order.
   */
  private List<TreeNode6> membersOf(TreeNode5 column, Element group) {
    List<TreeNode6> filtered = new ArrayList<>();

    for (TreeNode6 node : members) {
      if ((column == null || node.getScope() == column)
          && (group == null || node.getOwner() == group)) {
        filtered.add(node);
      }
    }

    return filtered;
  }

  /**
   * Branch items are always added as nodes, even when no leaf below them matches; a leaf is added
   * only if its flag equals targetState and it is a resolved member.
   */
  private void appendNames(RuleNode node, boolean targetState, List<TreeNode6> items) {
    for (TreeNode6 item : items) {
      if (item.hasChildren()) appendNames(node.addChild(true, item.toString()), targetState, item.getChildren());
      else if (targetState == item.hasTypeFlags() && members.contains(item)) node.addChild(false, item.toString());
    }
  }

  /**
   * Recreates the item hierarchy for items found in the set: items without children become leaf
   * nodes, and the rest become branches that are filled recursively.
   */
  private void appendSelected(RuleNode group, Set<Object> set, List<TreeNode6> elements) {
    for (TreeNode6 item : elements) {
      if (!set.contains(item)) {
        return;
      } else if (item.getChildren().isEmpty()) {
        group.addChild(false, item.toString());
        continue;
      }

      RuleNode nextBranch = group.addChild(true, item.toString());
      appendSelected(nextBranch, set, item.getChildren());
    }
  }

  private void writeTree(RuleNode rootSet) {
    // Each tree starts on a fresh block; an unsatisfied root prints nothing, and none of its
    // children are printed.
    writer.start();

    if (rootSet.isSatisfied()) {
      writer.startGroup(rootSet.getName());
      writer.suspend();

      for (RuleNode child : rootSet.getChildren()) {
        // Top-level children start at depth 1, and each nested level adds one in writeNode.
        writeNode(1, child);
      }

      writer.resume();
    }
  }

  private void writeNode(int depth, RuleNode node) {
    // An unsatisfied node skips its whole subtree, not only its own line.
    if (node.isSatisfied()) {
      writer.writeRepeated(depth, node.getName());
      writer.suspend();

      for (RuleNode child : node.getChildren()) {
        writeNode(depth + 1, child);
      }

      writer.resume();
    }
  }

  /**
   * The attribute decides between one section per visible column and one section per document
   * group; in both cases the section is written even when its member list is empty.
   */
  private void writeAllGroups() {
    if (strings[10].equalsIgnoreCase(settings.getAttribute(strings[19]))) {
      for (TreeNode5 column : context.visibleColumns(context.getColumns())) {
        String title = String.format(strings[0], Messages.get(strings[7]), column.toString());
        writer.beginSection(title);
        writer.start();

        List<TreeNode6> details = membersOf(column, null);
        writeDetails(details);

        writer.start();
      }
      return;
    }

    for (Element grp : context.getWorkspace().getDocumentList().getGroups()) {
      String title = String.format(strings[0], Messages.get(strings[6]), grp.toString());
      writer.beginSection(title);
      writer.start();

      List<TreeNode6> maps = membersOf(null, grp);
      writeDetails(maps);

      writer.start();
    }
  }

  private void writeDetails(List<TreeNode6> items) {
    // No items means no output at all, so the empty sections from writeAllGroups contain only
    // their title.
    if (items == null || items.isEmpty()) return;
    Workspace workspace = context.getWorkspace();
    Group3 group = AppRegistry.getGroup();
    OutputOptions options = new OutputOptions(workspace, settings);

    for (TreeNode6 item : items) {
      writer.beginSection(item.toString());

      // Headings are written at 0.5 and their values at 1.0; nested lists use whole indent levels
      // from 2 up.
      writer.repeatWrite(0.5, Messages.getCased(strings[7], TextCase.Sentence));
      writer.repeatWrite(1.0, item.getScope().toString());
      writer.start();

      if (options.showHeader()) {
        ItemSet tags = item.getTagSet();

        if (tags != null && tags.size() > 0) {
          writer.repeatWrite(0.5, Messages.getCased(strings[14], TextCase.Sentence));

          for (ConfigItem tag : tags) {
            writer.repeatWrite(1.0, tag.toString());
          }

          writer.start();
        }
      }

      if (options.showValues()) {
        writer.repeatWrite(0.5, Messages.getCased(strings[30], TextCase.Sentence));
        writer.suspend();

        for (NameNode2 node : group.getOrderedNodes()) {
          if (item.hasFlag(node)) {
            // The indent grows with the node's depth: a node at depth 1 is written at level 3.
            writer.writeRepeated(2 + node.getDepth(), node.toString());
          }
        }

        writer.resume();
        writer.start();
      }

      if (options.showFields()) {
        Attributes2 rules = item.getRules();

        if (rules != null && rules.size() > 0) {
          writer.repeatWrite(0.5, Messages.getCased(strings[5], TextCase.Sentence));
          writer.suspend();

          for (TreeNode4 attrib : rules.getEntries()) {

            String key = attrib.getName();
            String value = attrib.getValue();
            // Entries with a null or empty value are skipped, not printed blank.
            if (value != null && !value.isEmpty()) {
              writer.writeRepeated(2, String.format(strings[0], key, value));
            }
          }

          writer.resume();
          writer.start();
        }
      }

      if (options.showMappings()) {
        Map<TreeNode6, Relation> incoming = item.getIncoming();

        if (!incoming.isEmpty()) {
          String title = Messages.getCased(strings[27], TextCase.Sentence);
          writer.repeatWrite(0.5, title);
          writer.suspend();

          // Iterating the workspace items instead of the map keeps the output in document order;
          // read-only items and items without a relation are skipped.
          for (TreeNode6 node : workspace.getDocumentList().getItems()) {
            if (node.isReadOnly()) continue;
            Relation ratio = incoming.get(node);
            if (ratio == null) continue;

            String percData = ratio.describe();

            // When the relation has no description, only the node name is written and the format
            // pattern is not used.
            if (!percData.isEmpty()) {
              writer.writeRepeated(2, String.format(strings[3], node, percData));
            } else {
              writer.writeRepeated(2, node.toString());
            }
          }

          writer.resume();
          writer.start();
        }

        Map<TreeNode6, Relation> outgoing = item.getOutgoing();

        if (!outgoing.isEmpty()) {
          String title = Messages.getCased(strings[1], TextCase.Sentence);
          writer.repeatWrite(0.5, title);
          writer.suspend();

          for (TreeNode6 node : workspace.getDocumentList().getItems()) {
            if (node.isReadOnly()) continue;
            Relation ratio = outgoing.get(node);
            if (ratio == null) continue;

            String percData = ratio.describe();

            if (!percData.isEmpty()) {
              writer.writeRepeated(2, String.format(strings[18], node, percData));
            } else {
              writer.writeRepeated(2, node.toString());
            }
          }

          writer.resume();
          writer.start();
        }
      }

      if (options.showNotes()) {
        writer.repeatWrite(0.5, Messages.getCased(strings[16], TextCase.Sentence));

        // The edition decides whether the formatter writes summary values or full row values for
        // this item.
        if (EditionConfig.isSecondary()) {
          formatter.writeSummaryRowValues(writer, item);
        } else {
          formatter.writeRowValues(writer, item);
        }

        writer.start();
      }

      if (options.showType()) {
        writer.repeatWrite(0.5, Messages.getCased(strings[8], TextCase.Sentence));
        writer.repeatWrite(1.0, item.getTypeName());
        writer.start();
      }

      if (options.showPath()) {
        String path = item.getPath();

        if (path != null && !path.isEmpty()) {
          writer.repeatWrite(0.5, Messages.getCased(strings[26], TextCase.Sentence));
          writer.repeatWrite(1.0, path);
          writer.start();
        }
      }

      if (options.showAncestors()) {
        Set<TreeNode6> tree = item.getAncestors();

        if (!tree.isEmpty()) {
          String title = Messages.getCased(strings[11], TextCase.Sentence);
          writer.repeatWrite(0.5, title);
          writer.suspend();

          // Ancestors are also listed in document order, with read-only items left out.
          for (TreeNode6 node : workspace.getDocumentList().getItems()) {
            if (node.isReadOnly()) continue;
            if (tree.contains(node)) {
              writer.writeRepeated(2, node.toString());
            }
          }

          writer.resume();
          writer.start();
        }
      }

      // The closing start separates this item's section from the next one.
      writer.start();
    }
  }

  private void writeFiltered() {
    // When set, filterMembers returns lists unchanged and the formatter receives the same flag.
    boolean adjusted = settings.getBoolOr(strings[15], false);

    if (strings[10].equalsIgnoreCase(settings.getAttribute(strings[19]))) {
      for (TreeNode5 column : context.visibleColumns(context.getColumns())) {
        List<TreeNode6> list = filterMembers(membersOf(column, null), adjusted);
        // Unlike writeAllGroups, a column or group with no remaining members produces no section
        // at all.
        if (list.isEmpty()) continue;

        String title = String.format(strings[0], Messages.get(strings[7]), column.toString());
        writer.beginSection(title);
        writer.start();

        emitList(list, adjusted);

        writer.start();
      }
      return;
    }

    // Groups pass through the context's own filter first, so some document groups may never be
    // considered.
    for (Element grp : context.filterGroups(context.getWorkspace().getDocumentList().getGroups())) {
      List<TreeNode6> maps = filterMembers(membersOf(null, grp), adjusted);
      if (maps.isEmpty()) continue;

      String title = String.format(strings[0], Messages.get(strings[17]), grp.toString());
      writer.beginSection(title);
      writer.start();

      emitList(maps, adjusted);

      writer.start();
    }
  }

  private List<TreeNode6> filterMembers(List<TreeNode6> view, boolean altWeights) {
    // With alternate weights, the list is returned as it is, branches included; otherwise only
    // leaves that collectMatching accepts remain.
    if (altWeights) return view;

    List<TreeNode6> filtered = new ArrayList<>();

    for (TreeNode6 node : view) {
      if (!node.hasChildren()) {
        collectMatching(node, filtered);
      }
    }

    return filtered;
  }

  private void emitList(List<TreeNode6> view, boolean altWeights) {
    formatter.writeReport(view, altWeights);
  }

  private void collectMatching(TreeNode6 node, List<TreeNode6> list) {
    if (EditionConfig.isSecondary()) {
      collectByMatcher(node, list);
    } else {
      collectByRule(node, list);
    }
  }

  private void collectByRule(TreeNode6 node, List<TreeNode6> list) {
    for (SymbolEntry r : matchers) {
      // Stops at the first matcher with a positive weight, so each node is added at most once
      // here.
      if (Tier.hasPositiveWeight(node.getRule(r))) {
        list.add(node);
        return;
      }
    }
  }

  private void collectByMatcher(TreeNode6 node, List<TreeNode6> list) {
    // Checks every adjustment in altMatchers against the node and adds it when the rule weight is
    // positive.
    for (Adjustment m : altMatchers) {
      if (Tier.hasPositiveWeight(node.getRuleFor(m)))
        list.add(node);
    }
  }

}
