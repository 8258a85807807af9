/*
 * Declares single-byte and in-place array-range encode and decode operations.
 */
package app.tree;

public interface ByteCodec {
    byte encodeByte(byte p);

    byte decodeByte(byte c);

    void encodeRange(byte[] data, int offset, int length);

    void decodeRange(byte[] data, int offset, int length);
}
