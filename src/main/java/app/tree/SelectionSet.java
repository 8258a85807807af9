package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectionSet
{
  //--- Static Instances ------------------------------------------------------
  private static final String strings[];
  static
  {
    String[] decoded = new String[2];
    decodeStrings("", '\u0007', 93, decoded, 0);
    strings = decoded;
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
            mask = 5;
            break;
          case 1:
            mask = 106;
            break;
          case 2:
            mask = 44;
            break;
          case 3:
            mask = 18;
            break;
          case 4:
            mask = 106;
            break;
          case 5:
            mask = 77;
            break;
          default:
            mask = 85;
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
  
//--- Data ------------------------------------------------------------------  
  private final TreeNode6 owner;
  private final Set<NameNode2> items = new HashSet<>();     // Explicitly selected items
  private final Set<NameNode2> resolved = new HashSet<>();  // Cached resolved closure (always includes items)
  private final Set<NameNode2> leaves = new HashSet<>(); // Resolved set minus ancestors of other resolved items
  private Percentage cachedTarget;
  private String cachedString;
  private boolean dirty = false;
  private final Set<NameNode2> pending = new HashSet<>();
  private final ModuleResolver resolver;
  private final List<SelectionListener> listeners = new ArrayList<>();
  private static Percentage cachedTen, cachedZero, cachedHundred;
  
  public void revert()
  {
    pending.clear();
    pending.addAll(items);
  }
  
  public void revertAndRefresh()
  {
    pending.clear();
    pending.addAll(items);
    refresh();
  }
  
  public void applyAndRefresh()
  {
    items.clear();
    items.addAll(pending);
    refresh();
  }
  
  public SelectionSet()
  {
    this(AppRegistry.getStore(), null);
  }
  
  public SelectionSet(TreeNode6 owner)
  {
    this(AppRegistry.getStore(), owner);
  }
  
  public SelectionSet(ModuleResolver resolver)
  {
    this(resolver, null);
  }
  
  private SelectionSet(ModuleResolver resolver, TreeNode6 owner)
  {
    this.resolver = resolver;
    this.owner = owner;
    
    if (owner != null)
      addListener((TreeNode6 o) ->
      {
        if (o == null)
          return;
        
        o.project.refreshAll();
        for (TreeNode6 n: o.getChildren())
          n.clearFlags();
        
        o.project.closeItems();
      });
  }
  
  public void refresh()
  {       
    if (!dirty)
      return;
    
    cachedString = null;
    dirty = false;
    
    for (SelectionListener sl: listeners)
      sl.onChanged(owner);
    
    cachedTarget = null;
    if (owner != null)
      owner.clearWeights();    
  }
  
  public void add(NameNode2 item)
  {
    if (item == null)
      return;
    if (owner != null && !owner.isEditable())
      return;
    
    items.add(item);
    if (owner != null)
      item.show();
    refresh();
  }

  public void addAll(SelectionSet set)
  {
    if (owner != null && !owner.isEditable())
      return;
    
    items.addAll(set.items);
    
    if (owner != null)
      for (NameNode2 item: set.items)
        item.show();
    
    refresh();
  }
  
  public void remove(NameNode2 item)
  {
    if (item == null)
      return;
    if (owner != null && !owner.isEditable())
      return;    
    
    items.remove(item);
    
    if (item.hasPublicChildren())
      for (NameNode2 child: item.getPublicChildren())
        remove(child);
    
    dirty = false; // Rebuilt on next resolve
    cachedString = null;
    
    refresh();
  }
  
  public void clear()
  {
    if (owner != null && !owner.isEditable())
      return;    
    
    items.clear();
    dirty = false; 
    refresh();
  }
  
  private void resolve()
  {
    if (dirty)
      return;
    
    resolved.clear();

    // Collect resolved set first (needed for leaves calculation)
    for (NameNode2 item : items)
      collectAncestors(item);
    if (owner != null)
    {
      // Include the parent node's flag set
      TreeNode6 parent = owner.getParent();
      if (parent != null)
        resolved.addAll(parent.getFlagSet());
    }
    
    leaves.clear();
    leaves.addAll(resolved);

    for (NameNode2 item : resolved)
    {
      NameNode2 parent = item.getParent();
      while (parent != null)
      {
        leaves.remove(parent);
        parent = parent.getParent();
      }
    }    
    
    dirty = true;
    cachedString = null;
  }
  private void collectAncestors(NameNode2 item)
  {
    if (item == null)
      return;
      
    collect(item);
    if (item.getTypeNode() != null)
      collectAncestors(item.getTypeNode());
  }
  
  private void collect(NameNode2 item)
  {
    if (resolved.contains(item))
      return;

    resolved.add(item);
    
    NameNode2 parent = item.getParent();
    while (parent != null)
    {
      collectAncestors(parent);
      parent = parent.getParent();
    }
    
    Set<NameNode2> dependants = item.getDependents();
    if (dependants != null && !dependants.isEmpty())
      for (NameNode2 dep : dependants)
        collectAncestors(dep);
  }
  
  public boolean contains(NameNode2 item)
  {
    resolve();
    return items.contains(item);
  }

  public boolean isEmpty()
  {
    resolve();
    return items.isEmpty();
  }

  public void removeWithChildren(NameNode2 item)
  {
    resolve();
    removeRecursive(item);
    dirty = false;
    refresh();
  }
  
  private boolean removeRecursive(NameNode2 item)
  {
    boolean removed = false;

    for (NameNode2 child : item.getPublicChildren())
      removed |= removeRecursive(child);

    if (items.contains(item) && removed)
      items.remove(item);

    // Refresh on next access
    dirty = false;
    cachedString = null;

    return removed || items.contains(item);
  }
  
  public Set<NameNode2> getResolved()
  {
    resolve();
    return resolved;
  }
  
  public boolean isResolved(NameNode2 item)
  {
    if (item == null)
      return false;

    resolve();
    return resolved.contains(item);
  }
  
  public boolean containsAny(Set<NameNode2> items)
  {
    if (items == null || items.isEmpty())
      return false;

    resolve();
    for (NameNode2 item : items)
    {
      if (resolved.contains(item))
        return true;
    }
    return false;
  }

  public Set<NameNode2> getLeaves()
  {
    resolve();
    return leaves;
  }
  
  public int countResolved()
  {
    resolve();
    return resolved.size();
  }
  
  public void save(CompactMarkupWriter writer)
  {
    if (items.isEmpty())
      return;
    
    writer.beginGroup(strings[0]);
    for (NameNode2 item: items)
    {
      writer.beginGroup(strings[1]);
      writer.putString("", item.getPrimaryName());
      writer.endGroup();
    }
    writer.endGroup();
  }  
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SelectionSet s1 = (SelectionSet)o;

    return items.equals(s1.items);
  }

  @Override
  public int hashCode()
  {
    return items.hashCode();
  }

  @Override
  public String toString()
  {
    resolve();
    if (cachedString == null)
      cachedString = resolver.describe(resolved);
    
    return cachedString;
  }
  
  public Percentage computeTarget()
  {    
    if (cachedTarget != null)
      return cachedTarget;
    
    if (items.isEmpty())
    {
      cachedTarget = Percentage.FULL;
      return cachedTarget;
    }

    cachedTarget = Percentage.EMPTY;
    for (NameNode2 item : items)
    {
      Percentage s = item.getScope();
      if ((s == null) || !owner.project.getClipboard().isEnabled())
        cachedTarget = cachedTarget.reduce();
      else
        cachedTarget = cachedTarget.union(item.getScope());      
    }

    if (usesTen())
      cachedTarget = cachedTarget.intersect(getTenStep());

    if (usesZero())
      cachedTarget = cachedTarget.intersect(getZeroStep());
    
    if (usesHundred())
      cachedTarget = cachedTarget.intersect(getHundredStep());
    
    if (usesMax())
      cachedTarget = Percentage.EMPTY;

    if (cachedTarget.isFull())
      cachedTarget = Percentage.FULL;

    return cachedTarget;
  }
  
  public ModuleResolver getResolver()
  {
    return resolver;
  }

  public void addListener(SelectionListener selectionListener)
  {
    listeners.add(selectionListener);
  }
  
  public void removeListener(SelectionListener selectionListener)
  {
    listeners.remove(selectionListener);
  }
  
  public Collection<NameNode2> getItems()
  {
    return items;
  }
  
  private static Percentage getTenStep()
  {
    if (cachedTen == null)
    {      
      SymbolEntry zero = EntryRegistry2.getNullEntry();
      cachedTen = Percentage.FULL.blend(zero, zero, 10);
    }
      
   return cachedTen; 
  }

  private static Percentage getZeroStep()
  {
    if (cachedZero == null)
    {      
      SymbolEntry zero = EntryRegistry2.getNullEntry();
      cachedZero = Percentage.FULL.blend(zero, zero, 0);
    }
      
   return cachedZero; 
  }
  
  private static Percentage getHundredStep()
  {
    if (cachedHundred == null)
    {      
      SymbolEntry zero = EntryRegistry2.getNullEntry();
      cachedHundred = Percentage.EMPTY.blend(zero, zero, 100);
    }
      
   return cachedHundred; 
  }
  
  private boolean usesTen()
  {
    NameNode2 enumNode = resolver.getEnumNode();
    return isResolved(enumNode);
  }
  
  private boolean usesZero()
  {
    NameNode2 dateNode = resolver.getDateNode();
    return isResolved(dateNode);
  }
  
  private boolean usesHundred()
  {
    NameNode2 listNode = resolver.getListNode();
    return isResolved(listNode);
  }
  
  private boolean usesMax()
  {
    NameNode2 mapNode = resolver.getMapNode();
    return isResolved(mapNode);
  }  
}
