package app.tree;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListWriter extends ExportBase {
   private BufferedInputStream input;
   private PrintStream output;
   private EventSink writer;

   private static final String[] strings;

   public ListWriter(Workspace workspace, File sourceFile, File outputFile) {
      super(workspace, sourceFile, outputFile);

      for (TreeNode4 attribute : workspace.getLocale().getDocuments()) {
         String key = attribute.getKey();
         String value = attribute.getValue();
         this.variables.put(strings[9] + ResultWriterImpl.escapeText(key), value);
      }
   }

   public void export(Map<String, String> values) throws Exception {
      if (values != null) {
         this.variables.putAll(values);
      }

      try {
         try {
            Logger2.log(LogLevel.INFO, strings[4] + this.sourceDir.getName());
            this.context.getTarget().open();
            this.input = new BufferedInputStream(new FileInputStream(this.sourceDir));
            this.output = new PrintStream(new BufferedOutputStream(new FileOutputStream(this.outputDir)));
            this.writer = new EventSink(this.output);
            Report report = new Report(this.context, this.writer, this.variables);
            this.collectFragments(report);
         } catch (EOFException endOfInput) {
            // The end of the input finishes the copy.
         }

         try {
            if (this.input != null) {
               this.input.close();
            }
         } catch (Exception ignored) {
         }

         if (this.outputDir != null) {
            Logger2.log(LogLevel.INFO, strings[5] + this.outputDir.getName());
         }
      } finally {
         if (this.output != null) {
            this.output.close();
         }
      }
   }

   private void collectFragments(Report report) throws Exception {
      ByteArrayOutputStream pending = new ByteArrayOutputStream();
      int depth = 0;
      char current = this.advance(null, '\u0000');
      int state = 0;
      int endMatched = -1;
      int startMatched = -1;
      StringBuilder settingsText = null;

      // Runs until reading past the end of the input throws an EOFException.
      while (true) {
         switch (state) {
            case 0:
               if (current == '\\') {
                  current = this.readToken(this.output, current);
               } else if (current == strings[13].charAt(0)) {
                  startMatched = 1;
                  pending = new ByteArrayOutputStream();
                  current = this.advance(pending, current);
                  state = 11;
               } else {
                  current = this.advance(this.output, current);
               }
               break;
            case 11:
               if (startMatched == strings[8].length()) {
                  settingsText = new StringBuilder();
                  state = 20;
               } else if (current == strings[8].charAt(startMatched)) {
                  startMatched++;
                  current = this.advance(pending, current);
               } else if (current == '{') {
                  depth++;
                  current = this.advance(pending, current);
               } else if (current == '}') {
                  depth--;
                  current = this.advance(pending, current);
               } else if (current == '\\') {
                  current = this.readToken(pending, current);
               } else if (current == '\n' || current == '\r') {
                  current = this.advance(pending, current);
               } else {
                  // Not a settings block: write out what was held back.
                  this.output.print(pending.toString());
                  depth = 0;
                  state = 0;
               }
               break;
            case 20:
               if (current == '{') {
                  depth++;
                  current = this.advance(null, current);
               } else if (current == '}') {
                  depth--;
                  current = this.advance(null, current);
               } else if (current == '\\') {
                  current = this.readToken(null, current);
               } else if (current == '\n' || current == '\r') {
                  current = this.advance(null, current);
               } else if (current == strings[1].charAt(0)) {
                  endMatched = 1;
                  current = this.advance(null, current);
                  state = 21;
               } else {
                  settingsText.append(current);
                  current = this.advance(null, current);
               }
               break;
            case 21:
               if (endMatched == strings[15].length()) {
                  state = 30;
               } else if (current == strings[15].charAt(endMatched)) {
                  endMatched++;
                  current = this.advance(null, current);
               } else if (current == '{') {
                  depth++;
                  current = this.advance(null, current);
               } else if (current == '}') {
                  depth--;
                  current = this.advance(null, current);
               } else if (current == '\\') {
                  current = this.readToken(null, current);
               } else if (current == '\n' || current == '\r') {
                  current = this.advance(null, current);
               } else {
                  // False end marker: keep the matched part as settings text.
                  settingsText.append(strings[15], 0, endMatched);
                  state = 20;
               }
               break;
            case 30:
               Settings settings = null;

               try {
                  settings = ConfigParser.parse(settingsText.toString().getBytes(StandardCharsets.ISO_8859_1));
               } catch (ExportException e) {
                  String message = String.format(strings[10], e.getMessage(), settingsText.toString());
                  Logger2.log(LogLevel.ERROR, message);
               }

               if (settings != null) {
                  this.processSettings(report, settings);
               }

               // Keep the braces of the output balanced.
               if (depth != 0) {
                  while (depth < 0) {
                     this.output.print('}');
                     depth++;
                  }

                  while (depth > 0) {
                     this.output.print('{');
                     depth--;
                  }
               }

               state = 0;
         }
      }
   }

   private char readToken(OutputStream out, char first) throws IOException {
      TokenBuffer token = new TokenBuffer();
      char current = this.readNext(first, token);

      if (Character.isLetter(current)) {
         // Control word: letters, an optional signed number and an optional space.
         do {
            current = this.readNext(current, token);
         } while (Character.isLetter(current));

         if (current == '-' || Character.isDigit(current)) {
            do {
               current = this.readNext(current, token);
            } while (Character.isDigit(current));
         }

         if (current == ' ') {
            current = this.readNext(current, token);
         }
      } else if (current == '\'' && token.toString().equals("")) {
         char high = this.readNext(current, token);
         char low = this.readNext(high, token);
         current = (char) (HexCodec.decode(high) * 16 + HexCodec.decode(low));
         token.reset();
      } else {
         current = this.readNext(current, token);
      }

      if (token.matches(strings[11])) {
         current = this.writeColorList(out);
      } else {
         token.flush(out);
      }

      return current;
   }

   private char advance(OutputStream out, char current) throws IOException {
      if (out != null) {
         out.write(current);
      }

      int next = this.input.read();
      if (next < 0) {
         throw new EOFException();
      } else {
         return (char)next;
      }
   }

   private char readNext(char current, TokenBuffer token) throws IOException {
      token.append(current);
      int next = this.input.read();
      if (next < 0) {
         throw new EOFException();
      } else {
         return (char)next;
      }
   }

   private char writeColorList(OutputStream out) throws IOException {
      StringBuilder table = new StringBuilder();

      while (true) {
         char current = this.advance(null, 'x');
         if (current == '}') {
            break;
         }

         table.append(current);
      }

      List<Color> colors = new ArrayList<>();
      String text = table.toString();
      text = text.replaceAll(strings[6], "");
      text = text.replaceAll(strings[17], "");
      String[] entries = StringSplitter.split(text, ';', ' ');

      for (String entry : entries) {
         Color color = this.parseColor(entry);
         colors.add(color);
      }

      for (ColorRole role : ColorRole.values()) {
         if (colors.indexOf(role.color) < 0) {
            colors.add(role.color);
         }
      }

      this.writer.setColors(colors);
      this.writeString(out, strings[16]);

      for (Color color : colors) {
         this.writeString(out, String.format(strings[12], color.getRed(), color.getGreen(), color.getBlue()));
      }

      return '}';
   }

   private void writeString(OutputStream out, String text) throws IOException {
      for (char c : text.toCharArray()) {
         out.write(c);
      }
   }

   private Color parseColor(String entry) {
      int red = this.parseIntValue(entry, strings[2]);
      int green = this.parseIntValue(entry, strings[7]);
      int blue = this.parseIntValue(entry, strings[14]);
      return new Color(red, green, blue);
   }

   private int parseIntValue(String text, String prefix) {
      int start = text.indexOf(prefix);
      if (start < 0) {
         throw new IllegalArgumentException();
      } else {
         start += prefix.length();
         int end = text.indexOf(92, start);
         return end < 0 ? Integer.parseInt(text.substring(start)) : Integer.parseInt(text.substring(start, end));
      }
   }

   @Override
   void emitLine(String text) {
      this.output.print(ResultWriterImpl.escapeText(text));
   }

   @Override
   void emitText(String text) {
      this.writer.begin();
      this.output.print(ResultWriterImpl.escapeText(text));
      this.writer.begin();
   }

   @Override
   void flushOutput() {
      this.writer.begin();
   }

   @Override
   void resetOutput() {
      Label defaultLabel = EntryRegistry2.getDefault();
      this.writer.reset();

      for (Label label : this.context.getFlaggedItems()) {
         if (!FeatureFlags2.isFastMode() || label == defaultLabel) {
            this.writer.accept(1, label.label());
         }
      }

      this.writer.end();
   }

   @Override
   void closeOutput() {
      this.writer.reset();

      for (MethodInfo method : this.context.getRegistry().getItems()) {
         if (method.isEnabled()) {
            this.writer.accept(1, method.toString());
         }
      }

      this.writer.end();
   }

   @Override
   void emitDate() {
      this.writer.reset();

      for (ColumnFormat format : ColumnFormat.MATURITY_05) {
         this.writer.accept(1, format.format(this.context));
      }

      this.writer.end();
   }

   @Override
   void finishOutput() {
      this.writer.reset();

      int remaining = Grade.count();

      while (remaining > 0) {
         remaining--;
         String line = String.format(strings[3], remaining, Strings.lookup(strings[0] + remaining));
         this.writer.accept(1, line);
      }

      this.writer.end();
   }

   static void writeList(EventSink sink, List<String> items) {
      sink.reset();

      for (String item : items) {
         sink.accept(1, item);
      }

      sink.end();
   }

   static {
      String[] decoded = new String[18];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\f';
      int position = -1;
      int seed = 102;
      boolean secondPart = false;

      while (true) {
         if (data.isEmpty()) break;
         position++;
         String chunk = data.substring(position, position + chunkLength);
         char[] chars = chunk.toCharArray();
         int index = 0;

         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 107;
                  break;
               case 1:
                  key = 30;
                  break;
               case 2:
                  key = 112;
                  break;
               case 3:
                  key = 8;
                  break;
               case 4:
                  key = 113;
                  break;
               case 5:
                  key = 123;
                  break;
               default:
                  key = 93;
                  break;
            }

            chars[index] = (char) (chars[index] ^ (seed ^ key));
            index++;
         } while (index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }

         if (secondPart) {
            break;
         }

         data = "";
         dataLength = data.length();
         chunkLength = '\n';
         position = -1;
         seed = 28;
         secondPart = true;
      }

      strings = decoded;
   }
}
