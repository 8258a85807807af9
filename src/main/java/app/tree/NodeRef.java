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

  public GraphNode asNode()
  {
    try
    {
      return (GraphNode)this.value;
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
