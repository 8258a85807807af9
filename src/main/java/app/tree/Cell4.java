/*
 * Represents one cell at a row address (TreeNode6) and a column (Asset), holding one Detail slot
 * per entry registered in EntryRegistry2 and addressed by the entry's getIndex(). When an
 * expression is present, valueAt computes the value from it instead of reading the slots. writeTo
 * serializes the cell as a CompactMarkupWriter group holding path, column, threshold, style and
 * one nested group per non-empty entry. The toString text and the hash are cached lazily, and
 * reset clears both caches so the object can be reused for another address and column.
 */
package app.tree;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class Cell4 {

    /**
     * Filled once by the static block below and read by index in the log calls and writer keys
     * further down.
     */
    private static final String[] messages;
    static {
        // Rebuilds the strings chunk by chunk: each chunk's chars are xored with key ^ mask, and
        // the char right after a chunk gives the next chunk's length; after the first part runs
        // out, the same loop runs over a second part with its own start length and key.
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 16;
        // Starts at -1 because each pass increments it first; after a 16-char chunk at 0..15,
        // position becomes 16 (the length char) and the next pass reads from 17.
        int position = -1;
        int key = 83;
        boolean lastPart = false;
        // two packed parts, each a sequence of length-prefixed chunks with its own key
        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven chars, so index 7 uses the same mask as index 0 and
                // index 8 the same as index 1.
                switch (index % 7) {
                    case 0:
                        mask = 33;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal texts share one instance.
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Resetting position to -1 makes the second part start at its index 0, and lastPart
            // makes the loop stop once that part is used up.
            packed = "";
            packedLength = packed.length();
            chunkLength = 13;
            position = -1;
            key = 122;
            lastPart = true;
        }
        messages = decoded;
    }


    TreeNode6 address;
    /**
     * Sized from EntryRegistry2.count() at construction, so an entry whose index is beyond this
     * length has no slot; valueAt and peekValue then catch the failed access and return null.
     */
    private final Detail[] values;
    Asset column;
    private String cachedString;
    /**
     * Zero means "not yet computed", so a real hash of 0 is recomputed on every call.
     */
    private int cachedHash;
    private boolean dirty;
    /**
     * setThreshold maps null back to ZERO, but assignThreshold can store null, which
     * writeThreshold then skips.
     */
    private Measure threshold = Measure.ZERO;
    private RoutePath expression;
    private List<Cell4> dependents;
    private Adjustment style = null;
    private SourceIndex owner;


    /**
     * Every slot starts as Detail.EMPTY, so an entry never set reads as EMPTY rather than null.
     */
    public Cell4(TreeNode6 address, Asset column) {
        this.address = address;
        this.column = column;
        this.values = new Detail[EntryRegistry2.count()];
        Arrays.fill(values, Detail.EMPTY);
    }


    /**
     * Copies the slots into a new array, so later slot writes on either cell do not affect the
     * other, while the Detail objects themselves are shared; expression, dependents and the caches
     * are not copied, and a null owner is logged.
     */
    public Cell4(Cell4 grabIt) {
        this.address = grabIt.address;
        this.column = grabIt.column;
        this.dirty = grabIt.dirty;
        this.threshold = grabIt.threshold;
        this.values = new Detail[grabIt.values.length];
        System.arraycopy(grabIt.values, 0, values, 0, values.length);
        this.style = grabIt.style;
        this.owner = grabIt.owner;
        if (owner == null) AppLog.printPair(messages[9], (Object) messages[10]);
    }


    // Extract values

    public Measure getThreshold() {
        return threshold;
    }

    /**
     * The expression takes precedence over stored slots: the score is scaled by 100 and truncated,
     * so a score of 0.257 gives Detail.of(25).
     */
    public Detail valueAt(SymbolEntry t) {
        int index = t.getIndex();
        if (expression != null) {
            return Detail.of((int) (expression.computeScore(t, -1) * 100d));
        } else
            try {
                return values[index];
            } catch (Exception e) {
            }
        return null;
    }

    /**
     * Returns null when valueAt yields null or its Detail has no cashflows, because the failed
     * call is caught.
     */
    public Cashflows numberAt(SymbolEntry t) {
        try { return valueAt(t).getCashflows(); }
        catch (Exception e) { return null; }
    }

    public Quantity resultAt(SymbolEntry t) {
        try { return valueAt(t).getQuantity(); }
        catch (Exception e) { return null; }
    }

    /**
     * A cell without its own style falls back to the default style in the project's registry.
     */
    public Adjustment defaultStyle() {

        if (style == null)
            return address.project.getRegistry().getDefaultStyle();

        return style;
    }


    // Attachments

    public void setThreshold(Measure measure) {

        // Null becomes ZERO; a value above 1000 is logged but still stored.
        if (measure == null) measure = Measure.ZERO;
        if (measure.getValue() > 1000)
            AppLog.printPair(messages[3], measure.getValue());
        this.threshold = measure;
    }


    public void setNumber(SymbolEntry t, Cashflows cashflows) {

        int check = AbstractItem.getFlagMask();
        // A null entry is logged as an error, and with a zero flag mask the call stops there.
        if (t == null) {
            LogWindow.log(LogLevel.ERROR, messages[11]);
            if (check == 0) return;
        }
        values[t.getIndex()] = Detail.of(cashflows);
    }


    /**
     * Stores the value exactly as given, null included.
     */
    public void setValue(SymbolEntry t, Detail value) {
        values[t.getIndex()] = value;
    }


    public void setStyle(Adjustment style) {
        this.style = style;

    }


    public void assignThreshold(Measure measure) {
        // Unlike setThreshold, BLANK is stored as null, so writeThreshold writes nothing for it.
        if (measure == Measure.BLANK) measure = null;
        this.threshold = measure;
    }


    /**
     * Copies exactly values.length items, so vals must be at least that long and any extra items
     * are ignored.
     */
    void copyValues(Detail[] vals) {
        System.arraycopy(vals, 0, this.values, 0, values.length);
    }

    void storeValue(SymbolEntry t, Detail value) {
        // A Detail whose cashflows is the Cashflows.ZERO instance, compared by identity, is stored
        // as null.
        if (value != null && value.getCashflows() == Cashflows.ZERO)
            value = null;
        values[t.getIndex()] = value;

    }


    public void setStyle2(Adjustment style) {
        this.style = style;
    }


    /**
     * The formula is not kept in the cell; the project's cursor state holds it, keyed by address
     * and column.
     */
    public String getFormula() {
        return address.project.getCursorState().find(address, column);
    }

    public void setFormula(String formula) {
        address.project.getCursorState().setText(address, column, formula);
    }


    void writeTo(CompactMarkupWriter writer, boolean xml) {
        // Nothing is written when the cell has no address or the project does not accept the
        // document for that address.
        if (address == null || !address.project.acceptsDocument(address)) return;
        writeCell(writer, xml);
    }


    /**
     * Writes, in this order, the address path, the column name, an optional threshold, an optional
     * style name, and then one nested group for each registry entry that has a value.
     */
    private void writeCell(CompactMarkupWriter writer, boolean resolveXml) {

        int check = AbstractItem.getFlagMask();
        writer.beginGroup(messages[5]);
        writer.putString("", address.getPath(resolveXml));
        writer.putString("", column.getName());
        writeThreshold(writer);
        if (style != null) {
            writer.putString("", style.getName());
        }

        for (SymbolEntry t : EntryRegistry2.getEntries()) {
            int index = t.getIndex();
            Detail value = values[index];
            if (check != 0) return;
            // Entries with a null slot, or with the ZERO cashflows instance, produce no nested
            // group.
            if (value == null && check == 0 || value.getCashflows() == Cashflows.ZERO && check == 0)
                continue;
            writer.beginGroup(messages[7]);
            writer.putString(messages[4], t.getPrimaryAlias());

            if (value.getCashflows() != null) {
                writeValue(writer, value);
            }


            if (value.getQuantity() != null) {
                value.getQuantity().writeTo(writer);
            }
            writer.endGroup();
            if (check != 0) break;
        }

        writer.endGroup();
    }


    private void writeThreshold(CompactMarkupWriter writer) {
        if (threshold == null) return;
        writer.putDouble("", threshold.getValue());
    }


    /**
     * The cache is filled on the first call and cleared only by reset, so the text keeps the names
     * that were current at that first call.
     */
    @Override
    public String toString() {

        int check = AbstractItem.getFlagMask();
        if (cachedString == null) {
            if (expression == null) {
                cachedString = String.format(messages[1], address.getName(), column.getName());
                if (check != 0)
                    cachedString = String.format(messages[8], address.getName(), expression, column.getName());

            } else
                cachedString = String.format(messages[8], address.getName(), expression, column.getName());

        }
        return cachedString;


    }

    /**
     * Reuses this object for another address and column: the caches and dependents are cleared,
     * while the values, threshold, style and owner are kept; returns this so the call can be
     * chained.
     */
    Cell4 reset(TreeNode6 address, Asset column) {
        this.address = address;
        this.column = column;
        this.cachedHash = 0;
        dependents = null;
        cachedString = null;

        return this;
    }


    /**
     * Identity is address, column and expression; values and style are ignored, and the getClass
     * check means a ComputedCell never equals a plain Cell4.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null) return false;

        if (getClass() != o.getClass()) return false;

        Cell4 cell = (Cell4) o;

        return Objects.equals(address, cell.address) && Objects.equals(column, cell.column) && Objects.equals(expression, cell.expression);

    }

    @Override
    public int hashCode() {
        try {
            if (cachedHash == 0) {
                // Combines the same fields as equals, so equal cells hash alike; if address or
                // column throws, the exception is logged and the current cachedHash is returned.
                cachedHash = 31 * address.hashCode() + column.hashCode();
                if (expression != null) cachedHash = 31 * cachedHash + expression.hashCode();
            }
        } catch (Exception e) {
            AppLog.wrap(e);
        }
        return cachedHash;
    }


    public TreeNode6 getAddress() {
        return address;
    }


    public Asset getColumn() {
        return column;
    }


    public RoutePath getExpression() {
        return expression;
    }


    /**
     * A null value gives an empty string; cashflows take priority and are formatted with the given
     * decimals, and otherwise the Detail's own toString is used.
     */
    public static String formatValue(Detail value, int decimals) {

        if (value == null) return "";
        if (value.getCashflows() != null) return value.getCashflows().format(decimals);

        return value.toString();
    }


    public static void writeNumber(RecordWriter writer, Cashflows cashflows) {

        if (cashflows == null) return;
        writer.putDouble(messages[6], cashflows.getAmount());
    }


    /**
     * Writes the amount and then the quantity under their own keys; any exception is swallowed, so
     * writing silently stops at the failing item.
     */
    public static void writeValue(RecordWriter writer, Detail value) {
        try {
            if (value.getCashflows() != null) {
                Cashflows cashflows = value.getCashflows();
                writer.putDouble(messages[13], cashflows.getAmount());

            }
            if (value.getQuantity() != null) {
                Quantity quantity = value.getQuantity();
                writer.putDouble(messages[2], quantity.getDoubleValue());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cashflows are checked before quantity, and zero or negative counts as empty: an amount of -5
     * gives true, and a value with neither part gives true.
     */
    public static boolean isEmpty(Detail value) {
        if (value == null) return true;

        if (value.getCashflows() != null)
            return value.getCashflows().getAmount() <= 0;

        if (value.getQuantity() != null)
            return value.getQuantity().getDoubleValue() <= 0;

        return true;
    }

    public boolean isDirty() {
        return dirty;
    }


    /**
     * Nothing shown here clears the flag; it is otherwise only copied by the copy constructor.
     */
    void markDirty() {
        this.dirty = true;
    }

    public Measure getThreshold2() {
        return threshold;
    }


    /**
     * Reads the stored slot directly and ignores any expression, unlike valueAt.
     */
    public Detail peekValue(SymbolEntry t) {
        try {
            return values[t.getIndex()];
        } catch (Exception e) {
        }
        return null;
    }

    public Adjustment getStyle() {
        return style;
    }

    /**
     * Delegates to address.isManual(column); any exception, such as from a null address, yields
     * false.
     */
    public boolean isPresent() {
        try {
            return address.isManual(column);
        } catch (Exception e) { }
        return false;
    }

    public void setOwner(SourceIndex owner){
        // A null owner is logged but still stored.
        if (owner == null) AppLog.printPair(messages[12], (Object) messages[0]);
        this.owner = owner;
    }

    public SourceIndex getOwner(){
        return owner;
    }


}
