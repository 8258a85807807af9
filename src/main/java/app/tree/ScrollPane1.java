/*
 * Scroll pane that reports WindowUtils.preferredSize of its FilterTreePanel with 50 as its
 * preferred size, while keeping its PanelOwner1 owner.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPane1 extends JScrollPane {
	final FilterTreePanel source;
	final PanelOwner1 owner;

	ScrollPane1(PanelOwner1 owner, Component component, FilterTreePanel source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
