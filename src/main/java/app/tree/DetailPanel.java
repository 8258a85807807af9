package app.tree;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Output panel of known item described by multiple attributes.
 *
 */
public class DetailPanel extends JPanel {
    /**
     * Mode: each attribute in own area.
     */
    public static int modeFirst;

    /**
     * Mode: each column in own area.
     */
    public static int modeSecond;

    /**
     * Workspace.
     */
    private final Workspace owner;

    /**
     * Item.
     */
    private final TreeItem item;

    /**
     * Current display mode.
     */
    private int mode;

    /**
     * Ordered attributes of item.
     */
    private final List<ItemAttribute> attributes = new ArrayList<>();

    /**
     * Ordered columns.
     */
    private final List<ResultColumn> columns;

    /**
     * Entries by index.
     */
    private final Map<Integer, ResultEntry> entries;

    /**
     * Whether changes are not permitted.
     */
    private final boolean readOnly;

    /**
     * Denote the text pane as a field.
     */
    private final JEditorPane textPane;

    /**
     * Creates one entry for each combination of attribute and column and lays out the panel.
     *
     * @param workspace the workspace of the item.
     * @param entry     the displayed item.
     * @param value     the initial display mode.
     * @param modified  whether editing is requested.
     */
    DetailPanel(final Workspace workspace, final TreeItem entry, final int value, final boolean modified) {
        super(new BorderLayout());
        final boolean fastPath = AppConfig.isFastPath();
        columns = new ArrayList<>();
        entries = new HashMap<>();
        owner = workspace;
        item = entry;
        mode = value;
        readOnly = !Workspace.isUnrestricted(workspace) || !modified;
        attributes.addAll(workspace.getAllItems());
        columns.add(ResultColumn.NONE);
        columns.addAll(workspace.getModuleLoader().getColumns());
        JComponent head = null;
        for (final ItemAttribute name : attributes) {
            if (fastPath) {
                head = this;
                break;
            }
            for (final ResultColumn column : columns) {
                entries.put(entries.size(), new ResultEntry(this, name, column));
            }
        }
        if (head == null) {
            head = makeHead(entry);
        }
        add(head, strings[11]);
        textPane = new JEditorPane(strings[4], buildText());
        textPane.setEditable(false);
        add(new JScrollPane(textPane), strings[29]);
        if (!readOnly) {
            textPane.addHyperlinkListener(new HyperlinkActivationListener(this, null));
        }
        textPane.setCaretPosition(0);
    }

    /**
     * Layout frame. It displays the item and the mode switch.
     *
     * @param detail displayed detail entry.
     * @return assembled component.
     */
    private JComponent makeHead(final TreeItem detail) {
        final JPanel result = new JPanel(new GridPanelLayout(0, 3));
        String values = "";
        final ItemGroup delegate = detail.getDelegate();
        if (delegate != null) {
            values += delegate.getRegistry().toString() + '\n';
        }
        values += detail + '\n';
        final JTextArea textFrame = new JTextArea(values);
        textFrame.setLineWrap(true);
        textFrame.setWrapStyleWord(true);
        textFrame.setEditable(false);
        textFrame.setBackground(AppConfig.background);
        result.add(textFrame);
        if (VersionUtil.isVersionAtLeast(2021, 2)) {
            final JPanel checkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            final ButtonGroup group = new ButtonGroup();
            final JRadioButton first = new JRadioButton(Messages.get(strings[17]));
            final JRadioButton second = new JRadioButton(Messages.get(strings[24]));
            group.add(first);
            group.add(second);
            checkPanel.add(first);
            checkPanel.add(second);
            if (mode == modeFirst) {
                first.setSelected(true);
            }
            if (mode == modeSecond) {
                second.setSelected(true);
            }
            first.addActionListener(event -> {
                mode = modeFirst;
                textPane.setText(buildText());
            });
            second.addActionListener(event -> {
                mode = modeSecond;
                textPane.setText(buildText());
            });
            result.add(checkPanel);
        }
        return result;
    }

