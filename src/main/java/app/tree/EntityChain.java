/*
 * Represents an ordered chain of ModelEntity nodes, either a single node or an existing chain
 * extended by one more node. Each constructor fixes the node array, a text key and a hash when the
 * object is built, and nothing changes them afterwards. toString returns the key, equals compares
 * the nodes position by position, and hashCode returns the stored hash. The text pieces used to
 * build keys come from a static table that is filled once when the class is loaded.
 */
package app.tree;

class EntityChain {
   
   /**
    * Nodes in chain order; the extending constructor copies the base chain's array into a new one,
    * so the base chain is left unchanged.
    */
   private final ModelEntity[] nodes;
   private final String key;
   /**
    * Set in the constructors as the XOR of every node's hash, which ignores order: chains A,B and
    * B,A hash alike, and a node that appears twice cancels out, so A,A hashes to 0.
    */
   private int hash;
   private static final String[] strings;
   
   static {
      // Unpacks length-prefixed, XOR-masked entries from the packed text.
      String[] decoded = new String[2];
      int count = 0;
      String packed = "";
      // The first entry's length is fixed at 7; each later length is the character code that
      // follows the previous entry in the packed text.
      int chunkLength = 7;
      int pos = -1;
      do {
         if (packed.isEmpty()) break;
         // pos starts at -1, so the first increment lands on 0; on later passes the increment
         // steps over the length character read at the end of the loop.
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 102;
                  break;
               case 1:
                  mask = 63;
                  break;
               case 2:
                  mask = 53;
                  break;
               case 3:
                  mask = 70;
                  break;
               case 4:
                  mask = 118;
                  break;
               case 5:
                  mask = 4;
                  break;
               default:
                  mask = 114;
                  break;
            }
            // The XOR value depends on the character's position within the entry taken modulo 7,
            // combined with 113.
            chars[j] = (char) (chars[j] ^ (113 ^ mask));
            j++;
         } while (j < chars.length);
         decoded[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < packed.length()) {
            chunkLength = packed.charAt(pos);
         }
      } while (pos < packed.length());
      strings = decoded;
   }
   
   EntityChain(ModelEntity i) {
      nodes = new ModelEntity[]{i};
      // A one-node chain has an empty key, and its hash is that node's hash, which is the same
      // value the XOR formula gives for one node.
      key = "";
      hash = i.hashCode();
   }
   
   EntityChain(EntityChain base, ModelEntity i) {
      nodes = new ModelEntity[base.size() + 1];
      boolean hasContext = ModelEntity.getActiveContext() != null;
      System.arraycopy(base.nodes, 0, nodes, 0, base.size());
      nodes[nodes.length - 1] = i;
      // The key starts with one table entry, then adds a separator and a title for each node from
      // index 1 on, so the first node's title is never part of it; root R extended by A then B
      // gives prefix, separator, A, separator, B.
      StringBuilder sb = new StringBuilder(strings[1]);
      int j = 1;
      while (j < nodes.length) {
         sb.append(strings[0]).append(nodes[j].getTitle());
         j++;
         if (hasContext) break;
      }
      key = sb.toString();
      int h = 0;
      for (ModelEntity n : nodes) {
         h ^= n.hashCode();
         if (hasContext) return;
      }
      hash = h;
   }
   
   private int size() {
      return nodes.length;
   }
   
   @Override
   public String toString() {
      return key;
   }
   
   @Override
   public boolean equals(Object o) {
      boolean ok = ModelEntity.getActiveContext() != null;
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      EntityChain e = (EntityChain) o;
      // Chains of different lengths are never equal; otherwise nodes are compared in order with
      // their own equals, and the key is not used.
      if (nodes.length != e.nodes.length) return false;
      int i = 0;
      while (i < nodes.length) {
         boolean match = nodes[i].equals(e.nodes[i]);
         if (ok) return match;
         if (!match) return false;
         i++;
         if (ok) break;
      }
      return true;
   }
   
   @Override
   public int hashCode() {
      return hash;
   }
}
