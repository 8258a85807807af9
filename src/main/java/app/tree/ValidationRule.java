/*
 * Pairs a path pattern with the JsonFilter that JsonParser asks whether to keep a node found at a
 * matching path.
 */
package app.tree;

public class ValidationRule {

    private PathMatcher pattern;
    private JsonFilter validator;

    public PathMatcher getPattern() {
        return this.pattern;
    }

    public JsonFilter getValidator() {
        return this.validator;
    }
}
