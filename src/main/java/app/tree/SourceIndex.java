package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the name tree and weight entries loaded from one or more rule files.
 *
 * <p>Each file is stored together with a digest of its contents so that changes can be detected against a
 * snapshot.</p>
 */
public class SourceIndex {

    /** Source files in the order they were added, with the first marking the primary file. */
    private final List<File> files = new ArrayList<>();

    /** Digest of each file's contents. */
    private final Map<File, String> digests = new HashMap<>();

    /** Per-file change flags from the last comparison against a snapshot. */
    private final Map<File, Boolean> changedFiles = new HashMap<>();

    /** Scope filters; a match is accepted when any of them accepts it, or when there are none. */
    private final List<NodeTypeFilter> filters = new ArrayList<>();

    /** Labelled entries registered per asset type. */
    private final Map<Asset, NamedRegistry> entriesByType = new HashMap<>();

    /** Cached hash code, computed lazily; 0 until computed. */
    private int hashCache;

    /** Tree of name nodes and their weight entries. */
    private Registry store = new Registry();

    /**
     * Creates an empty source index.
     */
    public SourceIndex() {
        this.hashCache = 0;
    }

    /**
     * Creates a source index from an initial file.
     *
     * @param file the rule file to load
     */
    public SourceIndex(File file) {
        this();
        addFile(file);
    }

    /**
     * Returns a human-readable label for this index.
     *
     * @return the absolute path of the only file, the joined names of all files, or empty if nothing is loaded
     */
    @Override
    public String toString() {
        if (files.isEmpty())
            return "";
        if (files.size() == 1)
            return files.get(0).getAbsolutePath();

        StringBuilder sb = new StringBuilder();

        for (File f : files) {
            if (sb.length() > 0) {
                sb.append(strings[6]);
            }
            sb.append(f.getName());
        }

        return sb.toString();
    }

    /**
     * Returns whether two indexes share the same files and digests.
     *
     * @param obj the object to compare
     * @return true when both indexes are the same logical content, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        SourceIndex sc = (SourceIndex) obj;

        if (!files.equals(sc.getFiles()))
            return false;

        for (File file : digests.keySet()) {
            String digest1 = getDigest(file);
            String digest2 = sc.getDigest(file);

            if (!digest1.equals(digest2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the hash code for this index based on its file digests.
     *
     * @return the computed hash code
     */
    @Override
    public int hashCode() {
        if (hashCache == 0) {
            for (File file : files) {
                hashCache ^= getDigest(file).hashCode();
            }
        }
        return hashCache;
    }

    /**
     * Drops all but the last added file and clears the cached tables.
     */
    void reset() {
        while (files.size() > 1) {
            File last = files.get(0);

            files.remove(last);
            digests.remove(last);
        }

        entriesByType.clear();

        this.store = new Registry();
    }

    /**
     * Registers a labelled entry under the given asset type.
     *
     * @param limit the asset type that owns the new entry
     * @param label the label of the entry
     * @param skin the brush to register
     */
    void addEntry(Asset limit, String label, Brush skin) {
        NamedRegistry index = entriesByType.get(limit);

        if (index == null) {
            index = new NamedRegistry();
            entriesByType.put(limit, index);
        }

        index.put(label, skin);
    }

    /**
     * Adds a name node to the tree.
     *
     * @param node the name node to add
     */
    void addNode(NameNode2 node) {
        if (node == null) return;

        store.add(node);
    }

    /**
     * Adds one rule file and parses its content. Missing or unreadable files are reported and skipped.
     *
     * @param file the file to load
     */
    public void addFile(File file) {
        if (file == null) {
            return;
        }

        if (!file.exists() || !file.isFile() || !file.canRead()) {
            ErrorDialogs.showFileMessage(strings[0], file);
            return;
        }

        try {
            files.add(file);
            digests.put(file, computeDigest(file));

            if (file.getName().toLowerCase().endsWith(strings[9])) {
                new RecordParser(this).processFile(file);
                return;
            } else if (file.getName().toLowerCase().endsWith(strings[4])) {
                SpecLoader parser = new SpecLoader(this, file);
                if (parser.isFormatV3()) {
                    parser.processEntries();
                    return;
                }
            }

            if (file.getName().toLowerCase().endsWith(strings[5])) {
                readListFile(file);
            } else {
                new DocumentParser2(this).loadFile(file);
            }
        } catch (Exception ex) {
            AppLog.wrap(ex);
        }
    }

