package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A tree selection listener that implements toggle selection of the tree components of category tree panel.
 */
class CategorySelectionListener implements TreeSelectionListener {

  final CategoryTree owner;

  private CategorySelectionListener(CategoryTree owner) {
    this.owner = owner;
  }

  CategorySelectionListener(CategoryTree owner, CategoryTreeAccess marker) {
    this(owner);
  }

  @Override
  public void valueChanged(TreeSelectionEvent event) {
    boolean enabled = WindowUtils.isEnabled();

    // Cycling through the elements of the tree path array.
    TreePath[] paths = event.getPaths();
    if (paths == null) {
      return;
    }
    int idx = 0;
    while (idx < paths.length) {
      // Selected added nodes are treated as toggles. We add a node if the collection in which it is
      // added currently does not contain it. Else, we remove the node from the target collection.
      try {
        if (event.isAddedPath(idx)) {
          Object node0 = ((DefaultMutableTreeNode) paths[idx].getLastPathComponent()).getUserObject();
          if (node0 instanceof String) {
            toggleAll(CategoryTree.selectedOf(owner));
          }
          if (node0 instanceof GroupNode) {
            toggleEntries(CategoryTree.selectedOf(owner), CategoryTree.getCategoryValues().get(node0));
          }
          if (node0 instanceof AccessFlag) {
            toggleOne(CategoryTree.selectedOf(owner), (AccessFlag) node0);
          }
        }
      } catch (Exception ex) {
        AppLog.printObject(ex);
      }
      // Deselect the path, so we don't retrigger this event.
      owner.removeSelectionPaths(owner.getSelectionPaths());
      owner.repaint();
      idx++;
      if (enabled) {
        break;
      }
    }
  }

  /**
   * Adds or removes all values.
   *
   * @param targer a collection to modify
   */
  private void toggleAll(Set<AccessFlag> targer) {
    boolean active = WindowUtils.isActive();
    List<AccessFlag> allFlags = new ArrayList<>();
    Collections.addAll(allFlags, AccessFlag.values());
    if (targer.containsAll(allFlags)) {
      targer.removeAll(allFlags);
      if (active) {
        return;
      }
    }
    targer.addAll(allFlags);
  }

  /**
   * Adds or removes all values of a category group.
   *
   * @param targer  a collection to modify
   * @param entries a separate list
   */
  private void toggleEntries(Set<AccessFlag> targer, List<AccessFlag> entries) {
    boolean active = WindowUtils.isActive();
    if (targer.containsAll(entries)) {
      targer.removeAll(entries);
      if (active) {
        return;
      }
    }
    targer.addAll(entries);
  }

  /**
   * Adds or removes the {@code node0}.
   *
   * @param targer  a collection to add to or remove from
   * @param node0   an object to add or remove from the collection
   */
  private void toggleOne(Set<AccessFlag> targer, AccessFlag node0) {
    boolean enabled = WindowUtils.isEnabled();
    if (targer.contains(node0)) {
      targer.remove(node0);
      if (!enabled) {
        return;
      }
    }
    targer.add(node0);
  }

}
