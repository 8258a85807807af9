package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;

/**
 * Utility class for exporting and importing project data.
 * <p>
 * This class provides functionality for:
 * </p>
 * <ul>
 *   <li>Writing and loading assignments</li>
 *   <li>Writing and loading planes</li>
 *   <li>Writing views per phase</li>
 *   <li>Writing cells per phase</li>
 * </ul>
 */
public class ProjectExporter {
    /**
     * Default registry used to resolve fields.
     */
    private static final ConditionRegistry defaultContext;

    /**
     * Writes the assignments of an index.
     * <p>
     * Exports for each assignment:
     * </p>
     * <ul>
     *   <li>Its name</li>
     *   <li>The flagged entries that have a value or a label, with their types</li>
     *   <li>The planes assigned to it, except its own scope</li>
     * </ul>
     *
     * @param writer the compact markup record writer to write to
     * @param index  the assignment index to export
     */
    public static void writeItems(CompactMarkupWriter writer, AssignmentIndex index) {
        String[] strs = Node.getStrings();

        Workspace workspace = index.getProject();
        writer.beginGroup(strings[16]);
        for (Iterator<Assignment> iterator1 = index.getItems().iterator(); iterator1.hasNext(); writer.endGroup()) {
            Assignment config = iterator1.next();
            writer.beginGroup(strings[27]);
            writer.putString("", config.getName());
            Plane ownScope = config.getScope();
            if (strs != null) {
                return;
            }

            for (SymbolEntry category : workspace.getFlaggedItems()) {
                Tier info = index.findInfo(config, category);
                if (info != null) {
                    Quantity value = resolveEntry(index, config, category);

                    // only export entries with a value or a label
                    String label = info.getLabel();
                    boolean hasData = !Quantity.isNullOrBlank(value)
                            || (label != null && (!label.isEmpty() || strs != null));

                    if (hasData) {
                        writer.beginGroup(strings[49]);
                        writeTypeRef(writer, category);
                        if (value != null) {
                            value.writeTo(writer);
                        }

                        for (TypeNode type : info.getItems()) {
                            writer.writeString(strings[18], type.getFullName());
                        }

                        writer.putOptionalString(strings[43], label);
                        writer.endGroup();
                    }
                }
            }

            // the assignment's own scope is not written
            for (Plane scope : index.getScopesOf(config)) {
                if (scope != ownScope) {
                    writer.beginGroup(strings[54]);
                    writer.putString("", scope.getName());

                    writer.endGroup();
                }
            }
        }
        writer.endGroup();
    }

    /**
     * Resolves the effective value for an assignment and entry.
     * <p>
     * Handles the following cases:
     * </p>
     * <ul>
     *   <li>If unassigned, returns an empty value</li>
     *   <li>If no info exists, returns a blank value</li>
     *   <li>If the info has a value, returns that value</li>
     *   <li>If the info has no value, returns a blank value</li>
     * </ul>
     *
     * @param index    the assignment index to check
     * @param config   the assignment
     * @param category the entry
     * @return the resolved value
     */
    private static Quantity resolveEntry(AssignmentIndex index, Assignment config, SymbolEntry category) {
        if (index.isUnassigned(config, category)) {
            return Quantity.createEmpty();
        } else {
            Tier info = index.findInfo(config, category);
            if (info == null) {
                return Quantity.blank();
            } else {
                Quantity value = info.effectiveValue();
                return value != null ? value : Quantity.blank();
            }
        }
    }

