/*
 * Imports ratings from delimited text tables into the model's RatingStore. Each read method first
 * maps header names to column indexes. It reports the first required column it cannot find through
 * ImportErrors and stops. It then walks the rows, resolves the key cells to model objects through
 * Lookup or NodeCatalog, and stores the row's value cell under those keys. Rows whose keys do not
 * all resolve are skipped without ending the import. Column names are compared, ignoring case,
 * with entries of a label table unpacked once when the class loads.
 */
package app.tree;

import java.io.Reader;

public class GraphReader {

    private final Model model;

    private final Reader reader;

    public GraphReader(Model model, Reader reader) {
        this.model = model;
        this.reader = reader;
    }

    /**
     * Reads per-node rating rows. A node may be identified by an id column, a dimensions column or
     * both, and all puts happen between beginUpdate and endUpdate on the store.
     */
    public void readGraphs() {
        TableReader x = new TableReader(reader, model.getSettings()
                .getDelimiter());

        int idIx = -1;
        int dimsIx = -1;
        int graphIx = -1;
        int factorsIx = -1;
        int propsIx = -1;
        // If two columns match the same label, the later index overwrites the earlier one.
        for (int col = 0; col < x.getColumnCount(); col++) {
            String c = x.getColumnName(col);
            if (c.equalsIgnoreCase(labels[2])) {
                idIx = col;
            } else if (c.equalsIgnoreCase(labels[7])) {
                dimsIx = col;
            } else if (c.equalsIgnoreCase(labels[9])) {
                graphIx = col;
            } else if (c.equalsIgnoreCase(labels[1])) {
                factorsIx = col;
            } else if (c.equalsIgnoreCase(labels[5])) {
                propsIx = col;
            }
        }
        // Only one of the two node-identifying columns is required; the other stays -1, and
        // findNode treats it as absent.
        if (idIx < 0 && dimsIx < 0) {
            ImportErrors.missingColumn(reader.toString(),
                    model, labels[11]);
            return;
        }
        if (graphIx < 0) {
            ImportErrors.missingColumn(reader.toString(),
                    model, labels[4]);
            return;
        }
        if (factorsIx < 0) {
            ImportErrors.missingColumn(reader.toString(),
                    model, labels[8]);
            return;
        }
        if (propsIx < 0) {
            ImportErrors.missingColumn(reader.toString(),
                    model, labels[14]);
            return;
        }
        RatingStore b = model.getRatingStore();
        // The update is opened only after every header check passes, so an early return never
        // leaves it open.
        b.beginUpdate();
        while (x.nextRow()) {
            Node s = findNode(x, idIx, dimsIx);
            if (s == null) {
                continue;
            }
            Context g = Lookup
                    .findContext(model, x.getValue(graphIx));
            if (g == null) {
                continue;
            }
            Level f = Lookup
                    .findLevel(model, x.getValue(factorsIx));
            if (f == null) {
                continue;
            }
            b.put(g, s, f, x.getValue(propsIx));
        }
        b.endUpdate();
    }

    /**
     * Reads per-statement rating rows, resolving each statement within the given subject. All four
     * columns are required, and each put goes to the store directly, with no update bracket.
     */
    public void readLinks(Subject sub) {
        TableReader x = new TableReader(reader, model.getSettings()
                .getDelimiter());

        int subIx = -1;
        int g1Ix = -1;
        int g2Ix = -1;
        int fIx = -1;
        for (int col = 0; col < x.getColumnCount(); col++) {
            String c = x.getColumnName(col);
            if (c.equalsIgnoreCase(labels[10])) {
                subIx = col;
            } else if (c.equalsIgnoreCase(labels[3])) {
                g1Ix = col;
            } else if (c.equalsIgnoreCase(labels[13])) {
                g2Ix = col;
            } else if (c.equalsIgnoreCase(labels[6])) {
                fIx = col;
            }
        }
        if (subIx < 0) {
            ImportErrors.missingColumn(reader.toString(),
                    model, labels[15]);
            return;
        }
        if (g1Ix < 0) {
            ImportErrors.missingColumn(reader.toString(),
                    model, labels[0]);
            return;
        }
        if (g2Ix < 0) {
            ImportErrors.missingColumn(reader.toString(),
                    model, labels[12]);
            return;
        }
        if (fIx < 0) {
            ImportErrors.missingColumn(reader.toString(),
                    model, labels[16]);
            return;
        }
        RatingStore b = model.getRatingStore();
        while (x.nextRow()) {
            Statement st = Lookup.findStatement(model, sub,
                    x.getValue(subIx));
            if (st == null) {
                continue;
            }
            Context g = Lookup
                    .findContext(model, x.getValue(g1Ix));
            if (g == null) {
                continue;
            }
            Level f = Lookup
                    .findLevel(model, x.getValue(g2Ix));
            if (f == null) {
                continue;
            }
            b.put(g, st, f, x.getValue(fIx));
        }
    }

    /**
     * Passes null for any part whose column is missing. On a miss it warns with the hierarchy
     * value only and returns null, which callers treat as a row to skip.
     */
    private Node findNode(TableReader x, int idIx, int hierarchyIx) {
        String h = hierarchyIx < 0 ? null : x.getValue(hierarchyIx);
        String id = idIx < 0 ? null : x.getValue(idIx);
        Node s = NodeCatalog.getInstance()
                .find(h, id);
        if (s == null) {
            Warnings.unknownNode(h);
        }
        return s;
    }

    /**
     * Header matching and error messages index into this table by position.
     */
    private static final String[] labels;

    // unpacks the label table from two packed literals
    static {
        String[] decoded = new String[17];
        int i = 0;
        String packed = "";
        int len = packed.length();
        int segLen = 25;
        int idx = -1;
        int key = 114;
        boolean second = false;
        // Each pass XORs one segment with the key and a seven-value cycle chosen by character
        // position, and the character after a segment gives the next segment's length. When the
        // first literal runs out, the second is decoded the same way with its own starting length
        // and key, and the loop ends after it.
        while (true) {
            if (packed.isEmpty()) break;
            String s = packed.substring(++idx, idx + segLen);
            char[] array = s.toCharArray();
            int ch = 0;
            do {
                array[ch] ^= key ^ switch (ch % 7) {
                case 0 -> 109;
                case 1 -> 45;
                case 2 -> 10;
                case 3 -> 66;
                case 4 -> 2;
                case 5 -> 39;
                default -> 79;
                };
                ch++;
            } while (ch < array.length);
            decoded[i++] = new String(array).intern();
            idx += segLen;
            if (idx < len) {
                segLen = packed.charAt(idx);
                continue;
            }
            if (second) {
                break;
            }
            packed = "";
            len = packed.length();
            segLen = 14;
            idx = -1;
            key = 14;
            second = true;
        }
        labels = decoded;
    }
}
