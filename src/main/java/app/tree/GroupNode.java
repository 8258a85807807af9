package app.tree;

/**
 * Used for describing category groups as tree nodes in the UI.
 */
class GroupNode {

  private final String label;

  public GroupNode(String description) {
    this.label = Messages.normalize(description);
  }

  @Override
  public String toString() {
    return label;
  }

}
