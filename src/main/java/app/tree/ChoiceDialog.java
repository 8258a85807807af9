package app.tree;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * ChoiceDialog controls how a (field, value) pair is rendered.
 * The display mode is read from the preferences at construction time
 * and falls back to mode 4 when it is missing or invalid.
 * showDialog lets the user pick another mode; formatValue(fieldName, value)
 * renders a pair according to the current mode.
 */
public class ChoiceDialog {

    // currently active display mode (1-4)
    private int mode;

    // Decrypted string table - populated once via static initializer block.
    private static final String[] strings;
    static {
        String[] arr = new String[9];
        int idx = 0;
        String encoded = "";
        int len = "".length();
        char partLength = '\r';
        int off = -1;
        decode:
        while (true) {
            if (encoded.isEmpty()) break;
            int keyBase = 34;
            off++;
            String part = encoded.substring(off, off + partLength);
            int key = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int x = 0;
                do {
                    chars[x] = (char) (chars[x] ^ (keyBase ^ new int[]{2, 22, 44, 21, 14, 66, 84}[x % 7]));
                    x++;
                } while (x < chars.length);
                String decoded = new String(chars).intern();
                switch (key) {
                    case 0:
                        arr[idx++] = decoded;
                        if ((off += partLength) < len) {
                            partLength = encoded.charAt(off);
                            break;
                        }
                        break decode;
                    default:
                        arr[idx++] = decoded;
                        if ((off += partLength) < len) {
                            partLength = encoded.charAt(off);
                            continue decode;
                        }
                        encoded = "";
                        len = "".length();
                        partLength = '\u0002';
                        off = -1;
                        break;
                }
                keyBase = 94;
                off++;
                part = encoded.substring(off, off + partLength);
                key = 0;
            }
        }
        strings = arr;
    }

    public ChoiceDialog(Workspace preferences) {
        try {
            mode = Integer.parseInt(PreferenceStore.getValueFor(preferences, strings[3], ""));
        } catch (Exception ex) {
            // invalid or missing preference - default to mode 4
            mode = 4;
        }
    }

    public void showDialog(JFrame parent) {
        String labelField = Messages.getString(strings[2]);
        Messages[] atomicSwitch = AppLog.getRowStyles();
        String labelValue = Messages.getString(strings[5]);

        JRadioButton optFieldOnly           = new JRadioButton("" + labelField + "");
        JRadioButton optValueOnly           = new JRadioButton(labelValue);
        JRadioButton optFieldAndValue       = new JRadioButton("" + labelField + strings[6] + labelValue);
        JRadioButton optSmartModeByLength   = new JRadioButton("" + labelField + strings[7] + labelValue + strings[4]);

        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(optFieldOnly);
        modeGroup.add(optValueOnly);
        modeGroup.add(optFieldAndValue);
        modeGroup.add(optSmartModeByLength);

        selection:
        {
            if (mode == 1) {
                optFieldOnly.setSelected(true);
                if (atomicSwitch == null) {
                    break selection;
                }
            }
            if (mode == 2) {
                optValueOnly.setSelected(true);
                if (atomicSwitch == null) {
                    break selection;
                }
            }
            if (mode == 3) {
                optFieldAndValue.setSelected(true);
                if (atomicSwitch != null) {
                    optSmartModeByLength.setSelected(true);
                }
            } else {
                optSmartModeByLength.setSelected(true);
            }
        }

        Box group = Box.createVerticalBox();
        group.add(optFieldOnly);
        group.add(optValueOnly);
        group.add(optFieldAndValue);
        group.add(optSmartModeByLength);

        int result = JOptionPane.showConfirmDialog(
            parent, group, Messages.getString(strings[8]),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
            EditionConfig.getAppIcon());
        if (result != JOptionPane.OK_OPTION) {
            return;
        }
        // capture which option was selected
        if (optFieldOnly.isSelected()) {
            mode = 1;
            if (atomicSwitch == null) {
                return;
            }
        }
        if (optValueOnly.isSelected()) {
            mode = 2;
            if (atomicSwitch == null) {
                return;
            }
        }
        if (optFieldAndValue.isSelected()) {
            mode = 3;
            if (atomicSwitch == null) {
                return;
            }
        }
        // the format is chosen at formatValue() call time based on value length
        mode = 4;
    }

    /**
     * Format a (key, value) pair according to the currently selected display mode.
     * Any mode other than 1-3 picks the format by the value's length.
     */
    public String formatValue(String key, String value) {
        switch(mode) {
            case 1:
                return "" + key + "";

            case 2:
                return value;

            case 3:
                return "" + key + strings[7] + value;

            default:
                // values shorter than 20 characters use the first format
                if (value.length() < 20) {
                    return String.format(strings[1], key, value);
                } else {
                    return String.format(strings[0], key, value);
                }
        }
    }
}
