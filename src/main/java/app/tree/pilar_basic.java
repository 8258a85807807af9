/*
 * Handles startup. It reads the version text and parses args, then prints the version line or the
 * usage text and exits when the matching option is present. Otherwise it passes one option's value
 * to ClickDispatcher and schedules MainWindow.open on the Swing event thread with the first
 * positional argument, or null when there is none.
 */
package app.tree;

import java.io.IOException;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

/**
 * Command-line entry point: answers the two informational options,
 * then opens the main window on the first positional argument.
 */
public class pilar_basic {

    private static final String[] labels;
    static {
        final String[] n = new String[8];
        // The second call continues at the index the first one returned, so both chunk groups fill
        // one array.
        int t = decode(n, 0, "", 10, 127);
        decode(n, t, "", 18, 118);
        labels = n;
    }

    // The first chunk has the given length; every later chunk is preceded by a char holding its length.
    private static int decode(String[] out, int index, String packed, int firstLength, int key) {
        final int[] mask = {31, 45, 93, 108, 68, 112, 43};
        int length = packed.length();
        int count = firstLength;
        int i = -1;
        while (true) {
            if (packed.isEmpty()) return index;
            i++;
            final char[] value = packed.substring(i, i + count).toCharArray();
            int offset = 0;
            do {
                value[offset] = (char) (value[offset] ^ (key ^ mask[offset % 7]));
                offset++;
            } while (offset < value.length);
            out[index++] = new String(value).intern();
            if ((i += count) >= length) {
                return index;
            }
            count = packed.charAt(i);
        }
    }

    public static void main(final String[] args) throws IOException {

        final String version = VersionUtil.getVersionText();
        final ArgParser parser = new ArgParser(args);

        // The version option is checked first, so when both informational options are given only
        // the version line is printed.
        if (parser.options.containsKey(labels[1])) {
            System.out.printf(labels[6], VersionUtil.getDefaultLabel());
            System.exit(0);
        }

        if (parser.options.containsKey(labels[7])) {
            printUsage();
            System.exit(0);
        }

        ClickDispatcher.dispatch(parser.options.get(labels[0]));

        final String target = parser.positional.isEmpty() ? null : parser.positional.get(0);
        // invokeLater queues the window creation on the event thread, so main continues to the
        // version check without waiting.
        SwingUtilities.invokeLater(() -> MainWindow.open(target));

        if (version == null) {
            Messages.printAll(new String[4]);
        }

    }

    /**
     * ps is System.out, so all four lines go to the same stream in this order.
     */
    private static void printUsage() {
        PrintStream ps = System.out;

        ps.println(labels[2]);
        System.out.println(labels[4]);
        System.out.println(labels[3]);
        System.out.println(labels[5]);
    }

}
