/*
 * Builds a frame for editing a Workspace, with three parts: a form of name, path, category and
 * mode controls plus optional stats buttons; a scrollable allocation table; and a toolbar of
 * apply, table-editing, save and cancel actions. The constructor assembles everything and pushes
 * the frame onto WindowStack. Save and cancel both end in finish, which pops the frame and reports
 * 0 or 1 to the optional IndexCallback. Text edits set a dirty flag through DirtyTracker, and
 * hasChanges combines that flag with the combo selections. For a restricted workspace the fields,
 * combos and table are not editable.
 */
package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class ProfileEditDialog {
    private final Workspace profile;
    private final IndexCallback listener;
    private final JFrame frame;
    private final AllocationTablePanel listPanel;
    private final JButton actionButton;
    private final String title;
    /**
     * True for a restricted workspace; then save writes nothing and closes with result 1.
     */
    private final boolean readOnly;
    private final DirtyTracker documentListener;
    /**
     * Set only through markChanged and never reset in this class.
     */
    private boolean dirty = false;
    private JTextField nameField;
    private JTextField pathField;
    /**
     * Both combos are created in buildForm. typeCombo exists even when its row is not shown,
     * because save and hasChanges read it unconditionally.
     */
    private JComboBox<String> modeCombo;
    private JComboBox<Category> typeCombo;
    private static final String[] STRINGS;

    // decodes the packed string table, which is stored in two parts with different keys
    static {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 7;
        int pos = -1;
        int key = 117;
        boolean lastPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                // Each character is XORed with the part key combined with a mask chosen by its
                // position modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, the character at the new position holds the length of the next chunk.
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            // When the first part runs out, the loop restarts on the second part with key 96 and a
            // first chunk length of 12. lastPart then ends the loop once that part is done.
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 12;
            pos = -1;
            key = 96;
            lastPart = true;
        }
        STRINGS = decoded;
    }

    public ProfileEditDialog(Workspace profile, IndexCallback listener, String title, GraphicsConfiguration configuration) {
        boolean flag = WindowUtils.isFlagSet();
        this.profile = profile;
        this.listener = listener;
        this.readOnly = !Workspace.isUnrestricted(profile);
        // One listener instance is shared by both text fields, so edits in either field mark this
        // same dialog dirty.
        this.documentListener = new DirtyTracker(this, null);
        this.title = title;
        this.frame = Messages.createFrame(this.title, configuration);
        // 0 is DO_NOTHING_ON_CLOSE, so the window is not disposed directly; closing is left to
        // SaveOnCloseListener.
        this.frame.setDefaultCloseOperation(0);
        this.frame.addWindowListener(new SaveOnCloseListener(this, null));
        Container cp = this.frame.getContentPane();
        // The form is built while listPanel is still unassigned, so buildForm must not use
        // listPanel.
        cp.add(
            this.buildForm(),
            STRINGS[11]
        );
        this.listPanel = new AllocationTablePanel(profile.getLocale(), ConfigLoader2.getRegistry(), this.readOnly);
        cp.add(new JScrollPane(this.listPanel.getTable()), STRINGS[20]);
        ApplyAction applyAction = new ApplyAction(this);
        this.actionButton = new JButton(applyAction);
        String label = applyAction.getSummary();
        // An apply action with a null or empty summary gets gray. A non-empty summary, or the
        // WindowUtils flag, gives green.
        if (label == null || label.length() == 0) {
            this.actionButton.setBackground(HelpWindow.colorGray);
            if (flag) {
                this.actionButton.setBackground(HelpWindow.colorGreen);
            }
        } else {
            this.actionButton.setBackground(HelpWindow.colorGreen);
        }

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(this.actionButton);
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(this.listPanel.newInsertAction());
        toolBar.add(this.listPanel.newDuplicateAction());
        toolBar.add(Box.createHorizontalStrut(10));
        toolBar.add(this.listPanel.newMoveUpAction());
        toolBar.add(this.listPanel.newMoveDownAction());
        toolBar.add(Box.createHorizontalStrut(10));
        toolBar.add(this.listPanel.newClearAction());
        toolBar.add(this.listPanel.newRemoveAction());
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(new SaveAction(this));
        toolBar.add(ButtonFactory.create(STRINGS[5]));
        toolBar.add(new CancelAction(this));
        cp.add(toolBar, STRINGS[4]);
        WindowUtils.fitToScreen(this.frame);
        // Pushed last, once the frame is complete; finish pops it using the same workspace key.
        WindowStack.push(profile, this.frame);
    }

    private Component buildForm() {
        // Two-column grid: each row adds a label, then a component, then calls nextRow.
        TableBuilder builder = new TableBuilder(2);
        builder.setRowAndColumnHeights(5, 2);
        boolean flag = WindowUtils.isFlagSet();
        builder.parseSpec(new String[] {STRINGS[8], STRINGS[18]});
        builder.addLabel(Messages.translate(STRINGS[0]));
        builder.addLabel(String.format(STRINGS[19], AppRegistry.getLabel(), AppRegistry.getTag(), AppRegistry.getFileName()));
        builder.nextRow();
        this.nameField = new JTextField(this.profile.getName2(), 20);
        this.nameField.setEditable(!this.readOnly);
        this.nameField.getDocument().addDocumentListener(this.documentListener);
        builder.addLabel(Messages.translate(STRINGS[9]));
        builder.addComponent(this.nameField);
        builder.nextRow();
        this.pathField = new JTextField(this.profile.getVersion(), 40);
        this.pathField.setEditable(!this.readOnly);
        this.pathField.getDocument().addDocumentListener(this.documentListener);
        builder.addLabel(Messages.translate(STRINGS[15]));
        builder.addComponent(this.pathField);
        builder.nextRow();
        // The combo is always built and preselected from the clipboard category, but it is added
        // to the form only when the package check passes.
        this.typeCombo = new JComboBox<>(Category.values());
        this.typeCombo.setEnabled(!this.readOnly);
        this.typeCombo.setSelectedItem(this.profile.getClipboard().getCategory());
        if (PlatformFilter.isPackageEnabled(STRINGS[17])) {
            builder.addLabel(Messages.translate(STRINGS[6]));
            builder.addComponent(this.typeCombo);
            builder.nextRow();
        }

        // Mode is kept as a position in Log.getModeNames, so that list's order must match the
        // stored mode index.
        this.modeCombo = new JComboBox<>(Log.getModeNames());
        this.modeCombo.setEnabled(!this.readOnly);
        this.modeCombo.setSelectedIndex(this.profile.getClipboard().getModeIndex());
        builder.addLabel(String.format(STRINGS[1], Messages.translate(STRINGS[10]), Messages.translate(STRINGS[16])));
        builder.addComponent(this.modeCombo);
        builder.nextRow();
        // Stats buttons appear only in non-secondary editions, and only for keys that have
        // configured labels.
        if (!EditionConfig.isSecondary()) {
            if (ConfigNode.hasLabel(STRINGS[12])) {
                // Each button is built in its own try, so a failure is logged and the rest of the
                // form still appears.
                try {
                    JButton firstButton = new JButton();
                    ButtonAction firstAction = new ButtonAction(this, STRINGS[2], firstButton);
                    firstButton.setAction(firstAction);
                    // Gray when every value in the stats section is empty; green otherwise, or
                    // when the flag is set. ButtonColorUpdater applies the same rule later.
                    if (HelpWindow.allValuesEmpty(this.profile.getStats().getSection(STRINGS[2]))) {
                        firstButton.setBackground(HelpWindow.colorGray);
                        if (flag) {
                            firstButton.setBackground(HelpWindow.colorGreen);
                        }
                    } else {
                        firstButton.setBackground(HelpWindow.colorGreen);
                    }

                    builder.addLabel(ConfigNode.require(STRINGS[2]).getLabel());
                    builder.addComponent(firstButton);
                    builder.nextRow();
                } catch (Exception ex) {
                    AppLog.wrap(ex);
                }
            }

            if (ConfigNode.hasLabel(STRINGS[13])) {
                try {
                    JButton secondButton = new JButton();
                    ButtonAction secondAction = new ButtonAction(this, STRINGS[14], secondButton);
                    secondButton.setAction(secondAction);
                    if (HelpWindow.allValuesEmpty(this.profile.getStats().getSection(STRINGS[14]))) {
                        secondButton.setBackground(HelpWindow.colorGray);
                        if (flag) {
                            secondButton.setBackground(HelpWindow.colorGreen);
                        }
                    } else {
                        secondButton.setBackground(HelpWindow.colorGreen);
                    }

                    builder.addLabel(ConfigNode.require(STRINGS[14]).getLabel());
                    builder.addComponent(secondButton);
                    builder.nextRow();
                } catch (Exception ex) {
                    AppLog.wrap(ex);
                }
            }
        }

        JPanel panel = builder.getPanel();
        // 20 pixels of empty border above, 10 on each other side.
        panel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));
        return panel;
    }

    private void save() {
        if (this.readOnly) {
            this.finish(1);
        } else {
            String name = this.nameField.getText().trim();
            // A name that is blank after trimming, e.g. "   ", shows a warning. finish is not
            // called, so the dialog stays open.
            if (name.length() == 0) {
                ErrorDialogs.showWarningFor(Messages.translate(STRINGS[3]), this.profile, Messages.translate(STRINGS[7]));
            } else {
                this.profile.setName(name);
                this.profile.setVersion(this.pathField.getText().trim());
                // Commits any cell still being edited, so that getSource includes it.
                this.listPanel.stopEditing();
                this.profile.setProfile(this.listPanel.getSource());
                Category clipboard = (Category)this.typeCombo.getSelectedItem();
                // Stores the category's code, while hasChanges compares the Category returned by
                // getCategory.
                this.profile.getClipboard().setCategory(clipboard.getCode());
                // Mode is saved as decimal text of the index, e.g. index 2 becomes "2".
                this.profile.getClipboard().setMode(String.valueOf(this.modeCombo.getSelectedIndex()));
                this.profile.markDirty();
                this.finish(0);
            }
        }
    }

    private void cancel() {
        this.finish(1);
    }

    /**
     * Common exit: pops the frame from WindowStack first, then notifies the listener if there is
     * one. Result 0 means saved; 1 means cancelled or read-only.
     */
    private void finish(int result) {
        WindowStack.pop(this.profile);
        if (this.listener != null) {
            this.listener.accept(result);
        }
    }

    /**
     * A read-only dialog never reports changes. Otherwise any of these counts as a change: a
     * different category object, a different mode index, the dirty flag, or
     * listPanel.isReadOnly().
     */
    private boolean hasChanges() {
        if (this.readOnly) {
            return false;
        } else if (this.typeCombo.getSelectedItem() != this.profile.getClipboard().getCategory()) {
            return true;
        } else if (this.modeCombo.getSelectedIndex() != this.profile.getClipboard().getModeIndex()) {
            return true;
        } else {
            return this.dirty || this.listPanel.isReadOnly();
        }
    }

    private void markChanged() {
        this.dirty = true;
    }

    /**
     * Static accessors let companion classes in the package, such as DirtyTracker and
     * ButtonColorUpdater, reach this dialog's private state and actions.
     */
    static JTextField getNameField(ProfileEditDialog dialog) {
        return dialog.nameField;
    }

    static Workspace getProfile(ProfileEditDialog dialog) {
        return dialog.profile;
    }

    static boolean isReadOnly(ProfileEditDialog dialog) {
        return dialog.readOnly;
    }

    static JFrame getFrame(ProfileEditDialog dialog) {
        return dialog.frame;
    }

    static JButton getActionButton(ProfileEditDialog dialog) {
        return dialog.actionButton;
    }

    static void performSave(ProfileEditDialog dialog) {
        dialog.save();
    }

    static boolean checkChanges(ProfileEditDialog dialog) {
        return dialog.hasChanges();
    }

    static void performCancel(ProfileEditDialog dialog) {
        dialog.cancel();
    }

    static String getTitle(ProfileEditDialog dialog) {
        return dialog.title;
    }

    static void notifyChanged(ProfileEditDialog dialog) {
        dialog.markChanged();
    }

    static JTextField getPathField(ProfileEditDialog dialog) {
        return dialog.pathField;
    }
}
