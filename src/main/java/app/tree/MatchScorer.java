/*
 * Scores how well a candidate fits a rule filter, returning -1 as soon as any required check
 * fails. The category, name, type, group and required-type checks run in a fixed order. A
 * candidate that passes them all starts at 0.5, which is doubled when a required color selection
 * is accepted and then divided by a factor taken from the rule's score range applied to the
 * candidate's rank.
 */
package app.tree;

class MatchScorer {
   static double score(RuleFilter rule, Candidate candidate) {
      Messages[] slots = Evaluator.getSlots();
      TreeNode6 node = candidate.getNode();
      SymbolEntry symbol = candidate.getSymbol();
      if(!rule.matchesCategory(candidate.getCategory())) {
         return -1.0D;
      } else if(!rule.matchesExcludedNames(candidate.getSubject())) {
         return -1.0D;
      } else if(!rule.matchesRequiredNames(node)) {
         return -1.0D;
      } else if(!rule.matchesType(symbol)) {
         return -1.0D;
      } else if(!rule.matchesIncludedNames(candidate.getSubject())) {
         return -1.0D;
      } else if(!rule.matchesGroups(node)) {
         return -1.0D;
      } else if(!rule.matchesRequiredTypes(node)) {
         return -1.0D;
      } else {
         double score = 0.5D;
         ItemSelection2 colors = rule.getColorSelection();
         if(colors != null && !colors.isEmpty()) {
            // The candidate must have a color selection, and addAll must return true for it.
            if(candidate.getColorSelection() == null || !candidate.getColorSelection().addAll(colors)) {
               return -1.0D;
            }

            score *= 2.0D;
            if(slots == null) {
               return -1.0D;
            }
         }

         if(rule.getScoreRange() != null && candidate.getRank() != null) {
            Rank rank = candidate.getRank();
            double rangeScore = rule.getScoreRange().scoreFor(rank.getValue() / 100);
            if(rangeScore < 0.0D) {
               score /= 2.0D - rangeScore;
               if(slots != null) {
                  return score;
               }
            }

            if(rangeScore > 0.0D) {
               // A negative range score r divides by 2 - r and a positive one by 2 + r, so 0.5
               // with r = 1 becomes 0.5 / 3, about 0.167.
               score /= 2.0D + rangeScore;
            }
         }

         return score;
      }
   }
}
