package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class EntryEditor {
    final String title;
    final Workspace project;
    final TreeItem item;
    private final boolean editable;
    private final List<PlaneEntry> entries;
    private final Consumer<Boolean> onClose;
    final JFrame frame;
    PlaneEntry selectedEntry;
    private JCheckBox labelCheckBox;
    JTextArea textArea;
    String lastText = "";

    public EntryEditor(Workspace project, TreeItem item, TreeNode5 initialColumn,
                       TreeNode4 initialAttribute, boolean editable, Consumer<Boolean> onClose,
                       GraphicsConfiguration configuration) {
        this.entries = new ArrayList<>();
        this.title = project.toString();
        this.project = project;
        this.item = item;
        this.editable = editable;
        this.onClose = onClose;
        this.frame = Messages.createFrame(this.title, configuration);
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new ConfirmCloseListener2(this));
        Container content = frame.getContentPane();
        List<TreeNode5> planes = project.getAllItems();
        List<TreeNode4> phases = new ArrayList<>();
        phases.add(TreeNode4.NONE);
        phases.addAll(project.getModuleLoader().getItems());
        TreeNode5 plane = (initialColumn != null) ? initialColumn : planes.get(0);
        TreeNode4 phase = (initialAttribute != null) ? initialAttribute : phases.get(0);

        for (TreeNode5 p : planes) {
            for (TreeNode4 ph : phases) {
                PlaneEntry entry = new PlaneEntry(this, p, ph);
                entries.add(entry);
                if (plane == p && phase == ph) {
                    selectedEntry = entry;
                }
            }
        }

        JComponent planePanel = this.mkPlanePanel(planes);
        JComponent phasePanel = this.mkPhasePanel(phases);
        JComponent labelPanel = this.mkLabelPanel(item);
        JComponent textPanel = this.createTextPanel();
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setLeftComponent(planePanel);
        splitPane.setRightComponent(phasePanel);
        JPanel editorPanel = new JPanel(new BorderLayout());
        editorPanel.add(labelPanel, strings[6]);
        editorPanel.add(textPanel, strings[1]);
        content.add(splitPane, strings[0]);
        content.add(editorPanel, strings[2]);
        this.updateView();
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(new SaveButton(this));
        if (editable) {
            toolbar.add(new ApplyButton(this));
        }

        content.add(toolbar, strings[4]);
        WindowUtils.center(this.frame);
        WindowUtils.fitToScreen(this.frame);
        this.frame.setVisible(true);
    }

    private void updateView() {
        boolean debug = AppConfig.debug();
        if (this.selectedEntry == null) {
            return;
        }
        this.labelCheckBox.setSelected(this.selectedEntry.checked);
        String text = this.selectedEntry.resolveText();
        if (!this.selectedEntry.hasText && text != null && !text.isEmpty()) {
            this.textArea.setForeground(Color.GRAY);
        } else {
            this.textArea.setForeground(Color.BLACK);
            if (!debug) {
                this.textArea.setForeground(Color.GRAY);
            }
        }

        this.textArea.setText(text);
        this.lastText = text;
    }

    PlaneEntry findEntry(TreeNode5 plane, TreeNode4 phase) {
        boolean debug = AppConfig.debug();
        for (PlaneEntry entry : this.entries) {
            if (entry.plane == plane && entry.phase == phase) {
                return entry;
            }
            if (!debug) {
                break;
            }
        }

        return null;
    }

    private JComponent mkPlanePanel(List<TreeNode5> planes) {
        JList<TreeNode5> listbox = new JList<>(planes.toArray(new TreeNode5[0]));
        listbox.setSelectedValue(this.selectedEntry.plane, true);
        listbox.addListSelectionListener((e) -> {
            if (!e.getValueIsAdjusting()) {
                this.selectedEntry = this.findEntry(listbox.getSelectedValue(), this.selectedEntry.phase);
                this.updateView();
            }
        });
        return new JScrollPane(listbox);
    }

    private JComponent mkPhasePanel(List<TreeNode4> phases) {
        JList<TreeNode4> listbox = new JList<>(phases.toArray(new TreeNode4[0]));
        listbox.setSelectedValue(this.selectedEntry.phase, true);
        listbox.addListSelectionListener((e) -> {
            if (!e.getValueIsAdjusting()) {
                this.selectedEntry = this.findEntry(this.selectedEntry.plane, listbox.getSelectedValue());
                this.updateView();
            }
        });
        return new JScrollPane(listbox);
    }

    private JComponent mkLabelPanel(TreeItem item) {
        String text = "";
        GroupNode2 delegate = item.getDelegate();
        if (delegate != null) {
            text = text + delegate.getRegistry().toString() + '\n';
        }

        text = text + item.toString() + '\n';
        JTextArea label = new JTextArea(text);
        label.setLineWrap(true);
        label.setWrapStyleWord(true);
        label.setEditable(false);
        label.setBackground(AppConfig.background);
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        this.labelCheckBox = new JCheckBox(Messages.translate(strings[5]));
        this.labelCheckBox.addActionListener((e) -> {
            if (this.selectedEntry != null) {
                this.selectedEntry.setChecked(this.labelCheckBox.isSelected());
            }
        });
        panel.add(this.labelCheckBox);
        JPanel topPanel = new JPanel(new GridPanelLayout(0, 3));
        topPanel.add(label);
        topPanel.add(panel);
        return topPanel;
    }

    private JComponent createTextPanel() {
        this.textArea = new JTextArea();
        this.textArea.setEditable(this.editable);
        this.textArea.setCaretPosition(0);
        this.textArea.addFocusListener(new TextFieldFocusListener(this));
        this.textArea.addMouseListener(new TextPopupMouseAdapter(this.textArea, !this.editable));
        return new JScrollPane(this.textArea);
    }

    boolean isReadOnly() {
        return false;
    }

    void save() {
        boolean debug = AppConfig.debug();
        if (this.editable) {
            boolean modified = false;
            for (PlaneEntry entry : this.entries) {
                if (!debug) {
                    return;
                }

                if (entry.isModified()) {
                    AppLog.printf(strings[3], entry.plane.getName(), entry.phase.getName(), entry.displayText);
                    modified = true;
                    this.project.getCursorState().record(entry.plane, this.item, entry.phase, entry.displayText);
                }

                if (!debug) {
                    break;
                }
            }

            if (this.onClose != null) {
                this.onClose.accept(modified);
            }
        }

        this.frame.dispose();
    }

    void cancel() {
        if (this.onClose != null) {
            this.onClose.accept(false);
        }

        this.frame.dispose();
    }

    private static final String[] strings;

    // Decodes the string table at class load; the second block uses its own key.
    static {
        String[] table = new String[7];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0004';
        int position = -1;
        int key = 15;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 34;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
            } else if (lastBlock) {
                break;
            } else {
                data = "";
                dataLength = "".length();
                partLength = '\u0013';
                position = -1;
                key = 83;
                lastBlock = true;
            }
        }
        strings = table;
    }
}
