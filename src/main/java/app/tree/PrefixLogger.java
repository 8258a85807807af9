/*
 * Keeps sets of identifier prefixes keyed by a scope string, and logs a node's identifier with a
 * value when that identifier starts with a prefix registered for the node's resolved scope.
 * Nothing matches until addPrefix has registered a prefix for that scope.
 */
package app.tree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PrefixLogger {
	/**
	 * The HashSet merges duplicate prefixes for one scope, and the order in which they are visited
	 * is unspecified.
	 */
	private final Map<String, Set<String>> prefixes = new HashMap<>();

	public void addPrefix(String codeset, String prefix) {
		prefixes.computeIfAbsent(codeset, k -> new HashSet<>()).add(prefix);
	}

	boolean matchesPrefix(Node2 node) {
		Messages[] styles = AppLog.getRowStyles();

		// A scope with no registered prefixes yields null, so the node cannot match.
		Set<String> codesetPrefixes = prefixes.get(node.getRegistry().resolveScope());
		if (codesetPrefixes == null)
			return false;

		String tier5Code = node.getIdentifier();
		for (String prefix : codesetPrefixes) {
			boolean result = tier5Code.startsWith(prefix);
			if (styles != null)
				return result;
			if (result)
				return true;
			if (styles != null)
				break;
		}
		return false;
	}

	public void logIfMatched(Node2 node, Object value) {
		// The logged text joins the identifier, the first decoded label and the value, and is
		// passed with the second label.
		if (matchesPrefix(node)) {
			AppLog.printPair(messages[1], (Object) (node.getIdentifier() + messages[0] + value));
		}
	}

	private static final String[] messages;

	static {
		String[] decoded = new String[2];
		int p = 0;
		String enc = "";
		int encLen = "".length();
		int len = 4;
		int i = -1;
		while (true) {
			if (enc.isEmpty()) break;
			char[] c = enc.substring(++i, i + len).toCharArray();
			int j = 0;
			do {
				int dv;
				switch (j % 7) {
				case 0:
					dv = 12;
					break;
				case 1:
					dv = 122;
					break;
				case 2:
					dv = 110;
					break;
				case 3:
					dv = 72;
					break;
				case 4:
					dv = 46;
					break;
				case 5:
					dv = 45;
					break;
				default:
					dv = 54;
					break;
				}
				c[j] = (char) (c[j] ^ (43 ^ dv));
				j++;
			} while (j < c.length);
			decoded[p++] = new String(c).intern();
			if ((i += len) < encLen) {
				len = enc.charAt(i);
				continue;
			}
			break;
		}
		messages = decoded;
	}
}
