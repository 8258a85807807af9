package app.tree;

import java.util.List;

/**
 * Evaluator for one rule element in one column.
 * Per-node states are cached and cleared on every change.
 */
public class CachedRuleNode extends BaseEvaluator {

	private final TreeNode5 column;
	private final FeatureFlags engine;
	private final AppConfig registry;
	private final Topic element;
	private final DocTypeHandler reporter;
	private FilteredList filtered;
	private final FilterBase history;
	private final Layout layout;
	private final String label;
	private boolean ended = false;
	private final CellStateMap stateMap = new CellStateMap();
	private Filter2 filter;
	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int offset = -1;
		outer: while (true) {
			if (packed.isEmpty()) break;
			int seed = 64;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int mode = stage;
				int modeCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int decoding;
				if (charCount <= 1) {
					decoding = 0;
				} else {
					decoding = 1;
				}
				while (true) {
					if (decoding != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = key;
						limit = limitCopy;
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int finalLimit = limit;
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\u0017';
									offset = -1;
									break;
							}
							seed = 48;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int mixKey = key;
					char[] target = buffer;
					int position = index;
					while (true) {
						char[] out = target;
						int slot = position;
						int slotKey = mixKey;
						char original = target[position];
						int salt;
						switch (index % 7) {
							case 0:
								salt = 100;
								break;
							case 1:
								salt = 59;
								break;
							case 2:
								salt = 77;
								break;
							case 3:
								salt = 78;
								break;
							case 4:
								salt = 27;
								break;
							case 5:
								salt = 87;
								break;
							default:
								salt = 122;
								break;
						}
						out[slot] = (char) (original ^ (slotKey ^ salt));
						index++;
						if (key != 0) {
							decoding = 1;
							break;
						}
						mixKey = key;
						target = buffer;
						position = key;
					}
				}
			}
		}
	}

	public CachedRuleNode(FilterBase history) {
		this(history, null);
	}

	public CachedRuleNode(FilterBase history, FilteredList filtered) {
		super(history.getWorkspace());
		this.history = history;
		this.column = history.getColumn();
		this.element = history.getElement();
		this.filtered = filtered;
		if (element.isRoot()) {
			AppLog.printLine(STRINGS[2]);
		}
		label = String.format(STRINGS[0], element.getName(), column.getName());
		this.layout = new Layout(FilterBase.copyOf(history), filtered);
		this.engine = workspace.getConnections();
		this.registry = workspace.getCursorState();
		this.reporter = DocTypeHandler.create(this);
	}

	@Override
	public String toString() {
		return label;
	}

	@Override
	public boolean isApplicable(Node2 node) {
		if (node == null) return false;
		if (node.isGroup()) return false;
		if (node.getLink() != null) {
			return isApplicable(node.getTarget());
		}
		if (reporter != null) {
			String tag = reporter.formatElement(node);
			return tag != null && !tag.isEmpty();
		}
		Filter2 filter = getFilter();
		return filter.matches(node);
	}

	@Override
	public String labelFor(Node2 node) {
		if (node == null) return "";
		if (node.isGroup()) return "";
		if (node.getLink() != null) {
			return labelFor(node.getTarget());
		}
		GroupNode2 group = node.getTarget();
		if (reporter != null) {
			return reporter.formatElement(group);
		}
		Filter2 filter = getFilter();
		return filter.describe(node);
	}

	@Override
	public Filter2 getFilter() {
		String tag = BaseProcessor.getTag();
		if (filter == null) {
			if (filtered == null) {
				filter = column.getEvaluator(element);
				if (tag == null) return filter;
			}
			filter = new Filter2(element, column, filtered);
		}
		return filter;
	}

	@Override
	public DocTypeHandler getReporter() {
		return reporter;
	}

	@Override
	public Rating viewOf(TreeItem item) {
		TreeNode3 node = item.getNodeView();
		if (node != null) {
			return layout.viewFor(node);
		}
		if (item instanceof FieldElement) return null;
		GroupNode2 group = item.getDelegate();
		if (group == null) return null;
		return getFilter().viewFor(group);
	}

	@Override
	public Workspace getWorkspace() {
		return workspace;
	}

	@Override
	public TreeNode5 getColumn() {
		return column;
	}

	public Table getFeature(Node2 node) {
		return registry.featureFor(column, node);
	}

	@Override
	public boolean isSupported() {
		return ended || layout.isSupported();
	}

	@Override
	public void end() {
		ended = true;
	}

	@Override
	public CellState statusOf(TreeNode3 node) {
		return layout.statusOf(node);
	}

	/**
	 * Cached per node; computed on first request.
	 */
	@Override
	public CellState statusOf(Node2 node) {
		CellState state = stateMap.getState(node);
		if (state == null) {
			state = computeResult(node);
			stateMap.setState(node, state);
		}
		return state;
	}

	/**
	 * NONE if the history rejects the node, SOME if it is set in the column,
	 * OVER_SOME if any child has a state.
	 */
	private CellState computeResult(Node2 node) {
		String tag = BaseProcessor.getTag();
		if (!history.isAllowed(node)) {
			return CellState.NONE;
		}
		if (node.checkState(column)) return CellState.SOME;
		for (Node2 child : node.getChildNodes()) {
			CellState state = statusOf(child);
			if (tag != null) return state;
			if (state != CellState.NONE) return CellState.OVER_SOME;
			if (tag != null) break;
		}
		return CellState.NONE;
	}

	@Override
	public void removeItem(TreeItem item) {
		item.addTo(column);
		stateMap.clearAll();
	}

	@Override
	public void attach(TreeItem item) {
		item.removeFrom(column);
		stateMap.clearAll();
	}

	@Override
	public ItemSet getChildren(TreeItem item) {
		TreeNode3 node = item.getNodeView();
		GroupNode2 group = item.getDelegate();
		if (node != null) {
			return node.childrenFor(column);
		}
		if (group != null) {
			return group.childrenFor(column);
		}
		return null;
	}

	@Override
	public void refresh() {
		layout.refresh();
		engine.reset();
		stateMap.clearAll();
		filter = null;
	}

	/**
	 * Where the item's term lies: HERE, BELOW (in a child) or NONE.
	 */
	public Position evaluateNode(TreeItem item) {
		String tag = BaseProcessor.getTag();
		TreeNode3 node = item.getNodeView();
		if (node != null) {
			return layout.resolveLevel(node);
		}
		if (item instanceof FieldElement) return Position.NONE;
		GroupNode2 group = item.getDelegate();
		if (group == null) {
			AppLog.printPair(STRINGS[1], item);
		}
		if (group == null) return Position.NONE;
		Position term = registry.positionOf(column, group);
		if (term == Position.HERE) {
			return term;
		}
		if (group.isLeaf() == false) {
			return Position.NONE;
		}
		for (Node2 child : group.getChildNodes()) {
			if (child.getNodeView() == null || tag != null) {
				Position level2 = evaluateNode(child);
				if (level2 != Position.NONE) {
					return Position.BELOW;
				}
				if (tag != null) break;
			}
		}
		return Position.NONE;
	}

	@Override
	public String describeTerm(TreeItem item) {
		Position position = evaluateNode(item);
		if (position == Position.NONE) return "";
		if (position == Position.HERE) {
			return registry.describeItem(column, item);
		}
		return STRINGS[3];
	}

	@Override
	public void render(ItemStateTracker tracker, TreeItem item, boolean flag) {
		Node2 node = item.asGroup();
		if (node != null && history != null && history.isAllowed(node) == false) {
			return;
		}
		applyRecursive(tracker, item, flag);
		refresh();
		ended = true;
	}

	@Override
	public void render(ItemStateTracker tracker, TreeItem item) {
		Node2 node = item.asGroup();
		if (node != null && history != null && history.isAllowed(node) == false) {
			return;
		}
		applyRecursive(tracker, item, (tracker.getStatus(item) != Decision.NO) == false);
		refresh();
		ended = true;
	}

	private void applyRecursive(ItemStateTracker tracker, TreeItem item, boolean flag) {
		String tag = BaseProcessor.getTag();
		Node2 node = item.asGroup();
		if (node == null) return;
		if (history != null && history.isAllowed(node) == false) {
			return;
		}
		List<Node2> children = node.collect(true, true, false, false);
		if (children.isEmpty()) {
			tracker.setGroupApplied(node, flag);
			if (tag == null) return;
		}
		for (Node2 child : children) {
			applyRecursive(tracker, child, flag);
			if (tag != null) break;
		}
	}

	@Override
	public void layout(TreeNode3 node, TreeNode4 attr) {
		TreeNode3 parentNode = node.getParent();
		if (parentNode != null && classify(parentNode) == 2) {
			layout.handle(node, attr);
			refresh();
			ended = true;
			return;
		}
	}

	@Override
	public double measureNode(TreeNode3 node, TreeNode4 path, TreeNode4 context) {
		return layout.measureNode(node, path, context);
	}

	@Override
	public double measureCell(Node2 node, TreeNode4 path, TreeNode4 context) {
		return node.measure(this, path, context);
	}

	@Override
	public Quantity2 evaluate(Quantity2 out, TreeItem item, TreeNode4 path,
							  ComplianceLevel level) {
		Quantity2 tl = (out == null) ? new Quantity2() : out;
		if (path.hasFlags()) {
			level = ComplianceLevel.MATURITY;
		}
		TreeNode3 node = item.getNodeView();
		if (node != null) {
			return getLayout().evaluate(tl, node, path, level);
		}
		if (item instanceof FieldElement) return tl;
		try {
			Node2 group = item.getDelegate();
			if (level == ComplianceLevel.COMPLIANCE) {
				return tl.setNumber(reporter.formatTag(group.getTarget(), path));
			}
			ValueFormatter result = group.lookupResult(this, path);
			tl.setNumber(Formatter.forLevel(level).format(group, result));
			return tl;
		} catch (Exception ex) {
			return tl.setNumber(0.0);
		}
	}

	@Override
	public Topic getRule() {
		return element;
	}

	@Override
	public boolean accepts(TreeItem item) {
		TreeNode3 node = item.getNodeView();
		GroupNode2 group = item.getDelegate();
		if (node != null) return layout.accepts(node);
		if (group != null) return history.allows(group);
		return false;
	}

	@Override
	public Layout getLayout() {
		return layout;
	}

	@Override
	public FilterBase getHistory() {
		return history;
	}

	@Override
	public void begin() {
		if (layout != null) layout.begin();
	}

	@Override
	public void handle(Item event) {
		String tag = BaseProcessor.getTag();
		filter = null;
		if (filtered == null) {
			filtered = new FilteredList(new Item[]{event});
			if (tag != null) {
				filtered.replaceWith(event);
			}
		} else {
			filtered.replaceWith(event);
		}
		layout.handle(event);
	}

	@Override
	public void dispose() {
		layout.dispose();
		history.clear();
		refresh();
	}

	@Override
	public double scoreFor(TreeNode4 info) {
		return new RuleScorer(this).score(info);
	}

	@Override
	public double maxScoreFor(TreeNode4 info) {
		return new ScoreCalculator(this).computeScore(info);
	}

}
