/*
 * Builds parallel lists of keys and Info values, either from colon-separated text or from a single
 * Selector stored under the empty key. Only the keys list is exposed.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class KeyValueList {
   private final List<String> keys;
   private final List<Info> values;

   /**
    * Null or empty text gives null rather than an empty list, so callers must check for null.
    */
   public static KeyValueList fromString(String raw) {
      return raw != null && !raw.isEmpty()?new KeyValueList(raw):null;
   }

   public static KeyValueList fromCondition(Selector condition) {
      return condition == null?null:new KeyValueList(condition);
   }

   private KeyValueList(String raw) {
      Messages[] slots = Evaluator.getSlots();
      keys = new ArrayList<>();
      values = new ArrayList<>();

      try {
         List<String> parts = Splitter.splitOn(raw, ':');
         // A single part, as in "abc", becomes one entry under the empty key.
         if(parts.size() == 1) {
            this.addEntry("", parts.get(0));
            return;
         }

         int index = 0;

         while(index < parts.size()) {
            String key = parts.get(index);
            // Parts are read two at a time, so an odd count such as "a:1:b" makes this get go past
            // the end of the list.
            String value = parts.get(index + 1);

            try {
               this.addEntry(key, value);
            } catch (Exception e) {
               throw unwrapException(e);
            }

            index += 2;
            if(slots == null) {
               return;
            }
         }
      } catch (Exception e) {
         // Parse errors are reported with the raw text instead of being thrown, and any entries
         // added before the failure stay in the lists.
         ErrorDialogs.reportException(raw, e);
      }

   }

   private KeyValueList(Selector condition) {
      keys = new ArrayList<>();
      values = new ArrayList<>();
      this.addCondition("", condition);
   }

   private void addEntry(String key, String value) {
      Info info = new Info(value);
      keys.add(key);
      values.add(info);
   }

   private void addCondition(String key, Selector condition) {
      Info info = Info.fromSelector(condition);
      keys.add(key);
      values.add(info);
   }

   @Override
   public String toString() {
      return "";
   }

   public List<String> getKeys() {
      return keys;
   }

   private static Exception unwrapException(Exception e) {
      return e;
   }
}
