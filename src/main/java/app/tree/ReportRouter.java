/*
 * Writes one piece of report output for a configuration element. execute reads a title and a
 * target path from the element, looks the target up in the project context, and hands off to
 * dispatch, which picks a writer by the element's lowercased node name. Each branch either appends
 * one text value or prints a bracketed, indented block through the context's printer or a
 * MultiLogger, and several branches depend on EditionConfig. Every key, label and format pattern
 * comes from the static strings table, filled by the static initializer before any method runs.
 */
package app.tree;

import java.util.Map;

public class ReportRouter {

    /**
     * Filled once by the static initializer; the methods below index it at fixed positions for
     * attribute keys, node labels and format patterns.
     */
    private static final String[] strings;

    // Decodes the string table used by this class.
    static {
        String[] values = new String[28];
        int count = 0;
        String buffer = "";
        int capacity = "".length();
        // Chunk lengths are stored inline: this char gives the first length, and each later length
        // is the character right after the previous chunk, read before the position moves past it.
        char size = '\f';
        int block = -1;
        outer: while (true) {
            if (buffer.isEmpty()) break;
            // Each character is XORed with shift combined with a constant chosen by its index
            // modulo seven; applying the same XOR again restores the character.
            int shift = 91;
            block++;
            String chunk = buffer.substring(block, block + size);
            int state = -1;
            while (true) {
                char[] letters = chunk.toCharArray();
                int length = letters.length;
                int index = 0;
                boolean checkBound = length > 1;
                while (true) {
                    if (checkBound) {
                        if (length <= index) {
                            String parsed = new String(letters).intern();
                            // State -1 handles the first run of chunks; after its last chunk the
                            // default branch resets the position and switches to a second run with
                            // state 0, whose branch stores the finished array into strings.
                            switch (state) {
                                case 0:
                                    values[count++] = parsed;
                                    if ((block += size) < capacity) {
                                        size = buffer.charAt(block);
                                        break;
                                    }
                                    strings = values;
                                    break outer;
                                default:
                                    values[count++] = parsed;
                                    if ((block += size) < capacity) {
                                        size = buffer.charAt(block);
                                        continue outer;
                                    }
                                    buffer = "";
                                    capacity = "".length();
                                    size = '\r';
                                    block = -1;
                                    break;
                            }
                            shift = 93;
                            block++;
                            chunk = buffer.substring(block, block + size);
                            state = 0;
                            break;
                        }
                        checkBound = false;
                        continue;
                    }
                    int slot = index;
                    while (true) {
                        char current = letters[slot];
                        int step;
                        switch (index % 7) {
                            case 0:
                                step = 3;
                                break;
                            case 1:
                                step = 59;
                                break;
                            case 2:
                                step = 79;
                                break;
                            case 3:
                                step = 27;
                                break;
                            case 4:
                                step = 17;
                                break;
                            case 5:
                                step = 31;
                                break;
                            default:
                                step = 3;
                                break;
                        }
                        // The inner loop exits after one character, because shift is 91 or 93 and
                        // never zero.
                        letters[slot] = (char) (current ^ (shift ^ step));
                        index++;
                        if (shift != 0) {
                            checkBound = true;
                            break;
                        }
                        slot = shift;
                    }
                }
            }
        }
    }

    /**
     * The title falls back in steps: the value under strings[6], then the element's outer HTML,
     * then the context's fallback name if it is still null or empty. The target path is the first
     * value found among three keys, and nothing is written when no element matches that path.
     */
    public static void execute(final ProjectContext2 context) {

        ConfigElement source = context.getConfig();
        String text = ConfigParsers.findFirstValue(source, strings[6]);

        if (text == null) {
            text = source.outerHtml();
        }

        if (text == null || text.isEmpty()) {
            text = context.getFallbackName();
        }

        // Lowercased before the exact, case-sensitive label comparisons in dispatch.
        String label = source.nodeName().toLowerCase();
        String path = ConfigParsers.findFirstValue(source, new String[]{strings[18], strings[11], strings[1]});

        TreeNode6 target = context.findElement(path);

        if (target != null) {
            dispatch(context, text, label, target);
        }
    }

