/*
 * Reads a UTF-8 text file of name pairs into forward and reverse maps: each source name lists its
 * targets, and each target lists its sources. readFile passes every line to processLine, which
 * skips empty lines, cuts each line at a marker string and drops a fixed skip line. parseLine then
 * either reads a header naming the source and target or splits a pair line at one of three
 * separators. Pair lines before a header are ignored, and a line that throws is logged with its
 * file name and line number while reading goes on.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PairFileReader
{
   private final Map<String, List<String>> forwardMap;
   private final Map<String, List<String>> reverseMap;
   /**
    * Names taken from the most recent header line; they are set together with the ParseState
    * copies that let pair lines through.
    */
   private String sourceName;
   private String targetName;
   private String lastSource;

   /**
    * Returns null when the file cannot be opened or reading throws. Errors within a single line
    * are caught in processLine and do not end the read.
    */
   public static PairFileReader readFile(File file)
   {
      String[] strs = Node2.getSharedStrings();
      PairFileReader reader = new PairFileReader();

      try (BufferedReader br = new BufferedReader(
            new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
      {
         ParseState ps = new ParseState(file);
         while (true)
         {
            // Counted before each read, so the first line is numbered 1 in error messages.
            ps.lineNumber++;
            String line = br.readLine();
            if (line == null)
            {
               break;
            }
            reader.processLine(ps, line);
            if (strs != null)
            {
               break;
            }
         }
         return reader;
      }
      catch (Exception e)
      {
         return null;
      }
   }

   private PairFileReader()
   {
      this.forwardMap = new HashMap<>();
      this.reverseMap = new HashMap<>();
      this.sourceName = "";
      this.targetName = "";
   }

   private void processLine(ParseState ps, String line)
   {
      try
      {
         if (line.isEmpty())
         {
            return;
         }

         // The line is trimmed only when the marker is found; otherwise it is kept as read.
         int ci = line.indexOf(strings[4]);
         if (ci >= 0)
         {
            line = line.substring(0, ci).trim();
         }
         if (line.isEmpty())
         {
            return;
         }

         // A line equal to this fixed string, ignoring case, is dropped.
         if (line.equalsIgnoreCase(strings[3]))
         {
            return;
         }

         parseLine(ps, line);
      }
      catch (Exception e)
      {
         // Any exception while parsing is logged as an error with the file name, line number and
         // line text, and the next line is then read.
         String errMsg = String.format(
               strings[2],
               ps.file.getName(), ps.lineNumber, line);
         LogWindow.logLine(LogLevel.ERROR, errMsg);
      }
   }

   /**
    * A header needs its separator after at least one character (idx > 0). The text before it
    * becomes the source name, and the text from three characters after its start becomes the
    * target name.
    */
   private void parseLine(ParseState ps, String line)
   {
      int idx = line.indexOf(strings[0]);
      if (idx > 0)
      {
         sourceName = line.substring(0, idx).trim();
         ps.source = sourceName;
         targetName = line.substring(idx + 3).trim();
         ps.target = targetName;
         return;
      }

      // Pair lines are ignored until a header has set both names in ps.
      if (ps.source == null || ps.target == null)
      {
         return;
      }

      // Tries three separators in order and uses the first one found; that separator's own length
      // locates the right side.
      String sep = strings[6];
      idx = line.indexOf(sep);

      if (idx < 0)
      {
         sep = strings[1];
         idx = line.indexOf(sep);
      }
      if (idx < 0)
      {
         sep = strings[5];
         idx = line.indexOf(sep);
      }

      if (idx < 0)
      {
         return;
      }

      // an empty left side continues the previous entry
      String from = line.substring(0, idx).trim();
      if (from.isEmpty())
      {
         from = lastSource;
      }
      lastSource = from;

      String to = line.substring(idx + sep.length()).trim();
      // A line with an empty side adds nothing, but it still updates lastSource above.
      if (from.isEmpty() || to.isEmpty())
      {
         return;
      }

      addPair(from, to);
   }

   /**
    * Duplicates are kept: every call appends, so a pair read twice appears twice in both maps.
    */
   private void addPair(String from, String to)
   {
      forwardMap.computeIfAbsent(from, k -> new ArrayList<>()).add(to);
      reverseMap.computeIfAbsent(to, k -> new ArrayList<>()).add(from);
   }

   public String getSource()
   {
      return sourceName;
   }

   public String getTarget()
   {
      return targetName;
   }

   /**
    * Compares exactly, case included, against the names from the last header.
    */
   public boolean matchesName(String name)
   {
      return name.equals(sourceName) || name.equals(targetName);
   }

   private static final String[] strings;

   // decodes the class's string table from two encoded blocks
   static
   {
      String[] dec = new String[7];
      int decIdx = 0;
      String e = "";
      int l = e.length();
      char c = 3;
      int o = -1;
      int key = 96;
      boolean lastBlock = false;
      while (true)
      {
         if (e.isEmpty()) break;
         o++;
         dec[decIdx++] = decode(e.substring(o, o + c), key);
         if ((o += c) < l)
         {
            c = e.charAt(o);
            continue;
         }
         if (lastBlock)
         {
            break;
         }
         lastBlock = true;
         e = "";
         l = e.length();
         c = 2;
         o = -1;
         key = 98;
      }
      strings = dec;
   }

   private static String decode(String part, int key)
   {
      char[] ch = part.toCharArray();
      int j = 0;
      do
      {
         if (part.isEmpty()) return part;
         int mask;
         switch (j % 7)
         {
            case 0:
               mask = 118;
               break;
            case 1:
               mask = 59;
               break;
            case 2:
               mask = 103;
               break;
            case 3:
               mask = 42;
               break;
            case 4:
               mask = 109;
               break;
            case 5:
               mask = 58;
               break;
            default:
               mask = 127;
               break;
         }
         ch[j] = (char) (ch[j] ^ (key ^ mask));
         j++;
      }
      while (j < ch.length);
      return new String(ch).intern();
   }
}
