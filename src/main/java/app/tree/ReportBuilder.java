/*
 * Builds tabular tree reports over the children of a project root, writing rows through a
 * MultiLogger and optionally a TreeRenderer. The constructor gathers shared state (cases,
 * variants, filter settings, a header style query), and build() then picks one of two layouts from
 * a configuration attribute: one table per case with a column pair per variant, or one table per
 * variant with a column per case. Both layouts walk the same node tree recursively, so build()
 * must run first to set the access checker, renderer and the set of visible identifiers that every
 * row method reads. Row recursion records each visited node in a shared path and row list used for
 * line counts and markers.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes one report per build() call; create() must be used instead of the private constructor so
 * that sessions without a default option yield null, which callers must check.
 */
class ReportBuilder {
    private final TreeNode4 variant;
    private final ProjectContext2 session;
    private final ConfigElement config;
    private final Workspace analyzer;
    private final AppConfig evaluator;
    private final Element scope;
    private final MultiLogger writer;
    private TreeRenderer layouter;
    /**
     * Style query passed with every header line: it includes the two bold styles and excludes the
     * plain and hidden ones used by data cells.
     */
    private final Query scale;
    private final List<TreeNode5> cases;
    private final List<TreeNode4> variants;
    private final ScanSettings filter;
    private final Set<TreeNode3> rules;
    /**
     * Nodes visited in the current per-case pass, in visit order; cleared at the start of each
     * case and read afterwards by writeMarkers.
     */
    private final List<TreeItem> rows = new ArrayList<TreeItem>();
    /**
     * Filled only in the per-variant layout, one cached view per case, so addVariantCells can read
     * bindings without recreating them per row.
     */
    private final Map<TreeNode5, CachedRuleNode> results = new HashMap<TreeNode5, CachedRuleNode>();
    private final Map<TreeNode5, DocTypeHandler> details = new HashMap<TreeNode5, DocTypeHandler>();
    private AccessChecker lookup;
    /**
     * Identifiers of nodes that have access groups, plus all their ancestors; row recursion skips
     * any node outside this set together with its whole subtree.
     */
    private Set<String> visibleNames;

    static ReportBuilder create(ProjectContext2 report) {
        if(report.getDefaultOption(null) == null)
            return null;

        return new ReportBuilder(report);
    }

    private ReportBuilder(ProjectContext2 session) {
        this.session = session;
        this.config = session.getSettings();
        this.analyzer = session.getWorkspace();
        this.evaluator = analyzer.getCursorState();
        this.variant = analyzer.getModuleLoader().getActiveProfile();
        this.writer = new MultiLogger(session);
        this.scope = session.getRoot();
        this.scale = new Query();
        this.scale.include(new Condition(CellStyle2.BOLD   ));
        this.scale.include(new Condition(CellStyle2.BOLD_HIDDEN));
        this.scale.exclude(new Condition(CellStyle2.PLAIN   ));
        this.scale.exclude(new Condition(CellStyle2.HIDDEN  ));
        this.cases = session.collectCases(session.getRootItems());
        this.variants = session.collectVariants(session.getVariantSource());
        // NONE is dropped here so neither layout emits columns or sections for it.
        this.variants.remove(TreeNode4.NONE);
        Settings2 settings = new Settings2(session, config);
        this.filter = new ScanSettings(scope, config, session, settings);
        // Field initialisation order matters: evaluator and variant are read from analyzer, so
        // analyzer must be assigned first.
        this.rules = new ItemSelector(session, config).getTypes();
    }

    /**
     * Gets a node's cell for one case and variant. Groups give NO_DATA; nodes the binding does not
     * cover, or that the case's policy rejects, give a plain node cell. A node with container
     * children aggregates their recursive results through a RatingHistory, and only a node without
     * such children reads its stored result.
     */
    private Cell2 evaluate(CachedRuleNode binding, Node2 node, TreeNode4 attr) {
        if(node.isGroup())
            return Cell2.NO_DATA;
        if(!binding.isApplicable(node))
            return Cell2.of(node);
        if(session.getSettingsContext().getPolicy(binding.getKey()).decide(node) == Decision.NO)
            return Cell2.of(node);
        List<Node2> list = matchingChildren(node);
        if(list.isEmpty())
            return node.lookupResult(binding, attr);
        RatingHistory history = new RatingHistory(binding.getSource());
        for(Node2 child : list) {
            Cell2 cell = evaluate(binding, child, attr);
            // Each child result is recorded against the parent node, so the snapshot is the
            // parent's aggregate rather than the last child's value.
            history.record(node, cell);
        }
        return history.snapshot();
    }

