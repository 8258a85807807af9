package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Frame with two filter trees side by side.
 * 
 */
public final class MainWindow3 {

  /** The document list. */
  private final ProjectModel dataSource;

  /** The callback. */
  private final IndexCallback callback;

  /** The workspace. */
  private final Workspace context;

  /** The settings. */
  private final RiskCache settings;

  /** The parent frame. */
  private final JFrame frame;

  /** The left hand tree. */
  private final ExpandingTree leftTree;

  /** The selected items. */
  private final Set<TreeNode6> selectedItems = new HashSet<TreeNode6>();

  /** The right hand tree. */
  private final ExpandingTree rightTree;

  /** The selected nodes. */
  private final Set<Asset> selectedNodes = new HashSet<Asset>();

  /** The left panel. */
  private FilterPanel leftPanel;

  /** The right panel. */
  private FilterPanel rightPanel;

  /** 
   * Creates a filter frame.
   * 
   * @param context  the workspace.
   * @param callback  the refresh callback.
   * @param title  the title.
   * @param configuration  the graphics configuration.
   */
  public MainWindow3(
      final Workspace context, 
      final IndexCallback callback, 
      final String title, 
      final GraphicsConfiguration configuration) {

    super();
    this.context = context;
    int popupMask = AbstractItem.getFlagMask();
    this.callback = callback;
    this.dataSource = context.getDocumentList();
    this.settings = context.getRenderer();
    this.settings.refresh();

    this.frame = Messages.createFrame(title, configuration);
    this.frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.frame.addWindowListener(new CloseDelegateListener(this, null));
    Container content = this.frame.getContentPane();

    DefaultMutableTreeNode root = SheetTreeBuilder.buildTree(context);
    this.leftTree = new ExpandingTree(context, root);
    ClassNodeFilter filter = new ClassNodeFilter(
        Cell4.class, Attributes.class, TreeItem2.class);
    this.leftTree.setNodeFilter(filter);
    this.leftTree.addMouseListener(new TreeMouseListener(this, null));
    this.leftTree.setCellRenderer(new TreeCellLabelRenderer(context));

    Box leftBox = Box.createVerticalBox();
    JToolBar itemToolBar = new JToolBar();
    itemToolBar.setFloatable(false);
    IntegerSpinner spinner = new IntegerSpinner(
        1, 1);
    spinner.setMaximumSize(spinner.getPreferredSize());
    String[]strings = MainWindow3.strings;
    JCheckBox checkBox = new JCheckBox(strings[0]);
    SelectionRefresher listener = new SelectionRefresher(
        spinner, this.leftTree, null, checkBox);
    spinner.addRefresher(listener);
    checkBox.addItemListener(listener);
    itemToolBar.add(spinner);
    itemToolBar.add(checkBox);

    itemToolBar.add(Box.createHorizontalGlue());
    itemToolBar.add(new ExpandAction(this));
    leftBox.add(itemToolBar);
    leftBox.add(new JScrollPane(this.leftTree));

    root = this.buildCategoryTree();
    this.rightTree = new ExpandingTree(context, root);
    this.rightTree.addMouseListener(new TreeClickListener(this.rightTree));
    this.rightTree.setCellRenderer(new TreeCellLabelRenderer(context));

    Box rightBox = Box.createVerticalBox();
    JToolBar typeToolBar = new JToolBar();
    typeToolBar.setFloatable(false);
    spinner = new IntegerSpinner(
        1, 1);
    spinner.setMaximumSize(spinner.getPreferredSize());
    spinner.addRefresher(new SelectionRefresher(
        spinner, this.rightTree));
    typeToolBar.add(spinner);

    typeToolBar.add(Box.createHorizontalGlue());
    typeToolBar.add(new CollapseAction(this));
    rightBox.add(typeToolBar);
    rightBox.add(new JScrollPane(this.rightTree));

    this.leftPanel  = new FilterPanel(
        leftBox, 
        this.leftTree, 
        Messages.getText(strings[1]), 
        this.frame);
    this.rightPanel = new FilterPanel(
        rightBox, 
        this.rightTree, 
        Messages.getText(strings[5]), 
        this.frame);
    JSplitPane splitPane = new JSplitPane(
        JSplitPane.HORIZONTAL_SPLIT, leftBox, rightBox);
    final String target2 = strings[2];
    content.add(splitPane, target2);     
    itemToolBar = new JToolBar();
    itemToolBar.setFloatable(false);

    itemToolBar.add(Box.createHorizontalGlue());
    itemToolBar.add(new RefreshAction(this));
    itemToolBar.add(ButtonFactory.createButton(
        strings[6], strings[4]));
    final String source3 = strings[3];
    content.add(itemToolBar, source3);

    WindowUtils.place(this.frame);
    splitPane.setDividerLocation(this.frame.getWidth() / 2);
 
    WindowStack.push(this.context, this.frame);
    if ((popupMask ) != 0) {
      Messages.setArguments(new String[3]);
    }
  }

