package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TreeReport
extends BaseReport {
    private int maxDepth = 1000;
    private SectionWriter aspectPrinter;
    private SummaryWriter lengthPrinter;
    private TreeEndWriter spacePrinter;
    private ReportHeader rowLayout;
    private final AppConfig labelFormatter;
    private final ConditionRegistry nodeFilter;
    private int depthLimit;
    private NamedGroup pruneRule;
    private Score rootScore = Score.NA;
    private TreeNode4 leftColumn;
    private TreeNode4 rightColumn;
    private final ColumnMode mode;
    private BitIndex nodeDepths;
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] stringArray = new String[13];
        int n = 0;
        String string = "";
        int n2 = string.length();
        char c = '\u0005';
        int n3 = -1;
        block8:
        while (true) {
            if (string.isEmpty()) break;
            int n4 = 66;
            n3++;
            String string2 = string.substring(n3, n3 + c);
            int n5 = -1;
            while (true) {
                int n6 = n5;
                char[] cArray = string2.toCharArray();
                int n7 = cArray.length;
                int n9 = 0;
                int n8 = n4;
                boolean bl = n7 > 1;
                while (true) {
                    if (bl) {
                        if (n7 <= n9) {
                            String string3 = new String(cArray).intern();
                            switch (n6) {
                                case 0:
                                    stringArray[n++] = string3;
                                    if ((n3 += c) < n2) {
                                        c = string.charAt(n3);
                                        break;
                                    }
                                    break block8;
                                default:
                                    stringArray[n++] = string3;
                                    if ((n3 += c) < n2) {
                                        c = string.charAt(n3);
                                        continue block8;
                                    }
                                    string = "";
                                    n2 = string.length();
                                    c = '\u000e';
                                    n3 = -1;
                                    break;
                            }
                            n4 = 28;
                            n3++;
                            string2 = string.substring(n3, n3 + c);
                            n5 = 0;
                            break;
                        }
                        bl = false;
                        continue;
                    }
                    int n11 = n8;
                    int n12 = n9;
                    while (true) {
                        int key;
                        switch (n9 % 7) {
                            case 0: {
                                key = 84;
                                break;
                            }
                            case 1: {
                                key = 112;
                                break;
                            }
                            case 2: {
                                key = 45;
                                break;
                            }
                            case 3: {
                                key = 71;
                                break;
                            }
                            case 4: {
                                key = 38;
                                break;
                            }
                            case 5: {
                                key = 79;
                                break;
                            }
                            default: {
                                key = 28;
                            }
                        }
                        cArray[n12] = (char)(cArray[n12] ^ (n11 ^ key));
                        n9++;
                        if (n8 != 0) {
                            bl = true;
                            break;
                        }
                        n11 = n8;
                        n12 = n8;
                    }
                }
            }
        }
        strings = stringArray;
    }

    public TreeReport(Workspace context, ColumnMode mode, GraphicsConfiguration graphicsConfig) {
        super(context, mode != ColumnMode.ALL ? strings[11] : strings[2]);
        Messages[] messagesArray = TextWriter.getGuard();
        this.mode = mode;
        this.labelFormatter = context.getCursorState();
        this.nodeFilter = AppRegistry.getDefaultSet();
        if (this.isSkipped()) {
            return;
        }
        PrintWriter writer = null;
        try {
            EnumSet<ExportOption> options = EnumSet.of(ExportOption.ASK_SOURCES, ExportOption.ASK_PLANES, ExportOption.ASK_EXPERTISE, ExportOption.ASK_PHASES, ExportOption.ASK_EXTRA, ExportOption.ASK_CAS);
            try {
                if (EditionConfig.isSecondary()) {
                    options.add(ExportOption.ASK_ASSETS);
                }
            }
            catch (Exception exception) {
                throw TreeReport.wrap(exception);
            }
            if (mode == ColumnMode.BELOW_LX) {
                options.add(ExportOption.ASK_UP_TO);
                options.add(ExportOption.ASK_PHASE);
            }
            if (mode == ColumnMode.BELOW_TARGET) {
                options.add(ExportOption.ASK_PHASE_TARGET);
                options.add(ExportOption.ASK_PHASE);
            }
            ExportOptionsPanel settings = this.openPanel(options, graphicsConfig);
            if (settings == null) return;
            writer = this.openWriter(settings, graphicsConfig);
            if (writer == null) return;
            this.sink = this.openSink(settings, writer);
            if (this.sink == null) return;
            this.expander = new TemplateExpander(context, settings, this.settings);
            this.aspectPrinter = new SectionWriter(this.sink, context, this.data);
            this.lengthPrinter = new SummaryWriter(this.sink, context, this.data);
            this.spacePrinter = new TreeEndWriter(this.sink, context, this.data);
            this.depthLimit = settings.getDepthLimit();
            try {
                if (this.depthLimit >= 3 || messagesArray == null) {
                    this.pruneRule = context.getTraceLog().lookup(settings.getFilter());
                } else {
                    this.pruneRule = null;
                }
            }
            catch (Exception exception) {
                throw TreeReport.wrap(exception);
            }
            try {
                if (mode == ColumnMode.BELOW_LX) {
                    this.rootScore = settings.getRootScore();
                    this.leftColumn = settings.getLeftAttribute();
                }
            }
            catch (Exception exception) {
                throw TreeReport.wrap(exception);
            }
            try {
                if (mode == ColumnMode.BELOW_TARGET) {
                    this.leftColumn = settings.getLeftAttribute();
                    this.rightColumn = settings.getRightAttribute();
                }
            }
            catch (Exception exception) {
                throw TreeReport.wrap(exception);
            }
            this.writeReport();
            this.prepare();
        }
        catch (Exception exception) {
            ErrorDialogs.reportError(this.owner, exception);
        }
        finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    private void computeDepths(Layout tree) {
        Messages[] messagesArray = TextWriter.getGuard();
        if (this.mode == ColumnMode.ALL) {
            return;
        }
        this.nodeDepths = new BitIndex();
        for (Node2 node : this.nodeFilter.getNodesFor(this.root)) {
            this.computeDepth(tree, node);
            if (messagesArray == null) break;
        }
    }

    private int computeDepth(Layout tree, Node2 node) {
        Messages[] messagesArray = TextWriter.getGuard();
        if (node.isGroup()) {
            int n = 0;
            for (Node2 child : node.getChildren()) {
                n = Math.max(n, this.computeDepth(tree, child));
                if (messagesArray == null) return n;
            }
            this.nodeDepths.markBit(node, n);
            return n;
        }
        Score score = tree.getState(node, this.leftColumn);
        Score score2 = this.rightColumn == null ? null : tree.getState(node, this.rightColumn);
        int n = this.scoreDelta(score, score2);
        this.nodeDepths.markBit(node, n);
        return n;
    }

    private int scoreDelta(Score firstScore, Score secondScore) {
        float f = firstScore.getValue();
        if (f == -2.0f) return 0;
        if (this.mode == ColumnMode.BELOW_LX) {
            if (f == -1.0f) return Math.round(100.0f * this.rootScore.getValue());
            if (f == -3.0f) return Math.round(100.0f * this.rootScore.getValue());
            return Math.round(100.0f * (this.rootScore.getValue() - f));
        }
        if (this.mode == ColumnMode.BELOW_TARGET) {
            if (f == -1.0f) return Math.round(100.0f * secondScore.getValue());
            if (f == -3.0f) return Math.round(100.0f * secondScore.getValue());
            return Math.round(100.0f * (secondScore.getValue() - f));
        }
        return 0;
    }

    @Override
    public void writeReport() {
        Messages[] messagesArray = TextWriter.getGuard();
        this.startReport();
        if (this.mode == ColumnMode.BELOW_LX) {
            this.sink.writeText(this.expander.expandPlaceholders(strings[9]));
        }
        this.writeIntro();
        this.beginSection(3);
        this.aspectPrinter.printAspects(1);
        this.lengthPrinter.printLengths(1);
        this.spacePrinter.printSpaces();
        if (this.root.getProblems().getCount() > 0) {
            this.sink.writeText(String.valueOf(new StringBuilder().append(Messages.translate(strings[0], TextCase.Sentence)).append(strings[8]).append(this.root.getProblems().getSummary())));
        }
        for (ReportColumn column : this.data.getColumns()) {
            UsageMarker usage = UsageMarker.create(column, this.nodeFilter);
            usage.markAll(this.data.getMembers());
            this.writeSection(new Layout(usage));
            if (messagesArray == null) return;
        }
        if (EditionConfig.isSecondary()) {
            this.writeSummary();
        }
        this.sink.flush();
    }

    private void writeSection(Layout tree) {
        Messages[] messagesArray = TextWriter.getGuard();
        this.computeDepths(tree);
        this.rowLayout = new ReportHeader(this);
        ArrayList<TreeItem> workingPath = new ArrayList<TreeItem>();
        this.sink.beginHeading(1, String.format(strings[12], Messages.translate(strings[4], TextCase.Sentence), tree.getScope()));
        for (Node2 node : this.sortNodes(this.nodeFilter.getNodesFor(this.root))) {
            this.writeNode(workingPath, node, tree);
            if (messagesArray == null) break;
        }
    }

    private void writeNode(List<TreeItem> path, Node2 node, Layout tree) {
        Messages[] messagesArray = TextWriter.getGuard();
        if (node == null) {
            return;
        }
        if (this.nodeDepths != null && this.nodeDepths.findKey(node) <= 0) {
            return;
        }
        if (!tree.getConfig().accepts(node)) {
            return;
        }
        StreamTreeRenderer renderer = new StreamTreeRenderer(this.sink);
        this.sink.beginHeading(2, node.toString());
        int lines = this.rowLayout.lineCount();
        this.sink.setLevel(lines);
        this.sink.startTable();
        int n = 0;
        while (n < this.rowLayout.lineCount()) {
            this.sink.beginHeading(this.rowLayout.headerAt(n), this.rowLayout.lineAt(n));
            ++n;
            if (messagesArray == null) return;
        }
        this.sink.endTable();
        renderer.append(path, this.labelFormatter.format(tree.getScope(), node));
        this.writeNodeRecursive(path, 0, node, tree, renderer);
        this.sink.startList();
        renderer.flush();
    }

    private void writeNodeRecursive(List<TreeItem> path, int level, Node2 node, Layout tree, StreamTreeRenderer renderer) {
        Messages[] messagesArray = TextWriter.getGuard();
        if (node == null) {
            return;
        }
        if (this.pruneRule == null && node.getDepth() > this.depthLimit) {
            return;
        }
        if (level > this.maxDepth) {
            return;
        }
        if (this.nodeDepths != null && this.nodeDepths.findKey(node) <= 0) {
            return;
        }
        if (!tree.getConfig().accepts(node)) {
            return;
        }
        this.truncateTo(path, level, node);
        ReportRow row = this.rowLayout.createRow(level, node, tree);
        this.sink.startTable();
        cells: {
            int col = 0;
            while (col < this.rowLayout.lineCount()) {
                this.sink.beginHeading(this.rowLayout.paddingAt(col), row.cellAt(col));
                ++col;
                if (messagesArray == null) break cells;
            }
            renderer.append(path, this.labelFormatter.format(tree.getScope(), node));
            this.sink.endTable();
        }
        if (this.pruneRule != null && !this.pruneRule.containsTag(node)) {
            return;
        }
        for (Node2 child : this.sortNodes(node.getChildren())) {
            this.writeNodeRecursive(path, level + 1, child, tree, renderer);
            if (messagesArray == null) break;
        }
    }

    private List<Node2> sortNodes(List<Node2> nodes) {
        Messages[] messagesArray = TextWriter.getGuard();
        if (this.mode == ColumnMode.ALL) {
            return nodes;
        }
        ArrayList<Node2> result = new ArrayList<Node2>(nodes);
        int[] weights = new int[result.size()];
        int n = 0;
        while (n < result.size()) {
            weights[n] = this.nodeDepths.findKey((TreeItem)result.get(n));
            ++n;
            if (messagesArray == null) return result;
        }
        ArrayUtils.sortIntsDescending(weights.length, weights, result);
        return result;
    }

    private void writeSummary() {
        Messages[] messagesArray = TextWriter.getGuard();
        ArrayList<TreeNode4> shown = new ArrayList<TreeNode4>();
        Iterator iterator = this.data.getAttributes().iterator();
        int count;
        while (true) {
            if (iterator.hasNext()) {
                TreeNode4 attribute = (TreeNode4)iterator.next();
                count = attribute.hasFlags() ? 1 : 0;
                if (messagesArray == null) {
                    break;
                }
                if (count == 0) {
                    shown.add(attribute);
                }
                continue;
            }
            this.sink.beginHeading(1, Messages.translate(strings[10], TextCase.Sentence));
            count = 1 + shown.size();
            break;
        }
        this.sink.setLevel(count);
        this.sink.startTable();
        this.sink.writeFormatted(strings[1], Messages.translate(strings[6]));
        header: {
            for (TreeNode4 attribute : shown) {
                this.sink.writeFormatted(strings[3], attribute.getShortKey());
                if (messagesArray == null) break header;
            }
            this.sink.endTable();
        }
        List sources = this.data.getSources();
        details: {
            for (Object source : sources) {
                this.writeDetailRows(shown, (Detail)source);
                if (messagesArray == null) break details;
            }
            this.sink.startList();
            this.sink.beginHeading(2, Messages.translate(strings[7], TextCase.Sentence));
        }
        for (Object source : sources) {
            this.writeSetRows(shown, (Detail)source);
            if (messagesArray == null) break;
        }
    }

    private void writeDetailRows(List<TreeNode4> columns, Detail set) {
        Messages[] messagesArray = TextWriter.getGuard();
        if (!this.hasAnyEntry(columns, set)) {
            return;
        }
        this.sink.startTable();
        this.sink.writeFormatted("", set.toString());
        for (TreeNode4 column : columns) {
            String scoreText = "";
            String adjText = "";
            DetailCell data = set.getOverride(column);
            if (messagesArray == null) return;
            if (data != null) {
                Adjustment adj = data.getAdjustment();
                if (adj != null) {
                    adjText = adj.getText();
                }
                Score score = data.getScore();
                if (score != null) {
                    scoreText = score.getText();
                }
            }
            this.sink.writeFormatted("", String.format(strings[5], adjText, scoreText));
            if (messagesArray == null) break;
        }
        this.sink.endTable();
    }

    private void writeSetRows(List<TreeNode4> columns, Detail set) {
        Messages[] messagesArray = TextWriter.getGuard();
        if (!this.hasAnyEntry(columns, set)) {
            return;
        }
        this.sink.beginHeading(3, set.toString());
        for (TreeNode4 column : columns) {
            DetailCell cell = set.getOverride(column);
            if (cell == null && messagesArray != null) continue;
            this.sink.endHeading(4, column.getFullName());
            String notes = cell.getNote();
            if (notes != null && notes.length() > 0) {
                LineWriter.emitLines(this.sink, 1.0, notes);
            }
            Set tags = cell.getTags();
            if (tags != null && (tags.size() != 0 || messagesArray == null)) {
                this.sink.horizontalRule();
                this.sink.writeChar(1);
                tagList: {
                    for (Object tag : tags) {
                        this.sink.writeText(((CellTag)tag).getLabel());
                        if (messagesArray == null) break tagList;
                    }
                    this.sink.endList();
                    this.sink.lineBreak();
                }
                if (messagesArray == null) return;
            }
        }
    }

    private boolean hasAnyEntry(List<TreeNode4> columns, Detail set) {
        Messages[] messagesArray = TextWriter.getGuard();
        for (TreeNode4 column : columns) {
            if (set.getOverride(column) != null) {
                return true;
            }
            if (messagesArray == null) break;
        }
        return false;
    }

    private void truncateTo(List<TreeItem> path, int depth, Node2 node) {
        Messages[] messagesArray = TextWriter.getGuard();
        while (path.size() > depth) {
            path.remove(path.size() - 1);
            if (messagesArray == null) return;
        }
        path.add(node);
    }

    static ColumnMode getMode(TreeReport report) {
        return report.mode;
    }

    static BitIndex getDepths(TreeReport report) {
        return report.nodeDepths;
    }

    private static Exception wrap(Exception exception) {
        return exception;
    }
}
