package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AnalysisWindow {

  private final Workspace owner;

  private Map<TreeNode5, Layout> nodeViews;

  private final IndexCallback listener;

  private final String title;

  private boolean finished;

  private final TreeNode3 root;

  private JFrame frame;

  public AnalysisWindow(Workspace owner, Layout nodeView, TreeNode3 root, IndexCallback listener) {
    this.owner = owner; // Set the owner of this analysis window
    this.nodeViews = new HashMap<TreeNode5, Layout>(); // Initialize the map for node views
    this.nodeViews.put(nodeView.getRegistry(), nodeView); // Store the register and node view in the map
    this.root = root; // Set the root tree node
    this.listener = listener; // Set the listener
    this.title = root.toString(); // Set the title of the window based on the root
  } // End of constructor

  public void show(GraphicsConfiguration gc) {
    this.frame = Messages.createFrame(root.toString(), gc); // Create a new frame for the analysis
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); // Set default close operation
    frame.addWindowListener(new ConfirmQuitListener(this, null)); // Add window listener for close events
    EntryTablePanel etp = new EntryTablePanel(owner, nodeViews, root); // Create a panel for entry table
    frame.getContentPane().add(etp); // Add the entry table panel to the content pane
    frame.pack(); // Pack the frame to fit the components
    WindowStack.push(owner, frame); // Push the frame onto the window stack
  } // End of show

  private boolean isFinished() {
    return finished; // Return the finished
  }

  private void cancel() {
    if (listener != null) { // Check if a listener is set
      listener.accept(1); // Notify the listener with code 1
    } 
    WindowStack.pop(owner); // Remove the window from the stack
  } // End of cancel

  private void close() {
    if (listener != null) { // Check if a listener is set
      listener.accept(0); // Notify the listener with code 0
    } 
    WindowStack.pop(owner); // Remove the window from the stack
  } // End of close

  static boolean getFinished(AnalysisWindow ac){
	    return ac.isFinished();
	  }

  static void runCancel(AnalysisWindow ac){
	    ac.cancel();
	  }

  
  static String getTitle(AnalysisWindow ac){
	    return ac.title;
	  }

  
  static JFrame getFrame(AnalysisWindow ac){
	    return ac.frame;
	  }

  static void runClose(AnalysisWindow ac){
	    ac.close();
	  }
    
} // End of AnalysisWindow
