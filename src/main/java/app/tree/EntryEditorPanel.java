/*
 * Builds a form for editing one tier record of a TreeNode6: a type combo box, an optional override
 * check box, an amount field, a notes area and an ItemTree of the remaining items, laid out row by
 * row in a GridSizes grid. The constructor captures the item's workspace and read-only state, then
 * buildUi creates the controls and either ticks the override or calls restoreSelection to
 * preselect a type. buildRecord reads the controls back into a new Tier, using selectedTypeIndex,
 * parseAmount, selectedCategories and getNotes. The label strings are built once when the class
 * loads, from packed data.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Panel for editing the attributes of a TreeNode6.
 * It includes a combo box for type selection, an optional override check box,
 * an amount field, a notes area and a tree of further items.
 */
public class EntryEditorPanel extends JPanel {

	private static final Border lineBorder = BorderFactory.createLineBorder(Color.BLACK, 1);

	/**
	 * Filled once at class load; buildUi uses the entries both as message keys and as grid
	 * constraint prefixes.
	 */
	private static final String[] MESSAGE_LABELS = decodeLabels();

	private final Workspace model;
	private final TreeNode6 item;
	private final SymbolEntry repository;
	private final Tier info;

	private JComboBox<Object> typeCombo;

	private final String noneOption;
	private final String nullOption;

	private ItemTree itemList;
	private JCheckBox overrideCheck;

	private JTextField amountField;
	private JTextArea notesArea;

	/**
	 * Set from the item's editable flag before buildUi runs, so every control is created already
	 * disabled or non-editable to match.
	 */
	private final boolean readOnly;

	public EntryEditorPanel(TreeNode6 item, SymbolEntry repository, Adjustment adjustment, Tier info) {

		this.readOnly = ! item.isEditable();
		model = item.project;
		this.item = item;
		this.repository = repository;
		this.info = info;

		noneOption = Messages.get(MESSAGE_LABELS[7]);
		nullOption = Messages.get(MESSAGE_LABELS[4]);

		// Must run last, because buildUi reads model, info, repository and both option strings.
		buildUi();
	}

	/** Decodes the label strings, stored as length-prefixed segments in two packed strings. */
	private static String[] decodeLabels() {
		String[] labels = new String[17];
		int count = decodeSegments(labels, 0, "", 5, 62);
		decodeSegments(labels, count, "", 20, 44);
		return labels;
	}

