/*
 * Keeps an editable in-memory copy of which items (TreeNode6) belong to which groups (TreeNode5),
 * and of each item's per-cell rules, then writes that copy back to the workspace on demand. The
 * constructor snapshots the workspace's root items and groups and builds the membership map in
 * both directions. It then fills one of two rule caches, chosen by EditionConfig.isSecondary().
 * assign, unassign, setCellValue and clearCellValue change only this copy. The aggregate methods
 * read the copy to total a column, and applyResults refreshes the project and then pushes
 * memberships and rules back onto the items.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssignmentIndex{

    private final Workspace project;
    private List<TreeNode6> items = new ArrayList<>();
    /**
     * Each item's list starts with its own getScope() group, followed by its other scopes in the
     * order of groups; every mutator must keep this map and itemsByGroup in step.
     */
    private Map<TreeNode6,List<TreeNode5>> groupsByItem = new HashMap<>();
    private List<TreeNode5> groups = new ArrayList<>();
    private Map<TreeNode5,List<TreeNode6>> itemsByGroup = new HashMap<>();
    /**
     * Filled only outside the secondary edition; each array is indexed by SymbolEntry.getIndex()
     * and sized by EntryRegistry2.count().
     */
    private final Map<TreeNode6,Tier[]> cellValues = new HashMap<>();
    /**
     * Filled only in the secondary edition, with one SnapshotStore per item holding an entry for
     * each Adjustment column of the registry.
     */
    private final Map<TreeNode6,SnapshotStore> cellResults = new HashMap<>();
    private final VersionList columns;

    public AssignmentIndex(Workspace project){
        this.project = project;
        columns = project.getRegistry();
        items.addAll(project.getDocumentList().getRootItems());
        groups.addAll(project.getItemList());
        for(TreeNode6 item:items){
            List<TreeNode5> list = new ArrayList<>();
            list.add(item.getScope());
            Set<TreeNode5> set = item.getScopes();
            for(TreeNode5 group:groups){
                // Skips the primary scope because it was already added first; a null scope set
                // leaves the item with only its primary group.
                if(group != item.getScope() && set != null && set.contains(group)){
                    list.add(group);
                }
            }
            groupsByItem.put(item,list);
        }
        for(TreeNode5 group:groups){
            List<TreeNode6> list = new ArrayList<>();
            for(TreeNode6 item:items){
                if(item.isInScope(group)){
                    list.add(item);
                }
            }
            itemsByGroup.put(group,list);
        }
        // Only one cache is built, so in the other edition getCellValue or getCellResult returns
        // null for every item until a setter fills it.
        if(EditionConfig.isSecondary()) {
            computeResults();
        } else {
            computeValues();
        }
    }

    private void computeValues(){
        int count = EntryRegistry2.count();
        for(TreeNode6 item:items){
            Tier[] values = new Tier[count];
            for(SymbolEntry t:(EntryRegistry2.getEntries())){
                // Assumes every entry index is below count, or the store throws
                // ArrayIndexOutOfBoundsException.
                values[t.getIndex()] = item.getRule(t);
            }
            cellValues.put(item,values);
        }
    }

    private void computeResults(){
        columns.size();
        for(TreeNode6 item:items){
            SnapshotStore results = new SnapshotStore(this.columns);
            for(int col = 0;col < columns.size();col++){
                Adjustment column = columns.get(col);
                Tier entry = item.findRule(column);
                results.setEntry(column,entry);
            }
            cellResults.put(item,results);
        }
    }

    /**
     * Both lists are rebuilt rather than appended to, so assigning an existing pair adds no
     * duplicate. With groups [A,B,C], an item in [B] assigned to B stays [B], and assigned to A it
     * becomes [A,B]. The item and group must have been indexed at construction.
     */
    public void assign(TreeNode6 item,TreeNode5 group){
        List<TreeNode5> itemGroups = groupsByItem.get(item);
        itemGroups = collectGroups(itemGroups,group);
        groupsByItem.put(item,itemGroups);
        List<TreeNode6> groupItems = itemsByGroup.get(group);
        groupItems = collectItems(groupItems,item);
        itemsByGroup.put(group,groupItems);
    }

    /**
     * The result follows the order of the master items list, not the order in which assignments
     * were made.
     */
    private List<TreeNode6> collectItems(List<TreeNode6> original,TreeNode6 item){
        List<TreeNode6> list = new ArrayList<>();
        for(TreeNode6 current:items){
            if(current == item || original.contains(current)){
                list.add(current);
            }
        }
        return list;
    }

    /**
     * The result follows the order of groups, so after an assign the item's primary scope is no
     * longer necessarily first.
     */
    private List<TreeNode5> collectGroups(List<TreeNode5> original,TreeNode5 group){
        List<TreeNode5> list = new ArrayList<>();
        for(TreeNode5 current:groups){
            if(current == group || original.contains(current)){
                list.add(current);
            }
        }
        return list;
    }

    public void unassign(TreeNode6 item,TreeNode5 group){
        // The primary scope can't be removed; other removals edit the stored lists in place, and
        // List.remove drops only the first match.
        if(item.getScope() == group) return;
        List<TreeNode5> itemGroups = groupsByItem.get(item);
        itemGroups.remove(group);
        List<TreeNode6> groupItems = itemsByGroup.get(group);
        groupItems.remove(item);
    }

    public Workspace getProject(){
        return project;
    }

    /**
     * Returns the internal list, so changes made by callers alter the index directly.
     */
    public List<TreeNode6> getItems(){
        return items;
    }

    public List<TreeNode6> getItemsOf(TreeNode5 group){
        return itemsByGroup.get(group);
    }

    public List<TreeNode5> getGroups(){
        return groups;
    }

    public List<TreeNode5> getGroupsOf(TreeNode6 item){
        return groupsByItem.get(item);
    }

    public Tier getCellValue(TreeNode6 item,SymbolEntry t){
        Tier[] values = cellValues.get(item);
        // Null when the item has no cached array; the entry's index must fit the array.
        return values == null ? null : values[t.getIndex()];
    }

    public Quantity aggregateGroup(TreeNode5 group,SymbolEntry t){
        return aggregate(t,itemsByGroup.get(group));
    }

    public Quantity aggregateAll(SymbolEntry t){
        return aggregate(t,items);
    }

    /**
     * In fast mode the effective values are folded together with Quantity.max, otherwise their
     * doubles are summed. Items for which hasValue is true are skipped, as are cells holding no
     * tier.
     */
    private Quantity aggregate(SymbolEntry t,List<TreeNode6> items){
        if(project.isFastMode()){
            Quantity result = Quantity.blank();
            for(TreeNode6 item:items){
                if(hasValue(item,t)) continue;
                Tier entry = getCellValue(item,t);
                if(entry != null){
                    Quantity effective = entry.effectiveValue();
                    result = Quantity.max(this.project,result,effective);
                }
            }
            return result;
        } else{
            double sum = 0.0;
            for(TreeNode6 item:items){
                if(hasValue(item,t)) continue;
                Tier entry = getCellValue(item,t);
                if(entry != null){
                    Quantity effective = entry.effectiveValue();
                    sum += effective.getDoubleValue();
                }
            }
            // A zero total yields a blank quantity, so cells of 2.5 and -2.5 produce blank rather
            // than 0.
            return sum == 0.0 ? Quantity.blank() : Quantity.fromDouble(this.project,sum);
        }
    }

    public void setCellValue(TreeNode6 metier,SymbolEntry t,Tier value){
        if(! metier.isEditable()) return;
        Tier[] values = cellValues.get(metier);
        // The array is created on first write, for example in the secondary edition where
        // computeValues never ran; non-editable items are ignored silently.
        if(values == null){
            values = new Tier[EntryRegistry2.count()];
            cellValues.put(metier,values);
        }
        values[t.getIndex()] = value;
    }

    public void clearCellValue(TreeNode6 metier,SymbolEntry t){
        if(! metier.isEditable()) return;
        Tier[] values = cellValues.get(metier);
        // Unlike setCellValue, this creates no array, so clearing a cell of an item without one
        // does nothing.
        if(values != null){
            values[t.getIndex()] = null;
        }
    }

    public Tier getCellResult(TreeNode6 metier,Adjustment h){
        SnapshotStore results = cellResults.get(metier);
        return results == null ? null : results.getEntry(h);
    }

    public Quantity aggregateAll(Adjustment column){
        return aggregate(column,items);
    }

    /**
     * Uses the same two strategies as the SymbolEntry overload but reads cellResults. The skip
     * test always uses getNullEntry whatever the column; in the secondary edition with no
     * setCellValue calls, cellValues is empty and nothing is skipped.
     */
    private Quantity aggregate(Adjustment column,List<TreeNode6> items){
        if(project.isFastMode()){
            Quantity result = Quantity.blank();
            for(TreeNode6 item:items){
                if(hasValue(item,EntryRegistry2.getNullEntry())) continue;
                Tier entry = getCellResult(item,column);
                if(entry != null){
                    Quantity effective = entry.effectiveValue();
                    result = Quantity.max(this.project,result,effective);
                }
            }
            return result;
        } else{
            double sum = 0.0;
            for(TreeNode6 item:items){
                if(hasValue(item,EntryRegistry2.getNullEntry())) continue;
                Tier entry = getCellResult(item,column);
                if(entry != null){
                    Quantity effective = entry.effectiveValue();
                    sum += effective.getDoubleValue();
                }
            }
            return sum == 0.0 ? Quantity.blank() : Quantity.fromDouble(this.project,sum);
        }
    }

    public boolean hasValue(TreeNode6 item,SymbolEntry t){
        Tier value = getCellValue(item,t);
        // True only when the cell holds a tier whose effective value Quantity.isEmptyQuantity
        // accepts; a missing cell gives false.
        return value != null && Quantity.isEmptyQuantity(value.effectiveValue());
    }

    /**
     * The project is refreshed before anything is written. Each item's group list then becomes its
     * scopes, and its rules are copied back from the cache: a null cell removes the handle or sets
     * a null rule.
     */
    public void applyResults(){
        project.refreshAll();
        for(TreeNode6 item:items){
            item.setScopes(groupsByItem.get(item));
            if(EditionConfig.isSecondary()) {
                SnapshotStore results = cellResults.get(item);
                if(results == null) break;
                for(Adjustment column:columns.getItems()){
                    Tier entry = results.getEntry(column);
                    if(entry == null){
                        item.removeHandle(column);
                    } else{
                        item.setRuleForHandle(column,entry);
                    }
                }
            } else{
                Tier[] values = cellValues.get(item);
                if(values == null) break;
                for(SymbolEntry t:(EntryRegistry2.getEntries())){
                    Tier nt = values[t.getIndex()];
                    if(nt == null){
                        item.setRule(t,(Tier)null);
                    } else{
                        item.setRule(t,nt);
                    }
                }
            }
        }
    }
}
