/*
 * Binds a local file to a document action that loads into and saves from a Workspace. Loading goes
 * one of two ways: names with one stored suffix are parsed as profiles, and all other files are
 * read through an EncryptedFile. Saving rotates backups and then exports the workspace through the
 * same encrypted handle. That handle is created lazily and shared by load and save, and its
 * upgrade flag drives isEnabled. onStart and onFinish create and delete a stamp file beside the
 * document, which getTitle reads back; the static dialogs produce new instances.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Document stored in a local file.
 */
public class FileDocument extends ConfirmAction {

  /**
   * A positional table of key and message strings, filled once at class load by decodeStrings;
   * every static method below reads from it.
   */
  private static final String[] strings4 = FileDocument.decodeStrings();
  private final File file;
  /**
   * Created by the first perform or isApplicable call and then reused, so later loads and saves
   * share one handle and its upgrade state.
   */
  private EncryptedFile efile;
  /**
   * May be null, since the one-argument constructor passes null; the save path then builds its
   * handle from a new KeyVault instead.
   */
  private final char[] password;

  /**
   * Construct new file handler.
   *
   * @param fn File
   */
  public FileDocument(File fn) {
    this(fn, null);
  }

  /**
   * Construct file handler.
   *
   * @param fn       File
   * @param password char[]
   */
  public FileDocument(File fn, char[] password) {
    file = fn;
    this.password = password;
  }

  /**
   * Restore a document from the path stored under the given node.
   *
   * @param name String
   * @return ConfirmAction
   */
  public static ConfirmAction fromPath(String name) {
    // Returns null when the node holds no stored path, so callers must handle a missing document.
    String path = LabelFormatter.getValueInNode(name, strings4[23], null);
    if (path == null) {
      return null;
    }
    return new FileDocument(new File(path));
  }

  @Override
  public void setMessage(String name) {
    // Records the document kind first and then the canonical path, which is the value fromPath
    // later reads back under the same key.
    LabelFormatter.setValueInNode(name, strings4[4], strings4[18]);
    LabelFormatter.setValueInNode(name, strings4[23], toString());
  }

  /**
   * Load file.
   *
   * @param ws        Workspace
   * @param applyAll  boolean
   * @param fmtConfig GraphicsConfiguration
   * @return boolean
   * @exception ConnectionException on error
   */
  @Override
  public boolean perform(
      Workspace ws,
      boolean applyAll,
      GraphicsConfiguration fmtConfig
  ) throws ConnectionException {
    try {
      LogWindow.logFormat(
          LogSeverity.INFO, strings4[9], new Object[]{file.getAbsolutePath()}
      );
      // The lowercase name is compared, so the suffix check ignores case; only these files skip
      // the encrypted-file layer.
      if (file.getName().toLowerCase().endsWith(strings4[1])) {
        ProfileNode node = ProfileXML.parseFile(file);
        // Bypass brackets the bulk update and is switched off again only after the entries are
        // applied.
        ws.setBypassed(true);
        ws.setName(strings4[14]);
        ws.setVersion(file.getName());
        ProfileInstaller.applyEntries(ws, node);
        ws.setBypassed(false);
        return true;
      }
      else {
        EncryptedFile f;
        if (efile == null) {
          f = new EncryptedFile(file, password, 0);
          efile = f;
        }
        InputStream in = efile.openInputStream(fmtConfig);
        ConfigElement el = HtmlParser.parse(file.getName(), in);
        in.close();
        ws.setBypassed(true);
        ConfigLoader.applyConfig(el, ws);
        ws.setBypassed(false);
        // Read-only becomes true only when the encrypted handle reports it was upgraded.
        ws.setReadOnly(isEnabled());
        return true;
      }
    } catch (IOException ex) {
      // I/O, parse and topic errors are only reported and then fall through to return false, while
      // corrupt and cancelled files also raise ConnectionException to the caller.
      ErrorDialogs.reportExceptionOnScreen(fmtConfig, file.getName(), ex);
    } catch (ParseException2 ex2) {
      ErrorDialogs.reportErrorOnScreen(
          fmtConfig, file.getName(), new UnreadableFileException()
      );
    } catch (CorruptException ex3) {
      ErrorDialogs.reportErrorOnScreen(fmtConfig, file.getName(), ex3);
      throw new ConnectionException();
    } catch (CancelledException ex4) {
      ErrorDialogs.showWarningOnScreen(
          fmtConfig, file.getName(),
          Messages.get(strings4[15])
      );
      throw new ConnectionException();
    } catch (TopicException ex5) {
      ErrorDialogs.reportErrorOnScreen(fmtConfig, file.getName(), ex5);
    } catch (Exception ex) {
      ErrorDialogs.reportErrorOnScreen(fmtConfig, file.getName(), ex);
    }
    return false;
  }

