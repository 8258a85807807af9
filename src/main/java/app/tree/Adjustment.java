/*
 * Models a numbered level that may carry a name. Instances come from parsing a number, from a
 * numeric code, or from a shared name registry that hands back the same instance for a name.
 * Equality and hashing use only the level, and combine keeps the higher of two levels. The display
 * getters fall back to the level's digits when no name was set.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

/** A numbered level (version) that items are adjusted to; ordered by its level. */
public class Adjustment {
    /**
     * Registry of adjustments by name. It is read and written only inside the synchronized ofName,
     * so each name maps to one instance.
     */
    private static final Map<String, Adjustment> byName = new HashMap<>();

    /**
     * Level 0 and Integer.MAX_VALUE sit at the two ends of the scale, so combine with FALLBACK
     * returns FALLBACK.
     */
    public static final Adjustment EMPTY = new BlankVersion(0);
    public static final Adjustment FALLBACK = new BlankVersion(Integer.MAX_VALUE);

    private final int level;
    private String name;
    private boolean showText = true;

    public Adjustment(int level) {
        this.level = level;
    }

    /** Reads a level number; null when the text is not one. */
    public static Adjustment parse(String text) {
        if (text == null) {
            return null;
        }
        // The trimmed text becomes the name, so " 7 " gives level 7 named "7".
        try {
            Adjustment a = new Adjustment(Integer.parseInt(text.trim()));
            a.name = text.trim();
            return a;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Adjustment ofCode(int code) {
        Adjustment a = new Adjustment(code);
        a.name = String.valueOf(code);
        return a;
    }

    /** The adjustment registered under a name, created on first use. */
    public static synchronized Adjustment ofName(String name) {
        if (name == null) {
            return null;
        }
        Adjustment a = byName.get(name);
        // A numeric name takes its number as level. Any other name takes the registry size plus
        // one, counting numeric names too: with two names registered, a new non-numeric name gets
        // level 3.
        if (a == null) {
            a = parse(name);
            if (a == null) {
                a = new Adjustment(byName.size() + 1);
                a.name = name;
            }
            byName.put(name, a);
        }
        return a;
    }

    public static Adjustment fromName(String name) {
        return name == null || name.isEmpty() ? null : ofName(name);
    }

    /** The higher of two adjustments; either may be null. */
    public static Adjustment combine(Adjustment a, Adjustment b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // On equal levels the first argument is returned.
        return b.level > a.level ? b : a;
    }

    public int getLevel() {
        return level;
    }

    public int getAmount() {
        return level;
    }

    public double getIndex() {
        return level;
    }

    public String getName() {
        return name != null ? name : String.valueOf(level);
    }

    public String getLabel() {
        return getName();
    }

    public String getTitle() {
        return getName();
    }

    /**
     * When display text is switched off this returns an empty string while getName still returns
     * the name; isActive reports the same flag.
     */
    public String getText() {
        return showText ? getName() : "";
    }

    public void setText(boolean showText) {
        this.showText = showText;
    }

    public boolean isActive() {
        return showText;
    }

    public void save(CompactMarkupWriter writer) {
        writer.element("", toString());
    }

    @Override
    public boolean equals(Object o) {
        // Name and text flag are ignored, so "07" and "7" parse to equal adjustments.
        return o instanceof Adjustment && ((Adjustment) o).level == level;
    }

    @Override
    public int hashCode() {
        return level;
    }

    @Override
    public String toString() {
        return getName();
    }
}
