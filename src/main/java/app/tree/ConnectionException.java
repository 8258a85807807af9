package app.tree;

/** Thrown when a document source cannot be opened or read. */
public class ConnectionException extends Exception {
}
