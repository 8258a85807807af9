package app.tree;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Fills a panel cell by cell, column by column and row by row, using a GridSizes layout.
 */
public class TableBuilder {
    private final JPanel panel;
    private final GridSizes layout;

    private int currentColumn;
    private int currentRow;
    private char[] horizontalAlign;
    private char[] verticalAlign;

    /**
     * Creates a TableBuilder with a new JPanel and no rows.
     *
     * @param cols Number of columns.
     */
    public TableBuilder(final int cols) {
        this(new JPanel(), cols);
    }

    /**
     * Creates a TableBuilder with a new JPanel.
     *
     * @param rows Number of rows.
     * @param cols Number of columns.
     */
    public TableBuilder(final int rows, final int cols) {
        this(new JPanel(), rows, cols);
    }

    /**
     * Creates a TableBuilder with provided JPanel and no rows.
     *
     * @param panel Panel to use.
     * @param cols  Number of columns.
     */
    public TableBuilder(final JPanel panel, final int cols) {
        this(panel, 0, cols);
    }

    /**
     * Creates a TableBuilder with provided JPanel.
     *
     * @param panel Panel to use.
     * @param rows  Number of rows.
     * @param cols  Number of columns.
     */
    public TableBuilder(final JPanel panel, final int rows, final int cols) {
        this.panel = panel;

        final double[] colArray = new double[cols];
        Arrays.fill(colArray, -2);
        final double[] rowArray = new double[rows];
        Arrays.fill(rowArray, -2);

        this.layout = new GridSizes(colArray, rowArray);
        final String[] opt = new String[cols];
        Arrays.fill(opt, messages[0]);
        this.parseSpec(opt);
        panel.setLayout(this.layout);
    }

    /**
     * Gets the panel being used.
     *
     * @return The panel to return.
     */
    public JPanel getPanel() {
        return this.panel;
    }

    /**
     * Sets the row height of the layout.
     *
     * @param height The height.
     */
    public void setRowHeight(final int height) {
        this.layout.setRowHeight(height);
    }

    /**
     * Adjusts the row and column heights
     *
     * @param rowHeight the row height.
     * @param colHeight the column width.
     */
    public void setRowAndColumnHeights(final int rowHeight, final int colHeight) {
        this.layout.setRowHeight(rowHeight);
        this.layout.setColumnWidth(colHeight);
    }

    /**
     * Parses one specification per column, each a horizontal and a vertical alignment character.
     * The last specification is reused for the remaining columns.
     */
    public void parseSpec(final String... spec) {
        final RuntimeFlag[] flags = RuntimeFlags.current();
        horizontalAlign = new char[layout.getColumnCount()];
        verticalAlign = new char[layout.getColumnCount()];
        Arrays.fill(horizontalAlign, 'f');
        Arrays.fill(horizontalAlign, 't');

        try {
            for (int i = 0; i < horizontalAlign.length; i++) {
                String s = spec[Math.min(i, spec.length - 1)];

                char horizontalChar = s.charAt(0);
                if (flags != null) {
                    return;
                }
                switch (horizontalChar) {
                    case 'f':
                    case 'c':
                    case 'l':
                    case 'r':
                        horizontalAlign[i] = horizontalChar;
                        break;
                    default:
                        throw new IllegalArgumentException(messages[3] + horizontalChar);
                }

                char verticalChar = s.charAt(1);
                switch (verticalChar) {
                    case 'f':
                    case 'c':
                    case 't':
                    case 'b':
                        verticalAlign[i] = verticalChar;
                        break;
                    default:
                        throw new IllegalArgumentException(messages[1] + verticalChar);
                }
            }
        } catch (final IllegalArgumentException e) {
            throw new IllegalArgumentException(messages[4] + Arrays.toString(spec));
        }
    }

    /**
     * Start over at the next row.
     */
    public void nextRow() {
        this.currentRow += 1;
        this.currentColumn = 0;
    }

    /**
     * Adds a component at the current cell position, then advances the cell by one column.
     * A missing row is inserted first.
     *
     * @param component The component to add.
     */
    public void addComponent(final Component component) {
        try {
            if (this.currentRow >= this.layout.getRowCount()) {
                this.layout.insertRow(currentRow, -2);
            }
        } catch (final IllegalArgumentException e) {
            throw e;
        }

        this.panel.add(component, String.format(
                messages[2],
                currentColumn, currentRow,
                horizontalAlign[currentColumn], verticalAlign[currentColumn]
        ));

        currentColumn++;
    }

    /**
     * Adds a label at the current cell position, then advances the cell by one column.
     *
     * @param label The label to add.
     */
    public JLabel addLabel(final String label) {
        final JLabel l = new JLabel(label);
        this.addComponent(l);
        return l;
    }

    /**
     * Adds a label at the current cell position, then advances the cell by one column.
     *
     * @param label The label to add.
     */
    public JLabel addLabel(final String label, final int alignment) {
        final JLabel l = new JLabel(label, alignment);
        this.addComponent(l);
        return l;
    }

    /**
     * Adds a component to the row, which is several columns wide.
     *
     * @param length    The number of columns to which component will span.
     * @param component The component to add.
     */
    public void addComponentSpanning(final int length, final Component component) {
        try {
            if (this.currentRow >= this.layout.getRowCount()) {
                this.layout.insertRow(this.currentRow, -2);
            }
        } catch (final IllegalArgumentException e) {
            throw e;
        }

        this.panel.add(component, String.format(
                messages[5],
                currentColumn,
                currentRow,
                currentColumn + length - 1,
                currentRow
        ));

        this.currentColumn += length;
    }

    private static final String[] messages;

    // Decodes the string constants: each segment is preceded by its length, the first length is given.
    // Strings of at most one character are decoded once before the length check.
    static {
        final String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 2;
        int position = -1;
        int key = 46;
        boolean lastPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            boolean decodeFirst = chars.length <= 1;
            while (decodeFirst || index < chars.length) {
                decodeFirst = false;
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 84;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 51;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 13;
            position = -1;
            key = 51;
            lastPart = true;
        }
        messages = decoded;
    }
}
