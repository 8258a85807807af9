/*
 * Is a Formatter2 built from a ratio with a null second argument. Its text ignores the ratio:
 * toString decodes one fixed label through Messages.decode.
 */
package app.tree;

class Ratio extends Formatter2 {
   private static final String encodedLabel;
   private String text;

   Ratio(double ratio) {
      super(ratio, null);
   }

   @Override
   public String toString() {
      // The decoded text is computed on first use and then cached per instance.
      if(this.text == null) {
         this.text = Messages.decode(encodedLabel);
      }

      return this.text;
   }

   static {
      // Decodes the packed label string.
      char[] chars = "".toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         int mask;
         switch(i % 7) {
         case 0:
            mask = 95;
            break;
         case 1:
            mask = 122;
            break;
         case 2:
            mask = 11;
            break;
         case 3:
            mask = 35;
            break;
         case 4:
            mask = 59;
            break;
         case 5:
            mask = 45;
            break;
         default:
            mask = 9;
         }

         chars[i] ^= 'n' ^ mask;
      }

      encodedLabel = (new String(chars)).intern();
   }
}
