/*
 * Keeps series in insertion order, and gives any series added without a color the next color from
 * a palette owned by this list.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/** List of series. */
public class SeriesList
{
    private List<DataSeries2> list = new ArrayList<>();
    private final Palette palette = new Palette();

    public int size()
    {
        return list.size();
    }

    public void add(DataSeries2 ds)
    {
        if (ds.getColor() == null)
            ds.setColor(palette.nextColor());

        list.add(ds);
    }

    public DataSeries2 get(int i)
    {
        return list.get(i);
    }
}
