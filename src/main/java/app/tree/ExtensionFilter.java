/*
 * Accepts a file name when the text after its last dot matches one of the given extensions,
 * ignoring case, serving as the filename filter for a native AWT file dialog.
 */
package app.tree;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {

    private final String[] extensions;
    final FileChooserDialog owner;
    
    public ExtensionFilter(final FileChooserDialog owner, final String[] extensions) {
        this.owner = owner;
        this.extensions = extensions;
    }

    public boolean accept(final java.io.File directory, final java.lang.String fileName) {
        
        Messages[] rowStyles = AppLog.getRowStyles();
        
        // With no dot, lastIndexOf gives -1, so the whole name is compared; for example "readme"
        // is compared as "readme" and "a.tar.gz" as "gz".
        final int dotIndex = fileName.lastIndexOf('.');
        final String extension = fileName.substring(dotIndex + 1);

        for (String theExtension : this.extensions) {
            if (theExtension.equalsIgnoreCase(extension)) {
                return true;
            }
        }

        return false;
    }
}
