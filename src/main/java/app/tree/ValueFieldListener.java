/*
 * Reacts to the action event of a PaintDelegate's text field. It parses the typed text as a
 * percentage, stores it in the delegate, and re-renders the delegate's image only when the stored
 * value changed. A parse failure shows a warning that includes the typed text, and any other
 * exception is reported as an error; both go to the delegate's workspace.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.ParseException;

final class ValueFieldListener implements ActionListener
{
    final PaintDelegate owner;
    private static final String[]   STRINGS;
    
    private ValueFieldListener(final PaintDelegate owner) {
        this.owner = owner;
    }
    
    @Override
    public void actionPerformed(final ActionEvent ev) {
        // The old value is read before the update so that a change can be detected afterwards.
        final double oldValue = PaintDelegate.getValue(this.owner);
        final String txt = PaintDelegate.getTextField(this.owner).getText();
        try {
            // When parsing throws, setValue is never reached and the delegate keeps its old value.
            PaintDelegate.setValue(this.owner, Numbers.parsePercent(txt));
            // This is an exact comparison, so text that parses to the current value skips the
            // render.
            if (PaintDelegate.getValue(this.owner) != oldValue) {
                final BufferedImage image = PaintDelegate.getRenderer(this.owner).render(PaintDelegate.getValue(this.owner));
                PaintDelegate.setImage(this.owner, image);
            }
        }
        catch (ParseException ex) {
            final String[] strings = ValueFieldListener.STRINGS;
            // The typed text is passed to Messages.format, so the warning can name the input that
            // failed.
            ErrorDialogs.showWarningFor(Messages.text(strings[0]), PaintDelegate.getWorkspace(this.owner), Messages.format(strings[2], txt));
        }
        catch (Exception ex2) {
            ErrorDialogs.reportExceptionFor(PaintDelegate.getWorkspace(this.owner), Messages.text(ValueFieldListener.STRINGS[1]), ex2);
        }
    }
    
    ValueFieldListener(final PaintDelegate paintDelegate, final DisposeWindowListener disposeWindowListener) {
        this(paintDelegate);
    }
    
    static {
        final String[] decoded = new String[3];
        final int[] mask = { 28, 18, 18, 94, 89, 53, 117 };
        int count = 0;
        final String packed = "";
        final int packedLength = "".length();
        int chunkLength = 5;
        int offset = -1;
        while (true) {
            if (packed.isEmpty()) break;
            offset++;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                chars[pos] = (char)(chars[pos] ^ (21 ^ mask[pos % 7]));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        STRINGS = decoded;
    }
}
