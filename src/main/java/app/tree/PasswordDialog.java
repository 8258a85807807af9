/*
 * Shows a modal OK/Cancel dialog that collects two passwords, each typed twice, and returns them
 * as a KeyVault. The constructor builds the fields and the panel once. promptPassword prefills
 * them from an existing vault, then shows the same panel again until both pairs match or the
 * prompt is cancelled. A key listener picks one of four hint texts for a shared label, based on
 * which first fields are empty.
 */
package app.tree;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Dialog used to prompt the user for a password.
 */
public class PasswordDialog {
    private final String dialogTitle;
    private final JPasswordField passwordField;
    private final JPasswordField confirmField;
    private final JPasswordField secondaryPasswordField;
    private final JPasswordField secondaryConfirmField;
    private final JLabel strengthLabel;
    private final Component parentComponent;
    private int strengthLevel;
    private final JPanel contentPanel;
    private static String initialHint;
    private static String pendingHint;
    private static String mismatchHint;
    private static String matchHint;
    /**
     * Filled by the static initializer. Entries 0 and 8 to 10 become the hint texts, entry 5
     * starts the title, and the rest feed the panel's labels and suffixes.
     */
    private static final String[] encodedStrings;

    // Builds the string table from two packed, XOR-masked parts.
    static {
        String[] table = new String[13];
        int count = 0;
        String blob = "";
        int length = blob.length();
        int pieceLength = 5;
        int key = 5;
        boolean lastBlob = false;
        int pos = -1;
        while (true) {
            if (blob.isEmpty()) break;
            pos++;
            // Pieces after the first are separated by one char whose code gives the next piece's
            // length. The first piece spans indexes 0 to 4, the char at 5 sets the next length,
            // and pos++ skips it.
            char[] chars = blob.substring(pos, pos + pieceLength).toCharArray();
            int k = 0;
            do {
                int mix = k % 7 == 0 ? 125 : (k % 7 == 1 ? 18 : (k % 7 == 2 ? 3 : (k % 7 == 3 ? 14 : (k % 7 == 4 ? 76 : (k % 7 == 5 ? 120 : 21)))));
                // The mask combines the part's key with a seven-step cycle. For example, position
                // 0 gives 5 ^ 125 = 120 in the first part and 113 ^ 125 = 12 in the second.
                chars[k] = (char) (chars[k] ^ (key ^ mix));
                k++;
            } while (k < chars.length);
            table[count++] = new String(chars).intern();
            if ((pos += pieceLength) < length) {
                pieceLength = blob.charAt(pos);
                continue;
            }
            // When the first part runs out, the second part is loaded. The end of the second part
            // ends the loop.
            if (lastBlob) {
                break;
            }
            // The second part uses another piece length and key.
            blob = "";
            length = blob.length();
            pieceLength = 18;
            key = 113;
            pos = -1;
            lastBlob = true;
        }
        encodedStrings = table;
        initialHint = Messages.get(table[10]);
        pendingHint = Messages.get(table[9]);
        mismatchHint = Messages.get(table[8]);
        matchHint = Messages.get(table[0]);
    }

    public PasswordDialog(String dialogTitle, GraphicsConfiguration graphicsConfiguration) {
        this.dialogTitle = dialogTitle;
        this.passwordField = new JPasswordField(40);
        this.confirmField = new JPasswordField(40);
        this.secondaryPasswordField = new JPasswordField(40);
        this.secondaryConfirmField = new JPasswordField(40);
        this.strengthLabel = new JLabel(initialHint);
        this.strengthLevel = 0;
        this.parentComponent = Messages.getParentComponent(graphicsConfiguration);
        // Built last because buildPanel attaches listeners to the fields and adds the label, so
        // those must already be assigned.
        this.contentPanel = buildPanel();
    }

