package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class MainFrame3 {
    private final Workspace workspace;
    private final IndexCallback callback;
    private final String title;
    private final JFrame frame;

    private final boolean readOnly;
    private final UndoHistory undoHistory = new UndoHistory();
    private UndoButton undoButton;
    private RedoButton redoButton;

    private boolean active;

    private final ResultViewPanel contentPanel;

    public MainFrame3(Workspace workspace, IndexCallback callback, Category2 category, String displayName, GraphicsConfiguration graphicsConfiguration) {
        Node2.getActiveContext();
        this.workspace = workspace;
        this.callback = callback;
        this.readOnly = !Workspace.isUnrestricted(workspace);

        title = displayName;
        frame = Messages.createFrame(title, graphicsConfiguration);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new ConfirmCloseListener(this, null));

        final Container contentPane = frame.getContentPane();

        new ViewSetup(this);

        NewAction newAction = new NewAction(this);
        JMenuBar menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);
        JMenu fileMenu = new JMenu(Messages.localize(labels[3], Capitalization.Sentence));
        menuBar.add(fileMenu);
        fileMenu.add(newAction);
        JMenu editMenu = new JMenu(Messages.localize(labels[4], Capitalization.Sentence));
        menuBar.add(editMenu);
        editMenu.add(new SaveAction(this));
        JMenu vp = new JMenu(Messages.localize(labels[1], Capitalization.Sentence));
        menuBar.add(vp);

        if (PlatformFilter.isPackageEnabled(labels[0])) {
            JMenu displayMenu = new JMenu(labels[6]);
            menuBar.add(displayMenu);
            displayMenu.add(new DisplayInfo(frame.getGraphicsConfiguration()));
        }

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        IntegerSpinner zoomSlider = new IntegerSpinner(1, 1);
        zoomSlider.setMaximumSize(zoomSlider.getPreferredSize());
        zoomSlider.addListener(new ValueListener(this, zoomSlider));
        toolBar.add(zoomSlider);

        if (!readOnly) {
            toolBar.add(Box.createHorizontalGlue());
            undoButton = new UndoButton(this);
            redoButton = new RedoButton(this);
            undoHistory.setActions(undoButton, redoButton);
            toolBar.add(undoButton);
            toolBar.add(redoButton);
        }

        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(workspace.getUpdateNotifier());
        toolBar.add(Box.createHorizontalStrut(10));
        toolBar.add(new RefreshAction(this));
        toolBar.add(ButtonFactory.create(labels[2]));
        toolBar.add(new HelpAction(this));
        contentPane.add(toolBar, labels[7]);
        contentPanel = new ResultViewPanel(workspace, this, undoHistory, category, frame);
        contentPane.add(contentPanel, labels[5]);
        WindowUtils.register(frame);
        WindowStack.push(workspace, frame);

        if (Messages.getBundle() == null) {
            Node2.setActiveContext("");
        }
    }

    private boolean isActive() {
        return active;
    }

    private void commit() {
        if (callback != null) {
            callback.accept(0);
        }
        workspace.clearCaches();
        WindowStack.pop(workspace);
    }

    private void cancel() {
        if (callback != null) {
            callback.accept(1);
        }
        WindowStack.pop(workspace);
    }

    // accessors for the frame's actions and listeners
    static boolean isReadOnly(MainFrame3 mainFrame) {
        return mainFrame.readOnly;
    }

    static ResultViewPanel getContentPanel(MainFrame3 mainFrame) {
        return mainFrame.contentPanel;
    }

    static void commitFrame(MainFrame3 mainFrame) {
        mainFrame.commit();
    }

    static boolean isFrameActive(MainFrame3 mainFrame) {
        return mainFrame.isActive();
    }

    static JFrame getFrame(MainFrame3 mainFrame) {
        return mainFrame.frame;
    }

    static String getTitle(MainFrame3 mainFrame) {
        return mainFrame.title;
    }

    static void cancelFrame(MainFrame3 mainFrame) {
        mainFrame.cancel();
    }

    static Workspace getWorkspace(MainFrame3 mainFrame) {
        return mainFrame.workspace;
    }

    static UndoButton getUndoButton(MainFrame3 mainFrame) {
        return mainFrame.undoButton;
    }

    static RedoButton getRedoButton(MainFrame3 mainFrame) {
        return mainFrame.redoButton;
    }

    static UndoHistory getUndoHistory(MainFrame3 mainFrame) {
        return mainFrame.undoHistory;
    }

    private static final String[] labels;

    // decodes the obfuscated label table, read in two parts with different keys
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\n';
        int index = -1;
        int key = 50;
        while (true) {
            if (encoded.isEmpty()) break;
            index++;
            char[] chars = encoded.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 63;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < length) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (key == 44) {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = '\u0004';
            index = -1;
            key = 44;
        }
        labels = decoded;
    }
}
