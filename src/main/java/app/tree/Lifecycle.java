/*
 * Contract for objects that report whether they are active and can refresh.
 */
package app.tree;

public interface Lifecycle {
	public boolean isActive();

	public void refresh();
}
