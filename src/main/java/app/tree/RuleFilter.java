/*
 * Parses a compact rule text into sets of criteria, then uses those criteria to test, rank and
 * score candidates, to write the rule back out as text, and to build a selector tree. The private
 * constructor reads one kind letter at a time. Each letter is followed by '=' and either a single
 * word or a word used as a prefix for a brace list, and each parse method resolves names and
 * stores them through an add method. Every criteria field stays null until its first add, and a
 * null field means "no constraint", both in the match methods and when the rule is written out.
 * The setters inherited from Filter feed the same add methods, so parsed and programmatic criteria
 * end up in the same fields.
 */
package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RuleFilter extends Filter {

	/**
	 * Both tables are filled at the end of the static initializer and are passed to consumeChar as
	 * the sets of characters allowed before and after a bracketed score range.
	 */
	private static final char[] leadChars;
	private static final char[] trailChars;
	/**
	 * Message and marker texts, looked up by index. The parse methods pass some of them to
	 * cursor.fail or LogWindow, and the append methods write others into the output buffer.
	 */
	private static final String[] texts;

	/**
	 * Set of names that must match, used by matchesIncludedNames. A null set imposes no
	 * constraint, while a set that is present but empty makes that check fail for every candidate.
	 */
	private Set<NameNode2> includedNames;
	private Set<NameNode2> excludedNames;
	private Set<NameNode2> requiredNames;
	private Set<Category2> allowedTypes;
	/**
	 * Holds one bit per Category, set at that category's ordinal. addCategory sets a bit whenever
	 * it creates the set, so a non-null value always has at least one bit set unless it is cleared
	 * elsewhere.
	 */
	private BitSet categories;
	/**
	 * A list rather than a set, so it keeps insertion order and keeps duplicates. appendGroups
	 * writes it in that order.
	 */
	private List<TypeNode> groups;
	private Set<Category2> requiredTypes;
	private ItemSelection2 colors;
	/**
	 * Read only by appendTo, which writes a marker for it. setNegated also uses the new value to
	 * flag catalog assets.
	 */
	private boolean negated;
	private Category3 scoreRange;
	/**
	 * Created on the first setNote call and written only by setNote.
	 */
	private HostPatternSet extraSettings;

	public RuleFilter() {
	}

	/**
	 * Parses the rule text right away. A malformed part raises the exception that cursor.fail
	 * produces, and an unknown kind letter logs an error and stops parsing.
	 */
	RuleFilter(String patternText) throws Exception {
		this(new TextCursor(patternText));
	}

	/**
	 * Reads rules until the cursor reaches the end. Each pass tries the kind letters in a fixed
	 * order, and the first letter consumed hands the cursor to that kind's parser, which leaves
	 * the cursor after the value.
	 */
	private RuleFilter(TextCursor cursor) throws Exception {
		super();
		Messages[] guard = Evaluator.getSlots();
		try {
			// each rule starts with a letter naming the kind of its value
			while (true) {
				if (cursor.isAtEnd()) {
					if (guard != null)
						return;
				}
				else if (cursor.consumeChar('F')) {
					parseIncludedNames(cursor);
					if (guard != null)
						continue;
				}
				if (cursor.consumeChar('P')) {
					parseExcludedNames(cursor);
					if (guard != null)
						continue;
				}
				if (cursor.consumeChar('S')) {
					parseRequiredNames(cursor);
					if (guard != null)
						continue;
				}
				if (cursor.consumeChar('D')) {
					parseTypes(cursor);
					if (guard != null)
						continue;
				}
				if (cursor.consumeChar('C')) {
					parseGroups(cursor);
					if (guard != null)
						continue;
				}
				if (cursor.consumeChar('V')) {
					parseRequiredTypes(cursor);
					if (guard != null)
						continue;
				}
				if (cursor.consumeChar('Z')) {
					parseColors(cursor);
					if (guard != null)
						continue;
				}
				if (cursor.consumeChar('R')) {
					parseScoreRange(cursor);
					if (guard != null)
						continue;
				}
				if (cursor.consumeChar('M')) {
					parseCategories(cursor);
					if (guard != null)
						continue;
				}
				// No known kind letter is at the cursor. An error is logged and the loop stops, so
				// the criteria parsed so far are kept, the rest of the text is ignored, and no
				// exception is raised.
				LogWindow.logLine(LogLevel.ERROR, Messages.resolve(texts[2]));
				break;
			}
		}
		catch (Exception exc) {
			// wrapException returns its argument, so the original exception is rethrown unchanged.
			throw wrapException(exc);
		}
	}

	/**
	 * Null is ignored. The set is created on the first real add, so the field keeps meaning "no
	 * constraint" until a name actually resolves. Adding the same name twice leaves a single
	 * entry.
	 */
	void addIncludedName(NameNode2 name) {
		if (name == null)
			return;
		if (includedNames == null)
			includedNames = new HashSet<>();
		includedNames.add(name);
	}

	void addExcludedName(NameNode2 name) {
		if (name == null)
			return;
		if (excludedNames == null)
			excludedNames = new HashSet<>();
		excludedNames.add(name);
	}

	void addRequiredName(NameNode2 name) {
		if (name == null)
			return;
		if (requiredNames == null)
			requiredNames = new HashSet<>();
		requiredNames.add(name);
	}

	void addType(Category2 type) {
		if (type == null)
			return;
		if (allowedTypes == null)
			allowedTypes = new HashSet<>();
		allowedTypes.add(type);
	}

	/**
	 * Only the ordinal is stored, so adding the same category twice sets the same bit again.
	 */
	void addCategory(Category category) {
		if (category == null)
			return;
		if (categories == null)
			categories = new BitSet();
		categories.set(category.ordinal());
	}

	/**
	 * Unlike the set-based adds, this one keeps duplicates: a group added twice is stored twice.
	 */
	void addGroup(TypeNode group) {
		if (group == null)
			return;
		if (groups == null)
			groups = new ArrayList<>();
		groups.add(group);
	}

	void addRequiredType(Category2 type) {
		if (type == null)
			return;
		if (requiredTypes == null)
			requiredTypes = new HashSet<>();
		requiredTypes.add(type);
	}

	/**
	 * Creates the selection lazily, the same way the set-based add methods create their sets.
	 */
	void addColor(Asset asset) {
		if (asset == null)
			return;
		if (colors == null)
			colors = new ItemSelection2();
		colors.add(asset);
	}

	/**
	 * Replaces any earlier range. How rangeText is read is left to the Category3 constructor.
	 */
	void setScoreRange(String rangeText) {
		scoreRange = new Category3(rangeText);
	}


	/**
	 * Handles the F kind. After '=', a word followed by '{' becomes the prefix for each entry of
	 * the list. For example, "F=a{b,c}" looks up "ab" and "ac". A bare word is looked up on its
	 * own, and names that don't resolve are silently dropped.
	 */
	private void parseIncludedNames(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('='))
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		String name = cursor.readWord();
		try {
			if (cursor.consumeChar('{')) {
				parseIncludedNameList(cursor, name);
				if (cursor.consumeChar('}'))
					return;
				// A list that isn't closed by '}' is reported through cursor.fail.
				cursor.fail(texts[15]);
				if (guard != null)
					return;
			}
			// With "F=" and no word, nothing is added and includedNames can stay null, so this
			// kind puts no constraint on matching.
			if (name == null || name.isEmpty())
				return;
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		NameNode2 nameEntry = Lookup.findName(name);
		if (nameEntry != null)
			addIncludedName(nameEntry);
	}

	/**
	 * Reads comma-separated words and prepends the prefix to each. A word followed by its own '{'
	 * recurses with the longer prefix. For example, "a{b{c,d}}" yields "abc" and "abd" but not
	 * "ab", because after a nested list the labelled block is left before the lookup. The list
	 * ends at the first word with no comma after it, and the caller then expects '}'.
	 */
	private void parseIncludedNameList(TextCursor cursor, String prefix) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		while (true) {
			String name = cursor.readWord();
			// An empty word inside a list is an error, as in "F=a{b,,c}" or "F=a{}".
			if (name == null || name.isEmpty())
				cursor.fail(texts[10]);
			while (true) {
				entry: {
					if (cursor.consumeChar('{')) {
						// The nested prefix is the accumulated prefix plus this word, so nesting
						// depth is limited only by the text and the call stack.
						parseIncludedNameList(cursor, prefix + name);
						if (cursor.consumeChar('}'))
							break entry;
						cursor.fail(texts[15]);
						if (guard != null)
							break entry;
					}
					NameNode2 nameEntry = Lookup.findName(prefix + name);
					if (nameEntry != null)
						addIncludedName(nameEntry);
				}
				// a comma starts the next name of the list
				if (cursor.consumeChar(','))
					break;
				if (guard != null)
					return;
			}
		}
	}

	/**
	 * Handles the P kind with the same grammar as the F kind. It fills excludedNames, which
	 * matches passes to the column's excludesNames.
	 */
	private void parseExcludedNames(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('='))
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		String name = cursor.readWord();
		try {
			if (cursor.consumeChar('{')) {
				parseExcludedNameList(cursor, name);
				if (cursor.consumeChar('}'))
					return;
				cursor.fail(texts[15]);
				if (guard != null)
					return;
			}
			if (name == null || name.isEmpty())
				return;
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		NameNode2 nameEntry = Lookup.findName(name);
		if (nameEntry != null)
			addExcludedName(nameEntry);
	}

	/**
	 * List form for excluded names. It concatenates prefixes and drops unresolved entries in the
	 * same way as parseIncludedNameList.
	 */
	private void parseExcludedNameList(TextCursor cursor, String prefix) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		while (true) {
			String name = cursor.readWord();
			if (name == null || name.isEmpty())
				cursor.fail(texts[15]);
			while (true) {
				entry: {
					if (cursor.consumeChar('{')) {
						parseExcludedNameList(cursor, prefix + name);
						if (cursor.consumeChar('}'))
							break entry;
						cursor.fail(texts[15]);
						if (guard != null)
							break entry;
					}
					NameNode2 nameEntry = Lookup.findName(prefix + name);
					if (nameEntry != null)
						addExcludedName(nameEntry);
				}
				if (cursor.consumeChar(','))
					break;
				if (guard != null)
					return;
			}
		}
	}

	/**
	 * Handles the S kind, which fills requiredNames. The grammar and the silent skipping of
	 * unknown names are the same as for the F kind.
	 */
	private void parseRequiredNames(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('='))
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		String name = cursor.readWord();
		try {
			if (cursor.consumeChar('{')) {
				parseRequiredNameList(cursor, name);
				if (cursor.consumeChar('}'))
					return;
				cursor.fail(texts[15]);
				if (guard != null)
					return;
			}
			if (name == null || name.isEmpty())
				return;
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		NameNode2 nameEntry = Lookup.findName(name);
		if (nameEntry != null)
			addRequiredName(nameEntry);
	}

	/**
	 * List form for required names, following the same prefix and recursion rules.
	 */
	private void parseRequiredNameList(TextCursor cursor, String prefix) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		while (true) {
			String name = cursor.readWord();
			if (name == null || name.isEmpty())
				cursor.fail(texts[15]);
			while (true) {
				entry: {
					if (cursor.consumeChar('{')) {
						parseRequiredNameList(cursor, prefix + name);
						if (cursor.consumeChar('}'))
							break entry;
						cursor.fail(texts[15]);
						if (guard != null)
							break entry;
					}
					NameNode2 nameEntry = Lookup.findName(prefix + name);
					if (nameEntry != null)
						addRequiredName(nameEntry);
				}
				if (cursor.consumeChar(','))
					break;
				if (guard != null)
					return;
			}
		}
	}

	/**
	 * Handles the D kind, which fills allowedTypes. A single word is resolved with
	 * Lookup.findType, while list entries are resolved with EntryRegistry2.find. Names that don't
	 * resolve are dropped.
	 */
	private void parseTypes(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('='))
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		String name = cursor.readWord();
		try {
			if (cursor.consumeChar('{')) {
				parseTypeList(cursor, name);
				if (cursor.consumeChar('}'))
					return;
				cursor.fail(texts[15]);
				if (guard != null)
					return;
			}
			if (name == null || name.isEmpty())
				return;
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		Category2 entry = Lookup.findType(name);
		if (entry != null)
			addType(entry);
	}

	/**
	 * List form for allowed types. Each prefixed name is resolved through EntryRegistry2.
	 */
	private void parseTypeList(TextCursor cursor, String prefix) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		while (true) {
			String name = cursor.readWord();
			if (name == null || name.isEmpty())
				cursor.fail(texts[15]);
			while (true) {
				entry: {
					if (cursor.consumeChar('{')) {
						parseTypeList(cursor, prefix + name);
						if (cursor.consumeChar('}'))
							break entry;
						cursor.fail(texts[15]);
						if (guard != null)
							break entry;
					}
					Category2 entry = EntryRegistry2.find(prefix + name);
					if (entry != null)
						addType(entry);
				}
				if (cursor.consumeChar(','))
					break;
				if (guard != null)
					return;
			}
		}
	}

	/**
	 * Handles the M kind. Unlike the name kinds, a category name that Category.find cannot resolve
	 * is passed to cursor.fail together with the name, rather than being skipped.
	 */
	private void parseCategories(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('='))
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		String name = cursor.readWord();
		try {
			if (cursor.consumeChar('{')) {
				parseCategoryList(cursor, name);
				if (cursor.consumeChar('}'))
					return;
				cursor.fail(texts[15]);
				if (guard != null)
					return;
			}
			if (name == null || name.isEmpty())
				return;
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		Category cat = Category.find(name);
		try {
			if (cat == null) {
				cursor.fail(texts[0], name);
				if (guard != null)
					return;
			}
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		addCategory(cat);
	}

	/**
	 * List form for categories. A prefixed name that doesn't resolve is reported through
	 * cursor.fail with that full name.
	 */
	private void parseCategoryList(TextCursor cursor, String prefix) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		while (true) {
			String name = cursor.readWord();
			if (name == null || name.isEmpty())
				cursor.fail(texts[15]);
			while (true) {
				entry: {
					if (cursor.consumeChar('{')) {
						parseCategoryList(cursor, prefix + name);
						if (cursor.consumeChar('}'))
							break entry;
						cursor.fail(texts[15]);
						if (guard != null)
							break entry;
					}
					Category cat = Category.find(prefix + name);
					try {
						if (cat == null) {
							cursor.fail(texts[8], prefix + name);
							if (guard != null)
								break entry;
						}
					}
					catch (Exception exc) {
						throw wrapException(exc);
					}
					addCategory(cat);
				}
				if (cursor.consumeChar(','))
					break;
				if (guard != null)
					return;
			}
		}
	}

	/**
	 * Handles the C kind. A name with no exact group match logs a class-reference warning and then
	 * falls back to ItemRegistry.findNearest. The group is dropped only when that fallback also
	 * returns null.
	 */
	private void parseGroups(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('='))
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		String name = cursor.readWord();
		try {
			if (cursor.consumeChar('{')) {
				parseGroupList(cursor, name);
				if (cursor.consumeChar('}'))
					return;
				cursor.fail(texts[15]);
				if (guard != null)
					return;
			}
			if (name == null || name.isEmpty())
				return;
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		TypeNode group = ItemRegistry.findItem(name);
		if (group == null) {
			LogWindow.logWarningClassRef(name, (Category2) null, -1);
			group = ItemRegistry.findNearest(name);
		}
		if (group != null)
			addGroup(group);
	}

	/**
	 * The prefix is joined to the word before any nested list, so the name passed down and the
	 * name looked up are the same accumulated string.
	 */
	private void parseGroupList(TextCursor cursor, String prefix) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		while (true) {
			String name = cursor.readWord();
			if (name == null || name.isEmpty())
				cursor.fail(texts[15]);
			name = prefix + name;
			while (true) {
				entry: {
					if (cursor.consumeChar('{')) {
						parseGroupList(cursor, name);
						if (cursor.consumeChar('}'))
							break entry;
						cursor.fail(texts[15]);
						if (guard != null)
							break entry;
					}
					TypeNode group = ItemRegistry.findItem(name);
					if (group == null) {
						LogWindow.logWarningClassRef(name, (Category2) null, -1);
						group = ItemRegistry.findNearest(name);
					}
					if (group != null)
						addGroup(group);
				}
				if (cursor.consumeChar(','))
					break;
				if (guard != null)
					return;
			}
		}
	}

	/**
	 * Handles the V kind, which fills requiredTypes. An unresolved type name goes to cursor.fail
	 * with the name, as in parseCategories.
	 */
	private void parseRequiredTypes(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('='))
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		String name = cursor.readWord();
		try {
			if (cursor.consumeChar('{')) {
				parseRequiredTypeList(cursor, name);
				if (cursor.consumeChar('}'))
					return;
				cursor.fail(texts[15]);
				if (guard != null)
					return;
			}
			if (name == null || name.isEmpty())
				return;
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		Category2 entry = EntryRegistry2.find(name);
		try {
			if (entry == null) {
				cursor.fail(texts[9], name);
				if (guard != null)
					return;
			}
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		addRequiredType(entry);
	}

	/**
	 * List form for required types. Each entry is resolved with EntryRegistry2.find, and an
	 * unknown one is reported with its full prefixed name.
	 */
	private void parseRequiredTypeList(TextCursor cursor, String prefix) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		while (true) {
			String name = cursor.readWord();
			if (name == null || name.isEmpty())
				cursor.fail(texts[15]);
			while (true) {
				entry: {
					if (cursor.consumeChar('{')) {
						parseRequiredTypeList(cursor, prefix + name);
						if (cursor.consumeChar('}'))
							break entry;
						cursor.fail(texts[15]);
						if (guard != null)
							break entry;
					}
					Category2 entry = EntryRegistry2.find(prefix + name);
					try {
						if (entry == null) {
							cursor.fail(texts[12], prefix + name);
							if (guard != null)
								break entry;
						}
					}
					catch (Exception exc) {
						throw wrapException(exc);
					}
					addRequiredType(entry);
				}
				if (cursor.consumeChar(','))
					break;
				if (guard != null)
					return;
			}
		}
	}

	/**
	 * Handles the Z kind, which fills the color selection through Lookup.findAsset.
	 */
	private void parseColors(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('='))
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		String name = cursor.readWord();
		try {
			if (cursor.consumeChar('{')) {
				parseColorList(cursor, name);
				if (cursor.consumeChar('}'))
					return;
				cursor.fail(texts[15]);
				if (guard != null)
					return;
			}
			if (name == null || name.isEmpty())
				return;
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		Asset color = name.equals("") && guard != null ? Asset.EMPTY : Lookup.findAsset(name);
		if (color != null)
			addColor(color);
	}

	/**
	 * List form for colors. The prefix is joined before recursing, as in parseGroupList, and
	 * assets that don't resolve are dropped.
	 */
	private void parseColorList(TextCursor cursor, String prefix) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		while (true) {
			String name = cursor.readWord();
			if (name == null || name.isEmpty())
				cursor.fail(texts[15]);
			name = prefix + name;
			while (true) {
				entry: {
					if (cursor.consumeChar('{')) {
						parseColorList(cursor, name);
						if (cursor.consumeChar('}'))
							break entry;
						cursor.fail(texts[15]);
						if (guard != null)
							break entry;
					}
					Asset color = Lookup.findAsset(name);
					if (color != null)
						addColor(color);
				}
				if (cursor.consumeChar(','))
					break;
				if (guard != null)
					return;
			}
		}
	}

	/**
	 * Handles the R kind. The range defaults to -99..100. A bare integer n gives n..n. After a
	 * lead character, "-h" leaves the low end open at -99, and "l-h" gives l..h.
	 */
	private void parseScoreRange(TextCursor cursor) throws Exception {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (!cursor.consumeChar('=')) {
				cursor.fail(texts[15]);
				return;
			}
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		int lowScore = -99;
		int highScore = 100;
		try {
			if (cursor.consumeChar(leadChars)) {
				// a leading '-' leaves the lower bound open
				boolean openStart = cursor.consumeChar('-');
				if (openStart) {
					lowScore = -99;
					highScore = cursor.readInt();
				}
				if (!openStart || guard == null) {
					lowScore = cursor.readInt();
					if (cursor.consumeChar('-')) {
						highScore = cursor.readInt();
						if (guard == null)
							highScore = lowScore;
					}
					else
						highScore = lowScore;
				}
				if (!cursor.consumeChar(trailChars)) {
					cursor.fail(texts[15]);
					if (guard == null)
						highScore = lowScore = cursor.readInt();
				}
			}
			else
				highScore = lowScore = cursor.readInt();
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		// A bound below zero is treated as open: for example, -1 as the low bound becomes -99, and
		// -1 as the high bound becomes 100.
		if (lowScore < 0)
			lowScore = -99;
		if (highScore < 0)
			highScore = 100;
		try {
			// An inverted range is an error. For example, 10-5 leaves highScore 5 below lowScore
			// 10 and goes to cursor.fail.
			if (highScore < lowScore)
				cursor.fail(texts[15]);
		}
		catch (Exception exc) {
			throw wrapException(exc);
		}
		scoreRange = new Category3(lowScore, highScore);
	}

	@Override
	public Category3 getKind() {
		return scoreRange;
	}

	@Override
	public boolean matches(Candidate cell) {
		if (!matchesIncludedNames(cell.getCell()))
			return false;
		if (!matchesExcludedNames(cell.getColumn()))
			return false;
		if (!matchesRequiredNames(cell.getNode()))
			return false;
		if (!matchesType(cell.getType()))
			return false;
		if (!matchesCategory(cell.getColumn()))
			return false;
		if (!matchesGroups(cell.getNode()))
			return false;
		if (!matchesRequiredTypes(cell.getNode()))
			return false;
		return true;
	}

	/**
	 * The candidate passes only when the bit for its column's category ordinal is set.
	 */
	boolean matchesCategory(TreeNode5 flagsChain) {
		if (categories == null)
			return true;
		Category cat = flagsChain.getCategory();
		return categories.get(cat.ordinal());
	}

	/**
	 * Two conditions must both hold. The node must accept the whole name set, and at least one
	 * name must be present in the source index for the cell's asset. The index falls back to the
	 * owner's index when the cell has none. Any exception is handed to AppLog.wrap and counts as
	 * no match.
	 */
	boolean matchesIncludedNames(Cell4 trie) {
		Messages[] guard = Evaluator.getSlots();
		try {
			if (includedNames == null)
				return true;
			if (includedNames.isEmpty())
				return false;
			TreeNode6 proj = trie.getNode();
			Asset ver = trie.getAsset();
			if (!proj.matchesNames(includedNames))
				return false;
			SourceIndex trieData = trie.getSourceIndex();
			if (trieData == null)
				trieData = proj.getOwner().getSourceIndex();
			for (NameNode2 name : includedNames) {
				boolean result = trieData.hasName(name, ver);
				if (guard == null)
					return result;
				if (result)
					return true;
			}
			return false;
		}
		catch (Exception exc) {
			AppLog.wrap(exc);
		}
		return false;
	}

	/**
	 * Decided entirely by the column's excludesNames for the configured set.
	 */
	boolean matchesExcludedNames(TreeNode5 trie) {
		if (excludedNames == null)
			return true;
		return trie.excludesNames(excludedNames);
	}

	/**
	 * For a flagged project, the names are checked on the node's owner instead of on the node
	 * itself.
	 */
	boolean matchesRequiredNames(TreeNode6 proj) {
		if (requiredNames == null)
			return true;
		if (proj.project.getState().isFlagged())
			return proj.getOwner().hasNames(requiredNames);
		return proj.includesNames(requiredNames);
	}

	/**
	 * A candidate with no type passes even when allowedTypes is set.
	 */
	boolean matchesType(Category2 passManager) {
		if (allowedTypes == null)
			return true;
		if (passManager == null)
			return true;
		return allowedTypes.contains(passManager);
	}

	/**
	 * Scans every child node against every registered entry's tier. It returns true as soon as one
	 * tier's groups contain any configured group. A node without children fails whenever groups is
	 * set.
	 */
	boolean matchesGroups(TreeNode6 proj) {
		Messages[] guard = Evaluator.getSlots();
		if (groups == null)
			return true;
		for (TreeNode6 trie : proj.getChildren()) {
			for (Category2 entry : EntryRegistry2.getAll()) {
				Tier groups2 = trie.getTier(entry);
				if (groups2 == null && guard != null)
					continue;
				for (TypeNode group : groups)
					if (groups2.getGroups().contains(group))
						return true;
			}
		}
		return false;
	}

	/**
	 * Passes when at least one required type has a count that Quantity.isPositive accepts. Because
	 * requiredTypes is a hash set, the order in which types are tried is unspecified.
	 */
	boolean matchesRequiredTypes(TreeNode6 proj) {
		Messages[] guard = Evaluator.getSlots();
		if (requiredTypes == null)
			return true;
		for (Category2 entry : requiredTypes) {
			int count = proj.countOf(entry);
			boolean positive = Quantity.isPositive(count);
			if (guard == null)
				return positive;
			if (positive)
				return true;
		}
		return false;
	}

	@Override
	public double score(TreeNode5 trie, FilteredList result) {
		return BidEvaluator.scoreCandidates(this, trie, result);
	}

	/**
	 * Returns 0 when no range is set or the candidate has no rank. Otherwise the rank value is
	 * divided by 100 before the range classifies it.
	 */
	@Override
	public int rank(Candidate cand) {
		if (scoreRange == null)
			return 0;
		Rank rank = cand.getRank();
		if (rank == null)
			return 0;
		return scoreRange.classify(rank.getValue() / 100);
	}

	@Override
	public double weigh(Candidate cand) {
		return MatchScorer.score(this, cand);
	}

	/**
	 * Writes the criteria in a fixed order: names, types, categories, groups, required types,
	 * colors, the negation marker, then the score range. Unset criteria write nothing. Each
	 * written part after the first is preceded by a space unless the buffer ends with '('.
	 */
	@Override
	public void appendTo(StringBuilder buffer) {
		Messages[] guard = Evaluator.getSlots();
		appendNames(buffer, "", includedNames);
		appendNames(buffer, "", excludedNames);
		appendNames(buffer, "", requiredNames);
		appendTypes(buffer, "", allowedTypes);
		appendCategories(buffer, categories);
		appendGroups(buffer, groups);
		appendTypes(buffer, "", requiredTypes);
		appendColors(buffer, colors);
		if (negated == true)
			buffer.append(texts[16]);
		if (scoreRange != null) {
			String s = scoreRange.toString();
			if (s != null && s.isEmpty() == false) {
				int pos = buffer.length();
				if (pos > 0 && buffer.charAt(pos - 1) != '(')
					buffer.append(' ');
				buffer.append(texts[13]).append(s);
			}
		}
		if (guard == null)
			Messages.setArgs(new String[2]);
	}

	/**
	 * Builds one selector for each non-empty criterion. Excluded names and groups get no selector.
	 * No selectors gives null, a single selector is returned by itself, and several are combined
	 * under an AllSelector.
	 */
	@Override
	public Selector getOptions() {
		List<Selector> list = new ArrayList<>();
		if (includedNames != null && includedNames.isEmpty() == false)
			list.add(new NameNode(includedNames));
		if (requiredNames != null && requiredNames.isEmpty() == false)
			list.add(new DeniedNameNode(requiredNames));
		if (allowedTypes != null && allowedTypes.isEmpty() == false)
			list.add(new ListSelector(allowedTypes));
		if (categories != null && categories.isEmpty() == false)
			list.add(new CategoryNode(categories));
		if (requiredTypes != null && requiredTypes.isEmpty() == false)
			list.add(new TagSetCondition(requiredTypes));
		if (colors != null && colors.isEmpty() == false)
			list.add(new ColorNode(colors));
		if (scoreRange != null)
			list.add(new RangeNode(null, null, scoreRange));
		if (list.isEmpty())
			return null;
		if (list.size() == 1)
			return list.get(0);
		return new AllSelector(list);
	}

	/**
	 * A null set writes nothing. An empty set writes only its marker text, with no leading space.
	 * A non-empty set is formatted by the application's store.
	 */
	private void appendNames(StringBuilder buffer, String prefix, Set<NameNode2> names) {
		if (names == null)
			return;
		if (names.isEmpty()) {
			buffer.append(prefix).append(texts[1]);
			return;
		}
		int pos = buffer.length();
		if (pos > 0 && buffer.charAt(pos - 1) != '(')
			buffer.append(' ');
		buffer.append(prefix).append(texts[3]).append(AppRegistry.getStore().formatNames(names));
	}

	private void appendColors(StringBuilder buffer, ItemSelection2 selection) {
		if (selection == null || selection.isEmpty())
			return;
		int pos = buffer.length();
		if (pos > 0 && buffer.charAt(pos - 1) != '(')
			buffer.append(' ');
		buffer.append(texts[7]).append(selection);
	}

	/**
	 * Walks the registry rather than the set, so types come out in registry order whatever order
	 * they were added in. The names are joined with texts[11] and the group ends with '}'.
	 */
	private void appendTypes(StringBuilder buffer, String prefix, Set<Category2> types) {
		Messages[] guard = Evaluator.getSlots();
		if (types == null || types.isEmpty()) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (Category2 type : EntryRegistry2.getAll()) {
			boolean b = types.contains(type);
			if (guard == null)
				break;
			if (b == true) {
				if (names.length() > 0)
					names.append(texts[11]);
				names.append(type.getPrimaryAlias());
			}
		}
		int pos = buffer.length();
		if (pos > 0 && buffer.charAt(pos - 1) != '(')
			buffer.append(' ');
		buffer.append(prefix).append(texts[5]).append(names).append('}');
	}

	/**
	 * Categories are written in enum declaration order, using each one's label.
	 */
	private void appendCategories(StringBuilder buffer, BitSet categories) {
		Messages[] guard = Evaluator.getSlots();
		if (categories == null || categories.isEmpty()) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (Category category : Category.values()) {
			boolean b = categories.get(category.ordinal());
			if (guard == null)
				break;
			if (b == true) {
				if (names.length() > 0)
					names.append(texts[11]);
				names.append(category.getLabel());
			}
		}
		int pos = buffer.length();
		if (pos > 0 && buffer.charAt(pos - 1) != '(')
			buffer.append(' ');
		buffer.append(texts[6]).append(names).append('}');
	}

	/**
	 * Groups are written in list order, duplicates included, joined with texts[14]. Writing a
	 * non-empty list also calls TypeNode.incrementCounter once.
	 */
	private void appendGroups(StringBuilder buffer, Collection<TypeNode> dtnGroups) {
		Messages[] guard = Evaluator.getSlots();
		if (dtnGroups == null || dtnGroups.isEmpty()) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (TypeNode group : dtnGroups) {
			int pos = names.length();
			if (guard == null)
				break;
			if (pos > 0)
				names.append(texts[14]);
			String name = group.getSimpleName();
			names.append(name);
		}
		int pos = buffer.length();
		if (pos > 0 && buffer.charAt(pos - 1) != '(')
			buffer.append(' ');
		TypeNode.incrementCounter();
		buffer.append(texts[4]).append(names).append("");
	}

	/**
	 * Turning negation on while colors are set flags every catalog asset that the selection
	 * contains. Turning it off doesn't unflag anything.
	 */
	public void setNegated(boolean value) {
		Messages[] guard = Evaluator.getSlots();
		negated = value;
		if (negated == true && colors != null) {
			List<Asset> versionList = AssetCatalog.getFlatList();
			for (Asset matchDetails : versionList) {
				if (colors.contains(matchDetails))
					AssetCatalog.flag(matchDetails);
				if (guard == null)
					break;
			}
		}
	}

	/**
	 * Returns the field itself, so it is null when no name was ever added, and changes the caller
	 * makes to the set alter this filter.
	 */
	@Override
	public Set<NameNode2> getFlags() {
		return includedNames;
	}

	@Override
	public Set<Category2> getTags() {
		return allowedTypes;
	}

	@Override
	public ItemSelection2 getSource() {
		return colors;
	}

	/**
	 * Adds the value as an allowed type when Lookup.findType resolves it. Otherwise the value is
	 * ignored.
	 */
	@Override
	public void setPrefix(String value) {
		Category2 tag = Lookup.findType(value);
		if (tag != null)
			addType(tag);
	}

	/**
	 * Adds the value as an included name when it resolves. Otherwise the value is ignored.
	 */
	@Override
	public void setSuffix(String value) {
		NameNode2 node = Lookup.findName(value);
		if (node != null)
			addIncludedName(node);
	}

	/**
	 * Adds the value as a color when it resolves to an asset. Otherwise the value is ignored.
	 */
	@Override
	public void setSeparator(String value) {
		Asset asset = Lookup.findAsset(value);
		if (asset != null)
			addColor(asset);
	}

	@Override
	public void setNote(String value) {
		if (extraSettings == null)
			extraSettings = new HostPatternSet();
		extraSettings.addPattern(value);
	}

	/**
	 * Same field as getKind returns, either parsed from an R rule or set by setScoreRange.
	 */
	public Category3 getScoreRange() {
		return scoreRange;
	}

	/**
	 * Returns its argument unchanged, so every throw site rethrows the original exception.
	 */
	private static Exception wrapException(Exception exc) {
		return exc;
	}

	static {
		// Rebuilds the texts table from packed character data processed in two passes. The first
		// pass starts with a chunk length of 18 and the second with 12. Each chunk is turned into
		// one interned string.
		String[] decoded = new String[17];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 18;
		int pos = -1;
		boolean secondPart = false;
		while (true) {
			if (packed.isEmpty()) break;
			pos++;
			// pos points one character past the stored length, so the chunk starts right after it.
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			// every character is XOR-ed with 47 and a key cycling over seven values
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 30;
						break;
					case 1:
						key = 110;
						break;
					case 2:
						key = 37;
						break;
					case 3:
						key = 75;
						break;
					case 4:
						key = 96;
						break;
					case 5:
						key = 70;
						break;
					default:
						key = 42;
						break;
				}
				chars[index] = (char) (chars[index] ^ (47 ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The character that follows a chunk holds the length of the next chunk.
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// After the first source runs out, the second is set up and the loop continues. After
			// the second, the loop stops.
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = 12;
			pos = -1;
			secondPart = true;
		}
		texts = decoded;
		leadChars = new char[] {};
		trailChars = new char[] {};
	}

}
