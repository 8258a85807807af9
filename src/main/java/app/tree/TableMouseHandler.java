/*
 * Dispatches mouse presses on the tree table of a TreeTablePanel by the model column under the
 * cursor. A check column toggles a row or fills a shift-click range. The tree column passes left
 * clicks to the tree and opens a row popup with editing actions on right clicks. Other columns add
 * a node, edit an item set, apply tracker state, open the detail dialog, show a description or set
 * scores. mousePressed stores the event, row, model column and row node in fields before any
 * handler runs, and the handlers and menu actions read them from there. Popups that don't depend
 * on the column are built on first use and cached; the apply menu and the locked-score menu are
 * rebuilt for each press.
 */
package app.tree;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

class TableMouseHandler extends MouseAdapter
{
    /**
     * Holds the press being handled. Handlers read its button, click count, modifiers and
     * position, and other classes reach it through getLastEvent.
     */
    private MouseEvent lastEvent;
    /**
     * Model column index, so the comparisons against the model's column fields stay valid after
     * the user reorders view columns.
     */
    private int column;
    /**
     * View row index from rowAtPoint; it is passed unchanged to the model's getRowObject and
     * setChecked.
     */
    private int row;

    /**
     * Anchor for shift-click ranges in the check column; -1 until the first plain check click, and
     * while it is -1 shift-clicks do nothing.
     */
    private int selectedRow = -1;

    private JPopupMenu rowPopup;
    private JPopupMenu editPopup;
    private JPopupMenu emptyAreaPopup;

    /**
     * Set to null when the row object is not a TreeNode3; apply-menu actions then work on the
     * registry's default set instead.
     */
    private TreeNode3 selectedItem;
    /**
     * Assigned only if the archetype reported exactly one value when the score popup was first
     * built; otherwise it stays null.
     */
    private ExtraMenuItem extraItem;
    private JMenu labelsMenu;
    final TreeTablePanel owner;

    private TableMouseHandler(TreeTablePanel treeTablePanel) {
        owner = treeTablePanel;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        lastEvent = e;
        String[] strings = AbstractViewPanel.getSharedStrings();
        Point p = e.getPoint();
        // rowAtPoint returns -1 outside the rows, and the method returns before column and
        // selectedItem are updated, so those fields keep the values from the previous press.
        row = TreeTablePanel.tableOf(owner).rowAtPoint(p);
        if (row < 0) {
            return;
        }

        int col = TreeTablePanel.tableOf(owner).columnAtPoint(p); // view col
        // Example: if the user dragged model column 3 to view position 0, a click there gives col
        // 0 but column 3, which is the index the model's column fields use.
        column = TreeTablePanel.tableOf(owner).convertColumnIndexToModel(col); // model col

        // Cleared first so that a row without a TreeNode3 does not reuse the node from an earlier
        // press.
        selectedItem = null;
        Object obj = TreeTablePanel.modelOf(owner).getRowObject(row);
        if (obj instanceof TreeNode3) {
            selectedItem = (TreeNode3) obj;
        }

        // When the shared strings are null, the first matching column ends the dispatch; otherwise
        // each later check is tested as well.
        if (column == TreeTablePanel.modelOf(owner).checkColumn) {
            selectRange();
            if (strings == null) {
                return;
            }
        }
        if (column == TreeTablePanel.modelOf(owner).textColumn) {
            copyItemText(e);
            if (strings == null) {
                return;
            }
        }
        if (column == TreeTablePanel.modelOf(owner).treeColumn) {
            showRowMenu();
            if (strings == null) {
                return;
            }
        }
        if (column == TreeTablePanel.modelOf(owner).addColumn) {
            addItem();
            if (strings == null) {
                return;
            }
        }
        if (column == TreeTablePanel.modelOf(owner).valuesColumn) {
            handleEditClick();
            if (strings == null) {
                return;
            }
        }
        // Record columns are recognised by a non-null lookup rather than a fixed index, and the
        // tracker is taken for the owner's current profile.
        if (TreeTablePanel.modelOf(owner).getRecordColumn(column) != null) {
            showApplyMenu(TreeTablePanel.modelOf(owner).getRecordColumn(column).trackerFor(TreeTablePanel.profileOf(owner)));
            if (strings == null) {
                return;
            }
        }
        if (column == TreeTablePanel.modelOf(owner).commentColumn) {
            showCommentDialog();
            if (strings == null) {
                return;
            }
        }
        // Score columns are recognised by lookup in the same way; showContextMenu looks the column
        // up again and relies on it being non-null.
        if (TreeTablePanel.modelOf(owner).getScoreColumn(column) != null) {
            showContextMenu();
        }
    }

