/*
 * Contract for objects that can be attached to a Swing JPanel and detached again.
 */
package app.tree;

import javax.swing.JPanel;

public interface PanelHandler
{
	void attachPanel(JPanel panel);

	void detach();
}
