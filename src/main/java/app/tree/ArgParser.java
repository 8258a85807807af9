/*
 * Splits the command-line arguments into positional words and options, where an argument starting
 * with '-' is an option whose value is the following non-option argument or an empty string. After
 * the scan, the value of one option from the keys table goes to ClickDispatcher.setTarget and
 * another's to AppLog.setVerbosity, in that order.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArgParser {
    /**
     * Keyed by the full option text including its leading dash; a repeated option keeps only its
     * last value because put replaces the earlier entry.
     */
    public final Map<String, String> options = new HashMap();
    public final List<String> positional;
    private static final String[] keys;

    static {
        // Decode the string table, stored as length-prefixed encoded chunks.
        String[] decoded = new String[2];
        int count = 0;
        String block = "";
        int blockLength = block.length();
        char chunkLength = '\n';
        int position = -1;
        while (true) {
            if (block.isEmpty()) break;
            position++;
            char[] chars = block.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 85;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 15;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (100 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < blockLength) {
                chunkLength = block.charAt(position);
                continue;
            }
            break;
        }
        keys = decoded;
    }

    public ArgParser(String[] args) {
        Messages[] styles = AppLog.getRowStyles();
        this.positional = new ArrayList();
        int index = 0;

        String verbosity;
        while(true) {
            if (index < args.length) {
                String arg = args[index++];
                verbosity = arg;
                if (styles != null) {
                    break;
                }

                // An empty argument makes charAt(0) throw StringIndexOutOfBoundsException.
                if (arg.charAt(0) != '-') {
                    this.positional.add(arg);
                } else {
                    // An option takes the next argument as its value unless that is another option.
                    String value = "";
                    // For args {"-o", "out", "x", "-q", "-r"} this gives options -o="out", -q=""
                    // and -r="" with positional [x]: "-q" sees another option next, and "-r" has
                    // nothing after it.
                    if (index < args.length && args[index].charAt(0) != '-') {
                        value = args[index++];
                    }
                    this.options.put(arg, value);
                }
                continue;
            }

            // Map.get yields null for an option that was not given, so the target and the
            // verbosity can both receive null.
            ClickDispatcher.setTarget(this.options.get(keys[0]));
            verbosity = this.options.get(keys[1]);
            break;
        }

        AppLog.setVerbosity(verbosity);
    }
}
