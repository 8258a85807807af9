/*
 * Renders each table row as one node of a JTree, so a table can show a tree with word-wrapped
 * text. For a row it looks up the tree path, fills a horizontal box with an indent strut sized by
 * depth, an expand or collapse icon, an optional node-type icon and a text area, adding up the
 * widths of everything before the text. The text area is then sized to the rest of the column so
 * its preferred height reflects wrapping, and the table's row height is changed when it differs.
 * One box, set of labels and text area serve every row, so each call clears and refills them.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A {@code javax.swing.table.TableCellRenderer} implementation that
 * draws the rows of a tree in a table.  Has a DefaultTableCellRenderer
 * instance to provide border and font.  A horizontal
 * box contains a strut followed by the expander icons, a JLabel with
 * an icon for the node type, and a text area to the right.
 * 
 *
 */

public class TreeRowRenderer implements TableCellRenderer {

	/**
	 * Used only for the border and font copied onto the text area; the component it returns is
	 * never shown.
	 */
	private final TableCellRenderer cellRenderer;
	
	private final JTree tree;
	private final RowHeightTable table;
	private final Box box; 
	private final JLabel expandIcon;
	private final JLabel collapseIcon;
	/**
	 * One indent unit is the width of the collapse icon: one unit per depth level, plus one for a
	 * leaf in place of an expander.
	 */
	private final int indent;
	private final JLabel iconLabel;
	private final JTextArea textArea;
	
	/**
	 * When set, a row whose Node2 has a registry name equal to this key gets highlightColor as its
	 * background.
	 */
	private String highlightKey;
	private Color highlightColor;
    private static final String[] resourceNames;
	
	public TreeRowRenderer(JTree tree, RowHeightTable table) {
		this.tree = tree;
		this.table = table;
		cellRenderer = new DefaultTableCellRenderer();
		box = Box.createHorizontalBox();
		expandIcon = new JLabel(UIManager.getIcon(resourceNames[1]));
		collapseIcon = new JLabel(UIManager.getIcon(resourceNames[0]));
		indent = collapseIcon.getPreferredSize().width;
		iconLabel = new JLabel();
		// Top alignment keeps icons beside the first line of wrapped text instead of centred on
		// the whole row.
		expandIcon.setAlignmentY(0f);
		collapseIcon.setAlignmentY(0f);
		iconLabel.setAlignmentY(0f);
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setAlignmentY(0f);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Messages[] styles = AppLog.getRowStyles();
		TreePath path = tree.getPathForRow(row);
		int width = 0;
		// Depth counts from the root's children: a child of the root has path count 2, so 0; a
		// grandchild has 3, so one unit. The root gives -1 and gets no strut.
		int dep = path.getPathCount() - 2;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		Object obj = node.getUserObject();
		JComponent comp = (JComponent)cellRenderer.getTableCellRendererComponent(this.table, obj, isSelected, hasFocus, row, column);

		// The shared box still holds the previous row's parts, so it is emptied first.
		box.removeAll();
		
		if (dep > 0) {
			box.add(Box.createHorizontalStrut(indent * dep));
			width += indent * dep;
		}
		
		icons:
		{
			// A leaf takes one indent unit in place of an expander, keeping its text in line with
			// expandable siblings.
			if (node.isLeaf()) {
				box.add(Box.createHorizontalStrut(indent));
				width += indent;
				// leaves get only the indent, no expander icon
				if (styles == null) {
					break icons;
				}
				Messages.setKeys(new String[4]);
			}
			
			if (tree.isCollapsed(row)) {
				box.add(expandIcon);
				width += expandIcon.getPreferredSize().width;
				if (styles != null) {
					box.add(collapseIcon);
					width += collapseIcon.getPreferredSize().width;
				}
			} else {
				box.add(collapseIcon);
				width += collapseIcon.getPreferredSize().width;
			}
		}
		
		// The Node2 and TreeNode3 checks are independent and share one iconLabel, whose icon is
		// reset on each call.
		if (obj instanceof Node2) {
			JLabel label = nodeLabel((Node2)obj);
			box.add(label);
			width += label.getPreferredSize().width;
		}
		if (obj instanceof TreeNode3) {
			JLabel label = nodeLabel((TreeNode3)obj);
			box.add(label);
			width += label.getPreferredSize().width;
		}
			
		box.add(textArea);

		// Selection is read from the tree, not from the isSelected argument.
		if (tree.isRowSelected(row)) {
			textArea.setBackground(this.table.getSelectionBackground());
			textArea.setForeground(this.table.getSelectionForeground());
            if (styles != null) {
            	textArea.setBackground(Messages.rowColors[row & 1]);
        		textArea.setForeground(this.table.getForeground());
        	}
		} else {
			// Unselected rows alternate colours by row parity: even rows use rowColors[0], odd
			// rows rowColors[1].
			textArea.setBackground(Messages.rowColors[row & 1]);
			textArea.setForeground(this.table.getForeground());
		}
        textArea.setBorder(comp.getBorder());
		textArea.setFont(comp.getFont());
		textArea.setText(obj.toString());
        // Runs after the selection colours, so a highlighted row keeps highlightColor even when
        // selected.
        if (highlightKey != null && obj instanceof Node2 &&
                ((Node2)obj).getRegistry().getName().equals(highlightKey)) {
        	textArea.setBackground(highlightColor);
		}
		
		int colWidth = this.table.getColumnModel().getColumn(column).getWidth();
        
		// The text gets what the column leaves after struts and icons; for example, a 300-pixel
		// column with 60 pixels of indent and icons gives a 240-pixel text area. The large height
		// keeps the text from being cut before its preferred height is read.
		textArea.setSize(colWidth - width, 100000);
		// Rows never get shorter than UiTheme.getTitleSize(), even for short text.
		int rowHeight = Math.max(UiTheme.getTitleSize(), (int)textArea.getPreferredSize().getHeight());

        // The table is changed only when the computed height differs from its current one.
        if (rowHeight != this.table.getRowHeight(row)) {
            this.table.applyRowHeight(row, rowHeight);
        }
		// Row 0 is drawn as the text area alone, without indent or icons; every other row gets the
		// full box.
		if (row > 0) return(box);
		return(textArea);
	}
	/**
	 * Configure and return a {@link javax.swing.JLabel} with the icon
	 * of the given {@link Node2}.
	 */

    private JLabel nodeLabel(Node2 node) {
        Icon icon = node.getIcon();
        iconLabel.setIcon(icon);
        return iconLabel;
    }

	private JLabel nodeLabel(TreeNode3 node) {
        iconLabel.setIcon(node.getIcon());

		return iconLabel;
	}
	
	
    /**
     * Turns wrapping on or off from PreferenceStore.isValueEqual for this workspace and the
     * topic's name.
     */
    public void updateLabel(Workspace workspace, Topic topic) {
        setWrapping(PreferenceStore.isValueEqual(workspace, resourceNames[2], topic.getName(), "", ""));
    }

	/**
	 * Line wrap and word wrap are always switched together, so wrapping, when on, breaks at word
	 * boundaries.
	 */
	public void setWrapping(boolean wrap) {
		textArea.setLineWrap(wrap);
		textArea.setWrapStyleWord(wrap);
	}

    static {
        // Decodes the packed constant strings, each chunk prefixed by its length.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0011';
        int offset = -1;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 25;
                        break;
                    case 1:
                        mask = 37;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (44 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        resourceNames = decoded;
    }
	
}
