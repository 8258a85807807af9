/*
 * Holds one row from EntryTable: a sheet name and column name locating a tree node, an uppercased
 * one-character code and an integer. It resolves the names against a Workspace on demand, and a
 * missing sheet gives null from resolveNode rather than an exception.
 */
package app.tree;

public class LookupEntry {
    final String sheetName;
    final String columnName;
    final char entityType;
    final int metaInfo;

    LookupEntry(String sheetName, String columnName, char entityType, int metaInfo) {
        this.sheetName = sheetName;
        this.columnName = columnName;
        this.entityType = Character.toUpperCase(entityType);
        this.metaInfo = metaInfo;
    }

    public Topic resolveTopic(Workspace workspace) {
        return workspace.findFile(sheetName);
    }

    public TreeItem resolveNode(Workspace workspace) {
        Topic file = resolveTopic(workspace);
        if (file == null)
            return null;

        return file.getChild(columnName);
    }

    public char getCode() {
        return entityType;
    }

    public int getLevel() {
        return metaInfo;
    }
}
