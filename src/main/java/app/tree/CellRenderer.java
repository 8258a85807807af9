/*
 * Paints each table cell as a centred, opaque label whose text and colours come from the cell
 * value. Rating cells also use a rule handler, row object and attribute taken from whichever of
 * four known table models backs the table. getTableCellRendererComponent starts every cell from a
 * row stripe, handles String, Decision, Score and CreditRating values directly, and otherwise asks
 * the handler to rate the row's DataNode. applyStyle maps membership state and rating rank to
 * colours, and showText can wrap the text in a format string. Format strings come from a table
 * built once in the static initializer.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CellRenderer extends JLabel implements TableCellRenderer {
    /** Color of the panel background */
    private static final Color panelColor = new Color(240, 240, 240);
    /**
     * When true, rank-2 ratings show their symbol on pink; when false they render blank. The
     * public constructor leaves it false.
     */
    private boolean highlightMissing = false;
    
    CellRenderer(boolean highlightMissing) {
        this.highlightMissing = highlightMissing;
        // A JLabel is transparent by default, so without opaque mode the backgrounds set during
        // rendering would not be painted.
        this.setOpaque(true);
        this.setHorizontalAlignment(CENTER);
    }
    
    public CellRenderer() {
        this.setOpaque(true);
        this.setHorizontalAlignment(CENTER);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) 
    {
        String[] strings = AbstractViewPanel.getSharedStrings();
        
        // row & 1 picks entry 0 for even rows and entry 1 for odd ones (row 5 gives index 1),
        // giving alternating stripes; row is a view index, so stripes follow the displayed order.
        setBackground(Messages.rowBackgrounds[row & 1]);
        
        // Selection overrides the stripe here; the later branches apply it again because
        // applyStyle may change the background afterwards.
        if (isSelected) setBackground(table.getSelectionBackground());
        
        // One renderer instance paints every cell, so text left from the previous cell has to be
        // cleared; a null value therefore shows as an empty cell.
        setText("");
        if (value == null) {
            return this;
        }
        
        if (value instanceof String) {
            setText((String) value);
            return this;
        }

        // The model lookups below are indexed by model column, so a column the user has dragged
        // elsewhere is converted first.
        int modelColumn = table.convertColumnIndexToModel(column);
        /** The rule tree */
        Layout ht = null;
        /** The current node */
        AttributeNode rootAttribute = null;
        /** The current object */
        Object o = null;        
        // Each supported model supplies the handler, row object and attribute in its own way; with
        // any other model all three stay null, so o is not a DataNode and no membership lookup or
        // handler rating happens.
        if (table.getModel() instanceof ValueTableModel) {
            ValueTableModel m = (ValueTableModel)table.getModel();
            ht = m.getHandlerAt(modelColumn);
            o = m.getRowObject(row);
            rootAttribute = null;
        } else if (table.getModel() instanceof FieldTableModel) {
            FieldTableModel m = (FieldTableModel)table.getModel();
            ht = m.getRuleTree();
            o = m.getRowObject(row);
            rootAttribute = m.getAttributeAt(modelColumn);
        } else if (table.getModel() instanceof TreeTableModel5) {
            TreeTableModel5 m = (TreeTableModel5)table.getModel();
            ht = m.getColumnHandler(modelColumn);
            o = m.getNodeAt(row);
            rootAttribute = m.getContext();
        } else if (table.getModel() instanceof ListTableModel) {
            ListTableModel m = (ListTableModel)table.getModel();
            ht = m.getRuleTreeAt(row);
            o = m.getObject();
            rootAttribute = m.getAttributeAt(modelColumn);
        }
        
        if (value instanceof Decision) {
            Decision dec = (Decision)value;
            // YES is shown as a blank cell; every other decision shows its label.
            if (dec == Decision.YES) {
                this.setText("");
            } else {
                this.setText(dec.getLabel());
            }
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            }
            return this;
        }
        
        /* Display the rating color */
        if (value instanceof CreditRating) {
            CreditRating cv = (CreditRating)value;
            boolean hasArg = true;
            // A rating supplied directly by the model goes through the same styling as a computed
            // one.
            applyStyle(ht, rootAttribute, o, hasArg, cv);
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            }
            return this;
        }
        
        /* Show the score */
        if (value instanceof Score) {
            Score sc = (Score)value;
            this.setText(sc.getLabel());
            return this;
        }
        // For any other value type the value itself is not displayed; the rating is computed from
        // the handler for the row's DataNode and attribute instead.
        CreditRating cv;
        boolean hasArg = true;
        
        try {
            if (o instanceof DataNode) {
                DataNode nodeObj = (DataNode)o;
                cv = ht.getRating(nodeObj, rootAttribute);
            } else {
                cv = null;
                hasArg = true;
            }
            // A handler that returns no rating, or a row that is not a DataNode, is shown as
            // CreditRating.ANY.
            if (cv == null) {
                cv = CreditRating.ANY;
            }
            applyStyle(ht, rootAttribute, o, hasArg, cv);
        } catch (ClassCastException ex) {
            LogWindow.logLine(LogLevel.WARNING, String.format(messages[1], ex));
        } catch (Exception ex) {
            ErrorDialogs.reportError(messages[2], ex);
        }
        // Applied again because applyStyle may have replaced the background with yellow, pink or
        // the panel colour.
        if (isSelected) {
            setBackground(table.getSelectionBackground());
        }
        return this;
    }
    
    /**
     * Show the text and colors based on the rating
     */
    private void applyStyle(RuleProvider ht, AttributeNode rootAttribute, Object o, boolean formatWithArg, CreditRating cv) {
        String[] strings = AbstractViewPanel.getSharedStrings();
        boolean flagged = false;
        
        /* Show not requested values */
        if (o instanceof DataNode) {
            DataNode nodeObj = (DataNode)o;
            // State 0 leaves styling to the rank switch below; any state other than 0 or 1 marks
            // the cell as flagged, so showText wraps its text.
            int memberState = ht.getMembership().stateOf(nodeObj, rootAttribute);
            if (memberState != 0) {
                flagged = memberState != 1;
                // State 1 on an attribute that is not required overrides the rank: the cell shows
                // the grey NS score label instead.
                if (!rootAttribute.isRequired() && memberState == 1) {
                    setForeground(Color.GRAY);
                    setText(Score.NS.getLabel());
                    return;
                }
            }
        }
        
        // Ranks outside 0 to 3 match no case, so the text stays empty as set on entry and the
        // colours are left unchanged.
        switch (cv.getRank()) {
            case 0:
                setForeground(Color.black);
                // The panel colour replaces the row stripe only when formatWithArg is false; both
                // callers in this class pass true, so ranks 0 and 3 keep the stripe.
                if (!formatWithArg) {
                    setBackground(panelColor);
                }
                showText(cv.symbolName(), flagged);
                break;
            case 1:
                setForeground(Color.black);
                setBackground(Color.yellow);
                showText(cv.symbolName(), flagged);
                break;
            case 2:
                if (highlightMissing) {
                    setForeground(Color.black);
                    setBackground(Color.pink);
                    showText(cv.symbolName(), flagged);
                } else {
                    // Even a blank rank-2 cell still gets the flag format when flagged is true.
                    showText("", flagged);
                }
                break;
            case 3:
                setForeground(Color.red);
                if (!formatWithArg) {
                    setBackground(panelColor);
                }
                showText(cv.symbolName(), flagged);
                break;
        }
    }

    /**
     * The second parameter receives applyStyle's flagged state; when true the value is substituted
     * into the messages[0] format string, otherwise it is shown as is.
     */
    private void showText(String value, boolean formatWithArg) {
        String[] strings = AbstractViewPanel.getSharedStrings();
        
        if (formatWithArg) {
            setText(String.format(messages[0], value));
        } else {
            setText(value);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void invalidate() {}

    /**
     * {@inheritDoc}
     */
    public void validate() {}

    /**
     * {@inheritDoc}
     */
    public void revalidate() {}

    /**
     * {@inheritDoc}
     */
    public void repaint(long tm, int x, int y, int width, int height) {}

    /**
     * {@inheritDoc}
     */
    public void repaint(Rectangle r) {}

    /**
     * {@inheritDoc}
     */
    public void repaint() {}

    /**
     * Together with the empty layout and repaint overrides, this keeps a label that only stamps
     * cells from raising revalidation, repaint and property notifications for each change made
     * while rendering.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Only the one property named in messages[3] is forwarded
        if (propertyName.equals(messages[3])) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Boolean property changes are ignored.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

    /**
     * Format strings used by showText, the warning log, the error dialog and the property filter,
     * filled once by the static initializer below.
     */
    private static final String[] messages;
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 6;
        int key = 101;
        int position = -1;
        boolean secondPack = false;
        // Each pass copies partLength characters after position, XORs each one with key ^ mask,
        // where mask cycles through seven fixed values by index % 7, and stores the interned
        // result; the character after a segment gives the next segment's length.
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 36;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // When the first packed string is used up, the loop runs once more over a second one
            // with its own starting length and key, then stops; decoded has room for four entries.
            if (secondPack) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = 22;
            key = 111;
            position = -1;
            secondPack = true;
        }
        messages = decoded;
    }

}
