/*
 * Holds a grid position with row and column spans, all mutable ints that default to zero, and
 * renders only the row and column through a shared format pattern built once at class load.
 */
package app.tree;

public class Extent
{
    private int row;
    private int column;
    private int rowSpan;
    private int columnSpan;
    private final static String pattern;

    // decodes the format pattern
    static
    {
        int[] masks = {22, 70, 27, 33, 96, 123, 39};
        char[] chars = "".toCharArray();
        int sub = 0;
        do
        {
            if (chars.length == 0) break;
            // Each char is XORed with 99 and with a mask chosen by its index modulo seven, so the
            // seven masks repeat along the string.
            chars[sub] ^= 99 ^ masks[sub % 7];
            sub++;
        }
        while (sub < chars.length);
        pattern = new String(chars).intern();
    }

    public Extent()
    {
    }

    public Extent(int top, int left)
    {
        row = top;
        column = left;
    }

    public int getRow()
    {
        return row;
    }

    public void setRow(int value)
    {
        row = value;
    }

    public int getColumn()
    {
        return column;
    }

    public void setColumn(int value)
    {
        column = value;
    }

    public int getRowSpan()
    {
        return rowSpan;
    }

    public void setRowSpan(int value)
    {
        rowSpan = value;
    }

    public int getColumnSpan()
    {
        return columnSpan;
    }

    public void setColumnSpan(int value)
    {
        columnSpan = value;
    }

    @Override
    public String toString()
    {
        // Row and column fill the pattern's arguments in that order; the spans are not passed.
        return String.format(pattern, row, column);
    }
}
