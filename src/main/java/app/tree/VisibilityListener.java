/*
 * When the component is shown, reloads the panel's view and then sets the panel's toggle. The
 * toggle state comes from PreferenceStore.isValueEqual, called with the project, a fixed key from
 * the static block, the settings element's name and two further arguments. Any exception is
 * swallowed, so a failed load or lookup leaves the toggle as it was.
 */
package app.tree;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class VisibilityListener extends ComponentAdapter
{
    final Workspace project;
    final Element settings;
    final PanelHost panel;
    private static final String lookupKey;

    static {
        // lookupKey is built once by XORing each character with key ^ mask, the mask cycling
        // through seven constants by position.
        char[] chars = "".toCharArray();
        int key = 107;
        int i = 0;
        do {
            if (chars.length == 0) break;
            final int mask = (i % 7 == 0) ? 67
                    : (i % 7 == 1) ? 14
                    : (i % 7 == 2) ? 112
                    : (i % 7 == 3) ? 85
                    : (i % 7 == 4) ? 115
                    : (i % 7 == 5) ? 104 : 56;
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        lookupKey = new String(chars).intern();
    }

    VisibilityListener(PanelHost panel, Workspace project,Element settings) {
        this.panel = panel;
        this.project = project;
        this.settings = settings;
    }

    @Override
    public void componentShown(ComponentEvent e)
    {
        try {
            PanelHost.getView(panel).load();
            final boolean enabled = PreferenceStore.isValueEqual(project,
                    lookupKey, settings.getName(), "", "");
            // This is reached only when load and the lookup succeed, so a failure in either skips
            // the toggle update.
            panel.getToggle().setSelected(enabled);
        } catch (Exception ex) {
            // keep silent
        }
    }
}
