/*
 * Scroll pane kept by a ProjectConfirmDialog, sized to WindowUtils.preferredSize of its TreePanel
 * source with 50 instead of its content.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPane8 extends JScrollPane {
	final TreePanel source;
	final ProjectConfirmDialog owner;

	ScrollPane8(ProjectConfirmDialog owner, Component component, TreePanel source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
