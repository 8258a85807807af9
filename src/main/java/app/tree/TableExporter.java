/*
 * Builds per-column and per-attribute reports of a node tree, plus a saved node selection. The
 * constructor reads the configuration once to fix the attribute list, the node selections, the
 * depth and size limits and the optional visibility masks. Each report method builds an
 * ExportFilter per column through newLayoutFor and writes a header and legend through the
 * MultiLogger. It then walks the graph depth-first, writing one row per accepted node. trackPath
 * keeps the shared path and visited lists in step with that recursion, and writeCellValues reads
 * visited after each column. setExpanded and setCompact only take effect on filters built after
 * they are called.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TableExporter {
  private final ConfigElement config;
  private final Report context;
  private final Settings2 filter;
  private final MultiLogger writer;
  private final Workspace environment;
  private final AppConfig itemResolver;
  private final ConditionRegistry graph;
  private final TreeRenderer annotator;
  private final Query legend;
  /**
   * Report methods iterate this list; focusOn replaces it with a single layer, and that change
   * persists for later reports.
   */
  private List<TreeNode5> columns;
  private final List<TreeNode4> attributes;
  private final List<ConfigItem> relationTypes;
  /**
   * primary is always filled by the constructor; secondary and tertiary are set by mutually
   * exclusive config branches, so at least one of them stays null and is passed to view.include as
   * null.
   */
  private final Set<TreeNode3> primary;
  private Set<TreeNode3> secondary;
  private Set<TreeNode3> tertiary;
  /**
   * Both stay -1 unless neither selection branch applies; maxDepth is read only when minDepth ends
   * up below 1.
   */
  private int minDepth = -1;
  private int maxDepth = -1;
  private final int sizeLimit;
  /**
   * Null unless the filter flag is on; otherwise maps each column to a BitSet indexed by node id,
   * filled by the connections call.
   */
  private Map<TreeNode5, BitSet> visibility;
  private final LabelFormatter labelFormatter;
  /**
   * Appended to by every trackPath call, in walk order and without deduplication; writeAllLevels
   * and writeDetailed clear it per column, and writeCellValues reads it.
   */
  private List<TreeItem> visited = new ArrayList<>();
  private boolean expandAll;
  private boolean compact;
  /**
   * Holds the 21 entries filled by the static block; the indices are used as config keys, message
   * keys and format patterns.
   */
  private static final String[] strings;

  // Decodes the string table: each block is read in length-prefixed chunks, XOR-masked with the block's key.
  static {
    String[] decoded = new String[21];
    int count = 0;
    String data = "";
    int length = data.length();
    int chunkLength = 11;
    int key = 89;
    boolean lastBlock = false;
    int pos = -1;
    while(true) {
      if (data.isEmpty()) break;
      pos++;
      char[] chars = data.substring(pos,pos+chunkLength).toCharArray();
      for(int index = 0;index < chars.length;index++) {
        int mix;
        // Each character's mask is the block key XORed with a constant picked by its index modulo
        // 7, so the pattern repeats every seven characters.
        switch(index % 7) {
          case 0:
            mix = 17;
            break;
          case 1:
            mix = 45;
            break;
          case 2:
            mix = 71;
            break;
          case 3:
            mix = 12;
            break;
          case 4:
            mix = 111;
            break;
          case 5:
            mix = 79;
            break;
          default:
            mix = 11;
            break;
        }
        chars[index] = (char)(chars[index] ^ (key ^ mix));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      // While data remains, the character right after a chunk gives the length of the next chunk;
      // once the first block is used up, the loop switches to the second block with its own key
      // and starting length, and stops after that block.
      if(pos < length) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if(lastBlock) {
        break;
      }
      data = "";
      length = data.length();
      chunkLength = 5;
      key = 56;
      lastBlock = true;
      pos = -1;
    }
    strings = decoded;
  }

  TableExporter(Report context,ConditionRegistry graph)
  {
    config = context.getConfig();
    this.context = context;
    environment = context.getEnvironment();
    this.graph = graph;
    writer = new MultiLogger(context);
    // Later code checks annotator for null before each use, so every report path also works
    // without it.
    annotator = TreeRenderer.create(writer,config.getInt(strings[9],2));
    columns = context.resolveColumns(context.getColumnSpec());
    attributes = new ArrayList<>();
    // Null and NONE entries are dropped, so every attribute loop below can use the entries
    // directly.
    for(TreeNode4 attribute : context.resolveAttributes(context.getAttributeSpec())) {
      if(attribute!=null && attribute!=TreeNode4.NONE) {
        attributes.add(attribute);
      }
    }
    relationTypes = context.getRelationTypes();
    filter = new Settings2(context,config);
    itemResolver = environment.getCursorState();
    // The legend style includes BOLD and BOLD_HIDDEN and excludes PLAIN and HIDDEN; it is passed
    // to writeLines for every header row.
    legend = new Query();
    legend.add(new Condition(CellStyle2.BOLD));
    legend.add(new Condition(CellStyle2.BOLD_HIDDEN));
    legend.addExclusion(new Condition(CellStyle2.PLAIN));
    legend.addExclusion(new Condition(CellStyle2.HIDDEN));

    primary = filter.selectNodes(graph);
    // Only one selection is added: the flag attribute wins, then the string option, then depth
    // limits. For example, a configured min depth of 0 makes maxDepth come from the filter, while
    // 3 leaves maxDepth at -1.
    if(config.hasAttribute(strings[14])) {
      secondary = filter.selectNodesByFlags(graph);
    } else if(config.getString(strings[4]) != null) {
      tertiary = filter.optionalNodes();
    } else {
      minDepth = config.getInt(strings[19],-1);
      if(minDepth < 1) {
        maxDepth = filter.maxDepthLimit();
      }
    }
    sizeLimit = filter.sizeLimit();

    labelFormatter = filter.getLabelFormatter();

    // Masks start empty and only the connect call sets bits, so a column whose mask gets no bits
    // hides all of its nodes in writeDetailedNode.
    if(filter.getBool(strings[12],false)) {
      visibility = new HashMap<>();
      for(TreeNode5 column : columns) {
        visibility.put(column,new BitSet());
      }
      environment.getConnections().connect(visibility,attributes);
    }
  }

  public void setExpanded()
  {
    expandAll = true;
  }

  public void setCompact(){
    compact = true;
  }

  /**
   * Calls selectNodes and excludedNodes again on each call, includes the extra list and excludes
   * the secondary list when present. Callers then add the stored primary, secondary and tertiary
   * selections and the depth limits.
   */
  private ExportFilter newLayoutFor(TreeNode5 column) {
    ExportFilter view = new ExportFilter(column);
    view.includeTypes(relationTypes);
    view.include(filter.selectNodes(graph));
    view.exclude(filter.excludedNodes(graph));
    List list = context.getExtraList();
    if(list != null) {
      view.includeAll(list);
    }
    list = context.getSecondaryList();
    if(list != null) {
      view.excludeNodes(list);
    }
    view.setSizeLimit(filter.sizeLimit());
    if(expandAll) {
      view.setExpanded();
    }
    if(compact) {
      view.setCompact();
    }
    return view;
  }

  void exportSelection() {
    // A missing or empty label means no selection is saved.
    String label = config.getString(strings[16],(String)null);
    if(label == null ||
        label.length() == 0) {
      return;
    }
    Set<TreeNode3> allowed = new HashSet<>();
    if(primary != null) {
      allowed.addAll(primary);
    }
    if(secondary != null) {
      allowed.addAll(secondary);
    }
    if(tertiary != null) {
      allowed.addAll(tertiary);
    }
    // When no selection produced any node, every flat node of the graph becomes a candidate.
    if(allowed.isEmpty()) {
      allowed.addAll(graph.getFlatNodes());
    }
    // Scoring falls back to the item store root when the report has no start node.
    TreeNode5 column = context.getStartNode();
    if(column == null) {
      column = environment.getItemStore().getRoot();
    }
    TreeNode4 attribute = context.getDefaultAttribute();
    // With a default attribute, a node is kept only if its first symbol value is at least
    // Score.ANY and below the threshold; with a threshold of 0.5, a value of 0.7 is dropped.
    if(attribute != null) {
      float threshold = context.getScoreThreshold();
      Layout layout = new Layout(column,graph);
      Set<TreeNode3> filtered = new HashSet<>();
      for(TreeNode3 node : allowed) {
        CreditRating result = layout.resolveResult(node,attribute);
        if(result.requireFirstSymbol().getValue() >= Score.ANY.getValue()) {
          if(result.requireFirstSymbol().getValue() < threshold) {
            filtered.add(node);
          }
        }
      }
      allowed = filtered;
    }
    // Rebuilding the list in the graph's flat order gives the saved list a stable order regardless
    // of HashSet iteration.
    List<TreeNode3> order = new ArrayList<>(allowed.size());
    for(TreeNode3 node : graph.getFlatNodes()) {
      if(allowed.contains(node)) {
        order.add(node);
      }
    }
    context.saveNodes(label,order);
  }

  void writeAllLevels() {
    // One path list serves all columns; trackPath trims it at each level, so stale entries from
    // the previous column never survive past depth 0.
    ArrayList<TreeItem> path = new ArrayList<>();
    for(TreeNode5 column : columns) {
      visited.clear();
      ExportFilter view = newLayoutFor(column);
      view.include(primary);
      view.include(secondary);
      view.include(tertiary);
      view.setMinDepth(minDepth);
      view.setMaxDepth(maxDepth);
      view.setSizeLimit(sizeLimit);
      writer.beginSection(String.format(strings[7],Messages.localize(strings[1]),column.toString()));
      for(TreeNode3 node : graph.getNodesFor(environment)) {
        writeNode(path,0,node,view);
      }
      // After the tree rows, the logger is reset before the per-item value sections and the
      // annotator output for this column.
      writer.reset();
      writeCellValues(column);
      if(annotator != null) {
        annotator.render(null);
      }
    }
  }

  private void writeNode(List<TreeItem> path,int level,TreeNode3 node,ExportFilter view) {
    // A rejected node also hides its whole subtree, because the recursion stops here.
    if(!view.accepts(node)) {
      return;
    }
    trackPath(path,level,node);
    Table table = itemResolver.tableFor(view.getLevel(),attributes,node);
    String value = node.toString();
    if(annotator != null) {
      int count = annotator.applyFe(path,table);
      // The annotation count is appended only when positive, formatted with strings[15].
      if(count > 0) {
        value = value+String.format(strings[15],count);
      }
    }
    // Top-level nodes open a section of their own; deeper nodes are written with an indent equal
    // to their level.
    if(level == 0) {
      writer.beginSection(value);
    } else {
      writer.writeRepeated(level,value);
    }
    // Exact class comparison: only LazyLinkNode itself stops the descent, and its subclasses still
    // have their children walked.
    if(node.getClass() == LazyLinkNode.class) {
      return;
    }
    for(TreeNode3 child : node.getChildren()) {
      writeNode(path,level+1,child,view);
    }
  }

  void writeMatrixLevels() {
    ArrayList<TreeItem> path = new ArrayList<>();
    for(TreeNode5 column : columns) {
      writer.beginSection(String.format(strings[7],Messages.localize(strings[6]),column.toString()));
      // This layout comes from a UsageMarker rather than from the column and graph directly, as in
      // the other reports.
      Layout layout = new Layout(UsageMarker.create(column,graph));
      ExportFilter view = newLayoutFor(column);
      view.include(primary);
      view.include(secondary);
      view.include(tertiary);
      view.setMinDepth(minDepth);
      view.setMaxDepth(maxDepth);
      view.setSizeLimit(sizeLimit);
      writer.flush();
      List<Object> list = new ArrayList<>();
      list.add(Messages.localize(strings[20]));
      AppLog.logWithCaller(strings[8]);
      list.add(Messages.localize(strings[2]));
      writer.writeLines(legend,list);
      for(TreeNode3 node : graph.getNodesFor(environment)) {
        writeNodeWithStyle(path,0,node,view,layout);
      }
      writer.start();
      writer.reset();
      writeCellValues(column);
      if(annotator != null) {
        annotator.render(null);
      }
    }
  }

  private void writeNodeWithStyle(List<TreeItem> path,int level,TreeNode3 node,ExportFilter view,Layout layout) {
    if(!view.accepts(node)) {
      return;
    }
    trackPath(path,level,node);
    // A NO decision prunes the node's subtree as well as the node.
    if(!shouldWriteNode(path,level,node,layout)) {
      return;
    }
    if(node.getClass() == LazyLinkNode.class) {
      return;
    }
    for(TreeNode3 child : node.getChildren()) {
      writeNodeWithStyle(path,level+1,child,view,layout);
    }
  }

  private boolean shouldWriteNode(List<TreeItem> path,int level,TreeNode3 node,Layout layout) {
    List<TreeNode> row = new ArrayList<>();
    addNodeCell(row,path,level,node,layout.getColumn());
    AppLog.logWithCaller(strings[17]);
    EventBus bus = environment.getEventBus();
    // The decision comes from the event bus handler registered for the layout's column.
    Decision decision = bus.getHandlers().forColumn(layout.getColumn()).decide(node);
    // Dots counts as a positive decision
    if(decision == Decision.Dots) {
      decision = Decision.YES;
    }
    addCell(row,decision.text());
    return decision != Decision.NO;
  }

  void writeReport() {
    // The attribute matrix is chosen only when config attribute strings[11] holds the value
    // strings[3]; every other case gives the detailed report.
    if(config.hasAttributeWithValue(strings[11],strings[3])) {
      writeAttributeMatrix();
    } else {
      writeDetailed();
    }
  }

  private void writeDetailed() {
    List<TreeItem> path = new ArrayList<>();
    for(TreeNode5 column : columns) {
      visited.clear();
      writer.beginSection(String.format(strings[7],Messages.localize(strings[6]),column.toString()));
      ExportFilter view = newLayoutFor(column);
      view.include(primary);
      view.include(secondary);
      view.include(tertiary);
      view.setMinDepth(minDepth);
      view.setMaxDepth(maxDepth);
      view.setSizeLimit(sizeLimit);
      Layout layout = new Layout(column,graph);
      Bounds bounds = filter.getBounds();
      writer.flush();
      List<Object> list = new ArrayList<>();
      list.add(Messages.localize(strings[20]));
      // When bounds exist, an empty header column is reserved next to the node column.
      if(bounds != null) {
        list.add("");
      }
      for(TreeNode4 attribute : attributes) {
        list.add(attribute.getShortKey());
      }
      writer.writeLines(legend,list);
      for(TreeNode3 node : graph.getNodesFor(environment)) {
        writeDetailedNode(path,0,node,view,layout);
      }
      writer.start();
      writer.reset();
      // The bounds are written to the report's output path between two resets, before the per-item
      // value sections.
      ItemRegistry.write(context.getOutputPath(),bounds);
      writer.reset();
      writeCellValues(column);
      if(annotator != null) {
        annotator.render(null);
      }
    }
  }

  private void writeDetailedNode(List<TreeItem> path,int level,TreeNode3 node,ExportFilter view,Layout layout) {
    if(!view.accepts(node)) {
      return;
    }
    // The mask check runs only when masks are enabled and the column has a key; a column missing
    // from the map lets every node through.
    if(visibility != null && layout.getColumn().getKey() != null) {
      BitSet mask = visibility.get(layout.getColumn());
      // An unset bit for the node id skips the node and its whole subtree.
      if(mask != null && !mask.get(node.getId())) {
        return;
      }
    }
    trackPath(path,level,node);
    writeNodeCells(path,level,node,layout);
    if(node.getClass() == LazyLinkNode.class) {
      return;
    }
    for(TreeNode3 child : node.getChildren()) {
      writeDetailedNode(path,level+1,child,view,layout);
    }
  }

  private void writeNodeCells(List<TreeItem> path,int level,TreeNode3 node,Layout layout) {
    Bounds bounds = filter.getBounds();
    List<TreeNode> row = new ArrayList<>();
    addNodeCell(row,path,level,node,layout.getColumn());
    // When the clipboard holds exactly one entry, results of rank 2 are shown as empty cells.
    boolean filtered = environment.getClipboard().size() == 1;
    // The colored role cell is added only when evaluateWith returns a role, so rows can differ in
    // length.
    ColorRole role = layout.evaluateWith(node,bounds);
    if(role != null) {
      CellStyle2 style = new CellStyle2(CellStyle2.HIDDEN);
      style.setColor(role.color);
      row.add(new TreeNode(style,ItemRegistry.text(role)));
    }
    for(TreeNode4 attribute : attributes) {
      CreditRating result = layout.resolveResult(node,attribute);
      String text = labelFormatter.format(node,result);
      if(result.getRank() == 2 && filtered) {
        text = "";
      }
      addCell(row,text);
    }
    writer.writeAll(row);
  }

  private void writeAttributeMatrix() {
    // All views and layouts are built once here and shared by every attribute section, unlike the
    // per-column reports.
    List<TreeItem> path = new ArrayList<>();
    List<ExportFilter> list = new ArrayList<>();
    Map<TreeNode5,Layout> layouts = new HashMap<>();
    for(TreeNode5 column : columns) {
      ExportFilter view = newLayoutFor(column);
      view.include(this.primary);
      view.include(this.secondary);
      view.include(this.tertiary);
      view.setMinDepth(minDepth);
      view.setMaxDepth(maxDepth);
      view.setSizeLimit(sizeLimit);
      Layout layout = new Layout(column,graph);
      list.add(view);
      layouts.put(column,layout);
    }
    // Nodes accepted by at least one column
    BitSet mask = new BitSet();
    for(TreeNode3 node : graph.getFlatNodes()) {
      for(ExportFilter view : list) {
        boolean accepted = view.accepts(node);
        if(accepted) {
          mask.set(node.getId());
        }
      }
    }
    // One section per attribute: the header lists every column name, and each row has one cell per
    // column.
    for(TreeNode4 attribute : attributes) {
      writer.beginSection(String.format(strings[5],Messages.localize(strings[0]),attribute.getShortKey()));
      writer.flush();
      List<Object> list2 = new ArrayList<>();
      list2.add(Messages.localize(strings[10]));
      for(TreeNode5 column : columns) {
        list2.add(column.getName());
      }
      writer.writeLines(legend,list2);
      for(TreeNode3 node : graph.getNodesFor(environment)) {
        writeAttributeNode(path,0,node,attribute,mask,layouts);
      }
      writer.start();
      writer.reset();
      if(annotator != null) {
        annotator.render(null);
      }
    }
  }

  private void writeAttributeNode(List<TreeItem> path,int level,TreeNode3 node,TreeNode4 attribute,BitSet mask,Map<TreeNode5,Layout> layouts) {
    // Nodes outside the union mask are skipped together with their subtrees.
    if(!mask.get(node.getId())) {
      return;
    }
    trackPath(path,level,node);
    writeAttributeCells(path,level,node,attribute,layouts);
    if(node.getClass() == LazyLinkNode.class) {
      return;
    }
    for(TreeNode3 child : node.getChildren()) {
      writeAttributeNode(path,level+1,child,attribute,mask,layouts);
    }
  }

  private void writeAttributeCells(List<TreeItem> path,int level,TreeNode3 node,TreeNode4 attribute,Map<TreeNode5,Layout> layouts) {
    List<TreeNode> row = new ArrayList<>();
    addAttributeCell(row,path,level,node,attribute);
    // Same rank-2 blanking as in writeNodeCells, but applied to every column of the attribute row.
    boolean filtered = environment.getClipboard().size() == 1;
    for(TreeNode5 column : columns) {
      Layout layout = layouts.get(column);
      CreditRating result = layout.resolveResult(node,attribute);
      String text = labelFormatter.format(node,result);
      if(result.getRank() == 2 && filtered) {
        text = "";
      }
      addCell(row,text);
    }
    writer.writeAll(row);
  }

  private void addCell(List<TreeNode> cells,String value) {
    // Plain value cells always use the HIDDEN style.
    cells.add(new TreeNode(CellStyle2.HIDDEN,value));
  }

  private void addNodeCell(List<TreeNode> cells,List<TreeItem> path,int level,TreeNode3 node,TreeNode5 column) {
    // A flags value of 1 wraps the node cell with name and content pairs for each non-empty table
    // cell; any other value yields the bare cell.
    int flags = config.getInt(strings[18],2);
    Table table = itemResolver.tableFor(column,attributes,node);
    String value = node.toString();
    if(annotator != null) {
      int count = annotator.applyFe(path,table);
      if(count > 0) {
        value = value+String.format(strings[13],count);
      }
    }
    // The indent is half a unit per level; at level 2 the node and name cells sit at 1.0 and the
    // content cells at 1.5.
    TreeNode cell = new TreeNode(new CellStyle2(CellStyle2.PLAIN,0.5 * level),value);
    if(flags == 1) {
      TreeNode wrapper = new TreeNode();
      wrapper.addChild(cell);
      for(TreeNode4 attribute : table.getColumns()) {
        String content = table.getCell(attribute);
        if(content != null && content.length() > 0) {
          wrapper.addChild(new TreeNode(new CellStyle2(CellStyle2.BOLD,0.5 * level),attribute.getName()+""));
          wrapper.addChild(new TreeNode(new CellStyle2(CellStyle2.PLAIN,0.5 * (level + 1)),content));
        }
      }
      cells.add(wrapper);
    } else {
      cells.add(cell);
    }
  }

  private void addAttributeCell(List<TreeNode> cells,List<TreeItem> path,int level,TreeNode3 node,TreeNode4 attribute) {
    // Same layout as addNodeCell, but the pairs come from the label store, one per labeled column,
    // and the count comes from applyFf.
    int flags = config.getInt(strings[9],2);
    LabelStore labels = itemResolver.labelsFor(attribute,node);
    String value = node.toString();
    if(annotator != null) {
      int count = annotator.applyFf(path,labels);
      if(count > 0) {
        value = value+String.format(strings[15],count);
      }
    }
    TreeNode cell = new TreeNode(new CellStyle2(CellStyle2.PLAIN,0.5 * level),value);
    if(flags == 1) {
      TreeNode wrapper = new TreeNode();
      wrapper.addChild(cell);
      for(TreeNode5 column : labels.getLabeledEntities()) {
        String content = labels.getLabel(column);
        if(content != null && content.length() > 0) {
          wrapper.addChild(new TreeNode(new CellStyle2(CellStyle2.BOLD,0.5 * level),column.getName()+""));
          wrapper.addChild(new TreeNode(new CellStyle2(CellStyle2.PLAIN,0.5 * (level + 1)),content));
        }
      }
      cells.add(wrapper);
    } else {
      cells.add(cell);
    }
  }

  // Records the node and trims the path to its depth before appending it
  private void trackPath(List<TreeItem> path,int level,TreeNode3 node) {
    // For example, path [a, b, c] with level 1 and node d becomes [a, d].
    visited.add(node);
    while(path.size() > level) {
      path.remove(path.size() - 1);
    }
    path.add(node);
  }

  private void writeCellValues(TreeNode5 column) {
    // Outside the extended edition, no per-item value sections are written.
    if(!EditionConfig.isExtended()) {
      return;
    }
    writer.reset();
    // Items with a null or empty set are skipped; each of the others gets a section listing, in
    // preference order, the preference items it contains.
    for(TreeItem item : visited) {
      ItemSet items = item.resolveFor(column);
      if(items != null && !items.isEmpty()) {
        writer.beginSection(item.toString());
        // Output is suspended around the item lines and resumed once all of them are written.
        writer.suspend();
        for(ConfigItem graphItem : environment.getPrefs().getItems()) {
          if(items.containsItem(graphItem)) {
            writer.writeRepeated(1,graphItem.toString());
          }
        }
        writer.resume();
      }
    }
  }

  public void focusOn(FixedElement base) {
    Layer layer = base.getLayer();
    // A base without a layer leaves the columns unchanged and writes nothing.
    if(layer == null) {
      return;
    }
    columns = new ArrayList<>();
    columns.add(layer);
    writeReport();
  }
}
