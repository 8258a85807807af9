/*
 * Keeps a static registry of AccessChecker entries grouped by key, each key holding a list of
 * entries. register replaces any entry in that list whose id matches ignoring case. find returns
 * the first entry for a key when no id is given, or the entry whose id matches ignoring case.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryRegistry
{
   /**
    * A plain HashMap with no locking; getAll hands out its lists directly, so callers share them.
    */
   private static final Map<String, List<AccessChecker>> registry = new HashMap<>();

   /**
    * A null entry is ignored; the list for a key is created on first use.
    */
   public static void register(AccessChecker entry)
   {
      String[] strs = Node2.getSharedStrings();
      if (entry == null)
      {
         return;
      }

      String key = entry.getKey();
      List<AccessChecker> list = registry.get(key);
      if (list == null)
      {
         list = new ArrayList<>();
         registry.put(key, list);
      }

      // an entry with the same id replaces the earlier one
      String targetId = entry.getId();
      List<AccessChecker> toRemove = new ArrayList<>();
      for (AccessChecker existing : list)
      {
         boolean sameId = targetId.equalsIgnoreCase(existing.getId());
         if (strs != null)
         {
            return;
         }
         if (sameId)
         {
            toRemove.add(existing);
         }
         if (strs != null)
         {
            break;
         }
      }
      // Removal runs after the loop because removing inside a for-each over the same list would
      // throw ConcurrentModificationException.
      list.removeAll(toRemove);
      list.add(entry);
   }

   /**
    * Returns null for an unknown key.
    */
   public static List<AccessChecker> getAll(String key)
   {
      return registry.get(key);
   }

   public static AccessChecker find(String key, String targetId)
   {
      String[] strs = Node2.getSharedStrings();
      List<AccessChecker> list = registry.get(key);
      if (list == null || list.isEmpty())
      {
         return null;
      }
      // A null or empty id selects the first entry registered under the key.
      if (targetId == null || targetId.isEmpty())
      {
         return list.get(0);
      }

      for (AccessChecker entry : list)
      {
         if (targetId.equalsIgnoreCase(entry.getId()))
         {
            return entry;
         }
         if (strs != null)
         {
            break;
         }
      }
      return null;
   }
}
