/*
 * Writes an HTML report to a PrintWriter as a TextWriter subclass, turning document callbacks such
 * as beginTag, beginHeading, list, span and element calls into printed tags. All tag text comes
 * from a static string table that a static initializer fills before any instance exists. Paragraph
 * text goes through writeWithState, setSink and restoreSink, which wraps it according to the block
 * flag, the list level and the highlight, indent and spacing settings. The element writers read
 * the PageLayout set by setFormat, setLevel or writeScaled, and move the charIndex and columnPos
 * cursors forward.
 */
package app.tree;

import java.awt.Color;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Stack;

public class HtmlReportWriter extends TextWriter {
	private PrintWriter out;
	/* Current state variables */
	private boolean highlighted = false;
	/**
	 * A value of -1 means no list is open; restoreSink tests for a value of at least 0 to pick the
	 * list item wrapper.
	 */
	private int listLevel = -1;
	/**
	 * Keeps the levels of enclosing lists: writeChar pushes one and endList pops one, so nested
	 * lists restore their parent level.
	 */
	private final Stack<Integer> levelStack = new Stack<Integer>();
	private final int maxLevels = 200;

	/**
	 * Set by writeScaled and cleared by startList; in restoreSink it takes priority over the list
	 * level.
	 */
	private boolean inBlock = false;
	private int currentId = -1;
	private String lastLabel = "";

	private int counter = 0;
	private boolean numbered = true;
	/**
	 * Heading counters for levels 1 to 10, so beginHeading needs a level in that range or it
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private int[] itemCounts = new int[10];
	/**
	 * Lines that beginTag prints in order; the empty entries come out as blank lines.
	 */
	private String[] headerParts;

	/**
	 * Built lazily by textAt and reused on later calls.
	 */
	private String spacePadding;
	/* Output format description */
	/** Text Object representing the current output format. */
	private PageLayout format;
	/** The current index into 'format.label'. */
	private int charIndex;
	/** The current column position for character output */
	private int columnPos;

	private static final String[] table;

	/**
	 * The static initializer runs before any constructor, so table is already filled when these
	 * parts are picked out.
	 */
	public HtmlReportWriter(PrintWriter out) {
		this.headerParts = new String[] {
			table[97], table[66], table[58], table[19], table[61], table[46], "",
			table[10], table[36], table[18], table[23], table[111], table[91], "",
			table[68], table[25], table[69], table[44], table[27], table[73], "",
			table[86], table[25], table[31], table[44], table[27], table[73], "",
			table[51], table[25], table[12], table[44], table[27], table[73], "",
			table[30], table[25], table[75], table[44], table[27], table[73], "",
			table[43], table[25], table[45], table[44], table[27], table[73], "",
			table[40], table[25], table[45], table[44], table[27], table[73], "",
			table[13], table[25], table[45], table[44], table[27], table[73], "",
			table[101], table[25], table[45], table[44], table[27], table[73], "",
			table[7], table[25], table[92], table[44], table[27], table[73], "",
			table[65], table[25], table[78], table[44], table[15], table[73], "",
			table[85], table[25], table[59], table[44], table[27], table[73], "",
			table[87], table[25], table[11], table[44], table[27], table[73], "",
			table[9], table[25], table[78], table[44], table[27], table[73], "",
			table[74], table[25], table[54], table[44], table[27], table[73], "",
			table[62], table[25], table[84], table[44], table[27], table[73], "",
			table[81], table[25], table[45], table[44], table[27], table[73], "",
			table[41], table[25], table[45], table[44], table[27], table[73], "",
			table[14], table[25], table[45], table[44], table[27], table[73], "",
			table[21], table[25], table[45], table[44], table[27], table[73], "",
			table[64] };
		this.out = out;
		this.numbered = true;
	}

	@Override
	public String textAt(int pos) {
		// Builds a padding string of 20 NUL characters on the first call only.
		if (spacePadding == null) {
			char[] buff = new char[20];
			Arrays.fill(buff, '\0');
			spacePadding = new String(buff);
		}
		switch (pos) {
			case 0:
				return "";
			case 1:
				return "";
			case 2:
				return table[24];
			case 3:
				return table[105];
			case 4:
				return table[28];
			default:
				// For pos 5 to 20 this returns that many NUL characters; a negative pos or one
				// above 20 throws StringIndexOutOfBoundsException.
				return this.spacePadding.substring(0, pos);
		}
	}

	@Override
	public void beginLink(String id, String className, String label) {
	}

	@Override
	public void endLink(String id, String className, String label) {
	}