    /**
     * Loads assignments.
     * <p>
     * Imports for each assignment its entries with their values, types and labels,
     * and the planes assigned to it.
     * </p>
     *
     * @param root the node containing the assignments
     * @param index assignment index to load data into
     * @param type type identifier for log messages
     */
    public static void loadBindings(Node root, AssignmentIndex index, String type) {
        // Log the import operation
        LogWindow.logLine(LogLevel.INFO, strings[39] + type);

        Workspace workspace = index.getProject();
        ModuleTree moduleTree = workspace.getItemStore();
        String[] strs = Node.getStrings();
        ParamList dataTypeStore = workspace.getSettingsStore();

        // Use the node itself if it is the assignments node, otherwise look for it among its children
        if (!root.nodeName().equals(strings[4])) {
            root = root.firstElementByName(strings[4]);
        }

        if (root == null) {
            return;
        }

        // Process each assignment
        for (Iterator<Node> iterator = root.childElementsByName(strings[37]).iterator(); iterator.hasNext();) {
            Node child = iterator.next();

            // Find the assignment by its reference
            String token = child.putAttribute("", child.putAttribute("", (String) null));
            Assignment config = workspace.getDocumentList().findConfig(token);
            if (strs != null) {
                return;
            }

            if (config == null || !config.hasTypeFlags()) {
                // The assignment doesn't match an existing one
                LogWindow.logLine(LogLevel.ERROR, strings[4]);
                LogWindow.logValue(LogLevel.ERROR, child);
                LogWindow.reportUnlisted(token);

            } else {

                // Process each entry of this assignment
                for (Iterator<Node> iterator2 = child.childElementsByName(strings[30]).iterator(); iterator2.hasNext();) {
                    Node tag = iterator2.next();

                    // Find the entry by its key
                    String refKey = tag.putAttribute(strings[2], (String) null);
                    SymbolEntry category = SymbolRegistry.find(refKey);

                    if (category == null) {
                        // entry not known
                        LogWindow.logLine(LogLevel.ERROR, strings[4]);
                        LogWindow.logValue(LogLevel.ERROR, tag);
                        LogWindow.reportUnknownSymbol(refKey);

                    } else {
                        // Parse the value for this entry
                        Quantity quantity = dataTypeStore.parseValue(tag);

                        // Parse the types for this entry
                        Set<TypeNode> set = readItemSet(tag, category, strings[4]);

                        Node subNode = tag.firstElementByName(strings[42]);

                        String name = (subNode == null) ? null : subNode.outerHtml();

                        // Add the assignment to the index
                        index.assignInfo(config, category, new Tier(workspace, quantity, set, name));
                    }
                }

                // Process each plane assigned to this assignment
                for (Iterator<Node> iterator3 = child.childElementsByName(strings[21]).iterator(); iterator3.hasNext();) {
                    Node column = iterator3.next();

                    // Find the plane by name
                    String refName = column.putAttribute("", (String) null);
                    Plane column2 = moduleTree.findNode(refName);

                    if (column2 == null) {
                        // Log if plane not found
                        LogWindow.logLine(LogLevel.ERROR, strings[4]);
                        LogWindow.logValue(LogLevel.ERROR, column);
                        LogWindow.reportBar(refName);

                    } else {

                        // Add the assignment to the index
                        index.assign(config, column2);
                    }
                }
            }
        }

        workspace.refreshAll();
    }

    /**
     * Shows a dialog to select planes and phases to export, then writes them.
     * <p>
     * Presents a tree of available planes and phases for selection. If the dialog is cancelled,
     * no export is performed.
     * </p>
     *
     * @param writer the record writer to write to
     * @param workspace the workspace containing the planes and phases
     * @param npl optional pre-selected list of planes to export
     * @param npt optional pre-selected list of phases to export
     * @param gc Graphics configuration for dialog display
     */
    public static void exportWithDialog(RecordWriter writer, Workspace workspace, List<Plane> npl, List<Phase> npt, GraphicsConfiguration gc) {
        String[] strs = Node.getStrings();
        Set<Item> s1 = null;

        // If lists not provided, show dialog to select planes and phases
        if (npl == null || npt == null) {
            PlanesTreePanel p = new PlanesTreePanel(workspace);

            JScrollPane split = new JScrollPane(p.getTree());
            split.setPreferredSize(WindowUtils.scaleSize(Messages.scaleOf(gc), 50));

            if (!BaseReport.show(split, gc)) {
                return;
            }

            npl = p.getSelectedPlanes();
            s1 = p.getSelectedSources();
            npt = p.getSelectedPhases();

            // If no selection made, use all available
            if (npl.isEmpty()) {
                npl.addAll(workspace.getItemList());
            }

            if (npt.isEmpty()) {
                npt.addAll(workspace.getModuleLoader().getDefaultAttributes());
            }
        }

        writer.beginGroup(strings[40]);

        for (Plane column : npl) {
            UsageMarker m = UsageMarker.create(column, defaultContext);
            m.setMembers(s1);
            ProjectExporter.writeTypeSection(writer, workspace, npt, new Layout(m, null));
            if (strs != null) {
                return;
            }
        }

        writer.endRecord();
    }

