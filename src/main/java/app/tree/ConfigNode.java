package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 Registry of named configuration trees.

 Each configuration file can contain a hierarchy of items with titles, optional descriptions, optional icons, child lists, and a boolean flag. The class indexes those items by id so callers can query structure and presentation data without re-parsing the source file.

 The known configurations are loaded once in the static initializer and cached in a static map by name; require(String) returns them.
 */
public class ConfigNode {

	private static Map<String, ConfigNode> instances;

	/**
	 Display label of the loaded configuration.
	 */
	private String label;

	/**
	 Child ids of the root item of the loaded configuration.

	 This is the entry point used when traversing the configuration tree.
	 */
	private List<String> rootIds = Collections.emptyList();

	/**
	 Display titles keyed by item id.

	 Titles are the primary text shown for each item. Items without an explicit id are stored under a generated id.
	 */
	private final Map<String, String> titles = new HashMap<>();

	/**
	 Optional longer descriptions keyed by item id.
	 */
	private final Map<String, String> descriptions = new HashMap<>();

	/**
	 Optional icon identifiers keyed by item id.

	 The value is stored as configured and is expected to be resolved by the caller.
	 */
	private final Map<String, String> icons = new HashMap<>();

	/**
	 Ids whose entries have the boolean flag set.

	 The flag is not interpreted here; callers can query it.
	 */
	private final Set<String> flaggedIds = new HashSet<>();

	/**
	 Direct child ids keyed by parent id, in declaration order.
	 */
	private final Map<String, List<String>> childrenById = new HashMap<>();

	private static final String[] stringTable;

	static {
		// decode the packed string table, stored in two parts
		String[] strings = new String[18];
		int count = 0;
		int[] mask = {104, 44, 109, 98, 80, 56, 71};
		String[] packedParts = {"", ""};
		int[] firstLengths = {14, 9};
		int[] seeds = {72, 94};
		for ( int part = 0; part < packedParts.length; part++ ) {
			String packed = packedParts[part];
			int segmentLength = firstLengths[part];
			int start = 0;
			while ( true ) {
				if (packed.isEmpty()) break;
				char[] chars = packed.substring(start, start + segmentLength).toCharArray();
				for ( int index = 0; index < chars.length; index++ )
					chars[index] ^= seeds[part] ^ mask[index % 7];
				strings[count++] = new String(chars).intern();
				start += segmentLength;
				if ( start >= packed.length() )
					break;
				segmentLength = packed.charAt(start);
				start++;
			}
		}
		stringTable = strings;

		instances = new HashMap<>();
		if ( Messages.isDefined(stringTable[8]) )
			instances.put(stringTable[1], new ConfigNode(stringTable[1]));
		if ( Messages.isDefined(stringTable[12]) )
			instances.put(stringTable[11], new ConfigNode(stringTable[11]));
		if ( Messages.isDefined(stringTable[9]) )
			instances.put(stringTable[0], new ConfigNode(stringTable[0]));
		if ( Messages.isDefined(stringTable[10]) )
			instances.put(stringTable[16], new ConfigNode(stringTable[16]));
	}

	/**
	 @return <code>true</code> if a label has been defined
	 */
	static public boolean hasLabel(String id) {
		try {
			return instances.get(id).getLabel().length()>0;
		} catch (Exception e) {
			return false;
		}
	}
	static public ConfigNode require(String id) throws ConfigException {
		if ( !instances.containsKey(id) )
			throw new ConfigException(id);
		return instances.get(id);
	}

	/**
	 Reads the configuration file associated with <code>nodeId</code> and builds the item lookup tables.

	 All items are registered through loadNode(String, JsonNode), the root item's title is set, and the root item's children become the root ids. Errors are reported rather than thrown.
	 */
	private ConfigNode(String nodeId) {

		try {
			String fullyQualifiedNodeName = Messages.resolvePath(nodeId);
			File json = new File(fullyQualifiedNodeName);
			if ( !json.isAbsolute() )
				json = new File(Messages.baseDirectory(), fullyQualifiedNodeName);
			JsonNode root = JsonLoader.parseFile(json);
			if ( root == null )
				return;

			String rootId = root.getString(stringTable[15]);
			loadNode("", root);
			titles.put(rootId, root.getString(stringTable[5]));

			label = root.getString(stringTable[13], stringTable[2]);
			rootIds = getChildren(rootId);
		}catch ( Exception e ) {
			ErrorDialogs.reportException(nodeId, e);
		}
	}

