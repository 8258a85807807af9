/*
 * Abstract base for scored result items that leaves every Item accessor and factory abstract. It
 * adds a field-matching check and two static factories that build concrete results from a vote
 * cell or from an attribute link. Each factory returns null when the input holds nothing for the
 * given symbol, so callers must check for null before storing the result.
 */
package app.tree;

import java.util.List;

public abstract class BaseResult implements Item
{
	private static final String decodedKey;
    @Override
    public abstract Asset getState();
    
    @Override
    public abstract SymbolEntry getCode();
    
    @Override
    public abstract Quantity getStyle();
    
    @Override
    public abstract Quantity getTextStyle();
    
    @Override
    public abstract ConfigEntry getOrigin();
    
    @Override
    public abstract TreeNode6 getKind();
    
    @Override
    public abstract Detail getSource();
    
    @Override
    public abstract Grade getWeight();
    
    @Override
    public abstract AbstractItem getCategory();
    
    @Override
    public abstract Cashflows getGroup();
    
    @Override
    public abstract Measure getRenderer();
    
    @Override
    public abstract int getPriority();
    
    @Override
    public abstract Grade createWeight(final TreeNode4 attribute);
    
    @Override
    public abstract Quantity createStyle(final TreeNode4 attribute);
    
    @Override
    public abstract Quantity createTextStyle(final TreeNode4 attribute);
    
    @Override
    public abstract Measure createFallbackRenderer(final TreeNode4 attribute);
    
    @Override
    public abstract double computeScore(final TreeNode4 attribute);
    
    @Override
    public abstract Adjustment createRenderer(final TreeNode4 externalAttribute);
    
    /**
     * A null cell skips both name checks and a null code skips the alias check, so matches(null,
     * null, ...) is always true. Otherwise each supplied argument must agree with attrName, tag or
     * name.
     */
    boolean matches(final Cell4 cell, final SymbolEntry code, final String attrName, final String tag, final String name) {
        if (cell != null && !cell.getAddress().getName().equals(attrName)) {
            return false;
        }
        if (cell != null && !cell.getColumn().getName().equals(tag)) {
            return false;
        }
        if (code != null && !code.getPrimaryAlias().equals(name)) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns null when the cell holds no value for symbol a. A cell with an expression is logged
     * first but still yields a LazyPosition.
     */
    public static BaseResult ofVote(final Cell4 c, final SymbolEntry a) {
        if (c.valueAt(a) == null) {
            return null;
        }
        if (c.getExpression() != null) {
            AppLog.printPair(BaseResult.decodedKey, c);
        }
        return new LazyPosition(c, a);
    }
    
    /**
     * Only a strictly positive level yields a RiskProfile. For example, levelOf(a) == 0 returns
     * null.
     */
    public static BaseResult ofLink(final Attributes link, final SymbolEntry a, final List<TreeNode4> attrs) {
        if (link.levelOf(a) <= 0) {
            return null;
        }
        return new RiskProfile(link, a, attrs);
    }
    
    /**
     * Changes the array in place, XOR-ing each char with 114 combined with one of seven keys
     * cycled by i % 7, so the eighth char reuses the first key. The length check keeps the
     * do-while from reading index 0 of an empty array.
     */
    private static String decode(final char[] chars) {
        // XOR each character with a position-dependent key
        int i = 0;
        do {
            if (chars.length == 0) break;
            int key;
            switch (i % 7) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 5;
                    break;
                case 4:
                    key = 87;
                    break;
                case 5:
                    key = 11;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (114 ^ key));
            ++i;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    
    static {
    		decodedKey = decode("".toCharArray());
    }
}
