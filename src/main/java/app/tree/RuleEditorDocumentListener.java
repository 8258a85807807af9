/*
 * Sets the owning rule editor's modified flag on every insertion, removal or attribute change in
 * each document it is registered on; the package constructor ignores its marker argument and
 * delegates to the private one.
 */
package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RuleEditorDocumentListener implements DocumentListener {

    final RuleEditorDialog editor;

    private RuleEditorDocumentListener(RuleEditorDialog rd) {
        this.editor = rd;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        RuleEditorDialog.markModified(editor);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        RuleEditorDialog.markModified(editor);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        RuleEditorDialog.markModified(editor);
    }

    RuleEditorDocumentListener(RuleEditorDialog rd, ListEditorMarker marker) {
        this(rd);
    }
}
