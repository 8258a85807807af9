/*
 * Builds a Swing tree from the workspace: the project model is the root, each group is a child of
 * it, and writable addresses sit under their group, nesting recursively by child address. Under
 * each address come the node for the cell the renderer finds, then nodes for the cells collected
 * from option sources per category, each followed by a chain of its expression's parents. The
 * loops read a flag from AbstractItem, and its value decides whether iteration goes past the first
 * item.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class SheetTreeBuilder {

    public static DefaultMutableTreeNode buildTree(Workspace workspace) {


        ProjectModel document = workspace.getDocumentList();
        return buildSheetNode(document, workspace);
    }


    private static DefaultMutableTreeNode buildSheetNode(ProjectModel document, Workspace workspace) {

        int check = AbstractItem.getFlagMask();
        DefaultMutableTreeNode sheetNode = new DefaultMutableTreeNode(document);
        for (Element group : document.getGroups()) {
            if (check != 0) return sheetNode;
            sheetNode.add(buildGroupNode(group, workspace));
            if (check != 0) break;
        }
        return sheetNode;
    }


    private static MutableTreeNode buildGroupNode(Element group, Workspace workspace) {

        int check = AbstractItem.getFlagMask();
        DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group);
        for (TreeNode6 address : group.getChildren()) {
            // A non-writable address is skipped together with its whole subtree.
            if (address.isWritable()) groupNode.add(buildAddressNode(address, workspace));
            if (check != 0) break;
        }
        return groupNode;
    }


    private static MutableTreeNode buildAddressNode(TreeNode6 address, Workspace workspace) {


        // This reads getFlag rather than getFlagMask; with a zero value the child loop returns at
        // the first child before adding anything, and the column loop stops after the first
        // column.
        int check = AbstractItem.getFlag();
        RiskCache renderer = workspace.getRenderer();
        DefaultMutableTreeNode addressNode = new DefaultMutableTreeNode(address);

        if (address.hasChildren()) {
            for (TreeNode6 childAddress : address.getChildren()) {
                if (check == 0) return addressNode;
                if (childAddress.isWritable()) addressNode.add(buildAddressNode(childAddress, workspace));
                if (check == 0) break;
            }
            if (check != 0) return addressNode;
        }
        for (Asset column : workspace.getAssets()) {

            // The renderer's cell for this address and column may be null; addCellNodes then adds
            // only the collected cells.
            Cell4 cell = renderer.find(address, column);
            List<Cell4> cells = new ArrayList<Cell4>();

            Category2[] eType = Category2.values();
            int length = eType.length;
            int index = 0;
            // With a nonzero flag, every category is collected in turn, and once the index reaches
            // the length the nodes are added once and the loop ends.
            while (true) {
                if (index < length) {
                    addFormatValues(eType[index], cells, address, column);
                    index++;
                    if (check == 0) break;
                    if (check != 0) continue;
                }
                addCellNodes(addressNode, cell, cells);
                break;
            }

            if (check == 0) break;
        }


        return addressNode;
    }


    /**
     * Categories the project does not show are skipped; in the secondary edition, secondary
     * options are collected first, and with a nonzero flag the primary options are then left out.
     */
    private static void addFormatValues(Category2 eType, List<Cell4> cells, TreeNode6 address, Asset column) {
        int check = AbstractItem.getFlag();
        Workspace project = address.project;
        if (!project.isVisibleFor(eType)) return;
        if (EditionConfig.isSecondary()) {
            cells.addAll(project.getSecondaryOptions().collect(eType, address, column));
            if (check != 0) return;
        }
        cells.addAll(project.getOptions().collect(eType, address, column));
    }


    private static void addCellNodes(DefaultMutableTreeNode addressNode, Cell4 cell, List<Cell4> cells) {
        int check = AbstractItem.getFlagMask();

        // The renderer's cell comes first and gets no expression chain; each collected cell
        // follows with its chain.
        if (cell != null) addressNode.add(new DefaultMutableTreeNode(new TreeItem2(cell)));

        if (cells == null || cells.isEmpty()) return;
        for (Cell4 cellValue : cells) {
            addCellNode(addressNode, cellValue);
            if (check != 0) break;
        }


    }


    private static void addCellNode(DefaultMutableTreeNode addressNode, Cell4 cell) {
        DefaultMutableTreeNode cellNode = new DefaultMutableTreeNode(new TreeItem2(cell));
        addressNode.add(cellNode);
        addExpressionNode(cellNode, cell.getExpression());
    }


    /**
     * Each call nests the parent's node under the current one, so the chain goes from the cell's
     * expression down to its ancestors; it stops at a null expression or at one without a context,
     * and such a path gets no node of its own.
     */
    private static void addExpressionNode(DefaultMutableTreeNode cellNode, RoutePath expression) {

        if (expression == null) return;
        if (expression.getContext() == null) return;


        DefaultMutableTreeNode expressionNode = new DefaultMutableTreeNode(new TreeItem2(expression));

        cellNode.add(expressionNode);
        addExpressionNode(expressionNode, expression.getParent());
    }
}
