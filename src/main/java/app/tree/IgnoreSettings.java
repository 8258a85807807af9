/*
 * Tracks which rules, checks, lints and issues are switched off, reads them from a settings
 * document and writes them back. Rules, checks and lints are kept as bitsets keyed by each item's
 * index or id, and issues as a set of TypeNode objects. Each group has a lazily built collection
 * of the items still enabled; every setter drops it, so the next getter rebuilds it from the
 * matching registry. A shared static instance is loaded once from a path resolved through
 * Messages, and each no-argument construction starts from a copy of its disabled state. loadConfig
 * and writeConfig handle a grouped layout, while loadDocument handles a layout in which each named
 * child disables one item.
 */
package app.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class IgnoreSettings {

    /**
     * Created at most once, by the first no-argument construction whose path resolves, and never
     * replaced afterwards.
     */
    private static IgnoreSettings instance;

    /**
     * A set bit means the rule with that index was explicitly disabled; clear bits, including
     * indexes beyond any bit ever set, read as enabled.
     */
    private final BitSet disabledRules = new BitSet();
    /**
     * Staleness is marked by emptiness rather than null, so when the filter keeps no rules the
     * list is rebuilt on every call.
     */
    private final List<SymbolEntry> enabledRuleCache = new ArrayList<SymbolEntry>();
    /**
     * Null means stale; it is rebuilt from getEnabledRules on the next getRuleIdBits call.
     */
    private BitSet ruleIdBitsCache;
    private final BitSet disabledChecks = new BitSet();
    /**
     * Null means stale; it is rebuilt from the store's backup list on the next getEnabledChecks
     * call.
     */
    private List<NameNode2> enabledCheckCache;
    private final BitSet disabledLints = new BitSet();
    /**
     * Null means stale, like lintIdBitsCache below; setLintEnabled clears both.
     */
    private List<Asset> enabledLintCache;
    private BitSet lintIdBitsCache;
    /**
     * Membership uses contains and remove, so it depends on TypeNode's equals and hashCode.
     */
    private final Set<TypeNode> disabledIssues = new HashSet<TypeNode>();
    private Set<TypeNode> enabledIssueCache;
    private static final String[] STRINGS;

    // Decodes the string table: the data is split into length-prefixed segments,
    // each XOR-masked with a per-block seed and a rotating seven-value key.
    static {
        int[] mask = {29, 123, 72, 88, 19, 115, 57};
        String[] decoded = new String[28];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\t';
        int offset = -1;
        int seed = 1;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            offset++;
            char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (seed ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += segmentLength;
            if (offset < dataLength) {
                segmentLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\t';
            offset = -1;
            seed = 12;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    /**
     * Once the shared instance exists, later constructions reuse it even if the path no longer
     * resolves. Because or and addAll copy the state into this object's own collections, changes
     * made here never reach the shared instance.
     */
    IgnoreSettings() {
        String sourcePath = Messages.resolvePath(STRINGS[23]);
        if (instance == null && sourcePath != null) {
            instance = new IgnoreSettings(sourcePath);
        }
        if (instance != null) {
            disabledRules.or(instance.disabledRules);
            disabledChecks.or(instance.disabledChecks);
            disabledLints.or(instance.disabledLints);
            disabledIssues.addAll(instance.disabledIssues);
        }
    }

    /**
     * Returns with every set empty when the path is blank or the file is missing. Failures are
     * reported through ErrorDialogs instead of being thrown, so a partly read file leaves whatever
     * state loadDocument had set before the failure.
     */
    private IgnoreSettings(String sourcePath) {
        try {
            if (sourcePath == null || sourcePath.length() <= 0) {
                return;
            }
            File sourceFile = new File(sourcePath);
            // Relative paths are resolved against Messages.baseDirectory(); absolute ones are used
            // as given.
            if (!sourceFile.isAbsolute()) {
                sourceFile = new File(Messages.baseDirectory(), sourcePath);
            }
            if (!sourceFile.exists()) {
                return;
            }
            InputStream input = new FileInputStream(sourceFile);
            ConfigElement root = HtmlParser.parse(sourcePath, input);
            input.close();
            // A document that parses to null is logged, and the object keeps its empty sets.
            if (root == null) {
                LogWindow.logFormat(LogLevel.ERROR, STRINGS[12], Messages.formatMessage(STRINGS[8]), sourceFile);
                return;
            }
            loadDocument(root);
        } catch (IOException e) {
            ErrorDialogs.reportException(sourcePath, e);
        } catch (ParseException2 e) {
            ErrorDialogs.reportException(sourcePath, e);
        } catch (Exception e) {
            ErrorDialogs.reportError(sourcePath, e);
        }
    }

    /**
     * Stores the inverse of enabled, so disabling sets the bit. Both rule caches are derived from
     * disabledRules and must be dropped together.
     */
    void setRuleEnabled(SymbolEntry rule, boolean enabled) {
        disabledRules.set(rule.getIndex(), !enabled);
        enabledRuleCache.clear();
        ruleIdBitsCache = null;
    }

    boolean isRuleDisabled(SymbolEntry rule) {
        return !disabledRules.get(rule.getIndex());
    }

    /**
     * A null rule counts as active. Otherwise the rule must be unselected and its bit clear; for
     * example, a rule with index 5 and bit 5 set gives false.
     */
    public boolean isRuleActive(SymbolEntry rule) {
        return rule == null || (!rule.isSelected() && !disabledRules.get(rule.getIndex()));
    }

    /**
     * Builds the list once, in EntryRegistry2 order, keeping each rule that is active and passes
     * ConfigLoader3.isAllowed. The returned list is the cache field itself, so a caller holding it
     * sees it cleared by setRuleEnabled and refilled by the next call.
     */
    public List<SymbolEntry> getEnabledRules() {
        String key = TreeNode.getKey();
        if (enabledRuleCache.isEmpty()) {
            for (SymbolEntry rule : EntryRegistry2.getEntries()) {
                if (key != null) {
                    return enabledRuleCache;
                }
                if (isRuleActive(rule) && ConfigLoader3.isAllowed(rule)) {
                    enabledRuleCache.add(rule);
                }
            }
        }
        return enabledRuleCache;
    }

    /**
     * Turns the enabled rules into a bitset of their indexes; for example, enabled rules with
     * indexes 2 and 7 give bits {2, 7}.
     */
    BitSet getRuleIdBits() {
        String key = TreeNode.getKey();
        if (ruleIdBitsCache == null) {
            ruleIdBitsCache = new BitSet();
            for (SymbolEntry rule : getEnabledRules()) {
                if (key != null) {
                    return ruleIdBitsCache;
                }
                ruleIdBitsCache.set(rule.getIndex());
            }
        }
        return ruleIdBitsCache;
    }

    /**
     * The check's id, not its position in the store, selects the bit.
     */
    void setCheckEnabled(NameNode2 check, boolean enabled) {
        disabledChecks.set(check.getId(), !enabled);
        enabledCheckCache = null;
    }

    boolean isCheckDisabled(NameNode2 check) {
        return !disabledChecks.get(check.getId());
    }

    /**
     * Membership is tested against the cached list, so each call is a linear scan once the list is
     * built.
     */
    boolean isCheckActive(NameNode2 check) {
        return getEnabledChecks().contains(check);
    }

    /**
     * Walks the store's backup list in order and keeps each check whose id bit is clear.
     */
    List<NameNode2> getEnabledChecks() {
        String key = TreeNode.getKey();
        if (enabledCheckCache == null) {
            enabledCheckCache = new ArrayList<NameNode2>();
            for (NameNode2 check : AppRegistry.getStore().getBackupStore()) {
                if (key != null) {
                    return enabledCheckCache;
                }
                if (!disabledChecks.get(check.getId())) {
                    enabledCheckCache.add(check);
                }
            }
        }
        return enabledCheckCache;
    }

    /**
     * A lint with an empty name also has its new state logged through AppLog before the bit
     * changes.
     */
    void setLintEnabled(Asset lint, boolean enabled) {
        if (lint.getName().equals("")) {
            AppLog.printPair(STRINGS[17], Boolean.valueOf(enabled));
        }
        disabledLints.set(lint.getIndex(), !enabled);
        enabledLintCache = null;
        lintIdBitsCache = null;
    }

    /**
     * Returns false whenever the lint's bit is set. Otherwise it returns true, except that in the
     * secondary edition the lint's own isEnabled value decides.
     */
    boolean isLintDisabled(Asset lint) {
        if (disabledLints.get(lint.getIndex())) {
            return false;
        }
        if (EditionConfig.isSecondary()) {
            return lint.isEnabled();
        }
        return true;
    }

    /**
     * Keeps a lint, in AssetCatalog's flat-list order, when its bit is clear and, in the secondary
     * edition, when lint.isEnabled() is also true. getLintIdBits builds on this list.
     */
    List<Asset> getEnabledLints() {
        String key = TreeNode.getKey();
        if (enabledLintCache == null) {
            enabledLintCache = new ArrayList<Asset>();
            for (Asset lint : AssetCatalog.getFlatList()) {
                if (key != null) {
                    return enabledLintCache;
                }
                if (disabledLints.get(lint.getIndex())) {
                    if (key == null) {
                        continue;
                    }
                }
                if (EditionConfig.isSecondary() && !lint.isEnabled()) {
                    if (key == null) {
                        continue;
                    }
                }
                enabledLintCache.add(lint);
                if (key != null) {
                    return enabledLintCache;
                }
            }
        }
        return enabledLintCache;
    }

    BitSet getLintIdBits() {
        String key = TreeNode.getKey();
        if (lintIdBitsCache == null) {
            lintIdBitsCache = new BitSet();
            for (Asset lint : getEnabledLints()) {
                if (key != null) {
                    return lintIdBitsCache;
                }
                lintIdBitsCache.set(lint.getIndex());
            }
        }
        return lintIdBitsCache;
    }

    /**
     * Enabling removes the issue from the set and disabling adds it; repeating either call leaves
     * the set unchanged.
     */
    void setIssueEnabled(TypeNode issue, boolean enabled) {
        String key = TreeNode.getKey();
        if (enabled) {
            disabledIssues.remove(issue);
            if (key != null) {
                disabledIssues.add(issue);
            }
        } else {
            disabledIssues.add(issue);
        }
        enabledIssueCache = null;
    }

    boolean isIssueDisabled(TypeNode issue) {
        return !disabledIssues.contains(issue);
    }

    /**
     * A null issue counts as active, as in isRuleActive.
     */
    public boolean isIssueActive(TypeNode issue) {
        return issue == null || getEnabledIssues().contains(issue);
    }

    /**
     * Keeps each sorted registry item that is not in disabledIssues. The result is a HashSet, so
     * the sorted order is not kept.
     */
    Set<TypeNode> getEnabledIssues() {
        String key = TreeNode.getKey();
        if (enabledIssueCache == null) {
            enabledIssueCache = new HashSet<TypeNode>();
            for (TypeNode issue : ItemRegistry.getSortedItems()) {
                if (key != null) {
                    return disabledIssues;
                }
                if (!disabledIssues.contains(issue)) {
                    enabledIssueCache.add(issue);
                }
            }
        }
        return enabledIssueCache;
    }

    /**
     * Writes one group per kind. Each entry holds the item's name under the empty attribute key
     * and a flag under STRINGS[13]. Rules, checks and lints are visited in registry order and
     * written only when their bit is set; issues are written in the HashSet's iteration order.
     */
    void writeConfig(CompactMarkupWriter writer) {
        String key = TreeNode.getKey();
        // BitSet.size() reports allocated capacity rather than the number of set bits, so for
        // these default-constructed bitsets the rule, check and lint groups are opened and closed
        // even when nothing is disabled.
        if (disabledRules.size() > 0) {
            writer.beginGroup(STRINGS[16]);
            for (SymbolEntry rule : EntryRegistry2.getEntries()) {
                boolean explicitDisable = disabledRules.get(rule.getIndex());
                if (explicitDisable) {
                    writer.beginGroup(STRINGS[20]);
                    writer.putString("", rule.getPrimaryAlias());
                    writer.putString(STRINGS[13], STRINGS[9]);
                    writer.endGroup();
                }
                if (key != null) {
                    break;
                }
            }
            writer.endGroup();
        }
        if (disabledChecks.size() > 0) {
            writer.beginGroup(STRINGS[22]);
            for (NameNode2 check : AppRegistry.getStore().getBackupStore()) {
                boolean explicitDisable = disabledChecks.get(check.getId());
                if (explicitDisable) {
                    writer.beginGroup(STRINGS[10]);
                    writer.putString("", check.getPrimaryName());
                    writer.putString(STRINGS[13], STRINGS[1]);
                    writer.endGroup();
                }
                if (key != null) {
                    break;
                }
            }
            writer.endGroup();
        }
        if (disabledLints.size() > 0) {
            writer.beginGroup(STRINGS[2]);
            for (Asset lint : AssetCatalog.getFlatList()) {
                boolean explicitDisable = disabledLints.get(lint.getIndex());
                if (explicitDisable) {
                    writer.beginGroup(STRINGS[24]);
                    writer.putString("", lint.getName());
                    writer.putString(STRINGS[13], STRINGS[1]);
                    writer.endGroup();
                }
                if (key != null) {
                    break;
                }
            }
            writer.endGroup();
        }
        // Unlike the bitset tests above, Set.size() counts elements, so the issue group is written
        // only when at least one issue is disabled.
        if (disabledIssues.size() > 0) {
            writer.beginGroup(STRINGS[19]);
            for (TypeNode issue : disabledIssues) {
                writer.beginGroup(STRINGS[7]);
                writer.putString("", issue.getFullName());
                writer.putString(STRINGS[13], STRINGS[1]);
                writer.endGroup();
                if (key != null) {
                    return;
                }
            }
            writer.endGroup();
        }
    }

    /**
     * Each section is read independently. Entries go through the setters, so every cache is
     * invalidated as values change.
     */
    void loadConfig(Node doc) {
        loadRules(doc);
        loadChecks(doc);
        loadLints(doc);
        loadIssues(doc);
    }

    /**
     * Each child's name is resolved through Lookup.findSymbol. Unknown names are skipped silently,
     * and the boolean attribute gives the rule's enabled state.
     */
    private void loadRules(Node doc) {
        String key = TreeNode.getKey();
        Node aliases = doc.firstElementByName(STRINGS[11]);
        if (aliases == null) {
            return;
        }
        for (Node aliasNode : aliases.childElementsByName(STRINGS[20])) {
            SymbolEntry rule = Lookup.findSymbol(aliasNode.putAttribute("", ""));
            if (rule != null) {
                setRuleEnabled(rule, aliasNode.getBoolAttribute(STRINGS[13]));
            }
            if (key != null) {
                return;
            }
        }
    }

    /**
     * Check names are resolved through the store's find method, not Lookup; unknown names are
     * skipped.
     */
    private void loadChecks(Node doc) {
        String key = TreeNode.getKey();
        Node checks = doc.firstElementByName(STRINGS[14]);
        if (checks == null) {
            return;
        }
        for (Node checkNode : checks.childElementsByName(STRINGS[27])) {
            String checkName = checkNode.putAttribute("", "");
            NameNode2 check = AppRegistry.getStore().find(checkName);
            if (check != null) {
                setCheckEnabled(check, checkNode.getBoolAttribute(STRINGS[13]));
            }
            if (key != null) {
                return;
            }
        }
    }

    /**
     * Lint names are resolved through Lookup.findAsset; each found lint goes through
     * setLintEnabled, so an empty-named lint is logged here as well.
     */
    private void loadLints(Node doc) {
        String key = TreeNode.getKey();
        Node assets = doc.firstElementByName(STRINGS[15]);
        if (assets == null) {
            return;
        }
        for (Node assetNode : assets.childElementsByName(STRINGS[25])) {
            String assetName = assetNode.putAttribute("", "");
            Asset lint = Lookup.findAsset(assetName);
            if (lint != null) {
                setLintEnabled(lint, assetNode.getBoolAttribute(STRINGS[13]));
            }
            if (key != null) {
                return;
            }
        }
    }

    /**
     * The enabled flag is read from STRINGS[21], while the other three loaders read it from
     * STRINGS[13].
     */
    private void loadIssues(Node doc) {
        String key = TreeNode.getKey();
        Node issues = doc.firstElementByName(STRINGS[0]);
        if (issues == null) {
            return;
        }
        for (Node issueNode : issues.childElementsByName(STRINGS[6])) {
            String itemName = issueNode.putAttribute("", "");
            TypeNode issue = ItemRegistry.findItem(itemName);
            if (issue != null) {
                setIssueEnabled(issue, issueNode.getBoolAttribute(STRINGS[21]));
            }
            if (key != null) {
                return;
            }
        }
    }

    /**
     * Each child named STRINGS[4] is one entry, and its contents are handed to loadEntry.
     */
    private void loadDocument(Node doc) {
        String key = TreeNode.getKey();
        for (Node entryNode : doc.childElementsByName(STRINGS[4])) {
            loadEntry(entryNode);
            if (key != null) {
                return;
            }
        }
    }

    /**
     * Each child is matched case-insensitively against four names, and a match only ever disables
     * the found item. Unknown rule, check and lint names are ignored; an unknown issue name is
     * reported through LogWindow.reportMissingB.
     */
    private void loadEntry(Node entryNode) {
        String key = TreeNode.getKey();
        for (Node child : entryNode.childElements()) {
            String name = child.nodeName();
            if (name.equalsIgnoreCase(STRINGS[26])) {
                SymbolEntry rule = Lookup.findSymbol(child.getAttribute(""));
                if (rule != null) {
                    setRuleEnabled(rule, false);
                }
                if (key == null) {
                    continue;
                }
            }
            if (name.equalsIgnoreCase(STRINGS[5])) {
                NameNode2 check = Lookup.findNode(child.getAttribute(""));
                if (check != null) {
                    setCheckEnabled(check, false);
                }
                if (key == null) {
                    continue;
                }
            }
            if (name.equalsIgnoreCase(STRINGS[3])) {
                Asset lint = Lookup.findAsset(child.getAttribute(""));
                if (lint != null) {
                    setLintEnabled(lint, false);
                }
                if (key == null) {
                    continue;
                }
            }
            if (name.equalsIgnoreCase(STRINGS[18])) {
                String itemName = child.getAttribute("");
                TypeNode issue = ItemRegistry.findItem(itemName);
                if (issue == null) {
                    LogWindow.reportMissingB(itemName);
                    if (key != null) {
                        setIssueEnabled(issue, false);
                    }
                } else {
                    setIssueEnabled(issue, false);
                }
            }
            if (key != null) {
                return;
            }
        }
    }

}
