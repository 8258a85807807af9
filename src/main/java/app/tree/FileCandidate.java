/*
 * Holds one numbered file location as a primary path, a fallback path and a label, and resolves it
 * to an existing File. create is the only check on input and returns null when any of the three
 * strings is null or empty. resolveFile tries the primary path, resolving it against
 * Strings.getBaseDir() when it is relative, then the fallback joined to that same base dir, and
 * shows a message when neither exists. The package-level static setters can replace the three
 * strings after creation, while the index stays fixed.
 */
package app.tree;

import java.io.File;

public class FileCandidate {
    private final int index;
    private String primaryPath;
    private String fallbackPath;
    private String label;
    
    private static final String logTag;
    
    /**
     * Returns null rather than throwing, so callers must check the result.
     */
    static FileCandidate create(int index, String primaryPath, String fallbackPath, final String label) {
        if (primaryPath == null || primaryPath.length() == 0) {
            return null;
        }
        if (fallbackPath == null || fallbackPath.length() == 0) {
            return null;
        }
        if (label == null || label.length() == 0) {
            return null;
        }
        return new FileCandidate(index, primaryPath, fallbackPath, label);
    }
    
    private FileCandidate(final int index, final String primaryPath, final String fallbackPath, final String label) {
        this.index = index;
        this.primaryPath = primaryPath;
        this.fallbackPath = fallbackPath;
        this.label = label;
    }
    
    public File resolveFile() {
        try {
            File file = new File(this.primaryPath);
            if (!file.isAbsolute()) {
                // A relative primary path is joined to the base dir, so "cfg/a.xml" becomes that
                // directory's "cfg/a.xml".
                file = new File(Strings.getBaseDir(), this.primaryPath);
            }
            if (file.exists()) {
                return file;
            }
            // The fallback is always joined to the base dir, without the absolute-path check used
            // for the primary path.
            final File file2 = new File(Strings.getBaseDir(), this.fallbackPath);
            if (file2.exists()) {
                return file2;
            }
            // The message names the fallback file, and the method then returns null.
            ErrorDialogs.showFileMessage(FileCandidate.logTag, file2);
        }
        catch (Exception ex) {}
        return null;
    }
    
    public String getPrimaryPath() {
        return this.primaryPath;
    }
    
    public String getFallbackPath() {
        return this.fallbackPath;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    /**
     * Each setter returns the value it assigned, so a call can be used inside an expression.
     */
    static String setPrimaryPath(final FileCandidate fileCandidate, final String text) {
        return fileCandidate.primaryPath = text;
    }
    
    
    static String setFallbackPath(final FileCandidate fileCandidate, final String text) {
        return fileCandidate.fallbackPath = text;
    }
    
    
    static String setLabel(final FileCandidate fileCandidate, final String text) {
        return fileCandidate.label = text;
    }
    
    /**
     * The ComparatorTag argument is ignored; the object is the same as one built by the
     * four-argument constructor.
     */
    FileCandidate(final int index, final String primaryPath, final String fallbackPath, final String label, final ComparatorTag comparatorTag) {
        this(index, primaryPath, fallbackPath, label);
    }
    
    static int getIndex(final FileCandidate fileCandidate) {
        return fileCandidate.index;
    }
    
    static {
        // each character is XORed with a position-dependent key
        final char[] chars = "".toCharArray();
        final int length = chars.length;
        int i = 0;
        do {
            if (chars.length == 0) break;
            final int key;
            switch (i % 7) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 123;
                    break;
                case 4:
                    key = 85;
                    break;
                case 5:
                    key = 110;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (32 ^ key));
            i++;
        } while (i < length);
        logTag = new String(chars).intern();
    }
}
