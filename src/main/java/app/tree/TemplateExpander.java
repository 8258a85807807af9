/*
 * Expands a configured template by replacing each $name$ placeholder with a value from the
 * workspace, the application registry, the current topic, the export session or the message table.
 * expandPlaceholders reads the template text from Settings, finds pairs of dollar signs and passes
 * each name to resolveValue. resolveValue compares the name, ignoring case, against a table of
 * names that the static block builds once. The topic is fetched from the session on first need and
 * then cached, unless setMetadata has already supplied one.
 */
package app.tree;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/** Expands placeholder variables into actual text values. */
public class TemplateExpander {
    private final Workspace context;
    private final ExportOptionsPanel session;
    private final Settings config;
    private Topic metadata;
    private final String localeCode;
    private static final String[] keys;

    static {
        String[] decoded = new String[21];
        // The second table is appended after the first, starting at the count the first call
        // returns; the array has room for 21 names.
        int count = unpack("", 10, 100, decoded, 0);
        unpack("", 5, 20, decoded, count);
        keys = decoded;
    }

    /**
     * Splits a packed table into its entries and restores each one. The first entry's
     * length is given; every later entry is preceded by a char holding its length.
     */
    private static int unpack(String packed, int entryLength, int seed, String[] out, int count) {
        int pos = 0;
        while (true) {
            if (packed.isEmpty()) return count;
            out[count++] = decode(packed.substring(pos, pos + entryLength), seed);
            pos += entryLength;
            if (pos >= packed.length()) {
                return count;
            }
            entryLength = packed.charAt(pos);
            pos++;
        }
    }

    /** Restores an obfuscated string constant. */
    private static String decode(String encoded, int seed) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 104;
                    break;
                case 4:
                    key = 24;
                    break;
                case 5:
                    key = 112;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }

    public TemplateExpander(Workspace context, ExportOptionsPanel session, Settings config) {
        this.context = context;
        this.session = session;
        this.config = config;
        // Needs a non-empty cached item list. The name comes from the fourth item, or from the
        // last when there are fewer than four, e.g. two items give index 1. An empty list gives
        // index -1, and get throws.
        List items = ItemLoader.getCachedItems();
        localeCode = ((NameNode2) items.get(Math.min(3, items.size() - 1))).getFullName().toUpperCase();
    }

    public String expandPlaceholders(String tmpl) {
        Messages[] guard = TextWriter.getGuard();
        // A template that is missing or empty returns an empty string without any scanning.
        String result = config.getValueOrDefault(tmpl, "");
        if (result.length() == 0) {
            return "";
        }
        int searchFrom = 0;
        do {
            int openIdx = result.indexOf('$', searchFrom);
            // With no opening dollar sign left, every placeholder has been handled and the text is
            // returned as it stands.
            if (openIdx < 0 && (guard == null || guard != null)) {
                return result;
            }
            int closeIdx = result.indexOf('$', openIdx + 1);
            // An unpaired dollar sign ends the scan and leaves the rest of the text as it is.
            if (closeIdx < 0 && guard != null) {
                return result;
            }
            String value;
            // A name that starts with '=' is looked up in Messages by the text after the '='.
            // Without a guard array, the raw name, '=' included, goes to resolveValue instead.
            if (result.charAt(openIdx + 1) == '=') {
                String key = result.substring(openIdx + 2, closeIdx);
                value = Messages.lookup(key);
                if (guard == null) {
                    value = resolveValue(result.substring(openIdx + 1, closeIdx));
                }
            } else {
                value = resolveValue(result.substring(openIdx + 1, closeIdx));
            }
            // The placeholder and both of its dollar signs are replaced, e.g. 'a$x$b', where x
            // gives '1', becomes 'a1b'. While the guard is set, the scan restarts from the same
            // searchFrom, so any dollar signs in the inserted value are scanned as well.
            if (value != null) {
                String head = result.substring(0, openIdx);
                String tail = result.substring(closeIdx + 1);
                result = head + value + tail;
                // rescan from the same position after a substitution
                if (guard != null) {
                    continue;
                }
            }
            // An unresolved placeholder stays in the text unchanged, and the search moves past its
            // closing dollar sign.
            searchFrom = closeIdx + 1;
        } while (guard != null);
        return result;
    }

    private String resolveValue(String var) {
        // Checks run in a fixed order and the first match wins, so workspace and registry names
        // take priority over topic and session names.
        if (var.equalsIgnoreCase(keys[7])) {
            return context.getName2();
        }
        if (var.equalsIgnoreCase(keys[5])) {
            return context.getVersion();
        }
        if (var.equalsIgnoreCase(keys[17])) {
            return context.toString();
        }
        if (var.equalsIgnoreCase(keys[14])) {
            return AppRegistry.getDefaultName();
        }
        if (var.equalsIgnoreCase(keys[12])) {
            return AppRegistry.getDefaultVersion();
        }
        if (var.equalsIgnoreCase(keys[13])) {
            return AppRegistry.getDefaultLabel();
        }
        // Fetches the topic from the session only while none is cached; a null session or a null
        // topic skips the topic names.
        if (metadata == null && session != null) {
            metadata = session.getTopic();
        }
        if (metadata != null) {
            if (var.equalsIgnoreCase(keys[16])) {
                return metadata.getName();
            }
            if (var.equalsIgnoreCase(keys[9])) {
                return metadata.getTitle();
            }
            if (var.equalsIgnoreCase(keys[11])) {
                return metadata.toString();
            }
        }
        if (session != null) {
            // Tree node, source and output names are resolved only when a session exists.
            TreeNode4 node = session.getTreeNode();
            if (var.equalsIgnoreCase(keys[0])) {
                return node.getName();
            }
            if (var.equalsIgnoreCase(keys[3])) {
                return node.getLabel();
            }
            if (var.equalsIgnoreCase(keys[20])) {
                return node.toString();
            }
            if (var.equalsIgnoreCase(keys[18])) {
                return session.getSourceName();
            }
            if (var.equalsIgnoreCase(keys[6])) {
                return session.getOutputName();
            }
        }
        // These two names have fallbacks when there is no session: the locale code taken in the
        // constructor, or today's date in the default locale's date format.
        if (var.equalsIgnoreCase(keys[19])) {
            if (session == null) {
                return localeCode;
            }
            return session.getDescription();
        }
        if (var.equalsIgnoreCase(keys[8])) {
            if (session == null) {
                DateFormat df = DateFormat.getDateInstance();
                return df.format(new Date());
            }
            return session.getCreatedDate();
        }
        // These two names map to fixed values taken from the same table.
        if (var.equalsIgnoreCase(keys[2])) {
            return keys[10];
        }
        if (var.equalsIgnoreCase(keys[1])) {
            return keys[4];
        }
        // Unknown names are logged at INFO and return null, which makes expandPlaceholders leave
        // the placeholder in place.
        LogWindow.logLine(LogLevel.INFO, keys[15] + var + "");
        return null;
    }

    /**
     * Replaces the cached topic; a null argument lets the next lookup fetch the topic from the
     * session again.
     */
    public void setMetadata(Topic topic) {
        metadata = topic;
    }
}
