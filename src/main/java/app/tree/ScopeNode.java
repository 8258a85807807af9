package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A node in the scope tree.
 */
public class ScopeNode {

	private final ScopeNode parent;
	private final String displayName;
	private final String source;
	private final String formattedName;
	private String modifiers = "", description, text;
	private final List<ScopeNode> children = new ArrayList<>();
	/** The type ids, inherited from the parent */
	private final BitSet typeIds;
	private Set<Asset> includedTypes;
	private EnumSet<AssetProperty> reqFlags;
	private EnumSet<ItemFlag> reqMarkers;

	/** The marked. */
	private boolean marked = false;
	private boolean optional;
	private int level = 0;
	private int index;
	
	private Set<Asset> acceptedCache, rejectedCache;
private static final String[] formats;

static {
	// Decodes the string table
	String[] keys = new String[6];
	int count = 0;
	String data = "";
	int length = "".length();
	char partLength = '\u0007';
	int pos = -1;
	int key = 52;
	boolean lastBlock = false;
	while (true) {
		if (data.isEmpty()) break;
		pos++;
		char[] chars = data.substring(pos, pos + partLength).toCharArray();
		int idx = 0;
		do {
			int mask;
			switch (idx % 7) {
				case 0:
					mask = 124;
					break;
				case 1:
					mask = 14;
					break;
				case 2:
					mask = 11;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 23;
					break;
			}
			chars[idx] ^= (char) (key ^ mask);
			idx++;
		} while (idx < chars.length);
		keys[count++] = new String(chars).intern();
		if ((pos += partLength) < length) {
			partLength = data.charAt(pos);
			continue;
		}
		if (lastBlock)
			break;
		data = "";
		length = "".length();
		partLength = '\u0006';
		pos = -1;
		key = 97;
		lastBlock = true;
	}
	formats = keys;
}

	/**
	 * Instantiates a new scope node.
	 *
	 * @param parent the parent
	 * @param name the name
	 */
	ScopeNode(ScopeNode parent, String name, String loco) {
		this.parent = parent;
		this.displayName = name;
		this.source = loco;
		this.typeIds = new BitSet();

		if (parent != null) {
			this.modifiers = parent.modifiers;
			this.level = parent.level;
			this.typeIds.or(parent.typeIds);
		}

		this.formattedName = String.format(formats[3], name);
	}

	/**
	 * Gets the parent.
	 *
	 * @return the parent
	 */
	public ScopeNode getParent() {
		return parent;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return displayName;
	}

	/**
	 * Gets the children.
	 *
	 * @return the children
	 */
	public List<ScopeNode> getChildren() {
		return children;
	}

	void addChild(ScopeNode node) {
		children.add(node);
	}

	public boolean hasChildren() {
		return children.size() > 0;
	}

	public String getDescription() {
		if (description == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format(formats[3], displayName));
			if (marked)
				sb.append(formats[5]);
			sb.append(' ').append(source);
			description = sb.toString();
		}
		return description;
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		int mode = Flag.getSecondaryMode();
		if (text == null) {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format(formats[1], displayName));
			if (marked)
				sb.append(formats[4]);
			if (level == 0) {
				sb.append(formats[2]);
				if (mode != 0)
					sb.append(String.format(formats[0], level));
			}
			else
				sb.append(String.format(formats[0], level));
			sb.append(' ').append(source);
			text = sb.toString();
		}
		return text;
	}

	void flatten(List<ScopeNode> index) {
		this.index = index.size();
		int mode = Flag.getMode();
		index.add(this);
		for(ScopeNode node : children) {
			node.flatten(index);
			if (mode == 0)
			break;
		}
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isDeprecated() {
		if (modifiers.indexOf('D') >= 0)
			return true;

		ScopeNode parent = getParent();
		if (parent != null)
			return parent.isDeprecated();

		return false;
	}

	public void setModifiers(String modifiers) {
		this.modifiers = modifiers;
	}

	boolean accepts(Asset ti) {
		int mode = Flag.getMode();
		if (!typeIds.isEmpty())
			return false;

		if (acceptedCache != null)
			if (acceptedCache.contains(ti))
				return true;
		if (rejectedCache != null)
			if (rejectedCache.contains(ti))
				return false;

		boolean r;
		compute: {
			if (includedTypes == null & reqFlags == null & reqMarkers == null) {
				r = parent != null ? parent.accepts(ti) : true;
				if (mode != 0)
					break compute;
			}
			r = (includedTypes == null ? true : includedTypes.contains(ti)) &
			(reqFlags == null ? true : matchesFlags(ti)) &
			(reqMarkers == null ? true : matchesMarkers(ti)) ;
		}
		if (r) {
			if (acceptedCache == null)
				acceptedCache = new HashSet<>();
			acceptedCache.add(ti);
			if (mode != 0)
				return r;
		}
		if (rejectedCache == null)
			rejectedCache = new HashSet<>();
		rejectedCache.add(ti);
		return r;
	}

	private boolean matchesFlags(Asset ti) {
		int mode = Flag.getMode();
		EnumSet<AssetProperty> afs = ti.getProperties();
		for(AssetProperty f : reqFlags) {
			boolean contains = afs.contains(f);
			if (mode == 0)
				return contains;
			if (contains)
				return true;
		}

		return false;
	}

	private boolean matchesMarkers(Asset ti) {
		int mode = Flag.getMode();
		EnumSet<ItemFlag> items = ti.getItemFlags();
		for(ItemFlag m : reqMarkers) {
			boolean contains = items.contains(m);
			if (mode == 0)
				return contains;
			if (contains)
				return true;
		}

		return false;
	}

	void include(Asset ti) {
		if (includedTypes == null)
			includedTypes = new HashSet<>();

		includedTypes.add(ti);
	}

	public void requireFlag(AssetProperty flag) {
		if (reqFlags == null)
			reqFlags = EnumSet.noneOf(AssetProperty.class);

		reqFlags.add(flag);
	}

	public void requireMarker(ItemFlag marker) {
		if (reqMarkers == null)
			reqMarkers = EnumSet.noneOf(ItemFlag.class);

		reqMarkers.add(marker);
	}

	void mark() {
		marked = true;
	}

	public boolean isMarked() {
		return marked;
	}

	boolean hasTypeId(int id) {
		return typeIds.get(id);
	}

	public void addTypeId(SymbolEntry e) {
		typeIds.set(e.getIndex());
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}
}
