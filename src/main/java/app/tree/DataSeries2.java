package app.tree;

import java.awt.Color;

/** Series of numeric values. */
public class DataSeries2
{
    /** Series name. */
    private final String name;

    /** Series color. */
    private Color color;

    /** Array of double values. */
    private final double[] values;

    /** Number of actual values added to the series. */
    private int count;

    /** Constructor. */
    public DataSeries2(String name, int count)
    {
        this.name = name;
        // Capacity is fixed at construction; count tracks how many values have been added.
        this.values = new double[count];
        this.count = 0;
    }

    /** Copy-constructor. */
    public DataSeries2(DataSeries2 other)
    {
        this.name = other.name;
        this.values = new double[other.values.length];

        // Copies the whole array, including slots not yet filled. The color is not copied, so the
        // copy starts with none.
        System.arraycopy(other.values, 0, values, 0, values.length);

        this.count = other.count;
    }

    /** Adds next value to the series. */
    public void add(double value)
    {
        // Adding past the capacity throws ArrayIndexOutOfBoundsException.
        values[count++] = value;
    }

    /** Returns value at the specified index. */
    double valueAt(int index)
    {
        // Not limited by count, so unfilled slots read as 0.0.
        return values[index];
    }

    /** Returns series name. */
    @Override public String toString()
    {
        return name;
    }

    /** Rearranges the data series values according to sorted indexes passed. */
    void reorder(Integer[] indexes)
    {
        // Works from a copy because values is overwritten in place; indexes {2,0,1} turn {a,b,c}
        // into {c,a,b}. indexes needs one valid index per slot.
        double[] copy = new double[values.length];

        System.arraycopy(values, 0, copy, 0, values.length);

        for (int i = 0; i < values.length; i++)
            values[i] = copy[indexes[i]];
    }

    /** Returns series name. */
    public String getName()
    {
        return name;
    }

    /** Returns series color. */
    public Color getColor()
    {
        return color;
    }

    /** Sets series color. */
    public void setColor(Color color)
    {
        this.color = color;
    }
}
