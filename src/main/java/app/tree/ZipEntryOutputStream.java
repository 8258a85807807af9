/*
 * Wraps the output in a ZipOutputStream and opens a single entry at construction. All writes go
 * into that entry, and close ends the entry before finishing the archive.
 */
package app.tree;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipEntryOutputStream extends FilterOutputStream {
	private static final String entryName = enc("");
	private ZipOutputStream zip;

	public ZipEntryOutputStream(OutputStream out) throws IOException {
		super(out);
		// Writes go to the zip stream, which compresses them before they reach out;
		// FilterOutputStream's byte-by-byte path is bypassed.
		zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry(entryName));
	}

	public void close() throws IOException {
		// The entry must be closed before the archive so its data and sizes are written out first.
		zip.closeEntry();
		zip.close();
	}

	public void flush() throws IOException {
		zip.flush();
	}

	public void write(final int b) throws IOException {
		zip.write(b);
	}

	public void write(final byte[] b) throws IOException {
		zip.write(b);
	}

	public void write(final byte[] b, final int off, final int len) throws IOException {
		zip.write(b, off, len);
	}

	// Decodes a string constant.
	private static String enc(String s) {
		char c[] = s.toCharArray();
		int i = 0;
		do {
			// The check is inside the loop because the do-while body runs once before any length
			// test; without it an empty string would fail at c[0].
			if (s.isEmpty()) return s;
			int s2 = 81;
			switch (i % 7) {
			case 0:
				s2 ^= 82;
				break;
			case 5:
				s2 ^= 115;
				break;
			case 3:
				s2 ^= 50;
				break;
			case 6:
				s2 ^= 94;
				break;
			case 4:
				s2 ^= 37;
				break;
			case 2:
				s2 ^= 45;
				break;
			case 1:
				s2 ^= 91;
				break;
			}
			c[i] = (char) (c[i] ^ s2);
		} while (++i < c.length);
		return new String(c).intern();
	}
}
