package app.tree;

/**
 * Type node with preformatted label and descriptions.
 */
public class ExternalTypeNode extends TypeNode
{
    private final String title;
    private final String description;
    private final String summary;


    /**
     * Initialize the {@link ExternalTypeNode} instance.
     *
     * @param name          merged type name
     * @param location      Location of named item (URL, or reference characters)
     * @param parent        Parent type
     * @param level         Type level in inheritance tree
     */
    public ExternalTypeNode(String name, String location, TypeNode parent, int level)
    {
        super(name, location, parent, level);

        TypeNode typeNode = ItemRegistry.itemAt(level);

        this.description = String.format(NODE_STRINGS[1], typeNode.getLabel(), name, location);
        this.summary = this.description;
        this.title = String.format(NODE_STRINGS[0], name);
    }


    /**
     * Provide a formatted version of the label, intended for the tree display.
     * @return label name to be displayed in GUI
     */
    @Override
    public String getLabel()
    {
        return title;
    }


    /** @return content string for item selected in tree */
    @Override
    public String describe()
    {
        return description;
    }


    /** @return string representation of this node */
    @Override
    public String summarize()
    {
        return summary;
    }


    /** @return string representation of this node */
    @Override
    public String toString()
    {
        return summary;
    }


    private static final String[] NODE_STRINGS;

    // Decodes the string table
    static
    {
        String[] decoded = new String[2];
        int count = 0;
        String source = "";
        int[] mask = { 80, 80, 67, 65, 53, 15, 16 };
        int chunkLength = 4;
        int offset = -1;

        while (true)
        {
            if (source.isEmpty()) break;
            offset++;
            char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (28 ^ mask[index % 7]));
                index++;
            }
            while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= source.length())
            {
                break;
            }
            chunkLength = source.charAt(offset);
        }

        NODE_STRINGS = decoded;
    }
}
