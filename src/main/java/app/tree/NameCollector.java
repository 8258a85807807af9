/*
 * Keeps a list of name entries for one source, seeded from DocTypeHandler.namesFor, and a set of
 * keys taken from the bracketed part of those seeded entries. addEntry skips ids already among
 * those keys and otherwise appends text built from the two format strings. It uses the first, with
 * the Messages text, for ids that Messages knows. The static initializer fills the format strings
 * before any instance is built.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NameCollector
{
	private final String source;
	private final List<String> entries;
	private final Set<String> keys;

	static
	{
		// Decode the format strings
		String f[] = new String[2];
		String s = "";
		int ls = s.length();
		int subPos = -1;
		int filledSize = 7;
		int ind = 0;
		do
		{
			if (s.isEmpty()) break;
			++subPos;
			String matchString = s.substring(subPos, subPos + filledSize);
			char bites[] = matchString.toCharArray();
			int len = bites.length;
			int i = 0;
			do
			{
				int key;
				switch (i % 7)
				{
					case 0:
						key = 18;
						break;
					case 1:
						key = 1;
						break;
					case 2:
						key = 45;
						break;
					case 3:
						key = 99;
						break;
					case 4:
						key = 118;
						break;
					case 5:
						key = 112;
						break;
					default:
						key = 8;
						break;
				}
				bites[i] = (char)(bites[i] ^ (0x35 ^ key));
				i++;
			} while (i < len);
			String val = (new String(bites)).intern();
			f[ind++] = val;
			subPos += filledSize;
			if(subPos < ls)
			{
				filledSize = s.charAt(subPos);
			} else
			{
				break;
			}
		} while(true);
		formatStrings = f;
	}

	public NameCollector(String source)
	{
		Messages[] rs = AppLog.getRowStyles();
		entries = new ArrayList<String>();
		keys = new HashSet<String>();
		
		this.source = source;
		// namesFor is called twice, here and below. A null result leaves entries and keys empty,
		// so only later addEntry calls add to the list.
		if (DocTypeHandler.namesFor(source) == null)
			return;
		
		entries.addAll(DocTypeHandler.namesFor(source));		
		for (final String s: entries)
		{
			keys.add(extractBracketed(s));
			if (rs != null)
				break;
		}
	}

	public Collection<String> getEntries() { return entries; }
	
	public void addEntry(String id)
	{
		Messages[] rs = AppLog.getRowStyles();
		if (keys.contains(id))
			return;
		
		if (Messages.contains(id))
		{
			entries.add(String.format(formatStrings[0], id, Messages.get(id)));
			if (rs == null)
				return;
		}			
			
		entries.add(String.format(formatStrings[1], id));
	}

	private String extractBracketed(String s)
	{
		try
		{
			// This yields the text between the first '[' and the next ']' after it, so "Foo [abc]"
			// gives "abc". With no '[', s0 is -1 and the search starts at 0. If no ']' follows,
			// substring throws and the whole string is returned.
			int s0 = s.indexOf('[');
			return s.substring(s0 + 1, s.indexOf(']', s0));
		} catch (Exception x)
		{
			return s;
		}
	}
	
	/**
	 * The first format takes the id and its Messages text, and the second takes only the id, as
	 * the calls in addEntry show.
	 */
	private static final String formatStrings[];
	
}
