/*
 * Opens a selection step on a press and rebuilds the window's table panel from the result. When
 * VersionUtil reports a version older than its threshold, a member prompt first builds a
 * UsageMarker from the chosen members. With shared strings present, control then goes on into the
 * layout dialog path used on other versions. Each path, when accepted with changes, flushes the
 * session and replaces the cached panel for the primary field. It then clears the old views,
 * updates the secondary field's text, and adds the new panel under one of two constraints before
 * validating.
 */
package app.tree;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

class ViewOpenHandler extends MouseAdapter {
   final KeyWindow owner;

   @Override
   public void mousePressed(MouseEvent mouseEvent) {
      boolean hasSharedStrings = AbstractViewPanel.getSharedStrings() != null;
      TreeTablePanel treeTablePanel;
      UsageMarker um;
      if(VersionUtil.isVersionBefore(2021, 2)) {
         SelectionPrompt selectionPrompt = new SelectionPrompt(null,
               owner.context,
               owner.currentPage().getSummary().getMembers(), false,
               Messages.getModifiers(mouseEvent));
         // Cancelling, or accepting with no changes, ends the press here and skips the dialog path
         // below.
         if(selectionPrompt.isAccepted() && selectionPrompt.isModified()) {
            Set selected = selectionPrompt.getSelection();
            owner.session.flush();
            UsageMarker marker = UsageMarker.create(KeyWindow.
               getPrimaryField(owner), KeyWindow.getStyleSet(owner));
            marker.setMembers(selected);
            treeTablePanel = new TreeTablePanel(owner, 0, marker,
               owner.actionState);
            // The new panel replaces any panel cached for the primary field in pageViews.
            owner.pageViews.put(KeyWindow.getPrimaryField(owner), treeTablePanel);
            Container container = owner.frame.getContentPane();
            KeyWindow.clearViews(owner, container);
            KeyWindow.getSecondaryField(owner).
               setText(EntryList2.describe(owner.context, selected));
            container.add(treeTablePanel, constraints[1]);
            treeTablePanel.layoutContent();
            container.validate();
            if(!hasSharedStrings) {
               return;
            }
         } else {
            return;
         }
      }

      Layout layout = owner.currentPage().getLayout();
      um = owner.currentPage().getSummary();
      // The summary serves as the filter when it already is a NodeFilter; otherwise a new
      // NodeFilter is built from the primary field and style set.
      NodeFilter nodeFilter = um instanceof NodeFilter ?
            (NodeFilter)um :
            new NodeFilter(KeyWindow.getPrimaryField(owner),
                  KeyWindow.getStyleSet(owner));
      SelectionDialog selectionDialog = new SelectionDialog(owner.title, layout,
            nodeFilter, owner.frame.getGraphicsConfiguration());
      if(selectionDialog.isConfirmed() && selectionDialog.hasChanges()) {
         owner.session.flush();
         // Changes are applied after the session flush and before the new panel is built.
         selectionDialog.applyChanges();
         Container contentPane = owner.frame.getContentPane();
         treeTablePanel = new TreeTablePanel(owner, 0, um, owner.actionState);
         owner.pageViews.put(KeyWindow.getPrimaryField(owner), treeTablePanel);
         KeyWindow.clearViews(owner, contentPane);
         KeyWindow.getSecondaryField(owner).setText(um.toString());
         // This path places the panel with constraint index 0, while the older path uses index 1.
         contentPane.add(treeTablePanel, constraints[0]);
         treeTablePanel.layoutContent();
         contentPane.validate();
      }
   }

   private ViewOpenHandler(KeyWindow kuWindowOwner) {
      owner = kuWindowOwner;
   }

   ViewOpenHandler(KeyWindow kuWindowOwner, Placeholder2 accessTag) {
      this(kuWindowOwner);
   }

   /**
    * Holds two layout constraint strings, filled once by the static block below.
    */
   private static final String[] constraints;

   // decodes the layout constraint strings
   static {
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\006';
      int offset = -1;
      // Each pass reads a chunk whose length comes from the char before it, with the first length
      // fixed at six. It XORs each char with 9 and a key that cycles through seven values by
      // position, then interns the result into the next slot. The loop stops once the offset
      // reaches the end of the packed text.
      while(true) {
         if (packed.isEmpty()) break;
         offset++;
         char[] chunkChars = packed.substring(offset, offset + chunkLength).toCharArray();
         int charPos = 0;
         do {
            int key;
            switch(charPos % 7) {
            case 0:
               key = 'A';
               break;
            case 1:
               key = 'B';
               break;
            case 2:
               key = ',';
               break;
            case 3:
               key = 'f';
               break;
            case 4:
               key = 'M';
               break;
            case 5:
               key = ',';
               break;
            default:
               key = '{';
               break;
            }
            chunkChars[charPos] ^= 9 ^ key;
            charPos++;
         } while(charPos < chunkChars.length);
         decoded[count++] = new String(chunkChars).intern();
         offset += chunkLength;
         if(offset >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(offset);
      }
      constraints = decoded;
   }
}