  /**
   * Create right hand tree standard.
   * 
   * @return the root node of the right hand tree.
   */
  private DefaultMutableTreeNode buildCategoryTree() {
    int refreshMask = AbstractItem.getFlagMask();
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(
        AssetCatalog.name);
    Iterator iterator = AssetCatalog.getRoots().iterator();
    int winMask = refreshMask;
    while (iterator.hasNext()) {
      Asset child = (Asset) iterator.next();
      if (this.context.isReachable(child)) {
        root.add(this.buildNode(child));
      }
      if ((winMask | refreshMask) != 0) {
        break;
      }
    }
    return root;
  }

  /**
   * Build a fresh tree below a node.
   *
   * @param local  the node.
   * 
   * @return the node extended by its descendants.
   */
  private DefaultMutableTreeNode buildNode(final Asset local) {
    int textMask = AbstractItem.getFlag();
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(local);
    Iterator iterator = local.getChildren().iterator();
    while (iterator.hasNext()) {
      Asset descendant = (Asset) iterator.next();
      if (this.context.isReachable(descendant)) {
        node.add(this.buildNode(descendant));
      }
      if (textMask == 0) {
        break;
      }
    }
    return node;
  }

  /**
   * Returns the cell of a tree item.
   * 
   * @param object  the object.
   * 
   * @return the cell, or {@code null} if the object is no tree item.
   */
  private Cell4 toItem(final Object object) {
    try {
      TreeItem2 item = (TreeItem2) object;
      return item.getCell();
    } catch (Exception exception) {
    }
    return null;
  }

  /** 
   * Change the filters. 
   */
  private void refresh() {
    this.leftPanel.apply();
    this.rightPanel.apply();
    if (this.callback != null) {
      this.callback.accept(0);
    }
    WindowStack.pop(this.context);
  }