	/**
	 * Reads segments one after another: it unmasks each segment by XOR with seed ^ labelKey(i),
	 * where i is the offset inside that segment, and stores the interned result at the next index.
	 * The character after a segment gives the next segment's length. It returns the next free
	 * index, which lets decodeLabels chain a second call after the first.
	 */
	private static int decodeSegments(String[] labels, int index, String packed, int firstLength, int seed) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			if (packed.isEmpty()) return index;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (seed ^ labelKey(i)));
			}
			labels[index++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return index;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * The mask repeats every seven positions, so positions 0 and 7 get the same key.
	 */
	private static int labelKey(int position) {
		switch (position % 7) {
			case 0:
				return 109;
			case 1:
				return 85;
			case 2:
				return 126;
			case 3:
				return 26;
			case 4:
				return 13;
			case 5:
				return 110;
			default:
				return 10;
		}
	}

	private void buildUi() {
		// -2.0 is a preferred size, -1.0 fills the remaining space
		double[] columnSizes = new double[] { 10.0d, -2.0d, 5.0d, -1.0d, 10.0d };
		// Starts with no rows; each block below adds its own row through addRow and then sizes it.
		double[] rowSizes = new double[] {};
		GridSizes layout = new GridSizes(columnSizes, rowSizes);

		layout.setGap(2);
		setLayout(layout);

		final JLabel typeLabel = new JLabel(Messages.get(MESSAGE_LABELS[8]));
		typeCombo = new JComboBox<Object>();
		typeCombo.setEnabled(! readOnly);
		// The null option always comes first, ahead of the registry types.
		typeCombo.addItem(nullOption);

		// Types are added from the highest index down, so the last registry entry appears at the
		// top of the list.
		for (int i = TierTable.count() - 1; i >= 0; --i) {
			TypeNode type = ItemRegistry.itemAt(i);
			typeCombo.addItem(type);
		}

		// Capping the size at the preferred size keeps the combo from stretching to fill its grid
		// cell.
		typeCombo.setMaximumSize(typeCombo.getPreferredSize());

		// The override check box exists only when both an item and a repository are given; the
		// code below checks it for null in every place it is used.
		if (item != null && repository != null) {
			String activeMsg = Messages.get(MESSAGE_LABELS[1]);
			String repositoryMsg = Messages.get(MESSAGE_LABELS[2]);
			overrideCheck = new JCheckBox(String.format(MESSAGE_LABELS[11], activeMsg, repositoryMsg));
			overrideCheck.setEnabled(! readOnly);
			overrideCheck.addActionListener(new PanelEnableAction(this));
		}

		JPanel choicePanel = new JPanel();
		choicePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
		choicePanel.add(typeCombo);

		if (overrideCheck != null) {
			choicePanel.add(overrideCheck);
		}

		choicePanel.setMaximumSize(choicePanel.getPreferredSize());

		int row = layout.addRow();
		layout.setSize(row, -2.0d);
		// The constraint is a string prefix with the row number appended, which puts the label and
		// the control on the same grid row.
		add(typeLabel, MESSAGE_LABELS[10] + row);
		add(choicePanel, MESSAGE_LABELS[6] + row);

		// With the flag off, no amount row is added and amountField stays null, so parseAmount
		// falls back to the stored weight.
		if (model.isNotTestModeFlag()) {
			JLabel amountLabel = new JLabel(Messages.get(MESSAGE_LABELS[3]));
			amountField = new JTextField(10);
			amountField.setMaximumSize(amountField.getPreferredSize());

			double weight = info.getWeight();
			// A negative weight leaves the field blank; when a blank field is read back,
			// parseAmount returns -1.0.
			if (weight >= 0.0d) {
				amountField.setText(Numbers.formatNumber(weight, false));
			}

			amountField.setEditable(! readOnly);

			row = layout.addRow();
			layout.setSize(row, -2.0d);
			add(amountLabel, MESSAGE_LABELS[16] + row);
			add(amountField, MESSAGE_LABELS[13] + row);
		} else {
			amountField = null;
		}

		final JLabel notesLabel = new JLabel(Messages.get(MESSAGE_LABELS[12]));
		notesArea = new JTextArea(info.getLabel());

		notesArea.setBorder(lineBorder);
		notesArea.setEditable(! readOnly);
		notesArea.setLineWrap(true);
		notesArea.setRows(2);
		notesArea.setWrapStyleWord(true);

		notesArea.addMouseListener(new TextPopupMouseAdapter(notesArea, readOnly));

		row = layout.addRow();
		layout.setSize(row, -2.0d);
		add(notesLabel, MESSAGE_LABELS[16] + row);
		add(new JScrollPane(notesArea), MESSAGE_LABELS[13] + row);

		// Copies info's items and removes every registry type, so the tree holds only the other
		// items; for example, items {A, X} with A registered leave {X}.
		Collection<TypeNode> remainingItems = new HashSet<TypeNode>(info.getItems());

		for (int i = 0; i < TierTable.count(); ++i) {
			TypeNode type = ItemRegistry.itemAt(i);
			remainingItems.remove(type);
		}

		if (repository != null) {
			itemList = new ItemTree(item, repository, remainingItems);
		} else {
			itemList = new ItemTree(model, remainingItems);
		}

		JScrollPane treeScroller = new JScrollPane(itemList);

		row = layout.addRow();
		layout.setSize(row, -1.0d);

		itemList.setRowHeight(0); // 0 means use preferred row height
		add(treeScroller, MESSAGE_LABELS[14] + row + MESSAGE_LABELS[5] + row);

		// In the secondary edition, editability depends on primary links; otherwise it depends on
		// the item's value against the repository.
		boolean editable = (EditionConfig.isSecondary()) ? item.hasPrimaryLinks() : item.isValueTrue(repository);

		// A ticked override disables the type combo; otherwise the combo is preselected from info.
		if (overrideCheck != null && editable) {
			overrideCheck.setSelected(true);
			typeCombo.setEnabled(false);
		} else {
			restoreSelection();
		}
	}

	/**
	 * Resets to the null option first. With no items, it picks the type at info's level and stops
	 * there unless test mode is on. Otherwise it scans from the highest index down and selects the
	 * first registry type found in info's items.
	 */
	private void restoreSelection() {
		boolean allowSelections = DataBrowserFrame.isTestMode();

		typeCombo.setSelectedItem(nullOption);

		if (info.getItems().isEmpty()) {

			TypeNode type = ItemRegistry.itemAt(info.getLevel());

			if (type != null) {
				typeCombo.setSelectedItem(type);
			}

			if (! allowSelections) {
				return;
			}
		}

		for (int i = TierTable.count() - 1; i >= 0; --i) {
			TypeNode type = ItemRegistry.itemAt(i);

			if (info.getItems().contains(type)) {
				typeCombo.setSelectedItem(type);
				return;
			}
		}
	}

	/**
	 * Returns Tier.empty() when the override is ticked and Tier.zero() when it is not, but only if
	 * the selection equals noneOption; otherwise it builds a new Tier from the controls.
	 */
	public Tier buildRecord() {
		if (noneOption.equals(typeCombo.getSelectedItem())) {

			if (overrideCheck != null && overrideCheck.isSelected()) {
				return Tier.empty();
			}

			return Tier.zero();
		}

		Tier newInfo = new Tier(model, selectedTypeIndex(), parseAmount(), selectedCategories(), getNotes());

		boolean activeFlag = (overrideCheck != null && overrideCheck.isSelected());
		newInfo.setActive(activeFlag);

		return newInfo;
	}

	/**
	 * Returns -2 for a ticked override, the highest index among the selected categories for the
	 * null option, and otherwise the matching registry position, or -1 if there is none.
	 */
	private int selectedTypeIndex() {
		boolean allowSelections = DataBrowserFrame.isNotTestMode();

		if (overrideCheck != null && overrideCheck.isSelected()) {
			return -2;
		}

		if (nullOption.equals(typeCombo.getSelectedItem())) {
			return ItemRegistry.maxIndex(selectedCategories());
		}

		Object selectionObject = typeCombo.getSelectedItem();

		for (int i = 0; i < TierTable.count(); ++i) {

			if (selectionObject == ItemRegistry.itemAt(i)) {
				return i;
			}

			// When allowSelections is false, only index 0 is compared before the loop exits.
			if (! allowSelections) {
				break;
			}
		}

		return -1;
	}

	private Collection<TypeNode> selectedCategories() {
		Collection<TypeNode> selected = new HashSet<TypeNode>();

		// When the combo holds the null-option string, the cast throws and is ignored, so only the
		// tree's collapsed items are collected.
		try {
			TypeNode type = (TypeNode) typeCombo.getSelectedItem();
			selected.add(type);
		} catch (Exception e) {
			// ignore
		}

		itemList.collectCollapsed(selected);

		return selected;
	}

	/**
	 * Returns -1.0 for a blank field. A parse error shows a warning and a negative value reports
	 * an exception; both leave the result at 0.0.
	 */
	private double parseAmount() {
		if (amountField == null) {
			return info.getWeight();
		}

		String amount = amountField.getText().trim();

		if (amount.isEmpty()) {
			return -1.0d;
		}

		double weight = 0.0d;

		try {
			weight = Numbers.parseDouble(amount);
			if (weight < 0.0d) {
				throw new IllegalArgumentException(weight + MESSAGE_LABELS[9]);
			}
		} catch (ParseException e) {
			ErrorDialogs.showWarningFor(Messages.get(MESSAGE_LABELS[0]), model, Messages.format(MESSAGE_LABELS[15], amount));
		} catch (Exception e) {
			ErrorDialogs.reportExceptionFor(model, Messages.get(MESSAGE_LABELS[3]), e);
		}

		return weight;
	}

	public String getNotes() {
		// Empty text is returned as null, so callers never see an empty string.
		String notes = notesArea.getText();
		return (notes == null || notes.isEmpty()) ? null : notes;
	}

	public boolean isOverrideChecked() {
		return (overrideCheck != null && overrideCheck.isSelected());
	}

	/**
	 * Static accessors let PanelEnableAction and other helpers read the private controls without
	 * instance getters.
	 */
	static boolean isReadOnly(EntryEditorPanel panel) {
		return panel.readOnly;
	}

	static JCheckBox getOverrideCheck(EntryEditorPanel panel) {
		return panel.overrideCheck;
	}

	static JComboBox getTypeCombo(EntryEditorPanel panel) {
		return panel.typeCombo;
	}
}
