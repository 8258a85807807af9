/*
 * Turns clicks in the selection tree into changes of the owning panel's selected set, then clears
 * the tree's own selection. For each newly added path whose node holds a Topic, that topic becomes
 * the panel's current one and the limit picks the rule: 1 replaces the selection, above 1 keeps a
 * bounded history in the expanded collection and copies it into the selection, and any other limit
 * toggles the topic in the selection. Clearing the tree selection afterwards lets the same node be
 * clicked again and raise a new event.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class RuleTreeSelectionListener implements TreeSelectionListener {

    final SelectionTreePanel owner;

    private RuleTreeSelectionListener(SelectionTreePanel view) {
        this.owner = view;
    }

    @Override
    public void valueChanged(TreeSelectionEvent evt) {
        try {
            boolean trace = WindowUtils.isTraceEnabled();
            TreePath[] paths = evt.getPaths();
            try {
                if (paths == null) return;
            } catch (Exception ex) {throw unwrap(ex);}
            for (int i = 0; i < paths.length; i++) {
                try {
                    try {if (trace) return;
                        // Only paths added by this event are handled; the removal event caused by
                        // clearing the selection below is skipped here.
                        if (!evt.isAddedPath(i)) continue;
                    } catch (Exception ex) {throw unwrap(ex);}
                    Object obj = ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
                    if (obj instanceof Topic) {
                        try {SelectionTreePanel.setCurrent(owner, (Topic) obj);
                            // Single choice: the selection becomes just the current topic.
                            if (SelectionTreePanel.getLimit(owner) == 1) {
                                try {SelectionTreePanel.getSelectedSet(owner).clear();
                                    SelectionTreePanel.getSelectedSet(owner).add(SelectionTreePanel.getCurrent(owner));
                                    if (!trace) continue;
                                } catch (Exception ex) {throw unwrap(ex);}
                            }
                        } catch (Exception ex) {throw unwrap(ex);}
                        // Bounded multi choice: a click toggles the topic in expanded, and once it
                        // grows past the limit remove(0) is called, which for a list drops the
                        // oldest entry. With limit 2, [A, B] plus C becomes [B, C], and the
                        // selection becomes {B, C}.
                        if (SelectionTreePanel.getLimit(owner) > 1) {
                            if (SelectionTreePanel.getExpanded(owner).contains(SelectionTreePanel.getCurrent(owner))) {
                                try {SelectionTreePanel.getExpanded(owner).remove(SelectionTreePanel.getCurrent(owner));
                                } catch (Exception ex) {throw unwrap(ex);}
                            } else {
                                try {SelectionTreePanel.getExpanded(owner).add(SelectionTreePanel.getCurrent(owner));
                                } catch (Exception ex) {throw unwrap(ex);}
                            }
                            try {
                            if (SelectionTreePanel.getExpanded(owner).size() > SelectionTreePanel.getLimit(owner)) {
                                SelectionTreePanel.getExpanded(owner).remove(0);
                            }
                            SelectionTreePanel.getSelectedSet(owner).clear();
                            SelectionTreePanel.getSelectedSet(owner).addAll(SelectionTreePanel.getExpanded(owner));
                            if (!trace) continue;
                            } catch (Exception ex) {throw unwrap(ex);}
                        }
                        try {
                            // Any other limit is a plain toggle: the topic is removed if already
                            // selected and added otherwise.
                            try {if (SelectionTreePanel.getSelectedSet(owner).contains(SelectionTreePanel.getCurrent(owner))) {
                                try {SelectionTreePanel.getSelectedSet(owner).remove(SelectionTreePanel.getCurrent(owner));
                                    if (!trace) continue;
                                } catch (Exception ex) {throw unwrap(ex);}
                            }
                            } catch (Exception ex) {throw unwrap(ex);}
                            try {
                            SelectionTreePanel.getSelectedSet(owner).add(SelectionTreePanel.getCurrent(owner));
                            if (trace) continue;
                            } catch (Exception ex) {throw unwrap(ex);}
                        } catch (Exception ex) {throw unwrap(ex);}
                    }
                } catch (Exception e) {
                    // A failure on one path is logged and the loop goes on with the next path.
                    AppLog.printObject((Object) e);
                }
            }
            // Clearing the selection and repainting makes the checkboxes show the new set.
            SelectionTreePanel.getTree(owner).removeSelectionPaths(SelectionTreePanel.getTree(owner).getSelectionPaths());
            SelectionTreePanel.getTree(owner).repaint();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    RuleTreeSelectionListener(SelectionTreePanel view, RuleTreeSelectionMarker marker) {
        this(view);
    }

    private static Exception unwrap(Exception x) {
        return x;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
