/*
 * Base for the rule writers that format elements, references and tags and render columns. Its
 * static methods pick a writer or a default name list by comparing a name with entries of the
 * decoded string table. create tests four entries and returns null when none match. namesFor tests
 * five and returns an empty list on no match. The static indexes array is shared state, cleared
 * when the class loads and replaced through setIndexes.
 */
package app.tree;

import java.util.Collections;
import java.util.List;

public abstract class DocTypeHandler {
	private static int[] indexes;
	private static final String[] strings;
	
	// Decodes the string table: two segments of length-prefixed chunks, each char XOR-ed with a key and a 7-entry mask
	static {
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = 8;
		int offset = -1;
		// indexes is cleared when the class loads, before the table is decoded.
		setIndexes((int[]) null);
		int key = 47;
		boolean secondPart = false;
		
		while (true) {
			if (data.isEmpty()) break;
			offset++;
			
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			
			int index = 0;
			
			do {
				int mask;
				
				switch (index % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 58;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 33;
					break;
				case 4:
					mask = 106;
					break;
				case 5:
					mask = 89;
					break;
				default:
					mask = 55;
					break;
				}
				
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				
				index++;
			} while (index < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			offset += chunkLength;
			
			if (offset < dataLength) {
				// As in the first segment, the char after each chunk gives the next chunk's
				// length.
				chunkLength = data.charAt(offset);
				
				continue;
			}
			
			if (secondPart) {
				break;
			}
			
			data = "";
			
			dataLength = "".length();
			
			chunkLength = 8;
			
			offset = -1;
			
			key = 10;
			
			secondPart = true;
		}
		
		strings = decoded;
	}
	
	public static DocTypeHandler create(BaseEvaluator editor) {
		// Entries are tested in a fixed order and the first match wins; equalsIgnoreCase means
		// case does not matter.
		String name = editor.getRule().getName().toLowerCase();
		
		if (name.equalsIgnoreCase(strings[9])) {
			return new KeepRuleWriter(editor);
		}
		if (name.equalsIgnoreCase(strings[0])) {
			return new ObfuscationRuleWriter(editor);
		}
		if (name.equalsIgnoreCase(strings[5])) {
			return new ReflectionRuleWriter(editor);
		}
		if (name.equalsIgnoreCase(strings[8])) {
			return new ResourceRuleWriter(editor);
		}
		
		return null;
	}
	
	public static boolean matches(Topic item) {
		// A prefix test on the lower-cased name, so it matches only if the table entry is itself
		// lower-case.
		return item.getName().toLowerCase().startsWith(strings[2]);
	}
	
	/**
	 * Gives exactly the same result as matches.
	 */
	public static boolean supports(Topic item) {
		return matches(item);
	}
	
	public static List<String> namesFor(String name) {
		if (name.equalsIgnoreCase(strings[6])) {
			return KeepRuleWriter.defaultNames();
		}
		if (name.equalsIgnoreCase(strings[7])) {
			return ObfuscationRuleWriter.defaultNames();
		}
		if (name.equalsIgnoreCase(strings[4])) {
			return ReflectionRuleWriter.defaultNames();
		}
		if (name.equalsIgnoreCase(strings[3])) {
			return ResourceRuleWriter.defaultNames();
		}
		if (name.equalsIgnoreCase(strings[1])) {
			return ManifestRuleWriter.defaultNames();
		}
		
		return Collections.emptyList();
	}
	
	public abstract String formatElement(Node2 item);
	
	public abstract String formatReference(TreeNode4 value);
	
	public abstract String formatTag(GroupNode2 tag, TreeNode4 value);
	
	public abstract AccessResult render(ColumnFormat mode, TreeNode5 column);
	/**
	 * Static, so a single array is shared by every handler.
	 */
	public static void setIndexes(int[] indexes) { DocTypeHandler.indexes = indexes; }
	public static int[] getIndexes() { return indexes; }
}
