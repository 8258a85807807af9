package app.tree;

import java.util.ArrayList;
import java.util.List;

public class TaskList
{
    /* Workspace. */
    private final Workspace project;
	/* Tasks ordered in the task list. */
	private final List<Task2> tasks = new ArrayList<Task2>();
	/* Scheduled tasks. */
    private final List<Task2> scheduled = new ArrayList<Task2>();
	
    /**
     * Create the task list.
     *
     * @param project workspace the task list belongs to.
     */
	public TaskList(Workspace project)
	{
		this.project = project;
	}
	
	/**
	 * Get the tasks in the task list.
	 * 
	 * Upon return, tasks whose calendar is enabled will have been removed.
	 * 
	 * @return an ordered list of tasks.
	 */
	public List<Task2> getTasks() 
	{
	    List<Task2> removedNodes = new ArrayList<Task2>();

        String[] bon = Node2.getSharedStrings();
        for (Task2 node : tasks) {
            boolean enabled = node.getCalendar().isEnabled();

            if (bon != null)
                return tasks;

            if (enabled)
                removedNodes.add(node);
		}
		
		tasks.removeAll(removedNodes);
		
		return tasks;
	}
	
	/**
	 * Add a new task to the tasks list.
	 * 
	 * @param newNode new node to add.
	 */
	public void addTask(Task2 newNode)
	{
		tasks.add(newNode);
	}
	
	/**
     * Find a task.
     *
     * @param id id of the task.
     * @return the task, or null if not found.
     */
    public Task2 findTask(String id)
    {
        boolean nukkish = Node2.getSharedStrings() != null;
        try
        {
            for (Task2 node : tasks)
            {
                try
                {
                    if (nukkish)
                        break;
                    if (node.getId().equals(id))
                        return node;
                }
                catch (Exception err)
                {
                    throw err;
                }
                if (nukkish)
                    break;
            }
        }
        catch (Exception suppress)
        {
        }
        
        return null;
    }

	/**
     * Writes the task list.
     *
     * @param writer writer to write to.
     * @param templateMode passed on to each task.
     */
    public void write(CompactMarkupWriter writer, boolean templateMode)
    {
        boolean nullbunnys = Node2.getSharedStrings() != null;

        writer.beginGroup(tagNames[2]);
        try
        {
            for (Task2 node : tasks)
            {
                try
                {
                    node.write(writer, templateMode);
                    if (nullbunnys)
                        return;
                    if (nullbunnys)
                        break;
                }
                catch (Exception err)
                {
                    throw err;
                }
            }
        }
        catch (Exception err)
        {
            ErrorDialogs.reportErrorFor(project, tagNames[3], err);
        }
        writer.writeComment(tagNames[0]);
    }
	
    /**
     * Reads the task list from the given node.
     *
     * @param root node to read from.
     */
    public void read(Node root)
    {
        boolean nullsbunnies = Node2.getSharedStrings() != null;

        if (EditionConfig.isTrial())
            return;

        final Node parentNode = root;

        if (parentNode == null)
            return;

        for (final Node childNode : parentNode.childElementsByName(tagNames[1])) {
            final Task2 node = Task2.load(childNode, project);

            if (node != null)
                tasks.add(node);

            if (nullsbunnies)
                break;
        }
    }

    private static final String[] tagNames;

    // Decodes the tag name table.
    static
    {
        String[] strings = new String[4];
        int count = 0;
        String compressed = "";
        int compressedLength = "".length();
        char charCount = '\u000b';
        int i = -1;

        decode:
        while (true)
        {
            if (compressed.isEmpty()) break;
            int seed = 5;
            String chunk = compressed.substring(++i, i + charCount);
            int ordinal = -1;

            while (true)
            {
                char[] characters = chunk.toCharArray();
                int charIndex = 0;

                do
                {
                    int key;

                    switch (charIndex % 7) {
                        default:
                            key = 0x0051;
                            break;
                        case 0:
                            key = 0x003a;
                            break;
                        case 1:
                            key = 0x0008;
                            break;
                        case 2:
                            key = 0x0030;
                            break;
                        case 3:
                            key = 0x003b;
                            break;
                        case 4:
                            key = 0x0073;
                            break;
                        case 5:
                            key = 0x005d;
                            break;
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
                        charCount = '\u000b';
                        i = -1;
                        break;
                }

                seed = 11;
                chunk = compressed.substring(++i, i + charCount);
                ordinal = 0;
            }
        }
    }
}
