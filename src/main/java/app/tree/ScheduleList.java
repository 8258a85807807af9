/*
 * Keeps a workspace's schedule entries and moves them to and from markup. load turns matching
 * child nodes into ScheduleEntry objects through ScheduleEntry.load and appends them. save writes
 * all entries inside one group, and find picks the entry for a record and an asset. The workspace
 * given at construction is handed to every loaded entry and used for error reports.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class ScheduleList 
{

    private final Workspace context;
    /**
     * Live list shared by getEntries, add, load, save and find; it keeps insertion order and does
     * not check for nulls or duplicates.
     */
    private final List<ScheduleEntry> entries = new ArrayList();
    private final List<ScheduleEntry> secondaryEntries = new ArrayList();
    private static final String keys[];

    // decodes the packed string table, stored in two parts
    static
    {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0018';
        int pos = -1;
        int seed = 70;
        boolean lastPart = false;
        while(true)
        {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch(index % 7)
                {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 23;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 117;
                    break;
                }
                chars[index] = (char)(chars[index] ^ (seed ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            if((pos += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if(lastPart)
                break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\t';
            pos = -1;
            seed = 39;
            lastPart = true;
        }
        keys = decoded;
    }

    public ScheduleList(Workspace workspace)
    {
        context = workspace;
    }

    /**
     * Returns the list itself, so a caller's changes show up in later save and find calls.
     */
    public List<ScheduleEntry> getEntries()
    {
        return entries;
    }

    public void add(ScheduleEntry scheduleitem)
    {
        entries.add(scheduleitem);
    }

    public void save(CompactMarkupWriter xmlwriter, boolean flag)
    {
        // With no entries nothing is written, not even an empty group.
        if(entries.isEmpty())
            return;
        xmlwriter.beginGroup(keys[2]);
        // A failure in any entry ends the loop and is reported against the workspace, but the
        // writeComment call after the try still runs.
        try
        {
            for(ScheduleEntry scheduleitem : entries)
                scheduleitem.save(xmlwriter, flag);

        }
        catch(Exception exception)
        {
            ErrorDialogs.reportErrorFor(context, keys[1], (Throwable)exception);
        }
        xmlwriter.writeComment(keys[1]);
    }

    public void load(Node node)
    {
        // In a trial edition nothing is loaded and the list stays as it was.
        if(EditionConfig.isTrial())
            return;
        if(node == null)
            return;
        // Entries are appended without clearing the list, so loading twice adds them twice;
        // children that ScheduleEntry.load rejects with null are dropped.
        for(Node node1 : node.childElementsByName(keys[3]))
        {
            ScheduleEntry scheduleitem = ScheduleEntry.load(node1, context);
            if(scheduleitem != null)
                entries.add(scheduleitem);
        }
    }

    public ScheduleEntry find(TreeNode6 targetrecord, Asset job)
    {
        if(targetrecord == null)
            return null;
        if(job == null)
            return null;
        for(ScheduleEntry scheduleitem : entries)
        {
            if(scheduleitem.getProfile() == null)
                continue;
            // Logs a line when an entry's profile is a different object that still passes
            // isDescendantOf(job); the search goes on either way.
            if(scheduleitem.getProfile() != job && scheduleitem.getProfile().isDescendantOf(job))
                AppLog.printLine(keys[0]);
            // The record must be the very same object as the entry's, while the asset only has to
            // pass isDescendantOf(job); the first such entry in list order wins.
            if(targetrecord == scheduleitem.run() && scheduleitem.getProfile().isDescendantOf(job))
                return scheduleitem;
        }
        return null;
    }

    public boolean isEmpty()
    {
        return entries.isEmpty();
    }
}
