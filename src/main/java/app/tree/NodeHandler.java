/*
 * Parser calls these when a node opens and when it closes; both do nothing by default.
 */
package app.tree;

public abstract class NodeHandler {

    public void onEnter(ParseContext ctx) {}
    public void onExit(ParseContext ctx) {}
}
