/*
 * Holds a TreeNode5 whose toString returns the node's indented label.
 */
package app.tree;

class NodeWrapper2{

    private final TreeNode5 node;

    NodeWrapper2(TreeNode5 node){
        this.node = node;
    }

    public TreeNode5 getNode(){
        return node;
    }

    @Override
    public String toString(){
        return node.getIndentedLabel();
    }

}
