/*
 * A plain holder of a lookup measure, resolved and fallback quantities and a source grade, as
 * returned by ContextRegistry.
 */
package app.tree;

public class ResolvedBinding
{
	public Measure lookup;
	Quantity resolved;
	Grade source;
	Quantity fallback;
}
