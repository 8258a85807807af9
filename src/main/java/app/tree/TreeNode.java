/*
 * Tree node of two kinds: a leaf built with a style and label has no child list, while a branch
 * built with the no-argument constructor has an empty mutable list and no style or label.
 * BoardPrinter reads these fields to write nodes and their children.
 */
package app.tree;

import java.awt.Color;
import java.util.ArrayList;

public class TreeNode {
    private final CellStyle2 style;
    private final ArrayList<TreeNode> children;
    private Color color;
    private final String label;
    private static String key;

    public static String getKey() {
	return key;
    }

    /**
     * Only branch nodes have a list, so the node must come from the no-argument constructor.
     */
    public void addChild(TreeNode node) {
	children.add(node);
    }

    public TreeNode(CellStyle2 style, String label) {
	this.style = style;
	this.label = label;
	this.children = null;
    }

    public TreeNode() {
	this.style = null;
	this.label = null;
	this.children = new ArrayList<TreeNode>();
    }

    public CellStyle2 getStyle() {
	return style;
    }

    public Color getColor() {
	return color;
    }

    public String getLabel() {
	return label;
    }

    public ArrayList<TreeNode> getChildren() {
	return children;
    }

    /**
     * Returns the label, which is null for branch nodes.
     */
    public String toString() {
	return label;
    }
}
