/*
 * Handles hyperlink clicks in a help pane whose HTML is rebuilt from a template through
 * HelpWindow. An activated link that starts with the prefix, and whose remainder is found in the
 * owner's document, flips a boolean setting. Any other activated link opens an editor dialog, and
 * when the user confirms, the typed text is stored as that link's setting value. Either change
 * re-renders the pane and then restores the caret position captured beforehand.
 */
package app.tree;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class LinkClickListener implements HyperlinkListener {

    private final JEditorPane pane;
    private final String template;
    final HelpWindow owner;

    private static final String linkPrefix;

    // decodes the link prefix
    static {
        char[] cv = "".toCharArray();
        int j = 0;
        do {
            if (cv.length == 0) break;
            int key;
            switch (j % 7) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 49;
                    break;
                case 4:
                    key = 117;
                    break;
                case 5:
                    key = 60;
                    break;
                default:
                    key = 5;
                    break;
            }
            cv[j] = (char) (cv[j] ^ (17 ^ key));
            j++;
        } while (j < cv.length);
        linkPrefix = new String(cv).intern();
    }

    LinkClickListener(HelpWindow owner, JEditorPane pane, String template) {
        this.owner = owner;
        this.pane = pane;
        this.template = template;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Entered and exited events from hovering fall through here, so only clicks change
        // settings.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }

        try {
            String link = e.getDescription();
            // The caret is captured before setText, because re-rendering resets it and the view
            // would jump.
            int scrollPos = pane.getCaretPosition();

            if (link.startsWith(linkPrefix)) {
                // The first two characters are dropped, and a key missing from the document goes
                // on to the editor below in this stripped form.
                link = link.substring(2);
                if (HelpWindow.getDocument(owner).contains(link)) {
                    HelpWindow.getSettings(owner).setFlag(link, !HelpWindow.getSettings(owner).isFlag(link));
                    pane.setText(HelpWindow.getHtml(owner, template));
                    pane.setCaretPosition(scrollPos);
                    return;
                }
            }

            LinkEditor editor = new LinkEditor(owner, link);
            BorderedDialog dialog = new BorderedDialog(
                    HelpWindow.getDescription(owner), editor, Messages.titleFor(e));

            // Only a return of 0 counts as confirmation, and cancelling leaves the settings and
            // the pane untouched.
            if (dialog.show() == 0) {
                HelpWindow.getSettings(owner).setValue(link, editor.getText());
                pane.setText(HelpWindow.getHtml(owner, template));
                pane.setCaretPosition(scrollPos);
            }

        } catch (Exception ex) {
            // Any failure is passed to AppLog, so no exception escapes into the Swing event
            // dispatch.
            AppLog.wrap(ex);
        }
    }

}
