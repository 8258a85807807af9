package app.tree;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rule element: a topic whose nodes are also sorted into named groups.
 */
public class Element extends Topic {
    private static final Map<String, Element> elements = new LinkedHashMap<String, Element>();

    private final Map<String, List<Node2>> groups = new LinkedHashMap<String, List<Node2>>();
    private String note;

    protected Element(String name) {
        super(name);
    }

    public static Element find(String name) {
        return name == null ? null : elements.get(name.trim());
    }

    public static Element getOrAdd(String name) {
        Element element = find(name);
        if (element == null) {
            element = new Element(name.trim());
            elements.put(element.getName(), element);
            Topic.register(element);
        }
        return element;
    }

    /** @return Node lists by group name; callers add to them */
    public Map<String, List<Node2>> getGroups() {
        return groups;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** @return Name followed by the title, if it has one of its own */
    public String format() {
        String title = getTitle();
        if (title == null || title.equals(getName())) {
            return getName();
        }
        return getName() + ' ' + title;
    }
}
