/*
 * Resolves a key to a file under the application's base directory and opens it in the desktop
 * browser, falling back to a URL built from a configured base address and then to a fixed fallback
 * page. All state is static: each public entry point sets the base directory before resolveFile,
 * the handler lookup and openFile run, and the manifest index loaded on first use is shared by the
 * local and remote paths until reset clears it. Opening uses Desktop.browse when allowed, and
 * otherwise launchUrl, which checks that the address answers HTTP 200 and then hands it to a
 * platform command. A strict flag, set true in the static initializer, changes how several search
 * loops behave.
 */
package app.tree;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class BrowserLauncher {

    /**
     * Keys are target concatenated with arg. openOnce adds each key before resolving, so a
     * repeated pair returns at once even if the first attempt found nothing.
     */
    private static Set<String> requestedOnce;
    /**
     * In each row the first entry is compared with the alias argument of resolveFile, and the
     * remaining entries are file names relative to baseDir, tried in order.
     */
    private static final String[][] aliases;
    /**
     * Set from Messages.baseDirectory() by openOnce and tryOpen before any resolving, and cleared
     * by reset.
     */
    private static File baseDir;
    /**
     * Loaded lazily, either from a file under baseDir in resolveFile or from a URL in openByUrl,
     * whichever runs first while it is null. Later calls reuse it.
     */
    private static ResourceIndex manifest;
    /**
     * Keyed by the path string passed to openLocation, so each successfully loaded directory index
     * is read only once until reset.
     */
    private static final Map<String, ResourceIndex> manifestCache;
    private static boolean strictMode;
    /**
     * Every message, file name, format string and command in this class is read from this table by
     * index.
     */
    private static final String[] strings;

    static {
        // The highest index read anywhere in the class is 168, so 169 slots cover every lookup.
        String[] strArr = new String[169];
        int count = 0;
        setStrictMode(true);
        // The string table is stored as two encoded blocks of length-prefixed pieces,
        // each block decoded with its own key.
        String data = "";
        int dataLength = data.length();
        // The first piece has no length prefix, so the starting length is fixed here. offset
        // begins at -1 because the loop increments it before each read.
        int pieceLength = 14;
        int offset = -1;
        int key = 119;
        boolean lastBlock = false;
        while (true) {
            if (data.isEmpty()) break;
            // Stepping past the prefix character: the first piece covers chars 0 to 13, the char
            // at 14 gives the next length, and the next piece starts at 15.
            offset++;
            char[] chars = data.substring(offset, offset + pieceLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the piece, and each char
                // is XORed with the block key combined with that mask.
                switch (pos % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 6;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Pieces are stored in the order they are decoded, so a string's index is its position
            // across both blocks.
            strArr[count++] = new String(chars).intern();
            offset += pieceLength;
            // More characters remain, so the character at offset is the next piece's length.
            if (offset < dataLength) {
                pieceLength = data.charAt(offset);
                continue;
            }
            // After the second block is exhausted decoding stops. Otherwise the loop restarts on
            // the second block with its own first length (9) and key (5).
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            pieceLength = 9;
            offset = -1;
            key = 5;
            lastBlock = true;
        }
        strings = strArr;
        requestedOnce = new HashSet<String>();
        // Rows hold two or three entries: an alias name followed by one or two candidate file
        // names.
        aliases = new String[][]{new String[]{strings[101], strings[8]}, new String[]{strings[0], strings[66]}, new String[]{strings[20], strings[13]}, new String[]{strings[34], strings[81], strings[12]}, new String[]{strings[76], strings[62], strings[137]}, new String[]{strings[114], strings[14], strings[37]}, new String[]{strings[90], strings[117], strings[112]}, new String[]{strings[59], strings[107]}, new String[]{strings[140], strings[157], strings[125]}, new String[]{strings[128], strings[138], strings[144]}, new String[]{strings[89], strings[64], strings[88]}, new String[]{strings[68], strings[158], strings[105]}, new String[]{strings[65], strings[47], strings[35]}, new String[]{strings[149], strings[53]}, new String[]{strings[49], strings[50]}, new String[]{strings[83], strings[23], strings[85]}, new String[]{strings[31], strings[108]}, new String[]{strings[160], strings[115]}, new String[]{strings[46], strings[52], strings[151]}, new String[]{strings[99], strings[5]}, new String[]{strings[15], strings[39]}, new String[]{strings[84], strings[152]}, new String[]{strings[121], strings[45]}, new String[]{strings[161], strings[4]}, new String[]{strings[132], strings[77]}, new String[]{strings[33], strings[48]}, new String[]{strings[139], strings[58]}, new String[]{strings[165], strings[36]}, new String[]{strings[43], strings[10]}, new String[]{strings[162], strings[21]}, new String[]{strings[94], strings[104]}, new String[]{strings[97], strings[24]}, new String[]{strings[95], strings[86]}, new String[]{strings[130], strings[168]}, new String[]{strings[18], strings[29]}, new String[]{strings[54], strings[63]}, new String[]{strings[131], strings[7]}, new String[]{strings[163], strings[16]}, new String[]{strings[40], strings[122]}, new String[]{strings[3], strings[25]}, new String[]{strings[22], strings[145]}, new String[]{strings[150], strings[124]}, new String[]{strings[106], strings[143]}};
        baseDir = null;
        manifestCache = new HashMap<String, ResourceIndex>();
    }

    /**
     * Forces the next call to re-read the base directory and reload indexes. requestedOnce and the
     * strict flag are left as they are.
     */
    public static void reset() {
        baseDir = null;
        manifest = null;
        manifestCache.clear();
    }

    /**
     * Tries, in order: the manifest entry for key (a default entry when key is missing), two
     * file-name patterns built from key, the manifest entry for alias formatted into a third
     * pattern, and finally the alias table. Returns null when no candidate exists.
     */
    private static FileTarget resolveFile(String key, String alias) {
        boolean strict = isStrictMode();

        File target;

        // An IOException is reported to the user, but resolving continues with the name patterns
        // below.
        if (manifest == null) {
            try {
                File indexFile = new File(baseDir, strings[100]);
                if (indexFile.exists()) {
                    manifest = ResourceIndex.load(indexFile);
                }
            } catch (IOException e) {
                ErrorDialogs.reportException(Messages.localize(strings[159]), e);
            }
        }
        if (manifest != null) {
            String value = manifest.lookup(key);
            if (value == null) {
                value = strings[116];
            }
            if (value != null) {
                // A value such as "page.html#sec" splits at the last '#' into the file "page.html"
                // and the anchor "#sec". A '#' at index 0 is not treated as an anchor.
                int fragment = value.lastIndexOf('#');
                String filename = fragment > 0 ? value.substring(0, fragment) : value;
                target = new File(baseDir, filename);
                if (target.exists()) {
                    return fragment > 0
                        ? new FileTarget(target, value.substring(fragment))
                        : new FileTarget(target);
                }
            }
        }
        // The key is formatted into two name patterns, and the first existing file wins.
        target = new File(baseDir, String.format(strings[55], key));
        if (target.exists()) {
            return new FileTarget(target);
        }
        target = new File(baseDir, String.format(strings[129], key));
        if (target.exists()) {
            return new FileTarget(target);
        }
        // Without an alias, the manifest and alias-table searches are skipped.
        if (alias == null) {
            return null;
        }
        if (manifest != null) {
            String value = manifest.lookup(alias);
            if (value != null) {
                target = new File(baseDir, String.format(strings[87], value));
                if (target.exists()) {
                    return new FileTarget(target);
                }
            }
        }
        // each alias row lists the candidate files after its alias name
        for (String[] names : aliases) {
            if (!names[0].equals(alias) && strict) {
                continue;
            }
            for (int i = 1; i < names.length; ++i) {
                target = new File(baseDir, names[i]);
                boolean found = target.exists();
                if (!strict) {
                    break;
                }
                if (found) {
                    return new FileTarget(target);
                }
            }
            if (!strict) {
                return null;
            }
        }
        return null;
    }

    /**
     * Checks four fixed names under baseDir and returns the first that exists, or null when none
     * do.
     */
    private static File findHandlerFile() {
        File first = new File(baseDir, strings[41]);
        if (first.exists()) {
            return first;
        }
        File second = new File(baseDir, strings[26]);
        if (second.exists()) {
            return second;
        }
        File third = new File(baseDir, strings[44]);
        if (third.exists()) {
            return third;
        }
        File fourth = new File(baseDir, strings[72]);
        if (fourth.exists()) {
            return fourth;
        }
        return null;
    }

    private static File findFallbackFile() {
        File fallback = new File(baseDir, strings[102]);
        if (fallback.exists()) {
            return fallback;
        }
        return null;
    }

    /**
     * Resolves the file but does not open it. When nothing resolves, or any exception is thrown, a
     * localized message naming target is logged.
     */
    public static void openOnce(String target, String arg) {
        try {
            String key = target + arg;
            if (requestedOnce.contains(key)) {
                return;
            }
            requestedOnce.add(key);
            baseDir = Messages.baseDirectory();
            FileTarget file = resolveFile(target, arg);
            if (file.file != null) {
                return;
            }
        } catch (Exception ignored) {
        }
        AppLog.printf(strings[78], Messages.localize(strings[147]), target);
    }

    /**
     * Tries three stages in order: the locally resolved file, a remote URL, and the fallback file.
     * Any exception is logged and yields false.
     */
    public static boolean tryOpen(String target, String arg) {
        try {
            baseDir = Messages.baseDirectory();
            if (openResolved(target, arg)) {
                return true;
            }
            if (openByUrl(target, arg)) {
                return true;
            }
            File fallback = findFallbackFile();
            if (fallback == null) {
                return false;
            }
            openFile(fallback, target);
            return true;
        } catch (Exception e) {
            AppLog.wrap(e);
            LogWindow.logLine(LogLevel.ERROR, strings[164] + e);
            return false;
        }
    }

    /**
     * The resolved file's anchor is passed on as the path hint. When resolution fails, the handler
     * file is used with no anchor. When neither exists, a warning is logged and false is returned.
     */
    private static boolean openResolved(String target, String arg) throws IOException {
        boolean strict = isStrictMode();
        FileTarget file = resolveFile(target, arg);
        File handlerFile = file != null ? file.file : null;
        if (handlerFile == null) {
            handlerFile = findHandlerFile();
        }
        if (handlerFile == null) {
            if (target == null) {
                LogWindow.logException(new FileNotFoundException(baseDir.getAbsolutePath()));
                if (strict) {
                    return false;
                }
            }
            LogWindow.logFormat(LogLevel.WARNING, strings[79], Messages.localize(strings[69]), target);
            return false;
        }
        String anchor = file == null ? null : file.anchor;
        return openFileWith(handlerFile, anchor, target);
    }

    /**
     * Returns false when no configured base address is reachable. Without a manifest, the fixed
     * fallback page under the base URL is launched. With one, the target's path, or the default
     * entry, is formatted together with the base URL.
     */
    private static boolean openByUrl(String target, String arg) {
        String baseUrl = firstReachable(Messages.readSetting(strings[19]));
        if (baseUrl == null) {
            return false;
        }
        if (manifest == null) {
            try {
                manifest = ResourceIndex.load(new URL(baseUrl + strings[51]));
            } catch (IOException ignored) {
                // the remote index is optional
            }
        }
        String fallbackUrl = baseUrl + strings[110];
        String launchUrl = fallbackUrl;
        if (manifest != null) {
            String path = manifest.lookup(target);
            if (path == null) {
                path = strings[116];
            }
            launchUrl = String.format(strings[136], baseUrl, path);
        }
        return launchUrl(launchUrl);
    }

    /**
     * Tries the setting as given, then once more with one substring replaced by another. Returns
     * whichever answers first, or null.
     */
    private static String firstReachable(String candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return null;
        }
        String primary = reachableUrl(candidates);
        if (primary != null) {
            return primary;
        }
        return reachableUrl(candidates.replace(strings[96], strings[61]));
    }

    /**
     * Any HTTP status, including an error status, counts as reachable. Only an exception, such as
     * a bad URL or an unreachable host, yields null. The connection is disconnected in both cases.
     */
    private static String reachableUrl(String candidate) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(candidate).openConnection();
            connection.getResponseCode();
            return candidate;
        } catch (Exception ignored) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Looks in the app data directory for a file named from target and the sanitized key,
     * shortening the key on each miss. In strict mode, arg "a.b.c" tries keys "a.b.c", "a.b" and
     * "a", then falls back to a fixed file, logging a warning and returning false if that is
     * missing too.
     */
    public static boolean openFromDirectory(String target, String arg) {
        boolean strict = isStrictMode();
        try {
            String key = arg;

            File dir = Messages.appDataDir();
            if (!dir.exists() || !dir.isDirectory()) {
                return false;
            }

            while (true) {
                String safeName = toSafeName(key);
                String fileName = String.format(strings[1], target, safeName);
                File file = new File(dir, fileName);

                int dot;
                if (!file.exists()) {
                    dot = key.lastIndexOf('.');
                } else {
                    // In strict mode the first existing file ends the search with the result of
                    // opening it.
                    boolean opened = openFile(file, arg);
                    if (strict) {
                        return opened;
                    }
                    dot = opened ? 1 : 0;
                }
                // lastIndexOf returned -1, so no dotted segment is left to drop.
                if (dot < 0 && strict) {
                    break;
                }
                // drop the last dotted segment and try the shorter key
                key = key.substring(0, dot);
                if (!strict) {
                    break;
                }
            }

            File fallback = new File(dir, strings[167]);
            if (!fallback.exists()) {
                LogWindow.logFormat(LogLevel.WARNING, strings[71], target, arg);
                return false;
            }
            return openFile(fallback, arg);
        } catch (Exception e) {
            LogWindow.logLine(LogLevel.ERROR, strings[6] + e);
        }
        return false;
    }

    /**
     * Keeps letters, digits, '_' and '-', replaces each '*' with a fixed string, and drops every
     * other character. For example, "x.y*z" becomes "xy", then the replacement, then "z".
     */
    private static String toSafeName(String s) {
        StringBuilder sb = new StringBuilder();
        boolean strict = isStrictMode();
        char[] chars = s.toCharArray();
        boolean scanAll = strict;
        for (char c : chars) {
            if (c == '*') {
                sb.append(strings[120]);
            }
            if (c == '_') {
                sb.append(c);
            }
            if (c == '-') {
                sb.append(c);
            }
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
            if (!scanAll) {
                break;
            }
        }
        return sb.toString();
    }

    public static boolean openUrl(String url) {
        return openUri(url, null);
    }

    /**
     * Desktop browsing is skipped when a setting disables it, and launchUrl is used whenever
     * browsing did not happen. arg appears only in the log line. Exceptions are shown in an error
     * dialog and leave the result false.
     */
    public static boolean openUri(String uri, String arg) {
        AppLog.printPair(strings[118], uri + strings[119] + arg);
        boolean opened = false;
        try {
            if (!Messages.isDisabled(strings[2])) {
                opened = browseDesktop(new URI(uri));
            }
            if (!opened) {
                opened = launchUrl(uri);
            }
        } catch (Exception e) {
            ErrorDialogs.reportException(uri, e);
        }
        return opened;
    }

    private static boolean openFile(File file, String arg) throws IOException {
        return openFileWith(file, null, arg);
    }

    /**
     * When the hint contains either marker string, a temporary wrapper page is opened instead of
     * the file. If writing the wrapper fails, the original file is opened.
     */
    private static boolean openFileWith(File resolvedFile, String pathHint, String arg) throws IOException {
        if (Messages.isDebug(strings[133])) {
            LogWindow.logLine(LogLevel.INFO, strings[134] + resolvedFile.getAbsolutePath());
        }
        File fileToOpen = resolvedFile;
        if (needsWrapper(pathHint)) {
            try {
                fileToOpen = writeWrapper(resolvedFile, pathHint, arg);
            } catch (IOException e) {
                AppLog.wrap(e);
            }
        }
        boolean opened = false;
        if (!Messages.isDisabled(strings[93])) {
            opened = browseDesktop(fileToOpen.toURI());
        }
        if (!opened) {
            opened = launchUrl(fileToOpen.toURI().toString());
        }
        return opened;
    }

    /**
     * A null hint means there is no anchor to carry, so no wrapper is needed.
     */
    private static boolean needsWrapper(String pathHint) {
        if (pathHint == null) {
            return false;
        }
        return pathHint.contains(strings[156]) || pathHint.contains(strings[111]);
    }

    /**
     * The wrapper embeds the file URI followed by the hint, together with arg, in fixed lines, and
     * is returned for opening in place of the file. The temp file is removed when the JVM exits.
     */
    private static File writeWrapper(File resolvedFile, String pathHint, String arg) throws IOException {
        String baseUri = resolvedFile.toURI().toString();
        if (pathHint != null) {
            baseUri = baseUri + pathHint;
        }
        File tmp = File.createTempFile(strings[126], strings[153]);
        tmp.deleteOnExit();
        PrintWriter out = new PrintWriter(tmp);
        out.println(strings[73]);
        out.println(strings[142]);
        out.println(strings[11] + baseUri + strings[67]);
        out.println(strings[98]);
        out.println(strings[57]);
        out.printf(strings[155], strings[154]);
        out.printf(strings[92], baseUri, arg);
        out.println(strings[166]);
        out.println(strings[109]);
        out.close();
        return tmp;
    }

    /**
     * Returns false when the desktop or its BROWSE action is unsupported, so callers can fall back
     * to launchUrl. Returns true once browse returns without throwing.
     */
    private static boolean browseDesktop(URI uri) throws IOException {
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        Desktop desktop = Desktop.getDesktop();
        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            return false;
        }
        if (Messages.isDebug(strings[75])) {
            LogWindow.logLine(LogLevel.INFO, strings[38] + uri);
        }
        desktop.browse(uri);
        return true;
    }

    /**
     * Windows uses a reflective call to a static method taking the URL, macOS runs a fixed command
     * split into tokens with the URL appended, and other systems use the first open command found.
     * Any non-200 status returns false before anything is launched.
     */
    static boolean launchUrl(String url) {
        boolean lenient = isLenient();
        try {
            // only hand the address to the platform once it answers with 200
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod(strings[135]);
            http.connect();
            int code = http.getResponseCode();
            if (code != 200) {
                if (Messages.isDebug(strings[75])) {
                    LogWindow.logLine(LogLevel.INFO, strings[70] + code);
                }
                return false;
            }
            if (Messages.isDebug(strings[75])) {
                LogWindow.logLine(LogLevel.INFO, strings[146] + OsCheck.name());
            }
            if (OsCheck.isWindows()) {
                Class.forName(strings[103])
                    .getDeclaredMethod(strings[42], String.class)
                    .invoke(null, url);
                return true;
            }
            if (OsCheck.isMacOs()) {
                Runtime.getRuntime().exec(commandWithArgument(strings[28], url));
                return true;
            }
            String command = findOpenCommand();
            if (command == null) {
                throw new Exception(strings[113]);
            }
            Runtime.getRuntime().exec(new String[]{command, url});
            return true;
        } catch (Exception e) {
            LogWindow.logFormat(LogLevel.ERROR, strings[82], url, e);
            // When a pending error exists, the method returns without touching the flag. Otherwise
            // the strict flag is restored to the value read on entry.
            if (Messages.pendingError() != null) {
                return false;
            }
            setStrictMode(!lenient);
            return false;
        }
    }

    /**
     * Splits prefix on whitespace and appends argument as one final element, so prefix "a b" with
     * argument "u" gives {"a", "b", "u"}.
     */
    private static String[] commandWithArgument(String prefix, String argument) {
        StringTokenizer tokens = new StringTokenizer(prefix);
        String[] command = new String[tokens.countTokens() + 1];
        int i = 0;
        while (tokens.hasMoreTokens()) {
            command[i++] = tokens.nextToken();
        }
        command[i] = argument;
        return command;
    }

    /**
     * Runs a probe command with each candidate name and waits for it to finish, returning the
     * first candidate whose probe exits with 0. In lenient mode the search stops after the first
     * failure.
     */
    private static String findOpenCommand() throws IOException, InterruptedException {
        String[] commands = {
            strings[148],
            strings[80],
            strings[127],
            strings[91],
            strings[56],
            strings[123]
        };
        boolean lenient = isLenient();
        int length = commands.length;
        int i = 0;
        while (i < length) {
            String commandName = commands[i];
            // waitFor blocks until the probe finishes, so each check costs a process launch.
            int exitCode = Runtime.getRuntime().exec(new String[]{strings[32], commandName}).waitFor();
            if (exitCode == 0) {
                return commandName;
            }
            if (lenient) {
                return null;
            }
            i++;
        }
        return null;
    }

    /**
     * list[0] holds a path or URI and list[1] an optional handler. A handler with either of two
     * prefixes is opened directly as a URI. Otherwise a protocol URI is tried, then a local path:
     * a file opens directly, and a directory is searched through its index file for the fragment.
     */
    public static void openLocation(String[] list, String fragment, String lineNo) {
        boolean strict = isStrictMode();
        try {
            String arg = "";
            // With fragment "f" and lineNo "7", arg becomes "f", then the separator string, then
            // "7".
            if (fragment != null) {
                arg = arg + fragment + strings[74];
            }
            if (lineNo != null) {
                arg = arg + lineNo;
            }
            String pathOrUri = list[0];
            String handler = list[1];
            if (handler != null && (handler.startsWith(strings[30]) || handler.startsWith(strings[141]))) {
                openUri(handler, arg);
                return;
            }
            if (pathOrUri == null) {
                return;
            }
            if (openProtocolUri(list, arg)) {
                return;
            }
            String pathLookup = pathOrUri;
            File file = new File(pathLookup);
            // Relative paths are resolved against the working directory. A path that does not
            // exist is silently ignored.
            if (!file.isAbsolute()) {
                file = new File(Messages.workingDir(), pathLookup);
            }
            if (!file.exists()) {
                return;
            }

            if (file.isFile()) {
                if (handler == null) {
                    openFile(file, arg);
                    if (strict) {
                        return;
                    }
                }
                openFileWith(file, handler, arg);
                if (strict) {
                    return;
                }
            }
            // The cache key is the path exactly as given, not the resolved file, so two spellings
            // of the same directory are loaded separately.
            ResourceIndex index = manifestCache.get(pathLookup);
            if (index == null) {
                try {
                    index = ResourceIndex.load(new File(file, strings[60]));
                    manifestCache.put(pathLookup, index);
                } catch (Exception e) {
                    // When loading fails, the error is reported and the fragment itself is used as
                    // the path.
                    ErrorDialogs.reportError(strings[100], e);
                }
            }
            String path = fragment;
            if (index != null && fragment != null) {
                path = lookupPath(fragment, index);
            }
            if (path == null || path.length() == 0) {
                // With no path, the first of two default files that exists is opened.
                File target = new File(file, strings[9]);
                if (!target.exists()) {
                    target = new File(file, strings[167]);
                }
                if (target.exists()) {
                    openFile(target, arg);
                }
                if (strict) {
                    return;
                }
            }
            openFile(new File(file, path), arg);
        } catch (Exception e) {
            AppLog.wrap(e);
        }
    }

    /**
     * list[0] must start with a fixed prefix and contain a colon. For "p:x", the normalized "p"
     * selects a port from PortServer, and "x" is formatted with that port. The handler in list[1]
     * is appended, and the result is opened as a URI. A negative port means no server, so false is
     * returned.
     */
    private static boolean openProtocolUri(String[] list, String arg) {
        try {
            if (!list[0].startsWith(strings[17])) {
                return false;
            }
            int colon = list[0].indexOf(':');
            if (colon < 0) {
                return false;
            }
            String protocol = list[0].substring(0, colon);
            protocol = Messages.normalizeKey(protocol);
            if (protocol == null || protocol.length() == 0) {
                return false;
            }
            String restart = list[0].substring(colon + 1);
            int port = PortServer.portFor(protocol);
            if (port < 0) {
                return false;
            }
            String uri = String.format(strings[27], port, restart);
            if (list[1] != null) {
                uri = uri + list[1];
            }
            openUri(uri, arg);
            return true;
        } catch (Exception e) {
            AppLog.wrap(e);
            return false;
        }
    }

    /**
     * Tries the whole fragment, then strips trailing dotted segments: "a.b.c" tries "a.b.c", then
     * "a.b", then "a". Backslashes in a found path become forward slashes. A dot at index 0 ends
     * the search.
     */
    private static String lookupPath(String fragment, ResourceIndex index) {
        String path = index.lookup(fragment);
        if (path != null && path.length() > 0) {
            return path.replace('\\', '/');
        }
        int dot = fragment.lastIndexOf('.');
        if (dot > 0) {
            return lookupPath(fragment.substring(0, dot), index);
        }
        return null;
    }

    public static void setStrictMode(boolean strict) {
        strictMode = strict;
    }

    public static boolean isStrictMode() {
        return strictMode;
    }

    /**
     * Always the inverse of the strict flag.
     */
    public static boolean isLenient() {
        if (isStrictMode()) {
            return false;
        }
        return true;
    }
}
