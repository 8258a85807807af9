/*
 * Models one named entity of a given kind inside a Workspace, holding a label, notes, a serial
 * number, sub-items, name bindings and a set of tags. getLinks walks the owner's connection
 * registry depth-first from each binding to collect route paths, and caches the result. writeTo
 * emits the entity into a markup writer, saveTo writes it as rows into a batched SQL statement,
 * and loadFrom rebuilds or updates an entity from a parsed node. Static state is shared by all
 * instances: a counter that hands out serials, an active-context string read at the start of
 * several methods, and a text table filled at class load.
 */
package app.tree;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModelEntity {

   /**
    * Starts at 1 from the static block and is post-incremented by each constructor, so the first
    * entity gets serial 1.
    */
   private static int instanceCount;
   /**
    * Built with Arrays.asList, so the list has a fixed size: elements can be replaced but not
    * added or removed.
    */
   public static final List<Category2> defaultKinds;
   public final Category2 kind;
   private String title;
   private String label;
   private String notes = "";
   private int serial;
   private final ItemSet subItems;
   private final NameTree bindings;
   public final Workspace owner;
   private final Set<ScopeNode> tags = new HashSet<>();
   private String cachedText = null;
   
   /**
    * Compares case-insensitively with three table keys and, if none match, retries once with just
    * the first character; a null, empty or still-unmatched input gives null.
    */
   public static Category2 parseKind(String s) {
      if (s == null || s.isEmpty()) return null;
      if (s.equalsIgnoreCase(strings[0]))
              return Category2.LOG;
      if (s.equalsIgnoreCase(strings[18]))
              return Category2.PHYS;
      if (s.equalsIgnoreCase(strings[23]))
              return Category2.TEMPEST;
      if (s.length() > 1) {
         return parseKind(s.substring(0, 1));
      }
      return null;
   }
   
   public static String kindLabel(Category2 category2) {
      // PHYS and TEMPEST each get their own message, and every other value, null included, falls
      // through to the third message.
      return category2 == Category2.PHYS ? Messages.get(strings[16]) : category2 == Category2.TEMPEST ? Messages.get(strings[14]) : Messages.get(strings[4]);
   }
   
   public ModelEntity(Category2 kind, Workspace owner, String name, String label) {
      // Serials come from a single static counter shared by all entities, whatever their workspace
      // or kind.
      serial = instanceCount++;
      this.kind = kind;
      this.owner = owner;
      title = name;
      this.label = label;
      subItems = new ItemSet(owner);
      bindings = new NameTree(AppRegistry.getInstance().getNameRoot());
   }
   
   public Category2 getKind() {
      return kind;
   }
   
   public String getTitle() {
      return title;
   }
   
   public String displayName(boolean includeId) {
      // With includeId the text is a kind-specific prefix plus this entity's position in the
      // owner's view for its kind, which is -1 if the entity is not listed there; without it the
      // title is returned.
      return includeId ? (kind == Category2.PHYS ? strings[24] + owner.getViewFor(
         kind).getEntries().indexOf(
            this) : (kind == Category2.TEMPEST ? strings[7] + owner.getViewFor(
               kind).getEntries().indexOf(
                  this) : strings[20] + owner.getViewFor(
                     kind).getEntries().indexOf(
                        this))) : title;
   }
   
   public String getLabel() {
      return label;
   }
   
   public void setLabel(String newLabel) {
      // A null or unchanged label is ignored, and so is any change when the owner is not
      // unrestricted.
      if (newLabel == null || label.equals(newLabel)) {
         return;
      }
      if (!canEdit()) {
         return;
      }
      label = newLabel;
      // Clearing the cache makes the next toString rebuild its text with the new label.
      cachedText = null;
   }
   
   @Override
   public String toString() {
      if (cachedText == null) {
         // The formatted text is built once and reused until setLabel clears it.
         cachedText = String.format(strings[8], title, label);
      }
      return cachedText;
   }
   
   public String getNotes() {
      return notes;
   }
   
   public void setNotes(String newNotes) {
      // Null never equals the current notes, so it passes this check and the edit check before
      // being turned into an empty string.
      if (notes.equals(newNotes)) {
         return;
      }
      if (!canEdit()) {
         return;
      }
      if (newNotes == null) {
         newNotes = "";
      }
      // Notes are stored trimmed, so " x " is stored as "x"; a later call with " x " counts as a
      // change and stores "x" again.
      notes = newNotes.trim();
   }
   
   public ItemSet getSubItems() {
      return subItems;
   }
   
   public boolean canEdit() {
      return Workspace.isUnrestricted(owner);
   }
   
   public Collection<TreeNode6> findLinkedItems() {
      boolean hasContext = getActiveContext() != null;
      List cats = new ArrayList();
      for (TreeNode6 sc : owner.getDocumentList().getSources()) {
         // Collects each document source whose bindings for this entity's kind include this
         // entity.
         if (sc.getBindings(kind).contains(this)) {
            cats.add(sc);
         }
         if (hasContext) break;
      }
      return cats;
   }
   
   public NameTree getBindings() {
      return bindings;
   }
   
   public Set<ScopeNode> getTags() {
      return tags;
   }
   
   private List<RoutePath> cachedLinks;
   
   public List<RoutePath> getLinks() {
      boolean hasContext = getActiveContext() != null;
      // Links are computed only once, so later changes to bindings or connections are not picked
      // up by this method.
      if (cachedLinks != null) {
         return cachedLinks;
      }
      cachedLinks = new ArrayList<>();
      for (NameNode2 ep : bindings) {
         // Each binding starts a route from its root, which is then extended through the
         // connection registry for this entity's kind.
         RoutePath trail = RoutePath.fromRoot(ep, this);
         if (hasContext) break;
         collectLinks(trail, cachedLinks, owner.getTabFor(kind));
      }
      return cachedLinks;
   }
   
   private void collectLinks(RoutePath trail, List<RoutePath> results,
                             ConnectionRegistry tab) {
      boolean hasContext = getActiveContext() != null;
      if (trail == null) {
         return;
      }
      // The trail is recorded before it is extended, so results hold every prefix as well as the
      // longer routes, all in one list shared by the whole recursion.
      results.add(trail);
      for (Connection2 conn : tab.getConnections()) {
         ModelEntity target = conn.opposite(this);
         // A connection is skipped when it has no opposite end, when its target is already on the
         // trail (which stops cycles), or when the target is itself bound to the trail's root.
         if (target == null && !hasContext || trail.containsStage(target) && !hasContext
                 || target.getBindings().contains(trail.getRoot()) && !hasContext) {
            continue;
         }
         Collection<LinkEnd> endpoints = conn.compute(trail);
         LinkEnd prevSide = trail.getContext();
         for (LinkEnd ep : endpoints) {
            if (hasContext) break;
            // Once the trail has a context end, only endpoints on that same side are followed.
            if (prevSide != null && prevSide.getSide() != ep.getSide()) {
               continue;
            }
            for (RoutePath next : RoutePath.expand(trail, conn, ep, target)) {
               // Recursion continues from the target entity, so the next level is filtered against
               // the target's bindings.
               target.collectLinks(next, results, tab);
            }
         }
         if (hasContext) return;
      }
   }
   
   public void writeTo(CompactMarkupWriter out, boolean detailed) {
      boolean hasContext = getActiveContext() != null;
      out.beginGroup(strings[2]);
      out.putInt(strings[21], getSerial());
      out.putObject(strings[6], kind);
      out.putString("", displayName(detailed));
      // Label and notes are written only when detailed is false; the display name includes the
      // index only when detailed is true.
      if (!detailed) {
         out.writeString(strings[5], getLabel());
         out.writeText(strings[3], getNotes());
      }
      subItems.writeTo(out, detailed);
      bindings.writeTo(out);
      for (ScopeNode tag : tags) {
         out.writeString(strings[15], tag.getName());
         if (hasContext) break;
      }
      // One nested group is written for each document source that is active, not excluded and
      // binds this entity.
      for (TreeNode6 bn : owner.getDocumentList().getSources()) {
         if (hasContext) {
            return;
         }
         if (!bn.isActive() || bn.isExcluded() || !bn.getBindings(kind).contains(this)) {
            continue;
         }
         out.beginGroup("");
         out.putString("", bn.formatName(detailed));
         out.endGroup();
      }
      out.endGroup();
   }
   
   public void saveTo(ParameterizedStatement out) throws SQLException {
      // The first parameter is set once to a value formatted from the kind name and title, and
      // every row that writeField adds shares it.
      out.setString(
              strings[17],
              String.format(
                      strings[11], kind.name(),
                      getTitle()));
      boolean hasContext = getActiveContext() != null;
      writeField(out, strings[1], getLabel());
      writeField(out, strings[12], getNotes());
      // The serial is always a non-empty string, so this row is always written, unlike label or
      // notes.
      writeField(out, strings[19], String.valueOf(getSerial()));
      for (ConfigItem si : subItems) {
         writeField(out, strings[13], si.getName());
         if (hasContext) break;
      }
      for (NameNode2 ep : bindings) {
         writeField(out, strings[26], ep.getPrimaryName());
         if (hasContext) break;
      }
      for (ScopeNode cat : tags) {
         writeField(out, strings[10], cat.getName());
         if (hasContext) break;
      }
      // Source identifiers are saved only for active, non-excluded sources that bind this entity,
      // the same filter used by writeTo.
      for (TreeNode6 node : owner.getDocumentList().getSources()) {
         if (!node.isActive() && !hasContext || node.isExcluded() && !hasContext) {
            continue;
         }
         if (node.getBindings(kind).contains(this)) {
            writeField(out, strings[22], node.getIdentifier());
         }
         if (hasContext) break;
      }
   }
   
   private void writeField(ParameterizedStatement out, String column,
                           String value) throws SQLException {
      // Null or empty values add no row at all, so empty notes leave nothing in the batch.
      if (value == null || value.isEmpty()) {
         return;
      }
      out.setString(strings[10], column);
      out.setString(strings[9], value);
      // Each call turns one column and value pair into a separate statement row.
      out.addBatchOrExecute();
   }
   
   public static void loadFrom(LayerSet cat, Node elem) {
      boolean hasContext = getActiveContext() != null;
      Workspace owner = cat.getOwner();
      Category2 type = cat.getKind();
      String name = elem.getAttribute("");
      String label = "";
      if (elem.firstElementByName(strings[1]) != null) {
         label = elem.firstElementByName(strings[1]).outerHtml();
      }
      // An existing entry with the same name is reused rather than replaced; its label is then
      // left as it was.
      ModelEntity e = cat.findEntry(name);
      if (e == null) {
         e = new ModelEntity(type, owner, name, label);
         cat.addEntry(e);
      }
      if (elem.hasAttribute(strings[12])) {
         // This goes through setNotes, so notes are trimmed and are not applied when the workspace
         // does not allow edits.
         e.setNotes(elem.firstElementByName(strings[12]).outerHtml());
      }
      e.getBindings().load(name, elem);
      for (Node valueElem : elem.childElementsByName(
              strings[10])) {
         ScopeNode n = Lookup.findScope(valueElem.outerHtml());
         if (hasContext) break;
         // Tag names that the lookup does not resolve are dropped.
         if (n != null) {
            e.tags.add(n);
         }
      }
      e.getSubItems().load(elem);
      Node link = elem.firstElementByName(strings[25]);
      // References are read from a dedicated child element when there is one, otherwise from the
      // element itself.
      if (link == null) {
         link = elem;
      }
      for (Node ref : link.childElementsByName("")) {
         String inst = ref.getAttribute("");
         // References without an identifier are skipped, and identifiers that resolve to no source
         // add no binding.
         if (inst == null || inst.isEmpty() && !hasContext) {
            continue;
         }
         TreeNode6 sc = Lookup.findSource(owner, inst);
         if (sc != null) {
            sc.addBinding(e);
         }
         if (hasContext) break;
      }
   }
   
   public int getSerial() {
      return serial;
   }
   
   public void setSerial(int serial) {
      this.serial = serial;
   }
   
   private static String activeContext;
   private static final String[] strings;
   
   public static void setActiveContext(String ctx) {
      activeContext = ctx;
   }
   
   public static String getActiveContext() {
      return activeContext;
   }
   
   static {
      // The context is reset to null each time the class is initialised.
      setActiveContext(null);
      String[] decoded = new String[27];
      // The second call starts writing at the count returned by the first, so both segments fill
      // one 27-slot table.
      int count = decodeStrings(decoded, 0, "", 3, 100);
      decodeStrings(decoded, count, "", 7, 43);
      strings = decoded;
      defaultKinds = Arrays.asList(Category2.LOG, Category2.PHYS);
      // Set here, before any constructor runs, so serials begin at 1.
      instanceCount = 1;
   }
   
   // Unpacks length-prefixed, XOR-masked entries from the packed text into the table.
   private static int decodeStrings(String[] table, int count, String packed,
                                    int firstLength, int key) {
      // firstLength gives only the first entry's length; later lengths are the characters that
      // follow each entry, and the return value is the next free index in the table.
      int chunkLength = firstLength;
      int pos = -1;
      do {
         if (packed.isEmpty()) return count;
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 32;
                  break;
               case 1:
                  mask = 111;
                  break;
               case 2:
                  mask = 26;
                  break;
               case 3:
                  mask = 24;
                  break;
               case 4:
                  mask = 102;
                  break;
               case 5:
                  mask = 30;
                  break;
               default:
                  mask = 102;
                  break;
            }
            // Each character is XORed with the caller's key combined with a value chosen by its
            // position modulo 7.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         table[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < packed.length()) {
            chunkLength = packed.charAt(pos);
         }
      } while (pos < packed.length());
      return count;
   }
}
