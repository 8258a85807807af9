/*
 * Walks a catalog tree forward from the current selection, wrapping once to the root, then
 * expands, selects and scrolls to the first node the checks below accept as a stop. attach caches
 * the panel's settings, tree, root and models, then moves at once; navigate does nothing until a
 * non-null panel has been attached. findNextNode feeds each isNodeRelevant result into the
 * inherited stepNode and stops where isNodeBlocking holds. lastNode keeps the last stop as a start
 * point for when nothing is selected.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Moves the tree selection forward, expanding the target, to the next node that passes
 * the current filter and does not match the rule of the given phase yet.
 */
class ExpandingNodeNavigator extends TreeNavigator {
    private Layout validator;
    private AbstractViewPanel tree;
    private RowHeightTable host;
    private CollapsingTree jTree;
    private FieldTableModel treeModel;
    private DefaultMutableTreeNode root;
    private DefaultMutableTreeNode lastNode = null;
    private Phase phase;

    /**
     * A null target phase falls back to the module loader's default phase when the shared strings
     * are null; otherwise the given phase is kept.
     */
    ExpandingNodeNavigator(Workspace workspace, Phase targetPhase) {
        final String[] textItems = AbstractViewPanel.getSharedStrings();
        if (targetPhase == null) {
            this.phase = workspace.getModuleLoader().getDefaultPhase();
            if (textItems == null) {
                return;
            }
        }
        this.phase = targetPhase;
    }

    @Override
    public void attach(AbstractViewPanel tree) {
        // The panel is stored before the null check, so attaching null replaces it while the other
        // cached fields keep their earlier values.
        this.tree = tree;
        if (tree == null) {
            return;
        }
        final FieldTableModel model = (FieldTableModel) tree.getStatusModel().getModel();
        this.treeModel = model;
        validator = tree.getSettings();
        jTree = tree.getModelState();
        root = (DefaultMutableTreeNode) ((DefaultTreeModel) jTree.getModel()).getRoot();
        host = tree.getStatusModel();
        // Moving right away means that attaching a panel immediately selects the first stop after
        // the current selection.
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
        // With no selection and null shared strings the search starts from the previous stop, and
        // from the root when there is none yet.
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
        // The stop is expanded before it is made visible and selected, so its children are shown
        // for the child path that is scrolled to below.
        jt.expandPath(path);
        jt.makeVisible(path);
        jt.setSelectionPath(path);
        tree.layoutContent();

        // Scrolling is aimed at a child of the stop, chosen by childPath, rather than at the stop
        // itself.
        final TreePath ppp = childPath(path);
        TreeViews.scrollAndRender(ppp, treeModel.level, jt, host);

    }

    /**
     * Picks the child at index min(2, count) - 1: the only child when there is one, the second
     * when there are two or more. With no children the index is -1, getChildAt throws, and the
     * path itself is returned.
     */
    private TreePath childPath(TreePath path) {
        try {
            DefaultMutableTreeNode dnode = (DefaultMutableTreeNode) path.getLastPathComponent();
            int count = dnode.getChildCount();
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) dnode.getChildAt(Math.min(2, count) - 1);
            return new TreePath(child.getPath());
        } catch (Exception e) {
            return path;
        }
    }

    /**
     * Returns null when stepNode throws, when the walk comes back to start, or when stepNode
     * yields null a second time after the single wrap to the root. Each visited node's relevance
     * goes into the next stepNode call; with null shared strings, the first node that
     * isNodeBlocking accepts is returned.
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

    /// Reports whether a node is rejected by the filter or already matches the rule.
    /// The result steers the next step through the tree.
    private boolean isNodeRelevant(DefaultMutableTreeNode dmtNode) {
        try {
            if (dmtNode.getUserObject() instanceof ConditionRegistry) {
                return false;
            }
            CatalogNode node = (CatalogNode) dmtNode.getUserObject();
            if (!validator.accepts(node)) {
                return true;
            }
            try {
                if (AssetVulnerability.hasEntriesIn(node, validator.getColumn()) && ruleMatches(validator, node, phase)) {
                    return true;
                }
            } catch (Exception scan) {
                throw scan;
            }
        } catch (Exception e) {
            // Any failure, including a user object that is not a CatalogNode, is logged and counts
            // as not relevant.
            AppLog.wrap(e);
        }
        return false;
    }

    /// A node is a stop candidate if it passes the filter, does not match the rule yet, and is of kind 2.
    private boolean isNodeBlocking(DefaultMutableTreeNode dmtNode) {
        try {
            // A user object that is not a CatalogNode makes this cast throw, and the outer catch
            // turns that into false, so such a node is never a stop.
            CatalogNode node = (CatalogNode) dmtNode.getUserObject();
            if (!validator.accepts(node)) {
                return false;
            }
            try {
                if (AssetVulnerability.hasEntriesIn(node, validator.getColumn()) && ruleMatches(validator, node, phase)) {
                    return false;
                }
            } catch (Exception scan) {
                throw scan;
            }
            if (node.getKind() == 2) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
