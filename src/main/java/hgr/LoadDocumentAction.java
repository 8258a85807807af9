/*
 * Loads the active document from a file resolved from a relative path. A DataCollector is created
 * before anything else and released in the finally block on every path, early returns included.
 * The document loads from the reader only after the collector's prepare call returns true. Errors
 * go to ErrorDialogs, and afterwards the active view is refreshed and the reader closed.
 */
package hgr;

import app.tree.*;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;

import javax.swing.AbstractAction;

class LoadDocumentAction extends AbstractAction {
    final PanelHost workspace;

    LoadDocumentAction(PanelHost workspace) {
        this.workspace = workspace;
        Messages.setup(this, strings[3]);
        // Disabled when the host is busy or the package is not enabled; this is checked only at
        // construction.
        this.setEnabled(!PanelHost.isBusy(workspace) && PlatformFilter.isPackageEnabled(strings[2]));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Created outside the try so the finally block can release it however the method exits.
        DataCollector dataCollector = new DataCollector(PanelHost.getWorkspace(this.workspace), PanelHost.getTreeRoot(this.workspace));

        Reader reader = null;
        try {
            Document2 doc = this.workspace.getActiveDocument();
            // With no active document the method returns, but the finally block still releases the
            // collector.
            if (doc == null) {
                return;
            }

            // Path is strings[0], the tree root's key and strings[1], joined by OptionsStore.
            String relativePath = OptionsStore.joinComponents(new String[] {strings[0], PanelHost.getTreeRoot(this.workspace).getKey(), strings[1]});
            File file = PanelHost.getWorkspace(this.workspace).getSourceProvider().resolveFile(PanelHost.getWorkspace(this.workspace), relativePath, PanelHost.getWindow(this.workspace).getGraphicsConfiguration());
            if (file == null) {
                return;
            }
            reader = new SniffingFileReader(file);
    
            // The false argument is passed to prepare; if prepare returns false, nothing is loaded
            // but the reader is still closed.
            if (dataCollector.prepare(PanelHost.getWindow(this.workspace), false)) {
                doc.load(reader);
            }
        } catch (IOException ex) {
            ErrorDialogs.reportExceptionFor(PanelHost.getWorkspace(this.workspace), PanelHost.getFrame(this.workspace), ex);
        } catch (Exception ex) {
            ErrorDialogs.reportError(PanelHost.getFrame(this.workspace), (Throwable) ex);
        } finally {
            dataCollector.release();
            // The active document is looked up again because it may be null or differ from the one
            // loaded.
            Document2 active = this.workspace.getActiveDocument();
            if (active != null) {
                active.refreshView();
            }
            // Reader stays null when the method returned before opening it; a close failure is
            // logged and not rethrown.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    LogWindow.logError(ex);
                }
            }
        }
    }

    private static final String[] strings;

    // Unpacks the string table: two packed sources, each a run of length-prefixed segments XOR-ed with a per-source key
    static {
        String[] str = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\b';
        int offset = -1;
        int key = 75;
        boolean lastSource = false;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int i = 0;
            do {
                int encryption;
                switch(i % 7) {
                  case 0: encryption = 78; break;
                  case 1: encryption = 95; break;
                  case 2: encryption = 71; break;
                  case 3: encryption = 71; break;
                  case 4: encryption = 16; break;
                  case 5: encryption = 62; break;
                  default: encryption = 76; break;
                }
                chars[i] ^= (char) (key ^ encryption);
                i++;
            } while (i < chars.length);
            str[index++] = new String(chars).intern();
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (lastSource) {
                break;
            }
            packed = "";
            packedLength = "".length();
            // The second source starts with a segment length of 16 and uses key 67 in place of 75.
            segmentLength = '\u0010';
            offset = -1;
            key = 67;
            lastSource = true;
        }
        strings = str;
    }
}
