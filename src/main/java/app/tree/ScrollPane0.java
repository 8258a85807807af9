/*
 * Scroll pane whose preferred size comes from WindowUtils.preferredSize applied to its FilterTree2
 * with 50, ignoring the scrolled component's own size.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPane0 extends JScrollPane {
	final FilterTree2 source;
	final PanelOwner0 owner;

	ScrollPane0(PanelOwner0 owner, Component component, FilterTree2 source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
