/*
 * Scores candidate items against a rule filter and removes from the list every candidate that
 * fails any of its name, type, category, group or color checks. The best surviving score is then
 * shifted by the filter's score range, based on the highest weight grade among the survivors. A
 * result of -1 means that no candidate qualified.
 */
package app.tree;

import java.util.Iterator;

class BidEvaluator {
   // Drops candidates that fail the filter and returns the best remaining score,
   // shifted by the filter's score range for the highest grade seen.
   static double scoreCandidates(RuleFilter node, TreeNode5 state, FilteredList out) {
      Rank topGrade = Grade.UNRATED;
      Messages[] slots = Evaluator.getSlots();
      // Starts below any valid score, so it stays -1 when the list is empty or when every
      // candidate fails or has no state.
      double best = -1.0D;
      Iterator candidates = out.iterator();

      while (candidates.hasNext()) {
         Item candidate = (Item) candidates.next();
         if (slots == null) {
            break;
         }

         // Candidates without a state are neither scored nor removed, so they stay in the list.
         if (candidate.getState() == null) {
            continue;
         }

         double s = scoreCandidate(node, state, candidate);
         if (s < 0.0D) {
            out.remove(candidate);
            continue;
         }

         topGrade = Grade.max(topGrade, candidate.getWeight());
         best = Math.max(best, s);
      }

      if (best < 0.0D) {
         return -1.0D;
      }

      Category3 range = node.getScoreRange();
      if (range != null) {
         // A negative adjustment lowers the score by a sixteenth of its size and a positive one
         // lowers it by an eighth; for example, best 0.5 with adj 2 gives 0.25, and with adj -4 it
         // also gives 0.25.
         double adj = range.adjust(topGrade.getValue() / 100);
         if (adj < 0.0D) {
            best += adj / 16.0D;
         } else if (adj > 0.0D) {
            best -= adj / 8.0D;
         }

         // A shifted score below zero is clamped to a small positive value, so a candidate that
         // passed every check is never reported as a failure.
         if (best < 0.0D) {
            best = 0.05000000074505806D;
         }
      }

      return best;
   }

   private static double scoreCandidate(RuleFilter node, TreeNode5 state, Item candidate) {
      candidate.getKind();
      candidate.getState();
      candidate.getCategory();
      SymbolEntry tok = candidate.getCode();
      Rank baseGrade = candidate.getWeight();
      Cell4 nodeX = candidate.getAnchor();
      return checkEligibility(node, nodeX, tok, baseGrade);
   }

   private static double checkEligibility(RuleFilter node, Cell4 stateX, SymbolEntry tag, Rank baseGrade) {
      Messages[] slots = Evaluator.getSlots();
      if (baseGrade == null) {
         return -1.0D;
      } else {
         // The included-names check runs twice: the first call only logs the rejected anchor and
         // the second one rejects it.
         if (!node.matchesIncludedNames(stateX)) {
            AppLog.printPair(logTag, stateX);
         }

         if (!node.matchesIncludedNames(stateX)) {
            return -1.0D;
         } else {
            TreeNode6 instX = stateX.getAddress();
            Asset colorX = stateX.getColumn();
            if (!node.matchesExcludedNames(instX.getScope())) {
               return -1.0D;
            } else if (!node.matchesRequiredNames(instX)) {
               return -1.0D;
            } else if (!node.matchesType(tag)) {
               return -1.0D;
            } else if (!node.matchesCategory(instX.getScope())) {
               return -1.0D;
            } else if (!node.matchesGroups(instX)) {
               return -1.0D;
            } else if (!node.matchesRequiredTypes(instX)) {
               return -1.0D;
            } else {
               // The base score grows with the grade and is divided by the number of grades; for
               // example, grade 50 with 3 grades gives (1 + 0.5) / 3 = 0.5, and a color match
               // lifts that to 0.75.
               double score = ((double)1.0F + (double)baseGrade.getValue() / (double)100.0F) / (double)Grade.count();
               ItemSelection2 selectionX = node.getColors();
               // a non-empty color selection halves the distance to 1 on a match and rejects otherwise
               if (selectionX != null && !selectionX.isEmpty()) {
                  if (colorX.matches(selectionX)) {
                     score = 1.0D - (1.0D - score) / 2.0D;
                     if (slots != null) {
                        return score;
                     }
                  }

                  return -1.0D;
               }

               return score;
            }
         }
      }
   }

   private static final String logTag;

   static {
      logTag = "".intern();
   }
}
