/*
 * Holds version information and compares it against a major and minor number. The major and minor
 * parts are parsed lazily from the first entry of decodedStrings and cached in static fields,
 * where -1 means not yet parsed. parseLeadingInt takes the leading run of digits, and
 * parseSecondNumber takes the next run of digits after the first non-digit gap; both return 0 when
 * there is nothing to parse. The comparison methods check the major part first and look at the
 * minor part only when the majors are equal. versionText is separate and is only set and read
 * through its accessors.
 */
package app.tree;

public class VersionUtil {
   private static int majorVersion;
   private static int minorVersion;
   private static String versionText;
   private static final String[] decodedStrings;

   static {
      String[] strings = new String[2];
      int count = 0;
      setVersionText("");
      String packed = "";
      int packedLength = "".length();
      char segmentLength = '\u0014';
      int offset = -1;

      // each segment of the packed text is XOR-decoded with a rotating key
      while(true) {
         if (packed.isEmpty()) break;
         offset++;
         char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
               case 0:
                  key = 120;
                  break;
               case 1:
                  key = 8;
                  break;
               case 2:
                  key = 97;
                  break;
               case 3:
                  key = 63;
                  break;
               case 4:
                  key = 41;
                  break;
               case 5:
                  key = 126;
                  break;
               default:
                  key = 89;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (63 ^ key));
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
      // -1 marks both parts as not yet parsed; getMajorVersion and getMinorVersion fill them in on
      // their first call.
      majorVersion = -1;
      minorVersion = -1;
   }

   public static String getDefaultLabel() {
      return decodedStrings[1];
   }

   /**
    * True when the current version is strictly below major.minor. For example, version 3.2 against
    * (3, 5) reaches 2 < 5 and returns true, while against (2, 9) it returns false at the major
    * check.
    */
   public static boolean isVersionBefore(int major, int minor) {
      try {
         try {
            if(getMajorVersion() < major) {
               return true;
            }
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }

         try {
            if(getMajorVersion() > major) {
               return false;
            }
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }

         try {
            return getMinorVersion() < minor;
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public static boolean isMajorBefore(int major) {
      try {
         try {
            return getMajorVersion() < major;
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   /**
    * The complement of isVersionBefore: version 3.2 against (3, 2) reaches 2 >= 2 and returns
    * true.
    */
   public static boolean isVersionAtLeast(int major, int minor) {
      try {
         try {
            if(getMajorVersion() > major) {
               return true;
            }
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }

         try {
            if(getMajorVersion() < major) {
               return false;
            }
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }

         try {
            return getMinorVersion() >= minor;
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public static int getMajorVersion() {
      try {
         try {
            if(majorVersion < 0) {
               // A parsed value of 0 is cached as well, since only a negative value triggers
               // parsing.
               majorVersion = parseLeadingInt(decodedStrings[0]);
            }
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }

         return majorVersion;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public static int parseLeadingInt(String text) {
      String digits = "";

      try {
         char[] chars = text.toCharArray();
         int length = chars.length;

         // Stops at the first non-digit, so "12.4" gives "12", and a leading non-digit leaves
         // digits empty.
         for(int index = 0; index < length; ++index) {
            char ch = chars[index];
            if(!Character.isDigit(ch)) {
               break;
            }

            digits = digits + ch;
         }
      } catch (Exception e) {
      }

      try {
         return Integer.parseInt(digits);
      } catch (NumberFormatException e) {
         // An empty digit run, or one too long for an int, returns 0.
         return 0;
      }
   }

   public static int getMinorVersion() {
      try {
         try {
            if(minorVersion < 0) {
               minorVersion = parseSecondNumber(decodedStrings[0]);
            }
         } catch (NumberFormatException e) {
            throw unwrapException(e);
         }

         return minorVersion;
      } catch (Throwable t) {
         throw rethrow(t);
      }
   }

   public static int parseSecondNumber(String text) {
      StringBuilder digits = new StringBuilder();

      try {
         int index = 0;

         try {
            // Works in three phases: skip the first digit run, skip the separator, then collect
            // the second run, so "12.4b" yields 4. Running past the end throws
            // StringIndexOutOfBoundsException, which the outer catch swallows while keeping any
            // digits already gathered. So "1.23" gives 23 and "12" alone gives 0.
            while(Character.isDigit(text.charAt(index))) {
               ++index;
            }
         } catch (Exception e) {
            throw unwrapException(e);
         }

         try {
            while(!Character.isDigit(text.charAt(index))) {
               ++index;
            }
         } catch (Exception e) {
            throw unwrapException(e);
         }

         try {
            while(Character.isDigit(text.charAt(index))) {
               digits.append(text.charAt(index++));
            }
         } catch (Exception e) {
            throw unwrapException(e);
         }
      } catch (Exception e) {
      }

      try {
         return Integer.parseInt(digits.toString());
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   public static void setVersionText(String text) {
      versionText = text;
   }

   public static String getVersionText() {
      return versionText;
   }

   private static Exception unwrapException(Exception e) {
      return e;
   }

   /**
    * Throws the given throwable as an unchecked exception through generic type erasure, so checked
    * exceptions pass without being declared. The declared return type lets callers write "throw
    * rethrow(t)".
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }
}
