/*
 * Scroll pane whose preferred size comes from WindowUtils.preferredSize, given an ItemTreePanel
 * and the value 50, instead of from its own layout.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Overrides: public {@link JScrollPane#getPreferredSize()}
 */
class PreferredSizeScrollPane extends JScrollPane
{
	final ItemTreePanel sizeSource;
	final MouseHandler host;
	
	PreferredSizeScrollPane(MouseHandler host, Component component, ItemTreePanel sizeSource) {
		this.host = host;
		// Both fields are set before super(component), so they hold their values while the
		// superclass constructor runs.
		this.sizeSource = sizeSource;
		
		super(component);
	}
	
	@Override
    public Dimension getPreferredSize() {
        return WindowUtils.preferredSize(this.sizeSource, 50);
    }
}
