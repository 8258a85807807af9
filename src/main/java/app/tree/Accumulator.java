/*
 * Contract for folding items and cells into one result, plus a count.
 */
package app.tree;

public interface Accumulator {
    void reset();

    void accumulate(Item event, TreeNode4 options);

    void accumulate(Cell3 cell, TreeNode4 options);
    
    Object getResult();
    
    int getCount();

}
