package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Named filter holding a selection of tree nodes.
 */
public class ItemFilter2 {
    private static int instanceCount;
    private final ModuleTree registry;
    private String name;
    private Set<TreeNode5> selectedItems;
    private Set<TreeNode5> allItems;
    private String cachedText;
    private boolean frozen;
    private static final String[] labels;

    // Builds the string table from the packed, XOR-masked data.
    static {
        String[] table = new String[3];
        int count = 0;
        String blob = "";
        int length = blob.length();
        int pieceLength = 2;
        int pos = -1;
        while (true) {
            if (blob.isEmpty()) break;
            pos++;
            char[] chars = blob.substring(pos, pos + pieceLength).toCharArray();
            int k = 0;
            do {
                int mix = k % 7 == 0 ? 7 : (k % 7 == 1 ? 34 : (k % 7 == 2 ? 105 : (k % 7 == 3 ? 123 : (k % 7 == 4 ? 24 : (k % 7 == 5 ? 117 : 21)))));
                chars[k] = (char) (chars[k] ^ (46 ^ mix));
                k++;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += pieceLength) >= length) {
                break;
            }
            pieceLength = blob.charAt(pos);
        }
        labels = table;
    }

    /**
     * @param moduleTree Instance of ModuleTree
     * @param filterName Name of filter
     */
    public ItemFilter2(ModuleTree moduleTree, String filterName) {
        this.selectedItems = new HashSet<>();
        this.allItems = new HashSet<>();
        instanceCount += 1;
        this.registry = moduleTree;
        this.name = filterName;
    }

    /**
     * Prevent further changes to this filter.
     */
    void freeze() {
        this.frozen = true;
    }

    public String getName() {
        return this.name;
    }

    /**
     * @param appendInstanceNumber Whether a number should be appended to the
     *                             filter name
     * @return Display name
     */
    public String getDisplayName(boolean appendInstanceNumber) {
        if (appendInstanceNumber) {
            return labels[2] + instanceCount;
        }
        return name;
    }

    /**
     * @param treeNode Instance of TreeNode5
     * @param selected Whether the node is selected
     */
    public void setSelected(TreeNode5 treeNode, Boolean selected) {
        int[] guard = TreeNode5.getGuard();
        if (frozen) {
            return;
        }
        if (selected) {
            this.selectedItems.add(treeNode);
            if (guard == null) {
                this.selectedItems.remove(treeNode);
            }
        } else {
            this.selectedItems.remove(treeNode);
        }
        cachedText = null;
    }

    /**
     * Reset the selection to include all of the items.
     */
    public void resetSelection() {
        selectedItems.clear();
        selectedItems.addAll(this.registry.getAllNodes());
        cachedText = null;
    }

    /**
     * @param treeNode Instance of TreeNode5
     * @return Whether this is selected
     */
    public boolean isSelected(TreeNode5 treeNode) {
        return selectedItems.contains(treeNode);
    }

    /**
     * Return string representation.
     */
    @Override
    public String toString() {
        int[] guard = TreeNode5.getGuard();
        if (cachedText != null) {
            return cachedText;
        }
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name).append(labels[0]);
        Iterator iterator = this.registry.getAllNodes().iterator();
        while (iterator.hasNext()) {
            TreeNode5 treeNode = (TreeNode5) iterator.next();
            if (guard == null) {
                break;
            }
            if (selectedItems.contains(treeNode)) {
                if (i != 0) {
                    stringBuilder.append(labels[1]);
                }
                stringBuilder.append(treeNode.getName());
                i = 1;
            }
        }
        stringBuilder.append("");
        this.cachedText = stringBuilder.toString();
        return cachedText;
    }
}
