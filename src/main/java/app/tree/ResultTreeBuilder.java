/*
 * Builds and caches Swing trees over a workspace's items and the links between them, and holds
 * state that views share: expanded and selected node sets and registered table models. The default
 * view is created on first request. In single-source mode it is a lazy tree for a null entry;
 * otherwise it is an eager tree of item nodes, each with an optional match node and pair nodes for
 * linked items. getViewFor keeps one lazy tree per symbol entry index in single-source mode.
 * renderValue writes one value into an HTML report and picks colours by the value's type.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

public class ResultTreeBuilder {
    private final Workspace session;
    private final ProjectModel items;
    private final RiskCache evaluator;
    private final String title;
    private final ViewController host;
    private final int levelCount;
    /**
     * Handed out through package getters so views can record and restore state; this class itself
     * only creates these sets.
     */
    private final Set<DefaultMutableTreeNode> expandedNodes = new HashSet<>();
    private final Set<DefaultMutableTreeNode> selectedNodes = new HashSet<>();
    /**
     * Filled by addTableModel; refreshModels fires a full data change on each model in the order
     * they were added.
     */
    private final List<AbstractTableModel> tableModels = new ArrayList<>();
    private RowSelectTree defaultView;
    /**
     * Allocated on the first single-source getViewFor call, sized by EntryRegistry2.count() and
     * indexed by entry index.
     */
    private RowSelectTree[] viewsByType;

    public ResultTreeBuilder(String title, Workspace session, int levelCount, ViewController host) {
        this.title = title;
        this.session = session;
        this.levelCount = levelCount;
        this.host = host;
        // Document list and renderer are fetched once here and reused by every eager tree built
        // later.
        this.items = session.getDocumentList();
        this.evaluator = session.getRenderer();
    }

    public Workspace getSession() {
        return session;
    }

    public String getTitle() {
        return title;
    }

    int getLevelCount() {
        return levelCount;
    }

    Set<DefaultMutableTreeNode> getExpandedNodes() {
        return expandedNodes;
    }

    Set<DefaultMutableTreeNode> getSelectedNodes() {
        return selectedNodes;
    }

    AnalysisWindow2 getHostPanel() {
        // host may be null, in which case both host accessors return null and setHostSelection
        // does nothing.
        return host != null ? host.getSummaryPanel() : null;
    }

    ReportWindow getHostContext() {
        return host != null ? host.getReportWindow() : null;
    }

    public void addTableModel(AbstractTableModel model) {
        tableModels.add(model);
    }

    public void refreshModels() {
        for (AbstractTableModel model : tableModels) {
            model.fireTableDataChanged();
        }
    }

    public void setHostSelection(int level) {
        if (host != null) {
            host.refresh(level);
        }
    }

    /**
     * Returns the main display tree for the panel, creating it on first access.
     * For single-source panels, delegates to {@link #createTypedView(SymbolEntry)}
     * with a null entry; otherwise builds the view over all items directly.
     */
    public RowSelectTree getDefaultView() {
        if (defaultView == null) {
            if (session.getClipboard().isSingleSource()) {
                defaultView = createTypedView((SymbolEntry) null);
            } else {
                defaultView = createDefaultView();
            }
        }
        return defaultView;
    }

    /**
     * Returns (and caches) the tree for the given symbol entry.
     * Cache is keyed by {@link SymbolEntry#getIndex()} so repeated calls for the
     * same entry return the same instance. Falls back to the default view
     * unless the panel is single-source.
     */
    public RowSelectTree getViewFor(SymbolEntry t) {
        // Outside single-source mode every entry shares the default view, so t is never read on
        // this path and may be null.
        if (!session.getClipboard().isSingleSource()) {
            return getDefaultView();
        }
        if (viewsByType == null) {
            viewsByType = new RowSelectTree[EntryRegistry2.count()];
        }
        // t.getIndex() must be below the count taken at allocation, because the array is never
        // resized.
        if (viewsByType[t.getIndex()] == null) {
            viewsByType[t.getIndex()] = createTypedView(t);
        }
        return viewsByType[t.getIndex()];
    }

    /**
     * Builds a tree over all items for which {@link TreeNode6#hasTypeFlags()} holds.
     */
    private RowSelectTree createDefaultView() {
        List<TreeNode6> matching = new ArrayList<>();
        for (TreeNode6 n : items.getItems()) {
            // Only items with type flags become top-level rows, and they keep the document list's
            // order.
            if (n.hasTypeFlags()) matching.add(n);
        }
        DefaultMutableTreeNode node = buildChildNodes(matching);
        RowSelectTree tree = new RowSelectTree(node);
        tree.setRowHeight(UiTheme.getTitleSize());
        return tree;
    }

    private DefaultMutableTreeNode buildChildNodes(List<TreeNode6> sources) {
        // The root's user object is the session itself, so the top row stands for the whole
        // workspace.
        DefaultMutableTreeNode parent = new DefaultMutableTreeNode(session);
        for (TreeNode6 node : sources) {
            parent.add(buildItemNode(node));
        }
        return parent;
    }

    private DefaultMutableTreeNode buildItemNode(TreeNode6 item) {
        // When this flag is 0, read-only, included and child-bearing items are skipped and items
        // with no edge to this item are skipped. Otherwise only read-only items are skipped and
        // the loop stops after the first item it reaches.
        int shared = ExtendedScoreEngine.flag();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        int shared2 = shared;
        DefaultMutableTreeNode matchesNode = buildMatchNodes(item);
        if (matchesNode != null) {
            node.add(matchesNode);
        }
        for (TreeNode6 item2 : items.getItems()) {
            if (item2.isReadOnly() || (item2.isIncluded() && shared2 == 0) || (item2.hasChildren() && shared2 == 0)) {
                continue;
            }
            IdPair irefs = item.getEdge(item2);
            if (irefs == null && shared2 == 0) {
                continue;
            }
            DefaultMutableTreeNode irefsNode = buildPairNodes(irefs);
            if (irefsNode != null) {
                node.add(irefsNode);
            }
            if (shared2 != 0) {
                break;
            }
        }
        return node;
    }

    private DefaultMutableTreeNode buildMatchNodes(TreeNode6 source) {
        DefaultMutableTreeNode matchParent = null;
        // A child is added for each asset whose cell the evaluator finds for this item. The parent
        // is created on the first hit only, so an item with no hits and no attributes returns
        // null.
        for (Asset entry : session.getV9Items()) {
            Cell4 match = evaluator.find(source, entry);
            if (match != null) {
                if (matchParent == null) {
                    // A self-pair of the item labels the group of its own matches.
                    matchParent = new DefaultMutableTreeNode(new IdPair(source, source));
                }
                matchParent.add(new DefaultMutableTreeNode(match));
            }
        }

        // Attribute rows are added only in the primary edition, under the same self-pair parent.
        if (EditionConfig.isPrimary()) {
            List<Attributes> attrs = session.getDataLoader().attributesFor(source);
            if (!attrs.isEmpty()) {
                if (matchParent == null) {
                    matchParent = new DefaultMutableTreeNode(new IdPair(source, source));
                }
                for (Attributes attr : attrs) {
                    matchParent.add(new DefaultMutableTreeNode(attr));
                }
            }
        }
        return matchParent;
    }

    private DefaultMutableTreeNode buildPairNodes(IdPair iref) {
        TreeNode6 source = iref.getFirst();
        TreeNode6 target = iref.getSecond();

        // Value of the source item for each symbol entry, indexed by entry index.
        Quantity[] sourceValues = new Quantity[EntryRegistry2.count()];
        for (SymbolEntry t : EntryRegistry2.getEntries()) {
            sourceValues[t.getIndex()] = session.getClipboard().isMultiSource()
                ? source.getRule(t).getValue()
                : source.getRule(t).getValue();
        }

        DefaultMutableTreeNode node = null;
        for (Asset asset : session.getV9Items()) {
            Cell4 cell = evaluator.find(target, asset);
            if (cell == null) {
                continue;
            }
            // An asset is kept when some entry t has a non-zero source value and some entry t1
            // with compare(t1, t) != 0 has a non-empty target cell. For example, a source whose
            // values are zero for every entry drops every asset, whatever the target cells hold.
            boolean hasNonZeroValue = false;
            for (SymbolEntry t : EntryRegistry2.getEntries()) {
                Quantity value = sourceValues[t.getIndex()];
                if (value == null || value.getDoubleValue() == 0) continue;
                for (SymbolEntry t1 : EntryRegistry2.getEntries()) {
                    if (iref.compare(t1, t) != 0) {
                        hasNonZeroValue |= !Cell4.isEmpty(cell.valueAt(t1));
                    }
                }
            }
            if (!hasNonZeroValue) {
                continue;
            }
            if (node == null) {
                node = new DefaultMutableTreeNode(iref);
            }
            // Each kept asset becomes an IndirectRef child from source to target.
            node.add(new DefaultMutableTreeNode(new IndirectRef(source, target, asset)));
        }

        // In the standard edition the target's attributes add one DirectRef child per attribute,
        // carrying that attribute's type.
        if (EditionConfig.isStandard()) {
            List<Attributes> attrs = session.getDataLoader().attributesFor(target);
            if (!attrs.isEmpty()) {
                if (node == null) {
                    node = new DefaultMutableTreeNode(iref);
                }
                for (Attributes attr : attrs) {
                    node.add(new DefaultMutableTreeNode(new DirectRef(source, target, attr.getType())));
                }
            }
        }
        // Returns null when no asset passed and no attribute was added, and buildItemNode then
        // adds nothing for this pair.
        return node;
    }

    /**
     * Builds a tree rooted at a {@link LazyTreeNode} for the given entry.
     */
    private RowSelectTree createTypedView(SymbolEntry t) {
        // Fetches the document list from the session at call time rather than using the list
        // captured in the constructor.
        ProjectModel projectModel = session.getDocumentList();
        LazyTreeNode rootNode = new LazyTreeNode(projectModel, t);
        RowSelectTree tree = new RowSelectTree(rootNode);
        // Typed views install TreeCellLabelRenderer here, while createDefaultView sets no
        // renderer.
        tree.setCellRenderer(new TreeCellLabelRenderer(session));
        tree.setRowHeight(UiTheme.getTitleSize());
        return tree;
    }

    public static void renderValue(HtmlReportWriter writer, Object value) {
        int shared = ExtendedScoreEngine.flag();

        // Null and empty values are written as the writer's text at index 1.
        if (value == null || value.toString().isEmpty()) {
            writer.writeAltElement(writer.textAt(1));
            if (shared == 0) {
                return;
            }
        }

        if (value instanceof Rank) {
            Rank rank = (Rank) value;
            // A Rank supplies its own background and foreground colours.
            writer.writeBicolorElement(rank.toString(), rank.getBackground(), rank.getForeground());
            if (shared == 0) {
                return;
            }
        }

        if (value instanceof Quantity) {
            Quantity quantity = (Quantity) value;
            // A Quantity gets its background from Palette and always uses black text.
            writer.writeBicolorElement(quantity.toString(), Palette.colorFor(quantity), Color.BLACK);
            if (shared == 0) {
                return;
            }
        }

        // Any other value is written as plain alternate text from its toString.
        writer.writeAltElement(value.toString());
    }
}
