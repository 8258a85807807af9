/*
 * Builds the editing form for one ConfigEntry: a name field, items and notes text areas, a title
 * field, nine enum dropdowns each paired with a label of the stored value, and a button handled by
 * SelectAction. When the workspace is not unrestricted, the name, notes and title fields are not
 * editable, the button is disabled and the dropdowns are left out, so only the value labels show.
 * The constructor must call initCombos before selectFrom and addRows, because both use the combo
 * fields. Row labels and formats come from the static TEXTS array, built once at class load.
 * Package-level getters and two static helpers let callers and listeners read the edited values,
 * reach the title field and reapply selections.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Form panel for editing an entry.
 *
 * Fields:
 *  - Name (text field)
 *  - Items (textarea, one item per line)
 *  - Notes (textarea)
 *  - Title (text field)
 *  - One row per enum-backed dropdown
 *
 */
class EntryEditPanel extends BaseDialog {

    /**
     * Set once in the constructor; getEntryName reads its text back.
     */
    private final JTextField nameField;
    /**
     * Assigned in the constructor; getItems still checks it for null before reading.
     */
    private JTextArea itemsArea = null;
    private final JTextArea notesArea;

    /**
     * Short title for this entry.
     */
    private JTextField titleField;

    /**
     * All nine boxes are created in initCombos; selectFrom, addRows and the getters dereference
     * them without null checks.
     */
    private JComboBox<?> kindBox;
    private JComboBox<?> levelBox;
    private JComboBox<?> groupBox;
    private JComboBox<?> stageBox;
    private JComboBox<?> phaseBox;
    private JComboBox<?> shiftBox;
    private JComboBox<?> regionBox;
    private JComboBox<?> priorityBox;
    private JComboBox<?> statusBox;

    /**
     * Texts used for labels and formats, decoded from two packed blocks.
     */
    private static final String[] TEXTS;

    static {
        // Nineteen slots, one per chunk; callers index TEXTS from 0 to 18.
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk of each block has a fixed length; later lengths are read from the
        // packed string itself.
        int chunkLength = 14;
        int mask = 46;
        boolean secondBlock = false;
        // Starts at -1 so the increment at the top of the loop lands on the first character; for
        // later chunks the same increment steps past the length character.
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                // The key cycles through seven constants by position modulo 7, and each character
                // is XORed with the block mask XOR that key, so the effective key depends on both
                // the block and the position within the chunk.
                switch (index % 7) {
                    case 0:
                        key = 123;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 47;
                        break;
                    case 3:
                        key = 64;
                        break;
                    case 4:
                        key = 100;
                        break;
                    case 5:
                        key = 76;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            // Chunks fill the array in order, so a chunk's position in the packed data fixes its
            // TEXTS index.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // pos now points just past the chunk; if characters remain, the one at pos holds the
            // next chunk's length.
            if (pos < packedLength) {
                // The next chunk's length is stored in front of it
                chunkLength = packed.charAt(pos);
                continue;
            }
            // Runs two blocks at most: after the second is used up the loop ends.
            if (secondBlock) {
                break;
            }
            // Continue with the second packed block and its own mask
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 3;
            mask = 25;
            pos = -1;
        }
        TEXTS = decoded;
    }

