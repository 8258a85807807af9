/*
 * Builds and shows a modal Swing dialog around one component, with a non-floating toolbar of
 * buttons along one edge. Either constructor fixes the title, content and screen configuration,
 * and setAction adds an optional extra button, which is read only when show runs. show and
 * showWithBorder each create a fresh JDialog owned by the frame Messages.frameFor returns, so the
 * dialog field always holds the latest window. The close listener and the toolbar actions receive
 * this instance; setResult and getDialog are the package-level way to store the result and reach
 * the window, and show returns the result held once the modal dialog stops blocking.
 */
package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class BorderedDialog {

    private final GraphicsConfiguration graphicsConfig;
    private final String title;
    private final JComponent content;
    private ImageIcon icon;
    private Action action;
    private JDialog dialog;
    /**
     * Value returned by show; it starts at 0 and keeps its last value across calls, since neither
     * show method resets it.
     */
    private int result;

    public BorderedDialog(String title, JComponent content, GraphicsConfiguration graphicsConfig) {
        this.title = title;
        this.content = content;
        this.graphicsConfig = graphicsConfig;
    }

    /**
     * Wraps plain text in a read-only JTextPane whose content type comes from labels[3].
     */
    public BorderedDialog(String title, String text, GraphicsConfiguration graphicsConfig) {
        this.title = title;
        this.graphicsConfig = graphicsConfig;
        JTextPane pane = new JTextPane();
        pane.setContentType(labels[3]);
        pane.setEditable(false);
        pane.setText(text);
        this.content = pane;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public int show() {
        JFrame frame = Messages.frameFor(title, graphicsConfig);
        dialog = new JDialog(frame, title, true);
        // Closing from the title bar does nothing by default, so close handling is left to
        // CloseFrameListener.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new CloseFrameListener(this));
        Container contentPane = dialog.getContentPane();
        // Padding of 5 pixels above and below and 10 at each side; it replaces any border the
        // content already had.
        Border empty = BorderFactory.createEmptyBorder(5, 10, 5, 10);
        content.setBorder(empty);
        contentPane.add(content);
        if (icon != null) {
            contentPane.add(new JLabel(icon), labels[1]);
        }
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        // The glue takes up the free width first, pushing the buttons after it to the trailing end
        // of the toolbar.
        bar.add(Box.createHorizontalGlue());
        bar.add(new CloseWindowAction(this));
        // The optional action sits between the close and cancel buttons.
        if (action != null) {
            bar.add(action);
        }
        bar.add(new CancelWindowAction(this));
        contentPane.add(bar, labels[0]);
        dialog.setSize(WindowUtils.sizeFor(dialog, 50, 50));
        // Only content that is itself a JScrollPane is scrolled back to the top; for anything
        // else, such as the JTextPane from the text constructor, the cast throws and the catch
        // skips this step. The reset is queued with invokeLater so it runs on the event thread
        // after the pending layout.
        try {
            JScrollPane scrollPane = (JScrollPane) this.content;
            SwingUtilities.invokeLater(() -> scrollPane.getVerticalScrollBar().setValue(0));
        } catch (Exception ignored) {}
        WindowUtils.center(dialog);
        // Because the dialog is modal, this call blocks until the dialog is hidden or disposed, so
        // the next line reads the result stored meanwhile.
        dialog.setVisible(true);
        return result;
    }

    /**
     * Variant with only the close button, a different close listener and no return value; the
     * action given to setAction is not added here.
     */
    public void showWithBorder() {
        JFrame frame = Messages.frameFor(title, graphicsConfig);
        dialog = new JDialog(frame, title, true);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new DisposeAfterCloseListener(this));
        Container contentPane = dialog.getContentPane();
        Border empty = BorderFactory.createEmptyBorder(5, 10, 5, 10);
        content.setBorder(empty);
        contentPane.add(content);
        if (icon != null) {
            contentPane.add(new JLabel(icon), labels[4]);
        }
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.add(Box.createHorizontalGlue());
        bar.add(new CloseWindowAction(this));
        contentPane.add(bar, labels[2]);
        dialog.setSize(WindowUtils.sizeFor(dialog, 50, 50));
        WindowUtils.center(dialog);
        dialog.setVisible(true);
    }

    /**
     * Returns its argument unchanged, so a caller can store and pass on the result in one
     * expression.
     */
    static int setResult(BorderedDialog borderedDialog, int result) {
        borderedDialog.result = result;
        return result;
    }

    /**
     * Gives the latest dialog built by show or showWithBorder, or null before either has run.
     */
    static JDialog getDialog(BorderedDialog borderedDialog) {
        return borderedDialog.dialog;
    }

    /**
     * Filled once by the static initializer; entries serve as the content type in the text
     * constructor and as layout constraints for the icon and toolbar.
     */
    private static final String[] labels;

    // Decodes the packed label strings: each chunk is prefixed by its length.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int key = 58;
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
                    mask = 53;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 67;
                    break;
                default:
                    mask = 12;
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
            chunkLength = 9;
            key = 103;
            lastPart = true;
            pos = -1;
        }
        labels = decoded;
    }

}
