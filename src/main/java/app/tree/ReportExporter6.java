/*
 * Builds a structured report of the current workspace's model and writes it through a TextWriter.
 * The constructor runs the whole export: it asks for options, opens a writer and an output, reads
 * two settings flags, then calls writeReport and writeCover, and closes the writer at the end.
 * writeReport writes the sections in a fixed order: banner, summary, a table of content values, a
 * settings section with a group tree, and one property section per model root. When showHidden is
 * set, markMatches fills selectedIds before printing, and writeGroups and writeNode then print
 * only the marked groups and nodes; when selectedIds is null, nothing is filtered.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportExporter6 extends BaseReport {
    /**
     * Groups for the settings tree come from this document list, while columns, categories and
     * roots come from the inherited model.
     */
    private final ProjectModel rootModel;
    private final ModuleResolver typeRegistry;
    /**
     * Read from settings in the constructor; when true, writeGroups marks and prints only the
     * groups and nodes that lead to a model root.
     */
    private boolean showHidden;
    /**
     * Read from settings in the constructor; when true, writeSettings writes only its heading and
     * skips the group tree.
     */
    private boolean compactMode;
    /**
     * Null means no filter. Otherwise it holds both Element groups and TreeNode6 nodes found by
     * markMatches, and writeGroups and writeNode test membership against it.
     */
    private Set<Object> selectedIds;
    /**
     * Filled once when the class loads; the string indexes below select headings and setting keys.
     */
    private static final String[] lookupStrings;

    static {
        lookupStrings = decodeStrings();
    }

    /**
     * Stops without writing anything if shouldSkip is true, if the options dialog returns null, or
     * if openWriter or createOutput returns null. Any exception is shown through ErrorDialogs
     * under this report's title. The finally block closes the writer on every path once it has
     * been opened, including the early return when createOutput fails.
     */
    public ReportExporter6(Workspace currentWorkspace, GraphicsConfiguration displayInfo) {
        super(currentWorkspace, lookupStrings[6]);
        this.rootModel = currentWorkspace.getDocumentList();
        this.typeRegistry = AppRegistry.getStore();
        if (!this.shouldSkip()) {
            PrintWriter out = null;

            try {
                ExportOptionsPanel options = this.chooseOptions(EnumSet.of(ExportOption.ASK_PLANES, ExportOption.ASK_ASSETS, ExportOption.ASK_BYPLANE,
                        ExportOption.ASK_DIMENSIONS), displayInfo);
                if (options == null) {
                    return;
                }

                out = this.openWriter(options, displayInfo);
                if (out == null) {
                    return;
                }

                this.out = this.createOutput(options, out);
                if (this.out == null) {
                    return;
                }

                this.expander = new TemplateExpander(currentWorkspace, options, this.settings);
                // Each flag is true only if the setting's value matches the expected string,
                // ignoring case.
                this.showHidden = this.settings.getValue(lookupStrings[0]).equalsIgnoreCase(lookupStrings[7]);
                this.compactMode = this.settings.getValue(lookupStrings[8]).equalsIgnoreCase(lookupStrings[14]);
                // writeReport flushes its output before writeCover runs, and the writer is closed
                // only after both have finished.
                this.writeReport();
                this.writeCover();
            } catch (Exception e) {
                ErrorDialogs.reportError(this.title, (Throwable) e);
            } finally {
                if (out != null) {
                    out.close();
                }

            }

        }
    }

    /**
     * Writes the sections in a fixed order, one call each, and flushes at the end so buffered text
     * is written before the cover is added and the writer is closed.
     */
    public void writeReport() {
        this.writeBanner();
        this.writeSummary();
        this.writeBlankLines(1);
        this.writeColumns(this.model.getColumns());
        this.writeSettings();
        this.writeProperties();
        this.out.flush();
    }

    /**
     * Writes a grid with a header row, made of a label cell followed by one cell per category
     * prefix, and then one row per content node: the node's text followed by its value for each
     * category, in category order.
     */
    private void writeColumns(List<TreeNode5> cabinContent) {
        List<SymbolEntry> folders = this.model.getCategories();
        Messages[] msgs = TextWriter.getGuard();
        this.out.beginHeading(1, Messages.format(lookupStrings[11], TextCase.Sentence));
        // The grid has one leading column plus one column per category; for example, three
        // categories give a level of 4.
        int Heading = 1 + folders.size();
        this.out.setLevel(Heading);
        this.out.startTable();
        this.out.beginSpan(Messages.get(lookupStrings[10]));
        Iterator iterator = folders.iterator();

        TreeNode5 ct;
        Quantity dt;
        while (true) {
            if (iterator.hasNext()) {
                SymbolEntry folderKey = (SymbolEntry) iterator.next();
                this.out.beginHeading(this.headingLevel, folderKey.getPrefix());
                if (msgs == null) {
                    break;
                }

                continue;
            }

            // The header row is closed only after every category cell has been written.
            this.out.endTable();
            break;
        }

        // The same category list is walked again for every row, so cells line up under their
        // headers.
        iterator = cabinContent.iterator();

        while (iterator.hasNext()) {
            ct = (TreeNode5) iterator.next();
            this.out.startTable();
            this.out.endSpan(ct.toString());
            if (msgs == null) {
                return;
            }

            Iterator cells = folders.iterator();

            while (cells.hasNext()) {
                SymbolEntry folder = (SymbolEntry) cells.next();
                dt = ct.getValueFor(folder);
                // A null or empty value is replaced by out.textAt(1), so every row still gets one
                // cell per category and the columns stay aligned.
                if (dt == null || dt.toString().length() == 0) {
                    this.out.beginHeading(this.headingLevel, this.out.textAt(1));
                    if (msgs == null) {
                        this.out.beginHeading(this.headingLevel, dt.toString());
                    }
                } else {
                    this.out.beginHeading(this.headingLevel, dt.toString());
                }

                if (msgs == null) {
                    break;
                }
            }

            this.out.endTable();
            if (msgs == null) {
                break;
            }
        }

        this.out.startList();
    }

    /**
     * The heading is always written; the group tree under it only when compactMode is false.
     */
    private void writeSettings() {
        this.out.beginHeading(1, Messages.format(lookupStrings[6], TextCase.Sentence));
        if (!this.compactMode) {
            this.writeGroups();
        }

    }

    /**
     * Each group that passes the filter gets a level-2 heading (formatted label, separator, then
     * the group), its note if it has one, a rule, its child tree starting at depth 1, and a line
     * break.
     */
    private void writeGroups() {
        Messages[] msgs = TextWriter.getGuard();
        if (this.showHidden) {
            // A fresh set is built on every call so marks from a previous run cannot carry over.
            this.selectedIds = new HashSet();
            this.markMatches(this.rootModel.getGroups());
            if (msgs == null) {
                this.selectedIds = null;
            }
        } else {
            this.selectedIds = null;
        }

        Iterator groups = this.rootModel.getGroups().iterator();

        while (groups.hasNext()) {
            Element gt = (Element) groups.next();
            // A group is printed when nothing is filtered or when markMatches added it because one
            // of its subtrees reached a model root.
            if (this.selectedIds == null || this.selectedIds.contains(gt) || msgs == null) {
                TextWriter writer = this.out;
                StringBuilder heading = new StringBuilder();
                String[] strings = lookupStrings;
                writer.beginHeading(2,
                        heading.append(Messages.format(strings[4], TextCase.Sentence)).append(strings[5]).append(gt).toString());
                String note = gt.getNote();
                // A null or empty note writes nothing, so groups without notes go straight to the
                // rule.
                if (note != null && note.length() > 0) {
                    LineWriter.emitLines(this.out, 1.0, note);
                }

                this.out.horizontalRule();
                Iterator children = gt.getChildren().iterator();

                while (children.hasNext()) {
                    TreeNode6 t = (TreeNode6) children.next();
                    this.writeNode(1, t);
                    if (msgs == null) {
                        return;
                    }
                }

                this.out.lineBreak();
                if (msgs == null) {
                    return;
                }
            }
        }

    }

    /**
     * Calls markMatching on every child of every group without stopping at the first hit, so every
     * matching node in every subtree ends up in selectedIds. A group is added as soon as any child
     * subtree reports a match.
     */
    private void markMatches(List<Element> given) {
        Messages[] msgs = TextWriter.getGuard();
        Iterator groups = given.iterator();

        while (groups.hasNext()) {
            Element group = (Element) groups.next();
            Iterator children = group.getChildren().iterator();

            while (children.hasNext()) {
                TreeNode6 tn = (TreeNode6) children.next();
                boolean marked = this.markMatching(tn);
                if (msgs == null) {
                    break;
                }

                if (marked) {
                    this.selectedIds.add(group);
                }
            }

            if (msgs == null) {
                return;
            }
        }

    }

    /**
     * Walks the subtree depth first, children before parents. A node with children is added when
     * any child was marked; a leaf is added when the model's roots contain it. For example, in
     * group G with child A and leaf B under A, where B is a root: B is added and returns true, so
     * A is added and returns true, so markMatches adds G.
     */
    private boolean markMatching(TreeNode6 fileItem) {
        Messages[] msgs = TextWriter.getGuard();
        if (fileItem.hasChildren()) {
            Iterator children = fileItem.getChildren().iterator();

            while (children.hasNext()) {
                TreeNode6 tn = (TreeNode6) children.next();
                boolean marked = this.markMatching(tn);
                if (msgs == null) {
                    return marked;
                }

                if (marked) {
                    this.selectedIds.add(fileItem);
                }

                if (msgs == null) {
                    break;
                }
            }

            if (msgs != null) {
                return this.selectedIds.contains(fileItem);
            }
        }

        if (this.model.getRoots().contains(fileItem)) {
            this.selectedIds.add(fileItem);
        }

        return this.selectedIds.contains(fileItem);
    }

    /**
     * A node outside the filter is skipped together with its whole subtree. Otherwise it writes
     * one line, made of depth copies of out.textAt(4) followed by the display label, and then
     * writes its children at depth + 1; for example, depth 2 gives two indent units before the
     * label.
     */
    private void writeNode(int ttlOneAndOnly, TreeNode6 fileItem) {
        Messages[] msgs = TextWriter.getGuard();
        if (this.selectedIds == null || this.selectedIds.contains(fileItem)) {
            StringBuilder buf = new StringBuilder();

            int j = 0;
            while (true) {
                if (j < ttlOneAndOnly) {
                    buf.append(this.out.textAt(4));
                    ++j;
                    if (msgs == null) {
                        break;
                    }

                    continue;
                }

                buf.append(fileItem.getDisplayLabel());
                this.out.writeText(buf.toString());
                break;
            }

            Iterator children = fileItem.getChildren().iterator();

            while (children.hasNext()) {
                TreeNode6 t = (TreeNode6) children.next();
                this.writeNode(ttlOneAndOnly + 1, t);
                if (msgs == null) {
                    break;
                }
            }

        }
    }

    /**
     * Writes a level-2 section for one root: a rule, a list of the labels of the registry's
     * ordered nodes whose flag is set on this node (in registry order), a scope subsection, and
     * then the attributes and description.
     */
    private void writeProperty(TreeNode6 tn) {
        this.out.beginHeading(2, tn.toString());
        this.out.horizontalRule();
        Messages[] msgs = TextWriter.getGuard();
        this.out.writeChar(1);
        Iterator nodes = this.typeRegistry.getOrderedNodes().iterator();

        while (nodes.hasNext()) {
            NameNode2 tm = (NameNode2) nodes.next();
            if (msgs == null) {
                return;
            }

            if (tn.isFlagSet(tm)) {
                this.out.writeText(tm.getLabel());
            }

            if (msgs == null) {
                break;
            }
        }

        this.out.endList();
        this.out.lineBreak();
        this.out.endHeading(3, Messages.format(lookupStrings[13], TextCase.Sentence));
        this.out.writeChar(1);
        this.out.writeText(tn.getScope().toString());
        this.out.endList();
        this.writeAttributes(tn);
    }

    /**
     * The rules table appears only when the bundle exists and is not empty; it has one name/value
     * row per entry. writeDescription is called in every case, so a node without rules still gets
     * its description.
     */
    private void writeAttributes(TreeNode6 tn) {
        Messages[] msgs = TextWriter.getGuard();
        Attributes2 rssBundle = tn.getRules();
        if (rssBundle != null && rssBundle.size() > 0) {
            this.out.endHeading(3, Messages.format(lookupStrings[12], TextCase.Sentence));
            this.out.setLevel(2);
            Iterator entries = rssBundle.getEntries().iterator();

            while (entries.hasNext()) {
                TreeNode4 rssItem = (TreeNode4) entries.next();
                String name = rssItem.getName();
                String value = rssItem.getValue();
                if (msgs == null) {
                    return;
                }

                // Entries with no value produce no row, so the table never shows a name next to a
                // blank cell.
                if (value == null || value.length() == 0 && msgs != null) {
                    continue;
                }

                this.out.startTable();
                this.out.beginSpan(name);
                this.out.endSpan(value);
                this.out.endTable();
                if (msgs == null) {
                    break;
                }
            }

            this.out.startList();
        }

        this.writeDescription(tn);
    }

    /**
     * The path text becomes a description subsection only when it is not empty. The property map
     * is written only when the edition is not secondary and the configured label exists.
     */
    private void writeDescription(TreeNode6 tn) {
        String desc = tn.getPath();
        if (desc != null && desc.length() > 0) {
            this.out.endHeading(3, Messages.format(lookupStrings[3], TextCase.Sentence));
            LineWriter.emitLines(this.out, 1.0, desc);
        }

        if (EditionConfig.isSecondary() || !ConfigNode.hasLabel(lookupStrings[2])) {
            return;
        }

        Map props = tn.getProperties().lookup(lookupStrings[9]);
        this.writeMap(this.out, lookupStrings[9], props);
    }

    /**
     * Writes one property section per model root, in the order the model returns its roots.
     */
    private void writeProperties() {
        Messages[] msgs = TextWriter.getGuard();
        this.out.beginHeading(1, Messages.format(lookupStrings[1], TextCase.Sentence));
        Iterator roots = this.model.getRoots().iterator();

        while (roots.hasNext()) {
            TreeNode6 tn = (TreeNode6) roots.next();
            this.writeProperty(tn);
            if (msgs == null) {
                break;
            }
        }

    }

    // Two length-prefixed blobs; each char is masked with the blob's key and a seven-value cycle.
    private static String[] decodeStrings() {
        // At most 15 entries can be stored; count advances by one for each chunk decoded.
        String[] decoded = new String[15];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        int chunkLength = '\n';
        // Starting at -1 lets the pos++ at the top of the loop land on index 0 for the first
        // chunk, and later step over each length character.
        int pos = -1;
        int key = 42;
        boolean secondBlob = false;
        while (true) {
            if (blob.isEmpty()) return decoded;
            pos++;
            // A chunk is the chunkLength characters that start at pos; its length came either from
            // the initial value or from the character just before it.
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 58;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 89;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 69;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                // The mask depends on the key and on the character's position modulo 7, and
                // because XOR is its own inverse, applying the same mask again restores the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // While data remains, the character at pos holds the next chunk's length, and the
            // following pass skips over it.
            if (pos < blobLength) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            // After the second blob is used up, the array is returned; after the first, the second
            // blob is loaded with its own key and starting length.
            if (secondBlob) {
                return decoded;
            }
            blob = "";
            blobLength = "".length();
            chunkLength = 5;
            pos = -1;
            key = 123;
            secondBlob = true;
        }
    }
}
