/*
 * Builds a one-line description of a TreeNode6 by joining fixed fragments from the strings table
 * with the node's display label, description, tag set and scope. The static initializer fills the
 * table once at class load: unpack splits each blob and passes every entry to unmask. After that,
 * describe only reads the table.
 */
package app.tree;

public class EventFormatter {
    public EventFormatter() {
    }

    public void visit(TreeNode6 struct) {
    }

    public String describe(TreeNode6 struct) {
        String result;
        StringBuilder sb;
        ItemSet tagSet;
        boolean noChildren;

        sb = new StringBuilder();
        // The indices into strings are fixed, so unpack must have filled all nine slots before
        // describe runs.
        sb.append(strings[6])
          .append(struct.getDisplayLabel())
          .append(strings[0]);

        sb.append(Messages.localize(strings[4]))
          .append(strings[5])
          .append(struct.describe())
          .append(strings[2]);

        // Tags are shown only in the extended edition and only when the set has members. The set
        // is appended through its own string form.
        if (EditionConfig.isExtended()) {
            tagSet = struct.getTagSet();

            if (!tagSet.isEmpty()) {
                sb.append(Messages.localize(strings[3]))
                  .append(strings[1])
                  .append(tagSet);
                sb.append(strings[2]);
            }
        }

        // Scope is shown only for leaf nodes. For a leaf, getScope must be non-null or toString
        // throws NullPointerException.
        noChildren = !struct.hasChildren();

        if (noChildren) {
            sb.append(Messages.localize(strings[7]))
              .append(strings[1])
              .append(struct.getScope().toString());
        }

        sb.append(strings[8]);

        result = sb.toString();

        return result;
    }

    private final static String[] strings;

    static {
        String[] decoded = new String[9];
        // The second blob is written starting at the index the first call returned, so the two
        // calls fill the table in sequence.
        int next = unpack("", 4, 61, decoded, 0);
        unpack("", 11, 95, decoded, next);
        strings = decoded;
    }

    /**
     * Splits a blob of length-prefixed entries, unmasks each one into
     * {@code target} and returns the next free index.
     */
    private static int unpack(String blob, int firstLength, int key,
                              String[] target, int index) {
        int length = firstLength;
        int pos = -1;

        while (true) {
            // An empty blob adds no entries and returns index unchanged.
            if (blob.isEmpty()) return index;
            // Trace with firstLength 3: pos goes to 0, slice [0,3) is read and pos becomes 3. If
            // more follows, the char at 3 gives the next length, say 2. The next pass reads [4,6).
            pos++;
            target[index++] = unmask(blob.substring(pos, pos + length), key);
            pos += length;

            if (pos >= blob.length()) {
                return index;
            }

            // The character after an entry is read by its numeric code as the next entry's length.
            // The pos++ at the top of the loop then steps past it.
            length = blob.charAt(pos);
        }
    }

    private static String unmask(String text, int key) {
        char[] chars = text.toCharArray();
        int j = 0;

        do {
            // The do-while body runs once even for empty text, so this return keeps chars[0] from
            // being read out of range.
            if (text.isEmpty()) return text;
            int mask;

            // The masks repeat every seven positions. For example, j = 9 uses case 2 because 9 % 7
            // = 2.
            switch (j % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 28;
                    break;
            }

            // Each char is XORed with the key combined with that position's mask. Applying the
            // same step twice gives back the input.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);

        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }
}
/* vim: set tabstop=4 shiftwidth=4 expandtab: */
/* :folding=explicit:collapseFolds=1: */
