/*
 * Builds and runs the Swing window that shows a ProfileRegistry as a tree of groups and items, and
 * backs the registry up when the window opens. The constructor builds menus, key bindings, a
 * scrollable ExpandingTree and a toolbar, and adds the editing features only when
 * Workspace.isUnrestricted holds for the context. The tree mirrors the registry through the
 * recursion in buildTree, buildGroupNode and buildItemNode, and a TreeChangeListener passes model
 * changes back to the registry. The window ends through close, which keeps edits, or dismiss,
 * which restores the backup; both reset the shared tooltip delay, notify the callback and pop the
 * frame that the constructor pushed on WindowStack.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Implements Lifecycle through isActive and refresh; every action object created in the
 * constructor receives this window so it can call back into it.
 */
public class MainWindow implements Lifecycle {

    /**
     * Workspace whose access level decides which menus, key bindings and toolbar buttons exist; it
     * also supplies the registry, views and connections that close uses.
     */
    private final Workspace context;
    /**
     * Registry shown in the tree, taken from context.getDocumentList() once in the constructor, so
     * the window keeps working on that one instance.
     */
    private final ProfileRegistry project;
    /**
     * True when the context is restricted, computed once from the same test that the menu code
     * repeats.
     */
    private final boolean readOnly;
    private JFrame frame;
    private String title;
    /**
     * Receives 0 from close and 1 from dismiss; may be null, in which case neither path notifies
     * anyone.
     */
    private final IndexCallback callback;
    /**
     * Cast from tree.getModel() after the tree is built, so it stays null if construction fails
     * before that point.
     */
    private DefaultTreeModel treeModel;
    private ExpandingTree tree;
    /**
     * Set only by refresh, and only for an unrestricted context; isActive needs it to be true.
     */
    private boolean loaded;

    private final NewFolderAction openAction;
    private final ExportAction2 exportAction;
    private final ImportAction importAction;
    private final NewItemAction startAction;
    private final NewItemAction stopAction;
    private final ResetAction resetAction;
    private final ZoomAction zoomAction;

    private final FindAction findAction;
    private final GroupAction printAction;
    private final AboutAction2 aboutAction;
    private final ExpandAction2 expandAction;
    private final ExpandAction2 collapseAction;
    private final CopyAction3 copyAction;
    private final PasteAction pasteAction;
    private final List<TreeNode6> selectedItems = new ArrayList<>();
    private final UndoAction2 undoAction;
    private final RedoAction2 redoAction;
    private final PasteAction2 helpAction;
    private FilterPanel statusBar;
    private IntegerSpinner progressBar;
    private final EventFormatter selection = new EventFormatter();
    /**
     * Tooltip dismiss delay that was in force before this window raised it; close and dismiss put
     * it back on the shared ToolTipManager.
     */
    private int dismissDelay;

