package app.tree;

/** Thrown when a bundle or package file is malformed or incomplete. */
public class BundleException extends TopicException {
    public BundleException() {
        super();
    }

    public BundleException(String msg) {
        super(msg);
    }
}
