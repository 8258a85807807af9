/*
 * Places a condition node into a topic as a fixed leaf with no children of its own. Almost every
 * query and update is passed to that target node: title, text, icon, level, visibility, per-column
 * values, evaluation through the evaluator's layout, refresh and writing. With a null target the
 * methods fall back: the identifier for text, the EMPTY cell, a size of -2, a score of 0, and no
 * action for updates. Only the visit state and the binding are kept here; both are made on first
 * use and dropped by reset.
 */
package app.tree;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

/**
 * Node of a topic that holds a condition node (TreeNode3) of the condition tree.
 */
public class FieldElement extends Node2 {
    private final Topic topic;
    private final TreeNode3 target;
    private String title;
    /**
     * Defaults to Reference until setNode changes it.
     */
    private DocKind kind = DocKind.Reference;
    private RuleFilter2 visitState;
    private HostPatternSet binding;

    public FieldElement(Topic topic, String identifier, TreeNode3 target) {
        this.topic = topic;
        this.target = target;
        // The topic and the target are final and never change after construction.
        setName(identifier);
    }

    public TreeNode3 getTarget() {
        return target;
    }

    public TreeNode3 getReference() {
        return target;
    }

    public TreeNode3 getLinkPathParts() {
        return target;
    }

    @Override
    public TreeNode3 getNodeView() {
        return target;
    }

    @Override
    public GroupNode2 getDelegate() {
        return null;
    }

    @Override
    public Topic getRegistry() {
        return topic;
    }

    @Override
    public boolean isFixed() {
        return true;
    }

    @Override
    public DocKind getNode() {
        return kind;
    }

    @Override
    public void setNode(DocKind kind) {
        this.kind = kind;
    }

    @Override
    public String getTitle() {
        // A title set on this element wins over the target's title, and without a target the
        // identifier is used.
        if (title != null) {
            return title;
        }
        return target == null ? getIdentifier() : target.getTitle();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getText() {
        return target == null ? getIdentifier() : target.getText();
    }

    @Override
    public String toString() {
        return getText();
    }

    @Override
    public Icon getIcon() {
        Icon icon = target == null ? null : target.getIcon();
        // Falls back to the topic's item icon when the target is missing or has no icon.
        return icon != null ? icon : Icons.getItemIcon(topic);
    }

    @Override
    public int getLevel() {
        return target == null ? 0 : target.getLevel();
    }

    @Override
    public boolean isVisible() {
        // A missing target counts as visible.
        return target == null || target.isVisible();
    }

    @Override
    public boolean isLeaf() {
        return true;
    }

    @Override
    public List<Node2> getChildNodes() {
        return Collections.emptyList();
    }

    @Override
    public List<Node2> collect(boolean containers, boolean leaves, boolean separators, boolean holders) {
        return Collections.emptyList();
    }

    @Override
    public boolean canExpand(TreeNode5 column) {
        return false;
    }

    @Override
    public boolean matches(NodeFilter filter) {
        // Without a target nothing can be marked, so no filter matches.
        return target != null && filter.isMarked(target);
    }

    // ---- visiting ----

    @Override
    public void visit(RuleFilter2 visitor) {
        // Replays every flag already gathered in this element's visit state into the visitor,
        // creating an empty state on first use.
        for (AccessFlag flag : getVisitState().getFlags()) {
            visitor.accept(flag);
        }
    }

    @Override
    public void accept(AccessFlag flag) {
        // Flags go into this element's own visit state, not into the target's.
        getVisitState().accept(flag);
    }

    @Override
    public RuleFilter2 getVisitState() {
        // Created on first use; reset sets it back to null, so the next use starts empty.
        if (visitState == null) {
            visitState = new RuleFilter2();
        }
        return visitState;
    }

    // ---- bindings ----

    @Override
    HostPatternSet createBinding() {
        return new HostPatternSet();
    }

    @Override
    public HostPatternSet getDefaultBinding() {
        if (binding == null) {
            // Made from createBinding on first use; bindTo can replace it, and reset discards it.
            binding = createBinding();
        }
        return binding;
    }

    @Override
    protected void bindTo(HostPatternSet set) {
        binding = set;
    }

    @Override
    public Info createModel() {
        return null;
    }

    @Override
    public Report getBounds() {
        return Report.PREV;
    }

    // ---- per column values, kept by the condition node ----

    @Override
    public void bind(TreeNode5 column, ItemSet set) {
        if (target != null) {
            // Per-column values are stored on the condition node, so any other element with the
            // same target sees them too.
            target.setValue(column, set);
        }
    }

    @Override
    public ItemSet resolveFor(TreeNode5 column) {
        return target == null ? null : target.resolveFor(column);
    }

    @Override
    public void apply(ItemStateTracker root, TreeNode5 column, boolean apply) {
        if (target != null) {
            target.apply(root, column, apply);
        }
    }

    // ---- evaluation, done by the layout of the evaluator ----

    @Override
    public Cell2 lookupResult(BaseEvaluator evaluator, TreeNode4 attribute) {
        // With no target the shared EMPTY cell is returned; otherwise the evaluator's layout
        // builds the result from the target.
        return target == null ? Cell2.EMPTY : evaluator.getLayout().buildResult(target, attribute);
    }

    @Override
    public Cell2 lookupAt(TreeNode5 column, TreeNode4 attribute, BaseEvaluator evaluator) {
        // The column is ignored, so the result depends only on the evaluator and the attribute.
        return lookupResult(evaluator, attribute);
    }

    @Override
    public double measure(BaseEvaluator evaluator, TreeNode4 left, TreeNode4 right) {
        // Returns -2 without a target, as estimate does.
        return target == null ? -2 : evaluator.getLayout().measureNode(target, left, right);
    }

    @Override
    public double estimate(TreeNode5 column, TreeNode4 attribute) {
        return target == null ? -2 : target.computeSize(column, attribute);
    }

    @Override
    public double scoreWith(double weight, Candidate candidate) {
        return target == null ? 0 : target.scoreFor(weight, candidate);
    }

    @Override
    public void layout(TreeNode5 column, TreeNode4 attribute, Score score, BaseEvaluator evaluator) {
        if (target != null) {
            // The column is ignored; the score is handed to the layout together with the target.
            evaluator.getLayout().propagate(target, attribute, score, false);
        }
    }

    @Override
    public void update(BaseEvaluator evaluator, TreeNode4 attribute, boolean recurse, boolean higher) {
        if (target != null) {
            // recurse and higher are ignored, and only the target is refreshed for this attribute.
            evaluator.getLayout().refreshNode(target, attribute);
        }
    }

    @Override
    public void refreshAll() {
        if (target != null) {
            target.refresh();
        }
    }

    @Override
    public void reset() {
        // Drops the visit state and binding made on first use, leaving the target and its
        // per-column values as they are.
        visitState = null;
        binding = null;
    }

    @Override
    public void validate() {
    }

    // ---- markup ----

    @Override
    public void write(CompactMarkupWriter out, String type) {
        if (target != null) {
            // Writing is left to the target, and nothing is written when there is none.
            target.write(out, type);
        }
    }

    @Override
    public void loadFrom(CompactMarkupWriter out, String tag) {
        // Writes the identifier as a string under the given tag.
        out.putString(tag, getIdentifier());
    }
}