    /**
     * Only container children take part in aggregation; with none, evaluate falls back to the
     * node's own result.
     */
    private List<Node2> matchingChildren(Node2 node) {
        List<Node2> list = new ArrayList<Node2>();
        for(Node2 child : node.getChildNodes())
            if(child.isContainer())
                list.add(child);
        return list;
    }

    /**
     * Does nothing if there is no root or no access checker is registered under its name; only the
     * first registered checker is used.
     */
    void build() {
        if(scope == null) return;
        List<AccessChecker> list = EntryRegistry.getAll(scope.getName());
        if(list == null || list.isEmpty()) return;
        lookup = list.get(0);
        layouter = TreeRenderer.create(writer, filter.getLevel());
        visibleNames = new HashSet<String>();
        // visibleNames must be complete before either layout runs, because every row method
        // filters on it.
        for(Node2 child : scope.getChildren())
            collectNames(visibleNames, child, lookup);
        if(config.hasAttributeWithValue(ReportBuilder.strings[6], ReportBuilder.strings[11]))
            writeVariantTables();
        else
            writeInstanceTables();
    }

    /**
     * When the checker reports at least one group for a node, the node and each ancestor up to the
     * root are added, so the path down to it stays visible. Recursion only enters children that
     * have a delegate.
     */
    private void collectNames(Set<String> names, Node2 node, AccessChecker lookup) {
        List<GroupInfo> groups = lookup.lookup(node.getIdentifier());
        if(groups != null && (!groups.isEmpty()))
            for(Node2 current = node; current != null; current = current.getParent())
                names.add(current.getIdentifier());
        for(Node2 child : node.getChildNodes())
            if(child.getDelegate() != null)
                collectNames(names, child, lookup);
    }

    private void writeInstanceTables() {
        final List<TreeItem> path = new ArrayList<TreeItem>();
        for(TreeNode5 instance : cases) {
            // Rows are reset per case so writeMarkers lists only nodes from this case's table; the
            // path list is shared but pushRow trims it by depth.
            rows.clear();
            // The filter is resolved for this case before any row is formatted.
            filter.resolve(instance);
            CachedRuleNode binding = analyzer.getOrCreateView(scope, instance);
            writer.beginSection(String.format(ReportBuilder.strings[7], Messages.get(ReportBuilder.strings[15]), instance.toString()));
            writer.beginSection(String.format(ReportBuilder.strings[1], Messages.get(ReportBuilder.strings[13]), Messages.get(ReportBuilder.strings[2]), instance.getStatusCode()));
            writer.start();
            writer.flush();
            writeHeader();
            for(Node2 child : scope.getChildren())
                addInstanceRow(path, 0, binding, child);
            // Markers and rendering follow the reset so they come after this case's table.
            writer.reset();
            writeMarkers(instance);
            if(layouter != null)
                layouter.render(filter.formatter);
        }
    }

    /**
     * Rows are emitted depth-first: a node's row comes before its children's rows, and the
     * children recurse through their delegates, which may be null and are then skipped by the
     * first check.
     */
    private void addInstanceRow(List<TreeItem> path, int depth, CachedRuleNode binding, Node2 node) {
        if(node == null) return;
        if(!filter.isAllowed(node)) return;
        if(!visibleNames.contains(node.getIdentifier())) return;
        pushRow(path, depth, node);
        addInstanceCells(path, depth, binding, node);
        for(Node2 item : node.getChildNodes())
            addInstanceRow(path, depth + 1, binding, item.getDelegate());
    }

