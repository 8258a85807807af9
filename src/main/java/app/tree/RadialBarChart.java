/*
 * Draws a radial bar chart from a DataRow while the object is being constructed. The constructor
 * requires at least three axes and fixes the value range from the scale, then calls layoutLabels,
 * drawAxes and drawAllSeries in order. Spokes, rings and labels form a polar grid with spoke 0 at
 * the top and the rest clockwise. Each series fills one narrow sector per axis, with its radius
 * from toPixel. The series sit side by side within the first half of each axis's angular slot.
 */
package app.tree;

import java.awt.Color;

public class RadialBarChart extends ChartBase {
    /**
     * The constructor fixes centre and radius at 0, 0 and 150, and all geometry is relative to
     * them.
     */
    private final int centerX;
    private final int centerY;
    private final int radius;
    private static final int offset = (int) Math.round((Math.sqrt(5) + 1) / 2 * 10);

    private final DataRow model;
    private final TextList axes;
    private final DataSeries scale;
    private final SeriesList series;
    /**
     * Read from the first and last scale entries, so the scale should be ascending. They are
     * logarithms when the scale is enabled, matching toPixel.
     */
    private double minValue, maxValue;
    /**
     * Ring radius of the entry at the model's position. It is drawn thicker by layoutLabels and
     * skipped by drawAxes.
     */
    private final int selectedPoint;
    private int limit;

    public RadialBarChart(DataRow data) throws IllegalArgumentException {
        // With fewer than three axes, an information dialog is shown without a parent window and
        // construction ends with IllegalArgumentException.
        if (data.getValues().size() < 3) {
            ErrorDialogs.showInfo(Messages.lookup(lookupKeys[0]),
                    Messages.lookup(lookupKeys[1]));
            throw new IllegalArgumentException();
        }

        model = data;
        axes = model.getValues();
        scale = model.getSeries();
        series = model.getAxis();
        centerX = 0;
        centerY = 0;
        radius = 150;
        limit = 500;

        minValue = scale.getValue(0);
        maxValue = scale.getValue(scale.size() - 1);
        if (scale.isEnabled()) {
            minValue = Math.log(minValue);
            maxValue = Math.log(maxValue);
        }

        // Placed after the bounds are set, because toPixel compares against minValue and maxValue.
        selectedPoint = toPixel(scale.getValue(model.getPosition()));
        layoutLabels();
        drawAxes();
        drawAllSeries();
    }

    /**
     * Spokes run clockwise from pi/2, because the angle decreases and y is subtracted from
     * centerY. Label anchors begin 20 past the outer ring.
     */
    private void layoutLabels() {
        if (Math.abs(selectedPoint) > 1) {
            drawCircle(2.0, Color.DARK_GRAY, centerX, centerY, selectedPoint);
        }
        int axesCount = axes.size();
        double[] labelX = new double[axesCount];
        double[] labelY = new double[axesCount];
        double corner = Math.PI / 2;
        double direction = -2 * Math.PI / axesCount;
        for (int i = 0; i < axesCount; i++) {
            double x = Math.cos(corner);
            double y = Math.sin(corner);
            drawLine(1.0, Color.DARK_GRAY, centerX, centerY, centerX + (radius + 5) * x,
                    centerY - (radius + 5) * y);
            labelX[i] = (radius + 20) * x;
            labelY[i] = (radius + 20) * y;
            corner += direction;
        }
        // spread the label positions vertically so that neighbouring labels keep at least 20 apart
        int start;
        // start is at least 1, because label 0 sits at y 170. The loops below then keep
        // neighbouring labels at least 20 apart vertically: upper right labels move up, lower
        // right move down, lower left move down and upper left move up. For example, 60 and 70
        // become 60 and 80.
        for (start = 0; labelY[start] > 0; start++)
            ;
        for (int i = start - 1; i >= 0; i--) {
            labelY[i] = Math.max(labelY[i], labelY[i + 1] + 20);
        }
        for (; labelX[start] > 0; start++) {
            labelY[start] = Math.min(labelY[start], labelY[start - 1] - 20);
        }
        for (; labelY[start] < 0; start++)
            ;
        for (int i = start; labelX[i] < 0; i--) {
            labelY[i] = Math.min(labelY[i], labelY[i + 1] - 20);
        }
        for (int i = start; i < labelX.length; i++) {
            labelY[i] = Math.max(labelY[i], labelY[i - 1] + 20);
        }
        for (int i = 0; i < axesCount; i++) {
            double x = labelX[i];
            // Right-half labels, x at or above zero, use alignment code 7 and left-half labels use
            // 3.
            if (x >= 0) {
                drawLabel(axes.get(i), 7, centerX + labelX[i], centerY - labelY[i]);
            } else {
                drawLabel(axes.get(i), 3, centerX + labelX[i], centerY - labelY[i]);
            }
        }
    }

    /**
     * Draws one ring per scale entry, with its name just left of and above the ring's top. The
     * selected entry's ring is left to layoutLabels.
     */
    private void drawAxes() {
        for (int i = 0; i < scale.size(); i++) {
            int value = toPixel(scale.getValue(i));
            if (i != model.getPosition()) {
                drawCircle(1.0, Color.DARK_GRAY, centerX, centerY, value);
            }
            drawLabel(scale.getName(i), 4, centerX - 5, centerY - value - 5);
        }
    }

    private void drawAllSeries() {
        for (int i = 0; i < series.size(); i++) {
            fillSeries(i);
        }
    }

    /**
     * The slot per axis is 2pi/n, and its first half is split equally among the series. Series
     * which starts which × band clockwise from its axis. Example: with 4 axes and 2 series, band
     * is pi/8, so series 1 fills from 22.5° to 45° clockwise from the top at axis 0.
     */
    private void fillSeries(int which) {
        int total = series.size();
        DataSeries2 s = series.get(which);
        Color c = s.getColor();
        int size = axes.size();
        double direction = 2 * Math.PI / size;
        double bandWidth = direction / 2;
        double band = bandWidth / total;
        // any failure silently ends the drawing of this series
        try {
            for (int i = 0; i < size; i++) {
                int pos = toPixel(s.valueAt(i % size));
                double corner = Math.PI / 2;
                corner -= i * direction;
                corner -= which * band;
                // The sector spans from corner to corner - band, with radius pos.
                drawSector(c, centerX, centerY, pos, corner, corner - band);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 at or below minValue and radius at or above maxValue, and otherwise rounds the
     * linear share of radius. Example: min 0, max 100 and value 50 give 75. Equal bounds always
     * hit a clamp, so the division is never reached.
     */
    private int toPixel(double value) {
        if (scale.isEnabled()) {
            value = Math.log(value);
        }
        if (value <= minValue) {
            return 0;
        }
        if (value >= maxValue) {
            return radius;
        }
        double scaled = (value - minValue) / (maxValue - minValue);
        return (int) Math.round(radius * scaled);
    }

    /**
     * The two texts passed to Messages.lookup for the dialog shown when there are too few axes.
     */
    private static final String[] lookupKeys;

    static {
        // the packed text holds length-prefixed parts, each XOR-masked
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        // The first part's length is preset here, and later lengths come from the character after
        // each part.
        char partLength = '\b';
        int pos = -1;
        while (true) {
            if (packed.isEmpty()) break;
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // Each character is XORed with a fixed key combined with one of seven masks,
                // chosen by its index modulo 7.
                switch (j % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (43 ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += partLength) < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            break;
        }
        lookupKeys = decoded;
    }
}
