/*
 * Turns a 16-byte key and an AES schedule into a byte-at-a-time XOR keystream. The key fills a 4x4
 * state, and each refresh encrypts that state in place and copies out 16 keystream bytes, so block
 * n+1 is the encryption of block n. Encoding and decoding share one position counter, so a single
 * instance serves one stream in one direction, in order.
 */
package app.tree;

public class KeystreamCipher implements ByteCodec {
    private final byte[][] state = new byte[4][4];
    private AesKeySchedule schedule;
    private final AesBlockCipher blockCipher;
    private final int[] keystream = new int[16];
    /**
     * Starts past the end so that the first byte processed triggers a refresh; values 0 to 15
     * index the current block.
     */
    private int keyIndex = 16;
    private static final String errorMessage = "".intern();

    public KeystreamCipher(byte[] key, AesKeySchedule schedule) {
        try {
            // Any other length is rejected before the state is touched.
            if (key.length != 16) {
                throw new RuntimeException(errorMessage);
            }
            this.loadKey(key);
            this.schedule = schedule;
            this.blockCipher = new AesBlockCipher(this.schedule);
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    private void loadKey(byte[] key) {
        try {
            // Column-major fill: key[4*c + r] goes to state[r][c], so key[5] lands in state[1][1].
            this.state[0][0] = key[0];
            this.state[1][0] = key[1];
            this.state[2][0] = key[2];
            this.state[3][0] = key[3];
            this.state[0][1] = key[4];
            this.state[1][1] = key[5];
            this.state[2][1] = key[6];
            this.state[3][1] = key[7];
            this.state[0][2] = key[8];
            this.state[1][2] = key[9];
            this.state[2][2] = key[10];
            this.state[3][2] = key[11];
            this.state[0][3] = key[12];
            this.state[1][3] = key[13];
            this.state[2][3] = key[14];
            this.state[3][3] = key[15];
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    private void refreshKeystream() {
        try {
            this.blockCipher.encryptBlock(this.state);
            // Read back in the same column-major order; bytes are stored sign-extended in an int
            // array, but only the low 8 bits survive the XOR and byte cast.
            this.keystream[0] = this.state[0][0];
            this.keystream[1] = this.state[1][0];
            this.keystream[2] = this.state[2][0];
            this.keystream[3] = this.state[3][0];
            this.keystream[4] = this.state[0][1];
            this.keystream[5] = this.state[1][1];
            this.keystream[6] = this.state[2][1];
            this.keystream[7] = this.state[3][1];
            this.keystream[8] = this.state[0][2];
            this.keystream[9] = this.state[1][2];
            this.keystream[10] = this.state[2][2];
            this.keystream[11] = this.state[3][2];
            this.keystream[12] = this.state[0][3];
            this.keystream[13] = this.state[1][3];
            this.keystream[14] = this.state[2][3];
            this.keystream[15] = this.state[3][3];
            this.keyIndex = 0;
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public byte encodeByte(byte data) {
        try {
            if (keyIndex > 15) {
                this.refreshKeystream();
            }
            return (byte) (data ^ keystream[keyIndex++]);
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public void encodeRange(byte[] buffer, int offset, int length) {
        try {
            for (int i = 0; i < length; i++) {
                if (keyIndex > 15) {
                    this.refreshKeystream();
                }
                // Works on the buffer in place, and the compound ^= narrows back to byte. After 20
                // bytes from a fresh instance, two refreshes have run and keyIndex is 4.
                buffer[offset + i] ^= keystream[keyIndex++];
            }
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public byte decodeByte(byte data) {
        try {
            if (keyIndex > 15) {
                this.refreshKeystream();
            }
            // Identical to encodeByte, since XOR with the same keystream undoes itself.
            return (byte) (data ^ keystream[keyIndex++]);
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    @Override
    public void decodeRange(byte[] buffer, int offset, int length) {
        try {
            for (int i = 0; i < length; i++) {
                if (keyIndex > 15) {
                    this.refreshKeystream();
                }
                buffer[offset + i] ^= keystream[keyIndex++];
            }
        } catch (RuntimeException e) {
            throw unwrap(e);
        }
    }

    private static RuntimeException unwrap(RuntimeException e) {
        return e;
    }

}
