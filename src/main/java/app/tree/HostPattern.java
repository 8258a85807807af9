/*
 * A host rule with a PatternLevel, a normalised pattern and the trimmed original text used for
 * display. parse returns null for blank input and reuses an instance from ThreatRegistry when one
 * exists; otherwise it classifies the rule and registers the new instance. Equality needs the same
 * level and pattern, while hashing and ordering use the pattern alone. getDomain caches its
 * result, and covers compares two THREAT patterns through matchesDomain.
 */
package app.tree;

import java.util.Objects;

public class HostPattern implements Comparable<HostPattern>
{
	public static HostPattern parse(String rule)
	{
		if (rule == null || rule.isEmpty())
			return null;

		HostPattern rare = ThreatRegistry.getThreat(rule);
		if (rare != null)
			return rare;

		HostPattern result;

		if (rule.contains(""))
			result = new HostPattern(rule, PatternLevel.LEVEL);

		else if (rule.contains(""))
			result = new HostPattern(rule, PatternLevel.THREAT);

		else if (rule.equals(labels[4]))
			result = new HostPattern(rule, PatternLevel.THREAT);

		else if (rule.equals(labels[2]))
			result = new HostPattern(rule, PatternLevel.THREAT);

		else if (rule.equals(labels[0]))
			result = new HostPattern(labels[1], PatternLevel.THREAT);

		else
			result = new HostPattern(rule, PatternLevel.USER);

		// Registering the new instance lets later parse calls for the same rule get it back from
		// ThreatRegistry.
		ThreatRegistry.register(result);
		return result;
	}

	private final PatternLevel level;
	private String pattern;
	private String display;
	private String domain;

	/**
	 * Example: " [a.b] " gives display "[a.b]" and, before canonicalisation, pattern "a.b". A
	 * bracket with no closing ']', or an empty trimmed rule, throws inside the try; the exception
	 * is ignored and the pattern stays as the trimmed rule.
	 */
	public void init(String rule)
	{
		rule = rule.trim();
		this.pattern = rule;
		this.display = rule;

		try
		{
			if (rule.charAt(0) == '[')
				this.pattern = rule.substring(1, rule.indexOf(']')).trim();
		}
		catch(Exception e)
		{

		}

		// Equality, hashing and ordering all use the canonicalised text, not the display text.
		this.pattern = StringTable2.canonicalize(this.pattern);
	}

	public HostPattern(String pattern, PatternLevel level)
	{
		// The level is set before init because it is final and init does not touch it.
		this.level = level;
		init(pattern);
	}

	public PatternLevel getLevel()
	{
		return level;
	}

	public String getPattern()
	{
		return pattern;
	}

	/**
	 * Computed on the first call and cached. Non-THREAT patterns return the whole pattern. THREAT
	 * patterns keep the text before the first period, so "mail.example.org" gives "mail".
	 */
	public String getDomain()
	{
		if (domain != null)
			return domain;

		domain = pattern;
		if (this.level != PatternLevel.THREAT)
			return domain;

		while (true)
		{
			int periodPosition = domain.indexOf('.');
			if (periodPosition == -1)
				break;

			domain = domain.substring(0, periodPosition);
		}

		return domain;
	}

	@Override
	public String toString()
	{
		return display;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;

		HostPattern other2 = (HostPattern) o;

		// Reports through Diagnostics when two patterns have the same text but different levels;
		// the result still requires equal levels.
		Diagnostics.check(labels[3],
				(Objects.equals(this.pattern, other2.pattern) && (this.level != other2.level)));

		return (this.level == other2.level)
				&& (Objects.equals(this.pattern, other2.pattern));
	}

	@Override
	public int hashCode()
	{
		// Uses the pattern alone, which agrees with equals because equal objects always share a
		// pattern.
		return pattern == null ? 0 : pattern.hashCode();
	}

	@Override
	public int compareTo(HostPattern o)
	{
		// Ignores the level, so two patterns that differ only in level compare as 0.
		return this.pattern.compareTo(o.pattern);
	}

	// true for a null other, else only when both are threat patterns that match
	public boolean covers(HostPattern other)
	{
		if (other == null)
			return true;

		if (this.level != PatternLevel.THREAT)
			return false;
		if (other.getLevel() != PatternLevel.THREAT)
			return false;

		if (this.level != other.getLevel())
			return false;

		return matchesDomain(this.pattern, other.getPattern());
	}

	/**
	 * Returns true only through the break, which happens when rule equals host while
	 * Node2.getSharedStrings() returns null. Otherwise host is cut at separatorIndex and compared
	 * again, and a negative index returns false.
	 */
	private static boolean matchesDomain(String rule, String host)
	{
		String[] shared = Node2.getSharedStrings();

		while (true)
		{
			int separatorIndex;
			boolean equals = rule.equals(host);
			if (equals)
			{
				if (shared == null)
					break;
				separatorIndex = 1;
			}
			else
				separatorIndex = host.lastIndexOf("");

			if (separatorIndex < 0)
				return false;

			host = host.substring(0, separatorIndex);
		}
		return true;
	}

	/**
	 * The five strings filled by the static block below and used by parse and equals.
	 */
	private static final String[] labels;

	// Decode the obfuscated label constants, stored as length-prefixed chunks in two packed strings
	static
	{
		String[] buffer = new String[5];
		int count = 0;
		String packed = "";
		int length = packed.length();
		char chunkLength = 7;
		int key = 100;
		int position = -1;
		boolean secondPart = false;
		while (true)
		{
			if (packed.isEmpty()) break;
			position++;
			char[] values = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 121;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 122;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 76;
					break;
				}
				values[index] = (char) (values[index] ^ (key ^ mask));
				index++;
			}
			while (index < values.length);
			buffer[count++] = new String(values).intern();

			position += chunkLength;
			if (position < length)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			// Stops after the second packed string is read. After the first, it switches to the
			// second with a new key and a new first chunk length.
			if (secondPart)
				break;

			packed = "";
			length = packed.length();
			chunkLength = 15;
			position = -1;
			key = 72;
			secondPart = true;
		}
		labels = buffer;
	}
}
