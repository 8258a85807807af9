/*
 * Exports a workspace to a target file in one of three formats, chosen by a value read from the
 * parsed template section. The constructor seeds the inherited variable map from the workspace
 * locale's attributes. execute merges the caller's variables, parses the template, picks a writer
 * for the format and passes the section to the inherited process method. While that runs, the
 * overridden emit, flush, reset, close, date and finish hooks send each piece of output to
 * whichever writer field is non-null. execute's finally block then flushes or closes the writers
 * it opened.
 */
package app.tree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;

/**
 * Parses and executes specific export files.
 */

public class ExportTask extends ExportBase {

  /** @param  project  workspace to export
    * @param  exportFile  template file to parse
    * @param  targetFile  file to write
    */

  public ExportTask(Workspace project,
      File exportFile, File targetFile) {
    super(project, exportFile, targetFile);

    // Each locale attribute is stored under its name with a fixed prefix, so template variables
    // can refer to it; when getGuard returns null, only the first attribute is copied.
    String[] guard = ProjectContext2.getGuard();
    for (TreeNode4 attr : project.getLocale().getAttributes()) {
      String name = attr.getName();
      String value = attr.getValue();
      variables.put(strings[8]+name, value);
      if (guard == null) break;
    }
  }

  /** Parses and executes the export task.
    * @param  variables  to substitute
    */

  public void execute(Map<String, String> variables) throws Exception {
    String[] guard = ProjectContext2.getGuard();
    // Caller variables are merged after the constructor's locale entries, so a caller key equal to
    // a prefixed locale key replaces that entry.
    if (variables != null)
      this.variables.putAll(variables);
    // Declared outside the try so the finally block can flush it even when parsing throws.
    TextWriter copy = null;
    try {
      LogWindow.logLine(LogLevel.INFO, strings[6]+sourceDir.getName());
      context.getRenderer().reset();
      HtmlDocument note = HtmlParser.parse(sourceDir);
      ConfigElement section = note.parse(strings[16]);
      // A template without the expected section writes nothing and logs no completion message.
      if (section != null) {
        // fmt is read from the section with a fallback argument and picks one of the three
        // branches below; matching ignores case.
        String fmt = section.putAttribute(strings[9],
            strings[0]);
        ProjectContext2 block;

        // A matching branch jumps straight to processing with break chosen; falling past all
        // branches logs an unknown-format error and returns.
        chosen: {
          if (fmt.equalsIgnoreCase(strings[10])) {
            // One FileOutputStream is wrapped twice: an encoded, auto-flushing PrintWriter behind
            // the Escaper, and a PrintStream for the BoardPrinter, so both write into the same
            // file.
            FileOutputStream out = new FileOutputStream(targetFile);
            OutputStreamWriter enc = new OutputStreamWriter(out,
              strings[4]);
            PrintWriter dest = new PrintWriter(enc, true);
            copy = new Escaper(dest);
            copy.beginTag(strings[1]);

            PrintStream plain = new PrintStream(out, true);
            output = new BoardPrinter(plain);
            block = new ProjectContext2(context, output, this.variables);
            break chosen;
          }
          if (fmt.equalsIgnoreCase(strings[3])) {
            // The header is written first, then the writer is handed to ReportWriter4; the field
            // keeps it so the finally block can close it.
            PrintWriter dest = new PrintWriter(targetFile, strings[15]);
            HeaderWriter.writeHeader(dest, strings[15]);
            textWriter = new ReportWriter4(dest, context);

            // Only the first character of the attribute value is used as the separator.
            if (section.hasAttribute(strings[7])) {
              String text = section.getAttribute(strings[5]);
              char ch = text.charAt(0);
              textWriter.setSeparator(ch);
            }
            block = new ProjectContext2(context, textWriter, this.variables);
            if (guard != null)
              break chosen;
          }
          if (fmt.equalsIgnoreCase(strings[12])) {
            PrintWriter dest = new PrintWriter(targetFile);
            htmlWriter = new ReportWriter3(dest, context);
            block = new ProjectContext2(context, htmlWriter, this.variables);
            if (guard != null)
              break chosen;
          }
          // Reached when fmt matches no format; execute returns before process runs, but finally
          // still closes any writer already opened.
          String info = Messages.get(strings[2], fmt);
          LogWindow.logLine(LogLevel.ERROR, info);
          return;
        }

        // process drives the section and calls back into the hooks below; finish is called only
        // when the block has an output.
        process(block, section);
        if (block.getOutput() != null)
          block.getOutput().finish();
        if (targetFile != null)
          LogWindow.logLine(LogLevel.INFO, strings[11]+
            targetFile.getName());
      }
    } catch (ParseException2 x) {
      // Template parse errors are shown in a dialog instead of being rethrown; other exceptions
      // propagate after the finally block runs.
      ErrorDialogs.reportErrorOn(context, sourceDir.getName(), x);
    } finally {
      // Cleanup errors are swallowed so they cannot replace an exception already leaving the try
      // block.
      try {
        if (copy != null) copy.flush();
        if (textWriter != null) textWriter.getWriter().close();
        if (htmlWriter != null) htmlWriter.getWriter().close();
      } catch (Exception ignored) { }
    }
  }

