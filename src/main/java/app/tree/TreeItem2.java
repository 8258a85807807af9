/*
 * Wraps either a cell or an expression as a Swing tree node payload, with display text fixed at
 * construction. For a cell the text is its column's text; for an expression it is built
 * recursively from the root label, the token names and the stage indices along the parent chain.
 * The icon depends on whether the item is a plain cell without an expression.
 */
package app.tree;

import javax.swing.Icon;

/**
 * Tree node payload holding either a cell or an expression, together with
 * the text shown for it.
 */
public class TreeItem2 {

    private Cell4 cell;

    private final String text;
    private RoutePath expression;
    private static final String[] formats;
    static {
        // Rebuilds two format strings from length-prefixed chunks, xoring each char with 17 ^
        // mask, the mask cycling through seven values.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 7;
        int position = -1;
        // length-prefixed chunks, each xored with a fixed key and a seven-step mask
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 104;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (17 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        formats = decoded;
    }


    TreeItem2(Cell4 cell) {
        this.cell = cell;
        // The text is taken once, so a later change to the column's text is not reflected.
        this.text = cell.getColumn().toString();
    }


    TreeItem2(RoutePath expression) {

        this.expression = expression;
        this.text = describe(expression);

    }


    /**
     * A path without a context uses formats[0] with its root label and stage index; any other path
     * uses formats[1], wrapping its parent's description, so a path with one contextless parent
     * nests one formats[0] result inside formats[1]. Each path with a context must have a non-null
     * parent.
     */
    private String describe(RoutePath expression) {
        if (expression.getContext() == null)
            return String.format(formats[0], expression.getRoot().getLabel(), expression.getStage().getIndex());

        return String.format(formats[1], describe(expression.getParent()),
                expression.getToken().getName(), expression.getStage().getIndex());

    }

    public Cell4 getCell() {
        return cell;
    }

    public RoutePath getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return text;
    }

    public Icon getIcon() {
        // Expression items (no cell) and cells with an expression get the help icon; plain cells
        // get the paste icon.
        if (cell == null || cell.getExpression() != null)
            return Icons.getHelpIcon();

        return Icons.getPasteIcon();
    }
}
