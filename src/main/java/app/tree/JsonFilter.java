/*
 * Declares a single predicate that decides whether a given JsonNode is accepted.
 */
package app.tree;

public interface JsonFilter {

	boolean accept(JsonNode n);
}
