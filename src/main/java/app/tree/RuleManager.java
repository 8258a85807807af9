/*
 * Keeps per-key rule settings plus one flag word for each Standard, and decides which rule tree
 * nodes are in play. Bit 2 of each flag word decides whether nodes of that standard enter a cached
 * node list; isReachable walks those nodes and their descendants into a cached bit set keyed by
 * node index, and reloadRules clears both caches. Per-key settings are FeatureFlags2 objects in
 * the entries map, keyed by topic name. Most getters create a default entry on a miss, while the
 * package-private setters change only existing entries and log when none is found. Texts and
 * config names come from Messages and from a string table decoded in the static initializer.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One shared instance comes from getInstance, but the public constructor also lets callers build
 * managers bound to a Workspace.
 */
public class RuleManager {

    /**
     * Created on the first getInstance call, with a null host.
     */
    private static RuleManager instance;

    private final Workspace host;

    /**
     * Flag word for PILAR rules; bits 0, 2 and 3 are read and written through the helpers below.
     * It stays zero when the constructor gets a null host.
     */
    private int pilarFlags;
    /**
     * Flag word used for NIST and for any Standard other than PILAR.
     */
    private int nistFlags;
    /**
     * Cache built by collectNodes; null means not built yet, and reloadRules resets it.
     */
    private List<TreeNode3> nodes;
    /**
     * Bits indexed by TreeNode3.getIndex; null until isReachable first runs.
     */
    private BitSet reachable;

    /**
     * Settings per topic name, filled lazily by most lookups and replaced by setValue.
     */
    private final Map<String, FeatureFlags2> entries = new HashMap<>();
    private final Map<String, FeatureFlags2> pendingEntries = new HashMap<>();
    /**
     * While null, resolveDefault treats any key with no config entry as enabled.
     */
    private Integer defaultMode;
    /**
     * Per-key modes, consulted by resolveDefault only when defaultMode is set but is neither
     * ENABLED nor DISABLED.
     */
    private final Map<String, Integer> modes = new HashMap<>();
    /**
     * Names added by setDisabled with mode 0; isNameEnabled reports false for them.
     */
    private final Set<String> disabled = new HashSet<>();
    /**
     * Returned by getMode for a null topic or empty key; a value of -2 also makes newly created
     * entries locked.
     */
    private int defaultValue = 0;
    /**
     * Cached answer of isEnabledOnce; null means the config has not been read yet.
     */
    Boolean enabled = null;

    /**
     * Compared with each newly built summary so that an identical summary is not logged twice in a
     * row.
     */
    private String lastSummary = "";

    /**
     * Set from strings[8] once the second decoding pass ends.
     */
    private static String fallbackName;

    /**
     * Case-insensitive check: '1', 't' and 'y' count as yes, so 'Y' gives true and 'n' gives
     * false.
     */
    public static boolean isAffirmative(char c) {
		char ch = Character.toLowerCase(c);
		return ch == '1' || ch == 't' || ch == 'y';
	}

    // Constructor and access methods
    public static RuleManager getInstance() {
        if (instance == null) {
            instance = new RuleManager(null);
        }
        return instance;
    }

    /**
     * With a null host the constructor returns early, leaving both flag words zero and no summary
     * logged.
     */
    public RuleManager(Workspace host) {
        this.host = host;
        if (host == null) {
            return;
        }
        this.pilarFlags = Messages.getPilarFlags();
        AppLog.printPair(strings[17], this.pilarFlags);
        this.nistFlags = Messages.getNistFlags();
        // Runs after both flag words are loaded, because the summary reads bit 0 of each.
        this.refreshSummary();
    }

    // Node state methods

    public int getFlags(Standard kind) {
        // Any kind other than PILAR reads the NIST word.
        return kind == Standard.PILAR ? pilarFlags : nistFlags;
    }
    public void setFlags(Standard kind, int state) {
        if (kind == Standard.PILAR) {
            this.pilarFlags = state;
        } else {
            nistFlags = state;
        }
    }

    // Convenience flag accessors (bits 2 / 0 / 3)

    // --- Bit 2 ---
    public boolean hasFlagBit2(Standard kind) {
        // Bit 2 decides whether collectNodes keeps nodes of this standard.
        return isBitSet(getFlags(kind), 2);
    }
    /**
     * collectNodes keeps its cached list, so a change here shows only after reloadRules clears it.
     */
    public void setFlagBit2(Standard kind, boolean on) {
        if (kind == Standard.PILAR) {
            pilarFlags = withBit(pilarFlags, 2, on);
        } else {
            nistFlags = withBit(nistFlags, 2, on);
        }
    }

