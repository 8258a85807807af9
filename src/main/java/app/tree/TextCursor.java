/*
 * A small scanner over one input string, used to parse rule text. peekChar skips whitespace and
 * returns the next character without consuming it. consumeChar and consumeAnyChar step past one
 * expected character, while readWord and readInt read a run of word characters or decimal digits,
 * and each successful read records its start in mark. Once the position reaches the end, atEnd
 * stays true and reads return a space, an empty string or -1. fail and failWithDetail log a
 * message together with the input text and then throw.
 */
package app.tree;

class TextCursor {
   private final String text;
   private int mark;
   private int pos;
   /**
    * The flag is sticky: updateAtEnd only ORs true into it, so once set it is never cleared.
    */
   private boolean atEnd = false;
   private static final String errorTag;

   static {
      char[] chars = "".toCharArray();
      int index = 0;

      // the text is XOR-decoded with a rotating key
      do {
         if (chars.length == 0) break;
         int key;
         switch(index % 7) {
            case 0:
               key = 100;
               break;
            case 1:
               key = 61;
               break;
            case 2:
               key = 72;
               break;
            case 3:
               key = 19;
               break;
            case 4:
               key = 68;
               break;
            case 5:
               key = 85;
               break;
            default:
               key = 84;
               break;
         }

         chars[index] = (char)(chars[index] ^ (105 ^ key));
         index++;
      } while(index < chars.length);

      errorTag = new String(chars).intern();
   }

   TextCursor(String input) {
      text = input;
      mark = 0;
      pos = 0;
   }

   boolean isAtEnd() {
      return atEnd;
   }

   private boolean updateAtEnd() {
      atEnd |= pos >= text.length();
      return atEnd;
   }

   char peekChar() {
      Messages[] slots = Evaluator.getSlots();
      // At the end a space is returned, so consumeChar with any non-space expected character
      // returns false.
      if(this.updateAtEnd()) {
         return ' ';
      }

      char ch = text.charAt(pos);
      // Leading whitespace is skipped by moving pos forward, so even a peek consumes blanks.
      while(Character.isWhitespace(ch)) {
         pos++;
         boolean end = this.updateAtEnd();
         if(slots == null) {
            return (char)(end ? 1 : 0);
         }

         if(end) {
            return ' ';
         }

         ch = text.charAt(pos);
      }

      return ch;
   }

   boolean consumeChar(char expected) {
      if(this.peekChar() == expected) {
         // mark keeps the index of the consumed character, and pos moves one past it.
         mark = pos++;
         return true;
      } else {
         return false;
      }
   }

   boolean consumeAnyChar(char[] expected) {
      char next = this.peekChar();
      Messages[] slots = Evaluator.getSlots();

      for(char candidate : expected) {
         if(slots == null) {
            return (next & 1) != 0;
         }

         if(next == candidate) {
            mark = pos++;
            return true;
         }
      }

      return false;
   }

   String readWord() {
      Messages[] slots = Evaluator.getSlots();
      if(this.updateAtEnd()) {
         return "";
      }

      char ch = text.charAt(pos);
      boolean found;
      while(true) {
         if(Character.isWhitespace(ch)) {
            pos++;
            found = this.updateAtEnd();
            if(slots == null) {
               break;
            }

            if(found) {
               return "";
            }

            ch = text.charAt(pos);
            if(slots != null) {
               continue;
            }
         }

         found = this.isWordChar(ch);
         break;
      }

      if(!found) {
         return "";
      }

      mark = pos;
      StringBuilder builder = new StringBuilder();

      while(true) {
         builder.append(ch);
         ++pos;
         if(!this.updateAtEnd() || slots == null) {
            ch = text.charAt(pos);
            if(this.isWordChar(ch)) {
               continue;
            }
         }

         return builder.toString();
      }
   }

   private boolean isWordChar(char c) {
      // Word characters are letters, digits and the characters '-', '_', '.' and '*'.
      return Character.isLetterOrDigit(c) || c == 45 || c == 95 || c == 46 || c == 42;
   }

   int readInt() {
      Messages[] slots = Evaluator.getSlots();
      if(this.updateAtEnd()) {
         return -1;
      }

      char ch = text.charAt(pos);
      boolean found;
      while(true) {
         if(Character.isWhitespace(ch)) {
            pos++;
            found = this.updateAtEnd();
            if(slots == null) {
               break;
            }

            if(found) {
               return -1;
            }

            ch = text.charAt(pos);
            if(slots != null) {
               continue;
            }
         }

         found = Character.isDigit(ch);
         break;
      }

      if(!found) {
         return -1;
      }

      mark = pos;
      int value = 0;

      do {
         // Digits accumulate in base ten: for "42", 4 is read first, then 4 * 10 + 2 gives 42.
         // Very long digit runs overflow int without warning.
         value = value * 10 + ch - 48;
         ++pos;
         // Reading stops at the end of the text or at the first non-digit, and pos is left on that
         // character.
         if(this.updateAtEnd() && slots != null) {
            return value;
         }

         ch = text.charAt(pos);
      } while(Character.isDigit(ch));

      return value;
   }

   void fail(String key) throws Exception {
      this.reportError(Messages.get(key));
   }

   void failWithDetail(String key, String detail) throws Exception {
      this.reportError(Messages.get(key, detail));
   }

   private void reportError(String message) throws Exception {
      LogWindow.logFormat(LogLevel.ERROR, errorTag, message, text);
      // The thrown exception carries no message; the details appear only in the log.
      throw new Exception();
   }
}
