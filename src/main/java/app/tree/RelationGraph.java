package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Graph of edges between nodes. The incoming and outgoing indexes are
 * rebuilt on demand according to the current mode: indexAllEdges,
 * buildFromSource or buildFromTargets.
 */
public class RelationGraph {
	private final Workspace owner;
	private int built = 0;
	private int lastMode = -1;
	private final Map<TreeNode6, Map<TreeNode6, Relation>> edges = new HashMap<>();
	private Map<TreeNode6, Map<TreeNode6, Relation>> incoming;
	private Map<TreeNode6, Map<TreeNode6, Relation>> outgoing;

	public RelationGraph(Workspace owner) {
		this.owner = owner;
	}

	void addEdge(Relation edge) {
		TreeNode6 source = edge.getFirst();
		TreeNode6 target = edge.getSecond();
		edges.computeIfAbsent(source, k -> new HashMap<>()).put(target, edge);
		owner.refreshAll();
	}

	void removeEdge(TreeNode6 source, TreeNode6 target) {
		Map<TreeNode6, Relation> map = edges.get(source);
		if (map == null) {
			return;
		}
		map.remove(target);
		owner.refreshAll();
	}

	void removeNode(TreeNode6 node) {
		edges.remove(node);
		for (Map<TreeNode6, Relation> m : edges.values()) {
			m.remove(node);
		}
		owner.refreshAll();
	}

	public Relation getEdge(TreeNode6 source, TreeNode6 target) {
		Map<TreeNode6, Relation> map = edges.get(source);
		if (map == null) {
			return null;
		}
		return map.get(target);
	}

	Map<TreeNode6, Relation> getIncoming(TreeNode6 node) {
		ensureBuilt();
		Map<TreeNode6, Relation> result = incoming.get(node);
		return result == null ? Collections.emptyMap() : result;
	}

	Map<TreeNode6, Relation> getOutgoing(TreeNode6 node) {
		ensureBuilt();
		Map<TreeNode6, Relation> result = outgoing.get(node);
		return result == null ? Collections.emptyMap() : result;
	}

	public void invalidate() {
		built = 0;
	}

	void ensureBuilt() {
		if (lastMode != owner.getClipboard().getMode()) {
			built = 0;
		}
		lastMode = owner.getClipboard().getMode();
		if (built >= 1) {
			return;
		}
		built = 1;
		incoming = new HashMap<>();
		outgoing = new HashMap<>();
		switch (owner.getClipboard().getMode()) {
			case 0 -> indexAllEdges();
			case 1 -> buildFromSource();
			case 2 -> buildFromTargets();
			default -> { }
		}
	}

	private void indexAllEdges() {
		for (Map<TreeNode6, Relation> m : edges.values()) {
			for (Relation edge : m.values()) {
				if (edge != null) {
					indexEdge(edge);
				}
			}
		}
	}

	private void buildFromSource() {
		for (TreeNode5 item : owner.getItemList()) {
			indexEdge(Relation.of(item.getOutgoingView(), item.getIncoming()));
		}
		Map<TreeNode5, UsageCounts> counts = new HashMap<>();
		for (TreeNode6 n : owner.getDocumentList().getItems()) {
			UsageCounts c = counts.computeIfAbsent(n.getScope(), k -> new UsageCounts());
			if (n.isFlagged()) {
				c.readCount++;
			}
			if (n.hasAnyTypeFlag()) {
				c.writeCount++;
			}
			if (!n.hasTypeFlags()) {
				c.otherCount++;
			}
		}
		for (TreeNode6 n : owner.getDocumentList().getItems()) {
			TreeNode5 scope = n.getScope();
			TreeNode6 outgoingView = scope.getOutgoingView();
			TreeNode6 incomingNode = scope.getIncoming();
			if (n.hasChildren()) {
				continue;
			}
			if (n.isFlagged()) {
				indexEdge(Relation.of(n, outgoingView));
				if (n.getScopes() != null) {
					for (TreeNode5 other : n.getScopes()) {
						indexEdge(Relation.of(n, other.getOutgoingView()));
					}
				}
			}
			if (n.hasAnyTypeFlag()) {
				indexEdge(Relation.of(outgoingView, n));
				indexEdge(Relation.of(n, incomingNode));
				if (n.getScopes() != null) {
					for (TreeNode5 other : n.getScopes()) {
						indexEdge(Relation.of(n, other.getIncoming()));
					}
				}
			}
			if (!n.hasTypeFlags()) {
				indexEdge(Relation.of(incomingNode, n));
			}
		}
	}

