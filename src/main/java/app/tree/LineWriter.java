/*
 * Writes a multi-line text through a TextWriter as a run of numbered labels: it splits the text on
 * a fixed separator pattern and passes each non-empty piece to writeNumberLabel with the same
 * number.
 */
package app.tree;

public class LineWriter {

    private static final String separator = decode("");

    /** Restores an obfuscated string constant. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 38;
                    break;
                case 4:
                    key = 95;
                    break;
                case 5:
                    key = 55;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (86 ^ key));
        }
        return new String(chars).intern();
    }

    public static void emitLines(TextWriter writer, double contextNum, String text) {
        Messages[] guard = TextWriter.getGuard();
        // Null or empty text writes nothing, not even an empty label.
        if (text == null || text.length() == 0) {
            return;
        }
        // String.split treats the separator as a regular expression and drops trailing empty
        // pieces; empty pieces between separators are skipped below.
        String[] lines = text.split(separator);
        for (final String oneLine : lines) {
            if (oneLine.length() > 0) {
                writer.writeNumberLabel(contextNum, oneLine);
            }
            // Without a guard array, only the first piece is handled.
            if (guard == null) {
                break;
            }
        }
    }
}
