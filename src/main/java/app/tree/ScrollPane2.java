/*
 * Scroll pane sized by WindowUtils.preferredSize on the RoleTree it was given, with 50, rather
 * than by the viewed component.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

class ScrollPane2 extends JScrollPane {
	final RoleTree source;
	final PanelOwner2 owner;

	ScrollPane2(PanelOwner2 owner, Component component, RoleTree source) {
		super(component);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public Dimension getPreferredSize() {
		return WindowUtils.preferredSize(source, 50);
	}
}
