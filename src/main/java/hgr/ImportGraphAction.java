package hgr;

import app.tree.*;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Collection;

import javax.swing.AbstractAction;

class ImportGraphAction extends AbstractAction {
    final PanelHost workspace;

    ImportGraphAction(PanelHost workspace) {
        this.workspace = workspace;
        Messages.setup(this, strings[0]);
        this.setEnabled(PlatformFilter.isPackageEnabled(strings[2]));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String[] sharedA = Node2.getSharedStrings();
        Reader reader = null;
        String[] sharedB = sharedA;
        try {
            try {
                String relativePath = OptionsStore.joinComponents(new String[] {strings[4], PanelHost.getTreeRoot(this.workspace).getKey(), strings[3]});
                File file = PanelHost.getWorkspace(this.workspace).getSourceProvider().resolveFile(PanelHost.getWorkspace(this.workspace), relativePath, PanelHost.getWindow(this.workspace).getGraphicsConfiguration());
                if (file == null) {
                    return;
                }
                reader = new SniffingFileReader(file);

                WaitCursors.pushWaitCursor(PanelHost.getWindow(this.workspace));
                GraphReader graphReader = new GraphReader(PanelHost.getWorkspace(this.workspace), reader);
                graphReader.read(PanelHost.getTreeRoot(this.workspace));
                ErrorDialogs.showInfoFor(PanelHost.getWorkspace(this.workspace), Messages.getMessage(strings[1]), file.getAbsolutePath());
            } catch (IOException ex) {
                ErrorDialogs.reportExceptionFor(PanelHost.getWorkspace(this.workspace), PanelHost.getFrame(this.workspace), ex);
            } catch (Exception ex) {
                ErrorDialogs.reportError(PanelHost.getFrame(this.workspace), (Throwable) ex);
            }
        } finally {
            try {
                reader.close();
            } catch (Exception ex) {
            }
            WaitCursors.popWaitCursor(PanelHost.getWindow(this.workspace));
            for (Document2 doc : (Collection<Document2>) PanelHost.getDocuments(this.workspace).values()) {
                try {
                doc.closeView();
                } catch (Exception e) { throw e; }
                if (sharedB != null) break;
            }
        }
    }

    private static final String[] strings;

    // Unpacks the string table: two packed sources, each a run of length-prefixed segments XOR-ed with a per-source key
    static {
        String[] str = new String[5];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u000f';
        int offset = -1;
        int key = 18;
        boolean lastSource = false;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int i = 0;
            do {
                int encryption;
                switch(i % 7) {
                  case 0: encryption = 53; break;
                  case 1: encryption = 20; break;
                  case 2: encryption = 34; break;
                  case 3: encryption = 59; break;
                  case 4: encryption = 43; break;
                  case 5: encryption = 31; break;
                  default: encryption = 45; break;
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
            segmentLength = '\b';
            offset = -1;
            key = 10;
            lastSource = true;
        }
        strings = str;
    }
}
