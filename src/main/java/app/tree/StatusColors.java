/*
 * Merges ColorRole values by enum ordinal and grades the gap between two Score values as a
 * ColorRole.
 */
package app.tree;

import java.awt.Color;

public class StatusColors {
    public static final Color highlightColor = new Color(0, 150, 255);

    /**
     * Null, NA and NONE count as absent, so the other argument is returned; IGNORED outranks any
     * real role; otherwise the role with the lower ordinal wins.
     */
    public static ColorRole minLevel(ColorRole role1, ColorRole role2) {
        if (role1 == null || role1 == ColorRole.NA || role1 == ColorRole.NONE) {
            return role2;
        }
        if (role2 == null || role2 == ColorRole.NA || role2 == ColorRole.NONE) {
            return role1;
        }
        if (role1 == ColorRole.IGNORED || role2 == ColorRole.IGNORED) {
            return ColorRole.IGNORED;
        }
        return ColorRole.values()[Math.min(role1.ordinal(), role2.ordinal())];
    }

    /**
     * Same absent and IGNORED rules as minLevel, but the higher ordinal wins.
     */
    public static ColorRole maxLevel(ColorRole role1, ColorRole role2) {
        if (role1 == null || role1 == ColorRole.NA || role1 == ColorRole.NONE) {
            return role2;
        }
        if (role2 == null || role2 == ColorRole.NA || role2 == ColorRole.NONE) {
            return role1;
        }
        if (role1 == ColorRole.IGNORED || role2 == ColorRole.IGNORED) {
            return ColorRole.IGNORED;
        }
        return ColorRole.values()[Math.max(role1.ordinal(), role2.ordinal())];
    }

    public static ColorRole compareLevels(Score score1, Score score2) {
        if (score1 == Score.NS || score2 == Score.NS) {
            return ColorRole.NONE;
        }
        // Ordinal difference, e.g. ordinals 2 and 4 give -2, past -1, so FAR_BELOW; 3 and 4 give
        // -1, so BELOW.
        int diff = Math.max(0, score1.ordinal()) - Math.max(0, score2.ordinal());
        if (diff > 0) {
            return ColorRole.ABOVE;
        }
        if (diff == 0) {
            return ColorRole.EQUALS;
        }
        if (diff == -1) {
            return ColorRole.BELOW;
        }
        return ColorRole.FAR_BELOW;
    }
}
