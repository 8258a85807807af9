/*
 * Text style for cells and tree labels: bold, italic and hidden flags, an offset, a width stored
 * as scaled integer units, and an optional colour. Preset instances are built once in the static
 * block. A process-wide plain-mode flag, read by BoardPrinter, decides whether its output loops
 * stop after the first item.
 */
package app.tree;

import java.awt.Color;

public class CellStyle2 {
    public static final CellStyle2 PLAIN        = new CellStyle2();
    public static final CellStyle2 BOLD         = new CellStyle2();
    static final CellStyle2 ITALIC;
    public static final CellStyle2 HIDDEN;
    public static final CellStyle2 BOLD_HIDDEN;
    static final CellStyle2 ITALIC_HIDDEN;

    private boolean bold = false;
    private boolean italic = false;
    private boolean hidden = false;
    private int offset = 0;
    private int width = 0;
    private Color color;

    // global output mode flag
    private static boolean plainMode;

    static {
	setPlainMode(false);

	BOLD.bold = true;
	ITALIC = new CellStyle2();
	ITALIC.italic = true;
	HIDDEN = new CellStyle2();
	HIDDEN.hidden = true;
	// The BOLD flag is set first and then copied, so BOLD_HIDDEN carries both flags; ITALIC_HIDDEN
	// depends on the same ordering.
	BOLD_HIDDEN = new CellStyle2(BOLD);
	BOLD_HIDDEN.hidden = true;
	ITALIC_HIDDEN = new CellStyle2(ITALIC);
	ITALIC_HIDDEN.hidden = true;
    }

    public CellStyle2() {
    }

    /**
     * Copies every field except colour, which stays null in the copy.
     */
    public CellStyle2(CellStyle2 source) {
	bold = source.bold;
	italic = source.italic;
	hidden = source.hidden;
	offset = source.offset;
	width = source.width;
    }

    /**
     * Width is taken unscaled and converted by setWidth; offset is reset to zero and colour is not
     * copied.
     */
    public CellStyle2(CellStyle2 targetStyle, double width) {
	boolean styled = isStyled();
	this.bold = targetStyle.bold;
	this.italic = targetStyle.italic;
	this.hidden = targetStyle.hidden;
	this.offset = 0;
	setWidth(width);
	if (Messages.current() == null)
		setPlainMode(!styled);
    }

    void setWidth(double width) {
	// Scales by 567 and rounds, so 1.0 becomes 567 and 0.25 becomes 142.
	this.width = (int)Math.round(567 * width);
    }
    boolean isBold() {
	return bold;
    }
    boolean isItalic() {
	return italic;
    }
    boolean isHidden() {
	return hidden;
    }
    int getOffset() {
	return offset;
    }
    int getWidth() {
	return width;
    }
    
    public Color getColor() {
	return color;
    }

    public void setColor(Color color) {
	this.color = color;
    }

    public static void setPlainMode(boolean plain) {
	plainMode = plain;
    }

    public static boolean isPlainMode() {
	return plainMode;
    }

    /**
     * Always the opposite of isPlainMode.
     */
    public static boolean isStyled() {
        if (!isPlainMode())
	    return true;
        else
            return false;
    }
}