    /**
     * Row layout: the name cell, one status cell, then two cells per non-root variant, matching
     * writeHeader, which also skips root variants.
     */
    private void addInstanceCells(List<TreeItem> path, int depth, CachedRuleNode binding, Node2 node) {
        TreeNode5 instance = binding.getKey();
        List<TreeNode> list = new ArrayList<TreeNode>();
        addInstanceCell(list, path, depth, node, instance);
        boolean applicable = binding.isApplicable(node);
        boolean active = session.getSettingsContext().getPolicy(instance).decide(node) != Decision.NO;
        // A node counts as missing when the policy rejects it or the binding holds no evaluation
        // for it; missing outranks applicable in both the status cell and the variant cells.
        boolean missing = !active || binding.findEvaluation(node) == null;
        // Status precedence is dirty, then missing, then applicable, else blank; a dirty node
        // still gets its variant cells from the missing or applicable checks.
        if (node.isDirty()) {
            addText(list, Messages.get(ReportBuilder.strings[10]));
        } else if (missing) {
            addText(list, Messages.get(ReportBuilder.strings[16]));
        } else if (applicable) {
            addText(list, Messages.get(ReportBuilder.strings[14]));
        } else {
            addText(list, "");
        }
        for(TreeNode4 attr : variants) {
            if(attr.isRoot())
                continue;
            if(missing)
                addHeadingCells(list);
            else if(applicable)
                addCellsFor(binding, node, list, attr);
            else
                addEmptyCells(list);
        }
        writer.writeAll(list);
    }

    /**
     * Builds the name cell, indented by half a unit per depth level, so a node at depth 2 is
     * indented by 1.0. When the renderer reports lines for the table on this path, their count is
     * appended through a format pattern.
     */
    private void addInstanceCell(List<TreeNode> list, List<TreeItem> path, int depth, Node2 node, TreeNode5 instance) {
        Table table = evaluator.tableFor(instance, variants, node);
        String name = filter.format(node);
        if(layouter != null) {
            int lines = layouter.applyTable(path, table);
            if(lines > 0) {
                name += String.format(ReportBuilder.strings[9], lines);
            }
        }
        TreeNode cell = new TreeNode(new CellStyle2(CellStyle2.PLAIN, 0.5 * depth), name);
        // At detail level 1 the name is wrapped with bold attribute names, each followed by its
        // label one level deeper; attributes with null or empty labels are left out.
        if(filter.getLevel() == 1) {
            TreeNode root = new TreeNode();
            root.addChild(cell);
            for(TreeNode4 attr : table.getAttributes()) {
                String label = table.valueOf(attr);
                if(label == null || label.length() == 0) continue;
                root.addChild(new TreeNode(new CellStyle2(CellStyle2.BOLD, 0.5 * depth), attr.getName() + ""));
                root.addChild(new TreeNode(new CellStyle2(CellStyle2.PLAIN, 0.5 * (depth + 1)), label));
            }
            list.add(root);
        } else {
            list.add(cell);
        }
    }

    /**
     * First caches a view per case, and a doc-type handler only where one can be created, then
     * writes one section per variant whose columns are the cases.
     */
    private void writeVariantTables() {
        for(TreeNode5 instance : cases) {
            CachedRuleNode binding = analyzer.getOrCreateView(scope, instance);
            results.put(instance, binding);
            DocTypeHandler handler = DocTypeHandler.create(binding);
            if(handler == null) continue;
            details.put(instance, handler);
        }
        List<TreeItem> path = new ArrayList<TreeItem>();
        for(TreeNode4 attr : variants) {
            // Null and NONE variants are skipped here as well, since the variants list is iterated
            // directly.
            if(attr == null || attr.equals(TreeNode4.NONE)) continue;
            writer.beginSection(String.format(ReportBuilder.strings[4], Messages.get(ReportBuilder.strings[3]), attr));
            writer.start();
            writer.flush();
            writeInstanceHeader();
            for(Node2 child : scope.getChildren())
                addVariantRow(path, 0, attr, child);
            writer.reset();
            writer.start();
            if(layouter != null)
                layouter.render(filter.formatter);
        }
    }

    private void addVariantRow(List<TreeItem> path, int depth, TreeNode4 attr, Node2 node) {
        if(node == null) return;
        if(!filter.isAllowed(node)) return;
        if(!visibleNames.contains(node.getIdentifier())) return;
        pushRow(path, depth, node);
        addVariantCells(path, depth, attr, node);
        for(Node2 item : node.getChildNodes())
            addVariantRow(path, depth + 1, attr, item.getDelegate());
    }

