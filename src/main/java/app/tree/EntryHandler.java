/*
 * Builds one tree entry per handled node when that node closes. It reads a string attribute from
 * the current frame, with a fallback, builds a NodeTree from it and the bundle's manifest, and
 * appends the tree to the bundle's entries. The attribute key and fallback come from a two-slot
 * string table that is filled once, at class load.
 */
package app.tree;

class EntryHandler extends NodeHandler {

    /**
     * Shared with the caller; each onExit adds one entry, so every closing of a matching node adds
     * another tree.
     */
    final ZipBundle output;

    EntryHandler(ZipBundle output) {
        this.output = output;
    }

    @Override
    public void onExit(ParseContext context) {
        // Parser calls exit handlers before popping the frame, so this lookup sees the closing
        // node's own attributes.
        String path   = context.getString(strings[0], strings[1]);
        NodeTree tree = new NodeTree(path, output.manifest);

        output.entries.add(tree);
    }

    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] parts = new String[2];
        int count = 0;

        String text = "";
        int textLen = "".length();
        char step = 4;
        int pos = -1;

        while (true) {
            if (text.isEmpty()) break;
            pos++;
            char[] chars = text.substring(pos, pos + step).toCharArray();
            int key = 49;

            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0: mask = 71; break;
                    case 1: mask = 35; break;
                    case 2: mask = 46; break;
                    case 3: mask = 48; break;
                    case 4: mask = 121; break;
                    case 5: mask = 127; break;
                    default: mask = 33; break;
                }
                // Each char is XORed with the fixed key combined with one of seven masks, chosen
                // by its index modulo 7.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);

            String str = new String(chars).intern();
            parts[count++] = str;
            pos += step;
            if (pos < textLen) {
                // The char right after each chunk gives the length of the next chunk.
                step = text.charAt(pos);
                continue;
            }
            break;
        }

        strings = parts;
    }
}
