package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel with 11 classification dropdowns + summary for ConfigEntry editing.
 */
class RecordEditorPanel extends JPanel {

    private JTextField titleField;
    private JTextArea notesArea;
    private JTextArea summaryArea;
    private JTextField identifierField;
    private JTextField referenceField;
    private JComboBox<Category> categoryCombo;
    private JComboBox<Kind2> kindCombo;
    private JComboBox<Status2> statusCombo;
    private JComboBox<Phase> phaseCombo;
    private JComboBox<Tier> tierCombo;
    private JComboBox<Mode> leftModeCombo;
    private JComboBox<Mode> rightModeCombo;
    private JComboBox<Mode> centerModeCombo;
    private JComboBox<Score> gradeCombo;
    private JComboBox<Shape2> shapeCombo;
    private JComboBox<Style> styleCombo;
    private final ItemSettings2 originalSettings;
    private ItemSettings2 settings;
    private final JLabel nameLabel = new JLabel();
    private final JLabel widthLabel = new JLabel();
    private final JLabel heightLabel = new JLabel();
    private final JLabel depthLabel = new JLabel();
    private final JLabel areaLabel = new JLabel();
    private final JLabel ratioLabel = new JLabel();
    private final JLabel totalLabel = new JLabel();
    private final int unitIndex;

    private void createComboBoxes() {
        categoryCombo = new JComboBox<>(Category.values());
        categoryCombo.addActionListener(e -> {
            settings.setCategory((Category) categoryCombo.getSelectedItem());
            refreshValueLabels();
        });

        kindCombo = new JComboBox<>(Kind2.values());
        kindCombo.addActionListener(e -> {
            settings.setKind((Kind2) kindCombo.getSelectedItem());
            refreshValueLabels();
        });

        statusCombo = new JComboBox<>(Status2.values());
        statusCombo.addActionListener(e -> {
            settings.setStatus((Status2) statusCombo.getSelectedItem());
            refreshValueLabels();
        });

        phaseCombo = new JComboBox<>(Phase.values());
        phaseCombo.addActionListener(e -> {
            settings.setPhase((Phase) phaseCombo.getSelectedItem());
            refreshValueLabels();
        });

        tierCombo = new JComboBox<>(Tier.values());
        tierCombo.addActionListener(e -> {
            settings.setTier((Tier) tierCombo.getSelectedItem());
            refreshValueLabels();
        });

        leftModeCombo = new JComboBox<>(Mode.values());
        leftModeCombo.addActionListener(e -> {
            settings.setLeftMode((Mode) leftModeCombo.getSelectedItem());
            refreshValueLabels();
        });

        rightModeCombo = new JComboBox<>(Mode.values());
        rightModeCombo.addActionListener(e -> {
            settings.setRightMode((Mode) rightModeCombo.getSelectedItem());
            refreshValueLabels();
        });

        centerModeCombo = new JComboBox<>(Mode.values());
        centerModeCombo.addActionListener(e -> {
            settings.setCenterMode((Mode) centerModeCombo.getSelectedItem());
            refreshValueLabels();
        });

        gradeCombo = new JComboBox<>(Score.values());
        gradeCombo.addActionListener(e -> {
            settings.setGrade((Score) gradeCombo.getSelectedItem());
            refreshValueLabels();
        });

        shapeCombo = new JComboBox<>(Shape2.values());
        shapeCombo.addActionListener(e -> {
            settings.setShape((Shape2) shapeCombo.getSelectedItem());
            refreshValueLabels();
        });

        styleCombo = new JComboBox<>(Style.values());
        styleCombo.addActionListener(e -> {
            settings.setStyle((Style) styleCombo.getSelectedItem());
            refreshValueLabels();
        });
    }

