package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

public class DataBrowserFrame implements Lifecycle
{
	private final boolean              readOnly;
	private final Workspace            project;
	private final AssignmentIndex      model;
	private final String               title;
	private final JFrame               frame;
	private       boolean              disposed = false;
	private       boolean              changed;
	private final IndexCallback        listener;
	private       RowSelectTree        tree;
	private       JTable               table;
	private       AssignmentTableModel tableModel;
	private final NewItemAction        newAction;
	private final RemoveItemAction     removeAction;
	private final RenameItemAction     renameAction;
	private       JScrollPane          scrollPane;
	private final TableCellAccessor    valueAccessor;
	private static boolean             testMode;

	private static final String[] messages;

	static
	{
		setTestMode(false);

		String[] decoded = new String[8];
		int      count   = decodeSegment("", '\u0006', 127, decoded, 0);
		decodeSegment("", '\u0005', 18, decoded, count);
		messages = decoded;
	}

	public DataBrowserFrame(
		Workspace project, IndexCallback listener, String title,
		GraphicsConfiguration configuration)
	{
		boolean backup = isTestMode();

		changed       = false;
		this.project  = project;
		this.listener = listener;

		readOnly = !Workspace.isUnrestricted(project);

		project.getDocumentList().refresh();
		model = new AssignmentIndex(project);

		this.title = title;
		frame      = Messages.createFrame(this.title, configuration);

		frame.setDefaultCloseOperation(0);
		frame.addWindowListener(new ConfirmDiscardListener(this, null));

		Container root = frame.getContentPane();

		if (model.getItems().size() == 0)
		{
			NameNode2 base = AppRegistry.getStore().getBaseNode();

			ErrorDialogs.showWarningFor(
				this.title, project,
				String.format(messages[6], base.getFullName()));
		}

		valueAccessor = new TableValueAdapter(this, null);
		newAction     = new NewItemAction(this);
		removeAction  = new RemoveItemAction(this);
		renameAction  = new RenameItemAction(this);

		if (!readOnly)
		{
			JMenuBar bar = new JMenuBar();
			frame.setJMenuBar(bar);

			JMenu file = new JMenu(Messages.format(messages[4], TextCase.Sentence));
			bar.add(file);
			file.add(newAction);
			file.add(removeAction);

			JMenu edit = new JMenu(Messages.format(messages[0], TextCase.Sentence));
			bar.add(edit);
			edit.add(new MenuActionOne(this));
			edit.add(new MenuActionTwo(this));

			JMenu view = new JMenu(Messages.format(messages[3], TextCase.Sentence));
			bar.add(view);
			view.add(new MenuActionThree(this));
		}

		buildTable();

		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);

		if (!readOnly)
		{
			toolbar.add(Box.createHorizontalGlue());
			toolbar.add(new ToolbarActionOne(this));
			toolbar.add(new ToolbarActionTwo(this));
		}

		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(project.getUpdateNotifier());
		toolbar.add(Box.createHorizontalStrut(10));
		toolbar.add(new ToolbarActionThree(this));
		toolbar.add(ButtonFactory.create(messages[7], messages[5]));
		toolbar.add(new ToolbarActionFour(this));

		root.add(toolbar, messages[2]);

		WindowUtils.centerWindow(frame);
		WindowUtils.restoreBounds(frame);
		WindowStack.push(project, frame);

