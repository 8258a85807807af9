/*
 * Scroll pane for a ListEditMouseListener that reports WindowUtils.preferredSize of its
 * ItemSelectionTree with 50 as preferred size, overriding the default.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPane6 extends JScrollPane {
	final ItemSelectionTree source;
	final ListEditMouseListener owner;

	ScrollPane6(ListEditMouseListener owner, Component component, ItemSelectionTree source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
