package app.tree;

import java.util.prefs.Preferences;

public class PreferenceStore {
    private static boolean enabled;
    private static Preferences prefs;
    private static final String[] keys;

    static {
        // Decode the string table, stored as two encoded blocks of length-prefixed chunks.
        String[] decoded = new String[11];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 44;
        boolean lastBlock = false;
        while (true) {
            if (block.isEmpty()) break;
            position++;
            char[] chars = block.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 51;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 125;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < blockLength) {
                chunkLength = block.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            block = "";
            blockLength = block.length();
            chunkLength = '\u0010';
            position = -1;
            key = 43;
            lastBlock = true;
        }
        keys = decoded;
        enabled = true;
        prefs = Preferences.userRoot().node(keys[6]);
    }

    public static void setNodePath(String path) {
        prefs = Preferences.userRoot().node(path);
    }

    public static String getValue(String key, String defaultValue) {
        return !enabled ? defaultValue : prefs.get(key, defaultValue);
    }

    public static void setValue(String key, String value) {
        Messages[] styles = AppLog.getRowStyles();
        if (enabled) {
            if (value == null) {
                prefs.remove(key);
                if (styles == null) {
                    return;
                }
            }

            prefs.put(key, value);
        }
    }

    public static String getValueInNode(String node, String key, String defaultValue) {
        if (!enabled) {
            return defaultValue;
        } else {
            return isValidNodePath(new String[]{node}) ? prefs.node(node).get(key, defaultValue) : defaultValue;
        }
    }

    public static void setValueInNode(String node, String key, String value) {
        Messages[] styles = AppLog.getRowStyles();
        if (enabled) {
            if (isValidNodePath(new String[]{node})) {
                if (value == null) {
                    prefs.node(node).remove(key);
                    if (styles == null) {
                        return;
                    }
                }

                prefs.node(node).put(key, value);
            }

        }
    }

    public static String getValueInSubNode(String node, String subNode, String key, String defaultValue) {
        if (!enabled) {
            return defaultValue;
        } else {
            return isValidNodePath(new String[]{node, subNode}) ? prefs.node(node).node(subNode).get(key, defaultValue) : defaultValue;
        }
    }

    public static void setValueInSubNode(String node, String subNode, String key, String value) {
        Messages[] styles = AppLog.getRowStyles();
        if (enabled) {
            if (isValidNodePath(new String[]{node, subNode})) {
                if (value == null) {
                    prefs.node(node).node(subNode).remove(key);
                    if (styles == null) {
                        return;
                    }
                }

                prefs.node(node).node(subNode).put(key, value);
            }

        }
    }

    public static String getValueFor(Workspace workspace, String key, String defaultValue) {
        return getValueInNode(workspace.getName2(), key, defaultValue);
    }

    public static void setValueFor(Workspace workspace, String key, String value) {
        setValueInNode(workspace.getName2(), key, value);
    }

    public static String getSubValueFor(Workspace workspace, String subNode, String key, String defaultValue) {
        return getValueInSubNode(workspace.getName2(), subNode, key, defaultValue);
    }

    public static void setSubValueFor(Workspace workspace, String subNode, String key, String value) {
        setValueInSubNode(workspace.getName2(), subNode, key, value);
    }

    public static boolean isValueEqual(Workspace workspace, String subNode, String key, String expected, String defaultValue) {
        String stored = getSubValueFor(workspace, subNode, key, defaultValue);
        return expected.equals(stored);
    }

    public static int getStoredLevel() {
        try {
            String value = Messages.lookup(keys[3]);
            if (keys[5].equalsIgnoreCase(value)) {
                return 15;
            }

            value = Messages.lookup(keys[8]);
            if (value == null) {
                value = getValue(keys[7], (String)null);
            }

            return Integer.parseInt(value);
        } catch (Exception e) {
            return 11;
        }
    }

    public static String getStoredName() {
        String value = Messages.lookup(keys[0]);
        if (keys[4].equalsIgnoreCase(value)) {
            return keys[1];
        } else {
            value = Messages.lookup(keys[9]);
            if (value == null) {
                value = getValue(keys[2], keys[10]);
            }

            return value;
        }
    }

    private static boolean isValidNodePath(String... parts) {
        Messages[] styles = AppLog.getRowStyles();
        int index = 0;

        while (index < parts.length) {
            String part = parts[index];
            if (part == null || part.isEmpty()) {
                return false;
            }

            if (part.indexOf('/') >= 0) {
                parts[index] = part.replaceAll("", "");
            }

            index++;
            if (styles != null) {
                break;
            }
        }

        return true;
    }
}
