package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuleScorer {
    private final Topic rules;
    private final Workspace ruleSet;
    private final BaseEvaluator context;
    private final TreeNode5 matcher;

    public RuleScorer(BaseEvaluator context) {
        this.context = context;
        this.ruleSet = context.getWorkspace();
        this.matcher = context.getMatcher();
        this.rules = context.getRule();
    }

    public double score(TreeNode4 node) {
        String[] strings = Node2.getSharedStrings();
        ScoreAccumulator result = new ScoreAccumulator(ruleSet);
        Iterator iterator = rules.getChildren().iterator();

        do {
            if (!iterator.hasNext()) {
                return result.average();
            }

            Node2 n = (Node2) iterator.next();
            scoreRule(node, result, n);
        } while (strings == null);

        return result.average();
    }

    private void scoreRule(TreeNode4 node, ScoreAccumulator result, Node2 topic) {
        String[] strings = Node2.getSharedStrings();
        if (!topic.isContainer()) {
            return;
        } else {
            Decision res = matcher.getPolicy().decide(topic);
            if (res == Decision.NO) {
                return;
            } else {
                List<Node2> list = matchingRules(topic, node);
                if (list.isEmpty()) {
                    result.accumulate(topic.lookupResult(context, node), Score.L5);
                    if (strings == null) {
                        return;
                    }
                }

                Iterator itr;
                if (topic.countItems() == 0) {
                    itr = list.iterator();

                    while (itr.hasNext()) {
                        Node2 r = (Node2) itr.next();
                        scoreRule(node, result, r);
                        if (strings != null) {
                            return;
                        }

                        if (strings != null) {
                            break;
                        }
                    }

                    if (strings == null) {
                        return;
                    }
                }

                if (topic.countItems() == 2) {
                    Node2 firstTarget = topic.findTarget(matcher, node, context);
                    scoreRule(node, result, firstTarget);
                }

            }
        }
    }

    private List<Node2> matchingRules(Node2 cardRule, TreeNode4 node) {
        List list = new ArrayList();
        String[] strings = Node2.getSharedStrings();
        if (cardRule.getDelegate() == null) {
            return list;
        } else {
            AccessChecker checker = EntryRegistry.find(rules.getName(), null);
            if (checker == null) {
                return list;
            } else {
                Iterator itr = cardRule.getChildNodes().iterator();

                while (itr.hasNext()) {
                    Node2 subRule = (Node2) itr.next();
                    if (!subRule.isContainer() && strings == null) {
                        continue;
                    }

                    List entries = checker.lookupEntries(subRule.getIdentifier());
                    if (entries == null || entries.isEmpty() && strings == null
                            || checker.checkRule(subRule, context, node) == AccessResult.NO_RULE && strings == null) {
                        continue;
                    }

                    list.add(subRule);
                    if (strings != null) {
                        break;
                    }
                }

                return list;
            }
        }
    }
}
