package app.tree;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Pane for editing entries and viewing key.
 *
 */
class EntryPanel extends JPanel {
    /**
     * Owning detail panel.
     */
    final DetailPanel outer;

    /**
     * Text area.
     */
    private final JTextArea textArea;

    /**
     * Initialize editable entry and key.
     *
     * @param owner owning detail panel.
     * @param test entry to show.
     */
    EntryPanel(final DetailPanel owner, final ResultEntry test) {
        super(new BorderLayout());
        outer = owner;
        final JPanel typePanel = new JPanel(new GridPanelLayout(0, 3));
        final String para = DetailPanel.itemOf(owner) + "" + '\n' + Messages.get(strings[4]) + strings[2] + ResultEntry.getKey(test) + '\n' + Messages.get(strings[6]) + strings[1] + ResultEntry.getSettings(test) + '\n';
        final JTextArea commonLabel = new JTextArea(para);
        commonLabel.setLineWrap(true);
        commonLabel.setWrapStyleWord(true);
        commonLabel.setEditable(false);
        commonLabel.setBackground(AppConfig.background);
        add(commonLabel, strings[3]);
        add(typePanel, strings[5]);
        textArea = new JTextArea(ResultEntry.getText(test), 10, 50);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(!DetailPanel.isReadOnly(owner));
        textArea.setDragEnabled(!DetailPanel.isReadOnly(owner));
        add(textArea, strings[0]);
    }

    /**
     * Current text in editor area.
     *
     * @return editor content.
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * Unscrambled literals.
     */
    private static final String[] strings;

    static {
        final String[] strings0 = new String[7];
        int stringsNo = 0;
        String scrambled = "";
        int numberOfChars = scrambled.length();
        int partLength = '\u0006';
        int i = -1;
        int key = 94;
        boolean secondPart = false;
        while (true) {
            if (scrambled.isEmpty()) break;
            final char[] chars = scrambled.substring(++i, i + partLength).toCharArray();
            int n = 0;
            do {
                final int mask;
                switch (n % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            strings0[stringsNo++] = new String(chars).intern();
            i += partLength;
            if (i < numberOfChars) {
                // each following part is preceded by its length
                partLength = scrambled.charAt(i);
                continue;
            }
            if (secondPart) {
                break;
            }
            scrambled = "";
            numberOfChars = scrambled.length();
            partLength = '\u0005';
            i = -1;
            key = 115;
            secondPart = true;
        }
        strings = strings0;
    }
}
