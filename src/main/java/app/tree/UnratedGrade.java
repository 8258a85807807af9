/*
 * The grade built from -1 and exposed as Grade.UNRATED, which fromGauge also returns when scoring
 * fails; it shows a white background and an empty label.
 */
package app.tree;

import java.awt.Color;

final class UnratedGrade extends Grade {

    UnratedGrade(int value) {
        super(value, null);
    }

    @Override
    public Color getBackground() {
        return Color.WHITE;
    }

    @Override
    public String toString() {
        return "";
    }

}