    /**
     * One cell per case, in the same order as writeInstanceHeader lists the cases; each value is
     * formatted with Formatter.MA.
     */
    private void addVariantCells(List<TreeItem> path, int depth, TreeNode4 attr, Node2 node) {
        List<TreeNode> list = new ArrayList<TreeNode>();
        addVariantCell(list, path, depth, node, attr);
        for(TreeNode5 instance : cases) {
            CachedRuleNode binding = results.get(instance);
            Cell2 cell = node.lookupResult(binding, attr);
            Formatter verifier = filter.getVerifier();
            if(node.getClass() != GroupNode2.class || !node.isLeaf()) verifier = Formatter.M;
            if(verifier == Formatter.P) verifier = Formatter.MA;
            String text = Formatter.MA.format(node, cell);
            // With an access checker the cell is coloured by the check result for this node, case
            // and variant; colorFor may return null, leaving the cell uncoloured.
            if(lookup != null) {
                AccessResult result = lookup.check(node, binding, attr);
                Color color = colorFor(result);
                addColoredText(list, color, text);
            } else addText(list, text);
        }
        writer.writeAll(list);
    }

    /**
     * Same shape as addInstanceCell, but labels come per case from the label store instead of per
     * attribute.
     */
    private void addVariantCell(List<TreeNode> list, List<TreeItem> path, int depth, Node2 node, TreeNode4 attr) {
        LabelStore store = evaluator.labelsFor(attr, node);
        String name = filter.format(node);
        if(layouter != null) {
            int lines = layouter.applyLabels(path, store);
            if(lines > 0) {
                name += String.format(ReportBuilder.strings[5], lines);
            }
        }
        TreeNode cell = new TreeNode(new CellStyle2(CellStyle2.PLAIN, 0.5 * depth), name);
        if(filter.getLevel() == 1) {
            TreeNode root = new TreeNode();
            root.addChild(cell);
            for(TreeNode5 instance : store.getLabeledEntities()) {
                String label = store.getLabel(instance);
                if(label == null || label.length() == 0)
                    continue;
                root.addChild(new TreeNode(new CellStyle2(CellStyle2.BOLD, 0.5 * depth), instance.getName() + ""));
                root.addChild(new TreeNode(new CellStyle2(CellStyle2.PLAIN, 0.5 * (depth + 1)), label));
            }
            list.add(root);
        } else
            list.add(cell);
    }

    /**
     * Header columns: two fixed labels, an extra blank column when the filter has settings, then a
     * short key and a blank column for each non-root variant, giving the two columns each variant
     * fills per row.
     */
    private void writeHeader() {
        List<String> list = new ArrayList<String>();
        list.add(Messages.get(ReportBuilder.strings[8]));
        list.add(Messages.get(ReportBuilder.strings[12]));
        if(filter.getSettings() != null)
            list.add("");
        for(TreeNode4 attr : variants) {
            if(attr.isRoot())
                continue;
            list.add(attr.getShortKey());
            list.add("");
        }
        writer.writeLines(scale, list);
    }

    private void writeInstanceHeader() {
        List<String> list = new ArrayList<String>();
        list.add(Messages.get(ReportBuilder.strings[0]));
        for(TreeNode5 instance : cases)
            list.add(instance.getName());
        writer.writeLines(scale, list);
    }

    /**
     * Picks the cell writer by the filter's verifier: P gives scores, C gives doc-type details,
     * any other verifier gives formatted outcomes. Each writer adds exactly two cells.
     */
    private void addCellsFor(CachedRuleNode binding, Node2 node, List<TreeNode> list, TreeNode4 attr) {
        if(filter.getVerifier() == Formatter.P)
            addScoreCells(binding, node, list, attr);
        else if(filter.getVerifier() == Formatter.C)
            addDetailCells(binding, node, list, attr);
        else
            addOutcomeCells(binding, node, list, attr);
    }

    private void addDetailCells(CachedRuleNode binding, Node2 node, List<TreeNode> list, TreeNode4 attr) {
        String registry = node.getRegistry();
        // Registries that DocTypeHandler does not support fall back to the outcome cells, so the
        // two-cell width is kept.
        if(!DocTypeHandler.supports(registry)) {
            addOutcomeCells(binding, node, list, attr);
            return;
        }
        DocTypeHandler handler = DocTypeHandler.create(binding);
        // A handler that cannot be created yields an empty value instead of a null.
        String value = handler == null ? "" : handler.formatTag(node.getDelegate(), attr);
        String text = value.equalsIgnoreCase(ReportBuilder.strings[17]) ? "" : "";
        addText(list, value);
        addText(list, text);
    }

