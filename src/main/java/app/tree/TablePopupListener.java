/*
 * Opens a two-entry popup menu, an option-setting action and an export action both bound to the
 * same ReportExporter, when the right mouse button is pressed over a component.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class TablePopupListener extends MouseAdapter{
    private final JPopupMenu popupMenu;
	final ReportExporter owner;
    
    public TablePopupListener(ReportExporter owner) {
    	super();
    	this.owner = owner;
    	this.popupMenu = new JPopupMenu();
    	this.popupMenu.add(new JMenuItem(new SetOptionAction(owner, null)));
    	this.popupMenu.add(new JMenuItem(new ExportAction3(owner, null))); 
	}

	@Override
    public void mousePressed(MouseEvent e){
		// Every press is recorded on the owner before the button check, so left clicks also update
		// the last event.
		ReportExporter.assignLastEvent(owner, e);
        if( !SwingUtilities.isRightMouseButton(e) ) return;
        // The menu opens at the component's top-left corner, not at the pointer.
        popupMenu.show(e.getComponent(), 0, 0);
    }
	
	
}
