/*
 * Builds a tree-shaped report: the constructor asks the user for export options, opens a writer
 * and a document, and then writes the header, settings, summaries and one section per rule type.
 * Each section walks the source model's children recursively through writeNode, writeTreeNode and
 * writeLeaf. Each walk skips nodes that fail the score, history, relevance, decision or selection
 * checks and writes one table row per node that is kept. When the column mode is not ALL, nodes
 * can be ordered and filtered by integer deltas held in a BitIndex, which computeScores fills.
 * Those deltas are derived from a baseline score or from a second limit.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class ReportTreeBuilder extends BaseReport {
    private final AppConfig renderer;
    private Element sourceModel;
    private ComplianceLevel maturity;
    private ColumnSet columnState;
    /**
     * Per-node integer deltas; this stays null until computeScores runs with a mode other than
     * ALL, and while it is null no node is filtered by score.
     */
    private BitIndex scores;
    /**
     * Set from the options only for BELOW_LX or BELOW_TARGET; secondaryLimit only for
     * BELOW_TARGET, so it is null in every other mode.
     */
    private TreeNode4 primaryLimit;
    private TreeNode4 secondaryLimit;
    /**
     * A null selection means every node is written; otherwise only nodes contained in it are
     * written.
     */
    private Set<Object> selection;
    private SectionWriter summaryPrinter;
    private SummaryWriter detailPrinter;
    private TreeEndWriter footerPrinter;
    private boolean showYes;
    private boolean showNo;
    private boolean onlyRelevant;
    private final ColumnMode scope;
    /**
     * Stays NA unless the BELOW_LX options supply a baseline.
     */
    private Score baseline = Score.NA;
    private static final String[] TEXTS;

    // Decodes the packed string table: every chunk is preceded by its length and
    // masked with a key per part and a mask depending on the character position.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String[] packed = {"", ""};
        // Only the first chunk of each part has a fixed length; each later length is read from the
        // character that follows the previous chunk.
        int[] firstLength = {6, 14};
        int[] keys = {26, 83};
        int[] mask = {76, 105, 104, 82, 13, 19, 61};
        for (int part = 0; part < packed.length; part++) {
            String data = packed[part];
            int length = firstLength[part];
            int pos = 0;
            while (true) {
                if (data.isEmpty()) break;
                char[] chars = data.substring(pos, pos + length).toCharArray();
                int index = 0;
                do {
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
                    index++;
                } while (index < chars.length);
                decoded[count++] = new String(chars).intern();
                pos += length;
                if (pos >= data.length())
                    break;
                // The length character is consumed here, so pos then points at the first character
                // of the next chunk.
                length = data.charAt(pos);
                pos++;
            }
        }
        TEXTS = decoded;
    }

    public ReportTreeBuilder(Workspace workspace, Element source, ComplianceLevel dimension, Set<Object> nodes, ColumnMode layout, GraphicsConfiguration g_conf) {
        // The report title depends only on whether the layout is ALL.
        super(workspace, (layout != ColumnMode.ALL)? TEXTS[5] : TEXTS[6]);
        this.maturity = dimension;
        this.sourceModel = source;
        this.selection = nodes;
        this.scope = layout;
        this.renderer = workspace.getCursorState();
        // A cancelled base report leaves every writer and printer unset and returns before any
        // dialog is shown.
        if (isCancelled()) {
            return;
        }

        PrintWriter out = null;
        try
        {
            EnumSet<ExportOption> options = EnumSet.of(ExportOption.ASK_SOURCES, ExportOption.ASK_PLANES,
                    ExportOption.ASK_CAS, ExportOption.ASK_PHASES, ExportOption.ASK_EXTRA, ExportOption.ASK_APP,
                    ExportOption.ASK_M, ExportOption.ASK_SHAPE);
            // A missing source or metric is asked for in the dialog and taken from the returned
            // options further down.
            if (source == null)
                options.add(ExportOption.ASK_EVL);
            if (nodes != null)
                options.add(ExportOption.ASK_SELECTION);
            if (layout == ColumnMode.BELOW_LX) {
                options.add(ExportOption.ASK_UP_TO);
                options.add(ExportOption.ASK_PHASE);
            }
            if (layout == ColumnMode.BELOW_TARGET) {
                options.add(ExportOption.ASK_PHASE_TARGET);
                options.add(ExportOption.ASK_PHASE);
            }
            if (dimension == null)
                options.add(ExportOption.ASK_METRIC);
            ExportOptionsPanel conf = askOptions(options, source, g_conf);
            // A null result from the dialog or writer ends construction quietly; the finally block
            // still closes any writer that was opened.
            if (conf == null)
                return;

            out = openWriter(conf, g_conf);
            if (out == null)
                return;
            this.document = createDocument(conf, out);
            if (this.document == null)
                return;

            if (source == null)
                this.sourceModel = conf.getSourceModel();
            if (dimension == null)
                this.maturity = conf.getMaturity();
            // The expander and the three printers all need the document created above, so this
            // order must be kept.
            this.expander = new TemplateExpander(workspace, conf, variables);
            this.expander.setMetadata(this.sourceModel);
            this.summaryPrinter = new SectionWriter(document, workspace, reportModel);
            this.detailPrinter = new SummaryWriter(document, workspace, reportModel);
            this.footerPrinter = new TreeEndWriter(document, workspace, reportModel);
            this.showYes = conf.isShowYes();
            this.showNo = conf.isShowNo();
            this.onlyRelevant = conf.isOnlyRelevant();
            Set<Object> sel = conf.getSelection();
            // A selection from the dialog replaces the one passed in; a null selection from the
            // dialog keeps the passed one.
            if (sel != null)
                this.selection = sel;
            // Without a source model nothing is written or shown, even when the options were
            // confirmed.
            if (this.sourceModel != null) {
                if (layout == ColumnMode.BELOW_LX) {
                    this.baseline = conf.getBaseline();
                    this.primaryLimit = conf.getPrimaryLimit();
                }
                if (layout == ColumnMode.BELOW_TARGET) {
                    this.primaryLimit = conf.getPrimaryLimit();
                    this.secondaryLimit = conf.getSecondaryLimit();
                }
                writeReport();
                show();
            }
        }
        catch (Exception e) {
            // Any failure while writing goes to an error dialog instead of escaping the
            // constructor.
            ErrorDialogs.reportError(this.owner, e);
        }
        finally {
            if(out != null) out.close();
        }
    }

    /**
     * Does nothing in ALL mode, so scores stays null and neither sorting nor filtering by score
     * happens.
     */
    private void computeScores(BaseEvaluator p) {
        if (this.scope == ColumnMode.ALL)
            return;

        this.scores = new BitIndex();
        for (Node2 r_node : p.getRule().getChildren())
            computeScore(p, r_node);
    }

    /**
     * A node marked as a leaf takes the largest score among its child nodes, starting from zero.
     * Other nodes get a delta computed at the primary limit and, if one is set, at the secondary
     * limit. Each result is stored in scores under its node and returned.
     */
    private int computeScore(BaseEvaluator p, Node2 rn) {
        if (rn.isLeaf()) {
            int s = 0;
            for (Node2 rn2 : rn.getChildNodes()) {
                int s2 = computeScore(p, rn2);
                s = Math.max(s, s2);
            }
            this.scores.markBit(rn, s);
            return s;
        }
        else {
            TreeNode4 n1 = this.primaryLimit;
            TreeNode4 n2 = this.secondaryLimit;
            int score = computeDelta(rn.resolveStatus(p, n1), (n2 == null) ? (null) : (rn.resolveStatus(p, n2)));
            this.scores.markBit(rn, score);
            return score;
        }
    }

    /**
     * Gives -2 a delta of 0, and gives -1 and -3 the reference value alone. For BELOW_LX the
     * reference is the baseline: a baseline of 0.8 with a score of 0.5 gives round(100 × 0.3) =
     * 30. For BELOW_TARGET the reference is the score at the secondary limit, so 0.7 against 0.4
     * also gives 30. Any other mode returns 0.
     */
    private int computeDelta(Score comparedScore, Score scoreLXmin) {
        float s1 = comparedScore.getValue();
        if (s1 == -2.0f)
            return 0;
        if (this.scope == ColumnMode.BELOW_LX) {
            if (s1 == -1.0f) {
                float s2 = this.baseline.getValue();
                // A -1 or -3 score counts as zero, so the whole baseline becomes the delta.
                return Math.round(100.0f * s2);
            }
            else {
                if (s1 == -3.0f) {
                    float s2 = this.baseline.getValue();
                    return Math.round(100.0f * s2);
                }
                else {
                    float s2 = this.baseline.getValue();
                    return Math.round(100.0f * (s2 - s1));
                }
            }
        }
        else if (this.scope == ColumnMode.BELOW_TARGET) {
            if (s1 == -1.0f) {
                // Reads the second score directly; in BELOW_TARGET this depends on the secondary
                // limit having been set.
                float s3 = scoreLXmin.getValue();
                return Math.round(100.0f * s3);
            }
            else if (s1 == -3.0f) {
                float s3 = scoreLXmin.getValue();
                return Math.round(100.0f * s3);
            }
            else {
                float s3 = scoreLXmin.getValue();
                return Math.round(100.0f * (s3 - s1));
            }
        }
        return 0;
    }

    public void writeReport() {
        writeHeader();

        if (this.scope == ColumnMode.BELOW_LX) {
            String warn = this.expander.expandPlaceholders(TEXTS[2]);
            this.document.addText(warn);
        }
        writeSettings();

        // Both maturity levels write the same three-step scale.
        if (this.maturity == ComplianceLevel.MATURITY)
            writeScale(3);
        if (this.maturity == ComplianceLevel.MATURITY_A)
            writeScale(3);

        // The summary, detail and footer printers share the document and report model, so their
        // output appears in this order.
        this.summaryPrinter.write(1);
        this.detailPrinter.write(1);
        this.footerPrinter.write();

        // Collected warnings are appended after the footer and before the per-type sections.
        if (context.getWarnings().count() > 0) {
            String m = Messages.get(TEXTS[3], TextCase.Sentence) + TEXTS[4] + context.getWarnings().getText();
            this.document.addText(m);
        }

        for (TreeNode5 r_type : this.reportModel.getRuleTypes()) {
            writeSection(r_type);
        }
        // Finishing the document comes last, after every section has been written.
        this.document.finish();
    }

    private  void writeSection(TreeNode5 t_node) {
        FilterBase p = FilterBase.create(t_node, this.sourceModel);
        p.setFilter(this.reportModel.getFilter());
        CachedRuleNode rn = new CachedRuleNode(p);
        setEvaluation(rn);
        // A fresh column set is built for each section because it reads this builder's current
        // state, including the evaluation set just above.
        this.columnState = new ColumnSet(this);
        List<TreeItem> path = new ArrayList<TreeItem>();
        this.document.addHeading(1, String.format(TEXTS[0], Messages.get(TEXTS[1], TextCase.Sentence), rn.getKey()));
        for (Node2 node : sortByScore(this.sourceModel.getChildren())) {
            // The selection filter applies only to top-level children here; deeper levels check it
            // again while recursing.
            if (this.selection == null || this.selection.contains(node))
                writeNode(path, node.getGroupNode(), rn);
        }
    }

    private void writeNode(List<TreeItem> listPath, GroupNode2 g_rn, CachedRuleNode rn) {
        if (g_rn == null)
            return;
        // A node whose score is zero or negative is hidden, along with its whole subtree.
        if (this.scores != null && this.scores.findKey(g_rn) <= 0)
            return;
        if (!rn.getHistory().includes(g_rn))
            return;
        if (this.onlyRelevant && !rn.isApplicable(g_rn))
            return;

        Decision dec = rn.getKey().getDecisions().decisionFor(g_rn);
        // Decision filters hide YES or NO nodes according to the options; nodes with any other
        // decision are always kept.
        if (dec == Decision.NO && !this.showNo)
            return;
        if (dec == Decision.YES && !this.showYes)
            return;
        // The group node is placed at depth 0 of the path, which drops whatever the previous
        // top-level node left behind.
        setPathItem(listPath, 0, g_rn);

        final StreamTreeRenderer cond_renderer = new StreamTreeRenderer(this.document);
        this.document.addHeading(2, g_rn.toString());
        int count = this.columnState.count();
        // The table is sized from the full column count, while the header row only adds cells for
        // selected columns.
        this.document.beginTable(count);

        this.document.beginRow();
        for (int i = 0; i < count; ++i) {
            if (this.columnState.isSelected(i))
                this.document.addCell(this.columnState.getName(i), this.columnState.getColumn(i));
        }
        this.document.endRow();
        cond_renderer.write(listPath, this.renderer.lookup(rn.getKey(), g_rn));
        writeTreeNode(listPath, 0, g_rn, rn, cond_renderer);
        this.document.endTable();
        // The condition renderer is flushed only after the table ends, so its buffered output
        // follows the table.
        cond_renderer.flush();
    }

    /**
     * Applies the same filters as writeNode at depth treeStack, writes one row, and then recurses
     * into the children in score order. For each selected child it writes both its group-node form
     * and its tree-node form; either one is skipped when null.
     */
    private void writeTreeNode(List<TreeItem> listPath, int treeStack, Node2 r_node, CachedRuleNode rn, final StreamTreeRenderer cond_renderer) {
        if (r_node == null)
            return;
        if (this.scores != null && this.scores.findKey(r_node) <= 0)
            return;
        if (!rn.getHistory().includes(r_node))
            return;
        if (this.onlyRelevant && !rn.isApplicable(r_node))
            return;

        Decision dec = rn.getKey().getDecisions().decisionFor(r_node);
        if (dec == Decision.NO && !this.showNo)
            return;
        if (dec == Decision.YES && !this.showYes)
            return;
        setPathItem(listPath, treeStack, r_node);
        RowCells item = this.columnState.buildRow(treeStack, r_node, rn);

        // print row content
        this.document.beginRow();
        for (int i = 0; i < this.columnState.count(); ++i) {
            if (this.columnState.isSelected(i))
                this.document.addCell(this.columnState.getLabel(i), RowCells.cellOf(item, i));
        }
        this.document.endRow();
        // The condition output for a row is written right after that row, using the current path.
        cond_renderer.write(listPath, this.renderer.lookup(rn.getKey(), r_node));

        for (Node2 rn2 : sortByScore(r_node.getChildNodes())) {
            if (this.selection == null || this.selection.contains(rn2)) {
                writeTreeNode(listPath, treeStack + 1, rn2.getGroupNode(), rn, cond_renderer);
                writeLeaf(listPath, treeStack + 1, rn2.getTreeNode(), rn, cond_renderer);
            }
        }
    }

    /**
     * Only the score and history checks apply to leaves; relevance and decision options are not
     * consulted. Children are written one level deeper if they are selected.
     */
    private void writeLeaf(List<TreeItem> listPath, int treeStack, TreeNode3 t, CachedRuleNode rn, final StreamTreeRenderer cond_renderer) {
        if (t == null)
            return;
        if (this.scores != null && this.scores.findKey(t) <= 0)
            return;
        if (!rn.getHistory().covers(t))
            return;

        setPathItem(listPath, treeStack, t);
        RowCells i_list = this.columnState.buildRow(treeStack, t, rn);
        this.document.beginRow();
        for (int i = 0; i < this.columnState.count(); ++i) {
            if (this.columnState.isSelected(i))
                this.document.addCell(this.columnState.getLabel(i), RowCells.cellOf(i_list, i));
        }
        this.document.endRow();
        cond_renderer.write(listPath, this.renderer.lookup(rn.getKey(), t));
        for (TreeNode3 r_kid : t.getChildren()) {
            if (this.selection == null || this.selection.contains(r_kid))
                writeLeaf(listPath, treeStack + 1, r_kid, rn, cond_renderer);
        }
    }

    /**
     * In ALL mode this returns the same list unchanged. Otherwise a copy is reordered by
     * descending score, with keys[i] kept aligned to sorted.get(i), so the caller's list is never
     * modified.
     */
    private List<Node2> sortByScore(List<Node2> list) {
        if (this.scope == ColumnMode.ALL)
            return list;
        List<Node2> sorted = new ArrayList<Node2>(list);
        int[] keys = new int[sorted.size()];
        for (int i = 0; i < sorted.size(); ++i) {
            try {
                keys[i] = this.scores.findKey((TreeItem)sorted.get(i));
            } catch (Exception e) {
                // a score that cannot be read leaves the key at zero
            }
        }
        ArrayUtils.sortIntsDescending(keys.length, keys, sorted);
        return sorted;
    }

    /**
     * Cuts the path down to pos entries and then appends the item, so entry k is the ancestor at
     * depth k. For example, [A, B, C] with pos 1 and item D becomes [A, D].
     */
    private void setPathItem(List<TreeItem> listPath, int pos, TreeItem nwItem) {
        while (listPath.size() > pos) {
            listPath.remove(listPath.size() - 1);
        }
        listPath.add(nwItem);
    }

    /**
     * Static accessors give code in this package read access to the scope, maturity and scores of
     * a builder.
     */
    static ColumnMode getScope(ReportTreeBuilder x) {
        return x.scope;
    }

    static ComplianceLevel getMaturity(ReportTreeBuilder x) {
        return x.maturity;
    }

    /**
     * Returns null until computeScores has run in a mode other than ALL.
     */
    static BitIndex getScores(ReportTreeBuilder x) {
        return x.scores;
    }
}
