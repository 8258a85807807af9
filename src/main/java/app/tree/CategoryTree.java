/*
 * Builds a fixed JTree whose root holds three category nodes, each listing the AccessFlag values
 * mapped to it in a static table. The static initializer fills the label array, creates the three
 * category nodes and maps each one to its list of values. Because class initialization finishes
 * before any constructor runs, the static buildTree can use those fields inside super(...). Each
 * instance keeps its own mutable selection set, which package helpers expose to collaborators in
 * app.tree.
 */
package app.tree;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * Tree used to choose values grouped into three categories.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CategoryTree extends JTree {

    /**
     * Creates a new {@code CategoryTree}.
     *
     * @param selected the initially-selected values
     */
    public CategoryTree(Set<AccessFlag> selected) {
        // buildTree has to be static because it runs before the instance exists.
        super(buildTree());

        // Row 0 is the root, so expanding it shows the three categories while their values stay
        // collapsed.
        expandRow(0);

        setCellRenderer(new KindRenderer(this));
        addTreeSelectionListener(new CategorySelectionListener(this, null));
        addTreeWillExpandListener(new RootCollapseGuard());
        setBackground(Color.WHITE);

        // The caller's set is copied, so later edits to the selection do not change it.
        this.selected = new HashSet<>(selected);
        // An empty starting selection means everything is selected: passing an empty set yields a
        // set holding every AccessFlag constant.
        if (this.selected.isEmpty()) {
            Collections.addAll(this.selected, AccessFlag.values());
        }
    }

    // This is the live selection, and getSelected and selectedOf both return this same instance.
    private final Set<AccessFlag> selected;

    private final static GroupNode firstCategory;
    private final static GroupNode secondCategory;
    private final static GroupNode thirdCategory;

    // The category nodes are the keys, so buildCategoryNode must be given these exact instances.
    private final static Map<GroupNode, List<AccessFlag>> categoryValues;

    private static DefaultMutableTreeNode buildTree() {
        var rootNode = new DefaultMutableTreeNode(Messages.applyCase(texts[0], TextCase.Sentence));

        // The order of these calls fixes the row order under the root.
        rootNode.add(buildCategoryNode(firstCategory));
        rootNode.add(buildCategoryNode(secondCategory));
        rootNode.add(buildCategoryNode(thirdCategory));

        return rootNode;
    }

    // This adds one leaf per mapped value, in list order. A group with no entry in the map makes
    // get return null and the loop throw NullPointerException.
    private static MutableTreeNode buildCategoryNode(GroupNode group) {
        boolean secondary = FlowGuard.secondary();
        var cat = new DefaultMutableTreeNode(group);
        for (AccessFlag value : categoryValues.get(group)) {
            if (secondary) return cat;
            cat.add(new DefaultMutableTreeNode(value));
            if (secondary) break;
        }

        return cat;
    }

    /**
     * Gets the set of currently-selected values.
     *
     * @return the set of currently-selected values
     */
    public Set<AccessFlag> getSelected() {
        return selected;
    }

    static Map categoryMap() {
        return categoryValues;
    }

    static Set selectedOf(CategoryTree tree) {
        return tree.selected;
    }


    // Decodes the obfuscated string table: two packed blobs of length-prefixed
    // chunks, each blob with its own key.
    static {
        // There are four slots, and count grows once per chunk, so a fifth chunk would overflow
        // the array.
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 6;
        // pos starts one before the data because every pass first steps over a length character.
        int pos = -1;
        int key = 123;
        boolean secondBlob = false;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles every seven characters, and each char is XORed with key^mask.
                switch (j % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 46;
                        break;
                    default:
                        mask = 76;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // When data remains, the char at pos gives the next chunk's length. For example, a
            // 6-char chunk read from 0 ends at 6, charAt(6) gives the next length, and pos++
            // starts that chunk at 7.
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            // After the first blob, the state resets for the second blob with its own first length
            // and key.
            packed = "";
            packedLength = packed.length();
            chunkLength = 14;
            pos = -1;
            key = 102;
            secondBlob = true;
        }
        texts = decoded;

        // texts[3], texts[1] and texts[2] label the categories in that order, and texts[0] is the
        // root label.
        firstCategory = new GroupNode(CategoryTree.texts[3]);
        secondCategory = new GroupNode(CategoryTree.texts[1]);
        thirdCategory = new GroupNode(CategoryTree.texts[2]);

        categoryValues = new HashMap<>();
        categoryValues.put(firstCategory, AccessFlag.firstGroup());
        categoryValues.put(secondCategory, AccessFlag.secondGroup());
        categoryValues.put(thirdCategory, AccessFlag.thirdGroup());
    }

    private final static String[] texts;

}
