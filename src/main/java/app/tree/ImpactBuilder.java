/*
 * Builds a per-column impact envelope for a Candidate. It walks the workspace's known topics and
 * keeps each topic whose permission config matches the domain of one of the asset's threat
 * patterns, then merges that topic's contribution into the result. collectImpacts evaluates a
 * topic's child nodes; evaluateGroup turns a node into either a leaf score row or a kind-specific
 * aggregate, and addChildren and fillMatrix recurse back into evaluateGroup. Every accumulator is
 * sized by the workspace's visible column count. When the asset's name matches keys[1], a
 * TraceWriter records the authorized topics, drives reportLinks, and is printed in the finally
 * block.
 */
package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ImpactBuilder extends Envelope
{
    /**
     * String table filled once by the static initializer and read by fixed position (0 to 10) for
     * log formats, check names and the trace-asset name match.
     */
    private static final String[] keys;

    /**
     * Reads the packed string as a run of chunks: a char gives the next chunk's length, and each
     * chunk is XOR-ed char by char with a seed and a position-based mask, interned, and stored in
     * order. The first phase uses seed 113 and the default branch below; the second phase uses
     * seed 104 and case 0, which publishes the array into keys once the data runs out.
     */
    static
    {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // Length of the first chunk only; each later length is read from the packed string at the
        // offset where the previous chunk ended.
        char chunkLength = '\u0016';
        int offset = -1;

        outer:
        while (true)
        {
            // With no packed data the loop ends here before any chunk is read.
            if (packed.isEmpty()) break;
            int seed = 113;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;

            while (true)
            {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                boolean atCheck = charCount > 1;

                while (true)
                {
                    if (atCheck)
                    {
                        if (charCount <= index)
                        {
                            String value = new String(chars).intern();

                            // currentPass selects the phase: -1 moves on to the next chunk with
                            // the same seed, and 0 is the final phase that assigns keys.
                            switch (currentPass)
                            {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength)
                                    {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    keys = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength)
                                    {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\t';
                                    offset = -1;
                                    break;
                            }

                            seed = 104;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }

                        atCheck = false;
                        continue;
                    }

                    int xorKey = key;
                    int position = index;

                    while (true)
                    {
                        int mask;

                        // The mask cycles through seven fixed values by character index, so index
                        // 7 uses the same mask as index 0.
                        switch (index % 7)
                        {
                            case 0:
                                mask = 46;
                                break;
                            case 1:
                                mask = 117;
                                break;
                            case 2:
                                mask = 83;
                                break;
                            case 3:
                                mask = 58;
                                break;
                            case 4:
                                mask = 79;
                                break;
                            case 5:
                                mask = 99;
                                break;
                            default:
                                mask = 86;
                                break;
                        }

                        // XOR is its own inverse, so applying the same key and mask to a char
                        // twice gives back the original char.
                        chars[position] = (char) (chars[position] ^ (xorKey ^ mask));
                        index++;

                        // With a nonzero seed each pass changes one char and then goes back to the
                        // length check before the next char.
                        if (key != 0)
                        {
                            atCheck = true;
                            break;
                        }

                        xorKey = key;
                        position = key;
                    }
                }
            }
        }
    }

    /**
     * Returns an accumulator with one slot per visible column and level 10.0. It comes back
     * unchanged when the asset is null or has no threat patterns. Any exception is passed to
     * AppLog.wrap and rethrown as is.
     */
    public static Envelope buildCandidates(Candidate hint)
    {
        // The label is read once; when it is null, the topic loop returns the result collected so
        // far.
        String str0 = ValueNode.getLabel();

        TraceWriter fpout = null;

        try
        {
            Asset asset = hint.getAsset();

            // Tracing is on only for the asset whose name equals keys[1], so for most assets fpout
            // stays null and the trace steps are skipped.
            if ((asset != null) && ( asset.getName().equals(keys[ 1 ])))
                fpout = new TraceWriter(hint.getAsset());

            Workspace ws = hint.getWorkspace();

            ConfigUtil cfg = ws.getPermissions();
            ColumnTree tree = ws.getModuleLoader();

            List<TreeNode4> columns = tree.getVisibleItems();
            // The result is created before the null-asset check, so a caller always gets an
            // accumulator sized to the columns, never null.
            Envelope result = new ValueAccumulator(columns.size(), 10.0);

            if (asset == null) return result;

            HostPatternSet pset = asset.getThreats();

            if ((pset != null) && (!pset.isEmpty()))
            {
                new HashSet<Topic>();

                // Iterate over known files to evaluate risks
                Iterator iter = ws.getKnownFiles().iterator();

                while(iter.hasNext())
                {
                    Topic topic = (Topic)iter.next();

                    boolean authorized = false;

                    if (str0 == null)
                        return result;

                    // Check if the topic is authorized for the asset
                    for (HostPattern pattern : pset.copyPatterns())
                    {
                        // |= keeps authorized true once any pattern's domain matches; for example,
                        // with patterns A and B where only A matches, it becomes true at A and
                        // stays true at B.
                        authorized |= cfg.isOptionValueFor(topic, pattern.getDomain());

                        if ((str0 == null) && (str0 == null))
                            break;
                    }

                    if ((authorized) && (str0 != null))
                        DebugLog.log(topic, keys[ 7 ], hint.toString());

                    // An unauthorized topic is neither traced nor evaluated.
                    if ((!authorized) && (str0 != null))
                        continue;

                    if (fpout != null)
                        fpout.record(topic);

                    // Collect impact for candidate
                    Envelope contribution = collectImpacts(topic, hint, pset);

                    // Each authorized topic's contribution is merged into the running result with
                    // copyFrom, in iterator order.
                    result.copyFrom(contribution);

                    if (str0 != null)
                        continue;
                }

                // Both reports run after every topic is handled, and only when the asset has
                // threat patterns; reportLinks does nothing without a trace.
                reportLinks(fpout, cfg);
                reportNodes(asset, cfg);
            }

            return result;
        }
        catch(Exception e)
        {
            AppLog.wrap(e);
            // The exception is rethrown after logging, so the caller still sees the original
            // failure.
            throw e;
        }
        finally
        {
            // Printing in finally makes the trace appear even when evaluation throws part way
            // through.
            if (fpout != null)
                AppLog.printObject(fpout);
        }
    }

    private static void reportLinks(TraceWriter fpout, ConfigUtil cfg)
    {
        if (fpout == null) return;

        reportLink(fpout, cfg, keys[ 9 ]);
        reportLink(fpout, cfg, keys[ 5 ]);
    }

    /**
     * Skips names with no registered Topic. For the rest, if the config has an option for the file
     * under the primary threat's pattern, it passes that file's trace to the check named keys[6].
     */
    private static void reportLink(TraceWriter fpout, ConfigUtil cfg, String file)
    {
        Topic topic = Topic.find(file);

        if (topic == null) return;

        HostPattern p = Registry.primaryThreat;

        String key = p.getPattern();

        if (cfg.isOptionValue(file, key))
        {
            Check.check(keys[ 6 ], fpout.traceFor(file));
        }
    }

    private static void reportNodes(Asset asset, ConfigUtil cfg)
    {
        checkNode(asset, cfg, keys[ 2 ]);
        checkNode(asset, cfg, keys[ 4 ]);
    }

    /**
     * Uses the same gating as reportLink. It then takes the first asset threat pattern covered by
     * the primary threat and checks that one was found (keys[3]). Only if that check passes does
     * it check that the primary threat's registry rules list the file (keys[8]). It returns
     * nothing and acts only through these checks.
     */
    private static void checkNode(Asset asset, ConfigUtil cfg, String file)
    {
        Topic topic = Topic.find(file);

        if (topic == null) return;

        HostPattern p = Registry.primaryThreat;

        String key = p.getPattern();

        if (!cfg.isOptionValue(file, key))
            return;

        // Find a suitable pattern at the threat set
        HostPattern pattern = null;

        for (HostPattern hp : asset.getThreats().copyPatterns())
        {
            if (p.covers(hp))
            {
                pattern = hp;
                break;
            }
        }

        // pattern stays null when no threat pattern is covered, and that null is what the check
        // receives.
        if (!Check.check(keys[ 3 ], pattern))
            return;
        if (!Check.check(keys[ 8 ], Registry.getRulesFor(p).contains(file)))
            return;
    }

    /**
     * Maps the topic to the workspace's own Topic and gives the candidate a view for its column
     * over that topic before any child is evaluated. Each accepted child is evaluated with bias
     * 0.5, and any result that is not null is merged into one accumulator at level 10.0.
     */
    private static Envelope collectImpacts(Topic topic, Candidate candidate, HostPatternSet pset)
    {
        String str0 = ValueNode.getLabel();

        // Collect impact values for a specific topic with ValueAccumulator
        Workspace workspace = candidate.getWorkspace();
        ColumnTree tree = workspace.getModuleLoader();
        List<TreeNode4> columns = tree.getVisibleItems();
        Topic realTopic = workspace.getOrCreateTopic(topic);
        ValueAccumulator accum = new ValueAccumulator(columns.size(), 10.0);

        candidate.setView(workspace.getOrCreateView(candidate.getColumn(), realTopic));

        for (Node2 item : realTopic.getChildNodes())
        {
            if ((candidate.accepts(item)) || (str0 == null))
            {
                Envelope partial = evaluateGroup(item, candidate, pset, 0.5);

                if (partial != null) accum.copyFrom(partial);
                if (str0 == null) break;
            }
        }

        return accum;
    }

    /**
     * Returns null when the candidate rejects the node or its biased score is negative; a score of
     * 0.0 passes but -0.1 does not. A node whose collect call returns nothing is scored as a
     * single leaf. Any other node goes to evaluateByKind with its item count.
     */
    private static Envelope evaluateGroup(Node2 node, Candidate candidate, HostPatternSet pset, double bias)
    {
        String str0 = ValueNode.getLabel();

        // Must accept item
        if (!candidate.accepts(node)) return null;
        // Must have scores
        if (node.scoreWith(bias, candidate) < 0.0) return null;

        Envelope node3;

        // The leaf result is returned only when the label is present; otherwise control falls
        // through and the by-kind result replaces it.
        if (node.collect(true, true, false, false).isEmpty())
        {
            LeafValueNode vnode = evaluateSingle(node, candidate);

            node3 = vnode;

            if (str0 != null) return node3;
        }

        int value = node.countItems();
        Envelope vnode = evaluateByKind(node, candidate, pset, bias, value);

        node3 = vnode;

        return node3;
    }

    /**
     * Builds a leaf with one slot per visible column, with the node's importance as its level. A
     * score of -2.0 leaves that column untouched. A score above 1.0 is logged through keys[0] but
     * still applied. A negative score is clamped, so -0.5 is stored as 0.0.
     */
    private static LeafValueNode evaluateSingle(Node2 node, Candidate candidate)
    {
        double x = node.getImportance().getValue();

        String str0 = ValueNode.getLabel();

        Workspace workspace = candidate.getWorkspace();

        ColumnTree tree = workspace.getModuleLoader();

        List<TreeNode4> columns = tree.getVisibleItems();

        LeafValueNode vnode = new LeafValueNode(columns.size(), x);
        // Clipboard mode 0 writes each score into the node's own bounds bucket; any other mode
        // writes it into RISK.
        int mode = workspace.getClipboard().getMode();

        int i = 0;

        while (i < columns.size())
        {
            double score = candidate.scoreOf(node, columns.get(i));

            if ((score == -2.0) && (str0 != null))
            {
                i++;
                continue;
            }

            if (score > 1.0)
                AppLog.printf(keys[ 0 ], score);
            if (score < 0.0) score = 0.0;

            // The node is marked visited once for each scored column, not once per call.
            candidate.markVisited((TreeItem)node);

            if (mode == 0)
            {
                vnode.apply(node.getBounds(), i, score);

                if (str0 == null)
                    vnode.apply(Report.RISK, i, score);
            }
            else
            {
                vnode.apply(Report.RISK, i, score);
            }

            i++;

            if (str0 == null) break;
        }

        return vnode;
    }

    /**
     * Picks an aggregate by the item count. A count of 0 gives a ValueAccumulator over the
     * children. A count the candidate allows gives a SparseValueNode. A count of 2 gives a
     * MaxAggregate filled by column. Any other count is logged with the node's identifier and
     * gives an empty accumulator. Because allows is tested first, a count of 2 that the candidate
     * allows becomes a sparse node.
     */
    private static Envelope evaluateByKind(Node2 node, Candidate candidate, HostPatternSet pset, double bias, int total)
    {
        String str0 = ValueNode.getLabel();

        Workspace workspace = candidate.getWorkspace();
        ColumnTree tree = workspace.getModuleLoader();
        List<TreeNode4> columns = tree.getVisibleItems();
        double x = node.getImportance().getValue();
        Envelope node3 = null;

        if (total == 0)
        {
            ValueAccumulator accum_0 = new ValueAccumulator(columns.size(), x);

            addChildren(node, accum_0, candidate, pset, bias);

            node3 = accum_0;
            if (str0 != null) return node3;
        }

        if (candidate.allows(total))
        {
            SparseValueNode vnode = new SparseValueNode(workspace, x);

            addChildren(node, vnode, candidate, pset, bias);

            node3 = vnode;
            if (str0 != null) return node3;
        }

        if (total == 2)
        {
            MaxAggregate accum_1 = new MaxAggregate(workspace, x);

            fillMatrix(node, accum_1, candidate, pset, bias);

            node3 = accum_1;
            if (str0 != null) return node3;
        }

        AppLog.printPair(keys[ 10 ], node.getIdentifier());

        ValueAccumulator accum_2 = new ValueAccumulator(columns.size(), x);

        node3 = accum_2;

        return node3;
    }

    /**
     * First asks the candidate to pick one child per column, indexed by column position. It then
     * walks the container's children, skipping any the candidate rejects. Each child that appears
     * among the picks is evaluated once, and its impact goes into every slot that picked it; with
     * picks [A, B, A], A's impact goes into slots 0 and 2.
     */
    private static void fillMatrix(Node2 container, MaxAggregate aggregate, Candidate candidate, HostPatternSet pset, double bias)
    {
        Workspace workspace = candidate.getWorkspace();
        String str0 = ValueNode.getLabel();
        ColumnTree tree = workspace.getModuleLoader();
        List<TreeNode4> columns = tree.getVisibleItems();
        Node2[] nodes = new Node2[columns.size()];
        List items;

        int i = 0;

        while (true)
        {
            if (i < nodes.length)
            {
                items = columns;
                if (str0 == null) break;

                nodes[i] = candidate.pickChild(container, (TreeNode4)columns.get(i));
                i++;
                if (str0 != null) continue;
            }

            items = container.getChildNodes();

            break;
        }

        Iterator iter = items.iterator();

        while (true)
        {
            boolean hasNext = iter.hasNext();

            scan:
            while (true)
            {
                if (hasNext)
                {
                    Node2 node = (Node2)iter.next();

                    if ((! candidate.accepts(node)) && (str0 != null))
                        break;

                    if (containsItem(nodes, node))
                    {
                        Envelope impact = evaluateGroup(node, candidate, pset, bias);

                        int k = 0;
                        do
                        {
                            if (k >= nodes.length)
                                break;

                            // hasNext is reused as the match flag here; the outer loop reads it
                            // again from the iterator before the next child.
                            hasNext = node.equals(nodes[k]);

                            if (str0 == null) continue scan;

                            if (hasNext)
                                aggregate.accumulate(impact, k);

                            k++;
                        }
                        while (str0 != null);
                    }

                    if (str0 != null) break;
                }

                // Reached only after the iterator runs out; each skipped or finished child leaves
                // through a break, and the outer loop goes on to the next one.
                return;
            }
        }
    }

    /**
     * Evaluates each child that is neither fixed nor rejected by the candidate, and merges the
     * results that are not null into the given envelope in child order.
     */
    private static void addChildren(Node2 container, Envelope envelope, Candidate candidate, HostPatternSet pset, double bias)
    {
        String str0 = ValueNode.getLabel();

        Iterator iter = container.getChildNodes().iterator();

        while (iter.hasNext())
        {
            Node2 node = (Node2)iter.next();

            if (((node.isFixed()) && (str0 != null)) || ((!candidate.accepts(node)) && (str0 != null))) continue;

            Envelope impact = evaluateGroup(node, candidate, pset, bias);

            if (impact != null)
                envelope.copyFrom(impact);

            if (str0 == null) break;
        }
    }

    /**
     * Linear search with target.equals, so the target must not be null, while array slots may be.
     */
    private static boolean containsItem(TreeItem[] items, TreeItem target)
    {
        String str0 = ValueNode.getLabel();

        int i = 0;

        while (i < items.length)
        {
            boolean equal = target.equals(items[i]);

            if (str0 == null) return equal;

            if (equal) return true;

            i++;
        }

        return false;
    }

    /**
     * This method and the two after it throw AbstractMethodError, so any call to one of them on an
     * ImpactBuilder fails at runtime.
     */
    protected void apply(Report bucket, int slot, double value)
    {
        throw new AbstractMethodError();
    }

    protected void setFlag(boolean flag)
    {
        throw new AbstractMethodError();
    }

    protected void trigger()
    {
        throw new AbstractMethodError();
    }
}
