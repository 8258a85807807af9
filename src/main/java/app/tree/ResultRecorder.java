/*
 * Stores a score for a node/target pair in the registry of the loader's context. The item's node
 * view is checked first and keys an entry in the edge map. Its delegate keys an entry in the link
 * map. If the item offers neither, MESSAGE is logged together with the item. MESSAGE is built
 * once, when the class loads, by the static block.
 */
package app.tree;

class ResultRecorder {
    final MetadataLoader loader;
    TreeNode5 node;
    TreeItem item;
    private static final String MESSAGE;

    ResultRecorder(MetadataLoader loader, TreeNode5 node, TreeItem item) {
        this.loader = loader;
        this.node = node;
        this.item = item;
    }

    /**
     * When getErrorHandlers returns null, only the first available target is written: a present
     * node view wins over the delegate and returns before it is checked.
     */
    public void recordResult(TreeNode4 target, Score score) {
        Messages[] handlers = ParameterizedStatement.getErrorHandlers();
        TreeNode3 nodeView = this.item.getNodeView();
        GroupNode2 delegate = this.item.getDelegate();
        if (nodeView != null) {
            // EdgeKey combines the recorder's node, the target and the view, so a repeat call with
            // the same three replaces the earlier score.
            MetadataLoader.contextOf(this.loader).getRegistry().getEdgeMap().put(new EdgeKey(this.node, target, nodeView), score);
            if (handlers == null) return;
        }
        if (delegate != null) {
            MetadataLoader.contextOf(this.loader).getRegistry().getLinkMap().put(new LinkKey(this.node, target, delegate), score);
            if (handlers == null) return;
        }
        // This point is reached only when neither a view nor a delegate stored the score.
        AppLog.printPair(MESSAGE, this.item);
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        // Each character is XORed with 105 and a key cycling through seven values
        do {
            // A do-while body runs at least once, so this guard keeps a zero-length array from
            // being indexed at position 0.
            if (chars.length == 0) break;
            int key;
            switch (index % 7) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 8;
                    break;
                case 4:
                    key = 83;
                    break;
                case 5:
                    key = 10;
                    break;
                default:
                    key = 41;
                    break;
            }
            // The effective mask is 105 XOR key. For index 8, 8 % 7 = 1 gives key 20, and 105 ^ 20
            // = 125 is XORed into that character in place.
            chars[index] = (char) (chars[index] ^ (105 ^ key));
            index++;
        } while (index < length);

        // Interning makes every later use share one canonical String instance.
        MESSAGE = new String(chars).intern();
    }
}
