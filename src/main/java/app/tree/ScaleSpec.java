/*
 * Holds two factor texts, each a '/' or '*' prefix followed by a number, and turns each into a
 * multiplier. For example, "/4" gives 0.25 and "*2" gives 2.0, while any other text or an
 * unparsable number gives 1.0.
 */
package app.tree;

class ScaleSpec
{
   private String primaryText;
   private String secondaryText;

   private ScaleSpec()
   {
   }

   boolean hasPrimary()
   {
      return isValidSpec(primaryText);
   }

   boolean hasSecondary()
   {
      return isValidSpec(secondaryText);
   }

   /**
    * True only for a non-empty text that does not start with '/' or '*', so a text counts as
    * present exactly when parseFactor would not treat it as a factor. Null or empty text gives
    * false.
    */
   private boolean isValidSpec(String spec)
   {
      char c;
      try
      {
         c = spec.charAt(0);
      }
      catch (Exception e)
      {
         return false;
      }
      return c != '/' && c != '*';
   }

   double primaryFactor()
   {
      return parseFactor(primaryText);
   }

   double secondaryFactor()
   {
      return parseFactor(secondaryText);
   }

   private double parseFactor(String spec)
   {
      try
      {
         if (spec.charAt(0) == '/')
         {
            // "/0" yields Infinity, because dividing doubles by zero does not throw.
            return 1.0 / Double.parseDouble(spec.substring(1));
         }
         if (spec.charAt(0) == '*')
         {
            return Double.parseDouble(spec.substring(1));
         }
      }
      catch (Exception e)
      {
         // fall through
      }
      return 1.0;
   }

   String getPrimaryText()
   {
      return primaryText;
   }

   void setPrimaryText(String text)
   {
      primaryText = text;
   }

   String getSecondaryText()
   {
      return secondaryText;
   }

   void setSecondaryText(String text)
   {
      secondaryText = text;
   }
}
