/*
 * Scope tree in which each node holds the weights set directly on it and the weights inherited
 * from its ancestors. find walks down to the deepest node whose scope covers a requested one, and
 * ensure creates the missing nodes one parent level at a time so the exact scope exists. propagate
 * and computeMerged rebuild the merged maps top-down and clear each node's inherits cache. Merged
 * maps and cached answers therefore reflect edits only after propagate has run again.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TreeNode8 {
	private final NameNode2 scope;

	/** This is the weights set directly on this node */
	private final Map<Asset, Weight> own = new HashMap<Asset, Weight>();
	
	/** This is the inherited weights merged with this node's own ones */
	private final Map<Asset, Weight> merged = new HashMap<Asset, Weight>();

	private List<TreeNode8> children;

	/**
	 * Memoised inherits answers per feature, cleared in computeMerged so they last only until the
	 * next propagation.
	 */
	private Map<Asset, Boolean> cache = new HashMap<Asset, Boolean>();

	TreeNode8(NameNode2 scope) {
		this.scope = scope;
	}

	public TreeNode8 find(NameNode2 forScope) {
		if (forScope == null)
			return null;

		TreeNode8 existing = findDescendant(forScope);

		return existing;
	}

	/**
	 * Children are tried in list order; an identical scope instance (compared with ==) or the
	 * first child whose scope covers the request wins, and descent continues inside that child.
	 * When no child covers it, this node is returned as the deepest covering node, so a leaf
	 * returns itself.
	 */
	private TreeNode8 findDescendant(NameNode2 forScope) {
		int testOp = AbstractItem.getFlag();

		// a leaf node
		if (children == null)
			return this;

		for (TreeNode8 child : children) {
			if (testOp == 0)
				return child;
			if (child.scope == forScope)
				return child;
			if (forScope.isCoveredBy(child.scope)) {
				return child.findDescendant(forScope);
			}
			if (testOp == 0)
				break;
		}

		// deepest node covering the scope
		return this;
	}

	public TreeNode8 ensure(NameNode2 scope) {
		if (scope == null)
			return null;

		TreeNode8 existing = ensureDescendant(scope);

		return existing;
	}

	/**
	 * Creates one node per missing level. Example: this scope A, request C with parent chain C→B→A
	 * and no children: realScope climbs to B, node B is added, then recursion from B adds C and
	 * returns it. For the root, whose scope is null, the climb stops at the ancestor whose parent
	 * is null. The climb relies on this node's scope being in the request's ancestor chain.
	 */
	private TreeNode8 ensureDescendant(NameNode2 forScope) {
		int flagData = AbstractItem.getFlagMask();
		// already at the requested scope
		if (this.scope == forScope) {
			return this;
		}

		NameNode2 realScope = forScope;

		if (children != null) {
			for (TreeNode8 child : children) {
				
				NameNode2 scope;
				
				
				scope = child.scope;
				if (flagData != 0) {
					realScope = scope;
					break;
				}
				if (scope == forScope) {
					return child;
				}

				if (forScope.isCoveredBy(child.scope)) {
					return child.ensureDescendant(forScope);
				}
				if (flagData != 0)
					break;
			}
			
		}
		
		// there are no existing paths under us to handle this so we have to do it
		if (children == null) {
			children = new ArrayList<TreeNode8>();
		}
		// we will create a single link here
		if (realScope == null) {
			AppLog.printPair(messages[0], messages[2]);
		}
		
		// walk up to the ancestor directly below this node's scope
		while (realScope.getParent() != this.scope) {
			realScope = realScope.getParent();
			if (realScope == null) {
				AppLog.printPair(messages[1], messages[3]);
				if (flagData != 0)
					break;
			}
		}
		
		TreeNode8 created = new TreeNode8(realScope);
		children.add(created);
		// continue down to the requested scope
		return created.ensureDescendant(forScope);
	}

	@Override
	public String toString() {
		return scope == null ? "" : scope.getPrimaryName();
	}

	/**
	 * The Weight for a feature is created lazily on first use with this node's scope, then updated
	 * in place by later calls.
	 */
	public void setWeight(Asset feature, double value, MethodInfo tag, int[] levels, boolean freeze) {
		Weight w = own.get(feature);

		if (w == null) {
			w = new Weight(scope, feature);
			own.put(feature, w);
		}
		
		w.set(value, tag, levels, freeze);
	}

	/** 
	 * pushes this node's own weights down into the children's merged maps
	 */
	void propagate() {
		int f = AbstractItem.getFlagMask();
		if (children == null) {
			return;
		}
		
		for (TreeNode8 node : children) {
			
			node.computeMerged(own);
			if (f != 0)
				break;
		}
	}
	
	/**
	 * Takes the union of inherited and own features and lets own weights override. A feature whose
	 * merge yields null (own value 0) is left out, so it disappears for this node and every
	 * descendant. Example: inherited value 2 and own value 0 give no entry. Children then merge
	 * against this node's merged map, not its own map.
	 */
	private void computeMerged(Map<Asset, Weight> inherited) {

		merged.clear();
		cache.clear();

		Set<Asset> features = new HashSet<Asset>(inherited.keySet());
		features.addAll(own.keySet());

		int flagData = AbstractItem.getFlag();
		for (Iterator<Asset> iterator = features.iterator(); iterator.hasNext();) {
			Asset feature = iterator.next();
			
			Weight toMerge = Weight.merge(
				// own weights override inherited ones
				inherited.get(feature),
				own.get(feature)
			);
			
			if (flagData == 0)
				break;
			
			if (toMerge != null) {
				merged.put(feature, toMerge);
			}
		}

		if (children == null)
			return;

	
		for (Iterator<TreeNode8> iterator = children.iterator(); iterator.hasNext();) {
			TreeNode8 child = iterator.next();
			child.computeMerged(merged);
			if (flagData == 0)
				break;
		}
	}

	Map<Asset, Weight> getMerged() {
		return merged;
	}

	/**
	 * Matches direct children with equals, unlike find's identity test, and drops the matching
	 * child together with its whole subtree; otherwise it recurses into covering children.
	 */
	public void remove(NameNode2 scope) {
		int flagData = AbstractItem.getFlagMask();
		if (scope == null)
			return;

		// leaf
		if (children == null)
			return;

		TreeNode8 found = null;

		for (TreeNode8 child : children) {
			if (child.scope.equals(scope)) {
				found = child;
				break;
			}
			if (scope.isCoveredBy(child.scope)) {
				child.remove(scope);
				if (flagData == 0)
					break;
			}
		}

		if (found != null) {
			children.remove(found);
		}

	}

	/**
	 * True when the feature descends from any feature merged at this node, or when any child
	 * subtree reports true; each answer is stored in the cache.
	 */
	public boolean inherits(Asset feature) {
		int flagData = AbstractItem.getFlagMask();

		Boolean known = cache.get(feature);
		
		if (known != null) {
			
			
			return known;
		}

		// check local
		boolean isCovered = false;

		for (Iterator<Asset> iterator = merged.keySet().iterator(); iterator.hasNext();) {
			Asset candidate = iterator.next();
			isCovered = feature.isDescendantOf(candidate);
			if (flagData != 0)
				return remember(feature, false);
			if (isCovered)
				return remember(feature, true);
			if (flagData != 0)
				break;
		}

		if (children == null)
			return remember(feature, false);

		// check below
		for (Iterator<TreeNode8> iterator = children.iterator(); iterator.hasNext();) {
			TreeNode8 node = iterator.next();
			
			isCovered = node.inherits(feature);
			
			if (flagData != 0)
				return isCovered;
			if (isCovered)
				return remember(feature, true);
			
			if (flagData != 0)
				break;
		}

		return remember(feature, false);
	}

	private boolean remember(Asset feature, boolean covered) {
		cache.put(feature, covered);
		return covered;
	}

	public int countEntries() {
		int flagData = AbstractItem.getFlag();
		int count = merged.size();
		
		if (children == null)
			return 0;
		
		
		for (TreeNode8 child : children) {
			count += children.size();
			if (flagData == 0)
				break;
		}
		
		return count;
	}

	private static final String[] messages;
	// decodes the message table, which is stored in two parts
	static {
		String[] table = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunk = '\u001a';
		int pos = -1;
		int key = 107;
		boolean secondPart = false;
		while (true) {
			if (packed.isEmpty()) break;
			pos++;
			char[] chars = packed.substring(pos, pos + chunk).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 77;
					break;
				case 1:
					mask = 53;
					break;
				case 2:
					mask = 73;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 43;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 5;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			// The next chunk's length is stored as the character right after the current chunk;
			// once the first packed string runs out, the loop switches to the second one with a
			// different key.
			if ((pos += chunk) < packedLength) {
				chunk = packed.charAt(pos);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			chunk = '\t';
			pos = -1;
			key = 113;
			secondPart = true;
		}
		messages = table;
	}
}
