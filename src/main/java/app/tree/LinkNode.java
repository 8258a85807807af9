package app.tree;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

public class LinkNode extends Node2 {
	private final Topic owner;
	private final String targetName;
	private GroupNode2 resolved;
	private boolean disabled;
	private static final String[] lookupStrings;

	// Decodes the string table used by this class.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0014';
		int pos = -1;
		outer:
		while (true) {
			if (data.isEmpty()) break;
			int key = 21;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 96;
							break;
						case 1:
							mask = 1;
							break;
						case 2:
							mask = 28;
							break;
						case 3:
							mask = 74;
							break;
						case 4:
							mask = 106;
							break;
						case 5:
							mask = 91;
							break;
						default:
							mask = 10;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < length);
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							break;
						}
						lookupStrings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0003';
						pos = -1;
						break;
				}
				key = 112;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}

	public static LinkNode load(final Topic topic, final Node node) {
		String id = node.putAttribute("", (String) null);
		if (id == null) id = node.putAttribute(lookupStrings[1], (String) null);
		if (id == null) {
			LogWindow.logValue(LogLevel.ERROR, node);
			return null;
		}
		LinkNode v = new LinkNode(topic, id);
		v.setDisabled(node.getBoolAttribute(lookupStrings[3]));
		return v;
	}

	void setDisabled(boolean v) {
		disabled = v;
	}

	public boolean isDisabled() {
		return disabled;
	}

	LinkNode(final Topic owner, final String v) {
		this.owner = owner;
		targetName = v;
		owner.addPendingReference(this);
	}

	// Resolves the target by name on first use.
	@Override
	public GroupNode2 getDelegate() {
		if (resolved == null) {
			Node2 node = owner.getChild(targetName);
			if (node != null) resolved = node.getDelegate();
		}
		return resolved;
	}

	@Override
	public TreeNode3 getNodeView() {
		return null;
	}

	@Override
	public String getIdentifier() {
		return getDelegate() == null ? targetName : getDelegate().getIdentifier();
	}

	@Override
	public void setTitle(String title) { }

	@Override
	public String getText() {
		return getDelegate() == null ? targetName : getDelegate().getText();
	}

	@Override
	public void validate() { if (getDelegate() != null) getDelegate().validate(); }

	@Override
	public String getTitle() {
		return getDelegate() == null ? targetName : getDelegate().getTitle();
	}

	@Override
	public String toString() {
		if (getDelegate() == null) return targetName;
		return PlatformFilter.isPackageEnabled(lookupStrings[0]) ? lookupStrings[2] + getDelegate().toString() : getDelegate().toString();
	}

	@Override
	public boolean canExpand(final TreeNode5 tree) {
		return getDelegate() == null ? false : getDelegate().canExpand(tree);
	}

	@Override
	public Icon getIcon() { return Icons.getInfoIcon(); }

	@Override
	public void update(final BaseEvaluator ev, final TreeNode4 nt1, final boolean b1, final boolean b2) { }

	@Override
	public void refreshAll() { }

	@Override
	protected void bindTo(HostPatternSet vs) {}

	@Override
	public void finish() { }

	@Override
	public double estimate(final TreeNode5 tree, final TreeNode4 nt) {
		return getDelegate() == null ? -2 : getDelegate().estimate(tree, nt);
	}

	@Override
	public boolean isSeparator() { return true; }

	@Override
	public ItemSet resolveFor(final TreeNode5 tree) {
		return getDelegate() == null ? null : getDelegate().resolveFor(tree);
	}

	@Override
	public void bind(final TreeNode5 tree, final ItemSet vs) { }

	@Override
	public int computeHeight() {
		return getParent().computeHeight() + 1;
	}

	@Override
	public boolean isLeaf() {
		return getDelegate() == null ? false : getDelegate().isLeaf();
	}

	@Override
	public List<Node2> getChildNodes() {
		return getDelegate() == null ? Collections.emptyList() : getDelegate().getChildNodes();
	}

	@Override
	public List<Node2> collect(final boolean b1, final boolean b2, final boolean b3, final boolean b4) {
		return getDelegate() == null ? Collections.emptyList() : getDelegate().collect(b1, b2, b3, b4);
	}

	@Override
	public void visit(final RuleFilter2 visitor) { if (getDelegate() == null) return;
		getDelegate().visit(visitor);
	}

	@Override
	public void accept(final AccessFlag visitor) { if (getDelegate() == null) return;
		getDelegate().accept(visitor);
	}

	@Override
	public RuleFilter2 getVisitState() {
		return getDelegate() == null ? new RuleFilter2() : getDelegate().getVisitState();
	}

	@Override
	public Report getBounds() {
		return getDelegate() == null ? Report.PREV : getDelegate().getBounds();
	}

	@Override
 	public Cell2 lookupResult(final BaseEvaluator ev, final TreeNode4 nt) {
		return getDelegate() == null ? Cell2.EMPTY : getDelegate().lookupResult(ev, nt);
	}

	@Override
	public Cell2 lookupAt(final TreeNode5 tree, final TreeNode4 nt, final BaseEvaluator ev) {
		return getDelegate() == null ? Cell2.EMPTY : getDelegate().lookupAt(tree, nt, ev);
	}

	@Override
	public void renderWith(final BaseProcessor js, final TreeNode4 nt, final Score r) {}

	@Override
	public boolean isVisible() {
		return getDelegate() == null ? false : getDelegate().isVisible();
	}

	@Override
	public void layout(final TreeNode5 tree, final TreeNode4 nt, final Score r, final BaseEvaluator ev) {}

	@Override
	public double measure(final BaseEvaluator ev, final TreeNode4 nt1, final TreeNode4 nt2) {
		return getDelegate() == null ? -2 : ev.measure(getDelegate(), nt1, nt2);
	}

	@Override
	public Info createModel() {
		return getDelegate() == null ? null : getDelegate().createModel();
	}

	@Override
	public boolean accepts(final Asset x) {
		return getDelegate() == null ? false : getDelegate().accepts(x);
	}

	@Override
	public double scoreWith(final double weight, final Candidate x) {
		return getDelegate() == null ? 0 : getDelegate().scoreWith(weight, x);
	}

	@Override
	public void setSpan(int value) { }

	@Override
	HostPatternSet getBinding() {
		return getDelegate() == null ? new HostPatternSet() : getDelegate().getBinding();
	}

	@Override
	public HostPatternSet getDefaultBinding() {
		return getDelegate() == null ? new HostPatternSet() : getDelegate().getDefaultBinding();
	}

	@Override
	public DocKind getNode() {
		return DocKind.ControlLink;
	}

	@Override
	public void setNode(final DocKind v) {
		AppLog.printPair(lookupStrings[4], v);
	}

	@Override
	public Topic getRegistry() {
		return owner;
	}

	@Override
	public void apply(final ItemStateTracker x,
						final TreeNode5 tree, final boolean ev) { }

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		LinkNode that = (LinkNode) o;
		return targetName == null ? that.targetName == null : targetName.equals(that.targetName);
	}

	@Override
	public int hashCode() {
		return targetName != null ? targetName.hashCode() : 0;
	}

	@Override
	public void write(final CompactMarkupWriter doc, final String name) { }

	@Override
	public void loadFrom(final CompactMarkupWriter doc, final String tag) { }

	String getTargetName() { return targetName; }

	@Override
	public void applyStyle(final Category3 styler) {}

}
