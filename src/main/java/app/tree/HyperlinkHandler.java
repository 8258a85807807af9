/*
 * Reacts to hyperlink events only when a link is activated, passing the link's URL text and the
 * owner node's string form to Browser.openUri.
 */
package app.tree;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkHandler implements HyperlinkListener {

    final TreeNode3 owner;

    HyperlinkHandler(final TreeNode3 owner) {
        this.owner = owner;
    }

    @Override
    public void hyperlinkUpdate(final HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            Browser.openUri(event.getURL().toString(), owner.toString());
    }
}
