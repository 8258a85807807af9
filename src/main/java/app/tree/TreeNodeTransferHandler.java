package app.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TreeNodeTransferHandler extends TransferHandler {
    private DefaultMutableTreeNode draggedNode;
    private TreePath dragPath;
    private DefaultMutableTreeNode dragParent;
    private int dragIndex;

    @Override
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    @Override
    public Transferable createTransferable(JComponent c) {
        JTree tree = (JTree) c;
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null) {
            return null;
        }

        if (paths.length != 1) {
            return null;
        }

        dragPath = paths[0];

        if (dragPath.getPathCount() < 2) {
            return null;
        }

        draggedNode = (DefaultMutableTreeNode) dragPath.getLastPathComponent();
        dragParent = (DefaultMutableTreeNode) draggedNode.getParent();
        dragIndex = dragParent.getIndex(draggedNode);


        return new StringSelection(messages[2]);
    }

    @Override
    public boolean canImport(TransferSupport support) {
        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }
        if (!support.isDrop()) {
            return false;
        }
        JTree.DropLocation dropLoc = (JTree.DropLocation) support.getDropLocation();
        TreePath path = dropLoc.getPath();
        if (path == null) {
            return false;
        }
        if (path.equals(dragPath)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean importData(TransferSupport support) {
        boolean mode = ExtendedScoreEngine.getMode();
        if (!canImport(support)) {
            return false;
        }

        try {
            DefaultTreeModel model = (DefaultTreeModel) ((JTree) support.getComponent()).getModel();
            JTree.DropLocation dropLoc = (JTree.DropLocation) support.getDropLocation();
            TreePath dropPath = dropLoc.getPath();

            AppLog.printObject(dropPath);

            // without a drop path the root is the target
            if (dropPath == null) {
                dropPath = new TreePath(model.getRoot());
            }

            if (dropPath.equals(dragPath)) {
                AppLog.printLine(messages[1]);
                return false;
            }

            int dropIndex = dropLoc.getChildIndex();
            AppLog.printObject(dropIndex);
            DefaultMutableTreeNode dropParent = (DefaultMutableTreeNode) dropPath.getLastPathComponent();
            if (dropParent.isNodeAncestor(draggedNode)) {
                AppLog.printLine(messages[3]);
                return false;
            }
            if (dropParent == dragParent && (dropIndex == dragIndex || dropIndex == dragIndex + 1)) {

                AppLog.printLine(messages[0]);
                return false;
            }

            DefaultMutableTreeNode nextNode = null;
            if (dropIndex >= 0 && dropIndex < dropParent.getChildCount()) {
                nextNode = (DefaultMutableTreeNode) dropParent.getChildAt(dropIndex);
            }
            model.removeNodeFromParent(draggedNode);
            int adjustedIndex = -1;

            if (nextNode == null) {
                adjustedIndex = dropParent.getChildCount();
                if (!mode) {
                    adjustedIndex = dropParent.getIndex(nextNode);
                }

            } else {
                adjustedIndex = dropParent.getIndex(nextNode);
            }

            model.insertNodeInto(draggedNode, dropParent, adjustedIndex);
            return true;


        } catch (Exception ex) {
            AppLog.printObject(ex);
            return false;
        }
    }


    private static final String[] messages;
    static {
        // decode the packed message table
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 'S';
        int position = -1;
        int key = 54;
        boolean lastPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 84;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 65;
            lastPart = true;
        }
        messages = decoded;
    }

}
