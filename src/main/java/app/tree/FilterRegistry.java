package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Service responsible for managing filters.
 */
public class FilterRegistry {
    private final Workspace host;
    private List<ItemFilter2> filters;
    private ItemFilter2 rootFilter;
    private List<ItemFilter2> extraFilters;

    /**
     * Constructor is package private.
     *
     * @param workspace Instance of Workspace
     */
    FilterRegistry(Workspace workspace) {
        this.filters = new ArrayList<>();
        this.extraFilters = new ArrayList<>();
        this.host = workspace;
    }

    /**
     * @return The root filter containing all of the items in the tree.
     */
    public ItemFilter2 getRoot() {
        if (rootFilter == null) {
            ModuleTree moduleTree = this.host.getItemStore();
            rootFilter = new ItemFilter2(moduleTree, "*");
            rootFilter.freeze();
        }
        rootFilter.resetSelection();
        return rootFilter;
    }

    /**
     * @return List of filters
     */
    public List<ItemFilter2> getFilters() {
        return this.filters;
    }

    /**
     * Find filter.
     *
     * @param filterName Name
     * @return Filter
     */
    public ItemFilter2 findFilter(String filterName) {
        int[] guard = TreeNode5.getGuard();
        Iterator<ItemFilter2> iterator = filters.iterator();
        while (iterator.hasNext()) {
            ItemFilter2 filter = iterator.next();
            if (filter.getName().equals(filterName)) {
                return filter;
            }
            if (guard == null) {
                break;
            }
        }
        return null;
    }

    /**
     * Replace a filter with the same name.
     *
     * @param filter New filter
     */
    public void replaceFilter(ItemFilter2 filter) {
        int[] guard = TreeNode5.getGuard();
        List<ItemFilter2> matches = new ArrayList<>();
        Iterator<ItemFilter2> iterator = filters.iterator();
        while (iterator.hasNext()) {
            ItemFilter2 itemFilter2 = iterator.next();
            boolean exists = itemFilter2.getName().equals(filter.getName());
            if (guard == null) {
                return;
            }
            if (exists) {
                matches.add(itemFilter2);
            }
        }
        filters.removeAll(matches);
        filters.add(filter);
    }

    /**
     * Deselect an item in all filters.
     *
     * @param treeNode Instance of TreeNode5
     */
    public void deselectItem(TreeNode5 treeNode) {
        int[] guard = TreeNode5.getGuard();
        Iterator<ItemFilter2> iterator = filters.iterator();
        while (iterator.hasNext()) {
            ItemFilter2 itemFilter2 = iterator.next();
            itemFilter2.setSelected(treeNode, Boolean.valueOf(false));
            if (guard == null) {
                break;
            }
        }
    }
}
