/*
 * A set of HostPattern values with methods to add, merge, remove and query coverage and
 * containment. Duplicates collapse according to HostPattern equality, that is, the same pattern
 * and level. Several queries call Node2.getSharedStrings(). When that result is not null, their
 * loops return the result for the first element visited instead of searching further, and toString
 * stops after one entry. Which element comes first depends on HashSet iteration order.
 */
package app.tree;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HostPatternSet
{
	private final Set<HostPattern> patterns = new HashSet<>();

	public void addPattern(String pattern)
	{
		// Blank input is rejected here, and parse returns null only for such input, so this path
		// never adds null.
		if ((pattern == null) || (pattern.isEmpty()))
			return;

		patterns.add(HostPattern.parse(pattern));
	}

	public void addHostPattern(HostPattern pattern)
	{
		if (pattern == null)
			return;
		patterns.add(pattern);
	}

	public Collection<HostPattern> copyPatterns()
	{
		// A new set, so callers can change it without changing this one; the HostPattern objects
		// themselves are shared.
		return new HashSet<>(this.patterns);
	}

	public void addAll(HostPatternSet set)
	{
		if (set == null || set.isEmpty())
			return;
		this.patterns.addAll(set.patterns);
	}

	public boolean isEmpty()
	{
		return patterns.isEmpty();
	}

	/**
	 * An empty or null narrow set is covered by anything; an empty or null broad set covers no
	 * non-empty set.
	 */
	public static boolean covers(HostPatternSet broad, HostPatternSet narrow)
	{
		if (narrow == null || narrow.isEmpty())
			return true;
		if (broad == null || broad.isEmpty())
			return false;
		return broad.coversAll(narrow);
	}

	/**
	 * When the shared strings are null, returns true as soon as any one of other's patterns is
	 * covered, not only when all of them are.
	 */
	public boolean coversAll(HostPatternSet other)
	{
		String[] shared = Node2.getSharedStrings();

		if (other == null || other.isEmpty())
			return true;

		for (HostPattern host : other.patterns)
		{
			boolean hit = coversHost(host);

			if (shared != null)
				return hit;

			if (hit)
				return true;
		}
		return false;
	}

	/**
	 * A null host is always covered; an empty set covers no host; otherwise one pattern whose
	 * covers accepts the host is enough.
	 */
	public boolean coversHost(HostPattern host)
	{
		String[] shared = Node2.getSharedStrings();

		if (host == null)
			return true;
		if (isEmpty())
			return false;

		for (HostPattern ours : this.patterns)
		{
			boolean hit = ours.covers(host);

			if (shared != null)
				return hit;

			if (hit)
			{
				return true;
			}
		}

		return false;
	}

	public void removeHosts(List<HostPattern> hosts)
	{
		// Removal uses HostPattern equality, so a host with the same pattern but another level
		// stays.
		if (hosts != null)
			this.patterns.removeAll(hosts);
	}

	@Override
	public String toString()
	{
		String[] shared = Node2.getSharedStrings();
		StringBuilder builder = new StringBuilder();

		for (HostPattern p : patterns)
		{
			// Each pattern is followed by the separator, including the last one.
			builder.append(p.getPattern()).append(separator);

			if (shared != null)
				break;
		}
		return builder.toString();
	}

	/**
	 * Compares the stored canonical text directly and ignores the level.
	 */
	public boolean containsPattern(String pattern)
	{
		String[] shared = Node2.getSharedStrings();

		if (pattern == null || pattern.isEmpty())
			return false;

		for (HostPattern p : this.patterns)
		{
			boolean hit = p.getPattern().equals(pattern);

			if (shared != null)
				return hit;
			if (hit)
			{
				return true;
			}

		}

		return false;
	}

	/**
	 * Matches by pattern text only, so the same text at a different level still counts.
	 */
	public boolean containsAny(HostPatternSet other)
	{
		String[] shared = Node2.getSharedStrings();
		if (other == null || other.isEmpty())
			return false;

		for (HostPattern pattern : other.patterns)
		{

			boolean hit = this.containsPattern(pattern.getPattern());

			if (shared != null)
				return hit;

			if (hit)
				return true;

		}
		return false;
	}

	public void clear()
	{
		this.patterns.clear();
	}

	private static final String separator;

	// Decode the obfuscated separator constant
	static
	{
		char[] values = "".toCharArray();
		int offset = 0;
		do
		{
			if (values.length == 0) break;
			int next;
			switch (offset % 7)
			{
			case 0:
				next = 64;
				break;
			case 1:
				next = 53;
				break;
			case 2:
				next = 125;
				break;
			case 3:
				next = 46;
				break;
			case 4:
				next = 7;
				break;
			case 5:
				next = 54;
				break;
			default:
				next = 125;
				break;
			}
			values[offset] = (char) (values[offset] ^ (48 ^ next));
			offset++;
		}
		while (offset < values.length);
		separator = new String(values).intern();
	}
}