    /**
     * Creates every action before the try block, so the final fields are assigned even when
     * building the frame fails. Any exception inside the try is shown by ErrorDialogs.reportError
     * with the title and is not thrown, which can leave the window partly built and not pushed on
     * WindowStack.
     */
    public MainWindow(final Workspace context, final IndexCallback callback, final String title, final GraphicsConfiguration configuration) {
        this.context = context;
        this.project = context.getDocumentList();
        this.callback = callback;
        readOnly = !Workspace.isUnrestricted(context);
        final ExitAction2 exitAction = new ExitAction2(this);
        openAction = new NewFolderAction(this);
        exportAction = new ExportAction2(this);
        importAction = new ImportAction(this);
        stopAction = new NewItemAction(this, false);
        startAction = new NewItemAction(this, true);
        resetAction = new ResetAction(this);
        zoomAction = new ZoomAction(this);
        findAction = new FindAction(this);
        printAction = new GroupAction(this);
        aboutAction = new AboutAction2(this);
        expandAction = new ExpandAction2(this, true);
        collapseAction = new ExpandAction2(this, false);
        copyAction = new CopyAction3(this);
        pasteAction = new PasteAction(this);
        final MergeAction mergeAction = new MergeAction(this);
        undoAction = new UndoAction2(this);
        redoAction = new RedoAction2(this);
        helpAction = new PasteAction2(this);
        final ToolItem toolItem = new ToolItem(this, MainWindow.strings[7]);
        final ToolItem toolItem2 = new ToolItem(this, MainWindow.strings[9]);
        final ToolItem toolItem3 = new ToolItem(this, MainWindow.strings[8]);
        final ToolAction1 toolAction = new ToolAction1(this);
        final ToolAction2 toolAction2 = new ToolAction2(this);
        final ToolAction3 toolAction3 = new ToolAction3(this);
        final MoveNodeAction moveAction = new MoveNodeAction(this);
        final MoveAction moveAction2 = new MoveAction(this);
        try {
            // Saves the registry state before anything can change it; dismiss calls
            // project.restore() to return to this state, and close keeps the changes.
            this.project.backup();
            loaded = false;
            this.title = title;
            (frame = Messages.createFrame(this.title, configuration)).setDefaultCloseOperation(0);
            frame.addWindowListener(new ConfirmExitListener());
            final Container contentPane = frame.getContentPane();
            final JMenuBar menu = new JMenuBar();
            frame.setJMenuBar(menu);
            // In the first menu, a restricted context gets only exportAction, and an unrestricted
            // one also gets exitAction, openAction and importAction.
            final JMenu menu2 = new JMenu(Messages.translate(MainWindow.strings[1], TextCase.Sentence));
            try {
                menu.add(menu2);
                if (Workspace.isUnrestricted(context)) {
                    menu2.add(exitAction);
                    menu2.add(openAction);
                }
            } catch (Exception ex) {
                throw ex;
            }
            try {
                menu2.add(exportAction);
                if (Workspace.isUnrestricted(context)) {
                    menu2.add(importAction);
                }
            } catch (Exception ex2) {
                throw ex2;
            }
            final JMenu menu3 = new JMenu(Messages.translate(MainWindow.strings[6], TextCase.Sentence));
            menu.add(menu3);
            // Undo, redo and help exist only for an unrestricted context, as does the submenu that
            // holds the stop, start and reset actions.
            if (Workspace.isUnrestricted(context)) {
                final JMenu menu4 = new JMenu(Messages.lookup(MainWindow.strings[23]));
                try {
                    menu3.add(menu4);
                    menu4.add(stopAction);
                    menu4.add(startAction);
                    menu4.add(resetAction);
                    if (undoAction != null) {
                        menu3.add(undoAction);
                    }
                } catch (Exception ex3) {
                    throw ex3;
                }
                try {
                    if (redoAction != null) {
                        menu3.add(redoAction);
                    }
                } catch (Exception ex4) {
                    throw ex4;
                }
                try {
                    if (helpAction != null) {
                        menu3.add(helpAction);
                    }
                } catch (Exception ex5) {
                    throw ex5;
                }
            }
            try {
                menu3.add(zoomAction);
                menu3.add(mergeAction);
                menu3.add(findAction);
                if (Workspace.isUnrestricted(context)) {
                    menu3.add(printAction);
                    // aboutAction needs both an unrestricted context and the extended edition.
                    if (EditionConfig.isExtended()) {
                        menu3.add(aboutAction);
                    }
                }
            } catch (Exception ex6) {
                throw ex6;
            }
            if (Workspace.isUnrestricted(context)) {
                final JMenu menu5 = new JMenu(Messages.lookup(MainWindow.strings[26]));
                menu3.add(menu5);
                menu5.add(toolItem);
                menu5.add(toolItem2);
                menu5.add(toolItem3);
            }
            if (Workspace.isUnrestricted(context)) {
                // The submenu title is built with String.format from one pattern entry and two
                // entries passed through Messages.lookup.
                final JMenu menu6 = new JMenu(String.format(MainWindow.strings[3], Messages.lookup(MainWindow.strings[4]), Messages.lookup(MainWindow.strings[19])));
                menu3.add(menu6);
                menu6.add(expandAction);
                menu6.add(collapseAction);
            }
            if (Workspace.isUnrestricted(context)) {
                final JMenu menu7 = new JMenu(Messages.lookup(MainWindow.strings[14]));
                menu3.add(menu7);
                menu7.add(copyAction);
                menu7.add(pasteAction);
            }
            final JMenu menu8 = new JMenu(Messages.translate(MainWindow.strings[22], TextCase.Sentence));
            menu.add(menu8);
            menu8.add(new MenuAction(this));
            // Level actions 0 and 1 are always added; level 2 is added only in the extended
            // edition.
            final JMenu menu9 = new JMenu(Messages.translate(MainWindow.strings[13], TextCase.Sentence));
            try {
                menu.add(menu9);
                menu9.add(new LevelAction(this, 0));
                menu9.add(new LevelAction(this, 1));
                if (EditionConfig.isExtended()) {
                    menu9.add(new LevelAction(this, 2));
                }
            } catch (Exception ex7) {
                throw ex7;
            }
            // The tree is built from the registry before the model, renderer and listeners are
            // taken from it or attached to it, so every later step depends on this call
            // succeeding.
            tree = new ToolTipTree(this, context, this.buildTree(this.project));
            final ToolTipManager instance = ToolTipManager.sharedInstance();
            try {
                // Saves the shared delay, then raises it to 600000 ms (ten minutes) so tooltips on
                // the tree stay up. ToolTipManager is shared, so the raised delay affects every
                // component until close or dismiss restores the saved value.
                dismissDelay = instance.getDismissDelay();
                instance.registerComponent(tree);
                instance.setDismissDelay(600000);
                if (undoAction != null) {
                    KeyUtil.bindUndo(tree, undoAction);
                }
            } catch (Exception ex8) {
                throw ex8;
            }
            try {
                if (redoAction != null) {
                    KeyUtil.bindRedo(tree, redoAction);
                }
            } catch (Exception ex9) {
                throw ex9;
            }
            try {
                if (helpAction != null) {
                    KeyUtil.bindHelp(tree, helpAction);
                }
            } catch (Exception ex10) {
                throw ex10;
            }
            treeModel = (DefaultTreeModel)tree.getModel();
            // Row 0 is the root node that wraps the registry, so the window opens with the
            // registry selected.
            tree.addSelectionRow(0);
            tree.addMouseListener(new TreeContextMenuListener(this));
            // Edits made through the tree model reach the registry through this listener, and so
            // they reach the data that dismiss may later restore.
            treeModel.addTreeModelListener(new TreeChangeListener(project));
            tree.setCellRenderer(new TreeCellLabelRenderer(context));
            tree.expandUntilStable();
            final JScrollPane scrollPane = new JScrollPane(tree);
            // FilterPanel receives the scroll pane, the tree and the frame; close and dismiss both
            // call its reset.
            statusBar = new FilterPanel(scrollPane, tree, Messages.lookup(MainWindow.strings[5]), frame);
            contentPane.add(scrollPane, MainWindow.strings[12]);
            // Keyboard shortcuts and drag and drop are installed only for an unrestricted context.
            // Each registerKeyboardAction uses condition 0, which is JComponent.WHEN_FOCUSED, so
            // these keys work only while the tree has focus.
            if (Workspace.isUnrestricted(context)) {
                final KeyStroke keyStroke = KeyStroke.getKeyStroke(MainWindow.strings[27]);
                tree.registerKeyboardAction(toolAction, MainWindow.strings[14], keyStroke, 0);
                final KeyStroke keyStroke2 = KeyStroke.getKeyStroke(MainWindow.strings[16]);
                tree.registerKeyboardAction(toolAction2, MainWindow.strings[11], keyStroke2, 0);
                final KeyStroke keyStroke3 = KeyStroke.getKeyStroke(MainWindow.strings[10]);
                tree.registerKeyboardAction(toolAction3, MainWindow.strings[0], keyStroke3, 0);
                final KeyStroke keyStroke4 = KeyStroke.getKeyStroke(MainWindow.strings[20]);
                tree.registerKeyboardAction(moveAction, MainWindow.strings[21], keyStroke4, 0);
                final KeyStroke keyStroke5 = KeyStroke.getKeyStroke(MainWindow.strings[2]);
                tree.registerKeyboardAction(moveAction2, MainWindow.strings[24], keyStroke5, 0);
                // One DragState is shared by the drag source and the drop target, so both sides of
                // a drag work on the same state.
                final DragState dragState = new DragState(this, tree);
                new TreeDragSource(dragState, 2);
                new TreeDropTarget(context, dragState);
            }
            progressBar = new IntegerSpinner(1, 1);
            // JToolBar lays out with a BoxLayout, so capping the maximum at the preferred size
            // keeps the spinner from stretching across the toolbar.
            progressBar.setMaximumSize(progressBar.getPreferredSize());
            progressBar.addListener(new SelectionRefresher(progressBar, tree));
            final JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            toolBar.add(new TreeSelectionAction(this));
            toolBar.add(progressBar);
            toolBar.add(new JButton(new ToolButtonAction(this)));
            if (EditionConfig.isExtended()) {
                toolBar.add(Box.createHorizontalStrut(5));
                toolBar.add(new JButton(new ToolButtonAction2(this)));
            }
            try {
                // Horizontal glue pushes every component added after it to the right end of the
                // toolbar.
                toolBar.add(Box.createHorizontalGlue());
                if (Workspace.isUnrestricted(context)) {
                    toolBar.add(new CopySelectionAction(tree));
                    toolBar.add(new ExportTreeAction(this));
                    toolBar.add(Box.createHorizontalStrut(10));
                    toolBar.add(context.getUpdateNotifier());
                    toolBar.add(Box.createHorizontalStrut(10));
                }
            } catch (Exception ex11) {
                throw ex11;
            }
            try {
                toolBar.add(new RefreshAction2(this));
                toolBar.add(ButtonFactory.create(MainWindow.strings[15]));
                if (Workspace.isUnrestricted(context)) {
                    toolBar.add(new ToolAction8(this));
                }
            } catch (Exception ex12) {
                throw ex12;
            }
            contentPane.add(toolBar, MainWindow.strings[25]);
            // WindowStack.push here is balanced by WindowStack.pop at the end of close and
            // dismiss.
            WindowUtils.place(frame);
            WindowStack.push(context, frame);
        } catch (Exception ex13) {
            ErrorDialogs.reportError(this.title, (Throwable)ex13);
        }
    }

