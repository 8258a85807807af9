/*
 * Binds a tree element to an adjustment kind and a quantity source, and carries a Tier context
 * built from them. The static block prepares the label format used when a binding is loaded. load
 * resolves the element, the kind and the quantity from a node, giving up with null if any of them
 * fails. It then replaces the default context with one parsed from the same node.
 */
package app.tree;

public final class Binding {
    private static final String labelFormat;
    public final TreeNode6 element;
    public final Adjustment kind;
    private Tier context;

    static {
        // Unmask the format text in place
        char[] chars = "".toCharArray();
        int base = 0;
        do {
            // Guards the do-while, which would otherwise index position zero of a zero-length
            // array.
            if (chars.length == 0) break;
            int mChar;
            switch (base % 7) {
                case 0:
                    mChar = 4;
                    break;
                case 1:
                    mChar = 99;
                    break;
                case 2:
                    mChar = 72;
                    break;
                case 3:
                    mChar = 12;
                    break;
                case 4:
                    mChar = 64;
                    break;
                case 5:
                    mChar = 97;
                    break;
                default:
                    mChar = 42;
            }
            // Each character is XORed with 79 combined with a key that cycles every seven
            // positions, so positions 0 and 7 share the value 4.
            chars[base] = (char) (chars[base] ^ (79 ^ mChar));
            base++;
        } while (base < chars.length);
        labelFormat = new String(chars).intern();
    }

    public Binding(TreeNode6 element, Adjustment kind, Quantity source) {
        this.element = element;
        this.kind = kind;
        // This default context has no parsed data; load overwrites it straight after construction.
        this.context = new Tier(element.project, source, null, null);
    }

    public static Binding load(Workspace ws, Node entry) {
        ParamList model = ws.getSettingsStore();
        String name = entry.putAttribute("", (String) null);
        TreeNode6 elm = Lookup.find(ws, name);
        if (elm == null) {
            return null;
        }
        // An unknown kind is reported to the log window before null is returned, unlike the silent
        // returns for a missing element or quantity.
        String adjKind = entry.putAttribute("", (String) null);
        Adjustment adjKind2 = Adjustment.fromName(adjKind);
        if (adjKind2 == null) {
            LogWindow.reportUnknown(adjKind);
            return null;
        }
        Quantity src = model.parse(entry);
        if (src == null) {
            return null;
        }
        Binding ret = new Binding(elm, adjKind2, src);
        // The label combines the looked-up name and the resolved kind through the static format.
        ret.context = Tier.parse(entry, ws, src, String.format(Binding.labelFormat, name, adjKind2));
        return ret;
    }

    public Tier getContext() {
        return this.context;
    }
}
