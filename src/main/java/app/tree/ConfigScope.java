/*
 * Holds per-config state for rule evaluation: named boolean flags, a list of handlers and a table
 * of maximum values per registry entry. The constructor fills that table once from the nodes of
 * the given config. When a parent scope is set, getCounts and getConfig defer to it, and so do
 * flag lookups that miss, so the root of a scope chain owns the shared table.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigScope {
   private final List<RuleExpression> handlers = new ArrayList<>();
   private final Map<String, RuleExpression> handlersByName = new HashMap<>();
   private final Map<String, Boolean> flags = new HashMap<>();
   private ConfigScope parent;
   private TreeNode5 config;
   private int[] counts;
   private static final String[] names;

   public ConfigScope(TreeNode5 conf) {
      Messages[] slots = Evaluator.getSlots();
      this.config = conf;
      // There is one slot per registry entry, indexed by the entry's getIndex; slots start at 0,
      // so zero or negative values never change them.
      this.counts = new int[EntryRegistry2.count()];
      SymbolEntry nullEntry = EntryRegistry2.getNullEntry();
      int nullIndex = nullEntry.getIndex();
      Iterator nodes = conf.model.getNodes().getNodes().iterator();

      // records the highest value per axis over the valid nodes of this config
      while (true) {
         boolean hasNext = nodes.hasNext();
         nextNode:
         while (true) {
            if (hasNext) {
               TreeNode6 node = (TreeNode6) nodes.next();
               // Invalid nodes and nodes that belong to another config are skipped.
               if (!node.isValid() && slots != null || node.getScope() != conf && slots != null) {
                  break;
               }

               perAxis: {
                  // In the secondary edition only the null entry's slot is tracked, from each
                  // node's default value, and nodes where the null entry is true are skipped.
                  if (EditionConfig.isSecondary()) {
                     if (node.isValueTrue(nullEntry) && slots != null) {
                        break;
                     }

                     Quantity def = node.getDefaultValue();
                     if (def != null && def.getIntPart() > this.counts[nullIndex]) {
                        this.counts[nullIndex] = def.getIntPart();
                     }

                     if (slots != null) {
                        break perAxis;
                     }
                  }

                  // Axes whose value is true on the node are skipped; for the others, the integer
                  // part of the node's value replaces the slot when it is larger, so values 3,
                  // then 5, then 2 leave 5.
                  for (SymbolEntry axis : EntryRegistry2.getEntries()) {
                     hasNext = node.isValueTrue(axis);
                     if (slots == null) {
                        continue nextNode;
                     }

                     if (hasNext && slots != null) {
                        continue;
                     }

                     Quantity weight = node.getValue2(axis);
                     int index = axis.getIndex();
                     if (weight != null && weight.getIntPart() > this.counts[index]) {
                        this.counts[index] = weight.getIntPart();
                     }

                     if (slots == null) {
                        break;
                     }
                  }
               }

               if (slots != null) {
                  break;
               }
            }

            if (Messages.getDefaults() == null) {
               Evaluator.setSlots(new Messages[5]);
            }

            return;
         }
      }
   }

   public void setFlag(String key, boolean active) {
      this.flags.put(key, active);
   }

   /**
    * Null or empty keys read as false, and two reserved names, matched ignoring case, answer true
    * and false outright before the flag map is consulted.
    */
   public boolean isFlagSet(String key) {
      if (key != null && !key.isEmpty()) {
         if (key.equalsIgnoreCase(names[1])) {
            return true;
         } else if (key.equalsIgnoreCase(names[0])) {
            return false;
         } else {
            Object value = this.flags.get(key);
            if (value == null && key.charAt(0) != '$') {
               value = this.flags.get("" + key);
            }

            // A key absent here is looked up in the parent chain, and a key absent everywhere
            // reads as false.
            if (value == null && this.parent != null) {
               return this.parent.isFlagSet(key);
            } else {
               return value == null ? false : (Boolean)value;
            }
         }
      } else {
         return false;
      }
   }

   public int[] getCounts() {
      if (this.parent != null) {
         return this.parent.getCounts();
      } else {
         return this.counts;
      }
   }

   public TreeNode5 getConfig() {
      if (this.parent != null) {
         return this.parent.getConfig();
      } else {
         return this.config;
      }
   }

   public void addHandler(RuleExpression handler) {
      this.handlers.add(handler);
   }

   static {
      names = new String[]{"", ""};
   }
}
