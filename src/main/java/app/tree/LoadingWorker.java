/*
 * Loads the configuration on a SwingWorker background thread while a dialog shows the config
 * directory path and an indeterminate progress bar. The dialog is built and positioned in the
 * constructor and shown from doInBackground just before ConfigLoader.load. In done, the frame is
 * passed to WindowStack.setPending, the callback receives 0 and the dialog is disposed. A
 * Throwable from showing the dialog or from loading is logged rather than propagated, so done
 * still runs the callback.
 */
package app.tree;

import java.awt.GraphicsConfiguration;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

public class LoadingWorker extends SwingWorker<Void, Void> {

    public LoadingWorker(JFrame frame, IndexCallback indexCallback, GraphicsConfiguration gc) {
        this.frame = frame;
        this.callback = indexCallback;
        this.config = gc;
        // labels[1] is the dialog title and labels[0] is the layout constraint for the path label.
        // Both come from the static block, so these indices must match the order in which it fills
        // the array.
        this.dialog = new JDialog(frame, labels[1]);
        JLabel labelFilePath = new JLabel(Messages.getConfigDir().getAbsolutePath());
        labelFilePath.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        dialog.add(labelFilePath, labels[0]);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setBorder(BorderFactory.createEmptyBorder(10, 10, 20, 10));
        // Added without a constraint, so the default BorderLayout of the JDialog content pane
        // places the bar in the center.
        dialog.add(progressBar);
        progressBar.setIndeterminate(true);
        // pack sizes the dialog to its components before it is centred on the frame.
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
    }

    @Override
    protected Void doInBackground() {
        try {
            // The JDialog constructor used here makes a non-modal dialog, so setVisible returns
            // and the load goes ahead.
            dialog.setVisible(true);
            ConfigLoader.load(this.config);
        } catch (Throwable t) {
            AppLog.printError(t);
        }
        return null;
    }

    @Override
    protected void done() {
        // done runs on the event dispatch thread after doInBackground ends, and the callback
        // receives 0 whatever the outcome of the load.
        super.done();
        WindowStack.setPending(this.frame);
        this.callback.accept(0);
        dialog.dispose();
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(String encoded) {
        // Same scheme as the other decoders, but with 67 combined with a mask that cycles every
        // seven positions.
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            if (encoded.isEmpty()) return encoded;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 26;
                    break;
                case 4:
                    mask = 33;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (67 ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private final JFrame frame;
    private final IndexCallback callback;
    private final JDialog dialog;
    private final GraphicsConfiguration config;
    private static final String[] labels;

    static {
        // Packed segments: the first is 5 chars long, each later one is prefixed by its length.
        String packed = "";
        // Only two slots, so at most two segments. The length of each later segment is the numeric
        // value of the char just before it.
        String[] decoded = new String[2];
        int count = 0;
        int length = 5;
        int offset = 0;
        while (true) {
            if (packed.isEmpty()) break;
            decoded[count++] = decode(packed.substring(offset, offset + length));
            offset += length;
            if (offset >= packed.length()) break;
            length = packed.charAt(offset);
            offset++;
        }
        // The array is used as filled, so labels[0] and labels[1] follow segment order.
        labels = decoded;
    }
}
