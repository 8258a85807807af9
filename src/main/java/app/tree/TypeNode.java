package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a type-like element in a tree.
 * <p>
 * Includes basic node functionality.  Items can have child elements.
 * </p>
 */
public class TypeNode
{

    private String fullName;      // Full name, including the parent's full name
    private String simpleName;    // Name without the parent prefix
    private final Set<String> aliases = new HashSet<>();   // Alternative names of this node

    private final TypeNode parent;      // Parent type
    private List<TypeNode> children;    // Child nodes
    private String location;      // Link to content.

    private BitSet flags;         // Indices of the supported symbols
    private Set<NameNode2> kinds;        // Kind values that this is appropriate for
    private boolean exported;     // Exported flag read from configuration
    private boolean deprecated;   // Deprecated flag read from configuration
    private boolean marked;       // Used as a temporary mark

    private int level;            // "Level" in hierarchy.
    private String displayName;   // Cached result of toString()

    private int creationStamp;    // Counter value when this node was created
    private static int counter = Integer.MIN_VALUE;   // Incremented by incrementCounter()


    /**
     * Initialize base fields on a TypeNode.
     *
     * @param name        Full name
     * @param location    URL or other reference to display content
     * @param parent      Parent node
     * @param level       Depth in tree
     */
    public TypeNode(String name, String location, TypeNode parent, int level)
    {
        this.location = location;
        this.parent = parent;

        if (level >= 0)
        {
            this.level = level;
        }
        else if (parent != null)
        {
            this.level = parent.level;
        }
        else
        {
            this.level = -1;
        }

        this.creationStamp = counter;

        name = name.trim();

        if (name.startsWith(""))
        {
            name = name.substring(1).trim();
        }

        if (name.endsWith(""))
        {
            name = name.substring(0, name.length() - 1).trim();
        }

        this.fullName = name;
        this.simpleName = name;

        if (parent != null)
        {
            name = parent.getFullName() + "";
            if (this.fullName.startsWith(name))
            {
                this.simpleName = this.fullName.substring(name.length());
            }
        }

        this.deprecated = false;
    }


    /**
     * Initialize the {@link TypeNode} instance from an XML node
     * @param parent          Containing type node
     * @param typeNode        XML content for this type
     * @param settings        Content defined in settings file
     */
    public TypeNode(TypeNode parent, Node typeNode, Settings settings)
    {
        this.creationStamp = counter;
        this.parent = parent;

        this.level = typeNode.getIntAttribute(STRINGS[12], parent == null
                ? -1
                : parent.level);

        if (typeNode.hasAttribute(STRINGS[26]))
        {
            this.fullName = this.simpleName = typeNode.putAttribute(STRINGS[14], "");
        }
        else
        {
            this.simpleName = typeNode.putAttribute("", "");
        }

        this.location = resolveLocation(typeNode, settings);
        ItemRegistry.registerKey(getFullName(), this);

        // Record any alternative names
        if (typeNode.hasAttribute(STRINGS[1]))
        {
            // Aliases consist of 'key' symbols this can be referred to.
            for (String item : Splitter.split(typeNode.putAttribute(STRINGS[18], ""), ','))
            {
                if (item != null && !item.isEmpty())
                {
                    ItemRegistry.registerKey(item, this);
                }
            }
        }

        // Get configuration values to pre-cache result
        readConfig(typeNode);

        // Add underlying types.
        List<Node> underTypesList = typeNode.childElementsByNames(new String[] { STRINGS[9], STRINGS[4] });
        for (Node nameItem : underTypesList)
        {
            if (children == null)
            {
                children = new ArrayList<>();
            }

            // 'Child' here is really an underlying type, defined as a child or inner type of this one.
            children.add(new TypeNode(this, nameItem, settings));
        }
    }


