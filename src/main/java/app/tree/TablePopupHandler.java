/*
 * Mouse handler for a Document2 table that turns each press into a column-specific action.
 * mousePressed records the event, the row, the model column and, for TreeItem rows, the entry, its
 * node view (parent) and its delegate (group). It then dispatches on the column to row selection,
 * a rating detail dialog, a row context menu, a comment dialog, entry removal, an option dialog,
 * value application or a scoring popup. These per-press fields are read later by the menu items,
 * through the static accessors at the end, when they fire. rowMenuFull and rowMenuCompact are
 * built in the constructor, while rowMenu and entryMenu are built on first use and then reused.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

class TablePopupHandler extends MouseAdapter {
    /**
     * Kept so helpers called from mousePressed can check the button, modifiers, click count and
     * position of the current press.
     */
    private MouseEvent lastEvent;
    private int row;
    private int column;
    /**
     * Row where the last plain selection toggle happened; shift-clicks extend a range from here,
     * and -1 means no toggle has happened yet.
     */
    private int anchorRow = -1;
    private JPopupMenu rowMenu;
    private JPopupMenu entryMenu;
    private final JPopupMenu rowMenuFull;
    private final JPopupMenu rowMenuCompact;
    /**
     * Created together with rowMenu and re-enabled on each right-click according to the current
     * entry.
     */
    private SubItem menuItem;
    private JMenu labelMenu;
    private TreeItem entry;
    private TreeNode3 parent;
    private GroupNode2 group;
    /**
     * Stays null unless the clipboard held exactly one item when this handler was built;
     * showPopupMenu checks for null before using it.
     */
    private PresetItem presetItem;
    private PresetItem presetItemCompact;
    private final UpAction upAction;
    private final DownAction downAction;
    private final TicketAction ticketAction;
    private final NoteAction noteAction;
    final Document2 view;

    /**
     * Six strings filled by the static initializer and read by index as menu captions and message
     * keys.
     */
    private static final String[] labels;

    TablePopupHandler(Document2 view) {
        // The actions are created first because each one gets this handler and is later added to
        // rowMenu.
        upAction = new UpAction(this);
        downAction = new DownAction(this);
        ticketAction = new TicketAction(this);
        noteAction = new NoteAction(this);

        this.view = view;
        rowMenuFull = new JPopupMenu();
        rowMenuFull.add(new LevelItem(this, Score.L0));
        rowMenuFull.add(new LevelItem(this, Score.L1));
        rowMenuFull.add(new LevelItem(this, Score.L2));
        rowMenuFull.add(new LevelItem(this, Score.L3));
        rowMenuFull.add(new LevelItem(this, Score.L4));
        rowMenuFull.add(new LevelItem(this, Score.L5));
        rowMenuFull.add(new LevelItem(this, Score.NA));
        rowMenuFull.add(new ResetItem(this));
        rowMenuFull.add(new JSeparator());
        rowMenuFull.add(new FilterItem(this));
        rowMenuFull.add(new ExpandItem(this));
        rowMenuFull.add(new JSeparator());
        // The empty-text label items stand on either side of the labels[3] item.
        rowMenuFull.add(new LabelItem(this, ""));
        rowMenuFull.add(new LabelItem(this, labels[3]));
        rowMenuFull.add(new LabelItem(this, ""));
        rowMenuFull.add(new JSeparator());
        // The clipboard size is checked only here, so a clipboard that changes later does not add
        // or remove the preset item.
        if( Document2.getWorkspace(view).getClipboard().size() == 1 ) rowMenuFull.add(presetItem = new PresetItem(this));
        // Trial editions get neither the edit nor the delete items, here or in the other menus.
        if( !EditionConfig.isTrial() ) {
            rowMenuFull.add(new EditItem(this));
            rowMenuFull.add(new DeleteItem(this));
        }

        // A shorter menu with the levels and a single empty label item, and without reset, filter
        // or expand; it is shown for rows that have a parent but no group.
        rowMenuCompact = new JPopupMenu();
        rowMenuCompact.add(new LevelItem(this, Score.L0));
        rowMenuCompact.add(new LevelItem(this, Score.L1));
        rowMenuCompact.add(new LevelItem(this, Score.L2));
        rowMenuCompact.add(new LevelItem(this, Score.L3));
        rowMenuCompact.add(new LevelItem(this, Score.L4));
        rowMenuCompact.add(new LevelItem(this, Score.L5));
        rowMenuCompact.add(new LevelItem(this, Score.NA));
        rowMenuCompact.add(new JSeparator());
        rowMenuCompact.add(new LabelItem(this, ""));
        rowMenuCompact.add(new JSeparator());
        if( Document2.getWorkspace(view).getClipboard().size() == 1 ) rowMenuCompact.add(presetItemCompact = new PresetItem(this));
        if( !EditionConfig.isTrial() ) {
            rowMenuCompact.add(new EditItem(this));
            rowMenuCompact.add(new DeleteItem(this));
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
        lastEvent = event;
        String[] shared = Node2.getSharedStrings();
        Point point = event.getPoint();
        // rowAtPoint returns -1 below the last row; the method then stops, leaving row at -1 and
        // the earlier column and entry fields as they were.
        row = Document2.getTable(view).rowAtPoint(point);
        if (row < 0) {
            return;
        }
        int viewColumn = Document2.getTable(view).columnAtPoint(point);
        // The view column is changed to a model index so the col* fields of the table model match
        // even after the user reorders columns.
        column = Document2.getTable(view).convertColumnIndexToModel(viewColumn);
        Document2.getTable(view).changeSelection(row, viewColumn, false, false);
        // Cleared on every press so that rows which are not TreeItems leave entry, parent and
        // group null for every handler.
        entry = null;
        parent = null;
        group = null;
        Object rowObj = Document2.getTableModel(view).getRowAt(row);
        if (rowObj instanceof TreeItem) {
            entry = (TreeItem) rowObj;
            parent = entry.getNodeView();
            group = entry.getDelegate();
        }
        // When shared is null, the first column that matches ends dispatch; otherwise the later
        // checks still run and more than one handler may act.
        dispatch: {
            if (column == Document2.getTableModel(view).colSelect) {
                toggleRowSelection();
                if (shared == null) break dispatch;
            }
            if (column == Document2.getTableModel(view).colDetail) {
                showDetails(event);
                if (shared == null) break dispatch;
            }
            if (column == Document2.getTableModel(view).colEdit) {
                showRowMenu();
                if (shared == null) break dispatch;
            }
            if (column == Document2.getTableModel(view).colComment) {
                addComment();
                if (shared == null) break dispatch;
            }
            if (column == Document2.getTableModel(view).colNote) {
                deleteEntry();
                if (shared == null) break dispatch;
            }
            if (column == Document2.getTableModel(view).colRemove) {
                handleRowAction();
                if (shared == null) break dispatch;
            }
            // The fallback below is skipped for colMore unless shared is set: a column node means
            // a value is applied to the row, and otherwise column info opens the scoring popup.
            if (column != Document2.getTableModel(view).colMore || shared != null) {
                if (Document2.getTableModel(view).getColumnNode(column) != null) {
                    applyValue(Document2.getTableModel(view).getColumnNode(column).entryFor(Document2.getContext(view)));
                    if (shared == null) break dispatch;
                }
                if (Document2.getTableModel(view).getColumnInfo(column) != null)
                    showPopupMenu();
            }
        }
        // Selects the row again after the handlers, which may have called fireTableDataChanged and
        // so reset the table selection.
        Document2.getTable(view).changeSelection(row, viewColumn, false, false);
    }

    private void toggleRowSelection() {
        String[] shared = Node2.getSharedStrings();
        // Shift-click: rows between the anchor and the clicked row get the anchor's current
        // selection state, and the anchor row itself is left as it is. For example, with anchor 2
        // and a click on row 5, rows 5, 4 and 3 are set; with a click on row 0, rows 0 and 1 are
        // set.
        if ((lastEvent.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) == InputEvent.SHIFT_DOWN_MASK) {
            Object anchor = Document2.getTableModel(view).getRowAt(anchorRow);
            boolean isSelected = Document2.getSelectedSet(view).contains(anchor);
            range: {
                if (row < anchorRow) {
                    for (int i = row; i < anchorRow; i++) {
                        Object aRow = Document2.getTableModel(view).getRowAt(i);
                        setSelected(isSelected, aRow);
                        if (shared != null) break range;
                    }
                }
                if (anchorRow < row) {
                    for (int i = row; i > anchorRow; i--) {
                        Object aRow = Document2.getTableModel(view).getRowAt(i);
                        setSelected(isSelected, aRow);
                        if (shared != null) return;
                    }
                }
            }
            // After a range change the anchor is not moved, so further shift-clicks extend from
            // the same row.
            if (shared == null) {
                Document2.getTableModel(view).fireTableDataChanged();
                return;
            }
        }
        // Plain click: flips the clicked row's membership in the selected set and makes it the new
        // anchor.
        Object selectedRow = Document2.getTableModel(view).getRowAt(row);
        if (Document2.getSelectedSet(view).contains(selectedRow)) {
            Document2.getSelectedSet(view).remove(selectedRow);
            if (shared != null)
                Document2.getSelectedSet(view).add(selectedRow);
        } else {
            Document2.getSelectedSet(view).add(selectedRow);
        }
        anchorRow = row;
        Document2.getTableModel(view).fireTableDataChanged();
    }

    /**
     * Adds the row to the view's selected set when selectFlag is true and removes it when false.
     */
    private void setSelected(boolean selectFlag, Object aRow) {
        String[] shared = Node2.getSharedStrings();
        if (selectFlag) {
            Document2.getSelectedSet(view).add(aRow);
            if (shared == null)
                return;
        }
        Document2.getSelectedSet(view).remove(aRow);
    }

    /**
     * Shows the rating description of the row's group in a dialog; it does nothing when there is
     * no group or no rating, and logs any exception instead of passing it on.
     */
    private void showDetails(MouseEvent event) {
        try {
            if (group == null)
                return;
            Rating rating = Document2.getRatings(view).getRating((TreeItem) group);
            if (rating == null)
                return;
            String detailText = rating.describe(group, Document2.getWorkspace(view));
            BorderedDialog dialog = new BorderedDialog(
                    group.getText(),
                    detailText,
                    Messages.format(event));
            dialog.showWithBorder();
        } catch (Exception ex) {
            AppLog.printError(ex);
        }
    }

    /**
     * A left click goes to the view's selection handler, and the table is refreshed only if that
     * handler reports a change. A right click on a TreeItem row shows the row menu.
     */
    private void showRowMenu() {
        String[] shared = Node2.getSharedStrings();
        if (lastEvent.getButton() == MouseEvent.BUTTON1) {
            if (!Document2.getSelectionHandler(view).select(lastEvent, Document2.getTable(view), row))
                return;
            Document2.getTableModel(view).fireTableDataChanged();
            if (shared == null)
                return;
        }
        if (lastEvent.getButton() == MouseEvent.BUTTON3) {
            if (entry == null)
                return;
            Document2.getSelectionHandler(view).select(Document2.getTable(view), row);
            // The menu is built only on the first right-click; later clicks reuse it and update
            // only the enabled states and the label submenu.
            if (rowMenu == null) {
                rowMenu = new JPopupMenu();
                if( !EditionConfig.isTrial() ) rowMenu.add(new AddItem(this));
                rowMenu.add(new OpenItem(this));
                rowMenu.add(new ViewItem(this));
                rowMenu.add(new RenameItem(this));
                rowMenu.add(new RemoveItem(this));
                rowMenu.add(new ShowItem(this));
                rowMenu.add(new CollapseParentAction(Document2.getSelectionHandler(view), Document2.getTable(view)));
                rowMenu.add(new CollapseChildrenAction(Document2.getSelectionHandler(view), Document2.getTable(view)));
                rowMenu.add(menuItem = new SubItem(this));
                rowMenu.add(labelMenu = new JMenu(labels[4]));
                rowMenu.add(new SettingsItem(this));
                rowMenu.add(upAction);
                rowMenu.add(downAction);
                // The ticket and note actions are added only when this version check passes at the
                // time the menu is first built.
                if( VersionUtil.isVersionAtLeast(2021,2) ) {
                    rowMenu.add(ticketAction);
                    rowMenu.add(noteAction);
                }
            }
            // The sub item is enabled when the entry is a LinkNode or has a node view, and
            // disabled otherwise.
            menuItem.setEnabled(false);
            if (isSpecialEntry()) {
                menuItem.setEnabled(true);
            }
            if (hasDetails()) {
                menuItem.setEnabled(true);
            }
            // The label submenu is filled again on every show, so it matches the entry that was
            // clicked.
            MenuPopulator.populate(labelMenu, entry, Document2.getContext(view));
            updateNavigationItems();
            updateToolItems();
            rowMenu.show(Document2.getTable(view), lastEvent.getX(), lastEvent.getY());
        }
    }

    /**
     * Up is enabled whenever the row has a group; down also needs that group to be hidden.
     */
    private void updateNavigationItems() {
        upAction.setEnabled(false);
        downAction.setEnabled(false);
        if (group == null) {
            return;
        }
        upAction.setEnabled(true);
        downAction.setEnabled(group.isHidden());
    }

    /**
     * The ticket action needs a group. The note action follows whether a group can be edited: the
     * entry's own delegate for a GroupNode2, or its parent's delegate for a FieldElement. Errors
     * are logged so the menu can still be shown.
     */
    private void updateToolItems() {
        try {
            if (entry == null)
                return;
            ticketAction.setEnabled(group != null);
            noteAction.setEnabled(false);
            if (entry instanceof GroupNode2) {
                GroupNode2 groupElem = entry.getDelegate();
                noteAction.setEnabled(groupElem.isEditable());
            }
            if (entry instanceof FieldElement) {
                GroupNode2 elemGroup = entry.getParent().getDelegate();
                noteAction.setEnabled(elemGroup.isEditable());
            }
        } catch (Exception ex) {
            AppLog.printError(ex);
        }
    }

    /**
     * A left double-click opens a SelectionPrompt on the entry's options. It is read-only when the
     * option set cannot be edited, and an accepted edit replaces the options and saves the view. A
     * right-click shows the entry menu.
     */
    private void handleRowAction() {
        String[] shared = Node2.getSharedStrings();
        if (lastEvent.getButton() == MouseEvent.BUTTON1) {
            // Single clicks are ignored so that only a double-click opens the dialog.
            if (lastEvent.getClickCount() < 2)
                return;
            if (isSpecialEntry())
                return;
            ItemSet<Option> vo = entry.resolveFor(Document2.getContext(view));
            boolean isEditable = vo.canEdit();
            SelectionPrompt dialog = new SelectionPrompt(
                    entry.toString(),
                    Document2.getWorkspace(view),
                    vo.getItems(),
                    !isEditable,
                    Messages.format(lastEvent));
            // The options are replaced only when editing is allowed and the user accepted, and the
            // view is saved straight after.
            if (isEditable && dialog.isAccepted()) {
                vo.replaceAll(dialog.getSelection());
                view.save();
            }
            if (shared == null)
                return;
        }
        if (lastEvent.getButton() == MouseEvent.BUTTON3) {
            if (isSpecialEntry())
                return;
            // Built on the first right-click and then reused; the export and print items come from
            // the view itself.
            if (entryMenu == null) {
                entryMenu = new JPopupMenu();
                entryMenu.add(new CommentItem(this));
                entryMenu.add(Document2.getExportItem(view));
                entryMenu.add(Document2.getPrintItem(view));
                if( !EditionConfig.isTrial() ) {
                    entryMenu.add(new EditItem(this));
                    entryMenu.add(new DeleteItem(this));
                }
            }
            entryMenu.show(Document2.getTable(view), lastEvent.getX(), lastEvent.getY());
        }
    }

    /**
     * Opens the comment dialog for the entry, allowing edits unless the view is read-only; the
     * table details are refreshed only when the dialog reports a save.
     */
    private void addComment() {
        if (isSpecialEntry())
            return;
        if (entry == null)
            return;
        Document2.getWorkspace(view).getCommentService().show(Document2.getWorkspace(view), entry, DetailPanel.modeFirst, Document2.getContext(view), null, !Document2.isReadOnly(view), saved -> {
            if( saved ) Document2.getTableModel(view).refreshDetails();
        }, view.getGraphicsConfiguration());
    }

    /**
     * Removes the clicked entry from the table model; read-only views and LinkNode entries are
     * left untouched.
     */
    private void deleteEntry() {
        if (Document2.isReadOnly(view))
            return;
        if (isSpecialEntry())
            return;
        Document2.getTableModel(view).remove(entry);
    }

    /**
     * LinkNode entries count as special: comment, delete, option and popup actions skip them.
     */
    private boolean isSpecialEntry() {
        return (entry instanceof LinkNode);
    }

    private boolean hasDetails() {
        return entry != null && entry.getNodeView() != null;
    }

    /**
     * On row 0 a right-click offers a menu of bulk operations for the column and does not apply
     * the state directly; on other rows the state is applied to the entry through the table model.
     */
    private void applyValue(ItemStateTracker aspect) {
        String[] shared = Node2.getSharedStrings();
        if (Document2.isReadOnly(view))
            return;
        if (row == 0) {
            showValueMenu(aspect);
            if (shared == null)
                return;
        }
        Document2.getTableModel(view).applyState(aspect, entry);
    }

    /**
     * Only right-clicks open it. The four items set the column state to applied, set it to not
     * applied, propagate it downward and propagate it upward.
     */
    private void showValueMenu(ItemStateTracker state) {
        if (!SwingUtilities.isRightMouseButton(lastEvent)) {
            return;
        }
        JPopupMenu menu = new JPopupMenu();
        String label = labels[0];
        JMenuItem item1 = new JMenuItem(Messages.text(label));
        menu.add(item1);
        item1.addActionListener((ActionEvent e) ->
                Document2.getTableModel(view).setApplied(state, true));
        String label1 = labels[5];
        JMenuItem item2 = new JMenuItem(Messages.text(label1));
        menu.add(item2);
        item2.addActionListener((ActionEvent e) ->
                Document2.getTableModel(view).setApplied(state, false));
        String label2 = labels[1];
        JMenuItem item3 = new JMenuItem(Messages.text(label2));
        menu.add(item3);
        item3.addActionListener((ActionEvent e) -> {
            String[] shared = Node2.getSharedStrings();
            // The lambda reads the column, entry and parent fields when the item fires, not when
            // the menu was built.
            RecordNode col = Document2.getTableModel(view).getColumnNode(column);
            // Without an entry, parent is also null, so propagation goes over the view's node set
            // instead of a single parent.
            if( entry == null ) {
                for( TreeItem node : Document2.getNodeSet(view).getAllNodes() ) {
                    node.propagate(col, Document2.getContext(view), null);
                    if( shared != null ) return;
                }
                if( shared != null ) parent.propagate(col, Document2.getContext(view), null);
            }
            else parent.propagate(col, Document2.getContext(view), null);
            // The table is refreshed once, after all propagation calls.
            Document2.getTableModel(view).fireTableDataChanged();
        });
        String label3 = labels[2];
        JMenuItem item4 = new JMenuItem(Messages.text(label3));
        menu.add(item4);
        item4.addActionListener((ActionEvent e) -> {
            String[] shared = Node2.getSharedStrings();
            // Works like the downward item but calls propagateUp, which takes no third argument.
            RecordNode col = Document2.getTableModel(view).getColumnNode(column);
            if( entry == null ) {
                for( TreeItem node : Document2.getNodeSet(view).getAllNodes() ) {
                    node.propagateUp(col, Document2.getContext(view));
                    if( shared != null ) return;
                }
                if( shared != null ) parent.propagateUp(col, Document2.getContext(view));
            }
            else parent.propagateUp(col, Document2.getContext(view));
            Document2.getTableModel(view).fireTableDataChanged();
        });
        menu.show(Document2.getTable(view), lastEvent.getX(), lastEvent.getY());
    }

    /**
     * The scoring popup is skipped for read-only views, active entries and LinkNode entries, and
     * opens only on the right button.
     */
    private void showPopupMenu() {
        String[] shared = Node2.getSharedStrings();
        if (Document2.isReadOnly(view))
            return;
        if (TreeItem.isActive(entry))
            return;
        if (entry instanceof LinkNode)
            return;
        if (lastEvent.getButton() == MouseEvent.BUTTON3) {
            // For visible column info only a small menu with the edit item is offered; it is not
            // shown when the trial edition leaves it empty.
            if (Document2.getTableModel(view).getColumnInfo(column).isVisible()) {
                JPopupMenu popup = new JPopupMenu();
                if( !EditionConfig.isTrial() ) popup.add(new EditItem(this));
                if (popup.getComponentCount() > 0) {
                    popup.show(Document2.getTable(view), lastEvent.getX(), lastEvent.getY());
                }
                if (shared == null)
                    return;
            }
            // The preset items are enabled only when the group (full menu) or the parent (compact
            // menu) has entries in the current context.
            if (presetItem != null) {
                presetItem.setEnabled(false);
                if (TreeItem.hasEntriesIn(group, Document2.getContext(view))) presetItem.setEnabled(true);
            }
            if (presetItemCompact != null) {
                presetItemCompact.setEnabled(false);
                if( TreeItem.hasEntriesIn(parent, Document2.getContext(view)) ) presetItemCompact.setEnabled(true);
            }
            // The full menu is used when the row has a group, the compact menu when it has only a
            // parent, and the full menu again when it has neither.
            if (group != null) {
                rowMenuFull.show(Document2.getTable(view), lastEvent.getX(), lastEvent.getY());
                if (shared == null)
                    return;
            }
            if (parent != null) {
                rowMenuCompact.show(Document2.getTable(view), lastEvent.getX(), lastEvent.getY());
                if (shared == null)
                    return;
            }
            rowMenuFull.show(Document2.getTable(view), lastEvent.getX(), lastEvent.getY());
        }
    }

    /**
     * These package-level static accessors let the menu item classes read the state recorded by
     * the most recent press.
     */
    static TreeNode3 getParent(TablePopupHandler handler) {
        return handler.parent;
    }

    static GroupNode2 getGroup(TablePopupHandler handler) {
        return handler.group;
    }

    static TreeItem getEntry(TablePopupHandler handler) {
        return handler.entry;
    }

    static boolean isSpecialEntry(TablePopupHandler handler) {
        return handler.isSpecialEntry();
    }

    static boolean hasDetails(TablePopupHandler handler) {
        return handler.hasDetails();
    }

    static int getColumn(TablePopupHandler handler) {
        return handler.column;
    }

    static int getRow(TablePopupHandler handler) {
        return handler.row;
    }

    // decodes the string table
    static {
        String[] parts = new String[6];
        int count = 0;
        String data = "";
        int len = data.length();
        int op = 7;
        int pos = -1;
        int key = 39;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            String token = data.substring(pos, pos + op);
            char[] arr = token.toCharArray();
            int i = 0;
            do {
                arr[i] = (char) (arr[i] ^ key ^ new int[]{32, 91, 78, 100, 48, 51, 57}[i % 7]);
                i++;
            } while (i < arr.length);
            String part = new String(arr).intern();
            parts[count++] = part;
            if ((pos += op) < len) {
                op = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            len = data.length();
            op = 3;
            pos = -1;
            key = 126;
            lastBlock = true;
        }
        labels = parts;
    }
}
