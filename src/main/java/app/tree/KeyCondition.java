package app.tree;

public class KeyCondition extends Selector {
   private String key;
   private static final String[] decodedStrings;

   static {
      String[] strings = new String[3];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\u000b';
      int offset = -1;

      // each segment of the packed text is XOR-decoded with a rotating key
      while(true) {
         if (packed.isEmpty()) break;
         offset++;
         char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
               case 0:
                  mask = 105;
                  break;
               case 1:
                  mask = 71;
                  break;
               case 2:
                  mask = 93;
                  break;
               case 3:
                  mask = 112;
                  break;
               case 4:
                  mask = 93;
                  break;
               case 5:
                  mask = 38;
                  break;
               default:
                  mask = 115;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (37 ^ mask));
            index++;
         } while(index < chars.length);

         strings[count++] = new String(chars).intern();
         if((offset += segmentLength) < packedLength) {
            segmentLength = packed.charAt(offset);
            continue;
         }

         break;
      }

      decodedStrings = strings;
   }

   KeyCondition(Node rule) {
      key = rule.getAttribute(decodedStrings[1]);
   }

   KeyCondition(String flag) {
      key = flag;
   }

   public String getKey() {
      return key;
   }

   @Override
   public void appendTo(int indent, StringBuilder builder) {
      this.appendIndent(indent, builder);
      builder.append(decodedStrings[0]).append(key).append(decodedStrings[2]);
   }

   @Override
   public boolean matches(ConfigScope context) {
      return context.isFlagSet(key);
   }
}
