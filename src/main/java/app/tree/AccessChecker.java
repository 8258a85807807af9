package app.tree;

import java.util.Collection;
import java.util.List;

/** Decides how far a node is covered (accessible) in a result; registered by key in {@link EntryRegistry}. */
public interface AccessChecker {
    /** The key the checker is registered under. */
    String getKey();

    /** Distinguishes checkers registered under the same key. */
    String getId();

    AccessResult check(Node2 node, CachedRuleNode rules, TreeNode4 attribute);

    AccessResult checkRule(Node2 rule, BaseEvaluator context, TreeNode4 attribute);

    Collection<String> getRelatedIds(Node2 node, CachedRuleNode rules);

    List lookup(String identifier);

    List lookupEntries(String identifier);
}
