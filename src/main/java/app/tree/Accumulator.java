package app.tree;

public interface Accumulator {
    void reset();

    void accumulate(Event event, Attribute options);

    void accumulate(Cell3 cell, Attribute options);
    
    Object getResult();
    
    int getCount();

}
