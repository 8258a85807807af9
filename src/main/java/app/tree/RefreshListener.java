package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listener that triggers a panel refresh on change and item events.
 */
class RefreshListener implements ChangeListener, ItemListener{
		final PanelHost w;

		RefreshListener(PanelHost panelHost){
			this.w = panelHost;
		}

		@Override
		public void stateChanged(ChangeEvent e) {
			PanelHost.refreshPanel(w);
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			PanelHost.refreshPanel(w);
		}

	}
