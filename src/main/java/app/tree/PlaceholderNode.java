/*
 * Acts as the TreeNode4.NONE instance, which TreeNode4 builds with a null workspace. Every getter
 * here returns a fixed value. The name and identifier come from its own string table, and the
 * identifier ignores proxy. The label and base name share one message text. The short key, full
 * name and toString share the formatted text.
 */
package app.tree;

/**
 * Provides a safe default representation for an uninitialized element in the tree.
 * Accessing this object always yields a fixed value, preventing null-related failures.
 */
final class PlaceholderNode extends TreeNode4 {
	private final String emptyLabel = Messages.getString("");
	/**
	 * Built once from the label and shared by getShortKey, getFullName and toString.
	 */
	private final String emptyDisplay = String.format("", emptyLabel);
	
	PlaceholderNode(Workspace context) {
		super(context);
	}

	@Override
	public String getName() {
		return stringTable2[1];
	}

	@Override
	public String getIdentifier(boolean proxy) {
		return stringTable2[0];
	}

	@Override
	public String getLabel() {
		return emptyLabel;
	}

	@Override
	public String getBaseName() {
		return emptyLabel;
	}

	@Override
	public String getShortKey() {
		return emptyDisplay;
	}

	@Override
	public String getFullName() {
		return emptyDisplay;
	}

	@Override
	public String toString() {
		return emptyDisplay;
	}

	@Override
	public int getIndex() {
		// Being negative, this makes TreeNode4.canModify treat the node as unindexed.
		return -1;
	}
	
	private static final String[] stringTable2;

	static {
		// Fills two slots with the same chunk scheme as TreeNode4, using seed 93 and a first chunk
		// length of 4.
		String[] h = new String[2];
		int hi = 0;
		String hblock = "";
		int hbi = hblock.length();
		int hbp = -1;
		char hbs = 4;
		while (true) {
			if (hblock.isEmpty()) break;
			hbp++;
			char[] chars = hblock.substring(hbp, hbp + hbs).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0: mask = 59; break;
				case 1: mask = 111; break;
				case 2: mask = 14; break;
				case 3: mask = 89; break;
				case 4: mask = 49; break;
				case 5: mask = 7; break;
				default: mask = 64; break;
				}
				chars[j] = (char) (chars[j] ^ (93 ^ mask));
			}
			h[hi++] = new String(chars).intern();
			hbp += hbs;
			if (hbp < hbi) {
				hbs = hblock.charAt(hbp);
			} else
				break;
		}
		stringTable2 = h;
	}
}
