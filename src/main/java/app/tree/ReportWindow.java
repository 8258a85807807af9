/*
 * Builds a Swing report frame for a ResultTreeBuilder the first time a scenario is selected, and
 * reuses it after that. The frame gets a File menu, a toolbar whose buttons depend on fast mode
 * and the ImpactMode, and one TableView tab per flagged SymbolEntry of the session Workspace. Each
 * selectScenario call registers the frame with WindowStack again and switches to the tab mapped to
 * the requested entry. The static accessors give the package's action and listener classes the
 * context, mode, workspace, frame and current tab.
 */
package app.tree;

import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

// Report window holding one tab per flagged entry of the workspace.

class ReportWindow {

    private final ResultTreeBuilder context;
    private final ImpactMode mode;
    private JFrame window;
    private JTabbedPane tabs;
    /**
     * Filled only in build, so an entry flagged after the frame exists has no tab, and
     * selectScenario leaves the current selection unchanged for it.
     */
    private final Map<SymbolEntry, TableView> tabContents = new HashMap<>();
    private final Workspace model;

    private final JFrame owner;

     ReportWindow(ResultTreeBuilder context, ImpactMode mode, JFrame parent) {
        this.owner = parent;

        this.context = context;
        this.mode = mode;

        this.model = context.getSession();
    }

    /**
     * focusCurrent runs only before the first build, but pushTagged runs on every call, so a
     * reused frame is pushed again each time.
     */
    private void ensureBuilt()  {

         if(window == null) {
             WindowStack.focusCurrent(model);
            build();
         }

	WindowStack.pushTagged(model, window, context);

    }

    void selectScenario(SymbolEntry t) {
    	ensureBuilt();

    	final TableView  c = tabContents.get(t);
        if(c != null) {
            tabs.setSelectedComponent(c);
        }
    }

    private void build() {

        // Reads the parent's graphics configuration, so the parent passed to the constructor must
        // be non-null.
        window = Messages.createFrame(context.getTitle(), owner.getGraphicsConfiguration());

        // Closing is left to DialogCloseListener; without this the JFrame default would hide the
        // frame before the listener could act.
        window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new DialogCloseListener(this));

        Container pane = window.getContentPane();

        JMenuBar menuBar = new JMenuBar();
        window.setJMenuBar(menuBar);

        JMenu fileMenu = new JMenu(Messages.format(strings[5], TextCase.Sentence));
        menuBar.add(fileMenu);

        fileMenu.add(new ReportNamedAction(this, strings[8]));
        fileMenu.add(new ReportNamedAction(this, strings[7]));
        fileMenu.add(new ReportNamedAction(this, strings[2]));

        if(PlatformFilter.isAltEnabled())	{
            fileMenu.add(new ReportAltAction(this));
        }

        fileMenu.add(new ReportMenuAction(this));

        JToolBar tools = new JToolBar();
        tools.setFloatable(false);
        tools.add(Box.createHorizontalGlue());

        // In fast mode one extra button sits between two glues, which places it mid-toolbar; the
        // remaining buttons follow at the right end.
        if(model.isFastMode()) {

            if(mode == ImpactMode.RISK)    {
                tools.add(new RiskToolButton(owner));
            }
            else    {
                tools.add(new WorkspaceToolButton(owner, model));
            }

            tools.add(Box.createHorizontalGlue());

        }

        tools.add(new ReportToolButton(this));

        if(mode == ImpactMode.IMPACT) {
        	tools.add(ButtonFactory.create(strings[3], strings[1]));
        }   else    {
        	tools.add(ButtonFactory.create(strings[6], strings[4]));
        }

        pane.add(tools, strings[0]);

        tabs = new JTabbedPane();
        pane.add(tabs, strings[9]);

        // Tabs follow the iteration order of getFlaggedItems. A repeated entry would add a second
        // tab but replace the map value, so selectScenario would pick the later tab.
        for(SymbolEntry t: model.getFlaggedItems()) {
                TableView  c = new TableView(context, mode, t);
                tabContents.put(t, c);
                tabs.addTab(t.getPrefix(), c);
        }

        WindowUtils.center(window);
    }

    /**
     * The cast holds because build adds only TableView tabs; this needs build to have run, since
     * tabs is null before that.
     */
    private TableView getSelectedTab()	{
        return (TableView) tabs.getSelectedComponent();
    }

    static ResultTreeBuilder contextOf(ReportWindow view) {   return view.context;  }
    static ImpactMode modeOf(ReportWindow view) {   return view.mode;  }
    static Workspace modelOf(ReportWindow view) {   return view.model;  }
    static JFrame windowOf(ReportWindow view) {   return view.window;  }
    static TableView selectedTabOf(ReportWindow view) {   return view.getSelectedTab();  }

  private static final String[] strings;
  static {
    final String[] b2 = new String[10];
    int i = decode(b2, 0, "", 5, 88);
    decode(b2, i, "", 4, 56);
    strings = b2;
  }

  // The first chunk has the given length; every later chunk is preceded by a char holding its length.
  private static int decode(String[] out, int index, String packed, int firstLength, int key) {
    final int[] mask = {58, 4, 66, 22, 14, 3, 92};
    int length = packed.length();
    int count = firstLength;
    int c = -1;
    while (true) {
        if (packed.isEmpty()) return index;
        c++;
        final char[] g = packed.substring(c, c + count).toCharArray();
        int k = 0;
        do {
            g[k] = (char) (g[k] ^ (key ^ mask[k % 7]));
            k++;
        } while (k < g.length);
        out[index++] = new String(g).intern();
        if ((c += count) >= length) {
            return index;
        }
        count = packed.charAt(c);
    }
  }
}