    private JPanel buildPanel() {
        KeyListener strengthListener = new PasswordStrengthListener(this);
        passwordField.addKeyListener(strengthListener);
        secondaryPasswordField.addKeyListener(strengthListener);
        // Components are added in order: heading, first field pair, heading, second field pair,
        // then the shared hint label.
        JPanel passwordRow = new JPanel(new GridPanelLayout(4, 2));
        passwordRow.add(new JLabel(Messages.get(encodedStrings[7])));
        BaseDialog primaryFields = new BaseDialog();
        primaryFields.addField(Messages.get(encodedStrings[4]) + encodedStrings[12], passwordField);
        primaryFields.addField(Messages.get(encodedStrings[1]) + encodedStrings[3], confirmField);
        passwordRow.add(primaryFields);
        passwordRow.add(new JLabel(Messages.get(encodedStrings[6])));
        BaseDialog secondaryFields = new BaseDialog();
        secondaryFields.addField(Messages.get(encodedStrings[11]) + encodedStrings[3], secondaryPasswordField);
        secondaryFields.addField(Messages.get(encodedStrings[2]) + encodedStrings[3], secondaryConfirmField);
        passwordRow.add(secondaryFields);
        passwordRow.add(strengthLabel);
        return passwordRow;
    }

    public KeyVault promptPassword(KeyVault existingVault)
            throws CancelledException {
        Messages[] hooks = EncryptedFile.getHook();
        // Prefilling both fields of each pair lets a user accept the stored passwords just by
        // pressing OK.
        if (!existingVault.isUnset()) {
            passwordField.setText(existingVault.getPasswordText());
            confirmField.setText(existingVault.getPasswordText());
            secondaryPasswordField.setText(existingVault.getConfirmText());
            secondaryConfirmField.setText(existingVault.getConfirmText());
        }
        ErrorDialogs.configureUi();
        while (true) {
            // 2 and 3 are JOptionPane's OK_CANCEL_OPTION and QUESTION_MESSAGE. The panel is reused
            // each round, so typed text survives when the dialog is shown again.
            int decision = JOptionPane.showConfirmDialog(parentComponent,
                    contentPanel,
                    Messages.get(encodedStrings[5]) + " " + dialogTitle,
                    2, 3, EditionConfig.getAppIcon());
            // 0 is OK_OPTION. Any other result, including closing the window, throws
            // CancelledException unless the hook lookup returned an array, in which case the
            // dialog is shown again.
            if (decision != 0) {
                if (hooks != null) {
                    continue;
                }
                throw new CancelledException();
            }
            // Ask again until both fields of each pair match.
            if (!Arrays.equals(passwordField.getPassword(),
                    confirmField.getPassword())) {
                continue;
            }
            if (!Arrays.equals(
                    secondaryPasswordField.getPassword(),
                    secondaryConfirmField.getPassword())) {
                continue;
            }
            // Only the first field of each pair is passed on, since at this point it equals its
            // confirmation.
            return new KeyVault(passwordField.getPassword(),
                    secondaryPasswordField.getPassword());
        }
    }

    /**
     * Registered only on the first field of each pair, so typing in a confirmation field never
     * changes the hint.
     */
    class PasswordStrengthListener implements KeyListener {
        final PasswordDialog dialog;

        private PasswordStrengthListener(PasswordDialog passwordDialog) {
            this.dialog = passwordDialog;
        }

        @Override
        public void keyTyped(KeyEvent keyEvent) {
            Messages[] hooks = EncryptedFile.getHook();
            char[] password = dialog.passwordField.getPassword();
            int newStrength;
            if (hooks != null) {
                // For example, a primary field of "ab" with an empty secondary field gives 10 and
                // pendingHint. Both empty gives 0, and only the secondary filled gives 2.
                newStrength = 12;
            } else if (password.length == 0) {
                if (dialog.secondaryPasswordField.getPassword().length == 0) {
                    newStrength = 0;
                } else {
                    newStrength = 2;
                }
            } else {
                if (dialog.secondaryPasswordField.getPassword().length == 0) {
                    newStrength = 10;
                } else {
                    newStrength = 12;
                }
            }
            // The label text is rewritten only when the level changes, but the level is stored on
            // every keystroke.
            if (newStrength != dialog.strengthLevel) {
                if (newStrength == 0) {
                    dialog.strengthLabel.setText(initialHint);
                }
                if (newStrength == 2) {
                    dialog.strengthLabel.setText(mismatchHint);
                }
                if (newStrength == 10) {
                    dialog.strengthLabel.setText(pendingHint);
                }
                if (newStrength == 12) {
                    dialog.strengthLabel.setText(matchHint);
                }
            }
            dialog.strengthLevel = newStrength;
        }

        @Override
        public void keyPressed(KeyEvent keyEvent) {
        }

        @Override
        public void keyReleased(KeyEvent keyEvent) {
        }
    }
}
