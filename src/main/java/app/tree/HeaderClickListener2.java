package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener heading clicks.
 *  
 */
class HeaderClickListener2 extends MouseAdapter {

  /** The selection handler. */
  final ResultTreeBuilder selectionHandler;

  /** The view. */
  final TableView view;

  /**
   * Create a header click listener.
   * 
   * @param view  the view.
   * @param selectionHandler  the selection handler.
   */
  HeaderClickListener2(
      final TableView view, 
      final ResultTreeBuilder selectionHandler) {

    super();
    this.view = view;
    this.selectionHandler = selectionHandler;
  }

  /**
   * Clears the entries when the first column header is pressed and, with a
   * single level, passes the pressed column to the host panel.
   * 
   * @param event  the caller.
   */
  @Override
  public void mousePressed(final MouseEvent event) {
    int cursor = ExtendedScoreEngine.getCursor();
    int column = TableView.getTable(this.view).getColumnIndexAtX(
        event.getX());
    if (column == 0) {
      TableView.getEntries(this.view).clear();
      TableView.getTableModel(this.view).fireTableDataChanged();
      if (cursor == 0) return;

    }

    if (this.selectionHandler.getLevelCount() == 1
        && (this.selectionHandler.getHostPanel() != null)) {
      this.selectionHandler.getHostPanel().select(
          TableView.getTableModel(this.view).getColumnItem(column));
    }
  }
}
