/*
 * Writes a text report about the classes, fields and methods the project context names, through a
 * MultiLogger built from the same context. The constructor loads those lists once and every
 * section method reads them. Nested output sits between writer.suspend and writer.resume pairs,
 * and per-class sections open with beginSection and close with finish. Recursive walks build a
 * RuleNode tree for dependencies and a set of marked scopes for hierarchies, and both are pruned
 * while printing.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ClassReporter
{
    private final ProjectContext2 context;
    private final ConfigElement config;
    private final MultiLogger writer;
    private final Workspace graph;
    private final List<TreeNode5> classes;
    private final List<SymbolEntry> fields;
    private final List<Adjustment> methods;
    /**
     * Cleared at the start of each member table and printed, numbered from one, right after it.
     */
    private final List<String> warnings = new ArrayList<>();

    /**
     * The three lists are each loaded once here from their key lists, and every later section
     * reads these same lists.
     */
    ClassReporter(ProjectContext2 context)
    {
        this.config = context.getSettings();
        this.context = context;
        this.writer = new MultiLogger(context);
        this.graph = context.getWorkspace();
        this.classes = context.loadColumns(context.getColumnKeys());
        this.fields = context.loadCategories(context.getCategoryKeys());
        this.methods = context.loadMethods(context.getMethodKeys());
    }
    void writeSummary()
    {
        String title = config.putAttribute(strings[4], "");
        context.writeBlock(title, classes);
    }
    void writeClasses()
    {
        // Parent and name lines sit inside a suspend and resume bracket at level 1, while the note
        // follows resume at factor 0.5, outside that bracket.
        for (TreeNode5 node : classes) {
            writer.beginSection(node.toString());
            writer.suspend();
            TreeNode5 parent = node.getParent();
            if (parent != null) {
                writer.writeRepeated(1, String.format(strings[3], Messages.lookup(strings[5]), parent));
            }
            for (NameNode2 entry : node.getNames()) {
                writer.writeRepeated(1, String.format(strings[6], Messages.lookup(strings[1]), entry));
            }
            writer.resume();
            String note = node.getNote();
            if ((note != null) && !note.isEmpty()) {
                this.writeCommentLines(0.5, note);
            }
            writer.finish();
        }
    }
    void writeDependencies()
    {
        // The root gets the flag true, and each addChild call below passes its own flag, which the
        // printers test through isSatisfied.
        RuleNode root = new RuleNode(true, Messages.lookup(strings[0]));
        for (TreeNode5 node : graph.getItemStore().getActiveProfile()) {
            // A top-level profile node is flagged false when it is a reported class and true
            // otherwise, and its children are walked the same way.
            RuleNode sub = root.addChild(!classes.contains(node), node.toString());
            collectHierarchyTree(sub, node.getChildren(), classes);
        }
        writeSection(root);
    }
    /**
     * Every node with children is added, flagged true unless it is a reported class, and recursed
     * into. A leaf is added, flagged false, only if it is reported. Example: unreported A with
     * reported leaf B and unreported leaf C yields A (true) holding only B (false).
     */
    private static void collectHierarchyTree(RuleNode parentSection, List<TreeNode5> subs, List<TreeNode5> classes)
    {
        for (TreeNode5 sub : subs) {
            boolean satisfied = !classes.contains(sub);
            if (!sub.getChildren().isEmpty()) {
                collectHierarchyTree(parentSection.addChild(satisfied, sub.toString()), sub.getChildren(), classes);
            } else if (classes.contains(sub)) {
                parentSection.addChild(false, sub.toString());
            }
        }
    }
    private void writeSection(RuleNode section)
    {
        writer.finish();
        if (section.isSatisfied()) {
            writer.startGroup(section.getName());
            writer.suspend();
            for (RuleNode sub : section.getChildren()) {
                writeNestedSection(1, sub);
            }
            writer.resume();
        }
    }
    private void writeNestedSection(int level, RuleNode section)
    {
        // An unsatisfied node is skipped together with its whole subtree, even if its children are
        // satisfied.
        if (section.isSatisfied()) {
            writer.writeRepeated(level, section.getName());
            // Each printed node opens its own suspend and resume pair, so the pairs nest as deep
            // as the printed tree.
            writer.suspend();
            for (RuleNode sub : section.getChildren()) {
                writeNestedSection(level + 1, sub);
            }
            writer.resume();
        }
    }
    /**
     * Classes without a note still get an empty section, opened and then finished.
     */
    void writeComments()
    {
        for (TreeNode5 node : classes) {
            writer.beginSection(node.toString());
            String note = node.getNote();
            if ((note != null) && !note.isEmpty()) {
                this.writeCommentLines(1.0, note);
            }
            writer.finish();
        }
    }
    void writeMemberTable()
    {
        // With the clipboard inactive, nothing is written and the earlier warnings are left in
        // place.
        if (!graph.getClipboard().isActive()) {
            return;
        }
        AssignmentIndex index = new AssignmentIndex(graph);
        boolean hasFixed = false;
        // The |= loop checks every class. The table appears when at least one class is fixed, and
        // then it has a row for every class.
        for (TreeNode5 node : classes) {
            hasFixed |= node.isFixed();
        }
        if (!hasFixed) {
            return;
        }
        warnings.clear();
        writer.flush();
        List<TreeNode> headers = new ArrayList<>();
        // The bold first header labels the name column, followed by one hidden bold header per
        // method or per field.
        headers.add(new TreeNode(CellStyle2.BOLD, Messages.lookup(strings[2])));
        // The rows below repeat this edition check, so header and rows use the same list while the
        // answer stays the same.
        if (EditionConfig.isSecondary()) {
            for (Adjustment method : methods) {
                headers.add(new TreeNode(CellStyle2.BOLD_HIDDEN, method.getTitle()));
            }
        } else {
            for (SymbolEntry field : fields) {
                headers.add(new TreeNode(CellStyle2.BOLD_HIDDEN, field.getPrefix()));
            }
        }
        writer.writeAll(headers);
        for (TreeNode5 node : classes) {
            if (EditionConfig.isSecondary()) {
                writeMethodRows(node, index);
            } else {
                writeFieldRows(node, index);
            }
        }
        writer.reset();
        this.writeWarnings();
    }
    private void writeFieldRows(TreeNode5 node, AssignmentIndex index)
    {
        // The depth is one name cell plus one cell per field. For example, 3 fields give depth 4,
        // matching the header count.
        writer.setDepth(1 + fields.size());
        writer.write(node.toString());
        for (SymbolEntry field : fields) {
            writer.write(index.cellFor(node, field).toString());
        }
        writer.endRow();
    }
    private void writeMethodRows(TreeNode5 node, AssignmentIndex index)
    {
        writer.setDepth(1 + methods.size());
        writer.write(node.toString());
        for (Adjustment method : methods) {
            writer.write(index.cellFor(method).toString());
        }
        writer.endRow();
    }
    void writeHierarchies()
    {
        for (TreeNode5 node : classes) {
            this.writeHierarchy(node);
        }
    }
    /**
     * The first pass collects the marked scopes, and a class with none is skipped. Otherwise each
     * scope from Categories.all is printed through writeHierarchyNode inside one section.
     */
    private void writeHierarchy(TreeNode5 node)
    {
        Set<ScopeNode> current = new HashSet<>();
        for (ScopeNode descriptor : Categories.all()) {
            this.collectHierarchy(node, descriptor, current);
        }
        if (current.isEmpty()) {
            return;
        }
        writer.beginSection(node.toString());
        writer.suspend();
        for (ScopeNode descriptor : Categories.all()) {
            this.writeHierarchyNode(descriptor, current, 0);
        }
        writer.resume();
        writer.finish();
    }
    /**
     * Walks the scope subtree depth first. The set merges shared ancestors, so each scope is kept
     * once. Example: with A above B above C and only C marked, the set becomes {C, B, A}.
     */
    private void collectHierarchy(TreeNode5 node, ScopeNode descriptor, Set<ScopeNode> tree)
    {
        ModifierStore modifiers = node.model.getModifiers();
        // a scope carrying the modifier brings its whole ancestor chain into the tree
        if (modifiers.hasModifier(node, descriptor)) {
            for (ScopeNode ancestor = descriptor; ancestor != null; ancestor = ancestor.getParent()) {
                tree.add(ancestor);
            }
        }
        for (ScopeNode sub : descriptor.getChildren()) {
            this.collectHierarchy(node, sub, tree);
        }
    }
    /**
     * Prints at indent 1 + depth and stops at any scope not in the set. Example: with set {A, B,
     * C}, the chain A, B, C prints at indents 1, 2 and 3.
     */
    private void writeHierarchyNode(ScopeNode node, Set<ScopeNode> tree, int depth)
    {
        if (!tree.contains(node)) {
            return;
        }
        writer.writeRepeated(1 + depth, node.getName());
        if (node.hasChildren()) {
            for (ScopeNode sub : node.getChildren()) {
                this.writeHierarchyNode(sub, tree, depth + 1);
            }
        }
    }
    private void writeWarnings()
    {
        if (warnings.isEmpty()) {
            return;
        }
        writer.finish();
        for (int i = 0; i < warnings.size(); i++) {
            String name = warnings.get(i);
            // i + 1 is added before joining with the empty string, so the first warning is
            // numbered "1", not "01".
            writer.writeRange(2, -1, i + 1 + "", name);
        }
        writer.finish();
    }
    private void writeCommentLines(double factor, String note)
    {
        if ((note == null) || note.isEmpty()) {
            return;
        }
        // String.split drops trailing empty pieces but keeps leading and inner ones, such as those
        // from two separators in a row, so the isEmpty check skips them.
        for (String c : note.split(strings[7])) {
            if (!c.isEmpty()) {
                writer.repeatWrite(factor, c);
            }
        }
    }
    private static final String[] strings;
    // decodes the obfuscated string table
    static {
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 6;
        int pos = -1;
        int seed = 59;
        boolean secondPart = false;
        // Each character of a chunk is XORed with seed ^ mask, and the mask cycles through seven
        // values by position. The character after a chunk gives the next chunk's length. A second
        // pass then runs with its own data, first length and seed.
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 97;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 127;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 6;
            pos = -1;
            seed = 60;
            secondPart = true;
        }
        strings = decoded;
    }
}