    /**
     * Formats the evaluated cell with the filter's verifier and reads the case's status score,
     * which the second cell's branch compares against.
     */
    private void addOutcomeCells(CachedRuleNode binding, Node2 node, List<TreeNode> list, TreeNode4 attr) {
        Score score = binding.getKey().getStatusCode();
        Cell2 value = evaluate(binding, node, attr);
        Formatter f = filter.getVerifier();
        String text = f.format(node, value);
        addText(list, text);
        if(value.getScore().getValue() < score.getValue())
            addText(list, "");
        else
            addText(list, "");
    }

    private void addScoreCells(CachedRuleNode binding, Node2 node, List<TreeNode> list, TreeNode4 attr) {
        // The score is computed for the active profile captured at construction, not for the
        // variant being shown.
        double value = binding.scoreOf(node, attr, variant);
        String text = Formatter2.format(value);
        addText(list, text);
        if (value < 0)
            addText(list, "");
        else if (value < 0.9f)
            addText(list, "");
        else
            addText(list, "");
    }

    /**
     * Used for missing nodes: an unavailable marker plus a blank, keeping the two-cell width.
     */
    private void addHeadingCells(List<TreeNode> list) {
        addText(list, Formatter2.UNAVAILABLE.toString());
        addText(list, "");
    }

    private void addEmptyCells(List<TreeNode> list) {
        addText(list, "");
        addText(list, "");
    }

    /**
     * Data cells use the hidden style, which the header query excludes.
     */
    private void addText(List<TreeNode> list, String text) {
        list.add(new TreeNode(CellStyle2.HIDDEN, text));
    }

    /**
     * Each coloured cell gets its own style instance so setting a colour does not affect other
     * cells.
     */
    private void addColoredText(List<TreeNode> list, Color color, String text) {
        CellStyle2 nodeStyle = new CellStyle2(CellStyle2.HIDDEN);
        if (color != null) nodeStyle.setColor(color);
        list.add(new TreeNode(nodeStyle, text));
    }

    /**
     * Trims the shared path to the given depth before appending, so it always holds the chain from
     * a top-level node to the current one. Example: path [a, b, c] with depth 1 becomes [a] and
     * then [a, node].
     */
    private void pushRow(List<TreeItem> path, int depth, Node2 node) {
        rows.add(node);
        while(path.size() > depth)
            path.remove(path.size() - 1);
        path.add(node);
    }

    /**
     * Runs only in the extended edition. For each row of the current case whose resolved item set
     * is non-empty, it opens a section named after the row and writes the definition items found
     * in that set, in definition order.
     */
    private void writeMarkers(TreeNode5 instance) {
        if(!EditionConfig.isExtended()) return;
        writer.start();
        for(TreeItem item : rows) {
            ItemSet items = item.resolveFor(instance);
            if(items == null || items.isEmpty())
                continue;
            writer.beginSection(item.toString());
            writer.suspend();
            for(ConfigItem value : instance.getModel().getDefinition().getItems()) {
                if(!items.contains(value)) continue;
                writer.writeRepeated(1, value.toString());
            }
            writer.resume();
        }
    }

    /**
     * Maps access results to colours: FULL to green, NO to red, PARTIAL to yellow; any other
     * result, including null, gives null.
     */
    private Color colorFor(AccessResult c) {
        if(c == AccessResult.FULL) return Color.GREEN;
        if(c == AccessResult.NO) return Color.RED;
        if(c == AccessResult.PARTIAL) return Color.YELLOW;
        return null;
    }

    /**
     * Filled once by the static initializer and read by fixed index as message keys and format
     * patterns throughout the class.
     */
    private static final String[] strings;

    static {
        // Sized for the indices 0 to 17 that the class reads.
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunk = 7;
        int pos = -1;
        int key = 61;
        boolean lastPart = false;
        while(true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunk).toCharArray();
            int index = 0;
            // each character is masked with the part key and a position-dependent value
            do {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 77;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 22;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunk;
            // The character just after a part gives the length of the next part; once the position
            // passes the end, the second part is loaded once, and lastPart ends the loop after it.
            if(pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if(lastPart)
                break;
            data = "";
            length = data.length();
            chunk = 2;
            pos = -1;
            key = 113;
            lastPart = true;
        }
        strings = decoded;
    }
}
