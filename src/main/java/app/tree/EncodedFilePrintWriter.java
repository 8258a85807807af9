/*
 * PrintWriter on a file in the given charset that writes HeaderWriter's header for that charset
 * before any caller text.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class EncodedFilePrintWriter extends PrintWriter {
	public EncodedFilePrintWriter(File f, String charset) throws FileNotFoundException, UnsupportedEncodingException {
		super(f, charset);
		HeaderWriter.writeHeader(this, charset);
	}
}
