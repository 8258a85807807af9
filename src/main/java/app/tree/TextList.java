/*
 * Holds a named, ordered list of strings with an optional parallel list of display aliases. The
 * alias list is created only once some entry gets an alias. From then on it grows together with
 * the value list, so the same index reads both.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class TextList
{
    private final String         name;
    private       List<String>   values;
    private       List<String>   displayValues;

    public TextList(final String name)
    {
        this.name = name;
        this.values = new ArrayList<String>();
    }

    /**
     * Both lists are copied into new ArrayLists, so later adds or reorders on either object leave
     * the other unchanged.
     */
    public TextList(final TextList other)
    {
        this.name = other.name;
        this.values = new ArrayList<String>(other.values);
        if (other.displayValues != null)
        {
            this.displayValues = new ArrayList<String>(other.displayValues);
        }
    }

    public int size()
    {
        return this.values.size();
    }

    public void add(final String value)
    {
        this.addWithAlias(value, null);
    }

    public void addWithAlias(final String value, final String alias)
    {
        this.values.add(value);
        // Example: after add("a"), add("b") and addWithAlias("c","C"), the values are [a,b,c] and
        // the aliases become [a,b,C]. A following add("d") appends "d" to both lists.
        if ((this.displayValues != null) || (alias != null))
        {
            final String displayValue = (alias != null ? alias : value);
            if (this.displayValues == null)
            {
                // the copy already holds the new entry, so only its text is replaced
                this.displayValues = new ArrayList<String>(this.values);
                this.displayValues.set(this.displayValues.size() - 1, displayValue);
            }
            else
            {
                this.displayValues.add(displayValue);
            }
        }
    }

    String get(final int index)
    {
        return this.values.get(index);
    }

    /**
     * Without any alias this falls back to the plain value at the same index.
     */
    String getAlias(final int index)
    {
        if (this.displayValues == null)
        {
            return this.values.get(index);
        }
        return this.displayValues.get(index);
    }

    /**
     * order[i] names the old index whose entry moves to slot i, so order must hold at least size()
     * entries. Copies are read while the live lists are written, so a move never reads an
     * already-overwritten slot. For example, {2,0,1} turns [a,b,c] into [c,a,b].
     */
    public void reorder(final Integer[] order)
    {
        final List<String> oldValues = new ArrayList<String>(this.values);
        for (int i = 0; i < oldValues.size(); ++i)
        {
            this.values.set(i, oldValues.get(order[i]));
        }
        if (this.displayValues != null)
        {
            final List<String> oldDisplayValues = new ArrayList<String>(this.displayValues);
            for (int i = 0; i < oldDisplayValues.size(); ++i)
            {
                this.displayValues.set(i, oldDisplayValues.get(order[i]));
            }
        }
    }
}