    /**
     * Writes a single plane across all selected phases.
     * <p>
     * For each phase, writes every field of the default registry.
     * </p>
     *
     * @param writer the record writer to write to
     * @param workspace the workspace containing the data
     * @param nodes list of phases to export
     * @param PlanesInCursor the rule tree of the plane to write
     */
    private static void writeTypeSection(RecordWriter writer, Workspace workspace, List<Phase> nodes, Layout PlanesInCursor) {
        writer.beginGroup(strings[21]);
        String[] strs = Node.getStrings();
        writer.putString(strings[50], PlanesInCursor.getScope().getName());
        for (Phase node : nodes) {
            writer.beginGroup(strings[3]);
            if (strs != null) {
                break;
            }
            writer.putString(strings[50], (node == null) ? strings[20] : node.getName());
            for (DataField field : defaultContext.getFlatNodes()) {

                // Write data for each field within this phase
                writeField(writer, workspace, node, field, PlanesInCursor);
            }
            writer.endGroup();
        }

        writer.endGroup();
    }

    /**
     * Writes a single field within a phase section.
     *
     * @param writer the record writer to write to
     * @param workspace the workspace containing the data
     * @param node the phase being written
     * @param field the field to write
     * @param PlanesInCursor the rule tree of the plane being written
     */
    private static void writeField(RecordWriter writer, Workspace workspace, Phase node, DataField field, Layout PlanesInCursor) {
        // Skip fields deeper than the configured limit
        int d = workspace.getClipboard().getLimit();
        if (field.getDepth() > d) {
            return;
        }

        // Skip fields not contained in the configuration
        if (!PlanesInCursor.getConfig().contains(field)) {
            return;
        }

        // Lookup the result for the field
        CreditRating value = PlanesInCursor.resolveResult(field, node);

        writer.beginGroup(strings[28]);
        writer.putString(strings[50], field.getName());

        // Write field type
        writer.putString(strings[56], field.getTypeName());

        // Write value
        String vc = CreditRating.isUnavailable(value) ? strings[35] : value.symbolName();
        if (value.getRank() == 2 && workspace.getClipboard().getCount() == 1) {
            vc = ""; // Write empty for rank 2 when the count is 1
        }

        writer.putString(strings[6], vc);

        // Write status
        Rating rating = PlanesInCursor.statusOf((BaseField) field);

        Object rc = (rating == null) ? "" : rating;
        writer.putObject(strings[34], rc);

        // Write data kind
        writer.putInt(strings[29], field.getKind().ordinal());
        writer.endSection(field.getSectionName());

        Plane context = PlanesInCursor.getScope();

        // Write the field's tags within the scope
        if (EditionConfig.isExtended()) {
            for (ConfigItem tag : field.attributesFor(context)) {
                writer.beginGroup(strings[31]);
                writer.putString("", tag.getName());
                writer.endGroup();
            }
        }

        // Write description from cursor
        String description = workspace.getCursorState().describe(context, field, node);
        writer.putOptionalString(strings[42], description);

        writer.endGroup();
    }

    /**
     * Loads planes.
     * <p>
     * Imports the data of previously exported planes.
     * </p>
     *
     * @param root the node containing the planes
     * @param workspace the workspace to load data into
     * @param type type identifier for log messages
     */
    public static void importSection(Node root, Workspace workspace, String type) {
        String[] strs = Node.getStrings();

        // Find the planes node
        Node columns = root.firstElementByName(strings[40]);
        if (columns == null) {
            return;
        }
        LogWindow.logLine(LogLevel.INFO, strings[15] + type);

        ModuleTree moduleTree = workspace.getItemStore();

        // Process each plane
        for (Iterator<Node> iterator = columns.childElementsByName(strings[21]).iterator(); iterator.hasNext();) {
            Node c = iterator.next();

            // Find the plane by name
            String refName = c.putAttribute(strings[50], (String) null);
            Plane column = moduleTree.findNode(refName);
            if (strs != null) {
                return;
            }
            if (column == null) {
                // Log if plane not found
                LogWindow.logLine(LogLevel.ERROR, strings[40]);
                LogWindow.logValue(LogLevel.ERROR, c);
                LogWindow.reportBar(refName);
                continue;
            }

            readColumnItems(c, workspace, column);
        }

        workspace.clearCaches();
    }