  @Override
  public boolean isApplicable(Workspace ws, GraphicsConfiguration fmtConfig) {
    ProfileReport rep = ws.getClipboard();
    int rev = rep.revision();
    String key = TreeItem.getKey();
    // Backups are rotated, numbered by the clipboard's revision, before the file is reopened for
    // output.
    LogRotator.rotateBackups(rev, file);

    OutputStream out = null;
    CompactMarkupWriter writer = null;
    // Name used by the error dialogs if the failure happens before efile.getName() is read.
    String targetName = strings4[13];

    EncryptedFile newEfile = null;
    // With no password the handle starts from a new KeyVault; when TreeItem.getKey() is non-null
    // it is replaced by a password-based handle, which here gets the null password.
    if (efile == null) {
      if (password == null) {
        newEfile = new EncryptedFile(file, new KeyVault(), 0);
        if (key != null) {
          newEfile = new EncryptedFile(file, password, 0);
        }
      }
      else {
        newEfile = new EncryptedFile(file, password, 0);
      }
      efile = newEfile;
    }

    boolean rc = false;
    try {
      targetName = efile.getName();
      out = efile.openOutputStream(fmtConfig);
      writer = new CompactMarkupWriter(out, strings4[11], ws);
      Exporter.writeReport(writer, ws, false);
      // rc turns true only after the whole report is written; a cancellation skips this and is
      // swallowed without a dialog, so the method returns false.
      rc = true;
    } catch (CancelledException ex0) {
    } catch (IOException ex) {
      ErrorDialogs.reportExceptionOnScreen(fmtConfig, targetName, ex);
    } catch (Exception ex) {
      ErrorDialogs.reportErrorOnScreen(fmtConfig, targetName, ex);
    } finally {
      // The writer is null if its construction failed, so close runs only for a writer that was
      // created.
      if (writer != null) {
        writer.close();
      }
    }

    return rc;
  }

  /**
   * Writes the report straight to the plain file with the export flag set to true, without the
   * encrypted handle, and reports errors against the workspace rather than a graphics
   * configuration.
   */
  void writeFile(Workspace ws) {
    CompactMarkupWriter writer = null;
    try {
      writer = new CompactMarkupWriter(file, strings4[11], ws);
      Exporter.writeReport(writer, ws, true);
    } catch (Exception ex) {
      ErrorDialogs.reportExceptionFor(ws, file.getName(), ex);
    } finally {
      if (writer != null) {
        writer.close();
      }
    }
  }

  @Override
  public String getTitle() {
    // Returns null when the document file or its stamp is absent or the edition is unverified;
    // otherwise it builds a message from the file name and the stamp's contents.
    String key = TreeItem.getKey();
    if (file == null) {
      return null;
    }
    if (!file.exists()) {
      return null;
    }
    if (EditionConfig.isUnverified()) {
      return null;
    }
    File masterFile = stampFile();
    if (!masterFile.exists()) {
      return null;
    }

    StringBuilder sb;
    try {
      BufferedReader r = new BufferedReader(
          new InputStreamReader(
              new FileInputStream(masterFile), StandardCharsets.UTF_8));
      sb = new StringBuilder();
      sb.append('\'').append(file.getName()).append("")
          .append(" ").append(Messages.get(strings4[6]))
          .append(strings4[22]);
      String ln;
      // With a null key the loop copies every line of the stamp, each ending in a newline; with a
      // non-null key it stops after the first line.
      do {
        ln = r.readLine();
        if (ln == null) {
          break;
        }
        sb.append(ln).append("\n");
      } while (key == null);
      r.close();

    } catch (IOException ex) {
      LogWindow.logError(ex);
      return null;
    }

    return sb.toString();
  }

  @Override
  public void onStart(GraphicsConfiguration fmtConfig) {
    try {
      // Writes the stamp beside the document: a system property value, or its default, plus the
      // current time in milliseconds; failures are only logged.
      File master = stampFile();
      PrintWriter pw = new PrintWriter(master, strings4[7]);
      String value = System.getProperty(strings4[3], strings4[10]);
      pw.printf(strings4[5], value, Long.valueOf(System.currentTimeMillis()));
      pw.close();
    } catch (Exception ex) {
      LogWindow.logError(ex);
    }
  }

  @Override
  public void onFinish(GraphicsConfiguration fmtConfig) {
    try {
      File master = stampFile();
      // Removes the stamp written by onStart; the boolean from delete is not checked, and
      // exceptions are only logged.
      master.delete();
    } catch (Exception ex) {
      LogWindow.logError(ex);
    }
  }

  private File stampFile() {
    String base = file.getName();
    // Removes exactly four characters when the name ends with the stored suffix, so a 10-character
    // name keeps 6 characters before the stamp suffix is appended.
    if (base.endsWith(strings4[8])) {
      base = base.substring(0, base.length() - 4);
    }
    String name = base + strings4[20];
    return new File(file.getParentFile(), name);
  }

