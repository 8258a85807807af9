/*
 * Keeps a static cache deciding whether a dotted package name is enabled, where an unlisted name
 * takes the answer of its nearest cached ancestor. configure maps a text flag to a numeric mode,
 * and setMode stores that mode and registers fixed package/status pairs from the string table
 * through registerPackage. isPackageEnabled fills the cache lazily as names are queried, while
 * resetPackages empties it back to a single enabled root. Registrations accumulate until
 * resetPackages runs.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class PlatformFilter {
    /**
     * Explicit registrations and inherited answers share this map, so once a child has been looked
     * up, later changes to its parent leave the child's cached answer unchanged.
     */
    private static final Map<String, Boolean> packageCache;
    private static int mode;
    /**
     * The static block sets this to a two-element array, and configure only tests it against null.
     */
    private static DataTable[] tables;
    private static final String[] strings;
    static {
        String[] vals = new String[21];
        DataTable[] initialTables = new DataTable[2];
        int idx = 0;
        String enc = "";
        int len = enc.length();
        int chunkLength = 4;
        int pos = -1;
        int seed = 53;
        boolean lastPart = false;
        // Runs before the string table is built; it only assigns the array and reads no strings.
        setTables(initialTables);

        // Decodes the string table, stored as two parts of length-prefixed, XOR-masked chunks
        while (true) {
            if (enc.isEmpty()) break;
            pos++;
            // pos first steps past the length character (or from -1 to 0), so the chunk is the
            // chunkLength characters that follow.
            char[] chars = enc.substring(pos, pos + chunkLength).toCharArray();
            int cursor = 0;

            do {
                int offset;

                switch (cursor % 7) {
                    case 0:
                        offset = 64;
                        break;
                    case 1:
                        offset = 72;
                        break;
                    case 2:
                        offset = 120;
                        break;
                    case 3:
                        offset = 103;
                        break;
                    case 4:
                        offset = 30;
                        break;
                    case 5:
                        offset = 122;
                        break;
                    default:
                        offset = 80;
                        break;
                }

                // The mask mixes the part's seed with a value cycling over seven offsets.
                chars[cursor] = (char) (chars[cursor] ^ (seed ^ offset));
                cursor++;
            } while (cursor < chars.length);

            vals[idx++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < len) {
                chunkLength = enc.charAt(pos);
                continue;
            }

            if (lastPart)
                break;

            // After the first part the loop restarts on the second part with its own start length
            // and seed, and lastPart makes that part the final one.
            enc = "";
            len = enc.length();
            chunkLength = 3;
            pos = -1;
            seed = 11;
            lastPart = true;
        }

        strings = vals;
        packageCache = new HashMap<>();
        // Seeds one package as enabled so that its descendants resolve to true.
        packageCache.put(strings[6], true);
    }

    /**
     * Null or empty names are disabled. Otherwise a miss walks up one dot at a time: with "a.b"
     * stored as true, asking for "a.b.c.d" checks "a.b.c", then finds "a.b", and caches true for
     * both longer names. A name with no dot, or only a leading dot, resolves to false and is
     * cached as such.
     */
    public static boolean isPackageEnabled(String pkg) {
        if (pkg == null || pkg.isEmpty()) {
            return false;
        }
        Boolean cached = packageCache.get(pkg);
        if (cached != null) {
            return cached;
        }

        int idx = pkg.lastIndexOf('.');
        boolean allowed = idx > 0 && isPackageEnabled(pkg.substring(0, idx));
        packageCache.put(pkg, allowed);
        return allowed;
    }

    public static boolean isDefaultEnabled() {
        return isPackageEnabled(strings[10]);
    }

    public static boolean isAltEnabled() {
        return isPackageEnabled(strings[16]);
    }

    public static void resetPackages() {
        packageCache.clear();
        // Re-seeds strings[10], the name isDefaultEnabled checks; the entry the static block
        // seeded is not put back.
        packageCache.put(strings[10], true);
    }

    /**
     * Any status other than the three table strings (compared ignoring case) or an empty string
     * stores false, overwriting an earlier true. A null status throws NullPointerException.
     */
    public static void registerPackage(String pkg, String status) {
        boolean active = false;

        if (status.equalsIgnoreCase(strings[17])
                || status.equalsIgnoreCase(strings[11])
                || status.equalsIgnoreCase(strings[14])
                || status.equalsIgnoreCase("")) {
            active = true;
        }

        packageCache.put(pkg, active);
    }

    /**
     * Mode 0 and unknown modes only store the value. Modes 5, 7, 9 and 10 also register four,
     * three, four and one pairs. Earlier registrations are not removed, so switching modes adds to
     * the cache.
     */
    static void setMode(int newMode) {
        mode = newMode;
        String main;
        String sub;

        switch (newMode) {
            case 0:
                return;
            case 5:
                main = strings[1];
                sub = strings[4];
                registerPackage(main, sub);

                main = strings[18];
                sub = strings[5];
                registerPackage(main, sub);

                main = strings[8];
                sub = strings[12];
                registerPackage(main, sub);

                main = strings[20];
                sub = strings[12];
                registerPackage(main, sub);
                return;
            case 7:
                main = strings[2];
                sub = strings[17];
                registerPackage(main, sub);

                main = strings[3];
                sub = strings[12];
                registerPackage(main, sub);

                main = strings[7];
                sub = strings[17];
                registerPackage(main, sub);
                return;
            case 9:
                main = strings[2];
                sub = strings[17];
                registerPackage(main, sub);

                main = strings[9];
                sub = strings[17];
                registerPackage(main, sub);

                main = strings[3];
                sub = strings[17];
                registerPackage(main, sub);

                main = strings[7];
                sub = strings[17];
                registerPackage(main, sub);
                return;
            case 10:
                main = strings[2];
                sub = strings[17];
                registerPackage(main, sub);
                return;
            default:
                return;
        }
    }

    /**
     * Null, empty and unmatched flags select mode 0. While getTables() is non-null, the first
     * matching flag wins. If it is null, a match does not leave the loop, later tests still run,
     * and the final setMode(0) leaves the mode at 0.
     */
    static void configure(String flag) {
        DataTable[] dataTables = getTables();
        while (true) {
            if (flag == null) {
                setMode(0);
                if (dataTables != null)
                    break;
            }

            if (flag.isEmpty()) {
                setMode(0);
                if (dataTables != null)
                    break;
            }

            if (flag.equalsIgnoreCase(strings[13])) {
                setMode(5);
                if (dataTables != null)
                    break;
            }

            if (flag.equalsIgnoreCase(strings[19])) {
                setMode(7);
                if (dataTables != null)
                    break;
            }

            if (flag.equalsIgnoreCase(strings[0])) {
                setMode(9);
                if (dataTables != null)
                    break;
            }

            if (flag.equalsIgnoreCase(strings[15])) {
                setMode(10);
                if (dataTables != null)
                    break;
            }

            setMode(0);
            break;
        }
    }

    /**
     * Returns the mode last passed to setMode, or 0 before any call.
     */
    public static int getMode() {
        return mode;
    }

    public static void setTables(DataTable[] localTables) {
        tables = localTables;
    }

    public static DataTable[] getTables() {
        return tables;
    }
}
