package app.tree;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Tier {

    private final Workspace context;
    private final int        level;
    private final double     weight;
    private final Set<TypeNode> items;
    private final String     label;

    private final Quantity   levelValue;
    private final Quantity   weightValue;
    private static final String[] strings;

    public Tier(final Workspace context, final int minWeight, final double minPoints, final Collection<TypeNode> items, final String label) {
        this.context = context;
        this.level = minWeight;
        this.weight = minPoints;
        this.items = new HashSet<TypeNode>();
        if (items != null) {
            this.items.addAll(items);
        }
        this.label = label;
        if ((this.context == null) || (minWeight == -1)) {
            this.levelValue = Quantity.blank();
            this.weightValue = Quantity.blank();
        } else if (minWeight == -2) {
            this.levelValue = Quantity.createEmpty();
            this.weightValue = Quantity.createEmpty();
        } else {
            this.levelValue = Quantity.fromInt(context, minWeight);
            this.weightValue = Quantity.fromDouble(context, minPoints);
        }
    }

    public Tier(final Workspace context, final Quantity quantity, final Collection<TypeNode> items, final String label) {
        if (context == null) {
            AppLog.printLine(strings[8]);
        }
        this.context = context;
        final Quantity q = (quantity != null) ? quantity : Quantity.blank();
        this.level = q.getIntPart();
        this.weight = q.getDoubleValue();
        this.items = new HashSet<TypeNode>();
        if (items != null) {
            this.items.addAll(items);
        }
        this.label = label;
        Quantity value = q;
        Quantity weight = q;
        if ((this.context != null) && !Quantity.isNullOrBlank(q) && !Quantity.isEmptyQuantity(q)) {
            if ((this.level < 0) || (this.weight <= 0.0)) {
                AppLog.printf(strings[4], this.level, this.weight);
            }
            value = Quantity.fromInt(context, this.level);
            weight = Quantity.fromDouble(context, this.weight);
        }
        this.levelValue = value;
        this.weightValue = weight;
    }

    public static Tier empty() {
        return new Tier(null, Quantity.blank(), null, null);
    }

    public static Tier zero() {
        return new Tier(null, Quantity.createEmpty(), null, null);
    }

    public Quantity effectiveValue() {
        if (isUnset()) {
            return Quantity.blank();
        } else if (isAllOff()) {
            return Quantity.createEmpty();
        } else if (this.context == null) {
            return Quantity.blank();
        } else if (this.context.isFastMode()) {
            return this.levelValue;
        } else {
            return this.weightValue;
        }
    }

    public Set<TypeNode> getItems() {
        return this.items;
    }

    public String getLabel() {
        return this.label;
    }

    public Tier shift(final Workspace context, final int shiftLevel) {
        final int count = TierTable.count();
        final int minWeight = this.level + shiftLevel;
        if (minWeight < 0) {
            return this;
        } else if (minWeight >= count) {
            return this;
        } else {
            final Set<TypeNode> set = new HashSet<TypeNode>(this.items);
            final TypeNode item = ItemRegistry.itemAt(minWeight);
            set.add(item);
            return new Tier(context, minWeight, this.weight, set, this.label);
        }
    }

    @Override
    public String toString() {
        if (isUnset()) {
            return "";
        } else if (isAllOff()) {
            return Tier.strings[0];
        } else {
            return effectiveValue().toString();
        }
    }

    public static Tier parse(final Node node, final Workspace context, final Quantity scale, final String itemTag) {
        Quantity quantity = (scale != null) ? scale : context.getSettingsStore().readFrom(node);
        String label = null;
        final Node labelElem = node.firstElementByName(Tier.strings[5]);
        if (labelElem != null) {
            label = labelElem.outerHtml();
        }
        final Set<TypeNode> items = TypeNode.loadTypes(node, itemTag);
        if (!items.isEmpty()) {
            final int maxLevel = ItemRegistry.maxIndex(items);
            if ((quantity.getIntValue() >= 0) && (quantity.getIntPart() != maxLevel)) {
                final TypeNode itemAt = ItemRegistry.itemAt(quantity.getIntPart());
                if (itemAt != null) {
                    items.add(itemAt);
                }
            }
        }
        return new Tier(context, quantity, items, label);
    }

    public boolean isUnset() {
        return this.level == -1;
    }

    public static boolean isNullOrUnset(final Tier tier1) {
        return (tier1 == null) || tier1.isUnset();
    }

    public static boolean hasPositiveWeight(final Tier tier1) {
        return (tier1 != null) && (tier1.effectiveValue().getDoubleValue() > 0.0);
    }

    public boolean isAllOff() {
        final boolean e1 = this.levelValue.isEmpty();
        final boolean e2 = this.weightValue.isEmpty();
        if (e1 != e2) {
            AppLog.printLine(Tier.strings[3]);
        }
        return e2;
    }

    public void write(final CompactMarkupWriter writer, final boolean hasGraphic) {

        final Quantity q = effectiveValue();
        final String tct = this.getLabel();
        final Set<TypeNode> items = this.getItems();
        if (!Quantity.isNullOrBlank(q) || ((tct != null) && !tct.isEmpty())) {
            writer.beginGroup(Tier.strings[6]);
            if (q != null) {
                q.writeTo(writer);
            }
            if (!hasGraphic) {
                writer.element(Tier.strings[7], tct);
            }
            for (final TypeNode item : items) {
                writeItem(writer, item);
            }
            writer.endGroup();
        }
    }

    public void writeWithTarget(final CompactMarkupWriter writer, final TreeNode6 todo, final SymbolEntry s2, final boolean hasGraphic) {

        if (s2 == null) {
            return;
        }
        final Quantity q = effectiveValue();
        final String tct = this.getLabel();
        final Set<TypeNode> items = this.getItems();
        if (!Quantity.isNullOrBlank(q) || ((tct != null) && !tct.isEmpty())) {
            writer.beginGroup(Tier.strings[12]);
            writer.putString("", todo.getPath(hasGraphic));
            writer.putString("", s2.getPrimaryAlias());
            if (q != null) {
                q.writeTo(writer);
            }
            if (!hasGraphic) {
                writer.element(Tier.strings[5], tct);
            }
            for (final TypeNode item : items) {
                writeItem(writer, item);
            }
            writer.endGroup();
        }
    }

    public void writeWithLevel(final CompactMarkupWriter writer, final TreeNode6 todo, final Adjustment ss, final boolean hasGraphic) {

        if (ss == null) {
            return;
        }
        final Quantity q = effectiveValue();
        final String tct = this.getLabel();
        final Set<TypeNode> items = this.getItems();
        if (!Quantity.isNullOrBlank(q) || ((tct != null) && !tct.isEmpty())) {
            writer.beginGroup(Tier.strings[2]);
            writer.putString("", todo.getPath(hasGraphic));
            writer.putInt("", ss.getIndex());
            if (todo.hasPrimaryLinks()) {
                writer.putString(Tier.strings[10], Tier.strings[1]);
            }
            if (q != null) {
                q.writeTo(writer);
            }
            if (!hasGraphic) {
                writer.element(Tier.strings[5], tct);
            }
            for (final TypeNode item : items) {
                writeItem(writer, item);
            }
            writer.endGroup();
        }
    }

    private void writeItem(final CompactMarkupWriter writer, final TypeNode resource) {

        String val = resource.getFullName();
        final int level = resource.getLevel();
        final TypeNode characteristic = ItemRegistry.itemAt(level);
        if (resource == characteristic) {
            val = String.valueOf(level);
        }
        writer.beginGroup(Tier.strings[11]);
        writer.putString("", val);
        writer.putInt(Tier.strings[9], level);
        writer.endGroup();
    }

    public int getLevel() {
        return this.level;
    }

    public double getWeight() {
        return this.weight;
    }

    public void setModified(final boolean modified) {
        if (this.levelValue != null) {
            this.levelValue.setModified(modified);
        }
        if (this.weightValue != null) {
            this.weightValue.setModified(modified);
        }
    }

    static {
        final String[] decoded = new String[13];
        int count = 0;
        // Two masked blobs, each a run of chunks: the first chunk's length is given here,
        // every further length is the char that follows the previous chunk.
        final String[] blobs = { "", "" };
        final int[] firstLengths = { '\u0004', '\u0003' };
        final int[] keys = { 64, 73 };
        for (int pass = 0; pass < blobs.length; ++pass) {
            final String blob = blobs[pass];
            final int key = keys[pass];
            int chunkLength = firstLengths[pass];
            int pos = -1;
            while (true) {
                if (blob.isEmpty()) break;
                ++pos;
                final char[] array = blob.substring(pos, pos + chunkLength).toCharArray();
                int i = 0;
                do {
                    final int mask;
                    switch (i % 7) {
                        case 0: {
                            mask = 44;
                            break;
                        }
                        case 1: {
                            mask = 36;
                            break;
                        }
                        case 2: {
                            mask = 78;
                            break;
                        }
                        case 3: {
                            mask = 22;
                            break;
                        }
                        case 4: {
                            mask = 48;
                            break;
                        }
                        case 5: {
                            mask = 94;
                            break;
                        }
                        default: {
                            mask = 77;
                            break;
                        }
                    }
                    array[i] = (char) (array[i] ^ (key ^ mask));
                    ++i;
                } while (i < array.length);
                decoded[count++] = new String(array).intern();
                pos += chunkLength;
                if (pos >= blob.length()) {
                    break;
                }
                chunkLength = blob.charAt(pos);
            }
        }
        strings = decoded;
    }
}
