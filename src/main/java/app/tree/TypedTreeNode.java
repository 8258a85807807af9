/*
 * Tree node carrying an integer kind and an array of values, the first of which serves as the user
 * object. Equality and hashing depend only on the kind and the array contents, not on children or
 * position in the tree, so two nodes with equal kind and values match in sets and maps.
 */
package app.tree;

import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

public class TypedTreeNode extends DefaultMutableTreeNode
{
    private int kind;
    private Object[] values;

    public TypedTreeNode(int kind, Object... values)
    {
        // An empty values array, which is what a call with no value arguments passes, throws
        // ArrayIndexOutOfBoundsException here.
        super(values[0]);
        this.kind = kind;
        this.values = values;
    }

    public int getKind()
    {
        return this.kind;
    }

    /**
     * Reads values[0] rather than the inherited field, so setUserObject does not change what this
     * returns.
     */
    @Override
    public Object getUserObject()
    {
        return this.values[0];
    }

    public Object getFirstValue()
    {
        return this.values[0];
    }

    /**
     * index must lie in 0 to values.length - 1, otherwise ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public Object getValue(int index)
    {
        return this.values[index];
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other)
            return true;
        if ((other == null) || (getClass() != other.getClass()))
            return false;
        TypedTreeNode node = (TypedTreeNode)other;
        if (this.kind != node.kind)
            return false;
        // Arrays.equals compares elements with equals one level deep; nested arrays compare by
        // identity.
        return Arrays.equals(this.values, node.values);
    }

    @Override
    public int hashCode()
    {
        // Example: kind 2 with values {"a"} gives 2 + (31 * 1 + 97) = 130; equal nodes always
        // produce equal sums.
        int hash = this.kind;
        hash += Arrays.hashCode(this.values);
        return hash;
    }
}
