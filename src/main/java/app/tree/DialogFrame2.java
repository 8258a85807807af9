/*
 * Opens a window that shows a DetailPanel for one tree item and row, with a toolbar holding a
 * button and, when showAll is set, an extras button. The window ignores the system close action
 * and leaves it to ExitListener, and the package-level static helpers let that listener and the
 * buttons reach the private frame, title, close and cancel logic. A normal close saves the panel's
 * entries first when extras are shown and passes showExtras to the callback. A cancel always
 * passes false. Both dispose the frame.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JToolBar;

public class DialogFrame2 {
	private final JFrame frame;
	private final String title;
	private final Consumer<Boolean> onClose;
	private final DetailPanel panel;
	private final boolean showExtras;

	public DialogFrame2(final Workspace tt, final TreeItem item, final int row, boolean showAll, final Consumer<Boolean> onClose,
			GraphicsConfiguration g) {
		title = tt.toString();
		this.showExtras = showAll;
		this.onClose = onClose;
		frame = Messages.createFrame(title, g);
		// Without this the default JFrame action would hide the window without running the
		// callback, so closing is left to the listener.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new ExitListener(this, null));
		Container content = frame.getContentPane();
		panel = new DetailPanel(tt, item, row, showAll);
		content.add(panel);
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		// The glue takes the free space, pushing the buttons added after it to the far end of the
		// toolbar.
		bar.add(Box.createHorizontalGlue());
		bar.add(new ToolbarButton(this));
		if (showAll)
			bar.add(new ExtrasButton(this));
		content.add(bar, toolbarPosition);
		// Sizing and registering happen before setVisible so the frame first appears at its final
		// size.
		WindowUtils.sizeFrame(frame);
		WindowUtils.registerFrame(frame);
		frame.setVisible(true);
	}

	private boolean canClose() {
		return false;
	}

	private void closeAndNotify() {
		// Entries are saved before the callback runs, so the callback sees the stored values.
		if (showExtras)
			panel.saveEntries();
		if (onClose != null) {
			// The callback gets showExtras, so a dialog opened without extras reports false even
			// on a normal close.
			onClose.accept(showExtras);
		}
		frame.dispose();
	}

	private void cancel() {
		if (onClose != null)
			onClose.accept(false);
		frame.dispose();
	}

	static void closeAndNotifyOf(DialogFrame2 dialog) {
		dialog.closeAndNotify();
	}

	static boolean canCloseOf(DialogFrame2 dialog) {
		return dialog.canClose();
	}

	static JFrame frameOf(DialogFrame2 dialog) {
		return dialog.frame;
	}

	static String titleOf(DialogFrame2 dialog) {
		return dialog.title;
	}

	static void cancelOf(DialogFrame2 dialog) {
		dialog.cancel();
	}

	private static final String toolbarPosition = enc("");

	// Decodes a string constant.
	private static String enc(String s) {
		char c[] = s.toCharArray();
		int i = 0;
		do {
			// The check sits inside the loop because the do-while body runs once before any length
			// test; without it an empty string would fail at c[0].
			if (s.isEmpty()) return s;
			int s2 = 65;
			switch (i % 7) {
			case 3:
				s2 ^= 9;
				break;
			case 2:
				s2 ^= 118;
				break;
			case 0:
				s2 ^= 100;
				break;
			case 4:
				s2 ^= 35;
				break;
			case 6:
				s2 ^= 27;
				break;
			case 5:
				s2 ^= 76;
				break;
			case 1:
				s2 ^= 45;
				break;
			}
			c[i] = (char) (c[i] ^ s2);
		} while (++i < c.length);
		return new String(c).intern();
	}
}