    /**
     * Wraps the registry in the root node and adds one child per group from getGroups(), each
     * built by buildGroupNode. The user object of every node is the registry, group or item
     * itself, not a copy of its text.
     */
    private DefaultMutableTreeNode buildTree(final ProfileRegistry project) {
        boolean b = DataBrowserFrame.isTestMode();
        final DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(project);
        final Iterator<Element> iterator = project.getGroups().iterator();
        while (iterator.hasNext()) {
            final Element element = iterator.next();
            if (b) {
                return defaultMutableTreeNode;
            }
            defaultMutableTreeNode.add(this.buildGroupNode(element));
            if (b) {
                break;
            }
        }
        return defaultMutableTreeNode;
    }

    /**
     * Repeats the pattern of buildTree one level down: one node for the group, holding the subtree
     * of each child item.
     */
    private MutableTreeNode buildGroupNode(final Element element) {
        boolean b = DataBrowserFrame.isTestMode();
        final DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(element);
        final Iterator<TreeNode6> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            final TreeNode6 child = iterator.next();
            if (b) {
                return defaultMutableTreeNode;
            }
            defaultMutableTreeNode.add(this.buildItemNode(child));
            if (b) {
                break;
            }
        }
        return defaultMutableTreeNode;
    }

    /**
     * Recurses through getChildren() so item nesting of any depth is copied, and the recursion
     * depth equals the nesting depth. For example, item A with children B and C, where B holds D,
     * becomes node A containing B (with D) and then C.
     */
    private MutableTreeNode buildItemNode(final TreeNode6 treeNode6) {
        boolean b = DataBrowserFrame.isNotTestMode();
        final DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(treeNode6);
        final Iterator<TreeNode6> iterator = treeNode6.getChildren().iterator();
        while (iterator.hasNext()) {
            final TreeNode6 child = iterator.next();
            if (!b) {
                return defaultMutableTreeNode;
            }
            defaultMutableTreeNode.add(this.buildItemNode(child));
            if (!b) {
                break;
            }
        }
        return defaultMutableTreeNode;
    }

    /**
     * Returns the nodes at the selected rows in display order. getSelectionRows promises no order,
     * so the rows are sorted first: selected rows {5, 2} give the node at row 2, then the node at
     * row 5. A null or empty selection gives an empty list.
     */
    private List<DefaultMutableTreeNode> getSelectedNodes() {
        boolean b = DataBrowserFrame.isNotTestMode();
        final List<DefaultMutableTreeNode> list = new ArrayList<>();
        final int[] selectionRows = tree.getSelectionRows();
        if (selectionRows == null || selectionRows.length == 0) {
            return list;
        }
        Arrays.sort(selectionRows);
        final int[] array = selectionRows;
        for (int length = array.length, i = 0; i < length; ++i) {
            final TreePath pathForRow = tree.getPathForRow(array[i]);
            if (!b) {
                return list;
            }
            list.add((DefaultMutableTreeNode)pathForRow.getLastPathComponent());
            if (!b) {
                break;
            }
        }
        return list;
    }

    /**
     * Ends the window and keeps edits. A restricted context only notifies the callback with 0, and
     * a failure there propagates to the caller. An unrestricted context first refreshes the
     * workspace, resets the LOG, PHYS and TEMPEST views that are visible in the enterprise
     * edition, closes all connections and then notifies; a callback failure on that path is shown
     * in a dialog. Unlike dismiss, this path does not restore the registry backup.
     */
    private void close() {
        // Puts back the tooltip delay that the constructor saved before raising it.
        ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
        statusBar.reset();
        if (!Workspace.isUnrestricted(context)) {
            try {
                if (callback != null) {
                    callback.accept(0);
                }
            } catch (Exception ex11) {
                throw ex11;
            }
        }
        else {
            try {
                context.refreshAll();
                if (EditionConfig.isEnterprise() && context.isVisibleFor(Category2.LOG)) {
                    context.getViewFor(Category2.LOG).reset();
                }
            } catch (Exception ex) {
                throw ex;
            }
            try {
                if (EditionConfig.isEnterprise() && context.isVisibleFor(Category2.PHYS)) {
                    context.getViewFor(Category2.PHYS).reset();
                }
            }
            catch (Exception ex2) {
                throw ex2;
            }
            try {
                if (EditionConfig.isEnterprise() && context.isVisibleFor(Category2.TEMPEST)) {
                    context.getViewFor(Category2.TEMPEST).reset();
                }
            }
            catch (Exception ex3) {
                throw ex3;
            }
            // Connections are closed before the callback runs, so the callback sees them already
            // closed.
            context.getConnections().closeAll();
            try {
                if (callback != null) {
                    callback.accept(0);
                }
            }
            catch (Exception ex5) {
                ErrorDialogs.reportError(title, ex5);
            }
        }
        // Balances the WindowStack.push done at the end of the constructor.
        WindowStack.pop(context);
    }

    /**
     * Ends the window and discards edits. project.restore() returns the registry to the state
     * saved by backup() in the constructor, and the callback then gets 1 instead of the 0 that
     * close sends.
     */
    private void dismiss() {
        ToolTipManager.sharedInstance().setDismissDelay(dismissDelay);
        statusBar.reset();
        project.restore();
        if (callback != null) {
            callback.accept(1);
        }
        WindowStack.pop(context);
    }

    /**
     * False for a restricted context, and false until refresh has run at least once.
     */
    @Override
    public boolean isActive() {
        return Workspace.isUnrestricted(context) && loaded;
    }

    @Override
    public void refresh() {
        if (Workspace.isUnrestricted(context)) {
            loaded = true;
        }
    }

    /**
     * Gathers the TreeNode6 items below the given object, chosen by its runtime type: a registry
     * contributes the items of its groups, a group its child items, and an item itself plus its
     * descendants. Any other object, including null, matches no instanceof test and gives an empty
     * set. The HashSet keeps an item reached twice only once.
     */
    private Set<TreeNode6> collectItems(final Object o) {
        boolean b = DataBrowserFrame.isTestMode();
        final HashSet<TreeNode6> set = new HashSet<>();
        if (o instanceof ProfileRegistry) {
            collectFromProject(set, (ProfileRegistry)o);
            if (!b) {
                return set;
            }
        }
        if (o instanceof Element) {
            collectFromGroup(set, (Element)o);
            if (!b) {
                return set;
            }
        }
        if (o instanceof TreeNode6) {
            collectFromItem(set, (TreeNode6)o);
        }
        return set;
    }

    /** Opens the main window, with the project file {@code target} if there is one. */
    public static void open(final String target) {
        // A headless environment has no screen device to query, so null is passed as the
        // configuration; otherwise the default screen's default configuration is used. A null
        // target opens MainFrame without a document.
        final GraphicsConfiguration gc = GraphicsEnvironment.isHeadless() ? null
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        new MainFrame(target == null ? null : new FileDocument(new File(target)), gc);
    }

    /**
     * Visits the groups in getGroups() order and hands each one to collectFromGroup.
     */
    private static void collectFromProject(final Set<TreeNode6> set, final ProfileRegistry profileRegistry) {
        boolean b = DataBrowserFrame.isTestMode();
        final Iterator<Element> iterator = profileRegistry.getGroups().iterator();
        while (iterator.hasNext()) {
            collectFromGroup(set, iterator.next());
            if (b) {
                break;
            }
        }
    }

    /**
     * Hands each child item to collectFromItem, which adds that item's subtree.
     */
    private static void collectFromGroup(final Set<TreeNode6> set, final Element group) {
        boolean b = DataBrowserFrame.isTestMode();
        final Iterator<TreeNode6> iterator = group.getChildren().iterator();
        while (iterator.hasNext()) {
            collectFromItem(set, iterator.next());
            if (b) {
                break;
            }
        }
    }

    /**
     * Adds the item before looking at its children, so an item whose hasChildren() is false still
     * ends up in the set. For example, A with children B and C, where B holds D, adds A, B, D and
     * C.
     */
    private static void collectFromItem(final Set<TreeNode6> set, final TreeNode6 e) {
        boolean b = DataBrowserFrame.isNotTestMode();
        set.add(e);
        if (e.hasChildren()) {
            final Iterator<TreeNode6> iterator = e.getChildren().iterator();
            while (iterator.hasNext()) {
                collectFromItem(set, iterator.next());
                if (!b) {
                    break;
                }
            }
        }
    }

    /**
     * Holds titleText followed by noteText, both looked up through Messages when the class loads.
     */
    private static final String[] labels;
    /**
     * Decoded entries indexed by position; the constructor uses them as menu titles, key stroke
     * specifications, action command names and layout constraints.
     */
    private static final String[] strings;
    private static final String titleText;
    private static final String noteText;

    static {
        // Decodes two blocks of length-prefixed entries; the first entry of each block is 4 chars long
        final String[] decoded = new String[28];
        // Next free slot in decoded; it advances by one per entry, so the entries of both blocks
        // share one array in order.
        int count = 0;
        String encoded = "";
        int seed = 103;
        for (int block = 0; block < 2; ++block) {
            final int encodedLength = encoded.length();
            int partLength = 4;
            // Starts at -1 because the loop increments offset before each read to step past a
            // length character, and the first entry has none. Trace: the first read covers chars 0
            // to 3, offset then moves to 4, which holds the next entry's length, and the increment
            // moves it to 5, where that entry starts.
            int offset = -1;
            while (true) {
                if (encoded.isEmpty()) break;
                ++offset;
                final char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 15;
                            break;
                        case 1:
                            mask = 87;
                            break;
                        case 2:
                            mask = 94;
                            break;
                        case 3:
                            mask = 40;
                            break;
                        case 4:
                            mask = 8;
                            break;
                        case 5:
                            mask = 78;
                            break;
                        default:
                            mask = 118;
                            break;
                    }
                    // Each character is XORed with seed XOR a mask picked by its position modulo
                    // 7, so the key pattern repeats every seven characters and restarts at index 0
                    // for each entry.
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    ++index;
                } while (index < chars.length);
                // Interning makes equal decoded strings share one instance.
                decoded[count++] = new String(chars).intern();
                offset += partLength;
                // Ends the block once the offset reaches the end, so no length character follows
                // the last entry.
                if (offset >= encodedLength) {
                    break;
                }
                // The character after an entry holds the length of the next entry as its numeric
                // value.
                partLength = encoded.charAt(offset);
            }
            // the second block uses its own seed
            encoded = "";
            seed = 55;
        }
        // The lookups below read entries 17 and 18 from strings, so this assignment has to come
        // before them.
        strings = decoded;
        titleText = Messages.lookup(strings[17]);
        noteText = Messages.lookup(strings[18]);
        labels = new String[] { titleText, noteText };
    }

}
