/*
 * One log line with its severity; errors show red, warnings orange, every other level white.
 */
package app.tree;

import java.awt.Color;

class Diagnostic {
	final LogLevel severity;
	final String text;
	Diagnostic(LogLevel severity, String text) {
		this.severity = severity;
		this.text = text;
	}
	Color getColor() {
		return severity==LogLevel.ERROR ? Color.RED : severity==LogLevel.WARNING ? Color.ORANGE : Color.WHITE;
	}
}
