/*
 * Accepts a Swing tree node only when the exact runtime class of its user object is one of the
 * classes given to the constructor.
 */
package app.tree;

import java.util.Collections;
import java.util.HashSet;

import javax.swing.tree.DefaultMutableTreeNode;

public class ClassNodeFilter implements NodePredicate {
	private final HashSet<Class> allowed = new HashSet<Class>();

	public ClassNodeFilter(Class... classes) {
		Collections.addAll(allowed, classes);
	}

	@Override
	public boolean accepts(DefaultMutableTreeNode e) {
		try {
			Object userObject = e.getUserObject();
			// Matching is by exact class, so a subclass of an allowed class is rejected; a null
			// user object throws here, is caught, and yields false.
			return allowed.contains(userObject.getClass());
		} catch (Exception ex) {
			return false;
		}
	}
}
