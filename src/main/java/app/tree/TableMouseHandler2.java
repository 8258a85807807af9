/*
 * Turns mouse presses on the panel's table into actions chosen by the model column under the
 * pointer. The toggle column changes the group selection, with shift extending from an anchor row;
 * the click column goes to the panel's click handler and a lazily built right-button cell menu;
 * the comment column opens a comment editor; every other column shows a group or entry popup.
 * mousePressed stores the event, row, model column and the owners of the pressed TreeItem in
 * fields before dispatching. The static accessors let the menu items, which get this handler in
 * their constructors, read that state, so they always see the latest press.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;

class TableMouseHandler2 extends MouseAdapter {

    final ItemPanel panel;
    /**
     * Row of the most recent toggle made without shift, used as the fixed end of a shift range; it
     * is -1 until the first such toggle.
     */
    private int anchorRow = -1;
    /**
     * Kept so the handlers can later read its modifiers, button and coordinates, and place menus
     * at the pointer.
     */
    private MouseEvent pressEvent;
    /**
     * These three are reset on each press that hits a row, and stay null when that row's value is
     * not a TreeItem.
     */
    private TreeItem selectedCell;
    private TreeNode3 rowOwner;
    private GroupNode2 cellOwner;
    /**
     * Built on the first right-click in the click column and reused afterwards.
     */
    private JPopupMenu cellMenu;
    /**
     * The cell menu's comment entry; its enabled state is recomputed before each showing.
     */
    private CommentItem lastItem;
    final private JPopupMenu groupMenu = new JPopupMenu();
    final private JPopupMenu entryMenu;
    /**
     * The toggle items exist only when the engine's model mode is 1 at construction; otherwise
     * they stay null and showPopup skips them.
     */
    private ToggleItem firstToggle;
    private ToggleItem secondToggle;
    /**
     * row is a view row, while column is a model index, so it can be compared with the table
     * model's column fields even after the user reorders columns.
     */
    private int row;
    private int column;

    /**
     * Builds both popup menus once; the group menu adds expand and collapse items and three label
     * items that entryMenu lacks, and createModel is called once per menu just to read the mode.
     */
    TableMouseHandler2(final ItemPanel panel) {
        this.panel = panel;
        groupMenu.add(
                new LevelItem(this, ColumnFormat.L0)
        );
        groupMenu.add(
                new LevelItem(this, ColumnFormat.L1)
        );
        groupMenu.add(
                new LevelItem(this, ColumnFormat.L2)
        );
        groupMenu.add(
                new LevelItem(this, ColumnFormat.L3)
        );
        groupMenu.add(
                new LevelItem(this, ColumnFormat.L4)
        );
        groupMenu.add(
                new LevelItem(this, ColumnFormat.L5)
        );
        groupMenu.add(
                new LevelItem(this, ColumnFormat.NA)
        );
        groupMenu.add(
                new JSeparator()
        );
        groupMenu.add(
                new ExpandItem(this)
        );
        groupMenu.add(
                new CollapseItem(this)
        );
        groupMenu.add(
                new JSeparator()
        );
        groupMenu.add(
                new LabelItem(this, "")
        );
        // label is already set here, because the static initializer runs before any instance is
        // constructed.
        groupMenu.add(
                new LabelItem(this, label)
        );
        groupMenu.add(
                new LabelItem(this, "")
        );
        groupMenu.add(
                new JSeparator()
        );
        if (ItemPanel.engineOf(panel).createModel().getMode() == 1) groupMenu.add(
                firstToggle = new ToggleItem(this)
        );
        entryMenu = new JPopupMenu();
        entryMenu.add(
                new LevelItem(this, ColumnFormat.L0)
        );
        entryMenu.add(
                new LevelItem(this, ColumnFormat.L1)
        );
        entryMenu.add(
                new LevelItem(this, ColumnFormat.L2)
        );
        entryMenu.add(
                new LevelItem(this, ColumnFormat.L3)
        );
        entryMenu.add(
                new LevelItem(this, ColumnFormat.L4)
        );
        entryMenu.add(
                new LevelItem(this, ColumnFormat.L5)
        );
        entryMenu.add(
                new LevelItem(this, ColumnFormat.NA)
        );
        entryMenu.add(
                new JSeparator()
        );
        entryMenu.add(
                new JSeparator()
        );
        entryMenu.add(
                new LabelItem(this, "")
        );
        entryMenu.add(
                new JSeparator()
        );
        if (ItemPanel.engineOf(panel).createModel().getMode() == 1) entryMenu.add(
                secondToggle = new ToggleItem(this)
        );
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        // Stored before the row check, so it is replaced even when the press misses every row.
        pressEvent = event;
        Point pressedPoint = event.getPoint();
        JTable table = ItemPanel.getTable(panel);
        row = table.rowAtPoint(pressedPoint);
        // A press below the last row gives -1; then no selection, dispatch or menu happens, and
        // the cell fields keep the previous press's values.
        if (row < 0) return;
        int viewColumn = table.columnAtPoint(pressedPoint);
        // Converted so that the comparisons below still work when columns have been dragged into
        // another order.
        column = table.convertColumnIndexToModel(viewColumn);
        // Selects only the pressed cell, with neither toggle nor extend, so the highlight follows
        // the press.
        table.changeSelection(row, viewColumn, false, false);

        // Cleared first so a row without a TreeItem leaves null here and not the previous row's
        // values.
        selectedCell = null;
        rowOwner = null;
        cellOwner = null;

        Object object = ItemPanel.getTableModel(panel).valueAt(row);
        if (object instanceof TreeItem) {
            selectedCell = (TreeItem) object;
            rowOwner = selectedCell.getNodeView();
            cellOwner = selectedCell.getDelegate();
        }

        // The three special columns are tested in turn; any other column falls through to
        // showPopup.
        if (column == ItemPanel.getTableModel(panel).toggleColumn
        ) {
            handleSelection();
            return;
        }

        if (column == ItemPanel.getTableModel(panel).clickColumn
        ) {
            handleClick();
            return;
        }

        if (column == ItemPanel.getTableModel(panel).commentColumn
        ) {
            onComment();
            return;
        }

        showPopup();
    }

    private void handleSelection() {
        // With shift held, the rows between the anchor and the pressed row take the selection
        // state of the anchor row's group, and the anchor does not move.
        if ((pressEvent.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK) {
            Object anchor = ItemPanel.getTableModel(panel).valueAt(anchorRow);
            // Exact class checks: subclasses of GroupNode2 or ReferenceNode do not count, and any
            // other anchor value returns without refreshing the table.
            if (anchor.getClass() == GroupNode2.class)
                extendSelection((GroupNode2) anchor);
            else if (anchor.getClass() == ReferenceNode.class)
                extendSelectionFor((ReferenceNode) anchor);
            else
                return;
            ItemPanel.getTableModel(panel).fireTableDataChanged();
            return;
        }
        // Without shift the pressed row is toggled and becomes the new anchor; a row of another
        // type is left alone, though the table is still refreshed.
        Object toggled = ItemPanel.getTableModel(panel).valueAt(row);
        if (toggled.getClass() == GroupNode2.class)
            toggleSelection((GroupNode2) toggled);
        if (toggled.getClass() == ReferenceNode.class)
            toggleSelectionFor((ReferenceNode) toggled);
        ItemPanel.getTableModel(panel).fireTableDataChanged();
    }

    private void extendSelectionFor(final ReferenceNode reference) {
        extendSelection(reference.getDelegate());
    }

    /**
     * The pressed row is included and the anchor row is not. With anchor 2 and pressed row 5, rows
     * 5, 4 and 3 are set; with anchor 5 and pressed row 2, rows 2, 3 and 4 are set; when the two
     * are equal nothing changes.
     */
    private void extendSelection(final GroupNode2 target) {
        boolean isSelected = ItemPanel.getSelection(panel).contains(target);
        if (row < anchorRow)
            for (int i = row;  i < anchorRow; i++)
                applySelection(isSelected, ItemPanel.getTableModel(panel).valueAt(i));
        if (anchorRow < row)
            for (int i = row; i > anchorRow; i--)
                applySelection(isSelected, ItemPanel.getTableModel(panel).valueAt(i));
    }

    private void toggleSelectionFor(final ReferenceNode reference) {
        toggleSelection(reference.getDelegate());
    }

    private void toggleSelection(final GroupNode2 target) {
        if (ItemPanel.getSelection(panel).contains(target)) {
            ItemPanel.getSelection(panel).remove(target);
        } else {
            ItemPanel.getSelection(panel).add(target);
        }
        // anchorRow changes only here, so a shift range keeps extending from the last plain
        // toggle.
        anchorRow = row;
    }

    /**
     * Rows of any other type are skipped; a reference row changes the selection of the group it
     * delegates to, not the reference itself.
     */
    private void applySelection(final boolean isSelected,
            final Object object) {
        if (object.getClass() == GroupNode2.class) {
            GroupNode2 target = (GroupNode2) object;
            if (isSelected) {
                ItemPanel.getSelection(panel).add(target);
            } else {
                ItemPanel.getSelection(panel).remove(target);
            }
        }
        if (object.getClass() == ReferenceNode.class) {
            ReferenceNode reference = (ReferenceNode) object;
            GroupNode2 target = reference.getDelegate();
            if (isSelected) {
                ItemPanel.getSelection(panel).add(target);
                return;
            }
            ItemPanel.getSelection(panel).remove(target);
        }
    }

    private void handleClick() {
        // The left button passes the press to the click handler, and the table is refreshed only
        // when the handler returns true.
        if (pressEvent.getButton() == MouseEvent.BUTTON1) {
            if (!ItemPanel.getClickHandler(panel).handlePress(pressEvent, ItemPanel.getTable(panel), row)) return;
            ItemPanel.getTableModel(panel).fireTableDataChanged();
        }

        if (pressEvent.getButton() == MouseEvent.BUTTON3) {
            // The right button does nothing on a row without a TreeItem; otherwise that row is
            // selected before the menu appears.
            if (selectedCell == null) return;
            ItemPanel.getClickHandler(panel).selectRow(ItemPanel.getTable(panel), row);
            // the cell menu is built on first use
            if (cellMenu == null){
                cellMenu = new JPopupMenu();
                cellMenu.add(
                        new FirstCellAction(this)
                );
                cellMenu.add(
                        new SecondCellAction(this)
                );
                cellMenu.add(
                        new ThirdCellAction(this)
                );
                cellMenu.add(
                        new FourthCellAction(this)
                );
                cellMenu.add(
                        new FifthCellAction(this)
                );
                cellMenu.add(
                        new PasteItem(ItemPanel.getClickHandler(panel), ItemPanel.getTable(panel))
                );
                cellMenu.add(
                        new CopyItem(ItemPanel.getClickHandler(panel), ItemPanel.getTable(panel))
                );
                cellMenu.add(
                        lastItem = new CommentItem(this)
                );
            }
            // Disabled by default and enabled when the cell is a SpecialTreeItem or has a node
            // view.
            lastItem.setEnabled(false);
            if (isSpecialCell())
                lastItem.setEnabled(true);
            if (hasCellOwner())
                lastItem.setEnabled(true);
            cellMenu.show(ItemPanel.getTable(panel), pressEvent.getX(), pressEvent.getY());
        }
    }

    private boolean isSpecialCell() {
        return selectedCell instanceof SpecialTreeItem;
    }

    private boolean hasCellOwner() {
        // Tests the cell's node view, the same value stored in rowOwner.
        return selectedCell != null && selectedCell.getNodeView() != null;
    }

    private void onComment() {
        // The editor is editable only when the panel is not read-only, and the table model is
        // refreshed only when the callback reports true.
        if (selectedCell == null) return;
        ItemPanel.engineOf(panel).getCommentOpener().open(
                ItemPanel.engineOf(panel),
                selectedCell,
                CommentMode.TABLE,
                null,
                ItemPanel.getValidator(panel),
                !ItemPanel.isReadOnly(panel),
                (result) -> {
                    if (result) {
                        ItemPanel.getTableModel(panel).refresh();
                    }
                },
                panel.getGraphicsConfiguration()
        );
    }

    private void showPopup() {
        // No menu appears when the panel is read-only, when TreeItem.isActive holds for the cell,
        // or when the validator fails; after those checks only the right button goes on.
        if (ItemPanel.isReadOnly(panel)) return;
        if (TreeItem.isActive(selectedCell)) return;
        if (!ItemPanel.getValidator(panel).validate()) return;
        if (pressEvent.getButton() == MouseEvent.BUTTON3) {
            if (ItemPanel.getTableModel(panel).getState().isEntryListState()) {
                JPopupMenu entries = new JPopupMenu();
                if (entries.getComponentCount() > 0)
                    entries.show(ItemPanel.getTable(panel), pressEvent.getX(), pressEvent.getY());
            } else {
                if (firstToggle != null) {
                    // Each toggle is disabled first and enabled again only when TreeItem.canAccess
                    // allows its owner; firstToggle uses the cell's group and secondToggle the
                    // node view.
                    firstToggle.setEnabled(false);
                    if (TreeItem.canAccess(cellOwner, ItemPanel.engineOf(panel)))
                        firstToggle.setEnabled(true);
                }
                if (secondToggle != null) {
                    secondToggle.setEnabled(false);
                    if (TreeItem.canAccess(rowOwner, ItemPanel.engineOf(panel)))
                        secondToggle.setEnabled(true);
                }
                // A cell with a delegate group gets groupMenu; one with only a node view gets
                // entryMenu; a row with neither, or with no TreeItem, also gets groupMenu.
                if (cellOwner != null) {
                    groupMenu.show(ItemPanel.getTable(panel), pressEvent.getX(), pressEvent.getY());
                    return;
                }
                if (rowOwner != null) {
                    entryMenu.show(ItemPanel.getTable(panel), pressEvent.getX(), pressEvent.getY());
                    return;
                }
                groupMenu.show(ItemPanel.getTable(panel), pressEvent.getX(), pressEvent.getY());
            }
        }
    }


    private void addEntry(final TreeNode5 column,
            final TreeNode4 attribute, final TreeNode3 selected) {
        // Forwards to the engine obtained from the panel; the handler keeps no state of its own
        // for this.
        ItemPanel.engineOf(panel).getEngine().
                addEntry(column, attribute, selected);
    }

    private void addChain(final TreeNode5 column,
            final TreeNode4 attribute, final Node2 shadowed) {
        Engine engine = ItemPanel.engineOf(panel).getEngine();
        // Walks up from the shadowed node through its parents, adding a chain at each level while
        // TreeItem.hasEntriesIn reports entries for the column, and stops at the first level
        // without any; if the starting node has none, nothing is added.
        for (Node2 node = shadowed; TreeItem.hasEntriesIn(node, column);) {
            engine.addChain(column, attribute, node);
            node = node.getParent();
        }
    }

    /**
     * These static accessors give menu items the state of the latest press and routes back into
     * the engine; they read fields directly, so the values change with every new press.
     */
    static TreeItem getSelectedCell(final TableMouseHandler2 handler) {
        return handler.selectedCell;
    }

    static boolean cellIsSpecial(final TableMouseHandler2 handler) {
        return handler.isSpecialCell();
    }

    static boolean cellHasOwner(final TableMouseHandler2 handler) {
        return handler.hasCellOwner();
    }

    static int getRow(final TableMouseHandler2 handler) {
        return handler.row;
    }

    static int getColumn(final TableMouseHandler2 handler) {
        return handler.column;
    }

    static TreeNode3 getRowOwner(final TableMouseHandler2 handler) {
        return handler.rowOwner;
    }

    static void addEntryFor(final TableMouseHandler2 handler, final TreeNode5 column,
            final TreeNode4 attribute, final TreeNode3 selected) {
        handler.addEntry(column, attribute, selected);
    }

    static GroupNode2 getCellOwner(final TableMouseHandler2 handler) {
        return handler.cellOwner;
    }

    static void addChainFor(final TableMouseHandler2 handler, final TreeNode5 column,
            final TreeNode4 attribute, final Node2 shadowed) {
        handler.addChain(column, attribute, shadowed);
    }

    /**
     * Assigned once in the static initializer and used as the text of the group menu's middle
     * label item.
     */
    private static final String label;

    // decodes the label text
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The value XORed into each character depends on its index modulo 7, so the pattern
            // repeats every seven characters.
            switch (i % 7) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 14;
                    break;
                case 4:
                    key = 4;
                    break;
                case 5:
                    key = 60;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (118 ^ key));
        }
        // Interned, so the resulting string is shared with any equal string constant.
        label = new String(chars).intern();
    }
}
