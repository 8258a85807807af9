/*
 * Handles spinner changes and checkbox toggles the same way: it reads the spinner count and
 * checkbox state, expands the tree's rows through TreeExpander, and then refreshes the builder's
 * models.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ExpandListener implements ChangeListener, ItemListener {
	private final IntegerSpinner spinner;
	private final JCheckBox checkBox;
	private final TreeExpander expander;
	final AnalysisWindow2 owner;

	ExpandListener(AnalysisWindow2 owner, IntegerSpinner spinner, JTree tree, JCheckBox checkBox) {
		this.owner = owner;
		this.spinner = spinner;
		this.checkBox = checkBox;
		this.expander = new TreeExpander(tree);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		apply();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		apply();
	}

	private void apply() {
		int n = spinner.getIntValue();
		// A null checkbox counts as unselected, as when AnalysisWindow2 creates the listener for
		// its toolbar spinner.
		boolean selected = checkBox != null && checkBox.isSelected();
		expander.applyToRows(n, null, selected);
		AnalysisWindow2.getBuilder(owner).refreshModels();

		// Writes back the checkbox state that was read before the expansion and refresh.
		if (checkBox != null) {
			checkBox.setSelected(selected);
		}
	}
}
