/*
 * Scroll pane whose preferred size is not taken from its layout but computed by
 * WindowUtils.preferredSize from a ChoiceTreePanel2 and the value 50.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Overrides: public {@link JScrollPane#getPreferredSize()}
 */
class PreferredSizeOwnerScrollPane extends JScrollPane
{
	final ChoiceTreePanel2 sizeSource;
	final ScrollPaneOwner owner;
	
	PreferredSizeOwnerScrollPane(ScrollPaneOwner owner, Component component, ChoiceTreePanel2 sizeSource) {
		this.owner = owner;
		this.sizeSource = sizeSource;
		
		super(component);
	}
	
	public Dimension getPreferredSize() {
		// Every call asks WindowUtils again, so the size follows the current state of sizeSource
		// rather than being cached.
		return WindowUtils.preferredSize(this.sizeSource, 50);
	}
}
