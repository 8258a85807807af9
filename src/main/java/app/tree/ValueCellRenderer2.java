package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ValueCellRenderer2 extends JLabel implements TableCellRenderer {

    private final TreeTableModel2 model;
    private static final String[] messages;

    public ValueCellRenderer2(final TreeTableModel2 model2) {
        model = model2;
        setOpaque(true);
        setHorizontalAlignment(0);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected, final boolean focused, final int row, final int column) {
        final Messages[] rowStyles = AppLog.getRowStyles();
        setBackground(Messages.rowColors[row & 1]);
        setForeground(Color.BLACK);
        if (selected) setBackground(table.getSelectionBackground());
        if (value == null) {
            setText(null);
            return this;
        }
        final Object o = model.userObjectAt(row);
        final int column2 = table.convertColumnIndexToModel(column);
        if (column2 == model.nameColumn) {
            setText(value.toString());
            return this;
        }
        final TreeNode5 columnNode = model.getItem(column2);
        if (columnNode == null) {
            setText(value.toString());
            return this;
        }
        if (o instanceof TreeItem) {
            final TreeItem item = (TreeItem) o;
            final DecisionRule2 objectState = model.getRowState(columnNode);
            objectState.getNode().getReporter();
            final TreeNode4 app = model.getView();
            final Decision decision = columnNode.getPolicy().decide(item);
            if (decision == Decision.NO) {
                setText(decision.getLabel());
                if (rowStyles == null) return this;
            }
            if (TreeItem.hasEntriesIn(item, objectState.getKey())) {
                final boolean allowed = objectState.getKey().getAccessResult(item, app) == 1;
                if (allowed) {
                    setText("");
                    if (rowStyles != null) {
                        setText(String.format(ValueCellRenderer2.messages[1], value));
                    }
                }
                else {
                    setText(String.format(ValueCellRenderer2.messages[1], value));
                }
                if (rowStyles != null) {
                    setText(value.toString());
                }
            }
            else {
                setText(value.toString());
            }
            if (rowStyles == null) return this;
        }
        if (o instanceof Topic) {
            setText(value.toString());
            if (rowStyles == null) return this;
        }
        setText(null);
        return this;
    }

    @Override
    public void invalidate() {
    }

    @Override
    public void validate() {
    }

    @Override
    public void revalidate() {
    }

    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {
    }

    @Override
    public void repaint(final Rectangle r) {
    }

    @Override
    public void repaint() {
    }

    @Override
    protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        if (propertyName.equals(ValueCellRenderer2.messages[0])) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    @Override
    public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue) {
    }

    static {
        final String[] messages2 = new String[2];
        int n = 0;
        final String packed = "";
        final int packedLength = "".length();
        // each chunk is preceded by its length; the first length is fixed
        char chunkLength = '\u0004';
        int index = -1;
        while (true) {
            if (packed.isEmpty()) break;
            index++;
            final char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                final int key;
                switch (pos % 7) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 92;
                        break;
                    case 2:
                        key = 105;
                        break;
                    case 3:
                        key = 31;
                        break;
                    case 4:
                        key = 4;
                        break;
                    case 5:
                        key = 100;
                        break;
                    default:
                        key = 78;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (29 ^ key));
                pos++;
            } while (pos < chars.length);
            messages2[n++] = new String(chars).intern();
            if ((index += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
        }
        messages = messages2;
    }
}
