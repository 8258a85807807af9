/*
 * Builds and shows a frame for editing a workspace's item tree. The frame has a header toolbar of
 * actions, a scrolling ExpandingTree mirrored from the workspace's ModuleTree, and a footer
 * toolbar. The constructor snapshots the model with backup so that revert can restore it, and
 * pushes the frame onto WindowStack. Save and revert both notify the optional callback, with 0 for
 * save and 1 for revert, and then pop that entry. Action and listener classes reach the window's
 * private state through the static accessors at the end.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ProjectWindow
{
    private static final String firstLabel;
    private static final String secondLabel;
    /**
     * Both labels are resolved through Messages.lookup when the class loads, in the order
     * firstLabel then secondLabel. The array is shared by every window through getLabels.
     */
    private static final String[] labels;
    /**
     * True when the workspace is not unrestricted. A read-only window gets no keyboard shortcuts,
     * no drag and drop and no help action, and it never reports unsaved changes.
     */
    private final boolean readOnly;
    private final Workspace project;
    private final ModuleTree model;
    private final String projectName;
    private final JFrame frame;
    private final ExpandingTree tree;
    private final DefaultTreeModel treeModel;
    /**
     * Set only through markDirty and never cleared afterwards.
     */
    private boolean modified;
    /**
     * May be null; save and revert check for this before calling it.
     */
    private final IndexCallback callback;
    private final NewAction newAction;
    // Strings
    private static final String[] strings;

    static {
        /*
        Object string table.
        */
        String[] decoded = new String[16];
        int count = 0;
        String chunk = "";
        int chunkLength = chunk.length();
        char length = 6;
        int offset = -1;
        int key = 126;
        boolean secondChunk = false;
        while (true) {
            if (chunk.isEmpty()) break;
            char[] chars = chunk.substring(++offset, offset + length).toCharArray();
            int i = 0;
            do {
                final int mask = (i % 7 == 0) ? 80
                        : (i % 7 == 1) ? 62
                        : (i % 7 == 2) ? 20
                        : (i % 7 == 3) ? 19
                        : (i % 7 == 4) ? 87
                        : (i % 7 == 5) ? 48 : 23;
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += length) < chunkLength) {
                length = chunk.charAt(offset);
                continue;
            }
            if (secondChunk) {
                break;
            }
            chunk = "";
            chunkLength = chunk.length();
            length = 6;
            offset = -1;
            key = 49;
            secondChunk = true;
        }
        strings = decoded;
        /*
        Define class' constants.
         */
        firstLabel = Messages.lookup(strings[0]);
        secondLabel = Messages.lookup(strings[15]);
        labels = new String[] { firstLabel, secondLabel };
    }

    public ProjectWindow(Workspace project, IndexCallback callback, String projectName, GraphicsConfiguration gc)
    {
        this.modified = false;
        this.callback = callback;
        this.project = project;
        this.readOnly = !Workspace.isUnrestricted(project);
        this.projectName = projectName;
        // frame
        frame = Messages.createFrame(this.projectName, gc);
        // Closing is left to ShutdownListener, so Swing neither hides nor disposes the frame when
        // the user clicks close.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new ShutdownListener(this, null));
        // content panel
        final Container contentPanel = frame.getContentPane();
        // actions
        newAction = new NewAction(this);
        final SearchAction searchAction = new SearchAction(this);
        final SortAction sortAction = new SortAction(this);
        final DeleteAction deleteAction = new DeleteAction(this);
        final RenameAction renameAction = new RenameAction(this);
        final RefreshAction refreshAction = new RefreshAction(this);
        // toolbar
        final JToolBar headerToolBar = new JToolBar();
        headerToolBar.setFloatable(false);
        headerToolBar.add(newAction);
        headerToolBar.add(new ToggleAction(this));
        headerToolBar.add(searchAction);
        headerToolBar.add(sortAction);
        headerToolBar.add(deleteAction);
        headerToolBar.add(renameAction);
        headerToolBar.add(refreshAction);
        contentPanel.add(headerToolBar, strings[4]);
        // item store
        model = project.getItemStore();
        // The backup must be taken before any edits so that revert's restore returns the model to
        // its state when the window opened.
        model.backup();
        model.refreshAll();
        // tree control
        tree = new ExpandingTree(buildTree(model));
        // large trees start with only the first level expanded
        if (model.getNodeCount() > 25) {
            tree.expandSelected(1, null, true);
        } else {
            tree.expandSelected(1000, null, true);
        }
        tree.addMouseListener(new TreeMouseHandler(this, null));
        tree.addTreeWillExpandListener(new RootCollapseGuard());
        // The cast assumes ExpandingTree wraps the built root in a DefaultTreeModel. The listener
        // added next is given the ModuleTree so it can respond to tree model changes.
        treeModel = (DefaultTreeModel) tree.getModel();
        treeModel.addTreeModelListener(new TreeNodeChangeListener(model));
        tree.setCellRenderer(new ClearIconRenderer(this));
        // Only editable windows get shortcuts and drag and drop. A read-only window still shows
        // the toolbar buttons, but these bindings do not exist for it.
        if (!readOnly) {
            // tree keyboard actions
            KeyStroke keyStroke = KeyStroke.getKeyStroke(strings[5]);
            tree.registerKeyboardAction(refreshAction, strings[6], keyStroke, JComponent.WHEN_FOCUSED);
            keyStroke = KeyStroke.getKeyStroke(strings[8]);
            tree.registerKeyboardAction(searchAction, strings[2], keyStroke, JComponent.WHEN_FOCUSED);
            keyStroke = KeyStroke.getKeyStroke(strings[11]);
            tree.registerKeyboardAction(sortAction, strings[13], keyStroke, JComponent.WHEN_FOCUSED);
            keyStroke = KeyStroke.getKeyStroke(strings[3]);
            tree.registerKeyboardAction(deleteAction, strings[12], keyStroke, JComponent.WHEN_FOCUSED);
            keyStroke = KeyStroke.getKeyStroke(strings[7]);
            tree.registerKeyboardAction(renameAction, strings[10], keyStroke, JComponent.WHEN_FOCUSED);
            // tree drag and drop
            final TreeNodeTransferHandler transferHandler = new TreeNodeTransferHandler();
            tree.setTransferHandler(transferHandler);
            tree.setDragEnabled(true);
            // ON_OR_INSERT lets a drop land either on a node or between two nodes.
            tree.setDropMode(DropMode.ON_OR_INSERT);
        }
        // add tree to panel
        contentPanel.add(new JScrollPane(tree), strings[14]);
        // footer toolbar
        final JToolBar footerToolBar = new JToolBar();
        footerToolBar.setFloatable(false);
        footerToolBar.add(new ImportAction(this));
        footerToolBar.add(Box.createHorizontalGlue());
        footerToolBar.add(new CloseAction(this));
        footerToolBar.add(ButtonFactory.create(strings[1]));
        if (!readOnly) {
            footerToolBar.add(new HelpAction(this));
        }
        contentPanel.add(footerToolBar, strings[9]);
        // done
        WindowUtils.center(frame);
        WindowUtils.show(frame);
        // The matching pop happens in save or revert.
        WindowStack.push(project, frame);
    }

    /**
     * The root's user object is the ModuleTree itself, not a NodeWrapper, so getItem returns null
     * for the root. Each root item is turned into a full subtree by buildNode.
     */
    private DefaultMutableTreeNode buildTree(ModuleTree model)
    {
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(model);
        for (final TreeItem item : model.getRootNodes()) {
            root.add(this.buildNode(item));
        }

        return root;
    }

    /**
     * Recursively mirrors an item and all its descendants, wrapping each item in a NodeWrapper.
     * The recursion goes as deep as the item tree does.
     */
    private DefaultMutableTreeNode buildNode(TreeItem item)
    {
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(new NodeWrapper(item));
        final Iterator iterator = item.getChildren().iterator();
        while (iterator.hasNext()) {
            final TreeItem childItem = (TreeItem) iterator.next();
            node.add(this.buildNode(childItem));
        }

        return node;
    }

    /**
     * Returns nodes in ascending row order, top to bottom as displayed, whatever order they were
     * selected in. It returns an empty list, never null, when nothing is selected.
     */
    private List<DefaultMutableTreeNode> getSelectedNodes()
    {
        final List<DefaultMutableTreeNode> result = new ArrayList<>();
        final int[] rows = tree.getSelectionRows();
        if (rows == null || rows.length == 0) {
            return result;
        }

        Arrays.sort(rows);
        for (final int rowId : rows) {
            final TreePath path = tree.getPathForRow(rowId);
            result.add((DefaultMutableTreeNode) path.getLastPathComponent());
        }

        return result;
    }

    private void save()
    {
        try {
            // A failure here is only logged through LogWindow.wrap, and the save continues.
            project.refreshAll();
        } catch (Exception ex) {
            LogWindow.wrap(ex);
        }

        // An exception from the model refresh or the callback is rethrown. That also skips
        // WindowStack.pop, so the frame stays on the stack.
        try {
            model.refreshAll();
            if (callback != null) {
                callback.accept(0);
            }
        } catch (Exception ex) {
            throw ex;
        }
        WindowStack.pop(project);
    }

    private void revert()
    {
        // Restores the snapshot taken in the constructor, then refreshes, so edits made since the
        // window opened are discarded.
        model.restore();
        model.refreshAll();
        if (callback != null) {
            callback.accept(1);
        }
        WindowStack.pop(project);
    }

    /**
     * A read-only window never reports unsaved changes.
     */
    private boolean isDirty()
    {
        return !readOnly && modified;
    }

    private void markDirty()
    {
        if (readOnly) {
            return;
        }
        modified = true;
    }

    /**
     * Returns null for the root, whose user object is a ModuleTree, and for any node whose user
     * object is not a NodeWrapper. The cast exception is caught rather than thrown.
     */
    private TreeItem getItem(DefaultMutableTreeNode node)
    {
        try {
            final NodeWrapper o = (NodeWrapper)node.getUserObject();
            return o.getNode();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * These static accessors let the action and listener classes reach this window's private
     * fields and methods. Each one takes the window as an explicit argument.
     */
    static ExpandingTree getTree(ProjectWindow projectWindow) {
        return projectWindow.tree;
    }

    static TreeItem getItemOf(ProjectWindow projectWindow, DefaultMutableTreeNode node) {
        return projectWindow.getItem(node);
    }

    static Workspace getProject(ProjectWindow projectWindow) {
        return projectWindow.project;
    }

    static JFrame getFrame(ProjectWindow projectWindow) {
        return projectWindow.frame;
    }

    static String getProjectName(ProjectWindow projectWindow) {
        return projectWindow.projectName;
    }

    static DefaultTreeModel getTreeModel(ProjectWindow projectWindow) {
        return projectWindow.treeModel;
    }

    static void markDirtyOf(ProjectWindow projectWindow) {
        projectWindow.markDirty();
    }

    static boolean isReadOnly(ProjectWindow projectWindow) {
        return projectWindow.readOnly;
    }

    /**
     * A raw List of DefaultMutableTreeNode, in ascending row order.
     */
    static List getSelectedNodesOf(ProjectWindow projectWindow) {
        return projectWindow.getSelectedNodes();
    }

    static ModuleTree getModelOf(ProjectWindow projectWindow) {
        return projectWindow.model;
    }

    static String[] getLabels() {
        return ProjectWindow.labels;
    }

    static void invokeSave(ProjectWindow projectWindow) {
        projectWindow.save();
    }

    static boolean invokeIsDirty(ProjectWindow projectWindow) {
        return projectWindow.isDirty();
    }

    static void invokeRevert(ProjectWindow projectWindow) {
        projectWindow.revert();
    }

    static NewAction getNewActionOf(ProjectWindow projectWindow) {
        return projectWindow.newAction;
    }
}
