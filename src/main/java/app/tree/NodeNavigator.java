/*
 * Walks a catalog tree forward from the current selection, wrapping once to the root, and selects
 * and scrolls to the first node that the filter accepts, that does not yet meet both phase rules,
 * and whose two phase ratings are in order. attach reads both phases and the rule level and then
 * moves at once. It stops early, before the tree is cached, when either phase is missing or both
 * are the same. findNextNode feeds each isNodeRelevant result into the inherited stepNode and
 * stops where isNodeBlocking holds.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Moves the tree selection forward to the next node that passes the current filter,
 * does not match the rules of the two selected phases yet, and whose ratings are in range.
 */
class NodeNavigator extends TreeNavigator {
    private final Workspace context;
    private Layout validator;
    private AbstractViewPanel tree;
    private RowHeightTable host;
    private CollapsingTree jTree;
    private FieldTableModel treeModel;
    private DefaultMutableTreeNode root;
    private DefaultMutableTreeNode lastNode = null;
    private Phase firstPhase;
    private Phase secondPhase;
    private int ruleLevel;

    /**
     * Only the workspace is kept here; the phases, rule level and tree are read in attach from the
     * panel and the workspace clipboard.
     */
    NodeNavigator(Workspace workspace) {
        this.context = workspace;
    }

    @Override
    public void attach(AbstractViewPanel tree) {
        this.tree = tree;
        if (tree == null) {
            return;
        }
        final FieldTableModel model = (FieldTableModel) tree.getStatusModel().getModel();
        this.treeModel = model;
        validator = tree.getSettings();
        firstPhase = model.getFirstAttribute();
        if (firstPhase == null) {
            return;
        }
        secondPhase = model.getSecondAttribute();
        if (secondPhase == null) {
            return;
        }
        // The same phase twice ends the method before the tree is cached, so after a first attach
        // like this, navigate returns at once.
        if (firstPhase == secondPhase) {
            return;
        }
        // The rule level read here stays fixed until the next attach and is used by isNodeInRange
        // for the accessibility test.
        ruleLevel = context.getClipboard().getRuleLevel();
        jTree = tree.getModelState();
        root = (DefaultMutableTreeNode) ((DefaultTreeModel) jTree.getModel()).getRoot();
        host = tree.getStatusModel();
        this.navigate();
    }

    @Override
    public void navigate() {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        if (jTree == null) {
            return;
        }
        if (host == null) {
            return;
        }
        final CollapsingTree jt = jTree;
        TreePath selected = jt.getSelectionPath();
        // With no selection and null shared strings the previous stop is the start, or the root
        // when there is none.
        DefaultMutableTreeNode current =
                selected == null ?
                        textItems != null ? (DefaultMutableTreeNode) selected.getLastPathComponent() : lastNode :
                        (DefaultMutableTreeNode) selected.getLastPathComponent();
        if (current == null) {
            current = root;
        }
        final DefaultMutableTreeNode start = current;
        DefaultMutableTreeNode next = findNextNode(start);
        if (next == null) {
            return;
        }
        // Update state
        lastNode = next;
        final TreePath path = new TreePath(next.getPath());
        // Unlike the expanding navigator, the stop is only made visible, not expanded, and the
        // scroll targets the stop itself.
        jt.makeVisible(path);
        jt.setSelectionPath(path);
        tree.layoutContent();

        TreeViews.scrollAndRender(path, treeModel.level, jt, host);

    }

    /**
     * Returns null when stepNode throws, when the walk comes back to start, or when stepNode
     * yields null again after the one wrap to the root; with null shared strings, the first node
     * that isNodeBlocking accepts is returned.
     */
    private DefaultMutableTreeNode findNextNode(DefaultMutableTreeNode start) {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        DefaultMutableTreeNode previous = start;
        boolean searchStarted = false;
        boolean previousMatched = isNodeRelevant(start);
        while (true) {
            DefaultMutableTreeNode current;
            try {
                DefaultMutableTreeNode next = stepNode(previous, previousMatched);
                current = next;
                if (next == null) {
                    if (searchStarted) {
                        break;
                    }
                    current = root;
                    searchStarted = true;
                }
            } catch (Exception e) {
                return null;
            }
            while (true) {
                if (current == start) {
                    return null;
                }
                final boolean currentMatched = isNodeRelevant(current);
                previousMatched = currentMatched;
                final boolean blocked = isNodeBlocking(current);
                if (!blocked) {
                    break;
                }
                if (textItems == null) {
                    return current;
                }
                searchStarted = true;
            }
            previous = current;
        }
        return null;
    }

    /// Reports whether a node is rejected by the filter, already matches both rules, or is in range.
    /// The result steers the next step through the tree.
    private boolean isNodeRelevant(DefaultMutableTreeNode dmtNode) {
        try {
            CatalogNode node = (CatalogNode) dmtNode.getUserObject();
            if (!validator.accepts(node)) {
                return true;
            }
            try {
                if (AssetVulnerability.hasEntriesIn(node, validator.getColumn())
                        && bothRulesMatch(validator, node, firstPhase, secondPhase)) {
                    return true;
                }
            } catch (Exception scan) {
                throw scan;
            }
            if (isNodeInRange(node)) {
                return true;
            }
        } catch (Exception e) {
            // A failure here, such as a user object that is not a CatalogNode, is not logged and
            // counts as not relevant.
            return false;
        }
        return false;
    }

    /// A node is a stop candidate if it passes the filter, does not match both rules yet, and is in range.
    private boolean isNodeBlocking(DefaultMutableTreeNode dmtNode) {
        try {
            CatalogNode node = (CatalogNode) dmtNode.getUserObject();
            if (!validator.accepts(node)) {
                return false;
            }
            try {
                if (AssetVulnerability.hasEntriesIn(node, validator.getColumn())
                        && bothRulesMatch(validator, node, firstPhase, secondPhase)) {
                    return false;
                }
            } catch (Exception scan) {
                throw scan;
            }
            if (isNodeInRange(node)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /// A node is in range if both phases yield ratings and the first ranks strictly below the second,
    /// either with single-symbol ratings or when the node is accessible at the rule level.
    private boolean isNodeInRange(CatalogNode node)  {
        // Rating for the first phase
        CreditRating realFirst = validator.resolveResult(node, firstPhase);
        if (CreditRating.isUnavailable(realFirst)) {
            return false;
        }
        // Rating for the second phase
        CreditRating realSecond = validator.resolveResult(node, secondPhase);
        if (CreditRating.isUnavailable(realSecond)) {
            return false;
        }
        // Single-symbol ratings must be ordered strictly
        if (realFirst.requireFirstSymbol() == realFirst.getSecondSymbol()
                && realSecond.requireFirstSymbol() == realSecond.getSecondSymbol()
                && realFirst.requireFirstSymbol().getRank() < realSecond.requireFirstSymbol().getRank()) {
            // Example: single-symbol ratings of ranks 1 and 3 return true here; ranks 3 and 1 fall
            // through and also fail the later comparison, so only ratings that have two different
            // symbols depend on the accessibility test.
            return true;
        }
        // Example: a first rating whose first symbol ranks 1 and a second whose first symbol ranks
        // 2 count as in range only if the node is accessible at ruleLevel, whenever either rating
        // has two different symbols.
        if (node.isAccessibleAt(ruleLevel)) {
            return realFirst.requireFirstSymbol().getRank() < realSecond.requireFirstSymbol().getRank();
        }
        return false;
    }
}
