package app.tree;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduleEntry 
{

    private final Workspace context;
    private TreeNode6 identity;
    private Asset profile;
    private final List<LocalDate> dates = new ArrayList();
    private static final String keys[];

    // decodes the packed string table, stored in two parts
    static
    {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        int seed = 122;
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
                    mask = 35;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 112;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 1;
                    break;
                default:
                    mask = 57;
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
            chunkLength = '\u0006';
            pos = -1;
            seed = 98;
            lastPart = true;
        }
        keys = decoded;
    }

    public ScheduleEntry(Workspace workspace)
    {
        context = workspace;
    }

    public TreeNode6 run()
    {
        return identity;
    }

    public Asset getProfile()
    {
        return profile;
    }

    public void setIdentity(TreeNode6 targetrecord)
    {
        if(targetrecord != null)
            identity = targetrecord;
    }

    public void setProfile(Asset job)
    {
        if(job != null)
            profile = job;
    }

    public static ScheduleEntry load(Node node, Workspace workspace)
    {
        if(!keys[7].equals(node.nodeName()))
            return null;
        ScheduleEntry scheduleitem = new ScheduleEntry(workspace);
        try
        {
            String s = node.getAttribute(keys[2]);
            if(s == null)
                return null;
            TreeNode6 targetrecord = Lookup.findIdentity(workspace, s);
            if(targetrecord == null)
                return null;
            scheduleitem.setIdentity(targetrecord);
            String s1 = node.getAttribute(keys[1]);
            if(s1 == null)
                return null;
            Asset job = Lookup.findAsset(s1);
            if(job == null)
                return null;
            scheduleitem.setProfile(job);
            String s2 = node.getAttribute(keys[5]);
            if(s2 == null || s2.isEmpty())
                return scheduleitem;
            for(String s3 : Splitter.split(s2))
                try
                {
                    LocalDate localdate = LocalDate.ofEpochDay(Long.parseLong(s3));
                    scheduleitem.getDates().add(localdate);
                }
                catch(Exception ex)
                {
                    // values that are not day numbers are skipped
                }

            Collections.sort(scheduleitem.getDates());
        }
        catch(Exception exception)
        {
            AppLog.wrap(exception);
            return null;
        }
        return scheduleitem;
    }

    public void save(CompactMarkupWriter xmlwriter, boolean flag)
    {
        if(identity == null)
            return;
        if(profile == null)
            return;
        xmlwriter.beginGroup(keys[4]);
        xmlwriter.putString(keys[3], identity.formatName(flag));
        xmlwriter.putString(keys[6], profile.getName());
        StringBuilder stringbuilder = new StringBuilder();
        for(LocalDate localdate : dates)
            stringbuilder.append(localdate.toEpochDay()).append(" ");

        xmlwriter.putString(keys[0], stringbuilder.toString());
        xmlwriter.writeComment(keys[7]);
    }

    public List<LocalDate> getDates()
    {
        return dates;
    }

    public static ArrayList<LocalDate> parseDates(Workspace workspace, String s)
    {
        ArrayList<LocalDate> arraylist = new ArrayList();
        DateTimeFormatter datetimeformatter = Messages.dateFormat;
        List<String> input = splitNumbers(s);
        for(String s1 : input)
            try
            {
                LocalDate localdate = LocalDate.parse(s1, datetimeformatter);
                arraylist.add(localdate);
            }
            catch(Exception exception)
            {
                ErrorDialogs.reportExceptionFor(workspace, Messages.invalidDateMessage(), exception);
                return null;
            }

        Collections.sort(arraylist);
        return arraylist;
    }

    private static ArrayList<String> splitNumbers(String s)
    {
        ArrayList<String> arraylist = new ArrayList();
        String s1 = "";
        for(char c : s.toCharArray())
        {
            if(Character.isDigit(c) || c == '.')
                s1 = s1 + c;
            else if(!s1.isEmpty())
            {
                arraylist.add(s1);
                s1 = "";
            }
        }
        if(!s1.isEmpty())
            arraylist.add(s1);
        return arraylist;
    }
}
