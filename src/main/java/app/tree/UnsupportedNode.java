/*
 * Answers every evaluator request for a rule element with a fixed neutral result: false for
 * support and applicability, zero for scores, measures and evaluations, empty strings and item
 * sets, and null for the view, filter, layout and reporter. accepts, by contrast, returns true.
 * Most methods also write a log line taken from STRINGS, each with its own entry of the 22-entry
 * table, adding the item or node identifier when one is passed. Only the constructor does real
 * work: it builds a FilterBase for the element in the column that the workspace's item store
 * reports.
 */
package app.tree;

import java.util.Collections;

/**
 * Stand-in evaluator: every request is logged and gets an empty or neutral answer.
 */

public class UnsupportedNode extends BaseEvaluator {

	private final Topic element;
	private final FilterBase history;
	/**
	 * Log messages, indexed directly by the methods below; the static block must fill it before
	 * any of them can log.
	 */
	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] decoded = new String[22];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u001a';
		int offset = -1;
		outer: while (true) {
			if (packed.isEmpty()) break;
			int seed = 85;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int mode = stage;
				int modeCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int key = seed;
				int decoding;
				if (charCount <= 1) {
					decoding = 0;
				} else {
					decoding = 1;
				}
				while (true) {
					if (decoding != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = key;
						limit = limitCopy;
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int finalLimit = limit;
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u0019';
									offset = -1;
									break;
							}
							seed = 4;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						decoding = 0;
						continue;
					}
					int mixKey = key;
					char[] target = buffer;
					int position = index;
					while (true) {
						char[] out = target;
						int slot = position;
						int slotKey = mixKey;
						char original = target[position];
						int salt;
						// Each character is XORed with the chunk's seed combined with a salt that
						// cycles through seven values by position, so position 7 reuses the salt
						// of position 0.
						switch (index % 7) {
							case 0:
								salt = 92;
								break;
							case 1:
								salt = 17;
								break;
							case 2:
								salt = 4;
								break;
							case 3:
								salt = 16;
								break;
							case 4:
								salt = 121;
								break;
							case 5:
								salt = 108;
								break;
							default:
								salt = 101;
								break;
						}
						out[slot] = (char) (original ^ (slotKey ^ salt));
						index++;
						if (key != 0) {
							decoding = 1;
							break;
						}
						mixKey = key;
						target = buffer;
						position = key;
					}
				}
			}
		}
	}

	/**
	 * getColumn() reads the inherited workspace field, so history can only be built after the
	 * super call has run with the element's parent.
	 */
	public UnsupportedNode(Topic element) {
		super(element.getParent());
		this.element = element;
		history = FilterBase.create(getColumn(), element);
	}

	@Override
	public Topic getRule() {
		return element;
	}

	@Override
	public boolean isSupported() {
		return false;
	}

	@Override
	public Workspace getWorkspace() {
		return workspace;
	}

	/**
	 * Not cached: every call asks the item store again, so the result can differ from the column
	 * history was built with if the store changes its column.
	 */
	@Override
	public TreeNode5 getColumn() {
		return workspace.getItemStore().getColumn();
	}

	@Override
	public void refresh() {
		AppLog.printLine(STRINGS[9]);
	}

	@Override
	public Rating viewOf(TreeItem item) {
		AppLog.printPair(STRINGS[4], (Object) item.getIdentifier());
		return null;
	}

	@Override
	public void dispose() {
		AppLog.printLine(STRINGS[11]);
	}

	@Override
	public ItemSet getChildren(TreeItem item) {
		AppLog.printPair(STRINGS[20], (Object) item.getIdentifier());
		// A new, empty ItemSet on each call rather than null, so callers can iterate the result
		// without a null check.
		return new ItemSet(workspace, Collections.emptyList());
	}

	@Override
	public boolean isApplicable(Node2 node) {
		AppLog.printPair(STRINGS[8], (Object) node.getIdentifier());
		return false;
	}

	@Override
	public FilterBase getHistory() {
		return history;
	}

	@Override
	public String labelFor(Node2 node) {
		AppLog.printPair(STRINGS[6], (Object) node.getIdentifier());
		return "";
	}

	@Override
	public void removeItem(TreeItem item) {
		AppLog.printPair(STRINGS[5], (Object) item.getIdentifier());
	}

	@Override
	public void attach(TreeItem item) {
		AppLog.printPair(STRINGS[19], (Object) item.getIdentifier());
	}

	@Override
	public double maxScoreFor(TreeNode4 info) {
		AppLog.printLine(STRINGS[7]);
		// The float literal widens to 0.0 as a double; scoreFor below does the same.
		return 0f;
	}

	/**
	 * Returns the empty string without logging, unlike the other per-item methods.
	 */
	@Override
	public String describeTerm(TreeItem item) {
		return "";
	}

	@Override
	public double scoreFor(TreeNode4 info) {
		AppLog.printLine(STRINGS[10]);
		return 0f;
	}

	@Override
	public double measureNode(TreeNode3 node, TreeNode4 path, TreeNode4 ctx) {
		AppLog.printPair(STRINGS[3], (Object) node.getIdentifier());
		return 0f;
	}

	@Override
	public double measureCell(Node2 node, TreeNode4 path, TreeNode4 ctx) {
		AppLog.printPair(STRINGS[1], (Object) node.getIdentifier());
		return 0f;
	}

	/**
	 * Accepts every item, while isApplicable rejects every node, so these two answers disagree for
	 * every input.
	 */
	@Override
	public boolean accepts(TreeItem item) {
		return true;
	}

	@Override
	public Filter2 getFilter() {
		AppLog.printLine(STRINGS[13]);
		// Callers get null here, so any chained call on the result would throw
		// NullPointerException.
		return null;
	}

	@Override
	public void render(ItemStateTracker tracker, TreeItem item, boolean required) {
		AppLog.printPair(STRINGS[16], (Object) item.getIdentifier());
	}

	@Override
	public void render(ItemStateTracker states, TreeItem item) {
		AppLog.printPair(STRINGS[14], (Object) item.getIdentifier());
	}

	@Override
	public void layout(TreeNode3 node, TreeNode4 attr) {
		AppLog.printPair(STRINGS[0], (Object) node.getIdentifier());
	}

	@Override
	public Layout getLayout() {
		AppLog.printLine(STRINGS[15]);
		// Null, not a Layout, is the answer; callers that dereference it directly would throw.
		return null;
	}

	@Override
	public Quantity2 evaluate(Quantity2 out, TreeItem item, TreeNode4 path, ComplianceLevel level) {
		AppLog.printPair(STRINGS[17], (Object) item.getIdentifier());
		Quantity2 tl = (out == null) ? new Quantity2() : out;
		tl.setNumber(0.0);
		return tl;
	}

	@Override
	public DocTypeHandler getReporter() {
		AppLog.printLine(STRINGS[18]);
		return null;
	}

	@Override
	public void begin() {
		AppLog.printLine(STRINGS[2]);
	}

	/**
	 * Unlike CachedRuleNode-style evaluators, nothing records the end, so isSupported stays false
	 * whatever order begin and end are called in.
	 */
	@Override
	public void end() {
		AppLog.printLine(STRINGS[21]);
	}

	@Override
	public void handle(Item event) {
		AppLog.printLine(STRINGS[12]);
	}

}
