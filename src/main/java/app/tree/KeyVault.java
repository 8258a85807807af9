/*
 * Holds a content key protected under two password slots, each with a salt, a keyed digest for
 * checking the password and a masked derived key. One constructor opens an existing vault by
 * matching a password against slot 1 and then slot 2, and re-randomizes the salts and mask.
 * Another builds a new vault from a password and a confirmation. The no-argument one leaves the
 * vault unset so EncryptedFile prompts before saving.
 */
package app.tree;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class KeyVault {
    private Random rng;
    private String passwordText;
    private String confirmText;
    private int mode;
    private byte[] salt1;
    private byte[] salt2;
    private byte[] key1;
    private byte[] key2;
    private byte[] cipher1;
    private byte[] cipher2;
    private byte[] derivedKey;
    private byte[] iv;
    private boolean loaded;
    private static final String errorMessage = "".intern();

    KeyVault(char[] password, byte[] salt1, byte[] key1, byte[] cipher1, byte[] salt2, byte[] key2, byte[] cipher2) throws CorruptException {
        this.rng = new SecureRandom();
        this.loaded = false;
        char[] resolvedPassword = password;
        // A blank password is replaced by the built-in key from EncryptedFile.decodeKey, the same
        // substitution new vaults make for blank entries.
        if (this.isBlank(password)) {
            resolvedPassword = EncryptedFile.decodeKey();
        }
        try {
            try {
                if (this.verifyAndUnlock(resolvedPassword, salt1, key1, cipher1)) {
                    this.mode = 2;
                } else if (this.verifyAndUnlock(resolvedPassword, salt2, key2, cipher2)) {
                    this.mode = 3;
                } else {
                    // Neither slot's digest matched, so the password does not open this vault.
                    throw new CorruptException();
                }
                byte[] newSalt1;
                byte[] newKey1;
                byte[] newCipher1;
                byte[] newSalt2;
                byte[] newKey2;
                byte[] newCipher2;
                // Only the matched slot gets a new salt, digest and raw derived key. The other
                // slot's cipher is unmasked with the recovered key: with cipher2 = k2 ^ oldIv and
                // derivedKey = oldIv, derivedKey ^ cipher2 gives k2, so that slot stays openable
                // by its own password after the new mask below.
                if (this.mode == 2) {
                    this.passwordText = String.valueOf(password);
                    newSalt1 = this.generateSalt();
                    newSalt2 = salt2;
                    newKey1 = KeyedDigest.digestWithKey(newSalt1, resolvedPassword);
                    newKey2 = key2;
                    newCipher1 = DigestMixer.deriveKey(newSalt1, resolvedPassword);
                    newCipher2 = this.xorBytes(this.derivedKey, cipher2);
                    // Set only when slot 1 matched; EncryptedFile reads it through isLoaded to
                    // mark the file as upgraded.
                    this.loaded = true;
                } else {
                    this.confirmText = String.valueOf(password);
                    newSalt1 = salt1;
                    newSalt2 = this.generateSalt();
                    newKey1 = key1;
                    newKey2 = KeyedDigest.digestWithKey(newSalt2, resolvedPassword);
                    newCipher1 = this.xorBytes(this.derivedKey, cipher1);
                    newCipher2 = DigestMixer.deriveKey(newSalt2, resolvedPassword);
                }
                this.salt1 = newSalt1;
                this.salt2 = newSalt2;
                this.key1 = newKey1;
                this.key2 = newKey2;
                // both derived keys are stored masked with the same random pad
                this.iv = new byte[newCipher1.length];
                // Because each stored cipher becomes k ^ iv, unlocking either slot later recovers
                // this iv itself.
                this.rng.nextBytes(this.iv);
                this.cipher1 = this.xorBytes(newCipher1, this.iv);
                this.cipher2 = this.xorBytes(newCipher2, this.iv);
                // With no guard present on Messages, a new three-element array is installed as
                // EncryptedFile's static hook, which every getHook caller shares.
                if (Messages.getGuard() == null) {
                    EncryptedFile.setHook(new Messages[3]);
                }
            } catch (CorruptException e) {
                throw unwrap(e);
            }
        } catch (CorruptException e) {
            throw unwrap(e);
        }
    }

    public KeyVault() {
        this.rng = new SecureRandom();
        this.loaded = false;
        this.mode = 0;
    }

    KeyVault(char[] password, char[] confirm) {
        this.rng = new SecureRandom();
        this.loaded = false;
        this.passwordText = String.valueOf(password);
        this.confirmText = String.valueOf(confirm);
        // Mode is 0 when both entries are blank, 2 when only the confirmation is given, 1 when the
        // password is given and the confirmation is blank or equal, and 3 when both are given and
        // differ.
        if (this.isBlank(password)) {
            if (this.isBlank(confirm)) {
                this.mode = 0;
            } else {
                this.mode = 2;
            }
        } else if (this.isBlank(confirm)) {
            this.mode = 1;
        } else if (Arrays.equals(password, confirm)) {
            this.mode = 1;
        } else {
            this.mode = 3;
        }
        char[] pass = password;
        char[] conf = confirm;
        if (this.isBlank(password)) {
            pass = EncryptedFile.decodeKey();
        }
        // A blank confirmation reuses the resolved password, so both slots open with the same
        // secret under different salts; for example, password a with an empty confirmation gives
        // mode 1.
        if (this.isBlank(confirm)) {
            conf = pass;
        }
        this.salt1 = this.generateSalt();
        this.salt2 = this.generateSalt();
        this.key1 = KeyedDigest.digestWithKey(this.salt1, pass);
        this.key2 = KeyedDigest.digestWithKey(this.salt2, conf);
        byte[] k1 = DigestMixer.deriveKey(this.salt1, pass);
        byte[] k2 = DigestMixer.deriveKey(this.salt2, conf);
        this.iv = new byte[k1.length];
        this.rng.nextBytes(this.iv);
        this.cipher1 = this.xorBytes(k1, this.iv);
        this.cipher2 = this.xorBytes(k2, this.iv);
    }

    private boolean isBlank(char[] chars) {
        if (chars == null) {
            return true;
        }
        return chars.length == 0;
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * Returns false without touching derivedKey when the digest differs; on a match, XORing the
     * recomputed key with the stored cipher recovers the masked key into derivedKey.
     */
    private boolean verifyAndUnlock(char[] password, byte[] salt, byte[] expectedKey, byte[] cipher) {
        byte[] computedKey = KeyedDigest.digestWithKey(salt, password);
        if (!Arrays.equals(computedKey, expectedKey)) {
            return false;
        }
        byte[] rawKey = DigestMixer.deriveKey(salt, password);
        this.derivedKey = this.xorBytes(rawKey, cipher);
        return true;
    }

    private byte[] generateSalt() {
        // Produces 16 random bytes from the SecureRandom, fresh for each slot and on each reopen.
        byte[] salt = new byte[16];
        this.rng.nextBytes(salt);
        return salt;
    }

    private byte[] xorBytes(byte[] a, byte[] b) {
        // Mismatched lengths raise an Error, so the deriveKey output, stored ciphers and iv must
        // all share one length.
        if (a.length != b.length) {
            throw new Error(errorMessage);
        }
        byte[] result = new byte[a.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = a[i];
            result[i] = (byte) (result[i] ^ b[i]);
        }
        return result;
    }

    byte[] getSalt1() {
        return this.salt1;
    }

    byte[] getSalt2() {
        return this.salt2;
    }

    byte[] getKey1() {
        return this.key1;
    }

    byte[] getKey2() {
        return this.key2;
    }

    byte[] getCipher1() {
        return this.cipher1;
    }

    byte[] getCipher2() {
        return this.cipher2;
    }

    byte[] getDerivedKey() {
        return this.derivedKey;
    }

    byte[] getIv() {
        return this.iv;
    }

    String getPasswordText() {
        return this.passwordText;
    }

    String getConfirmText() {
        return this.confirmText;
    }

    /**
     * True only when neither text was set, as with the no-argument constructor; EncryptedFile
     * prompts for a password in that case before writing.
     */
    public boolean isUnset() {
        return this.passwordText == null && this.confirmText == null;
    }

    boolean isLoaded() {
        return this.loaded;
    }

    private static CorruptException unwrap(CorruptException e) {
        return e;
    }

}
