package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class ProjectTreeWindow {
    private final boolean readOnly;
    private final IndexCallback listener;
    private final String title;
    private final JFrame frame;
    private final Workspace context;
    private final ModifierStore store;
    private final Map<TreeNode5, GroupTreeNode> nodeMap;
    private final JTree tree;
    private final DefaultTreeModel treeModel;
    private final Set<TreeNode5> selectedItems = new HashSet<TreeNode5>();
    private final ExpandingTree detailTree;
    private final Set<ScopeNode> selectedDetails = new HashSet<ScopeNode>();
    private FilterPanel detailPanel;
    private final long startTime;
    private final List<ScopeNode> categories;
    private static final String[] strings;

    public ProjectTreeWindow(Workspace workspace, IndexCallback listener, String title, GraphicsConfiguration configuration) {
        int flag = AbstractItem.getFlag();
        this.context = workspace;
        this.listener = listener;
        this.readOnly = !Workspace.isUnrestricted(workspace);
        ModuleTree moduleTree = workspace.getItemStore();
        this.nodeMap = new HashMap<TreeNode5, GroupTreeNode>();
        this.categories = Categories.all();
        this.store = workspace.getLayoutManager();
        this.store.snapshot();
        this.startTime = this.store.getLastChanged();
        this.title = title;
        this.frame = Messages.createFrame(this.title, configuration);
        this.frame.setDefaultCloseOperation(0);
        this.frame.addWindowListener(new ShutdownPromptListener(this, null));
        Container container = this.frame.getContentPane();
        GroupTreeNode root = this.buildRootNode(moduleTree);
        this.tree = new JTree(root);
        this.treeModel = (DefaultTreeModel)this.tree.getModel();
        this.tree.setCellRenderer(new NodeIconRenderer(this));
        Box projectBox = Box.createVerticalBox();
        JToolBar projectToolBar = new JToolBar();
        projectToolBar.setFloatable(false);
        projectToolBar.add(Box.createHorizontalGlue());
        projectToolBar.add(new ToolbarAction(this));
        projectBox.add(projectToolBar);
        projectBox.add(new JScrollPane(this.tree));
        DefaultMutableTreeNode categoryRoot = this.buildTree();
        this.detailTree = new ExpandingTree(workspace, categoryRoot);
        this.detailTree.setCellRenderer(new TreeCellLabelRenderer(workspace));
        IntegerSpinner spinner = new IntegerSpinner(1, 1);
        spinner.setMaximumSize(spinner.getPreferredSize());
        spinner.setRefresher(new SelectionRefresher(spinner, this.detailTree));
        Box detailBox = Box.createVerticalBox();
        JToolBar branchToolbar = new JToolBar();
        branchToolbar.setFloatable(false);
        branchToolbar.add(spinner);
        branchToolbar.add(Box.createHorizontalGlue());
        branchToolbar.add(new ToolbarAction2(this));
        detailBox.add(branchToolbar);
        detailBox.add(new JScrollPane(this.detailTree));
        this.detailPanel = new FilterPanel(detailBox, this.detailTree, Messages.getString(strings[0]), this.frame);
        JSplitPane mainSplit = new JSplitPane(1, projectBox, detailBox);
        container.add(mainSplit, strings[3]);
        JToolBar buttonToolbar = new JToolBar();
        buttonToolbar.setFloatable(false);
        if (!this.readOnly) {
            buttonToolbar.add(Box.createHorizontalGlue());
            buttonToolbar.add(new ToolbarAction3(this));
            ToolbarAction4 refreshAction = new ToolbarAction4(this);
            buttonToolbar.add(refreshAction);
            KeyUtil.bindKey(this.tree, refreshAction);
        }
        buttonToolbar.add(Box.createHorizontalGlue());
        if (!this.readOnly) {
            buttonToolbar.add(workspace.getUpdateNotifier());
            buttonToolbar.add(Box.createHorizontalStrut(10));
        }
        buttonToolbar.add(new ToolbarAction5(this));
        buttonToolbar.add(ButtonFactory.create(strings[2]));
        if (!this.readOnly) {
            buttonToolbar.add(new ToolbarAction6(this));
        }
        container.add(buttonToolbar, strings[1]);
        WindowUtils.applyLayout(this.frame);
        mainSplit.setDividerLocation(this.frame.getWidth() / 2);
        WindowStack.push(workspace, this.frame);
        if (Messages.getOverride() == null) {
            flag++;
            AbstractItem.setFlag(flag);
        }
    }

    private GroupTreeNode buildRootNode(ModuleTree moduleTree) {
        GroupTreeNode root = new GroupTreeNode(moduleTree);
        for (TreeNode5 item : this.context.getItemList()) {
            root.add(this.buildItemNode(item));
        }
        return root;
    }

    private GroupTreeNode buildItemNode(TreeNode5 item) {
        GroupTreeNode itemNode = new GroupTreeNode(item);
        this.nodeMap.put(item, itemNode);
        for (ScopeNode category : this.categories) {
            if (!category.isDeprecated()) continue;
            GroupTreeNode node = new GroupTreeNode(category);
            itemNode.add(node);
            node.setEnabled(this.store.hasModifier(item, category));
        }
        return itemNode;
    }

    private DefaultMutableTreeNode buildTree() {
        DefaultMutableTreeNode categoryRoot = new DefaultMutableTreeNode(Categories.ROOT);
        for (ScopeNode category : Categories.topLevel()) {
            if (category.isDeprecated()) {
                categoryRoot.add(this.buildCategoryNode(category));
            }
        }
        return categoryRoot;
    }

    private DefaultMutableTreeNode buildCategoryNode(ScopeNode category) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(category);
        for (ScopeNode child : category.getChildren()) {
            if (child.isDeprecated()) {
                node.add(this.buildCategoryNode(child));
            }
        }
        return node;
    }

    private void setOption(TreeNode5 item, ScopeNode category) {
        this.store.addModifier(item, category);
        this.refreshNode(item);
    }

    private void clearOption(TreeNode5 item, ScopeNode category) {
        this.store.removeModifier(item, category);
        this.refreshNode(item);
    }

    private void refreshNode(TreeNode5 item) {
        GroupTreeNode itemNode = this.nodeMap.get(item);
        for (GroupTreeNode child : itemNode.getChildNodes()) {
            ScopeNode childCategory = (ScopeNode)child.getUserObject();
            child.setEnabled(this.store.hasModifier(item, childCategory));
        }
        this.treeModel.nodeStructureChanged(itemNode);
    }

    private void save() {
        this.context.refreshAll();
        this.detailPanel.refreshFilter();
        if (this.listener != null) {
            this.listener.accept(0);
        }
        WindowStack.pop(this.context);
    }

    private void reset() {
        this.detailPanel.refreshFilter();
        this.store.restore();
        if (this.listener != null) {
            this.listener.accept(1);
        }
        WindowStack.pop(this.context);
    }

    private boolean isModified() {
        return !this.readOnly && this.store.getLastChanged() > this.startTime;
    }

    private void collectSelectedItems() {
        this.selectedItems.clear();
        TreePath[] paths = this.tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return;
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            Object userObject = node.getUserObject();
            if (userObject instanceof TreeNode5) {
                TreeNode5 item = (TreeNode5)userObject;
                this.selectedItems.add(item);
            }
        }
    }

    private void collectSelectedDetails() {
        this.selectedDetails.clear();
        TreePath[] paths = this.detailTree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return;
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            Object userObject = node.getUserObject();
            if (userObject instanceof ScopeNode) {
                ScopeNode category = (ScopeNode)userObject;
                if (!category.hasChildren()) {
                    this.selectedDetails.add(category);
                }
            }
        }
    }

    private TreeNode5 findItemForNode(DefaultMutableTreeNode node) {
        DefaultMutableTreeNode current = node;
        while (current != null) {
            if (current.getUserObject() instanceof TreeNode5) {
                return (TreeNode5)current.getUserObject();
            }
            current = (DefaultMutableTreeNode)current.getParent();
        }
        return null;
    }

    static {
        // decodes the string table, read as length-prefixed chunks from two encoded parts
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\b';
        int offset = -1;
        int key = 71;
        boolean secondPart = false;
        while (true) {
            if (encoded.isEmpty()) break;
            char[] chars = encoded.substring(++offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 47;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                strings = decoded;
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0007';
            offset = -1;
            key = 122;
            secondPart = true;
        }
    }
}
