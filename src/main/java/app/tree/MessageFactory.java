/*
 * Builds message tree nodes; errors and warnings differ only in cell style, HIDDEN versus
 * BOLD_HIDDEN.
 */
package app.tree;

class MessageFactory {

    static TreeNode error(String message){
        return new TreeNode(CellStyle2.HIDDEN, message);
    }

    static TreeNode warning(String message) {
        return new TreeNode(CellStyle2.BOLD_HIDDEN, message);
    }
}