    // --- Bit 0 ---
    public boolean hasFlagBit0(Standard kind) {
        // Bit 0 drives getFlagCode and the markers added by refreshSummary.
        return isBitSet(getFlags(kind), 0);
    }
    public void setFlagBit0(Standard kind, boolean on) {
        if (kind == Standard.PILAR) {
            pilarFlags = withBit(pilarFlags, 0, on);
        } else {
            nistFlags = withBit(nistFlags, 0, on);
        }
    }

    // --- Bit 3 ---
    public boolean hasFlagBit3(Standard kind) { return isBitSet(getFlags(kind), 3); }
    public void setFlagBit3(Standard kind, boolean on) {
        if (kind == Standard.PILAR) {
            pilarFlags = withBit(pilarFlags, 3, on);
        } else {
            nistFlags = withBit(nistFlags, 3, on);
        }
    }

    // --- Code derived from bit 0 ---
    public int getFlagCode(Standard kind) {
        // Maps bit 0 to a code: a word of 1 (bit 0 set) gives -2, a word of 4 (only bit 2) gives
        // 0.
        return hasFlagBit0(kind) ? -2 : 0;
    }


    // Node management
    public void reloadRules() {
        // Needs a non-null host. The host is reset and its caches cleared before each known topic
        // refreshes its children, so the rebuilt node lists and reachability match the refreshed
        // tree.
        host.resetIndexer();
        host.clearCaches();
        // Dropping both caches makes the next collectNodes and isReachable calls rebuild from
        // scratch.
        nodes = null;
        reachable = null;
        for(Topic branch : host.getKnownFiles()) {
        	branch.refreshChildren();
        }
        host.detachItems();
        refreshSummary();
    }

    /**
     * Keeps NIST nodes only while NIST bit 2 is set and other nodes only while PILAR bit 2 is set.
     * The cached list itself is returned, so every caller shares one list.
     */
    public List<TreeNode3> collectNodes() {
        if (nodes == null) {
            nodes = new ArrayList<>();
            for (TreeNode3 node : AppRegistry.getDefaultSet().getNodes()) {
                if (node.isNist()) {
                    if (hasFlagBit2(Standard.NIST)) {
                        nodes.add(node);
                    }
                } else if (hasFlagBit2(Standard.PILAR)) {
                    nodes.add(node);
                }
            }
        }
        return nodes;
    }

    /**
     * On the first call every collected node and all its descendants are marked; later calls only
     * read the bit at the node's index, and an index never marked gives false.
     */
    public boolean isReachable(TreeNode3 node) {
        if (reachable == null) {
            reachable = new BitSet();
            for (TreeNode3 root : collectNodes()) {
                markReachable(reachable, root);
            }
        }
        return reachable.get(node.getIndex());
    }

    /**
     * Depth-first recursion, so the stack depth grows with the depth of the tree.
     */
    private void markReachable(java.util.BitSet bits, TreeNode3 node) {
        bits.set(node.getIndex());
        for (TreeNode3 child : node.getChildren()) {
            markReachable(bits, child);
        }
    }

    // Utility methods

