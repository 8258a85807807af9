/*
 * Scroll pane owned by a TableMouseHandler; it overrides its preferred size with
 * WindowUtils.preferredSize of the SelectionTreePanel source and 50.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPaneLast extends JScrollPane {
	final SelectionTreePanel source;
	final TableMouseHandler owner;

	ScrollPaneLast(TableMouseHandler owner, Component component, SelectionTreePanel source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