	public boolean hasTitle(String path) {
		return titles.containsKey(path);
	}

	/**
	 Recursively registers a configuration node and all of its descendants in the internal lookup tables.

	 Ids are prefixed with the id of the parent currently being processed. If no id is present, one is generated from the current number of titles. A duplicate id is logged as a warning.
	 */
	private String loadNode(String parentId, JsonNode node) {
		String id = node.getString(stringTable[6]);
		if ( id == null || id.isEmpty() )
			id = titles.size() + "";
		if ( id.startsWith("") )
			id = parentId + id;
		if ( titles.containsKey(id) )
			LogWindow.logLine(LogLevel.WARNING, stringTable[7] + id);

		String title = node.getString(stringTable[13]);
		if ( title != null )
			titles.put(id, title);

		String description = node.getString(stringTable[3]);
		if ( description != null )
			descriptions.put(id, description);

		String icon = node.getString(stringTable[14]);
		if ( icon != null )
			icons.put(id, icon);

		if ( node.getBoolean(stringTable[17], false) )
			flaggedIds.add(id);

		List<String> children = new ArrayList<>();
		childrenById.put(id, children);

		for ( JsonNode child : node.getObjectList(stringTable[4]) ) {
			String childId = loadNode(id, child);
			if ( childId != null )
				children.add(childId);
		}

		return id;
	}

	/**
	 Returns the label read from the root node.

	 If the field was omitted, the text in stringTable[2] is used as a default label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 Returns the display title for an entry id.

	 A <code>null</code> result from Map.get is converted to an empty string so callers can append or render titles without repeating null checks.
	 */
	public String getTitle(String path) {
		String title = titles.get(path);
		if ( title == null )
			title = "";
		return title;
	}

	/**
	 Returns the optional description for an entry id.

	 The description is <code>null</code> when none was supplied.
	 */
	public String getDescription(String path) {
		return descriptions.get(path);
	}

	/**
	 Returns the icon identifier associated with an entry id, if present.

	 The identifier is returned as stored in the configuration file.
	 */
	public String getIcon(String path) {
		return icons.get(path);
	}

	/**
	 Returns if the specified id is configured as flagged.
	 */
	public boolean isFlagged(String id) {
		return flaggedIds.contains(id);
	}

	/**
	 Returns the child ids of the root item.
	 */
	public List<String> getRootIds() {
		return rootIds;
	}

	/**
	 Returns the direct child ids recorded for an entry id.
	 */
	public List<String> getChildren(String path) {
		List<String> children = childrenById.get(path);
		if ( children == null )
			return Collections.emptyList();
		return children;
	}

	/**
	 Computes the longest path length from the supplied node to a leaf descendant.

	 A leaf node has depth <code>0</code>. Each parent adds one level to the greatest depth reported by its children.
	 */
	public int getDepth(String path) {
		List<String> children = getChildren(path);
		if ( children.isEmpty() )
			return 0;

		int depth = 0;
		for ( String child : children )
			depth = Math.max(depth, getDepth(child) + 1);
		return depth;
	}

	/**
	 Returns the ids of all nodes of depth exactly one below the root ids.

	 The result is collected by traversing every root id and applying collectLeaves(List, String).
	 */
	public List<String> getLeaves() {
		List<String> result = new ArrayList<>();
		for ( String rootId : getRootIds() )
			collectLeaves(result, rootId);
		return result;
	}

	/**
	 Adds a node to <code>result</code> when its depth is <code>1</code>, then recurses into its children.
	 */
	private void collectLeaves(List<String> result, String path) {
		if ( getDepth(path)==1 ) {
			result.add(path);
		}
		for ( String child : getChildren(path) )
			collectLeaves(result, child);
	}

	/**
	 Returns the preferred user-facing text for an entry.

	 A non-empty description takes precedence over the title.
	 */
	public String getDisplayText(String path) {
		String description = getDescription(path);
		if ( description!=null && description.length()>0 )
			return description;
		return getTitle(path);
	}

	/**
	 Returns <code>true</code> when no root ids were loaded.
	 */
	public boolean hasNoRootIds() {
		return rootIds.isEmpty();
	}
}
