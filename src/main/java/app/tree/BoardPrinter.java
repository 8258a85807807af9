/*
 * Writes a structured document to a PrintStream by filling format templates from a static string
 * table with escaped text, sizes scaled by 567 and palette positions. Simple methods each write
 * one template. printTree, printColumns and printGrid write a header, a row start per item with
 * optional colour entries, then the cells or nodes, then a footer. Colours are written as 1-based
 * positions in a palette shared by every instance, and the global plain mode in CellStyle2 cuts
 * most of these loops short after their first item.
 */
package app.tree;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class BoardPrinter {

    /**
     * Destination for every write; fixed at construction.
     */
    private final PrintStream out;

    // palette colours, written out by their 1-based position
    private static final List<java.awt.Color> palette = new ArrayList<>();
    static {
        palette.add(java.awt.Color.BLACK);
        palette.add(java.awt.Color.DARK_GRAY);
        palette.add(java.awt.Color.GRAY);
        palette.add(java.awt.Color.LIGHT_GRAY);
        palette.add(java.awt.Color.WHITE);
        palette.add(java.awt.Color.RED);
        palette.add(java.awt.Color.GREEN);
        palette.add(java.awt.Color.BLUE);
    }

    public BoardPrinter(PrintStream out) {
        this.out = out;
    }

    public void printRaw(String text) {
	out.print(text);
    }

    public void printHeading(String title) {
	out.printf(strings[12], Escaper.escape(title));
    }

    public void printText(String text) {
	out.print(Escaper.escape(text));
    }

    public void printNote(String note) {
	out.printf(strings[28], Escaper.escape(note));
    }

    public void printLabel(String label) {
	out.printf(strings[5], Escaper.escape(label));
    }

    public void printRule() {
	out.println(strings[18]);
    }

    public void printNewline() {
	out.println(strings[22]);
    }

    public void printEmptyLine() {
	out.println("");
    }
    
    public void printScaled(double zoom, String body) {
	// The zoom factor is multiplied by 567 and rounded, so a zoom of 1.5 gives 850.5, written as
	// 851.
	int scale = (int)Math.round(567 * zoom);
	out.printf(strings[49], scale, Escaper.escape(body));
    }

    public void begin() {
	
    }
    public void end() {
	
    }
    
    public void printPrompt() {
	out.print(strings[31]);
    }

    /**
     * The palette is static, so this replaces the colour order for every BoardPrinter, and later
     * colour positions index into the new list.
     */
    public void setPalette(List<java.awt.Color> colors) {
	palette.clear();
	palette.addAll(colors);
    }

    public void printSeparator() {
	out.println(strings[20]);
    }


    public void printIndexed(int number, String link) {
	// Each entry moves one 200-unit step further, starting one step in: number 2 gives offset 600,
	// written twice after the fixed -200.
	int offset = 200 * (number + 1);
	out.printf(strings[19], - 200, offset, offset, Escaper.escape(link));
    }


    /**
     * Writes the header and then one row start per count, but outside styled mode only the first
     * row start is written; no footer is added here.
     */
    public void printRows(int count) {
        boolean styled = CellStyle2.isStyled();
        printHeader();
        for (int i = 0; i < count; i++) {
            printRowStart(i);
            if (!styled)
                break;
        }
    }

    public void printRow(double width, int height, String content, String name) {
	// Width and height both scale by 567 with rounding, so width 0.5 gives 284 and height 2 gives
	// 1134; content goes into the template as given while name is escaped.
	int widthInt = (int)Math.round(567 * width);
	int heightInt = (int)Math.round(567.0 * height);
	boolean styled = CellStyle2.isStyled();
	out.printf(strings[3], heightInt, widthInt, widthInt, content, Escaper.escape(name));
	if (!styled)
	    Messages.set(new String[5]);
    }

    /**
     * Returns the 0-based position in the shared palette; null or unlisted colours map to white's
     * position, which is 4 with the default palette.
     */
    private int indexOfColor(java.awt.Color color) {
	if (color == null)
	    return indexOfColor(java.awt.Color.WHITE);
	int idx = palette.indexOf(color);
	if (idx < 0)
	    return indexOfColor(java.awt.Color.WHITE);
	return idx;
    }

    public void printColumns(Query query, List<String> names) {
	printSection(query.columns, names);
    }

    public void printGrid(Query query, List<String> names) {
	printSection(query.rows, names);
    }

    /**
     * Shared body of printColumns and printGrid, pairing names with the section's conditions by
     * index, so the section needs at least as many conditions as there are names. In plain mode
     * only the first cell is written and the footer is left out.
     */
    private void printSection(ConditionList section, List<String> names) {
        boolean plain = CellStyle2.isPlainMode();
        printEntries(section, names.size());

        for (int i = 0; i < names.size(); i++) {
            printCell(section.getCondition(i), names.get(i));
            if (plain)
                return;
        }

        printFooter();
    }

    /**
     * Only conditions that have a colour write a colour entry before their row start; adding 1
     * makes the position 1-based, so black is written as 1.
     */
    public void printEntries(ConditionList group, int count) {
	boolean plain = CellStyle2.isPlainMode();
	printHeader();

	for (int i = 0; i < count; i++) {
	    Condition cond = group.getCondition(i);
	    if (cond.color != null) {
		int color = indexOfColor(cond.color);
		out.printf(strings[26], 1 + color);
	    }
	    printRowStart(i);
	    if (plain)
		break;
	}

    }

    /**
     * A node's own colour wins, and its style's colour is used only when the node has none. In
     * plain mode the first loop writes nothing after the header, and the second prints only the
     * first node and then returns without a footer.
     */
    public void printTree(List<TreeNode> nodes) {
	boolean plain = CellStyle2.isPlainMode();
        printHeader();

        for (int i = 0; i < nodes.size(); i++) {
	    if (plain)
		break;
	    TreeNode node = nodes.get(i);
	    java.awt.Color color = node.getColor();
	    CellStyle2 style = node.getStyle();
	    if (color == null && style != null)
		color = style.getColor();
	    if (color != null) {
		int paletteIndex = indexOfColor(color);
		out.printf(strings[41], 1 + paletteIndex);
	    }
            printRowStart(i);
	}

	for (TreeNode node: nodes) {
	    printNode(node);
	    if (plain)
		return;
	}

	printFooter();
    }

    /**
     * Fixed preamble of fourteen templates, always written in this order before any row start.
     */
    private void printHeader() {
	out.print(strings[48]);
	out.print(strings[11]);
	out.print(strings[36]);
	out.print(strings[42]);
	out.print(strings[24]);
	out.print(strings[23]);
	out.print(strings[16]);
	out.print(strings[44]);
	out.print(strings[30]);
	out.print(strings[46]);
	out.print(strings[4]);
	out.print(strings[37]);
	out.print(strings[13]);
	out.print(strings[39]);
    }

    /**
     * Writes the same five templates for every row.
     */
    private void printRowStart(int i) {
	out.print(strings[33]);
	out.print(strings[47]);
	out.print(strings[7]);
	out.print(strings[38]);
	out.print(strings[17]);
    }


    public void printTitle(String objective) {
	out.printf(strings[45], Escaper.escape(objective));
    }

    public void printFooter() {
	out.println(strings[40]);
    }

    /**
     * Needs a non-null style on the condition. A hidden style adds a marker. Offset and width are
     * written for visible styles, and in plain mode for hidden ones too, with the offset left out
     * when it is zero. Bold and italic markers then come before the escaped name.
     */
    private void printCell(Condition condition, String name) {
	boolean plain = CellStyle2.isPlainMode();
	out.print(strings[10]);

	CellStyle2 style = condition.style;

	if (style.isHidden())
	    out.print(strings[9]);

	if (!style.isHidden() || plain) {
	    if (style.getOffset() != 0)
		out.printf(strings[29], style.getOffset());
	    out.printf(strings[34], style.getWidth());
	}

	out.print("");

	if (style.isBold())
	    out.print(strings[43]);
	if (style.isItalic())
	    out.print(strings[35]);
	
	out.printf(strings[27], Escaper.escape(name));
    }
    /**
     * A node without a child list is written as one labelled entry and, outside plain mode, the
     * method ends there. For a branch, every child except the last is followed by a separator
     * template and the last by a closing one. In plain mode only the first child is written,
     * ending with the closing template.
     */
    public void printNode(TreeNode decl) {
	boolean plain = CellStyle2.isPlainMode();
	if (decl.getChildren() == null) {
	    out.print(strings[2]);
	    printNodeLabel(decl);
	    out.printf(strings[25]);
	    if (!plain)
		return;
	}

	for (int i = 0; i < decl.getChildren().size(); i++) {
	    TreeNode child = decl.getChildren().get(i);
	    out.print(strings[6]);
	    printNodeLabel(child);

	    if (i < decl.getChildren().size() - 1) {
		out.printf(strings[0]);
		if (plain)
		    out.printf(strings[15]);
	    } else {
		out.printf(strings[15]);
	    }
	    if (plain)
		break;
	}
    }

    /**
     * Reads the node's style, so the node must have been built with the two-argument TreeNode
     * constructor. The width is always written, and the offset only when it is nonzero.
     */
    private void printNodeLabel(TreeNode decl) {
	if (decl.getStyle().isHidden()) {
	    out.print(strings[32]);
	}
	out.printf(strings[14], decl.getStyle().getWidth());

	if (decl.getStyle().getOffset() != 0) {
	    out.printf(strings[21], decl.getStyle().getOffset());
	}

	if (decl.getStyle().isBold()) {
	    out.print(strings[8]);
	}
	if (decl.getStyle().isItalic()) {
	    out.print(strings[1]);
	}

	out.print(' ');
        out.print(Escaper.escape(decl.getLabel()));
    }

    // encoded string table, decoded once when the class is loaded
    private static final String[] strings = new String[50];
    static {
	// The second run starts at the slot count returned by the first, so both runs fill the table
	// in consecutive slots, each with its own first length and salt.
	int count = decodeAll("", 5, 76, 0);
	decodeAll("", 6, 18, count);
    }

    // data holds chunks, each chunk after the first preceded by its length
    private static int decodeAll(String data, int firstLength, int salt, int count) {
	int length = data.length();
	int chunkLength = firstLength;
	// pos begins one before the data, so each pos++ skips the length character: the first chunk
	// starts at 0, and each later chunk starts one past its length character.
	int pos = -1;
	while (true) {
	    if (data.isEmpty()) return count;
	    pos++;
	    strings[count++] = decode(data.substring(pos, pos + chunkLength), salt);
	    pos += chunkLength;
	    if (pos >= length)
		return count;
	    // A chunk's length is stored as the code value of this character.
	    chunkLength = data.charAt(pos);
	}
    }

    /**
     * Each character is XORed with salt ^ key, where key cycles through seven constants by
     * position, so the eighth character reuses the first key. Results are interned.
     */
    private static String decode(String chunk, int salt) {
	char[] chars = chunk.toCharArray();
	int i = 0;
	do {
	    if (chunk.isEmpty()) return chunk;
	    int key;
	    switch (i % 7) {
	    case 0:
		key = 74;
		break;
	    case 1:
		key = 33;
		break;
	    case 2:
		key = 81;
		break;
	    case 3:
		key = 43;
		break;
	    case 4:
		key = 3;
		break;
	    case 5:
		key = 59;
		break;
	    default:
		key = 76;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ (salt ^ key));
	} while (++i < chars.length);
	return new String(chars).intern();
    }
}
