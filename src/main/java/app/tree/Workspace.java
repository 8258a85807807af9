/*
 * Gathers the state of one open project and hands out its stores, engines and selections. Most
 * engines are created by their getter on first use and dropped by a reset or clear method, so the
 * next getter call builds them again from the current workspace. The dirty flag is raised by
 * markDirty unless the workspace is bypassed, and cleared when the source's perform succeeds or
 * when reloadSession passes the source's check. Per-category views, layers, tabs and sinks live in
 * enum maps and are built the first time a category is asked for.
 */
package app.tree;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The project model of one open document: its items, topics, stores, option sets and
 * view state, together with the document source it was read from.
 */
public class Workspace {

    /**
     * The confirm action behind this document; when null, refreshSource, reloadSession and
     * detachSource skip it.
     */
    private final ConfirmAction source;
    /**
     * Passed unchanged to the source's perform on every refreshSource call.
     */
    private final boolean applyAll;
    private final FileChooser sourceProvider;

    private String name;
    private String version;
    private boolean suspended;
    private boolean readOnly;
    /**
     * Raised through markDirty, which setProfile, refreshAll, shutdownServices and
     * CategoryLayer.fireChanged call; cleared only by refreshSource and reloadSession.
     */
    private boolean dirty;
    /**
     * While set, markDirty leaves the dirty flag alone, and isActive and isLoaded answer false.
     */
    private boolean bypassed;
    private boolean fastMode;
    private boolean slowMode;
    private boolean calculated;
    private boolean unrestricted2;
    /**
     * Starts true, while the other mode flags start false.
     */
    private boolean notTestMode = true;

    private final List<Topic> knownFiles = new ArrayList<>();
    private final List<Asset> assets = new ArrayList<>();
    /**
     * isV9Reachable consults only v9Bits, at the asset's index, not this list.
     */
    private final List<Asset> v9Items = new ArrayList<>();
    private final BitSet v9Bits = new BitSet();
    /**
     * isExcluded reads flagBits at the entry's index; this list is handed out separately and no
     * test here reads it.
     */
    private final List<SymbolEntry> flaggedItems = new ArrayList<>();
    private final BitSet flagBits = new BitSet();
    /**
     * Layers keyed by document; setLayer with null removes the entry instead of storing null.
     */
    private final Map<TreeNode6, FixedElement> layers = new HashMap<>();
    private final Map<String, FixedElement> layersByName = new HashMap<>();
    /**
     * Holds one view per category, created by getViewFor on first request and reused afterwards,
     * so refreshViews reaches only categories already asked for.
     */
    private final Map<Category2, GroupItem> views = new EnumMap<>(Category2.class);
    private final Map<Category2, CategoryLayer> categoryLayers = new EnumMap<>(Category2.class);
    private final Map<Category2, ConnectionRegistry> tabs = new EnumMap<>(Category2.class);
    private final Map<Category2, SchemaTable> sinks = new EnumMap<>(Category2.class);

    private ProjectModel documentList;
    private ModuleTree itemStore;
    private RankedIndex options;
    private RiskCache renderer;
    private ItemIndex sessionLog;
    private SettingStore traceLog;
    private Interpolator importer;
    private TreeModelBuilder indexer;
    private ProfileSet eventBus;
    private ModifierStore modifiers;
    private RelationGraph linkGraph;
    private final EntryList2 prefs = new EntryList2();
    private final EntryList2 selection = new EntryList2();
    private SourceIndex activeProfile;
    private final Settings displaySettings = new Settings();
    private final Set<NameNode2> selectedGroups = new HashSet<>();
    private final Set<TypeNode> selectedTypes = new HashSet<>();

