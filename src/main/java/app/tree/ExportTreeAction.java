package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class ExportTreeAction extends AbstractAction {
    private static final String[] strings;
    static {
        // Unpacks the length-prefixed, encoded string table.
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0007';
        int position = -1;
        int xorKey = 22;
        boolean lastPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 13;
                        break;
                    case 2:
                        mask = 51;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    case 4:
                        mask = 104;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0010';
            position = -1;
            xorKey = 60;
        }
        strings = decoded;
    }
    ExportTreeAction(MainWindow treePanel) {
        this.treePanel = treePanel;
        Messages.applyTo(this, strings[0]);
        this.setEnabled(PlatformFilter.isEnabled(strings[4]));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        PrintWriter printWriter = null;
        try {
            String fileFilter = ReportWriter4.joinNames(new String[]{strings[2]});
            File exportFile = MainWindow.getContext(treePanel).getFileChooser()
                    .chooseExportFile(MainWindow.getContext(treePanel), fileFilter,
                            MainWindow.getFrame(treePanel).getGraphicsConfiguration());
            if (exportFile == null) {
                return;
            }
            printWriter = new PrintWriter(new FileWriter(exportFile));
            writeTo(printWriter);
            String message = Messages.lookup(strings[1]);
            ErrorDialogs.showInfoOn(MainWindow.getContext(treePanel), message, exportFile.getAbsolutePath());
        } catch (IOException ex) {
            ErrorDialogs.reportExceptionOn(MainWindow.getContext(treePanel), MainWindow.getTitle(treePanel), ex);
        } catch (Exception ex) {
            ErrorDialogs.reportError(MainWindow.getTitle(treePanel), (Throwable) ex);
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }    

    private void writeTo(PrintWriter printWriter) {
        boolean saveFalseTest = DataBrowserFrame.isTestMode();
        ReportWriter4 context = new ReportWriter4(printWriter, MainWindow.getContext(treePanel));
        context.writeString(Messages.lookup(strings[5]));
        context.writeString(Messages.lookup( strings[3]));
        context.close();
        int selectedRows[] = MainWindow.getTree(treePanel).getSelectionRows();
        if (containsExportable(selectedRows)) {
            writeRows(selectedRows, context);
            if (!saveFalseTest) {
                return;
            }
        }
        writeAllRows(context);
    }

    private boolean containsExportable(int[] rows) {
        boolean saveFalseTest = DataBrowserFrame.isNotTestMode();
        if (rows != null && rows.length != 0) {
            for (int i: rows) {
                if (!saveFalseTest) {
                    return (i & 1) != 0;
                }
                TreePath path = MainWindow.getTree(treePanel).getPathForRow(i);
                if (path != null || !saveFalseTest) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                    Object object = node.getUserObject();
                    if (object instanceof Element) {
                        return true;
                    }
                    if (object instanceof TreeNode6) {
                        return true;
                    }
                }
                if (!saveFalseTest) {
                    break;
                }
            }
        }
        return false;
    }

    private void writeRows(int[] selectedRows, ReportWriter4 printWriter) {
        boolean saveFalseTest = DataBrowserFrame.isTestMode();
        for (int row : selectedRows) {
            writeRow(row, printWriter);
            if (saveFalseTest) {
                return;
            }
        }
    }

    private void writeAllRows(ReportWriter4 printWriter) {
        boolean saveFalseTest = DataBrowserFrame.isTestMode();
        for (int i = 1, count = MainWindow.getTree(treePanel).getRowCount(); i < count; i++) {
            writeRow(i, printWriter);
            if (saveFalseTest) {
                return;
            }
        }
    }

    private void writeRow(int row, ReportWriter4 printWriter) {
        boolean doSomething = DataBrowserFrame.isTestMode();
        TreePath path = MainWindow.getTree(treePanel).getPathForRow(row);
        if (path == null) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        int pathLen = path.getPathCount();
        Object object = node.getUserObject();
        if (object instanceof Element) {
            printWriter.writeString( ((Element) object).format());
            if (!doSomething) {
                printWriter.close();
                return;
            }
        }
        if (object instanceof TreeNode6) {
            printWriter.beginArray();
            printWriter.writeIndexedString(pathLen - 3, ((TreeNode6) object).getDisplayLabel());
        }
        printWriter.close();
    }


    final MainWindow treePanel;
}
