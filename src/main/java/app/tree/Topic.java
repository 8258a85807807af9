/*
 * Keeps one program-wide registry of topics by trimmed name, and for each topic the nodes loaded
 * from its markup, held in a map by name. loadTopic creates or reuses a topic through getOrAdd,
 * then fills its attributes, alias and field lists, links and groups. putChild and removeChild
 * keep the map current and drop the cached depth-first list, which getFlatChildren rebuilds from
 * the top nodes. refreshChildren resolves the links queued by addPendingReference.
 */
package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;

/**
 * Document (file) topic of the workspace: a named set of nodes, found by name.
 */
public class Topic extends Registry {
    /** Markup names, blanked like every table of the program */
    private static final String[] keys = new String[12];

    /**
     * Static, so it is shared by every topic. It keeps registration order, and registering a topic
     * under a name already present replaces the earlier one.
     */
    private static final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
    /**
     * Name of the topic registered most recently, across all topics.
     */
    private static String latestName;

    private final String name;
    private File file;
    private Workspace parent;
    private String title;
    private String value;
    private String prefix;
    private String sectionName;
    private String scope;
    private Icon icon;
    private Topic comments;
    private boolean registered;
    /**
     * Every node of the topic, nested ones included, keyed by name. getChildren filters this map
     * for nodes without a parent.
     */
    private final Map<String, Node2> children = new LinkedHashMap<String, Node2>();
    /**
     * Cached depth-first list; null means it must be rebuilt.
     */
    private List<Node2> flatChildren;
    /**
     * Links queued until refreshChildren resolves them.
     */
    private final List<LinkNode> pendingReferences = new ArrayList<LinkNode>();
    /**
     * Sorted sets, so duplicates collapse.
     */
    private final Set<String> keywords = new TreeSet<String>();
    private final Set<String> tags = new TreeSet<String>();
    private final List<String> aliases = new ArrayList<String>();
    private final List<String> fieldKeys = new ArrayList<String>();
    private final List<String> fieldLinks = new ArrayList<String>();
    private final List<TreeNode2> methodLinks = new ArrayList<TreeNode2>();
    private final Map<String, Object> symbols = new LinkedHashMap<String, Object>();
    private final GroupRegistry config = new GroupRegistry(null);
    private Info tocEntry;
    private String optionValue;

    protected Topic(String name) {
        this.name = name;
    }

    // ---- topics by name ----

    public static Topic find(String name) {
        // The name is trimmed, so " a " finds the topic registered as "a".
        if (name == null) {
            return null;
        }
        return topics.get(name.trim());
    }

    /**
     * If no topic has this name, creates one under the trimmed name and registers it.
     */
    public static Topic getOrAdd(String name) {
        Topic topic = find(name);
        if (topic == null) {
            topic = new Topic(name.trim());
            register(topic);
        }
        return topic;
    }

    /**
     * Replaces any topic with the same name and moves latestName to this one.
     */
    static void register(Topic topic) {
        topics.put(topic.getName(), topic);
        latestName = topic.getName();
    }

    public static Collection<Topic> getAllTopics() {
        // A read-only view, not a copy, so later registrations appear in it.
        return Collections.unmodifiableCollection(topics.values());
    }

    public static String findLatestName() {
        return latestName;
    }

    /** Reads a topic from its markup; children are groups or links to groups of the topic */
    public static Topic loadTopic(Node root, File file) {
        // The name comes from an attribute, with the file name as fallback. If both are missing,
        // nothing is loaded. Because getOrAdd reuses an existing topic, each scalar attribute is
        // read with the topic's current value as fallback.
        if (root == null) {
            return null;
        }
        String fallback = file == null ? null : file.getName();
        String topicName = root.putAttribute(keys[0], fallback);
        if (topicName == null) {
            return null;
        }
        Topic topic = getOrAdd(topicName);
        topic.file = file;
        topic.title = root.putAttribute(keys[1], topic.title);
        topic.prefix = root.putAttribute(keys[2], topic.prefix);
        topic.sectionName = root.putAttribute(keys[3], topic.sectionName);
        topic.scope = root.putAttribute(keys[4], topic.scope);
        topic.value = root.putAttribute(keys[5], topic.value);
        // Aliases and field names are appended to the lists already held, not replacing them.
        for (Node alias : root.childElementsByName(keys[6])) {
            topic.aliases.add(alias.outerHtml());
        }
        for (Node field : root.childElementsByName(keys[7])) {
            topic.fieldKeys.add(field.putAttribute(keys[0], ""));
        }
        for (Node field : root.childElementsByName(keys[8])) {
            topic.fieldLinks.add(field.putAttribute(keys[0], ""));
        }
        for (Node link : root.childElementsByName(keys[9])) {
            LinkNode.load(topic, link);
        }
        for (Node group : root.childElementsByName(keys[10])) {
            // Group elements without a name are skipped. The title falls back to the group's name.
            String childName = group.putAttribute(keys[0], (String) null);
            if (childName != null) {
                Node2 child = topic.getOrCreateChild(childName);
                child.setTitle(group.putAttribute(keys[1], childName));
            }
        }
        // Set only after the whole markup has been read.
        topic.registered = true;
        return topic;
    }

