package app.tree;

/**
 * A callback for handling an integer value.
 */
public interface IndexCallback {
  void accept(int n);
}
