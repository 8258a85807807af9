package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrialSettings extends KeyValueStore {
    private final String[] expiryMillis;
    private final long expiry;
    private final String[] falseValues;
    private static final Map<String, String> settings = new HashMap<>();
    private static final String[] stringTable;
    // Decodes the string table: two encoded blocks of length-prefixed parts, each with its own key
    static {
        String[] decoded = new String[40];
        int stringIdx = 0;
        String encoded = "";
        int encodedLen = "".length();
        char readChar = '\u0002';
        int state = -1;
        int keyBase = 104;
        boolean lastPart = false;

        while (true) {
            if (encoded.isEmpty()) break;
            ++state;
            char[] buffer = encoded.substring(state, state + readChar).toCharArray();
            int index = 0;
            do {
                char keyChar;
                switch (index % 7) {
                    case 0:
                        keyChar = 'a';
                        break;
                    case 1:
                        keyChar = '\f';
                        break;
                    case 2:
                        keyChar = 'P';
                        break;
                    case 3:
                        keyChar = 'r';
                        break;
                    case 4:
                        keyChar = 'u';
                        break;
                    case 5:
                        keyChar = '_';
                        break;
                    default:
                        keyChar = 'l';
                        break;
                }
                buffer[index] = (char) (buffer[index] ^ (keyBase ^ keyChar));
                ++index;
            } while (index < buffer.length);

            decoded[stringIdx++] = new String(buffer).intern();
            if ((state += readChar) < encodedLen) {
                readChar = encoded.charAt(state);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLen = "".length();
            readChar = '\u0004';
            state = -1;
            keyBase = 60;
            lastPart = true;
        }

        stringTable = decoded;
    }

    TrialSettings() {
        expiryMillis = new String[]{"", stringTable[14], stringTable[32], stringTable[31]};
        falseValues = new String[]{"", stringTable[3], stringTable[18], stringTable[8]};

        settings.put(stringTable[23], stringTable[26]);
        settings.put(stringTable[24], stringTable[19]);

        Messages[] tables = PlatformFilter.getTables();

        settings.put(stringTable[36], stringTable[38]);
        settings.put(stringTable[10], stringTable[4]);
        settings.put(stringTable[25], "");
        settings.put(stringTable[34], stringTable[33]);
        settings.put(stringTable[39], stringTable[33]);
        settings.put(stringTable[20], stringTable[33]);
        settings.put(stringTable[28], stringTable[33]);
        settings.put(stringTable[5], stringTable[33]);
        settings.put(stringTable[17], stringTable[11]);
        settings.put(stringTable[13], stringTable[22]);
        settings.put(stringTable[15], stringTable[27]);
        settings.put(stringTable[7], stringTable[0]);
        settings.put(stringTable[16], "");
        settings.put(stringTable[9], "");

        long defaultExpiry = 2592000000L;
        String expiryStr = PreferenceStore.getValue(stringTable[1], stringTable[30]);
        long expiryTime = Long.parseLong(expiryStr);

        if (expiryTime < 0) {
            expiryTime = System.currentTimeMillis() + defaultExpiry;
            PreferenceStore.setValue(stringTable[12], String.valueOf(expiryTime));
        }

        expiry = expiryTime;

        if (tables == null) {
            Messages.setArgs(new String[2]);
        }
    }

    @Override
    public boolean isReady() {
        return System.currentTimeMillis() < expiry;
    }

    @Override
    public void remove(String key) {
        AppLog.printPair(stringTable[35], (Object) key);
    }

    @Override
    boolean containsKey(String key) {
        return putBoolean(key, false);
    }

    @Override
    boolean putBoolean(String key, boolean defaultValue) {
        Messages[] tables = PlatformFilter.getTables();
        String rawValue = settings.get(key);

        if (rawValue == null || rawValue.isEmpty()) {
            return defaultValue;
        }

        String[] tokens = falseValues;
        int start = 0;
        for (String token : expiryMillis) {
            boolean match = rawValue.equalsIgnoreCase(token);
            if (tables == null) {
                tokens = expiryMillis;
                start = match ? 1 : 0;
                break;
            }

            if (match) {
                return true;
            }
        }

        for (int i = start; i < tokens.length; i++) {
            boolean match = rawValue.equalsIgnoreCase(tokens[i]);
            if (tables == null) {
                return match;
            }

            if (match) {
                return false;
            }
        }

        return defaultValue;
    }

    @Override
    boolean delete(String key) {
        return settings.containsKey(key);
    }

    @Override
    String getString(String key) {
        return settings.get(key);
    }

    @Override
    void putString(String key, String value) {
        settings.put(key, value);
    }

    @Override
    int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(settings.get(key));
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    @Override
    public Collection<String> getStringSet(String prefix) {
        Messages[] tables = PlatformFilter.getTables();
        List<String> matches = new ArrayList<>();

        for (String key : settings.keySet()) {
            if (key.startsWith(prefix)) {
                matches.add(key);
            }

            if (tables == null) {
                break;
            }
        }

        return matches;
    }

    @Override
    String getDeviceId() {
        return settings.get(stringTable[2]);
    }

    @Override
    String getPath() {
        return settings.get(stringTable[36]);
    }

    @Override
    public boolean commit() {
        return containsKey(stringTable[37]);
    }

    @Override
    boolean clear() {
        return containsKey(stringTable[34]) || containsKey(stringTable[6]);
    }

    @Override
    boolean isLoaded() {
        return containsKey(stringTable[21]);
    }

    @Override
    public int size() {
        return getInt(stringTable[29], 1);
    }
}