	private void buildFromTargets() {
		indexAllEdges();
		for (TreeNode6 n : owner.getDocumentList().getItems()) {
			TreeNode6 scopeOutgoing = n.getScope().getOutgoing();
			if (getIncoming(n).isEmpty()) {
				indexEdge(Relation.of(scopeOutgoing, n));
			}
			if (n.hasTypeFlags()) {
				indexEdge(Relation.of(n, scopeOutgoing));
				if (n.getScopes() == null) {
					continue;
				}
				for (TreeNode5 scope : n.getScopes()) {
					indexEdge(Relation.of(n, scope.getOutgoing()));
				}
			}
		}
	}

	private void indexEdge(Relation edge) {
		if (edge == null) {
			return;
		}
		TreeNode6 source = edge.getFirst();
		TreeNode6 target = edge.getSecond();
		outgoing.computeIfAbsent(source, k -> new HashMap<>()).put(target, edge);
		incoming.computeIfAbsent(target, k -> new HashMap<>()).put(source, edge);
	}

	void writeGraph(CompactMarkupWriter writer, boolean scoped) {
		ProjectModel registry = owner.getDocumentList();
		for (Map.Entry<TreeNode6, Map<TreeNode6, Relation>> entry : edges.entrySet()) {
			TreeNode6 source = entry.getKey();
			writer.beginGroup(labels[6]);
			writer.putString(labels[4], source.formatName(scoped));
			for (Map.Entry<TreeNode6, Relation> edgeEntry : entry.getValue().entrySet()) {
				TreeNode6 target = edgeEntry.getKey();
				if (!registry.isRegistered(target)) {
					continue;
				}
				Relation edge = edgeEntry.getValue();
				writer.beginGroup(labels[5]);
				writer.putString(labels[2], target.formatName(scoped));
				String summary = edge.summary();
				if (!summary.isEmpty()) {
					writer.putString(labels[0], summary);
				}
				if (!scoped) {
					writer.element(labels[1], edge.getNote());
				}
				writer.endGroup();
			}
			writer.endGroup();
		}
	}

	/**
	 * Returns the cycle source, target, ..., source that an edge from source to
	 * target would close, or an empty list if target cannot reach source.
	 */
	private List<TreeNode6> findPath(TreeNode6 source, TreeNode6 target) {
		Map<TreeNode6, TreeNode6> previous = new HashMap<>();
		if (!canReach(source, target, previous)) {
			return Collections.emptyList();
		}
		List<TreeNode6> path = new ArrayList<>();
		TreeNode6 current = source;
		while (current != null) {
			path.add(0, current);
			current = previous.get(current);
		}
		path.add(0, source);
		return path;
	}

	/**
	 * Breadth-first search from target along outgoing edges until source is found.
	 */
	private boolean canReach(TreeNode6 source, TreeNode6 target, Map<TreeNode6, TreeNode6> previous) {
		List<TreeNode6> queue = new ArrayList<>();
		queue.add(target);
		Set<TreeNode6> visited = new HashSet<>();
		while (!queue.isEmpty()) {
			TreeNode6 node = queue.remove(0);
			if (node == source) {
				return true;
			}
			visited.add(node);
			for (TreeNode6 next : node.getOutgoing().keySet()) {
				if (!visited.contains(next)) {
					queue.add(next);
					previous.put(next, node);
				}
			}
		}
		return false;
	}

	public String describePath(TreeNode6 source, TreeNode6 target) {
		List<TreeNode6> path = findPath(source, target);
		if (path.isEmpty()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (TreeNode6 node : path) {
			if (builder.length() > 0) {
				builder.append(labels[3]);
			}
			builder.append(node.getLabel());
		}
		return builder.toString();
	}

	/**
	 * Flag counts of the nodes of one scope.
	 */
	private static class UsageCounts {
		int readCount;
		int writeCount;
		int otherCount;
	}

	private static final String[] labels;

	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0006';
		int key = 13;
		boolean secondBlock = false;
		int position = -1;
		while (true) {
			if (packed.isEmpty()) break;
			char[] chars = packed.substring(++position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 74;
						break;
					case 2:
						mask = 88;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 12;
						break;
					case 5:
						mask = 63;
						break;
					default:
						mask = 8;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0005';
			position = -1;
			key = 58;
			secondBlock = true;
		}
		labels = decoded;
	}
}