    private final Log clipboard = new Log();
    private final AppConfig cursorState = new AppConfig();
    private final FeatureFlags connections = new FeatureFlags();
    private final MetricFlags copyFlags = new MetricFlags();
    private final LinkSource dataLoader = new LinkSource();
    private final FeatureRegistry featureRegistry = new FeatureRegistry();
    private final Permissions permissions = new Permissions();
    private final ProfileRegistry registry = new ProfileRegistry();
    private ColumnTree moduleLoader;
    private ReflectiveExecutor secondaryOptions;
    private Quantity blankQuantity;
    private ParamList settingsStore;

    private final ColumnModel columnModel = new ColumnModel();
    private final CommentStore commentStore = new CommentStore();
    private final ItemCatalog itemCatalog = new ItemCatalog();
    private final Routing routing = new Routing();
    private final State state = new State();
    private final StatusBar statusBar = new StatusBar();
    private final OverrideMode overrideMode = new OverrideMode();
    private final RecordStore hooks = new RecordStore();
    private final Metrics metrics = new Metrics();
    private final Policy policy = new Policy();
    private final List<ExternalNode> records = new ArrayList<>();

    public Workspace(ConfirmAction source, boolean applyAll, GraphicsConfiguration gc) {
        this.source = source;
        this.applyAll = applyAll;
        // The source provider is built from the source when there is one, otherwise with the
        // chooser's no-argument constructor.
        this.sourceProvider = source == null ? new FileChooser() : new FileChooser(source);
    }

    /** A workspace that may be edited: open, not suspended and not read-only. */
    public static boolean isUnrestricted(Workspace ws) {
        return ws != null && !ws.suspended && !ws.readOnly;
    }

    /**
     * Only the bypass flag matters here; a suspended or read-only workspace still counts as
     * active.
     */
    public static boolean isActive(Workspace ws) {
        return ws != null && !ws.bypassed;
    }

    /**
     * Requires both an editable workspace and no bypass; a null workspace fails at the first test.
     */
    public static boolean isLoaded(Workspace ws) {
        return isUnrestricted(ws) && !ws.bypassed;
    }

    // ---- document source --------------------------------------------------------------

    public void refreshSource(GraphicsConfiguration gc) throws ConnectionException {
        // Without a source there is nothing to refresh, and the dirty flag keeps its value.
        if (this.source == null) {
            return;
        }
        // onStart runs only for a workspace that is not suspended, but perform runs in either
        // case.
        if (!this.suspended) {
            this.source.onStart(gc);
        }
        // Only a true result from perform clears the dirty flag; on false, or when perform throws,
        // the flag keeps its value.
        if (this.source.perform(this, this.applyAll, gc)) {
            this.dirty = false;
        }
    }

    public boolean reloadSession(GraphicsConfiguration gc) {
        // A clean workspace, or one with no source, passes at once and returns true without asking
        // the source.
        if (!this.dirty || this.source == null) {
            return true;
        }
        // When the source rejects the workspace, the flag stays set and false is returned;
        // otherwise the flag is cleared and true is returned.
        if (!this.source.isApplicable(this, gc)) {
            return false;
        }
        this.dirty = false;
        return true;
    }

    public void detachSource(GraphicsConfiguration gc) {
        // Mirrors refreshSource's onStart call: onFinish is skipped for a suspended workspace.
        if (this.source != null && !this.suspended) {
            this.source.onFinish(gc);
        }
    }

    public FileChooser getSourceProvider() {
        return this.sourceProvider;
    }

    public void showReport(JFrame frame) {
        // Only repaints the status bar, the same as startMonitor.
        this.statusBar.refresh();
    }

    // ---- names and flags -----------------------------------------------------------------

