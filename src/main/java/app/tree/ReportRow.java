/*
 * Holds one line of ReportExporter's table: a caption, one count per exporter column and the
 * number of leaves tallied into it. Cells are found by the column's position in the owner's column
 * list. That list must not grow after the row is built, or its new indices fall outside counts.
 */
package app.tree;

class ReportRow {
    private final String label;
    /**
     * Indexed like the owner's column list and sized to it when the row is built.
     */
    final int[] counts;
    /**
     * ReportExporter.tally raises this once per leaf, whatever its flags.
     */
    int unmatched;
    final ReportExporter owner;

    ReportRow(
      ReportExporter x,
      String caption) {
        int colIndex;

        owner = x;
        unmatched = 0;
        label = caption;
        colIndex = ReportExporter.getColumns(x).size();
        counts = new int[colIndex];
    }

    void countColumn(NameNode2 col) {
        int ci;

        // A column missing from the owner's list gives index -1, and the increment throws
        // ArrayIndexOutOfBoundsException.
        ci = ReportExporter.getColumns(owner).indexOf(col);
        counts[ci]++;
    }

    public String getLabel() {
        if (label == null || label.isEmpty()) {
            return "";
        }

        return label;
    }

    public String getSafeLabel() {
        if (label == null || label.isEmpty()) {
            return "";
        }

        // replaceAll reads the pattern as a regex and treats $ and backslash in the replacement
        // specially. Each space is replaced on its own, so two spaces become two substitutes.
        return label.replaceAll(" ", spaceSubstitute);
    }

    /**
     * Decoded once at class load with key 5.
     */
    private final static String spaceSubstitute = unmask("", 5);

    private static String unmask(String text, int key) {
        char[] chars = text.toCharArray();
        int j = 0;

        do {
            if (text.isEmpty()) return text;
            int mask;

            switch (j % 7) {
                case 0:
                    mask = 107;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 94;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 80;
                    break;
                default:
                    mask = 83;
                    break;
            }

            // Each char is XORed with the key combined with the mask for j % 7. Applying it again
            // restores the char.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
        } while (j < chars.length);

        return new String(chars).intern();
    }
}
/* vim: set ts=4 sw=4 et: */
