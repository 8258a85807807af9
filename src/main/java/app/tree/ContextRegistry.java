package app.tree;

import java.util.HashMap;
import java.util.Map;

public class ContextRegistry
{
	private Map<Attribute, ResolvedBinding> contexts = new HashMap<>();

	public ResolvedBinding contextFor(Attribute attr)
	{
		Attribute key = (attr == null) ? Attribute.NONE : attr;
		return contexts.get(key);
	}
}
