package app.tree;

/** Thrown when encrypted or stored data fails its integrity check. */
public class CorruptException extends Exception {
    public CorruptException() {
        super();
    }
}