    private void selectRange()
    {
        String[] strings = AbstractViewPanel.getSharedStrings();
        // shift held: extend from the anchor row
        if ((this.lastEvent.getModifiersEx() & 64) == 64) {
            // A range needs an anchor row that holds a TreeNode3; without one, the shift-click is
            // ignored and no repaint is fired.
            if (selectedRow < 0) {
                return;
            }
            Object object = TreeTablePanel.modelOf(owner).getRowObject(selectedRow);
            if (object == null) {
                return;
            }
            if (!(object instanceof TreeNode3)) {
                return;
            }
            // The anchor's checked state is copied to the rows between, so the whole range ends up
            // matching the anchor.
            boolean checked = TreeTablePanel.modelOf(owner).isChecked((TreeNode3) object);
            range:
            {
                // Example: anchor 4, click on row 1: rows 1, 2 and 3 are set to the anchor's
                // state. The anchor row itself is not written, since it already has that state.
                if (row < selectedRow) {
                    int n = row;
                    do {
                        if (n >= selectedRow) {
                            break;
                        }
                        TreeTablePanel.modelOf(owner).setChecked(n, checked);
                        n++;
                        if (strings != null) {
                            break range;
                        }
                    } while (strings == null);
                }
                // Example: anchor 2, click on row 5: the loop walks down 5, 4, 3 and stops at the
                // anchor.
                if (selectedRow < row) {
                    int n = row;
                    do {
                        if (n <= selectedRow) {
                            break;
                        }
                        TreeTablePanel.modelOf(owner).setChecked(n, checked);
                        n--;
                        if (strings != null) {
                            return;
                        }
                    } while (strings == null);
                }
            }
            // When the shared strings are null, this is skipped: the clicked row is not toggled
            // and the anchor stays put, so further shift-clicks still measure from the same
            // anchor.
            if (strings != null) {
                TreeTablePanel.modelOf(owner).toggle(TreeTablePanel.modelOf(owner).getRowObject(row));
                selectedRow = row;
            }
        } else {
            // A plain click flips only the clicked row and makes it the new anchor.
            TreeTablePanel.modelOf(owner).toggle(TreeTablePanel.modelOf(owner).getRowObject(row));
            selectedRow = row;
        }

        // A full data-change event repaints every row, because a range fill can touch many rows at
        // once.
        TreeTablePanel.modelOf(owner).fireTableDataChanged();
    }

