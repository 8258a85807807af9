/*
 * Scroll pane held by a TextAreaMouseListener; its preferred size is WindowUtils.preferredSize of
 * the TreePanel source with 50.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPane5 extends JScrollPane {
	final TreePanel source;
	final TextAreaMouseListener owner;

	ScrollPane5(TextAreaMouseListener owner, Component component, TreePanel source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
