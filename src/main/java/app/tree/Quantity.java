package app.tree;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

public class Quantity {

    public static final MathContext rounding;
    private static final Map<BigDecimal, Quantity> cache;
    private final Tier2 source;
    private final double value;
    private boolean empty;
    private static int defaultScale;
    private static final String[] strings;

    static {
        // Decodes the packed string table in chunks.
        String[] decoded = new String[5];
        int count = 0;
        setDefaultScale(99);
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer:
        while (true) {
            if (packed.isEmpty()) break;
            int key = 1;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int position = 0;
                int end = chars.length;
                boolean checkEnd = end > 1;
                while (true) {
                    if (checkEnd) {
                        if (end <= position) {
                            String text = new String(chars).intern();
                            switch (stage) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    rounding = new MathContext(3);
                                    cache = new HashMap<>();
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u000b';
                                    offset = -1;
                                    break;
                            }
                            key = 65;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int mask = key;
                    int index = position;
                    while (true) {
                        char ch = chars[index];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 81;
                                break;
                            case 1:
                                salt = 115;
                                break;
                            case 2:
                                salt = 86;
                                break;
                            case 3:
                                salt = 117;
                                break;
                            case 4:
                                salt = 113;
                                break;
                            case 5:
                                salt = 74;
                                break;
                            default:
                                salt = 39;
                                break;
                        }
                        chars[index] = (char) (ch ^ (mask ^ salt));
                        position++;
                        if (key != 0) {
                            checkEnd = true;
                            break;
                        }
                        mask = key;
                        index = key;
                    }
                }
            }
        }
    }

    public Quantity(final Tier2 source) {
        this.source = source;
        this.value = source == null ? 0.0D : -1.0D;
    }

    public static Quantity blank() {
        return BlankQuantity.getInstance();
    }

    public static Quantity createEmpty() {
        Quantity quantity = new Quantity((Tier2) null);
        quantity.setEmpty(true);
        return quantity;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public static Quantity fromInt(Workspace workspace, int level) {
        return workspace.getSettingsStore().thresholdAt(level);
    }

    public static Quantity fromDouble(Workspace workspace, double amount) {
        int flag = scaleFlag();
        BigDecimal key = (new BigDecimal(amount)).round(rounding);
        int counter = flag;
        Quantity cached = cache.get(key);
        if (cached == null) {
            int index = workspace.getSettingsStore().indexOf(amount);
            cached = new Quantity(workspace.getSettingsStore().nameOf(index), amount);
            cache.put(key, cached);
        }

        Quantity result = cached;
        if (Strings.active() == null) {
            counter++;
            setDefaultScale(counter);
        }

        return result;
    }

    public static Quantity create(Workspace workspace, int level, double amount) {
        Tier2 tier = workspace.getSettingsStore().nameOf(level);
        return new Quantity(tier, amount);
    }

    private Quantity(final Tier2 source, final double value) {
        this.source = source;
        this.value = value;
    }

    public static double valueOf(Quantity quantity) {
        return quantity == null ? 0.0D : quantity.getDoubleValue();
    }

    public static boolean isNullOrBlank(Quantity quantity) {
        return quantity == null ? true : quantity.isBlank();
    }

    public static boolean isEmptyQuantity(Quantity quantity) {
        return quantity != null && quantity.empty;
    }

    public int getIntValue() {
        return this.source == null ? 0 : this.source.level;
    }

    public int getIntPart() {
        return this.source == null ? 0 : this.source.level;
    }

    public double getRawValue() {
        return this.value;
    }

    public double getDoubleValue() {
        if (this.value >= 0.0D) {
            return this.value;
        } else {
            return this.source == null ? 0.0D : this.source.amount;
        }
    }

    @Override
    public String toString() {
        if (this.isEmpty()) {
            return Strings.lookup(strings[3]);
        } else if (this.source == null) {
            return TierTable.nameOf(0);
        } else if (this.source.scale.isFastMode()) {
            return TierTable.nameOf(this.getIntPart());
        } else {
            return this.value < 0.0D ? this.source.getLabel() : Numbers.formatShort(this.value);
        }
    }

    public void writeTo(RecordWriter out) {
        int flag = scaleFlag();
        if (this.empty) {
            String[] keys = Quantity.strings;
            out.putInt(keys[0], -2);
            out.putInt(keys[4], -1);
            if (flag == 0) {
                return;
            }
        }

        out.putInt(strings[2], this.source == null ? 0 : this.source.level);
        if (this.value >= 0.0D) {
            out.putDouble(strings[1], this.value);
        }

    }

    public static Quantity max(Workspace workspace, Quantity first, Quantity second) {
        if (first == null) {
            return second;
        } else if (second == null) {
            return first;
        } else {
            return workspace.isFastMode() ? (first.getIntPart() > second.getIntPart() ? first : second) : (first.getDoubleValue() > second.getDoubleValue() ? first : second);
        }
    }

    public static Quantity add(Workspace workspace, Quantity first, Quantity second) {
        if (workspace.isFastMode()) {
            return max(workspace, first, second);
        } else if (first != null && first.getDoubleValue() != 0.0D) {
            return second != null && second.getDoubleValue() != 0.0D ? fromDouble(workspace, first.getDoubleValue() + second.getDoubleValue()) : first;
        } else {
            return second;
        }
    }

    public boolean isBlank() {
        return false;
    }

    public boolean isEmpty() {
        return this.empty;
    }

    public static boolean isPositive(Quantity quantity) {
        return quantity != null && quantity.getDoubleValue() > 0.0D;
    }

    public static void setDefaultScale(int scale) {
        defaultScale = scale;
    }

    public static int getDefaultScale() {
        return defaultScale;
    }

    public static int scaleFlag() {
        return getDefaultScale() == 0 ? 79 : 0;
    }
}