    private final static String[] strings;
    static {
        // Decodes the string table: each chunk is XORed with a key and a seven-step mask
        String[] decoded = new String[20];
        // Both passes read a chunk starting one character after the current position. The
        // character found after a chunk gives the next chunk's length.
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = 17;
        int position = -1;
        outer:
        while (true) {
            if (encoded.isEmpty()) break;
            // The first pass uses this key and runs in mode -1.
            int key = 92;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask cycles with period seven, so character i uses the mask chosen by i
                    // % 7.
                    switch (index % 7) {
                        case 0:
                            mask = 127;
                            break;
                        case 1:
                            mask = 13;
                            break;
                        case 2:
                            mask = 127;
                            break;
                        case 3:
                            mask = 51;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 5;
                            break;
                        default:
                            mask = 20;
                            break;
                    }
                    // XORing with the same key and mask twice restores the input, so encoding and
                    // decoding use the same step.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Interned, so equal decoded texts share one String instance.
                String value = new String(chars).intern();
                switch (mode) {
                    // Mode 0 is the second pass: with text left, it reads the next length and
                    // decodes again with key 17; otherwise it publishes the array and sets
                    // fallbackName.
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        fallbackName = strings[8];
                        break outer;
                    // During the first pass, text left means the outer loop restarts with key 92;
                    // otherwise the second pass begins.
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        // Switches to the second encoded text, starting with chunk length 8.
                        encoded = "";
                        length = encoded.length();
                        chunkLength = 8;
                        position = -1;
                        break;
                }
                key = 17;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }
    
    

    /**
     * With flags 5 (binary 101), bit 2 gives (5 >> 2) & 1 = 1, so true; bit 1 gives false.
     */
    private static boolean isBitSet(int flags, int bit) {
        return ((flags >> bit) & 1) != 0;
    }

    /**
     * Flags 5 with bit 0 cleared gives 5 & ~1 = 4; flags 4 with bit 3 set gives 4 | 8 = 12.
     */
    public static int withBit(int flags, int bit, boolean value) {
        if (value) {
            return flags | (1 << bit);
        } else {
            return flags & ~(1 << bit);
        }
    }

    /**
     * Any exception, such as an index out of range or a null value, gives false.
     */
    private static boolean isAffirmativeCharAt(String value, int index) {
        try {
            char ch = value.charAt(index);
            return isAffirmative(ch);
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Builds the text from a message, one marker per standard whose bit 0 is set, and two option
     * checks for each visible topic.
     */
    private void refreshSummary() {
        StringBuilder builder = new StringBuilder(Messages.getText(strings[14]));
        builder.append(strings[5]);
        if (hasFlagBit0(Standard.PILAR)) {
            builder.append(strings[18]);
        }
        if (hasFlagBit0(Standard.NIST)) {
            builder.append(strings[19]);
        }
        for (Topic file : AppRegistry.getVisibleEntries()) {
            if (isOptionValueFor(file, strings[13])) {
                builder.append(strings[15] + file.getName()).append(strings[9]);
            }
            if (isOptionValueFor(file, strings[16])) {
                builder.append(strings[10] + file.getName()).append(strings[12]);
            }
        }
        String summary = builder.toString();
        // A trailing strings[12] separator is dropped by cutting the last three characters.
        if (summary.endsWith(strings[12])) {
            summary = summary.substring(0, summary.length() - 3);
        }
        // Logs only on change, so repeated reloads with the same state stay quiet.
        if (!lastSummary.equals(summary)) {
            lastSummary = summary;
            LogWindow.logLine(LogLevel.INFO, summary);
        }
    }

    /**
     * Returns the map's live key view, which includes keys created only by lookups.
     */
    public Set<String> getOptionKeys() {
        return entries.keySet();
    }

    /**
     * Reads the config once, defaulting to true, and returns the cached answer for every node
     * afterwards.
     */
    public boolean isEnabledOnce(Node2 node) {
        if (enabled == null) {
            enabled = Messages.getBoolean(strings[0], true);
        }
        return enabled;
    }

    // Public interface methods
    public String getValue(Topic file) {
        if (file == null) {
            return "";
        }
        return getValue(file.getName());
    }
    /**
     * A miss stores a new default entry, so reading a value also adds the key to entries.
     */
    public String getValue(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        FeatureFlags2 flags = entries.get(key);
        if (flags == null) {
            flags = new FeatureFlags2(host, key);
            entries.put(key, flags);
        }
        return flags.getValue();
    }
    public void setValueFor(Topic file, String value) {
        if (file == null) {
            return;
        }
        setValue(file.getName(), value);
    }
    /**
     * Replaces whatever entry was stored for the key with a new one built from value, then logs
     * it.
     */
    public void setValue(String key, String value) {
        if (key == null || key.isEmpty()) {
            return;
        }
        AppLog.printf(strings[4], key, value);
        FeatureFlags2 flags = new FeatureFlags2(host, key, value);
        entries.put(key, flags);
        LogWindow.logLine(LogLevel.INFO, key + strings[1] + flags);
    }
    public void logWarning(String message, int level) {
        LogWindow.logFormat(LogLevel.WARNING, strings[2], message);
    }
    public boolean isOptionEnabledFor(Topic file) {
        if (file == null) {
            return false;
        }
        return isOptionEnabled(file.getName());
    }
    public boolean hasOptionFor(Topic file) {
        if (file == null) {
            return false;
        }
        return hasOption(file.getName());
    }
    /**
     * Creates a default entry on a miss, like getValue.
     */
    public boolean hasOption(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        FeatureFlags2 flags = entries.get(key);
        if (flags == null) {
            flags = new FeatureFlags2(host, key);
            entries.put(key, flags);
        }
        return flags.isFlagged();
    }
    /**
     * Never creates an entry; for an unknown key it only logs, so the entry must exist first
     * through a getter or setValue.
     */
    void setOptionFlag(String key, boolean flag) {
        if (key == null || key.isEmpty()) {
            return;
        }
        FeatureFlags2 flags = entries.get(key);
        if (flags == null) {
            AppLog.printPair(strings[7], key);
        }
        if (flags != null) {
            flags.setFlagged(flag);
        }
    }

    /**
     * Only a newly created entry is seeded from resolveDefault; existing entries keep their active
     * state.
     */
    public boolean isOptionEnabled(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        FeatureFlags2 flags = entries.get(key);
        if (flags == null) {
            flags = new FeatureFlags2(host, key);
            flags.setActive(resolveDefault(key));
            entries.put(key, flags);
        }
        return flags.isActive();
    }
    
    /**
     * Precedence: an explicit config value wins, then defaultMode, then the key's own mode, and
     * otherwise true. For example, with defaultMode set to some other value and the key's mode
     * DISABLED, the result is false.
     */
    private boolean resolveDefault(String key) {
        String configName = key + strings[11];
        if (Messages.getValue(configName) != null) {
            return Messages.getBoolean(configName);
        }
        if (defaultMode == null) {
            return true;
        }
        if (defaultMode == Log.ENABLED) {
            return true;
        }
        if (defaultMode == Log.DISABLED) {
            return false;
        }
        Integer mode = modes.get(key);
        if (mode == null) {
            return true;
        }
        if (mode == Log.ENABLED) {
            return true;
        }
        if (mode == Log.DISABLED) {
            return false;
        }
        return true;
    }
    public void setOptionEnabledFor(Topic file, boolean value) {
        if (file == null) {
            return;
        }
        setOptionEnabled(file.getName(), value);
    }
    /**
     * Like setOptionFlag, this changes only an existing entry and logs a miss.
     */
    void setOptionEnabled(String key, boolean value) {
        FeatureFlags2 flags = entries.get(key);
        if (flags == null) {
            AppLog.printPair(strings[3], key);
        }
        if (flags != null) {
            flags.setActive(value);
        }
    }
    public boolean isOptionValueFor(Topic file, String name) {
        if (file == null) {
            return false;
        }
        return isOptionValue(file.getName(), name);
    }
    /**
     * Creates a default entry on a miss, then asks FeatureFlags2 whether the named override is
     * set.
     */
    public boolean isOptionValue(String key, String name) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        if (name == null || name.isEmpty()) {
            return false;
        }
        FeatureFlags2 flags = entries.get(key);
        if (flags == null) {
            flags = new FeatureFlags2(host, key);
            entries.put(key, flags);
        }
        return FeatureFlags2.hasOverride(flags, name);
    }
    /**
     * Null or empty arguments return silently; an unknown key is only logged.
     */
    void setOptionValue(String key, String name, boolean value) {
        if (key == null || key.isEmpty()) {
            return;
        }
        if (name == null || name.isEmpty()) {
            return;
        }
        FeatureFlags2 flags = entries.get(key);
        if (flags == null) {
            AppLog.printPair(strings[6], key);
        }
        if (flags != null) {
            flags.setOverride(name, value);
        }
    }
    public void addOptionValue(String key, String name) {
        setOptionValue(key, name, true);
    }
    public void removeOptionValue(String key, String name) {
        setOptionValue(key, name, false);
    }
    public int getModeFor(Topic file) {
        if (file == null) {
            return defaultValue;
        }
        return getMode(file.getName());
    }
    /**
     * A new entry is locked when defaultValue is -2, the same code getFlagCode returns when bit 0
     * is set.
     */
    public int getMode(String key) {
        if (key == null || key.isEmpty()) {
            return defaultValue;
        }
        FeatureFlags2 flags = entries.get(key);
        if (flags == null) {
            flags = new FeatureFlags2(host, key);
            flags.locked = (defaultValue == -2);
            entries.put(key, flags);
        }
        return flags.getFlags();
    }
    public void setDefaultValue(int value) {
        defaultValue = value;
    }
    public void setDefaultMode(int value) {
        defaultMode = value;
    }
    /**
     * Stores the mode under the topic name; resolveDefault is the only reader.
     */
    public void setModeFor(Topic file, int value) {
        if (file == null) {
            return;
        }
        modes.put(file.getName(), value);
    }
    /**
     * A name the host cannot resolve reaches setModeFor, which ignores a null topic.
     */
    public void setModeByName(String name, int value) {
        if (name == null) {
            return;
        }
        setModeFor(host.findFile(name), value);
    }
    /**
     * Mode 0 adds the name and any other mode removes it; since this is a set, repeated adds
     * change nothing.
     */
    public void setDisabled(String name, int mode) {
        if (name == null) {
            return;
        }
        if (mode == 0) {
            disabled.add(name);
        } else {
            disabled.remove(name);
        }
    }
    private boolean isNotDisabled(String name) {
        return !disabled.contains(name);
    }
    /**
     * Returns a new list each call, holding the override names whose value is true; a miss first
     * stores a default entry.
     */
    public Collection<String> getEnabledValues(String name) {
        FeatureFlags2 flags = entries.get(name);
        if (flags == null) {
            flags = new FeatureFlags2(host, name);
            entries.put(name, flags);
        }
        List<String> values = new ArrayList<>();
        for (String value : flags.overrides.keySet()) {
            if (flags.overrides.get(value)) {
                values.add(value);
            }
        }
        return values;
    }

    static boolean isAffirmativeAt(String value, int index) {
        return isAffirmativeCharAt(value, index);
    }

    /**
     * Static bridge that lets package code query the private disabled set of a given manager.
     */
    static boolean isNameEnabled(RuleManager provider, String name) {
        return provider.isNotDisabled(name);
    }

}
