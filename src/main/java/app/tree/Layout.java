/*
 * Rates and edits the nodes of a tree for one TreeNode5 context, which it takes from a
 * UsageMarker. Reads go through resolveResult. It walks containers by the kind that getKind
 * returns (combine all children, pick the worst variant, or follow a link) and caches each result
 * per attribute and node. scoreOf, measureNode, evaluateNode and the ResultRow evaluate build
 * scores, ratios and colours on top of those results. Writes go through propagate, refreshNode and
 * updateRecursive, which push a level down the same container kinds to leaf nodes and store it in
 * FeatureFlags. The store-writing paths then call refresh, which empties the cache and resets the
 * store so later reads see the new levels.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Layout extends BaseProcessor {
	
	/**
	 * Items collected by handle; when null or empty, getSolver falls back to the context's
	 * registry.
	 */
	private FilteredList sources;	
	private final TreeNode5 context;
	private final UsageMarker marker;
	private final FeatureFlags store;
	private final AppConfig evaluator;
	private final String label;
	/**
	 * Set to true by render, layout and end; nothing in this class sets it back to false.
	 */
	private boolean modified = false;
	/**
	 * Built lazily by getSolver; handle and dispose set it to null so the next call rebuilds it
	 * from the current sources.
	 */
	private ResultIndex solver;
	/**
	 * Cache of resolveResult, keyed by attribute and then by node; refresh empties the inner maps
	 * but keeps one map per attribute.
	 */
	private final Map<TreeNode4, Map<TreeNode3, CreditRating>> memo;
	/**
	 * Filled once by the static initializer; entries 0, 1, 4 and 5 are log prefixes, entry 3 is
	 * logged by begin, and entry 2 is what describe returns for Position.BELOW.
	 */
	private static final String[] messages;

	public Layout(TreeNode5 column, ConditionRegistry registry) {
		// Builds the marker from the column and registry and starts with no sources, so the solver
		// comes from the context registry.
		this(UsageMarker.create(column, registry), null);
	}
	
	public Layout(UsageMarker marker) {
		this(marker, null);
	}	

	public Layout(UsageMarker marker, FilteredList sources) {
		super(marker.getHierarchy());
		this.sources = sources;
		this.marker = marker;
		this.context = marker.getContext();
		// store and evaluator are read from document after the super call, which receives the
		// marker's hierarchy.
		this.store = document.getConnections();
		this.evaluator = document.getCursorState();
		this.label = context.getName();
		this.memo = new HashMap<>();
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public Workspace getDocument() {
		return document;
	}

	public Decision evaluate(TreeNode3 node, RecordNode record) {
		// The record supplies the entry for this context, and that entry makes the decision for
		// the node.
		return record.entryFor(context).decideFor(node);
	}

	@Override
	public void refresh() {
		// Clears each attribute map in place rather than the outer map, so memoFor keeps returning
		// the same map objects.
		for (Map<TreeNode3, CreditRating> results : memo.values()) {
			results.clear();
		}
		store.reset();
	}

	/**
	 * Returns HERE when the evaluator places the node at this context. A container returns BELOW
	 * as soon as any child resolves to something other than NONE, searched depth first. Example: a
	 * leaf that is not HERE gives NONE, while a container whose grandchild is HERE gives BELOW.
	 */
	public Position resolveLevel(TreeItem item) {
		TreeNode3 node = item.getNodeView();
		if (node == null) {
			return Position.NONE;
		}
		Position position = evaluator.locate(context, node);
		if (position == Position.HERE) {
			return position;
		}
		if (!node.isContainer()) {
			return Position.NONE;
		}
		for (var child : node.getChildren()) {
			var childPosition = resolveLevel(child);
			if (childPosition != Position.NONE) {
				return Position.BELOW;
			}
		}
		return Position.NONE;
	}

	public String describe(final TreeItem item) {
		// NONE yields an empty string, HERE yields the evaluator's description of the item, and
		// BELOW yields messages entry 2.
		var position = resolveLevel(item);
		if (position == Position.NONE) {
			return "";
		}
		if (position == Position.HERE) {
			return evaluator.describeNode(context, item);
		}
		return messages[2];
	}

	@Override
	public TreeNode5 getKey() {
		return context;
	}

	public UsageMarker getConfig() {
		return marker;
	}

	public ResultIndex getSolver() {
		// Built on first use. It is the context's own registry when there are no sources;
		// otherwise it is a ResultIndex over the default set, the context and the sources.
		if (solver == null) {
			if (sources == null || sources.isEmpty()) {
				solver = context.getRegistry(); // use the context registry when no sources are specified
			} else {
				solver = new ResultIndex(AppRegistry.getDefaultSet(), context, sources);
			}
		}
		return solver;
	}

	@Override
	public Rating createView(final TreeItem item) {
		if (item == null) {
			return null;
		}
		// The item is cast to TreeNode3. Any failure, including a failed cast or an error in the
		// solver, is logged and gives null, which measureNode and evaluateNode treat as having no
		// rating.
		try {
			TreeNode3 node = (TreeNode3) item;
			return getSolver().evaluate(node);
		} catch (Exception ex) {
			AppLog.printError(ex);
			return null;
		}
	}

	public boolean isModified() {
		return modified;
	}

	@Override
	public CellState statusOf(TreeNode3 node) {
		// check if node is marked
		if (node.isTagged(context)) {
			return CellState.SOME;
		}
		for (var child : node.getChildren()) {
			var childState = statusOf(child);
			if (childState != CellState.NONE) {
				return CellState.OVER_SOME;
			}
		}
		return CellState.NONE;
	}

	@Override
	public CellState statusOf(final Node2 gc) {
		return null;
	}

	public void clearNode(final TreeNode3 node) {
		// Resets this node's field link in the context; removeItem reaches it through an item's
		// node view.
		var cond = context.getFieldLink(node);
		cond.reset();
	}
	
	public void flagNode(TreeNode3 node) {
		// Flushes this node's field link in the context; attach reaches it through an item's node
		// view.
		var cond = context.getFieldLink(node);
		cond.flush();
	}	

	/**
	 * Compares the level for the left attribute with the level for the right one.
	 * Returns -2 when no ratio applies and -3 when the level is unknown.
	 */
	@Override
	public double measureNode(final TreeNode3 node,
														 final TreeNode4 left, final TreeNode4 right) {
		// Placeholders, items without a rating and negative ratings all give -2, the code for no
		// ratio. This happens before any child is visited.
		if (node.isPlaceholder()) {
			return -2;
		}
		var rating = createView((TreeItem) node);
		if (rating == null) {
			return -2;
		}
		if (rating.isNegative()) {
			return -2;
		}
		// A container of kind 0 averages its children's ratios. Every other kind, including 3,
		// takes the largest child ratio.
		if (node.isContainer()) {
			var kind = getKind(node);
			if (kind == 0) {
				return averageScore(node, left, right);
			}
			return maxScore(node, left, right);
		}
		return ratioOf(node, left, right);
	}

	/**
	 * Gives 1 when the left score's ordinal is at least the right one's. Otherwise it divides the
	 * left value by the right value, each clamped at 0. Example: left 0.5 and right 2.0 give 0.25.
	 * An unknown left score gives -3, and a right value of 0 gives -2.
	 */
	private float ratioOf(final TreeNode3 node, final TreeNode4 left, final TreeNode4 right) {
		var c = scoreOf(node, left);
		if (c == Score.UNK) {
			return -3;
		}
		var c1 = scoreOf(node, right);
		if (c.ordinal() >= c1.ordinal()) {
			return 1;
		}
		var s1 = Math.max(c.getValue(), 0.0F);
		var s2 = Math.max(c1.getValue(), 0.0F);
		if (s2 == 0) {
			return -2;
		}
		return s1 / s2;
	}

	@Override
	public void render(ItemStateTracker tracker, final TreeItem item, final boolean applied) {
		// A null tracker is replaced with the one that the context's resolvePolicy returns.
		if (tracker == null) {
			tracker = context.resolvePolicy(tracker);
		}
		try {
			var node = item.getNodeView();
			// Sets the applied flag, then refreshes and marks the layout modified. A failure is
			// logged with messages entry 0 and the item, and modified is left unchanged.
			tracker.setApplied(node, applied);
			refresh();
			modified = true;
		} catch (Exception ex) {
			AppLog.printPair(messages[0], item);
		}

	}

	@Override
	public void render(ItemStateTracker tracker, final TreeItem item) {
		if (tracker == null) {
			tracker = context.resolvePolicy(tracker);
		}
		try {
			var node = item.getNodeView();
			AppLog.printPair(messages[1], (Object) node.getDebugName());
			// flag is true only when the node's status is NO, so the applied state flips. It is
			// written through the tracker that resolvePolicy returns, not the one passed in.
			var flag = tracker.getStatus(node) == Decision.NO;
			context.resolvePolicy(tracker).setApplied(node, flag);
			refresh();
			modified = true;
		} catch (Exception ex) {
			AppLog.printPair(messages[5], item);
		}
	}
	

	@Override
	public void layout(final TreeNode3 node, final TreeNode4 attribute) {
		// Records the attribute for the node in the store, then refreshes so that cached results
		// built before the entry are dropped.
		store.addEntry(context, attribute, node);
		refresh();
		modified = true;
	}

	@Override
	public ResultRow evaluate(ResultRow row, final TreeItem item, final TreeNode4 attribute, ComplianceLevel compliance) {
		// A null row is replaced with a new one. A flagged attribute forces MATURITY before the
		// COMPLIANCE test, so such an attribute is never scored -1.
		if (row == null) {
			row = new ResultRow();
		}
		if (attribute.hasFlags()) {
			compliance = ComplianceLevel.MATURITY;
		}
		try {
		TreeNode3 node = item.getNodeView();
		if (compliance == ComplianceLevel.COMPLIANCE) {
			return row.setNumber(-1.0);
		}
		// The resolved result is scored by the scorer for the compliance level. Any exception sets
		// the row's number to 0.0.
		var result = buildResult(node, attribute).getResult();
		var scorer = Scorers.forLevel(compliance);
		row.setNumber(scorer.scoreOf(node, result));
		return row;
		} catch(Exception ex) {
			return row.setNumber(0.0);
		}
	}

	@Override
	public void begin() {
		AppLog.printLine(messages[3]);
	}

	@Override
	public void end() {
		modified = true;
	}

	@Override
	public void handle(final Item entry) {
		// Drops the solver so the next getSolver includes the new entry; the first entry creates
		// the list.
		solver = null;
		if (sources == null) {
			sources = new FilteredList(new Item[]{entry});
			return;
		}
		sources.add(entry);
	}

	@Override
	public void dispose() {
		// Clears the context caches and the solver, then runs the marker.
		context.resetCaches();
		solver = null;
		marker.execute();
	}

	@Override
	public boolean accepts(final TreeItem item) {
		// Nodes whose raw kind is 3 are always rejected; the marker decides for every other node.
		// The cast fails for items that are not TreeNode3.
		var node = (TreeNode3) item;
		if (node.getKind() == 3) {
			return false;
		}
		return marker.isMarkedAllowed(node);
	}

	boolean isSupported(TreeNode3 node) {
		// Asks the document's permissions whether the node is supported; getLevel uses this.
		return document.getPermissions().check(node);
	}

	@Override
	public NodeSet getChildren(final TreeItem item) {
		// Children come from the node's field link in the context, not from the node itself.
		var node = (TreeNode3) item;
		var link = context.getFieldLink(node);
		return link.getChildren();
	}

	@Override
	public BaseEvaluator getSelection() {
		return null;

	}

	@Override
	public Layout getLayout() {
		return this;
	}
	
	@Override
	public FilterBase getHistory() {
		return null;
	}

	@Override
	public void removeItem(TreeItem item) {
		// Any failure, including a missing node view, is swallowed, so removeItem and attach give
		// no sign of failure.
		try {
			var node = item.getNodeView();
			clearNode(node);
		} catch (Exception ex) {
			;
		}
	}

	@Override
	public void attach(TreeItem item) {
		try {
			var node = item.getNodeView();
			flagNode(node);
		} catch (Exception ex) {
			;
		}
	}
	
	public ColorRole evaluateWith(final TreeNode3 node, final Bounds bounds) {
		// Returns null for null bounds; otherwise the lower bound is the left attribute and the
		// upper bound is the right one.
		if (bounds == null) {
			return null;
		}
		var result = evaluateNode(node, bounds.getLower(), bounds.getUpper());
		return result;
	}
	
	public ColorRole evaluateNode(final TreeNode3 node,
                               final TreeNode4 left, final TreeNode4 right) {
		// Checks run in order: raw kind 3 gives NONE, a tracker status of NO gives NA, and field
		// access 1 on either unflagged attribute gives NA. Only then does the node's own kind
		// decide the colour.
		if (node.getKind() == 3) {
			return ColorRole.NONE;
		}
		try {
			if (context.getStatusTracker().getStatus(node) == Decision.NO) {
				return ColorRole.NA;
			}
			if (!left.hasFlags() && context.checkFieldAccess(node, left) == 1) {
				return ColorRole.NA;
			}
			if (!right.hasFlags() && context.checkFieldAccess(node, right) == 1) {
				return ColorRole.NA;
			}
			if (node.isContainer()) {
				int kind = getKind(node);
				if (kind == 0) {
					// Kind 0 folds the children with combineAny, kind 1 with combineAll, and kind
					// 2 goes to evaluateCase.
					return combineAny(node, left, right);
				}
				if (kind == 1) {
					return combineAll(node, left, right);
				}
				if (kind == 2) {
					return evaluateCase(node, left, right);
				}
				return ColorRole.NONE;
			}
			// A leaf without a view gives NONE. A leaf whose left score is NA or ignored gives NA
			// or IGNORED. Otherwise its left and right scores are compared. Any exception gives
			// NA.
			if (createView((TreeItem) node) == null) {
				return ColorRole.NONE;
			}
			var level = scoreOf(node, left);
			if (level.isNa()) {
				return ColorRole.NA;
			}
			if (level.isIgnored()) {
				return ColorRole.IGNORED;
			}
			return StatusColors.compareLevels(level, scoreOf(node, right));
		} catch (Exception ex) {
			return ColorRole.NA;
		}
	}

   /**
    * Folds the children's colours with minLevel, starting from null, so a container without
    * children gives null.
    */
   private ColorRole combineAny(final TreeNode3 node, final TreeNode4 left, final TreeNode4 right) {
		var colour = (ColorRole) null;
		for (var child : node.listChildren()) {
			var childColour = evaluateNode(child, left, right);
			colour = StatusColors.minLevel(colour, childColour);
		}
		return colour;
	}

	/**
	 * Folds the children's colours with maxLevel, starting from null, so a container without
	 * children gives null.
	 */
	private ColorRole combineAll(final TreeNode3 node, final TreeNode4 left, final TreeNode4 right) {
		var colour = (ColorRole) null;
		for (var child : node.listChildren()) {
			var childColour = evaluateNode(child, left, right);
			colour = StatusColors.maxLevel(colour, childColour);
		}
		return colour;
	}
	
   /**
    * evaluateNode calls this only for kind 2, so the link branch runs: the store resolves the
    * target for the left attribute, and that target is evaluated.
    */
   private ColorRole evaluateCase(final TreeNode3 node, final TreeNode4 left, final TreeNode4 right) {
      int kind = this.getKind(node);
      if(kind == 0) {
         return this.evaluateNode(node, left, right);
      } else if(kind == 1) {
         return this.combineAll(node, left, right);
      } else {
         if(kind == 2) {
            TreeNode3 target = this.store.resolveLink(node, this.getKey(), left);
            return this.evaluateNode(target, left, right);
         } else {
            return ColorRole.NONE;
         }
      }
   }	

	public Score getLevel(final TreeNode3 node, final TreeNode4 attribute) {
		// Placeholder, unsupported and unaccepted nodes give NA; every other node gets the score
		// that the store computes for the context and attribute.
		if (node.isPlaceholder()) {
			return Score.NA;
		}
		if (!isSupported(node)) {
			return Score.NA;
		}
		if (!accepts(node)) {
			return Score.NA;
		}
		 return store.computeScore(context, attribute, node);
	}

	public CreditRating resolveResult(TreeNode3 node, final TreeNode4 attribute) {
		try {
			// Kind 3 nodes, and link nodes whose target resolves to null, give ANY. A link node
			// that resolves is replaced by its target, so the cache entry is keyed on the target.
			if (node.getKind() == 3) {
				return CreditRating.ANY;
			}
			// a link node is resolved to its target
			if (node instanceof LazyLinkNode) {
				node = ((LazyLinkNode) node).resolve();
				if (node == null) {
					return CreditRating.ANY;
				}
			}
			if (node.isPlaceholder()) {
				return CreditRating.NOT_AVAILABLE;
			}
			if (attribute == null) {
				return CreditRating.NOT_AVAILABLE;
			}
			if (!accepts(node)) {
				return CreditRating.NOT_AVAILABLE;
			}
			// The cache is read only after the placeholder, null-attribute and accepts checks, so
			// those nodes never reach it.
			var result = memoFor(attribute).get(node);
			if (result != null) {
				return result;
			}
			// Field access 1 on an unflagged attribute gives NOT_SUBMITTED, and that result is
			// cached like any other.
			if (!attribute.hasFlags() && context.checkFieldAccess(node, attribute) == 1) {
				result = CreditRating.NOT_SUBMITTED;
			}
			if (result == null) {
				if (node.isContainer()) {
					result = resolveNode(node, attribute);
				} else {
					result = node.estimateFor(context, attribute);
				}
			}
			// A null result from resolveNode is stored but reads back as a cache miss, so it is
			// recomputed on every call. Exceptions give NOT_AVAILABLE and are not cached.
			memoFor(attribute).put(node, result);
			return result;
		} catch (Exception ex) {
			AppLog.printError(ex);
			return CreditRating.NOT_AVAILABLE;
		}
	}

	/**
	 * Works like resolveChildrenAll over the registry's nodes: any UNKNOWN stops the loop, and
	 * unavailable or null results are skipped. With nothing left the result is NOT_AVAILABLE;
	 * otherwise RatingSide combines the results.
	 */
	public CreditRating resolveAll(ConditionRegistry registry, final TreeNode4 attribute) {
		if (attribute == null) {
			return CreditRating.NOT_AVAILABLE;
		}
		boolean empty = true;
		RatingSide side = new RatingSide(document);
		Iterator<?> iterator = registry.getNodes(document).iterator();
		while (iterator.hasNext()) {
			TreeNode3 node = (TreeNode3) iterator.next();
			if (!accepts(node)) {
				continue;
			}
			var result = resolveResult(node, attribute);
			if (result == null) {
				continue;
			}
			if (CreditRating.isUnknown(result)) {
				return CreditRating.UNKNOWN;
			}
			if (CreditRating.isUnavailable(result)) {
				continue;
			}
			empty = false;
			side.put(node, result);
		}
		if (empty) {
			return CreditRating.NOT_AVAILABLE;
		}
		return side.build();
	}

	private Map<TreeNode3, CreditRating> memoFor(final TreeNode4 attribute) {
		return memo.computeIfAbsent(attribute, (k) -> new HashMap<>());
	}

	private CreditRating resolveNode(final TreeNode3 node, final TreeNode4 attribute) {
		if (attribute == null) {
			return CreditRating.NOT_AVAILABLE;
		}
		// Dispatches on the adjusted kind. Kind 3 gives NOT_AVAILABLE; kinds 0, 1 and 2 go to the
		// all, worst-variant and link resolvers.
		int kind = getKind(node);
		if (kind == 3) {
			return CreditRating.NOT_AVAILABLE;
		}
		if (kind == 0) {
			return resolveChildrenAll(node, attribute);
		}
		if (kind == 1) {
			return resolveChildrenAny(node, attribute);
		}
		if (kind == 2) {
			return resolveViaLink(node, attribute);
		}
		return CreditRating.ANY;
	}

	/**
	 * Any UNKNOWN child result returns UNKNOWN at once, and null or unavailable results are
	 * skipped. If no child contributes, the result is NOT_AVAILABLE; otherwise RatingSide combines
	 * the accepted children's results.
	 */
	private CreditRating resolveChildrenAll(final TreeNode3 node, final TreeNode4 attribute) {
		if (attribute == null) {
			return CreditRating.NOT_AVAILABLE;
		}
		boolean empty = true;
		RatingSide side = new RatingSide(document);
		for (var child : node.listChildren()) {
			if (!accepts(child)) {
				continue;
			}
			var result = resolveResult(child, attribute);
			if (result == null) {
				continue;
			}
			if (CreditRating.isUnknown(result)) {
				return CreditRating.UNKNOWN;
			}
			if (CreditRating.isUnavailable(result)) {
				continue;
			}
			empty = false;
			side.put(child, result);
		}
		if (empty) {
			return CreditRating.NOT_AVAILABLE;
		}
		return side.build();
	}

   private CreditRating resolveChildrenAny(final TreeNode3 node, final TreeNode4 attribute) {
		if (attribute == null) {
			return CreditRating.NOT_AVAILABLE;
		}

		boolean empty = true;
		// Keeps the child result whose symbol value is highest, starting from ANY. Example:
		// children with symbol values 1 and 3 leave the child with 3.
		CreditRating worst = CreditRating.ANY;
		
		for (var child : node.listChildren()) {
			var kind = child.getKind();
			if (kind == 3 || !accepts(child)) {
				continue;
			}

			var result = resolveResult(child, attribute);
			if (result == null) {
				continue;
			}
			// Unavailable results are skipped before the UNKNOWN test, so only an available
			// UNKNOWN stops the loop.
			if (CreditRating.isUnavailable(result)) {
				continue;
			}

			// only consider non empty values
			empty = false;

			// check if the rating cannot be calculated
			if (CreditRating.isUnknown(result)) {
				return CreditRating.UNKNOWN;
			}
			// compare rollups
			final var s1 = CreditRating.symbolFor(worst);
			final var s2 = CreditRating.symbolFor(result);
			if (s2.getValue() > s1.getValue()) {
				worst = result;
			}
		}
      return empty?CreditRating.NOT_AVAILABLE:worst;
	}

	private CreditRating resolveViaLink(final TreeNode3 node, final TreeNode4 attribute) {
		if (attribute == null) {
			return CreditRating.NOT_AVAILABLE;
		}

		// Without a stored link target the node is resolved like a variant container. A target's
		// result is given rank 3, and a null result stays null.
		var target = store.resolveLink(node, context, attribute);
		if (target == null) {
			return resolveChildrenAny(node, attribute);
		}
		var result = resolveResult(target, attribute);
		if (result == null) {
			return null;
		}
		return result.withRank(3);
	}

	public Cell2 buildResult(final TreeNode3 node, final TreeNode4 attribute) {
		// Wraps the resolved result in a Cell2 with a null first argument; the ResultRow evaluate
		// reads it back with getResult.
		var result = resolveResult(node, attribute);
		return new Cell2(null, result);
	}
	
	public void propagate(final TreeNode3 node, final TreeNode4 attribute, final Score level, final boolean checkUsable) {
		// Nothing is written for null, read-only or kind 3 nodes, for flagged or unmodifiable
		// attributes, when the context is not editable, or when accepts rejects the node.
		if (node == null) {
			return;
		}
		if (node.isReadOnly()) {
			return;
		}
		if (attribute.hasFlags()) {
			return;
		}
		if (!context.isEditable()) {
			return;
		}
		if (!attribute.canModify()) {
			return;
		}
		if (node.getKind() == 3) {
			return;
		}
		if (!accepts(node)) {
			return;
		}
		if (node.isContainer()) {
			int kind = getKind(node);
			// A kind 0 container, a usable level or an NA level sends the level to every child.
			// Otherwise kind 1 chooses among its children and kind 2 follows its link. Any other
			// kind is logged with messages entry 4 and the node identifier.
			if (kind == 0 || Score.isUsable(level) || level.isNa()) {
				propagateToChildren(node, attribute, level, checkUsable);
			} else if (kind == 1) {
				propagateToSome(node, attribute, level, checkUsable);
			} else if (kind == 2) {
				propagateViaLink(node, attribute, level, checkUsable);
			} else {
				AppLog.printPair(messages[4], (Object) node.getIdentifier());
			}
			return;
		}
		applyState(node, attribute, level, checkUsable);
	}

	private void propagateToChildren(final TreeNode3 node, final TreeNode4 attribute, final Score level, final boolean checkUsable) {
		for (var child : node.listChildren()) {
			propagate(child, attribute, level, checkUsable);
		}
	}

	/**
	 * Picks the accepted ordinary children whose current level is not usable, or the first
	 * ordinary child if there are none. Administrative and restricted children are collected apart
	 * and always receive the level after the picked ones. Example: A usable, B not, C
	 * administrative gives B then C.
	 */
	private void propagateToSome(final TreeNode3 node, final TreeNode4 attribute, final Score level, final boolean checkUsable) {
		TreeNode3 first = null;
		List<TreeNode3> selected = new ArrayList<>();
		// administrative and restricted children are always handled last
		List<TreeNode3> deferred = new ArrayList<>();
		for (var child : node.listChildren()) {
			if (!accepts(child)) {
				continue;
			}
			if (child.getRole() == AccessRole.ADM || child.isRestricted()) {
				deferred.add(child);
				continue;
			}
			if (first == null) {
				first = child;
			}
			var result = resolveResult(child, attribute);
			if (result == null) {
				continue;
			}
			if (!Score.isUsable(result.currentLevel())) {
				selected.add(child);
			}
		}
		if (selected.isEmpty() && first != null) {
			selected.add(first);
		}
		for (var child : selected) {
			propagate(child, attribute, level, checkUsable);
		}
		for (var child : deferred) {
			propagate(child, attribute, level, checkUsable);
		}
	}

	private void propagateViaLink(TreeNode3 node, final TreeNode4 attribute, final Score level, final boolean checkUsable) {
		// check if a path is available
		var target = store.resolveLink(node, context, attribute);
		if (target == null) {
			target = findPropagationTarget(node);
		}
		if (target == null) {
			applyState(node, attribute, level, checkUsable);
			return;
		}
		propagate(target, attribute, level, checkUsable);
	}	
	
	private void applyState(TreeNode3 node, TreeNode4 attribute, Score level, boolean checkUsable) {
		if (node == null) {
			return;
		}
		// With checkUsable set, the write happens only when the node's current level is usable.
		if (checkUsable) {
			var current = getLevel(node, attribute);
			if (!Score.isUsable(current)) {
				return;
			}
		}
		// refresh must follow the store write, or resolveResult would keep serving the cached
		// level from before it.
		store.apply(node, context, attribute, level);
		refresh();	
	}
	
	private TreeNode3 findPropagationTarget(TreeNode3 node) {
		for (var child : node.listChildren()) {
			if (child.getKind() == 3) {
				continue;
			}
			if (!child.isPlaceholder()) {
				return child;
			}
		}
		return null;
	}

	public Score scoreOf(final TreeNode3 node, final TreeNode4 attribute) {
		// A null node or a null result gives ANY; otherwise the result must supply its first
		// symbol.
		if (node == null) {
			return Score.ANY;
		}
		var result = resolveResult(node, attribute);
		if (result == null) {
			return Score.ANY;
		}
		return result.requireFirstSymbol();
	}

	public void refreshNode(final TreeNode3 node, final TreeNode4 attribute) {
		// check if there is nothing to do
		if (attribute.hasFlags()) {
			return;
		}
		// Only leaves are rated. Containers just pass the call on to each child.
		if (!context.isEditable()) {
			return;
		}
		if (!attribute.canModify()) {
			return;
		}
		if (!accepts(node)) {
			return;
		}
		// check if the node is a composite
		if (node.isContainer()) {
			// process the children
			for (var child : node.listChildren()) {
				refreshNode(child, attribute);
			}
			return;
		}
		// Records the score, writes a null level, and reads the score again. Because the write
		// refreshes the cache, the second read is fresh. If the score changed, the earlier score
		// is written back.
		var c = scoreOf(node, attribute);
		propagate(node, attribute, null, false);
		var c1 = scoreOf(node, attribute);
		if (c != c1) {
			// apply the rating
			propagate(node, attribute, c, false);
		}
	}

	/**
	 * Averages the children's ratios after capping each at 1. A -2 child is skipped, a -1 child
	 * counts as 0, and any -3 child returns -3 at once. Example: 1.0, 0.5 and -2 give 0.75; no
	 * counted children give -2.
	 */
	private float averageScore(final TreeNode3 node,
                            final TreeNode4 left, final TreeNode4 right) {
		var sum = 0f;
		var total = 0;
		for (var child : node.listChildren()) {
			var kind = child.getKind();
			if (kind == 3) {
				continue;
			}
			var dbl = measureNode(child, left, right);
			if (dbl == -3) {
				return -3;
			}
			if (dbl == -2) {
				continue;
			}
			if (dbl == -1) {
				dbl = 0;
			}
			sum += Math.min(1, dbl);
			total++;
		}
		if (total == 0) {
			return -2;
		}
		return sum / total;
	}

	/**
	 * Takes the largest child ratio, starting from 0, using the same skip rules as averageScore.
	 * Example: 0.2 and 0.7 give 0.7; no counted children give -2.
	 */
	private double maxScore(final TreeNode3 node,
                         final TreeNode4 left, final TreeNode4 right) {
		var sum = 0d;
		var total = 0;
		for (var child : node.listChildren()) {
			var kind = child.getKind();
			if (kind == 3) {
				continue;
			}
			var dbl = measureNode(child, left, right);
			if (dbl == -3) {
				return -3;
			}
			if (dbl == -2) {
				continue;
			}
			if (dbl == -1) {
				dbl = 0;
			}
			sum = Math.max(sum, dbl);
			total++;
		}
		if (total == 0) {
			return -2;
		}
		return sum;
	}

	public void updateIfEnabled(final TreeNode3 node, final TreeNode4 attribute, final boolean enabled) {
		// check if there is nothing to do
		if (node == null) {
			return;
		}
		// Nothing happens for a null node, when enabled is false, for flagged or unmodifiable
		// attributes, or when the context is not editable.
		if (!enabled) {
			return;
		}
		if (attribute.hasFlags()) {
			return;
		}
		if (!context.isEditable()) {
			return;
		}
		if (!attribute.canModify()) {
			return;
		}
		// update the node and downline
		updateRecursive(node, attribute);
	}

	public void updateRecursive(final TreeNode3 node, final TreeNode4 attribute) {
		if (node == null) {
			return;
		}
		// a link node is updated through its target
		if (node instanceof LazyLinkNode) {
			// A link whose target resolves to null updates nothing; resolve is called once for the
			// test and again for the call.
			var link = (LazyLinkNode) node;
			if (link.resolve() != null) {
				updateRecursive(link.resolve(), attribute);
			}
			return;
		}
		if (!accepts(node)) {
			return;
		}
		// check if the node is a composite
		if (node.isContainer()) {
			// process the children
			for (var child : node.listChildren()) {
				updateRecursive(child, attribute);
			}
			return;
		}
		// apply the rating
		store.apply(node, context, attribute);
		refresh();
	}

	public double getRawScore(final TreeNode3 node, final TreeNode4 attribute) {
		// Placeholders give -2, a null result gives 0, and any other result gives its own score.
		if (node.isPlaceholder()) {
			return -2;
		}
		var result = resolveResult(node, attribute);
		if(result == null) return 0;
		return result.getScore();
	}
	
	// 0 combines all children, 1 picks among variants, 2 follows a link, 3 is skipped
	private int getKind(final TreeNode3 node) {
		// A context with no keys turns kinds 1 and 2 into 0. Otherwise linksAsVariants turns kind
		// 2 into 1, and every raw kind other than 0, 1 and 2 becomes 3.
		switch (node.getKind()) {
		case 0:
			return 0;
		case 1: {
			if (context.hasNoKeys()) {
				return 0;
			}
			return 1;
		}
		case 2: {
			if (context.hasNoKeys()) {
				return 0;
			}
			if(linksAsVariants) return 1; // convert link node to variant
			return 2;
		}

		default:
			return 3;
		}
	}	

	// decodes the message table
	static {
		// The six-slot array is built in full before it is assigned to messages.
		String[] decoded = new String[6];
		int count = 0;
		String blob = "";
		int blobLength = ""
				.length();
		char partLength = '\u0015';
		int key = 28;
		boolean lastBlob = false;
		int pos = -1;
		while (true) {
			if (blob.isEmpty()) break;
			pos++;
			// Each pass takes partLength characters after pos and XORs each character with key
			// combined with a mask that repeats every seven positions. The character after a part
			// gives the next part's length.
			char[] chars = blob.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 113;
					break;
				case 1:
					mask = 37;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 72;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 125;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < blobLength) {
				partLength = blob.charAt(pos);
				continue;
			}
			// When the first blob is used up, a second blob is read once with its own key and
			// first part length, after which the loop ends.
			if (lastBlob) {
				break;
			}
			blob = "";
			blobLength = ""
					.length();
			partLength = ')';
			key = 109;
			lastBlob = true;
			pos = -1;
		}
		messages = decoded;
	}
}
