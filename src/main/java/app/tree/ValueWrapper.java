/*
 * Takes its display text from the wrapped Asset's toString.
 */
package app.tree;

public class ValueWrapper
{
	private Asset delegate;	
	
	public String toString()
	{
		return delegate.toString();
	}
}
