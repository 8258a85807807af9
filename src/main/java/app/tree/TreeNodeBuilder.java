/*
 * Builds a Swing tree model from a workspace: a root node wrapping the project returned by
 * getDocumentList, one child per group, and beneath each group nodes for its writable components,
 * nested through buildMemberNode. Groups are always added; components are filtered by isWritable
 * before recursion.
 */
package app.tree;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class TreeNodeBuilder {

    public static DefaultMutableTreeNode buildTree(Workspace workspace) {
        return buildPackageNode(workspace.getDocumentList());
    }

    private static DefaultMutableTreeNode buildPackageNode(ProjectModel project) {
        var root = new DefaultMutableTreeNode(project);
        int[] guard = TreeNode5.getGuard();
        for (var unit : project.getGroups()) {
            if (guard == null) {
                return root;
            }
            root.add(buildClassNode(unit));
            if (guard == null) break;
        }
        return root;
    }

    private static MutableTreeNode buildClassNode(Element unit) {
        int[] guard = TreeNode5.getGuard();
        var classNode = new DefaultMutableTreeNode(unit);
        // Non-writable components of a group get no node at all, so nothing below them appears
        // either.
        for (var component : unit.getChildren()) {
            if (component.isWritable()) {
                classNode.add(buildMemberNode(component));
            }
            if (guard == null) break;
        }
        return classNode;
    }

    private static MutableTreeNode buildMemberNode(TreeNode6 component) {
        int[] guard = TreeNode5.getGuard();
        var memberNode = new DefaultMutableTreeNode(component);
        // A component's children are expanded only when it is itself writable; otherwise it stays
        // a leaf.
        if (component.hasChildren() && component.isWritable()) {
            for (var child : component.getChildren()) {
                if (guard == null) {
                    return memberNode;
                }
                // Children are added without their own writability check, so a non-writable child
                // still shows up, just as a leaf.
                memberNode.add(buildMemberNode(child));
                if (guard == null) break;
            }
        }
        return memberNode;
    }
}
