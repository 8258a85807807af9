package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

/** A document source: reads a workspace from it, writes it back and guards it while open. */
public abstract class ConfirmAction {

    /** Reads the document into {@code ws}. */
    public abstract boolean perform(Workspace ws, boolean applyAll, GraphicsConfiguration gc) throws ConnectionException;

    /** Writes {@code ws} back to the document. */
    public abstract boolean isApplicable(Workspace ws, GraphicsConfiguration gc);

    /** Who has the document open, or null if nobody does. */
    public abstract String getTitle();

    public abstract void onStart(GraphicsConfiguration gc);

    public abstract void onFinish(GraphicsConfiguration gc);

    public abstract String getDescription();

    public abstract boolean isEnabled();

    public abstract void setMessage(String message);

    /**
     * Asks what to do when the document is already in use: 0 cancel, 1 open read-only,
     * 2 open normally (also when nobody else uses it).
     */
    public int confirm(String message, GraphicsConfiguration gc) {
        String inUse = getTitle();
        if (inUse == null) {
            return 2;
        }
        if (GraphicsEnvironment.isHeadless()) {
            return 1;
        }
        ErrorDialogs.configureUi();
        int answer = JOptionPane.showConfirmDialog(Messages.componentFor(gc), inUse + Messages.get(message),
                toString(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (answer == JOptionPane.YES_OPTION) {
            return 2;
        }
        return answer == JOptionPane.NO_OPTION ? 1 : 0;
    }
}
