/*
 * Exposes only the first entry of a zip stream as a plain InputStream. The constructor wraps the
 * stream in a ZipInputStream and moves to the first entry. Every read then comes from that entry,
 * and getNextEntry is not called again. Skip, mark and reset throw RuntimeExceptions whose
 * messages come from the static table, markSupported reports false, and close closes the zip
 * stream.
 */
package app.tree;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipEntryInputStream extends FilterInputStream {
    /**
     * All reads and the close go through this field rather than the raw stream kept by the
     * superclass.
     */
    private ZipInputStream zipStream;
    private static final String[] _info;
    
    /**
     * Reads the first entry header before returning, so the stream is positioned at that entry's
     * data. A stream with no entries raises BundleException, and header read failures propagate as
     * IOException.
     */
    public ZipEntryInputStream(InputStream stream) throws IOException, BundleException {
        super(stream);
        zipStream = new ZipInputStream(stream);
        ZipEntry entry;
        try {
            if ((entry = zipStream.getNextEntry()) == null) {
                throw new BundleException();
            }
        } catch (IOException e) {
            throw e;
        }
    }
    
    @Override
    public int read() throws IOException {
        // ZipInputStream returns -1 at the end of the current entry, so reading stops after the
        // first entry's data instead of going on into later entries.
        return zipStream.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return zipStream.read(b, off, len);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return zipStream.read(b);
    }

    @Override
    public long skip(long n) {
        // Unchecked, because the signature declares no IOException; the message is table entry 1.
        throw new RuntimeException(_info[1]);
    }

    @Override
    public boolean markSupported() {
        // Kept false to match mark and reset, which throw rather than record a position.
        return false;
    }

    @Override
    public void mark(int readlimit) {
        throw new RuntimeException(_info[0]);
    }

    @Override
    public void reset() {
        throw new RuntimeException(_info[2]);
    }

    @Override
    public void close() throws IOException {
        // Closing the ZipInputStream also closes the stream given to the constructor.
        zipStream.close();
    }

    // decodes the message table
    static {
        // The messages are read from s as length-prefixed chunks. Each chunk's length is the
        // character just before it, and the first length comes from c's starting value. The loop
        // stops once s is empty or the index reaches _conc's length.
        String s = "", _conc = "";
        String[] _strings = new String[3];
        int i = -1, n = 0; 
        char c = '+';
        do {
            if (s.isEmpty()) break;
            i++;
            StringBuilder sb = new StringBuilder();
            int key = 84;
            char[] chs = s.substring(i, i + c).toCharArray();
            // Each character is XORed with 84 and a mask chosen by j % 7, so the masks cycle every
            // seven characters.
            for (int j = 0, __limit = chs.length; j < __limit; j++) sb.append(
                    (char)(chs[j] ^ ( key ^ 
                    ( j % 7 == 0 ? 5 : j % 7 == 1 ? 89  : 
                    j % 7 == 2 ? 84  : j % 7 == 3 ? 11  : 
                    j % 7 == 4 ? 48  : j % 7 == 5 ? 3 : 113  ))));
            // n counts the stored messages; the array holds three, used as indexes 0 for mark, 1
            // for skip and 2 for reset.
            _strings[n++] = sb.toString().intern();
            if ((i += c) >= _conc.length())
                break;
            c = s.charAt(i);
        } while (true);
        _info = _strings;
    }

}
