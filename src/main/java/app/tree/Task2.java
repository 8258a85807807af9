package app.tree;

import java.util.ArrayList;
import java.util.List;

public class Task2
{
    /* Counter used for generating task ids. */
    private static int nextId;

    /* Automatically generated task id. */
    private String id;
    /* Task actual start time. */
    private long actualStart = BuildTime.buildTimeMillis;
    /* Task actual end time. */
    private long actualEnd = BuildTime.buildTimeMillis;
    /* Task calendar. */
    private TreeNode5 calendar;
    /* Links to items. */
    private final List<TreeItem> links = new ArrayList<TreeItem>();
    /* Notes attached to the task. */
    private String notes;
    /* Description attached to the task. */
    private String description;
    /* Item set of the task. */
    private ItemSet itemSet;
    /* Comment attached to the task. */
    private String comment;
    /* Task status. */
    private EnumOption status;
    
    /* Workspace the task belongs to. */
    private final Workspace workspace;
    
    /**
     * Instantiates the task.
     * 
     * @param workspace workspace the task belongs to.
     */
    public Task2(Workspace workspace)
    {
        this.workspace = workspace;
        id = String.valueOf(nextId++);
        this.calendar = workspace.getItemStore().getDefaultCalendar();
        itemSet = new ItemSet(workspace);
    }
    
    /**
     * Writes the task.
     *
     * @param writer writer to write to.
     * @param templateMode passed on to the item set.
     */
    public void write(CompactMarkupWriter writer, boolean templateMode)
    {
        boolean nullsbinisbashex = Node2.getSharedStrings() != null;

        writer.beginGroup(tagNames[5]);

        writer.putString(tagNames[20], getId());

        if (actualStart > BuildTime.buildTimeMillis)
            writer.putString(tagNames[1], Long.toString(actualStart));

        if (actualEnd > BuildTime.buildTimeMillis)
            writer.putString(tagNames[23], Long.toString(actualEnd));

        if (status != null)
            writer.putInt(tagNames[7], status.ordinal());

        writer.element(tagNames[10], calendar == null ? workspace.getItemStore()
                .getDefaultCalendar() : calendar.getName());

        writer.element(tagNames[6], notes);
        writer.element(tagNames[9], description);
        writer.element(tagNames[14], comment);

        if (itemSet != null && !itemSet.isEmpty())
            itemSet.write(writer, templateMode);

        for (TreeItem node : links)
        {
            if (nullsbinisbashex)
                return;
            
            if (node == null && !nullsbinisbashex)
                continue;
            
            writer.beginGroup(tagNames[16]);
            node.write(writer, null);
            writer.writeComment(tagNames[16]);
            
            if (nullsbinisbashex)
                break;
        }

        writer.writeComment(tagNames[5]);
    }
    
    /**
     * Loads the task from the given node.
     *
     * @param node node to load from.
     * @param workspace workspace the task belongs to.
     * @return the loaded task, or null if it could not be loaded.
     */
    public static Task2 load(Node node, Workspace workspace)
    {
        boolean nullsbinisbash = Node2.getSharedStrings() != null;

        if (!tagNames[19].equals(node.nodeName()))
            return null;
        
        Task2 task = new Task2(workspace);
        
        try
        {
            // Attributes
            task.setId(node.getAttribute(tagNames[18]));
            task.actualStart = Long.parseLong(node.getAttributeOr(tagNames[0], ""));
            task.actualEnd = Long.parseLong(node.getAttributeOr(tagNames[8], ""));

            if (node.hasAttribute(tagNames[4]))
            {
                task.status = EnumOption.values()[node.getIntAttribute(
                        tagNames[7], 0)];
            }

            try
            {
                final String shash = node.firstElementByName(tagNames[15]).outerHtml();
                task.calendar = workspace.getItemStore().findItem(shash);
            }
            catch (Exception ex)
            {
                // the calendar stays at its default
            }

            // Item set
            task.itemSet.load(node);

            // Elements
            for (Node childElement : node.childElements())
            {
                final String nodeName = childElement.nodeName();

                if (nodeName.equals(tagNames[2]))
                    task.notes = childElement.outerHtml();
                else if (nodeName.equals(tagNames[11]))
                    task.description = childElement.outerHtml();
                else if (nodeName.equals(tagNames[13]))
                    task.comment = childElement.outerHtml();
                else if (nodeName.equals(tagNames[22]))
                    readLink(workspace, task.links, childElement);

                if (nullsbinisbash)
                    break;
            }
        }
        catch (Exception ex)
        {
            return null;
        }

        return task;
    }
    
    /**
     * Loads a linked item into the given list.
     * 
     * @param workspace workspace to use.
     * @param nodes nodes to load link into.
     * @param linkElement link to load from.
     */
    private static void readLink(Workspace workspace, List<TreeItem> nodes,
            Node linkElement)
    {
        if (linkElement == null)
            return;
        
        // Link to a node of the default set
        final String nodeId = linkElement.getAttribute(tagNames[3]);
        
        if (nodeId != null)
        {
            TreeNode3 node = AppRegistry.getDefaultSet().findNode(nodeId);
            if (node != null)
                nodes.add(node);
            
            return;
        }
        
        // Link to a child of a file
        final String fileName = linkElement.getAttribute(tagNames[17]);
        if (fileName == null)
            return;
        
        final Topic topic = workspace.findFile(fileName);
        if (topic == null)
            return;
        
        String path = linkElement.getAttribute(tagNames[12]);
        if (path == null)
            path = linkElement.getAttribute(tagNames[21]);
        
        if (path == null)
            return;
        
        final Node2 node = topic.getOrCreateChild(path);
        if (node != null)
            nodes.add(node);
    }
    
