/*
 * Builds a chart DataRow from weighted columns and categories. Each column's toString becomes a
 * label. Each category gets one DataSeries2 with every column's weight for that category, in
 * column order. The minimum and maximum across all weights set the scale of the DataSeries.
 */
package app.tree;

import java.util.Iterator;
import java.util.List;

public class WeightedTableBuilder {
    public static DataRow build(String name, Workspace workspace, List<TreeNode5> cols, List<Category2> categories) {
        String[] strings = ScoreDialog.getStrings();
        TextList textList = new TextList("");
        double min = Double.MAX_VALUE;
        // Starting at 0 keeps 0 inside the range: with weights 2 and 5, min is 2 and max is 5, but
        // with all weights negative max stays 0.
        double max = 0.0D;
        SeriesList seriesList = new SeriesList();

        for (Iterator<TreeNode5> iterator = cols.iterator(); iterator.hasNext(); ) {
            TreeNode5 column = iterator.next();
            textList.add(column.toString());

        }

        for (Iterator<Category2> iterator = categories.iterator(); iterator.hasNext(); ) {
            Category2 category2 = iterator.next();
            DataSeries2 dataSeries2 = new DataSeries2(category2.getName(), textList.size());
            for (TreeNode5 column : cols) {
                // Each weight is stored at its column's position, so the series length matches the
                // label count.
                double weight = column.getWeight(category2);
                if (weight < min)
                    min = weight;
                if (weight > max)
                    max = weight;
                dataSeries2.add(weight);

            }
            seriesList.add(dataSeries2);

        }

        DataSeries dataSeries = DataSeries.create(workspace, min, max, true);
        return new DataRow(name, textList, dataSeries, seriesList);
    }
}
