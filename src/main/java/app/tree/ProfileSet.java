/*
 * Keeps an ordered list of profile records with one selected position, loads and saves them as
 * markup, and passes start, update and stop calls to every record. Most readers go through
 * ensureDefault, which inserts a placeholder record when the list is empty, so size, getItems and
 * getSelected always see at least one item. The version counter starts at the smallest long and
 * rises with each accepted addition.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProfileSet {
   private final Workspace owner;
   private final List<RecordNode> items = new ArrayList<>();
   private long version = -9223372036854775808L;
   private int selectedIndex = 0;
   private static final String[] labels;
   private static final String label;

   @Override
   public String toString() {
      return label;
   }

   public ProfileSet(Workspace owner) {
      this.owner = owner;
   }

   private void ensureDefault() {
      if (this.items.isEmpty()) {
         RecordNode dummy = new RecordNode(this.owner);
         dummy.setNameAndType(labels[0], "");
         this.items.add(dummy);
      }
   }

   /**
    * There is no bounds check here; getSelected repairs an out-of-range index by resetting it to
    * 0.
    */
   public void setSelectedIndex(int selectedIndex) {
      this.selectedIndex = selectedIndex;
   }

   public void select(RecordNode item) {
      if (item != null) {
         int index = this.items.indexOf(item);
         if (index >= 0) {
            this.selectedIndex = index;
         }
      }
   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   public void addItem(RecordNode item) {
      // Items are added only when the version check passes and the list holds no equal item, and
      // only then is the version bumped.
      if (!VersionUtil.isVersionBefore(2021, 2)) {
         if (!this.items.contains(item)) {
            this.items.add(item);
            this.incrementVersion();
         }
      }
   }

   public int size() {
      this.ensureDefault();
      return this.items.size();
   }

   public RecordNode getSelected() {
      RecordNode item = this.getItem(this.selectedIndex);
      if (item == null) {
         this.ensureDefault();
         this.selectedIndex = 0;
         item = (RecordNode)this.items.get(0);
      }

      return item;
   }

   public RecordNode getItem(int index) {
      this.ensureDefault();
      // An index outside 0..size-1 returns null rather than throwing, and since size() never drops
      // below 1, index 0 always resolves.
      return index >= 0 && index < this.size() ? (RecordNode)this.items.get(index) : null;
   }

   public RecordNode findItem(String name) {
      this.ensureDefault();
      String after = TreeItem.getKey();
      Iterator entries = this.items.iterator();

      while (entries.hasNext()) {
         RecordNode item = (RecordNode)entries.next();
         if (item.getName().equals(name)) {
            return item;
         }

         if (after != null) {
            break;
         }
      }

      return null;
   }

   public List<RecordNode> getItems() {
      this.ensureDefault();
      return this.items;
   }

   void load(Node node) {
      String after = TreeItem.getKey();
      Node profileElement = node.firstElementByName(labels[5]);
      if (profileElement == null) {
         return;
      }

      // Each child carries its type in an attribute and becomes a record named by that type and
      // holding the child's markup; children without that attribute are skipped.
      for (Node item : profileElement.childElementsByName(labels[1])) {
         String nodeType = item.getAttribute("");
         if (after != null) {
            return;
         }

         if (nodeType == null && after == null) {
            continue;
         }

         String html = item.toHtml();
         RecordNode record = new RecordNode(this.owner);
         record.setNameAndType(nodeType, html);

         // The note is optional: a missing note element makes this call fail, and the record then
         // keeps no note.
         try {
            record.setNote(item.firstElementByName(labels[4]).toHtml());
         } catch (Exception ignored) {
         }

         this.addItem(record);
         // importXml runs even when addItem declined the record, so such a record is filled in but
         // not kept.
         record.importXml(item);
         if (after != null) {
            break;
         }
      }

      // The selection is read from the outer node rather than the profile element, defaults to 0,
      // and is not checked against the number of loaded items.
      this.selectedIndex = node.getIntAttribute(labels[3], 0);
   }

   void save(CompactMarkupWriter w, boolean preserveNames) {
      String after = TreeItem.getKey();
      w.beginGroup(labels[7]);
      w.putInt(labels[6], this.selectedIndex);

      // getItems inserts the placeholder first, so an empty set still saves one record.
      for(RecordNode item : this.getItems()) {
         item.exportXml(w, preserveNames);
         if (after != null) {
            return;
         }

         if (after != null) {
            break;
         }
      }

      w.endGroup();
   }

   void incrementVersion() {
      ++this.version;
   }

   public int indexOf(RecordNode item) {
      return this.items.indexOf(item);
   }

   public void startAll() {
      String after = TreeItem.getKey();
      Iterator entries = this.items.iterator();

      while(entries.hasNext()) {
         RecordNode item = (RecordNode)entries.next();
         item.resetEntries();
         if (after != null) {
            break;
         }
      }

   }

   public void updateAll() {
      String after = TreeItem.getKey();
      Iterator entries = this.items.iterator();

      while(entries.hasNext()) {
         RecordNode item = (RecordNode)entries.next();
         item.saveEntries();
         if (after != null) {
            break;
         }
      }

   }

   public void stopAll() {
      String after = TreeItem.getKey();
      Iterator entries = this.items.iterator();

      while(entries.hasNext()) {
         RecordNode item = (RecordNode)entries.next();
         item.commitEntries();
         if (after != null) {
            break;
         }
      }

   }

   public boolean isSelected(RecordNode item) {
      try {
         // An index outside the list throws, and that is reported as not selected.
         return this.items.get(this.selectedIndex) == item;
      } catch (Exception ignored) {
         return false;
      }
   }

   static {
      labels = new String[]{"", "", "", "", "", "", "", ""};
      label = Messages.format(labels[2], TextCase.Upper);
   }
}
