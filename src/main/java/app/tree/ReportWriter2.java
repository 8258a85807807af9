/*
 * Writes a text report that lists, for each context and factor, the hierarchy paths leading to the
 * rated items. The constructor writes the header at once: model name, current date, title and,
 * with a scope, its description. write covers the statements of the scope subject, while
 * writeNodes covers every catalog node instead. Both collect, for each factor, the rated items
 * plus their ancestors, print each listed member's root-to-item path, and then call finish.
 */
package app.tree;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportWriter2 {

    private final Model model;

    private final Subject scope;

    private final ReportOutput out;

    public ReportWriter2(Model model, Subject scope, PrintWriter writer) {
        this.model = model;
        this.scope = scope;
        this.out = new ReportOutput(writer);
        String indentStr = model.getSettings().getIndent();
        this.out.writeProperty(model.getName(), indentStr, Texts.translate(labels[2]));
        // Uses the default date format and locale, taken when the writer is built.
        this.out.writeDateProperty(DateFormat.getDateInstance().format(new Date()), indentStr,
                labels[3]);
        // The title is a translated, title-case label, then a second label, then the scope's title
        // or, with no scope, a translated fallback.
        String title = Texts.translate(labels[0], Capitalization.Title) + labels[1];
        if (scope == null) {
            title += Texts.translate(labels[4]);
        } else {
            title += scope.getTitle();
        }
        this.out.setTitle(title);
        this.out.writeTitle(title);
        if (scope != null) {
            this.out.writeParagraph(scope.getDescription());
        }
    }

    public void write() {
        // With no scope, nothing beyond the header is written and finish is not called.
        if (scope == null) {
            return;
        }
        for (Context c : model.getContexts()) {
            writeSection(scope, c);
        }
        this.out.finish();
    }

    private void writeSection(Subject subject, Context context) {
        // Each catalog factor gets an empty set up front, so lookups for catalog factors find a
        // set, and an empty set marks a factor to skip.
        Map<Factor, Set<Statement>> factorLeaves = new HashMap<>();
        for (Factor factor : model.getFactorCatalog().getAll()) {
            factorLeaves.put(factor, new HashSet<>());
        }
        // every rated statement and its ancestors go into the set of each factor it is rated for
        for (Statement stmt : subject.getStatements()) {
            Rating rating = context.getRating(stmt);
            if (rating != null) {
                for (Factor factor : rating.getAssessment().getFactors()) {
                    Set<Statement> leaves = factorLeaves.get(factor);
                    Statement s = stmt;
                    while (s != null) {
                        boolean added = leaves.add(s);
                        // Stopping at the first statement already present is enough, because its
                        // ancestors went in when it was added. With A above B above C, and A above
                        // D, rating C then D for one factor adds C, B and A, then only D.
                        if (!added) {
                            break;
                        }
                        s = s.getParent();
                    }
                }
            }
        }

        out.writeHeading(1, context.toString());

        for (Factor factor : model.getFactorCatalog().getAll()) {
            Set<Statement> leaves = factorLeaves.get(factor);
            if (leaves.isEmpty()) {
                continue;
            }
            out.writeHeading(2, factor.toString());
            // Each listed statement in the set prints its whole chain, so ancestors repeat. If A,
            // B and C are listed in that order, the blocks are A; A, B; A, B, C.
            for (Statement stmt : subject.getStatements()) {
                writePath(stmt, leaves);
            }
        }
    }

    /**
     * Builds the root-first chain by inserting each parent at the front, indents each entry half a
     * unit per depth level, and closes the block.
     */
    private void writePath(Statement node, Set<Statement> leaves) {
        if (!leaves.contains(node)) {
            return;
        }
        List<Statement> l = new ArrayList<Statement>();
        while (node != null) {
            l.add(0, node);
            node = node.getParent();
        }
        for (Statement stmt : l) {
            out.writeIndented(0.5 * stmt.getDepth(), stmt.toString());
        }
        out.endBlock();
    }

    /**
     * Runs the same report over every catalog node with no scope check; the header from the
     * constructor still comes first.
     */
    void writeNodes() {
        for (Context c : model.getContexts()) {
            writeSection(c);
        }
        this.out.finish();
    }

    private void writeSection(Context context) {
        Map<Factor, Set<Node>> factorLeaves = new HashMap<>();
        for (Factor factor : model.getFactorCatalog().getAll()) {
            factorLeaves.put(factor, new HashSet<>());
        }
        // every node and its ancestors go into the set of each factor it is rated for
        for (Node node : NodeCatalog.getInstance().getNodes()) {
            // Every catalog node needs a rating in each context, since the result is dereferenced
            // directly; its factors then go through the same early-stopping ancestor walk.
            for (Factor factor : context.getRating(node).getAssessment().getFactors()) {
                Set<Node> leaves = factorLeaves.get(factor);
                Node n = node;
                while (n != null) {
                    boolean added = leaves.add(n);
                    if (!added) {
                        break;
                    }
                    n = n.getParent();
                }
            }
        }

        out.writeHeading(1, context.toString());

        for (Factor factor : model.getFactorCatalog().getAll()) {
            Set<Node> leaves = factorLeaves.get(factor);
            if (leaves.isEmpty()) {
                continue;
            }
            out.writeHeading(2, factor.toString());
            for (Node node : NodeCatalog.getInstance().getNodes()) {
                writePath(node, leaves);
            }
        }
    }

    private void writePath(Node node, Set<Node> leaves) {
        if (!leaves.contains(node)) {
            return;
        }
        List<Node> l = new ArrayList<Node>();
        while (node != null) {
            l.add(0, node);
            node = node.getParent();
        }
        for (Node n : l) {
            out.writeIndented(0.5 * n.getDepth(), n.toString());
        }
        out.endBlock();
    }

    /**
     * The constructor reads this table by position.
     */
    private static final String[] labels;

    // unpacks the label table from two packed literals
    static {
        String[] decoded = new String[5];
        int i = 0;
        String packed = "";
        int len = packed.length();
        int segLen = 7;
        int idx = -1;
        int key = 35;
        boolean second = false;
        // Uses the same scheme as the label decoding in GraphReader, with its own keys, mask cycle
        // and starting lengths, filling a five-entry array.
        while (true) {
            if (packed.isEmpty()) break;
            String s = packed.substring(++idx, idx + segLen);
            char[] array = s.toCharArray();
            int ch = 0;
            do {
                array[ch] ^= key ^ switch (ch % 7) {
                case 0 -> 84;
                case 1 -> 54;
                case 2 -> 16;
                case 3 -> 32;
                case 4 -> 97;
                case 5 -> 37;
                default -> 48;
                };
                ch++;
            } while (ch < array.length);
            decoded[i++] = new String(array).intern();
            idx += segLen;
            if (idx < len) {
                segLen = packed.charAt(idx);
                continue;
            }
            if (second) {
                break;
            }
            packed = "";
            len = packed.length();
            segLen = 'T';
            idx = -1;
            key = 100;
            second = true;
        }
        labels = decoded;
    }
}
