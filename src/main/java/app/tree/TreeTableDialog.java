package app.tree;

import java.awt.Container;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;

public class TreeTableDialog{

    private final boolean readOnly;
    private final IndexCallback listener;
    private final String title;
    private final JFrame frame;
    private final Workspace project;
    private final ModuleTree context;
    private final RowSelectTree2 tree;
    private final JTable table;
    private final TreeTableModel4 tableModel;
    private SourceIndex selection;
    private boolean modified = false;

    private static final String[] columnNames;

    public TreeTableDialog(Workspace project,IndexCallback listener,Window owner,String title){
        this.listener = listener;
        this.project = project;
        readOnly = !Workspace.isUnrestricted(project);
        context = project.getItemStore();
        selection = project.getActiveProfile();
        this.title = ErrorDialogs.joinText(title,columnNames[4]);
        frame = Messages.createFrame(this.title,owner.getGraphicsConfiguration());
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new ExitDialogListener(this));

        Container contentPane = frame.getContentPane();
        
        tree = new RowSelectTree2(this.project,buildTree());
        tree.setCellRenderer(new TreeCellLabelRenderer(this.project));
        if(context.getNodeCount() > MAX_EXPANDED_NODES) {
            tree.expandSelected(1,null,true);
        } else {
            tree.expandSelected(1000,null,true);
        }
        
        tableModel = new TreeTableModel4(this.project,tree);
        table = new JTable(tableModel);
        int h = UiTheme.getTitleSize();
        table.setRowHeight(h);
        tree.setRowHeight(h);
        table.setGridColor(java.awt.Color.LIGHT_GRAY);

        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);

        table.addMouseListener(new TableMouseHandler(this));

        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        table.setDefaultRenderer(JTree.class,tree);
        table.setDefaultRenderer(String.class, new PlainCellRenderer(SwingConstants.LEFT));
        TableKeyAction keyAction = new TableKeyAction(this);
        if(!readOnly){
            KeyUtil.bindKeys(table,keyAction);
        }
        JScrollPane scrollPane = new JScrollPane(table);
        contentPane.add(scrollPane,columnNames[2]);
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(Box.createHorizontalGlue());

        toolbar.add(new ExpandAction(this));
        toolbar.add(ButtonFactory.createButton(columnNames[3],columnNames[5]));
        if(!readOnly){
            EditAction editAction = new EditAction(this);
            toolbar.add(editAction);
        }
        contentPane.add(toolbar,columnNames[0]);
        WindowUtils.centerFrame(frame);
        WindowUtils.showFrame(frame);
        WindowStack.push(this.project,frame);
    }

    private DefaultMutableTreeNode buildTree(){
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(Messages.lookup(columnNames[1]));
        DefaultMutableTreeNode projectNode = new DefaultMutableTreeNode(project);
        root.add(projectNode);
        for(TreeNode5 node:context.getRootNodes()){
            projectNode.add(buildSubtree(node));
        }
        return root;
    }

    private DefaultMutableTreeNode buildSubtree(TreeNode5 item){
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
        for(TreeNode5 child:item.getChildren()){
            node.add(buildSubtree(child));
        }
        return node;
    }

    public boolean isModified(){
        return !this.readOnly && this.modified;
    }

    private void saveAndClose(){
        this.project.markDirty();
        this.project.resetRenderer();
        if(listener != null) listener.accept(0);
        WindowStack.pop(this.project);
    }

    private void cancel(){
        project.setProfile(selection);
        if(listener != null) listener.accept(1);
        WindowStack.pop(this.project);
    }

    private static final int MAX_EXPANDED_NODES = 25;

    // decode the packed, XOR-masked string table; each chunk is preceded by its length
    static{
        String[] values = new String[6];
        int slot = 0;
        String source = "";
        int left = source.length();
        char chunk = '\u0005';
        int key = 41;
        int pos = -1;
        boolean secondPart = false;
        while(true){
            if (source.isEmpty()) break;
            pos++;
            char[] buffer = source.substring(pos,pos + chunk).toCharArray();
            int offset = 0;
            do{
                buffer[offset] ^= key ^ switch(offset % 7){
                    case 0 -> 0x03;
                    case 1 -> 0x2d;
                    case 2 -> 0x45;
                    case 3 -> 0x76;
                    case 4 -> 0x03;
                    case 5 -> 0x70;
                    default -> 0x6b;
                };
                offset++;
            } while(offset < buffer.length);
            values[slot++] = new String(buffer).intern();
            if((pos += chunk) < left){
                chunk = source.charAt(pos);
                continue;
            }
            if(secondPart){
                break;
            }
            secondPart = true;
            source = "";
            left = source.length();
            chunk = '\u0003';
            key = 102;
            pos = -1;
        }
        columnNames = values;
    }

}
