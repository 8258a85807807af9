/*
 * Provides a list view over the project's items and the display text for each item. The
 * constructor loads the items once, and they are not reloaded afterwards, so later reads see that
 * same list. The title comes from looking up a label key that a static initializer builds when the
 * class is first loaded.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class ItemList extends AbstractListView {
    /** Items loaded from the project's source. */
    private final List<ModelEntity> items;

    /**
     * Package-private, so only code in app.tree can create the view.
     */
    ItemList(ProjectContext2 project) {
        super(project.getContext());
        // The source is read from the project itself, so the loaded items always match the
        // project's own source at the time of construction.
        this.items = project.loadItems(project.getSource());
    }

    @Override
    public String title() {
        return Messages.lookup(LABEL);
    }

    @Override
    public int itemCount() {
        return this.items.size();
    }

    @Override
    public List<ModelEntity> copyItems() {
        // Builds a new list with room for exactly the current items, so a caller that adds or
        // removes entries leaves the view's own list unchanged.
        List<ModelEntity> copy = new ArrayList<ModelEntity>(this.items.size());
        copy.addAll(this.items);
        return copy;
    }

    @Override
    String toText(Object value) {
        // Model entities show their title, and any other value falls back to its toString text.
        if (value instanceof ModelEntity) return ((ModelEntity) value).getTitle();
        return value.toString();
    }

    private static final String LABEL;

    // Decodes the obfuscated label key.
    static {
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (i % 7) {
                case 0: mask = 40; break;
                case 1: mask = 56; break;
                case 2: mask = 43; break;
                case 3: mask = 24; break;
                case 4: mask = 74; break;
                case 5: mask = 49; break;
                default: mask = 20; break;
            }
            // Each char is XORed with 41 ^ mask, where the mask cycles through seven values by
            // index; for example index 8 gives i % 7 = 1, so mask 56 and an XOR with 41 ^ 56 = 17.
            chars[i] = (char) (chars[i] ^ (41 ^ mask));
            i++;
        } while (i < chars.length);
        // Interning lets lookups compare this key by reference as well as by value.
        LABEL = new String(chars).intern();
    }
}
