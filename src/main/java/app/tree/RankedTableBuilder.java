/*
 * Builds a chart DataRow from options and categories. Each option's toString becomes a label. Each
 * category gets one DataSeries2 holding, for every option in order, the rule value converted by
 * Quantity.valueOf. The minimum and maximum across all values set the scale of the DataSeries.
 */
package app.tree;

import java.util.Iterator;
import java.util.List;

public class RankedTableBuilder {
    public static DataRow build(String name, Workspace context, List<TreeNode6> options,
                                List<Category2> categories) {
        String[] strings = ScoreDialog.getStrings();
        TextList labels = new TextList("");
        double min = Double.MAX_VALUE;
        // max starts at 0, so the scale never ends below 0; with values -3 and -1, max stays 0.
        // With no values at all, min stays Double.MAX_VALUE.
        double max = 0.0D;
        SeriesList seriesList = new SeriesList();

        for (Iterator<TreeNode6> iterator = options.iterator(); iterator.hasNext(); ) {
            TreeNode6 configSource2 = iterator.next();
            labels.add(configSource2.toString());

        }

        for (Iterator<Category2> iterator = categories.iterator(); iterator.hasNext(); ) {
            Category2 category2 = iterator.next();
            DataSeries2 dataSeries2 = new DataSeries2(category2.getName(), labels.size());
            for (TreeNode6 o : options) {
                Range2 spec = o.getRule(category2);
                // The rule's value is converted through Quantity.valueOf before being compared and
                // stored.
                double weight = Quantity.valueOf(spec.getValue());
                if (weight < min)
                    min = weight;
                if (weight > max)
                    max = weight;
                dataSeries2.add(weight);

            }
            seriesList.add(dataSeries2);

        }

        DataSeries dataSeries = DataSeries.create(context, min, max, true);
        return new DataRow(name, labels, dataSeries, seriesList);
    }

}
