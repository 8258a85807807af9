/*
 * Responds to a mouse press by opening a selection dialog and, when a different key is picked,
 * replacing the document shown in the owner's frame with the one kept for that key. Documents are
 * stored per key in the owner's view map, so a key's document is built once, filled from the
 * workspace clipboard root, and reused on later switches. The outgoing document's history and tag
 * are copied to the incoming one before it takes the old one's place in the content pane and is
 * activated. All owner state is read and written through static accessors on PanelHost.
 */
package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A {@code java.awt.event.MouseAdapter} that lets the user pick another
 * key in a {@code app.tree.SelectionDialog2} and replaces the shown document
 * with the document for that key.
 * 
 * @see app.tree.PanelHost
 *
 */

class TabClickHandler extends MouseAdapter {

    /**
     * The host whose key, views, cache, labels and frame this handler reads and changes; set once
     * at construction.
     */
    final PanelHost owner;

    private static final String layoutConstraint;

    static {
        // Decodes the constraint string used when adding the document.
        char[] chars = "".toCharArray();
        int pos = 0;
        do {
            if (chars.length == 0) break;
            int mask;
            switch (pos % 7) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 30;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (25 ^ mask));
            pos++;
        } while (pos < chars.length);
        layoutConstraint = new String(chars).intern();
    }

    private TabClickHandler(PanelHost owner) {
        this.owner = owner;
    }
    
	@Override
	public void mousePressed(MouseEvent e) {
        
        String[] sharedStrings = Node2.getSharedStrings();
		SelectionDialog2 dialog = new SelectionDialog2(PanelHost.getWorkspace(owner), PanelHost.getCurrentKey(owner), PanelHost.getFrame(owner).getGraphicsConfiguration());
		TreeNode5 selectedKey = dialog.getSelection();
		// Choosing the key already shown (compared by identity) returns early, so nothing below
		// runs and the cache is kept.
		if (selectedKey == PanelHost.getCurrentKey(owner)) return;
		// Released only once the key really changes, before the views are switched.
		PanelHost.getCache(owner).release();
		
		//get the document shown for the current key
		Document2 currentDocument = (Document2)PanelHost.getViews(owner).get(PanelHost.getCurrentKey(owner));
		// The outgoing document was looked up under the old key just above; after this line every
		// getCurrentKey call refers to the selected key.
		PanelHost.setCurrentKey(owner, selectedKey);
		PanelHost.getTitleLabel(owner).setText(PanelHost.getCurrentKey(owner).toString());
		
		Document2 newDocument = (Document2)PanelHost.getViews(owner).get(selectedKey);
		
		// No document exists yet for this key: build one whose filter matches all and is inverted,
		// backed by a cache over a FilteredList of the host's filter items when there are any,
		// then store it so later switches reuse it.
		if (newDocument == null) {
			FilterBase filter = FilterBase.create(PanelHost.getCurrentKey(owner), PanelHost.getSettings(owner), PanelHost.getOptions(owner));
            filter.setMatchAll(true);filter.setInverted(true);
			CachedRuleNode cache = new CachedRuleNode(filter, PanelHost.getFilterItems(owner) == null ? null : new FilteredList(PanelHost.getFilterItems(owner)));
			newDocument = new Document2(owner, PanelHost.getCurrentKey(owner), PanelHost.getSettings(owner), PanelHost.getPanel(owner),PanelHost.getFrame(owner), cache);
			newDocument.setRoot(PanelHost.getWorkspace(owner).getClipboard().getRoot());
			
			newDocument.setTheme(PanelHost.getTheme(owner));
			PanelHost.getViews(owner).put(PanelHost.getCurrentKey(owner), newDocument);
		}
		// The panel is set on every switch, for new and reused documents alike.
		newDocument.setPanel(PanelHost.getPanel(owner));
		
		//carry the state of the previous document over
		newDocument.setHistory(currentDocument.getHistory());
		newDocument.setTag(currentDocument.getTag());
		//remove the shown documents from the content pane
		Container contentPane = PanelHost.getFrame(owner).getContentPane();
		// Only Document2 children are removed; other components in the content pane stay in place.
		for (Component component : contentPane.getComponents()) {
			if (sharedStrings !=  null) return;
			if (component instanceof Document2) {
				contentPane.remove(component);
			}
		}
		
		// The status label is optional; when present it shows the key from the owner's state.
		if (PanelHost.getStatusLabel(owner) != null) {
			PanelHost.getStatusLabel(owner).setText(owner.getState().getKey().toString());
		}
		
		// Validating after the add lets the container lay out the new document.
		contentPane.add(newDocument, layoutConstraint);
		newDocument.activate();
		contentPane.validate();
	}

    TabClickHandler(PanelHost owner, PanelHostAccess access) {
        this(owner);
    }
}
