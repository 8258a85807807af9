/*
 * Base for evaluators that score tree items against a row and a column key and turn those scores
 * into status colors. evaluate sends a node to measureNode or measureCell by its type.
 * accumulateScores walks a group tree from the bottom up, averaging child scores and storing the
 * mean for each group through the document's connections. resolveCandidate maps one item to a
 * ColorRole: it filters the item first and, for items with children, combines child results in the
 * way classify picks. Subclasses supply the rule, filter, reporter, measures and per-key scores.
 */
package app.tree;

import java.util.Iterator;

public abstract class BaseEvaluator extends BaseProcessor {

    /**
     * Used only as the label passed to AppLog.printPair when a column status lookup returns null.
     */
    private static final String key;

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 98;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[i] ^= 43 ^ mask;
            i++;
        } while (i < chars.length);
        key = new String(chars).intern();
    }


    public abstract Topic getRule();

    protected BaseEvaluator(Workspace doc) {
        super(doc);
    }


    public abstract String describeTerm(TreeItem item);

    public abstract boolean isSupported();

    @Override
    public abstract double measureNode(TreeNode3 table, TreeNode4 row, TreeNode4 col);

    @Override
    public abstract double measureCell(Node2 cell, TreeNode4 row, TreeNode4 col);

    /**
     * Returns -2.0 for any item that is neither a TreeNode3 nor a Node2, null included, since
     * instanceof is false for null.
     */
    public double evaluate(TreeItem node, TreeNode4 row, TreeNode4 col) {
        if (node instanceof TreeNode3) {
            return measureNode((TreeNode3) node, row, col);
        }
        return (node instanceof Node2) ? measureCell((Node2) node, row, col) : -2.0;
    }


    /**
     * A null group stores nothing. Otherwise every non-negative branch or leaf score is averaged,
     * and the mean is stored for this group under getKey() and primary. Example: a branch scoring
     * 0.4 and a leaf scoring 0.8 store Score.fromValue(0.6); a leaf at -1.0 is skipped and does
     * not count toward the divisor.
     */
    protected void accumulateScores(GroupNode2 group, TreeNode4 primary) {
        String[] it = Node2.getSharedStrings();
        if (group == null) return;
        double compactFlag = 0.0;
        int validCount = 0;
        int tally;
        Iterator branchIt = group.getChildNodes().iterator();
        while (true) {
            if (!branchIt.hasNext()) {
                tally = validCount;
                break;
            }
            Node2 child = (Node2) branchIt.next();
            tally = child.isGroup() ? 1 : 0;
            if (it != null) break;
            // group children are not scored here
            if (tally != 0) continue;
            GroupNode2 branchView = child.getBranch();
            if (branchView != null) {

                // The branch is aggregated before scoreOf looks up its result, so nested groups
                // are handled from the bottom up.
                accumulateScores(branchView, primary);
                double entryDepth = scoreOf(branchView, primary);
                if (entryDepth >= 0.0) {
                    compactFlag += entryDepth;
                    validCount++;
                }
                continue;
            }
            TreeNode3 leafBridge = child.getLeaf();
            if (leafBridge == null) continue;
            double leafScore = getLayout().getRawScore(leafBridge, primary);
            if (leafScore < 0.0) continue;
            compactFlag += leafScore;
            validCount++;
        }

        // When no child gave a valid score, tally is 0 and Score.ANY is stored, which also avoids
        // dividing by zero.
        Score aggregated = tally == 0 ? Score.ANY : Score.fromValue(compactFlag / validCount);
        getDocument().getConnections().putScore(group, getKey(), primary, aggregated);
    }

    /**
     * Any failure in the lookup chain, such as a missing result, becomes -1.0, which the caller
     * treats as no score.
     */
    private double scoreOf(GroupNode2 branchView, TreeNode4 primary) {
        try {
            return branchView.lookupResult(this, primary).getBest().getValue();
        } catch (Exception ignored) {
            return -1.0;
        }
    }


    @Override
    public BaseEvaluator getSelection() {
        return this;
    }

    @Override
    public Layout getLayout() {
        return null;
    }

    public abstract boolean isApplicable(Node2 node);

    public abstract String labelFor(Node2 item);

    public abstract double scoreFor(TreeNode4 primary);

    public abstract double maxScoreFor(TreeNode4 primary);

    public abstract Filter2 getFilter();

    public abstract DocTypeHandler getReporter();


    /**
     * A null point yields null rather than ColorRole.NA.
     */
    public ColorRole resolve(Node2 item, Bounds point) {
        if (point == null) return null;
        return resolveCandidate(item, point.getRow(), point.getColumn());
    }

    public ColorRole resolveNode(TreeNode3 node, TreeNode4 row, TreeNode4 col) {
        return getLayout().evaluateNode(node, row, col);
    }

    /**
     * Returns NA as soon as the item is null, excluded by the filter, refused by the policy for
     * getKey(), or at level 1 of an unflagged row or column. Items whose collect call finds
     * anything are resolved from their children as classify decides; any exception also yields NA.
     */
    public ColorRole resolveCandidate(Node2 item, TreeNode4 row, TreeNode4 col){
        try {
            if (item == null) return ColorRole.NA;
            if (getFilter().excludes((TreeItem) item)) return ColorRole.NA;
            if (document.getLayout().getPolicies().forKey(getKey()).decide(item) == Decision.NO)
                return ColorRole.NA;

            if (!row.hasFlags() && getKey().levelOf(item, row) == 1)
                return ColorRole.NA;
            if (!col.hasFlags() && getKey().levelOf(item, col) == 1)
                return ColorRole.NA;

            if (item.collect(true, true, true, false).size() > 0) {
                int kind = classify(item);
                if (kind == 0) return resolveAll(item, row, col);
                if (kind == 1) return resolveAny(item, row, col);
                return (kind == 2)
                        ? resolveViaAlias(item, row, col)
                        : ColorRole.NONE;
            }
            // For a leaf with a view, the row status decides NA or IGNORED first; otherwise it is
            // compared with the column status, or with Score.L4 when col is null.
            if (createView((TreeItem) item) == null) return ColorRole.NONE;
            Score cVal = item.resolveStatus(this, row);

            if (cVal.isUnavailable()) return ColorRole.NA;
            if (cVal.isIgnored()) return ColorRole.IGNORED;
            Score vCol = (col == null) ? Score.L4 : item.resolveStatus(this, col);
            if (vCol == null) AppLog.printPair(key, item.resolveStatus(this, col));
            return StatusColors.compareLevels(cVal, vCol);
        } catch (Exception ignored) {
            return ColorRole.NA;
        }
    }


    /**
     * Folds child colors with StatusColors.minLevel starting from null, so a node without children
     * returns null.
     */
    private ColorRole resolveAll(Node2 summary, TreeNode4 row, TreeNode4 col) {
        String[] it = Node2.getSharedStrings();
        ColorRole peak = null;
        Iterator childIt = summary.getChildNodes().iterator();
        while (childIt.hasNext()) {
            Node2 child = (Node2) childIt.next();
            peak = StatusColors.minLevel(peak,
                    resolveCandidate(child, row, col));
            if (it != null) break;
        }
        return peak;
    }

    /**
     * Same fold as resolveAll, but using StatusColors.maxLevel.
     */
    private ColorRole resolveAny(Node2 summary, TreeNode4 row, TreeNode4 col) {
        String[] it = Node2.getSharedStrings();
        ColorRole peak = null;
        Iterator childIt = summary.getChildNodes().iterator();
        while (childIt.hasNext()) {
            Node2 child = (Node2) childIt.next();
            peak = StatusColors.maxLevel(peak, resolveCandidate(child, row, col));
            if (it != null) break;
        }
        return peak;
    }

    /**
     * Falls back to resolveAny over all children when findTarget yields no target.
     */
    private ColorRole resolveViaAlias(Node2 summary, TreeNode4 row, TreeNode4 col) {
        Node2 target = summary.findTarget(getKey(), row, this);
        if (target == null) return resolveAny(summary, row, col);
        return resolveCandidate(target, row, col);
    }


    /**
     * Picks how resolveCandidate combines children: 0 for resolveAll, 1 for resolveAny, 2 for
     * alias resolution, 3 for ColorRole.NONE. Example: two items with a key that has keys give 2
     * when empty is false and 1 when it is true; four items always give 3.
     */
    protected int classify(TreeItem node) {
        int n = node.countItems();
        return switch (n) {
            case 0 -> 0;
            case 1 -> (getKey().hasNoKeys()) ? 0 : 1;
            case 2 -> {
                if (getKey().hasNoKeys()) yield 0;
                yield (empty) ? 1 : 2;
            }
            default -> 3;
        };
    }
}
