package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

public class PendingChangesWindow {
    private static final String firstLabel;
    private static final String secondLabel;
    private static final String[] labelPair;
    private static final String[] texts;
    private final boolean readOnly;
    private final Workspace session;
    private final String title;
    private final JFrame frame;
    private final DefaultListModel<ListItem> listModel;
    private final JList<ListItem> itemList;
    private boolean changed;
    private final IndexCallback listener;
    private boolean active;
    private final List<PendingChange> pendingChanges;
    private final JTextArea detailArea;
    private final AddAction addAction;
    private RemoveAction removeAction;
    private MoveUpAction moveUpAction;
    private MoveDownAction moveDownAction;
    
    public PendingChangesWindow(
            final Workspace session, final IndexCallback listener, final String inputTitle, GraphicsConfiguration gc) {
        boolean skip = WindowUtils.isEnabled();
        this.changed = false;
        this.active = true;
        this.pendingChanges = new ArrayList<PendingChange>();
        this.session = session;
        this.listener = listener;
        this.readOnly = !Workspace.isUnrestricted(this.session);
        this.title = inputTitle;
        this.frame = Messages.createFrame(this.title, gc);
        this.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.frame.addWindowListener(new WindowCloseListener(this, null));
        final Container pane = this.frame.getContentPane();
        final JToolBar topBar = new JToolBar();
        topBar.setFloatable(false);
        topBar.add(addAction = new AddAction(this));
        if (!readOnly) {
            topBar.add(new OpenAction2(this));
            topBar.add(new CopyAction2(this));
            topBar.add(this.moveUpAction = new MoveUpAction(this));
            topBar.add(this.moveDownAction = new MoveDownAction(this));
            topBar.add(new SortAction(this));
            topBar.add(this.removeAction = new RemoveAction(this));
        }
        pane.add(topBar, texts[0]);
        listModel = new DefaultListModel<ListItem>();
        ModuleLoader moduleLoader = this.session.getModuleLoader();
        Iterator it = moduleLoader.getItems().iterator();
        while (it.hasNext()) {
            TreeNode4 item = (TreeNode4) it.next();
            listModel.addElement(new ListItem(item));
            if (skip) break;
            if (skip) continue;
        }
        itemList = new JList<ListItem>(listModel);
        itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemList.addMouseListener(new ItemMouseHandler(this, null));
        if (!readOnly) {
            final KeyStroke keyStroke = KeyStroke.getKeyStroke(PendingChangesWindow.texts[9]);
            this.itemList.registerKeyboardAction(this.removeAction, PendingChangesWindow.texts[2], keyStroke, 0);
            final KeyStroke keyStroke2 = KeyStroke.getKeyStroke(PendingChangesWindow.texts[4]);
            this.itemList.registerKeyboardAction(this.moveUpAction, PendingChangesWindow.texts[7], keyStroke2, 0);
            final KeyStroke keyStroke3 = KeyStroke.getKeyStroke(PendingChangesWindow.texts[3]);
            this.itemList.registerKeyboardAction(this.moveDownAction, PendingChangesWindow.texts[8], keyStroke3, 0);
        }
        (this.detailArea = new JTextArea()).setEditable(false);
        this.detailArea.setBackground(Color.LIGHT_GRAY);
        final JPanel contentPane = new JPanel(new GridLayout(2, 1));
        contentPane.add(new JScrollPane(this.itemList));
        contentPane.add(new JScrollPane(this.detailArea));
        pane.add(contentPane, texts[12]);
        final JToolBar actionBar = new JToolBar();
        actionBar.setFloatable(false);
        actionBar.add(Box.createHorizontalGlue());
        actionBar.add(new SaveAction2(this));
        actionBar.add(ButtonFactory.create(texts[6]));
        if (!this.readOnly) {
            actionBar.add(new CancelAction2(this));
        }
        pane.add(actionBar, PendingChangesWindow.texts[1]);
        WindowUtils.centerOn(this.frame);
        WindowUtils.display(this.frame);
        WindowStack.push(this.session, this.frame);
    }
    
    private Collection<String> collectLabels() {
        boolean ready = WindowUtils.isReady();
        final List<String> labels = new ArrayList<String>();
        for (int i = 0; i < listModel.size(); ++i) {
            final ListItem entry = listModel.elementAt(i);
            if (!ready) {
                return labels;
            }
            labels.add(entry.item.getName());
            if (!ready) break;
        }
        return labels;
    }
    
