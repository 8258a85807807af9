/*
 * A leaf node holding trimmed text: it has no attributes, so lookups give false, null or the given
 * default, and it prints and copies just its text.
 */
package app.tree;

import java.util.Map;

/** Represents a text node without a name/tag. */
public class TextNode extends Node {

	/**
	 * Creates a text node.
	 *
	 * @param contents the text contents, stored trimmed.
	 */
	public TextNode(String contents) {
		// contents must be non-null because trim() is called on it; trimming here means outerHtml
		// and toString always return the trimmed form.
		this.text = contents.trim();
	}

	@Override
    public boolean isTextNode() {
		return true;
	}

	@Override
    public boolean hasAttribute(String key) {
        return false;
	}

	@Override
    public String getAttribute(String key) {
        return null;
	}

	@Override
    public String putAttribute(String key, String def) {
        return def;
	}

	@Override
    public String outerHtml() {
		return text;
	}

	@Override
    public String toString() {
		return text;
	}

	@Override
	public void removeAttributes(String... names) {}

	@Override
	public Node copyWithAttributes(Map<String,String> replacements) {
		return new TextNode(text);
	}

	@Override
	public boolean hasAttributeWithValue(String attributeName, String value) {
		return false;
	}

    private String text;
}