    /**
     * Tests the label against each known label in turn; the first match writes its output and
     * returns. A label matching none of them writes nothing to the report and logs an error naming
     * the configuration element.
     */
    private static void dispatch(final ProjectContext2 report, final String title, final String label, final TreeNode6 target) {

        if (null == target) {
            report.appendText(strings[22]);
            return;
        }

        if (label.equals(strings[16])) {
            report.appendText(target.getName());
            return;
        }

        if (label.equals(strings[20])) {
            report.appendText(target.getTitle());
            return;
        }

        if (label.equals(strings[27])) {
            report.appendText(target.getOwner().getName());
            return;
        }

        if (label.equals(strings[8])) {
            report.appendText(target.getParent().getName());
            return;
        }

        if (label.equals(strings[15])) {
            report.appendText(MessageFormatter.formatCounted(title, target));
            return;
        }

        if (label.equals(strings[24])) {
            applyOptions(report, target);
            return;
        }

        if (label.equals(strings[14])) {
            writeParams(report, target);
            return;
        }

        if (label.equals(strings[10])) {
            writeAllowed(report, target);
            return;
        }

        if (label.equals(strings[0])) {
            report.appendText(target.getScope().toString());
            return;
        }

        if (label.equals(strings[26])) {
            writeCheckedTypes(report, target);
            return;
        }

        if (label.equals(strings[12])) {
            writeValues(report, target);
            return;
        }

        if (label.equals(strings[7])) {
            writeDefaults(report,target);
            return;
        }

        // The type name is left out in the secondary edition, but the branch still returns, so the
        // unknown-label error is not logged.
        if (label.equals(strings[19])) {
            if (!EditionConfig.isSecondary()) {
                report.appendText(target.getTypeName());
            }

            return;
        }

        if (label.equals(strings[23])) {
            writeFlags(report, target);
            return;
        }

        if (label.equals(strings[5])) {
            // The condition set depends on the report's source kind, and the exporter is then
            // focused on the target.
            ConditionRegistry set = AppRegistry.getSetFor(report.getSourceKind());
            new TableExporter(report, set).focusOn(target);
            return;
        }

        // Two labels share the same value writer.
        if (label.equals(strings[3]) || label.equals(strings[2])) {
            new ValueWriter(report).write(target);
            return;
        }

        String message = Messages.format(strings[25], report.getConfig().toString());
        LogWindow.logLine(LogLevel.ERROR, message);
    }


    /**
     * Appends the target's path when present. Then, outside the secondary edition and only when
     * the strings[21] label exists, it writes the map stored under strings[4] in the target's
     * properties, passing that same key as the name.
     */
    static void applyOptions(final ProjectContext2 report, final TreeNode6 target) {

        if ( target.getPath() != null ) {
            report.appendText(target.getPath());
        }

        if (EditionConfig.isSecondary()) {
            return;
        }

        if (ConfigNode.hasLabel(strings[21])) {
            Map bindings = target.getProperties().getMap(strings[4]);
            OptionWriter.write(report, strings[4], bindings);
        }
    }

    /**
     * Prints one formatted line at indent 1 for each rule entry with a non-empty value, between
     * begin and end. Without a printer, or with a null or empty rule set, nothing is printed; a
     * set whose values are all empty still yields an empty begin/end pair.
     */
    private static void writeParams(final ProjectContext2 context, final TreeNode6 source) {

        BoardPrinter printer = context.getPrinter();

        if (null == printer) {
            return;
        }


        Attributes2 params = source.getRules();

        if (null == params || params.size() <= 0) {
            return;
        }

        printer.begin();

        for (TreeNode4 param : params.getEntries()) {
            String name = param.getName();
            String value = param.getValue();

            if (null != value && !value.isEmpty()) {
                // The strings[13] pattern receives the entry name first and its value second.
                String text = String.format(strings[13], name, value);
                printer.printIndexed(1, text);
            }
        }

        printer.end();
    }


