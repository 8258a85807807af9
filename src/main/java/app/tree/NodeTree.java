/*
 * Reads a UTF-8 comma separated file into rows: the header names form the first row, and each
 * record follows with one cell per header column. iterator2 then hands the rows out in that order.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A table entry of a bundle: its path in the bundle manifest and its rows,
 * loaded from a comma separated file (the header row first).
 */
public class NodeTree {
    private final String path;
    private final Manifest manifest;
    private final List<EntryList> rows = new ArrayList<>();

    public NodeTree(String path, Manifest manifest) {
        this.path = path;
        this.manifest = manifest;
    }

    public String getPath() {
        return path;
    }

    public Manifest getManifest() {
        return manifest;
    }

    public void loadFile(File file) throws IOException {
        // Clearing first makes a reload replace the rows; if reading then fails, rows holds only
        // what was read before the failure.
        rows.clear();
        // try-with-resources closes the reader whether or not parsing fails.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            CsvReader csv = new CsvReader(reader, ',');
            int columns = csv.getHeaderCount();
            EntryList header = new EntryList();
            for (int i = 0; i < columns; i++) {
                header.add(csv.getHeader(i));
            }
            rows.add(header);
            while (csv.advance()) {
                EntryList row = new EntryList();
                // Each row takes exactly as many cells as there are header columns, read by index.
                for (int i = 0; i < columns; i++) {
                    row.add(csv.getValue(i));
                }
                rows.add(row);
            }
        }
    }

    /** The rows, header first. */
    public Iterator<EntryList> iterator2() {
        // The iterator runs over the stored list itself, not a copy.
        return rows.iterator();
    }
}
