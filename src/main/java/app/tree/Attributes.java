/*
 * Pairs a tree definition with a configuration type and answers cost, level and multiplier
 * questions by asking the type's override first, then its rule set, then a fixed default.
 * Instances come from a configuration node, a full result-set row or a bare row, and the first two
 * apply any stored flag, trait, kind, mode, scope, target and mark values through the apply
 * methods. Each apply method clears some or all of the computed bits before changing the rule set,
 * so that getEntry rebuilds its per-symbol results afterwards.
 */
package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.BitSet;

public class Attributes
        implements Comparable<Attributes> {
    private final TreeNode6 definition;
    private final ConfigEntry type;
    private final Workspace registry;
    /**
     * One bit per symbol index, set once getEntry has stored that symbol's result in cache.
     */
    private final BitSet computed;

    /**
     * Per-symbol results, indexed by SymbolEntry.getIndex() and sized by EntryRegistry2.count() in
     * the constructor.
     */
    private final ItemResult[] cache;

    /**
     * Column and attribute names, read by position in the factory methods below.
     */
    private static final String[] columnNames;

    static {
        // The names are stored XOR-encoded in two packed segments of length-prefixed chunks.
        int[] mask = {125, 13, 104, 117, 7, 63, 65};
        String[] names = new String[31];
        int count = 0;
        String packed = "";
        int chunkLength = 16;
        int key = 12;
        boolean lastSegment = false;
        int pos = 0;
        // After each chunk, the next character gives the next chunk length. When the first segment
        // runs out, decoding restarts on the second segment with its own key and a starting length
        // of 5, and the loop ends once that segment is used up too.
        while (true) {
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                // The key is XORed with a mask value chosen by position modulo 7, so the same key
                // decodes differently at each of seven offsets.
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            names[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packed.length()) {
                chunkLength = packed.charAt(pos);
                pos++;
            } else if (lastSegment) {
                break;
            } else {
                lastSegment = true;
                packed = "";
                chunkLength = 5;
                key = 34;
                pos = 0;
            }
        }
        columnNames = names;
    }

    public Attributes(TreeNode6 var, ConfigEntry snippet) {
        this.definition = var;
        this.type = snippet;
        // The workspace is read from the definition, not passed in separately.
        this.registry = var.project;
        int size = EntryRegistry2.count();
        this.computed = new BitSet();
        this.cache = new ItemResult[size];
    }


    @Override
    public boolean equals(Object paramObject) {
        if (this == paramObject)
            return true;
        if (paramObject == null || getClass() != paramObject.getClass())
            return false;

        Attributes record = (Attributes) paramObject;
        // Identity is the definition plus the type's name, so two records built from different
        // rows for the same pair are equal.
        return this.definition.equals(record.definition) && this.type.getName().equals(record.type.getName());
    }


    @Override
    public int hashCode() {
        int result = this.definition.hashCode();
        result = 31 * result + this.type.getKey().hashCode();
        return result;
    }


    @Override
    public int compareTo(Attributes other) {
        // Ordering uses only the type, so records with different definitions but the same type
        // compare as 0.
        return this.type.compareTo(other.type);
    }


    @Override
    public String toString() {
        return this.type.getName();
    }

    public TreeNode6 getDefinition() {
        return this.definition;
    }

    public ConfigEntry getType() {
        return this.type;
    }

    /**
     * A null flag is ignored. Otherwise every cached result is invalidated before the rule set is
     * changed, and any exception from the rule set is swallowed, which leaves the bits already
     * cleared.
     */
    void applyFlag(KindEnum paramKindEnum) {
        if (paramKindEnum == null)
            return;

        try {
            this.computed.clear();
            this.type.getRuleSet().applyFlag(paramKindEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    void applyTrait(LevelEnum paramLevelEnum) {
        if (paramLevelEnum == null)
            return;

        try {
            this.computed.clear();
            this.type.getRuleSet().applyTrait(paramLevelEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    public void applyKind(GroupEnum paramGroupEnum) {
        if (paramGroupEnum == null)
            return;

        try {
            this.computed.clear();
            this.type.getRuleSet().applyKind(paramGroupEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    /**
     * Unlike the whole-set invalidations, the three mode setters clear only the bit of one fixed
     * registry entry (void, blank or null), because a mode change affects only that symbol's
     * result.
     */
    void applyMode(StageEnum paramStageEnum) {
        if (paramStageEnum == null)
            return;

        try {
            this.computed.clear(EntryRegistry2.getVoidEntry().getIndex());
            this.type.getRuleSet().applyMode(paramStageEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    void applySecondaryMode(StageEnum paramStageEnum) {
        if (paramStageEnum == null)
            return;

        try {
            this.computed.clear(EntryRegistry2.getBlankEntry().getIndex());
            this.type.getRuleSet().applySecondaryMode(paramStageEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    public void applyTertiaryMode(StageEnum paramStageEnum) {
        if (paramStageEnum == null)
            return;

        try {
            this.computed.clear(EntryRegistry2.getNullEntry().getIndex());
            this.type.getRuleSet().applyTertiaryMode(paramStageEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    void applyScope(RegionEnum paramRegionEnum) {
        if (paramRegionEnum == null)
            return;

        try {
            this.computed.clear();
            this.type.getRuleSet().applyScope(paramRegionEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    void applyTarget(PriorityEnum paramPriorityEnum) {
        if (paramPriorityEnum == null)
            return;

        try {
            this.computed.clear();
            this.type.getRuleSet().applyTarget(paramPriorityEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    void applyMark(StatusEnum paramStatusEnum) {
        if (paramStatusEnum == null)
            return;

        try {
            this.computed.clear();
            this.type.getRuleSet().applyMark(paramStatusEnum);
        } catch (Exception e) {
            // failures are ignored
        }
    }

    /**
     * The override takes precedence over the rule set, and when neither exists the cost is the
     * BLANK measure's value.
     */
    public double getCost() {
        if (this.type.getOverride() != null)
            return this.type.getOverride().getCost();
        if (this.type.getRuleSet() != null)
            return this.type.getRuleSet().getCost();
        return Measure.BLANK.getValue();
    }


    /**
     * Uses the same precedence as getCost and returns 0 when the type has neither an override nor
     * a rule set.
     */
    public int levelOf(SymbolEntry paramSymbolEntry) {
        if (this.type.getOverride() != null)
            return this.type.getOverride().levelOf(paramSymbolEntry);
        if (this.type.getRuleSet() != null) {
            return this.type.getRuleSet().levelOf(paramSymbolEntry);
        }
        return 0;
    }


    /**
     * A result exists only when both cost and level are positive. For example, a cost of 2.0 with
     * level 0 stores and returns null. Null results are still marked computed, so they are cached
     * like real ones.
     */
    public ItemResult getEntry(SymbolEntry paramSymbolEntry) {
        this.computed.clear();
        int i = paramSymbolEntry.getIndex();
        if (this.computed.get(i)) {
            return this.cache[i];
        }
        this.cache[i] = null;
        if (getCost() > 0.0D && levelOf(paramSymbolEntry) > 0) {
            this.cache[i] = new ItemResult(this, paramSymbolEntry, levelOf(paramSymbolEntry));
        }
        this.computed.set(i);
        return this.cache[i];
    }

    /**
     * Returns null when either of the two leading attributes is absent or fails to resolve to a
     * definition or type. Each optional setting is applied only when its presence attribute
     * exists, and its code is read from a separate attribute that defaults to 0.
     */
    static Attributes fromConfig(Workspace registry, Node record) {
        SymbolEntry bang = EntryRegistry2.getNullEntry();
        SymbolEntry blank = EntryRegistry2.getBlankEntry();
        SymbolEntry star = EntryRegistry2.getVoidEntry();
        String s = record.putAttribute("", (String) null);
        if (s == null)
            return null;
        TreeNode6 var = Lookup.lookup(registry, s);
        if (var == null)
            return null;

        s = record.putAttribute("", (String) null);
        if (s == null)
            return null;
        ConfigEntry snippet = registry.getHooks().findType(s);
        if (snippet == null) {
            return null;
        }
        Attributes var2 = new Attributes(var, snippet);

        if (record.hasAttribute(columnNames[10]))
            var2.applyFlag(KindEnum.fromCode(record.getIntAttribute(columnNames[11], 0)));
        if (record.hasAttribute(columnNames[19]))
            var2.applyTrait(LevelEnum.fromCode(record.getIntAttribute(columnNames[30], 0)));
        if (record.hasAttribute(columnNames[18]))
            var2.applyKind(GroupEnum.fromCode(record.getIntAttribute(columnNames[27], 0)));
        // Mode settings apply only when the matching registry entry exists, since their setters
        // clear that entry's cache bit.
        if (record.hasAttribute(columnNames[21]) && star != null) {
            var2.applyMode(StageEnum.fromCode(record.getIntAttribute(columnNames[1], 0)));
        }

        if (record.hasAttribute(columnNames[23]) && blank != null) {
            var2.applySecondaryMode(StageEnum.fromCode(record.getIntAttribute(columnNames[22], 0)));
        }
        if (record.hasAttribute(columnNames[24]) && bang != null) {
            var2.applyTertiaryMode(StageEnum.fromCode(record.getIntAttribute(columnNames[13], 0)));
        }

        if (record.hasAttribute(columnNames[12]))
            var2.applyScope(RegionEnum.fromCode(record.getIntAttribute(columnNames[28], 0)));
        if (record.hasAttribute(columnNames[8]))
            var2.applyTarget(PriorityEnum.fromCode(record.getIntAttribute(columnNames[3], 0)));
        if (record.hasAttribute(columnNames[15]))
            var2.applyMark(StatusEnum.fromCode(record.getIntAttribute(columnNames[25], 0)));
        return var2;
    }

    /**
     * Text values are matched against enum constant names without regard to case. A value that
     * matches no constant leaves that setting unapplied rather than failing.
     */
    static Attributes fromResultSet(Workspace projectRegistry, ResultSet dataSet, QueryDialect backend) throws SQLException {
        String s = backend.readString(dataSet, columnNames[29]);
        TreeNode6 def = Lookup.lookup(projectRegistry, s);
        if (def == null)
            return null;

        s = backend.readString(dataSet, columnNames[26]);
        ConfigEntry type = projectRegistry.getHooks().findType(s);
        if (type == null) {
            return null;
        }
        Attributes data = new Attributes(def, type);


        s = backend.readString(dataSet, columnNames[20]);
        for (KindEnum kind : KindEnum.values()) {
            if (s.equalsIgnoreCase(kind.name())) {
                data.applyFlag(kind);
            }
        }


        s = backend.readString(dataSet, columnNames[0]);
        for (LevelEnum trait : LevelEnum.values()) {
            if (s.equalsIgnoreCase(trait.name())) {
                data.applyTrait(trait);
            }
        }


        s = backend.readString(dataSet, columnNames[5]);
        for (GroupEnum kind : GroupEnum.values()) {
            if (s.equalsIgnoreCase(kind.name())) {
                data.applyKind(kind);
            }
        }


        s = backend.readString(dataSet, columnNames[2]);
        for (StageEnum aObject : StageEnum.values()) {
            if (s.equalsIgnoreCase(aObject.name())) {
                data.applyMode(aObject);
            }
        }
        s = backend.readString(dataSet, columnNames[9]);
        for (StageEnum aObject : StageEnum.values()) {
            if (s.equalsIgnoreCase(aObject.name())) {
                data.applySecondaryMode(aObject);
            }
        }
        s = backend.readString(dataSet, columnNames[16]);
        for (StageEnum aObject : StageEnum.values()) {
            if (s.equalsIgnoreCase(aObject.name())) {
                data.applyTertiaryMode(aObject);
            }
        }


        s = backend.readString(dataSet, columnNames[4]);
        for (RegionEnum scope : RegionEnum.values()) {
            if (s.equalsIgnoreCase(scope.name())) {
                data.applyScope(scope);
            }
        }


        s = backend.readString(dataSet, columnNames[7]);
        for (PriorityEnum target : PriorityEnum.values()) {
            if (s.equalsIgnoreCase(target.name())) {
                data.applyTarget(target);
            }
        }
        s = backend.readString(dataSet, columnNames[17]);
        for (StatusEnum mark : StatusEnum.values()) {
            if (s.equalsIgnoreCase(mark.name()))
                data.applyMark(mark);
        }
        return data;
    }


    /**
     * Builds only the definition and type pair, with no stored settings applied.
     */
    static Attributes fromRow(Workspace registry, ResultSet row, QueryDialect backend) throws SQLException {
        TreeNode6 var = Lookup.lookup(registry, backend.readString(row, columnNames[6]));
        if (var == null)
            return null;

        String s = backend.readString(row, columnNames[14]);
        ConfigEntry snippet = registry.getHooks().findType(s);
        if (snippet == null) {
            return null;
        }
        return new Attributes(var, snippet);
    }

    /**
     * The fallback multiplier is 1.0 when there is no override and no rule set.
     */
    float getMultiplier() {
        if (this.type.getOverride() != null)
            return this.type.getOverride().getMultiplierSource().getValue();
        if (this.type.getRuleSet() != null) {
            return this.type.getRuleSet().getMultiplierSource().getValue();
        }
        return 1.0F;
    }
}
