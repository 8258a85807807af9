/*
 * Handles clicks in a help window's tree. A click on a leaf swaps the right side of the window's
 * split pane for the panel registered under that node's key, wrapped in a scroll pane. The divider
 * position is saved first and restored afterwards, and any failure is passed to AppLog.wrap.
 */
package app.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

class TreeClickListener extends MouseAdapter {
   final JTree tree;
   final HelpWindow owner;

   TreeClickListener(HelpWindow owner, JTree tree) {
      this.owner = owner;
      this.tree = tree;
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      boolean enabled = AppConfig.isEnabled();

      try {
         // A click outside any row makes getPathForLocation return null; the resulting exception
         // is caught below and logged.
         DefaultMutableTreeNode ex = (DefaultMutableTreeNode)this.tree.getPathForLocation(e.getX(), e.getY()).getLastPathComponent();
         NodeData boss = (NodeData)ex.getUserObject();
         String mode = boss.key;
         if(ex.isLeaf()) {
            int loc = HelpWindow.getSplitPane(this.owner).getDividerLocation();
            Component old = HelpWindow.getSplitPane(this.owner).getRightComponent();
            if(old != null) {
               HelpWindow.getSplitPane(this.owner).remove(old);
            }

            JPanel panel = (JPanel)HelpWindow.getPanels(this.owner).get(mode);
            if(panel != null) {
               HelpWindow.getSplitPane(this.owner).setRightComponent(new JScrollPane(panel));
            }

            // A blank panel replaces the right side when no panel is registered for the key, or
            // when AppConfig.isEnabled is true even though a panel was found.
            if(panel == null || enabled) {
               HelpWindow.getSplitPane(this.owner).setRightComponent(new JPanel());
            }

            HelpWindow.getSplitPane(this.owner).invalidate();
            HelpWindow.getSplitPane(this.owner).setDividerLocation(loc);
         }
      } catch (Exception error) {
         AppLog.wrap(error);
      }

   }
}
