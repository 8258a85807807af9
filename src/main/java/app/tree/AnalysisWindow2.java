/*
 * Builds and shows a window of result trees for one ResultTreeBuilder and ImpactMode: a File menu,
 * a toolbar whose buttons depend on mode, workspace fast mode and an expert flag, and either one
 * tree view or a tabbed set of views. show() builds the frame lazily on first use and then pushes
 * it onto WindowStack, and showView(root) also brings the tab for that attribute root to the
 * front. viewsByAttr holds every view created, keyed by attribute root, and the default view sits
 * under TreeNode4.NONE. The static accessors at the end give helper classes such as ExpandListener
 * read access to the builder, mode, workspace, frame and current view.
 */
package app.tree;

import java.awt.Container;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

class AnalysisWindow2 {
	private final Workspace workspace;
	private final ResultTreeBuilder builder;
	private final ImpactMode mode;
	private final JFrame owner;
	/**
	 * Maps each attribute root to its view. The default view, built with a null root, is stored
	 * under TreeNode4.NONE, and showView looks tabs up here.
	 */
	private final Map<TreeNode4, TreeTableView> viewsByAttr = new HashMap<>();

	/**
	 * True when the builder reports zero levels. In that case the default view goes straight into
	 * the content pane, and selectedView reads it from the map instead of from tabs.
	 */
	private boolean singleLevel;
	/**
	 * Stays null until the first show() call, which is what makes build() run only once.
	 */
	private JFrame frame;
	private JTabbedPane tabs;

	AnalysisWindow2(ResultTreeBuilder builder, ImpactMode mode, JFrame owner) {
		this.owner = owner;
		this.workspace = builder.getSession();
		this.builder = builder;
		this.mode = mode;
	}

	/**
	 * The first call focuses the workspace's current window and then builds the frame. Every call,
	 * including later ones, pushes the same frame onto WindowStack tagged with the builder.
	 */
	void show() {
		if (frame == null) {
			WindowStack.focusCurrent(workspace);
			build();
		}
		WindowStack.pushTagged(workspace, frame, builder);
	}

	/**
	 * Shows the window first, so that tabs and the map are filled. A null root is looked up as
	 * TreeNode4.NONE, the default view, and a root with no view leaves the current selection
	 * unchanged.
	 */
	public void showView(TreeNode4 root) {
		show();

		if (root == null) {
			root = TreeNode4.NONE;
		}

		TreeTableView view = viewsByAttr.get(root);
		if (view != null) {
			tabs.setSelectedComponent(view);
		}
	}

	private void build() {
		// Read once per build. A nonzero value changes which toolbar buttons are added and how the
		// views are laid out.
		int expert = ExtendedScoreEngine.getFlag();
		singleLevel = builder.getLevelCount() == 0;

		frame = Messages.createFrame(builder.getTitle(), owner.getGraphicsConfiguration());
		// The window does not close by itself; PanelCloseListener receives the close event and
		// decides what happens.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new PanelCloseListener(this));

		Container contentPane = frame.getContentPane();

		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);

		JMenu fileMenu = new JMenu(Messages.formatText(strings[9], TextCase.Sentence));
		menuBar.add(fileMenu);

		fileMenu.add(new ActionItem(this, strings[7]));
		fileMenu.add(new ActionItem(this, strings[5]));
		fileMenu.add(new ActionItem(this, strings[4]));

		if (PlatformFilter.isAltEnabled()) {
			fileMenu.add(new DebugItem(this));
		}

		fileMenu.add(new ExitItem(this));

		IntegerSpinner expand = new IntegerSpinner(1, 1);
		// Pinning the maximum size to the preferred size keeps the spinner from stretching across
		// the toolbar.
		expand.setMaximumSize(expand.getPreferredSize());
		// With no checkbox given, the listener expands rows of the builder's default view by the
		// spinner value alone.
		expand.addListener(new ExpandListener(this, expand, builder.getDefaultView(), null));

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(expand);
		toolBar.add(Box.createHorizontalGlue());

