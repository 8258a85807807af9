/*
 * Exports a workspace's report as markup, either for the items matching a stored backup entry
 * (falling back to the store's default item) or for a single item node. Both entry points build an
 * item filter, show a confirmation dialog with the report summary and, on OK, log the selected
 * item names, ask for a target file and write the report. The report holds a group per selected
 * document with its category values, a totals group with the per-category maximum and the combined
 * level of the selected items, then a header group with settings, evaluated sections and non-empty
 * summary properties. All labels and keys come from a text table unpacked once when the class
 * loads.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

/**
 * Builds markup reports and persists them to disk.
 *
 * <p>Writes the documents of the selected items, the category totals, the
 *     settings and the section results of a workspace to a report file.
 *
 * <pre class="language-java"><code>
 * ReportExporter5.exportAll(workspace, owner);
 * ReportExporter5.exportItem(node, owner);
 * </code></pre>
 */
public class ReportExporter5
{
    /**
     * Midpoint between the values of L3 and L4; for example, values 2 and 3 give 2.5.
     */
    public static final float upperThreshold;
    /**
     * Midpoint between the values of L2 and L3, computed the same way as the upper threshold.
     */
    public static final float lowerThreshold;
    /**
     * Number format built with a fixed locale and a pattern taken from the unpacked table.
     */
    private static final DecimalFormat decimalFormat;
    /**
     * Text table filled by the static block; every label, key and message below is looked up here
     * by index.
     */
    private static final String[] strings;

    static
    {
        // The table has room for 38 entries; the second call starts at the count returned by the
        // first, so the two calls fill consecutive ranges.
        String[] unpacked = new String[38];
        int count = unpackStrings("", 5, 21, unpacked, 0);
        unpackStrings("", 6, 113, unpacked, count);
        strings = unpacked;

        // Dividing by 2.0F keeps the fractional half instead of truncating it.
        upperThreshold = (Score.L3.getValue() + Score.L4.getValue()) / 2.0F;
        lowerThreshold = (Score.L2.getValue() + Score.L3.getValue()) / 2.0F;

        // The English locale keeps the decimal separator a period whatever the default locale is.
        decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(Locale.ENGLISH);

        decimalFormat.applyPattern(strings[2]);
    }

    private final Workspace project;
    private final ReportSummary summary;
    private final Map<String, String> properties = new HashMap<>();

    /**
     * Reads length-prefixed chunks from the packed text, unmasks each one with the
     * given key and stores them in the target from the given index on.
     *
     * @return the index after the last stored entry.
     */
    private static int unpackStrings(final String packed, final int firstLength, final int key,
                                     final String[] target, int index)
    {
        // The seven-entry mask repeats every seven characters and is combined with the caller's
        // key.
        final int[] mask = {37, 87, 51, 25, 114, 60, 38};
        int length = firstLength;
        int pos = 0;

        while(true)
        {
            // Empty packed input stores nothing and returns the start index unchanged.
            if (packed.isEmpty()) return index;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int i = 0;

            do
            {
                // XOR with key ^ mask[i % 7]; applying the same operation twice restores the
                // original character.
                chars[i] ^= key ^ mask[i % 7];
                i++;
            }
            while(i < chars.length);

            target[index++] = new String(chars).intern();
            pos += length;

            if(pos >= packed.length())
                return index;

            // After each chunk, the next character holds the length of the following chunk. With a
            // first length of 5, chunk one is characters 0 to 4, character 5 gives the next
            // length, and that chunk starts at 6.
            length = packed.charAt(pos++);
        }
    }

    /**
     * Selects every item whose options match the stored backup entry (or the default item if none
     * match) and runs the confirm-and-export flow for them.
     */
    public static void exportAll(final Workspace project, final GraphicsConfiguration gc)
    {
        String[] workerResults = ScoreAccumulator.getSharedStrings();
        List<TreeNode5> itemNodes = new ArrayList<>();
        // When no backup entry is found, no item is collected and the default item is used
        // instead.
        NameNode2 backupEntry = AppRegistry.getBackupStore().find(strings[15]);

        if(null != backupEntry)
            for(TreeNode5 item : project.getItemList())
            {
                if(item.getOptions().matches(backupEntry))
                    itemNodes.add(item);

                if(null != workerResults) break;
            }

        ItemFilter2 filter = new ItemFilter2(project.getItemStore(), null);

        // The fallback keeps the filter from ever being empty.
        if(itemNodes.isEmpty())
            itemNodes.add(project.getItemStore().getDefault());

        for(TreeNode5 node : itemNodes)
        {
            filter.setSelected(node, true);

            if(null != workerResults) break;
        }

        new ReportExporter5(project).confirmAndExport(filter, gc);

        // Afterwards, if no message is pending, the shared strings are replaced with a fresh
        // three-element array.
        if(null == Messages.getPending())
            ScoreAccumulator.setSharedStrings(new String[3]);
    }

