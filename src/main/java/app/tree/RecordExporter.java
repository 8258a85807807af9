/*
 * Gathers entries from the child elements of the context's configuration element and writes their
 * record values as a nested listing through one MultiLogger. The constructor runs a collector for
 * each child whose tag matches, each on its own child ProjectContext2, and then captures four
 * format strings. run picks one of three export orders from an attribute of the entry. Each export
 * walks the same three dimensions (collected entries, context attributes treated as rules, and
 * context items), reads one value per combination from the entry's RecordTable, and writes a
 * heading only once a non-empty value exists under it. Groups with no values therefore produce no
 * output at all.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class RecordExporter {
	private final ProjectContext2 context;
	private final MultiLogger writer;
	private final Workspace store;
	private final ConfigElement entry;
	/**
	 * This is a raw list of whatever the collectors return. The export methods only act on
	 * elements that are Node2 and pass over everything else.
	 */
	private final List items;
	private String itemFormat, ruleFormat, pageFormat, otherFormat;

	RecordExporter(ProjectContext2 projectContext) {
		String[] guard = ProjectContext2.guardTokens();

		this.items = new ArrayList();
		this.entry = projectContext.getEntry();
		this.context = projectContext;
		writer = new MultiLogger(projectContext);
		store = projectContext.getWorkspace();
		// Children that are not ConfigElement are skipped. Tags are compared case-insensitively,
		// and the two checks are independent.
		for (Object child : entry.childElements()) {
			Node node = (Node) child;
			if (guard == null) {
				return;
			}
			if (!(node instanceof ConfigElement || guard == null)) {
				continue;
			}
			if (node.nodeName().equalsIgnoreCase(names[1])) {
				// Each collector receives a fresh ProjectContext2 built from the parent context
				// and this child, which scopes collection to the child element.
				ItemCollector ic = new ItemCollector(new ProjectContext2(projectContext, (ConfigElement) node));
				List collected = ic.collectItems();
				items.addAll(collected);
			}
			if (node.nodeName().equalsIgnoreCase(names[5])) {
				ProjectContext2 subContext = new ProjectContext2(projectContext, (ConfigElement) node);
				RuleCollector rc = RuleCollector.create(subContext);
				List collectedRules = rc.collectItems();
				items.addAll(collectedRules);
			}
			if (guard == null) {
				break;
			}
		}
		// The formats are read only after collection finishes. The format helpers below use these
		// copies, not the context.
		itemFormat = projectContext.getItemFormat();
		ruleFormat = projectContext.getRuleFormat();
		pageFormat = projectContext.getPageFormat();
		otherFormat = projectContext.getOtherFormat();
	}

	public void run() {
		// When nothing was collected, run returns before the format attribute is read, so no
		// output is written.
		if (items.isEmpty()) {
			return;
		}
		// The value returned by putAttribute selects the export order, and a null or empty value
		// ends the run. Matching is case-insensitive. names[7] and names[2] both select the
		// entry-first order, and a value matching no entry writes nothing.
		String formatType = entry.putAttribute(names[6], names[4]);
		if (formatType == null || formatType.isEmpty()) {
			return;
		}

		if (formatType.equalsIgnoreCase(names[3])) {
			exportRuleRecords();
		}
		if (formatType.equalsIgnoreCase(names[0])) {
			exportItemRecords();
		}
		if (formatType.equalsIgnoreCase(names[7])) {
			exportEntryRecords();
		}
		if (formatType.equalsIgnoreCase(names[2])) {
			exportEntryRecords();
		}
	}

	// Groups by entry, then by rule, listing each item's value.
	private void exportEntryRecords() {
		String[] guard = ProjectContext2.guardTokens();
		RecordIndex index = store.getRecordIndex();

		// firstEntry is reset for each collected entry, so each entry gets at most one group
		// heading. For example, take rules R1 and R2, items I1 and I2, and a value only at (I2,
		// R1). The output is the entry heading, R1 at 0.3, I2 at 0.7 and the value at 1.0, with
		// nothing at all for R2.
		for (Object obj : items) {
			boolean firstEntry = true;
			if (obj instanceof Node2) {
				Node2 node = (Node2) obj;
				RecordTable table = index.tableFor(node);
				// Since && binds tighter than ||, a null table always skips the entry, which keeps
				// valueAt from being called on null.
				if (table == null || table.size() == 0 && guard != null) {
					continue;
				}
				for (Object ruleObj : context.attributesOf(context.attributeKey())) {
					TreeNode4 rule = (TreeNode4) ruleObj;
					boolean firstRule = true;
					for (Object itemObj : context.itemsOf(context.itemKey())) {
						TreeNode5 item = (TreeNode5) itemObj;
						String value = table.valueAt(item, rule);
						if (value == null || value.isEmpty() && guard != null) {
							continue;
						}
						// Heading flags are cleared only after a value is actually written, so
						// each heading sits directly above its first value and never stands alone.
						if (firstEntry) {
							writer.startGroup(formatEntry(node));
						}
						firstEntry = false;
						if (firstRule) {
							writer.repeatWrite(0.3, formatRule(rule));
						}
						firstRule = false;
						writer.repeatWrite(0.7, formatItem(item));
						writer.repeatWrite(1.0, value);
						if (guard == null) {
							break;
						}
					}
					if (guard == null) {
						break;
					}
				}
			}
			if (guard == null) {
				return;
			}
		}
	}

	// Groups by rule, then by entry, listing each item's value.
	private void exportRuleRecords() {
		RecordIndex index = store.getRecordIndex();
		String[] guard = ProjectContext2.guardTokens();

		// firstRule spans every collected entry, so a rule heading is written once even when its
		// values come from several entries. firstEntry is reset per entry inside each rule, so the
		// same entry can appear as a sub-heading under several rules.
		for (Object ruleObj : context.attributesOf(context.attributeKey())) {
			TreeNode4 rule = (TreeNode4) ruleObj;
			boolean firstRule = true;
			for (Object obj : items) {
				if (obj instanceof Node2) {
					Node2 node = (Node2) obj;
					RecordTable table = index.tableFor(node);
					if (table == null || table.size() == 0 && guard != null) {
						continue;
					}
					boolean firstEntry = true;
					for (Object itemObj : context.itemsOf(context.itemKey())) {
						TreeNode5 item = (TreeNode5) itemObj;
						String value = table.valueAt(item, rule);
						// This is the inverse of the skip test in exportEntryRecords: only
						// non-null values that pass the emptiness check are written.
						if (value != null && (!value.isEmpty() || guard == null)) {
							if (firstRule) {
								writer.startGroup(formatRule(rule));
							}
							firstRule = false;
							if (firstEntry) {
								writer.repeatWrite(0.3, formatEntry(node));
							}
							firstEntry = false;
							writer.repeatWrite(0.7, formatItem(item));
							writer.repeatWrite(1.0, value);
							if (guard == null) {
								break;
							}
						}
					}
				}
				if (guard == null) {
					break;
				}
			}
			if (guard == null) {
				return;
			}
		}
	}

	// Groups by item, then by entry, listing each rule's value.
	private void exportItemRecords() {
		RecordIndex index = store.getRecordIndex();
		String[] guard = ProjectContext2.guardTokens();

		// The item heading is written once across all entries. Each entry that holds a value for
		// this item gets its own sub-heading, followed by rule and value pairs.
		for (Object itemObj : context.itemsOf(context.itemKey())) {
			TreeNode5 item = (TreeNode5) itemObj;
			boolean firstItem = true;
			for (Object obj : items) {
				if (obj instanceof Node2) {
					Node2 node = (Node2) obj;
					RecordTable table = index.tableFor(node);
					if (table == null || table.size() == 0 && guard != null) {
						continue;
					}
					boolean firstEntry = true;
					for (Object ruleObj : context.attributesOf(context.attributeKey())) {
						TreeNode4 rule = (TreeNode4) ruleObj;
						String value = table.valueAt(item, rule);
						if (value != null && (!value.isEmpty() || guard == null)) {
							if (firstItem) {
								writer.startGroup(formatItem(item));
							}
							firstItem = false;
							if (firstEntry) {
								writer.repeatWrite(0.3, formatEntry(node));
							}
							firstEntry = false;
							writer.repeatWrite(0.7, formatRule(rule));
							writer.repeatWrite(1.0, value);
							if (guard == null) {
								break;
							}
						}
					}
				}
				if (guard == null) {
					break;
				}
			}
			if (guard == null) {
				return;
			}
		}
	}

	private String formatItem(TreeNode5 item) {
		return MessageFormatter.formatPlaced(itemFormat, item);
	}

	private String formatRule(TreeNode4 rule) {
		return MessageFormatter.formatOptional(ruleFormat, rule);
	}

	/**
	 * The entry's runtime type picks the format: TreeNode3 uses the page format, OtherNode uses
	 * the other format, and any other Node2 falls back to toString.
	 */
	private String formatEntry(Node2 entry) {
		if (entry instanceof TreeNode3) {
			return MessageFormatter.formatNode(pageFormat, entry);
		}
		if (entry instanceof OtherNode) {
			return MessageFormatter.formatNode(otherFormat, entry);
		}
		return entry.toString();
	}

	private static final String[] names;
	// Decodes the string table; every segment after the first is preceded by its length.
	static {
		String[] a = new String[8];
		int idx = 0;
		String tok = "";
		int tokLen = tok.length();
		int chunk = 6;
		int key = 78;
		boolean secondPart = false;
		int pos = -1;
		while (true) {
			if (tok.isEmpty()) break;
			pos++;
			char[] chars = tok.substring(pos, pos + chunk).toCharArray();
			int k = 0;
			do {
				chars[k] = (char)(chars[k] ^ (key ^ switch(k % 7) {
				case 0: yield 47;
				case 1: yield 74;
				case 2: yield 102;
				case 3: yield 84;
				case 4: yield 67;
				case 5: yield 75;
				default: yield 67;
				}));
				k++;
			} while (k < chars.length);
			a[idx++] = new String(chars).intern();
			if ((pos += chunk) < tokLen) {
				chunk = tok.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			tok = ""; tokLen = tok.length(); chunk = 5; key = 22; pos = -1;
			secondPart = true;
		}
		names = a;
	}

}
