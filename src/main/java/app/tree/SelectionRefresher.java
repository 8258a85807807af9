/*
 * Re-expands an ExpandingTree whenever a spinner's value or a check box changes, passing the
 * spinner value, the tree's selected rows and whether the box is ticked, then tells an optional
 * table to reload all of its data.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * Updates the tree and the table when a value or the check box changes.
 */
public class SelectionRefresher implements ChangeListener, ItemListener {

  private final ExpandingTree model;
  private final JTable table;
  private final IntegerSpinner source;
  private final JCheckBox keep;

  public SelectionRefresher(IntegerSpinner source, ExpandingTree model) {
    this.model = model;
    // This constructor has no table or check box, so refresh passes false and fires no table
    // event.
    this.table = null;
    this.source = source;
    this.keep = null;
  }

  public SelectionRefresher(IntegerSpinner source, ExpandingTree model, JTable table, JCheckBox keep) {
    this.model = model;
    this.table = table;
    this.source = source;
    this.keep = keep;
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    refresh();
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    refresh();
  }

  private void refresh() {
    int curr = source.getValue();
    boolean emitTable = this.keep != null && this.keep.isSelected();
    this.model.expandSelected(curr, this.model.getSelectionRows(), emitTable);
    // The table's model must be an AbstractTableModel, or this cast throws.
    if (this.table != null) {
      ((AbstractTableModel) this.table.getModel()).fireTableDataChanged();
    }
  }

}
