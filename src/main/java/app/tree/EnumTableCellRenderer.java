/*
 * Renders table cells holding a Decision as a centred, opaque label whose background alternates
 * with row parity and switches to the table's selection background when the cell is selected. A
 * YES value shows blank text, and any other Decision shows its label. One label instance is reused
 * for every cell. Property-change notifications are passed on only for the single property name
 * held in selectedProperty.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class EnumTableCellRenderer extends JLabel
                                   implements TableCellRenderer {

  public EnumTableCellRenderer() {
    setOpaque(true);
    setHorizontalAlignment(CENTER);
  }

  public Component getTableCellRendererComponent(JTable table,
                 Object value, boolean selected, boolean focus, int row, int column) {
    // row & 1 keeps only the lowest bit, so even rows use rowColors[0] and odd rows use
    // rowColors[1]; row 5 gives index 1.
    setBackground(Messages.rowColors[row & 1]);
    setForeground(Color.BLACK);
    if (value instanceof Decision) {
      Decision e = (Decision) value;
      setText((e == Decision.YES) ? "" : e.getLabel());
    }
    if (selected) {
      setBackground(table.getSelectionBackground());
    }
    return this;
  }
  protected void firePropertyChange(String propertyName,
                                    Object oldValue, Object newValue) {
    // Changes to any other property are dropped here and never reach listeners.
    if (propertyName.equals(selectedProperty)) {
      super.firePropertyChange(propertyName, oldValue, newValue);
    }
  }
  private final static String selectedProperty = decode("", 26);

  // Decodes an XOR-masked string constant.
  private static String decode(String part, int key) {
    char[] chars = part.toCharArray();
    int i = 0;
    do {
      if (part.isEmpty()) return part;
      chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  private static int mask(int index) {
    switch (index % 7) {
      case 0: return 110;
      case 1: return 17;
      case 2: return 59;
      case 3: return 35;
      case 4: return 91;
      case 5: return 31;
      default: return 71;
    }
  }
}
