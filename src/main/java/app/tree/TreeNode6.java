/*
 * Models one node of a workspace tree: it carries a title, a name, a path, a scope column, flag
 * states, tags, rules, per-asset override states and two link stores, and it is read from and
 * written to a markup node tree. Nodes form a hierarchy through parent and children lists. They
 * also form a directed graph through the workspace link graph, from which ancestor and descendant
 * sets and propagated percentage weights are computed lazily and cached. Many mutators do nothing
 * unless the workspace is editable, then refresh the project. commit and revert snapshot and
 * restore children, states and link stores down the subtree, so a commit must come before any
 * revert meant to return to it.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.Icon;

/**
 * A node is a leaf exactly when its children field is the shared EMPTY_CHILDREN list; hasChildren
 * compares by identity, so a folder that has lost every child keeps its own empty ArrayList and
 * still counts as a folder.
 */
public class TreeNode6 {

   /**
    * Shared immutable empty list marking leaves; any code that adds children must first swap in a
    * fresh ArrayList, as insertChild, restoreChildren and setHasChildren do, because adding to
    * this list would throw.
    */
   private static final List<TreeNode6> EMPTY_CHILDREN;
   /**
    * Counter feeding uid; the static block starts it at 1 and each constructor takes the next
    * value, while parse may replace a uid with a stored one, so stored and counter-assigned uids
    * can coincide.
    */
   private static int instanceCount;
   private int uid;
   public final Workspace project;
   private final ProfileRegistry registry;
   private final PropertyMap properties = new PropertyMap();
   private FolderItem owner = null;
   private TreeNode6 parent = null;
   private List<TreeNode6> children = EMPTY_CHILDREN;
   private TreeNode5 scope;
   private final PrimaryLinkStore primaryLinks;
   private final SecondaryLinkStore secondaryLinks;
   private Attributes2 rules = new Attributes2();

   private final ItemSet tags;
   private final SelectionSet states;
   /**
    * The three cached labels below are nulled together by clearLabels and rebuilt together by
    * computeLabels on the first getter call that finds its own cache empty.
    */
   private String title = "";
   private String path;
   private String name = "";
   private String cachedQualifiedName = null;
   private String cachedShortLabel = null;
   private String cachedDisplayLabel = null;
   private String cachedFullLabel = null;

   /**
    * Holds -1 until collectPreorder stores this node's index in a preorder list; formatName and
    * getWeight read it, so anonymous output before any collection pass uses -1.
    */
   private int depth = -1;
   /**
    * The three fields below are the snapshot taken by commit through snapshotChildren and consumed
    * by revert through restoreChildren.
    */
   private TreeNode6 savedParent;
   private boolean childrenSnapshotted;
   private List<TreeNode6> childrenSnapshot = null;
   private Set<TreeNode5> scopeSet;
   /**
    * Child order saved before the first sort since the last structural change, so restoreOrder can
    * undo any number of sorts; it is dropped when children are reverted or rearranged.
    */
   private List<TreeNode6> sortedChildren;
   /**
    * Set only by the column constructor; synthetic nodes take their labels from the column and are
    * pruned from ancestor and descendant sets.
    */
   private boolean synthetic;

   private Set<Topic> qualifiers;
   private final Map<Category2, Set<Node2>> bindings = new HashMap();
   /**
    * Per-asset override state written by enableOverride (MANUAL) and disableOverride (OFF) and
    * read by isManual, isDisabledFor and writeBindings.
    */
   private final Map<Asset, OverrideState> manualOverrides = new HashMap();
   private final Map<Asset, OverrideState> extraStates = new HashMap();

   private static final NameNode2 FLAG_PINNED;
   private static final NameNode2 FLAG_WARNING;
   private static final NameNode2 FLAG_ERROR;
   private static final NameNode2 FLAG_INFO;
   private static final NameNode2 FLAG_DISABLED;
   private static final NameNode2 FLAG_INVALID;
   private static final NameNode2 FLAG_READ_ONLY;
   private static final NameNode2 FLAG_EXCLUDED;

   /**
    * Percentages of reachable leaf nodes, filled by computeDependencies through propagateWeights
    * and emptied by clearWeights and clearCaches.
    */
   private final Map<TreeNode6, Percentage> weights = new HashMap();
   /**
    * Lazily built caches: referrers and dependents by computeRelated, ancestors and descendants by
    * computeHierarchy; null means not yet computed.
    */
   private Set<TreeNode6> referrers;
   private Set<TreeNode6> dependents;
   private final Set<NameNode2> inheritedFlags = new HashSet();
   private Set<TreeNode6> ancestors;
   private Set<TreeNode6> descendants;
   private final Map<TreeNode4, DetailCell> overrides = new HashMap();
   private final Map<TreeNode4, DetailCell> defaultOverrides = new HashMap();
   private final EmptyComponent dirtyTracker = new EmptyComponent();

   private static final String[] STRINGS;

