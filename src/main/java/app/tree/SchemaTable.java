package app.tree;

import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

public class SchemaTable
{
    private final static String[] segments;

    // decodes the string table: length-prefixed segments from two packed strings, each with its own key
    static
    {
        int[] masks = {126, 36, 108, 108, 63, 66, 37};
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u000b';
        int key = 12;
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
            segmentLength = '\u0002';
            indx = -1;
            key = 92;
            lastPart = true;
        }
        segments = decoded;
    }

    private final Workspace context;
    private final Category2 kind;
    private final Map<String, GridStyles> wrappers = new TreeMap<>();

    public SchemaTable(Workspace context, Category2 kind)
    {
        this.context = context;
        this.kind = kind;
    }

    public static void loadGroups(Workspace context, Node item)
    {
        for (Node node : item.childElementsByName(segments[0]))
        {
            try
            {
                Category2 kind = ModelEntity.parseKind(node.getAttribute(segments[8]));
                SchemaTable catalog = context.getSinkFor(kind);
                String key = node.getAttribute(segments[3]);
                if (key != null && !key.isEmpty())
                {
                    GridStyles wrapper = catalog.getWrapper(key);
                    if (wrapper == null)
                    {
                        wrapper = new GridStyles(context, kind);
                        catalog.putWrapper(key, wrapper);
                    }
                    wrapper.loadDocument(node.outerHtml());
                    wrapper.readDocument(node);
                }
            }
            catch (Exception ex)
            {
                AppLog.wrap(ex);
            }
        }
    }

    public static boolean applyRecord(Workspace context, String fieldName,
                                      String value)
    {
        try
        {
            if (fieldName.startsWith(segments[2])
                || fieldName.startsWith(segments[6])
                || fieldName.startsWith(segments[7]))
            {
                Category2 catKind = Category2.fromCode(fieldName.charAt(2));
                SchemaTable catalog = context.getSinkFor(catKind);
                String key = fieldName.substring(3);
                GridStyles wrapper = catalog.getWrapper(key);
                if (wrapper == null)
                {
                    wrapper = new GridStyles(context, catKind);
                    catalog.putWrapper(key, wrapper);
                }
                wrapper.parseEntry(fieldName, value);
                return true;
            }
            return false;
        }
        catch (Exception ex)
        {
            AppLog.wrap(ex);
            return false;
        }
    }

    public void putWrapper(String key, GridStyles value)
    {
        wrappers.put(key, value);
    }

    public GridStyles getWrapper(String key)
    {
        return wrappers.get(key);
    }

    public void writeTo(CompactMarkupWriter output)
    {
        for (String t : wrappers.keySet())
        {
            output.beginGroup(segments[4]);
            output.putString(segments[1], t);
            output.putString(segments[5], kind.toString());
            wrappers.get(t).saveStyles(output);
            output.writeComment(segments[0]);
        }
    }

    public void saveTo(ParameterizedStatement statement) throws SQLException
    {
        for (String key : wrappers.keySet())
        {
            GridStyles wrapper = wrappers.get(key);
            wrapper.loadStyles();
            wrapper.exportStyles(key, statement);
        }
    }

    private static Exception passThrough(Exception ex)
    {
        return ex;
    }

}
