/*
 * Wraps one file and caches its content digests by method number, so each digest is computed at
 * most once through FileRegistry's hashing routine. getDigest always formats the method-1 digest,
 * filling a static format pattern with the method number and then the digest. The registry reads
 * each entry's name and digest through these accessors when it saves or checks entries.
 */
package app.tree;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class FileEntry
{
	private final File file;
	private final String name;
	/**
	 * Filled lazily by digestFor. Whatever FileRegistry returns is cached and never recomputed,
	 * including the empty result it gives when hashing fails.
	 */
	final Map<Integer, String> digests = new HashMap<>();
	private static final String format;
	static 
	{
		char[] buf = "".toCharArray();
		int j = 0;
		// XOR-decode the format string
		do
		{
			if (buf.length == 0) break;
			int mask;
			switch (j % 7)
			{
			case 0:
				mask = 54;
				break;
			case 1:
				mask = 28;
				break;
			case 2:
				mask = 18;
				break;
			case 3:
				mask = 25;
				break;
			case 4:
				mask = 66;
				break;
			case 5:
				mask = 72;
				break;
			default:
				mask = 24;
				break;
			}
			buf[j] = (char)(buf[j] ^ (123 ^ mask));
			j++;
		} while(j < buf.length);
		format = new String(buf).intern();
	}

	public FileEntry(File file)
	{
		this.file = file;
		name = file.getName();
	}

	String getDigest()
	{
		return formatDigest(1);
	}

	String formatDigest(int method)
	{
		// Arguments go to the pattern in order: the method number first, then the cached or
		// freshly computed digest.
		return String.format(format, Integer.valueOf(method), digestFor(method));
	}

	String digestFor(int method)
	{
		String digest = digests.get(method);
		if(digest == null)
		{
			digest = FileRegistry.digestFile2(method, file);
			digests.put(method, digest);
		}
		return digest;
	}

	static String getName(FileEntry entry)
	{
		return entry.name;
	}
}