   /**
    * Saves parent and child list, then commits the states and, depending on the edition and on the
    * guard array from TreeNode5, the secondary and primary link stores, and then descends into
    * children so each child snapshots its own subtree.
    */
   public void commit() {
      int[] guard = TreeNode5.getGuard();
      this.snapshotChildren();
      this.states.commit();
      if (EditionConfig.isStandard()) {
         this.secondaryLinks.commit();
         if (guard == null) {
            this.primaryLinks.commit();
         }
      } else {
         this.primaryLinks.commit();
      }

      // The recursion walks the live child list just snapshotted, so after a full pass every node
      // in the subtree has a snapshot matching the current tree.
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         TreeNode6 child = (TreeNode6)iterator.next();
         child.commit();
         if (guard == null) {
            break;
         }
      }

   }

   /**
    * Resets only the flag states; children, links and snapshots are left untouched.
    */
   public void reset() {
      this.states.reset();
   }

   /**
    * Mirrors commit: the child list is restored first so the recursive loop below walks the
    * children as they were at commit time, not the ones added afterwards.
    */
   public void revert() {
      int[] guard = TreeNode5.getGuard();
      this.restoreChildren();
      this.states.revert();
      if (EditionConfig.isStandard()) {
         this.secondaryLinks.revert();
         if (guard == null) {
            this.primaryLinks.revert();
         }
      } else {
         this.primaryLinks.revert();
      }

      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         TreeNode6 child = (TreeNode6)iterator.next();
         child.revert();
         if (guard == null) {
            return;
         }
      }

      // The saved sort order refers to the pre-revert child list, so it is discarded to keep
      // restoreOrder from reinstating nodes that are no longer children.
      this.sortedChildren = null;
   }

   /**
    * Records the parent and whether the node was a folder; for folders it copies the children into
    * a reusable list, reallocating it only on first use, while a leaf copies nothing and later
    * reverts to EMPTY_CHILDREN.
    */
   private void snapshotChildren() {
      int[] guard = TreeNode5.getGuard();
      this.savedParent = this.parent;
      this.childrenSnapshotted = this.hasChildren();
      if (this.hasChildren()) {
         if (this.childrenSnapshot == null) {
            this.childrenSnapshot = new ArrayList(this.children.size());
            if (guard == null) {
               this.childrenSnapshot.clear();
            }
         } else {
            this.childrenSnapshot.clear();
         }

         this.childrenSnapshot.addAll(this.children);
      }
   }

   /**
    * Puts back the parent and child list saved by snapshotChildren; the sentinel list cannot be
    * cleared or filled, so a fresh ArrayList is made when the node was a leaf at revert time but a
    * folder at commit time.
    */
   private void restoreChildren() {
      int[] guard = TreeNode5.getGuard();
      this.parent = this.savedParent;
      if (this.childrenSnapshotted) {
         if (this.children == EMPTY_CHILDREN) {
            this.children = new ArrayList();
            if (guard == null) {
               this.children.clear();
            }
         } else {
            this.children.clear();
         }

         this.children.addAll(this.childrenSnapshot);
         if (guard == null) {
            this.children = EMPTY_CHILDREN;
         }
      } else {
         this.children = EMPTY_CHILDREN;
      }

      this.sortedChildren = null;
      // Restoring the parent can change the prefix of the qualified name, so this node's and its
      // descendants' cached names are dropped.
      this.invalidateCache();
   }

   /**
    * Used by parse, create and createEmpty. setScope runs before the other stores exist and only
    * assigns when the workspace is editable; if it does not assign, scope stays null until
    * getScope fills in the default column.
    */
   private TreeNode6(Workspace proj) {
      this.uid = instanceCount++;
      this.project = proj;
      this.registry = proj.getRegistry();
      this.setScope(proj.getColumnModel().getDefaultColumn());
      this.states = new SelectionSet(this);
      this.primaryLinks = new PrimaryLinkStore(this);
      this.secondaryLinks = new SecondaryLinkStore(this);
      this.tags = new ItemSet(proj);
   }

   /**
    * Builds a synthetic node bound to a column; the scope is assigned directly, with no
    * editability check and no refresh, and labels come from that column's label.
    */
   public TreeNode6(TreeNode5 col) {
      this.uid = instanceCount++;
      this.synthetic = true;
      this.project = col.project;
      this.scope = col;
      this.registry = this.project.getRegistry();
      this.states = new SelectionSet(this);
      this.primaryLinks = new PrimaryLinkStore(this);
      this.secondaryLinks = new SecondaryLinkStore(this);
      this.tags = new ItemSet(this.project);
   }

   /**
    * Copies a node into a fresh uid and a registry-made unique name, sharing title, path, owner
    * and scope. The project's copy flags decide whether rules, tags, states, graph edges, link
    * stores, feature cells and overrides are copied. The copy is not added to any parent or
    * registered here, and only the folder-or-leaf status is copied, not the children.
    */
   public TreeNode6(TreeNode6 base) {
      int[] guard = TreeNode5.getGuard();
      this.uid = instanceCount++;
      this.project = base.project;
      this.registry = this.project.getRegistry();
      this.states = new SelectionSet(this);
      this.tags = new ItemSet(this.project);
      MetricFlags profile = this.project.getCopyFlags();
      this.title = base.title;
      this.name = this.registry.uniqueName(base.name);
      this.cachedQualifiedName = null;
      this.path = base.path;
      this.owner = base.owner;
      this.scope = base.scope;
      statesDone: {
         tagsDone: {
            if (profile.copyRules()) {
               Iterator iterator = base.rules.getEntries().iterator();

               while(iterator.hasNext()) {
                  RuleEntry entry = (RuleEntry)iterator.next();
                  this.rules.put(entry.getGroup(), entry.getKey(), entry.getValue());
                  if (guard == null) {
                     break tagsDone;
                  }
               }
            }

            if (profile.copyTags()) {
               Iterator iterator = base.tags.iterator();

               while(iterator.hasNext()) {
                  ConfigItem tag = (ConfigItem)iterator.next();
                  this.tags.add(tag);
                  if (guard == null) {
                     break statesDone;
                  }
               }
            }
         }

         if (profile.copyStates()) {
            this.states.copyFrom(base.states);
         }
      }

      // Recreates graph edges around the copy: each node with an edge into the base gets an edge
      // into the copy, then the copy gets an edge to each node the base points to, each new
      // Relation built from the original one.
      if (profile.copyEdges()) {
         Iterator iterator = base.getIncoming().entrySet().iterator();

         while(true) {
            if (iterator.hasNext()) {
               Map.Entry entry = (Map.Entry)iterator.next();
               TreeNode6 source = (TreeNode6)entry.getKey();
               Relation link = (Relation)entry.getValue();
               source.linkTo(this, new Relation(source, this, link));
               if (guard == null) {
                  break;
               }
               continue;
            }

            iterator = base.getOutgoing().entrySet().iterator();
            break;
         }

         while(iterator.hasNext()) {
            Relation link = (Relation)((Map.Entry)iterator.next()).getValue();
            Relation dup = new Relation(this, link.getSecond(), link);
            this.linkTo(link.getSecond(), dup);
            if (guard == null) {
               break;
            }
         }
      }

      // With link copying the stores are built from the base's stores; otherwise the copy starts
      // with empty stores bound to itself.
      if (profile.copyLinks()) {
         this.primaryLinks = new PrimaryLinkStore(this, base.primaryLinks);
         this.secondaryLinks = new SecondaryLinkStore(this, base.secondaryLinks);
      } else {
         this.primaryLinks = new PrimaryLinkStore(this);
         this.secondaryLinks = new SecondaryLinkStore(this);
      }

      // setHasChildren(true) on the new leaf clears rules for every registry entry before making
      // an empty child list, so a copied folder starts with no children and reset rules.
      this.setHasChildren(base.hasChildren());
      overridesDone: {
         if (profile.copyFeatures()) {
            FeatureRegistry features = this.project.getFeatureRegistry();

            // For each catalog asset with a cell on the base, the state and mode are set for the
            // copy in the feature registry; assets without a cell are skipped.
            for (Asset feature : FeatureCatalog.getAll()) {
               Cell4 src = features.get(base, feature);
               if (guard == null) {
                  break overridesDone;
               }

               if (src == null) {
                  continue;
               }

               new Cell4(src).setData(src.getData());
               features.set(this, feature, src.getState(), src.getMode());
            }
         }

         // Each non-null override cell is rebuilt with this node as owner but the same attribute,
         // adjustment, score and value, so later edits on either node do not affect the other.
         if (profile.copyOverrides()) {
            Iterator iterator = base.overrides.entrySet().iterator();

            while(iterator.hasNext()) {
               Map.Entry e = (Map.Entry)iterator.next();
               TreeNode4 attr = (TreeNode4)e.getKey();
               DetailCell cell = (DetailCell)e.getValue();
               if (cell != null) {
                  DetailCell copy = new DetailCell(this, attr, cell.getAdjustment(), cell.getScore(), cell.getValue());
                  this.overrides.put(attr, copy);
               }

               if (guard == null) {
                  break;
               }
            }
         }
      }

      if (Messages.getInstance() == null) {
         TreeNode5.setGuard(new int[5]);
      }

   }

   /**
    * Builds a node from a markup element and recursively its child elements, registering each
    * qualified name in aliasMap when given. readScope must run before readLinks, because
    * setScopeItem skips whatever scope is primary at that moment and would otherwise also collect
    * the primary column.
    */
   public static TreeNode6 parse(Workspace project, Node root, String parent, Map<String, TreeNode6> aliasMap, Map<TreeNode6, BitSet> overrideMap) {
      int[] guard = TreeNode5.getGuard();
      TreeNode6 ix = new TreeNode6(project);
      ix.name = root.getAttribute("", STRINGS[12]);
      // A stored uid of zero or more replaces the counter-assigned one; a missing attribute yields
      // the -1 default and keeps the counter value.
      int rawUid = root.getInt(STRINGS[54], -1);
      if (rawUid >= 0) {
         ix.setUid(rawUid);
      }

      if (root.hasAttribute(STRINGS[20])) {
         project.setLayer(ix, project.resolveLayer(root.getAttribute(STRINGS[20])));
      }

      // Root elements use their bare name; nested ones join the parent's qualified name with their
      // own, and that joined string is also the prefix handed to their children.
      String qualifiedName = parent == null ? ix.name : parent + "" + ix.name;
      if (aliasMap != null) {
         aliasMap.put(qualifiedName, ix);
      }

      ix.readScope(root);
      ix.readLinks(root);
      ix.readRules(root);
      ix.tags.read(root);
      readFlagsFrom(ix, root);
      ix.readFlags(root);
      ix.readOverrides(root);
      ix.setTitle(root.getText());
      ix.readPathText(root);
      List<Node> children = root.getChildrenAny(new String[]{STRINGS[14], STRINGS[31]});
      Iterator iterator;
      childrenDone: {
         // A child list is allocated when either marker child is present or any child element
         // exists, so an element with a marker but no children is read back as an empty folder
         // rather than a leaf.
         if (root.hasChild(STRINGS[28]) || root.hasChild(STRINGS[60]) || !children.isEmpty()) {
            ix.children = new ArrayList(children.size());
            iterator = children.iterator();

            while(iterator.hasNext()) {
               Node ch = (Node)iterator.next();
               TreeNode6 child = parse(project, ch, qualifiedName, aliasMap, overrideMap);
               // addChild goes through insertChild, which attaches and registers the child only
               // when the workspace is editable.
               ix.addChild(child);
               if (guard == null) {
                  break childrenDone;
               }
            }
         }

         iterator = root.getChildren(STRINGS[63]).iterator();
      }

      // Each property entry stores its value from the value attribute, falling back to the element
      // text when that attribute is missing or empty.
      while(iterator.hasNext()) {
         Node entryNode = (Node)iterator.next();
         String entryKey = entryNode.getAttribute(STRINGS[33]);
         String entryValue = entryNode.getAttribute(STRINGS[8]);
         if (entryValue == null || entryValue.isEmpty()) {
            entryValue = entryNode.getText();
         }

         ix.getProperties().put(STRINGS[2], entryKey, entryValue);
         if (guard == null) {
            break;
         }
      }

      return ix;
   }

   /**
    * Marks as OFF each feature named under the flags element, then reads the manual section,
    * applying enableOverride and disableOverride per its two boolean attributes. disableOverride
    * runs second and overwrites the map entry, so an entry with both booleans true ends up OFF.
    */
   private static void readFlagsFrom(TreeNode6 ix, Node root) {
      int[] guard = TreeNode5.getGuard();
      Node flags = root.getChild(STRINGS[62]);
      Node source;
      scan: {
         if (flags != null) {
            Iterator iterator = flags.getChildren(STRINGS[9]).iterator();

            while(iterator.hasNext()) {
               Node gn = (Node)iterator.next();
               if (guard == null) {
                  source = gn;
                  break scan;
               }

               Asset feature = Lookup.findFeature(gn.getText());
               if (feature != null) {
                  ix.disableOverride(feature);
               }
            }
         }

         source = root;
      }

      // The entry name comes from the unnamed attribute and falls back to the element text when
      // that attribute is absent.
      Node manual = source.getChild(STRINGS[47]);
      if (manual != null) {
         for (Node rn : manual.getChildren(STRINGS[9])) {
            String name = rn.getAttribute("");
            if (name == null) {
               name = rn.getText();
            }

            Asset feature = Lookup.findFeature(name);
            if (feature == null && guard != null) {
               continue;
            }

            if (rn.getBoolean(STRINGS[23], false)) {
               ix.enableOverride(feature);
            }

            if (rn.getBoolean(STRINGS[56], false)) {
               ix.disableOverride(feature);
            }

            if (guard == null) {
               return;
            }
         }
      }
   }

   /**
    * The resulting node is a leaf, since its children field is still the EMPTY_CHILDREN sentinel.
    */
   public static TreeNode6 create(Workspace project) {
      return new TreeNode6(project);
   }

   /**
    * Unlike create, this node is a folder with zero children, because it gets its own ArrayList
    * and hasChildren tests identity with the sentinel.
    */
   public static TreeNode6 createEmpty(Workspace project) {
      TreeNode6 ix = new TreeNode6(project);
      ix.children = new ArrayList();
      return ix;
   }

   /**
    * Takes the first element found among two names; a missing, empty or unresolvable scope name
    * leaves the default column in place.
    */
   private void readScope(Node root) {
      Node scopeNode = root.getFirstChild(new String[]{STRINGS[17], STRINGS[21]});
      if (scopeNode != null) {
         String scopeName = scopeNode.getText();
         if (scopeName != null && !scopeName.isEmpty()) {
            TreeNode5 scope = Lookup.findColumn(this.project, scopeName);
            if (scope != null) {
               this.setScope(scope);
            }
         }
      }
   }

   /**
    * Each listed column name that resolves is added to the extra scope set through setScopeItem,
    * which ignores the current primary scope.
    */
   private void readLinks(Node root) {
      int[] guard = TreeNode5.getGuard();
      Node refs = root.getFirstChild(new String[]{STRINGS[34]});
      if (refs == null) {
         return;
      }

      for (Node lx : refs.getChildren(STRINGS[17])) {
         String name = lx.getAttribute("", (String)null);
         if (name == null && guard != null) {
            continue;
         }

         TreeNode5 scope = Lookup.findColumn(this.project, name);
         if (scope != null) {
            this.setScopeItem(scope);
         }

         if (guard == null) {
            break;
         }
      }

   }

   /**
    * Two optional single elements are mapped to fixed group and key pairs in a fresh set, then the
    * general section is read into the same set; setRules replaces the node's whole rule set only
    * when the workspace is editable.
    */
   private void readRules(Node root) {
      Attributes2 set = new Attributes2();
      Node cfg = root.getChild(STRINGS[27]);
      String cfgName;
      if (cfg != null) {
         cfgName = cfg.getText();
         set.put(STRINGS[40], STRINGS[44], cfgName);
      }

      cfg = root.getChild(STRINGS[35]);
      if (cfg != null) {
         cfgName = cfg.getText();
         set.put(STRINGS[45], STRINGS[69], cfgName);
      }

      set.read(root.getChild(STRINGS[64]));
      this.setRules(set);
   }

   /**
    * Each child's text is handed to setComment, which skips blank text, so empty flag elements add
    * nothing to the comment store.
    */
   private void readFlags(Node root) {
      int[] guard = TreeNode5.getGuard();
      Node flags = root.getChild(STRINGS[61]);
      if (flags == null) {
         return;
      }

      for (Node f : flags.getChildren(STRINGS[24])) {
         this.setComment(f.getText());
         if (guard == null) {
            break;
         }
      }

   }

   /**
    * The element's own attribute and each matching child attribute are turned into state flags by
    * addTagByName, which ignores null names.
    */
   private void readOverrides(Node root) {
      int[] guard = TreeNode5.getGuard();
      this.addTagByName(root.getAttribute("", (String)null));
      Node blinds = root.getFirstChild(new String[]{STRINGS[55], STRINGS[42]});
      if (blinds == null) {
         return;
      }

      for (Node b : blinds.getChildrenAny(new String[]{STRINGS[38], STRINGS[7]})) {
         this.addTagByName(b.getAttribute("", (String)null));
         if (guard == null) {
            break;
         }
      }

   }

   /**
    * Normalizes the name, looks up a known flag or creates one in the store, logs a warning when
    * the flag sits directly under the store root, and adds it to the states in every case.
    */
   private void addTagByName(String name) {
      if (name != null) {
         name = AppRegistry.getStore().normalizeName(name);
         NameNode2 flag = Lookup.findFlag(name);
         if (flag == null) {
            flag = AppRegistry.getStore().getOrCreate(name);
         }

         if (flag.isChildOf(AppRegistry.getStore().getRoot())) {
            LogWindow.logFormat(LogLevel.WARNING, STRINGS[3], this.name, name);
         }

         this.states.add(flag);
      }
   }

   private void readPathText(Node textNode) {
      Node u = textNode.getChild(STRINGS[6]);
      if (u != null) {
         this.path = u.getText();
      }

   }

   /**
    * Only the topmost node's owner is read back, since getOwner delegates to the parent whenever
    * there is one.
    */
   public void setOwner(FolderItem scope) {
      this.owner = scope;
   }

   public FolderItem getOwner() {
      // Walks up to the root and returns the root's owner; owners set on inner nodes are ignored
      // by this getter.
      return this.parent == null ? this.owner : this.parent.getOwner();
   }

   /**
    * In the enterprise edition any argument is replaced by the default column; otherwise a new
    * column is stored only when the workspace is editable, and a change triggers a full project
    * refresh.
    */
   public void setScope(TreeNode5 scope) {
      if (EditionConfig.isEnterprise()) {
         scope = this.project.getColumnModel().getDefaultColumn();
      }

      if (this.scope != scope) {
         if (this.isEditable()) {
            this.scope = scope;
            this.project.refreshAll();
         }
      }
   }

   /**
    * Lazily falls back to the default column, and in the enterprise edition overwrites the stored
    * scope with the default on every call.
    */
   public TreeNode5 getScope() {
      if (this.scope == null) {
         this.scope = this.project.getColumnModel().getDefaultColumn();
      }

      if (EditionConfig.isEnterprise()) {
         this.scope = this.project.getColumnModel().getDefaultColumn();
      }

      return this.scope;
   }

   public void setRules(Attributes2 rules) {
      if (this.isEditable()) {
         this.rules = rules;
      }
   }

   public Attributes2 getRules() {
      return this.rules;
   }

   /**
    * Returns early when the title is unchanged, including both being null, so no label cascade
    * happens for a repeated value.
    */
   public void setTitle(String title) {
      if (title == null) {
         if (this.title == null) {
            return;
         }
      } else if (title.equals(this.title)) {
         return;
      }

      if (this.isEditable()) {
         this.title = title;
         this.clearLabels();
      }
   }

   public String getTitle() {
      return this.title;
   }

   /**
    * Null or empty names are ignored. The registry unregisters the node before the field changes
    * and registers it after, so each call sees the name current at that moment, and labels are
    * cleared because every label embeds the name.
    */
   public void setName(String name) {
      if (name != null && !name.isEmpty()) {
         if (!name.equals(this.name)) {
            if (this.isEditable()) {
               this.registry.unregister(this);
               this.name = name;
               this.registry.register(this);
               this.clearLabels();
            }
         }
      }
   }

   /**
    * Package-level rename that skips the editability check and the registry, so the registry is
    * not told of the change.
    */
   void setNameRaw(String name) {
      this.name = name;
      this.clearLabels();
   }

   public String getName() {
      return this.name;
   }

   /**
    * Anonymous output replaces the name with a prefix plus the preorder index from
    * collectPreorder, for example index 3 for the fourth node visited.
    */
   public String formatName(boolean anonymous) {
      return anonymous ? STRINGS[46] + this.depth : this.name;
   }

   /**
    * Drops the cached qualified name through the whole subtree, because every descendant's name
    * embeds this node's; the three labels of descendants are not cleared here.
    */
   private void invalidateCache() {
      int[] guard = TreeNode5.getGuard();
      this.cachedQualifiedName = null;
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         TreeNode6 child = (TreeNode6)iterator.next();
         child.invalidateCache();
         if (guard == null) {
            break;
         }
      }

   }

   /**
    * Builds and caches the qualified name from the parent's when that is non-empty, otherwise uses
    * the bare name. For example, a root named A gives A, and its child B gets A joined with B.
    */
   public String getQualifiedName() {
      int[] guard = TreeNode5.getGuard();
      if (this.cachedQualifiedName == null) {
         if (this.parent != null && this.parent.getQualifiedName() != null && !this.parent.getQualifiedName().isEmpty()) {
            this.cachedQualifiedName = this.parent.getQualifiedName() + "" + this.name;
         } else {
            this.cachedQualifiedName = this.name;
            if (guard != null) {
               return this.cachedQualifiedName;
            }

            this.cachedQualifiedName = this.parent.getQualifiedName() + "" + this.name;
         }
      }

      return this.cachedQualifiedName;
   }

   public String getShortLabel() {
      if (this.cachedShortLabel == null) {
         this.computeLabels();
      }

      return this.cachedShortLabel;
   }

   public String getDisplayLabel() {
      if (this.cachedDisplayLabel == null) {
         this.computeLabels();
      }

      return this.cachedDisplayLabel;
   }

   public String getFullLabel() {
      if (this.cachedFullLabel == null) {
         this.computeLabels();
      }

      return this.cachedFullLabel;
   }

   /**
    * Synthetic nodes use one formatted column label for all three labels. Others build display and
    * full labels from name, qualified name and title, and the short label is the full label up to
    * and including its first ']' (char 93); with no ']' indexOf returns -1 and the short label is
    * empty.
    */
   private void computeLabels() {
      if (this.synthetic) {
         this.cachedShortLabel = String.format(STRINGS[51], this.scope.getLabel());
         this.cachedDisplayLabel = this.cachedShortLabel;
         this.cachedFullLabel = this.cachedDisplayLabel;
      } else {
         this.cachedDisplayLabel = String.format(STRINGS[43], this.name, this.title);
         this.cachedFullLabel = String.format(STRINGS[67], this.getQualifiedName(), this.title);
         int idx = this.cachedFullLabel.indexOf(93);
         this.cachedShortLabel = this.cachedFullLabel.substring(0, idx + 1);
      }

   }

   /**
    * Clears all three labels and the qualified-name caches of this subtree, so every getter
    * recomputes on next use.
    */
   private void clearLabels() {
      this.cachedShortLabel = null;
      this.cachedDisplayLabel = null;
      this.cachedFullLabel = null;
      this.invalidateCache();
   }

   @Override
   public String toString() {
      return this.getDisplayLabel();
   }

   /**
    * Moves a child under this node: it is removed from its previous parent's list, attached,
    * placed, registered, and its qualified name and states invalidated. Nothing happens when child
    * is null or the workspace is not editable.
    */
   public void insertChild(int idx, TreeNode6 child) {
      if (child != null) {
         if (this.isEditable()) {
            if (child.parent != null) {
               child.parent.children.remove(child);
            }

            child.parent = this;
            if (this.children == EMPTY_CHILDREN) {
               this.children = new ArrayList();
            }

            try {
               if (idx < 0) {
                  // Negative positions count from the end: with 3 children, -1 becomes 3 (append)
                  // and -2 becomes 2; any index still out of range throws and the catch appends
                  // instead.
                  idx = this.children.size() + 1 + idx;
               }

               this.children.add(idx, child);
            } catch (Exception ex) {
               this.children.add(child);
            }

            this.sortedChildren = null;
            child.invalidateCache();
            child.states.invalidate();
            this.registry.register(child);
         }
      }
   }

   public void addChild(TreeNode6 child) {
      this.insertChild(-1, child);
   }

   /**
    * Unregisters the node and removes it from its owner's item list and its parent's child list,
    * but keeps its own subtree and graph edges intact.
    */
   public void detach() {
      if (this.isEditable()) {
         this.registry.unregister(this);
         if (this.owner != null) {
            this.owner.getItems().remove(this);
         }

         if (this.parent != null) {
            this.parent.children.remove(this);
            this.parent.sortedChildren = null;
         }

         this.parent = null;
         this.invalidateCache();
      }
   }

   /**
    * Deletes children first, then unregisters this node and removes it from the link graph; the
    * node is not removed from its parent's child list here.
    */
   public void delete() {
      if (this.isEditable()) {
         this.deleteChildren();
         this.registry.unregister(this);
         this.sortedChildren = null;
         this.project.getLinkGraph().removeNode(this);
      }
   }

   private void deleteChildren() {
      int[] guard = TreeNode5.getGuard();
      if (!this.children.isEmpty()) {
         if (this.isEditable()) {
            // The loop iterates over a copy so the deletion of each child does not disturb
            // iteration over this node's own child list.
            List<TreeNode6> copy = new ArrayList(this.children);
            Iterator iterator = copy.iterator();

            while(iterator.hasNext()) {
               TreeNode6 c = (TreeNode6)iterator.next();
               c.delete();
               if (guard == null) {
                  break;
               }
            }
         }
      }
   }

   /**
    * Counts parent links recursively: a root is 0, its child 1; unlike the depth field this is
    * real tree depth.
    */
   public int getDepth() {
      return this.parent == null ? 0 : 1 + this.parent.getDepth();
   }

   public boolean hasChildren() {
      return this.children != EMPTY_CHILDREN;
   }

   /**
    * Turning a leaf into a folder clears the rule of every registry entry, then allocates an empty
    * child list and refreshes. Turning a folder into a leaf only happens when it has no children,
    * so a folder that still holds children stays a folder.
    */
   public void setHasChildren(boolean value) {
      int[] guard = TreeNode5.getGuard();
      if (this.hasChildren() == value) {
         return;
      }

      if (value) {
         Iterator iterator = EntryRegistry2.getEntries().iterator();

         while(iterator.hasNext()) {
            SymbolEntry entry = (SymbolEntry)iterator.next();
            this.setRule(entry, (Tier)null);
            if (guard == null) {
               break;
            }
         }

         if (guard != null) {
            this.children = new ArrayList();
            this.project.refreshAll();
            return;
         }
      }

      if (this.children.isEmpty()) {
         this.children = EMPTY_CHILDREN;
         this.project.refreshAll();
      }

   }

   public List<TreeNode6> getChildren() {
      return this.children;
   }

   /**
    * Appends this subtree in preorder and stores each node's list index in depth: root 0, its
    * first child 1, that child's first child 2, the root's second child 3.
    */
   void collectPreorder(List<TreeNode6> out) {
      this.depth = out.size();
      out.add(this);
      Iterator iterator = this.children.iterator();

      while(iterator.hasNext()) {
         TreeNode6 child = (TreeNode6)iterator.next();
         child.collectPreorder(out);
      }

   }

   /**
    * Writes this node as one element: uid, folder marker, owner reference, name or anonymous name,
    * layer, then title and path unless anonymous, then tags, comments, states, bindings and rules,
    * children recursively, scope reference, extra scopes and property entries.
    */
   void writeTo(CompactMarkupWriter writer, boolean anonymous) {
      int[] guard = TreeNode5.getGuard();
      writer.startElement(STRINGS[49]);
      writer.attribute(STRINGS[26], this.getUid());
      if (this.hasChildren()) {
         writer.attribute(STRINGS[5], true);
      }

      writer.attribute(STRINGS[39], this.getOwner().getReference(anonymous));
      writer.attribute("", this.formatName(anonymous));
      FixedElement layer = this.getLayer();
      if (layer != null) {
         writer.attribute(STRINGS[16], layer.getReference(anonymous));
      }

      if (!anonymous) {
         if (this.title != null && !this.title.isEmpty()) {
            writer.text(this.title);
         }

         writer.writeOptionalElement(STRINGS[11], this.path);
      }

      this.tags.write(writer, anonymous);
      this.writeQualifiers(writer);
      this.states.write(writer);
      this.writeBindings(writer);
      if (!anonymous && this.rules != null) {
         this.rules.write(writer);
      }

      Iterator iterator = this.children.iterator();
      scopeWritten: {
         while(iterator.hasNext()) {
            TreeNode6 child = (TreeNode6)iterator.next();
            child.writeTo(writer, anonymous);
            if (guard == null) {
               break scopeWritten;
            }
         }

         writer.writeTextElement(STRINGS[37], this.getScope().getReference(anonymous));
      }

      if (this.scopeSet != null && !this.scopeSet.isEmpty()) {
         this.writeScopes(writer, anonymous);
      }

      this.writeTags(writer);
      writer.endElement(STRINGS[14]);
   }

   /**
    * Writes each entry of one property group as an element with its name attribute and text
    * content; entries with null content are skipped and an empty group writes nothing.
    */
   private void writeTags(CompactMarkupWriter writer) {
      int[] guard = TreeNode5.getGuard();
      Map<String, String> data = this.getProperties().getGroup(STRINGS[25]);
      if (data.isEmpty()) {
         return;
      }

      Iterator iterator = data.keySet().iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         String content = (String)data.get(name);
         if (content == null || content.isEmpty() && guard != null) {
            continue;
         }

         writer.startElement(STRINGS[52]);
         writer.attribute(STRINGS[57], name);
         writer.text(content);
         writer.endElement(STRINGS[52]);
         if (guard == null) {
            break;
         }
      }

   }

   /**
    * Writes nothing when the project's override mode is all-off or no manual overrides exist.
    * Otherwise one element lists the names of assets whose state is OFF, and a second lists every
    * non-ON entry with an attribute marking MANUAL or OFF.
    */
   private void writeBindings(CompactMarkupWriter writer) {
      int[] guard = TreeNode5.getGuard();
      if (this.project.getOverrideMode().isAllOff()) {
         return;
      }

      if (this.manualOverrides.isEmpty()) {
         return;
      }

      writer.startElement(STRINGS[53]);
      Iterator iterator = this.manualOverrides.keySet().iterator();

      while(iterator.hasNext()) {
         Asset flag = (Asset)iterator.next();
         boolean disabled = this.isDisabledFor(flag);
         if (guard == null) {
            if (disabled) {
               iterator.next();
               return;
            }

            writer.closeElement();
            return;
         }

         if (disabled) {
            writer.writeTextElement(STRINGS[66], flag.getName());
         }
      }

      writer.closeElement();
      writer.startElement(STRINGS[1]);
      iterator = this.manualOverrides.keySet().iterator();

      while(iterator.hasNext()) {
         Asset flag = (Asset)iterator.next();
         OverrideState state = (OverrideState)this.manualOverrides.get(flag);
         if (guard == null) {
            return;
         }

         if (state == OverrideState.ON) {
            continue;
         }

         writer.startElement(STRINGS[9]);
         writer.attribute("", flag.getName());
         if (state == OverrideState.MANUAL) {
            writer.attribute(STRINGS[22], true);
         }

         if (state == OverrideState.OFF) {
            writer.attribute(STRINGS[15], true);
         }

         writer.closeElement();
      }

      writer.closeElement();
   }

   /**
    * Writes one child element per extra scope, each carrying the column reference in anonymous or
    * named form.
    */
   private void writeScopes(CompactMarkupWriter writer, boolean anonymous) {
      int[] guard = TreeNode5.getGuard();
      writer.startElement(STRINGS[10]);

      for (TreeNode5 item : this.scopeSet) {
         writer.startElement(STRINGS[17]);
         writer.attribute("", item.getReference(anonymous));
         writer.closeElement();
         if (guard == null) {
            return;
         }
      }

      writer.closeElement();
   }

   /**
    * Writes each comment stored for this node in the comment store as a text element inside one
    * wrapper element; no wrapper is written when there are none.
    */
   private void writeQualifiers(CompactMarkupWriter writer) {
      int[] guard = TreeNode5.getGuard();
      Collection<String> data = this.project.getCommentStore().getComments(this);
      if (data != null && !data.isEmpty()) {
         writer.startElement(STRINGS[65]);
         Iterator iterator = data.iterator();

         while(iterator.hasNext()) {
            String item = (String)iterator.next();
            writer.writeTextElement(STRINGS[18], item);
            if (guard == null) {
               return;
            }
         }

         writer.closeElement();
      }

   }

   /**
    * Adds valid, active nodes to the list and computes their weights on first need; a node whose
    * weights remain empty is recomputed on every call.
    */
   void collectActive(List<TreeNode6> out) {
      if (this.isValid() && this.isActive()) {
         out.add(this);
         if (this.weights.isEmpty()) {
            this.computeDependencies();
         }
      }

   }

   /**
    * getAncestors runs first so both ancestor and descendant sets exist for the filtering below.
    * Weights are propagated along each outgoing edge into the weights map, then targets outside
    * the ancestor set are removed and targets outside the descendant set have their weight
    * rescaled.
    */
   private void computeDependencies() {
      this.getAncestors();
      int[] guard = TreeNode5.getGuard();
      Stack<TreeNode6> visitStack = new Stack();
      visitStack.push(this);
      Iterator iterator = this.getOutgoing().entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<TreeNode6, Relation> entry = (Map.Entry)iterator.next();
         TreeNode6 child = (TreeNode6)entry.getKey();
         if (!child.isValid() && guard != null) {
            continue;
         }

         Relation px = (Relation)entry.getValue();
         if (px != null) {
            child.propagateWeights(px, (Percentage)null, visitStack, this.weights);
         }

         if (guard == null) {
            break;
         }
      }

      // Changes are gathered and applied after iteration, since writing the map while iterating
      // its entry set would throw; putAll runs before the removals, so a target that is neither
      // ancestor nor descendant is rescaled and then removed.
      List<TreeNode6> removals = new ArrayList();
      Map<TreeNode6, Percentage> newEntries = new HashMap();
      SymbolEntry nullEntry = EntryRegistry2.getNullEntry();
      iterator = this.weights.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<TreeNode6, Percentage> e = (Map.Entry)iterator.next();
         TreeNode6 target = (TreeNode6)e.getKey();
         boolean known = this.ancestors.contains(target);
         if (guard == null) {
            if (known) {
               this.weights.remove(iterator.next());
            }

            return;
         }

         if (!known) {
            removals.add(target);
         }

         if (!this.descendants.contains(target)) {
            newEntries.put(target, ((Percentage)e.getValue()).rescale(nullEntry, nullEntry, 0));
         }
      }

      this.weights.putAll(newEntries);
      iterator = removals.iterator();

      while(iterator.hasNext()) {
         TreeNode6 target = (TreeNode6)iterator.next();
         this.weights.remove(target);
      }

   }

   /**
    * A valid node's activity comes from the secondary store in the standard edition and from the
    * primary store otherwise; invalid nodes are inactive.
    */
   public boolean isActive() {
      return !this.isValid() ? false : (EditionConfig.isStandard() ? this.secondaryLinks.isActive() : this.primaryLinks.isActive());
   }

   public boolean isVisible() {
      return !this.isValid() ? false : (EditionConfig.isStandard() ? this.secondaryLinks.isVisible() : this.primaryLinks.isVisible());
   }

   /**
    * Adds a weight for each leaf reachable through a relation. Folders pass the same link and
    * parent weight down to every child without counting themselves. A leaf combines the link
    * weight with the parent weight, adds the result to any weight already recorded for it, so a
    * leaf reached by two paths gets the sum, then continues along its own outgoing edges with that
    * combined weight.
    */
   private void propagateWeights(Relation lx, Percentage parentWeight, Stack<TreeNode6> visitStack, Map<TreeNode6, Percentage> out) {
      int[] guard = TreeNode5.getGuard();
      if (lx == null) {
         return;
      }

      // A node already on the visit stack means a cycle; the path from its first occurrence to the
      // top is logged and the branch stops rather than recursing forever.
      if (visitStack.contains(this)) {
         LogWindow.logPath(visitStack.subList(visitStack.indexOf(this), visitStack.size()));
         return;
      }

      if (this.hasChildren()) {
         Iterator iterator = this.getChildren().iterator();

         while(iterator.hasNext()) {
            TreeNode6 child = (TreeNode6)iterator.next();
            child.propagateWeights(lx, parentWeight, visitStack, out);
            if (guard == null) {
               break;
            }
         }

         return;
      }

      // Only leaves are pushed, after the folder case returned, so the pop at the end matches this
      // push even when the weight is zero and nothing is followed.
      visitStack.push(this);
      Percentage linkWeight = lx.getWeight();
      if (parentWeight != null) {
         linkWeight = linkWeight.multiply(parentWeight);
      }

      if (!linkWeight.isZero()) {
         Percentage existing = (Percentage)out.get(this);
         if (existing == null) {
            out.put(this, linkWeight);
            if (guard == null) {
               out.put(this, existing.add(linkWeight));
            }
         } else {
            out.put(this, existing.add(linkWeight));
         }

         Iterator iterator = this.getOutgoing().entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            TreeNode6 target = (TreeNode6)entry.getKey();
            if (guard == null) {
               return;
            }

            if (!target.isValid()) {
               continue;
            }

            Relation edge = (Relation)entry.getValue();
            if (edge != null) {
               target.propagateWeights(edge, linkWeight, visitStack, out);
            }
         }
      }

      visitStack.pop();
   }

   public Map<TreeNode6, Relation> getIncoming() {
      return this.project.getLinkGraph().getIncoming(this);
   }

   public Map<TreeNode6, Relation> getOutgoing() {
      return this.project.getLinkGraph().getOutgoing(this);
   }

   /**
    * Accepts only relations starting at this node, logging an error otherwise, and ignores
    * self-loops; the edge is added only when the workspace is editable.
    */
   public void setEdge(Relation link) {
      if (link.getFirst() != this) {
         LogWindow.logMessage(LogLevel.ERROR, STRINGS[68]);
      } else if (this.isEditable()) {
         if (link.getSecond() != this) {
            this.project.getLinkGraph().addEdge(link);
         }

      }
   }

   /**
    * A null link removes any edge to target; otherwise a new Relation from this node to target is
    * built from the given link and passed to setEdge.
    */
   public void linkTo(TreeNode6 target, Relation link) {
      int[] guard = TreeNode5.getGuard();
      if (link == null) {
         this.unlinkFrom(target);
         if (guard != null) {
            return;
         }
      }

      this.setEdge(new Relation(this, target, link));
   }

   public void unlinkFrom(TreeNode6 target) {
      if (this.isEditable()) {
         this.project.getLinkGraph().removeEdge(this, target);
      }
   }

   /**
    * Returns nodes whose ancestor set contains this node, computing that set and dependents on
    * first call and reusing them until clearCaches.
    */
   public Set<TreeNode6> getRelated() {
      if (this.referrers == null) {
         this.computeRelated();
      }

      return this.referrers;
   }

   /**
    * Scans every registered valid node, which builds each one's hierarchy if not yet cached, and
    * collects referrers and dependents by membership. inheritedFlags then becomes this node's
    * flags plus every referrer's flags, and is cleared first so repeated calls do not accumulate
    * stale flags.
    */
   private void computeRelated() {
      this.referrers = new HashSet();
      this.dependents = new HashSet();
      this.inheritedFlags.clear();
      if (this.isValid()) {
         Iterator iterator = this.registry.getAll().iterator();

         while(iterator.hasNext()) {
            TreeNode6 ix = (TreeNode6)iterator.next();
            if (ix.isValid()) {
               if (ix.getAncestors().contains(this)) {
                  this.referrers.add(ix);
               }

               if (ix.getDescendants().contains(this)) {
                  this.dependents.add(ix);
               }
            }
         }

         this.inheritedFlags.addAll(this.states.getAll());
         iterator = this.referrers.iterator();

         while(iterator.hasNext()) {
            TreeNode6 r = (TreeNode6)iterator.next();
            this.inheritedFlags.addAll(r.states.getAll());
         }

      }
   }

   public Set<TreeNode6> getAncestors() {
      if (this.ancestors == null) {
         this.computeHierarchy();
      }

      return this.ancestors;
   }

   public Set<TreeNode6> getDescendants() {
      if (this.descendants == null) {
         this.computeHierarchy();
      }

      return this.descendants;
   }

   /**
    * Fills ancestors with every valid node reachable through children or outgoing edges, minus
    * folders and synthetic nodes; descendants are only collected when that set is non-empty.
    * Invalid nodes keep both sets empty, and an exception is logged, leaving whatever was gathered
    * so far.
    */
   private void computeHierarchy() {
      try {
         this.ancestors = new HashSet();
         this.descendants = new HashSet();
         if (!this.isValid()) {
            return;
         }

         collectReachable(this.ancestors, this);
         pruneRoots(this.ancestors);
         if (!this.ancestors.isEmpty()) {
            collectWithPath(this.descendants, this, new Stack());
            pruneRoots(this.descendants);
         }
      } catch (Exception ex) {
         AppLog.wrap(ex);
      }

   }

   /**
    * Folders add and recurse into each valid child; leaves follow outgoing edges, where a false
    * result from add means the node was already visited, which ends recursion through edge cycles.
    */
   private static void collectReachable(Set<TreeNode6> results, TreeNode6 root) {
      if (root.hasChildren()) {
         Iterator iterator = root.getChildren().iterator();

         while(iterator.hasNext()) {
            TreeNode6 child = (TreeNode6)iterator.next();
            if (child.isValid()) {
               results.add(child);
               collectReachable(results, child);
            }
         }

      } else {
         Iterator iterator = root.getOutgoing().keySet().iterator();

         while(iterator.hasNext()) {
            TreeNode6 nav = (TreeNode6)iterator.next();
            if (!nav.isValid() || !results.add(nav) || !hasOutgoing(nav)) {
               continue;
            }

            collectReachable(results, nav);
         }

      }
   }

   private static boolean hasOutgoing(TreeNode6 node) {
      return !node.getOutgoing().isEmpty();
   }

   /**
    * The path stack stops recursion through a node already on the current path; nodes carrying the
    * branching flag contribute an intersection, the others a union.
    */
   private static void collectWithPath(Set<TreeNode6> results, TreeNode6 root, Stack<TreeNode6> path) {
      if (!path.contains(root)) {
         path.push(root);
         if (root.isBranchingType()) {
            collectIntersection(results, root, path);
         } else {
            collectPositive(results, root, path);
         }

         path.pop();
      }
   }

   /**
    * Adds the union of everything reachable through valid, enabled children or edge targets; edge
    * targets without outgoing edges, or already in results, are added but not expanded.
    */
   private static void collectPositive(Set<TreeNode6> results, TreeNode6 root, Stack<TreeNode6> path) {
      if (root.hasChildren()) {
         Iterator iterator = root.getChildren().iterator();

         while(iterator.hasNext()) {
            TreeNode6 child = (TreeNode6)iterator.next();
            if (child.isValid() && !child.isDisabled()) {
               results.add(child);
               collectWithPath(results, child, path);
            }
         }

      } else {
         Set<TreeNode6> nav = new HashSet();
         Iterator iterator = root.getOutgoing().keySet().iterator();

         while(iterator.hasNext()) {
            TreeNode6 nx = (TreeNode6)iterator.next();
            if (nx.isValid() && nx.isEnabled()) {
               nav.add(nx);
            }
         }

         if (!nav.isEmpty()) {
            iterator = nav.iterator();

            while(iterator.hasNext()) {
               TreeNode6 nx = (TreeNode6)iterator.next();
               if (nx.isValid() && !nx.isDisabled() && results.add(nx) && hasOutgoing(nx)) {
                  collectWithPath(results, nx, path);
               }
            }
         }
      }
   }

   /**
    * Folders behave like collectPositive. For a leaf, each non-synthetic enabled target gets its
    * own reachable set including itself, and only nodes found in every such set are added;
    * synthetic targets add their reachable nodes directly. If X reaches X, P, Q and Y reaches Y,
    * Q, only Q is added.
    */
   private static void collectIntersection(Set<TreeNode6> results, TreeNode6 root, Stack<TreeNode6> path) {
      if (root.hasChildren()) {
         Iterator iterator = root.getChildren().iterator();

         while(iterator.hasNext()) {
            TreeNode6 child = (TreeNode6)iterator.next();
            if (child.isValid() && !child.isDisabled()) {
               results.add(child);
               collectWithPath(results, child, path);
            }
         }

      } else {
         Set<TreeNode6> nav = new HashSet();
         Iterator iterator = root.getOutgoing().keySet().iterator();

         while(iterator.hasNext()) {
            TreeNode6 nx = (TreeNode6)iterator.next();
            if (nx.isValid() && nx.isEnabled()) {
               nav.add(nx);
            }
         }

         if (!nav.isEmpty()) {
            Set<TreeNode6> intersection = null;
            iterator = nav.iterator();

            while(iterator.hasNext()) {
               TreeNode6 nx = (TreeNode6)iterator.next();
               if (!nx.isValid() || nx.isDisabled()) {
                  continue;
               }

               if (nx.isSynthetic()) {
                  collectPositive(results, nx, path);
                  continue;
               }

               Set<TreeNode6> mask = new HashSet();
               if (mask.add(nx) && hasOutgoing(nx)) {
                  collectWithPath(mask, nx, path);
               }

               if (intersection == null) {
                  intersection = mask;
               } else {
                  intersection.retainAll(mask);
               }
            }

            if (intersection != null) {
               results.addAll(intersection);
            }
         }
      }
   }

   /**
    * Keeps only plain leaves by removing folders and synthetic nodes; removals are collected first
    * and applied after iteration to avoid modifying the set mid-iteration.
    */
   private static void pruneRoots(Set<TreeNode6> set) {
      if (set != null && !set.isEmpty()) {
         List<TreeNode6> toRemove = new ArrayList();
         Iterator iterator = set.iterator();

         while(iterator.hasNext()) {
            TreeNode6 candidate = (TreeNode6)iterator.next();
            if (!candidate.hasChildren() && !candidate.isSynthetic()) {
               continue;
            }

            toRemove.add(candidate);
         }

         set.removeAll(toRemove);
      }
   }

   /**
    * A node counts as branching when its states contain the BRANCHING flag, which switches
    * descendant collection to the intersection rule.
    */
   private boolean isBranchingType() {
      return this.states.contains(NameNode2.BRANCHING);
   }

   /**
    * The standard edition uses one localized message as the type name; other editions ask the
    * primary link store.
    */
   public String getTypeName() {
      if (EditionConfig.isStandard()) {
         return Messages.get(STRINGS[32]);
      } else {
         return this.primaryLinks.getTypeName();
      }
   }

   /**
    * The registry is updated before the mask is read from the edition's link store.
    */
   public BitSet getVisibilityMask() {
      this.registry.update();
      if (EditionConfig.isStandard()) {
         return this.secondaryLinks.getVisibilityMask();
      } else {
         return this.primaryLinks.getVisibilityMask();
      }
   }

   public void setRule(SymbolEntry param, Tier level) {
      if (this.isEditable()) {
         this.primaryLinks.setRule(param, level);
      }
   }

   /**
    * Wraps a plain quantity in a Tier with no extra parts and stores it in the primary store, only
    * when the workspace is editable.
    */
   public void setValue(SymbolEntry param, Quantity value) {
      if (this.isEditable()) {
         this.primaryLinks.setRule(param, new Tier(this.project, value, null, null));
      }
   }

   public void setRuleForHandle(Adjustment handle, Tier level) {
      if (this.isEditable()) {
         this.secondaryLinks.setRule(handle, level);
      }
   }

   /**
    * Invalid nodes and a null entry both give an empty tier instead of reaching the primary store.
    */
   public Tier getRule(SymbolEntry param) {
      if (!this.isValid()) {
         return Tier.empty();
      } else {
         return param == null ? Tier.empty() : this.primaryLinks.getRule(param);
      }
   }

   public Quantity getValue2(SymbolEntry param) {
      if (!this.isValid()) {
         return Quantity.blank();
      } else {
         return param == null ? Quantity.blank() : this.primaryLinks.getValue(param);
      }
   }

   void writeRules(CompactMarkupWriter writer, boolean anonymous) {
      this.primaryLinks.write(writer, anonymous);
   }

   public void removeHandle(Adjustment handle) {
      if (this.isEditable()) {
         this.secondaryLinks.removeRule(handle);
      }

   }

   public Tier findRule(Adjustment handle) {
      return !this.isValid() ? null : this.secondaryLinks.findRule(handle);
   }

   /**
    * Looks up the rule by the handle's index; a null handle gives an empty tier.
    */
   public Tier getRuleFor(Adjustment handle) {
      return handle == null ? Tier.empty() : this.getRuleAt(handle.getIndex());
   }

   public Tier getRuleAt(int index) {
      return !this.isValid() ? Tier.empty() : this.secondaryLinks.getRuleAt(index);
   }

   /**
    * Unlike getValueAt, this reads the secondary store without checking validity, using the
    * handle's index as position.
    */
   public Quantity getValueFor(Adjustment handle) {
      return handle == null ? Quantity.blank() : this.secondaryLinks.getValueAt((double)handle.getIndex());
   }

   public Quantity getValueAt(double position) {
      return !this.isValid() ? Quantity.blank() : this.secondaryLinks.getValueAt(position);
   }

   public Quantity getDefaultValue() {
      return !this.isValid() ? Quantity.blank() : this.secondaryLinks.getDefaultValue();
   }

   void writeLinks(CompactMarkupWriter writer, boolean anonymous) {
      this.secondaryLinks.write(writer, anonymous);
   }

   /**
    * Null sets and sets equal to the current tags are ignored; otherwise the tags are cleared and
    * refilled when the workspace is editable.
    */
   public void setTags(Set<ConfigItem> value) {
      if (value != null) {
         if (!this.tags.getItems().equals(value)) {
            if (this.isEditable()) {
               this.tags.clear();
               this.tags.addAll(value);
            }
         }
      }
   }

   public void addTag(ConfigItem tag) {
      if (tag != null) {
         if (!this.getTagSet().contains(tag)) {
            if (this.isEditable()) {
               this.tags.add(tag);
            }
         }
      }
   }

   public void addTags(Set<ConfigItem> tag) {
      if (this.isEditable()) {
         this.tags.addAll(tag);
      }
   }

   public boolean hasTag(ConfigItem tag) {
      return this.tags.contains(tag);
   }

   public ItemSet getTagSet() {
      return this.tags;
   }

   /**
    * Returns the preorder index from collectPreorder, not a computed weight; -1 before any
    * collection pass.
    */
   public int getWeight() {
      return this.depth;
   }

   public DetailCell getOverride(TreeNode4 binding) {
      return !this.isValid() ? null : (DetailCell)this.overrides.get(binding);
   }

   /**
    * Walks the binding's parent chain and returns the first override adjustment found; null when
    * the chain has none.
    */
   public Adjustment resolveHandle(TreeNode4 binding) {
      int[] guard = TreeNode5.getGuard();
      TreeNode4 next = binding;

      while(next != null) {
         DetailCell ox = (DetailCell)this.overrides.get(next);
         if (ox != null && ox.getAdjustment() != null) {
            return ox.getAdjustment();
         }

         next = next.getParent();
         if (guard == null) {
            break;
         }
      }

      return null;
   }

   /**
    * Like resolveHandle but for the score, falling back to Score.ANY when no override along the
    * chain has one.
    */
   public Score resolveKind(TreeNode4 binding) {
      int[] guard = TreeNode5.getGuard();
      TreeNode4 next = binding;

      while(next != null) {
         DetailCell ox = (DetailCell)this.overrides.get(next);
         if (ox != null && ox.getScore() != null) {
            return ox.getScore();
         }

         next = next.getParent();
         if (guard == null) {
            break;
         }
      }

      return Score.ANY;
   }

   /**
    * The cell is stored under its own attribute, replacing any earlier override for that
    * attribute.
    */
   public void putOverride(DetailCell ox) {
      if (ox != null) {
         if (this.isEditable()) {
            this.overrides.put(ox.attribute, ox);
         }
      }
   }

   void writeOverrides(CompactMarkupWriter writer, boolean anonymous) {
      int[] guard = TreeNode5.getGuard();
      Iterator iterator = this.overrides.values().iterator();

      while(iterator.hasNext()) {
         DetailCell ox = (DetailCell)iterator.next();
         if (ox != null) {
            ox.write(writer, anonymous);
         }

         if (guard == null) {
            break;
         }
      }

   }

   /**
    * For a child of a root the container is the root's owner; deeper nodes return their parent. A
    * root has no parent, so it must not call this.
    */
   public Object getContainer() {
      return this.parent.parent == null ? this.parent.owner : this.parent;
   }

   public String getPath() {
      return this.path;
   }

   /**
    * Empty paths are stored as null so writeOptionalElement writes nothing for them.
    */
   public void setPath(String path) {
      if (this.isEditable()) {
         this.path = path;
         if (path == null || path.isEmpty()) {
            this.path = null;
         }
      }

   }

   public TreeNode6 getParent() {
      return this.parent;
   }

   /**
    * Returns a detached copy of the states that restoreState can later put back.
    */
   public SelectionSet copyState() {
      SelectionSet copy = new SelectionSet();
      copy.copyFrom(this.states);
      return copy;
   }

   public void restoreState(SelectionSet copy) {
      // States are cleared before copying so flags added after copyState do not survive the
      // restore.
      this.states.clear();
      this.states.copyFrom(copy);
   }

   public ScopeBinding getBindingsFor(BindingKey ref) {
      return this.scope.getBinding(ref);
   }

   public ScopeView getViewHandle(ViewKey ref) {
      return this.scope.getView(ref);
   }

   /**
    * Blank text is dropped; other text is appended to the comment store only when the workspace is
    * editable.
    */
   public void setComment(String content) {
      if (!TextUtil.isBlank(content)) {
         if (this.isEditable()) {
            this.project.getCommentStore().addComment(this, content);
         }
      }
   }

   public Collection<String> getComments() {
      return !this.isValid() ? Collections.emptySet() : this.project.getCommentStore().getComments(this);
   }

   public boolean isEnabled2() {
      return !this.isValid() ? true : this.states.contains(FLAG_EXCLUDED);
   }

   public boolean isExcluded() {
      return !this.isEnabled2();
   }

   /**
    * Changes the excluded flag on this node and each child in turn, then clears labels and
    * refreshes views and recalculates; since every child does the same, an edit on a subtree of n
    * nodes triggers n refreshes.
    */
   public void setExcluded(boolean value) {
      int[] guard = TreeNode5.getGuard();
      if (this.isEditable()) {
         if (value) {
            this.states.add(FLAG_EXCLUDED);
            if (guard == null) {
               this.states.remove(FLAG_EXCLUDED);
            }
         } else {
            this.states.remove(FLAG_EXCLUDED);
         }

         if (this.hasChildren()) {
            Iterator iterator = this.children.iterator();

            while(iterator.hasNext()) {
               TreeNode6 child = (TreeNode6)iterator.next();
               child.setExcluded(value);
               if (guard == null) {
                  return;
               }
            }
         }

         this.clearLabels();
         this.project.refreshViews();
         this.project.recalculate();
      }

   }

   public boolean isDisabled() {
      return this.states.contains(FLAG_DISABLED);
   }

   public boolean isEnabled() {
      return !this.isDisabled();
   }

   /**
    * Changes the disabled flag on this node and recursively on each child, then clears labels and
    * refreshes the project; nothing happens when the workspace is not editable.
    */
   public void setDisabled(boolean value) {
      int[] guard = TreeNode5.getGuard();
      if (this.isEditable()) {
         if (value) {
            this.states.remove(FLAG_DISABLED);
            if (guard == null) {
               this.states.add(FLAG_DISABLED);
            }
         } else {
            this.states.add(FLAG_DISABLED);
         }

         if (this.hasChildren()) {
            Iterator iterator = this.children.iterator();

            while(iterator.hasNext()) {
               TreeNode6 child = (TreeNode6)iterator.next();
               child.setDisabled(value);
               if (guard == null) {
                  return;
               }
            }
         }

         this.clearLabels();
         this.project.refreshAll();
      }

   }

   /**
    * Logs a pair every time it is called on an invalid node, so code that checks validity in loops
    * produces one log entry per check.
    */
   public boolean isValid() {
      if (this.states.contains(FLAG_INVALID)) {
         AppLog.printPair(STRINGS[59], Boolean.valueOf(false));
      }

      return !this.states.contains(FLAG_INVALID);
   }

   /**
    * Changes the invalid flag recursively over the subtree, then clears labels and refreshes the
    * project, when the workspace is editable.
    */
   public void setInvalid(boolean value) {
      int[] guard = TreeNode5.getGuard();
      if (this.isEditable()) {
         if (value) {
            this.states.remove(FLAG_INVALID);
            if (guard == null) {
               this.states.add(FLAG_INVALID);
            }
         } else {
            this.states.add(FLAG_INVALID);
         }

         if (this.hasChildren()) {
            Iterator iterator = this.children.iterator();

            while(iterator.hasNext()) {
               TreeNode6 child = (TreeNode6)iterator.next();
               child.setInvalid(value);
               if (guard == null) {
                  return;
               }
            }
         }

         this.clearLabels();
         this.project.refreshAll();
      }

   }

   public boolean isWritable() {
      return !this.isReadOnly();
   }

   /**
    * Invalid nodes count as read-only whatever their flags say.
    */
   public boolean isReadOnly() {
      return !this.isValid() ? true : this.states.contains(FLAG_READ_ONLY);
   }

   /**
    * Changes the read-only flag recursively over the subtree; unlike the other setters it has no
    * editability check and triggers no project refresh, only a label reset.
    */
   public void setReadOnly(boolean value) {
      int[] guard = TreeNode5.getGuard();
      if (value) {
         this.states.remove(FLAG_READ_ONLY);
         if (guard == null) {
            this.states.add(FLAG_READ_ONLY);
         }
      } else {
         this.states.add(FLAG_READ_ONLY);
      }

      if (this.hasChildren()) {
         Iterator iterator = this.children.iterator();

         while(iterator.hasNext()) {
            TreeNode6 child = (TreeNode6)iterator.next();
            child.setReadOnly(value);
            if (guard == null) {
               return;
            }
         }
      }

      this.clearLabels();
   }

   /**
    * Extra scopes are hidden in the enterprise edition, where this returns null.
    */
   public Set<TreeNode5> getScopes() {
      return EditionConfig.isEnterprise() ? null : this.scopeSet;
   }

   /**
    * Valid nodes match their primary scope or any extra scope; invalid nodes match none.
    */
   boolean hasScope(TreeNode5 scope) {
      if (!this.isValid()) {
         return false;
      } else if (this.scope == scope) {
         return true;
      } else {
         return this.scopeSet == null ? false : this.scopeSet.contains(scope);
      }
   }

   /**
    * A null or empty list sets the extra scope set to null; otherwise the set is rebuilt from the
    * list, leaving out the primary scope.
    */
   void setScopes(List<TreeNode5> scopes) {
      int[] guard = TreeNode5.getGuard();
      if (scopes != null && !scopes.isEmpty()) {
         if (this.scopeSet == null) {
            this.scopeSet = new HashSet();
            if (guard == null) {
               this.scopeSet.clear();
            }
         } else {
            this.scopeSet.clear();
         }

         Iterator iterator = scopes.iterator();

         while(iterator.hasNext()) {
            TreeNode5 scope = (TreeNode5)iterator.next();
            if (scope != this.scope) {
               this.scopeSet.add(scope);
            }

            if (guard == null) {
               break;
            }
         }

      } else {
         this.scopeSet = null;
      }
   }

   /**
    * Reads from the cached weight map, so it is null until computeDependencies has run or after
    * the map is cleared.
    */
   public Percentage getFlagsView(TreeNode6 target) {
      return !this.isValid() ? null : (Percentage)this.weights.get(target);
   }

   /**
    * Wraps the cached weight for target in a WeightLink; null for invalid nodes or targets with no
    * recorded weight.
    */
   public WeightLink getEdgeView(TreeNode6 target) {
      if (!this.isValid()) {
         return null;
      } else {
         Percentage weight = (Percentage)this.weights.get(target);
         return weight == null ? null : new WeightLink(this, target, weight);
      }
   }

   public Map<TreeNode6, Percentage> getWeights() {
      return this.weights;
   }

   /**
    * Reverts the edition's link stores; together with restoreLinks and resetLinks it drives
    * link-store changes without touching children or states.
    */
   void clearLinks() {
      int[] guard = TreeNode5.getGuard();
      if (EditionConfig.isStandard()) {
         this.secondaryLinks.revert();
         if (guard != null) {
            return;
         }
      }

      this.primaryLinks.revert();
   }

   void restoreLinks() {
      int[] guard = TreeNode5.getGuard();
      if (EditionConfig.isStandard()) {
         this.secondaryLinks.restore();
         if (guard != null) {
            return;
         }
      }

      this.primaryLinks.restore();
   }

   /**
    * Invalid nodes are skipped before either link store is reset.
    */
   void resetLinks() {
      int[] guard = TreeNode5.getGuard();
      if (!this.isValid()) {
         return;
      }

      if (EditionConfig.isStandard()) {
         this.secondaryLinks.reset();
         if (guard != null) {
            return;
         }
      }

      this.primaryLinks.reset();
   }

   /**
    * Adds an extra scope unless it is null or the current primary scope, creating the set on first
    * use.
    */
   public void setScopeItem(TreeNode5 item) {
      if (item != null) {
         if (item != this.getScope()) {
            if (this.scopeSet == null) {
               this.scopeSet = new HashSet();
            }

            this.scopeSet.add(item);
         }
      }
   }

   /**
    * In the standard edition the answer is the secondary store's linked state and param is
    * ignored; otherwise it is whether the primary rule's value for param counts as true.
    */
   public boolean isValueTrue(SymbolEntry param) {
      if (!this.isValid()) {
         return false;
      } else if (EditionConfig.isStandard()) {
         return this.secondaryLinks.isLinked();
      } else {
         return Quantity.isTrue(this.getRule(param).getValue());
      }
   }

   public boolean hasLinkPrimary() {
      return this.secondaryLinks.isLinked();
   }

   public void setLinksEnabled(boolean value) {
      this.secondaryLinks.setLinked(value);
      this.project.refreshAll();
   }

   /**
    * Invalid nodes are skipped; the filters go to the primary store outside the standard edition
    * and to the secondary store.
    */
   public void setQualifiers(Set<LinkFilter> qualifiers) {
      int[] guard = TreeNode5.getGuard();
      if (!this.isValid()) {
         return;
      }

      if (!EditionConfig.isStandard()) {
         this.primaryLinks.setFilters(qualifiers);
         if (guard != null) {
            return;
         }
      }

      this.secondaryLinks.setFilters(qualifiers);
   }

   /**
    * getRelated is called so inheritedFlags is filled before testing; the answer is true as soon
    * as any of the given flags is found there.
    */
   public boolean hasAnyFlag(Set<NameNode2> flagsToCheck) {
      int[] guard = TreeNode5.getGuard();
      this.getRelated();

      for (NameNode2 flag : flagsToCheck) {
         boolean contained = this.inheritedFlags.contains(flag);
         if (guard == null) {
            return contained;
         }

         if (contained) {
            return true;
         }
      }

      return false;
   }

   public ProfileRegistry getRegistry() {
      return this.registry;
   }

   /**
    * Merges the override of from into to. With no target cell the source cell object itself is
    * stored under to, still carrying from as its attribute. Otherwise each target field wins
    * unless unset: a null handle, a null or ANY kind, or a negative value; for example target
    * value -1 and source 2.5 give 2.5.
    */
   public void mergeOverride(TreeNode4 from, TreeNode4 to) {
      DetailCell fromCell = (DetailCell)this.overrides.get(from);
      if (fromCell == null) {
         return;
      }

      DetailCell toCell = (DetailCell)this.overrides.get(to);
      if (toCell == null) {
         this.overrides.put(to, fromCell);
      } else {
         Adjustment handle = toCell.getAdjustment();
         if (handle == null) {
            handle = fromCell.getAdjustment();
         }

         Score kind = toCell.getScore();
         if (kind == null || kind == Score.ANY) {
            kind = fromCell.getScore();
         }

         double value = toCell.getValue();
         if (value < 0.0) {
            value = fromCell.getValue();
         }

         DetailCell dup = new DetailCell(this, to, handle, kind, value);
         this.overrides.put(to, dup);
      }
   }

   public void removeOverride(TreeNode4 binding) {
      this.overrides.remove(binding);
   }

   /**
    * Valid nodes report whether their states match the store's set of adjust nodes.
    */
   public boolean hasManualOverrides() {
      if (!this.isValid()) {
         return false;
      } else {
         Set<NameNode2> adjusts = AppRegistry.getStore().getAdjustNodes();
         return this.states.matches(adjusts);
      }
   }

   public boolean isFlagged() {
      if (!this.isValid()) {
         return false;
      } else {
         NameNode2 flag = AppRegistry.getStore().getNumberNode();
         return this.states.contains(flag);
      }
   }

   public boolean hasTypeFlags() {
      if (!this.isValid()) {
         return false;
      } else {
         NameNode2 flag = AppRegistry.getStore().getBoolNode();
         NameNode2 nonFlag = AppRegistry.getStore().getAnyNode();
         return this.states.contains(flag) || this.states.contains(nonFlag);
      }
   }

   /**
    * Picks an icon by precedence: folder first, then pinned with warning, error or info variants,
    * then plain warning, error, info, then any of three marker flags, all giving the same priority
    * icon, else the plain item icon.
    */
   public Icon getIcon(boolean expanded) {
      if (this.hasChildren()) {
         return Icons.folder(expanded);
      } else if (this.states.contains(FLAG_PINNED)) {
         if (this.states.contains(FLAG_WARNING)) {
            return Icons.pinnedWarning();
         } else if (this.states.contains(FLAG_ERROR)) {
            return Icons.pinnedError();
         } else {
            return this.states.contains(FLAG_INFO) ? Icons.pinnedInfo() : Icons.pinned();
         }
      } else if (this.states.contains(FLAG_WARNING)) {
         return Icons.warning();
      } else if (this.states.contains(FLAG_ERROR)) {
         return Icons.error();
      } else if (this.states.contains(FLAG_INFO)) {
         return Icons.info();
      } else {
         NameNode2 marker = AppRegistry.getStore().getImportantNode();
         if (this.states.contains(marker)) {
            return Icons.priority(Base.VERY_IMPORTANT);
         } else {
            marker = AppRegistry.getStore().getHighlightNode();
            if (this.states.contains(marker)) {
               return Icons.priority(Base.VERY_IMPORTANT);
            } else {
               marker = AppRegistry.getStore().getMarkedNode();
               return this.states.contains(marker) ? Icons.priority(Base.VERY_IMPORTANT) : Icons.item();
            }
         }
      }
   }

   /**
    * Only pinned nodes with warning, error or info flags get a non-empty status text; every other
    * combination yields an empty string.
    */
   public String getStatusText() {
      if (this.states.contains(FLAG_PINNED)) {
         if (this.states.contains(FLAG_WARNING)) {
            return STRINGS[36];
         } else if (this.states.contains(FLAG_ERROR)) {
            return STRINGS[30];
         } else {
            return this.states.contains(FLAG_INFO) ? STRINGS[50] : "";
         }
      } else if (this.states.contains(FLAG_WARNING)) {
         return "";
      } else if (this.states.contains(FLAG_ERROR)) {
         return "";
      } else {
         return this.states.contains(FLAG_INFO) ? "" : "";
      }
   }

   /**
    * Saves the current order once before sorting, so after several sorts restoreOrder still
    * returns to the order from before the first one.
    */
   public void sortByName() {
      if (this.isEditable()) {
         if (this.sortedChildren == null) {
            this.sortedChildren = new ArrayList(this.children);
         }

         this.children.sort((a, b) -> {
            return a.getName().compareTo(b.getName());
         });
      }

   }

   public void sortByTitle() {
      if (this.isEditable()) {
         if (this.sortedChildren == null) {
            this.sortedChildren = new ArrayList(this.children);
         }

         this.children.sort((a, b) -> {
            return a.getTitle().compareTo(b.getTitle());
         });
      }

   }

   /**
    * A saved order with a different size means children were added or removed since sorting; it is
    * discarded rather than restored, and a same-size order is copied back.
    */
   public void restoreOrder() {
      if (this.isEditable()) {
         if (this.sortedChildren != null) {
            if (this.sortedChildren.size() != this.children.size()) {
               this.sortedChildren = null;
            } else {
               this.children.clear();
               this.children.addAll(this.sortedChildren);
            }
         }
      }
   }

   public boolean isSynthetic() {
      return this.synthetic;
   }

   /**
    * Every editability check in this class defers to the workspace, so all nodes of one workspace
    * are editable or not together.
    */
   public boolean isEditable() {
      return Workspace.isUnrestricted(this.project);
   }

   public void setQualifiers2(Set<Topic> set) {
      this.qualifiers = set;
   }

   public Set<Topic> getQualifiers() {
      return this.qualifiers;
   }

   /**
    * An empty binding set for the category gets the category's default node added, and because
    * bindingsFor returns the stored set, that default stays in the map.
    */
   public Set<Node2> getBindings(Category2 category) {
      Set<Node2> result = this.bindingsFor(category);
      if (result.isEmpty()) {
         result.add(this.project.getCategory(category).getDefaultNode());
      }

      return result;
   }

   /**
    * Creates and stores an empty set on first access, so callers can modify the returned set
    * directly.
    */
   private Set<Node2> bindingsFor(Category2 category) {
      Set<Node2> result = (Set)this.bindings.get(category);
      if (result == null) {
         result = new HashSet();
         this.bindings.put(category, result);
      }

      return result;
   }

   public boolean hasBinding(Node2 nx) {
      Set<Node2> roots = (Set)this.bindings.get(nx.getCategory());
      if (roots == null) {
         return false;
      } else {
         return roots.contains(nx);
      }
   }

   /**
    * Adds the node to its category's set only when both this workspace and the node are editable,
    * then notifies the category model.
    */
   public void addBinding(Node2 node) {
      if (node == null) {
         return;
      }

      Set<Node2> roots = this.bindingsFor(node.getCategory());
      if (!roots.contains(node)) {
         if (this.isEditable()) {
            if (node.isEditable()) {
               roots.add(node);
               this.project.getCategoryModel(node.getCategory()).fireChanged();
            }

         }
      }
   }

   public void removeBinding(Node2 node) {
      if (node == null) {
         return;
      }

      Set<Node2> roots = this.bindingsFor(node.getCategory());
      if (roots.contains(node)) {
         if (this.isEditable()) {
            if (node.isEditable()) {
               roots.remove(node);
               this.project.getCategoryModel(node.getCategory()).fireChanged();
            }

         }
      }
   }

   /**
    * Iterates over a copy because removeBinding removes from the same set being cleared.
    */
   public void clearBindings(Category2 category) {
      int[] guard = TreeNode5.getGuard();
      Set<Node2> roots = this.bindingsFor(category);
      if (!roots.isEmpty()) {
         if (this.isEditable()) {
            Iterator iterator = (new HashSet(roots)).iterator();

            while(iterator.hasNext()) {
               Node2 root = (Node2)iterator.next();
               this.removeBinding(root);
               if (guard == null) {
                  break;
               }
            }

         }
      }
   }

   /**
    * Fixed assets cannot be set to MANUAL; the call is ignored for them.
    */
   public void enableOverride(Asset flag) {
      if (!flag.isFixed()) {
         this.manualOverrides.put(flag, OverrideState.MANUAL);
      }
   }

   /**
    * Fixed assets are never manual; otherwise the project's all-manual and all-off modes take
    * precedence over this node's own MANUAL entry.
    */
   public boolean isManual(Asset flag) {
      if (flag.isFixed()) {
         return false;
      } else if (this.project.getOverrideMode().isAllManual()) {
         return true;
      } else if (this.project.getOverrideMode().isAllOff()) {
         return false;
      } else {
         return this.manualOverrides.get(flag) == OverrideState.MANUAL;
      }
   }

   /**
    * False in all-off mode; otherwise reports whether some asset has the MANUAL state.
    */
   public boolean hasManualOverrides2() {
      int[] guard = TreeNode5.getGuard();
      if (this.project.getOverrideMode().isAllOff()) {
         return false;
      } else {
         Iterator iterator = this.manualOverrides.keySet().iterator();

         while(iterator.hasNext()) {
            Asset flag = (Asset)iterator.next();
            if (this.manualOverrides.get(flag) == OverrideState.MANUAL) {
               return true;
            }

            if (guard == null) {
               break;
            }
         }

         return false;
      }
   }

   /**
    * Unlike enableOverride there is no fixed-asset check, so any asset can be marked OFF.
    */
   public void disableOverride(Asset flag) {
      this.manualOverrides.put(flag, OverrideState.OFF);
   }

   /**
    * In all-off mode nothing counts as disabled, even entries stored as OFF.
    */
   public boolean isDisabledFor(Asset flag) {
      if (this.project.getOverrideMode().isAllOff()) {
         return false;
      } else {
         return this.manualOverrides.get(flag) == OverrideState.OFF;
      }
   }

   protected PrimaryLinkStore getPrimaryLinkStore() {
      return this.primaryLinks;
   }

   protected SecondaryLinkStore getSecondaryLinkStore() {
      return this.secondaryLinks;
   }

   /**
    * Clears the caches of edges into this node, this node's weights, and the weights of every
    * referrer, since those were computed over paths that reach this node.
    */
   public void clearWeights() {
      Iterator iterator = this.getIncoming().values().iterator();

      while(iterator.hasNext()) {
         Relation edge = (Relation)iterator.next();
         edge.clearCache();
      }

      this.weights.clear();
      iterator = this.getRelated().iterator();

      while(iterator.hasNext()) {
         TreeNode6 ix = (TreeNode6)iterator.next();
         ix.weights.clear();
      }

   }

   /**
    * Looks up four registry entries and returns the value of this node's rule for param.
    */
   public Quantity getConfigValue(SymbolEntry param) {
      SymbolEntry leftEntry = EntryRegistry2.find(STRINGS[4]);
      SymbolEntry rightEntry = EntryRegistry2.find(STRINGS[0]);
      SymbolEntry specialEntry = EntryRegistry2.find(STRINGS[13]);
      SymbolEntry otherSpecialEntry = EntryRegistry2.find(STRINGS[41]);
      Quantity value = this.getRule(param).getValue();
      if (param == specialEntry) {
         if (leftEntry != null && rightEntry != null) {
            return value;
         }

         return value;
      } else if (param == otherSpecialEntry) {
         if (leftEntry != null && rightEntry != null) {
            return value;
         }

         return value;
      } else {
         return value;
      }
   }

   public PropertyMap getProperties() {
      return this.properties;
   }

   public SourceIndex getConfig() {
      return this.getScope().getWeightTable();
   }

   /**
    * Copies the override stored under from to a new cell owned by this node under to; nothing
    * happens when from has no override.
    */
   void setBindingTo(TreeNode4 to, TreeNode4 from) {
      DetailCell cell = (DetailCell)this.overrides.get(from);
      if (cell != null) {
         cell = new DetailCell(this, to, cell.getAdjustment(), cell.getScore(), cell.getValue());
         this.overrides.put(to, cell);
      }
   }

   /**
    * After this, the next getRelated, getAncestors, getDescendants or collectActive call
    * recomputes its data; inheritedFlags is rebuilt by computeRelated when that runs.
    */
   public void clearCaches() {
      this.referrers = null;
      this.ancestors = null;
      this.dependents = null;
      this.descendants = null;
      this.weights.clear();
   }

   public boolean hasLinkFlag() {
      FlagStore store = AppRegistry.getStore();
      if (this.states.contains(store.getImportantNode())) {
         return true;
      } else if (this.states.contains(store.getHighlightNode())) {
         return true;
      } else {
         return this.states.contains(store.getMarkedNode());
      }
   }

   public FixedElement getLayer() {
      return this.project.getLayer(this);
   }

   public FixedElement getLayerOf() {
      return this.project.getLayerOf(this);
   }

   public int getUid() {
      return this.uid;
   }

   /**
    * No uniqueness check is made, so callers must avoid clashes with other nodes' uids.
    */
   public void setUid(int uid) {
      this.uid = uid;
   }

   public Collection<NameNode2> getFlags() {
      return this.states.getFlagList();
   }

   public boolean addFlagCheck(NameNode2 flag) {
      return this.states.accepts(flag);
   }

   public Set<NameNode2> getFlagSet() {
      return this.states.getAll();
   }

   public boolean isFlagSet(NameNode2 flag) {
      return this.states.contains(flag);
   }

   public Set<NameNode2> getFlagsCopy() {
      return this.states.getOwnFlags();
   }

   public boolean hasAllFlags(Set<NameNode2> expected) {
      return this.states.matches(expected);
   }

   public void addFlag(NameNode2 flag) {
      this.states.add(flag);
   }

   public boolean hasFlags() {
      return !this.states.isEmpty();
   }

   public Percentage getWeightValue() {
      return this.states.getWeight();
   }

   public void clearFlags() {
      this.states.invalidate();
   }

   public void copyFlagsFrom(TreeNode6 other) {
      this.states.copyFrom(other.states);
   }

   public String describe() {
      return this.states.toString();
   }

   public void addListener(SelectionListener listener) {
      this.states.addListener(listener);
   }

   public void removeListener(SelectionListener listener) {
      this.states.removeListener(listener);
   }

   // Unpacks a packed blob of length-prefixed entries into the table, returning the next free slot.
   private static int unpackAll(String blob, int firstLength, int key, String[] table, int count) {
      // Reads the first entry with the given length starting at offset 0; after each entry the
      // character at the next position gives the following entry's length, and that entry starts
      // just after it. It returns the next free table index, so a second call appends after the
      // first.
      int length = blob.length();
      int chunk = firstLength;
      int pos = -1;

      while(true) {
         if (blob.isEmpty()) return count;
         pos++;
         table[count++] = unpack(blob.substring(pos, pos + chunk), key);
         pos += chunk;
         if (pos >= length) {
            return count;
         }

         chunk = blob.charAt(pos);
      }
   }

   /**
    * Each character is combined by XOR with the key mixed with one of seven values chosen by
    * position, cycling every seven characters, and the result is interned.
    */
   private static String unpack(String part, int key) {
      int[] mix = {21, 105, 52, 31, 51, 22, 8};
      char[] chars = part.toCharArray();
      int index = 0;

      do {
         if (part.isEmpty()) return part;
         chars[index] = (char)(chars[index] ^ (key ^ mix[index % 7]));
         index++;
      } while(index < chars.length);

      return new String(chars).intern();
   }

   static {
      // The string table is filled before the flag constants, because four of them are created
      // from table entries; the second unpack call continues at the index returned by the first.
      String[] table = new String[70];
      int count = unpackAll("", 4, 32, table, 0);
      unpackAll("", 25, 117, table, count);
      STRINGS = table;
      EMPTY_CHILDREN = Collections.emptyList();
      instanceCount = 1;
      FlagStore store = AppRegistry.getStore();
      FLAG_PINNED = store.getNumberNode();
      FLAG_WARNING = store.getBoolNode();
      FLAG_ERROR = store.getAnyNode();
      FLAG_INFO = store.getStringNode();
      FLAG_DISABLED = store.getOrCreate(STRINGS[48]);
      FLAG_INVALID = store.getOrCreate(STRINGS[58]);
      FLAG_READ_ONLY = store.getOrCreate(STRINGS[29]);
      FLAG_EXCLUDED = store.getOrCreate(STRINGS[19]);
   }

}
