/*
 * One labelled value of a DataSeries, holding a reference back to the series that created it.
 */
package app.tree;

class SeriesPoint
{
    String     label;
    double     value;
    final DataSeries owner;

    SeriesPoint(final DataSeries owner, final String label, final double value)
    {
        this.owner = owner;
        this.label = label;
        this.value = value;
    }
}
