package app.tree;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// selects notes from the topic tree according to project settings
class ItemSelector {

	private final Topic source;
	private final ProjectContext2 context;

	private final Set<Node2> linkedElements;
	private final Set<TreeNode3> linkedTypes;

	private boolean includeQuestions;
	private boolean includeReferences;

	// setting and selector names, stored masked
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[13];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char chunkLength = '\u0004';
		int pos = -1;
		int key = 88;
		boolean lastBlob = false;
		// each chunk is preceded by its length, except the first one of a blob
		while(true) {
			if (blob.isEmpty()) break;
			pos++;
			decoded[count++] = unmask(blob.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if(pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if(lastBlob)
				break;
			// second blob has its own key and first chunk length
			blob = "";
			blobLength = "".length();
			chunkLength = '\u0007';
			pos = -1;
			key = 40;
			lastBlob = true;
		}
		STRINGS = decoded;
	}

	private static String unmask(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			if (chunk.isEmpty()) return chunk;
			int mask;
			switch(index % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 63;
					break;
				case 3:
					mask = 123;
					break;
				case 4:
					mask = 40;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 72;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}

	ItemSelector(ProjectContext2 context, ConfigElement settings) {
		this.linkedElements = new HashSet<>();
		this.linkedTypes = new HashSet<>();
		this.context = context;
		this.source = context.findTopic(null);

		if(source == null)
			return;

		// select topics for project tree
		if(settings.hasAttribute(STRINGS[5])) {
			// select notes by patterns
			addMatchingNames(settings);
			expandClosure(linkedElements);
			return;
		}

		if(settings.getAttribute(STRINGS[0]) != null) {
			// select notes using query chains
			addFromAnnotations(settings);
		}
		else {
			// otherwise use top-level include options
			collectOptions(settings);
		}
		expandClosure(linkedElements);

	}

	// collect selected notes and their children up to the level bound
	private void collectOptions(ConfigElement settings) {
		List<Node2> rootTopics = parseElementList(settings);
		int config = settings.getIntAttribute(STRINGS[8], 100);
		includeQuestions = settings.getBoolAttribute(STRINGS[2]);
		includeReferences = settings.getBoolAttribute(STRINGS[10]);
		for (final Node2 child : rootTopics) {
			int rem = config - child.computeHeight();
			collectElement(child, rem);
		}
	}

	private void collectElement(Node2 node, int rem) {
		if(rem < 0)
			return;
		switch(node.getKind()) {
			case Question:
				if(!includeQuestions)
					return;
				linkedElements.add(node);
				break;
			case Control:
				linkedElements.add(node);
				break;
			case See:
				linkedElements.add(node);
				return;
			case Reference:
				if(!includeReferences)
					return;
				collectElement(node.getReferencedNode(), rem);
				// fall through
			case ControlLink:
			case VRerefence:
				linkedElements.add(node);
			default:
				return;
		}
		for(final Node2 child : node.getChildNodes())
			collectElement(child, rem - 1);
	}

	private void collectType(TreeNode3 node, int rem) {
		if(rem < 0)
			return;
		linkedTypes.add(node);
		for(TreeNode3 child : node.getTypeChildren())
			collectType(child, rem - 1);
	}

	// add parents of the notes in set and any notes they reference
	private static void expandClosure(Set<Node2> nodes) {
		Set<Node2> expanded = new HashSet<>();
		Set<Node2> refs = new HashSet<>();

		for(final Node2 node : nodes) {
			Node2 item = node;
			while(item != null) {
				if(!expanded.add(item))
					break;
				if(item.getChildren() != null) {
					for(final ReferenceNode ref : item.getChildren()) {
						if(!expanded.contains(ref))
							refs.add(ref);
					}
				}
				item = item.getParent();
			}
		}

		nodes.addAll(expanded);
		refs.removeAll(nodes);
		if(refs.size() > 0) {
			expandClosure(refs);
			nodes.addAll(refs);
		}
	}

	// resolve the topics listed in settings,
	// or all children of the source if none are listed
	private List<Node2> parseElementList(ConfigElement settings) {
		String nodeRef = ConfigParsers.findFirstValue(settings, new String[] { STRINGS[11], STRINGS[3] });
		if(nodeRef == null || nodeRef.isEmpty())
			return source.getChildren();

		List<Node2> nodes = new ArrayList<>();
		List<String> xpaths = Splitter.split(nodeRef);

		for(String xpath : xpaths) {
			if(xpath == null)
				continue;
			xpath = xpath.trim();
			if(xpath.isEmpty())
				continue;
			Node2 node = source.getOrCreateChild(xpath);
			if(node == null) {
				LogWindow.checkSpecial(xpath);
				continue;
			}
			nodes.add(node);
		}

		return nodes;
	}

	// select items that match given name patterns
	private void addMatchingNames(ConfigElement settings) {
		List<Pattern> globs = PatternCompiler.loadPatterns(settings);

		if(globs == null || globs.isEmpty())
			return;

		for(Node2 node : source.getChildNodes()) {
			if(node.getKind() != DocKind.Control)
				continue;
			for(Pattern glob : globs) {
				Matcher m = glob.matcher(node.getText());
				if(m.find())
					linkedElements.add(node);
			}
		}
	}

	// add notes selected by each query chain
	private void addFromAnnotations(ConfigElement settings) {
		for(Node nodeRef : settings.childElementsByName(STRINGS[1])) {
			List<Node2> nodes = source.getChildren();
			Node firstElem = nodeRef.getFirstChild();
			List<Node2> refs = applyChain(findSelectorNode(firstElem), nodes);
			linkedElements.addAll(refs);
		}
	}

	private Node findSelectorNode(Node firstElem) {
		Node sibling = firstElem;
		while(sibling != null) {
			if(sibling.nodeName().equalsIgnoreCase(STRINGS[4]))
				return sibling;
			if(sibling.nodeName().equalsIgnoreCase(STRINGS[9]))
				return sibling;
			if(sibling.nodeName().equalsIgnoreCase(STRINGS[12]))
				return sibling;
			sibling = sibling.getNextSibling();
		}
		return null;
	}

	// use query chain to select items
	private List<Node2> applyChain(Node done, List<Node2> input) {
		if(done == null)
			return input;
		List<Node2> next = input;
		while(true) {
			List<Node2> output = applyFilter(done, next);
			done = findSelectorNode(done.getNextSibling());
			// feed output from current step to next step
			if(done != null && !output.isEmpty()) {
				next = new ArrayList<>();
				for(Node2 out : output)
					next.addAll(out.getChildNodes());
			} else
				return output;
		}
	}

	private List<Node2> applyFilter(Node done, List<Node2> next) {
		if(done.nodeName().equalsIgnoreCase(STRINGS[7])) {
			return filterByNames(done, next);
		}
		if(done.nodeName().equalsIgnoreCase(STRINGS[5])) {
			return filterByPatterns(done, next);
		}
		if(done.nodeName().equalsIgnoreCase(STRINGS[6])) {
			return expandByReference(done, next);
		}
		return next;
	}

	// exact match by name
	private List<Node2> filterByNames(Node done, List<Node2> next) {
		String val = done.outerHtml();
		if(val == null || val.isEmpty())
			return next;
		List<Node2> found = new ArrayList<>();
		for(String item : Splitter.splitOn(val, ',')) {
			for(Node2 match : next) {
				if(match.getText().equals(item.trim()))
					found.add(match);
			}
		}
		return found;
	}

	// match by patterns
	private List<Node2> filterByPatterns(Node done, List<Node2> next) {
		List<Node2> found = new ArrayList<>();
		List<Pattern> patterns = PatternCompiler.splitPatterns(done.outerHtml());
		if(patterns == null || patterns.isEmpty()) {
			found.addAll(next);
			return found;
		}
		for(Node2 match : next) {
			for(Pattern glob : patterns) {
				String val = TreeItem.describe(match);
				Matcher m = glob.matcher(val);
				if(m.find())
					found.add(match);
			}
		}
		return found;
	}

	// select all items in next, as well as children of those in the named group
	private List<Node2> expandByReference(Node done, List<Node2> next) {
		List<Node2> found = new ArrayList<>();
		String name = done.outerHtml();
		NamedGroup map = resolveType(name);
		if(map == null) {
			found.addAll(next);
			return found;
		}
		expandReferenced(found, map, next);
		return found;
	}

	// add all notes from nodes and the children of those in scope
	private void expandReferenced(List<Node2> found, NamedGroup scope, List<Node2> nodes) {
		for(final Node2 node : nodes) {
			found.add(node);
			if(node.isLeaf() && scope.containsEntry(node))
				expandReferenced(found, scope, node.getChildNodes());
		}
	}

	// resolve named link group for current project
	private NamedGroup resolveType(String name) {
		SetContainer strings = context.getRoot().getSharedStrings();
		NamedGroup result = strings.find(source, name);
		if(result == null) {
			result = source.getConfig().find(name);
		}
		return result;
	}

	// selected notes
	Set<Node2> getElements() {
		return linkedElements;
	}

	// selected types
	Set<TreeNode3> getTypes() {
		return linkedTypes;
	}

	// filter selected notes by their answers and the project's filters
	Set<Node2> selectElements(ProjectContext2 project, ConfigElement settings) {
		TreeNode5 root = project.findColumn(null);
		if(root == null)
			root = project.getRoot().getTable().getFirstColumn();
		EnumSet<YesNoOption> options = ConfigParsers.parseYesNo(settings);
		List<ConfigItem> leaves = project.getFilters();
		return filterElements(linkedElements, root, options, leaves);
	}

	static Set<Node2> filterElements(Set<Node2> input, TreeNode5 root, EnumSet<YesNoOption> options, List<ConfigItem> leaves) {
		Set<Node2> nodes;
		ItemStateTracker status = root.getModel().getSource().getDefaults().createTracker(root);
		if(options.contains(YesNoOption.YES) && !options.contains(YesNoOption.NO)) {
			// keep notes not answered no
			nodes = new HashSet<>();
			for(Node2 node : input) {
				Decision dec = status.getStatus(node);
				if(dec != Decision.NO)
					nodes.add(node);
			}
		} else
		if(!options.contains(YesNoOption.YES) && options.contains(YesNoOption.NO)) {
			// keep notes answered no
			nodes = new HashSet<>();
			for(Node2 node : input) {
				Decision dec = status.getStatus(node);
				if(dec == Decision.NO)
					nodes.add(node);
			}
		} else
			nodes = input;
		// keep notes whose own or an ancestor's items match one of the filters
		if(leaves != null && !leaves.isEmpty()) {
			Set<Node2> expanded = new HashSet<>();
			for(Node2 node : nodes) {
				Node2 parent = node;
				while(parent != null) {
					if(expanded.contains(parent) || anyMatch(leaves, parent.resolveFor(root))) {
						expanded.add(node);
						break;
					}
					parent = parent.getParent();
				}
			}
			expandClosure(expanded);
			return expanded;
		}
		return nodes;
	}

	private static boolean anyMatch(List<ConfigItem> leaves, ItemSet configItems) {
		for(ConfigItem condition : leaves) {
			if(configItems.contains(condition))
				return true;
		}
		return false;
	}

}
