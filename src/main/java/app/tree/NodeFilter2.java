/*
 * Node predicate; HtmlParser hands String-keyed maps of these to DocumentParser.
 */
package app.tree;

public interface NodeFilter2 {
    public boolean accept(Node n);
}
