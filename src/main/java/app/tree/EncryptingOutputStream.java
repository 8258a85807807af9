/*
 * Writes an encoded stream. Each constructor first writes a header to the wrapped stream and
 * builds a KeyedByteCodec from the salt it wrote. The header holds magic bytes, a format number,
 * then either a salt and a digest of salt and credential, or stored vault material. Every later
 * write passes through that codec before reaching the wrapped stream, and the reused scratch
 * buffer keeps callers' arrays unchanged.
 */
package app.tree;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

public class EncryptingOutputStream extends FilterOutputStream {
	/**
	 * SecureRandom supplies the 16-byte salts, so each stream gets fresh, unpredictable salt
	 * bytes.
	 */
	private final Random r = new SecureRandom();
	private ByteCodec codec;
	private byte buffer[] = new byte[128];

	public EncryptingOutputStream(final OutputStream out, final char password[]) throws IOException {
		super(out);
		Messages hook[] = EncryptedFile.getHook();
		// A null or empty password selects the header keyed by EncryptedFile's built-in credential
		// instead of a caller one.
		if (password == null || password.length == 0) {
			writeHeader();
			if (hook == null)
				return;
		}
		writeKeyedHeader(password);
	}

	EncryptingOutputStream(final OutputStream out, final KeyVault ks) throws IOException {
		super(out);
		Messages hook[] = EncryptedFile.getHook();
		String f = ks.getPasswordText();
		// Mode 0 uses the built-in credential, 1 the vault's password text, and 2 or 3 the vault's
		// stored salts and keys.
		switch (ks.getMode()) {
		case 0:
			writeHeader();
			if (hook == null)
				return;
			// fall through
		case 1:
			writeKeyedHeader(f.toCharArray());
			if (hook == null)
				return;
			// fall through
		case 2:
			writeSpecHeader(ks);
			if (hook == null)
				return;
			// fall through
		case 3:
			writeSpecHeader(ks);
			break;
		}
	}

	public EncryptingOutputStream(final OutputStream out) throws IOException {
		super(out);
		writeHeader();
	}

	// Writes the value big-endian.
	private void writeInt(final int i) throws IOException {
		out.write(new byte[] { (byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) (i) });
	}

	private byte[] writeSalt() throws IOException {
		final byte[] salt = new byte[16];
		r.nextBytes(salt);
		out.write(salt);
		return salt;
	}

	private void writeHeader() throws IOException {
		out.write(EncryptedFile.magic);
		// Format 2 without the 0x80 bit marks the built-in credential; the keyed headers set that
		// bit, giving 0x82 and 0x83.
		writeInt(0x02);
		final byte salt[] = writeSalt();
		final char cred[] = EncryptedFile.decodeKey();
		// The digest is written after the salt, and the codec key is derived from the same salt
		// and credential.
		out.write(KeyedDigest.digestWithKey(salt, cred));
		codec = new KeyedByteCodec(salt, DigestMixer.deriveKey(salt, cred));
	}

	private void writeKeyedHeader(final char cred[]) throws IOException {
		out.write(EncryptedFile.magic);
		writeInt(0x80 | 0x02);
		final byte salt[] = writeSalt();
		out.write(KeyedDigest.digestWithKey(salt, cred));
		codec = new KeyedByteCodec(salt, DigestMixer.deriveKey(salt, cred));
	}

	private void writeSpecHeader(final KeyVault ks) throws IOException {
		out.write(EncryptedFile.magic);
		// The fields go out as salt1, salt2, key1, key2, cipher1 and then cipher2, and a reader
		// must take them in this order.
		writeInt(0x80 | 0x03);
		final byte salt1[] = ks.getSalt1();
		out.write(salt1);
		final byte salt2[] = ks.getSalt2();
		out.write(salt2);
		final byte key1[] = ks.getKey1();
		out.write(key1);
		final byte key2[] = ks.getKey2();
		out.write(key2);
		final byte mix1[] = ks.getCipher1();
		out.write(mix1);
		final byte mix2[] = ks.getCipher2();
		out.write(mix2);
		final byte iv[] = ks.getIv();
		// The IV feeds key derivation but is not written to the stream.
		codec = new KeyedByteCodec(salt1, DigestMixer.deriveKey(salt1, iv));
	}

	public void close() throws IOException {
		// This closes the wrapped stream directly, without FilterOutputStream's flush-then-close
		// step.
		out.close();
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void write(final int b) throws IOException {
		int c = codec.encodeByte((byte) b);
		out.write(c & 0xFF);
	}

	public void write(final byte[] b) throws IOException {
		Messages hk[] = EncryptedFile.getHook();
		// The buffer doubles until it fits; a 300-byte write grows it from 128 to 256 to 512.
		while (buffer.length < b.length) {
			buffer = new byte[2 * buffer.length];
			if (hk != null)
				return;
		}
		// Encoding a copy leaves the caller's array unchanged.
		System.arraycopy(b, 0, buffer, 0, b.length);
		codec.encodeRange(buffer, 0, b.length);
		out.write(buffer, 0, b.length);
	}

	public void write(final byte[] b, final int off, final int len) throws IOException {
		Messages hk[] = EncryptedFile.getHook();
		while (buffer.length < len) {
			buffer = new byte[2 * buffer.length];
			if (hk != null)
				return;
		}
		System.arraycopy(b, off, buffer, 0, len);
		codec.encodeRange(buffer, 0, len);
		out.write(buffer, 0, len);
	}
}