    /**
     * Define values that are pre-cached.
     *
     * @param xmlTypeNode           Node representing this type
     */
    private void readConfig(Node xmlTypeNode)
    {
        this.exported = xmlTypeNode.getBoolAttribute(STRINGS[16]);
        this.deprecated = xmlTypeNode.getBoolAttribute(STRINGS[5]);

        if (xmlTypeNode.hasAttribute(""))
        {
            parseFlags(Splitter.split(xmlTypeNode.putAttribute("", ""), ','));
        }
        if (xmlTypeNode.hasAttribute(STRINGS[33]))
        {
            parseFlags(Splitter.split(xmlTypeNode.putAttribute(STRINGS[0], ""), ','));
        }
        if (xmlTypeNode.hasAttribute(STRINGS[25]))
        {
            parseFlags(Splitter.split(xmlTypeNode.putAttribute(STRINGS[2], ""), ','));
        }

        if (xmlTypeNode.hasAttribute(""))
        {
            parseKinds(Splitter.split(xmlTypeNode.putAttribute("", ""), ','));
        }
        if (xmlTypeNode.hasAttribute(STRINGS[31]))
        {
            parseKinds(Splitter.split(xmlTypeNode.putAttribute(STRINGS[22], ""), ','));
        }
        if (xmlTypeNode.hasAttribute(STRINGS[23]))
        {
            parseKinds(Splitter.split(xmlTypeNode.putAttribute(STRINGS[21], ""), ','));
        }
    }


    /**
     * Load a node and its children from the XML tree
     *
     * @param parent    Containing node
     * @param node      Type element
     * @return the loaded {@link TypeNode} instance, or null if the element is invalid
     */
    static TypeNode loadNode(TypeNode parent, Node node)
    {
        String location;
        String label = node.getAttribute(STRINGS[10]);
        Node codeTree = node.firstElementByName(STRINGS[8]);

        // Figure out how to get location reference
        if (codeTree != null)
        {
            // Preferred location is the code block.
            location = codeTree.outerHtml();
        }
        else
        {
            location = node.outerHtml();
        }

        // Text may hold the label in brackets, followed by the location
        String name = node.outerHtml();

        // Check if nothing is given
        if (label == null)
        {
            if ((name == null) || name.isEmpty() || name.charAt(0) != '[')
            {
                LogWindow.logLine(LogLevel.ERROR, Messages.get(STRINGS[11]) + STRINGS[20] +
                                    Messages.get(STRINGS[24]));
                LogWindow.logValue(LogLevel.ERROR, node);
                return null;
            }

            int index = name.indexOf(']');
            if (index < 0)
            {
                LogWindow.logLine(LogLevel.ERROR, Messages.get(STRINGS[30]) + STRINGS[6] +
                                    Messages.get(STRINGS[29]));
                LogWindow.logValue(LogLevel.ERROR, node);
                return null;
            }

            label = name.substring(1, index).trim();
            location = name.substring(index + 1).trim();
        }

        if (label.isEmpty())
        {
            LogWindow.logLine(LogLevel.ERROR, Messages.get(STRINGS[30]) + STRINGS[6] +
                                Messages.get(STRINGS[29]));
            LogWindow.logValue(LogLevel.ERROR, node);
            return null;
        }

        int level = node.getIntAttribute(STRINGS[27], -1);

        // If no level is found, check for alternate level value.
        if (level < 0)
        {
            level = node.getIntAttribute(STRINGS[19], -1);
        }

        String[] items = label.split("");
        name = items[0];
        if (name.charAt(0) == '.' && parent != null)
        {
            name = parent.getFullName() + name;
        }

        // See if there is a type with the same name first.
        TypeNode newType = ItemRegistry.findItem(name);

        // Create new type if necessary.
        if (newType == null)
        {
            newType = new TypeNode(name, location, parent, level);
        }

        // Register all names of the type
        registerNames(parent, items, newType);

        if (newType.getLocation().isEmpty())
        {
            newType.location = location;
        }

        if (newType.level < 0)
        {
            newType.level = level;
        }

        // Read configuration for the type.
        newType.readConfig(node);

        // define any underlying types within this one
        List<Node> underTypesList = node.childElementsByName(STRINGS[32]);
        for (Node nameItem : underTypesList)
        {
            TypeNode underType = loadNode(newType, nameItem);

            if (underType != null)
            {
                newType.addChild(underType);
            }
        }

        return newType;
    }


