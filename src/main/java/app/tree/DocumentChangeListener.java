/*
 * Forwards every document change (insert, removal or attribute change) to the owner's refresh.
 */
package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener{

    final ComponentUtil owner;

    private DocumentChangeListener(ComponentUtil owner){
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent e){
        owner.refresh();
    }

    @Override
    public void removeUpdate(DocumentEvent e){
        owner.refresh();
    }

    @Override
    public void changedUpdate(DocumentEvent e){
        owner.refresh();
    }

}
