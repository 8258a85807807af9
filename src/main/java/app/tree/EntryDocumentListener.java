/*
 * Sets the owning EntryEditorDialog's edited flag on any insert, removal or attribute change in a
 * listened document, which makes its isDirty report true unless the dialog is read-only.
 */
package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EntryDocumentListener
implements DocumentListener {
    final EntryEditorDialog owner;

    private EntryDocumentListener(EntryEditorDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        EntryEditorDialog.callMarkEdited(this.owner);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        EntryEditorDialog.callMarkEdited(this.owner);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        EntryEditorDialog.callMarkEdited(this.owner);
    }

    /**
     * Delegates to the private constructor; the second argument is ignored.
     */
    EntryDocumentListener(EntryEditorDialog dialog, TagFieldMouseListener unused) {
        this(dialog);
    }
}
