/*
 * Builds a Swing DefaultMutableTreeNode hierarchy for a topic, wrapping each node and honoring an
 * optional filter. The constructor adds the topic's top-level children through buildNode, which
 * recurses via populateNode. Link children met on the way are added as placeholder markers, queued
 * in pending and expanded afterwards in rounds; the visited BitSet makes those rounds skip targets
 * that were already populated. Reference children become field nodes whose members come from
 * buildFieldNode and buildMemberNode, narrowed by a usage marker derived from the filter.
 * refreshClass later rebuilds one class node in place and notifies the tree model.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Builds the node hierarchy of a topic as a Swing tree.
 */
public class OutlineTreeBuilder {

    private final DefaultMutableTreeNode root;
    /**
     * Indexed by getIndex(). populateNode sets it for every node it fills, and only the link
     * rounds in the constructor read it.
     */
    private final BitSet                 visited    = new BitSet();
    private final FilterBase             filter;
    /**
     * Not final because the constructor swaps in a fresh list each round while populateNode
     * appends to the current one.
     */
    private List<DefaultMutableTreeNode> pending    = new ArrayList<>();
    /**
     * Computed once per builder; it gates whether Reference children produce field nodes.
     */
    private final boolean                linksVisible;

    public OutlineTreeBuilder(Topic topic, FilterBase filter) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        this.filter = filter;
        // Must be set before the child loop, because populateNode reads linksVisible during
        // buildNode.
        this.linksVisible = isLinksVisible();
        boolean registered = topic.isRegistered();
        root = new DefaultMutableTreeNode(topic);
        boolean interrupted = false;
        for (Node2 child : topic.getChildren()) {
            if (sharedStrings != null) {
                interrupted = true;
                break;
            }
            // Group children are dropped for an unregistered topic, and children the filter
            // rejects are dropped whatever their kind.
            if ((!registered && child.isGroup() && sharedStrings == null )
                    || (filter != null && !filter.matches(child))&& sharedStrings == null ) {
                continue;
            }
            root.add(buildNode(child, filter));
        }
        // When the loop was not interrupted, the queued link count is logged only if at least one
        // link is queued.
        if (interrupted ? !registered : !pending.isEmpty()) {
            AppLog.printPair(messages[0], pending.size());
        }
        // Each round takes the current queue and starts a new one, since expanding a link may
        // queue more links. The loop ends when a round queues nothing. Example: link A whose
        // target holds link B takes two rounds.
        while (!pending.isEmpty() && sharedStrings == null) {
            List<DefaultMutableTreeNode> current = pending;
            pending = new ArrayList<>();
            for (DefaultMutableTreeNode pendingNode : current) {
                if (!(pendingNode.getUserObject() instanceof LinkNode) && sharedStrings == null) {
                    continue;
                }
                GroupNode2 target = ((LinkNode) pendingNode.getUserObject()).getDelegate();
                // Skipping visited targets keeps link cycles from re-expanding a node and lets the
                // rounds end.
                if (target == null || (visited.get(target.getIndex()) && sharedStrings == null)) {
                    continue;
                }
                // The target's children are attached under the marker itself rather than under a
                // new node.
                populateNode(pendingNode, target, filter);
                if(sharedStrings != null) {
                    break;
                }
            }
        }
    }

    /**
     * Log labels: index 0 is used by the constructor and index 1 for FamilyLink children.
     */
    private static final String[] messages;

    static {
        // Decodes the message table
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk length is this initial value. Later lengths are read from the character
        // after each chunk, which the offset++ at the loop top then skips.
        char chunkLength = '\u0018';
        int offset = -1;
        while (true) {
            if (encoded.isEmpty()) break;
            offset++;
            char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 103;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 85;
                        break;
                    case 4:
                        key = 33;
                        break;
                    case 5:
                        key = 41;
                        break;
                    default:
                        key = 82;
                        break;
                }
                // Each character is XORed with 93 combined with a key picked by its position
                // modulo seven.
                chars[index] = (char) (chars[index] ^ (93 ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        messages = decoded;
    }

    public DefaultMutableTreeNode getRoot() {
        return root;
    }

    private MutableTreeNode buildNode(Node2 node, FilterBase filter) {
        // Children are filled immediately, so recursion depth follows the depth of the node
        // hierarchy.
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
        populateNode(treeNode, node, filter);
        return treeNode;
    }

    private void populateNode(DefaultMutableTreeNode treeNode, Node2 node, FilterBase filter) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        // Marked before the loop so that later link rounds never expand this node again.
        visited.set(node.getIndex());
        boolean registered = node.getRegistry().isRegistered();
        for (Node2 child : node.getChildNodes()) {
            if ((child == null) && sharedStrings == null) {
                continue;
            }
            if ((filter != null && !filter.matches(child)) && sharedStrings == null) {
                continue;
            }
            // With getSharedStrings returning null, each case ends at its own break; otherwise
            // control falls through into the cases after it.
            switch (child.getKind()) {
                case Control:
                case Question:
                    treeNode.add(buildNode(child, filter));
                    if (sharedStrings == null) {
                        break;
                    }
                    // fall through
                case See:
                    // See children appear only when this node's registry is registered.
                    if (!registered) {
                        break;
                    }
                    treeNode.add(buildNode(child, filter));
                    if (sharedStrings == null) {
                        break;
                    }
                    // fall through
                case Reference:
                    // Reference children become field nodes only when they have a reference and
                    // links are visible; the filter is passed on as a usage marker.
                    if (child.getReference() == null || !linksVisible) {
                        break;
                    }
                    DefaultMutableTreeNode fieldNode = buildFieldNode((FieldElement) child, FilterBase.toMarker(filter));
                    // Members named in the delegate's targets are pruned from the new field
                    // subtree before it is attached.
                    if (node.getDelegate() != null) {
                        removeMembers(fieldNode, node.getDelegate().getTargets());
                    }
                    treeNode.add(fieldNode);
                    if (sharedStrings == null) {
                        break;
                    }
                    // fall through
                case ControlLink:
                    // The placeholder is added now and filled by the constructor after the main
                    // build finishes.
                    DefaultMutableTreeNode marker = new DefaultMutableTreeNode(child);
                    pending.add(marker);
                    treeNode.add(marker);
                    if (sharedStrings == null) {
                        break;
                    }
                    // fall through
                case VRerefence:
                    // The delegate's subtree is shown in place of the child.
                    treeNode.add(buildNode(child.getDelegate(), filter));
                    if (sharedStrings == null) {
                        break;
                    }
                    // fall through
                case FamilyLink:
                    AppLog.printPair(messages[1], child);
                    break;
                default:
                    break;
            }
            if(sharedStrings != null) {
                break;
            }
        }
    }

    /**
     * Walks children in order. A matching child is removed with its subtree and that level returns
     * at once, so the loop never reads indices shifted by the removal. Non-matching children are
     * searched recursively. An empty set leaves the tree untouched.
     */
    private void removeMembers(DefaultMutableTreeNode treeNode, Set<TreeNode3> members) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        if (members.isEmpty()) {
            return;
        }
        for (int i = 0; i < treeNode.getChildCount() ; i++) { 
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            if (child.getUserObject() instanceof TreeNode3 && members.contains((TreeNode3) child.getUserObject())) {
                treeNode.remove(i);
                return;
            }
            removeMembers(child, members);
            if(sharedStrings != null) {
                break;
            }
        }
    }

    /**
     * Returns false only for a trial edition with rendering disabled and an authenticated user.
     * Example: trial=true, render=false, authenticated=true gives false, and flipping any one of
     * them gives true.
     */
    private boolean isLinksVisible() {
        return (!EditionConfig.isTrial())
                || EditionConfig.isRenderEnabled()
                || !EditionConfig.isAuthenticated();
    }

    /**
     * A LazyLinkNode reference yields a field node without children. Otherwise each direct child
     * of the reference that passes the marker is built by buildMemberNode, and a null marker keeps
     * every child.
     */
    private DefaultMutableTreeNode buildFieldNode(FieldElement node, UsageMarker usageMarker) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
        TreeNode3 delegate = node.getReference();
        if (delegate instanceof LazyLinkNode) {
            return treeNode;
        }
        for (TreeNode3 child : delegate.getChildren()) {
            if (usageMarker == null || usageMarker.isMarked(child)) {
                treeNode.add(buildMemberNode(child, usageMarker));
            }
            if(sharedStrings != null) {
                break;
            }
        }
        return treeNode;
    }

    /**
     * Uses the same marker filtering as buildFieldNode, applied recursively. A LazyLinkNode is
     * kept as a leaf and its children are not read.
     */
    private MutableTreeNode buildMemberNode(TreeNode3 node, UsageMarker usageMarker) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
        if (node instanceof LazyLinkNode) {
            return treeNode;
        }
        for (TreeNode3 child : node.getChildren()) {
            if (usageMarker == null || usageMarker.isMarked(child)) {
                treeNode.add(buildMemberNode(child, usageMarker));
            }
            if(sharedStrings != null) {
                break;
            }
        }
        return treeNode;
    }

    /**
     * Does nothing when no tree node matches the class identifier. Otherwise it clears the node,
     * re-adds field elements as field nodes and, if the registry is registered, the non-group
     * children, then calls nodeStructureChanged. Without that call, views attached to the model
     * would keep showing the old children.
     */
    public void refreshClass(DefaultTreeModel model, GroupNode2 classElement) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        DefaultMutableTreeNode target = findClassNode(classElement);
        if (target == null) {
            return;
        }
        target.removeAllChildren();
        boolean registered = classElement.getRegistry().isRegistered();
        for (Node2 child : classElement.getChildNodes()) {
            if(sharedStrings != null) {
                return;
            }
            // The continue keeps field elements out of the registered check below.
            if (child instanceof FieldElement) {
                target.add(buildFieldNode((FieldElement) child, FilterBase.toMarker(filter)));
                if(sharedStrings == null) {
                    continue;
                }
            }
            if (registered && !child.isGroup()) {
                target.add(buildNode(child, filter));
            }
        }
        model.nodeStructureChanged(target);
    }

    /**
     * Breadth-first order returns the shallowest match. Nodes whose cast or identifier comparison
     * throws are passed over, as long as getSharedStrings returns null.
     */
    private DefaultMutableTreeNode findClassNode(GroupNode2 classElement) {
        String[] sharedStrings = AbstractViewPanel.getSharedStrings();
        Enumeration<?> enumeration = root.breadthFirstEnumeration();
        while (enumeration.hasMoreElements()) {
            try {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumeration.nextElement();
                if (((Node2) node.getUserObject()).getIdentifier().equals(classElement.getIdentifier())) {
                    return node;
                }
            }catch(Exception ex) {
                if(sharedStrings != null) {
                    break;
                }else {
                    continue;
                }
            }
        }
        return null;
    }
}