    /**
     * Create a panel for the given entry. Fields are read-only unless the
     * workspace is unrestricted; an entry without details gets default ones.
     */
    EntryEditPanel( Workspace ws, ConfigEntry entry ) {
        // Editing is allowed only when Workspace.isUnrestricted returns true for this workspace.
        boolean readOnly = ! Workspace.isUnrestricted(ws);
        setBackground(Color.WHITE);
        EntryDetails c = entry.getDetails();
        // Missing details are replaced by defaults and stored back on the entry, so selectFrom and
        // addRows receive non-null details.
        if (c == null) {
            c = EntryDetails.createDefault();
            entry.setDetails(c);
        }

        // Has to precede selectFrom and addRows below, which use the boxes it creates.
        initCombos();

        // Name
        nameField = new JTextField(20);
        nameField.setText(entry.getName());
        nameField.setEditable(! readOnly);
        addRow(TEXTS[17], nameField);

        // Items
        String itemsText = joinItems(entry);
        // Four visible rows by 70 columns, with wrapping at word boundaries.
        itemsArea = new JTextArea(itemsText, 4, 70);
        itemsArea.setLineWrap(true);
        itemsArea.setWrapStyleWord(true);
        itemsArea.setEditable(true);
        addRow(TEXTS[15], new JScrollPane(itemsArea));

        // Label showing the entry's count, only when positive
        int appearances = entry.getCount();
        // Zero or negative counts add no row at all; the count is passed twice to the format.
        if (appearances > 0) {
            addRow(TEXTS[10], new JLabel(String.format(TEXTS[11], appearances, appearances)));
        }

        // Notes
        notesArea = new JTextArea(entry.getNotes(), 5, 70);
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        notesArea.setEditable(! readOnly);
        // Unlike the name, items and title labels, this label text goes through Messages.get.
        addRow(Messages.get( TEXTS[4] ), new JScrollPane(notesArea));

        // Title
        titleField = new JTextField(30);
        if (entry.getDetails() != null) {
            titleField.setText(entry.getDetails().getTitle());
        }
        titleField.setEditable(! readOnly);
        addRow(TEXTS[13], titleField);

        // Pressing Enter in the title field is handled by the listener
        titleField.addActionListener(new TextActionListener( this ));

        // On a non-editable JComboBox, setSelectedItem ignores a value that is not in its list, so
        // such a box keeps its current selection.
        selectFrom( entry.getDetails() );

        // One row per dropdown
        addRows(c, readOnly);

        // The handler gets both the panel and the entry it edits.
        JButton btn = new JButton(TEXTS[3]);
        btn.addActionListener( new SelectAction( this, entry ) );
        btn.setEnabled(! readOnly);
        addRow("", btn);
    }

    /**
     * Initialize the combo boxes used for categorical fields. Values are
     * sourced from the mapped enums
     */
    private void initCombos() {
        // Phase and shift reuse the StageEnum values, matching the StageEnum return type of their
        // getters.
        kindBox = new JComboBox<>(KindEnum.values());
        levelBox = new JComboBox<>(LevelEnum.values());
        groupBox = new JComboBox<>(GroupEnum.values());
        stageBox = new JComboBox<>(StageEnum.values());
        phaseBox = new JComboBox<>(StageEnum.values());
        shiftBox = new JComboBox<>(StageEnum.values());
        regionBox = new JComboBox<>(RegionEnum.values());
        priorityBox = new JComboBox<>(PriorityEnum.values());
        statusBox = new JComboBox<>(StatusEnum.values());
    }

    private String joinItems(ConfigEntry entry) {
        StringBuilder sb = new StringBuilder();
        // Every item, including the last, is followed by a newline: ["a", "b"] becomes "a\nb\n",
        // and an empty list gives "".
        for (String s : entry.getItems()) sb.append(s).append("\n");
        return sb.toString();
    }

    private void addRows(EntryDetails c, boolean readOnly) {
        // Each of the nine rows follows this pattern; the label is formatted from the stored
        // details, not the box, so it keeps showing the saved value while the user changes the
        // selection.
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(kindBox);
        // Kind uses format TEXTS[14]; the other eight rows share TEXTS[12].
        row.add(new JLabel(String.format(TEXTS[14], c.getKind().name())));
        addRow( Messages.get(TEXTS[9]), row);

        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(levelBox);
        row.add(new JLabel(String.format(TEXTS[12], c.getLevel().name())));
        addRow(Messages.get(TEXTS[1]), row);

        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(groupBox);
        row.add(new JLabel(String.format(TEXTS[12], c.getGroup().name())));
        addRow(Messages.get(TEXTS[0]), row);

        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(stageBox);
        row.add(new JLabel(String.format(TEXTS[12], c.getStage().name())));
        addRow(Messages.get(TEXTS[7]), row);

        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(phaseBox);
        row.add(new JLabel(String.format(TEXTS[12], c.getPhase().name())));
        addRow(Messages.get(TEXTS[6]), row);

        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(shiftBox);
        row.add(new JLabel(String.format(TEXTS[12], c.getShift().name())));
        addRow(Messages.get(TEXTS[2]), row);

        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(regionBox);
        row.add(new JLabel(String.format(TEXTS[12], c.getRegion().name())));
        addRow(Messages.get(TEXTS[16]), row);

        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(priorityBox);
        row.add(new JLabel(String.format(TEXTS[12], c.getPriority().name())));
        addRow(Messages.get(TEXTS[18]), row);

        row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.setBackground(Color.WHITE);
        if (! readOnly ) row.add(statusBox);
        row.add(new JLabel(String.format(TEXTS[12], c.getStatus().name())));
        addRow(Messages.get( TEXTS[8] ), row);
    }

