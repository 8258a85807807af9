/*
 * Models one named node of a document tree: it registers itself in its Topic, keeps an ordered
 * child list, a title with a cached label, two host-pattern rule sets, optional ranges and
 * per-node settings, and rates or updates tree targets through its children. Structure changes go
 * through children2 and are followed by validate(), which empties the visibleChildren cache that
 * getChildNodes() rebuilds on demand with workspace permission filtering. Lookups run lookupAt,
 * then evaluateWithStatus, then evaluateByMode, whose mode comes from countItems() and picks
 * evaluateAll, evaluateFirst or evaluateBranch, each recursing into children's lookupAt. Status
 * and flag updates travel downward through applyStatus and update. Rules move down through bindTo
 * and refreshAll and are gathered back up by finish.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public class GroupNode2 extends Node2 {
	/**
	 * Filled by the static initializer through Messages.lookup, after messages3 has been built.
	 */
	private static final String translatedText;
	private static final String translatedCaption;
	public static final String TRANSLATED_LABEL;
	private final Topic document;
	private DocKind type;

	private String	text;
	private RuleFilter2 attributes;
	/**
	 * Ranges with at least one entry; addRange drops empty ones, and copyReferenceInto uses them
	 * to prune copied reference trees.
	 */
	private List<NodeGroup> ranges = new ArrayList<NodeGroup>();
	/**
	 * Label built by toString() for non-group nodes; onChanged() resets it to null so the next
	 * toString() rebuilds it.
	 */
	private String cachedLabel;
	
	/**
	 * children2 is the node's own ordered child list; visibleChildren is a cache derived from it
	 * by getChildNodes(), and every change to children2 must be followed by validate() so the
	 * cache is rebuilt.
	 */
	private final List<Node2> children2 = new ArrayList<Node2>(0);
	private final List<Node2> visibleChildren = new ArrayList<Node2>(0);
	private KeyValueList filter = null;
	private Info style = null;
	private String link;
	private int depth2;
	private String alias;
	private TreeNode3 scopePath;
	private static final GroupNode2[] EMPTY_NODES = new GroupNode2[0];
	/**
	 * Set by setAncestors or filled lazily from the parent in getAncestors.
	 */
	private GroupNode2[] ancestors;
	/**
	 * inheritedRules collects patterns pushed down by bindTo or added by accept; ownRules is
	 * emptied by bindTo and accept and rebuilt by finish from inheritedRules plus the children's
	 * ownRules.
	 */
	private HostPatternSet inheritedRules = new HostPatternSet();
	private HostPatternSet ownRules = new HostPatternSet();
	private String ruleLabel = "";
	/**
	 * Set only by onLoaded (and so by setProperties); isHidden() reports it and removeMerged acts
	 * only on holders where it is set.
	 */
	private boolean locked;
	private static final String[] messages3;

	static {
		// The two unpack calls fill consecutive slots: the second one starts at the index the
		// first returns, so together they may use at most 31 entries.
		String[] decoded = new String[31];
		int count = unpack("", 4, 120, decoded, 0);
		unpack("", 21, 52, decoded, count);
		messages3 = decoded;
		translatedText = Messages.lookup(messages3[15]);
		translatedCaption = Messages.lookup(messages3[12]);
		TRANSLATED_LABEL = Messages.lookup(messages3[16]);
	}

	/**
	 * Decodes the length-prefixed chunks of packed into target, starting at offset.
	 * @return the next free index in target
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int offset) {
		// Each character is XORed with key combined with the mask entry at index % 7, so the mask
		// repeats every seven characters of a chunk.
		int[] mask = {94, 3, 112, 15, 52, 42, 35};
		int length = packed.length();
		int chunkLength = firstLength;
		// pos starts at -1 so the pos++ at the top of the loop lands on 0. After a chunk, pos
		// points at the character that holds the next chunk's length, and the next pos++ skips it;
		// with firstLength 4, the first chunk is chars 0 to 3, the next length sits at index 4 and
		// the next chunk starts at 5.
		int pos = -1;
		while(true) {
			// An empty packed string writes nothing and returns offset unchanged.
			if (packed.isEmpty()) return offset;
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				index++;
			} while(index < chars.length);
			// Interning makes equal decoded strings share one instance.
			target[offset++] = new String(chars).intern();
			pos += chunkLength;
			// Stops once the cursor reaches the end of packed, so the last chunk needs no trailing
			// length character.
			if(pos >= length) {
				return offset;
			}
			chunkLength = packed.charAt(pos);
		}
	}
	
	/**
	 * Returns whatever topic.getOrCreateChild gives for name, so repeated calls with the same name
	 * go through the same topic lookup.
	 */
	public static Node2 findNode(Topic topic, String name) {
		return topic.getOrCreateChild(name);
	} 

