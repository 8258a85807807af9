/*
 * Hides the owner panel's popup when the watched component loses focus, and does nothing if there
 * is no popup.
 */
package app.tree;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class PopupFocusHider extends FocusAdapter {
   final FilterPanel owner;

   PopupFocusHider(FilterPanel panel) {
      owner = panel;
   }

   @Override
   public void focusLost(FocusEvent event) {
      if(FilterPanel.getPopup(owner) != null) {
         FilterPanel.getPopup(owner).setVisible(false);
      }

   }
}
