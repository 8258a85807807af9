package app.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutcomeTable {

  private final Map<TreeItem, Score> outcomes;

  public OutcomeTable(BaseProcessor processor, TreeNode4 options, Topic const_col) {
    this.outcomes = new HashMap<TreeItem, Score>(); // Initialize outcomes map
    FeatureFlags map = processor.getDocument().getConnections(); // Get connection map for the processor's document
    TreeNode5 dict = processor.getKey(); // Get the key for processing
    for (Node2 tos : const_col.getChildren()) { // Iterate through child nodes of the topic
      collectOutcomes(map, dict, options, tos); // Collect outcomes for each child node
    } 
  } // End of constructor

  OutcomeTable(BaseProcessor processor, TreeNode4 options, ConditionRegistry tc) {
    this.outcomes = new HashMap<TreeItem, Score>(); // Initialize outcomes map
    FeatureFlags map = processor.getDocument().getConnections(); // Get connection map for the processor's document
    TreeNode5 dict = processor.getKey(); // Get the key for processing
    for (TreeNode3 tos : tc.getNodesFor(processor.getDocument())) { // Iterate through nodes for the processor's document
      collectNodeOutcomes(map, dict, options, tos); // Collect outcomes for each node
    } 
  } // End of constructor

  public OutcomeTable(BaseProcessor processor, TreeNode4 options, TreeItem item) {
    this.outcomes = new HashMap<TreeItem, Score>(); // Initialize outcomes map
    FeatureFlags map = processor.getDocument().getConnections(); // Get connection map for the processor's document
    TreeNode5 dict = processor.getKey(); // Get the key for processing
    processor.getDocument(); // Fetch the processor's document
    TreeNode3 node2 = item.getNodeView(); // Get the node view from the item
    if (node2 != null) { // Check if the node view from the item is valid
      collectNodeOutcomes(map, dict, options, node2); // Collect outcomes for the item node
    } 
    GroupNode2 delegate = item.getDelegate(); // Get the delegate node from the item
    if (item.getDelegate() != null) { // Check if the delegate node is valid
      collectOutcomes(map, dict, options, delegate); // Collect outcomes for the delegate node
    } 
  } // End of constructor

  private void collectOutcomes(FeatureFlags map, TreeNode5 dict, TreeNode4 options, Node2 tos) {
    List<Node2> cols = tos.collect(true, true, false, true); // Collect child columns for outcomes
    boolean leaf = false; // Initialize leaf status
    if (cols == null || cols.isEmpty()) { // Check if the collected columns are null or empty
      leaf = true; // Set leaf status to true if no columns are found
    } 
    if (leaf) { // Handle leaf column collection
      Score out = map.evaluateGroup(dict, options, tos); // Evaluate group for the leaf column
      this.outcomes.put(tos, out); // Store the outcome for the leaf column
      return; // Exit the function
    } 
    for (Node2 context : cols) { // Iterate through each child column
      DocKind kind = context.getDocKind(); // Retrieve the kind of the child column
      if (kind == DocKind.Control || kind == DocKind.Question) { // Check if the kind is control or question
        collectOutcomes(map, dict, options, context.getDelegate()); // Collect outcomes for control or question columns
        continue; // Continue to the next child column
      } 
      if (kind == DocKind.Reference) { // Check if the kind is reference
        collectNodeOutcomes(map, dict, options, context.getNodeView()); // Collect outcomes for reference nodes
      } 
    } 
  } // End of collectOutcomes

  private void collectNodeOutcomes(FeatureFlags map, TreeNode5 dict, TreeNode4 options, TreeNode3 node) {
    boolean leaf = false; // Initialize leaf status
    List<TreeNode3> children = node.getChildren(); // Retrieve children of the node
    if (children == null || children.isEmpty()) { // Check if the children list is null or empty
      leaf = true; // Set leaf status to true if no children are found
    } 
    if (leaf) { // Handle leaf node collection
      Score out = map.evaluateNode(dict, options, node); // Evaluate the state of the leaf node
      this.outcomes.put(node, out); // Store the outcome for the leaf node
      return; // Exit the function
    } 
    for (TreeNode3 child : children) { // Iterate through each child node
      collectNodeOutcomes(map, dict, options, child); // Collect outcomes for each child node
    } 
  } // End of collectNodeOutcomes

  public void applyOutcomes(BaseProcessor processor, TreeNode4 options) {
    BaseEvaluator rr = processor.getSelection(); // Retrieve the selection for the processor
    Topic tg = (rr == null) ? null : rr.getRule(); // Get topic from selection or set to null
    Layout dd = processor.getLayout(); // Retrieve the layout from the processor
    for (TreeItem dnx : this.outcomes.keySet()) { // Iterate through each tree item in outcomes
      Score qs = this.outcomes.get(dnx); // Get the score for the current tree item
      GroupNode2 topic = dnx.getDelegate(); // Retrieve the delegate from the tree item
      if (topic != null && topic.getRegistry() == tg) { // Check if the delegate matches the selected topic
        topic.applyStatus(rr, options, qs); // Apply status to the delegate based on selection and options
      } 
      processor.getDocument(); // Fetch the processor's document
      TreeNode3 node2 = dnx.getNodeView(); // Get node view from the current tree item
      if (node2 != null && dd != null) { // Check if node view from tree item is not null and layout is valid
        dd.propagate(node2, options, qs, false); // Propagate status through the layout
      } 
    } 
  } // End of applyOutcomes
} // End of OutcomeTable
