/*
 * Handles the button that lets the user choose which entries an ExportOptionsPanel exports, and
 * keeps that choice in preferences. The constructor clears the panel's shared selection, gathers
 * every entry from every Category2 view as the full list, and restores a saved comma-separated
 * list of titles by looking each one up in the LOG view. actionPerformed shows a RoleTree of the
 * current selection in an OK/Cancel dialog; on OK it replaces the selection, refreshes the panel's
 * summary text and saves the titles. describeSelection compares the selection size against the
 * full list.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

class SelectionDialogAction implements ActionListener {
	/**
	 * Every entry from every category view, used only as the total that describeSelection compares
	 * against.
	 */
	private final List<ModelEntity> selectedItems;
	final ExportOptionsPanel owner;
	private static final String[] lookupStrings;

	static {
		lookupStrings = decodeStrings();
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Messages[] msgs = TextWriter.getGuard();
		RoleTree roleTreePanel = new RoleTree(ExportOptionsPanel.getWorkspace(this.owner), ExportOptionsPanel.getState(this.owner).selected);
		ScrollPane2 scrollArea = new ScrollPane2(this, roleTreePanel, roleTreePanel);
		// Option type 2 is JOptionPane.OK_CANCEL_OPTION and -1 is PLAIN_MESSAGE; a result of 0 is
		// OK_OPTION, so Cancel or closing the dialog leaves the selection unchanged.
		int choice = JOptionPane.showConfirmDialog(this.owner, scrollArea, Messages.get(lookupStrings[2]), 2, -1);
		if (choice == 0) {
			// Clearing before addAll replaces the old selection with what is checked in the tree
			// instead of merging the two.
			ExportOptionsPanel.getState(this.owner).selected.clear();
			ExportOptionsPanel.getState(this.owner).selected.addAll(roleTreePanel.getSelected());
			// The summary is refreshed after the replacement so describeSelection counts the new
			// selection.
			ExportOptionsPanel.getSummaryField(this.owner).setText(this.describeSelection());
			StringBuilder buf = new StringBuilder();
			Iterator<ModelEntity> belt = ExportOptionsPanel.getState(this.owner).selected.iterator();

			while (belt.hasNext()) {
				ModelEntity eachItem = belt.next();
				buf.append(eachItem.getTitle()).append("");
				if (msgs == null)
					return;
				if (msgs == null)
					break;
			}

			// The titles are saved in the panel's workspace preferences under the setting keys.
			PreferenceStore.setSubValueFor(ExportOptionsPanel.getWorkspace(this.owner), lookupStrings[0], lookupStrings[3], buf.toString());
		}

	}

	SelectionDialogAction(ExportOptionsPanel owner) {
		Messages[] msgs = TextWriter.getGuard();
		this.owner = owner;
		// Starts from an empty shared selection, so only the saved preference can fill it here.
		ExportOptionsPanel.getState(owner).selected.clear();
		this.selectedItems = new ArrayList<>();
		LayerSet view;
		// The full entry list stays empty when the panel state reports no items.
		if (ExportOptionsPanel.getState(owner).hasItems()) {
			Category2[] categories = Category2.values();
			int categoryCount = categories.length;

			for (int index = 0; index < categoryCount; ++index) {
				Category2 eachCow = categories[index];
				if (msgs == null) {
					break;
				}
				view = ExportOptionsPanel.getWorkspace(owner).getViewFor(eachCow);
				List<ModelEntity> subItems = view.getEntriesOrDefault();
				this.selectedItems.addAll(subItems);
			}
		}

		// With no saved value the default is null, and the selection stays empty.
		String encList = PreferenceStore.getSubValueFor(ExportOptionsPanel.getWorkspace(owner), lookupStrings[1], lookupStrings[3], (String) null);
		if (encList != null && encList.length() != 0) {
			ExportOptionsPanel.getState(owner).selected.clear();
			// Each comma-separated part is trimmed and looked up in the LOG view. Names with no
			// matching entry are dropped, and because the selection is a Set, repeated names add
			// only one entry.
			String[] parts = Splitter.split(encList, ',');
			int partCount = parts.length;

			for (int index = 0; index < partCount; ++index) {
				String item = parts[index];
				view = ExportOptionsPanel.getWorkspace(owner).getViewFor(Category2.LOG);
				ModelEntity eachItem = view.findEntry(item.trim());
				if (eachItem != null) {
					ExportOptionsPanel.getState(owner).selected.add(eachItem);
				}

				if (msgs == null) {
					break;
				}
			}

		}
	}

	/**
	 * Returns the all-items message when the selection is as large as the full list, the single
	 * entry's title when exactly one is selected, and otherwise the count as text; for example, 3
	 * selected out of 10 gives "3". Only sizes are compared, not contents.
	 */
	public String describeSelection() {
		return this.selectedItems.size() == ExportOptionsPanel.getState(this.owner).selected.size()
				? Messages.get(lookupStrings[4])
				: (ExportOptionsPanel.getState(this.owner).selected.size() == 1 ? "" + this.firstItem(ExportOptionsPanel.getState(this.owner).selected).getTitle() + "" : String.valueOf(ExportOptionsPanel.getState(this.owner)
				.selected.size()));
	}

	/**
	 * Copies the set into a list and returns index 0, so "first" follows the set's iteration
	 * order; it is called only when the set holds exactly one entry.
	 */
	private ModelEntity firstItem(Set<ModelEntity> givenSet) {
		List waterIdx = new ArrayList(givenSet);
		return (ModelEntity) waterIdx.get(0);
	}

	// Two length-prefixed blobs; each char is masked with the blob's key and a seven-value cycle.
	private static String[] decodeStrings() {
		// Holds up to five entries, filled chunk by chunk in order.
		String[] decoded = new String[5];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = 6;
		int pos = -1;
		int key = 111;
		boolean secondBlob = false;
		while (true) {
			if (blob.isEmpty()) return decoded;
			pos++;
			// Each chunk starts at pos and is chunkLength characters long.
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 13;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 89;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 70;
						break;
				}
				// Each character is XORed with the blob's key combined with the cycle value for
				// its position modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// A length character follows every chunk except the last one in a blob.
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			// The second blob finishing ends decoding; the first finishing switches to the second
			// blob's key and starting length.
			if (secondBlob) {
				return decoded;
			}
			blob = "";
			blobLength = "".length();
			chunkLength = 5;
			pos = -1;
			key = 66;
			secondBlob = true;
		}
	}
}
