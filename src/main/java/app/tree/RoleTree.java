/*
 * Shows a Swing tree whose root holds the workspace, with one child per visible category that has
 * at least two entries, and each entry as a leaf below it. The constructor builds the nodes first
 * because that fills itemsByType, which is then flattened into allItems. The model, renderer,
 * root-collapse guard and selection listener are installed after that, and the selected set is
 * copied from the caller's.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class RoleTree extends JTree {
  private Set<Node2> selected;
  private final Workspace context;
  private final Map<GroupItem, Collection<Node2>>
      itemsByType = new HashMap<GroupItem,
          Collection<Node2>>();
  private final Collection<Node2> allItems;

  public RoleTree(Workspace context,
                  Set<Node2> initialSelected) {
    this.context = context;
    DefaultMutableTreeNode treeRootNode = buildRoot();
    int[] flags = TreeNode5.getSharedFlags();
    allItems = new ArrayList<Node2>();
    // HashMap value order is unspecified, so allItems is not in category order.
    for(Collection<Node2> group : itemsByType.values()) {
      allItems.addAll(group);
      if(flags == null) {
        return;
      }
    }
    setModel(new DefaultTreeModel(treeRootNode));
    setLargeModel(true);
    expandRow(0);
    setCellRenderer(new TreeStateRenderer(this));
    addTreeWillExpandListener(new RootCollapseGuard());
    addTreeSelectionListener(new SelectionSyncListener2(this,
                                                       null));
    selected = new HashSet<Node2>(initialSelected);
  }

  private DefaultMutableTreeNode buildRoot() {
    DefaultMutableTreeNode result = new DefaultMutableTreeNode(context);
    int[] flags = TreeNode5.getSharedFlags();
    for(Category2 type : Category2.values()) {
      if(context.isVisibleFor(type) || flags == null) {
        GroupItem group = context.getViewFor(type);
        MutableTreeNode groupRoot = buildTypeNode(group);
        if(null != groupRoot) {
          result.add(groupRoot);
        }
      }
      if(flags == null) {
        break;
      }
    }
    return result;
  }

  /**
   * The empty list is recorded first, so every visited type has a mapping even when no node is
   * built. A type with fewer than two entries, for example one entry, gets null, which buildRoot
   * skips.
   */
  private MutableTreeNode buildTypeNode(GroupItem type) {
    int[] flags = TreeNode5.getSharedFlags();
    itemsByType.put(type, Collections.<Node2>emptyList());
    List<Node2> entries = type.getEntriesOrDefault();
    if(entries.size() < 2) {
      return null;
    }
    itemsByType.put(type, entries);
    DefaultMutableTreeNode result = new DefaultMutableTreeNode(type);
    for(Node2 entry : entries) {
      if(flags == null) {
        break;
      }
      result.add(new DefaultMutableTreeNode(entry));
    }
    return result;
  }

  public Set<Node2> getSelected() { return selected; }
}