/*
 * This is the basic constructor. copy constructor is also available
 */
	public GroupNode2(Topic document, String name, DocKind nodeType) {
		// Construction itself puts the node into the document's child table under name, before any
		// other field is set.
		this.document = document;
		setName(name);
		this.type = nodeType;
		document.putChild(name, this);
	}
	
	// copy constructor
   public GroupNode2(Workspace workspace, Topic doc, GroupNode2 delegate) {
   	// Chaining to the basic constructor registers the copy in doc under the delegate's identifier
   	// with the same DocKind.
   	this(doc, delegate.getIdentifier(), delegate.type);
		setTitle(delegate.text);
		setDepth(delegate.countItems());
		String[] shared = Node2.getSharedStrings();
		setWeight(delegate.getWeight());
		tooltip = delegate.tooltip;
		setSelected(delegate.isReady());
		setImportance(delegate.getImportance());
		// These fields, including both rule sets and, below, ranges, are assigned by reference, so
		// the copy and the delegate share the same objects and later changes to one (for example
		// through bindTo or accept) are seen by the other.
		attributes = delegate.attributes;
		filter = delegate.filter;
		style = delegate.style;
		link = delegate.link;
		depth2 = delegate.depth2;
		alias = delegate.alias;
		scopePath = delegate.scopePath;
		inheritedRules = delegate.inheritedRules;
		ownRules = delegate.ownRules;
		ruleLabel = delegate.getRuleLabel();
		locked = delegate.locked;
		Check.expect(messages3[30], delegate.isBlocked());

		// properties2 gets its own HashMap copy only when Check.isEmptyMap reports the source map
		// as non-empty; otherwise it stays null and getPropertyMap creates an empty map on first
		// use.
		if(!Check.isEmptyMap(messages3[2], delegate.properties2)) {
			properties2 = new HashMap<String, String>(delegate.properties2);
		}
		// Assigned before the child loop because copyReferenceInto reads this.ranges while copying
		// FieldElement children.
		ranges = delegate.ranges; 

		// Each child is copied by kind: groups recursively through this constructor, links through
		// copyLinkInto, field references through copyReferenceInto and reference nodes through
		// copyGroupChild; while Node2.getSharedStrings() is null a matched kind moves straight on
		// to the next child and any other kind is only logged.
		for(Node2 child : delegate.children2) {
			 
			if(child instanceof GroupNode2) {
				// For a GroupNode2 child getDelegate() returns the child itself, so source is the
				// child being copied.
				GroupNode2 source = child.getDelegate();
				GroupNode2 copy = new GroupNode2(workspace, doc, source);
 
				doc.addChildTo(this, copy);
				if(shared == null)
					continue;
			}
		 
			if(child instanceof LinkNode) {
				copyLinkInto(doc, (LinkNode) child);
				if(shared == null)
					continue;
			}
		 
			if(child instanceof FieldElement) {
				copyReferenceInto(doc, (FieldElement) child);
				if(shared == null)
					continue;
			}
			
			if(child instanceof ReferenceNode) {
				copyGroupChild(workspace, doc, child);
				if(shared != null)
					AppLog.printPair(messages3[4], (Object) child.getIdentifier());
			}
			else
				AppLog.printPair(messages3[4], (Object) child.getIdentifier());

			if(shared != null)
				break;
		}			
   }
    
	 
	/**
	 * Copies a link only if it still has a delegate group; the new LinkNode points at that group's
	 * identifier and keeps the disabled flag.
	 */
	private void copyLinkInto(Topic topic, LinkNode source) {

		GroupNode2 target = source.getDelegate();
		if(target == null) {
			return;
		}
		
		LinkNode copy = new LinkNode(topic, target.getIdentifier()); 
		copy.setDisabled(source.isDisabled());
		topic.addChildTo(this, copy);
	}
	
	/**
	 * Without a node view nothing is copied. With no ranges the new FieldElement reuses the same
	 * TreeNode3; otherwise a copy of the tree is pruned by each range before it is wrapped.
	 */
	private void copyReferenceInto(Topic topic, FieldElement ref) {
		String[] shared = Node2.getSharedStrings();
		TreeNode3 node = ref.getNodeView();
		if(node == null) {
			return;
		}
		if (ranges.isEmpty() ) {
			// No range information available. We take this as
			// the whole range. So just copy reference holder
			topic.addChildTo(this, new FieldElement(topic, ref.getIdentifier(), node));
			return;
		}
		
		TreeNode3 delegate2 = TreeNode3.copyOf(node);

		for(NodeGroup range : ranges) { 
			// A fresh list is passed for each range because pruneMatchingPath removes entries from
			// the list it is given.
			pruneMatchingPath(new ArrayList<TreeNode3>(range.getEntries()), delegate2);
			if(shared != null)
				break;
		}

		FieldElement target = new FieldElement(topic, ref.getIdentifier(), delegate2);
		topic.addChildTo(this, target);
	}
   
	
	/**
	 * Walks the path down from node and sets the leaf name
	 * of the matching node to the last path entry. This function
	 * is recursive 
	 * @param path the path 
	 * @param node
	 */
	private void pruneMatchingPath(List<TreeNode3> path, TreeNode3 node) {
		
		// Tracing path [A, B, C] from node A: A matches and is removed, leaving [B, C]; the child
		// B matches, leaving [C], so B's leaf name becomes C's identifier. The same list is passed
		// to every child, so entries removed while descending into one child are gone for its
		// later siblings.
		String[] shared = Node2.getSharedStrings();
		
		if(path.isEmpty())
			return;
		
		if(!path.get(0).getIdentifier().equals(node.getIdentifier())) {
			return;
		}
		
		path.remove(0);
		
		if(path.size()==1) {
			node.setLeafName(path.get(0).getIdentifier());
			return;
		}
		
		for(TreeNode3 child : node.getChildren()) {
			pruneMatchingPath(path, child);
			if(shared != null)
				break;
		}	
	}

   /**
    * Adds a ReferenceNode to doc that points to the counterpart
    * of the child's group in the workspace.
    * @param workspace
    * @param doc
    * @param child
    */
   private void copyGroupChild(Workspace workspace, Topic doc, Node2 child) {
		// Registers the source group's topic in the workspace and gets or creates a child there
		// with the same name and DocKind, then links to it through a new ReferenceNode.
		GroupNode2 source = child.getDelegate(); 
		String newName = source.getIdentifier();
		
		Node2 name2 = workspace.registerFile(source.getRegistry()).getOrCreateTypedChild(newName, source.type);
		ReferenceNode target = new ReferenceNode(newName, name2);
		doc.addChildTo(this, target); 
	}

	/*
	 * Services
	 */
	
	void registerName(String name) {
	   // Adds this node to the document's child table under an extra name, besides the one used at
	   // construction.
	   document.putChild(name, this);
   }

	@Override
	public Topic getRegistry() {
		return document;
	}
	
	String getDocumentName() {
		return document.getName();
	}
 
	
	@Override
	public void setTitle(String text) {
		// A null title is ignored and leaves the cached label in place.
		if(text!=null) {
			this. text = text;  
			onChanged();
		}
	}
 
	@Override
	void onChanged() {
		cachedLabel = null;
	}
	
	@Override
	public String getTitle() {
		return text;
	}

	@Override
	public String toString() {
		// Group nodes return their raw title, which may be null, and never use the cache.
		if(isGroup())
			return text;
		
		// Built as "[identifier] " followed by an optional prefix, the title, then optional
		// visit-state, rule and model parts; with identifier x, title T and no optional parts the
		// label is "[x] T".
		if(cachedLabel==null) {
			StringBuilder buffer  = new StringBuilder();
			buffer.append('[').append(getIdentifier()).append(']').append(' ');
			// isLeaf() here is true when the node has visible children, and the prefix is chosen
			// by countItems() being 1 or 2.
			if(isLeaf()) {
				if(countItems()==1)
					buffer.append(messages3[20]);
				
				if(countItems()==2)
					buffer.append(messages3[22]);
			
			}
			if(text!=null) {
				buffer.append(text);
			}
			if(VersionUtil.isVersionAtLeast(2021, 2)) {
				if(!this.getVisitState().isEmpty()) { 
					buffer.append(messages3[27]).append(this.getVisitState().toString());  
				}
			}
			
			
			if(PlatformFilter.isPackageEnabled(messages3[6])) {				 
				if(!this.getDefaultBinding().isEmpty()) {
					buffer.append(messages3[8]).append(ownRules);
				}
				
				if(this.createModel() != null) {
					buffer.append(messages3[0]).append(this.createModel());
				}
			}
  
			/*
			 * The label is cached until the next onChanged() call
			 */
			cachedLabel = buffer.toString();
		}
		
		
		return cachedLabel;
	}
 
	
	private CreditRating statusFor(TreeNode5 column, TreeNode4 STreeNode4, BaseEvaluator pcb) {
		
		// Returns NOT_AVAILABLE for a missing target or for group nodes; only then does
		// computeStatus run.
		if(STreeNode4 == null) {
			return CreditRating.NOT_AVAILABLE;
		}
 
		if(isGroup()) {
			return CreditRating.NOT_AVAILABLE;
		}
 
		return computeStatus(column, STreeNode4, pcb);
 
	}

	private CreditRating computeStatus(TreeNode5 column, TreeNode4 st, BaseEvaluator pcb) {
		String[] shared = Node2.getSharedStrings();
		
		if(st == null) {			
			return CreditRating.NOT_AVAILABLE;
		}
		
		if(pcb!=null && pcb.accepts(this)==false) {			
			return CreditRating.NOT_AVAILABLE;
		}
			
		Score score;
		int apply;
		
		Workspace workspace = column.getModel();
		FeatureFlags con = workspace.getConnections();
	
		// Targets with flags are scored through the evaluator's filter view, using lookupStatus on
		// the Section named after the document when the target has a memo; targets without flags
		// are scored by the workspace connections.
		if(st.hasFlags()) {
			// statements with flags are rated through the filter view
			Rating va = pcb.getFilter().viewFor(this);
			score = Score.NA;
			if (va!=null) {
				if(st.getMemo() != null) {
					Section doc = Sections.getSection(document.getName());
					score = lookupStatus(st, doc);
					if(shared != null) {
						score = va.adjustedTier(ClassPool.of(this.getRegistry()), st, column.getStatusCode());
					}
				} else {
					score = va.adjustedTier(ClassPool.of(this.getRegistry()), st, column.getStatusCode());
				}
			}
			if(shared != null) {
				score = con.evaluate(column, st, this);
			}
		
		} else {
			score = con.evaluate(column, st, this);		
		}
		
		// The apply level passed to CreditRating.create is 2 when the connections report no score
		// for this node, and 0 otherwise while Node2.getSharedStrings() is null.
		if(Score.isUnscored(con.scoreOf(column, st, this))) {
			apply = 2;
			if(shared != null) {
				apply = 0;
			}
		} else {
			apply = 0;
		}
					 
		return CreditRating.create(score, false, apply);
	}
	
	public Score lookupStatus(TreeNode4 STreeNode4, Section s) {
		try {
			// When this node has no score, the search moves to the parent group as long as
			// isUnlocked() holds, ending at the root or at a parent without a delegate; any
			// exception makes the result Score.ANY.
			Score sc = s.getConstraint(STreeNode4.getMemo(), this.getIdentifier());
			if(!Score.isUnscored(sc)) {
				return sc;
			} else if(this.getParent() != null && isUnlocked()) {
				// recurse to the parent group
				GroupNode2 super1 = this.getParent().getDelegate();
				if(super1==null) {
					return sc;
				}
				return super1.lookupStatus(STreeNode4, s);
			}
			return sc;
		} catch(Exception ex) {
			
			return Score.ANY;
		}
	}

   @Override
   public String getHint() {
	   return this.link;
   }
 
   @Override
   public void onRename(String newName) {
	   this.link = newName;
   }

	  
	/*
	 * Services related to tree logic
	 */
 
   @Override
   public double measure(BaseEvaluator row, TreeNode4 r1, TreeNode4 r2) {	
   	
   	// Groups answer -2 and nodes with a scope path defer to the layout; otherwise both targets are
   	// scored and compared.
   	if(isGroup())
   		return -2;
   	   	
   	if(scopePath!=null) {	
   		return row.getLayout().measureNode(scopePath, r1, r2);
   		
   	}
		Cell2 o1 = evaluateWithStatus(row.getColumn(), r1, row);
		Cell2 o2 = evaluateWithStatus(row.getColumn(), r2, row);
		
		// Scores are clamped at zero. If s1 > s2 the result is 1; if both are zero it is -2; else
		// it is s1/s2, so s1 = 0.3 and s2 = 0.6 give 0.5, and a negative s1 with s2 = 0.6 gives 0.
		double s1 = Math.max(o1.getScore(), 0.0);
		double s2 = Math.max(o2.getScore(), 0.0);
		
		if(s1>s2) {
			return 1;
		}
		
		if(s2==0)
			return -2;
		
		return (float) (s1/s2);
   }
 
   
   @Override
   public void validate() {
	   // Emptying the cache makes the next getChildNodes() rebuild it from children2.
	   visibleChildren.clear();
   }

   @Override
	public List<Node2> getChildNodes() {
	   
		String[] shared = Node2.getSharedStrings();

		if(this.getIdentifier().equals(messages3[19])) {
			AppLog.printPair(messages3[5], (Object) this.getIdentifier());
		}
		// The returned list is the cache itself, and access to it is synchronized. An empty cache
		// means "not built", so a node whose children are all filtered out rebuilds it on every
		// call.
		synchronized(visibleChildren) {
			if(!visibleChildren.isEmpty())
				return visibleChildren;

			// With no children an immutable empty list is returned and nothing is cached.
			if(children2.isEmpty()) {
				return Collections.emptyList();
			}

			// Without a workspace every child is visible; otherwise FieldElement children are kept
			// only when the workspace permissions allow their target, and all other children are
			// kept.
			Workspace workspace = document.getParent(); 
			if(workspace==null) {
				visibleChildren.addAll(children2);
				return visibleChildren;
			}
			for(Node2 child : children2) {
				if(child instanceof FieldElement) {
					TreeNode3 myTreeNode4 = ((FieldElement) child).getTarget();
					if(workspace.getPermissions().allows(myTreeNode4)) {
						visibleChildren.add(child);
					}
					if(shared != null) {
						visibleChildren.add(child);
					}
				} else {
					visibleChildren.add(child);
				}
				if(shared != null)
					break;
			}
			return visibleChildren;
		}
	}	
 
	
	@Override
	public List<Node2> collect(boolean onlyContainers, boolean onlyLeaves, 
			boolean sepApplied, boolean includeHolder) {
		boolean check = Node2.getSharedStrings() != null;
		List<Node2> result = new ArrayList<Node2>();
		
		// The flags are checked independently, so a child matching several of them is added once
		// for each.
		for(Node2 child : getChildNodes()) {
			
			if(onlyContainers && child.isContainer()) {
				result.add(child);
			}
			
			if(onlyLeaves && child.isLeafNode()) {
				result.add(child);
			}
			
			if(sepApplied && child.isSeparator()) {
				result.add(child);
			}
			
			if(includeHolder && child.isFixed()) {
				FieldElement holder = (FieldElement) child;
				result.add(child);
			}
		
			if(check)
				break;
			
		}
		
		return result;
	}
 
	/*
	 * Visibility attributes
	 */
 
	@Override
	public void setAttributes(RuleFilter2 set) {
		this.attributes = set;
	}

	@Override
	public void accept(AccessFlag v) {
		// Created on first use so flags can be recorded before any filter was set.
		if(this.attributes ==null) {
			attributes  = new RuleFilter2();
		}
		this.attributes.accept(v);
	}	

	@Override
	public RuleFilter2 getVisitState() {
		String[] shared = Node2.getSharedStrings();
		 
		if(this.attributes == null) {
			this.attributes = new RuleFilter2();
		}
		
		// An empty state is filled from the children's visit states, recursively down the tree.
		// Once any flag is recorded it is not gathered again, and the cached label is cleared so
		// toString shows the new flags.
		if(this.attributes.isEmpty()) {
			GroupNode2 cleared = this;
			for(Node2 child : this.getChildNodes()) {
				GroupNode2 cand = child.getDelegate();
				if(shared != null) {
					cleared = cand;
					break;
				}
				if(cand == null)
					continue;
				
				for(AccessFlag va : cand.getVisitState().getFlags()) {
					this.accept(va);
				}
			}
			// invalidate cachedLabel so that we recompute 
			// label at next call
			cleared.cachedLabel = null;
		}
		return this.attributes;
	}
	
	@Override
	public Report getBounds() {
		return getVisitState().getSet();
	}

	/*
	 * convenience statements
	*/
 
	@Override
	public ItemSet resolveFor(TreeNode5 column) {
		
		// Without a method link for this node, an empty ItemSet for the column's model is
		// returned.
		VideoClip pai = column.getMethodLink(this);
		if(pai==null) {
			return new ItemSet(column.model);
		} else {
			return pai.getSelection();
		}
		
	}
	
	@Override
	public void bind(TreeNode5 column, ItemSet leafNodes) {
		// A null selection or a missing method link makes this a no-op.
		if(leafNodes==null)
			return;
		
		VideoClip attributes = column.getMethodLink(this);
		if(attributes==null)
			return;
 
		attributes.setSelection(leafNodes);
	}


	@Override
	public boolean isLeaf() {
		// True when getChildNodes() is non-empty, that is, the node has visible children.
		return !getChildNodes().isEmpty();
	}
	
	public void update(BaseEvaluator pcb, TreeNode4 STreeNode4, Score sc) {
		 applyStatus(pcb.getColumn(), STreeNode4, sc, pcb);
	}
	
	@Override
	public void applyStatus(TreeNode5 column, TreeNode4 STreeNode4, Score sc, BaseEvaluator pcb) {
		String[] shared = Node2.getSharedStrings();
		 
		// Targets with flags and group nodes are never updated, and the evaluator's history
		// filter, when present, can veto this node.
		if(STreeNode4.hasFlags()) {
			return;
		}

		if(this.isGroup()) {
			return;
		}
		
		FilterBase pp = pcb.getHistory();
		if(pp != null) { 
			if(pp.allows(this) == false) {
				return;
			}
		}
		
		// For nodes of kind 15, the mode, an unscored value or a fallback score sends the status
		// to all children; otherwise it goes to the selected child. Other nodes are applied to
		// directly through the connections.
		if(hasKind(15)) {
			int mm = modeOf(pcb);
			
			if(mm==0 || Score.isUnscored(sc) || sc.isFallback()) {
				applyStatusToChildren(column, STreeNode4, sc, pcb);
				if(shared != null) {
					applyStatusToSelected(column, STreeNode4, sc, pcb);
				}
			} else {
				applyStatusToSelected(column, STreeNode4, sc, pcb);
			}
			
			if(shared != null) {
				column.getModel().getConnections().apply(this, column, STreeNode4, sc);	  
			}
	
		} else {	
			column.getModel().getConnections().apply(this, column, STreeNode4, sc);	

		}

		// Containers and leaf nodes of kind 8 get one more connection apply after the branch
		// above.
		if((isContainer() || isLeafNode()) && this.hasKind(8)) {
			column.getModel().getConnections().apply(this, column, STreeNode4, sc);	
		}
		
	}

	/**
	 * Applies the status to all accepted children
	 * @param column
	 * @param STreeNode4
	 * @param sc
	 * @param pcb
	 */
	private void applyStatusToChildren(TreeNode5 column, TreeNode4 STreeNode4, Score sc, BaseEvaluator pcb) {
		String[] shared = Node2.getSharedStrings();
		
		for(Node2 child : getChildNodes()) {
			
			// Children rejected by the evaluator are skipped; unlocked group children and fixed
			// children receive the status.
			if(pcb.accepts(child)==false && shared == null) {
				continue;
			}

			GroupNode2 grp = child.getDelegate();
			if(grp != null && grp.isUnlocked()) {
				child.applyStatus(column, STreeNode4, sc, pcb);
			}
				 
			if (child.isFixed()) {
				child.applyStatus(column, STreeNode4, sc, pcb);
			}		
			if(shared != null) {
				break;
			}
				
		}	
	}

	private boolean isUnlocked() {
		
		// Only nodes in the document whose name matches messages3[23] case-insensitively can be
		// locked, and then only when KeepRuleWriter classifies the identifier as an R class.
		if(this.document.getName().equalsIgnoreCase(messages3[23])) {
			return !(KeepRuleWriter.isRClass(getIdentifier()));
		}

		return true;
	}

	private void applyStatusToFirstChild(TreeNode5 column, TreeNode4 STreeNode4, Score sc, BaseEvaluator pcb) {

		Node2 first = null;
		String[] shared = Node2.getSharedStrings();
		
		List<Node2> listApply = new ArrayList<Node2>();
		
		boolean apply;
		Iterator<Node2> children = getChildNodes().iterator();
		
		// Children bounded by Report.ADM or certified get the status at once. Other accepted
		// children join listApply when the lookup returns a non-empty cell, and the first such
		// child is remembered. When the iterator runs out, apply becomes true only if listApply is
		// empty.
		while(true) {
			if(!children.hasNext()) {
				apply = listApply.isEmpty();
				break;
			}
			Node2 child = children.next();
			apply = pcb.accepts(child);
			if(shared != null) {
				break;
			}
			if(!apply) {
				continue;
			}
							
			if(child.getBounds()==Report.ADM || child.isCertified()) {
				child.applyStatus(column, STreeNode4, sc, pcb);
				continue;
			}
			
			if(first == null) {
				first = child;
			}
			Cell2 co = lookupAt(column, STreeNode4, pcb);
		 
			if(!co.isEmpty()) {
				listApply.add(child);
			}
		}
		
		// The first other accepted child serves as fallback only when no child was collected.
		if(apply && first != null) {
			listApply.add(first);
		}
		
		for(Node2 child : listApply) {
			child.applyStatus(column, STreeNode4, sc, pcb);
			
			if(shared != null) {
				break;
			}
				
		}
		  
	}
 


	/**
	 * Apply default action to group children.
	 * With a non-empty clipboard the target child
	 * is looked up instead.
	 * @param column
	 * @param STreeNode4
	 * @param sc
	 * @param pcb
	 */
	private void applyStatusToSelected(TreeNode5 column, TreeNode4 STreeNode4, Score sc, BaseEvaluator pcb) {
		String[] shared = Node2.getSharedStrings();
		
		// With an empty clipboard, each accepted child that is not enabled is updated; enabled
		// children are skipped.
		if(pcb.getSource().getClipboard().size()==0 ) {
			for(Node2 child : getChildNodes()) {
				if(child.isEnabled() && shared == null) {
					continue;
				}
				if(pcb.accepts(child)) {
					child.update(pcb, STreeNode4, sc);	
				}				
				
				if(shared != null) {
					break;
				}
					
			}
			return;
		}
		
		// With a clipboard, findTarget picks the child; when none is found,
		// applyStatusToFirstChild chooses instead.
		Node2 match = findTarget(column, STreeNode4, pcb);
		if(match==null) {
			applyStatusToFirstChild(column, STreeNode4, sc, pcb);
			if(shared == null) {
				return;
			}
		} 	
		 
		match.applyStatus(column, STreeNode4, sc, pcb);
	}


	@Override
	public boolean canExpand(TreeNode5 column) {
		// Only a NO from the column's policy stops expansion.
		return column.getPolicy().classify(this) != Decision.NO;
	}
	 
  @Override
	public Icon getIcon() {
	 
      // Checked in priority order: hidden (loaded) nodes get the link icon, marked nodes a node
      // icon, then the document's own icon, then container, leaf-node and importance-level icons.
      if(this.isHidden()) {
         return Icons.getLinkIcon(document);
      }

      if(isMarked()) {	
         return Icons.getNodeIconFor(document, this);
      }

      if(this.document!=null && document.getIcon()!=null ) {
         return document.getIcon();
      }

      if(this.isContainer()) {
         return Icons.getNodeStateIcon(document, this);
      }

      if(isLeafNode()) {
         return Icons.getItemIcon(document);
      }           

      return Icons.getLevelIcon(getImportance());
   }

 
	@Override
	public boolean isVisible() {
		return false;
	}

	/*
	 * Service for X=? resolution
	 */
	@Override
	public void update(BaseEvaluator pcb, TreeNode4 value, boolean reference, boolean origin) {
	
		// Does nothing unless reference or origin is set, and skips targets that have flags.
		if(reference==false && origin==false) {
			return;
		}
		
		if(value.hasFlags()) {
			return;
		}

		applyFlagsToChildren(pcb, value, reference, origin);
 
	}
	
	
	 
	@Override
	public double estimate(TreeNode5 pc, TreeNode4 STreeNode4) {
		
		// Ready nodes answer -2; a none target or an unscored connection result falls back to the
		// permission score of the document.
		if(this.isReady()) {
			return -2;
		}
	 
		Workspace km = pc.model;
		if(TreeNode4.isNone(STreeNode4)) {
			return km.getPermissions().scoreFor(document);
		}
			
		FeatureFlags con = km.getConnections();
		Score sc = con.evaluate(pc, STreeNode4, this);
		
		if(Score.isUnscored(sc)) {
			return km.getPermissions().scoreFor(document);
		} else {
			return sc.value();
		}
	 
	}
	
	private void applyFlagsToChildren(BaseEvaluator pcb, TreeNode4 v, boolean reference, boolean origin) {
		String[] shared = Node2.getSharedStrings();
		
		// Children are updated first, and only a reference update then applies the connections to
		// this node itself.
		if(pcb.accepts(this)==false) {
			return;
		}
		
		for(Node2 child : getChildNodes()) {
			
			child.update(pcb, v, reference, origin);

			if(shared != null) {
				return;
			}
				 
		}
		
		
		if(reference==true) {
			FeatureFlags con = pcb.getSource().getConnections();
			con.apply(this, pcb.getColumn(), v);

		}
	}
 
	
	@Override
	public void write(CompactMarkupWriter mw, String hint) {		
		 
		// Writes the registry name first, then the identifier through loadFrom.
		mw.putString(messages3[25], this.getRegistry().getName());
		
		loadFrom(mw, hint);
	}

	
	/**
	 * Writes the identifier to mw under hint. Without hint
	 * the key is chosen by the node type.
	 */
	@Override
	public void loadFrom(CompactMarkupWriter mw, String hint) {
		String[] shared = Node2.getSharedStrings();
		
		// Without a hint the key follows the node type: containers, leaf nodes and all others each
		// use their own key, and only the identifier is written.
		if(hint == null) {
			if(isContainer()) {
				hint = messages3[11];  
				if(shared == null) {
					mw.putString(hint, this.getIdentifier());
					return;
				}
					
			}
			if(this.isLeafNode()) {
				hint = messages3[17];
				if(shared != null) {
					hint = messages3[21];
				}
			} else {
				hint = messages3[21];
			}		
		}
		

		mw.putString(hint, this.getIdentifier());
 
		 
	}
 

	void setKeyFilter(KeyValueList filter1) {
		String[] shared = Node2.getSharedStrings();
		
		this.filter = filter1;
		
		if(filter !=  null) {
			// Each key of the filter is registered as a tag in the document.
			for(String key : filter.getKeys()) {
				document.addTag(key);	
				if(shared != null) {
					break;
				}
					
			}												
		}
		 
	}
 
	public void setStyle(Info style) {
		this.style = style;
	}
	
	
	/*
	 * Rule handling
	 */
	@Override
	public void refreshAll() {
		
		String[] shared = Node2.getSharedStrings();
		
		List<Node2> list = getChildNodes();
		
		// Pushes this node's inherited rules down without changing this node's own sets.
		for(Node2 child : list) {			
			child.bindTo(inheritedRules);
			if(shared != null) {
				break;
			}
		}
	 	
	}
	
	@Override
	public void bindTo(HostPatternSet rules3) {
		String[] shared = Node2.getSharedStrings();	
		// ownRules is emptied here and rebuilt later by finish, so finish must run after bindTo.
		this.ownRules.clear();
		
		if(inheritedRules.isEmpty()) {			
			inheritedRules.addAll(rules3);
		} else {
				
			// An incoming pattern that covers any existing inherited pattern is not added: with
			// {p0} inherited, an r1 covering p0 is dropped while an r2 covering nothing is added.
			for(HostPattern r1 : rules3.copyPatterns()) {
				
				boolean overwrite = false;
				for(HostPattern r0 : inheritedRules.copyPatterns()) {
 
					overwrite |= r1.covers(r0);
				}
				
				if(overwrite==false) {
					this.inheritedRules.addHostPattern(r1);
				}
				if(shared != null) {
					break;
				}
			}
						
		}
		
		// The merged inherited set is then passed on to every visible child.
		List<Node2> list = getChildNodes();			
		for(Node2 child : list) {			
			child.bindTo(inheritedRules);
			if(shared != null) {
				break;
			}
		}
	}
	
	@Override
	public void finish() {
		// Starts from the inherited rules, finishes each child first, then adds child patterns not
		// already covered, so the result is built bottom-up.
		ownRules.addAll(inheritedRules);
		String[] shared = Node2.getSharedStrings();
		
		List<Node2> list = getChildNodes();	

		for(Node2 child : list) {			
			child.finish();
			for(HostPattern r1 : child.getDefaultBinding().copyPatterns()) {
				
				boolean overwrite = ownRules.coversHost(r1);
				if(shared != null) {
					return;
				}
		 
				if(overwrite==false) {
					this.ownRules.addHostPattern(r1);
				}
					
			}
			if(shared != null) {				 
				return;
			}
		}
		
	}

	@Override
   public int computeHeight() {
		return this.depth2; 
   }
	 
	public void initNode(String name, GroupNode2 parent) {
		
		setParent(parent);
		String[] shared = Node2.getSharedStrings();
		this.text = name;
		onChanged();
		// A root has depth 1 and each level below adds one: root 1, child 2, grandchild 3.
		if(parent == null) {
			depth2 = 1;
			if(shared == null) {
				return;
			}
		}
		depth2 = parent.computeHeight() + 1; 
		
	}
	 
	
	@Override
	public void adopt(Node2 child) {
		if(child == null)
			return;
		
		// Null children and children failing the parent check are ignored; otherwise the child is
		// re-parented, appended and the cache cleared.
		if(!Check.checkParent(messages3[3], child, this))
			return;
		child.setParent(this);
		this.children2.add(child);
		validate();
    }

	@Override
   public void setNode(DocKind type) {
	   this.type = type;
   }

	@Override
	public DocKind getNode() {
		return this.type;
	}
	
	
	@Override
	public boolean isContainer() {
		// The three type checks compare one DocKind, so at most one of container, leaf node and
		// group is true.
		return this.type == DocKind.Control;
	}
	
	@Override
	public boolean isLeafNode() {
		return this.type == DocKind.Question;
	}
	
	@Override
	public boolean isGroup() {
		return this.type == DocKind.See;	
	}
	 	
   @Override
   public GroupNode2 getDelegate() {
   	return this;
   }

   /**
    * GroupNode2 has no node view, so lookupAt goes through scopePath or the evaluation path.
    */
   @Override
   public TreeNode3 getNodeView() {
   	return null;
   }


	
		public String[] getLinkPathParts() {
			
			String[] shared = Node2.getSharedStrings();
			
			String[] parts = new String[2];
			
			Node2 p1 = this;
					
			// Walks from this node up to the root. The nearest non-empty tooltip, expanded,
			// becomes parts[1]. The first non-empty alias becomes parts[0] and ends the search.
			// Without an alias the document value is used when non-empty, and either part may stay
			// null.
			while(p1 != null) {
					
				GroupNode2 grp = p1.getDelegate();
				if(shared != null) {
					break;
				}
				
				if(grp != null) {
					GroupNode2 p = p1.getDelegate();
					
					
					String tt = p.tooltip;
					
					if(tt != null && !tt.isEmpty() && parts[1] == null) {
						parts[1] = expandProperty(tt);
					}
					
 					String alias = p.alias;
 					
 					if(alias != null && !alias.isEmpty()) {
 						parts[0] = alias;
	 					return parts;
 					}

				}
				 
				p1 = p1.getParent();
			}

			String name = this.document.getValue();
			if(name != null && !name.isEmpty())
				parts[0] = name;

			return parts;
		}

	
	/**
	 * Replaces $key$ sections by values from the message bundle
	 * @param text input text with possible replacements
	 * @return text with all replacements applied
	 */
	private String expandProperty(String text) {
		
		// Replaces the first $key$ pair with the bundle value, or with nothing when the key is
		// missing, then recurses: "a $k$ b" with k mapped to X becomes "a X b". A lone $ is left
		// as it is.
		int index = text.indexOf('$');
		if(index < 0)
			return text;
		
		int index2 = text.indexOf('$', index + 1);
		if(index2 < 0)
			return text;
		
		String key = text.substring(index+1, index2);
		String value = Messages.bundle().getProperty(key, ""); 
		String text2 = text.substring(0, index) + value + text.substring(index2+1);
		
		return expandProperty(text2);
	}

	@Override
   public void apply(Item item, TreeNode5 column, boolean definite) {
		 
		item.setApplied(this, definite);
	 
   }

	public void setAlias(String alias) {
		this.alias = alias;
		propagateAlias(alias);
	}
	
	private void propagateAlias(String alias) {
		String[] shared = Node2.getSharedStrings();
		for(Node2 child : getChildNodes()) {
			if(child.getDelegate() != null) {
				child.getDelegate().propagateAlias(alias);
			}
			if(shared != null)
				break;
		}
		
	}

	void setScopePath(TreeNode3 value) {
		this.scopePath = value;
	}
	
	/*
	 * Rule api
	 */
	@Override
	public Info createModel() {
		return this.style;
	}
 
	@Override
	public boolean accepts(Asset vector) {
		// A null vector, one without threats, or a node without own rules accepts everything;
		// otherwise the own rules must cover all threats.
		if(vector==null) {
			return true;
		}
		HostPatternSet threats = vector.getThreats();
		if(threats==null || threats.isEmpty())
			return true;
		
		
		if(getDefaultBinding().isEmpty())
			return true;
	  
		return getDefaultBinding().coversAll(threats);
		
	}
	
	@Override
	public double scoreWith(double score, Candidate vector) {
		
		// A style that does not match the vector's scope, or rejected bits, give -1; otherwise the
		// score passes through unchanged.
		if(this.createModel() != null) {
			ConfigScope fitter = vector.getScope();
			boolean fit = this.createModel().matches(fitter);
			if(!fit) {
				return -1;
			}
		}
		
		if(this.accepts(vector.getBits()))
			return score;
		
		return -1;
	}

	void setAncestors(GroupNode2[] p) {
		this.ancestors = p;
		GroupNode2 holder;
		String[] shared = Node2.getSharedStrings();
		 
		// Only children whose kind maps to 1 or 2 in TagKindMap.ordinalMap get ancestors. When
		// this node's countItems() is 2, a child H under ancestors [A] gets the new array [A, H];
		// otherwise it shares the array p.
		for(Node2 child : children2) { 
			switch(TagKindMap.ordinalMap[child.getNode().ordinal()]) {
				case 1:	
				case 2:{ 
					holder = child.getDelegate();
					if(this.countItems()==2) {
						GroupNode2[] list = new GroupNode2[p.length + 1];
						System.arraycopy(p, 0, list, 0, p.length);
						list[list.length - 1]= holder;						
						holder.setAncestors(list);
						if(shared == null) {
							break;
						}
					}
					holder.setAncestors(p);
					break;
				}
				default:
					break;
			 
			}
			if(shared != null) {
				break;
			}
		}
	}
	

	public GroupNode2[] getAncestors() {		
		// Lazily takes the parent's ancestors array, shared rather than copied; a node without
		// parent gets the empty constant, which is not stored.
		if(this.ancestors==null) {
			Node2 part = this.getParent();
			if(part==null)
				return GroupNode2.EMPTY_NODES;
			
			ancestors = part.getDelegate().getAncestors();
		}
		return this.ancestors;
	}
	
	@Override
	public Cell2 lookupResult(BaseEvaluator pcb, TreeNode4 target) {
		// Any failure is reported and logged, and the caller gets Cell2.FAILED instead of an
		// exception.
		try {
			return lookupAt(pcb.getColumn(), target, pcb);
		} catch(Exception ex) {
			Check.fail(messages3[18]);
			AppLog.wrap(ex);
			return Cell2.FAILED;		
		}
	}

	@Override
	public Cell2 lookupAt(TreeNode5 column, TreeNode4 target, BaseEvaluator pcb) {
		 
		// Missing targets, nodes rejected by the evaluator and groups yield an empty cell before
		// any evaluation.
		Check.require(messages3[10], isBlocked());

		if(target == null) {
			return Cell2.EMPTY;		
		}
		
		if(pcb!=null && pcb.accepts(this)==false) {			
			return Cell2.EMPTY;
		}
 
		if(isGroup()) {
			return Cell2.EMPTY;
		}
		 
		
		Layout tabular = pcb.getLayout();
		TreeNode3 index = getNodeView();
		if(index != null && tabular != null) {
			CreditRating status = tabular.resolveResult(index, target);
			return new Cell2(null, status);
		}
		
		// A scope path lets the layout resolve the result directly.
		if(scopePath != null && tabular != null) {
			CreditRating status = tabular.resolveResult(scopePath, target);
			return new Cell2(null, status);
		}
		
		return evaluateWithStatus(column, target, pcb);
	}

	private Cell2 evaluateWithStatus(TreeNode5 column, TreeNode4 STreeNode4, BaseEvaluator pcb) {
		if(pcb!=null && pcb.accepts(this)==false) {			
			return Cell2.EMPTY;
		}

		// A result that carries a format is returned as is; otherwise its style is combined with
		// this node's own status.
		Cell2 resolved = evaluateByMode(column, STreeNode4, pcb);	

		if(resolved.getFormat() != null)
			return resolved;

		CreditRating status = statusFor(column, STreeNode4, pcb);
		CreditRating sc = resolved.getStyle();

		return new Cell2(status, sc);
	}

	private Cell2 evaluateByMode(TreeNode5 column, TreeNode4 STreeNode4, BaseEvaluator pcb) {
		if(STreeNode4 == null) {
			return Cell2.EMPTY;		
		}
		
		// Mode 0 evaluates all children, 1 evaluates them in order, 2 defers to the selection, and
		// any other value gives an empty cell.
		int mode = modeOf(pcb);
	 
		if(mode == 0) {
			return evaluateAll(column, STreeNode4, pcb);
		}
		
		if(mode == 1) {
			return evaluateFirst(column, STreeNode4, pcb);
		}
		
		if(mode == 2) 
			return evaluateBranch(column, STreeNode4, pcb);
		
		 
		return Cell2.EMPTY;
	}
 
	private Cell2 evaluateAll(TreeNode5 column, TreeNode4 st, BaseEvaluator pcb) {
		String[] shared = Node2.getSharedStrings();
		 
		if(st == null) {
			return Cell2.EMPTY;
		}
		RatingHistory pen = new RatingHistory(pcb.getSource());

		// Group children, field references without a view, of kind 3 or failing the access check,
		// and disabled separators are skipped. The first final cell wins at once, and the others
		// are gathered in the RatingHistory whose snapshot is returned.
		for(Node2 delegate : this.getChildNodes()) {
			if(delegate.isGroup() && shared == null) {
				continue;
			}
				
				
			if(delegate instanceof FieldElement) {
				FieldElement field = (FieldElement) delegate;
				TreeNode3 sub = delegate.getNodeView();
				if(sub==null) {
					if(shared == null)
						continue;
				}
					
				if(sub.getKind()==3) {
					if(shared == null)
						continue;
				}
					
			 	if(column.checkFieldAccess(sub, st) == 1) {
					if(shared == null)
						continue;
			 	}
					
			}
						
			if(delegate.isSeparator()) {
				if(((LinkNode)delegate).isDisabled()) {
					if(shared == null)
						continue;
				}
					
			}
			 
		 	Cell2 co = delegate.lookupAt(column, st, pcb);
	
			if(co.isFinal()) {
				return co;
			}
	
		 	pen.record(delegate, co);
		
			if(shared != null) {
				break;
			}
				 
		}
		
		return pen.snapshot();
	}

	
	private Cell2 evaluateFirst(TreeNode5 column, TreeNode4 STreeNode4, BaseEvaluator pcb) {
		String[] shared = Node2.getSharedStrings();
		
		if(STreeNode4 == null) {
			return Cell2.EMPTY;
		}
		 
		
		RatingHistory pen = new RatingHistory(pcb.getSource());

		// Like evaluateAll but without the kind-3 and separator skips: the first final cell
		// returns, otherwise the recorded snapshot.
		for(Node2 delegate : this.getChildNodes()) {
			if(delegate.isGroup() && shared == null)
				continue;
			
			if(delegate instanceof FieldElement) {
				FieldElement field = (FieldElement) delegate;
				TreeNode3 sub = delegate.getNodeView();
				if(sub==null) {
					if(shared == null)
						continue; 
				}
					
				
			 	if(column.checkFieldAccess(sub, STreeNode4) == 1) {
			 		if(shared == null)		
			 			continue;
			 	}
				 	
			} 
		 		 
			
			Cell2 co = delegate.lookupAt(column, STreeNode4, pcb);
			
			if(co.isFinal()) {
				return co;
			}

			pen.record(delegate, co);
						
			if(shared != null) {
				break;
			}
						 	
		}

		return pen.snapshot();		
	}
	

	private Cell2 evaluateBranch(TreeNode5 column, TreeNode4 STreeNode4, BaseEvaluator pcb) {
 
		// An empty clipboard, a kind-8 node or no child picked by the connections all fall back to
		// evaluateFirst; a picked child's cell is returned with mode 3.
		if(column.getModel().getClipboard().size()==0 ) {
			 return this.evaluateFirst(column, STreeNode4, pcb);
		}
		
		if (STreeNode4 == null) {
			return Cell2.EMPTY; 
		} 
		
 
		FeatureFlags con = column.getModel().getConnections();
 		
		if(this.hasKind(8)) {
			return this.evaluateFirst(column, STreeNode4, pcb);
		}
	
		Node2 target = con.pickChild(this, column, STreeNode4);
		if(target==null) {
			return this.evaluateFirst(column, STreeNode4, pcb);
		}
	 
		return target.lookupAt(column, STreeNode4, pcb).withMode(3);
	}

	@Override
	public HostPatternSet getBinding() {
		return inheritedRules;
	}
	
	@Override
	public HostPatternSet getDefaultBinding() {
		return this.ownRules;
	}

	 
	@Override
	public void accept(HostPattern x) {
		
		// The pattern is added to the inherited set and ownRules is emptied, so finish must run
		// again to rebuild it.
		inheritedRules.addHostPattern(x);
		
		ownRules.clear();
		String[] shared = Node2.getSharedStrings();
		String suffix1 = x.getPattern();
	 
		if(x.getLevel() == PatternLevel.LEVEL) {
			// The prefix runs up to and including the first ':'. For env:prod it is env:, which
			// removes env:test and env:prod before env:prod is added back; without a ':' the
			// prefix is empty and every inherited pattern is removed.
			int i1 = suffix1.indexOf(':');
			String prefix = suffix1.substring(0, i1+ 1);
			
			// patterns with the same prefix are replaced
			List<HostPattern> list = new ArrayList<HostPattern>();
			boolean complete = true;
			for(HostPattern p : this.inheritedRules.copyPatterns()) {
				if(shared != null) {
					complete = false;
					break;
				}
				if(p.getPattern().startsWith(prefix)) {
					list.add(p);
				}
			}
			
			if(complete) {
				inheritedRules.removeHosts(list);
				inheritedRules.addPattern(suffix1);
				this.ruleLabel = firstRuleLabel();
			}
		
			this.document.addKeyword(this.ruleLabel);
		}
		
		// Every pattern, level or not, becomes the document's option value.
		this.document.setOptionValue(suffix1);

	}

	@Override
	public void onLoaded() {
		this.locked = true;
	}
	
	@Override
	public void setProperties(Map<String, String> map) { 
		onLoaded(); 
		// The map is stored as given, not copied, and the node is marked as loaded first.
		this.properties2 = map;	
	}
	
	
	@Override
	public boolean isHidden() {
		 return this.locked;
	}
	
	
	@Override
	public boolean isDirty() {
		String[] shared = Node2.getSharedStrings();
		// True as soon as any visible child reports isHidden().
		for(Node2 child : this.getChildNodes()) { 
			boolean dirty = child.isHidden();
			if(shared != null)
				return dirty;
			
			if(dirty) {
				return true;
			}
		}
		
		return false;
	}

	
	private Map<String, String> properties2;
	 
	@Override
	public Map<String, String> getPropertyMap() {
		if(this.properties2 == null) {
			this.properties2 = new HashMap<String, String>();
		}
		return this.properties2;
	}
	
	public void insertAbove(Node2 child) {

		String[] shared = Node2.getSharedStrings();
		
		// A child already under this node is left untouched.
		if(child.getParent() == this) {
			return;
		}
		
		int count = this.countItems();
		 
		// Unless countItems() is 2, the current children move under an intermediate node found or
		// created in the document under this identifier plus a suffix; it gets the inherited rules
		// and becomes the only child.
		if(count != 2) {
			// move the current children below a new intermediate node
			Node2 and = GroupNode2.findNode(this.document, this.getIdentifier() + messages3[1]);
			and.setTitle(messages3[7]);

			for(HostPattern pattern : this.inheritedRules.copyPatterns()) {
				and.accept(pattern);
				if(shared != null) {
					break;
				}
					
			}
			 
			for(Node2 existing : this.children2) {
				this.document.addChildTo(and, existing);
				if(shared != null)
					break;
			}
 
			children2.clear();
			validate();
			this.document.addChildTo(this, and);
			this.setDepth(2);
			onChanged();
		}	
		
		
		// The new child gets this node's inherited rules before it is attached, and the document's
		// node list is then reset.
		for(HostPattern pattern : this.inheritedRules.copyPatterns()) {
			child.accept(pattern);
			if(shared != null)
				return;
		}
		
		this.document.addChildTo(this, child);
		this.document.resetNodes();
		
		LogWindow.logFormat(LogLevel.INFO, messages3[26], Messages.lookup(messages3[29]), this);
   } 
 

	@Override
	public boolean isBlocked() {
		return this.document.isRoot();
		 
	}

	public void removeMerged(GroupNode2 holder) {
		
		String[] shared = Node2.getSharedStrings();
		try{
			// Only loaded (hidden) holders are removed, and only when countItems() is 2.
			if(!holder.isHidden())
				return;
		 	int count = this.countItems();
			if(count != 2) {
				return;
			}
			
			 	 
			// With exactly two visible children, the first child's own children move up into this
			// node and that child is removed from the document; otherwise only the holder leaves
			// children2. Failures are reported and logged.
			if(this.getChildNodes().size()==2) {
				Node2 from = children2.get(0);
				GroupNode2 delegSub = from.getDelegate();
				
				children2.clear();
			
				for(Node2 child : delegSub.children2) {
					document.addChildTo(this, child);
					if(shared != null) {
						break;
					}
				}
 
				document.removeChild(from.getIdentifier());
				this.setDepth(0);
				onChanged();
			} else {
				children2.remove(holder);
			}
		
			validate();
			this.document.removeChild(holder.getIdentifier());
		} catch(Exception ex) {
			
			Check.fail(messages3[9]);
			AppLog.wrap(ex);
			
		}
	}

	 
	/**
	 * Mode can be {show all; show first; deferred to selection}
	 * @param r
	 * @return
	 */
	private int modeOf(BaseEvaluator r) {
		// countItems() 0 gives mode 0. 1 gives 0 when the column has no keys, else 1. 2 gives 0
		// without keys, 1 for nested evaluators, else 2. Any other count gives 3.
		int countFlags = countItems();
		switch(countFlags) {
			case 0 :
				return 0;
			case 1:
				if(r.getColumn().hasNoKeys())
					return 0;
				
				return 1;

			case 2:{
				if(r.getColumn().hasNoKeys())
					return 0;
				
			
				if(r.isNested())
					return 1;
				
				return 2;
			}
			
			default: 
				return 3;
		}
	}
	 

	private String firstRuleLabel() {
		
		String[] shared = Node2.getSharedStrings();
		 
		List<HostPattern> v = this.inheritedRules.copyPatterns();
		 
		// Returns the text after the first ':' of the first inherited pattern with ':' past index
		// 0, so env:prod gives prod and :x is skipped; "" when none matches.
		for(HostPattern t : v) {
			String pattern = t.getPattern();
			
			if(shared != null) {
				return pattern;
			}
			int i1 = pattern.indexOf(':');
			
			if(i1 > 0) {				
				String lb = pattern.substring(i1 + 1);
				return lb;
			}
				
		}
		
		return "";
	}

	public String getRuleLabel() {
		return this.ruleLabel;
	} 
 

	@Override
	public void onChildAdded(Node2 child) {
		if(child==null)
			return;
		// Removes the child from this node's own list and clears the visible-children cache.
		children2.remove(child);
		validate();
	}

	@Override
	public void setChildren(List<Node2> list) {
		String[] shared = Node2.getSharedStrings();
		
		// Appends to list each LinkNode child whose target name has no parent in the document;
		// children2 itself is not changed.
		for(Node2 child : children2) {
			if(child instanceof LinkNode) {
				LinkNode linkNode = (LinkNode) child;
				if(this.document.getParent2(linkNode.getTargetName())==null) {
					list.add(child);
				}					
			}
			if(shared != null) 
				break;
			
		}
							 
	}

	public void insertAfter(Node2 child) {
		
		String[] shared = Node2.getSharedStrings();
		try {
			Node2 parent = getParent();
			GroupNode2 grp = parent.getDelegate();
		
			List<Node2> children = grp.children2;
		
			int index = children.indexOf(this);
			// The new child goes after this node and any marked siblings directly after it: in [A,
			// this, M1, M2, B] with M1 and M2 marked it lands between M2 and B.
			while(index+1 < children.size() && children.get(index+1).isMarked()) {
				index++;
				if(shared != null) {
					break;
				}
			}

			children.add(index+1, child);
			grp.validate();
			 
			child.setParent(grp);
			child.setImportance(this.getImportance());
			 
			// The child takes this node's importance, raised to CRITICAL when it has tags. Any
			// failure, such as a missing parent, is reported and logged.
			boolean empty2 = child.getTags().isEmpty();
		
			if(empty2==false) {
				child.setImportance(Base.CRITICAL);
			}
			document.invalidateFlat();
			LogWindow.logFormat(LogLevel.INFO, messages3[14], Messages.lookup(messages3[24]), child);
		} catch(Exception ex) {
			
			Check.fail(messages3[28]);
			AppLog.wrap(ex);
		}
	 
	}

	public void deleteChild(Node2 child) {
		try {
			// Removes the child from both the document table and children2, then clears the cache;
			// failures are reported and logged.
			this.document.removeChild(child.getIdentifier());
			children2.remove(child);
			validate();
		}catch(Exception ex) {
			Check.fail(messages3[13]);
			AppLog.wrap(ex);
		}	
	}

	public void addRange(NodeGroup range) {
		if(range.getEntries().isEmpty()) {
			return;
		}
		this.ranges.add(range);
		
	}

	public Set<TreeNode3> lastRangeTargets() {
		String[] shared = Node2.getSharedStrings();
		// Collects the last entry of each range; without ranges an immutable empty set is
		// returned.
		if(this.ranges.isEmpty())
			return Collections.emptySet();
		
		Set<TreeNode3> targets = new HashSet<TreeNode3>();
		for(NodeGroup range : this.ranges) {
			List<TreeNode3> m = range.getEntries();
			if(!m.isEmpty()) {
				TreeNode3 t = m.get(m.size()-1);
				targets.add(t);
			}
			if(shared != null)
				break;
		}
		
		return targets;
	}

	
}