    private void commitChanges() {
        boolean localMode = WindowUtils.isEnabled();
        if (!active) {
            return;
        }
        if (readOnly) {
            if (listener != null) {
                listener.call(0);
            }
            WindowStack.pop(session);
            return;
        }
        session.getConnections().flush();
        try {
            final FeatureFlags aliasMap = session.getConnections();
            final ProjectModel docList = session.getDocumentList();
            for (final PendingChange entry : pendingChanges) {
                if (localMode) {
                    return;
                }
                if (entry.kind == 0) {
                    final TreeNode4 key = entry.first;
                    final TreeNode4 value = entry.second;
                    LogWindow.logLine(LogLevel.INFO,
                            String.format(PendingChangesWindow.texts[13], key.getName(), value.getName()));
                    WaitCursors.pushWaitCursor(frame);
                    aliasMap.link(key, value);
                    docList.convertAll(key, value);
                    session.getCursorState().link(key, value);
                    WaitCursors.popWaitCursor(frame);
                }
                if (entry.kind == 1) {
                    final TreeNode4 key = entry.first;
                    LogWindow.logLine(LogLevel.INFO, String.format(PendingChangesWindow.texts[5], key));
                    WaitCursors.pushWaitCursor(frame);
                    aliasMap.unlink(key);
                    docList.refreshAll(key);
                    session.getCursorState().unlink(key);
                    WaitCursors.popWaitCursor(frame);
                }
                if (entry.kind == 2) {
                    final TreeNode4 key = entry.first;
                    final TreeNode4 value = entry.second;
                    LogWindow.logLine(LogLevel.INFO,
                            String.format(PendingChangesWindow.texts[14], key.getName(), value.getName()));
                    WaitCursors.pushWaitCursor(frame);
                    aliasMap.reverse(value, key);
                    docList.convertBack(value, key);
                    session.getCursorState().reverse(value, key);
                    WaitCursors.popWaitCursor(frame);
                }
                if (!localMode) continue;
                break;
            }
            final List<TreeNode4> itemList = new ArrayList<TreeNode4>();
            final Enumeration<ListItem> listItems = listModel.elements();
            saveOrder: {
                while (listItems.hasMoreElements()) {
                    final ListItem entry2 = listItems.nextElement();
                    itemList.add(entry2.item);
                    if (localMode) break saveOrder;
                    if (localMode) continue;
                }
                session.getModuleLoader().setItems(itemList);
                session.markDirty();
                session.resetOptions();
            }
        }
        catch (Exception ex) {
            ErrorDialogs.reportError(this.title, ex);
        }
        if (listener != null) {
            listener.call(0);
        }
        WindowStack.pop(session);
    }
    
    private void discardAndClose() {
        if (!active) {
            return;
        }
        if (listener != null) {
            listener.call(1);
        }
        WindowStack.pop(session);
    }
    
    private boolean hasChanges() {
        return !readOnly && changed;
    }
    
    private void markChanged() {
        if (readOnly) {
            return;
        }
        changed = true;
    }
    
    static boolean isActive(final PendingChangesWindow carrier) {
        return carrier.active;
    }
    
    static JList getItemList(final PendingChangesWindow carrier) {
        return carrier.itemList;
    }
    
    static DefaultListModel getListModel(final PendingChangesWindow carrier) {
        return carrier.listModel;
    }
    
    static boolean setActive(final PendingChangesWindow carrier, final boolean active) {
        carrier.active = active;
        return active;
    }
    
    static Workspace getSession(final PendingChangesWindow carrier) {
        return carrier.session;
    }
    
    static Collection getLabels(final PendingChangesWindow carrier) {
        return carrier.collectLabels();
    }
    
    static JFrame getFrame(final PendingChangesWindow carrier) {
        return carrier.frame;
    }
    
    static String getTitle(final PendingChangesWindow carrier) {
        return carrier.title;
    }
    
    static JTextArea getDetailArea(final PendingChangesWindow carrier) {
        return carrier.detailArea;
    }
    
    static void triggerMarkChanged(final PendingChangesWindow carrier) {
        carrier.markChanged();
    }
    
    static boolean isReadOnly(final PendingChangesWindow carrier) {
        return carrier.readOnly;
    }
    
    static List getPendingChanges(final PendingChangesWindow carrier) {
        return carrier.pendingChanges;
    }
    
    static String[] getLabelPair() {
        return PendingChangesWindow.labelPair;
    }
    
    static void commitChangesOf(final PendingChangesWindow carrier) {
        carrier.commitChanges();
    }
    
    static boolean hasChangesOf(final PendingChangesWindow carrier) {
        return carrier.hasChanges();
    }
    
    static void discardOf(final PendingChangesWindow carrier) {
        carrier.discardAndClose();
    }
    
    static AddAction getAddAction(final PendingChangesWindow carrier) {
        return carrier.addAction;
    }
    
    // Decodes the string table chunk by chunk, then builds the translated label pair.
    static {
        final String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0005';
        int offset = -1;
        chunks: while (true) {
            if (data.isEmpty()) break;
            int seed = 34;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                int checkDone;
                if (charCount <= 1) {
                    checkDone = 0;
                } else {
                    checkDone = 1;
                }
                while (true) {
                    if (checkDone != 0) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (currentStage) {
                                case 0: {
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    texts = decoded;
                                    firstLabel = Messages.translate(texts[10]);
                                    secondLabel = Messages.translate(texts[11]);
                                    labelPair = new String[] { firstLabel, secondLabel };
                                    break chunks;
                                }
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue chunks;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u000f';
                                    offset = -1;
                                    break;
                            }
                            seed = 33;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }
                    int charKey = key;
                    char[] target = chars;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 57;
                                break;
                            case 1:
                                mask = 45;
                                break;
                            case 2:
                                mask = 105;
                                break;
                            case 3:
                                mask = 121;
                                break;
                            case 4:
                                mask = 87;
                                break;
                            case 5:
                                mask = 95;
                                break;
                            default:
                                mask = 124;
                                break;
                        }
                        target[position] = (char) (current ^ (charKey ^ mask));
                        index++;
                        if (key != 0) {
                            checkDone = 1;
                            break;
                        }
                        charKey = key;
                        target = chars;
                        position = key;
                    }
                }
            }
        }
    }
}
