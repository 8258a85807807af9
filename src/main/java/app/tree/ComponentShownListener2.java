/*
 * When the PageWindow's component is shown, its option menu is refreshed and its current page is
 * marked sorted. Any exception is swallowed, so a failed refresh also skips the sorted flag.
 */
package app.tree;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentShownListener2 extends ComponentAdapter {
    final PageWindow owner;
    
    ComponentShownListener2(PageWindow owner) {
        this.owner = owner;
    }
    
    @Override
    public void componentShown(ComponentEvent e) {
        try {
            PageWindow.getOptionMenu(owner).refresh();
            owner.currentPage().setSorted(true);
        } catch (Exception ex) { }

    }
}
