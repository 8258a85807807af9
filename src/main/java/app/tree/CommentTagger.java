/*
 * Creates, edits and deletes tag groups in a document tree, and passes the user's answer back to
 * the editor. attach does one of two things. For a marked tag it opens a RuleEditorDialog on that
 * tag. Otherwise it creates a new numbered sibling (pendingTag) and opens the dialog on that. The
 * dialog reports through accept, which inserts pendingTag after the attached tag, refreshes the
 * editor and forwards the code to the saved listener. The static join/set helpers turn a node's
 * labels, tags and aliases into space-separated strings and back, and createTag chains them with
 * buildComment and addFamilyLinks.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class CommentTagger implements IndexCallback {
	private final BaseEvaluator editor;
	/**
	 * Tag given to the last attach call; accept inserts pendingTag directly after it.
	 */
	private GroupNode2 tag;
	/**
	 * Set by attach when it builds a new sibling; accept inserts it only when it is non-null.
	 */
	private GroupNode2 pendingTag;
	/**
	 * Receives the dialog result after this tagger has handled it; may be null.
	 */
	private IndexCallback listener;
	private static final String[] strings;
	
	// Decodes the string table: two segments of length-prefixed chunks, each char XOR-ed with a key and a 7-entry mask
	static {
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; after each chunk the next char of the data is read as the
		// following chunk's length.
		char chunkLength = 13;
		int offset = -1;
		int key = 23;
		boolean secondPart = false;
		
		while (true) {
			if (data.isEmpty()) break;
			offset++;
			
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			
			int index = 0;
			
			do {
				int mask;
				
				switch (index % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 88;
					break;
				case 4:
					mask = 51;
					break;
				case 5:
					mask = 8;
					break;
				default:
					mask = 28;
					break;
				}
				
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				
				index++;
			} while (index < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			offset += chunkLength;
			
			if (offset < dataLength) {
				chunkLength = data.charAt(offset);
				
				continue;
			}
			
			if (secondPart) {
				break;
			}
			
			data = "";
			
			dataLength = "".length();
			
			chunkLength = 3;
			
			offset = -1;
			
			key = 32;
			
			secondPart = true;
		}
		
		strings = decoded;
	}
	
	public CommentTagger(BaseEvaluator editor) {
		this.editor = editor;
	}
	
	/**
	 * Returns null for a null or empty identifier, and also when any step throws, after logging
	 * the error. The steps run in a fixed order. Flags, refs and aliases are set before
	 * buildComment, which reads the labels and tags. addFamilyLinks runs last because it reads the
	 * aliases.
	 */
	public static GroupNode2 createTag(Topic parent, String identifier, String name, String notes, String refs, String members) {
		try {
			if (identifier != null && !identifier.isEmpty()) {
				GroupNode2 tag = new GroupNode2(parent, identifier, DocKind.Control);
				
				tag.setName(name);
				
				tag.mark();
				
				setFlags(tag, notes);
				
				setRefs(tag, refs);
				
				setLinks(tag, members);
				
				buildComment(tag);
				
				addFamilyLinks(tag);
				
				return tag;
			}
			
			return null;
		} catch (Exception x) {
			AppLog.printError(x);
		}
		
		return null;
	}
	
	/**
	 * Returns the identifier of the sibling just before item in its parent's delegate list. For
	 * the first child the index is -1, so get throws and the parent's identifier is returned
	 * instead.
	 */
	public static String findPreviousName(Node2 item) {
		try {
			List<Node2> children = item.getParent().getDelegate().getChildNodes();
			
			Node2 parent = children.get(children.indexOf(item) - 1);
			
			return parent.getIdentifier();
		} catch (Exception x) { return item.getParent().getIdentifier(); }
	}
	
	public void attach(GroupNode2 tag, IndexCallback onSave, GraphicsConfiguration configuration) {
		this.tag = tag;
		
		this.listener = onSave;
		
		if (tag == null) {
			return;
		}
		
		Topic parent = tag.getRegistry();
		
		// A marked tag is edited in place, with its parent's delegate as context, and no new tag
		// is created.
		if (tag.isMarked()) {
			new RuleEditorDialog(this.editor, tag.getParent().getDelegate(), tag, this, "", configuration);
			
			return;
		}
		
		// Tries suffixes 1, 2, 3… on the tag text until the registry has no child with that
		// identifier. For example, with text "rule" and existing rule1 and rule2, the new tag is
		// rule3. The loop ends only by returning.
		for (int i = 1;; i++) {
			String identifier = tag.getText() + "" + i;
			
			if (parent.getChild(identifier) == null) {
				this.pendingTag = createTag(parent, identifier, Messages.translate(strings[6]), null, null, null);
				
				if (this.pendingTag == null) { return; }
				
				// The new sibling copies the visit state of the tag it will follow.
				this.pendingTag.setVisitState(tag.getVisitState());
				
				new RuleEditorDialog(this.editor, tag, this.pendingTag, this, "", configuration);
				
				return;
			}
		}
	}
	
	/**
	 * Returns false for a null item, for any answer other than OK, or if any step throws; the
	 * editor is refreshed only after a confirmed delete.
	 */
	public boolean confirmDelete(TreeItem item, GraphicsConfiguration configuration) {
		if (item == null) { return false; }
		
		JFrame frame = Messages.getFrame(configuration);
		
		try {
			String s = String.format(strings[1], Messages.translate(strings[2]), item);
			
			if (JOptionPane.showConfirmDialog(frame, s, Messages.translate(strings[3]),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, EditionConfig.getAppIcon()) != JOptionPane.OK_OPTION) {
				return false;
			}
			
			// The item's group is removed first, and only if marked; then the item itself is
			// removed if it is a field element.
			if (item.getDelegate() != null) { removeChildTags(item.getDelegate()); }
			
			if (item instanceof FieldElement) { removeTag((FieldElement) item); }
			
			this.editor.refresh();
			
			return true;
		} catch (Exception x) {
			return false;
		}
	}
	
	private void removeChildTags(GroupNode2 tag) {
		try {
			if (!tag.isMarked()) {
				return;
			}
			
			// Children are gathered into a separate list first, so deleteChild is never called
			// while getChildNodes is being iterated.
			List<FieldElement> tags = new ArrayList<>();
			
			for (Node2 element : tag.getChildNodes()) {
				if (element instanceof FieldElement) { tags.add((FieldElement) element); }
			}
			
			for (FieldElement element : tags) {
				removeTag(element);
			}
			
			tag.getParent().getDelegate().deleteChild(tag);
		} catch (Exception x) {
			AppLog.printError(x);
		}
	}
	
	private void removeTag(FieldElement element) {
		try {
			GroupNode2 tag = element.getParent().getDelegate();
			
			if (!tag.isMarked()) {
				return;
			}
			
			tag.deleteChild(element);
			
			// The element's view is also dropped from the group's aliases, so addFamilyLinks will
			// not add it back.
			tag.getAliases().remove(element.getNodeView());
		} catch (Exception x) {
			AppLog.printError(x);
		}
	}
	
	@Override
	public void accept(int code) {
		// NO_OPTION discards the edit: nothing is inserted, the editor is not refreshed and the
		// listener is not called.
		if (code == JOptionPane.NO_OPTION) { return; }
		
		if (this.pendingTag != null) {
			this.tag.insertAfter(this.pendingTag);
		}
		
		this.editor.refresh();
		
		if (this.listener != null) { this.listener.accept(code); }
	}
	
	/**
	 * Returns null when there are no labels. Otherwise it returns each primary name followed by a
	 * space, so the result ends with a space, in the set's iteration order.
	 */
	public static String joinFlags(Node2 source) {
		Set<NameNode2> flags = source.getLabels();
		
		if (flags == null || flags.isEmpty()) {
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		
		for (NameNode2 view : flags) {
			builder.append(view.getPrimaryName()).append(' ');
		}
		
		return builder.toString();
	}
	
	public static void setFlags(Node2 target, String flags) {
		if (target == null) { return; }
		
		if (flags == null || flags.isEmpty()) {
			target.setLabels((Set<NameNode2>) null);
		}
		
		// Tokens that Lookup cannot resolve are dropped silently, and duplicate matches collapse
		// in the HashSet.
		Set<NameNode2> views = new HashSet<>();
		
		for (String item : Splitter.split(flags)) {
			NameNode2 view = Lookup.findFlag(item);
			
			if (view != null) { views.add(view); }
		}
		
		target.setLabels(views);
	}
	
	public static String joinRefs(Node2 source) {
		Set<AbstractItem> refs = source.getTags();
		
		if (refs == null || refs.isEmpty()) {
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		
		for (AbstractItem view : refs) {
			builder.append(view.getName()).append(' ');
		}
		
		return builder.toString();
	}
	
	public static void setRefs(Node2 target, String refs) {
		if (target == null) { return; }
		
		if (refs == null || refs.isEmpty()) {
			target.setTags((Set<AbstractItem>) null);
		}
		
		Set<AbstractItem> views = new HashSet<>();
		
		for (String item : Splitter.split(refs)) {
			Asset view = Lookup.findAsset(item);
			
			if (view != null) { views.add(view); }
		}
		
		target.setTags(views);
	}
	
	public static String joinLinks(Node2 source) {
		Set<TreeNode3> links = source.getAliases();
		
		if (links == null || links.isEmpty()) {
			return null;
		}
		
		StringBuilder builder = new StringBuilder();
		
		for (TreeNode3 view : links) {
			builder.append(view.getIdentifier()).append(' ');
		}
		
		return builder.toString();
	}
	
	public static void setLinks(Node2 target, String links) {
		if (target == null) { return; }
		
		if (links == null || links.isEmpty()) {
			target.setAliases((Set<TreeNode3>) null);
		}
		
		Set<TreeNode3> views = new HashSet<>();
		
		for (String item : Splitter.split(links)) {
			TreeNode3 view = Lookup.findReference(item);
			
			if (view != null) { views.add(view); }
		}
		
		target.setAliases(views);
	}
	
	/**
	 * Builds a markup string from the labels and tags, parses it and stores the first selected
	 * element as the target's style. A MarkupException leaves the style unchanged.
	 */
	public static void buildComment(GroupNode2 target) {
		try {
		Set<NameNode2> flags = target.getLabels();
		Set<AbstractItem> refs = target.getTags();
		StringBuilder builder = new StringBuilder();
		
		// The outer prefix here and the suffix below are added only when both labels and tags are
		// present.
		if (!flags.isEmpty() && !refs.isEmpty()) { builder.append(strings[4]); }
		if (!flags.isEmpty()) { builder.append(strings[0]);
			for (NameNode2 view : flags) { builder.append(view.getPrimaryName()).append(' '); }
			builder.append(strings[9]);
		}
		if (!refs.isEmpty()) { builder.append(strings[7]);
			// Tags are written in AssetCatalog.getFlatList order rather than set order, and a tag
			// missing from that list is left out.
			for (Asset view : AssetCatalog.getFlatList()) {
				if (refs.contains(view)) { builder.append(view.getName()).append(' '); }
			}
			builder.append(strings[5]);
		}
		if (!flags.isEmpty() && !refs.isEmpty()) { builder.append(strings[8]); }
		
		target.setStyle(Info.from(Selector.parseFirst(HtmlParser.parse(builder.toString()))));
		} catch (MarkupException ignored) { }
	}
	
	/**
	 * Adds a FieldElement child for each default-set item that is among source's aliases and is
	 * not already some child's view.
	 */
	public static void addFamilyLinks(Node2 source) {
		Set<TreeNode3> present = new HashSet<>();
		
		for (Node2 child : source.getChildNodes()) {
			TreeNode3 childView = child.getNodeView();
			
			if (childView != null) { present.add(childView); }
		}
		
		Set<TreeNode3> links = source.getAliases();
		
		for (TreeNode3 view : AppRegistry.getDefaultSet().getItems()) {
			if (!links.contains(view) || present.contains(view)) { continue; }
			
			// The identifier is the source identifier plus the child count at that moment. For
			// example, source "g" with 2 children yields g2.
			String identifier = source.getIdentifier() + "" + source.getChildNodes().size();
			
			source.adopt(new FieldElement(source.getRegistry(), identifier, view));
		}
	}
}
