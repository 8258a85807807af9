/*
 * Describes a display rank for one numeric level, with fixed colours. Level -2 is special: its
 * text is a formatted label wrapping a decoded message, and its background comes from
 * Messages.background. Any other negative level has empty text, and levels of zero or more use a
 * single fixed label over a white background. The value reported is the level itself.
 */
package app.tree;

import java.awt.Color;

class LevelStyle extends Rank {
   private static final String[] labels;
   private static final Color[] colors;
   private final int level;

   LevelStyle(int level) {
      this.level = level;
   }

   @Override
   public String toString() {
      // Example: level -2 gives the formatted label, level -1 gives "", and level 0 or 4 gives
      // labels[1].
      return this.level == -2?String.format(labels[0], new Object[]{Messages.decode(labels[2])}):(this.level < 0?"":labels[1]);
   }

   @Override
   public int getValue() {
      return this.level;
   }

   @Override
   public String getLabel() {
      return "";
   }

   @Override
   public Color[] getColors() {
      return colors;
   }

   @Override
   public Color getForeground() {
      return Color.BLACK;
   }

   @Override
   public Color getBackground() {
      // Only level -2 differs in background; all other levels are white.
      return this.level == -2?Messages.background:Color.WHITE;
   }

   static {
      // Decodes the packed label strings; each segment is preceded by its length.
      String[] tags = new String[3];
      int idx = 0;
      String src = "";
      int length = "".length();
      int step = 4;
      int start = -1;

      while(true) {
         if (src.isEmpty()) break;
         ++start;
         char[] chars = src.substring(start, start + step).toCharArray();

         for(int i = 0; i < chars.length; ++i) {
            int mask;
            switch(i % 7) {
            case 0:
               mask = 94;
               break;
            case 1:
               mask = 33;
               break;
            case 2:
               mask = 38;
               break;
            case 3:
               mask = 107;
               break;
            case 4:
               mask = 44;
               break;
            case 5:
               mask = 33;
               break;
            default:
               mask = 99;
            }

            chars[i] ^= 65 ^ mask;
         }

         tags[idx++] = (new String(chars)).intern();
         start += step;
         if(start >= length) {
            break;
         }

         step = src.charAt(start);
      }

      labels = tags;
      // The colour pair is one shared static array returned as is, so a change made through
      // getColors affects every instance.
      colors = new Color[]{Color.BLACK, new Color(255, 255, 255)};
   }
}
