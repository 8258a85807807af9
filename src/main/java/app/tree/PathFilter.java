/*
 * Decides whether a tree item matches by walking from the item's group node up through its
 * ancestors. At each ancestor it tests the registry name and that ancestor's text against the name
 * rules, and on a rule hit it checks the context's own keys against the required keys. The label
 * that toString returns is fixed at construction from the description and the first entry's text.
 */
package app.tree;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * PathFilter holds the name rules and required keys that decide whether a tree item matches.
 */
public class PathFilter
{
	private static final String labelFormat = decode("");
	private final List<Entry> entries;
	private final List<NamePair> rules;
	private final List<NameNode2> requiredKeys;
	private String label;
	private final String name;

	PathFilter(String desc, List<NamePair> nodes, List<NameNode2> keys,
		List<Entry> segs)
	{
		name = desc;
		rules = nodes;
		requiredKeys = keys;
		entries = segs;
		if (segs.isEmpty())
		{
			label = desc;
		}
		else
		{
			// Only the first entry contributes to the label; any further entries are kept but not
			// shown.
			label = String.format(labelFormat, desc, segs.get(0).getText());
		}
	}

	// Reverses the XOR encoding of a string literal
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; i++)
		{
			int key;

			switch (i % 7)
			{
				case 0:
					key = 108;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 72;
					break;
				case 4:
					key = 67;
					break;
				case 5:
					key = 6;
					break;
				default:
					key = 114;
					break;
			}
			// Each character is XORed with 69 combined with a key that cycles every seven
			// positions, so applying the same pass twice restores the input.
			chars[i] = (char) (chars[i] ^ (69 ^ key));
		}
		return new String(chars).intern();
	}

	@Override
	public String toString()
	{
		return label;
	}

	/**
	 * Items without a group node never match. The key test gets the same context's keys at every
	 * ancestor, so it only decides whether a rule hit counts.
	 */
	boolean matches(TreeItem tableRow, TreeNode5 context)
	{
		GroupNode2 cell = tableRow.getDelegate();

		if (cell == null)
		{
			return false;
		}

		Registry reg = cell.getRegistry();
		String typeName = reg.getName();
		Node2 current = cell;

		while (current != null)
		{
			if (matchesRule(typeName, current.getText()))
			{
				if (containsAnyKey(context.getOwnKeys()))
				{
					return true;
				}
			}
			current = current.getParent();
		}
		return false;
	}

	private boolean matchesRule(String name, String text)
	{
		for (NamePair rule : rules)
		{
			if (rule.matches(name, text))
			{
				return true;
			}
		}
		return false;
	}

	private boolean containsAnyKey(Set<NameNode2> ownKeys)
	{
		// When there are no required keys, whether null or empty, any context passes.
		if (requiredKeys == null)
		{
			return true;
		}
		if (requiredKeys.isEmpty())
		{
			return true;
		}

		for (NameNode2 key : requiredKeys)
		{
			if (ownKeys.contains(key))
			{
				return true;
			}
		}
		return false;
	}

	List<Entry> getEntries()
	{
		return entries;
	}
}
