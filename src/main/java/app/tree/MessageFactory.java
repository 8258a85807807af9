package app.tree;

class MessageFactory {

    static TreeNode7 error(String message){
        return new TreeNode7(CellStyle2.HIDDEN, message);
    }

    static TreeNode7 warning(String message) {
        return new TreeNode7(CellStyle2.BOLD_HIDDEN, message);
    }
}
