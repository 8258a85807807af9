package app.tree;

/** Category of a database table, used to drop the tables of one category together. */
public enum TableCategory {
    DATA, CONFIGURATION, HISTORY
}
