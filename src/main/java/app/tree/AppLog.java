package app.tree;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Static logging helpers.  Output goes to a log file named after the
 * current date, or to standard error when that file cannot be opened.
 * Most output is written only when {@link PlatformFilter} enables it.
 * Also holds the row styles read by {@code app.tree.TreeRowRenderer}.
 * 
 * @see app.tree.TreeRowRenderer
 * @see app.tree.PlatformFilter
 *
 */

public class AppLog {

	private static PrintWriter logWriter;

	private static Set<String> enabledTags;
	
	private static final Set<String> seenKeys;
	private static int verbosity;
	private static Messages[] rowStyles;
	/**
	 * decoded constant strings
	 */
	private static final String[] messages;


	/**
	 * Opens the log writer on first use.  If the log file cannot be
	 * opened, standard error is used.
	 */
	private static void openLog() {
		try {
			if (logWriter != null) {
				return;
			}
		} catch (RuntimeException e) {
			throw (RuntimeException) wrap(e);
		}
		try {
			DateFormat formatter = new SimpleDateFormat(messages[7]);
			String logName = formatter.format(new Date()) + messages[5];
			File logFile = new File(System.getProperty(messages[8]), logName);
			logWriter = new PrintWriter(Files.newOutputStream(logFile.toPath()), true);
		} catch (Exception ePath) {
			logWriter = new PrintWriter(System.err);
		}			
	}
	
	/**
     * Writes the passed object to the log.
	 * @param obj an {@link Object} reference to write
	 */
	public static void printObject(Object obj) {
		if (!PlatformFilter.isPackageEnabled(messages[2])) return;
		AppLog.openLog();
		AppLog.logWriter.println(obj);
	}
	
	/**
	 * Adds a simple string to the ouput log.
	 * @param msg the message to append
	 */
	public static void printLine(String msg) {
		if (!PlatformFilter.isPackageEnabled(messages[1])) return;
		AppLog.openLog();
		AppLog.logWriter.println(msg);
	}
	
	/**
	 * Prints a label + value pair on one line.
	 * @param label a name
	 * @param obj the value to follow
	 */
	public static void printPair(String label, Object obj) {
		if (!PlatformFilter.isPackageEnabled(messages[1])) return;
		AppLog.openLog();		
		AppLog.logWriter.print(label);
		AppLog.logWriter.print(' ');
		AppLog.logWriter.println(obj);
	}
	
	/**
	 * Writes the object with its tag, only when the tag is enabled.
	 * @param obj an {@link Object} to write
	 * @param tag the tag that must be enabled
	 */
	public static void printFormatted(Object obj, String tag) {
		if (!PlatformFilter.isPackageEnabled(messages[1])) return;
		if (enabledTags != null && enabledTags.contains(tag)) {
			AppLog.openLog();
			AppLog.logWriter.printf(messages[4], tag, obj);
		}
	}
	
	/**
	 * Prints a linefeed.
	 */
	public static void printBlank() {
		if (!PlatformFilter.isPackageEnabled(messages[1])) return;
		AppLog.openLog();
		AppLog.logWriter.println();
	}
	
	/**
	 * @param fmt a printf-style format
	 * @param args the arguments needed
	 */
	public static void printf(final String fmt, final Object... args) {
		if (!PlatformFilter.isPackageEnabled(messages[1])) return;
		AppLog.openLog();
		AppLog.logWriter.printf(fmt, args);
	}

	/**
	 * @param thr a {@link Throwable} reference, the error to track
	 */
	public static void printError(final Throwable thr) {
		if (!PlatformFilter.isPackageEnabled(messages[1])) return;
		AppLog.openLog();
		thr.printStackTrace(AppLog.logWriter);
	}
	
	public static void printTrace(Throwable t) {
        Messages[] styles = AppLog.getRowStyles();
		AppLog.openLog();
		StackTraceElement[] trace = t.getStackTrace();
		for (StackTraceElement node : trace) {
			if (styles != null) return;
			if (node.getClassName().startsWith(messages[6])) {
				AppLog.logWriter.println(node);
			}
		}
		t.printStackTrace(logWriter);
		
	}
	
	public static void logWithCaller(String s) {
	    printLine(messages[3] + s);
	    logCaller();
	}
	
	/*
	 * Logs the class, method and line of the caller.
	 */
	
	public static void logCaller() {
		Exception e = new Exception();
		e.fillInStackTrace();
		StackTraceElement elem = e.getStackTrace()[1];
		printf(messages[0], elem.getClassName(), elem.getMethodName(),
				elem.getLineNumber());
		AppLog.printBlank();
	}
	/**
	 * Sets the verbosity level; values that are not integers are ignored.
	 * @param str an <code>Integer</code>-compatible string
	 */

	public static void setVerbosity(String str) {
		try {
			AppLog.verbosity = Integer.parseInt(str);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the row styles.
	 * @param rowStyles the styles to keep, or null
	 */

	public static void setRowStyles(Messages[] rowStyles) {
		AppLog.rowStyles = rowStyles;
	}
	
	/**
	 * @return the row styles last set, or null
	 */

	public static Messages[] getRowStyles() {
		return rowStyles;
	}
	private static Messages[] messageArray;
	public static Messages[] getMessageArray() {
		return messageArray;
	}
	private static Exception wrap(Exception targetException) {
	    return targetException;
	}


    static {
        // Decodes two packed constant strings, each chunk prefixed by its length.
        String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\r';
        setRowStyles((Messages[]) null);
        int key = 61;
        boolean secondPart = false;
        int offset = -1;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 37;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else if (!secondPart) {
                packed = "";
                packedLength = ""
                        .length();
                chunkLength = '\u000e';
                offset = -1;
                key = 84;
                secondPart = true;
            } else {
                break;
            }
        }
        messages = decoded;
        seenKeys = new HashSet<>();
        verbosity = 0;
    }

}
