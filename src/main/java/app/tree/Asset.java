package app.tree;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

public class Asset extends AbstractItem {
    private static int instanceCount;
    public static final Asset EMPTY;
    private static final String[] strings;
    private final BitSet lineage;
    private final Asset parent;
    private final String key;
    private final String qualifiedKey;
    private final int index;
    private final EnumSet<AssetProperty> properties;
    private final EnumSet<ItemFlag> itemFlags;
    private final BitSet bits;
    private final List<Asset> children;
    private final HostPatternSet threats;
    private final BitSet allowedFlags;
    private boolean enabled;
    private String title;
    private String label;
    private Methodology category;
    private boolean leaf;
    private boolean finished;
    private boolean selectable;
    private int flatIndex;
    private int depth;
    private Asset root;

    static {
        // Decodes the obfuscated string table: length-prefixed, XOR-masked segments.
        String[] table = new String[3];
        int count = 0;
        String data = "";
        int length = data.length();
        char segmentLength = '\u0004';
        int pos = -1;
        while (true) {
            if (data.isEmpty()) break;
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int j = 0;
            do {
                int xorKey;
                switch (j % 7) {
                    case 0:
                        xorKey = 15;
                        break;
                    case 1:
                        xorKey = 98;
                        break;
                    case 2:
                        xorKey = 60;
                        break;
                    case 3:
                        xorKey = 106;
                        break;
                    case 4:
                        xorKey = 91;
                        break;
                    case 5:
                        xorKey = 9;
                        break;
                    default:
                        xorKey = 65;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (118 ^ xorKey));
                j++;
            } while (j < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += segmentLength) < length) {
                segmentLength = data.charAt(pos);
            } else {
                break;
            }
        }
        strings = table;
        instanceCount = 0;
        EMPTY = new Asset("");
    }

    protected Asset(String key) {
        this.enabled = false;
        this.category = Methodology.MAGERIT;
        this.properties = EnumSet.noneOf(AssetProperty.class);
        this.itemFlags = EnumSet.noneOf(ItemFlag.class);
        this.bits = new BitSet();
        this.flatIndex = -1;
        this.depth = -1;
        this.children = new ArrayList<>();
        this.threats = new HostPatternSet();
        this.allowedFlags = new BitSet();
        this.selectable = false;
        this.lineage = new BitSet();
        this.index = instanceCount++;
        this.lineage.set(this.index);
        this.parent = null;
        this.key = key;
        this.title = null;
        this.label = this.qualifiedKey = String.format(strings[0], key);
    }

    public Asset(String key, String title, Asset parent) {
        this.enabled = false;
        this.category = Methodology.MAGERIT;
        this.properties = EnumSet.noneOf(AssetProperty.class);
        this.itemFlags = EnumSet.noneOf(ItemFlag.class);
        this.bits = new BitSet();
        this.flatIndex = -1;
        this.depth = -1;
        this.children = new ArrayList<>();
        this.threats = new HostPatternSet();
        this.allowedFlags = new BitSet();
        this.selectable = false;
        this.lineage = new BitSet();
        this.index = instanceCount++;
        this.lineage.set(this.index);
        if (parent != null) {
            this.lineage.or(parent.lineage);
        }

        this.parent = parent;
        this.key = key;
        this.title = this.normalizeTitle(title);
        this.qualifiedKey = String.format(strings[2], key);
        if (parent != null) {
            this.threats.addAll(parent.threats);
        }

        if (parent != null) {
            this.category = parent.category;
        }

    }

    public Asset getParent() {
        return this.parent;
    }

    @Override
    public String getName() {
        return this.key;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public List<Asset> getChildren() {
        return this.children;
    }

    void addChild(Asset child) {
        this.children.add(child);
    }

    @Override
    public String getQualifiedKey() {
        return this.qualifiedKey;
    }

    @Override
    public String getLabel() {
        if (this.label == null) {
            this.label = String.format(strings[1], this.key, this.title);
        }

        return this.label;
    }

    @Override
    public String toString() {
        return this.getLabel();
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void enable(boolean value) {
        this.enabled |= value;
    }

    void flatten(List<Asset> out) {
        // 1-based position in the flat list, as computed by getFlatIndex()
        this.flatIndex = out.size() + 1;
        int flag = AbstractItem.getFlag();
        out.add(this);

        for (Asset child : this.children) {
            child.flatten(out);
            if (flag == 0) {
                break;
            }
        }

    }

    public int getFlatIndex() {
        if (this.flatIndex > 0) {
            return this.flatIndex;
        } else {
            int idx = AssetCatalog.getFlatList().indexOf(this);
            if (idx >= 0) {
                this.flatIndex = idx + 1;
                return this.flatIndex;
            } else {
                return this.index;
            }
        }
    }

    public int getIndex() {
        return this.index;
    }

    public boolean matches(AssetSelection selection) {
        int mask = AbstractItem.getFlagMask();
        if (selection.contains(this)) {
            return true;
        } else {
            Iterator iterator = selection.getOrderedSelection().iterator();

            Asset candidate;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                candidate = (Asset) iterator.next();
                boolean match = this.lineage.get(candidate.index);
                if (mask != 0) {
                    return match;
                }

                if (match) {
                    return true;
                }
            } while (mask == 0);

            return false;
        }
    }

    public boolean isDescendantOf(Asset ancestor) {
        return this.lineage.get(ancestor.getIndex());
    }

    public void markFinished() {
        this.finished = true;
    }

    public Methodology getCategory() {
        return this.category;
    }

    public void setCategory(String code) {
        if (code != null && !code.isEmpty()) {
            if (code.equalsIgnoreCase("")) {
                this.category = Methodology.X;
            }

        }
    }

    public EnumSet<AssetProperty> getProperties() {
        return this.properties;
    }

    public EnumSet<ItemFlag> getItemFlags() {
        return this.itemFlags;
    }

    public BitSet getBits() {
        return this.bits;
    }

    void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public int getDepth() {
        int flag = AbstractItem.getFlag();
        if (this.depth < 0) {
            if (this.parent == null) {
                this.depth = 0;
                if (flag == 0) {
                    this.depth = this.parent.getDepth() + 1;
                }
            } else {
                this.depth = this.parent.getDepth() + 1;
            }
        }

        return this.depth;
    }

    public Asset getRoot() {
        int mask = AbstractItem.getFlagMask();
        if (this.root == null) {
            if (this.parent == null) {
                this.root = this;
                if (mask != 0) {
                    this.root = this.parent.getRoot();
                }
            } else {
                this.root = this.parent.getRoot();
            }
        }

        return this.root;
    }

    public void appendTo(CompactMarkupWriter writer, String tagName) {
        if (tagName == null) {
            tagName = "";
        }

        writer.putString(tagName, this.getName());
    }

    void addThreats(String list) {
        int mask = AbstractItem.getFlagMask();
        if (list != null && !list.isEmpty()) {
            Iterator iterator = Splitter.splitBy(list, ',').iterator();

            do {
                if (!iterator.hasNext()) {
                    return;
                }

                String code = (String) iterator.next();
                this.threats.addHostPattern(new HostPattern(code, PatternLevel.THREAT));
            } while (mask == 0);

        }
    }

    public HostPatternSet getThreats() {
        return this.threats;
    }

    public void setTitle(String newTitle) {
        if (!StringChecks.isBlank(newTitle)) {
            this.title = this.normalizeTitle(newTitle);
            this.label = null;
        }
    }

    private String normalizeTitle(String value) {
        StringBuilder builder = new StringBuilder();
        int flag = AbstractItem.getFlag();
        char[] chars = value.toCharArray();
        int length = chars.length;

        for (int pos = 0; pos < length; ++pos) {
            char ch = chars[pos];
            if (ch != 160) {
                builder.append(ch);
            }

            if (flag == 0) {
                break;
            }
        }

        return builder.toString().trim();
    }

    public void allow(IndexedElement node) {
        this.allowedFlags.set(node.getBitIndex());
    }

    public boolean isAllowed(IndexedElement node) {
        return this.allowedFlags.isEmpty() || this.allowedFlags.get(node.getBitIndex());
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
