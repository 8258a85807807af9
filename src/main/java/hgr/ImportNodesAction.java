/*
 * Imports group nodes from a file and adds them to the active document. The workspace's source
 * provider resolves a path, built from a table string and the tree root's key, to a file.
 * GroupNodeReader reads the nodes while a wait cursor shows, and each document's model is then
 * reset and refreshed. An information message naming the file ends a successful run. Failures are
 * reported through ErrorDialogs, and the finally block closes the reader and pops the wait cursor.
 */
package hgr;

import app.tree.*;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;

import javax.swing.AbstractAction;

class ImportNodesAction extends AbstractAction {
    /**
     * Host panel; the static PanelHost helpers take it to reach the workspace, tree root, window,
     * frame and documents.
     */
    final PanelHost workspace;

    ImportNodesAction(PanelHost workspace) {
        this.workspace = workspace;
        Messages.setup(this, strings[3]);
        // Enabled state is computed once here from the package check and is not re-evaluated in
        // actionPerformed.
        this.setEnabled(PlatformFilter.isPackageEnabled(strings[0]));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String[] sharedA = Node2.getSharedStrings();
        Reader reader = null;
        String[] sharedB = sharedA;
        try {
            // The relative path joins strings[2] with the current tree root's key; resolveFile
            // also gets the window's graphics configuration.
            String relativePath = MarkupWriter.toIdentifier(new String[] {strings[2], PanelHost.getTreeRoot(this.workspace).getKey()});
            File file = PanelHost.getWorkspace(this.workspace).getSourceProvider().resolveFile(PanelHost.getWorkspace(this.workspace), relativePath, PanelHost.getWindow(this.workspace).getGraphicsConfiguration());
            // With no file the method returns before any reader is opened or nodes are read, so no
            // information message appears.
            if (file == null) {
                return;
            }
            reader = new SniffingFileReader(file);

            WaitCursors.pushWaitCursor(PanelHost.getWindow(this.workspace));
            GroupNodeReader spreadsheetReader = new GroupNodeReader(PanelHost.getWorkspace(this.workspace), reader);
            // Nodes are parsed against the tree root and then added to whichever document is
            // active at that moment.
            for (GroupNode2 node : spreadsheetReader.readNodes(PanelHost.getTreeRoot(this.workspace))) {
                try {
                this.workspace.getActiveDocument().addNode(node);
                } catch (Exception e) { throw e; }
                if (sharedB != null) break;
            }

            // Each document's model is reset before refresh so the view rebuilds from the updated
            // tree.
            for (Document2 doc : (Collection<Document2>) PanelHost.getDocuments(this.workspace).values()) {
                try {
                doc.getModel().reset();
                doc.refresh();
                } catch (Exception e) { throw e; }
                if (sharedB != null) break;
            }
            ErrorDialogs.showInfoFor(PanelHost.getWorkspace(this.workspace), Messages.getMessage(strings[1]), file.getAbsolutePath());
        } catch (IOException ex) {
            ErrorDialogs.reportExceptionFor(PanelHost.getWorkspace(this.workspace), PanelHost.getFrame(this.workspace), ex);
        } catch (Exception ex) {
            ErrorDialogs.reportError(PanelHost.getFrame(this.workspace), (Throwable) ex);
        } finally {
            try {
                // Any exception from close is swallowed so the wait cursor is still popped
                // afterwards.
                reader.close();
            } catch (Exception ex) {
            }
            WaitCursors.popWaitCursor(PanelHost.getWindow(this.workspace));
        }
    }

    private static final String[] strings;

    // Unpacks the string table: two packed sources, each a run of length-prefixed segments XOR-ed with a per-source key
    static {
        String[] str = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\f';
        int offset = -1;
        int key = 110;
        boolean lastSource = false;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int i = 0;
            do {
                int encryption;
                switch(i % 7) {
                  case 0: encryption = 38; break;
                  case 1: encryption = 77; break;
                  case 2: encryption = 126; break;
                  case 3: encryption = 115; break;
                  case 4: encryption = 1; break;
                  case 5: encryption = 97; break;
                  default: encryption = 124; break;
                }
                // Each char is XOR-ed with key ^ a seven-step cycle; for i = 0 with key 110 that
                // mask is 110 ^ 38 = 72, and i = 7 reuses the case 0 value.
                chars[i] ^= (char) (key ^ encryption);
                i++;
            } while (i < chars.length);
            str[index++] = new String(chars).intern();
            // After a segment, the char at the new offset holds the next segment's length; the
            // offset++ at the loop top steps past it.
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (lastSource) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\f';
            offset = -1;
            key = 68;
            lastSource = true;
        }
        strings = str;
    }
}
