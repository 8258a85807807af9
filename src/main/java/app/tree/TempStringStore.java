package app.tree;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TempStringStore {

    private final static String propertyValue;
    private File tempFile;
    private RandomAccessFile raf;
    private long lastOffset = -1;
    private String lastValue = null;

    private static final String[] strings;

    // decodes the string table in two passes over the encoded sources
    static {
        String[] d = new String[8];
        int i = 0;
        String e = "";
        int l = "".length();
        char dk = '\u0002';
        int z = -1;
        int xorKey = 23;
        boolean secondPass = false;
        while (true) {
            if (e.isEmpty()) break;
            z++;
            char[] cv = e.substring(z, z + dk).toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 6;
                        break;
                    case 4:
                        key = 82;
                        break;
                    case 5:
                        key = 31;
                        break;
                    default:
                        key = 50;
                        break;
                }
                cv[j] = (char) (cv[j] ^ (xorKey ^ key));
                j++;
            } while (j < cv.length);
            d[i++] = new String(cv).intern();
            if ((z += dk) < l) {
                dk = e.charAt(z);
                continue;
            }
            if (secondPass) {
                break;
            }
            e = "";
            l = "".length();
            dk = '\u0004';
            z = -1;
            xorKey = 84;
            secondPass = true;
        }
        strings = d;

        propertyValue = System.getProperty(strings[2]);
    }

    public long append(String s) {
        s = escapeText(s);
        try {
            if (raf == null) {
                tempFile = File.createTempFile(strings[7], strings[6]);
                tempFile.deleteOnExit();

                raf = new RandomAccessFile(tempFile, strings[0]);
            }

            raf.seek(raf.length());
            long offset = raf.getFilePointer();

            lastOffset = offset;
            lastValue = s;

            raf.writeUTF(s);
            return offset;
        } catch (Exception e) {
            ErrorDialogs.reportError(Messages.getString(strings[1]), (Throwable) e);
            return -1;
        }
    }

    private static String escapeText(String s) {
        return s.replaceAll(strings[4], "\n")
                .replaceAll(strings[3], propertyValue);
    }

    String readAt(long offset) {
        if (raf == null)
            return null;
        if (offset == lastOffset)
            return lastValue;
        try {
            raf.seek(offset);
            String value = raf.readUTF();
            lastOffset = offset;
            lastValue = value;
            return value;
        } catch (Exception e) {
            ErrorDialogs.reportError(Messages.getString(strings[1]), (Throwable) e);
            return null;
        }
    }

    public void close() {
        if (raf == null) {
            return;
        }
        try {
            raf.close();
            tempFile.delete();
        } catch (IOException e) {
            ErrorDialogs.reportError(Messages.getString(strings[5]), (Throwable) e);
        }
    }

}
