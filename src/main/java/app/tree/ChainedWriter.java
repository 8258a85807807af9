/*
 * A fluent output contract: each write, name and array-bracket call returns a ChainedWriter so
 * that calls can be chained, while close and reset return nothing.
 */
package app.tree;

public interface ChainedWriter {
    ChainedWriter beginArray();

    ChainedWriter writeInt(int v);

    ChainedWriter writeDouble(double v);

    ChainedWriter writeString(String s);

    ChainedWriter writeIndexedString(int i, String s);

    ChainedWriter writeObject(Object writable);

    ChainedWriter endArray();

    ChainedWriter writeName(String name);

    ChainedWriter flush();

    void close();

    void reset();
}
