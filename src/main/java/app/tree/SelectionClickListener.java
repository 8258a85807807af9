/*
 * On each mouse press, builds a SelectionPrompt from the owner's text field, query text, current
 * selection, frozen flag and event flags. If the owner is not frozen and the prompt was accepted,
 * the contents of the owner's selected set are replaced in place. In every case the result field
 * is then refreshed from the query and the set.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectionClickListener extends MouseAdapter {

    final ComponentUtil owner;

    SelectionClickListener(ComponentUtil componentUtil) {
        super();
        this.owner = componentUtil;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        SelectionPrompt result = new SelectionPrompt(ComponentUtil.textFieldOf(this.owner).getText(), ComponentUtil.getQueryText(this.owner), ComponentUtil.getSelectedSet(this.owner), ComponentUtil.isFrozen(this.owner), Messages.eventFlags(e));
        if (!ComponentUtil.isFrozen(this.owner) && result.isAccepted()) {
            ComponentUtil.getSelectedSet(this.owner).clear();
            ComponentUtil.getSelectedSet(this.owner).addAll(result.getSelection());
        }
        ComponentUtil.resultField(this.owner).setText(ItemSet.describe(ComponentUtil.getQueryText(this.owner), ComponentUtil.getSelectedSet(this.owner)));
    }
}
