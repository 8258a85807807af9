/*
 * Scroll pane for a SelectionOutcome whose preferred size is WindowUtils.preferredSize of the
 * NodeTreePanel source with 50, not the viewed component.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPane9 extends JScrollPane {
	final NodeTreePanel source;
	final SelectionOutcome owner;

	ScrollPane9(SelectionOutcome owner, Component component, NodeTreePanel source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
