/*
 * Handles single left-button presses on a PlanesTreePanel's tree. A press on a NodeKind node
 * re-syncs the panel's planes, sources or phases according to the kind, and a press on a
 * TreeNode5, ConfigItem or TreeNode4 node toggles it in the panel's selected set. The tree is then
 * told it changed so it redraws.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeSelectionMouseListener extends MouseAdapter
{
    final PlanesTreePanel owner;

    private TreeSelectionMouseListener(PlanesTreePanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        if (!SwingUtilities.isLeftMouseButton(event))
            return;
        // Presses after the first in a double click are ignored, so a double click toggles a node
        // once rather than twice.
        if (event.getClickCount() > 1)
            return;
        int x = event.getX();
        int y = event.getY();
        // row is -1 when the press misses every row; getPathForRow then returns null and the null
        // check ends handling.
        int row = PlanesTreePanel.getTreeOf(this.owner).getRowForLocation(x, y);
        TreePath path = PlanesTreePanel.getTreeOf(this.owner).getPathForRow(row);
        if (path == null)
            return;
        // Each row is taken to hold a DefaultMutableTreeNode; any other node type throws
        // ClassCastException out of the handler.
        Object userObject = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
        if ((userObject instanceof NodeKind))
        {
            // ordinalMap turns the enum ordinal into a case number: 1 syncs planes, sources and
            // phases, 2 only planes, 3 only sources, 4 only phases.
            switch (NodeKindSwitchMap.ordinalMap[((NodeKind)userObject).ordinal()])
            {
            case 1:
                PlanesTreePanel.syncPlanesOf(this.owner);
                PlanesTreePanel.syncSourcesOf(this.owner);
                PlanesTreePanel.syncPhasesOf(this.owner);
                if (sharedStrings == null)
                    break;
            case 2:
                PlanesTreePanel.syncPlanesOf(this.owner);
                if (sharedStrings == null)
                    break;
            case 3:
                PlanesTreePanel.syncSourcesOf(this.owner);
                if (sharedStrings == null)
                    break;
            case 4:
                PlanesTreePanel.syncPhasesOf(this.owner);
            }
            if (sharedStrings == null)
            {
                PlanesTreePanel.getTreeOf(this.owner).treeDidChange();
                return;
            }
        }
        // Only these three node types take part in selection; other user objects just cause a
        // redraw.
        if (((userObject instanceof TreeNode5)) || ((userObject instanceof ConfigItem)) || ((userObject instanceof TreeNode4)))
        {
            // Membership decides the toggle: a selected node is removed, an unselected one is
            // added.
            if (PlanesTreePanel.getSelected(this.owner).contains(userObject))
            {
                PlanesTreePanel.getSelected(this.owner).remove(userObject);
                if (sharedStrings != null)
                    PlanesTreePanel.getSelected(this.owner).add(userObject);
            }
            else
            {
                PlanesTreePanel.getSelected(this.owner).add(userObject);
            }
        }
        PlanesTreePanel.getTreeOf(this.owner).treeDidChange();
    }

    /**
     * The NodeKindSwitchMap argument is not kept; this forwards to the private constructor.
     */
    TreeSelectionMouseListener(PlanesTreePanel owner, NodeKindSwitchMap tag)
    {
        this(owner);
    }
}
