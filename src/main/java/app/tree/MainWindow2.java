/*
 * Builds a Swing frame for browsing a workspace's items through record-table panels. The
 * constructor assembles the menu, a toolbar of navigation buttons with their actions and optional
 * run and zoom controls. It then calls populateTabs, centers the frame and pushes it onto the
 * workspace's window stack. populateTabs creates one ChainBuilder that every panel shares. With
 * mode 0 a single RecordTablePanel sits directly in the content pane; otherwise a JTabbedPane
 * holds one panel per module attribute plus fixed extra tabs. The private helpers find the current
 * panel to save, write or export its entries, and close reports code 0 to the parent callback
 * before popping the window stack.
 */
package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class MainWindow2 implements IndexCallback {
  /**
   * True when Workspace.isUnrestricted reports false for the project; fixed at construction.
   */
  private final boolean readOnly;
  /**
   * True only for mode 0. It decides whether tabs is created, so tabs stays null whenever this is
   * true.
   */
  private final boolean singleTab;

  private final IndexCallback parent;
  /**
   * Caller-supplied items; when null, populateTabs falls back to every item in the workspace
   * options.
   */
  private final List<Item> preset;
  private final Workspace project;

  private final Container contentPane;
  /**
   * Created in the constructor only in multi-tab mode, before populateTabs fills it.
   */
  private JTabbedPane tabs;
  private final String title;
  /**
   * One filter shared by the four NavButtons and the CandidateFilter built in populateTabs.
   */
  private final ItemFilter settings;

  private final NavButton navBack;
  private final NavButton navForward;
  private final NavButton navUp;
  private final NavButton navHome;

  private JButton runButton;

  /**
   * Replaced on every populateTabs call; all panels created in that call share it.
   */
  private ChainBuilder controller;
  private JFrame frame;

  public MainWindow2(Workspace project, int mode, IndexCallback parent, List<Item
      > items, String title, GraphicsConfiguration configuration) {
    // Read once; several branches below and in the helpers depend on whether it is null.
    String pendingTag = RankedIndex.getPendingTag();
    this.project = project;
    this.singleTab = (mode == 0);
    this.parent = parent;
    this.preset = items;
    this.readOnly = (!Workspace.isUnrestricted(project));
    this.title = title;
    this.frame = Messages.createFrame(this.title, configuration);
    // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing disposes the frame while
    // WindowCloseDelegate receives the window events.
    this.frame.setDefaultCloseOperation(2);
    this.frame.addWindowListener(new WindowCloseDelegate(this));
    this.contentPane = this.frame.getContentPane();
    // Must exist before the NavButtons, which take it as an argument.
    this.settings = new ItemFilter(project);
    this.navBack = new NavButton(this, this.settings, 1, false);
    this.navForward = new NavButton(this, this.settings, 2, false);
    this.navUp = new NavButton(this, this.settings, 3, false);
    this.navHome = new NavButton(this, this.settings, 4, false);
    JMenuBar menuBar = new JMenuBar();
    this.frame.setJMenuBar(menuBar);
    // Menu titles and layout constraints are looked up by index in the static labels table.
    String[] menuLabels = labels;
    JMenu menu = new JMenu(Messages.localize(menuLabels[2], 
          TextCase.Sentence));
    menuBar.add(menu);
    menu.add(new NewWindowAction(this));
    menu.add(new OpenAction(this));
    // The export entry appears only when the package named by label 3 is enabled.
    if (PlatformFilter.isPackageEnabled(menuLabels[3])) {
      menu.add(new ExportAction(this));
   }
    menu.add(new SaveAction(this));
    if (PlatformFilter.isAltEnabled())
      menu.add(new DebugAction(this)); 
    menu.add(new ExitAction(this));
    // Each navigation action precedes its NavButton, separated by 5-pixel struts; the glue pushes
    // the later controls to the right.
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    toolBar.add(new NavBackAction(this));
    toolBar.add(this.navBack);
    toolBar.add(Box.createHorizontalStrut(5));
    toolBar.add(new NavForwardAction(this));
    toolBar.add(this.navForward);
    toolBar.add(Box.createHorizontalStrut(5));
    toolBar.add(new NavUpAction(this));
    toolBar.add(this.navUp);
    toolBar.add(Box.createHorizontalStrut(5));
    toolBar.add(new NavHomeAction(this));
    toolBar.add(this.navHome);
    toolBar.add(Box.createHorizontalGlue());
    // The run button exists only when several tabs are shown.
    if (!this.singleTab) {
      this.runButton = new JButton(new RunAction(this));
      toolBar.add(this.runButton);
      toolBar.add(Box.createHorizontalGlue());
    } 
    if (this.project.isFastMode()) {
      toolBar.add(new ZoomAction(this.frame));
      toolBar.add(Box.createHorizontalGlue());
    } 
    toolBar.add(new HelpAction(this));
    String[] barLabels = labels;
    toolBar.add(ButtonFactory.createButton(barLabels[4], barLabels[8]));
    // The label entry is passed as the layout constraint for the toolbar.
    this.contentPane.add(toolBar, barLabels[7]);
    if (!this.singleTab) {
      this.tabs = new JTabbedPane();
      this.contentPane.add(this.tabs, barLabels[1]);
    } 
    // Runs after the content pane and, in multi-tab mode, tabs exist, because it fills one of
    // them.
    populateTabs();
    WindowUtils.centerOnScreen(this.frame);
    // Pushed here and popped in close, so each frame must close once to keep the stack balanced.
    WindowStack.push(this.project, this.frame);

    if (pendingTag != null)
      Messages.prepare(new String[1]); 
  }

  private void close() {
    // The parent is told before this frame leaves the window stack.
    if (this.parent != null)
      this.parent.accept(0); 
    WindowStack.pop(this.project);
  }

  /**
   * Any code passed to this window is ignored.
   */
  @Override
  public void accept(int code) {
  }

  private void populateTabs() {
    String pendingTag = RankedIndex.getPendingTag();
    List<TreeNode4> list = this.project.getModuleLoader().getAttributes();
    Item[] items;
    // The preset list wins over the workspace's full item list.
    if (this.preset == null) {
      items = this.project.getOptions().getAllItems();
      if (pendingTag != null)
        items = this.preset.toArray(new Item[0]);
    } else {
      items = this.preset.toArray(new Item[0]);
    } 
    CandidateFilter candidateFilter = new CandidateFilter(this.project, items, 
        this.settings);
    this.controller = new ChainBuilder(this.project, this, candidateFilter);
    // In single-tab mode the scan removes earlier RecordTablePanel children from the content pane,
    // then adds one fresh panel with no attribute.
    if (this.singleTab) {
      int count = this.contentPane.getComponentCount();
      int index = 0;
      while (true) {
        scan: {
          if (index < count) {
            Component child = this.contentPane.getComponent(index);
            if (pendingTag != null)
              break scan; 
            if (child instanceof RecordTablePanel)
              this.contentPane.remove(index); 
            index++;
            if (pendingTag == null)
              continue; 
          } 
          this.contentPane.add(new RecordTablePanel(this.controller, null), labels[9]);
        }
        if (pendingTag != null)
          break;
        return;
      } 
    } 
    // Rebuilds the tabs from scratch: first a panel with no attribute, then one per module
    // attribute, then the selectable and filter tabs.
    this.tabs.removeAll();
    this.tabs.addTab(Messages.lookup(labels[5]), new RecordTablePanel(this.controller, null));
    Iterator<TreeNode4> iterator = list.iterator();
    while (true) {
      if (iterator.hasNext()) {
        TreeNode4 attribute = iterator.next();
        this.tabs.addTab(attribute.getName
            (), new RecordTablePanel(this.controller, attribute));
        if (pendingTag != null)
          break; 
        if (pendingTag == null)
          continue; 
      }
      this.tabs.addTab(Messages.lookup(labels[0]), new SelectableTablePanel(this.controller));
      this.tabs.addTab(Messages.lookup(labels[6]), new FilterTablePanel(this.controller));
      // Selects the last tab, the filter tab; with three attributes there are 1 + 3 + 2 = 6 tabs,
      // so index 5 is chosen.
      this.tabs.setSelectedIndex(this.tabs.getTabCount() - 1);
      break;
    } 
    // The cast assumes the selected component is a RecordTablePanel; switching tabs refreshes the
    // newly shown panel.
    this.tabs.addChangeListener(event -> ((RecordTablePanel)this.tabs
        .getSelectedComponent()).refresh());
  }

  /**
   * Returns the first RecordTablePanel child in single-tab mode, otherwise the selected tab when
   * it is a RecordTablePanel, and null when neither is found.
   */
  private RecordTablePanel getCurrentPanel() {
    String pendingTag = RankedIndex.getPendingTag();
    if (this.singleTab) {
      int count = this.contentPane.getComponentCount();
      int index = 0;
      while (index < count) {
        Component child = this.contentPane.getComponent(index);
        if (pendingTag != null)
          return null; 
        if (child instanceof RecordTablePanel)
          return (RecordTablePanel)child; 
        index++;
        if (pendingTag != null)
          break; 
      } 
      if (pendingTag == null)
        return null; 
    } 
    Component component = this.tabs.getSelectedComponent();
    if (component instanceof RecordTablePanel)
      return (RecordTablePanel)component; 
    return null;
  }

  /**
   * Selects the current tab's attribute in a chain built from the controller, then refreshes that
   * tab; any exception is passed to AppLog.wrap instead of propagating.
   */
  private void saveCurrent() {
    try {
      RecordTablePanel patternTable = (RecordTablePanel)this.tabs.getSelectedComponent();
      TreeNode4 attribute = patternTable.getSettings();
      this.controller.buildChain().select(attribute);
      patternTable.refresh();
    } catch (Exception exception) {
      AppLog.wrap(exception);
    } 
  }

  /**
   * In single-tab mode every RecordTablePanel child writes to the writer; in tabbed mode only the
   * selected tab writes.
   */
  private void writeTo(PrintWriter printWriter) {
    String pendingTag = RankedIndex.getPendingTag();
    if (this.singleTab) {
      int count = this.contentPane.getComponentCount();
      int index = 0;
      while (index < count) {
        Component child = this.contentPane.getComponent(index);
        if (pendingTag != null)
          return; 
        if (child instanceof RecordTablePanel)
          ((RecordTablePanel)child).writeTo(printWriter); 
        index++;
        if (pendingTag != null)
          break; 
      } 
      if (pendingTag == null)
        return; 
    } 
    Component component = this.tabs.getSelectedComponent();
    if (component instanceof RecordTablePanel) {
      RecordTablePanel patternTable = (RecordTablePanel)component;
      patternTable.writeTo(printWriter);
    } 
  }

  /**
   * Exports the current panel's entries through ProjectExporter.writeViews; nothing is written
   * when there is no current panel.
   */
  private void applyAction(CompactMarkupWriter htmlWriter) {
    RecordTablePanel patternTable = getCurrentPanel();
    if (patternTable != null) {
      List<ActiveRecord> list = patternTable.getEntries();
      ProjectExporter.writeViews((RecordWriter)htmlWriter, this.project, (Iterable)list, 
          (List)null);
    } 
  }

  public String getTitle() {
    return this.title;
  }

  /**
   * Ten entries filled once by the static initializer below and indexed by the window code.
   */
  private static final String[] labels;

  // Decodes the label table from two packed blobs of length-prefixed, XOR-masked strings.
  static  {
    String[] decoded = new String[10];
    int count = 0;
    String s = "";
    int length = "".length();
    // Holds the length of the next string; each length is stored as one char just before its
    // string's characters.
    char c = '\016';
    int pos = -1;
    int key = 119;
    boolean lastBlob = false;
    // Each character is XORed with the key combined with a seven-entry mask that cycles by
    // character position.
    int[] mask = {26, 56, 69, 8, 75, 106, 110};
    while (true) {
      if (s.isEmpty()) break;
      pos++;
      char[] chars = s.substring(pos, pos + c).toCharArray();
      int n = 0;
      do {
        chars[n] = (char)(chars[n] ^ (key ^ mask[n % 7]));
        n++;
      } while (n < chars.length);
      decoded[count++] = new String(chars).intern();
      // Moves past the decoded string; if the blob continues, the char there is the next string's
      // length.
      if ((pos += c) < length) {
        c = s.charAt(pos);
        continue;
      } 
      // After the first blob the same loop runs once more over a second blob with its own key and
      // first length, so both blobs together must fit in the ten slots.
      if (lastBlob)
        break;
      s = "";
      length = "".length();
      c = '\026';
      pos = -1;
      key = 79;
      lastBlob = true;
    } 
    labels = decoded;
  }
}
