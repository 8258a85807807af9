/*
 * Loads a configuration tree into static state shared across the program. load parses a file and
 * hands the root Node to init, which fills the registry and the entry lists from named child
 * elements and then remembers one child as rootConfig. Rules found in registry sections are
 * attached directly to columns: either the columns a section names, or every column of the store.
 * All element and attribute names come from the keys table by index.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigLoader2 {

    /**
     * Stays null until an init call reaches its last step, and keeps its previous value when init
     * fails earlier.
     */
    private static Node rootConfig;

    private static final Attributes2 registry;
    /**
     * These lists are filled by init and never cleared in this class, so repeated init calls
     * append to them.
     */
    private static final List<RuleEntry> primaryEntries;
    private static final List<RuleEntry> secondaryEntries;
    private static final List<String[]> pairEntries;
    private static final List<String[]> tripleEntries;


    /**
     * Element and attribute names that the loaders read by index; the static block fills this
     * table before the registry and lists are created.
     */
    private static final String[] keys;

    static {
        String[] values = new String[14];
        int count = 0;
        String encoded = "";
        int length = "".length();
        int chunkLen = 5;
        int pos = -1;
        int salt = 42;
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLen).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                chars[i] ^= salt ^ mask;
                i++;
            } while (i < chars.length);
            values[count++] = new String(chars).intern();
            if ((pos += chunkLen) < length) {
                chunkLen = encoded.charAt(pos);
                continue;
            }
            if (salt != 42) break;
            // the second table uses its own chunk length and salt
            encoded = "";
            length = "".length();
            chunkLen = 6;
            pos = -1;
            salt = 104;
        }
        keys = values;

        registry = new Attributes2();
        primaryEntries = new ArrayList();
        secondaryEntries = new ArrayList();
        pairEntries = new ArrayList();
        tripleEntries = new ArrayList();
    }

    public static Node getRootConfig() {
        return rootConfig;
    }

    /**
     * Returns the shared registry that loadPrimaryEntries fills.
     */
    public static Attributes2 getRegistry() {
        return registry;
    }


    /**
     * Parse failures propagate to the caller, while failures inside init are swallowed.
     */
    static void load(File xmlFile) throws IOException, ParseException2 {
        Node config = HtmlParser.parse(xmlFile);
        init(config);
    }

    /**
     * The steps run in a fixed order inside one try block, so an exception stops the remaining
     * steps but keeps whatever the earlier steps already added.
     */
    public static void init(Node config) {
        try {
            loadRegistry(config);
            loadPairEntries(config);
            loadTripleEntries(config);
            rootConfig = config.firstElementByName(keys[12]);
        } catch (Exception ignored) {
        }
    }


    /**
     * For each registry element, its first qualifiers element is loaded before the rules of each
     * of its sections.
     */
    private static void loadRegistry(Node config) {
        String[] it = AppRegistry.getResources();
        Iterator regIt = config.childElementsByName(keys[10]).iterator();
        while (regIt.hasNext()) {
            Node registryElem = (Node) regIt.next();
            Node qualifiersElem = registryElem.firstElementByName(keys[8]);
            loadPrimaryEntries(qualifiersElem);
            Iterator sectionIt = registryElem.childElementsByName(keys[0]).iterator();
            while (true) {
                if (!sectionIt.hasNext()) {
                    if (it == null) return;
                    break;
                }
                Node sectionElem = (Node) sectionIt.next();
                loadRules(sectionElem);
                if (it == null) break;
            }
        }
    }

    /**
     * A null qualifiers element adds nothing. Children with the first name become primary entries
     * and children with the second name become secondary entries. Each is registered with the
     * value returned by putAttribute as its key and its outer HTML as content.
     */
    private static void loadPrimaryEntries(Node qualifiersElem) {
        String[] it = AppRegistry.getResources();
        if (qualifiersElem == null) return;
        Iterator entryIt = qualifiersElem.childElementsByName(keys[7]).iterator();
        while (true) {
            if (!entryIt.hasNext()) {
                entryIt = qualifiersElem.childElementsByName(keys[9]).iterator();
                break;
            }
            Node fileElem = (Node) entryIt.next();
            String htmlContent = fileElem.outerHtml();
            String key = fileElem.putAttribute("", htmlContent);
            registry.register(key, htmlContent, "");
            primaryEntries.add(new RuleEntry(key, htmlContent));
            if (it == null) break;
        }
        while (entryIt.hasNext()) {
            Node folderElem = (Node) entryIt.next();
            // Folder entries pass keys[3] as the second putAttribute argument, where file entries
            // pass their own HTML.
            String folderLabel = folderElem.putAttribute("", keys[3]);
            String htmlContent = folderElem.outerHtml();
            registry.register(folderLabel, htmlContent, "");
            secondaryEntries.add(new RuleEntry(folderLabel, htmlContent));
            if (it == null) break;
        }
    }

    /**
     * Column names come from a comma-separated attribute, and names that ColumnLookup cannot find
     * are dropped. Example: a list naming a, b and an unknown c attaches each rule to a and b
     * only.
     */
    private static void loadRules(Node node) {
        List<NameNode2> columns = new ArrayList();
        String[] it = AppRegistry.getResources();
        String columnNames = node.putAttribute(keys[6], (String) null);
        Iterator iterator = null;
        Object current = null;
        boolean pending = false;
        if (columnNames != null) {
            iterator = Splitter.split(columnNames, ',').iterator();
            while (iterator.hasNext()) {
                NameNode2 column = ColumnLookup.find((String) iterator.next());
                current = column;
                if (it == null) {
                    pending = true;
                    break;
                }
                if (column != null) columns.add(column);
            }
        }
        if (!pending) iterator = node.childElementsByName(keys[11]).iterator();
        ruleLoop:
        while (true) {
            if (!pending) {
                if (!iterator.hasNext()) return;
                current = iterator.next();
            }
            pending = false;
            Node rule = (Node) current;
            String htmlContent = rule.outerHtml();
            String key = rule.putAttribute("", htmlContent);
            // without named columns the rule goes to every column of the store
            if (columns.size() == 0) {
                for (NameNode2 column : AppRegistry.getStore().getColumns()) {
                    column.addProperty(key, htmlContent, "");
                    if (it == null) break;
                }
            } else {
                for (NameNode2 targetColumn : columns) {
                    targetColumn.addProperty(key, htmlContent, "");
                    if (it == null) continue ruleLoop;
                }
            }
            if (it == null) return;
        }
    }


    /**
     * Each pair entry holds the key and the pair element's outer HTML. Its third slot repeats that
     * same HTML when the pair has a keys[4] child, or is null when it has none.
     */
    private static void loadPairEntries(Node config) {
        String[] it = AppRegistry.getResources();
        Iterator refIt = config.childElementsByName(keys[5]).iterator();
        while (refIt.hasNext()) {
            Node refElem = (Node) refIt.next();

            pairLoop:
            while (true) {
                Iterator pairIt = refElem.childElementsByName(keys[2]).iterator();
                while (true) {
                    if (!pairIt.hasNext()) {
                        if (it == null) return;
                        break pairLoop;
                    }
                    Node pairElem = (Node) pairIt.next();
                    String keyHtml = pairElem.outerHtml();
                    String key = pairElem.putAttribute("", keyHtml);
                    Node secondElem = pairElem.firstElementByName(keys[4]);
                    refElem = secondElem;
                    if (it == null) break;
                    String secondHtml = secondElem != null ? pairElem.outerHtml() : null;
                    pairEntries.add(new String[]{key, keyHtml, secondHtml});
                }
            }
        }
    }

    /**
     * Collects the keys[13] children of every keys[1] section as two-slot arrays of key and outer
     * HTML.
     */
    private static void loadTripleEntries(Node config) {
        String[] it = AppRegistry.getResources();
        Iterator sectionIt = config.childElementsByName(keys[1]).iterator();
        outerLoop:
        while (sectionIt.hasNext()) {
            Node sectionElem = (Node) sectionIt.next();
            Iterator tripleIt = sectionElem.childElementsByName(keys[13]).iterator();
            while (true) {
                if (!tripleIt.hasNext()) {
                    if (it == null) break outerLoop;
                    break;
                }
                Node tripleElem = (Node) tripleIt.next();
                String htmlContent = tripleElem.outerHtml();
                String key = tripleElem.putAttribute("", htmlContent);
                tripleEntries.add(new String[]{key, htmlContent});
                if (it == null) break;
            }
        }
    }
}
