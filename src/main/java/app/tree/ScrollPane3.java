/*
 * Scroll pane that takes its preferred size from WindowUtils.preferredSize of the supplied JPanel
 * with 50; the CheckTreeDialog owner is just stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ScrollPane3 extends JScrollPane {
	final JPanel panel;
	final CheckTreeDialog owner;

	ScrollPane3(CheckTreeDialog owner, Component component, JPanel panel) {
		super(component);
		this.owner = owner;
		this.panel = panel;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(panel, 50);
	}
}
