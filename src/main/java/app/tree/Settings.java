package app.tree;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named settings read from a configuration element: its attributes and the text of its
 * child elements, by name.
 */
public class Settings {

    private final Map<String, String> values = new LinkedHashMap<>();
    private ConfigElement element;
    private int unitIndex;

    public Settings() {
    }

    /** Reads the attributes of {@code el} and the text of each of its child elements. */
    public void loadXml(ConfigElement el) {
        this.element = el;
        if (el == null) {
            return;
        }
        this.values.putAll(el.attributeMap());
        for (Node child : el.childElements()) {
            if (child instanceof ConfigElement) {
                this.values.put(((ConfigElement) child).nodeName(), child.outerHtml());
            }
        }
    }

    public String getValue(String key) {
        return key == null ? null : this.values.get(key);
    }

    public String getValueOrDefault(String key, String defaultValue) {
        String value = getValue(key);
        return value == null ? defaultValue : value;
    }

    public String getString(String key, String defaultValue) {
        return getValueOrDefault(key, defaultValue);
    }

    public boolean hasAttribute(String key) {
        return key != null && this.values.containsKey(key);
    }

    public double getDoubleAttribute(String key, double defaultValue) {
        String value = getValue(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Name of the element the settings were read from. */
    public String nodeName() {
        return this.element == null ? null : this.element.nodeName();
    }

    public String getName() {
        return nodeName();
    }

    /** Text of the element the settings were read from. */
    public String getValue() {
        return this.element == null ? null : this.element.outerHtml();
    }

    public List<Node> childElements() {
        return this.element == null ? Collections.emptyList() : this.element.childElements();
    }

    public int getUnitIndex() {
        return this.unitIndex;
    }
}