    /**
     * Extended edition only. Prints at indent 1 the names of workspace preference items found in
     * the target's tag set, so output follows the preference list order, not the tag set's.
     */
    private static void writeAllowed(final ProjectContext2 report, final TreeNode6 target) {

        if (!EditionConfig.isExtended()) {
            return;
        }

        BoardPrinter printer = report.getPrinter();

        if (null == printer) {
            return;
        }


        ItemSet tags = target.getTagSet();

        if (null == tags || tags.isEmpty()) {
            return;
        }

        printer.begin();

        for (ConfigItem tag : report.getWorkspace().getPrefs().getItems()) {
            if (tags.contains(tag)) {
                printer.printIndexed(1, tag.getName());
            }
        }

        printer.end();
    }


    /**
     * Lists the target's incoming relations as lines at depth 2 between suspend and resume,
     * walking the workspace document list so that output follows document order. A read-only
     * clipboard or an empty map stops the method before anything is written.
     */
    private static void writeValues(final ProjectContext2 context, final TreeNode6 target) {

        MultiLogger writer = new MultiLogger(context);

        Workspace workspace = context.getWorkspace();

        if (workspace.getClipboard().isReadOnly())
            return;

        Map values = target.getIncoming();

        if (values.size() <= 0) {
            return;
        }

        writer.suspend();

        for (TreeNode6 item : workspace.getDocumentList().getItems()) {
            if (item.isReadOnly())
                continue;


            // The map is raw, so each value is cast to Relation; a document with no entry gives
            // null and is skipped.
            Relation value = (Relation) values.get(item);

            if (null == value) {
                continue;
            }

            String percentage = value.describe();

            // An empty description prints the bare document; otherwise strings[9] receives the
            // document and then the description.
            if (percentage.isEmpty()) {
                writer.writeRepeated(2, item.toString());
            } else {
                String expression = String.format(strings[9], item, percentage);
                writer.writeRepeated(2, expression);
            }
        }

        writer.resume();
    }

    /**
     * Same as writeValues, but for the target's outgoing relations, formatted with strings[17].
     */
    private static void writeDefaults(final ProjectContext2 context, final TreeNode6 target) {

        MultiLogger writer = new MultiLogger(context);

        Workspace workspace = context.getWorkspace();

        if (workspace.getClipboard().isReadOnly()) {
            return;
        }

        Map values = target.getOutgoing();

        if (values.size() <= 0) {
            return;
        }

        writer.suspend();

        for (TreeNode6 item : workspace.getDocumentList().getItems()) {
            if (item.isReadOnly())
                continue;


            Relation value = (Relation) values.get(item);

            if (null == value) {
                continue;
            }

            String percentage = value.describe();

            if (percentage.isEmpty()) {
                writer.writeRepeated(2, item.toString());
            } else {
                String expression = String.format(strings[17], item, percentage);
                writer.writeRepeated(2, expression);
            }
        }

        writer.resume();
    }

    /**
     * Prints at indent 2 each flag type from the store's backup store that the target has; begin
     * and end are printed whenever a printer exists, even if no flag matches.
     */
    private static void writeCheckedTypes(final ProjectContext2 report, final TreeNode6 target) {

        BoardPrinter printer = report.getPrinter();

        if (null == printer) {
            return;
        }


        printer.begin();

        ProjectData backup = AppRegistry.getStore().getBackupStore();
        for (FlagType label : backup) {
            if (target.hasFlag(label)) {
                printer.printIndexed(2, label.toString());
            }
        }

        printer.end();
    }

    /**
     * Prints at indent 1 each of the report's model entities bound to the target, in the order the
     * report returns them; begin and end bracket the list whenever a printer exists.
     */
    private static void writeFlags(final ProjectContext2 report, final TreeNode6 target) {

        BoardPrinter printer = report.getPrinter();

        if (null == printer) {
            return;
        }

        printer.begin();

        for (ModelEntity tag : report.getModelEntities()) {
            if (target.hasBinding(tag)) {
                printer.printIndexed(1, tag.toString());
            }
        }

        printer.end();
    }



}