    /**
     * Exports a single node; the node's model is the workspace the report is built from.
     */
    public static void exportItem(final TreeNode5 node, final GraphicsConfiguration gc)
    {
        Workspace project = node.model;
        ItemFilter2 filter = new ItemFilter2(project.getItemStore(), null);

        filter.setSelected(node, true);

        new ReportExporter5(project).confirmAndExport(filter, gc);
    }

    private ReportExporter5(final Workspace project)
    {
        this.project = project;
        // The summary is built once per exporter and feeds both the dialog text and the header
        // properties.
        this.summary = new ReportSummary(project);
    }

    private void confirmAndExport(final ItemFilter2 filter, final GraphicsConfiguration gc)
    {
        if(null == filter)
            return;

        // The dialog's parent component is derived from the graphics configuration, and the
        // summary text is the message.
        int response = JOptionPane.showConfirmDialog(Messages.componentFor(gc), summary.getText(),
            strings[29], JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, EditionConfig.getAppIcon());

        // Cancel or closing the dialog stops here, so nothing is logged or written.
        if(JOptionPane.OK_OPTION != response) return;

        // Logging happens before the file is chosen, so the selection is logged even if the file
        // chooser is then cancelled.
        logSelection(filter);
        writeFile(filter, gc);
    }

    private void writeFile(final ItemFilter2 filter, final GraphicsConfiguration gc)
    {
        try
        {
            File saveFile = project.getSourceProvider().chooseFile(project, strings[27], gc);

            // A null file means no file was chosen, so nothing is written.
            if(null == saveFile) return;

            writeReport(saveFile, filter);
        }
        catch (IOException x)
        {
            // I/O failures are reported against the project; any other exception is reported with
            // a generic message.
            ErrorDialogs.reportExceptionFor(project, strings[21], x);
        }
        catch (Exception x) {
            ErrorDialogs.reportError(strings[8], (Throwable)x);
        }
    }

    private void logSelection(final ItemFilter2 filter)
    {
        StringBuilder selection = new StringBuilder();
        String[] workerResults = ScoreAccumulator.getSharedStrings();

        for(TreeNode5 node : project.getItemList())
        {
            if(null != workerResults) return;

            if(filter.isSelected(node))
            {
                // The separator goes before every name except the first.
                if(selection.length() > 0) selection.append(strings[31]);

                selection.append(node.getName());
            }

            if(null != workerResults) break;
        }

        LogWindow.logLine(LogLevel.INFO, strings[3] + selection);
    }

    /**
     * Outputs the complete markup report to disk.
     *
     * @param outputFile the file to write to.
     * @param filter     the filter determining selected items.
     */
    private void writeReport(final File outputFile, final ItemFilter2 filter)
    {
        CompactMarkupWriter writer = null;

        try
        {
            writer = new CompactMarkupWriter(outputFile, strings[7], project);

            // The outer group is begun before the items, and the header is written after them.
            writer.beginGroup(strings[22]);
            writer.putString(strings[6], strings[30]);
            writeItems(writer, filter);
            writeHeader(writer, filter);
            writer.writeComment(strings[1]);
            ErrorDialogs.showInfoFor(project, strings[8], outputFile.getAbsolutePath());
        }
        catch (IOException x)
        {
            ErrorDialogs.reportExceptionFor(project, strings[8], x);
        }
        catch (Exception x)
        {
            ErrorDialogs.reportError(strings[8], (Throwable)x);
        }
        finally {
            // Close errors are ignored, including the case where the constructor failed and the
            // writer is still null.
            try { writer.close(); } catch (Exception x) {}
        }
    }