    private void showRowMenu()
    {
        String[] strings = AbstractViewPanel.getSharedStrings();
        // Button 1 is the left button; it is handed to the tree together with the table and row.
        if (this.lastEvent.getButton() == 1) {
            // The table is repainted only when the tree reports that it handled the click.
            if (!TreeTablePanel.treeOf(owner).handleClick(this.lastEvent, TreeTablePanel.tableOf(owner), row)) {
                return;
            }
            TreeTablePanel.modelOf(owner).fireTableDataChanged();
            if (strings == null) {
                return;
            }
        }
        if (this.lastEvent.getButton() == 3) {
            // A right click on a row without a TreeNode3 shows no menu.
            if (selectedItem == null) {
                return;
            }
            // The clicked row is selected before the popup appears, so its actions apply to the
            // row under the cursor.
            TreeTablePanel.treeOf(owner).selectRow(TreeTablePanel.tableOf(owner), row);
            // Built only once. The trial edition leaves out Cut, and the package check for the
            // Clear item is made at build time only, so its result holds for the life of this
            // handler.
            if (this.rowPopup == null) {
                this.rowPopup = new JPopupMenu();
                if (!EditionConfig.isTrial()) {
                    this.rowPopup.add(new CutMenuItem(this));
                }
                this.rowPopup.add(new CopyMenuItem(this));
                this.rowPopup.add(new PasteMenuItem(this));
                JPopupMenu jPopupMenu = this.rowPopup;
                DeleteMenuItem deleteMenuItem = new DeleteMenuItem(this);
                jPopupMenu.add(deleteMenuItem);
                jPopupMenu = this.rowPopup;
                DuplicateMenuItem duplicateMenuItem = new DuplicateMenuItem(this);
                jPopupMenu.add(duplicateMenuItem);
                this.rowPopup.add(new CollapseParentAction(TreeTablePanel.treeOf(owner), TreeTablePanel.tableOf(owner)));
                this.rowPopup.add(new CollapseChildrenAction(TreeTablePanel.treeOf(owner), TreeTablePanel.tableOf(owner)));
                this.rowPopup.add(this.labelsMenu = new JMenu(labels[7]));
                this.rowPopup.add(new SelectAllMenuItem(this));
                boolean bl = this.isExtraEnabled();
                if (bl) {
                    this.rowPopup.add(new RefreshTableAction(this, false));
                    this.rowPopup.add(new RefreshTableAction(this, true));
                }
                boolean bl2 = PlatformFilter.isPackageEnabled(labels[0]);
                if (bl2) {
                    this.rowPopup.add(new ClearValueMenuItem(this));
                }
            }
            // Only the labels submenu depends on the clicked node, so it is refilled on every
            // showing while the rest of the popup is reused.
            MenuPopulator.populate(this.labelsMenu, selectedItem, TreeTablePanel.profileOf(this.owner));
            this.rowPopup.show(TreeTablePanel.tableOf(this.owner), this.lastEvent.getX(), this.lastEvent.getY());
        }
    }

    private boolean isExtraEnabled()
    {
        return false;
    }

    private void addItem()
    {
        // Needs a node under the cursor and a panel that is not read-only.
        if (this.selectedItem == null) {
            return;
        }
        if (TreeTablePanel.isReadOnly(owner)) {
            return;
        }

        TreeTablePanel.modelOf(this.owner).addNode(this.selectedItem);
        // The owner is flagged as modified after the model adds the node.
        TreeTablePanel.setDirty(this.owner, true);
    }

    private void handleEditClick()
    {
        String[] strings = AbstractViewPanel.getSharedStrings();
        if (this.lastEvent.getButton() == 1) {
            // Single left clicks are ignored; only the second click of a double click opens the
            // prompt.
            if (this.lastEvent.getClickCount() < 2) {
                return;
            }
            if (this.selectedItem == null) {
                return;
            }
            ItemSet itemSet = this.selectedItem.itemsFor(TreeTablePanel.profileOf(this.owner));
            boolean canEdit = itemSet.canEdit();
            // The prompt receives the item set's current items and !canEdit. Its result is written
            // back only when the set is editable and the prompt was accepted.
            SelectionPrompt selectionDialog = new SelectionPrompt(this.selectedItem.toString(), TreeTablePanel.dataModelOf(owner), itemSet
                    .getItems(), !canEdit, Messages.parentOf(this.lastEvent));
            if (canEdit) {
                if (selectionDialog.isAccepted()) {
                    // The item set is fetched again for the current profile before the selection
                    // is stored, and layoutContent then refreshes the panel.
                    this.selectedItem.itemsFor(TreeTablePanel.profileOf(this.owner)).setItems(selectionDialog.getSelection());
                    this.owner.layoutContent();
                }
            }
            if (strings == null) {
                return;
            }
        }
        // A right click shows the cached edit popup; Export and Properties are left out in the
        // trial edition.
        if (this.lastEvent.getButton() == 3) {
            if (this.editPopup == null) {
                this.editPopup = new JPopupMenu();
                this.editPopup.add(new ViewMenuItem(this));
                this.editPopup.add(TreeTablePanel.settingsOf(owner).primaryAction);
                this.editPopup.add(TreeTablePanel.settingsOf(owner).secondaryAction);
                boolean bl = EditionConfig.isTrial();
                boolean bl2 = !bl;
                if (bl2) {
                    this.editPopup.add(new ExportMenuItem(this));
                    this.editPopup.add(new PropertiesMenuItem(this));
                }
            }
            this.editPopup.show(TreeTablePanel.tableOf(this.owner), this.lastEvent.getX(), this.lastEvent.getY());
        }
    }

