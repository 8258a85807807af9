/*
 * A selector that matches when the context holds a positive count for one of a set of tag entries,
 * optionally limited to a count range. Built from a rule node, it reads a tag-list attribute,
 * resolves each name through Lookup and keeps the names that resolve, then reads an optional range
 * attribute into a Category3. Matching walks every registered entry and uses each entry's index
 * into the context's count array. appendTo writes the tags and the range, when present, into the
 * rule tree's text form.
 */
package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class TagSetCondition extends Selector {
   /**
    * Starts empty, so a node with no tag list matches on any entry. The set-based constructor
    * stores the given set itself in place of this one.
    */
   private Set<SymbolEntry> tags = new HashSet<>();
   private Category3 range;
   private static final String[] decodedStrings;

   static {
      String[] strings = new String[7];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\b';
      int offset = -1;
      int seed = 80;
      boolean secondBlock = false;

      // each segment is XOR-decoded with a rotating key; the strings come from two blocks with different seeds
      while(true) {
         if (packed.isEmpty()) break;
         offset++;
         char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
               case 0:
                  key = 105;
                  break;
               case 1:
                  key = 56;
                  break;
               case 2:
                  key = 111;
                  break;
               case 3:
                  key = 95;
                  break;
               case 4:
                  key = 64;
                  break;
               case 5:
                  key = 1;
                  break;
               default:
                  key = 63;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (seed ^ key));
            index++;
         } while(index < chars.length);

         strings[count++] = new String(chars).intern();
         if((offset += segmentLength) < packedLength) {
            segmentLength = packed.charAt(offset);
            continue;
         }

         if(secondBlock) {
            break;
         }

         packed = "";
         packedLength = "".length();
         segmentLength = '\t';
         offset = -1;
         seed = 58;
         secondBlock = true;
      }

      decodedStrings = strings;
   }

   TagSetCondition(Node rule) {
      Messages[] slots = Evaluator.getSlots();
      String tagList = rule.getAttribute(decodedStrings[5]);
      String rangeText;
      read: {
         if(tagList != null && !tagList.trim().isEmpty()) {
            Iterator iterator = Splitter.split(tagList).iterator();

            while(iterator.hasNext()) {
               String name = (String)iterator.next();
               if(slots == null) {
                  rangeText = name;
                  break read;
               }

               // Names that Lookup cannot resolve are dropped silently. A list made only of
               // unknown names therefore leaves the set empty, and the condition then accepts any
               // entry.
               SymbolEntry tag = Lookup.lookup(name);
               if(tag != null) {
                  tags.add(tag);
               }
            }
         }

         rangeText = rule.getAttribute(decodedStrings[2]);
      }

      if(rangeText != null) {
         range = new Category3(rangeText);
      }

   }

   TagSetCondition(Set<SymbolEntry> set) {
      tags = set;
   }

   @Override
   public void appendTo(int indent, StringBuilder builder) {
      if(tags != null) {
         this.appendIndent(indent, builder);
         builder.append(decodedStrings[6]);
         if(!tags.isEmpty()) {
            builder.append(decodedStrings[4]).append(this.formatTags()).append("");
         }

         if(range != null) {
            builder.append(decodedStrings[0]).append(range).append("");
         }

         builder.append(decodedStrings[3]);
      }
   }

   @Override
   public boolean matches(ConfigScope context) {
      Messages[] slots = Evaluator.getSlots();
      int[] counts = context.getCounts();
      // With no counts available, the condition logs a message and never matches.
      if(counts == null) {
         AppLog.printLine(decodedStrings[1]);
         return false;
      } else {
         Iterator iterator = EntryRegistry2.getEntries().iterator();

         while(iterator.hasNext()) {
            SymbolEntry entry = (SymbolEntry)iterator.next();
            boolean noTags = tags.isEmpty();
            if(slots == null) {
               return noTags;
            }

            // An empty tag set makes every registered entry eligible; otherwise only entries in
            // the set are checked.
            if(noTags || tags.contains(entry) || slots == null) {
               int count = counts[entry.getIndex()];
               // Entries with a zero or negative count are skipped, and the first eligible entry
               // with a positive count decides the result, tested against the range when one was
               // set. For example, a count of 3 with no range returns true at once.
               if(count > 0 || slots == null) {
                  if(range == null) {
                     return true;
                  }

                  if(range.accepts(count)) {
                     return true;
                  }
               }
            }
         }

         // Reached when no entry passes, including when the registry holds no entries.
         return false;
      }
   }

   private String formatTags() {
      return tags == null?"":tags.toString();
   }
}