    /**
     * Reads an individual plane.
     * <p>
     * Imports for each phase the field links, values, tags and descriptions.
     * </p>
     *
     * @param varValue the node containing an individual plane
     * @param workspace the workspace to load data into
     * @param column the plane to add data to
     */
    private static void readColumnItems(Node varValue, Workspace workspace, Plane column) {
        // Process each phase for this plane
        for (Iterator<Node> iterator = varValue.childElementsByName(strings[3]).iterator(); iterator.hasNext();) {
            Node c = iterator.next();

            // Find the phase by name
            String refKey = c.putAttribute(strings[50], (String) null);
            Phase data = workspace.getModuleLoader().findAttribute(refKey);
            if (data == null) {
                LogWindow.logLine(LogLevel.ERROR, strings[38]);
                LogWindow.logValue(LogLevel.ERROR, c);
                LogWindow.reportDuplicate(refKey);
                continue;
            }

            // Process each field of this phase
            for (Iterator<Node> iterator2 = c.childElementsByName(strings[7]).iterator(); iterator2.hasNext();) {
                Node val = iterator2.next();

                // Find the field
                DataField field = readGroup(val);
                if (field == null) {
                    continue;
                }

                if (val.getBoolAttributeOr(strings[23], false)) {
                    workspace.getConnections().link(column, data, field);
                }

                // Read the data value
                String valueStr = val.putAttribute(strings[6], (String) null);

                Score value = Score.parse(valueStr);
                if (value == null) {
                    LogWindow.logLine(LogLevel.ERROR, strings[40]);
                    LogWindow.logValue(LogLevel.ERROR, val);
                    LogWindow.reportBadName(valueStr);

                } else {
                    workspace.getConnections().setupData(field, column, data, value);
                }

                // Read tags
                for (Iterator<Node> iterator3 = val.childElementsByName(strings[51]).iterator(); iterator3.hasNext();) {
                    Node tagNode = iterator3.next();
                    String name = tagNode.getAttribute("");
                    ConfigItem tag = Lookup.lookupTag(workspace, name);
                    if (tag != null) {
                        field.attributesFor(column).addTag(tag);
                    }
                }

                Node subNode = val.firstElementByName(strings[42]);
                if (subNode != null) {
                    workspace.getCursorState().setDescription(column, field, data, subNode.outerHtml());
                }
            }
        }
    }

    /**
     * Writes views per phase.
     *
     * @param writer the record writer to write to
     * @param workspace the workspace containing the views
     * @param source optional pre-selected views to export
     * @param modules optional pre-selected list of phases to export
     */
    public static void writeViews(RecordWriter writer, Workspace workspace, Iterable<Item> source, List<Phase> modules) {
        String[] strs = Node.getStrings();
        // If views not provided, use all available
        if (source == null) {
            source = Arrays.asList(workspace.getOptions().getItems());
        }

        if (modules == null) {
            modules = new ArrayList<>();
            modules.add(Phase.NONE);
            modules.addAll(workspace.getModuleLoader().getAllAttributes());
        }

        writer.beginGroup(strings[36]);

        for (Phase node : modules) {
            writer.beginGroup(strings[3]);
            if (strs != null) {
                writer.writeComment(strings[50]);
                return;
            }
            writer.putString(strings[50], (node == null) ? strings[20] : node.getName());
            for (Item view : source) {
                SymbolEntry category = view.getCode();
                writer.beginGroup(strings[13]);
                writer.putString(strings[37], view.getKind().getText());
                writeTypeRef(writer, category);

                writer.putString(strings[6], view.getKind().nameFor(category));
                writer.putString(strings[41], view.getKind().getValueFor(category));

                writer.putString(strings[48], view.getCategory().getName());

                // write the group
                TimeGroup ig = view.getGroup();
                CellWriter.writeValue(writer, ig);

                AssignmentCategory enp = view.createFallbackRenderer(node);
                writer.putString(strings[46], enp.getName());


                GraphicsStyle gs = view.createStyle(node);
                writer.putString(strings[25], gs);

                if (workspace.isFastMode()) {
                    gs = view.createWeight(node);
                    writer.putString(strings[17], gs);

                    if (strs != null) {
                        gs = view.createTextStyle(node);
                        writer.putString(strings[17], gs);
                    }
                } else {
                    gs = view.createTextStyle(node);
                    writer.putString(strings[17], gs);
                }

                writer.endGroup();
            }

            writer.endGroup();
        }

        writer.writeComment(strings[8]);
    }

    /**
     * Writes an entry reference.
     * <p>
     * Writes both the alias and the lookup key of the entry.
     * </p>
     *
     * @param writer the record writer
     * @param category the entry to write, may be null
     */
    private static void writeTypeRef(RecordWriter writer, SymbolEntry category) {
        if (category == null) {
            return;
        }

        writer.putString(strings[5], category.getPrimaryAlias());

        writer.putString(strings[2], category.getLookupKey());
    }