	@Override
	public void beginTag(String tagName) {
		// Prints the fixed preamble, then the escaped tag name, then every header part, and then
		// the closing lines.
		out.println(table[106]);
		out.println(table[83]);
		out.println(table[56]);
		out.println(table[32]);
		out.println(table[20] + escapeHtml(tagName) + table[77]);
		String[] headerParts = this.headerParts;

		for (String s : headerParts) {
			out.println(s);
		}

		out.println(table[67]);
		out.println("");
		out.println(table[57]);
	}

	@Override
	public void endTag(String tagName) {
		out.println(table[39] + escapeHtml(tagName) + table[112]);
	}

	@Override
	public void writeRaw(String source) {
		// The source text is escaped, so any markup characters in it are written as entities.
		out.println(table[108] + escapeHtml(source) + table[112]);
	}

	@Override
	public void beginHeading(int level, String content) {
		String levelVal = "" + level;
		// Counts this heading at its level before the address is built, so the current heading is
		// included in its own number.
		itemCounts[level - 1]++;
		String address = "";
		if (numbered) {
			for (int i = 0; i < level; i++) {
				// The counters are joined with no separator: level 1, then level 2, then level 2
				// again give addresses "1", "11" and "12", and a following level 1 gives "2".
				address += ("" + itemCounts[i] + "");
			}
		}
		out.printf(table[71], levelVal, address, escapeHtml(content), levelVal);
		// reset the counters on the headings at lower levels
		for (int i = level; i < itemCounts.length; i++)
			itemCounts[i] = 0;
	}

	@Override
	public void endHeading(int level, String content) {
		String title = table[38] + level + "";
		out.printf(table[104], title, escapeHtml(content));
	}

	@Override
	public void lineBreak() {
		// Clears the highlight, so the next paragraph written through restoreSink gets no
		// highlight style part.
		this.highlighted = false;
	}

	@Override
	public void horizontalRule() {
		// Turns the highlight on for the following paragraphs until lineBreak clears it.
		this.highlighted = true;
	}

	@Override
	public void writeNumber(double value) {
		LabelStyles newState = new LabelStyles(state);
		// centimetres to points
		int width = (int)Math.round(value * 28.346456692913385);
		newState.setIndent(width);
		// Pushes a copy of the current state with the new indent; endBlock pops it, so the two
		// calls must be paired.
		pushState(newState);
	}

	@Override
	public void endBlock() {
		popState();
	}

	@Override
	public void writeChar(int level) {
		// Saves the enclosing level before switching to the new one, so endList can restore it.
		levelStack.push(listLevel);
		listLevel = level;
		out.println(table[53]);
	}

	@Override
	public void endList() {
		out.println(table[8]);
		if (levelStack.empty()) {
			// With no saved level, endList returns to the no-list state instead of throwing on an
			// empty stack.
			listLevel = -1;
		}
		else {
			listLevel = levelStack.pop();
		}
	}

	@Override
	public TextBuilder currentSink() {
		// A new paragraph is created from the current state on every call, so no text is carried
		// over between calls.
		return createSinkFor(state);
	}

	@Override
	public TextBuilder createSinkFor(LabelStyles s) {
		return new DefaultParagraph(s);
	}

	@Override
	public void setLevel(int level) {
		// This layout is replaced at once by writeScaled, which builds the same one with a start
		// of 0.
		format = new PageLayout(0.0, 1, level, "", "", "");
		writeScaled(level, 0);
	}

	@Override
	public void writeScaled(int id, double startX) {
		format = new PageLayout(startX, 1, id, "", "", "");
		// From now on restoreSink uses the block wrapper until startList clears this flag.
		inBlock = true;
		out.println(table[16]);
	}

	@Override
	public void startList() {
		inBlock = false;
		out.println(table[34]);
	}

	@Override
	public void startTable() {
		writeCharFormat();
	}

	@Override
	public void endTable() {
		writeLineBreakTag();
	}

	@Override
	public void beginSpan(String id) {
		// The id is written as the text of a paragraph in the span-open state.
		writeWithState(LabelStyles.SPAN_OPEN, id);
	}

	@Override
	public void endSpan(String id) {
		writeWithState(LabelStyles.SPAN_CLOSE, id);
	}

	@Override
	public void writeWithState(LabelStyles s, String value) {
		// Fills a new sink with the value and passes it through setSink, so it is printed at once
		// by restoreSink.
		TextBuilder v = createSinkFor(s);
		v.appendText(value);
		setSink(v);
	}

	@Override
	public void setSink(TextBuilder s) {
		restoreSink(s);
	}

	@Override
	public void flush() {
		out.println(table[72]);
		out.println(table[48]);
	}

	@Override
	public void writeTitle(String title) {
		// Writes the title as given, with no escaping and no line end.
		out.write(title);
	}

