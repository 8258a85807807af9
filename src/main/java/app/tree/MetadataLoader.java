package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/** Loads all tree metadata from the connected database. */
class MetadataLoader {

    private final DbConnection session;
    private final Workspace registry;

    private final Map<String, TreeNode3>  bindingsByName = new HashMap<>();
    private final Map<Integer, ResultRecorder> entriesById = new HashMap<>();
    private final Map<Integer, TreeNode5> targetsById = new HashMap<>();
    private final Map<Integer, String> namesById = new HashMap<>();
    private final Map<String, TreeNode3> fieldsByName = new HashMap<>();
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[74];
        int count = 0;
        // Two packed blocks of length-prefixed entries, each XOR-masked with its own key
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000e';
        int pos = -1;
        int key = 105;
        boolean lastBlock = false;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 97; break;
                    case 1: mask = 6; break;
                    case 2: mask = 73; break;
                    case 3: mask = 109; break;
                    case 4: mask = 113; break;
                    case 5: mask = 12; break;
                    default: mask = 97; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = ""
                    .length();
            chunkLength = '\t';
            pos = -1;
            key = 87;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    MetadataLoader(DbConnection session, Workspace registry) {
        this.session = session;
        this.registry = registry;
    }

    private static void logMessage(String msg) {
        AppLog.printLine(msg);
        if (ClickDispatcher.isVerbose(1)) {
            DiagnosticLog.log(msg);
        }
    }

    void loadAll() throws SQLException {
        logMessage(STRINGS[45]);
        loadEntityClasses();
        loadFieldNames();
        loadSpecs();
        logMessage(STRINGS[42]);
        logMessage(STRINGS[58]);
        loadEntries();
        loadLinks();
        logMessage(STRINGS[69]);
        loadValues();
        logMessage(STRINGS[44]);
        logMessage(STRINGS[71]);
        loadTypes();
        loadBindings();
        logMessage(STRINGS[31]);
        applyFlags();
        logMessage(STRINGS[15]);
        applyHints();
        applyRelations();
        logMessage(STRINGS[5]);
        loadProperties();
        logMessage(STRINGS[7]);
        loadAliases();
    }

    private static TreeNode4 resolveTarget(Workspace workspace, String reference) {
        if (reference == null) { ParameterizedStatement[] empty = {}; ProblemLog.report(Messages.getText(STRINGS[54]), empty);  return null; }
        if (reference.isEmpty()) return TreeNode4.NONE;
        return Lookup.findAttribute(workspace, reference);
    }

    private void loadFieldNames() {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[9]);

        if (!session.canRun(dialect)) return;

