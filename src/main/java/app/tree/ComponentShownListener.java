/*
 * When the watched component is shown, refreshes the owner's rule menu and sets the owner's
 * current panel enabled or disabled from a preference check. The check takes the workspace, the
 * class constant lookupKey and the settings topic's name. lookupKey is built once in the static
 * initializer.
 */
package app.tree;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentShownListener extends ComponentAdapter
{
    final Workspace pane;
    final Topic settings;
    final MainFrame2 owner;

    ComponentShownListener(MainFrame2 owner, Workspace pane, Topic settings)
    {
        this.owner = owner;
        this.pane = pane;
        this.settings = settings;
    }

    @Override
    public void componentShown(ComponentEvent event)
    {
        // An exception from the refresh or the check is caught and dropped, so the panel then
        // keeps its previous enabled state.
        try
        {
            MainFrame2.getRuleMenu(this.owner).refresh();
            // The boolean from isValueEqual is used directly as the panel's enabled state; the
            // last two arguments are empty strings.
            boolean enabled = PreferenceStore.isValueEqual(this.pane, lookupKey, this.settings.getName(), "", "");
            this.owner.currentPanel().setEnabled(enabled);
        }
        catch (Exception e)
        {
        }
    }

    private static final String lookupKey;

    // The key is stored masked and unmasked once when the class loads.
    static
    {
        char[] chars = "".toCharArray();
        // Each character is XORed with 30 combined with a mask picked by its position modulo 7, so
        // the mask pattern repeats every seven characters.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 7)
            {
            case 0:
                mask = 2;
                break;
            case 1:
                mask = 35;
                break;
            case 2:
                mask = 8;
                break;
            case 3:
                mask = 96;
                break;
            case 4:
                mask = 89;
                break;
            case 5:
                mask = 56;
                break;
            default:
                mask = 82;
                break;
            }
            chars[i] = (char)(chars[i] ^ (30 ^ mask));
        }
        // intern returns the pooled instance of the rebuilt string.
        lookupKey = new String(chars).intern();
    }
}
