/*
 * Returns, as a Measure, how many scheduled dates of an asset fall within the 365 days ending at a
 * period's date, using the schedule entry from the workspace's job runner. A cache keyed by kind,
 * then asset, then period is checked first.
 */
package app.tree;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageCounter {

    private final Workspace context;
    private Map<TreeNode6, Map<Asset, Map<TreeNode4, Measure>>> cache = new HashMap<>();

    public UsageCounter(Workspace ctx) {
        this.context = ctx;
    }

    public Measure getRecentCount(TreeNode6 d, Asset asset, TreeNode4 p) {
        Measure cached = findCached(d, asset, p);
        if (cached != null) return cached;

        // A period without a date, a missing schedule entry or an empty date list gives null
        // rather than a count.
        if (p.getDate() == null) return null;

        ScheduleEntry entry = context.getJobRunner().getScheduleEntry(d, asset);
        if (entry == null) return null;

        List<LocalDate> dates = entry.getDates();
        if (dates.isEmpty()) return null;

        int matchCount = 0;
        long endDay = p.getDate().toEpochDay();
        // The window is (endDay - 365, endDay]: for an end of day 1000, days 636 through 1000
        // count and day 635 does not.
        long startDay = endDay - 365;
        for (LocalDate date : dates) {
            long epochDay = date.toEpochDay();
            if (epochDay > startDay && epochDay <= endDay) matchCount++;
        }

        // Zero matches report 1.0 rather than 0.
        return (matchCount == 0) ? Measure.of(1.0) : Measure.of((double) matchCount);
    }

    private Measure findCached(TreeNode6 d, Asset asset, TreeNode4 p) {
        // A null period is looked up as TreeNode4.NONE.
        if (p == null) p = TreeNode4.NONE;
        Map<Asset, Map<TreeNode4, Measure>> assetMap = cache.get(d);
        if (assetMap == null) return null;
        Map<TreeNode4, Measure> periodMap = assetMap.get(asset);
        if (periodMap == null) return null;
        return periodMap.get(p);
    }
}
