/*
 * Abstract base for nodes of a tree, holding each node's parent, name, flags, score and span,
 * while subclasses supply the child list, the registry and lookups. The recursive passes
 * applyStyle, hasKind, setSpan, findTarget and computeScores walk the child list from
 * getChildNodes, and all but applyStyle skip children whose isReady (the selected flag) is true.
 * setName keeps the registry from getRegistry keyed by the current name. A static counter gives
 * every instance a serial number, which sets the order for compareTo and getIndex. The static
 * sharedStrings array, when not null, makes most of these child loops stop after their first
 * child.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public abstract class Node2 extends TreeItem implements Comparable<Node2> {
   /**
    * Written only by setSelected, and true only when the node is selected and the PlatformFilter
    * check on messages2[0] returns false.
    */
   private boolean enabled;
   public String tooltip;
   private boolean selected;
   /**
    * A value of 0 or below makes getScore call the registry's normalizeWeights first;
    * computeScores writes the field.
    */
   private double score = 0.0D;
   /**
    * Created by the first addChild, so getChildren returns null until a child has been added.
    */
   private List<ReferenceNode> children;
   /**
    * Set by applyStyle; findIndex falls back to 0 while it is null.
    */
   private Category3 metrics;
   /**
    * Null means not yet computed; isAllowed fills it once and keeps it.
    */
   private Boolean allowed;
   private Node2 parent;
   private int depth = 0;
   /**
    * Cleared to null by the static initializer; when set to a non-null array, the child loops in
    * this class handle only the first child.
    */
   private static String[] sharedStrings;
   private int span = 1;
   private boolean marked;
   private Set<NameNode2> labels;
   /**
    * Incremented once per construction to hand out serial.
    */
   private static int counter = 0;
   private Base importance = Base.IMPORTANT;
   private int weight = 2;
   /**
    * Filled by putProperties and read by getIntProperty; getPropertyMap does not expose it.
    */
   private final Map<String, String> properties = new HashMap<>();
   private String name;
   /**
    * Creation order number: the first instance gets 0, the next 1, and so on.
    */
   private final int serial = counter++;
   private Set<TreeNode3> aliases;
   private Set<AbstractItem> tags;
   /**
    * Two entries: index 0 is read by setSelected and index 1 is logged by adopt.
    */
   private static final String[] messages2;

   public abstract void validate();

   public void finish() {
   }

   public abstract Info createModel();

   protected abstract void bindTo(HostPatternSet var1);

   public abstract boolean canExpand(TreeNode5 var1);

   public abstract Cell2 lookupResult(BaseEvaluator var1, TreeNode4 var2);

   public abstract double estimate(TreeNode5 var1, TreeNode4 var2);

   @Override
   public abstract void accept(AccessFlag var1);

   @Override
   public void applyStyle(Category3 var1) {
      // Pushes the same metrics object down the subtree recursively, so findIndex answers alike at
      // every level unless sharedStrings cuts the walk short.
      String[] var4 = getSharedStrings();
      this.metrics = var1;
      Iterator var3 = this.getChildNodes().iterator();

      while (var3.hasNext()) {
         Node2 var2 = (Node2)var3.next();
         var2.applyStyle(var1);
         if (var4 != null) {
            break;
         }
      }
   }

   @Override
   public abstract void bind(TreeNode5 var1, ItemSet var2);

   /**
    * An unset field yields the immutable empty set; once set, the caller's own set is returned.
    */
   public Set<NameNode2> getLabels() {
      if (this.labels == null) {
         return Collections.emptySet();
      } else {
         return this.labels;
      }
   }

   public abstract Cell2 lookupAt(TreeNode5 var1, TreeNode4 var2, BaseEvaluator var3);

   @Override
   public void addTo(TreeNode5 var1) {
      // Enables the link registered for this node in var1, if there is one; removeFrom toggles the
      // same link instead.
      VideoClip var2 = var1.getMethodLink(this);
      if (var2 != null) {
         var2.enable();
      }
   }

   public abstract boolean isLeaf();

   @Override
   public abstract ItemSet resolveFor(TreeNode5 var1);

   public void mark() {
      this.marked = true;
   }

   public boolean isMarked() {
      return this.marked;
   }

   @Override
   public Node2 getParent() {
      return this.parent;
   }

   @Override
   public int countItems() {
      return this.depth;
   }

   public int getWeight() {
      return this.weight;
   }

   public String getHint() {
      return null;
   }

   public void setLabels(Set<NameNode2> var1) {
      this.labels = var1;
   }

   public void onChildAdded(Node2 var1) {
   }

   public double getScore() {
      // Lazy recomputation: a non-positive score asks the registry to normalize, then the field is
      // returned as it stands afterwards.
      if (this.score <= 0.0D) {
         this.getRegistry().normalizeWeights();
      }

      return this.score;
   }

   public abstract void setTitle(String var1);

   public abstract void layout(TreeNode5 var1, TreeNode4 var2, Score var3, BaseEvaluator var4);

   public void applyProperties(Map<String, String> var1) {
   }

   public boolean checkState(TreeNode5 var1) {
      VideoClip var2 = var1.getMethodLink(this);
      // A node with no registered link counts as not disabled.
      return var2 == null ? false : var2.isDisabled();
   }

   void onChanged() {
   }

   public Set<AbstractItem> getTags() {
      if (this.tags == null) {
         return Collections.emptySet();
      } else {
         return this.tags;
      }
   }

   final void setDepth(int var1) {
      this.depth = var1;
   }

   public void setTags(Set<AbstractItem> var1) {
      this.tags = var1;
   }

   public boolean isHidden() {
      return false;
   }

   public boolean isContainer() {
      return false;
   }

   public abstract Report getBounds();

   /**
    * var1 is a bit mask tested against each child's kind: 1 Control, 2 Question, 4 VRerefence, 8
    * Reference. For example, var1 = 3 returns true for the first child of kind Control or
    * Question.
    */
   public boolean hasKind(int var1) {
      String[] var6 = getSharedStrings();
      Iterator var3 = this.getChildNodes().iterator();

      while (var3.hasNext()) {
         Node2 var2 = (Node2)var3.next();
         boolean var5 = false;

         // Follows a chain of separators through getDelegate until it reaches a real node, whose
         // kind is then tested.
         while (var2.isSeparator()) {
            var2 = var2.getDelegate();
            if (var6 != null) {
               var5 = true;
               break;
            }
         }

         if (var5) {
            continue;
         }

         DocKind var4 = var2.getNode();
         if ((var1 & 1) != 0 && var4 == DocKind.Control) {
            return true;
         }

         if ((var1 & 2) != 0 && var4 == DocKind.Question) {
            return true;
         }

         if ((var1 & 8) != 0 && var4 == DocKind.Reference) {
            return true;
         }

         if ((var1 & 4) != 0 && var4 == DocKind.VRerefence) {
            return true;
         }

         // With sharedStrings set, only the first child is examined and a miss returns false.
         if (var6 != null) {
            return false;
         }
      }

      return false;
   }

   public abstract double measure(BaseEvaluator var1, TreeNode4 var2, TreeNode4 var3);

   public abstract List<Node2> collect(boolean var1, boolean var2, boolean var3, boolean var4);

   public void accept(HostPattern var1) {
   }

   public abstract Topic getRegistry();

   public Base getImportance() {
      return this.importance;
   }

   public static String[] getSharedStrings() {
      return sharedStrings;
   }

   public boolean isLeafNode() {
      return false;
   }

   public void adopt(Node2 var1) {
      // Only logs messages2[1]; the node is not attached and no parent or child list changes.
      AppLog.printLine(messages2[1]);
   }

   public boolean isSeparator() {
      return false;
   }

   public abstract void refreshAll();

   public abstract void update(BaseEvaluator var1, TreeNode4 var2, boolean var3, boolean var4);

   public final void setParent(Node2 var1) {
      this.parent = var1;
   }

   public void setSelected(boolean var1) {
      this.selected = var1;
      // Selecting can leave the node disabled, but deselecting always disables it.
      this.enabled = var1 && !PlatformFilter.isPackageEnabled(messages2[0]);
   }

   public void setImportance(Base var1) {
      this.importance = var1;
   }

   /**
    * Duplicates are kept, because the list is a plain ArrayList.
    */
   void addChild(ReferenceNode var1) {
      if (this.children == null) {
         this.children = new ArrayList<>();
      }

      this.children.add(var1);
   }

   public List<ReferenceNode> getChildren() {
      return this.children;
   }

   public static void setSharedStrings(String[] var0) {
      sharedStrings = var0;
   }

   private static String activeContext;

   public static void setActiveContext(String ctx) {
      activeContext = ctx;
   }

   public static String getActiveContext() {
      return activeContext;
   }

   public void onRename(String var1) {
   }

   public abstract double scoreWith(double var1, Candidate var3);

   public abstract boolean matches(NodeFilter var1);

   @Override
   public int findIndex(int var1) {
      return this.metrics == null ? 0 : this.metrics.findIndex(var1);
   }

   public void setWeight(int var1) {
      this.weight = var1;
   }

   public boolean isFixed() {
      return false;
   }

   public abstract List<Node2> getChildNodes();

   @Override
   public String getIdentifier() {
      return this.name;
   }

   @Override
   public void removeFrom(TreeNode5 var1) {
      VideoClip var2 = var1.getMethodLink(this);
      if (var2 != null) {
         var2.toggle();
      }
   }

   /**
    * The old name is removed before the field changes, because the registry is keyed by name;
    * doing it after would remove the new entry instead. onChanged runs only after the new name is
    * registered.
    */
   public final void setName(String var1) {
      this.getRegistry().removeChild(this.name);
      this.name = var1;
      this.getRegistry().putChild(this.name, this);
      this.onChanged();
   }

   @Override
   public abstract void visit(RuleFilter2 var1);

   @Override
   public abstract RuleFilter2 getVisitState();

   /**
    * Two passes. The first finds the highest importance value among non-ready children. The second
    * gives each non-ready child the span parent + own importance − that maximum and recurses. For
    * example, parent span 5 with children of importance 3 and 1 gives spans 5 and 3.
    */
   void setSpan(int var1) {
      String[] var8 = getSharedStrings();
      this.span = var1;
      if (this.getChildNodes().isEmpty()) {
         return;
      }

      int var2 = 0;
      Iterator var7 = this.getChildNodes().iterator();
      boolean var3 = false;
      // set when the first pass stopped early and var3 already holds the result to act on
      boolean var4 = false;

      while (var7.hasNext()) {
         Node2 var5 = (Node2)var7.next();
         var3 = var5.isReady();
         if (var8 != null) {
            var4 = true;
            break;
         }

         if (!var3) {
            var2 = Math.max(var2, var5.getImportance().getValue());
         }
      }

      // The iterator is restarted only when the first pass reached the end of the list.
      if (!var4) {
         var7 = this.getChildNodes().iterator();
      }

      while (true) {
         if (!var4) {
            var3 = var7.hasNext();
         }

         if (!var3) {
            return;
         }

         Node2 var5 = (Node2)var7.next();
         if (!var5.isReady()) {
            var5.setSpan(this.span + var5.getImportance().getValue() - var2);
         }

         if (var8 != null) {
            return;
         }

         var4 = false;
      }
   }

   /**
    * Both a missing cell and any exception from the lookup give the sentinel −1.0, so callers
    * cannot tell the two apart.
    */
   public double estimateSize(BaseEvaluator var1, TreeNode4 var2) {
      try {
         Cell2 var3 = this.lookupResult(var1, var2);
         if (var3 == null) {
            return -1.0;
         } else {
            double var4 = var3.getResult().getValue();
            return var4;
         }
      } catch (Exception var6) {
         return -1.0;
      }
   }

   @Override
   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Unlike estimateSize, this lets exceptions from lookupResult propagate, and a missing cell
    * maps to Score.ANY.
    */
   public Score resolveStatus(BaseEvaluator var1, TreeNode4 var2) {
      Cell2 var3 = this.lookupResult(var1, var2);
      return var3 == null ? Score.ANY : var3.getScore();
   }

   /**
    * Looks in the cache held by FeatureFlags first. Without an evaluator it returns null and
    * caches nothing. Otherwise it picks the first non-ready child whose lookupAt cell exists and
    * is neither rejected nor matched, falling back to the first non-ready child.
    */
   public Node2 findTarget(TreeNode5 var1, TreeNode4 var2, BaseEvaluator var3) {
      String[] var4 = getSharedStrings();
      FeatureFlags var5 = var1.getModel().getStatusCode();
      Node2 var6 = var5.resolveNode(this, var1, var2);
      if (var6 != null) {
         return var6;
      }

      if (var3 == null) {
         return null;
      }

      Iterator var9 = this.getChildNodes().iterator();

      while (var9.hasNext()) {
         Node2 var8 = (Node2)var9.next();
         if (var4 != null) {
            return var8;
         }

         if (var8.isReady()) {
            continue;
         }

         // Fallback used when no child produces a usable cell.
         if (var6 == null) {
            var6 = var8;
         }

         Cell2 var7 = var8.lookupAt(var1, var2, var3);
         if (var7 == null) {
            continue;
         }

         if (var7.isRejected()) {
            continue;
         }

         if (var7.isMatched()) {
            continue;
         }

         var6 = var8;
         break;
      }

      // The result is cached even when it is null, which happens when every child is ready.
      var5.storeNode(var1, var2, var6);
      return var6;
   }

   @Override
   public String getText() {
      return this.name;
   }

   public Set<TreeNode3> getAliases() {
      if (this.aliases == null) {
         return Collections.emptySet();
      } else {
         return this.aliases;
      }
   }

   public void setAliases(Set<TreeNode3> var1) {
      this.aliases = var1;
   }

   public void setChildren(List<Node2> var1) {
   }

   // Decodes the string table.
   static {
      String[] var5 = new String[2];
      int var6 = 0;
      // Starting from null keeps the early-exit branches elsewhere off until setSharedStrings
      // receives an array.
      setSharedStrings(null);
      String var7 = "";
      int var8 = var7.length();
      int var3 = 19;
      int var1 = -1;

      while (true) {
         if (var7.isEmpty()) break;
         char[] var10 = var7.substring(++var1, var1 + var3).toCharArray();
         int var2 = 0;

         do {
            char var14 = var10[var2];
            byte var15;
            switch (var2 % 7) {
            case 0:
               var15 = 28;
               break;
            case 1:
               var15 = 3;
               break;
            case 2:
               var15 = 14;
               break;
            case 3:
               var15 = 23;
               break;
            case 4:
               var15 = 123;
               break;
            case 5:
               var15 = 23;
               break;
            default:
               var15 = 53;
            }

            var10[var2] = (char)(var14 ^ (55 ^ var15));
            ++var2;
         } while (var2 < var10.length);

         var5[var6++] = new String(var10).intern();
         if ((var1 += var3) >= var8) {
            break;
         }

         var3 = var7.charAt(var1);
      }

      // messages2 always has exactly two slots, matching the indexes 0 and 1 read elsewhere.
      messages2 = var5;
   }

   private static NumberFormatException passThrough(NumberFormatException expectedFormatException) {
      return expectedFormatException;
   }

   /**
    * The registry normalizes on every call while span is positive, which includes the default of
    * 1.
    */
   public int getSpan() {
      if (this.span > 0) {
         this.getRegistry().normalizeWeights();
      }

      return this.span;
   }

   abstract HostPatternSet createBinding();

   public abstract HostPatternSet getDefaultBinding();

   @Override
   public final int getIndex() {
      return this.serial;
   }

   @Override
   public boolean isReady() {
      return this.selected;
   }

   public abstract void loadFrom(CompactMarkupWriter var1, String var2);

   public abstract int getLevel();

   @Override
   public abstract Icon getIcon();

   public Map<String, String> getPropertyMap() {
      return Collections.emptyMap();
   }

   /**
    * A missing key gives Integer.parseInt a null argument, which throws NumberFormatException, so
    * the default is returned. "12" gives 12, while "x" or an absent key gives var2.
    */
   public int getIntProperty(String var1, int var2) {
      try {
         String var3 = this.properties.get(var1);
         return Integer.parseInt(var3);
      } catch (NumberFormatException var4) {
         return var2;
      }
   }

   public boolean isDirty() {
      return false;
   }

   /**
    * Keeps a running weighted sum (var1) and total weight (var3), where the weight is var5^−0.5.
    * At var5 = 1 with importance 4: weight 1, sum 4, total 1, score 4. A child at var5 = 2 with
    * importance 2 adds weight about 0.707, giving sum 5.414, total 1.707 and score about 3.17.
    * var5 = 0 makes the weight infinite.
    */
   void computeScores(double var1, double var3, int var5) {
      String[] var6 = getSharedStrings();
      double var7 = Math.pow((double)var5, -0.5D);
      var1 += var7 * this.getImportance().getValue();
      var3 += var7;
      this.score = var1 / var3;
      ArrayList var9 = new ArrayList();
      Iterator var12 = this.getChildNodes().iterator();

      boolean var10;
      while (true) {
         if (!var12.hasNext()) {
            // On reaching the end of the list, var10 records whether no container or leaf-node
            // child qualified.
            var10 = var9.isEmpty();
            break;
         }

         Node2 var13 = (Node2)var12.next();
         var10 = var13.isReady();
         if (var6 != null) {
            break;
         }

         if (var10) {
            continue;
         }

         if (var13.isContainer() || var13.isLeafNode()) {
            var9.add(var13);
         }
      }

      // When children qualified, this node's own average is discarded and replaced by the highest
      // score among those children after they recurse with depth var5 + 1.
      if (!var10) {
         this.score = 0.0D;
         Iterator var11 = var9.iterator();

         while (var11.hasNext()) {
            Node2 var14 = (Node2)var11.next();
            var14.computeScores(var1, var3, var5 + 1);
            this.score = Math.max(this.score, var14.score);
            if (var6 != null) {
               break;
            }
         }
      }
   }

   @Override
   public int compareTo(Node2 var1) {
      // Orders nodes by creation, since serials rise with each construction.
      return this.serial - var1.serial;
   }

   public boolean isCertified() {
      // True when the visit state matches the CERT access flag.
      return this.getVisitState().matchesAny(new AccessFlag[]{AccessFlag.CERT});
   }

   public void putProperties(Map<String, String> var1) {
      this.properties.putAll(var1);
   }

   public boolean isGroup() {
      return false;
   }

   public boolean isBlocked() {
      return false;
   }

   public abstract void reset();

   public boolean isAllowed() {
      if (this.allowed == null) {
         // Computed from the default binding on the first call only, so later binding changes are
         // not reflected.
         this.allowed = this.getDefaultBinding().containsPattern(ThreatRegistry.secondaryThreat.getName());
      }

      return this.allowed;
   }

   @Override
   public abstract String getTitle();
}
