package app.tree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

// Dialog in which the user selects documents and attribute groups.  For each selected group a
// score is evaluated on each selected document, and the scores are collected into a chart.
public abstract class ScoreDialog {

    // context
    private final Workspace context;

    // The name of this scoreboard, along with a caption we construct from it for the chart.
    protected String title;
    private String dialogTitle;

    // The dialog.
    private JDialog dialog;

    // The listener waiting for a response from the dialog.
    private IndexCallback listener;

    // The selection list.
    private LeafSelectTree selectionList;

    // The set of attribute groups we want to compute scores on.
    private Set<TreeNode4> selected = new HashSet<TreeNode4>();

    // Creates an instance without a dialog; only the computation is used.
    ScoreDialog(Workspace context)
    {
        this.context = context;
    }

    // This is the constructor for use by the dialog.
    ScoreDialog(Workspace theContext, IndexCallback theListener, String theTitle, JFrame theParent, 
            String titleKey)
    {
        this.title = theTitle;
        this.context = theContext;
        this.listener = theListener;
        this.dialogTitle = ErrorDialogs.joinText(titleKey, theTitle);
        
        // Create the dialog.
        dialog = new JDialog(theParent, dialogTitle);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new FrameCloseListener(this));

        // The document tree on the left, the attribute groups on the right.
        Container layout = dialog.getContentPane();
        JPanel left = buildListPanel();
        JPanel right = buildSelectionPanel();
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
        layout.add(split, keys[5]);

        // The button bar.
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(Box.createHorizontalGlue());
        bar.add(new AcceptAction(this));
        bar.add(new CancelAction(this));
        bar.add(Box.createHorizontalGlue());
        layout.add(bar, keys[3]);

        WindowUtils.fit(dialog);
        dialog.setVisible(true);
        
