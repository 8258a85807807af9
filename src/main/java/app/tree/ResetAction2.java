/*
 * Unnamed Swing action that, when fired, passes its RecordEditorPanel to
 * RecordEditorPanel.resetEditor, which does all the reset work.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetAction2 extends AbstractAction
{
	final RecordEditorPanel owner;

	ResetAction2(final RecordEditorPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        RecordEditorPanel.resetEditor(this.owner);
    }
}