	@Override
	public void restoreSink(TextBuilder s) {
		// The wrapper is chosen in this order: block first, then list, and otherwise a paragraph
		// with an optional style attribute.
		if (inBlock) {
			out.print(table[89]);
		}
		else if (listLevel >= 0) {
			out.print(table[29]);
		}
		else {
			LabelStyles m = s.getState();
			String styleAtt = "";

			if (m.getIndent() != 0) {
				// Whichever style part comes first supplies the attribute prefix; with indent 71,
				// spacing 0 and no highlight the result is the table[80] prefix, table[26], "71"
				// and table[35].
				if (styleAtt.length() == 0) styleAtt = table[80];
				styleAtt = styleAtt + table[26] + (m.getIndent()) + table[35];
			}

			if (m.getSpacing() != 0) {
				if (styleAtt.length() == 0) styleAtt = table[4];
				styleAtt = styleAtt + table[102] + (m.getSpacing()) + table[98];
			}

			if (highlighted) {
				if (styleAtt.length() == 0) styleAtt = table[4];
				styleAtt = styleAtt + table[37];
				styleAtt = styleAtt + table[99];
			}

			if (styleAtt.length() > 0) {
				styleAtt = styleAtt + "";
			}

			out.println(table[100] + styleAtt + "");
		}
		// The sink's text is printed as it is; escaping is not done here.
		out.print(s.toString());
		// The closing tag is chosen by the same tests as the opening one, so the two match.
		if (inBlock) out.println(table[94]);
		else if (listLevel >= 0) out.println(table[107]);
		else out.println(table[33]);
	}

	/**
	 * Replace the internal page format and write its opening tag.
	 *
	 * @param c the new page format.
	 */
	public void setFormat(PageLayout c) {
		format = c;
		String widthAtt = table[50] + c.points + table[63];
		String colAtt = table[90] + c.column + "";
		out.println(table[47] + widthAtt + " " + colAtt + "");
		// Resets both cursors so the first cell and the first element use the first code of the
		// new layout.
		charIndex = 0;
		columnPos = 0;
	}

	/** Write the next character tag, aligned by the current character of 'format.label'. */
	public void writeCharFormat() {
		String colAtt = table[96];
		if (format != null) {
			// Indexes past the end of the label keep using its last character; an empty label
			// makes the index -1, and charAt throws.
			int idx = Math.min(charIndex, format.label.length() - 1);
			char c = format.label.charAt(idx);
			colAtt = table[55];
			// Only 't', 'c' and 'b' add an alignment part; any other character leaves the base
			// attribute alone.
			if (c == 't') colAtt = colAtt + table[42];
			if (c == 'c') colAtt = colAtt + table[17];
			if (c == 'b') colAtt = colAtt + table[6];
			colAtt = colAtt + "";
		}
		out.println(table[1] + colAtt + "");
		charIndex++;
		// Resets the element cursor, so each new cell starts again at the first code of
		// format.unit or format.format.
		columnPos = 0;
	}

	/** Write a line break tag */
	public void writeLineBreakTag() {
		out.println(table[5]);
	}

	public void writeOpenElement() {
		writeOpenElementColor(null);
	}

	/** Insert an open tag for a new element */
	private void writeOpenElementColor(Color c) {
		// Needs a layout set beforehand and a non-empty unit string; the clamp reuses the last
		// code once columnPos passes the end.
		int idx = Math.min(this.columnPos, format.unit.length() - 1);
		char code = format.unit.charAt(idx);
		String attr = styleFor(code);
		// the colour attribute is left out when no colour is given
		String bclAtt = formatColor(table[76], c);
		out.print(table[60] + attr + bclAtt + "");
		// Moves the cursor forward so the next element reads the next code.
		columnPos++;
	}

	public void writeCloseElement() {
		out.println(table[2]);
	}

	/** Insert an open tag for a new alternative element. */
	public void writeOpenAltElement() {
		writeOpenAltElementColor(null);
	}

	private void writeOpenAltElementColor(Color c) {
		// Same as the plain element, but the alignment code comes from format.format.
		int idx = Math.min(this.columnPos, format.format.length() - 1);
		char code = format.format.charAt(idx);
		String attr = styleFor(code);
		String bclAtt = formatColor(table[95], c);
		out.print(table[0] + attr + bclAtt + "");
		columnPos++;
	}

	/** Insert an open tag for a new element with two colour attributes. */
	private void writeBothColors(Color c, Color c2) {
		int idx = Math.min(this.columnPos, format.format.length() - 1);
		char code = format.format.charAt(idx);
		String attr = styleFor(code);
		String bclAtt = formatColor(table[95], c);
		String bcl2Att = formatColor(table[22], c2);
		out.print(table[82] + attr + bclAtt + bcl2Att + "");
		columnPos++;
	}

