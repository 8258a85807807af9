/*
 * Table model over an Attributes2 list that shows three String columns per item: name, label and
 * note. The table always shows one spare row after the last item and never fewer than six rows,
 * and rows without an item show empty cells. Cell edits and the row operations each mark the model
 * modified and fire a full data-changed event. isDirty reports changes only when the model is
 * editable.
 */
package app.tree;

import javax.swing.table.AbstractTableModel;

class ItemTableModel extends AbstractTableModel {

    ItemTableModel(Attributes2 attributes, boolean readOnly) {
        this.items = new Attributes2(attributes);
        this.readOnly = readOnly;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public int getRowCount() {
        // Gives one spare row past the item count and never fewer than six rows: 3 items give 6
        // rows, 10 items give 11.
        return Math.max(6,items.size() + 1);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            TreeNode4 si = items.get(rowIndex);
            // An unknown column index falls out of the switch and also yields an empty string. A
            // null item throws NullPointerException inside the try and lands in the catch.
            switch (columnIndex) {
                case ( 0 ) :
                    return si.getName();
                case ( 1 ) :
                    return si.getLabel();
                case ( 2 ) :
                    return si.getNote();
            }
        } catch (Exception e) {
            // rows without an item show empty cells
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is editable unless the model is read-only, including the spare rows.
        return !readOnly;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        int[] guard = TreeNode5.getGuard();
        Attributes2 target;
        int index;
        // When getGuard returns null, a row at or past the end of the list looks up index -1, and
        // any other row looks up its own index.
        while (true) {
            if (row >= items.size()) {
                target = items;
                index = -1;
                if (guard == null) break;
                target.eraseAt(index);
                if (guard != null) continue;
            }
            target = items;
            index = row;
            break;
        }
        TreeNode4 si = target.get(index);
        // A null item leaves the model unchanged: modified stays as it was and no event is fired.
        if (si == null)
            return;
        switch (column) {
            case ( 0 ) :
                si.setName((String) value);
                break;
            case ( 1 ) :
                si.setLabel((String) value);
                break;
            case ( 2 ) :
                si.setNote((String) value);
                break;
            default:
                break;
        }
        // Set even when the column matched no case, so an edit to an unknown column still makes
        // the model dirty and refreshes the table.
        modified = true;
        fireTableDataChanged();
    }

    void removeRow(int index) {
        // Each structural change fires fireTableDataChanged, which makes listening tables reread
        // every row rather than one range.
        items.removeAt(index);
        modified = true;
        fireTableDataChanged();
    }

    void insertRow(int index) {
        items.insertAt(index);
        modified = true;
        fireTableDataChanged();
    }

    void eraseRow(int index) {
        items.eraseAt(index);
        modified = true;
        fireTableDataChanged();
    }

    void removeRows(int[] indices) {
        items.removeIndices(indices);
        modified = true;
        fireTableDataChanged();
    }

    public void setItems(Attributes2 items) {
        // The field keeps the same Attributes2 object, and replaceWith is applied to it instead of
        // assigning the argument.
        this.items.replaceWith(items);
        modified = true;
        fireTableDataChanged();
    }

    public void clearItems() {
        this.items.clear();
        modified = true;
        fireTableDataChanged();
    }

    public Attributes2 getItems() {
        // Returns the field itself. Changes made through it do not set modified and fire no table
        // event.
        return items;
    }

    public boolean isDirty() {
        // A read-only model is never dirty, even after setItems, clearItems or a row operation has
        // set modified.
        return !readOnly && modified;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(String encoded) {
        // Each char is XORed with 127 XOR a mask picked by position from a seven-step cycle, so
        // position 7 reuses the mask of position 0. The result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            if (encoded.isEmpty()) return encoded;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 38;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 4:
                    mask = 61;
                    break;
                case 5:
                    mask = 68;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (127 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private Attributes2 items;
    private boolean modified = false;
    private final boolean readOnly;
    private static final String[] columnNames;

    static {
        // Packed segments: the first is 4 chars long, each later one is prefixed by its length.
        String packed = "";
        // A length prefix is the numeric value of one char; for example, a char of value 5 means
        // the next five chars form one segment. There are three slots, so at most three segments
        // fit.
        String[] decoded = new String[3];
        int count = 0;
        int length = 4;
        int offset = 0;
        while (true) {
            if (packed.isEmpty()) break;
            decoded[count++] = decode(packed.substring(offset, offset + length));
            offset += length;
            if (offset >= packed.length()) break;
            length = packed.charAt(offset);
            offset++;
        }
        // The column order is decoded[0], decoded[2], decoded[1], each passed through
        // Messages.getText, while getValueAt serves name, label and note for columns 0, 1 and 2.
        columnNames = new String[]{Messages.getText(decoded[0]), Messages.getText(decoded[2]), Messages.getText(decoded[1])};
    }
}
