/*
 * Sets the context's output from one configuration item chosen by the entry. The item named by an
 * attribute is looked up in the workspace, or the context's default item is used when no name is
 * given. The entry's lower-cased tag then decides whether the output is the item's name, its
 * value, or a pattern formatted against the item.
 */
package app.tree;

public class ResultApplier {

	public static void apply(ProjectContext2 context) {
		ConfigElement entry = context.getEntry();
		// The pattern falls back in order: the attribute value, then the entry's outerHtml when
		// the attribute is null, then the context's default name when the result is null or empty.
		String pattern = ConfigParsers.findFirstValue(entry, names[0]);
		if (pattern == null) {
			pattern = entry.outerHtml();
		}
		if (pattern == null || pattern.isEmpty()) {
			pattern = context.defaultName();
		}
		String tag = entry.nodeName().toLowerCase();
		String refName = ConfigParsers.findFirstValue(entry, names[1], names[6], names[2]);
		// With no reference name the default item is used. A name that is given but does not
		// resolve in the workspace leaves the output unchanged.
		if (refName == null) {
			ConfigItem item = context.getDefaultItem();
			applyResult(context, pattern, tag, item);
			return;
		}
		// Trimming keeps surrounding whitespace out of the name passed to the lookup.
		refName = refName.trim();

		ConfigItem item = Lookup.lookupConfigItem(context.getWorkspace(), refName);
		if (item != null) {
			applyResult(context, pattern, tag, item);
		}
	}

	private static void applyResult(ProjectContext2 context, String pattern, String tag, ConfigItem item) {
		String[] guard = ProjectContext2.guardTokens();
		// A null item can only arrive here through the default-item path, and it sets a fixed
		// output taken from the names table.
		if (item == null) {
			context.setOutput(names[7]);
			if (guard != null) {
				return;
			}
		}
		// Tags are tested in order: names[4] outputs the item's name, names[5] its value, and
		// names[3] the pattern formatted by formatSpan. Any other tag leaves the output untouched.
		if (tag.equals(names[4])) {
			context.setOutput(item.getName());
			if (guard != null) {
				return;
			}
		}
		if (tag.equals(names[5])) {
			context.setOutput(item.getValue());
			if (guard != null) {
				return;
			}
		}
		if (tag.equals(names[3])) {
			String value = MessageFormatter.formatSpan(pattern, item);
			context.setOutput(value);
		}
	}

	private static final String[] names;
	// Decodes the string table; every segment after the first is preceded by its length.
	static {
		String[] a = new String[8];
		int idx = 0;
		String tok = "";
		int tokLen = tok.length();
		int chunk = 4;
		int key = 45;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			if (tok.isEmpty()) break;
			pos++;
			char[] chars = tok.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				chars[k] = (char)(chars[k] ^ (key ^ switch(k % 7) {
				case 0: yield 88;
				case 1: yield 100;
				case 2: yield 12;
				case 3: yield 78;
				case 4: yield 8;
				case 5: yield 66;
				default: yield 126;
				}));
				k++;
			} while (k < chars.length);
			a[idx++] = new String(chars).intern();
			if ((pos += chunk) < tokLen) {
				chunk = tok.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			tok = ""; tokLen = tok.length(); chunk = 4; key = 90; pos = -1;
			secondPart = true;
		}
		names = a;
	}

}
