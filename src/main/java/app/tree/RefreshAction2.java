/*
 * Action whose properties are set through Messages.register; when performed, it calls
 * MainWindow.invokeClose on its owner window.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
class RefreshAction2 extends AbstractAction {

	final MainWindow owner;
	
	RefreshAction2(MainWindow owner) {
		super();
		this.owner = owner;
		Messages.register(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MainWindow.invokeClose(owner);
	}
	
}
