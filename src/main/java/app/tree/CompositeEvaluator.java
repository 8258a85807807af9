package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Evaluator that combines the results of several child rule views.
public class CompositeEvaluator extends BaseEvaluator {

  private final Topic rule;

  private final Map<TreeItem, Double>[] scoresA;

  private final Map<TreeItem, Double>[] scoresB;
  private final List<CachedRuleNode> children;

  private static final String[] messages;

  // Decodes the message table.
  static {
    final String[] decoded = new String[6];
    int count = 0;
    String blob = "";
    int chunkLength = '\u001e';
    int seed = 39;
    boolean secondPart = false;
    int pos = -1;
    while (true) {
      if (blob.isEmpty()) break;
      pos++;
      decoded[count++] = decode(blob.substring(pos, pos + chunkLength), seed);
      pos += chunkLength;
      if (pos < blob.length()) {
        chunkLength = blob.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      blob = "";
      chunkLength = '\u001a';
      seed = 105;
      secondPart = true;
      pos = -1;
    }
    messages = decoded;
  }

  private static String decode(final String chunk, final int seed) {
    final char[] chars = chunk.toCharArray();
    int index = 0;
    do {
      if (chunk.isEmpty()) return chunk;
      final int key;
      switch (index % 7) {
        case 0:
          key = 99;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 122;
          break;
        case 3:
          key = 44;
          break;
        case 4:
          key = 87;
          break;
        case 5:
          key = 8;
          break;
        default:
          key = 10;
          break;
      }
      chars[index] = (char) (chars[index] ^ (seed ^ key));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  // Creates a CompositeEvaluator and initializes the score tables.
  public CompositeEvaluator(final Workspace workspace, final Topic rule, final ItemFilter2 filter) {
    super(workspace);
    this.rule = rule;
    if (rule.isRoot()) {
      AppLog.printLine(messages[1]);
    }
    RuleCache.prepare();
    this.children = new ArrayList<>();
    for (TreeNode5 column : workspace.getItemList()) {
      final boolean include = filter.isSelected(column);
      if (include) {
        children.add(workspace.getOrCreateView(rule, column));
      }
    }
    final List<?> slots = workspace.getModuleLoader().getSlots();
    @SuppressWarnings("unchecked")
    final Map<TreeItem, Double>[] localScores = new Map[slots.size()];
    for (int index = 0; index < localScores.length; index++) {
      localScores[index] = new HashMap<>();
    }
    this.scoresA = localScores;
    @SuppressWarnings("unchecked")
    final Map<TreeItem, Double>[] contextScores = new Map[slots.size()];
    for (int index = 0; index < contextScores.length; index++) {
      contextScores[index] = new HashMap<>();
    }
    this.scoresB = contextScores;
  }

  // Returns the rule label shown for the composite rule.
  @Override
  public String toString() {
    return this.rule.toString();
  }

  // Marks the composite evaluator applicable if any child rule applies.
  @Override
  public boolean isApplicable(final Node2 cell) {
    boolean applicable = false;
    for (CachedRuleNode child : children) {
      if ((applicable = child.isApplicable(cell))) {
        applicable = child.isApplicable(cell);
        break;
      }
    }
    return applicable;
  }

  // Returns the first non-empty label produced by a child rule.
  @Override
  public String labelFor(final Node2 cell) {
    String result = "";
    if (cell == null) {
      return result;
    }
    for (CachedRuleNode child : children) {
      String label = child.labelFor(cell);
      if (label == null || label.isEmpty()) {
        continue;
      }
      result = label;
      break;
    }
    return result;
  }

  // Returns the owning workspace.
  @Override
  public Workspace getWorkspace() {
    return workspace;
  }

  // Returns the first child key, or the workspace root when that lookup fails.
  @Override
  public TreeNode5 getKey() {
    TreeNode5 key = null;
    try {
      key = children.get(0).getKey();
    } catch (Exception e) {
      key = workspace.getItemTree().getRoot();
    }
    return key;
  }

  @Override
  public boolean isSupported() {
    return false;
  }

  @Override
  public CellState statusOf(final TreeNode3 node) {
    return resolve(node);
  }

  @Override
  public CellState statusOf(final Node2 cell) {
    return resolve(cell);
  }

  @Override
  public void removeItem(final TreeItem item) {
    // Intentionally empty.
  }

  @Override
  public void attach(final TreeItem item) {
    // Intentionally empty.
  }

  @Override
  public void refresh() {
    // Intentionally empty.
  }

  // Returns the first non-empty term description produced by a child rule.
  @Override
  public String describeTerm(final TreeItem item) {
    String text = "";
    for (CachedRuleNode child : children) {
      final String desc = child.describeTerm(item);
      if (!desc.isEmpty()) {
        text = desc;
        break;
      }
    }
    return text;
  }

  // Returns the wrapped workspace rule.
  @Override
  public Topic getRule() {
    return rule;
  }

  @Override
  public void render(final ItemStateTracker tracker, final TreeItem item) {
    AppLog.printLine(messages[5]);
  }

  @Override
  public void layout(final TreeNode3 node, final TreeNode4 attribute) {
    AppLog.printLine(messages[4]);
  }

  // Formats the rating of the item's node view or delegate.
  @Override
  public Quantity2 evaluate(
    final Quantity2 field, final TreeItem item, final TreeNode4 attribute, ComplianceLevel level) {

    final Quantity2 result = null == field ? new Quantity2() : field;
    if (attribute.hasFlags()) {
      level = ComplianceLevel.MATURITY;
    }
    final TreeNode3 node = item.getNodeView();
    final GroupNode2 ds = item.getDelegate();
    if (node != null) {
      final CreditRating rating = buildNodeResult(node, attribute);
      final CreditFormatter strategy = CreditFormatter.forLevel(level);
      return result.setText(strategy.format(item, rating));
    } else if (ds != null) {
      final Cell2 summary = buildContextResult((Node2) ds, attribute);
      final Formatter strategy = Formatter.forLevel(level);
      return result.setText(strategy.format(item, summary));
    }
    return result.setText("");
  }

  @Override
  public void begin() {
    AppLog.printLine(messages[0]);
  }

  @Override
  public void end() {
    AppLog.printLine(messages[2]);
  }

  // Forwards one source item event to every child rule.
  @Override
  public void handle(final Item item) {
    for (CachedRuleNode child : children) {
      child.handle(item);
    }
  }

  // Writes the caller trace.
  @Override
  public void dispose() {
    AppLog.logCaller();
  }

  // Returns true when any child rule accepts the supplied item.
  @Override
  public boolean accepts(final TreeItem item) {
    boolean selected = false;
    for (CachedRuleNode child : children) {
      if ((selected = child.accepts(item))) {
        selected = true;
        break;
      }
    }
    return selected;
  }

  @Override
  public void render(final ItemStateTracker tracker, final TreeItem item, final boolean saveCache) {
    AppLog.printLine(messages[3]);
  }

  // Returns the averaged score of matching child rules for one typed tree node.
  @Override
  public double measureNode(
    final TreeNode3 node, final TreeNode4 attributeA, final TreeNode4 attributeB) {
    return averageScore(node, attributeA, attributeB);
  }

  // Returns the averaged score of matching child rules for one cell.
  @Override
  public double measureCell(
    final Node2 cell, final TreeNode4 attributeA, final TreeNode4 attributeB) {
    return averageScore(cell, attributeA, attributeB);
  }

  // Averages only matching child scores; returns -2.0 when no child matches.
  private double averageScore(
    final TreeItem item, final TreeNode4 attributeA, final TreeNode4 attributeB) {
    double displayScore = 0;
    int count = 0;
    for (CachedRuleNode child : children) {
      if (child.accepts(item)) {
        displayScore += child.measure(item, attributeA, attributeB);
        count++;
      }
    }
    return count == 0 ? -2.0 : displayScore / count;
  }

  @Override
  public ColorRole resolveNode(
    final TreeNode3 node, final TreeNode4 attributeA, final TreeNode4 attributeB) {
    return ColorRole.NONE;
  }

  // Collects child ratings for the supplied node and attribute.
  public CreditRating buildNodeResult(final TreeNode3 node, final TreeNode4 attribute) {
    final RatingSide view = new RatingSide(workspace);
    for (CachedRuleNode child : children) {
      view.add(node, child.getEvaluator().rateNode(node, attribute));
    }
    return view.build();
  }

  // Collects child context ratings for the supplied cell and attribute.
  public Cell2 buildContextResult(final Node2 cell, final TreeNode4 attribute) {
    if (cell.isPartialModel()) {
      return Cell2.EMPTY;
    } else {
      final RatingHistory history = new RatingHistory(workspace);
      for (CachedRuleNode child : children) {
        history.add(cell, cell.lookupResult(child, attribute));
      }
      return history.snapshot();
    }
  }

  // Merges child rating views for the supplied item.
  @Override
  public Rating createView(final TreeItem selection) {
    Rating report = null;
    for (CachedRuleNode child : children) {
     final Rating agg = child.evaluate(selection);
      report = Rating.merge(report, agg);
    }
    return report;
  }

  // Returns SOME when any child rule has a status other than NONE, otherwise null.
  public CellState resolve(final TreeItem item) {
    for (CachedRuleNode child : children) {
      if (child.getStatus(item) != CellState.NONE) {
        return CellState.SOME;
      }
    }
    return null;
  }

  // Unions the children exposed by all child rules.
  @Override
  public ItemSet getChildren(final TreeItem item) {
    final ItemSet dc = new ItemSet(workspace);
    for (CachedRuleNode child : children) {
      dc.addAll(child.getChildren(item));
    }
    return dc;
  }

  @Override
  public FilterBase getHistory() {
    return null;
  }

  @Override
  public double scoreFor(final TreeNode4 attributeA) {
    return 0;
  }

  @Override
  public double maxScoreFor(final TreeNode4 attributeA) {
    return 0;
  }

  @Override
  public Filter2 getFilter() {
    return null;
  }

  @Override
  public DocTypeHandler getReporter() {
    return null;
  }
}
