/*
 * Document listener that marks its ProfileEditDialog as changed on every insert, remove or
 * attribute change. That makes the dialog's hasChanges report edits made in any text field it is
 * attached to.
 */
package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DirtyTracker implements DocumentListener {
    final ProfileEditDialog dialog;

    private DirtyTracker(ProfileEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        ProfileEditDialog.notifyChanged(this.dialog);
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        ProfileEditDialog.notifyChanged(this.dialog);
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        ProfileEditDialog.notifyChanged(this.dialog);
    }

    /**
     * The AccessTag argument is ignored, so this behaves exactly like the private constructor.
     */
    DirtyTracker(ProfileEditDialog dialog, AccessTag accessTag) {
        this(dialog);
    }
}
