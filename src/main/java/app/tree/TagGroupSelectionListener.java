/*
 * Toggles tag selection in a FilterTree2 from clicks. A TreeNode5 node flips its own membership in
 * the tree's selected collection. The ModuleTree node adds every tag column captured at
 * construction or, when all of them are already selected, removes them. Each added path is handled
 * in order, failures are logged and skipped, and the tree's selection is then cleared and
 * repainted so a click never stays selected.
 */
package app.tree;

import java.util.Collection;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TagGroupSelectionListener implements TreeSelectionListener {
 private Collection<TreeNode5> tags;
    final FilterTree2 owner;
    
    private TagGroupSelectionListener(FilterTree2 owner, Workspace workspace) {
        this.owner = owner;
        // Fetched once here; every group toggle uses this reference for the listener's lifetime.
        tags = workspace.getItemStore().getColumns();
    }
    
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath[] pp = e.getPaths();
        if(pp == null) {
            return;
        }
        for(int i = 0; i < pp.length; i++) {
            if(!Main.isActive()) {
                return;
            }
            if(e.isAddedPath(i)) {
                try {
                    Object obj = ((DefaultMutableTreeNode) pp[i].getLastPathComponent()).getUserObject();
                    if(obj instanceof TreeNode5) {
                        TreeNode5 gtn = (TreeNode5) obj;
                        if(FilterTree2.selectedOf(owner).contains(gtn)) {
                            FilterTree2.selectedOf(owner).remove(gtn);
                            continue;
                        }
                        FilterTree2.selectedOf(owner).add(gtn);
                        continue;
                    }
                    // the module node toggles all tags at once
                    if(obj instanceof ModuleTree) {
                        // With tags A and B and only A selected, containsAll fails and both are
                        // added. A second click removes both, leaving any other selected entries
                        // untouched.
                        if(FilterTree2.selectedOf(owner).containsAll(tags)) {
                            FilterTree2.selectedOf(owner).removeAll(tags);
                            continue;
                        }
                        
                        FilterTree2.selectedOf(owner).addAll(tags);
                        continue;
                    }
                } catch(Exception ex) {
                    AppLog.wrap(ex);
                }
            }
        }
        owner.removeSelectionPaths(owner.getSelectionPaths());
        owner.repaint();
    }
    
    TagGroupSelectionListener(FilterTree2 owner, Workspace workspace, TagSyncToken token) {
        this(owner, workspace);
    }
}
