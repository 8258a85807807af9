/*
 * Stores explicit permission scores keyed by subject, attribute and constraint, and answers
 * lookups by walking subject parents and attribute siblings until an inherited score is found.
 * Inherited answers are memoised in a separate derived map, which invalidateDerived empties; most
 * mutating methods call it after they change state. Per (context, attribute) OrderSet groups
 * record which child was chosen under a two-item parent constraint, and findConstraint and
 * isAllowed rely on them to decide whether a constraint lies on the chosen branch. backup and
 * restore snapshot and roll back the scores, the groups and the version stamp together. While an
 * UndoHistory is attached, explicit changes to attributes without flags are pushed as
 * UndoableUpdate steps.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PermissionCache {
   private final Workspace environment;
   /**
    * One mutable key reused by every lookup, so no key is allocated per query; it is overwritten
    * by each call and must be copied before it is stored in a map.
    */
   private final LinkKey lookupKey = new LinkKey();
   /**
    * Explicit scores only; setPermission and UndoableUpdate never store ANY here, because ANY is
    * applied by removing the key.
    */
   private final Map<LinkKey, Score> committed = new HashMap<LinkKey, Score>();
   private final Map<LinkKey, Score> backup = new HashMap<LinkKey, Score>();
   /**
    * Memo of scores found by inheritance in lookupPermission and resolvePermission; it holds only
    * non-null results.
    */
   private final Map<LinkKey, Score> derived = new HashMap<LinkKey, Score>();
   /**
    * Groups keyed by (context, attribute), each recording the chosen child under a two-item parent
    * constraint.
    */
   private final Map<IndexRecord, OrderSet> groups = new HashMap<IndexRecord, OrderSet>();
   private final Map<IndexRecord, OrderSet> groupsBackup = new HashMap<IndexRecord, OrderSet>();
   /**
    * Set from Clock.now() on each invalidation and restored with the snapshot; it stays at
    * Long.MIN_VALUE until the first change.
    */
   private long version = Long.MIN_VALUE;
   private long backupVersion = Long.MIN_VALUE;
   private UndoHistory listener;
   /**
    * Reused lookup key for groups; entries that are stored always get a fresh IndexRecord.
    */
   private final IndexRecord groupKey = new IndexRecord();
   private static final String[] CHECK_MESSAGES;

   // Decodes the encoded message table in two parts with different keys.
   static {
      String[] decoded = new String[8];
      int count = 0;
      String data = "";
      int dataLength = data.length();
      char chunkLength = '\u0017';
      int position = -1;
      int key = 34;
      boolean secondPart = false;
      while (true) {
         if (data.isEmpty()) break;
         position++;
         String chunk = data.substring(position, position + chunkLength);
         char[] chars = chunk.toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 30;
                  break;
               case 1:
                  mask = 124;
                  break;
               case 2:
                  mask = 5;
                  break;
               case 3:
                  mask = 9;
                  break;
               case 4:
                  mask = 35;
                  break;
               case 5:
                  mask = 108;
                  break;
               default:
                  mask = 48;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < dataLength) {
            chunkLength = data.charAt(position);
            continue;
         }
         if (secondPart) {
            break;
         }
         data = "";
         dataLength = data.length();
         chunkLength = '\u0017';
         position = -1;
         key = 119;
         secondPart = true;
      }
      CHECK_MESSAGES = decoded;
   }

   /**
    * If no Messages instance is current, a one-slot Messages array is installed.
    */
   PermissionCache(Workspace environment) {
      this.environment = environment;
      if (Messages.current() == null) {
         MessageTable.install(new Messages[1]);
      }
   }

   /**
    * Any change to explicit scores or groups can change what inheritance resolves to, so every
    * memoised result is dropped together.
    */
   void invalidateDerived() {
      version = Clock.now();
      derived.clear();
   }

   /**
    * Score objects are shared with the live map; each group is wrapped in a new OrderSet built
    * from the live one, so the snapshot does not hold the live group objects.
    */
   void backup() {
      backup.clear();
      backup.putAll(committed);
      groupsBackup.clear();
      for (Map.Entry<IndexRecord, OrderSet> entry : groups.entrySet()) {
         IndexRecord key = entry.getKey();
         OrderSet group = entry.getValue();
         groupsBackup.put(key, new OrderSet(group));
      }
      backupVersion = version;
   }

   /**
    * Derived scores are cleared because they were computed from the state being discarded.
    */
   void restore() {
      committed.clear();
      committed.putAll(backup);
      groups.clear();
      for (Map.Entry<IndexRecord, OrderSet> entry : groupsBackup.entrySet()) {
         IndexRecord key = entry.getKey();
         OrderSet group = entry.getValue();
         groups.put(key, group);
      }
      version = backupVersion;
      derived.clear();
   }

   /**
    * A null constraint or a none attribute is a no-op, and a null permission means ANY, which
    * removes the explicit entry. Undo is recorded only for attributes without flags, since
    * getPermission computes flagged attributes rather than reading them from committed.
    */
   void setPermission(TreeNode5 subject, TreeNode4 attribute, Node2 constraint, Score permission) {
      if (constraint == null) {
         return;
      }
      Checks.verify(CHECK_MESSAGES[6], constraint.isBlocked());
      if (TreeNode4.isNone(attribute)) {
         return;
      }
      if (permission == null) {
         permission = Score.ANY;
      }
      LinkKey key = new LinkKey(subject, attribute, constraint);
      if (listener != null && !attribute.hasFlags()) {
         Score old = committed.get(key);
         // Only record undo if something was changed.
         if (differs(old, permission)) {
            listener.push(new UndoableUpdate(this, subject, attribute, constraint, old, permission));
         }
      }
      if (Score.isAny(permission)) {
         committed.remove(key);
      } else {
         committed.put(key, permission);
      }
      invalidateDerived();
   }

   /**
    * A missing old value counts as ANY; permission is never null here, because setPermission has
    * already replaced null with ANY.
    */
   private boolean differs(Score old, Score permission) {
      if (old == null) {
         return !Score.isAny(permission);
      }
      return !permission.equals(old);
   }

   /**
    * Reads a score without inheritance. Flagged attributes are computed from the subject's method
    * result for the constraint, using the delegate's status when both a delegate and a memo exist
    * and otherwise the rating's adjusted tier, with NA when there is no rating. Other attributes
    * return the explicit score, or ANY when none is stored.
    */
   Score getPermission(TreeNode5 subject, TreeNode4 attribute, Node2 constraint) {
      Checks.verify(CHECK_MESSAGES[0], constraint.isBlocked());
      if (TreeNode4.isNone(attribute)) {
         return Score.ANY;
      }
      if (attribute.hasFlags()) {
         Rating rating = subject.getMethodResult(constraint);
         if (rating != null) {
            GroupNode2 delegate = constraint.getDelegate();
            if (delegate != null && attribute.getMemo() != null) {
               String ruleset = constraint.getRegistry().getName();
               Section section = DefinitionRegistry.getSection(ruleset);
               return delegate.lookupStatus(attribute, section);
            }
            ClassPool classPool = ClassPool.fromRegistry(constraint.getRegistry());
            return rating.adjustedTier(classPool, attribute, subject.getStatusCode());
         }
         return Score.NA;
      } else {
         lookupKey.set(subject, attribute, constraint);
         Score score = committed.get(lookupKey);
         if (score == null) {
            score = Score.ANY;
         }
         return score;
      }
   }

   /**
    * Resolution order is memo, then explicit score, then the inheritance search; a null subject, a
    * none attribute or an exhausted search gives null, and only non-null results are memoised.
    */
   Score lookupPermission(TreeNode5 subject, TreeNode4 attribute, Node2 constraint) {
      Checks.verify(CHECK_MESSAGES[5], constraint.isBlocked());
      if (subject == null || TreeNode4.isNone(attribute)) {
         return null;
      }
      if (attribute.hasFlags()) {
         return getPermission(subject, attribute, constraint);
      } else {
         lookupKey.set(subject, attribute, constraint);
         Score score = derived.get(lookupKey);
         if (score != null) {
            return score;
         }
         score = committed.get(lookupKey);
         if (score != null) {
            return score;
         }
         score = resolvePermission(subject, attribute, subject, attribute, constraint);
         if (score != null) {
            derived.put(new LinkKey(lookupKey), score);
         }
         return score;
      }
   }

   /**
    * Tests one candidate per call and recurses to the next candidate, so recursion depth grows
    * with the number of candidates tried. The starting pair itself is never tested here, because
    * the caller has already checked it.
    */
   private Score resolvePermission(TreeNode5 originalSubject, TreeNode4 originalAttribute, TreeNode5 subject,
      TreeNode4 attribute, Node2 constraint) {
      if (subject == null || TreeNode4.isNone(attribute)) {
         return null;
      }
      // Step to the next candidate: parent subject first or next attribute first.
      if (environment.getClipboard().size() == 0) {
         subject = subject.getParent();
         if (subject == null) {
            subject = originalSubject;
            attribute = attribute.getNextSibling();
         }
      } else {
         attribute = attribute.getNextSibling();
         if (attribute == null) {
            attribute = originalAttribute;
            subject = subject.getParent();
         }
      }
      if (subject == null || TreeNode4.isNone(attribute)) {
         return null;
      }
      lookupKey.set(subject, attribute, constraint);
      Score committedScore = committed.get(lookupKey);
      // An explicit NA does not end the search; the walk moves on past that candidate.
      if (committedScore == Score.NA) {
         return resolvePermission(originalSubject, originalAttribute, subject, attribute, constraint);
      }
      Score score = derived.get(lookupKey);
      if (score != null) {
         return score;
      }
      // A memoised hit takes precedence over this explicit score, and either one ends the search.
      if (committedScore != null) {
         return committedScore;
      }
      score = resolvePermission(originalSubject, originalAttribute, subject, attribute, constraint);
      if (score != null) {
         derived.put(new LinkKey(lookupKey), score);
      }
      return score;
   }

   /**
    * The undo step stores ANY as the new value, because replaying ANY through setPermission
    * removes the entry.
    */
   void removePermission(TreeNode5 subject, TreeNode4 attribute, Node2 constraint) {
      if (constraint == null) {
         return;
      }
      Checks.verify(CHECK_MESSAGES[1], constraint.isBlocked());
      if (TreeNode4.isNone(attribute)) {
         return;
      }
      LinkKey key = new LinkKey(subject, attribute, constraint);
      if (listener != null && !attribute.hasFlags()) {
         Score old = committed.get(key);
         // Only record undo if something was there.
         if (old != null) {
            listener.push(new UndoableUpdate(this, subject, attribute, constraint, old, Score.ANY));
         }
      }
      committed.remove(key);
      invalidateDerived();
   }

   /**
    * Copies each concrete score (not ANY and not inherited) from `from` to the same subject and
    * constraint under `to`, unless `to` already holds a concrete score there; the `from` entries
    * are kept. Updates are gathered in a separate map because committed cannot be modified while
    * its entries are being iterated.
    */
   void renameAttribute(TreeNode4 from, TreeNode4 to) {
      if (to == null) {
         return;
      }
      LinkKey temp = new LinkKey();
      Map<LinkKey, Score> updates = new HashMap<LinkKey, Score>();
      for (Map.Entry<LinkKey, Score> entry : committed.entrySet()) {
         LinkKey key = entry.getKey();
         if (key.getAttribute() != from) {
            continue;
         }
         Score score = entry.getValue();
         if (Score.isAny(score) || score.isInherited()) {
            continue;
         }
         temp.set(key.getSubject(), to, key.getConstraint());
         Score old = committed.get(temp);
         if (old == null) {
            old = Score.ANY;
         }
         if (Score.isAny(old) || old.isInherited()) {
            updates.put(new LinkKey(temp), score);
         }
      }
      committed.putAll(updates);
      invalidateDerived();
   }

   /**
    * Returns the live map, so changes made through it bypass undo recording and invalidation.
    */
   Map<LinkKey, Score> getCommitted() {
      return committed;
   }

   /**
    * Keys are collected first so that removal does not happen while keySet is being iterated;
    * attributes are matched by identity.
    */
   void removeAttribute(TreeNode4 attr) {
      for (LinkKey key : keysOfAttribute(attr)) {
         committed.remove(key);
      }
      invalidateDerived();
   }

   void removeSubject(TreeNode5 subject) {
      for (LinkKey key : keysOfSubject(subject)) {
         committed.remove(key);
      }
      invalidateDerived();
   }

   /**
    * Re-keys each entry of the subject onto its parent, and an existing parent entry with the same
    * attribute and constraint is overwritten. The key is removed before it is mutated, because
    * changing a key while it sits in the HashMap would leave it in the wrong bucket.
    */
   void moveSubject(TreeNode5 subject) {
      TreeNode5 newSubject = subject.getParent();
      for (LinkKey key : keysOfSubject(subject)) {
         Score s = committed.remove(key);
         if (s != null) {
            key.set(newSubject, key.getAttribute(), key.getConstraint());
            committed.put(key, s);
         }
      }
      invalidateDerived();
   }

   private List<LinkKey> keysOfAttribute(TreeNode4 attr) {
      List<LinkKey> keys = new ArrayList<LinkKey>();
      for (LinkKey key : committed.keySet()) {
         if (attr == key.getAttribute()) {
            keys.add(key);
         }
      }
      return keys;
   }

   private List<LinkKey> keysOfSubject(TreeNode5 subject) {
      List<LinkKey> keys = new ArrayList<LinkKey>();
      for (LinkKey key : committed.keySet()) {
         if (subject == key.getSubject()) {
            keys.add(key);
         }
      }
      return keys;
   }

   /**
    * Writes the explicit scores first and then the groups.
    */
   public void flushTo(CompactMarkupWriter out, boolean minimize) {
      ReportExporter2 writer = new ReportExporter2(environment);
      writer.writeOverrides(out, minimize, committed);
      writer.writeTargetKinds(out, minimize, groups);
   }

   /**
    * Records only when the parent constraint has exactly two items and some children. The
    * constraint is stored as the choice under that parent, and the group is created on first use.
    */
   public void recordGroup(TreeNode5 context, TreeNode4 attribute, Node2 constraint) {
      if (constraint == null) {
         return;
      }
      Checks.verify(CHECK_MESSAGES[4], constraint.isBlocked());
      Node2 constraint2 = constraint.getParent();
      if (constraint2 != null && constraint2.countItems() == 2
         && !constraint2.getChildNodes().isEmpty()) {
         groupKey.set(context, attribute);
         OrderSet group = groups.get(groupKey);
         if (group == null) {
            IndexRecord key = new IndexRecord(context, attribute);
            group = new OrderSet(context, attribute);
            groups.put(key, group);
         }
         group.record(constraint2, constraint, environment);
         invalidateDerived();
      }
   }

   /**
    * Applies only to a two-item constraint that has children. The group stored at this context and
    * hint is tried first, then a search. A search hit is recorded under its own parent, so the
    * next call finds it directly.
    */
   public Node2 findConstraint(Node2 constraint, TreeNode5 context, TreeNode4 hint) {
      if (constraint == null || TreeNode4.isNone(hint)) {
         return null;
      }
      Checks.verify(CHECK_MESSAGES[7], constraint.isBlocked());
      if (constraint.countItems() == 2 && !constraint.getChildNodes().isEmpty()) {
         Node2 found = groupConstraint(constraint, context, hint);
         if (found != null) {
            return found;
         }
         found = searchConstraint(constraint, context, hint);
         if (found != null) {
            recordGroup(context, hint, found);
         }
         return found;
      } else {
         return null;
      }
   }

   /**
    * Groups at each traversal step are tried in order. Otherwise only the first child that is not
    * ready is considered, and null is returned if that child is excluded.
    */
   private Node2 searchConstraint(Node2 constraint, TreeNode5 context, TreeNode4 hint) {
      for (TraversalStep step : new Traversal(environment, hint, context)) {
         Node2 found = groupConstraint(constraint, step.element, step.node);
         if (found != null) {
            return found;
         }
      }
      for (Node2 subgoal : constraint.getChildNodes()) {
         if (!subgoal.isReady()) {
            return filterConstraint(environment, subgoal);
         }
      }
      return null;
   }

   /**
    * Null passes through as null, and a constraint whose node view is excluded in the workspace
    * also yields null.
    */
   private Node2 filterConstraint(Workspace workspace, Node2 constraint) {
      if (constraint == null) {
         return null;
      }
      TreeItem item = constraint.getNodeView();
      if (item != null && ExclusionRules.isExcluded(item, workspace)) {
         return null;
      }
      return constraint;
   }

   /**
    * Exclusion is checked against the context's own model rather than this cache's workspace.
    */
   private Node2 groupConstraint(Node2 constraint, TreeNode5 context, TreeNode4 hint) {
      Checks.verify(CHECK_MESSAGES[3], constraint.isBlocked());
      groupKey.set(context, hint);
      OrderSet group = groups.get(groupKey);
      if (group == null) {
         return null;
      }
      Workspace workspace = context.getModel();
      return filterConstraint(workspace, group.find(constraint));
   }

   Map<IndexRecord, OrderSet> getGroups() {
      return groups;
   }

   boolean isBlocked(TreeNode5 context, TreeNode4 hint, Node2 constraint) {
      return !isAllowed(context, hint, constraint);
   }

   /**
    * Walks up the ancestors. At each two-item ancestor, the child that findConstraint chooses must
    * be the node on the current path. Example: C under two-item P under root R is allowed only if
    * findConstraint(P) is C; reaching a node without a parent returns true. findConstraint may
    * record groups as a side effect.
    */
   public boolean isAllowed(TreeNode5 context, TreeNode4 hint, Node2 constraint) {
      Checks.verify(CHECK_MESSAGES[2], constraint.isBlocked());
      for (;;) {
         Node2 constraint2 = constraint.getParent();
         if (constraint2 == null) {
            return true;
         }
         if (constraint2.countItems() == 2 && findConstraint(constraint2, context, hint) != constraint) {
            return false;
         }
         constraint = constraint2;
      }
   }

   void setListener(UndoHistory listener) {
      this.listener = listener;
   }

   /**
    * Statuses are loaded from committed before the marker links.
    */
   public void applyTo(Node node) {
      ReportExporter2 writer = new ReportExporter2(environment);
      writer.loadMarkerStatuses(node, committed);
      writer.loadMarkerLinks(node);
   }

   /**
    * For every entry whose attribute is `to`, stores the same score under `from`, overwriting any
    * existing one. Each group keyed by `to` likewise gets a new group under `from` holding the
    * same entries, which replaces any existing `from` group; the `to` entries are kept. Key sets
    * are copied first because the maps are written during the loops.
    */
   void renameAttributeAll(TreeNode4 from, TreeNode4 to) {
      Set<LinkKey> keys = new HashSet<LinkKey>(committed.keySet());
      Object keyo = null;
      for (LinkKey key : keys) {
         keyo = key.getAttribute();
         if (keyo == to) {
            LinkKey temp = new LinkKey(key.getSubject(), from, key.getConstraint());
            committed.put(temp, committed.get(key));
         }
      }
      Set<IndexRecord> groupKeys = new HashSet<IndexRecord>(groups.keySet());
      for (IndexRecord key : groupKeys) {
         keyo = key.getAttribute();
         if (keyo != to) {
            continue;
         }
         IndexRecord temp = new IndexRecord(key.getSubject(), from);
         OrderSet groupFrom = groups.get(key);
         OrderSet groupTo = new OrderSet(key.getSubject(), from);
         groups.put(temp, groupTo);
         Map<Node2, Node2> items = groupFrom.getEntries();
         Map<Node2, Node2> itemsTo = groupTo.getEntries();
         itemsTo.putAll(items);
      }
   }

   /**
    * Builds a group for (context1, hint) by mapping each source pair to the target's children with
    * the same identifiers. Pairs where either child is missing in the target are dropped, any
    * existing group is replaced, and nothing happens when the source has no group.
    */
   public void copyGroup(Topic target, TreeNode5 context1, TreeNode4 hint, TreeNode5 sourceContext, TreeNode4 sourceHint,
      PermissionCache sourceCache) {
      groupKey.set(sourceContext, sourceHint);
      IndexRecord key = new IndexRecord(context1, hint);
      OrderSet group = sourceCache.groups.get(groupKey);
      if (group == null) {
         return;
      }
      Map<Node2, Node2> items = group.getEntries();
      OrderSet group2 = new OrderSet(context1, hint);
      Map<Node2, Node2> items2 = group2.getEntries();
      for (Node2 subgoal : items.keySet()) {
         Node2 value = items.get(subgoal);
         Node2 c1 = target.getChild(subgoal.getIdentifier());
         Node2 c2 = target.getChild(value.getIdentifier());
         if (c1 != null && c2 != null) {
            items2.put(c1, c2);
         }
      }
      groups.put(key, group2);
   }

   /**
    * Distinct registry names of the constraints on explicit entries.
    */
   public Collection<String> getNames() {
      Set<String> ruleSets = new HashSet<String>();
      for (LinkKey key : committed.keySet()) {
         ruleSets.add(key.getConstraint().getRegistry().getName());
      }
      return ruleSets;
   }

   /**
    * These static accessors let UndoableUpdate detach the listener and put it back.
    */
   static UndoHistory getListener(PermissionCache cache) {
      return cache.listener;
   }

   static UndoHistory assignListener(PermissionCache cache, UndoHistory listener) {
      cache.listener = listener;
      return listener;
   }
}
