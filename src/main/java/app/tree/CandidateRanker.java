package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CandidateRanker {

  private final Layout state;

  private final TreeNode4 options;

  private final Set<AccessFlag> allowedFlags;

  private final ResultIndex nodeInfo;

  private final Set<TreeNode3> candidates;

  private final Map<TreeNode3, Double> values = new HashMap<>();

  private final Map<TreeNode3, Double> overrides = new HashMap<>();

  public CandidateRanker(Layout state, TreeNode4 options, Set<AccessFlag> allowedFlags) {
    this.state = state; // Reference to parent state
    this.options = options; // Options for evaluation
    this.allowedFlags = allowedFlags; // Allowed access flags for candidates
    if (allowedFlags.isEmpty()) { // Use all flags if none specified
      allowedFlags.addAll(Arrays.asList(AccessFlag.values())); // Add all available access flags
    } 
    this.nodeInfo = state.getSolver(); // Retrieve solver
    ConditionRegistry workspace = AppRegistry.getDefaultSet(); // Get default condition registry
    this.candidates = new HashSet<TreeNode3>(); // Initialize candidate set
    List<TreeNode3> nodes = workspace.getNodesFor(state.getWorkspace()); // Get nodes for workspace
    for (TreeNode3 tn : nodes) { // Iterate through nodes
      double val = scoreNode(candidates, tn); // Score each node
    } 
  } // End of constructor

  private double scoreNode(Set<TreeNode3> candidates2, TreeNode3 node) {
    if (node == null) { // Check if node is null
      return -1D; // Return negative value for invalid node
    } 
    if (node.getText() == null) { // Check if text is null
      return -1D; // Return negative value for missing text
    } 
    if (node.getText().equals(strings[0])) // Specific text for special handling
      AppLog.printPair(strings[1], node.getText());    
    Rating ns = nodeInfo.lookup(node); // Lookup node info
    if (ns == null) { // Check if node info is null
      return -1D; // Return negative value for missing info
    } 
    if (ns.isPositive()) { // Add node if positive rating
      candidates2.add(node); // Add to candidates set
    } 
    if (node.isGroup()) { // Handle group nodes
      switch (node.getKind()) { // Switch on node kind
        case 0 -> { // Kind 0: score children
          return scoreChildren(candidates2, node); // Recurse on children
        }
        case 1 -> { // Kind 1: take the lowest-scoring child
          ScoredNodes sn = childGroup(node); // Get scored nodes
          if (sn.nodes != null) { // Check for valid nodes
            candidates2.addAll(sn.nodes); // Add to candidates set
          } 
          double sx = sn.score; // Get score
          return remember(node, sx); // Remember and return score
        } 
        case 2 -> { // Kind 2: score the resolved connection
          Double rv = scoreAfterReply(candidates2, options, node); // Score reply
          if (rv != null) { // Check if valid
            return rv; // Return reply
          } 
        } 
      } 
      return 0D; // Default return for other kinds
    } 
    Score qs = this.state.getState(node, this.options); // Get node score
    if (qs == Score.NA) { // Check if not applicable
      return -1D; // Return negative value
    } 
    double res = baseScore(node, options); // Calculate base score
    if (res <= 0D) { // Check if score is non-positive
      return -1D; // Return negative value
    } 
    candidates2.add(node); // Add to candidates
    return remember(node, res); // Remember and return score
  } // End of scoreNode

  private double scoreChildren(Set<TreeNode3> candidates2, TreeNode3 node) {
    List<TreeNode3> assertibles = new ArrayList<>(); // List for filtered children
    List<TreeNode3> ccs2 = node.getChildren(); // Get children of node
    for (TreeNode3 dnx : ccs2) { // Iterate through children
      int vv = dnx.getKind(); // Get child kind
      if (vv != 3) { // Skip children of kind 3
        assertibles.add(dnx); // Add to assertibles
      } 
    } 
    double min = 1000D; // Initialize min to large value
    double max = -1D; // Initialize max to low value
    int cnt = 0; // Initialize count
    HashSet<TreeNode3> children = new HashSet<>(); // Set for child nodes
    for (TreeNode3 q : assertibles) { // Iterate through assertibles
      double score = scoreNode(children, q); // Score each assertible
      if (score < 0D) { // Check if score is negative
        continue; // Skip negative scores
      } 
      min = Math.min(min, score); // Update min score
      max = Math.max(max, score); // Update max score
      cnt++; // Increment count
    } 
    if (cnt == 0) { // Check if no valid children
      return -1D; // Return negative value
    } 
    double avg;
    int total = 0;
    if (min != max) { // Check if min and max are different
      double sum = 0D; // Initialize sum
      for (TreeNode3 q : assertibles) { // Iterate through assertibles
        double score = valueOf(q); // Get score for child
        if (score < 0D) { // Check if score is negative
          continue; // Skip negative scores
        } 
        sum += score; // Add score to sum
      } 
      avg = sum / (double) cnt; // Calculate average score
      for (TreeNode3 q : assertibles) { // Iterate through assertibles
        double score = valueOf(q); // Get score for child
        boolean ok = score >= avg; // Check if score is at least the average
        if (!ok) { // Skip if below average
          continue; // Continue to next child
        } 
        total++; // Increment total
      } 
    } else { // If min equals max
      avg = max; // Set average to max
      total = cnt; // Every scored child counts
    } 
    int min0p = ((int) assertibles.size() + 1) / 2; // Calculate threshold
    boolean partialsOk = total > min0p; // Check if partials meet threshold
    boolean any = RatingQuery.isAny(state.resolveResult(node, options)); // Check resolved result for node
    if (any) { // Handle matching result
      candidates2.add(node); // Add node to candidates
      return remember(node, max); // Remember and return score
    } 
    if (partialsOk) { // Check if partials meet threshold
      candidates2.add(node); // Add node to candidates
    } else { // If partials do not meet threshold
      candidates2.addAll(children); // Add child nodes only
    } 
    return remember(node, max); // Remember and return score
  } // End of scoreChildren

  private ScoredNodes childGroup(TreeNode3 node) {
    List<TreeNode3> assertibles = new ArrayList<>(); // List for filtered children
    boolean none0 = true; // Initialize none0 flag
    List<TreeNode3> elsme = null; // List for elements
    if (node.isGroup()) { // Check if node is a group
      List<TreeNode3> ccs2 = node.getChildren(); // Get children of node
      for (TreeNode3 q : ccs2) { // Iterate through children
        int nt = node.getKind(); // Get node kind
        if (nt == 3) { // Skip when the node is of kind 3
          continue; // Skip to next child
        } 
        boolean access = state.getRegistry().isAccessible(q); // Check if child is accessible
        if (!access) { // Skip if not accessible
          continue; // Continue to next child
        } 
        if (EditionConfig.isEnterprise() && q.getLevel() > 0) // Skip leveled children in enterprise edition
          continue;        
        Score qs = state.getState(q, options); // Get score for child
        if (qs.isBlank()) { // Skip if score is blank
          continue; // Continue to next child
        } 
        assertibles.add(q); // Add child to assertibles
        if (!Score.isPresent(qs)) { // Check if score is not present
          none0 = false; // Update none0 flag
          if (elsme == null) { // Initialize elements if null
            elsme = new ArrayList<TreeNode3>(); // Create new list for elements
          }
          elsme.add(q); // Add to elements list
        }
      } 
    } 
    if (none0 || elsme == null || elsme.size() == 0) { // Check if no such elements
      elsme = assertibles; // Use all assertibles
    } 
    double min = 1000000D; // Initialize min to large value
    Set<TreeNode3> xc = null; // Set for nodes
    for (TreeNode3 dn : elsme) { // Iterate through elements
      Set<TreeNode3> xcx = new HashSet<>(); // New set for node
      double val = scoreNode(xcx, dn); // Score each element
      if (xc == null || val < min) { // Update min if necessary
        xc = xcx; // Set nodes to current node
        min = val; // Update minimum score
      } 
    } 
    return new ScoredNodes(min, xc); // Return scored nodes result
  } // End of childGroup

  private Double scoreAfterReply(Set<TreeNode3> children, TreeNode4 cats, TreeNode3 node) {
    return tryReply(children, cats, node); // Try reply for node
  } // End of scoreAfterReply

  private Double tryReply(Set<TreeNode3> children, TreeNode4 cats, TreeNode3 node) {
    try {
      TreeNode3 ffg = this.state.getWorkspace().getConnections().resolve(node, this.state.getRegistry(), cats); // Resolve connection for node
      Rating fgs = nodeInfo.lookup(ffg); // Lookup node info for connection
      List<TreeNode3> ccs2 = node.getChildren(); // Get children of node
      for (TreeNode3 child : ccs2) { // Iterate through children
        Rating vss = nodeInfo.lookup(child); // Lookup node info for child
        if (vss == null || child == ffg ||
                vss.getValue() <= fgs.getValue()) { // Check conditions for child
          continue; // Skip if conditions not met
        } 
        boolean pos = vss.isPositive(); // Check if child is positive
        if (pos) { // Skip if child is positive
          continue; // Continue to next child
        } 
        boolean neg = vss.isNegative(); // Check if child is negative
        if (neg) { // Skip if child is negative
          continue; // Continue to next child
        } 
        overrides.put(child, 20D * vss.getValue()); // Set override value for child
        children.add(child); // Add child to children set
      } 
      return scoreNode(children, ffg); // Score the connection node
    } catch (Exception ex) { // Catch any exceptions
      AppLog.printError(ex); // Log the error
      return null; // Return null on error
    } 
  } // End of tryReply

  private double remember(TreeNode3 node, double sx) {
    if (sx > 0D) { // Check if score is positive
      this.values.put(node, sx); // Store score for node
    } 
    return sx; // Return score
  } // End of remember

  private double baseScore(TreeNode3 node, TreeNode4 cats) {
    Rating ns = nodeInfo.lookup(node); // Lookup node info
    if (ns == null) { // Check if node info is null
      return 0D; // Return zero for null info
    } 
    boolean access = this.state.getRegistry().isAccessible(node); // Check if node is accessible
    if (!access) { // Skip if not accessible
      return 0D; // Return zero if not accessible
    } 
    Score qs = this.state.getState(node, cats); // Get score for node
    TreeNode4 def = this.state.getWorkspace().getModuleLoader().getDefault(); // Get default category
    Score qs0 = this.state.getState(node, def); // Get score for default category
    if (qs == null || qs0 == null) { // Check if scores are null
      AppLog.printLine(strings[2]); // Log message for null scores
    } 
    double kss = qs.value(); // Get numeric value of score
    double kss0 = qs0.value(); // Get numeric value of default score
    if (kss >= kss0) { // Check if score is not below default
      return 0D; // Return zero
    } 
    double bsx = ns.getValue(); // Get base score value
    if (node.getFlags().containsAny(AccessFlag.PR, AccessFlag.DR, AccessFlag.EL)) { // Check for specific flags
      bsx *= 30D; // Multiply score based on flags
    } 
    if (node.getFlags().containsAny(AccessFlag.IM)) { // Check for IM flag
      bsx *= 20D; // Multiply score for IM flag
    } 
    if (node.getFlags().containsAny(AccessFlag.CR)) { // Check for CR flag
      bsx *= 15D; // Multiply score for CR flag
    } 
    if (node.getFlags().containsAny(AccessFlag.RC)) { // Check for RC flag
      bsx *= 10D; // Multiply score for RC flag
    } 
    double score = kss < 0D ? kss0 : kss0 - kss; // Calculate final score
    if (score <= 0D) { // Check if score is non-positive
      if (ns.isPositive()) { // Check if node info is positive
        return bsx / 7D; // Return adjusted score
      } 
      return 0D; // Return zero for non-positive scores
    } 
    bsx *= score; // Multiply base score by calculated score
    return bsx; // Return final base score
  } // End of baseScore

  private double valueOf(TreeNode3 cand) {
    Double val = this.overrides.get(cand); // Retrieve override value for candidate
    if (val != null) { // Check if override exists
      return val.doubleValue(); // Return override value
    } 
    Double vv = this.values.computeIfAbsent(cand, key -> 0D); // Get or compute value for candidate
    return vv.doubleValue(); // Return value for candidate
  } // End of valueOf

  public List<TreeNode3> sortedCandidates() {
    List<TreeNode3> nodes = new ArrayList<>(); // List for sorted nodes
    for (TreeNode3 node : this.candidates) { // Iterate through candidates
      int vv = node.getKind(); // Get node kind
      if (vv == 3) { // Skip kind 3
        continue; // Continue to next candidate
      } 
      boolean applicable = RuleFilter2.matches(this.allowedFlags, node.getFlags()); // Check if node matches allowed flags
      if (applicable) { // Check if applicable
        nodes.add(node); // Add node to sorted list
      } 
    } 
    nodes.sort((first, second) -> { // Sort nodes by value
        if (first == second) { // Check for identical nodes
          return 0; // Return zero for identical nodes
        } 
        double v1 = valueOf(first); // Get value for first node
        double v2 = valueOf(second); // Get value for second node
        int comp = Double.compare(v2, v1); // Compare values
        return comp; // Return comparison result
      }); // End of lambda for sorting
    boolean ok = nodes.isEmpty(); // Check if nodes list is empty
    if (!ok) { // Check if nodes exist
      TreeNode3 ts = nodes.get(0); // Get the top candidate
      double max = valueOf(ts); // Get maximum value for the top candidate
      max = max / 10D * 0.8; // Set limit for maximum value
      int limit = 0; // Initialize limit
      while (limit < nodes.size()) { // Find index limit for candidates
        TreeNode3 cand = nodes.get(limit); // Get candidate at current index
        double val = valueOf(cand); // Get value for current candidate
        if (val <= max) { // Check if value is below limit
          break; // Break if condition is met
        } 
        limit++; // Increment limit
      } 
      nodes = nodes.subList(0, limit); // Filter nodes to the limit
    } 
    return nodes; // Return the sorted and filtered nodes
  } // End of sortedCandidates

  public double ratioOf(TreeNode3 it) {
    double val = valueOf(it); // Get value for candidate
    double vv = val / 10D; // Calculate ratio based on value
    return vv; // Return calculated ratio
  } // End of ratioOf

  private static final String[] strings;
  // Decodes the packed string table
  static {
    String[] decoded = new String[3];
    int j = 0;
    String str = "";
    char k1 = (char) 3;
    for (int i = -1;;) {
      if (str.isEmpty()) break;
      i++;
      char[] chars = str.substring(i, i + k1).toCharArray();
      for (int m = 0; m < chars.length; m++)
        chars[m] ^= 51 ^ (m%7==0?30:m%7==1?75:m%7==2?54:m%7==3?121:m%7==4?53:m%7==5?103:115);
      decoded[j++] = (new String(chars)).intern();
      if ((i += k1) >= str.length())
        break;
      k1 = str.charAt(i);
    }
    strings = decoded;
  }
} // End of CandidateRanker
