/*
 * Reads a file as characters. SniffingInputStream guesses the charset from the file's head, and an
 * InputStreamReader decodes with it, or with the platform default when none is found.
 */
package app.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class SniffingFileReader extends Reader {
	private InputStreamReader in;
	private String charsetName;

	public SniffingFileReader(File f) throws IOException {
		initReader(new FileInputStream(f), null);
	}

	private void initReader(InputStream in, String charset) throws IOException {
		Messages frame[] = AppLog.getRowStyles();
		SniffingInputStream sin = new SniffingInputStream(in);
		charsetName = sin.getCharset();
		// With no detected charset the reader falls back to the platform default encoding.
		if (charsetName == null) {
			this.in = new InputStreamReader(sin);
			if (frame == null)
				return;
		}
		// An unsupported charset name makes this constructor throw UnsupportedEncodingException.
		this.in = new InputStreamReader(sin, charsetName);
	}

	public void close() throws IOException {
		in.close();
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		return in.read(cbuf, off, len);
	}
}
