/*
 * Scroll pane for a SelectionDialog whose preferred size is WindowUtils.preferredSize of the given
 * JPanel with 50, not the viewed component's size.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ScrollPane4 extends JScrollPane {
	final JPanel panel;
	final SelectionDialog owner;

	ScrollPane4(SelectionDialog owner, Component component, JPanel panel) {
		super(component);
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(panel, 50);
	}
}
