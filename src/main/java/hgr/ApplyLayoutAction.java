package hgr;

import app.tree.*;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

class ApplyLayoutAction extends AbstractAction {
    final PanelHost workspace;
    private final int actionType;

    ApplyLayoutAction(PanelHost workspace, int actionType) {
        this.workspace = workspace;
        this.actionType = actionType;
        String name = actionType == 1 ? strings[0] : strings[6];
        Messages.setup(this, strings[5], Messages.lookup(strings[2], name), null);
        this.setEnabled(!PanelHost.isBusy(workspace) && PlatformFilter.isPackageEnabled(strings[4]));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Document2 doc = this.workspace.getActiveDocument();
        if (doc == null) {
            return;
        }

        if (PanelHost.isBusy(this.workspace)) {
            return;
        }

        GraphicsConfiguration gc = doc.getGraphicsConfiguration();
        SettingsImporter renderer = null;
        try {
            Workspace ws = PanelHost.getWorkspace(this.workspace);
            ConfirmAction layout = ws.getSourceProvider().loadForChoice(this.actionType, gc);
            if (layout == null) {
                return;
            }
            Workspace imported = new Workspace(layout, true, gc);
            imported.setLocale(Messages.localeFor(gc));
            renderer = new SettingsImporter(ws, imported, PanelHost.getTreeRoot(this.workspace), gc);
            renderer.apply();
            this.workspace.getActiveDocument().refreshView();
        } catch (ConnectionException ex) {
        } catch (IOException ex) {
            ErrorDialogs.reportExceptionFor(PanelHost.getWorkspace(this.workspace), strings[3], ex);
        } catch (Exception ex) {
            ErrorDialogs.reportError(strings[1], (Throwable) ex);
        }

        if (renderer != null) {
            renderer.shutdown();
        }

        doc.refreshView();
    }

    private static final String[] strings;

    // Unpacks the string table: two packed sources, each a run of length-prefixed segments XOR-ed with a per-source key
    static {
        String[] str = new String[7];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0002';
        int offset = -1;
        int key = 8;
        boolean lastSource = false;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int i = 0;
            do {
                int encryption;
                switch(i % 7) {
                  case 0: encryption = 50; break;
                  case 1: encryption = 118; break;
                  case 2: encryption = 60; break;
                  case 3: encryption = 115; break;
                  case 4: encryption = 11; break;
                  case 5: encryption = 59; break;
                  default: encryption = 80; break;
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
            segmentLength = '\u000b';
            offset = -1;
            key = 23;
            lastSource = true;
        }
        strings = str;
    }
}
