/*
 * Routes one configuration element to a handler chosen by its lower-cased tag name. Two handlers
 * remove a single item or attribute from the shared ProjectContext2. The other two resolve a list
 * of names against the workspace and store the resulting list back on the context. The constructor
 * captures the context, the element and the context's workspace once, and every handler reads from
 * those fields. Tag names are compared with entries of the names table, which the static
 * initializer fills before any instance exists.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class CommandDispatcher2 {
	private final ProjectContext2 context;
	private final ConfigElement entry;
	private final Workspace store;

	CommandDispatcher2(ProjectContext2 context, Node node) {
		this.context = context;
		// The cast is unchecked, so passing a Node that is not a ConfigElement throws
		// ClassCastException at construction.
		this.entry = (ConfigElement) node;
		this.store = context.getWorkspace();
	}

	void dispatch() {
		// Each tag test is a separate if rather than an else-if, so one call can run more than one
		// handler. names[1] and names[5] both lead to handleSingleItem, and names[10] and names[2]
		// both lead to handleItemList.
		String tag = entry.nodeName().toLowerCase();
		if (tag.equals(names[1])) {
			handleSingleItem();
		}
		if (tag.equals(names[10])) {
			handleItemList();
		}
		if (tag.equals(names[6])) {
			handleSingleResult();
		}
		if (tag.equals(names[14])) {
			handleResultList();
		}
		if (tag.equals(names[5])) {
			handleSingleItem();
		}
		if (tag.equals(names[2])) {
			handleItemList();
		}
	}

	private void handleSingleResult() {
		// The attribute name is read from the entry under three candidate keys. If no attribute of
		// that name is found, the method returns and the context is left unchanged.
		String attrName = ConfigParsers.findFirstValue(entry, names[15], names[8], names[3]);
		TreeNode4 attr = context.findAttribute(attrName);
		if (attr == null) {
			return;
		}
		context.removeAttribute(attr);
	}

	private void handleResultList() {
		// Each list part is resolved against the workspace, not the context. Parts that do not
		// resolve are skipped without error, so results keeps only the found attributes in list
		// order. The list is still stored when it is empty.
		List<TreeNode4> results = new ArrayList<>();
		String[] guard = ProjectContext2.guardTokens();
		String listStr = ConfigParsers.findFirstValue(entry, names[13], names[17], names[19]);
		for (String part : Splitter.split(listStr)) {
			TreeNode4 attr = Lookup.lookupAttribute(store, part);
			if (guard == null) {
				return;
			}
			if (attr != null) {
				results.add(attr);
			}
			if (guard == null) {
				break;
			}
		}
		context.setAttributeResults(results);
	}

	private void handleSingleItem() {
		// The item name is read under four candidate keys. An item that cannot be found makes this
		// a no-op rather than an error.
		String itemStr = ConfigParsers.findFirstValue(entry, names[12], names[9], names[7], names[11]);
		TreeNode5 item = context.findItem(itemStr);
		if (item == null) {
			return;
		}
		context.removeItem(item);
	}

	private void handleItemList() {
		String[] guard = ProjectContext2.guardTokens();
		// This mirrors handleResultList for items: unresolved parts are dropped, and the list of
		// found items replaces the context's item results.
		List<TreeNode5> results = new ArrayList<>();
		String listStr = ConfigParsers.findFirstValue(entry, names[18], names[0], names[16], names[4]);
		for (String part : Splitter.split(listStr)) {
			TreeNode5 item = Lookup.lookupItem(store, part);
			if (guard == null) {
				return;
			}
			if (item != null) {
				results.add(item);
			}
			if (guard == null) {
				break;
			}
		}
		context.setItemResults(results);
	}

	private static final String[] names;
	// Decodes the string table; every segment after the first is preceded by its length.
	static {
		String[] a = new String[20];
		int idx = 0;
		String tok = "";
		int tokLen = tok.length();
		int chunk = 5;
		int key = 56;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			if (tok.isEmpty()) break;
			pos++;
			char[] chars = tok.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				chars[k] = (char)(chars[k] ^ (key ^ switch(k % 7) {
				case 0: yield 9;
				case 1: yield 78;
				case 2: yield 47;
				case 3: yield 13;
				case 4: yield 107;
				case 5: yield 83;
				default: yield 98;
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
			tok = ""; tokLen = tok.length(); chunk = 7; key = 67; pos = -1;
			secondPart = true;
		}
		names = a;
	}

}
