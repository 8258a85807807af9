/*
 * Opens a file for reading or writing through an encryption layer. It keeps the password, key
 * vault and format version taken from the file's header so that a later openOutputStream writes
 * with the same keys. openInputStream parses the header and falls back to the raw bytes when the
 * file is not in the bundle format. openOutputStream may first prompt for a password, then stacks
 * zip-entry and encrypting streams over a buffered file stream.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncryptedFile {
    private final File file;
    private String name;
    private char[] password;
    private final int options;
    private KeyVault vault;
    /**
     * Set by openInputStream: true only when the header produced a vault whose isLoaded reports
     * true.
     */
    private boolean upgraded = false;
    private int version;
    static final byte[] EMPTY = new byte[] {};
    private static final char[] maskedKey = new char[] {};
    private static final char[] keyMask = new char[] {};
    private static Messages[] hook = null;

    public EncryptedFile(File file) {
        this(file, 0);
    }

    public EncryptedFile(File file, int option) {
        this.file = file;
        this.options = option;
    }

    public EncryptedFile(File file, char[] password, int option) {
        this.file = file;
        this.password = password;
        this.options = option;
    }

    public EncryptedFile(File file, KeyVault vault, int option) {
        this.file = file;
        this.vault = vault;
        this.options = option;
    }

    public String getName() {
        try {
            // An unset or empty display name falls back to the file's own name, so the header
            // parser and password dialog still get a label.
            if (this.name == null || this.name.length() <= 0) {
                return this.file.getName();
            }
            return this.name;
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    public InputStream openInputStream(GraphicsConfiguration gc) throws IOException, CorruptException, CancelledException {
        try {
            InputStream fn = new FileInputStream(this.file);
            try {
                HeaderParser header = new HeaderParser(this.getName(), fn, this.password, gc);
                this.version = header.getVersion();
                // Copying the password and vault back from the header keeps whatever the reader
                // supplied or unlocked, and openOutputStream then reuses them when saving.
                this.password = header.getPassword();
                this.vault = header.getVault();
                this.upgraded = this.vault != null && this.vault.isLoaded();
                InputStream inputStream = new ZipEntryInputStream(header);
                return inputStream;
            } catch (BundleException e) {
                try {
                    fn.close();
                } catch (Exception err) {}
                InputStream inputStream = new FileInputStream(this.file);
                return inputStream;
            }
        } catch (RuntimeException e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Throws the given exception unchanged with no wrapping; the generic cast is unchecked, so
     * callers write throw rethrowUnchecked(e) only to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
        throw (T) ex;
    }

    private static RuntimeException unwrap(RuntimeException e) {
        return e;
    }

    public OutputStream openOutputStream(GraphicsConfiguration gc) throws IOException, CancelledException {
        try {
            // Prompting happens before the FileOutputStream is created, so a cancelled dialog
            // leaves the existing file untouched rather than truncated.
            if (this.password == null && this.vault != null && this.vault.isUnset()) {
                this.vault = new PasswordDialog(this.getName(), gc).promptPassword(this.vault);
            }
            BufferedOutputStream bo = new BufferedOutputStream(new FileOutputStream(this.file));
            // A password wins over a vault; with neither, the encrypting stream is built with no
            // key argument.
            EncryptingOutputStream encryptingOutputStream = this.password != null ? new EncryptingOutputStream(bo, this.password) : (this.vault != null ? new EncryptingOutputStream(bo, this.vault) : new EncryptingOutputStream(bo));
            OutputStream outputStream = new ZipEntryOutputStream(encryptingOutputStream);
            return outputStream;
        } catch (RuntimeException e) {
            throw rethrowUnchecked(e);
        }
    }

    public static boolean hasMagic(byte[] array) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != EMPTY[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each output char is maskedKey[i] XOR keyMask[i]; KeyVault substitutes this result for a
     * blank password.
     */
    static char[] decodeKey() {
        char[] result = new char[maskedKey.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (char)(maskedKey[i] ^ keyMask[i]);
        }
        return result;
    }

    public boolean isUpgraded() {
        return this.upgraded;
    }

    public static void setHook(Messages[] items) {
        hook = items;
    }

    public static Messages[] getHook() {
        return hook;
    }

}
