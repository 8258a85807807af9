/*
 * A Grade variant for value 0, created once as Grade.BLANK and returned by fromScore when earnings
 * or expenses are zero. Its background is always white and its label is a fixed string built once
 * in its static initializer; colours, value and getLabel otherwise come from Grade.
 */
package app.tree;

import java.awt.Color;

final class BlankGrade extends Grade {

    BlankGrade(int value) {
        // Passing null picks the package-private Grade(int, NotRatedGrade) overload, which runs
        // the private constructor; since 0 is not positive, the label field gets strings[6].
        super(value, null);
    }

    @Override
    public Color getBackground() {
        return Color.WHITE;
    }

    private static final String label2;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Unmasks each character with a fixed key and a position-dependent mask.
        do {
            if (chars.length == 0) break;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 96;
                    break;
                case 3:
                    mask = 17;
                    break;
                case 4:
                    mask = 64;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (40 ^ mask));
            index++;
        } while (index < chars.length);
        // Built and interned once per class load, so toString hands back the same instance on
        // every call.
        label2 = new String(chars).intern();
    }

    @Override
    public String toString() {
        return label2;
    }
}
