package app.tree;

/** Kinds of document nodes. */
public enum DocKind {
    Control, Question, See, Reference, Contramedida, INCLUDE, STYLE, IMPORT, TABLE, DEFINE, LINK, ControlLink, FamilyLink, VRerefence
}
