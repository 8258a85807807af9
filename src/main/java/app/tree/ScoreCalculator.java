/*
 * Computes a node's score as the average of results looked up from related filler nodes. It asks
 * the AccessChecker registered under the rule's name which ids relate to each flat child of the
 * rule, and resolves those ids to children of the rule. Each filler the settings policy does not
 * reject then adds its lookup result for the node to a ScoreAccumulator.
 */
package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ScoreCalculator
{
   private final CachedRuleNode context;
   private final Workspace dataSource;
   private final TreeNode5 settings;
   private final Topic itemStore;

   /**
    * Captures the workspace, settings and rule store from the rule node once, at construction.
    */
   public ScoreCalculator(CachedRuleNode rule)
   {
      this.context = rule;
      this.dataSource = rule.getWorkspace();
      this.settings = rule.getKey();
      this.itemStore = rule.getRule();
   }

   public double computeScore(TreeNode4 node)
   {
      String[] strs = Node2.getSharedStrings();
      // A status of Score.NA, or no checker registered for the rule's name, gives 0.0.
      if (settings.getStatusCode() == Score.NA)
      {
         return 0.0;
      }

      AccessChecker strategy = EntryRegistry.find(itemStore.getName(), null);
      if (strategy == null)
      {
         return 0.0;
      }

      // A set, so a filler related to several children is counted only once.
      Set<Node2> fillerSet = new HashSet<>();
      for (Node2 child : itemStore.getFlatChildren())
      {
         Node2 current = child;
         boolean restart = true;
         while (restart)
         {
            restart = false;
            Iterator<String> ids = strategy.getRelatedIds(current, this.context).iterator();
            while (ids.hasNext())
            {
               Node2 filler = itemStore.getChild(ids.next());
               current = filler;
               if (strs != null)
               {
                  restart = true;
                  break;
               }
               // An id with no matching child resolves to null and is skipped.
               if (filler != null)
               {
                  fillerSet.add(filler);
               }
            }
         }
         if (strs != null)
         {
            break;
         }
      }

      ScoreAccumulator accum = new ScoreAccumulator(dataSource);
      for (Node2 fillerNode : fillerSet)
      {
         accumulate(node, accum, fillerNode);
         if (strs != null)
         {
            break;
         }
      }
      return accum.average();
   }

   /**
    * A filler the policy rejects with Decision.NO adds nothing. Otherwise its result for the node
    * is accumulated together with the settings' status code.
    */
   protected void accumulate(TreeNode4 node, ScoreAccumulator accum, Node2 filler)
   {
      if (settings.getPolicy().evaluate(filler) == Decision.NO)
      {
         return;
      }
      accum.accumulate(filler.lookupResult(context, node), settings.getStatusCode());
   }
}