    private void refreshValueLabels() {
        if (referenceField != null) {
            referenceField.setText(this.settings.getCode());
        }
        this.nameLabel.setText(this.settings.getCode());
        final EntityMeasure measure = this.settings.getMeasure();
        this.widthLabel.setText(String.format(RecordEditorPanel.textTable[38], measure.width));
        this.heightLabel.setText(String.format(RecordEditorPanel.textTable[32], measure.height));
        this.depthLabel.setText(String.format(RecordEditorPanel.textTable[32], measure.depth));
        this.areaLabel.setText(String.format(RecordEditorPanel.textTable[32], this.settings.valueAt(measure.width)));
        final Measure ms = Measure.of(this.settings.getBasis());
        this.ratioLabel.setText(String.format(RecordEditorPanel.textTable[34], ms.format(this.unitIndex)));
        this.totalLabel.setText(String.format(RecordEditorPanel.textTable[26], this.settings.countOf(EntryRegistry2.getVoidEntry()), this.settings.countOf(EntryRegistry2.getBlankEntry()), this.settings.countOf(EntryRegistry2.getNullEntry())));
    }

    RecordEditorPanel(final Workspace state, final ConfigEntry configEntry) {
        super(new BorderLayout());
        final int flowFlag = Flags.current();
        final boolean readOnly = !Workspace.isUnrestricted(state);
        this.setBackground(Color.WHITE);
        if (configEntry.getSettings() == null) {
            this.settings = ItemSettings2.createDefault();
            configEntry.setSettings(this.settings);
            if (flowFlag == 0) {
                this.settings = configEntry.getSettings();
            }
        } else {
            this.settings = configEntry.getSettings();
        }
        this.originalSettings = new ItemSettings2(this.settings);
        this.unitIndex = state.getDisplaySettings().getUnitIndex();
        this.createComboBoxes();
        final JPanel topPanel = this.buildTopPanel(configEntry, readOnly);
        this.add(topPanel, RecordEditorPanel.textTable[30]);
        this.add(this.buildSettingsPanel(this.settings, readOnly), RecordEditorPanel.textTable[20]);
        final JButton resetBtn = new JButton(RecordEditorPanel.textTable[10]);
        resetBtn.addActionListener(new ResetAction2(this));
        resetBtn.setEnabled(!readOnly);
        this.add(resetBtn, RecordEditorPanel.textTable[3]);
        this.resetToOriginal();
    }

    private JPanel buildTopPanel(ConfigEntry configEntry, final boolean readOnly) {
        final BaseDialog form = new BaseDialog();
        form.setBackground(Color.WHITE);
        this.titleField = new JTextField(20);
        this.titleField.setText(configEntry.getTitle());
        this.titleField.setEditable(!readOnly);
        form.addRow(RecordEditorPanel.textTable[22], this.titleField);
        if (configEntry.getIdentifier() != null) {
            this.identifierField = new JTextField(configEntry.getIdentifier().toString());
            this.identifierField.setEditable(false);
            form.addRow(Messages.translate(RecordEditorPanel.textTable[8]), this.identifierField);
        }
        this.notesArea = new JTextArea(this.joinNotes(configEntry), 4, 70);
        this.notesArea.setLineWrap(true);
        this.notesArea.setWrapStyleWord(true);
        this.notesArea.setEditable(true);
        form.addRow(RecordEditorPanel.textTable[12], new JScrollPane(this.notesArea));
        final int noteCount = configEntry.getNoteCount();
        if (noteCount > 0) {
            form.addRow(RecordEditorPanel.textTable[29], new JLabel(String.format(RecordEditorPanel.textTable[11], noteCount, noteCount)));
        }
        this.summaryArea = new JTextArea(configEntry.getSummary(), 5, 70);
        this.summaryArea.setLineWrap(true);
        this.summaryArea.setWrapStyleWord(true);
        this.summaryArea.setEditable(!readOnly);
        form.addRow(Messages.translate(RecordEditorPanel.textTable[9]), new JScrollPane(this.summaryArea));
        this.referenceField = new JTextField(30);
        if (configEntry.getSettings() != null) {
            this.referenceField.setText(configEntry.getSettings().getCode());
        }
        this.referenceField.setEditable(!readOnly);
        form.addRow(RecordEditorPanel.textTable[5], this.referenceField);
        this.referenceField.addActionListener(e -> {
            final ItemSettings2 parsed = ItemSettings2.parse("", RecordEditorPanel.this.referenceField.getText());
            if (parsed != null) {
                RecordEditorPanel.this.applySettings(parsed);
            }
        });
        return form;
    }

