/*
 * Builds a panel with two pairs of radio choices for a tree node: a neighbouring item against the
 * default option, and the same neighbour against the skip option. The neighbour is the node's
 * parent or, for a top-level node, an adjacent item from the model's item store. Initial
 * selections come from the static mode and variant fields. getMode and getVariant write the user's
 * choices back into those fields, so the next panel built starts from the last choices made. Label
 * texts come from the static labels array, filled once when the class loads.
 */
package app.tree;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class ChoicePanel extends JPanel {

    private JRadioButton previousRadio;
    private JRadioButton defaultRadio;
    private JRadioButton nextRadio;
    private JRadioButton skipRadio;

    /**
     * Shared by all instances and set by getMode; when it is 1 the default radio starts selected,
     * otherwise the neighbour radio does.
     */
    private static int mode;
    /**
     * Shared by all instances and set by getVariant; it starts at 1, so the first panel opens with
     * the skip radio selected.
     */
    private static int variant;

    /**
     * Indexes 0 to 7 are used below as message keys, format patterns and BorderLayout constraints.
     */
    private static final String[] labels;

    // Decodes the label texts, then sets the initial choices
    static {
        // Each chunk's characters are XORed with key combined with a mask that cycles over seven
        // values. After a chunk, the next character gives the length of the following chunk. Once
        // the first data runs out, the loop switches to the second data and key, then stops after
        // that.
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 6;
        int pos = -1;
        int key = 120;
        boolean lastPart = false;
        while (true) {
            if (data.isEmpty()) break;
            // Steps past the length character read at the end of the previous chunk, or from -1 to
            // 0 on the first pass.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 31;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 34;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 15;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 10;
            pos = -1;
            key = 71;
            lastPart = true;
        }
        labels = decoded;
        // Initial choices: neighbour radio for the first pair, skip radio for the second.
        mode = 0;
        variant = 1;
    }

    /**
     * parent must be non-null, because its parent and its model's item store are read unguarded.
     */
    ChoicePanel(TreeNode5 parent) {
        super(new BorderLayout());
        boolean skip = WindowUtils.isSkipping();

        TreeNode5 sibling = parent.getParent();

        if (sibling == null) { // Top-level
            // Any exception leaves sibling null. For example, a single-item store with the node at
            // index 0 makes get(1) throw. A node missing from the store gives index -1, so get(0)
            // returns the first item.
            try {
                List siblings = parent.model.getItemStore().getAll();
                int index = siblings.indexOf(parent);
                if (index > 0) {
                    // Example: store [A, B, C] with parent B gives index 1, so A is chosen.
                    sibling = (TreeNode5) siblings.get(index - 1); // Previous item
                    if (skip) {
                        sibling = (TreeNode5) siblings.get(index + 1);
                    }
                } else {
                    sibling = (TreeNode5) siblings.get(index + 1); // Next item
                }
            } catch (Exception ignored) {
            }
        }

        // Stays null when there is no neighbour, so the neighbour radios are labelled null in that
        // case.
        String siblingName = null;
        if (sibling != null) {
            siblingName = Messages.format(labels[4], sibling.getName());
        }

        {
            // labels[3] is the BorderLayout constraint that places the heading label.
            add(new JLabel(Messages.format(labels[7], parent.toString()),
                    SwingConstants.LEFT), labels[3]);


        }

        {
            defaultRadio = new JRadioButton(Messages.getText(labels[2]));

            if (sibling == null) {
                // No sibling to choose, so the default option is fixed
                defaultRadio.setSelected(true);
                defaultRadio.setEnabled(false);
            }
            // The ButtonGroup makes the neighbour and default radios mutually exclusive, so
            // selecting one later deselects the other.
            if (sibling != null || skip) {
                ButtonGroup g = new ButtonGroup();

                previousRadio = new JRadioButton(siblingName);
                g.add(previousRadio);
                g.add(defaultRadio);

                // Only mode 1 favours the default radio; any other stored value selects the
                // neighbour.
                switch (mode) {
                    case 1: {
                        defaultRadio.setSelected(true);
                        if (!skip) {
                            break;
                        }
                        previousRadio.setSelected(true);
                        break;
                    }

                    default: {
                        previousRadio.setSelected(true);
                        break;
                    }
                }
            }
        }

        {
            skipRadio = new JRadioButton(Messages.getText(labels[1]));
            if (sibling == null) {
                skipRadio.setSelected(true);
                skipRadio.setEnabled(false);
            }
            // Mirrors the first pair, but pairs the neighbour with the skip radio and reads
            // variant instead of mode.
            if (sibling != null || skip) {
                ButtonGroup g = new ButtonGroup();

                nextRadio = new JRadioButton(siblingName);
                g.add(nextRadio);
                g.add(skipRadio);

                switch (variant) {
                    case 1: {
                        skipRadio.setSelected(true);
                        if (!skip) {
                            break;
                        }
                        nextRadio.setSelected(true);
                        break;
                    }

                    default: {
                        nextRadio.setSelected(true);
                        break;
                    }
                }
            }
        }

        {
            JPanel column = new JPanel(new GridPanelLayout(1, 2));
            // The neighbour radio is added only when a neighbour exists, so a lone default or skip
            // radio fills each section otherwise.
            if (sibling != null) {
                column.add(previousRadio);
            }
            column.add(defaultRadio);

            JPanel column2 = new JPanel(new GridPanelLayout(1, 2));
            if (sibling != null) {
                column2.add(nextRadio);
            }
            column2.add(skipRadio);

            // labels[5] places the dialog in the layout; labels[0] and labels[6] title its two
            // sections.
            BaseDialog d = new BaseDialog();
            add(d, labels[5]);

            d.addSection(Messages.getText(labels[0]), column);
            d.addSection(Messages.getText(labels[6]), column2);
        }
    }

    /**
     * Remembers and returns 1 if the default option is selected, else 0.
     */
    public int getMode() {
        boolean skip = WindowUtils.isSkipping();
        // Storing into the static field is what carries this choice to the next ChoicePanel's
        // initial selection.
        if (defaultRadio.isSelected()) {
            mode = 1;
            if (skip) {
                mode = 0;
            }
        } else {
            mode = 0;
        }

        return mode;
    }

    /**
     * Remembers and returns 1 if the skip option is selected, else 0.
     */
    public int getVariant() {
        boolean active = WindowUtils.isActive();
        // Selected skip counts as 1 only while WindowUtils.isActive() is true; otherwise 0 is
        // stored and returned.
        if (skipRadio.isSelected()) {
            variant = 1;
            if (!active) {
                variant = 0;
            }
        } else {
            variant = 0;
        }

        return variant;
    }
}
