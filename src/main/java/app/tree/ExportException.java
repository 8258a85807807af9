package app.tree;

/** Thrown when settings text cannot be read or written. */
public class ExportException extends RuntimeException {
    public ExportException() {
        super();
    }

    public ExportException(String msg) {
        super(msg);
    }
}