    /**
     * Header and body to display.
     *
     * @return compiled output text.
     */
    private String buildText() {
        final int levels = PreferenceStore.getStoredLevel();
        final String search = PreferenceStore.getStoredName();
        final StringBuilder buffer = new StringBuilder();
        buffer.append(strings[18]);
        buffer.append(strings[6]);
        buffer.append(String.format(strings[12], Messages.applyCase(strings[36], TextCase.Title)));
        buffer.append(strings[23]);
        buffer.append(String.format(strings[38], levels, search));
        buffer.append(String.format(strings[8], 2 * levels));
        buffer.append(strings[39]);
        buffer.append(strings[22]);
        buffer.append(strings[0]);
        buffer.append(strings[1]);
        buffer.append(strings[34]);
        buffer.append(strings[7]);
        buffer.append(strings[2]);
        buffer.append(strings[28]);
        buffer.append(strings[26]);
        buffer.append(strings[33]);
        if (mode == modeFirst) {
            appendByAttribute(buffer);
        }
        if (mode == modeSecond) {
            appendByColumn(buffer);
        }
        buffer.append(strings[3]);
        buffer.append(strings[21]);
        return buffer.toString();
    }

    /**
     * Appends the entries grouped by attribute.
     *
     * @param buffer used character sequence.
     */
    private void appendByAttribute(final StringBuilder buffer) {
        final boolean fastPath = AppConfig.isFastPath();
        if (attributes.size() == 1) {
            appendSingle(buffer);
            return;
        }
        loop:
        for (final ItemAttribute name : attributes) {
            buffer.append(strings[19]).append(name.toString()).append(strings[5]);
            for (final ResultColumn column : columns) {
                final int index = indexOf(name, column);
                buffer.append(strings[27]);
                buffer.append(String.format(strings[14], index)).append(column.toString()).append(strings[25]);
                buffer.append(strings[5]);
                final String value = ResultEntry.getText(entries.get(index));
                if (fastPath) {
                    break loop;
                }
                if (value != null && value.length() > 0) {
                    buffer.append(strings[13]);
                    buffer.append(String.format(strings[15], index));
                    buffer.append(value);
                    buffer.append(strings[25]);
                    buffer.append(strings[5]);
                }
            }
            buffer.append(strings[16]);
            if (fastPath) {
                break;
            }
        }
    }

    /**
     * Appends the entries of the only attribute. No different modes.
     *
     * @param buffer used character sequence.
     */
    private void appendSingle(final StringBuilder buffer) {
        final boolean fastPath = AppConfig.isFastPath();
        final ItemAttribute name = attributes.get(0);
        for (final ResultColumn column : columns) {
            final int index = indexOf(name, column);
            buffer.append(strings[35]);
            buffer.append(String.format(strings[31], index)).append(column.toString()).append(strings[10]);
            buffer.append(strings[37]);
            final String value = ResultEntry.getText(entries.get(index));
            if (value != null && value.length() > 0) {
                buffer.append(strings[20]);
                buffer.append(String.format(strings[30], index));
                buffer.append(value);
                buffer.append(strings[25]);
                buffer.append(strings[5]);
            }
            if (fastPath) {
                break;
            }
        }
    }

    /**
     * Appends the entries grouped by column.
     *
     * @param buffer used character sequence.
     */
    private void appendByColumn(final StringBuilder buffer) {
        final boolean fastPath = AppConfig.isFastPath();
        if (attributes.size() == 1) {
            appendSingle(buffer);
            return;
        }
        loop:
        for (final ResultColumn column : columns) {
            buffer.append(strings[19]).append(column.toString()).append(strings[5]);
            for (final ItemAttribute name : attributes) {
                final int index = indexOf(name, column);
                buffer.append(strings[27]);
                buffer.append(String.format(strings[14], index)).append(name.toString()).append(strings[25]);
                buffer.append(strings[5]);
                final String value = ResultEntry.getText(entries.get(index));
                if (fastPath) {
                    break loop;
                }
                if (value != null && value.length() > 0) {
                    buffer.append(strings[32]);
                    buffer.append(String.format(strings[15], index));
                    buffer.append(value);
                    buffer.append(strings[25]);
                    buffer.append(strings[5]);
                }
            }
            buffer.append(strings[9]);
            if (fastPath) {
                break;
            }
        }
    }

