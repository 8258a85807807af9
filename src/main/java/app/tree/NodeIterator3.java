/*
 * Iterates a tree's selected nodes in resolver order, copying the ordered list up front and
 * fetching the next selected node ahead of time.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NodeIterator3
  implements Iterator<NameNode2>
{
  private final List<NameNode2> pending;

  private NameNode2 next;

  final NameTree tree;

  private NodeIterator3(NameTree tree)
  {
    this.tree = tree;

    this.pending = new ArrayList(NameTree.nodesOf(tree).getResolver().getOrderedNodes());
    advance();
  }

  private void advance()
  {
    // Pops from the front until a selected node appears; once pending is empty, remove(0) throws
    // and next becomes null, which ends iteration.
    try
    {
      do
        this.next = ((NameNode2)this.pending.remove(0));
      while (!NameTree.nodesOf(this.tree).isSelected(this.next));
    } catch (Exception e) {
      this.next = null;
    }
  }

  public boolean hasNext()
  {
    return this.next != null;
  }

  public NameNode2 next()
  {
    NameNode2 value = this.next;
    advance();
    return value;
  }

  public void remove()
  {
    throw new UnsupportedOperationException();
  }

  NodeIterator3(NameTree tree, SyntheticAccess access)
  {
    this(tree);
  }
}
