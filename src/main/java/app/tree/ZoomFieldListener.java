/*
 * Handles Enter in the zoom text field: parses the text as a percentage, stores it as the
 * preview's zoom, and re-renders the current chart only when the value differs from the previous
 * one. Text that cannot be parsed brings up a warning containing that text; any other failure is
 * reported as an error for the workspace.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.ParseException;

final class ZoomFieldListener implements ActionListener {
    final CenterMarkRenderer preview;
    private static final String[] strings;

    private ZoomFieldListener(CenterMarkRenderer preview) {
        this.preview = preview;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent e) {
        // The old zoom is kept so that text parsing to the current value causes no re-render.
        double zoom = CenterMarkRenderer.getZoom(this.preview);
        String fieldText = CenterMarkRenderer.getZoomField(this.preview).getText();
        try {
            // parsePercent throws before setZoom runs, so on a ParseException the stored zoom
            // stays unchanged.
            CenterMarkRenderer.setZoom(this.preview, Numbers.parsePercent(fieldText));
            if (CenterMarkRenderer.getZoom(this.preview) != zoom) {
                BufferedImage pageImage = CenterMarkRenderer.getCurrentPainter(this.preview).render(CenterMarkRenderer.getZoom(this.preview));
                CenterMarkRenderer.updatePageImage(this.preview, pageImage);
            }
        } catch (ParseException e2) {
            // The field keeps the text as typed; it is only shown in the warning message.
            ErrorDialogs.showWarningFor(Messages.getString(strings[2]), CenterMarkRenderer.getModel(this.preview), Messages.format(strings[0], fieldText));
        } catch (Exception exception) {
            ErrorDialogs.reportExceptionFor(CenterMarkRenderer.getModel(this.preview), Messages.getString(strings[1]), exception);
        }
    }

    /**
     * The second parameter is not used; the renderer's constructor calls this with null.
     */
    ZoomFieldListener(CenterMarkRenderer preview, DisposeOnCloseListener2 ignored) {
        this(preview);
    }

    // Decodes the packed string table.
    static {
        // Same XOR scheme as the renderer's table, but with a fixed key of 122 and one packed
        // string; decoding stops once the index reaches its end.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 20;
        int index = -1;
        while (true) {
            if (packed.isEmpty()) break;
            index++;
            char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 88;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 35;
                        break;
                    case 4:
                        mask = 84;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 114;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (122 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
        }
        strings = decoded;
    }
}
