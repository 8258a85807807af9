/*
 * Keeps a registry of TreeNode3 trees built from a Node document and answers lookups over them.
 * load clears the roots, builds one root per matching resource element, indexes it under its
 * labels, moves terminal entries aside, records parent-to-child edges in a PathMap, applies levels
 * and group membership from property elements, and then resets and finishes every root. findNode
 * tries nodesByName first and namedNodes second, while TagItem aliases go to an unscoped map or to
 * per-target maps. The flat, plain and marked lists are built lazily from allNodes and set back to
 * null when the node set changes. Most loops read BaseProcessor.getTag() once and stop after their
 * first pass when it is non-null.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class ConditionRegistry {

	/**
	 * Filled once by the static block; messages, attribute names and group names are read from it
	 * by index.
	 */
	private static final String[] stringTable;

	private static final String text;

	static {
		String[] table = new String[26];
		// The second call starts at the index the first one returned, so both packed segments fill
		// one shared table.
		int count = unpack(table, 0, "", '\u0015', 127);
		unpack(table, count, "", '\u001c', 18);
		stringTable = table;
		// Held so that toString can return it without building it again.
		text = Messages.get(stringTable[5], TextCase.Upper);
	}

	/**
	 * Set by load from a root attribute, with AppRegistry.isEnabled() as the default.
	 */
	private boolean enabled = false;

	/**
	 * Main key index, read by findNode, findFirst and size; pruneHidden moves terminal entries out
	 * of it.
	 */
	protected final Map<String, TreeNode3> nodesByName = new HashMap<String, TreeNode3>();
	private final Map<String, TagItem> aliasesByName = new HashMap<String, TagItem>();
	private final Map<String, Map<String, TagItem>> scopedAliases = new HashMap<String, Map<String, TagItem>>();
	private final List<TreeNode3> allNodes = new ArrayList<TreeNode3>();

	/**
	 * The plain and marked lists hold roots only and are rebuilt from allNodes on the next getter
	 * call while null.
	 */
	private List<TreeNode3> plainNodes = null;
	private List<TreeNode3> markedNodes = null;
	private PathMap pathIndex = new PathMap();
	private final GroupRegistry templates = new GroupRegistry(null);
	private Map<String, TreeNode3> namedNodes = new HashMap<String, TreeNode3>();

	/**
	 * Set by checkNode once every root has fed the condition collector without interruption.
	 */
	private boolean conditionsCompiled;

	private final SortedSet<String> excludedNames = new TreeSet<String>();
	private EntryList extraEntries = new EntryList();

	/**
	 * When positive, getNodesFor returns every root without checking permissions.
	 */
	private final int maxDepth;

	private Map<String, TreeNode3> taggedNodes = new HashMap<String, TreeNode3>();

	private final Map<Category2, List<TreeNode3>> nodesByKind = new HashMap<Category2, List<TreeNode3>>();

	/**
	 * Pre-order list of every node under every root; add, attach, insert and invalidateCaches null
	 * it.
	 */
	private List<TreeNode3> flatNodes;
	private List<TreeNode3> secondaryCache;

	public ConditionRegistry() {
		maxDepth = 0;
	}

	public ConditionRegistry(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	// Decodes the length-prefixed, XOR-masked segments of a packed string into the table.
	private static int unpack(String[] table, int count, String packed, int firstLength, int key) {
		int length = firstLength;
		int pos = 0;
		while (true) {
			// An empty packed string adds nothing and returns count unchanged.
			if (packed.isEmpty()) return count;
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask repeats every 7 chars and is combined with key, so char i is XORed with
				// key ^ mask(i % 7); applying the same step twice gives back the input.
				switch (i % 7) {
				case 0:
					mask = 34;
					break;
				case 1:
					mask = 32;
					break;
				case 2:
					mask = 74;
					break;
				case 3:
					mask = 104;
					break;
				case 4:
					mask = 114;
					break;
				case 5:
					mask = 70;
					break;
				default:
					mask = 12;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return count;
			// The first segment's length is passed in; after each segment, one char gives the
			// length of the next.
			length = packed.charAt(pos);
			pos++;
		}
	}

	public void add(TreeNode3 node) {
		if (node == null)
			return;
		register(node);
		allNodes.add(node);
		// A new root can change the plain and marked lists as well as the flat list, so all three
		// are cleared.
		markedNodes = null;
		plainNodes = null;
		flatNodes = null;
	}

	public void attach(TreeNode3 parent, TreeNode3 child) {
		if (child == null)
			return;
		// A child with no parent becomes a root, so it is registered and appended through add.
		if (parent == null) {
			add(child);
			return;
		}
		parent.addChild(child);
		// Only the flat list holds descendants, so the root-only caches stay valid here.
		flatNodes = null;
	}

	public void insert(TreeNode3 parent, TreeNode3 child) {
		if (parent == null || child == null)
			return;
		// Unlike attach, the linked child is also registered under its own key.
		parent.linkTo(child);
		put(child.getKey(), child);
		flatNodes = null;
	}

	public void append(TreeNode3 parent, TreeNode3 child) {
		attach(parent, child);
	}

	public void register(TreeNode3 node) {
		if (node == null)
			return;
		put(node.getKey(), node);
	}

	public void put(String s, TreeNode3 node) {
		String tag = BaseProcessor.getTag();
		// A blank key is logged and nothing is stored.
		if (StringChecks.isBlank(s)) {
			AppLog.printLine(stringTable[24]);
			return;
		}
		// Routing example with a null tag: a terminal node goes only to terminalNodes and returns
		// there; when a tag is set, the checks fall through, so one node may reach several maps
		// and is then logged.
		if (node.isTerminal()) {
			terminalNodes.put(s, node);
			if (tag == null) {
				invalidateCaches();
				return;
			}
		}
		// Comparing getClass() excludes subclasses, so only exact TreeNode3 or LazyLinkNode
		// instances enter nodesByName.
		if (node.getClass() == TreeNode3.class) {
			nodesByName.put(s, node);
			if (tag == null) {
				invalidateCaches();
				return;
			}
		}
		if (node.getClass() == LazyLinkNode.class) {
			nodesByName.put(s, node);
			if (tag == null) {
				invalidateCaches();
				return;
			}
		}
		// TagItems go to the alias maps; any other class falls to the else branch and is only
		// logged.
		if (node.getClass() == TagItem.class) {
			putAlias(s, (TagItem) node);
			if (tag != null)
				AppLog.printPair(stringTable[0], (Object) s);
		} else
			AppLog.printPair(stringTable[0], (Object) s);
		invalidateCaches();
	}

	public void putAll(List<String> list, TreeNode3 node) {
		String tag = BaseProcessor.getTag();
		// Every label maps to the same node; with a tag set, only the first label is stored.
		for (String s : list) {
			put(s, node);
			if (tag != null)
				break;
		}
	}

	private final Map<String, TreeNode3> terminalNodes = new HashMap<String, TreeNode3>();

	private void putAlias(String s, TagItem tagItem) {
		String tag = BaseProcessor.getTag();
		// Items with no target are stored unscoped under the trimmed name; the rest go to the map
		// for their target.
		if (tagItem.getTarget() == null) {
			aliasesByName.put(s.trim(), tagItem);
			if (tag == null)
				return;
		}
		this.putScopedAlias(tagItem.getTarget(), s, tagItem);
	}

	private void putScopedAlias(String target, String name, TagItem item) {
		if (target == null) {
			this.putAlias(name, item);
			return;
		}
		Map<String, TagItem> catalog = scopedAliases.get(target);
		// A target's map is created on first use, and a later item with the same name replaces the
		// earlier one.
		if (catalog == null) {
			catalog = new HashMap<String, TagItem>();
			scopedAliases.put(target, catalog);
		}
		catalog.put(name, item);
	}

	TagItem getAlias(String name) {
		return aliasesByName.get(name);
	}

	public TagItem getScopedAlias(String target, String name) {
		Map<String, TagItem> catalog = scopedAliases.get(target);
		// Unknown targets give null rather than an empty lookup.
		if (catalog == null)
			return null;
		return catalog.get(name);
	}

	@Override
	public String toString() {
		return text;
	}

	public void load(Node root, Settings context) {
		String tag = BaseProcessor.getTag();
		// clearAll empties the roots and nodesByName only; the alias maps, terminalNodes,
		// namedNodes and pathIndex keep their earlier entries.
		clearAll();
		if (root == null)
			return;
		this.enabled = root.getBoolAttributeOr(stringTable[14], AppRegistry.isEnabled());
		Node mainSection = root.firstElementByName(stringTable[23]);
		// A second element name is tried when the first is missing; with neither, load returns
		// before templates or nodes are read.
		if (mainSection == null)
			mainSection = root.firstElementByName(stringTable[12]);
		if (mainSection == null) {
			return;
		}
		getTemplates().load(root);
		// Each resource element becomes a root; node.load receives this registry and can register
		// descendants while loading, then putAll indexes the labels and add registers the key and
		// appends the root.
		for (Node resourceNode : mainSection.childElementsByNames(new String[] { stringTable[17], stringTable[20] })) {
			List<String> labels = TreeNode3.parseNames(resourceNode);
			TreeNode3 newNode = new TreeNode3(labels);
			newNode.load(this, null, resourceNode, context);
			putAll(labels, newNode);
			add(newNode);
			if (tag != null)
				break;
		}
		// Terminal entries leave nodesByName before the index edges and levels are applied, so
		// findNode no longer sees them.
		pruneHidden();
		Node indexNode = root.firstElementByName(stringTable[6]);
		if (indexNode != null) {
			List<Node> indexEntries = indexNode.childElementsByName(stringTable[18]);
			for (Node indexEntry : indexEntries) {
				// The two values returned here become the edge source and the raw list that
				// Splitter turns into child keys.
				String value = indexEntry.putAttribute(stringTable[25], (String) null);
				String childRaw = indexEntry.putAttribute(stringTable[1], (String) null);
				if (Flags.isPackageEnabled(stringTable[21]))
					LogWindow.logValue(LogLevel.INFO, indexEntry);

				List<String> childEntries = Splitter.split(childRaw);
				for (String childKey : childEntries) {
					pathIndex.addEdge(value, childKey);
					if (tag != null)
						break;
				}
				if (tag != null)
					break;
			}
		}
		List<Node> propertyNodes = mainSection.childElementsByName(stringTable[3]);
		if (propertyNodes != null && propertyNodes.size() > 0) {
			// Every node's level is reset first, so nodes named by no property element keep the
			// reset level.
			for (TreeNode3 node : getFlatNodes()) {
				node.resetLevel();
				if (tag != null)
					break;
			}
			List<Node> templateNodes = propertyNodes;
			for (Node processedNode : templateNodes) {
				// The level attribute defaults to 0, and each key in the element's text that
				// findNode resolves gets that level.
				int level = processedNode.getIntAttribute(stringTable[19], 0);
				String rawKeys = processedNode.outerHtml();
				String[] keys = rawKeys.split(stringTable[4]);
				for (String subKey : keys) {
					TreeNode3 existing = findNode(subKey);
					if (tag != null)
						break;
					if (existing != null) {
						existing.setLevel(level);
					}
					if (tag != null)
						break;
				}
			}
			// These groups must exist before collectMarked, which looks up its own group by name.
			this.templates.addGroup(new NamedGroup(stringTable[11], null));
			this.templates.addGroup(new NamedGroup(stringTable[7], null));
			this.templates.addGroup(new NamedGroup(stringTable[15], null));
			collectMarked();
			List<Node> groupNodes = propertyNodes;
			for (Node node : groupNodes) {
				int type = node.getIntAttribute(stringTable[9], 0);
				// Type 0 and type 1 each pick a named group; any other value, such as 2 or -1,
				// picks the third.
				NamedGroup target = type == 0 ? this.templates.findGroup(stringTable[10]) : (type == 1 ? this.templates.findGroup(stringTable[16]) : this.templates.findGroup(stringTable[15]));
				// Each element clears its group first, so when two elements share a type, only the
				// members of the later one remain.
				target.clear();
				String rawRefs = node.outerHtml();
				String[] refs = rawRefs.split(stringTable[22]);
				for (String ref : refs) {
					TreeNode3 found = this.findNode(ref);
					if (tag != null)
						break;
					if (found != null) {
						// What is added is the chain that follows the found node through getNext,
						// not the node itself.
						TreeNode3 markedNode = found.getNext();
						while (markedNode != null) {
							target.addTag(markedNode);
							markedNode = markedNode.getNext();
							if (tag != null)
								break;
						}
					}
					if (tag != null)
						break;
				}
				if (tag != null)
					break;
			}
		}

		// Roots are reset before finishNodes runs applyAll on them.
		this.clearPending();
		finishNodes();
	}

	private void pruneHidden() {
		String tag = BaseProcessor.getTag();
		List<String> hiddenKeys = new ArrayList<String>();
		boolean hasHidden = false;
		for (Map.Entry<String, TreeNode3> entry : nodesByName.entrySet()) {
			String key = entry.getKey();
			TreeNode3 node = entry.getValue();
			// The flag is recomputed for each entry and is not carried over from one entry to the
			// next.
			hasHidden = node.isTerminal();
			if (tag != null)
				break;
			if (hasHidden) {
				hiddenKeys.add(key);
				terminalNodes.put(key, node);
			}
			if (tag != null)
				break;
		}
		// Keys are removed after the loop because removing entries from a HashMap during iteration
		// over its entry set throws.
		for (String key : hiddenKeys) {
			nodesByName.remove(key);
			if (tag != null)
				break;
		}
		// Nothing more is done when no entry was terminal or when the package flag is enabled.
		if (hiddenKeys.isEmpty() || Flags.isPackageEnabled(stringTable[8]))
			return;
		List<TreeNode3> toRemove = new ArrayList<TreeNode3>();
		for (TreeNode3 node : allNodes) {
			// Each root is pruned first, then dropped if it ends up hidden.
			node.prune();
			boolean shouldRemove = node.isHidden();
			if (tag != null)
				break;
			if (shouldRemove)
				toRemove.add(node);
			if (tag != null)
				break;
		}
		allNodes.removeAll(toRemove);
		markedNodes = null;
		plainNodes = null;
	}

	private void collectMarked() {
		String tag = BaseProcessor.getTag();
		NamedGroup group = templates.findGroup(stringTable[2]);
		if (group == null)
			return;
		// Nodes at any depth are checked; if the group is missing, nothing is added.
		for (TreeNode3 node : getFlatNodes()) {
			if (node.isMarked()) {
				group.addTag(node);
			}
			if (tag != null)
				break;
		}
	}

	/**
	 * Example: non-terminal root scores 3 and 7 give offsets -4 and 0. Because the maximum starts
	 * at 0, scores that are all negative keep their own values as offsets.
	 */
	void alignColumns() {
		String tag = BaseProcessor.getTag();
		int maxValue = 0;
		for (TreeNode3 node : getAllNodes()) {
			boolean terminal = node.isTerminal();
			if (tag != null)
				break;
			if (!terminal) {
				Score score = node.getScore();
				int value = score.getValue();
				maxValue = Math.max(maxValue, value);
			}
			if (tag != null)
				break;
		}
		for (TreeNode3 node : getAllNodes()) {
			if (!node.isTerminal()) {
				Score score = node.getScore();
				node.setOffset(score.getValue() - maxValue);
			}
			if (tag != null)
				break;
		}
	}

	public TreeNode3 findNode(String s) {
		if (s == null || s.length() == 0)
			return null;
		s = s.trim();
		if (s.length() == 0)
			return null;
		// Keys are trimmed first; nodesByName wins, and namedNodes is consulted only on a miss.
		TreeNode3 node = nodesByName.get(s);
		if (node != null) {
			return node;
		}
		node = this.getByName(s);
		return node;
	}

	public TreeNode3 findFirst(List<String> keys) {
		String tag = BaseProcessor.getTag();
		if (keys == null || keys.isEmpty())
			return null;
		for (String k : keys) {
			// Unlike findNode, this checks nodesByName only and returns the first key that
			// resolves.
			TreeNode3 node = nodesByName.get(k.trim());
			if (node != null) {
				return node;
			}
			if (tag != null)
				break;
		}
		return null;
	}

	public TreeNode3 findByLabel(String s) {
		String tag = BaseProcessor.getTag();
		if (s == null)
			return null;
		s = s.trim();
		if (s.length() == 0)
			return null;
		// Linear pre-order scan of the flat list, so the first node carrying the label wins; nodes
		// with no label are logged and skipped.
		for (TreeNode3 node : getFlatNodes()) {
			String label = node.getLabel();
			if (label == null) {
				AppLog.printPair(stringTable[13], (Object) node.getKey());
			} else if (label.equals(s)) {
				return node;
			}
			if (tag != null)
				break;
		}
		return null;
	}

	public List<TreeNode3> getAllNodes() {
		// Returns the live list, so changes made through it bypass cache invalidation.
		return allNodes;
	}

	public List<TreeNode3> getNodesFor(Workspace c) {
		String tag = BaseProcessor.getTag();
		if (maxDepth > 0) {
			return allNodes;
		}
		Permissions permissions = c.getPermissions();
		List<TreeNode3> filtered = new ArrayList<TreeNode3>();
		for (TreeNode3 node : allNodes) {
			// The two checks are independent, so a node that passes both appears twice in the
			// result.
			if (permissions.hasFlagBit2(Standard.PILAR) && node.isPilar()) {
				filtered.add(node);
			}
			if (permissions.hasFlagBit2(Standard.NIST) && node.isNist()) {
				filtered.add(node);
			}
			if (tag != null)
				break;
		}
		return filtered;
	}

	public List<TreeNode3> getPlainNodes() {
		String tag = BaseProcessor.getTag();
		if (plainNodes == null) {
			plainNodes = new ArrayList<TreeNode3>();
			for (TreeNode3 node : allNodes) {
				// The plain and marked lists split the roots by isNist and stay cached until add,
				// clearAll or pruneHidden nulls them.
				if (!node.isNist()) {
					plainNodes.add(node);
				}
				if (tag != null)
					break;
			}
		}
		return plainNodes;
	}

	public List<TreeNode3> getMarkedNodes() {
		String tag = BaseProcessor.getTag();
		if (markedNodes == null) {
			markedNodes = new ArrayList<TreeNode3>();
			for (TreeNode3 node : allNodes) {
				if (node.isNist()) {
					markedNodes.add(node);
				}
				if (tag != null)
					break;
			}
		}
		return markedNodes;
	}

	public List<TreeNode3> getFlatNodes() {
		String tag = BaseProcessor.getTag();
		if (flatNodes == null) {
			flatNodes = new ArrayList<TreeNode3>();
			for (TreeNode3 root : allNodes) {
				collectRecursive(flatNodes, root);
				if (tag != null)
					break;
			}
		}
		return flatNodes;
	}

	private void collectRecursive(List<TreeNode3> flatNodes, TreeNode3 node) {
		String tag = BaseProcessor.getTag();
		flatNodes.add(node);
		// A LazyLinkNode is listed, but its children are not walked.
		if (node instanceof LazyLinkNode)
			return;
		for (TreeNode3 child : node.getChildren()) {
			collectRecursive(flatNodes, child);
			if (tag != null)
				break;
		}
	}

	boolean isEnabled() {
		return enabled;
	}

	BitSet computeBits(Asset item) {
		return null;
	}

	public boolean matches(NodeSelectionState configuration, Candidate candidate) {
		String tag = BaseProcessor.getTag();
		// Returns true on the first matching node; with no nodes to check, the result is false.
		for (TreeNode3 node : getNodesFor(candidate.getWorkspace())) {
			boolean result = node.matches(configuration, candidate);
			if (tag != null)
				break;
			if (result) {
				return true;
			}
			if (tag != null)
				break;
		}
		return false;
	}

	public TreeNode3 findNodeByKey(String s, String k) {
		TreeNode3 node = null;
		try {
			// If k decodes, that lookup is returned even when it finds nothing; only a decode
			// exception leads to the label and plain-key fallbacks.
			node = findNode(HexCodec2.decode(k));
			return node;
		} catch (Exception e) {
			// The label search runs only when k was null or empty; otherwise the lookup goes
			// straight to findNode(s).
			if (k == null || k.isEmpty())
				node = findByLabel(s);
		}
		if (node == null)
			node = findNode(s);
		return node;
	}

	public int size() {
		// Counts nodesByName only, so terminal entries and unregistered descendants are not
		// included.
		return nodesByName.size();
	}

	public GroupRegistry getTemplates() {
		return this.templates;
	}

	private void finishNodes() {
		String tag = BaseProcessor.getTag();
		TreeNode3[] sorted = new TreeNode3[0];
		for (TreeNode3 node : allNodes) {
			// Every root receives the same empty array.
			node.applyAll(sorted);
			if (tag != null)
				break;
		}
	}

	void putByName(String s, TreeNode3 node) {
		TreeNode3 old = namedNodes.get(s);
		namedNodes.put(s, node);
	}

	public TreeNode3 getByName(String name) {
		if (name == null || name.isEmpty())
			return null;
		return namedNodes.get(name);
	}

	public void visit(TreeNodeVisitor visitor, TreeNode4 attribute, Score score, boolean includeChildren) {
		String tag = BaseProcessor.getTag();
		for (TreeNode3 node : allNodes) {
			// Only roots are passed in; the visitor decides whether to go further down.
			visitor.propagate(node, attribute, score, includeChildren);
			if (tag != null)
				break;
		}
	}

	public void visitAll(TreeNodeVisitor visitor, TreeNode4 attribute) {
		String tag = BaseProcessor.getTag();
		for (TreeNode3 node : allNodes) {
			visitor.refresh(node, attribute);
			if (tag != null)
				break;
		}
	}

	public void clearAll() {
		allNodes.clear();
		markedNodes = null;
		plainNodes = null;
		nodesByName.clear();
		invalidateCaches();
	}

	public void invalidateCaches() {
		// The root-only plain and marked lists are not cleared here.
		flatNodes = null;
		secondaryCache = null;
	}

	boolean checkNode(TreeNode3 node, Candidate context) {
		String tag = BaseProcessor.getTag();
		// The first call feeds every root into a collector built over the flat asset list; the
		// flag is set only when the loop finishes, so an interrupted pass repeats on the next
		// call.
		if (!conditionsCompiled) {
			ItemSelection2 collector = new ItemSelection2(AssetCatalog.getFlatList());
			boolean interrupted = false;
			for (TreeNode3 n : getAllNodes()) {
				n.collectInto(collector);
				if (tag != null) {
					interrupted = true;
					break;
				}
			}
			if (!interrupted)
				conditionsCompiled = true;
		}
		return node.evaluate(context.getContext());
	}

	public void onKind(Category2 category, TreeNode3 node) {
	}

	public void putSpecial(String key, TreeNode3 node) {
		// This map is separate, and findNode never consults it.
		taggedNodes.put(key, node);
	}

	public TreeNode3 getSpecial(String key) {
		return taggedNodes.get(key);
	}

	public void addExcluded(String s) {
		// Names are stored canonicalized in a sorted set, so duplicates collapse into one entry.
		excludedNames.add(StringTable2.canonicalize(s));
	}

	public void addExtra(String s) {
		extraEntries.add(s);
	}

	public Collection<String> getExtras() {
		return extraEntries.items();
	}

	private void clearPending() {
		String tag = BaseProcessor.getTag();
		for (TreeNode3 node : allNodes) {
			// With no tag set, terminal roots are skipped; with a tag set, the first root is reset
			// whatever its kind.
			if (node.isTerminal() && tag == null)
				continue;
			node.resetWith(null);
			if (tag != null)
				break;
		}
	}

}
