/*
 * Shows a SelectionTree, built from a NameTree's nodes, at the left of a white panel. A
 * RootCollapseGuard watches expansion. A selection handler is added only when the panel is not
 * read-only. The tree is then collapsed to depth 2.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.tree.DefaultTreeModel;

public class TreePanel extends JPanel {
    private final SelectionTree tree;
    private final DefaultTreeModel treeModel;

    public TreePanel(NameTree treeModel, boolean readOnly) {
        super(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.WHITE);
        this.tree = new SelectionTree(null, treeModel.getNodes());
        this.tree.addTreeWillExpandListener(new RootCollapseGuard());
        if (!readOnly) {
            this.tree.addTreeSelectionListener(new TreeSelectionHandler3(this, null));
        }
        add(this.tree);
        // The cast requires SelectionTree's model to be a DefaultTreeModel and throws
        // ClassCastException otherwise.
        this.treeModel = (DefaultTreeModel) this.tree.getModel();
        this.tree.setLargeModel(true);
        TreeViews.collapseToDepth(this.tree, 2);
    }

    static SelectionTree getTree(TreePanel panel) {
        return panel.tree;
    }

    static DefaultTreeModel getTreeModel(TreePanel panel) {
        return panel.treeModel;
    }
}
