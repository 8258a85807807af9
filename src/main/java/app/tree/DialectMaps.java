/*
 * Holds six string-to-string name maps, each built on its first request and then cached in a
 * static field, so every caller gets the same instance back. Most maps share the same nine keys
 * and differ only in the values they give them; one map leaves out a key, and one uses a separate
 * set of keys whose values are keys of the other maps. Several accessors simply hand out the
 * default map, so changes made to it through one accessor are seen through all of them.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class DialectMaps {
    /**
     * Decoded once when the class loads by the same chunked XOR scheme used in DbConnection, with
     * its own key, masks and chunk lengths; every map entry reads its keys and values from it by
     * index.
     */
    private static final String[] strings = decodeStrings();
    /**
     * Each field stays null until its builder runs. The field names do not match their builders:
     * getShortMap fills altMap, getAltMap fills reverseMap and getReverseMap fills shortMap.
     */
    private static Map<String, String> defaultMap;
    private static Map<String, String> compactMap;
    private static Map<String, String> altMap;
    private static Map<String, String> reverseMap;
    private static Map<String, String> fallbackMap;
    private static Map<String, String> shortMap;

    /**
     * Decodes the string table.
     */
    private static String[] decodeStrings() {
        String[] decoded = new String[40];
        int count = 0;
        String encoded = "";
        int chunkLength = 5;
        int position = -1;
        int key = 77;
        boolean secondPart = false;
        while (true) {
            if (encoded.isEmpty()) return decoded;
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 36;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encoded.length()) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart)
                return decoded;
            encoded = "";
            chunkLength = 7;
            position = -1;
            key = 30;
            secondPart = true;
        }
    }

    /**
     * This and the five accessors below it all return the single default map instance.
     */
    static Map<String, String> getLegacyMap() {
        return DialectMaps.getDefaultMap();
    }

    static Map<String, String> getJdbcMap() {
        return DialectMaps.getDefaultMap();
    }

    static Map<String, String> getCompatMap() {
        return DialectMaps.getDefaultMap();
    }

    static Map<String, String> getWebMap() {
        return DialectMaps.getDefaultMap();
    }

    static Map<String, String> getPlainMap() {
        return DialectMaps.getDefaultMap();
    }

    static Map<String, String> getBaseMap() {
        return getDefaultMap();
    }

    /**
     * Most entries map a key to itself; strings[23] is redirected to the value of strings[25], and
     * strings[1] maps to strings[36] followed by the build timestamp.
     */
    static Map<String, String> getDefaultMap() {
        if (defaultMap == null) {
            defaultMap = new HashMap<>();

            defaultMap.put(strings[34], strings[34]);
            defaultMap.put(strings[3], strings[3]);
            defaultMap.put(strings[19], strings[19]);
            defaultMap.put(strings[0], strings[0]);
            defaultMap.put(strings[25], strings[25]);
            defaultMap.put(strings[23], strings[25]);
            defaultMap.put(strings[15], strings[15]);
            defaultMap.put(strings[1], strings[36] + BuildTime.buildTimestamp + "");

            defaultMap.put(strings[7], strings[7]);
        }
        return defaultMap;
    }

    /**
     * Uses the same nine keys as the default map, but nearly all of them map to different values.
     */
    public static Map<String, String> getCompactMap() {
        if (compactMap == null) {
            compactMap = new HashMap<>();

            compactMap.put(strings[34], strings[34]);
            compactMap.put(strings[3], strings[20]);
            compactMap.put(strings[19], strings[19]);
            compactMap.put(strings[0], strings[0]);
            compactMap.put(strings[25], strings[11]);
            compactMap.put(strings[23], strings[30]);
            compactMap.put(strings[15], strings[12]);
            compactMap.put(strings[1], strings[39]);

            compactMap.put(strings[7], strings[28]);
        }
        return compactMap;
    }

    static Map<String, String> getShortMap() {
        // Cached in altMap; strings[34], strings[19], strings[7] and strings[1] map to themselves,
        // and the other keys are redirected.
        if (altMap == null) {
            altMap = new HashMap<>();

            altMap.put(strings[34], strings[34]);
            altMap.put(strings[3], strings[18]);
            altMap.put(strings[19], strings[19]);
            altMap.put(strings[0], strings[6]);
            altMap.put(strings[25], strings[10]);
            altMap.put(strings[23], strings[38]);
            altMap.put(strings[15], strings[26]);
            altMap.put(strings[7], strings[7]);
            altMap.put(strings[1], strings[1]);
        }
        return altMap;
    }

    public static Map<String, String> getAltMap() {
        // Cached in reverseMap. It is the only map here without a strings[34] key, so a lookup of
        // that key returns null.
        if (reverseMap == null) {
            reverseMap = new HashMap<>();

            reverseMap.put(strings[3], strings[27]);
            reverseMap.put(strings[19], strings[15]);
            reverseMap.put(strings[0], strings[14]);
            reverseMap.put(strings[25], strings[38]);
            reverseMap.put(strings[23], strings[23]);
            reverseMap.put(strings[15], strings[8]);
            reverseMap.put(strings[1], strings[2]);

            reverseMap.put(strings[7], strings[15]);

        }
        return reverseMap;
    }

    static Map<String, String> getReverseMap() {
        // Cached in shortMap. Its keys are not used by the other maps, and several of its values
        // (strings[34], strings[0], strings[25]) are keys there; strings[9] and strings[37] both
        // lead to strings[25].
        if (shortMap == null) {
            shortMap = new HashMap<>();

            shortMap.put(strings[13], strings[34]);
            shortMap.put(strings[24], strings[4]);
            shortMap.put(strings[21], strings[17]);
            shortMap.put(strings[33], strings[0]);
            shortMap.put(strings[9], strings[25]);
            shortMap.put(strings[37], strings[25]);
            shortMap.put(strings[16], strings[32]);
            shortMap.put(strings[29], strings[35]);
            shortMap.put(strings[22], strings[31]);
        }
        return shortMap;
    }

    static Map<String, String> getFallbackMap() {
        // Collapses most keys into two values: strings[3], strings[25], strings[23] and strings[1]
        // map to strings[38], and strings[19], strings[15] and strings[7] map to strings[15].
        if (fallbackMap == null) {
            fallbackMap = new HashMap<>();

            fallbackMap.put(strings[34], strings[34]);
            fallbackMap.put(strings[3], strings[38]);
            fallbackMap.put(strings[19], strings[15]);
            fallbackMap.put(strings[0], strings[5]);
            fallbackMap.put(strings[25], strings[38]);
            fallbackMap.put(strings[23], strings[38]);
            fallbackMap.put(strings[15], strings[15]);
            fallbackMap.put(strings[1], strings[38]);
            fallbackMap.put(strings[7], strings[15]);
        }
        return fallbackMap;
    }


}
