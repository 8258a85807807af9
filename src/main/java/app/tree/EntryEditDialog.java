package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EntryEditDialog {

    private static final String[] labels;

    private final String title;

    private final JDialog dialog;

    private final IndexCallback callback;

    private final Collection<String> names;

    private final TreeNode4 entry;

    private final String originalName;

    private final Set<ConfigItem> tags;

    private final JTextField pathField;

    private JTextField nameField;

    private JTextField dateField;

    private final JTextField linkField;

    private final JTextArea notesArea;

    private boolean modified = false;

    private final boolean readOnly;

    private final ContentChangeListener changeListener;

    EntryEditDialog(final Workspace workspace, final Collection<String> names, final TreeNode4 entry,
                    final IndexCallback callback, final Window window, final String operationName) {

        readOnly = !entry.canModify();
        this.names = names;
        this.callback = callback;
        this.entry = entry;
        originalName = entry.getName();

        title = ErrorDialogs.joinText(operationName, Messages.get(labels[3]));
        dialog = new JDialog(window, title);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new CloseConfirmListener(this));

        final Container dialogPane = dialog.getContentPane();
        final JPanel contentsPanel = new JPanel(new GridPanelLayout(2, 2));
        dialogPane.add(new JScrollPane(contentsPanel), labels[0]);
        changeListener = new ContentChangeListener(this);

        // Add fields for name and date

        addFieldsPanel(contentsPanel);

        linkField = new JTextField(entry.getLabel(), 30);
        linkField.setEditable(!readOnly);
        linkField.getDocument().addDocumentListener(changeListener);

        contentsPanel.add(createTitledPanel(labels[7], linkField));

        tags = new HashSet<>(entry.getTagSet().getItems());

        pathField = new JTextField(ItemSet.formatTags(workspace, tags), 30);
        pathField.setEditable(false);

        if (!readOnly) {
            pathField.setBackground(Color.WHITE);
        }

        pathField.addMouseListener(new FieldMouseListener(this, workspace));

        if (EditionConfig.isExtended()) {
            contentsPanel.add(createTitledPanel(labels[11], pathField));
        }

        // Build text area to edit notes for the entry

        notesArea = new JTextArea(entry.getNote(), 5, 70);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.setEditable(!readOnly);
        notesArea.setDragEnabled(!readOnly);
        notesArea.addMouseListener(new TextPopupMouseAdapter(notesArea, readOnly));
        notesArea.getDocument().addDocumentListener(changeListener);

        contentsPanel.add(createTitledPanel(labels[2], new JScrollPane(notesArea)));

        // Add buttons
        final JToolBar buttonsToolBar = new JToolBar();
        buttonsToolBar.setFloatable(false);
        buttonsToolBar.add(Box.createHorizontalGlue());

        buttonsToolBar.add(new SaveButton(this));
        buttonsToolBar.add(ButtonFactory.create(labels[4]));

        if (!readOnly) {
            buttonsToolBar.add(new CancelButton(this));
        }

        dialogPane.add(buttonsToolBar, labels[1]);
        dialog.pack();

        WindowUtils.center(dialog);
        dialog.setVisible(true);
    }

    private void addFieldsPanel(final JPanel contentsPanel) {
        final JPanel attributesPanel = new JPanel();
        attributesPanel.setAlignmentX(0);

        nameField = new JTextField(originalName, 20);
        nameField.setEditable(!readOnly);
        nameField.getDocument().addDocumentListener(changeListener);

        attributesPanel.add(createTitledPanel(labels[6], nameField));
        dateField = new JTextField(20);

        new PlaceholderLabel(Messages.getDefaultText(), dateField);

        try {
            dateField.setText(entry.getDate().format(Messages.DATE_FORMAT));
        } catch (Exception ignored) {
        }

        dateField.setEditable(!readOnly);
        attributesPanel.add(createTitledPanel(labels[8], dateField));

        contentsPanel.add(attributesPanel);
    }

    private JComponent createTitledPanel(final String labelKey, final JComponent content) {
        final JPanel wrapper = new JPanel();
        wrapper.add(content);
        wrapper.setBorder(new TitledBorder(localize(labelKey)));
        wrapper.setMaximumSize(wrapper.getPreferredSize());
        wrapper.setAlignmentX(0);
        return wrapper;
    }

    private void save() {

        if (readOnly) {
            dialog.dispose();

            if (callback != null) {
                callback.accept(1);
            }
            return;
        }

        try {
            final String name = nameField.getText().trim();

            if (name.isEmpty()) {
                ErrorDialogs.showWarningOn(dialog, title, localize(labels[10]));
                return;
            }

            if (!name.equals(originalName) && names.contains(name)) {
                ErrorDialogs.showWarningOn(dialog, title, Messages.format(labels[9], name));
                return;
            }

            if (dateField != null) {
                try {
                    entry.setDate(dateField.getText());
                } catch (final DateTimeParseException exception) {
                    ErrorDialogs.showWarningOn(dialog, Messages.format(labels[5], ""), Messages.getDefaultText());
                    return;
                }
            }

            if (originalName != null) {
                names.remove(originalName);
            }

            names.add(name);

            entry.update(name, linkField.getText().trim());
            entry.setNote(notesArea.getText().trim());
            entry.setTags(tags);
        } catch (final Exception exception) {
            ErrorDialogs.reportError(title, exception);
        }

        dialog.dispose();

        if (callback != null) {
            callback.accept(0);
        }
    }

    private void cancel() {
        dialog.dispose();

        if (callback != null) {
            callback.accept(1);
        }
    }

    private String localize(final String subKey) {
        return Messages.get(subKey);
    }

    private boolean isChanged() {
        return !readOnly && (modified || !tags.equals(entry.getTagSet().getItems()));
    }

    private void markModified() {
        modified = true;
    }

    static {

        final String[] decoded = new String[12];
        int count = 0;

        String encoded = "";

        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;

        outer:
        while (true) {
            if (encoded.isEmpty()) break;

            int key = 100;

            position++;

            String chunk = encoded.substring(position, position + chunkLength);

            int mode = -1;

            while (true) {

                final int currentMode = mode;

                final char[] chars = chunk.toCharArray();
                final int charCount = chars.length;
                int index = 0;

                final int currentKey = key;

                boolean checkEnd = charCount > 1;

                while (true) {

                    if (checkEnd) {

                        if (charCount <= index) {

                            final String value = new String(chars).intern();

                            switch (currentMode) {

                                case 0:

                                    decoded[count++] = value;

                                    if ((position += chunkLength) < encodedLength) {

                                        chunkLength = encoded.charAt(position);

                                        break;
                                    }

                                    labels = decoded;

                                    break outer;

                                default:

                                    decoded[count++] = value;

                                    if ((position += chunkLength) < encodedLength) {

                                        chunkLength = encoded.charAt(position);

                                        continue outer;
                                    }

                                    encoded = "";

                                    encodedLength = "".length();
                                    chunkLength = '\r';
                                    position = -1;

                                    break;
                            }

                            key = 32;

                            position++;

                            chunk = encoded.substring(position, position + chunkLength);

                            mode = 0;

                            break;
                        }

                        checkEnd = false;

                        continue;
                    }

                    int target = index;

                    while (true) {

                        final char original = chars[target];
                        int mask;

                        switch (index % 7) {

                            case 0:

                                mask = 114;

                                break;

                            case 1:

                                mask = 35;

                                break;

                            case 2:

                                mask = 59;

                                break;

                            case 3:

                                mask = 32;

                                break;

                            case 4:

                                mask = 108;

                                break;

                            case 5:

                                mask = 30;

                                break;

                            default:

                                mask = 99;

                                break;
                        }

                        chars[target] = (char) (original ^ (currentKey ^ mask));
                        index++;

                        if (currentKey != 0) {
                            checkEnd = true;
                            break;
                        }

                        target = currentKey;
                    }
                }
            }
        }
    }

    private static final class FieldMouseListener extends MouseAdapter {

        final EntryEditDialog owner;

        final Workspace workspace;

        FieldMouseListener(final EntryEditDialog owner, final Workspace workspace) {
            this.owner = owner;
            this.workspace = workspace;
        }

        @Override
        public void mouseClicked(final MouseEvent event) {
            if (owner.readOnly) {
                return;
            }

            EntryAdvancedEditDialog.open(owner.dialog, owner.title, workspace, owner.tags);
            owner.pathField.setText(ItemSet.formatTags(workspace, owner.tags));
        }
    }

    private static final class ContentChangeListener implements DocumentListener {

        final EntryEditDialog owner;

        private ContentChangeListener(final EntryEditDialog owner) {
            this.owner = owner;
        }

        @Override
        public void insertUpdate(final DocumentEvent event) {
            owner.markModified();
        }

        @Override
        public void removeUpdate(final DocumentEvent event) {
            owner.markModified();
        }

        @Override
        public void changedUpdate(final DocumentEvent event) {
            owner.markModified();
        }
    }

    private static class SaveButton extends JButton {

        final EntryEditDialog owner;

        SaveButton(final EntryEditDialog owner) {
            this.owner = owner;

            addActionListener(event -> owner.save());
        }
    }

    private static class CancelButton extends JButton {

        final EntryEditDialog owner;

        CancelButton(final EntryEditDialog owner) {
            this.owner = owner;

            addActionListener(event -> {
                if (!owner.isChanged()
                        || Dialogs.showYesNoConfirm(owner.title, Messages.getConfirmItemUpdateText())) {
                    owner.cancel();
                }
            });
        }
    }
}
