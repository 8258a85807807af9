/*
 * Keeps a set of ConfigItems tied to one Workspace and prunes it lazily against the owner's
 * preferences. Nearly every read first calls refresh, which runs only when the preference
 * modification count has moved past the stored stamp; it then removes members the preferences no
 * longer hold and records the new count. Add and clear succeed only when canEdit allows and then
 * drop the cached text. toString joins member names in preference order, and writeTo and load
 * store and restore membership as named child groups.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ItemSet implements Iterable<ConfigItem> {
   private final Workspace owner;
   private final Set<ConfigItem> items;
   /**
    * Starting at Long.MIN_VALUE makes the first refresh run as soon as the modification count is
    * above that value.
    */
   private long stamp;
   private Boolean cachedEmpty;
   /**
    * Null or empty means toString must rebuild the text.
    */
   private String cachedText;
   private static final String[] tags;

   public ItemSet(Workspace owner) {
      this.items = new HashSet<>();
      this.stamp = Long.MIN_VALUE;
      this.cachedEmpty = null;
      this.owner = owner;
   }

   public ItemSet(Workspace document, Collection<ConfigItem> items) {
      this.items = new HashSet<>();
      this.stamp = Long.MIN_VALUE;
      this.cachedEmpty = null;
      this.owner = document;
      // A null collection yields an empty set; the given elements are copied into this set's own
      // HashSet, so later changes to the argument do not reach it.
      if(items != null) {
         this.items.addAll(items);
      }

   }

   public int size() {
      this.refresh();
      return this.items.size();
   }

   public boolean isEmpty() {
      this.refresh();
      return this.items.isEmpty();
   }

   public void add(ConfigItem item) {
      if(item != null) {
         this.refresh();
         // A duplicate is ignored before the edit check; when editing is not allowed the add also
         // does nothing, with no error.
         if(!this.items.contains(item)) {
            if(this.canEdit()) {
               this.items.add(item);
               this.cachedText = null;
               this.cachedEmpty = null;
            }
         }
      }
   }

   public void addAll(Set<ConfigItem> items) {
      if(items != null && !items.isEmpty()) {
         this.refresh();
         // When every given item is already present, nothing is checked or changed and the caches
         // are kept.
         if(!this.items.containsAll(items)) {
            if(this.canEdit()) {
               this.items.addAll(items);
               this.cachedText = null;
               this.cachedEmpty = null;
            }
         }
      }
   }

   public void addAll(ItemSet items) {
      if(items != null && !items.isEmpty()) {
         // The other set's backing set is passed directly; its isEmpty call has already refreshed
         // it.
         this.addAll(items.items);
      }
   }

   /**
    * When editing is not allowed both steps do nothing, so the set keeps its old contents; a null
    * or empty argument only clears.
    */
   public void replaceAll(Set<ConfigItem> items) {
      this.clear();
      this.addAll(items);
   }

   public void clear() {
      // The emptiness test reads the raw set without refreshing it first.
      if(!this.items.isEmpty()) {
         if(this.canEdit()) {
            this.items.clear();
            this.cachedText = null;
            this.cachedEmpty = null;
         }
      }
   }

   public boolean contains(ConfigItem item) {
      this.refresh();
      return this.items.contains(item);
   }

   @Override
   public Iterator<ConfigItem> iterator() {
      this.refresh();
      return this.items.iterator();
   }

   // Drops items no longer present in the owner's preferences once they have changed.
   private void refresh() {
      String key = TreeItem.getKey();
      if(this.owner != null) {
         EntryList2 prefs = this.owner.getPrefs();
         // Example: with a stamp of 5 and a count of 7, members are scanned, missing ones removed
         // and the stamp set to 7; later calls skip the scan until the count rises again.
         if(this.stamp < prefs.getModCount()) {
            this.cachedEmpty = null;
            List<ConfigItem> bad = null;
            Iterator<ConfigItem> it = this.items.iterator();

            while(true) {
               if(it.hasNext()) {
                  ConfigItem item = it.next();
                  boolean ok = prefs.contains(item);
                  if(key != null) {
                     this.cachedText = null;
                     break;
                  }

                  if(!ok) {
                     // Items to drop are collected in a lazily created list and removed after the
                     // loop, because removing from the HashSet while iterating would throw
                     // ConcurrentModificationException.
                     if(bad == null) {
                        bad = new ArrayList<>();
                     }

                     bad.add(item);
                  }

                  continue;
               }

               if(bad != null) {
                  this.items.removeAll(bad);
                  this.cachedText = null;
               }

               break;
            }

            // The stamp is recorded even when nothing was removed, so the scan is not repeated for
            // the same count.
            this.stamp = prefs.getModCount();
         }
      }
   }

   @Override
   public String toString() {
      this.refresh();
      if(this.cachedText == null || this.cachedText.length() == 0) {
         this.cachedText = joinNames(this.owner, this.items);
      }

      return this.cachedText;
   }

   /**
    * Names follow the order of the preference entries, not HashSet order, and members absent from
    * the preferences are left out: preferences [a, b, c] with items {c, a} give "a,c". A null or
    * empty set, or a null document, gives "".
    */
   public static String joinNames(Workspace document, Set<ConfigItem> items) {
      String key = TreeItem.getKey();
      if(items != null && items.size() != 0 && document != null) {
         EntryList2 prefs = document.getPrefs();
         StringBuilder sb = new StringBuilder();

         for(ConfigItem i : prefs.getEntries()) {
            if(items.contains(i)) {
               if(sb.length() > 0) {
                  sb.append(',');
               }

               sb.append(i.nameFor(false));
            }

            if(key != null) {
               break;
            }
         }

         return sb.toString();
      } else {
         return "";
      }
   }

   @Override
   public boolean equals(Object other) {
      String key = TreeItem.getKey();
      if(this == other) {
         return true;
      } else if(other == null) {
         return false;
      } else {
         // Copying the other side into a HashSet makes the comparison ignore order and duplicates,
         // so a list [a, a] matches a set holding only a.
         Set bb = new HashSet();
         if(other instanceof ItemSet) {
            ItemSet ib = (ItemSet)other;
            ib.refresh();
            bb.addAll(ib.getItems());
            if(key == null) {
               this.refresh();
               return this.items.equals(bb);
            }
         }

         if(!(other instanceof Collection)) {
            return false;
         } else {
            bb.addAll((Collection)other);
            if(key != null) {
               return false;
            }

            this.refresh();
            return this.items.equals(bb);
         }
      }
   }

   @Override
   public int hashCode() {
      return this.items.hashCode();
   }

   /**
    * Writes one outer group holding one child group per member, named as in nameFor; nothing is
    * written for an empty set or a set without owner, and members follow HashSet iteration order.
    */
   public void writeTo(CompactMarkupWriter s, boolean isection) {
      String key = TreeItem.getKey();
      this.refresh();
      if(this.items.size() > 0 && this.owner != null) {
         s.beginGroup(tags[2]);

         for(ConfigItem item : this.items) {
            s.beginGroup(tags[3]);
            s.putString("", item.nameFor(isection));
            s.endGroup();
            if(key != null) {
               return;
            }
         }

         s.endGroup();
      }
   }

   /**
    * Reads the first matching child of the node and resolves each entry's identifier through
    * Lookup.findItem; identifiers that resolve to nothing are skipped, and members are added
    * directly without the canEdit check.
    */
   public void load(Node pnode) {
      String key = TreeItem.getKey();
      if(pnode != null && this.owner != null) {
         Node asets = pnode.firstElementByName(tags[0]);
         if(asets == null) {
            return;
         }

         for(Node anode : asets.childElementsByName(tags[1])) {
            String id = anode.putAttribute("", (String)null);
            ConfigItem item = Lookup.findItem(this.owner, id);
            if(item != null) {
               this.items.add(item);
            }

            if(key != null) {
               break;
            }
         }

      }
   }

   /**
    * Editing is allowed exactly when Workspace.isUnrestricted accepts the owner.
    */
   public boolean canEdit() {
      return Workspace.isUnrestricted(this.owner);
   }

   /**
    * Emptiness is tested on the raw sets first; both sides are refreshed only when a real
    * disjointness test follows.
    */
   public boolean intersects(ItemSet other) {
      if(this.items.isEmpty()) {
         return false;
      } else if(other != null && !other.items.isEmpty()) {
         this.refresh();
         other.refresh();
         return !Collections.disjoint(this.items, other.items);
      } else {
         return false;
      }
   }

   public boolean intersectsSet(Set<ConfigItem> other) {
      if(this.items.isEmpty()) {
         return false;
      } else if(other != null && !other.isEmpty()) {
         this.refresh();
         return !Collections.disjoint(this.items, other);
      } else {
         return false;
      }
   }

   /**
    * The copy shares the owner and item references and starts with a fresh stamp, so its first
    * access refreshes it; no canEdit check applies.
    */
   public ItemSet copy() {
      ItemSet result = new ItemSet(this.owner);
      result.items.addAll(this.items);
      return result;
   }

   /**
    * Returns the backing set itself, so changes made through it skip canEdit and leave cached text
    * as it was.
    */
   public Set<ConfigItem> getItems() {
      this.refresh();
      return this.items;
   }

   static {
      // Decodes two packed string tables; each segment is preceded by its length.
      String[] decoded = new String[4];
      int dst = 0;
      String src = "";
      int length = "".length();
      int step = 7;
      int key = 122;
      int start = -1;

      while(true) {
         if (src.isEmpty()) break;
         ++start;
         char[] chars = src.substring(start, start + step).toCharArray();

         for(int i = 0; i < chars.length; ++i) {
            int mask;
            switch(i % 7) {
            case 0:
               mask = 9;
               break;
            case 1:
               mask = 111;
               break;
            case 2:
               mask = 74;
               break;
            case 3:
               mask = 19;
               break;
            case 4:
               mask = 80;
               break;
            case 5:
               mask = 106;
               break;
            default:
               mask = 54;
            }

            chars[i] ^= key ^ mask;
         }

         decoded[dst++] = (new String(chars)).intern();
         start += step;
         if(start < length) {
            step = src.charAt(start);
            continue;
         }

         if(key == 37) {
            break;
         }

         src = "";
         length = "".length();
         step = 7;
         key = 37;
         start = -1;
      }

      tags = decoded;
   }
}
