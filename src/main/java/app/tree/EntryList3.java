/*
 * Groups Cell3 entries into PxBundle groups, and the constructor's element names set three flags
 * that choose whether key, other key and value type must match. Entries without a value type are
 * dropped before any grouping. A group whose own value type is null never matches when value type
 * is among the compared fields. An entry that matches no group opens a new group at the end of the
 * list returned by getEntries.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class EntryList3 {

    private boolean bitFour;
    private boolean bitTwo;
    private boolean bitOne;
    private final Workspace owner;
    private final List<PxBundle> entries = new ArrayList<>();

    public EntryList3(Workspace owner, List<String> elements) {
        this.owner = owner;
        // Each name sets at most one flag, taken from the first branch it matches; other names are
        // ignored.
        for (final String pxElement : elements) {
            if ("".equalsIgnoreCase(pxElement)) {
                bitFour = true;
            } else if ("".equalsIgnoreCase(pxElement)) {
                bitTwo = true;
            } else if ("".equalsIgnoreCase(pxElement)) {
                bitOne = true;
            }
        }
    }

    public void addEntry(Cell3 entry) {
        // A dropped entry leaves every group unchanged and creates no new group.
        if (entry.getValueType() == null) {
            return;
        }
        // Mask bits: 4 compares getKey, 2 getOtherKey, 1 getValueType; e.g. flags two and one give
        // 3, so other key and value type must both match.
        int keep = 0;
        if (bitFour) {
            keep += 0x04;
        }
        if (bitTwo) {
            keep += 0x02;
        }
        if (bitOne) {
            keep += 0x01;
        }
        for (PxBundle grp : entries) {
            // Read once per group; the null checks below make a group with no value type fail
            // every comparison that includes value type.
            Asset grpVal = grp.getValueType();
            switch (keep) {
                // With no flags set, every entry joins the first group, so at most one group ever
                // exists.
                case 0:
                    grp.addPx(entry);
                    return;
                case 1:
                    if (grpVal != null && grpVal.equals(entry.getValueType())) {
                        grp.addPx(entry);
                        return;
                    }
                    break;
                case 2:
                    if (grp.getOtherKey().equals(entry.getOtherKey())) {
                        grp.addPx(entry);
                        return;
                    }
                    break;
                case 3:
                    if (grp.getOtherKey().equals(entry.getOtherKey())
                            && grpVal != null && grpVal.equals(entry.getValueType())) {
                        grp.addPx(entry);
                        return;
                    }
                    break;
                case 4:
                    if (grp.getKey().equals(entry.getKey())) {
                        grp.addPx(entry);
                        return;
                    }
                    break;
                case 5:
                    if (grp.getKey().equals(entry.getKey())
                            && grpVal != null && grpVal.equals(entry.getValueType())) {
                        grp.addPx(entry);
                        return;
                    }
                    break;
                case 6:
                    if (grp.getKey().equals(entry.getKey())
                            && grp.getOtherKey().equals(entry.getOtherKey())) {
                        grp.addPx(entry);
                        return;
                    }
                    break;
                case 7:
                    if (grp.getKey().equals(entry.getKey())
                            && grp.getOtherKey().equals(entry.getOtherKey())
                            && grpVal != null && grpVal.equals(entry.getValueType())) {
                        grp.addPx(entry);
                        return;
                    }
                    break;
            }
        }
        // The new group is built from this entry, then also receives it through addPx, and goes
        // after all existing groups.
        PxBundle target = new PxBundle(owner, entry);
        target.addPx(entry);
        entries.add(target);
    }

    public List<PxBundle> getEntries() {
        return entries;
    }
}
