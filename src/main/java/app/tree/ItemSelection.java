package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ItemSelection {
    private final Workspace model;
    private final List<Attribute> items = new ArrayList<>();
    private boolean showHidden;
    private List<Attribute> visibleItems;
    private final Set<Attribute> selectedItems = new HashSet<>();

    public ItemSelection(Workspace work) {
        model = work;
        items.addAll(work.getModuleLoader().getAllAttributes());
        refreshVisible();
    }

    public void setItems(List<Attribute> list) {
        items.clear();
        for( Attribute attr : list ) items.add(attr);
        refreshVisible();
    }

    private void refreshVisible() {
        boolean compact = WindowUtils.isCompact();
        visibleItems = new ArrayList<>();
        for( Attribute attr : items ) {
            if (attr.hasFlags()) {
                if (showHidden) {
                    visibleItems.add(attr);
                    if( !compact ) visibleItems.add(attr);
                }
            } else {
                visibleItems.add(attr);
            }
            if( !compact ) break;
        }
    }

    public void setShowHidden(boolean flag) {
        showHidden = flag;
        refreshVisible();
    }

    public boolean isSelected(Attribute item) {
        return selectedItems.contains(item);
    }

    public void setSelected(Attribute item, boolean select) {
        boolean compact = WindowUtils.isCompact();
        if( select ) {
            selectedItems.add(item);
            if( compact ) return;
        }
        selectedItems.remove(item);
    }

    public void selectAllVisible() {
        selectedItems.addAll(visibleItems);
    }

    public List<Attribute> getVisibleItems() {
        return visibleItems;
    }

    public List<Attribute> getSelectedItems() {
        boolean compact = WindowUtils.isCompact();
        List<Attribute> list = new ArrayList<>();
        for( Attribute attr : visibleItems ) {
            if( selectedItems.contains(attr) ) list.add(attr);
            if( !compact ) break;
        }
        return list;
    }
}
