/*
 * Hides the InputPanel's popup whenever the watched component loses focus.
 */
package app.tree;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HideOnFocusLostListener extends FocusAdapter {
	final InputPanel panel;

	HideOnFocusLostListener(InputPanel panel) {
		this.panel = panel;
	}

	public void focusLost(FocusEvent e) {
		InputPanel.getPopup(panel).setVisible(false);
	}
}
