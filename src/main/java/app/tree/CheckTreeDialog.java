/*
 * Builds a modal OK/Cancel dialog holding a JTree of check boxes grouped by kind of choice, with
 * each box preset from the UsageFilter, and writes the ticked choices back to that filter once the
 * user confirms. The constructor builds the panel and then blocks in the dialog; callers
 * afterwards use isConfirmed, hasChanges and applySelections. Each group is backed by a map from
 * key to box, which stays null when the group wasn't built. initialStates records each box's
 * starting value for hasChanges. CheckSelectionListener reaches the tree through getTree, and
 * TreeCheckRenderer draws the boxes stored as node user objects.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class CheckTreeDialog {

	/**
	 * Source of the choices: its context selection feeds the type group, and its rule feeds the
	 * field, key and method groups and names the column section.
	 */
	private final BaseEvaluator settings;
	private final UsageFilter selectionStore;
	private final boolean confirmed;

	/**
	 * Group maps from the key later handed to selectionStore to its box. A map is null when
	 * buildPanel skipped that group, and a duplicate key keeps only the last box.
	 */
	private Map<ConfigItem, JCheckBox> typeBoxes;
	private Map<String, JCheckBox> nameBoxes;
	private Map<String, JCheckBox> keyBoxes;
	private Map<String, JCheckBox> treeBoxes;
	private Map<String, JCheckBox> listBoxes;
	private JCheckBox optionBoxOne;
	private JCheckBox optionBoxTwo;
	private JTree tree;

	/**
	 * Starting state of each box, keyed by the box instance, filled by snapshotStates before the
	 * tree is created.
	 */
	private Map<Object, Boolean> initialStates;
	/**
	 * Heading keys passed to Messages in buildPanel: index 5 for the root, 2 for the option group,
	 * 4 and 6 for the two option boxes, and 7, 1, 0 and 3 for the type, field-link, method-link
	 * and column groups.
	 */
	private static final String[] labels;
	static {
		// Decodes the label texts
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\n';
		int key = 8;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			if (data.isEmpty()) break;
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 60;
					break;
				case 1:
					mask = 94;
					break;
				case 2:
					mask = 105;
					break;
				case 3:
					mask = 7;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 126;
					break;
				default:
					mask = 100;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = "".length();
			partLength = '\f';
			pos = -1;
			key = 127;
			lastPart = true;
		}
		labels = decoded;
	}

	/**
	 * Returns only after the modal dialog closes. Only OK counts as confirmed, so Cancel or
	 * closing the window leaves confirmed false.
	 */
	public CheckTreeDialog(final String title, final BaseEvaluator settings, final UsageFilter selectionStore,
					GraphicsConfiguration conf) {
		this.settings = settings;
		this.selectionStore = selectionStore;

		ScrollPane3 scroll;
		JPanel panel = buildPanel();
		scroll = new ScrollPane3(this, panel, panel);
		Component parent = Messages.parentComponent(conf);
		var option = JOptionPane.showConfirmDialog(parent, scroll,
						title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		confirmed = option == JOptionPane.OK_OPTION;
	}

	/**
	 * Puts a fixed option group under the root, then adds each further group only when its source
	 * has entries, filling that group's map as boxes are created. It ends by snapshotting states
	 * and attaching the renderer and listeners. proceed is read once here and checked inside each
	 * group loop.
	 */
	private JPanel buildPanel() {
		JPanel panel;
		JCheckBox box;
		DefaultMutableTreeNode node, extras, m, root;
		boolean proceed = WindowUtils.isActive();

		panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBackground(Color.WHITE);

		String str = Messages.text(labels[5]);
		root = new DefaultMutableTreeNode(str);

		str = Messages.casedText(labels[2], TextCase.Sentence);
		node = new DefaultMutableTreeNode(str);
		root.add(node);

		str = Messages.text(labels[4]);
		optionBoxOne = new JCheckBox(str);
		optionBoxOne.setBackground(Color.WHITE);
		optionBoxOne.setSelected(selectionStore.getShrinkMethods());
		node.add(new DefaultMutableTreeNode(optionBoxOne));

		str = Messages.text(labels[6]);
		optionBoxTwo = new JCheckBox(str);
		optionBoxTwo.setBackground(Color.WHITE);
		optionBoxTwo.setSelected(selectionStore.getShrinkFields());
		node.add(new DefaultMutableTreeNode(optionBoxTwo));

		// The type group needs both the extended edition and at least one selected item; otherwise
		// typeBoxes stays null.
		if (EditionConfig.isExtended() && settings.getContext().getSelection().count() > 0) {
			str = Messages.casedText(labels[7], TextCase.Sentence);
			extras = new DefaultMutableTreeNode(str);
			root.add(extras);
			typeBoxes = new HashMap<ConfigItem, JCheckBox>();
			for (ConfigItem mc : settings.getContext().getSelection().getItems()) {
				box = new JCheckBox(mc.toString());
				box.setBackground(Color.WHITE);
				if (!proceed)
					break;
				typeBoxes.put(mc, box);
				boolean contains = selectionStore.containsMember(mc);
				box.setSelected(contains);
				m = new DefaultMutableTreeNode(box);
				extras.add(m);
			}
		}
		Collection<String> keys = settings.getRule().getFieldLinks();
		if (keys.size() > 0) {
			str = Messages.casedText(labels[1], TextCase.Sentence);
			extras = new DefaultMutableTreeNode(str);
			root.add(extras);
			nameBoxes = new HashMap<>();

			for (String cname : keys) {
				box = new JCheckBox(cname);
				if (!proceed)
					break;
				nameBoxes.put(cname, box);
				box.setBackground(Color.WHITE);
				boolean contains = selectionStore.containsMethodName(cname);
				box.setSelected(contains);
				m = new DefaultMutableTreeNode(box);
				extras.add(m);
			}
		}
		keys = settings.getRule().getFieldKeys();
		if (keys.size() > 0) {
			extras = new DefaultMutableTreeNode(settings.getRule().getLabel());
			root.add(extras);
			keyBoxes = new HashMap<>();

			for (String name : keys) {
				// Keyed by the bracketed part rather than the shown name, so a box labelled x[id]
				// is stored and looked up as id.
				String bracket = extractBracketed(name);
				box = new JCheckBox(name);
				box.setBackground(Color.WHITE);
				if (!proceed)
					break;
				keyBoxes.put(bracket, box);
				boolean contains = selectionStore.containsFieldName(bracket);
				box.setSelected(contains);
				m = new DefaultMutableTreeNode(box);
				extras.add(m);
			}
		}
		if (settings.getRule().getMethodLinks().size() > 0) {
			str = Messages.casedText(labels[0], TextCase.Sentence);
			extras = new DefaultMutableTreeNode(str);
			root.add(extras);
			treeBoxes = new HashMap<>();

			// Each top-level entry is expanded recursively by addOptionNode, which puts the leaves
			// into treeBoxes.
			for (TreeNode2 n : settings.getRule().getMethodLinks()) {
				if (!proceed)
					break;
				addOptionNode(extras, n);
			}
		}
		String cl = settings.getRule().getSectionName();
		if (DefinitionRegistry.hasSection(cl)) {
			str = Messages.casedText(labels[3], TextCase.Sentence);
			extras = new DefaultMutableTreeNode(str);
			root.add(extras);
			listBoxes = new HashMap<>();

			for (String nl : DefinitionRegistry.getColumnNames(cl)) {
				box = new JCheckBox(nl);
				box.setBackground(Color.WHITE);
				listBoxes.put(nl, box);
				boolean contains = selectionStore.containsClassName(nl);
				box.setSelected(contains);
				m = new DefaultMutableTreeNode(box);
				extras.add(m);
				if (!proceed)
					return panel;
			}
		}
		// Must follow every box creation so the snapshot covers all groups, and must come before
		// the user can click so hasChanges compares against the preset values.
		snapshotStates();
		tree = new JTree(root);
		tree.setCellRenderer(new TreeCheckRenderer());
		tree.addTreeSelectionListener(new CheckSelectionListener(this));
		tree.addTreeWillExpandListener(new RootCollapseGuard());
		// Needs tree assigned first. Collapsing a leaf's path also makes it viewable, which
		// expands its ancestors: for root → group → box, both root and group open.
		collapseLeaves(root);
		panel.add(tree);
		return panel;
	}

	/**
	 * Entries without children become check boxes labelled by toString but keyed by getName. Other
	 * entries become plain nodes holding the entry itself, drawn as text by the renderer, and
	 * their children are added beneath them recursively.
	 */
	private void addOptionNode(DefaultMutableTreeNode node, TreeNode2 n) {
		DefaultMutableTreeNode m;
		boolean stop = WindowUtils.isStopped();

		if (n.getChildren().isEmpty()) {
			String id = n.getName();
			JCheckBox box = new JCheckBox(n.toString());
			box.setBackground(Color.WHITE);
			treeBoxes.put(id, box);
			boolean contains = selectionStore.containsAnnotation(id);
			box.setSelected(contains);
			m = new DefaultMutableTreeNode(box);
			node.add(m);
			if (!stop)
				return;
		}
		m = new DefaultMutableTreeNode(n);
		node.add(m);
		for (TreeNode2 ch : n.getChildren()) {
			addOptionNode(m, ch);
			if (stop)
				break;
		}
	}

	/**
	 * Returns the text between the first '[' and the next ']', so "a[b]c" gives "b". Without a '['
	 * the start is 0, so "ab]" gives "ab". When no ']' follows, substring throws and the whole
	 * string is returned, as for "x]y[".
	 */
	private String extractBracketed(String m) {
		try {
			int index = m.indexOf('[');
			return m.substring(index + 1, m.indexOf(']', index));
		} catch (Exception e) {
			return m;
		}
	}

	private void collapseLeaves(DefaultMutableTreeNode m) {
		TreePath path;
		DefaultMutableTreeNode n;

		boolean stop = WindowUtils.isStopped();
		Enumeration e = m.preorderEnumeration();
		while (e.hasMoreElements()) {
			n = (DefaultMutableTreeNode) e.nextElement();
			if (n.isLeaf()) {
				path = new TreePath(n.getPath());
				tree.collapsePath(path);
			}
			if (stop)
				break;
		}
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Does nothing unless OK was pressed. The store is reset first so that it ends up holding only
	 * keys whose boxes are ticked now. The two option flags come first, then each non-null group,
	 * class names last, and computeMarkedNodes runs after them. Keys within a group are applied in
	 * HashMap order, which is unspecified.
	 */
	public void applySelections() {
		boolean proceed = WindowUtils.isActive();
		if (!confirmed)
			return;
		selectionStore.reset();
		selectionStore.setShrinkFlags(optionBoxOne.isSelected(), optionBoxTwo.isSelected());

		Iterator<?> itr;
		boolean selected = false;
		boolean peeked;
		collect: {
			if (typeBoxes != null) {
				itr = typeBoxes.keySet().iterator();
				while (itr.hasNext()) {
					ConfigItem key = (ConfigItem) itr.next();
					selected = typeBoxes.get(key).isSelected();
					if (!proceed) {
						peeked = true;
						break collect;
					}
					if (selected)
						selectionStore.addMember(key);
				}
			}
			if (nameBoxes != null) {
				itr = nameBoxes.keySet().iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					selected = nameBoxes.get(key).isSelected();
					if (!proceed) {
						peeked = true;
						break collect;
					}
					if (selected)
						selectionStore.addMethodName(key);
				}
			}
			if (keyBoxes != null) {
				itr = keyBoxes.keySet().iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					selected = keyBoxes.get(key).isSelected();
					if (!proceed) {
						peeked = true;
						break collect;
					}
					if (selected)
						selectionStore.addFieldName(key);
				}
			}
			if (treeBoxes != null) {
				itr = treeBoxes.keySet().iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					selected = treeBoxes.get(key).isSelected();
					if (!proceed) {
						peeked = true;
						break collect;
					}
					if (selected)
						selectionStore.addAnnotationName(key);
				}
			}
			// Without a class-name group the store is finished here. Otherwise the listBoxes
			// iterator goes to the loop below with no hasNext result pending yet.
			if (listBoxes == null) {
				selectionStore.computeMarkedNodes();
				return;
			}
			itr = listBoxes.keySet().iterator();
			peeked = false;
		}
		// Class names are applied last; "selected" holds the pending hasNext result
		while (true) {
			if (peeked) {
				if (!selected)
					break;
				String key = (String) itr.next();
				JCheckBox box = listBoxes.get(key);
				if (!proceed)
					return;
				if (box.isSelected())
					selectionStore.addClassName(key);
				if (!proceed)
					break;
				peeked = false;
			} else {
				selected = itr.hasNext();
				peeked = true;
			}
		}
		selectionStore.computeMarkedNodes();
	}

	/**
	 * Records each box's current state. It runs once from buildPanel, before the user can toggle
	 * anything.
	 */
	private void snapshotStates() {
		boolean proceed = WindowUtils.isActive();
		initialStates = new HashMap<Object, Boolean>();
		initialStates.put(optionBoxOne, optionBoxOne.isSelected());
		initialStates.put(optionBoxTwo, optionBoxTwo.isSelected());

		// An early stop in one group skips the group right after it
		boolean skipNext = false;
		if (typeBoxes != null) {
			for (JCheckBox box : typeBoxes.values()) {
				initialStates.put(box, box.isSelected());
				if (!proceed) {
					skipNext = true;
					break;
				}
			}
		}
		if (skipNext) {
			skipNext = false;
		} else if (nameBoxes != null) {
			for (JCheckBox box : nameBoxes.values()) {
				initialStates.put(box, box.isSelected());
				if (!proceed) {
					skipNext = true;
					break;
				}
			}
		}
		if (skipNext) {
			skipNext = false;
		} else if (keyBoxes != null) {
			for (JCheckBox box : keyBoxes.values()) {
				initialStates.put(box, box.isSelected());
				if (!proceed) {
					skipNext = true;
					break;
				}
			}
		}
		if (skipNext) {
			skipNext = false;
		} else if (treeBoxes != null) {
			for (JCheckBox box : treeBoxes.values()) {
				initialStates.put(box, box.isSelected());
				if (!proceed)
					return;
			}
		}
		if (skipNext)
			return;
		if (listBoxes != null) {
			for (JCheckBox box : listBoxes.values()) {
				initialStates.put(box, box.isSelected());
				if (!proceed)
					break;
			}
		}
	}

	/**
	 * True as soon as any box differs from its snapshot, checking the two option boxes first and
	 * then each built group. Unticking and re-ticking a box counts as no change.
	 */
	public boolean hasChanges() {
		if (isChanged(optionBoxOne))
			return true;
		if (isChanged(optionBoxTwo))
			return true;

		if (typeBoxes != null && anyChanged(typeBoxes.values()))
			return true;
		if (nameBoxes != null && anyChanged(nameBoxes.values()))
			return true;
		if (keyBoxes != null && anyChanged(keyBoxes.values()))
			return true;
		if (treeBoxes != null && anyChanged(treeBoxes.values()))
			return true;
		if (listBoxes != null && anyChanged(listBoxes.values()))
			return true;

		return false;
	}

	/**
	 * stop is read once; when it is true, only the first box is compared and its result returned.
	 */
	private boolean anyChanged(Collection<JCheckBox> boxes) {
		boolean stop = WindowUtils.isStopped();
		for (JCheckBox box : boxes) {
			boolean changed = isChanged(box);
			if (stop)
				return changed;
			if (changed)
				return true;
		}
		return false;
	}

	/**
	 * Looks the box up by identity, since JCheckBox keeps Object's equals. A box that was never
	 * snapshotted yields null, and the unboxing throws.
	 */
	private boolean isChanged(JCheckBox box) {
		return box.isSelected() != initialStates.get(box);
	}

	/**
	 * Package-level access used by CheckSelectionListener to deselect paths and repaint.
	 */
	static JTree getTree(CheckTreeDialog d) {
		return d.tree;
	}
}
