/*
 * Holds one named table row: a list of text keys, the series it belongs to and a list of axis
 * series that supply its numbers. writeTo emits it to a ReportWriter4 as the name, then the axis
 * names, then one group per key.
 */
package app.tree;

public class DataRow
{
    private final String    name;
    private final TextList  values;
    private final DataSeries    series;
    private final SeriesList    axis;
    private       int        position;
    private       boolean    selected;
    
    
    public DataRow(final String name, final TextList values, final DataSeries series, final SeriesList axis) {
        this.position = 0;
        this.selected = false;
        this.name = name;
        this.values = values;
        this.series = series;
        this.axis = axis;
    }
    
    public int getPosition() {
        return this.position;
    }
    
    boolean isSelected() {
        return this.selected;
    }
    
    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
    
    public SeriesList getAxis() {
        return this.axis;
    }
    
    public TextList getValues() {
        return this.values;
    }
    
    public DataSeries getSeries() {
        return this.series;
    }
    
    public String getName() {
        return this.name;
    }
    
    /**
     * Output is three kinds of groups, each followed by close(): the name, the array of axis
     * names, then for each key j its text and entry j of every axis series in axis order. The key
     * index j is passed unchanged as the index into each axis series.
     */
    public void writeTo(final ReportWriter4 dest) {
        dest.writeString(this.name);
        dest.close();
        dest.beginArray();
        for (int i = 0; i < this.axis.size(); ++i) {
            dest.writeString(this.axis.get(i).getName());
        }
        dest.close();
        for (int j = 0; j < this.values.size(); ++j) {
            dest.writeString(this.values.get(j));
            for (int k = 0; k < this.axis.size(); ++k) {
                dest.writeDouble(this.axis.get(k).getValueAt(j));
            }
            dest.close();
        }
    }
}