    private void showApplyMenu(ItemStateTracker itemStateTracker)
    {
        // A read-only panel ignores presses on record columns entirely.
        if (TreeTablePanel.isReadOnly(owner)) {
            return;
        }
        String[] applyMenuLabels = labels;
        // A left click applies the column's tracker to the clicked node at once; any other button
        // opens the menu built below.
        if (SwingUtilities.isLeftMouseButton(this.lastEvent)) {
            TreeTablePanel.modelOf(owner).apply(itemStateTracker, selectedItem);
            return;
        }
        // Rebuilt on every press rather than cached, because each item's action captures the
        // tracker of the clicked column.
        JPopupMenu applyMenu = new JPopupMenu();
        JMenuItem enableDescendantsItem = new JMenuItem(Messages.get(applyMenuLabels[8]));
        applyMenu.add(enableDescendantsItem);
        // The actions read selectedItem and column from the fields when the item is chosen, not
        // when the menu is built. A null node sends the action to the registry's default set.
        enableDescendantsItem.addActionListener(event -> {
            String[] strings = AbstractViewPanel.getSharedStrings();
            if (selectedItem == null) {
                TreeTablePanel.modelOf(owner).setDescendants(itemStateTracker, AppRegistry.getDefaultSet(), true);
                if (strings == null) return;
            }
            TreeTablePanel.modelOf(owner).setDescendants(itemStateTracker, selectedItem, true);
        });
        JMenuItem disableDescendantsItem = new JMenuItem(Messages.get(applyMenuLabels[9]));
        applyMenu.add(disableDescendantsItem);
        disableDescendantsItem.addActionListener(event -> {
            String[] strings = AbstractViewPanel.getSharedStrings();
            if (selectedItem == null) {
                TreeTablePanel.modelOf(owner).apply(itemStateTracker, AppRegistry.getDefaultSet());
                if (strings == null) return;
            }
            TreeTablePanel.modelOf(owner).reset(itemStateTracker, selectedItem);
        });
        JMenuItem maskItem = new JMenuItem(Messages.get(applyMenuLabels[3]));
        applyMenu.add(maskItem);
        maskItem.addActionListener(event -> {
            SelectionTreePanel selectionTreePanel = new SelectionTreePanel(Collections.emptyList(), -1);
            String[] strings = AbstractViewPanel.getSharedStrings();
            ItemScrollPane itemScrollPane = new ItemScrollPane(this, selectionTreePanel, selectionTreePanel);
            // Cancelling the dialog, or confirming with nothing selected, leaves the model
            // unchanged.
            if (JOptionPane.showConfirmDialog((Component) event.getSource(), itemScrollPane, Messages.get(labels[2]),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return;
            }
            if (selectionTreePanel.getSelected().isEmpty()) {
                return;
            }
            VisibilityMarker visibilityMarker = new VisibilityMarker();
            // VisibilityMarker turns the chosen entries into the bits that are passed to the model
            // as a mask.
            visibilityMarker.update(selectionTreePanel.getSelected());
            if (selectedItem == null) {
                TreeTablePanel.modelOf(owner).applyMask(itemStateTracker, AppRegistry.getDefaultSet(), visibilityMarker.getBits());
                if (strings == null) return;
            }
            TreeTablePanel.modelOf(owner).applyMask(itemStateTracker, selectedItem, visibilityMarker.getBits());
        });
        // The visibility item is added only when this package check passes; the check runs each
        // time the menu is built.
        if (PlatformFilter.isPackageEnabled(applyMenuLabels[10])) {
            JMenuItem visibilityItem = new JMenuItem(Messages.get(applyMenuLabels[11]));
            applyMenu.add(visibilityItem);
            visibilityItem.addActionListener(event -> {
                SelectionTreePanel selectionTreePanel = new SelectionTreePanel(Collections.emptyList(), -1);
                String[] strings = AbstractViewPanel.getSharedStrings();
                SizedScrollPane sizedScrollPane = new SizedScrollPane(this, selectionTreePanel, selectionTreePanel);
                if (JOptionPane.showConfirmDialog((Component) event.getSource(), sizedScrollPane, Messages.get(labels[5]),
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                    return;
                }
                if (selectionTreePanel.getSelected().isEmpty()) {
                    return;
                }
                VisibilityMarker visibilityMarker = new VisibilityMarker();
                visibilityMarker.update(selectionTreePanel.getSelected());
                if (selectedItem == null) {
                    TreeTablePanel.modelOf(owner).applyVisibility(itemStateTracker, AppRegistry.getDefaultSet(), visibilityMarker.getBits());
                    if (strings == null) return;
                }
                TreeTablePanel.modelOf(owner).applyVisibility(itemStateTracker, selectedItem, visibilityMarker.getBits());
            });
        }
        JMenuItem clearDescendantsItem = new JMenuItem(Messages.get(labels[1]));
        applyMenu.add(clearDescendantsItem);
        clearDescendantsItem.addActionListener(event -> {
            String[] strings = AbstractViewPanel.getSharedStrings();
            if (selectedItem == null) {
                TreeTablePanel.modelOf(owner).setDescendants(itemStateTracker, AppRegistry.getDefaultSet(), false);
                if (strings == null) return;
            }
            TreeTablePanel.modelOf(owner).setDescendants(itemStateTracker, selectedItem, false);
        });
        JMenuItem equalLabelItem = new JMenuItem(Messages.get(labels[4]));
        applyMenu.add(equalLabelItem);
        equalLabelItem.addActionListener(event -> {
            String[] strings = AbstractViewPanel.getSharedStrings();
            // Clears the value for this record column under the current profile. With no node
            // selected, it walks the nodes of the default set instead.
            RecordNode recordNode = TreeTablePanel.modelOf(owner).getRecordColumn(column);
            if (selectedItem == null) {
                for (TreeNode3 it : AppRegistry.getDefaultSet().getNodes()) {
                    it.setValue(recordNode, TreeTablePanel.profileOf(owner), null);
                    if (strings != null) return;
                    if (strings != null) break;
                }
                if (strings != null) selectedItem.setValue(recordNode, TreeTablePanel.profileOf(owner), null);
            } else {
                selectedItem.setValue(recordNode, TreeTablePanel.profileOf(owner), null);
            }
            // A repaint is needed because the values are changed on the nodes directly, not
            // through the table model.
            TreeTablePanel.modelOf(owner).fireTableDataChanged();
        });
        JMenuItem equalTypeItem = new JMenuItem(Messages.get(labels[6]));
        applyMenu.add(equalTypeItem);
        equalTypeItem.addActionListener(event -> {
            String[] strings = AbstractViewPanel.getSharedStrings();
            // Same shape as the clearing action, but calls applyValue for the record column
            // instead of setting the value to null.
            RecordNode recordNode = TreeTablePanel.modelOf(owner).getRecordColumn(column);
            if (selectedItem == null) {
                for (TreeNode3 it : AppRegistry.getDefaultSet().getNodes()) {
                    it.applyValue(recordNode, TreeTablePanel.profileOf(owner));
                    if (strings != null) return;
                    if (strings != null) break;
                }
                if (strings != null) selectedItem.applyValue(recordNode, TreeTablePanel.profileOf(owner));
            } else {
                selectedItem.applyValue(recordNode, TreeTablePanel.profileOf(owner));
            }
            TreeTablePanel.modelOf(owner).fireTableDataChanged();
        });
        applyMenu.show(TreeTablePanel.tableOf(owner), this.lastEvent.getX(), this.lastEvent.getY());
    }

    private void showCommentDialog()
    {
        // Needs a node under the cursor; other rows open nothing.
        if (selectedItem == null) {
            return;
        }
        // Opens the detail presenter in its first mode, editable unless the panel is read-only and
        // placed on the owner's graphics configuration. The callback refreshes the table model
        // only when it receives true.
        TreeTablePanel.dataModelOf(owner).getDetailPresenter().open(TreeTablePanel.dataModelOf(owner), selectedItem, DetailPanel.modeFirst,
                TreeTablePanel.profileOf(owner), null, !TreeTablePanel.isReadOnly(owner), bl -> {
            if (bl) {
                TreeTablePanel.modelOf(owner).refresh();
            }
        }, owner.getGraphicsConfiguration());
    }

    private void copyItemText(MouseEvent mouseEvent)
    {
        try {
            if (selectedItem == null) {
                return;
            }
            // The evaluator is chosen per item; when there is none, no dialog is shown.
            Rating iTextEvaluator = TreeTablePanel.evaluatorOf(owner).evaluatorFor((TreeItem) selectedItem);
            if (iTextEvaluator == null) {
                return;
            }
            DecisionTreeModel decisionTreeModel = TreeTablePanel.dataModelOf(owner);
            String description = iTextEvaluator.describe(selectedItem, decisionTreeModel);
            // Shows the evaluator's description of the node in a bordered dialog titled with the
            // node's title, parented from the press.
            BorderedDialog borderedDialog = new BorderedDialog(selectedItem.getTitle(), description, Messages.parentOf(mouseEvent));
            borderedDialog.showWithBorder();
        }
        catch (Exception exception) {
            // Any failure while building or showing the dialog is logged, so it does not propagate
            // out of the mouse handler.
            AppLog.printError(exception);
        }
    }

    private void showContextMenu()
    {
        String[] strings = AbstractViewPanel.getSharedStrings();
        // Score menus are offered only on a panel that is not read-only and only for a right
        // click.
        if (TreeTablePanel.isReadOnly(owner)) {
            return;
        }
        if (this.lastEvent.getButton() != 3) {
            return;
        }
        // Built once: a none item, a separator, the L0 to L5 and NA score items, the extra item
        // when the archetype has exactly one value, then the settings actions and, outside the
        // trial edition, Export and Properties. Because it is cached, later changes to the
        // archetype's value count do not change it.
        if (this.emptyAreaPopup == null) {
            this.emptyAreaPopup = new JPopupMenu();
            JPopupMenu jPopupMenu = this.emptyAreaPopup;
            NoneMenuItem noneMenuItem = new NoneMenuItem(this, "");
            jPopupMenu.add(noneMenuItem);
            this.emptyAreaPopup.add(new JSeparator());
            jPopupMenu = this.emptyAreaPopup;
            LabelMenuItem labelL0 = new LabelMenuItem(this, Score.L0);
            jPopupMenu.add(labelL0);
            jPopupMenu = this.emptyAreaPopup;
            LabelMenuItem labelL1 = new LabelMenuItem(this, Score.L1);
            jPopupMenu.add(labelL1);
            jPopupMenu = this.emptyAreaPopup;
            LabelMenuItem labelL2 = new LabelMenuItem(this, Score.L2);
            jPopupMenu.add(labelL2);
            this.emptyAreaPopup.add(new LabelMenuItem(this, Score.L3));
            this.emptyAreaPopup.add(new LabelMenuItem(this, Score.L4));
            this.emptyAreaPopup.add(new LabelMenuItem(this, Score.L5));
            this.emptyAreaPopup.add(new LabelMenuItem(this, Score.NA));
            ArchetypeWrapper arch = TreeTablePanel.dataModelOf(owner).getArchetype();
            int nrValues = arch.getValueCount();
            if (nrValues == 1) {
                this.emptyAreaPopup.add(this.extraItem = new ExtraMenuItem(this));
            }
            this.emptyAreaPopup.add(TreeTablePanel.settingsOf(owner).primaryAction);
            this.emptyAreaPopup.add(TreeTablePanel.settingsOf(owner).secondaryAction);
            boolean fw = EditionConfig.isTrial();
            boolean export = !fw;
            if (export) {
                this.emptyAreaPopup.add(new ExportMenuItem(this));
                this.emptyAreaPopup.add(new PropertiesMenuItem(this));
            }
        }
        // A locked score column gets a fresh, smaller menu with only the primary settings action
        // and, outside the trial edition, Export.
        if (TreeTablePanel.modelOf(owner).getScoreColumn(column).isLocked()) {
            JPopupMenu jPopupMenu = new JPopupMenu();
            jPopupMenu.add(TreeTablePanel.settingsOf(owner).primaryAction);
            boolean fw = EditionConfig.isTrial();
            boolean export = !fw;
            if (export) {
                jPopupMenu.add(new ExportMenuItem(this));
            }
            jPopupMenu.show(TreeTablePanel.tableOf(owner), this.lastEvent.getX(), this.lastEvent.getY());
            if (strings == null) {
                return;
            }
        }
        // The shared extra item is disabled first and enabled only when the clicked node has
        // entries in the evaluator's list; this is checked again on every showing, because the
        // popup is reused across rows.
        if (this.extraItem != null) {
            this.extraItem.setEnabled(false);
            boolean hasChildren = TreeItem.hasEntriesIn(selectedItem, TreeTablePanel.evaluatorOf(owner).getEntries());
            if (hasChildren) {
                this.extraItem.setEnabled(true);
            }
        }
        this.emptyAreaPopup.show(TreeTablePanel.tableOf(owner), this.lastEvent.getX(), this.lastEvent.getY());
    }

    private static final String[] labels;

    // labels are stored xor-encoded in two blocks, each chunk prefixed by its length
    static {
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 25;
        int pos = -1;
        // The seed is XORed into every key of the current block and changes when decoding moves to
        // the second block.
        int seed = 42;
        boolean secondBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 78;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 44;
                        break;
                    case 4:
                        key = 64;
                        break;
                    case 5:
                        key = 41;
                        break;
                    default:
                        key = 79;
                        break;
                }
                // Example: index 9 gives 9 % 7 = 2, so it uses the same key as index 2, combined
                // with the current block's seed.
                chars[index] = (char) (chars[index] ^ (seed ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // When the first block is used up, the data, the first chunk length, the position, the
            // seed and the flag are reset for the second block; running out of the second block
            // ends decoding.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 12;
            pos = -1;
            seed = 125;
            secondBlock = true;
        }
        labels = decoded;
    }

    /**
     * Static accessors give other classes holding the handler read access to the node, column, row
     * and event of the last press.
     */
    static TreeNode3 getSelectedItem(TableMouseHandler tableMouseHandler) {
        return tableMouseHandler.selectedItem;
    }

    static int getColumn(TableMouseHandler tableMouseHandler) {
        return tableMouseHandler.column;
    }

    static int getRow(TableMouseHandler tableMouseHandler) {
        return tableMouseHandler.row;
    }

    static MouseEvent getLastEvent(TableMouseHandler tableMouseHandler) {
        return tableMouseHandler.lastEvent;
    }

    /**
     * The second argument is not used; construction is delegated to the private constructor.
     */
    TableMouseHandler(TreeTablePanel treeTablePanel, ReservedPlaceholder reservedPlaceholder) {
        this(treeTablePanel);
    }

}