  /**
   * Get display name.
   *
   * @return String
   */
  @Override
  public String getDescription() {
    return file.getName();
  }

  /**
   * Determine if the underlying encrypted file was upgraded.
   *
   * @return boolean
   */
  @Override
  public boolean isEnabled() {
    // False until a load or save has created the handle.
    return efile != null && efile.isUpgraded();
  }

  @Override
  public String toString() {
    try {
      // If canonicalisation throws, the error is logged and an empty string is returned, which
      // setMessage would then store as the path.
      return file.getCanonicalPath();
    } catch (Exception ex) {
      LogWindow.logError(ex);
    }
    return "";
  }

  /**
   * Show open file dialog and return file handler.
   *
   * @param w JFrame
   * @param d FileChooserDialog
   * @return FileDocument
   */
  public static FileDocument openDialog(JFrame w, FileChooserDialog d) {
    d.resetFilters();
    ChooserFilters.installFilter(d, Messages.get(strings4[0]),
        strings4[23]);
    d.setTitle(String.format(strings4[16],
        Messages.get(strings4[2]), Messages.get(strings4[23])));

    if (d.showOpenDialog(w) != JFileChooser.APPROVE_OPTION) {
      return null;
    }

    File selectedFile = d.getSelectedFile();
    // A cancelled dialog, no selection and a nonexistent file all yield null.
    if (selectedFile == null || !selectedFile.exists()) {
      return null;
    }

    return new FileDocument(selectedFile);
  }

  /**
   * Show save file dialog and return file handler.
   *
   * @param w  JFrame
   * @param fc FileChooserDialog
   * @return FileDocument
   */
  public static FileDocument saveDialog(JFrame w, FileChooserDialog fc) {
    fc.resetFilters();
    ChooserFilters.installFilter(fc, Messages.get(strings4[25]),
        strings4[12]);
    String title = String.format(strings4[24], Messages.get(strings4[0]),
        Messages.get(strings4[17]));
    fc.setTitle(title);

    // Repeats until a name is settled: Yes overwrites, No reopens the dialog, and Cancel or
    // closing the prompt returns null.
    while (true) {
      if (fc.showSaveDialog(w) != JFileChooser.APPROVE_OPTION) {
        return null;
      }

      File fn = fc.getSelectedFile();
      if (fn == null) {
        return null;
      }

      // The extension is added before the existence check, so the overwrite prompt tests the name
      // that will actually be written.
      fn = withExtension(fn);
      if (fn.exists()) {
        int rc = JOptionPane.showConfirmDialog(w,
            Messages.format(FileDocument.strings4[26], fn.getName()), title,
            JOptionPane.YES_NO_CANCEL_OPTION, -1);
        switch (rc) {
          case JOptionPane.YES_OPTION:
            break;
          case JOptionPane.NO_OPTION:
            fn = null;
            break;
          default:
            return null;
        }
      }

      if (fn != null) {
        return new FileDocument(fn);
      }
    }
  }

  /**
   * Keeps names already ending in either accepted suffix, ignoring case, and otherwise appends the
   * first one to the original-case name; on an exception it prints the error and returns the file
   * unchanged.
   */
  private static File withExtension(File fn) {
    try {
      String name = fn.getName().toLowerCase();
      if (name.endsWith(strings4[21])) {
        return fn;
      }
      if (name.endsWith(strings4[19])) {
        return fn;
      }
      return new File(fn.getParentFile(), fn.getName() + strings4[21]);
    } catch (Exception ex) {
      AppLog.printError(ex);
    }
    return fn;
  }

  public File getFile() {
    return file;
  }

  // Strings are stored XOR-masked in length-prefixed chunks.
  private static String[] decodeStrings() {
    // The first chunk is 5 chars long, and each later chunk's length is the char just before it;
    // char i is XORed with keys[part] ^ mask[i % 7], and the result is interned.
    String[] values = new String[27];
    int count = 0;
    String[] packed = {"", ""};
    int[] keys = {60, 101};
    int[] mask = {9, 55, 42, 41, 13, 39, 41};
    for (int part = 0; part < packed.length; ++part) {
      String data = packed[part];
      int length = data.length();
      int len = 5;
      int pos = 0;
      while (true) {
        if (data.isEmpty()) return values;
        char[] chars = data.substring(pos, pos + len).toCharArray();
        for (int i = 0; i < chars.length; ++i) {
          chars[i] = (char) (chars[i] ^ (keys[part] ^ mask[i % 7]));
        }
        values[count++] = new String(chars).intern();
        pos += len;
        if (pos >= length) {
          break;
        }
        len = data.charAt(pos);
        ++pos;
      }
    }
    return values;
  }

}
