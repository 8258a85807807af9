/*
 * Reads a configuration tree and applies what it finds. loadConfig walks the root's child groups
 * in a fixed order: blocked types, names, two symbol groups, then modifiers. It hands each element
 * to a private loader. Blocked-type names are resolved through EntryRegistry2 into the static
 * blockedTypes set, which isAllowed checks later. The other loaders remove names from
 * AssetCatalog, remove or flag entries in the store from AppRegistry, and prune child trees of a
 * Topic. Element and attribute names come from lookupKeys, built once in the static initializer.
 */
package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Loads blocked types, names, symbols and modifiers from a configuration tree.
 */
public class ConfigLoader3 {

	/**
	 * Only loadBlockedTypes fills this set and nothing here removes from it, so repeated
	 * loadConfig calls add to the same set.
	 */
	private static final Set<SymbolEntry> blockedTypes;

/**
 * Indexed by position: 4, 1, 6, 7 and 0 name the root's groups; 3 the entries inside blocked, name
 * and modifier groups; 8 and 5 the entries inside symbol groups; 2 the modifier attribute.
 */
private static final String[] lookupKeys;
	
	static {
		// Decodes the string table
		String[] keys = new String[9];
		int count = 0;
		String data = "";
		int length = "".length();
		char partLength = '\u0010';
		int pos = -1;
		int key = 35;
		boolean lastBlock = false;
		while (true) {
			if (data.isEmpty()) break;
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int idx = 0;
			do {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 120;
						break;
					case 1:
						mask = 120;
						break;
					case 2:
						mask = 101;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 83;
						break;
					default:
						mask = 50;
						break;
				}
				chars[idx] ^= (char) (key ^ mask);
				idx++;
			} while (idx < chars.length);
			keys[count++] = new String(chars).intern();
			if ((pos += partLength) < length) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			length = "".length();
			partLength = '\u0010';
			pos = -1;
			key = 113;
			lastBlock = true;
		}
		lookupKeys = keys;
	
		blockedTypes = new HashSet<>();
	}

	/**
	 * Load config.
	 *
	 * @param root the root
	 */
	public static void loadConfig(Node root) {
		int mode = Flag.getMode();
		if (root == null)
			return;

		// A zero mode stops after one entry and keeps the current iterator for the next group
		Iterator iterator = root.childElementsByName(lookupKeys[4]).iterator();
		while (true) {
			if (iterator.hasNext()) {
				loadBlockedTypes((Node) iterator.next());
				if (mode == 0)
					break;
				continue;
			}
			iterator = root.childElementsByName(lookupKeys[1]).iterator();
			break;
		}

		while (true) {
			if (iterator.hasNext()) {
				loadNames((Node) iterator.next());
				if (mode == 0)
					break;
				continue;
			}
			iterator = root.childElementsByName(lookupKeys[6]).iterator();
			break;
		}

		// Groups under keys 6 and 7 both go to loadSymbols, so their contents are handled the same
		// way.
		while (true) {
			if (iterator.hasNext()) {
				loadSymbols((Node) iterator.next());
				if (mode == 0)
					break;
				continue;
			}
			iterator = root.childElementsByName(lookupKeys[7]).iterator();
			break;
		}

		while (true) {
			if (iterator.hasNext()) {
				loadSymbols((Node) iterator.next());
				if (mode == 0)
					break;
				continue;
			}
			iterator = root.childElementsByName(lookupKeys[0]).iterator();
			break;
		}

		while (iterator.hasNext()) {
			loadModifiers((Node) iterator.next());
			if (mode == 0)
				break;
		}
	}

	private static void loadSymbols(Node node) {
		int mode = Flag.getMode();
		if (node == null)
			return;

		// The store is fetched once per call and reused for both child groups below.
		ModuleResolver repo = AppRegistry.getStore();

		// Entries under key 8 are passed to removeNode before entries under key 5 are passed to
		// applyFlags, each by its attribute value.
		Iterator iterator = node.childElementsByName(lookupKeys[8]).iterator();
		while (true) {
			if (iterator.hasNext()) {
				repo.removeNode(((Node) iterator.next()).getAttribute(""));
				if (mode == 0)
					break;
				continue;
			}
			iterator = node.childElementsByName(lookupKeys[5]).iterator();
			break;
		}

		while (iterator.hasNext()) {
			repo.applyFlags(((Node) iterator.next()).getAttribute(""));
			if (mode == 0)
				break;
		}
	}

	/**
	 * Load blocked types.
	 *
	 * @param node the node
	 */
	private static void loadBlockedTypes(Node node) {
		int mode = Flag.getMode();
		if (node == null)
			return;

		for(Node n : node.childElementsByName(lookupKeys[3])) {
			String name = n.getAttribute("");
			// A missing attribute skips the lookup, and a name the registry does not find is
			// dropped without error.
			SymbolEntry t = name != null ? EntryRegistry2.find(name) : null;
			if (t != null)
				blockedTypes.add(t);
			if (mode == 0)
			break;
		}
	}

	/**
	 * Load names.
	 *
	 * @param node the node
	 */
	private static void loadNames(Node node) {
		// This uses the secondary mode, and a nonzero value stops after the first child, the
		// reverse of the loaders that use getMode.
		int mode = Flag.getSecondaryMode();
		if (node == null)
			return;

		for(Node n : node.childElementsByName(lookupKeys[3])) {
			AssetCatalog.remove2(n.getAttribute(""));
			if (mode != 0)
			break;
		}
	}

	/**
	 * Load modifiers.
	 *
	 * @param node the node
	 */
	private static void loadModifiers(Node node) {
		int mode = Flag.getSecondaryMode();
		if (node == null)
			return;

		// The Topic is looked up by this attribute, and a missing attribute or unknown topic
		// leaves the element with no effect.
		String prop = node.getAttribute(lookupKeys[2]);
		if (prop == null)
			return;

		Topic t = Topic.find(prop);
		if (t == null)
			return;

		for(Node n : node.childElementsByName(lookupKeys[3])) {
			t.removeChildTree(n.getAttribute(""));
			if (mode != 0)
			break;
		}
	}

	/**
	 * Checks if is allowed.
	 *
	 * @param t the requested
	 * @return true, if is allowed
	 */
	public static boolean isAllowed(SymbolEntry t) {
		// Returns true for any entry not collected so far, including every entry before loadConfig
		// has run.
		return !blockedTypes.contains(t);
	}
}