    /**
     * Register key names for the new type.
     *
     * @param parent    Parent item
     * @param names     Names
     * @param newType   New type for names to map to
     */
    private static void registerNames(TypeNode parent, String[] names, TypeNode newType)
    {
        for (String name : names)
        {
            // Names starting with '.' are registered relative to each of the parent's aliases
            if (name.charAt(0) == '.' && parent != null)
            {
                for (String shortName : parent.aliases)
                {
                    ItemRegistry.registerKey(shortName + name, newType);
                }
            }
            else
            {
                ItemRegistry.registerKey(name, newType);
            }
        }
    }


    /**
     * Get the symbols that are associated with this node from a list of All Symbols
     *
     * @param flagsStr   List containing all symbols associated with this node
     */
    private void parseFlags(List<String> flagsStr)
    {
        this.flags = new BitSet();
        for (String item : flagsStr)
        {
            SymbolEntry flag = Lookup.findSymbol(item);

            if (flag != null)
            {
                this.flags.set(flag.getIndex());
            }
        }
    }


    /**
     * Get the supported kinds associated with this node from all possible kinds
     *
     * @param symbolKinds   List containing all possible kinds
     */
    private void parseKinds(List<String> symbolKinds)
    {
        this.kinds = new HashSet<>();
        for (String item : symbolKinds)
        {
            NameNode2 kind = Lookup.findGraphNode(item);

            if (kind != null)
            {
                this.kinds.add(kind);
            }
        }
    }


    /**
     * Determine the resource reference that identifies this node.
     *
     * @param xmlNode  Node specified in XML file
     * @param settings Settings providing external mappings
     * @return resolved location
     */
    private String resolveLocation(Node xmlNode, Settings settings)
    {
        String location = xmlNode.outerHtml();

        if (location != null && !location.isEmpty())
        {
            // Defined as an element in the node.
            return location;
        }

        // If not found in node, find the name in the global Settings
        if (settings != null)
        {
            location = settings.getValue(getFullName());
        }

        // Fall back to a default location built from the full name
        if (location == null || location.isEmpty())
        {
            location = Messages.format(STRINGS[17], getFullName());
        }

        return location;
    }


    /**
     * Add a type as a child (in Tree hierarchy)
     * @param child New type node
     */
    public void addChild(TypeNode child)
    {
        if (children == null)
        {
            children = new ArrayList<>();
        }

        children.add(child);
    }


    /**
     * @return the number of children from this node.
     */
    public int childCount()
    {
        return children == null ? 0 : children.size();
    }


    /**
     * @return true if there is one or more child elements
     */
    public boolean hasChildren()
    {
        return children != null && !children.isEmpty();
    }


    /** @return List of child types */
    public List<TypeNode> getChildren()
    {
        return children == null ? Collections.emptyList() : children;
    }


    /**
     * Provide a formatted version of the label, intended for the tree display.
     * @return label name to be displayed in GUI
     */
    public String getLabel()
    {
        return String.format(STRINGS[3], getFullName());
    }


    /** @return content string for item selected in tree */
    public String describe()
    {
        return toString();
    }


    /**
     * @return string representation of this node
     */
    public String summarize()
    {
        return toString();
    }


    /**
     * Format the node as a string, for text output or user-selection lists
     *
     * @return      Formatted node name
     */
    @Override
    public String toString()
    {
        if (displayName == null)
        {
            TypeNode labelNode = ItemRegistry.itemAt(level);

            if (labelNode == null)
            {
                displayName = location;
            }
            else
            {
                displayName = String.format(STRINGS[7], labelNode.getSimpleName(), location);
            }
        }

        return displayName;
    }


    /**
     * Collect all the nodes that are rooted in this one.
     *
     * @param rootList    List receiving the nodes
     */
    public void collectTree(List<TypeNode> rootList)
    {
        rootList.add(this);
        if (children == null)
        {
            return;
        }

        for (TypeNode child : children)
        {
            child.collectTree(rootList);
        }
    }


