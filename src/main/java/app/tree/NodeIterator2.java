/*
 * Iterates over the direct element children of a node, either all of them or only those whose
 * nodeName equals a given name. The next match is found in advance, so hasNext only checks whether
 * one is pending, and next returns it and then looks ahead again.
 */
package app.tree;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NodeIterator2 implements Iterator<Node> {

  private final String name;
  private Node current = null;

  /**
   * startNode must not be null, because its firstChild is read at once; a null name matches every
   * element.
   */
  public NodeIterator2(String name, Node startNode) {
    this.name = name;
    advance(startNode.firstChild);
  }

  /**
   * Walks nextSibling links from n until it reaches a matching element; current ends as null when
   * none is left.
   */
  private void advance(Node n) {
    String[] sss = Node.getStrings();
    while (n != null) {
      if (sss != null) {
        return;
      }
      if (n.isElement() && (name == null || (name.equals(n.nodeName()) &&
          sss == null))) {
        break;
      }
      n = n.nextSibling;
      if (sss != null) {
        break;
      }
    }
    current = n;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasNext() {
    return current != null;
  }

  @Override
  public Node next() {
    if (current == null) {
      throw new NoSuchElementException();
    }
    Node result = current;
    advance(current.nextSibling);
    return result;
  }
}
