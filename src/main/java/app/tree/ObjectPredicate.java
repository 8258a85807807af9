/*
 * Declares a boolean test applied to a single object.
 */
package app.tree;

public interface ObjectPredicate {

	public abstract boolean matches(Object userObject);

}
