package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntryList2
{
//--- Static instances -------------------------------------------------------
    private static final String label;
    private static final String[] strings;
    static
    {
      String[] decoded = new String[4];
      int count = decodeStrings("", '\u0006', 50, decoded, 0);
      decodeStrings("", '\u0002', 115, decoded, count);
      strings = decoded;
      label = Strings.format(strings[3], TextCase.Upper);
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
              mask = 26;
              break;
            case 1:
              mask = 99;
              break;
            case 2:
              mask = 83;
              break;
            case 3:
              mask = 58;
              break;
            case 4:
              mask = 27;
              break;
            case 5:
              mask = 82;
              break;
            default:
              mask = 33;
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
    private final List<ConfigItem> entries;
    private final Map<String, ConfigItem> entriesByName;
    private long modCount = Long.MIN_VALUE;
    
//--- Basics -----------------------------------------------------------------    

    @Override
    public String toString()
    {
      return label;
    }

//--- Construction -----------------------------------------------------------    
    
    public EntryList2() 
    {
      entries = new ArrayList<>();
      entriesByName = new HashMap<>();
    }

//--- Queries ----------------------------------------------------------------
    
    public void addEntry(ConfigItem entry)
    {
      if (!entries.contains(entry))
      {
        entries.add(entry);
        entriesByName.put(entry.getName(), entry);
        incrementModCount();
      }
    }

    public int size()
    {
      return entries.size();
    }
    
    public ConfigItem findByName(String name)
    {
      return entriesByName.get(name);
    }
    
    public boolean contains(ConfigItem entry)
    {
      return entries.contains(entry);
    }
    
    public List<ConfigItem> getEntries()
    {
      return entries;
    }
    
    void load(Node node, Workspace workspace)
    {
      Node temp = node.firstElementByName(strings[3]);
      if (temp == null)
        return;

      for (Node n: temp.childElementsByName(strings[0]))
      {
        addEntry(new ConfigItem(n, workspace));
      }
    }  
    
    void save(CompactMarkupWriter writer, boolean useExternal)
    {
      writer.beginGroup(strings[3]);
      {
        for (ConfigItem entry: getEntries())
        {
          entry.save(writer, useExternal);
        }
      }
      writer.endGroup();      
    }
    
    public long getModCount()
    {
      return modCount;
    }
    
    void incrementModCount()
    {
      modCount++;
    }
    
    public int indexOf(ConfigItem ei) 
    {
      return entries.indexOf(ei);
    }  
    
    public static String describe(Workspace w, Set<ConfigItem> items)
    {
      if (items != null && !items.isEmpty())
      {
        List<ConfigItem> chosen = new ArrayList<>();
        for (ConfigItem ei: w.getPrefs().getEntries())
          if (items.contains(ei))
            chosen.add(ei);
          
        if (chosen.isEmpty())
          return Strings.format(strings[3], TextCase.Sentence);
        else if (chosen.size() == 1)
          return chosen.get(0).toString();
        else
        {
          StringBuilder sb = new StringBuilder();
          for (ConfigItem ei: chosen)
          {
            if (sb.length() > 0)
              sb.append(strings[2]);
            sb.append(ei.getName());
          }  
          return sb.toString();
        }
      }
      else
        return Strings.format(strings[1], TextCase.Sentence);
    }
}
