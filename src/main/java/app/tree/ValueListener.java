/*
 * Relays changes of an integer spinner into a refresh of the owning frame's result panel, handling
 * change and item events the same way.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ValueListener implements ChangeListener, ItemListener {

    final MainFrame3 owner;
    private final IntegerSpinner slider;

    ValueListener(MainFrame3 owner, IntegerSpinner slider) {
        this.owner = owner;
        this.slider = slider;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        pushValue();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        pushValue();
    }

    /**
     * Reads the spinner when the event fires, so the panel refreshes with its current value.
     */
    private void pushValue() {
        final int value = slider.getValue();
        MainFrame3.getContentPanel(owner).refreshRows(value);
    }
}