    public String getName2() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        // Falls back to toString, which prints the source, or the name when there is no source, so
        // with no name and no source the label is "null".
        return this.name != null ? this.name : toString();
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setBypassed(boolean bypassed) {
        this.bypassed = bypassed;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void markDirty() {
        // A bypassed workspace never becomes dirty through this method, so the bypass flag
        // silences every caller that goes through markDirty.
        if (!this.bypassed) {
            this.dirty = true;
        }
    }

    public boolean isFastMode() {
        return this.fastMode;
    }

    public boolean isSlowMode() {
        return this.slowMode;
    }

    public boolean isCalculated() {
        return this.calculated;
    }

    public boolean isUnrestricted2() {
        return this.unrestricted2;
    }

    public boolean isNotTestModeFlag() {
        return this.notTestMode;
    }

    // ---- services ------------------------------------------------------------------------

    /** Begins an editing session: the documents and items can be restored until it ends. */
    public void activateServices() {
        // Backs up the documents and saves the item state as a pair, so deactivateServices can
        // restore both.
        getDocumentList().backup();
        getItemStore().saveState();
    }

    /** Ends the editing session, discarding its changes. */
    public void deactivateServices() {
        // Restoring replaces the stores' contents, so refreshAll follows to drop cached engines,
        // reload views and mark the workspace dirty.
        getDocumentList().restore();
        getItemStore().restoreState();
        refreshAll();
    }

    /** Ends the editing session, keeping its changes. */
    public void shutdownServices() {
        // Keeping the changes only marks the workspace dirty; nothing saved by activateServices is
        // restored.
        markDirty();
    }

    public void startMonitor() {
        this.statusBar.refresh();
    }

    public Component getUpdateNotifier() {
        return this.statusBar;
    }

    public StatusBar getStatusBar() {
        return this.statusBar;
    }

    public State getState() {
        return this.state;
    }

    // ---- items (columns) -----------------------------------------------------------------

    public List<TreeNode5> getAllItems() {
        // getAllItems, getItemList and getColumns all return the item store's node list, creating
        // the store on first use.
        return getItemStore().getAllNodes();
    }

    public List<TreeNode5> getItemList() {
        return getItemStore().getAllNodes();
    }

    public List<TreeNode5> getColumns() {
        return getItemStore().getAllNodes();
    }

    public TreeNode5 findItem(String name) {
        return getItemStore().findNode(name);
    }

    /** Whether {@code item} is still one of this workspace's items. */
    public boolean canAccept(TreeNode5 item) {
        // A null item is rejected before the store is consulted.
        return item != null && getItemStore().containsNode(item);
    }

    public ColumnModel getColumnModel() {
        return this.columnModel;
    }

    public ModuleTree getItemStore() {
        // Created on first use with this workspace as owner and never dropped here, so
        // activateServices and deactivateServices act on the same store.
        if (this.itemStore == null) {
            this.itemStore = new ModuleTree(this);
        }
        return this.itemStore;
    }

    public ItemCatalog getItemCatalog() {
        return this.itemCatalog;
    }

    public void registerRecord(ExternalNode record) {
        this.records.add(record);
    }

    public RecordStore getHooks() {
        return this.hooks;
    }

    /** The configuration entry types of the workspace. */
    public Collection<ConfigEntry> getItemTypes() {
        return this.hooks.getAll();
    }

    public List<ExternalNode> getRecordItems() {
        return this.records;
    }

    public ColumnTree getModuleLoader() {
        if (this.moduleLoader == null) {
            // Built with two null arguments on first use and kept for the life of the workspace.
            this.moduleLoader = new ColumnTree(this, null, null);
        }
        return this.moduleLoader;
    }

    // ---- topics (files) ------------------------------------------------------------------

    public List<Topic> getKnownFiles() {
        return this.knownFiles;
    }

    public Topic findFile(String name) {
        // Linear search comparing names with equals; the first topic with that name is returned,
        // or null when none has it.
        for (Topic topic : this.knownFiles) {
            if (topic.getName().equals(name)) {
                return topic;
            }
        }
        return null;
    }

    public Topic registerFile(Topic topic) {
        // Names stay unique: a topic whose name is already known is not added, and the known one
        // is returned, so callers should use the returned topic.
        Topic known = findFile(topic.getName());
        if (known != null) {
            return known;
        }
        this.knownFiles.add(topic);
        return topic;
    }

    public Topic getOrCreateTopic(Topic topic) {
        return registerFile(topic);
    }

    public Topic resolveTopic(Topic topic) {
        // Maps a topic to the registered one of the same name, which may be a different object;
        // null in gives null out.
        return topic == null ? null : findFile(topic.getName());
    }

    public boolean isAllowedFile(Topic topic) {
        // Unlike findFile, this compares whole topics with equals instead of names.
        return this.knownFiles.contains(topic);
    }

    // ---- documents (TreeNode6) -----------------------------------------------------------

    public ProjectModel getNodes() {
        return getDocumentList();
    }

    public ProjectModel getDocumentList() {
        // Created on first use with this workspace as owner and never dropped, so backups taken by
        // activateServices stay with it.
        if (this.documentList == null) {
            this.documentList = new ProjectModel(this);
        }
        return this.documentList;
    }

    /** Whether {@code document} is still one of this workspace's documents. */
    public boolean acceptsDocument(TreeNode6 document) {
        // A null document is rejected before the document list is consulted.
        return document != null && getDocumentList().isRegistered(document);
    }

    public RelationGraph getLinkGraph() {
        // Created on first use; clearCaches invalidates it in place instead of dropping it, and
        // creates it when it does not exist yet.
        if (this.linkGraph == null) {
            this.linkGraph = new RelationGraph(this);
        }
        return this.linkGraph;
    }

    public Routing getRouting() {
        return this.routing;
    }

    public CommentStore getCommentStore() {
        return this.commentStore;
    }

    public FixedElement getLayer(TreeNode6 document) {
        return this.layers.get(document);
    }

    public FixedElement getLayerOf(TreeNode6 document) {
        return this.layers.get(document);
    }

    public void setLayer(TreeNode6 document, Object layer) {
        // A null layer removes the mapping; any other value is cast to FixedElement, so a value of
        // another type throws ClassCastException.
        if (layer == null) {
            this.layers.remove(document);
        } else {
            this.layers.put(document, (FixedElement) layer);
        }
    }

    public FixedElement resolveLayer(String name) {
        // Looks up only layersByName, which setLayer does not fill; layers keyed by document are
        // not searched.
        return this.layersByName.get(name);
    }

    public ProfileRegistry getRegistry() {
        return this.registry;
    }

    public FeatureRegistry getFeatureRegistry() {
        return this.featureRegistry;
    }

    public MetricFlags getCopyFlags() {
        return this.copyFlags;
    }

    public LinkSource getDataLoader() {
        return this.dataLoader;
    }

    public Metrics getMetrics() {
        return this.metrics;
    }

    /** Threshold of {@code asset} on {@code root}, or null when it has none. */
    public Measure startPipeline(TreeNode6 root, Asset asset, TreeNode4 attribute) {
        // Asks the risk cache, created on first use, for the cell of the asset under the root, and
        // returns that cell's threshold.
        Cell4 cell = getRenderer().find(root, asset);
        return cell == null ? null : cell.getThreshold();
    }

    public OverrideMode getOverrideMode() {
        return this.overrideMode;
    }

    // ---- categories ----------------------------------------------------------------------

    public boolean isVisibleFor(Category2 category) {
        // Asking about a new category creates and stores its view; a category counts as visible
        // when that view has at least one entry.
        return !getViewFor(category).getEntries().isEmpty();
    }

    public GroupItem getViewFor(Category2 category) {
        // Each view is built once per category, with this workspace as owner; getCategory returns
        // the same object.
        return this.views.computeIfAbsent(category, c -> new GroupItem(c, this));
    }

    public GroupItem getCategory(Category2 category) {
        return getViewFor(category);
    }

    public CategoryLayer getLayer(Category2 category) {
        // CategoryLayer is an inner class, so CategoryLayer::new binds this workspace as its outer
        // instance along with the category.
        return this.categoryLayers.computeIfAbsent(category, CategoryLayer::new);
    }

    public CategoryLayer getCategoryModel(Category2 category) {
        return getLayer(category);
    }

    public ConnectionRegistry getTabFor(Category2 category) {
        // One tab per category; CategoryLayer.fireChanged resets it, so the registry object
        // survives while its links are rebuilt.
        return this.tabs.computeIfAbsent(category, c -> new ConnectionRegistry(this, c));
    }

    public SchemaTable getSinkFor(Category2 category) {
        return this.sinks.computeIfAbsent(category, c -> new SchemaTable(this, c));
    }

    // ---- selections: assets, entries, groups and types -----------------------------------
    // The is...Excluded tests answer whether the value is in the selection.

    public List<Asset> getAssets() {
        // getAssets and getAllBits return the same live list, and isReachable, isAssetReachable
        // and isItExcluded all test membership in it by equals.
        return this.assets;
    }

    public List<Asset> getAllBits() {
        return this.assets;
    }

    public boolean isReachable(Asset asset) {
        return this.assets.contains(asset);
    }

    public boolean isAssetReachable(Asset asset) {
        return this.assets.contains(asset);
    }

    public boolean isItExcluded(Asset asset) {
        return this.assets.contains(asset);
    }

    public List<Asset> getV9Items() {
        return this.v9Items;
    }

    public BitSet getV9Bits() {
        return this.v9Bits;
    }

    public boolean isV9Reachable(Asset asset) {
        // A null asset counts as unreachable; otherwise the bit at the asset's index decides, and
        // a bit never set reads as false.
        return asset != null && this.v9Bits.get(asset.getIndex());
    }

    public List<SymbolEntry> getFlaggedItems() {
        return this.flaggedItems;
    }

    public BitSet getFlagBits() {
        return this.flagBits;
    }

    public boolean isGroupExcluded(NameNode2 group) {
        return this.selectedGroups.contains(group);
    }

    public boolean isTypeExcluded(TypeNode type) {
        return this.selectedTypes.contains(type);
    }

    public boolean isItExcluded(TypeNode type) {
        return this.selectedTypes.contains(type);
    }

    public boolean isExcluded(SymbolEntry entry) {
        // Same shape as isV9Reachable, but over flagBits at the entry's index.
        return entry != null && this.flagBits.get(entry.getIndex());
    }

    // ---- profile -------------------------------------------------------------------------

    public SourceIndex getActiveProfile() {
        return this.activeProfile;
    }

    public void setProfile(SourceIndex profile) {
        // Any profile change, including setting null, marks the workspace dirty unless it is
        // bypassed.
        this.activeProfile = profile;
        markDirty();
    }

    public boolean hasProfile() {
        return this.activeProfile != null;
    }

    // ---- stores and engines --------------------------------------------------------------

    public Log getClipboard() {
        // getClipboard and getLog hand out one shared Log, so anything written under one name
        // shows under the other.
        return this.clipboard;
    }

    public Log getLog() {
        return this.clipboard;
    }

    public AppConfig getCursorState() {
        return this.cursorState;
    }

    /**
     * getConnections, getReporter and getStatusCode return the same FeatureFlags object.
     */
    public FeatureFlags getConnections() {
        return this.connections;
    }

    public FeatureFlags getReporter() {
        return this.connections;
    }

    public FeatureFlags getStatusCode() {
        return this.connections;
    }

    public Permissions getPermissions() {
        return this.permissions;
    }

    public Policy getPolicy() {
        return this.policy;
    }

    public Settings getDisplaySettings() {
        return this.displaySettings;
    }

    public ReflectiveExecutor getSecondaryOptions() {
        if (this.secondaryOptions == null) {
            this.secondaryOptions = new ReflectiveExecutor(this);
        }
        return this.secondaryOptions;
    }

    /** The quantity that stands for no value in this workspace. */
    public Quantity getBlankQuantity() {
        // One empty quantity per workspace, made on first use; getListenerHub returns this same
        // object.
        if (this.blankQuantity == null) {
            this.blankQuantity = new EmptyQuantity(this);
        }
        return this.blankQuantity;
    }

    public ParamList getSettingsStore() {
        if (this.settingsStore == null) {
            this.settingsStore = new ParamList(this);
        }
        return this.settingsStore;
    }

    public Quantity getListenerHub() {
        return getBlankQuantity();
    }

    public RankedIndex getOptions() {
        // Built again on the next call after resetOptions, dropOptions, clearCaches, clearResults,
        // closeItems or detachItems has set the field to null.
        if (this.options == null) {
            this.options = new RankedIndex(this);
        }
        return this.options;
    }

    public void resetOptions() {
        this.options = null;
    }

    public void dropOptions() {
        this.options = null;
    }

    public RiskCache getRenderer() {
        // Dropped by resetRenderer and clearCaches; the next call builds a fresh cache for this
        // workspace.
        if (this.renderer == null) {
            this.renderer = new RiskCache(this);
        }
        return this.renderer;
    }

    public void resetRenderer() {
        this.renderer = null;
    }

    public ItemIndex getSessionLog() {
        // Dropped by clearResults, and so by closeItems.
        if (this.sessionLog == null) {
            this.sessionLog = new ItemIndex(this);
        }
        return this.sessionLog;
    }

    public SettingStore getTraceLog() {
        if (this.traceLog == null) {
            this.traceLog = new SettingStore(this);
        }
        return this.traceLog;
    }

    public Interpolator getImporter() {
        if (this.importer == null) {
            this.importer = new Interpolator(this);
        }
        return this.importer;
    }

    public TreeModelBuilder getIndexer() {
        // Dropped only by resetIndexer.
        if (this.indexer == null) {
            this.indexer = new TreeModelBuilder(this);
        }
        return this.indexer;
    }

    public void resetIndexer() {
        this.indexer = null;
    }

    public ProfileSet getEventBus() {
        if (this.eventBus == null) {
            this.eventBus = new ProfileSet(this);
        }
        return this.eventBus;
    }

    public ModifierStore getModifiers() {
        // Never dropped; getLayoutManager returns this same store.
        if (this.modifiers == null) {
            this.modifiers = new ModifierStore(this);
        }
        return this.modifiers;
    }

    public ModifierStore getLayoutManager() {
        return getModifiers();
    }

    public EntryList2 getPrefs() {
        return this.prefs;
    }

    public EntryList2 getSelection() {
        return this.selection;
    }

    // ---- refresh -------------------------------------------------------------------------

    public void clearCaches() {
        // Renderer and options are nulled and built again on next use, but the link graph is kept
        // and invalidated, so references to it held elsewhere stay the current object.
        this.renderer = null;
        this.options = null;
        getLinkGraph().invalidate();
    }

    public void clearResults() {
        this.options = null;
        this.sessionLog = null;
    }

    public void recalculate() {
        // Caches are cleared before the calculated flag is set; nothing in this class clears the
        // flag, so once set it stays set.
        clearCaches();
        this.calculated = true;
    }

    public void refreshViews() {
        // Only views already created by getViewFor are reloaded; categories never asked for have
        // no view to reload.
        for (GroupItem view : this.views.values()) {
            view.reload();
        }
    }

    public void refreshAll() {
        // Caches are dropped before the views reload, and the workspace is marked dirty last,
        // unless it is bypassed.
        clearCaches();
        refreshViews();
        markDirty();
    }

    public void closeItems() {
        // Closing items only drops the options and session results; the item store itself is
        // untouched.
        clearResults();
    }

    /** Drops the option sets computed from the items; they are built again on next use. */
    public void detachItems() {
        // Unlike clearCaches, this leaves the renderer and the link graph in place.
        this.options = null;
        this.secondaryOptions = null;
    }

    @Override
    public String toString() {
        // Printing prefers the source; with none, a null name prints as "null".
        return this.source != null ? this.source.toString() : String.valueOf(this.name);
    }

    // ---- parts without a class of their own ----------------------------------------------

    /** Default and current column of the workspace: the first of its items. */
    public class ColumnModel {
        public TreeNode5 getDefaultColumn() {
            // Takes the first item of the item store's list, or null when the workspace has no
            // items; the current column is always this same default.
            List<TreeNode5> items = getAllItems();
            return items.isEmpty() ? null : items.get(0);
        }

        public TreeNode5 getCurrentColumn() {
            return getDefaultColumn();
        }
    }

    /** Comments attached to documents. */
    public static class CommentStore {
        private final Map<TreeNode6, List<String>> comments = new HashMap<>();

        public Collection<String> getComments(TreeNode6 document) {
            List<String> list = this.comments.get(document);
            // A document with no comments gets an immutable empty list; a document that has
            // comments gets the live stored list.
            return list == null ? Collections.emptyList() : list;
        }

        public void addComment(TreeNode6 document, String text) {
            // The list for a document is created with its first comment; comments keep insertion
            // order and duplicates are kept.
            this.comments.computeIfAbsent(document, d -> new ArrayList<>()).add(text);
        }
    }

    /** Item filters and the module filters referenced by name. */
    public static class ItemCatalog {
        private final List<ItemFilter2> filters = new ArrayList<>();
        private final Map<String, ModuleFilter> references = new LinkedHashMap<>();

        public ItemFilter2 getDefault() {
            // The first filter counts as the default; null when there are none.
            return this.filters.isEmpty() ? null : this.filters.get(0);
        }

        public List<ItemFilter2> getAll() {
            return this.filters;
        }

        public ModuleFilter findReference(String name) {
            return this.references.get(name);
        }

        public void addReference(ModuleFilter filter) {
            // Keyed by the filter's name, so a later filter with the same name replaces the
            // earlier one but keeps its position in iteration order.
            this.references.put(filter.getName(), filter);
        }
    }

    /** Axes along which routes are measured. */
    public static class Metrics {
        private final List<Object> dimensions = new ArrayList<>();

        public List<?> getDimensions() {
            return this.dimensions;
        }
    }

    /** Items withheld from use in this workspace. */
    public static class Policy {
        private final Set<TreeItem> denied = new HashSet<>();

        public boolean allows(TreeItem item) {
            // An item is allowed unless it is in the denied set; with the set empty, every item is
            // allowed.
            return !this.denied.contains(item);
        }
    }

    /** Routes (document chains) of the workspace. */
    public static class Routing {
        private final List<TreeNode6> routes = new ArrayList<>();

        public List<TreeNode6> getRoutes() {
            return this.routes;
        }
    }

    /** Flagged state of the workspace. */
    public static class State {
        private boolean flagged;

        public boolean isFlagged() {
            return this.flagged;
        }
    }

    /** How overrides apply: all off, all manual, or per item. */
    public static class OverrideMode {
        private boolean allOff;
        private boolean allManual;

        public boolean isAllOff() {
            return this.allOff;
        }

        public boolean isAllManual() {
            return this.allManual;
        }
    }

    /** Status line shown in the tool bars of the workspace windows. */
    public static class StatusBar extends JLabel {
        public void showMessage(String message) {
            setText(message);
        }

        public void clear() {
            setText("");
        }

        public void refresh() {
            // Only schedules a repaint; the label's text stays as it was.
            repaint();
        }
    }

    /** The entities of one category and the links between them. */
    public class CategoryLayer {
        private final Category2 category;
        private final List<ModelEntity> nodes = new ArrayList<>();

        CategoryLayer(Category2 category) {
            this.category = category;
        }

        public List<ModelEntity> getNodes() {
            return this.nodes;
        }

        /** The bindings of this category changed: its links are rebuilt on next use. */
        public void fireChanged() {
            // Resets the category's tab, creating it first if it does not exist yet, then marks
            // the workspace dirty unless it is bypassed.
            getTabFor(this.category).reset();
            markDirty();
        }
    }
}