		if (Messages.getLocaleOverride() == null)
		{
			setTestMode(!backup);
		}
	}

	// Strings are stored as length-prefixed pieces, each XOR-masked with the key and a rotating table
	private static int decodeSegment(String packed, int firstLength, int key, String[] out, int count)
	{
		int length      = packed.length();
		int position    = 0;
		int pieceLength = firstLength;

		while (true)
		{
			if (packed.isEmpty()) return count;
			char[] chars = packed.substring(position, position + pieceLength).toCharArray();

			for (int i = 0; i < chars.length; i++)
			{
				chars[i] = (char)(chars[i] ^ (key ^ maskAt(i)));
			}

			out[count++] = new String(chars).intern();
			position += pieceLength;

			if (position >= length)
			{
				return count;
			}

			pieceLength = packed.charAt(position);
			position++;
		}
	}

	private static int maskAt(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 126;
			case 1:
				return 69;
			case 2:
				return 46;
			case 3:
				return 75;
			case 4:
				return 46;
			case 5:
				return 97;
			default:
				return 99;
		}
	}

	private void buildTable()
	{
		boolean previous = isNotTestMode();

		tree = new RowSelectTree(project, createRootNode());
		tree.setDepthLimit(2);
		tree.setCellRenderer(new TreeCellLabelRenderer(project));
		tree.getSelectionModel().setSelectionMode(4);

		tableModel = new AssignmentTableModel(model, tree);

		table = new JTable(tableModel);

		int rowHeight = UiTheme.getTitleSize();
		table.setRowHeight(rowHeight);
		tree.setRowHeight(rowHeight);
		table.setGridColor(Color.LIGHT_GRAY);

		TableColumnModel source = table.getColumnModel();
		JTableHeader     header =
			new TooltipTableHeader(source, tableModel.columnTips);
		header.setReorderingAllowed(false);
		table.setTableHeader(header);

		table.setDefaultRenderer(JTree.class, tree);
		table.setDefaultRenderer(Quantity.class, new PlainCellRenderer(0));
		table.setCellSelectionEnabled(true);
		table.addMouseListener(new TableClickListener(this, null));

		if (project.isFastMode())
		{
			table.addKeyListener(new TableKeyListener(this, null));
		}

		if (!readOnly)
		{
			KeyUtil.bindRename(table, renameAction);
			KeyUtil.bindNew(table, newAction);
			KeyUtil.bindRemove(table, removeAction);
		}

		// The tree column is wide, all others narrow; in test mode the scroll pane goes into the table itself
		int       columnCount = source.getColumnCount();
		Container contentPane = null;

		for (int i = 0; i < columnCount; i++)
		{
			TableColumn col = source.getColumn(i);

			if (!previous)
			{
				contentPane = table;

				break;
			}

			if (table.convertColumnIndexToModel(i) == 0)
			{
				col.setPreferredWidth(500);

				if (!previous)
				{
					col.setPreferredWidth(50);
				}

				continue;
			}

			col.setPreferredWidth(50);
		}

		if (contentPane == null)
		{
			contentPane = frame.getContentPane();
		}

		if (scrollPane != null)
		{
			contentPane.remove(scrollPane);
		}

		scrollPane = new JScrollPane(table);

		contentPane.add(scrollPane, messages[1]);
		contentPane.validate();
	}

	private DefaultMutableTreeNode createRootNode()
	{
		DefaultMutableTreeNode root =
			new TypedTreeNode(0, project);
		root.add(createProjectNode());
		root.add(createTypeNode());

		return root;
	}

	private MutableTreeNode createProjectNode()
	{
		boolean previous = isNotTestMode();

		NameNode2 repository = AppRegistry.getStore().getBaseNode();
		DefaultMutableTreeNode tree = new TypedTreeNode(1, repository);

		for (TreeNode6 item : model.getItems())
		{
			if (!previous)
			{
				return tree;
			}

			tree.add(createEntityNode(item));

			if (!previous)
			{
				break;
			}
		}

		return tree;
	}

	private DefaultMutableTreeNode createEntityNode(TreeNode6 item)
	{
		boolean previous = isNotTestMode();

		DefaultMutableTreeNode tree =
			new TypedTreeNode(2, item);

		for (EntityGroup group: model.groupsOf(item))
		{
			if (!previous)
			{
				return tree;
			}

			tree.add(new TypedTreeNode(3, group, item));

			if (!previous)
			{
				break;
			}
		}

		return tree;
	}

	private MutableTreeNode createTypeNode()
	{
		ModuleTree   tree = project.getItemStore();
		DefaultMutableTreeNode node =
			new TypedTreeNode(4, tree);

		boolean previous = isNotTestMode();

		Iterator<?> groups = model.getGroups().iterator();

		while (groups.hasNext())
		{
			EntityGroup group = (EntityGroup)groups.next();

			if (!previous)
			{
				return node;
			}

			node.add(createGroupNode(group));

			if (!previous)
			{
				break;
			}
		}

		return node;
	}

	private DefaultMutableTreeNode createGroupNode(EntityGroup group)
	{
		boolean previous = isTestMode();

		DefaultMutableTreeNode node =
			new TypedTreeNode(5, group);

		Iterator<?> items = model.entitiesOf(group).iterator();

		while (items.hasNext())
		{
			TreeNode6 item = (TreeNode6)items.next();

			if (previous)
			{
				return node;
			}

			node.add(new TypedTreeNode(6, item, group));

			if (previous)
			{
				break;
			}
		}

		return node;
	}

	private void saveAndClose()
	{
		if (disposed)
		{
			return;
		}

		if (!readOnly)
		{
			model.commitChanges();
			project.refreshAll();
		}

		project.getStatusBar().clear();

		if (listener != null)
		{
			listener.accept(0);
		}

		WindowStack.pop(project);
		disposed = true;
	}

	private void cancelAndClose()
	{
		if (disposed)
		{
			return;
		}

		project.getDocumentList().discardChanges();
		project.getStatusBar().clear();

		if (listener != null)
		{
			listener.accept(1);
		}

		WindowStack.pop(project);
		disposed = true;
	}

	@Override
	public boolean isActive()
	{
		return !readOnly && changed;
	}

	@Override
	public void refresh()
	{
		tableModel.fireTableDataChanged();
		changed = true;
	}

	private void restoreExpandedPaths()
	{
		boolean         previous = isTestMode();
		List<TreePath>  paths    = new ArrayList<>();
		Enumeration<?>  walk     = tree.getExpandedDescendants(tree.getPathForRow(0));

		while (true)
		{
			if (walk.hasMoreElements())
			{
				paths.add((TreePath)walk.nextElement());

				if (previous)
				{
					break;
				}

				if (!previous)
				{
					continue;
				}
			}

			buildTable();

			break;
		}

		for (TreePath path : paths)
		{
			tree.expandPath(path);

			if (previous)
			{
				break;
			}
		}
	}

	private void handleNodeAction(TypedTreeNode node)
	{
		boolean previous = isTestMode();

		switch (node.getKind())
		{
			case 3:
			{
				TreeNodeValues:
				{
					TreeNode6      item1  = (TreeNode6)node.getValue(1);
					EntityGroup group1 = (EntityGroup)node.getFirstValue();
					model.unassign(item1, group1);

					if (previous)
					{
						break TreeNodeValues;
					}

					restoreExpandedPaths();

					return;
				}

				break;
			}
			case 6:
				break;
			default:
				return;
		}

		TreeNode6      item2  = (TreeNode6)node.getFirstValue();
		EntityGroup group2 = (EntityGroup)node.getValue(1);
		model.unassign(item2, group2);

		if (previous)
		{
			return;
		}

		restoreExpandedPaths();
	}

	static boolean isReadOnly(DataBrowserFrame panel)
	{
		return panel.readOnly;
	}

	static RowSelectTree getTree(DataBrowserFrame panel)
	{
		return panel.tree;
	}

	static AssignmentIndex getModel(DataBrowserFrame panel)
	{
		return panel.model;
	}

	static void reloadExpanded(DataBrowserFrame panel)
	{
		panel.restoreExpandedPaths();
	}

	static void dispatchNodeAction(DataBrowserFrame panel, TypedTreeNode node)
	{
		panel.handleNodeAction(node);
	}

	static JTable getTable(DataBrowserFrame panel)
	{
		return panel.table;
	}

	static TableCellAccessor getValueAccessor(DataBrowserFrame panel)
	{
		return panel.valueAccessor;
	}

	static AssignmentTableModel getTableModel(DataBrowserFrame panel)
	{
		return panel.tableModel;
	}

	static Workspace getProject(DataBrowserFrame panel)
	{
		return panel.project;
	}

	static JFrame getFrame(DataBrowserFrame panel)
	{
		return panel.frame;
	}

	static String getTitle(DataBrowserFrame panel)
	{
		return panel.title;
	}

	static void save(DataBrowserFrame panel)
	{
		panel.saveAndClose();
	}

	static void cancel(DataBrowserFrame panel)
	{
		panel.cancelAndClose();
	}

	public static void setTestMode(boolean value)
	{
		testMode = value;
	}

	public static boolean isTestMode()
	{
		return testMode;
	}

	public static boolean isNotTestMode()
	{
		return !isTestMode();
	}
}
