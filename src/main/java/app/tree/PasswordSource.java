/*
 * Picks how to ask for a password: a console line reader when no display exists, otherwise a
 * dialog prompt naming the file.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;

public abstract class PasswordSource {
    public abstract char[] readPassword() throws CancelledException;

    public static PasswordSource create(String displayName, GraphicsConfiguration gc) {
        if (GraphicsEnvironment.isHeadless()) {
            return new LineReader();
        }
        return new PasswordPrompt(displayName, gc);
    }

}
