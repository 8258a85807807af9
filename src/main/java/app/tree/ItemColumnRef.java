/*
 * For one node and symbol, gathers the matching cells from the workspace's options context and the
 * leaf nodes that are roots of those cells. The node itself is added when the session log has
 * entries for it.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ItemColumnRef {
	private final TreeNode6 node;
	private final SymbolEntry symbol;
	private final List<Cell3> cells = new ArrayList<>();
	private final List<TreeNode6> matchNodes = new ArrayList<>();

	public ItemColumnRef(TreeNode6 node, SymbolEntry symbol) {
		int flag = ExtendedScoreEngine.getFlag();
		this.node = node;
		this.symbol = symbol;

		// Root nodes of the matched cells. The registry scan below keeps only nodes found in this
		// set.
		Set<TreeNode6> roots = new HashSet<>();
		Workspace session = node.project;
		Matrix options = session.getOptionsContext();

		TreeNode6 root;
		Iterator cellIterator = options.getCells().iterator();
		while (true) {
			if (cellIterator.hasNext()) {
				Cell3 cell = (Cell3) cellIterator.next();
				root = cell.getNode();
				if (flag != 0) {
					break;
				}
				// A cell matches only when its node is this exact node and its key symbol is this
				// exact symbol, since both are compared by reference.
				if (root != node || cell.getKeySymbol() != symbol) {
					continue;
				}
				cells.add(cell);
				roots.add(cell.getRootNode());
				continue;
			}
			// Once the cells are used up, the registry is read from the node itself.
			root = node;
			break;
		}

		boolean listed;
		Registry rs = root.getRegistry();

		Iterator iterator = rs.getNodes().iterator();
		while (true) {
			if (iterator.hasNext()) {
				TreeNode6 child = (TreeNode6) iterator.next();
				listed = child.isReadOnly();
				if (flag != 0) {
					break;
				}
				// Skips read-only nodes, included nodes and nodes with children, so only plain
				// leaves can be added.
				if (listed || child.isIncluded() || child.hasChildren()) {
					continue;
				}
				if (roots.contains(child)) {
					matchNodes.add(child);
				}
				continue;
			}

			// Reuses listed to record whether the node was already added by the registry scan, so
			// that the log check below cannot add it twice.
			listed = matchNodes.contains(node);
			break;
		}

		if (!listed && session.getSessionLog().getEntries(node, symbol).size() > 0) {
			matchNodes.add(node);
		}
	}

	public TreeNode6 getNode() {
		return node;
	}

	public SymbolEntry getSymbol() {
		return symbol;
	}

	@Override
	public String toString() {
		return symbol.toString();
	}

	/**
	 * Both getters return the internal lists, so changes made by callers change this object.
	 */
	public List<Cell3> getCells() {
		return cells;
	}

	public List<TreeNode6> getMatchNodes() {
		return matchNodes;
	}
}
