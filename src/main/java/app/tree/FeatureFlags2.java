package app.tree;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

class FeatureFlags2 {
    private static final String[] strings;
    private final String key;
    boolean active;
    boolean enabled;

    boolean locked;
    final Map<String, Boolean> overrides = new HashMap<>();

    static {
        String[] table = new String[46];
        int count = unpack(table, 0, "", 7, 108);
        unpack(table, count, "", 2, 15);
        strings = table;
    }

    private FeatureFlags2(Workspace gateway, String flagName) {
        this.key = flagName;
        this.enabled = true;
        this.active = true;
        this.locked = false;
        init(gateway);
    }

    FeatureFlags2(Workspace gateway, String flagName, String baseChar) {
        this.key = flagName;
        init(gateway);
        this.enabled = RuleManager.isAffirmativeAt(baseChar, 0);
        this.active = RuleManager.isAffirmativeAt(baseChar, 1);
        logWarnings(flagName);
    }

    private void init(Workspace gateway) {
        setEnabled(resolveFlag(gateway, this.key));
        this.overrides.put(strings[9], checkOverride(strings[33]));
        this.overrides.put(strings[10], checkOverride(strings[40]));
        this.overrides.put(strings[44], checkOverride(strings[2]));
    }

    private boolean resolveFlag(Workspace gateway, String name) {
        try {
            String messageKey = name + strings[21];
            if (Messages.lookup(messageKey) != null) {
                return Messages.getBoolean(messageKey);
            }
            return RuleManager.isNameEnabled(gateway.getPermissions(), name);
        } catch (Exception e) {
            return true;
        }
    }

    private boolean checkOverride(String suffix) {
        String exactKey = key + strings[15] + suffix;
        if (Messages.lookup(exactKey) != null) {
            return logResult(strings[27], suffix, Messages.getBoolean(exactKey));
        }
        String fallbackKey = key + strings[38];
        if (Messages.lookup(fallbackKey) != null) {
            return logResult(strings[1], suffix, Messages.getBoolean(fallbackKey));
        }
        return false;
    }

    private boolean logResult(String type, String scope, boolean value) {
        AppLog.printf(strings[23], type, key, scope, value);
        return value;
    }

    private void logWarnings(String flagName) {
        if (flagName.startsWith(strings[5]) && isOverridden(strings[33])) {
            AppLog.printPair(strings[11], strings[29]);
        }
        if (flagName.startsWith(strings[16]) && isOverridden(strings[2])) {
            AppLog.printPair(strings[13], strings[12]);
        }
        if (flagName.startsWith(strings[41]) && isOverridden(strings[33])) {
            AppLog.printPair(strings[13], strings[42]);
        }
        if (flagName.startsWith(strings[7]) && isOverridden(strings[2])) {
            AppLog.printPair(strings[13], strings[28]);
        }
        if (flagName.startsWith(strings[22]) && !isOverridden(strings[33])) {
            AppLog.printPair(strings[13], strings[34]);
        }
        if (flagName.startsWith(strings[45]) && isOverridden(strings[40])) {
            AppLog.printPair(strings[13], strings[17]);
        }
        if (flagName.startsWith(strings[45]) && isOverridden(strings[2])) {
            AppLog.printPair(strings[13], strings[25]);
        }
        if (flagName.startsWith(strings[4]) && isOverridden(strings[33])) {
            AppLog.printPair(strings[13], strings[19]);
        }
        if (flagName.startsWith(strings[18]) && !isOverridden(strings[40])) {
            AppLog.printPair(strings[13], strings[8]);
        }
        if (flagName.startsWith(strings[18]) && isOverridden(strings[2])) {
            AppLog.printPair(strings[13], strings[31]);
        }
    }

    public String stateCode() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.enabled ? 't' : 'f');
        sb.append(this.active ? 't' : 'f');
        return sb.toString();
    }

    @Override
    public String toString() {
        for (String name : ThreatRegistry.getThreatNames()) {
            AppLog.printPair(strings[43], name);
        }
        return "" + String.format(strings[6], this.enabled)
                + String.format(strings[36], this.active)
                + String.format(strings[24], isOverridden(ThreatRegistry.secondaryThreat.getName()))
                + String.format(strings[37], isOverridden(strings[40]))
                + String.format(strings[30], isOverridden(ThreatRegistry.primaryThreat.getName()));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private boolean isOverridden(String key) {
        Boolean val = this.overrides.get(key);
        return logResult(strings[0], key, val != null && val);
    }

    public void setOverride(String key, boolean value) {
        if (value) {
            this.overrides.put(key, true);
        } else {
            this.overrides.remove(key);
        }

        if (this.key.startsWith(strings[3]) && isOverridden(strings[33])) {
            AppLog.printPair(strings[20], strings[14]);
        }
        if (this.key.startsWith(strings[32]) && isOverridden(strings[2])) {
            AppLog.printPair(strings[13], strings[39]);
        }
        if (this.key.startsWith(strings[7]) && isOverridden(strings[33])) {
            AppLog.printPair(strings[13], strings[35]);
        }
        if (this.key.startsWith(strings[7]) && isOverridden(strings[2])) {
            AppLog.printPair(strings[13], strings[26]);
        }
    }

    public int flagCode() {
        if (this.locked)
            return -2;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FeatureFlags2 that = (FeatureFlags2) o;
        return enabled == that.enabled && active == that.active && locked == that.locked && Objects.equals(overrides, that.overrides);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enabled, active, locked, overrides);
    }

    // Decodes the length-prefixed chunks of packed into out, starting at index count; returns the next free index.
    private static int unpack(String[] out, int count, String packed, int firstLength, int key) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            if (packed.isEmpty()) return count;
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            int j = 0;
            do {
                int mask = switch (j % 7) {
                    case 0 -> 90;
                    case 1 -> 123;
                    case 2 -> 37;
                    case 3 -> 118;
                    case 4 -> 125;
                    case 5 -> 74;
                    default -> 69;
                };
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return count;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
}
