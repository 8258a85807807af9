/*
 * File chooser filter for image files that ImageIO can write: it accepts directories and files
 * whose lowercased name ends with one of six suffixes, each counting only if a writer was found
 * for its paired suffix. The suffix table and the four writer flags are set once in the static
 * block, so the result for a given name does not change after class load.
 */
package app.tree;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

class ImageFileFilter extends FileFilter
{
	private static final String[] suffixes;
	private static final boolean writerForSuffix2;
	private static final boolean writerForSuffix10;
	private static final boolean writerForSuffix3;
	private static final boolean writerForSuffix9;

	/**
	 * True when ImageIO has at least one registered writer for the suffix.
	 */
	private static boolean hasImageWriter(final String s) {
		return ImageIO.getImageWritersBySuffix(s).hasNext();
	}

	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			return true;
		}
		final String lowerCase = file.getName().toLowerCase();
		// Two pairs of suffixes share a flag: indices 4 and 5 depend on writerForSuffix10, and 0
		// and 1 on writerForSuffix9, so one missing writer rejects both names of a pair.
		return (ImageFileFilter.writerForSuffix2 && lowerCase.endsWith(ImageFileFilter.suffixes[6])) || (ImageFileFilter.writerForSuffix10 && lowerCase.endsWith(ImageFileFilter.suffixes[5])) || (ImageFileFilter.writerForSuffix10 && lowerCase.endsWith(ImageFileFilter.suffixes[4])) || (ImageFileFilter.writerForSuffix3 && lowerCase.endsWith(ImageFileFilter.suffixes[8])) || (ImageFileFilter.writerForSuffix9 && lowerCase.endsWith(ImageFileFilter.suffixes[1])) || (ImageFileFilter.writerForSuffix9 && lowerCase.endsWith(ImageFileFilter.suffixes[0]));
	}

	@Override
	public String getDescription() {
		return Messages.getText(ImageFileFilter.suffixes[7]);
	}

	static {
		final String[] texts = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 5;
		int pos = -1;
		int key = 90;
		boolean lastPart = false;
		// each following chunk is preceded by its length; the string is read in two parts with their own keys
		while (true) {
			if (packed.isEmpty()) break;
			++pos;
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int n = 0;
			do {
				final int mask;
				switch (n % 7) {
					case 0:
						mask = 52;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 55;
						break;
					case 3:
						mask = 71;
						break;
					case 4:
						mask = 106;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 96;
						break;
				}
				// With key 90, index 0 XORs the character with 90 ^ 52 = 110.
				chars[n] ^= (char)(key ^ mask);
				++n;
			} while (n < chars.length);
			texts[count++] = new String(chars).intern();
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
			chunkLength = 3;
			pos = -1;
			key = 77;
			lastPart = true;
		}
		// The table has to be assigned before the writer checks below, which read it by index.
		suffixes = texts;
		writerForSuffix2 = hasImageWriter(ImageFileFilter.suffixes[2]);
		writerForSuffix10 = hasImageWriter(ImageFileFilter.suffixes[10]);
		writerForSuffix3 = hasImageWriter(ImageFileFilter.suffixes[3]);
		writerForSuffix9 = hasImageWriter(ImageFileFilter.suffixes[9]);
	}
}
