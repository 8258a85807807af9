/*
 * Finds the file for a named component. The constructor builds a preference key from the name and
 * the major and minor version, and reuses a saved path if that file still exists. Otherwise it
 * scans a search directory, named by a system property, for files with a fixed suffix, and adopts
 * a file only when exactly one matches. locateFile lets the user choose through a chooser dialog
 * created on first use. It saves the chosen file's canonical path under the same key only when
 * that file exists. The messages table supplies the key pattern, the log labels, the suffix, the
 * property name and the filter texts.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileLocator
{
	private final String preferenceKey;
	private File file;
	private FileChooserDialog chooser;

	private static final String[] messages;
	static
	{
		String[] strings = new String[10];
		int index = 0;
		String enc = "";
		int codeLen = "".length();
		char chunkLen = '\003';
		int key = 34;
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
					mask = 37;
					break;
				case 1:
					mask = 40;
					break;
				case 2:
					mask = 44;
					break;
				case 3:
					mask = 75;
					break;
				case 4:
					mask = 57;
					break;
				case 5:
					mask = 26;
					break;
				default:
					mask = 101;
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
			if (key == 35)
				break;
			// the second part of the table is decoded with its own key
			enc = "";
			codeLen = "".length();
			chunkLen = '\t';
			i = -1;
			key = 35;
		} while(true);
		messages = strings;
	}

	public FileLocator(String name)
	{
		// The name is lowercased and the version numbers are part of the key, so each major/minor
		// version keeps its own saved path.
		preferenceKey = String.format(messages[3], name.toLowerCase(), Integer.valueOf(VersionUtil.getMajorVersion()), Integer.valueOf(VersionUtil.getMinorVersion()));
		AppLog.printPair(messages[7], (Object) preferenceKey);
		String savedPath = PreferenceStore.getValue(preferenceKey, "");
		if(savedPath.length() > 0)
		{
			file = new File(savedPath);
			// A stale saved path is dropped so that the directory scan below runs instead.
			if(!file.exists())
				file = null;
		}
		if(file == null)
		{
			List<File> files = filterBySuffix(getSearchDirectory().listFiles());
			AppLog.printPair(messages[8], files);
			// Zero matches, or two or more, leave file null, and the user must then pick one
			// through locateFile.
			if(files.size() == 1)
				file = files.get(0);
		}
		try
		{
			// If the canonical path cannot be resolved, only this log line is lost, and
			// construction still succeeds.
			AppLog.printPair(messages[4], file != null ? ((Object) (file.getCanonicalPath())) : ((Object) (messages[2])));
		}
		catch(IOException e) { }

	}

	/**
	 * Returns the files whose names end with the expected suffix. A null listing, which
	 * File.listFiles gives for a missing or unreadable directory, yields an empty list.
	 */
	private List<File> filterBySuffix(File files[])
	{
		boolean debugLog = AppLog.getRowStyles() != null;
		List<File> res = new ArrayList<File>();
		if(files == null)
			return res;
		File candidates[] = files;
		int i = 0;
		int j = files.length;
		do
		{
			if (i >= j)
				break;
			File candidate = candidates[i];
			if(candidate.getName().endsWith(messages[5]))
				res.add(candidate);
			i++;
		} while(!debugLog);
		return res;
	}

	public File getFile()
	{
		return file;
	}

	public File locateFile(GraphicsConfiguration gc1)
	{
		if(chooser == null)
			initChooser();
		chooser.setTitle(LocaleStrings.lookup(messages[6]));
		if(file != null)
		{
			chooser.ensureVisible(file);
			chooser.setSelectedFile(file);
		}
		// Any result other than 0 leaves the current file untouched and returns it.
		if(chooser.showOpenDialog(Messages.ownerFor(gc1)) != 0)
			return file;
		file = chooser.getSelectedFile();
		// The field has already been replaced by the selection, so a null or nonexistent choice
		// still clears the remembered file and returns null.
		if(file != null && file.exists())
		{
			try
			{
				// If the canonical path fails, nothing is saved, but the file is still returned
				// for this session.
				PreferenceStore.setValue(preferenceKey, file.getCanonicalPath());
			}
			catch(IOException e) { }
			return file;
		} else
		{
			return null;
		}
	}

	private void initChooser()
	{
		chooser = new FileChooserDialog();
		chooser.setSelectionMode(0);
		// The chooser starts in the same directory the constructor scans.
		chooser.setCurrentDirectory(getSearchDirectory());
		ExtensionFileFilter.installFilter(chooser, LocaleStrings.lookup(messages[1]), messages[0]);
	}

	private File getSearchDirectory()
	{
		return new File(System.getProperty(messages[9]));
	}
}
