/*
 * Records the tree's selection history and lets Alt+Left and Alt+Right step back and forward
 * through it. valueChanged appends each new path after dropping any forward entries, keeps at most
 * historyLimit paths and points position at the newest. keyPressed moves position and calls
 * navigateTo, which selects the path, refreshes the table and scrolls it. The navigating flag is
 * shared between the two so that selections made by navigateTo are not recorded as new history.
 */
package app.tree;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TreeHistoryNavigator implements TreeSelectionListener, KeyListener {

    private final JTree tree;
    private final RecordTableModel2 model;
    private final JTable table;
    private List<TreePath> history;
    private int position;
    private boolean navigating;
    private static int historyLimit = 20;

    public TreeHistoryNavigator(JTree tree, JTable table) {
        this.history = new ArrayList();
        // Starting at 1 leaves the empty history untouched; the first recorded path then sets it
        // to 0.
        this.position = 1;
        this.tree = tree;
        this.table = table;
        this.model = (RecordTableModel2) table.getModel();
    }

    public void valueChanged(TreeSelectionEvent e) {
        boolean shouldStop = WindowUtils.shouldStop();
        if (navigating) {
            return;
        }
        try {
            // Example: history A,B,C with position 0 loses B and C, so selecting D leaves A,D with
            // position 1.
            while (history.size() > position + 1) {
                history.remove(position + 1);
                if (shouldStop) {
                    break;
                }
            }
            TreePath path = e.getPath();
            // Selecting the newest path again adds nothing.
            if (history.size() > 0 && history.get(history.size() - 1).equals(path)) {
                return;
            }
            history.add(path);
            // With a limit of 20, a 21st path pushes out the oldest and position becomes 19.
            while (history.size() > historyLimit) {
                history.remove(0);
                if (shouldStop)  {
                    return;
                }
            }
            position = history.size() - 1;
        } catch (Exception ignored) {}
    }

    @Override
    public void keyTyped(KeyEvent e) { }

    @Override
    public void keyPressed(KeyEvent e) {
        if (!e.isAltDown()) {
            return;
        }
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            if (position <= 0) {
                return;
            }
            --position;
            navigateTo(history.get(position));
        }
        if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            if (position >= history.size() - 1) {
                return;
            }
            ++position;
            navigateTo(history.get(position));
        }
    }

    private void navigateTo(TreePath path) {
        navigating = true;
        tree.makeVisible(path);
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
        model.fireTableDataChanged();
        TreeViews.scrollToCell(path, model.rows, tree, table);
        navigating = false;
    }

    @Override
    public void keyReleased(KeyEvent e) {}
}
