/*
 * A named tree element that holds an attribute map and a singly linked chain of children, reached
 * through firstChild and then each child's next sibling. ConfigParser builds it by setting
 * attributes and the first child. copyWithAttributes, getChildren, outerHtml and toString all walk
 * that same sibling chain. Attributes live in one HashMap, so toString lists them in that map's
 * iteration order, and attributeMap hands out the live map.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigElement extends Node {
	/**
	 * Leaves name null, so nodeName returns null and toString prints "null" as the name.
	 */
	ConfigElement() {
		this.name = null;
	}

	public ConfigElement(String name) {
		this.name = name;
	}

    public void parseFloatLocalized(String name) {
        this.name = name;
    }

	/**
	 * Copies every entry and overwrites keys already present, without the overwrite logging that
	 * setAttribute does; a null map is ignored.
	 */
	void addAttributes(Map<String, String> newAttributes) {
		if (newAttributes != null)
			attributes.putAll(newAttributes);
	}

	@Override
    public boolean isElement() {
		return true;
	}

	@Override
    public String nodeName() {
		return name;
	}

	@Override
    public String outerHtml() {
		StringBuilder builder = new StringBuilder();
		// Only direct children that are text nodes add to the result; element children and their
		// subtrees are skipped. For children text "a", an element, then text "b", the result is
		// "ab", because TextNode output is already trimmed and no separator is added.
		Node child = firstChild;
		do {
			if (child == null)
                return builder.toString().trim();
            if (child.isTextNode())
                builder.append(child.outerHtml());
		} while ((child = child.getNextSibling()) != null);
        return builder.toString().trim();
	}

	public void setAttribute(String key, String value) {
		// An existing key is logged with its old and new values before it is overwritten, so for a
		// duplicate key the last value wins.
		if (attributes.containsKey(key))
            AppLog.printf(strings3[3], key, attributes.get(key), value);
		attributes.put(key, value);
	}

	@Override
    public Map<String, String> attributeMap() {
		// This is the live map, so a caller's changes alter this element's attributes.
		return attributes;
	}

	@Override
    public boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}

	@Override
    public String getAttribute(String key) {
		return attributes.get(key);
	}

	@Override
    public String putAttribute(String key, String def) {
		// Only reads and stores nothing: it returns the stored value, or def when the key is
		// absent or maps to null.
		String val = attributes.get(key);
		return (val != null) ? val : def;
	}

	@Override
    public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("").append(name);
		// Attribute order follows HashMap iteration and is not fixed between runs or inserts.
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			builder.append(' ').append(key).append(strings3[1]).append(value).append("");
		}
		// With no children, the element is closed with strings3[4] right after the attributes.
		// Otherwise '>' follows, then each child's toString in sibling order, then strings3[0] and
		// the name.
		if (firstChild == null) {
			builder.append(strings3[4]);
			return builder.toString();
		}
		builder.append('>');
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
            builder.append(child);
        }
        builder.append(strings3[0]).append(name).append("");
        return builder.toString();
    }

	@Override
	public void removeAttributes(String... names) {
		// Each key that matchesAny does not accept against names is reported through ErrorDialogs;
		// the map is not changed here.
		for (String key : attributes.keySet()) {
			if (!matchesAny(key, names))
				ErrorDialogs.showError(strings3[2], key);
		}
	}

	@Override
	public Node copyWithAttributes(Map<String,String> replacements) {
		ConfigElement copy = new ConfigElement(name);
		// Replacements are added after the originals, so a shared key takes the replacement's
		// value.
		copy.addAttributes(attributes);
		if (replacements != null) {
			copy.addAttributes(replacements);
		}

		Node prev = null;
		for (Node child = getFirstChild(); child != null; child = child.getNextSibling()) {
			// Children are copied recursively with null replacements, so replacements reach only
			// this top element; the copies are relinked in the same order through setFirstChild
			// and setNextSibling.
			Node childCopy = child.copyWithAttributes(null);
			if (prev == null) {
				copy.setFirstChild(childCopy);
			}
			else {
				prev.setNextSibling(childCopy);
			}
			prev = childCopy;
		}

		return copy;
	}

	@Override
	public boolean hasAttributeWithValue(String attributeName, String value) {
		// The null default lets a missing key be told apart: an absent or null-valued attribute
		// matches only a null value. Otherwise the comparison ignores case, so a stored "Yes"
		// matches "yes".
		String existingValue = putAttribute(attributeName, null);
		return (existingValue == null) ? (value == null) : (value != null && value.equalsIgnoreCase(existingValue));
	}

	/**
     * Returns a list of the child nodes of this node.
     * 
     * @return a list of children nodes.
     */
	public List<Node> getChildren() {
    	List<Node> result;
    	// An element with no children gets the shared immutable empty list; otherwise a new
    	// ArrayList is filled by following nextSibling from firstChild.
    	if (firstChild == null)
    		result = Collections.emptyList();
    	else {
            result = new ArrayList<>();
            Node child = firstChild;
            do
                result.add(child);
            while ((child = child.nextSibling) != null);
        }
        return result;
	}

    private String name;
	private final Map<String, String> attributes = new HashMap<>();
    /**
     * Read by setAttribute, toString and removeAttributes; filled once by the static block below.
     */
    private static final String[] strings3;

    static {
        // Decode the string table.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 2;
        int position = -1;
        int key = 44;
        boolean secondPart = false;
        while (true) {
            if (encoded.isEmpty()) break;
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 66;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                // Each char is XOR-ed with key ^ mask, where mask cycles through seven values by
                // index % 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                // The char right after a chunk gives the length of the next chunk.
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart)
                break;
            // Once the first encoded string is used up, the loop switches one time to a second
            // string with its own starting chunk length and key; secondPart ends the loop after
            // that string.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 14;
            position = -1;
            key = 101;
            secondPart = true;
        }
        strings3 = decoded;
	}
}
