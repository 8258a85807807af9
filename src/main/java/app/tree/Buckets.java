/*
 * Holds, for one category, the route paths kept by RankedIndex.buildBucket together with the
 * root/path pairs and computed vote cells made from them. The static getters hand out the live
 * lists rather than copies, so callers fill and read them directly.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class Buckets
{
    private final ArrayList<Cell4> votes;
    private final List<RoutePath> items;
    private final List<ItemPair> linkList;
    
    private Buckets() {
        this.votes = new ArrayList<Cell4>();
        this.items = new ArrayList<RoutePath>();
        this.linkList = new ArrayList<ItemPair>();
    }
    
    Buckets(final ConstructorToken2 token) {
        this();
    }
    
    static List<RoutePath> getItems(final Buckets b) {
        return b.items;
    }
    
    static List<ItemPair> getLinks(final Buckets b) {
        return b.linkList;
    }
    
    static ArrayList<Cell4> getVotes(final Buckets b) {
        return b.votes;
    }
}
