package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Stores node states per column and attribute and resolves them.
 *
 * Resolution looks at the node itself, then searches parent columns and sibling attributes,
 * and falls back to the default score.
 */
class ResolutionCache {
    public static final String traceTarget;
    private static final String[] strings;

    // Per-query result cache: TreeNode5 -> TreeNode4 -> Node -> Resolution
    private final TripleKeyMap<TreeNode5, TreeNode4, Node, Resolution> resultIndex =
            new TripleKeyMap<>();

    // Reused key for status lookups (avoid allocation overhead)
    private final StatusKey probeKey = new StatusKey();
    private final GroupKey lookupKey = new GroupKey();

    private final Map<StatusKey, Score> entries = new HashMap<>();
    private final Map<StatusKey, Score> savedEntries = new HashMap<>();

    private final Map<GroupKey, TargetBlock> groups = new HashMap<>();
    private final Map<GroupKey, TargetBlock> savedGroups = new HashMap<>();
    private final Workspace world;
    private long savedStamp = Long.MIN_VALUE;
    private long stamp = Long.MIN_VALUE;

    private UndoHistory listener;

    // Decodes the encoded string table
    static {
        String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0019';
        int pos = -1;
        outer: while (true) {
            if (data.isEmpty()) break;
            int key = 56;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int modeCopy = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = currentKey;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String value = new String(buffer).intern();
                            int limitValue = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    strings = decoded;
                                    traceTarget = null;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0002';
                                    pos = -1;
                                    break;
                            }
                            key = 43;
                            pos++;
                            chunk = data.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int mixKey = currentKey;
                    char[] target = buffer;
                    int at = index;
                    while (true) {
                        char[] out = target;
                        int outIndex = at;
                        int outKey = mixKey;
                        char original = target[at];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 69;
                                break;
                            case 1:
                                salt = 53;
                                break;
                            case 2:
                                salt = 99;
                                break;
                            case 3:
                                salt = 91;
                                break;
                            case 4:
                                salt = 113;
                                break;
                            case 5:
                                salt = 23;
                                break;
                            default:
                                salt = 62;
                                break;
                        }
                        out[outIndex] = (char) (original ^ (outKey ^ salt));
                        index++;
                        if (currentKey != 0) {
                            pending = 1;
                            break;
                        }
                        mixKey = currentKey;
                        target = buffer;
                        at = currentKey;
                    }
                }
            }
        }
    }

    ResolutionCache(Workspace world) {
        this.world = world;
    }

    void bumpStamp() {
        stamp = Clock.now();
        resultIndex.clear();
    }

    long getStamp() {
        return stamp;
    }

    void saveSnapshot() {
        savedEntries.clear();
        savedEntries.putAll(entries);
        savedGroups.clear();
        for (var e : groups.entrySet()) savedGroups.put(e.getKey(), new TargetBlock(e.getValue()));
        savedStamp = stamp;
    }

    void restoreSnapshot() {
        entries.clear();
        entries.putAll(savedEntries);

        groups.clear();
        for (var e : savedGroups.entrySet()) groups.put(e.getKey(), e.getValue());
        stamp = savedStamp;
        resultIndex.clear();
    }

    /** Set the raw state for a node in a column and attribute */
    void setState(TreeNode5 col, TreeNode4 ph, Node n, Score score) {
        if (traceTarget != null && n.getName().equals(traceTarget))
            AppLog.printPair(strings[7], score);

        if (TreeNode4.isNone(ph)) return;
        if (score == null) score = Score.ANY;

        StatusKey k = new StatusKey(col, ph, n);

        if (listener != null && !ph.hasFlags()) {
            Score old = entries.get(k);
            Score target = score;

            if (differs(old, target)) {
                listener.record(new StateChange(this, col, ph, n, old, target));
            }
        }

        boolean changed;
        if (Score.isDefault(score)) {
            // DEFAULT is represented as absence
            changed = (entries.remove(k) != null);
        } else {
            changed = entries.put(k, score) != score;
        }
        if (changed) bumpStamp();
    }

    private boolean differs(Score old, Score target) {
        // Treat "no entry" as DEFAULT
        if (old == null) return !Score.isDefault(target);
        return !target.equals(old);
    }

    /** Get the raw state for a node in a column and phase, without resolution or caching */
    Score getState(TreeNode5 column, TreeNode4 attr, Node n) {
        if (TreeNode4.isNone(attr)) {
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[10], Score.ANY);
            return Score.ANY;
        }
        if (attr.hasFlags()) {
            Rating nodeData = column.getFieldResult(n);
            if (nodeData != null) {
                Score value = nodeData
                        .adjustedTier(Selectnumber.PILAR, attr, column.getStatusCode());
                if (traceTarget != null && n.getName().equals(traceTarget))
                    AppLog.printPair(strings[4], value);
                return value;
            }
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[4], Score.ANY);
            return Score.NA;
        }
        probeKey.set(column, attr, n);
        Score score = entries.get(probeKey);
        if (score == null) score = Score.ANY;
        if (traceTarget != null && n.getName().equals(traceTarget))
            AppLog.printPair(strings[4], score);
        return score;
    }

    // ==================== Resolution Lookup ====================

    /** Resolve status for a node in a column and phase, and return the resolution */
    Resolution resolve(TreeNode5 column, TreeNode4 phase, Node n) {
        // Validate inputs
        if (column == null || TreeNode4.isNone(phase)) {
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[3], strings[14]);
            return null;
        }

        // Check cache first
        Resolution cached = resultIndex.get(column, phase, n);
        if (cached != null) {
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[1], cached.score);
            return cached;
        }

        // Compute resolution

        var resolution = lookupResolution(column, phase, n);
        if (resolution == null) {
            resultIndex.remove(column, phase, n);
        } else {
            resultIndex.put(column, phase, n, resolution);
        }

        if (traceTarget != null && n.getName().equals(traceTarget))
            AppLog.printPair(strings[1], resolution == null ? strings[12] : resolution.score);

        return resolution;
    }

    /** Compute the resolution for a node in a column and phase, bypassing the cache */
    private Resolution lookupResolution(TreeNode5 column, TreeNode4 phase, Node n) {
        if (phase.hasFlags()) {
            Score score = getState(column, phase, n);
            Resolution resolution = new Resolution(score, LocationMode.HERE);
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[11], resolution);
            return resolution;
        }

        probeKey.set(column, phase, n);
        Score score = entries.get(probeKey);
        if (score != null) return new Resolution(score, LocationMode.HERE);

        if (world.getClipboard().size() == 0) {
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[5], strings[13]);
            Resolution resolution = searchBelow(column, column, phase, n);
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[5], resolution);
            return resolution;
        }

        Resolution resolution = searchPhases(phase, column, phase, n);
        if (traceTarget != null && n.getName().equals(traceTarget))
            AppLog.printPair(strings[5], resolution);
        return resolution;
    }

    /**
     * Search the parent columns; when they are exhausted, restart at the original column
     * with the next sibling attribute.
     */
    private Resolution searchBelow(TreeNode5 original, TreeNode5 current, TreeNode4 phase, Node n) {
        if (current == null || TreeNode4.isNone(phase)) {
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[9], strings[12]);
            return null;
        }

        TreeNode5 column = current;
        TreeNode4 p = phase;

        while (true) {
            // Descend to next phase
            column = column.getParent();
            if (column == null) {
                column = original;
                p = p.getNextSibling();
            }

            if (column == null) break;
            if (TreeNode4.isNone(p)) break;

            probeKey.set(column, p, n);
            Score s = entries.get(probeKey);
            LocationMode mode =
                    (column == original) ? LocationMode.PHASE_BEFORE : LocationMode.PLANE_BELOW;
            if (s != null && s != Score.NA) {
                Resolution resolution = new Resolution(s, mode);
                if (traceTarget != null && n.getName().equals(traceTarget))
                    AppLog.printPair(strings[0], resolution);
                return resolution;
            }
        }
        if (traceTarget != null && n.getName().equals(traceTarget))
            AppLog.printPair(strings[0], strings[12]);
        return null;
    }

    /**
     * Search the sibling attributes in the same column; when they are exhausted, restart
     * with the original attribute in the parent column.
     */
    private Resolution searchPhases(TreeNode4 original, TreeNode5 col, TreeNode4 current, Node n) {
        if (col == null || TreeNode4.isNone(current)) {
            if (traceTarget != null && n.getName().equals(traceTarget))
                AppLog.printPair(strings[2], strings[12]);
            return null;
        }

        TreeNode5 c = col;
        TreeNode4 ph = current;
        LocationMode locationMode = LocationMode.PHASE_BEFORE;

        while (true) {
            // Ascend to next phase
            ph = ph.getNextSibling();
            if (ph == null) {
                ph = original;
                c = c.getParent();
                locationMode = LocationMode.PLANE_BELOW;
            }

            if (c == null) break;
            if (TreeNode4.isNone(ph)) break;

            probeKey.set(c, ph, n);
            Score s = entries.get(probeKey);
            if (s != null && s != Score.NA) {
                Resolution resolution = new Resolution(s, locationMode);
                if (traceTarget != null && n.getName().equals(traceTarget))
                    AppLog.printPair(strings[8], resolution);
                return resolution;
            }
        }

        if (traceTarget != null && n.getName().equals(traceTarget))
            AppLog.printPair(strings[8], strings[12]);
        return null;
    }

    /** Clear state for a node in a column */
    void clearState(TreeNode5 col, TreeNode4 ph, Node n) {
        if (traceTarget != null && n.getName().equals(traceTarget)) AppLog.printPair(strings[6], "");
        if (TreeNode4.isNone(ph)) return;

        StatusKey k = new StatusKey(col, ph, n);

        // ---- listener capture (BEFORE mutation) ----
        if (listener != null && !ph.hasFlags()) {
            Score old = entries.get(k);
            if (old != null) {
                listener.record(new StateChange(this, col, ph, n, old, Score.ANY));
            }
        }
        // -------------------------------------------

        if (entries.remove(k) != null) bumpStamp();
    }

    /**
     * Copy the entries of one attribute to another attribute in the matrix,
     * only writing where the target is default, unknown or unset.
     */
    void replacePhase(TreeNode4 from, TreeNode4 to) {
        if (to == null) return; // nothing to do if no replacement

        // Reuse a key for lookups to reduce allocations
        var k = new StatusKey();

        // Collect updates first to avoid concurrent modification
        var updates = new HashMap<StatusKey, Score>();

        for (var e : entries.entrySet()) {
            StatusKey oldK = e.getKey();
            if (oldK.getAttribute() != from) continue;

            Score oldP = e.getValue();
            if (Score.isDefault(oldP) || oldP.isUnknown())
                continue; // ignore DEFAULT/unknown entries

            // Check if the new attribute already exists (probe)
            k.set(oldK.getColumn(), to, oldK.getNode());
            Score targetP = entries.get(k);

            // Only overwrite if default, unknown or unset
            if (targetP == null) targetP = Score.ANY;
            if (Score.isDefault(targetP) || targetP.isUnknown()) {
                // Mark for update using a fresh key
                updates.put(new StatusKey(k), oldP);
            }
        }

        // Apply all updates after iteration
        entries.putAll(updates);
        bumpStamp();
    }

    // ==================== Visibility / Read-only ====================
    Map<StatusKey, Score> getEntries() {
        return entries;
    }

    // ==================== TreeNode5 Lifecycle ====================
    void removeByPhase(TreeNode4 ph) {
        var keys = keysForPhase(ph);
        for (StatusKey k : keys) {
            entries.remove(k);
        }
        bumpStamp();
    }

    /** Remove all status entries for a given column. */
    void removeByPlane(TreeNode5 col) {
        for (var k : keysForPlane(col)) entries.remove(k);
        bumpStamp();
    }

    /** Move all status entries of a column to its parent. */
    void moveToPlane(TreeNode5 col) {
        TreeNode5 parent = col.getParent();
        for (var oldK : keysForPlane(col)) {
            Score p = entries.remove(oldK);
            if (p == null) continue;
            oldK.set(parent, oldK.getAttribute(), oldK.getNode());
            entries.put(oldK, p);
        }
        bumpStamp();
    }

    /** Collect all status keys that refer to the given attribute. */
    private List<StatusKey> keysForPhase(TreeNode4 phase) {
        List<StatusKey> ks = new ArrayList<>();
        for (var k : entries.keySet()) {
            if (phase == k.getAttribute()) ks.add(k);
        }
        return ks;
    }

    /** Collect all status keys that belong to the given column. */
    private List<StatusKey> keysForPlane(TreeNode5 col) {
        List<StatusKey> ks = new ArrayList<>();
        for (var k : entries.keySet()) {
            if (col == k.getColumn()) ks.add(k);
        }
        return ks;
    }

    public void applyUpdate(CompactMarkupWriter writer,
            boolean keepAttr) {
        ReportExporter2 mgr = new ReportExporter2(world);
        mgr.writeEntries(writer, keepAttr);
        mgr.writeTargets(writer, keepAttr, groups);
    }

    public void applyBatch(MarkupElement node) {
        if (node == null) return;
        ReportExporter2 mgr = new ReportExporter2(world);
        mgr.loadStatuses(node, entries);
        mgr.loadGroupMembers(node);
        mgr.loadProfiles(node);
    }

    public void recordGroup(TreeNode5 col, TreeNode4 ph, Node n) {
        if (n == null) return;
        lookupKey.set(col, ph);
        TargetBlock grp = groups.get(lookupKey);
        if (grp == null) {
            GroupKey k = new GroupKey(col, ph);
            grp = new TargetBlock(col, ph);
            groups.put(k, grp);
        }
        grp.add(n);
        bumpStamp(); // structural change
    }

    // ---------- public API ----------
    public Node selectCandidate(Node head, TreeNode5 col, TreeNode4 ph) {
        if (TreeNode4.isNone(ph)) return null;
        // Only heads of kind 2 that have children offer candidates
        if (head == null || head.getKind() != 2 || head.getChildren().isEmpty())
            return null;
        if (head.getClass() == LazyLinkNode.class) {
            head = head.getTarget();
        }

        if (ph.hasFlags()) {
            // Pick the visible child with the highest score
            return bestByScore(head, col);
        }
        // direct lookup
        Node n = lookupGroup(head, col, ph);
        if (n != null) return n;

        // automatically cascade-lookup
        n = selectFromCandidates(head, col, ph);

        // Search exhausted, fall back to a default child
        if (n == null) n = defaultCandidate(head);
        if (n != null) recordGroup(col, ph, n);
        return n;
    }

    private Node selectFromCandidates(Node head, TreeNode5 col, TreeNode4 ph) {
        for (TraversalStep step : new Traversal(world, ph, col)) {
            Node n = lookupGroup(head, step.element, step.node);
            if (n != null) return n;
        }
        return null;
    }

    private Node defaultCandidate(Node head) {
        for (Node child : head.getChildren()) {
            if (child.isTerminal()) return child;
        }
        return head.getChildren().get(0);
    }

    private Node bestByScore(Node head, TreeNode5 col) {
        Node best = null;
        Rating bestScoredNode = null;

        // Walk the children and pick the highest-scoring visible node
        for (Node child : head.getChildren()) {
            if (child.isHidden()) continue;

            // Assign first node as default (possible that no node is scored)
            if (best == null) {
                best = defaultCandidate(head);
                bestScoredNode = col.getFieldResult(child);
            }

            // Check child node
            Rating childNode = col.getFieldResult(child);
            if (childNode == null) continue;
            if (bestScoredNode == null || (childNode.getValue() > bestScoredNode.getValue())) {
                best = child;
                bestScoredNode = childNode;
            }
        }

        return best;
    }

    private Node lookupGroup(Node head, TreeNode5 col, TreeNode4 ph) {
        if (head.getClass() == LazyLinkNode.class) {
            head = head.getTarget();
        }
        lookupKey.set(col, ph);
        TargetBlock group = groups.get(lookupKey);
        if (group == null) return null;
        return group.find(head);
    }

    Map<GroupKey, TargetBlock> getGroups() {
        return groups;
    }

    boolean hasConflict(TreeNode5 col, TreeNode4 ph, Node pol) {
        return !allSatisfied(col, ph, pol);
    }

    public boolean allSatisfied(TreeNode5 col, TreeNode4 ph, Node pol) {
        for (Node leaf : pol.getLeaves()) {
            Node expected = leaf.getParent();
            Node actual = selectCandidate(expected, col, ph);
            if (actual != leaf) return false;
        }
        return true;
    }

    void setListener(UndoHistory listener) {
        this.listener = listener;
    }

    void markVisited(Map<TreeNode5, BitSet> visited, List<TreeNode4> attr) {
        for (var key : entries.keySet()) {
            // skip entries with default scores
            var score = entries.get(key);
            if (Score.isDefault(score)) continue;
            if (!attr.contains(key.getAttribute())) continue;
            BitSet vi = visited.get(key.getColumn());
            if (vi == null) continue;
            // Stop early if path already recorded
            var node = key.getNode();
            while (node != null && !vi.get(node.getId())) {
                vi.set(node.getId());
                node = node.getParent();
            }
        }
    }

    void rebindGroups(TreeNode4 to, TreeNode4 from) {
        // --- Entry keys ---
        var eKeys = new java.util.HashSet<>(entries.keySet());
        for (var k : eKeys) {
            TreeNode4 a = k.getAttribute();
            if (a != from) continue;
            var nk = new StatusKey(k.getColumn(), to, k.getNode());
            entries.put(nk, entries.get(k));
        }

        // --- Group keys ---
        var gKeys = new HashSet<>(groups.keySet());
        for (var k : gKeys) {
            TreeNode4 a = k.getAttribute();
            if (a != from) continue;
            var nk = new GroupKey(k.getColumn(), to);

            var fromG = groups.get(k);
            var toG = new TargetBlock(k.getColumn(), to);
            groups.put(nk, toG);
            var fromMap = fromG.getMap();
            var toMap = toG.getMap();
            toMap.putAll(fromMap);
        }
    }

    public void copyGroup(
            TreeNode5 col,
            TreeNode4 ph,
            TreeNode5 other,
            TreeNode4 oph,
            ResolutionCache cache) {
        lookupKey.set(other, oph);
        var oTb       = cache.groups.get(lookupKey);
        if(oTb == null) return;

        // Copy the TargetBlock so subsequent modifications to either side
        // don't unexpectedly mutate both storage units.
        TargetBlock copy = new TargetBlock(col, ph);
        copy.getMap().putAll(oTb.getMap());

        GroupKey outK = new GroupKey(col, ph);
        groups.put(outK, copy);
    }

    static UndoHistory getListener(ResolutionCache cache) {
        return cache.listener;
    }

    static UndoHistory assignListener(ResolutionCache cache, UndoHistory listener) {
        cache.listener = listener;
        return listener;
    }
}