    // ---- names and texts ----

    public String getName() {
        return name;
    }

    public String getTitle() {
        // The title, prefix and scope each fall back to the topic name when unset.
        return title == null ? name : title;
    }

    public String getLabel() {
        return getTitle();
    }

    public String getValue() {
        return value;
    }

    public String getPrefix() {
        return prefix == null ? name : prefix;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String resolveScope() {
        return scope == null ? name : scope;
    }

    public Icon getIcon() {
        return icon;
    }

    public Workspace getParent() {
        return parent;
    }

    void setParent(Workspace parent) {
        this.parent = parent;
    }

    public boolean isRoot() {
        // True when no workspace has been set as parent.
        return parent == null;
    }

    public boolean isRegistered() {
        return registered;
    }

    /** @return Topic that holds the comments of this topic (the topic itself) */
    public Topic getComments() {
        return comments == null ? this : comments;
    }

    public Info getTocEntry() {
        return tocEntry;
    }

    public GroupRegistry getConfig() {
        return config;
    }

    /**
     * These getters return the held lists themselves, so changes by callers alter the topic.
     */
    public List<String> getAliases() {
        return aliases;
    }

    public Collection<String> getFieldKeys() {
        return fieldKeys;
    }

    public Collection<String> getFieldLinks() {
        return fieldLinks;
    }

    public List<TreeNode2> getMethodLinks() {
        return methodLinks;
    }

    public Object findSymbol(String symbol) {
        return symbols.get(symbol);
    }

    /**
     * Null keywords and tags are ignored.
     */
    public void addKeyword(String keyword) {
        if (keyword != null) {
            keywords.add(keyword);
        }
    }

    public void addTag(String tag) {
        if (tag != null) {
            tags.add(tag);
        }
    }

    public boolean hasTags() {
        return !tags.isEmpty();
    }

    public Set<String> getSortedKeys() {
        // A new set merging both, so a keyword and a tag with the same text appear once.
        Set<String> result = new TreeSet<String>(keywords);
        result.addAll(tags);
        return result;
    }

    public void setOptionValue(String value) {
        this.optionValue = value;
    }

    /** Writes a reference to this topic */
    public void loadFrom(CompactMarkupWriter out, String tag) {
        // Without a tag, the default tag name from keys is used.
        out.putString(tag == null ? keys[11] : tag, name);
    }

    // ---- children ----

    public Node2 getChild(String childName) {
        return childName == null ? null : children.get(childName);
    }

    /** @return Node registered under the name, if it is not a link */
    public Node2 getParent2(String childName) {
        // Returns null both for unknown names and for names bound to a link.
        Node2 child = getChild(childName);
        return child instanceof LinkNode ? null : child;
    }

    /**
     * This method does not call putChild for the new node. The default kind is Control.
     */
    public Node2 getOrCreateChild(String childName) {
        Node2 child = getChild(childName);
        if (child == null) {
            child = new GroupNode2(this, childName, DocKind.Control);
        }
        return child;
    }

    public Node2 getOrCreateTypedChild(String childName, DocKind kind) {
        Node2 child = getChild(childName);
        if (child == null) {
            child = new GroupNode2(this, childName, kind);
        }
        return child;
    }

    public void putChild(String childName, Node2 child) {
        // Ignores null names or nodes. A node under an existing name replaces it.
        if (childName == null || child == null) {
            return;
        }
        children.put(childName, child);
        invalidateFlat();
    }

    public void removeChild(String childName) {
        // The cache is dropped only when something was actually removed.
        if (childName != null && children.remove(childName) != null) {
            invalidateFlat();
        }
    }

    /** Removes the named node and every node below it */
    public void removeChildTree(String childName) {
        // Works depth first. Each sub node is removed under its identifier before the node itself,
        // and the walk uses a copy of the node's child list.
        Node2 child = getChild(childName);
        if (child == null) {
            return;
        }
        for (Node2 sub : new ArrayList<Node2>(child.getChildNodes())) {
            removeChildTree(sub.getIdentifier());
        }
        removeChild(childName);
    }

    public void addChildTo(Node2 parentNode, Node2 child) {
        // The parent adopts the child first, then the child is registered under its identifier.
        parentNode.adopt(child);
        putChild(child.getIdentifier(), child);
    }

    public void addPendingReference(LinkNode link) {
        pendingReferences.add(link);
    }

    /** Resolves the pending links and drops cached lists */
    public void refreshChildren() {
        for (LinkNode link : pendingReferences) {
            // The returned delegate is discarded; the call is made for its resolution of the link.
            link.getDelegate();
        }
        pendingReferences.clear();
        invalidateFlat();
    }

    public void resetNodes() {
        for (Node2 child : children.values()) {
            child.reset();
        }
        invalidateFlat();
    }

    public void invalidateFlat() {
        flatChildren = null;
    }

    /** @return The top nodes: nodes that have no parent */
    public List<Node2> getChildren() {
        // Builds a new list on each call, in registration order.
        List<Node2> result = new ArrayList<Node2>();
        for (Node2 child : children.values()) {
            if (child.getParent() == null) {
                result.add(child);
            }
        }
        return result;
    }

    public List<Node2> getChildNodes() {
        return getChildren();
    }

    public List<Node2> getNodes() {
        return new ArrayList<Node2>(children.values());
    }

    /** @return All nodes of the topic, depth first */
    public List<Node2> getFlatChildren() {
        // The cache is rebuilt only after invalidateFlat. Changes to a node's own child list made
        // without putChild or removeChild leave the old list in place. The cached list itself is
        // returned.
        if (flatChildren == null) {
            List<Node2> result = new ArrayList<Node2>();
            Set<Node2> seen = new HashSet<Node2>();
            for (Node2 child : getChildren()) {
                collectFlat(child, result, seen);
            }
            flatChildren = result;
        }
        return flatChildren;
    }

    private static void collectFlat(Node2 node, List<Node2> result, Set<Node2> seen) {
        // The seen set lists a node reached twice only once and stops loops.
        if (!seen.add(node)) {
            return;
        }
        result.add(node);
        // Links are listed but their targets are not descended into.
        if (node instanceof LinkNode) {
            return;
        }
        for (Node2 child : node.getChildNodes()) {
            collectFlat(child, result, seen);
        }
    }

    public List<Node2> getFilteredChildren(boolean groups, boolean links, boolean leaves) {
        List<Node2> result = new ArrayList<Node2>();
        for (Node2 node : getFlatChildren()) {
            // Links are decided by the links flag before the group test, so a link that is also a
            // group counts as a link.
            boolean keep = node instanceof LinkNode ? links : (node.isGroup() ? groups : leaves);
            if (keep) {
                result.add(node);
            }
        }
        return result;
    }

    public List<Node2> getMarkedNodes() {
        List<Node2> result = new ArrayList<Node2>();
        for (Node2 node : getFlatChildren()) {
            if (node.isMarked()) {
                result.add(node);
            }
        }
        return result;
    }

    /** Computes the scores and spans of all nodes, starting at the top nodes */
    public void normalizeWeights() {
        for (Node2 child : getChildren()) {
            // Each top node starts with these values.
            child.computeScores(0.0, 0.0, 1);
            child.setSpan(1);
        }
    }

    /** @return Name not yet used by a node of this topic */
    public String uniqueName(String base) {
        if (getChild(base) == null) {
            return base;
        }
        // The counter is pre-incremented, so the first candidate is base_2. For example, if "a" is
        // taken the result is "a_2", and if that is taken too, "a_3".
        int counter = 1;
        String candidate;
        do {
            candidate = base + '_' + ++counter;
        } while (getChild(candidate) != null);
        return candidate;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