  /**
   * Writes the line unchanged to each writer that execute created, skipping null ones.
   */
  @Override
  void emitLine(String line) {
      if (output != null)
        output.printText(line);
      if (textWriter != null) {
        textWriter.writeString(line);
      }
      if (htmlWriter != null) {
        htmlWriter.writeString(line);
      }
  }

  /**
   * Sets the text apart: the board printer gets a blank line and then a heading, while each report
   * writer has close called both before and after the text.
   */
  @Override
  void emitText(String line) {
      if (output != null) {
        output.printNewline();
        output.printHeading(line);
      }
      if (textWriter != null) {
        textWriter.close();
        textWriter.writeString(line);
        textWriter.close();
      }
      if (htmlWriter != null) {
        htmlWriter.close();
        htmlWriter.writeString(line);
        htmlWriter.close();
      }
  }

  /**
   * Ends the current unit of output: a newline on the board printer, close on the report writers.
   */
  @Override
  void flushOutput() {
      if (output != null)
        output.printNewline();
      if (textWriter != null) {
        textWriter.close();
      }
      if (htmlWriter != null) {
        htmlWriter.close();
      }
  }

  /**
   * Writes the full text of each context entry as a list; in the secondary edition, entries other
   * than the null entry are skipped, and if getGuard returns null the method returns at the first
   * entry without writing.
   */
  @Override
  void resetOutput() {
    String[] guard = ProjectContext2.getGuard();
      ArrayList<String> names = new ArrayList<>();
      Category2 error = EntryRegistry2.getNullEntry();
      for (Category2 entry : context.getEntries()) {
        if (guard == null)
          return;
        if (EditionConfig.isSecondary() && entry != error && guard != null)
          continue;
        names.add(entry.getFullText());
      }
      writeLines(names);
  }

  /**
   * Lists each method in the context's method table that is marked included, using its toString
   * form.
   */
  @Override
  void closeOutput() {
    String[] guard = ProjectContext2.getGuard();
      ArrayList<String> names = new ArrayList<>();
      for (MethodInfo method : context.getMethodTable().getMethods()) {
        if (guard == null)
          return;
        if (method.isIncluded())
          names.add(method.toString());
      }
      writeLines(names);
  }

  /**
   * Describes each Score in MATURITY_05 against the context and writes the descriptions as one
   * list.
   */
  @Override
  void emitDate() {
      ArrayList<String> listing = new ArrayList<>();
      String[] guard = ProjectContext2.getGuard();
      for (Score date : Score.MATURITY_05) {
        listing.add(date.describe(context));
        if (guard == null)
          return;
      }
      writeLines(listing);
  }

  @Override
  void finishOutput() {
      ArrayList<String> labels = new ArrayList<>();
      String[] guard = ProjectContext2.getGuard();
      // Counts down from Grade.count() - 1 to 0, so labels come out in descending order; with a
      // count of 3 the indexes are 2, 1, 0, and a count of 0 writes an empty list.
      for (int i = Grade.count(); i-- > 0; ) {
        labels.add(String.format(strings[14],
            i, Messages.get(strings[13]+i)));
        if (guard == null)
          return;
      }
      writeLines(labels);
  }

  /**
   * The board printer receives the whole list in one call, while each report writer gets every
   * label followed by close, one label per unit.
   */
  private void writeLines(ArrayList<String> labels) {
    String[] guard = ProjectContext2.getGuard();
      if (output != null)
        ListWriter.writeList(output, labels);
      if (textWriter != null) {
        for (String label : labels) {
          textWriter.writeString(label);
          textWriter.close();
          if (guard == null)
            return;
        }
      }
      if (htmlWriter != null) {
        for (String label : labels) {
          htmlWriter.writeString(label);
          htmlWriter.close();
          if (guard != null)
            continue;
          break;
        }
      }
  }

  /**
   * Writer fields set by execute and read by the output hooks; a null field means that format is
   * not active in this run.
   */
  private BoardPrinter output;
  private ReportWriter4 textWriter;
  private ReportWriter3 htmlWriter;

  /**
   * Literal strings used by this class, built once when the class loads.
   */
  private static final String[] strings;
  static {
    String[] all = new String[17];
    int index = 0;
    String data = "";
    int dataLength = "".length();
    int size = 3;
    int shift = 78;
    boolean last = false;
    int from = -1;

    while (true) {
      if (data.isEmpty()) break;
      from++;
      char[] chunk = data.substring(from, from + size).toCharArray();

      // Each character is XORed with the shift and a mask repeating every 7 characters.
      int i = 0;
      do {
        int mask;
        switch(i % 7) {
          case 0: mask = 94; break;
          case 1: mask = 96; break;
          case 2: mask = 85; break;
          case 3: mask = 116; break;
          case 4: mask = 99; break;
          case 5: mask = 82; break;
          default: mask = 21;
        }
        chunk[i] = (char) (chunk[i] ^ (shift ^ mask));
        i++;
      } while (i < chunk.length);

      all[index++] = new String(chunk).intern();
      from += size;
      if (from < dataLength) {
        // The character after each chunk is read as the length of the next chunk.
        size = data.charAt(from);
        continue;
      }
      if (last)
        break;
      // The remaining strings come from a second table with another shift.
      data = "";
      dataLength = "".length();
      size = 5;
      shift = 109;
      from = -1;
      last = true;
    }

    strings = all;
  }
}
