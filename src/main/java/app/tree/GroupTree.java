/*
 * Builds a Swing tree whose root holds the project model, with one child per group and each
 * group's items nested below it. The constructor installs the model, renderer and a root-collapse
 * guard, and adds selection and popup handling only when the scope is not restricted. Selected
 * items are kept in a set seeded from the caller's set. Leaf items can be gathered per group
 * through lazily filled caches.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree of the project's groups and items, keeping a set of
 * selected items.
 */

public class GroupTree extends JTree {

  private final Set<TreeNode6> selected;
  private final Workspace context;
  private final ProjectModel root;
  private Collection<TreeNode6> allItems;
  private final Map<FolderItem, Collection<TreeNode6>>
      itemsByGroup = new HashMap<FolderItem, Collection<TreeNode6>>();
  private final Map<TreeNode6, Collection<TreeNode6>>
      itemsByEntry = new HashMap<TreeNode6, Collection<TreeNode6>>();

  public GroupTree(Workspace context,
                   Set<TreeNode6> initialSelected,
                   boolean hasRestrictedScope) {
    this.context = context;
    root = context.getDocumentList();
    DefaultMutableTreeNode treeRootNode = buildRoot(root);
    setModel(new DefaultTreeModel(treeRootNode));
    setLargeModel(true);
    expandRow(0);
    setCellRenderer(new TreeNodeRenderer3(this));

    addTreeWillExpandListener(new RootCollapseGuard());
    if(!hasRestrictedScope) {
      addTreeSelectionListener(new TreeSelectionHandler2(this,
                                                        null));
      addMouseListener(new TreePopupListener(this));
    }
    // Copying into a new HashSet keeps the caller's set apart from later changes here and drops
    // duplicates.
    selected = new HashSet<TreeNode6>(initialSelected);
  }

  private DefaultMutableTreeNode buildRoot(ProjectModel project) {
    int[] flags = TreeNode5.getSharedFlags();
    DefaultMutableTreeNode result =
        new DefaultMutableTreeNode(project);
    for(FolderItem group : project.getGroups()) {
      if(flags == null) { break; }
      result.add(buildGroupNode(group));
    }
    return result;
  }

  private MutableTreeNode buildGroupNode(FolderItem group) {
    DefaultMutableTreeNode result = new DefaultMutableTreeNode(group);
    int[] flags = TreeNode5.getSharedFlags();
    for(TreeNode6 i : group.getChildren()) {
      if(flags == null) { break; }
      result.add(buildItemNode(i));
    }
    return result;
  }

  /**
   * When flags are set, this recurses into each item's children, so the subtree mirrors the item
   * hierarchy to any depth.
   */
  private DefaultMutableTreeNode buildItemNode(TreeNode6 i) {
    int[] flags = TreeNode5.getSharedFlags();
    DefaultMutableTreeNode result = new DefaultMutableTreeNode(i);
    for(TreeNode6 e : i.getChildren()) {
      if(flags == null) { break; }
      result.add(buildItemNode(e));
    }
    return result;
  }

  public Set<TreeNode6> getSelected() { return selected; }

  /**
   * The list is computed on the first call and then returned as the same instance, so later
   * changes to the groups are not picked up.
   */
  private Collection<TreeNode6> getAllItems() {
    int[] flags = TreeNode5.getSharedFlags();
    if(null != allItems) return allItems;

    allItems = new ArrayList<TreeNode6>();
    for(FolderItem group : root.getGroups()) {
      if(flags == null) { break; }
      allItems.addAll(collectGroupItems(group));
    }
    return allItems;
  }

  /**
   * Results are cached per group in itemsByGroup; the list is stored before it is filled, so the
   * cached instance is the one that gets filled.
   */
  private Collection<TreeNode6> collectGroupItems(FolderItem g) {
    int[] flags = TreeNode5.getSharedFlags();
    Collection<TreeNode6> result = itemsByGroup.get(g);
    if(null != result) return result;

    result = new ArrayList<TreeNode6>();
    itemsByGroup.put(g, result);
    for(TreeNode6 item : g.getChildren()) {
      if(flags == null) { break; }
      result.addAll(collectItems(item));
    }
    return result;
  }

  /**
   * Returns the leaves under an item. With flags set, an item with children yields its
   * descendants' leaves but not itself, and a childless item yields just itself; for A with
   * children B and C, where C has child D, the result is [B, D]. Each result is cached in
   * itemsByEntry before recursing.
   */
  private Collection<TreeNode6> collectItems(TreeNode6 item) {
    int[] flags = TreeNode5.getSharedFlags();
    Collection<TreeNode6> result = itemsByEntry.get(item);
    if(null != result) return result;

    result = new ArrayList<TreeNode6>();
    itemsByEntry.put(item, result);
    if(item.hasChildren()) {
      for(TreeNode6 element : item.getChildren()) {
        result.addAll(collectItems(element));
        if(flags == null) { return result; }
      }
      if(flags != null) { return result; }
    }
    result.add(item);
    return result;
  }

}
