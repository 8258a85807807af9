/*
 * Maps a quantity to a display color and builds one text label per color.
 */
package app.tree;

import java.awt.Color;

public class Palette {
	private static final Color[] colors;
	private static final String[] labels;

	/**
	 * An empty quantity gets Messages.blankColor and zero gets white. Otherwise the integer part
	 * is halved and clamped to the six colors: 7 gives index 3 (yellow), 20 clamps to 5 (red), and
	 * -3 gives -1, clamped to 0 (white).
	 */
	public static Color colorFor(Quantity amount) {
		if (Quantity.isEmptyQuantity(amount)) {
			return Messages.blankColor;
		}
		if (amount.getDoubleValue() == 0.0) {
			return Color.WHITE;
		}
		int idx = amount.getIntPart() / 2;
		return colors[Math.max(0, Math.min(idx, colors.length - 1))];
	}

	static Color[] getColors() {
		return colors;
	}

	// Decodes the label prefix, then builds one label per color.
	static {
		char[] dataArr = ("").toCharArray();
		int pos = 0;
		int key = 115;
		do {
			if (dataArr.length == 0) break;
			dataArr[pos] ^= (key ^ (pos % 7 == 0 ? 56 : pos % 7 == 1 ? 83 : pos % 7 == 2 ? 35
					: pos % 7 == 3 ? 75 : pos % 7 == 4 ? 127 : pos % 7 == 5 ? 72 : 105));
			pos++;
		} while (pos < dataArr.length);
		String code = new String(dataArr).intern();
		colors = new Color[] { Color.WHITE, new Color(97, 255, 97), new Color(0, 255, 255), Color.YELLOW,
				new Color(255, 150, 150), Color.RED };
		labels = new String[colors.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = Messages.text(code + i);
		}
	}
}
