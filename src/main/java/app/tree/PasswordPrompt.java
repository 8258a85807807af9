/*
 * Prompts for a host password in a Swing confirm dialog that holds a single masked PIN field,
 * titled with a table message followed by the host. The static block fills a 13-entry string table
 * from two packed blocks and then loads four static messages through Messages.text. The
 * constructor builds both a four-field panel with a status label and the single-field PIN panel,
 * but readPassword shows only the PIN panel. The result is a copy of the entered chars, and a
 * cancel surfaces as CancelledException.
 */
package app.tree;

import java.awt.Component;
import java.awt.GraphicsConfiguration;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordPrompt extends PasswordSource {
    private static String lockedMessage;
    private static String okButtonText;
    private static String dialogTitle;
    private static String helpText;
    private final String host;
    private final Component parent;
    private char[] password;
    private final JPasswordField currentPasswordField = new JPasswordField(40);
    private final JPasswordField newPasswordField = new JPasswordField(40);
    private final JPasswordField firstCodeField = new JPasswordField(40);
    private final JPasswordField secondCodeField = new JPasswordField(40);
    /**
     * Static initialisation finishes before any instance exists, so lockedMessage is already set
     * when this label is created.
     */
    private final JLabel statusLabel = new JLabel(lockedMessage);
    private int attemptCount = 0;
    private final JPasswordField pinField = new JPasswordField(40);
    private JPanel fieldsPanel;
    private JPanel inputPanel;
    private static final String[] strings;

    public PasswordPrompt(String host, GraphicsConfiguration configuration) {
        this.host = host;
        this.parent = Messages.parentFor(configuration);
        this.fieldsPanel = createFieldsPanel();
        this.inputPanel = createPinPanel();
    }

    private JPanel createFieldsPanel() {
        JPanel panel = new JPanel(new GridPanelLayout(4, 2));
        String[] texts = strings;

        // Each label is the localised text of a table entry, and row labels also append suffix
        // entry 9 or 10.
        panel.add(new JLabel(Messages.text(texts[2])));
        BaseDialog firstRow = new BaseDialog();
        firstRow.addRow(Messages.text(texts[3]) + texts[9], currentPasswordField);
        firstRow.addRow(Messages.text(texts[7]) + texts[10], newPasswordField);
        panel.add(firstRow);

        panel.add(new JLabel(Messages.text(texts[11])));
        BaseDialog secondRow = new BaseDialog();
        secondRow.addRow(Messages.text(texts[0]) + texts[10], firstCodeField);
        secondRow.addRow(Messages.text(texts[8]) + texts[10], secondCodeField);
        panel.add(secondRow);

        panel.add(statusLabel);
        return panel;
    }

    private JPanel createPinPanel() {
        BaseDialog pinRow = new BaseDialog();
        StringBuilder builder = new StringBuilder();
        String[] texts = strings;
        pinRow.addRow(builder.append(Messages.text(texts[0])).append(texts[10]).toString(), pinField);
        return pinRow;
    }

    @Override
    public char[] readPassword() throws CancelledException {
        ErrorDialogs.configureUi();
        String title = Messages.text(strings[12]) + " " + host;
        // 2 and 3 are JOptionPane's OK_CANCEL_OPTION and QUESTION_MESSAGE, and a return of 0 means
        // OK was pressed.
        int choice = JOptionPane.showConfirmDialog(parent, inputPanel, title, 2, 3, EditionConfig.getAppIcon());

        try {
            // The chars are captured and the field cleared before the choice is checked, so the
            // field is emptied even on cancel.
            this.password = pinField.getPassword();
            pinField.setText("");
            if (choice != 0) {
                throw new CancelledException();
            }
        } catch (CancelledException cancelled) {
            throw asEvent(cancelled);
        }

        // A copy is returned so that the caller's array is separate from the stored one.
        return copyChars(password);
    }

    private char[] copyChars(char[] source) {
        // A null input gives null instead of a clone.
        return source == null ? null : (char[])source.clone();
    }

    private static CancelledException asEvent(CancelledException cancelledException) {
        return cancelledException;
    }

    static {
        // Decodes the string table from two packed blocks of length-prefixed chunks
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // First-block chunks use salt 83 and a first length of 18. Each later length is the char
        // that follows a chunk.
        int chunkLength = 18;
        int position = -1;
        int salt = 83;
        boolean secondBlock = false;

        while (true) {
            if (packed.isEmpty()) break;
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 46;
                        break;
                }
                // The key per char is salt ^ mask, with the mask cycling by index mod 7.
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first block runs out, the loop switches to the second. When the second runs
            // out, decoding ends.
            if (secondBlock) {
                break;
            }

            // The second block has its own salt and first chunk length
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 13;
            position = -1;
            salt = 46;
        }

        strings = decoded;
        String[] array = strings;
        // Table entries 4, 6, 5 and 1 supply the locked message, OK button text, dialog title and
        // help text, in that order.
        lockedMessage = Messages.text(array[4]);
        okButtonText = Messages.text(array[6]);
        dialogTitle = Messages.text(array[5]);
        helpText = Messages.text(array[1]);
    }
}
