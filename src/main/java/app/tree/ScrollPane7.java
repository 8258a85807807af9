/*
 * Scroll pane owned by a SelectionDialog2; the preferred size is computed by
 * WindowUtils.preferredSize from the ItemTreePanel2 source with 50.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPane7 extends JScrollPane {
	final ItemTreePanel2 source;
	final SelectionDialog2 owner;

	ScrollPane7(SelectionDialog2 owner, Component component, ItemTreePanel2 source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
