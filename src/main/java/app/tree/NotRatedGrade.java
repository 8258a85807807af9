/*
 * The grade built from -2 and exposed as Grade.NOT_RATED. It draws on
 * Messages.NOT_RATED_BACKGROUND and prints the label Grade prepares for the not-rated case.
 */
package app.tree;

import java.awt.Color;

final class NotRatedGrade extends Grade {

    NotRatedGrade(int value) {
        super(value, null);
    }

    @Override
    public Color getBackground() {
        return Messages.NOT_RATED_BACKGROUND;
    }

    @Override
    public String toString() {
        return Grade.getNotRatedLabel();
    }

}