        try {
            ResultSet result = dialect.executeQuery(session);
            while (result.next()) {
                String file = dialect.getString(result, STRINGS[35]);
                Topic topic = registry.findFile(file);
                if (__prev != null) return;
                if (topic == null&& __prev == null) continue;

                GroupNode2 group = topic.getOrCreateChild(dialect.getString(result, STRINGS[4])).getDelegate();
                if (group == null&& __prev == null) continue;
                group.onLoaded();

                // Load properties
                Map props = group.getPropertyMap();
                String type = dialect.getString(result, STRINGS[3]);
                String valueName = dialect.getString(result, STRINGS[27]);
                if (type.equals(STRINGS[68])) {
                    Node2 parent = Lookup.lookupChild(registry, topic, valueName);
                    if (parent == null&& __prev == null) continue;
                    GroupNode2 parentGroup = parent.getDelegate();
                    if (parentGroup == null&& __prev == null) continue;
                    parentGroup.insertAbove(group);
                } else if (type.equals(STRINGS[28])) {
                    String cleanName = stripBrackets(valueName);
                    group.setTitle(cleanName);
                    props.put(type, valueName);
                } else {
                    props.put(type, valueName);
                }
                if (__prev != null) break;
            }
        } catch (SQLException e) {
            AppLog.printError(e);
        }
    }

    private void loadSpecs() {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[57]); if (!session.canRun(dialect)) return;
        GroupRegistry2 specs = new GroupRegistry2();
        try {
            ResultSet result = dialect.executeQuery(session);
            while (result.next()) {
                String file = dialect.getString(result, STRINGS[35]);
                String column = dialect.getString(result, STRINGS[6]);
                String type = dialect.getString(result, STRINGS[64]);
                String value = dialect.getString(result, STRINGS[38]);
                specs.put2(file, column, type, value);
                if (__prev != null) break;
            }
        } catch (SQLException e) {
            AppLog.printError(e);
        }

        // Create comments
        for (GroupBucket spec : specs.getGroups()) {
            try {
                Topic topic = registry.findFile(spec.getNamespace());
                if (topic == null&& __prev == null) continue;
                String label = spec.getKey(); if (label == null&& __prev == null) continue;
                String name = spec.getValue(STRINGS[22]);
                if (name == null) name = Messages.getText(STRINGS[39]);
                GroupNode2 group = topic.getChild(spec.getValue(STRINGS[20])).getDelegate();
                if (group == null&& __prev == null) continue;
                GroupNode2 comment = CommentTagger.createTag(topic, label, name,
                    spec.getValue(STRINGS[46]),
                    spec.getValue(STRINGS[52]),
                    spec.getValue(STRINGS[36]));
                if (comment != null) {
                    AccessFlag.parse(spec.getValue(STRINGS[66]));
                    group.insertAfter(comment);
                }
            } catch (Exception e) { AppLog.printError(e); }
            if (__prev != null) break;
        }
    }

    private String stripBrackets(String value) {
        try {
            return value.substring(value.indexOf(']', value.indexOf('[')) + 1).trim();
        } catch (Exception e) { return ""; }
    }

    private void loadEntityClasses() throws SQLException {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[48]); if (!session.canRun(dialect)) return;
        ResultSet result = dialect.executeQuery(session);

        while (result.next()) {
            String className = dialect.getString(result, STRINGS[41]);
            String key = dialect.getString(result, STRINGS[29]);
            if (lookupClass(className, key) == null) AppLog.printPair(STRINGS[62], className);
            TreeNode3 spec = lookupClass(className, key);
            if (spec == null) AppLog.printPair(STRINGS[10], className);
            if (spec != null) bindingsByName.put(className, spec);

            String fieldName = HexCodec2.decode(key);
            TreeNode3 field = AppRegistry.getDefaultSet().findByName(fieldName);
            if (field != null) fieldsByName.put(className, field);
            if (__prev != null) break;
        }
    }

    private TreeNode3 lookupClass(String className, String key) {
        // Try each category set
        TreeNode3 spec = AppRegistry.getDefaultSet().findEntry(className, key);
        if (spec != null) return spec;
        spec = AppRegistry.getSetFor(Category2.LOG).findEntry(className, key);
        if (spec != null) return spec;
        spec = AppRegistry.getSetFor(Category2.PHYS).findEntry(className, key);
        if (spec != null) return spec;
        return null;
    }

    private void loadEntries() throws SQLException {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[43]); if (!session.canRun(dialect)) return;
        ResultSet result = dialect.executeQuery(session);

        while (result.next()) {
            int id = dialect.getInt(result, STRINGS[70]);
            String className = dialect.getString(result, STRINGS[41]);
            namesById.put(id, className);
            String columnName = dialect.getString(result, STRINGS[55]);
            TreeNode5 attr = Lookup.findColumn(registry, columnName);
            if (attr == null&& __prev == null) continue;
            targetsById.put(id, attr);

            TreeNode3 spec = bindingsByName.get(className);
            if (spec == null) AppLog.printPair(STRINGS[63], className);
            if (spec == null&& __prev == null) continue;

            entriesById.put(id, new ResultRecorder(this, attr, spec));
            if (__prev != null) break;
        }
    }

    private void loadLinks() {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[1]); if (!session.canRun(dialect)) return;
        try {
            ResultSet result = dialect.executeQuery(session);
            while (result.next()) {
                String traceName = dialect.getString(result, STRINGS[47]);
                TreeNode5 attr = Lookup.findColumn(registry, traceName);
                if (__prev != null) return;
                if (attr == null&& __prev == null) continue;
                TagItem link = TagItem.of(dialect.getString(result, STRINGS[11]), dialect.getString(result, STRINGS[41]));
                if (link == null&& __prev == null) continue;
                int id = dialect.getInt(result, STRINGS[70]);
                entriesById.put(id, new ResultRecorder(this, attr, link));
                if (__prev != null) break;
            }
        } catch (SQLException e) { AppLog.printError(e); }
    }

    private void loadValues() throws SQLException {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[2]); if (!session.canRun(dialect)) return;
        ResultSet result = dialect.executeQuery(session);

        while (result.next()) {
            String file = dialect.getString(result, STRINGS[35]);
            Topic topic = registry.findFile(file);
            if (topic == null&& __prev == null) continue;
            String name = dialect.getString(result, STRINGS[41]);
            Node2 value = GroupNode2.findNode(topic, name);
            if (value == null) { ProblemLog.reportMissing(file, name);  if (__prev == null) continue; }
            String traceName = dialect.getString(result, STRINGS[47]);
            TreeNode5 attr = Lookup.findColumn(registry, traceName);
            if (attr == null&& __prev == null) continue;
            int id = dialect.getInt(result, STRINGS[70]);
            entriesById.put(id, new ResultRecorder(this, attr, value));
            if (__prev != null) break;
        }
    }

    private void loadTypes() throws SQLException {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[50]); if (!session.canRun(dialect)) return;
        ResultSet result = dialect.executeQuery(session);

        while (result.next()) {
            TreeNode4 chain = resolveTarget(registry, dialect.getString(result, STRINGS[13]));
            if (chain == null&& __prev == null) continue;
            Score cond = Score.parse(dialect.getString(result, STRINGS[40]));
            int entryNum = dialect.getInt(result, STRINGS[70]);
            ResultRecorder link = entriesById.get(entryNum);
            if (link == null) { AppLog.printPair(STRINGS[73], entryNum);  if (__prev == null) continue; }
            if (link != null) link.recordResult(chain, cond);
            if (__prev != null) break;
        }
    }

    private void loadBindings() throws SQLException {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[49]); if (!session.canRun(dialect)) return;
        FeatureFlags svc = registry.getConnections();

        ResultSet result = dialect.executeQuery(session);
        while (result.next()) {
            TreeNode4 chain = resolveTarget(registry, dialect.getString(result, STRINGS[13]));
            if (chain == null&& __prev == null) continue;
            String dstNum = dialect.getString(result, STRINGS[14]);
            // Direct field-to-field binding
            try {
                int num = Integer.parseInt(dstNum);
                String linkName = namesById.get(num);
                TreeNode3 linkField = fieldsByName.get(linkName);
                if (linkField != null) {
                    TreeNode5 fromAttr = targetsById.get(num);
                    svc.link(fromAttr, chain, linkField);
                    if (__prev == null) continue;
                }
            } catch (Exception e) {
                AppLog.printPair(STRINGS[30], dstNum);
            }
            // Result-to-field or result-to-comment binding
            TreeItem node = itemFor(dstNum);
            if (node == null&& __prev == null) continue;
            int entryNum = dialect.getInt(result, STRINGS[70]);
            ResultRecorder link = entriesById.get(entryNum);
            if (link != null) {
                try {
                    TreeNode3 spec = node.getNodeView();
                    GroupNode2 comm = node.getDelegate();
                    if (spec != null) svc.link(link.table, chain, spec);
                    if (comm != null) svc.link(link.table, chain, comm);
                } catch (Exception e) { ErrorReporter.report(STRINGS[17], e); }
            }
            if (__prev != null) break;
        }
    }

    private TreeItem itemFor(String ref) {
        try {
            int id = Integer.parseInt(ref);
            return entriesById.get(id).spec;
        } catch (Exception e) {
            return AppRegistry.getDefaultSet().findTag(ref);
        }
    }

    private void applyFlags() {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[32]); if (!session.canRun(dialect)) return;
        try {
            ResultSet result = dialect.executeQuery(session);
            while (result.next()) {
                boolean render = dialect.getBoolean(result, STRINGS[18]);
                dialect.getBoolean(result, STRINGS[16]);
                boolean enabled = dialect.getBoolean(result, STRINGS[24]);
                int num = dialect.getInt(result, STRINGS[70]);
                ResultRecorder link = entriesById.get(num);
                if (__prev != null) return;
                if (link == null&& __prev == null) continue;

                if (link.spec instanceof TreeNode3) {
                    TreeNode3 org = (TreeNode3) link.spec;
                    ConfigItem4 gate = link.table.getFieldLink(org);
                    org.apply(null, link.table, render);
                    gate.setEnabled(enabled);
                } else if (link.spec instanceof Node2) {
                    Node2 host = (Node2) link.spec;
                    ConfigItem5 adapter = link.table.getMethodLink(host);
                    if (adapter == null&& __prev == null) continue;
                    host.apply(null, link.table, render);
                    adapter.setEnabled(enabled);
                }
                if (__prev != null) break;
            }
        } catch (SQLException e) { AppLog.printError(e); }
    }

    private void applyHints() {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[67]); if (!session.canRun(dialect)) return;
        try {
            ResultSet result = dialect.executeQuery(session);
            while (result.next()) {
                String keyName = dialect.getString(result, STRINGS[60]);
                ConfigItem key = Lookup.findConfigItem(this.registry, keyName);
                if (__prev != null) return;
                if (key == null&& __prev == null) continue;
                int num = dialect.getInt(result, STRINGS[70]);
                ResultRecorder link = entriesById.get(num);
                if (link == null&& __prev == null) continue;

                if (link.spec instanceof TreeNode3) {
                    TreeNode3 org = (TreeNode3) link.spec;
                    ConfigItem4 gate = link.table.getFieldLink(org);
                    gate.getTarget().attach(key);
                } else if (link.spec instanceof Node2) {
                    Node2 host = (Node2) link.spec;
                    ConfigItem5 adapter = link.table.getMethodLink(host);
                    if (adapter != null) adapter.getTarget().attach(key);
                }
                if (__prev != null) break;
            }
        } catch (SQLException e) { AppLog.printError(e); }
    }

    private void applyRelations() {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[34]); if (!session.canRun(dialect)) return;
        try {
            ResultSet result = dialect.executeQuery(session);
            while (result.next()) {
                int id = dialect.getInt(result, STRINGS[70]);
                ResultRecorder link = entriesById.get(id);
                if (__prev != null) return;
                if (link == null&& __prev == null) continue;
                if (link.spec instanceof TreeNode3) applyClassRow((TreeNode3) link.spec, link, result, dialect);
                if (link.spec instanceof Node2) applyTableRow((Node2) link.spec, link, result, dialect);
                if (__prev != null) break;
            }
        } catch (SQLException e) { AppLog.printError(e); }
    }

    private void applyClassRow(TreeNode3 spec, ResultRecorder link, ResultSet result, QueryDialect dialect) throws SQLException {
        ConfigItem4 gate = link.table.getFieldLink(spec);
        applyRow(result, dialect, gate);
    }

    private void applyTableRow(Node2 host, ResultRecorder link, ResultSet result, QueryDialect dialect) throws SQLException {
        ConfigItem5 adapter = link.table.getMethodLink(host);
        if (adapter != null) applyRow(result, dialect, adapter);
    }

    private void applyRow(ResultSet result, QueryDialect dialect, Clip adapter) throws SQLException {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        String op = dialect.getString(result, STRINGS[64]);
        String value = dialect.getString(result, STRINGS[38]);

        if (op.equalsIgnoreCase(STRINGS[51])) {
            TreeNode5 attr = adapter.getTrack();
            if (attr.isSpecial()) AppLog.printPair(STRINGS[26], attr.getName());
            if (value.length() > 2 && value.charAt(value.length() - 2) == ':') {
                String rowName = value.substring(0, value.length() - 2);
                RecordNode row = Lookup.findRecordNode(this.registry, rowName);
                if (row != null) {
                    row.getOrCreateItem(attr).setValue(adapter.getSource(), parseBoolean(value.substring(value.length() - 1), true));
                }
            } else {
                attr.getPolicy().setValue(adapter.getSource(), parseBoolean(value, true));
            }
            if (__prev == null) return;
        }
        if (op.equalsIgnoreCase(STRINGS[12])) {
            if (parseBoolean(value, false)) adapter.enable();
            else adapter.disable();
            if (__prev == null) return;
        }
        if (op.equalsIgnoreCase(STRINGS[61])) {
            ConfigItem key = Lookup.findConfigItem(this.registry, value);
            if (key != null) adapter.getTarget().attach(key);
            if (__prev == null) return;
        }
        ProblemLog.report(STRINGS[0] + op, new ParameterizedStatement[0]);
    }

    private boolean parseBoolean(String value, boolean fallback) {
        String s = value.toLowerCase();
        if (s.isEmpty()) return fallback;
        switch (s.charAt(0)) {
            case 't': return true;
            case 'f': return false;
            case 'y': return true;
            case 'n': return false;
            case '1': return true;
            case '0': return false;
        }
        if (s.equals(STRINGS[59])) return true;
        if (s.equals(STRINGS[65])) return false;
        return fallback;
    }

    private void loadProperties() {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        AppConfig buffer = registry.getCursorState();

        String dname;
        firstPass: {
            QueryDialect dialect = SqlHelper.dialectFor(STRINGS[8]);
            if (session.canRun(dialect)) {
                try {
                    ResultSet result = dialect.openAll(session);
                    while (result.next()) {
                        String name = dialect.getString(result, STRINGS[53]);
                        dname = name;
                        if (__prev != null) break firstPass;
                        if (dname == null || name.isEmpty()&& __prev == null) continue;

                        int num = dialect.getInt(result, STRINGS[25]);
                        ResultRecorder link = entriesById.get(num);
                        if (link == null&& __prev == null) continue;
                        Table table = new Table(registry, name);
                        addProperty(buffer, link, table);
                        if (__prev != null) break;
                    }
                } catch (SQLException e) { AppLog.printError(e); }
            }
            dname = STRINGS[72];
        }

        {
            QueryDialect dialect = SqlHelper.dialectFor(dname);
            if (session.canRun(dialect)) {
                try {
                    ResultSet result = dialect.openAll(session);
                    while (result.next()) {
                        String value = dialect.getString(result, STRINGS[33]);
                        if (__prev != null) return;
                        if (value == null || value.isEmpty()&& __prev == null) continue;
                        int num = dialect.getInt(result, STRINGS[70]);
                        ResultRecorder link = entriesById.get(num);
                        if (link == null&& __prev == null) continue;

                        String typeRef = dialect.getString(result, STRINGS[56]);
                        TreeNode4 chain = resolveTarget(registry, typeRef);
                        if (chain == null&& __prev == null) continue;
                        addTypedProperty(buffer, link, chain, value);
                        if (__prev != null) break;
                    }
                } catch (SQLException e) { AppLog.printError(e); }
            }
        }
    }

    private void addProperty(AppConfig buffer, ResultRecorder link, Table table) {
        buffer.addProperty(link.table, link.spec, table);
    }

    private void addTypedProperty(AppConfig buffer, ResultRecorder link, TreeNode4 chain, String value) {
        buffer.addTypedProperty(link.table, link.spec, chain, value);
    }

    private void loadAliases() {
        Messages[] __prev = ParameterizedStatement.getErrorHandlers();
        SettingStore aliases = registry.getTraceLog();
        QueryDialect dialect = SqlHelper.dialectFor(STRINGS[23]);
        if (!session.canRun(dialect)) return;

        try {
            ResultSet result = dialect.openAll(session);
            while (result.next()) {
                String file = dialect.getString(result, STRINGS[21]);
                String name = dialect.getString(result, STRINGS[37]);
                if (__prev != null) return;
                if (name == null || name.isEmpty()&& __prev == null) continue;
                String spec = dialect.getString(result, STRINGS[19]);
                if (spec == null || spec.isEmpty()&& __prev == null) continue;

                if (file == null || file.isEmpty()) {
                    NamedGroup alias = aliases.findEntry(name);
                    if (alias == null) { alias = new NamedGroup(name, registry);  aliases.addEntry(alias); }
                    TreeItem value = bindingsByName.get(spec);
                    if (value != null) alias.addItem(value);
                } else {
                    Topic topic = registry.findFile(file);
                    if (topic == null&& __prev == null) continue;
                    NamedGroup alias = aliases.findScopedEntry(topic, name);
                    if (alias == null) { alias = new NamedGroup(name, registry);  aliases.addScopedEntry(topic, alias); }
                    Node2 node = topic.getOrCreateChild(spec);
                    if (node != null) alias.addEntry(node);
                }
                if (__prev != null) break;
            }
        } catch (SQLException e) { AppLog.printError(e); }
    }

    static Workspace registryOf(MetadataLoader loader) {
        return loader.registry;
    }
}
