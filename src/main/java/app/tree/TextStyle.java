/*
 * Describes a font by family and size, plus bold, italic, underline and strike flags. The six
 * shared constants differ only in those flags, and all of them use family 0 and size 22. Bold and
 * italic can be changed in place, even on the shared constants, and the copy constructor makes a
 * separate instance.
 */
package app.tree;

public class TextStyle {

    public static final TextStyle PLAIN = new TextStyle(0, 22, false, false, false, false);
    public static final TextStyle BOLD = new TextStyle(0, 22, true, false, false, false);
    public static final TextStyle ITALIC = new TextStyle(0, 22, false, true, false, false);
    public static final TextStyle BOLD_ITALIC = new TextStyle(0, 22, true, true, false, false);
    public static final TextStyle UNDERLINE = new TextStyle(0, 22, false, false, true, false);
    public static final TextStyle STRIKE = new TextStyle(0, 22, false, false, false, true);

    private int family;
    private int size;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strike;

    public TextStyle(int family, int size, boolean bold, boolean italic, boolean underline, boolean strike) {
        this.family = family;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.strike = strike;
    }

    /**
     * Copies every field, so later setBold or setItalic calls on either instance leave the other
     * unchanged.
     */
    public TextStyle(TextStyle other) {
        this.family = other.family;
        this.size = other.size;
        this.bold = other.bold;
        this.italic = other.italic;
        this.underline = other.underline;
        this.strike = other.strike;
    }

    public int getFamily() {
        return family;
    }

    public int getSize() {
        return size;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * Changes this instance; if it is one of the shared constants, every user of that constant
     * sees the change.
     */
    public void setBold(boolean enable) {
        this.bold = enable;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean enable) {
        this.italic = enable;
    }

    public boolean isUnderline() {
        return underline;
    }

    public boolean isStrike() {
        return strike;
    }
}