    /**
     * Writes cells per phase.
     *
     * @param writer the record writer to write to
     * @param workspace the workspace containing the cells
     * @param variableSet the cells to export, or null for all cells
     * @param modules the phases to include, or null for all phases
     */
    public static void writeRows(RecordWriter writer, Workspace workspace, Collection<DataCell> variableSet, List<Phase> modules) {
        String[] strs = Node.getStrings();
        if (modules == null) {
            modules = new ArrayList<>();
            modules.add(Phase.NONE);
            modules.addAll(workspace.getModuleLoader().getAllAttributes());
        }

        // Use all cells if not provided
        if (variableSet == null) {
            variableSet = workspace.getOptionsContext().getCells();
        }

        writer.beginGroup(strings[0]);

        for (Phase node : modules) {
            writer.beginGroup(strings[32]);
            if (strs != null) {
                writer.writeComment(strings[19]);
                return;
            }
            writer.putString(strings[19], (node == null) ? strings[47] : node.getName());
            for (DataCell vr : variableSet) {
                SymbolEntry category = vr.getCategory();
                writer.beginGroup(strings[33]);

                writer.putString(strings[52], vr.getSource().getName());
                writer.putString(strings[9], vr.getColumn().getName());
                writer.putString(strings[1], category.getPrimaryAlias());
                writer.putString(strings[10], category.getPrefix());

                writer.putString(strings[22], vr.getCell().getValue());
                writer.putString(strings[45], vr.getSource().nameFor(category));
                writer.putString(strings[44], vr.getSubject().getName());
                writer.putString(strings[24], vr.getFormat(node).getName());

                // Write value target
                Cashflows target = vr.getCashflows();
                if (target == null) {
                    AppLog.printLine(strings[26]);
                }

                CellWriter.writeNumber(writer, target);
                writer.putString(strings[55], vr.getStatusFor(node));
                if (workspace.isFastMode()) {
                    writer.putString(strings[12], vr.getTextFor(node));
                    if (strs != null) {
                        writer.putString(strings[17], vr.getDetailFor(node));
                    }
                } else {
                    writer.putString(strings[17], vr.getDetailFor(node));
                }
                writer.endGroup();
            }
            writer.endGroup();
        }

        writer.writeComment(strings[14]);
    }

    /**
     * Reads a set of types.
     *
     * @param node the node containing the type list
     * @param type the entry the types belong to
     * @param source source identifier for log messages
     * @return the types found; unknown ones are logged and skipped
     */
    private static Set<TypeNode> readItemSet(Node node, SymbolEntry type, String source) {
        Set<TypeNode> set = new HashSet<>();
        for (Iterator<Node> iterator = node.childElementsByName(strings[53]).iterator(); iterator.hasNext();) {
            Node child = iterator.next();
            String master = stripBrackets(child.outerHtml());
            TypeNode item = ItemRegistry.findItem(master);
            if (item == null) {
                LogWindow.logLine(LogLevel.ERROR, source);
                LogWindow.logValue(LogLevel.ERROR, node);
                LogWindow.logWarningClassRef(master, type, child.getIntAttribute(strings[6], -1));
                continue;
            }

            set.add(item);
        }

        return set;
    }

    /**
     * Reads a field reference.
     * <p>
     * Locates the field by name and context in the default registry.
     * </p>
     *
     * @param node the node to read from
     * @return the found field, or null if not found
     */
    private static DataField readGroup(Node node) {
        String[] sa = strings;
        String name = node.putAttribute(sa[50], (String) null);

        String context = node.putAttribute(sa[11], (String) null);
        DataField group = defaultContext.findNodeByKey(name, context);
        if (group == null) {
            LogWindow.logLine(LogLevel.ERROR, sa[40]);
            LogWindow.logValue(LogLevel.ERROR, node);
            LogWindow.reportUnknownField(name);
        }

        return group;
    }

    /**
     * Returns the text between the first '[' and the following ']',
     * or the string itself when there is no such pair.
     *
     * @param tm the string to process
     * @return the text inside the brackets, or the input
     */
    private static String stripBrackets(String tm) {
        if (tm == null || tm.isEmpty()) {
            return tm;
        }

        int from = tm.indexOf('[');
        if (from < 0) {
            return tm;
        }

        int to = tm.indexOf(']', from);
        if (to < 0) {
            return tm;
        }

        return tm.substring(from + 1, to);
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[57];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int segmentLength = '\b';
        int pos = -1;
        int key = 14;
        boolean lastBlock = false;
        // Each segment is preceded by its length; the first length is given directly
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 112;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();

            pos += segmentLength;
            if (pos < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u0006';
            pos = -1;
            key = 89;
            lastBlock = true;
        }

        strings = decoded;

        defaultContext = AppRegistry.getDefaultSet();
    }
}
