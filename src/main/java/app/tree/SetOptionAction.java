/*
 * Swing action that passes a ReportExporter's last event through Messages.lookup and stores the
 * result back as that exporter's last event. Its Messages binding key is built once, in the static
 * block, before any instance exists.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SetOptionAction extends AbstractAction {
    final ReportExporter panel;
    private static final String actionKey;

    // decodes the action key
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            // The guard leaves before the do-while body, which would otherwise read chars[0] on an
            // empty array.
            if (chars.length == 0) break;
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 56;
                    break;
                case 2:
                    mask = 73;
                    break;
                case 3:
                    mask = 14;
                    break;
                case 4:
                    mask = 45;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 2;
                    break;
            }
            // Each char is XORed with 48 ^ mask; for example, index 7 gives 7 % 7 = 0, so mask is
            // 115 and 48 ^ 115 = 67.
            chars[index] = (char) (chars[index] ^ (48 ^ mask));
            index++;
        } while (index < chars.length);
        actionKey = new String(chars).intern();
    }

    private SetOptionAction(ReportExporter panel) {
        this.panel = panel;
        Messages.bind(this, actionKey);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Each firing reads the current last event, looks it up, and overwrites the stored value
        // with that looked-up form.
        ReportExporter.assignLastEvent(this.panel, Messages.lookup(ReportExporter.getLastEventOf(this.panel)));
    }

    /**
     * Package-visible constructor that forwards to the private one, where the panel is stored and
     * the binding happens.
     */
    SetOptionAction(ReportExporter panel, Placeholder3 marker) {
        this(panel);
    }
}