    private void selectFrom( EntryDetails c ) {
        // Copies each stored value into its box; called from the constructor and from
        // applySelections.
        kindBox.setSelectedItem(c.getKind());
        levelBox.setSelectedItem(c.getLevel());
        groupBox.setSelectedItem(c.getGroup());
        stageBox.setSelectedItem(c.getStage());
        phaseBox.setSelectedItem(c.getPhase());
        shiftBox.setSelectedItem(c.getShift());
        regionBox.setSelectedItem(c.getRegion());
        priorityBox.setSelectedItem(c.getPriority());
        statusBox.setSelectedItem(c.getStatus());
    }

    String getEntryName() {
        // Returns null only if the field was never created.
        return nameField == null ? null : nameField.getText();
    }

    /**
     * Return the list of items entered by the user, split into lines and
     * stripped of blank lines.
     *
     * @return a list (possibly empty) of non-blank item strings
     */
    List<String> getItems() {
        if (itemsArea == null) return Collections.emptyList();
        String txt = itemsArea.getText();
        // Empty text returns at once, before any splitting.
        if (txt.isEmpty()) return Collections.emptyList();
        ArrayList<String> out = new ArrayList<>();
        // Splits on the pattern in TEXTS[5], trims each piece and drops pieces that trim to
        // nothing, so blank lines and surrounding spaces never reach the list.
        for (String line : txt.split( TEXTS[5] )) {
            if (! line.trim().isEmpty()) out.add(line.trim());
        }
        return out;
    }

    /**
     * Return free-text notes entered by the user.
     *
     * @return notes text (possibly empty)
     */
    String getNotes() {
        // Returns null only if the area was never created, otherwise the text as typed, possibly
        // empty.
        return notesArea == null ? null : notesArea.getText();
    }

    KindEnum getKind() {
        // The cast holds because the box holds only KindEnum values; null comes back if nothing is
        // selected.
        return (KindEnum) kindBox.getSelectedItem();
    }

    LevelEnum getLevel() {
        return (LevelEnum) levelBox.getSelectedItem();
    }

    GroupEnum getGroup() {
        return (GroupEnum) groupBox.getSelectedItem();
    }

    StageEnum getStage() {
        return (StageEnum) stageBox.getSelectedItem();
    }

    StageEnum getPhase() {
        return (StageEnum) phaseBox.getSelectedItem();
    }

    StageEnum getShift() {
        return (StageEnum) shiftBox.getSelectedItem();
    }

    RegionEnum getRegion() {
        return (RegionEnum) regionBox.getSelectedItem();
    }

    PriorityEnum getPriority() {
        return (PriorityEnum) priorityBox.getSelectedItem();
    }

    StatusEnum getStatus() {
        return (StatusEnum) statusBox.getSelectedItem();
    }

    /**
     * Give listeners access to the panel's title field.
     */
    /* package */ static JTextField getTitleField(EntryEditPanel m ) {
        // Static so listeners that hold a panel can read its private title field.
        return m.titleField;
    }

    /**
     * Apply explicit selections to the dropdowns.
     */
    /* package */ static void applySelections( EntryEditPanel m, EntryDetails c ) {
        // Same effect as the constructor's preselection, using the given details instead of the
        // entry's.
        m.selectFrom( c );
    }

}
