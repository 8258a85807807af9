/*
 * Builds text reports over a node tree and sends them to a MultiLogger: an indented tree view, a
 * detailed table per column, a summary that is either one table per column or one table per row
 * attribute, and listings of properties and marks. It can also pass the filtered node set to a
 * context option. The constructor gathers its collaborators from the context. Each write method
 * creates the progress renderer, may narrow the filter's allowed nodes from a settings element,
 * then walks the tree recursively, pruning with isIncluded. The shared ScanSettings filter holds
 * per-column state set by resolve(column) and the name list that picks each row's cells.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ReportBuilder2 {
    private final ProjectContext2 context;
    private final ConfigElement settings;
    private final Workspace resolver;
    private final AppConfig evaluator;
    private final Element tree;
    private final MultiLogger writer;
    /**
     * Reassigned by every write method through TreeRenderer.create and may be null, so each use is
     * null-checked.
     */
    private TreeRenderer progress;
    /**
     * Query passed to writeLines for header rows; the constructor includes the two bold styles and
     * excludes the plain and hidden ones.
     */
    private final Query table;
    private final List<TreeNode5> columns;
    /**
     * Row attributes from the context, with TreeNode4.NONE removed once in the constructor.
     */
    private final List<TreeNode4> rowKeys;
    private final ScanSettings filter;
    /**
     * Node views that addNodeRows may print; any view not in this set is skipped together with its
     * whole subtree.
     */
    private final Set<TreeNode3> visibleNodes;
    /**
     * Every node visited in the current column pass, appended by pushPath and never trimmed;
     * writeDetailed, writeValueColumns and writeColumnBlocks clear it per column, and writeMarks
     * and writeAttributeTable read it.
     */
    private final List<TreeItem> path = new ArrayList<>();
    /**
     * One binding per column, filled by writeColumnBlocks before any rows so that addRowValues can
     * look each column's binding up.
     */
    private final Map<TreeNode5, Binding2> valueResolvers = new HashMap<>();
    /**
     * Decoded once in the static block and then read only by index, as settings keys, message
     * keys, format patterns and separators.
     */
    private static final String[] strings;

    static {
        // the string table is stored encoded and decoded once when the class loads
        String[] decoded = new String[47];
        // decodeSegment returns the next free slot, so the second segment is appended directly
        // after the first.
        int count = decodeSegment("", 7, 57, decoded, 0);
        decodeSegment("", 5, 3, decoded, count);
        strings = decoded;
    }

    // Each segment is a run of chunks; after every chunk follows one char holding the length of the next chunk.
    private static int decodeSegment(String data, int firstLength, int key, String[] out, int count) {
        int length = data.length();
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            if (data.isEmpty()) return count;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // The key is combined with mask(index) before the XOR, and index restarts at 0 for
                // each chunk, so position 7 of a chunk uses the same value as position 0.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded strings share a single instance.
            out[count++] = new String(chars).intern();
            pos += chunkLength;
            // A chunk that ends at or past the end of the data finishes the segment; otherwise the
            // char at pos gives the next chunk's length.
            if (pos >= length) {
                return count;
            }
            chunkLength = data.charAt(pos);
        }
    }

    /**
     * Gives a value that depends on the position and repeats every seven positions; the default
     * branch covers remainder 6.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 118;
            case 1:
                return 105;
            case 2:
                return 121;
            case 3:
                return 125;
            case 4:
                return 75;
            case 5:
                return 89;
            default:
                return 105;
        }
    }

    /**
     * Returns null when the context has no element for a null key, so callers must check the
     * result before using it.
     */
    static ReportBuilder2 create(ProjectContext2 context) {
        if (context.getElement(null) == null) {
            return null;
        }
        return new ReportBuilder2(context);
    }

    private ReportBuilder2(ProjectContext2 context) {
        this.context = context;
        this.settings = context.getSettings();
        this.resolver = context.getWorkspace();
        this.evaluator = resolver.getCursorState();
        this.writer = new MultiLogger(context);
        this.tree = context.getElement(null);
        this.table = new Query();
        table.include(new Condition(CellStyle2.BOLD));
        table.include(new Condition(CellStyle2.BOLD_HIDDEN));
        table.exclude(new Condition(CellStyle2.PLAIN));
        table.exclude(new Condition(CellStyle2.HIDDEN));
        this.columns = context.columnsFor(context.columnKeys());
        this.rowKeys = context.attributesFor(context.attributeKeys());
        // NONE is dropped here, yet several loops below still test for NONE or null before using
        // an attribute.
        rowKeys.remove(TreeNode4.NONE);
        Settings2 settingsView = new Settings2(context, settings);
        this.filter = new ScanSettings(tree, settings, context, settingsView);
        this.visibleNodes = new ItemSelector(context, settings).getTypes();
    }

    /**
     * Reads an option name from the settings and does nothing when it is null or empty. Otherwise
     * it collects every flat child that passes the structural filter (isIncluded with no row) and
     * hands that list to context.applyOption.
     */
    void exportSelected() {
        if (tree == null) {
            return;
        }
        String option = settings.putAttribute(strings[30], (String) null);
        if (option == null || option.length() == 0) {
            return;
        }
        List selected = new ArrayList();
        for (Node2 n : tree.getFlatChildren()) {
            if (isIncluded(n, null)) {
                selected.add(n);
            }
        }
        context.applyOption(tree, option, selected);
    }

    /**
     * A hidden node takes its decision from the first child of its parent; any exception thrown
     * there is logged, and the node itself is then checked. The filter's allow list comes first.
     * With no row or no mode, that check alone decides. With a target attribute, the node is
     * included when that cell's candidate rank is below the mode's rank. Otherwise any non-root
     * row attribute without flags whose rank is below the mode's is enough: with mode rank 3 and
     * cell ranks 5 and 2, the second cell includes the node.
     */
    private boolean isIncluded(Node2 node, BaseEvaluator row) {
        try {
            if (node.isHidden()) {
                Node2 parent = (Node2) node.getParent().getChildNodes().get(0);
                return isIncluded(parent, row);
            }
        } catch (Exception e) {
            AppLog.wrap(e);
        }
        if (!filter.isAllowed(node)) {
            return false;
        }
        if (row == null) {
            return true;
        }
        if (filter.getMode() == null) {
            return true;
        }
        if (filter.getTarget() != null) {
            Cell2 cell = node.lookupResult(row, filter.getTarget());
            CellStatus candidate = cell.getCandidate();
            return candidate.getSortKey().getRank() < filter.getMode().getRank();
        }
        else {
            // Root attributes and attributes with flags never count toward inclusion.
            for (TreeNode4 attr : rowKeys) {
                if (attr.isRoot()) {
                    continue;
                }
                if (attr.hasFlags()) {
                    continue;
                }
                Cell2 cell = node.lookupResult(row, attr);
                CellStatus candidate = cell.getCandidate();
                if (candidate.getSortKey().getRank() < filter.getMode().getRank()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * For each column it resolves the filter, opens a section titled with a formatted message and
     * the column's name, and then writes the top-level children that pass the filter. Progress is
     * rendered after each column. The local path list is separate from the path field.
     */
    void writeTree() {
        if (tree == null) {
            return;
        }
        progress = TreeRenderer.create(writer, filter.getLevel());

        List<TreeItem> path = new ArrayList<>();
        // When this settings element exists, its items restrict the allowed nodes for every column
        // that follows.
        ConfigElement elem = settings.find(strings[16]);
        if (elem != null) {
            List<Node2> list = new ItemList(new ProjectContext2(context, elem)).getItems();
            filter.setAllowed(list);
        }
        for (TreeNode5 column : columns) {
            filter.resolve(column);
            writer.beginSection(String.format(strings[6], Messages.get(strings[1]), column.toString()));
            // Roots are filtered here and again inside addTreeRows, so isIncluded runs twice for
            // each root.
            for (Node2 child : tree.getChildren()) {
                if (isIncluded(child, null)) {
                    addTreeRows(path, 0, child);
                }
            }
            writer.start();
            if (progress != null)
                progress.render(filter.formatter);
        }
    }

    /**
     * Skips null nodes, LinkNode instances and excluded nodes. Depth 0 opens a section; deeper
     * nodes are written indented by their depth. After each child's subtree, that child's node
     * view is written at the same depth. So for root R with child C, the output is R, C, C's
     * descendants, then C's view.
     */
    private void addTreeRows(List<TreeItem> path, int depth, Node2 node) {
        if (node == null) {
            return;
        }
        if (node instanceof LinkNode) {
            return;
        }
        if (!isIncluded(node, null)) {
            return;
        }
        pushPath(path, depth, node);
        if (depth == 0) {
            writer.beginSection(filter.format(node));
        } else {
            writer.writeRepeated(depth, filter.format(node));
        }
        List<Node2> subChildren = node.getChildNodes();
        for (Node2 child : subChildren) {
            addTreeRows(path, depth + 1, child);
            TreeNode3 treeNode = child.getNodeView();
            addNodeRows(depth + 1, treeNode);
        }
    }

    /**
     * Prints view subtrees; a view that is not in visibleNodes prunes everything below it.
     */
    private void addNodeRows(int depth, TreeNode3 node) {
        if (node == null) {
            return;
        }
        if (!visibleNodes.contains(node)) {
            return;
        }
        if (depth == 0) {
            writer.beginSection(filter.format(node));
        } else {
            writer.writeRepeated(depth, filter.format(node));
        }
        List<TreeNode3> children = node.getChildren();
        for (TreeNode3 child : children) {
            addNodeRows(depth + 1, child);
        }
    }

    /**
     * Names come from a settings element, or from a single default name when that element is
     * absent. For each column it clears the path field, resolves the filter, gets the column's
     * binding, writes the header and the rows, and then the attribute table and marks for the
     * nodes visited in that column.
     */
    void writeDetailed() {
        if (tree == null) {
            return;
        }
        progress = TreeRenderer.create(writer, filter.getLevel());

        ConfigElement elem = settings.find(strings[38]);
        if (elem != null) {
            List<Node2> list = new ItemList(new ProjectContext2(context, elem)).getItems();
            filter.setAllowed(list);
        }
        elem = settings.find(strings[44], strings[23]);
        if (elem != null) {
            filter.loadNames(elem);
        } else {
            filter.addNames(strings[36]);
        }
        List<TreeItem> path = new ArrayList<>();
        for (TreeNode5 column : columns) {
            // Clearing here keeps writeAttributeTable and writeMarks limited to the nodes of this
            // column.
            this.path.clear();
            filter.resolve(column);
            Binding2 resolved = resolver.getOrCreateView(tree, column);
            writer.beginSection(String.format(strings[6], Messages.get(strings[39]), column.toString()));
            writer.flush();
            writeHeader(rowKeys);
            for (Node2 child : tree.getChildren()) {
                if (isIncluded(child, resolved)) {
                    addDetailedRows(path, 0, child, resolved);
                }
            }
            writer.reset();
            writer.start();
            writeAttributeTable();
            writeMarks(column);
            if (progress != null)
                progress.render(filter.formatter);
            writer.start();
        }
    }

    /**
     * Each row starts with the label cells from addValueCells. Mark names add a mark cell only in
     * the extended edition; other names add nothing in this view. Children are visited through
     * getDelegate(), and a null delegate is stopped by the null check.
     */
    private void addDetailedRows(List<TreeItem> path, int depth, Node2 node, Binding2 resolved) {
        if (node == null) {
            return;
        }
        if (!isIncluded(node, resolved)) {
            return;
        }
        pushPath(path, depth, node);
        List<LogEntry> row = new ArrayList<>();
        addValueCells(row, path, depth, node, resolved.getKey());
        for (String name : filter.getNames()) {
            // only the mark columns carry content in the detailed view
            if (name.equals(strings[22]) || name.equals(strings[37])) {
                if (EditionConfig.isExtended()) {
                    TreeNode5 column = resolved.getKey();
                    List<Mark> flags = context.getFlags();
                    StringBuilder items = new StringBuilder();
                    for (Mark i : resolver.getPrefs().getItems()) {
                        // A null flags list lets every preference mark count. Example: preference
                        // marks A, B and C, flags [A, C], node marks {B, C} gives the text "C".
                        boolean marked = (flags == null || flags.contains(i));
                        MarkSet niss = node.resolveFor(column);
                        boolean hasVote = niss.contains(i);
                        if (marked && hasVote) {
                            if (items.length() > 0) {
                                items.append(strings[25]);
                            }
                            items.append(i.getName());
                        }
                    }
                    addText(row, items.toString());
                }
            }
        }
        writer.writeRow(row);
        List<Node2> children = node.getChildNodes();
        for (Node2 child : children) {
            addDetailedRows(path, depth + 1, child.getDelegate(), resolved);
        }
    }

    /**
     * A settings attribute chooses the layout. Column blocks default to a single name when none is
     * loaded; the per-column layout defaults to three names. Either way it returns after writing
     * its own layout.
     */
    void writeSummary() {
        if (tree == null) {
            return;
        }
        progress = TreeRenderer.create(writer, filter.getLevel());

        ConfigElement item = settings.find(strings[16]);
        if (item != null) {
            List<Node2> list = new ItemList(new ProjectContext2(context, item)).getItems();
            filter.setAllowed(list);
        }

        ConfigElement elem = settings.find(strings[2], strings[20]);
        filter.loadNames(elem);
        boolean columnBlocks = settings.hasAttributeWithValue(strings[33], strings[46]);
        if (columnBlocks) {
            if (filter.getNames().isEmpty()) {
                filter.addNames(strings[21]);
            }
            writeColumnBlocks();
            return;
        }
        if (filter.getNames().isEmpty()) {
            filter.addNames(strings[36], strings[9], strings[5]);
        }
        writeValueColumns();
    }

    /**
     * Cells are added in the order of filter.getNames(), using the same name tests as writeHeader
     * so that cells line up with headings. A decision cell joins the evaluated value with the yes
     * or no text, a colour cell shows the filter's colour role, and outcome names add one cell per
     * row attribute.
     */
    private void addValueRows(List<TreeItem> path, int depth, Binding2 resolved, Node2 node) {
        TreeNode5 column = resolved.getKey();
        List<LogEntry> row = new ArrayList<>();
        addValueCells(row, path, depth, node, column);
        // This is true only when the clipboard holds exactly one entry; then cells with status 2
        // under a non-PLAIN formatter are blanked.
        boolean showResult = (resolver.getClipboard().size() == 1);
        for (String name : filter.getNames()) {
            if (name.equals(strings[12]) || name.equals(strings[36])) {
                AppLog.logWithCaller(strings[18]);
                Decision decision = context.getDecisions().forColumn(column).decide(node);
                String value = resolved.evaluate(node);
                String decisionText = formatValue(value, decision, node.isDirty());
                addText(row, decisionText);
            } else if (name.equals(strings[9])) {
                // Without a context filter no cell is added, matching writeHeader, which then adds
                // no heading either.
                if (context.getFilter() != null) {
                    ColorRole scheme = resolved.resolveColor(node, context.getFilter());
                    if (scheme == null) {
                        addText(row, "");
                    } else {
                        CellStyle2 style = new CellStyle2(CellStyle2.HIDDEN);
                        style.setColor(scheme.color);
                        row.add(new LogEntry(style, TextWriter.toText(scheme)));
                    }
                }
            } else if (name.equals(strings[46]) || name.equals(strings[5])) {
                for (TreeNode4 attr : rowKeys) {
                    if (TreeNode4.isNone(attr)) {
                        continue;
                    }
                    Cell2 outcome = node.lookupResult(resolved, attr);
                    Formatter displayMode = filter.getVerifier();
                    String voteText = displayMode.format(node, outcome);
                    if (displayMode != Formatter.PLAIN) {
                        if (outcome.getStatus() == 2) {
                            if (showResult) {
                                voteText = "";
                            }
                        }
                    }
                    addText(row, voteText);
                }
            } else if (name.equals(strings[22]) || name.equals(strings[37])) {
                if (EditionConfig.isExtended()) {
                    List<Mark> flags = context.getFlags();
                    StringBuilder createResult = new StringBuilder();
                    for (Mark i : resolver.getPrefs().getItems()) {
                        boolean marked = (flags == null || flags.contains(i));
                        MarkSet niss = node.resolveFor(column);
                        boolean hasVote = niss.contains(i);
                        if (marked && hasVote) {
                            if (createResult.length() > 0) {
                                createResult.append(strings[42]);
                            }
                            createResult.append(i.getName());
                        }
                    }
                    addText(row, createResult.toString());
                }
            }
        }
        writer.writeRow(row);
    }

    /**
     * Resolves a binding for every column first, then writes one table per row attribute, skipping
     * null and NONE. Each row is a node with one cell per column. Progress is rendered after each
     * attribute, including skipped ones.
     */
    private void writeColumnBlocks() {
        for (TreeNode5 column : columns) {
            Binding2 resolved = resolver.getOrCreateView(tree, column);
            valueResolvers.put(column, resolved);
        }

        List<TreeItem> path = new ArrayList<>();
        for (TreeNode4 attr : rowKeys) {
            this.path.clear();
            if (attr != null && !attr.equals(TreeNode4.NONE)) {
                writer.beginSection(String.format(strings[6], Messages.get(strings[7]), attr));
                writer.start();
                writer.flush();
                writeColumnHeader(columns);
                for (Node2 child : tree.getChildren()) {
                    addRowNodes(path, 0, attr, child);
                }
                writer.reset();
                writer.start();
                TextWriter.writeBlock(context.getHeader(), filter.getSettings());
                writer.start();
            }
            if (progress != null)
                progress.render(filter.formatter);
        }
    }

    /**
     * Prunes only by the structural filter (null row), because a single binding does not apply
     * across all the columns in a row.
     */
    private void addRowNodes(List<TreeItem> path, int depth, TreeNode4 attr, Node2 node) {
        if (node == null) {
            return;
        }
        if (!isIncluded(node, null)) {
            return;
        }
        pushPath(path, depth, node);
        addRowValues(path, depth, attr, node);
        List<Node2> children = node.getChildNodes();
        for (Node2 child : children) {
            addRowNodes(path, depth + 1, attr, child.getDelegate());
        }
    }

    /**
     * Decision names and outcome names each add one cell per column, in the order of columns. Only
     * a leaf whose class is exactly GroupNode2 keeps the filter's formatter; every other node uses
     * MARKED. A GroupNode2 with children or any subclass gets MARKED, because getClass is compared
     * exactly.
     */
    private void addRowValues(List<TreeItem> path, int depth, TreeNode4 attr, Node2 node) {
        List<LogEntry> row = new ArrayList<>();
        addCells(row, path, depth, node, attr);
        boolean showResult = (resolver.getClipboard().size() == 1);
        for (String name : filter.getNames()) {
            if (name.equals(strings[45]) || name.equals(strings[43])) {
                AppLog.logWithCaller(strings[32]);
                for (TreeNode5 column : columns) {
                    // Lookup depends on writeColumnBlocks having filled valueResolvers for every
                    // column.
                    Binding2 resolved = valueResolvers.get(column);
                    Decision decision = context.getDecisions().forColumn(column).decide(node);
                    String value = resolved.evaluate(node);
                    String decisionText = formatValue(value, decision, node.isDirty());
                    addText(row, decisionText);
                }
            } else if (name.equals(strings[41]) || name.equals(strings[0])) {
                for (TreeNode5 column : columns) {
                    Binding2 resolved = valueResolvers.get(column);
                    Cell2 outcome = node.lookupResult(resolved, attr);
                    Formatter displayMode = filter.getVerifier();
                    if (node.getClass() != GroupNode2.class || !node.isLeaf()) {
                        displayMode = Formatter.MARKED;
                    }
                    String voteText = displayMode.format(node, outcome);
                    if (displayMode != Formatter.PLAIN) {
                        if (outcome.getStatus() == 2) {
                            if (showResult) {
                                voteText = "";
                            }
                        }
                    }
                    addText(row, voteText);
                }
            }
        }
        writer.writeRow(row);
    }

    /**
     * Works like writeDetailed, but rows come from addValueRows, and the context header block is
     * written before the attribute table and marks.
     */
    private void writeValueColumns() {
        List<TreeItem> path = new ArrayList<>();
        for (TreeNode5 column : columns) {
            this.path.clear();
            filter.resolve(column);
            Binding2 resolved = resolver.getOrCreateView(tree, column);
            writer.beginSection(String.format(strings[24], Messages.get(strings[13]), column.toString()));
            writer.start();
            writer.flush();
            writeHeader(rowKeys);
            for (Node2 child : tree.getChildren()) {
                addValueNodes(path, 0, resolved, child);
            }
            writer.reset();
            writer.start();
            TextWriter.writeBlock(context.getHeader(), filter.getSettings());
            writeAttributeTable();
            writeMarks(column);
            writer.start();
            if (progress != null)
                progress.render(filter.formatter);
        }
    }

    private void addValueNodes(List<TreeItem> path, int depth, Binding2 resolved, Node2 node) {
        if (node == null) {
            return;
        }
        if (!isIncluded(node, resolved)) {
            return;
        }
        pushPath(path, depth, node);
        addValueRows(path, depth, resolved, node);
        List<Node2> children = node.getChildNodes();
        for (Node2 child : children) {
            addValueNodes(path, depth + 1, resolved, child.getDelegate());
        }
    }

    /**
     * The label gets a formatted count suffix when the renderer reports more than zero for this
     * path. At level 1 the label is grouped with a bold name entry and a plain text entry for each
     * labelled entity that has non-empty text. The indent is half a unit per depth: at depth 2 the
     * names sit at 1.0 and the texts at 1.5.
     */
    private void addCells(List<LogEntry> row, List<TreeItem> path, int depth, Node2 node, TreeNode4 attr) {
        LabelStore context = evaluator.buildLabels(attr, node);
        String label = filter.format(node);
        if (progress != null) {
            int failfastCount = progress.count(path, context);
            if (failfastCount > 0) {
                label += String.format(strings[4], failfastCount);
            }
        }
        LogEntry entry = new LogEntry(new CellStyle2(CellStyle2.PLAIN, 0.5 * depth), label);
        if (filter.getLevel() == 1) {
            LogEntry group = new LogEntry();
            group.addChild(entry);
            for (TreeNode5 item : context.getLabeledEntities()) {
                String labelText = context.getLabel(item);
                if (labelText == null || labelText.length() == 0) {
                    continue;
                }
                LogEntry subItem = new LogEntry(new CellStyle2(CellStyle2.BOLD, 0.5 * depth), item.getName() + "");
                group.addChild(subItem);
                LogEntry subItem2 = new LogEntry(new CellStyle2(CellStyle2.PLAIN, 0.5 * (depth + 1)), labelText);
                group.addChild(subItem2);
            }
            row.add(group);
        } else {
            row.add(entry);
        }
    }

    /**
     * Mirrors addCells, but builds its labels for a column across all row attributes instead of
     * for a single attribute.
     */
    private void addValueCells(List<LogEntry> row, List<TreeItem> path, int depth, Node2 node, TreeNode5 column) {
        AttributeLabelStore context = evaluator.buildLabels(column, rowKeys, node);
        String label = filter.format(node);
        if (progress != null) {
            int failfastCount = progress.count(path, context);
            if (failfastCount > 0) {
                label += String.format(strings[26], failfastCount);
            }
        }
        LogEntry entry = new LogEntry(new CellStyle2(CellStyle2.PLAIN, 0.5 * depth), label);
        if (filter.getLevel() == 1) {
            LogEntry group = new LogEntry();
            group.addChild(entry);
            for (TreeNode4 item : context.getEntries()) {
                String labelText = context.getValueFor(item);
                if (labelText == null || labelText.length() == 0) {
                    continue;
                }
                LogEntry subItem = new LogEntry(new CellStyle2(CellStyle2.BOLD, 0.5 * depth), item.getName() + "");
                group.addChild(subItem);
                LogEntry subItem2 = new LogEntry(new CellStyle2(CellStyle2.PLAIN, 0.5 * (depth + 1)), labelText);
                group.addChild(subItem2);
            }
            row.add(group);
        } else {
            row.add(entry);
        }
    }

    /**
     * A dirty node always yields a fixed message. Otherwise a non-null value plus a separator
     * comes first, then the NO text for Decision.NO and the YES text for anything else, including
     * null. Example: value "x" with NO gives "x", the separator, then the NO text.
     */
    private String formatValue(String duggedValue, Decision decision, boolean dirty) {
        if (dirty) {
            return Messages.get(strings[11]);
        }
        String output = "";
        if (duggedValue != null) {
            output += duggedValue + strings[3];
        }
        if (decision == Decision.NO) {
            output += Decision.NO.getText();
            return output;
        }
        output += Decision.YES.getText();
        return output;
    }

    /**
     * The local list is trimmed to depth entries before the node is appended, so it holds the
     * chain from the root to this node. For example, [A, B, C] with D pushed at depth 1 becomes
     * [A, D]. The field, by contrast, gets every visited node.
     */
    private void pushPath(List<TreeItem> path, int depth, TreeItem node) {
        this.path.add(node);
        while (path.size() > depth) {
            int position = path.size() - 1;
            path.remove(position);
        }
        path.add(node);
    }

    private void addText(List<LogEntry> row, String text) {
        row.add(new LogEntry(CellStyle2.HIDDEN, text));
    }

    /**
     * Runs only when the labelled config exists. For each hidden delegate among the flat children
     * it opens a section and writes title and value pairs in config order, at indents 1.0 and 2.0.
     * Null and empty values are skipped. A ConfigException is reported through an error dialog.
     */
    void writeAttributes() {
        try {
            if (!ConfigNode.hasLabel(strings[15])) {
                return;
            }
            ConfigNode root = ConfigNode.require(strings[15]);
            for (Node2 n : tree.getFlatChildren()) {
                GroupNode2 item = n.getDelegate();
                if (item == null) {
                    continue;
                }
                if (!item.isHidden()) {
                    continue;
                }
                Map<String, String> map = item.getPropertyMap();
                writer.beginSection(item.toString());
                List<String> labelRootIds = root.getRootIds();
                for (String labelRootId : labelRootIds) {
                    List<String> ids = root.getChildren(labelRootId);
                    for (String id : ids) {
                        String name = root.getTitle(id);
                        String value = map.get(id);
                        if (value == null) {
                            continue;
                        }
                        if (value.isEmpty()) {
                            continue;
                        }
                        writer.repeatWrite(1.0, name);
                        writer.repeatWrite(2.0, value);
                    }
                }
                writer.start();
            }
        } catch (ConfigException ce) {
            ErrorDialogs.reportExceptionFor(resolver, strings[8], ce);
        }
    }

    /**
     * Runs only in the extended edition. For each visited node with a non-empty mark set for this
     * column, it opens a section listing the node's marks in preference order, written between
     * suspend and resume.
     */
    private void writeMarks(TreeNode5 column) {
        if (!EditionConfig.isExtended()) {
            return;
        }
        writer.start();
        for (TreeItem item : path) {
            MarkSet niss = item.resolveFor(column);
            if (niss == null) {
                continue;
            }
            if (niss.isEmpty()) {
                continue;
            }
            writer.beginSection(item.toString());
            writer.suspend();
            for (Mark i : resolver.getPrefs().getItems()) {
                boolean hasVote = niss.contains(i);
                if (hasVote) {
                    writer.writeRepeated(1, i.toString());
                }
            }
            writer.resume();
        }
    }

    /**
     * For each visited item with a hidden delegate it writes every config title and value,
     * including null values, at depth 2. An exception is logged per item, so a failure on one item
     * does not stop the rest.
     */
    private void writeAttributeTable() {
        writer.start();
        for (TreeItem item : path) {
            if (item.getDelegate() == null) {
                continue;
            }
            GroupNode2 item2 = item.getDelegate();
            if (!item2.isHidden()) {
                continue;
            }
            try {
                ConfigNode root = ConfigNode.require(strings[34]);
                writer.start();
                writer.beginSection(item2.toString());
                writer.flush();
                Map<String, String> map = item2.getPropertyMap();
                List<String> labelRootIds = root.getRootIds();
                for (String labelRootId : labelRootIds) {
                    List<String> ids = root.getChildren(labelRootId);
                    for (String id : ids) {
                        writer.setDepth(2);
                        String name = root.getTitle(id);
                        String value = map.get(id);
                        writer.write(name);
                        writer.write(value);
                        writer.finish();
                    }
                }
                writer.reset();
                writer.start();
            } catch (Exception ae) {
                AppLog.wrap(ae);
            }
            writer.start();
        }
    }

    /**
     * The first heading is fixed, and the rest follow the same name tests and order as
     * addValueRows, so the heading count matches the cell count.
     */
    private void writeHeader(List<TreeNode4> list) {
        List<String> headings = new ArrayList<>();
        headings.add(Messages.get(strings[31]));
        for (String name : filter.getNames()) {
            if (name.equals(strings[12]) || name.equals(strings[36])) {
                AppLog.logWithCaller(strings[18]);
                headings.add(Messages.get(strings[36]));
            } else if (name.equals(strings[9])) {
                if (context.getFilter() != null) {
                    headings.add("");
                }
            } else if (name.equals(strings[46]) || name.equals(strings[5])) {
                for (TreeNode4 attr : list) {
                    if (attr != null && attr != TreeNode4.NONE) {
                        headings.add(attr.getName());
                    }
                }
            } else if (name.equals(strings[22]) || name.equals(strings[37])) {
                if (EditionConfig.isExtended()) {
                    headings.add(Messages.get(strings[17]));
                }
            }
        }
        writer.writeLines(table, headings);
    }

    /**
     * Column-name groups add one heading per column. A colour heading is added only when the
     * context has a filter, and a mark heading only in the extended edition.
     */
    private void writeColumnHeader(List<TreeNode5> list) {
        List<String> headings = new ArrayList<>();
        headings.add(Messages.get(strings[10]));
        for (String name : filter.getNames()) {
            if (name.equals(strings[12]) || name.equals(strings[36])) {
                AppLog.logWithCaller(strings[18]);
                for (TreeNode5 column : list) {
                    headings.add(column.getName());
                }
            } else if (name.equals(strings[9])) {
                if (context.getFilter() != null) {
                    headings.add("");
                }
            } else if (name.equals(strings[14]) || name.equals(strings[21])) {
                for (TreeNode5 column : list) {
                    headings.add(column.getName());
                }
            } else if (name.equals(strings[22]) || name.equals(strings[37])) {
                if (EditionConfig.isExtended()) {
                    headings.add(Messages.get(strings[27]));
                }
            }
        }
        writer.writeLines(table, headings);
    }
}