  /**
   * Remember the selected items.
   */
  private void collectSelectedItems() {
    this.selectedItems.clear();
    TreePath[] paths = this.leftTree.getSelectionPaths();
    int refreshMask = AbstractItem.getFlag();
    if (paths == null || (paths.length == 0)) {
      return;
    }
    int buttonMask = refreshMask;
    for (TreePath path : paths) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
          path.getLastPathComponent();
      Object item = node.getUserObject();
      if (item instanceof TreeNode6) {
        this.selectedItems.add((TreeNode6) item);
      }
      if ((buttonMask & refreshMask) == 0) {
        break;
      }
    }
  }

  /**
   * Collect selected node paths.
   */
  private void collectSelectedNodes() {
    this.selectedNodes.clear();
    int refreshMask = AbstractItem.getFlag();
    TreePath[] paths = this.rightTree.getSelectionPaths();
    if (paths == null || (paths.length == 0)) {
      return;
    }
    int winMask = refreshMask;
    for (TreePath path : paths) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
          path.getLastPathComponent();
      Object leaf = node.getUserObject();
      if (leaf instanceof Asset) {
        this.addSelectedNode((Asset) leaf);
      }
      if (winMask == 0) {
        break;
      }
    }
  }

  /**
   * Remember a selected node.
   *
   * @param parameter  the parameter object.
   */
  private void addSelectedNode(final Asset parameter) {
    this.selectedNodes.add(parameter);
  }

  /**
   * Collects the selected nodes of a window.
   *
   * @param window  the window.
   */
  static void updateSelectedNodes(final MainWindow3 window) {
    window.collectSelectedNodes();
  }

  /**
   * Returns the left hand tree of a window.
   *
   * @param window  the window.
   *
   * @return the tree.
   */
  static ExpandingTree getLeftTree(final MainWindow3 window) {
    return window.leftTree;
  }

  /**
   * Returns the document list of a window.
   *
   * @param window  the window.
   *
   * @return the document list.
   */
  static ProjectModel getDataSource(final MainWindow3 window) {
    return window.dataSource;
  }

  /**
   * Returns the selected nodes of a window.
   *
   * @param window  the window.
   *
   * @return the selected nodes.
   */
  static Set<Asset> getSelectedNodes(final MainWindow3 window) {
    return window.selectedNodes;
  }

  /**
   * Returns the settings of a window.
   *
   * @param window  the window.
   *
   * @return the settings.
   */
  static RiskCache getSettings(final MainWindow3 window) {
    return window.settings;
  }

  /**
   * Collects the selected items of a window.
   *
   * @param window  the window.
   */
  static void updateSelectedItems(final MainWindow3 window) {
    window.collectSelectedItems();
  }

  /**
   * Returns the right hand tree of a window.
   *
   * @param window  the window.
   *
   * @return the tree.
   */
  static ExpandingTree getRightTree(final MainWindow3 window) {
    return window.rightTree;
  }

  /**
   * Returns the selected items of a window.
   *
   * @param window  the window.
   *
   * @return the selected items.
   */
  static Set<TreeNode6> getSelectedItems(final MainWindow3 window) {
    return window.selectedItems;
  }

  /**
   * Returns the workspace of a window.
   *
   * @param window  the window.
   *
   * @return the workspace.
   */
  static Workspace getContext(final MainWindow3 window) {
    return window.context;
  }

  /**
   * Applies the filters of a window.
   *
   * @param window  the window.
   */
  static void applyFilters(final MainWindow3 window) {
    window.refresh();
  }

  /**
   * Returns the cell of a tree item.
   *
   * @param window  the window.
   * @param object  the object.
   *
   * @return the cell, or {@code null}.
   */
  static Cell4 itemOf(final MainWindow3 window, final Object object) {
    return window.toItem(object);
  }

  /**
   * Returns the frame of a window.
   *
   * @param window  the window.
   *
   * @return the frame.
   */
  static JFrame getFrame(final MainWindow3 window) {
    return window.frame;
  }

  private static final String[] strings;

  // strings are stored as length-prefixed chunks, each xor-masked
  static {
    String[] strs = new String[7];
    int count = 0;
    String[] sources = {"", ""};
    int[] firstLengths = {2, 6};
    int[] keys = {106, 40};
    int[] mask = {16, 83, 50, 118, 127, 118, 112};
    for (int pass = 0; pass < sources.length; pass++) {
      String buff = sources[pass];
      int len = buff.length();
      int chunkLength = firstLengths[pass];
      int pos = 0;
      while (true) {
        if (buff.isEmpty()) break;
        char[] chunkChars = buff.substring(pos, pos + chunkLength).toCharArray();
        int k = 0;
        do {
          chunkChars[k] = (char) (chunkChars[k] ^ (keys[pass] ^ mask[k % 7]));
          k++;
        } while (k < chunkChars.length);
        strs[count++] = new String(chunkChars).intern();
        pos += chunkLength;
        if (pos >= len) {
          break;
        }
        chunkLength = buff.charAt(pos);
        pos++;
      }
    }
    strings = strs;
  }
}
