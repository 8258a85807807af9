package app.tree;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ItemStore
{
    private final static String[] segments;

    // decodes the string table: length-prefixed segments from two packed strings, each with its own key
    static
    {
        int[] masks = {64, 117, 9, 123, 59, 50, 98};
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0003';
        int key = 41;
        boolean lastPart = false;
        int indx = -1;
        while (true)
        {
            if (packed.isEmpty()) break;
            String segment = packed.substring(++indx, indx + segmentLength);
            char[] chars = segment.toCharArray();
            int sub = 0;
            do
            {
                chars[sub] ^= key ^ masks[sub % 7];
                sub++;
            }
            while (sub < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((indx += segmentLength) < packedLength)
            {
                segmentLength = packed.charAt(indx);
                continue;
            }
            if (lastPart)
            {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0004';
            indx = -1;
            key = 76;
            lastPart = true;
        }
        segments = decoded;
    }

    private final Workspace owner;
    private final Map<String, EntryValue> entries = new TreeMap<>();

    public ItemStore(Workspace owner)
    {
        this.owner = owner;
    }

    public void writeEntries(MarkupWriter output, boolean fullRoute)
    {
        Map<String, String> list = toMap(fullRoute);
        for (String key : list.keySet())
        {
            output.beginGroup(segments[2]);
            output.putString(segments[6], key);
            output.endSection(list.get(key));
            output.writeComment(segments[2]);
        }
    }

    public void readEntries(Node entry)
    {
        for (Node item : entry.childElementsByName(segments[3]))
        {
            try
            {
                String key = item.getAttribute(segments[7]);
                if (key != null && !key.isEmpty())
                {
                    EntryValue node = new EntryValue(owner);
                    node.setContent(item.outerHtml());
                    entries.put(key, node);
                }
            }
            catch (Exception ex)
            {
                AppLog.wrap(ex);
            }
        }
    }

    public Map<String, String> toMap(boolean fullRoute)
    {
        Map<String, String> copy = new HashMap<>();
        for (String key : entries.keySet())
        {
            copy.put(key, entries.get(key).render(fullRoute));
        }
        return copy;
    }

    public void storeEntry(String key, String content)
    {
        try
        {
            EntryValue node = new EntryValue(owner);
            node.setSource(content);
            node.compile();
            entries.put(key, node);
        }
        catch (Exception ex)
        {
            AppLog.wrap(ex);
        }
    }

    public void appendEntry(String key, String content)
    {
        try
        {
            EntryValue node = entries.get(key);
            if (node == null)
            {
                node = new EntryValue(owner);
                entries.put(key, node);
            }
            node.appendSource(content);
            node.compile();
        }
        catch (Exception ex)
        {
            AppLog.wrap(ex);
        }
    }

    public void saveToDatabase(ParameterizedStatement statement) throws SQLException
    {
        for (String key : entries.keySet())
        {
            EntryValue node = entries.get(key);
            for (TreeNode6 i : node.getIds())
            {
                statement.setString(segments[5],
                                    String.format(segments[8], key));
                statement.setString(segments[4], String.format(segments[9],
                i.getUid(), node.getFirstCount(i), node.getSecondCount(i), node.getThirdCount(
                           i), node.getFourthCount(i)));
                statement.addBatchOrExecute();
                for (TreeNode6 j : node.getChildren(i))
                {
                    statement.setString(segments[0], String.format(segments[1],
                    i.getUid(), j.getUid()));
                    statement.addBatchOrExecute();
                }
            }
        }
    }

    private static Exception passThrough(Exception ex)
    {
        return ex;
    }

}
