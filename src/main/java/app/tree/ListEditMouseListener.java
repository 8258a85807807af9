package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

  class ListEditMouseListener extends MouseAdapter {
        final RuleEditorDialog owner;
        
        private static final String[] labels;
        
    static {
     String pk = "";
     String[] am = new String[2];
     int k = 0;
     // each entry is prefixed by its length; the first length is fixed
     for (int p=-1,q='\u0007',o=pk.length(); ; ) {
           if (pk.isEmpty()) break;
           char[] chars = pk.substring(++p,p+q).toCharArray();
           for (int i = 0; i < chars.length; i++) {
               chars[i] ^= 0b0101110 ^ (i % 7 == 0 ? 0b0010000 : i % 7 == 1 ? 0b1111001 : i % 7 == 2 ? 0b0111110
                       : i % 7 == 3 ? 0b1001001 : i % 7 == 4 ? 0b0110101 : i % 7 == 5 ? 0b1100111 : 0b0010011);          
           }
            am[k++] =  new String(chars).intern();
            if ((p+=q)<o) {
               q=pk.charAt(p); 
               continue; 
            }
          break;
    } 
    labels = am;

     }
        private ListEditMouseListener(RuleEditorDialog owner) {
            this.owner = owner;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            AppLog.printLine(labels[1]);
            
             ItemSelectionTree vtree = new ItemSelectionTree(RuleEditorDialog.getRules(owner).getPolicy().getStatusCode(),RuleEditorDialog.getSelectedVs(owner));
            
             SelectionScrollPane ps = new SelectionScrollPane(this,vtree,vtree);
 
            int option = JOptionPane.showConfirmDialog(e.getComponent(), ps,Messages.translate(labels[0]), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (option == JOptionPane.OK_OPTION) {             
               RuleEditorDialog.getSelectedVs( owner).clear();
               RuleEditorDialog.getSelectedVs( owner).addAll(vtree.getSelected());
               RuleEditorDialog.getListBArea(owner).setText(RuleEditorDialog.getSelectedVsText(owner));
           }
        }
    }
