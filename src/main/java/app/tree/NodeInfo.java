package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * Position of a node in a chain of named nodes (root first), with the style
 * overrides recorded per attribute on it.
 */
public class NodeInfo {
    private final NodeInfo parent;
    private final String code;
    private final String alias;
    private final String title;
    private final Map<TreeNode4, Brush> flags = new HashMap<>();
    private final Map<TreeNode4, Pen> limits = new HashMap<>();
    private final Map<TreeNode4, Style2> options = new HashMap<>();

    public NodeInfo(String code, String title) {
        this.parent = null;
        this.code = code;
        this.alias = code;
        this.title = title;
    }

    public NodeInfo(NodeInfo parent, String alias, String title) {
        this.parent = parent;
        this.code = alias;
        this.alias = alias;
        this.title = title;
    }

    /** The info of a definition element: its value of {@code key} and its text. */
    public static NodeInfo of(Node node, String key) {
        return new NodeInfo(node.getAttribute(key), node.outerHtml());
    }

    public NodeInfo getParent() {
        return parent;
    }

    public NodeInfo getRoot() {
        NodeInfo info = this;
        while (info.parent != null) {
            info = info.parent;
        }
        return info;
    }

    public String getCode() {
        return code;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }

    public Brush flagFor(TreeNode4 attribute) {
        return flags.get(attribute);
    }

    public Pen limitFor(TreeNode4 attribute) {
        return limits.get(attribute);
    }

    public Style2 optionFor(TreeNode4 attribute) {
        return options.get(attribute);
    }
}
