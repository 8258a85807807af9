/*
 * Holds a double score together with a set of nodes as one value.
 */
package app.tree;

import java.util.Set;

class ScoredNodes {

  double score;

  /**
   * Can be null when no node was scored.
   */
  Set<TreeNode3> nodes;

  ScoredNodes(double score, Set<TreeNode3> nodes) {
    this.score = score;
    this.nodes = nodes;
  }
}
