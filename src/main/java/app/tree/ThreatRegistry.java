package app.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ThreatRegistry {
    public static final HostPattern primaryThreat;
    public static final HostPattern secondaryThreat;
    private static final Map<String, HostPattern> threatsByName;
    private static final Set<String> threatNames;
    private static final Map<String, Set<String>> sourcesByThreat;
    private static final Map<String, Set<String>> threatsBySource;
    private static final Map<String, Set<String>> rulesByThreat;
    private static final Map<String, Set<String>> threatsByRule;

    public ThreatRegistry() {
    }

    public static HostPattern getThreat(String name) {
        return threatsByName.get(name);
    }

    public static void register(HostPattern hp) {
        threatsByName.put(hp.getPattern(), hp);
    }

    public static void loadSources() {
        String[] strings = Node2.getSharedStrings();
        Iterator iterator = AssetCatalog.getFlatList().iterator();

        do {
            if (!iterator.hasNext()) {
                return;
            }

            Asset asset = (Asset) iterator.next();
            registerSource(asset);
        } while (strings == null);

    }

    private static void registerSource(Asset src) {
        String[] strings = Node2.getSharedStrings();
        if (src == null) {
            return;
        } else if (threatsBySource.containsKey(src.getName())) {
            return;
        } else {
            Set byAsset = new HashSet();
            threatsBySource.put(src.getName(), byAsset);
            Iterator iterator = src.getThreats().getPatterns().iterator();

            do {
                if (!iterator.hasNext()) {
                    return;
                }

                HostPattern pattern = (HostPattern) iterator.next();
                threatsByName.put(pattern.getPattern(), pattern);
                byAsset.add(pattern.getPattern());
                Set sources = sourcesByThreat.computeIfAbsent(pattern.getPattern(), (k) -> {
                    return new HashSet();
                });
                sources.add(src.getName());
                if (pattern.getLevel() == PatternLevel.THREAT) {
                    threatNames.add(pattern.getDomain());
                }
            } while (strings == null);

        }
    }

    public static void registerRule(Topic rule) {
        Set byRule = threatsByRule.computeIfAbsent(rule.getName(), (k) -> {
            return new HashSet();
        });
        String[] strings = Node2.getSharedStrings();
        Set keys = rule.getSortedKeys();
        Iterator iterator = keys.iterator();

        do {
            if (!iterator.hasNext()) {
                return;
            }

            HostPattern pattern = (HostPattern) iterator.next();
            byRule.add(pattern.getPattern());
            Set rules = rulesByThreat.computeIfAbsent(pattern.getPattern(), (k) -> {
                return new HashSet();
            });
            rules.add(rule.getName());
        } while (strings == null);

    }

    public static Set<String> getThreatNames() {
        return threatNames;
    }

    public static Set<String> getRulesFor(HostPattern pattern) {
        return pattern == null ? Collections.emptySet() : getRulesForName(pattern.getPattern());
    }

    public static Set<String> getRulesForName(String pattern) {
        Set s = rulesByThreat.get(pattern);
        return s == null ? Collections.emptySet() : s;
    }

    static {
        // Decodes the packed length-prefixed chunks; each chunk is XOR-masked
        // with a fixed key and a repeating 7-step pattern.
        String[] table = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int pos = -1;

        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 89;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 111;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (115 ^ mask));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            break;
        }

        primaryThreat = new HostPattern(table[1], PatternLevel.THREAT);
        secondaryThreat = new HostPattern(table[0], PatternLevel.THREAT);
        threatsByName = new HashMap();
        threatNames = new HashSet();
        sourcesByThreat = new HashMap();
        threatsBySource = new HashMap();
        rulesByThreat = new HashMap();
        threatsByRule = new HashMap();
        threatsByName.put(secondaryThreat.getPattern(), secondaryThreat);
        threatNames.add(secondaryThreat.getDomain());
    }
}