    /** @return true if this type is flagged as exported */
    public boolean isExported()
    {
        return exported;
    }


    /** @return true if this type is marked as deprecated */
    public boolean isDeprecated()
    {
        return deprecated;
    }


    /**
     * Increment the shared counter
     */
    public static void incrementCounter()
    {
        counter++;
    }


    /** @return node's full name. This will equal the simple name if there is no parent. */
    public String getFullName()
    {
        if (fullName == null)
        {
            if (parent == null)
            {
                fullName = simpleName;
            }
            else
            {
                fullName = String.format(STRINGS[15], parent.getFullName(), simpleName);
            }
        }

        return fullName;
    }


    /** @return simple name without type qualifiers */
    public String getSimpleName()
    {
        if (simpleName == null)
        {
            int index = fullName.lastIndexOf('.');
            if (index < 0)
            {
                simpleName = fullName;
            }
            else
            {
                simpleName = fullName.substring(index + 1);
            }
        }

        return simpleName;
    }


    /** Mark an item for later processing. */
    public void mark()
    {
        this.marked = true;
    }


    /** @return location for external content */
    public String getLocation()
    {
        return location;
    }


    /** @return depth in type hierarchy */
    public int getLevel()
    {
        return level;
    }


    /**
     * Indicate whether a supplied flag is handled for this item.
     *
     * @param item          The {@link SymbolEntry} to check
     *
     * @return true if the flag was found in the group of supported flags for this item
     */
    public boolean acceptsFlags(SymbolEntry item)
    {
        if (item == null)
        {
            return true;
        }

        // If nothing defined, every item is accepted.
        if (flags == null || flags.isEmpty())
        {
            return true;
        }

        return flags.get(item.getIndex());
    }


    /**
     * Indicate if a specified tag (symbol, e.g. flag) applies to this node
     *
     * @param item   Symbol to check
     * @return true if the symbol applies to this type.
     */
    public boolean hasFlag(SymbolEntry item)
    {
        if (item == null)
        {
            return false;
        }

        // If nothing is defined, no flag is set.
        if (flags == null || flags.isEmpty())
        {
            return false;
        }

        // If the set of types is anything other than empty,
        // check for the item.
        return flags.get(item.getIndex());
    }


    /**
     * Get the types listed in an element.
     * @param typeElement   Node listing the types
     * @param title         Title passed to the warning log
     * @return a Set of the listed types
     */
    static Set<TypeNode> loadTypes(Node typeElement, String title)
    {
        Set<TypeNode> builderList = new HashSet<>();
        for (Node item : typeElement.childElementsByNames(new String[] { STRINGS[13], STRINGS[28] }))
        {
            String typeName = item.putAttribute("", (String) null);
            int level;

            TypeNode member = ItemRegistry.findItem(typeName);

            if (member == null)
            {
                // Unknown types with a negative level are skipped
                level = item.getIntAttribute(STRINGS[27], 0);
                if (level < 0)
                {
                    continue;
                }

                LogWindow.logWarningIndex(typeName, title, level);
                member = ItemRegistry.createAlias(typeName, level);
            }

            if (member != null)
            {
                builderList.add(member);
            }
        }

        return builderList;
    }


    /** Add an alternative name for this node. */
    void addAlias(String shortForm)
    {
        this.aliases.add(shortForm);
    }


    private static final String[] STRINGS;

    // Decodes the string table
    static
    {
        String[] decoded = new String[34];
        int count = 0;
        String[] sources = { "", "" };
        int[] keys = { 4, 99 };
        int[] mask = { 4, 20, 90, 45, 13, 91, 74 };

        for (int part = 0; part < sources.length; part++)
        {
            String source = sources[part];
            int chunkLength = 9;
            int offset = -1;

            while (true)
            {
                if (source.isEmpty()) break;
                offset++;
                char[] chars = source.substring(offset, offset + chunkLength).toCharArray();
                int index = 0;
                do
                {
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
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
        }

        STRINGS = decoded;
    }

}
