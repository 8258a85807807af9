/*
 * Builds a two-level option tree under a text root, with one pre-checked checkbox for each option
 * from the first workspace. Under each checkbox come a text heading and one radio button for each
 * item of the second workspace. The constructor installs the nodes, expands every row, and
 * attaches a click listener and a renderer for the ToggleNode user objects. collectSelection later
 * walks the same shape to read the choices back.
 */
package app.tree;

import java.awt.Color;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/***
 * Checkbox tree for selecting options, each with a radio choice from a
 * second workspace.
 ***/
public class OptionTree extends JTree {

	public static OptionTree create(final Workspace itemSource, final Workspace choiceSource) {
		List<TreeNode4> options = itemSource.getModuleLoader().getList();
		return new OptionTree(options, itemSource, choiceSource);
	}

	private final List<TreeNode4> options;
	private final Workspace itemSource;
	private final Workspace choiceSource;
	private final DefaultMutableTreeNode rootNode;

	private OptionTree(List<TreeNode4> options, Workspace source1, Workspace source2) {
		this.options = options;
		this.itemSource = source1;
		this.choiceSource = source2;
		rootNode = buildOptionNodes();
		((DefaultTreeModel) getModel()).setRoot(rootNode);
		TreeViews.expandOrCollapseAll(this, true);
		addMouseListener(new TreeClickListener2(this, this));
		setCellRenderer(new ToggleNodeRenderer(this, null));
	}

	private final static String[] labels;
	static {
		// decodes the packed label strings, chunk by chunk, in two parts
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = 6;
		int offset = -1;
		int key = 55;
		boolean secondPart = false;
		while (true) {
			if (data.isEmpty()) break;
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int position = 0;
			do {
				int mask;
				switch (position % 7) {
					case 0:
						mask = 77;
						break;
					case 1:
						mask = 34;
						break;
					case 2:
						mask = 47;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 67;
						break;
					case 5:
						mask = 8;
						break;
					default:
						mask = 95;
						break;
				}
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < length) {
				// After each chunk, the code of the next char gives the length of the following
				// chunk.
				chunkLength = data.charAt(offset);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			length = data.length();
			chunkLength = 6;
			offset = -1;
			key = 126;
			secondPart = true;
		}
		labels = decoded;
	}

	private DefaultMutableTreeNode buildOptionNodes() {
		// labels[0] is used as a format pattern that takes the formatted labels[3] message and the
		// text of the item workspace.
		String text = String.format(labels[0], Messages.format(labels[3], TextCase.Upper), itemSource.toString());
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(text);
		for (TreeNode4 option : options) {
			JCheckBox c = new JCheckBox(option.toString());
			c.setSelected(true);
			c.setBackground(Color.WHITE);
			ToggleNode node = new ToggleNode(this, 0, option, c);
			DefaultMutableTreeNode categoryLeaf = new DefaultMutableTreeNode(node);
			root.add(categoryLeaf);
			// Each option gets its own group, so radios under different options never clear each
			// other.
			ButtonGroup group = new ButtonGroup();
			String text2 = String.format(labels[2], Messages.format(labels[1], TextCase.Upper), choiceSource.toString());
			categoryLeaf.add(new DefaultMutableTreeNode(text2));
			for (TreeNode4 source : choiceSource.getModuleLoader().getList()) {
				JRadioButton button = new JRadioButton(source.toString());
				// ButtonGroup.add unselects a pre-selected button if the group already has a
				// selection, so with duplicate names only the first match stays on; if no name
				// matches, no radio starts on.
				button.setSelected(source.getName().equals(option.getName()));
				button.setBackground(Color.WHITE);
				group.add(button);
				node = new ToggleNode(this, 2, source, button);
				DefaultMutableTreeNode component = new DefaultMutableTreeNode(node);
				categoryLeaf.add(component);
			}
		}
		return root;
	}

	public ChildIndex collectSelection(Workspace name) {
		ChildIndex result = new ChildIndex(name);
		for (int i = 0; i < rootNode.getChildCount(); i++ ) {
			try {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
				ToggleNode parentToggle = (ToggleNode) childNode.getUserObject();
				// Unchecked options add nothing to the result.
				if (parentToggle.button.isSelected()) {
					for (int k = 0; k < childNode.getChildCount(); k++ ) {
						// The first child holds the heading string, so casting it to ToggleNode
						// throws and this catch skips it; only radio rows are read.
						try {
							DefaultMutableTreeNode h = (DefaultMutableTreeNode) childNode.getChildAt(k);
							ToggleNode childToggle = (ToggleNode) h.getUserObject();
							if (childToggle.button.isSelected()) {
								// For example, option A with choice C selected adds the pair (A,
								// C).
								result.addChild(parentToggle.item, childToggle.item);
							}
						} catch (Exception e) { }
					}
				}
			} catch (Exception e) { }
		}
		return result;
	}
}
