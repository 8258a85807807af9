package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;

public class TreeExporter2 extends BaseReport
{
    private static final String[] strings;
    static {
        // Each packed string holds length-prefixed chunks, every chunk XOR-encoded with a key and a 7-entry mask
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0006';
        int position = -1;
        int key = 39;
        boolean lastPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 53;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0005';
            position = -1;
            key = 24;
            lastPart = true;
        }
        strings = decoded;
    }

    private final ConditionRegistry rootSource = AppRegistry.getDefaultSet();
    private final AppConfig nodeFactory;
    private final LabelStyles labelStyle = LabelStyles.DEFAULT;

    private SectionWriter headerWriter;
    private SummaryWriter footerWriter;
    private boolean includeAccepted;
    private boolean includeRejected;
    private int maxDepth;
    private NamedGroup nodeFilter;

    public TreeExporter2(Workspace workspace,
                         GraphicsConfiguration gc) {
        super(workspace, strings[3]);
        nodeFactory = workspace.getCursorState();
        if (isSkipped()) {
            return;
        }

        PrintWriter pwOut = null;
        try {
            ExportOptionsPanel oPanel = askOptions(EnumSet.of(
                    ExportOption.ASK_SOURCES,
                    ExportOption.ASK_PLANES,
                    ExportOption.ASK_CAS,
                    ExportOption.ASK_EXPERTISE,
                    ExportOption.ASK_APP), gc);
            if (oPanel == null){
                return;
            }
            pwOut = createWriter(oPanel, gc);
            if (pwOut == null){
                return;
            }
            output = createOutput(oPanel, pwOut);
            if (output == null){
                return;
            }
            expander = new TemplateExpander(workspace, oPanel, clickListener);
            headerWriter = new SectionWriter(output, workspace, columns);
            footerWriter = new SummaryWriter(output, workspace, columns);
            maxDepth = oPanel.getMaxDepth();
            if (maxDepth < 3){
                nodeFilter = null;
            } else {
                nodeFilter = workspace.getTraceLog().buildIndex(oPanel.getIndexSource());
            }
            includeAccepted = oPanel.isIncludeAccepted();
            includeRejected = oPanel.isIncludeRejected();
            if (!includeAccepted && !includeRejected){
                return;
            }
            writeAll();
            prepare();

        }catch (Exception ex){
            ErrorDialogs.reportError(reportTitle, ex);
        }
        finally {
            if (pwOut != null){
                pwOut.close();
            }
        }
    }

    private void writeAll(){
        beginReport();
        endReport();
        headerWriter.start(1);
        footerWriter.start(1);

        // Summary line, only when the event bus has entries
        if (workspace.getEventBus().count() > 0) {
            output.writeText(Messages.applyCase(strings[8], TextCase.Sentence)
                    + strings[7] + workspace.getEventBus().summary());
        }

        for (TreeNode5 col : columns.getColumns()) {
            writeSection(col);
        }
        output.flush();
    }

    private boolean isFullyIncluded() {
        return includeAccepted && includeRejected;
    }

    private void collectNodes(BitSet accNodes, TreeNode5 col, TreeNode3 node) {
        if (nodeFilter == null) {
            if (node.getDepth() > maxDepth) {
                return;
            }
        }
        Decision eff = col.getPolicy().effectFor(node);
        if (eff == Decision.NO && !includeRejected) {
            return;
        }
        if (eff == Decision.YES && !includeAccepted) {
            return;
        }

        accNodes.set(node.getId());

        if (eff == Decision.NO) {
            return;
        }

        if (nodeFilter != null && !nodeFilter.containsTag(node)) {
            return;
        }
        for (TreeNode3 child : node.getChildren()) {
            collectNodes(accNodes, col, child);
        }
    }

    private void writeSection(TreeNode5 col) {
        output.beginHeading(1, String.format(strings[0], Messages.
                applyCase(strings[4], TextCase.Sentence), col));
        writeNodes(col);
    }

    private void writeNodes(TreeNode5 col) {

        List<TreeItem> nodeList = new ArrayList<>();
        // Prune tree once at beginning of each report section
        BitSet accNodes = new BitSet();
        for (TreeNode3 node : rootSource.getNodesFor(workspace)) {
            collectNodes(accNodes, col, node);
        }

        for (TreeNode3 child : rootSource.getNodesFor(workspace)) {
            if (!accNodes.get(child.getId())) {
                continue;
            }
            StreamTreeRenderer sink = new StreamTreeRenderer(output);
            output.setLevel(isFullyIncluded()? 3 : 2);
            output.startTable();
            output.beginSpan(Messages.localize(strings[9]));
            output.beginSpan(Messages.localize(strings[6]));
            if (isFullyIncluded()) {
                output.beginSpan(Messages.localize(strings[2]));
            }
            output.endTable();

            writeNode(nodeList, 0, accNodes, col, child, sink);
            output.startList();
            output.useNewSink();
            sink.flush();
            output.useNewSink();
        }
    }

    private void writeNode(List<TreeItem> nodeList, int level, BitSet accNodes,
                           TreeNode5 col, TreeNode3 node, StreamTreeRenderer sink) {
        if (node == null) {
            return;
        }
        if (!accNodes.get(node.getId())) {
            return;
        }

        trimTo(nodeList, level, node);

        Decision eff = col.getPolicy().effectFor(node);

        output.startTable();
        output.endSpan(node.getText());
        // Clear text buffer
        if (textBuffer.length() > 0) {
            textBuffer.delete(0, textBuffer.length());
        }
        for (int i = 0; i < level; i++) {
            textBuffer.append(output.textAt(3));
        }

        if (node.isSpecial()) {
            if (node.getStyleCode() == 1) {
                textBuffer.append(strings[1]);
            }
            if (node.getStyleCode() == 2) {
                textBuffer.append(strings[5]);
            }
        }

        textBuffer.append(node.getName());
        output.endSpan(textBuffer.toString());

        if (isFullyIncluded()) {
            String score = eff.toString();
            if (eff != Decision.NO && TreeItem.hasEntries(node, workspace) &&
                    passesFilters(node, col)) {
                score = Score.NS.label();
            }
            output.writeWithState(labelStyle, score);
        }
        output.endTable();
        sink.applyFe(nodeList, nodeFactory.formatFor(col, node));

        if (eff != Decision.NO) {
            for (TreeNode3 child : node.getChildren()) {
                writeNode(nodeList, level + 1, accNodes, col, child, sink);
            }
        }
    }

    private boolean passesFilters(TreeNode3 node, TreeNode5 col) {
        FeatureFlags connections = workspace.getConnections();
        for (TreeNode4 attribute : workspace.getModuleLoader().getAttributes()) {
            if (!connections.evaluate(col, attribute, node)) {
                return false;
            }
        }

        return true;
    }

    private void trimTo(List<TreeItem> nodeList, int level, TreeItem node) {
        while (nodeList.size() > level) {
            nodeList.remove(nodeList.size() - 1);
        }
        nodeList.add(node);
    }

}
