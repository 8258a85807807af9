/*
 * Base type for tree nodes linked by parent, first-child and next-sibling references, with typed
 * attribute readers built on the abstract getAttribute. Each node's children form a singly linked
 * chain that starts at firstChild. setFirstChild, appendChild and setNextSibling point every node
 * in that chain at the owning parent. The query methods walk the chain and filter on isElement and
 * nodeName, which subclasses override. A static table filled once at class load is shared by the
 * boolean attribute parser and escapeHtml.
 */
package app.tree;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Node {

    /**
     * Shared immutable list returned when there are no results, so callers of childElementsByName
     * or childIterator must not try to add to what they get back.
     */
    private static final List<Node> emptyNodes = Collections.emptyList();

    private Node parentNode = null;

    /**
     * Head of the sibling chain; together with firstChild it is the only child storage, so
     * reaching the last child means walking the chain.
     */
    protected Node nextSibling = null;

    protected Node firstChild = null;

    /**
     * The array reference is stored and returned as given, with no copy, so changes made through
     * it are seen by every caller.
     */
    private static String[] strings;
    public static void setStrings(String[] strings_) { strings = strings_; }
    public static String[] getStrings() { return strings; }
    private static String[] flags;
    public static void setFlags(String[] flags_) { flags = flags_; }
    public static String[] getFlags() { return flags; }

    /**
     * Filled by the static initializer below; getBoolAttributeOr reads indices 0, 2, 3, 4, 5, 6
     * and 9, and escapeHtml reads 1, 7, 8, 10 and 11.
     */
    private static final String[] boolStrings;

    static {
        String[] decoded = new String[12];
        // The first call writes from index 0 and returns the next free index, so the second call
        // appends after it instead of overwriting; the two calls use different first lengths and
        // masks.
        int count = decodeStrings( "", 4, 10, decoded, 0 );
        decodeStrings( "", 6, 28, decoded, count );
        boolStrings = decoded;
    }

    /** Decodes the length-prefixed segments of data into out, starting at index pos.
        Returns the next free index of out. */
    private static int decodeStrings( String data, int firstLength, int mask, String[] out, int pos ) {
        // idx is the read position in data and len is the length of the segment about to be read.
        int idx = 0;
        int len = firstLength;
        while (true) {
            if (data.isEmpty()) return pos;
            // Each segment is copied before its characters are transformed, so data itself is
            // never changed.
            char[] chars = data.substring(idx, idx+len).toCharArray();
            for (int j=0; j<chars.length; j++) {
                int key;
                // The key cycles with period seven over the position inside the segment and starts
                // again at each new segment; for j = 9, j % 7 is 2, so the key is 50.
                switch (j % 7) {
                case 0: key = 115; break;
                case 1: key = 74; break;
                case 2: key = 50; break;
                case 3: key = 82; break;
                case 4: key = 67; break;
                case 5: key = 117; break;
                default: key = 38; break;
                }
                // Each char is XORed with mask ^ key; with mask 10 and key 50 that is 10 ^ 50 =
                // 56.
                chars[j] = (char)(chars[j] ^ (mask ^ key));
            }
            // pos is only advanced here, so the caller's array must have room for every segment or
            // an ArrayIndexOutOfBoundsException is thrown.
            out[pos++] = new String(chars).intern();
            idx += len;
            if (idx >= data.length())
                return pos;
            // After each segment, one char holds the length of the next, so segments have variable
            // length and data ends after the last one.
            len = data.charAt(idx);
            idx++;
        }
    }

    void setParentNode( Node parentNode ) {
        this.parentNode = parentNode;
    }

    void setNextSibling( Node nextSibling ) {
        this.nextSibling = nextSibling;
        // a sibling shares the parent of this node
        if (this.nextSibling!=null)
            this.nextSibling.setParentNode(this.parentNode);
    }

    /** Sets the firstChild node and all the rest of firstChild's siblings
        to a new parent (this). */
    public void setFirstChild( Node firstChild ) {
        this.firstChild = firstChild;
        // Walks the whole chain, so a chain built elsewhere is adopted in full by this node.
        for (Node node=this.firstChild; node!=null; node=node.getNextSibling())
            node.setParentNode(this);
    }

    /** Append a child node together with its following siblings after the last child. */
    public void appendChild( Node child ) {
        // Parents are set for the child and every node already chained after it, so a multi-node
        // chain can be appended in one call.
        for (Node node=child; node!=null; node=node.getNextSibling())
            node.setParentNode(this);
        if (firstChild==null) {
            firstChild = child;
        } else {
            // Linear walk to the current last child, so each append costs time in proportion to
            // the number of children.
            Node node = firstChild;
            while (node.nextSibling!=null) {
                node = node.nextSibling;
            }
            node.setNextSibling(child);
        }
    }

    public boolean isElement() { return false; }

    public boolean isTextNode() { return false; }

    public Node getParentNode() { return parentNode; }

    public Node getNextSibling() { return nextSibling; }

    public Node getFirstChild() { return firstChild; }

    public ConfigElement firstElementByName( String name ) {
        for (Node node = getFirstChild(); node != null; node = node.getNextSibling()) {
            // A node that reports isElement must be a ConfigElement, or the cast throws
            // ClassCastException.
            if (node.isElement() && node.nodeName().equals(name))
                return (ConfigElement)node;
        }
        return null;
    }

    public ConfigElement firstElementByNames( String... names ) {
        // Names go into a set for lookup; duplicate names have no effect.
        Set<String> nameSet = new HashSet<>( Arrays.asList(names) );
        for (Node node = getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.isElement() && nameSet.contains(node.nodeName()))
                return (ConfigElement)node;
        }
        return null;
    }

    public Iterator<Node> childIterator( String name ) {
        // With no children the shared empty iterator is returned and no NodeIterator2 is created.
        if (firstChild==null)
            return emptyNodes.iterator();
        else
            return new NodeIterator2( name, this );
    }

    /**
     * Returns a new, mutable list on every call, unlike childElementsByName.
     */
    public List<Node> childElements() {
        ArrayList<Node> list = new ArrayList<>();
        collectChildElements( list );
        return list;
    }

    public void collectChildElements( List<Node> list ) {
        for (Node node=getFirstChild(); node!=null; node=node.getNextSibling())
            if (node.isElement())
                list.add(node);
    }

    public List<Node> childElementsByName( String name ) {
        // The list is created only on the first match, so a search with no match allocates nothing
        // and returns emptyNodes.
        List<Node> list = null;
        for (Node node=getFirstChild(); node!=null; node=node.getNextSibling()) {
            if (node.isElement() && node.nodeName().equals(name)) {
                if (list==null)
                    list = new ArrayList<>();
                list.add(node);
            }
        }
        return list==null ? emptyNodes : list;
    }

    /** Return a node list for all children of the given names. */
    public List<Node> childElementsByNames( String... names ) {
        HashSet<String> set = new HashSet<>(Arrays.asList(names));
        ArrayList<Node> list = new ArrayList<>();
        collectChildElementsByNames( list, set );
        return list;
    }

    public void collectChildElementsByNames( List<Node> list, Set<String> set ) {
        for (Node node=getFirstChild(); node!=null; node=node.getNextSibling()) {
            if (node.isElement() && set.contains(node.nodeName()))
                list.add(node);
        }
    }

    public List<Node> descendantElementsByName( String name ) {
        ArrayList<Node> list = new ArrayList<>();
        collectDescendantElementsByName( list, name );
        return list;
    }

    /**
     * Depth-first, pre-order: a matching element is added before its own matches. Only elements
     * are searched further, so children of non-element nodes are skipped.
     */
    void collectDescendantElementsByName( List<Node> list, String name ) {
        for (Node node=getFirstChild(); node!=null; node=node.getNextSibling()) {
            if (node.isElement()) {
                if (node.nodeName().equals(name))
                    list.add(node);
                node.collectDescendantElementsByName( list, name );
            }
        }
    }

    /**
     * Default for non-element nodes; methods that call nodeName test isElement first, so they
     * never compare against this null.
     */
    public String nodeName() { return null; }

    /** Return the markup of this node. */
    abstract public String outerHtml();

    public Map<String,String> attributeMap() { return null; }

    abstract public boolean hasAttribute( String name );

    abstract public String getAttribute( String name );

    public abstract String putAttribute( String name, String value );

    public boolean getBoolAttribute( String name ) {
        return getBoolAttributeOr( name, false );
    }

    /**
     * Each branch matches case-insensitively against fixed table entries; a value that matches
     * none of them, a null value, or any exception from getAttribute gives defVal.
     */
    public boolean getBoolAttributeOr( String name, boolean defVal ) {
        try {
            String value = getAttribute( name );
            if (value==null)
                return defVal;
            else if (value.equalsIgnoreCase(boolStrings[0]))
                return true;
            else if (value.equalsIgnoreCase(boolStrings[2]))
                return false;
            else if (value.equalsIgnoreCase(""))
                return true;
            else if (value.equalsIgnoreCase(""))
                return false;
            else if (value.equalsIgnoreCase(boolStrings[3]))
                return true;
            else if (value.equalsIgnoreCase(boolStrings[5]))
                return false;
            else if (value.equalsIgnoreCase(""))
                return true;
            else if (value.equalsIgnoreCase(""))
                return false;
            else if (value.equalsIgnoreCase(boolStrings[4]))
                return true;
            else if (value.equalsIgnoreCase(""))
                return true;
            else if (value.equals(""))
                return true;
            else if (value.equals(""))
                return false;
            else if (value.equalsIgnoreCase(boolStrings[6]))
                return true;
            else if (value.equalsIgnoreCase(boolStrings[9]))
                return false;
            else
                return defVal;
        } catch (Exception ex) {
            return defVal;
        }
    }

    /**
     * Returns defVal for a null value and for any value Integer.parseInt rejects, such as "12a"; a
     * leading sign like "+5" is accepted and gives 5.
     */
    public int getIntAttribute( String name, int defVal ) {
        try {
            String value = getAttribute(name);
            if (value==null)
                return defVal;
            else
                return Integer.parseInt(value);
        } catch (Exception ex) {
            return defVal;
        }
    }

    /**
     * The first branch drops the value's last character and divides the parsed number by 100, so a
     * remainder of "50" gives 0.5; any exception, including a ParseException from the localized
     * parse, gives defVal.
     */
    public float getFloatAttribute( String name, float defVal ) {
        try {
            String value = getAttribute(name);
            if (value==null)
                return defVal;
            else if (value.endsWith(""))
                return parseFloatLocalized(value.substring(0,value.length()-1))/100;
            else
                return parseFloatLocalized(value);
        } catch (Exception ex) {
            return defVal;
        }
    }

    public double getDoubleAttribute( String name, double defVal ) {
        try {
            String value = getAttribute(name);
            if (value==null)
                return defVal;
            else if (value.endsWith(""))
                return parseDoubleLocalized(value.substring(0,value.length()-1))/100;
            else
                return parseDoubleLocalized(value);
        } catch (Exception ex) {
            return defVal;
        }
    }

    /**
     * Tries Float.parseFloat first; only when that fails is the value parsed with the locale from
     * LocaleStrings, so "1,5" in a comma-decimal locale gives 1.5.
     */
    private float parseFloatLocalized( String value ) throws ParseException {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException ex) {
            NumberFormat fmt = NumberFormat.getInstance(LocaleStrings.getLocale());
            // NumberFormat.parse reads from the start and may stop early, so text such as "3x"
            // gives 3 instead of failing.
            return fmt.parse(value).floatValue();
        }
    }

    /**
     * Same two-step parse as parseFloatLocalized, but at double precision.
     */
    private double parseDoubleLocalized( String value ) throws ParseException {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            NumberFormat fmt = NumberFormat.getInstance(LocaleStrings.getLocale());
            return fmt.parse(value).doubleValue();
        }
    }

    /** Log every child element whose name is not on the given list of names. */
    public void removeAttributesExcept( String elemName, String... exceptions ) {
        // Takes a fresh list of child elements and passes each element whose name is not among
        // exceptions, together with elemName, to LogWindow.logErrorDetails; no attribute or child
        // is removed here.
        for (Node elem : childElements()) {
            if (!matchesAny(elem.nodeName(),exceptions)) {
                LogWindow.logErrorDetails( elemName, elem );
            }
        }
    }

    /**
     * Exact, case-sensitive comparison; an empty names array always yields false.
     */
    protected boolean matchesAny( String attName, String[] names ) {
        for (String name : names) {
            if (attName.equals(name))
                return true;
        }
        return false;
    }

    /** Remove all attributes without changing values and elements inside this element.
        If exceptions are given, only keep attributes with names in exceptions. */
    abstract public void removeAttributes( String... exceptions );

    public static String escapeHtml( String text ) {
        if (text==null)
            return null;
        else {
            // The pre-check looks only for '<', '&' and '"'; text whose only special characters
            // are '>' or '\'' returns unchanged.
            int idxL = text.indexOf('<');
            int idxA = text.indexOf('&');
            int idxQ = text.indexOf('"');
            if (idxL<0 && idxA<0 && idxQ<0)
                return text;
            else {
                // The builder starts at the input length; replacements that are longer than one
                // char make it grow as needed.
                StringBuilder sbuf = new StringBuilder(text.length());
                for (int i=0; i<text.length(); i++) {
                    char ch = text.charAt(i);
                    switch (ch) {
                    case '<': sbuf.append( boolStrings[8] ); break;
                    case '&': sbuf.append( boolStrings[7] ); break;
                    case '\'': sbuf.append( boolStrings[11] ); break;
                    case '"': sbuf.append( boolStrings[10] ); break;
                    case '>': sbuf.append( boolStrings[1] ); break;
                    default: sbuf.append(ch);
                    }
                }
                return sbuf.toString();
            }
        }
    }

    /** Return this node as a copy but with different attributes. */
    public abstract Node copyWithAttributes( Map<String,String> newAttributes );

    abstract public boolean hasAttributeWithValue( String attName, String attValue );

}
