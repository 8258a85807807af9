/*
 * Holds one window for a Node2 entity. The constructor seeds a view map with the root evaluator
 * under its own key. show builds a frame around a DataTablePanel over that map and pushes the
 * frame onto WindowStack for the workspace. accept and dismiss report 1 or 0 to the optional
 * listener and then pop that stack, so they pair with the push done in show. Package-level static
 * helpers give other classes in the package the private title, frame, closing flag and actions.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class EntityWindow {
  private final Workspace project;
  private final BaseEvaluator root;
  /**
   * Starts with only the root evaluator, and show hands this same map instance to DataTablePanel.
   */
  private Map<TreeNode5, BaseEvaluator> viewsByKey;
  private final Node2 entity;
  private final IndexCallback listener;
  private final String title;
  private boolean closing;
  private JFrame frame;

  EntityWindow(Workspace project, BaseEvaluator root, Node2 entity, IndexCallback listener) {
    this.project = project;
    this.root = root;
    viewsByKey = new HashMap<>();
    viewsByKey.put(root.getKey(), root);
    this.entity = entity;
    this.listener = listener;
    title = entity.toString();
  }

  public void show(GraphicsConfiguration configuration) {
    frame = Messages.createFrame(entity.toString(), configuration);
    // The frame does nothing by default when closed, so the added ProjectCloseListener decides
    // what closing means.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new ProjectCloseListener(this, null));
    DataTablePanel panel = new DataTablePanel(project, viewsByKey, entity);
    frame.getContentPane().add(panel);
    frame.pack();
    WindowStack.push(project, frame);
  }

  private boolean isClosing() {
    return closing;
  }

  private void dismiss() {
    if (listener != null) listener.accept(0);
    WindowStack.pop(project);
  }

  private void accept() {
    if (listener != null) listener.accept(1);
    WindowStack.pop(project);
  }

  static boolean isClosingOf(EntityWindow window) {
    return window.isClosing();
  }

  static void acceptOf(EntityWindow window) {
    window.accept();
  }

  static String titleOf(EntityWindow window) {
    return window.title;
  }

  static JFrame frameOf(EntityWindow window) {
    return window.frame;
  }

  static void dismissOf(EntityWindow window) {
    window.dismiss();
  }
}
