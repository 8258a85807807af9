package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class TableExportAction
extends AbstractAction
{
    private static final String charsetName;

    private TableExportAction() {}

    @Override
    public void actionPerformed(ActionEvent event)
    {
        PrintWriter appender = null;
        try {
            FileChooserDialog chooserDialog = new FileChooserDialog();
            int result = chooserDialog.showSaveDialog(LogWindow.getWindow());
            if (result == JFileChooser.CANCEL_OPTION) {
                // Handle CANCEL click event, just end event processing.
                return;
            }
            File file = chooserDialog.getChosenFile();
            if (file == null)
                return;

            appender = new PrintWriter(file, charsetName);
            for (int i = 0; i < LogWindow.getTable().getRowCount(); i++) {
                Object obj = LogWindow.getTable().getValueAt(i, 1);
                String s = String.valueOf(obj);
                appender.println(s);
            }
        }
        catch (Exception e2) {
            AppLog.logException(e2);
        }
        finally {
            try {
                appender.close();
            }
            catch (Exception e) {
            }
        }
    }

    static {
        // Decodes the charset name
        final String s = "".intern();
        final char[] charArray = s.toCharArray();
        final int length = charArray.length;
        for (int i = 0; i < length; ++i) {
            switch (i % 7) {
                case 0:
                    charArray[i] ^= '\r' ^ 'S';
                    break;
                case 1:
                    charArray[i] ^= '\r' ^ 'K';
                    break;
                case 2:
                    charArray[i] ^= '\r' ^ 'E';
                    break;
                case 3:
                    charArray[i] ^= '\r' ^ '\'';
                    break;
                case 4:
                    charArray[i] ^= '\r' ^ '\f';
                    break;
                case 5:
                    charArray[i] ^= '\r' ^ '\u0007';
                    break;
                default:
                    charArray[i] ^= '\r' ^ 'J';
                    break;
            }
        }
        charsetName = new String(charArray).intern();
    }
}
