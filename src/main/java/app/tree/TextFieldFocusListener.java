/*
 * When the editor's text area loses focus, copies its text into the selected entry and remembers
 * it as lastText.
 */
package app.tree;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

class TextFieldFocusListener extends FocusAdapter {
	final EntryEditor editor;

	TextFieldFocusListener(EntryEditor editor) {
		this.editor = editor;
	}

	public void focusLost(FocusEvent e) {
		// With no selected entry, the lost focus changes nothing.
		if (EntryEditor.getSelectedEntry(editor) == null)
			return;
		String text = EntryEditor.getTextArea(editor).getText();
		// Text unchanged since the last focus loss is logged as a pair of constant strings, but
		// the entry is still updated.
		if (Objects.equals(text, editor.lastText))
			AppLog.printPair(strings[0], (Object) strings[1]);
		// lastText is updated first, so the next comparison is against this text.
		editor.lastText = text;
		EntryEditor.getSelectedEntry(editor).setText(text);
	}

	private static final String strings[];
	// Decodes the string constants; each segment's length precedes it.
	static {
		String all = "";
		String parts[] = new String[2];
		int n = 0;
		int total = all.length();
		char seg = '(';
		int pos = -1;
		while (true) {
			if (all.isEmpty()) break;
			pos++;
			char c[] = all.substring(pos, pos + seg).toCharArray();
			int i = 0;
			do {
				int s2 = 103;
				switch (i % 7) {
				case 0:
					s2 ^= 22;
					break;
				case 5:
					s2 ^= 36;
					break;
				case 4:
					s2 ^= 1;
					break;
				case 3:
					s2 ^= 79;
					break;
				case 1:
					s2 ^= 100;
					break;
				case 2:
					s2 ^= 5;
					break;
				case 6:
					s2 ^= 43;
					break;
				}
				// Each character is XORed with 103 mixed with one of seven values picked by its
				// index modulo 7.
				c[i] = (char) (c[i] ^ s2);
			} while (++i < c.length);
			parts[n++] = new String(c).intern();
			if ((pos += seg) < total) {
				seg = all.charAt(pos);
				continue;
			}
			break;
		}
		strings = parts;
	}
}
