/*
 * Edits one rule group in its own frame. The constructor copies the group's labels, tags and
 * aliases into working sets, ticks one checkbox per access flag the group holds, and fills three
 * read-only list areas by filtering global catalogs against those sets; text fields carry name,
 * title and note. Package listeners reach private state through the static bridge methods, and
 * text edits set the modified flag that isChanged reports. save validates the name, writes
 * everything back to the group, notifies the listener with 0 and pops the window; cancel, and save
 * on a read-only project, only notify with 1 and pop.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class RuleEditorDialog {

    /**
     * Heading of the frame and of every warning or error dialog that save raises; joined from the
     * category and a translated key.
     */
    private final String title;
    private final JFrame frame;
    private final Workspace project;
    /**
     * The project, and with it readOnly, is taken from this evaluator once at construction.
     */
    private final BaseEvaluator workspace;
    /**
     * Kept only to be handed out through getOriginal; the dialog itself edits rules.
     */
    private final GroupNode2 original;
    private final GroupNode2 rules;
    /**
     * May be null; receives 0 after a completed save and 1 after cancel or a read-only save.
     */
    private final IndexCallback listener;

    /**
     * One checkbox per access flag, labeled by the flag; the constructor registers each in
     * checkBoxes so save can find the box for a flag value.
     */
    private final JCheckBox prCheckBox = new JCheckBox(AccessFlag.PR.getLabel());
    private final JCheckBox drCheckBox = new JCheckBox(AccessFlag.DR.getLabel());
    private final JCheckBox elCheckBox = new JCheckBox(AccessFlag.EL.getLabel());
    private final JCheckBox imCheckBox = new JCheckBox(AccessFlag.IM.getLabel());
    private final JCheckBox crCheckBox = new JCheckBox(AccessFlag.CR.getLabel());
    private final JCheckBox rcCheckBox = new JCheckBox(AccessFlag.RC.getLabel());
    private final JCheckBox dcCheckBox = new JCheckBox(AccessFlag.DC.getLabel());
    private final JCheckBox mnCheckBox = new JCheckBox(AccessFlag.MN.getLabel());
    private final JCheckBox adCheckBox = new JCheckBox(AccessFlag.AD.getLabel());
    private final JCheckBox awCheckBox = new JCheckBox(AccessFlag.AW.getLabel());
    private final JCheckBox certCheckBox = new JCheckBox(AccessFlag.CERT.getLabel());
    private final JCheckBox stdCheckBox = new JCheckBox(AccessFlag.STD.getLabel());
    private final JCheckBox procCheckBox = new JCheckBox(AccessFlag.PROC.getLabel());

    private final JTextField nameField;
    private final JTextField valueField;
    private final JTextArea listAArea;
    private final JTextArea listBArea;
    private final JTextArea listCArea;
    private final JTextArea noteArea;

    /**
     * Working copies of the group's labels, tags and aliases; the list listeners can change them
     * through the getSelected bridges, and only save writes them back, so cancel leaves the
     * group's sets as they were.
     */
    private final Set<NameNode2> selectedUgs;
    private final Set<AbstractItem> selectedVs;
    private final Set<TreeNode3> selectedGhs;

    /**
     * Turned on by markModified on any text change and never turned off here; isChanged ignores it
     * when read-only.
     */
    private boolean modified = false;
    /**
     * Read from the project once; when true, the text fields are not editable, the remove action
     * is left out and save writes nothing.
     */
    private final boolean readOnly;
    private final Map<AccessFlag, JCheckBox> checkBoxes = new HashMap<>();

    /**
     * Filled by the static block below; entries 2 and 11 serve as layout constraints for the
     * content pane, the others as message keys.
     */
    private static final String[] STRINGS;

    // Decodes the string table.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0018';
        int position = -1;
        outer: while (true) {
            if (source.isEmpty()) break;
            int key = 9;
            position++;
            String chunk = source.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int salt = key;
                int check;
                if (charCount <= 1) {
                    check = 0;
                } else {
                    check = 1;
                }
                while (true) {
                    if (check != 0) {
                        if (limit <= index) {
                            String text = new String(buffer).intern();
                            switch (currentStage) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((position += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(position);
                                        break;
                                    }
                                    STRINGS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((position += chunkLength) < sourceLength) {
                                        chunkLength = source.charAt(position);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = '\b';
                                    position = -1;
                                    break;
                            }
                            key = 29;
                            position++;
                            chunk = source.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        check = 0;
                        continue;
                    }
                    int mixKey = salt;
                    char[] target = buffer;
                    int at = index;
                    while (true) {
                        char current = target[at];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 111;
                                break;
                            case 1:
                                mask = 67;
                                break;
                            case 2:
                                mask = 54;
                                break;
                            case 3:
                                mask = 10;
                                break;
                            case 4:
                                mask = 13;
                                break;
                            case 5:
                                mask = 63;
                                break;
                            default:
                                mask = 112;
                                break;
                        }
                        target[at] = (char) (current ^ (mixKey ^ mask));
                        index++;
                        if (salt != 0) {
                            check = 1;
                            break;
                        }
                        mixKey = salt;
                        target = buffer;
                        at = salt;
                    }
                }
            }
        }
    }

    /**
     * Everything is laid out before pack sizes the frame; then positionWindow places it and the
     * frame is pushed onto the project's window stack, which save and cancel pop.
     */
    public RuleEditorDialog(BaseEvaluator workspace, GroupNode2 original, GroupNode2 rules, IndexCallback listener, String category, GraphicsConfiguration gc) {
        boolean trace = WindowUtils.isTraceEnabled();
        // Maps each flag to its box; save looks boxes up here and skips a flag that has none.
        this.checkBoxes.put(AccessFlag.PR, prCheckBox);
        this.checkBoxes.put(AccessFlag.DR, drCheckBox);
        this.checkBoxes.put(AccessFlag.EL, elCheckBox);
        this.checkBoxes.put(AccessFlag.IM, imCheckBox);
        this.checkBoxes.put(AccessFlag.CR, crCheckBox);
        this.checkBoxes.put(AccessFlag.RC, rcCheckBox);
        this.checkBoxes.put(AccessFlag.DC, dcCheckBox);
        this.checkBoxes.put(AccessFlag.MN, mnCheckBox);
        this.checkBoxes.put(AccessFlag.AD, adCheckBox);
        this.checkBoxes.put(AccessFlag.AW, awCheckBox);
        this.checkBoxes.put(AccessFlag.CERT, certCheckBox);
        this.checkBoxes.put(AccessFlag.STD, stdCheckBox);
        this.checkBoxes.put(AccessFlag.PROC, procCheckBox);

        this.workspace = workspace;
        this.project = workspace.getProject();
        this.readOnly = project.isReadOnly();

        this.original = original;
        this.rules = rules;

        String name = rules.getIdentifier();

        this.listener = listener;

        // New HashSet copies, so edits in the dialog don't touch the group's own sets until save.
        this.selectedUgs = new HashSet<>(rules.getLabels());
        this.selectedVs = new HashSet<>(rules.getTags());
        this.selectedGhs = new HashSet<>(rules.getAliases());

        this.title = ErrorDialogs.joinText(category, translate(STRINGS[3]));
        this.frame = Messages.createFrame(title, gc);
        // The window does nothing on the close button by itself; the ClosePromptListener added
        // next handles the close request instead.
        this.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.frame.addWindowListener(new ClosePromptListener(this, null));

        Container contentPane = frame.getContentPane();
        JPanel inner = new JPanel(new GridPanelLayout(2, 2));
        JScrollPane scroll = new JScrollPane(inner);
        contentPane.add(scroll, STRINGS[2]);
        // One document listener shared by the name, title and note fields, so an edit in any of
        // them marks the dialog modified.
        RuleEditorDocumentListener docAdapter = new RuleEditorDocumentListener(this, null);

        // Ticks the box of each flag in the visit state for which hasAll is true; every other box
        // starts unticked.
        Set<AccessFlag> accessFlags = rules.getVisitState().getFlags();
        for (AccessFlag flag : accessFlags) {
            if (rules.getVisitState().hasAll(flag)) {
                JCheckBox jcb = checkBoxes.get(flag);
                jcb.setSelected(true);
            }
            if (trace) {
                Messages.setArguments(new String[4]);
                break;
            }
        }

        JPanel row0 = new JPanel();
        row0.add(prCheckBox);
        row0.add(drCheckBox);
        row0.add(elCheckBox);
        row0.add(imCheckBox);
        row0.add(crCheckBox);
        row0.add(rcCheckBox);
        row0.add(dcCheckBox);
        row0.add(mnCheckBox);
        row0.add(adCheckBox);
        row0.add(awCheckBox);
        row0.add(certCheckBox);
        row0.add(stdCheckBox);
        row0.add(procCheckBox);
        inner.add(row0);

        // Starts with the group's identifier; save compares the trimmed text against it to decide
        // whether a uniqueness check is needed.
        this.nameField = new JTextField(name, 20);
        nameField.setEditable(!readOnly);
        nameField.getDocument().addDocumentListener(docAdapter);
        inner.add(titledPanel(STRINGS[9], nameField));

        this.valueField = new JTextField(rules.getTitle(), 30);
        valueField.setEditable(!readOnly);
        valueField.getDocument().addDocumentListener(docAdapter);
        inner.add(titledPanel(STRINGS[5], valueField));

        // The three list areas are never editable as text; each shows its working set one entry
        // per line and gets its own mouse listener, and the format bridges let those listeners
        // rebuild the text.
        this.listAArea = new JTextArea(formatSelectedUgs(), 5, 70);
        listAArea.setEditable(false);
        listAArea.addMouseListener(new TextAreaMouseListener(this, null));
        inner.add(titledPanel(STRINGS[10], new JScrollPane(listAArea)));

        this.listBArea = new JTextArea(formatSelectedVs(), 5, 70);
        listBArea.addMouseListener(new ListEditMouseListener(this, null));
        listBArea.setEditable(false);
        inner.add(titledPanel(STRINGS[6], new JScrollPane(listBArea)));

        this.listCArea = new JTextArea(formatSelectedGhs(), 5, 70);
        listCArea.addMouseListener(new ListBMouseListener(this, null));
        listCArea.setEditable(false);
        inner.add(titledPanel(STRINGS[8], new JScrollPane(listCArea)));

        // Note text wraps at word boundaries; editing, dragging and the popup adapter all follow
        // readOnly.
        this.noteArea = new JTextArea(rules.getHint(), 5, 70);
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        noteArea.setEditable(!readOnly);
        noteArea.setDragEnabled(!readOnly);
        noteArea.addMouseListener(new TextPopupMouseAdapter(noteArea, readOnly));
        noteArea.getDocument().addDocumentListener(docAdapter);
        inner.add(titledPanel(STRINGS[4], new JScrollPane(noteArea)));

        // The horizontal glue added first pushes the buttons to the right end; the add action and
        // the factory button are always present, the remove action only when editable.
        final JToolBar jtb = new JToolBar();
        jtb.setFloatable(false);
        jtb.add(Box.createHorizontalGlue());
        jtb.add(new AddRuleAction(this));
        jtb.add(ButtonFactory.create(STRINGS[7]));
        if (!readOnly) {
            jtb.add(new RemoveRuleAction(this));
        }
        contentPane.add(jtb, STRINGS[11]);

        frame.pack();
        WindowUtils.positionWindow(frame);
        WindowStack.push(project, frame);
    }

    /**
     * Walks the global store in its own order and keeps the entries found in the working set, each
     * followed by a newline; with store [a, b, c] and set {c, a} the text is "a\nc\n". Set members
     * missing from the store are left out, and an empty set gives an empty string.
     */
    private String formatSelectedUgs() {
        boolean trace = WindowUtils.isTraceEnabled();
        StringBuilder sb = new StringBuilder();
        nameLoop: for (Iterator<NameNode2> iterator = AppRegistry.getStore().getEntries().iterator(); iterator.hasNext();) {
            NameNode2 name = iterator.next();
            if (selectedUgs.contains(name)) {
                sb.append(name).append('\n');
            }
            if (trace) {
                break nameLoop;
            }
        }
        return sb.toString();
    }

    /**
     * Same filtering as formatSelectedUgs, over the asset catalog's flat list and the tag set.
     */
    private String formatSelectedVs() {
        boolean trace = WindowUtils.isTraceEnabled();
        StringBuilder sb = new StringBuilder();
        assetLoop: for (Asset cachedNode2 : AssetCatalog.getFlatList()) {
            if (selectedVs.contains(cachedNode2)) {
                sb.append(cachedNode2).append('\n');
            }
            if (trace) {
                break assetLoop;
            }
        }
        return sb.toString();
    }

    /**
     * Same filtering, over all registry items and the alias set.
     */
    private String formatSelectedGhs() {
        StringBuilder sb = new StringBuilder();
        boolean trace = WindowUtils.isTraceEnabled();
        itemLoop: for (Iterator<TreeNode3> iterator = AppRegistry.getAllItems().iterator(); iterator.hasNext();) {
            TreeNode3 item = iterator.next();
            if (selectedGhs.contains(item)) {
                sb.append(item).append('\n');
            }
            if (trace) {
                break itemLoop;
            }
        }
        return sb.toString();
    }

    /**
     * Wraps a component in a panel bordered with the translated title; the maximum size is pinned
     * to the preferred size so a layout that honors maximum sizes won't stretch it, and alignmentX
     * 0 aligns it to the left.
     */
    private JComponent titledPanel(String titleKey, JComponent comp) {
        JPanel panel = new JPanel();
        panel.add(comp);
        panel.setBorder(new TitledBorder(translate(titleKey)));
        panel.setMaximumSize(panel.getPreferredSize());
        panel.setAlignmentX(0.0f);
        return panel;
    }

    /**
     * Writes the dialog back into the group in a fixed order: name, title and note, then
     * visit(null), then the ticked flags, then the three sets, then the comment tagging, so each
     * step sees what earlier ones stored.
     */
    private void save() {
        boolean trace = WindowUtils.isTraceEnabled();
        try {
            // Read-only: nothing is written; the listener hears 1, as on cancel, and the window is
            // popped.
            if (readOnly) {
                try {
                    if (listener != null) {
                        listener.accept(1);
                    }
                } catch (Exception ex) {
                    throw unwrap(ex);
                }
                WindowStack.pop(project);
                return;
            }

            try {
                // A name that is blank after trimming raises a warning and returns with the window
                // still open and nothing written.
                String newName = nameField.getText().trim();
                if (newName.isEmpty()) {
                    ErrorDialogs.showWarningFor(title, project, translate(STRINGS[1]));
                    return;
                }

                // Only a changed name is checked against the children of the workspace rule, so
                // keeping the current name never collides with itself; a taken name warns and
                // returns.
                if (!newName.equals(rules.getIdentifier())) {
                    try {
                        if (workspace.getRule().getChild(newName) != null) {
                            ErrorDialogs.showWarningFor(title, project, Messages.format(STRINGS[0], newName));
                            return;
                        }
                    } catch (Exception ex) {
                        throw unwrap(ex);
                    }
                }

                rules.setName(newName);
                rules.setTitle(valueField.getText());
                String hint = noteArea.getText().trim();
                // The trimmed note text is what reaches onRename.
                rules.onRename(hint);
            } catch (Exception ex) {
                ErrorDialogs.reportError(title, (Throwable) ex);
            }

            rules.visit(null);

            applyFlags: {
                // Walks every flag value; a flag without a box is skipped, and only ticked boxes
                // reach accept, so unticked flags are not passed at all.
                for (AccessFlag flag : AccessFlag.values()) {
                    JCheckBox jcb = checkBoxes.get(flag);
                    try {
                        try {
                            if (trace) {
                                break applyFlags;
                            }
                        } catch (Exception ex) {
                            throw unwrap(ex);
                        }
                        if (jcb == null) {
                            continue;
                        }
                        try {
                            if (jcb.isSelected()) {
                                rules.accept(flag);
                            }
                        } catch (Exception ex) {
                            throw unwrap(ex);
                        }
                    } catch (Exception ex) {
                        throw unwrap(ex);
                    }
                }

                // The dialog's own set objects are handed over as they are, after the flags.
                rules.setLabels(selectedUgs);
                rules.setTags(selectedVs);
                rules.setAliases(selectedGhs);

                CommentTagger.buildComment(rules);
                CommentTagger.addFamilyLinks(rules);
            }

            // Reached after a normal save; the listener hears 0, then the window is popped.
            if (listener != null) {
                listener.accept(0);
            }
            WindowStack.pop(project);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Leaves the group untouched; the listener hears 1 and the window is popped.
     */
    private void cancel() {
        if (listener != null) {
            listener.accept(1);
        }
        WindowStack.pop(project);
    }

    private String translate(String key) {
        return Messages.lookup(key);
    }

    /**
     * Always false on a read-only project, whatever was typed.
     */
    private boolean isChanged() {
        return readOnly ? false : modified;
    }

    private void markModified() {
        this.modified = true;
    }

    /**
     * The static bridges below let package classes such as the listeners call private methods and
     * read private fields of a given dialog.
     */
    static void save(RuleEditorDialog dialog) {
        dialog.save();
    }

    static boolean isChanged(RuleEditorDialog dialog) {
        return dialog.isChanged();
    }

    static JFrame getFrame(RuleEditorDialog dialog) {
        return dialog.frame;
    }

    static void cancel(RuleEditorDialog dialog) {
        dialog.cancel();
    }

    static String getTitle(RuleEditorDialog dialog) {
        return dialog.title;
    }

    static void markModified(RuleEditorDialog dialog) {
        dialog.markModified();
    }

    /**
     * Returns the live working set, not a copy; changes made through it are what save writes back.
     */
    static Set getSelectedUgs(RuleEditorDialog dialog) {
        return dialog.selectedUgs;
    }

    static boolean isReadOnly(RuleEditorDialog dialog) {
        return dialog.readOnly;
    }

    static String formatSelectedUgs(RuleEditorDialog dialog) {
        return dialog.formatSelectedUgs();
    }

    static JTextArea getListAArea(RuleEditorDialog dialog) {
        return dialog.listAArea;
    }

    static GroupNode2 getRules(RuleEditorDialog dialog) {
        return dialog.rules;
    }

    static Set getSelectedVs(RuleEditorDialog dialog) {
        return dialog.selectedVs;
    }

    static String formatSelectedVs(RuleEditorDialog dialog) {
        return dialog.formatSelectedVs();
    }

    static JTextArea getListBArea(RuleEditorDialog dialog) {
        return dialog.listBArea;
    }

    static GroupNode2 getOriginal(RuleEditorDialog dialog) {
        return dialog.original;
    }

    static BaseEvaluator getWorkspace(RuleEditorDialog dialog) {
        return dialog.workspace;
    }

    static Set getSelectedGhs(RuleEditorDialog dialog) {
        return dialog.selectedGhs;
    }

    static String formatSelectedGhs(RuleEditorDialog dialog) {
        return dialog.formatSelectedGhs();
    }

    static JTextArea getListCArea(RuleEditorDialog dialog) {
        return dialog.listCArea;
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception unwrap(Exception ex) {
        return ex;
    }

    /**
     * Throws the given throwable as is; the unchecked cast to T lets a checked exception pass
     * without a throws clause. It never returns, and the RuntimeException return type lets callers
     * write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