    /**
     * Writes the documents of the selected items, the category totals and the
     * combined level to the report.
     *
     * @param writer entry writer.
     * @param filter         filter for selected items.
     */
    private void writeItems(final CompactMarkupWriter writer, final ItemFilter2 filter)
    {
        String[] workerResults = ScoreAccumulator.getSharedStrings();
        List<Category2> categoryEntries = EntryRegistry2.getEntries();
        // The array is indexed by category.getIndex(), so indices must lie between 0 and the
        // number of entries minus one.
        Quantity[] categoryQuantities = new Quantity[categoryEntries.size()];

        // Every slot starts blank, so the first non-blank value a category gets becomes its
        // running maximum.
        Arrays.fill(categoryQuantities, Quantity.blank());

        for(TreeNode6 docNode : project.getDocumentList().getEntries())
        {
            // A document is written only when the item it belongs to is selected in the filter.
            boolean selected = filter.isSelected(docNode.getScope());

            if(null == workerResults)
                if(!selected && null == workerResults) continue;

            writer.beginGroup(strings[33]);
            writer.putString(strings[23], docNode.getStatusText());
            writer.putString(strings[25], docNode.getName());
            writer.element(strings[28], docNode.getTitle());

            for(Category2 category : categoryEntries)
            {
                Quantity qualityAssessment = docNode.getRule(category).getValue();

                if(null != workerResults) break;
                // Blank assessments are neither written nor counted toward the totals.
                if(Quantity.isNullOrBlank(qualityAssessment) && null == workerResults)
                    continue;

                int categoryIndex = category.getIndex();
                // Keeps the per-category maximum over all selected documents; for example, if two
                // documents rate a category at a lower and a higher quantity, the totals show the
                // higher one.
                categoryQuantities[categoryIndex] = Quantity.max(project, categoryQuantities[categoryIndex], qualityAssessment);

                writer.beginGroup(strings[0]);
                writer.putString(strings[20], category.getName());
                String summary = qualityAssessment.toString()
                    .replaceAll(strings[37], "")
                    .replaceAll("", "");
                writer.putString(strings[34], summary);
                writer.endGroup();

                if(null != workerResults) break;
            }

            writer.endGroup();

            if(null != workerResults)
                break;
        }

        // Totals group: one entry per category that has a non-blank maximum.
        writer.beginGroup(strings[35]);

        for(Category2 category : categoryEntries)
        {
            Quantity qualityAssessment = categoryQuantities[category.getIndex()];

            if(Quantity.isNullOrBlank(qualityAssessment))
                if(null == workerResults)
                    continue;

            writer.beginGroup(strings[18]);
            writer.putString(strings[32], category.getName());
            String summary = qualityAssessment.toString()
                .replaceAll(strings[16], "")
                .replaceAll("", "");
            writer.putString(strings[9], summary);
            writer.endGroup();

            if(null != workerResults) break;
        }

        // Starts from VOID and folds in the level of each selected item.
        Level aggregatedLevel = Level.VOID;

        for(TreeNode5 node : project.getItemList())
        {
            if(null != workerResults) return;

            if(filter.isSelected(node))
                aggregatedLevel = Level.combine(aggregatedLevel, node.getLevel());

            if(null != workerResults) break;
        }

        writer.beginGroup(strings[24]);
        writer.putObject(strings[19], aggregatedLevel);
        writer.endGroup();
        // The second endGroup closes the totals group opened above.
        writer.endGroup();
    }

    /**
     * Writes the report settings, the sections and the non-empty summary properties.
     */
    private void writeHeader(final CompactMarkupWriter writer, final ItemFilter2 filter)
    {
        String[] workerResults = ScoreAccumulator.getSharedStrings();
        writer.beginGroup(strings[36]);
        writer.putInt(strings[5], 2);
        writer.putObject(strings[13], summary.getSettings());
        writer.writeString(strings[11], VersionUtil.getDefaultLabel());
        writer.writeString(strings[26], Topic.findLatestName());
        writeSections(writer, summary.getSettings(), filter);
        properties.put(strings[4], summary.getMode());
        properties.put(strings[17], summary.getTitle());
        properties.put(strings[12], summary.getAuthor());

        // HashMap iteration order is unspecified, so these properties may appear in any order;
        // null or empty values are skipped.
        for(String key : properties.keySet())
        {
            String value = properties.get(key);

            if(null != workerResults) return;

            if(null != value && !value.isEmpty())
                writer.writeString(key, value);

            if(null != workerResults) break;
        }

        writer.endGroup();
    }