    /**
     * @return the id, or an empty string if none is set
     */
    public String getId()
    {
        return id == null ? "" : id;
    }
    
    /**
     * @param id id to set (ignored if null or empty)
     */
    public void setId(String id)
    {
        if (id == null || id.length() == 0)
            return;
            
        this.id = id;
    }
    
    /**
     * @return calendar
     */
    public TreeNode5 getCalendar()
    {
        return calendar;
    }
    
    /**
     * @param calendar calendar to set
     */
    public void setCalendar(TreeNode5 calendar)
    {
        this.calendar = calendar;
    }
    
    /**
     * @return links
     */
    public List<TreeItem> getLinks()
    {
        return links;
    }

    /**
     * @return actual start time
     */
    public long getActualStart()
    {
        if (actualStart < BuildTime.buildTimeMillis)
            actualStart = BuildTime.buildTimeMillis;
        return actualStart;
    }
    
    /**
     * Sets the actual start time (values below the minimum are raised to it).
     * 
     * @param actualStart actual start time to set.
     */
    public void setActualStart(long actualStart)
    {
        if (actualStart < BuildTime.buildTimeMillis)
            actualStart = BuildTime.buildTimeMillis;
        this.actualStart = actualStart;
    }
    
    /**
     * @return actual end time
     */
    public long getActualEnd()
    {
        if (actualEnd < BuildTime.buildTimeMillis)
            actualEnd = BuildTime.buildTimeMillis;
        return actualEnd;
    }
    
    /**
     * Sets the actual end time (values below the minimum are raised to it).
     * 
     * @param actualEnd actual end time to set.
     */
    public void setActualEnd(long actualEnd)
    {
        if (actualEnd < BuildTime.buildTimeMillis)
            actualEnd = BuildTime.buildTimeMillis;
        this.actualEnd = actualEnd;
    }

    /**
     * @return item set
     */
    public ItemSet getRecurrence()
    {
        return itemSet;
    }
    
    /**
     * @return notes
     */
    public String getNotes()
    {
        return notes == null ? "" : notes;
    }
    
    /**
     * @param notes notes to set
     */
    public void setNotes(String notes)
    {
        this.notes = notes;
    }
    
    /**
     * @return description
     */
    public String getDescription()
    {
        return description == null ? "" : description;
    }
    
    /**
     * @param description description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    /**
     * @return comment
     */
    public String getComment()
    {
        return comment == null ? "" : comment;
    }
    
    /**
     * @param comment comment to set
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * @return status
     */
    public EnumOption getStatus()
    {
        return status == null ? EnumOption.Unknown : status;
    }
    
    /**
     * @param status status to set
     */
    public void setStatus(EnumOption status)
    {
        this.status = status;
    }
    
    @Override
    public String toString()
    {
        return getId();
    }

    /**
     * @param dateMillis a date represented in millis
     * @return formatted date string
     */
    public static String formatDate(long dateMillis)
    {
        if (dateMillis <= BuildTime.buildTimeMillis)
            return "";

        return BuildTime.fromEpochMillis(dateMillis).format(Messages.dateFormat);
    }
    
    /**
     * @return true if actual end is set, false otherwise.
     */
    public boolean hasActualEnd()
    {
        return actualEnd > BuildTime.buildTimeMillis;
    }
    
    /**
     * @return true if actual start is set, false otherwise.
     */
    public boolean hasActualStart()
    {
        return actualStart > BuildTime.buildTimeMillis;
    }

    private static final String[] tagNames;

    // Decodes the tag name table.
    static
    {
        String[] strings = new String[24];
        int count = 0;
        String compressed = "";
        int compressedLength = "".length();
        char charCount = '\u0005';
        int i = -1;

        decode:
        while (true)
        {
            if (compressed.isEmpty()) break;
            int seed = 73;
            String chunk = compressed.substring(++i, i + charCount);
            int ordinal = -1;

            while (true)
            {
                char[] characters = chunk.toCharArray();
                int charIndex = 0;

                do
                {
                    int key;

                    switch (charIndex % 7)
                    {
                        case 0:  key = 0x001a; break;
                        case 1:  key = 0x0042; break;
                        case 2:  key = 0x005b; break;
                        case 3:  key = 0x0020; break;
                        case 4:  key = 0x001e; break;
                        case 5:  key = 0x006b; break;
                        default: key = 0x007c; break;
                    }

                    characters[charIndex] = (char) (characters[charIndex] ^ (seed ^ key));
                    charIndex++;
                }
                while (charIndex < characters.length);

                String newString = (new String(characters)).intern();
                switch (ordinal)
                {
                    case 0:
                        strings[count++] = newString;

                        if ((i += charCount) < compressedLength)
                        {
                            charCount = compressed.charAt(i);
                            break;
                        }

                        tagNames = strings;
                        nextId = 0;
                        break decode;
                    default:
                        strings[count++] = newString;

                        if ((i += charCount) < compressedLength)
                        {
                            charCount = compressed.charAt(i);
                            continue decode;
                        }

                        compressed = "";
                        compressedLength = "".length();
                        charCount = '\u0002';
                        i = -1;
                        break;
                }

                seed = 10;
                chunk = compressed.substring(++i, i + charCount);
                ordinal = 0;
            }
        }
    }
}
