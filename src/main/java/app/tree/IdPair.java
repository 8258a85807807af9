/*
 * Pairs two TreeNode6 items with a Percentage used to weigh SymbolEntry pairs. weightBetween
 * scales the comparator's combine result to a fraction, and toString formats both names once and
 * reuses the text.
 */
package app.tree;

public class IdPair{

    private final TreeNode6 first;
    private final TreeNode6 second;
    /**
     * The two-argument constructor sets this to Percentage.FULL.
     */
    private final Percentage comparator;
    private String cachedText;

    public IdPair(TreeNode6 first,TreeNode6 second){
        this.first = first;
        this.second = second;
        this.comparator = Percentage.FULL;
    }

    public IdPair(TreeNode6 first,TreeNode6 second,Percentage comparator){
        this.first = first;
        this.second = second;
        this.comparator = comparator;
    }

    public TreeNode6 getFirst(){
        return first;
    }

    public TreeNode6 getSecond(){
        return second;
    }

    public float weightBetween(SymbolEntry row,SymbolEntry column){
        if(row == null || column == null) return 0f;
        // A combine result of 50 gives 0.5; a null row or column gives 0 without consulting the
        // comparator.
        return comparator.combine(row,column) / 100f;
    }

    @Override
    public String toString(){
        // Built on the first call and cached, so names changed afterwards are not reflected.
        if(cachedText == null){
            cachedText = String.format(formatString,first.getName(),second.getName());
        }
        return cachedText;
    }

    private static final String formatString;

    // decode the XOR-masked format string
    static{
        char[] chars = "".toCharArray();
        int index = 0;
        do{
            if (chars.length == 0) break;
            chars[index] ^= 13 ^ switch(index % 7){
                case 0 -> 0x68;
                case 1 -> 0x0d;
                case 2 -> 0x31;
                case 3 -> 0x64;
                case 4 -> 0x40;
                case 5 -> 0x57;
                default -> 0x7d;
            };
            index++;
        } while(index < chars.length);
        formatString = new String(chars).intern();
    }

}
