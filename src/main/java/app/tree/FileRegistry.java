/*
 * Keeps a static, name-keyed map of FileEntry objects and checks recorded digests against the
 * files' current contents. save and saveToDatabase write each entry's formatted method-1 digest.
 * load and checkLegacy read stored digests back and pass them through parseAndCheck to checkEntry,
 * which logs a warning for an unknown name or a mismatch. digestFile chooses a MessageDigest
 * algorithm by method number, hashes the file in 4 KB blocks and hex-encodes the result. All state
 * is static and unsynchronized.
 */
package app.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileRegistry
{
	private static final Map<String, FileEntry> entries;

	private static final String[] messages;
	static
	{
		String[] strings = new String[17];
		int index = 0;
		String enc = "";
		int codeLen = "".length();
		char chunkLen = '\005';
		int key = 65;
		int i = -1;
		// each chunk is XOR-decoded; the char after a chunk gives the next chunk's length
		do
		{
			if (enc.isEmpty()) break;
			i++;
			char[] buf = enc.substring(i, i + chunkLen).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch (j % 7)
				{
				case 0:
					mask = 107;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 19;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 28;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 72;
					break;
				}
				buf[j] = (char)(buf[j] ^ (key ^ mask));
				j++;
			} while(j < buf.length);
			strings[index++] = new String(buf).intern();
			i += chunkLen;
			if (i < codeLen)
			{
				chunkLen = enc.charAt(i);
				continue;
			}
			if (key == 117)
				break;
			// the second part of the table is decoded with its own key
			enc = "";
			codeLen = "".length();
			chunkLen = '\003';
			i = -1;
			key = 117;
		} while(true);
		messages = strings;
		entries = new HashMap<String, FileEntry>();
	}

	public static void register(File f)
	{

		String nm = f.getName();
		FileEntry e = new FileEntry(f);
		// Entries are keyed by file name alone, so registering a second file with the same name
		// replaces the first.
		entries.put(nm, e);
	}

	/**
	 * A digest may carry a method prefix: ":2:abcd" checks method 2 against "abcd". Without a
	 * prefix, method 1 is used. A malformed prefix throws and is swallowed: a missing second colon
	 * makes substring(1, -1) fail, a non-numeric method fails parseInt, and an empty digest fails
	 * charAt(0). ":x:ab" therefore checks method 1 against ":x:ab" unchanged.
	 */
	public static void parseAndCheck(String s, String digest)
	{

		int method = 1;

		try
		{
			if(digest.charAt(0) == ':')
			{
				int i = digest.indexOf(':', 1);
				String mstr = digest.substring(1, i);
				method = Integer.parseInt(mstr);
				digest = digest.substring(i + 1);
			}
		}
		catch(Exception e) { }
		checkEntry(s, method, digest);

	}

	public static void checkEntry(String s, int method, String digest)
	{

		// Comparing calls digestFor, so the first check of a method hashes the file and caches the
		// result.
		FileEntry e = entries.get(s);
		if(e == null)
			LogWindow.logLine(LogLevel.WARNING, (new StringBuilder()).append(s).append(messages[13]).toString());
		else
		if(!e.digestFor(method).equals(digest))
			LogWindow.logLine(LogLevel.WARNING, (new StringBuilder()).append(s).append(messages[5]).toString());

	}

	public static void save(CompactMarkupWriter writer)
	{
		// Each entry becomes a nested group holding its digest, and that group is ended with the
		// entry's file name.
		writer.beginGroup(FileRegistry.messages[1]);
		boolean debugLog = AppLog.getRowStyles() != null;
		for(Iterator<FileEntry> iterator = entries.values().iterator(); iterator.hasNext();)
		{
			FileEntry entry = iterator.next();
			writer.beginGroup(FileRegistry.messages[2]);
			writer.putString(FileRegistry.messages[15], entry.getDigest());
			writer.endSection(FileEntry.getName(entry));
			writer.writeComment(FileRegistry.messages[2]);
			if(debugLog)
				return;
		}

		writer.writeComment(FileRegistry.messages[1]);
	}

	public static void load(Node node)
	{
		boolean debugLog = AppLog.getRowStyles() != null;
		// Nothing is checked when VersionUtil.isVersionBefore(2021, 2) is true.
		if(VersionUtil.isVersionBefore(2021, 2))
			return;
		Node listNode = node.firstElementByName(messages[12]);
		if(listNode == null)
			return;
		for(Iterator<Node> iterator = listNode.childElementsByName(messages[9]).iterator(); iterator.hasNext();)
		{
			Node entryNode = iterator.next();
			String name = entryNode.outerHtml();
			// A missing method attribute gives -1, which sends the stored digest through prefix
			// parsing. An explicit method is checked directly.
			int method = entryNode.getIntAttribute(messages[11], -1);
			String digest = entryNode.putAttribute(messages[8], "");
			if(method < 0)
			{
				parseAndCheck(name, digest);
				if(debugLog)
					checkEntry(name, method, digest);
			} else
			{
				checkEntry(name, method, digest);
			}
			if(debugLog)
				break;
		}

	}

	public static void saveToDatabase(ParameterizedStatement stmt)
		throws SQLException
	{
		boolean debugLog = AppLog.getRowStyles() != null;
		for(Iterator<FileEntry> iterator = entries.values().iterator(); iterator.hasNext();)
		{
			FileEntry entry = iterator.next();
			// The row name is a fixed prefix followed by the file name.
			stmt.setString(FileRegistry.messages[0], FileRegistry.messages[14] + FileEntry.getName(entry));
			stmt.setString(FileRegistry.messages[4], entry.getDigest());
			stmt.addBatchOrExecute();
			if(debugLog)
				break;
		}

	}

	/**
	 * Drops as many leading characters as messages[6] holds before checking. A name shorter than
	 * that makes substring throw.
	 */
	public static void checkLegacy(String s, String d)
	{
		if(VersionUtil.isVersionBefore(2021, 2))
		{
			return;
		} else
		{
			s = s.substring(messages[6].length());
			parseAndCheck(s, d);
			return;
		}
	}

	/**
	 * Methods 0, 1 and 2 each select their own algorithm name, and every other number falls back
	 * to messages[3]. An unknown algorithm or an unreadable file is logged and yields an empty
	 * string instead of throwing.
	 */
	private static String digestFile(int method, File f)
	{
		boolean debugLog = AppLog.getRowStyles() != null;
		MessageDigest d;
		byte buf[];
		try
		{
			if(method == 0)
				d = MessageDigest.getInstance(messages[16]);
			else
			if(method == 1)
				d = MessageDigest.getInstance(messages[10]);
			else
			if(method == 2)
				d = MessageDigest.getInstance(messages[7]);
			else
				d = MessageDigest.getInstance(messages[3]);
			if(debugLog)
				d = MessageDigest.getInstance(messages[3]);
			try(InputStream is = new FileInputStream(f))
			{
				buf = new byte[4096];
				do
				{
					int i = is.read(buf);
					if(i < 0)
						break;
					d.update(buf, 0, i);
				} while(!debugLog);
			}
			return HexCodec.toHex(d.digest());
		}
		catch(Exception e)
		{
			AppLog.printError(e);
			return "";
		}
	}

	/**
	 * Package-private route through which FileEntry reaches the private hashing routine.
	 */
	static String digestFile2(int method, File f)
	{
		return digestFile(method, f);
	}
}
