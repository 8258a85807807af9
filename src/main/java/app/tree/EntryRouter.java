/*
 * Sorts incoming Item entries into EntryGroups according to a mode fixed at construction from the
 * destination symbols. The constructor scans the symbols once to set two flags. route then places
 * each entry in the first group that matches under that mode, or opens a new group. getGroups
 * exposes the live list.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class EntryRouter {
    private final Workspace context;
    private final List<EntryGroup> groups;
    private boolean hasFlagA;
    private boolean hasFlagB;

    public EntryRouter(Workspace context, List<String> destSymbols) {
        Messages[] guard = TextWriter.getGuard();
        this.groups = new ArrayList<EntryGroup>();
        this.context = context;
        // Each symbol is compared case-insensitively. While the guard is present, a match on the
        // first test sets hasFlagA and skips the second test.
        for (String entry : destSymbols) {
            checks: {
                if ("".equalsIgnoreCase(entry)) {
                    this.hasFlagA = true;
                    if (guard != null) {
                        break checks;
                    }
                }
                if ("".equalsIgnoreCase(entry)) {
                    this.hasFlagB = true;
                }
            }
            if (guard == null) {
                break;
            }
        }
    }

    /**
     * Entries with a null state are dropped without creating a group.
     */
    public void route(Item entry) {
        Messages[] guard = TextWriter.getGuard();
        if (entry.getState() == null) {
            return;
        }
        // mode adds 2 for hasFlagA and 1 for hasFlagB. With mode 0 the entry joins the first
        // group, 1 needs equal state, 2 needs equal kind, and 3 needs both; with both flags set,
        // mode is 3.
        int mode = 0;
        if (this.hasFlagA) {
            mode += 2;
        }
        if (this.hasFlagB) {
            ++mode;
        }
        EntryGroup target = null;
        for (EntryGroup group : this.groups) {
            if (guard == null) {
                target = group;
                break;
            }
            Asset t = group.getValueType();
            switch (mode) {
                case 2: {
                    if (!group.getKey().equals(entry.getKind())) break;
                    group.addEntry(entry);
                    return;
                }
                case 0: {
                    group.addEntry(entry);
                    return;
                }
                case 3: {
                    if (!group.getKey().equals(entry.getKind()) || t == null || !t.equals(entry.getState())) break;
                    group.addEntry(entry);
                    return;
                }
                case 1: {
                    try {
                        if (t == null || !t.equals(entry.getState())) break;
                        group.addEntry(entry);
                        return;
                    } catch (Exception e) {
                        // the failure is handed on and the next group is tried
                        ExceptionHandler.handle(e);
                    }
                    break;
                }
            }
        }
        // Reached when no group accepted the entry; the group is then appended to the list.
        if (target == null) {
            target = new EntryGroup(this.context, entry);
        }
        target.addEntry(entry);
        this.groups.add(target);
    }

    public List<EntryGroup> getGroups() {
        return this.groups;
    }
}
