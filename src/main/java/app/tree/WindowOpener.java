/*
 * Opens a window for a list of items; the static open builds a one-use instance and calls
 * openWindow.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.List;

public class WindowOpener {
	private final Workspace host;
	private final List<Item> items;
	private final Topic model;
	private final IndexCallback settings;
	private final String title;

	private WindowOpener(Workspace host, List<Item> items, Topic model, IndexCallback settings, String title) {
		this.host = host;
		this.items = items;
		this.model = model;
		this.settings = settings;
		this.title = title;
	}

	public static void open(Workspace host, List<Item> items, Topic model, IndexCallback settings, String title,
			GraphicsConfiguration gc) {
		new WindowOpener(host, items, model, settings, title).openWindow(gc);
	}

	/**
	 * With no model, a KeyWindow is built, and the method returns unless WindowUtils.isEnabled()
	 * is true, in which case a PanelHost is built too. With a model, only the PanelHost is built.
	 */
	private void openWindow(GraphicsConfiguration gc) {
		boolean cond = WindowUtils.isEnabled();
		if (this.model == null) {
			new KeyWindow(this.host, this.items, this.settings, this.title, gc);
			if (!cond)
				return;
		}
		new PanelHost(this.host, this.model, this.items, this.settings, this.title, gc);
	}
}