    /**
     * Reads a list file whose lines name further files to load, resolving relative paths against the list file's
     * directory.
     *
     * @param listFile the list file to read
     */
    private void readListFile(File listFile) {
        try (BufferedReader reader = new BufferedReader(new FileReader(listFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int commentIndex = line.indexOf(strings[2]);
                if (commentIndex >= 0) {
                    line = line.substring(0, commentIndex);
                }
                int lineCommentIndex = line.indexOf("");
                if (lineCommentIndex >= 0) {
                    line = line.substring(0, lineCommentIndex);
                }
                if (line.trim().isEmpty()) continue;

                List<String> tokens = Splitter.split(line);
                if (tokens.get(0).equalsIgnoreCase(strings[8])) {
                    for (int i = 1; i < tokens.size(); i++) {
                        String fileName = tokens.get(i);
                        File candidate = new File(fileName);
                        if (!candidate.isAbsolute()) {
                            candidate = new File(listFile.getParent(), fileName);
                        }
                        addFile(candidate);
                    }
                }
            }
        } catch (FileNotFoundException ex) {
            ErrorDialogs.reportException(strings[3], ex);
        } catch (IOException ex) {
            ErrorDialogs.reportException(strings[3], ex);
        }
    }

    /*
     * Methods for retrieving data.
     */

    /**
     * Returns the merged weight map for the given node.
     *
     * @param n the node to look up
     * @return a map from content types to their measures, or null if unregistered
     */
    public Map<Asset, Profile> getWeights(NameNode2 n) {
        store.refresh();

        TreeNode8 ne = store.nodeFor(n);
        if (ne == null) {
            return null;
        }
        return ne.getMerged();
    }

    /**
     * Computes the digest of a file's contents as a string.
     *
     * @param file the file to digest
     * @return the encoded digest, or empty string on failure
     */
    private String computeDigest(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance(strings[7]);
            try (InputStream in = Files.newInputStream(file.toPath())) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    digest.update(buffer, 0, read);
                }
            }
            return HexCodec.toHex(digest.digest());
        } catch (Exception ex) {
            ErrorDialogs.reportError(strings[1], ex);
            return "";
        }
    }

    /*
     * Getters
     */

    /**
     * Returns the primary file added to this index.
     *
     * @return the first file, or null if no files are loaded
     */
    public File getFirstFile() {
        try {
            return files.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns all source files in the order they were added.
     *
     * @return the file list
     */
    public List<File> getFiles() {
        return files;
    }

    /**
     * Returns the digest of the given file.
     *
     * @param file the file to look up
     * @return the digest, or null if the file is unknown
     */
    public String getDigest(File file) {
        return digests.get(file);
    }

    public List<NodeTypeFilter> getFilters() {
        return filters;
    }

    /*
     * Data management
     */

    /**
     * Collects weight contributions from the given nodes and all of their descendants.
     *
     * @param values accumulated weights per content type
     * @param multiplier scalar applied to every contribution
     * @param nodes the entry nodes to start from
     */
    public void collectWeights(Collection<LinkEnd> values, float multiplier, Collection<NameNode2> nodes) {
        for (NameNode2 n : nodes) {
            collectNodeWeights(values, multiplier, n);
        }
    }

    /**
     * Collects weight contributions from a single node and then from all of its descendants.
     *
     * @param values accumulated weights per content type
     * @param coeff scalar applied to every contribution
     * @param n the node to collect from
     */
    public void collectNodeWeights(Collection<LinkEnd> values, float coeff, NameNode2 n) {
        if (n == null) return;

        store.refresh();

        TreeNode8 ne = store.nodeFor(n);
        Map<Asset, Profile> childData = ne.getMerged();

        for (Asset limit : childData.keySet()) {
            Profile v = childData.get(limit);
            addWeight(values, limit, (float) (coeff * v.getValue()));
        }

        for (NameNode2 ch : n.getPublicChildren()) {
            collectNodeWeights(values, coeff, ch);
        }
    }

    /**
     * Adds a weight contribution for a content type to the accumulated weights.
     *
     * @param values the accumulated weights
     * @param limit the content type to update
     * @param weight the weight to add
     */
    private void addWeight(Collection<LinkEnd> values, Asset limit, float weight) {
        for (LinkEnd av : values) {
            if (av.getAsset() == limit) {
                av.addValue(weight);
                return;
            }
        }

        values.add(new LinkEnd(limit, Measure.of(weight)));
    }

    /**
     * Returns whether any scope filter accepts the node and type; with no filters everything is accepted.
     *
     * @param node the target name node
     * @param limit the candidate asset type
     * @return true if the entry is accepted, false otherwise
     */
    private boolean matchesFilters(NameNode2 node, Asset limit) {
        if (filters.isEmpty()) return true;
        for (NodeTypeFilter filter : filters) {
            if (filter.accepts(node, limit)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a match in the name tree if the scope filters accept it.
     *
     * @param node the node at which the match is recorded
     * @param limit the asset type to associate with the node
     * @param weight the weight value to apply
     * @param skin the adjustment passed to the tree
     * @param children index data passed to the tree
     * @param disable flag passed to the tree
     */
    public void addMatch(NameNode2 node, Asset limit, double weight, Adjustment skin,
                         int[] children, boolean disable) {
        if (!matchesFilters(node, limit)) return;

        store.addMatch(node, limit, weight, skin, children, disable);
    }

    /**
     * Removes the given node from the name tree.
     *
     * @param node the name node to remove
     */
    public void removeNode(NameNode2 node) {
        store.remove(node);
    }

    /**
     * Returns whether the given node has an entry for the given asset type.
     *
     * @param node the name node to check
     * @param type the asset type to test
     * @return {@code true} if the node has an entry for the type
     */
    public boolean hasTypeAt(NameNode2 node, Asset type) {
        store.refresh();
        TreeNode8 treeNode = store.nodeFor(node);
        if (treeNode == null) return false;
        return treeNode.hasType(type);
    }

    /**
     * Returns how many nodes are registered in the name tree.
     *
     * @return the name node count
     */
    public int getNodeCount() {
        return store.nodeCount();
    }

    /**
     * Compares the source index to the snapshot and records for each file whether its digest differs.
     *
     * @param snapshot the snapshot to compare to.
     * @return true if the file list or any digest differs; false if they match or the snapshot is null or empty.
     */
    public boolean changedSince(FileSnapshot snapshot) {
        changedFiles.clear();
        if (snapshot == null || snapshot.isEmpty()) return false;

        if (files.size() != snapshot.getEntries().size()) {
            return true;
        }

        List<String> names = new ArrayList<>();
        Map<String, String> digestsFromSnapshot = new HashMap<>();

        for (FileCandidate entry : snapshot.getEntries()) {
            names.add(entry.getFallbackPath());
            digestsFromSnapshot.put(entry.getFallbackPath(), entry.getLabel());
        }
        boolean changed = false;

        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String fileName = file.getName();

            if (fileName.equals(names.get(i))) {
                String entryDigest = digests.get(file);
                String snapshotDigest = digestsFromSnapshot.get(fileName);

                boolean fileChanged = !entryDigest.equalsIgnoreCase(snapshotDigest);
                changed |= fileChanged;
                changedFiles.put(file, fileChanged);
            } else {
                changed = true;
                changedFiles.put(file, false);
            }
        }
        return changed;
    }

    /** Encoded strings, decoded at class load in two parts. */
    private static final String[] strings;
    static {
        String[] decoded = new String[10];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0003';
        int offset = -1;
        int salt = 1;
        boolean secondPart = false;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 23;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 49;
                        break;
                    case 4:
                        key = 54;
                        break;
                    case 5:
                        key = 3;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (salt ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else if (!secondPart) {
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0007';
                offset = -1;
                salt = 103;
                secondPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }
}
