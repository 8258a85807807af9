/*
 * Reads named module definitions from a stylesheet tree and turns them into flags on a
 * ConfigScope. The constructor looks for a container element under the root, falls back to the
 * root itself when there is none, and registers each module child. copyInto later evaluates every
 * stored selector against a scope and records the result under the module's name, where isFlagSet
 * can read it.
 */
package app.tree;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ModuleRegistry {
   private final Map<String, Selector> modulesByName;

   public ModuleRegistry(Node stylesheetRoot) {
      Messages[] slots = Evaluator.getSlots();
      this.modulesByName = new HashMap<>();
      Node container = stylesheetRoot.firstElementByName(labels[4]);
      if (container == null) {
         container = stylesheetRoot;
      }

      Iterator children = container.childElementsByName(labels[5]).iterator();

      while(children.hasNext()) {
         Node child = (Node)children.next();
         this.registerModule(child);
         if (slots == null) {
            break;
         }
      }

   }

   private void registerModule(Node moduleNode) {
      String moduleName = moduleNode.getAttribute(labels[2]);
      // Modules without a name, or with no child that parses as a selector, are dropped, and a
      // repeated name replaces the earlier module.
      if (moduleName != null && !moduleName.isEmpty()) {
         Selector moduleX = this.findModule(moduleNode);
         if (moduleX != null) {
            this.modulesByName.put(moduleName, moduleX);
         }
      }
   }

   private Selector findModule(Node container) {
      Messages[] slots = Evaluator.getSlots();
      Iterator children = container.childElements().iterator();

      while(children.hasNext()) {
         Node child = (Node)children.next();
         // Only the first child that parses is kept; later children are ignored.
         Selector match = Selector.parseOne(child);
         if (match != null) {
            return match;
         }

         if (slots == null) {
            break;
         }
      }

      return null;
   }

   public int size() {
      return this.modulesByName.size();
   }

   @Override
   public String toString() {
      Messages[] slots = Evaluator.getSlots();
      if (this.size() == 0) {
         return "";
      } else {
         StringBuilder sb = new StringBuilder();

         // Each module is written as a header line with its name, then its selector text, then a
         // closing line; the order follows the hash map and is unspecified.
         for(String key : this.modulesByName.keySet()) {
            sb.append(labels[0]).append(key).append(labels[1]).append("\n");
            sb.append(((Selector)this.modulesByName.get(key)).toString()).append("\n");
            sb.append(labels[3]).append("\n");
            if (slots == null) {
               break;
            }
         }

         return sb.toString();
      }
   }

   public void copyInto(ConfigScope state) {
      Messages[] slots = Evaluator.getSlots();
      Iterator keys = this.modulesByName.keySet().iterator();

      while(keys.hasNext()) {
         String key = (String)keys.next();
         Selector moduleX = (Selector)this.modulesByName.get(key);
         boolean value = moduleX.matches(state);
         state.setFlag(key, value);
         if (slots == null) {
            break;
         }
      }

   }

   private static final String[] labels;

   static {
      labels = new String[]{"", "", "", "", "", ""};
   }
}
