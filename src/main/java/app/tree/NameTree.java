/*
 * Keeps a set of selected NameNode2 nodes bound to a ModuleResolver and answers membership and
 * name queries on it. Iteration goes through NodeIterator3, which walks the resolver's ordered
 * nodes and yields those the set reports as selected. load resolves referenced names through the
 * resolver, adds each node it finds and reports each name it does not. writeTo emits one group per
 * iterated node, holding its primary name.
 */
package app.tree;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NameTree
  implements Iterable<NameNode2>
{
  private final SelectionSet nodes;

  private static final String[] strings;

  static
  {
    String[] table = new String[4];
    int count = unpack(table, 0, "", '\b', 119);
    unpack(table, count, "", '\b', 39);
    strings = table;
  }

  // Splits a packed string into length-prefixed chunks and decodes each into the table.
  private static int unpack(String[] table, int count, String packed, int firstLength, int key)
  {
    int len = packed.length();
    int prefix = firstLength;
    int offset = -1;
    while (true)
    {
      if (packed.isEmpty()) return count;
      offset++;
      table[count++] = decrypt(packed.substring(offset, offset + prefix), key);
      offset += prefix;
      if (offset >= len) {
        return count;
      }
      prefix = packed.charAt(offset);
    }
  }

  /**
   * Same position-mod-7 XOR scheme as NameNode2, with its own constants.
   */
  private static String decrypt(String part, int key)
  {
    char[] arr = part.toCharArray();
    int pos = 0;
    do {
      if (part.isEmpty()) return part;
      switch (pos % 7) { case 0:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x1);
        break;
      case 1:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x1);
        break;
      case 2:
        arr[pos] = (char)(arr[pos] ^ key ^ 0xD);
        break;
      case 3:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x5A);
        break;
      case 4:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x5);
        break;
      case 5:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x6D);
        break;
      default:
        arr[pos] = (char)(arr[pos] ^ key ^ 0x45);
      }
      pos++;
    } while (pos < arr.length);
    return new String(arr).intern();
  }

  public NameTree(ModuleResolver context) {
    this.nodes = new SelectionSet(context);
  }

  /**
   * Builds a separate set on the same resolver, so later adds or clears on one tree do not change
   * the other's set object.
   */
  public NameTree(NameTree tree) {
    this.nodes = new SelectionSet(tree.getContext());
    this.nodes.addAll(tree.nodes);
  }

  public boolean isEmpty()
  {
    return this.nodes.isEmpty();
  }

  public void add(NameNode2 node)
  {
    if (node == null) {
      return;
    }
    this.nodes.add(node);
  }

  public void addAll(NameTree tree)
  {
    this.nodes.addAll(tree.nodes);
  }

  public void clear()
  {
    this.nodes.clear();
  }

  public boolean contains(NameNode2 node)
  {
    return this.nodes.contains(node);
  }

  /**
   * Compares primary names only, not other names of a node; with no names given the result is
   * false.
   */
  public boolean containsName(String... names)
  {
    Set<NameNode2> resolved = this.nodes.getResolved();
    for (String name : names)
      for (NameNode2 node : resolved)
        if (node.getPrimaryName().equals(name))
          return true;
    return false;
  }

  public Iterator<NameNode2> iterator()
  {
    // The null second argument selects NodeIterator3's package-private constructor.
    return new NodeIterator3(this, null);
  }

  public String toString()
  {
    return this.nodes.toString();
  }

  public boolean equals(Object other)
  {
    if (this == other)
      return true;
    // Requires exactly the same class, so a subclass instance never equals a plain NameTree.
    if ((other == null) || (getClass() != other.getClass()))
      return false;
    NameTree otherTree = (NameTree)other;
    return this.nodes.equals(otherTree.nodes);
  }

  public int hashCode()
  {
    return this.nodes.hashCode();
  }

  public void writeTo(CompactMarkupWriter writer)
  {
    int total = this.nodes.countResolved();
    // Nothing is written, not even the outer group, when no node is resolved.
    if (total <= 0) {
      return;
    }
    writer.beginGroup(strings[2]);
    for (NameNode2 node : this) {
      writer.beginGroup(strings[3]);
      writer.putString("", node.getPrimaryName());
      writer.endGroup();
    }
    writer.endGroup();
  }

  public void load(String context, Node parent)
  {
    // A null parent or a missing list element leaves the tree unchanged; each reference name that
    // cannot be resolved is reported to LogWindow with the given context.
    if (parent == null) {
      return;
    }
    Node listNode = parent.firstElementByName(strings[0]);
    if (listNode == null) {
      return;
    }
    List<Node> refs = listNode.childElementsByName(strings[1]);

    for (Node refNode : refs) {
      String refName = refNode.putAttribute("", (String) null);
      NameNode2 found = this.nodes.getResolver().findNode(refName);
      if (found == null) {
        LogWindow.reportConflict(refName, context);
      }
      else
        this.nodes.add(found);
    }
  }

  public ModuleResolver getContext()
  {
    return this.nodes.getResolver();
  }

  public SelectionSet getNodes() {
    return this.nodes;
  }

  /**
   * Static accessor through which NodeIterator3 reaches the set.
   */
  static SelectionSet nodesOf(NameTree tree) {
    return tree.nodes;
  }
}
