/*
 * Holds one named configuration value with an optional note and a display label, owned by a
 * Workspace. An item is created empty or read from a parsed Node, taking its name, the node's
 * markup as value, and the markup of a matching child as note. update replaces name and value,
 * rebuilds the label and its prefix, and raises the owner's preference modification count, which
 * ItemSet instances watch to prune stale members. writeTo emits the item as a group through
 * CompactMarkupWriter, either in full or, in section mode, as a positional reference only.
 */
package app.tree;

import javax.swing.Icon;

public class ConfigItem {
   private final Workspace owner;
   private String name = "";
   private String value = "";
   private String note = "";
   private String prefix = "";
   private String label = "";
   private boolean flagged;
   private static final String[] labels;
   private static final Icon icon;
   private static final Icon altIcon;

   public ConfigItem(Workspace owner) {
      this.flagged = false;
      this.owner = owner;
   }

   public ConfigItem(Node elem, Workspace owner) {
      this(owner);
      this.name = elem.putAttribute("", "");
      this.value = elem.outerHtml();
      // The note stays empty when the node has no child with this name.
      Node child = elem.firstElementByName(labels[2]);
      if(child != null) {
         this.note = child.outerHtml();
      }

      this.label = String.format(labels[7], new Object[]{this.name, this.value});
      // The prefix is the first name.length() + 2 characters of the formatted label, so the label
      // must be at least that long or substring throws; with a name of "ab" it is the label's
      // first 4 characters.
      this.prefix = this.label.substring(0, this.name.length() + 2);
   }

   public void update(String name, String value) {
      this.name = name;
      this.value = value;
      this.label = String.format(labels[3], new Object[]{name, value});
      this.prefix = this.label.substring(0, name.length() + 2);
      // Raising the modification count makes each ItemSet of this owner re-check its members
      // against the preferences on its next access.
      this.owner.getPrefs().incrementModCount();
   }

   public String getName() {
      return this.name;
   }

   /**
    * In section mode the name is positional: the item's index in the owner's preferences appended
    * to a fixed label, so index 3 gives labels[4] followed by "3".
    */
   public String nameFor(boolean isection) {
      if(isection) {
         int idx = this.owner.getPrefs().indexOf(this);
         return labels[4] + idx;
      } else {
         return this.name;
      }
   }

   public String getValue() {
      return this.value;
   }

   public String getLabel() {
      return this.label;
   }

   @Override
   public String toString() {
      return this.label;
   }

   public void writeTo(CompactMarkupWriter s, boolean isection) {
      s.beginGroup(labels[5]);
      s.putString("", this.nameFor(isection));
      // Value and note are written only outside section mode; a section entry carries just its
      // positional name.
      if(!isection) {
         s.endSection(this.value);
         s.element(labels[6], this.note);
      }

      s.endGroup();
   }

   public String getNote() {
      return this.note;
   }

   public void setNote(String note) {
      // A null note is stored as empty, and any other note is trimmed, so "  x " becomes "x".
      if(note == null) {
         note = "";
      }

      this.note = note.trim();
   }

   public void setListener(Listener listener) {
   }

   public Listener getListener() {
      return null;
   }

   static {
      // Decodes two packed string tables; each segment is preceded by its length.
      String[] decoded = new String[8];
      int dst = 0;
      String src = "";
      int length = "".length();
      int step = 16;
      int key = 96;
      int start = -1;

      while(true) {
         if (src.isEmpty()) break;
         ++start;
         char[] chars = src.substring(start, start + step).toCharArray();

         for(int i = 0; i < chars.length; ++i) {
            int mask;
            switch(i % 7) {
            case 0:
               mask = 85;
               break;
            case 1:
               mask = 114;
               break;
            case 2:
               mask = 1;
               break;
            case 3:
               mask = 72;
               break;
            case 4:
               mask = 71;
               break;
            case 5:
               mask = 46;
               break;
            default:
               mask = 70;
            }

            chars[i] ^= key ^ mask;
         }

         decoded[dst++] = (new String(chars)).intern();
         start += step;
         if(start < length) {
            step = src.charAt(start);
            continue;
         }

         if(key == 38) {
            break;
         }

         src = "";
         length = "".length();
         step = 4;
         key = 38;
         start = -1;
      }

      labels = decoded;
      icon = Messages.loadIcon(labels[1]);
      altIcon = Messages.loadIcon(labels[0]);
   }
}
