package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class RiskCache {
  private final Workspace context;
  private final RoutePath scope;
  private final SymbolEntry defaultMeasure = EntryRegistry2.getNullEntry();
  private Adjustment currency = null;
  private long lastUpdated = Long.MIN_VALUE;
  private long lastRefresh = Long.MIN_VALUE;

  private final Map<Cell4, Cell4> entries = new HashMap<Cell4, Cell4>();
  private final Cell4 probe = new Cell4(null, null);

  private Map<TreeNode6, Collection<Cell4>> entriesById;
  private Map<Asset, Collection<Cell4>> entriesByMeasure;
  private boolean updating;
  private static final String[] NAMES;

  // Decodes the packed string table: each part is XOR-ed with a per-part key and a 7-step mask.
  static {
    String[] decoded = new String[19];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0002';
    int pos = -1;
    decode:
    while (true) {
      if (packed.isEmpty()) break;
      int key = 98;
      pos++;
      String part = packed.substring(pos, pos + partLength);
      int stage = -1;
      while (true) {
        char[] chars = part.toCharArray();
        int index = 0;
        do {
          int mask;
          switch (index % 7) {
            case 0:
              mask = 99;
              break;
            case 1:
              mask = 65;
              break;
            case 2:
              mask = 56;
              break;
            case 3:
              mask = 74;
              break;
            case 4:
              mask = 56;
              break;
            case 5:
              mask = 43;
              break;
            default:
              mask = 71;
              break;
          }
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        decoded[count++] = new String(chars).intern();
        pos += partLength;
        if (stage == 0) {
          if (pos >= packedLength) {
            break decode;
          }
          partLength = packed.charAt(pos);
        } else {
          if (pos < packedLength) {
            partLength = packed.charAt(pos);
            continue decode;
          }
          packed = "";
          packedLength = "".length();
          partLength = '\u000b';
          pos = -1;
        }
        key = 117;
        pos++;
        part = packed.substring(pos, pos + partLength);
        stage = 0;
      }
    }
    NAMES = decoded;
  }

  private void putEntry(Cell4 entry) {
    entries.put(entry, entry);
    entriesById = null;
    entriesByMeasure = null;
  }

  private void removeEntry(Cell4 entry) {
    entries.remove(entry);
    entriesById = null;
    entriesByMeasure = null;
  }

  public void stamp() {
    lastUpdated = Clock.now();
  }

  public RiskCache(Workspace context) {
    this(context, null);
  }

  public RiskCache(Workspace context, RoutePath scope) {
    this.context = context;
    this.scope = scope;
  }

  public void load(Node root) {
    loadEntries(root);
    loadSettings(root);
    stamp();
  }

  private void loadEntries(Node root) {
    Set<Adjustment> tags = new HashSet<Adjustment>();
    Node section = root.firstElementByNames(NAMES[16], NAMES[18]);
    if (section == null) {
      return;
    }
    if (scope != null) {
      return;
    }
    VersionList versions = context.getRegistry();
    for (Node e : section.childElementsByName(NAMES[0])) {
      String attr = e.putAttribute("", (String) null);
      TreeNode6 owner = Lookup.findId(context, attr);
      if (owner == null) {
        continue;
      }
      Asset asset = Lookup.findBits(e.putAttribute("", (String) null));
      if (asset == null || asset.isDerived()) {
        continue;
      }
      Cell4 cell = getOrCreate(owner, asset);
      if (e.hasAttribute("")) {
        cell.assignThreshold(Measure.of(e.getFloatAttribute("", 0.0F)));
      }
      if (e.hasAttribute("")) {
        Adjustment adjustment = null;
        String text = e.putAttribute("", (String) null);
        if (text != null) {
          adjustment = Adjustment.parse(text);
        }
        if (adjustment == null) {
          LogWindow.logErrorValue(text);
        }
        if (adjustment != null) {
          tags.add(adjustment);
          cell.setStyle(adjustment);
        }
      }
      Node formulaTag = e.firstElementByName(NAMES[14]);
      if (formulaTag != null) {
        cell.setFormula(formulaTag.outerHtml());
      }
      for (Node gridNode : e.childElementsByName(NAMES[4])) {
        applyConfig(cell, gridNode);
      }
    }
    for (Node e : section.childElementsByName(NAMES[15])) {
      String attr = e.putAttribute("", (String) null);
      TreeNode6 owner = Lookup.findId(context, attr);
      if (owner == null) {
        continue;
      }
      Asset asset = Lookup.findBits(e.putAttribute("", (String) null));
      if (asset != null) {
        assign(owner, asset);
      }
    }
    if (versions.size() == 0) {
      versions.addAll(tags);
    }
  }

  private void loadSettings(Node root) {
    Node container = root.firstElementByName(NAMES[3]);
    if (container == null) {
      container = root.firstElementByNames(NAMES[9], NAMES[12]);
    }
    if (container == null) {
      return;
    }
    if (scope != null) {
      return;
    }
    for (Node e : container.childElementsByName(NAMES[13])) {
      String attr = e.putAttribute("", (String) null);
      TreeNode6 owner = Lookup.findId(context, attr);
      if (owner == null) {
        continue;
      }
      attr = e.putAttribute("", (String) null);
      Asset asset = Lookup.findBits(attr);
      if (asset == null) {
        asset = AssetCatalog.findNearest(attr);
      }
      if (asset == null || asset.isDerived()) {
        continue;
      }
      Cell4 cell = find(owner, asset);
      if (cell != null) {
        applyConfig(cell, e);
      }
    }
  }

  private void applyConfig(Cell4 cell, Node grid) {
    SymbolEntry symbol = Lookup.findCategory(grid.putAttribute(NAMES[1], (String) null));
    if (symbol == null) {
      return;
    }
    Detail detail = null;
    if (grid.hasAttribute("")) {
      float ratio = grid.getFloatAttribute("", -1.0F);
      if (ratio <= 0.0f) {
        detail = Detail.NONE;
      } else {
        detail = Detail.of(Math.round(100.0F * ratio));
      }
    } else if (grid.hasAttribute(NAMES[11])) {
      int level = grid.getIntAttribute(NAMES[6], -1);
      if (level <= 0) {
        detail = Detail.NONE;
      } else {
        detail = Detail.of(level);
      }
    } else {
      if (grid.hasAttribute(NAMES[17])) {
        int level = grid.getIntAttribute(NAMES[8], -1);
        if (level <= 0) {
          detail = Detail.NONE;
        } else {
          detail = Detail.of(level);
        }
      }
    }

    if (detail == null) {
      detail = new Detail(this.context.getSettingsStore().read(grid));
    }
    if (detail == null) {
      return;
    }
    cell.storeValue(symbol, detail);
  }

  public void register(Cell4 cell) {
    if (scope == null && cell.getAsset().isDerived()) {
      return;
    }
    TreeNode6 owner = cell.getSource();
    if (!owner.isActive() || owner.isRemoved()) {
      return;
    }
    if (owner.isExcluded()) {
      return;
    }
    if (owner.isOverridden(cell.getAsset())) {
      AppLog.printPair(NAMES[7], (Object) NAMES[2]);
    }
    putEntry(cell);
    stamp();
  }

  public Cell4 find(TreeNode6 owner, Asset asset) {
    if (owner.isRemoved()) {
      return null;
    }
    if (!context.isAssetReachable(asset)) {
      return null;
    }
    probe.setKey(owner, asset);
    return entries.get(probe);
  }

  public Measure valueOf(TreeNode6 owner, Asset asset) {
    Cell4 cell = find(owner, asset);
    if (cell == null) {
      return Measure.ZERO;
    }
    return cell.getThreshold();
  }

  public void discard(TreeNode6 owner, Asset asset) {
    probe.setKey(owner, asset);
    removeEntry(probe);
  }

  private Cell4 getOrCreate(TreeNode6 owner, Asset asset) {
    probe.setKey(owner, asset);
    Cell4 entry = entries.get(probe);
    if (entry == null) {
      entry = new Cell4(owner, asset);
      owner.enableOverride(asset);
      register(entry);
    }
    return entry;
  }

  public void put(TreeNode6 owner, Asset asset, Measure threshold, SymbolEntry symbol, Detail detail) {
    Cell4 cell = getOrCreate(owner, asset);
    cell.assignThreshold(threshold);
    if (symbol != null) {
      cell.storeValue(symbol, detail);
    }
    stamp();
  }

  public void putGrades(TreeNode6 owner, Asset asset, Measure threshold, Detail[] grades) {
    if (threshold.getValue() < 0.0d) {
      discard(owner, asset);
      return;
    }
    Cell4 entry = getOrCreate(owner, asset);
    entry.assignThreshold(threshold);
    entry.copyValues(grades);
    stamp();
  }

  public void putCurrency(TreeNode6 owner, Asset asset, Measure threshold, Adjustment adjustment) {
    if (threshold.getValue() < 0.0d) {
      discard(owner, asset);
      return;
    }
    Cell4 entry = getOrCreate(owner, asset);
    entry.assignThreshold(threshold);
    entry.setStyle2(adjustment);
    stamp();
  }

  public boolean hasMatch(TreeNode6 owner, Asset asset) {
    for (Cell4 cell : entriesForId(owner)) {
      Asset entryAsset = cell.getAsset();
      if (entryAsset != null) {
        if (entryAsset.isDescendantOf(asset)) {
          return true;
        }
      }
    }
    return false;
  }

  public void write(CompactMarkupWriter out, boolean hidden) {
    if (scope != null) {
      return;
    }
    Log clip = context.getClipboard();
    if (clip.isActive() && !clip.isClosed()) {
      return;
    }

    out.beginGroup(NAMES[16]);
    for (Cell4 entry : entries.values()) {
      entry.writeTo(out, hidden);
    }
    for (TreeNode6 owner : context.getDocumentList().getItems()) {
      if (!owner.isPersistent()) {
        continue;
      }
      for (Asset asset : AssetCatalog.getFlatList()) {
        boolean found = owner.isManual(asset);
        if (found) {
          writeEntry(out, owner, asset, hidden);
        }
      }
    }
    out.endGroup();
  }

  private void writeEntry(CompactMarkupWriter out, TreeNode6 owner, Asset bit, boolean saveAsText) {
    out.beginGroup(NAMES[10]);
    out.putString("", owner.formatName(saveAsText));
    if (bit != null) {
      out.putString("", bit.getName());
    }
    out.endGroup();
  }

  public Map<TreeNode6, Collection<Cell4>> computeAll(SourceIndex override) {
    Map<TreeNode6, Collection<Cell4>> map = new HashMap<TreeNode6, Collection<Cell4>>();
    for (TreeNode6 id : context.getDocumentList().getItems()) {
      if (id.isRemoved() || id.isExcluded()) {
        map.put(id, Collections.<Cell4> emptyList());
      } else {
        map.put(id, compute(id, override));
      }
    }
    return map;
  }

  private Collection<Cell4> compute(TreeNode6 owner, SourceIndex table) {
    BitSet mask = owner.getLevelMask();
    if (mask.isEmpty()) {
      return Collections.emptyList();
    }
    if (table == null) {
      table = owner.getWeightTable();
    }
    if (EditionConfig.isSecondary()) {
      return computeSimple(owner, table);
    }
    return computeRows(owner, mask, table);
  }

  private List<Cell4> computeRows(TreeNode6 owner, BitSet mask, SourceIndex table) {
    List<Cell4> results = new ArrayList<Cell4>();
    Map<Asset, Weight> contributions = new HashMap<Asset, Weight>();
    for (NameNode2 node : owner.getNodes()) {
      Map<Asset, Weight> chainMap = table.weightsFor(node);
      for (Asset asset : chainMap.keySet()) {
        Weight nodeVals = (Weight) chainMap.get(asset);
        if (asset.isDerived() || nodeVals.appliesTo(mask)) {
          Weight merged = Weight.combine((Weight) contributions.get(asset), nodeVals, asset.isDerived(), mask);
          if (merged != null) {
            contributions.put(asset, merged);
          }
        }
      }
    }
    ModifierStore mf = this.context.getLayoutManager();
    for (Asset bit : contributions.keySet()) {
      Weight res = (Weight) contributions.get(bit);
      if (!bit.isDerived() && !res.isRelevantFor(mask)) {
        continue;
      }
      double value = res.getScore() * mf.multiplierForKey(owner, bit);

      int[] levels = res.getLevels();
      boolean nonZero = false;
      for (int i = 0; i < levels.length; i++) {
        if (levels[i] > 0) {
          levels[i] = (int) (levels[i] * mf.multiplierForLevel(owner, i));
        }
        nonZero |= levels[i] > 0;
      }
      if (!nonZero) {
        continue;
      }
      Cell4 entry = new Cell4(owner, bit);
      entry.setOwner(table);
      entry.setThreshold(Measure.of(value));
      for (SymbolEntry symbol : EntryRegistry2.getEntries()) {
        entry.setNumber(symbol, Cashflows.of(levels[symbol.getIndex()]));
      }
      if (res.isFrozen()) {
        entry.markDirty();
      }
      results.add(entry);
    }
    return results;
  }

  private List<Cell4> computeSimple(TreeNode6 owner, SourceIndex table) {
    List<Cell4> results = new ArrayList<Cell4>();

    ModifierStore mf = this.context.getLayoutManager();
    if (mf.multiplierForLevel(owner, defaultMeasure.getIndex()) <= 0.0f) {
      return results;
    }
    Map<Asset, Weight> contributions = new HashMap<Asset, Weight>();
    for (NameNode2 node : owner.getNodes()) {
      Map<Asset, Weight> chainMap = table.weightsFor(node);
      for (Asset bit : chainMap.keySet()) {
        Weight nodeVals = (Weight) chainMap.get(bit);
        if (!bit.isDerived() && nodeVals.getAdjustment() == null) {
          continue;
        }
        contributions.put(bit, Weight.combineSimple((Weight) contributions.get(bit), nodeVals));
      }
    }

    for (Asset bit : contributions.keySet()) {
      Weight res = (Weight) contributions.get(bit);
      double value = res.getScore();
      Adjustment adjustment = res.getAdjustment();
      if (!bit.isDerived() && adjustment == null || adjustment.getAmount() <= 0) {
        continue;
      }
      Cell4 entry = new Cell4(owner, bit);
      entry.setThreshold(Measure.of(value));
      entry.setStyle(adjustment);
      if (res.isFrozen()) {
        entry.markDirty();
      }

      results.add(entry);
    }
    return results;
  }

  public void publish(Map<TreeNode6, Collection<Cell4>> map, UndoHistory undo, AbstractTableModel table) {
    if (map == null || map.isEmpty()) {
      return;
    }
    for (TreeNode6 id : map.keySet()) {
      Collection<Cell4> cur = entriesForId(id);
      Set<Cell4> keep = new HashSet<Cell4>();

      for (Cell4 entry : cur) {
        if (entry.isPinned()) {
          keep.add(entry);
          continue;
        }
        SnapshotManager snapshot = undo == null ? null : new SnapshotManager(this, id, entry.getAsset(), table);
        if (snapshot != null) snapshot.saveBefore();
        removeEntry(entry);
        if (undo != null) snapshot.saveAfter();
      }
      for (Cell4 entry : map.get(id)) {
        if (scope == null && entry.getAsset().isDerived() || keep.contains(entry)
            || id.isOverridden(entry.getAsset())) {
          continue;
        }
        if (!entry.isComputed()) {
          SnapshotManager snapshot = undo == null ? null : new SnapshotManager(this, id, entry.getAsset(), table);
          if (snapshot != null) snapshot.saveBefore();
          putEntry(entry);
          if (undo != null) snapshot.saveAfter();
        } else if (containsEntry(cur, entry)) {
          SnapshotManager snapshot = undo == null ? null : new SnapshotManager(this, id, entry.getAsset(), table);
          if (snapshot != null) snapshot.saveBefore();
          putEntry(entry);
          if (undo != null) snapshot.saveAfter();
        }
      }
    }
  }

  private boolean containsEntry(Collection<Cell4> cur, Cell4 entry) {
    for (Cell4 cell : cur) {
      if (cell.equals(entry)) {
        return true;
      }
    }
    return false;
  }

  public Collection<Cell4> entriesForId(TreeNode6 id) {
    if (entriesById == null) {
      entriesById = new HashMap<TreeNode6, Collection<Cell4>>();
    }
    Collection<Cell4> list = (Collection<Cell4>) entriesById.get(id);
    if (list == null) {
      list = new ArrayList<Cell4>();
      entriesById.put(id, list);
      for (Cell4 cell : entries.keySet()) {
        if (cell.getSource() == id) {
          list.add(cell);
        }
      }
    }
    return list;
  }

  Collection<Cell4> entriesForMeasure(Asset asset) {
    if (entriesByMeasure == null) {
      entriesByMeasure = new HashMap<Asset, Collection<Cell4>>();
    }
    Collection<Cell4> list = (Collection<Cell4>) entriesByMeasure.get(asset);
    if (list == null) {
      list = new ArrayList<Cell4>();
      entriesByMeasure.put(asset, list);
      for (Cell4 cell : entries.keySet()) {
        if (cell.getAsset() == asset) {
          list.add(cell);
        }
      }
    }
    return list;
  }

  public void refresh() {
    if (this.updating) return;
    this.updating = true;

    Log clip = this.context.getClipboard();
    boolean good = (this.scope != null) || (clip.isActive()) || (clip.isOpen());

    if (!EditionConfig.isEnterprise() && !EditionConfig.isTrial() && !good) {
      return;
    }
    AppLog.printLine(NAMES[5]);
    Map<TreeNode6, Collection<Cell4>> next = computeAll(null);
    publish(next, null, null);
  }

  public void recompute(Collection<TreeNode6> subset, SourceIndex table) {
    for (TreeNode6 id : subset) {
      if (id.isRemoved() || id.isExcluded()) {
        removeFor(id);
      } else {
        recomputeOne(table, id);
      }
    }
  }

  private void recomputeOne(SourceIndex table, TreeNode6 owner) {
    Log clip = this.context.getClipboard();
    if ((this.scope == null) && (clip.isHidden())) {
      return;
    }
    BitSet mask;
    if (owner.usesAllLevels()) {
      mask = EntryRegistry2.getIndexSet();
    } else {
      mask = owner.getLevelMask();
    }
    if (mask.isEmpty()) {
      return;
    }
    if (table == null) {
      table = owner.getWeightTable();
    }
    recomputeRows(table, owner, mask);
  }

  private void recomputeRows(SourceIndex table, TreeNode6 owner, BitSet mask) {
    Log clip = this.context.getClipboard();
    boolean live = (this.scope == null) && (clip.isOpen());

    for (Cell4 entry : computeRows(owner, mask, table)) {
      if (!live || !entry.isPinned()) {
        register(entry);
      }
    }
  }

  public void assign(TreeNode6 owner, Asset asset) {
    owner.enableOverride(asset);
  }

  public void refreshEnd() {
    this.updating = false;
  }

  private void removeFor(TreeNode6 deleted) {
    List<Cell4> toRemove = new ArrayList<Cell4>();
    for (Cell4 entry : entries.keySet()) {
      if (entry.getSource() == deleted) {
        toRemove.add(entry);
      }
    }
    for (Cell4 entry : toRemove) {
      removeEntry(entry);
    }
  }

  public boolean isUsed(Asset asset) {
    Collection<Cell4> list = entriesForMeasure(asset);
    return !list.isEmpty();
  }
}
