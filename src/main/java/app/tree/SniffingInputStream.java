/*
 * Buffers up to 128 bytes from the start of a stream and picks a charset from them. It checks, in
 * order, a byte-order mark, an XML declaration, a meta charset tag and finally a system property.
 * Reads then replay the buffered bytes, skipping any byte-order mark, before passing straight to
 * the wrapped stream.
 */
package app.tree;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SniffingInputStream extends FilterInputStream {
	private String charset;
	private byte buffer[] = new byte[128];
	private int position;

	public SniffingInputStream(InputStream in) throws IOException {
		super(in);
		// Buffer the head of the stream so the charset can be detected from it.
		int len = in.read(buffer);
		// One read may return fewer than 128 bytes, so the buffer is cut to the bytes actually
		// read; a 50-byte file leaves 50. At end of stream, -1 becomes an empty buffer.
		if (len < buffer.length) {
			if (len < 0)
				len = 0;
			byte buf[] = new byte[len];
			System.arraycopy(buffer, 0, buf, 0, len);
			buffer = buf;
		}
		charset = HeaderWriter.detectBom(buffer);
		if (charset != null) {
			// Starting past the mark hides it from readers; a 3-byte mark makes replay begin at
			// index 3.
			position = HeaderWriter.bomFor(charset).length;
			return;
		}
		charset = HeaderWriter.sniffXmlDeclaration(buffer);
		if (charset != null)
			return;
		charset = HeaderWriter.sniffMetaCharset(buffer);
		if (charset != null)
			return;
		// Falls back to a system property named by the decoded constants and logs the value it
		// found.
		charset = System.getProperty(strings[1]);
		AppLog.printPair(strings[0], (Object) charset);
	}

	public String getCharset() {
		return charset;
	}

	@Override
	public int read() throws IOException {
		// Once the buffer is used up, every read goes straight to the wrapped stream.
		if (position >= buffer.length)
			return in.read();
		return buffer[position++] & 0xFF;
	}

	@Override
	public int read(byte[] b) throws IOException {
		if (position >= buffer.length)
			return in.read(b);
		// A buffered read never continues into the wrapped stream; asking for 100 bytes with 20
		// left returns 20, so callers must loop.
		int len = Math.min(b.length, buffer.length - position);
		System.arraycopy(buffer, position, b, 0, len);
		position += len;
		return len;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (position >= buffer.length)
			return in.read(b, off, len);
		len = Math.min(len, buffer.length - position);
		System.arraycopy(buffer, position, b, off, len);
		position += len;
		return len;
	}

	private static final String strings[];
	// Decodes the string constants; each segment's length precedes it.
	static {
		String all = "";
		String parts[] = new String[2];
		int n = 0;
		int total = all.length();
		char seg = '\u0016';
		int pos = -1;
		while (true) {
			if (all.isEmpty()) break;
			pos++;
			char c[] = all.substring(pos, pos + seg).toCharArray();
			int i = 0;
			do {
				int s2 = 84;
				switch (i % 7) {
				case 6:
					s2 ^= 99;
					break;
				case 2:
					s2 ^= 88;
					break;
				case 4:
					s2 ^= 114;
					break;
				case 0:
					s2 ^= 98;
					break;
				case 5:
					s2 ^= 86;
					break;
				case 1:
					s2 ^= 100;
					break;
				case 3:
					s2 ^= 73;
					break;
				}
				c[i] = (char) (c[i] ^ s2);
			} while (++i < c.length);
			parts[n++] = new String(c).intern();
			if ((pos += seg) < total) {
				seg = all.charAt(pos);
				continue;
			}
			break;
		}
		strings = parts;
	}
}
