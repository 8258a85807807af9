/*
 * File chooser filter that accepts directories and files whose lowercased name ends with one of
 * its stored extensions, and reports a description fixed at construction. The static helper builds
 * a filter, adds it to a FileChooserDialog and makes it the current one. Name and description
 * fragments come from the texts table filled once when the class loads, so both constructors
 * depend on that block having run.
 */
package app.tree;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter
{
	private static final String[] texts;
	private String name;
	private String description;
	private final String[] extensions;

	/**
	 * The filter is added to the chooser's list and then made current; the array must hold at
	 * least one extension, because the constructor reads its first element.
	 */
	public static void installFilter(final FileChooserDialog fileChooserDialog, final String s, final String... array) {
		final ExtensionFileFilter fileFilter = new ExtensionFileFilter(s, array);
		fileChooserDialog.addFileFilter(fileFilter);
		fileChooserDialog.setFileFilter(fileFilter);
	}

	public ExtensionFileFilter(final String s) {
		final Messages[] styles = AppLog.getRowStyles();
		if (s.equalsIgnoreCase(ExtensionFileFilter.texts[3])) {
			this.name = Messages.getText(ExtensionFileFilter.texts[0]);
			if (styles == null) {
				this.extensions = new String[] { s };
				this.description = String.format(ExtensionFileFilter.texts[5], this.name, s);
				return;
			}
		}
		this.name = s + ExtensionFileFilter.texts[2];
		this.extensions = new String[] { s };
		this.description = String.format(ExtensionFileFilter.texts[5], this.name, s);
	}

	/**
	 * Extensions are stored lowercased to match the lowercased file name in accept. The
	 * description is the name, texts[1], the first extension after a dot, each later one after
	 * texts[4], then a closing parenthesis; with two extensions the second loop appends texts[4]
	 * and the second one once.
	 */
	private ExtensionFileFilter(final String name, final String... array) {
		final Messages[] styles = AppLog.getRowStyles();
		this.name = name;
		this.extensions = new String[array.length];
		int i = 0;
		while (i < array.length) {
			this.extensions[i] = array[i].toLowerCase();
			++i;
			if (styles != null) {
				break;
			}
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(name).append(ExtensionFileFilter.texts[1]);
		sb.append('.').append(array[0]);
		int n = 1;
		while (n < array.length) {
			sb.append(ExtensionFileFilter.texts[4]).append(array[n]);
			++n;
			if (styles != null) {
				return;
			}
		}
		sb.append(')');
		this.description = sb.toString();
	}

	@Override
	public boolean accept(final File file) {
		final Messages[] styles = AppLog.getRowStyles();
		if (file.isDirectory()) {
			return true;
		}
		final String lowerCase = file.getName().toLowerCase();
		// Returns true on the first stored extension the lowercased name ends with, a plain suffix
		// comparison.
		for (int length = this.extensions.length, i = 0; i < length; ++i) {
			if (lowerCase.endsWith(this.extensions[i])) {
				return true;
			}
			if (styles != null) {
				return false;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	/**
	 * Returns the field itself, so a caller writing into the array changes what accept matches.
	 */
	public String[] getExtensions() {
		return this.extensions;
	}

	static {
		final String[] parts = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 3;
		int pos = -1;
		int key = 83;
		boolean lastPart = false;
		// each following chunk is preceded by its length; the string is read in two parts with their own keys
		while (true) {
			if (packed.isEmpty()) break;
			++pos;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				final int mask;
				// Each character is XORed with key ^ mask, the mask cycling through seven values
				// by index within the chunk; at index 0 with key 83 that is 83 ^ 18 = 65.
				switch (n % 7) {
					case 0:
						mask = 18;
						break;
					case 1:
						mask = 41;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 49;
						break;
					case 4:
						mask = 101;
						break;
					case 5:
						mask = 76;
						break;
					default:
						mask = 11;
						break;
				}
				chars[n] ^= (char)(key ^ mask);
				++n;
			} while (n < chars.length);
			parts[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = 2;
			pos = -1;
			key = 42;
			lastPart = true;
		}
		texts = parts;
	}
}