    /**
     * Writes evaluation sections and node results.
     */
    private void writeSections(final CompactMarkupWriter writer, final TreeNode4 settings,
                               final ItemFilter2 filter)
    {
        String[] workerResults = ScoreAccumulator.getSharedStrings();
        Map<String, String> sectionMap = Messages.getEntries();

        // Copying the keys into a TreeSet writes sections in sorted key order.
        for(String key : new TreeSet<>(sectionMap.keySet()))
        {
            String resource = sectionMap.get(key);
            Topic topic = Topic.find(resource);

            if(null != topic || null != workerResults)
            {
                // Only identifiers of container children are collected; writeNode writes results
                // just for those nodes.
                Set<String> validNodes = new HashSet<>();

                for(Node2 child : topic.getFlatChildren())
                {
                    boolean group = child.isContainer();

                    if(null != workerResults) break;

                    if(group) validNodes.add(child.getIdentifier());

                    if(null != workerResults) break;
                }

                Topic file = project.findFile(resource);
                CompositeEvaluator evaluator = new CompositeEvaluator(project, file, filter);
                writeSection(writer, settings, key, evaluator, validNodes);

                if(null != workerResults) return;
            }
        }
    }

    /**
     * Writes a single section with evaluation results.
     */
    private void writeSection(final CompactMarkupWriter writer, final TreeNode4 settings,
                              final String sectionKey, final CompositeEvaluator evaluator,
                              final Set<String> validNodes)
    {
        String[] workerResults = ScoreAccumulator.getSharedStrings();
        // The root wraps a null node, so writeNode skips the root itself and writes only its
        // descendants.
        ReportNode reportTree = new ReportNode(null);

        for(Node2 child : evaluator.getRule().getChildren())
        {
            reportTree.add(child);

            if(null != workerResults) return;
            if(null != workerResults) break;
        }

        writeNode(writer, sectionKey, settings, reportTree, evaluator, validNodes);
    }

    /**
     * Recursively writes nodes and results.
     */
    private void writeNode(final CompactMarkupWriter writer, final String sectionKey,
                           final TreeNode4 settings, final ReportNode reportNode,
                           final CompositeEvaluator evaluator, final Set<String> validNodes)
    {
        String[] workerResults = ScoreAccumulator.getSharedStrings();
        GroupNode2 group = reportNode.getNode();

        if(null != group && validNodes.contains(group.getIdentifier()))
        {
            Cell2 result = evaluator.buildContextResult((Node2)group, settings);
            writer.beginGroup(sectionKey);
            writer.putString(strings[14], group.getIdentifier());
            // The result is written as an integer percentage, or -1 when there is no usable score.
            int weight = percentValue(result);
            writer.putInt(strings[10], weight);
            writer.endSection(labelOf(result));
            writer.endGroup();
        }

        // Recursion is depth-first, with each node written before its children.
        for(ReportNode child : reportNode.getChildren())
        {
            writeNode(writer, sectionKey, settings, child, evaluator, validNodes);

            if(null != workerResults) break;
        }
    }

    /**
     * Converts evaluation results to percentage.
     */
    private int percentValue(final Cell2 cell)
    {
        try
        {
            // When the primary rating is the ANY wildcard, the secondary rating's score is used
            // instead.
            if(CreditRating.isAny(cell.getPrimary()))
            {
                double score = cell.getSecondary().getScore();
                // Rounds the fraction to a whole percent; 0.756 gives 76, any negative score gives
                // -1, and an exception in either branch also gives -1.
                return score >= 0 ? (int)Math.round(score * 100) : -1;
            }

            double score = cell.getPrimary().getScore();
            return score >= 0 ? (int)Math.round(score * 100) : -1;
        }
        catch (Exception x)
        {
            return -1;
        }
    }

    /**
     * Returns the symbol label of the result, or an empty string if there is none.
     */
    private String labelOf(final Cell2 cell)
    {
        try
        {
            String symbol = cell.getPrimary().symbolName();

            if(symbol != null) return symbol;

            CreditRating rating = cell.getSecondary();
            String fallback = rating == null ? "" : rating.symbolName();

            // Tries the primary symbol first, then the secondary; a missing or empty symbol, or an
            // exception, yields an empty string.
            return fallback == null || fallback.isEmpty() ? "" : fallback;
        }
        catch (Exception x)
        {
            return "";
        }
    }
}