	private String styleFor(char code) {
		// 'l', 'c' and 'r' add an alignment part; any other code leaves only the base attribute.
		String attr = table[49];
		if (code == 'l') attr = attr + table[79];
		if (code == 'c') attr = attr + table[70];
		if (code == 'r') attr = attr + table[93];
		attr = attr + "";
		return attr;
	}

	public static String formatColor(String attrName, Color c) {
		if (c == null) return "";
		// Masking drops the alpha byte: Color(255, 0, 0) has getRGB 0xFFFF0000, and 0xFF0000 is
		// what gets formatted.
		return String.format(table[52], attrName, (c.getRGB() & 0x00FFFFFF));
	}

	/** Insert the close tag for an alternative element */
	public void writeCloseAltElement() {
		out.println(table[3]);
	}

	/** The 'writeElement' goes like this *: writeOpenElement, text, writeCloseElement */
	public void writeElement(String content) {
		// Opens the element with no colour, so its alignment comes from the code at the current
		// column.
		writeOpenElement();
		out.print(escapeHtml(content));
		writeCloseElement();
	}

	/** The 'writeAltElement' goes like this *: writeOpenAltElement, text, writeCloseAltElement */
	public void writeAltElement(String content) {
		writeOpenAltElement();
		out.print(escapeHtml(content));
		writeCloseAltElement();
	}

	/**
	 * Write an element tag which has -two- colours as its attribute value.
	 *
	 * @param label the element text
	 * @param a the first colour
	 * @param b the second colour
	 */
	public void writeBicolorElement(String label, Color a, Color b) {
		// The element's alignment comes from format.format at the current column, and each colour
		// attribute is left out when its colour is null.
		writeBothColors(a, b);
		out.print(escapeHtml(label));
		writeCloseAltElement();
	}

	static String escapeHtml(String s) {
		// A null input gives an empty string instead of throwing.
		if (s == null) return "";

		boolean noSpecialChars = true;
		for (char ch : s.toCharArray()) {
			// The characters 0 and 1 are replaced as well, so NUL padding like that returned by
			// textAt is never written as a raw character.
			if (ch == 0 || ch == 1 || ch == '<' || ch == '>' || ch == '&') {
				noSpecialChars = false;
				break;
			}
		}

		// if nothing to escape then return original string
		if (noSpecialChars) {
			// Returns the same instance when nothing needs replacing, which avoids building a
			// copy.
			return s;
		}

		// build escaped string
		StringBuilder buff = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch == 0) {
				buff.append(table[110]);
			}
			else if (ch == 1) {
				buff.append(table[113]);
			}
			else if (ch == '<') {
				buff.append(table[109]);
			}
			else if (ch == '>') {
				buff.append(table[103]);
			}
			else if (ch == '&') {
				buff.append(table[88]);
			}
			else {
				buff.append(ch);
			}
		}
		return buff.toString();
	}

	@Override
	TextBuilder createDefaultSink() {
		return new DefaultParagraph(state);
	}

	// decodes the string table from two packed parts; each chunk is preceded by its length
	static {
		// Sized 114 because table[113] is the highest index used in the class.
		String[] t = new String[114];
		int ti = 0;
		String ba = "";
		int bn = ba.length();
		int bs = 3;
		int bi = -1;
		int key = 74;
		boolean lastPart = false;
		while (true) {
			if (ba.isEmpty()) break;
			bi++;
			// bi first points at a length character and is moved past it, so the chunk is the bs
			// characters that follow it; the first chunk of each part uses the starting length
			// instead.
			char[] ca = ba.substring(bi, bi + bs).toCharArray();
			int bx = 0;
			do {
				// Each character is XORed with the key combined with one of seven constants,
				// chosen by its position in the chunk modulo 7.
				ca[bx] ^= (key ^ (bx % 7 == 0 ? 59 : bx % 7 == 1 ? 112 : bx % 7 == 2 ? 47 : bx % 7 == 3 ? 101 : bx % 7 == 4 ? 28 : bx % 7 == 5 ? 48 : 30));
				bx++;
			} while (bx < ca.length);
			t[ti++] = new String(ca).intern();
			bi += bs;
			if (bi < bn) {
				// The character right after a chunk gives the length of the next chunk.
				bs = ba.charAt(bi);
				continue;
			}
			if (lastPart) break;
			ba = "";
			bn = ba.length();
			// The second part starts with its own length and key; lastPart makes the loop stop
			// once that part is used up.
			bs = 4;
			bi = -1;
			key = 4;
			lastPart = true;
		}
		table = t;
	}
}
