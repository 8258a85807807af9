/*
 * Carries the file, line count and header names through one read.
 */
package app.tree;

import java.io.File;

class ParseState
{
   File file;
   int lineNumber;
   String source;
   String target;

   ParseState(File file)
   {
      this.file = file;
   }
}
