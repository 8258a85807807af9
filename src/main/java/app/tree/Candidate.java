/*
 * Wraps the result being evaluated, and most getters delegate to it: node, asset, symbol, cell and
 * rank. The configuration scope is derived from the node's configuration and cached. Evaluation
 * code records the nodes it has visited and the resources it tracks. Scoring goes through accepts,
 * which filters Node2 items by a trial score, and valueFor and weightFor return -2 when a node
 * does not apply.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The result being evaluated (a cell of an asset and a symbol) together with what the
 * evaluation needs about it: its node, configuration, workspace, and the nodes visited so far.
 */
public class Candidate {
    private final BaseResult source;
    private Object view;
    /**
     * Built lazily by getScope.
     */
    private ConfigScope scope;
    private final ItemSelection2 colorSelection = new ItemSelection2();
    private final Set<Object> visited = new HashSet<>();
    private final List<Object> tracked = new ArrayList<>();

    public Candidate(BaseResult source, Object view) {
        this.source = source;
        this.view = view;
    }

    public boolean isExponential() {
        return false;
    }

    public boolean isLinear() {
        return false;
    }

    public BaseResult getSource() {
        return source;
    }

    public Object getContext() {
        return view;
    }

    public void setView(Object view) {
        this.view = view;
    }

    public TreeNode6 getNode() {
        return source.getKind();
    }

    public Asset getAsset() {
        return source.getState();
    }

    public Asset getBits() {
        return source.getState();
    }

    public SymbolEntry getSymbol() {
        return source.getCode();
    }

    public Cell4 getCell() {
        return source.getAnchor();
    }

    public Cell4 getSubject() {
        return getCell();
    }

    public Rank getRank() {
        return source.getWeight();
    }

    /** The configuration the node belongs to. */
    public TreeNode5 getColumn() {
        TreeNode6 node = getNode();
        return node == null ? null : node.getScope();
    }

    public TreeNode5 getCategory() {
        return getColumn();
    }

    public Category2 getType() {
        return null;
    }

    public Workspace getWorkspace() {
        TreeNode6 node = getNode();
        return node == null ? null : node.project;
    }

    public ConfigScope getScope() {
        // Cached once created. While the node has no configuration it stays null and is tried
        // again on each call.
        if (scope == null && getColumn() != null) {
            scope = new ConfigScope(getColumn());
        }
        return scope;
    }

    public ItemSelection2 getColorSelection() {
        return colorSelection;
    }

    public boolean accepts(TreeItem item) {
        if (item instanceof Node2) {
            // Only a Node2 is tested: it is accepted when its score at weight 1.0 is not negative.
            // Every other item is accepted.
            return ((Node2) item).scoreWith(1.0, this) >= 0;
        }
        return true;
    }

    public boolean acceptsLevel(int level) {
        return level >= 0;
    }

    public boolean allows(int kind) {
        return kind >= 0;
    }

    public boolean allowsKind(int kind) {
        return allows(kind);
    }

    /** The result's score for the attribute as weighed by the node; -2 when the node does not apply. */
    public double valueFor(Node2 node, TreeNode4 attribute) {
        // scoreWith runs twice on an accepted node, once with 1.0 inside accepts and again here
        // with the result's score for the attribute.
        if (!accepts(node)) {
            return -2.0;
        }
        return node.scoreWith(source.computeScore(attribute), this);
    }

    public double scoreOf(Node2 node, TreeNode4 attribute) {
        return valueFor(node, attribute);
    }

    public double weightFor(TreeNode3 node, TreeNode4 attribute) {
        // No trial score is computed for the node here; when accepted it returns the result's raw
        // score for the attribute.
        return accepts(node) ? source.computeScore(attribute) : -2.0;
    }

    public Node2 resolve(Node2 node, TreeNode4 attribute) {
        // Returns the node unchanged; pickChild relies on this.
        return node;
    }

    public Node2 pickChild(Node2 node, TreeNode4 attribute) {
        return resolve(node, attribute);
    }

    public TreeNode3 resolveChild(TreeNode3 node, TreeNode4 attribute) {
        return node;
    }

    public void mark(Node2 node) {
        // mark, markVisited and visit all add to one set, so isVisited sees nodes recorded by any
        // of them.
        visited.add(node);
    }

    public void markVisited(TreeItem item) {
        visited.add(item);
    }

    public void visit(TreeNode3 node) {
        visited.add(node);
    }

    public boolean isVisited(Object item) {
        return visited.contains(item);
    }

    public void track(Object resource) {
        // Null resources are ignored.
        if (resource != null) {
            tracked.add(resource);
        }
    }
}
