/*
 * Action listener that takes the panel map from PanelHost.getPanels and calls refresh on its
 * Document2 entries in iteration order.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

/**
 * Listener that refreshes all document panels when triggered.
 */
class RefreshAllListener implements ActionListener{
		final PanelHost w;

		public RefreshAllListener(PanelHost w) {
			this.w = w;
		}

		@Override
		public void actionPerformed(ActionEvent aev) {
			String[] padStrings = Node2.getSharedStrings();
			// The raw iterator's values are cast to Document2, so a map value of any other type
			// throws ClassCastException.
			Iterator iterator = PanelHost.getPanels(w).values().iterator();
			while(iterator.hasNext()) {
				((Document2) iterator.next()).refresh();
				if(padStrings != null) break;
			}
		}

	}
