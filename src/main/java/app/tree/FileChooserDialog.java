/*
 * Offers one chooser-style API over either a Swing JFileChooser or an AWT FileDialog, choosing the
 * native dialog at construction when OsCheck.useNativeDialogs() says so. In Swing mode each setter
 * forwards to the chooser at once. In native mode the setters only store the title, directory,
 * selected file and filters, and showNativeDialog applies them when it builds the FileDialog.
 * Results in native mode are read back from that dialog, so getCurrentDirectory and
 * getSelectedFile need a show call first, and both show methods report with JFileChooser's option
 * constants.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooserDialog {
    
    /**
     * Exception texts for native mode: index 0 for an unsupported selection mode, index 1 for a
     * parent that is neither a Frame nor a Dialog.
     */
    private static final String[] messages;

    // The messages are kept encoded in one string: the first part is 42 chars long,
    // every later part is preceded by a char holding its length.
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String encoded = "";
        final int encodedLength = encoded.length();
        int partLength = 42;
        int start = -1;

        while (true) {
            if (encoded.isEmpty()) break;
            // Goes from -1 to 0 on the first pass; on later passes it steps over the length char
            // read at the end of the pass before.
            start++;
            final char[] chars = encoded.substring(start, start + partLength).toCharArray();

            int index = 0;
            do {
                // Each char is XORed with 124 combined with a key from maskFor, which repeats
                // every 7 positions.
                chars[index] = (char) (chars[index] ^ (124 ^ maskFor(index)));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            if ((start += partLength) < encodedLength) {
                partLength = encoded.charAt(start);
                continue;
            }
            break;
        }

        messages = decoded;
    }
    
    /**
     * Non-null only in Swing mode; each method tests it to pick the Swing or native path.
     */
    private JFileChooser chooser;
    /**
     * Built lazily by showNativeDialog and reused while its load/save mode still matches.
     */
    private FileDialog dialog;
    /**
     * Used in native mode only and kept free of duplicates; in Swing mode the chooser holds the
     * filters.
     */
    private final ArrayList<FileFilter> filters;
    /**
     * Native-mode settings, applied only when the FileDialog is built.
     */
    private String title;
    private File directory;
    private File selectedFile;

    public FileChooserDialog() {
        this(null);
    }
    
    /**
     * A null directory gives JFileChooser its default folder in Swing mode and leaves the
     * FileDialog's directory unset in native mode.
     */
    public FileChooserDialog(File currentDirectory) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        this.filters = new ArrayList<FileFilter>();
        
        if (OsCheck.useNativeDialogs()) {
            directory = currentDirectory;
        }
        else {
            chooser = new JFileChooser(currentDirectory);
        }
    }

    /**
     * In Swing mode the added filter also becomes the active one; in native mode it is only
     * queued.
     */
    public void addFileFilter(FileFilter fileFilter) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        if (chooser != null) {
            chooser.addChoosableFileFilter(fileFilter);
            chooser.setFileFilter(fileFilter);
        }
        else if (this.filters.contains(fileFilter) == false) {
            this.filters.add(fileFilter);
        }
    }
    
    /**
     * Has no effect in native mode.
     */
    public void ensureVisible(File currentDirectory) {
        if (chooser != null) {
            chooser.ensureFileIsVisible(currentDirectory);
        }
    }
    
    public File getCurrentDirectory() {
        
        if (chooser != null) {
            return chooser.getCurrentDirectory();
        }
        
        // Native mode reports the folder the user last chose; a null or empty path means none, so
        // null is returned.
        final String directoryPath = this.dialog.getDirectory();
        
        if (directoryPath == null || directoryPath.length() == 0) {
            return null;
        }
        
        return new java.io.File(directoryPath);   
    }
    
    public File getSelectedFile() {
        
        if (chooser != null) {
            return chooser.getSelectedFile();
        }
        
        final String directoryPath = this.dialog.getDirectory();
        
        if (directoryPath == null || directoryPath.length() == 0) {
            return null;
        }
        
        // A file counts as chosen only when both its directory and its name are present.
        final String fileName = this.dialog.getFile();
        
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        
        return new java.io.File(directoryPath, fileName);   
    }
    
    /**
     * In native mode this only affects later builds; a FileDialog already built keeps its filename
     * filter.
     */
    public void resetChoosableFileFilters() {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        if (chooser != null) {
            chooser.resetChoosableFileFilters();
        }
        else {
            this.filters.clear();
        }
    }
    
    public void setCurrentDirectory(File currentDirectory) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        if (chooser != null) {
            chooser.setCurrentDirectory(currentDirectory);
        }
        else {
            this.directory = currentDirectory;
        }
    }
    
    public void setDialogTitle(String title) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        if (chooser != null) {
            chooser.setDialogTitle(title);
        }
        else {
            this.title = title;
        }
    }
    
    /**
     * Native mode accepts FILES_ONLY silently and throws for any other mode.
     */
    public void setFileSelectionMode(int fileSelectionMode) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        if (chooser != null) {
            chooser.setFileSelectionMode(fileSelectionMode);
        }
        else if (fileSelectionMode != JFileChooser.FILES_ONLY) {
            throw new UnsupportedOperationException(messages[0]);
        }
    }
    
    /**
     * In native mode this behaves exactly like addFileFilter.
     */
    public void setFileFilter(FileFilter fileFilter) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        if (chooser != null) {
            chooser.setFileFilter(fileFilter);
        }
        else if (this.filters.contains(fileFilter) == false) {
            this.filters.add(fileFilter);
        }
    }
    
    public void setSelectedFile(File selectedFile) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        if (chooser != null) {
            // The chooser is first moved to the file's parent so that folder is shown along with
            // the selection.
            chooser.setCurrentDirectory(selectedFile.getParentFile());
            chooser.setSelectedFile(selectedFile);
        }
        else {
            this.selectedFile = selectedFile;
        }
    }
    
    public void setSelectedFiles(File[] filesList) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        if (chooser != null) {
            chooser.setSelectedFiles(filesList);
        }
        else {
            // A FileDialog holds one file, so only the first entry is kept; null or an empty array
            // clears the selection.
            this.selectedFile = (filesList == null || filesList.length == 0) ? null : filesList[0];
        }
    }
    
    /**
     * Both paths return JFileChooser's APPROVE_OPTION or CANCEL_OPTION.
     */
    public int showOpenDialog(Component parent) {
        
        if (chooser != null) {
            return chooser.showOpenDialog(parent);
        }
        else {
            return showNativeDialog(parent, this.title, FileDialog.LOAD);
        }
    }
    
    public int showSaveDialog(Component parent) {
        
        if (chooser != null) {
            return chooser.showSaveDialog(parent);
        }
        else {
            return showNativeDialog(parent, this.title, FileDialog.SAVE);
        }
    }

    private int showNativeDialog(Component parent, String dialogTitle, final int dialogMode) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        // The dialog is rebuilt only when absent or when switching between LOAD and SAVE; for
        // example, opening, changing the title, then opening again reuses the old dialog with the
        // old title.
        if (this.dialog == null || this.dialog.getMode() != dialogMode) {
            // A null parent gives a dialog with no owner; the cast selects the Dialog constructor.
            if (parent == null) {
                this.dialog = new FileDialog((Dialog) null, dialogTitle, dialogMode);
            }
            else if (parent instanceof Frame) {
                this.dialog = new FileDialog((Frame) parent, dialogTitle, dialogMode);
            }
            else if (parent instanceof Dialog) {
                this.dialog = new FileDialog((Dialog) parent, dialogTitle, dialogMode);
            }
            else {
                throw new UnsupportedOperationException(messages[1]);
            }

            if (this.directory != null) {
                this.dialog.setDirectory(directory.getAbsolutePath());
            }

            // A selected file wins over the directory set just above, because its parent folder is
            // applied afterwards.
            if (this.selectedFile != null) {
                this.dialog.setDirectory(this.selectedFile.getParentFile().getAbsolutePath());
                this.dialog.setFile(this.selectedFile.getAbsolutePath());
            }

            // Each setFilenameFilter call replaces the previous one, so only the last usable
            // filter is active; a filter that is not an ExtensionFileFilter fails the cast and is
            // handed to AppLog.wrap.
            for (FileFilter fileFilter : this.filters) {

                try {
                    final ExtensionFileFilter extensionFileFilter = (ExtensionFileFilter) fileFilter;
                    final String[] extensions = extensionFileFilter.getExtensions();
                    final ExtensionFilter extensionFilter = new ExtensionFilter(this, extensions);

                    this.dialog.setFilenameFilter(extensionFilter);
                }
                catch (Exception e) {
                    AppLog.wrap(e);
                }
            }
        }

        // FileDialog is modal by default, so this blocks until the user closes it.
        this.dialog.setVisible(true);

        // A null file name means the user dismissed the dialog without choosing.
        return dialog.getFile() == null
                ? JFileChooser.CANCEL_OPTION
                : JFileChooser.APPROVE_OPTION;
    }

    /**
     * Supplies the per-position key for the decoding loop, cycling with period 7, so index 8 uses
     * the same key as index 1.
     */
    private static int maskFor(int index) {
        switch (index % 7) {
            case 0:
                return 121;
            case 1:
                return 74;
            case 2:
                return 115;
            case 3:
                return 117;
            case 4:
                return 27;
            case 5:
                return 72;
            default:
                return 49;
        }
    }
}
