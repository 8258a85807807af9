package app.tree;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ExportOptionsPanel extends JPanel {
    private final JComboBox<String> pageCombo;
    private final JTextField dateField;
    private final ScopeFilter scopeFilter;
    private final List<TreeNode4> attributes;
    private JButton firstButton;
    private JButton secondButton;
    private JButton thirdButton;
    private JButton fourthButton;
    private JButton fifthButton;
    private JComboBox<TreeNode4> primaryCombo;
    private JComboBox<TreeNode4> secondaryCombo;
    private JComboBox<LevelEntry2> levelCombo;
    private JComboBox<String> sourceCombo;
    private JComboBox<Topic> topicCombo;
    private JComboBox<String> fieldCombo;
    private final JRadioButton noneRadio;
    private final JRadioButton modeRadio;
    private final JRadioButton altRadio;
    private final JRadioButton maturityRadio;
    private final JRadioButton maturityAdvRadio;
    private final JRadioButton percentRadio;
    private final JCheckBox checkA;
    private final JCheckBox checkB;
    private final JCheckBox checkC;
    private final Workspace workspace;
    private final FetchRequest request;
    private final Topic topic;

    public ExportOptionsPanel(Workspace workspace, FetchRequest request, Topic topic) {
        this.noneRadio = new JRadioButton(Messages.get(STRINGS[48]));
        this.modeRadio = new JRadioButton(STRINGS[34]);
        this.altRadio = new JRadioButton(STRINGS[38]);
        this.maturityRadio = new JRadioButton(ComplianceLevel.MATURITY.toString());
        this.maturityAdvRadio = new JRadioButton(ComplianceLevel.MATURITY_A.toString());
        this.percentRadio = new JRadioButton(ComplianceLevel.PERCENT.toString());
        this.checkA = new JCheckBox(Messages.get(STRINGS[35]));
        this.checkB = new JCheckBox(Messages.get(STRINGS[22]));
        this.checkC = new JCheckBox(Messages.get(STRINGS[20]));
        this.workspace = workspace;
        this.scopeFilter = workspace.getItemStore();
        this.attributes = this.scopeFilter.getAllItems();
        this.request    = request;
        this.topic      = topic;

        double[] cols = new double[]{-2.0, -2.0};
        double[] rows = new double[0];
        GridSizes layout = new GridSizes(cols, rows);
        layout.setHGap(5);
        layout.setVGap(2);
        this.setLayout(layout);   // ensure there is layout manager for panel

        JLabel label = new JLabel(Messages.format(STRINGS[25], TextCase.Sentence), SwingConstants.RIGHT);
        Vector<String> entries = Log.getEntries();
        int count = workspace.getClipboard().getCount();
        String[] items = new String[count + 1];

        for (int i = 0; i <= count; ++i) {
            items[i] = entries.get(i);
        }

        this.pageCombo = new JComboBox<>(items);
        String value = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[25], String.valueOf(count));

        int selection;
        try { 
            selection = Integer.parseInt(value);
        } 
        catch (Exception e2) { 
            selection = count;
        }

        this.pageCombo.setSelectedIndex(Math.min(count, selection));
        addRow(layout, label, this.pageCombo);
        JLabel label2 = new JLabel(Messages.format(STRINGS[31], TextCase.Sentence), SwingConstants.RIGHT);
        Date date = new Date();
        String text = DateFormat.getDateInstance().format(date);
        this.dateField = new JTextField(text);
        addRow(layout, label2, this.dateField);

        if (request.wantsAssets()) {
            label2 = new JLabel(Messages.format(STRINGS[62], TextCase.Sentence), SwingConstants.RIGHT);
            this.firstButton = new JButton(Messages.get(STRINGS[30]));
            ToggleAction toggleAction = new ToggleAction(this);
            this.firstButton.addActionListener(toggleAction);
            this.firstButton.setText(toggleAction.getText());
            addRow(layout, label2, this.firstButton);

            int planeCount;
            if (request.wantsByPlane()) {
                planeCount = workspace.getPlaneStore().getCount();
                if (planeCount > 1) {
                    JLabel scopeLabel = new JLabel(Messages.format(STRINGS[18], TextCase.Sentence), SwingConstants.RIGHT);
                    ButtonGroup scopeGroup = new ButtonGroup();
                    scopeGroup.add(this.noneRadio);
                    JRadioButton allRadio = new JRadioButton(Messages.get(STRINGS[1]));
                    scopeGroup.add(allRadio);
                    String scopeValue = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[28], STRINGS[4]);

                    if (scopeValue.equalsIgnoreCase(STRINGS[32])) {
                        this.noneRadio.setSelected(true);
                    } else {
                        allRadio.setSelected(true);
                    }

                    JPanel scopePanel = new JPanel();
                    scopePanel.add(this.noneRadio);
                    scopePanel.add(allRadio);
                    addRow(layout, scopeLabel, scopePanel);
                }
            }
        }

        if (request.wantsSources() && workspace.getPrefs().getStoredLevel() > 0 && EditionConfig.isExtended()) {
            label2 = new JLabel(Messages.format(STRINGS[56], TextCase.Sentence), SwingConstants.RIGHT);
            this.secondButton = new JButton(Messages.get(STRINGS[61]));
            ClearAction clearAction = new ClearAction(this);
            this.secondButton.addActionListener(clearAction);
            this.secondButton.setText(clearAction.getText());
            addRow(layout, label2, this.secondButton);
        }

        if (request.wantsPlanes() && workspace.getPlaneStore().getCount() > 1) {
            label2 = new JLabel(Messages.format(STRINGS[26], TextCase.Sentence), SwingConstants.RIGHT);
            this.thirdButton = new JButton(Messages.get(STRINGS[61]));
            ExportAction exportAction = new ExportAction(this);
            this.thirdButton.addActionListener(exportAction);
            this.thirdButton.setText(exportAction.getText());
            addRow(layout, label2, this.thirdButton);
        }

        count = 0;

        for (Category2 category : Category2.values()) {
            count += workspace.getViewFor(category).getGroups().size();
        }

        if (request.wantsZones() && count > 0) {
            label2 = new JLabel(Messages.format(STRINGS[11], TextCase.Sentence), SwingConstants.RIGHT);
            this.fourthButton = new JButton(Messages.get(STRINGS[61]));
            SelectionAction selectionAction = new SelectionAction(this);
            this.fourthButton.addActionListener(selectionAction);
            this.fourthButton.setText(selectionAction.getText());
            addRow(layout, label2, this.fourthButton);
        }

        if (request.wantsPhase0() && workspace.getEventBus().count() > 1) {
            label2 = new JLabel(Messages.format(STRINGS[63], TextCase.Sentence), SwingConstants.RIGHT);
            JButton cycleButton = new JButton(workspace.getEventBus().getHandler().getName());
            cycleButton.addActionListener(new CycleAction(this, null));
            this.addRow(layout, label2, cycleButton);
        }

        if (!EditionConfig.isEnterprise() && request.wantsExtra()) {
            label2 = new JLabel(Messages.format(STRINGS[53], TextCase.Sentence), SwingConstants.RIGHT);
            this.fifthButton = new JButton(Messages.get(STRINGS[61]));
            RefreshAction refreshAction = new RefreshAction(this);
            this.fifthButton.addActionListener(refreshAction);
            this.fifthButton.setText(refreshAction.getText());
            addRow(layout, label2, this.fifthButton);
        }

        if (request.wantsPhase()) {
            label2 = new JLabel(Messages.format(STRINGS[3], TextCase.Sentence), SwingConstants.RIGHT);
            this.primaryCombo = new JComboBox<>();

            for (TreeNode4 attribute : this.attributes) {
                this.primaryCombo.addItem(attribute);
            }

            String primaryValue = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[41], null);
            TreeNode4 primaryAttr = workspace.getItemStore().findItem(primaryValue);
            if (primaryAttr == null && !this.attributes.isEmpty()) {
                this.primaryCombo.setSelectedIndex(this.lastItemIndex());
            }
            if (primaryAttr != null) {
                this.primaryCombo.setSelectedIndex(primaryAttr.getIndex());
            }
            addRow(layout, label2, this.primaryCombo);
        }

        if (request.wantsPhaseTarget()) {
            label2 = new JLabel(Messages.format(STRINGS[12], TextCase.Sentence), SwingConstants.RIGHT);
            this.secondaryCombo = new JComboBox<>();

            for (TreeNode4 attribute : this.attributes) {
                this.secondaryCombo.addItem(attribute);
            }

            String secondaryValue = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[29], null);
            TreeNode4 secondaryAttr = this.scopeFilter.findItem(secondaryValue);
            if (secondaryAttr == null && !this.attributes.isEmpty()) {
                this.secondaryCombo.setSelectedIndex(this.lastTopicIndex());
            }
            if (secondaryAttr != null) {
                this.secondaryCombo.setSelectedIndex(secondaryAttr.getIndex());
            }
            addRow(layout, label2, this.secondaryCombo);
        }

        if (request.wantsUpTo()) {
            label2 = new JLabel(Messages.format(STRINGS[67], TextCase.Sentence), SwingConstants.RIGHT);
            this.levelCombo = new JComboBox<>(LevelEntry2.createLevels(workspace));

            try {
                String savedIdx = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[39], "");
                this.levelCombo.setSelectedIndex(Integer.parseInt(savedIdx));
            }
            catch (Exception e) {
                this.levelCombo.setSelectedIndex(2);
            }

            addRow(layout, label2, this.levelCombo);
        }

        if (!EditionConfig.isEnterprise() && request.wantsExpertise()) {
            label2 = new JLabel(Messages.format(STRINGS[52], TextCase.Sentence), SwingConstants.RIGHT);
            this.sourceCombo = new JComboBox<>();
            this.sourceCombo.addItem(Messages.get(STRINGS[46]));
            this.sourceCombo.addItem(Messages.get(STRINGS[24]));
            this.sourceCombo.addItem(Messages.get(STRINGS[37]));

            for (NamedGroup group : workspace.getTraceLog().getEntries()) {
                this.sourceCombo.addItem(group.getName());
            }

            String savedSource = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[16], null);

            if (STRINGS[46].equals(savedSource)) {
                this.sourceCombo.setSelectedItem(Messages.get(STRINGS[46]));
            } else if (STRINGS[24].equals(savedSource)) {
                this.sourceCombo.setSelectedItem(Messages.get(STRINGS[24]));
            } else if (STRINGS[37].equals(savedSource)) {
                this.sourceCombo.setSelectedItem(Messages.get(STRINGS[37]));
            } else {
                NamedGroup group = workspace.getTraceLog().findEntry(savedSource);

                if (group != null) {
                    this.sourceCombo.setSelectedItem(group.getName());
                }
            }

            addRow(layout, label2, this.sourceCombo);
        }

        if (request.wantsEvl()) {
            JLabel evlLabel = new JLabel(Messages.format(STRINGS[8], TextCase.Sentence), SwingConstants.RIGHT);
            this.topicCombo = new JComboBox<>();
            Topic[] allTopics = AppRegistry.getVisibleEntries();
            Topic[] topics = allTopics;
            int topicCount = allTopics.length;

            for (int i = 0; i < topicCount; ++i) {
                Topic entry = topics[i];
                this.topicCombo.addItem(entry);
            }

            String savedTopic = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[54], null);
            Topic savedEntry = Topic.find(savedTopic);

            if (savedEntry != null) {
                this.topicCombo.setSelectedItem(savedEntry);
            }

            this.addRow(layout, evlLabel, this.topicCombo);
            this.topicCombo.addActionListener(_e -> {
                this.refreshFieldCombo((Topic) topicCombo.getSelectedItem());
            });
        } else if (topic != null) {
            JLabel evlLabel = new JLabel(Messages.format(STRINGS[8], TextCase.Sentence), SwingConstants.RIGHT);
            JTextField topicField = new JTextField(topic.toString());
            topicField.setEditable(false);
            addRow(layout, evlLabel, topicField);
        }

        if (request.wantsShape()) {
            JLabel shapeLabel = new JLabel(Messages.format(STRINGS[15], TextCase.Sentence), SwingConstants.RIGHT);
            this.fieldCombo = new JComboBox<>();
            Topic selectedTopic = this.getSelectedTopic();
            this.refreshFieldCombo(selectedTopic);
            addRow(layout, shapeLabel, this.fieldCombo);
        }

        if (request.wantsApp() || request.wantsM()) {
            label2 = new JLabel(Messages.format(STRINGS[17], TextCase.Sentence), SwingConstants.RIGHT);
            String savedFlags = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[19], STRINGS[27]);
            this.applyFlag(this.checkA, savedFlags, 0);
            this.applyFlag(this.checkB, savedFlags, 1);
            this.applyFlag(this.checkC, savedFlags, 2);
            JPanel flagPanel = new JPanel();

            if (request.wantsApp()) {
                flagPanel.add(this.checkA);
                flagPanel.add(this.checkB);
            }

            if (request.wantsM()) {
                flagPanel.add(this.checkC);
            }

            addRow(layout, label2, flagPanel);
        }

        label2 = new JLabel(Messages.format(STRINGS[50], TextCase.Sentence), SwingConstants.RIGHT);
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(this.modeRadio);
        modeGroup.add(this.altRadio);
        String savedMode = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[40], STRINGS[42]);

        if (savedMode.equalsIgnoreCase(STRINGS[33])) {
            this.modeRadio.setSelected(true);
        } else {
            this.altRadio.setSelected(true);
        }

        JPanel modePanel = new JPanel();
        modePanel.add(this.modeRadio);
        modePanel.add(this.altRadio);
        addRow(layout, label2, modePanel);

        if (request.wantsEvlDuplicate()) {
            label2 = new JLabel(Messages.format(STRINGS[64], TextCase.Sentence), SwingConstants.RIGHT);
            ButtonGroup groupType = new ButtonGroup();
            groupType.add(this.maturityRadio);
            groupType.add(this.maturityAdvRadio);
            groupType.add(this.percentRadio);
            String savedGroupType = PreferenceStore.getSubValueFor(workspace, STRINGS[47], STRINGS[66], "");

            if (savedGroupType.equalsIgnoreCase("")) {
                this.maturityRadio.setSelected(true);
            } else if (savedGroupType.equalsIgnoreCase(STRINGS[14])) {
                this.maturityAdvRadio.setSelected(true);
            } else {
                this.percentRadio.setSelected(true);
            }

            JPanel groupTypePanel = new JPanel();
            groupTypePanel.add(this.maturityRadio);
            groupTypePanel.add(this.maturityAdvRadio);
            groupTypePanel.add(this.percentRadio);
            addRow(layout, label2, groupTypePanel);
        }
    }

    private int lastItemIndex() {
        return this.scopeFilter.getItems().size() - 1;
    }

    private int lastTopicIndex() {
        return this.scopeFilter.getItemsFor(this.topic).size() - 1;
    }

    private void applyFlag(JCheckBox checkBox, String flag, int index) {
        try {
            if (flag.charAt(index) == '1') {
                checkBox.setSelected(true);
            }
        }
        catch (Exception _e) {}
    }

    private void addRow(GridSizes layout, JLabel label, JComponent component) {
        int row = layout.getRowCount();
        layout.setRow(row, -2.0);
        this.add(label, STRINGS[68] + row);
        this.add(component, STRINGS[69] + row);
    }

    private void refreshFieldCombo(Topic option) {
        if (this.fieldCombo == null)
            return;

        Vector<String> items = new Vector<>();

        if (this.request.wantsSelection()) {
            items.add(Messages.get(STRINGS[44]));
        }

        items.add(Messages.get(STRINGS[8]));
        items.add(Messages.get(STRINGS[43]));

        if (option != null) {
            Iterator<?> iterator;
            for (iterator = option.getConfig().getEntries().iterator(); iterator.hasNext(); items.add(((NamedGroup) iterator.next()).getName())) {
            }

            for (iterator = this.workspace.getTraceLog().getEntriesFor(option).iterator(); iterator.hasNext(); items.add(((NamedGroup) iterator.next()).getName())) {
            }
        }

        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(items);
        this.fieldCombo.setModel(model);
    }

    public String getSelectedPage() {
        PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[7], String.valueOf(this.pageCombo.getSelectedIndex()));
        return (String) this.pageCombo.getSelectedItem();
    }

    public String getDateText() {
        return this.dateField.getText();
    }

    public TreeNode4 getPrimaryAttribute() {
        TreeNode4 scope;

        if (this.attributes.size() <= 0) {
            return null;
        } 
        else {
            scope = this.primaryCombo != null ? (TreeNode4) this.primaryCombo.getSelectedItem() : this.scopeFilter.getItem(this.lastItemIndex());
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[57], scope.getName());
            return scope;
        }
    }

    public TreeNode4 getSecondaryAttribute() {
        TreeNode4 scope;

        if (this.attributes.size() <= 0) {
            return null;
        } 
        else {
            scope = this.secondaryCombo != null ? (TreeNode4) this.secondaryCombo.getSelectedItem() : this.scopeFilter.getItem(this.lastTopicIndex());
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[13], scope.getName());
            return scope;
        }
    }

    String getLevelLabel() {
        return ((LevelEntry2) this.levelCombo.getSelectedItem()).getLevel().describe(this.workspace);
    }

    public Score getLevelScore() {
        Score level = this.levelCombo != null ? ((LevelEntry2) this.levelCombo.getSelectedItem()).getLevel() : Score.NA;
        PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[21], level.getCode());
        return level;
    }

    String getSourceName() {
        return this.sourceCombo == null ? "" : (String) this.sourceCombo.getSelectedItem();
    }

    public int getSourceIndex() {
        if (this.sourceCombo == null)
            return 0;

        int selected = this.sourceCombo.getSelectedIndex();
        String name = (String) this.sourceCombo.getSelectedItem();

        if (Messages.get(STRINGS[9]).equals(name)) {
            name = STRINGS[46];
        } else if (Messages.get(STRINGS[45]).equals(name)) {
            name = STRINGS[24];
        } else if (Messages.get(STRINGS[0]).equals(name)) {
            name = STRINGS[37];
        }

        PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[2], name);
        return selected;
    }

    public Topic getSelectedTopic() {
        if (this.topic != null) {
            return this.workspace.registerFile(this.topic);
        } 
        else if (this.topicCombo == null) {
            return null;
        } 
        else {
            Topic selected = (Topic) this.topicCombo.getSelectedItem();

            if (selected != null) {
                PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[65], selected.getName());
            }

            return this.workspace.registerFile(selected);
        }
    }

    public ComplianceLevel getComplianceLevel() {
        if (this.maturityRadio.isSelected()) {
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[51], "");
            return ComplianceLevel.MATURITY;
        } 
        else if (this.maturityAdvRadio.isSelected()) {
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[66], STRINGS[55]);
            return ComplianceLevel.MATURITY_A;
        } 
        else if (this.percentRadio.isSelected()) {
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[66], "");
            return ComplianceLevel.PERCENT;
        } 
        else {
            return ComplianceLevel.PERCENT;
        }
    }

    boolean isNoneSelected() {
        return this.updateNoneOption(this.noneRadio);
    }

    private boolean updateNoneOption(JRadioButton radio) {
        if (this.noneRadio.isSelected()) {
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[28], STRINGS[32]);
        } 
        else {
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[28], STRINGS[60]);
        }

        return radio.isSelected();
    }

    boolean isModeSelected() {
        return this.updateModeOption(this.modeRadio);
    }

    boolean isAltSelected() {
        return this.updateModeOption(this.altRadio);
    }

    private boolean updateModeOption(JRadioButton radio) {
        if (this.modeRadio.isSelected()) {
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[58], STRINGS[23]);
        } 
        else {
            PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[40], STRINGS[6]);
        }

        return radio.isSelected();
    }

    boolean updateFlagA() {
        String value = "";
        value = value + (this.checkA.isSelected() ? "" : "");
        value = value + (this.checkB.isSelected() ? "" : "");
        value = value + (this.checkC.isSelected() ? "" : "");
        PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[19], value);
        return this.checkA.isSelected();
    }

    boolean updateFlagB() {
        String value = "";
        value = value + (this.checkA.isSelected() ? "" : "");
        value = value + (this.checkB.isSelected() ? "" : "");
        value = value + (this.checkC.isSelected() ? "" : "");
        PreferenceStore.setSubValueFor(this.workspace, STRINGS[36], STRINGS[49], value);
        return this.checkB.isSelected();
    }

    boolean updateFlagC() {
        String value = "";
        value = value + (this.checkA.isSelected() ? "" : "");
        value = value + (this.checkB.isSelected() ? "" : "");
        value = value + (this.checkC.isSelected() ? "" : "");
        PreferenceStore.setSubValueFor(this.workspace, STRINGS[47], STRINGS[19], value);
        return this.checkC.isSelected();
    }

    Set<Object> getSelectedItems() {
        try {
            Topic type = this.getSelectedTopic();
            String shape = (String) this.fieldCombo.getSelectedItem();

            if (shape.equals(Messages.get(STRINGS[5]))) {
                return null;
            } 
            else if (shape.equals(Messages.get(STRINGS[59]))) {
                return this.collectAll(type);
            } 
            else if (shape.equals(Messages.get(STRINGS[10]))) {
                return this.collectBranch(type);
            } 
            else {
                if (type == null) { return null; }

                NamedGroup g = type.getConfig().find(shape);
                if (g == null) { g = this.workspace.getTraceLog().findEntry(type, shape); }
                if (g == null) { return null; }

                return this.collectByName(type, g);
            }
        } 
        catch (Exception _e) {
            return null;
        }
    }

    private Set<Object> collectAll(Topic topic) {
        return this.collectNodes(topic, "");
    }

    private Set<Object> collectBranch(Topic topic) {
        return this.collectNodes(topic, "");
    }

    private Set<Object> collectNodes(Topic topic, String shape) {
        Set<Object> results = new HashSet<>();
        results.add(topic);
        Iterator<?> iterator = topic.getChildren().iterator();

        while (iterator.hasNext()) {
            Node2 node = (Node2) iterator.next();
            this.collectChildNodes(results, node, shape);
        }

        return results;
    }

    private void collectChildNodes(Set<Object> results, Node2 node, String shape) {
        if (!shape.equals("") || node.isContainer()) {
            if (shape.equals("") && !node.isContainer()) { 
                if (!node.isLeafNode()) {
                    return;
                }
            }

            results.add(node);
            Iterator<?> iterator = node.getChildNodes().iterator();

            while (iterator.hasNext()) {
                Node2 child = (Node2) iterator.next();
                this.collectChildNodes(results, child, shape);
            }
        }
    }

    private Set<Object> collectByName(Topic topic, NamedGroup group) {
        HashSet<Object> results = new HashSet<>();
        Iterator<?> iterator = topic.getChildren().iterator();

        while (iterator.hasNext()) {
            Node2 node = (Node2) iterator.next();
            this.collectMatching(results, node, group);
        }

        return results;
    }

    private void collectMatching(Set<Object> results, Node2 node, NamedGroup group) {
        results.add(node);

        if (node.isLeaf() && group.containsEntry(node)) {
            Iterator<?> iterator = node.getChildNodes().iterator();

            while (true) {
                TreeNode3 view;
                GroupNode2 delegate;
                do {
                    if (!iterator.hasNext())
                        return;

                    Node2 child = (Node2) iterator.next();
                    view = child.getNodeView();
                    if (view != null) {
                        this.collectTargets(results, view, group);
                    }

                    delegate = child.getDelegate();
                } while (delegate == null);

                this.collectMatching(results, delegate, group);
            }
        }
    }

    private void collectTargets(Set<Object> results, TreeNode3 view, NamedGroup group) {
        results.add(view);

        if (view.isLeafNode() && group.containsTag(view)) {
            Iterator<?> iterator = view.getChildren().iterator();

            while(iterator.hasNext()) {
                TreeNode3 child = (TreeNode3) iterator.next();
                this.collectTargets(results, child, group);
            }

        }
    }

    private static final String[] STRINGS;
    static {
        // Decodes the string table: two blocks of length-prefixed chunks, each XOR-ed with its own key.
        String[] decoded = new String[70];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0007';
        int pos = -1;
        int key = 124;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0: mask = 123; break;
                case 1: mask = 41; break;
                case 2: mask = 80; break;
                case 3: mask = 58; break;
                case 4: mask = 31; break;
                case 5: mask = 7; break;
                default: mask = 39; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < length) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0003';
            pos = -1;
            key = 18;
            lastBlock = true;
        }
        STRINGS = decoded;
    }
}
