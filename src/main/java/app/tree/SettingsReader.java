package app.tree;

import java.util.Iterator;

/**
 * SettingsReader reads settings by key.
 * Each static reader follows the same pattern: look up the key via Messages.lookup,
 * log what was read, map known prefixes to a numeric code, or return the value
 * unchanged when it is an integer.
 */
public class SettingsReader {

    // Decrypted string table - populated once via static initializer block.
    private static final String[] strings;
    static {
        String[] arr = new String[45];
        int idx = 0;
        String encoded = "";
        int len = "".length();
        char partLength = '\u0006';
        int off = -1;
        decode:
        while (true) {
            if (encoded.isEmpty()) break;
            int keyBase = 107;
            off++;
            String part = encoded.substring(off, off + partLength);
            int key = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int x = 0;
                do {
                    chars[x] = (char) (chars[x] ^ (keyBase ^ new int[]{43, 119, 61, 65, 74, 30, 111}[x % 7]));
                    x++;
                } while (x < chars.length);
                String decoded = new String(chars).intern();
                switch (key) {
                    case 0:
                        arr[idx++] = decoded;
                        if ((off += partLength) < len) {
                            partLength = encoded.charAt(off);
                            break;
                        }
                        break decode;
                    default:
                        arr[idx++] = decoded;
                        if ((off += partLength) < len) {
                            partLength = encoded.charAt(off);
                            continue decode;
                        }
                        encoded = "";
                        len = "".length();
                        partLength = '\u0004';
                        off = -1;
                        break;
                }
                keyBase = 14;
                off++;
                part = encoded.substring(off, off + partLength);
                key = 0;
            }
        }
        strings = arr;
    }

    // ==================== Mode readers ====================
    // Each reads a single configuration key, logs what was found,
    // and returns the mapped or raw value as a string.

    public static String readPrimaryMode() {
        String key   = strings[21];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith(strings[18])) return String.valueOf(0);
        if (raw.startsWith(strings[36])) return String.valueOf(1);
        if (raw.startsWith(strings[42])) return String.valueOf(2);
        if (isInteger(raw)) return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readSecondaryMode() {
        String key   = strings[4];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[32], strings[15] + key, raw);
        if (raw.startsWith("")) return String.valueOf(2);
        if (raw.startsWith("")) return String.valueOf(2);
        if (raw.startsWith("")) return String.valueOf(0);
        if (raw.startsWith(strings[13])) return String.valueOf(1);
        if (raw.startsWith(strings[30])) return String.valueOf(3);
        if (raw.startsWith("")) return String.valueOf(4);
        if (isInteger(raw))    return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[12], strings[40] + key, raw);
        return null;
    }

    public static String readThemeMode() {
        String key   = strings[11];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith("")) return String.valueOf(1);
        if (raw.startsWith("")) return String.valueOf(0);
        if (isInteger(raw))    return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readLayoutMode() {
        String key   = strings[27];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith(strings[28])) return String.valueOf(0);
        if (raw.startsWith(strings[31])) return String.valueOf(1);
        if (raw.startsWith(strings[37])) return String.valueOf(2);
        if (isInteger(raw)) return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readFormatMode() {
        String key   = strings[41];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith(strings[24])) return String.valueOf(0);
        if (raw.startsWith(strings[44])) return String.valueOf(0);
        if (raw.startsWith(strings[0])) return String.valueOf(1);
        if (isInteger(raw)) return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readFallbackMode() {
        String key   = strings[17];
        String raw  = Messages.lookup(key);
        if (raw != null) {
            LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
            if (Messages.isSet(key))  return String.valueOf(1);
            if (isInteger(raw))     return raw;
            LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        }
        key  = strings[26];
        raw = Messages.lookup(key);
        if (raw != null) {
            LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
            if (Messages.isSet(key))  return String.valueOf(2);
            if (isInteger(raw))      return raw;
            LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        }
        return null;
    }

    public static String readScaleMode() {
        String key   = strings[14];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith(strings[9]))  return String.valueOf(0);
        if (raw.startsWith(strings[20])) return String.valueOf(1);
        if (isInteger(raw))    return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readCacheMode() {
        String key   = strings[5];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith(strings[1])) return String.valueOf(0);
        if (raw.startsWith(strings[6])) return String.valueOf(1);
        if (isInteger(raw))   return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readLocaleMode() {
        String key   = strings[25];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith(strings[43])) return String.valueOf(0);
        if (raw.startsWith(strings[34])) return String.valueOf(1);
        if (isInteger(raw))    return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readRetryMode() {
        String key   = strings[39];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith("")) return String.valueOf(0);
        if (raw.startsWith("")) return String.valueOf(1);
        if (raw.startsWith("")) return String.valueOf(2);
        if (isInteger(raw))    return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readEmptyFlag() {
        String key  = strings[33];
        String raw = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        return Messages.isSet(key) ? "" : "";
    }

    public static String readTimeoutMode() {
        String key   = strings[7];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith(strings[22]))  return String.valueOf(0);
        if (raw.startsWith(strings[35])) return String.valueOf(1);
        if (isInteger(raw))     return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readHeaderFlag() {
        String key  = strings[10];
        String raw = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        return Messages.isSet(key) ? "" : "";
    }

    public static String readFooterFlag() {
        String key  = strings[2];
        String raw = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        return Messages.isSet(key) ? "" : "";
    }

    public static String readBorderMode() {
        String key   = strings[3];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (raw.startsWith(strings[8]))  return "";
        if (raw.startsWith(strings[19])) return "";
        if (isInteger(raw))   return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    public static String readSizeMode() {
        String key   = strings[23];
        String raw  = Messages.lookup(key);
        if (raw == null || raw.isEmpty()) {
            return null;
        }
        LogWindow.logFormat(LogLevel.INFO, strings[38], strings[40] + key, raw);
        if (isInteger(raw)) return raw;
        LogWindow.logFormat(LogLevel.ERROR, strings[16], strings[40] + key, raw);
        return null;
    }

    // ==================== Utility ====================

    private static boolean isInteger(final String v) {
        try {
            Integer.parseInt(v);
        } catch (final Exception e) {
            return false;
        }
        return true;
    }

    public static void copyAllInto(final Log sink) {
        Messages[] atomicSwitch = AppLog.getRowStyles();
        Iterator iterator = Messages.keys().iterator();
        while (iterator.hasNext()) {
            final String keyFull = (String) iterator.next();
            try {
                final String stripped = keyFull.substring(strings[29].length());
                sink.put(stripped, Messages.getValue(keyFull));
            } catch (final Exception ex) {
                LogWindow.logFormat(LogLevel.ERROR, strings[16], keyFull, Messages.describe(keyFull));
            }
            if (atomicSwitch != null) {
                break;
            }
        }
    }
}
