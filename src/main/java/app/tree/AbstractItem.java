/*
 * Declares the common accessors for named tree items and holds one static integer flag, which the
 * class initializer sets when the class loads.
 */
package app.tree;

public abstract class AbstractItem{
    private static int flag;

    static {
        // At load time the flag is still 0, so getFlagMask returns 44 and the flag becomes 114;
        // afterwards the mask reads 0.
        if (getFlagMask() != 0) {
            setFlag(114);
        }

    }

    public abstract String getName();

    public abstract String getTitle();

    public abstract String getQualifiedKey();

    public abstract String getLabel();

    public static void setFlag(int flag) {
        AbstractItem.flag = flag;
    }

    public static int getFlag() {
        return flag;
    }

    public static int getFlagMask() {
        // The result is 44 only while the flag is 0; any other flag value gives 0.
        return getFlag() == 0 ? 44 : 0;
    }
}
