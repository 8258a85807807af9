package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class EntryEditorDialog {
    private final JDialog dialog;
    private final IndexCallback resultListener;
    private final Workspace repository;
    private final Element entry;
    private final Set<ConfigItem> selected;
    private JTextField tagField;
    private final JTextField nameField;
    private final JTextField valueField;
    private final JTextArea noteArea;
    private boolean edited = false;
    private final String title;
    private final boolean readOnly;
    private static final String[] labels;

    // decodes the packed label strings
    static {
        String[] raw = new String[10];
        int idx = 0;
        String text = "";
        int len = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        int key = 75;
        boolean lastPart = false;
        while (true) {
            if (text.isEmpty()) break;
            pos++;
            char[] chars = text.substring(pos, pos + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int xorVal;
                switch (charIndex % 7) {
                    case 0: {
                        xorVal = 67;
                        break;
                    }
                    case 1: {
                        xorVal = 89;
                        break;
                    }
                    case 2: {
                        xorVal = 90;
                        break;
                    }
                    case 3: {
                        xorVal = 83;
                        break;
                    }
                    case 4: {
                        xorVal = 116;
                        break;
                    }
                    case 5: {
                        xorVal = 69;
                        break;
                    }
                    default: {
                        xorVal = 80;
                    }
                }
                chars[charIndex] = (char)(chars[charIndex] ^ (key ^ xorVal));
                charIndex++;
            } while (charIndex < chars.length);
            raw[idx++] = new String(chars).intern();
            if ((pos += chunkLength) < len) {
                chunkLength = text.charAt(pos);
                continue;
            }
            if (lastPart) {
                labels = raw;
                break;
            }
            text = "";
            len = "".length();
            chunkLength = '\u0007';
            pos = -1;
            key = 94;
            lastPart = true;
        }
    }

    public EntryEditorDialog(Workspace repository, Element entry, IndexCallback listener, Window parent, String title, GraphicsConfiguration gc) {
        boolean savedFlag = WindowUtils.getOtherFlag();
        this.repository = repository;
        this.resultListener = listener;
        this.readOnly = !entry.canEdit();
        this.entry = entry;
        String name = entry.getName();
        this.title = ErrorDialogs.joinText(title, Messages.localize(labels[1]));
        this.dialog = new JDialog(parent, this.title);
        this.dialog.setDefaultCloseOperation(0);
        this.dialog.addWindowListener(new ExitConfirmListener(this, null));
        Container pane = this.dialog.getContentPane();
        JPanel form = new JPanel(new GridPanelLayout(2, 2));
        pane.add(new JScrollPane(form), labels[0]);
        EntryDocumentListener docListener = new EntryDocumentListener(this, null);
        this.nameField = new JTextField(name, 20);
        this.nameField.setEditable(!this.readOnly);
        this.nameField.getDocument().addDocumentListener(docListener);
        form.add(this.wrapTitled(labels[3], this.nameField));
        this.valueField = new JTextField(entry.getLabel(), 30);
        this.valueField.setEditable(!this.readOnly);
        this.valueField.getDocument().addDocumentListener(docListener);
        form.add(this.wrapTitled(labels[9], this.valueField));
        this.selected = new HashSet<ConfigItem>(entry.getAttributes().getItems());
        this.tagField = new JTextField(ItemSet.summarize(repository, this.selected), 30);
        this.tagField.setEditable(false);
        if (!this.readOnly) {
            this.tagField.setBackground(Color.WHITE);
        }
        this.tagField.addMouseListener(new TagFieldMouseListener(this, repository));
        if (EditionConfig.isExtended()) {
            form.add(this.wrapTitled(labels[8], this.tagField));
        }
        this.noteArea = new JTextArea(entry.getNote(), 5, 70);
        this.noteArea.setLineWrap(true);
        this.noteArea.setWrapStyleWord(true);
        this.noteArea.setEditable(!this.readOnly);
        this.noteArea.setDragEnabled(!this.readOnly);
        this.noteArea.addMouseListener(new TextPopupMouseAdapter(this.noteArea, this.readOnly));
        this.noteArea.getDocument().addDocumentListener(docListener);
        form.add(this.wrapTitled(labels[4], new JScrollPane(this.noteArea)));
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(Box.createHorizontalGlue());
        bar.add(new ConfirmEntryAction(this));
        bar.add(ButtonFactory.create(labels[5]));
        if (!this.readOnly) {
            bar.add(new CancelEntryAction(this));
        }
        pane.add(bar, labels[7]);
        this.dialog.pack();
        WindowUtils.centerOn(this.dialog);
        this.dialog.setVisible(true);
        if (Messages.getOverride() == null) {
            WindowUtils.setFlag(!savedFlag);
        }
    }

    private JComponent wrapTitled(String label, JComponent inner) {
        JPanel holder = new JPanel();
        holder.add(inner);
        holder.setBorder(new TitledBorder(this.localize(label)));
        holder.setMaximumSize(holder.getPreferredSize());
        holder.setAlignmentX(0.0f);
        return holder;
    }

    private void save() {
        if (this.readOnly) {
            this.dialog.dispose();
            if (this.resultListener != null) {
                this.resultListener.accept(0);
            }
            return;
        }
        String name = this.nameField.getText().trim();
        if (name.length() == 0) {
            ErrorDialogs.showWarningFor(this.title, this.repository, this.localize(labels[2]));
            return;
        }
        Element existing = this.repository.getDocumentList().findByName(name);
        if (existing != null && existing != this.entry) {
            ErrorDialogs.showWarningFor(this.title, this.repository, Messages.format(labels[6], name));
            return;
        }
        this.entry.setName(name);
        this.entry.setLabel(this.valueField.getText().trim());
        this.entry.setNote(this.noteArea.getText().trim());
        this.entry.applyFlags(this.selected);
        this.repository.markDirty();
        this.dialog.dispose();
        if (this.resultListener != null) {
            this.resultListener.accept(0);
        }
    }

    private void cancel() {
        this.dialog.dispose();
        if (this.resultListener != null) {
            this.resultListener.accept(1);
        }
    }

    private String localize(String text) {
        return Messages.localize(text);
    }

    private boolean isDirty() {
        if (this.readOnly) {
            return false;
        }
        if (this.edited) {
            return true;
        }
        return !this.selected.equals(this.entry.getAttributes().getItems());
    }

    private void markEdited() {
        this.edited = true;
    }

    static JTextField getNameField(EntryEditorDialog editor) {
        return editor.nameField;
    }

    static Set getSelected(EntryEditorDialog editor) {
        return editor.selected;
    }

    static boolean isReadOnly(EntryEditorDialog editor) {
        return editor.readOnly;
    }

    static JTextField getTagField(EntryEditorDialog editor) {
        return editor.tagField;
    }

    static void callSave(EntryEditorDialog editor) {
        editor.save();
    }

    static boolean callIsDirty(EntryEditorDialog editor) {
        return editor.isDirty();
    }

    static JDialog getDialog(EntryEditorDialog editor) {
        return editor.dialog;
    }

    static void callCancel(EntryEditorDialog editor) {
        editor.cancel();
    }

    static String getTitle(EntryEditorDialog editor) {
        return editor.title;
    }

    static void callMarkEdited(EntryEditorDialog editor) {
        editor.markEdited();
    }
}
