/*
 * Handles mouse presses on the owning DataBrowserFrame's table; presses outside any row are
 * ignored. For other presses the row, view column and model column are stored in fields for the
 * handlers. A left click in model column 0 goes to the tree's handleCheck, and the table data is
 * refreshed when that reports a change. A double left click elsewhere, or any right click, may
 * open an EditorDialog for the cell.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 单元表单击监听器
 */
class TableClickListener extends MouseAdapter
{
    private int row;
    private int column;
    private int modelColumn;
    final DataBrowserFrame owner;

    private TableClickListener(DataBrowserFrame owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(final MouseEvent evt)
    {
        Point point = evt.getPoint();
        this.row = DataBrowserFrame.getTable(owner).rowAtPoint(point);
        if (this.row < 0) return;
        this.column = DataBrowserFrame.getTable(owner).columnAtPoint(point);
        // Column checks use the model index so they stay correct after the user reorders columns.
        // The view index is kept for changeSelection.
        this.modelColumn = DataBrowserFrame.getTable(owner).convertColumnIndexToModel(column);
        // 左键单击
        if (evt.getButton() == MouseEvent.BUTTON1) {
            handleLeftClick(evt);
        }
        // 右键单击
        if (evt.getButton() == MouseEvent.BUTTON3) {
            rightButton();
        }
    }

    /**
     * 处理鼠标左键单击事件
     */
    private void handleLeftClick(MouseEvent evt) {
        // 第一列单击是选中
        if (this.modelColumn == 0) {
            if (DataBrowserFrame.getTree(owner).handleCheck(evt, DataBrowserFrame.getTable(owner), this.row)) {
                DataBrowserFrame.getTableModel(owner).fireTableDataChanged();
            }
            return;
        }
        // 双击编辑
        if (evt.getClickCount() > 1) {
            rightButton();
        }
    }

    /**
     * 处理鼠标右键单击事件
     */
    private void rightButton() {

        // Model column 0 is handled as selection, so it never opens the editor; a right click
        // there does nothing.
        if (this.modelColumn < 1)
            return;
        // 获取当前对象
        DataBrowserFrame.getTable(owner).changeSelection(this.row, this.column, false, false);

        TypedTreeNode typedNode = DataBrowserFrame.getTableModel(owner).getItemAt(this.row);
        // Only rows of kind 2 whose first value is a Workspace without children can be edited, and
        // only in a column that maps to a Category.
        if (typedNode.getKind() != 2) {
            return;
        }
        Category category;
        Workspace item1 = (Workspace) typedNode.getFirstValue();
        // The category lookup runs only after the item checks pass. Its result is assigned into
        // category for use below.
        if ((item1 == null) || item1.hasChildren() || (category = DataBrowserFrame.getTableModel(this.owner).getCategoryAt(modelColumn)) == null) {
            return;
        }
        final Workspace item = item1;
        final Category tier = category;
        final Tier values = DataBrowserFrame.getModel(owner).lookupTier(item, tier);
        // show edit dialog
        final EditorDialog dialog = new EditorDialog(DataBrowserFrame.getFrame(owner), item, tier, values);
        // Result code 0 is the only one acted on; any other result leaves the model unchanged.
        dialog.showDialog(returnVal -> {
            if (returnVal == 0) {
                // update model
                DataBrowserFrame.getModel(owner).setTier(item, tier, dialog.getOriginal());
                owner.refresh();
                // update selection
                DataBrowserFrame.getTable(owner).changeSelection(row, column, false, false);
            }
        });
    }

    TableClickListener(DataBrowserFrame owner, DataBrowserFrameAccess access) {
        this(owner);
    }
}
