package app.tree;

import java.awt.Component;

/**
 * Component-ConstraintLayoutConstraints pair.
 *
 * @see ConstraintLayoutConstraints
 */
public class ConstrainedComponent implements Cloneable {
    /**
     * Create new pair.
     *
     * @param component   Component
     * @param constraints Constraints
     */
    public ConstrainedComponent(final Component component, final ConstraintLayoutConstraints constraints) {
        this.xRange = new int[]{constraints.xStart, constraints.xEnd};
        this.yRange = new int[]{constraints.yStart, constraints.yEnd};
        this.zRange = new int[]{constraints.zStart, constraints.zEnd};

        this.component = component;
    }

    /**
     * Constraint pair representation string.
     *
     * @return String of the ranges translated back to ConstraintLayoutConstraints and the component string
     */
    @Override
    public String toString() {
        final ConstraintLayoutConstraints constraints = new ConstraintLayoutConstraints(
                xRange[0],
                xRange[1],
                yRange[0],
                yRange[1],
                zRange[0],
                zRange[1]
        );
        return "(" + constraints + ConstrainedComponent.separator + component;
    }

    public int[] xRange = null;
    public int[] yRange = null;
    public int[] zRange = null;
    public Component component = null;
    private static final String separator;

    // Decodes the string constant; strings of at most one character are decoded once before the length check.
    static {
        final char[] chars = "".toCharArray();
        int index = 0;
        boolean decodeFirst = chars.length <= 1;
        while (decodeFirst || index < chars.length) {
            if (chars.length == 0) break;
            decodeFirst = false;
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 70;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 33;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (27 ^ mask));
            index++;
        }
        separator = new String(chars).intern();
    }
}
