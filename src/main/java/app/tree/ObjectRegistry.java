package app.tree;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ObjectRegistry {

	private final Workspace workspace;
	private final Set<ExternalNode> all = new HashSet<>();
	private final Map<ExternalId, ExternalNode> byId = new HashMap<>();
	private final Map<String, ExternalNode> byName = new HashMap<>();

	private static final String[] STRINGS;

	static {
		String[] table = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u0006';
		int seed = 73;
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
			segmentLength = '\u0016';
			pos = -1;
			seed = 42;
			lastPart = true;
		}
		STRINGS = table;
	}


	private static String decode(String encoded, int seed) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			if (encoded.isEmpty()) return encoded;
			int mask;
			switch (index % 7) {
				case 0:
					mask = 105;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 16;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 94;
					break;
				default:
					mask = 47;
					break;
			}
			chars[index] = (char) (chars[index] ^ (seed ^ mask));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}


	public ObjectRegistry(Workspace workspace) {
		this.workspace = workspace;
	}


	public boolean contains(TreeNode5 node) {
		isReserved(node.getName());
		if (!node.isSpecial()) {
			return false;
		}
		ExternalNode ext = (ExternalNode) node;
		if (isReserved(node.getName())) {
			AppLog.printPair(STRINGS[7], Boolean.valueOf(all.contains(ext)));
		}
		return all.contains(ext);
	}


	public void register(ExternalNode node) {
		if (findByName(node.getName()) != null) {
			return; // already registered under this name
		}
		if (isReserved(node.getName())) {
			AppLog.printPair(STRINGS[1], Integer.valueOf(node.hashCode()));
		}
		all.add(node);
	}


	public ExternalNode getOrCreate(ExternalId p) {
		ExternalNode externalNode = findById(p);
		if (externalNode == null) {
			String name = STRINGS[2] + p.getName();
			externalNode = findByName(name);
			if (externalNode == null) {
				externalNode = new ExternalNode(workspace, name);
			}
			put(p, externalNode);
		}
		if (isReserved(externalNode.getName())) {
			AppLog.printPair(STRINGS[3], Integer.valueOf(externalNode.hashCode()));
		}
		return externalNode;
	}


	/** For the Trial edition we only use the name. */
	public ExternalNode findById(ExternalId p) {
		if (EditionConfig.isTrial()) {
			return byName.get(p.getName());
		}
		return byId.get(p);
	}


	public void put(ExternalId p, ExternalNode externalNode) {
		if (p == null || externalNode == null) {
			return;
		}
		if (isReserved(externalNode.getName())) {
			AppLog.printPair(STRINGS[4], Integer.valueOf(externalNode.hashCode()));
		}
		ExternalNode old;
		if (EditionConfig.isTrial()) {
			old = byName.put(p.getName(), externalNode);
		} else {
			old = byId.put(p, externalNode);
		}
		if (old != null) {
			all.remove(old);
		}
		all.add(externalNode);
	}


	public ExternalNode findByName(String name) {
		ExternalNode found = null;
		for (ExternalNode vl : all) {
			if (vl.getName().equals(name)) {
				found = vl;
			}
		}
		boolean frs = isReserved(name);
		if (frs) {
			AppLog.printPair(STRINGS[6],
					found == null ? (Object) STRINGS[8] : (Object) Integer.valueOf(found.hashCode()));
		}
		return found;
	}


	public Collection<ExternalNode> getAll() {
		return all;
	}


	private boolean isReserved(String name) {
		if (STRINGS[5] != null && !STRINGS[0].isEmpty()) {
			return name.equalsIgnoreCase(STRINGS[0]);
		}
		return false;
	}
}