        // Set the divider, maintain a two thirds ratio.
        split.setDividerLocation(2 * dialog.getWidth() / 3);
    }

    private JPanel buildListPanel()
    {
        selectionList = new LeafSelectTree(TreeNodeBuilder.buildTree(context));
        selectionList.expandDepth(1);

        // The spinner sets the depth to which the tree is expanded.
        IntegerSpinner scaleControl = new IntegerSpinner(1, 1);
        scaleControl.setMaximumSize(scaleControl.getPreferredSize());
        scaleControl.addItemListener(new SelectionChangeListener(this, scaleControl));

        JPanel left = new JPanel(new BorderLayout());
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(new SpinnerAction(this, scaleControl, 1));
        bar.add(scaleControl);
        bar.add(Box.createHorizontalGlue());
        bar.add(new JButton(new ClearAction(this)));
        bar.add(Box.createHorizontalGlue());
        left.add(bar, keys[1]);
        left.add(new JScrollPane(selectionList), keys[4]);
        return left;
    }

    private JPanel buildSelectionPanel()
    {
        List<TreeNode4> tree = new ArrayList<TreeNode4>();
        tree.add(TreeNode4.NONE);
        tree.addAll(context.getModuleLoader().getAttributes());

        // We create a choice panel with this list.  The first element of the list is the special item
        // TreeNode4.NONE, followed by the attribute groups.
        ChoiceTreePanel2 panel = new ChoiceTreePanel2(tree, tree);
        selected = panel.getChecked();
        return panel;
    }

    private List<TreeNode4> getSelectedItems()
    {
        List<TreeNode4> nodes = new ArrayList<TreeNode4>();
        if (selected.contains(TreeNode4.NONE))
            nodes.add(TreeNode4.NONE);
        for (TreeNode4 group : context.getModuleLoader().getAttributes())
        {
            if (selected.contains(group))
                nodes.add(group);
        }

        return nodes;
    }

    private void dispose()
    {
        dialog.dispose();

        // Notify the listener, if there is one.
        if (listener != null)
            listener.accept(0);
    }

    private void writeSelection(ReportWriter4 writer)
    {
        // The header row: a caption followed by the names of the selected groups.
        writer.writeString(Messages.text(keys[2]));
        List<TreeNode4> nodes = getSelectedItems();
        for (TreeNode4 node : nodes)
            writer.writeString(node.getName());
        writer.close();

        // Collect the selected documents that are not read-only.
        List<TreeNode6> items = new ArrayList<TreeNode6>();
        for (TreeNode6 node : context.getDocumentList().getItems())
        {
            if (node.isReadOnly())
                continue;

            if (selectionList.getLeaves().contains(node))
                items.add(node);
        }

        // Now write out all the docs.
        for (TreeNode6 node : items)
        {
            writer.writeString(node.toString());
            for (TreeNode4 aNode : nodes)
                writer.writeObject(evaluate(aNode, node));
            writer.close();
        }
    }

    /**
     * Computes the result for the selected documents and attribute groups.
     * 
     * @return  The result, or null if the computation failed.
     */

    private DataRow buildResult()
    {
        WaitCursors.pushWaitCursor(dialog);
        try
        {
            // Collect the selected documents that are not read-only.
            List<TreeNode6> resultSets = new ArrayList<TreeNode6>();
            for (TreeNode6 node : context.getDocumentList().getItems())
            {
                if (node.isReadOnly())
                    continue;

                if (selectionList.getLeaves().contains(node))
                    resultSets.add(node);
            }

            // Compute the result.
            List<TreeNode4> nodes = getSelectedItems();
            return computeResult(resultSets, nodes);
        }
        catch (Exception theException)
        {
            ErrorDialogs.reportError(keys[0], theException);
        }
        finally
        {
            WaitCursors.popWaitCursor(dialog);
        }

        return null;
    }

    /**
     * Computes the scores of the passed attribute groups on the passed documents.
     * 
     * @param resultSets  The documents.
     * @param nodes       The attribute groups.
     * @return The score result set.
     */

    public DataRow computeResult(List<TreeNode6>resultSets, List<TreeNode4>nodes)
    {
        TextList names = new TextList("");
        for (TreeNode6 aSet : resultSets)
            names.addWithAlias(aSet.getQualifiedName(), aSet.toString());

        // We have no solid indication of how much theScore to compute with until we actually run through the computation once.
        // Then we will know the minimum and maximum of the non-zero scores.
        double minimum = Double.MAX_VALUE;
        double maximum = 0;

        // Run through each attribute group.
        SeriesList list = new SeriesList();
        for (TreeNode4 node : nodes)
        {
            // This series is named after the node we're computing.
            DataSeries2 series = new DataSeries2(node.getBaseName(), names.size());

            // Each node is compared with each of the result sets.
            boolean seenNonZero = false;
            for (TreeNode6 aSet : resultSets)
            {
                // Add the theScore to our model and update our minimum and maximum.
                double theScore = computeScore(node, aSet);
                series.add(theScore);
                if (theScore == 0)
                    continue;
                if (theScore < minimum)
                    minimum = theScore;
                if (theScore > maximum)
                    maximum = theScore;
                seenNonZero = true;
            }

            // If we haven't seen a single non-zero item, default to a zero minimum.
            if (!seenNonZero)
                minimum = 0;

            // Add the series to the list.
            list.add(series);
        }

        // Create the result.
        DataSeries scale = createScale(minimum, maximum);
        return new DataRow(dialogTitle, names, scale, list);
    }
    
    /**
     * Creates the scale of the result chart.
     * 
     * @param min   The minimum value.
     * @param max   The maximum value, the scale is computed from these numbers.
     * @return      Data series of the scale.
     */
    
    protected DataSeries createScale(double min, double max)
    {
        return DataSeries.create(context, min, max, true);
    }
    
    /**
     * Returns the score for the specified node and document.
     * 
     * @param node      The node of the indicator, group, or family.
     * @param resultSet The document.
     * @return          The theScore for the combination.
     */
    
    private double computeScore(TreeNode4 node, TreeNode6 resultSet)
    {
        try
        {
            Object value = evaluate(node, resultSet);
            if (value instanceof Quantity)
                return Quantity.intValue((Quantity) value);
            else if (value instanceof Grade)
            {
                double num = ((Grade) value).getValue();
                if (num <= 0)
                    return 0;

                return num / 100.0;
            }
        }
        catch (Exception e)
        {
            AppLog.printObject(e);
        }

        return 0;
    }

    abstract Object evaluate(TreeNode4 node, TreeNode6 set);

    // Accessors for the helper classes of the dialog.

    static void close(ScoreDialog owner)
    {
        owner.dispose();
    }

    static Workspace getContext(ScoreDialog owner)
    {
        return owner.context;
    }

    static JDialog getDialog(ScoreDialog owner)
    {
        return owner.dialog;
    }

    static LeafSelectTree getSelectionList(ScoreDialog owner)
    {
        return owner.selectionList;
    }

    static Set<TreeNode4> getSelected(ScoreDialog owner)
    {
        return owner.selected;
    }

    static void write(ScoreDialog owner, ReportWriter4 writer)
    {
        owner.writeSelection(writer);
    }

    static String getDialogTitle(ScoreDialog owner)
    {
        return owner.dialogTitle;
    }

    static DataRow resultOf(ScoreDialog owner)
    {
        return owner.buildResult();
    }

    // Resource keys, stored encoded.
    private static final String[] keys;

    static {
        String[] table = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int partLength = 5;
        int index = -1;
        int key = 105;
        boolean lastPart = false;
        while (true)
        {
            if (packed.isEmpty()) break;
            index++;
            char[] chars = packed.substring(index, index + partLength).toCharArray();
            int position = 0;
            do
            {
                int mask;
                switch (position % 7)
                {
                    case 0: mask = 69; break;
                    case 1: mask = 16; break;
                    case 2: mask = 55; break;
                    case 3: mask = 6; break;
                    case 4: mask = 125; break;
                    case 5: mask = 93; break;
                    default: mask = 95; break;
                }
                chars[position] = (char) (chars[position] ^ (key ^ mask));
                position++;
            }
            while (position < chars.length);
            table[count++] = new String(chars).intern();

            index += partLength;
            if (index < packedLength)
            {
                partLength = packed.charAt(index);
                continue;
            }
            if (lastPart)
                break;

            // Continue with the second packed part.
            packed = "";
            packedLength = packed.length();
            partLength = 6;
            index = -1;
            key = 16;
            lastPart = true;
        }
        keys = table;
    }
}
