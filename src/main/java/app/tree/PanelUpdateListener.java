/*
 * Sends both Swing change events and AWT item events to MainFrame2.refreshCurrent, so a spinner
 * and a checkbox can trigger the same refresh.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class PanelUpdateListener implements ChangeListener, ItemListener{
	final MainFrame2 w;

	private PanelUpdateListener(MainFrame2 wg){
		this.w = wg;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		w.refreshCurrent();		
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		w.refreshCurrent();			
	}

	/**
	 * The second argument is ignored, and this constructor only delegates to the private one.
	 */
	PanelUpdateListener(MainFrame2 wg, ActivationListener ignored){
		this(wg);
	}

}
