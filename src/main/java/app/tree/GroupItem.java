/*
 * Holds the selectable Node2 options for one Category2 profile in a workspace, plus stored row and
 * column positions for some targets. Entry 0 is the default option: getDefaultEntry creates it on
 * demand, and reload keeps it while rebuilding the rest from the workspace's sources and the
 * registry's layer resolver. load fills the position map from markup groups for this profile, and
 * save writes the map back out. Several loops stop after their first element whenever
 * Node2.getActiveContext returns non-null.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupItem {
	
	private final Category2 profile;
	private final NameNode2 root;
	private final Workspace context;
	private String description;
	private final List<Node2> entries = new ArrayList<Node2>();
	private final List<Node2> pendingEntries = new ArrayList<Node2>();
	private final StyleIndex styles;
	/**
	 * Positions read by load, keyed by the resolved column or entry object; save writes one group
	 * per key.
	 */
	private final Map<Object, Extent> overrides = new HashMap<Object, Extent>();

	public GroupItem(final Category2 profile, final Workspace context) {
		this.profile = profile;
		this.root = AppRegistry.findByKind(profile);
		this.context = context;
		this.styles = new StyleIndex(context);
		this.description = describeProfile(profile);
	}

	/**
	 * Picks one of three message keys by category, PHYS and TEMPEST each having their own and
	 * every other value sharing the third, formatted in sentence case.
	 */
	public static String describeProfile(final Category2 mode) {
		if (mode == Category2.PHYS) {
			return Messages.format(strings[8], TextCase.Sentence);
		} else if (mode == Category2.TEMPEST) {
			return Messages.format(strings[1], TextCase.Sentence);
		} else {
			return Messages.format(strings[13], TextCase.Sentence);
		}
	}

	public List<Node2> getEntries() {
		return entries;
	}

	public List<Node2> getEntriesOrDefault() {
		if (entries.isEmpty()) {
			final Node2 p = new Node2(profile, context, strings[0], "");
			addEntry(p);
		}
		return entries;
	}

	/**
	 * Reads the default before clearing so the same object stays at index 0; every other entry is
	 * dropped.
	 */
	public void reload() {
		final Node2 mainOption = getDefaultEntry();		
		final String path = Node2.getActiveContext();
		entries.clear();
		entries.add(mainOption);
		// Without matching layers or a registry node for the profile, the list ends with only the
		// default entry.
		final List<NameNode2> pathLayers = findMatchingLayers();
		if (pathLayers.isEmpty()) {
			return;
		}
		if (root == null) {
			return;
		}
		final List<TreeNode6> sourceList = new ArrayList<TreeNode6>();
		boolean skip = true;
		// Each visited source gets the profile applied; with no active context, sources with
		// children are skipped and the rest are kept only when flagged for the root node.
		for (final TreeNode6 src : context.getDocumentList().getSources()) {
			src.applyProfile(profile);
			skip = src.hasChildren();
			if (path != null) {
				break;
			}
			if (skip && path == null) {
				continue;
			}
			if (src.isFlagSet(root)) {
				sourceList.add(src);
			}
			if (path == null) {
				continue;
			}
		}
		// With no active context, the explicit option depends on whether any source was collected;
		// otherwise skip keeps the first source's hasChildren result, or stays true with no
		// sources.
		if (path == null) {
			skip = sourceList.isEmpty();
		}
		if (skip) {
			return;
		}
		final Node2 explicitOption = new Node2(profile, context, strings[2], "");
		entries.add(explicitOption);
		for (final NameNode2 layer : pathLayers) {
			explicitOption.getBindings().add(layer);
			if (path != null) {
				break;
			}
			if (path == null) {
				continue;
			}
		}
		for (final TreeNode6 src : sourceList) {
			src.attach(mainOption);
			src.attach(explicitOption);
			if (path != null) {
				break;
			}
		}
	}

	/**
	 * Returns the resolver's ordered layers whose style set yields at least one weighted node for
	 * the root, with the weight fixed at 1.
	 */
	private List<NameNode2> findMatchingLayers() {
		final String hint = Node2.getActiveContext();
		final ModuleResolver layers = AppRegistry.getSettings().getResolver();
		if ((layers.getMarkedNodes().isEmpty())) {
			return Collections.emptyList();
		}
		final List<NameNode2> matching = new ArrayList<NameNode2>();
		for (final NameNode2 layer : layers.getOrderedNodes()) {
			final SourceIndex styleSet = layer.getAttachment();
			if (styleSet == null && hint == null) {
				continue;				
			}
			final float weight = 1f;
			
			final List<TreeNode4> enabledArts = new ArrayList<TreeNode4>();
			styleSet.collectNodeWeights(enabledArts, weight, root);
			if (enabledArts.size() > 0) {
				matching.add(layer);
			}
			if (hint != null) {
				break;
			}
		}
		return matching;
	}

	/**
	 * A title already present is only logged, not rejected, so duplicates can coexist; with an
	 * active context and a non-empty list the method returns before adding.
	 */
	public void addEntry(final Node2 p) {
		final String flag = Node2.getActiveContext();
		for (final Node2 n : entries) {
			final boolean duplicate = n.getTitle().equals(p.getTitle());
			if (flag != null) {
				return;
			}
			if (duplicate) {
				AppLog.printf(strings[7], new Object[] { p });
			}
			if (flag != null) {
				break;
			}
		}
		entries.add(p);
	}

	public Node2 getDefaultEntry() {
		if (entries.isEmpty()) {
			final Node2 mainOption = new Node2(profile, context, strings[3], "");
			addEntry(mainOption);
		}
		return entries.get(0);
	}

	public Node2 findEntry(final String name) {
		final String flag = Node2.getActiveContext();
		for (final Node2 p : entries) {
			if (p.getTitle().equals(name)) {
				return p;
			}
			if (flag != null) {
				break;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return description;
	}

	public Workspace getContext() {
		return context;
	}

	public Category2 getProfile() {
		return profile;
	}

	public StyleIndex getStyles() {
		return styles;
	}

	/**
	 * Each override becomes one group holding the profile, a name and the stored row then column.
	 */
	public void save(final CompactMarkupWriter data, final boolean deflate) {
		final String flag = Node2.getActiveContext();
		for (final Object o : overrides.keySet()) {
			data.beginGroup(strings[9]);
			data.putObject(strings[5], profile);
			// The key's type decides which of the two names is written: a failed cast, or a
			// failing name call, is swallowed and that field is left out.
			try {
				final Node2 p = (Node2) o;
				data.putObject(strings[11], p.displayName(deflate));
			} catch (final Exception e) {
			}
			;

			try {
				final TreeNode6 d = (TreeNode6) o;
				data.putObject(strings[14], d.formatName(deflate));
			} catch (final Exception e) {
			}
			;

			final Extent position = overrides.get(o);
			data.putInt("", position.getRow());
			data.putInt("", position.getColumn());
			data.endGroup();
			if (flag != null) {
				break;
			}
		}
	}

	/**
	 * Reads child groups by element name and keeps only those whose parsed kind is this profile's.
	 */
	public void load(final Node node) {
		final String flag = Node2.getActiveContext();
		final List<Node> groups = node.childElementsByName(
				strings[12]);
		for (final Node group : groups) {
			final String text = group.getAttribute(strings[4]);
			final Category2 profile = ModelEntity.parseKind(text);
			if (profile != this.profile && flag == null) {
				continue;
			}
			Object target = null;
			if (group.hasAttribute(strings[10])) {
				final String name = group.getAttribute(strings[10]);
				target = ColumnLookup.find(context, name);
			}
			// When both name attributes are present, the entry lookup runs second and replaces the
			// column lookup result.
			if (group.hasAttribute(strings[6])) {
				final String name = group.getAttribute(strings[6]);
				target = findEntry(name);
			}
			if (target == null && flag == null) {
				continue;
			}
			// Missing coordinates default to 0; a target seen twice keeps the later position.
			final int row = group.getIntAttribute("", 0);
			final int column = group.getIntAttribute("", 0);
			final Extent position = new Extent(row, column);
			overrides.put(target, position);
			if (flag != null) {
				break;
			}
		}
	}

	public Node2 findEntryById(final int id) {
		final String hint = Node2.getActiveContext();
		for (final Node2 p : entries) {
			if (p.getSerial() == id) {
				return p;
			}
			if (hint != null) {
				break;
			}
		}
		return null;
	}

	/**
	 * Filled once by the static block below, which XORs each character with the table key and a
	 * seven-step positional mask.
	 */
	private static final String[] strings;
	static {
		// decodes the two packed string tables
		final String[] decoded = new String[15];
		int count = 0;
		String data = "";
		int length = data.length();
		char size = 4;
		int pos = -1;
		int key = 50;
		boolean lastTable = false;
		while (true) {
			if (data.isEmpty()) break;
			pos++;
			final char[] array = data.substring(pos, pos + size).toCharArray();
			int j = 0;
			do {
				final int mask;
				switch (j % 7) {
				case 0:
					mask = 97;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 16;
					break;
				default:
					mask = 103;
					break;
				}
				array[j] = (char) (array[j] ^ (key ^ mask));
				j++;
			} while (j < array.length);
			decoded[count++] = new String(array).intern();
			pos += size;
			if (pos < length) {
				size = data.charAt(pos);
				continue;
			}
			if (lastTable) {
				break;
			}
			data = "";
			length = data.length();
			size = 13;
			pos = -1;
			key = 109;
			lastTable = true;
		}
		strings = decoded;
	}
}