    private String joinNotes(final ConfigEntry configEntry) {
        final int flowFlag = Flags.alternate();
        final StringBuilder sb = new StringBuilder();
        final Iterator<String> iterator = configEntry.getNotes().iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next()).append("\n");
            if (flowFlag != 0) {
                break;
            }
        }
        return sb.toString();
    }

    private JPanel buildSettingsPanel(final ItemSettings2 itemSettings, final boolean readOnly) {
        final TableBuilder builder = new TableBuilder(2);
        builder.setRowAndColumnHeights(15, 10);
        builder.parseSpec(RecordEditorPanel.textTable[15], RecordEditorPanel.textTable[23]);
        builder.addComponent(this.buildPrimaryCombos(itemSettings, readOnly));
        builder.addComponent(this.buildSecondaryCombos(itemSettings, readOnly));
        builder.nextRow();
        builder.addComponent(this.buildTertiaryCombos(itemSettings, readOnly));
        builder.addComponent(this.buildStatsPanel());
        builder.nextRow();
        final JPanel p = builder.getPanel();
        p.setBackground(Color.WHITE);
        p.setBorder(BorderFactory.createEmptyBorder(10, 100, 10, 10));
        return p;
    }

    private JPanel buildPrimaryCombos(final ItemSettings2 itemSettings, final boolean readOnly) {
        final TableBuilder builder = new TableBuilder(2);
        final int flowFlag = Flags.current();
        builder.setRowAndColumnHeights(5, 2);
        builder.parseSpec(RecordEditorPanel.textTable[0], RecordEditorPanel.textTable[21]);
        builder.addComponentSpanning(2, new JLabel(RecordEditorPanel.textTable[2]));
        builder.nextRow();
        builder.addLabel(Category.getLabel());
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[18], itemSettings.getCategory().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.categoryCombo);
            }
        } else {
            builder.addComponent(this.categoryCombo);
        }
        builder.nextRow();
        builder.addLabel(Kind2.getLabel());
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getKind().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.kindCombo);
            }
        } else {
            builder.addComponent(this.kindCombo);
        }
        builder.nextRow();
        builder.addLabel(Status2.getLabel());
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getStatus().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.statusCombo);
            }
        } else {
            builder.addComponent(this.statusCombo);
        }
        builder.nextRow();
        builder.addLabel(Phase.getLabel());
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getPhase().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.phaseCombo);
            }
        } else {
            builder.addComponent(this.phaseCombo);
        }
        builder.nextRow();
        builder.addLabel(Tier.getLabel());
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getTier().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.tierCombo);
            }
        } else {
            builder.addComponent(this.tierCombo);
        }
        builder.nextRow();
        final JPanel p = builder.getPanel();
        p.setBackground(Color.WHITE);
        return p;
    }

    private JPanel buildSecondaryCombos(final ItemSettings2 itemSettings, final boolean readOnly) {
        final TableBuilder builder = new TableBuilder(2);
        builder.setRowAndColumnHeights(5, 2);
        final int flowFlag = Flags.current();
        builder.parseSpec(RecordEditorPanel.textTable[0], RecordEditorPanel.textTable[21]);
        builder.addComponentSpanning(2, new JLabel(RecordEditorPanel.textTable[33]));
        builder.nextRow();
        builder.addLabel(Messages.translate(RecordEditorPanel.textTable[35]));
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getLeftMode().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.leftModeCombo);
            }
        } else {
            builder.addComponent(this.leftModeCombo);
        }
        builder.nextRow();
        builder.addLabel(Messages.translate(RecordEditorPanel.textTable[37]));
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getRightMode().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.rightModeCombo);
            }
        } else {
            builder.addComponent(this.rightModeCombo);
        }
        builder.nextRow();
        builder.addLabel(Messages.translate(RecordEditorPanel.textTable[28]));
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getCenterMode().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.centerModeCombo);
            }
        } else {
            builder.addComponent(this.centerModeCombo);
        }
        builder.nextRow();
        final JPanel p = builder.getPanel();
        p.setBackground(Color.WHITE);
        return p;
    }

    private JPanel buildTertiaryCombos(final ItemSettings2 itemSettings, final boolean readOnly) {
        final TableBuilder builder = new TableBuilder(2);
        builder.setRowAndColumnHeights(5, 2);
        builder.parseSpec(RecordEditorPanel.textTable[0], RecordEditorPanel.textTable[21]);
        builder.addComponentSpanning(2, new JLabel(RecordEditorPanel.textTable[16]));
        final int flowFlag = Flags.current();
        builder.nextRow();
        builder.addLabel(Score.getLabel());
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getGrade().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.gradeCombo);
            }
        } else {
            builder.addComponent(this.gradeCombo);
        }
        builder.nextRow();
        builder.addLabel(Shape2.getLabel());
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getShape().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.shapeCombo);
            }
        } else {
            builder.addComponent(this.shapeCombo);
        }
        builder.nextRow();
        builder.addLabel(Style.getLabel());
        if (readOnly) {
            builder.addLabel(String.format(RecordEditorPanel.textTable[7], itemSettings.getStyle().name()));
            if (flowFlag == 0) {
                builder.addComponent(this.styleCombo);
            }
        } else {
            builder.addComponent(this.styleCombo);
        }
        builder.nextRow();
        final JPanel p = builder.getPanel();
        p.setBackground(Color.WHITE);
        return p;
    }

    private JPanel buildStatsPanel() {
        final TableBuilder builder = new TableBuilder(2);
        builder.setRowAndColumnHeights(5, 2);
        builder.parseSpec(RecordEditorPanel.textTable[24], RecordEditorPanel.textTable[25]);
        builder.addLabel(RecordEditorPanel.textTable[27]);
        builder.addComponent(this.nameLabel);
        builder.nextRow();
        builder.addLabel(RecordEditorPanel.textTable[14]);
        builder.addComponent(this.widthLabel);
        builder.nextRow();
        builder.addLabel(RecordEditorPanel.textTable[13]);
        builder.addComponent(this.heightLabel);
        builder.nextRow();
        builder.addLabel(RecordEditorPanel.textTable[19]);
        builder.addComponent(this.depthLabel);
        builder.nextRow();
        builder.addLabel(RecordEditorPanel.textTable[17]);
        builder.addComponent(this.areaLabel);
        builder.nextRow();
        builder.addLabel(RecordEditorPanel.textTable[1] + Messages.translate(RecordEditorPanel.textTable[4]) + "");
        builder.addComponent(this.ratioLabel);
        builder.nextRow();
        builder.addLabel(RecordEditorPanel.textTable[36] + Messages.translate(RecordEditorPanel.textTable[31]) + "");
        builder.addComponent(this.totalLabel);
        builder.nextRow();
        this.refreshValueLabels();
        final JPanel p = builder.getPanel();
        p.setBackground(Color.WHITE);
        return p;
    }

    private void applySettings(final ItemSettings2 itemSettings) {
        this.categoryCombo.setSelectedItem(itemSettings.getCategory());
        this.kindCombo.setSelectedItem(itemSettings.getKind());
        this.statusCombo.setSelectedItem(itemSettings.getStatus());
        this.phaseCombo.setSelectedItem(itemSettings.getPhase());
        this.tierCombo.setSelectedItem(itemSettings.getTier());
        this.leftModeCombo.setSelectedItem(itemSettings.getLeftMode());
        this.rightModeCombo.setSelectedItem(itemSettings.getRightMode());
        this.centerModeCombo.setSelectedItem(itemSettings.getCenterMode());
        this.gradeCombo.setSelectedItem(itemSettings.getGrade());
        this.shapeCombo.setSelectedItem(itemSettings.getShape());
        this.styleCombo.setSelectedItem(itemSettings.getStyle());
    }

    private void resetToOriginal() {
        this.categoryCombo.setSelectedItem(this.originalSettings.getCategory());
        this.kindCombo.setSelectedItem(this.originalSettings.getKind());
        this.statusCombo.setSelectedItem(this.originalSettings.getStatus());
        this.phaseCombo.setSelectedItem(this.originalSettings.getPhase());
        this.tierCombo.setSelectedItem(this.originalSettings.getTier());
        this.leftModeCombo.setSelectedItem(this.originalSettings.getLeftMode());
        this.rightModeCombo.setSelectedItem(this.originalSettings.getRightMode());
        this.centerModeCombo.setSelectedItem(this.originalSettings.getCenterMode());
        this.gradeCombo.setSelectedItem(this.originalSettings.getGrade());
        this.shapeCombo.setSelectedItem(this.originalSettings.getShape());
        this.styleCombo.setSelectedItem(this.originalSettings.getStyle());
    }

    String getTitle() {
        if (this.titleField == null) {
            return null;
        }
        return this.titleField.getText();
    }

    List<String> getNoteLines() {
        final int flowFlag = Flags.current();
        if (this.notesArea == null) {
            return Collections.emptyList();
        }
        final String text = this.notesArea.getText();
        if (text.isEmpty()) {
            return Collections.emptyList();
        }
        final List<String> notes = new ArrayList<>();
        for (final String line : text.split(RecordEditorPanel.textTable[6])) {
            if (!line.trim().isEmpty()) {
                notes.add(line.trim());
            }
            if (flowFlag == 0) {
                break;
            }
        }
        return notes;
    }

    String getSummaryText() {
        if (this.summaryArea == null) {
            return null;
        }
        return this.summaryArea.getText();
    }

    Category getCategory() {
        return (Category) this.categoryCombo.getSelectedItem();
    }

    Kind2 getKind() {
        return (Kind2) this.kindCombo.getSelectedItem();
    }

    Status2 getStatus() {
        return (Status2) this.statusCombo.getSelectedItem();
    }

    Phase getPhase() {
        return (Phase) this.phaseCombo.getSelectedItem();
    }

    Tier getTier() {
        return (Tier) this.tierCombo.getSelectedItem();
    }

    Mode getLeftMode() {
        return (Mode) this.leftModeCombo.getSelectedItem();
    }

    Mode getRightMode() {
        return (Mode) this.rightModeCombo.getSelectedItem();
    }

    Mode getCenterMode() {
        return (Mode) this.centerModeCombo.getSelectedItem();
    }

    Score getGrade() {
        return (Score) this.gradeCombo.getSelectedItem();
    }

    Shape2 getShape() {
        return (Shape2) this.shapeCombo.getSelectedItem();
    }

    Style getStyle() {
        return (Style) this.styleCombo.getSelectedItem();
    }

    static void resetEditor(final RecordEditorPanel editor) {
        editor.resetToOriginal();
    }

    // Builds the string table from two packed blocks; each part's length follows the part.
    static {
        final String[] table = new String[39];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0002';
        int index = -1;
        int key = 118;
        boolean secondBlock = false;
        while (true) {
            if (packed.isEmpty()) break;
            ++index;
            final char[] chars = packed.substring(index, index + partLength).toCharArray();
            int k = 0;
            do {
                chars[k] ^= (char) (key ^ switch (k % 7) {
                    case 0 -> 125;
                    case 1 -> 120;
                    case 2 -> 79;
                    case 3 -> 39;
                    case 4 -> 109;
                    case 5 -> 20;
                    default -> 40;
                });
                ++k;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            index += partLength;
            if (index < packedLength) {
                partLength = packed.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\t';
            index = -1;
            key = 14;
            secondBlock = true;
        }
        textTable = table;
    }

    private static final String[] textTable;
}
