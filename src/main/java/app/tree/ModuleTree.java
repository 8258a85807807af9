package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleTree {

	private final Workspace workspace;
	private final TreeNode5 root;
	private final List<TreeNode5> nodes;
	private final Map<String, TreeNode5> nodesByName;
	private List<TreeNode5> savedNodes;
	private final Map<String, TreeNode5> savedNodesByName;
	private final List<TreeNode5> allNodesCache;
	private final FilterRegistry cache;

	private static final String DISPLAY_NAME;

	private static final String[] STRINGS;

	static {
		String[] table = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u0004';
		int seed = 9;
		boolean lastPart = false;
		int pos = -1;
		while (true) {
			if (packed.isEmpty()) break;
			pos++;
			table[count++] = decode(packed.substring(pos, pos + segmentLength), seed);
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the remaining entries come from a second packed string with its own seed
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0005';
			pos = -1;
			seed = 107;
			lastPart = true;
		}
		STRINGS = table;
		DISPLAY_NAME = Messages.textInCase(STRINGS[15], TextCase.Sentence);
	}


	private static String decode(String encoded, int seed) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			if (encoded.isEmpty()) return encoded;
			int mask;
			switch (index % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 95;
					break;
				case 4:
					mask = 113;
					break;
				case 5:
					mask = 93;
					break;
				default:
					mask = 104;
					break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}


	public ModuleTree(Workspace workspace) {
		this.nodes = new ArrayList<>();
		this.nodesByName = new HashMap<>();
		this.savedNodesByName = new HashMap<>();
		this.allNodesCache = new ArrayList<>();
		this.workspace = workspace;
		root = new TreeNode5(workspace, STRINGS[2], Messages.text(STRINGS[14]));
		nodes.add(root);
		nodesByName.put(root.getName(), root);
		cache = new FilterRegistry(workspace);
	}


	@Override
	public String toString() {
		return DISPLAY_NAME;
	}


	public void saveState() {
		if (!Workspace.isActive(workspace)) {
			return;
		}
		savedNodes = new ArrayList<>(nodes);
		savedNodesByName.clear();
		savedNodesByName.putAll(nodesByName);
		for (TreeNode5 node : nodes) {
			node.saveState();
		}
	}


	public void restoreState() {
		if (savedNodes == null) {
			AppLog.print(STRINGS[11]);
			return;
		}
		if (!Workspace.isActive(workspace)) {
			return;
		}
		nodes.clear();
		nodes.addAll(savedNodes);
		savedNodes = null;
		for (TreeNode5 node : nodes) {
			node.setParent(null);
		}
		nodesByName.clear();
		nodesByName.putAll(savedNodesByName);
		for (TreeNode5 node : nodes) {
			node.restoreState();
		}
		allNodesCache.clear();
	}


	public void refreshAll() {
		for (TreeNode5 node : getAllNodes()) {
			node.refresh();
		}
	}


	public TreeNode5 getRoot() {
		return root;
	}


	public List<TreeNode5> getAllNodes() {
		if (allNodesCache.isEmpty()) {
			for (TreeNode5 node : nodes) {
				node.collectSubtree(allNodesCache);
			}
		}
		return allNodesCache;
	}


	public TreeNode5 findNode(String name) {
		return nodesByName.get(name);
	}


	public int getNodeCount() {
		return getAllNodes().size();
	}


	public List<TreeNode5> getRootNodes() {
		return nodes;
	}


	public void addRootNode(TreeNode5 value) {
		attachNode(null, value);
	}


	public void attachNode(TreeNode5 parent, TreeNode5 child) {
		if (TreeNode5.isReservedName(child.getName())) {
			AppLog.printPair(STRINGS[17], (Object) child.getName());
			return;
		}

		if (child.getParent() == null) {
			nodes.remove(child);
		} else {
			child.getParent().getChildren().remove(child);
		}

		List<TreeNode5> list = parent == null ? nodes : parent.getChildren();
		list.add(child);
		child.setParent(parent);
		nodesByName.put(child.getName(), child);
		allNodesCache.clear();
	}


	public void insertNode(int index, TreeNode5 parent, TreeNode5 child) {
		if (TreeNode5.isReservedName(child.getName())) {
			AppLog.printPair(STRINGS[21], (Object) child.getName());
			return;
		}

		if (child.getParent() == null) {
			nodes.remove(child);
		} else {
			child.getParent().getChildren().remove(child);
		}

		List<TreeNode5> list = parent == null ? nodes : parent.getChildren();
		try {
			list.add(Math.max(index, 0), child);
		} catch (Exception e) {
			list.add(child);
		}
		child.setParent(parent);
		child.disable();
		nodesByName.put(child.getName(), child);
		allNodesCache.clear();
	}


	public void removeNode(TreeNode5 target) {
		if (target == root || target == null) {
			return;
		}
		Collection<TreeNode5> all = target.getAllDescendants();

		if (target.getParent() == null) {
			nodes.remove(target);
		} else {
			target.getParent().getChildren().remove(target);
		}
		target.enable();
		allNodesCache.clear();

		ArrayList<String> keys = new ArrayList<>();
		Iterator<Map.Entry<String, TreeNode5>> i = nodesByName.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, TreeNode5> e = i.next();
			if (all.contains(e.getValue())) {
				keys.add(e.getKey());
			}
		}
		if (keys.size() != 1) {
			AppLog.printPair(STRINGS[12], Integer.valueOf(keys.size()));
		}
		for (String key : keys) {
			nodesByName.remove(key);
		}

		if (!nodesByName.containsValue(root)) {
			nodes.add(root);
			nodesByName.put(root.getName(), root);
		}
		cache.deselectItem(target);
	}


	public boolean containsNode(TreeNode5 node) {
		return getAllNodes().contains(node);
	}


	void renameKey(TreeNode5 entry, String newKey) {
		ArrayList<String> keys = new ArrayList<>();
		Iterator<Map.Entry<String, TreeNode5>> i = nodesByName.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry<String, TreeNode5> e = i.next();
			if (e.getValue().equals(entry)) {
				keys.add(e.getKey());
			}
		}
		for (String key : keys) {
			nodesByName.remove(key);
		}
		nodesByName.put(newKey, entry);
	}


	public void load(Node doc, Map<Object, NodeInfo> positions) {
		Node base = doc.firstElementByNames(new String[] { STRINGS[5], STRINGS[16] });
		base = base == null ? doc : base;

		if (base.hasAttribute(STRINGS[9])) {
			return;
		}

		Iterator<Node> i = base.childElementsByNames(new String[] { STRINGS[1], STRINGS[24] }).iterator();
		while (true) {
			while (i.hasNext()) {
				Node value = i.next();
				String key = value.putAttribute("", (String) null);
				if (key == null) {
					key = value.putAttribute("", STRINGS[20]);
				}

				Node d = value.firstElementByNames(new String[] { STRINGS[0], STRINGS[3] });
				String caption = d == null ? "" : d.outerHtml();
				d = value.firstElementByNames(new String[] { STRINGS[10], STRINGS[22] });
				String info = d == null ? null: d.outerHtml();

				TreeNode5 node = getRoot();
				if (value.getBoolAttributeOr(STRINGS[18], false) || TreeNode5.isReservedName(key)) {
					ExternalNode en = new ExternalNode(workspace, key);
					workspace.registerRecord(en);
					continue;
						// external (or reserved) - only registered as an ExternalNode reference
				}

				if (!key.equalsIgnoreCase(STRINGS[20])) {
					node = new TreeNode5(workspace, key, caption);
					addRootNode(node);
				}

				node.setDescription(info);
				node.getOptions().put(key, value);
				node.getProperties().load(value);
				if (positions != null) {
					positions.put(node, NodeInfo.of(value, STRINGS[25]));
				}

				d = value.firstElementByName(STRINGS[8]);
				if (d != null) {
					node.setPriority(Category.fromString(d.outerHtml()));
				}

				for (Node vl : value.childElementsByName(STRINGS[6])) {
					String refName = vl.getAttribute(STRINGS[19]);
					ModuleFilter filter = workspace.getItemCatalog().findReference(refName);
					if (filter == null) {
						filter = new ModuleFilter(this, refName);
						workspace.getItemCatalog().addReference(filter);
					}
					filter.setSelected(node, Boolean.valueOf(true));
				}
			}

			Iterator<Node> modules = base.childElementsByNames(new String[] { STRINGS[4], STRINGS[23] }).iterator();
			while (modules.hasNext()) {
		    	Node value = modules.next();
		    	String name = value.putAttribute("", (String) null);
		    	if (name == null) {
		    		name = value.putAttribute("", STRINGS[20]);
		    	}
		    	TreeNode5 node = findNode(name);

			    String parent = value.putAttribute(STRINGS[7], (String) null);
			    if (parent == null) {
					continue;
			    }
			    TreeNode5 parentNode = findNode(parent);
				if (parentNode == null) {
					LogWindow.reportBar(parent);
					continue;
				}
				if (parentNode.isDescendantOf(node)) {
					LogWindow.logFormat(LogLevel.ERROR,
							STRINGS[13],
							name, parent, name);
					continue;
				}
				workspace.getItemStore().attachNode(parentNode, node);
				continue;
			}

			return;
		}
	}


	public FilterRegistry getCache() {
		return cache;
	}
}
