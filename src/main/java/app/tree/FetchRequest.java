/*
 * Holds an export selection built from a Workspace and a set of ExportOption flags. The
 * constructor seeds filters for planes (every workspace item), assets (valid leaf nodes),
 * attributes and zones, and leaves the source filter empty, which matches every asset. The filters
 * are package-visible, so callers can edit them before calling the getters. getPlanes and
 * getAssets build their list on the first call and cache it, so filter edits made after that call
 * no longer take effect. Getters whose ExportOption is not set log a message but still return
 * their result.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FetchRequest {
	private final Workspace source;
	private final EnumSet<ExportOption> flags;

	final Set<ConfigItem> sourceFilter;

	final Set<TreeNode5> planeFilter;
	private List<TreeNode5> planes;

	final Set<TreeNode6> assetFilter;
	private List<TreeNode6> assets;

	boolean defaultPhase;

	Set<TreeNode4> attributes;

	Set<ModelEntity> zones;

	private static final String[] strings;

	// Decodes the string table used for the log messages.
	static {
		String[] decoded = new String[6];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 34;
		int pos = -1;
		int seed = 42;
		boolean lastPart = false;
		while (true) {
			if (data.isEmpty()) break;
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 104;
						break;
					case 1:
						mask = 30;
						break;
					case 2:
						mask = 57;
						break;
					case 3:
						mask = 33;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 22;
						break;
					default:
						mask = 116;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = 36;
			pos = -1;
			seed = 45;
			lastPart = true;
		}
		strings = decoded;
	}

	public FetchRequest(Workspace src, EnumSet<ExportOption> opts) {
		// defaultPhase starts true and is not read anywhere in this class.
		this.defaultPhase = true;
		this.source = src;
		this.flags = opts;

		this.sourceFilter = new HashSet<ConfigItem>();
		this.planeFilter = new HashSet<TreeNode5>();
		this.planeFilter.addAll(src.getItemList());

		this.assetFilter = new HashSet<TreeNode6>();
		// Only valid nodes without children are preselected, which is the same leaf test that
		// getAssets applies later.
		for (TreeNode6 ts : src.getDocumentList().getTreeNodes()) {
			if (!ts.isValid()) {
				continue;
			}
			if (ts.hasChildren()) {
				continue;
			}
			assetFilter.add(ts);
		}

		this.attributes = new HashSet<TreeNode4>();
		// getAttributes checks ASK_PHASE0 again and only then lists TreeNode4.NONE, so adding NONE
		// here alone has no effect without that flag.
		if (wantsPhase0()) {
			attributes.add(TreeNode4.NONE);
		}

		if (wantsPhases()) {
			for (TreeNode4 item : src.getModuleLoader().getAttributeItems()) {
				// Items that have flags are included only when ASK_EXTRA is set; items without
				// flags are always included under ASK_PHASES.
				if (!item.hasFlags() || wantsExtra()) {
					attributes.add(item);
				}
			}
		}

		this.zones = new HashSet<ModelEntity>();
		if (wantsZones()) {
			// Zones gather the entries of the view for every Category2 value.
			for (Category2 itemGroup : Category2.values()) {
				GroupItem view = src.getViewFor(itemGroup);
				zones.addAll(view.getEntriesOrDefault());
			}
		}
	}

	public Set<ConfigItem> getSources() {
		if (!wantsSources()) {
			// This only logs; the filter is returned whether or not the option is set.
			AppLog.printPair(strings[5], (Object) strings[2]);
		}
		return sourceFilter;
	}

	public List<TreeNode5> getPlanes() {
		if (!wantsPlanes()) {
			AppLog.printPair(strings[0], (Object) strings[2]);
		}
		// An empty plane filter means no restriction: the whole workspace item list becomes the
		// result.
		if (planeFilter == null || planeFilter.isEmpty()) {
			planes = source.getItemList();
		}
		// Once planes is set it is returned as it stands, so changes to planeFilter after the
		// first call are ignored.
		if (planes != null) {
			return planes;
		}

		planes = new ArrayList<TreeNode5>();
		// Iterating the source list instead of the set keeps the workspace order in the result.
		for (TreeNode5 r : source.getItemList()) {
			if (planeFilter != null && planeFilter.contains(r)) {
				planes.add(r);
			}
		}
		return planes;
	}

	public List<CategoryEntry> getCategories() {
		return source.getFlaggedItems();
	}

	public List<Adjustment> getFormats() {
		return source.getRegistry().getAdjustments();
	}

	public List<TreeNode6> getAssets() {
		if (!wantsAssets()) {
			AppLog.printPair(strings[4], (Object) strings[2]);
		}
		if (assetFilter == null) {
			return Collections.emptyList();
		}
		// The first computed list is cached, just as in getPlanes.
		if (assets != null) {
			return assets;
		}
		assets = new ArrayList<TreeNode6>();
		for (TreeNode6 ts : source.getDocumentList().getTreeNodes()) {
			if (ts.hasChildren()) {
				continue;
			}
			if (!ts.isValid()) {
				continue;
			}
			// An empty asset filter or plane filter means no restriction; otherwise the asset must
			// be in the filter and its scope must be one of the selected planes.
			if (assetFilter.size() > 0 && !assetFilter.contains(ts)) {
				continue;
			}
			if (planeFilter != null && planeFilter.size() > 0 && !planeFilter.contains(ts.getScope())) {
				continue;
			}
			if (sourceFilter != null && sourceFilter.size() > 0 && !matchesSource(ts, sourceFilter)) {
				continue;
			}
			assets.add(ts);
		}
		return assets;
	}

	/**
	 * An asset matches when any one of its tags is in the filter, and an empty filter matches
	 * every asset.
	 */
	private boolean matchesSource(TreeNode6 asset, Set<ConfigItem> filter) {
		if (filter == null || filter.isEmpty()) {
			return true;
		}
		for (ConfigItem src : asset.getTagSet()) {
			if (filter.contains(src)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The list is rebuilt on each call, with NONE first and then the attributes in the module
	 * loader's order, not in set iteration order.
	 */
	public List<TreeNode4> getAttributes() {
		if (!wantsPhases()) {
			AppLog.printPair(strings[3], (Object) strings[1]);
		}
		List<TreeNode4> list = new ArrayList<TreeNode4>();
		if (wantsPhase0() && attributes.contains(TreeNode4.NONE)) {
			list.add(TreeNode4.NONE);
		}
		for (TreeNode4 item : source.getModuleLoader().getAttributeItems()) {
			if (attributes.contains(item)) {
				list.add(item);
			}
		}
		return list;
	}

	boolean wantsSources() {
		return flags.contains(ExportOption.ASK_SOURCES);
	}

	boolean wantsPlanes() {
		return flags.contains(ExportOption.ASK_PLANES);
	}

	boolean wantsCas() {
		return flags.contains(ExportOption.ASK_CAS);
	}

	boolean wantsAssets() {
		return flags.contains(ExportOption.ASK_ASSETS);
	}

	boolean wantsByPlane() {
		return flags.contains(ExportOption.ASK_BYPLANE);
	}

	boolean wantsZones() {
		return flags.contains(ExportOption.ASK_ZONES);
	}

	boolean wantsPhase0() {
		return flags.contains(ExportOption.ASK_PHASE0);
	}

	boolean wantsPhase() {
		return flags.contains(ExportOption.ASK_PHASE);
	}

	boolean wantsPhaseTarget() {
		return flags.contains(ExportOption.ASK_PHASE_TARGET);
	}

	boolean wantsPhases() {
		return flags.contains(ExportOption.ASK_PHASES);
	}

	boolean wantsExtra() {
		return flags.contains(ExportOption.ASK_EXTRA);
	}

	boolean wantsUpTo() {
		return flags.contains(ExportOption.ASK_UP_TO);
	}

	boolean wantsExpertise() {
		return flags.contains(ExportOption.ASK_EXPERTISE);
	}

	boolean wantsEvl() {
		return flags.contains(ExportOption.ASK_EVL);
	}

	boolean wantsShape() {
		return flags.contains(ExportOption.ASK_SHAPE);
	}

	boolean wantsSelection() {
		return flags.contains(ExportOption.ASK_SELECTION);
	}

	boolean wantsApp() {
		return flags.contains(ExportOption.ASK_APP);
	}

	boolean wantsM() {
		return flags.contains(ExportOption.ASK_M);
	}

	boolean wantsEvlDuplicate() {
		return flags.contains(ExportOption.ASK_EVL);
	}
}
