package app.tree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ModifierStore {
	private final Workspace owner;

	private long lastChanged = Long.MIN_VALUE;
	private long pendingChanged = Long.MIN_VALUE;

	private Map<TreeNode5, Set<ScopeNode>> modifiersByStat = new HashMap<TreeNode5, Set<ScopeNode>>();
	private Map<TreeNode5, Set<ScopeNode>> savedByStat = new HashMap<TreeNode5, Set<ScopeNode>>();

	private Map<ModifierKey, Set<ScopeNode>> modifiersByKey = new HashMap<ModifierKey, Set<ScopeNode>>();
	private Map<ModifierKey, Set<ScopeNode>> savedByKey = new HashMap<ModifierKey, Set<ScopeNode>>();

	private final ModifierKey lookupKey = new ModifierKey((ConstructorTag3) null);

	private static final String[] strings;

	static {
		// Decodes the string table: two encoded sources, each a run of length-prefixed chunks.
		String[] decoded = new String[12];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0011';
		int key = 74;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			if (source.isEmpty()) break;
			pos++;
			decoded[count++] = decodeChunk(source.substring(pos, pos + chunkLength), key);
			if ((pos += chunkLength) < sourceLength) {
				chunkLength = source.charAt(pos);
			} else if (!secondPart) {
				source = "";
				sourceLength = "".length();
				chunkLength = '\u0003';
				key = 35;
				secondPart = true;
				pos = -1;
			} else {
				break;
			}
		}
		strings = decoded;
	}

	private static String decodeChunk(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			if (chunk.isEmpty()) return chunk;
			int mask;
			switch (index % 7) {
			case 0:
				mask = 64;
				break;
			case 1:
				mask = 7;
				break;
			case 2:
				mask = 72;
				break;
			case 3:
				mask = 120;
				break;
			case 4:
				mask = 46;
				break;
			case 5:
				mask = 59;
				break;
			default:
				mask = 52;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public ModifierStore(Workspace workspace) {
		this.owner = workspace;
	}

	public void load(Node markup) {
		int flag = AbstractItem.getFlag();
		Node modNode = markup.firstElementByName(strings[0]);
		if (modNode == null) {
			return;
		}
		for (Node mod : modNode.childElementsByName(strings[7])) {
			String statName = mod.putAttribute(strings[11], null);
			if (statName != null) {
				loadStatModifiers(statName, mod);
				if (flag != 0) {
					continue;
				}
			}
			String nodeIndex = mod.putAttribute(strings[2], null);
			if (nodeIndex != null) {
				loadKeyModifiers(nodeIndex, mod);
			}
			if (flag == 0) {
				break;
			}
		}
	}

	private void loadStatModifiers(String statName, Node mod) {
		TreeNode5 column = Lookup.findColumn(owner, statName);
		if (column == null) {
			return;
		}
		String modifiers = mod.putAttribute(strings[8], null);
		Set<ScopeNode> scopes = this.parseModifiers(modifiers);
		if ((scopes != null) && (scopes.size() > 0)) {
			modifiersByStat.put(column, scopes);
		}
	}

	private void loadKeyModifiers(String nodeIndex, Node mod) {
		TreeNode6 tn = Lookup.findTreeNode(owner, nodeIndex);
		if (tn == null) {
			return;
		}
		String itemRef = mod.putAttribute(strings[6], null);
		if (itemRef == null) {
			return;
		}
		Asset item = Lookup.findAsset(itemRef);
		if (item == null) {
			return;
		}
		String modifiers = mod.putAttribute(strings[9], null);
		Set<ScopeNode> scopes = this.parseModifiers(modifiers);
		if ((scopes != null) && !scopes.isEmpty()) {
			ModifierKey key = new ModifierKey(tn, item);
			modifiersByKey.put(key, scopes);
		}
	}

	public static Set<ScopeNode> parseModifiers(String modifiers) {
		int flag = AbstractItem.getFlagMask();
		Set<ScopeNode> scopes = new HashSet<ScopeNode>();
		Iterable<String> temp = StringSplitter.split(modifiers);
		for (String name : temp) {
			name = name.trim();
			ScopeNode scope = Lookup.findScope(name);
			if (scope != null) {
				scopes.add(scope);
			}
			if (flag != 0) {
				break;
			}
		}
		return scopes;
	}

	public void save(CompactMarkupWriter writer, boolean clean) {
		int flag = AbstractItem.getFlag();
		writer.beginGroup(strings[3]);
		for (Iterator<Map.Entry<TreeNode5, Set<ScopeNode>>> it = modifiersByStat.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<TreeNode5, Set<ScopeNode>> e = it.next();
			TreeNode5 c = e.getKey();
			boolean singleAllowed = owner.canAccept(c);
			if (flag == 0) {
				writer.writeComment(strings[3]);
				return;
			}
			if (!singleAllowed) {
				continue;
			}
			Set<ScopeNode> modifiers = e.getValue();
			if (modifiers.size() > 0) {
				writer.beginGroup(strings[10]);
				writer.putString(strings[5], c.getDisplayName(clean));
				String values = serializeModifiers(modifiers);
				writer.putString(strings[8], values);
				writer.endGroup();
			}
		}
		for (Iterator<Map.Entry<ModifierKey, Set<ScopeNode>>> it2 = modifiersByKey.entrySet().iterator(); it2.hasNext(); ) {
			Map.Entry<ModifierKey, Set<ScopeNode>> e = it2.next();
			ModifierKey key = e.getKey();
			Set<ScopeNode> modifiers = e.getValue();
			if (flag == 0) {
				return;
			}
			if (modifiers.size() > 0) {
				writer.beginGroup(strings[10]);
				writer.putString(strings[1], ModifierKey.getSource(key).formatName(clean));
				writer.putString(strings[4], ModifierKey.getType(key).getName());
				String values = serializeModifiers(modifiers);
				writer.putString(strings[8], values);
				writer.endGroup();
			}
		}

		writer.writeComment(strings[3]);
	}
	
	private static String serializeModifiers(Set<ScopeNode> modifiers) {
		int flag = AbstractItem.getFlag();
		StringBuilder sb = new StringBuilder();
		for (Iterator<ScopeNode> it = modifiers.iterator(); it.hasNext(); ) {
			ScopeNode n = it.next();
			sb.append(n.getName()).append(',');
			if (flag == 0) {
				break;
			}
		}
		return sb.toString();
	}
	
	public void snapshot() {
		pendingChanged = lastChanged;
		int flag = AbstractItem.getFlag();
		savedByStat.clear();
		for (Iterator<Map.Entry<TreeNode5, Set<ScopeNode>>> it = modifiersByStat.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<TreeNode5, Set<ScopeNode>> e = it.next();
			TreeNode5 c = e.getKey();
			Set<ScopeNode> modifiers = e.getValue();
			if (flag == 0) {
				return;
			}
			if (modifiers.size() > 0) {
				Set<ScopeNode> outgoing = new HashSet<ScopeNode>(modifiers);
				savedByStat.put(c, outgoing);
			}
		}
		savedByKey.clear();
		for (Iterator<Map.Entry<ModifierKey, Set<ScopeNode>>> it = modifiersByKey.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<ModifierKey, Set<ScopeNode>> e = it.next();
			ModifierKey key = e.getKey();
			Set<ScopeNode> modifiers = e.getValue();
			if (modifiers.size() > 0) {
				Set<ScopeNode> outgoing = new HashSet<ScopeNode>(modifiers);
				savedByKey.put(new ModifierKey(key), outgoing);
			}
			if (flag == 0) {
				break;
			}
		}
	}

	public void restore() {
		lastChanged = pendingChanged;
		modifiersByStat.clear();
		modifiersByStat.putAll(savedByStat);
		modifiersByKey.clear();
		modifiersByKey.putAll(savedByKey);
	}

	long getLastChanged() {
		return lastChanged;
	}

	public void addModifier(TreeNode5 column, ScopeNode scope) {
		Set<ScopeNode> modifiers = modifiersByStat.get(column);
		if (modifiers == null) {
			modifiers = new HashSet<ScopeNode>();
			modifiersByStat.put(column, modifiers);
		}
		if (scope.getParent().isMarked()) {
			Set<ScopeNode> siblings = scope.getParent().getChildren();
			modifiers.removeAll(siblings);
		}
		modifiers.add(scope);
		markChanged();
	}

	private void markChanged() {
		lastChanged =	Clock.now();
	}

	public void removeModifier(TreeNode5 column, ScopeNode scope) {
		Set<ScopeNode> modifiers = modifiersByStat.get(column);
		if (modifiers != null) {
			modifiers.remove(scope);
		}
		markChanged();
	}

	public boolean hasModifier(TreeNode5 column, ScopeNode scope) {
		if (!modifiersByStat.isEmpty()) {
			Set<ScopeNode> modifiers = modifiersByStat.get(column);
			if (modifiers != null) {
				return modifiers.contains(scope);
			}
		}
		return false;
	}

	private float multiplierForStat(TreeNode5 column, Asset item) {
		int flag = AbstractItem.getFlag();
		if (modifiersByStat.isEmpty()) {
			return 1.0F;
		}
		Set<ScopeNode> modifiers = modifiersByStat.get(column);
		if ((modifiers == null) || modifiers.isEmpty()) {
			return 1.0F;
		}
		float value = 1.0F;
		for (Iterator<ScopeNode> it = modifiers.iterator(); it.hasNext(); ) {
			ScopeNode node = it.next();
			if (node.accepts(item)) {
				int level = node.getLevel();
				if (level <= -100) {
					return 0.0F;
				}
				float modifier = 1.0F + level / 100.0F;
				value *= modifier;
			}
			if (flag == 0) {
				break;
			}
		}
		return value;
	}

	float multiplierForKey(TreeNode6 source, Asset item) {
		int flag = AbstractItem.getFlag();
		if (modifiersByKey.isEmpty()) {
			return this.multiplierForStat(source.getScope(), item);
		}
		lookupKey.set(source, item);
		Set<ScopeNode> modifiers = modifiersByKey.get(lookupKey);
		if ((modifiers == null) || modifiers.isEmpty()) {
			return this.multiplierForStat(source.getScope(), item);
		}
		float value = this.multiplierForStat(source.getScope(), item);
		for (Iterator<ScopeNode> it = modifiers.iterator(); it.hasNext(); ) {
			ScopeNode node = it.next();
			if (node.accepts(item)) {
				int level = node.getLevel();
				if (level <= -100) {
					return 0.0F;
				}
				float modifier = 1.0F + level / 100.0F;
				value *= modifier;
			}
			if (flag == 0) {
				break;
			}
		}
		return value;
	}

	float multiplierForLevel(TreeNode6 source, int type) {
		int flag = AbstractItem.getFlagMask();
		if (modifiersByStat.isEmpty()) {
			return 1.0F;
		}
		TreeNode5 column = source.getScope();
		Set<ScopeNode> modifiers = modifiersByStat.get(column);
		if ((modifiers == null) || modifiers.isEmpty()) {
			return 1.0F;
		}
		float value = 1.0F;
		for (Iterator<ScopeNode> it = modifiers.iterator(); it.hasNext(); ) {
			ScopeNode node = it.next();
			if (node.hasTypeId(type)) {
				int level = node.getLevel();
				if (level <= -100) {
					return 0.0F;
				}
				float modifier = 1.0F + level / 100.0F;
				value *= modifier;
			}
			if (flag != 0) {
				break;
			}
		}
		return value;
	}
}
