/*
 * Builds a tree of filters from a parsed document node and declares the operations every filter
 * provides. parse is the entry point and accepts two layouts. In the list layout, each child's
 * markup becomes a RuleFilter, and several are merged under a Disjunction. In the typed layout,
 * nested elements are matched by name and mapped recursively to Conjunction, Disjunction and
 * RuleFilter. Element and attribute names come from the static string table, which is filled when
 * the class loads, before any parse call can run.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class Filter extends Evaluator {

    /**
     * Table of element and attribute names; the parsing methods between them reference all eleven
     * entries.
     */
    private static final String[] strings;

    // Decodes the string table: two encoded sources of length-prefixed, XOR-masked segments
    static {
        final int[] masks = { 51, 20, 124, 56, 78, 5, 125 };
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 4;
        int key = 92;
        boolean secondSource = false;
        int pos = -1;
        while (true) {
            if (encoded.isEmpty()) break;
            pos++;
            char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < encodedLength) {
                segmentLength = encoded.charAt(pos);
                continue;
            }
            if (secondSource)
                break;
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 2;
            key = 1;
            secondSource = true;
            pos = -1;
        }
        strings = decoded;
    }

    /**
     * The list layout takes priority: if that child element exists, any typed element is ignored.
     * Otherwise the typed element's first child with one of three recognised names is dispatched.
     * A missing typed element gives null.
     */
    public static Filter parse(Node element) {
        if (element.firstElementByName(strings[10]) != null)
            return parseList(element);

        Node type = element.firstElementByName(strings[8]);
        if (type == null) return null;

        return parseType(type.firstElementByNames( strings[3], strings[9], strings[1]));
    }

    /**
     * Each child's outer markup is parsed by the RuleFilter text constructor. Blank markup is
     * skipped, and a parse failure is reported and skipped, so one bad item does not stop the
     * rest. For example, with three items where one is blank and one throws, only one filter
     * survives and is returned unwrapped. With no survivors the result is null.
     */
    private static Filter parseList(Node filters) {
        List<Filter> resolved = null;
        for (Node item: filters.childElementsByName(strings[2])) {
            try {
                String defs = item.outerHtml();
                if (defs == null || defs.trim().isEmpty())
                    continue;

                RuleFilter imp = new RuleFilter(defs);
                if (resolved == null) resolved = new ArrayList<>();
                resolved.add(imp);
            }
            catch(Exception e) {
                ErrorDialogs.reportError(strings[4], e);
            }
        }

        if (resolved == null) return null;
        // A single filter is returned as is rather than wrapped in a one-member Disjunction.
        if (resolved.size() == 1) return resolved.get(0);

        Disjunction composite = new Disjunction();
        for (Filter r : resolved)
            composite.add(r);

        return composite;
    }

    /**
     * Dispatches on the node name, compared case-insensitively. The three names map to an all-of
     * composite, an any-of composite and a leaf rule. Any other name yields null.
     */
    private static Filter parseType(Node item) {
        String name = item.nodeName();
        if (name.equalsIgnoreCase(strings[6]))
            return parseAll(item);
        if (name.equalsIgnoreCase(strings[5]))
            return parseAny(item);
        if (name.equalsIgnoreCase(strings[7]))
            return parseLeaf(item);

        return null;
    }

    /**
     * Recurses through parseType for every child carrying one of the three recognised names, so
     * composites can nest to any depth. The result of each child is added as returned.
     */
    private static Filter parseAll(Node item) {
        Conjunction composite = new Conjunction();
        for (Node sub: item.childElementsByNames(strings[6], strings[5], strings[7]))
            composite.add(parseType(sub));

        return composite;
    }

    /**
     * Same recursion as parseAll, but the children are combined under a Disjunction instead of a
     * Conjunction.
     */
    private static Filter parseAny(Node item) {
        Disjunction composite = new Disjunction();
        for (Node sub: item.childElementsByNames(strings[6], strings[5], strings[7]))
            composite.add(parseType(sub));

        return composite;
    }

    // Builds a single rule from the attributes of the element
    private static Filter parseLeaf(Node item) {
        // Each list-valued attribute is split by Splitter and each piece resolved through a
        // registry. An attribute that is absent (null) adds nothing.
        ModuleResolver store = AppRegistry.getStore();

        RuleFilter imp = new RuleFilter();
        String included = item.getAttribute("");
        if (included != null)
            for(String nodename : Splitter.split(included))
                imp.addIncludedName(store.findNode(nodename));

        String excluded = item.getAttribute("");
        if (excluded != null)
            for(String nodename : Splitter.split(excluded))
                imp.addExcludedName(store.findNode(nodename));

        String required = item.getAttribute("");
        if (required != null)
            for(String nodename : Splitter.split(required))
                imp.addRequiredName(store.findNode(nodename));

        String kind = item.getAttribute("");
        if (kind != null)
            for(String nodetype : Splitter.split(kind))
                imp.addType(EntryRegistry2.find(nodetype));

        String type = item.getAttribute("");
        if (type != null)
            for(String nodegroup : Splitter.split(type))
                imp.addGroup(ItemRegistry.findItem(nodegroup));

        String absent = item.getAttribute("");
        if (absent != null)
            for(String nodetype : Splitter.split(absent))
                imp.addRequiredType(EntryRegistry2.find(nodetype));

        String color = item.getAttribute("");
        if (color != null)
            for(String colorname : Splitter.split(color)) {
                // Unlike the other lookups, a colour that AssetCatalog cannot find is dropped
                // rather than added.
                Asset object = AssetCatalog.find(colorname);
                if (object != null)
                    imp.addColor(object);
            }

        // Negation is read as a boolean attribute and always applied to the rule, whether the
        // attribute is present or not.
        boolean negate = item.getBoolAttribute(strings[0]);
        imp.setNegated(negate);

        String score = item.getAttribute("");
        // The range text is passed unparsed, so RuleFilter.setScoreRange interprets its format.
        if (score != null)
            imp.setScoreRange(score);

        String flags = item.getAttribute("");
        if (flags != null)
            for(String category : Splitter.split(flags))
                imp.addCategory(Category.fromName(category));

        return imp;
    }

    public abstract Category3 getKind();
    public abstract boolean matches(Candidate item);
    public abstract double score(TreeNode5 item, FilteredList view);
    public abstract double weigh(Candidate item);

    public abstract void appendTo(StringBuilder sb);

    public abstract Selector getOptions();

    public abstract Set<NameNode2> getFlags();

    public abstract Set<SymbolEntry> getTags();

    public abstract ItemSelection2 getSource();
    /**
     * These setters do nothing in this class, so a subclass that does not override them simply
     * discards the value.
     */
    public void setPrefix(String value) {}

    public void setSuffix(String value) {}

    public void setSeparator(String value) {}

    public void setNote(String value) {}

}