    /**
     * Get the index of combination of given attribute and column.
     *
     * @param name   given attribute.
     * @param column common column.
     * @return index of the entries, primitive -1 (otherwise) for absence.
     */
    private int indexOf(final ItemAttribute name, final ResultColumn column) {
        final boolean slowPath = AppConfig.isSlowPath();
        for (final Integer first : entries.keySet()) {
            final ResultEntry entry = entries.get(first);
            if (ResultEntry.getKey(entry) == name && ResultEntry.getSettings(entry) == column) {
                return first;
            }
            if (!slowPath) {
                break;
            }
        }
        return -1;
    }

    /**
     * Save all changed entries.
     */
    public void saveEntries() {
        final boolean slowPath = AppConfig.isSlowPath();
        for (final ResultEntry entry : entries.values()) {
            if (ResultEntry.isModified(entry)) {
                owner.getCursorState().recordChange(
                        ResultEntry.getKey(entry), item, ResultEntry.getSettings(entry), ResultEntry.getText(entry));
            }
            if (!slowPath) {
                break;
            }
        }
    }

    /**
     * Entries of the given panel.
     *
     * @param panel the panel.
     * @return entries by index.
     */
    static Map<Integer, ResultEntry> entriesOf(final DetailPanel panel) {
        return panel.entries;
    }

    /**
     * Text pane of the given panel.
     *
     * @param panel the panel.
     * @return text pane.
     */
    static JEditorPane textPaneOf(final DetailPanel panel) {
        return panel.textPane;
    }

    /**
     * Workspace of the given panel.
     *
     * @param panel the panel.
     * @return workspace.
     */
    static Workspace ownerOf(final DetailPanel panel) {
        return panel.owner;
    }

    /**
     * Freshly built text of the given panel.
     *
     * @param panel the panel.
     * @return output text.
     */
    static String textOf(final DetailPanel panel) {
        return panel.buildText();
    }

    /**
     * Item of the given panel.
     *
     * @param panel the panel.
     * @return item.
     */
    static TreeItem itemOf(final DetailPanel panel) {
        return panel.item;
    }

    /**
     * Whether the given panel permits no changes.
     *
     * @param panel the panel.
     * @return true if read only.
     */
    static boolean isReadOnly(final DetailPanel panel) {
        return panel.readOnly;
    }

    /**
     * Unscrambled literals.
     */
    private static final String[] strings;

    static {
        final String[] strings0 = new String[40];
        int stringsNo = 0;
        String scrambled = "";
        int numberOfChars = scrambled.length();
        int partLength = '9';
        int i = -1;
        int key = 60;
        boolean secondPart = false;
        while (true) {
            if (scrambled.isEmpty()) break;
            final char[] chars = scrambled.substring(++i, i + partLength).toCharArray();
            int n = 0;
            do {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 71;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 53;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 93;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            strings0[stringsNo++] = new String(chars).intern();
            i += partLength;
            if (i < numberOfChars) {
                // each following part is preceded by its length
                partLength = scrambled.charAt(i);
                continue;
            }
            if (secondPart) {
                break;
            }
            scrambled = "";
            numberOfChars = scrambled.length();
            partLength = '>';
            i = -1;
            key = 55;
            secondPart = true;
        }
        strings = strings0;
        modeFirst = 0;
        modeSecond = 1;
    }
}
