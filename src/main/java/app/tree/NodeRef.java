/*
 * Stores a value with its string form captured at construction; asNode returns it as a NameNode2,
 * or null when the cast fails.
 */
package app.tree;

public class NodeRef
{
  private Object value;

  private String text;

  public NodeRef(ModuleResolver node)
  {
    this.value = node;

    this.text = node.toString();
  }

  public Object getValue()
  {
    return this.value;
  }

  public NameNode2 asNode()
  {
    try
    {
      return (NameNode2)this.value;
    }
    catch (Exception e) {
    }
    return null;
  }

  public String toString()
  {
    return this.text;
  }
}
