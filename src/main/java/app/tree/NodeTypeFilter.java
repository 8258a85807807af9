package app.tree;

import java.util.Collection;
import java.util.HashSet;

/**
 * A rule set that controls which nodes and asset types may be stored.
 *
 * <p>A filter is parsed from an element whose child elements list allowed nodes or allowed asset types. A null allowed
 * collection for that dimension means no restrictions; an empty collection means nothing is allowed. Both dimensions
 * must pass for {@link #accepts(NameNode2, Asset)} to succeed.</p>
 *
 * <p>{@link SourceIndex} keeps a list of filters and drops matches that none of them accept.</p>
 */
class NodeTypeFilter {

    /** Child tag names, decoded at class load. */
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0007';
        int offset = -1;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 71;
                        break;
                    case 4:
                        key = 1;
                        break;
                    case 5:
                        key = 79;
                        break;
                    default:
                        key = 85;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (115 ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        strings = decoded;
    }

    /** Allowed name nodes; a node passes when it or one of its ancestors is listed. Null means no node restriction. */
    private Collection<NameNode2> allowedNodes;

    /** Allowed asset types; a type passes when it or one of its parents is listed. Null means no type restriction. */
    private Collection<Asset> allowedTypes;

    /**
     * Creates a filter from a scope element.
     *
     * @param scopeElement the scope element to parse
     */
    NodeTypeFilter(Node scopeElement) {
        for (Node child : scopeElement.childElements())
            if (child.nodeName().equalsIgnoreCase(strings[1])) {
                addNodeRules(child);
            } else if (child.nodeName().equalsIgnoreCase(strings[0])) {
                addTypeRules(child);
            }
    }

    /**
     * Adds the allowed name nodes listed in this element, keeping names found in the node registry.
     *
     * @param listElement the element whose content lists qualified node names
     */
    private void addNodeRules(Node listElement) {
        if (allowedNodes == null) {
            allowedNodes = new HashSet<>();
        }

        for (String qualifiedName : Splitter.split(listElement.outerHtml())) {
            NameNode2 node = Lookup.findNode(qualifiedName);
            if (node != null) {
                allowedNodes.add(node);
            }
        }
    }

    /**
     * Adds the allowed asset types listed in this element, keeping names found in the type registry.
     *
     * @param listElement the element whose content lists qualified type names
     */
    private void addTypeRules(Node listElement) {
        if (allowedTypes == null) {
            allowedTypes = new HashSet<>();
        }

        for (String qualifiedName : Splitter.split(listElement.outerHtml())) {
            Asset type = Lookup.findType(qualifiedName);
            if (type != null) {
                allowedTypes.add(type);
            }
        }
    }

    /**
     * Returns whether both the given node and type are permitted by this filter.
     *
     * @param node the target name node
     * @param type the candidate asset type
     * @return true if both dimensions are allowed, false otherwise
     */
    boolean accepts(NameNode2 node, Asset type) {
        if (node == null || type == null) return false;

        return acceptsNode(node) && acceptsType(type);
    }

    private boolean acceptsNode(NameNode2 node) {
        if (allowedNodes == null) {
            return true;
        } else if (allowedNodes.isEmpty()) {
            return false;
        }
        NameNode2 current = node;
        while (current != null) {
            if (allowedNodes.contains(current)) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    private boolean acceptsType(Asset type) {
        if (allowedTypes == null) {
            return true;
        } else if (allowedTypes.isEmpty()) {
            return false;
        }
        Asset current = type;
        while (current != null) {
            if (allowedTypes.contains(current)) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }
}
