/*
 * Shows a component inside a white scroll pane in a modal dialog with a toolbar of buttons. The
 * constructor wraps the content once, so each call to show or showWithBorder reuses the same
 * scroll pane in a newly created JDialog owned by the frame Messages.frameFor returns. show adds
 * close, optional action and cancel buttons and returns the stored result, which isCancelled
 * compares with -1; showWithBorder omits the cancel button, returns nothing and logs the computed
 * size and final bounds through AppLog. The static setResult and getDialog accessors give package
 * code access to the result and the current window.
 */
package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class ContentDialog {

    private final GraphicsConfiguration graphicsConfig;
    private final String title;
    private final JScrollPane scrollPane;
    private ImageIcon icon;
    private Action action;
    private JDialog dialog;
    /**
     * Starts at 0 and is never reset by show, so a value from an earlier showing carries over
     * until setResult is called again.
     */
    private int result;

    public ContentDialog(String title, JComponent content, GraphicsConfiguration graphicsConfig) {
        this.title = title;
        this.scrollPane = new JScrollPane(content);
        this.graphicsConfig = graphicsConfig;
        this.scrollPane.getViewport().setBackground(Color.WHITE);
    }

    public int show() {
        JFrame frame = Messages.frameFor(title, graphicsConfig);
        dialog = new JDialog(frame, title, true);
        // The default close does nothing, leaving title-bar closing to DisposeOnCloseListener.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new DisposeOnCloseListener(this));
        Container contentPane = dialog.getContentPane();
        contentPane.add(scrollPane);
        if (icon != null) {
            contentPane.add(new JLabel(icon), labels[0]);
        }
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(Box.createHorizontalGlue());
        bar.add(new CloseDialogAction(this));
        if (action != null) {
            bar.add(action);
        }
        bar.add(new CancelDialogAction(this));
        contentPane.add(bar, labels[5]);
        dialog.setSize(WindowUtils.sizeFor(dialog, 50, 50));
        WindowUtils.center(dialog);
        // Blocks while the modal dialog is showing; the result is read only after it is hidden or
        // disposed.
        dialog.setVisible(true);
        return result;
    }

    /**
     * True only for a stored result of exactly -1; the initial 0 counts as not cancelled.
     */
    public boolean isCancelled() {
        return result == -1;
    }

    public void showWithBorder() {
        JFrame frame = Messages.frameFor(title, graphicsConfig);
        dialog = new JDialog(frame, title, true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new HideOnCloseListener(this));
        Container contentPane = dialog.getContentPane();
        // Unlike show, this also paints the content pane white so any area around the scroll pane
        // matches its viewport.
        contentPane.setBackground(Color.WHITE);
        contentPane.add(scrollPane);
        if (icon != null) {
            contentPane.add(new JLabel(icon), labels[1]);
        }
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(Box.createHorizontalGlue());
        bar.add(new CloseDialogAction(this));
        if (action != null) {
            bar.add(action);
        }
        contentPane.add(bar, labels[4]);
        dialog.setSize(WindowUtils.sizeFor(dialog, 50, 50));
        // Logs a fresh sizeFor result rather than reading back the dialog's size.
        AppLog.printPair(labels[3], WindowUtils.sizeFor(dialog, 50, 50));
        WindowUtils.center(dialog);
        // Logged after centering, so the bounds include the final position.
        AppLog.printPair(labels[2], dialog.getBounds());
        dialog.setVisible(true);
    }

    /**
     * Returns its argument so a caller can store and use the result in one step.
     */
    static int setResult(ContentDialog contentDialog, int result) {
        contentDialog.result = result;
        return result;
    }

    static JDialog getDialog(ContentDialog contentDialog) {
        return contentDialog.dialog;
    }

    /**
     * Filled once by the static initializer and used as layout constraints for the icon and
     * toolbar and as log keys.
     */
    private static final String[] labels;

    // Decodes the packed label strings: each chunk is prefixed by its length.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        int key = 81;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 43;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 121;
                    break;
                case 4:
                    mask = 25;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 79;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            // The second packed string has its own key and first chunk length
            packed = "";
            packedLength = packed.length();
            chunkLength = 5;
            key = 72;
            lastPart = true;
            pos = -1;
        }
        labels = decoded;
    }

}
