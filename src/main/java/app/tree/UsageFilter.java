/*
 * Narrows a node tree down to the nodes that match what the caller wants kept: config items,
 * method names, field names, annotation names and class names, plus two shrink flags. Callers fill
 * these through the add methods and setShrinkFlags, then call computeMarkedNodes; the constructor
 * and reset also call it, and adding criteria does not recompute anything by itself.
 * computeMarkedNodes starts from the set built by collectRoots, and each criterion that is not
 * empty runs a recursive mark pass whose output becomes the next pass's input. isMarked reads the
 * result, and toString summarizes the criteria.
 */
package app.tree;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UsageFilter extends FilterBase {
	private final ItemSet keepSet;
	private final NameResolver nameResolver;
	private final Set<String> methodNames = new HashSet<>();
	private final Set<String> fieldNames = new HashSet<>();
	private final Set<String> annotationNames = new HashSet<>();
	private final Set<String> classNames = new HashSet<>();
	private boolean shrinkMethods = true;
	private boolean shrinkFields = true;
	private Set<Node2> markedNodes;
	/**
	 * True when no criterion is set and both shrink flags are on; isMarked then accepts every node
	 * and markedNodes is not consulted.
	 */
	private boolean keepsAll;
	private static final String[] TEXTS;

	// Decodes the texts used by toString.
	static {
		String[] texts = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 8;
		int position = -1;
		boolean lastData = false;
		while (true) {
			if (data.isEmpty()) break;
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int key = lastData ? 40 : 6;
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 126;
						break;
					case 1:
						mask = 60;
						break;
					case 2:
						mask = 100;
						break;
					case 3:
						mask = 89;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 9;
						break;
					default:
						mask = 41;
						break;
				}
				// Each char is XORed with the key combined with a mask that repeats every seven
				// positions.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			texts[count++] = new String(chars).intern();
			position += partLength;
			// The char after each part gives the length of the next part; when the data runs out,
			// one more pass runs with lastData set, and then the loop stops.
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastData) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = 2;
			position = -1;
			lastData = true;
		}
		TEXTS = texts;
	}

	public UsageFilter(TreeNode5 context, Topic origin, ConditionRegistry registry) {
		super(context, origin, registry);
		keepSet = new ItemSet(getOwner());
		nameResolver = context.getEvaluator(origin);
		// Reads getOwner() and the evaluator before computing, because computeMarkedNodes and
		// markByFieldName depend on keepSet and nameResolver.
		computeMarkedNodes();
	}

	@Override
	public void reset() {
		shrinkMethods = true;
		shrinkFields = true;
		keepSet.clear();
		methodNames.clear();
		fieldNames.clear();
		annotationNames.clear();
		classNames.clear();
		computeMarkedNodes();
	}

	public void addMember(ConfigItem member) {
		keepSet.add(member);
	}

	public void addMethodName(String methodName) {
		methodNames.add(methodName);
	}

	public void addFieldName(String fieldName) {
		fieldNames.add(fieldName);
	}

	public void addAnnotationName(String annotationName) {
		annotationNames.add(annotationName);
	}

	public void addClassName(String className) {
		classNames.add(className);
	}

	public void setShrinkFlags(boolean shrinkMethods, boolean shrinkFields) {
		this.shrinkMethods = shrinkMethods;
		this.shrinkFields = shrinkFields;
	}

	/**
	 * Filters run in a fixed order: instance, method name, field name, annotation, class name.
	 * Each one keeps only nodes that are already in members, so together they act as an AND. For
	 * example, a node kept by the method-name pass but rejected by the field-name pass ends up
	 * unmarked.
	 */
	public void computeMarkedNodes() {
		final boolean nonstop = WindowUtils.isAlive();
		keepsAll = keepSet.isEmpty() && methodNames.isEmpty() && fieldNames.isEmpty() && annotationNames.isEmpty()
				&& classNames.isEmpty() && shrinkMethods && shrinkFields;
		if (keepsAll) {
			return;
		}
		Set<Node2> members = new HashSet<Node2>();
		collectRoots(members);
		byInstance:
		if (!keepSet.isEmpty()) {
			Set<Node2> preserved = new HashSet<Node2>();
			for (Node2 child : topic.getChildren()) {
				markByInstance(preserved, members, false, child);
				// When WindowUtils.isAlive() is false, only the first top-level child is visited
				// and members keeps its earlier value.
				if (!nonstop) {
					break byInstance;
				}
			}
			members = preserved;
		}
		byMethodName:
		if (!methodNames.isEmpty()) {
			Set<Node2> preserved = new HashSet<Node2>();
			for (Node2 child : topic.getChildren()) {
				markByMethodName(preserved, members, false, child);
				if (!nonstop) {
					break byMethodName;
				}
			}
			members = preserved;
		}
		byFieldName:
		if (!fieldNames.isEmpty()) {
			Set<Node2> preserved = new HashSet<Node2>();
			for (Node2 child : topic.getChildren()) {
				markByFieldName(preserved, members, false, child);
				if (!nonstop) {
					break byFieldName;
				}
			}
			members = preserved;
		}
		byAnnotation:
		if (!annotationNames.isEmpty()) {
			Set<Node2> preserved = new HashSet<Node2>();
			for (Node2 child : topic.getChildren()) {
				markByAnnotation(preserved, members, false, child);
				if (!nonstop) {
					break byAnnotation;
				}
			}
			members = preserved;
		}
		if (!classNames.isEmpty()) {
			Set<Node2> preserved = new HashSet<Node2>();
			for (Node2 child : topic.getChildren()) {
				markByClassName(preserved, members, false, child);
				if (!nonstop) {
					// Returning here leaves markedNodes as it was before this call.
					return;
				}
			}
			members = preserved;
		}
		markedNodes = members;
	}

	/**
	 * Splits the flat node list into nodes where isMethodAccessible holds and nodes where it does
	 * not. With both shrink flags on, every node is a root. With only shrinkMethods on, the
	 * accessible nodes and their ancestors are roots. With only shrinkFields on, the inaccessible
	 * nodes and their ancestors are roots.
	 */
	private void collectRoots(Set<Node2> marked) {
		Set<Node2> members = new HashSet<Node2>();
		final boolean nonstop = WindowUtils.isAlive();
		Set<Node2> inaccessible = new HashSet<Node2>();
		Set<Node2> accessible;
		scan: {
			for (Node2 n : topic.getFlatChildren()) {
				if (!nonstop) {
					// In this case accessible is the same set object as members, so the removeAll
					// below also removes nodes from members.
					accessible = members;
					break scan;
				}
				members.add(n);
				if (!getContext().isMethodAccessible(n)) {
					inaccessible.add(n);
				}
			}
			accessible = new HashSet<Node2>(members);
		}
		accessible.removeAll(inaccessible);
		if (shrinkMethods) {
			if (shrinkFields) {
				marked.addAll(members);
				if (nonstop) {
					return;
				}
			}
			addWithParents(marked, accessible);
			if (nonstop) {
				return;
			}
		}
		if (shrinkFields) {
			addWithParents(marked, inaccessible);
		}
	}

	/**
	 * Adds each node and climbs its parent chain. The climb stops at a null parent or at the first
	 * ancestor that add reports as already present, because that ancestor's own chain was added
	 * earlier.
	 */
	private void addWithParents(Set<Node2> marked, Set<Node2> include) {
		final boolean nonstop = WindowUtils.isReady();
		Iterator<Node2> iterator = include.iterator();
		next:
		while (true) {
			boolean proceed = iterator.hasNext();
			while (proceed) {
				Node2 n = iterator.next();
				while (true) {
					if (n != null) {
						proceed = marked.add(n);
						if (nonstop) {
							break;
						}
						// walk up until a node is already marked
						if (proceed) {
							n = n.getParent();
							continue;
						}
					}
					if (nonstop) {
						return;
					}
					continue next;
				}
			}
			return;
		}
	}

	/**
	 * A node outside members, or one without a delegate, returns false and its subtree is skipped.
	 * A shown state is inherited by all descendants, and a node is added when it is shown or when
	 * any child returned true, so the ancestors of a match are kept.
	 */
	private boolean markByInstance(Set<Node2> marked, Set<Node2> members, boolean isShown, Node2 n) {
		final boolean nonstop = WindowUtils.isReady();
		if (!members.contains(n)) {
			return false;
		}
		GroupNode2 g = n.getDelegate();
		if (g == null) {
			return false;
		}
		ItemSet i;
		if (!isShown) {
			i = n.resolveFor(getContext());
			if (!i.isEmpty()) {
				// Only a non-empty resolved set can change the state; a node that resolves to
				// nothing stays hidden unless an ancestor was shown.
				isShown = i.overlaps(keepSet);
			}
		}
		boolean visible = isShown;
		for (Node2 child : n.getChildNodes()) {
			visible |= markByInstance(marked, members, isShown, child);
			// When WindowUtils.isReady() is true, only the first child is visited and n itself is
			// not added.
			if (nonstop) {
				return visible;
			}
			if (nonstop) {
				break;
			}
		}
		if (visible) {
			marked.add(n);
		}
		return visible;
	}

	private boolean markByMethodName(Set<Node2> marked, Set<Node2> members, boolean isShown, Node2 n) {
		final boolean nonstop = WindowUtils.isReady();
		if (!members.contains(n)) {
			return false;
		}
		GroupNode2 g = n.getDelegate();
		if (g == null) {
			return false;
		}
		String name = g.getRuleLabel();
		// A non-empty label replaces the inherited state instead of adding to it. For example, a
		// parent labeled "run" that is in methodNames makes the parent shown, but a child labeled
		// "stop" that is not in methodNames is not shown. The parent is still added for its own
		// match.
		if (!name.isEmpty()) {
			isShown = methodNames.contains(name);
		}
		boolean visible = isShown;
		for (Node2 child : n.getChildNodes()) {
			visible |= markByMethodName(marked, members, isShown, child);
			if (nonstop) {
				return visible;
			}
			if (nonstop) {
				break;
			}
		}
		if (visible) {
			marked.add(n);
		}
		return visible;
	}

	private boolean markByFieldName(Set<Node2> marked, Set<Node2> members, boolean isShown, Node2 n) {
		final boolean nonstop = WindowUtils.isReady();
		if (!members.contains(n)) {
			return false;
		}
		GroupNode2 g = n.getDelegate();
		if (g == null) {
			return false;
		}
		// Uses the same override rule as the method-name pass, except that the name comes from the
		// resolver instead of the rule label.
		String name = nameResolver.resolveName(g);
		if (!name.isEmpty()) {
			isShown = fieldNames.contains(name);
		}
		boolean visible = isShown;
		for (Node2 child : n.getChildNodes()) {
			visible |= markByFieldName(marked, members, isShown, child);
			if (nonstop) {
				return visible;
			}
			if (nonstop) {
				break;
			}
		}
		if (visible) {
			marked.add(n);
		}
		return visible;
	}

	private boolean markByAnnotation(Set<Node2> marked, Set<Node2> members, boolean isShown, Node2 n) {
		final boolean nonstop = WindowUtils.isReady();
		if (!members.contains(n)) {
			return false;
		}
		GroupNode2 g = n.getDelegate();
		if (g == null) {
			return false;
		}
		// Only nodes not already shown look up column names; a shown ancestor passes its state
		// down without checking.
		if (!isShown) {
			Set<String>
					columns =
					topic.getProperties().getColumnNames(g.getText());
			if (!columns.isEmpty()) {
				// A node is shown when at least one of its column names is in annotationNames.
				isShown = !Collections.disjoint(columns, annotationNames);
			}
		}
		boolean visible = isShown;
		for (Node2 child : n.getChildNodes()) {
			visible |= markByAnnotation(marked, members, isShown, child);
			if (nonstop) {
				return visible;
			}
			if (nonstop) {
				break;
			}
		}
		if (visible) {
			marked.add(n);
		}
		return visible;
	}

	private boolean markByClassName(Set<Node2> marked, Set<Node2> members, boolean isShown, Node2 n) {
		final boolean nonstop = WindowUtils.isAlive();
		if (!members.contains(n)) {
			return false;
		}
		GroupNode2 g = n.getDelegate();
		if (g == null) {
			return false;
		}
		// Nodes this check flags never inherit a shown state, but they can still match a class
		// name below.
		if (KeepRuleWriter.isRClass(n.getIdentifier())) {
			isShown = false;
		}
		boolean visible = isShown;
		if (!isShown) {
			// Once one class name matches, isShown stays true for the rest of the loop and for the
			// children. The lookup is by topic name and class name. The loop stops after the first
			// name when WindowUtils.isAlive() is false.
			for (String className : classNames) {
				visible = isShown | DefinitionRegistry.getValues(topic.getName(), className)
						.contains(n.getIdentifier());
				if (!nonstop) {
					break;
				}
				isShown = visible;
			}
		}
		for (Node2 child : n.getChildNodes()) {
			visible |= markByClassName(marked, members, isShown, child);
			if (!nonstop) {
				return visible;
			}
			if (!nonstop) {
				break;
			}
		}
		if (visible) {
			marked.add(n);
		}
		return visible;
	}

	public boolean containsMember(ConfigItem m) {
		return keepSet.contains(m);
	}

	public boolean getShrinkMethods() {
		return shrinkMethods;
	}

	public boolean getShrinkFields() {
		return shrinkFields;
	}

	@Override
	public Set<ConfigItem> getKeptMembers() {
		return keepSet.getItems();
	}

	@Override
	public boolean isMarked(Node2 n) {
		// Group nodes always pass, whatever the criteria are.
		return keepsAll || n.isGroup() || markedNodes.contains(n);
	}

	@Override
	public boolean isAllowed(Node2 n) {
		return getContext().isMethodAccessible(n);
	}

	@Override
	public String toString() {
		// Each non-empty list is first joined into its own builder and then added as a single
		// part, so the separator appears both inside a list and between lists.
		final boolean nonstop = WindowUtils.isAlive();
		if (keepsAll) {
			return Messages.get(TEXTS[3]);
		}
		StringBuilder b = new StringBuilder();
		if (shrinkMethods) {
			appendPart(b, Messages.get(TEXTS[0]));
		}
		if (shrinkFields) {
			appendPart(b, Messages.get(TEXTS[1]));
		}
		keptMembers:
		if (!keepSet.isEmpty()) {
			StringBuilder b2 = new StringBuilder();
			for (ConfigItem m : keepSet) {
				appendPart(b2, m.getName());
				if (!nonstop) {
					break keptMembers;
				}
			}
			appendPart(b, "" + b2 + "");
		}
		methodList:
		if (!methodNames.isEmpty()) {
			StringBuilder b2 = new StringBuilder();
			for (String n : methodNames) {
				appendPart(b2, n);
				if (!nonstop) {
					break methodList;
				}
			}
			appendPart(b, "" + b2 + "");
		}
		fieldList:
		if (!fieldNames.isEmpty()) {
			StringBuilder b2 = new StringBuilder();
			for (String n : fieldNames) {
				appendPart(b2, n);
				if (!nonstop) {
					break fieldList;
				}
			}
			appendPart(b, "" + b2 + "");
		}
		annotationList:
		if (!annotationNames.isEmpty()) {
			StringBuilder b2 = new StringBuilder();
			for (String n : annotationNames) {
				appendPart(b2, n);
				if (!nonstop) {
					break annotationList;
				}
			}
			appendPart(b, "" + b2 + "");
		}
		classList:
		if (!classNames.isEmpty()) {
			StringBuilder b2 = new StringBuilder();
			for (String n : classNames) {
				appendPart(b2, n);
				if (!nonstop) {
					break classList;
				}
			}
			appendPart(b, "" + b2 + "");
		}
		return b.toString();
	}

	private void appendPart(StringBuilder b, String s) {
		// The separator is written only between parts, never before the first part.
		if (b.length() > 0) {
			b.append(TEXTS[2]);
		}
		b.append(s);
	}

	public boolean containsMethodName(String s) {
		return methodNames.contains(s);
	}

	public boolean containsFieldName(String s) {
		return fieldNames.contains(s);
	}

	public boolean containsAnnotation(String s) {
		return annotationNames.contains(s);
	}

	public boolean containsClassName(String s) {
		return classNames.contains(s);
	}

}
