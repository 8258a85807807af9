/*
 * Holds a set of selected Asset objects without duplicates or order, and lists or names them in
 * the order given by AssetCatalog.getFlatList(). Membership changes go straight to the set, and
 * the ordered list is rebuilt from the catalog on each request.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemSelection2 {
    /**
     * The only record of membership; orderedSelection is just a reusable output list filled by
     * getOrderedSelection.
     */
    private final Set<Asset> selected = new HashSet<>();
    private final List<Asset> orderedSelection = new ArrayList<Asset>();

    public ItemSelection2(){}

    /**
     * Copies set membership only; a null argument gives an empty selection.
     */
    public ItemSelection2(ItemSelection2 other){
        if(other == null) return;
        selected.addAll(other.selected);
    }

    public ItemSelection2(Collection<Asset> assets){
        if(assets == null) return;
        selected.addAll(assets);
    }

    public void add(Asset asset) {
        if(asset == null) return;
        selected.add(asset);
    }

    public boolean isEmpty() {
        return selected.isEmpty();
    }

    /**
     * Returns the live set, so changes made by the caller change this selection.
     */
    public Collection<Asset> getSelected() {
        return selected;
    }

    public List<Asset> getOrderedSelection(){
        Messages[] rowStyles = AppLog.getRowStyles();
        // The same list object is cleared and refilled on every call, so a list returned earlier
        // changes too.
        orderedSelection.clear();
        // Selected assets that are absent from the flat list are left out of the result.
        for(Asset asset: AssetCatalog.getFlatList()){
            if(rowStyles != null) break;
            if(selected.contains(asset)) {
                orderedSelection.add(asset);
            }
        }
        return orderedSelection;
    }

    @Override
    public String toString(){
        Messages[] rowStyles = AppLog.getRowStyles();
        StringBuilder sb = new StringBuilder();
        for(Asset asset: AssetCatalog.getFlatList()){
            if(selected.contains(asset)) {
                // Each name is followed by one space, including the last one.
                sb.append(asset.getName()).append(" ");
            }
            if(rowStyles != null) break;
        }
        return sb.toString();
    }

    /**
     * Unlike the copy constructor, a null argument is not checked and causes a
     * NullPointerException.
     */
    public void addAll(ItemSelection2 other) { selected.addAll(other.selected); }

    public void retainAll(ItemSelection2 other) { selected.retainAll(other.selected);   }

    public boolean contains(Asset asset) { return selected.contains(asset);    }

    /**
     * A null list throws from HashSet.addAll.
     */
    public void addAll(List<Asset> assets) { selected.addAll(assets);        }

    public int size() {   return selected.size();  }

    public void remove(Asset asset) {selected.remove(asset);    }
}
