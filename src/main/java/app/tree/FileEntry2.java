/*
 * Pairs a file with a display label built from the file's name, a group and a name through a
 * format pattern set once in the static initializer. toString returns that label, so Swing buttons
 * and lists display it directly.
 */
package app.tree;

import java.io.File;

class FileEntry2
{
	final String label;
	final File file;

	private static final String format;

	static
	{
		char[] ca = "".toCharArray();
		int ci = 0;
		char k = 116;

		do
		{
			if (ca.length == 0) break;
			int mask;
			switch (ci % 7)
			{
				case 0:
					mask = 90;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 87;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 126;
					break;
				case 5:
					mask = 13;
					break;
				default:
					mask = 97;
					break;
			}
			ca[ci] = (char) (ca[ci] ^ (k ^ mask));
			ci++;
		}
		while (ci < ca.length);

		format = new String(ca).intern();
	}

	private FileEntry2(String group, String name, File file)
	{
		// Pattern arguments are, in order, the file name, the group and the name; a null file
		// fails here on getName.
		this.label = String.format(format, file.getName(), group, name);
		this.file = file;
	}

	/**
	 * String representation: returns the pre-formatted label.
	 */
	@Override
	public String toString()
	{
		return label;
	}

	/**
	 * Delegates to constructor FileEntry2(String, String, File).
	 */
	/* synthetic */ FileEntry2(String group, String name, File file, EmptyMarker4 marker)
	{
		this(group, name, file);
	}
}
