/*
 * An abstract rating with colours, a label and an integer value, where only the value orders ranks
 * in max and highest. UNKNOWN, NONE and ZERO are LevelStyle instances built from -2, -1 and 0.
 */
package app.tree;

import java.awt.Color;

public abstract class Rank {

    public static final Rank UNKNOWN = new LevelStyle(-2);

    public static final Rank NONE = new LevelStyle(-1);

    public static final Rank ZERO = new LevelStyle(0);

    public abstract Color[] getColors();

    public abstract Color getForeground();

    public abstract Color getBackground();

    public abstract String getLabel();

    public abstract int getValue();
    
    /**
     * Starts from NONE, so a null or empty list gives NONE. Null weights are skipped by max, and
     * on equal values the later item's weight wins. When TreeItem.getKey() is non-null only the
     * first item is considered.
     */
    public static Rank highest(FilteredList items) {
    	boolean x = TreeItem.getKey() != null;
        Rank rc = NONE;
        if (items == null || items.isEmpty()) {
            return rc;
        }
        for (Item item : items) {
            rc = max(rc, item.getWeight());
            if(x) {
            	return rc;
            }
            if(x) {
            	break;
            }
        }
        return rc;
    }

    public static Rank max(Rank r1, Rank r2) {
        if (r1 == null) {
            return r2;
        }
        if (r2 == null) {
            return r1;
        }
        // Ties return r2, because r1 is kept only when strictly greater.
        return r1.getValue() > r2.getValue() ? r1 : r2;
    }

}
