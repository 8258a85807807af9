/*
 * Asks the user to pick ConfigItems in a NodeTreePanel shown in a blocking OK/Cancel dialog,
 * starting from the given set. It records whether the user confirmed and whether the result
 * differs from that set.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.Set;

import javax.swing.JOptionPane;

public class SelectionPrompt {
 private Set<ConfigItem> selection;
    private boolean modified = false;
    private final boolean accepted;
    private static final String dialogTitle = "".intern();
    
    public SelectionPrompt(String s, Workspace workspace, Set<ConfigItem> set, boolean expanded, GraphicsConfiguration gc) {
        NodeTreePanel type0TreePanel = new NodeTreePanel(workspace, set, expanded);
        ScrollPane9 scrollPane = new ScrollPane9(this, type0TreePanel, type0TreePanel);
        if(s == null) {
            s = Messages.lookup(dialogTitle);
        }
        // 2 and -1 are JOptionPane.OK_CANCEL_OPTION and JOptionPane.PLAIN_MESSAGE.
        int i = JOptionPane.showConfirmDialog(Messages.parentOf(gc), scrollPane, s, 2, -1);
        accepted = i == JOptionPane.OK_OPTION;
        if(accepted) {
            selection = type0TreePanel.getSelected();
            modified = !selection.equals(set);
        }
    }
    
    public boolean isAccepted() {
        return accepted;
    }
    
    public boolean isModified() {
        return modified;
    }
    
    /**
     * Stays null unless the dialog was accepted, and isModified then stays false.
     */
    public Set<ConfigItem> getSelection() {
        return selection;
    }
}
