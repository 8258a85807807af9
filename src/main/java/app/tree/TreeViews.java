/*
 * Static helpers that set a JTree's expansion state and keep a JTable scrolled in line with it.
 * The expansion helpers walk DefaultMutableTreeNode children and act on each node's full path from
 * the root. Nodes are chosen by recursion, by depth from the root or by user object. The scroll
 * helpers map a tree path to its row and bring that table cell into view. scrollAndRender also
 * runs the renderer over the visible rows of a RowHeightTable. notifyNodeChangedRecursive fires
 * nodeChanged across a subtree so it repaints.
 */
package app.tree;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeViews
{
    // Expand or collapse every node of the tree
    public static void expandOrCollapseAll(JTree tree, boolean expand)
    {
        setExpandedRecursive(tree, (DefaultMutableTreeNode) tree.getModel().getRoot(), expand);
    }

    public static void setExpandedRecursive(JTree tree, DefaultMutableTreeNode node, boolean expand)
    {
        // Children are handled before the node itself, so every descendant path is expanded or
        // collapsed before its ancestor's path.
        ArrayList list = Collections.list(node.children());
        Iterator iterator = list.iterator();
        boolean allVisited = false;
        DefaultMutableTreeNode subNode;
        do
        {
            if (!iterator.hasNext())
            {
                allVisited = true;
                break;
            }
            
            subNode = (DefaultMutableTreeNode) iterator.next();
            setExpandedRecursive(tree, subNode, expand);
            
        } while (ExpandingTree.getGuard() == null);

        // The root is not collapsed
        if (allVisited && !expand && node.isRoot())
            return;

        TreePath path = new TreePath(node.getPath());
        // expandPath has no effect on a leaf path, so only inner nodes change when expanding.
        if (expand)
        {
            tree.expandPath(path);
            if (ExpandingTree.getGuard() == null)
                return;
        }
        tree.collapsePath(path);
    }

    // Collapse nodes at the given depth
    public static void collapseToDepth(JTree tree, int topLvl)
    {
        try
        {
            // These casts expect a DefaultTreeModel with DefaultMutableTreeNode nodes. Any
            // exception stops the collapse and is dropped without a trace.
            collapseAtDepth(tree, (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot(), topLvl, null);
        }
        catch (Exception x) { }		
    }

    /**
     * All targets are collected before any path is collapsed. A null toClasses applies no filter.
     */
    static void collapseAtDepth(JTree tree, DefaultMutableTreeNode root, int depth, ObjectPredicate toClasses)
    {
        List depthNodes = new ArrayList();
        collectAtDepth(depthNodes, root, depth, toClasses);
        Iterator iterator = depthNodes.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) iterator.next();
            collapseNode(tree, treeNode);
            
        } while (ExpandingTree.getGuard() == null);
    }

    // Collects nodes at the depth, leaves above it and nodes rejected by the predicate
    private static void collectAtDepth(List<DefaultMutableTreeNode> nodes, DefaultMutableTreeNode node, int depth, ObjectPredicate toClasses)
    {
        // Depth counts the root as 0, because getPath includes the node itself; with depth 2, a
        // grandchild of the root matches. Nodes rejected by the predicate are not descended into.
        if (node.getPath().length - 1 == depth)
        {
            nodes.add(node);
            return;
        }
        boolean selectNode = false;
        Object obj = node.getUserObject();
        if (toClasses != null && !toClasses.matches(obj))
            selectNode = true;
        if (selectNode || node.isLeaf())
        {
            nodes.add(node);
            return;
        }
        for (int i = 0; i < node.getChildCount(); i++)
        {
            collectAtDepth(nodes, (DefaultMutableTreeNode) node.getChildAt(i), depth, toClasses);
            if (ExpandingTree.getGuard() != null)
                break;
        }

    }

    // Collapse every node whose user object is in the collection
    public static void collapseMatching(JTree tree, Collection nodeTypes)
    {
        if (nodeTypes == null || nodeTypes.isEmpty())
            return;
        // Breadth-first order collapses parents before their children. The match compares user
        // objects with the collection's elements, not node classes.
        List list = Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration());
        DefaultMutableTreeNode curr;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); )
        {
            curr = (DefaultMutableTreeNode) iterator.next();
            if (nodeTypes.contains(curr.getUserObject()))
                collapseNode(tree, curr);
            if (ExpandingTree.getGuard() != null)
                break;
        }

    }

    static void collapseNode(JTree tree, DefaultMutableTreeNode currTyp)
    {
        // Only this node's path is collapsed; TreeExpander and the collapse helpers here share
        // this method.
        tree.collapsePath(new TreePath(currTyp.getPath()));
    }

	public static void scrollToCell(TreePath lastKnownPath, int column, JTree tree, JTable table)
	{
        // Tree and table rows are assumed to line up one to one, so the tree row is used directly
        // as the table row. The column is used as given, with no model-to-view conversion.
        int rowToScrollTo = tree.getRowForPath(lastKnownPath);
        Rectangle scrollToRect = table.getCellRect(rowToScrollTo, column, true);
        
        table.scrollRectToVisible(scrollToRect);
	}
	
    public static void scrollAndRender(TreePath lastKnownPath, int column, JTree tree, RowHeightTable table)
    {
        int[] guard = ExpandingTree.getGuard();
        int rowToScrollTo = tree.getRowForPath(lastKnownPath);
        // The column is a model index, and converting it keeps the right cell after the user
        // reorders columns.
        int columnToScrollTo = table.convertColumnIndexToView(column);
        while (true)
        {
            Rectangle scrollToRect = table.getCellRect(rowToScrollTo, columnToScrollTo, true);

            // once scrolled, rendering the visible rows may change
            // their heights - keep looping while the table reports
            // a row height change
            table.scrollRectToVisible(scrollToRect);
            Iterator iterator = visibleRowIndices(table).iterator();
            while (iterator.hasNext())
            {
                int rowInd = ((Integer) iterator.next()).intValue();
                // Each call matters for its effect on row heights; the returned component is not
                // used, and the path is passed as the cell value.
                table.getCellRenderer(rowInd, columnToScrollTo).getTableCellRendererComponent(table, lastKnownPath, false, false, rowInd, columnToScrollTo);
                if (guard != null)
                    iterator = visibleRowIndices(table).iterator();
            }
            while (!table.takeRowHeightChanged())
            {
                if (guard == null)
                    return;
            }
        }
    }

    private static List<Integer> visibleRowIndices(RowHeightTable table)
    {
        // rowAtPoint gives -1 outside all rows. If the table is shorter than its viewport, the
        // bottom point falls below the last row, botRow is -1 and the list is empty.
        Rectangle visRect = table.getVisibleRect();
        int topRow = table.rowAtPoint(visRect.getLocation());
        // Moving down by the full height puts the point at the bottom edge, so the row cut by that
        // edge is included.
        visRect.translate(0, visRect.height);
        int botRow = table.rowAtPoint(visRect.getLocation());
        List rowInds = new ArrayList();
        for (int i = topRow; i <= botRow; i++)
        {
            if (ExpandingTree.getGuard() != null)
                break;
            rowInds.add(Integer.valueOf(i));
        }

        return rowInds;
    }
    
    public static void notifyNodeChangedRecursive(DefaultTreeModel model, TreeNode node)
    {
        // Each node in the subtree gets one event, parent before children, so a subtree of 5 nodes
        // fires 5 events.
        model.nodeChanged(node);
        int i = 0;
        do
        {
            if (i >= node.getChildCount())
                break;
            
            TreeNode child = node.getChildAt(i);
            notifyNodeChangedRecursive(model, child);
            
            i++;
        } while (ExpandingTree.getGuard() == null);
    }
    
}
