/*
 * Opens an editor dialog when a link in the detail panel is clicked, then re-renders the panel's
 * text if the edit is confirmed.
 */
package app.tree;

import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkActivationListener implements HyperlinkListener {
	final DetailPanel detailPanel;

	private HyperlinkActivationListener(DetailPanel detailPanel) {
		this.detailPanel = detailPanel;
	}

	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
			return;
		try {
			// The link description holds an index into the panel's entry list; a non-numeric or
			// out-of-range value throws and is logged below.
			int k = Integer.parseInt(e.getDescription());
			BorderedDialog dlg;
			ResultEntry res = DetailPanel.entriesOf(detailPanel).get(k);
			// The caret is saved so the view returns to the same place after the text is rebuilt.
			int c = DetailPanel.textPaneOf(detailPanel).getCaretPosition();
			ResultEntryEditor swap = new ResultEntryEditor(detailPanel, res);
			String title = DetailPanel.ownerOf(detailPanel).getName2();
			dlg = new BorderedDialog(title, new JScrollPane(swap), Messages.iconFor(e));
			// Only a result of 0 writes the edited text back; any other result discards it.
			if (dlg.show() == 0) {
				res.setText(swap.getText());
				DetailPanel.textPaneOf(detailPanel).setText(DetailPanel.textOf(detailPanel));
				DetailPanel.textPaneOf(detailPanel).setCaretPosition(c);
			}
		} catch (Exception ex) {
			AppLog.wrap(ex);
		}
	}

	/**
	 * This delegates to the private constructor and ignores the marker argument.
	 */
	HyperlinkActivationListener(DetailPanel detailpanel, AccessMarker accessmarker) {
		this(detailpanel);
	}
}
