package app.tree;

import java.util.BitSet;

public class Category4 {
	private static final Category4[] values;
	
	private final String label;
	private final SymbolEntry flag;

	private static final String[] strings;

	static {
		// Decodes the string table: two encoded sources, each a run of length-prefixed chunks.
		String[] decoded = new String[5];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0003';
		int key = 76;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			if (source.isEmpty()) break;
			pos++;
			decoded[count++] = decodeChunk(source.substring(pos, pos + chunkLength), key);
			if ((pos += chunkLength) < sourceLength) {
				chunkLength = source.charAt(pos);
			} else if (!secondPart) {
				source = "";
				sourceLength = "".length();
				chunkLength = '\u0004';
				key = 10;
				secondPart = true;
				pos = -1;
			} else {
				break;
			}
		}
		strings = decoded;

		values = new Category4[5];

		values[0] = new Category4("", EntryRegistry2.getNullEntry());
		values[1] = new Category4("", EntryRegistry2.getBlankEntry());
		values[2] = new Category4("", EntryRegistry2.getVoidEntry());
		values[3] = new Category4(strings[3], EntryRegistry2.getNoneEntry());
		values[4] = new Category4(strings[2], EntryRegistry2.getEmptyEntry());
	}

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			if (chunk.isEmpty()) return chunk;
			int mask;
			switch (index % 7) {
			case 0:
				mask = 70;
				break;
			case 1:
				mask = 36;
				break;
			case 2:
				mask = 111;
				break;
			case 3:
				mask = 63;
				break;
			case 4:
				mask = 102;
				break;
			case 5:
				mask = 123;
				break;
			default:
				mask = 105;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private Category4(String label, SymbolEntry flag) {
		this.label = label;
		this.flag = flag;
	}

	public String getLabel() {
		return label;
	}
	
	public static void loadFlags(BitSet flags, Node markup) {
		int flag = AbstractItem.getFlagMask();
		if (markup.hasAttribute(strings[0])) {
			flags.clear();
			Iterable<String> symbols = StringSplitter.split(markup.getAttribute(strings[1]));
			for (String symbol : symbols) {
				SymbolEntry entry = Category4.flagByName(symbol);
				if (entry == null) {
					LogWindow.logLine(LogLevel.ERROR, strings[4] + symbol);
					if (flag == 0) {
						continue;
					}
				}
				flags.set(entry.getIndex());
				if (flag != 0) {
					break;
				}
			}
		}
	}

	public static SymbolEntry flagByName(String symbol) {
		int flag = AbstractItem.getFlagMask();
		for (Category4 f : Category4.getValues()) {
			if (symbol.equalsIgnoreCase(f.getLabel())) {
				return f.flag;
			}
			if (flag != 0) {
				break;
			}
		}
		return null;
	}

	private static Category4[] getValues() {
		return values;
	}
}
