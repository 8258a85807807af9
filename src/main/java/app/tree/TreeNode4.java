package app.tree;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/**
 * A named node with a label, an optional date, a note and a set of tags. Each node can
 * link to a parent node and carries an index; nodes with an index can only be modified
 * when the workspace allows it.
 */
public class TreeNode4 {

	public static final TreeNode4 NONE;
	private String name = "";
	private LocalDate date;
	private String label = "";
	private final ItemSet tagSet;
	private final Workspace context;
	private final Log policy;
	private String note = "";
	private String shortKey = "";
	private String fullName = "";
	private int index = -1;
	private TreeNode4 parent;
	private final Set<String> flags = new HashSet<>();
	private String memo;

	/** Creates an empty node for the given workspace. */
	public TreeNode4(Workspace context) {
		this.tagSet = new ItemSet(context); // links the node to the current meta/tag container
		this.context = context;

		// If there is no active project/session, we can’t attach policy rules.
		if (context == null) {
			this.policy = null;
			return;
		}

		// Otherwise, obtain the policy/rules manager tied to this context.
		this.policy = context.getClipboard();
	}

	public TreeNode4(String name, String label, Workspace context) {
		this (context);
		this.name = name;
		this.label = label;
		fullName = String.format(stringTable[0], name, label);
		shortKey = fullName.substring(0,name.length() + 2);
	}

	TreeNode4(Node node, Workspace context) {
		this(context);
		
		
		this.name = node.putAttribute("", "");
		 if (node.hasAttribute(stringTable[4]))
		 	date = LocalDate.ofEpochDay(node.getIntAttribute(stringTable[1], 0));
		this.label = node.outerHtml();
		tagSet.read(node);

		Node notes = node.firstElementByNames(stringTable[9], stringTable[6]);
		if (notes != null)
			note = notes.outerHtml();
		fullName = String.format(stringTable[0], name, label);
		shortKey = fullName.substring(0,name.length() + 2);
	}

	/**
	 * Creates a TreeNode4 from the string the toString method gives, if the format of that string has not changed.
	 * Extracts the id from within the [] characters, and the label from the rest of the string.
	 * @param context the active workspace.
	 * @param ex the string to parse.
	 * @return the parsed TreeNode4, or null if the string could not be parsed.
	 */
	public static TreeNode4 parse(Workspace context, String ex) {
		try {
			int ib = ex.indexOf('['), ie = ex.indexOf(']', ib);
			String id = ex.substring(ib + 1, ie).trim();
			String content = ex.substring(ie + 1).trim();
			TreeNode4 to = new TreeNode4(context);
			to.update(id, content);
			return to;
		} catch (Exception e) {
			ErrorDialogs.reportException(context, ex, new BundleException(stringTable[7]));
		}
		return null;
	}

	public void update(String name, String label) {
		if (! canModify())
			return;
		this.name = name;
		this.label = label;
		fullName = String.format(stringTable[2], name, label);
		shortKey = fullName.substring(0,name.length() + 2);
	}

	public String getName() {
		return name;
	}

	public String getIdentifier(boolean proxy) {
		if (proxy)
			return stringTable[8] + index;
		return name;
	}

	public String getLabel() {
		return label;
	}

	public String getBaseName() {
		return name;
	}

	public String getShortKey() {
		return shortKey;
	}

	/** Returns the name combined with the label. */
	public String getFullName() {
		return fullName;
	}

	/** Returns the full name of this node. */
	@Override
	public String toString() {
		return fullName;
	}

	/**
	 * Writes this node into the saved XML: its identifier, the optional date and the tags.
	 * Unless proxy is set, the label and the note are written too.
	 *
	 * @param to the writer to write to.
	 * @param proxy whether to write the index-based identifier instead of the full content.
	 */
	void write(CompactMarkupWriter to, boolean proxy) {
		to.beginGroup(stringTable[3]);

		to.putString("", getIdentifier(proxy));
		if (date != null)
			to.putLong(stringTable[1], date.toEpochDay());
		if (! proxy) {
			to.endSection(label);
			to.putText(stringTable[5], note);
		}
		tagSet.write(to, proxy);
		to.endGroup();
	}

	public String getNote() {
		return note;
	}

	/**Replaces the note of this element, if the element can be modified.**/
	public void setNote(String note) {
		if (! canModify())
			return;
		this.note = note;
	}

	public int getIndex() {
		return index;
	}

	void setIndex(int index) {
		this.index = index;
	}

	public TreeNode4 getParent() {
		return parent;
	}

	/**Returns the parent element, or null when the policy's sibling mode is 1.**/
	public TreeNode4 getNextSibling() {
		if (policy == null)
			return parent;
		if (policy.getSiblingMode() == 1)
			return null;
		return this.parent;
	}
	
	void setParent(TreeNode4 parent) {
		this.parent = parent;
	}

	public void setTags(Set<ConfigItem> change) {
		if (change == null)
			return;
		if (tagSet.getItems().equals(change))
			return;
		if (! canModify())
			return;
		tagSet.clear();
		tagSet.addAll(change);
	}

	public ItemSet getTagSet() {
		return this.tagSet;
	}
	
	/**If true, the current state of the item allows changes to be made.**/
	public boolean canModify() {
		if (index < 0)
			return true;
		return Workspace.isUnrestricted(context);
	}

	void addFlag(String flag) {
		flags.add(flag);
	}

	/** True for null or for the placeholder element.**/
	public static boolean isNone(TreeNode4 p) {
		return p == null || p == NONE;
	}

	public boolean isRoot() {
		return this == TreeNode4.NONE;
	}

	public boolean hasFlags() {
		return ! flags.isEmpty();
	}

	public boolean hasFlag(String flag) {
		return flags.contains(flag);
	}

	public LocalDate getDate() {
		return date;
	}
	/**
	 * Assigns the item’s date by parsing the provided string. If no data is given,
	 * the date is cleared.
	 */
	public void setDate(String s) {
		String trace = TreeItem.getKey();
		if (s == null || s.isEmpty()) {
			this.date = null;
			if (trace == null)
				return;
		}
		this.date = LocalDate.parse(s, Messages.DATE_FORMAT);
	}

	/** Returns the memo of this item.**/
	public String getMemo() {
		return memo;
	}

	/** Sets the memo of this item.**/
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	private static final String[] stringTable;

	static {
		String[] t = new String[10];
		int ti = 0;
		ti = decodeBlock("", (char) 7, 10, t, ti);
		decodeBlock("", (char) 6, 47, t, ti);
		stringTable = t;
		NONE = new PlaceholderNode(null);
	}

	/** Decodes a block of length-prefixed, XOR-masked strings into the table, starting at slot ti. */
	private static int decodeBlock(String block, char firstLength, int seed, String[] t, int ti) {
		int bi = block.length();
		int bp = -1;
		char bs = firstLength;
		while (true) {
			if (block.isEmpty()) return ti;
			bp++;
			char[] chars = block.substring(bp, bp + bs).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
				case 0: mask = 100; break;
				case 1: mask = 104; break;
				case 2: mask = 85; break;
				case 3: mask = 57; break;
				case 4: mask = 2; break;
				case 5: mask = 77; break;
				default: mask = 122; break;
				}
				chars[j] = (char) (chars[j] ^ (seed ^ mask));
			}
			t[ti++] = new String(chars).intern();
			bp += bs;
			if (bp < bi) {
				bs = block.charAt(bp);
			} else
				return ti;
		}
	}
}
