/*
 * Builds a risk envelope for a candidate from the lookup entries that EntryTable holds under the
 * asset's name. Each entry resolves to a topic and an item. When there is no topic, the item's
 * node view is scored per visible column through resultFor. Otherwise the workspace must allow the
 * topic's file, and values are read through the item's delegate node and the view resolved for the
 * topic and column. Each entry's per-column leaves are merged into an accumulator at the entry's
 * level, which is then merged into the result; the entry's code picks the report bucket through
 * toKind.
 */
package app.tree;

import java.util.Iterator;
import java.util.List;

public abstract class ImpactFactory extends Envelope
{
    /**
     * Returns an accumulator at level 0.0 with one slot per visible column, unchanged when the
     * asset is null or has no entries.
     */
    public static Envelope collectRisks(Candidate hint)
    {
        String str0 = ValueNode.getLabel();
        Object fpout = null;

        try
        {
            Workspace workspace = hint.getWorkspace();
            TreeNode5 column = hint.getColumn();
            Asset asset = hint.getAsset();
            ColumnTree tree = workspace.getModuleLoader();
            List<TreeNode4> columns = tree.getVisibleItems();
            Envelope result = new ValueAccumulator(columns.size(), 0.0);

            if (asset == null) return result;

            String label = asset.getName();

            List<LookupEntry> entries = EntryTable.getEntries(label);

            if ((entries == null) || (entries.isEmpty())) return result;

            for (LookupEntry e : entries)
            {
                Topic topic = e.resolveTopic(workspace);
                TreeItem item = e.resolveItem(workspace);

                ownerCheck:
                {
                    if (topic == null)
                    {
                        // No owner file, just node
                        TreeNode3 folder = item.getNodeView();

                        // An entry whose node view is missing or not reachable under the workspace
                        // permissions is skipped.
                        if (((folder == null) && (str0 != null)) || ((!workspace.getPermissions().isReachable(folder)) && (str0 != null)))
                            continue;

                        ValueAccumulator accum_1 = new ValueAccumulator(columns.size(), e.getLevel());

                        Iterator<TreeNode4> iter = columns.iterator();

                        while (true)
                        {
                            if (iter.hasNext())
                            {
                                TreeNode4 handle = iter.next();

                                CreditRating result_2 = folder.resultFor(column, handle);

                                // One leaf per column, at level 1.0, with only that column's slot
                                // set (at handle.getIndex()) before it is merged.
                                LeafValueNode vnode = new LeafValueNode(columns.size(), 1.0);

                                vnode.apply(toKind(e.getCode()), handle.getIndex(), result_2.getScore());

                                accum_1.copyFrom(vnode);

                                if (str0 != null)
                                {
                                    if (str0 != null) continue;
                                    result.copyFrom(accum_1);
                                }
                            }
                            else
                            {
                                // The per-entry accumulator is merged into the result once, after
                                // every column is done; break ownerCheck then skips the file-owned
                                // path below.
                                result.copyFrom(accum_1);
                            }

                            if (str0 == null) break;
                            break ownerCheck;
                        }
                    }

                    // Need ownership by file
                    if ((!workspace.isAllowedFile(topic)) && (str0 != null))
                        continue;

                    Node2 node = item.getDelegate();

                    if ((node == null) && (str0 != null))
                        continue;

                    ValueAccumulator accum_0 = new ValueAccumulator(columns.size(), e.getLevel());

                    Iterator<TreeNode4> iter = columns.iterator();

                    while (true)
                    {
                        if (iter.hasNext())
                        {
                            TreeNode4 handle = iter.next();

                            ValueFormatter fmtHandle = node.lookupAt(column, handle, workspace.resolveView(topic, column));

                            LeafValueNode vnode = new LeafValueNode(columns.size(), 1.0);

                            vnode.apply(toKind(e.getCode()), handle.getIndex(), fmtHandle.getValue());

                            accum_0.copyFrom(vnode);

                            if (str0 == null) break;
                            if (str0 != null) continue;
                        }

                        // Reached when the column iterator is exhausted, so each file-owned entry
                        // adds to the result exactly once.
                        result.copyFrom(accum_0);
                        break;
                    }
                }

                if (str0 == null) break;
            }

            return result;
        }
        finally
        {
            if (fpout != null)
                AppLog.printObject(fpout);
        }
    }

    /**
     * 'C' maps to IMPACT and 'P' to PREV; 'M' and every other code fall back to RISK.
     */
    private static Report toKind(char code)
    {
        if (code == 'C')
            return Report.IMPACT;

        if (code == 'P')
            return Report.PREV;

        if (code == 'M')
            return Report.RISK;

        return Report.RISK;
    }
}
