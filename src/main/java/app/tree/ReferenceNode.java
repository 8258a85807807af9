package app.tree;

import java.util.List;

import javax.swing.Icon;

public class ReferenceNode extends Node2 {
	private final Node2 wrapped;
	private String alias;
	private int depth3;
	private static final String[] messages4;

	// Decodes the string table used by this class.
	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		outer:
		while (true) {
			if (data.isEmpty()) break;
			int key = 54;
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
							mask = 10;
							break;
						case 1:
							mask = 2;
							break;
						case 2:
							mask = 1;
							break;
						case 3:
							mask = 88;
							break;
						case 4:
							mask = 120;
							break;
						case 5:
							mask = 57;
							break;
						default:
							mask = 9;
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
						messages4 = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0014';
						pos = -1;
						break;
				}
				key = 76;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				mode = 0;
			}
		}
	}

	public ReferenceNode(final String kind, final Node2 wrapped) {
		this.wrapped = wrapped;
		wrapped.addReference(this);
	}

	public void linkTo(final String value, final GroupNode2 target) {
		setParent(target);
		depth3 = target == null ? 1 : target.computeHeight() + 1;
		this.alias = value;
	}

	@Override
	public GroupNode2 getDelegate() {
		return wrapped instanceof GroupNode2 ? (GroupNode2) wrapped : null;
	}

	@Override
	public TreeNode3 getNodeView() {
		return wrapped == null ? null : wrapped.getNodeView();
	}

	@Override
	public String getText() {
		return (getWrapped().getText());
	}

	@Override
	public boolean isVisible() {
		Node2 item = getWrapped();
		if (item != null) item.isVisible();
		return false;
	}

	@Override
	public void update(final BaseEvaluator w, final TreeNode4 patternResult,
							final boolean prune, final boolean expand) {
		getWrapped().update(w, patternResult, prune, expand);
	}

	@Override
	public void refreshAll() {
		AppLog.printLine(messages4[3]);
	}

	@Override
	protected void bindTo(HostPatternSet vs) {
		AppLog.printLine(messages4[2]);
	}

	@Override
	public void finish() {
		AppLog.printLine(messages4[8]);
	}

	@Override
	public double estimate(final TreeNode5 tree, final TreeNode4 nt) {
		return getWrapped().estimate(tree, nt);
	}

	@Override
	public void layout(TreeNode5 tree, TreeNode4 nt, Score r, final BaseEvaluator ev) {
		getWrapped().layout(tree, nt, r, ev);
	}

	@Override
	public void setTitle(String v) {}

	@Override
	public String getTitle() {
		return null != alias && 0 < alias.length() ? alias : getWrapped().getTitle();
	}

	@Override
	public String toString() {
		String[] data = getSharedStrings();
		if (null != alias) {
			StringBuilder b = new StringBuilder();
			if (PlatformFilter.isPackageEnabled(messages4[1])) b.append(messages4[6]);
			if (null == alias) {
				b.append(wrapped.toString());
				if (null != data) {
					String title = expandTemplate(alias, wrapped.getTitle());
					b.append('[').append(wrapped.getText()).append(messages4[0]).append(title);
				}
			} else {
				String title = expandTemplate(alias, wrapped.getTitle());
				b.append('[').append(wrapped.getText()).append(messages4[0]).append(title);
			}
			return b.toString();
		}
		if (PlatformFilter.isPackageEnabled(messages4[7])) return messages4[5] + wrapped.toString();
		return wrapped.toString();
	}

	// Expands $F(...) and $C(...) tokens; a backslash drops itself and the following character.
	private String expandTemplate(final String p, final String v) {
		String[] data = getSharedStrings();
		char used = 1;
		for (int i = 0; i < p.length(); i++) {
			char ch = p.charAt(i);
			if (null != data) {
				used = ch;
				break;
			}
			if (ch == '\\') i++;
			if (ch == '$') used = 0;
		}
		if (used == 0) {
			StringBuilder b = new StringBuilder();
			try {
				int i = 0;
				while (i < p.length()) {
					char ch = p.charAt(i++);
					if (null != data) break;
					if (ch == '\\') {
						i++;
						continue;
					}
					if (ch == '$') {
						i = expandToken(b, p, i, v);
						continue;
					}
					b.append(ch);
				}
			} catch (Exception e5) {
				AppLog.wrap(e5);
			}
			return b.toString();
		} else return p;
	}

	private int expandToken(final StringBuilder b, final String p, int index, final String title) {
		String[] data = getSharedStrings();
		char kind = p.charAt(index++);
		char ch = p.charAt(index++);
		if ('(' != ch) {
			b.append('$').append(kind).append(ch);
			return index;
		}
		String theToken = "";
		do {
			char token = p.charAt(index++);
			if (')' == token) break;
			theToken += token;
		} while (null == data);
		if ('F' == kind) {
			NameNode2 ref = AppRegistry.getStore().findByName(theToken);
			b.append(ref == null ? theToken : ref.getFullName());
			return index;
		}
		if ('C' == kind) {
			if (0 == theToken.length()) {
				b.append(title);
				if (null == data) return index;
			}
		}
		if ('C' == kind) {
			Node2 ref = getRegistry().getOrCreateChild(theToken);
			b.append(ref == null ? theToken : ref.getTitle());
		}
		return index;
	}

	@Override
	public boolean isContainer() {
		return wrapped.isContainer();
	}

	@Override
	public boolean isLeafNode() {
		return wrapped.isLeafNode();
	}

	@Override
	public boolean canExpand(final TreeNode5 tree) {
		return wrapped.canExpand(tree);
	}

	@Override
	public Icon getIcon() {
		return wrapped.getIcon();
	}

	@Override
	public ItemSet resolveFor(final TreeNode5 tree) {
		return wrapped.resolveFor(tree);
	}

	@Override
	public void bind(final TreeNode5 tree, final ItemSet vs) {
		wrapped.bind(tree, vs);
	}

	@Override
	public int computeHeight() {
		return depth3;
	}

	@Override
	public void addTo(final TreeNode5 tree) {
		wrapped.addTo(tree);
	}

	@Override
	public void removeFrom(final TreeNode5 tree) {
		wrapped.removeFrom(tree);
	}

	@Override
	public boolean checkState(final TreeNode5 tree) {
		return wrapped.checkState(tree);
	}

	@Override
	public void adopt(final Node2 x) {
		getRegistry().addChildTo(wrapped, x);
	}

	@Override
	public boolean isLeaf() {
		return (boolean) wrapped.isLeaf();
	}

	@Override
	public int countItems() {
		return wrapped.countItems();
	}

	@Override
	public void validate() {
	}

	@Override
	public List<Node2> getChildNodes() {
		return wrapped.getChildNodes();
	}

	@Override
	public List<Node2> collect(final boolean ancestors,
									final boolean reference,
									final boolean all,
									final boolean bind) {
		return wrapped.collect(ancestors,reference,
				all,bind);
	}

	@Override
	public boolean isCertified() {
		return (boolean) wrapped.isCertified();
	}

	@Override
	public void visit(final RuleFilter2 visitor) {
		wrapped.visit(visitor);
	}

	@Override
	public void accept(final AccessFlag visitor) {
		wrapped.accept(visitor);
	}

	@Override
	public RuleFilter2 getVisitState() {
		return wrapped.getVisitState();
	}

	@Override
	public Report getBounds() {
		return wrapped.getBounds();
	}

	@Override
	public Base getImportance() {
		return wrapped.getImportance();
	}

	@Override
	public boolean isReady() {
		return wrapped.isReady();
	}

	@Override
	public boolean isEnabled() {
		return wrapped.isEnabled();
	}

	@Override
	public String getIdentifier() {
		return wrapped.getIdentifier();
	}

	Node2 getWrapped() {
		return wrapped;
	}

	@Override
	public Cell2 lookupResult(final BaseEvaluator ev, final TreeNode4 nt) {
		return getWrapped().lookupResult(ev, nt);
	}

	@Override
	public Cell2 lookupAt(final TreeNode5 tree, final TreeNode4 nt, final BaseEvaluator ev) {
		return getWrapped().lookupAt(tree, nt, ev);
	}

	@Override
	public double measure(final BaseEvaluator ev, final TreeNode4 nt1, final TreeNode4 nt2) {
		return getWrapped().measure(ev, nt1, nt2);
	}

	@Override
	public Info createModel() {
		return getWrapped().createModel();
	}

	@Override
	public boolean accepts(final Asset x) {
		return getWrapped().accepts(x);
	}

	@Override
	public double scoreWith(double weight, final Candidate x) {
		return getWrapped().scoreWith(weight, x);
	}

	@Override
	public void setSpan(final int value) {

	}

	@Override
	HostPatternSet getBinding() {
		return getWrapped().getBinding();
	}

	@Override
	public HostPatternSet getDefaultBinding() {
		return getWrapped().getDefaultBinding();
	}

	@Override
	public DocKind getNode() {
		return DocKind.VRerefence;
	}

	@Override
	public void setNode(final DocKind v) {
		AppLog.printPair(messages4[4], v);
	}

	@Override
	public Topic getRegistry() {
		return getDelegate().getRegistry();
	}

	@Override
	public void apply(final ItemStateTracker x,
					   final TreeNode5 tree, final boolean prune) {
		getWrapped().apply(x, tree, prune);
	}

	@Override
	public void write(final CompactMarkupWriter doc, final String name) { }

	@Override
	public void loadFrom(final CompactMarkupWriter doc, final String tag) { }

	public Node2 getInner() {
		return wrapped;
	}

	@Override
	public void applyStyle(final Category3 styler) {}

}
