package app.tree;

/** Thrown when a package names a source this program cannot load. */
public class SourceException extends TopicException {
    public SourceException() {
        super();
    }
}
