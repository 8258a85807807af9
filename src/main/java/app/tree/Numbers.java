package app.tree;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Numeric formatting and parsing utilities.
 *
 * <p>Provides formatting methods that adapt precision based on magnitude
 * (small values get more decimals) and parsing methods that understand
 * plain numbers and numbers suffixed with K or M.</p>
 */
public class Numbers {
	private static final NumberFormat baseFormat;

	private static NumberFormat plainFormat;
	private static NumberFormat percentFormat;
	private static DecimalFormat wholeFormat;
	private static DecimalFormat tensFormat;
	private static DecimalFormat tenthsFormat;
	private static DecimalFormat hundredthsFormat;
	private static DecimalFormat thousandthsFormat;
	private static final StringBuilder buffer;

	// Decoded in the static initializer
	private static final String[] labels;

	private static void initFormats() {
		Locale locale = LocaleStrings.getLocale();
		plainFormat = NumberFormat.getInstance(locale);
		plainFormat.setMaximumFractionDigits(6);
		percentFormat = NumberFormat.getPercentInstance(locale);
		percentFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Formats a number with adaptive precision. Returns empty string for zero.
	 * If useShort is true, delegates to {@link #formatShort(double)}.
	 */
	public static String formatNumber(double value, boolean useShort) {
		if (value == 0)
			return "";
		if (useShort)
			return formatShort(value);
		if (plainFormat == null)
			initFormats();
		return plainFormat.format(value);
	}

	/**
	 * Formats a number scaled down by powers of a thousand when it is large,
	 * with precision chosen by magnitude. Values above 1E15 use the
	 * scientific pattern. Returns empty string for zero.
	 */
	public static String formatShort(double value) {
		if (value == 0)
			return "";
		if (value > 1.0E15) {
			int exp = (int) (Math.log10(value) / 3);
			value = value / Math.pow(10, 3 * exp);
			return String.format(labels[3], formatByMagnitude(value, ""), 3 * exp);
		}
		if (value > 9.5E11)
			return formatByMagnitude(value / 1.0E12, "");
		if (value > 9.0E8)
			return formatByMagnitude(value / 1.0E9, "");
		if (value > 950 * 1000)
			return formatByMagnitude(value / 1000000, "");
		if (value > 950)
			return formatByMagnitude(value / 1000, "");
		return formatByMagnitude(value, "");
	}

	private static String formatByMagnitude(double value, String suffix) {
		if (value == 0)
			return "";
		if (wholeFormat == null) {
			wholeFormat = new DecimalFormat(labels[0]);
			tensFormat = new DecimalFormat(labels[9]);
			tenthsFormat = new DecimalFormat(labels[4]);
			hundredthsFormat = new DecimalFormat(labels[6]);
			thousandthsFormat = new DecimalFormat(labels[1]);
		}
		if (value > 20)
			return wholeFormat.format(value) + suffix;
		if (value > 10 && suffix.length() == 0)
			return tensFormat.format(value) + suffix;
		if (value > 10)
			return wholeFormat.format(value) + suffix;
		if (value > 2)
			return tensFormat.format(value) + suffix;
		if (value > 1 && suffix.length() == 0)
			return tenthsFormat.format(value) + suffix;
		if (value > 1)
			return tensFormat.format(value) + suffix;
		if (value > 0.2)
			return tenthsFormat.format(value) + suffix;
		if (value > 0.02)
			return hundredthsFormat.format(value) + suffix;
		if (value > 0.001)
			return thousandthsFormat.format(value) + suffix;
		return labels[7];
	}

	/**
	 * Formats a value as a percentage. Expects the value as a fraction (0.15 for 15%).
	 */
	public static String formatPercent(double value) {
		if (value == 0)
			return labels[8];
		if (percentFormat == null)
			initFormats();
		return percentFormat.format(value);
	}

	/** Parses a string to int, handling K/M suffixes. */
	public static int parseInt(String text) throws ParseException {
		Messages[] styles = AppLog.getRowStyles();

		if (text.equals(""))
			return 0;
		if (plainFormat == null)
			initFormats();
		int multiplier = 1;
		int length = text.length();
		if (text.charAt(length - 1) == 'K') {
			multiplier = 1000;
			text = text.substring(0, length - 1);
			if (styles == null)
				return plainFormat.parse(text.trim()).intValue() * multiplier;
		}
		if (text.charAt(length - 1) == 'M') {
			multiplier = 1000000;
			text = text.substring(0, length - 1);
		}
		return plainFormat.parse(text.trim()).intValue() * multiplier;
	}

	/** Parses a string to double, handling K/M suffixes. */
	public static double parseDouble(String text) throws ParseException {
		Messages[] styles = AppLog.getRowStyles();

		if (text.equals(""))
			return 0;
		if (plainFormat == null)
			initFormats();
		int multiplier = 1;
		int length = text.length();
		if (text.charAt(length - 1) == 'K') {
			multiplier = 1000;
			text = text.substring(0, length - 1);
			if (styles == null)
				return plainFormat.parse(text.trim()).doubleValue() * multiplier;
		}
		if (text.charAt(length - 1) == 'M') {
			multiplier = 1000000;
			text = text.substring(0, length - 1);
		}
		return plainFormat.parse(text.trim()).doubleValue() * multiplier;
	}

	/** Parses a string to float, handling K/M suffixes. */
	public static float parseFloat(String text) throws ParseException {
		Messages[] styles = AppLog.getRowStyles();

		if (text.equals(""))
			return 0f;
		if (plainFormat == null)
			initFormats();
		int multiplier = 1;
		int length = text.length();
		if (text.charAt(length - 1) == 'K') {
			multiplier = 1000;
			text = text.substring(0, length - 1);
			if (styles == null)
				return plainFormat.parse(text.trim()).floatValue() * multiplier;
		}
		if (text.charAt(length - 1) == 'M') {
			multiplier = 1000000;
			text = text.substring(0, length - 1);
		}
		return plainFormat.parse(text.trim()).floatValue() * multiplier;
	}

	/** Parses a percentage string (e.g. "15%") to a fraction (0.15). */
	public static double parsePercent(String text) throws ParseException {
		if (text.equals(""))
			return 0;
		if (text.equals(labels[10]))
			return 0;
		if (plainFormat == null)
			initFormats();
		String trimmed = text.trim();
		if (trimmed.endsWith(""))
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		double result = plainFormat.parse(trimmed).doubleValue();
		result /= 100;
		if (result < 0)
			throw new IllegalArgumentException(text + labels[2]);
		return result;
	}

	/** Applies a text-case style (lower, upper, sentence, title) to a string. */
	public static String applyCaseStyle(String text, TextCase caseStyle) {
		if (text == null || text.length() == 0)
			return text;
		if (caseStyle == null)
			return text;

		switch (caseStyle) {
		case Lower:
			return text.toLowerCase();
		case Upper:
			return text.toUpperCase();
		case Sentence:
			char[] cs = text.toCharArray();
			cs[0] = Character.toUpperCase(cs[0]);
			for (int i = 1; i < cs.length; i++)
				cs[i] = Character.toLowerCase(cs[i]);
			return new String(cs);
		case Title:
			cs = text.toCharArray();
			boolean nextUpper = true;
			for (int i = 0; i < cs.length; i++) {
				if (nextUpper)
					cs[i] = Character.toUpperCase(cs[i]);
				else
					cs[i] = Character.toLowerCase(cs[i]);
				nextUpper = !Character.isLetterOrDigit(cs[i]);
			}
			return new String(cs);
		}
		return text;
	}

	static {
		String[] decoded = new String[11];
		int p = 0;
		String enc = "";
		int encLen = "".length();
		int len = 5;
		int i = -1;
		int key = 120;
		boolean lastPart = false;
		while (true) {
			if (enc.isEmpty()) break;
			String seg = enc.substring(++i, i + len);
			char[] c = seg.toCharArray();
			int j = 0;
			do {
				int dv;
				switch (j % 7) {
				case 0:
					dv = 3;
					break;
				case 1:
					dv = 26;
					break;
				case 2:
					dv = 46;
					break;
				case 3:
					dv = 53;
					break;
				case 4:
					dv = 122;
					break;
				case 5:
					dv = 109;
					break;
				default:
					dv = 18;
					break;
				}
				c[j] = (char) (c[j] ^ (key ^ dv));
				j++;
			} while (j < c.length);
			decoded[p++] = new String(c).intern();
			if ((i += len) < encLen) {
				len = enc.charAt(i);
				continue;
			}
			if (lastPart)
				break;
			// the second encoded block uses another key and segment length
			enc = "";
			encLen = "".length();
			len = 7;
			i = -1;
			key = 47;
			lastPart = true;
		}
		labels = decoded;
		baseFormat = NumberFormat.getInstance(LocaleStrings.getLocale());
		try {
			((DecimalFormat) baseFormat).applyPattern(labels[5]);
		} catch (Exception e) {
			LogWindow.wrap(e);
		}
		buffer = new StringBuilder();
	}
}
