/*
 * Attaches a one-item popup menu holding a CopyAction to a text component, showing it at the
 * pointer on a right-button press and recording the position of every press in lastPoint. wordAt
 * cuts out the run of word characters around a text offset; whitespace, double quotes, commas and
 * brackets end a word. The static package accessors expose the component, the last point and this
 * lookup.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

public class TextPopupMouseAdapter extends MouseAdapter {
	private final JTextComponent component;
	private final JPopupMenu menu;
	private final boolean selectable;
	private Point lastPoint;
	
	public TextPopupMouseAdapter(JTextComponent component, boolean selectable) {
		this.component = component;
		this.selectable = selectable;
		menu = new JPopupMenu();
		menu.add(new CopyAction(this));
	}
	
	public void mousePressed(MouseEvent event) {
		// Stored before the button check, so left and middle presses also update it.
		lastPoint = event.getPoint();
		if (event.getButton() == MouseEvent.BUTTON3) {
			menu.show(component, event.getX(), event.getY());
		}
	}
	
	private String wordAt(JTextComponent comp, int pt) {
		String s = comp.getText();
		if (s == null || s.length() == 0) {
			return null;
		}
		// When isStrict() is true, a is the word's first index and b is one past its last; for
		// example, "foo bar" at offset 5 gives 4 and 7, so "bar". pt must be below the text
		// length, since wordStart reads charAt(pt), and a >= b means the offset sits on a
		// separator.
		int a = wordStart(s, pt);
		int b = wordEnd(s, pt);
		if (a >= b) {
			return null;
		}
		return s.substring(a, b);
	}

	private int wordStart(String s, int p) {
		boolean stay = WindowUtils.isStrict();

		// Walks left from p to the first non-word character; when isStrict() is false, it returns
		// after the first character, giving 1 for a word character and 0 otherwise.
		for (int i = p; i >= 0; i--) {
			boolean a;
			a = isWordChar(s.charAt(i));
			if (!(stay)) {
				return a ? 1 : 0;
			}
			if (!a) {
				return i + 1;
			}
		}
		return 0;
	}

	private int wordEnd(String s, int p) {
		boolean stay = WindowUtils.isStrict();

		// Walks right from p to the first non-word character; when isStrict() is false, it returns
		// 1 or 0 after the first character, as in wordStart.
		for (int i = p; i < s.length(); i++) {
			boolean a;
			a = isWordChar(s.charAt(i));
			if (!stay) {
				return a ? 1 : 0;
			}
			if (!a) {
				return i;
			}
		}
		return s.length();		
	}
	
	private boolean isWordChar(char c) {
		// Any character not listed here, including letters, digits, periods and single quotes,
		// counts as part of a word.
		if (Character.isWhitespace(c)) {
			return false;
		}
		if (c == '"') {
			return false;
		}
		if (c == ',') {
			return false;
		}
		if (c == '(') {
			return false;
		}
		if (c == ')') {
			return false;
		}
		if (c == '[') {
			return false;
		}
		if (c == ']') {
			return false;
		}
		if (c == '{') {
			return false;
		}
		if (c == '}') {
			return false;
		}
		if (c == '<') {
			return false;
		}
		if (c == '>') {
			return false;
		}
		return true;
	}	

	// Package-level access to the adapter's state
	static JTextComponent componentOf(TextPopupMouseAdapter adapter) {
		return adapter.component;
	}

	static Point lastPointOf(TextPopupMouseAdapter adapter) {
		return adapter.lastPoint;
	}

	static String lookupWord(TextPopupMouseAdapter adapter, JTextComponent comp, int pt) {
		return adapter.wordAt(comp, pt);
	}
}
