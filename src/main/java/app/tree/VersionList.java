package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VersionList
{
//--- Static instances -------------------------------------------------------
  private static final String label;
  private static final String[] strings;
  static
  {
    String[] decoded = new String[4];
    int count = decodeStrings("", '\u0004', 102, decoded, 0);
    decodeStrings("", '\u0002', 125, decoded, count);
    strings = decoded;
    label = Strings.format(strings[1], TextCase.Upper);
  }

  // Decodes the length-prefixed chunks of data into out, starting at count; returns the next free index
  private static int decodeStrings(String data, int length, int key, String[] out, int count)
  {
    int pos = -1;
    while (true)
    {
      if (data.isEmpty()) return count;
      pos++;
      char[] chars = data.substring(pos, pos + length).toCharArray();
      int i = 0;
      do
      {
        int mask;
        switch (i % 7)
        {
          case 0:
            mask = 104;
            break;
          case 1:
            mask = 7;
            break;
          case 2:
            mask = 116;
            break;
          case 3:
            mask = 51;
            break;
          case 4:
            mask = 86;
            break;
          case 5:
            mask = 126;
            break;
          default:
            mask = 47;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      }
      while (i < chars.length);
      out[count++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length())
        return count;
      length = data.charAt(pos);
    }
  }
  
//--- Data -------------------------------------------------------------------  
  private final List<Adjustment> items = new ArrayList<>();
  
//--- Basics -----------------------------------------------------------------    

  @Override
  public String toString()
  {
    return label;
  }

//--- Queries ----------------------------------------------------------------
  
  public Adjustment insert(Adjustment newItem)
  {
    int level = newItem.getLevel();
    
    for (int i =0; i < items.size(); i++)
    {
      Adjustment oldItem = items.get(i);
      int oldLevel = oldItem.getLevel();
     
      if (oldLevel == level)
        return oldItem;
      else if (oldLevel > level)
      {
        items.add(i, newItem);
        return newItem;
      }
    }
    // we didn't find one bigger, so we add ourselves at the end
    items.add(newItem);
    
    return newItem;
  }

  public int size()
  {
    return items.size();
  }
  
  public List<Adjustment> getItems()
  {
    return items;
  }  
  
  public Adjustment getFirst()
  {
    if (items.size() == 0)
      return Adjustment.EMPTY;
    else
      return items.get(0);
  }
  
  public Adjustment getLast()
  {
    try
    {
      return items.get(items.size() - 1);
    }
    catch (Exception ex)
    {
      return Adjustment.FALLBACK;
    }
  }
  
  public Adjustment get(int index)
  {
    return items.get(index);
  }

  public void addAll(Set<Adjustment> others)
  {
    for (Adjustment v: others)
      insert(v);
  }
  
  void load(Node entryNode)
  {
    Node versionNode = entryNode.firstElementByName(strings[3]);
    if (versionNode == null)
      return;

    Iterator<Node> i = versionNode.childIterator(strings[0]);
    while (i.hasNext())
    {
      Node n = i.next();
      String value = n.getAttributeOr("", "");

      Adjustment version = Adjustment.parse(value);
      if (version == null)
        LogWindow.logErrorValue(value);
      else
      {
        boolean showText = n.getBoolAttributeOr(strings[2], true);
        version.setText(showText);
        insert(version);
      }    
    }
  }
  
  void save(CompactMarkupWriter writer)
  {
    writer.beginGroup(strings[3]);
    {
      for (Adjustment au: getItems())
        au.save(writer);
    }
    writer.endGroup();      
  }  
}