		// ModeButton is added only when the builder reports one or more levels.
		if (!singleLevel) {
			toolBar.add(new ModeButton(this));
			toolBar.add(Box.createHorizontalGlue());
		}

		// In fast mode, RISK gets a RiskButton and adds a ProfileButton only when the expert flag
		// is set. Every other mode gets the ProfileButton alone.
		if (workspace.isFastMode()) {
			if (mode == ImpactMode.RISK) {
				toolBar.add(new RiskButton(owner));
				if (expert != 0) {
					toolBar.add(new ProfileButton(owner, workspace));
				}
			} else {
				toolBar.add(new ProfileButton(owner, workspace));
			}
			toolBar.add(Box.createHorizontalGlue());
		}

		toolBar.add(new HelpButton(this));

		// IMPACT always gets the strings[0]/strings[2] button and adds the strings[3]/strings[10]
		// button when the expert flag is set. Other modes get only the strings[3]/strings[10]
		// button.
		if (mode == ImpactMode.IMPACT) {
			toolBar.add(ButtonFactory.createButton(strings[0], strings[2]));
			if (expert != 0) {
				toolBar.add(ButtonFactory.createButton(strings[3], strings[10]));
			}
		} else {
			toolBar.add(ButtonFactory.createButton(strings[3], strings[10]));
		}

		contentPane.add(toolBar, strings[8]);

		// Roots are read up front so that one extra tab can be made per root after the default
		// tab.
		ModuleLoader loader = workspace.getModuleLoader();
		List<TreeNode4> roots = loader.getRootNodes();
		TreeTableView view = new TreeTableView(builder, mode, null);
		viewsByAttr.put(TreeNode4.NONE, view);

		// With a single level and the expert flag at zero, the frame is finished here with no tab
		// pane. Otherwise the code goes on to the tabbed layout.
		if (singleLevel) {
			contentPane.add(view, strings[6]);

			if (expert == 0) {
				WindowUtils.initFrame(frame);
				return;
			}
		}

		tabs = new JTabbedPane();
		contentPane.add(tabs, strings[1]);

		// The default view is always the first tab, followed by one tab per loader root in list
		// order.
		tabs.addTab(Messages.getText(strings[11]), view);

		for (TreeNode4 root : roots) {
			view = new TreeTableView(builder, mode, root);
			viewsByAttr.put(root, view);
			tabs.addTab(root.getLabel(), view);

			if (expert != 0) {
				return;
			}
		}

		// Runs only after every root tab has been added.
		WindowUtils.initFrame(frame);
	}

	/**
	 * The cast holds because every tab added in build() is a TreeTableView.
	 */
	private TreeTableView selectedView() {
		if (singleLevel) {
			return viewsByAttr.get(TreeNode4.NONE);
		}
		return (TreeTableView) tabs.getSelectedComponent();
	}

	static ResultTreeBuilder getBuilder(AnalysisWindow2 panel) {
		return panel.builder;
	}

	static ImpactMode getMode(AnalysisWindow2 panel) {
		return panel.mode;
	}

	static Workspace getWorkspace(AnalysisWindow2 panel) {
		return panel.workspace;
	}

	static TreeTableView getSelectedView(AnalysisWindow2 panel) {
		return panel.selectedView();
	}

	static JFrame getFrame(AnalysisWindow2 panel) {
		return panel.frame;
	}

	/**
	 * Filled once by the static initializer below. The indices are used for menu text, action
	 * names, button arguments and content-pane constraints.
	 */
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[12];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 9;
		int pos = -1;
		int key = 105;
		boolean lastPart = false;
		// Each pass takes chunkLength characters after pos and XORs each one with key combined
		// with one of seven masks picked by index mod 7. It then reads the next chunk length from
		// the character that follows the chunk. When the first data runs out, it switches once to
		// a second data string with its own key and starting length.
		while (true) {
			if (data.isEmpty()) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 48;
					break;
				case 4:
					mask = 23;
					break;
				case 5:
					mask = 90;
					break;
				default:
					mask = 86;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 16;
			pos = -1;
			key = 27;
			lastPart = true;
		}
		strings = decoded;
	}
}
