package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.AbstractAction;

class ExportAction3 extends AbstractAction {
    final ReportExporter panel;
    private static final String[] exportKeys;

    // decodes the export keys
    static {
        String[] keys = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0006';
        int position = -1;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 80;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (70 ^ mask));
                index++;
            } while (index < chars.length);
            keys[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            break;
        }
        exportKeys = keys;
    }

    private ExportAction3(ReportExporter panel) {
        this.panel = panel;
        Messages.bind(this, exportKeys[1]);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        PrintWriter writer = null;
        try {
            String fileTypes = ReportWriter4.joinNames(new String[]{exportKeys[0]});
            File file = ReportExporter.getSource(this.panel).getFileDialogs().chooseFile(ReportExporter.getSource(this.panel), fileTypes, Messages.lookup(ReportExporter.getLastEventOf(this.panel)));
            if (file == null) {
                return;
            }
            writer = new PrintWriter(new FileWriter(file));
            ReportWriter4 reportWriter = new ReportWriter4(writer, ReportExporter.getSource(this.panel));
            ReportExporter.writeReportTo(this.panel, reportWriter);
            ErrorDialogs.showHtmlDialog(ReportExporter.getWindow(this.panel), Messages.format(exportKeys[2]), file.getAbsolutePath(), null);
        } catch (IOException e) {
            ErrorDialogs.reportExceptionFor(ReportExporter.getSource(this.panel), ReportExporter.getTitle(this.panel), e);
        } catch (Exception e) {
            ErrorDialogs.reportError(ReportExporter.getTitle(this.panel), (Throwable) e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    ExportAction3(ReportExporter panel, Placeholder3 marker) {
        this(panel);
    }
}
